package com.selnotro.atwork.infrastructure.model;

/**
 * A contact relationship of the logged-in user with another user; type 1 is a friend.
 */
public class Relationship {

    public int mType;

    public String mUserId;
}
