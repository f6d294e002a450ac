/*
 * Runs one smoke test from launch to the main screen and prints what it reached: the launcher
 * class, the injector count loaded while the splash is set up, and whether the splash finished.
 */
package in.talnera.crditester;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.talnera.crditester.screens.MainActivity;
import in.talnera.crditester.screens.NewSplashActivity;
import in.talnera.crditester.util.BussinessLogic;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, as a user does: the bench stand-in comes up on
 * this machine, the runtime permissions are granted, the launcher activity is taken from the
 * manifest and started, and the splash's 7 s pass.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A fresh database and bench server mean the injector count reflects only the splash's own
        // loading.
        TestBench.restart();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the screens may request is granted up front, so no request interrupts
        // the start.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, launch).setup().get();
        // Counted right after the splash is set up; the assets supply two injectors.
        int injectors = BussinessLogic.getAllInjectorsList(app).size();
        System.out.println("Injectors loaded from assets: " + injectors);

        // Seven seconds of main-looper time let the splash's delayed step run and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent the splash started is used to build MainActivity, as the system would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");

        assertEquals(NewSplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(2, injectors);
        assertTrue(splash.isFinishing());
    }
}
