/*
 * Carries the user picker's settings into the picker as a Parcelable. It holds the select mode and
 * action, the contacts already picked, the opener's tag, the pick limit with its tip string
 * resource, the handling action and two display flags. writeToParcel and the Parcel constructor
 * must list the fields in the same order, since a Parcel holds no field names.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * How the user picker opens: its mode and purpose, the contacts already selected, and the tag of
 * the screen that opened it.
 */
public class UserSelectControlAction implements Parcelable {

    /**
     * SELECT unless set otherwise. setSelectMode(null) is allowed and crosses the parcel as -1.
     */
    private UserSelectActivity.SelectMode mSelectMode = UserSelectActivity.SelectMode.SELECT;
    private UserSelectActivity.SelectAction mSelectAction;
    private List<ShowListItem> mSelectedContacts = new ArrayList<>();
    private String mFromTag;

    /**
     * How many may be picked at most; -1 for no limit, 1 for a single pick.
     */
    private int mMax = -1;

    /**
     * The text shown when one more than the maximum is picked.
     */
    private int mMaxLimitTip = R.string.user_select_max_limit;

    /**
     * What is done with the picked items; null when the opener takes them from SelectResultStore.
     */
    private SelectToHandleAction mSelectHandler;

    /** Leaves the login user out of the lists to pick from. */
    private boolean mSuggestiveHideMe;

    /** Whether cached org data may be used (RequestOptions.useCache); null for the default. */
    private Boolean mQueryFlag;

    public UserSelectControlAction() {
    }

    protected UserSelectControlAction(Parcel in) {
        int mode = in.readInt();
        // Enums are written as ordinals, with -1 standing for null. An ordinal of 1 comes back as
        // values()[1], so SelectMode and SelectAction must list their constants in the same order
        // on the writing and reading sides.
        mSelectMode = -1 == mode ? null : UserSelectActivity.SelectMode.values()[mode];
        int action = in.readInt();
        mSelectAction = -1 == action ? null : UserSelectActivity.SelectAction.values()[action];
        // Fills the existing list. This class's loader is used to rebuild the ShowListItem
        // elements that writeList stored.
        in.readList(mSelectedContacts, getClass().getClassLoader());
        mFromTag = in.readString();
        mMax = in.readInt();
        // mMaxLimitTip is a string resource id, so it is sent as a plain int.
        mMaxLimitTip = in.readInt();
        mSelectHandler = (SelectToHandleAction) in.readSerializable();
        mSuggestiveHideMe = 1 == in.readInt();
        // readValue keeps all three states of the Boolean, so null (use the default) stays
        // distinct from false.
        mQueryFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public boolean isSuggestiveHideMe() {
        return mSuggestiveHideMe;
    }

    public void setSuggestiveHideMe(boolean suggestiveHideMe) {
        mSuggestiveHideMe = suggestiveHideMe;
    }

    public Boolean getQueryFlag() {
        return mQueryFlag;
    }

    public UserSelectActivity.SelectMode getSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(UserSelectActivity.SelectMode selectMode) {
        mSelectMode = selectMode;
    }

    public UserSelectActivity.SelectAction getSelectAction() {
        return mSelectAction;
    }

    public void setSelectAction(UserSelectActivity.SelectAction selectAction) {
        mSelectAction = selectAction;
    }

    /**
     * Returns the live list, so changes the caller makes to it change what gets parcelled.
     */
    public List<ShowListItem> getSelectedContacts() {
        return mSelectedContacts;
    }

    public void setSelectedContacts(List<? extends ShowListItem> selectedContacts) {
        // A fresh list copies the given items, so later changes to the caller's list do not reach
        // this one. A null argument leaves it empty.
        mSelectedContacts = new ArrayList<>();
        if (null != selectedContacts) {
            mSelectedContacts.addAll(selectedContacts);
        }
    }

    public String getFromTag() {
        return mFromTag;
    }

    public void setFromTag(String fromTag) {
        mFromTag = fromTag;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public int getMaxLimitTip() {
        return mMaxLimitTip;
    }

    public SelectToHandleAction getSelectHandler() {
        return mSelectHandler;
    }

    public void setSelectHandler(SelectToHandleAction selectHandler) {
        mSelectHandler = selectHandler;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(null == mSelectMode ? -1 : mSelectMode.ordinal());
        dest.writeInt(null == mSelectAction ? -1 : mSelectAction.ordinal());
        dest.writeList(mSelectedContacts);
        dest.writeString(mFromTag);
        dest.writeInt(mMax);
        dest.writeInt(mMaxLimitTip);
        dest.writeSerializable(mSelectHandler);
        dest.writeInt(mSuggestiveHideMe ? 1 : 0);
        // writeValue stores a type tag with the value, which is how a null Boolean can come back
        // as null.
        dest.writeValue(mQueryFlag);
    }

    public static final Creator<UserSelectControlAction> CREATOR = new Creator<UserSelectControlAction>() {
        @Override
        public UserSelectControlAction createFromParcel(Parcel source) {
            return new UserSelectControlAction(source);
        }

        @Override
        public UserSelectControlAction[] newArray(int size) {
            return new UserSelectControlAction[size];
        }
    };
}
