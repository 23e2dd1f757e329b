package com.prinerio.smartlamppost.extend;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.activity.GroupLightDetailActivity;
import com.prinerio.smartlamppost.bean.StreetLight;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择单灯: lists all lamps with check boxes and a select-all box; confirm hands the ticked lamps
 * and their numbers to the activity.
 */
public class CustomDialog extends Dialog {
    private final List<StreetLight> list;
    private final ArrayAdapter<StreetLight> adapter;

    public CustomDialog(final GroupLightDetailActivity activity, List<StreetLight> list) {
        super(activity);
        this.list = list;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // Every dialog starts with nothing ticked, so lamps handed over before are not sent again.
        for (StreetLight streetLight : list) {
            streetLight.setCheck(false);
        }
        adapter = new StreetLightListAdapter(activity, list);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        ((CheckBox) findViewById(R.id.checkbox_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (StreetLight streetLight : CustomDialog.this.list) {
                    streetLight.setCheck(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<StreetLight> chosen = new ArrayList<>();
                List<String> bh = new ArrayList<>();
                for (StreetLight streetLight : CustomDialog.this.list) {
                    if (streetLight.isCheck()) {
                        chosen.add(streetLight);
                        bh.add(streetLight.getValue());
                    }
                }
                activity.chooseList(chosen, bh);
                dismiss();
            }
        });
    }

    /**
     * The window is as wide as the screen, so every lamp name stays on one line.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private class StreetLightListAdapter extends ArrayAdapter<StreetLight> {

        StreetLightListAdapter(Context context, List<StreetLight> objects) {
            super(context, R.layout.layout_streetlight_list, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final StreetLight streetLight = getItem(position);
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater.from(getContext()).inflate(R.layout.layout_streetlight_list, layout, true);
            ((TextView) layout.findViewById(R.id.tv_name)).setText(streetLight.getName());
            CheckBox checkBox = layout.findViewById(R.id.checkbox);
            // The state is set before the listener, so binding a row does not count as a tap.
            checkBox.setChecked(streetLight.isCheck());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    streetLight.setCheck(isChecked);
                }
            });
            return layout;
        }

        /**
         * Rows are not selectable; the check box in each row takes the taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
