package in.talnera.crditester.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Joins and leaves the test bench's own WPA2 Wi-Fi network.
 */
public class UnitrakWifiManager {

    private static final String TAG = UnitrakWifiManager.class.getSimpleName();
    public static final String DEVICE_SSID = "CRDI_TESTER";
    public static final String DEVICE_PASSWORD = "talnera123";

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True when the current Wi-Fi network is the bench's. Android reports the SSID in quotes.
     */
    public static boolean isWifiConnectedWithDevice(Context context) {
        WifiInfo wifiInfo = getWifiManager(context).getConnectionInfo();
        return wifiInfo != null && ("\"" + DEVICE_SSID + "\"").equals(wifiInfo.getSSID());
    }

    /**
     * Reuses the bench's saved network or adds it, then enables it and reconnects. Returns whether
     * enabling worked.
     */
    public static boolean ConnectToWPA2WifiNetwork(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        String ssid = "\"" + DEVICE_SSID + "\"";
        int networkId = -1;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration configuration : configuredNetworks) {
                if (ssid.equals(configuration.SSID)) {
                    networkId = configuration.networkId;
                }
            }
        }
        if (networkId == -1) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = ssid;
            configuration.preSharedKey = "\"" + DEVICE_PASSWORD + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            networkId = wifiManager.addNetwork(configuration);
        }
        Log.d("DevLog : " + TAG, "Bench network id : " + networkId);
        wifiManager.disconnect();
        boolean isEnabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return isEnabled;
    }

    /**
     * Leaves the bench's network; any other network is left alone.
     */
    public static void DisconnectWifi(Context context) {
        if (isWifiConnectedWithDevice(context)) {
            getWifiManager(context).disconnect();
        }
    }
}
