package com.selnotro.atwork.component.recyclerview.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.selnotro.atwork.component.recyclerview.BaseViewHolder;

/**
 * The load-more footer of a {@link com.selnotro.atwork.component.recyclerview.BaseQuickAdapter}.
 * A subclass gives its layout and the ids of the loading, failed and end views; the footer shows the
 * one that fits its status (none while idle).
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), STATUS_LOADING == mLoadMoreStatus);
        holder.setGone(getLoadFailViewId(), STATUS_FAIL == mLoadMoreStatus);
        holder.setGone(getLoadEndViewId(), STATUS_END == mLoadMoreStatus);
    }

    /**
     * Whether the footer is removed once there is no more to load, instead of showing the end view.
     */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndMoreGone() {
        return mLoadMoreEndGone;
    }

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    protected abstract int getLoadingViewId();

    @IdRes
    protected abstract int getLoadFailViewId();

    @IdRes
    protected abstract int getLoadEndViewId();
}
