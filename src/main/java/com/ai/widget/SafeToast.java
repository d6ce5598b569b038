/*
 * On API level 25 only, replaces the Handler inside a Toast's hidden mTN object with a wrapper
 * that catches and logs any Throwable raised while it dispatches messages. wrapToast is the entry
 * point: initReflection looks up the two private fields and caches them in static variables, then
 * replaceHandler reads the existing handler and installs the wrapper in its place. On other API
 * levels, or when any reflective step fails, the same toast is returned untouched.
 */
package com.ai.widget;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Locale;

import tv.athena.klog.api.KLog;

public class SafeToast {

    public static Field toastTnField;
    public static Field toastHandlerField;

    public static boolean isApi25() {
        return Build.VERSION.SDK_INT == 25;
    }

    public static void initReflection(Toast toast) throws Exception {
        if (toastTnField == null) {
            toastTnField = Toast.class.getDeclaredField("mTN"); //hidden field
            toastTnField.setAccessible(true);
        }
        // The handler field is resolved from the class of the first toast's TN object and then
        // reused for every later toast.
        if (toastTnField != null && toastHandlerField == null) {
            toastHandlerField = toastTnField.get(toast).getClass().getDeclaredField("mHandler");
            toastHandlerField.setAccessible(true);
        }
    }

    public static void replaceHandler(Toast toast) throws Exception {
        if (toastHandlerField != null && toastTnField != null) {
            Object tn = toastTnField.get(toast);
            Handler originHandler = (Handler) toastHandlerField.get(tn);

            SafeToastHandler secureHandler = new SafeToastHandler(originHandler);
            toastHandlerField.set(tn, secureHandler);
            KLog.i("SafeToast", "replace SafeHandler Success");
        } else {
            KLog.i("SafeToast", "replace SafeHandler Failed!");
        }
    }

    public static Toast wrapToast(Toast toast) {
        if (!isApi25()) return toast;
        try {
            initReflection(toast);
            replaceHandler(toast);
        } catch (Throwable e) {
            KLog.i("SafeToast", "replace SafeHandler Error! \n %s ", Log.getStackTraceString(e));
        }
        return toast;
    }

    public static class SafeToastHandler extends Handler {
        public Handler target = null;
        public String callerInfo = "";

        /**
         * Records the stack frame at index 6 as caller info when the stack is deeper than six
         * frames, so error logs can name a code location; otherwise the info stays empty.
         */
        public SafeToastHandler(Handler originHandler) {
            this.target = originHandler;
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            if (stacks.length > 6) {
                StackTraceElement codeLocator = stacks[6];
                this.callerInfo = String.format(Locale.US, "%s:%s(%s:%d)", codeLocator.getClassName(), codeLocator.getMethodName(), codeLocator.getFileName(), codeLocator.getLineNumber());
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                this.target.dispatchMessage(msg);
            } catch (Throwable e) {
                KLog.e("SafeToast", "SafeToastHandler dispatch Message Error! ### %s \n %s", null, this.callerInfo, Log.getStackTraceString(e));
            }

        }
    }
}
