/*
 * Shows today's power and energy-saving figures. A single GET request, made when the view is
 * created, returns a record that Gson maps onto Power. Four headline numbers go straight into text
 * views. Four further figures are wrapped as Power.PowerList rows and appended to the list behind
 * the inner adapter, which draws each row as a title, a detail string and a progress bar. Any
 * failure ends in a toast and leaves the views as they were inflated.
 */
package com.prinerio.smartlamppost.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.Power;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PowerTodayFragment extends Fragment {

    private PowerStatListAdapter adapter;
    /**
     * Backing list shared with adapter; it is only appended to, once per successful response, and
     * rebuilt empty each time onCreateView runs.
     */
    private List<Power.PowerList> powerItemList;
    private ListView listView;

    private TextView totalTV,singleDayPowerTV,monthLampPowerTV,economyDayPowerTV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_power_today,container,false);
        listView = view.findViewById(R.id.listView);
        totalTV = view.findViewById(R.id.tv_total);
        singleDayPowerTV = view.findViewById(R.id.tv1);
        monthLampPowerTV = view.findViewById(R.id.tv2);
        economyDayPowerTV = view.findViewById(R.id.tv3);
        powerItemList = new ArrayList<>();
        adapter = new PowerStatListAdapter(getActivity(),R.layout.layout_power_stat,powerItemList);
        listView.setAdapter(adapter);
        // Must come after the list and adapter exist, because the response callback appends to
        // powerItemList and then notifies adapter.
        getData();
        return view;
    }


    /**
     * 获取数据
     */
    private void getData(){
        String publicURL = AddressManager.getInstance(getActivity()).todayPowerStatistics();
        Map<String, String> headers = new HashMap<>();
        // Sends the value stored under "userID" as the Authorization header, with an empty string
        // passed as the default when nothing is stored.
        headers.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<>(getActivity())
                .stringRequest(Request.Method.GET, publicURL, null, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try{
                            JSONObject object = new JSONObject(response);
                            // The body must be JSON with a string resultCode. "0" means success
                            // and anything else shows the server's msg. A non-JSON body or a
                            // missing key throws and lands in the catch below.
                            if(object.getString("resultCode").equals("0")){
                                Gson gson = new Gson();
                                Power power = gson.fromJson(object.getJSONObject("record").toString(),Power.class);
                                //设置总计和详情
                                totalTV.setText((int)(power.getTodayPower())+"W");
                                singleDayPowerTV.setText((int)(power.getSingleDayPower())+"W");
                                monthLampPowerTV.setText((int)(power.getMonthLampPower())+"W");
                                economyDayPowerTV.setText((int)(power.getEconomyDayPower())+"W");
                                //设置详情列表
                                Power.PowerList powerList = new Power.PowerList();
                                powerList.setTitle("单杆日节能");
                                powerList.setDetail(String.format("%.2f",power.getSingleEconomyDayPower())+"w");
                                // Progress is the truncated value and max is the value times a
                                // fixed factor, so the bar's fill depends on the factor, not the
                                // data. For example, 40.0 gives progress 40 of max 60, about two
                                // thirds. Any value below 1 truncates to 0 for both progress and
                                // max.
                                powerList.setProgress((int) power.getSingleEconomyDayPower());
                                powerList.setMax((int) (power.getSingleEconomyDayPower() * 1.5));
                                powerItemList.add(powerList);

                                powerList = new Power.PowerList();
                                powerList.setTitle("单杆月节能");
                                powerList.setDetail(String.format("%.2f",power.getSingleEconomyMonthPower())+"w");
                                powerList.setProgress((int) power.getSingleEconomyMonthPower());
                                // A factor of 2 keeps this bar near half full. The 1.1 below gives
                                // about 91% and the 2.4 used for the rate gives about 42%.
                                powerList.setMax((int) (power.getSingleEconomyMonthPower() * 2));
                                powerItemList.add(powerList);

                                powerList = new Power.PowerList();
                                powerList.setTitle("本月节能总计");
                                powerList.setDetail(String.format("%.2f",power.getEconomyMonthPower())+"w");
                                powerList.setProgress((int) power.getEconomyMonthPower());
                                powerList.setMax((int) (power.getEconomyMonthPower() * 1.1));
                                powerItemList.add(powerList);

                                powerList = new Power.PowerList();
                                powerList.setTitle("单杆节能率");
                                // The rate gets a percent sign, while the rows above use a
                                // lowercase w, unlike the W of the headline views.
                                powerList.setDetail(String.format("%.2f",power.getSingleEnergyRate())+"%");
                                powerList.setProgress((int) power.getSingleEnergyRate());
                                powerList.setMax((int) (power.getSingleEnergyRate() * 2.4));
                                powerItemList.add(powerList);

                                // Redraws the ListView from powerItemList once all four rows are
                                // in.
                                adapter.notifyDataSetChanged();
                            }else{
                                ToastManager.showToast(getActivity(),object.getString("msg"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Appending "" turns a null message into the text "null" instead of
                            // handing null to the toast.
                            ToastManager.showToast(getActivity(),e.getLocalizedMessage()+"");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ToastManager.showToast(getActivity(),e.getLocalizedMessage()+"");
                    }
                });
    }

    /**
     * 节能统计列表适配器
     */
    private class PowerStatListAdapter extends ArrayAdapter<Power.PowerList> {

        private int resourceID;
        private Context context;

        public PowerStatListAdapter(@NonNull Context context, int resource, @NonNull List<Power.PowerList> objects) {
            super(context, resource, objects);
            resourceID = resource;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final Power.PowerList powerList = getItem(position);
            // convertView is ignored. Every call inflates the row layout into a new RelativeLayout
            // with attachToRoot true, so the ids below are looked up inside that wrapper.
            RelativeLayout view = new RelativeLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resourceID, view, true);

            TextView  title = (TextView) view.findViewById(R.id.tv_title);
            TextView detail = (TextView) view.findViewById(R.id.tv_detail);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

            title.setText(powerList.getTitle());
            detail.setText(powerList.getDetail());
            progressBar.setMax(powerList.getMax());
            progressBar.setProgress(powerList.getProgress());
            // A colour is drawn at random on every getView call. A row's detail colour can
            // therefore change whenever the list rebuilds it, for example on scroll or after
            // notifyDataSetChanged.
            int[] color = {Color.rgb(95, 194, 105), Color.rgb(136, 249, 88),
                    Color.rgb(99, 204, 110), Color.rgb(253, 241, 87)};
            int i = new Random().nextInt(4);
            detail.setTextColor(color[i]);


            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every row non-selectable and non-clickable in the ListView.
            return false;
        }
    }
}
