package com.yy.transvod.player;

import com.yy.transvod.player.common.MixAudioExtraInfo;
import com.yy.transvod.player.common.MixVideoExtraInfo;
import com.yy.transvod.player.common.NetRequestStatusInfo;
import com.yy.transvod.player.common.VideoExtraInfo;

import java.util.ArrayList;

/** Stand-in for the transvod player SDK's listener of that name. */
public interface OnPlayerInfoListener {
    void onPlayerInfo(VodPlayer player, int infoID, long infoValue);

    void onPlayerVideoSizeUpdate(VodPlayer player, int width, int height);
}
