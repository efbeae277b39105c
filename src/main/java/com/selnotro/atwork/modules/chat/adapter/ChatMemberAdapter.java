package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The member grid of the chat info screen. Depending on the operation type the grid starts with
 * an add cell (position 0) and a remove cell (position 1), then one cell per member. In part mode
 * at most PART_CELL_COUNT cells are shown; "more" shows them all. In remove mode each member cell
 * carries a delete mark that removes the member through the action listener.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_member, parent, false);
        }
        ImageView avatarView = convertView.findViewById(R.id.chat_member_avatar);
        TextView nameView = convertView.findViewById(R.id.chat_member_name);
        ImageView deleteView = convertView.findViewById(R.id.chat_member_delete);

        int actionCount = getActionCount();
        if (position < actionCount) {
            avatarView.setImageResource(0 == position ? R.drawable.icon_chat_member_add : R.drawable.icon_chat_member_remove);
            nameView.setText("");
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
            return convertView;
        }

        final ShowListItem member = mMembers.get(position - actionCount);
        nameView.setText(member.getTitle());
        AvatarUtil.loadAvatarWithDomain(avatarView, member.getId(), member.getDomainId(), false, true);

        if (mRemoveMode) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(v -> mActionListener.deleteMember(member));
        } else {
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
        }
        return convertView;
    }
}
