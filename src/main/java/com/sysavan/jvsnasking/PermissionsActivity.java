/*
 * Walks through up to two settings screens in order, first the overlay permission and then a
 * device autostart screen, and afterwards opens HomeActivity and finishes. Each screen is started
 * for a result with its step number as the request code. onActivityResult then resumes with
 * askAfter(requestCode), so steps already done are skipped. Whether each step is needed comes from
 * boolean extras of the starting intent.
 */
package com.sysavan.jvsnasking;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.sysavan.HomeActivity;
import com.sysavan.R;
import com.sysavan.lamenvpkqh.AppHelper;

import app.base.BaseActivity;

/**
 * Asks for what the splash found missing (drawing over other apps, the maker's autostart), then goes on to Home.
 */
public class PermissionsActivity extends BaseActivity {
    /**
     * Step numbers, also used as request codes; askAfter(step) only runs the steps greater than
     * step.
     */
    private static final int OVERLAY = 1, AUTOSTART = 2;
    private final AppHelper helper = AppHelper.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // a screen recreated while a settings screen shows waits for that screen's result
        if (savedInstanceState == null) {
            askAfter(0);
        }
    }

    private void askAfter(int step) {
        Intent extras = getIntent();
        // A missing Perm_Overlay extra counts as granted, so only an explicit false asks; the
        // overlay screen exists only from API 23.
        if (step < OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !extras.getBooleanExtra("Perm_Overlay", true)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY);
            return;
        }
        if (step < AUTOSTART && (extras.getBooleanExtra("Is_Chinese", false) && !extras.getBooleanExtra("Perm_Chinese", false)
                || extras.getBooleanExtra("Is_Xiaomi", false) && !extras.getBooleanExtra("Perm_Xiaomi", false))) {
            // The first autostart intent that resolves is recorded as granted and opened before
            // the user acts on it. If none resolves, the step is skipped.
            for (Intent autostart : helper.autostartIntents) {
                if (getPackageManager().resolveActivity(autostart, 0) != null) {
                    helper.getPrefs(this, "Permissions").edit().putInt("chinesePermission", 1).apply();
                    startActivityForResult(autostart, AUTOSTART);
                    return;
                }
            }
        }
        startActivity(new Intent(this, HomeActivity.class).putExtra("Ref", "IntroActivity"));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is the step just finished, whatever the result code, so a screen the user
        // backed out of is not shown again.
        askAfter(requestCode);
    }
}
