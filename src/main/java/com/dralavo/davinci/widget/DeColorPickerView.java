/*
 * A RecyclerView that shows color circles in a row, column or grid and tracks one selected color.
 * setColorList refills the shared list and selects its first entry; a tap or setSelectedColor
 * moves the adapter's selectedPosition, stores the color in mSelectedColor and notifies the
 * listener. ColorAdapter draws each circle, shows the check mask only at selectedPosition and
 * outlines white and transparent entries. BG_COLOR_ARR and TEXT_COLOR_ARR are ready lists to pass
 * to setColorList.
 */
package com.dralavo.davinci.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dralavo.davinci.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择控件
 **/
public class DeColorPickerView extends RecyclerView {

    /**
     * 为0时表示无色
     */
    public static final int[] BG_COLOR_ARR = {
            0,              // 无色
            0xffffffff,     // 白色
            0xff000000,     // 黑色
            0xffff4948,     // 红色
            0xffff7d3e,     // 橙色
            0xffffdd46,     // 黄色
            0xff3fde82,     // 绿色
            0xff4fe7f2,     // 青色
            0xff6cb0ff,     // 蓝色
            0xffbd8cff,     // 紫色
    };

    /**
     * 颜色数组
     */
    public static final int[] TEXT_COLOR_ARR = {
            0xffffffff,     // 白色
            0xff000000,     // 黑色
            0xffff4948,     // 红色
            0xffff7d3e,     // 橙色
            0xffffdd46,     // 黄色
            0xff3fde82,     // 绿色
            0xff4fe7f2,     // 青色
            0xff6cb0ff,     // 蓝色
            0xffbd8cff,     // 紫色
    };

    // 默认水平布局
    public static final int LAYOUT_TYPE_HORIZONTAL = 1;
    // 垂直布局
    public static final int LAYOUT_TYPE_VERTICAL = 2;
    // 网格布局
    public static final int LAYOUT_TYPE_GRID = 3;


    private ColorAdapter mAdapter;
    private float mDensity = 0f;

    /**
     * As an int, -1 equals 0xffffffff, so before setColorList runs, getSelectedColor reports
     * opaque white.
     */
    private int mSelectedColor = -1;

    /**
     * setColorList refills this list in place, and setSelectedColor searches it to map a color to
     * a position.
     */
    private final List<Integer> mColorList = new ArrayList<>();

    private OnColorSelectedListener mOnColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(DeColorPickerView view, int selectedColor);
    }

    public DeColorPickerView(Context context) {
        super(context);
        init(context);
    }

    public DeColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the view starts with a horizontal linear layout and an
     * adapter with no data.
     */
    public final void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mAdapter = new ColorAdapter();
        // Taps are routed to onItemClick, which keeps the adapter and mSelectedColor in step.
        mAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(mAdapter);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * colorArr needs at least one entry, because colorArr[0] is read after the list has already
     * been cleared. The first color becomes the selection without calling the listener.
     */
    public void setColorList(@ColorInt int[] colorArr) {
        mColorList.clear();
        for (int color : colorArr) {
            mColorList.add(color);
        }
        mSelectedColor = colorArr[0];
        mAdapter.setSelectedPosition(0);
        mAdapter.setNewData(mColorList);
    }

    /**
     * 设置布局类型
     * @param layoutType
     * @param spanCount GridLayout 布局时会用到，传入期望的网格行列数量
     */
    public void setLayoutType(int layoutType, int spanCount) {
        // An unknown layoutType keeps the current layout manager, but the adapter is still set
        // again below.
        switch (layoutType) {
            case LAYOUT_TYPE_HORIZONTAL:
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                break;
            case LAYOUT_TYPE_VERTICAL:
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                break;
            case LAYOUT_TYPE_GRID:
                // GridLayoutManager defaults to vertical, so spanCount is the column count; 0 or a
                // negative value becomes 1.
                setLayoutManager(new GridLayoutManager(getContext(), spanCount > 0 ? spanCount : 1));
                break;
            default:
                break;
        }
        setAdapter(mAdapter);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        mAdapter.setSelectedPosition(position);
        // A full refresh rebinds both the old and the new position, so the check mask moves.
        mAdapter.notifyDataSetChanged();
        mSelectedColor = mAdapter.getData().get(position);
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(this, mSelectedColor);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        mOnColorSelectedListener = onColorSelectedListener;
    }

    /**
     * Selects the first list entry equal to selectedColor and notifies the listener just as a tap
     * would. If no entry matches, the selection and the listener are left untouched.
     */
    public void setSelectedColor(int selectedColor) {
        if (mAdapter == null) {
            return;
        }
        int position = 0;
        boolean exits = false;
        for (int i = 0; i < mColorList.size(); i++) {
            // Comparing an Integer with an int unboxes the Integer, so this compares color values,
            // not references.
            if (mColorList.get(i) == selectedColor) {
                position = i;
                exits = true;
                break;
            }
        }
        if (!exits) {
            return;
        }
        mSelectedColor = selectedColor;
        mAdapter.setSelectedPosition(position);
        mAdapter.notifyDataSetChanged();
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(this, mSelectedColor);
        }
    }

    /**
     * selectedPosition starts at 0, matching the first entry that setColorList selects.
     */
    public class ColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public int selectedPosition = 0;

        public ColorAdapter() {
            super(R.layout.de_color_picker_item);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public void convert(BaseViewHolder helper, Integer item) {
            // The position is read from the holder on each bind, so recycled views get the mask
            // set or cleared every time.
            if (selectedPosition == helper.getAdapterPosition()) {
                helper.setVisible(R.id.iv_checked_mask, true);
            } else {
                helper.setVisible(R.id.iv_checked_mask, false);
            }
            DeColorCircleView circleView = helper.getView(R.id.color_circle_view);
            circleView.setColor(item);
            circleView.setPosition(helper.getAdapterPosition());
            // 白色和透明色加边框
            if (0xffffffff == item || 0 == item) {
                circleView.setStrokeColor(0xffededed);
                // Rounds one dp to whole pixels: density 1.5 gives (int)(1.5 + 0.5) = 2, and
                // density 3 gives 3.
                circleView.setStrokeWidth((int) (1.0f * mDensity + 0.5));
            } else {
                // A width of 0 removes the border that a recycled view may keep from showing white
                // or transparent.
                circleView.setStrokeWidth(0);
            }
        }
    }

}
