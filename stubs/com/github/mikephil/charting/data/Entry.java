/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set, at the x index of its label.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
