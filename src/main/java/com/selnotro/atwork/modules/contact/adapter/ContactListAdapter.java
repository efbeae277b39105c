/*
 * Backs a ListView of ShowListItem rows in the order the caller gives them. setData replaces the
 * rows, addAll appends and clear empties, each followed by notifyDataSetChanged. getView inflates
 * or reuses item_contact_list and decides per row whether to show the index letter, the check mark
 * and the avatar from three flags. A letter header shows wherever a row's letter differs from the
 * row above, so headers only group properly if the caller sorted the items by
 * FriendLetters.letterOf of their titles.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.friend.util.FriendLetters;
import com.selnotro.atwork.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The contact page's classic list: one row a user, with the user's avatar and name, and in select
 * mode a check mark.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Fixed at construction; together with singleSelect it decides whether check marks show.
     */
    private final boolean selectMode;

    /**
     * Rows are kept in this adapter's own list; setData copies the caller's elements in, so later
     * edits to the caller's list are not seen.
     */
    private final List<ShowListItem> users = new ArrayList<>();

    /** Whether a row opening a letter shows the letter above it. */
    private boolean sectionVisible = true;

    /** Whether rows show the user's avatar (head image). */
    private boolean headerVisible = true;

    /** In single selection a tap picks the user at once, so no check marks are shown. */
    private boolean singleSelect = false;

    public ContactListAdapter(Context context, boolean selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    /**
     * The flag setters do not refresh the list; rows already drawn keep their look until the next
     * getView.
     */
    public void setSectionVisible(boolean sectionVisible) {
        this.sectionVisible = sectionVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setData(List<? extends ShowListItem> newUsers) {
        users.clear();
        // A null list empties the adapter instead of failing.
        if (null != newUsers) {
            users.addAll(newUsers);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends ShowListItem> items) {
        // Appends after the current rows with no duplicate check, so an item already listed shows
        // twice.
        users.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public ShowListItem getItem(int position) {
        return users.get(position);
    }

    /** The row of the item, -1 when it is not listed. */
    public int getPosition(ShowListItem item) {
        // Matches by the items' equals, so the row of the first equal item is returned.
        return users.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when rows change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact_list, parent, false);
        }
        ShowListItem user = getItem(position);
        TextView sectionView = view.findViewById(R.id.tv_contact_section);
        ImageView selectView = view.findViewById(R.id.iv_contact_select);
        ImageView avatarView = view.findViewById(R.id.iv_contact_avatar);
        TextView nameView = view.findViewById(R.id.tv_contact_name);

        String letter = FriendLetters.letterOf(user.getTitle());
        // Row 0 always opens a section, which also keeps position - 1 from going below zero.
        // Example: with letters A, A, B on rows 0, 1, 2, rows 0 and 2 open a section and row 1
        // does not.
        boolean opensSection = 0 == position || !letter.equals(FriendLetters.letterOf(getItem(position - 1).getTitle()));
        sectionView.setVisibility(sectionVisible && opensSection ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden, so a reused row never keeps an old
        // letter.
        sectionView.setText(letter);

        // Check marks show only in multi-select: selectMode on and singleSelect off.
        if (selectMode && !singleSelect) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setImageResource(user.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
        } else {
            selectView.setVisibility(View.GONE);
        }

        avatarView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        // With avatars hidden, no image load is started.
        if (headerVisible) {
            ImageLoaderHelper.displayMedia(user.getAvatar(), avatarView, ImageLoaderHelper.createPhotoOptions());
        }
        nameView.setText(user.getTitle());
        return view;
    }
}
