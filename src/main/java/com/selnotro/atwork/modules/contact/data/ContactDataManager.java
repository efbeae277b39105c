package com.selnotro.atwork.modules.contact.data;

import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The login user's contacts in memory, keyed by user id.
 */
public class ContactDataManager {

    private static final Map<String, User> sContactMap = new ConcurrentHashMap<>();

    public static Map<String, User> getContactMap() {
        return sContactMap;
    }
}
