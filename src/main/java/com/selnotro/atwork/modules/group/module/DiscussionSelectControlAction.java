/*
 * Carries the discussion picker's settings between screens as a Parcelable: the title, the pick
 * limit with its tip, the ids already picked and the handling action. The constructor that reads a
 * Parcel must take the fields in the same order that writeToParcel writes them, because a Parcel
 * holds no field names.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * How the discussion picker runs: its title, the most discussions to pick and the tip shown past
 * that, the ones already picked, and what happens with the pick.
 */
public class DiscussionSelectControlAction implements Parcelable {

    private String viewTitle;
    /**
     * Stays -1 unless setMax is called.
     */
    private int max = -1;
    private String maxTip;
    /**
     * getSelectedDiscussionIds hands out this list itself, so callers add ids to it directly. The
     * list is never null, because it is set here and the Parcel constructor only fills it.
     */
    private List<String> selectedDiscussionIds = new ArrayList<>();
    private SelectToHandleAction selectToHandleAction;

    public DiscussionSelectControlAction() {
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getMaxTip() {
        return maxTip;
    }

    public void setMaxTip(String maxTip) {
        this.maxTip = maxTip;
    }

    public List<String> getSelectedDiscussionIds() {
        return selectedDiscussionIds;
    }

    public SelectToHandleAction getSelectToHandleAction() {
        return selectToHandleAction;
    }

    protected DiscussionSelectControlAction(Parcel in) {
        viewTitle = in.readString();
        max = in.readInt();
        maxTip = in.readString();
        // readStringList fills the list the field already holds rather than making a new one.
        in.readStringList(selectedDiscussionIds);
        // The action travels by Java serialization, so whatever implements SelectToHandleAction
        // must serialize in full. A null action comes back as null.
        selectToHandleAction = (SelectToHandleAction) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(viewTitle);
        dest.writeInt(max);
        dest.writeString(maxTip);
        dest.writeStringList(selectedDiscussionIds);
        dest.writeSerializable(selectToHandleAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscussionSelectControlAction> CREATOR = new Creator<DiscussionSelectControlAction>() {
        @Override
        public DiscussionSelectControlAction createFromParcel(Parcel source) {
            return new DiscussionSelectControlAction(source);
        }

        @Override
        public DiscussionSelectControlAction[] newArray(int size) {
            return new DiscussionSelectControlAction[size];
        }
    };
}
