/*
 * Stand-in for MPAndroidChart's YAxis (not served by any registry here): the lowest value a
 * chart shows and the size of its labels.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public float axisMinimum;
    public float textSize = 10f;

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
