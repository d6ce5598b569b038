package com.dralavo.venus

import android.graphics.Bitmap

/**
 * Stylize buffers with a 512 x 512 output.
 */
class Stylize512x512Data(bitmap: Bitmap) : StylizeVN2Data(bitmap, 512, 512)
