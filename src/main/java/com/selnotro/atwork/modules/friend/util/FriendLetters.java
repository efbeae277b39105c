package com.selnotro.atwork.modules.friend.util;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;
import java.util.TreeSet;

/**
 * The index letters of a contact list: the first letter of each title, A to Z, and "#" for titles
 * beginning otherwise.
 */
public class FriendLetters {

    public static final String OTHER = "#";

    /**
     * The index letter of the title.
     */
    public static String letterOf(String title) {
        if (null == title || title.isEmpty()) {
            return OTHER;
        }
        char first = Character.toUpperCase(title.charAt(0));
        if (first >= 'A' && first <= 'Z') {
            return String.valueOf(first);
        }
        return OTHER;
    }

    /**
     * The letters the items' titles begin with, in order, "#" last.
     */
    public static String[] extractLetters(List<? extends ShowListItem> items) {
        TreeSet<String> letters = new TreeSet<>();
        boolean hasOther = false;
        for (ShowListItem item : items) {
            String letter = letterOf(item.getTitle());
            if (OTHER.equals(letter)) {
                hasOther = true;
            } else {
                letters.add(letter);
            }
        }
        String[] result = new String[letters.size() + (hasOther ? 1 : 0)];
        letters.toArray(result);
        if (hasOther) {
            result[result.length - 1] = OTHER;
        }
        return result;
    }
}
