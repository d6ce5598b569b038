/*
 * Builds the banner content for NotificationActivity from a NotificationEntity. When
 * PushNotModleUtil has no template file for the entity's pushModel, it inflates a default title,
 * text and icon layout; otherwise it delegates to YYPushCustomViewUtil. Both paths route clicks
 * the same way: they add notification_type 3 to the target intent, broadcast it, report the click,
 * and close the banner through finishAct. Any failure while building is logged and yields null,
 * which the activity treats as a reason to finish.
 */
package com.yy.pushsvc.facknotification;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.fack.R;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.template.OnViewClickListener;
import com.yy.pushsvc.template.PushNotModleUtil;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.template.ViewEntity;
import com.yy.pushsvc.template.YYPushCustomViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBuilder {
    private static final String TAG = "FackViewBuilder";

    private void defaultClick(View rootView, final NotificationEntity entity, final NotificationActivity context) {
        // With a missing view, activity or entity, no click handler is attached.
        if (rootView == null || context == null || entity == null) return;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject data = new JSONObject(entity.payload);
                    // The click intent is rebuilt from the JSON payload on each click. Only
                    // JSONException is caught here, so other errors from building or sending the
                    // intent are not handled in this listener.
                    Intent intent = TemplateManager.getInstance().getClassIntent(data, entity.notificationId, entity.msgId, entity.channelType);
                    intent.putExtra("notification_type", 3);
                    context.sendBroadcast(intent);
                    reportClick(intent);

                    context.finishAct();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void reportClick(Intent intent) {
        if (intent != null) {
            try {
                // The report values come from the intent's extras, not the entity. A missing msgId
                // reports as 0, and a missing pushId as the string "null".
                long msgId = intent.getLongExtra("msgId", 0);
                String pushId = intent.getStringExtra("pushId");
                String channelType = intent.getStringExtra("channelType");

                Property property = new Property();
                property.putString("msgid", String.valueOf(msgId));
                property.putString("pushid", String.valueOf(pushId));
                PushReporter.getInstance().reportNotificationEventToWellato("PushFackNotificationClicked", channelType, property);
            } catch (Throwable ex) {
                PushLog.inst().log(TAG + ",reportClick,erro=" + ex);
            }
        }
    }

    /**
     * 填充数据
     */
    public View getNotificationView(NotificationEntity entity, LinearLayout rootView, NotificationActivity context) {
        YYPushCustomViewUtil viewUtil = new YYPushCustomViewUtil();
        View view = null;
        try {
            JSONObject data = new JSONObject(entity.payload);
            PushNotModleUtil pushNotModleUtil = PushNotModleUtil.getInstance();
            // pushModel is appended to "" to turn it into the lookup key. An empty result selects
            // the default layout.
            String fackViewFile = pushNotModleUtil.getFromData(entity.pushModel + "");
            if (TextUtils.isEmpty(fackViewFile)) {//默认的样式
                String title = entity.title;
                String content = entity.desc;

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // attachToRoot is false because NotificationActivity adds the view to rootView
                // itself after its show delay.
                view = layoutInflater.inflate(R.layout.view_notification_default, rootView, false);

                ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
                iv_head.setImageResource(TemplateManager.getInstance().getConfig().getSmallIconResourceId());

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(title);

                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(content);

                NoficationBar nficationBar = new NoficationBar();
                boolean isDarkNotify = nficationBar.isDarkNotificationBar(context);
                // Text keeps the layout's colours unless the system notification bar is dark, in
                // which case it turns white to contrast with the black background the activity
                // sets.
                if (isDarkNotify) {//黑色
                    tv_title.setTextColor(Color.WHITE);
                    tv_content.setTextColor(Color.WHITE);
                }
                defaultClick(view, entity, context);
            } else {
                // Hands the template renderer the entity's ids, the parsed payload and the
                // template file. It also passes the configured image-failure callback from
                // TemplateManager.
                viewUtil.init(entity.pushId, entity.msgId, entity.channelType, entity.notificationId, data, context, false, fackViewFile, TemplateManager.getInstance().getConfig().getImgFailCallback());
                ViewEntity entityV = viewUtil.parsePushCustomContent(false, rootView, new MyViewClickListener(context));
                // A null ViewEntity, or one without a view, leaves view null, so the caller
                // finishes the activity.
                if (entityV != null && entityV.mView != null) {
                    view = entityV.mView;
                }

                if (view != null) {
                    // Images are handled only once a template view exists.
                    viewUtil.handlePushImages(null, entity.notificationId);
                }
            }
        } catch (Throwable ex) {
            PushLog.inst().log(TAG + ",showNotification(),erro=" + ex.toString());
        }
        return view;
    }

    /**
     * Click route for template views. It is an inner, non-static class so it can call the
     * enclosing builder's reportClick.
     */
    public class MyViewClickListener implements OnViewClickListener {
        private NotificationActivity act;

        public MyViewClickListener(NotificationActivity act) {
            this.act = act;
        }

        @Override
        public void onViewClick(Intent intent) {
            intent.putExtra("notification_type", 3);
            act.sendBroadcast(intent);
            reportClick(intent);

            act.finishAct();
        }
    }
}
