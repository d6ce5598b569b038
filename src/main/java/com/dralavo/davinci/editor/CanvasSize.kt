package com.dralavo.davinci.editor

import android.util.Size

/**
 * to describe the canvas size
 */
val canvasSize: Size = Size(544, 960)
