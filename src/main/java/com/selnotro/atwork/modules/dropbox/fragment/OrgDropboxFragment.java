/*
 * Lists the internal discussions stored locally, grouped under their organization in an expandable
 * list, and opens a discussion's group files on a tap. initViews reads every discussion from
 * DiscussionDbService once, so the list reflects the database only as it was when the view was
 * created.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxOrgAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.velbevan.db.service.dao.DiscussionDbService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The organization group chats of the login user, by organization; a chat opens its group files.
 */
public class OrgDropboxFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is the whole view, which is why initViews can cast the view it is given to
        // ExpandableListView.
        return new ExpandableListView(inflater.getContext());
    }

    @Override
    protected void initViews(View view) {
        ExpandableListView listView = (ExpandableListView) view;
        DropboxOrgAdapter adapter = new DropboxOrgAdapter(mActivity, false);
        // LinkedHashMap keeps organizations in the order their first discussion comes from the
        // query. For example, discussions of orgs A, B, A give group A with two chats, then group
        // B with one.
        Map<String, List<Discussion>> groups = new LinkedHashMap<>();
        for (Discussion discussion : DiscussionDbService.getInstance().queryAllDiscussions()) {
            if (discussion.isInternalDiscussion()) {
                if (!groups.containsKey(discussion.mOrgId)) {
                    groups.put(discussion.mOrgId, new ArrayList<>());
                }
                groups.get(discussion.mOrgId).add(discussion);
            }
        }
        adapter.setGroupMap(groups);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Discussion discussion = (Discussion) adapter.getChild(groupPosition, childPosition);
            // Opens the disk with source type Discussion, the discussion's id and domain, the
            // group-file title and the discussion name. Returning true consumes the click.
            startActivity(OrgDropboxActivity.createIntent(mActivity, Dropbox.SourceType.Discussion, discussion.mDiscussionId, discussion.mDomainId,
                    getString(R.string.group_file), discussion.mName, null, null, null, false, false));
            return true;
        });
    }
}
