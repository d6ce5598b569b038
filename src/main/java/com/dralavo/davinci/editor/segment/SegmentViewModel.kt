/*
 * Holds the segment list and the selected segment for an editor screen, and builds a mask image
 * for each item off the main thread. Items are appended to one shared list that is reposted
 * through LiveData. Selection is kept both in a plain field and in a LiveData, and only
 * selectSegment updates both. The two mask builders decode the item's image from its name path,
 * run the track provider, write a PNG into the cache directory, and store that path in the item's
 * source field. Each builder returns a fresh LiveData that later receives one integer result code.
 */
package com.dralavo.davinci.editor.segment

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.util.BitmapDecoder
import app.media.recycleBitmap
import com.dralavo.davinci.util.CacheDirs
import com.dralavo.module.davincijni.DavinciNative
import com.dralavo.venus.Venus2Service
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SegmentViewModel(private val application: Application) : AndroidViewModel(application) {
    private val segmentsLiveData = MutableLiveData<ArrayList<ObriLix.ItemRecord>>()
    private val selectedSegmentLiveData = MutableLiveData<ObriLix.ItemRecord>()
    /**
     * Plain copy of the selection; setSelectedSegment changes only this field and leaves the
     * LiveData as it was.
     */
    private var selectedSegment: ObriLix.ItemRecord? = null
    /** The item whose photo the picker replaces (request 1003). */
    var replacingSegment: ObriLix.ItemRecord? = null

    fun addSegment(item: ObriLix.ItemRecord) {
        // Reuses the existing list instance when one exists, so observers receive the same mutated
        // object; postValue lets this run from any thread.
        val value = (if (segmentsLiveData.value != null) segmentsLiveData.value else ArrayList())!!
        value.add(item)
        segmentsLiveData.postValue(value)
    }

    /**
     * Result codes: 0 success, 1 decode failed, 2 no mask, 3 write failed, 4 no face found.
     */
    fun generateHeadMask(segmentItem: ObriLix.ItemRecord): LiveData<Int> {
        val v = MutableLiveData<Int>()
        // Runs on the default dispatcher; each early return and the try/catch below post one code
        // to v, which the caller observes.
        viewModelScope.launch(Dispatchers.Default) {
            val bitmap = BitmapDecoder.decodeFile(application, segmentItem.name)
            if (bitmap == null) {
                v.postValue(1)
                return@launch
            }
            // The face check runs before masking, so an image without a face ends with code 4 and
            // no mask file is written.
            if (!Venus2Service.hasFace(bitmap)) {
                v.postValue(4)
                return@launch
            }

            val processor = EditorServices.getTrackProvider()
            // A missing track provider yields a null mask and therefore code 2.
            val mask = processor?.process(bitmap, Color.parseColor("#AA0000"))
            // The source bitmap is recycled only when the processor returned a different object,
            // so a mask that reuses the input stays valid.
            if (bitmap != mask)
                recycleBitmap(bitmap)
            if (mask == null) {
                v.postValue(2)
                return@launch
            }
            try {
                // Both builders name the file createdAt plus "_mask", so for the same item they
                // write to the same path.
                val file = File(
                    CacheDirs.getCacheDirPath(application),
                    "${segmentItem.createdAt}_mask"
                )
                if (file.parentFile?.exists() == false)
                    file.parentFile?.mkdirs()
                FileOutputStream(file).use {
                    mask.compress(Bitmap.CompressFormat.PNG, 100, it)
                    // source is set only after compress returns without throwing; the catch resets
                    // it to null so a failed write leaves no stale path.
                    segmentItem.source = file.absolutePath
                }
                recycleBitmap(mask)
                v.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                segmentItem.source = null
                v.postValue(3)
            }
        }
        return v
    }

    /**
     * Result codes: 0 success, 1 decode failed, 2 no mask, 3 write failed.
     */
    fun generateMask(segmentItem: ObriLix.ItemRecord): LiveData<Int> {
        val v = MutableLiveData<Int>()
        viewModelScope.launch(Dispatchers.Default) {
            System.gc()
            // Here the name is wrapped as a file Uri and decoded through decodeBitmap, while
            // generateHeadMask uses decodeFile.
            val uri = Uri.fromFile(File(segmentItem.name))
            val bitmap = BitmapDecoder.decodeBitmap(application, uri)
            if (bitmap == null) {
                v.postValue(1)
                return@launch
            }

            val processor = EditorServices.getTrackProvider()
            val mask = processor?.process(bitmap)
            if (bitmap != mask)
                recycleBitmap(bitmap)
            if (mask == null) {
                v.postValue(2)
                return@launch
            }

            // Keeps the mask when it is mutable and otherwise copies it with the same config,
            // because the two steps below return nothing that is kept and act on tmpBmp itself.
            val tmpBmp = if (mask.isMutable) {
                mask
            } else mask.copy(mask.config, true)
            DavinciNative.niceMask(tmpBmp, 60, 5, 5)
            BitmapDecoder.applyThresholdMask(
                tmpBmp,
                30,
                MaskDrawLayer.foregroundColor
            )
            try {
                val file = File(CacheDirs.getCacheDirPath(application), "${segmentItem.createdAt}_mask")
                if (file.parentFile?.exists() == false)
                    file.parentFile?.mkdirs()
                FileOutputStream(file).use {
                    tmpBmp.compress(Bitmap.CompressFormat.PNG, 100, it)
                    segmentItem.source = file.absolutePath
                }
                recycleBitmap(tmpBmp)
                v.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                segmentItem.source = null
                v.postValue(3)
            }
        }
        return v
    }

    /**
     * 返回当前选中的片段
     */
    val selectedSegmentValue: ObriLix.ItemRecord?
        get() = selectedSegmentLiveData.value

    /**
     * 绑定当前选中的片段
     */
    fun getSelectedSegmentLiveData(): MutableLiveData<ObriLix.ItemRecord> {
        return selectedSegmentLiveData
    }

    fun getSegmentsLiveData(): MutableLiveData<ArrayList<ObriLix.ItemRecord>> {
        return segmentsLiveData
    }

    fun getSelectedSegment(): ObriLix.ItemRecord? {
        return selectedSegment
    }

    fun setSelectedSegment(segment: ObriLix.ItemRecord?) {
        selectedSegment = segment
    }

    fun selectSegment(item: ObriLix.ItemRecord?) {
        // Null and the item that is already selected are ignored, so observers are not notified
        // again; assigning value directly must happen on the main thread.
        if (item != null && item != selectedSegmentLiveData.value) {
            selectedSegment = item
            selectedSegmentLiveData.value = item
        }
    }


}
