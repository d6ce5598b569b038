package com.yy.pushsvc.template;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells whether the notification bar is dark (night mode), to choose the templates' dark colours.
 */
public class NoficationBar {
    public boolean isDarkNotificationBar(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}
