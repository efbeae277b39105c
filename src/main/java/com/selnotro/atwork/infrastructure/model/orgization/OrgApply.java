package com.selnotro.atwork.infrastructure.model.orgization;

/**
 * 组织申请通知的本地记录: the last applying notice of each org.
 */
public class OrgApply {

    public String mOrgCode;

    public String mUserId;

    public String mDeliveryId;

    public long mDeliveryTime;

    public String mLastContent;

    public long mLastTime;
}
