/*
 * Shows a paged, searchable list of lamp groups fetched from the server, and lets each row switch
 * its group on or off, change between manual and automatic control, set brightness, open details
 * or delete it. The fragment's groupLight field carries only the Page state: getData reads its
 * currentPage into the request URL, appends the returned rows to groupLightList, and copies the
 * server's paging numbers back. Refresh, search, a successful delete and each return carrying
 * START_CODE all reset the same way: initData, then page 1, then getData. Load-more advances the
 * page only while it is below totalPage. Row controls send PUT commands through groupControl and
 * update that row's GroupLight in place.
 */
package com.prinerio.smartlamppost.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.activity.AddGroupLightActivity;
import com.prinerio.smartlamppost.activity.GroupLightDetailActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.GroupLight;
import com.prinerio.smartlamppost.bean.Page;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LightGroupManageFragment extends Fragment {

    /**
     * Rows currently shown. initData replaces this list with a fresh one, and each successful
     * getData appends to it, so loaded pages pile up in order.
     */
    private List<GroupLight> groupLightList;
    private ListView refreshListView;
    private RefreshLayout refreshLayout;
    /**
     * Rebuilt by initData together with the list, so it always wraps the current groupLightList.
     */
    private GroupLightListAdapter adapter;
    /**
     * Not a list row: it only holds the Page used for paging. Inside the adapter's getView a local
     * of the same name shadows it, so there groupLight means the row's own group.
     */
    private GroupLight groupLight;
    /**
     * Search filter sent with every list request. It starts empty and changes only on a search
     * action, so refresh and load-more keep the last search.
     */
    private String groupName = "";
    private EditText searchET;
    /**
     * One request code is shared by the add button, row taps and the popup's detail entry.
     * onActivityResult reloads the list for it without looking at the result code.
     */
    private int START_CODE = 100;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_group_manage, container,false);
        // Keeps the keyboard closed when the screen opens, even though the search field is on it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Button addBtn = view.findViewById(R.id.btn_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddGroupLightActivity.class);
                intent.putExtra("type","add");
                startActivityForResult(intent, START_CODE);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshListView = view.findViewById(R.id.refreshListView);
        // The Page must exist before the first getData, because getData reads currentPage into the
        // URL. The first request therefore asks for page 1.
        groupLight = new GroupLight();
        Page page = new Page();
        groupLight.setPage(page);
        groupLight.getPage().setCurrentPage(1);
        // Must run after refreshListView is found, since initData sets the adapter on it.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // The work is delayed 2000 ms. The pull-to-refresh indicator stays up until
                // getData's reply calls finishRefresh.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the screen has been left during the wait.
                        if (!isAdded()) return;
                        // The list is emptied and the page reset before getData, which appends
                        // rows and reads the page. Otherwise the new page 1 would be added below
                        // the old rows.
                        initData();
                        groupLight.getPage().setCurrentPage(1);
                        ToastManager.showToast(getActivity(),"刷新完成");
                        getData();
                    }
                },2000);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // currentPage and totalPage come from the last successful reply; once the
                        // current page reaches the total, load-more is switched off until the next
                        // getData reply turns it back on.
                        if(groupLight.getPage().getCurrentPage()<groupLight.getPage().getTotalPage()){
                            // For example, with currentPage 2 and totalPage 3 this asks for page
                            // 3. The next load-more then finds 3 < 3 false and shows load_all
                            // instead.
                            groupLight.getPage().setCurrentPage(groupLight.getPage().getCurrentPage()+1);
                            getData();
                        }else {
                            refreshLayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(),getResources().getString(R.string.load_all));
                        }
                        // Stops the indicator as soon as the request is sent, not when it returns.
                        // The new rows appear later, through notifyDataSetChanged in getData.
                        refreshLayout.finishLoadmore();
                    }
                },2000);
            }
        });

        getData();
        searchET = view.findViewById(R.id.et_search);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                if(actionID == EditorInfo.IME_ACTION_SEARCH){
                    // The typed text becomes the filter for this page and all later ones. An empty
                    // field sends an empty name.
                    groupName = textView.getText().toString();
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initData();
                    groupLight.getPage().setCurrentPage(1);
                    getData();
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;
            }
        });
        return view;
    }

    /**
     * Clears the old list before replacing it. The previous adapter holds that same list, so it is
     * emptied as well, and then a new list and adapter are attached to the ListView.
     */
    private void initData(){
        if (groupLightList != null){
            groupLightList.clear();
        }
        groupLightList = new ArrayList<>();
        adapter = new GroupLightListAdapter(getActivity(), R.layout.layout_grouplight_list, groupLightList);
        refreshListView.setAdapter(adapter);
    }

    private void getData(){
        // AddressManager builds the URL from the current page and groupName. The stored "userID"
        // preference goes out as the Authorization header, or an empty string if none is saved.
        String url = AddressManager.getInstance(getActivity()).grouplightList(groupLight.getPage().getCurrentPage(), groupName);
        Map<String,String> map = new HashMap<>();
        map.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {

            @Override
            public void onSuccessResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // Only resultCode "0" counts as success. The reply's record object supplies
                    // the four paging fields and the rows array.
                    if(jsonObject.getString("resultCode").equals("0")){
                        // The server's currentPage overwrites the local one, so the next load-more
                        // counts from the page the server confirmed.
                        groupLight.getPage().setCurrentPage(jsonObject.getJSONObject("record").getInt("currentPage"));
                        groupLight.getPage().setPageSize(jsonObject.getJSONObject("record").getInt("pageSize"));
                        groupLight.getPage().setTotalPage(jsonObject.getJSONObject("record").getInt("totalPage"));
                        groupLight.getPage().setTotalLine(jsonObject.getJSONObject("record").getInt("totalLine"));

                        // Gson maps each row to a GroupLight. The rows are appended rather than
                        // replacing earlier ones, so every loaded page stays visible.
                        List<GroupLight> groupLights = new Gson().fromJson(jsonObject.getJSONObject("record").getJSONArray("rows").toString(), new TypeToken<List<GroupLight>>(){}.getType());
                        groupLightList.addAll(groupLights);
                        adapter.notifyDataSetChanged();
                    }else {
                        // A rejected reply leaves the shown rows unchanged and displays the
                        // server's msg.
                        groupLight.getPage().stepBack();
                        ToastManager.showToast(getActivity(),jsonObject.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    groupLight.getPage().stepBack();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage()+"");
                }
                // Runs whatever the outcome. It ends a pending pull-to-refresh and re-enables
                // load-more, which an earlier last-page check may have switched off.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A page that did not arrive is asked for again by the next load-more.
                groupLight.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage()+"");
            }
        });
    }

    /**
     * Deletes one group by its groupBh with a DELETE request, carrying the same Authorization
     * header as getData.
     */
    private void deleteGroup(String groupBh){
        String url = AddressManager.getInstance(getActivity()).groupLight(groupBh);
        Map<String,String> map = new HashMap<>();
        map.put("Authorization",SPManager.getString(getActivity(), "userID",""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.DELETE, url, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("resultCode").equals("0")){
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                        // On success the list is rebuilt from page 1 so the deleted group drops
                        // out. A refused or failed delete leaves the list as it is and only shows
                        // a toast.
                        initData();
                        groupLight.getPage().setCurrentPage(1);
                        ToastManager.showToast(getActivity(),"刷新完成");
                        getData();
                    }else {
                        ToastManager.showToast(getActivity(),jsonObject.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage()+"");
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage()+"");
            }
        });
    }

    /**
     * Sends one control command for a group as a PUT with a JSON body. Empty arguments are left
     * out of the body, so each caller fills only the field it changes.
     */
    private void groupControl(String groupBh, String controlWay, String lightStatus,String lightingRate){
        String url = AddressManager.getInstance(getActivity()).groupControl(groupBh);
        JSONObject jsonObject = new JSONObject();
        Map<String,String> map = new HashMap<>();
        try {
            map.put("housingEstateBh", AddressManager.housingEstateBh);
            map.put("groupBh", groupBh);
            if(!TextUtils.isEmpty(controlWay))
                map.put("controlWay", controlWay);
            if (!TextUtils.isEmpty(lightStatus))
                map.put("lightStatus", lightStatus);
            if(!TextUtils.isEmpty(lightingRate))
                map.put("lightingRate", lightingRate);
            // For example, switching a row on passes "", "开启", "". The body then holds only
            // housingEstateBh, groupBh and lightStatus.
            jsonObject = new JSONObject(map);
        }catch (Exception e){
            e.printStackTrace();
        }
        Map<String,String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<JSONObject>(getActivity()).jsonObjectRequest(Request.Method.PUT, url, jsonObject, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try{
                    // A successful command shows nothing. Only a resultCode other than "0" shows
                    // the server's msg, as a long toast.
                    if(!response.getString("resultCode").equals("0")){
                        ToastManager.showLongToast(getActivity(),response.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage());
            }
        });
    }

    /**
     * Builds each row and wires its controls to groupControl, the popup menu and the detail
     * screen. The row's GroupLight is updated to match each change the user makes.
     */
    private class GroupLightListAdapter extends ArrayAdapter<GroupLight> {

        /**
         * Row layout that is inflated for every item.
         */
        private int resourceID;
        /**
         * The context passed in, used to start the detail screen from a row tap.
         */
        private Context context;

        public GroupLightListAdapter(Context context, int resource, List<GroupLight> objects) {
            super(context, resource, objects);
            this.resourceID = resource;
            this.context = context;
        }

        // Rows handle their own clicks through the inner views
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final GroupLight groupLight = getItem(position);
            // Each call inflates a fresh row into a new RelativeLayout, so the listeners below
            // only ever act on views and data of this item.
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(resourceID,relativeLayout,true);
            TextView groupNameTV = relativeLayout.findViewById(R.id.tv_groupname);
            TextView totalCountTV = relativeLayout.findViewById(R.id.tv_totalcount);
            final TextView statusTV = relativeLayout.findViewById(R.id.tv_status);
            final TextView wayTV = relativeLayout.findViewById(R.id.tv_way);
            final TextView lightratTV = relativeLayout.findViewById(R.id.tv_lightrate);
            final SwitchButton statusBtn = relativeLayout.findViewById(R.id.btn_status);
            final SwitchButton wayBtn = relativeLayout.findViewById(R.id.btn_way);
            final SeekBar seekBar = relativeLayout.findViewById(R.id.seekbar);
            ImageView imageView = relativeLayout.findViewById(R.id.img_setting);

            groupNameTV.setText(groupLight.getGroupName());
            totalCountTV.setText("总灯数："+ groupLight.getLightingCont());
            wayTV.setText("控制方式：" + groupLight.getControlWay());
            lightratTV.setText("亮度：" + groupLight.getLightingRate()+"%");
            // Only the exact text "开启" shows the switch on. Null, empty or any other value shows
            // it off, with the text "关闭".
            if(!TextUtils.isEmpty(groupLight.getLightStatus()) && groupLight.getLightStatus().equals("开启")){
                statusBtn.setChecked(true);
                statusTV.setText("当前状态：" + groupLight.getLightStatus());
            }else {
                statusBtn.setChecked(false);
                statusTV.setText("当前状态：关闭");
            }
            // Only "手动" counts as manual. Any other value, null included, is drawn as automatic:
            // the way switch is checked, and the status switch and seek bar are disabled.
            if(!TextUtils.isEmpty(groupLight.getControlWay()) && groupLight.getControlWay().equals("手动")){
                wayBtn.setChecked(false);
                statusBtn.setEnabled(true);
                seekBar.setEnabled(true);
            }else {
                wayBtn.setChecked(true);
                statusBtn.setEnabled(false);
                seekBar.setEnabled(false);
            }
            // The initial state is set before any listener is attached, so filling the row sends
            // no command to the server.
            seekBar.setProgress(groupLight.getLightingRate());
            statusBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The group keeps what the row shows, for when the row is built again.
                    groupLight.setLightStatus(b ? "开启" : "关闭");
                    if(b){
                        statusTV.setText("当前状态：开启");
                        groupControl(groupLight.getGroupBh(), "", "开启","");
                    }else {
                        statusTV.setText("当前状态：关闭");
                        groupControl(groupLight.getGroupBh(), "", "关闭","");
                    }
                }
            });
            wayBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    groupLight.setControlWay(b ? "自动" : "手动");
                    if(b){
                        wayTV.setText("控制方式：自动");
                        groupControl(groupLight.getGroupBh(), "自动", "","");
                        // Automatic mode disables the manual controls at once. Manual mode enables
                        // them again.
                        statusBtn.setEnabled(false);
                        seekBar.setEnabled(false);
                    }else {
                        wayTV.setText("控制方式：手动");
                        groupControl(groupLight.getGroupBh(), "手动", "","");
                        statusBtn.setEnabled(true);
                        seekBar.setEnabled(true);
                    }
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    seekBar.setProgress(i);
                    // The label follows the drag, but nothing is sent to the server until the
                    // touch ends.
                    lightratTV.setText("亮度：" + seekBar.getProgress()+"%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    lightratTV.setText("亮度：" + seekBar.getProgress()+"%");
                    groupLight.setLightingRate(seekBar.getProgress());
                    groupLight.setLightStatus(seekBar.getProgress() == 0 ? "关闭" : "开启");
                    // A brightness of 0 switches the group off, anything else switches it on
                    if(seekBar.getProgress()==0){
                        // At progress 40 the body carries lightStatus "开启" and lightingRate "40".
                        // At 0 the rate "0" is still sent, because it is not an empty string.
                        groupControl(groupLight.getGroupBh(), "", "关闭",seekBar.getProgress()+"");
                    }else {
                        groupControl(groupLight.getGroupBh(), "", "开启", seekBar.getProgress()+"");
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, groupLight);
                }
            });
            RelativeLayout rl = relativeLayout.findViewById(R.id.rl);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets the row's GroupLight as an extra. Coming back reloads
                    // the list through START_CODE.
                    Intent intent = new Intent(context, GroupLightDetailActivity.class);
                    intent.putExtra("groupLight", groupLight);
                    startActivityForResult(intent, START_CODE);
                }
            });
            return relativeLayout;
        }
    }

    /**
     * Shows a row's settings menu anchored to the tapped icon. Its items are told apart only by
     * their titles.
     */
    private void showPopupMenu(View view, final GroupLight groupLight){
        final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.light_popupmenu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the item titled "删除" deletes, and only after confirmation in a dialog.
                // Every other item opens the detail screen, the same way a row tap does.
                if(menuItem.getTitle().equals("删除")){
                    new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("是否要删除？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // deleteGroup runs only from the positive button. The negative
                                    // button just closes the dialog.
                                    deleteGroup(groupLight.getGroupBh());
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else {
                    Intent intent = new Intent(getActivity(), GroupLightDetailActivity.class);
                    intent.putExtra("groupLight", groupLight);
                    startActivityForResult(intent, START_CODE);
                }
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started here uses START_CODE, so coming back from any of them reloads from
        // page 1 with the current search filter.
        if(requestCode == START_CODE){
            initData();
            groupLight.getPage().setCurrentPage(1);
            getData();
        }
    }
}
