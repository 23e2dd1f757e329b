/*
 * Detail screen for one trouble alarm, which arrives as a Serializable TroubleAlarm under the
 * "helpAlarm" extra. onCreate shows the malfunction text and a colored handled/unhandled status.
 * initListView then uses three new TroubleAlarm objects as display rows for hardware name,
 * coordinates and area. Each row keeps its label in title and its value in streetlightName. Only
 * the coordinate row also carries lngLat, which lets the adapter show a button that opens
 * Map1Activity. The submit button calls dealAlarm, which marks the alarm as handled on the server
 * through its gzgjBh and closes the screen on success.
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
import com.prinerio.smartlamppost.bean.TroubleAlarm;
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

public class TroubleAlarmDetailActivity extends BaseActivity {
    private Context mContext = this;
    private ListView listView;
    private List<TroubleAlarm> mList;
    private PersonalCenterListAdapter adapter;
    private TroubleAlarm mTroubleAlarm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble_alarm_detail);
        listView = (ListView) findViewById(R.id.listView);
        TextView contentTV = (TextView) findViewById(R.id.tv_status);
        TextView dealStatusTV = (TextView) findViewById(R.id.tv_status1);
        // The "helpAlarm" extra is required. Without it mTroubleAlarm is null and the next line
        // throws.
        mTroubleAlarm = (TroubleAlarm) getIntent().getSerializableExtra("helpAlarm");
        contentTV.setText(mTroubleAlarm.getMalfunctionContent());
        // Only the exact status "已处理" counts as handled and is shown in green. An empty, null or
        // any other value is shown as 未处理 in red, whatever its real text.
        if (!TextUtils.isEmpty(mTroubleAlarm.getDealStatus()) && mTroubleAlarm.getDealStatus().equals("已处理")){
            dealStatusTV.setText(mTroubleAlarm.getDealStatus());
            dealStatusTV.setTextColor(Color.GREEN);
        }else {
            dealStatusTV.setText("未处理");
            dealStatusTV.setTextColor(Color.RED);
        }

        initListView();
    }

    private void initListView(){
        // The adapter holds this same list. The three rows are added in the same onCreate pass,
        // before the list is first drawn, so they appear without a notify call.
        mList = new ArrayList<TroubleAlarm>();
        adapter = new PersonalCenterListAdapter(TroubleAlarmDetailActivity.this,R.layout.layout_list_alarmdetail,mList);
        listView.setAdapter(adapter);

        TroubleAlarm alarm1 = new TroubleAlarm();
        alarm1.setTitle("硬件名称：");
        alarm1.setStreetlightName(mTroubleAlarm.getStreetlightName());
        mList.add(alarm1);

        TroubleAlarm alarm2 = new TroubleAlarm();
        alarm2.setTitle("经纬度：");
        // Coordinates shorter than 4 characters show a blank value and no map button. getLngLat
        // must not be null here, or length() throws.
        if (mTroubleAlarm.getLngLat().length()<4){
            alarm2.setStreetlightName("");
        }else {
            alarm2.setStreetlightName(mTroubleAlarm.getLngLat());
            // Only this row gets lngLat. A value of exactly 4 characters is still shown as text,
            // but the adapter needs more than 4 to show the map button.
            alarm2.setLngLat(mTroubleAlarm.getLngLat());
        }
        mList.add(alarm2);

        TroubleAlarm alarm3 = new TroubleAlarm();
        alarm3.setTitle("所属区域：");
        alarm3.setStreetlightName(mTroubleAlarm.getHousingEstateName());
        mList.add(alarm3);

    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit:
                dealAlarm();
                break;
        }
    }

    /**
     * GETs the dealMalfunction address for the alarm's gzgjBh, with the stored userID as
     * Authorization. On resultCode "0" it toasts 处理成功 and closes the screen; otherwise it toasts
     * the server's msg. Each tap before finish sends another request.
     */
    private void dealAlarm(){
        String url = AddressManager.getInstance(mContext).dealMalfunction(mTroubleAlarm.getGzgjBh());
        //添加http头信息
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("Authorization", SPManager.getString(mContext,"userID",""));

        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(mContext);
        request.stringRequest(Request.Method.GET,
                url,
                null,
                httpHeaders,
                Constants.TIMEOUT_15,
                new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String s = object.getString("resultCode");
                            if (s.equals("0")){
                                ToastManager.showToast(mContext,"处理成功");
                                finish();
                            }else {
                                ToastManager.showToast(mContext,object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(mContext,""+e.toString());
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastManager.showToast(mContext,""+error.toString());
                    }
                });
    }

    /**
     * Inflates layout_list_alarmdetail for each row, fills in the title and value, and adds the
     * map button when the row has usable coordinates.
     */
    private class PersonalCenterListAdapter extends ArrayAdapter<TroubleAlarm> {
        private int resourceID;
        private Context context;
        public PersonalCenterListAdapter(Context context, int resource, List<TroubleAlarm> list) {
            super(context, resource, list);
            this.resourceID = resource;
            this.context = context;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup parent) {
            // Declared final so that the button's click listener can read this row's lngLat.
            final TroubleAlarm alarm = getItem(position);

            RelativeLayout rll = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater)getContext().getSystemService(inflater);
            View v = li.inflate(resourceID,rll, true);

            TextView titleTV = (TextView) v.findViewById(R.id.message_title);
            TextView nameTV = (TextView) v.findViewById(R.id.message_title1);
            Button btn = (Button) v.findViewById(R.id.btn);

            titleTV.setText(alarm.getTitle());
            nameTV.setText(alarm.getStreetlightName());

            // The button is shown only for a non-empty lngLat longer than 4 characters. Other rows
            // keep the visibility the layout gives them, since each row is freshly inflated.
            if (!TextUtils.isEmpty(alarm.getLngLat()) && alarm.getLngLat().length()>4){
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity is the enclosing activity's method; context is the
                        // activity that was passed to the constructor.
                        Intent intent = new Intent(context, Map1Activity.class);
                        intent.putExtra("lngLat",alarm.getLngLat());
                        startActivity(intent);
                    }
                });
            }


            return v;// 返回View对象（子项View）

        }

        /**
         * Rows ignore list taps, but the map button still receives clicks through its own
         * listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
