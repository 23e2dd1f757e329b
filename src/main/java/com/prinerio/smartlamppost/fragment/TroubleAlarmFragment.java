/*
 * Shows a paged, searchable list of fault alarms fetched from the server, with pull-to-refresh and
 * load-more. onCreateView wires the views and listeners, then getData requests the page held in
 * troubleAlarm's Page for the current streetlightName and appends the returned rows to
 * troubleAlarmList, which the adapter displays. Refresh, search and return from the detail screen
 * each reload the same way: initData replaces list and adapter, the page is reset to 1, then
 * getData runs, in that order. Tapping a row opens the detail activity for a result, and that
 * result triggers the same reload.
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
import com.prinerio.smartlamppost.activity.TroubleAlarmDetailActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.Page;
import com.prinerio.smartlamppost.bean.TroubleAlarm;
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
 * 故障告警
 */
public class TroubleAlarmFragment extends Fragment
{

    /**
     * Pull-to-refresh container; its refresh spinner is ended and its load-more flag cleared
     * inside getData's callbacks.
     */
    private RefreshLayout refreshLayout;
    private ListView refreshListView;

    private TroubleAlarm troubleAlarm;
    /**
     * Backing list of the current adapter; initData replaces both together, and getData appends
     * each page to it.
     */
    private List<TroubleAlarm> troubleAlarmList;
    private HelpAlarmListAdapter adapter;


    private EditText searchET;//搜索框
    /**
     * Filter sent with every request; empty until a search is submitted, and it stays set across
     * refreshes and load-more.
     */
    private String streetlightName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_trouble_alarm, container, false);

        // Keeps the keyboard hidden when the screen opens, even though the layout contains a
        // search field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshListView = view.findViewById(R.id.refreshListView);

        // troubleAlarm is used here only to carry paging state. Paging starts at 1, and every reload
        // sets it back to 1.
        troubleAlarm = new TroubleAlarm();
        Page page = new Page();
        troubleAlarm.setPage(page);
        troubleAlarm.getPage().setCurrentPage(1);


        // An adapter must be attached before getData runs, since the success callback appends to
        // troubleAlarmList and notifies adapter.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // The 2000 ms delay is fixed; the refresh spinner stays up until getData's
                // callback calls finishRefresh.
                refreshlayout.getLayout().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Nothing to do once the screen has been left during the wait.
                        if (!isAdded()) return;
                        // Order matters: the list is replaced and the page reset before getData
                        // reads currentPage, so page 1 starts a new list instead of being appended
                        // to the old rows.
                        initData();
                        troubleAlarm.getPage().setCurrentPage(1);
                        ToastManager.showToast(getActivity(), "刷新完成");
                        getData();
                    }
                }, 2000);

            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener()
        {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout)
            {
                refreshlayout.getLayout().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isAdded()) return;
                        // More pages remain while currentPage is below the totalPage the server
                        // last reported. For example, current 2 and total 3 requests page 3.
                        // Once it reaches the total, load-more is switched off until the next
                        // response turns it back on.
                        if (troubleAlarm.getPage().getCurrentPage() < troubleAlarm.getPage().getTotalPage())
                        {
                            troubleAlarm.getPage().setCurrentPage(troubleAlarm.getPage().getCurrentPage() + 1);
                            getData();

                        } else
                        {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // finishLoadmore runs on both branches right after the request is queued,
                        // so the spinner ends without waiting for the response.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });

        // First load: page 1 with an empty name.
        getData();

        //搜索框按下
        searchET = view.findViewById(R.id.et_search);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action runs a query; returning false leaves every action,
                // including this one, unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // The text is used as typed; an empty box queries with an empty name, the same
                    // value as the first load.
                    streetlightName = v.getText().toString();

                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the window token of the view that currently has
                    // focus in the activity.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    initData();
                    troubleAlarm.getPage().setCurrentPage(1);
                    getData();
                }
                return false;
            }
        });

        return view;
    }


    /**
     * 初始化
     */
    private void initData()
    {
        // A fresh list and adapter are built on every call rather than clearing the old list,
        // re-binding the ListView to an empty list.
        troubleAlarmList = new ArrayList<TroubleAlarm>();
        adapter = new HelpAlarmListAdapter(getActivity(), R.layout.layout_helpalarm_list, troubleAlarmList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * 获取数据
     */
    private void getData()
    {
        // The URL is built from the page number in troubleAlarm and the search name; the header
        // sends the stored userID as Authorization, or an empty string when none is stored.
        String url = AddressManager.getInstance(getActivity()).malfunction(troubleAlarm.getPage().getCurrentPage(),streetlightName);

        Map<String, String> headerParam = new HashMap<>();
        headerParam.put("Authorization", SPManager.getString(getActivity(), "userID", ""));

        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, headerParam, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>()
        {

            @Override
            public void onSuccessResponse(String o)
            {
                try
                {
                    JSONObject response = new JSONObject(o);
                    // Only resultCode "0" counts as success; the four page counters are then
                    // overwritten with the server's values, so totalPage bounds the next load-more
                    // check.
                    if (response.getString("resultCode").equals("0"))
                    {
                        troubleAlarm.getPage().setCurrentPage(response.getJSONObject("record").getInt("currentPage"));
                        troubleAlarm.getPage().setPageSize(response.getJSONObject("record").getInt("pageSize"));
                        troubleAlarm.getPage().setTotalPage(response.getJSONObject("record").getInt("totalPage"));
                        troubleAlarm.getPage().setTotalLine(response.getJSONObject("record").getInt("totalLine"));

                        // rows is parsed with Gson into TroubleAlarm objects and appended, so each
                        // page appears below the ones already shown.
                        List<TroubleAlarm> troubleAlarmArray = new Gson().fromJson(response.getJSONObject("record").getJSONArray("rows").toString(),
                                new TypeToken<List<TroubleAlarm>>()
                                {
                                }.getType());


                        troubleAlarmList.addAll(troubleAlarmArray);
                        adapter.notifyDataSetChanged();

                    } else
                    {
                        // A non-zero resultCode is handled like a failed page: the paging state is
                        // stepped back and the server's msg is shown.
                        troubleAlarm.getPage().stepBack();
                        ToastManager.showToast(getActivity(), response.getString("msg"));
                    }
                } catch ( Exception e)
                {
                    // Malformed JSON or a missing record or rows key ends here with the same step
                    // back as a server error.
                    e.printStackTrace();
                    troubleAlarm.getPage().stepBack();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                }

                // Every response ends the refresh spinner and re-enables load-more, clearing the
                // flag set once all pages were loaded.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }


            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A page that did not arrive is asked for again by the next load-more.
                troubleAlarm.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage() + "");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads from page 1 whenever the detail screen returns, regardless of the returned
        // resultCode or data.
        if (requestCode == START_CODE)
        {
            initData();
            troubleAlarm.getPage().setCurrentPage(1);
            getData();
        }
    }

    /**
     * Request code used when opening the detail screen; onActivityResult matches on it.
     */
    private int START_CODE = 100;

    /**
     * Adapter
     */
    private class HelpAlarmListAdapter extends ArrayAdapter<TroubleAlarm>
    {
        /**
         * Row layout inflated for each item in getView.
         */
        private int resourceID;
        private Context context;

        public HelpAlarmListAdapter(Context context, int resource, List<TroubleAlarm> objects)
        {
            super(context, resource, objects);
            this.resourceID = resource;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            // This local troubleAlarm is the row item and hides the fragment field of the same name.
            final TroubleAlarm troubleAlarm = getItem(position);

            // convertView is ignored, so every call builds the row from scratch inside a new
            // RelativeLayout.
            RelativeLayout rl = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, rl, true);

            TextView tv_name = rl.findViewById(R.id.tv_groupname);
            ImageView img_status = rl.findViewById(R.id.img_status);
            TextView tv_date = rl.findViewById(R.id.tv_date);
            RelativeLayout rl_bg = rl.findViewById(R.id.rl);

            // Estate name and lamp name are joined with no separator.
            tv_name.setText(troubleAlarm.getHousingEstateName() + troubleAlarm.getStreetlightName());

            // Only a dealStatus of exactly "已处理" shows alarm_1; empty, null or any other status
            // shows alarm_3.
            if (!TextUtils.isEmpty(troubleAlarm.getDealStatus()) && troubleAlarm.getDealStatus().equals("已处理"))
            {
                img_status.setImageResource(R.drawable.alarm_1);
            } else
            {
                img_status.setImageResource(R.drawable.alarm_3);
            }

            tv_date.setText(troubleAlarm.getUploadTime());

            // The listener sits on the row's inner rl view because isEnabled below returns false
            // for every position.
            rl_bg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent(getActivity(), TroubleAlarmDetailActivity.class);
                    // The row item travels as the extra "helpAlarm", so TroubleAlarm has to be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("helpAlarm", troubleAlarm);
                    startActivityForResult(intent, START_CODE);
                }
            });

            return rl;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // False for every position, so the ListView draws no selection and fires no item
            // clicks for any row.
            return false;
        }
    }
}
