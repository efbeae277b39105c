/*
 * Keeps the logged-in user's organization data in step across the server API, the local DAOs, two
 * in-memory caches and the chat sessions. Most loaders run database or network work in an
 * AsyncTask on a shared executor and hand the result to a callback from onPostExecute, so callers
 * receive it on the main thread. syncOrganizations sends the local list to the server and applies
 * updated, admin and deleted org codes in that order, while removeOrganizations and
 * handleOrgNotify carry membership changes on into discussions, apps, unread messages, sessions
 * and the current-org setting. A lazily built set of org codes, read by getOrgCodes and changed by
 * the add, remove and reset helpers, mirrors the relationship table so repeated lookups can skip
 * the database. It also builds employee-tree requests and marks the returned nodes for an
 * expandable contact list.
 */
package com.selnotro.atwork.manager;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velbevan.cache.OrganizationCache;
import com.velbevan.db.service.dao.OrgApplyDao;
import com.velbevan.db.service.dao.OrgEmployeeDao;
import com.velbevan.db.service.dao.OrgRelationshipDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.db.service.dao.UnreadMessageDao;
import com.velbevan.executor.ExecutorProvider;
import com.velbevan.executor.ExecutorProvider2;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallbacks;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.organization.OrgApi;
import com.selnotro.atwork.api.sdk.organization.OrgManager;
import com.selnotro.atwork.api.sdk.organization.request.OrgCheckRequest;
import com.selnotro.atwork.api.sdk.organization.request.OrganizationState;
import com.selnotro.atwork.api.sdk.organization.request.PageParams;
import com.selnotro.atwork.api.sdk.organization.responseModel.CheckOrgsUpdateResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrganizationListResponse;
import com.selnotro.atwork.api.sdk.organization.responseModel.QueryOrgResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.RecursionEmpListResponseJson;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.data.cache.DiscussionCacheManager;
import com.selnotro.atwork.data.cache.OrgCacheManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.manager.model.ApiResult;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.manager.model.SortableContent;
import com.selnotro.atwork.modules.aboutme.util.AboutMeHelper;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.helper.SystemMessageFactory;
import com.selnotro.atwork.modules.contact.avatar.SeniorFlagResolver;
import com.selnotro.atwork.modules.contact.util.ContactHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class OrganizationManager {
    private static final String TAG = "ag";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static OrganizationManager instance = new OrganizationManager();
    /**
     * Lazily built copy of the user's org codes; null means not built yet. While it is null the
     * add, remove and reset helpers do nothing, and getOrgCodes fills it from the relationship
     * table. CopyOnWriteArraySet lets background tasks and the main thread iterate it without
     * locking, at the cost of copying the array on each write.
     */
    private CopyOnWriteArraySet<String> cachedOrgCodes = null;

    private OrganizationManager() {
    }

    public static OrganizationManager getInstance() {
        return instance;
    }

    /**
     * Dropping the set to null means the next getOrgCodes call rebuilds it from the relationship
     * table, and any add or remove made before then is ignored.
     */
    public void clear() {
        if (cachedOrgCodes != null) {
            cachedOrgCodes.clear();
            cachedOrgCodes = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadCurrentOrganization(Context context, OrganizationCallback callback) {
        AsyncTask<Void, Void, Organization> task = new AsyncTask<Void, Void, Organization>() {
            @Override
            protected Organization doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Organization o) {
                deliverResult(o);
            }

            protected Organization loadInBackground(Void... params) {
                String orgCode = AppSettings.getInstance().getCurrentOrgCode(context);
                if (!StringUtils.isEmpty(orgCode)) {
                    return OrganizationDao.getInstance().getOrganization(orgCode);
                }
                return null;
            }

            protected void deliverResult(@Nullable Organization data) {
                if (data != null) {
                    callback.onOrganization(data);
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @Nullable
    public List<Organization> fetchOrganizations(Context context) {
        List<Organization> organizations = null;
        ApiResponse response = OrgApi.getInstance().getOrgList(context);
        if (response.isSuccess()) {
            organizations = ((OrganizationListResponse) response.resultResponse).organizations;
        } else {
            if (response.resultResponse != null) {
                ErrorHandleUtil.handleError(response.resultResponse.status, response.resultResponse.message);
            }
        }
        return organizations;
    }

    public void loadOrganizations(Context context, OrganizationDao.Callback callback) {
        // A null callback returns before any cache load is started.
        if (callback == null) {
            return;
        }
        OrgCacheManager.getInstance().loadOrganizations(context, callback);
    }

    public void saveOrganizations(List<Organization> organizations) {
        // An empty list returns early, so it never reaches OrgCacheManager.
        if (organizations.isEmpty()) {
            return;
        }
        OrgCacheManager.getInstance().saveOrganizations(organizations);
    }

    @SuppressLint("StaticFieldLeak")
    public void syncOrganizations(Context context, List<Organization> orgs, OrgSyncCallback callback) {
        AsyncTask<Void, Void, ApiResult<OrgSyncResult>> task = new AsyncTask<Void, Void, ApiResult<OrgSyncResult>>() {
            @Override
            protected ApiResult<OrgSyncResult> doInBackground(Void... params) {
                return doSync(params);
            }

            @Override
            protected void onPostExecute(ApiResult<OrgSyncResult> o) {
                notifyResult(o);
            }

            protected ApiResult<OrgSyncResult> doSync(Void... params) {
                ApiResult<OrgSyncResult> result = new ApiResult<>();
                // The request is built from the caller's list before any step edits it, so the
                // server compares against the state before the sync.
                OrgCheckRequest request = OrgCheckRequest.fromOrganizations(orgs);
                ApiResponse response = OrgApi.getInstance().checkOrgsUpdate(context, request);
                if (response.isSuccess()) {
                    boolean synced = false;
                    CheckOrgsUpdateResponseJson data = (CheckOrgsUpdateResponseJson) response.resultResponse;
                    // Order matters. Updated orgs are merged into orgs first, so the admin check
                    // in applyOrgRelationships and markPrimaryOrgs loop over the new entries.
                    // Deletion runs last, once the list has its final membership. Each step can
                    // only turn synced to true, never back to false.
                    synced = applyUpdatedOrgs(synced, data);
                    synced = applyOrgRelationships(synced, data);
                    synced = applyRemovedOrgs(synced, data);
                    result.data = new OrgSyncResult(synced, orgs);
                    // The sync status is recorded only on success, and it uses the application's
                    // base context instead of the context that was passed in.
                    LoginUserInfo.getInstance().setOrganizationSyncStatus(BaseApplication.baseContext, true);
                }
                result.response = response;
                return result;
            }

            private boolean applyRemovedOrgs(boolean synced, CheckOrgsUpdateResponseJson data) {
                // Cleans up in two places: removeDeletedOrgs edits the in-memory orgs list, and
                // removeOrganizations runs the full stored cascade. That cascade may also switch
                // the current org.
                if (!CollectionUtil.isEmpty(data.result.deletedOrgCodes)) {
                    synced = true;
                    removeDeletedOrgs(data);
                    removeOrganizations(context, data.result.deletedOrgCodes);
                }
                return synced;
            }

            private boolean applyUpdatedOrgs(boolean synced, CheckOrgsUpdateResponseJson data) {
                if (!CollectionUtil.isEmpty(data.result.updatedOrgs)) {
                    synced = true;
                    // Updated orgs are saved first. Type-0 relationship rows for the login user
                    // are then built from them and inserted, and their codes are added to the
                    // cached set, which happens only if that set is already built.
                    OrganizationDao.getInstance().saveOrganizations(data.result.updatedOrgs);
                    List<OrgRelationship> relationships = OrgRelationship.createList(LoginUserInfo.getInstance().getLoginUserId(context),
                            0, data.result.updatedOrgs);
                    OrgRelationshipDao.getInstance().insertRelationships(relationships);
                    OrganizationManager.this.addCachedOrgCodes(OrgRelationship.getOrgCodes(relationships));
                    mergeOrgList(data);
                    String orgCode = AppSettings.getInstance().getCurrentOrgCode(context);
                    // With no current org, the updated list is sorted by Organization's natural
                    // order and its first entry becomes current. Example: no current code and
                    // updatedOrgs sorting to [Y, X] gives switchOrg(Y).
                    if (StringUtils.isEmpty(orgCode)) {
                        Collections.sort(data.result.updatedOrgs);
                        Organization newOrg = data.result.updatedOrgs.get(0);
                        OrgSettingsManager.getInstance().switchOrg(context, newOrg.mOrgCode, false);
                    }
                }
                return synced;
            }

            private boolean applyOrgRelationships(boolean synced, CheckOrgsUpdateResponseJson data) {
                // The cache's code set is rebuilt from the local view. The loop below both
                // collects the orgs whose isAdmin is true and adds them back to the cache, so when
                // the server agrees, the cache already holds the right set.
                OrganizationCache.getInstance().clearOrgCodes();

                List<String> orgCodes = new ArrayList<>();
                for (Organization org : orgs) {
                    if (!org.isAdmin(context)) {
                        continue;
                    }
                    orgCodes.add(org.mOrgCode);
                    OrganizationCache.getInstance().addOrgCode(org.mOrgCode);
                }
                // Example: local admin codes [A, B], server [A, C]. The sizes match, but C is
                // missing locally, so the type-1 rows are rewritten for A and C, the orgs are
                // re-marked and the notice session is refreshed. Two empty lists leave synced
                // unchanged. This comparison is case-sensitive, while markPrimaryOrgs matches
                // ignoring case.
                if (orgCodes.size() != data.result.adminOrgCodes.size() || !orgCodes.containsAll(data.result.adminOrgCodes)) {
                    synced = true;
                    String userId = LoginUserInfo.getInstance().getLoginUserId(context);
                    List<OrgRelationship> relationships = new ArrayList<>();
                    for (String orgCode : data.result.adminOrgCodes) {
                        OrgRelationship orgRel = new OrgRelationship();
                        orgRel.mOrgCode = orgCode;
                        orgRel.mUserId = userId;
                        orgRel.mType = 1;
                        relationships.add(orgRel);
                    }
                    // Replaces this user's type-1 rows with exactly the server's admin codes.
                    OrgRelationshipDao.getInstance()
                            .replaceRelationships(userId, 1, relationships);
                    markPrimaryOrgs(data.result.adminOrgCodes);
                    refreshOrgNoticeSession(data.result.adminOrgCodes);
                }
                return synced;
            }

            protected void notifyResult(ApiResult<OrgSyncResult> result) {
                // With no callback the result is discarded, but the sync's stored changes have
                // already been made.
                if (callback == null) {
                    return;
                }
                OrgSyncResult data = result.data;
                // data is set only when the response succeeded, so its presence alone chooses
                // between the success callback and dispatchError.
                if (data != null) {
                    callback.onSyncResult(data);
                } else {
                    ResponseDispatcher.dispatchError(result.response, callback);
                }
            }

            // Every org first has mAdminId blanked. Then only orgs whose code matches a given
            // code, ignoring case, get the login user id and go back into the cache. Example:
            // codes ["abc"] and an org coded "ABC" is marked.
            private void markPrimaryOrgs(List<String> orgCodes) {
                OrganizationCache.getInstance().clearOrgCodes();
                for (Organization org : orgs) {
                    org.mAdminId = "";
                    for (String orgCode : orgCodes) {
                        if (org.mOrgCode.equalsIgnoreCase(orgCode)) {
                            org.mAdminId = LoginUserInfo.getInstance().getLoginUserId(context);
                            OrganizationCache.getInstance().addOrgCode(org.mOrgCode);
                            break;
                        }
                    }
                }
            }

            // Replaces entries by code. Existing orgs whose code equals an updated org's code
            // (case-sensitive) are removed, all updated orgs are appended, and the list is sorted.
            // Example: orgs [A1, B] and updated [A2, C] becomes [B, A2, C] before sorting. An
            // updated org with no local match is simply added.
            private void mergeOrgList(CheckOrgsUpdateResponseJson data) {
                List<Organization> updateOrganizations = new ArrayList<>();
                for (Organization existedOrg : orgs) {
                    for (Organization newOrg : data.result.updatedOrgs) {
                        if (existedOrg.mOrgCode.equals(newOrg.mOrgCode)) {
                            updateOrganizations.add(existedOrg);
                            break;
                        }
                    }
                }
                orgs.removeAll(updateOrganizations);
                orgs.addAll(data.result.updatedOrgs);
                Collections.sort(orgs);
            }

            private void removeDeletedOrgs(CheckOrgsUpdateResponseJson data) {
                // Iterator.remove drops entries during the loop without the
                // ConcurrentModificationException that list.remove inside a for-each would raise.
                // Null entries are skipped and kept, and code matching ignores case.
                Iterator<Organization> orgIt = orgs.iterator();
                while (orgIt.hasNext()) {
                    Organization organization = orgIt.next();
                    if (organization == null) {
                        continue;
                    }
                    boolean removed = false;
                    for (String deletedOrgCode : data.result.deletedOrgCodes) {
                        if (organization.mOrgCode.equalsIgnoreCase(deletedOrgCode)) {
                            removed = true;
                            break;
                        }
                    }
                    if (removed) {
                        orgIt.remove();
                    }
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public void removeOrganization(Context context, String orgCode) {
        // Wraps a single code in a list so it goes through the same batch path.
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        removeOrganizations(context, orgCodes);
    }

    /**
     * Cascades the removal through the code cache, the org rows, the relationship rows, the
     * notice-session unread ids, and then each org's discussions, unread messages, applies, apps
     * and sessions. After that it refreshes contacts and, if needed, the current org. Also used by
     * syncOrganizations and quitOrganization.
     */
    public void removeOrganizations(Context context, final List<String> orgCodes) {
        OrganizationManager.getInstance().removeCachedOrgCodes(orgCodes);
        OrganizationDao.getInstance().deleteOrganizations(orgCodes);
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        // Read before any switch below, to tell whether the current org is among those removed.
        String oldOrgCode = AppSettings.getInstance().getCurrentOrgCode(context);
        OrgRelationshipDao.getInstance()
                .deleteRelationshipsByOrgCodes(loginUserId, -1, orgCodes);
        // The unread ids in the org-apply notice session are collected from getIdsByOrgs and
        // removed before the loop below deletes each org's apply rows and unread records.
        Session session = SessionManager.getInstance().getSession(OrgNotifyMessage.FROM, null);
        if (session != null) {
            BurnMessageHelper.removeUnreadMessages(context, session, new HashSet<>(OrgApplyManager.getInstance().getIdsByOrgs(orgCodes)));
        }
        // Discussions and apps are removed through async query callbacks, so they may finish after
        // this method returns; the other deletes in this loop run directly.
        for (String orgCode : orgCodes) {
            removeOrgDiscussions(orgCode);
            UnreadMessageDao.getInstance().deleteUnreadMessagesByOrg(orgCode);
            OrgApplyDao.getInstance().deleteByOrgCode(orgCode);
            removeOrgApps(orgCode);
            closeOrgSessions(orgCode);
        }
        ContactHelper.sendRefreshOrganization(context);
        // The check is case-sensitive. If the current org was removed, the remaining codes are
        // loaded in the background and the first one becomes current, or "" when none remain; then
        // the app list and the about-me view are refreshed. Example: remove [A] with A current and
        // [B, C] left, and B becomes current.
        if (orgCodes.contains(oldOrgCode)) {
            loadOrgCodeList(new OrgIdListCallback() {
                @Override
                public void onLoaded(List<String> codes) {
                    if (!CollectionUtil.isEmpty(codes)) {
                        String orgCode = codes.get(0);
                        OrgSettingsManager.getInstance().switchOrg(context, orgCode, false);
                    } else {
                        OrgSettingsManager.getInstance().switchOrg(context, "", false);
                    }
                    AppFragment.refreshAppList();
                    AboutMeHelper.refresh();
                }
            });
        }
    }

    /**
     * Updates the shared org-apply notice session. If a stored apply belongs to one of the given
     * codes, the session takes that apply's last text and time and is saved. Otherwise the session
     * is removed in the background.
     */
    private void refreshOrgNoticeSession(List<String> orgCodes) {
        Session session = SessionManager.getInstance().getSession(OrgNotifyMessage.FROM, null);
        if (session != null) {
            List<OrgApply> orgApplies = OrgApplyDao.getInstance().queryAll();
            OrgApply matchedOrgApply = findMatchingApply(orgCodes, orgApplies);
            if (matchedOrgApply != null) {
                session.lastMessageText = matchedOrgApply.mLastContent;
                session.lastTimestamp = matchedOrgApply.mLastTime;
                // Unread ids are reloaded by session identifier in both branches. In the else
                // branch this happens before the session is removed.
                session.refreshUnreadMessages(UnreadMessageDao.getInstance().getUnreadMsgIds(session.identifier), true);
                SessionManager.getInstance().saveSession(session);
            } else {
                // 更新 session 未读消息数
                session.refreshUnreadMessages(UnreadMessageDao.getInstance().getUnreadMsgIds(session.identifier), true);
                SessionManager.getInstance().removeSessionAsync(OrgNotifyMessage.FROM);
            }
        }
        // Runs even when no notice session exists, so the session list is always redrawn.
        ChatHelper.refreshSessions();
    }

    @Nullable
    private OrgApply findMatchingApply(List<String> orgCodes, List<OrgApply> orgApplies) {
        for (OrgApply orgApply : orgApplies) {
            if (orgCodes.contains(orgApply.mOrgCode)) {
                return orgApply;
            }
        }
        return null;
    }

    private void removeOrgDiscussions(String orgCode) {
        // The query answers through a callback, so the removals run whenever it delivers; an empty
        // result does nothing.
        DiscussionCacheManager.getInstance().queryOrgDiscussions(orgCode, (DiscussionCallbacks.DiscussionListCallback) discussions -> {
            if (discussions.isEmpty()) {
                return;
            }
            for (Discussion discussion : discussions) {
                DiscussionCacheManager.getInstance().removeDiscussion(discussion.mDiscussionId);
            }
        });
    }

    private void closeOrgSessions(String orgCode) {
        // Only non-null org sessions are considered. Each one whose orgId matches the code,
        // ignoring case, is removed in the background.
        for (Session session : SessionManager.getInstance().getSessionSet()) {
            if (session == null || !session.isOrgSession()) {
                continue;
            }
            if (orgCode.equalsIgnoreCase(session.orgId)) {
                SessionManager.getInstance().removeSessionInBackground(session.identifier, true);
            }
        }
    }

    private void removeOrgApps(String orgCode) {
        AppSearchManager.getInstance().loadOrgApps(orgCode, (orgId, apps) -> {
            if (!apps.isEmpty()) {
                for (App app : apps) {
                    // Each app is removed by id with a null callback, so the outcome of each
                    // removal is not observed.
                    AppSearchManager.getInstance().removeApp(app.mAppId, (AppSearchManager.RemoveResultCallback) null);
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void loadOrganizationsByCode(final String orgCode, OrganizationListCallback callback) {
        AsyncTask<Void, Void, List<Organization>> task = new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<Organization> o) {
                deliverResult(o);
            }

            protected List<Organization> loadInBackground(Void... params) {
                return findOrganizations(orgCode);
            }

            protected void deliverResult(@Nullable List<Organization> orgs) {
                if (callback == null) {
                    return;
                }
                callback.onLoaded(orgs);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @NonNull
    public List<Organization> findOrganizations(String currentOrgCode) {
        List<Organization> organizations = new ArrayList<>();
        List<String> orgCodes = getLocalOrgCodes();
        if (orgCodes.isEmpty()) {
            return organizations;
        }
        // The same DAO call that getLocalOrgCodes makes with the login user id is made here with
        // the given org code.
        List<String> primaryOrgCodes = OrgRelationshipDao.getInstance().getPrimaryOrgCodes(currentOrgCode);
        if (primaryOrgCodes.isEmpty()) {
            return organizations;
        }
        // retainAll edits the list the DAO returned and keeps its order.
        primaryOrgCodes.retainAll(orgCodes);
        organizations = OrganizationDao.getInstance()
                .getOrganizations(primaryOrgCodes);
        return organizations;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadAllOrganizations(OrganizationListCallback callback) {
        AsyncTask<Void, Void, List<Organization>> task = new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<Organization> o) {
                deliverResult(o);
            }

            protected List<Organization> loadInBackground(Void... params) {
                List<String> currentOrgCodes = getLocalOrgCodes();
                return OrganizationDao.getInstance().getOrganizations(currentOrgCodes);
            }

            protected void deliverResult(@Nullable List<Organization> data) {
                callback.onLoaded(data);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void loadOrgCodeSet(SuccessCallback<CopyOnWriteArraySet<String>> callback) {
        AsyncTask<Void, Void, CopyOnWriteArraySet<String>> task = new AsyncTask<Void, Void, CopyOnWriteArraySet<String>>() {
            @Override
            protected CopyOnWriteArraySet<String> doInBackground(Void... params) {
                return loadCodes(params);
            }

            @Override
            protected void onPostExecute(CopyOnWriteArraySet<String> o) {
                deliver(o);
            }

            protected CopyOnWriteArraySet<String> loadCodes(Void... params) {
                return getOrgCodes();
            }

            protected void deliver(@Nullable CopyOnWriteArraySet<String> orgCodes) {
                if (callback == null) {
                    return;
                }
                callback.onSuccess(orgCodes);
            }
        };
        task.executeOnExecutor(ExecutorProvider2.getExecutor());
    }

    @NonNull
    public CopyOnWriteArraySet<String> getOrgCodes() {
        CopyOnWriteArraySet<String> codes = cachedOrgCodes;
        if (CollectionUtil.isEmpty(codes)) {
            if (codes == null) {
                codes = new CopyOnWriteArraySet<>();
                cachedOrgCodes = codes;
            }
            List<String> orgCodes = getLocalOrgCodes();
            codes.addAll(orgCodes);
        }
        return codes;
    }

    public void removeCachedOrgCodes(List<String> orgCodes) {
        // Acts only on the cached set. While it is null this does nothing, since getOrgCodes will
        // read the database anyway.
        CopyOnWriteArraySet<String> codes = cachedOrgCodes;
        if (codes != null) {
            codes.removeAll(orgCodes);
        }
    }

    public void addCachedOrgCodes(List<String> orgCodes) {
        // Same rule as removal: nothing is stored while the set is unbuilt.
        CopyOnWriteArraySet<String> codes = cachedOrgCodes;
        if (codes != null) {
            codes.addAll(orgCodes);
        }
    }

    public void resetCachedOrgCodes(List<String> orgCodes) {
        // Clears the set and refills it with the given codes. If the set was never built, both
        // steps do nothing and getOrgCodes later reads the database instead.
        CopyOnWriteArraySet<String> codes = cachedOrgCodes;
        if (codes != null) {
            codes.clear();
        }
        addCachedOrgCodes(orgCodes);
    }


    @SuppressLint("StaticFieldLeak")
    public void loadOrgCodeList(OrgIdListCallback callback) {
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<String> o) {
                deliverResult(o);
            }

            protected List<String> loadInBackground(Void... params) {
                return getLocalOrgCodes();
            }

            protected void deliverResult(@Nullable List<String> data) {
                if (callback == null) {
                    return;
                }
                callback.onLoaded(data);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @NonNull
    public List<String> getLocalOrgCodes() {
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
        return OrgRelationshipDao.getInstance().getPrimaryOrgCodes(loginUserId);
    }

    /**
     * On a successful OrgApi.fetchBasicInfo response it deletes the org row, the user's type-0
     * relationship and the user's employee record, then runs the full removeOrganization cascade.
     * On failure nothing local changes and the error is dispatched. The callback is called on the
     * main thread after all the deletes.
     */
    public void quitOrganization(Context context, final String orgCode, OrgOperationCallback callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse o) {
                handleResult(o);
            }

            protected ApiResponse doRequest(Void... params) {
                ApiResponse response = OrgApi.getInstance().fetchBasicInfo(context, orgCode);
                if (response.isSuccess()) {
                    OrganizationDao.getInstance().deleteOrganization(orgCode);
                    String userId = LoginUserInfo.getInstance().getLoginUserId(context);
                    List<String> orgCodes = new ArrayList<>();
                    orgCodes.add(orgCode);
                    OrgRelationshipDao.getInstance()
                            .deleteRelationshipsByOrgCodes(userId, 0, orgCodes);
                    OrgEmployeeDao.getInstance().deleteEmployee(orgCode, LoginUserInfo.getInstance().getLoginUserId(context));
                    getInstance().removeOrganization(context, orgCode);
                }
                return response;
            }

            protected void handleResult(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());

    }

    /**
     * Acts on three operations and ignores any other. The notification flag gates the system
     * notification and is passed on to addMessageOnce.
     */
    public void handleOrgNotify(OrgNotifyMessage orgNotifyMessage, boolean notification) {
        Context context = AtworkApplication.baseContext;
        BasicUserInfo basicUserInfo = LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext);
        if (OrgNotifyMessage.Operation.APPLYING.equals(orgNotifyMessage.mOperation)) {
            if (!notification
                    && !OrganizationDao.getInstance().queryAllOrgCodes().contains(orgNotifyMessage.mOrgCode)) {
                // 当前没有存在组织 org 的情况下, 不处理同步到的申请消息
                return;
            }
            // Applies sent by the logged-in user are ignored, so an applicant never gets a notice
            // entry for their own request.
            if (basicUserInfo.mUserId.equals(orgNotifyMessage.mAddresser.mUserId)) {
                return;
            }
            // Records the applicant, not the login user, in a type-2 relationship row stamped with
            // the message's delivery time.
            OrgRelationship relationship = new OrgRelationship();
            relationship.mOrgCode = orgNotifyMessage.mOrgCode;
            relationship.mUserId = orgNotifyMessage.mAddresser.mUserId;
            relationship.mType = 2;
            relationship.mApplyTime = orgNotifyMessage.deliveryTime;
            List<OrgRelationship> relationships = new ArrayList<>();
            relationships.add(relationship);
            OrgCacheManager.getInstance().saveRelationships(relationships);

            // The notice session is keyed by the message's from identifier, so every apply with
            // that sender shares one session that is created once and then reused. The name is
            // fixed and the org id comes from the message.
            SessionBuilder builder = SessionBuilder.newBuilder()
                    .setType(SessionType.Notice)
                    .setName("组织申请")
                    .setIdentifier(orgNotifyMessage.from)
                    .setDomainId(orgNotifyMessage.mFromDomain)
                    .setOrgId(orgNotifyMessage.mOrgCode);
            Session orgNoticeSession = SessionManager.getInstance().getOrCreateSession(builder);
            orgNoticeSession.entryType = Session.EntryType.To_ORG_APPLYING;
            SessionManager.getInstance().updateSessionByNotify(orgNoticeSession, orgNotifyMessage);
            OrgApplyManager.getInstance().saveOrgApply(orgNotifyMessage, orgNotifyMessage.mAddresser.mUserId);

            // The session and the apply record are stored regardless of this check; only the
            // system notification depends on the flag and the domain setting.
            if (notification && DomainSettingsManager.getInstance().isOrgNotifyEnabled()) {
                ChatNotificationManager.getInstance().notifyDefault(context, orgNoticeSession);
            }
        } else if (OrgNotifyMessage.Operation.REJECTED.equals(orgNotifyMessage.mOperation)) {
            // The auditor gets no tip for their own decision. If the login user is the applicant
            // (matched ignoring case), the tip says so directly; otherwise it names both the
            // auditor and the applicant.
            final String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
            if (loginUserId.equals(orgNotifyMessage.mAuditor.mUserId)) return;
            ContactHelper.sendRefreshOrganization(context);
            String tipContent;
            if (loginUserId.equalsIgnoreCase(orgNotifyMessage.mAddresser.mUserId)) {
                tipContent = context.getString(R.string.tip_rejected_to_join_org,
                        orgNotifyMessage.mOrgName, orgNotifyMessage.mAuditor.mName)
                        + " " + context.getString(R.string.tip_rejected_to_join_org_end_key);
            } else {
                tipContent = context.getString(R.string.tip_rejected_someone_to_join_org,
                        orgNotifyMessage.mOrgName, orgNotifyMessage.mAuditor.mName, orgNotifyMessage.mAddresser.mName)
                        + " " + context.getString(R.string.tip_org_end_key);
            }
            // The tip is added as a system message, announced through
            // FileSizeFormatter.notifyMessageAdded, and followed by a session-list refresh.
            SystemChatMessage joinedTipChatMessage = SystemMessageFactory.createTipMessage(tipContent, orgNotifyMessage);
            SessionManager.getInstance().addMessageOnce(joinedTipChatMessage, notification);
            FileSizeFormatter.notifyMessageAdded(joinedTipChatMessage);
            ChatHelper.refreshSessions();
        } else if (OrgNotifyMessage.Operation.APPROVED.equals(orgNotifyMessage.mOperation)) {
            final String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
            if (loginUserId.equals(orgNotifyMessage.mAuditor.mUserId)) return;
            // queryOrganization makes a blocking server request, so this branch blocks its calling
            // thread. When that request fails, the basic org carried in the message is used
            // instead.
            Organization organization = OrganizationManager.getInstance().queryOrganization(context, orgNotifyMessage.mOrgCode);
            if (organization == null) {
                organization = orgNotifyMessage.getBasicOrg();
            }
            List<Organization> organizations = new ArrayList<>();
            organizations.add(organization);
            // Stores a type-0 relationship for the login user, saves the org row and adds its code
            // to the cached set if that set is built.
            List<OrgRelationship> relationships = OrgRelationship.createList(loginUserId, 0, organizations);
            OrgCacheManager.getInstance().saveRelationships(relationships);
            OrgCacheManager.getInstance().saveOrganizations(organizations);
            OrganizationManager.getInstance().addCachedOrgCodes(OrgRelationship.getOrgCodes(relationships));
            String orgCode = AppSettings.getInstance().getCurrentOrgCode(context);
            // The newly joined org becomes current only when no org is current yet.
            if (StringUtils.isEmpty(orgCode)) {
                OrgSettingsManager.getInstance().switchOrg(context, organization.mOrgCode, false);
            }
            ContactHelper.sendRefreshOrganization(context);
            // organization is reassigned above, so the anonymous class below can capture only this
            // effectively final copy.
            Organization org = organization;
            AppManager.getInstance().loadApps(context, organization.mOrgCode, new AppManager.SuccessCallback() {
                @Override
                public void onSuccess() {
                    // The app list is refreshed only if this org is still current when the load
                    // finishes, since the user may have switched orgs in the meantime.
                    if (AppSettings.getInstance().getCurrentOrgCode(context).equals(org.mOrgCode)) {
                        AppFragment.refreshAppList();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
            String tipContent;
            if (loginUserId.equalsIgnoreCase(orgNotifyMessage.mAddresser.mUserId)) {
                tipContent = context.getString(R.string.tip_approved_to_join_org, orgNotifyMessage.mOrgName);
            } else {
                tipContent = context.getString(R.string.tip_approved_to_join_org_by_admin, orgNotifyMessage.mOrgName,
                        orgNotifyMessage.mAuditor.mName, orgNotifyMessage.mAddresser.mName)
                        + " " + context.getString(R.string.tip_org_end_key);
            }
            SystemChatMessage joinedTipChatMessage = SystemMessageFactory.createTipMessage(tipContent, orgNotifyMessage);
            SessionManager.getInstance().addMessageOnce(joinedTipChatMessage, notification);
            FileSizeFormatter.notifyMessageAdded(joinedTipChatMessage);
            ChatHelper.refreshSessions();
            OrgSettingsManager.getInstance().refreshOrgSettingsIfStale(context, -1L);
        }
    }

    /**
     * Looks in three places in turn: memory cache, then database, then server. A database hit is
     * returned without being put into the memory cache. A server hit is cached by
     * queryOrganization. If all three miss, the result is null.
     */
    public Organization getOrganization(Context context, String orgCode) {
        Organization organization = OrganizationCache.getInstance().getOrganization(orgCode);
        if (organization != null) {
            return organization;
        }
        organization = OrganizationDao.getInstance().getOrganization(orgCode);
        if (organization != null) {
            return organization;
        }
        organization = queryOrganization(context, orgCode);
        return organization;
    }

    @Nullable
    public Organization queryOrganization(Context context, String orgCode) {
        Organization organization = null;
        ApiResponse response = OrgApi.getInstance().queryOrg(context, orgCode);
        if (response.isSuccess() && response.resultResponse instanceof QueryOrgResponseJson) {
            QueryOrgResponseJson data = (QueryOrgResponseJson) response.resultResponse;
            organization = data.organization;
            OrganizationCache.getInstance().putOrganization(organization);
        } else {
            if (response.resultResponse != null) {
                ErrorHandleUtil.handleError(response.resultResponse.status, response.resultResponse.message);
            }
        }
        return organization;
    }

    public List<SortableContent> getOrgApplyItems(Context context) {
        // Runs synchronously on the calling thread. Applies whose org has no stored row are
        // skipped.
        List<OrgApply> orgApplies = OrgApplyDao.getInstance().queryAll();
        List<SortableContent> contents = new ArrayList<>();
        for (OrgApply orgApply : orgApplies) {
            Organization org = OrganizationDao.getInstance().getOrganization(orgApply.mOrgCode);
            if (org == null) {
                continue;
            }
            SortableContent orgApplyItem = new SortableContent();
            orgApplyItem.mContent = orgApply.mLastContent;
            orgApplyItem.mOrgCode = orgApply.mOrgCode;
            orgApplyItem.domainId = org.mLogo;
            orgApplyItem.mOrgName = org.mName;
            // The apply's last time is the sort key, and each item also carries the unread ids
            // stored for that org.
            orgApplyItem.sortTime = orgApply.mLastTime;
            orgApplyItem.userIds = UnreadMessageDao.getInstance().getUnreadMsgIdsByOrg(orgApply.mOrgCode);
            contents.add(orgApplyItem);
        }
        return contents;
    }

    /**
     * Reads OrganizationDao.getCachedOrgCodes, which is a different source from the
     * relationship-based getLocalOrgCodes.
     */
    public void loadLocalOrgCodes(Context context, OrgCodeListCallback callback) {
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<String> o) {
                deliverResult(o);
            }

            protected List<String> loadInBackground(Void... params) {
                return OrganizationDao.getInstance().getCachedOrgCodes(context);
            }

            protected void deliverResult(@Nullable List<String> data) {
                callback.onLoaded(data);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public boolean isOrgMember(Context context, String orgCode) {
        // Synchronous lookup in the same source as loadLocalOrgCodes; the code match is
        // case-sensitive.
        List<String> orgCodes = OrganizationDao.getInstance().getCachedOrgCodes(context);
        return orgCodes.contains(orgCode);
    }

    /**
     * Delivers, on the main thread, only the orgs that pass the chat-permission check; the list is
     * never null but may be empty.
     */
    public void loadEnabledOrganizations(Context context, OrganizationListCallback callback) {
        AsyncTask<Void, Void, List<Organization>> task = new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<Organization> o) {
                deliverResult(o);
            }

            protected List<Organization> loadInBackground(Void... params) {
                return filterEnabledOrganizations(context);
            }

            protected void deliverResult(@Nullable List<Organization> data) {
                callback.onLoaded(data);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @NonNull
    private List<Organization> filterEnabledOrganizations(Context context) {
        List<Organization> organizations = OrgCacheManager.getInstance().getOrganizations(context);
        List<Organization> enableOrganizations = new ArrayList<>();
        // Null entries from the cache are skipped before the permission check.
        for (Organization organization : organizations) {
            if (organization == null) {
                continue;
            }
            if (ChatPermissionManager.getInstance().hasPermission(organization.mOrgCode)) {
                enableOrganizations.add(organization);
            }
        }
        return enableOrganizations;
    }

    public interface OrganizationListCallback {
        void onLoaded(List<Organization> organizations);
    }

    public interface OrganizationCallback {
        void onOrganization(@NonNull Organization organization);
    }

    /**
     * Success arrives through onSyncResult; failures go through the ApiCallback methods via
     * ResponseDispatcher.
     */
    public interface OrgSyncCallback extends ApiCallback {
        void onSyncResult(OrgSyncResult result);
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing OrganizationManager, which
     * the sync task supplies. organizations is the caller's own list after the sync's edits, and
     * synced tells whether any step changed stored data.
     */
    public class OrgSyncResult {
        public boolean synced;

        public List<Organization> organizations;

        public OrgSyncResult(boolean synced, List<Organization> organizations) {
            this.synced = synced;
            this.organizations = organizations;
        }
    }

    public interface OrgOperationCallback extends ApiCallback {
        /**
         * Called on the main thread after the local cleanup has finished.
         */
        void onSuccess();
    }

    /**
     * Same shape as OrgIdListCallback; this one is used by loadLocalOrgCodes.
     */
    public interface OrgCodeListCallback {
        void onLoaded(List<String> orgIds);
    }

    public interface OrgIdListCallback {
        /**
         * Used by loadOrgCodeList and by removeOrganizations when it picks the next current org.
         */
        void onLoaded(List<String> orgIds);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadRecursionEmployees(final Context context, final String orgId, final String parentOrgId, final PageParams config,
                                       @NonNull RequestOptions requestOptions, final OrgManager.EmployeeListCallback callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse o) {
                handleResult(o);
            }

            protected ApiResponse doRequest(Void... params) {
                // When resolveSeniorFlag returns null, no request is sent; a blank ApiResponse is
                // returned and handleResult decides from its isSuccess.
                Boolean senior = SeniorFlagResolver.resolveSeniorFlag(context, requestOptions, orgId);
                if (senior == null) {
                    return new ApiResponse();
                }

                // showOrgName is always set to true, and the org-id flag is the inverse of
                // showProgress. Example: showProgress true gives setShowOrgId(false).
                boolean showOrgName = !requestOptions.showProgress;

                OrganizationState state = new OrganizationState();
                state.setOrgCode(orgId);
                state.setOrgId(parentOrgId);
                state.setEnabled(senior);
                state.setShowOrgName(true);
                state.setShowOrgId(showOrgName);
                state.setConfig(config);
                return OrgApi.getInstance().queryRecursionEmployees(context, state);
            }

            protected void handleResult(ApiResponse result) {
                if (result.isSuccess()) {
                    // A successful response is assumed to carry a RecursionEmpListResponseJson
                    // body.
                    RecursionEmpListResponseJson data = (RecursionEmpListResponseJson) result.resultResponse;
                    callback.onLoaded(data.employees);
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void loadEmployeesTree(final Context context, final String orgId, final String parentOrgId, final int level,
                                  final PageParams config, @NonNull RequestOptions requestOptions, final OrgManager.OrgTreeCallback callback) {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, unlike the other loaders, and is started with no
        // arguments, so the String varargs are empty.
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse o) {
                handleResult(o);
            }

            protected ApiResponse doRequest(String... params) {
                Boolean senior = SeniorFlagResolver.resolveSeniorFlag(context, requestOptions, orgId);
                if (senior == null) {
                    return new ApiResponse();
                }

                boolean showOrgName = !requestOptions.showProgress;

                OrganizationState state = new OrganizationState();
                state.setOrgCode(orgId);
                state.setOrgId(parentOrgId);
                state.setEnabled(senior);
                state.setShowOrgName(true);
                state.setShowOrgId(showOrgName);
                state.setConfig(config);

                ApiResponse result;
                // Only the exact string "-1" selects the tree endpoint; any other parent id, null
                // included, uses the recursion endpoint.
                if ("-1".equals(parentOrgId)) {
                    result = OrgApi.getInstance().queryEmployeesTree(context, state);
                } else {
                    result = OrgApi.getInstance().queryEmployeesRecursion(context, state);
                }
                // The nodes are marked up here on the background thread, so handleResult delivers
                // them ready to use.
                if (result.isSuccess()) {
                    EmployeesTreeResponseJson data = (EmployeesTreeResponseJson) result.resultResponse;
                    //处理展开与是否加载完成标记
                    for (ContactModel contactModel : data.organizations) {
                        if (contactModel == null) {
                            continue;
                        }
                        // Each top-level node is marked as loaded and expanded at the caller's
                        // level.
                        contactModel.loaded = true;
                        contactModel.expand = true;
                        contactModel.level = level;
                        if (contactModel instanceof EmployeesTreeResponseJson.Organization) {
                            EmployeesTreeResponseJson.Organization organization = (EmployeesTreeResponseJson.Organization) contactModel;
                            // A short page means nothing more to load, so the last item is
                            // flagged. Example: maxCount 20 and 7 employees flags employees[6];
                            // exactly 20 flags nothing, since more may follow. Children use
                            // getLimit the same way.
                            if (!CollectionUtil.isEmpty(organization.employees)
                                    && organization.employees.size() < config.getMaxCount()) {
                                organization.employees.get(organization.employees.size() - 1)
                                        .isLoadCompleted = true;
                            }
                            if (!CollectionUtil.isEmpty(organization.children)
                                    && organization.children.size() < config.getLimit()) {
                                organization.children.get(organization.children.size() - 1).isLoadCompleted = true;
                            }
                        }
                        // Each child sits one level deeper, takes its parent's selected state and
                        // records the parent's id.
                        for (ContactModel subContactModel : contactModel.subContactModel()) {
                            subContactModel.level = level + 1;
                            subContactModel.selected = contactModel.selected;
                            subContactModel.parentOrgId = contactModel.id;
                        }
                    }
                }
                return result;
            }

            protected void handleResult(ApiResponse result) {
                if (result.isSuccess()) {
                    // Delivers the same response object that doRequest already marked up.
                    EmployeesTreeResponseJson data = (EmployeesTreeResponseJson) result.resultResponse;
                    callback.onLoaded(data.organizations);
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The title of an organisation invitation shared in a chat: who invites. */
    public void showInviteTitle(ShareChatMessage shareMessage, android.widget.TextView titleView) {
        // Formats the inviter name from the shared content into the invite_you string, using the
        // view's own context, so no separate Context needs to be passed in.
        titleView.setText(titleView.getContext().getString(R.string.invite_you, shareMessage.getContent().mOrgInviterName));
    }
}
