package com.selnotro.atwork.modules.group.module;

/**
 * How the discussion member picker opens: the discussion, and the select type. Type 2 picks a
 * single member (the new owner); other types pick several.
 */
public class DiscussionMemberSelectControlAction {

    public static final int SELECT_TYPE_SINGLE = 2;

    private String mDiscussionId;
    private int mSelectType;

    public String getDiscussionId() {
        return mDiscussionId;
    }

    public void setDiscussionId(String discussionId) {
        mDiscussionId = discussionId;
    }

    public int getSelectType() {
        return mSelectType;
    }

    public void setSelectType(int selectType) {
        mSelectType = selectType;
    }
}
