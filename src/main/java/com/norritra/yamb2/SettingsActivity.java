package com.norritra.yamb2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: switches over the default preferences that MainActivity.onResume reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceActivity keeps these switches in the default shared preferences, which is
        // where MainActivity.onResume reads them.
        addPreferencesFromResource(R.xml.preferences);
    }
}
