/*
 * Plays a looping splash video from res/raw and, 7 s after creation, replaces itself with
 * MainActivity. Before the video is set up, onCreate reads injectors.json from assets and parses
 * it with Gson into a list of InjectorsDTO. The list is stored through
 * BussinessLogic.setAllInjectors. The parsing runs synchronously on the UI thread, so a large file
 * delays the first video frame.
 */
package in.talnera.crditester.screens;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talnera.crditester.R;
import in.talnera.crditester.dto.InjectorsDTO;
import in.talnera.crditester.util.BussinessLogic;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NewSplashActivity extends AppCompatActivity {

    // Splash screen timer
    private final int SPLASH_DISPLAY_TIME = 7000;

    Context mContext;
    VideoView splashVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_splash);

        mContext = this;

        splashVideoView = findViewById(R.id.splashVideo);

        // This runs before the video is set up, so the injector list is stored before MainActivity
        // or any later screen opens.
        addJsonData();

        try {
            final Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
            splashVideoView.setVideoURI(video);
            splashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // With looping on, playback restarts at the end and does not complete, so the
                    // video plays until the timer moves on.
                    mediaPlayer.setLooping(true);
                    splashVideoView.start();
                }
            });
            splashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fires 7000 ms after onCreate whether or not the video has played, unless Back has closed
        // the splash by then. finish() removes the splash screen from the back stack, so Back
        // does not return to it.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // Back closes the splash before the 7 s pass; this return stops MainActivity from
                // opening after that.
                if (isFinishing()) {
                    return;
                }
                // Start the main activity once the timer is over
                Intent i = new Intent(NewSplashActivity.this, MainActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_DISPLAY_TIME);
    }

    private void addJsonData() {
        String json;
        try {
            InputStream is = getAssets().open("injectors.json");

            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8 below.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            // The anonymous TypeToken subclass keeps the generic type ArrayList<InjectorsDTO>, so
            // the JSON array at the root maps to a list of DTOs. If opening or reading the asset
            // fails, the stack trace is printed and setAllInjectors is not called; a Gson parse
            // error is not an IOException and is not caught here.
            BussinessLogic.setAllInjectors(new Gson().fromJson(
                    json,
                    new TypeToken<ArrayList<InjectorsDTO>>() {
                    }.getType()), mContext
            );

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
