// Stand-in for the ATOL driver 8 settings screen com.atol.drivers.paycard.settings.SettingsActivity.
// It has no editor of its own: it hands back the settings it was given (extra "PAYCARD_DEVICE_SETTINGS").
package com.atol.drivers.paycard.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SettingsActivity extends Activity {
    public static final String DEVICE_SETTINGS = "PAYCARD_DEVICE_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(DEVICE_SETTINGS, getIntent().getStringExtra(DEVICE_SETTINGS));
        setResult(RESULT_OK, result);
        finish();
    }
}
