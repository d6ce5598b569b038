package com.yy.transvod.player;

import com.yy.transvod.player.common.MixAudioExtraInfo;
import com.yy.transvod.player.common.MixVideoExtraInfo;
import com.yy.transvod.player.common.NetRequestStatusInfo;
import com.yy.transvod.player.common.VideoExtraInfo;

import java.util.ArrayList;

/** Stand-in for the transvod player SDK's listener of that name. */
public interface OnPlayerCachePositionUpdateListener {
    void onPlayerCachePositionUpdate(VodPlayer player, long position);

    void onPlayerCacheWriteToDiskCompleted(VodPlayer player, String playUrl);
}
