/*
 * Holds one push notification's fields and converts them to and from an Android Bundle, a JSON
 * string and a string map. The three static parsers each build a PushMessageBuilder from their
 * source, and the builder's build() produces the message. Each parser matches keys against a fixed
 * set of names and stores any other key as a string in extras. A key that fails to parse is logged
 * or printed and skipped, leaving that builder field at its default. toBundle writes the fields
 * under the same keys fromBundle reads, so a message can round-trip through a Bundle.
 */
package com.melvirex.vfly.bean;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class PushMessage implements Serializable {

    /**
     * Fixed so that Java serialization of this class does not depend on a computed version id.
     */
    private static final long serialVersionUID = -1087568122436002462L;

    public interface Callback {
    }

    /**
     * Three strings for the multi-style layout; it is Serializable so toBundle can store it with
     * putSerializable under "mutil_style" and fromBundle can cast it back.
     */
    public static class MultiStyle implements Serializable {
        public final String smallPic;
        public final String bigPic;
        public final String buttonText;

        public MultiStyle(String smallPic, String bigPic, String buttonText) {
            this.smallPic = smallPic;
            this.bigPic = bigPic;
            this.buttonText = buttonText;
        }
    }

    /**
     * Starts as "" from the builder, not null, unless a parser sets it; fromJson has no case for
     * this key, so there it stays "".
     */
    public final String channelType;
    public final int channelId;
    public final long id;
    public final long pushId;
    public final long msgId;
    public final int from;
    public final String title;
    public final String desc;
    public final String yypushskiplink;
    public final int notifyId;
    public final int style;
    /**
     * Read-only view over the builder's map, holding string values only, as putExtra converts
     * everything to text.
     */
    public final Map<String, String> extras;
    public final MultiStyle multiStyle;

    public final int stickyPush;

    // 常驻通知
    public int ongoing = 0;

    /**
     * Not final, unlike most fields, so callers can reassign it after build; toBundle writes
     * whatever it holds at that moment.
     */
    public String action;

    // 推送组id，默认 -1
    public int pushGroup = -1;

    /**
     * The constructor is private, so callers get an instance only from fromBundle, fromJson or
     * fromMap; the initial values below are what an absent key leaves.
     */
    public static class PushMessageBuilder {
        private String channelType = "";
        private int channelId = -1;
        /**
         * An absent pushId stays 0, while fromBundle's getLong default writes -1 when the key is
         * present but not a long.
         */
        private long pushId = 0;
        private long msgId = 0;
        private long id = -1;
        private int from = 0;
        private String title, desc, action, yypushskiplink;
        private int notifyId = -1, style = -1;
        private MultiStyle multiStyle;
        private int stickyPush = 0;
        private int pushGroup = -1;

        /**
         * Owned by the builder and shared with every message it builds, because the constructor
         * wraps rather than copies it.
         */
        private Map<String, String> extras = new HashMap<String, String>();
        private int ongoing = 0;


        private PushMessageBuilder() {
        }

        public PushMessageBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public PushMessageBuilder setPushGroup(int pushGroup){
            this.pushGroup = pushGroup;
            return this;
        }

        public PushMessageBuilder setPushId(long pushId) {
            this.pushId = pushId;
            return this;
        }

        public PushMessageBuilder setMsgId(long msgId) {
            this.msgId = msgId;
            return this;
        }

        public PushMessageBuilder setId(long id) {
            this.id = id;
            return this;
        }

        /* package */ void setOngoing(int value) {
            // Returns void, unlike the public setters, so the parsers call it as a plain statement
            // and it cannot sit in a chain.
            ongoing = value;
        }

        public PushMessageBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        public PushMessageBuilder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public PushMessageBuilder setChannelType(String channelType) {
            this.channelType = channelType;
            return this;
        }

        public PushMessageBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PushMessageBuilder setStickyPush(int stickyPush) {
            this.stickyPush = stickyPush;
            return this;
        }

        public PushMessageBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public PushMessageBuilder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public PushMessageBuilder setMultiStyle(MultiStyle multiStyle) {
            this.multiStyle = multiStyle;
            return this;
        }


        /* package */ void setYyPushSkipLink(String skipLink) {
            this.yypushskiplink = skipLink;
        }

        public PushMessageBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Null keys or values are dropped; a non-String value is stored as its String.valueOf
         * text, e.g. Integer 5 becomes "5".
         */
        public PushMessageBuilder putExtra(String key, Object value) {
            if (key != null && value != null) {
                if (value instanceof String) {
                    extras.put(key, (String)value);
                } else {
                    extras.put(key, String.valueOf(value));
                }
            }

            return this;
        }

        /**
         * Each call makes a new message from the builder's current fields, so one builder can
         * produce several messages.
         */
        public PushMessage build() {
            return new PushMessage(this);
        }
    }

    /**
     * 从 Bundle 构建 Builder，解析失败的键记录日志后跳过
     */
    public static PushMessageBuilder fromBundle(Bundle data) {
        // A null Bundle yields a builder with only defaults rather than throwing.
        PushMessageBuilder builder = new PushMessageBuilder();
        if (data == null) {
            return builder;
        }

        // Each key is handled on its own, so Bundle key order does not affect the result.
        for (String key : data.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            try {
                switch (key) {
                    case "channelId":
                        // Bundle getters return the given default when the stored value has
                        // another type, so -1 here also covers a non-int channelId.
                        builder.setChannelId(data.getInt(key, -1));
                        break;
                    case "channelType":
                        builder.setChannelType(data.getString(key, null));
                        break;
                    case "pushId":
                        builder.setPushId(data.getLong(key, -1L));
                        break;
                    case "msgid":
                        builder.setMsgId(data.getLong(key, -1L));
                        break;
                    case "yypushskiplink":
                        builder.setYyPushSkipLink(data.getString(key, null));
                        break;
                    case "id":
                        builder.setId(data.getLong(key, -1L));
                        break;
                    case "from":
                        builder.setFrom(data.getInt(key, 0));
                        break;
                    case "title":
                        builder.setTitle(data.getString(key));
                        break;
                    case "desc":
                        builder.setDesc(data.getString(key));
                        break;
                    case "action":
                        builder.setAction(data.getString(key));
                        break;
                    case "notifyId":
                        builder.setNotifyId(data.getInt(key, -1));
                        break;
                    case "style":
                        builder.setStyle(data.getInt(key, -1));
                        break;
                    case "mutil_style":
                        // A stored value that is not a MultiStyle makes this cast throw; the catch
                        // below logs the key and multiStyle stays null.
                        builder.setMultiStyle((PushMessage.MultiStyle) data.getSerializable(key));
                        break;
                    case "stickyPush":
                        // No explicit default here, so a missing or non-int value gives getInt's
                        // default of 0, the same as the builder's.
                        builder.setStickyPush(data.getInt(key));
                        break;
                    case "pushGroup":
                        builder.setPushGroup(data.getInt(key, -1));
                        break;
                    case "ongoing":
                        builder.setOngoing(data.getInt(key, 0));
                        break;
                    default:
                        // Catches every unlisted key; data.get may return null, which putExtra
                        // ignores.
                        builder.putExtra(key, data.get(key));
                        break;
                }
            } catch (Exception e) {
                // Only this key is lost; the loop goes on with the remaining keys.
                KLog.e("PushMessage", "newBuilder by bundle. parse fail key: " + key);
            }
        }
        return builder;
    }

    public static PushMessageBuilder fromJson(String content) {
        PushMessageBuilder builder = new PushMessageBuilder();

        // Null or "" content returns a builder with defaults only.
        if (TextUtils.isEmpty(content)) {
            return builder;
        }

        try {
            // Text that is not a JSON object throws here, reaching the outer catch, so the whole
            // result is a default builder.
            JSONObject jbundle = new JSONObject(content);
            Iterator<String> iterator = jbundle.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                try {
                    // There are no cases for channelType or mutil_style here, so those keys fall
                    // to default and land in extras as strings.
                    switch (key) {
                        case "channelId":
                            builder.setChannelId(jbundle.getInt(key));
                            break;
                        case "pushId":
                            // This inner catch prints the stack trace instead of logging, and
                            // pushId keeps its 0 default.
                            try {
                                builder.setPushId(jbundle.getLong(key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "msgid":
                            try {
                                builder.setMsgId(jbundle.getLong(key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "yypushskiplink":
                            builder.setYyPushSkipLink(jbundle.getString(key));
                            break;
                        case "id":
                            builder.setId(jbundle.getLong(key));
                            break;
                        case "from":
                            builder.setFrom(jbundle.getInt(key));
                            break;
                        case "title":
                            builder.setTitle(jbundle.getString(key));
                            break;
                        case "desc":
                            builder.setDesc(jbundle.getString(key));
                            break;
                        case "action":
                            builder.setAction(jbundle.getString(key));
                            break;
                        case "notifyId":
                            builder.setNotifyId(jbundle.getInt(key));
                            break;
                        case "style":
                            builder.setStyle(jbundle.getInt(key));
                            break;
                        case "stickyPush":
                            builder.setStickyPush(jbundle.getInt(key));
                            break;
                        case "pushGroup":
                            builder.setPushGroup(jbundle.getInt(key));
                            break;
                        case "ongoing":
                            builder.setOngoing(jbundle.getInt("ongoing"));
                            break;
                        default:
                            // A value getString cannot return throws, and the per-key catch logs
                            // and skips that key.
                            builder.putExtra(key, jbundle.getString(key));
                            break;
                    }
                } catch (Exception e) {
                    KLog.e("PushMessage", "newBuilder by string content. parse fail, key:" + key);
                }
            }
        } catch (Exception e) {
            KLog.e("PushMessage", "newBuilder by string content fail");
        }
        return builder;
    }

    public static PushMessageBuilder fromMap(Map<String, String> params) {
        PushMessageBuilder builder = new PushMessageBuilder();
        // Null or empty maps give a default builder.
        if (params == null || params.isEmpty()) {
            return builder;
        }
        for (Map.Entry<String, String> entry : params.entrySet()
                ) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Entries with an empty key or empty value are skipped, so fromMap cannot store an
            // empty-string extra.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                switch (key) {
                    case "channelId":
                        // A non-numeric value such as "x" throws NumberFormatException; the catch
                        // below logs it and channelId stays -1, while "7" sets 7.
                        builder.setChannelId(Integer.valueOf(value));
                        break;
                    case "channelType":
                        builder.setChannelType(value);
                        break;
                    case "pushId":
                        try {
                            builder.setPushId(Long.valueOf(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "msgid":
                        try {
                            builder.setMsgId(Long.valueOf(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "yypushskiplink":
                        builder.setYyPushSkipLink(value);
                        break;
                    case "id":
                        builder.setId(Long.valueOf(value));
                        break;
                    case "from":
                        builder.setFrom(Integer.valueOf(value));
                        break;
                    case "title":
                        builder.setTitle(value);
                        break;
                    case "desc":
                        builder.setDesc(value);
                        break;
                    case "action":
                        builder.setAction(value);
                        break;
                    case "notifyId":
                        builder.setNotifyId(Integer.valueOf(value));
                        break;
                    case "style":
                        builder.setStyle(Integer.valueOf(value));
                        break;
                    case "stickyPush":
                        builder.setStickyPush(Integer.valueOf(value));
                        break;
                    case "pushGroup":
                        builder.setPushGroup(Integer.valueOf(value));
                        break;
                    case "ongoing":
                        // Parse failures are printed here rather than logged, leaving ongoing at
                        // 0.
                        try {
                            builder.setOngoing(Integer.parseInt(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // The value is already a String, so it is stored unchanged.
                        builder.putExtra(key, value);
                        break;
                }
            } catch (Exception e) {
                KLog.e("PushMessage", "newBuilder by map. parse fail key:" + key);
            }
        }

        return builder;
    }

    /**
     * Copies each builder field; extras are wrapped, not copied.
     */
    private PushMessage(PushMessageBuilder builder) {
        channelType = builder.channelType;
        channelId = builder.channelId;
        id = builder.id;
        pushId = builder.pushId;
        msgId = builder.msgId;
        from = builder.from;
        title = builder.title;
        desc = builder.desc;
        action = builder.action;
        yypushskiplink = builder.yypushskiplink;
        notifyId = builder.notifyId;
        style = builder.style;
        // unmodifiableMap returns a view, so putExtra calls on the same builder after build show
        // up in this message's extras.
        extras = Collections.unmodifiableMap(builder.extras);
        multiStyle = builder.multiStyle;
        stickyPush = builder.stickyPush;
        pushGroup = builder.pushGroup;
        ongoing = builder.ongoing;
    }

    /**
     * Uses notifyId when it is positive, otherwise derives an int from pushId.
     */
    public int getNotifyId() {
        try {
            if (notifyId <= 0) {
                // A pushId below Integer.MAX_VALUE is cast directly, e.g. 42 gives 42; larger
                // values are reduced modulo Integer.MAX_VALUE, so 2147483650 gives 3 and
                // 2147483647 itself gives 0.
                return (pushId < Integer.MAX_VALUE) ? (int) pushId : (int) (pushId % Integer.MAX_VALUE);
            }
            return notifyId;
        } catch (Exception e) {
            return (int) pushId;
        }
    }

    /**
     * Writes every field under the keys fromBundle switches on, including "msgid" and
     * "mutil_style", so fromBundle(toBundle()) restores the same values.
     */
    public Bundle toBundle() {
        Bundle data = new Bundle();
        // Null strings are stored as null entries, and fromBundle then sets them back to null.
        data.putString("channelType", channelType);
        data.putInt("channelId", channelId);
        data.putLong("id", id);
        data.putLong("pushId", pushId);
        data.putLong("msgid", msgId);
        data.putInt("from", from);
        data.putString("title", title);
        data.putString("desc", desc);
        data.putString("action", action);
        data.putString("yypushskiplink", yypushskiplink);
        data.putInt("notifyId", notifyId);
        data.putInt("style", style);
        data.putSerializable("mutil_style", multiStyle);
        data.putInt("stickyPush", stickyPush);
        data.putInt("pushGroup", pushGroup);
        data.putInt("ongoing", ongoing);

        // Extras go in after the fixed fields, so an extra whose key equals one of them, such as a
        // channelType that fromJson sent to extras, replaces the value written above; entries with
        // an empty key or value are left out.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()
                    ) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    data.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        return data;
    }

}
