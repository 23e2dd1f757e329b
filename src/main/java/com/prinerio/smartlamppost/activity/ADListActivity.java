/*
 * Shows a paged, searchable list of advertisements fetched from the server and opens a detail
 * screen for the row that is tapped. One Advertisement object is used only to hold paging state.
 * getData reads its current page and the search text to build the request URL. On success it
 * overwrites the page fields from the response and appends the rows to advertisementList.
 * Pull-to-refresh, a keyboard search and a return from the detail screen all reset the same way:
 * initData swaps in an empty list and adapter, the page goes back to 1, then getData runs.
 * Load-more moves to the next page only while the current page is below the reported total.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Advertisement;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.Page;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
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

public class ADListActivity extends BaseActivity {

    private Context mContext = this;
    /**
     * Backing list of the current adapter. initData replaces it, so rows gathered before a reset
     * are dropped and not merged.
     */
    private List<Advertisement> advertisementList;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    private SingleLightListAdapter adapter;

    /**
     * Not shown as a row: its Page carries currentPage and totalPage between getData and the
     * load-more listener.
     */
    private Advertisement advertisement;
    private EditText searchET ;
    /**
     * Search text passed to the URL builder. It starts empty, and only the keyboard search action
     * changes it, so a refresh keeps the last search.
     */
    private String advertisementName = "";

    /**
     * Request code for the detail screen. onActivityResult reloads the list when this code comes
     * back, whatever the result code is.
     */
    private int START_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
        // Keeps the keyboard closed when the screen opens even though the search field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshListView = (ListView)findViewById(R.id.refreshListView);

        // Page 1 is set before the first getData because the URL is built from getCurrentPage().
        advertisement = new Advertisement();

        Page page = new Page();

        advertisement.setPage(page);

        advertisement.getPage().setCurrentPage(1);

        // initData must run before getData: getData appends into advertisementList and notifies the
        // adapter that initData creates.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The 2000 ms delay runs before the reset. The refresh indicator is stopped later
                // by getData's callbacks through finishRefresh, not here.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        advertisement.getPage().setCurrentPage(1);
                        ToastManager.showToast(mContext,"刷新完成");
                        getData();
                    }
                },2000);

            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with totalPage 3 and currentPage 1, page 2 is requested. With
                        // currentPage 3, no request is sent and load-more is marked finished.
                        if(advertisement.getPage().getCurrentPage()<advertisement.getPage().getTotalPage()) {
                            advertisement.getPage().setCurrentPage(advertisement.getPage().getCurrentPage() + 1);
                            getData();
                        }else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(mContext,getResources().getString(R.string.load_all));
                        }
                        // Runs right after the request is queued, so the load-more indicator stops
                        // before the page arrives. The new rows show later through
                        // notifyDataSetChanged.
                        refreshlayout.finishLoadmore();
                    }
                },2000);

            }
        });

        // First load, using page 1 and an empty search name.
        getData();

        searchET = (EditText)findViewById(R.id.et_search);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Other editor actions fall through without a
                // reload.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    advertisementName = v.getText().toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() is expected to be non-null here because the search field
                    // is in use.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initData();
                    advertisement.getPage().setCurrentPage(1);
                    getData();
                }

                // Returning false leaves the event unconsumed, so the default handling for the
                // action still runs.
                return false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == START_CODE){
            initData();
            advertisement.getPage().setCurrentPage(1);
            getData();
        }
    }

    /**
     * The new adapter is set on the ListView each time, so callers must call getData afterwards to
     * fill the new list.
     */
    private void initData() {
        advertisementList = new ArrayList<>();
        adapter = new SingleLightListAdapter(mContext,R.layout.layout_ad_list,advertisementList);
        refreshListView.setAdapter(adapter);
    }


    private void getData(){
        // The URL depends on the current page and advertisementName, so both must be set before
        // this call.
        String url = AddressManager.getInstance(mContext).advertisement(advertisement.getPage().getCurrentPage(),advertisementName);
        Map<String,String> map = new HashMap<>();
        // The value stored under "userID" is sent as the Authorization header. It falls back to an
        // empty string if none is stored.
        map.put("Authorization", SPManager.getString(mContext,"userID",""));
        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(mContext);
        request.stringRequest(Request.Method.GET, url, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String o) {
                try{
                    JSONObject object = new JSONObject(o);
                    // resultCode "0" is treated as success. Any other code shows the server's msg.
                    if(object.getString("resultCode").equals("0")){

                        // The server's page numbers replace the local ones, so the load-more check
                        // compares against the reported totalPage.
                        advertisement.getPage().setCurrentPage(object.getJSONObject("record").getInt("currentPage"));
                        advertisement.getPage().setPageSize(object.getJSONObject("record").getInt("pageSize"));
                        advertisement.getPage().setTotalPage(object.getJSONObject("record").getInt("totalPage"));
                        advertisement.getPage().setTotalLine(object.getJSONObject("record").getInt("totalLine"));

                        Gson gson = new Gson();
                        // The rows array under record is turned into Advertisement objects with a
                        // Gson TypeToken for the generic list type.
                        List<Advertisement> list = gson.fromJson(object.getJSONObject("record").getJSONArray("rows").toString(),new TypeToken<List<Advertisement>>(){}.getType());
                        // Appends rather than replaces. A reset clears the list only through
                        // initData.
                        advertisementList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }else{
                        // Same rollback as on a network error, so a rejected page can be asked for
                        // again.
                        advertisement.getPage().stepBack();
                        ToastManager.showToast(mContext,object.getString("msg"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    advertisement.getPage().stepBack();
                    ToastManager.showToast(mContext,""+e.getLocalizedMessage());
                }
                // Runs on every success path. It stops a pending pull-to-refresh and reopens
                // load-more after it was marked finished.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A page that did not arrive is asked for again by the next load-more.
                advertisement.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(mContext,""+error.getLocalizedMessage());
            }
        });
    }

    /**
     * Only img_back is handled: it closes the screen. Other view ids are ignored.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Rows are built from layout_ad_list. The ListView itself never handles a row tap; each row's
     * rl container opens the detail screen.
     */
    private  class SingleLightListAdapter extends ArrayAdapter<Advertisement> {

        private int resourceID;
        private Context context;
        public SingleLightListAdapter(Context context, int resource, List<Advertisement> objects) {
            super(context, resource, objects);
            this.resourceID = resource;
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is reported as disabled, so the ListView neither highlights rows nor sends
            // item clicks.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Advertisement advertisement = getItem(position);
            // convertView is ignored, so every call inflates a new row inside a fresh
            // RelativeLayout.
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID,layout,true);

            TextView nameTV = (TextView)layout.findViewById(R.id.tv_groupname);
            ImageView statusIMG = (ImageView)layout.findViewById(R.id.img_status);
            TextView statusTV = (TextView)layout.findViewById(R.id.tv_status);

            nameTV.setText(advertisement.getAdvertisementName());
            // An empty or null audit state hides both status views.
            if(TextUtils.isEmpty(advertisement.getAuditState())){
                statusIMG.setVisibility(View.INVISIBLE);
                statusTV.setVisibility(View.INVISIBLE);
            }else{
                // For the state "审核通过", only the image is shown. Any other non-empty state is
                // shown as text.
                if(advertisement.getAuditState().equals("审核通过")){
                    statusIMG.setVisibility(View.VISIBLE);
                    statusTV.setVisibility(View.INVISIBLE);
                    statusIMG.setImageResource(R.drawable.singlelight_img1);
                }else{
                    statusIMG.setVisibility(View.INVISIBLE);
                    statusTV.setVisibility(View.VISIBLE);
                    statusTV.setText(advertisement.getAuditState());
                }
            }

            RelativeLayout rl = (RelativeLayout)layout.findViewById(R.id.rl);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext,ADDetailActivity.class);
                    // The advertisement's Bh value goes to the detail screen under the key "bh".
                    i.putExtra("bh",advertisement.getAdvertisementBh());
                    // Started for a result so that returning from the detail screen reloads this
                    // list from page 1.
                    startActivityForResult(i,START_CODE);
                }
            });


            return layout;
        }
    }

}
