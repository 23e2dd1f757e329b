/*
 * Shows a paged list of push messages of the fault-alarm type, with pull-to-refresh, load-more and
 * tap-to-mark-read. Paging state lives in pushRecord's Page; getData requests the current page
 * with the fixed type "故障报警" and appends the rows to pushRecordList behind the adapter. Refresh
 * calls initData to replace list and adapter, resets the page to 1, then calls getData, in that
 * order. Tapping a row calls markRead with the row's pushBh and position, and a successful reply
 * sets that record's isRead to "1" and redraws, hiding its unread marker.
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
import androidx.annotation.Nullable;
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

/**
 * 故障告警消息
 */
public class TroubleMsgFragment extends Fragment
{
    private RefreshLayout refreshLayout;
    private ListView refreshListView;

    /**
     * Carries only paging state; the same Page is read by getData, load-more and markRead.
     */
    private PushRecord pushRecord;
    /**
     * Backing list of the current adapter; getData appends to it and markRead updates its entries
     * by row position.
     */
    private List<PushRecord> pushRecordList;
    private SingleLightListAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_trouble_msg, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshListView = view.findViewById(R.id.refreshListView);

        // Paging starts at 1 and is reset to 1 on each refresh.
        pushRecord = new PushRecord();
        Page page = new Page();
        pushRecord.setPage(page);
        pushRecord.getPage().setCurrentPage(1);


        // An adapter must exist before the first getData, whose success callback appends to
        // pushRecordList and notifies adapter.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                refreshlayout.getLayout().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Nothing to do once the screen has been left during the wait.
                        if (!isAdded()) return;
                        // List and adapter are replaced before the page is reset and getData runs,
                        // so page 1 starts a new list instead of being appended to the old rows.
                        initData();
                        pushRecord.getPage().setCurrentPage(1);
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
                        // last reported. For example, current 1 and total 2 requests page 2.
                        // Once it reaches the total, load-more stays off until the next response
                        // turns it back on.
                        if (pushRecord.getPage().getCurrentPage() < pushRecord.getPage().getTotalPage())
                        {
                            pushRecord.getPage().setCurrentPage(pushRecord.getPage().getCurrentPage() + 1);
                            getData();

                        } else
                        {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // finishLoadmore runs on either branch right after the request is queued,
                        // so the spinner does not wait for the response.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });

        // First load of page 1; there is no search filter, the message type is the only criterion.
        getData();

        return view;
    }

    /**
     * 初始化
     */
    private void initData()
    {
        // Built afresh on each call instead of clearing, re-binding the ListView to an empty list.
        pushRecordList = new ArrayList<PushRecord>();
        adapter = new SingleLightListAdapter(getActivity(), R.layout.layout_list_msg, pushRecordList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * 获取数据
     */
    private void getData()
    {
        // The page number and the fixed type string "故障报警" form the query; the header sends the
        // stored userID as Authorization, empty when none is stored.
        String url = AddressManager.getInstance(getActivity()).pushRecord(pushRecord.getPage().getCurrentPage(),"故障报警");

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
                    // resultCode "0" is the only success; the four page counters are then replaced
                    // with the server's values, so totalPage bounds the next load-more.
                    if (response.getString("resultCode").equals("0"))
                    {
                        pushRecord.getPage().setCurrentPage(response.getJSONObject("record").getInt("currentPage"));
                        pushRecord.getPage().setPageSize(response.getJSONObject("record").getInt("pageSize"));
                        pushRecord.getPage().setTotalPage(response.getJSONObject("record").getInt("totalPage"));
                        pushRecord.getPage().setTotalLine(response.getJSONObject("record").getInt("totalLine"));

                        // rows is parsed with Gson into PushRecord objects and appended after the
                        // rows already shown.
                        List<PushRecord> pushRecordArray = new Gson().fromJson(response.getJSONObject("record").getJSONArray("rows").toString(),
                                new TypeToken<List<PushRecord>>()
                                {
                                }.getType());


                        pushRecordList.addAll(pushRecordArray);
                        adapter.notifyDataSetChanged();

                    } else
                    {
                        // A non-zero resultCode steps the paging state back, as a network error
                        // does, and shows the server's msg.
                        pushRecord.getPage().stepBack();
                        ToastManager.showToast(getActivity(), response.getString("msg"));
                    }
                } catch (Exception e)
                {
                    // Malformed JSON or a missing record or rows key lands here with the same step
                    // back.
                    e.printStackTrace();
                    pushRecord.getPage().stepBack();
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
                pushRecord.getPage().stepBack();
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage() + "");
            }
        });
    }

    /**
     * 消息已读
     */
    private void markRead(String pushBh, final int position)
    {
        // The read request carries the current page number together with the message's pushBh;
        // paging state is not changed by it.
        String url = AddressManager.getInstance(getActivity()).pushRecordRead(pushRecord.getPage().getCurrentPage(), pushBh);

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
                    // The local record is marked only after the server confirms; on any failure
                    // the unread marker stays.
                    if (response.getString("resultCode").equals("0"))
                    {
                        // position is the row index captured when the row was drawn; isRead "1"
                        // makes getView hide the marker on the next redraw.
                        pushRecordList.get(position).setIsRead("1");
                        adapter.notifyDataSetChanged();


                    } else
                    {
                        ToastManager.showToast(getActivity(), response.getString("msg"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                }

            }


            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A network failure changes nothing locally, so tapping the row again retries.
                ToastManager.showToast(getActivity(), volleyError.getLocalizedMessage() + "");
            }
        });
    }

    /**
     * Adapter
     */
    private class SingleLightListAdapter extends ArrayAdapter<PushRecord>
    {
        /**
         * Row layout inflated for each item in getView.
         */
        private int resourceID;
        private Context context;

        public SingleLightListAdapter(Context context, int resource, List<PushRecord> objects)
        {
            super(context, resource, objects);
            this.resourceID = resource;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            final PushRecord record = getItem(position);

            // convertView is ignored; each call inflates a new row inside a fresh RelativeLayout.
            RelativeLayout rl = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, rl, true);

            TextView tv_title = rl.findViewById(R.id.message_title);
            TextView tv_content = rl.findViewById(R.id.message_detail);
            TextView tv_date = rl.findViewById(R.id.message_date);
            ImageView imageView = rl.findViewById(R.id.img_status);

            tv_title.setText(record.getPushType());
            tv_content.setText(record.getPushContent());
            tv_date.setText(record.getPushTime());

            RelativeLayout rl_item = rl.findViewById(R.id.rl);
            // Clicks go to the inner rl view because isEnabled returns false for every row; each
            // tap sends a read request, even for a row already read.
            rl_item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //消息已读
                    markRead(record.getPushBh(), position);
                }
            });

            // Only isRead "0" shows the unread marker; any other value hides it with INVISIBLE
            // rather than GONE, so the icon's space stays in the layout.
            if (record.getIsRead().equals("0"))
            {
                imageView.setVisibility(View.VISIBLE);
            } else
            {
                imageView.setVisibility(View.INVISIBLE);
            }

            return rl;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // False for every position, so the ListView fires no item clicks and shows no
            // selection.
            return false;
        }
    }
}
