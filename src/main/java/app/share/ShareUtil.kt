/*
 * Shares an image to one of three fixed apps (Instagram, Messenger, WhatsApp) by targeting each
 * app's package. The file-path functions turn the path into a content Uri through
 * MediaUriUtil.insertImage and pass it to the matching Uri function. That function builds a send
 * intent with the Uri as EXTRA_STREAM and the MIME type from MediaUriUtil.getMimeType. Each
 * returns true only when starting the activity throws nothing, so false covers an app that is not
 * installed as well as any other start failure. The WhatsApp path also needs a live activity
 * behind the context, because it launches for a result.
 */
@file:JvmName("ShareUtil")

package app.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.ai.piccut.util.MediaUriUtil
import com.dralavo.commonutil.util.ActivityUtil
import java.io.File

// 分享相关的工具类

private const val APP_INSTAGRAM = "com.instagram.android"
/**
 * setPackage restricts resolution to this one app, so when it is not installed startActivity
 * throws and the share function returns false instead of showing a chooser.
 */
private const val APP_MESSENGER = "com.facebook.orca"
private const val APP_WHATSAPP = "com.whatsapp"

/**
 * 分享文件出去
 *
 * @param context activity Context
 * @param filePath 需要分享的文件
 */
fun shareFileToInstagram(context: Context, filePath: String?): Boolean {
    val file = File(filePath)
    // The file name is used only as the name handed to insertImage, and the Uri it returns goes
    // straight to the Instagram sender.
    return shareUriToInstagram(context, MediaUriUtil.insertImage(filePath, file.name, "android_ten_media"))
}

/**
 * 分享文件出去
 *
 * @param context activity Context
 * @param filePath 需要分享的文件
 */
fun shareFileToMessenger(
    context: Context,
    filePath: String,
): Boolean {
    val file = File(filePath)
    return shareUriToMessenger(context, MediaUriUtil.insertImage(filePath, file.name, "android_ten_media"))
}

/**
 * 分享文件出去,只能指定一个文件类型，想要分享两个或多个文件需要使用EXTRA_STREAM
 *
 * @param context activity Context
 * @param filePath 需要分享的文件
 */
fun shareFileToWhatsApp(
    context: Context?,
    filePath: String?,
    text: String?,
): Boolean {
    val file = File(filePath)
    return shareUriToWhatsApp(
        context,
        MediaUriUtil.insertImage(filePath, file.name, "android_ten_media"),
        text
    )
}

/**
 * 将Uri分享到Instagram
 */
fun shareUriToInstagram(context: Context, toUri: Uri?): Boolean {
    var isInstalled = false
    var intent: Intent

    // Create the new Intent using the 'Send' action.
    intent = Intent()
    intent.setPackage(APP_INSTAGRAM)
    intent.action = Intent.ACTION_SEND
    // NEW_TASK lets startActivity succeed even when the context is not an activity, such as an
    // application context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.setDataAndType(toUri, MediaUriUtil.getMimeType(context, toUri))
    intent.putExtra(Intent.EXTRA_STREAM, toUri)

    try {
        context.startActivity(intent)
        // Reached only when startActivity returns normally; an ActivityNotFoundException for a
        // missing app lands in the catch.
        isInstalled = true
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return isInstalled
}

/**
 * 将Uri分享到Messenger
 */
fun shareUriToMessenger(context: Context, uri: Uri?): Boolean {
    var isSuccess = false
    val intent = Intent()

    intent.setPackage(APP_MESSENGER)
    intent.action = Intent.ACTION_SEND
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtra(Intent.EXTRA_STREAM, uri)

    // The type setter clears any data Uri, which is harmless here because the Uri travels only in
    // EXTRA_STREAM.
    intent.type = MediaUriUtil.getMimeType(context, uri)

    try {
        context.startActivity(intent)
        isSuccess = true
    } catch (e: Exception) {
    }

    return isSuccess
}

/**
 * 将Uri分享到WhatsApp
 */
fun shareUriToWhatsApp(context: Context?, toUri: Uri?, shareText: String?): Boolean {
    var isInstalled = false
    val intent: Intent

    // Create the new Intent using the 'Send' action.
    intent = Intent()
    intent.setPackage(APP_WHATSAPP)
    intent.action = Intent.ACTION_SEND_MULTIPLE
    intent.putExtra("skip_preview", true)
    intent.putExtra(Intent.EXTRA_STREAM, toUri)
    // The read grant lets WhatsApp open the content Uri, which it could not otherwise read.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(toUri, MediaUriUtil.getMimeType(context, toUri))
    // Null or empty text leaves EXTRA_TEXT unset, so only the stream is sent.
    if (!TextUtils.isEmpty(shareText)) {
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
    }
    // startActivityForResult exists only on Activity, so the context is resolved to one; a missing
    // or destroyed activity returns false without launching anything.
    val activity = ActivityUtil.findActivity(context)
    if (activity == null || activity.isDestroyed) {
        return isInstalled
    }
    try {
        // Any result is delivered to this activity's onActivityResult under request code 2020.
        activity.startActivityForResult(intent, 2020)
        isInstalled = true
    } catch (e: Exception) {
    }

    return isInstalled
}
