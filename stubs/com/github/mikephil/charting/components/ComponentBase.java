/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor;
    protected float textSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * MPAndroidChart clamps this to 6–24 and converts it from dp to pixels.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }
}
