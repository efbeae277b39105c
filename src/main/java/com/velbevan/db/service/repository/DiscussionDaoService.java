package com.velbevan.db.service.repository;

import com.velbevan.db.service.dao.DiscussionDbService;

/**
 * Discussion updates made from outside the discussion manager, such as a new avatar.
 */
public class DiscussionDaoService {

    private static final DiscussionDaoService instance = new DiscussionDaoService();

    public static DiscussionDaoService getInstance() {
        return instance;
    }

    private DiscussionDaoService() {
    }

    public boolean updateDiscussionAvatar(String discussionId, String avatar) {
        return DiscussionDbService.getInstance().updateAvatar(discussionId, avatar);
    }
}
