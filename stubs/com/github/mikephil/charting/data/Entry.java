/*
 * Stand-in for MPAndroidChart's Entry (not served by any registry here): one point of a chart.
 */
package com.github.mikephil.charting.data;

public class Entry {

    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
