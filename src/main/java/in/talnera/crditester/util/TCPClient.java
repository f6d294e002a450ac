/*
 * Holds one TCP connection to the device at SERVERIP:SERVERPORT. run() connects and then blocks in
 * a read loop, so it must run on a background thread; each chunk read is parsed with
 * BussinessLogic.parseParameterData and stored with addTestReport. sendMessage only has an effect
 * once run() has created the writer. stopClient clears mRun and closes the socket, which ends the
 * loop. The fields out, socket and mRun are shared between the reading thread and the callers.
 */
package in.talnera.crditester.util;

import android.content.Context;
import android.util.Log;

import in.talnera.crditester.dto.TestReportDTO;
import in.talnera.crditester.entities.TestReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient {

    private static final String TAG = TCPClient.class.getSimpleName();
    /**
     * Public and not final, so a new value is picked up by the next call to run().
     */
    public static String SERVERIP = "192.168.4.1"; // server IP address
    public static final int SERVERPORT = 80;
    private OnMessageReceived mMessageListener = null;
    /**
     * Read once per loop pass; clearing it stops the loop only after the current read returns or
     * throws.
     */
    private boolean mRun = false; // to control if you want to keep receiving message from server
    private PrintWriter out = null; // to write message thats to be sent to server
    private BufferedReader reader = null; // to receive message from server
    public Socket socket = null; // the socket which connective between client and server
    private String serverMessage;
    public Context mContext = null;

    /**
     * The listener is only checked for null in run(); passing null turns off the storing of
     * received data.
     */
    public TCPClient(OnMessageReceived listener, Context context) {
        mMessageListener = listener;
        mContext = context;
    }
    /**
     * Each call starts a new thread that writes the text as is, with no line ending added; before
     * run() has opened the stream, or after a write error, the message is dropped without notice.
     */
    public void sendMessage(final String message) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // PrintWriter swallows IOExceptions, and checkError flushes and reports
                    // whether one happened, which is the only way a broken stream shows up here.
                    if (out != null && !out.checkError()) {
                        out.print(message);
                        out.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    public void stopClient(){
        mRun = false;

        // Closing the socket makes a blocked read in run() throw, so the loop ends even while it
        // is waiting for data.
        if (socket!=null&&socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void run() {

        mRun = true;

        try {
            // A literal address is parsed directly; a host name would be resolved here, and a
            // failure goes to the outer catch and is logged.
            InetAddress serverAddr = InetAddress.getByName(SERVERIP);
            Log.e("VardhanTech : " + TAG, "SI: Connecting...");
            //create a socket to make the connection with the server
             socket = new Socket(serverAddr, SERVERPORT);
             try {
                Log.e("TCP Client", "C: Sent.");
                Log.e("TCP Client", "C: Done.");
                 out = new PrintWriter(socket.getOutputStream());
                //receives the message which the server sends back
                 reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // One buffer is reused for every read.
                char[] buffer = new char[1024];

                //in this while the client listens for the messages sent by the server
                while (mRun) {
                    // Blocks until data arrives and returns how many chars were read, at most
                    // 1024.
                    int read= reader.read(buffer);

                    // Keeps only the chars from this read, so leftover text from an earlier,
                    // longer read is cut off. Each read is treated as one whole device message,
                    // and no framing joins split messages or separates merged ones.
                    serverMessage = new String(buffer).substring(0,read);
                    if (serverMessage != null && mMessageListener != null) {
                        //Save the Data into DB
                        TestReportDTO testReportDTO = BussinessLogic.parseParameterData(serverMessage);
                        if(testReportDTO != null) {
                            // The result is logged only; a chunk that parses to null is skipped
                            // without storing.
                            TestReport testReport = BussinessLogic.addTestReport(testReportDTO, mContext);
                            if (testReport != null)
                                Log.d("VardhanTech : " + TAG, "TestReport Added with Id - " + testReport.getId());
                        }
                    }

                }

            } catch (Exception e) {
                 e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("VardhanTech : " + TAG, "SI: Error", e);
        }

    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    /**
     * Pauses the calling thread; an interrupt is printed and the method returns early.
     */
    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
