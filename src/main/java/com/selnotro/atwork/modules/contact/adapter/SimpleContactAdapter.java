/*
 * Keeps its own sorted copy of the contacts. setData copies the given items, sorts them by index
 * letter with FriendLetters.OTHER after every other letter, then by title ignoring case, and
 * refreshes. getPositionForSection scans that order for a letter's first item, and getView shows
 * the letter only on the first row of each run, plus a check mark in select mode.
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
import java.util.Collections;
import java.util.List;

/**
 * The contact page's simple list: the contacts in the order of their index letters ("#" last),
 * each letter's first row showing the letter, so the side bar can jump to it.
 */
public class SimpleContactAdapter extends BaseAdapter {

    private final Context context;

    private final boolean selectMode;

    private final List<ShowListItem> items = new ArrayList<>();

    public SimpleContactAdapter(Context context, boolean selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    public void setData(List<ShowListItem> newItems) {
        items.clear();
        // A null list empties the adapter.
        if (null != newItems) {
            items.addAll(newItems);
        }
        // Example: letters B, OTHER and A sort as A, B, OTHER; when two titles share a letter,
        // such as "amy" and "Alex", they order as Alex then amy.
        Collections.sort(items, (a, b) -> {
            String letterA = FriendLetters.letterOf(a.getTitle());
            String letterB = FriendLetters.letterOf(b.getTitle());
            if (!letterA.equals(letterB)) {
                // OTHER is tested before compareTo so that it sorts last whatever its character
                // code.
                if (FriendLetters.OTHER.equals(letterA)) {
                    return 1;
                }
                if (FriendLetters.OTHER.equals(letterB)) {
                    return -1;
                }
                // Other letters compare by String.compareTo, that is by character code.
                return letterA.compareTo(letterB);
            }
            // Null titles compare as empty strings, so they come first within their letter.
            String titleA = null == a.getTitle() ? "" : a.getTitle();
            String titleB = null == b.getTitle() ? "" : b.getTitle();
            return titleA.compareToIgnoreCase(titleB);
        });
        notifyDataSetChanged();
    }

    /**
     * The position of the first item under the letter, or -1 when none is.
     */
    public int getPositionForSection(char section) {
        String letter = String.valueOf(section);
        // A linear scan that relies on setData's sort, so the first match is where the letter's
        // run starts. Example: for 'B' with letters A, A, B, B it returns 2.
        for (int i = 0; i < items.size(); i++) {
            if (letter.equals(FriendLetters.letterOf(items.get(i).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShowListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact_list, parent, false);
        }
        ShowListItem item = getItem(position);
        TextView sectionView = view.findViewById(R.id.tv_contact_section);
        ImageView selectView = view.findViewById(R.id.iv_contact_select);
        ImageView avatarView = view.findViewById(R.id.iv_contact_avatar);
        TextView nameView = view.findViewById(R.id.tv_contact_name);

        String letter = FriendLetters.letterOf(item.getTitle());
        boolean opensSection = 0 == position || !letter.equals(FriendLetters.letterOf(getItem(position - 1).getTitle()));
        // Unlike ContactListAdapter, the letter header cannot be turned off here.
        sectionView.setVisibility(opensSection ? View.VISIBLE : View.GONE);
        sectionView.setText(letter);

        // A check mark whenever selectMode is on; there is no single-select case here.
        if (selectMode) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setImageResource(item.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
        } else {
            selectView.setVisibility(View.GONE);
        }

        // The avatar is always shown and loaded.
        ImageLoaderHelper.displayMedia(item.getAvatar(), avatarView, ImageLoaderHelper.createPhotoOptions());
        nameView.setText(item.getTitle());
        return view;
    }
}
