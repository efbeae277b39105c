/*
 * Where a meeting member stands: not joined, joined, left or rejected.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 会议成员的状态
 */
public enum UserStatus {

    UserStatus_NotJoined,

    UserStatus_Joined,

    UserStatus_Left,

    UserStatus_Rejected
}
