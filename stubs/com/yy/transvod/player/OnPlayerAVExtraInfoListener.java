package com.yy.transvod.player;

import com.yy.transvod.player.common.MixAudioExtraInfo;
import com.yy.transvod.player.common.MixVideoExtraInfo;
import com.yy.transvod.player.common.NetRequestStatusInfo;
import com.yy.transvod.player.common.VideoExtraInfo;

import java.util.ArrayList;

/** Stand-in for the transvod player SDK's listener of that name. */
public interface OnPlayerAVExtraInfoListener {
    void onSEIVideoExtraInfoV0(VodPlayer player, ArrayList<byte[]> dataList);

    void onSEIAudioExtraInfoV0(VodPlayer player, ArrayList<Long> uids);

    void onSEIVideoOriginalData(VodPlayer player, byte[] originalBytes, int timeStamp);

    void onSEIAudioOriginalData(VodPlayer player, byte[] originalBytes, int timeStamp);

    void onDSEMixAudioExtraInfoV1(VodPlayer player, ArrayList<MixAudioExtraInfo> audioExtraInfo);

    void onSEIVideoExtraInfoV1(VodPlayer player, ArrayList<VideoExtraInfo> infoList);

    void onSEIMixVideoExtraInfoV1(VodPlayer player, ArrayList<MixVideoExtraInfo> videoExtraInfo);
}
