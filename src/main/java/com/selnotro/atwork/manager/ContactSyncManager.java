/*
 * Runs the first-login sync of discussions and star contacts, tracks which of the two are still
 * outstanding, and offers helpers that load the login user, store users and search the local user
 * table a page at a time. startSync reads the saved sync flags, adds each unsynced kind to
 * pendingTypes and starts its request. The success and failure paths of each request both end in
 * onSyncTypeDone, which sets the shared static syncing flag back to false once pendingTypes is
 * empty. While syncing is true, startSync returns without doing anything.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.UserDbService;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.auth.AuthService;
import com.selnotro.atwork.api.sdk.user.UserNetService;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncItemJson;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.SearchResult;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactSyncManager {

    /**
     * Created lazily under sLock with a second null check; being volatile, a thread that reads a
     * non-null value also sees a fully constructed object.
     */
    public static volatile ContactSyncManager instance;
    private static final Object sLock = new Object();
    /**
     * Set by startSync when at least one kind still needs syncing, and cleared by onSyncTypeDone
     * when pendingTypes empties.
     */
    public static boolean syncing = false;
    /**
     * Kinds whose request has been started but has not yet succeeded or failed.
     */
    public Set<SyncType> pendingTypes = new HashSet<>();
    /**
     * Makes a second loadLoginUser call return early while a lookup is still in progress; every
     * path of the lookup sets it back to false.
     */
    private boolean loadingUser = false;

    public static ContactSyncManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new ContactSyncManager();
                }
            }
        }
        return instance;
    }

    public void startSync(Context context) {
        if (!syncing) {
            // Drops kinds left over from an earlier run, so the set holds only this run's
            // requests.
            clearPending();
            SearchResult loginSyncStatus = LoginUserInfo.getInstance().getLoginSyncStatus(context);
            AuthService authService = new AuthService(context);
            // Both kinds are added before either request starts, so a request that finishes at
            // once cannot empty the set while the other one is still outstanding. For example, if
            // discussions are already synced and contacts are not, only FLAT_CONTACT is added, and
            // syncing returns to false when the contacts call ends.
            if (!loginSyncStatus.discussionResult) {
                syncing = true;
                pendingTypes.add(SyncType.DISCUSSION);
            }

            if (!loginSyncStatus.starContactResult) {
                syncing = true;
                pendingTypes.add(SyncType.FLAT_CONTACT);
            }

            if (!loginSyncStatus.discussionResult) {
                authService.loadDiscussions(new ResponseCallback<List<Discussion>>() {
                    @Override
                    public void onSuccess(List<Discussion> data) {
                        onDiscussionsLoaded(data);
                    }

                    @Override
                    public void fail(int errorCode, String errorMessage) {
                        // A failure also counts as done, so syncing can end; the saved flag stays
                        // false, so the next startSync tries again.
                        onSyncTypeDone(SyncType.DISCUSSION);
                        ErrorHandleUtil.handleError(errorCode, errorMessage);
                    }

                    public void onDiscussionsLoaded(List<Discussion> discussions) {
                        onSyncTypeDone(SyncType.DISCUSSION);

                        // Saving the flag makes later startSync calls skip discussions.
                        LoginUserInfo.getInstance().setDiscussionSyncStatus(context, true);
                        DiscussionManager.getInstance().saveDiscussions(context, discussions);
                    }
                });
            }

            if (!loginSyncStatus.starContactResult) {
                authService.loadContacts(new ResponseCallback<ContactSyncResponse>() {
                    @Override
                    public void onSuccess(ContactSyncResponse data) {
                        onContactsLoaded(data);
                    }

                    @Override
                    public void fail(int errorCode, String errorMessage) {
                        onSyncTypeDone(SyncType.FLAT_CONTACT);
                        ErrorHandleUtil.handleError(errorCode, errorMessage);
                    }

                    public void onContactsLoaded(ContactSyncResponse response) {
                        onSyncTypeDone(SyncType.FLAT_CONTACT);
                        LoginUserInfo.getInstance().setStarContactSyncStatus(context, true);

                        List<User> users = new ArrayList<>();

                        // Converts the contact items in the response to User objects before they
                        // are cached.
                        users.addAll(ContactSyncItemJson.toUsers(response.mItems));
                        UserManager.getInstance().cacheUsers(context, users, false);
                    }
                });
            }
        }
    }

    public void loadLoginUser() {
        if (loadingUser) {
            return;
        }
        loadingUser = true;
        // The local lookup and any fetch start on an executor thread, and the context comes from
        // the application rather than from a caller.
        ExecutorProvider.getExecutor().execute(() -> {
            final Context context = AtworkApplication.baseContext;
            User loginUser = UserManager.getInstance().getLocalUser(LoginUserInfo.getInstance().getLoginUserId(context));
            // A user found locally ends the load here; otherwise the flag is reset in the fetch
            // callback, on failure or on success.
            if (loginUser != null) {
                loadingUser = false;
            }
            if (loginUser == null) {
                UserManager.getInstance().fetchCurrentUser(context, new UserNetService.UserCallback() {
                    @Override
                    public void fail(int errorCode, String errorMessage) {
                        ErrorHandleUtil.handleError(errorCode, errorMessage);
                        loadingUser = false;
                    }

                    @Override
                    public void onUserLoaded(@NonNull User user) {
                        // The stored login basics are updated only when the fetched user is the
                        // logged-in user; the user is saved in either case.
                        if (User.isLoginUser(context, user.mUserId)) {
                            LoginUserInfo.getInstance().setLoginUserBasic(context, user.mUserId, user.mDomainId, null, user.mUsername, user.mName, user.mAvatar);
                        }
                        UserManager.getInstance().saveUser(user);
                        loadingUser = false;
                    }
                });
            }
        });
    }

    /**
     * Stores the user in the database and in the memory cache, so the next local lookup of its id
     * finds this copy.
     */
    public void syncUser(Context context, String userId, String domainId) {
        // Uses the SDK's UserManager, not the one in this package. Only a User in the first result
        // argument is stored, and failures are ignored.
        com.selnotro.atwork.api.sdk.user.UserManager.getInstance().queryUserByIdentifier(context, userId, domainId, new com.selnotro.atwork.api.sdk.user.UserManager.QueryUserCallback() {
            @Override
            public void onResult(Object... args) {
                if (0 < args.length && args[0] instanceof User) {
                    syncUser((User) args[0]);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Writes the database row first, then the memory cache entry.
     */
    public void syncUser(User user) {
        UserDbService.getInstance().saveUser(user, "id");
        UserCache.getInstance().putUser(user);
    }

    /**
     * Stores the users in the database with the given save type, the same call UserManager makes
     * for users fetched in batches.
     */
    public void syncUsers(List<User> users, int type) {
        UserDbService.getInstance().saveUser(users, type);
    }

    /**
     * Removing a kind that is not in the set leaves the set unchanged; syncing turns false only
     * when no kind is left.
     */
    public void onSyncTypeDone(SyncType syncType) {
        pendingTypes.remove(syncType);
        if (pendingTypes.isEmpty()) {
            syncing = false;
        }
    }

    /**
     * Leaves syncing as it is; startSync calls this only after it has checked that syncing is
     * false.
     */
    public void clearPending() {
        pendingTypes.clear();
    }

    enum SyncType {
        DISCUSSION,
        FLAT_CONTACT,
    }

    public interface UserSearchCallback {
        void onResult(String tag, List<User> users);
    }

    /**
     * The known users whose name or account holds the keyword, a page of 20 at a time from page 1;
     * tag comes back with them on the main thread.
     */
    public void searchUsers(final String tag, final String keyword, final int page, final UserSearchCallback callback) {
        // Bound to the main looper, so the result is delivered on the main thread whichever thread
        // calls this method.
        final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        ExecutorProvider.getExecutor().execute(() -> {
            List<User> found = new ArrayList<>();
            // Asks the database for the first 20 × page matches and keeps only the User items; the
            // page is then cut from that list.
            for (com.selnotro.atwork.infrastructure.model.ShowListItem item : UserDbService.getInstance().search(keyword, 20 * page)) {
                if (item instanceof User) {
                    found.add((User) item);
                }
            }
            // For example, page 3 with 55 users found starts at min(55, 40) = 40 and returns the
            // users at indexes 40 to 54. A page past the end starts at size and comes back empty.
            List<User> pageUsers = found.subList(Math.min(found.size(), 20 * (page - 1)), found.size());
            // Copies the slice, because subList returns a view that is backed by found.
            mainHandler.post(() -> callback.onResult(tag, new ArrayList<>(pageUsers)));
        });
    }
}
