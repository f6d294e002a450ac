/*
 * Entry screen after the splash; it asks for permissions when created. Before Enter opens
 * ChooseCompanyActivity, the click checks several things in order: the GPS feature, the granted
 * permissions, the GPS provider, Wi-Fi, and whether the phone is on the device's network. If the
 * phone is not linked, connectAndTest turns Wi-Fi on when needed and, 5 s later, asks
 * UnitrakWifiManager to join the device's WPA2 network. The Enter button's background shows the
 * result. The button sits in a static field so the public static changeButtonBackground can reach
 * it. onResume refreshes the background, and onDestroy drops the Wi-Fi link.
 */
package in.talnera.crditester.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import in.talnera.crditester.R;
import in.talnera.crditester.util.NetworkUtil;
import in.talnera.crditester.util.PlaySound;
import in.talnera.crditester.util.UnitrakWifiManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate to this activity's button, so changeButtonBackground works only after some
     * MainActivity has been created.
     */
    public static ImageButton btnEnter;
    private static final String TAG = MainActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private AsyncTask<Void,Void,Void> mTask;
    Context mContext;
    MediaPlayer player;
    Boolean isConnectedWithUnitrakWifi;
    private WifiManager wifiManager;

    /**
     * Request code sent with the location settings intent in buildAlertMessageNoGps.
     */
    public static final int PERMISSIONS_REQUEST_ENABLE_GPS = 9003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        isConnectedWithUnitrakWifi = false;
        // Taken from the application context, as Android lint advises for WIFI_SERVICE, so the
        // manager does not hold on to this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // This runs on every creation; later Enter clicks check the grant again through
        // permissionStatus and request once more while it is missing.
        requestRequiredPermission();

        btnEnter = findViewById(R.id.btnEnter);

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaySound.playSound(mContext);

                // On hardware without GPS, every Wi-Fi and permission check is skipped and the
                // company screen opens directly.
                if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)){
                    // Of the four permissions requested, CHANGE_WIFI_STATE and the location
                    // access that joining the device's Wi-Fi needs are checked here.
                    if (permissionStatus()) {
                        // When this is false, checkGSPEnabled has already shown the enable-GPS
                        // dialog, so the click does nothing more.
                        if(checkGSPEnabled()){
                            if(NetworkUtil.isOnWifi(mContext)){
                                Log.d("DevLog : " + TAG , "Checking Wifi Connected with Device");
                                if(UnitrakWifiManager.isWifiConnectedWithDevice(mContext)) {
                                    Log.d("DevLog : " + TAG , "Wifi Connected with Device");
                                    Intent i = new Intent(MainActivity.this, ChooseCompanyActivity.class);
                                    startActivity(i);
                                } else{
                                    // connectAndTest returns at once; the join follows 5 s later.
                                    connectAndTest();
                                    Toast.makeText(mContext, "Connecting... Please wait...", Toast.LENGTH_LONG).show();
                                    Log.d("DevLog : " + TAG , "Wifi not connected with Device");
                                }
                            } else {
                                // When Wi-Fi is off, connectAndTest switches it on first and then
                                // tries the join after the delay.
                                connectAndTest();
                            }

                        }
                    } else {
                        requestRequiredPermission();
                    }
                }else {
                    //Device has no GPS feature
                    Intent i = new Intent(MainActivity.this, ChooseCompanyActivity.class);
                    startActivity(i);
                }
            }
        });

    }

    /**
     * Only the GPS provider counts here; other location providers being on does not pass this
     * check.
     */
    private boolean checkGSPEnabled() {
       final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
         {
            buildAlertMessageNoGps();
             return false;
         }
        else {
            return true;
        }
    }


    /**
     * The dialog cannot be cancelled and has only a Yes button, so the only way out is the
     * location settings screen.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This application requires GPS On to connect automatically, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new  DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent i = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, PERMISSIONS_REQUEST_ENABLE_GPS);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Returns true only when CHANGE_WIFI_STATE and ACCESS_FINE_LOCATION are granted to this package.
     */
    private boolean permissionStatus() {
        // CHANGE_WIFI_STATE is a normal permission that is granted at install when declared, so in
        // practice the location grant decides the result.
        int status = this.getPackageManager().checkPermission(Manifest.permission.CHANGE_WIFI_STATE, this.getPackageName());
        if (status == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void connectAndTest() {
        if (!NetworkUtil.isOnWifi(mContext)) {
            NetworkUtil.turnOnWifi(mContext);
        }

        // The 5 s wait is a delayed post on the UI thread's looper, so the screen stays responsive.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // When the join call returns false, nothing is shown and the button keeps its
                // current image.
                if(UnitrakWifiManager.ConnectToWPA2WifiNetwork(mContext)){
                    // If the join call succeeds but the phone is still not on the device's
                    // network, the button drops to the plain image; the next Enter click checks
                    // again.
                    if(UnitrakWifiManager.isWifiConnectedWithDevice(mContext)) {
                        Log.d("DevLog : " + TAG , "Connected with Device Succesfully");
                        changeButtonBackground(R.drawable.enter_connected);
                    } else {
                        Log.d("DevLog : " + TAG , "Device not connected");
                        Toast.makeText(mContext, "Connecting... Please wait...", Toast.LENGTH_LONG).show();
                        changeButtonBackground(R.drawable.enter);
                    }
                }
            }
        }, 5000L);
    }

    /**
     * This code, 11, tags both permission requests below so that a result callback can tell them
     * apart.
     */
    private int PERMISSION_REQUEST_CODE = 11;
    private void requestRequiredPermission() {
        // This is true only after an earlier denial; the explanation dialog then comes first, and
        // Cancel leaves the permissions ungranted. Both branches request the same four
        // permissions.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CHANGE_WIFI_STATE)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("These permissions needed for using application.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CHANGE_WIFI_STATE,
                                            Manifest.permission.ACCESS_WIFI_STATE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                    PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        } else {

            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this screen, for example after the location settings screen or
        // after joining Wi-Fi by hand, so the button shows the current link state.
        if (NetworkUtil.isOnWifi(mContext)) {
            if (UnitrakWifiManager.isWifiConnectedWithDevice(mContext)) {
                changeButtonBackground(R.drawable.enter_connected);
            } else {
                changeButtonBackground(R.drawable.enter);
            }
        } else {
            changeButtonBackground(R.drawable.enter);
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so callers must be on a looper thread; both
     * callers here are on the UI thread. The change shows 500 ms later, on whatever button
     * btnEnter holds at that moment.
     */
    public static void changeButtonBackground(final int backgroundImage) {
       new Handler().postDelayed(new Runnable() {

            public void run() {
                btnEnter.setBackgroundResource(backgroundImage);
            }

        }, 500L);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the device Wi-Fi link when this activity is destroyed, but not when it is only
        // recreated after a configuration change such as a rotation.
        if (!isChangingConfigurations()) {
            // DisconnectWifi gets mContext, which is this activity and is still usable while
            // onDestroy runs.
            UnitrakWifiManager.DisconnectWifi(mContext);
        }
    }
}
