package com.yy.pushsvc.locknotification;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Invisible activity that asks the system to dismiss the keyguard, then closes.
 */
public class DisableKeyguardActivity extends Activity {
    public static void launch(Application app) {
        app.startActivity(new Intent(app, DisableKeyguardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            km.requestDismissKeyguard(this, null);
        }
        finish();
    }
}
