/*
 * Shares an image file at a path to one fixed app package through a system chooser, using the
 * Activity given at construction. Before Android Q the file is registered through
 * MediaUriUtil.insertImage under resultImageName; from Q on the Uri comes from
 * FileUtil.getShareUri. A failed launch shows a toast and returns false.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ai.piccut.R;
import com.ai.piccut.util.MediaUriUtil;
import tv.athena.util.toast.ToastUtil;
import com.fenlatra.util.file.FileUtil;

import compat.VersionCheck;

import java.io.File;

/**
 * Facebook的分享
 */
public class FacebookSharer {

    /**
     * Passed as the last argument to MediaUriUtil.insertImage on pre-Q devices; it is public, so
     * callers can change it before sharing.
     */
    public String resultImageName = "result_image";
    public Activity activity;

    public interface ShareCallback {
    }

    public FacebookSharer(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享 result image
     */
    public boolean shareImage(String filePath) {
        if (filePath == null) {
            return false;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri;
        if (VersionCheck.isBeforeAndroidQ()) {
            File file = new File(filePath);
            uri = MediaUriUtil.insertImage(filePath, file.getName(), resultImageName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            File file = new File(filePath);
            uri = FileUtil.getShareUri(activity, file, true);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the shared Uri.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setPackage("com.facebook.katana");

        try {

            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.str_share_to)));
            return true;
        } catch (Exception e) {
            ToastUtil.showToast(R.string.share_error);
            return false;
        }
    }
}
