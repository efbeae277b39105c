/*
 * Tracks light-app notices in memory and rolls them up into one badge per UI tab. Notices are
 * keyed by app id and shared by every login user. The tab index, mapping tab ids to sets of app
 * ids, is kept separately for each login user. Callers register apps under tabs through addSource
 * or addAppToTab, store notices through putNotice or putSourceNotice, and read a tab's combined
 * badge through getTabNotice. Some changes send a local REFRESH_NOTICE_ACTION broadcast carrying
 * EXTRA_TAB_ID so that listeners can re-read that tab.
 */
package com.selnotro.atwork.modules.main.notice;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.common.model.AppNoticeSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 轻应用通用消息管理类
 */
public class LightNoticeManager {
    public static String REFRESH_NOTICE_ACTION = "TAB_REFRESH_NOTICE";
    public static String EXTRA_TAB_ID = "TAB_REFRESH_TAB_ID";

    private static LightNoticeManager instance = new LightNoticeManager();

    /**
     * Keyed only by app id, so one app's notice shows in every tab and for every user whose index
     * lists that app.
     */
    private ConcurrentHashMap<String, LightNoticeData> lightNoticeDataMap = new ConcurrentHashMap<>();

    /**
     *  界面层的索引映射，判断某个tab(分组)下有哪些轻应用
     */
    private ConcurrentHashMap<String, Map<String, Set<String>>> userNoticeIndex = new ConcurrentHashMap<>();


    private LightNoticeManager() {
    }

    public static LightNoticeManager getInstance() {
        return instance;
    }

    @NonNull
    private Map<String, Set<String>> getUserNoticeIndex(Context context) {
        String userId = AppSettings.getInstance().getLoginUserId(context);

        // An empty index is created on first use for a user id, so callers always get a map back,
        // never null.
        Map<String, Set<String>> index = userNoticeIndex.get(userId);
        if (index == null) {
            index = new HashMap<>();
            userNoticeIndex.put(userId, index);
        }
        return index;
    }

    /**
     * Registering the same app twice is a no-op because the set ignores duplicates; no refresh
     * broadcast is sent here.
     */
    public void addAppToTab(String tabId, String appId) {
        Map<String, Set<String>> index = getUserNoticeIndex(AtworkApplication.baseContext);
        Set<String> appSet = index.get(tabId);
        if (appSet == null) {
            appSet = new ArraySet<>();
            index.put(tabId, appSet);
        }
        appSet.add(appId);
    }


    public void addSource(AppNoticeSource source) {
        addAppToTabs(source.getTabIds(), source.getAppId());
    }


    public void addAppToTabs(List<String> tabs, String appId) {
        for (String tabId : tabs) {
            addAppToTab(tabId, appId);
        }
    }


    /**
     * Drops the tab's whole app set for the current user without broadcasting a refresh.
     */
    public void removeTab(String tabId) {
        Map<String, Set<String>> index = getUserNoticeIndex(AtworkApplication.baseContext);
        index.remove(tabId);
    }


    /**
     * A refresh is broadcast only for tabs that actually contained the app, since Set.remove
     * returns false otherwise.
     */
    public void removeAppFromAllTabs(String appId) {
        Map<String, Set<String>> userNoticeMap = getUserNoticeIndex(AtworkApplication.baseContext);
        for (Map.Entry<String, Set<String>> entry : userNoticeMap.entrySet()) {
            String tabId = entry.getKey();
            Set<String> appSet = entry.getValue();
            if (!CollectionUtil.isEmpty(appSet)) {
                if (appSet.remove(appId)) {
                    sendTabRefresh(tabId);
                }
            }
        }
    }

    /**
     * Unlike removeAppFromAllTabs, this sends no refresh broadcast.
     */
    public void removeAppFromTab(String tabId, String appId) {
        Map<String, Set<String>> userNoticeMap = getUserNoticeIndex(AtworkApplication.baseContext);
        Set<String> appSet = userNoticeMap.get(tabId);
        if (!CollectionUtil.isEmpty(appSet)) {
            appSet.remove(appId);
        }
    }

    /**
     * A null notice is ignored, so the previously stored notice stays in place.
     */
    public void putNotice(String appId, LightNoticeData data) {
        if (data != null) {
            lightNoticeDataMap.put(appId, data);
        }
    }

    /**
     * 判断当前新的数据和老的数据是否有区别
     */
    public boolean isNoticeChanged(String appId, LightNoticeData newData) {
        LightNoticeData oldData = getNotice(appId);
        if (oldData == null) {
            return true;
        }

        // Only the tip field is compared, through its equals method, so newData must be non-null
        // whenever an old notice exists.
        return !newData.tip.equals(oldData.tip);
    }

    @Nullable
    public LightNoticeData getNotice(String appId) {
        // ConcurrentHashMap.get throws on a null key, so null is answered here instead.
        if (appId == null) {
            return null;
        }
        return lightNoticeDataMap.get(appId);
    }

    @Nullable
    public LightNoticeData getNoticeInTab(String tabId, String appId) {
        // Returns the notice only if the current user's index lists the app under this tab;
        // otherwise it returns null even when a notice exists.
        Map<String, Set<String>> userNoticeMap = getUserNoticeIndex(AtworkApplication.baseContext);
        Set<String> appIds = userNoticeMap.get(tabId);
        if (appIds != null && appIds.contains(appId)) {
            return getNotice(appId);
        }
        return null;
    }


    /**
     * Number tips are summed across the tab's apps, and any positive total wins over dots and
     * icons. For example, tips of "3", "2" and a dot give makeNum(5). If the tab has only icon
     * tips, the result is makeDot. Integer.parseInt throws if a number tip is not an integer.
     */
    public LightNoticeData getTabNotice(String tabId) {
        Map<String, Set<String>> userNoticeMap = getUserNoticeIndex(AtworkApplication.baseContext);
        Set<String> appIds = userNoticeMap.get(tabId);

        LightNoticeData result = null;

        boolean hasPoint = false;
        boolean hasImage = false;
        int totalMarkNum = 0;

        if (!CollectionUtil.isEmpty(appIds)) {
            for (String appId : appIds) {
                LightNoticeData data = getNotice(appId);
                if (data != null) {
                    if (data.isNum()) {
                        int unread = Integer.parseInt(data.tip.num);
                        totalMarkNum += unread;
                    } else if (data.isDot()) {
                        hasPoint = true;
                    } else if (data.isIcon()) {
                        hasImage = true;
                    } else if (data.isNothing()) {
                        // just ignore
                    }
                }
            }
        }


        // A total of zero, which can come from tips of "0", falls through to the dot or nothing
        // cases.
        if (totalMarkNum == 0) {
            if (hasPoint) {
                result = LightNoticeData.makeDot();
            } else if (hasImage) {
                result = LightNoticeData.makeDot();
            } else {
                result = LightNoticeData.makeNothing();
            }

        } else {
            result = LightNoticeData.makeNum(totalMarkNum);
        }

        return result;

    }

    /**
     * The refresh is broadcast to every tab of the source even when putNotice ignored a null
     * notice.
     */
    public void putSourceNotice(AppNoticeSource source, LightNoticeData data) {
        LightNoticeManager.getInstance().putNotice(source.getAppId(), data);
        sendTabRefreshes(source.getTabIds());
    }

    public void sendTabRefresh(String tabId) {
        Intent intent = new Intent(REFRESH_NOTICE_ACTION);
        intent.putExtra(EXTRA_TAB_ID, tabId);
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public void sendTabRefreshes(List<String> tabIds) {
        for (String tabId : tabIds) {
            sendTabRefresh(tabId);
        }
    }

    @NonNull
    public String getFoundColleagueKey(Context context) {
        // The empty string forces string concatenation, so a null user id becomes
        // "null_FOUND_COLLEAGUE".
        return AppSettings.getInstance().getLoginUserId(context) + "" + "_FOUND_COLLEAGUE";
    }

    /**
     * Empties the notices and the tab indexes of all users, not just the current one.
     */
    public void clear() {
        lightNoticeDataMap.clear();
        userNoticeIndex.clear();
    }

    public String getEmailAppId() {
        return "workplus_email_id";
    }
}
