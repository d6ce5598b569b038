// Stand-in for the push SDK's screen receiver (not served): notes screen on/off; the app's own
// lock-screen push reacts to the screen through PushService.onScreenAction.
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.core.log.PushLog;

public class ScreenChangeReceiver extends BroadcastReceiver {
    private static final ScreenChangeReceiver instance = new ScreenChangeReceiver();
    private boolean registered;

    public static ScreenChangeReceiver getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.getApplicationContext().registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.inst().log("ScreenChangeReceiver " + intent.getAction());
    }
}
