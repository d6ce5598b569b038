/*
 * Sends a file at a path straight to one fixed app package, and each method returns whether the
 * launch was started. On legacy storage the work is handed to ShareUtil and its result is
 * returned. Otherwise an ACTION_SEND intent is built with a Uri from FileUtil.getUriForFile and
 * started directly. shareToWhatsapp instead launches through the hosting Activity, using request
 * code WA_REQUEST.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ai.piccut.util.MediaUriUtil;
import com.dralavo.commonutil.util.ActivityUtil;
import com.fenlatra.util.file.FileUtil;

import java.io.File;

/**
 * 分享到指定应用的工具类
 */
public class AppShareUtils {

    /**
     * 分享图片到instagram
     *
     * @param context
     * @param path
     */
    public static boolean shareToInstagram(Context context, String path) {
        // Legacy storage delegates entirely to ShareUtil, so none of the intent setup below
        // applies on that path.
        if (MediaUriUtil.isLegacyStorage()) {
            return ShareUtil.shareFileToInstagram(context, path);
        } else {
            // A null or empty path skips the launch and falls through to return false.
            if (!TextUtils.isEmpty(path)) {
                Intent sendIntent = new Intent();
                sendIntent.setPackage("com.instagram.android");
                sendIntent.setAction(Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an
                // Activity.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUriForFile(context, new File(path)));
                try {
                    context.startActivity(sendIntent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 通过分享到whatsapp
     *
     * @param context
     * @param path
     */
    public static boolean shareToWhatsapp(Context context, String path) {
        if (MediaUriUtil.isLegacyStorage()) {
            return ShareUtil.shareFileToWhatsApp(context, path, "");
        } else {
            if (!TextUtils.isEmpty(path)) {
                Intent sendIntent = new Intent();
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra("skip_preview", true);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUriForFile(context, new File(path)));
                // startActivityForResult needs an Activity, so the Context is resolved to one; a
                // null or destroyed Activity skips the launch and the method returns false.
                Activity activity = ActivityUtil.findActivity(context);
                if (activity != null && !activity.isDestroyed()) {
                    try {
                        activity.startActivityForResult(sendIntent, WA_REQUEST);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通过分享到messenger
     *
     * @param context
     * @param path
     */
    public static boolean shareToMessenger(Context context, String path) {
        if (MediaUriUtil.isLegacyStorage()) {
            return ShareUtil.shareFileToMessenger(context, path);
        } else {
            if (!TextUtils.isEmpty(path)) {
                Intent sendIntent = new Intent();
                sendIntent.setPackage("com.facebook.orca");
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("video/mp4");
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUriForFile(context, new File(path)));
                try {
                    context.startActivity(sendIntent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Request code for the startActivityForResult launch in shareToWhatsapp.
     */
    private static final int WA_REQUEST = 2020;

}
