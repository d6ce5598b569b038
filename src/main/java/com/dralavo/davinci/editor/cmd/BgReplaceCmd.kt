/*
 * Replaces the background image of the first main track's clip by overwriting that clip's resource
 * file in place and keeping a copy to swap back. execute looks up the clip and effect by their
 * names in the track config and resolves them from TimelineSession's timeline. applyBackground
 * then writes the new image, or swaps files if a backup already exists. undo swaps the files the
 * other way. Every swap first saves the current content under a fresh timestamped backup name,
 * then points the clip at the path again and reloads the effect. notifyData sends the
 * EffectResReplace update queued by the most recent effective execute or undo.
 */
package com.dralavo.davinci.editor.cmd

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.yy.skymedia.SkyClip
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyResource
import command.Command
import image.BitmapUtils
import java.io.File

class BgReplaceCmd(private val bgFile: File) : Command {

    /**
     * Path of the clip's resource, which is the file that gets overwritten.
     */
    private var path: String? = null
    /**
     * Holds the content that the next undo or redo will copy back. It stays null until the first
     * execute makes a backup.
     */
    private var backupPath: String? = null
    private var clip: SkyClip? = null
    private var effect: SkyEffect? = null
    private val bgPrefix = "bg_prefix_"
    /**
     * A no-op until execute or undo actually changes something.
     */
    private var notifyDataTarget: () -> Unit = {}

    override fun notifyData() {
        notifyDataTarget.invoke()
    }

    override fun undo() {
        if (backupPath == null || clip == null) {
            return
        }
        val resourcePath = path

        if (resourcePath == null) {
            return
        }

        if (bgFile.absolutePath == resourcePath) {
            return
        }

        // Swap example: the original A is replaced by the new B on execute, which sets backup1=A.
        // Undo then copies B into backup2, writes A over the resource, and sets
        // backupPath=backup2, so a redo can restore B.
        val backup = File(resourcePath)
        val prevPath = backupPath
        val newBackupPath = buildBackupPath(resourcePath)
        backup.copyTo(File(newBackupPath), true)
        File(prevPath).copyTo(backup, true)
        backupPath = newBackupPath

        if (clip != null) {
            path?.let {
                // The same path is set again because only the file's contents changed.
                clip?.updateResource(SkyResource(it))
                effect?.reload()
            }
        }

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(UpdateType.EffectResReplace, TimelineUpdateDispatcher.trackConfig)
            )
        }
    }

    /**
     * Returns the text from the last dot of the whole path, so "/x/bg.jpg" gives ".jpg". For a
     * path with no dot, the decoded MIME subtype is used without a dot, so "image/webp" gives
     * "webp". If neither works, the result is ".png".
     */
    fun getExtension(filepath: String): String {
        var ext = ""
        val indexOfDot = filepath.lastIndexOf(".")
        if (indexOfDot != -1) {
            ext = filepath.substring(indexOfDot)
        }
        if (TextUtils.isEmpty(ext)) {
            val opt = BitmapFactory.Options()
            // Only the header is read, so decodeFile allocates no pixels and fills outMimeType.
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filepath, opt)
            val mimeType = opt.outMimeType
            //image/jpeg
            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image", true)) {
                val split = mimeType.split("/")
                if (split.size > 1) {
                    ext = split[1]
                }
            }
        }
        if (TextUtils.isEmpty(ext)) {
            ext = ".png"
        }
        return ext
    }

    fun buildBackupPath(resourcePath: String): String {
        // Builds a name like parent + "/bg_prefix_" + current millis + extension, placed next to
        // the resource.
        return File(resourcePath).parentFile?.absolutePath + File.separator + bgPrefix + System.currentTimeMillis() + this.getExtension(resourcePath)
    }

    private fun applyBackground(clip: SkyClip?, backgroundFile: File) {
        val videoSize = TimelineSession.getVideoSize()
        val targetPath = path

        var clipBgPath = backupPath
        // The first application needs a known, positive video size. Without one and without a
        // backup, the file is left unchanged, but the clip is still refreshed below.
        if (clipBgPath == null && targetPath != null
            && videoSize.width > 0 && videoSize.height > 0
        ) {
            clipBgPath = buildBackupPath(targetPath)
            backupPath = clipBgPath

            File(targetPath).copyTo(File(clipBgPath), true)

            val imagePath = backgroundFile.absolutePath
            val bitmap =
                BitmapUtils.loadCroppedBitmap(imagePath, videoSize.width, videoSize.height)
            if (bitmap != null) {
                // The image is written as PNG at the resource path whatever that path's extension
                // is, then its pixels are freed.
                BitmapUtils.saveAsPng(targetPath, bitmap, 100)
                bitmap.recycle()
            }
        } else if (clipBgPath != null) {
            // This is the redo case: the file is swapped with the backup exactly as undo does.
            val newBackupPath = buildBackupPath(targetPath!!)
            File(targetPath).copyTo(File(newBackupPath), true)
            File(clipBgPath).copyTo(File(targetPath), true)
            backupPath = newBackupPath
        }

        if (clip != null) {
            clip.updateResource(SkyResource(targetPath!!))
            effect?.reload()
        }
    }

    override fun execute() {
        // The clip and effect are resolved again on every execute, including redo.
        val mainTrack = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
        clip = mainTrack?.skyClipName?.let {
            TimelineSession.timeline?.findClipByName(it)
        }
        effect = if (mainTrack != null) {
            mainTrack.skyEffectName?.let {
                TimelineSession.timeline?.findEffectByName(it)
            }
        } else null
        path = clip?.resource?.path
        // Nothing happens when the chosen file already is the clip's resource.
        if (bgFile.absolutePath == path) {
            return
        }
        if (path == null || clip == null) {
            return
        }

        this.applyBackground(clip, bgFile)

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(UpdateType.EffectResReplace, TimelineUpdateDispatcher.trackConfig)
            )
        }
    }
}
