/*
 * Turns push messages that arrive as JSON from a push channel into broadcasts to
 * YYPushMsgReceiver, limited to the app's own package, and records and reports each one. There are
 * three paths: dispacthMsg and innerDispacthMsg handle one live message, dispacthUnreadMsg gathers
 * a batch of unread messages into a single broadcast, and dispatchNotification forwards an arrived
 * or clicked notification. The live and unread paths drop any msgid that TokenStore already holds
 * and save new ones through TokenStore. All three paths report to PushReporter, and for channels
 * with a known mask they also record statistics in PushDBHelper and send them over HTTP. Failures
 * are caught and logged, so callers get false or nothing back instead of an exception.
 */
package com.yy.pushsvc.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.bridge.IPreMsgAdapter;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.bridge.YYPushMsgReceiver;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.util.JsonUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDispatcher {
    public static final String TAG = "NotificationDispatcher";

    /**
     * Parses the payload as a JSON object, sets "pushid" and "msgid" on it (overwriting any
     * existing keys) and serializes it again; for example {"a":1} with pushId 5 and msgId 9 gains
     * "pushid":5 and "msgid":9. If the payload does not parse, the exception is logged and the
     * payload is returned unchanged.
     */
    private static String addPushid(String payload, long pushId, long msgId) {
        try {
            JSONObject jo = new JSONObject(payload);
            jo.put("pushid", pushId);
            jo.put("msgid", msgId);
            payload = jo.toString();
        } catch (Throwable t) {
            PushLog.inst().log("NotificationDispatcher.addPushid exception:" + Log.getStackTraceString(t));
        }
        return payload;
    }

    /**
     * Returns true only when innerDispacthMsg completes its whole sequence; text that is not a
     * JSON object is logged and yields false.
     */
    public static boolean dispacthMsg(Context context, String channelType, String msgContext) {
        JSONObject jsonObject;
        boolean bRet = false;
        try {
            jsonObject = new JSONObject(msgContext);
            PushLog.inst().log(TAG, "[dispacthMsg] msgContext:" + msgContext);
            bRet = innerDispacthMsg(context, channelType, jsonObject);
        } catch (JSONException e) {
            PushLog.inst().log("NotificationDispatcher.dispacthMsg error: " + StringUtil.exception2String(e));
        }

        return bRet;
    }

    /**
     * The lock is on the class and is taken only by this method, so unread batches run one at a
     * time, but they are not serialized against the live or notification paths.
     */
    synchronized public static void dispacthUnreadMsg(Context context, String channelType, JSONArray unreadMsgArray) {
        try {
            JSONArray pushNotificationArray = new JSONArray();
            PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg unreadMsg size:" + unreadMsgArray.length());
            boolean bDuplicateMsg = false;

            // PushReporter is initialised with the application context before the loop reports
            // events through it.
            PushReporter.getInstance().init(context.getApplicationContext());
            for (int i = 0; i < unreadMsgArray.length(); i++) {
                JSONObject unreadJsonObject;
                try {
                    // Each element is read as a string and parsed on its own, so one malformed
                    // entry is logged and skipped without ending the batch.
                    unreadJsonObject = new JSONObject(unreadMsgArray.getString(i));
                } catch (JSONException e) {
                    PushLog.inst().log("NotificationDispatcher.dispacthUnreadMsg skip invalid entry:" + Log.getStackTraceString(e));
                    continue;
                }
                long msgID = JsonUtil.getLongFromJsonObject(unreadJsonObject, "msgid");
                long pushID = JsonUtil.getLongFromJsonObject(unreadJsonObject, "pushid");
                String title = JsonUtil.getStringFromJsonObject(unreadJsonObject, "title");
                String desc = JsonUtil.getStringFromJsonObject(unreadJsonObject, "desc");
                // This report runs before the duplicate check, so every parsed entry is counted,
                // including ones that are then dropped.
                reportAllUnreadMsg(channelType, msgID, pushID);

                bDuplicateMsg = TokenStore.getInstance().isDuplicateMsg(msgID);
                if (bDuplicateMsg) { //检测是否已经在DB存在，如果存在则直接丢弃该Msg
                    PushLog.inst().log("NotificationDispatcher.reportUnreadMsg from json msgid=" + msgID + ", db has same msgid and fiter the pushmsg.");
                    continue;
                }

                // Arrival is reported only for entries that passed the duplicate check.
                ApmReportTools.reportPushArrival(channelType);

                String payLoad = JsonUtil.getStringFromJsonObject(unreadJsonObject, "payload");
                // The payload inside the broadcast carries the same ids as the entry itself, so
                // the receiver can read them from either place.
                payLoad = addPushid(payLoad, pushID, msgID); //把pushid和msgid写入payload

                JSONObject notificationJonObject = new JSONObject();
                notificationJonObject.put("msgid", msgID);
                notificationJonObject.put("payload", payLoad);
                notificationJonObject.put("pushid", pushID);
                notificationJonObject.put("title", title);
                // The entry's "desc" field is forwarded under the key "text".
                notificationJonObject.put("text", desc);

                //组装JSONArray document, 已保存的msg已被过滤，不再广播
                pushNotificationArray.put(notificationJonObject);
                
                // Reports the unread fetch events and a PushMessageArrived event for each entry
                // that was kept.
                reportUnreadMsg(context, channelType, msgID, pushID);

                PushDBHelper.PushRecvMsg recvMsg = new PushDBHelper.PushRecvMsg(msgID, String.valueOf(TokenStore.getInstance().getBindAccount()), channelType, TokenStore.getInstance().getTokenByType(channelType));
                // Saving happens inside the loop, after the entry is queued. If an exception ends
                // the loop early, entries saved so far stay saved but no broadcast is sent.
                TokenStore.getInstance().saveRecvMsg(recvMsg); //消息存入DB
            }

            // All kept entries go out in one broadcast as a JSON array string with pushType 1;
            // when every entry was skipped or dropped, nothing is broadcast.
            if (pushNotificationArray.length() > 0) {
                PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg has newJsonArray=" + pushNotificationArray);
                Intent intent = new Intent(context, YYPushMsgReceiver.class);
                intent.putExtra("ChannelType", channelType);
                intent.putExtra("unreadMsgJson", pushNotificationArray.toString());
                // Limiting the intent to the app's own package keeps the broadcast inside this
                // app.
                intent.setPackage(context.getApplicationContext().getPackageName());
                intent.putExtra("pushType", 1);
                context.sendBroadcast(intent);
            } else {
                PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg has no unreadMsg");
            }
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.dispacthUnreadMsg exception: " + Log.getStackTraceString(e));
        }

    }

    /**
     * Parses the text and delegates with efoxType 0; a parse error or any later throwable is
     * logged.
     */
    public static void dispatchNotification(Context context, String broadcastType, String channelType, String jsonText) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonText);
            dispatchNotification(context, broadcastType, channelType, jsonObject, 0);
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.dispatchNotification error: "
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null when the key is absent or get throws. A nested JSONObject is copied into a new
     * HashMap; any other value is cast directly to a Map.
     */
    private static Map<String, String> getMapFromJsonObject(JSONObject jObj, String key) {
        if (jObj.has(key)) {
            try {
                // org.json stores a nested object as a JSONObject, not a Map, so a JSONObject
                // under "MsgData" is copied into a Map of string values.
                Object value = jObj.get(key);
                if (value instanceof JSONObject) {
                    JSONObject obj = (JSONObject) value;
                    Map<String, String> map = new HashMap<>();
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        // optString turns each value into text, so a number 3 becomes "3".
                        map.put(k, obj.optString(k));
                    }
                    return map;
                }
                return  (Map<String, String>)value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
       }
        return null;
    }

    /**
     * The order is: duplicate check, arrival report, DB save, optional payload rewrite, broadcast,
     * statistics, then the event report. The result becomes true only after the statistics step,
     * so a throw before that point returns false even if the broadcast was already sent.
     */
    public static boolean innerDispacthMsg(Context context, String channelType, JSONObject jsonObject) {
        boolean isNotificationShow = false;
        boolean isDuplicateMsg = false;
        try {
            long msgID = JsonUtil.getLongFromJsonObject(jsonObject, "msgid");
            isDuplicateMsg = TokenStore.getInstance().isDuplicateMsg(msgID);
            if (isDuplicateMsg) { //检测是否已经在DB存在，如果存在则直接丢弃该Msg
                PushLog.inst().log("NotificationDispatcher.innerDispacthMsg msgid=" + msgID + ",db has same!");
                return false;
            }

            ApmReportTools.reportPushArrival(channelType);
            String payLoad = JsonUtil.getStringFromJsonObject(jsonObject, "payload");
            long pushID = JsonUtil.getLongFromJsonObject(jsonObject, "pushid");
            PushDBHelper.PushRecvMsg recvMsg = new PushDBHelper.PushRecvMsg(msgID,
                    String.valueOf(TokenStore.getInstance().getBindAccount()),
                    channelType, TokenStore.getInstance().getTokenByType(channelType));
            TokenStore.getInstance().saveRecvMsg(recvMsg); //消息先存入DB，然后发送广播

            // The pre-message adapter is optional. If the payload is not JSON or the adapter
            // throws, the error is logged and the original payload is kept.
            try {
                IPreMsgAdapter preMsgAdapter = YYPushCallBackManager.getInstance().getPreMsgAdapter();
                if (preMsgAdapter != null) {
                    JSONObject payloadJsonObject = new JSONObject(payLoad);
                    payLoad = preMsgAdapter.getPayload(payloadJsonObject).toString();
                }
            } catch (Throwable t) {
                PushLog.inst().log("NotificationDispatcher.innerDispacthMsg IPreMsgAdapter/erro= " + t);
            }

            PushLog.inst().log("NotificationDispatcher.innerDispacthMsg from json msgid=" + msgID + ", channeltype = " + channelType);
            Intent intent = new Intent(context, YYPushMsgReceiver.class);
            // Only FCM messages have their MsgData copied into the intent. It is copied into a
            // HashMap because that is the Serializable map type putExtra accepts, and the extra is
            // added only when the map is non-empty.
            if (channelType.equals("FCM")) { //FCM消息附带MsgData
                Map<String, String> msgdataMap = getMapFromJsonObject(jsonObject, "MsgData");
                HashMap<String, String> tmpHashMap = new HashMap<>();
                if (msgdataMap != null) {
                    for (Map.Entry<String, String> entry : msgdataMap.entrySet()) {
                        tmpHashMap.put(entry.getKey(), entry.getValue());
                    }
                }

                if (tmpHashMap.size() > 0) {
                    PushLog.inst().log("TokenStore.dispacthMsg put msgdata to intent, msgdata:" + tmpHashMap.toString());
                    intent.putExtra("MsgData", tmpHashMap);
                }

            }

            intent.putExtra("ChannelType", channelType);
            // The payload is sent as bytes in the platform default charset. A null payload throws
            // here, which is caught below and makes the method return false.
            intent.putExtra("payload", payLoad.getBytes());
            intent.putExtra("MsgID", msgID);
            intent.putExtra("PushID", pushID);
            intent.setPackage(context.getApplicationContext().getPackageName());

            context.sendBroadcast(intent);

            // A mask of -1 means the channel has no statistics entry. Mask 4 reports the UMeng
            // token and any other mask reports the system token. Stat 2 marks an arrival, matching
            // the value dispatchNotification uses for "NotificationArrived".
            final int mask = PushChannelType.toMask(channelType);
            if (mask != -1) {
                String token = mask != 4 ? TokenStore.getInstance().getSysToken() : TokenStore.getInstance().getUMengToken();
                JSONObject reportJson = new JSONObject();
                reportJson.put("type", mask);
                reportJson.put("msgID", msgID);
                reportJson.put("pushID", pushID);
                reportJson.put("stat", 2);
                reportJson.put("thirdToken", token);

                JSONArray reportArray = new JSONArray();
                reportArray.put(reportJson);

                PushDBHelper pushDBHelper = PushDBHelper.getInstance(context);
                // The same record is kept locally and sent over HTTP as a one-element array.
                pushDBHelper.recordReportStatistics(channelType, msgID, pushID, 2, token);

                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context.getApplicationContext(), reportArray);
            }

            boolean isPermission = NotificationUtil.isPermission(context);
            isNotificationShow = true;

            // The live path always reports unread as false, while the unread batch path reports
            // through reportUnreadMsg, which sets no unread key.
            boolean IsUnreadMsg = false;
            final Property property = new Property();

            property.put("msgid", String.valueOf(msgID));
            property.put("pushid", String.valueOf(pushID));
            property.put("unread", String.valueOf(IsUnreadMsg));
            property.put("NotificationPermission", String.valueOf(isPermission));
            PushReporter.getInstance().reportNotificationEventToWellato("PushMessageArrived", channelType, property);

        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.innerDispacthMsg error:"
                    + Log.getStackTraceString(e));
        }
        return isNotificationShow;
    }

    /**
     * Counts every unread entry received under the event name "receiver_all_outline_push"; report
     * errors are logged and not passed on.
     */
    private static void reportAllUnreadMsg(String channelType, long msgID, long pushID) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pushid", pushID); // 统计pushId
            jo.put("msgid", msgID); // 统计msgId
            jo.put("channeltype", channelType); // 统计渠道
            PushReporter.getInstance().reportEvent("receiver_all_outline_push", jo.toString());
        } catch (Throwable t) {
            PushLog.inst().log("NotificationDispatcher.reportAllUnreadMsg exception:" + Log.getStackTraceString(t));
        }
    }

    /**
     * The receive event is always sent. The show event is sent only when notification permission
     * is granted, and msgfrom is always the fixed value "quic".
     */
    private static void reportFetchOutlineUnreadMsgToWellato(Context context, String pushId, String msgId) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("pushid", pushId); // 统计pushId
            jo.put("msgid", msgId); // 统计msgId
            jo.put("msgfrom", "quic"); // 统计channel
            PushReporter.getInstance().reportEvent("fetchOutlineMsgReceive", jo.toString());

            if (NotificationUtil.isPermission(context)) {
                PushReporter.getInstance().reportEvent("fetchOutlineMsgShow", jo.toString());
            }
        } catch (Throwable t) {
            PushLog.inst().log("NotificationDispatcher.reportFetchOutlineUnreadMsgToWellato exception:" + t.toString());
        }
    }

    /**
     * Sends two reports: the outline fetch events, then a PushMessageArrived event whose property
     * has no unread key.
     */
    private static void reportUnreadMsg(Context context, String channelType, long msgID, long pushID) {
        reportFetchOutlineUnreadMsgToWellato(context, String.valueOf(pushID), String.valueOf(msgID));
        final Property property = new Property();
        property.put("msgid", String.valueOf(msgID));
        property.put("pushid", String.valueOf(pushID));
        property.put("NotificationPermission", String.valueOf(NotificationUtil.isPermission(context)));
        PushReporter.getInstance().reportNotificationEventToWellato("PushMessageArrived", channelType, property);
    }

    /**
     * This broadcast carries the payload under "NotificationPayload" and also sets
     * "PushBroadcastType" and "YY_EFOX_TYPE", which differs from the keys innerDispacthMsg uses. A
     * null payload throws at getBytes, and the error is caught and logged.
     */
    public static void sendBroadcast(Context context, String broadcastType, String channelType, long msgID, String payLoad, long pushNotID, int efoxType) {
        try {
            Intent intent = new Intent(context, YYPushMsgReceiver.class);
            intent.putExtra("PushBroadcastType", broadcastType);
            intent.putExtra("NotificationPayload", payLoad.getBytes());
            
            intent.putExtra("MsgID", msgID);
            intent.putExtra("PushID", pushNotID);
            intent.putExtra("ChannelType", channelType);
            intent.putExtra("YY_EFOX_TYPE", efoxType);
            intent.setPackage(context.getApplicationContext().getPackageName());

            context.sendBroadcast(intent);
        } catch (Throwable t) {
            PushLog.inst().log("NotificationDispatcher.sendBroadcast msg (" + payLoad +") error: " + t);
        }
    }

    /**
     * Uses an efoxType of 0 for callers that do not supply one.
     */
    public static void dispatchNotification(Context context, String broadcastType, String channelType, JSONObject jsonObject) {
        dispatchNotification(context, broadcastType, channelType, jsonObject, 0);
    }

    /**
     * Unlike the live and unread paths, there is no duplicate check here, so a repeated msgid is
     * broadcast and reported again.
     */
    public static void dispatchNotification(Context context, String broadcastType, String channelType,
                                            JSONObject jsonObject, int efoxType) {
        try {
            long msgID = JsonUtil.getLongFromJsonObject(jsonObject, "msgid");
            String payLoad = JsonUtil.getStringFromJsonObject(jsonObject, "payload");
            long pushID = JsonUtil.getLongFromJsonObject(jsonObject, "pushid");
            String token = TokenStore.getInstance().getTokenByType(channelType);

            int stat;

            // The message is saved only when the channel has a token. The broadcast and reports
            // below still run when it has none.
            if (token != null) {
                PushDBHelper.PushRecvMsg recvMsg = new PushDBHelper.PushRecvMsg(msgID,
                        String.valueOf(TokenStore.getInstance().getBindAccount()),
                        channelType, token);
                TokenStore.getInstance().saveRecvMsg(recvMsg); //消息先存入DB，然后发送广播
            }

            ApmReportTools.reportPushArrival(channelType);
            PushLog.inst().log("NotificationDispatcher.dispatchNotification from json msgid="
                    + msgID + ", broadcast type = " + broadcastType + ", msgtype = " + channelType);
            sendBroadcast(context, broadcastType, channelType, msgID, payLoad,  pushID, efoxType);

            // The broadcast above already carries the caller's type. Any type other than
            // "NotificationArrived" is treated as a click with stat 4, and broadcastType is
            // reassigned to the event name reported at the end.
            if (broadcastType.equals("NotificationArrived")) {
                stat = 2;
                broadcastType = "PushNotificationArrived";
            } else {
                stat = 4;
                broadcastType = "PushNotificationClicked";
            }

            final int mask = PushChannelType.toMask(channelType);
            if (mask != -1) {
                // The channel token read earlier is replaced by the token chosen from the mask:
                // UMeng for mask 4, the system token otherwise.
                token = mask != 4 ? TokenStore.getInstance().getSysToken() : TokenStore.getInstance().getUMengToken();
                JSONObject reportJson = new JSONObject();
                reportJson.put("type", mask);
                reportJson.put("msgID", msgID);
                reportJson.put("pushID", pushID);
                reportJson.put("stat", stat);
                reportJson.put("thirdToken", token);

                JSONArray reportArray = new JSONArray();
                reportArray.put(reportJson);

                PushDBHelper pushDBHelper = PushDBHelper.getInstance(context);
                pushDBHelper.recordReportStatistics(channelType, msgID, pushID, stat, token);

                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context.getApplicationContext(), reportArray);
            }
            boolean isPermission = NotificationUtil.isPermission(context);

            final Property property = new Property();
            property.put("msgid", String.valueOf(msgID));
            property.put("pushid", String.valueOf(pushID));
            property.put("unread", String.valueOf(false));
            property.put("NotificationPermission", String.valueOf(isPermission));
            // Reports PushNotificationArrived or PushNotificationClicked as chosen above, always
            // with unread set to false.
            PushReporter.getInstance().reportNotificationEventToWellato(broadcastType, channelType, property);


        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.dispatchNotification exception:"
                    + Log.getStackTraceString(e));
        }
    }
}
