/*
 * Load-more footer for BaseQuickAdapter lists that supplies its own layout and the ids of the
 * loading, failed and end views inside it.
 */
package com.dralavo.davinci.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.dralavo.davinci.R;

public class DeLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.de_load_more_view;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
