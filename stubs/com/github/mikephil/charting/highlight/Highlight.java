/*
 * Stand-in for MPAndroidChart's Highlight (not served by any registry here): a selected point.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
