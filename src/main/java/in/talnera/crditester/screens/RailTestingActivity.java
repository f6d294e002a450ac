/*
 * Runs a rail pressure test screen: the user sets a PWM duty value and a pressure target, switches
 * a pump on or off, and watches a gauge and two line charts fed by a remote terminal over short
 * TCP connections. Each command goes out on its own background thread and connection, while a
 * main-thread Handler polls the terminal once a second with "liveData". Each reply is parsed and
 * stored as a test report through BussinessLogic, moves the gauge, and may end the test as pass or
 * fail. The charts are redrawn from the last ten stored reports. The isTestRunning flag decides
 * whether leaving the screen asks for confirmation or simply deletes all stored reports, and a CSV
 * of all reports is written whenever a test stops.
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
 * Views and fields are changed on the main thread; the socket threads only read mContext and hand
 * their results back through runOnUiThread.
 */
public class RailTestingActivity extends AppCompatActivity implements OnChartValueSelectedListener{

    private static final String TAG = RailTestingActivity.class.getSimpleName();
    private Context mContext;
    private Gauge pressureGauge;
    private LineChart lineChart_PWM, lineChart_BAR;
    private ImageButton imageButtonPlus, imageButtonMinus;
    private Button buttonPumpOff, buttonPumpOn,btnOk;
    private EditText editTextPressure, editTextPWM;
    private int PERMISSION_REQUEST_CODE = 12;
    /**
     * True from a valid Pump On until Pump Off, a pass or fail reply, or a confirmed exit; onStop
     * and onBackPressed branch on it.
     */
    private boolean isTestRunning = false;
    private Handler handler = null;
    private Runnable liveDataPolling;
    private Dialog dialogTestResult;
    /**
     * Reused point buffers, emptied and refilled from scratch on each chart refresh by
     * setLineChartData.
     */
    ArrayList<Entry> pwmValues = new ArrayList<Entry>();
    ArrayList<Entry> pressureValues = new ArrayList<Entry>();
    private String COMMAND = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rail_testing);
        mContext = this;
        // Asks for storage read access as the screen opens; the views are set up right after,
        // without waiting for the answer.
        setPermission();

        // One Dialog is reused for both the pass and the fail popup; testPass and testFail swap
        // its layout each time.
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
        // Every edit of the PWM field, including those made by the plus and minus buttons, sends
        // the new value to the terminal at once.
        editTextPWM.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {
                // Prefixing "0" lets an empty field parse as 0 instead of throwing; "45" becomes
                // "045", which parses to 45.
                int value = Integer.parseInt("0" + editTextPWM.getText().toString());
                // Typing 37 sends "DRV2{37}", while 150 sends nothing and shows an error alert
                // instead.
                if (value >= 0 && value <= 100) {
                    drv();
                } else {
                    showDialog("Error","PWM value should be 0-100");
                }
            }

            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
            }
        });

        // Minus starts disabled when the field is empty or holds 0, so the value cannot be stepped
        // below zero.
        if (getPWMValue() < 1) {
            imageButtonMinus.setEnabled(false);
        } else {
            imageButtonMinus.setEnabled(true);
        }
        imageButtonMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // Steps down only from 1 or more; setting the text fires the watcher above, which
                // sends the new value.
                if (getPWMValue() > 0) {
                    int pwmValue = getPWMValue() - 1;
                    editTextPWM.setText(pwmValue + "");
                }
                imageButtonPlus.setEnabled(true);

                // Re-reads the field after the change, so stepping from 1 to 0 disables minus.
                if (getPWMValue() < 1) {
                    imageButtonMinus.setEnabled(false);
                }
            }
        });

        imageButtonPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // Stepping from 99 to 100 disables plus; minus is re-enabled after any step up.
                int pwmValue = getPWMValue() + 1;
                editTextPWM.setText(pwmValue + "");
                imageButtonMinus.setEnabled(true);
                if (getPWMValue() == 100) {
                    imageButtonPlus.setEnabled(false);
                }
            }
        });

        buttonPumpOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the pump also writes the CSV report through
                // setEnableStartButtonAndDisbaledStopButton, then clears the running flag.
                PlaySound.playSound(mContext);
            pumpOff();
            setEnableStartButtonAndDisbaledStopButton();
            isTestRunning =false;
            }
        });

        buttonPumpOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // checkValidEntries returns true when something is invalid, so the pump starts
                // only when both fields pass; otherwise it has already shown its own alert.
                if (!checkValidEntries()) {
                    pumpOn();
                    setDisableStartButtonAndEnableStopButton();
                    isTestRunning = true;
                }
            }
        });

        // The Handler is built on the main thread, so the polling runnable and the chart updates
        // run there; only the socket work moves to a background thread.
        handler = new Handler();
        liveDataPolling = new Runnable() {
            public void run() {
                gettingLiveData();
                // Re-posts itself, giving one poll per second for as long as it stays queued.
                handler.postDelayed(this, 1000);
            }
        };
        // The first poll happens one second after the screen is created.
        handler.postDelayed(liveDataPolling, 1000);
    }

    /**
     * Stops the periodic live data polling.
     */
    public void stopHandler() {
        handler.removeMessages(0);
    }
    /**
     * Each tick fires an asynchronous "liveData" request and at once redraws the charts from
     * stored reports, so a reply received during this tick shows in the charts only on a later
     * tick.
     */
    private void gettingLiveData(){
        getLiveDataFromTerminal();
        // A null list leaves the charts as they are; an empty list does too, through the size
        // check in setLineChartData.
        List<TestReport> reports = BussinessLogic.getLastTenTestReport(mContext);
        if (reports != null) {
            setLineChartData(reports);
            lineChart_PWM.animateX(1000);
            lineChart_BAR.animateX(1000);
        }
    }



    /**
     * Builds the command from the field text, so "12" gives "DRV2{12}", and sends it on its own
     * thread.
     */
    private void drv() {
        int pwm = Integer.parseInt("0" + editTextPWM.getText().toString());
        String data = "DRV2{" + pwm + "}";
        sendDataToTerminal(data);
        Log.d("RigDebug : " + TAG, "DRV2 Data Sent : {"+pwm+"}");
    }

    private void pumpOff() {
        sendDataToTerminal("pumpOFF");
    }

    private void pumpOn() {
        sendDataToTerminal("pumpON");
    }


    private void getLiveDataFromTerminal() {
        Log.d("RigDebug : " + TAG, "Telnet Message : " + "liveData");

        //Creating a new thread to not block the main app
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A new connection per poll goes to the address in the ip_address string resource;
                // an I/O failure here is only printed, so an unreachable terminal leaves the gauge
                // unchanged and shows no alert.
                try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {

                    // Commands are written as ISO-8859-1 bytes and flushed before the reply is
                    // read.
                    OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                    writer.write("liveData");
                    writer.flush();
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    char[] buffer = new char[1024];
                    // Only the text returned by this single read, at most 1024 characters, is used
                    // as the reply.
                    int count = reader.read(buffer);
                    // A count of -1 at end of stream skips the update entirely.
                    if (count > 0) {
                        final String response = new String(buffer).substring(0, count);
                        Log.d("RigDebug : " + TAG, "Received Message -- " + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply that lands after the screen was closed is
                                // dropped, so it can't join the next session's reports.
                                if (response.length() > 0 && !isFinishing()) {
                                    // A reply BussinessLogic cannot parse yields null and is
                                    // ignored; otherwise it is stored as a new report before the
                                    // gauge shows its pressure.
                                    TestReportDTO dto = BussinessLogic.parseParameterData(response);
                                    if (dto != null) {
                                        TestReport report = BussinessLogic.addTestReport(dto, mContext);
                                        pressureGauge.moveToValue(report.getPressure());
                                        pressureGauge.setLowerText(report.getPressure() + "");
                                        // Only the exact strings "pass" and "fail" end the test;
                                        // any other status keeps it running.
                                        if (report.getTestStatus().equals("pass")) {
                                            testPass();
                                        }
                                        if (report.getTestStatus().equals("fail")) {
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
     * Sends one command on its own thread and connection. Separate calls are not ordered relative
     * to each other. A failed send is printed and shown in an alert.
     */
    private void sendDataToTerminal(final String data) {
        Log.d("RigDebug : " + TAG, "Telnet Message : " + data);
        //Creating a new thread to not block the main app
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {

                    OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                    writer.write(data);
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    char[] buffer = new char[1024];
                    // Waits for one reply and discards it, so the connection stays open until the
                    // terminal answers or closes it.
                    reader.read(buffer);

                    writer.close();
                    reader.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // showDialog posts its work to the main thread, which lets this background
                    // thread report the failure.
                    showDialog("Alert", "Device Disconnected\n" + data + " not sent");
                }

            }
        });
        thread.start();
    }

    /**
     * Callable from any thread; the alert is built on the main thread and skipped when the
     * activity is finishing, so a late network failure opens no dialog on a closing screen.
     */
    private void showDialog(final String title, final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setTitle(title);
                        alert.setMessage(string);

                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("WindowManagerBad ", e.toString());
                    }
                }
            }
        });
    }

    /**
     * Returns 0 for an empty field; otherwise uses the same "0"-prefixed parse as the text
     * watcher.
     */
    private int getPWMValue() {
        if (!editTextPWM.getText().toString().isEmpty()) {
            return Integer.parseInt("0" + editTextPWM.getText().toString());
        } else {
            return 0;
        }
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

    /**
     * If the user declined before, an explanation dialog comes first and the request is made only
     * on Ok, while Cancel leaves it unrequested; otherwise the request is made directly.
     */
    private void setPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(RailTestingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("These permissions needed for using application.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RailTestingActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        } else {
            ActivityCompat.requestPermissions(RailTestingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * Checking Valid Entries
     */
    private boolean checkValidEntries() {
        // Returns true when input is invalid; both fields are always checked so a single alert can
        // list both problems.
        String message = "";
        int value = 0;
        boolean isInvalid = false;
        if (editTextPWM != null) {
            value = Integer.parseInt("0" + editTextPWM.getText().toString());
            // The isEmpty test catches a blank field, which the "0" prefix alone would accept as
            // 0; PWM "150" with a blank pressure puts both lines in one alert.
            if ((value < 0 || value > 100) || editTextPWM.getText().toString().isEmpty()) {
                isInvalid = true;
                message = "Please Provide PWM Value 0-100%\n";
            }
        } else {
            isInvalid = true;
            message = "Please Provide PWM Value 0-100%\n";
        }
        if (editTextPressure != null) {
            // Pressure accepts 0 to 2000; value is reused after the PWM check.
            value = Integer.parseInt("0" + editTextPressure.getText().toString());
            if ((value < 0 || value > 2000) || editTextPressure.getText().toString().isEmpty()) {
                isInvalid = true;
                message += "Please Provide Pressure Value 0-2000";
            }
        } else {
            isInvalid = true;
            message += "Please Provide Pressure Value 0-2000";
        }

        if (isInvalid) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();
        }

        return isInvalid;
    }

    /**
     * Set Values to the Line Charts
     *
     * @param reports
     */
    private void setLineChartData(List<TestReport> reports) {
        // An empty list leaves both charts and the point buffers untouched.
        if (reports.size() > 0) {
            pwmValues.clear();
            pressureValues.clear();
            // Both charts are cleared and their left axes reset on each refresh, with values
            // starting at 0.
            lineChart_PWM.invalidate();
            lineChart_PWM.clear();
            lineChart_BAR.invalidate();
            lineChart_BAR.clear();
            lineChart_PWM.getAxisLeft().setAxisMinimum(0f);
            lineChart_PWM.getAxisLeft().setTextSize(10f);
            lineChart_BAR.getAxisLeft().setAxisMinimum(0f);
            lineChart_BAR.getAxisLeft().setTextSize(10f);
            int dataCount = 0;
            // Points are indexed 0, 1, 2 in list order, so the x axis shows sample position, not
            // time; ten reports give x from 0 to 9.
            for (TestReport report : reports) {
                pwmValues.add(new Entry(dataCount, report.getDrv2()));
                pressureValues.add(new Entry(dataCount, report.getPressure()));
                dataCount++;
            }
            LineDataSet pwm = new LineDataSet(pwmValues, "PWM");
            LineDataSet pressure = new LineDataSet(pressureValues, "Pressure");
            pwm.setColor(Color.RED);
            pressure.setColor(Color.BLUE);
            pwm.setDrawCircles(false);
            pressure.setDrawCircles(false);
            pwm.setLineWidth(2f);
            pressure.setLineWidth(2f);

            LineData lineDataPWM = new LineData(pwm);
            LineData lineDataPressure = new LineData(pressure);

            // setData does not animate by itself; gettingLiveData calls animateX after this
            // returns.
            lineChart_PWM.setData(lineDataPWM);
            lineChart_BAR.setData(lineDataPressure);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight highlight) {
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen starts the polling that onStop stopped.
        handler.postDelayed(liveDataPolling, 1000);
    }

    /**
     * Polling stops whenever the screen is hidden. With a test running the user is asked whether
     * to stop; otherwise every stored report is deleted, so the next visit starts with empty
     * charts.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopHandler();
       if(isTestRunning){
           showDialogWithTwoOptions();
       }else {
           BussinessLogic.deleteAllTestReports(mContext);
       }
    }

    /**
     * Same choice as onStop, but also closes the screen when no test runs.
     */
    @Override
    public void onBackPressed() {
        if (isTestRunning) {
            showDialogWithTwoOptions();
        } else {
            BussinessLogic.deleteAllTestReports(mContext);
            finish();
        }
    }

    /**
     * Besides recolouring the buttons, writes the CSV of all reports, so Pump Off, pass and fail
     * all export.
     */
    private void setEnableStartButtonAndDisbaledStopButton() {
        buttonPumpOff.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
        buttonPumpOn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blueBackground));
        generateCSV();
    }
    /**
     * Only recolours the buttons; nothing is exported when a test starts.
     */
    private void setDisableStartButtonAndEnableStopButton() {
        buttonPumpOff.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blueBackground));
        buttonPumpOn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow_dark));
    }

    /**
     * Called from the live data callback on the main thread when the terminal reports a pass;
     * clearing the flag means leaving the screen no longer asks for confirmation.
     */
    private void testPass() {
        isTestRunning = false;
        setEnableStartButtonAndDisbaledStopButton();
        // Setting the content view rebuilds the popup, so the OK button has to be looked up and
        // bound again each time.
        dialogTestResult.setContentView(R.layout.popup_pass);
        btnOk = dialogTestResult.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTestResult.dismiss();
            }
        });
        dialogTestResult.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogTestResult.show();
        generateCSV();
    }
    /**
     * Same flow as testPass, with the fail layout.
     */
    private void testFail() {
        isTestRunning = false;
        setEnableStartButtonAndDisbaledStopButton();
        dialogTestResult.setContentView(R.layout.popup_fail);
        btnOk = dialogTestResult.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTestResult.dismiss();
            }
        });
        dialogTestResult.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogTestResult.show();
        generateCSV();
    }

    /**
     * YES stops the pump, deletes every stored report and closes the screen; NO only closes the
     * alert, leaving the pump and the test as they are. Polling was already stopped by onStop and
     * resumes only through onRestart.
     */
    private void showDialogWithTwoOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Test is running.\nAre you sure to exit & stop testing?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pumpOff();
                isTestRunning =false;
                BussinessLogic.deleteAllTestReports(mContext);
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Reads every stored report, not only the last ten shown in the charts; without write
     * permission only a toast is shown.
     */
    private void generateCSV() {
        List<TestReport> testReportList = BussinessLogic.getAllTestReport(mContext);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            GenerateCSVFile.testingReport(testReportList, mContext);
        } else {
            Toast.makeText(this, "Testing Report Generation Failed Due to Write Permission", Toast.LENGTH_LONG).show();
        }
    }
}
