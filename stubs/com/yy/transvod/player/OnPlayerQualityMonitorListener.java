package com.yy.transvod.player;

import com.yy.transvod.player.common.MixAudioExtraInfo;
import com.yy.transvod.player.common.MixVideoExtraInfo;
import com.yy.transvod.player.common.NetRequestStatusInfo;
import com.yy.transvod.player.common.VideoExtraInfo;

import java.util.ArrayList;

/** Stand-in for the transvod player SDK's listener of that name. */
public interface OnPlayerQualityMonitorListener {
    void onPlayerDecodeFps(VodPlayer player, float fps);

    void onPlayerDecodeBitrate(VodPlayer player, int videoBitrate, int audioBitrate);

    void onPlayerRenderFramerate(VodPlayer player, int framerate);

    void onPlayerDecodeOuputSize(VodPlayer player, int width, int height);

    void onPlayerReceiveToRenderDelay(VodPlayer player, int delay);

    void onPlayerAudioStalls(VodPlayer player, boolean stall, int reason);

    void onPlayerDecodeType(VodPlayer player, int decodeType);

    void onPlayerVideoStalls(VodPlayer player, boolean stall, int reason);
}
