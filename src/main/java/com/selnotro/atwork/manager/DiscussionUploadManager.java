package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;

/**
 * Files of discussions: a file sent in a discussion goes up to the media centre for the
 * discussion's files as well.
 */
public class DiscussionUploadManager {

    private static final DiscussionUploadManager sInstance = new DiscussionUploadManager();

    public static DiscussionUploadManager getInstance() {
        return sInstance;
    }

    /**
     * Uploads the file of the message for the discussion session (its media id is the message's
     * delivery id with the discussion's id); retry marks a second attempt of a failed upload.
     */
    public void uploadFile(Context context, Session session, FileTransferChatMessage fileMessage, boolean retry) {
        if (null == session || null == fileMessage.filePath) {
            return;
        }
        MediaRequestBuilder builder = MediaRequestBuilder.create()
                .setMsgId(session.identifier + "-" + fileMessage.deliveryId)
                .setFilePath(fileMessage.filePath)
                .setType(MediaCenterNetManager.FILE_UPLOAD_TYPE);
        MediaCenterNetManager.uploadFile(context, builder);
    }

    /**
     * The page images of the media's online preview (the server turns the file of that type into
     * pages), on the main thread.
     */
    public void fetchPreviewImages(Context context, String mediaId, String fileType, com.selnotro.atwork.api.sdk.dropbox.DropboxRequestCallbacks.OnPreviewListener listener) {
        String url = com.selnotro.atwork.api.sdk.config.ApiUrlConfig.getInstance().buildUrl(String.format("medias/%s/preview?type=%s&access_token=%s", mediaId, fileType,
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context)));
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
            com.selnotro.atwork.api.sdk.net.ApiResponse response = com.selnotro.atwork.api.sdk.net.HttpClient.getInstance().get(url);
            java.util.List<String> pages = new java.util.ArrayList<>();
            int status = response.status;
            String error = response.error;
            if (response.isNetSuccess()) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(response.result);
                    status = json.optInt("status", -1);
                    error = json.optString("message");
                    org.json.JSONArray result = json.optJSONArray("result");
                    for (int i = 0; null != result && i < result.length(); i++) {
                        pages.add(result.getString(i));
                    }
                } catch (org.json.JSONException e) {
                    status = -1;
                }
            }
            final int code = status;
            final String message = error;
            main.post(() -> {
                if (0 == code) {
                    listener.onPreviewListFetched(pages);
                } else {
                    listener.networkFail(code, message);
                }
            });
        });
    }

    /** The folder path of the disk entry from the disk's root, e.g. "/Docs/", built from the stored parents. */
    public String getDropboxFilePath(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        StringBuilder path = new StringBuilder("/");
        String parentId = dropbox.mParentId;
        for (int depth = 0; null != parentId && !parentId.isEmpty() && depth < 64; depth++) {
            com.selnotro.atwork.infrastructure.model.Dropbox parent = com.velbevan.db.service.dao.DropboxRepository.getInstance().queryDropboxByFileId(parentId);
            if (null == parent) {
                break;
            }
            path.insert(0, "/" + parent.mFileName);
            parentId = parent.mParentId;
        }
        return path.toString();
    }

    /** The largest file that may be uploaded to the disk of the source, in bytes (the server's limit, 200 MB). */
    public long getMaxUploadSize(Context context, String sourceId, com.selnotro.atwork.infrastructure.model.Dropbox.SourceType sourceType) {
        return 200L * 1024 * 1024;
    }

    /** Whether a file of the size is over the limit, telling the user so; a limit of -1 is none. */
    public boolean isFileSizeOverLimit(long size, long maxSize) {
        if (-1 != maxSize && size > maxSize) {
            com.selnotro.atwork.utils.ToastUtil.showFormattedToastById(com.selnotro.atwork.R.string.max_single_select_file_size,
                    com.selnotro.atwork.utils.FileSizeFormatter2.formatSize(maxSize));
            return true;
        }
        return false;
    }
}
