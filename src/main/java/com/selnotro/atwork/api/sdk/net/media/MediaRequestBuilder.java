/*
 * Holds the settings of one media transfer in public mutable fields that chained setters fill in,
 * each setter returning the same builder so calls can be strung together. Instances come only from
 * create(), because the constructor is private. The setters check, copy and convert nothing, so
 * code that reads the fields sees exactly the last value set. Fields never set stay null, false or
 * zero, except the timeout and the retry flag, which start with defaults.
 */
package com.selnotro.atwork.api.sdk.net.media;

import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;

public class MediaRequestBuilder {

    public String mUrl;

    public String mFileName;

    public String mSavePath;

    public String mCacheKey;

    public boolean mNeedCache;

    public MediaCenterHttpURLConnectionUtil.MediaDownloadListener mListener;

    public boolean mResumable;

    public boolean mForceRefresh;

    public String mMimeType;

    public String mType;

    /**
     * The message (or task) an upload belongs to; its listeners are found by it.
     */
    public String mMsgId;

    /**
     * The local file an upload sends.
     */
    public String mFilePath;

    /**
     * The default is read from DomainSettingsManager each time a builder is constructed, so a
     * later change to that setting affects only builders created afterwards; setTimeout overwrites
     * it.
     */
    public long mTimeout = DomainSettingsManager.getInstance().getMediaTimeout();

    /**
     * Unlike the other boolean fields, which start false, retrying is on unless
     * setRetryable(false) is called.
     */
    public boolean mRetryable = true;

    /**
     * Private, so create() is the only way to obtain a builder.
     */
    private MediaRequestBuilder() {

    }

    public static MediaRequestBuilder create() {
        return new MediaRequestBuilder();
    }

    public MediaRequestBuilder setSavePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    public MediaRequestBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public MediaRequestBuilder setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
        return this;
    }

    public MediaRequestBuilder setFileName(String fileName) {
        mFileName = fileName;
        return this;
    }

    public MediaRequestBuilder setNeedCache(boolean needCache) {
        mNeedCache = needCache;
        return this;
    }

    public MediaRequestBuilder setListener(MediaCenterHttpURLConnectionUtil.MediaDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public MediaRequestBuilder setResumable(boolean resumable) {
        mResumable = resumable;
        return this;
    }

    public MediaRequestBuilder setForceRefresh(boolean forceRefresh) {
        mForceRefresh = forceRefresh;
        return this;
    }

    public MediaRequestBuilder setMimeType(String mimeType) {
        mMimeType = mimeType;
        return this;
    }

    public MediaRequestBuilder setMsgId(String msgId) {
        mMsgId = msgId;
        return this;
    }

    public MediaRequestBuilder setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public MediaRequestBuilder setType(String type) {
        mType = type;
        return this;
    }

    /**
     * No range check is made: zero or negative values are stored as given.
     */
    public MediaRequestBuilder setTimeout(long timeout) {
        mTimeout = timeout;
        return this;
    }

    public MediaRequestBuilder setRetryable(boolean retryable) {
        mRetryable = retryable;
        return this;
    }



}
