/*
 * Lists the search categories as welcome entries, dropping the "all" category. Each row shows the
 * category title from SearchItemHandler and a divider sized to the title text, hidden on the last
 * row.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.search.util.SearchItemHandler;
import com.selnotro.atwork.modules.search.model.SearchContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchWelcomeAdapter extends RecyclerView.Adapter {

    private SearchContent[] contents;

    private Context mContext;

    private final LayoutInflater mInflater;

    public SearchWelcomeAdapter(Context context, SearchContent[] contents) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setContents(contents);
    }

    /**
     * The array is copied into an ArrayList first because the list from Arrays.asList is
     * fixed-size and remove would throw there. Only the first SEARCH_ALL is removed.
     */
    private void setContents(SearchContent[] contents) {
        List<SearchContent> contentList = new ArrayList<>(Arrays.asList(contents));
        contentList.remove(SearchContent.SEARCH_ALL);
        this.contents = contentList.toArray(new SearchContent[0]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_welcome_entry, parent, false);
        WelcomeViewHolder holder = new WelcomeViewHolder(view);
        // The divider's height is matched to the title's text height once, when each holder is
        // created.
        holder.dividerView.getLayoutParams().height = ViewUtils.getTextHeight(holder.titleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WelcomeViewHolder viewHolder = (WelcomeViewHolder) holder;
        SearchContent content = contents[position];
        viewHolder.titleView.setText(SearchItemHandler.getSearchContentTitle(content));
        // This is true only at the last position: with 4 entries, position 3 gives 4 % 4 == 0. An
        // empty array gives a count of 0, so no modulo by zero runs. Both branches set visibility
        // because holders are recycled.
        if ((position + 1) % contents.length == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return contents.length;
    }

    public static class WelcomeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public View dividerView;

        public WelcomeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_welcome_entry);
            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }
}
