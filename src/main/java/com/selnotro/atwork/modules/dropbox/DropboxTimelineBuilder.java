/*
 * Builds the display list for one folder from a flat list of dropbox entries. Only entries whose
 * parent id matches, ignoring case, are kept, in source order. In Time mode a header entry is
 * inserted where each date label first appears, and in Name mode the kept entries are sorted. The
 * result is exposed through the public items list.
 */
package com.selnotro.atwork.modules.dropbox;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 传进去的source有parentId，sort等等属性然后输出关联的以及排序的结果
 */
public class DropboxTimelineBuilder {

    /**
     * Labels already emitted, so each distinct label produces exactly one header.
     */
    private List<String> timelineLabels = new ArrayList<>();
    private List<Dropbox> sourceDropboxes;
    private List<String> sourceIds;
    private UserDropboxFragment.SortedMode sortMode;

    public int mIndex;
    public int mTop;

    public List<Dropbox> items = new ArrayList<>();

    public String parentId;

    public DropboxTimelineBuilder(List<Dropbox> sourceList, ArrayList<String> sourceIds, String parentId, UserDropboxFragment.SortedMode sortMode) {
        this.sortMode = sortMode;
        if (sourceList == null) {
            this.sourceDropboxes = new ArrayList<>();
        } else {
            this.sourceDropboxes = sourceList;
        }

        if (sourceIds == null) {
            this.sourceIds = new ArrayList<>();
        } else {
            this.sourceIds = sourceIds;
        }

        // A null parentId becomes "", and only entries whose parent id equals "" ignoring case
        // match it.
        if (parentId == null) {
            this.parentId = "";
        } else {
            this.parentId = parentId;
        }

        if (sourceList == null)
            return;

        // An entry whose label was already seen is appended without a new header, wherever it
        // occurs in the source.
        for (Dropbox source : sourceList) {
            if (source == null ||
                    !this.parentId.equalsIgnoreCase(source.mParentId)) {
                continue;
            }
            if (this.sortMode == UserDropboxFragment.SortedMode.Time) {
                // The timestamp is formatted with the app's date pattern, then turned into a label
                // relative to the current time.
                String date = DateUtils.formatTime(source.mTimestamp, DateUtils.getDatePattern(AtworkApplication.baseContext));
                String timelineText = DateUtils.getTimelineLabel(AtworkApplication.baseContext, DateUtils.currentTime(), date);

                if (!timelineLabels.contains(timelineText)) {
                    timelineLabels.add(timelineText);
                    // A header is a synthetic Dropbox flagged mIsTimeline with the label stored in
                    // mFileName.
                    Dropbox dropboxTime = new Dropbox();
                    dropboxTime.mIsTimeline = true;
                    dropboxTime.mFileName = timelineText;
                    items.add(dropboxTime);
                }
            }

            items.add(source);
        }

        if (this.sortMode == UserDropboxFragment.SortedMode.Name) {
            // Headers are only made in Time mode, so this sort uses Dropbox's natural ordering
            // over real entries only.
            Collections.sort(items);
        }

    }
}
