package com.meltara.notificationwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.Toast;

import unnamed.WidgetUtils;

/**
 * Entry activity. Opened with the extra BUY from the "buyfull" setting, it tells that the option
 * belongs to the full version (this build sells nothing and grants nothing); opened without it,
 * it shows the general settings. It closes right away in both cases.
 */
public class MainActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the intent or the extra, the general settings are opened.
        if (getIntent() != null && getIntent().getBooleanExtra("BUY", false)) {
            Toast.makeText(this, WidgetUtils.getStringResource(this, R.string.onlyinfullversion), Toast.LENGTH_LONG).show();
        } else {
            // INVALID_APPWIDGET_ID opens settings that belong to no single widget.
            WidgetUtils.openPreferences(this, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The activity has no screen of its own, so it always closes here.
        finish();
    }
}
