package com.selnotro.atwork.infrastructure.model;

/**
 * 本地邮箱账号的摘要: its unread count and latest mail.
 */
public class K9Account {

    public String identifier;

    public String accountuuid;

    public int unread;

    public String latestemailid;
}
