/*
 * Creates a new group of street lights or edits an existing one, depending on the "type" intent
 * extra. getData loads the available lights into streetLightList for a list of checkboxes. Each
 * row checkbox and the select-all checkbox keep lightBhList and each row's check flag in step. The
 * two radio buttons set isAuto, which becomes controlWay. The submit button sends the group either
 * by POST (addGrouplight) or, when type is "edit", by PUT (groupControl) for the group passed in
 * the intent. Either request closes the screen when the server returns resultCode "0".
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.GroupLight;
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

import org.json.JSONObject;

public class AddGroupLightActivity extends BaseActivity {

    private Context mContext = this;
    /**
     * Rows shown by the adapter. Each row's check flag decides its checkbox state when the row is
     * rebuilt.
     */
    private List<StreetLight> streetLightList;
    /**
     * Values of the selected lights. addGrouplight sends this list as streetlightBhList and
     * refuses to submit while it is empty.
     */
    private List<String> lightBhList;
    private StreetLightListAdapter adapter;
    private ListView listView;

    private EditText groupNameET;

    /**
     * True selects "自动" as the control way, false selects "手动". It starts true to match rb1, which
     * is checked before any listener is attached.
     */
    private boolean isAuto = true;
    /**
     * An empty instance for the add flow. In edit mode it is replaced with the object from the
     * "groupLight" extra.
     */
    private GroupLight groupLight = new GroupLight();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_light);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        listView = (ListView)findViewById(R.id.listView);

        groupNameET = (EditText)findViewById(R.id.et_groupname);

        lightBhList = new ArrayList<>();
        streetLightList = new ArrayList<>();
        // The list and adapter are created before the listeners, so select-all works on the same
        // list that getData later fills.
        adapter = new StreetLightListAdapter(this,R.layout.layout_streetlight_list,streetLightList);
        listView.setAdapter(adapter);

        CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all sets every row's flag and adds each value not yet in lightBhList.
                // Row checkbox listeners do not fire on the rebuild, because getView sets the
                // checked state before attaching them.
                if(isChecked) {
                    for (int i = 0; i < streetLightList.size(); i++) {
                        streetLightList.get(i).setCheck(true);
                        if (!lightBhList.contains(streetLightList.get(i).getValue()))
                            lightBhList.add(streetLightList.get(i).getValue());
                    }

                }else {
                    // Clearing every flag and replacing lightBhList with a new list empties the
                    // selection. Row listeners read the field, so they use the new list.
                    for (int i = 0; i < streetLightList.size(); i++){
                        streetLightList.get(i).setCheck(false);
                    }
                    lightBhList = new ArrayList<>();
                }
                adapter.notifyDataSetChanged();
            }
        });


        final RadioButton rb1 = (RadioButton)findViewById(R.id.rb1);
        final RadioButton rb2 = (RadioButton)findViewById(R.id.rb2);

        // Checked before its listener is set, so this call does not trigger the listener. isAuto
        // is already true.
        rb1.setChecked(true);
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both listeners fire when the selection switches. Each one writes the same value:
                // rb1 checked means auto, rb2 checked means manual.
                isAuto = isChecked;
            }
        });
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAuto =  !isChecked;
            }
        });

        // The "type" extra is read with equals directly, so every caller must supply it. Only
        // "edit" loads an existing group.
        if(getIntent().getStringExtra("type").equals("edit")){
            groupLight = (GroupLight)getIntent().getSerializableExtra("groupLight");
            groupNameET.setText(groupLight.getGroupName());
            // Any controlWay other than "自动" is shown as manual.
            if(groupLight.getControlWay().equals("自动")) {
                rb1.setChecked(true);
                isAuto = true;
            }else {
                rb2.setChecked(true);
                isAuto = false;
            }

        }

        // The lights are fetched after the edit fields are filled. The fetched rows start with
        // whatever check flag the server data carries.
        getData();
    }


    private void getData(){
        // The dictionary endpoint takes no parameters, and the response record is a plain array of
        // lights, not a paged object.
        String url = AddressManager.getInstance(this).streetlightDic();
        Map<String,String> map = new HashMap<>();
        map.put("Authorization",SPManager.getString(mContext,"userID",""));
        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(this);
        request.stringRequest(Request.Method.GET, url, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String o) {
                try{
                    JSONObject object = new JSONObject(o);
                    if(object.getString("resultCode").equals("0")){
                        Gson gson = new Gson();
                        // Rows are appended, and this runs once per screen, so the list holds one
                        // copy of the dictionary.
                        List<StreetLight> list = gson.fromJson(object.getJSONArray("record").toString(),new TypeToken<List<StreetLight>>(){}.getType());
                        streetLightList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }else{
                        ToastManager.showToast(mContext,object.getString("msg"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    ToastManager.showToast(mContext,""+e.getLocalizedMessage());
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext,""+error.getLocalizedMessage());
            }
        });
    }


    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit:
                // The same "type" extra decides the request: "edit" sends an update for the
                // existing group, and anything else creates a new one.
                if(getIntent().getStringExtra("type").equals("edit")){
                    groupControl();

                }else{
                    addGrouplight();
                }

                break;
            default:
                break;
        }
    }


    private void addGrouplight(){
        // Validation stops at the first failure: an empty name, then an empty selection, each with
        // its own toast and no request.
        if(TextUtils.isEmpty(groupNameET.getText().toString())){
            ToastManager.showToast(mContext,"请输入组名称");
            return;
        }

        if(lightBhList.size() == 0){
            ToastManager.showToast(mContext,"请选择控制单灯");
            return;
        }

        String url = addressManager.addGrouplight();
        JSONObject jsObject = new JSONObject();
        Map<String,Object> map = new HashMap<>();
        try{
            // The new group always starts with lightStatus "关闭" and lightingRate 0. Only the name,
            // control way and selected lights come from the screen.
            if(isAuto){
                map.put("controlWay","自动");
            }else {
                map.put("controlWay","手动");
            }
            map.put("groupName",groupNameET.getText().toString());
            // housingEstateBh is read from a static field on AddressManager, not from this screen.
            map.put("housingEstateBh",AddressManager.housingEstateBh);
            map.put("lightStatus","关闭");
            map.put("lightingRate",0);
            map.put("streetlightBhList",lightBhList);

            // JSONObject(Map) turns the List value into a JSON array for streetlightBhList.
            jsObject = new JSONObject(map);
        }catch (Exception e){
            e.printStackTrace();
        }

        Map<String,String> headermap = new HashMap<>();
        // Same Authorization header as getData: the stored "userID" value, or an empty string.
        headermap.put("Authorization",SPManager.getString(mContext,"userID",""));
        XY_VolleyRequest<JSONObject> request = new XY_VolleyRequest<>(mContext);
        request.jsonObjectRequest(Request.Method.POST, url, jsObject, headermap, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject o) {
                try {
                    // Success shows the server message and closes the screen. A non-zero code
                    // keeps the screen open with a long toast so the user can correct and
                    // resubmit.
                    if(o.getString("resultCode").equals("0")){
                        ToastManager.showToast(mContext,o.getString("msg"));
                        finish();
                    }else {
                        ToastManager.showLongToast(mContext,o.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastManager.showToast(mContext,e.getMessage());
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext,error.getLocalizedMessage());
            }
        });

    }


    /**
     * Updates the group identified by groupBh with a PUT. The control way comes from the radio
     * buttons; the other body fields come from the groupLight read from the intent extra.
     */
    private void groupControl(){
        // The group's Bh goes into the URL and is also repeated in the body as groupBh.
        String url = AddressManager.getInstance(mContext).groupControl(groupLight.getGroupBh());
        JSONObject jsObject = new JSONObject();
        Map<String,Object> map = new HashMap<>();
        try{
            map.put("housingEstateBh",AddressManager.housingEstateBh);
            map.put("groupBh",groupLight.getGroupBh());
            map.put("controlWay",isAuto ? "自动" : "手动");
            // lightStatus and lightingRate are sent back unchanged from the intent object, so this
            // request only changes the control way.
            map.put("lightStatus",groupLight.getLightStatus());
            map.put("lightingRate",groupLight.getLightingRate());
            jsObject = new JSONObject(map);
        }catch (Exception e){
            e.printStackTrace();
        }

        Map<String,String> headermap = new HashMap<>();
        headermap.put("Authorization",SPManager.getString(mContext,"userID",""));
        XY_VolleyRequest<JSONObject> request = new XY_VolleyRequest<>(mContext);
        request.jsonObjectRequest(Request.Method.PUT, url, jsObject, headermap, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject o) {
                try {
                    // Same handling as addGrouplight: close on "0", otherwise stay open and show
                    // the message.
                    if(o.getString("resultCode").equals("0")){
                        ToastManager.showToast(mContext,o.getString("msg"));
                        finish();
                    }else {
                        ToastManager.showLongToast(mContext,o.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastManager.showToast(mContext,e.getMessage());
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext,error.getLocalizedMessage());
            }
        });

    }

    /**
     * Rows are built from layout_streetlight_list. Selection happens only through each row's
     * checkbox.
     */
    private  class StreetLightListAdapter extends ArrayAdapter<StreetLight> {

        private int resourceID;
        private Context context;
        public StreetLightListAdapter(Context context, int resource, List<StreetLight> objects) {
            super(context, resource, objects);
            this.resourceID = resource;
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling every row stops the ListView from handling taps, so only the checkbox
            // reacts.
            return false;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            final StreetLight streetLight = getItem(position);
            // convertView is not reused. Each call inflates a fresh row, so a listener is never
            // carried over to another light's row.
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID,layout,true);

            TextView nameTV = (TextView)layout.findViewById(R.id.tv_name);
            CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkbox);
            nameTV.setText(streetLight.getName());
            if(streetLight.isCheck()){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is written first so that a later rebuild shows the same state.
                    streetLight.setCheck(isChecked);
                    if(isChecked){
                        // The value is added without a duplicate check. Select-all is the path
                        // that avoids adding an existing value twice.
                        lightBhList.add(String.valueOf(streetLight.getValue()));
                    }else {
                        // The loop runs backwards so that removing an entry does not shift entries
                        // still to be checked. Example: removing a from [a, b, a] removes index 2,
                        // keeps b at index 1, removes index 0, and leaves [b].
                        for (int i = lightBhList.size() - 1; i >= 0; i--) {
                            if(lightBhList.get(i).equals(streetLight.getValue())){
                                lightBhList.remove(i);
                            }
                        }
                    }
                }
            });



            // Returns the freshly inflated container, not the inflated layout's own root view.
            return layout;
        }
    }

}
