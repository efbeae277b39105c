/*
 * Serves the file side of discussions and of the shared disk: it uploads a discussion file to the
 * media centre, fetches preview pages, walks stored parents to build folder paths, checks size
 * limits and edit rights, and downloads, fetches, deletes, renames or forwards disk entries. Every
 * network call runs on MediaCenterNetManager.MEDIA_EXECUTOR, and its result is posted back to the
 * main thread through a main-looper Handler before any listener or callback is called. Downloads
 * share state keyed by file id: the running entry, the latest listener, and the pause and resume
 * marks. These are instance fields of the single instance, so every caller of getInstance sees the
 * same downloads.
 */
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

    /**
     * Created eagerly when the class loads. Because the download maps and sets are instance
     * fields, they live as long as this one object does.
     */
    private static final DiscussionUploadManager sInstance = new DiscussionUploadManager();

    public static DiscussionUploadManager getInstance() {
        return sInstance;
    }

    /**
     * Uploads the file of the message for the discussion session (its media id is the message's
     * delivery id with the discussion's id); retry marks a second attempt of a failed upload.
     */
    public void uploadFile(Context context, Session session, FileTransferChatMessage fileMessage, boolean retry) {
        // Without a session or a file path nothing is uploaded and nothing is reported.
        // fileMessage itself must not be null, since its filePath is read here.
        if (null == session || null == fileMessage.filePath) {
            return;
        }
        // For example, session identifier "d1" and delivery id "abc" give the media id "d1-abc".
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
        // The URL, including the access token, is built on the calling thread before the worker
        // starts, so it uses the token current at call time.
        String url = com.selnotro.atwork.api.sdk.config.ApiUrlConfig.getInstance().buildUrl(String.format("medias/%s/preview?type=%s&access_token=%s", mediaId, fileType,
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context)));
        // The worker hands its result to this Handler, so the listener is only called on the main
        // thread.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
            com.selnotro.atwork.api.sdk.net.ApiResponse response = com.selnotro.atwork.api.sdk.net.HttpClient.getInstance().get(url);
            java.util.List<String> pages = new java.util.ArrayList<>();
            // These start as the transport outcome. When the HTTP call succeeds, they are replaced
            // by the status and message fields in the JSON body.
            int status = response.status;
            String error = response.error;
            if (response.isNetSuccess()) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(response.result);
                    // A body without "status" yields -1, which later goes to networkFail.
                    status = json.optInt("status", -1);
                    error = json.optString("message");
                    org.json.JSONArray result = json.optJSONArray("result");
                    // A missing "result" array skips the loop. A body with status 0 and no pages
                    // therefore still reaches onPreviewListFetched, with an empty list.
                    for (int i = 0; null != result && i < result.length(); i++) {
                        pages.add(result.getString(i));
                    }
                } catch (org.json.JSONException e) {
                    // A malformed body forces -1, so any pages already added are dropped and
                    // networkFail is called instead.
                    status = -1;
                }
            }
            // The values are copied into finals so the main-thread lambda can capture them.
            final int code = status;
            final String message = error;
            main.post(() -> {
                // Only status 0 counts as success. Any other code, including an HTTP failure code,
                // goes to networkFail with the message.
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
        // Each parent is prepended as "/" plus its name. An entry in "Sub" under "Docs" first
        // becomes "/Sub/" and then "/Docs/Sub/". A root entry stays "/".
        StringBuilder path = new StringBuilder("/");
        String parentId = dropbox.mParentId;
        // The 64-step cap bounds the walk if the stored parent ids form a loop.
        for (int depth = 0; null != parentId && !parentId.isEmpty() && depth < 64; depth++) {
            com.selnotro.atwork.infrastructure.model.Dropbox parent = com.velbevan.db.service.dao.DropboxRepository.getInstance().queryDropboxByFileId(parentId);
            // A parent missing from the local repository ends the walk, so the path holds only the
            // parents known on the device.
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
        // With maxSize 200 MB and a size of 210 MB, the toast shows the formatted limit and true
        // is returned. A maxSize of -1 skips the check.
        if (-1 != maxSize && size > maxSize) {
            com.selnotro.atwork.utils.ToastUtil.showFormattedToastById(com.selnotro.atwork.R.string.max_single_select_file_size,
                    com.selnotro.atwork.utils.FileSizeFormatter2.formatSize(maxSize));
            return true;
        }
        return false;
    }

    /** Hears a disk download, on the main thread. */
    public interface DownloadListener {
        void onDownloadStart(com.selnotro.atwork.infrastructure.model.Dropbox dropbox);

        void onProgress(long currentProgress);

        void onDownloadSuccess(com.selnotro.atwork.infrastructure.model.Dropbox dropbox);

        void onDownloadFail(com.selnotro.atwork.infrastructure.model.Dropbox dropbox);
    }

    /**
     * Entries whose download is in flight. An id is added when a download starts and removed on
     * the main thread once its result is posted.
     */
    private final java.util.Map<String, com.selnotro.atwork.infrastructure.model.Dropbox> mDownloads = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The listener most recently given for each file id. Each downloadDropbox call replaces it, so
     * progress and results go to the newest caller.
     */
    private final java.util.Map<String, DownloadListener> mDownloadListeners = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Ids asked to pause. The mark is cleared when the download is started again or when the
     * paused run ends.
     */
    private final java.util.Set<String> mPaused = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /**
     * Ids started again while their earlier run was still in flight. When that run ends without
     * success, this mark makes it start a fresh download.
     */
    private final java.util.Set<String> mResumed = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    private final android.os.Handler mMainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** Whether the disk may be changed (it is not read-only). */
    public static boolean canOperate(com.selnotro.atwork.infrastructure.model.voip.DropboxConfig config) {
        // A missing config counts as writable.
        return null == config || !config.mReadOnly;
    }

    /** Whether the login user may rename, move or delete the entry: the disk is writable, or the user made the entry. */
    public boolean isOpsAllowed(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox, String sourceId) {
        // The disk's config is looked up by the source id. The creator test requires
        // getLoginUserId to return a non-null id.
        return canOperate(DropboxManager.getInstance().getDropboxConfig(context, sourceId))
                || com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context).equals(dropbox.mCreator);
    }

    /** Whether the entry lies in a folder that is read-only. */
    public static boolean isInNoRightFolder(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        // An entry without a parent never counts. The parent id is used as the source id for the
        // config lookup.
        return !android.text.TextUtils.isEmpty(dropbox.mParentId) && !canOperate(DropboxManager.getInstance().getDropboxConfig(context, dropbox.mParentId));
    }

    /** The name without its extension. */
    public String getDisplayFileName(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        String name = dropbox.mFileName;
        String suffix = "." + dropbox.mExtension;
        // For example, "Report.PDF" with extension "pdf" matches ".pdf" regardless of case and
        // gives "Report". A null extension returns the name unchanged. mFileName must not be null.
        return null != dropbox.mExtension && name.toLowerCase().endsWith(suffix.toLowerCase()) ? name.substring(0, name.length() - suffix.length()) : name;
    }

    public void updateDropbox(com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        com.velbevan.db.service.dao.DropboxRepository.getInstance().insertOrUpdate(dropbox);
    }

    public void removeLocalDropbox(Context context, java.util.List<String> fileIds) {
        for (String fileId : fileIds) {
            com.velbevan.db.service.dao.DropboxRepository.getInstance().deleteDropbox(fileId);
        }
    }

    /**
     * Downloads the entry's media into the user's saved disk files (a paused download goes on
     * from where it stopped); a download already running for the entry gets the listener instead.
     */
    public void downloadDropbox(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox, DownloadListener listener) {
        String id = dropbox.mFileId;
        // The listener is stored before anything else, so a download already running reports to
        // this caller from now on.
        mDownloadListeners.put(id, listener);
        // remove returns true only when the id had been paused, which marks this call as a resume.
        boolean resumed = mPaused.remove(id);
        com.selnotro.atwork.infrastructure.model.Dropbox running = mDownloads.get(id);
        // A run still in flight, for example a paused one whose cancel has not yet finished, is
        // not started twice. On resume it is flagged in mResumed, and its completion handler
        // restarts it.
        if (null != running) {
            if (resumed) {
                mResumed.add(id);
            }
            listener.onDownloadStart(running);
            return;
        }
        // The entry is registered before the worker is queued, so a repeat call made meanwhile
        // takes the running branch above.
        dropbox.downloadStatus = com.selnotro.atwork.infrastructure.model.Dropbox.DownloadStatus.Downloading;
        mDownloads.put(id, dropbox);
        listener.onDownloadStart(dropbox);
        // The extension is added back to the display name, so the saved file keeps it.
        String name = getDisplayFileName(context, dropbox) + (android.text.TextUtils.isEmpty(dropbox.mExtension) ? "" : "." + dropbox.mExtension);
        String path = com.selnotro.atwork.infrastructure.utils.FileUtils.getInstance().getDropboxSavePath(
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserUserName(context), name);
        String url = String.format(com.selnotro.atwork.api.sdk.ApiEndpoints.getInstance().getMediaDownloadUrl(), dropbox.mMediaId,
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
            // If the entry is paused before the worker runs, no request is made. The null response
            // leads to not done, and the paused branch below then sets the status to Pause.
            com.selnotro.atwork.api.sdk.net.ApiResponse response = mPaused.contains(id) ? null
                    : com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(id, url, (current, total) -> mMainHandler.post(() -> {
                DownloadListener progressListener = mDownloadListeners.get(id);
                if (null != progressListener) {
                    progressListener.onProgress((long) current);
                }
            }), path + ".part", true);
            // Success needs both a successful HTTP result and a successful rename of the ".part"
            // file to the target.
            boolean done = null != response && response.isNetSuccess() && new java.io.File(path + ".part").renameTo(new java.io.File(path));
            mMainHandler.post(() -> {
                // The entry is removed before the listener is taken, so a restart from here starts
                // a new download and is not treated as already running.
                mDownloads.remove(id);
                DownloadListener resultListener = mDownloadListeners.remove(id);
                // The restart happens only when a resume arrived during this run, the run failed,
                // no new pause came, and a listener is present. The call then starts over with
                // that listener and skips the status update below.
                if (mResumed.remove(id) && !done && !mPaused.contains(id) && null != resultListener) {
                    downloadDropbox(context, dropbox, resultListener);
                    return;
                }
                if (done) {
                    dropbox.mLocalPath = path;
                    dropbox.downloadedSize = dropbox.mFileSize;
                    dropbox.downloadStatus = com.selnotro.atwork.infrastructure.model.Dropbox.DownloadStatus.Downloaded;
                } else {
                    // A failed run that had been paused ends as Pause, and its pause mark is
                    // cleared. Any other failure ends as Fail.
                    dropbox.downloadStatus = mPaused.remove(id) ? com.selnotro.atwork.infrastructure.model.Dropbox.DownloadStatus.Pause
                            : com.selnotro.atwork.infrastructure.model.Dropbox.DownloadStatus.Fail;
                }
                // The outcome is saved to the repository on every path except a restart.
                updateDropbox(dropbox);
                if (null != resultListener) {
                    if (done) {
                        resultListener.onDownloadSuccess(dropbox);
                    } else {
                        resultListener.onDownloadFail(dropbox);
                    }
                }
            });
        });
    }

    /** Stops the entry's download, keeping what came so far. */
    public void pauseDownload(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        // The status changes at once. The pause mark is added before cancel, so the worker's
        // completion treats the end of the run as a pause.
        dropbox.downloadStatus = com.selnotro.atwork.infrastructure.model.Dropbox.DownloadStatus.Pause;
        mPaused.add(dropbox.mFileId);
        com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil.getInstance().cancel(dropbox.mFileId);
    }

    public void removeDownloadListener(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        mDownloadListeners.remove(dropbox.mFileId);
    }

    /** The entry as the server has it now. */
    public void fetchDropbox(Context context, com.selnotro.atwork.infrastructure.model.Dropbox dropbox, com.selnotro.atwork.api.sdk.ResponseCallback<com.selnotro.atwork.infrastructure.model.Dropbox> callback) {
        MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
            com.selnotro.atwork.api.sdk.net.ApiResponse response = com.selnotro.atwork.api.sdk.dropbox.DropboxApi.getInstance().getFileDetail(context, dropbox.mDomainId,
                    dropbox.mSourceType.toString(), dropbox.mSourceId, 0, new com.google.gson.Gson().toJson(java.util.Collections.singletonMap("ids", java.util.Collections.singletonList(dropbox.mFileId))), null);
            com.selnotro.atwork.infrastructure.model.Dropbox fetched = null;
            try {
                org.json.JSONArray array = new org.json.JSONArray(com.selnotro.atwork.api.sdk.util.JsonFieldParser.extractResult(response.result));
                fetched = 0 < array.length() ? com.selnotro.atwork.infrastructure.model.Dropbox.parseFromJson(array.getJSONObject(0)) : null;
            } catch (Exception e) {
                fetched = null;
            }
            // The callback succeeds only when the API call succeeded and a first entry was parsed.
            // An empty array or a parse error goes to fail with the response's status and error.
            final com.selnotro.atwork.infrastructure.model.Dropbox result = response.isSuccess() ? fetched : null;
            mMainHandler.post(() -> {
                if (null != result) {
                    callback.onSuccess(result);
                } else {
                    callback.fail(response.status, response.error);
                }
            });
        });
    }

    public void deleteDropbox(Context context, java.util.List<String> fileIds, String parentId, String domainId, com.selnotro.atwork.infrastructure.model.Dropbox.SourceType sourceType,
                              String sourceId, com.selnotro.atwork.api.sdk.dropbox.DropboxRequestCallbacks.OnDeleteListener listener) {
        MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
            com.selnotro.atwork.api.sdk.net.ApiResponse response = com.selnotro.atwork.api.sdk.dropbox.DropboxApi.getInstance().deleteFiles(context, domainId, sourceType, sourceId, fileIds);
            java.util.List<com.selnotro.atwork.infrastructure.model.Dropbox> removed = new java.util.ArrayList<>();
            try {
                // If the body cannot be parsed, the removed list stays empty. Success is still
                // decided by response.isSuccess alone.
                org.json.JSONArray array = new org.json.JSONArray(com.selnotro.atwork.api.sdk.util.JsonFieldParser.extractResult(response.result));
                for (int i = 0; i < array.length(); i++) {
                    removed.add(com.selnotro.atwork.infrastructure.model.Dropbox.parseFromJson(array.getJSONObject(i)));
                }
            } catch (Exception ignored) {
                // nothing listed
            }
            mMainHandler.post(() -> {
                if (response.isSuccess()) {
                    listener.onDeleteSuccess(removed);
                } else {
                    listener.onDeleteFail(response.status);
                }
            });
        });
    }

    /** Asks for the new name, then renames the entry on the server and here. */
    public void renameDropbox(android.app.Activity activity, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        android.widget.EditText input = new android.widget.EditText(activity);
        input.setText(dropbox.mFileName);
        new android.app.AlertDialog.Builder(activity).setTitle(com.selnotro.atwork.R.string.rename).setView(input).setNegativeButton(com.selnotro.atwork.R.string.cancel, null)
                .setPositiveButton(com.selnotro.atwork.R.string.ok, (dialog, which) -> {
                    // A name that is empty after trimming sends no request.
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        return;
                    }
                    Context context = activity.getApplicationContext();
                    MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
                        com.selnotro.atwork.api.sdk.net.ApiResponse response = com.selnotro.atwork.api.sdk.dropbox.DropboxApi.getInstance().renameFile(context, dropbox.mDomainId,
                                dropbox.mSourceType, dropbox.mSourceId, dropbox.mFileId, name);
                        mMainHandler.post(() -> {
                            if (!response.isSuccess()) {
                                com.selnotro.atwork.utils.ErrorHandleUtil.handleError(com.selnotro.atwork.utils.ErrorHandleUtil.Module.Dropbox, response.status, response.error);
                                return;
                            }
                            // The local name changes only after the server accepts the rename.
                            // Failures go to ErrorHandleUtil instead.
                            dropbox.mFileName = name;
                            updateDropbox(dropbox);
                            // Tells the disk screens to reload, so they show the new name.
                            com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity.sendDropboxDataFresh();
                        });
                    });
                }).show();
    }

    /** Passes the entry's file on to a chat the user picks. */
    public void sendToContact(android.app.Activity activity, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        FileTransferChatMessage message = new FileTransferChatMessage();
        // A fresh random delivery id and the current time make this a new message rather than a
        // copy of an existing one.
        message.deliveryId = java.util.UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.mBodyType = "FILE";
        message.mediaId = dropbox.mMediaId;
        message.name = dropbox.mFileName;
        message.size = dropbox.mFileSize;
        // The local path may be empty when the entry was never downloaded. Only the media id then
        // points at the file.
        message.filePath = dropbox.mLocalPath;
        message.fileType = com.selnotro.atwork.infrastructure.model.file.FileData.getFileTypeByExtension(dropbox.mExtension);
        java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> messages = new java.util.ArrayList<>();
        messages.add(message);
        com.selnotro.atwork.modules.group.module.TransferMessageControlAction action = new com.selnotro.atwork.modules.group.module.TransferMessageControlAction();
        action.setChatPostMessages(messages);
        action.setTransferMessageMode(com.selnotro.atwork.modules.group.module.TransferMessageMode.FORWARD);
        activity.startActivity(com.selnotro.atwork.modules.group.activity.TransferMessageActivity.Companion.getIntent(activity, action));
    }

    /**
     * A new mail carrying the entry's file as an attachment (K9MailHelper.sendDropboxByEmail), the
     * file downloaded first when there is no local copy.
     */
    public void sendEmail(android.app.Activity activity, android.support.v4.app.Fragment fragment, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        // A recorded path is not enough: the file must still exist on disk for the mail to be sent
        // directly.
        if (!android.text.TextUtils.isEmpty(dropbox.mLocalPath) && new java.io.File(dropbox.mLocalPath).exists()) {
            com.selnotro.atwork.utils.K9MailHelper.sendDropboxByEmail(activity, fragment, dropbox);
            return;
        }
        // If a download of this entry is already running, this listener replaces the current one,
        // so the earlier caller stops hearing about it.
        downloadDropbox(activity, dropbox, new DownloadListener() {
            public void onDownloadStart(com.selnotro.atwork.infrastructure.model.Dropbox started) {
            }

            public void onProgress(long currentProgress) {
            }

            public void onDownloadSuccess(com.selnotro.atwork.infrastructure.model.Dropbox done) {
                com.selnotro.atwork.utils.K9MailHelper.sendDropboxByEmail(activity, fragment, done);
            }

            public void onDownloadFail(com.selnotro.atwork.infrastructure.model.Dropbox failed) {
                com.selnotro.atwork.utils.ToastUtil.showToastById(com.selnotro.atwork.R.string.dropbox_network_error);
            }
        });
    }

    /** The entry's attributes: name, size, creator, time and folder. */
    public void showFileAttr(android.support.v4.app.Fragment fragment, com.selnotro.atwork.infrastructure.model.Dropbox dropbox) {
        com.selnotro.atwork.modules.dropbox.component.FileProfileDialog dialog = new com.selnotro.atwork.modules.dropbox.component.FileProfileDialog();
        dialog.setArguments(dialog.createArguments(dropbox));
        dialog.show(fragment.getFragmentManager(), "file_profile");
    }
}
