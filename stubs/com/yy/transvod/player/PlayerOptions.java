package com.yy.transvod.player;

/** Stand-in for the transvod player SDK's options (the native VOD engine is not to be had here). */
public class PlayerOptions {
    public boolean usingSurfaceView;
    /** 1 = hardware decoding of H.264 / H.265 requested. */
    public int avcCodec;
    public int hevcCodec;
}
