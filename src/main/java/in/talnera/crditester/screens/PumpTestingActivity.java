/*
 * Runs a pump test screen that talks to a networked terminal over short TCP connections. The PWM
 * box (0–100) sends a DRV2 command on each edit, and the two pump buttons send on and off
 * commands. Once a second a Handler on the main thread asks the terminal for live data on a worker
 * thread. Each parsed reply is stored as a TestReport through BussinessLogic, moves the pressure
 * gauge and may end the test with a pass or fail popup, while the two charts are redrawn from
 * stored reports. isTestRunning decides whether leaving the screen asks for confirmation or
 * deletes the stored reports at once, and ending a test exports the reports to CSV when write
 * permission is granted.
 */
package in.talnera.crditester.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import de.nitri.gauge.Gauge;

import in.talnera.crditester.R;
import in.talnera.crditester.dto.TestReportDTO;
import in.talnera.crditester.entities.TestReport;
import in.talnera.crditester.util.BussinessLogic;
import in.talnera.crditester.util.GenerateCSVFile;
import in.talnera.crditester.util.PlaySound;
import in.talnera.crditester.util.TCPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all view state on the main thread; worker threads do only socket I/O and go back through
 * runOnUiThread before touching dialogs, the gauge or the reports.
 */
public class PumpTestingActivity extends AppCompatActivity implements OnChartValueSelectedListener {

    /**
     * Request code passed with the storage permission request in setPermission.
     */
    private int PERMISSION_REQUEST_CODE = 12;
    private static final String TAG = RailTestingActivity.class.getSimpleName();

    private Context mContext;
    private Button buttonPumpOff, buttonPumpOn, btnOk;

    private EditText editTextPressure;
    private EditText editTextPWM;

    private ImageButton imageButtonPlus;
    private ImageButton imageButtonMinus;

    private LineChart lineChart_PWM, lineChart_BAR;
    private Dialog dialogTestResult;
    private Gauge pressureGauge;

    /**
     * Set true only after a valid pump-on, and cleared by pump-off, a pass or fail reply, or the
     * YES choice in the exit dialog.
     */
    private boolean isTestRunning = false;
    /**
     * Created in onCreate on the main thread, so the polling runnable and chart updates run there
     * too.
     */
    private Handler handler = null;
    /**
     * Reposts itself after each run, so one post in onCreate or onRestart starts a loop that runs
     * about every second.
     */
    private Runnable liveDataPolling;

    /**
     * Reused point lists that setLineChartData clears and refills on each redraw.
     */
    ArrayList<Entry> pwmValues = new ArrayList<>();
    ArrayList<Entry> pressureValues = new ArrayList<>();

    private String COMMAND = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rail_testing);
        mContext = this;
        setPermission();
        dialogTestResult = new Dialog(this);
        pressureGauge = findViewById(R.id.gauge);
        pressureGauge.moveToValue(0);
        pressureGauge.setLowerText("0");
        buttonPumpOff = findViewById(R.id.btnOff);
        buttonPumpOn = findViewById(R.id.btnOn);

        lineChart_PWM = findViewById(R.id.linechart_pwm);
        lineChart_BAR = findViewById(R.id.linechart_bar);
        editTextPressure = findViewById(R.id.editTextPressure);
        editTextPWM = findViewById(R.id.editTextPWM);
        imageButtonMinus = findViewById(R.id.imageButtonDrv2Down);
        imageButtonPlus = findViewById(R.id.imageButtonDrv2Up);

        editTextPWM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The leading "0" makes an empty box parse as 0, e.g. "" gives "0" and "45" gives
                // "045", which is 45.
                int value = Integer.parseInt("0" + editTextPWM.getText().toString());
                if (value >= 0 && value <= 100) {
                    // Fires on every change, including the setText calls from the plus and minus
                    // buttons, so each step sends its own DRV2 command.
                    drv();
                } else {
                    showDialog("Error", "PWM value should be 0-100");
                }
            }
        });

        // Decides the minus button's starting state from the PWM box, and an empty box counts as
        // 0.
        if (getPWMValue() < 1) {
            imageButtonMinus.setEnabled(false);
        } else {
            imageButtonMinus.setEnabled(true);
        }

        imageButtonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // Guarded so the value never goes below 0; at 0 the minus button is then disabled.
                if (getPWMValue() > 0) {
                    int newSpeed = getPWMValue() - 1;
                    editTextPWM.setText("" + newSpeed);
                }
                imageButtonPlus.setEnabled(true);
                if (getPWMValue() < 1) {
                    imageButtonMinus.setEnabled(false);
                }
            }
        });

        imageButtonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // No bound is checked before adding one; the plus button is disabled once the new
                // value reads exactly 100.
                int newSpeed = getPWMValue() + 1;
                editTextPWM.setText("" + newSpeed);
                imageButtonMinus.setEnabled(true);
                if (getPWMValue() == 100) {
                    imageButtonPlus.setEnabled(false);
                }
            }
        });

        buttonPumpOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // The off command is sent and the buttons reset whether or not a test was running.
                pumpOff();
                setEnableStartButtonAndDisbaledStopButton();
                isTestRunning = false;
            }
        });

        buttonPumpOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // checkValidEntries returns true for invalid input, so the pump is switched on
                // only when both boxes pass validation.
                if (!checkValidEntries()) {
                    pumpOn();
                    setDisableStartButtonAndEnableStopButton();
                    isTestRunning = true;
                }
            }
        });

        handler = new Handler();
        liveDataPolling = new Runnable() {
            public void run() {
                gettingLiveData();
                handler.postDelayed(this, 1000);
            }
        };

        // First poll runs one second after creation, not immediately.
        handler.postDelayed(liveDataPolling, 1000);
    }

    public void stopHandler() {
        // Removes queued handler messages with code 0, which covers runnables posted with
        // postDelayed, so the polling loop pauses until onRestart posts it again.
        handler.removeMessages(0);
    }

    private void gettingLiveData() {
        // Only starts the worker thread, so any reply it brings is stored later through
        // runOnUiThread. The reports read on the next line therefore include that reply at the
        // earliest on the next tick.
        getLiveDataFromTerminal();
        List<TestReport> listChart = BussinessLogic.getLastTenTestReport(mContext);
        if (listChart != null) {
            setLineChartData(listChart);
            lineChart_PWM.animateX(1000);
            lineChart_BAR.animateX(1000);
        }
    }

    /**
     * Sends the box value as, for example, DRV2{45}, with an empty box sent as DRV2{0}.
     */
    private void drv() {
        int drv2Int = Integer.parseInt("0" + editTextPWM.getText().toString());
        sendDataToTerminal("DRV2{" + drv2Int + "}");
    }

    private void pumpOff() {
        sendDataToTerminal("pumpOFF");
    }

    private void pumpOn() {
        sendDataToTerminal("pumpON");
    }

    /**
     * Each poll opens a new socket to the address in the ip_address resource on
     * TCPClient.SERVERPORT, sends the command and reads one reply.
     */
    private void getLiveDataFromTerminal() {
        final String command = "liveData";
        Log.d("TelnetClient : " + TAG, "Telnet Message : " + command);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {
                    // The command is written as ISO-8859-1, while the reply is read with the
                    // platform's default charset.
                    OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                    writer.write(command);
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // A single read of at most 1024 chars is taken as the whole reply; anything
                    // longer or split across packets is not joined.
                    char[] buffer = new char[1024];
                    int count = reader.read(buffer);
                    if (count > 0) {
                        // Keeps only the chars actually read, e.g. a count of 12 keeps
                        // buffer[0..11] and drops the zero-filled rest.
                        final String response = new String(buffer).substring(0, count);
                        Log.d("TelnetClient : " + TAG, "Received Message -- " + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply that lands after the screen was closed is
                                // dropped, so it can't join the next session's reports.
                                if (response.length() > 0 && !isFinishing()) {
                                    // A reply that does not parse returns null and is ignored,
                                    // leaving the gauge and test state unchanged.
                                    TestReportDTO testReportDTO = BussinessLogic.parseParameterData(response);
                                    if (testReportDTO != null) {
                                        // The gauge shows the pressure from the record that
                                        // addTestReport returns, not a value read from the DTO.
                                        TestReport inserted = BussinessLogic.addTestReport(testReportDTO, mContext);
                                        pressureGauge.moveToValue(inserted.getPressure());
                                        pressureGauge.setLowerText(inserted.getPressure() + "");
                                        // Status "pass" or "fail" ends the test; any other status
                                        // keeps it running.
                                        if (inserted.getTestStatus().equals("pass")) {
                                            testPass();
                                        }

                                        if (inserted.getTestStatus().equals("fail")) {
                                            testFail();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    writer.close();
                    reader.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Opens one connection per command. It waits for the terminal's reply, which is read and
     * discarded, before closing. A failed send is printed and shown in an alert.
     */
    private void sendDataToTerminal(final String command) {
        Log.d("TelnetClient : " + TAG, "Telnet Message : " + command);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {
                    OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                    writer.write(command);
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    char[] buffer = new char[1024];
                    reader.read(buffer);
                    writer.close();
                    reader.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Safe to call from this worker thread because showDialog hands the dialog to
                    // the main thread.
                    showDialog("Alert", "Device Disconnected\n" + command + " not sent");
                }
            }
        });
        thread.start();
    }

    private void showDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the alert when the activity is closing, and the catch covers a window that
                // is already gone.
                if (!isFinishing()) {
                    //showing dialog
                    try {
                        new AlertDialog.Builder(mContext)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("WindowManagerBad ", e.toString());
                    }
                }
            }
        });
    }

    /**
     * An empty box returns 0, and other text is parsed with the same leading-"0" rule as the text
     * watcher.
     */
    private int getPWMValue() {
        int value = 0;
        if (!editTextPWM.getText().toString().isEmpty()) {
            value = Integer.parseInt("0" + editTextPWM.getText().toString());
        }
        return value;
    }

    /**
     * Blocks the calling thread; an interrupt is printed and the method returns early.
     */
    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setPermission() {

        // True when the user has denied the read permission before, so an explanation dialog is
        // shown first and the request runs only if they press Ok.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block


            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("These permissions needed for using application.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(PumpTestingActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * Returns true when the input is invalid, and in that case also shows an alert listing the
     * problems.
     */
    private boolean checkValidEntries() {
        boolean isInvalid = false;
        StringBuffer sb = new StringBuffer();
        // The PWM message is the default and is dropped by replacing the buffer when PWM is valid,
        // so only the failing checks' messages remain.
        sb.append("Please Provide PWM Value 0-100%\n");
        if (editTextPWM != null) {
            int value = Integer.parseInt("0" + editTextPWM.getText().toString());
            // The isEmpty check is needed because an empty box would parse as 0 and otherwise
            // pass.
            if (value >= 0 && value <= 100 && !editTextPWM.getText().toString().isEmpty()) {
                sb = new StringBuffer();
            } else {
                isInvalid = true;
            }
        } else {
            isInvalid = true;
        }

        if (editTextPressure != null) {
            int value = Integer.parseInt("0" + editTextPressure.getText().toString());
            // Pressure must be non-empty and within 0–2000, e.g. "2500" appends the pressure
            // message and marks the input invalid.
            if (value >= 0 && value <= 2000 && !editTextPressure.getText().toString().isEmpty()) {
            } else {
                isInvalid = true;
                sb.append("Please Provide Pressure Value 0-2000");
            }
        } else {
            isInvalid = true;
            sb.append("Please Provide Pressure Value 0-2000");
        }

        if (isInvalid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Alert");
            builder.setMessage(sb.toString());
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        return isInvalid;
    }

    private void setLineChartData(List<TestReport> listChart) {
        // An empty list leaves both charts showing their previous data.
        if (listChart.size() > 0) {
            pwmValues.clear();
            pressureValues.clear();
            lineChart_PWM.invalidate();
            lineChart_PWM.clear();

            lineChart_BAR.invalidate();
            lineChart_BAR.clear();

            // Both y axes start at 0 so low readings are not stretched by auto-scaling.
            lineChart_PWM.getAxisLeft().setAxisMinimum(0f);
            lineChart_PWM.getAxisLeft().setTextSize(10f);

            lineChart_BAR.getAxisLeft().setAxisMinimum(0f);
            lineChart_BAR.getAxisLeft().setTextSize(10f);

            // Points are spaced by list position, so x runs 0, 1, 2 … in the order BussinessLogic
            // returns the reports, not by time.
            int index = 0;
            for (TestReport testReport : listChart) {
                pwmValues.add(new Entry(index, testReport.getDrv2()));
                pressureValues.add(new Entry(index, testReport.getPressure()));
                index++;
            }

            LineDataSet lineDataSetPWM = new LineDataSet(pwmValues, "PWM");
            LineDataSet lineDataSetPressure = new LineDataSet(pressureValues, "Pressure");

            lineDataSetPWM.setColor(Color.RED);
            lineDataSetPressure.setColor(Color.BLUE);

            lineDataSetPWM.setDrawCircles(false);
            lineDataSetPressure.setDrawCircles(false);
            lineDataSetPWM.setLineWidth(2f);
            lineDataSetPressure.setLineWidth(2f);

            LineData lineDataPWM = new LineData(lineDataSetPWM);
            LineData lineDataPressure = new LineData(lineDataSetPressure);

            // Each chart gets its own LineData: PWM in red on one chart and pressure in blue on
            // the other.
            lineChart_PWM.setData(lineDataPWM);
            lineChart_BAR.setData(lineDataPressure);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Coming back to the screen starts the polling that onStop stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(liveDataPolling, 1000);
    }

    /**
     * Polling stops whenever the screen leaves view, until it comes back. If the pump is on, the
     * user is asked; otherwise all stored reports are deleted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopHandler();
        // A running test only triggers the confirmation dialog here, and the reports are kept
        // unless the user chooses YES.
        if (isTestRunning) {
            showDialogWithTwoOptions();
        } else {
            BussinessLogic.deleteAllTestReports(mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a running test, the back key clears stored reports before closing; otherwise the
        // user must confirm stopping first.
        if (isTestRunning) {
            showDialogWithTwoOptions();
        } else {
            BussinessLogic.deleteAllTestReports(mContext);
            finish();
        }
    }

    private void setEnableStartButtonAndDisbaledStopButton() {
        buttonPumpOff.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
        buttonPumpOn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blueBackground));
        // Every return to the idle button state exports the stored reports to CSV, including the
        // manual pump-off.
        generateCSV();
    }

    private void setDisableStartButtonAndEnableStopButton() {
        buttonPumpOff.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blueBackground));
        buttonPumpOn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow_dark));
    }

    private void testPass() {
        isTestRunning = false;
        setEnableStartButtonAndDisbaledStopButton();
        // The one shared dialog is reused, so its layout and OK button are looked up and wired
        // again on each result.
        dialogTestResult.setContentView(R.layout.popup_pass);
        btnOk = dialogTestResult.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTestResult.dismiss();
            }
        });
        // A transparent window lets the popup layout's own background shape show instead of the
        // default dialog frame.
        dialogTestResult.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTestResult.show();
        generateCSV();
    }

    private void testFail() {
        isTestRunning = false;
        setEnableStartButtonAndDisbaledStopButton();
        // Same steps as testPass, with the fail popup layout.
        dialogTestResult.setContentView(R.layout.popup_fail);
        btnOk = dialogTestResult.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTestResult.dismiss();
            }
        });
        dialogTestResult.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTestResult.show();
        generateCSV();
    }

    private void showDialogWithTwoOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("Test is running.\nAre you sure to exit & stop testing?");
        // YES sends pump-off, clears the running flag and deletes the stored reports before
        // closing the screen; NO leaves the test running.
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pumpOff();
                isTestRunning = false;
                BussinessLogic.deleteAllTestReports(mContext);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void generateCSV() {
        List<TestReport> testReportList = BussinessLogic.getAllTestReport(mContext);
        // Exports all stored reports, not just the charted ones, and only with write permission;
        // without it a toast reports the failure and no file is written.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            GenerateCSVFile.testingReport(testReportList, mContext);
        } else {
            Toast.makeText(this, "Testing Report Generation Failed Due to Write Permission", Toast.LENGTH_LONG).show();
        }
    }

}
