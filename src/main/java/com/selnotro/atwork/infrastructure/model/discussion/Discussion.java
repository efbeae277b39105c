/*
 * Models a discussion group as Gson reads it, carries it through Android parcels, and shows it in
 * contact and picker lists through ShowListItem. Member data is held twice: mMemberList holds the
 * server's member records and mMemberContactList holds matching contact items filled locally.
 * addMembers and removeMember keep the two lists in step by matching user ids. Identity rests on
 * the discussion id alone.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组(讨论组). A discussion with an org id is internal to that organisation, and its members
 * show as the org's employees.
 */
public class Discussion implements ShowListItem, Parcelable {

    /**
     * Whether the item is picked in a picker list; not part of the stored data.
     */
    public transient boolean mSelect;

    @SerializedName("discussion_id")
    public String mDiscussionId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("intro")
    public String mIntro;

    /**
     * Null when the JSON has no owner; isOwner and isYouOwner then answer false.
     */
    @SerializedName("owner")
    public DiscussionOwner mOwner;

    @SerializedName("creator")
    public CreatorInfo mCreator;

    /**
     * The initial empty list stays when the JSON omits members, but an explicit null replaces it,
     * so readers such as getMemberIds check for null.
     */
    @SerializedName("members")
    public List<DiscussionMember> mMemberList = new ArrayList<>();

    /**
     * The members as contacts (users or employees), filled locally, never sent.
     */
    public transient List<ShowListItem> mMemberContactList = new ArrayList<>();

    public Discussion() {
    }

    /**
     * 建群信息: when the discussion was created (epoch millis).
     */
    public static class CreatorInfo implements Parcelable {

        @SerializedName("time")
        public long mTime;

        public CreatorInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.mTime);
        }

        protected CreatorInfo(Parcel in) {
            this.mTime = in.readLong();
        }

        public static final Parcelable.Creator<CreatorInfo> CREATOR = new Parcelable.Creator<CreatorInfo>() {
            @Override
            public CreatorInfo createFromParcel(Parcel source) {
                return new CreatorInfo(source);
            }

            @Override
            public CreatorInfo[] newArray(int size) {
                return new CreatorInfo[size];
            }
        };
    }

    /**
     * True only when mOrgId is non-null and has at least one character.
     */
    public boolean isInternalDiscussion() {
        return null != mOrgId && 0 < mOrgId.length();
    }

    /**
     * Whether the login user owns the discussion.
     */
    public boolean isOwner(String userId) {
        // Matches ignoring case, and answers false when either the owner or userId is null.
        return null != mOwner && null != userId && userId.equalsIgnoreCase(mOwner.mUserId);
    }

    public boolean isYouOwner(Context context) {
        // Compares the login user's id with the owner's exactly, case included, and is false when
        // there is no owner.
        return null != mOwner && LoginUserInfo.getInstance().getLoginUserId(context).equals(mOwner.mUserId);
    }

    /**
     * Adds the users as members (and member contacts) of the discussion, skipping those already in.
     */
    public void addMembers(String discussionId, List<User> users) {
        // This is a fresh list of current ids. Adding to it as users are taken also drops repeats
        // within users itself: for example, [A, A] with A not yet a member adds A once.
        List<String> memberIds = getMemberIds();
        for (User user : users) {
            if (memberIds.contains(user.mUserId)) {
                continue;
            }
            // The new member record takes the given discussionId, not mDiscussionId, together with
            // the user's id and domain.
            mMemberList.add(new DiscussionMember(discussionId, user.mUserId, user.mDomainId));
            mMemberContactList.add(user);
            memberIds.add(user.mUserId);
        }
    }

    /**
     * Builds a new list on each call, in member order, and returns it empty when mMemberList is
     * null, so callers may change it without touching the discussion.
     */
    public List<String> getMemberIds() {
        List<String> memberIds = new ArrayList<>();
        if (null == mMemberList) {
            return memberIds;
        }
        for (DiscussionMember member : mMemberList) {
            memberIds.add(member.mUserId);
        }
        return memberIds;
    }

    public List<ShowListItem> getMemberContacts() {
        return mMemberContactList;
    }

    public void setMemberContacts(List<? extends ShowListItem> contacts) {
        // Copies the given items into a new list, so later changes to the argument do not reach
        // the discussion.
        this.mMemberContactList = new ArrayList<>(contacts);
    }

    /**
     * Drops the contact from both the member list and the member contacts, matched by id.
     */
    public void removeMember(ShowListItem contact) {
        String id = contact.getId();
        if (null != mMemberList) {
            // Walks backwards so that a removal by index does not shift an entry not yet visited.
            // Every member with the id is removed, not just the first; the contact list below is
            // handled the same way.
            for (int i = mMemberList.size() - 1; i >= 0; i--) {
                if (id.equals(mMemberList.get(i).mUserId)) {
                    mMemberList.remove(i);
                }
            }
        }
        if (null != mMemberContactList) {
            for (int i = mMemberContactList.size() - 1; i >= 0; i--) {
                if (id.equals(mMemberContactList.get(i).getId())) {
                    mMemberContactList.remove(i);
                }
            }
        }
    }

    /** One discussion is one id: a copy read back from the database equals the one in memory. */
    @Override
    public boolean equals(Object o) {
        // Two discussions with a null id are equal only when they are the same object.
        return this == o || o instanceof Discussion && null != mDiscussionId && mDiscussionId.equals(((Discussion) o).mDiscussionId);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, so objects that equals matches by id always share a hash.
        return null == mDiscussionId ? 0 : mDiscussionId.hashCode();
    }

    @Override
    public String getId() {
        return mDiscussionId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getParticipantTitle() {
        return mName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The member contacts are not parcelled; they are filled again when loaded.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, so a new field needs
        // the same place in both.
        dest.writeString(this.mDiscussionId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mOrgId);
        dest.writeString(this.mName);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mIntro);
        dest.writeParcelable(this.mOwner, flags);
        dest.writeParcelable(this.mCreator, flags);
        dest.writeTypedList(this.mMemberList);
    }

    /**
     * Field initializers run first, so mMemberContactList starts empty and mSelect false.
     * createTypedArrayList gives null when a null member list was written.
     */
    protected Discussion(Parcel in) {
        this.mDiscussionId = in.readString();
        this.mDomainId = in.readString();
        this.mOrgId = in.readString();
        this.mName = in.readString();
        this.mAvatar = in.readString();
        this.mIntro = in.readString();
        this.mOwner = in.readParcelable(DiscussionOwner.class.getClassLoader());
        this.mCreator = in.readParcelable(CreatorInfo.class.getClassLoader());
        this.mMemberList = in.createTypedArrayList(DiscussionMember.CREATOR);
    }

    public static final Parcelable.Creator<Discussion> CREATOR = new Parcelable.Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel source) {
            return new Discussion(source);
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };

    /**
     * Turns the picked state over.
     */
    public void select() {
        mSelect = !mSelect;
    }

    @Override
    public void select(boolean selected) {
        // Sets the picked state outright, as ShowListItem requires.
        mSelect = selected;
    }

    public boolean isSelect() {
        return mSelect;
    }
}
