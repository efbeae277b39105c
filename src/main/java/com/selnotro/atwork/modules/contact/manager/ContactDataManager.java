package com.selnotro.atwork.modules.contact.manager;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.service.ContactEventHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The users the contact page lists, shared by its lists; a change is told to the registered
 * listener on its activity's main thread.
 */
public class ContactDataManager {

    private static final ContactDataManager sInstance = new ContactDataManager();

    private final List<User> users = new Vector<>();

    private Activity listenerActivity;

    private ChangeListener changeListener;

    public interface ChangeListener {
        void onUsersChanged(List<User> users);
    }

    public static ContactDataManager getInstance() {
        return sInstance;
    }

    /**
     * The listed users, the same list each time.
     */
    public List<User> getUsers() {
        return users;
    }

    public void clear() {
        users.clear();
    }

    /**
     * Lists the users, tells the listener and hands them on to the contact event hub.
     */
    public void setUsers(List<User> newUsers) {
        users.clear();
        if (null != newUsers) {
            users.addAll(newUsers);
        }
        final List<User> snapshot = new ArrayList<>(users);
        if (null != changeListener && null != listenerActivity) {
            final ChangeListener listener = changeListener;
            listenerActivity.runOnUiThread(() -> listener.onUsersChanged(snapshot));
        }
        ContactEventHub.instance.postUsers(snapshot);
    }

    /**
     * The listener that is told of changes; it replaces the one registered before.
     */
    public void registerChangeListener(Activity activity, ChangeListener listener) {
        listenerActivity = activity;
        changeListener = listener;
    }

    /** Whether the user is among the starred contacts. */
    public boolean containsKey(String userId) {
        for (User user : users) {
            if (user.mUserId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Stars the user: he joins the list (once). */
    public void addContact(User user) {
        if (!containsKey(user.mUserId)) {
            List<User> newUsers = new ArrayList<>(users);
            newUsers.add(user);
            setUsers(newUsers);
        }
    }

    public void removeContact(User user) {
        List<User> newUsers = new ArrayList<>();
        for (User listed : users) {
            if (!listed.mUserId.equals(user.mUserId)) {
                newUsers.add(listed);
            }
        }
        setUsers(newUsers);
    }
}
