/*
 * Builds the custom content of a push notification from a JSON template plus the data maps in the
 * push payload, either as RemoteViews for a posted notification or as inflated Views under a given
 * root. init stores the message identifiers, context, payload and template text, and must run
 * before parsePushCustomContent. That call creates a 64 or 256 root frame, binds the root click,
 * and walks the template tree through parseChildViews, which sends each node to the text, image or
 * layout parser; layout parsers recurse back into parseChildViews for their slots. Every parser
 * builds a child ViewEntity and adds it to its parent under a slot id, while image nodes also
 * queue a YYPushImageTarget. handlePushImages then loads the queued images and clears the queue,
 * or posts the notification directly when nothing was queued. The inflater and screen width are
 * static, filled once and shared by all instances.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYPushCustomViewUtil {
    private static final String TAG = "YYPushCustomViewUtil";
    private static final String NULL_TXT = "";
    /**
     * Filled by parseImageViews in the order image nodes are met during a parse and emptied only
     * at the end of handlePushImages, so parsing twice without handling the images in between
     * makes the second handling load the targets of both parses.
     */
    private List<YYPushImageTarget> imageTargetList = new ArrayList<>();
    /**
     * Set by init and passed unchanged into every click intent and NotificationTarget this class
     * creates.
     */
    private String mpushId;
    private long msgId;
    private String channelType;
    private Context context;
    /**
     * Also used as the request code of every PendingIntent built here, and handed to each
     * NotificationTarget as the id of the notification to update.
     */
    private int notificationId;
    private JSONObject payload;
    /**
     * Chosen in parsePushCustomContent from the payload key for the small or large variant; its
     * textmap, imagemap, colormap and skiplinkmap are looked up with the keys named in the
     * template nodes, so template and data are resolved separately.
     */
    private JSONObject yycustompushdata;
    /**
     * Raw template JSON text; it is parsed again on every parsePushCustomContent call and never
     * changed.
     */
    private String templateData;
    /**
     * Replaced on every parse, including with null; it is used only when building normal views,
     * where clicks go through ViewClickListener instead of a PendingIntent.
     */
    private OnViewClickListener mViewListener;
    /**
     * Computed once in init from the context; it picks darkcolorkey over defaultcolorkey for both
     * text and image nodes.
     */
    private boolean isDark;
    /**
     * Chooses the 256 root and the large data key over the 64 ones, and the taller layout for
     * two-row vertical linear layouts.
     */
    private boolean isLarge;
    //区分RemoteViews还是normal view
    private boolean isRemoteViews;
    /**
     * Optional; when present it supplies the placeholder image resource for each image slot, asked
     * with the slot size after padding.
     */
    private IImgFailCallback imgFailCallback;

    /**
     * Carries one click intent for a normal view and hands it to the listener at click time; since
     * the outer field is read on each click, a listener set by a later parse is the one called,
     * and a null listener makes the click do nothing.
     */
    public class ViewClickListener implements View.OnClickListener {
        public Intent mNotifyIntent;

        public ViewClickListener(Intent intent) {
            mNotifyIntent = intent;
        }

        @Override
        public void onClick(View v) {
            if (mViewListener != null) {
                mViewListener.onViewClick(mNotifyIntent);
            }
        }
    }

    /**
     * Static and set together with screenWidth by the first successful initScreen, so every
     * instance inflates with the LayoutInflater of the first context seen.
     */
    private static LayoutInflater inflater;
    /**
     * Screen width in dp, not pixels; zero means initScreen has not succeeded yet and is the
     * signal to compute it.
     */
    private static int screenWidth;

    /**
     * Draws a solid bitmap of the given dp size filled with the given color and writes it as a
     * JPEG at quality 100 into an img folder in the cache dir, so a color target can go through
     * the same image loading path as a downloaded picture. The file name holds the dp size and the
     * color int, for example 100, 50 and -16777216 give 100_50_-16777216_temp.jpg, so equal inputs
     * reuse and rewrite the same file. Any error, including a zero size that Bitmap.createBitmap
     * rejects, is logged and turns the result into null.
     */
    private File bitmap2File(int width, int height, int color) {
        File bitmapFile = null;
        try {
            // Sizes are in dp and converted with the system density, so the file has the pixel
            // size that loadImg2Show later asks Picasso to resize to.
            Bitmap bitmap = Bitmap.createBitmap(dpToPx(width), dpToPx(height), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            //创建一个skeleton文件，同样的颜色一张图片
            //保存图片
            String path = context.getCacheDir() +
                    File.separator + "img";
            File dirPath = new File(path);
            // The folder has to exist first, since createNewFile fails when its parent directory
            // is missing.
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            bitmapFile = new File(path, String.format("%d_%d_%d_temp.jpg", width, height, color));
            if (!bitmapFile.exists()) {
                bitmapFile.createNewFile();
            }

            // Opening the stream truncates an existing file of the same name, so the file always
            // holds the latest bitmap for those inputs.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(bitmapFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Throwable throwable) {
            PushLog.inst().log("YYPushCustomViewUtil.bitmap2File " + Log.getStackTraceString(throwable));
            bitmapFile = null;
        }
        return bitmapFile;
    }

    /**
     * Converts dp to pixels with the system display density and rounds to nearest: at density
     * 2.75, 10 dp is 27.5 plus 0.5, which truncates to 28; at density 3 it gives 30. The system
     * resources are used, so no context is needed.
     */
    private int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    private static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }

    /**
     * Reads a padding object into a Rect in dp, with missing sides as 0; a null object or any read
     * error gives an empty Rect. Unlike parsePadding it sets nothing on a view and is only used to
     * work out the space left for children. Rect takes left, top, right, bottom in that order,
     * which is why top and right are swapped against the read order.
     */
    private Rect getPadding(JSONObject padding) {
        if (padding != null) {
            try {
                int left = padding.has("left") ? padding.getInt("left") : 0;
                int right = padding.has("right") ? padding.getInt("right") : 0;
                int top = padding.has("top") ? padding.getInt("top") : 0;
                int bottom = padding.has("bottom") ? padding.getInt("bottom") : 0;
                return new Rect(left, top, right, bottom);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return new Rect();
    }

    /**
     * Sets the shared screen width and inflater once: the width in pixels is divided by the
     * density and truncated, for example 1080 pixels at density 2.75 gives 392 dp. A null context,
     * or an error, leaves both unset, so the next call tries again and normal view parsing cannot
     * inflate until one succeeds.
     */
    private static void initScreen(Context context) {
        try {
            // Once screenWidth is non-zero, later calls do nothing, even with a different context.
            if (screenWidth == 0 && context != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                screenWidth = (int) (dm.widthPixels / density);
                inflater = LayoutInflater.from(context);
            }
        } catch (Throwable th) {
            PushLog.inst().log(TAG + ".erro= " + th.toString());
        }
    }

    /**
     * Loads the image into the target's own view. For remote views the bitmap goes through a
     * NotificationTarget, which updates the posted notification. For normal views it goes straight
     * into the ImageView. An error is logged, and a remote-view target is reported as failed.
     */
    private void loadImg2Show(Uri uri, YYPushImageTarget target, Notification notification, NotificationHandler nhandler) {
        // The image is center cropped, decoded as ARGB_8888 and rounded by RoundTransform with the
        // target's corner radius before being delivered.
        try {
            RequestCreator creator = Picasso.get().load(uri)
                    .centerCrop()
                    .config(Bitmap.Config.ARGB_8888)
                    .transform(new RoundTransform(target.cornerradius));
            // Target sizes are in dp and become pixels here; a non-positive side becomes 0, and
            // when both are 0 Picasso rejects the resize, which lands in the catch below and is
            // reported as a failed image.
            creator.resize(dpToPx(target.width > 0 ? target.width : 0),
                    dpToPx(target.height > 0 ? target.height : 0));
            ViewEntity mViewEntity = target.mViewEntity;
            // Remote views cannot be filled directly, so a NotificationTarget receives the bitmap
            // together with the notification, its id, the slot id, the size and the handler needed
            // to update the posted notification; a normal view is an ImageView that Picasso fills
            // itself.
            if (mViewEntity.isRemoteViews) {
                creator.into(new NotificationTarget(context, mViewEntity, target.id, notification, notificationId, target.width, target.height, target.cornerradius, mpushId, nhandler));
            } else {
                creator.into((ImageView) mViewEntity.mView);
            }
        } catch (Throwable throwable) {
            // The Throwable is wrapped when it is not an Exception so the failure callback still
            // gets an Exception.
            PushLog.inst().log("YYPushCustomViewUtil,loadImg2Show," + throwable.toString());
            notifyImgFail(target, notification, nhandler,
                    throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
        }
    }

    /**
     * Sends a failed load through the same path as a Picasso failure, by building the
     * NotificationTarget loadImg2Show would have used and calling onBitmapFailed on it. Only
     * remote-view targets are reported; a normal view simply keeps the placeholder set during
     * parsing.
     */
    private void notifyImgFail(YYPushImageTarget target, Notification notification, NotificationHandler nhandler, Exception e) {
        try {
            ViewEntity mViewEntity = target.mViewEntity;
            if (mViewEntity.isRemoteViews) {
                new NotificationTarget(context, mViewEntity, target.id, notification, notificationId, target.width, target.height, target.cornerradius, mpushId, nhandler).onBitmapFailed(e, null);
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("YYPushCustomViewUtil,notifyImgFail," + throwable.toString());
        }
    }

    /**
     * Parses one group of sibling nodes into the same parent slot id. Each node's size defaults to
     * the parent's when its width or height is missing or not positive, and scaletype fill always
     * takes the parent's size: with a parent of 392 by 64, a node of width 100 and no height gets
     * 100 by 64, or 392 by 64 with fill. An element that is not an object throws out of the loop,
     * so the siblings after it are skipped.
     */
    private void parseChildViews(int width, int height, ViewEntity mViewEntity, int id, JSONArray childs) {
        //LinearLayout,RelativeLayout,TextView or ImageView
        try {
            for (int i = 0; i < childs.length(); i++) {
                JSONObject child = childs.getJSONObject(i);
                String viewtype = "";
                if (child.has("viewtype")) {
                    viewtype = child.getString("viewtype");
                }
                // optInt gives 0 for a missing or non-numeric width, which the check below turns
                // into the parent width.
                int scaleWidth = child.optInt("width");
                int scaleHeight = child.optInt("height");
                if (scaleWidth <= 0) {
                    scaleWidth = width;
                }
                if (scaleHeight <= 0) {
                    scaleHeight = height;
                }
                //缩放类型为fill时使用父布局的宽高
                if (child.has("scaletype")) {
                    String typeValue = child.getString("scaletype");
                    if (typeValue.equals("fill")) {
                        scaleWidth = width;
                        scaleHeight = height;
                    }
                }
                PushLog.inst().log("parseChildViews,viewType=" + viewtype + ",width=" + scaleWidth + ", height = " + scaleHeight);
                // A node without viewtype has an empty type and falls to the default branch, where
                // it is logged and skipped.
                switch (viewtype) {
                    case "text":
                        parseTextViews(scaleWidth, scaleHeight, mViewEntity, id, child);
                        break;
                    case "image":
                        parseImageViews(scaleWidth, scaleHeight, mViewEntity, id, child);
                        break;
                    case "layout":
                        parseLayoutViews(scaleWidth, scaleHeight, mViewEntity, id, child);
                        break;
                    default:
                        PushLog.inst().log("parseChildViews" + " default:");
                }
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("parseChildViews failed:" + Log.getStackTraceString(throwable));
        }
    }

    /**
     * parse click，根据skiplinkkey绑定点击跳转
     */
    private void parseClick(ViewEntity mViewEntity, JSONObject intent, int id) {
        if (intent != null) {
            try {
                String key = intent.optString("skiplinkkey", "");
                JSONObject skiplinkmap = yycustompushdata.optJSONObject("skiplinkmap");
                String link = "";
                if (skiplinkmap != null && !key.equals("")) {
                    link = skiplinkmap.optString(key);
                }
                Intent finalint = ClickIntentUtil.getLuluboxIntent(context, payload.toString(), link, mpushId, notificationId, msgId, channelType);
                if (mViewEntity.isRemoteViews) {
                    // FLAG_IMMUTABLE meets the mutability flag that newer Android versions require
                    // for PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of a matching
                    // PendingIntent already created with the same request code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, finalint, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mViewEntity.mRemoteView.setOnClickPendingIntent(id, pendingIntent);
                } else {
                    mViewEntity.mView.setOnClickListener(new ViewClickListener(finalint));
                }
            } catch (Throwable throwable) {
                PushLog.inst().log("parseClick failed:" + Log.getStackTraceString(throwable));
            }
        }
    }

    /**
     * parse imageview
     */
    private void parseImageViews(int width, int height, ViewEntity mViewEntity, int index, JSONObject image) {
        try {
            JSONObject padding = image.optJSONObject("padding");
            JSONObject intent = image.optJSONObject("intent");

            YYPushImageTarget ptarget = new YYPushImageTarget();
            ptarget.type = image.optString("type");
            String imageKey = image.optString("imagekey");
            String colorKey;
            if (isDark) {
                colorKey = image.optString("darkcolorkey");
            } else {
                colorKey = image.optString("defaultcolorkey");
            }
            JSONObject imageMap = yycustompushdata.optJSONObject("imagemap");
            JSONObject colorMap = yycustompushdata.optJSONObject("colormap");
            if (imageMap != null && !imageKey.equals("")) {
                ptarget.imageUrl = imageMap.optString(imageKey);
            }
            if (colorMap != null && !colorKey.equals("")) {
                // A color key that is missing from the map falls back to opaque black; without a
                // colormap or a color key the target's color is left as it is.
                ptarget.colorvalue = Color.parseColor(colorMap.optString(colorKey, "#FF000000"));
            }
            ptarget.width = image.optInt("width");
            ptarget.height = image.optInt("height");
            ptarget.cornerradius = image.optInt("cornerradius");

            int id;
            RemoteViews remoteViews = null;
            View imageview = null;
            String scaleType = image.optString("scaletype");
            // Only centerinside picks the center layout; fill, an empty scaletype and any unknown
            // value share the fill branch. In that branch a width or height that is not positive,
            // or is exactly 50, is replaced by the size from the parent, so a declared 50 inside a
            // parent slot of 196 becomes 196. The centerinside branch keeps the declared size,
            // even 0.
            switch (scaleType) {
                case "fill":
                default:
                    if (mViewEntity.isRemoteViews) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_imageview_fill);
                    } else {
                        imageview = inflater.inflate(R.layout.notification_imageview_fill, (ViewGroup) mViewEntity.mView, false);
                    }
                    id = R.id.notification_image_fill;
                    ptarget.id = id;
                    if (ptarget.width <= 0 || ptarget.width == 50) {
                        ptarget.width = width;
                    }
                    if (ptarget.height <= 0 || ptarget.height == 50) {
                        ptarget.height = height;
                    }
                    break;
                case "centerinside":
                    if (mViewEntity.isRemoteViews) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_imageview_center);
                    } else {
                        imageview = inflater.inflate(R.layout.notification_imageview_center, (ViewGroup) mViewEntity.mView, false);
                    }
                    id = R.id.notification_image_center;
                    ptarget.id = id;
                    break;
            }
            // The child entity wraps either the new RemoteViews or the inflated image view,
            // following the parent's mode.
            ViewEntity childViewEntity = new ViewEntity(remoteViews, imageview, mViewEntity.isRemoteViews);
            ptarget.mViewEntity = childViewEntity;

            // The padding is applied to the image view and also subtracted from the size used for
            // the bitmap: a width of 100 with left and right padding of 8 becomes 84. A result
            // that is not positive keeps the unpadded size, and no padding gives an empty Rect
            // that changes nothing.
            Rect rect = parsePadding(childViewEntity, id, padding);
            if (rect != null) {
                int tw = ptarget.width - (rect.left + rect.right);
                int th = ptarget.height - (rect.top + rect.bottom);
                if (tw > 0) ptarget.width = tw;
                if (th > 0) ptarget.height = th;
            }
            // The click is bound to the image view id from the chosen layout, the same id the
            // loaded bitmap will later be set on.
            parseClick(childViewEntity, intent, ptarget.id);

            // The placeholder is the configured large icon unless imgFailCallback is present, in
            // which case its resource, chosen for the padded size, wins; it stays visible until a
            // load succeeds.
            int resId = TemplateManager.getInstance().getConfig().getLargeIconResourceId();
            if (imgFailCallback != null) {
                resId = imgFailCallback.getFailImgId(ptarget.width, ptarget.height);
            }
            if (mViewEntity.isRemoteViews) {
                remoteViews.setImageViewResource(id, resId);
            } else {
                ((ImageView) imageview).setImageResource(resId);
            }

            // The slot is added to the parent only after size, padding, click and placeholder are
            // set.
            mViewEntity.addView(index, childViewEntity);

            // Queued last, so a node that failed anywhere above leaves no orphan target for
            // handlePushImages.
            imageTargetList.add(ptarget);
        } catch (Throwable throwable) {
            PushLog.inst().log("parseImageViews failed:" + Log.getStackTraceString(throwable));
        }
    }

    /**
     * parse layout
     */
    private void parseLayoutViews(int width, int height, ViewEntity mViewEntity, int index, JSONObject layout) {
        try {
            String layouttype = layout.optString("type");
            switch (layouttype) {
                case "linear":
                    parseLinearLayoutViews(width, height, mViewEntity, index, layout);
                    break;
                case "relative":
                    parseRelativeLayoutViews(width, height, mViewEntity, index, layout);
                    break;
                default:
                    PushLog.inst().log("parseLayoutViews" + " default:");
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("parseLayoutViews failed:" + Log.getStackTraceString(throwable));
        }
    }

    /**
     * parse padding
     */
    private Rect parsePadding(ViewEntity mViewEntity, int remoteLayoutid, JSONObject padding) {
        Rect rect = new Rect();
        if (padding != null) {
            try {
                int left = padding.has("left") ? padding.getInt("left") : 0;
                int right = padding.has("right") ? padding.getInt("right") : 0;
                int top = padding.has("top") ? padding.getInt("top") : 0;
                int bottom = padding.has("bottom") ? padding.getInt("bottom") : 0;
                rect = new Rect(left, top, right, bottom);
                if (mViewEntity.isRemoteViews) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mViewEntity.mRemoteView.setViewPadding(remoteLayoutid, dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
                    }
                } else {
                    mViewEntity.mView.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rect;
    }

    /**
     * parse LinearLayout
     */
    private void parseLinearLayoutViews(int width, int height, ViewEntity mViewEntity, int index, JSONObject layout) {
        try {
            RemoteViews remoteViews;
            View normal;
            int layoutid;
            // Holds the ids of the slots inside the chosen layout; each group of children is added
            // to the container under the id of its slot.
            int ids[] = new int[3];
            ViewEntity childViews;
            String direction = layout.optString("direction");
            int size = layout.optInt("size");
            JSONObject padding = layout.optJSONObject("padding");
            JSONObject intent = layout.optJSONObject("intent");

            Rect rect = getPadding(padding);
            int resID = 0;
            int ew = width - rect.left - rect.right;
            int eh = height - rect.top - rect.bottom;
            switch (direction) {
                case "horizontal": {
                    //3种模版
                    if (size == 2) {   //水平选择2列显示
                        if (isRemoteViews) {
                            layoutid = R.layout.notification_linearlayout_horizontal2;
                            resID = R.id.notification_horizontal2;
                            remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                            normal = null;
                        } else {
                            layoutid = R.layout.notification_linearlayout_horizontal2;
                            resID = R.id.notification_horizontal2;
                            normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                            remoteViews = null;
                        }
                        childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                        ids[0] = R.id.notification_horizontal2_0;
                        JSONArray childs = null;
                        // A missing childs array counts as empty, so the container is still added
                        // but its slots stay empty.
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 0) {
                            // A group that is not an array throws here, which skips the rest of
                            // this layout, and the container is then not added to the parent.
                            JSONArray child = childs.getJSONArray(0);
                            if (child.length() > 0)
                                parseChildViews(ew / 2, eh, childViews, ids[0], child);
                        }
                        ids[1] = R.id.notification_horizontal2_1;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 1) {
                            JSONArray child = childs.getJSONArray(1);
                            if (child.length() > 0)
                                parseChildViews(ew / 2, eh, childViews, ids[1], child);
                        }
                    } else if (size == 3) {
                        layoutid = R.layout.notification_linearlayout_horizontal3;
                        resID = R.id.notification_horizontal3;
                        if (isRemoteViews) {
                            remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                            normal = null;
                        } else {
                            normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                            remoteViews = null;
                        }
                        childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                        ids[0] = R.id.notification_horizontal3_0;
                        JSONArray childs = null;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 0) {
                            JSONArray child = childs.getJSONArray(0);
                            if (child.length() > 0)
                                parseChildViews(ew / 3, eh, childViews, ids[0], child);
                        }
                        ids[1] = R.id.notification_horizontal3_1;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 1) {
                            JSONArray child = childs.getJSONArray(1);
                            if (child.length() > 0)
                                parseChildViews(ew / 3, eh, childViews, ids[1], child);
                        }
                        ids[2] = R.id.notification_horizontal3_2;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 2) {
                            JSONArray child = childs.getJSONArray(2);
                            if (child.length() > 0)
                                parseChildViews(ew / 3, eh, childViews, ids[2], child);
                        }
                    } else {
                        if (isRemoteViews) {
                            layoutid = R.layout.notification_framelayout;
                            remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                            normal = null;
                        } else {
                            layoutid = R.layout.notification_framelayout;
                            normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                            remoteViews = null;
                        }
                        childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                    }
                    break;
                }
                case "vertical": {
                    if (size == 2) {//竖直选择2行显示
                        if (isRemoteViews) {
                            // The large notification uses the taller two-row layout, while the
                            // slot ids stay the same.
                            layoutid = isLarge ? R.layout.notification_linearlayout_large_vertical2 : R.layout.notification_linearlayout_vertical2;
                            resID = R.id.notification_vertical2;
                            remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                            normal = null;
                        } else {
                            layoutid = isLarge ? R.layout.notification_linearlayout_large_vertical2 : R.layout.notification_linearlayout_vertical2;
                            resID = R.id.notification_vertical2;
                            normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                            remoteViews = null;
                        }
                        childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                        ids[0] = R.id.notification_vertical2_0;
                        JSONArray childs = null;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 0) {
                            JSONArray child = childs.getJSONArray(0);
                            if (child.length() > 0)
                                parseChildViews(ew, eh / 2, childViews, ids[0], child);
                        }
                        ids[1] = R.id.notification_vertical2_1;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 1) {
                            JSONArray child = childs.getJSONArray(1);
                            if (child.length() > 0)
                                parseChildViews(ew, eh / 2, childViews, ids[1], child);
                        }
                    } else if (size == 3) {
                        layoutid = R.layout.notification_linearlayout_vertical3;
                        resID = R.id.notification_vertical3;
                        if (isRemoteViews) {
                            remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                            normal = null;
                        } else {
                            normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                            remoteViews = null;
                        }
                        childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                        ids[0] = R.id.notification_vertical3_0;
                        JSONArray childs = null;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 0) {
                            JSONArray child = childs.getJSONArray(0);
                            if (child.length() > 0)
                                parseChildViews(ew, eh / 3, childViews, ids[0], child);
                        }
                        ids[1] = R.id.notification_vertical3_1;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 1) {
                            JSONArray child = childs.getJSONArray(1);
                            if (child.length() > 0)
                                parseChildViews(ew, eh / 3, childViews, ids[1], child);
                        }
                        ids[2] = R.id.notification_vertical3_2;
                        if (layout.has("childs")) {
                            childs = layout.getJSONArray("childs");
                        } else {
                            childs = new JSONArray();
                        }
                        if (childs.length() > 2) {
                            JSONArray child = childs.getJSONArray(2);
                            if (child.length() > 0)
                                parseChildViews(ew, eh / 3, childViews, ids[2], child);
                        }
                    } else {
                        if (isRemoteViews) {
                            layoutid = R.layout.notification_framelayout;
                            remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                            normal = null;
                        } else {
                            layoutid = R.layout.notification_framelayout;
                            normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                            remoteViews = null;
                        }
                        childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                    }
                    break;
                }
                default: {
                    // Without a known direction the plain frame layout is used, and padding and
                    // click go to its main id.
                    resID = R.id.notification_main;
                    if (isRemoteViews) {
                        layoutid = R.layout.notification_framelayout;
                        remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                        normal = null;
                    } else {
                        layoutid = R.layout.notification_framelayout;
                        normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                        remoteViews = null;
                    }
                    childViews = new ViewEntity(remoteViews, normal, isRemoteViews);
                    break;
                }
            }
            // Runs after the children were added to childViews, and the container is attached to
            // its parent slot last, so a failure in this node never leaves a partly built
            // container in the parent.
            parsePadding(childViews, resID, padding);
            parseClick(childViews, intent, resID);
            mViewEntity.addView(index, childViews);
        } catch (Throwable throwable) {
            PushLog.inst().log("parseLinearLayoutViews failed:" + Log.getStackTraceString(throwable));
        }
    }

    /**
     * parse RelativeLayout
     * 根据align选择固定宽度（左右）或固定高度（上下）的布局
     */
    private void parseRelativeLayoutViews(int width, int height, ViewEntity mViewEntity, int index, JSONObject layout) {
        try {
            PushLog.inst().log("parseRelativeLayoutViews start:" + notificationId);
            String align = layout.optString("align", "");
            int view_width = layout.optInt("width", 0);
            int view_height = layout.optInt("height", 0);
            // Only the upper bound is enforced; a negative size just misses every table key.
            view_width = (view_width > 260) ? 260 : view_width;       //maximum value ,max is 260
            view_height = (view_height > 260) ? 260 : view_height;
            int layoutid = R.layout.notification_framelayout;
            JSONObject padding = layout.optJSONObject("padding");
            JSONObject intent = layout.optJSONObject("intent");
            int resID = R.id.notification_main;
            switch (align) {
                case "right"://gravity is right
                    // Several sizes share a container id across all four tables, 64 with 60 and
                    // every size from 110 to 260 with 100, so padding and click for those sizes go
                    // to that id while the layout still differs.
                    Map<Integer, Integer[]> view_width_id = new HashMap<Integer, Integer[]>() {
                        {
                            put(3, new Integer[]{R.layout.notification_relativelayout_right_width_3, R.id.notification_layout_right_width_3});
                            put(5, new Integer[]{R.layout.notification_relativelayout_right_width_5, R.id.notification_layout_right_width_5});
                            put(10, new Integer[]{R.layout.notification_relativelayout_right_width_10, R.id.notification_layout_right_width_10});
                            put(20, new Integer[]{R.layout.notification_relativelayout_right_width_20, R.id.notification_layout_right_width_20});
                            put(30, new Integer[]{R.layout.notification_relativelayout_right_width_30, R.id.notification_layout_right_width_30});
                            put(40, new Integer[]{R.layout.notification_relativelayout_right_width_40, R.id.notification_layout_right_width_40});
                            put(50, new Integer[]{R.layout.notification_relativelayout_right_width_50, R.id.notification_layout_right_width_50});

                            put(60, new Integer[]{R.layout.notification_relativelayout_right_width_60, R.id.notification_layout_right_width_60});
                            put(64, new Integer[]{R.layout.notification_relativelayout_right_width_64, R.id.notification_layout_right_width_60});
                            put(70, new Integer[]{R.layout.notification_relativelayout_right_width_70, R.id.notification_layout_right_width_70});
                            put(80, new Integer[]{R.layout.notification_relativelayout_right_width_80, R.id.notification_layout_right_width_80});
                            put(90, new Integer[]{R.layout.notification_relativelayout_right_width_90, R.id.notification_layout_right_width_90});

                            put(100, new Integer[]{R.layout.notification_relativelayout_right_width_100, R.id.notification_layout_right_width_100});
                            put(110, new Integer[]{R.layout.notification_relativelayout_right_width_110, R.id.notification_layout_right_width_100});
                            put(120, new Integer[]{R.layout.notification_relativelayout_right_width_120, R.id.notification_layout_right_width_100});
                            put(130, new Integer[]{R.layout.notification_relativelayout_right_width_130, R.id.notification_layout_right_width_100});
                            put(140, new Integer[]{R.layout.notification_relativelayout_right_width_140, R.id.notification_layout_right_width_100});
                            put(150, new Integer[]{R.layout.notification_relativelayout_right_width_150, R.id.notification_layout_right_width_100});
                            put(160, new Integer[]{R.layout.notification_relativelayout_right_width_160, R.id.notification_layout_right_width_100});
                            put(170, new Integer[]{R.layout.notification_relativelayout_right_width_170, R.id.notification_layout_right_width_100});
                            put(180, new Integer[]{R.layout.notification_relativelayout_right_width_180, R.id.notification_layout_right_width_100});
                            put(190, new Integer[]{R.layout.notification_relativelayout_right_width_190, R.id.notification_layout_right_width_100});

                            put(200, new Integer[]{R.layout.notification_relativelayout_right_width_200, R.id.notification_layout_right_width_100});
                            put(210, new Integer[]{R.layout.notification_relativelayout_right_width_210, R.id.notification_layout_right_width_100});
                            put(220, new Integer[]{R.layout.notification_relativelayout_right_width_220, R.id.notification_layout_right_width_100});
                            put(230, new Integer[]{R.layout.notification_relativelayout_right_width_230, R.id.notification_layout_right_width_100});
                            put(240, new Integer[]{R.layout.notification_relativelayout_right_width_240, R.id.notification_layout_right_width_100});
                            put(250, new Integer[]{R.layout.notification_relativelayout_right_width_250, R.id.notification_layout_right_width_100});
                            put(260, new Integer[]{R.layout.notification_relativelayout_right_width_260, R.id.notification_layout_right_width_100});
                        }
                    };
                    // The lookup boxes the int, and a miss leaves the default frame layout and
                    // main id set above.
                    Integer[] args = view_width_id.get(view_width);
                    if (args != null) {
                        layoutid = args[0];
                        resID = args[1];
                    }
                    break;
                case "left"://gravity is left
                    Map<Integer, Integer[]> view_width_id2 = new HashMap<Integer, Integer[]>() {
                        {
                            put(3, new Integer[]{R.layout.notification_relativelayout_width_3, R.id.notification_layout_width_3});
                            put(5, new Integer[]{R.layout.notification_relativelayout_width_5, R.id.notification_layout_width_5});
                            put(10, new Integer[]{R.layout.notification_relativelayout_width_10, R.id.notification_layout_width_10});
                            put(20, new Integer[]{R.layout.notification_relativelayout_width_20, R.id.notification_layout_width_20});
                            put(30, new Integer[]{R.layout.notification_relativelayout_width_30, R.id.notification_layout_width_30});
                            put(40, new Integer[]{R.layout.notification_relativelayout_width_40, R.id.notification_layout_width_40});
                            put(50, new Integer[]{R.layout.notification_relativelayout_width_50, R.id.notification_layout_width_50});

                            put(60, new Integer[]{R.layout.notification_relativelayout_width_60, R.id.notification_layout_width_60});
                            put(64, new Integer[]{R.layout.notification_relativelayout_width_64, R.id.notification_layout_width_60});
                            put(70, new Integer[]{R.layout.notification_relativelayout_width_70, R.id.notification_layout_width_70});
                            put(80, new Integer[]{R.layout.notification_relativelayout_width_80, R.id.notification_layout_width_80});
                            put(90, new Integer[]{R.layout.notification_relativelayout_width_90, R.id.notification_layout_width_90});

                            put(100, new Integer[]{R.layout.notification_relativelayout_width_100, R.id.notification_layout_width_100});
                            put(110, new Integer[]{R.layout.notification_relativelayout_width_110, R.id.notification_layout_width_100});
                            put(120, new Integer[]{R.layout.notification_relativelayout_width_120, R.id.notification_layout_width_100});
                            put(130, new Integer[]{R.layout.notification_relativelayout_width_130, R.id.notification_layout_width_100});
                            put(140, new Integer[]{R.layout.notification_relativelayout_width_140, R.id.notification_layout_width_100});
                            put(150, new Integer[]{R.layout.notification_relativelayout_width_150, R.id.notification_layout_width_100});
                            put(160, new Integer[]{R.layout.notification_relativelayout_width_160, R.id.notification_layout_width_100});
                            put(170, new Integer[]{R.layout.notification_relativelayout_width_170, R.id.notification_layout_width_100});
                            put(180, new Integer[]{R.layout.notification_relativelayout_width_180, R.id.notification_layout_width_100});
                            put(190, new Integer[]{R.layout.notification_relativelayout_width_190, R.id.notification_layout_width_100});

                            put(200, new Integer[]{R.layout.notification_relativelayout_width_200, R.id.notification_layout_width_100});
                            put(210, new Integer[]{R.layout.notification_relativelayout_width_210, R.id.notification_layout_width_100});
                            put(220, new Integer[]{R.layout.notification_relativelayout_width_220, R.id.notification_layout_width_100});
                            put(230, new Integer[]{R.layout.notification_relativelayout_width_230, R.id.notification_layout_width_100});
                            put(240, new Integer[]{R.layout.notification_relativelayout_width_240, R.id.notification_layout_width_100});
                            put(250, new Integer[]{R.layout.notification_relativelayout_width_250, R.id.notification_layout_width_100});
                            put(260, new Integer[]{R.layout.notification_relativelayout_width_260, R.id.notification_layout_width_100});
                        }
                    };
                    Integer[] args2 = view_width_id2.get(view_width);
                    if (args2 != null) {
                        layoutid = args2[0];
                        resID = args2[1];
                    }
                    break;
                case "bottom":
                    Map<Integer, Integer[]> view_width_id3 = new HashMap<Integer, Integer[]>() {
                        {
                            put(3, new Integer[]{R.layout.notification_relativelayout_bottom_height_3, R.id.notification_layout_bottom_height_3});
                            put(5, new Integer[]{R.layout.notification_relativelayout_bottom_height_5, R.id.notification_layout_bottom_height_5});
                            put(10, new Integer[]{R.layout.notification_relativelayout_bottom_height_10, R.id.notification_layout_bottom_height_10});
                            put(20, new Integer[]{R.layout.notification_relativelayout_bottom_height_20, R.id.notification_layout_bottom_height_20});
                            put(30, new Integer[]{R.layout.notification_relativelayout_bottom_height_30, R.id.notification_layout_bottom_height_30});
                            put(40, new Integer[]{R.layout.notification_relativelayout_bottom_height_40, R.id.notification_layout_bottom_height_40});
                            put(50, new Integer[]{R.layout.notification_relativelayout_bottom_height_50, R.id.notification_layout_bottom_height_50});

                            put(60, new Integer[]{R.layout.notification_relativelayout_bottom_height_60, R.id.notification_layout_bottom_height_60});
                            put(64, new Integer[]{R.layout.notification_relativelayout_bottom_height_64, R.id.notification_layout_bottom_height_60});
                            put(70, new Integer[]{R.layout.notification_relativelayout_bottom_height_70, R.id.notification_layout_bottom_height_70});
                            put(80, new Integer[]{R.layout.notification_relativelayout_bottom_height_80, R.id.notification_layout_bottom_height_80});
                            put(90, new Integer[]{R.layout.notification_relativelayout_bottom_height_90, R.id.notification_layout_bottom_height_90});

                            put(100, new Integer[]{R.layout.notification_relativelayout_bottom_height_100, R.id.notification_layout_bottom_height_100});
                            put(110, new Integer[]{R.layout.notification_relativelayout_bottom_height_110, R.id.notification_layout_bottom_height_100});
                            put(120, new Integer[]{R.layout.notification_relativelayout_bottom_height_120, R.id.notification_layout_bottom_height_100});
                            put(130, new Integer[]{R.layout.notification_relativelayout_bottom_height_130, R.id.notification_layout_bottom_height_100});
                            put(140, new Integer[]{R.layout.notification_relativelayout_bottom_height_140, R.id.notification_layout_bottom_height_100});
                            put(150, new Integer[]{R.layout.notification_relativelayout_bottom_height_150, R.id.notification_layout_bottom_height_100});
                            put(160, new Integer[]{R.layout.notification_relativelayout_bottom_height_160, R.id.notification_layout_bottom_height_100});
                            put(170, new Integer[]{R.layout.notification_relativelayout_bottom_height_170, R.id.notification_layout_bottom_height_100});
                            put(180, new Integer[]{R.layout.notification_relativelayout_bottom_height_180, R.id.notification_layout_bottom_height_100});
                            put(190, new Integer[]{R.layout.notification_relativelayout_bottom_height_190, R.id.notification_layout_bottom_height_100});

                            put(200, new Integer[]{R.layout.notification_relativelayout_bottom_height_200, R.id.notification_layout_bottom_height_100});
                            put(210, new Integer[]{R.layout.notification_relativelayout_bottom_height_210, R.id.notification_layout_bottom_height_100});
                            put(220, new Integer[]{R.layout.notification_relativelayout_bottom_height_220, R.id.notification_layout_bottom_height_100});
                            put(230, new Integer[]{R.layout.notification_relativelayout_bottom_height_230, R.id.notification_layout_bottom_height_100});
                            put(240, new Integer[]{R.layout.notification_relativelayout_bottom_height_240, R.id.notification_layout_bottom_height_100});
                            put(250, new Integer[]{R.layout.notification_relativelayout_bottom_height_250, R.id.notification_layout_bottom_height_100});
                            put(260, new Integer[]{R.layout.notification_relativelayout_bottom_height_260, R.id.notification_layout_bottom_height_100});
                        }
                    };
                    // Top and bottom tables are looked up by height, while left and right ones use
                    // width.
                    Integer[] args3 = view_width_id3.get(view_height);
                    if (args3 != null) {
                        layoutid = args3[0];
                        resID = args3[1];
                    }
                    break;
                case "top":
                    Map<Integer, Integer[]> view_width_id4 = new HashMap<Integer, Integer[]>() {
                        {
                            put(3, new Integer[]{R.layout.notification_relativelayout_height_3, R.id.notification_layout_height_3});
                            put(5, new Integer[]{R.layout.notification_relativelayout_height_5, R.id.notification_layout_height_5});
                            put(10, new Integer[]{R.layout.notification_relativelayout_height_10, R.id.notification_layout_height_10});
                            put(20, new Integer[]{R.layout.notification_relativelayout_height_20, R.id.notification_layout_height_20});
                            put(30, new Integer[]{R.layout.notification_relativelayout_height_30, R.id.notification_layout_height_30});
                            put(40, new Integer[]{R.layout.notification_relativelayout_height_40, R.id.notification_layout_height_40});
                            put(50, new Integer[]{R.layout.notification_relativelayout_height_50, R.id.notification_layout_height_50});

                            put(60, new Integer[]{R.layout.notification_relativelayout_height_60, R.id.notification_layout_height_60});
                            put(64, new Integer[]{R.layout.notification_relativelayout_height_64, R.id.notification_layout_height_60});
                            put(70, new Integer[]{R.layout.notification_relativelayout_height_70, R.id.notification_layout_height_70});
                            put(80, new Integer[]{R.layout.notification_relativelayout_height_80, R.id.notification_layout_height_80});
                            put(90, new Integer[]{R.layout.notification_relativelayout_height_90, R.id.notification_layout_height_90});

                            put(100, new Integer[]{R.layout.notification_relativelayout_height_100, R.id.notification_layout_height_100});
                            put(110, new Integer[]{R.layout.notification_relativelayout_height_110, R.id.notification_layout_height_100});
                            put(120, new Integer[]{R.layout.notification_relativelayout_height_120, R.id.notification_layout_height_100});
                            put(130, new Integer[]{R.layout.notification_relativelayout_height_130, R.id.notification_layout_height_100});
                            put(140, new Integer[]{R.layout.notification_relativelayout_height_140, R.id.notification_layout_height_100});
                            put(150, new Integer[]{R.layout.notification_relativelayout_height_150, R.id.notification_layout_height_100});
                            put(160, new Integer[]{R.layout.notification_relativelayout_height_160, R.id.notification_layout_height_100});
                            put(170, new Integer[]{R.layout.notification_relativelayout_height_170, R.id.notification_layout_height_100});
                            put(180, new Integer[]{R.layout.notification_relativelayout_height_180, R.id.notification_layout_height_100});
                            put(190, new Integer[]{R.layout.notification_relativelayout_height_190, R.id.notification_layout_height_100});

                            put(200, new Integer[]{R.layout.notification_relativelayout_height_200, R.id.notification_layout_height_100});
                            put(210, new Integer[]{R.layout.notification_relativelayout_height_210, R.id.notification_layout_height_100});
                            put(220, new Integer[]{R.layout.notification_relativelayout_height_220, R.id.notification_layout_height_100});
                            put(230, new Integer[]{R.layout.notification_relativelayout_height_230, R.id.notification_layout_height_100});
                            put(240, new Integer[]{R.layout.notification_relativelayout_height_240, R.id.notification_layout_height_100});
                            put(250, new Integer[]{R.layout.notification_relativelayout_height_250, R.id.notification_layout_height_100});
                            put(260, new Integer[]{R.layout.notification_relativelayout_height_260, R.id.notification_layout_height_100});
                        }
                    };
                    Integer[] args4 = view_width_id4.get(view_height);
                    if (args4 != null) {
                        layoutid = args4[0];
                        resID = args4[1];
                    }
                    break;
                default:
            }
            RemoteViews remoteViews;
            View normal;
            if (isRemoteViews) {
                remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                normal = null;
            } else {
                normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                remoteViews = null;
            }
            ViewEntity childViews = new ViewEntity(remoteViews, normal, isRemoteViews);

            // A childs array that is present but empty throws at getJSONArray(0), which skips the
            // rest of this node, so the container is not added.
            JSONArray childs = layout.optJSONArray("childs");
            if (childs != null) {
                JSONArray child = childs.getJSONArray(0);
                if (child.length() > 0) {
                    Rect rect = getPadding(padding);
                    int ew = width - rect.left - rect.right;
                    int eh = height - rect.top - rect.bottom;
                    parseChildViews(ew, eh, childViews, resID, child);
                }
            }
            // Padding and click go to the container id chosen from the table, or the main id when
            // no entry matched.
            parsePadding(childViews, resID, padding);
            parseClick(childViews, intent, resID);
            mViewEntity.addView(index, childViews);
        } catch (Throwable th) {
            PushLog.inst().log(TAG + ",parseRelativeLayoutViews,erro= " + th);
        }
    }

    /**
     * parse textview
     * 固定布局，宽高，字体，颜色均由参数确定
     */
    private void parseTextViews(int witdh, int height, ViewEntity mViewEntity, int index, JSONObject text) {
        try {
            int layoutid = R.layout.notification_textview_start;
            int resID = R.id.notification_text_start;
            JSONObject padding = text.optJSONObject("padding");
            JSONObject intent = text.optJSONObject("intent");
            // singleline defaults to 1, and any non-zero value selects the single-line variant of
            // the layout.
            int singleLine = text.optInt("singleline", 1);

            String colorKey;
            if (isDark) {
                colorKey = text.optString("darkcolorkey");
            } else {
                colorKey = text.optString("defaultcolorkey");
            }
            String textKey = text.optString("textkey");
            JSONObject textmap = yycustompushdata.optJSONObject("textmap");
            JSONObject colormap = yycustompushdata.optJSONObject("colormap");
            String str = "";
            if (textmap != null && !textKey.equals("")) {
                str = textmap.optString(textKey);
            }
            int textColor = 0;
            if (colormap != null && !colorKey.equals("")) {
                textColor = Color.parseColor(colormap.optString(colorKey, "#FF000000"));
            }
            String textStyle = text.optString("textstyle");
            // fontsize is in dp on the remote path; the inflated path calls
            // TextView.setTextSize(float), whose unit is sp.
            int fontsize = text.optInt("fontsize", 10);
            String align = text.optString("align");
            // An empty or unknown align uses the start layouts; marquee has a single layout and
            // ignores singleline.
            switch (align) {
                case "end"://文字居右显示
                    layoutid = (singleLine != 0) ? R.layout.notification_textview_end_singgleline : R.layout.notification_textview_end;
                    resID = R.id.notification_text_end;
                    break;
                case "center"://文字居中显示
                    layoutid = (singleLine != 0) ? R.layout.notification_textview_center_singleline : R.layout.notification_textview_center;
                    resID = R.id.notification_text_center;
                    break;
                case "start"://文字靠左显示
                    layoutid = (singleLine != 0) ? R.layout.notification_textview_start_singgleline : R.layout.notification_textview_start;
                    resID = R.id.notification_text_start;
                    break;
                case "marquee"://文字单行，滚动显示
                    layoutid = R.layout.notification_textview_marquee;
                    resID = R.id.notification_marquee_text;
                    break;
                case "leftTop"://文字居左上对齐
                    layoutid = (singleLine != 0) ? R.layout.notification_textview_left_top_singgleline : R.layout.notification_textview_left_top;
                    resID = R.id.notification_text_left_top;
                    break;
                case "rightTop"://文字居右上对齐
                    layoutid = (singleLine != 0) ? R.layout.notification_textview_right_top_singgleline : R.layout.notification_textview_right_top;
                    resID = R.id.notification_text_right_top;
                    break;
                default:
                    layoutid = (singleLine != 0) ? R.layout.notification_textview_start_singgleline : R.layout.notification_textview_start;
                    resID = R.id.notification_text_start;
                    break;
            }
            // The style span covers the whole string; an empty string yields an empty span, which
            // is allowed.
            SpannableString ss = new SpannableString(str);
            switch (textStyle) {
                case "italic"://斜体
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss.length(), 0);
                    break;
                case "normal"://常规
                default:
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), 0);
                    break;
                case "bold_italic"://粗斜体
                    ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ss.length(), 0);
                    break;
                case "bold"://粗体
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
                    break;
            }

            RemoteViews remoteViews;
            View normal;
            if (mViewEntity.isRemoteViews) {
                remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                remoteViews.setTextColor(resID, textColor);
                // setTextViewTextSize exists only from API 16, so on older versions the layout's
                // own size stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    remoteViews.setTextViewTextSize(resID, TypedValue.COMPLEX_UNIT_DIP, fontsize);
                }
                remoteViews.setTextViewText(resID, ss);
                normal = null;
            } else {
                normal = inflater.inflate(layoutid, (ViewGroup) mViewEntity.mView, false);
                // The text view is looked up by id inside the inflated layout, since the id
                // belongs to a view within it rather than to its root.
                TextView textView = (TextView) normal.findViewById(resID);
                textView.setTextColor(textColor);
                textView.setTextSize(fontsize);
                textView.setText(ss);
                remoteViews = null;
            }

            // Padding and click are applied to the text view id, and the slot is added to the
            // parent last.
            ViewEntity childViews = new ViewEntity(remoteViews, normal, mViewEntity.isRemoteViews);
            parsePadding(childViews, resID, padding);
            parseClick(childViews, intent, resID);
            mViewEntity.addView(index, childViews);
        } catch (Throwable throwable) {
            PushLog.inst().log("parseTextViews failed:" + Log.getStackTraceString(throwable));
        }
    }

    /**
     * Starts loading every queued image for the notification. Targets of type image are loaded
     * from their URL on the main thread; any other type, including an empty one, is treated as a
     * color, written to a file on the worker pool and then loaded from that file on the main
     * thread. A NotificationHandler created with the target count is shared by all of them, and
     * this method posts nothing itself in that case. With no targets it posts the notification
     * directly under notifyId, and a null notification is skipped.
     */
    public void handlePushImages(Notification notification, int notifyId) {
        if (imageTargetList.size() > 0) {
            // The handler is given notifyId, while the NotificationTargets made in loadImg2Show
            // take the notificationId stored by init.
            NotificationHandler nhandler = new NotificationHandler(context, imageTargetList.size(), notifyId, notification);
            for (YYPushImageTarget imageTarget : imageTargetList) {
                // type comes from optString, so it is never null, and an empty type takes the
                // color branch.
                switch (imageTarget.type) {
                    case "image":
                        // Picasso is started from the main thread; the delay of 0 only queues the
                        // work.
                        PushThreadPool.getPool().executeOnMain(new Runnable() {
                            @Override
                            public void run() {
                                loadImg2Show(Uri.parse(imageTarget.imageUrl), imageTarget, notification, nhandler);
                            }
                        }, 0);
                        break;
                    case "color":
                    default:
                        // Writing the bitmap file is disk work, so it runs on the worker pool and
                        // only the Picasso load returns to the main thread.
                        PushThreadPool.getPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                // A null file means the bitmap could not be written. That target
                                // is then reported as failed without being loaded.
                                File f = bitmap2File(imageTarget.width, imageTarget.height, imageTarget.colorvalue);
                                if (f == null) {
                                    PushThreadPool.getPool().executeOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyImgFail(imageTarget, notification, nhandler, new Exception("bitmap2File failed"));
                                        }
                                    }, 0);
                                    return;
                                }
                                PushThreadPool.getPool().executeOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadImg2Show(Uri.fromFile(f), imageTarget, notification, nhandler);
                                    }
                                }, 0);
                            }
                        });
                        break;
                }
            }
        } else if (notification != null) {
            NotificationManagerCompat.from(context).notify(notifyId, notification);
        }
        // Clearing is safe even though the loads run later: each Runnable already holds its own
        // target, handler and notification references.
        imageTargetList.clear();
    }

    /**
     * Stores everything the parse and image loading need and computes isDark from the context; it
     * has to run before parsePushCustomContent. It does not clear imageTargetList or the previous
     * data map.
     */
    public void init(String mpushId, long msgId, String channelType,
                     int notificationId, JSONObject payload,
                     Context context, boolean isLarge, String templateData, IImgFailCallback imgFailCallback) {
        this.mpushId = mpushId;
        this.msgId = msgId;
        this.channelType = channelType;
        this.notificationId = notificationId;
        this.imgFailCallback = imgFailCallback;
        this.context = context;
        this.payload = payload;
        this.templateData = templateData;
        this.isDark = new NoficationBar().isDarkNotificationBar(context);
        this.isLarge = isLarge;
    }

    /**
     * Parses in RemoteViews mode with no root and no click listener, the form a posted
     * notification needs.
     */
    public ViewEntity parsePushCustomContent() {
        return parsePushCustomContent(true, null, null);
    }

    /**
     * Builds the whole content tree and returns its root entity. It sets the listener and mode for
     * this parse, ensures the screen width, picks the large or small root layout and data map,
     * binds the template's root click, and parses the first group of template children across the
     * full screen width in dp and a height of 256 or 64. Errors are logged: one before the root
     * entity exists, such as bad template text, returns null, while one after it returns the root
     * with whatever children were built.
     */
    public ViewEntity parsePushCustomContent(boolean isRemoteViews, LinearLayout root, OnViewClickListener listener) {
        ViewEntity mViewEntity = null;
        int height;
        this.mViewListener = listener;
        this.isRemoteViews = isRemoteViews;
        try {
            RemoteViews remoteViews = null;
            View view = null;
            int layoutid = 0;
            // Must run before any inflate below, since normal views use the shared inflater it
            // sets.
            initScreen(this.context);
            if (isLarge) {
                height = 256;
                // The large and small variants keep separate data maps in the payload, so every
                // later key lookup uses the map picked here.
                yycustompushdata = payload.optJSONObject("yycustompushlargedata");
                if (isRemoteViews) {
                    layoutid = R.layout.notification_framelayout_256dp;
                    remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                } else {
                    layoutid = R.layout.notification_framelayout_256dp;
                    view = inflater.inflate(layoutid, root, false);
                }
            } else {
                height = 64;
                yycustompushdata = payload.optJSONObject("yycustompushdata");
                if (isRemoteViews) {
                    layoutid = R.layout.notification_framelayout_64dp;
                    remoteViews = new RemoteViews(context.getPackageName(), layoutid);
                } else {
                    layoutid = R.layout.notification_framelayout_64dp;
                    view = inflater.inflate(layoutid, root, false);
                }
            }
            PushLog.inst().log("width=" + screenWidth + ",height=" + height);//默认为屏幕宽高
            JSONObject template = new JSONObject(this.templateData);
            JSONArray childs = template.optJSONArray("childs");
            JSONObject intent = template.optJSONObject("intent");
            // A template intent makes the whole notification clickable: remote views bind it to
            // the main id of the root layout, and normal views bind it to the root view.
            if (intent != null) {
                String key = intent.optString("skiplinkkey", "");
                // Here the entry is read only when the map has the key, so a missing entry gives
                // an empty link, as in parseClick.
                JSONObject skiplinkmap = yycustompushdata.optJSONObject("skiplinkmap");
                String link = "";
                if (skiplinkmap != null && !key.equals("") && skiplinkmap.has(key)) {
                    link = skiplinkmap.getString(key);
                }
                Intent finalint = ClickIntentUtil.getLuluboxIntent(this.context, payload.toString(), link, mpushId, notificationId, msgId, channelType);
                if (isRemoteViews) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(this.context, notificationId,
                            finalint, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.notification_main, pendingIntent);
                } else {
                    view.setOnClickListener(new ViewClickListener(finalint));
                }
            }
            // The root entity is built before the children are parsed, so a failure among them
            // still returns the root.
            mViewEntity = new ViewEntity(remoteViews, view, isRemoteViews);
            // Only the first element of childs is parsed, and it must be an array; a template
            // without childs throws here after the root exists, which returns the empty root.
            if (childs.length() > 0) {
                JSONArray child = childs.getJSONArray(0);
                if (child.length() > 0)
                    parseChildViews(screenWidth, height, mViewEntity, R.id.notification_main, child);
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("parsePushCustomContent failed:" + Log.getStackTraceString(throwable));
        }

        return mViewEntity;
    }
}
