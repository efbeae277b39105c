/*
 * Keeps the in-memory list of discussions, loaded lazily from the database, and wraps the
 * discussion server calls so that their results reach the database, the caches and the chat
 * sessions. queryDiscussion looks in DiscussionCache first, then the database, then the server,
 * and a discussion it gets from the server is written to the database and added to the list. Most
 * write operations run an AsyncTask: doInBackground calls DiscussionService and updates local
 * stores only on net success, then onPostExecute either calls the callback or passes the response
 * to ResponseDispatcher. The list field is guarded by one static lock, and clear() sets it to null
 * so the next locked access reloads it from the database.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velbevan.executor.ExecutorProvider;
import com.velbevan.executor.ExecutorProvider2;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.dao.DiscussionDbService;
import com.velbevan.db.service.dao.UserDbService;
import com.velbevan.db.service.dao.DiscussionMemberDao;
import com.velbevan.db.service.dao.EmployeeDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.data.cache.DiscussionCacheManager;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.api.sdk.discussion.DiscussionService;
import com.selnotro.atwork.api.sdk.discussion.requestJson.AddOrRemoveDiscussionJSON;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.ModifyDiscussionRequestJson;
import com.selnotro.atwork.api.sdk.discussion.requestJson.TransferOrBecomeOwnerRequestJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.CreateDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.manager.model.ApiResult;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DiscussionManager {
    private static final String TAG = "com.selnotro.atwork.manager.n";
    //for thread safe,we use one object for a lock
    private static final Object sLock = new Object();
    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static DiscussionManager sInstance = new DiscussionManager();
    /**
     * Null means not loaded: ensureLoaded fills it from the database on first use, and clear()
     * sets it back to null. Writes happen under sLock.
     */
    private List<Discussion> mDiscussions;

    private DiscussionManager() {
    }

    public static DiscussionManager getInstance() {
        return sInstance;
    }

    /**
     * Returns the live list, not a copy, so the caller sees later adds and removals. The list is
     * read from the database first if it was never loaded or was cleared.
     */
    public List<Discussion> getDiscussions() {
        synchronized (sLock) {
            ensureLoaded();
            return mDiscussions;
        }
    }

    /**
     * Does not load, so null means nothing has been loaded since start or since the last clear().
     */
    @Nullable
    public List<Discussion> getCachedDiscussions() {
        return mDiscussions;
    }

    /**
     * Replaces the contents of the existing list in place and drops duplicates by
     * Discussion.equals, so input [A, B, A] leaves [A, B]. Creating the list here without reading
     * the database means later calls no longer load the database rows. A null argument throws in
     * the loop.
     */
    public void setDiscussions(List<Discussion> discussions) {
        synchronized (sLock) {
            if (null == mDiscussions) {
                mDiscussions = new ArrayList<>();
            }
            mDiscussions.clear();
            for (Discussion discussion : discussions) {
                if (!mDiscussions.contains(discussion)) {
                    mDiscussions.add(discussion);
                }
            }
        }
    }

    /**
     * Loading first keeps the list non-null and makes the database rows part of the duplicate
     * check. A discussion already present by equals is skipped.
     */
    public void addDiscussion(Discussion discussion) {
        synchronized (sLock) {
            ensureLoaded();
            if (!mDiscussions.contains(discussion)) {
                mDiscussions.add(discussion);
            }
        }
    }

    /**
     * Only the list in memory changes; the database, DiscussionCache and sessions are left alone.
     * An unknown id does nothing, and a null id throws on equals.
     */
    public void removeDiscussion(String discussionId) {
        synchronized (sLock) {
            ensureLoaded();
            Discussion removedDiscussion = null;
            for (Discussion discussion : mDiscussions) {
                if (discussionId.equals(discussion.mDiscussionId)) {
                    removedDiscussion = discussion;
                    break;
                }
            }
            if (removedDiscussion != null) {
                mDiscussions.remove(removedDiscussion);
            }
        }
    }

    /**
     * After this, the next getDiscussions, addDiscussion or removeDiscussion reads the list from
     * the database again.
     */
    public void clear() {
        synchronized (sLock) {
            if (null != mDiscussions) {
                mDiscussions.clear();
                mDiscussions = null;
            }
        }
    }

    /**
     * Java monitors are reentrant, so taking sLock again inside a caller that holds it does not
     * block. With no stored rows the list starts empty but non-null, so it is not reloaded.
     */
    private void ensureLoaded() {
        synchronized (sLock) {
            if (null == mDiscussions) {
                mDiscussions = new ArrayList<>();
                mDiscussions.addAll(DiscussionDbService.getInstance().queryAllDiscussions());
            }
        }
    }

    /**
     * Same as the four-argument form, with loadMembers false.
     */
    public void getDiscussionAsync(final Context context, final String discussionId, final DiscussionAsyncNetService.DiscussionItemCallback callback) {
        getDiscussionAsync(context, discussionId, false, callback);
    }

    /**
     * Runs queryDiscussion on ExecutorProvider2's executor and delivers the result in
     * onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void getDiscussionAsync(final Context context, final String discussionId, boolean loadMembers, final DiscussionAsyncNetService.DiscussionItemCallback callback) {
        new AsyncTask<Void, Void, ApiResult<Discussion>>() {
            @Override
            protected ApiResult<Discussion> doInBackground(Void... params) {
                return queryDiscussion(context, discussionId, loadMembers);
            }

            @Override
            protected void onPostExecute(ApiResult<Discussion> apiResult) {
                // A local copy is delivered even when the server call it triggered failed.
                // apiResult.response is set whenever data is null, because queryDiscussion queries
                // the server in that case.
                Discussion discussion = extractDiscussion(apiResult);
                if (discussion != null) {
                    callback.onDiscussionLoaded(discussion);
                } else {
                    ResponseDispatcher.dispatchError(apiResult.response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider2.getExecutor());
    }

    /**
     * May call the server synchronously through queryDiscussion, so it has to run off the main
     * thread.
     */
    public Discussion getDiscussion(final Context context, final String discussionId) {
        return loadDiscussion(context, discussionId, false);
    }

    @Nullable
    public Discussion loadDiscussion(Context context, String discussionId, boolean loadMembers) {
        ApiResult<Discussion> apiResult = queryDiscussion(context, discussionId, loadMembers);
        return extractDiscussion(apiResult);
    }

    @Nullable
    public Discussion extractDiscussion(ApiResult<Discussion> apiResult) {
        if (apiResult.data != null) {
            return apiResult.data;
        } else if (apiResult.response.isNetSuccess()) {
            QueryDiscussionResponseJson queryDiscussionResponseJson = (QueryDiscussionResponseJson) apiResult.response.resultResponse;
            return queryDiscussionResponseJson.mDiscussion;
        }
        return null;
    }

    /**
     * Looks the discussion up in the memory cache, then the database and at last the server,
     * optionally loading the contacts of its members.
     */
    public ApiResult<Discussion> queryDiscussion(final Context context, final String discussionId, boolean loadMembers) {
        ApiResult<Discussion> result = new ApiResult<>();

        Discussion discussion = null;

        // A cached entry with an empty member list counts as a miss, so the database copy is read
        // and replaces it in the cache.
        Discussion cachedDiscussion = DiscussionCache.getInstance().getDiscussion(discussionId);
        if (cachedDiscussion == null || CollectionUtil.isEmpty(cachedDiscussion.mMemberList)) {
            discussion = DiscussionDbService.getInstance().queryDiscussion(discussionId);
            if (discussion != null) {
                // Cached even when the database copy also has no members; the server step below
                // then fetches a full one.
                DiscussionCache.getInstance().putDiscussion(discussion.mDiscussionId, discussion);
            }
        } else {
            discussion = cachedDiscussion;
        }

        // Set before the server step so that a local copy without members is still returned if the
        // server call fails.
        result.data = discussion;

        // Example: a cache miss and a database row with no members lead to a server call. On
        // success the server copy replaces data; on failure data keeps the database copy and
        // response carries the error.
        if (discussion == null || CollectionUtil.isEmpty(discussion.mMemberList)) {
            ApiResponse apiResponse = DiscussionService.getInstance().queryDiscussion(context, discussionId);
            result.response = apiResponse;
            if (apiResponse.isNetSuccess()) {
                QueryDiscussionResponseJson queryDiscussionResponseJson = (QueryDiscussionResponseJson) apiResponse.resultResponse;
                discussion = queryDiscussionResponseJson.mDiscussion;
            }

            if (discussion != null) {
                // The server copy goes to the database and the in-memory list but is not put in
                // DiscussionCache here.
                DiscussionDbService.getInstance().insertOrUpdateDiscussion(discussion);
                getInstance().addDiscussion(discussion);
                result.data = discussion;
            }
        }

        // Member contacts load only for a found discussion that has members, and they are set on
        // that same object. Both branches call the server and the database synchronously.
        if (loadMembers && discussion != null && !CollectionUtil.isEmpty(discussion.mMemberList)) {
            List<String> userIds = discussion.getMemberIds();
            // Members of an internal discussion are synced as employees of mOrgId before the
            // database query, so the query finds them. Members of any other discussion are fetched
            // from the server as users and then read back from the database.
            if (discussion.isInternalDiscussion()) {
                EmployeeManager.getInstance().syncEmployeesInBatches(context, userIds, discussion.mOrgId);
                List<Employee> employees = EmployeeDbService.getInstance().queryEmployees(userIds, discussion.mOrgId);
                for (Employee employee : employees) {
                    employee.setEmpParticipant();
                }
                discussion.setMemberContacts(employees);
            } else {
                UserManager.getInstance().fetchUsersRemote(context, userIds);
                discussion.setMemberContacts(UserDbService.getInstance().queryUsers(userIds));
            }
        }

        return result;
    }

    @Nullable
    public Discussion fetchDiscussionFromServer(Context context, String discussionId) {
        Discussion discussion = null;
        ApiResponse apiResponse = DiscussionService.getInstance().queryDiscussion(context, discussionId);
        if (apiResponse.isNetSuccess()) {
            QueryDiscussionResponseJson queryDiscussionResponseJson = (QueryDiscussionResponseJson) apiResponse.resultResponse;
            discussion = queryDiscussionResponseJson.mDiscussion;
        } else {
            if (apiResponse.resultResponse != null) {
                ErrorHandleUtil.handleError(apiResponse.resultResponse.status, apiResponse.resultResponse.message);
            }
        }
        return discussion;
    }

    @SuppressLint("StaticFieldLeak")
    public void createDiscussion(final Context context, final List<ShowListItem> participants, final boolean loadMemberInfo, final DiscussionAsyncNetService.DiscussionChangeCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                User loginUser = AtworkApplication.getLoginUserSync();
                ApiResponse apiResponse = DiscussionService.getInstance().createDiscussion(context, loginUser, participants);
                if (apiResponse.isNetSuccess()) {
                    CreateDiscussionResponseJson createDiscussionResponseJson = (CreateDiscussionResponseJson) apiResponse.resultResponse;
                    Discussion discussion = createDiscussionResponseJson.mDiscussion;
                    // The discussion is saved to the database and the in-memory list, and its chat
                    // session is created, before onPostExecute calls the callback, so that session
                    // already exists when the caller gets the discussion.
                    DiscussionDbService.getInstance().insertOrUpdateDiscussion(discussion);
                    getInstance().addDiscussion(discussion);

                    SessionBuilder sessionbuilder = SessionBuilder.create(SessionType.Discussion, discussion);
                    SessionManager.getInstance().getOrCreateSession(sessionbuilder);
                    if (!CollectionUtil.isEmpty(discussion.mMemberList)) {
                        for (DiscussionMember discussionMember : discussion.mMemberList) {
                            // Each returned member gets the new discussion's id. This runs after
                            // the database insert above, so only the in-memory objects are changed
                            // here.
                            discussionMember.mDiscussionId = discussion.mDiscussionId;
                        }
                        if (loadMemberInfo) {
                        }
                    }
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    // Reads the same response object again, so the callback gets the very instance
                    // that was saved and whose members were given the id.
                    CreateDiscussionResponseJson createDiscussionResponseJson = (CreateDiscussionResponseJson) apiResponse.resultResponse;
                    Discussion discussion = createDiscussionResponseJson.mDiscussion;
                    callback.onDiscussionCreated(discussion);
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void updateDiscussion(final Context context, final Discussion discussion, final DiscussionAsyncNetService.DiscussionSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                final ModifyDiscussionRequestJson requestJSON = ModifyDiscussionRequestJson.fromDiscussion(discussion);
                final String content = new Gson().toJson(requestJSON);

                ApiResponse response = DiscussionService.getInstance().updateDiscussion(context, discussion.mDiscussionId, content);

                if (response.isNetSuccess()) {
                    DiscussionDbService.getInstance().updateDiscussionInfo(discussion);

                    Discussion cachedDiscussion = DiscussionCache.getInstance().getDiscussion(discussion.mDiscussionId);
                    if (cachedDiscussion != null) {
                        cachedDiscussion.mName = discussion.mName;
                        cachedDiscussion.mIntro = discussion.mIntro;
                        cachedDiscussion.mAvatar = discussion.mAvatar;
                    }
                    // the server tells no one of this device's own change again: its chat row takes the name here
                    SessionManager.getInstance().onDiscussionUpdated(discussion);

                }

                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Passes straight through to DiscussionAsyncNetService; no local store is updated here or in
     * getDiscussionSettings.
     */
    public void updateDiscussionSettings(final Context context, final String discussionId, final DiscussionSettingsRequest discussionSettingsRequest, final UserApi.ActionCallback callback) {
        DiscussionAsyncNetService.getInstance().updateSettings(context, discussionId, discussionSettingsRequest, callback);
    }

    public void getDiscussionSettings(final Context context, final String discussionId, final UserApi.ObjectCallback callback) {
        DiscussionAsyncNetService.getInstance().loadSettings(context, discussionId, callback);
    }

    @SuppressLint("StaticFieldLeak")
    public void transferOwner(final Context context, final Discussion discussion, final ApiSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                TransferOrBecomeOwnerRequestJson requestJSON = new TransferOrBecomeOwnerRequestJson();
                requestJSON.mOption = TransferOrBecomeOwnerRequestJson.Options.OWNER;

                String jsonString = JsonUtil.toJson(requestJSON);
                ApiResponse apiResponse = DiscussionService.getInstance().updateDiscussion(context, discussion.mDiscussionId, jsonString);

                if (apiResponse.isNetSuccess()) {
                    UserHandleInfo userHandleInfo = AtworkApplication.getLoginUserHandleInfo(context);
                    discussion.mOwner = new DiscussionOwner();
                    discussion.mOwner.setByUserHandleInfo(userHandleInfo);

                    DiscussionDbService.getInstance().updateOwner(discussion.mDiscussionId, discussion.mOwner);

                }
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void transferOwnerToMember(final Context context, final Discussion discussion, final ShowListItem member, final ApiSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                UserHandleInfo userHandleInfo = ContactUtils.toUserHandleInfo(member);
                TransferOrBecomeOwnerRequestJson requestJSON = new TransferOrBecomeOwnerRequestJson(userHandleInfo);
                String jsonString = JsonUtil.toJson(requestJSON);
                ApiResponse apiResponse = DiscussionService.getInstance().updateDiscussion(context, discussion.mDiscussionId, jsonString);

                if (apiResponse.isNetSuccess()) {
                    discussion.mOwner.setByContact(member);
                    DiscussionDbService.getInstance().updateOwner(discussion.mDiscussionId, discussion.mOwner);

                }
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void joinDiscussionByQrCode(final Activity activity, final WorkplusQrCodeInfo qrCodeInfo, final DiscussionAsyncNetService.DiscussionSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                User operator = new User();
                operator.mUserId = qrCodeInfo.getUserId();
                operator.mDomainId = qrCodeInfo.getDomainId();

                final AddOrRemoveDiscussionJSON json = AddOrRemoveDiscussionJSON.createJoinRequest(operator, AtworkApplication.getLoginUserHandleInfo(activity), qrCodeInfo.getQrCodeId());
                final String content = new Gson().toJson(json);

                ApiResponse apiResponse = DiscussionService.getInstance().updateDiscussionMembers(activity, qrCodeInfo.getDiscussionId(), content);
                if (apiResponse.isNetSuccess()) {

                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void addMembers(final Context context, final String discussionId, final List<UserHandleInfo> userHandleInfos, final DiscussionAsyncNetService.DiscussionSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                AddOrRemoveDiscussionJSON addOrRemoveDiscussionJSON = AddOrRemoveDiscussionJSON.createAddRequest(userHandleInfos);
                String content = new Gson().toJson(addOrRemoveDiscussionJSON);
                ApiResponse apiResponse = DiscussionService.getInstance().updateDiscussionMembers(context, discussionId, content);

                if (apiResponse.isNetSuccess()) {
                    List<DiscussionMember> discussionMembers = toDiscussionMembers(discussionId, userHandleInfos);
                    DiscussionMemberDao.getInstance().saveMembers(discussionMembers);
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void removeMember(final Context context, final String discussionId, final ShowListItem showListItem, final DiscussionAsyncNetService.DiscussionSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                final AddOrRemoveDiscussionJSON addOrRemoveDiscussionJSON = AddOrRemoveDiscussionJSON.createRemoveRequest(showListItem);
                String content = new Gson().toJson(addOrRemoveDiscussionJSON);

                ApiResponse apiResponse = DiscussionService.getInstance().updateDiscussionMembers(context, discussionId, content);
                if (apiResponse.isNetSuccess()) {
                    DiscussionMemberDao.getInstance().deleteMember(discussionId, showListItem.getId());
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void quitDiscussion(final Context context, final String loginUserId, final String discussionId, final DiscussionAsyncNetService.DiscussionSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse apiResponse = DiscussionService.getInstance().quitDiscussion(context, discussionId, loginUserId);
                if (apiResponse.isNetSuccess()) {
                    BurnReadHelper.clearDiscussionData(AtworkApplication.baseContext, discussionId);
                    DiscussionCacheManager.getInstance().removeDiscussion(discussionId);
                    SessionManager.getInstance().removeSession(discussionId);
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void dismissDiscussion(final Context context, final String discussionId, final DiscussionAsyncNetService.DiscussionSuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse apiResponse = DiscussionService.getInstance().dismissDiscussion(context, discussionId);
                if (apiResponse.isNetSuccess()) {
                    BurnReadHelper.clearDiscussionData(AtworkApplication.baseContext, discussionId);
                    DiscussionCacheManager.getInstance().removeDiscussion(discussionId);
                    SessionManager.getInstance().removeSession(discussionId);
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isNetSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void saveDiscussions(final Context context, final List<Discussion> discussions) {
        // A null or empty list is ignored, so it can never wipe the stored discussions.
        if (!CollectionUtil.isEmpty(discussions)) {
            // the list in memory follows at once: one read before the rows land would stay empty
            setDiscussions(discussions);

            AsyncTask<Void, Void, Boolean> saveTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // replace all stored discussions and drop their cached copies
                    DiscussionDbService.getInstance().clearDiscussions();

                    for (Discussion discussion : discussions) {
                        // Only the incoming discussions are evicted, so a later queryDiscussion
                        // reads their new database rows. Cached discussions not in the list
                        // remain.
                        DiscussionCache.getInstance().removeDiscussion(discussion.mDiscussionId);
                    }

                    return DiscussionDbService.getInstance().batchInsertDiscussions(discussions);
                }
            };

            saveTask.executeOnExecutor(ExecutorProvider2.getExecutor());
        }
    }

    /**
     * Builds one member per handle info carrying only the discussion, user and domain ids. Output
     * order follows the input, and duplicates are kept.
     */
    public List<DiscussionMember> toDiscussionMembers(String discussionId, List<UserHandleInfo> userHandleInfos) {
        List<DiscussionMember> discussionMembers = new ArrayList<>();

        for (UserHandleInfo userHandleInfo : userHandleInfos) {
            discussionMembers.add(new DiscussionMember(discussionId, userHandleInfo.mUserId, userHandleInfo.mDomainId));
        }

        return discussionMembers;
    }

    public void openDiscussionChat(Activity activity, Discussion discussion) {
        SessionBuilder sessionbuilder = SessionBuilder.create(SessionType.Discussion, discussion);
        openChat(activity, sessionbuilder);
    }

    /**
     * The session is created first so that ChatDetailActivity, which is opened by the builder's
     * identifier only, finds it.
     */
    public void openChat(Activity activity, SessionBuilder builder) {
        SessionManager.getInstance().getOrCreateSession(builder);
        activity.startActivity(ChatDetailActivity.createIntent(activity, builder.mIdentifier));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Nullable
    public Discussion refreshDiscussion(Context context, String discussionId) {
        Discussion d = fetchDiscussionFromServer(context, discussionId);
        if (null != d) {
            DiscussionDbService.getInstance().insertOrUpdateDiscussion(d);
            getInstance().addDiscussion(d);
        }
        return d;
    }
}
