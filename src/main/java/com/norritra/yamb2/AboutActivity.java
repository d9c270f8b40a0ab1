/*
 * Shows the about screen, filling the about text's format argument with the versionName the
 * PackageManager reports for this app's own package.
 */
package com.norritra.yamb2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Says what the app is and which version runs.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = "";
        try {
            // If the package lookup fails, the exception is only printed and the text is formatted
            // with the initial value of version.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.aboutText)).setText(getString(R.string.about_text, version));
    }
}
