/*
 * Shows help alarms one page at a time. onCreateView wires up pull-to-refresh, load-more and the
 * search key, then calls reload. reload swaps in an empty list and adapter, sets page 1 and calls
 * getData. getData sends an authorised GET for the current page and name filter, copies the
 * server's paging numbers into page, and appends the rows it receives. A failed answer steps page
 * back one so that the next load-more asks for the same page again. Coming back from a row's
 * detail screen runs reload again.
 */
package com.prinerio.smartlamppost.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.activity.HelpAlarmDetailActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.HelpAlarm;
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

/**
 * 求助报警: paged help-alarm list with search, pull to refresh and load more.
 */
public class HelpAlarmFragment extends Fragment {
    /**
     * Request code of the detail screen; coming back from it reloads the list.
     */
    private static final int START_CODE = 100;

    /**
     * Stopped by getData's callbacks: each answer ends the refresh spinner and opens load-more
     * again.
     */
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    /**
     * Shared by load-more, reload and getData: load-more raises currentPage before asking, getData
     * overwrites it with the server's numbers, and failures step it back.
     */
    private final Page page = new Page();
    /**
     * Replaced rather than cleared by reload, together with the adapter built on it; getData
     * appends to whichever list the field holds when the answer arrives.
     */
    private List<HelpAlarm> helpAlarmList;
    private HelpAlarmListAdapter adapter;
    /**
     * Starts empty and changes only on a search action; every page request sends it.
     */
    private String streetlightName = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the trouble-alarm layout, so the ids looked up below must exist in that layout.
        View view = inflater.inflate(R.layout.fragment_trouble_alarm, container, false);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshListView = view.findViewById(R.id.refreshListView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The reload runs 2000 ms after the pull.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the screen has been left during the wait.
                        if (!isAdded()) return;
                        ToastManager.showToast(getActivity(), "刷新完成");
                        reload();
                    }
                }, 2000);
            }
        });
        // After the same 2000 ms wait, the page counts are compared: with currentPage 2 and
        // totalPage 3 it asks for page 3, while at 3 of 3 it marks loading finished and shows the
        // all-loaded toast.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (page.getCurrentPage() < page.getTotalPage()) {
                            page.setCurrentPage(page.getCurrentPage() + 1);
                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // The spinner stops as soon as the request is sent, not when its answer
                        // comes; the answer's callbacks later open load-more again.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        //搜索框按下
        EditText searchET = view.findViewById(R.id.et_search);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key acts, and returning false leaves the editor's own handling
                // of the key in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text stays the filter of every later request until the next search.
                    streetlightName = v.getText().toString();
                    // Hides the keyboard before reloading so the refreshed list is not covered.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Starts again from page 1, because the pages already shown belong to the
                    // previous filter.
                    reload();
                }
                return false;
            }
        });
        // The first load starts as soon as the view is built.
        reload();
        return view;
    }

    /**
     * Empties the list and loads page 1 again.
     */
    private void reload() {
        // A new list and adapter are set instead of clearing the old list, so the list view starts
        // empty.
        helpAlarmList = new ArrayList<>();
        adapter = new HelpAlarmListAdapter(getActivity(), helpAlarmList);
        refreshListView.setAdapter(adapter);
        // Page 1 has to be set before getData, which builds its URL from currentPage.
        page.setCurrentPage(1);
        getData();
    }

    /**
     * 获取数据: one page, appended to the list.
     */
    private void getData() {
        String url = AddressManager.getInstance(getActivity()).seekHelpAlarm(page.getCurrentPage(), streetlightName);
        Map<String, String> headerParam = new HashMap<>();
        // The Authorization header carries the userID saved in preferences.
        headerParam.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, headerParam, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String o) {
                try {
                    JSONObject response = new JSONObject(o);
                    // resultCode "0" is the only success; any other code shows the server's msg
                    // and steps the page back.
                    if (response.getString("resultCode").equals("0")) {
                        JSONObject record = response.getJSONObject("record");
                        // The server's numbers replace the local ones, so its totalPage decides
                        // the next load-more check.
                        page.setCurrentPage(record.getInt("currentPage"));
                        page.setPageSize(record.getInt("pageSize"));
                        page.setTotalPage(record.getInt("totalPage"));
                        page.setTotalLine(record.getInt("totalLine"));
                        // Gson turns rows into HelpAlarm objects, which are appended, so pages
                        // build up in order: page 1 rows, then page 2 rows, and so on.
                        List<HelpAlarm> list = new Gson().fromJson(record.getJSONArray("rows").toString(), new TypeToken<List<HelpAlarm>>() {
                        }.getType());
                        helpAlarmList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        page.stepBack();
                        ToastManager.showToast(getActivity(), response.getString("msg"));
                    }
                } catch (Exception e) {
                    // A malformed answer, such as a missing key or bad JSON, is handled like a
                    // refused one. Appending "" below turns a null message into the text "null"
                    // instead of passing null.
                    e.printStackTrace();
                    page.stepBack();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                }
                // Whatever the outcome, the refresh spinner stops and load-more is enabled again,
                // which undoes the finished mark left by an earlier last page.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A page that did not arrive is asked for again by the next load-more.
                page.stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage() + "");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets no result, so any return reloads (it may have marked one handled).
        if (requestCode == START_CODE) {
            reload();
        }
    }

    /**
     * Builds every row from scratch and ignores convertView, so no click listener or icon from a
     * recycled row carries over.
     */
    private class HelpAlarmListAdapter extends ArrayAdapter<HelpAlarm> {

        HelpAlarmListAdapter(Context context, List<HelpAlarm> objects) {
            super(context, R.layout.layout_helpalarm_list, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final HelpAlarm helpAlarm = getItem(position);
            RelativeLayout rl = new RelativeLayout(getContext());
            LayoutInflater.from(getContext()).inflate(R.layout.layout_helpalarm_list, rl, true);
            // Estate and lamp names joined; a handled or an open icon.
            ((TextView) rl.findViewById(R.id.tv_groupname)).setText(helpAlarm.getHousingEstateName() + helpAlarm.getStreetlightName());
            ImageView img_status = rl.findViewById(R.id.img_status);
            // Only the exact status 已处理 shows the handled icon; an empty, null or any other status
            // shows the open icon.
            if (!TextUtils.isEmpty(helpAlarm.getDealStatus()) && helpAlarm.getDealStatus().equals("已处理")) {
                img_status.setImageResource(R.drawable.alarm_1);
            } else {
                img_status.setImageResource(R.drawable.alarm_3);
            }
            ((TextView) rl.findViewById(R.id.tv_date)).setText(helpAlarm.getTerminalRespTime());
            rl.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HelpAlarmDetailActivity.class);
                    // The whole HelpAlarm goes in as an extra, so it must be Serializable or
                    // Parcelable for this call to compile.
                    intent.putExtra("helpAlarm", helpAlarm);
                    // Started from the fragment rather than the activity, so the result comes back
                    // to this fragment's onActivityResult with START_CODE.
                    startActivityForResult(intent, START_CODE);
                }
            });
            return rl;
        }

        /**
         * Rows are not selectable; the inner layout takes the taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
