/*
 * Shows SettingsFragment over the whole content area, with an up arrow in the action bar when
 * there is one.
 */
package com.sysavan.common;

import android.os.Bundle;

import app.base.BaseActivity;
import app.settings.SettingsFragment;

/**
 * The settings screen: hosts SettingsFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the fragment manager restores the fragment itself, so replacing it
        // again would only build a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
