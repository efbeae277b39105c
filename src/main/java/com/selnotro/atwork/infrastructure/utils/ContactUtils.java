package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts contacts shown in lists into the user handles the server takes.
 */
public class ContactUtils {

    public static UserHandleInfo toUserHandleInfo(ShowListItem item) {
        UserHandleInfo handleInfo = new UserHandleInfo();
        handleInfo.mUserId = item.getId();
        handleInfo.mDomainId = item.getDomainId();
        handleInfo.mShowName = item.getTitle();
        handleInfo.mAvatar = item.getAvatar();
        return handleInfo;
    }

    /** The contacts as the receivers of a bing. */
    public static List<com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember> toBingMemberList(List<? extends ShowListItem> items) {
        List<com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember> members = new ArrayList<>();
        for (ShowListItem item : items) {
            members.add(new com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember(item.getId(), item.getDomainId()));
        }
        return members;
    }

    /**
     * One handle per item, in order; null items are skipped. Empty for a null list.
     */
    public static List<UserHandleInfo> transferToHandleInfoList(List<? extends ShowListItem> items) {
        List<UserHandleInfo> handleInfoList = new ArrayList<>();
        if (null == items) {
            return handleInfoList;
        }
        for (ShowListItem item : items) {
            if (null != item) {
                handleInfoList.add(toUserHandleInfo(item));
            }
        }
        return handleInfoList;
    }

    /**
     * The items with the first of each id kept, in order; items without an id are kept.
     */
    public static List<ShowListItem> removeDuplicates(List<ShowListItem> items) {
        List<ShowListItem> result = new ArrayList<>();
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (ShowListItem item : items) {
            if (null == item.getId() || ids.add(item.getId())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The text a contact is searched by besides its title: its remark and name. Contacts carry no
     * remark here, so it is the name.
     */
    public static String getRemarkAndName(ShowListItem item) {
        return item.getTitle();
    }

    /** The user ids of contacts (ShowListItem) or bing members (BingMember). */
    public static List<String> toUserIdList(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ShowListItem) {
                ids.add(((ShowListItem) item).getId());
            } else if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember) {
                ids.add(((com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember) item).getId());
            }
        }
        return ids;
    }

    /** The initials of the title in pinyin ("zs" for a two-character name), for searching. */
    public static String getSearchPinyin(ShowListItem item) {
        if (null == item.getTitle()) {
            return null;
        }
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < item.getTitle().length(); i++) {
            String pinyin = PinyinUtil.toPinyin(item.getTitle().substring(i, i + 1));
            if (!pinyin.isEmpty()) {
                initials.append(pinyin.charAt(0));
            }
        }
        return initials.toString();
    }
}
