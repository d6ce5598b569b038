package com.yy.transvod.player.common;

/** Stand-in for the transvod player SDK's stream side information of that name (none is sent here). */
public class MixAudioExtraInfo {
    public long uid;
    public byte[] data;
}
