// Stand-in for the push SDK's time helper (not served).
package com.yy.pushsvc.util;

import java.util.Calendar;

public class TimeUtil {
    /** Minutes from now until the next hour:minute of the clock (today, else tomorrow). */
    public static long calculateSchedulerDelay(Integer hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return (at.getTimeInMillis() - now.getTimeInMillis()) / 60000L;
    }
}
