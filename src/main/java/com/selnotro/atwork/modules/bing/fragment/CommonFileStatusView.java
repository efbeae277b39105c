/*
 * Shows the details of one chat file transfer and lets the user act on it, all driven by a single
 * FileStatusInfo that the caller supplies. The constructor inflates the layout and wires the click
 * handlers. setUpdateFileDataListener and setFileStatusInfo must then be called before any click,
 * because the handlers read both fields. refreshView redraws the whole screen from the shared
 * status object. The handlers change that object (status, progress, path) and redraw it to start
 * or cancel downloads, open, share or install a local copy, forward the file or save it to
 * Dropbox. They can also fetch server-rendered preview pages and show them in a pager with an
 * optional watermark.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxRequestCallbacks;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.manager.DiscussionUploadManager;
import com.selnotro.atwork.modules.bing.callback.UpdateFileDataListener;
import com.selnotro.atwork.modules.bing.callback.download.FileDownloadCallback;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewImageAdapter;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.FileOpenHelper;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonFileStatusView extends LinearLayout {


    /**
     * The captions are static, so every instance shares one copy, read from the application
     * context when the class loads; onResume reloads them so later refreshes pick up a changed
     * language.
     */
    private static String reDownloadText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String openByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
    private static String previewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
    private static String reSendText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String reSendCancelText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String fileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
    private static String downloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);



    /**
     * Kept apart from getContext() because the preview orientation change, the watermark and the
     * Dropbox result request all need an Activity.
     */
    private Activity mActivity;
    private ImageView mIconView;
    private TextView fileNameView;

    private TextView reSendView;
    private TextView openWithOthersView;
    private TextView shareWithOthersView;
    private TextView openLocalView;
    private TextView actionWithOtherTipView;
    private TextView downloadingLabelView;
    private ProgressBar downloadProgressBar;
    private TextView downloadTextView;
    private View downloadProgressContainer;

    private ImageView moreButton;
    private ImageView cancelButton;

    /**
     * Supplied through setUpdateFileDataListener. startDownload passes it to the download
     * callback, and the cancel dialog calls stopUpdate on it, so it must be set before either of
     * those runs.
     */
    private UpdateFileDataListener fileDataUpdater;
    /**
     * The one state object that every refresh and click handler reads; set by setFileStatusInfo
     * and changed in place by startDownload and the cancel dialog.
     */
    private FileStatusInfo fileStatusInfo;

    private View buttonGroup;

    private View filePreviewGroup;
    private TextView supportPreviewOnlineView;
    private TextView previewOnlineView;

    private View fileDetailGroup;
    private ViewPagerFixed previewFilePager;
    private PreviewImageAdapter previewAdapter;
    private View watermarkView;
    /**
     * Pages from the last preview fetch; the same list backs the pager adapter.
     */
    private List<String> dropboxPaths;
    private TextView overdueTimeView;
    private TextView overdueTimeHintView;

    /**
     * Passed to the watermark when preview pages are shown; may be null, as setFileStatusInfo
     * allows.
     */
    private String watermarkText;

    /**
     * Created once in initView and reused for every online-preview request.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * initView must find the views before registerListener attaches handlers to them; nothing is
     * drawn until setFileStatusInfo supplies data.
     */
    public CommonFileStatusView(Activity context) {
        super(context);
        setOrientation(VERTICAL);
        this.mActivity = context;
        initView();
        registerListener();
    }

    /**
     * Only reloads the shared caption strings; text already on screen keeps its old value until
     * refreshView draws it again.
     */
    public void onResume() {
        reDownloadText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
        openByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
        previewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
        reSendText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
        reSendCancelText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        fileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
        downloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
        sendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    private void registerListener() {

        openLocalView.setOnClickListener(v -> openLocalFile());

        reSendView.setOnClickListener(v -> {
            FileStatus fs = fileStatusInfo.getFileStatus();
            // Send-side states only redraw here. Download-side states, and SENDED and DOWNLOADED
            // (which show this button only when the local file is missing), start a new download.
            if (FileStatus.SEND_CANCEL.equals(fs) || FileStatus.SEND_FAIL.equals(fs) || FileStatus.NOT_SENT.equals(fs)) {
                refreshView();
            } else if (FileStatus.DOWNLOAD_CANCEL.equals(fs) || FileStatus.DOWNLOAD_FAIL.equals(fs)
                    || FileStatus.NOT_DOWNLOAD.equals(fs) || FileStatus.SENDED.equals(fs)
                    || FileStatus.DOWNLOADED.equals(fs)) {
                // startDownload returns early when the media id is empty, leaving the status
                // unchanged, so the refresh below then redraws the same buttons.
                startDownload();
                refreshView();
            }
        });


        // Needs a stored local path; without one the click does nothing. APK files go to the
        // installer. Audio and video get a toast instead while a VoIP meeting is being handled.
        // Everything else opens with its MIME type.
        openWithOthersView.setOnClickListener(v -> {
            if (StringUtils.isEmpty(fileStatusInfo.getPath())) {
                return;
            }
            // Lower-casing first means names ending in ".APK" also count as installers.
            if (fileStatusInfo.getPath().toLowerCase().endsWith(".apk")) {
                openApk();
            } else if(DurationFormatter.isVoipMeetingHandling() && (FileData.FileType.File_Audio == fileStatusInfo.getFileType() || FileData.FileType.File_Video == fileStatusInfo.getFileType())){
                ToastUtil.showFormattedToastById(com.selnotro.atwork.R.string.alert_is_handling_voip_meeting_click_voip);
            }else{
                openFile();
            }
        });


        shareWithOthersView.setOnClickListener(v -> {
            if (StringUtils.isEmpty(fileStatusInfo.getPath())) {
                return;
            }
            shareFile();
        });

        // Shows the loading dialog and asks for rendered preview pages for this media id and type
        // string. Both callbacks dismiss the dialog first. An empty or null list leaves the screen
        // unchanged; otherwise the pager replaces the detail group.
        previewOnlineView.setOnClickListener(v -> {
            loadingDialog.show();
            DiscussionUploadManager.getInstance().fetchPreviewImages(mActivity, fileStatusInfo.getMediaId(), fileStatusInfo.getFileType().getString(), new DropboxRequestCallbacks.OnPreviewListener() {
                @Override
                public void onPreviewListFetched(List<String> dropboxPaths) {
                    loadingDialog.dismiss();
                    if (CollectionUtil.isEmpty(dropboxPaths)) {
                        return;
                    }
                    showPreviewPages(dropboxPaths);
                }

                @Override
                public void networkFail(int errorCode, String errorMessage) {
                    loadingDialog.dismiss();
                    // Only error code 202401 gets the file_transform_fail message; every other
                    // failure shows the generic Dropbox network error.
                    if (errorCode == 202401) {
                        ToastUtil.showFormattedToastById(R.string.file_transform_fail);
                        return;
                    }
                    ToastUtil.showFormattedToastById(R.string.dropbox_network_error);
                }


            });
        });


        // Asks for confirmation before acting. Only a running download is reset to NOT_DOWNLOAD
        // and has its updater stopped. In any state the transfer keyed by keyId is cancelled and
        // the view is redrawn, so a reset download shows its download button again.
        cancelButton.setOnClickListener(v -> new AtworkAlertDialog(this.getContext(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.cancel_file_transfer).setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> {
                    MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
                    if (FileStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
                        fileStatusInfo.setFileStatus(FileStatus.NOT_DOWNLOAD);
                        stopFileUpdate();
                    }
                    MediaCenterNetManager.cancelTransfer(fileStatusInfo.getKeyId());
                    refreshView();
                }).show());

        moreButton.setOnClickListener(v -> showMorePopup());
    }

    /**
     * Forwarding is always offered; save-to-Dropbox is added only when the app config enables it.
     * Either choice works on a chat message rebuilt from fileStatusInfo when the item is clicked.
     */
    private void showMorePopup() {
        PopUpView popUpView = new PopUpView(getContext());
        popUpView.addPopItem(R.mipmap.icon_share, R.string.forwarding_item, 0);
        if (isDropboxEnabled()) {
            popUpView.addPopItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
        }

        popUpView.setPopItemOnClickListener((title, tag) -> {
            FileTransferChatMessage fileTransferChatMessageFromFileStatusInfo = FileTransferChatMessage.getFileTransferChatMessageFromFileStatusInfo(fileStatusInfo);

            // Forwarding is matched by the item's title text and Dropbox by tag 1; these are two
            // independent checks, and the popup is dismissed after either one.
            if (title.equals(getResources().getString(R.string.forwarding_item))) {
                // The single rebuilt message goes into a list and is handed to the transfer screen
                // in FORWARD mode.
                List chatPostMessages = new ArrayList<>();
                chatPostMessages.add(fileTransferChatMessageFromFileStatusInfo);
                TransferMessageControlAction transferMessageControlAction = new TransferMessageControlAction();
                transferMessageControlAction.setChatPostMessages(chatPostMessages);
                transferMessageControlAction.setTransferMessageMode(TransferMessageMode.FORWARD);
                Intent intent = TransferMessageActivity.Companion.getIntent(AtworkApplication.baseContext, transferMessageControlAction);
                getContext().startActivity(intent);

            }
            if (tag == 1) {
                Dropbox dropbox = Dropbox.fromMessage(mActivity, fileTransferChatMessageFromFileStatusInfo);
                Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, fileTransferChatMessageFromFileStatusInfo);
                // Started for a result with request code 273 so the host activity receives the
                // outcome of the save.
                mActivity.startActivityForResult(intent, 273);
            }

            popUpView.dismiss();
        });

        popUpView.pop(this.moreButton);
    }

    /**
     * openFile, shareFile, openLocalFile and openApk all pass the stored path to
     * CacheDownloader.loadFile and act inside its callback, so nothing opens until the loader
     * answers.
     */
    private void openFile() {
        CacheDownloader.getInstance().loadFile(fileStatusInfo.getPath(), false, value -> {
            ContactActions.openFile(getContext(), value, fileStatusInfo.getFileType().getMimeType());
        });

    }

    private void shareFile() {
        CacheDownloader.getInstance().loadFile(fileStatusInfo.getPath(), false, value -> {
            ContactActions.shareFile(getContext(), value);
        });

    }

    private void openLocalFile() {
        CacheDownloader.getInstance().loadFile(fileStatusInfo.getPath(), false, value -> {
            FileOpenHelper.openLocal(getContext(), value);
        });
    }

    private void openApk() {
        CacheDownloader.getInstance().loadFile(fileStatusInfo.getPath(), false, value -> {
            ContactActions.installApk(getContext(), fileStatusInfo.getPath());
        });
    }

    /**
     * Allows user rotation when the config enables it and adds the watermark when the domain
     * enables it. It then hides the detail group behind the pager and builds a fresh adapter over
     * the fetched paths, replacing any earlier one.
     */
    private void showPreviewPages(List<String> dropboxPaths) {

        if (AppConfig2.screenRotationEnabled) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }


        if (DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            PersonInfoBinder.addWatermark(mActivity, watermarkView, watermarkText);
        }

        previewFilePager.setVisibility(VISIBLE);
        fileDetailGroup.setVisibility(View.GONE);

        this.dropboxPaths = dropboxPaths;
        previewAdapter = null;
        previewAdapter = new PreviewImageAdapter(mActivity, this.dropboxPaths);
        previewFilePager.setAdapter(previewAdapter);
    }

    /**
     * The order matters. The status becomes DOWNLOADING with progress 0 and is drawn before the
     * network call, so the progress row appears at once. Any listener registered under this keyId
     * is removed before the new FileDownloadCallback is added. Both that callback and the download
     * itself use the path stored just before the request.
     */
    private void startDownload() {
        if (isDownloadForbidden()) {
            return;
        }
        fileStatusInfo.setProgress(0);
        fileStatusInfo.setFileStatus(FileStatus.DOWNLOADING);
        refreshView();
        BingFragmentHelper.notifyFileStatusChanged();
        MediaCenterNetManager.removeDownloadListener(fileStatusInfo.getKeyId());
        MediaCenterNetManager.addDownloadListener(new FileDownloadCallback(fileStatusInfo, fileDataUpdater));
        MediaCenterNetManager mediaManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        // The target is built from the file name inside the app's files directory and stored on
        // fileStatusInfo. isFileExists and the open and share actions later read this same path.
        String path = FileUtils.createFileInfo(fileStatusInfo.getName(), FileUtils.getInstance().getFilesDirPath(mActivity)).filePath;
        fileStatusInfo.setPath(path);
        mediaManager.download(fileStatusInfo.getMediaId(), fileStatusInfo.getKeyId(), fileStatusInfo.getPath(), MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * Stops the caller's updates for this file and tells BingFragmentHelper the status changed;
     * used when a download is cancelled.
     */
    private void stopFileUpdate() {
        fileDataUpdater.stopUpdate(fileStatusInfo);
        BingFragmentHelper.notifyFileStatusChanged();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this view, and every
        // lookup below runs on it.
        View customView = inflater.inflate(R.layout.fragment_file_transfer, this);
        mIconView = customView.findViewById(R.id.file_transfer_file_icon);
        fileNameView = customView.findViewById(R.id.file_transfer_file_name);
        reSendView = customView.findViewById(R.id.file_transfer_re_send);
        openWithOthersView = customView.findViewById(R.id.file_transfer_open_with_others);
        shareWithOthersView = customView.findViewById(R.id.file_transfer_share_with_others);
        openLocalView = customView.findViewById(R.id.file_transfer_open_local);
        actionWithOtherTipView = customView.findViewById(R.id.tv_action_with_other_tip);
        downloadingLabelView = customView.findViewById(R.id.tv_label_downloading);
        downloadTextView = customView.findViewById(R.id.file_transfer_download_text);
        downloadProgressBar = customView.findViewById(R.id.file_transfer_download_progress);
        downloadProgressContainer = customView.findViewById(R.id.file_transfer_download_progress_view);
        cancelButton = customView.findViewById(R.id.file_transfer_cancel);

        TextView titleView = customView.findViewById(R.id.title_bar_chat_detail_name);
        titleView.setText(fileTitleText);

        moreButton = customView.findViewById(R.id.title_bar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_more_dark);


        fileDetailGroup = customView.findViewById(R.id.file_detail_group);
        buttonGroup = customView.findViewById(R.id.button_group);
        previewOnlineView = customView.findViewById(R.id.preview_online);

        //文件预览元素定义
        filePreviewGroup = customView.findViewById(R.id.file_prieview_group);
        supportPreviewOnlineView = customView.findViewById(R.id.is_support_preview_online);
        previewFilePager = customView.findViewById(R.id.preview_file_pager);
        loadingDialog = new LoadingDialog2(mActivity);
        watermarkView = customView.findViewById(R.id.watermark_view);
        overdueTimeView = customView.findViewById(R.id.overdue_time);
        overdueTimeHintView = customView.findViewById(R.id.overdue_time_hint);

        // The overdue-time views start hidden, and no other method here shows them.
        overdueTimeView.setVisibility(View.GONE);
        overdueTimeHintView.setVisibility(View.GONE);

    }

    /**
     * The tip shows only when it already has text; an empty tip stays hidden even when local
     * actions appear.
     */
    private void showActionTip() {
        if (StringUtils.isEmpty(actionWithOtherTipView.getText().toString())) {
            return;
        }
        actionWithOtherTipView.setVisibility(VISIBLE);
    }


    /**
     * Entry point: stores both values and draws at once, so the caller needs no separate refresh.
     */
    public void setFileStatusInfo(@Nullable String watermarkText, FileStatusInfo fileStatusInfo) {
        this.watermarkText = watermarkText;
        this.fileStatusInfo = fileStatusInfo;
        refreshView();
    }

    /**
     * Recomputes every part that depends on state: buttons, preview group, type icon, shortened
     * name, progress, and the more button, which is visible only when isNeedActionMore is true.
     */
    public void refreshView() {
        refreshButtons();
        refreshPreviewState();
        mIconView.setImageResource(FileIconResolver.getFileIcon(fileStatusInfo.getFileType()));
        fileNameView.setText(StringUtils.ellipsizeFileName(fileStatusInfo.getName(), 40, 10, 18, 15));
        refreshProgress();
        if (shouldHideMore()) {
            this.moreButton.setVisibility(GONE);
        } else {
            this.moreButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The tip text and the preview button follow whether the file type supports online preview.
     * The whole group is shown only when the domain allows online preview and no local preview is
     * possible.
     */
    private void refreshPreviewState() {
        supportPreviewOnlineView.setText(AtworkApplication.getResourceString(FileOpenHelper.isSupportOnlinePreview(fileStatusInfo.getFileType()) ? R.string.preview_tip : R.string.not_support_preview_online));
        previewOnlineView.setVisibility(FileOpenHelper.isSupportOnlinePreview(fileStatusInfo.getFileType()) ? View.VISIBLE : View.GONE);
        if (shouldShowPreviewGroup()) {
            filePreviewGroup.setVisibility(VISIBLE);
        } else {
            filePreviewGroup.setVisibility(GONE);
        }
    }

    /**
     * Progress is treated as a percentage. For example, a size of 2,000,000 bytes at progress 25
     * gives 2,000,000 × 25 / 100 = 500,000 bytes shown. Multiplying before dividing keeps small
     * percentages of small files from rounding to zero.
     */
    private void refreshProgress() {
        if (FileStatus.SENDING.equals(fileStatusInfo.getFileStatus()) || FileStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(fileStatusInfo.getProgress());
            long downloadSize = fileStatusInfo.getSize() * fileStatusInfo.getProgress() / 100;
            updateProgressText(downloadSize);
        } else {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The label says sending or downloading depending on the status, and the text reads
     * "(done/total)" with both sizes formatted by FileSizeFormatter.
     */
    private void updateProgressText(long downloadSize) {
        StringBuffer progressInfo = new StringBuffer();

        if (FileStatus.SENDING.equals(fileStatusInfo.getFileStatus())) {
            downloadingLabelView.setText(sendingText);
        } else {
            downloadingLabelView.setText(downloadingText);
        }

        progressInfo.append("(" + FileSizeFormatter.formatSize(downloadSize) +
                "/" + FileSizeFormatter.formatSize(fileStatusInfo.getSize())
                + ")");

        downloadTextView.setText(progressInfo.toString());
    }

    /**
     * A null status is replaced by NOT_DOWNLOAD, and the method returns without touching any view;
     * the next refresh draws it as not downloaded. Each other branch sets the progress row, the
     * local action views and the main button for its status.
     */
    private void refreshButtons() {
        if (fileStatusInfo.getFileStatus() == null) {
            fileStatusInfo.setFileStatus(FileStatus.NOT_DOWNLOAD);
            return;
        }

        if (fileStatusInfo.getFileStatus().equals(FileStatus.DOWNLOADING)) {
            downloadProgressContainer.setVisibility(VISIBLE);
            hideActionViews();
            reSendView.setVisibility(GONE);
            return;
        }
        // The download button's caption includes the formatted file size; the click handler sends
        // NOT_DOWNLOAD and DOWNLOAD_FAIL to startDownload.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.NOT_DOWNLOAD) || fileStatusInfo.getFileStatus().equals(FileStatus.DOWNLOAD_FAIL)) {
            downloadProgressContainer.setVisibility(GONE);
            hideActionViews();
            reSendView.setVisibility(VISIBLE);
            reSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileSizeFormatter.formatSize(fileStatusInfo.getSize())));
            return;
        }
        // There is no return here, but none of the later checks match DOWNLOAD_CANCEL, so this
        // layout stands.
        if (FileStatus.DOWNLOAD_CANCEL.equals(fileStatusInfo.getFileStatus())) {
            downloadProgressContainer.setVisibility(GONE);
            hideActionViews();
            reSendView.setVisibility(View.VISIBLE);
            reSendView.setText(reDownloadText);
        }
        // DOWNLOADED checks the disk. If the file is gone, the download button is offered again
        // and its click starts a new download; otherwise only the local open, share and preview
        // actions show.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.DOWNLOADED)) {
            if (!isFileExists()) {
                downloadProgressContainer.setVisibility(GONE);
                hideActionViews();
                reSendView.setVisibility(VISIBLE);
                reSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileSizeFormatter.formatSize(fileStatusInfo.getSize())));
            } else {
                downloadProgressContainer.setVisibility(GONE);
                reSendView.setVisibility(View.GONE);
                showLocalActions();
            }
            return;
        }

        // Falls through like DOWNLOAD_CANCEL; the later checks don't match SEND_CANCEL, so its
        // cancelled-send caption stays.
        if (FileStatus.SEND_CANCEL.equals(fileStatusInfo.getFileStatus())) {
            downloadProgressContainer.setVisibility(View.GONE);
            hideActionViews();
            reSendView.setVisibility(View.VISIBLE);
            reSendView.setText(reSendCancelText);
        }

        if (fileStatusInfo.getFileStatus().equals(FileStatus.NOT_SENT) || fileStatusInfo.getFileStatus().equals(FileStatus.SEND_FAIL)) {
            downloadProgressContainer.setVisibility(GONE);
            hideActionViews();
            reSendView.setVisibility(VISIBLE);
            reSendView.setText(reSendText);
            return;
        }

        // While sending, the progress row is shown and the cancel button is hidden.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.SENDING)) {
            downloadProgressContainer.setVisibility(VISIBLE);
            hideActionViews();
            reSendView.setVisibility(GONE);
            cancelButton.setVisibility(View.GONE);
            return;
        }

        // SENDED behaves like DOWNLOADED: if the local copy is missing the file can be downloaded
        // again, otherwise the local actions show.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.SENDED)) {
            if (!isFileExists()) {
                downloadProgressContainer.setVisibility(GONE);
                hideActionViews();
                reSendView.setVisibility(VISIBLE);
                reSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileSizeFormatter.formatSize(fileStatusInfo.getSize())));
            } else {
                downloadProgressContainer.setVisibility(GONE);
                showLocalActions();
                reSendView.setVisibility(View.GONE);
            }
            return;
        }
    }


    /**
     * Hides every action that needs a local file; used by each state that has no usable local
     * copy.
     */
    private void hideActionViews() {
        openWithOthersView.setVisibility(GONE);
        shareWithOthersView.setVisibility(GONE);
        openLocalView.setVisibility(GONE);
        actionWithOtherTipView.setVisibility(GONE);
    }

    /**
     * Open-with and share are shown behind canShare; the in-app preview button appears only when
     * the path is a locally openable type and the file exists.
     */
    private void showLocalActions() {
        if (canShare()) {
            openWithOthersView.setVisibility(VISIBLE);
            shareWithOthersView.setVisibility(VISIBLE);
            showActionTip();
        }

        if (isPreviewableLocal()) {
            openLocalView.setText(previewText);
            openLocalView.setVisibility(VISIBLE);
        }
    }


    private boolean canShare() {
        return true;
    }

    /**
     * A null or empty path counts as missing without any disk access.
     */
    private boolean isFileExists() {
        if (TextUtils.isEmpty(fileStatusInfo.getPath())) {
            return false;
        } else {
            File file = new File(fileStatusInfo.getPath());
            return file.exists();
        }
    }

    /**
     * Downloads are requested by media id, so an empty id shows the not-allowed toast and makes
     * startDownload stop before changing any state.
     */
    private boolean isDownloadForbidden() {
        String mediaId = fileStatusInfo.getMediaId();

        if (StringUtils.isEmpty(mediaId)) {
            ToastUtil.showToast(getResources().getString(R.string.not_allowed_download));
            return true;
        }

        return false;
    }

    public void setUpdateFileDataListener(UpdateFileDataListener fileDataUpdater) {
        this.fileDataUpdater = fileDataUpdater;
    }

    /**
     * Returns false whenever the domain disables online preview, even for types the server could
     * render.
     */
    private boolean shouldShowPreviewGroup() {
        if (!DomainSettingsManager.getInstance().isOnlinePreviewEnabled()) {
            return false;
        }

        return !isPreviewableLocal();
    }

    /**
     * Needs both a supported type, judged from the path, and the file on disk. Once a local copy
     * exists, the online preview group hides in favour of the local preview button.
     */
    private boolean isPreviewableLocal() {
        String path = fileStatusInfo.getPath();
        return FileOpenHelper.isSupportLocalOpen(path) && isFileExists();
    }

    /**
     * Driven only by the info object's own flag, so each message controls whether the more menu
     * appears.
     */
    private boolean shouldHideMore(){
        return !fileStatusInfo.isNeedActionMore();
    }

    /**
     * Reads the app-wide config flag each time, so the popup reflects the current setting when it
     * is built.
     */
    private boolean isDropboxEnabled(){
        if (AppConfig2.dropboxEnabled){
            return true;
        }
        return false;
    }
}
