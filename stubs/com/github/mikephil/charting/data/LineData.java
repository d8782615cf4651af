/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels and the one data set a LineChart draws.
 */
public class LineData {
    /**
     * This is never read, while MPAndroidChart draws these as x-axis labels.
     */
    private final List<String> xVals;
    private final LineDataSet dataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
