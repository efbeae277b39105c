/*
 * Filters bings by a case-insensitive substring of their content, each time the query text
 * changes. onCreateView builds a query field above a list. It loads all rooms once with the ALL
 * and ALL filters; when they arrive it stores them and reruns search with whatever has been typed.
 * search rebuilds the hits and the keyword that the adapter reads. Tapping a row opens that bing's
 * detail and closes the dialog.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.BingSecondFilter;
import com.selnotro.atwork.modules.bing.model.BingTopFilter;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored bings by their text; each hit is a BingSearchListItemView row (sender,
 * time, the text with the keyword marked), and tapping it opens its detail.
 */
public class BingSearchFragment extends DialogFragment {

    /**
     * allRooms is filled only by the load callback. hits is what the list shows, and search
     * rebuilds it on each change.
     */
    private final List<BingRoom> allRooms = new ArrayList<>();
    private final List<SearchBingItem> hits = new ArrayList<>();
    /**
     * The keyword is trimmed but keeps its case; each row gets it for marking the match.
     */
    private String keyword = "";
    /**
     * The adapter reads hits and keyword when it draws, so each change to them must be followed by
     * notifyDataSetChanged, as search does.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return hits.size();
        }

        @Override
        public SearchBingItem getItem(int position) {
            return hits.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable from one search to the next.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is already a search row; otherwise a new one is
            // made.
            BingSearchListItemView row = convertView instanceof BingSearchListItemView ? (BingSearchListItemView) convertView : new BingSearchListItemView(parent.getContext());
            row.bind(getItem(position), keyword);
            return row;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText queryView = new EditText(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        root.addView(queryView);
        root.addView(listView);
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the full scan over all loaded rooms.
                search(s.toString());
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            startActivity(BingDetailActivity.createIntent(getActivity(), hits.get(position).getBingId()));
            dismiss();
        });
        // Text typed before the rooms arrive finds nothing. The callback then searches again with
        // the text typed so far.
        BingRoomManager.getInstance().loadFilteredRooms(getActivity(), BingTopFilter.ALL, BingSecondFilter.ALL, rooms -> {
            allRooms.clear();
            allRooms.addAll(rooms);
            search(queryView.getText().toString());
        });
        return root;
    }

    private void search(String query) {
        hits.clear();
        // "  Report " gives keyword "Report" and needle "report", which matches content "Monthly
        // REPORT".
        keyword = query.trim();
        String needle = keyword.toLowerCase();
        for (BingRoom room : allRooms) {
            // A blank query gives no hits rather than listing every bing, and rooms with null
            // content never match.
            if (!needle.isEmpty() && null != room.mContent && room.mContent.toLowerCase().contains(needle)) {
                SearchBingItem hit = new SearchBingItem();
                // Only the room's post message goes onto the hit; the row and the tap handler use
                // it.
                hit.setBingMessage(room.mPostMessage);
                hits.add(hit);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
