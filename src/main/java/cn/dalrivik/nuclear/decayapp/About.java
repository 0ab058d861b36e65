/*
 * Builds a padded TextView in code as the whole screen, showing the app name and the versionName
 * that the PackageManager reports for this package.
 */
package cn.dalrivik.nuclear.decayapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the package lookup throws NameNotFoundException, version stays empty and the text
        // ends with "Version " alone.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText(getString(R.string.app_name) + "\nVersion " + version);
        setContentView(tv);
    }
}
