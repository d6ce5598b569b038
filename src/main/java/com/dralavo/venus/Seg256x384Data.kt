/*
 * Fixes the SegVN2Data output buffer at 256 wide by 384 high.
 */
package com.dralavo.venus

import android.graphics.Bitmap

class Seg256x384Data(bitmap: Bitmap) : SegVN2Data(bitmap, 256, 384)
