/*
 * Stand-in for MPAndroidChart's LineDataSet (not served by any registry here): the points of one
 * line with its label, colour and width.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    public final List<Entry> entries;
    public final String label;
    public int color = Color.BLACK;
    public float lineWidth = 1f;
    public boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }
}
