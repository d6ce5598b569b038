/*
 * Empty Serializable type that parseVideoCropResult returns; it holds no data.
 */
package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

public class VideoCropResult implements Serializable {
}
