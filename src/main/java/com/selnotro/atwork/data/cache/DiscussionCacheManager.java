package com.selnotro.atwork.data.cache;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.dao.DiscussionDbService;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallbacks;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stored discussions, the DiscussionCache and DiscussionManager's in-memory list in step
 * when discussions are looked up by org or dropped locally.
 */
public class DiscussionCacheManager {

    private static DiscussionCacheManager sInstance = new DiscussionCacheManager();

    private DiscussionCacheManager() {
    }

    public static DiscussionCacheManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the stored discussions of the org (codes compared ignoring case) in the background and
     * delivers them on the main thread; no match gives an empty list.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryOrgDiscussions(final String orgCode, final DiscussionCallbacks.DiscussionListCallback callback) {
        new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                List<Discussion> orgDiscussions = new ArrayList<>();
                for (Discussion discussion : DiscussionDbService.getInstance().queryAllDiscussions()) {
                    if (orgCode.equalsIgnoreCase(discussion.mOrgId)) {
                        orgDiscussions.add(discussion);
                    }
                }
                return orgDiscussions;
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                callback.onDiscussionList(discussions);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Drops the discussion from the database, the DiscussionCache and DiscussionManager's list.
     */
    public void removeDiscussion(String discussionId) {
        DiscussionDbService.getInstance().deleteDiscussion(discussionId);
        DiscussionCache.getInstance().removeDiscussion(discussionId);
        DiscussionManager.getInstance().removeDiscussion(discussionId);
    }

    public interface DiscussionSearchCallback {
        void onResult(String tag, List<Discussion> discussions);
    }

    /**
     * The stored discussions whose name holds the keyword, ignoring case; tag comes back with them.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchDiscussions(final String tag, final String keyword, final DiscussionSearchCallback callback) {
        new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                List<Discussion> found = new ArrayList<>();
                String key = keyword.toLowerCase(java.util.Locale.getDefault());
                for (Discussion discussion : DiscussionDbService.getInstance().queryAllDiscussions()) {
                    if (null != discussion.mName && discussion.mName.toLowerCase(java.util.Locale.getDefault()).contains(key)) {
                        found.add(discussion);
                    }
                }
                return found;
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                callback.onResult(tag, discussions);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }
}
