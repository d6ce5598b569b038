/*
 * Base full-screen activity that hides the system bars, lays out into display cutouts, and reports
 * the cutout safe insets and screen rotation to subclasses through onSafeAreaChanged. onCreate
 * sets up the window. The immersive flags are reapplied on resume and on each focus change.
 * onResume calls applyCutoutInsets, which posts a delayed task that reads the insets, calls the
 * subclass and lazily starts an orientation listener. On each sensor event that listener rereads
 * the display rotation, and when the rotation maps to a new orientation code it schedules another
 * inset report. The orientation code and the listener live in per-instance fields reached through
 * static accessors.
 */
package com.drarorex.expressad.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.drarorex.expressad.foundation.state.RuntimeFlags;

import java.lang.reflect.Field;

public abstract class TYBaseActivity extends Activity {
    private static final String TAG = "TYBaseActivity";
    /**
     * Holds an orientation code, not a display rotation: 1, 2, 3 or 4 once a rotation has been
     * seen, and -1 before the first report.
     */
    private int rotation = -1;
    private OrientationEventListener orientationListener;
    /**
     * Looked up on the first readRotation call and reused after that.
     */
    private Display display;

    /**
     * 获取旋转
     *
     * @param context 上下文
     * @return int
     */
    public static int getRotation(TYBaseActivity context) {
        // Returns the current display rotation (0 to 3, the Surface.ROTATION_* values), or -1 when
        // it cannot be read; unlike getOrientation it reads the display on every call.
        return context.readRotation();
    }

    /**
     * 得到方向
     *
     * @param context 上下文
     * @return int
     */
    public static int getOrientation(TYBaseActivity context) {
        return context.rotation;
    }

    /**
     * 得到方向监听器
     *
     * @param context 上下文
     * @return {@link OrientationEventListener }
     */
    public static OrientationEventListener getOrientationListener(TYBaseActivity context) {
        return context.orientationListener;
    }

    private int readRotation() {
        if (display == null) {
            // API 30 and above use the activity's own display; older levels fall back to the
            // window manager's default display.
            if (Build.VERSION.SDK_INT >= 30) {
                display = this.getDisplay();
            } else {
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                display = wm.getDefaultDisplay();
            }
        }
        if (display == null) {
            return -1;
        }
        try {
            return display.getRotation();
        } catch (Throwable e) {
            return -1;
        }
    }

    private void applyImmersiveMode() {
        // Any error is swallowed, so a window that rejects these flags leaves the activity running
        // without them.
        try {
            // From API 19 IMMERSIVE_STICKY keeps the navigation bar hidden after the user swipes;
            // on older levels only HIDE_NAVIGATION is set, and the system clears it on the next
            // touch.
            if (Build.VERSION.SDK_INT >= 19) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                this.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before a content view is set, so subclasses must call
        // super.onCreate before setContentView; an exception anywhere in this block is swallowed.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            applyImmersiveMode();
            // Looks up and caches the display early, so later rotation reads skip that lookup.
            this.readRotation();
            // SHORT_EDGES lets the window draw into the cutout on API 28 and above, which is why
            // the safe insets are passed on to the subclass.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops sensor delivery so the listener no longer calls back into a destroyed activity.
        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }

    @Override
    public void onResume() {
        // Below API 29 a failure inside Activity.onResume is caught, and the framework's mCalled
        // flag is set by reflection so the framework does not throw SuperNotCalledException for
        // that call; if the reflection fails, the activity finishes instead.
        if (Build.VERSION.SDK_INT < 29) {
            try {
                super.onResume();
            } catch (Throwable t) {
                try {
                    Field field = Activity.class.getDeclaredField("mCalled");
                    field.setAccessible(true);
                    field.setBoolean(this, true);
                } catch (Throwable e) {
                    finish();
                }
            }
        } else {
            // From API 29 the call is made directly, and any exception propagates.
            super.onResume();
        }

        // While RuntimeFlags.immersiveDisabled is set, no insets are reported here, and no
        // orientation listener is started because the inset task starts it; onWindowFocusChanged
        // still applies the immersive flags.
        if (RuntimeFlags.immersiveDisabled) {
            return;
        }
        applyCutoutInsets();
        applyImmersiveMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can clear the hide-navigation flag when focus moves, so the flags are
        // reapplied on every change.
        applyImmersiveMode();
    }

    /**
     * 设置方向
     *
     * @param context   上下文
     * @param rotation  旋转
     */
    public static int setOrientation(TYBaseActivity context, int rotation) {
        // Returns the stored code, so the call can be used as an expression.
        return context.rotation = rotation;
    }


    /**
     * Runs on the UI thread half a second after each report is scheduled. orientation is the
     * display rotation in degrees (0, 90, 180, 270) or -1, and the safe insets are in pixels.
     * Without API 28, root insets or a cutout, all four insets are 0 and orientation is -1. Below
     * API 23 it is never called.
     */
    public abstract void onSafeAreaChanged(
            int orientation,
            int safeLeft,
            int safeRight,
            int safeTop,
            int safeBottom
    );
    private void markActivityCalled() {
        try {
            Field field = android.app.Activity.class.getDeclaredField("mCalled");
            field.setAccessible(true);
            field.setBoolean(this, true);
        } catch (Throwable e) {
            finish();
        }
    }

    private void initOrientationListener() {
        this.orientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int rotation) {
                int angle = getRotation(TYBaseActivity.this);
                if (angle < 0) angle = 0;
                if (angle == 1 && getOrientation(TYBaseActivity.this) != 1) {
                    setOrientation(TYBaseActivity.this, 1);
                    applyCutoutInsets();
                } else if (angle == 3 && getOrientation(TYBaseActivity.this) != 2) {
                    setOrientation(TYBaseActivity.this, 2);
                    applyCutoutInsets();
                } else if (angle == 0 && getOrientation(TYBaseActivity.this) != 3) {
                    setOrientation(TYBaseActivity.this, 3);
                    applyCutoutInsets();
                } else if (angle == 2 && getOrientation(TYBaseActivity.this) != 4) {
                    setOrientation(TYBaseActivity.this, 4);
                    applyCutoutInsets();
                }
            }
        };
        if (this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        } else {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }
    public final void applyCutoutInsets() {
        // Posting to the decor view runs the task on the UI thread half a second later, once the
        // view is attached, so getRootWindowInsets can return a value.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getRootWindowInsets needs API 23, so below that the whole report is skipped.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int SafeLeft = 0;
                        int SafeRight = 0;
                        int SafeTop = 0;
                        int SafeBottom = 0;
                        int orientation = -1;

                        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                        if ((insets != null) && (Build.VERSION.SDK_INT >= 28)) {
                            DisplayCutout displayCutout = insets.getDisplayCutout();
                            if (displayCutout != null) {
                                SafeLeft = displayCutout.getSafeInsetLeft();
                                SafeRight = displayCutout.getSafeInsetRight();
                                SafeTop = displayCutout.getSafeInsetTop();
                                SafeBottom = displayCutout.getSafeInsetBottom();
                                int r = getRotation(TYBaseActivity.this);
                                // Sets the orientation code from the current rotation on the first
                                // report, so the listener then reacts only to a later change;
                                // rotation 0 maps to 3, 1 to 1, 2 to 4, 3 to 2, and anything else
                                // to -1.
                                if (getOrientation(TYBaseActivity.this) == -1) {
                                    setOrientation(TYBaseActivity.this, r == 0 ? 3 : r == 1 ? 1 : r == 2 ? 4 : r == 3 ? 2 : -1);
                                    getOrientation(TYBaseActivity.this);
                                }
                                // Converts the Surface rotation to degrees, e.g. r = 3 gives 270;
                                // an unreadable -1 gives -1.
                                orientation = r != 0 ? r != 1 ? r != 2 ? r != 3 ? -1 : 270 : 180 : 90 : 0;
                            }
                        }
                        onSafeAreaChanged(orientation, SafeLeft, SafeRight, SafeTop, SafeBottom);
                        // The listener is created lazily on the first report. It is set back to
                        // null when the device cannot detect orientation, so a later report will
                        // try again. A report that runs after onDestroy starts none.
                        if (getOrientationListener(TYBaseActivity.this) == null && !isDestroyed()) {
                            startOrientationListener(TYBaseActivity.this);
                        }
                    }
                } catch (Throwable t) {
                    t.getMessage();
                }
            }
        }, 500);
    }


    /**
     * 开始方向监听器
     *
     * @param context 上下文
     */
    public static void startOrientationListener(final TYBaseActivity context) {
        // onOrientationChanged ignores the sensor angle it receives and rereads the display
        // rotation, treating an unreadable -1 as 0. It schedules a report only when the rotation
        // maps to a code different from the stored one, so a stream of events at one rotation
        // schedules nothing. Example: the stored code is 3 and the display turns to rotation 1, so
        // the code becomes 1 and one report is posted.
        context.orientationListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int rotation) {
                int angle = getRotation(context);
                if (angle < 0) angle = 0;
                if (angle == 1 && getOrientation(context) != 1) {
                    setOrientation(context, 1);
                    context.applyCutoutInsets();
                } else if (angle == 3 && getOrientation(context) != 2) {
                    setOrientation(context, 2);
                    context.applyCutoutInsets();
                } else if (angle == 0 && getOrientation(context) != 3) {
                    setOrientation(context, 3);
                    context.applyCutoutInsets();
                } else if (angle == 2 && getOrientation(context) != 4) {
                    setOrientation(context, 4);
                    context.applyCutoutInsets();
                }
            }
        };
        if (context.orientationListener.canDetectOrientation()) {
            context.orientationListener.enable();
        } else {
            context.orientationListener.disable();
            context.orientationListener = null;
        }
    }


}
