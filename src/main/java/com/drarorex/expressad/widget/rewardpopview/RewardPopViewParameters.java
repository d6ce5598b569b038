/*
 * Collects the look, text and behaviour settings for the reward pop view into one object of
 * public, mutable fields, most with literal defaults. A Builder creates that object in its
 * constructor and fills the texts and the randomAnswers list from named app resources through the
 * context ThreadManager holds. Its setters then write straight into that same object. build hands
 * back the object itself, so setters called afterwards still change what was returned. Only
 * setCount, setAnswers, setListener and setStyle are public setters, and createBuilder wraps the
 * constructor with input normalisation.
 */
package com.drarorex.expressad.widget.rewardpopview;

import android.content.Context;
import android.text.TextUtils;

import com.drarorex.core.common.thread.ThreadManager;
import com.drarorex.expressad.foundation.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardPopViewParameters {
    /**
     * These defaults apply to every new instance, and nothing in this class validates or clamps
     * them; setCount stores any int, including 0 or a negative.
     */
    public int count = 5;
    public int style = 0;
    public boolean cancelable = true;
    /**
     * Colour defaults are literals equal to RewardPopConstants.COLOR_1 to COLOR_15 (titleColor is
     * COLOR_1, backgroundColor COLOR_10, dimColor COLOR_11), so editing a constant does not move
     * these defaults.
     */
    public int titleColor = -15750;
    public int textColor = -27861;
    public int successColor = -1054;
    public int failColor = -8011;
    public int slideColor = -29952;
    public int backgroundColor = 871331329;
    public int iconColor = -1741031;
    public int optionColor = -7772596;
    public int buttonTextColor = -1;
    public int buttonColor = -2988288;
    public int buttonBorderColor = -1;
    public int cancelColor = -1;
    public int dimColor = -939524096;
    public int hintColor = -1043;
    public int hintTextColor = -17041;
    public int tipColor = -1280767;
    /**
     * cornerRadius and dialogCornerRadius are separate fields with separate setters, each starting
     * at 40.
     */
    public int cornerRadius = 40;
    /**
     * The secondary size trio below starts with the same values, 3, 1.5 and 1.8, but each size is
     * stored and set on its own.
     */
    public float titleSize = 3f;
    public float tipSize = 1.5f;
    public float buttonSize = 1.8f;
    public int startColor = -1;
    public int endColor = -7640251;
    public int accentColor = -12898009;
    public int dialogCornerRadius = 40;
    public float secondaryTitleSize = 3f;
    public float secondaryTipSize = 1.5f;
    public float secondaryButtonSize = 1.8f;
    private static final String TAG = "AcquireRewardPopViewParameters";
    /**
     * Text fields start null on a bare instance, and the Builder constructor fills all nine from
     * string resources.
     */
    public String questionTitle;
    public String questionTip;
    public String successTitle;
    public String successTip;
    public String failTitle;
    public String failTip;
    /**
     * Stays null until setListener is called, and nothing in this class checks it.
     */
    public RewardPopCallback listener;
    public String unitId;
    public String name;
    /**
     * When the builder comes from createBuilder, a type of 0 has already been replaced by 1.
     */
    public int type;
    public String language;
    /**
     * answers stays null unless setAnswers runs, while the Builder constructor always fills
     * randomAnswers from an array resource.
     */
    public List<String> answers;
    public List<String> randomAnswers;
    public String slideTitle;
    public String slideTip;
    public String slideSuccessText;

    /**
     * Returns null instead of a builder when name is null or empty, so callers must check the
     * result. A type of 0 becomes VALUE_ONE and a null or empty language becomes "EN", so ("u",
     * "n", 0, null) yields type 1 and language EN. Any other type, negatives included, passes
     * through unchanged, and unitId is not checked at all.
     */
    private static Builder createBuilder(String unitId, String name, int type, String language) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (type == 0) {
            type = RewardPopConstants.VALUE_ONE;
        }
        if (TextUtils.isEmpty(language)) {
            language = "EN";
        }
        return new Builder(unitId, name, type, language);
    }

    public static final class Builder {

        private RewardPopViewParameters params;

        /**
         * Unlike createBuilder, the constructor stores its arguments without normalising them.
         * Construction fails if any named resource is absent, because Context.getString and
         * getStringArray throw for an id with no resource.
         */
        public Builder(String unitId, String name, int type, String language) {
            params = new RewardPopViewParameters();
            params.unitId = unitId;
            params.name = name;
            params.type = type;
            params.language = language;
            // A context must already be held by ThreadManager before any builder is made, since it
            // is dereferenced without a null check.
            Context context = ThreadManager.getInstance().getContext();
            // Strings resolve through the context's resources and its configuration, so the stored
            // language value takes no part in this lookup.
            params.questionTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_default_question_title_text", "string"));
            params.questionTip = context.getString(ResourceUtil.getResourceId(context, "tkay_question_tip_text", "string"));
            params.successTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_success_title_text", "string"));
            params.successTip = context.getString(ResourceUtil.getResourceId(context, "tkay_success_tip_text", "string"));
            params.failTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_fail_title_text", "string"));
            params.failTip = context.getString(ResourceUtil.getResourceId(context, "tkay_fail_tip_text", "string"));
            params.slideTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_slide_title_text", "string"));
            params.slideTip = context.getString(ResourceUtil.getResourceId(context, "tkay_slide_tip_text", "string"));
            params.slideSuccessText = context.getString(ResourceUtil.getResourceId(context, "tkay_slide_success_text", "string"));
            // Arrays.asList returns a fixed-size list backed by the array, so add or remove on
            // randomAnswers throws UnsupportedOperationException until setRandomAnswers replaces
            // it.
            String[] answers = context.getResources().getStringArray(ResourceUtil.getResourceId(context, "tkay_random_answers", "array"));
            params.randomAnswers = Arrays.asList(answers);
        }

        /**
         * Repeats the constructor's resource loading and overwrites every text field and
         * randomAnswers. Any value given earlier through setQuestionTitle, setSlideTip,
         * setRandomAnswers and the like is lost, so such setters must run after this call to take
         * effect.
         */
        private void reloadResources() {
            Context context = ThreadManager.getInstance().getContext();
            params.questionTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_default_question_title_text", "string"));
            params.questionTip = context.getString(ResourceUtil.getResourceId(context, "tkay_question_tip_text", "string"));
            params.successTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_success_title_text", "string"));
            params.successTip = context.getString(ResourceUtil.getResourceId(context, "tkay_success_tip_text", "string"));
            params.failTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_fail_title_text", "string"));
            params.failTip = context.getString(ResourceUtil.getResourceId(context, "tkay_fail_tip_text", "string"));
            params.slideTitle = context.getString(ResourceUtil.getResourceId(context, "tkay_slide_title_text", "string"));
            params.slideTip = context.getString(ResourceUtil.getResourceId(context, "tkay_slide_tip_text", "string"));
            params.slideSuccessText = context.getString(ResourceUtil.getResourceId(context, "tkay_slide_success_text", "string"));
            String[] answers = context.getResources().getStringArray(ResourceUtil.getResourceId(context, "tkay_random_answers", "array"));
            params.randomAnswers = Arrays.asList(answers);
        }

        /**
         * Every setter writes one field of the shared params object and returns this for chaining,
         * and none validates its argument. The private ones can only be reached from code inside
         * RewardPopViewParameters.
         */
        private Builder setSuccessTitle(String title) {
            params.successTitle = title;
            return this;
        }

        private Builder setSuccessTip(String tip) {
            params.successTip = tip;
            return this;
        }

        private Builder setFailTitle(String title) {
            params.failTitle = title;
            return this;
        }

        private Builder setFailTip(String tip) {
            params.failTip = tip;
            return this;
        }

        private Builder setSlideTitle(String title) {
            params.slideTitle = title;
            return this;
        }

        private Builder setSlideTip(String tip) {
            params.slideTip = tip;
            return this;
        }

        private Builder setSlideSuccessText(String text) {
            params.slideSuccessText = text;
            return this;
        }

        private Builder setOptionColor(int color) {
            params.optionColor = color;
            return this;
        }

        private Builder setButtonTextColor(int color) {
            params.buttonTextColor = color;
            return this;
        }

        private Builder setButtonColor(int color) {
            params.buttonColor = color;
            return this;
        }

        private Builder setButtonBorderColor(int color) {
            params.buttonBorderColor = color;
            return this;
        }

        private Builder setCancelColor(int color) {
            params.cancelColor = color;
            return this;
        }

        private Builder setDimColor(int color) {
            params.dimColor = color;
            return this;
        }

        private Builder setHintColor(int color) {
            params.hintColor = color;
            return this;
        }

        private Builder setHintTextColor(int color) {
            params.hintTextColor = color;
            return this;
        }

        private Builder setTipColor(int color) {
            params.tipColor = color;
            return this;
        }

        /**
         * This sets only cornerRadius; dialogCornerRadius keeps its own value unless
         * setDialogCornerRadius is called.
         */
        private Builder setCornerRadius(int radius) {
            params.cornerRadius = radius;
            return this;
        }

        private Builder setStartColor(int color) {
            params.startColor = color;
            return this;
        }

        private Builder setEndColor(int color) {
            params.endColor = color;
            return this;
        }

        private Builder setAccentColor(int color) {
            params.accentColor = color;
            return this;
        }

        private Builder setDialogCornerRadius(int radius) {
            params.dialogCornerRadius = radius;
            return this;
        }

        /**
         * The value is stored as given, so 0 or a negative count reaches the parameters unchanged.
         */
        public final Builder setCount(int count) {
            params.count = count;
            return this;
        }

        private Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        private Builder setTitleColor(int color) {
            params.titleColor = color;
            return this;
        }

        private Builder setTextColor(int color) {
            params.textColor = color;
            return this;
        }

        private Builder setSuccessColor(int color) {
            params.successColor = color;
            return this;
        }

        private Builder setFailColor(int color) {
            params.failColor = color;
            return this;
        }

        private Builder setSlideColor(int color) {
            params.slideColor = color;
            return this;
        }

        private Builder setBackgroundColor(int color) {
            params.backgroundColor = color;
            return this;
        }

        private Builder setIconColor(int color) {
            params.iconColor = color;
            return this;
        }

        /**
         * This replaces the resource text only until reloadResources runs again.
         */
        private Builder setQuestionTitle(String title) {
            params.questionTitle = title;
            return this;
        }

        private Builder setQuestionTip(String tip) {
            params.questionTip = tip;
            return this;
        }

        /**
         * The secondary sizes are independent of titleSize, tipSize and buttonSize, so setting one
         * group leaves the other at its defaults.
         */
        private Builder setSecondaryButtonSize(float size) {
            params.secondaryButtonSize = size;
            return this;
        }

        private Builder setSecondaryTipSize(float size) {
            params.secondaryTipSize = size;
            return this;
        }

        private Builder setSecondaryTitleSize(float size) {
            params.secondaryTitleSize = size;
            return this;
        }

        private Builder setButtonSize(float size) {
            params.buttonSize = size;
            return this;
        }

        private Builder setTipSize(float size) {
            params.tipSize = size;
            return this;
        }

        private Builder setTitleSize(float size) {
            params.titleSize = size;
            return this;
        }

        /**
         * Stores the caller's list itself, so later changes the caller makes to it show up in the
         * parameters; passing null leaves answers null.
         */
        public final Builder setAnswers(ArrayList<String> answers) {
            params.answers = answers;
            return this;
        }

        /**
         * This swaps the fixed-size resource list for the caller's resizable ArrayList, kept by
         * reference like setAnswers.
         */
        private Builder setRandomAnswers(ArrayList<String> answers) {
            params.randomAnswers = answers;
            return this;
        }

        public final Builder setListener(RewardPopCallback listener) {
            params.listener = listener;
            return this;
        }

        /**
         * Returns the same instance on every call without copying. Two build calls give one
         * object, and setters used after build still modify it.
         */
        public final RewardPopViewParameters build() {
            return params;
        }

        /**
         * The style is stored without a range check and defaults to 0.
         */
        public final Builder setStyle(int style) {
            params.style = style;
            return this;
        }
    }
}
