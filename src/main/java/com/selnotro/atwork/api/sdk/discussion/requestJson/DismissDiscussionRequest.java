package com.selnotro.atwork.api.sdk.discussion.requestJson;

/**
 * Body of the dismiss call. The discussion and domain travel in the URL, so the body is the empty
 * JSON object.
 */
public class DismissDiscussionRequest {
}
