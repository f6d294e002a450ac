/*
 * Shows six image buttons, and each click does two things at once: it sends a command string to
 * the test device and opens the test-type screen with the chosen company name. The send runs on
 * its own background thread with a fresh TCP socket, while startTestActivity runs straight away on
 * the UI thread. So the next screen usually opens before the socket has even connected. If the
 * send fails, the worker thread hands the failure to showDialog, which shows the alert on the UI
 * thread. The only value shared between screens is the TEST_COMPANY extra.
 */
package in.talnera.crditester.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import in.talnera.crditester.R;
import in.talnera.crditester.util.PlaySound;
import in.talnera.crditester.util.TCPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ChooseCompanyActivity extends AppCompatActivity{

    private static final String TAG = TestingActivity.class.getSimpleName();
    private Context mContext;
    private ImageButton imgButtonBosch, imageButtonDelphi,imageButtonDenso,imageButtonCummins,imageButtonSiemens,imageButtonCat;

    private String msg = "";

    byte buffer[] = new byte[250];
    InputStream inputStream = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_company);
        mContext = this;

        // Clears any TEST_COMPANY extra from the intent that started this screen; the company
        // handed onward is always set fresh in startTestActivity from the clicked button.
        getIntent().removeExtra("TEST_COMPANY");

        imgButtonBosch    =  findViewById(R.id.imgbtnBosch);
        imageButtonDelphi =  findViewById(R.id.imgbtnDelphi);
        imageButtonDenso  =  findViewById(R.id.imgbtnDenso);
        imageButtonCummins=  findViewById(R.id.imgbtnCummins);
        imageButtonSiemens=  findViewById(R.id.imgbtnSiemens);
        imageButtonCat    =  findViewById(R.id.imgbtnCat);

        imgButtonBosch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number in braces follows the button order, 1 for this button up to 6 for the
                // last; the send returns at once because its work is on a new thread.
                sendDataToTerminal("INJR{1}");
                startTestActivity(getString(R.string.bosch));
            }
        });

        imageButtonDelphi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToTerminal("INJR{2}");
                startTestActivity(getString(R.string.delphi));
            }
        });

        imageButtonDenso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToTerminal("INJR{3}");
                startTestActivity(getString(R.string.denso));
            }
        });

        imageButtonCummins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToTerminal("INJR{4}");
                startTestActivity(getString(R.string.cummins));
            }
        });

        imageButtonSiemens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToTerminal("INJR{5}");
                startTestActivity(getString(R.string.siemens));
            }
        });

        imageButtonCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToTerminal("INJR{6}");
                startTestActivity(getString(R.string.cat));
            }
        });
    }

    /**
     * Plays the click sound, then starts ChooseTestActivity, which reads the company name back
     * from the TEST_COMPANY extra in setTags.
     */
    private void startTestActivity(String testCompany) {
        PlaySound.playSound(mContext);
        Intent i = new Intent(mContext, ChooseTestActivity.class);
        i.putExtra("TEST_COMPANY", testCompany);
        startActivity(i);
    }

    /**
     * Opens a new socket to R.string.ip_address on port 80 for every call, writes the command as
     * ISO-8859-1, then logs one read of up to 1024 chars. The work runs off the UI thread because
     * Android rejects network calls there. Each call has its own socket, closed however the send
     * ends; a failed send is printed and shown in an alert.
     */
    private void sendDataToTerminal(final String strData) {

        Log.d("DevLog : " + TAG, "Telnet Message : " + strData);

        new Thread(new Runnable() {
            public void run() {

            // The address comes from a string resource read through mContext, so it can be changed
            // without touching this code.
            try (Socket socket = new Socket(mContext.getResources().getString(R.string.ip_address), TCPClient.SERVERPORT)) {
 
                OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                writer.write(strData);
                writer.flush();
                // This blocks only the worker thread, for 500 ms between the flush and the read.
                sleep(500);
                // This reader decodes with the platform default charset, while the writer above
                // encodes with ISO-8859-1.
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                int charsRead = 0;
                char[] buffer = new char[1024];

                // read returns -1 when the device closes the stream without sending anything, and
                // then nothing is logged; a reply longer than 1024 chars is only read in part.
                if ((charsRead = in.read(buffer)) > 0) {
                    // Keeps only the chars actually read: for a 12-char reply, the first 12 of the
                    // 1024-slot array are kept and the unused '\0' slots are dropped.
                    final String strReadData = new String(buffer).substring(0, charsRead);
                    sleep(1000);
                    Log.d("DevLog : " + TAG, "Received Message -- " + strReadData);
                }

                // Closing here and again when the try block ends is harmless, because a second
                // close on a Socket has no effect.
                writer.close();
                in.close();
                socket.close();

            } catch (IOException e) {
                // Catches failures from connecting, encoding, writing and reading alike; this code
                // runs on the worker thread, so the alert goes through showDialog.
                e.printStackTrace();
                showDialog("Alert", "Device Disconnected\n" + strData + " not sent");
            }
            }}).start();

    }

    /**
     * An interrupt is printed and swallowed, so the wait just ends early and the caller carries on
     * as if the full time had passed.
     */
    public  void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This can be called from any thread, because the dialog is built inside runOnUiThread.
     */
    private void showDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFinishing stays false while this screen is only covered by ChooseTestActivity,
                // so a late failure still builds the dialog; BadTokenException is caught for a
                // window that is already gone, so it is logged rather than crashing.
                if (!isFinishing()) {
                    try {
                        new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("WindowManagerBad ", e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
