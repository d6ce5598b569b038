package com.dralavo.venus

import android.graphics.Bitmap

/**
 * Stylize buffers with a 384 x 512 output.
 */
class Stylize384x512Data(bitmap: Bitmap) : StylizeVN2Data(bitmap, 384, 512)
