package com.yy.transvod.player.common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Stand-in for the transvod player SDK's codec probe: asks the platform's codec list. */
public final class CodecCheckHelper {
    private CodecCheckHelper() {
    }

    private static boolean hasDecoder(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSupportH264HwDecode() {
        return hasDecoder("video/avc");
    }

    public static boolean isSupportH265HwDecode() {
        return hasDecoder("video/hevc");
    }
}
