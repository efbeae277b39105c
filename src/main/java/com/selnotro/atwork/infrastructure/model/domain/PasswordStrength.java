package com.selnotro.atwork.infrastructure.model.domain;

/**
 * The password strength that the domain asks for.
 */
public enum PasswordStrength {

    WEAK,

    MIDDLE,

    STRONG
}
