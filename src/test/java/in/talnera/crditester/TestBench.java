package in.talnera.crditester;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import in.talnera.crditester.bench.BenchStandIn;
import in.talnera.crditester.db.TalneRaDatabase;
import in.talnera.crditester.dto.TestReportDTO;
import in.talnera.crditester.util.BussinessLogic;
import in.talnera.crditester.util.TCPClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.Socket;
import java.util.concurrent.Callable;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a new database and the bench stand-in on this machine's port 80, in a fresh state for each test,
 * reached through the ip_address the app's resources give (the test overlay), and the waits for
 * the screens' worker threads.
 */
public class TestBench {

    private static BenchStandIn bench;

    public static void restart() throws Exception {
        // the app's database helper is a singleton: each test starts on its own new database
        Field database = TalneRaDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        if (bench != null) {
            bench.stop();
        }
        for (int tries = 0; ; tries++) {
            try {
                bench = BenchStandIn.start(TCPClient.SERVERPORT);
                break;
            } catch (BindException e) {
                // the old port is free once its accept thread has woken up
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
        TCPClient.SERVERIP = RuntimeEnvironment.getApplication().getString(R.string.ip_address);
    }

    /** Takes the bench off the network, as when it is out of reach. */
    public static void stop() throws Exception {
        bench.stop();
        // the port takes connections until the bench's accept thread has woken up
        waitFor(() -> {
            try (Socket probe = new Socket(TCPClient.SERVERIP, TCPClient.SERVERPORT)) {
                return false;
            } catch (IOException e) {
                return true;
            }
        });
    }

    /** One raw command on its own connection, as the screens send it; returns the reply. */
    public static String send(String command) throws IOException {
        try (Socket socket = new Socket(TCPClient.SERVERIP, TCPClient.SERVERPORT)) {
            socket.getOutputStream().write(command.getBytes(ISO_8859_1));
            byte[] buffer = new byte[1024];
            return new String(buffer, 0, socket.getInputStream().read(buffer), ISO_8859_1);
        }
    }

    /** The bench's live reading (a running test's final reading is taken by this call). */
    public static TestReportDTO reading() throws IOException {
        return BussinessLogic.parseParameterData(send("liveData"));
    }

    /** The bench's open connections: each keeps its own thread until the app closes it. */
    public static long openConnections() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("bench-connection")).count();
    }

    /** Makes the Wi-Fi connection report this network name, as it does once a network is joined. */
    public static void onWifi(String ssid) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /** Runs the main looper's due work until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
