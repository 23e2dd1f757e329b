// Stand-in for the chart library's bar data set interface: what the chart reads to draw a series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getEntries();

    String getLabel();

    int getColor();

    int getValueTextColor();

    float getValueTextSize();

    /** May be null: the value is then shown as a number. */
    IValueFormatter getValueFormatter();
}
