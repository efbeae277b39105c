package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.modules.contact.component.ChatInfoContactItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The member grid of the chat info screen. Depending on the operation type the grid starts with
 * an add cell (position 0) and a remove cell (position 1), then one cell per member. In part mode
 * at most PART_CELL_COUNT cells are shown; "more" shows them all. Each member is a
 * ChatInfoContactItemView; in remove mode its remove button removes the member through the action
 * listener.
 */
public class ChatMemberAdapter extends BaseAdapter {

    /** Cells (action cells included) shown before the user asks for all members. */
    private static final int PART_CELL_COUNT = 9;

    private final Context mContext;
    private final ChatInfoFragment.DiscussionActionListener mActionListener;
    private final LoadingDialog2 mLoadingDialog;

    private CanOperationType mOperationType;
    private final List<ShowListItem> mMembers = new ArrayList<>();
    private boolean mShowAll = false;
    private boolean mRemoveMode = false;

    public ChatMemberAdapter(Context context, CanOperationType operationType, ChatInfoFragment.DiscussionActionListener actionListener, LoadingDialog2 loadingDialog) {
        mContext = context;
        mOperationType = operationType;
        mActionListener = actionListener;
        mLoadingDialog = loadingDialog;
    }

    public void setData(CanOperationType operationType, List<? extends ShowListItem> members) {
        mOperationType = operationType;
        mMembers.clear();
        if (null != members) {
            mMembers.addAll(members);
        }
        notifyDataSetChanged();
    }

    public void setOperationType(CanOperationType operationType) {
        mOperationType = operationType;
        notifyDataSetChanged();
    }

    private int getActionCount() {
        if (CanOperationType.CanAddAndRemove.equals(mOperationType)) {
            return 2;
        }
        if (CanOperationType.OnlyCanAdd.equals(mOperationType)) {
            return 1;
        }
        return 0;
    }

    /**
     * Whether part mode leaves members out.
     */
    public boolean hasMore() {
        return getActionCount() + mMembers.size() > PART_CELL_COUNT;
    }

    public void showPartMembers() {
        mShowAll = false;
        notifyDataSetChanged();
    }

    public void showAllMembers() {
        mShowAll = true;
        notifyDataSetChanged();
    }

    public void enterRemoveMode() {
        mRemoveMode = true;
        notifyDataSetChanged();
    }

    public void resetRemoveMode() {
        mRemoveMode = false;
        notifyDataSetChanged();
    }

    public boolean isRemoveMode() {
        return mRemoveMode;
    }

    @Override
    public int getCount() {
        int count = getActionCount() + mMembers.size();
        if (!mShowAll && count > PART_CELL_COUNT) {
            return PART_CELL_COUNT;
        }
        return count;
    }

    /**
     * The member at this grid position, or null for an action cell.
     */
    @Override
    public Object getItem(int position) {
        int memberIndex = position - getActionCount();
        if (memberIndex < 0 || memberIndex >= mMembers.size()) {
            return null;
        }
        return mMembers.get(memberIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Action cells are never reused for members, so they show no name or remove button. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getActionCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatInfoContactItemView itemView = null == convertView ? new ChatInfoContactItemView(mContext) : (ChatInfoContactItemView) convertView;
        int actionCount = getActionCount();
        if (position < actionCount) {
            ((ImageView) itemView.findViewById(R.id.user_list_avatar)).setImageResource(0 == position ? R.drawable.icon_chat_member_add : R.drawable.icon_chat_member_remove);
            return itemView;
        }
        itemView.setAddOrRemoveListener(mActionListener);
        itemView.setProgressDialogHelper(mLoadingDialog);
        itemView.bind(mMembers.get(position - actionCount), mRemoveMode);
        return itemView;
    }
}
