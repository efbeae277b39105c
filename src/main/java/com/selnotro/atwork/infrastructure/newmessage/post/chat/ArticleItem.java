package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图文消息中的一篇文章
 */
public class ArticleItem implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("summary")
    public String summary;

    @SerializedName("url")
    public String url;

    @SerializedName("cover_media_id")
    public String coverMediaId;

    /** A cover given by address instead of media id. */
    @SerializedName("cover_url")
    public String mCoverUrl;

    /** When the article was written (epoch millis). */
    @SerializedName("create_time")
    public long createTime;

    /** The organization an invite article asks to join. */
    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("org_owner")
    public String mOrgOwner;

    @SerializedName("org_avatar")
    public String mOrgAvatar;

    @SerializedName("org_name")
    public String mOrgName;

    @SerializedName("org_domain_id")
    public String mOrgDomainId;

    /** Who invites, for an organisation invitation. */
    @SerializedName("org_inviter_name")
    public String mOrgInviterName;

    @SerializedName("description")
    public String mDescription;

    /** The user a business card shows. */
    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    /** A business card of the user: the name as title, the avatar as cover. */
    public void setBusinessCardData(com.selnotro.atwork.infrastructure.model.user.User user) {
        mUserId = user.mUserId;
        mDomainId = user.mDomainId;
        title = user.getShowName();
        coverMediaId = user.mAvatar;
    }

    /** An invitation to join the organisation. */
    public void setOrgInviteData(com.selnotro.atwork.infrastructure.model.orgization.Organization organization) {
        mOrgCode = organization.mOrgCode;
        mOrgName = organization.mName;
        mOrgAvatar = organization.mLogo;
        mOrgOwner = organization.mAdminId;
        mOrgDomainId = organization.mDomainId;
    }
}
