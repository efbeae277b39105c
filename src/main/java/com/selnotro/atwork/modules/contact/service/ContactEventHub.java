package com.selnotro.atwork.modules.contact.service;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the contact page the contacts to list and the signal to reset its caches. A subscriber
 * is told the current state at once and later changes as they come; a new subscription of a kind
 * replaces the one before, so a page subscribing on each showing is told once, and a page drops its
 * own when it is destroyed.
 */
public class ContactEventHub {

    public static final ContactEventHub instance = new ContactEventHub();

    public interface ResetListener {
        void onReset(boolean shouldReset);
    }

    public interface UsersListener {
        void onUsers(List<ShowListItem> users);
    }

    private boolean resetPending = false;

    private List<ShowListItem> users = new ArrayList<>();

    private ResetListener resetListener;

    private UsersListener usersListener;

    private ContactEventHub() {
    }

    /**
     * Tells the listener whether a reset was asked for since it was last told; a pending reset is
     * then taken.
     */
    public synchronized void subscribeReset(ResetListener listener) {
        resetListener = listener;
        boolean shouldReset = resetPending;
        resetPending = false;
        listener.onReset(shouldReset);
    }

    /**
     * Asks the contact page to drop its cached friends and chats and load the contacts again.
     */
    public synchronized void requestReset() {
        if (null != resetListener) {
            resetListener.onReset(true);
        } else {
            resetPending = true;
        }
    }

    public synchronized void subscribeUsers(UsersListener listener) {
        usersListener = listener;
        listener.onUsers(new ArrayList<>(users));
    }

    /**
     * Drops the listeners given that are still the ones subscribed, so a page that is gone is told
     * nothing more.
     */
    public synchronized void unsubscribe(ResetListener reset, UsersListener users) {
        if (resetListener == reset) {
            resetListener = null;
        }
        if (usersListener == users) {
            usersListener = null;
        }
    }

    /**
     * The contacts to list now; the subscriber is told on the calling thread.
     */
    public synchronized void postUsers(List<? extends ShowListItem> newUsers) {
        users = new ArrayList<>(newUsers);
        if (null != usersListener) {
            usersListener.onUsers(new ArrayList<>(users));
        }
    }
}
