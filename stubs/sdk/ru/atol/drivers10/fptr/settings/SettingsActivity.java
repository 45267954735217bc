// Stand-in for the ATOL driver 10 settings screen ru.atol.drivers10.fptr.settings.SettingsActivity.
// Started for result with the settings JSON in the extra "ECR_DEVICE_SETTINGS"; there is no device
// to search or configure here, so it hands the settings it was given back unchanged.
package ru.atol.drivers10.fptr.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SettingsActivity extends Activity {

    public static final String DEVICE_SETTINGS = "ECR_DEVICE_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(DEVICE_SETTINGS, getIntent().getStringExtra(DEVICE_SETTINGS));
        setResult(RESULT_OK, result);
        finish();
    }
}
