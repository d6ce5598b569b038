// Stand-in for the ad SDK's internal AdSetting: the show settings of an ad source (click mode, shake).
package com.drarorex.core.common.entity;

import java.util.List;

public class AdSetting {
    /** 0: the panel, its views and the end card take clicks; 1: only the CTA button; 2: the panel and its views. */
    public int clickMode;
    /** 1: a shake must pass each strength of shakeStrengthList in turn; else one shake past shakeStrength. */
    public int shakeWay;
    /** Acceleration in m/s^2 beyond gravity that counts as a shake. */
    public int shakeStrength = 12;
    public List<Integer> shakeStrengthList;

    public int getClickMode() {
        return clickMode;
    }
}
