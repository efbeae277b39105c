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
}
