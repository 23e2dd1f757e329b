/*
 * Shows a paged list of push records of the "语音报警" type fetched from the server, with
 * pull-to-refresh and load-more. One PushRecord object serves only as the holder of a Page, and
 * that Page's currentPage goes into each request URL. getData appends returned rows to
 * pushRecordList and copies the paging figures from the response; on failure it calls stepBack on
 * the Page. Refresh rebuilds the list and adapter and restarts at page 1, while load-more advances
 * the page only while it is below totalPage. Tapping a row calls markRead, which on success flips
 * that item's read flag.
 */
package com.prinerio.smartlamppost.fragment;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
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

public class HelpMsgFragment extends Fragment {
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    /**
     * Used only for its Page, which holds the paging state shared by the listeners and both
     * request callbacks.
     */
    private PushRecord pushRecord;
    /**
     * Backs the adapter; initData replaces both together, so the list the callbacks append to is
     * always the one shown.
     */
    private List<PushRecord> pushRecordList;
    private SingleLightListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_msg, container, false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshListView = (ListView) view.findViewById(R.id.refreshListView);
        // Paging starts at page 1 before the first getData call at the end of this method.
        pushRecord = new PushRecord();
        Page page = new Page();
        pushRecord.setPage(page);
        pushRecord.getPage().setCurrentPage(1);
        // initData must run before getData, because the success callback appends to pushRecordList
        // and notifies the adapter.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The 2000 ms delay runs before any work; the refresh spinner keeps showing until
                // getData's callback calls finishRefresh.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the screen has been left during the wait.
                        if (!isAdded()) return;
                        // A fresh list drops the old rows, so the new page 1 is not appended after
                        // them; then the page is reset and page 1 is requested.
                        initData();
                        pushRecord.getPage().setCurrentPage(1);
                        // This toast appears when the request is sent, before any response has
                        // arrived.
                        ToastManager.showToast(getActivity(), "刷新完成");
                        getData();
                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // totalPage comes from the last successful response. When the current page
                        // reaches it, paging stops and load-more is marked finished until the next
                        // response clears that flag.
                        if (pushRecord.getPage().getCurrentPage() < pushRecord.getPage().getTotalPage()) {
                            pushRecord.getPage().setCurrentPage(pushRecord.getPage().getCurrentPage() + 1);
                            getData();
                        } else {
                            refreshLayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // Called in both branches without waiting for the response, because
                        // getData's callbacks only end the refresh spinner, not the load-more one.
                        refreshLayout.finishLoadmore();

                    }
                }, 2000);

            }
        });
        getData();
        return view;
    }

    private void initData() {
        pushRecordList = new ArrayList<>();
        adapter = new SingleLightListAdapter(getActivity(), R.layout.layout_list_msg, pushRecordList);
        refreshListView.setAdapter(adapter);
    }

    private void getData() {
        // The URL carries the current page number and the fixed push type string.
        String address = AddressManager.getInstance(getActivity()).pushRecord(pushRecord.getPage().getCurrentPage(), "语音报警");
        Map<String, String> map = new HashMap<>();
        // The stored userID is sent as the Authorization header, or an empty value if none is
        // stored.
        map.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        XY_VolleyRequest<String> vr = new XY_VolleyRequest<>(getActivity());
        vr.stringRequest(Request.Method.GET, address, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // The server's paging values overwrite the local ones; the load-more check
                        // against totalPage relies on these.
                        pushRecord.getPage().setCurrentPage(jsonObject.getJSONObject("record").getInt("currentPage"));
                        pushRecord.getPage().setPageSize(jsonObject.getJSONObject("record").getInt("pageSize"));
                        pushRecord.getPage().setTotalPage(jsonObject.getJSONObject("record").getInt("totalPage"));
                        pushRecord.getPage().setTotalLine(jsonObject.getJSONObject("record").getInt("totalLine"));
                        // The "rows" array is parsed by Gson into PushRecord objects and appended,
                        // so each later page adds to the earlier ones.
                        List<PushRecord> pushRecords = new Gson().fromJson(jsonObject.getJSONObject("record").getJSONArray("rows").toString(), new TypeToken<List<PushRecord>>() {
                        }.getType());
                        pushRecordList.addAll(pushRecords);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-"0" resultCode keeps the list unchanged and shows the server's
                        // "msg" text.
                        pushRecord.getPage().stepBack();
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pushRecord.getPage().stepBack();
                    ToastManager.showToast(getActivity(), "" + e.getLocalizedMessage());
                }
                // Runs after either branch, so a refresh always ends and load-more is re-enabled
                // after any parsed or unparsed reply.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A page that did not arrive is asked for again by the next load-more.
                pushRecord.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(getActivity(), "" + volleyError.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends a read notice for one push identified by pushBh; position is the adapter index
     * captured when the row was built.
     */
    private void markRead(String pushBh, final int position) {
        // The current page number is also sent in this URL.
        String address = AddressManager.getInstance(getActivity()).pushRecordRead(pushRecord.getPage().getCurrentPage(), pushBh);
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        XY_VolleyRequest<String> vr = new XY_VolleyRequest<>(getActivity());
        vr.stringRequest(Request.Method.GET, address, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // Setting isRead to "1" and notifying the adapter makes getView hide the
                        // unread marker for that row.
                        pushRecordList.get(position).setIsRead("1");
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure leaves the item's read state unchanged.
                ToastManager.showToast(getActivity(), "" + volleyError.getLocalizedMessage());
            }
        });
    }

    /**
     * 重写适配器
     */
    private class SingleLightListAdapter extends ArrayAdapter<PushRecord> {
        /**
         * Layout resource inflated for every row.
         */
        private int resourceID;
        private Context context;

        public SingleLightListAdapter(Context context, int textViewResourceId,
                                      List<PushRecord> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable as list items, so taps reach only the listener set on the
            // inner "rl" layout.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PushRecord record = getItem(position);
            // convertView is ignored, so each call inflates a new row into its own RelativeLayout.
            RelativeLayout itemLayout = new RelativeLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resourceID, itemLayout, true);

            TextView messageTitle = (TextView) itemLayout.findViewById(R.id.message_title);
            TextView messageDetail = (TextView) itemLayout.findViewById(R.id.message_detail);
            TextView messageDate = (TextView) itemLayout.findViewById(R.id.message_date);
            ImageView imgStatus = (ImageView) itemLayout.findViewById(R.id.img_status);
            messageTitle.setText(record.getPushType());
            messageDetail.setText(record.getPushContent());
            messageDate.setText(record.getPushTime());

            RelativeLayout relativeLayout = (RelativeLayout) itemLayout.findViewById(R.id.rl);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // record and position are captured for this row at the moment getView builds
                    // it.
                    markRead(record.getPushBh(), position);
                }
            });
            // Only an isRead of "0" shows the unread marker; any other value hides it.
            if (record.getIsRead().equals("0")) {
                imgStatus.setVisibility(View.VISIBLE);
            } else {
                imgStatus.setVisibility(View.INVISIBLE);
            }
            return itemLayout;
        }
    }
}
