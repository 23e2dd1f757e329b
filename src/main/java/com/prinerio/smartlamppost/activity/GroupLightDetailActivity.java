/*
 * Shows one light group passed in by intent and lets the user edit which street lights it
 * controls. The top list holds four fixed summary rows built from the group. The bottom list,
 * mList1, is filled with the group's lights from the server, and bhList holds their numbers at the
 * same indices. getAllLight loads every light for the add dialog, chooseList merges picked lights
 * back in, and the row delete buttons remove them. Submit sends the resulting number list with a
 * PUT and closes the page on success.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.prinerio.smartlamppost.bean.GroupLight;
import com.prinerio.smartlamppost.bean.StreetLight;
import com.prinerio.smartlamppost.extend.CustomDialog;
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

public class GroupLightDetailActivity extends BaseActivity {

    /**
     * Set to the activity itself; used for requests, preference reads and toasts.
     */
    private Context mContext=this;
    private ListView listView;
    private PersonalCenterListAdapter adapter;
    /**
     * Summary rows for the top list; GroupLight is used here only as a title/detail pair.
     */
    private List<GroupLight> mList;
    /**
     * Group received from the launching intent. Its fields feed the summary rows, and its group
     * number is used in both the fetch URL and the update URL.
     */
    private GroupLight mGroupLight;

    private ListView listView1;
    private PersonalCenterListAdapter1 adapter1;
    /**
     * Lights in the group as edited on this page; kept index-aligned with bhList.
     */
    private List<StreetLight> mList1;
    /**
     * Every light that can be added, loaded by getAllLight and handed to the add dialog.
     */
    private List<StreetLight> allList;
    /**
     * Light numbers sent on submit. Entry i is the number of mList1 entry i, and every add or
     * delete changes both lists together.
     */
    private List<String> bhList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_light_detail);

        listView=findViewById(R.id.listView);
        listView1=findViewById(R.id.listView1);
        // The intent must carry a GroupLight under "groupLight"; without it the next lines fail on
        // a null group.
        mGroupLight = (GroupLight) getIntent().getSerializableExtra("groupLight");
        TextView tv_name=findViewById(R.id.tv_name);
        tv_name.setText(mGroupLight.getGroupName());
        // Runs after mGroupLight is read, because the summary rows copy its fields.
        initListView();

        mList1=new ArrayList<>();
        allList=new ArrayList<>();
        bhList=new ArrayList<>();
        adapter1=new PersonalCenterListAdapter1(mContext,R.layout.layout_grouplightdetail_lightlist,mList1);
        listView1.setAdapter(adapter1);
        // Both requests start together. The group's lights fill the bottom list, while the full
        // list is only stored for the add dialog.
        lightList(mGroupLight.getGroupBh());
        getAllLight();
    }

    private void lightList(String groupBh) {
        // Fetches the lights already in the group by group number; the reply's record array is
        // parsed as StreetLight objects.
        String url = AddressManager.getInstance(mContext).groupLight(groupBh);

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(mContext).stringRequest(Request.Method.GET, url, null, header,
                Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any other resultCode shows the server's msg and leaves both lists
                            // empty.
                            if (object.getString("resultCode").equals("0")) {
                                List<StreetLight> list= new Gson().fromJson(object.getJSONArray("record").toString(), new TypeToken<List<StreetLight>>(){}.getType());
                                mList1.addAll(list);
                                // Copies each light's value into bhList. Starting from empty
                                // lists, this leaves bhList aligned index by index with mList1.
                                for (int i = 0; i < mList1.size(); i++) {
                                    bhList.add(mList1.get(i).getValue());
                                }
                                adapter1.notifyDataSetChanged();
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
                        // Network or HTTP failures only show their message; the bottom list stays
                        // empty.
                        ToastManager.showToast(mContext, "" + error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Fills the top list with four rows in fixed order: total lights, current status, control mode
     * and brightness. For example, a lighting rate of 80 is shown as "80%".
     */
    private void initListView() {
        mList=new ArrayList<>();
        adapter=new PersonalCenterListAdapter(GroupLightDetailActivity.this,R.layout.layout_list_grouplightdetail,mList);
        listView.setAdapter(adapter);
        GroupLight m1=new GroupLight();
        m1.setTitle("总灯数：");
        m1.setDetail(String.valueOf(mGroupLight.getLightingCont()));
        mList.add(m1);
        GroupLight m2=new GroupLight();
        m2.setTitle("当前状态：");
        m2.setDetail(mGroupLight.getLightStatus());
        mList.add(m2);
        GroupLight m3=new GroupLight();
        m3.setTitle("控制方式：");
        m3.setDetail(mGroupLight.getControlWay());
        mList.add(m3);
        GroupLight m4=new GroupLight();
        m4.setTitle("亮度：");
        m4.setDetail(String.valueOf(mGroupLight.getLightingRate())+"%");
        mList.add(m4);
    }

    /**
     * 获取所有的单灯信息
     *
     */
    private void getAllLight() {
        // Uses the same Authorization header and reply format as lightList, but only stores the
        // lights. No on-screen list shows allList, so no adapter refresh follows.
        String url = AddressManager.getInstance(GroupLightDetailActivity.this).streetlightDic();

        Map<String,String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(GroupLightDetailActivity.this).stringRequest(Request.Method.GET, url, null, header,
                Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("resultCode").equals("0")) {
                                List<StreetLight> list= new Gson().fromJson(object.getJSONArray("record").toString(), new TypeToken<List<StreetLight>>(){}.getType());
                                allList.addAll(list);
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
                        ToastManager.showToast(mContext, "" + error.getLocalizedMessage());
                    }
                });

    }

    /**
     * 选择单灯时调用此方法
     *
     */
    public void chooseList(List<StreetLight> list,List<String> bh){
        // Merges picked lights into the group list. bh.get(i) is taken as the number of
        // list.get(i), so bh must be at least as long as list.
        for (int i = 0; i < list.size(); i++) {
            // contains relies on StreetLight equality. Each missing entry is appended alone,
            // with its number.
            if (!mList1.contains(list.get(i))){
                mList1.add(list.get(i));
                bhList.add(bh.get(i));
            }
        }
        // One refresh after the loop redraws the bottom list with all the additions.
        adapter1.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_add:
                // allList is passed as it stands when the button is tapped; if getAllLight has not
                // answered yet, it is still empty.
                CustomDialog dialog=new CustomDialog(GroupLightDetailActivity.this,allList);
                // A transparent background, so only the dialog's own layout is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            case R.id.btn_submit:
                submitGrouplight();
                break;
        }
    }

    /**
     * 修改灯组信息
     */
    private void submitGrouplight(){
        // An empty bhList, for example after deleting every row, is refused before any request is
        // made.
        if (bhList.size()==0){
            ToastManager.showToast(mContext,"请选择控制单灯");
            return;
        }

        String url = addressManager.updateGroupLight(mGroupLight.getGroupBh());
        JSONObject jsonObject = new JSONObject();
        // The body pairs the estate number from AddressManager's static housingEstateBh with the
        // edited number list, e.g. streetlightBhList ["3","5"].
        Map<String, Object> map=new HashMap<String, Object>();
        try {
            map.put("housingEstateBh", AddressManager.housingEstateBh);
            map.put("streetlightBhList",bhList);
            jsonObject=new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String,String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        XY_VolleyRequest<JSONObject> request = new XY_VolleyRequest<>(mContext);
        // The group number goes in the URL from updateGroupLight. 15000 ms timeout.
        request.jsonObjectRequest(Request.Method.PUT, url, jsonObject, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {
                    // A zero resultCode means the update succeeded, so the message is shown and
                    // the page closes. Other codes keep the page open with a long toast.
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
     * 灯组里单灯列表数据
     */
    private class PersonalCenterListAdapter1  extends ArrayAdapter<StreetLight> {

        private int resourceID;
        private Context context;

        public PersonalCenterListAdapter1(Context context, int textViewResourceId, List<StreetLight> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            //返回当前的view（这个view 是根据你给定的参数）  也需要ViewHolder来缓冲view
            final StreetLight item = getItem(position);    //获取参数 返回当前项

            // Every row is inflated into a new container and convertView is not reused, so each
            // delete button captures its own row position.
            RelativeLayout view = new RelativeLayout(getContext());    //这时候的可以得到当前的载入layout

            LayoutInflater layoutflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layoutflater.inflate(resourceID, view, true);

            TextView mMessage_title = view.findViewById(R.id.message_title);
            ImageView img_delete = view.findViewById(R.id.img_delete);

            mMessage_title.setText(item.getName());

            // Removes index position from both mList1 and bhList, which keeps them aligned. For
            // example, deleting row 1 of [A, B, C] leaves [A, C] in both lists, and the refresh
            // rebuilds the rows so later positions shift down by one.
            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mList1.remove(position);
                    bhList.remove(position);
                    adapter1.notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows do not respond to list clicks; only the delete icon inside a row reacts.
            return false;
        }
    }

    /**
     * 灯组信息类
     */
    private class PersonalCenterListAdapter  extends ArrayAdapter<GroupLight> {

        private int resourceID;
        private Context context;

        public PersonalCenterListAdapter(Context context, int textViewResourceId, List<GroupLight> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            //返回当前的view（这个view 是根据你给定的参数）  也需要ViewHolder来缓冲view
            final GroupLight item = getItem(position);    //获取参数 返回当前项

            RelativeLayout view = new RelativeLayout(getContext());    //这时候的可以得到当前的载入layout

            LayoutInflater layoutflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layoutflater.inflate(resourceID, view, true);

            TextView mMessage_title = view.findViewById(R.id.message_title);
            TextView mMessage_title1 = view.findViewById(R.id.message_title1);

            // The left text is the title and the right text is the detail string set in
            // initListView.
            mMessage_title.setText(item.getTitle());
            mMessage_title1.setText(item.getDetail());

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Summary rows are display-only.
            return false;
        }
    }
}
