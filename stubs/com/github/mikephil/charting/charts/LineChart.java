/*
 * Stand-in for MPAndroidChart's LineChart (not served by any registry here): a plain view that
 * holds its data and draws each line, with its label, scaled from the left axis minimum to the
 * highest value.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * In this stub animateX ignores the duration and only redraws at once, unlike MPAndroidChart,
     * which animates the chart along the x axis over the given milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float maxX = 1f, maxY = axisLeft.axisMinimum + 1f;
        for (LineDataSet set : data.dataSets) {
            for (Entry entry : set.entries) {
                maxX = Math.max(maxX, entry.x);
                maxY = Math.max(maxY, entry.y);
            }
        }
        float width = getWidth(), height = getHeight();
        float xScale = width / maxX, yScale = height / (maxY - axisLeft.axisMinimum);
        for (LineDataSet set : data.dataSets) {
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth);
            paint.setTextSize(axisLeft.textSize * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(set.label, 4f, paint.getTextSize(), paint);
            Entry previous = null;
            for (Entry entry : set.entries) {
                float x = entry.x * xScale, y = height - (entry.y - axisLeft.axisMinimum) * yScale;
                if (previous != null) {
                    canvas.drawLine(previous.x * xScale, height - (previous.y - axisLeft.axisMinimum) * yScale, x, y, paint);
                }
                if (set.drawCircles) {
                    canvas.drawCircle(x, y, set.lineWidth * 2, paint);
                }
                previous = entry;
            }
        }
    }
}
