/*
 * Robolectric tests that drive TestingActivity through its buttons and fields and then check three
 * things: what the bench reports through TestBench.reading(), what BussinessLogic stores, and
 * which dialogs and CSV files appear. setUp gives every test a restarted bench, storage
 * permissions, a created splash screen and a fully set-up injector screen. Work that finishes on
 * other threads is awaited with TestBench.waitFor, Thread.sleep and tick(), which advances the
 * main looper so posted and delayed tasks run in between.
 */
package in.talnera.crditester;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import in.talnera.crditester.screens.NewSplashActivity;
import in.talnera.crditester.screens.TestingActivity;
import in.talnera.crditester.util.BussinessLogic;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The injector test screen against the bench stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    /**
     * The application supplies the Intent context, the permissions, string and colour lookups, and
     * every BussinessLogic call.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<TestingActivity> controller;
    private TestingActivity screen;

    @Before
    public void setUp() throws Exception {
        // The restart comes first, so the screens built below only reach the bench after it.
        TestBench.restart();
        // The leak test later reads its CSV export from the external storage directory, so these
        // permissions are granted before any screen exists.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The splash screen is only created, never started or resumed, before the testing screen
        // is built.
        Robolectric.buildActivity(NewSplashActivity.class).create();
        Intent intent = new Intent(app, TestingActivity.class).putExtra("TEST_COMPANY", app.getString(R.string.bosch))
                .putExtra("TEST_TYPE", app.getString(R.string.injector));
        // setup() takes the screen through create, start and resume to visible. The controller is
        // kept so that one test can pause, stop and restart it.
        controller = Robolectric.buildActivity(TestingActivity.class, intent).setup();
        screen = controller.get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * This works for any TextView, including the gauge view, whose value and lower text are read
     * as plain text.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Each call moves the main looper's clock on by 2 seconds and runs every posted or delayed
     * task that falls due in that span.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void leakTestRunsToPassStoresReadingsAndExportsCsv() throws Exception {
        click(R.id.btnOn);
        // The test waits until the bench itself reports the pump on, so the leak test starts with
        // the pump switched on.
        TestBench.waitFor(() -> TestBench.reading().isPumpSwitch());
        click(R.id.linlay_leak_test);
        // Choosing the leak-test row fills its defaults (250 pulse, 10.00 Hz, 1600 bar). Pressure
        // is then changed to 1500 and time to 0, so the run may end as soon as polling begins.
        assertEquals("250", text(R.id.editTextPulse));
        assertEquals("10.00", text(R.id.editTextHz));
        assertEquals("1600", text(R.id.editTextPressure));
        type(R.id.editTextPressure, "1500");
        type(R.id.editTextTime, "0");
        click(R.id.btnStart);
        // Start stores the typed 1500 as injector 1's pressureA and shows it in the row summary
        // before the bench is checked.
        assertEquals(1500, BussinessLogic.getInjectorDetails(app, 1).getPressureA());
        assertTrue(text(R.id.textviewLeakTestData).contains("1500 Bar"));
        TestBench.waitFor(() -> TestBench.reading().getSetPressure() == 1500);
        assertEquals(250, TestBench.reading().getPulseWidth());
        assertEquals(10.0, TestBench.reading().getFrequency(), 0);
        // "b" is the test type the bench reports for the leak test.
        assertEquals("b", TestBench.reading().getTestType());

        // Two ticks around a sleep let a poll go out, its reply arrive on another thread, and the
        // result be handled back on the main looper.
        tick();
        Thread.sleep(500);
        tick();
        TestBench.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View popup = (View) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).getParent();
        // A green background on the popup holding btnOk marks a passed result.
        assertEquals(app.getColor(R.color.green), ((ColorDrawable) popup.getBackground()).getColor());
        assertTrue(text(R.id.gauge).contains("1500"));

        File[] csv = new File(Environment.getExternalStorageDirectory(), "CRDI Reports").listFiles();
        assertEquals(1, csv.length);
        assertTrue(csv[0].getName().startsWith("LeakTest_"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertTrue(lines.get(0).startsWith("Id, Pressure, SetPressure"));
        assertTrue(lines.get(lines.size() - 1).startsWith((lines.size() - 1) + ",1500,1500,1,250,10.0,pass,0,b,"));
        // Once the CSV is written, no stored test reports remain.
        assertTrue(BussinessLogic.getAllTestReport(app).isEmpty());

        click(R.id.btnGraph);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linlay_graph).getVisibility());
        // Back from the graph returns to the main layout instead of finishing the screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linlay_main).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linlay_graph).getVisibility());
    }

    @Test
    public void startAlertsAndSendsNothingWithoutRowOrWithBadField() throws Exception {
        click(R.id.btnStart);
        // Starting with no test row chosen only raises an alert.
        assertEquals("Load Test First", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(R.id.linlay_clean_run);
        assertEquals("1000", text(R.id.editTextPulse));
        assertEquals("4", text(R.id.editTextHz));
        assertEquals("1000", text(R.id.editTextPressure));
        click(R.id.btnStart);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Time Value"));
        type(R.id.editTextTime, "1");
        // 4001 is one above the allowed 0-4000 pulse range, so Start alerts again.
        type(R.id.editTextPulse, "4001");
        click(R.id.btnStart);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Pulse Value 0-4000"));
        tick();
        Thread.sleep(500);
        // Neither the bad pulse nor any test type reached the bench.
        assertNotEquals(4001, TestBench.reading().getPulseWidth());
        assertEquals("", TestBench.reading().getTestType());
    }

    @Test
    public void pwmSubmitSendsDrv2() throws Exception {
        type(R.id.editTextPWM, "35");
        // One press of the up button turns the typed 35 into 36 before it is submitted.
        click(R.id.imageButtonDrv2Up);
        click(R.id.imageButtonDrv2Submit);
        TestBench.waitFor(() -> TestBench.reading().getDrv2() == 36);
    }

    @Test
    public void leavingWhileRunningAsksThenStopsAndDeletesReports() throws Exception {
        click(R.id.btnOn);
        TestBench.waitFor(() -> TestBench.reading().isPumpSwitch());
        click(R.id.linlay_emission);
        // A 20-minute emission run stays "run" for the whole test, so leaving happens mid-run.
        type(R.id.editTextTime, "20");
        click(R.id.btnStart);
        TestBench.waitFor(() -> "d".equals(TestBench.reading().getTestType()));
        tick();
        Thread.sleep(500);
        tick();
        TestBench.waitFor(() -> !BussinessLogic.getAllTestReport(app).isEmpty()
                && "run".equals(BussinessLogic.getLastTestReport(app).getTestStatus()));
        tick();

        screen.onBackPressed();
        // Back during a run does not finish the screen. It asks first, and the positive button
        // confirms.
        assertFalse(screen.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(BussinessLogic.getAllTestReport(app).isEmpty());
        TestBench.waitFor(() -> "idle".equals(TestBench.reading().getTestStatus()));
        // The sleep and idle that follow show that no late poll adds a report after the reports
        // were deleted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BussinessLogic.getAllTestReport(app).isEmpty());
    }

    @Test
    public void injOpeningRunsLeaveTheCleanRunDefaults() throws Exception {
        click(R.id.linlay_inj_opening);
        type(R.id.editTextTime, "1");
        click(R.id.btnStart);
        click(R.id.imageButtonDrv1Up);
        click(R.id.linlay_clean_run);
        assertEquals("1000", text(R.id.editTextPressure));
        type(R.id.editTextPressure, "900");
        click(R.id.btnStart);
        // The injector-opening summary keeps its own 10 Bar after the clean run starts at 900.
        assertTrue(text(R.id.textviewInjOpeningData).endsWith(", 10 Bar"));
        click(R.id.linlay_clean_run);
        // Choosing the clean run again shows the 900 last used, not the 1000 default.
        assertEquals("900", text(R.id.editTextPressure));
    }

    @Test
    public void stopRightAfterStartKeepsTheBenchStopped() throws Exception {
        click(R.id.linlay_emission);
        type(R.id.editTextTime, "20");
        click(R.id.btnStart);
        click(R.id.btnStop);
        // Waiting for type "d" shows Start reached the bench. The status checked afterwards shows
        // Stop was not overtaken by it.
        TestBench.waitFor(() -> "d".equals(TestBench.reading().getTestType()));
        tick();
        Thread.sleep(500);
        assertEquals("idle", TestBench.reading().getTestStatus());
    }

    @Test
    public void pollingStartsAgainWhenTheScreenComesBack() throws Exception {
        controller.pause().stop();
        // Only one tick follows the resume, so a stored report proves polling was started again.
        controller.restart().resume();
        tick();
        TestBench.waitFor(() -> !BussinessLogic.getAllTestReport(app).isEmpty());
    }

    @Test
    public void commandsSentTogetherEachCloseTheirConnection() throws Exception {
        // The count taken before the burst is the baseline. Sending On and Off back to back must
        // leave no more connections open than that.
        long open = TestBench.openConnections();
        click(R.id.btnOn);
        click(R.id.btnOff);
        TestBench.waitFor(() -> TestBench.openConnections() <= open);
    }
}
