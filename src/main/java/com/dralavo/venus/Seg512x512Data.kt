/*
 * Fixes the SegVN2Data output buffer at 512 wide by 512 high.
 */
package com.dralavo.venus

import android.graphics.Bitmap

class Seg512x512Data(bitmap: Bitmap) : SegVN2Data(bitmap, 512, 512)
