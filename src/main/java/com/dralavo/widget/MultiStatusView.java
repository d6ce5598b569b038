/*
 * Shows one of three stacked content layouts (empty, loading or error) inside a FrameLayout, and
 * lets each be restyled and repositioned. The int status selects the layout: setStatus stores it,
 * and updateStatusViews makes that layout VISIBLE and the other two GONE. init inflates the
 * content, looks up every child view, applies XML attributes through setupAttributes, then
 * refreshes visibility. The per-state gravity setters all go through applyLayoutGravity, which
 * puts fresh FrameLayout params on the chosen layout.
 */
package com.dralavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.yy.commonui.R;

public class MultiStatusView extends FrameLayout {
    /**
     * setupAttributes passes the status attribute's integer straight to setStatus, so it must use
     * these values to select a layout.
     */
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Starts at STATUS_EMPTY, so a view with no status attribute shows the empty layout.
     */
    private int status = 0;
    /**
     * The child view fields are public and set once in init, so outside code can change these
     * views directly without going through the setters.
     */
    public LinearLayout mEmptyLayout;
    public ImageView mEmptyImageView;
    public TextView mEmptyTextView;

    public LinearLayout mLoadingLayout;
    public ProgressBar mLoadingProgressBar;
    public TextView mLoadingTextView;

    public LinearLayout mErrorLayout;
    public ImageView mErrorImageView;
    public TextView mErrorTextView;

    public MultiStatusView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MultiStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiStatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // attachToRoot true adds the inflated content to this view, which lets the findViewById
        // calls below reach it.
        LayoutInflater.from(context).inflate(R.layout.cui_multi_status_view, this, true);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The lookups must come before setupAttributes, which writes straight into these views.
        mEmptyTextView = findViewById(R.id.empty_text_view);
        mEmptyImageView = findViewById(R.id.empty_image_view);
        mEmptyLayout = findViewById(R.id.empty_layout);

        mLoadingTextView = findViewById(R.id.loading_text_view);
        mLoadingProgressBar = findViewById(R.id.loading_progress_bar);
        mLoadingLayout = findViewById(R.id.loading_layout);

        mErrorTextView = findViewById(R.id.error_text_view);
        mErrorImageView = findViewById(R.id.error_image_view);
        mErrorLayout = findViewById(R.id.error_layout);

        if (attrs != null) {
            setupAttributes(attrs);
        }

        // Runs even when no attributes were given, so the default status still hides the loading
        // and error layouts.
        updateStatusViews();
    }

    public final void updateStatusViews() {
        // A status other than the three constants matches no case and leaves every layout's
        // visibility as it was.
        switch (status) {
            case STATUS_EMPTY:
                mEmptyLayout.setVisibility(VISIBLE);
                mLoadingLayout.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
                break;
            case STATUS_LOADING:
                mEmptyLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(VISIBLE);
                mErrorLayout.setVisibility(GONE);
                break;
            case STATUS_ERROR:
                mEmptyLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(GONE);
                mErrorLayout.setVisibility(VISIBLE);
                break;
        }
    }

    public final void applyLayoutGravity(LinearLayout linearLayout, int gravity, float offsetX, float offsetY) {
        // New params are built on each call, so margins and gravity from any earlier call on this
        // layout are dropped, not merged.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        // Each check needs all bits of the constant. Tracing Gravity.CENTER (0x11): LEFT (0x03),
        // RIGHT (0x05), TOP (0x30) and BOTTOM (0x50) each share only one bit with it, so none
        // match. Both centre checks do match, setting leftMargin to offsetX and topMargin to
        // offsetY.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            // The float offsets are truncated by the cast, so 12.7 px becomes 12.
            layoutParams.leftMargin = (int) offsetX;
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            layoutParams.rightMargin = (int) offsetX;
        }
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            layoutParams.topMargin = (int) offsetY;
        }
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            layoutParams.bottomMargin = (int) offsetY;
        }
        if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL || (gravity & Gravity.CENTER) == Gravity.CENTER) {
            // For centred content the offset goes into the left margin, so 20 moves the content
            // right and -20 moves it left.
            layoutParams.leftMargin = (int) offsetX;
        }
        // Vertical centring uses the same rule: the offset becomes the top margin.
        if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL || (gravity & Gravity.CENTER) == Gravity.CENTER) {
            layoutParams.topMargin = (int) offsetY;
        }
        // Replaces whatever params the layout had, including those from the inflated XML, so its
        // width and height become WRAP_CONTENT.
        linearLayout.setLayoutParams(layoutParams);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the value unchecked and refreshes visibility at once. getStatus returns the value
     * exactly as given.
     */
    public void setStatus(int status) {
        this.status = status;
        updateStatusViews();
    }

    public void setEmptyImage(Drawable emptyDrawable) {
        mEmptyImageView.setImageDrawable(emptyDrawable);
    }

    public void setEmptyImage(@DrawableRes int emptyDrawableResId) {
        // The resource overloads resolve the id against this view's context and hand off to the
        // Drawable or CharSequence setter.
        setEmptyImage(ContextCompat.getDrawable(getContext(), emptyDrawableResId));
    }

    public void setEmptyText(CharSequence emptyText) {
        mEmptyTextView.setText(emptyText);
    }

    public void setEmptyText(@StringRes int emptyTextResId) {
        // getText keeps any styling in the string resource, which a plain getString would drop.
        setEmptyText(getContext().getText(emptyTextResId));
    }

    /**
     * 设置空页内容布局的停靠位置
     *
     * @param gravity 停靠位置
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     */
    public void setEmptyViewGravity(int gravity, float offsetX, float offsetY) {
        applyLayoutGravity(mEmptyLayout, gravity, offsetX, offsetY);
    }

    public void setErrorImage(Drawable errorDrawable) {
        mErrorImageView.setImageDrawable(errorDrawable);
    }

    public void setErrorImage(@DrawableRes int errorDrawableResId) {
        setErrorImage(ContextCompat.getDrawable(getContext(), errorDrawableResId));
    }

    public void setErrorText(CharSequence errorText) {
        mErrorTextView.setText(errorText);
    }

    public void setErrorText(@StringRes int errorTextResId) {
        setErrorText(getContext().getText(errorTextResId));
    }

    /**
     * 设置错误页内容布局的停靠位置
     *
     * @param gravity 停靠位置
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     */
    public void setErrorViewGravity(int gravity, float offsetX, float offsetY) {
        applyLayoutGravity(mErrorLayout, gravity, offsetX, offsetY);
    }

    /**
     * 设置加载中动画
     *
     * @param indeterminateDrawable 加载中动画图片
     */
    public void setLoadingIndeterminateDrawable(Drawable indeterminateDrawable) {
        // A null drawable switches the bar to determinate mode but keeps whatever indeterminate
        // drawable it had.
        if (indeterminateDrawable != null) {
            mLoadingProgressBar.setIndeterminateDrawable(indeterminateDrawable);
            mLoadingProgressBar.setIndeterminate(true);
        } else {
            mLoadingProgressBar.setIndeterminate(false);
        }
    }

    /**
     * 设置加载进度（不确定模式时无效）
     *
     * @param progress 进度值
     */
    public void setLoadingProgress(int progress) {
        mLoadingProgressBar.setProgress(progress);
    }

    /**
     * 设置进度条样式
     *
     * @param progressDrawable 进度条Drawable，为null时默认进度条为不确定模式
     */
    public void setLoadingProgressDrawable(Drawable progressDrawable) {
        // Here null has the opposite effect and switches to indeterminate. Whichever of the two
        // setters runs last decides the mode: setLoadingProgressDrawable(d) followed by
        // setLoadingIndeterminateDrawable(null) ends determinate.
        if (progressDrawable != null) {
            mLoadingProgressBar.setProgressDrawable(progressDrawable);
            mLoadingProgressBar.setIndeterminate(false);
        } else {
            mLoadingProgressBar.setIndeterminate(true);
        }
    }

    public void setLoadingText(CharSequence loadingText) {
        mLoadingTextView.setText(loadingText);
    }

    public void setLoadingText(@StringRes int loadingTextResId) {
        setLoadingText(getContext().getText(loadingTextResId));
    }

    /**
     * 设置加载中内容布局的停靠位置
     *
     * @param gravity 停靠位置
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     */
    public void setLoadingViewGravity(int gravity, float offsetX, float offsetY) {
        applyLayoutGravity(mLoadingLayout, gravity, offsetX, offsetY);
    }

    private void setupAttributes(AttributeSet attrs) {
        // Attribute groups are applied in the order empty, loading, error, then the shared group.
        // Later writes to the same layout's params win.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStatusView);
        // 暂时只支持初始自定义一个状态，其他状态可以在实例化控件后进行调用
        if (ta.hasValue(R.styleable.MultiStatusView_status)) {
            // setStatus already refreshes visibility here. init refreshes it again afterwards,
            // which covers the case where this attribute is absent.
            setStatus(ta.getInt(R.styleable.MultiStatusView_status, STATUS_EMPTY));
        }
        // 空页
        CharSequence emptyText = ta.getText(R.styleable.MultiStatusView_emptyText);
        // Text and drawable attributes are applied only when present, so the inflated layout's
        // defaults stay otherwise.
        if (emptyText != null) {
            mEmptyTextView.setText(emptyText);
        }
        if (ta.hasValue(R.styleable.MultiStatusView_emptyTextColor)) {
            // The current colour is only a fallback for getColor, because hasValue has already
            // confirmed the attribute exists.
            mEmptyTextView.setTextColor(ta.getColor(R.styleable.MultiStatusView_emptyTextColor, mEmptyTextView.getCurrentTextColor()));
        }
        if (ta.hasValue(R.styleable.MultiStatusView_emptyTextSize)) {
            // getDimensionPixelSize returns pixels, so the size is set with COMPLEX_UNIT_PX to
            // avoid scaling it a second time as sp.
            mEmptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.MultiStatusView_emptyTextSize, (int) mEmptyTextView.getTextSize()));
        }
        Drawable emptyDrawable = ta.getDrawable(R.styleable.MultiStatusView_emptyDrawable);
        if (emptyDrawable != null) {
            mEmptyImageView.setImageDrawable(emptyDrawable);
        }
        // The padding is written as the text view's top margin, which assumes the inflated layout
        // gives that view MarginLayoutParams. No requestLayout is needed because this runs only
        // from init, before any layout pass.
        if (ta.hasValue(R.styleable.MultiStatusView_emptyDrawablePadding)) {
            ((MarginLayoutParams) mEmptyTextView.getLayoutParams()).topMargin = (int) ta.getDimension(R.styleable.MultiStatusView_emptyDrawablePadding, 0);
        }
        // Any one of the three attributes triggers the call. A missing gravity falls back to
        // Gravity.CENTER and a missing offset to 0.
        if (ta.hasValue(R.styleable.MultiStatusView_emptyGravity) || ta.hasValue(R.styleable.MultiStatusView_emptyOffsetX) || ta.hasValue(R.styleable.MultiStatusView_emptyOffsetY)) {
            setEmptyViewGravity(
                    ta.getInt(R.styleable.MultiStatusView_emptyGravity, Gravity.CENTER),
                    ta.getDimension(R.styleable.MultiStatusView_emptyOffsetX, 0),
                    ta.getDimension(R.styleable.MultiStatusView_emptyOffsetY, 0)
            );
        }
        // 加载中
        CharSequence loadingText = ta.getText(R.styleable.MultiStatusView_loadingText);
        if (loadingText != null) {
            mLoadingTextView.setText(loadingText);
        }
        if (ta.hasValue(R.styleable.MultiStatusView_loadingTextColor)) {
            mLoadingTextView.setTextColor(ta.getColor(R.styleable.MultiStatusView_loadingTextColor, mLoadingTextView.getCurrentTextColor()));
        }
        if (ta.hasValue(R.styleable.MultiStatusView_loadingTextSize)) {
            mLoadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.MultiStatusView_loadingTextSize, (int) mLoadingTextView.getTextSize()));
        }
        if (ta.hasValue(R.styleable.MultiStatusView_loadingGravity) || ta.hasValue(R.styleable.MultiStatusView_loadingOffsetX) || ta.hasValue(R.styleable.MultiStatusView_loadingOffsetY)) {
            setLoadingViewGravity(
                    ta.getInt(R.styleable.MultiStatusView_loadingGravity, Gravity.CENTER),
                    ta.getDimension(R.styleable.MultiStatusView_loadingOffsetX, 0),
                    ta.getDimension(R.styleable.MultiStatusView_loadingOffsetY, 0)
            );
        }
        // Set straight on the ProgressBar rather than through the public setters, so the
        // indeterminate flag keeps whatever the inflated layout gave it.
        Drawable loadingIndeterminateDrawable = ta.getDrawable(R.styleable.MultiStatusView_loadingIndeterminateDrawable);
        if (loadingIndeterminateDrawable != null) {
            mLoadingProgressBar.setIndeterminateDrawable(loadingIndeterminateDrawable);
        }
        Drawable loadingProgressDrawable = ta.getDrawable(R.styleable.MultiStatusView_loadingProgressDrawable);
        if (loadingProgressDrawable != null) {
            mLoadingProgressBar.setProgressDrawable(loadingProgressDrawable);
        }
        if (ta.hasValue(R.styleable.MultiStatusView_loadingDrawablePadding)) {
            ((MarginLayoutParams) mLoadingTextView.getLayoutParams()).topMargin = (int) ta.getDimension(R.styleable.MultiStatusView_loadingDrawablePadding, 0);
        }
        // 错误
        CharSequence errorText = ta.getText(R.styleable.MultiStatusView_errorText);
        if (errorText != null) {
            mErrorTextView.setText(errorText);
        }
        if (ta.hasValue(R.styleable.MultiStatusView_errorTextColor)) {
            mErrorTextView.setTextColor(ta.getColor(R.styleable.MultiStatusView_errorTextColor, mErrorTextView.getCurrentTextColor()));
        }
        if (ta.hasValue(R.styleable.MultiStatusView_errorTextSize)) {
            mErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.MultiStatusView_errorTextSize, (int) mErrorTextView.getTextSize()));
        }
        Drawable errorDrawable = ta.getDrawable(R.styleable.MultiStatusView_errorDrawable);
        if (errorDrawable != null) {
            mErrorImageView.setImageDrawable(errorDrawable);
        }
        if (ta.hasValue(R.styleable.MultiStatusView_errorDrawablePadding)) {
            ((MarginLayoutParams) mErrorTextView.getLayoutParams()).topMargin = (int) ta.getDimension(R.styleable.MultiStatusView_errorDrawablePadding, 0);
        }
        if (ta.hasValue(R.styleable.MultiStatusView_errorGravity) || ta.hasValue(R.styleable.MultiStatusView_errorOffsetX) || ta.hasValue(R.styleable.MultiStatusView_errorOffsetY)) {
            setErrorViewGravity(
                    ta.getInt(R.styleable.MultiStatusView_errorGravity, Gravity.CENTER),
                    ta.getDimension(R.styleable.MultiStatusView_errorOffsetX, 0),
                    ta.getDimension(R.styleable.MultiStatusView_errorOffsetY, 0)
            );
        }
        // 统一设置
        if (ta.hasValue(R.styleable.MultiStatusView_allGravity) || ta.hasValue(R.styleable.MultiStatusView_allOffsetX) || ta.hasValue(R.styleable.MultiStatusView_allOffsetY)) {
            // The shared group comes last, so when present it overrides the per-state gravity and
            // offsets set above on all three layouts.
            int gravity = ta.getInt(R.styleable.MultiStatusView_allGravity, Gravity.CENTER);
            float offsetX = ta.getDimension(R.styleable.MultiStatusView_allOffsetX, 0);
            float offsetY = ta.getDimension(R.styleable.MultiStatusView_allOffsetY, 0);

            setEmptyViewGravity(gravity, offsetX, offsetY);
            setLoadingViewGravity(gravity, offsetX, offsetY);
            setErrorViewGravity(gravity, offsetX, offsetY);
        }
        // Recycled only after the last read; the TypedArray must not be touched afterwards.
        ta.recycle();
    }
}
