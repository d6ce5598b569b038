/*
 * Opens a system share chooser for an image or video at a path. shareMedia picks the MIME type
 * from the path, wraps the file as a Uri according to storage mode, and passes the intent to
 * startChooser. On Android Q and above startChooser shows a plain chooser. Below Q it queries
 * matching activities, builds one explicit intent per app not in exceptList, and fills the chooser
 * with them. Launch failures end in a toast rather than an exception.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.ai.piccut.R;
import com.ai.piccut.util.MediaUriUtil;
import com.fenlatra.util.file.FileUtil;
import app.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * 分享视频或者图片
     *
     * @param context
     * @param path
     * @param exceptList 排除的应用包名，无排除时传空list
     */
    public static void shareMedia(Context context, String path, ArrayList<String> exceptList) {
        // A null context or path returns silently, with no toast.
        if (context == null || path == null) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Anything FileUtil.isImage rejects is labelled video/mp4, whatever its actual format.
        if (com.dralavo.commonutil.util.FileUtil.isImage(path)) {
            //图片
            shareIntent.setType("image/*");
        } else {
            // 分享视频
            shareIntent.setType("video/mp4");
        }

        // The Uri source here follows the storage mode, while startChooser branches on SDK level,
        // so these two choices are made independently.
        if (MediaUriUtil.isLegacyStorage()) {
            //android 10 之前的兼容方案
            Uri uri = MediaUriUtil.insertImage(path, new File(path).getName(), "android_ten_media");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            //android 10分区存储的处理方案
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUriForFile(context, new File(path)));
        }

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(shareIntent, exceptList, context);

    }

    /**
     * exceptList is read only below Q and must then be non-null, since contains is called on it;
     * on Q and above it is ignored.
     */
    public static void startChooser(Intent shareIntent, ArrayList<String> exceptList, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //android 10 的处理方案
            Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.str_share_to));
            try {
                context.startActivity(chooser);
            } catch (Exception e) {
                ToastHelper.showText("Can't find share component to share");
            }
        } else {
            //android 10 之前处理方案
            PackageManager pm = context.getPackageManager();
            // If no activity resolves, nothing is shown and no toast appears.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
            if (!resolveInfos.isEmpty()) {
                List<Intent> targetIntents = new ArrayList<>();
                for (ResolveInfo info : resolveInfos) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (exceptList.contains(activityInfo.packageName)) {
                        continue;
                    }
                    // Each target copies the shared intent, including its extras and flags, and is
                    // then pinned to a single component.
                    Intent target = new Intent(shareIntent);
                    target.setPackage(activityInfo.packageName);
                    target.setClassName(activityInfo.packageName, activityInfo.name);
                    targetIntents.add(target);
                }
                // If every resolved app is in exceptList, targetIntents is empty and no chooser is
                // shown. The first remaining target becomes the
                // chooser's main intent; the rest go in EXTRA_INITIAL_INTENTS. For example, with 3
                // targets, 1 is the main intent and 2 are initial intents.
                if (targetIntents.isEmpty()) {
                    ToastHelper.showText("Can't find share component to share");
                    return;
                }
                Intent chooser = Intent.createChooser(targetIntents.remove(0), context.getString(R.string.str_share_to));
                if (chooser == null) {
                    return;
                }

                // The empty array only fixes the element type; toArray allocates one of the needed
                // size.
                Parcelable[] parcelableArr = new Parcelable[]{};
                Parcelable[] array = targetIntents.toArray(parcelableArr);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, array);

                try {
                    context.startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showText("Can't find share component to share");
                }
            }
        }
    }
}
