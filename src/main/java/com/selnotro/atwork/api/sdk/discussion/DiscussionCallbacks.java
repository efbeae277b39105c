package com.selnotro.atwork.api.sdk.discussion;

/**
 * The discussion callbacks under the name the app's managers and screens use. Each one is the
 * DiscussionAsyncNetService callback of the same name, so either can be passed where the other is
 * asked for.
 */
public interface DiscussionCallbacks {

    interface DiscussionSuccessCallback extends DiscussionAsyncNetService.DiscussionSuccessCallback {
    }

    interface DiscussionItemCallback extends DiscussionAsyncNetService.DiscussionItemCallback {
    }

    interface DiscussionListCallback extends DiscussionAsyncNetService.DiscussionListCallback {
    }

    interface DiscussionChangeCallback extends DiscussionAsyncNetService.DiscussionChangeCallback {
    }
}
