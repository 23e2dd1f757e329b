/*
 * Lets the user pick street lights from a server list and send them a typed broadcast message.
 * onCreate builds the list and a select-all checkbox, then getData fetches the lights into
 * streetLightList. The row adapter and the select-all handler both edit each light's check flag
 * and lightBhList, which holds the numbers of the checked lights. On submit, sendBroadcastMsg
 * checks that there is text and at least one light, posts both as JSON, and closes the page when
 * resultCode is zero.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.StreetLight;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastActivity extends BaseActivity {

    /**
     * Set to the activity itself at construction; used as the context for requests, preference
     * reads and toasts.
     */
    private Context mContext=this;
    private EditText et;
    private ListView listView;
    private StreetLightListAdapter adapter;
    /**
     * Backing list of the adapter. Rows appear in its order, and each item's check flag decides
     * its row checkbox state.
     */
    private List<StreetLight> streetLightList;
    /**
     * Numbers (getValue) of the lights that are checked, sent as streetlightBhList. The select-all
     * checkbox and each row checkbox write it; only sendBroadcastMsg reads it.
     */
    private List<String> lightBhList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//进入页面时隐藏软键盘

        et=findViewById(R.id.et);
        listView=findViewById(R.id.listView);

        lightBhList=new ArrayList<>();
        streetLightList=new ArrayList<>();
        // The adapter holds streetLightList itself, so filling that list and calling
        // notifyDataSetChanged is how new data reaches the screen.
        adapter = new StreetLightListAdapter(BroadcastActivity.this, R.layout.layout_broadcast_streetlight_list,streetLightList);
        listView.setAdapter(adapter);

        CheckBox checkBox = findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks every loaded light and adds each number not already present, so
                // lights checked one by one are not listed twice. For example, with A already
                // checked, select-all over A, B and C leaves [A, B, C].
                if(isChecked){
                    //全选
                    for (int i = 0; i < streetLightList.size(); i++) {
                        streetLightList.get(i).setCheck(true);
                        if (!lightBhList.contains(streetLightList.get(i).getValue()))
                            lightBhList.add(streetLightList.get(i).getValue());
                    }
                }else{
                    //全不选
                    for (int i = 0; i < streetLightList.size(); i++) {
                        streetLightList.get(i).setCheck(false);
                    }
                    // Unchecking clears the whole selection by swapping in a fresh list, which
                    // also drops numbers added through row checkboxes.
                    lightBhList=new ArrayList<>();
                }
                // Rows are rebuilt from the check flags, so each row checkbox follows the new
                // state.
                adapter.notifyDataSetChanged();
            }
        });
        // Only the list is fetched here; the selection stays empty until the response arrives and
        // the user checks rows.
        getData();
    }


    /**
     * 获取广播单灯的列表
     *
     */
    private void getData(){
        // Sends a GET with the stored userID value as Authorization. A reply shaped like
        // {resultCode:"0", record:[{adScreenList:[...]}]} carries the lights in the first record
        // entry's adScreenList.
        String url = AddressManager.getInstance(BroadcastActivity.this).initBroadcastLightSelect();

        Map<String,String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(BroadcastActivity.this).stringRequest(Request.Method.GET, url, null, header,
                Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any resultCode other than "0" shows the server's msg and leaves the
                            // list untouched.
                            if (object.getString("resultCode").equals("0")) {
                                JSONArray array = object.getJSONArray("record");
                                // Only record[0] is read. An empty record array or a missing
                                // adScreenList throws JSONException, and the catch below turns
                                // that into a toast.
                                List<StreetLight> list= new Gson().fromJson(array.getJSONObject(0).getJSONArray("adScreenList").toString(), new TypeToken<List<StreetLight>>(){}.getType());
                                // Appends rather than replaces. The list holds one response's
                                // lights because getData runs only once, from onCreate.
                                streetLightList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastManager.showToast(mContext, object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(mContext, "" + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures only show their message; the list stays as it
                        // was.
                        ToastManager.showToast(mContext, "" + error.getLocalizedMessage());
                    }
                });

    }



    /**
     * 发送广播内容
     *
     */
    private void sendBroadcastMsg(){
        // The checks run in order: empty text is reported before an empty selection, and either
        // one stops the send.
        if (TextUtils.isEmpty(et.getText().toString())){
            ToastManager.showToast(mContext,"请输入广播内容");
            return;
        }
        if (lightBhList.size()==0){
            ToastManager.showToast(mContext,"请选择广播单灯");
            return;
        }

        String url = addressManager.sendBroadcastMsg();
        JSONObject jsonObject = new JSONObject();
        // The map becomes the request body, e.g. {"msg":"hello","streetlightBhList":["1","2"]};
        // org.json turns the list into a JSON array.
        Map<String, Object> map=new HashMap<String, Object>();
        try {
            map.put("msg",et.getText().toString());
            map.put("streetlightBhList",lightBhList);
            jsonObject=new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String,String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        XY_VolleyRequest<JSONObject> request = new XY_VolleyRequest<>(mContext);
        // POSTs with the same Authorization header and timeout constant as getData.
        request.jsonObjectRequest(Request.Method.POST, url, jsonObject, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {
                    // A zero resultCode means the broadcast was accepted, so the message is shown
                    // and the page closes. Any other code shows the message longer and keeps the
                    // page open for another try.
                    if (object.getString("resultCode").equals("0")) {
                        ToastManager.showToast(mContext, object.getString("msg"));
                        finish();
                    } else {
                        ToastManager.showLongToast(mContext, object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Dispatches by view id: back closes the page, submit runs sendBroadcastMsg, and other ids are
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit:
                sendBroadcastMsg();
                break;
        }
    }


    /**
     * Row adapter over streetLightList. Each row shows a light's name, its link status and a
     * checkbox bound both to the light's check flag and to lightBhList.
     */
    private class StreetLightListAdapter  extends ArrayAdapter<StreetLight> {

        private int resourceID;
        private Context context;

        public StreetLightListAdapter(Context context, int textViewResourceId, List<StreetLight> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            //返回当前的view（这个view 是根据你给定的参数）  也需要ViewHolder来缓冲view
            final StreetLight item = getItem(position);    //获取参数 返回当前项

            // A new container is inflated for every row and convertView is not reused, so each row
            // gets its own checkbox and listener.
            RelativeLayout view = new RelativeLayout(getContext());    //这时候的可以得到当前的载入layout

            LayoutInflater layoutflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layoutflater.inflate(resourceID, view, true);

            TextView tvName = view.findViewById(R.id.tv_name);
            CheckBox checkbox = view.findViewById(R.id.checkbox);
            TextView tv_status = view.findViewById(R.id.tv_status);

            tvName.setText(item.getName());
            tv_status.setText(item.getLinkStatus());
            // A non-empty status other than "未连接" gets colour #6d9a3c; an empty status or "未连接"
            // gets #EBB452.
            if (!TextUtils.isEmpty(item.getLinkStatus())&&!item.getLinkStatus().equals("未连接")){
                tv_status.setTextColor(Color.parseColor("#6d9a3c"));
            }else {
                tv_status.setTextColor(Color.parseColor("#EBB452"));
            }
            // The state is set before the listener is attached, so restoring it while binding adds
            // or removes nothing in lightBhList.
            if (item.isCheck()){
                checkbox.setChecked(true);
            }else {
                checkbox.setChecked(false);
            }
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the item's flag in step with the box, so the row redraws correctly
                    // after the next notifyDataSetChanged.
                    item.setCheck(isChecked);
                    if(isChecked){
                        lightBhList.add(String.valueOf(item.getValue()));
                    }else{
                        // Walks backwards so that removing an entry does not skip the one after
                        // it, and removes every copy of this light's number.
                        for (int i = lightBhList.size() - 1; i >= 0; i--) {
                            if (lightBhList.get(i).equals(item.getValue())){
                                lightBhList.remove(i);
                            }
                        }
                    }
                }
            });

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable or selectable as list items; only the checkbox inside a row
            // reacts to taps.
            return false;
        }
    }

}
