// Stand-in for the push SDK's offline-message fetch (not served): the push server keeps no
// offline messages here, so the service has nothing to fetch.
package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FetchOutlineMsgLocalService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
