/*
 * Stand-in for the MPAndroidChart 2.x class of this name, which no registry here serves: only the
 * members this app calls, written from its calls.
 */
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of ValueFormatter here; it holds nothing.
 */
public class ViewPortHandler {
}
