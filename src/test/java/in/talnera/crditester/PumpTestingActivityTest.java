/*
 * Runs every shared pump and rail check against PumpTestingActivity by returning that class as the
 * screen to build.
 */
package in.talnera.crditester;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.talnera.crditester.screens.PumpTestingActivity;

/** The pump test screen against the bench stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PumpTestingActivityTest extends PumpRailScreenChecks {

    @Override
    protected Class<? extends Activity> screenClass() {
        return PumpTestingActivity.class;
    }
}
