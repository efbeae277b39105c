/*
 * Shows one page of search results in a RecyclerView, backed by the list the caller passed in. The
 * adapter keeps that list, not a copy, so the caller changes it and then notifies. getItemViewType
 * splits rows by whether the item is a SearchTextTitleItem, and onCreateViewHolder builds a plain
 * TextView or a SearchListItemView for each type. onBindViewHolder then fills the row with the
 * title text, or with the item and the key. The action is read only when a row view is created.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.List;

/**
 * One result page: group titles as plain text rows, every other item as a search row with the
 * keyword highlighted. A tap on an item row goes to the click listener.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type ids. The casts in onBindViewHolder rely on the same instanceof test
     * that getItemViewType uses.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    private final List<ShowListItem> mItems;
    private String mKey;
    /**
     * A later setSearchAction reaches only row views created after it.
     */
    private SearchAction mSearchAction = SearchAction.DEFAULT;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, ShowListItem item);
    }

    public SearchResultAdapter(Context context, List<ShowListItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setSearchAction(SearchAction searchAction) {
        mSearchAction = searchAction;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof SearchTextTitleItem ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_TITLE == viewType) {
            TextView titleView = new TextView(mContext);
            // The padding is 12 dp converted to pixels on the left and right, and half of that on
            // the top and bottom.
            int padding = DensityUtil.dip2px(mContext, 12);
            titleView.setPadding(padding, padding / 2, padding, padding / 2);
            titleView.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_999));
            titleView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(titleView) {
            };
        }
        SearchListItemView itemView = new SearchListItemView(mContext, mSearchAction);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) {
        };
        // The listener is set once per holder and reads the position at tap time through
        // getAdapterPosition, so it reports the row's current place after insertions or moves. A
        // tap is ignored while the position is NO_POSITION or when no listener is set.
        itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (null != mItemClickListener && RecyclerView.NO_POSITION != position) {
                mItemClickListener.onItemClick(position, mItems.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowListItem item = mItems.get(position);
        if (item instanceof SearchTextTitleItem) {
            ((TextView) holder.itemView).setText(((SearchTextTitleItem) item).mText);
        } else {
            ((SearchListItemView) holder.itemView).bind(item, mKey);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
