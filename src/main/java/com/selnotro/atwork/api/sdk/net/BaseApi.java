package com.selnotro.atwork.api.sdk.net;

/**
 * Common parent of the singleton api classes (users, organizations, dropbox). Each subclass turns
 * its calls into ApiEndpoints / ApiUrls templates and blocking HttpClient requests.
 */
public abstract class BaseApi {

    protected BaseApi() {
    }
}
