package editor

import android.graphics.Bitmap
import com.dralavo.davinci.ImageProcessor
import com.dralavo.venus.Venus2Service

/**
 * The app's segmenter for the editor (DavinciOption.segmentClass): portrait mask, or head mask,
 * from the Venus service.
 */
class SegmentHandler : ImageProcessor {

    override fun process(srcBitmap: Bitmap): Bitmap? = Venus2Service.fetchSegmentMask(srcBitmap, false)

    override fun process(srcBitmap: Bitmap, type: Int): Bitmap? = Venus2Service.fetchHeadV2(srcBitmap)
}
