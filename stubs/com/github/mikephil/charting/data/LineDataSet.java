/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Entries and their style. LineChart reads the entries, the colours and whether to fill; the other
 * setters only keep their values.
 */
public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    /**
     * This is never read: the chart here joins points with straight segments, while MPAndroidChart
     * draws a cubic curve when this is set.
     */
    private boolean drawCubic;
    private boolean drawFilled;
    private int valueTextColor;
    private int fillColor = 0xFF8CEAFF;
    private int color = 0xFF8CEAFF;
    /**
     * The circle and value-text settings go unused because the chart here draws neither, while
     * MPAndroidChart draws circles at entries and value labels.
     */
    private int circleColor;
    private int fillAlpha = 85;
    private float circleSize;
    private float valueTextSize;
    private boolean drawHorizontalHighlightIndicator = true;
    private boolean drawVerticalHighlightIndicator = true;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setDrawCubic(boolean enabled) {
        this.drawCubic = enabled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        this.drawVerticalHighlightIndicator = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
