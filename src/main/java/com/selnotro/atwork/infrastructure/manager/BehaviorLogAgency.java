package com.selnotro.atwork.infrastructure.manager;

/**
 * Behaviour log calls the lower layer (the mail module) makes without knowing the app's
 * behaviour manager.
 */
public interface BehaviorLogAgency {

    void onLocalEmailLoginClick();

    void onLocalEmailWrite();
}
