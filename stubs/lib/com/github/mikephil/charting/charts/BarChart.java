// Stand-in for the chart library's bar chart: a View drawing the bars, axis labels, grid and legend from its data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Redraws only when invalidated and handles no touch in this stub, unlike MPAndroidChart, whose
 * chart pans, zooms and highlights bars on touch by default.
 */
public class BarChart extends View {

    /**
     * This description is kept but never drawn in this stub, unlike MPAndroidChart, which draws an
     * enabled description's text in a corner of the chart.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    /** Extra space around the chart in dp: left, top, right, bottom. */
    private final float[] extraOffsets = new float[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private BarData data;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text in the middle of the view.
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        float half = data.getBarWidth() / 2;
        float[] x = {xMin - half, xMax + half, nice((xMax - xMin + 2 * half) / xAxis.getLabelCount())};
        float[] left = range(axisLeft, yMin, yMax);
        float[] right = range(axisRight, yMin, yMax);
        RectF content = viewPortHandler.getContentRect();
        content.set(extraOffsets[0] * density, extraOffsets[1] * density,
                getWidth() - extraOffsets[2] * density, getHeight() - extraOffsets[3] * density);
        content.left += labelWidth(axisLeft, left);
        content.right -= labelWidth(axisRight, right);
        // Room for half of the top y label, which is centred on the top line.
        content.top += Math.max(axisLeft.isEnabled() ? axisLeft.getTextSize() : 0, axisRight.isEnabled() ? axisRight.getTextSize() : 0) * density / 2;
        if (xAxis.isEnabled()) {
            float height = (xAxis.getTextSize() + xAxis.getYOffset()) * density;
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                content.top += height;
            } else {
                content.bottom -= height;
            }
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        drawYAxis(canvas, axisRight, right, false);
        drawYAxis(canvas, axisLeft, left, true);
        if (xAxis.isEnabled()) {
            text(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
            float gap = xAxis.getYOffset() * density;
            float baseline = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - gap : content.bottom + gap + paint.getTextSize();
            for (float value : steps(x)) {
                float px = px(value, x, content);
                canvas.drawText(xAxis.getFormattedLabel(value), px, baseline, paint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    line(canvas, px, content.top, px, content.bottom);
                }
            }
            line(canvas, content.left, content.bottom, content.right, content.bottom);
        }
        List<IBarDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            for (BarEntry entry : set.getEntries()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                float top = py(entry.getY(), left, content);
                float bottom = py(0, left, content);
                canvas.drawRect(px(entry.getX() - half, x, content), Math.min(top, bottom),
                        px(entry.getX() + half, x, content), Math.max(top, bottom), paint);
                String value = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, i, viewPortHandler)
                        : new DecimalFormat("#.##").format(entry.getY());
                if (!value.isEmpty()) {
                    text(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
                    canvas.drawText(value, px(entry.getX(), x, content), top - 2 * density, paint);
                }
            }
        }
        drawLegend(canvas, content);
    }

    /**
     * {min, max, label interval} of a y axis: a set bound stays, an open one follows the data (and zero).
     */
    private static float[] range(AxisBase axis, float dataMin, float dataMax) {
        float min = Float.isNaN(axis.getAxisMinimum()) ? dataMin : axis.getAxisMinimum();
        float max = Float.isNaN(axis.getAxisMaximum()) ? dataMax : axis.getAxisMaximum();
        if (max <= min) {
            max = min + 1;
        }
        float interval = nice((max - min) / axis.getLabelCount());
        if (Float.isNaN(axis.getAxisMaximum())) {
            max = (float) Math.ceil(max / interval) * interval;
        }
        return new float[]{min, max, interval};
    }

    /** The raw interval rounded up to 1, 2, ... 10 times a power of ten. */
    private static float nice(float raw) {
        if (!(raw > 0)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        return (float) (Math.ceil(raw / magnitude) * magnitude);
    }

    /** The multiples of the interval that lie within {min, max, interval}. */
    private static float[] steps(float[] range) {
        double first = Math.ceil(range[0] / range[2]) * range[2];
        int count = Math.max(0, (int) Math.floor((range[1] - first) / range[2] + 1e-4) + 1);
        float[] steps = new float[count];
        for (int i = 0; i < count; i++) {
            steps[i] = (float) (first + i * (double) range[2]);
        }
        return steps;
    }

    private static float px(float value, float[] range, RectF content) {
        return content.left + (value - range[0]) / (range[1] - range[0]) * content.width();
    }

    private static float py(float value, float[] range, RectF content) {
        value = Math.max(range[0], Math.min(range[1], value));
        return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.isEnabled()) {
            return 0;
        }
        text(axis.getTextSize(), axis.getTextColor(), Paint.Align.LEFT);
        float width = 0;
        for (float value : steps(range)) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(value)));
        }
        return width + axis.getXOffset() * density;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        for (float value : steps(range)) {
            float py = py(value, range, content);
            if (axis.isDrawGridLinesEnabled()) {
                line(canvas, content.left, py, content.right, py);
            }
            text(axis.getTextSize(), axis.getTextColor(), leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float gap = axis.getXOffset() * density;
            canvas.drawText(axis.getFormattedLabel(value), leftSide ? content.left - gap : content.right + gap,
                    py + paint.getTextSize() / 3, paint);
        }
        line(canvas, leftSide ? content.left : content.right, content.top, leftSide ? content.left : content.right, content.bottom);
    }

    /**
     * One square in the set's colour and the set's label per labelled data set, stacked or in a row,
     * placed by the legend's alignments and offsets.
     */
    private void drawLegend(Canvas canvas, RectF content) {
        if (!legend.isEnabled()) {
            return;
        }
        text(legend.getTextSize(), legend.getTextColor(), Paint.Align.LEFT);
        float form = legend.getFormSize() * density, gap = 4 * density;
        float line = Math.max(form, paint.getTextSize()) + gap;
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0, height = 0;
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            float entry = form + gap + paint.measureText(set.getLabel());
            width = vertical ? Math.max(width, entry) : width + entry + 2 * gap;
            height = vertical ? height + line : line;
        }
        if (width == 0) {
            return;
        }
        // A legend that is not drawn inside takes no room from the bars in this stub and may
        // overlap them, unlike MPAndroidChart, which shrinks the content area to fit it.
        RectF area = legend.isDrawInsideEnabled() ? content : new RectF(0, 0, getWidth(), getHeight());
        float dx = legend.getXOffset() * density, dy = legend.getYOffset() * density;
        float left = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? area.left + dx
                : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? area.right - dx - width
                : area.centerX() - width / 2;
        float top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? area.top + dy
                : legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? area.bottom - dy - height
                : area.centerY() - height / 2;
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(left, top + (line - form) / 2, left + form, top + (line + form) / 2, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), left + form + gap, top + (line + paint.getTextSize()) / 2 - paint.descent() / 2, paint);
            if (vertical) {
                top += line;
            } else {
                left += form + 2 * gap + paint.measureText(set.getLabel()) + gap;
            }
        }
    }

    /** Sets the paint up for text of size dp. */
    private void text(float size, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size * density);
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    private void line(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFFBBBBBB);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
