/*
 * Holds its own list of discussions, which refreshData replaces and clearData empties, each
 * followed by a full notifyDataSetChanged. Each row shows the name and a checkbox set from
 * isSelect. A tap on a row hands that discussion to the select listener, and does nothing when no
 * listener is set. The adapter never changes the picked state itself, so the checkbox shows a
 * change only after the data is bound again.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.SearchDiscussionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of found discussions with their picked state; a tap is reported to the select listener.
 */
public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionHolder> {

    private final Context mContext;

    private final List<Discussion> mDiscussions = new ArrayList<>();

    private SearchDiscussionFragment.SelectListener mSelectListener;

    public DiscussionAdapter(Context context) {
        mContext = context;
    }

    public void setSelectListener(SearchDiscussionFragment.SelectListener listener) {
        mSelectListener = listener;
    }

    public void clearData() {
        mDiscussions.clear();
        notifyDataSetChanged();
    }

    /**
     * The list is copied, so later changes to the caller's list reach the rows only with the next
     * refresh.
     */
    public void refreshData(List<Discussion> discussions) {
        mDiscussions.clear();
        mDiscussions.addAll(discussions);
        notifyDataSetChanged();
    }

    @Override
    public DiscussionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscussionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_discussion_select, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscussionHolder holder, int position) {
        Discussion discussion = mDiscussions.get(position);
        holder.nameView.setText(discussion.mName);
        holder.checkBox.setChecked(discussion.isSelect());
        // The listener field is read at tap time, so a listener set after binding still gets the
        // tap.
        holder.itemView.setOnClickListener(v -> {
            if (null != mSelectListener) {
                mSelectListener.onDiscussionSelected(discussion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDiscussions.size();
    }

    /**
     * Looks up the title and checkbox views once per inflated row.
     */
    static class DiscussionHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final CheckBox checkBox;

        DiscussionHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_title);
            checkBox = view.findViewById(R.id.cb_discussion_select);
        }
    }
}
