package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the discussion member picker opens: the discussion, and the select type. Type 2 picks a
 * single member (the new owner); other types pick several.
 */
public class DiscussionMemberSelectControlAction implements Parcelable {

    public static final int SELECT_TYPE_SINGLE = 2;

    private String mDiscussionId;
    private int mSelectType;

    public String getDiscussionId() {
        return mDiscussionId;
    }

    public void setDiscussionId(String discussionId) {
        mDiscussionId = discussionId;
    }

    /** Whether several members may be picked and earlier picks stay changeable. */
    private boolean mAllowMultiSelect = true;

    public boolean isAllowMultiSelect() {
        return mAllowMultiSelect;
    }

    public void setAllowMultiSelect(boolean allowMultiSelect) {
        mAllowMultiSelect = allowMultiSelect;
    }

    /** The members already picked. */
    private final java.util.List<com.selnotro.atwork.infrastructure.model.ShowListItem> mSelectedContacts = new java.util.ArrayList<>();

    public java.util.List<com.selnotro.atwork.infrastructure.model.ShowListItem> getSelectedContacts() {
        return mSelectedContacts;
    }

    public void setSelectedContacts(java.util.List<? extends com.selnotro.atwork.infrastructure.model.ShowListItem> selectedContacts) {
        mSelectedContacts.clear();
        if (null != selectedContacts) {
            mSelectedContacts.addAll(selectedContacts);
        }
    }

    public int getSelectType() {
        return mSelectType;
    }

    public void setSelectType(int selectType) {
        mSelectType = selectType;
    }

    public DiscussionMemberSelectControlAction() {
    }

    /** The members already picked stay out of the parcel: the picker reads them from SelectResultStore. */
    protected DiscussionMemberSelectControlAction(Parcel in) {
        mDiscussionId = in.readString();
        mSelectType = in.readInt();
        mAllowMultiSelect = 1 == in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDiscussionId);
        dest.writeInt(mSelectType);
        dest.writeInt(mAllowMultiSelect ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscussionMemberSelectControlAction> CREATOR = new Creator<DiscussionMemberSelectControlAction>() {
        @Override
        public DiscussionMemberSelectControlAction createFromParcel(Parcel in) {
            return new DiscussionMemberSelectControlAction(in);
        }

        @Override
        public DiscussionMemberSelectControlAction[] newArray(int size) {
            return new DiscussionMemberSelectControlAction[size];
        }
    };
}
