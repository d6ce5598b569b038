package editor

import android.graphics.Bitmap
import com.dralavo.davinci.ImageProcessor
import com.dralavo.venus.Venus2Service

/**
 * The app's segmenter for the editor (DavinciOption.segmentClass), from the Venus service: the
 * portrait mask (grey, the person white on black), or the head mask in the given colour.
 */
class SegmentHandler : ImageProcessor {

    override fun process(srcBitmap: Bitmap): Bitmap? = Venus2Service.fetchSegmentMask(srcBitmap, false)

    override fun process(srcBitmap: Bitmap, type: Int): Bitmap? = Venus2Service.fetchHeadForAlphaMask(srcBitmap, type)
}
