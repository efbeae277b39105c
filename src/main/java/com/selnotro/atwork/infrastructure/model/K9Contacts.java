/*
 * Holds four string fields of one mail contact and no behaviour.
 */
package com.selnotro.atwork.infrastructure.model;

/**
 * 邮件联系人
 */
public class K9Contacts {

    public String mId;

    public String contactAddr;

    public String contactName;

    public String mailBoxId;
}
