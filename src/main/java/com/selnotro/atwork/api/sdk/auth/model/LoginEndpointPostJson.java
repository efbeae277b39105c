package com.selnotro.atwork.api.sdk.auth.model;

/**
 * Body of the endpoint login. The login user's token travels in the URL, so the body is the empty
 * JSON object.
 */
public class LoginEndpointPostJson {
}
