package com.selnotro.atwork.modules.group.helper

import com.selnotro.atwork.infrastructure.model.discussion.Discussion
import com.selnotro.atwork.modules.group.module.SelectToHandleAction
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction

/**
 * Which discussions a picker that hands them on may not take: messages that may not be sent
 * straight away go to the org's own discussions only.
 */
object DiscussionSelectHelper {

    fun isSelectForbidden(action: SelectToHandleAction?, discussion: Discussion): Boolean {
        return action is TransferMessageControlAction && !action.isAllowed && !discussion.isInternalDiscussion
    }
}
