/*
 * Builds one clickable tab item from XML attributes. It inflates an icon, a label and a red-dot
 * view, fills the icon, text and text colour from the styled attributes, and reports clicks on the
 * whole item to a TabSelectedListener, passing itself. The tag is stored with the listener so the
 * receiver can tell tabs apart through getTabTag, and setSelected forwards the selected state to
 * the icon and label.
 */
package com.dralavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

import com.yy.commonui.R;

public class MainTabItemLayout extends RelativeLayout implements View.OnClickListener {

    private ImageView mTabIcon;
    private TextView mTabName;
    private View mRedPoint;

    private String mTabTag;

    private TabSelectedListener mOnTabSelectedListener;

    public interface TabSelectedListener {
        void onTabSelected(MainTabItemLayout tabItem);
    }

    public String getTabTag() {
        return mTabTag;
    }

    public MainTabItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.main_tab_layout, this);

        mTabIcon = findViewById(R.id.tab_icon);
        mTabName = findViewById(R.id.tab_name);
        mRedPoint = findViewById(R.id.me_msg_unread_reddot);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTabItemLayoutStyleable);
        Drawable iconDrawable = a.getDrawable(R.styleable.MainTabItemLayoutStyleable_mainTabIcon);
        String text = a.getString(R.styleable.MainTabItemLayoutStyleable_android_text);
        // -1 marks an absent colour attribute. All values are read before recycle, after which the
        // TypedArray must not be used.
        int colorStateList = a.getResourceId(R.styleable.MainTabItemLayoutStyleable_mainTabColor, -1);
        a.recycle();

        mTabIcon.setImageDrawable(iconDrawable);
        mTabName.setText(text);
        if (colorStateList != -1) {
            // The colour is loaded as a state list, so the label colour can change when
            // setSelected marks the label selected.
            mTabName.setTextColor(getResources().getColorStateList(colorStateList));
        } else {
            mTabName.setTextColor(Color.WHITE);
        }
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(this);
        }
    }

    /**
     * Replaces any earlier listener and tag. With a null listener clicks do nothing, and getTabTag
     * still returns the tag passed here.
     */
    public void setOnTabSelectedListener(TabSelectedListener lintener, String tabTag) {
        mOnTabSelectedListener = lintener;
        mTabTag = tabTag;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mTabIcon.setSelected(selected);
        mTabName.setSelected(selected);
    }

    public void setTypeface(@FontRes int typefaceRes) {
        Typeface typeface = ResourcesCompat.getFont(getContext(), typefaceRes);
        mTabName.setTypeface(typeface);
    }

    public void showRedPoint(boolean show) {
        // INVISIBLE rather than GONE keeps the dot's space in the layout, so hiding it does not
        // move views placed relative to it.
        mRedPoint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
