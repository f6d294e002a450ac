/*
 * Stand-in for the gauge library's Gauge view (not served by any registry here): the screens'
 * pressure gauge. It shows the value it was moved to and the lower text, as plain text.
 */
package de.nitri.gauge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class Gauge extends TextView {

    private float value;
    private String lowerText = "";

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(32f);
    }

    public void moveToValue(float value) {
        this.value = value;
        show();
    }

    public void setLowerText(String lowerText) {
        this.lowerText = lowerText;
        show();
    }

    private void show() {
        setText(Math.round(value) + "\n" + lowerText);
    }
}
