/*
 * Reports whether the device's active network is connected Wi-Fi, and asks the platform to switch
 * Wi-Fi on.
 */
package in.talnera.crditester.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isOnWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void turnOnWifi(Context context) {
        // The Wi-Fi service is fetched from the application context, as the platform requires to
        // avoid leaking an activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }
}
