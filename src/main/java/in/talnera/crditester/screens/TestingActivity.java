/*
 * Runs the screen for an injector test. The user picks one of seven test presets, which loads
 * pulse, frequency and pressure into the fields. Start then checks every field, saves the values
 * and sends a named parameter frame to a networked terminal, followed two seconds later by a Start
 * command. Each command goes out on its own background socket. Meanwhile a Handler reposts itself
 * to poll the terminal with liveData about every two seconds; each reply becomes a stored test
 * report that moves the pressure gauge and feeds four line charts. A pass or fail status in a
 * reply ends the test, shows a result popup and tries to write a CSV report. Leaving the screen
 * stops the polling and clears stored reports, asking first when a test is running.
 */
package in.talnera.crditester.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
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
import in.talnera.crditester.entities.Injectors;
import in.talnera.crditester.entities.TestReport;
import in.talnera.crditester.util.BussinessLogic;
import in.talnera.crditester.util.GenerateCSVFile;
import in.talnera.crditester.util.PlaySound;
import in.talnera.crditester.util.TCPClient;
import in.talnera.crditester.util.UnitrakPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the chart selection listener, whose two callbacks below only write to the log.
 */
public class TestingActivity extends AppCompatActivity implements OnChartValueSelectedListener {

    private static final String TAG = TestingActivity.class.getSimpleName();

    //Objects
    private Context mContext;
    private Gauge pressureGauge;
    private Button btnOk, buttonStart, buttonStop, buttonOff, buttonOn,buttonGraph ;
    private EditText editTextPulse,editTextHz,editTextTime,editTextPressure, editTextPWM;
    private TextView textViewInjector, textViewManufacturer, textViewTestName;
    private ImageButton imageButtonMinus,imageButtonPlus,imageButtonPWMSubmit;
    private ImageButton imageButtonDRV1Minus,imageButtonDRV1Plus,imageButtonDRV1PWMSubmit;
    private TestReportDTO testReportDTO;
    private LineChart lineChart_uS, lineChart_Hz, lineChart_BAR, lineChart_PWM;
    /**
     * True while the graph layout replaces the main layout, so that the back button restores the
     * main view instead of leaving the screen.
     */
    private boolean isGraphViewVisibilityOn = false;
    /**
     * One dialog, created once in onCreate and reused for both the pass and the fail popup; its
     * content view is swapped each time.
     */
    private Dialog dialogTestResult;
    private LinearLayout linearLayoutMain, linearLayoutGraph, linlayInjOpening;
    private LinearLayout linearLayoutDRV1;
    private LinearLayout linearLayoutCleanRun, linearLayoutLeakTest, linearLayoutFullLoad, linearLayoutEmission, linearLayoutLowIdle, linearLayoutPilotInj;
    /**
     * Record for injectorId, with five preset slots A to E. It is reloaded in setInjectorData.
     * While it is null, the leak, full load, emission, low idle and pilot presets load nothing,
     * and their summaries show resource defaults.
     */
    private Injectors injectors;
    private TextView textViewInjOpeningData, textViewCleanRunData, textViewLeakTestData, textViewFullLoadData, textViewEmissionData, textViewLowIdleData, textViewPilotInjData;
    /**
     * Selected test: 0 means none loaded, 1 is clean run or inj opening, and 2 to 6 are leak, full
     * load, emission, low idle and pilot inj. It picks testArray[testingValue - 1] and the
     * injector slot A to E.
     */
    private int testingValue = 0;
    byte[] buffer = new byte[250];
    /**
     * Request code passed to both permission requests in setPermission.
     */
    private int PERMISSION_REQUEST_CODE = 12;

    /**
     * isTestRunning is set by testStart and cleared by testStop, testPass and testFail. It gates
     * the delayed Start command and the exit confirmation. isTestDataUpdate is set by testStart
     * and cleared by any edit to the four watched fields.
     */
    private boolean isTestRunning = false, isTestDataUpdate = false;
    /**
     * Created in onCreate. It carries only the polling runnable, which is why stopHandler can
     * clear it without touching other timers.
     */
    private Handler handler = null;
    /**
     * Calls gettingLiveData, then reposts itself, so polling continues until the handler's queue
     * is cleared.
     */
    private Runnable liveDataPolling;

    /**
     * Chart entry lists, kept across redraws and emptied at the start of each redraw so points do
     * not pile up.
     */
    ArrayList<Entry> pulseValues, frequencyValues, pwmValues, pressureValues;


    /**
     * Test names from R.array.testing_names. The entry for the selected test prefixes the
     * parameter frame sent by testStart.
     */
    String[] testArray;

    {
        // Instance initializer, so the lists exist before onCreate and before the first poll can
        // redraw the charts.
        pulseValues = new ArrayList<>();
        frequencyValues = new ArrayList<>();
        pwmValues = new ArrayList<>();
        pressureValues = new ArrayList<>();
    }

    private String COMMAND = "";

    /**
     * Injector record id. It stays 1 unless the company extra matches one specific manufacturer
     * string resource, in which case it becomes 2.
     */
    private int injectorId = 1;
    /**
     * True while the DRV-1 panel is open (inj opening mode) and after a DRV-1 pressure step. While
     * set, clean run values are not saved and the inj opening summary shows the current fields.
     */
    private boolean isInjOpeningTestingRunning = false;


    /**
     * Binds every view, wires the preset, step, pump, start, stop and graph handlers, picks the
     * injector record from the intent, fills the summaries and schedules the first poll. The
     * polling is scheduled last so the views and the injector record exist when it first runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        mContext = TestingActivity.this;

        // The permission request is asynchronous; onCreate goes on building the screen while it is
        // pending.
        setPermission();

        dialogTestResult = new Dialog(this);
        testArray = mContext.getResources().getStringArray(R.array.testing_names);

        textViewManufacturer = findViewById(R.id.textview_manufacturer);
        textViewInjector = findViewById(R.id.textview_injector);
        textViewTestName = findViewById(R.id.textview_testname);
        textViewInjOpeningData = findViewById(R.id.textviewInjOpeningData);
        textViewCleanRunData = findViewById(R.id.textviewCleanRunData);
        textViewLeakTestData = findViewById(R.id.textviewLeakTestData);
        textViewFullLoadData = findViewById(R.id.textviewFullLoadData);
        textViewEmissionData = findViewById(R.id.textviewEmissionData);
        textViewLowIdleData = findViewById(R.id.textviewLowIdleData);
        textViewPilotInjData = findViewById(R.id.textviewPilotInjData);

        pressureGauge = findViewById(R.id.gauge);
        // The gauge starts at zero until the first polled reply moves it.
        pressureGauge.moveToValue(0);
        pressureGauge.setLowerText("0");


        buttonStart = findViewById(R.id.btnStart);
        buttonStop = findViewById(R.id.btnStop);
        buttonOff = findViewById(R.id.btnOff);
        buttonOn = findViewById(R.id.btnOn);
        buttonGraph = findViewById(R.id.btnGraph);
        lineChart_uS = findViewById(R.id.linechart_us);
        lineChart_Hz = findViewById(R.id.linechart_hz);
        lineChart_BAR = findViewById(R.id.linechart_bar);
        lineChart_PWM = findViewById(R.id.linechart_pwm);

        textViewTestName.setText("");
        linearLayoutMain = findViewById(R.id.linlay_main);
        linearLayoutGraph = findViewById(R.id.linlay_graph);
        linlayInjOpening = findViewById(R.id.linlay_inj_opening);
        linearLayoutCleanRun = findViewById(R.id.linlay_clean_run);
        linearLayoutLeakTest = findViewById(R.id.linlay_leak_test);
        linearLayoutFullLoad = findViewById(R.id.linlay_full_load);
        linearLayoutEmission = findViewById(R.id.linlay_emission);
        linearLayoutLowIdle = findViewById(R.id.linlay_low_idle);
        linearLayoutPilotInj = findViewById(R.id.linlay_pilot_inj);
        linearLayoutDRV1 = findViewById(R.id.linlay_drv1);

        imageButtonMinus = findViewById(R.id.imageButtonDrv2Down);
        imageButtonPlus = findViewById(R.id.imageButtonDrv2Up);
        imageButtonPWMSubmit = findViewById(R.id.imageButtonDrv2Submit);
        imageButtonDRV1Minus = findViewById(R.id.imageButtonDrv1Down);
        imageButtonDRV1Plus = findViewById(R.id.imageButtonDrv1Up);
        imageButtonDRV1PWMSubmit = findViewById(R.id.imageButtonDrv1Submit);

        editTextPulse = findViewById(R.id.editTextPulse);
        editTextHz = findViewById(R.id.editTextHz);
        editTextTime = findViewById(R.id.editTextTime);
        editTextPressure = findViewById(R.id.editTextPressure);
        editTextPWM = findViewById(R.id.editTextPWM);

        // Initial state of PWM minus: an empty or "0" field reads as 0, so the button starts
        // disabled.
        if(getPWMValue() < 1) {
            imageButtonMinus.setEnabled(false);
        }else {
            imageButtonMinus.setEnabled(true);
        }

        // Lowers PWM by 1 but never below 0, and re-enables plus. For example 1 becomes 0, and
        // minus then disables itself.
        imageButtonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                if(getPWMValue() > 0){
                    int minusValue = getPWMValue() - 1;
                    editTextPWM.setText(minusValue+"");
                }
                imageButtonPlus.setEnabled(true);

                if(getPWMValue() < 1) {
                    imageButtonMinus.setEnabled(false);
                }
            }
        });

        // Raises PWM by 1 and disables plus once the field reaches 100; for example 99 becomes 100
        // and plus is disabled.
        imageButtonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);

                int plusValue = getPWMValue() + 1;
                editTextPWM.setText(plusValue+"");
                imageButtonMinus.setEnabled(true);

                if(getPWMValue()  >= 100) {
                    imageButtonPlus.setEnabled(false);
                }

            }
        });

        // Sends the current PWM as a DRV2 frame through drv().
        imageButtonPWMSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                drv();
            }
        });

        //DRV-1 Buttons
        imageButtonDRV1Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps pressure down by 10 bar, then restarts the test at the new value through
                // Start's click handler. For example 5 becomes max(0, -5) = 0, which disables
                // minus.
                if(getPressureValue() > 0){
                    // never go below zero, a negative value can't be parsed back
                    int minusPressure = Math.max(0, getPressureValue() - 10);
                    editTextPressure.setText(minusPressure+"");
                }
                imageButtonDRV1Plus.setEnabled(true);

                if(getPressureValue() < 1) {
                    imageButtonDRV1Minus.setEnabled(false);
                }

                // The flag is set before the click so that testStart does not save clean run
                // values and setInjectorData shows the inj opening summary. performClick runs
                // Start's listener at once, so with no test loaded the user sees the "Load Test
                // First" alert.
                isInjOpeningTestingRunning = true;
                buttonStart.performClick();
            }
        });

        imageButtonDRV1Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps pressure up by 10 bar: 1990 becomes 2000, which disables plus. The
                // pressure watcher alerts if the new value is above 2000, for example a typed 1995
                // becomes 2005.
                int plusPressure = getPressureValue() + 10;
                editTextPressure.setText(plusPressure+"");
                imageButtonDRV1Minus.setEnabled(true);

                if(getPressureValue()  >= 2000) {
                    imageButtonDRV1Plus.setEnabled(false);
                }

                isInjOpeningTestingRunning = true;
                buttonStart.performClick();
            }
        });

        // Only plays the click sound; no DRV1 frame is sent from here.
        imageButtonDRV1PWMSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
            }
        });


        // Toggles the DRV-1 panel, which also sets or clears the inj opening flag. It then loads
        // 1000 µs, "4" Hz and 0 bar. Because pressure is 0, DRV1 minus is disabled at the end.
        linlayInjOpening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                if(linearLayoutDRV1.getVisibility() == View.GONE) {
                    setVisibilityOfDRV1(true);
                }else{
                    setVisibilityOfDRV1(false);
                }
                // Shares test number 1 with clean run, so both send testArray[0], and
                // updateParametersDataInDatabase writes neither of them to an injector slot.
                testingValue = 1;
                textViewTestName.setText(mContext.getResources().getString(R.string.inj_opening));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Inj Opening Test Load");
                loadData(1000, "4", 0);
                imageButtonDRV1Minus.setEnabled(false);
            }
        });

        linearLayoutCleanRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // Closing the DRV-1 panel clears the inj opening flag, so a clean run start saves
                // its values to preferences again.
                setVisibilityOfDRV1(false);
                testingValue = 1;
                textViewTestName.setText(mContext.getResources().getString(R.string.clean_run));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Clean Run Test Load");

                // Values saved by the last clean run start outside inj opening mode.
                String pulse = UnitrakPreferences.loadStringPreferences("Pulse", mContext);
                String frequency = UnitrakPreferences.loadStringPreferences("Frequency", mContext);
                String pressure = UnitrakPreferences.loadStringPreferences("Pressure", mContext);

                // All three must be non-empty, otherwise the defaults 1000, "4" and 1000 are
                // loaded. The "0" prefix still parses cleanly: "1200" becomes "01200", which is
                // 1200.
                if(pulse.length() > 0 && frequency.length() > 0 && pressure.length() > 0) {
                    int pulseValue = Integer.parseInt("0"+pulse);
                    int pressureValue = Integer.parseInt("0"+pressure);
                    loadData(pulseValue, frequency, pressureValue);
                }else {
                    loadData(1000, "4", 1000);
                }
            }
        });

        linearLayoutLeakTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                setVisibilityOfDRV1(false);
                testingValue = 2;
                textViewTestName.setText(mContext.getResources().getString(R.string.leak_test));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Leak Test Load");
                // When injectors is null the test number and title still change but the fields
                // keep their old values, so Start would send those values.
                if(injectors != null) {

                    // Leak test uses slot A; the other presets below use B to E in order.
                    loadData(injectors.getPulseWidthA(), injectors.getFrequencyA(), injectors.getPressureA());
                }
            }
        });

        linearLayoutFullLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                setVisibilityOfDRV1(false);
                testingValue = 3;
                textViewTestName.setText(mContext.getResources().getString(R.string.full_load));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Full Load Test Load");

                if(injectors != null) {
                    // Full load reads slot B, which updateParametersDataInDatabase writes back for
                    // test 3.
                    loadData(injectors.getPulseWidthB(), injectors.getFrequencyB(), injectors.getPressureB());
                }
            }
        });

        linearLayoutEmission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                setVisibilityOfDRV1(false);
                testingValue = 4;
                textViewTestName.setText(mContext.getResources().getString(R.string.emission));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Emission Test Load");

                if(injectors != null) {
                    // Emission reads slot C, written back for test 4.
                    loadData(injectors.getPulseWidthC(), injectors.getFrequencyC(), injectors.getPressureC());
                }
            }
        });

        linearLayoutLowIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                setVisibilityOfDRV1(false);
                testingValue = 5;
                textViewTestName.setText(mContext.getResources().getString(R.string.low_idle));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Low Idle Test Load");
                if(injectors != null) {
                    // Low idle reads slot D, written back for test 5.
                    loadData(injectors.getPulseWidthD(), injectors.getFrequencyD(), injectors.getPressureD());
                }
            }
        });

        linearLayoutPilotInj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                setVisibilityOfDRV1(false);
                testingValue = 6;
                textViewTestName.setText(mContext.getResources().getString(R.string.pilot_inj));
                setEnableStartButtonAndDisbaledStopButton();
                Log.d("VardhanTech : "+TAG, "Pilot Inj Test Load");
                if(injectors != null) {
                    // Pilot inj reads slot E, written back for test 6.
                    loadData(injectors.getPulseWidthE(), injectors.getFrequencyE(), injectors.getPressureE());
                }
            }
        });

        Intent intent = getIntent();
        // TEST_COMPANY must be present: equals is called on it directly below.
        String testCompany = intent.getStringExtra("TEST_COMPANY");
        String injectorType = intent.getStringExtra("TEST_TYPE");

        Log.d("VardhanTech : "+TAG, "Company Name : "+testCompany);
        Log.d("VardhanTech : "+TAG, "Test Name : "+injectorType);

        if (testCompany.equals(getString(R.string.siemens))) {
            injectorId = 2;
        } else {
            injectorId = 1;
        }

        textViewManufacturer.setText("MANUFACTURER : " + testCompany);
        textViewInjector.setText("Type : " + injectorType);
        // The list is fetched only to log its size; the screen uses the single record loaded in
        // setInjectorData.
        List<Injectors> injectorsList = BussinessLogic.getAllInjectorsList(mContext);
        Log.d("VardhanTech : "+TAG, "Injectors Size : "+injectorsList.size());


        editTextPulse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, including the programmatic setText calls in loadData
                // and the step buttons, so any edit clears isTestDataUpdate.
                isTestDataUpdate = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextHz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isTestDataUpdate = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isTestDataUpdate = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextPressure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isTestDataUpdate = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only; the field keeps the out-of-range value and checkValidEntries rejects
                // it at Start. An empty field reads as "0", so clearing it raises no alert.
                int pressure = Integer.parseInt("0" + editTextPressure.getText().toString());
                if (pressure > 2000) {
                    showDialog("Alert", "Value should be range of 0 to 2000");
                }
            }
        });

        // Start colors itself green right away. It sends only when a test is loaded and every
        // field passes validation.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                buttonStart.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green));
                // A testingValue of 0 means no preset has been chosen since the screen opened.
                if (testingValue > 0) {
                    setDisableStartButtonAndEnableStopButton();
                    // checkValidEntries returns true when something is invalid and shows its own
                    // alert, so the test starts only on false.
                    if (!checkValidEntries()) {
                        // For example, full load has testingValue 3 and sends under testArray[2].
                        testStart(testArray[testingValue - 1]);
                    }
                } else {
                    buttonStart.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blueBackground));
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Alert");
                    builder.setMessage("Load Test First");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        });

        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                buttonStart.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blueBackground));
                buttonStop.setBackgroundColor(ContextCompat.getColor(mContext,R.color.red));
                // testStop clears isTestRunning before sending Stop, which cancels a Start still
                // waiting on testStart's 2 s delay.
                testStop();
            }
        });

        buttonOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // Sends pumpOFF, then swaps which pump button is enabled, so only the opposite
                // action can be pressed next.
                pumpOff();
                buttonOff.setBackgroundColor(ContextCompat.getColor(mContext,R.color.red));
                buttonOff.setEnabled(false);
                buttonOn.setBackgroundColor(ContextCompat.getColor(mContext,R.color.yellow));
                buttonOn.setEnabled(true);
            }
        });

        buttonOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySound.playSound(mContext);
                // Mirror of the Off handler: sends pumpON and leaves only Off enabled.
                pumpOn();
                buttonOff.setBackgroundColor(ContextCompat.getColor(mContext,R.color.yellow));
                buttonOff.setEnabled(true);
                buttonOn.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green));
                buttonOn.setEnabled(false);
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps to the graph layout; onBackPressed swaps back using
                // isGraphViewVisibilityOn.
                linearLayoutMain.setVisibility(View.GONE);
                linearLayoutGraph.setVisibility(View.VISIBLE);
                isGraphViewVisibilityOn = true;
            }
        });

        // Loads the injector record and summaries before polling starts, so presets 2 to 6 have
        // data on first use.
        setInjectorData();

        handler = new Handler();
        liveDataPolling = new Runnable() {
            public void run() {
                gettingLiveData();
                // The 2000 ms is counted from the end of each run. gettingLiveData does not wait
                // for the terminal's reply, because that request runs on its own thread.
                handler.postDelayed(this, 2000);
            }
        };

        // First poll comes 2 s after creation. onRestart schedules it the same way after onStop
        // has cleared the handler.
        handler.postDelayed(liveDataPolling, 2000);
    }

    /**
     * Returns 0 for an empty field. Otherwise the "0" prefix keeps the parse numeric, for example
     * "45" becomes "045", which is 45.
     */
    private int getPWMValue() {
        int pwmValue = 0;
        if(!editTextPWM.getText().toString().isEmpty()) {
            pwmValue = Integer.parseInt("0" + editTextPWM.getText().toString());
        }
        return pwmValue;
    }

    /**
     * Same parsing as getPWMValue, applied to the pressure field: empty gives 0 and "250" gives
     * 250.
     */
    private int getPressureValue() {
        int pressureValue = 0;
        if(!editTextPressure.getText().toString().isEmpty()) {
            pressureValue = Integer.parseInt("0" + editTextPressure.getText().toString());
        }
        return pressureValue;
    }

    /**
     * Builds a frame such as "DRV2{45}" for PWM 45. An empty field sends "DRV2{0}".
     */
    private void drv() {
        StringBuilder dataBuilder = new StringBuilder();
        dataBuilder.append("DRV2{");

        int pwmValue = Integer.parseInt("0" + editTextPWM.getText().toString());

        dataBuilder.append(pwmValue);

        dataBuilder.append("}");
        sendDataToTerminal(dataBuilder.toString());
    }

    /**
     * Clears only messages queued on the polling handler. The delayed Start in testStart uses a
     * separate Handler instance, so it is not affected.
     */
    public void stopHandler() {
        handler.removeMessages(0);
    }

    /**
     * Refreshes all seven test summaries and reloads the injector record from BussinessLogic for
     * injectorId.
     */
    private void setInjectorData() {
        String pulse = UnitrakPreferences.loadStringPreferences("Pulse", mContext);
        String frequency = UnitrakPreferences.loadStringPreferences("Frequency", mContext);
        String pressure = UnitrakPreferences.loadStringPreferences("Pressure", mContext);
        // For example, saved values "1000", "4" and "1000" give "uS 1000, Hz 4, 1000 Bar".
        String data = "uS "+pulse+", Hz "+frequency+", "+pressure+" Bar";

        if(pulse.length() > 0 && frequency.length() > 0 && pressure.length() > 0) {
            textViewCleanRunData.setText(data);
        }else {
            textViewCleanRunData.setText(mContext.getResources().getString(R.string.clean_run_content));
        }

//        Inj Opening Data
        if(isInjOpeningTestingRunning) {
            // Shown only in inj opening mode and built from the live fields, so after a DRV-1 step
            // it shows the new pressure. Otherwise the previous text stays.
            textViewInjOpeningData.setText("uS "+editTextPulse.getText().toString()+", Hz "+editTextHz.getText().toString()+", "+editTextPressure.getText().toString()+" Bar");
        }

        // Replaces any instance assigned earlier, including the result of updateInjector in
        // updateParametersDataInDatabase.
        injectors = BussinessLogic.getInjectorDetails(mContext, injectorId);

//        Other Five Data ie. Leak Test, Full Load, Emission, Low Idle, Pilot Inj
        if (injectors != null) {
            textViewLeakTestData.setText("uS "+injectors.getPulseWidthA()+", Hz "+injectors.getFrequencyA()+", "+injectors.getPressureA()+" Bar");
            textViewFullLoadData.setText("uS "+injectors.getPulseWidthB()+", Hz "+injectors.getFrequencyB()+", "+injectors.getPressureB()+" Bar");
            textViewEmissionData.setText("uS "+injectors.getPulseWidthC()+", Hz "+injectors.getFrequencyC()+", "+injectors.getPressureC()+" Bar");
            textViewLowIdleData.setText("uS "+injectors.getPulseWidthD()+", Hz "+injectors.getFrequencyD()+", "+injectors.getPressureD()+" Bar");
            textViewPilotInjData.setText("uS "+injectors.getPulseWidthE()+", Hz "+injectors.getFrequencyE()+", "+injectors.getPressureE()+" Bar");

        } else {
            textViewLeakTestData.setText(mContext.getResources().getString(R.string.clean_run_content));
            textViewFullLoadData.setText(mContext.getResources().getString(R.string.full_load_content));
            textViewEmissionData.setText(mContext.getResources().getString(R.string.emission_content));
            textViewLowIdleData.setText(mContext.getResources().getString(R.string.low_idle_content));
            textViewPilotInjData.setText(mContext.getResources().getString(R.string.pilot_inj_content));
        }
    }

    /**
     * Sets pulse, frequency and pressure; the time field is left as the user set it. Each setText
     * fires the field's watcher, so loading a preset clears isTestDataUpdate and can trigger the
     * pressure alert.
     */
    private void loadData(int pulse, String hz, int pressure) {
        editTextPulse.setText(pulse + "");
        editTextHz.setText(hz);
        editTextPressure.setText(pressure + "");
    }

    /**
     * If the system says a rationale should be shown, an explanation dialog comes first and the
     * request is made only on Ok. Otherwise the request is made at once.
     */
    private void setPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("These permissions needed for using application.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(TestingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(TestingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only recolors: Start green and Stop blue. No button's enabled state changes.
     */
    private void setDisableStartButtonAndEnableStopButton() {
        buttonStart.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green));
        buttonStop.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blueBackground));
    }

    /**
     * Only recolors, setting both Start and Stop back to blue; both stay clickable.
     */
    private void setEnableStartButtonAndDisbaledStopButton() {
        buttonStart.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blueBackground));
        buttonStop.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blueBackground));
    }

    /**
     * Checks pulse 0 to 4000, Hz 0 to 70, time 0 to 20 and pressure 0 to 2000. It collects one
     * message line per failing field into a single alert, and returns true when anything failed.
     */
    private boolean checkValidEntries() {

        String message = "";
        boolean isInvalid = false;

        if (editTextPulse != null) {
            // The separate isEmpty check is needed because an empty field parses as "0" = 0, which
            // would otherwise pass the range test.
            int pulse = Integer.parseInt("0" + editTextPulse.getText().toString());
            if (pulse < 0 || pulse > 4000 || editTextPulse.getText().toString().isEmpty()) {
                message = message + "Please Provide Pulse Value 0-4000\n";
                isInvalid = true;
            }
        } else {
            message = message + "Please Provide Pulse Value 0-4000\n";
            isInvalid = true;
        }

        if (editTextHz != null) {
            // Frequency is a float, so "70.5" becomes "070.5", which is 70.5; that is above 70 and
            // is rejected.
            float frequency = Float.parseFloat("0" + editTextHz.getText().toString());
            if (frequency < 0 || frequency > 70 || editTextHz.getText().toString().isEmpty()) {
                message = message + "Please Provide Hz Value 0-70.0\n";
                isInvalid = true;
            }
        } else {
            message = message + "Please Provide Hz Value 0-70.0\n";
            isInvalid = true;
        }

        if (editTextTime != null) {
            // Time is also a float, so "20.5" is rejected while "20" passes.
            float time = Float.parseFloat("0" + editTextTime.getText().toString());
            if (time < 0 || time > 20 || editTextTime.getText().toString().isEmpty()) {
                message = message + "Please Provide Time Value 0-20 Minutes\n";
                isInvalid = true;
            }
        } else {
            message = message + "Please Provide Time Value 0-20 Minutes\n";
            isInvalid = true;
        }

        if (editTextPressure != null) {
            int pressure = Integer.parseInt("0" + editTextPressure.getText().toString());
            if (pressure < 0 || pressure > 2000 || editTextPressure.getText().toString().isEmpty()) {
                // Last message, so it has no trailing newline.
                message = message + "Please Provide Pressure Value 0-2000";
                isInvalid = true;
            }
        } else {
            message = message + "Please Provide Pressure Value 0-2000";
            isInvalid = true;
        }

        if (isInvalid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Alert");
            builder.setMessage(message);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        return (isInvalid);
    }

    /**
     * Assumes checkValidEntries has passed, so every parse below sees non-empty, in-range text. It
     * saves clean run values, writes the current fields to the selected injector slot, sends the
     * parameter frame and schedules Start.
     */
    private void testStart(String testingName) {
        isTestRunning = true;
        isTestDataUpdate = true;

        // Preferences are written only for a clean run started outside inj opening mode, which is
        // what the clean run preset and summary read back.
        if(!isInjOpeningTestingRunning) {
            if(testingValue == 1) {
                UnitrakPreferences.savePreferences("Pulse", editTextPulse.getText().toString(), mContext);
                UnitrakPreferences.savePreferences("Frequency", editTextHz.getText().toString(), mContext);
                UnitrakPreferences.savePreferences("Pressure", editTextPressure.getText().toString(), mContext);
            }
        }

        // Runs before the frame is built; it also refreshes the summaries so they show the values
        // being sent.
        updateParametersDataInDatabase();

        // Hz is sent in tenths and truncated by intValue: "4" becomes 40, "4.5" becomes 45 and
        // "4.55" becomes 45.
        Double frequency = Double.parseDouble(editTextHz.getText().toString()) * 10;
        Double time = Double.parseDouble(editTextTime.getText().toString());
        // Time is truncated the same way, so "5.9" is sent as 5. With pulse 1000, Hz 4, pressure
        // 1000 and time 5 the suffix is "{1000,40,1000,5,999,999}".
        String parameters = "{" + Integer.parseInt(editTextPulse.getText().toString()) + "," + frequency.intValue() + "," + Integer.parseInt(editTextPressure.getText().toString()) + "," + time.intValue() + ",999,999}";

        // The parameter frame and "Start" each go out on their own thread and connection. Nothing
        // orders them except the 2000 ms delay below, so "Start" should reach the terminal after
        // the parameters. A Stop within those 2 s clears isTestRunning, and Start is not sent.
        sendDataToTerminal(testingName + parameters);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTestRunning) {
                    sendDataToTerminal("Start");
                }
            }
        }, 2000);
    }

    /**
     * For tests 2 to 6 it copies the fields into the matching slot A to E, then passes the record
     * to BussinessLogic.updateInjector and refreshes the summaries.
     */
    private void updateParametersDataInDatabase() {

        if (injectors != null) {
            // Same "0" prefix parsing as the getters; frequency stays text, as the slots store it.
            int pulseWidth = Integer.parseInt("0" + editTextPulse.getText().toString());
            String frequency = editTextHz.getText().toString();
            int pressure = Integer.parseInt("0" + editTextPressure.getText().toString());

            switch (testingValue) {
                case 2:
                    injectors.setPulseWidthA(pulseWidth);
                    injectors.setFrequencyA(frequency);
                    injectors.setPressureA(pressure);
                    break;
                case 3:
                    injectors.setPulseWidthB(pulseWidth);
                    injectors.setFrequencyB(frequency);
                    injectors.setPressureB(pressure);
                    break;
                case 4:
                    injectors.setPulseWidthC(pulseWidth);
                    injectors.setFrequencyC(frequency);
                    injectors.setPressureC(pressure);
                    break;
                case 5:
                    injectors.setPulseWidthD(pulseWidth);
                    injectors.setFrequencyD(frequency);
                    injectors.setPressureD(pressure);
                    break;
                case 6:
                    injectors.setPulseWidthE(pulseWidth);
                    injectors.setFrequencyE(frequency);
                    injectors.setPressureE(pressure);
                    break;
                default:
                    Log.d("VardhanTech : "+TAG, "Clean Test Started. So no Update Required");
                    break;
            }
        }

        // Called whether or not injectors is null, and the returned value becomes the new
        // injectors.
        injectors = BussinessLogic.updateInjector(mContext, injectors);

        // setInjectorData reloads the record by injectorId, so the summaries reflect what is
        // stored.
        setInjectorData();
    }

    /**
     * Blocks the calling thread. Here it is called only from the socket worker threads, never from
     * the UI thread. An interrupt is printed and ends the pause early.
     */
    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before the send, so the pending Start callback in testStart sees false
     * even if Stop's socket fails.
     */
    private void testStop() {
        isTestRunning = false;
        sendDataToTerminal("Stop");
    }

    /**
     * Fire-and-forget like every command; a failure shows only the "Device Disconnected" alert.
     */
    private void pumpOn() {
        sendDataToTerminal("pumpON");
    }

    private void pumpOff() {
        sendDataToTerminal("pumpOFF");
    }

    /**
     * An empty list leaves the charts showing their previous data. Otherwise all four charts are
     * rebuilt from scratch.
     */
    private void setLineChartData(List<TestReport> testReportList) {
        if (testReportList.size() > 0) {
            pulseValues.clear();
            frequencyValues.clear();
            pwmValues.clear();
            pressureValues.clear();

            // Each chart is cleared before new data is set, so no stale data set remains alongside
            // the new one.
            lineChart_uS.invalidate();
            lineChart_uS.clear();

            lineChart_Hz.invalidate();
            lineChart_Hz.clear();

            lineChart_BAR.invalidate();
            lineChart_BAR.clear();

            lineChart_PWM.invalidate();
            lineChart_PWM.clear();

            // The Y axes start at 0, so small readings are not stretched across the whole chart
            // height.
            lineChart_uS.getAxisLeft().setAxisMinimum(0);
            lineChart_uS.getAxisLeft().setTextSize(10f);

            lineChart_Hz.getAxisLeft().setAxisMinimum(0);
            lineChart_Hz.getAxisLeft().setTextSize(10f);

            lineChart_BAR.getAxisLeft().setAxisMinimum(0);
            lineChart_BAR.getAxisLeft().setTextSize(10f);

            lineChart_PWM.getAxisLeft().setAxisMinimum(0);
            lineChart_PWM.getAxisLeft().setTextSize(10f);

            // X is the report's position in the list (0, 1, 2 and so on), not a time value.
            int count = 0;
            for (TestReport testReport : testReportList) {
                pulseValues.add(new Entry(count, testReport.getPulseWidth()));
                // Frequency is stored as text, so the "0" prefix turns "4.5" into "04.5", which is
                // 4.5, and turns empty text into 0.
                float frequency = Float.parseFloat("0" + testReport.getFrequency());
                frequencyValues.add(new Entry(count, frequency));
                pwmValues.add(new Entry(count, testReport.getDrv1()));
                pressureValues.add(new Entry(count, testReport.getPressure()));
                count++;
            }

            LineDataSet lineDataSetPulse = new LineDataSet(pulseValues, "Pulse");
            LineDataSet lineDataSetFrequency = new LineDataSet(frequencyValues, "Frequency");
            LineDataSet lineDataSetPWM = new LineDataSet(pwmValues, "PWM");
            LineDataSet lineDataSetPressure = new LineDataSet(pressureValues, "Pressure");

            // Pulse and PWM are drawn red, frequency and pressure blue.
            lineDataSetPulse.setColor(Color.RED);
            lineDataSetFrequency.setColor(Color.BLUE);
            lineDataSetPWM.setColor(Color.RED);
            lineDataSetPressure.setColor(Color.BLUE);

            lineDataSetPulse.setDrawCircles(false);
            lineDataSetFrequency.setDrawCircles(false);
            lineDataSetPWM.setDrawCircles(false);
            lineDataSetPressure.setDrawCircles(false);

            lineDataSetPulse.setLineWidth(2f);
            lineDataSetFrequency.setLineWidth(2f);
            lineDataSetPWM.setLineWidth(2f);
            lineDataSetPressure.setLineWidth(2f);

            LineData lineDataPulse = new LineData(lineDataSetPulse);
            LineData lineDataFrequency = new LineData(lineDataSetFrequency);
            LineData lineDataPWM = new LineData(lineDataSetPWM);
            LineData lineDataPressure = new LineData(lineDataSetPressure);


            // The BAR chart shows pressure and the PWM chart shows each report's drv1 value.
            lineChart_uS.setData(lineDataPulse);
            lineChart_Hz.setData(lineDataFrequency);
            lineChart_BAR.setData(lineDataPressure);
            lineChart_PWM.setData(lineDataPWM);
        }
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Logs only; selecting a point changes nothing on the screen.
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Asks the terminal for one live reading on a worker thread. It stores the reply as a test
     * report on the UI thread, then moves the gauge and checks for pass or fail.
     */
    private void getLiveDataFromTerminal() {
        String liveData = "liveData";
        Log.d("VardhanTech : "+TAG, "Telnet Message : " + liveData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {

                    // Writes as ISO-8859-1. The reader below uses the platform default charset.
                    OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");

                    writer.write(liveData);
                    writer.flush();

                    // Short pause before the single read below.
                    sleep(200);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    char[] buffer = new char[1024];
                    // One read call; up to 1024 characters of whatever it returns make up the
                    // reply. A return of -1 at end of stream, or 0, skips processing.
                    int count = in.read(buffer);
                    if (count > 0) {

                        // new String(buffer) covers all 1024 slots. The substring keeps only the
                        // count characters actually read.
                        String response = new String(buffer).substring(0, count);

                        // This pause runs on the worker thread and delays the UI handoff by 1.5 s.
                        sleep(1500);

                        Log.d("VardhanTech : "+TAG, "Received Message -- " + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply that lands after the screen was closed is
                                // dropped, so it can't join the next session's reports.
                                if (response.length() > 0 && !isFinishing()) {
                                    // A null parse result means nothing is stored and the gauge
                                    // does not move.
                                    TestReportDTO testReportDTO = BussinessLogic.parseParameterData(response);
                                    if (testReportDTO != null) {
                                        // The stored report returned here drives the gauge, with
                                        // its pressure also shown as text.
                                        TestReport testReport = BussinessLogic.addTestReport(testReportDTO, mContext);
                                        pressureGauge.moveToValue(testReport.getPressure());
                                        pressureGauge.setLowerText("" + testReport.getPressure());
                                        // Any status other than "pass" or "fail" leaves the test
                                        // running. Each polled reply that carries a final status
                                        // fires the popup again.
                                        if (testReport.getTestStatus().equals("pass")) {
                                            testPass();
                                        }
                                        if (testReport.getTestStatus().equals("fail")) {
                                            testFail();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // On an IOException the try still closes the socket, and with it its streams.
                    writer.close();
                    // Reached only after a normal exchange.
                    in.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends one command without waiting for it. Each call opens a new connection to the configured
     * address on port 80 on a new thread, writes the text as ISO-8859-1, and reads and discards
     * one reply. Two calls made close together may reach the terminal in either order. Each call
     * has its own socket, closed however the call ends; a failure is printed and shown in an alert.
     */
    private void sendDataToTerminal(String command) {
        Log.d("VardhanTech : "+TAG, "Telnet Message : " + command);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {
                    OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");

                    writer.write(command);
                    writer.flush();
                    // Same 200 ms pause before the read as in the live data request.
                    sleep(200);
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            socket.getInputStream()));
                    char[] buffer = new char[1024];
                    // The reply is read once and discarded; nothing checks whether the terminal
                    // accepted the command.
                    in.read(buffer);
                    // Holds the connection for 1.5 s more before closing, keeping this worker
                    // thread busy that long.
                    sleep(1500);
                    writer.close();
                    in.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // showDialog posts to the UI thread, so it can be called from this worker
                    // thread.
                    showDialog("Alert", "Device Disconnected\n" + command + " not sent");
                }
            }
        }).start();
    }

    /**
     * Can be called from any thread: the builder runs on the UI thread, and is skipped once the
     * activity is finishing.
     */
    private void showDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        new AlertDialog.Builder(mContext)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        null).show();
                    } catch (WindowManager.BadTokenException e) {
                        // Raised when the window behind mContext is gone; the alert is dropped and
                        // logged.
                        Log.e("WindowManagerBad ", e.toString());
                    }
                }
            }
        });
    }

    /**
     * Starts this tick's live request, then redraws the charts from stored reports straight away.
     * This tick's reply is stored later on the UI thread, so the charts drawn here show replies
     * from earlier ticks.
     */
    private void gettingLiveData() {
        getLiveDataFromTerminal();

        // A null list leaves the charts and their animation untouched.
        List<TestReport> testReportList = BussinessLogic.getLastTenTestReport(mContext);
        if (testReportList != null) {
            setLineChartData(testReportList);
            lineChart_uS.animateX(1000);
            lineChart_Hz.animateX(1000);
            lineChart_BAR.animateX(1000);
            lineChart_PWM.animateX(1000);
        }

    }

    /**
     * Loads every stored test report and hands it to GenerateCSVFile only when write permission is
     * granted; otherwise it shows a toast and writes nothing.
     */
    private void generateCSV() {
        List<TestReport> testReportList = BussinessLogic.getAllTestReport(mContext);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            GenerateCSVFile.testingReport(testReportList, mContext);
        } else {
            Toast.makeText(this, "Testing Report Generation Failed Due to Write Permission", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Coming back to the screen starts the polling that onStop stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate does not run again on restart, so without this post polling would stay off
        // after onStop.
        handler.postDelayed(liveDataPolling, 2000);
    }

    /**
     * Leaving the screen stops polling until it comes back. Stored reports are deleted unless a
     * test is running, in which case the user is asked first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops first, so no new reports are added while the screen is hidden.
        stopHandler();
        if (isTestRunning) {
            // A YES in this dialog sends Stop, clears reports and finishes; a NO leaves the test
            // and its reports in place.
            showDialogWithTwoOptions();
        } else {
            BussinessLogic.deleteAllTestReports(mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press from the graph only returns to the main layout.
        if (isGraphViewVisibilityOn) {
            linearLayoutGraph.setVisibility(View.GONE);
            linearLayoutMain.setVisibility(View.VISIBLE);
            isGraphViewVisibilityOn = false;
        } else {
            // A running test needs confirmation. Otherwise stored reports are cleared and the
            // screen closes.
            if (isTestRunning) {
                showDialogWithTwoOptions();
            } else {
                BussinessLogic.deleteAllTestReports(mContext);
                finish();
            }
        }
    }

    /**
     * Ends the test on a "pass" reply: clears the running flag, recolors the buttons, shows the
     * pass popup, then attempts the CSV export.
     */
    private void testPass() {
        isTestRunning = false;
        setEnableStartButtonAndDisbaledStopButton();
        dialogTestResult.setContentView(R.layout.popup_pass);
        // setContentView replaces the dialog's views, so the OK button is looked up again after
        // each swap.
        btnOk = dialogTestResult.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTestResult.dismiss();
            }
        });
        // Transparent window background, so only the popup layout itself is visible.
        dialogTestResult.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTestResult.show();
        // Exports after the popup is shown. A missing write permission gives a toast, not an error
        // dialog.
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
        dialogTestResult.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTestResult.show();
        generateCSV();
    }

    /**
     * Confirms leaving during a test. YES stops the test, clears reports and finishes; NO only
     * dismisses.
     */
    private void showDialogWithTwoOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("Test is running.\nAre you sure to exit & stop testing?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                testStop();
                BussinessLogic.deleteAllTestReports(mContext);
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps the inj opening flag and the DRV-1 panel's visibility in step: open means flag set,
     * gone means cleared.
     */
    private void setVisibilityOfDRV1(boolean isVisible) {
        isInjOpeningTestingRunning = isVisible;
        if(isVisible) {
            linearLayoutDRV1.setVisibility(View.VISIBLE);
        }else {
            linearLayoutDRV1.setVisibility(View.GONE);
        }
    }
}
