// Stand-in for the chart library's y axis (the left one scales the bars, the right one only shows labels).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
