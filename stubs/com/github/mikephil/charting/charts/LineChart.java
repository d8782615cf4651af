/*
 * Stand-in for MPAndroidChart 2.x's LineChart, which no registry here serves: only the members this
 * app calls, written from its calls. It keeps the data it is given and draws the values as a line,
 * filled below when the data set asks for it, with the description text; a touch highlights the
 * nearest entry and shows the marker view there. Axis, legend and style settings are only kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {
    private static final float PADDING = 16f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private int borderColor;
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;
    private MarkerView markerView;
    private Highlight highlight;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public Legend getLegend() {
        return legend;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int color) {
        this.descriptionColor = color;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Draws at once; there is no animation.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private List<Entry> entries() {
        return data == null ? null : data.getDataSetByIndex(0).getYVals();
    }

    /**
     * Entries are spaced evenly by their place in the list, while MPAndroidChart places each entry
     * at its own x index, so gaps between x indexes show there but not in this stub.
     */
    private float xOf(int index, int count) {
        float width = getWidth() - 2 * PADDING;
        return PADDING + (count < 2 ? width / 2 : width * index / (count - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty()) return;
        LineDataSet set = data.getDataSetByIndex(0);

        // The y scale here runs from the smallest to the largest value and ignores setStartAtZero,
        // while MPAndroidChart's y axis starts at zero unless that setting is turned off.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry e : entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        float bottom = getHeight() - 2 * PADDING;
        float range = max > min ? max - min : 1f;
        float[] ys = new float[entries.size()];
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            ys[i] = bottom - (entries.get(i).getVal() - min) / range * (bottom - PADDING);
            if (i == 0) line.moveTo(xOf(i, entries.size()), ys[i]);
            else line.lineTo(xOf(i, entries.size()), ys[i]);
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xOf(entries.size() - 1, entries.size()), bottom);
            fill.lineTo(xOf(0, entries.size()), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);

        if (description != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(descriptionColor);
            paint.setTextSize(28f);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - PADDING, getHeight() - PADDING / 2, paint);
        }

        if (highlight != null && markerView != null) {
            int index = highlight.getXIndex();
            markerView.refreshContent(entries.get(index), highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(xOf(index, entries.size()) + markerView.getXOffset(), ys[index] + markerView.getYOffset());
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Highlights the entry nearest the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In this stub every touch action only moves the highlight, while MPAndroidChart also
        // drags and pinch-zooms the chart by default.
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty()) return false;
        int nearest = 0;
        for (int i = 1; i < entries.size(); i++) {
            if (Math.abs(xOf(i, entries.size()) - event.getX()) < Math.abs(xOf(nearest, entries.size()) - event.getX())) {
                nearest = i;
            }
        }
        highlight = new Highlight(entries.get(nearest).getXIndex(), 0);
        invalidate();
        return true;
    }
}
