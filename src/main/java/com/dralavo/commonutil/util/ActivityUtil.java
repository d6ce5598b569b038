package com.dralavo.commonutil.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * Finds the Activity behind a Context; tells whether an app is installed.
 */
public final class ActivityUtil {
    private ActivityUtil() {
    }

    /** The Activity the context is or wraps, null when there is none (e.g. the application). */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Whether the package is installed; flags go to PackageManager.getPackageInfo. */
    public static boolean isAppInstalled(String packageName, int flags) {
        try {
            RuntimeContext.getContext().getPackageManager().getPackageInfo(packageName, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
