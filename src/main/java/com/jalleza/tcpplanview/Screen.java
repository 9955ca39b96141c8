package com.jalleza.tcpplanview;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The screen in front is AndroidUtils' current activity, which the
 * model and the data cache use to reach the resources and the plan view shown now.
 */
public class Screen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // again on each return to the front, e.g. to DataScreen from Settings
        AndroidUtils.getInstance().setActivity(this);
    }

    // runs the app's cleanup before the app is left
    void exitApp() {
        if (AndroidUtils.getInstance().exitAppDelegate != null) AndroidUtils.getInstance().exitAppDelegate.appCleanup();
    }
}
