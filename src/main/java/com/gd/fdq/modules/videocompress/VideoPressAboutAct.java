/*
 * Displays the app's label and its package versionName on the about screen, both read through the
 * PackageManager.
 */
package com.gd.fdq.modules.videocompress;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.gd.fdq.modules.main.base.AbstractBaseActivity;
import com.gd.niuniu.battery.R;

public class VideoPressAboutAct extends AbstractBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_about_version)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the activity's own package, so the checked exception is wrapped in
            // an unchecked one and not handled.
            throw new IllegalStateException(e);
        }
    }
}
