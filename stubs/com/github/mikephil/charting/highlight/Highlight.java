/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.highlight;

/**
 * The entry a touch picked: its x index in its data set.
 */
public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Highlight, xIndex: " + xIndex + ", dataSetIndex: " + dataSetIndex;
    }
}
