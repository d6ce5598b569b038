/*
 * Fixes the SegVN2Data output buffer at 256 wide by 256 high.
 */
package com.dralavo.venus

import android.graphics.Bitmap

class Seg256x256Data(bitmap: Bitmap) : SegVN2Data(bitmap, 256, 256)
