/*
 * Builds authenticated request URLs for cloud-disk endpoints, sends them through the shared
 * HttpClient and returns its ApiResponse. Every public method reads the logged-in user's access
 * token from LoginUserInfo. It fills that token, with the domain, source type and source id, into
 * a template from ApiUrls, then issues a GET or a POST with a prepared string body. Write
 * operations go through operate, which posts a Gson-built JSON body to a URL that differs only in
 * its operation segment. getFilesWithInfo alone parses the reply and attaches a DropboxResponse to
 * it.
 */
package com.selnotro.atwork.api.sdk.dropbox;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiUrls;
import com.selnotro.atwork.api.sdk.dropbox.responseJson.DropboxResponse;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.BaseApi;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxApi extends BaseApi {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares this one object.
     */
    private static DropboxApi sInstance = new DropboxApi();

    public static DropboxApi getInstance() {
        return sInstance;
    }

    /**
     * 获取云盘文件列表
     */
    public ApiResponse queryFiles(Context context, String domainId, String sourceType, String sourceId, DropboxConfig config, int offset, int limit) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // String.format fills placeholders by position, so these arguments must keep the
        // template's order: domain, type, source id, last refresh time, offset, limit and token. A
        // null config sends -1 as the refresh time.
        String url = String.format(ApiUrls.getInstance().getQueryFilesUrl(), domainId, sourceType, sourceId, null == config ? -1L : config.mLastRefreshTime, offset, limit, accessToken);
        return HttpClient.getInstance().get(url);
    }

    public ApiResponse searchPanFiles(Context context, String domainId, String sourceType, String sourceId, String parentId, String fileType, String name, String lastRefreshTime, String kind, String ownerId, String creatorId, boolean isArchive, String sortBy, String desc, String keywords, DropboxConfig config) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // Gives a path prefix such as domains/d1/t1/u1/pan? for domain d1, type t1 and id u1. The
        // trailing question mark leaves it ready for the query part that buildSearchPanFilesUrl
        // adds from the filters and token.
        String urlStart = String.format("domains/%s/%s/%s/pan?", domainId, sourceType, sourceId);
        String url = ApiUrls.getInstance().buildSearchPanFilesUrl(urlStart, parentId, fileType, name, lastRefreshTime, kind, ownerId, creatorId, isArchive, sortBy, desc, keywords, accessToken);
        return HttpClient.getInstance().get(url);
    }

    /**
     * 获取云盘中一个文件的详情
     */
    public ApiResponse getFileDetail(Context context, String domainId, String sourceType, String sourceId, int index, String fileIds, DropboxConfig config) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // index picks which detail template ApiUrls returns, and the file ids travel as the POST
        // body rather than in the URL.
        String url = String.format(ApiUrls.getInstance().getFileDetailUrl(index), domainId, sourceType, sourceId, accessToken);
        return HttpClient.getInstance().post(url, fileIds);
    }

    /**
     * 获取指定目录下，一个或多个文件信息（如有父文件夹ID，则该文件夹下所有文件信息）
     */
    public ApiResponse getFolderItems(Context context, String domainId, String sourceType, String sourceId, String fileInfo, DropboxConfig config) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiUrls.getInstance().getFolderItemsUrl(), domainId, sourceType, sourceId, accessToken);
        return HttpClient.getInstance().post(url, fileInfo);
    }

    /**
     * 获取指定目录下，一个或多个文件信息（如有父文件夹ID，则该文件夹下所有文件信息）
     */
    public ApiResponse getSharedFiles(Context context, String domainId, String sourceType, String sourceId, String fileInfo) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiUrls.getInstance().getSharedFilesUrl(), domainId, sourceType, sourceId, accessToken);
        return HttpClient.getInstance().post(url, fileInfo);
    }

    public ApiResponse getRecentFiles(Context context, String domainId, String sourceType, String sourceId, String lastRefreshTime) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiUrls.getInstance().getRecentFilesUrl(), domainId, sourceType, sourceId, accessToken);
        // The refresh time goes out as the raw POST body, not as a URL parameter; getFilesBySource
        // does the same.
        return HttpClient.getInstance().post(url, lastRefreshTime);
    }

    /**
     * 移动或者复制文件
     */
    public ApiResponse moveFile(Context context, String domainId, String sourceType, String sourceId, String targetSourceWithId, String fileInfo) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // targetSourceWithId fills its own slot, between the source id and the token.
        String url = String.format(ApiUrls.getInstance().getMoveFileUrl(), domainId, sourceType, sourceId, targetSourceWithId, accessToken);
        return HttpClient.getInstance().post(url, fileInfo);
    }

    /**
     * 获取指定源文件夹下的所有文件
     */
    public ApiResponse getFilesBySource(Context context, String domainId, Dropbox.SourceType type, String sourceId, String lastRefreshTime) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // The enum's toString() text becomes the source-type path segment.
        String url = String.format(ApiUrls.getInstance().getFilesBySourceUrl(), domainId, type.toString(), sourceId, accessToken);
        return HttpClient.getInstance().post(url, lastRefreshTime);
    }

    /**
     * 获取所有指定文件夹下的所有文件
     */
    public ApiResponse getSourceFiles(Context context, String domainId, String sourceId) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // Unlike the other templates, this one takes only the domain, the source id and the token,
        // with no source type.
        String url = String.format(ApiUrls.getInstance().getSourceFilesUrl(), domainId, sourceId, accessToken);
        return HttpClient.getInstance().get(url);
    }

    /**
     * 获取目录信息，目录下的文件
     */
    public ApiResponse getFilesWithInfo(Context context, String domainId, String sourceType, String sourceId, String parentId) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiUrls.getInstance().getFilesWithInfoUrl(), domainId, sourceType, sourceId, parentId, accessToken);

        ApiResponse apiResponse = HttpClient.getInstance().get(url);
        // Parsing is tried only when isNetSuccess() is true; otherwise the response is returned
        // untouched.
        if (apiResponse.isNetSuccess()) {
            DropboxResponse dropboxResponse = JsonUtil.fromJson(apiResponse.result, DropboxResponse.class);
            // Gson yields null for a body it cannot map, and the plain response then goes back
            // with no parsed result attached.
            if (null == dropboxResponse) {
                return apiResponse;
            }

            String result = apiResponse.result;
            // The dropbox object is rebuilt from the extracted result string with
            // Dropbox.parseFromJson instead of being left to Gson's field mapping.
            String dropboxStr = JsonFieldParser.extractResult(result);
            try {
                // An empty extracted string skips parsing, so dropbox keeps whatever fromJson set.
                if (!StringUtils.isEmpty(dropboxStr)) {
                    dropboxResponse.dropbox = Dropbox.parseFromJson(new JSONObject(dropboxStr));
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged and the response is still attached below. If
                // dropbox stayed null, its isLegal returns false.
                e.printStackTrace();
            }

            apiResponse.setResultResponse(dropboxResponse);
        }

        return apiResponse;
    }

    /**
     * A disk operation ("folders", "files", "rename" or "delete") on the source, the body as JSON.
     */
    private ApiResponse operate(Context context, String domainId, Dropbox.SourceType type, String sourceId, String operation, String body) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // The operation name becomes a path segment between the source id and the token, so
        // "rename" and "delete" reach different endpoints on the same base.
        String url = String.format(ApiUrls.getInstance().getPanOperationUrl(), domainId, type.toString(), sourceId, operation, accessToken);
        return HttpClient.getInstance().post(url, body);
    }

    /** 新建文件夹 */
    public ApiResponse createFolder(Context context, String domainId, Dropbox.SourceType type, String sourceId, String parentId, String name) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("name", name);
        // A null parent is sent as an empty string, so the key is always present as a string
        // value.
        body.addProperty("parent", null == parentId ? "" : parentId);
        return operate(context, domainId, type, sourceId, "folders", body.toString());
    }

    /** 登记上传到媒体中心的文件 */
    public ApiResponse addFile(Context context, String domainId, Dropbox.SourceType type, String sourceId, String parentId, String name, long size, String mediaId) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("name", name);
        body.addProperty("parent", null == parentId ? "" : parentId);
        // Size is written as a JSON number, so 2048 becomes "size":2048.
        body.addProperty("size", size);
        body.addProperty("media_id", mediaId);
        return operate(context, domainId, type, sourceId, "files", body.toString());
    }

    /** 重命名 */
    public ApiResponse renameFile(Context context, String domainId, Dropbox.SourceType type, String sourceId, String fileId, String name) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("file_id", fileId);
        body.addProperty("name", name);
        return operate(context, domainId, type, sourceId, "rename", body.toString());
    }

    /** 删除文件或文件夹（连同其内容） */
    public ApiResponse deleteFiles(Context context, String domainId, Dropbox.SourceType type, String sourceId, java.util.List<String> fileIds) {
        // The list is wrapped under a single key, so ids a and b are posted as {"ids":["a","b"]}.
        return operate(context, domainId, type, sourceId, "delete", new com.google.gson.Gson().toJson(java.util.Collections.singletonMap("ids", fileIds)));
    }
}
