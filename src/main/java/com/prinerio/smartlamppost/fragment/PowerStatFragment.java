/*
 * Shows the yearly power statistics: three totals as text and a bar chart of monthly values for
 * the current year. The chart is styled once when the view is created. Two independent GET
 * requests, each sending the stored userID as the Authorization header, then fill the totals and
 * the bars. Each response with resultCode "0" fills its views, any other code shows the server's
 * msg, and parse or network failures show their message as a toast.
 */
package com.prinerio.smartlamppost.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功耗统计
 */
public class PowerStatFragment extends Fragment {

    private BarChart barChart;
    private TextView thisYearPowerTV;
    private TextView thisMonthPowerTV;
    private TextView economyYearPowerTV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_power_stat, container, false);
        // tv, tv1 and tv_total receive this year's, this month's and the economy year's power from
        // totalPowerStatistics.
        thisYearPowerTV = v.findViewById(R.id.tv);
        thisMonthPowerTV = v.findViewById(R.id.tv1);
        economyYearPowerTV = v.findViewById(R.id.tv_total);
        barChart = v.findViewById(R.id.bar_chart);
        // Styling is applied before the requests go out, so the chart is ready whenever the
        // monthly data arrives; the two requests may finish in either order.
        initBarChart();
        totalPowerStatistics();
        monthPowerStatisticsApi();
        return v;
    }

    /**
     * 条形图
     */
    private void initBarChart() {
        //不显示描述文字
        barChart.getDescription().setEnabled(false);

        // Extra offsets are left 10, top 0, right 10 and bottom 10, leaving room below for the x
        // labels pushed down by setYOffset.
        barChart.setExtraOffsets(10, 0, 10, 10);
        //设置坐标轴
        setAxis();
        //设置图例
        setLegend();
    }

    /**
     * 设置数据
     *
     * @param list
     */
    private void setData(ArrayList<String> list) {
        // Turns each string into a bar at x equal to its index, so the first value sits at x 0,
        // which the axis formatter labels "1"; e.g. ["5.5","7"] gives bars labelled 1 and 2 with
        // heights 5.5 and 7. A string Float.valueOf cannot parse throws NumberFormatException,
        // which the caller's catch turns into a toast.
        List<IBarDataSet> setList = new ArrayList<>();
        List<BarEntry> entryList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entryList.add(new BarEntry(i, Float.valueOf(list.get(i))));
        }
        BarDataSet barDataSet = new BarDataSet(entryList, "");
        //设置Bar中Value的TextColor，TextSize
        barDataSet.setValueTextColor(Color.WHITE);
        barDataSet.setValueTextSize(12);
        barDataSet.setColor(Color.parseColor("#f0a544"));
        // "W" becomes the text of the only legend entry, replacing the empty label given at
        // construction.
        barDataSet.setLabel("W");
        // Returning "" hides the number drawn above each bar.
        barDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        setList.add(barDataSet);

        BarData barData = new BarData(setList);
        // Bar width is in x units, so each bar fills a fifth of its month slot.
        barData.setBarWidth(0.2f);
        // Setting new data replaces any earlier bars instead of adding to them.
        barChart.setData(barData);
        //重新布局
        barChart.requestLayout();

    }

    /**
     * 设置图例
     */
    private void setLegend() {
        //设置图例的大小，文字大小，位置等属性
        Legend legend = barChart.getLegend();
        // Form and text are size 12; the legend is drawn inside the chart at the top right,
        // stacked vertically and inset 10 from the right edge.
        legend.setFormSize(12);
        legend.setTextSize(12);
        legend.setDrawInside(true);
        //设置图例字体颜色
        legend.setTextColor(Color.WHITE);
        //设置垂直方向显示
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        //设置在右侧
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        //设置在顶部显示
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setYOffset(0f);
        legend.setXOffset(10f);
    }

    /**
     * 设置坐标轴
     */
    private void setAxis() {
        /*x轴属性*/
        XAxis xAxis = barChart.getXAxis();
        //设置x轴在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置不绘制网格线
        xAxis.setDrawGridLines(false);
        //设置标签显示的个数
        xAxis.setLabelCount(12);
        //设置x轴文字大小
        xAxis.setTextSize(12);
        //设置x轴文字颜色
        xAxis.setTextColor(Color.WHITE);
        // Maps x index 0..11 to the month labels 1..12; an index of 12 or more is formatted as an
        // empty label.
        final String[] labelName = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // The cast truncates, e.g. 2.7 becomes index 2 and label "3".
                int index = (int) v;
                //防止数组越界
                if (index < labelName.length) {
                    return labelName[index];
                } else {
                    return "";
                }
            }
        });
        // Moves the x labels 15 units away from the axis line.
        xAxis.setYOffset(15f);
        /*y轴属性*/
        YAxis axisRight = barChart.getAxisRight();
        axisRight.setAxisMaximum(1200f);
        axisRight.setEnabled(false);
        //Y轴文字信息
        YAxis axisLeft = barChart.getAxisLeft();
        // The left axis starts at 0, so bar heights are measured from zero.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setTextSize(12);
        axisLeft.setTextColor(Color.WHITE);
    }

    // 功耗统计
    private void totalPowerStatistics() {
        // Fetches the totals; on resultCode "0" each value in record is formatted to two decimals
        // with a "W" suffix, e.g. 1234.567 becomes "1234.57W".
        String url = AddressManager.getInstance(getActivity()).totalPowerStatistics();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(getActivity());
        request.stringRequest(Request.Method.GET, url, null, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String result) {

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("resultCode").equals("0")) {
                        // String.format uses the device's default locale, so the decimal separator
                        // follows that locale.
                        thisYearPowerTV.setText(String.format("%.2f", jo.getJSONObject("record").getDouble("thisYearPower")) + "W");
                        thisMonthPowerTV.setText(String.format("%.2f", jo.getJSONObject("record").getDouble("thisMonthPower")) + "W");
                        economyYearPowerTV.setText(String.format("%.2f", jo.getJSONObject("record").getDouble("economyYearPower")) + "W");
                    } else {
                        ToastManager.showToast(getActivity(), jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), "" + error.getLocalizedMessage());
            }
        });
    }

    // 每月功率图表
    private void monthPowerStatisticsApi() {
        // The year comes from the device clock, so the request always asks for the current
        // calendar year's months.
        String url = AddressManager.getInstance(getActivity()).monthPowerStatisticsApi(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(getActivity());
        request.stringRequest(Request.Method.GET, url, null, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String result) {

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("resultCode").equals("0")) {
                        JSONArray array = jo.getJSONArray("record");
                        ArrayList<String> array_list = new ArrayList<>();
                        // Elements are read as strings here and parsed to floats later in setData,
                        // inside this same try block.
                        for (int n = 0; n < array.length(); n++) {
                            array_list.add(array.getString(n));
                        }
                        setData(array_list);
                    } else {
                        ToastManager.showToast(getActivity(), jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), "" + error.getLocalizedMessage());
            }
        });
    }
}
