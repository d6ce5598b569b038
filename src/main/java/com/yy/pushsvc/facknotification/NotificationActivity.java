package com.yy.pushsvc.facknotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.FackManager;
import com.yy.pushsvc.FakeNotificationConfig;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.fack.R;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.ScreenUtil;

/**
 * Shows an in-app, notification-like banner for a NotificationEntity passed in the launch intent.
 * After a 2 s delay the banner slides down, and it slides away after the configured show time, on
 * a qualifying swipe, or on a click handled by ViewBuilder. onCreate builds the content through
 * ViewBuilder, reports the show, and installs a gesture detector that dispatchTouchEvent consults
 * first. finishAct is the single exit path: the isFinishAct flag makes the slide-up animation and
 * delayed finish run at most once, however many triggers fire.
 */
public class NotificationActivity extends Activity {
    /**
     * Minimum fling travel, in pixels, along one axis for a swipe to dismiss the banner.
     */
    private static final float FLIP_DISTANCE = 50;
    private static final String INTENT_ENTITY = "INTENT_ENTITY";
    /**
     * Delay in milliseconds before the banner content is added. Flings are also ignored until this
     * much time has passed since createTime.
     */
    private static final long NOTIFICATION_SHOW_DELAY = 2000;
    private static final String TAG = "NotificationActivity";
    private FakeNotificationConfig fackConfig = FackManager.getInstance().getFackConfig();
    private LinearLayout notificationView;
    private GestureDetector mDetector;
    private long createTime = 0;
    private boolean isFinishAct = false;
    private NotificationEntity entity;

    /**
     * In landscape the height is used, because heightPixels is then the shorter side. The banner
     * therefore keeps the width it would have in portrait.
     */
    private int getNotificationWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics2 = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics2);
        int width = outMetrics2.widthPixels;

        if (ScreenUtil.isLandscape(this)) {//横屏
            width = outMetrics2.heightPixels;
        }
        return width;
    }

    private void hideNavigation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);
    }

    /**
     * 延时隐藏展示的view
     */
    private void hideNotificationView() {
        PushLog.inst().log(TAG + ",showTime=" + fackConfig.getShowTime());
        // After fackConfig.getShowTime() milliseconds the banner closes itself, unless the
        // activity is already finishing.
        notificationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finishAct();
                }
            }
        }, fackConfig.getShowTime());
    }

    private void initDetector() {
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings in the first 2 s after creation are not consumed and fall through to
                // normal dispatch. Left, right and upward swipes of more than 50 px dismiss the
                // banner. A downward swipe returns false.
                if (System.currentTimeMillis() - createTime > NOTIFICATION_SHOW_DELAY) {
                    if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG + ",向左滑...");
                        finishAct();
                        return true;
                    } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG + ",向右滑...");
                        finishAct();
                        return true;
                    } else if (e1.getY() - e2.getY() > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG + ",向上滑...");
                        finishAct();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    private void reportShow(long msgId, String pushId, String channelType) {
        // Long.valueOf throws on a non-numeric pushId. Because reportShow runs inside onCreate's
        // try, that exception finishes the activity, although the delayed show was already posted.
        YYPushMsgDispacher.getInstance().onNotificationArrived(msgId, Long.valueOf(pushId), entity.payload.getBytes(), channelType, getApplicationContext(), 3);

        Property property = new Property();
        property.putString("msgid", String.valueOf(msgId));
        property.putString("pushid", String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToWellato("PushFackNotificationShow", channelType, property);
    }

    private void setStatusBarColor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the flag changes
        // alone.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void startMyself(Context context, NotificationEntity entity) {
        // A null entity starts nothing.
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_ENTITY, entity);
        context.startActivity(intent);
        PushLog.inst().log(TAG + ",startActivity()");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first. If it consumes the event, child views never
        // receive it. Any detector error is logged, and the event then goes through normal
        // dispatch.
        try {
            if (mDetector != null && mDetector.onTouchEvent(ev)) {
                return true;
            }
        } catch (Throwable ex) {
            PushLog.inst().log(TAG + ".erro= " + ex.toString());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the banner's own exit animation.
        overridePendingTransition(0, R.anim.notification_finish_exit);
    }

    public void finishAct() {
        try {
            // Auto-hide, swipes and clicks can all call this method. The flag lets only the first
            // call start the exit.
            if (isFinishAct) {
                return;
            }
            isFinishAct = true;

            // The slide-up animation takes 300 ms, and finish is posted at 400 ms so the animation
            // completes before the activity closes.
            topFinishToViewLocation(notificationView, 300L);
            notificationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isFinishing()) {
                            finish();
                        }
                    } catch (Throwable ex) {
                        PushLog.inst().log(TAG + ",finishAct,erro=" + ex);
                    }
                }
            }, 400L);

        } catch (Throwable ex) {
            PushLog.inst().log(TAG + ",finishAct,erro=" + ex);
            // If the animated exit cannot be started, the activity closes immediately.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PushLog.inst().log(TAG + ",onCreate()");
            createTime = System.currentTimeMillis();
            //传递过来的数据
            entity = (NotificationEntity) getIntent().getSerializableExtra(INTENT_ENTITY);

            hideNavigation();
            setStatusBarColor();
            setContentView(R.layout.notification_act);

            //要展示的View
            notificationView = (LinearLayout) findViewById(R.id.notification_view);
            // Only landscape overrides the layout width, using the value from
            // getNotificationWidth.
            if (ScreenUtil.isLandscape(this)) {//横屏
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notificationView.getLayoutParams();
                params.width = getNotificationWidth();
                notificationView.setLayoutParams(params);
            }
            NoficationBar nficationBar = new NoficationBar();
            boolean isDarkNotec = nficationBar.isDarkNotificationBar(this);
            notificationView.setBackgroundColor(isDarkNotec ? Color.BLACK : Color.WHITE);

            //填充内容
            final View view = new ViewBuilder().getNotificationView(entity, notificationView, this);
            if (view == null) {
                PushLog.inst().log(TAG + ",view=null");
                // A null view means ViewBuilder failed or found no content, so the activity closes
                // without showing or reporting.
                finish();
            } else {
                //延时展示
                notificationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The view is added only after the 2 s delay, and only if the activity
                            // has not begun finishing in the meantime. hideNotificationView then
                            // starts the show-time countdown from that moment.
                            if (!isFinishing() && notificationView != null) {
                                topMoveToViewLocation(notificationView, 300L);
                                notificationView.addView(view);
                                hideNotificationView();
                            }
                        } catch (Throwable ex) {
                            PushLog.inst().log(TAG + ".erro= " + ex.toString());
                        }
                    }
                }, NOTIFICATION_SHOW_DELAY);

                //上报
                reportShow(entity.msgId, entity.pushId, entity.channelType);
            }
            //手势
            initDetector();
        } catch (Throwable ex) {
            finish();
            PushLog.inst().log(TAG + ",onCreate(),erro=" + ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.inst().log(TAG + ",onDestroy");
    }

    public void topFinishToViewLocation(View pView, long duration) {
        // Translates from the view's own position to one full view height above it, so the banner
        // slides up out of sight. Visibility is then set to GONE.
        TranslateAnimation aiTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        Animation an = aiTop;
        an.setDuration(duration);
        pView.clearAnimation();
        pView.setAnimation(an);
        pView.setVisibility(View.GONE);
    }

    public void topMoveToViewLocation(View pView, long duration) {
        pView.setVisibility(View.VISIBLE);
        // Starts one view height above and moves to the resting position, so the banner slides
        // down into place.
        TranslateAnimation aiTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        Animation an = aiTop;
        an.setDuration(duration);
        pView.clearAnimation();
        pView.setAnimation(an);
    }
}
