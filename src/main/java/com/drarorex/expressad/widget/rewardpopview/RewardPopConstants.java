/*
 * Holds shared int and string constants for the reward pop view; the parameters class repeats
 * COLOR_1 through COLOR_15 as literal field defaults and uses the value of VALUE_ONE as its
 * fallback type.
 */
package com.drarorex.expressad.widget.rewardpopview;

public final class RewardPopConstants {
    /**
     * createBuilder in RewardPopViewParameters substitutes this when the caller passes type 0.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    /**
     * Each of COLOR_1 to COLOR_15 equals a literal default in RewardPopViewParameters (COLOR_1
     * matches titleColor, COLOR_11 matches dimColor), so changing a value here does not change
     * those defaults.
     */
    public static final int COLOR_1 = -15750;
    public static final int COLOR_2 = -27861;
    public static final int COLOR_3 = -1054;
    public static final int COLOR_4 = -8011;
    public static final int COLOR_5 = -29952;
    public static final int COLOR_6 = -1741031;
    public static final int COLOR_7 = -7772596;
    public static final int COLOR_8 = -2988288;
    public static final int COLOR_9 = -1280767;
    public static final int COLOR_10 = 871331329;
    public static final int COLOR_11 = -939524096;
    public static final int COLOR_12 = -7640251;
    public static final int COLOR_13 = -12898009;
    public static final int COLOR_14 = -1043;
    public static final int COLOR_15 = -17041;
    public static final int COLOR_16 = 16626264;
    public static final int COLOR_17 = -1860022;
    public static final int COLOR_18 = 15968336;
    public static final int COLOR_19 = 11573888;
    public static final int COLOR_20 = -5203328;
    public static final String WRONG_ANSWER_LOG = "Clicked wrong answer";
    public static final String AUTO_DISMISS_LOG = "Auto dismissed";
    public static final String CLOSE_CLICK_LOG = "Close view clicked";
}
