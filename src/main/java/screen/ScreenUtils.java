/*
 * Measures screen, window and system bar sizes and caches them, partly in a lazily created shared
 * instance and partly in static fields. init(Activity) fills every instance field from the
 * activity's display metrics, decor view and bars, and also overwrites the static real size. Decor
 * sizes come from measured view values, so calling init before layout stores 0 for them.
 * getRealWidth and getWindowWidth fall back step by step when nothing has been cached yet.
 */
package screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dralavo.commonutil.system.RuntimeContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.athena.klog.api.KLog;

public class ScreenUtils {
    public static ScreenUtils instance;
    public float density = 0;
    public DisplayMetrics displayMetrics;
    public int shortSide = 0;
    public int longSide = 0;
    public int windowWidth = 0;
    public int windowHeight = 0;
    public int statusBarHeight = 0;
    public int navigationBarHeight = 0;

    /**
     * Static caches shared by all callers; a positive realWidth short-circuits getRealWidth.
     */
    public static int realWidth = 0;
    public static int realHeight = 0;

    public static ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    /**
     * An Activity supplies its own window manager, while other contexts go through the
     * WINDOW_SERVICE system service; a missing manager yields null.
     */
    public static Display getDisplay(Context context) {
        WindowManager wm = null;
        if (context instanceof Activity) {
            wm = ((Activity)context).getWindowManager();
        } else {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = null;
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }

        return display;
    }

    public static int getRealWidth(Context context) {
        // The first positive value stays cached: once 1080 is stored, later calls return 1080
        // without querying the display, and only init overwrites it.
        if (realWidth > 0) {
            return realWidth;
        }
        Display display = getDisplay(context);
        if (display != null) {
            Point point = new Point();
            display.getRealSize(point);
            realWidth = point.x;
        }
        // Falls back to getWindowWidth when the display was unavailable or reported 0; a fallback
        // of 0 is not treated as cached, so the next call tries again.
        if (realWidth <= 0) {
            realWidth = getInstance().getWindowWidth();
        }
        return realWidth;
    }

    public static int getNavigationBarHeight(Activity cxt) {
        int result = 0;
        // Reads the framework's navigation_bar_height dimension only when hasNavigationBar reports
        // a bar; otherwise the result is 0.
        if (hasNavigationBar(cxt)) {
            Resources res = cxt.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;

    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar boolean; an id of 0 means the
        // resource was not found, which leaves the answer false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The qemu.hw.mainkeys system property, read through reflection, overrides the
            // resource: "1" forces false, "0" forces true, and any other value keeps the resource
            // answer.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // A reflection failure only prints the trace and keeps the resource-based answer.
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public final void logAssert(boolean condition, String message) {
        // Logs instead of throwing, so a failed check never interrupts the caller.
        if (!condition) {
            KLog.e("ScreenUtils", message);
        }
    }

    public int dpToPx(int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: density 2.75 and 10 dp give
        // 27.5 + 0.5, which truncates to 28. Before init, density is 0, so the result is 0.
        return (int) (density * dp + 0.5f);
    }

    public int getLongSide() {
        return longSide;
    }

    public final int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int result = 0;
        try {
            // Looks up the status bar height id through reflection on the framework's internal
            // dimension class; any failure falls through to the visible-frame approach below.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = activity.getResources().getDimensionPixelSize(x);
            return result;
        } catch (Exception e1) {
            // fall back to the top of the visible display frame
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Uses the top of the decor view's visible display frame as the height.
        result = rect.top;
        return result;
    }

    public int getShortSide() {
        return shortSide;
    }

    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        displayMetrics = activity.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // Independent of orientation: a 1080x2340 screen gives shortSide 1080 and longSide 2340 in
        // both portrait and landscape.
        shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        windowWidth = getDecorWidth(activity);
        windowHeight = getDecorHeight(activity);
        statusBarHeight = getStatusBarHeight(activity);
        navigationBarHeight = getNavigationBarHeight(activity);
        // Unlike getRealWidth, this always queries the display and overwrites both static real
        // sizes, including any cached width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        realWidth = point.x;
        realHeight = point.y;
        KLog.i("ScreenUtils", "init mHeightPixels:" + longSide + "，mStatusBarHeight" + statusBarHeight + "，mWindowHeightPixels" + windowHeight + "，mNavigationBarHeight=" + navigationBarHeight + "，sRealHeightPixels+" + realHeight);
    }

    public final int getDecorHeight(Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredHeight();
    }

    public int getWindowWidth() {
        int result = windowWidth;
        // Fallback chain when no window width is stored: first shortSide, then the runtime
        // context's display width. If every step gives 0, the result is only logged and 0 is
        // returned.
        if (result == 0) {
            result = shortSide;
            if (result == 0) {
                result = RuntimeContext.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            logAssert(result > 0, "Window Width must > 0, may be init first! ");
        }
        return result;
    }

    public final int getDecorWidth(Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredWidth();
    }
}
