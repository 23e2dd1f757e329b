/*
 * Shows one help alarm passed in through the "helpAlarm" intent extra and lets the user mark it
 * handled. init reads the alarm and colours the status line, then initListView turns four of its
 * fields into label/value rows. Each row is a fresh HelpAlarm whose title holds the label and
 * whose streetlightName holds the value. The inner adapter renders those rows and adds a map
 * button on the coordinate row. The submit click sends a GET request through dealAlarm and closes
 * the screen once the server reports resultCode "0".
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.HelpAlarm;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HelpAlarmDetailActivity extends BaseActivity {
    /**
     * Activity reference used for the address manager, saved preferences and toasts, including
     * from inside the request callbacks.
     */
    private Context mContext = this;


    private ListView mListView;
    /**
     * Backing list of display rows; the adapter holds this same list, so the rows appended in
     * initListView are what the ListView shows.
     */
    private List<HelpAlarm> mList;

    /**
     * The alarm being displayed; init sets it from the intent and initListView and dealAlarm read
     * it, so init must run first.
     */
    private HelpAlarm mHelpAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_alarm_detail);

        init();
    }

    private void init() {
        mListView = (ListView) findViewById(R.id.listView);
        TextView tv_status = (TextView) findViewById(R.id.tv_status1);

        // The caller must supply the alarm under the "helpAlarm" key; the code that follows
        // dereferences it without a check.
        mHelpAlarm = (HelpAlarm) getIntent().getSerializableExtra("helpAlarm");

        // Only the exact already-handled status string is shown as is, in green; an empty, null or
        // any other status falls back to the unhandled text in red.
        if (!TextUtils.isEmpty(mHelpAlarm.getDealStatus()) && mHelpAlarm.getDealStatus().equals("已处理")) {
            tv_status.setText(mHelpAlarm.getDealStatus());
            tv_status.setTextColor(Color.GREEN);
        } else {
            tv_status.setText("未处理");
            tv_status.setTextColor(Color.RED);
        }

        initListView();
    }

    private void initListView() {
        mList = new ArrayList<>();

        // The adapter is attached while the list is still empty, and the four rows are added to
        // that same list later in onCreate, before the ListView is first laid out, so no
        // notifyDataSetChanged call is made.
        adapter = new PersonalCenterListAdapter(HelpAlarmDetailActivity.this, R.layout.layout_list_alarmdetail, mList);
        mListView.setAdapter(adapter);

        HelpAlarm alarm1 = new HelpAlarm();
        alarm1.setTitle("灯杆编号：");
        alarm1.setStreetlightName(mHelpAlarm.getStreetlightName());
        mList.add(alarm1);

        HelpAlarm alarm2 = new HelpAlarm();
        alarm2.setTitle("联系号码：");
        alarm2.setStreetlightName(mHelpAlarm.getPhone());
        mList.add(alarm2);

        HelpAlarm alarm3 = new HelpAlarm();
        alarm3.setTitle("经纬度：");
        // Coordinates shorter than four characters are shown blank and lngLat stays unset on the
        // row, so no map button appears. A value of exactly four characters is displayed but still
        // gets no button, because getView requires a length above four; a 10-character value gets
        // both.
        if (mHelpAlarm.getLngLat().length() < 4) {
            alarm3.setStreetlightName("");
        } else {
            alarm3.setStreetlightName(mHelpAlarm.getLngLat());
            alarm3.setLngLat(mHelpAlarm.getLngLat());
        }
        mList.add(alarm3);


        HelpAlarm alarm4 = new HelpAlarm();
        alarm4.setTitle("报警区域：");
        alarm4.setStreetlightName(mHelpAlarm.getHousingEstateName());
        mList.add(alarm4);
    }


    /**
     * Renders each row from the layout resource passed in, filling the title and value text and,
     * on rows that carry coordinates, a button that opens the map.
     */
    private class PersonalCenterListAdapter extends ArrayAdapter<HelpAlarm> {

        private int resourceID;
        /**
         * Context used to build the map intent; startActivity itself is called on the enclosing
         * activity.
         */
        private Context context;

        public PersonalCenterListAdapter(Context context, int textViewResourceID, List<HelpAlarm> objects) {
            super(context, textViewResourceID, objects);
            resourceID = textViewResourceID;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HelpAlarm alarm = getItem(position);
            // A new container is inflated on every call and convertView is never reused, so each
            // button starts with its layout-defined visibility rather than a previous row's state.
            RelativeLayout view = new RelativeLayout(getContext());

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resourceID, view, true);
            TextView tv_title = (TextView) view.findViewById(R.id.message_title);
            TextView tv_streetlightName = (TextView) view.findViewById(R.id.message_title1);
            Button btn = (Button) view.findViewById(R.id.btn);

            tv_title.setText(alarm.getTitle());
            tv_streetlightName.setText(alarm.getStreetlightName());

            // Only the coordinate row sets lngLat, so at most that one row shows the button; the
            // raw coordinate string is handed to Map1Activity under the "lngLat" key.
            if (!TextUtils.isEmpty(alarm.getLngLat()) && alarm.getLngLat().length() > 4) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Map1Activity.class);
                        intent.putExtra("lngLat", alarm.getLngLat());
                        startActivity(intent);
                    }
                });
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    private PersonalCenterListAdapter adapter;


    /**
     * Click handler dispatched by view id: back closes the screen, and submit sends the handled
     * request.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit:
                dealAlarm();
                break;
        }
    }

    private void dealAlarm() {
        // The request URL is derived from the alarm's record number; the Authorization header
        // carries the user id saved in preferences, or an empty string if none is stored.
        String url = AddressManager.getInstance(mContext).dealAlarm(mHelpAlarm.getRecordBh());
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));

        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(mContext);
        request.stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A resultCode of "0" means success: the user is told and the screen closes.
                    // Any other code shows the server's msg field and keeps the screen open.
                    if (jsonObject.getString("resultCode").equals("0")) {
                        ToastManager.showToast(mContext, "处理成功");
                        finish();
                    } else {
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, "" + e.toString());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext, "" + error.toString());
            }
        });
    }
}
