package com.yy.bi.videoeditor.pojo.timeline;

import java.io.Serializable;

/**
 * One entry of an effect's video list, as Gson reads it from the effect JSON.
 */
public class EffectVideoBean implements Serializable {
}
