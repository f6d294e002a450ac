/*
 * Drives MainActivity's Enter button, ChooseCompanyActivity and ChooseTestActivity. The enter
 * helper sets the GPS feature and provider and, when given an SSID, a connected Wi-Fi network that
 * reports it; it then builds the main screen and clicks Enter. The started helper reads which
 * screen was opened from the intents the activity started. A counting Wi-Fi shadow tracks
 * disconnect calls, and the maker choices are checked through the bench's live reading.
 */
package in.talnera.crditester;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import in.talnera.crditester.screens.ChooseCompanyActivity;
import in.talnera.crditester.screens.ChooseTestActivity;
import in.talnera.crditester.screens.MainActivity;
import in.talnera.crditester.screens.PumpTestingActivity;
import in.talnera.crditester.screens.RailTestingActivity;
import in.talnera.crditester.screens.TestingActivity;
import in.talnera.crditester.util.UnitrakWifiManager;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's Enter, the maker screen and the test-type screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBench.restart();
        // Wi-Fi change and fine location are granted by default; one test takes location away
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Counts the calls that leave the Wi-Fi network. */
    @Implements(WifiManager.class)
    public static class CountingWifiManager extends ShadowWifiManager {
        /**
         * Static so the test can read it after the activity is gone; each test resets it to 0
         * before use.
         */
        static int disconnects;

        @Implementation
        protected boolean disconnect() {
            // Counts the call instead of leaving any network, and reports success.
            disconnects++;
            return true;
        }
    }

    private MainActivity enter(boolean gps, boolean gpsOn, String ssid) {
        // A device may have no GPS at all or have it switched off; the two flags set up these
        // cases.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, gps);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        if (ssid != null) {
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network must also be connected Wi-Fi, so a check of the active network's
            // type and state sees a Wi-Fi link and not only a matching SSID.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            TestBench.onWifi(ssid);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long clicked = System.currentTimeMillis();
        main.findViewById(R.id.btnEnter).performClick();
        // Enter must return within 3 s, so its network work has to run off the UI thread.
        assertTrue("Enter held the UI thread", System.currentTimeMillis() - clicked < 3000);
        return main;
    }

    /** The screen the activity opened; the permission request it starts is passed over. */
    private static String started(android.app.Activity activity) {
        // Intents without a component, such as the permission request, are skipped; null means no
        // screen was opened.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void enterWithoutGpsOpensMakers() {
        assertEquals(ChooseCompanyActivity.class.getName(), started(enter(false, false, null)));
    }

    @Test
    public void enterWithGpsOffAsksToTurnItOn() {
        MainActivity main = enter(true, false, null);
        assertNull(started(main));
        // When GPS is off, the Enter button keeps its plain picture, and a dialog mentioning GPS
        // asks the user to turn it on.
        assertEquals(R.drawable.enter, enterPicture(main));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("GPS"));
    }

    private static int enterPicture(MainActivity main) {
        // Half a second of main-looper time lets a scheduled picture change happen before the
        // background's resource id is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(main.findViewById(R.id.btnEnter).getBackground()).getCreatedFromResId();
    }

    @Test
    public void enterOnTheBenchWifiOpensMakers() {
        MainActivity main = enter(true, true, UnitrakWifiManager.DEVICE_SSID);
        assertEquals(ChooseCompanyActivity.class.getName(), started(main));
        // On the bench network, the Enter picture switches to its connected version.
        assertEquals(R.drawable.enter_connected, enterPicture(main));
    }

    @Test
    public void enterOnAnotherWifiJoinsTheBenchNetwork() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        MainActivity main = enter(true, true, "HomeNetwork");
        // On another network no screen opens yet; five seconds of looper time let the join finish.
        assertNull(started(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.drawable.enter_connected, enterPicture(main));
        // The joined network matches what UnitrakWifiManager.ConnectToWPA2WifiNetwork builds: a
        // quoted SSID, WPA-PSK key management, and its id as the last network enabled.
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + UnitrakWifiManager.DEVICE_SSID + "\"", added.SSID);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void enterWithoutLocationAsksForItAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = enter(true, true, UnitrakWifiManager.DEVICE_SSID);
        // Without fine location, no screen opens and the permission is requested again.
        assertNull(started(main));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    @Config(shadows = CountingWifiManager.class)
    public void rotatingKeepsTheBenchLinkAndLeavingDropsIt() {
        TestBench.onWifi(UnitrakWifiManager.DEVICE_SSID);
        CountingWifiManager.disconnects = 0;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity, as a rotation does, must not leave the bench network.
        main.recreate();
        assertEquals(0, CountingWifiManager.disconnects);
        main.get().finish();
        // Finishing and destroying the activity leaves the network once, through a single
        // disconnect call.
        main.pause().stop().destroy();
        assertEquals(1, CountingWifiManager.disconnects);
    }

    @Test
    public void eachMakerSendsItsCodeAndOpensTestTypes() throws Exception {
        // Buttons and names are paired by index. Maker i sends injector make code i + 1 to the
        // bench, so Bosch is 1 and Cat is 6.
        int[] buttons = {R.id.imgbtnBosch, R.id.imgbtnDelphi, R.id.imgbtnDenso, R.id.imgbtnCummins, R.id.imgbtnSiemens, R.id.imgbtnCat};
        int[] names = {R.string.bosch, R.string.delphi, R.string.denso, R.string.cummins, R.string.siemens, R.string.cat};
        ChooseCompanyActivity makers = Robolectric.buildActivity(ChooseCompanyActivity.class).setup().get();
        for (int i = 0; i < buttons.length; i++) {
            makers.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(makers).getNextStartedActivity();
            assertEquals(ChooseTestActivity.class.getName(), next.getComponent().getClassName());
            // The chosen maker's display name travels to the test-type screen as TEST_COMPANY.
            assertEquals(app.getString(names[i]), next.getStringExtra("TEST_COMPANY"));
            final int make = i + 1;
            // The make code may reach the bench after the click returns, so the test waits for the
            // live reading to show it.
            TestBench.waitFor(() -> TestBench.reading().getInjectorMake() == make);
        }
    }

    @Test
    public void eachTestTypeOpensItsScreen() {
        Intent intent = new Intent(app, ChooseTestActivity.class).putExtra("TEST_COMPANY", "DENSO");
        ChooseTestActivity types = Robolectric.buildActivity(ChooseTestActivity.class, intent).setup().get();
        // Injector, pump and rail open TestingActivity, PumpTestingActivity and
        // RailTestingActivity in that order. Each keeps the company from its intent and adds the
        // type's name as TEST_TYPE.
        int[] buttons = {R.id.imgbtnInjector, R.id.imgbtnPump, R.id.imgbtnRail};
        int[] names = {R.string.injector, R.string.pump, R.string.rail};
        Class<?>[] screens = {TestingActivity.class, PumpTestingActivity.class, RailTestingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            types.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(types).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("DENSO", next.getStringExtra("TEST_COMPANY"));
            assertEquals(app.getString(names[i]), next.getStringExtra("TEST_TYPE"));
        }
    }
}
