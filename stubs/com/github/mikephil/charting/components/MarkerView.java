/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The view LineChart draws at a touched entry, moved by getXOffset and getYOffset from the point.
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // This only inflates; MarkerView itself also measures and lays out here, which this stub
        // leaves to LineChart.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset();

    public abstract int getYOffset();
}
