// Stand-in for the push SDK's keep-alive job (not served): re-checks the channels' tokens when
// the scheduled job runs.
package com.yy.pushsvc.services.keeplive;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.yy.pushsvc.YYPushManager;

public class KeepLiveJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        YYPushManager.getInstance().checkChannel(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
