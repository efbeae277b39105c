/*
 * Holds recently used discussions in memory in one process-wide instance and evicts the least
 * recently used once a tenth of BaseCache.maxSize entries are held. Lookups, puts and removals all
 * ignore a null id.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Discussions (group chats) in memory, keyed by discussion id.
 */
public class DiscussionCache extends BaseCache {

    private static final DiscussionCache instance = new DiscussionCache();

    public static DiscussionCache getInstance() {
        return instance;
    }

    private final LruCache<String, Discussion> discussionCache;

    private DiscussionCache() {
        discussionCache = new LruCache<>(maxSize / 10);
    }

    public Discussion getDiscussion(String discussionId) {
        if (discussionId == null) {
            return null;
        }
        return discussionCache.get(discussionId);
    }

    public void putDiscussion(String discussionId, Discussion discussion) {
        // A null discussion is never stored, so a null from getDiscussion means the id is not
        // cached or has been evicted.
        if (discussionId == null || discussion == null) {
            return;
        }
        discussionCache.put(discussionId, discussion);
    }

    public void removeDiscussion(String discussionId) {
        if (discussionId == null) {
            return;
        }
        // Removing an id that is not cached does nothing.
        discussionCache.remove(discussionId);
    }

    /**
     * The same as getDiscussion.
     */
    public Discussion getDiscussionCache(String discussionId) {
        return getDiscussion(discussionId);
    }

    /**
     * The same as removeDiscussion.
     */
    public void removeDiscussionCache(String discussionId) {
        removeDiscussion(discussionId);
    }
}
