/*
 * Converts dp to pixels by the screen density, e.g. 10 dp at density 2.0 gives 20.0.
 */
package in.talnera.crditester.util;

import android.content.Context;

public class Formatter {

    public static float dpToPx(final Context context, final int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
