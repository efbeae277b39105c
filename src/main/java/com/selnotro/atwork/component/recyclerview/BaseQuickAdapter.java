package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.component.recyclerview.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with an optional load-more footer after the last
 * item. A subclass creates the holder of each view type and binds an item to it in
 * {@link #convert(BaseViewHolder, Object)}.
 * <p>
 * Load more: once a {@link RequestLoadMoreListener} is set, binding the footer asks for the next page;
 * the caller then reports {@link #loadMoreComplete()}, {@link #loadMoreEnd(boolean)} or
 * {@link #loadMoreFail()}. Tapping the footer after a failure asks again.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int LOADING_VIEW = 0x00000222;

    public static final int HEADER_VIEW = 0x00000111;

    private View mHeaderView;

    protected List<T> mData;

    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mNextLoadEnable = false;
    private boolean mLoadMoreEnable = false;
    private boolean mLoading = false;
    private RecyclerView mRecyclerView;

    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    /** Shows data instead of the current items. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (null != mRequestLoadMoreListener) {
            mNextLoadEnable = true;
            mLoading = false;
            if (null != mLoadMoreView) {
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            }
        }
        notifyDataSetChanged();
    }

    /** Load more stays off while the items don't fill the list (it can't scroll further down). */
    public void disableLoadMoreIfNotFullPage() {
        if (null != mRecyclerView && !mRecyclerView.canScrollVertically(1)) {
            setEnableLoadMore(false);
        }
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Binds one item to its holder.
     */
    protected abstract void convert(K helper, T item);

    /**
     * The view type of the item at the position; 0 unless a subclass has several.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /**
     * Creates the holder of an item view type.
     */
    protected abstract K onCreateDefViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    /**
     * Puts the view above the items; item positions given to listeners leave it out.
     */
    public void addHeaderView(View header) {
        // a header inflated without a parent spans the list's width, as the rows do
        if (null == header.getLayoutParams()) {
            header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return null == mHeaderView ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        position -= getHeaderLayoutCount();
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        return LOADING_VIEW;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (HEADER_VIEW == viewType) {
            return createBaseViewHolder(mHeaderView);
        }
        if (LOADING_VIEW == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLoadMoreView.getLayoutId(), parent, false);
            view.setOnClickListener(v -> {
                if (LoadMoreView.STATUS_FAIL == mLoadMoreView.getLoadMoreStatus()) {
                    notifyLoadMoreToLoading();
                }
            });
            return (K) new BaseViewHolder(view);
        }

        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            if (null != mOnItemClickListener) {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (RecyclerView.NO_POSITION != holder.getLayoutPosition()) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    /** A holder of the adapter's own holder class (K) for the view, as the adapter's casts expect; else a BaseViewHolder. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        for (Class<?> c = getClass(); null != c; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof java.lang.reflect.ParameterizedType) {
                for (java.lang.reflect.Type type : ((java.lang.reflect.ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()) {
                    if (type instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) type)) {
                        try {
                            return (K) ((Class<?>) type).getConstructor(View.class).newInstance(view);
                        } catch (ReflectiveOperationException ignored) {
                            // no public (View) constructor
                        }
                    }
                }
            }
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (LOADING_VIEW == holder.getItemViewType()) {
            autoLoadMore();
            mLoadMoreView.convert(holder);
            return;
        }
        if (HEADER_VIEW == holder.getItemViewType()) {
            return;
        }
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.mLoadMoreView = loadMoreView;
    }

    /**
     * Sets the listener asked for the next page and switches load more on.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        this.mRecyclerView = recyclerView;
        this.mNextLoadEnable = true;
        this.mLoadMoreEnable = true;
        this.mLoading = false;
    }

    public void setEnableLoadMore(boolean enable) {
        int oldLoadMoreCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newLoadMoreCount = getLoadMoreViewCount();

        if (1 == oldLoadMoreCount && 0 == newLoadMoreCount) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else if (0 == oldLoadMoreCount && 1 == newLoadMoreCount) {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /**
     * The page asked for has arrived and there may be more.
     */
    public void loadMoreComplete() {
        if (0 == getLoadMoreViewCount()) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /**
     * There is no more to load: the footer shows its end view, or goes away when {@code gone}.
     */
    public void loadMoreEnd(boolean gone) {
        if (0 == getLoadMoreViewCount()) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreView.setLoadMoreEndGone(gone);
        if (gone) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /**
     * The page asked for could not be loaded: the footer shows its failed view until tapped.
     */
    public void loadMoreFail() {
        if (0 == getLoadMoreViewCount()) {
            return;
        }
        mLoading = false;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    private void notifyLoadMoreToLoading() {
        if (LoadMoreView.STATUS_LOADING == mLoadMoreView.getLoadMoreStatus()) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    private int getLoadMoreViewCount() {
        if (null == mRequestLoadMoreListener || !mLoadMoreEnable || null == mLoadMoreView) {
            return 0;
        }
        if (!mNextLoadEnable && mLoadMoreView.isLoadEndMoreGone()) {
            return 0;
        }
        if (mData.isEmpty()) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    /**
     * Called when the footer is bound: asks the listener for the next page, once, unless a request is
     * already running, loading has ended or the last one failed.
     */
    private void autoLoadMore() {
        if (LoadMoreView.STATUS_DEFAULT != mLoadMoreView.getLoadMoreStatus()) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        if (!mLoading) {
            mLoading = true;
            if (null != mRecyclerView) {
                // posted: the listener may change the adapter, which is not allowed during a bind
                mRecyclerView.post(() -> mRequestLoadMoreListener.onLoadMoreRequested());
            } else {
                mRequestLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
