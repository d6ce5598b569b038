/*
 * Fixes the SegVN2Data output buffer at 384 wide by 512 high.
 */
package com.dralavo.venus

import android.graphics.Bitmap

class Seg384x512Data(bitmap: Bitmap) : SegVN2Data(bitmap, 384, 512)
