package com.selnotro.atwork.modules.group.module;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * How the user picker opens: its mode and purpose, the contacts already selected, and the tag of
 * the screen that opened it.
 */
public class UserSelectControlAction {

    private UserSelectActivity.SelectMode mSelectMode = UserSelectActivity.SelectMode.SELECT;
    private UserSelectActivity.SelectAction mSelectAction;
    private List<ShowListItem> mSelectedContacts = new ArrayList<>();
    private String mFromTag;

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

    public List<ShowListItem> getSelectedContacts() {
        return mSelectedContacts;
    }

    public void setSelectedContacts(List<? extends ShowListItem> selectedContacts) {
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
}
