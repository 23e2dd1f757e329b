/*
 * Read-only detail screen for one street light, identified by the "bh" intent extra. getData runs
 * once from onCreate and fetches the record. Gson maps its "record" object into SingleLight. Nine
 * label/value maps are then appended to dataList, and notifyDataSetChanged makes
 * StreetLightListAdapter draw them. The adapter shows the values "是" and "否" as one of two images
 * and everything else as text. Rows cannot be selected, and onClick handles only the back image.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.SingleLight;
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

public class SingleLightDetailActivity extends BaseActivity {

    private Context mContext = this;
    private ListView listView;
    /**
     * Each entry has the keys "title" and "detail".
     */
    private List<Map<String,String>> dataList;
    private StreetLightListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_light_detail);

        listView = (ListView) findViewById(R.id.listView);
        dataList = new ArrayList<>();
        // The adapter keeps a reference to dataList itself, so rows appended in getData show up
        // once notifyDataSetChanged runs.
        adapter = new StreetLightListAdapter(SingleLightDetailActivity.this,R.layout.layout_singlelightdetail,dataList);
        listView.setAdapter(adapter);

        getData();
    }

    /**
     * GETs the record for the "bh" extra, with the stored userID as Authorization. On resultCode
     * "0" it builds the rows. Any other code toasts the server's msg. A JSON or Gson failure, such
     * as a missing "record" object, toasts the exception text.
     */
    private void getData(){
        // Without a "bh" extra, getStringExtra returns null, and that null is passed on to
        // AddressManager.
        String url = AddressManager.getInstance(mContext).streetlight(getIntent().getStringExtra("bh"));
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
                                Gson gson = new Gson();
                                // Only the nested record object is mapped. Any field missing from
                                // it stays null in the entity, and that null is carried into
                                // details below.
                                SingleLight entity = gson.fromJson(object.getJSONObject("record").toString(),SingleLight.class);

                                // titles (labels) and details (values) are paired by index. Add or
                                // remove entries in both lists at the same position, or
                                // details.get(i) will misalign or throw.
                                List<String> titles = new ArrayList<>();
                                titles.add("单灯名称");
                                titles.add("控制器");
                                titles.add("控制器厂家");
                                titles.add("对讲终端");
                                titles.add("LED屏幕");
                                titles.add("广播音响");
                                titles.add("风速风向传感器");
                                titles.add("五要素传感器");
                                titles.add("摄像头");

                                List<String> details = new ArrayList<>();
                                details.add(entity.getStreetlightName());
                                details.add(entity.getControllerBh());
                                details.add(entity.getControllerFactory());
                                details.add(entity.getHasIntercomTerminal());
                                details.add(entity.getHasLedScreen());
                                details.add(entity.getHasPagingBroadcast());
                                details.add(entity.getHasWindSensor());
                                details.add(entity.getHasFiveElementSensor());
                                details.add(entity.getHasCamera());

                                // Builds one map per label. For example, index 0 becomes title
                                // 单灯名称 with the light's name as its detail. Each successful
                                // response appends nine rows, because dataList is not cleared
                                // first.
                                for (int i=0; i<titles.size(); i++){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("title",titles.get(i));
                                    map.put("detail",details.get(i));
                                    dataList.add(map);
                                }

                                adapter.notifyDataSetChanged();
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

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Inflates layout_singlelightdetail for each map, shows the title, and shows the detail either
     * as text or as a yes/no image.
     */
    private class StreetLightListAdapter extends ArrayAdapter<Map<String,String>> {
        private int resourceID;
        private Context context;
        public StreetLightListAdapter(Context context, int resource,List<Map<String, String>> list) {
            super(context, resource, list);
            this.resourceID = resource;
            this.context = context;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup parent) {
            Map<String, String> map = getItem(position);

            // Each call inflates into a new RelativeLayout and never uses convertView. Because
            // attachToRoot is true, inflate returns that wrapper, and the lookups below search
            // inside it.
            RelativeLayout rll = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater)getContext().getSystemService(inflater);
            View v = li.inflate(resourceID,rll, true);

            TextView nameTV = (TextView) v.findViewById(R.id.tv_name);
            TextView detailTV = (TextView) v.findViewById(R.id.tv_detail);
            ImageView img = (ImageView) v.findViewById(R.id.img);

            nameTV.setText(map.get("title"));

            // A null detail becomes "null" through String.valueOf. That matches neither 是 nor 否,
            // so the text branch runs, and setText(null) leaves the field empty.
            if (String.valueOf(map.get("detail")).equals("是") || String.valueOf(map.get("detail")).equals("否") ){
                // INVISIBLE, unlike GONE, keeps the hidden view's space in the row.
                detailTV.setVisibility(View.INVISIBLE);
                img.setVisibility(View.VISIBLE);

                if (String.valueOf(map.get("detail")).equals("是")){
                    img.setImageResource(R.drawable.singlelight_img1);
                }else {
                    img.setImageResource(R.drawable.singlelight_img2);
                }
            }else {
                detailTV.setVisibility(View.VISIBLE);
                img.setVisibility(View.INVISIBLE);
                detailTV.setText(map.get("detail"));
            }

            return v;// 返回View对象（子项View）

        }

        /**
         * Returning false for every position makes the rows neither clickable nor selectable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
