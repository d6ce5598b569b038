// Stand-in for the push SDK's network receiver (not served): tells its listeners when the
// connectivity changes.
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface OnNetworkChangeListener {
        void onNetworkChange();
    }

    private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();

    private final List<OnNetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;

    public static NetworkChangeReceiver getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void init(Context context) {
        if (!registered) {
            registered = true;
            context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void registerListener(OnNetworkChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (OnNetworkChangeListener listener : listeners) {
            listener.onNetworkChange();
        }
    }
}
