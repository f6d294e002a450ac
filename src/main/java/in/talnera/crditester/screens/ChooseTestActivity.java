/*
 * Lets the user choose injector, pump or rail testing for the company picked on the previous
 * screen. Each button passes its type string to setTags. setTags reads TEST_COMPANY from the
 * intent that started this screen and compares the type with the same string resources to pick the
 * testing activity. It then starts that activity with both TEST_COMPANY and TEST_TYPE.
 */
package in.talnera.crditester.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import in.talnera.crditester.R;
import in.talnera.crditester.util.PlaySound;

public class ChooseTestActivity extends AppCompatActivity{

    private static final String TAG = ChooseTestActivity.class.getSimpleName();
    private Context mContext;
    private ImageButton imgButtonInjector, imgButtonPump, imgButtonRail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_test);
        mContext = this;

        imgButtonInjector    =  findViewById(R.id.imgbtnInjector);
        imgButtonPump        =  findViewById(R.id.imgbtnPump);
        imgButtonRail        =  findViewById(R.id.imgbtnRail);

        imgButtonInjector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTags(getString(R.string.injector));
            }
        });

        imgButtonPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTags(getString(R.string.pump));
            }
        });

        imgButtonRail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTags(getString(R.string.rail));
            }
        });
    }

    private void setTags(String testType) {
        PlaySound.playSound(mContext);
        // This is null when the starting intent had no TEST_COMPANY extra, and it is forwarded
        // unchanged in that case.
        String testCompany = getIntent().getStringExtra("TEST_COMPANY");
        Log.d("DevLog : " + TAG, "Company Name : " + testCompany);

        Intent i = null;
        // Every button passes one of these same three resource strings, so the matching comparison
        // here sets i for any button click.
        if (testType.equals(getString(R.string.injector))) {
            i = new Intent(mContext, TestingActivity.class);
        }

        if (testType.equals(getString(R.string.pump))) {
            i = new Intent(mContext, PumpTestingActivity.class);
        }

        if (testType.equals(getString(R.string.rail))) {
            i = new Intent(mContext, RailTestingActivity.class);
        }

        i.putExtra("TEST_COMPANY", testCompany);
        // TEST_TYPE carries the same string the button passed, for example the value of
        // R.string.pump for the pump button.
        i.putExtra("TEST_TYPE", testType);
        startActivity(i);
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
