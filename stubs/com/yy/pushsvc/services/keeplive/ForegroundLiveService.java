// Stand-in for the push SDK's keep-alive service (not served): keeps the process running while
// started; the vendor channels it kept alive are not here.
package com.yy.pushsvc.services.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundLiveService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
