/*
 * Turns each LockInfo into a lock-screen page by looking up a template keyed by a number in the
 * payload JSON and rendering it through YYPushCustomViewUtil. Every page gets a
 * MyViewClickListener. On a click, the listener tries to get past the keyguard, broadcasts the
 * notification's intent, reports the click and closes the activity. gotoDisableKeyguard is the
 * fallback path, which starts DisableKeyguardActivity from the main looper.
 */
package com.yy.pushsvc.locknotification;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.OnViewClickListener;
import com.yy.pushsvc.template.PushNotModleUtil;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.template.ViewEntity;
import com.yy.pushsvc.template.YYPushCustomViewUtil;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.widget.ClipLinearview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewBuilder {

    private static final String TAG = "LockViewBuilder";
    /**
     * Both branches post to the main looper, so the launch runs after the current click handler
     * returns and the activity has called finish(). The delay is 0 ms on API 26 and later unless
     * the RomUtils check excludes the device, and 500 ms otherwise. The Application context is
     * used rather than the activity being finished.
     */
    public static void gotoDisableKeyguard(final Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !RomUtils.isOppo()) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisableKeyguardActivity.launch(act.getApplication());
                }
            }, 0);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisableKeyguardActivity.launch(act.getApplication());
                }
            }, 500);
        }

        //去除锁屏页面
    }

    /**
     * Non-static so it can call the outer reportClick; getNotificationView creates one per page.
     */
    public class MyViewClickListener implements OnViewClickListener {

        private Activity act;

        public MyViewClickListener(Activity act) {
            this.act = act;
        }

        /**
         * Returns false when there is no KeyguardManager or the API level is below 16.
         */
        private boolean isKeyguardLocked() {
            KeyguardManager km = (KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);

            if (km != null && Build.VERSION.SDK_INT >= 16) {
                return km.isKeyguardLocked();
            }

            return false;

        }

        @Override
        public void onViewClick(final Intent intent) {
            try {
                if (null != act) {
                    KeyguardManager km =
                            (KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
                    if (km != null) {
                        if (Build.VERSION.SDK_INT >= 26 && !RomUtils.isOppo()) {
                            KeyguardManager.KeyguardDismissCallback callback = new KeyguardManager.KeyguardDismissCallback() {

                                @Override
                                public void onDismissCancelled() {
                                    PushLog.inst().log("KeyguardDismissCallback,onDismissCancelled");
                                    super.onDismissCancelled();
                                }

                                @Override
                                public void onDismissError() {
                                    PushLog.inst().log("KeyguardDismissCallback,onDismissError");
                                    super.onDismissError();
                                }

                                @Override
                                public void onDismissSucceeded() {
                                    PushLog.inst().log("KeyguardDismissCallback,onDismissSucceeded");
                                    // The extra is added just before sending, so receivers of this
                                    // broadcast see it.
                                    intent.putExtra("notification_type", 2);
                                    act.sendBroadcast(intent);
                                    reportClick(intent);
                                    act.finish();
                                    super.onDismissSucceeded();
                                }
                            };
                            km.requestDismissKeyguard(act, callback);
                        } else {
                            if (isKeyguardLocked()) {
                                ViewBuilder.gotoDisableKeyguard(act);
                                reportClick(intent);
                                act.finish();
                            } else {
                                intent.putExtra("notification_type", 2);
                                act.sendBroadcast(intent);
                                reportClick(intent);
                                act.finish();
                            }

                        }
                    }
                }
            } catch (Throwable throwable) {
                PushLog.inst().log(TAG + ",onViewClick,erro=" + throwable);
            }
        }
    }

    /**
     * msgId defaults to 0 when absent. A missing pushId becomes the text "null" because
     * String.valueOf takes the Object overload. The channelType extra is passed to the reporter as
     * the caller.
     */
    private void reportClick(Intent intent) {
        if(intent!=null) {
            try {
                long msgId = intent.getLongExtra("msgId", 0);
                String pushId = intent.getStringExtra("pushId");
                String channelType = intent.getStringExtra("channelType");
                Property property = new Property();
                property.put("msgid", String.valueOf(msgId));
                property.put("pushid", String.valueOf(pushId));
                PushReporter.getInstance().reportNotificationEventToWellato("PushLockNotificationClicked", channelType, property);
            } catch (Throwable throwable){
                PushLog.inst().log(TAG+",reportClick,erro="+throwable);
            }
        }

    }

    /**
     * Entries with no template for their "yycustompushlargetype" value are skipped, and pages
     * whose parse returns no view are dropped. Bad JSON or a missing key throws, leaving the loop
     * and skipping handlePushImages; the caller then gets the pages built so far. The returned
     * list is never null.
     */
    public List<View> getNotificationView(final Activity act, ArrayList<LockInfo> entity, boolean isNightMode) {

        YYPushCustomViewUtil yyPushCustomViewUtil = null;

        List<View> views = new ArrayList<View>();

        try {

            yyPushCustomViewUtil = new YYPushCustomViewUtil();

            if (entity != null && entity.size() > 0) {

                for (LockInfo lockInfo : entity) {

                    ClipLinearview clipLinearview = new ClipLinearview(act);

                    // The background follows the night-mode flag so the template draws on a
                    // matching colour.
                    clipLinearview.setBackgroundColor(isNightMode ? Color.BLACK : Color.WHITE);

                    JSONObject jsonObject = new JSONObject(lockInfo.payload);

                    int customBigType = jsonObject.getInt("yycustompushlargetype");

                    String templateInfo = PushNotModleUtil.getInstance().getFromData("" + customBigType);

                    if (TextUtils.isEmpty(templateInfo)) {
                        continue;
                    }

                    // One YYPushCustomViewUtil instance is reused across entries and
                    // re-initialised with each entry's ids, payload and template.
                    yyPushCustomViewUtil
                            .init("" + lockInfo.pushId, lockInfo.msgId,lockInfo.channelType, 0, jsonObject,
                                    act, true, templateInfo,
                                    TemplateManager.getInstance().getConfig().getImgFailCallback());

                    ViewEntity params = yyPushCustomViewUtil
                            .parsePushCustomContent(false, clipLinearview, new MyViewClickListener(act));

                    if (params != null && params.mView != null) {

                        clipLinearview.addView(params.mView);

                        views.add(clipLinearview);
                    }

                }

            }

            // Runs once after all entries, even when the list was empty or null.
            yyPushCustomViewUtil.handlePushImages(null, 0);

        } catch (Throwable throwable) {

            PushLog.inst().log(TAG + ",showNotification(),erro=" + throwable.toString());
        }

        return views;
    }


}
