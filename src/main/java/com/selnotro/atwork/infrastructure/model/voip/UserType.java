/*
 * Whether a call party started the call or received it.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 发起方或接收方
 */
public enum UserType {
    Originator, Recipient
}
