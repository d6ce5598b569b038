/*
 * Same 384 by 512 output size as Seg384x512Data; only the class differs.
 */
package com.dralavo.venus

import android.graphics.Bitmap

class Seg384x512AltData(bitmap: Bitmap) : SegVN2Data(bitmap, 384, 512)
