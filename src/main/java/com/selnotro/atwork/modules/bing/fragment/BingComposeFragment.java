/*
 * Runs the screen for composing one outgoing bing message: the user picks receivers, writes text
 * or records a voice clip, adds up to five hyperlinks and five attachments, and sends the result
 * as a BingRequest. Pickers started with request codes 1 to 6 return through onActivityResult. The
 * handlers add new parts to bingItems, and any new file is uploaded in the background. Upload
 * callbacks and the static broadcast helpers talk to the fragment only through local broadcasts,
 * which append hyperlinks or redraw the list. bingItems, selectedMembers, isTextMode and the voice
 * fields are the shared state that canSend, the send button colour and sendBingMessage read.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingContent;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseFilesRequest;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPart;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.adapter.NewBingMediaAdapter;
import com.selnotro.atwork.modules.bing.callback.BingItemActionListener;
import com.selnotro.atwork.modules.bing.component.BingNewVoiceRecordView;
import com.selnotro.atwork.modules.bing.component.LinkTranslatePopFragment;
import com.selnotro.atwork.modules.chat.component.ActionSheetDialog;
import com.selnotro.atwork.modules.chat.helper.VoicePlayer;
import com.selnotro.atwork.modules.chat.listener.ChatStateCallback;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BingComposeFragment extends BaseFragment {

    private static final String TAG = VoipHistoryFragment.class.getSimpleName();

    private TextView mTvTitle;

    private ImageView backIcon;
    private TextView sendTextView;

    private NestedScrollView scrollContainer;
    private TextView textInputModeView;
    private TextView audioInputModeView;
    private EditText inputEditText;
    private BingNewVoiceRecordView voiceRecordView;
    private RelativeLayout receiverLayout;
    private ImageView linkIcon;
    private ImageView attachmentIcon;
    private TextView receiverLabel;
    private RecyclerView mediaRecyclerView;

    private VoicePlayer voiceRecorder;
    private NewBingMediaAdapter bingAdapter;

    /**
     * MIME wildcard set as the intent type when the image picker is opened.
     */
    private final String IMAGE_TYPE = "image/*";

    /**
     * Chooses text or voice input. It decides which input view is shown, what canSend checks, the
     * request type and the value passed to setNotify.
     */
    private boolean isTextMode = true;
    /**
     * Path returned by ContactActions.openCamera. It is kept across the camera round trip so the
     * preview (code 2) and the fallback in handleImagePathResult (code 3) can find the photo.
     */
    private String cameraImagePath;
    /**
     * Empty means no recording. In voice mode, sending needs this to be non-empty, and the delete
     * listener clears it.
     */
    private String voiceFilePath;
    /**
     * Read from the arguments in initData. Its mSourceType decides whether receivers are picked
     * from a discussion and whether the request targets that discussion.
     */
    private BingSourceInfo sourceInfo = null;
    /**
     * Receivers of the message. A user-selection result replaces the whole list, and the login
     * user is removed from the list seeded by the arguments.
     */
    private List<ShowListItem> selectedMembers = new ArrayList<>();
    /**
     * Mixed list of BingHyperlink and BingAttachment parts. The adapter is built on this same
     * instance, so every change here is followed by refreshList. At send time it is split into
     * hyperlinks and attachments.
     */
    private List<BingPart> bingItems = new ArrayList<>();
    /**
     * Length reported when recording finishes; set back to 0 when the clip is deleted.
     */
    private int voiceDuration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so broadcasts still
        // arrive while another activity, such as a picker, is in front.
        registerBroadcast();
        // Clears any earlier selection so handleUserSelectResult cannot pick up a stale list.
        UserSelectActivity.SelectResultStore.clear();
    }

    private void refreshList() {
        // A full redraw is used because items are both appended and changed in place, for example
        // by upload progress.
        bingAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_bing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener();
        initData();
        setupViews();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops any playback so the clip does not keep playing after the screen is hidden.
        VoicePlayer.stopPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBroadcast();
        // Cleared again so a selection made for this screen does not leak into the next user of
        // the store.
        UserSelectActivity.SelectResultStore.clear();

        // Discards an unfinished recording on the shared executor. It only does this when the view
        // still reports RECORDING and a recorder was created.
        ExecutorProvider.getExecutor().execute(() -> {
            if (BingNewVoiceRecordView.Status.RECORDING == voiceRecordView.getStatus() && null != voiceRecorder) {
                voiceRecorder.discardRecording();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Cancelled pickers and a cancelled camera are ignored, so
        // nothing is added.
        if (-1 != resultCode) {
            return;
        }

        // Request codes: 1 receiver selection, 2 camera capture, 3 camera preview, 4 image list, 5
        // file list, 6 dropbox. Each one returns after its handler runs.
        if (1 == requestCode) {
            handleUserSelectResult();
            return;
        }

        if (2 == requestCode) {
            // A finished capture does not add the photo directly. It opens the preview, and that
            // preview's result comes back as code 3.
            openCameraPreview();
            return;
        }

        if (3 == requestCode) {
            handleImagePathResult(data);
            return;
        }

        if (4 == requestCode) {
            handleImageListResult(data);
            return;
        }
        if (5 == requestCode) {
            handleFileListResult(data);
            return;
        }
        if (6 == requestCode) {
            handleDropboxResult(data);
            return;
        }

    }

    /**
     * Dropbox entries are already stored on the server, so each becomes a SENDED attachment that
     * carries its media id, and no upload starts.
     */
    private void handleDropboxResult(Intent data) {
        if (null == data) {
            return;
        }

        List<ChatPostMessage> messages = (ArrayList<ChatPostMessage>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
        if (CollectionUtil.isEmpty(messages)) {
            return;
        }

        for (ChatPostMessage message : messages) {
            // Each selected entry is assumed to be a FileTransferChatMessage; its name, size and
            // media id are copied over.
            FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) message;
            BingAttachment bingItem = new BingAttachment();
            bingItem.mFileStatus = FileStatus.SENDED;
            bingItem.mProgress = 0;
            bingItem.mName = fileTransferChatMessage.name;
            bingItem.mFileSize = fileTransferChatMessage.size;
            bingItem.mFileType = FileData.getFileType(bingItem.mName).toString();
            bingItem.mMediaId = fileTransferChatMessage.mediaId;
            bingItems.add(bingItem);
            refreshList();
        }

        // Clears the static dropbox selection so the next time the picker opens it starts empty.
        DropboxBaseActivity.selectedDropboxes.clear();
    }

    /**
     * Files that already have a media id are reused as SENDED. Any other file goes through
     * addFileAttachment, which starts an upload.
     */
    private void handleFileListResult(Intent data) {
        ArrayList<FileData> fileDatas = (ArrayList<FileData>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
        for (FileData fileData : fileDatas) {
            if (!StringUtils.isEmpty(fileData.getMediaId())) {
                //已发送过的文件
                BingAttachment bingItem = BingAttachment.fromFileData(fileData);
                bingItem.mMediaId = fileData.getMediaId();
                bingItem.mFileStatus = FileStatus.SENDED;
                bingItems.add(bingItem);
                refreshList();
            } else {
                addFileAttachment(fileData);
            }
        }
    }

    /**
     * Skips null items and paths that no longer exist. Each remaining path is passed through
     * CacheDownloader.resolvePath before it is added and uploaded.
     */
    private void handleImageListResult(Intent data) {
        List<MediaItem> mediaItems = (List<MediaItem>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
        if (CollectionUtil.isEmpty(mediaItems)) {
            return;
        }

        for (MediaItem imageItem : mediaItems) {
            if (null == imageItem) {
                continue;
            }

            if (!FileUtils.exists(imageItem.filePath)) {
                continue;
            }

            String path = imageItem.filePath;

            String filePath = CacheDownloader.getInstance().resolvePath(path, false);
            addImageAttachment(filePath);

        }
    }

    /**
     * The preview can return a path under data_img_path. If it is empty, the captured photo path
     * is used, and nothing is added when that file is missing.
     */
    private void handleImagePathResult(Intent data) {
        String path = data.getStringExtra("data_img_path");
        if (StringUtils.isEmpty(path)) {
            path = this.cameraImagePath;
        }

        if (!FileUtils.exists(path)) {
            return;
        }

        addImageAttachment(path);
    }

    /**
     * Wraps the captured photo as a one-item ImageItem list for the preview screen.
     */
    private void openCameraPreview() {
        List<MediaItem> mediaItems = new ArrayList<>();
        MediaItem imageItem = new ImageItem();
        imageItem.filePath = cameraImagePath;
        mediaItems.add(imageItem);
        Intent intent = MediaPreviewActivity.createIntent(getActivity(), MediaPreviewActivity.FromAction.CAMERA);
        intent.putExtra("image_select_list", (Serializable) mediaItems);
        startActivityForResult(intent, 3);
    }

    /**
     * Replaces the whole selection. selectedMembers holds its own copy through addAll, so clearing
     * the store's list afterwards does not empty it.
     */
    private void handleUserSelectResult() {
        List<ShowListItem> items = UserSelectActivity.SelectResultStore.getSelectedList();
        selectedMembers.clear();
        selectedMembers.addAll(items);
        updateReceiverLabel();
        UserSelectActivity.SelectResultStore.getSelectedList().clear();
    }

    /**
     * Adds and redraws before uploading, so the item is already in the list when progress
     * broadcasts start arriving.
     */
    private void addFileAttachment(FileData fileData) {
        BingAttachment bingItem = BingAttachment.fromFileData(fileData);
        bingItems.add(bingItem);
        refreshList();
        uploadAttachment(bingItem);
    }

    private void addImageAttachment(String path) {
        BingAttachment bingItem = BingAttachment.fromImage(path);
        bingItems.add(bingItem);
        refreshList();
        uploadAttachment(bingItem);
    }

    /**
     * A fresh UUID links the upload task, its listener and the item through mMsgId. A retry from
     * the adapter calls this again and gets a new id.
     */
    private void uploadAttachment(BingAttachment bingItem) {
        final String commandKey = UUID.randomUUID().toString();
        bingItem.mMsgId = commandKey;
        MediaRequestBuilder builder = MediaRequestBuilder.create().setType(MediaCenterNetManager.FILE_UPLOAD_TYPE).setMsgId(commandKey).setFilePath(bingItem.mPath);
        MediaCenterNetManager.uploadFile(getActivity(), builder);
        registerUploadListener(bingItem, commandKey);


    }

    /**
     * Static, so the listener keeps only the attachment and reaches the fragment through
     * broadcasts. If a listener is already registered for this key and type, no second one is
     * added.
     */
    private static void registerUploadListener(BingAttachment bingItem, String commandKey) {
        if (null == MediaCenterNetManager.getUploadListener(commandKey, MediaCenterNetManager.UploadType.COMMON_FILE)) {
            MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {

                @Override
                public String getMsgId() {
                    return commandKey;
                }

                @Override
                public MediaCenterNetManager.UploadType getUploadType() {
                    return MediaCenterNetManager.UploadType.COMMON_FILE;
                }

                @Override
                public void uploadSuccess(String mediaId) {
                    // Removing itself first means success or failure is handled only once per
                    // upload.
                    MediaCenterNetManager.removeUploadListener(this);
                    bingItem.mMediaId = mediaId;
                    bingItem.mFileStatus = FileStatus.SENDED;
                    broadcastRefreshLightly();
                }

                @Override
                public void uploadFailed(int errorCode, String errorMsg, boolean netResponseTimeOut) {

                    MediaCenterNetManager.removeUploadListener(this);
                    // For any error code other than -99, a toast is shown and the upload task is
                    // removed. With -99, only the item status changes.
                    if( -99 != errorCode) {
                        ToastUtil.showFormattedToastById(R.string.upload_file_error);
                        MediaCenterNetManager.removeUploadTask(getMsgId());
                    }
                    bingItem.mFileStatus = FileStatus.SEND_FAIL;
                    broadcastRefreshLightly();
                }

                @Override
                public void uploadProgress(double speed) {
                    // The value is cast to int, so 42.7 is stored as 42.
                    bingItem.mProgress = (int) speed;
                    broadcastRefreshLightly();
                    BingFragmentHelper.notifyFileStatusChanged();
                }

            });
        }
    }

    /**
     * Two actions are handled: ACTION_REFRESH_DATA appends hyperlinks and ACTION_REFRESH_LIGHTLY
     * only redraws. The application context is used for both register and unregister, so the two
     * calls match.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_DATA");
        intentFilter.addAction("ACTION_REFRESH_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }

    /**
     * LocalBroadcastManager delivers on the main thread. This lets upload callbacks from other
     * threads change the list and the adapter safely on the UI thread.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("ACTION_REFRESH_DATA".equals(action)) {
                List<BingHyperlink> bingHyperlinks = intent.getParcelableArrayListExtra("DATA_BING_HYPERLINKS");
                // Hyperlinks are appended after the existing parts, in the order they were
                // broadcast.
                bingItems.addAll(bingHyperlinks);
                refreshList();
            }else if("ACTION_REFRESH_LIGHTLY".equals(action)){
                refreshList();
            }

        }
    };


    @Override
    protected void findViews(View rootView) {
        // Binds every view field; the listener and setup code dereferences these without null
        // checks.
        scrollContainer = (NestedScrollView) rootView.findViewById(R.id.nsw_wrap);

        backIcon = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        sendTextView = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);

        textInputModeView = (TextView) rootView.findViewById(R.id.tv_text_input_mode);
        audioInputModeView = (TextView) rootView.findViewById(R.id.tv_audio_input_mode);
        inputEditText = (EditText) rootView.findViewById(R.id.et_input);
        voiceRecordView = (BingNewVoiceRecordView) rootView.findViewById(R.id.v_audio_record);
        receiverLabel = (TextView) rootView.findViewById(R.id.tv_receiver_label);
        receiverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_receiver);
        linkIcon = (ImageView) rootView.findViewById(R.id.iv_link);
        attachmentIcon = (ImageView) rootView.findViewById(R.id.iv_attachment);
        mediaRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_media);

    }

    @SuppressLint("StaticFieldLeak")
    private void registerListener() {
        voiceRecordView.setOnClickListener(v -> {

        });

        // Any touch on the scroll area hides the keyboard. Returning false lets the scroll view
        // still handle the gesture.
        scrollContainer.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });

        // Checks run in order: a pending upload blocks sending first, then missing content returns
        // silently, then an empty receiver list shows a fixed toast.
        sendTextView.setOnClickListener(v -> {
            if (hasUploadingAttachment()) {
                toast(R.string.bing_attach_uploading_warning);
                return;
            }

            if (!canSend()) {
                return;
            }

            if (CollectionUtil.isEmpty(selectedMembers)) {
                ToastUtil.showToast("成员不能为空");
                return;
            }

            sendBingMessage();
        });

        backIcon.setOnClickListener(v -> onBackPressed());

        textInputModeView.setOnClickListener(v -> {
            isTextMode = true;
            updateInputModeViews();
            focusInputAndShowKeyboard();
        });

        // Switching to voice hides the keyboard and resets the scroll position to the top.
        audioInputModeView.setOnClickListener(v -> {
            isTextMode = false;
            updateInputModeViews();
            hideKeyboard();
            scrollContainer.scrollTo(0, 0);
        });

        // For a discussion source, the member picker is limited to that discussion's id; otherwise
        // the general user picker hides the login user. Both are seeded with the current selection
        // and return with code 1.
        receiverLayout.setOnClickListener(v -> {
            if (SourceType.DISCUSSION == sourceInfo.mSourceType) { // Bing source is a discussion
                DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction();
                action.setSelectedContacts(selectedMembers);
                action.setAllowMultiSelect(true);
                action.setDiscussionId(sourceInfo.mId);
                action.setSelectType(3);
                Intent intent = DiscussionMemberSelectActivity.createIntent(getActivity(), action);
                startActivityForResult(intent, 1);
            } else {
                UserSelectControlAction action = new UserSelectControlAction();
                action.setSelectedContacts(selectedMembers);
                action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                action.setSuggestiveHideMe(true);
                startActivityForResult(UserSelectActivity.createIntent(mActivity, action), 1);
            }

        });

        linkIcon.setOnClickListener(v -> {
            // At most five hyperlinks are allowed. With five already present, a tip is shown and
            // the popup does not open.
            if (5 <= countHyperlinks()) {
                ToastUtil.showFormattedToastById(R.string.bing_link_max_tip);
                return;
            }

            LinkTranslatePopFragment linkFragment = new LinkTranslatePopFragment();
            linkFragment.show(getChildFragmentManager(), "LinkTranslatePop");
        });

        attachmentIcon.setOnClickListener(v -> {
            // The same limit of five applies to attachments, and remainingAttachmentSlots also
            // uses it for the picker limits.
            if (5 <= countAttachments()) {
                ToastUtil.showFormattedToastById(R.string.bing_attachment_max_tip);
                return;
            }

            showAttachmentTypeDialog();
        });

        // The main button acts as a state machine on the view status: STILL asks for the
        // microphone and then records, RECORDING finishes, DONE plays and PLAYING stops. Fast
        // repeat clicks and an active voip meeting are both rejected first.
        voiceRecordView.setMainClickListener(v -> {
            if (ClickUtils.isFastClick(1000)) return;

            if (DurationFormatter.isVoipMeetingHandling()) {
                ToastUtil.showFormattedToastById(R.string.alert_is_handling_voip_meeting_click_voip);
                return;
            }

            if (BingNewVoiceRecordView.Status.STILL == voiceRecordView.getStatus()) {
                String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                PermissionManager.getInstance().requestPermissions(this
                        , permissions
                        , new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                startVoiceRecording();
                            }

                            @Override
                            public void onDenied(String illegalPermission) {
                                KeyboardUtil.createPermissionDialog(getContext(), illegalPermission).show();
                            }
                        });
            } else if (BingNewVoiceRecordView.Status.RECORDING == voiceRecordView.getStatus()) {
                voiceRecorder.finishRecording();
            } else if (BingNewVoiceRecordView.Status.DONE == voiceRecordView.getStatus()) {
                voiceRecordView.play();
                VoicePlayer.playPath(getActivity(), voiceFilePath, new ChatStateCallback() {
                    @Override
                    public void onStateStart() {
                    }

                    @Override
                    public void onStateStop() {
                        // Posted to the view's thread. The button is reset only if a recording
                        // still exists, because delete may already have cleared the path and reset
                        // the view.
                        voiceRecordView.post(() -> {
                            if (!StringUtils.isEmpty(voiceFilePath)) {
                                voiceRecordView.onStopClick();
                            }

                        });
                    }
                });
            } else if (BingNewVoiceRecordView.Status.PLAYING == voiceRecordView.getStatus()) {
                voiceRecordView.onStopClick();
                VoicePlayer.stopPlaying();
            }
        });
        // The old path is captured before the field is cleared. The UI resets at once, and the
        // file is deleted later on the executor using that captured path.
        voiceRecordView.setDeleteClickListener(v -> {
            final String filePath = voiceFilePath;
            voiceFilePath = "";
            voiceDuration = 0;
            voiceRecordView.resetRecord();
            VoicePlayer.stopPlaying();
            updateSendButtonColor();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    FileUtils.delete(filePath, false);
                    return null;
                }
            }.executeOnExecutor(ExecutorProvider.getExecutor());
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // While a finger is down on the input, the scroll view is told not to intercept, so the
        // text field gets the gesture itself. Interception is allowed again on ACTION_UP, and
        // returning false keeps the field's own touch handling.
        inputEditText.setOnTouchListener((v, event) -> {
            scrollContainer.requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                scrollContainer.requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

    }

    /**
     * A new VoicePlayer is made for each recording. Its callbacks switch to the UI thread with
     * runOnUiThread before touching views or fields.
     */
    private void startVoiceRecording() {
        voiceRecorder = new VoicePlayer();

        voiceRecorder.setRecordListener(new VoicePlayer.RecordListener() {

            @Override
            public void onRecordFinished(final String path, final int duration) {
                getActivity().runOnUiThread(() -> {
                    voiceDuration = duration;
                    // The stored path is the one VoiceChatMessage.getAudioPath derives from the
                    // recorder's path, and sending and playback both use it.
                    voiceFilePath = VoiceChatMessage.getAudioPath(AtworkApplication.baseContext, path);
                    voiceRecordView.setDone(duration);
                    updateSendButtonColor();

                });

            }

            @Override
            public void timeout() {
            }

            @Override
            public void onRecordTooShort() {
                getActivity().runOnUiThread(() -> {
                    // A clip that is too short returns the view to STILL, and voiceFilePath is
                    // left unchanged.
                    voiceRecordView.setStillState();
                    ToastUtil.showFormattedToastById(R.string.recored_too_short);
                });

            }

            @Override
            public void onRecordSilent() {
                // Sampling is cancelled right away. On the UI thread the recording is discarded,
                // playback state is cleared, and an alert using tip_record_fail_no_auth with the
                // app name is shown.
                voiceRecorder.cancelSampling();
                getActivity().runOnUiThread(() -> {
                    String appName = getString(R.string.app_name);

                    voiceRecorder.discardRecording();
                    voiceRecordView.clearPlayback();

                    new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContentText(getString(R.string.tip_record_fail_no_auth, appName)).hideCancelButton().setRightButtonText(R.string.i_known)
                            .show();
                });
            }
        });


        voiceRecorder.startRecording();

        voiceRecordView.startRecording();
    }

    /**
     * Builds the request. The sender comes from the login user, members are converted from
     * selectedMembers, hyperlinks and attachments are filtered out of bingItems, and setNotify
     * gets isTextMode.
     */
    private void sendBingMessage() {
        BingRequest request = BingRequest.create()
                .setFrom(LoginUserInfo.getInstance().getLoginUserId(getActivity()))
                .setFromDomain(AppConfig2.DOMAIN_ID)
                .setFromType("USER")
                .setMembers(ContactUtils.toBingMemberList(selectedMembers))
                .setHyperlinks(BingRoomManager.getInstance().filterHyperlinks(bingItems))
                .setAttachments(BingRoomManager.getInstance().filterAttachments(bingItems))
                .setNotify(isTextMode);

        BingContent bingContent = BingContent.create()
                .setMyName(LoginUserInfo.getInstance().getLoginUserBasic(getActivity()).mName)
                .setMyAvatar(LoginUserInfo.getInstance().getLoginUserBasic(getActivity()).mAvatar);

        // Text mode sends the typed content as BING_TEXT. Voice mode sends the duration and local
        // voice path as BING_VOICE.
        if (isTextMode) {
            bingContent.setContent(inputEditText.getText().toString());
            request.setType("BING_TEXT");
        } else {
            bingContent.setDuration(voiceDuration);
            bingContent.setMediaPath(voiceFilePath);
            request.setType("BING_VOICE");
        }
        request.setBody(bingContent);

        // A discussion source sets the discussion id and domain as the target. Otherwise the type
        // is USER with no target id, and the receivers travel only in members.
        if (SourceType.DISCUSSION == sourceInfo.mSourceType) { // Bing source is a discussion
            request.setToType("DISCUSSION").setTo(sourceInfo.mId).setToDomain(sourceInfo.mDomainId);
        } else {
            request.setToType("USER");
        }

        hideKeyboard();
        LoadingDialog2 loadingDialog2 = new LoadingDialog2(getActivity());
        loadingDialog2.show();

        // On success, the toast and dialog dismissal happen even if the fragment is detached. Only
        // while it is still added does it fetch the unread count, open the list with unreadNum > 0
        // as the flag, and finish. On failure the error is handled and the compose state is kept.
        BingRoomManager.getInstance().sendBingRequest(getActivity(), request, new ApiSuccessCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(AtworkApplication.baseContext.getString(R.string.send_success));
                loadingDialog2.dismiss();
                if (!isAdded()) {
                    return;
                }

                // jump to BingListActivity
                BingRoomManager.getInstance().getUnreadCount((unreadNum) -> {
                    Intent intent = BingListActivity.createIntent(getActivity(), unreadNum > 0);
                    startActivity(intent);
                    finish();
                });
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.BingPost, errorCode, errorMsg);
                loadingDialog2.dismiss();
            }
        });
    }

    /**
     * Runs after initData, so the receiver label already shows any members passed in the
     * arguments.
     */
    private void setupViews() {
        mTvTitle.setText(R.string.new_bing);
        sendTextView.setText(R.string.button_send);
        updateSendButtonColor();
        sendTextView.setVisibility(View.VISIBLE);

        updateInputModeViews();
        updateReceiverLabel();
    }

    private void updateReceiverLabel() {
        receiverLabel.setText(buildReceiverTitle());
    }

    /**
     * The adapter gets the bingItems list itself, not a copy. Vertical scrolling is turned off in
     * the layout manager, so only the outer scroll container moves.
     */
    private void initData() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            sourceInfo = arguments.getParcelable("DATA_BING_SOURCE_INFO");
            ArrayList<ShowListItem> members = (ArrayList) arguments.getParcelableArrayList("DATA_BING_SELECT_MEMBERS");
            if (!CollectionUtil.isEmpty(members)) {
                selectedMembers.addAll(members);
            }
            removeCurrentUserFromSelection();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        bingAdapter = new NewBingMediaAdapter(getActivity(), bingItems);
        bingAdapter.setListener(new BingItemActionListener() {
            @Override
            public void onHyperlinkClick(BingHyperlink item) {
                ArticleItem articleItem = new ArticleItem();
                articleItem.url = item.mUrl;
                articleItem.mCoverUrl = item.mCoverUrl;
                articleItem.title = item.mTitle;
                articleItem.summary = item.mSummary;

                WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                        .setUrl(item.mUrl)
                        .setTitle(item.mTitle)
                        .setArticleItem(articleItem);
                Intent intent = WebViewActivity.getIntent(getActivity(), webViewControlAction);
                getActivity().startActivity(intent);
            }

            @Override
            public void onImageClick(BingAttachment item) {
                openAttachmentPreview(item);
            }

            @Override
            public void onFileClick(BingAttachment item) {
                // Opens the file dialog for the tapped attachment with the source id.
                showFileDialog(sourceInfo.mId, item);
            }
        });

        // A retry from the adapter marks the item SENDING before it is uploaded again, so
        // hasUploadingAttachment blocks sending until the upload ends.
        bingAdapter.setUploadListener(item -> {
            item.mFileStatus = FileStatus.SENDING;
            uploadAttachment(item);
        });
        mediaRecyclerView.setLayoutManager(layoutManager);
        mediaRecyclerView.setAdapter(bingAdapter);
    }

    /**
     * Removes only the first entry that matches the login user, because the loop breaks on the
     * first hit.
     */
    private void removeCurrentUserFromSelection() {
        ShowListItem currentUser = null;
        for (ShowListItem members : selectedMembers) {
            if (User.isLoginUser(AtworkApplication.baseContext, members.getId())) {
                currentUser = members;
                break;
            }
        }

        if (null != currentUser) {
            selectedMembers.remove(currentUser);
        }
    }

    /**
     * Swaps the icons and colours and shows only the active input. It ends by recolouring the send
     * button, because canSend depends on the mode.
     */
    private void updateInputModeViews() {
        if (isTextMode) {
            textInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_text_input_selected), null, null);
            textInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_blue_bg));
            audioInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_audio_input_unselected), null, null);
            audioInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_999));

            inputEditText.setVisibility(View.VISIBLE);
            voiceRecordView.setVisibility(View.GONE);
        } else {
            audioInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_audio_input_selected), null, null);
            audioInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_blue_bg));
            textInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_text_input_unselected), null, null);
            textInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_999));

            voiceRecordView.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
        }

        updateSendButtonColor();
    }


    private void focusInputAndShowKeyboard() {
        inputEditText.requestFocus();
        KeyboardUtil.showKeyboard(getActivity(), inputEditText);
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * No members gives an empty string and one member gives that member's title. With three
     * members, it gives the first title plus the suffix formatted with 3.
     */
    private String buildReceiverTitle() {
        if (CollectionUtil.isEmpty(selectedMembers)) {
            return "";
        }

        if (1 == selectedMembers.size()) {
            return selectedMembers.get(0).getParticipantTitle();
        } else {
            String suffix = String.format(getString(R.string.bing_select_contact_suffix), selectedMembers.size());
            return selectedMembers.get(0).getParticipantTitle() + suffix;

        }
    }

    @Override
    protected boolean onBackPressed() {
        hideKeyboard();
        finish();
        return false;
    }

    /**
     * Menu items are matched by their displayed text. The dropbox entry is only added when
     * AppConfig2.dropboxEnabled is true.
     */
    private void showAttachmentTypeDialog() {
        List<String> popItems = new ArrayList<>();
        popItems.add(getString(R.string.label_camera_chat_pop));
        popItems.add(getString(R.string.label_image_chat_pop));
        popItems.add(getString(R.string.label_file_chat_pop));
        if (AppConfig2.dropboxEnabled) {
            popItems.add(getString(R.string.dropbox));
        }

        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> items = new ArrayList<>();
        items.addAll(popItems);
        bundle.putStringArrayList("DATA_ITEMS_LIST", items);
        actionSheetDialog.setArguments(bundle);
        actionSheetDialog.setOnItemClickListener(text -> {
            if (getString(R.string.label_camera_chat_pop).equals(text)) {
                openCameraWithPermission();
                return;
            }

            if (getString(R.string.label_image_chat_pop).equals(text)) {
                openImageSelect();
                return;
            }

            if (getString(R.string.label_file_chat_pop).equals(text)) {
                openFileSelect();
                return;
            }

            if (getString(R.string.dropbox).equals(text)) {
                openDropboxSelect();
                return;
            }
        });

        // The sheet is shown only while the fragment has an activity.
        if (getActivity() != null) {
            actionSheetDialog.show(getChildFragmentManager(), "TEXT_POP_DIALOG");
        }
    }

    /**
     * Blocked during a call. After permission is granted, a device without a camera feature gets a
     * toast. Otherwise the returned path is stored for the code 2 result.
     */
    private void openCameraWithPermission() {
        if (DurationFormatter.isInCall()) {
            ToastUtil.showFormattedToastById(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        PermissionManager.getInstance().requestPermissions(this, new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (!AtworkApplication.baseContext.getPackageManager().hasSystemFeature("android.hardware.camera")) {
                    ToastUtil.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                    return;
                }

                cameraImagePath = ContactActions.openCamera(BingComposeFragment.this, 2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

            @Override
            public void onDenied(String illegalPermission) {
                KeyboardUtil.createPermissionDialog(getContext(), "android.permission.CAMERA").show();
            }
        });
    }

    /**
     * The picker limit is the remaining attachment slots, and multi-select is turned on only when
     * that limit is above 1. For example, 4 attachments leave 1 slot, which gives single select.
     */
    private void openImageSelect() {
        Intent intent = MediaSelectActivity.createIntent(AtworkApplication.baseContext);
        intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", false);
        intent.setType(IMAGE_TYPE);
        ChooseFilesRequest.FileLimit fileLimit = new ChooseFilesRequest.FileLimit();
        fileLimit.mMaxSelectCount = remainingAttachmentSlots();
        ChooseImagesRequest chooseFilesRequest = new ChooseImagesRequest();
        chooseFilesRequest.mFileLimit = fileLimit;
        chooseFilesRequest.mMultiple = 1 < chooseFilesRequest.mFileLimit.mMaxSelectCount;
        intent.putExtra("data_choose_image_request", chooseFilesRequest);
        startActivityForResult(intent, 4);
    }

    /**
     * Opens the dropbox as the login user's own source in send mode, limited to the remaining
     * slots, with request code 6.
     */
    private void openDropboxSelect() {
        Dropbox dropbox = new Dropbox();
        dropbox.mDomainId = AppConfig2.DOMAIN_ID;
        dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(mActivity);
        dropbox.mSourceType = Dropbox.SourceType.User;

        Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.DisplayMode.Send, false);
        intent.putExtra("KEY_INTENT_SELECT_MAX", remainingAttachmentSlots());
        startActivityForResult(intent, 6);
    }

    /**
     * Uses the same slot rule as image selection. The result comes back with request code 5.
     */
    private void openFileSelect() {

        ChooseFilesRequest.FileLimit fileLimit = new ChooseFilesRequest.FileLimit();
        fileLimit.mMaxSelectCount = remainingAttachmentSlots();
        ChooseFilesRequest chooseFilesRequest = new ChooseFilesRequest();
        chooseFilesRequest.mFileLimit = fileLimit;
        chooseFilesRequest.mMultiple = 1 < chooseFilesRequest.mFileLimit.mMaxSelectCount;
        Intent intent = FileSelectActivity.newIntent(AtworkApplication.baseContext, FileSelectActivity.SelectMode.SEND, false);
        intent.putExtra("data_choose_files_request", chooseFilesRequest);
        startActivityForResult(intent, 5);
    }

    /**
     * Wraps one hyperlink in a list and uses the same broadcast path as a batch.
     */
    public static void addHyperlinkAndBroadcast(BingHyperlink hyperlink) {
        broadcastHyperlinks(CollectionUtil.wrapAsList(hyperlink));
    }

    /**
     * The list is cast to ArrayList for the extra, so callers must pass an ArrayList.
     */
    public static void broadcastHyperlinks(List<BingHyperlink> hyperlinks) {
        Intent intent = new Intent("ACTION_REFRESH_DATA");
        intent.putParcelableArrayListExtra("DATA_BING_HYPERLINKS", (ArrayList<BingHyperlink>) hyperlinks);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * Carries no data; receivers only redraw the list.
     */
    public static void broadcastRefreshLightly() {
        Intent intent = new Intent("ACTION_REFRESH_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * Counts hyperlink parts only; the link button checks this against the limit of five.
     */
    public  int countHyperlinks() {
        int number = 0;
        for (BingPart item : bingItems) {
            if (item instanceof BingHyperlink) {
                number++;
            }
        }
        return number;
    }

    /**
     * Counts every attachment, including failed or still uploading ones, against the limit of
     * five.
     */
    public  int countAttachments() {
        int number = 0;
        for (BingPart item : bingItems) {
            if (item instanceof BingAttachment) {
                number++;
            }
        }
        return number;
    }

    /**
     * Returns the image attachments in their list order, which sets the order in the image viewer.
     */
    public  List<BingAttachment> getImageAttachments() {
        List<BingAttachment> bingAttachments = new ArrayList<>();
        for (BingPart item : bingItems) {
            if (item instanceof BingAttachment) {
                BingAttachment bingAttachment = (BingAttachment) item;
                if (bingAttachment.isImage()) {
                    bingAttachments.add(bingAttachment);
                }
            }
        }
        return bingAttachments;
    }

    /**
     * Returns true as soon as any attachment is SENDING, and hyperlinks are skipped.
     */
    public  boolean hasUploadingAttachment() {
        for (BingPart item : bingItems) {
            if (!(item instanceof BingAttachment)) {
                continue;
            }

            BingAttachment bingAttachment = (BingAttachment) item;
            if (FileStatus.SENDING == bingAttachment.mFileStatus) {
                return true;
            }
        }

        return false;
    }

    /**
     * Text mode needs non-empty input. Voice mode needs a recorded path, and the typed text is
     * ignored.
     */
    public boolean canSend() {
        if (isTextMode) {
            return !StringUtils.isEmpty(inputEditText.getText().toString());
        }

        return !StringUtils.isEmpty(voiceFilePath);
    }

    /**
     * Called on every text change, mode switch, finished recording and delete, so the colour
     * follows canSend.
     */
    public void updateSendButtonColor() {
        boolean sendable = canSend();
        if (sendable) {
            sendTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        } else {
            sendTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }

    /**
     * The viewer index is the position of the first entry whose deliveryId matches the
     * attachment's key id. The third image gives index 2, and no match gives the list size.
     */
    private void openAttachmentPreview(BingAttachment attachment) {
        fillImageSwitchList();
        int textOrder = 0;
        Iterator<ChatPostMessage> iterator = ImageSwitchInChatActivity.sImageChatMessageList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().deliveryId.equals(attachment.getKeyId())) {
                break;
            } else {
                textOrder++;
            }
        }
        Intent i = new Intent();
        i.putExtra("image_count", textOrder);
        i.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity.class);
        startActivity(i, false);
        KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * The static list is shared with ImageSwitchInChatActivity and is rebuilt from scratch on each
     * preview. deliveryId holds the key id so the index lookup can match it.
     */
    private void fillImageSwitchList() {
        ImageSwitchInChatActivity.sImageChatMessageList.clear();
        List<BingAttachment> attachmentArrayList = getImageAttachments();
        for (BingAttachment attachment : attachmentArrayList) {
            if (attachment.isImage()) {
                ImageChatMessage imageChatMessage = new ImageChatMessage();
                imageChatMessage.mBodyType = BodyType.Image;
                imageChatMessage.deliveryId = attachment.getKeyId();
                imageChatMessage.mediaId = attachment.mMediaId;
                imageChatMessage.isGif = attachment.isGifType();
                ImageSwitchInChatActivity.sImageChatMessageList.add(imageChatMessage);
            }
        }
    }

    private void showFileDialog(String sourceId, FileStatusInfo info) {
        BingFragmentUtils fragment = new BingFragmentUtils();
        fragment.initData(sourceId, info);
        fragment.setUpdateFileDataListener(index -> {
                }
        );
        fragment.show(getChildFragmentManager(), "FILE_DIALOG");

        // Stops voice playback and hides the keyboard while the file dialog is open.
        VoicePlayer.stopPlaying();
        KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * Slots left under the limit of five attachments; with 3 attachments this returns 2.
     */
    private int remainingAttachmentSlots() {
        return 5 - countAttachments();
    }
}
