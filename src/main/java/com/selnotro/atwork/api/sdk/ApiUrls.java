package com.selnotro.atwork.api.sdk;

import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.config.ApiUrlConfig;

/**
 * URL templates of the message history and cloud disk (dropbox) endpoints, on the configured base
 * address. Callers fill the %s placeholders with String.format in the order each comment lists.
 */
public class ApiUrls {

    /**
     * Detail templates by kind: 0 for files, 1 for folders. Both take domain id, source type,
     * source id and token.
     */
    private static final String[] FILE_DETAIL_PATHS = {
            "domains/%s/%s/%s/pan/files/detail?access_token=%s",
            "domains/%s/%s/%s/pan/folders/detail?access_token=%s"
    };

    private static final ApiUrls sInstance = new ApiUrls();

    private ApiUrls() {
    }

    public static ApiUrls getInstance() {
        return sInstance;
    }

    private String build(String path) {
        return ApiUrlConfig.getInstance().buildUrl(path);
    }

    /**
     * org code, app id, offset, limit, token
     */
    public String getQueryMessageHistoryUrl() {
        return build("organizations/%s/apps/%s/messages?skip=%s&limit=%s&access_token=%s");
    }

    /**
     * user id, message id, token
     */
    public String getFetchMessageUrl() {
        return build("users/%s/messages/%s?access_token=%s");
    }

    /**
     * message id, token
     */
    public String getConfirmEmergencyMessageUrl() {
        return build("messages/%s/emergency-confirm?access_token=%s");
    }

    /**
     * token
     */
    public String getUrlOperationUrl() {
        return build("messages/url-operations?access_token=%s");
    }

    /**
     * domain id, source type, source id, last refresh time, offset, limit, token
     */
    public String getQueryFilesUrl() {
        return build("domains/%s/%s/%s/pan?refresh_time=%s&skip=%s&limit=%s&access_token=%s");
    }

    /**
     * domain id, source type, source id, token; index picks the kind (0 files, 1 folders)
     */
    public String getFileDetailUrl(int index) {
        return build(FILE_DETAIL_PATHS[index]);
    }

    /**
     * domain id, source type, source id, token
     */
    public String getFolderItemsUrl() {
        return build("domains/%s/%s/%s/pan/items?access_token=%s");
    }

    /**
     * domain id, source type, source id, token
     */
    public String getSharedFilesUrl() {
        return build("domains/%s/%s/%s/pan/shared?access_token=%s");
    }

    /**
     * domain id, source type, source id, token
     */
    public String getRecentFilesUrl() {
        return build("domains/%s/%s/%s/pan/recent?access_token=%s");
    }

    /**
     * domain id, source type, source id, target source (type/id), token
     */
    public String getMoveFileUrl() {
        return build("domains/%s/%s/%s/pan/move/%s?access_token=%s");
    }

    /**
     * domain id, source type, source id, token
     */
    public String getPanOperationUrl() {
        return build("domains/%s/%s/%s/pan/%s?access_token=%s");
    }

    /**
     * domain id, source type, source id, token
     */
    public String getFilesBySourceUrl() {
        return build("domains/%s/%s/%s/pan/sources?access_token=%s");
    }

    /**
     * domain id, source id, token
     */
    public String getSourceFilesUrl() {
        return build("domains/%s/sources/%s/pan?access_token=%s");
    }

    /**
     * domain id, source type, source id, parent folder id, token
     */
    public String getFilesWithInfoUrl() {
        return build("domains/%s/%s/%s/pan/%s/info?access_token=%s");
    }

    /**
     * The search address: urlStart (a path ending in "?") on the base address, then each filter
     * that has a value as name=value, then the token.
     */
    public String buildSearchPanFilesUrl(String urlStart, String parentId, String fileType, String name, String lastRefreshTime, String kind, String ownerId, String creatorId, boolean isArchive, String sortBy, String desc, String keywords, String accessToken) {
        StringBuilder url = new StringBuilder(build(urlStart));
        appendParam(url, "parent", parentId);
        appendParam(url, "type", fileType);
        appendParam(url, "name", name);
        appendParam(url, "refresh_time", lastRefreshTime);
        appendParam(url, "kind", kind);
        appendParam(url, "owner", ownerId);
        appendParam(url, "creator", creatorId);
        appendParam(url, "archive", String.valueOf(isArchive));
        appendParam(url, "sort", sortBy);
        appendParam(url, "desc", desc);
        appendParam(url, "keywords", keywords);
        url.append("access_token=").append(accessToken);
        return url.toString();
    }

    private static void appendParam(StringBuilder url, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.append(key).append("=").append(value).append("&");
        }
    }
}
