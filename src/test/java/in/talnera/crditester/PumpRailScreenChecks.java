/*
 * Shared checks that run once for each screen class a subclass returns. Each test starts from a
 * fresh database and bench server, builds the screen up to resume, and drives it by typing into
 * its fields and clicking its buttons. Results are read back from the bench's live reading, the
 * latest alert dialog, the stored reports and the exported CSV.
 */
package in.talnera.crditester;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import in.talnera.crditester.util.BussinessLogic;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pump and rail screens share their layout and what they do. */
public abstract class PumpRailScreenChecks {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    protected abstract Class<? extends Activity> screenClass();

    @Before
    public void setUp() throws Exception {
        TestBench.restart();
        // Storage permissions are granted because switching the pump off writes a CSV file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(screenClass()).setup();
        screen = controller.get();
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pwmEditsSendDrv2AndOutOfRangeIsRefused() throws Exception {
        type(R.id.editTextPWM, "55");
        // Typing alone sends the value; nothing is clicked before the bench shows DRV2 55.
        TestBench.waitFor(() -> TestBench.reading().getDrv2() == 55);
        // The up button adds one to the current value, taking 55 to 56.
        screen.findViewById(R.id.imageButtonDrv2Up).performClick();
        TestBench.waitFor(() -> TestBench.reading().getDrv2() == 56);
        type(R.id.editTextPWM, "150");
        assertEquals("PWM value should be 0-100", alert());
        // The pause gives a value that was sent by mistake time to reach the bench before DRV2 is
        // read again.
        Thread.sleep(300);
        assertEquals(56, TestBench.reading().getDrv2());
    }

    @Test
    public void pumpOnNeedsValidEntriesPollsPressureAndOffExportsCsv() throws Exception {
        type(R.id.editTextPWM, "40");
        TestBench.waitFor(() -> TestBench.reading().getDrv2() == 40);
        screen.findViewById(R.id.btnOn).performClick();
        // With only PWM set, On is refused and the dialog asks for a pressure between 0 and 2000.
        assertTrue(alert().contains("Pressure Value 0-2000"));
        Thread.sleep(300);
        assertFalse(TestBench.reading().isPumpSwitch());

        type(R.id.editTextPressure, "800");
        screen.findViewById(R.id.btnOn).performClick();
        TestBench.waitFor(() -> TestBench.reading().isPumpSwitch());
        // Advancing the main looper by one second lets the screen's periodic poll run and update
        // the gauge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBench.waitFor(() -> ((TextView) screen.findViewById(R.id.gauge)).getText().toString().startsWith("800"));
        int reports = BussinessLogic.getAllTestReport(app).size();

        screen.findViewById(R.id.btnOff).performClick();
        TestBench.waitFor(() -> !TestBench.reading().isPumpSwitch());
        File[] csv = new File(Environment.getExternalStorageDirectory(), "CRDI Reports").listFiles();
        assertEquals(1, csv.length);
        List<String> lines = Files.readAllLines(csv[0].toPath());
        // The CSV holds a header plus the reports counted before Off. Its last row, whose Id
        // equals that count, shows pressure 800, DRV2 40, status idle and an empty test type.
        assertEquals(reports + 1, lines.size());
        assertTrue(lines.get(reports).startsWith(reports + ",800,0,1,0,0.0,idle,0,,0,40,"));
        // Off exports the reports and then empties the report table.
        assertTrue(BussinessLogic.getAllTestReport(app).isEmpty());
    }

    @Test
    public void pumpOffThatCannotReachTheBenchSaysSo() throws Exception {
        // With the bench's port closed, Off cannot be delivered, and the screen says so in a
        // dialog.
        TestBench.stop();
        screen.findViewById(R.id.btnOff).performClick();
        TestBench.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alert().contains("pumpOFF not sent"));
    }

    @Test
    public void pollingStartsAgainWhenTheScreenComesBack() throws Exception {
        // After the screen is stopped and brought back, polling must start again; the wait passes
        // once a polled reading is stored.
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBench.waitFor(() -> !BussinessLogic.getAllTestReport(app).isEmpty());
    }
}
