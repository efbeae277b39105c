/*
 * Expandable list adapter over a map from organization id to discussions. Groups are the map's
 * keys in iteration order and children are each key's discussions. A position is turned into a key
 * by walking the key set, so group order depends on the map implementation and stays consistent
 * only while the map is unchanged. Group rows show the organization for the key; child rows learn
 * whether they are the last child.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.dropbox.component.DropboxOrgChileItemView;
import com.selnotro.atwork.modules.dropbox.component.DropboxOrgGroupItemView;
import com.selnotro.theme.manager.ThemeManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DropboxOrgAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Keys double as organization ids, since getGroupView passes the group name to
     * OrganizationManager.
     */
    private Map<String, List<Discussion>> groupMap;
    private boolean detailed;

    public DropboxOrgAdapter(Context context, boolean detailed) {
        this.mContext = context;
        this.detailed = detailed;
    }

    public void setGroupMap(Map<String, List<Discussion>> groupMap) {
        this.groupMap = groupMap;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // With no map set, the list shows zero groups.
        if (this.groupMap == null)
            return 0;
        return this.groupMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (this.groupMap == null) {
            return 0;
        }

        return this.groupMap.get(getGroupKey(groupPosition)).size();
    }

    /**
     * Walks the key set in order, which is linear per call; with keys [a, b, c], position 1 gives
     * "b", and a position past the end gives "".
     */
    private String getGroupKey(int groupPosition) {
        Set<String> keys = this.groupMap.keySet();
        int i = 0;

        String key = "";
        for (String eKey : keys) {
            if (groupPosition == i) {
                key = eKey;
                break;
            }
            i += 1;
        }
        return key;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    public String getGroupName(int groupPosition) {
        // With no map set, every group name is "".
        if (this.groupMap == null) {
            return "";
        }

        return getGroupKey(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildDiscussion(groupPosition, childPosition);
    }

    public Discussion getChildDiscussion(int groupPosition, int childPosition) {
        // With no map set, every child is null.
        if (this.groupMap == null)
            return null;

        return this.groupMap.get(getGroupKey(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change when the map changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A single group view class exists, so any recycled view is reused as is.
            convertView = new DropboxOrgGroupItemView(this.mContext);
        }

        String orgId = getGroupName(groupPosition);
        DropboxOrgGroupItemView dropboxOrgGroupItemView = ((DropboxOrgGroupItemView) convertView);
        dropboxOrgGroupItemView.setOrganization(OrganizationManager.getInstance().getOrganization(mContext, orgId), isExpanded);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new DropboxOrgChileItemView(this.mContext);
        }

        Discussion discussion = getChildDiscussion(groupPosition, childPosition);

        boolean isLast = false;

        // Marks the final child; for a group of 3 children only position 2 is last.
        if (childPosition == this.getChildrenCount(groupPosition) - 1) {
            isLast = true;
        }

        DropboxOrgChileItemView dropboxOrgChileItemView = ((DropboxOrgChileItemView) convertView);
        dropboxOrgChileItemView.setDiscussion(discussion, detailed, isLast);
        //实现组件内部的换肤
        ThemeManager.getInstance().applyTheme((ViewGroup)convertView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
