/*
 * Lists ShowListItem contacts with an avatar and title, plus an optional selection icon. The view
 * mode passed at construction decides for every row whether the select icon appears; in SELECT
 * mode its image follows each item's isSelect(). A row click reports only the adapter position to
 * OnItemClickListener2, and the adapter never changes selection itself. setItemClickListener needs
 * to be called before rows can be clicked.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;

import java.util.List;

public class ContactCommonListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the row's child views, found by id once when the row is inflated.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mRlRoot;
        public ImageView avatarImage;
        public TextView mTvTitle;
        public TextView infoText;
        public ImageView selectIcon;

        public ContactViewHolder(View view) {
            super(view);
            mRlRoot = view.findViewById(R.id.rl_root);
            avatarImage = view.findViewById(R.id.iv_avatar);
            mTvTitle = view.findViewById(R.id.tv_title);
            infoText = view.findViewById(R.id.tv_info);
            selectIcon = view.findViewById(R.id.iv_select);
        }
    }

    private Context mContext;
    private final LayoutInflater mInflater;
    private ContactCommonListViewMode viewMode;
    private List<ShowListItem> items;
    private OnItemClickListener2 itemClickListener;

    /**
     * Receives only the clicked position, so the receiver reads the item from its own copy of the
     * list.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    public ContactCommonListAdapter(Context context, List<ShowListItem> items, ContactCommonListViewMode viewMode) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.items = items;
        this.viewMode = viewMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contact_common_list, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);

        // The position is read at click time, and clicks on rows not tied to an item (NO_POSITION)
        // are dropped.
        view.setOnClickListener((v) -> {
            if (RecyclerView.NO_POSITION != holder.getAdapterPosition()) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        final ContactViewHolder viewHolder = (ContactViewHolder) recyclerViewHolder;
        // The info line is hidden on every bind, so this adapter never shows it.
        viewHolder.infoText.setVisibility(View.GONE);

        final ShowListItem showListItem = items.get(position);
        // AvatarDisplayHelper fills both the avatar image and the title view from the item.
        AvatarDisplayHelper.setItemAvatar(viewHolder.avatarImage, viewHolder.mTvTitle, showListItem, false, true);

        // Example: in SELECT mode a selected item shows icon_selected and an unselected one shows
        // icon_seclect_no_circular. In any other mode the icon is hidden.
        if (ContactCommonListViewMode.SELECT == viewMode) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);

            if (showListItem.isSelect()) {
                viewHolder.selectIcon.setImageResource(R.mipmap.icon_selected);
            } else {
                viewHolder.selectIcon.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
