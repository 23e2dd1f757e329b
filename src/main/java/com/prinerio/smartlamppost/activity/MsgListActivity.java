/*
 * Lists push messages of one fixed type, fetched from the server page by page, with
 * pull-to-refresh reloading from page 1 and load-more moving forward until the server's totalPage.
 * The Page inside pushRecord holds the paging state shared by the listeners, getData and its
 * callbacks, while initData swaps in a fresh list and adapter. Tapping a row sends a mark-read
 * request; once the server confirms it, the row's isRead is set to "1" and the list is redrawn,
 * which hides the unread marker.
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
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.Page;
import com.prinerio.smartlamppost.bean.PushRecord;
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

public class MsgListActivity extends BaseActivity {
    /**
     * The activity itself, used as the context for requests, toasts and the adapter.
     */
    private Context mContext = this;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    /**
     * Replaced by a new empty list on every initData call; getData appends to whichever list is
     * current.
     */
    private List<PushRecord> pushRecordList;
    private SingleLightListAdapter adapter;
    /**
     * Used only to carry the Page paging state, not shown as a message.
     */
    private PushRecord pushRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshListView = (ListView) findViewById(R.id.refreshListView);
        // The Page must be attached and set to page 1 before getData reads it to build the URL.
        pushRecord = new PushRecord();
        Page page = new Page();
        pushRecord.setPage(page);
        pushRecord.getPage().setCurrentPage(1);
        initData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Does the reload 2000 ms after the pull gesture.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new empty list and adapter come first, then page 1, then the fetch, so
                        // page 1 does not pile onto the old rows. The refresh indicator is closed
                        // by getData's callbacks.
                        initData();
                        pushRecord.getPage().setCurrentPage(1);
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
                        // Stops once the current page reaches the totalPage from the last response.
                        // For example, page 2 of 2 sends no request.
                        if (pushRecord.getPage().getCurrentPage() >= pushRecord.getPage().getTotalPage()) {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(mContext,getResources().getString(R.string.load_all));
                        } else {
                            // The page number goes up before the request because getData builds
                            // its URL from it.
                            pushRecord.getPage().setCurrentPage(pushRecord.getPage().getCurrentPage() + 1);
                            getData();
                        }
                        // Closes the load-more indicator at once, without waiting for the
                        // response.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        // First load of page 1.
        getData();
    }

    /**
     * 返回
     */
    public void onClick(View view) {
        // Only the back image's id is handled; any other id does nothing.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }


    /**
     * The ArrayAdapter is given the same list object that getData later appends to.
     */
    private void initData() {
        pushRecordList = new ArrayList<>();
        adapter = new SingleLightListAdapter(mContext,R.layout.layout_list_msg,pushRecordList);
        refreshListView.setAdapter(adapter);
    }

    private void getData() {
        // Requests the current page, filtered by a fixed push-type string, with the saved userID,
        // or an empty string if none is saved, as the Authorization header.
        String url = AddressManager.getInstance(mContext).pushRecord(pushRecord.getPage().getCurrentPage(),"故障报警");
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(mContext).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // The server's page values replace the local ones, so later load-more
                        // compares against the server's totalPage.
                        pushRecord.getPage().setCurrentPage(jsonObject.getJSONObject("record").getInt("currentPage"));
                        pushRecord.getPage().setPageSize(jsonObject.getJSONObject("record").getInt("pageSize"));
                        pushRecord.getPage().setTotalPage(jsonObject.getJSONObject("record").getInt("totalPage"));
                        pushRecord.getPage().setTotalLine(jsonObject.getJSONObject("record").getInt("totalLine"));
                        List<PushRecord> list = new Gson().fromJson(jsonObject.getJSONObject("record").getJSONArray("rows").toString(), new TypeToken<List<PushRecord>>() {}.getType());
                        // Appends, so pages add up in the list; only initData clears it.
                        pushRecordList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero result code is handled like a network error: stepBack on the
                        // Page, then the server's msg is shown.
                        pushRecord.getPage().stepBack();
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pushRecord.getPage().stepBack();
                    ToastManager.showToast(mContext, "" + e.getLocalizedMessage());
                }
                // Runs after every success-path outcome. It closes the refresh indicator and
                // re-enables load-more after a refresh.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A page that did not arrive is asked for again by the next load-more.
                pushRecord.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(mContext, "" + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the current page number and the message's pushBh to the read endpoint. Only when
     * resultCode is "0" is the item at position marked read locally and the list redrawn;
     * otherwise the server's msg or the error message is shown. The position indexes whatever
     * pushRecordList is current when the response arrives.
     */
    private void markRead(final String pushBh,final int position) {
        String url = AddressManager.getInstance(mContext).pushRecordRead(pushRecord.getPage().getCurrentPage(),pushBh);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<>(mContext).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // Updated locally only after the server confirms, so the unread marker
                        // stays if the request fails.
                        pushRecordList.get(position).setIsRead("1");
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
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

    private class SingleLightListAdapter extends ArrayAdapter<PushRecord> {
        private int resourceID;
        private Context context;

        public SingleLightListAdapter(Context context, int textViewResourceID, List<PushRecord> objects) {
            super(context, textViewResourceID, objects);
            this.resourceID = textViewResourceID;
            this.context = context;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final PushRecord pushRecord = getItem(position);
            RelativeLayout main = new RelativeLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resourceID, main, true);
            TextView messageTitle = (TextView) main.findViewById(R.id.message_title);
            TextView messageDetail = (TextView) main.findViewById(R.id.message_detail);
            TextView messageDate = (TextView) main.findViewById(R.id.message_date);
            ImageView statusImg = (ImageView) main.findViewById(R.id.img_status);
            messageTitle.setText(pushRecord.getPushType());
            messageDetail.setText(pushRecord.getPushContent());
            messageDate.setText(pushRecord.getPushTime());
            RelativeLayout rl = (RelativeLayout) main.findViewById(R.id.rl);
            // The click goes on the inner layout because isEnabled below makes the ListView ignore
            // item clicks.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markRead(pushRecord.getPushBh(),position);
                }
            });
            // A value of exactly "0" shows the unread marker; any other value hides it but keeps
            // its space.
            if (pushRecord.getIsRead().equals("0")) {
                statusImg.setVisibility(View.VISIBLE);
            } else {
                statusImg.setVisibility(View.INVISIBLE);
            }
            return main;
        }

        /**
         * Returning false for every position disables ListView selection and item clicks, so taps
         * reach only the rl listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
