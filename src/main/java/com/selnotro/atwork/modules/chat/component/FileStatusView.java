/*
 * Shows one file message from a chat as a full-page view and drives its upload and download. It
 * offers download, resend, cancel, open, share, forward, save-to-Dropbox and online page preview,
 * using the message's fileStatus, chatStatus and expiry time. setChatMessage is the entry point:
 * it stores the message, re-attaches listeners to any transfer the MediaCenterNetManager is
 * already running, then draws the screen through refreshView. Click handlers and the nested upload
 * and download callbacks change the shared message in place. They then call saveAndNotifyMessage
 * to persist it and broadcast a refresh, and redraw with refreshView.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevan.db.service.repository.DbService;
import com.velbevan.webview.WebViewHelper;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxRequestCallbacks;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.model.file.FileDataList.FileListItem;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.manager.DiscussionUploadManager;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.MultipartChatHelper;
import com.selnotro.atwork.modules.chat.send.ChatAccessChecker;
import com.selnotro.atwork.modules.chat.send.FileDownloadNotifier;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.transfer.FileTransferTaskManager;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewImageAdapter;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.utils.FileOpenHelper;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileStatusView extends LinearLayout {

    /**
     * The message being shown; every handler and callback reads and writes its status, progress,
     * path and mediaId directly, so it must be set through setChatMessage before any click can
     * happen.
     */
    private FileTransferChatMessage mFileMessage;
    /**
     * Session identifier, used for access checks, the watermark and the FileTransferTaskManager
     * download bookkeeping.
     */
    private String mSessionId;
    private ImageView mIconView;
    private TextView mFileNameView;
    private TextView mReSendView;
    private TextView mOpenWithOthersView;
    private TextView mShareWithOthersView;
    private TextView mOpenLocalView;
    private TextView mActionTipView;
    private View mProgressGroupView;
    private ProgressBar mProgressBar;
    private TextView mProgressLabelView;
    private TextView mProgressTextView;
    private ImageView mCancelButton;
    private ImageView mMoreButton;
    private View mPreviewGroup;
    /**
     * Set when the file sits inside a multipart message; it changes both the transfer key (see
     * getKeyDeliveryId) and where status changes are persisted (see updateMessageRecord).
     */
    private MultipartChatMessage mMultipartMessage;
    /**
     * True when the MediaCenterNetManager already had a download running for this message when the
     * view was bound; while set, the view shows progress, and on success the file is moved from
     * tmpDownloadPath into place.
     */
    private boolean mHasDownloadTask;
    /**
     * Labels are static and read once from application resources when the class loads, so every
     * instance shares them; onResume reloads them so a language change shows up again.
     */
    private static String sReDownloadFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String sOpenByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
    private static String sPreviewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
    private static String sReSendFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String sReSendCancelFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String sFileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
    private static String sDownloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sSendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);

    /**
     * Spinner shown while preview page images are fetched; dismissed in both the success and the
     * failure callback.
     */
    private LoadingDialog2 mLoadingDialog;
    private View mFileDetailGroup;
    private View mButtonGroup;
    private TextView mPreviewOnlineView;
    private Activity mActivity;
    private View mWatermarkView;
    private ViewPagerFixed mPreviewPager;
    private PreviewImageAdapter mPreviewAdapter;
    /**
     * Image URLs returned by the preview fetch; replaced on each preview request together with a
     * fresh adapter.
     */
    private List<String> mPreviewUrls;
    private TextView mPreviewSupportTip;
    private TextView mOverdueTimeView;
    private TextView mOverdueHintView;

    /**
     * initView must run before registerListener, because the listeners are attached to the views
     * it looks up from the inflated layout.
     */
    public FileStatusView(Activity activity) {
        super(activity);
        this.setOrientation(LinearLayout.VERTICAL);
        this.mActivity = activity;
        initView();
        registerListener();
    }

    /**
     * Re-reads all eight static labels from resources; views already showing text keep it until
     * the next refreshView or updateButtonStates call sets it again.
     */
    public void onResume() {
        sReDownloadFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
        sOpenByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
        sPreviewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
        sReSendFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
        sReSendCancelFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        sFileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
        sDownloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
        sSendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    /**
     * Writes a FileData record for the message's local path, so the file is listed among the
     * user's files; isDownload is set to 1 only for downloaded files, and nothing is saved when
     * the path yields no FileData.
     */
    private void saveFileRecord(FileTransferChatMessage message, boolean isDownload) {
        FileListItem fileListItem = new FileListItem(message.filePath);
        FileData fileData = fileListItem.toFileData(fileListItem);
        if (fileData == null) {
            return;
        }

        fileData.from = message.from;
        fileData.to = message.to;
        fileData.mediaId = message.mediaId;
        if (isDownload) {
            fileData.isDownload = 1;
        }
        DbService.getInstance().saveFileData(fileData);
    }

    /**
     * Only acts when the message is SENDING: registers the upload under the transfer key and
     * attaches a new upload callback, so progress and results reach this view. Called both on
     * binding and right after startSendFile.
     */
    private void uploadFileIfSending() {
        if (FileStatus.SENDING.equals(mFileMessage.fileStatus)) {
            MediaCenterNetManager.registerUploadTask(getKeyDeliveryId(), MediaCenterNetManager.UploadType.STATUS_VIEW_FILE);
            MediaCenterNetManager.addUploadListener(new FileStatusViewUploadCallback());
        }
    }

    /**
     * Attaches a download callback and records the task with FileTransferTaskManager when the
     * message is DOWNLOADING or a download was already running; startDownload relies on this by
     * setting DOWNLOADING before calling it.
     */
    private void resumeDownloadIfNeeded() {
        if (FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus) || mHasDownloadTask) {
            MediaCenterNetManager.addDownloadTask(getKeyDeliveryId());
            MediaCenterNetManager.addDownloadListener(new FileStatusViewDownloadCallback());
            FileTransferTaskManager.getInstance().addDownloadingTask(mSessionId, mFileMessage.deliveryId);
        }
    }

    private void registerListener() {
        mOpenLocalView.setOnClickListener(v -> openFileLocally());

        mMoreButton.setOnClickListener(v -> showMorePopup());

        // One button serves both directions: failed, cancelled or unsent outgoing files are
        // resent; otherwise a download starts, unless the status is outside the download group and
        // the file is already on disk.
        mReSendView.setOnClickListener(v -> {
            FileStatus status = mFileMessage.fileStatus;
            if (FileStatus.SEND_CANCEL.equals(status) || FileStatus.SEND_FAIL.equals(status) || FileStatus.NOT_SENT.equals(status)) {
                // After restarting the upload, a local broadcast carrying the message asks other
                // listeners to track the new sending state.
                startSendFile();
                refreshView();
                Intent intent = new Intent("add_sending_listener");
                intent.putExtra("bundle_file_message", mFileMessage);
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
                return;
            }
            // SENDED counts here so a sender can fetch a file again when the local copy is gone;
            // with SENDED and an existing file, the button still triggers a fresh download.
            boolean canReDownload = FileStatus.DOWNLOAD_CANCEL.equals(status) || FileStatus.DOWNLOAD_FAIL.equals(status)
                    || FileStatus.NOT_DOWNLOAD.equals(status) || FileStatus.SENDED.equals(status);
            if (!canReDownload && isFileExists()) {
                return;
            }
            startDownload();
            refreshView();
        });

        mOpenWithOthersView.setOnClickListener(v -> {
            if (StringUtils.isEmpty(mFileMessage.filePath)) {
                return;
            }

            // The extension check is case-insensitive, so "App.APK" also goes to the installer
            // path.
            if (mFileMessage.filePath.toLowerCase().endsWith(".apk")) {
                openApk();
            } else if (DurationFormatter.isVoipMeetingHandling() && (FileData.FileType.File_Audio == mFileMessage.fileType || FileData.FileType.File_Video == mFileMessage.fileType)) {
                ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
            } else {
                openFile();
            }
        });

        mShareWithOthersView.setOnClickListener(v -> {
            if (StringUtils.isEmpty(mFileMessage.filePath)) {
                return;
            }
            shareFile();
        });

        // Cancel asks for confirmation first; the status written depends on whether this side sent
        // or received the file, and the network transfer is cancelled under the transfer key in
        // every case.
        mCancelButton.setOnClickListener(v -> {
            new AtworkAlertDialog(getContext(), AtworkAlertDialog.Type.SIMPLE).setContent(R.string.cancel_file_transfer).setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> {
                new MediaCenterNetManager(AtworkApplication.baseContext);
                // A null chatSendType is treated as the receiving side; only a DOWNLOADING file
                // with no pre-existing task is reset to NOT_DOWNLOAD and saved.
                if (ChatSendType.RECEIVER.equals(mFileMessage.chatSendType) || mFileMessage.chatSendType == null) {
                    if (!mHasDownloadTask && FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus)) {
                        mFileMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                        saveAndNotifyMessage();
                    }
                } else if (ChatSendType.SENDER.equals(mFileMessage.chatSendType)) {
                    if (!mHasDownloadTask) {
                        // For the sender, a message the chat already marked Sended keeps SENDED,
                        // so cancelling an extra download of it does not turn it into an unsent
                        // message; otherwise it becomes SEND_CANCEL and Not_Send.
                        if (ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                            mFileMessage.fileStatus = FileStatus.SENDED;
                        } else {
                            mFileMessage.fileStatus = FileStatus.SEND_CANCEL;
                            mFileMessage.chatStatus = ChatStatus.Not_Send;
                        }
                        saveAndNotifyMessage();
                    }
                }
                MediaCenterNetManager.cancelTransfer(FileStatusView.this.getKeyDeliveryId());

                refreshView();
            }).show();
        });

        // Asks the server for rendered page images of the file by mediaId and type; an empty list
        // closes the spinner and shows nothing.
        mPreviewOnlineView.setOnClickListener(v -> {
            mLoadingDialog.show();
            DiscussionUploadManager.getInstance().fetchPreviewImages(mActivity, mFileMessage.mediaId, mFileMessage.fileType.getString(), new DropboxRequestCallbacks.OnPreviewListener() {
                @Override
                public void onPreviewListFetched(List<String> list) {
                    mLoadingDialog.dismiss();
                    if(CollectionUtil.isEmpty(list)) {
                        return;
                    }
                    showPreviewPager(list);
                }

                @Override
                public void networkFail(int errorCode, String message) {
                    mLoadingDialog.dismiss();
                    // Error code 202401 gets its own conversion-failure toast; every other code
                    // shows the generic Dropbox network error.
                    if (errorCode == 202401) {
                        ToastUtil.showToastById(R.string.file_transform_fail);
                    } else {
                        ToastUtil.showToastById(R.string.dropbox_network_error);
                    }
                }
            });
        });
    }

    /**
     * Runs on binding when auto-download is configured; unlike the button, it never acts while a
     * transfer is running and leaves SENDED files with a present local copy alone.
     */
    private void handleDefaultFileAction() {
        FileStatus status = mFileMessage.fileStatus;
        if (FileStatus.SENDING.equals(status)) {
            return;
        }

        //如果目前处于下载中状态，则无法操作
        if (FileStatus.DOWNLOADING.equals(status) || mHasDownloadTask) {
            return;
        }
        //如果目前无法下载，文件不存在，则允许下载
        boolean canReDownload = FileStatus.DOWNLOAD_CANCEL.equals(status) ||
                FileStatus.DOWNLOAD_FAIL.equals(status)
                || FileStatus.NOT_DOWNLOAD.equals(status);
        if (!canReDownload && isFileExists()) { //如果文件存在
            return;
        }
        startDownload();
        refreshView();
    }

    /**
     * Builds the "more" menu from domain settings: forwarding only when forwarding is enabled,
     * save-to-Dropbox only when chatting in this session is allowed.
     */
    private void showMorePopup() {
        PopUpView popUpView = new PopUpView(getContext());
        if (DomainSettingsManager.getInstance().isForwardEnabled()) {
            popUpView.addPopItem(R.mipmap.icon_share, R.string.forwarding_item, 0);
        }

        if (ChatAccessChecker.instance.isChatAllowed(mSessionId)) {
            popUpView.addPopItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
        }

        popUpView.setPopItemOnClickListener((item, position) -> {
            // The forward item is recognised by its label text, while the Dropbox item is
            // recognised by position 1; the forward screen receives a one-item list holding this
            // message in FORWARD mode.
            if (item.equals(getResources().getString(R.string.forwarding_item))) {
                List chatPostMessages = new ArrayList<>();
                chatPostMessages.add(mFileMessage);
                TransferMessageControlAction action = new TransferMessageControlAction();
                action.setChatPostMessages(chatPostMessages);
                action.setTransferMessageMode(TransferMessageMode.FORWARD);

                Intent intent = TransferMessageActivity.Companion.getIntent(AtworkApplication.baseContext, action);
                getContext().startActivity(intent);
            }

            if (position == 1) {
                Dropbox dropbox = Dropbox.fromMessage(mActivity, mFileMessage);
                Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, mFileMessage);
                // Request code 273 lets the hosting activity recognise the Dropbox save result.
                mActivity.startActivityForResult(intent, 273);
            }

            popUpView.dismiss();
        });

        popUpView.pop(mMoreButton);
    }

    /**
     * Switches from the file details to a swipeable pager of preview images; screen rotation is
     * unlocked only when the app config allows it, and a watermark is drawn when the domain asks
     * for one.
     */
    private void showPreviewPager(List<String> webPreviewImageUrlList) {
        if (AppConfig2.screenRotationEnabled) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        if (DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            PersonInfoBinder.bindWatermark(mActivity, mWatermarkView, mSessionId);
        }

        mPreviewPager.setVisibility(VISIBLE);
        mFileDetailGroup.setVisibility(GONE);
        mPreviewUrls = webPreviewImageUrlList;
        mPreviewAdapter = null;
        mPreviewAdapter = new PreviewImageAdapter(mActivity, mPreviewUrls);
        mPreviewPager.setAdapter(mPreviewAdapter);
    }

    /**
     * The four open actions all go through CacheDownloader.loadFile with the stored path and act
     * on the path it hands back.
     */
    private void openFile() {
        CacheDownloader.getInstance().loadFile(mFileMessage.filePath, false, filePath ->
                FileOpenHelper.openFile(getContext(), filePath, mFileMessage.fileType.getMimeType())
        );
    }

    private void shareFile() {
        CacheDownloader.getInstance().loadFile(mFileMessage.filePath, false, filePath ->
                FileOpenHelper.shareFile(getContext(), filePath)
        );

    }

    private void openFileLocally() {
        CacheDownloader.getInstance().loadFile(mFileMessage.filePath, false, filePath ->
                FileOpenHelper.openLocal(getContext(), filePath)
        );
    }

    private void openApk() {
        CacheDownloader.getInstance().loadFile(mFileMessage.filePath, false, filePath ->
                FileOpenHelper.installApk(getContext(), mFileMessage.filePath)
        );
    }

    /**
     * Persist first, then notify, so screens reloading on the notification read the new status.
     */
    private void saveAndNotifyMessage() {
        updateMessageRecord();

        notifyMessageChanged();
    }

    /**
     * Bing reply messages refresh through a Bing broadcast; everything else, including a null
     * message, refreshes through BurnReadHelper.
     */
    private void notifyMessageChanged() {
        if (mFileMessage != null && mFileMessage.isBingReplyType()) {
            BingBroadcastSender.sendReplyRefresh();
        } else {
            BurnReadHelper.refreshUi();
        }
    }

    /**
     * A file inside a multipart message is updated within that container rather than saved as its
     * own message; standalone files go to the Bing or chat store by message type.
     */
    private void updateMessageRecord() {
        if (mMultipartMessage == null) {
            if (mFileMessage.isBingReplyType()) {
                BingAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, mFileMessage);
            } else {
                ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, mFileMessage);
            }
        } else {
            MultipartChatHelper.updateFileStatus(AtworkApplication.baseContext, mMultipartMessage, mFileMessage);
        }
    }

    /**
     * Starts a retryable upload keyed by the transfer key, then marks the message SENDING; the
     * status must be set before uploadFileIfSending, which registers the listener only for SENDING
     * messages.
     */
    private void startSendFile() {
        mFileMessage.progress = 0;

        MediaRequestBuilder uploadStatusViewFileRequest = MediaRequestBuilder.create()
                .setType(MediaCenterNetManager.FILE_UPLOAD_TYPE)
                .setMsgId(getKeyDeliveryId())
                .setFilePath(mFileMessage.filePath)
                .setRetryable(true);

        MediaCenterNetManager.uploadFile(AtworkApplication.baseContext, uploadStatusViewFileRequest);

        mFileMessage.fileStatus = FileStatus.SENDING;
        mFileMessage.chatStatus = ChatStatus.Sending;
        saveAndNotifyMessage();
        uploadFileIfSending();
    }

    /**
     * Order matters: the status becomes DOWNLOADING before resumeDownloadIfNeeded so the listener
     * is attached, and filePath is set to a new file in the user's download folder before the
     * download request uses it.
     */
    private void startDownload() {
        //检查文件是否可以下载
        if (checkDownloadable()) {
            return;
        }
        mFileMessage.progress = 0;
        mFileMessage.fileStatus = FileStatus.DOWNLOADING;
        refreshView();
        saveAndNotifyMessage();
        resumeDownloadIfNeeded();
        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        mFileMessage.filePath = FileUtils.createFileInfo(mFileMessage.name, FileUtils.getInstance().getUserDownloadPath(LoginUserInfo.getInstance().getLoginUserUserName(mActivity))).filePath;
        mediaCenterNetManager.download(mFileMessage.mediaId, getKeyDeliveryId(), mFileMessage.filePath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * Returns true when the download must be refused, i.e. when the message has no mediaId; a
     * toast tells the user.
     */
    private boolean checkDownloadable() {
        if (mFileMessage.mediaId == null) {
            ToastUtil.showToast(getResources().getString(R.string.not_allowed_download));
            return true;
        }
        return false;
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout directly into this LinearLayout, so all views below are children of
        // this view.
        View view = layoutInflater.inflate(R.layout.fragment_file_transfer, this);
        mIconView = (ImageView) view.findViewById(R.id.file_transfer_file_icon);
        mFileNameView = (TextView) view.findViewById(R.id.file_transfer_file_name);
        mReSendView = (TextView) view.findViewById(R.id.file_transfer_re_send);
        mOpenLocalView = (TextView) view.findViewById(R.id.file_transfer_open_local);
        mOpenWithOthersView = (TextView) view.findViewById(R.id.file_transfer_open_with_others);
        mShareWithOthersView = (TextView) view.findViewById(R.id.file_transfer_share_with_others);
        mActionTipView = (TextView) view.findViewById(R.id.tv_action_with_other_tip);
        mProgressLabelView = (TextView) view.findViewById(R.id.tv_label_downloading);

        mProgressTextView = (TextView) view.findViewById(R.id.file_transfer_download_text);
        mProgressBar = (ProgressBar) view.findViewById(R.id.file_transfer_download_progress);
        mProgressGroupView = view.findViewById(R.id.file_transfer_download_progress_view);

        mCancelButton = (ImageView) view.findViewById(R.id.file_transfer_cancel);

        TextView titleBarTextView = (TextView) view.findViewById(R.id.title_bar_chat_detail_name);
        titleBarTextView.setText(sFileTitleText);

        mMoreButton = (ImageView) view.findViewById(R.id.title_bar_main_more_btn);
        mMoreButton.setImageResource(R.mipmap.icon_more_dark);

        mFileDetailGroup = view.findViewById(R.id.file_detail_group);
        mButtonGroup = view.findViewById(R.id.button_group);

        mPreviewOnlineView = (TextView) view.findViewById(R.id.preview_online);
        mPreviewGroup = view.findViewById(R.id.file_prieview_group);

        mPreviewSupportTip = (TextView) view.findViewById(R.id.is_support_preview_online);
        mPreviewPager = (ViewPagerFixed) view.findViewById(R.id.preview_file_pager);
        mLoadingDialog = new LoadingDialog2(this.mActivity);
        mWatermarkView = view.findViewById(R.id.watermark_view);

        mOverdueTimeView = (TextView) view.findViewById(R.id.overdue_time);
        mOverdueHintView = (TextView) view.findViewById(R.id.overdue_time_hint);
    }

    /**
     * The tip row is shown only when the layout gave it text; an empty tip stays hidden.
     */
    private void showActionTip() {
        if (!StringUtils.isEmpty(mActionTipView.getText().toString())) {
            mActionTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the expiry date line, the expiry hint, the online-preview section and the more button,
     * all from the expiry time, the local file and domain settings.
     */
    private void updateExpireInfo() {
        boolean hasExpireTime = mFileMessage.expiredTime > 0;
        boolean isExpireSoon = DateUtils.isExpired(DateUtils.getCurrentTimeMillis(), mFileMessage.expiredTime);

        // The date line appears only when an expiry time is set (greater than 0) and no local copy
        // exists; canPreviewOnline already implies a local copy, so the file check decides. It is
        // formatted as yyyy-MM-dd.
        mOverdueTimeView.setVisibility(canPreviewOnline() || !hasExpireTime || isFileExists() ? View.GONE : View.VISIBLE);
        mOverdueTimeView.setText(AtworkApplication.getResourceString(R.string.file_expires, DateUtils.formatTime(mFileMessage.expiredTime, "yyyy-MM-dd")));

        // The hint appears when DateUtils.isExpired reports true for the current time and local
        // preview is not possible.
        mOverdueHintView.setVisibility(canPreviewOnline() || !isExpireSoon? View.GONE: View.VISIBLE);

        mPreviewSupportTip.setText(AtworkApplication.getResourceString(FileOpenHelper.isSupportOnlinePreview(mFileMessage.fileType) ? R.string.preview_tip: R.string.not_support_preview_online));

        mPreviewOnlineView.setVisibility(FileOpenHelper.isSupportOnlinePreview(mFileMessage.fileType) ? VISIBLE: GONE);

        if(isPreviewGroupVisible()) {
            mPreviewGroup.setVisibility(View.VISIBLE);
        } else {
            mPreviewGroup.setVisibility(View.GONE);
        }

        if (isMoreButtonHidden()) {
            mMoreButton.setVisibility(View.GONE);
        } else {
            mMoreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新摁钮部分，区分是收到文件并且未下载的情况和
     * 其他情况
     */
    private void refreshView() {
        updateButtonStates();
        updateExpireInfo();

        mIconView.setImageResource(FileIconResolver.getFileIcon(mFileMessage.fileType));
        mFileNameView.setText(StringUtils.ellipsizeFileName(mFileMessage.name, 40, 10, 18, 15));
        updateProgress();
    }

    /**
     * The bar shows while sending, downloading or following an existing task; the byte count is
     * progress percent times size over 100, e.g. 40 and 2,000,000 bytes give 800,000.
     */
    void updateProgress() {
        if (FileStatus.SENDING.equals(mFileMessage.fileStatus) || FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus) || mHasDownloadTask) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(mFileMessage.progress);
            showProgressText(mFileMessage.progress * mFileMessage.size / 100);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Text comes out as "(current/total)" with both sizes formatted; the label reads "sending"
     * only for SENDING and "downloading" for every other status.
     */
    private void showProgressText(long currentSize) {
        StringBuffer titleBuffer = new StringBuffer();
        if (FileStatus.SENDING.equals(mFileMessage.fileStatus)) {
            mProgressLabelView.setText(sSendingText);
        } else {
            mProgressLabelView.setText(sDownloadingText);
        }
        StringBuffer sizeBuffer = titleBuffer.append("(" + FileSizeFormatter.formatSize(currentSize) + "/" + FileSizeFormatter.formatSize(mFileMessage.size) + ")");
        mProgressTextView.setText(sizeBuffer.toString());
    }

    /**
     * 针对不同的文件状态展示不同的下载按钮和页面
     */
    private void updateButtonStates() {
        // A missing status is normalised to NOT_DOWNLOAD and the method returns without touching
        // any view; the next refresh draws it as a not-downloaded file.
        if (mFileMessage.fileStatus == null) {
            mFileMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
            return;
        }
        // A running download wins over every stored status, including sending ones.
        if (mFileMessage.fileStatus.equals(FileStatus.DOWNLOADING) || mHasDownloadTask) {
            mProgressGroupView.setVisibility(View.VISIBLE);
            hideActionViews();
            hideResendButton();
            return;
        }

        // Downloads that have not started or failed, and sent files with no local copy, show the
        // download button labelled with the file size.
        if (mFileMessage.fileStatus.equals(FileStatus.NOT_DOWNLOAD) || mFileMessage.fileStatus.equals(FileStatus.DOWNLOAD_FAIL) || (mFileMessage.fileStatus.equals(FileStatus.SENDED) && !(isFileExists()))) {
            mProgressGroupView.setVisibility(View.GONE);
            hideActionViews();
            showDownloadButton();
            mReSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileSizeFormatter.formatSize(mFileMessage.size)));
            return;
        }

        // This branch does not return, but no later check matches DOWNLOAD_CANCEL, so the
        // re-download label stands.
        if (FileStatus.DOWNLOAD_CANCEL.equals(mFileMessage.fileStatus)) {
            mProgressGroupView.setVisibility(View.GONE);
            hideActionViews();
            showDownloadButton();
            mReSendView.setText(sReDownloadFileText);
        }

        // A DOWNLOADED status is trusted only if the file is still on disk; otherwise the download
        // button comes back.
        if (mFileMessage.fileStatus.equals(FileStatus.DOWNLOADED)) {
            if (!(isFileExists())) {
                mProgressGroupView.setVisibility(View.GONE);
                hideActionViews();
                showDownloadButton();
                mReSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileSizeFormatter.formatSize(mFileMessage.size)));
            } else {
                mProgressGroupView.setVisibility(View.GONE);
                hideResendButton();
                showOpenActions();
            }
            return;
        }

        // Like the cancel-download branch, this one falls through; no later check matches
        // SEND_CANCEL.
        if (FileStatus.SEND_CANCEL.equals(mFileMessage.fileStatus)) {
            mProgressGroupView.setVisibility(View.GONE);
            hideActionViews();
            showResendButton();
            mReSendView.setText(sReSendCancelFileText);
        }

        if (mFileMessage.fileStatus.equals(FileStatus.NOT_SENT) || mFileMessage.fileStatus.equals(FileStatus.SEND_FAIL)) {
            mProgressGroupView.setVisibility(View.GONE);
            hideActionViews();
            showResendButton();
            mReSendView.setText(sReSendFileText);
            return;
        }

        if (mFileMessage.fileStatus.equals(FileStatus.SENDING)) {
            mProgressGroupView.setVisibility(View.VISIBLE);
            hideActionViews();
            hideResendButton();
            return;
        }

        if (mFileMessage.fileStatus.equals(FileStatus.SENDED)) {
            if (!(isFileExists())) {
                mProgressGroupView.setVisibility(View.GONE);
                hideActionViews();
                showDownloadButton();
                mReSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileSizeFormatter.formatSize(mFileMessage.size)));
            } else {
                mProgressGroupView.setVisibility(View.GONE);
                showOpenActions();
                hideResendButton();
            }
        }
    }

    /**
     * Once the file has expired, the button's visibility is left unchanged rather than made
     * visible.
     */
    private void showResendButton() {
        if (DateUtils.isExpired(DateUtils.getCurrentTimeMillis(), mFileMessage.expiredTime)) {
            return;
        }

        mReSendView.setVisibility(View.VISIBLE);
    }

    /**
     * The download button needs both an unexpired file and file downloads enabled for the domain;
     * otherwise its visibility is left unchanged.
     */
    private void showDownloadButton() {
        if (DateUtils.isExpired(DateUtils.getCurrentTimeMillis(), mFileMessage.expiredTime)) {
            return;
        }
        if (!DomainSettingsManager.getInstance().isFileDownloadEnabled()) {
            return;
        }
        mReSendView.setVisibility(View.VISIBLE);
    }

    private void hideResendButton() {
        mReSendView.setVisibility(View.GONE);
    }

    private void hideActionViews() {
        mOpenWithOthersView.setVisibility(View.GONE);
        mShareWithOthersView.setVisibility(View.GONE);
        mOpenLocalView.setVisibility(View.GONE);
        mActionTipView.setVisibility(View.GONE);
    }

    /**
     * Open-with and share appear only when the domain allows opening in other apps; the local
     * button appears, labelled as preview, only when the file can be shown in the in-app web view.
     */
    private void showOpenActions() {
        if(isForwardEnabled()) {
            mOpenWithOthersView.setVisibility(View.VISIBLE);
            mShareWithOthersView.setVisibility(View.VISIBLE);
            showActionTip();
        }


        if(canPreviewOnline()) {
            mOpenLocalView.setText(sPreviewText);
            mOpenLocalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty or null path counts as no file, so no File is built from it.
     */
    private boolean isFileExists() {
        if (TextUtils.isEmpty(mFileMessage.filePath)) {
            return false;
        }
        return new File(mFileMessage.filePath).exists();
    }

    /**
     * Binds the message, checks by its plain deliveryId whether a download is already running,
     * re-attaches listeners to running transfers, optionally starts the auto-download, then draws
     * the screen.
     */
    public void setChatMessage(String session, FileTransferChatMessage message, MultipartChatMessage multipartChatMessage) {
        mSessionId = session;
        mFileMessage = message;
        mMultipartMessage = multipartChatMessage;
        mHasDownloadTask = MediaCenterNetManager.isDownloading(mFileMessage.deliveryId);

        uploadFileIfSending();
        resumeDownloadIfNeeded();

        if (AppConfig2.chatFileConfig.isAutoDownloadInChatFileView()) {
            handleDefaultFileAction();
        }

        refreshView();
        updateExpireInfo();
    }

    private String getKeyDeliveryId() {
        if (mMultipartMessage != null) {
            return mMultipartMessage.deliveryId + "_" + mFileMessage.deliveryId;
        }

        return mFileMessage.deliveryId;
    }

    /**
     * Hidden once expired; otherwise shown if forwarding is enabled, and else only if chatting in
     * this session is allowed, matching the items showMorePopup can add.
     */
    private boolean isMoreButtonHidden() {
        //文件分享过期后， 不可以分享给别人或者保存到 dropbox
        boolean isFileExpired = DateUtils.isExpired(DateUtils.getCurrentTimeMillis(), mFileMessage.expiredTime);
        if(isFileExpired) {
            return true;
        }

        if(DomainSettingsManager.getInstance().isForwardEnabled()) {
            return false;
        }
        return !ChatAccessChecker.instance.isChatAllowed(mSessionId);
    }

    /**
     * True only when a web view is available, the path has a type that can be opened locally, and
     * the file is on disk.
     */
    private boolean canPreviewOnline() {
        if (!WebViewHelper.isAvailable()) {
            return false;
        }

        if (!FileOpenHelper.isSupportLocalOpen(mFileMessage.filePath)) {
            return false;
        }

        if(!isFileExists()) {
            return false;
        }

        return true;
    }

    /**
     * Despite its name, this checks the domain's open-with-other-app setting.
     */
    private boolean isForwardEnabled() {
        if (!DomainSettingsManager.getInstance().isOpenWithOtherAppEnabled()) {
            return false;
        }

        return true;
    }

    /**
     * The online preview section shows for unexpired files when the domain enables online preview
     * and the file cannot already be previewed locally.
     */
    private boolean isPreviewGroupVisible() {
        boolean isFileExpired = DateUtils.isExpired(DateUtils.getCurrentTimeMillis(), mFileMessage.expiredTime);
        if(isFileExpired) {
            return false;
        }

        if (!DomainSettingsManager.getInstance().isOnlinePreviewEnabled()) {
            return false;
        }

        return !canPreviewOnline();
    }

    /**
     * Receives upload events for the transfer key; it is attached by uploadFileIfSending and
     * detaches itself on success or failure.
     */
    public class FileStatusViewUploadCallback implements MediaCenterNetManager.UploadListener {
        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public MediaCenterNetManager.UploadType getUploadType() {
            return MediaCenterNetManager.UploadType.STATUS_VIEW_FILE;
        }

        @Override
        public void uploadSuccess(String mediaId) {
            // The server's mediaId is stored before saving, so later downloads, forwards and
            // previews of this message can refer to the uploaded file.
            mFileMessage.mediaId = mediaId;
            mFileMessage.fileStatus = FileStatus.SENDED;
            MediaCenterNetManager.removeUploadListener(this);
            refreshView();
            saveFileRecord(mFileMessage, false);
            saveAndNotifyMessage();
        }

        @Override
        public void uploadFailed(int statusCode, String message, boolean needRemoveTask) {
            // Status -99 is handled without a toast and counts as a cancel; other codes show an
            // error, mark SEND_FAIL and drop the upload task. A message already Sended keeps its
            // statuses either way.
            if (statusCode != -99) {
                ToastUtil.showToast(getResources().getString(R.string.upload_file_error));
                if (!ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                    mFileMessage.fileStatus = FileStatus.SEND_FAIL;
                }
                MediaCenterNetManager.removeUploadTask(getMsgId());
            } else if (!ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                mFileMessage.fileStatus = FileStatus.SEND_CANCEL;
            }

            if (!ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                mFileMessage.chatStatus = ChatStatus.Not_Send;
            }
            MediaCenterNetManager.removeUploadListener(this);

            // Only when the manager asks for task removal is the view redrawn and the new status
            // persisted; otherwise the change stays in memory.
            if (needRemoveTask) {
                refreshView();
                FileTransferTaskManager.getInstance().removeUploadingTask(getKeyDeliveryId());
                saveAndNotifyMessage();
            }
        }

        @Override
        public void uploadProgress(double percent) {
            // The percentage is truncated, so 57.9 becomes 57.
            mFileMessage.progress = (int) percent;
            refreshView();
        }
    }

    /**
     * Receives download events for the transfer key; attached by resumeDownloadIfNeeded and
     * removed once the download ends either way.
     */
    public class FileStatusViewDownloadCallback implements MediaCenterNetManager.DownloadListener {
        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public void onSuccess() {
            // A download already running at binding time wrote to tmpDownloadPath; any existing
            // file at filePath is deleted and the temporary file is renamed into its place.
            if (mHasDownloadTask) {
                mHasDownloadTask = false;
                File destFile = new File(mFileMessage.filePath);
                File srcFile = new File(mFileMessage.tmpDownloadPath);
                destFile.delete();
                srcFile.renameTo(destFile);
            }

            // Only a message still marked DOWNLOADING becomes DOWNLOADED and Sended, so a status
            // changed during the download, such as by cancel, is not overwritten.
            if (FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus)) {
                mFileMessage.fileStatus = FileStatus.DOWNLOADED;
                mFileMessage.chatStatus = ChatStatus.Sended;
                updateMessageRecord();
            }
            MediaCenterNetManager.removeDownloadListener(this);
            FileTransferTaskManager.getInstance().removeDownloadingTask(mSessionId, mFileMessage.deliveryId);
            saveFileRecord(mFileMessage, true);
            refreshView();

            saveAndNotifyMessage();
            FileDownloadNotifier.notifyFileDownload(mFileMessage);
        }

        @Override
        public void onFailed(int statusCode, String message, boolean needRemoveTask) {
            // A status of -99 takes the quiet path: no toast, and the file falls back to
            // NOT_DOWNLOAD rather than DOWNLOAD_FAIL.
            if (statusCode != -99) {
                ToastUtil.showToast(getResources().getString(R.string.download_file_fail));
            }

            // A failure of a download already running at binding time only clears the flag and
            // leaves the message status as it was.
            if (mHasDownloadTask) {
                mHasDownloadTask = false;
            } else {
                // A Sending chat status is reset to Not_Send, with the file marked NOT_DOWNLOAD or
                // DOWNLOAD_FAIL depending on the code.
                if (ChatStatus.Sending.equals(mFileMessage.chatStatus)) {
                    if (statusCode == -99) {
                        mFileMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                    } else {
                        mFileMessage.fileStatus = FileStatus.DOWNLOAD_FAIL;
                    }
                    mFileMessage.chatStatus = ChatStatus.Not_Send;
                }

                // A message still marked DOWNLOADING gets the same code-dependent status and is
                // persisted, so it does not stay stuck as downloading.
                if(FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus)) {
                    mFileMessage.fileStatus = statusCode == -99 ? FileStatus.NOT_DOWNLOAD : FileStatus.DOWNLOAD_FAIL;
                    updateMessageRecord();
                }

            }
            MediaCenterNetManager.removeDownloadListener(this);
            FileTransferTaskManager.getInstance().removeDownloadingTask(mSessionId, mFileMessage.deliveryId);
            if (needRemoveTask) {
                refreshView();
            }
        }

        @Override
        public void onProgress(double percent) {
            // Other screens are notified on every progress step before this view redraws, so list
            // items can follow the same progress.
            mFileMessage.progress = (int) percent;
            notifyMessageChanged();
            refreshView();
        }
    }
}
