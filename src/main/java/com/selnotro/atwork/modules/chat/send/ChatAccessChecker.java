/*
 * Decides whether chat is permitted, optionally for a discussion id. It checks a client switch,
 * then a domain switch, and for a discussion whether it is internal or the domain allows external
 * chat.
 */
package com.selnotro.atwork.modules.chat.send;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.DiscussionManager;

public final class ChatAccessChecker {

    /**
     * Shared instance; the private constructor leaves this as the only way to reach the checker.
     */
    public static final ChatAccessChecker instance = new ChatAccessChecker();

    private ChatAccessChecker() {
    }

    /**
     * Either global switch being off wins over everything else. An empty id (one-to-one chat)
     * passes, and so does a discussion not found locally. Example: both switches on, discussion
     * external, external chat disallowed → false.
     */
    public final boolean isChatAllowed(String discussionId) {
        // 客户端配置
        if (!AppConfig2.chatAccessEnabled) {
            return false;
        }

        // 域配置
        if (!DomainSettingsManager.getInstance().isChatCheckEnabled()) {
            return false;
        }

        // 单聊
        if (StringUtils.isEmpty(discussionId)) {
            return true;
        }

        // 讨论组
        Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.baseContext, discussionId);
        if (discussion == null) {
            return true;
        }

        if (discussion.isInternalDiscussion()) {
            return true;
        }

        if (DomainSettingsManager.getInstance().isExternalChatAllowed()) {
            return true;
        }

        return false;
    }

}
