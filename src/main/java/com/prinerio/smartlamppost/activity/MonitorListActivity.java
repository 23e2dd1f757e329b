/*
 * Shows a paged, two-column grid of streetlights that have cameras, fetched from the server one
 * page at a time and filtered by a name typed into the search field. Pull-to-refresh and a
 * keyboard search both reset the list and the page counter to 1 and then fetch again; load-more
 * moves to the next page until the last totalPage the server reported. The Page inside singleLight
 * holds the paging state that the listeners, getData and its callbacks all read and write, while
 * initData swaps in a fresh list and adapter. Tapping a light first asks the server for the
 * camera's status and, only when it is on, requests a live stream and opens InputUrlDetailActivity
 * with the stream URL.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.Page;
import com.prinerio.smartlamppost.bean.SingleLight;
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

public class MonitorListActivity extends BaseActivity {
    /**
     * The activity itself, used as the context for requests, toasts, the adapter and the Intent.
     */
    private Context mContext = this;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainMenuAdapter adapter;
    /**
     * Replaced by a new empty list on every initData call; getData appends fetched rows to
     * whichever list is current at the time its response arrives.
     */
    private List<SingleLight> singleLightList;
    /**
     * Used only to carry the Page paging state, never shown as a light.
     */
    private SingleLight singleLight;
    private EditText searchET;
    /**
     * Name filter sent with every list request. It stays empty until a search runs and is kept for
     * later refreshes and load-more requests.
     */
    private String streetlightName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_list);
        // Keeps the keyboard closed when the screen opens, even though the layout has a search
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The Page must be attached and set to page 1 before getData runs, because getData reads
        // the current page to build its URL.
        singleLight = new SingleLight();
        Page page = new Page();
        singleLight.setPage(page);
        singleLight.getPage().setCurrentPage(1);
        // initData has to run before the first getData so that the list and adapter exist when the
        // response is appended.
        initData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Does the reload 2000 ms after the pull gesture.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The order matters: a new empty list and adapter come first, then page 1,
                        // then the fetch. The first page's rows therefore land in an empty list
                        // instead of being appended to the old rows. The refresh indicator is
                        // closed later by getData's callbacks, and the toast appears before the
                        // request finishes.
                        initData();
                        singleLight.getPage().setCurrentPage(1);
                        ToastManager.showToast(mContext,"刷新完成");
                        getData();
                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the totalPage saved from the last successful response.
                        // For example, with currentPage 3 and totalPage 3 no request is sent and
                        // load-more is marked finished.
                        if (singleLight.getPage().getCurrentPage() >= singleLight.getPage().getTotalPage()) {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(mContext,getResources().getString(R.string.load_all));
                        } else {
                            // The page number goes up before the request because getData builds
                            // its URL from it; for example, page 1 becomes page 2.
                            singleLight.getPage().setCurrentPage(singleLight.getPage().getCurrentPage() + 1);
                            getData();
                        }
                        // Closes the load-more indicator at once in both branches, without waiting
                        // for the response.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        // First load: page 1 with an empty name filter.
        getData();
        searchET = (EditText) findViewById(R.id.et_search);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Reacts only to the keyboard's search action; any other action is passed over.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    // The typed text becomes the filter for this request and for every later
                    // refresh and load-more.
                    streetlightName = textView.getText().toString();
                    // 收起系统键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MonitorListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Uses the same reset as pull-to-refresh: new list and adapter, page 1, then
                    // the fetch.
                    initData();
                    singleLight.getPage().setCurrentPage(1);
                    getData();
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 返回
     */
    public void onClick(View view){
        // Only the back image's id is handled; any other id does nothing.
        switch (view.getId()){
            case R.id.img_back:finish();
                break;
        }
    }

    /**
     * Each call builds a new list, a new adapter and a new staggered grid with two vertical
     * columns. The grid shows nothing until getData appends rows and notifies the adapter.
     */
    private void initData() {
        singleLightList = new ArrayList<>();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        adapter = new MainMenuAdapter(mContext, singleLightList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MainMenuAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                // The position indexes the current singleLightList; the light's camera serial and
                // name go to the status check.
                device(singleLightList.get(position).getCameraSn(),singleLightList.get(position).getStreetlightName());
            }
        });
    }
    /**
     * 查询设备状态
     */
    private void device(final String deviceSerial,final String name) {
        // Sends a GET for this serial's status with the saved userID, or an empty string if none
        // is saved, as the Authorization header. resultCode "0" with status "on" goes on to start;
        // "off" and any other status each show their own toast. A non-zero code, a missing key
        // that makes the parser throw, or a network error all show the same error toast.
        String url = AddressManager.getInstance(mContext).device(deviceSerial);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(mContext).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // resultCode is compared as the string "0"; a missing key throws and is
                    // handled by the catch below.
                    if (jsonObject.getString("resultCode").equals("0")) {
                        String status = jsonObject.getJSONObject("record").getString("status");
                        if (status.equals("on")) {
                            start(deviceSerial,name);
                        } else if (status.equals("off")) {
                            ToastManager.showToast(mContext,"设备离线");
                        } else {
                            ToastManager.showToast(mContext,"设备锁定");
                        }
                    } else {
                        ToastManager.showToast(mContext,"查询设备异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext,"查询设备异常");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext,"查询设备异常");
            }
        });
    }

    /**
     * 开启视频直播
     */
    private void start(final String deviceSerial,final String name) {
        // Requests a live stream for the serial. On success it reads the first entry of
        // record.streamUrls and sends its url and deviceId, together with the serial and name, as
        // extras to InputUrlDetailActivity. An empty streamUrls array makes getJSONObject(0)
        // throw, and the exception's message is shown.
        String url = AddressManager.getInstance(mContext).start(deviceSerial);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(mContext).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        String streamUrl = jsonObject.getJSONObject("record").getJSONArray("streamUrls").getJSONObject(0).getString("url");
                        Intent intent = new Intent(mContext,InputUrlDetailActivity.class);
                        intent.putExtra("path",streamUrl);
                        intent.putExtra("sn",deviceSerial);
                        intent.putExtra("name",name);
                        intent.putExtra("id",jsonObject.getJSONObject("record").getJSONArray("streamUrls").getJSONObject(0).getString("deviceId"));
                        startActivity(intent);
                    } else {
                        // For a non-zero result code, shows the server's msg text.
                        ToastManager.showToast(mContext,jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The "" + prefix turns a null message into the text "null" before it is
                    // passed to the toast.
                    ToastManager.showToast(mContext,""+e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext,""+error.getLocalizedMessage());
            }
        });

    }

    /**
     * Requests the current page with the name filter. On success it copies the record's
     * currentPage, pageSize, totalPage and totalLine into the Page, then parses rows and appends
     * them. On a non-zero code, a parse error or a network error it calls stepBack on the Page and
     * shows a message instead.
     */
    private void getData() {
        String url = AddressManager.getInstance(mContext).hasCameraStreetlight(singleLight.getPage().getCurrentPage(),streetlightName);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(mContext).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // The server's page number replaces the local one, so later load-more
                        // requests count on from what the server returned.
                        singleLight.getPage().setCurrentPage(jsonObject.getJSONObject("record").getInt("currentPage"));
                        singleLight.getPage().setPageSize(jsonObject.getJSONObject("record").getInt("pageSize"));
                        singleLight.getPage().setTotalPage(jsonObject.getJSONObject("record").getInt("totalPage"));
                        singleLight.getPage().setTotalLine(jsonObject.getJSONObject("record").getInt("totalLine"));
                        // The TypeToken keeps the List<SingleLight> element type, which Gson needs
                        // in order to build SingleLight objects rather than plain maps.
                        List<SingleLight> list = new Gson().fromJson(jsonObject.getJSONObject("record").getJSONArray("rows").toString(), new TypeToken<List<SingleLight>>() {}.getType());
                        // Appends, so pages add up in the grid; only initData clears it.
                        singleLightList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        singleLight.getPage().stepBack();
                        ToastManager.showToast(mContext,jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    singleLight.getPage().stepBack();
                    ToastManager.showToast(mContext,""+e.getLocalizedMessage());
                }
                // Runs after every success-path outcome, including the handled failures above. It
                // closes the refresh indicator and re-enables load-more, undoing an earlier
                // "finished" state from reaching the last page.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A page that did not arrive is asked for again by the next load-more.
                singleLight.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(mContext,""+error.getLocalizedMessage());
            }
        });
    }

    /**
     * Binds each SingleLight to a row showing its name and a status image. It keeps the very list
     * object it is given, so rows appended to singleLightList appear after notifyDataSetChanged.
     */
    public static class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MyHolder> {
        private List<SingleLight> mLightList;
        public OnItemClickListener mOnItemClickListener;
        private Context mContext;
        public MainMenuAdapter(Context context,List<SingleLight> lightList) {
            mLightList = lightList;
            mContext = context;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_monitor, parent, false);
            return new MyHolder(rootView);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            // A click listener is set only if one was registered before binding; initData
            // registers it right after setAdapter, before any data arrives.
            if (null != mOnItemClickListener) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured when the row was bound.
                        mOnItemClickListener.onClick(position);
                    }
                });
            }
            holder.title.setText(mLightList.get(position).getStreetlightName());
            // Only a status equal to the fixed text shows the first image; an empty, null or
            // different status shows the second.
            if (!TextUtils.isEmpty(mLightList.get(position).getLightStatus())) {
                if (mLightList.get(position).getLightStatus().equals("开启")) {
                    holder.img.setImageResource(R.drawable.monitor_img1);
                } else {
                    holder.img.setImageResource(R.drawable.monitor_img2);
                }
            }else {
                holder.img.setImageResource(R.drawable.monitor_img2);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            return mLightList.size();
        }

        /**
         * Every row uses the same view type.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Holds the title and image views, looked up once for each inflated row.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView title;

            public MyHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.menu_title);
                img = (ImageView) itemView.findViewById(R.id.menu_img);
            }
        }

        /**
         * Callback that receives the adapter position of the tapped row.
         */
        public interface OnItemClickListener {
            void onClick(int position);
        }
    }
}
