/*
 * Keeps the app list for the current user in one shared instance and loads, caches and syncs it.
 * The list lives in mApps, and setApps also mirrors it into AppCache. The load methods run network
 * calls on AsyncTask background threads, save the results through AppDao and ChatAppHelper, and
 * report back on the main thread through callbacks; a callback that extends ApiCallback receives
 * failures through ResponseDispatcher. sortApps orders apps in up to three stages: saved
 * preference ids, then click statistics, then the rest. AppSyncManager applies the server's
 * install, update and delete lists, reconciles shortcuts, replaces mApps and raises new-app
 * notices.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velbevan.executor.ExecutorProvider;
import com.velbevan.cache.AppCache;
import com.velbevan.db.service.dao.AppDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.app.AppApi2;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.CheckAppUpdateResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryAppResponse;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppType;
import com.selnotro.atwork.infrastructure.model.clickStatistics.ClickStatistic;
import com.selnotro.atwork.infrastructure.model.clickStatistics.Type;
import com.selnotro.atwork.infrastructure.shared.UserPrefs;
import com.selnotro.atwork.infrastructure.utils.AppUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.model.ApiResult;
import com.selnotro.atwork.manager.model.AppFilter;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.ChatAppHelper;
import com.selnotro.atwork.modules.clickstatistics.ClickEventCache;
import com.selnotro.atwork.modules.common.model.AppNoticeSource;
import com.selnotro.atwork.modules.main.helper.MainHelper;
import com.selnotro.atwork.modules.main.notice.LightNoticeManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppManager {

    private static final String TAG = "a";

    /**
     * Marked volatile because setApps replaces the reference, possibly from a background sync
     * thread. Because it is a CopyOnWriteArrayList, clear and remove are safe while other code is
     * iterating over an older snapshot.
     */
    private volatile CopyOnWriteArrayList<App> mApps = new CopyOnWriteArrayList<>();

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static AppManager sInstance = new AppManager();

    /**
     * The sync helper is an inner class, so it shares this instance's mApps through getApps and
     * setApps.
     */
    private AppSyncManager mSyncManager = new AppSyncManager();

    private AppManager() {

    }

    public static AppManager getInstance() {
        return sInstance;
    }

    public AppSyncManager getSyncManager() {
        return mSyncManager;
    }

    /**
     * Copies the given list into a fresh CopyOnWriteArrayList, so later changes to the caller's
     * list do not reach mApps. The caller's original list is what goes to AppCache.
     */
    public void setApps(List<App> apps) {
        mApps = new CopyOnWriteArrayList<>(apps);

        AppCache.getInstance().putApps(apps);
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes alters this manager's
     * state.
     */
    public List<App> getApps() {
        return mApps;
    }

    /**
     * Empties only the in-memory list; AppCache and the database are not touched.
     */
    public void clear() {
        mApps.clear();
    }

    /**
     * Removes the first element equal to app, by App.equals, and only from memory.
     */
    public void removeApp(App app) {
        mApps.remove(app);
    }

    /**
     * Groups each app's shortcut by its group number. The TreeMap keeps the groups in ascending
     * key order, and apps without a shortcut are skipped. For example, shortcuts (group 2, order
     * 5), (group 1, order 3) and (group 2, order 1) become {1: [order 3], 2: [order 1, order 5]}.
     * An empty list gives an empty map, never null.
     */
    @NonNull
    public TreeMap<Integer, ArrayList<AppListItem>> getSortedAppGroups() {
        TreeMap<Integer, ArrayList<AppListItem>> appGroups = new TreeMap<>();

        if (!CollectionUtil.isEmpty(mApps)) {
            for (App app : mApps) {
                if (app.mShortcut == null) {
                    continue;
                }
                ArrayList<AppListItem> groups = appGroups.get(app.mShortcut.group);
                if (groups == null) {
                    groups = new ArrayList<>();
                    appGroups.put(app.mShortcut.group, groups);
                }
                groups.add(app.mShortcut);
            }
        }

        //每组进行排序
        Iterator iter = appGroups.values().iterator();
        while (iter.hasNext()) {
            // Each group is sorted in ascending mSortOrder.
            Collections.sort((ArrayList<AppListItem>) iter.next(), (lhs, rhs) -> lhs.mSortOrder - rhs.mSortOrder);
        }
        return appGroups;
    }

    /**
     * Fetches the organisation's app list in the background, then saves it through the DAO and the
     * chat helper. It does not touch mApps. A successful response with an empty access list still
     * calls onSuccess, but nothing is saved.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadApps(Context context, String orgId, SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse apiResponse = AppApi2.getInstance().requestAppList(context, orgId);

                if (apiResponse.isSuccess()) {
                    AppListResponseJson appListResponseJson = (AppListResponseJson) apiResponse.resultResponse;
                    if (!CollectionUtil.isEmpty(appListResponseJson.result.accessList)) {
                        // Shortcuts are bound to the apps and the apps are processed before the
                        // list is saved, so the DAO and chat helper receive the prepared objects.
                        AppUtils.bindShortcuts(appListResponseJson.result.accessList, appListResponseJson.result.shortcutList);
                        App.processApps(appListResponseJson.result.accessList);
                        AppDao.getInstance().saveApps(appListResponseJson.result.accessList);
                        ChatAppHelper.updateApps(appListResponseJson.result.accessList);
                    }
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resolves a single app from the cache first, then from the network, on a pool thread. On the
     * main thread it delivers the app, or dispatches the error from result.response.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadAppAsync(Context context, String appId, String domainId, AppManager.AppCallback callback) {
        new AsyncTask<Void, Void, ApiResult<App>>() {

            @Override
            protected ApiResult<App> doInBackground(Void... params) {
                return requestAppResult(context, appId, domainId);
            }

            @Override
            protected void onPostExecute(ApiResult<App> result) {
                App app = getAppFromResult(result);
                if (app != null) {
                    callback.onAppLoaded(app);
                } else {
                    // Reached only on the network path, because a cache hit always yields a
                    // non-null app. So result.response is set here and holds the failed or empty
                    // response.
                    ResponseDispatcher.dispatchError(result.response, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the display order in up to three stages. First come the ids saved in preferences
     * under the filter's key; then the remaining apps ranked by click statistics; then the rest in
     * input order. A limit of -1 means no cap. For example, with limit 4, apps A to F, preference
     * ids [C, A] and sorted clicks for [E, B], the result is [C, A, E, B]. With limit -1, D and F
     * are appended after that.
     */
    @NonNull
    public List<App> sortApps(Context context, AppFilter appFilter, List<App> apps) {
        String key = appFilter.getPrefKey(context);
        List<String> sIds = UserPrefs.getInstance().getStringList(context, key);

        List<App> resultApps;
        List<App> filterApps = new ArrayList<>();
        // Works on a copy, so the caller's list is never modified by the removeAll calls below.
        filterApps.addAll(apps);

        resultApps = pickAppsById(filterApps, sIds, appFilter.getLimit());
        // Counts how many slots are still free. With limit -1 this is negative, which is why every
        // early return also checks for -1.
        int lastLimit = appFilter.getLimit() - resultApps.size();
        if(-1 != appFilter.getLimit() && 0 >= lastLimit) {
            return resultApps;
        }

        // Drops the apps already placed, using App.equals, so later stages cannot place them
        // twice.
        filterApps.removeAll(resultApps);
        if(CollectionUtil.isEmpty(filterApps)) {
            return resultApps;
        }

        List<ClickStatistic> appClickStatisticList = ClickEventCache.INSTANCE.getEvents(Type.APP);
        List<ClickStatistic> sortClickStatics = new ArrayList<>();
        // For each remaining app, keeps only the first click record whose id matches. Apps with no
        // clicks are left for the final stage.
        for(App app : filterApps) {
            for(ClickStatistic click : appClickStatisticList) {
                if(app.mAppId.equals(click.getId())) {
                    sortClickStatics.add(click);
                    break;
                }
            }
        }
        // The ranking comes from ClickStatistic's natural ordering.
        Collections.sort(sortClickStatics);

        // When the limit is -1, lastLimit is negative here. pickAppsById can never reach a
        // negative size, so all matched apps are taken.
        resultApps.addAll(pickAppsById(filterApps, ClickStatistic.Companion.toIds(sortClickStatics), lastLimit));
        lastLimit = appFilter.getLimit() - resultApps.size();
        if(-1 != appFilter.getLimit() && 0 >= lastLimit) {
            return resultApps;
        }

        filterApps.removeAll(resultApps);
        if(CollectionUtil.isEmpty(filterApps)) {
            return resultApps;
        }

        if(-1 != appFilter.getLimit() && filterApps.size() > lastLimit) {
            //如果上限不是“-1”(即没有上限) 且顺序排好后剩下的未排序数量仍大于剩余的显示数时, 不显示多余部分
            resultApps.addAll(filterApps.subList(0, lastLimit));
        } else {
            resultApps.addAll(filterApps);
        }

        return resultApps;
    }

    /**
     * Walks ids in order and, for each one, takes the first app with an equal mAppId. Ids that
     * match no app are skipped. A repeated id adds the same app again. It stops as soon as the
     * result size equals appsLimit, so a negative limit never stops it early.
     */
    public List<App> pickAppsById(List<App> apps, List<String> ids, int appsLimit) {
        List<App> resultApps = new ArrayList<>();

        for(String id : ids) {
            App targetApp = null;
            for(App app : apps) {
                if(id.equals(app.mAppId)) {
                    targetApp = app;
                    break;
                }
            }

            if(targetApp != null) {
                resultApps.add(targetApp);
            }
            if(resultApps.size() == appsLimit) {
                return resultApps;
            }
        }
        return resultApps;
    }


    /**
     * Merges shortcut lists and saves them. The second list is the base: items from the first list
     * whose appId is missing from it are appended, and the merged list is written in one batch
     * update. Neither input list is modified, although the appended items themselves are flagged
     * as new.
     */
    public void saveMergedApps(List<AppListItem> shortcutOriginDatas, List<AppListItem> localAppListItems) {
        List<AppListItem> shortcutDatas = new ArrayList<>();
        shortcutDatas.addAll(localAppListItems);
        mergeMissingApps(shortcutOriginDatas, shortcutDatas);
        AppDao.getInstance().updateShortcutDataBatch(shortcutDatas);
    }

    /**
     * For each item in the first list whose appId is missing from the second, flags it mIsNew,
     * appends it to the second list and adds a badge under the shortcut notice id. Because
     * appended items are searched by later iterations, an appId repeated in the first list is
     * added only once.
     */
    public void mergeMissingApps(List<AppListItem> shortcutOriginDatas, List<AppListItem> shortcutDatas) {
        //第一个列表中有而第二个列表里没有的，标记为新应用并添加一个角标
        for(AppListItem appListItemV3 : shortcutOriginDatas) {
            boolean contaninFlag = false;
            for(AppListItem appListItem : shortcutDatas) {
                if(appListItem.appId.equals(appListItemV3.appId)) {
                    contaninFlag = true;
                    break;
                }
            }

            if(!contaninFlag) {
                appListItemV3.mIsNew = true;
                shortcutDatas.add(appListItemV3);
                LightNoticeManager.getInstance().addAppToTab(MainHelper.getShortcutNoticeId(), appListItemV3.appId);
            }
        }
    }

    @Nullable
    public App getAppFromResult(ApiResult<App> result) {
        if (result == null) {
            return null;
        }

        //验证缓存
        if (result.data != null) {
            return result.data;
        }

        App app = null;

        if (result.response.isSuccess()) {
            QueryAppResponse response = (QueryAppResponse) result.response.resultResponse;
            app = response.result;
        }

        return app;
    }

    /**
     * Runs requestAppResult on the calling thread, which may make a network request.
     */
    public App queryApp(Context context, String appId, String domainId) {
        ApiResult<App> result = requestAppResult(context, appId, domainId);
        return getAppFromResult(result);
    }

    /**
     * Cache hits set only result.data; misses set only result.response. getAppFromResult relies on
     * this split to decide where to read the app from.
     */
    public ApiResult<App> requestAppResult(Context context, String appId, String domainId) {
        ApiResult<App> result = new ApiResult<>();

        App app = findCachedApp(appId);
        if (app == null) {
            ApiResponse apiResponse = AppApi2.getInstance().requestApp(context, appId, domainId);
            if (apiResponse.isSuccess()) {
                app = ((QueryAppResponse) apiResponse.resultResponse).result;
                // The fetched app is initialised and then passed through normalizeApp, whose
                // return value replaces it. If that value is null, the save below is skipped.
                app.init();

                app = AppUtils.normalizeApp(app);
            }

            if (app != null) {
                // A fetched app is persisted and pushed to the chat helper, but it is not added to
                // mApps.
                AppDao.getInstance().saveApp(app);
                ChatAppHelper.updateApps(CollectionUtil.wrapAsList(app));
            }

            result.response = apiResponse;
        } else {
            result.data = app;
        }

        return result;
    }

    /**
     * Looks in AppCache first, then the database. A database hit is copied into AppCache so the
     * next lookup is served from memory. Returns null if neither has the app.
     */
    @Nullable
    public App findCachedApp(String appId) {
        App app = AppCache.getInstance().getApp(appId);

        if (app == null) {
            app = AppDao.getInstance().getApp(appId);
            if (app != null) {
                AppCache.getInstance().putApp(app);
            }
        }
        return app;
    }

    /**
     * Uses the shared ExecutorProvider executor rather than the AsyncTask pool. Because
     * ServiceMenuCallback has no error method, a network failure reaches the callback as whatever
     * fetchServiceMenus returned.
     */
    public void loadServiceMenus(Context context, String domainId, ServiceMenuCallback callback) {
        new AsyncTask<Void, Void, List<ServiceApp.ServiceMenu>>() {
            @Override
            protected List<ServiceApp.ServiceMenu> doInBackground(Void... params) {
                return fetchServiceMenus(context, domainId);
            }

            @Override
            protected void onPostExecute(List<ServiceApp.ServiceMenu> serviceList) {
                callback.onServiceMenusLoaded(serviceList);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Reads the menu JSON stored for the domain and parses it with Gson. Only when that gives an
     * empty list does it ask the network, storing the reply as JSON. A null network reply is
     * returned as is and nothing is stored. An empty reply is stored as an empty array, so the
     * next call asks the network again.
     */
    public List<ServiceApp.ServiceMenu> fetchServiceMenus(Context context, String domainId){
        List<ServiceApp.ServiceMenu> serviceMenusList;

        String menu = AppDao.getInstance().getMenu(domainId);

        serviceMenusList = new ArrayList<>();
        if (!StringUtils.isEmpty(menu)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<ServiceApp.ServiceMenu>>() {
            }.getType();

            serviceMenusList = gson.fromJson(menu, type);
        }

        if (serviceMenusList.size() == 0) {
            serviceMenusList = AppApi2.getInstance().requestServiceMenus(context, domainId);
            if (serviceMenusList != null) {
                String menuStr = new Gson().toJson(serviceMenusList);
                AppDao.getInstance().updateMenu(domainId, menuStr);
            }
        }

        return serviceMenusList;
    }


    /**
     * Extends ApiCallback so that loadApps can hand failures to ResponseDispatcher.dispatchError.
     */
    public interface SuccessCallback extends ApiCallback {
        void onSuccess();
    }

    public interface AppCallback extends ApiCallback {
        void onAppLoaded(@NonNull App app);
    }

    public interface ServiceMenuCallback {
        void onServiceMenusLoaded(List<ServiceApp.ServiceMenu> serviceList);
    }

    /**
     * hasNewApp is true when any removal, install, update or shortcut change was applied during
     * the sync.
     */
    public interface BooleanCallback extends ApiCallback {
        void onSyncFinished(boolean hasNewApp);
    }

    /**
     * An inner class rather than a static one, so its tasks can call getApps, setApps and
     * saveMergedApps on the outer instance.
     */
    public class AppSyncManager {

        public void syncApps(String domainId, Map<String, AppNoticeSource> appNoticeIdMap, BooleanCallback callback) {
            new AppSyncTask(domainId, appNoticeIdMap, callback).executeOnExecutor(ExecutorProvider.getExecutor());
        }

        class AppSyncTask extends AsyncTask<Void, Void, ApiResult<Boolean>> {

            private String mOrgId;
            /**
             * The caller's map is changed in place on the background thread: ids of removed apps
             * are taken out of it.
             */
            private Map<String, AppNoticeSource> mAppMap;
            private BooleanCallback mCallback;

            public AppSyncTask(String orgId, Map<String, AppNoticeSource> appNoticeIdMap, BooleanCallback callback) {
                mOrgId = orgId;
                mAppMap = appNoticeIdMap;
                mCallback = callback;
            }

            @Override
            protected ApiResult<Boolean> doInBackground(Void... params) {
                return checkUpdates(params);
            }

            @Override
            protected void onPostExecute(ApiResult<Boolean> result) {
                handleResult(result);
            }

            /**
             * Takes the local apps from memory when mApps is non-empty, splitting Access-type apps
             * from the others. Otherwise it loads both groups from the database. It then asks the
             * server for changes and applies them in a fixed order: collect, filter shortcuts,
             * apply changes, refresh the cache, notify. The later steps read the lists that the
             * earlier steps filled or changed.
             */
            protected ApiResult<Boolean> checkUpdates(Void... params) {
                List<App> localAccessApps;
                List<App> localAdminApps;
                if (!CollectionUtil.isEmpty(getApps())) {
                    localAccessApps = new ArrayList<>();
                    localAdminApps = new ArrayList<>();
                    for (App app : getApps()) {
                        if (AppType.Access.equals(app.mAppType)) {
                            localAccessApps.add(app);
                        } else {

                            //增加管理员身份数据请求
                            localAdminApps.add(app);
                        }
                    }
                } else {
                    localAccessApps = AppDao.getInstance().getAccessApps(mOrgId);

                    //增加管理员应用查询
                    localAdminApps = AppDao.getInstance().getAdminApps(mOrgId);
                }

                ApiResponse apiResponse = AppApi2.getInstance().checkAppUpdates(AtworkApplication.baseContext, localAccessApps, localAdminApps, mOrgId);
                // Stays false when the request fails or returns an unexpected type, so
                // handleResult never unboxes a null.
                Boolean hasNewApp = false;

                if (apiResponse.isSuccess() && apiResponse.resultResponse instanceof CheckAppUpdateResponseJson) {

                    CheckAppUpdateResponseJson checkAppUpdateResponseJson = (CheckAppUpdateResponseJson) apiResponse.resultResponse;
                    List<String> deleteApps = new ArrayList<>();
                    List<App> installApps = new ArrayList<>();
                    List<App> updateApps = new ArrayList<>();
                    List<AppListItem> shortcutDatas = new ArrayList<>();

                    // 计算即将删除的应用列表
                    collectDeleteApps(checkAppUpdateResponseJson, deleteApps);

                    // 将自动安装的应用添加到安装列表
                    collectInstallApps(checkAppUpdateResponseJson, installApps);

                    // 将更新列表添加到变更列表里
                    collectUpdateApps(checkAppUpdateResponseJson, updateApps);

                    // 初始化快捷方式列表
                    initShortcutDatas(localAccessApps, checkAppUpdateResponseJson, deleteApps, installApps, shortcutDatas);

                    // 依次检查各项需修改的项目是否有发生过改动
                    hasNewApp = checkChanges(localAccessApps, hasNewApp, shortcutDatas, deleteApps, installApps, updateApps);

                    // 刷新本地缓存
                    refreshCache(localAccessApps, hasNewApp, deleteApps, installApps, updateApps, shortcutDatas);

                    // 全部更新完成后，再依次通知新应用角标
                    notifyNewApps(localAccessApps, hasNewApp);
                }

                ApiResult<Boolean> result = new ApiResult<>();
                result.response = apiResponse;
                result.data = hasNewApp;

                return result;
            }

            /**
             * Keeps only server shortcuts whose app will exist after the sync. That is, local
             * access ids, minus the deletions, plus the installs. For example, local [a, b],
             * delete [b], install [c] and server shortcuts [a, b, c, d] leave [a, c]. An empty
             * server list leaves shortcutDatas empty.
             */
            private void initShortcutDatas(List<App> localAccessApps, CheckAppUpdateResponseJson checkAppUpdateResponseJson, List<String> deleteApps, List<App> installApps, List<AppListItem> shortcutDatas) {
                if (!CollectionUtil.isEmpty(checkAppUpdateResponseJson.result.shortcutList)) {
                    shortcutDatas.addAll(checkAppUpdateResponseJson.result.shortcutList);
                    List<AppListItem> removeListV3ItemList = new ArrayList<>();

                    //不在合法应用范围内的快捷方式数据视为非法数据, 从快捷方式内删除
                    List<String> legalAppIds = App.getAppIds(localAccessApps);
                    legalAppIds.removeAll(deleteApps);
                    legalAppIds.addAll(App.getAppIds(installApps));
                    for(AppListItem appListItem : shortcutDatas) {
                        if(!legalAppIds.contains(appListItem.appId)) {
                            removeListV3ItemList.add(appListItem);
                        }
                    }
                    shortcutDatas.removeAll(removeListV3ItemList);
                }
            }

            /**
             * Runs on the main thread. On failure the error goes to the callback through
             * ResponseDispatcher, and onSyncFinished is not called.
             */
            protected void handleResult(ApiResult<Boolean> result) {
                boolean hasNewApp = result.data;
                ApiResponse apiResponse = result.response;

                if (apiResponse.isSuccess()) {
                    mCallback.onSyncFinished(hasNewApp);
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, mCallback);
                }
            }

            @NonNull
            private Boolean checkChanges(List<App> localAccessApps, Boolean hasNewApp, List<AppListItem> shortcutDatas, List<String> deleteApps, List<App> installApps, List<App> updateApps) {
                //计算移除应用
                hasNewApp = removeApps(hasNewApp, deleteApps);

                //计算新安装
                hasNewApp = installNewApps(hasNewApp, installApps);

                //计算更新
                hasNewApp = saveUpdatedApps(hasNewApp, updateApps);

                //计算快捷方式
                hasNewApp = checkShortcutChanges(hasNewApp, localAccessApps, shortcutDatas);
                return hasNewApp;
            }

            /**
             * Collects the shortcuts the local apps currently hold. If they differ from the
             * filtered server list, the merge keeps the local items, adds server items missing
             * locally as new, and reports a change.
             */
            private boolean checkShortcutChanges(Boolean hasNewApp, List<App> localAccessApps, List<AppListItem> shortcutDatas) {
                List<AppListItem> shortcutOriginDatas = new ArrayList<>();
                for(App app : localAccessApps) {
                    if(null != app.mShortcut) {
                        shortcutOriginDatas.add(app.mShortcut);
                    }
                }

                //如果本地快捷方式数据与服务端返回有区别, 做一次新应用角标处理
                if(CollectionUtil.isDifferent(shortcutOriginDatas, shortcutDatas)) {
                    // The server list goes first and the local list second. Server items missing
                    // locally are therefore the ones marked new and badged.
                    saveMergedApps(shortcutDatas, shortcutOriginDatas);
                    hasNewApp = true;
                }
                return hasNewApp;
            }

            /**
             * Asks the server to remove the apps. Only when it answers with status 0 are the apps
             * deleted from the database and their notices, map entries and sessions removed.
             */
            private Boolean removeApps(Boolean hasNewApp, List<String> deleteApps) {
                //移除应用
                if (!CollectionUtil.isEmpty(deleteApps)) {
                    InstallOrRemoveAppResponseJson deleteResponseJson = AppApi2.getInstance().installOrRemoveApps(AtworkApplication.baseContext, mOrgId, deleteApps, false);
                    if (deleteResponseJson != null && deleteResponseJson.status == 0) {
                        hasNewApp = true;

                        AppDao.getInstance().deleteApps(deleteApps);
                        for (String deleteApp : deleteApps) {
                            //移除appId相同的Notice
                            LightNoticeManager.getInstance().removeAppFromAllTabs(deleteApp);
                            if(mAppMap != null) {
                                mAppMap.remove(deleteApp);
                            }

                            SessionManager.getInstance().removeSessionAsync(deleteApp);
                        }
                    }
                }
                return hasNewApp;
            }

            /**
             * Updates need no server call: a non-empty list is saved and counts as a change.
             */
            private Boolean saveUpdatedApps(Boolean hasNewApp, List<App> updateApps) {
                //存入本地缓存
                if (!CollectionUtil.isEmpty(updateApps)) {
                    hasNewApp = true;
                    AppDao.getInstance().saveApps(updateApps);
                    ChatAppHelper.updateApps(updateApps);
                }
                return hasNewApp;
            }

            /**
             * Sends only the ids to the install request. The full App objects are saved locally
             * only when the server answers with status 0.
             */
            private Boolean installNewApps(Boolean hasNewApp, List<App> installApps) {
                //新安装应用
                List<String> installIds = new ArrayList<>();
                for (App app : installApps) {
                    installIds.add(app.mAppId);
                }

                if (!CollectionUtil.isEmpty(installApps)) {
                    InstallOrRemoveAppResponseJson installResultWrap = AppApi2.getInstance().installOrRemoveApps(AtworkApplication.baseContext, mOrgId, installIds, true);
                    if (installResultWrap != null && installResultWrap.status == 0) {
                        hasNewApp = true;

                        AppDao.getInstance().saveApps(installApps);
                        ChatAppHelper.updateApps(installApps);
                    }
                }
                return hasNewApp;
            }

            /**
             * Runs only when something changed. It drops the deleted ids and the entries equal to
             * an updated app from the local access list, appends the installs and then the
             * updates, rebinds the shortcuts and replaces mApps. The list it builds comes from
             * localAccessApps, so after a refresh mApps holds only the access apps. This step
             * changes localAccessApps in place, and notifyNewApps then reads that updated list.
             */
            private void refreshCache(List<App> localAccessApps, Boolean hasNewApp, List<String> deleteApps, List<App> installApps, List<App> updateApps, List<AppListItem> shortcutDatas) {
                if (hasNewApp) {
                    //刷新缓存
                    List<String> deleteAppIds = new ArrayList<>();
                    // Holds the local App objects whose id is in the delete list, so they can be
                    // removed in one call.
                    List<App> updateAppIds = new ArrayList<>();

                    deleteAppIds.addAll(deleteApps);

                    for (App updateApp : localAccessApps) {
                        if (deleteAppIds.contains(updateApp.getId())) {
                            updateAppIds.add(updateApp);
                        }
                    }
                    localAccessApps.removeAll(updateAppIds);
                    localAccessApps.removeAll(updateApps);

                    //新安装需添加进去
                    localAccessApps.addAll(installApps);
                    localAccessApps.addAll(updateApps);
                    bindShortcutDatas(localAccessApps, shortcutDatas);
                    setApps(localAccessApps);
                }
            }

            /**
             * Adds every non-silent app in the refreshed list to the app notice tab, not only the
             * newly installed ones.
             */
            private void notifyNewApps(List<App> localAccessApps, Boolean hasNewApp) {
                //存在新应用，再分别通知更新提示
                if (hasNewApp) {
                    for (App app : localAccessApps) {
                        if (!app.isSilent()) {
                            LightNoticeManager.getInstance().addAppToTab(MainHelper.getAppNoticeId(), app.mAppId);
                        }
                    }
                }
            }

            /**
             * Clears each app's shortcut first, so an app with no matching item ends with none.
             * Each app then takes the first item whose appId equals its id. An empty list clears
             * every shortcut.
             */
            private void bindShortcutDatas(List<App> localAccessApps, List<AppListItem> shortcutDatas) {

                for (App app : localAccessApps) {
                    app.mShortcut = null;
                    if(CollectionUtil.isEmpty(shortcutDatas)) {
                        continue;
                    }

                    for(AppListItem appListItem : shortcutDatas) {
                        if(app.getId().equals(appListItem.appId)) {
                            app.mShortcut = appListItem;
                            break;
                        }
                    }
                }
            }

            /**
             * Deletions from the access list and the admin list are merged into one id list, which
             * is used for both the server call and local cleanup.
             */
            private void collectDeleteApps(CheckAppUpdateResponseJson checkAppUpdateResponseJson, List<String> deleteApps) {
                if (!CollectionUtil.isEmpty(checkAppUpdateResponseJson.result.deletedAccessList)) {
                    deleteApps.addAll(checkAppUpdateResponseJson.result.deletedAccessList);
                }

                if (!CollectionUtil.isEmpty(checkAppUpdateResponseJson.result.deletedAdminList)) {
                    deleteApps.addAll(checkAppUpdateResponseJson.result.deletedAdminList);
                }
            }

            /**
             * Only the access list's new apps are installed, after App.processApps prepares them.
             */
            private void collectInstallApps(CheckAppUpdateResponseJson checkAppUpdateResponseJson, List<App> installApps) {
                if (!CollectionUtil.isEmpty(checkAppUpdateResponseJson.result.newAccessList)) {
                    installApps.addAll(App.processApps(checkAppUpdateResponseJson.result.newAccessList));
                }

            }

            /**
             * Updated access apps are prepared by App.processApps, just as installs are.
             */
            private void collectUpdateApps(CheckAppUpdateResponseJson checkAppUpdateResponseJson, List<App> updateApps) {
                if (!CollectionUtil.isEmpty(checkAppUpdateResponseJson.result.updatedAccessList)) {
                    updateApps.addAll(App.processApps(checkAppUpdateResponseJson.result.updatedAccessList));
                }
            }


        }

    }
}
