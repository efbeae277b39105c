/*
 * Shows one bing message and its replies, and lets the user reply with text, voice, images, camera
 * shots, files or dropbox items. onCreate registers the local broadcast receivers. onViewCreated
 * wires listeners, looks up the BingRoom from the arguments and, if it is found, binds the header,
 * builds the media and reply lists, loads pending replies and completes confirmation. Every
 * outgoing reply goes into the shared replyMessages list through addReplyLocally, is cached, and
 * is then either posted or uploaded through MediaCenterNetManager with a per-type upload callback.
 * The broadcast receivers edit the same list and refresh the adapters. onStop marks replies read
 * and onDestroy unregisters the receivers and shuts down the image executor.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.user.UserNetService;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPart;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.ClientUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.manager.BingNotificationHelper;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingDetailMediaAdapter;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.callback.BingItemActionListener;
import com.selnotro.atwork.modules.bing.callback.ImageFileCallback;
import com.selnotro.atwork.modules.bing.callback.SendTask;
import com.selnotro.atwork.modules.bing.callback.upload.FileTransferUploadCallback;
import com.selnotro.atwork.modules.bing.callback.upload.ImageUploadCallback;
import com.selnotro.atwork.modules.bing.callback.upload.VoiceChatUploadCallback;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatInputType;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.selnotro.atwork.modules.chat.fragment.FileTransferDialog;
import com.selnotro.atwork.modules.chat.fragment.RecordDialogFragment;
import com.selnotro.atwork.modules.chat.helper.ChatWidthHelper;
import com.selnotro.atwork.modules.chat.helper.VoicePlayer;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ChatImageHelper;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.DateFormatter;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ShowListItemLoader;
import com.selnotro.atwork.utils.ShowNameHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.cache.MessageCache;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Needs the argument DATA_BING_ROOM_ID to name a room known to BingRoomManager. Without one the
 * fragment shows a toast, finishes and skips all binding.
 */
public class BingDetailFragment extends BaseFragment {

    /**
     * Local broadcast action names used by the static broadcast* helpers and by registerBroadcast.
     * Seven of them are routed to replyReceiver and ACTION_STOP_VOICE_REPLY to voiceStopReceiver.
     */
    private static final String ACTION_NEW_REPLY = "ACTION_NEW_REPLY";
    private static final String ACTION_UNDO_REPLY = "ACTION_UNDO_REPLY";
    private static final String ACTION_REFRESH_BING_REPLY_LIGHTLY = "ACTION_REFRESH_BING_REPLY_LIGHTLY";
    private static final String ACTION_REFRESH_BING_ATTACH_LIGHTLY = "ACTION_REFRESH_BING_ATTACH_LIGHTLY";
    private static final String ACTION_REFRESH_UI = "ACTION_REFRESH_UI";
    private static final String ACTION_SEND_REPLY_FAILED = "ACTION_SEND_REPLY_FAILED";
    private static final String UNDO_REPLY_SEND_SUCCESSFULLY = "UNDO_REPLY_SEND_SUCCESSFULLY";
    private static final String ACTION_STOP_VOICE_REPLY = "ACTION_STOP_VOICE_REPLY";


    private ImageView ivBack;
    private ImageView ivAvatar;
    private ImageView ivFavorite;


    private TextView tvTime;
    private TextView tvBingTitleLabel;
    private TextView tvFromLabel;
    private TextView tvFromName;
    private TextView tvUnread;
    private TextView tvBingText;
    private TextView tvBingVoice;
    private RelativeLayout rlReceiver;
    private TextView tvReceiverLabel;
    private RecyclerView rvMedia;


    private RecyclerView rvReply;
    private TextView tvNoReplyYet;

    private ChatDetailInputView inputView;
    private FrameLayout flFunctionArea;
    private ChatMoreView chatMoreView;
    private View emojiconContainer;
    private KeyboardRelativeLayout rootView;
    private View maskLayer;

    private LinearLayout llBingResponse;
    private TextView tvBingResponseCount;

    private LoadingDialog2 loadingDialog;
    private VoicePlayer voicePlayer;
    /**
     * One dialog instance serves every recording. Callers check isAdded before dismissing, because
     * the same object is shown and dismissed again and again.
     */
    private final RecordDialogFragment recordDialog = new RecordDialogFragment();
    private BingDetailMediaAdapter mediaAdapter;
    private BingReplyListAdapter replyAdapter;


    //抬头
    private View mHeaderView;
    /**
     * Inflated with no parent and added as the reply adapter's header in setupLists, so the bing
     * content scrolls together with its replies.
     */
    private TextView mTvTitle;
    private View mVFakeStatusBar;



    private BingRoom bingRoom;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private final String IMAGE_TYPE = "image/*";
    /**
     * Added into the emoji container by initViews. Its backspace and emoji events are routed to
     * the input view's edit text in registerListener.
     */
    private EmojiconsFragment emojiconFragment = new EmojiconsFragment();
    /**
     * Holds the path returned by ContactActions.takePhoto. onCameraResult reads it, and
     * onCropResult falls back to it when the preview returns no path.
     */
    private String cameraImagePath;

    /**
     * Stays -1 until initArguments loads the saved height, and is updated whenever the root layout
     * reports a new keyboard height. getPanelHeight and hideInputPanels size the function area
     * from it.
     */
    private int keyboardHeight = -1;
    /**
     * Makes onKeyboardOpened run once per keyboard opening: state -3 runs it only while this is
     * false, and state -2 clears it.
     */
    private boolean keyboardShown = false;
    private boolean ignoreItemClick = false;
    /**
     * Mentions picked from the contact screen or by tapping another user's reply. They are
     * attached to the next text reply and cleared after sending or when the input reports the
     * mentions cleared.
     */
    private List<UserHandleInfo> atUsers = new ArrayList<>();
    /**
     * Replies shown under the bing. This same list object is passed to BingReplyListAdapter, and
     * every change here is followed by notifyDataSetChanged.
     */
    private List<ChatPostMessage> replyMessages = new ArrayList<>();
    /**
     * Set by onAtClick so that the next onStart reopens the keyboard after the contact picker
     * returns. It is reset on every onStart.
     */
    private boolean returnFromContacts = false;
    /**
     * Toggles the header voice button between starting playAudio and stopping playback. The
     * playback callback clears it when playing ends.
     */
    boolean voicePlaying = false;
    /**
     * Set by buildAtTexts when every room member was picked. It makes onSendText convert the text
     * and flag the message as at-all, and is cleared after each send.
     */
    private boolean atAll = false;
    /**
     * Runs the gallery image tasks from onImageResult, so up to 15 picked images are processed in
     * parallel. Crop and file tasks use AsyncTask.execute instead, and onDestroy shuts this pool
     * down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(15);



    @Override
    protected void initViews(View view) {
        // Fills the header fields first, because registerListener and bindHeader use them right
        // after the view is created.
        initHeaderViews();

        rootView = view.findViewById(R.id.root_view);
        maskLayer = view.findViewById(R.id.v_mask_layer);

        ivBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mVFakeStatusBar = view.findViewById(R.id.v_fake_statusbar);

        rvReply = view.findViewById(R.id.rv_reply);
        tvNoReplyYet = view.findViewById(R.id.tv_no_reply_yet);
        inputView = view.findViewById(R.id.chat_detail_input_include);
        flFunctionArea = view.findViewById(R.id.fl_function_area);
        chatMoreView = view.findViewById(R.id.chat_detail_chat_more_view);
        emojiconContainer = view.findViewById(R.id.chat_detail_chat_emojicon);
        // Starts hidden. switchPanel treats a GONE view as having nothing to animate out.
        emojiconContainer.setVisibility(View.GONE);

        // Put the emoji fragment into its container once per view. The transaction is committed
        // asynchronously.
        getChildFragmentManager().beginTransaction()
                .add(R.id.chat_detail_chat_emojicon, emojiconFragment).commit();

        // Shown while an undo of a reply is sent, and dismissed when UNDO_REPLY_SEND_SUCCESSFULLY
        // arrives.
        loadingDialog = new LoadingDialog2(getActivity());
    }

    /**
     * Inflates the bing header on its own. Its layout params come later, when the reply adapter
     * attaches it as a header row.
     */
    private void initHeaderViews() {
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.component_header_bing_detail, null);

        ivAvatar = mHeaderView.findViewById(R.id.iv_avatar);

        tvBingTitleLabel = mHeaderView.findViewById(R.id.tv_bing_title_label);
        tvTime = mHeaderView.findViewById(R.id.tv_time);
        tvFromLabel = mHeaderView.findViewById(R.id.tv_from_label);
        tvFromName = mHeaderView.findViewById(R.id.tv_from_name);
        tvUnread = mHeaderView.findViewById(R.id.tv_unread);
        tvBingText = mHeaderView.findViewById(R.id.tv_bing_text);
        tvBingVoice = mHeaderView.findViewById(R.id.tv_bing_voice);
        ivFavorite = mHeaderView.findViewById(R.id.iv_star);
        rlReceiver = mHeaderView.findViewById(R.id.rl_receiver);
        tvReceiverLabel = mHeaderView.findViewById(R.id.tv_receiver_label);
        llBingResponse = mHeaderView.findViewById(R.id.ll_bing_response);
        tvBingResponseCount = mHeaderView.findViewById(R.id.tv_bing_response_count);
        rvMedia = mHeaderView.findViewById(R.id.rv_media);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are registered here and unregistered in onDestroy, so they cover the whole
        // fragment lifetime, not just the view.
        registerBroadcast();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached before initArguments runs. Each handler reads bingRoom only when
        // it fires, so an unset room at this point does not matter.
        registerListener();

        // Each step below needs bingRoom. When initArguments fails, the fragment has already
        // called finish and nothing is bound.
        if(initArguments()) {
            initTitleAndPanels();
            loadReplies();
            checkConfirmStatus();
            BingMessageUtil.showWatermark(getActivity(), maskLayer);
            clearFloatingNotice();
            BingNotificationHelper.getInstance().clear();
        }
    }

    /**
     * bindHeader fills the header views before setupLists hands mHeaderView to the adapter.
     * setupLists must run before loadReplies, because refreshReplyList uses replyAdapter.
     */
    private void initTitleAndPanels() {
        mTvTitle.setText(R.string.detail);
        chatMoreView.initForBing();
        bindHeader();
        setupLists();
    }


    @Override
    public void onStart() {
        super.onStart();
        if(returnFromContacts) {
            // After the @ picker returns, waits 500 ms and then brings the keyboard back through
            // hideInputPanels.
            inputView.postDelayed(() -> hideInputPanels(), 500);
        }
        returnFromContacts = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playing voice, marks all loaded replies read and asks other screens to refresh
        // fully whenever the fragment leaves the screen.
        VoicePlayer.stopPlaying();
        saveRoomReplies();
        BingBroadcastSender.sendTotalRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
        // shutdown accepts no new image tasks, but tasks already submitted still run to
        // completion.
        executor.shutdown();
    }

    private void clearFloatingNotice() {
        // Removes any floating notice shown for this bing, since its detail is now open.
        BingRoomManager.getInstance().clearFloatingNoticeForBing(bingRoom.mBingId);
    }


    /**
     * Completes the bing for the current user when its status is NOT_CONFIRMED. The success
     * callback is empty, and the confirm count below is bound at once from the room's current
     * state rather than after the server answers.
     */
    private void checkConfirmStatus() {
        BingRoom.ConfirmStatus status = bingRoom.getConfirmStatus(getActivity());
        if(BingRoom.ConfirmStatus.NOT_CONFIRMED == status) {
            BingRoomManager.getInstance().completeBing(bingRoom, new ApiSuccessCallback() {
                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleBaseError(errorCode, errorMsg);
                }

                @Override
                public void onSuccess() {

                }
            });
        } else if(BingRoom.ConfirmStatus.CONFIRMED == status) {
            if(ReadStatus.AbsolutelyRead != bingRoom.mReadStatus) {

            }
        }
        bindConfirmCount();
    }


    /**
     * Request codes used in this class: 1 camera, 2 gallery images, 3 files, 4 @ contact picker, 5
     * camera preview or crop, 6 dropbox.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            onCameraResult(resultCode, data);
        } else if (requestCode == 5) {
            onCropResult(resultCode, data);
        } else if (requestCode == 2) {
            onImageResult(resultCode, data);
        } else if (requestCode == 3) {
            onFileResult(resultCode, data);
        } else if (requestCode == 4) {
            onContactResult(resultCode, data);
        } else if (requestCode == 6) {
            onDropboxResult(resultCode, data);
        }
    }

    /**
     * Returns early on any non-OK result or a missing intent, so a cancelled dropbox pick sends
     * nothing.
     */
    private void onDropboxResult(int resultCode, Intent data) {
        if(Activity.RESULT_OK != resultCode || null == data) {
            return;
        }

        // Each selected item is readdressed below to this bing (target id, Bing type, the room's
        // domain and org code) before it is sent as a normal reply.
        List<ChatPostMessage> selectList = (ArrayList<ChatPostMessage>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
        if(CollectionUtil.isEmpty(selectList)) {
            return;
        }

        for(ChatPostMessage chatPostMessage : selectList) {
            chatPostMessage.to = bingRoom.mBingId;
            chatPostMessage.mToType = ParticipantType.Bing;
            chatPostMessage.mToDomain = bingRoom.mFromDomain;
            chatPostMessage.mOrgId = bingRoom.mOrgCode;

            if(chatPostMessage instanceof FileTransferChatMessage) {
                FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) chatPostMessage;
                // File items already have a media id, so the media is linked again instead of
                // being uploaded before the message is sent.
                MediaCenterNetManager.linkMedia(AtworkApplication.baseContext, fileTransferChatMessage.mediaId);
            }

            sendMessage(chatPostMessage);
        }


        // Clears the static selection kept by DropboxBaseActivity so the next dropbox pick starts
        // empty.
        DropboxBaseActivity.selectedDropboxes.clear();
    }


    private void onFileResult(int resultCode, Intent data) {
        // Only RESULT_CANCELED is skipped. Each selected file then becomes its own background task
        // in sendSelectedFiles.
        if (resultCode != Activity.RESULT_CANCELED) {
            List<FileData> selectedFileList = (ArrayList<FileData>) data.getSerializableExtra("GET_FILE_LIST_FLAG");

            sendSelectedFiles(selectedFileList);

        }
    }

    @SuppressLint("StaticFieldLeak")
    private void onImageResult(int resultCode, Intent data) {
        // Panels and keyboard are reset before the result checks, so they close even when the
        // picker was cancelled.
        resetInput();
        if(Activity.RESULT_CANCELED == resultCode) {
            return;
        }

        if(null == data) {
            return;
        }

        final List<MediaItem> images = (List<MediaItem>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
        // Full mode comes back from the picker, which onImageClick opened with full-mode selection
        // enabled. It decides whether the untouched source file is uploaded.
        final boolean fullMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);

        // An empty selection sends nothing.
        if (images.isEmpty()) {
            return;
        }

        for (final MediaItem item : images) {
            // Null entries and paths that FileUtils reports as invalid are skipped, and the other
            // images are still sent.
            if (item == null) {
                continue;
            }

            if (!FileUtils.exists(item.filePath)) {
                continue;
            }

            // One task per image. The background step builds the message and publishes it once so
            // a placeholder reply appears, and onPostExecute starts the upload on the main thread.
            new AsyncTask<Void, ImageChatMessage, ImageChatMessage>() {
                @Override
                protected ImageChatMessage doInBackground(Void... params) {
                    return buildMessage(params);
                }

                @Override
                protected void onPostExecute(ImageChatMessage result) {
                    sendImageMessage(result);
                }

                @Override
                protected void onProgressUpdate(ImageChatMessage... values) {
                    publishMessage(values);
                }

                protected ImageChatMessage buildMessage(Void... params) {
                    String imagePath = item.filePath;
                    // The picked path is first resolved through CacheDownloader, and every later
                    // check and read uses the resolved path.
                    String locImg2Path = CacheDownloader.getInstance().resolvePath(imagePath, false);
                    // GIFs keep their original bytes. Other images are scaled when the file is larger
                    // than the full-image limit, and are otherwise compressed at full size.
                    if (ChatImageLoader.isGifFile(locImg2Path)) {
                        return buildGifMessage(locImg2Path);
                    } else {
                        // For example, with a file one byte over AppConfig2.largeImageSizeLimit,
                        // the image is decoded and rescaled by buildCompressedMessage. At or under
                        // the limit, it goes to buildFullImageMessage.
                        if (new File(locImg2Path).length() > AppConfig2.largeImageSizeLimit) {
                            return buildCompressedMessage(locImg2Path, fullMode);
                        } else {
                            return buildFullImageMessage(locImg2Path, fullMode);
                        }
                    }
                }

                @NonNull
                private ImageChatMessage buildFullImageMessage(String fullImgPath, boolean fullMode) {
                    byte[] thumbnailBytes = ImageUtil.compressThumbnailFile(fullImgPath);
                    byte[] fullImageBytes = ImageUtil.compressFullImageFile(fullImgPath);

                    ImageChatMessage imageMsg = newImageMessage(thumbnailBytes,false);
                    publishProgress(imageMsg);
                    ImageUtil.saveThumbnail(mActivity, imageMsg.deliveryId, thumbnailBytes);
                    String imagePath = ImageUtil.saveOriginal(mActivity, imageMsg.deliveryId, fullImageBytes);


                    // In full mode the image info comes from the source file, and fullImgPath
                    // makes sendImageMessage upload that file. Otherwise the info comes from the
                    // saved compressed copy.
                    if (fullMode) {
                        ChatImageHelper.readImageInfo(imageMsg, fullImgPath);
                        imageMsg.fullImgPath = fullImgPath;
                    } else {
                        ChatImageHelper.readImageInfo(imageMsg, imagePath);
                    }
                    return imageMsg;

                }

                @NonNull
                private ImageChatMessage buildCompressedMessage(String fullImgPath, boolean fullMode) {
                    Bitmap btm = ImageUtil.decodeScaledBitmap(fullImgPath, true);
                    byte[] thumbBytes = BitmapUtil.compressToBytes(btm, Bitmap.CompressFormat.JPEG, AppConfig2.smallImageSizeLimit);

                    ImageChatMessage imageMsg1 = newImageMessage(thumbBytes,false);
                    publishProgress(imageMsg1);
                    Bitmap orgBtm = ImageUtil.decodeScaledBitmap(fullImgPath, false);
                    byte[] imageBytes = BitmapUtil.toBytes(orgBtm, false);
                    byte[] imageBytesCompressed = ImageUtil.compressFullImage(imageBytes);
                    String originalPath = ImageUtil.saveOriginal(mActivity, imageMsg1.deliveryId, imageBytesCompressed);
                    ImageUtil.saveThumbnail(mActivity, imageMsg1.deliveryId, thumbBytes);

                    if (fullMode) {
                        ChatImageHelper.readImageInfo(imageMsg1, fullImgPath);
                        imageMsg1.fullImgPath = fullImgPath;
                    } else {
                        ChatImageHelper.readImageInfo(imageMsg1, originalPath);
                    }

                    // Both bitmaps are recycled only after their bytes have been produced and
                    // saved.
                    orgBtm.recycle();
                    btm.recycle();
                    return imageMsg1;
                }

                @NonNull
                private ImageChatMessage buildGifMessage(String locImg2Path) {
                    byte[] thumbBytes = null;
                    try {
                        GifDrawable gifDrawable = new GifDrawable(locImg2Path);
                        Bitmap btm = gifDrawable.lz(0);
                        thumbBytes = BitmapUtil.compressToBytes(btm, Bitmap.CompressFormat.JPEG, AppConfig2.smallImageSizeLimit);
                        gifDrawable.recycle();
                        btm.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ImageChatMessage imageMsg1 = newImageMessage(thumbBytes,true);
                    publishProgress(imageMsg1);
                    byte[] imgBytes = FileUtils.readFileBytes(locImg2Path);
                    String originalPath = ImageUtil.saveOriginal(mActivity, imageMsg1.deliveryId, imgBytes);
                    ImageUtil.saveThumbnail(mActivity, imageMsg1.deliveryId, thumbBytes);
                    ChatImageHelper.readImageInfo(imageMsg1, originalPath);
                    return imageMsg1;
                }

                // Runs on the main thread from onProgressUpdate. addReplyLocally skips the message
                // when the list already holds it.
                protected void publishMessage(ImageChatMessage... values) {
                    super.onProgressUpdate(values);
                    addReplyLocally(values[0]);
                }

                // A null result uploads nothing. Full-mode images upload the source file with type
                // FULL_IMAGE, others upload the saved original with type IMAGE.
                protected void sendImageMessage(ImageChatMessage result) {
                    if (null != result) {
                        String mediaType;
                        String tempImgPath;
                        if (result.isFullMode()) {
                            mediaType = MediaCenterNetManager.FULL_IMAGE;
                            tempImgPath = result.fullImgPath;
                        } else {
                            mediaType = MediaCenterNetManager.IMAGE;
                            tempImgPath = ImageUtil.getOriginalPath(mActivity, result.deliveryId);
                        }

                        sendMediaMessage(mediaType, tempImgPath, result,true);
                    }

                }
            }.executeOnExecutor(executor);
        }


    }

    private void onCameraResult(int resultCode, Intent data) {
        // isAdded guards against a result that arrives after the fragment was detached.
        if (resultCode != Activity.RESULT_CANCELED && isAdded()) {
            List<MediaItem> items = new ArrayList<>();
            MediaItem item = new ImageItem();
            item.filePath = cameraImagePath;
            items.add(item);

            // The photo is not sent straight away. It is wrapped in a one-item list for
            // MediaPreviewActivity, whose result comes back as request 5 and is handled by
            // onCropResult.
            Intent intent = MediaPreviewActivity.createIntent(getActivity(), MediaPreviewActivity.FromAction.CAMERA);
            intent.putExtra("image_select_list", (Serializable) items);
            startActivityForResult(intent, 5);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void onCropResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            // The preview may return its own path. An empty one falls back to the camera file, and
            // a path whose file is missing aborts the send.
            String croppedImgPath = data.getStringExtra("data_img_path");
            if(StringUtils.isEmpty(croppedImgPath)) {
                croppedImgPath = cameraImagePath;
            }
            if(!FileUtils.exists(croppedImgPath)){
                return;

            }
            final String imagePath = croppedImgPath;

            new AsyncTask<Void, ImageChatMessage, ImageChatMessage>() {
                @Override
                protected ImageChatMessage doInBackground(Void... params) {
                    return buildMessage(params);
                }

                @Override
                protected void onPostExecute(ImageChatMessage result) {
                    sendImageMessage(result);
                }

                @Override
                protected void onProgressUpdate(ImageChatMessage... values) {
                    publishMessage(values);
                }

                // Thumbnail width and height are copied into the message before it is published,
                // so the placeholder has dimensions. readImageInfo is then called with the saved
                // original.
                protected ImageChatMessage buildMessage(Void... params) {
                    String locImg2Path = CacheDownloader.getInstance().resolvePath(imagePath, false);
                    Bitmap btm = ImageUtil.decodeScaledBitmap(locImg2Path, true);
                    byte[] thumbBytes = BitmapUtil.compressToBytes(btm, Bitmap.CompressFormat.JPEG, AppConfig2.smallImageSizeLimit);
                    ImageChatMessage imageMsg = newImageMessage(thumbBytes,false);
                    imageMsg.info.height =btm.getHeight();
                    imageMsg.info.width=btm.getWidth();
                    publishProgress(imageMsg);

                    Bitmap orgBtm = ImageUtil.decodeScaledBitmap(locImg2Path, false);
                    byte[] imageBytes = BitmapUtil.toBytes(orgBtm, false);
                    byte[] imageBytesCompressed = ImageUtil.compressFullImage(imageBytes);
                    String originalPath = ImageUtil.saveOriginal(mActivity, imageMsg.deliveryId, imageBytesCompressed);
                    ChatImageHelper.readImageInfo(imageMsg, originalPath);
                    ImageUtil.saveThumbnail(mActivity, imageMsg.deliveryId, thumbBytes);
                    return imageMsg;
                }

                protected void publishMessage(ImageChatMessage... values) {
                    super.onProgressUpdate(values);
                    addReplyLocally(values[0]);
                }

                // Camera images are always uploaded as IMAGE from the saved original. Full mode is
                // never used on this path.
                protected void sendImageMessage(ImageChatMessage result) {
                    String tempImgPath = ImageUtil.getOriginalPath(mActivity, result.deliveryId);
                    sendMediaMessage(MediaCenterNetManager.IMAGE, tempImgPath, result,false);
                }
            }.execute();
        }
    }

    /**
     * Handles the return from the @ contact picker. The picked users are read from
     * UserSelectActivity's result store, not from the intent.
     */
    private void onContactResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED && data != null) {
            List<ShowListItem> contacts = UserSelectActivity.SelectResultStore.getSelectedList();
            List<UserHandleInfo> userHandleInfoList = ContactUtils.transferToHandleInfoList(contacts);
            if(!CollectionUtil.isEmpty(userHandleInfoList)) {
                atUsers.addAll(userHandleInfoList);
            }

            // The count is taken from the raw selection, not from the converted handle list.
            if (contacts.size() > 1) {
                inputView.multiAt = true;
            }

            final List<String> atNames = buildAtTexts(userHandleInfoList);
            // The inserting flag is set on the input view before the @ text is edited below.
            inputView.inserting = true;
            // The "@" typed to open the picker gives way to the names, which carry their own. The
            // cursor is moved past every inserted name. For example, with the cursor at 3 and
            // names "@Ann " (5) and "@Bo " (4), cursorIndex becomes 12 and the selection is set to
            // 11.
            int cursorIndex = inputView.getEmojiIconEditText().getSelectionStart();
            if (cursorIndex > 0 && '@' == inputView.getEmojiIconEditText().getText().charAt(cursorIndex - 1)) {
                inputView.getEmojiIconEditText().getText().delete(cursorIndex - 1, cursorIndex);
            }
            for(String name : atNames) {
                cursorIndex += name.length();
                final SpannableString spannableName = createAtSpan(KeyboardUtil.createAtBitmap(mActivity, name), name);
                inputView.insertSpannable(spannableName);
            }

            inputView.clearData();
            inputView.getEmojiIconEditText().setSelection(cursorIndex - 1);

        }
    }

    /**
     * The whole name is covered by one ImageSpan built from the given bitmap, so it shows as a
     * single chip while the text stays the name. With a null bitmap the plain name is returned.
     */
    private SpannableString createAtSpan(Bitmap avatar, String realName) {
        final SpannableString spannableString = new SpannableString(realName);
        if(avatar != null) {
            spannableString.setSpan(new ImageSpan(mActivity, avatar), 0, realName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private List<String> buildAtTexts(List<UserHandleInfo> userHandleInfoList) {
        List<String> atNames = new ArrayList<>(userHandleInfoList.size());
        StringBuilder atBuilder = new StringBuilder();
        if(bingRoom.mMemberList.size() == userHandleInfoList.size()) {
            atBuilder.append("@" + AtworkApplication.getResourceString(R.string.at_all_group)).append(" ");
            atAll = true;
            atNames.add(atBuilder.toString());
            return atNames;
        }

        for(int i = 0; i < userHandleInfoList.size(); i++) {
            atBuilder.append("@");
            atBuilder.append(userHandleInfoList.get(i).mShowName);
            atBuilder.append(" ");
            atNames.add(i, atBuilder.toString());
            //清空
            atBuilder.setLength(0);
        }
        return atNames;
    }

    private void registerListener() {
        // The sender profile is loaded asynchronously. isAdded is checked because the callback may
        // arrive after the fragment left its activity.
        ivAvatar.setOnClickListener(v -> {
            UserManager.getInstance().loadUserById(getActivity(), bingRoom.mFromUserId, bingRoom.mFromUserDomain, new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User user) {
                    if(!isAdded()) {
                        return;
                    }

                    FragmentActivity activity = getActivity();
                    Intent intent = PersonalInfoActivity.createIntent(activity, user);
                    activity.startActivity(intent);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
        });



        tvBingVoice.setOnClickListener(v -> {
            // A second tap within 500 ms is ignored.
            if(ClickUtils.isFastClick(500)) {
                return;
            }

            if(voicePlaying) {
                voicePlaying = false;
                VoicePlayer.stopPlaying();

            } else {
                playAudio();
            }

        });

        tvUnread.setOnClickListener(v -> {
            // Opens the read list when everyone has confirmed, and the unread list otherwise.
            BingReadUnreadFragment.ReadOrUnread readOrUnread = bingRoom.isAllConfirmed() ? BingReadUnreadFragment.ReadOrUnread.Read : BingReadUnreadFragment.ReadOrUnread.Unread;
            startActivity(BingReadUnreadActivity.createIntent(getActivity(), bingRoom.mBingId, readOrUnread));
        });

        // Both lambdas forward the emoji panel's backspace and emoji picks to the input view's
        // edit text.
        emojiconFragment.a((EmojiconsFragment.OnEmojiconBackspaceClickedListener) view -> EmojiconsFragment.backspace(inputView.getEmojiIconEditText()));
        emojiconFragment.a((com.rockerhieu.emojicon.b.a_2) emojicon -> EmojiconsFragment.input(inputView.getEmojiIconEditText(), emojicon));

        ivBack.setOnClickListener(v -> onBackPressed());
        ivFavorite.setOnClickListener(v -> {
            // The request asks for the opposite of the current favorite state. The local flag
            // flips only in onSuccess, after which the star is rebound and list screens are told
            // to refresh.
            BingRoomManager.getInstance().stickBing(bingRoom.mBingId, bingRoom.mFromDomain, !bingRoom.mIsFavorite, new BingRoomManager.BingCallback() {

                @Override
                public void onSuccess() {
                    bingRoom.mIsFavorite = !bingRoom.mIsFavorite;
                    bindFavorite();

                    BingBroadcastSender.sendAdapterRefresh();
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
        });

        // State -3 runs onKeyboardOpened only on its first report, because keyboardShown stays
        // true until state -2 clears it.
        rootView.setOnKeyboardChangeListener(state -> {
            switch (state) {
                case -3:
                    if (!keyboardShown) {
                        keyboardShown = true;
                        onKeyboardOpened();
                    }
                    break;
                case -2:
                    keyboardShown= false;
                    ignoreItemClick = false;

                    break;
            }
        });

        // Each measured height is persisted, so the next detail screen starts with a known panel
        // height in initArguments.
        rootView.setOnKeyBoardHeightListener(keyboardHeight -> {
            //save it

            ScreenLockSettings.saveKeyboardHeight(getActivity(), keyboardHeight);
            this.keyboardHeight = keyboardHeight;
        });

        inputView.setChatDetailInputListener(new ChatDetailInputListener() {
            @Override
            public void onMoreClick() {
                // The more panel opens 100 ms later, and not at all if the fragment has lost its
                // activity by then.
                new Handler().postDelayed(() -> {
                    Activity activity = getActivity();
                    if(null == activity) {
                        return;
                    }
                    showMorePanel();
                }, 100l);
            }

            @Override
            public void onEmojiClick() {
                showEmojiPanel();
            }

            @Override
            public void onInputClick() {
                hideInputPanels();
            }

            @Override
            public void onRecordSystemCancel() {
                LogUtil.e("Audio", "system cancel");

                // Dismissal is posted to a handler and allows state loss. The recording is then
                // discarded only if a VoicePlayer exists.
                new Handler().post(() -> {
                    recordDialog.dismissAllowingStateLoss();
                });
                if (voicePlayer == null) {
                    return;
                }
                voicePlayer.discardRecording();
                voicePlayer.cancelSampling();
            }

            @Override
            public void onRecordStart() {
                Log.e("Audio", "record");
                // A dialog left over from an earlier recording is dismissed before showing it
                // again. Each recording gets a fresh VoicePlayer, and any playing voice is stopped
                // first.
                if (recordDialog.isAdded()) {
                    Log.e("Audio", "dialog dismiss");
                    recordDialog.dismiss();
                }
                recordDialog.show(getFragmentManager(), "RECORD");
                voicePlayer = new VoicePlayer();
                VoicePlayer.stopPlaying();
                voicePlayer.setRecordListener(new VoicePlayer.RecordListener() {
                    @Override
                    public void timeout() {
                        Log.e("Audio", "record time out");
                        mActivity.runOnUiThread(() -> {
                            recordDialog.dismiss();
                            ToastUtil.showToast(getResources().getString(R.string.recored_timeout));
                        });
                    }

                    @Override
                    public void onRecordFinished(String audioPath, int duration) {
                        // Builds a voice reply addressed to this bing from the recorded path and
                        // duration. The upload reads the file at the path
                        // VoiceChatMessage.getAudioPath gives for the new deliveryId.
                        getActivity().runOnUiThread(() -> {
                            User fromUser = AtworkApplication.getLoginUserSync();
                            VoiceChatMessage voiceMsg = VoiceChatMessage.newSendVoiceMessage(mActivity, audioPath, duration, fromUser, bingRoom.mBingId, ParticipantType.User, ParticipantType.Bing, bingRoom.mFromDomain, BodyType.Voice, null, null, false, -1, -1);
                            sendMediaMessage(MediaCenterNetManager.FILE_UPLOAD_TYPE, VoiceChatMessage.getAudioPath(mActivity, voiceMsg.deliveryId), voiceMsg,false);
                        });
                    }

                    @Override
                    public void onRecordTooShort() {
                        LogUtil.e("Audio", "record too short");
                        recordDialog.setMode(RecordDialogFragment.Mode.TOO_SHORT);
                    }

                    @Override
                    public void onRecordSilent() {
                        LogUtil.e("Audio", "record failed");
                        // On a silent recording, sampling is cancelled, the dialog is closed, the
                        // file is discarded and an alert built from tip_record_fail_no_auth with
                        // the app name is shown.
                        voicePlayer.cancelSampling();
                        getActivity().runOnUiThread(() -> {
                            String appName = getString(R.string.app_name);
                            if (recordDialog.isAdded())
                                recordDialog.dismiss();
                            voicePlayer.discardRecording();
                            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                                    .setContentText(getString(R.string.tip_record_fail_no_auth, appName))
                                    .hideCancelButton().setRightButtonText(R.string.i_known).show();
                        });
                    }
                });
                voicePlayer.startRecording();
            }

            @Override
            public void onRecordEnd() {
                // Waits 200 ms before finishing the recording and closing the dialog. Nothing
                // happens if no recording was started.
                new Handler().postDelayed(() -> {
                    if (voicePlayer != null) {
                        voicePlayer.finishRecording();
                        if (recordDialog.isAdded())
                            recordDialog.dismiss();
                    }
                }, 200);
            }

            @Override
            public void onRecordCancelHint() {
                recordDialog.setMode(RecordDialogFragment.Mode.CANCEL);
            }

            @Override
            public void onRecordCancel() {
                LogUtil.e("Audio", "record cancel");
                if (voicePlayer == null) {
                    LogUtil.e("Audio", "mAudioRecord null");
                    return;
                }
                // Discards the file and stops sampling at once. The dialog is closed 200 ms later.
                voicePlayer.discardRecording();
                voicePlayer.cancelSampling();
                new Handler().postDelayed(() -> {
                    if (recordDialog.isAdded())
                        recordDialog.dismiss();
                }, 200);
            }

            @Override
            public void onRecordAbort() {
                mActivity.runOnUiThread(() -> {
                    voicePlayer.discardRecording();
                    recordDialog.dismiss();
                    recordDialog.isAdded();
                });
            }

            @Override
            public void onRecordIdle() {

            }

            @Override
            public void onSendText(String text) {
                // Mention state is applied only when atUsers is non-empty: textType 1, the user
                // list and the atAll flag. All three states are reset after sending, so the next
                // message starts without mentions.
                if (atAll) {
                    text = KeyboardUtil.convertAtAllText(text);
                }

                TextChatMessage textMsg = TextChatMessage.newSendTextMessage(AtworkApplication.baseContext, text, bingRoom.mBingId, bingRoom.mFromDomain, ParticipantType.Bing, null, null, false, -1, -1, bingRoom.mFromUserId);
                if (atUsers.size() > 0) {
                    textMsg.textType = 1;
                    textMsg.setAtUsers(atUsers);
                    textMsg.setAtAll(atAll);
                }
                sendMessage(textMsg);
                atUsers.clear();
                inputView.clearInput();
                atAll = false;
            }

            @Override
            public void onAtClick() {
                // The picker is opened in SELECT mode for this bing's members, and the result
                // comes back as request 4. Setting returnFromContacts makes onStart restore the
                // keyboard afterwards.
                returnFromContacts = true;
                Intent intent = ContactCommonListActivity.createIntent(getActivity(), ContactCommonListViewMode.SELECT, ParticipantType.Bing, bingRoom.mBingId, bingRoom.mOrgCode);
                startActivityForResult(intent, 4);
            }

            @Override
            public void onRecordingHint() {
                recordDialog.setMode(RecordDialogFragment.Mode.RECORDING);
            }

            @Override
            public void onCloseInput() {
                resetInput();
            }

            @Override
            public boolean isRecordViewShown() {
                return recordDialog.isViewShown();
            }

            @Override
            public void onAtCleared() {
                atUsers.clear();
            }
        });

        // The receiver row and its label open the member list in SHOW mode. The @ button uses
        // SELECT mode.
        rlReceiver.setOnClickListener(v -> openContactList());
        tvReceiverLabel.setOnClickListener(v -> openContactList());

        chatMoreView.setChatMoreViewListener(new ChatMoreView.ChatMoreViewListener() {
            @Override
            public void onCameraClick() {
                // Photos are refused while a call is active. Otherwise the camera permission is
                // requested, and a device without a camera gets a toast instead of the capture
                // screen.
                if(DurationFormatter.isInCall()) {
                    ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }

                PermissionManager
                        .getInstance()
                        .requestPermissions(BingDetailFragment.this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                PackageManager pm = AtworkApplication.baseContext.getPackageManager();
                                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    ToastUtil.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                                } else {
                                    // takePhoto starts capture with request code 1 and returns the
                                    // target path, which onCameraResult reads later.
                                    cameraImagePath = ContactActions.takePhoto(BingDetailFragment.this, 1);
                                    getActivity().overridePendingTransition(R.anim.in_from_right,
                                            R.anim.out_to_left);
                                }
                            }

                            @Override
                            public void onDenied(String permission) {
                                KeyboardUtil.showPermissionDeniedAlert(getContext(), Manifest.permission.CAMERA);
                            }
                        });
            }

            @Override
            public void onImageClick() {
                Intent intent = MediaSelectActivity.createIntent(AtworkApplication.baseContext);
                // Enables full-mode selection. The chosen mode comes back as DATA_SELECT_FULL_MODE
                // in onImageResult.
                intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true);
                intent.setType(IMAGE_TYPE);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onFileClick() {
                Intent fileIntent = FileSelectActivity.newIntent(AtworkApplication.baseContext, FileSelectActivity.SelectMode.SEND, false);
                startActivityForResult(fileIntent, 3);
            }

            @Override
            public void onDropboxClick() {
                // Opens the logged-in user's own dropbox in the configured domain in Send mode.
                // Picked items come back as request 6.
                Dropbox dropbox = new Dropbox();
                dropbox.mDomainId = AppConfig2.DOMAIN_ID;
                dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(mActivity);
                dropbox.mSourceType = Dropbox.SourceType.User;


                Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.DisplayMode.Send,false);
                startActivityForResult(intent, 6);
            }

            @Override
            public void onShareClick() {

            }

            @Override
            public void onLocationClick() {

            }

            @Override
            public void onVoiceCallClick() {

            }

            @Override
            public void onVideoCallClick() {

            }

            @Override
            public void onTransferClick() {

            }

            @Override
            public void onCollectClick() {

            }
        });
    }

    private void openContactList() {
        startActivity(ContactCommonListActivity.createIntent(getActivity(), ContactCommonListViewMode.SHOW, ParticipantType.Bing, bingRoom.mBingId, bingRoom.mOrgCode));
    }

    private void playAudio() {
        // Playback is refused during a call.
        if(DurationFormatter.isInCall()) {
            ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // The anonymous message exposes only the bing's media id and its original message id as
        // the key, which is all that playChatMessage is given here.
        ChatMessage message = new ChatMessage() {
            @Override
            public String getMediaId() {
                return bingRoom.mMediaId;
            }

            @Override
            public String getKeyId() {
                return bingRoom.mPostMessage.mOriginalMessageId;
            }
        };

        // A tap while the media is still downloading does nothing.
        if(MediaCenterNetManager.isDownloading(message.getMediaId())) {
            return;
        }

        voicePlaying = true;
        // start swaps the button icon to stop. send clears voicePlaying and restores the play
        // icon. Both post to the view and skip the update once the fragment is detached.
        VoicePlayer.playChatMessage(getActivity(), message, new SendTask() {
            @Override
            public void start() {
                tvBingVoice.post(() -> {
                    if(!isAdded()) {
                        return;
                    }
                    tvBingVoice.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_bing_voice_stop), null, null, null);

                });
            }

            @Override
            public void send(ChatMessage item) {
                voicePlaying = false;
                tvBingVoice.post(() -> {
                    if(!isAdded()) {
                        return;
                    }
                    tvBingVoice.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_bing_voice_play), null, null, null);

                });
            }
        });
    }

    private boolean initArguments() {
        // The saved keyboard height is loaded before anything else, so panel sizing works before
        // the keyboard has been measured on this screen.
        keyboardHeight = getKeyboardHeightSaved();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String roomId = bundle.getString("DATA_BING_ROOM_ID");
            bingRoom = BingRoomManager.getInstance().findRoomById(getActivity(), roomId);
            if(null == bingRoom) {
                ToastUtil.showToast("该必应消息不存在");
                finish();
                return false;
            }
        }
        // The input view gets this fragment only when binding continues.
        inputView.setFragment(this);
        return true;
    }

    private void setupLists() {
        // Links come first and attachments after them, in one list, which decides the display
        // order in the header.
        List<BingPart> parts = new ArrayList<>();
        parts.addAll(bingRoom.mLinkList);
        parts.addAll(bingRoom.mAttachList);
        mediaAdapter = new BingDetailMediaAdapter(getActivity(), parts, bingRoom.isFromSelf(getActivity()));
        mediaAdapter.setListener(new BingItemActionListener() {
            @Override
            public void onHyperlinkClick(BingHyperlink bingHyperlink) {
                ArticleItem articleItem = new ArticleItem();
                articleItem.url = bingHyperlink.mUrl;
                articleItem.mCoverUrl = bingHyperlink.mCoverUrl;
                articleItem.title = bingHyperlink.mTitle;
                articleItem.summary = bingHyperlink.mSummary;
                WebViewControlAction webViewControlAction = WebViewControlAction
                        .newAction()
                        .setUrl(bingHyperlink.mUrl)
                        .setTitle(bingHyperlink.mTitle)
                        .setArticleItem(articleItem);

                Intent intent = WebViewActivity.getIntent(getActivity(), webViewControlAction);
                getActivity().startActivity(intent);
            }

            @Override
            public void onImageClick(BingAttachment attachment) {
                openAttachmentImage(attachment);
            }

            @Override
            public void onFileClick(BingAttachment attachment) {
                showFileDialog(bingRoom.mToId, attachment);
            }
        });

        // Vertical scrolling is turned off so the media list sits as a fixed block inside the
        // scrolling reply header.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        rvMedia.setLayoutManager(layoutManager);
        rvMedia.setAdapter(mediaAdapter);


        // Tapping your own reply offers to undo it, but only when it is in the Sended state and is
        // not a confirm message. Tapping someone else's reply inserts an @ mention of its sender.
        replyAdapter = new BingReplyListAdapter(getActivity(), replyMessages, bingRoom.mToId, position -> {
            ChatPostMessage message = replyMessages.get(position);
            if(FileSizeFormatter.isMyMessage(message)) {
                if(message instanceof BingConfirmChatMessage) {
                    return;
                }

                if(ChatStatus.Sended == message.chatStatus ) {
                    confirmDeleteReply(message);

                }
            } else {
                ignoreItemClick = true;
                new Handler().postDelayed(() -> ignoreItemClick = false, 2000);
                ShowListItemLoader.loadShowListItemAsync(getActivity(), bingRoom.mOrgCode, message.mFromDomain, message.from, item -> {
                    if (item != null) {
                        insertAtItem(item);
                    }
                });
            }
        });


        replyAdapter.addHeaderView(mHeaderView);//添加抬头
        // The resend listener runs prepareAndResend on the failed message.
        replyAdapter.setReSendListener(message -> {
            prepareAndResend(message);
        });

        replyAdapter.setMediaListener(new ImageFileCallback() {
            @Override
            public void onImageMessage(ImageChatMessage imageChatMessage) {
                openImageSwitch(imageChatMessage);
            }

            @Override
            public void onFileMessage(FileTransferChatMessage message) {
                // File messages that are GIFs or static images open in the image viewer. Any other
                // file opens the transfer dialog.
                if (!message.isGifType() && !message.isStaticImgType()) {
                    showFileTransferDialog(message);
                } else {
                    openImageSwitch(message);
                }
            }
        });

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);

        rvReply.setLayoutManager(layoutManager1);
        rvReply.setAdapter(replyAdapter);
    }

    /**
     * The delivery time is reset to now, so the descending sort moves the resent reply to the top.
     * It is marked Sending with the current user's avatar and name before dispatchSend picks the
     * send path.
     */
    private void prepareAndResend(ChatPostMessage message) {
        message.deliveryTime = DateUtils.getCurrentTime();
        message.chatStatus = ChatStatus.Sending;
        message.mMyAvatar = LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext).mAvatar;
        message.mMyName = LoginUserInfo.getInstance().getLoginUserBasic(AtworkApplication.baseContext).mName;
        dispatchSend(message);
    }

    /**
     * Confirming sends an undo event that references the reply's deliveryId and shows the loading
     * dialog. The reply leaves the list only when ACTION_UNDO_REPLY arrives, and the dialog closes
     * on UNDO_REPLY_SEND_SUCCESSFULLY.
     */
    private void confirmDeleteReply(ChatPostMessage chatPostMessage) {
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.delete_my_reply)
                .setRightButtonText(R.string.delete)
                .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) result -> {
                    loadingDialog.show();
                    BingUndoEventMessage undoEventMessage =
                            BingUndoEventMessage.newUndoEventMessage(AtworkApplication.baseContext, bingRoom.mBingId, bingRoom.mFromDomain, chatPostMessage.deliveryId);
                    BingRoomManager.getInstance().sendPostMessage((PostTypeMessage) undoEventMessage);

                })
                .show();
    }


    private void loadReplies() {
        // Pending replies are appended to whatever the list already holds, then shown sorted,
        // marked read, and other list screens are told to refresh.
        BingRoomManager.getInstance().loadPendingMessages(getActivity(), bingRoom.mBingId, list -> {
            replyMessages.addAll(list);
            refreshReplyList(true);

            saveRoomReplies();
            BingBroadcastSender.sendAdapterRefresh();
        });
    }

    private void saveRoomReplies() {
        // onStop calls this even when initArguments found no room, hence the null check.
        if(null == bingRoom) {
            return;
        }
        // Clears reply notices, marks the bing read in the async store and reports every loaded
        // reply as read to BingRoomManager.
        BingRoomManager.getInstance().clearReplyNotices(bingRoom.mBingId);
        BingAsyncStore.getInstance().markAllRead(bingRoom.mBingId);
        BingRoomManager.getInstance().markMessagesRead(AtworkApplication.baseContext, bingRoom, replyMessages);
    }



    private void sortReplies() {
        // lhs and rhs are passed to DateUtils.compare swapped, which reverses its order. With
        // times 100 and 200, the reply at 200 comes first.
        Collections.sort(replyMessages, (lhs, rhs) -> {
            //降序
            return DateUtils.compare(rhs.deliveryTime, lhs.deliveryTime);
        });
    }

    private void bindHeader() {
        if(null == bingRoom) {
            return;
        }

        bindSender();

        // Only the TEXT and VOICE types change the two content views. Other types leave them as
        // the layout set them.
        if(BingType.TEXT == bingRoom.mBingType) {
            tvBingText.setVisibility(View.VISIBLE);
            tvBingVoice.setVisibility(View.GONE);
            tvBingText.setText(bingRoom.mContent);
        } else if(BingType.VOICE == bingRoom.mBingType) {
            tvBingText.setVisibility(View.GONE);
            tvBingVoice.setVisibility(View.VISIBLE);
            // The duration is shown with a trailing double quote, for example 12 becomes 12".
            tvBingVoice.setText(bingRoom.mDuration + "\"");
        }

        // For bings from a discussion, the "from" label and name appear only after the discussion
        // loads. A failure leaves them as they are.
        if(SourceType.DISCUSSION == bingRoom.mSourceType) {
            DiscussionManager.getInstance().getDiscussionAsync(getActivity(), bingRoom.mToId, new DiscussionAsyncNetService.DiscussionItemCallback() {
                @Override
                public void onDiscussionLoaded(@NonNull Discussion discussion) {
                    tvFromLabel.setVisibility(View.VISIBLE);
                    tvFromName.setVisibility(View.VISIBLE);
                    tvFromName.setText(discussion.mName);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleBaseError(errorCode, errorMsg);
                }
            });
        }

        tvTime.setText(DateFormatter.formatTime(getActivity(), bingRoom.mDeliveryTime));


        bindFavorite();
        bindReceiver();
    }

    private void bindSender() {
        AvatarUtil.loadAvatarWithDomain(ivAvatar, bingRoom.mFromUserId, bingRoom.mFromUserDomain, true, true);

        // The title label text is built by BingRoomManager.showSenderView from the sender id,
        // domain, target id and the receive-title string.
        ViewLoadOptions options = ViewLoadOptions
                .create()
                .setTextView(tvBingTitleLabel)
                .setUserId(bingRoom.mFromUserId)
                .setDomainId(bingRoom.mFromUserDomain)
                .setContent(bingRoom.mToId)
                .setExtra(getActivity().getString(R.string.bing_msg_receive_title));

        BingRoomManager.getInstance().showSenderView(options);
    }

    private void bindConfirmCount() {
        // Shows either the all-confirmed text or the unconfirmed count formatted into
        // bing_not_confirm_sum.
        if(bingRoom.isAllConfirmed()) {
            tvUnread.setText(R.string.bing_all_confirm);
        } else {
            tvUnread.setText(getStrings(R.string.bing_not_confirm_sum, bingRoom.getUnconfirmedCount()));
        }
    }


    private void bindFavorite() {
        if(bingRoom.mIsFavorite) {
            ivFavorite.setImageResource(R.mipmap.icon_bing_favor);
        } else {
            ivFavorite.setImageResource(R.mipmap.icon_bing_un_favor);
        }
    }

    /**
     * Called at bind time and again on ACTION_REFRESH_UI. An empty member list blanks the label.
     */
    public void bindReceiver() {
        List<BingMember> members = bingRoom.mMemberList;

        if(CollectionUtil.isEmpty(members)) {
            tvReceiverLabel.setText("");
            return;
        }


        ViewLoadOptions options = ViewLoadOptions
                .create()
                .setTextView(tvReceiverLabel)
                .setUserId(members.get(0).getId())
                .setDomainId(members.get(0).getDomainId())
                .setContent(bingRoom.mToId);

        // With more than one member, the extra is a literal "%s" followed by the suffix formatted
        // with the member count, for example with 3 members. A single member gets no extra.
        if(1 != members.size()) {
            options.setExtra("%s" + AtworkApplication.getResourceString(R.string.bing_select_contact_suffix, members.size()));
        }

        ShowNameHelper.setDisplayName(options);
    }


    private void showFileDialog(String sourceId, FileStatusInfo fileStatusInfo) {
        BingFragmentUtils fileDialog = new BingFragmentUtils();
        fileDialog.initData(sourceId, fileStatusInfo);
        // When the dialog reports a file update, the bing's post message is saved again so the
        // attachment state persists.
        fileDialog.setUpdateFileDataListener(info -> BingAsyncStore.getInstance().saveBingMessage(AtworkApplication.baseContext, bingRoom.mPostMessage));
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");
        // Voice playback stops and the keyboard hides whenever a file dialog opens.
        VoicePlayer.stopPlaying();
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }
    private void showFileTransferDialog(FileTransferChatMessage fileTransferChatMessage) {
        FileTransferDialog chatFileDialogFragment = new FileTransferDialog();
        chatFileDialogFragment.setData(bingRoom.mToId, fileTransferChatMessage, null);
        chatFileDialogFragment.show(getChildFragmentManager(), "FILE_DIALOG");
        VoicePlayer.stopPlaying();
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void openImageSwitch(ChatPostMessage chatPostMessage) {
        //这个会改变 ImageSwitchInChatActivity 其中images的内部引用的
        collectImageMessages();

        // indexOf uses equals on the list just rebuilt from the replies. The tapped message gives
        // the starting position, or -1 if it is absent.
        int pos = ImageSwitchInChatActivity.sImageChatMessageList.indexOf(chatPostMessage);
        Intent intent = new Intent();
        intent.putExtra("image_count", pos);
        intent.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity.class);
        // The viewer receives the session identifier that BingMessageUtil builds for this bing.
        String session = BingMessageUtil.createSession(bingRoom).identifier;
        intent.putExtra("session", session);
        startActivity(intent, false);
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void openAttachmentImage(BingAttachment attachment) {
        //这个会改变 ImageSwitchInChatActivity 其中images的内部引用的
        collectImageAttachments();

        // The position counts list entries until one has the attachment's key id as its
        // deliveryId. If none matches, pos ends equal to the list size.
        int pos = 0;
        for(ChatPostMessage chatPostMessage : ImageSwitchInChatActivity.sImageChatMessageList) {
            if(attachment.getKeyId().equals(chatPostMessage.deliveryId)) {
                break;
            }
            pos++;
        }


        Intent intent = new Intent();
        intent.putExtra("image_count", pos);
        intent.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity.class);
        String bingSession = BingMessageUtil.createSession(bingRoom).identifier;
        intent.putExtra("session", bingSession);
        // Attachment images also pass the bing id. Reply images in openImageSwitch do not.
        intent.putExtra("DATA_BING_ID", bingRoom.mBingId);
        startActivity(intent, false);
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void collectImageAttachments() {
        // Rebuilds the viewer's shared static list with one lightweight image message per image
        // attachment, in attachment order. Each uses the key id as its deliveryId, so
        // openAttachmentImage can find it.
        ImageSwitchInChatActivity.sImageChatMessageList.clear();
        for(BingAttachment attachment : bingRoom.mAttachList) {
            if(!attachment.isImageType()) {
                continue;
            }

            ImageChatMessage chatMessage  = new ImageChatMessage();
            chatMessage.mBodyType = BodyType.Image;
            chatMessage.deliveryId = attachment.getKeyId();
            chatMessage.mediaId = attachment.mMediaId;
            chatMessage.isGif = attachment.isGifType();
            ImageSwitchInChatActivity.sImageChatMessageList.add(chatMessage);
        }
    }

    private void collectImageMessages() {
        // Rebuilds the viewer's static list from replies that are images, plus file replies that
        // are GIFs or static images. It is then sorted newest first, the same way as the reply
        // list.
        ImageSwitchInChatActivity.sImageChatMessageList.clear();
        for(ChatPostMessage message : replyMessages) {
            if(!(message instanceof ImageChatMessage) && !(message instanceof FileTransferChatMessage)) {
                continue;
            }

            if(message instanceof FileTransferChatMessage) {
                FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) message;
                if(!fileTransferChatMessage.isGifType() && !fileTransferChatMessage.isStaticImgType()) {
                    continue;
                }

                ImageSwitchInChatActivity.sImageChatMessageList.add(message);
            } else {
                ImageSwitchInChatActivity.sImageChatMessageList.add(message);
            }
        }

        Collections.sort(ImageSwitchInChatActivity.sImageChatMessageList, (lhs, rhs) -> {
            //降序
            return DateUtils.compare(rhs.deliveryTime, lhs.deliveryTime);
        });
    }

    private void insertAtItem(@NonNull ShowListItem item) {
        // Voice input is switched to text first so the mention can go into the edit text.
        if (inputView.getChatInputType() == ChatInputType.Voice) {
            inputView.switchToTextMode(true);
        }

        inputView.insertingAtItem = true;
        int cursorIndex = inputView.getEmojiIconEditText().getSelectionStart();
        StringBuilder atBuilder = new StringBuilder();
        atBuilder.append("@");
        atBuilder.append(item.getTitle());
        atBuilder.append(" ");
        // The cursor moves past "@" + title + " ". For example, at 4 with title "Li", the text
        // "@Li " has length 4, so the selection ends at 8.
        cursorIndex += atBuilder.length();
        final SpannableString spannableName = createAtSpan(KeyboardUtil.createAtBitmap(mActivity, atBuilder.toString()), atBuilder.toString());
        inputView.insertSpannable(spannableName);
        // The mention is added to atUsers after the text is inserted, and the insertingAtItem flag
        // is cleared before the selection is moved.
        atUsers.add(ContactUtils.toUserHandleInfo(item));

        hideInputPanels();
        inputView.insertingAtItem = false;
        inputView.getEmojiIconEditText().setSelection(cursorIndex);
    }

    @Override
    protected boolean onBackPressed() {
        // Hides the keyboard and finishes the activity. Returns false after finishing.
        hideKeyboard();
        finish();
        return false;
    }


    private void showMorePanel() {
        // Opening an already shown more panel does nothing. Otherwise the emoji panel is swapped
        // out first and the keyboard is then hidden.
        if (chatMoreView.isShown()) {
            return;
        }
        switchPanel(chatMoreView, emojiconContainer);
        prepareInputPanel();
    }

    /**
     * If hideView is already GONE, showView appears right away. Otherwise hideView slides down by
     * its own height over 100 ms, becomes GONE, and only then is showView shown.
     */
    public void switchPanel(View showView, View hideView) {
        if (View.GONE == hideView.getVisibility()) {
            showPanel(showView);
            return;
        }
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(100);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideView.setVisibility(View.GONE);
                showPanel(showView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideView.startAnimation(hideAnimation);
    }

    /**
     * After 100 ms, makes the function area and the view visible and slides the view up from its
     * own height over 100 ms.
     */
    public void showPanel(View showView) {
        showView.postDelayed(() -> {
            flFunctionArea.setVisibility(View.VISIBLE);
            showView.setVisibility(View.VISIBLE);
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(100);
            showView.setAnimation(showAnimation);
        }, 100);
    }

    private void prepareInputPanel() {
        // ADJUST_NOTHING keeps the window from resizing while the keyboard closes, so the function
        // area can take its place at panel height.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setPanelHeight(getPanelHeight());
        flFunctionArea.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void showEmojiPanel() {
        // The emoji height is set even when the emoji panel is already shown. The keyboard is
        // prepared before the more panel is swapped out, the reverse of showMorePanel's order.
        int emojiHeight = getPanelHeight();
        emojiconContainer.getLayoutParams().height = emojiHeight;
        if (emojiconContainer.isShown()) {
            return;
        }
        prepareInputPanel();
        switchPanel(emojiconContainer, chatMoreView);
    }

    private void onKeyboardOpened() {
        int keyboardHeight = getPanelHeight();
        // The more view is sized to the panel height. When it is not showing, the soft input mode
        // is set to STATE_ALWAYS_HIDDEN, and then all panels close and the input state resets.
        chatMoreView.getLayoutParams().height = keyboardHeight;
        if (!chatMoreView.isShown()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        hideAllPanels();
        inputView.resetInputState();
    }

    private int getPanelHeight() {
        // The height is passed through ChatWidthHelper, including the -1 value the field holds
        // before any height is known.
        return ChatWidthHelper.getPanelHeight(keyboardHeight);
    }

    private void setPanelHeight(int height) {
        flFunctionArea.getLayoutParams().height = height;
        chatMoreView.getLayoutParams().height = height;
    }

    private int getKeyboardHeightSaved() {
        return ScreenLockSettings.getKeyboardHeight(getActivity());
    }

    private void hideAllPanels() {
        flFunctionArea.setVisibility(View.GONE);
        chatMoreView.setVisibility(View.GONE);
        emojiconContainer.setVisibility(View.GONE);
    }

    /**
     * Panels collapse while the function area stays at keyboard height and the keyboard is
     * requested. After 300 ms, if still attached, the window returns to ADJUST_RESIZE and the area
     * is hidden, so the input bar keeps its place until then.
     */
    private void hideInputPanels() {
        if (flFunctionArea.isShown()) {
            chatMoreView.setVisibility(View.GONE);
            emojiconContainer.setVisibility(View.GONE);
            setPanelHeight(keyboardHeight);
            flFunctionArea.requestLayout();
        }
        KeyboardUtil.showKeyboard(getActivity(), inputView.getEmojiIconEditText());
        new Handler().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            flFunctionArea.setVisibility(View.GONE);
        }, 300);
    }

    private void resetInput() {
        // Resets the input state, hides the keyboard and closes all three panel views.
        inputView.resetInputState();
        hideKeyboard();
        hideAllPanels();
    }

    /**
     * Marks the message Not_Send and sets fileStatus NOT_SENT for voice, image and file messages.
     * The message is not added to the list here.
     */
    private void notifyFileNotExists(ChatPostMessage message) {
        ToastUtil.showToast(getResources().getString(R.string.file_not_exists));
        message.chatStatus = ChatStatus.Not_Send;

        if(message instanceof FileTransferChatMessage) {
            ((FileTransferChatMessage)message).fileStatus = FileStatus.NOT_SENT;
        } else if(message instanceof ImageChatMessage) {
            ((ImageChatMessage)message).fileStatus = FileStatus.NOT_SENT;
        } else if(message instanceof VoiceChatMessage) {
            ((VoiceChatMessage)message).fileStatus = FileStatus.NOT_SENT;
        }
    }


    /**
     * Adds the reply locally and caches it under the bing id before posting it. resetInput hides
     * the keyboard again after the explicit hideKeyboard.
     */
    private void sendMessage(ChatPostMessage message) {
        addReplyLocally(message);

        MessageCache.getInstance().putMessage(bingRoom.mBingId, message);
        onRepliesChanged();

        BingRoomManager.getInstance().sendPostMessage(message);
        hideKeyboard();
        resetInput();
    }

    private void addReplyLocally(ChatPostMessage chatPostMessage) {
        // contains uses the message's equals, so a message published earlier by an image task is
        // not added twice. The list is still re-sorted and refreshed.
        if(!replyMessages.contains(chatPostMessage)) {
            replyMessages.add(chatPostMessage);
        }
        refreshReplyList(true);
    }

    private void sendMediaMessage(String mediaType, String filePath, final ChatPostMessage message,boolean isSendFile) {
        // An empty path or a missing file marks the message unsent and returns before it is added,
        // cached or uploaded.
        if (TextUtils.isEmpty(filePath)) {
            notifyFileNotExists(message);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            notifyFileNotExists(message);
            return;
        }

        addReplyLocally(message);
        onRepliesChanged();

        // The message is cached and stored before the upload starts, so it survives while the
        // upload runs.
        MessageCache.getInstance().putMessage(bingRoom.mBingId, message);
        BingAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, message);

        // Every type is uploaded through a MediaRequestBuilder carrying its media type.
        if (MediaCenterNetManager.FULL_IMAGE.equals(mediaType)) {
            MediaCenterNetManager.uploadFile(getActivity(), MediaRequestBuilder.create().setType(mediaType).setMsgId(message.deliveryId).setFilePath(filePath));

        } else {
            MediaRequestBuilder mediaRequest = MediaRequestBuilder.create()
                    .setType(mediaType)
                    .setMsgId(message.deliveryId)
                    .setFilePath(filePath);

            MediaCenterNetManager.uploadFile(getActivity(), mediaRequest);
        }

        // The per-type upload callback is registered after the upload request, through
        // uploadVoice, uploadImage or uploadFile.
        if(message instanceof VoiceChatMessage) {
            uploadVoice((VoiceChatMessage) message);
        } else if(message instanceof ImageChatMessage) {
            uploadImage((ImageChatMessage) message);
        } else if(message instanceof FileTransferChatMessage) {
            uploadFile((FileTransferChatMessage) message);
        }

        hideKeyboard();
        resetInput();
    }

    private void refreshReplyList(boolean sort) {
        // An empty list shows the no-reply text, hides the response count and sets the list's
        // ABOVE rule to -1. Otherwise the list is optionally sorted, the count is shown (3 replies
        // show "3") and the list is placed above the input area.
        if(CollectionUtil.isEmpty(replyMessages)) {
            replyAdapter.notifyDataSetChanged();
            tvNoReplyYet.setVisibility(View.VISIBLE);
            rvReply.setVisibility(View.VISIBLE);
            llBingResponse.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvReply.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, -1);
            rvReply.setLayoutParams(layoutParams);
        } else {
            if(sort) {
                sortReplies();
            }
            replyAdapter.notifyDataSetChanged();
            rvReply.setVisibility(View.VISIBLE);
            tvNoReplyYet.setVisibility(View.GONE);
            llBingResponse.setVisibility(View.VISIBLE);
            tvBingResponseCount.setText("" + replyMessages.size());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvReply.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, com.selnotro.atwork.R.id.chat_detail_input_area);
            rvReply.setLayoutParams(layoutParams);
        }
    }

    private void onRepliesChanged() {

    }

    /**
     * Text replies are posted again as they are. Voice is always re-uploaded from its stored audio
     * path. Images and files upload again only when they have no media id, and with one they are
     * marked SENDED and just posted. Other types only refresh the list.
     */
    private void dispatchSend(ChatPostMessage message) {
        if (message instanceof TextChatMessage) {
            sendMessage((TextChatMessage) message);

        } else if (message instanceof VoiceChatMessage) {
            VoiceChatMessage voiceMessage = (VoiceChatMessage) message;
            voiceMessage.fileStatus = FileStatus.SENDING;
            sendMediaMessage(MediaCenterNetManager.FILE_UPLOAD_TYPE, VoiceChatMessage.getAudioPath(mActivity, voiceMessage.deliveryId), voiceMessage,false);

        } else if (message instanceof ImageChatMessage) {
            ImageChatMessage imageMessage = (ImageChatMessage) message;
            // Image progress is reset to 0 before a new upload. Full-mode images keep the
            // FULL_IMAGE type.
            if (StringUtils.isEmpty(imageMessage.mediaId)) {
                imageMessage.fileStatus = FileStatus.SENDING;
                imageMessage.progress = 0;
                String mediaType = MediaCenterNetManager.IMAGE;
                if(imageMessage.isFullMode()) {
                    mediaType = MediaCenterNetManager.FULL_IMAGE;
                }
                sendMediaMessage(mediaType, ImageUtil.getImagePath(mActivity, imageMessage), imageMessage,false);

            } else {
                imageMessage.fileStatus = FileStatus.SENDED;
                sendMessage(imageMessage);
            }
        }else if (message instanceof FileTransferChatMessage){
            FileTransferChatMessage fileMessage = (FileTransferChatMessage) message;
            if (StringUtils.isEmpty(fileMessage.mediaId)) {
                fileMessage.fileStatus = FileStatus.SENDING;
                fileMessage.progress = 0;
                String mediaType = MediaCenterNetManager.FILE_UPLOAD_TYPE;
                sendMediaMessage(mediaType,fileMessage.filePath, fileMessage,false);

            } else {
                fileMessage.fileStatus = FileStatus.SENDED;
                sendMessage(fileMessage);
            }
        }else {
            replyAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sendSelectedFiles(List<FileData> selectedFileList) {
        for (final FileData fileData : selectedFileList) {
            new AsyncTask<Void, Void, FileTransferChatMessage>() {
                @Override
                protected FileTransferChatMessage doInBackground(Void... params) {
                    return buildFileMessage(params);
                }

                @Override
                protected void onPostExecute(FileTransferChatMessage result) {
                    sendFileMessage(result);
                }

                protected FileTransferChatMessage buildFileMessage(Void... params) {
                    // The expiry time is -1 unless the domain has TTL enabled. In that case it
                    // comes from DateUtils.getExpireTime with the domain's TTL.
                    long ttlTime = -1;
                    if (DomainSettingsManager.getInstance().isTtlEnabled()) {
                        ttlTime = DateUtils.getExpireTime(DomainSettingsManager.getInstance().getTtl());
                    }

                    User fromUser = AtworkApplication.getLoginUserSync();
                    return FileTransferChatMessage.newFileTransferChatMessage(fileData, fromUser, bingRoom.mBingId, ParticipantType.User, ParticipantType.Bing, bingRoom.mFromDomain, BodyType.File, null, null, ttlTime, bingRoom.mFromUserId);
                }

                protected void sendFileMessage(FileTransferChatMessage result) {
                    if (null == result) {
                        return;
                    }

                    // A message that already has a media id is resent without an upload, and its
                    // media is linked instead. Only messages without a media id are uploaded from
                    // the selected file's path.
                    if(!TextUtils.isEmpty(result.mediaId)) {
                        prepareAndResend(result);
                        MediaCenterNetManager.linkMedia(AtworkApplication.baseContext, result.mediaId);
                        return;
                    }

                    sendMediaMessage(MediaCenterNetManager.FILE_UPLOAD_TYPE, fileData.filePath, result,true);
                }
            }.execute();
        }

    }

    /**
     * Creates an image message from the logged-in user to this bing in the room's domain, with the
     * given thumbnail bytes and GIF flag.
     */
    private ImageChatMessage newImageMessage(byte[] thumbnailBytes,boolean isGif) {
        User fromUser = AtworkApplication.getLoginUserSync();
        ImageChatMessage imageMessage = ImageChatMessage
                .newSendImageMessage(AtworkApplication.baseContext, thumbnailBytes, fromUser, bingRoom.mBingId, ParticipantType.Bing
                        , bingRoom.mFromDomain, isGif,BodyType.Image, null, null, false, -1, -1, bingRoom.mFromUserId);
        return imageMessage;
    }



    /**
     * Registers a voice upload callback only while the message is SENDING and no voice listener
     * exists for its deliveryId, so repeated sends never stack callbacks.
     */
    public void uploadVoice(VoiceChatMessage message) {
        if(FileStatus.SENDING.equals(message.fileStatus)
                && null == MediaCenterNetManager.getUploadListener(message.deliveryId, MediaCenterNetManager.UploadType.VOICE)) {
            MediaCenterNetManager.addUploadListener(new VoiceChatUploadCallback(message));
        }
    }

    /**
     * Same guard as uploadVoice, for chat file uploads keyed by deliveryId.
     */
    public void uploadFile(FileTransferChatMessage message) {
        if(FileStatus.SENDING.equals(message.fileStatus)
                && null == MediaCenterNetManager.getUploadListener(message.deliveryId, MediaCenterNetManager.UploadType.CHAT_FILE)) {
            MediaCenterNetManager.addUploadListener(new FileTransferUploadCallback(message));
        }
    }

    /**
     * Same guard as uploadVoice, for chat image uploads keyed by deliveryId.
     */
    private void uploadImage(ImageChatMessage message) {
        if(FileStatus.SENDING.equals(message.fileStatus)
                && null == MediaCenterNetManager.getUploadListener(message.deliveryId, MediaCenterNetManager.UploadType.CHAT_IMAGE)) {
            MediaCenterNetManager.addUploadListener(new ImageUploadCallback(message));
        }
    }


    private void registerBroadcast() {
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(ACTION_REFRESH_BING_REPLY_LIGHTLY);
        localFilter.addAction(ACTION_REFRESH_BING_ATTACH_LIGHTLY);
        localFilter.addAction(ACTION_SEND_REPLY_FAILED);
        localFilter.addAction(ACTION_REFRESH_UI);
        localFilter.addAction(ACTION_NEW_REPLY);
        localFilter.addAction(ACTION_UNDO_REPLY);
        localFilter.addAction(UNDO_REPLY_SEND_SUCCESSFULLY);
        // Uses the application-wide LocalBroadcastManager through baseContext, so the registration
        // does not depend on the fragment's activity.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(replyReceiver, localFilter);

        IntentFilter voiceFilter = new IntentFilter();
        voiceFilter.addAction(ACTION_STOP_VOICE_REPLY);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(voiceStopReceiver, voiceFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(replyReceiver);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(voiceStopReceiver);
    }

    /**
     * Sends the voice message in DATA_MESSAGES. voiceStopReceiver marks it not playing and
     * refreshes the reply list.
     */
    public static void broadcastStopVoice(VoiceChatMessage voiceChatMessage) {
        Intent intent = new Intent(ACTION_STOP_VOICE_REPLY);
        intent.putExtra("DATA_MESSAGES", voiceChatMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public static void broadcastRefreshUi() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_REFRESH_UI));
    }

    public static void broadcastRefreshAttach() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_REFRESH_BING_ATTACH_LIGHTLY));
    }

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
     * ClassCastException.
     */
    public static void broadcastUndoReply(List<String> deliveryIdList) {
        Intent intent = new Intent(ACTION_UNDO_REPLY);
        intent.putStringArrayListExtra("DATA_MSG_ID_LIST", (ArrayList<String>)deliveryIdList);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public static void broadcastUndoSuccess() {
        Intent intent = new Intent(UNDO_REPLY_SEND_SUCCESSFULLY);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * Receivers keep only replies whose target is their own bing id.
     */
    public static void broadcastNewReply(List<ChatPostMessage> replies) {
        Intent intent = new Intent(ACTION_NEW_REPLY);
        intent.putExtra("DATA_MESSAGES", (Serializable)replies);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * Both light refresh actions and a failed send only redraw the reply list. ACTION_REFRESH_UI
     * rebinds the confirm count, sender and receiver labels.
     */
    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_REFRESH_BING_REPLY_LIGHTLY.equals(action)) {
                replyAdapter.notifyDataSetChanged();
            } else if(ACTION_SEND_REPLY_FAILED.equals(action)) {
                replyAdapter.notifyDataSetChanged();
            } else if(ACTION_REFRESH_UI.equals(action)) {
                bindConfirmCount();
                bindSender();
                bindReceiver();
            } else if(ACTION_NEW_REPLY.equals(action)) {
                List<ChatPostMessage> messages = (List<ChatPostMessage>) intent.getSerializableExtra("DATA_MESSAGES");
                // Replies for other bings are skipped, and replies already in the list are not
                // added again. The list is then shown sorted and the received messages are
                // reported read.
                for(ChatPostMessage message : messages) {
                    if(!message.to.equals(bingRoom.mBingId)) {
                        continue;
                    }
                    if(!replyMessages.contains(message)) {
                        replyMessages.add(message);
                    }
                }

                refreshReplyList(true);
                BingRoomManager.getInstance().markMessagesRead(AtworkApplication.baseContext, bingRoom, messages);

            } else if(ACTION_UNDO_REPLY.equals(action)) {
                List<String> deliveryIdList = intent.getStringArrayListExtra("DATA_MSG_ID_LIST");
                if(CollectionUtil.isEmpty(deliveryIdList)) {
                    return;
                }

                // Matches are collected first and removed afterwards, which avoids modifying
                // replyMessages while iterating it. The refresh skips sorting because removal
                // keeps the order.
                List<ChatPostMessage> removeList = new ArrayList<>();
                for(ChatPostMessage message : replyMessages) {
                    if(deliveryIdList.contains(message.deliveryId)) {
                        removeList.add(message);
                    }
                }

                replyMessages.removeAll(removeList);
                refreshReplyList(false);
            } else if(UNDO_REPLY_SEND_SUCCESSFULLY.equals(action)) {
                loadingDialog.dismiss();
            } else if(ACTION_REFRESH_BING_ATTACH_LIGHTLY.equals(action)) {
                // Redraws the header's link and attachment list.
                mediaAdapter.notifyDataSetChanged();
            }




        }

    };

    private BroadcastReceiver voiceStopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_STOP_VOICE_REPLY.equals(action)) {
                // The playing flag is cleared on the message taken from the intent, and then the
                // reply list is redrawn.
                VoiceChatMessage voice = (VoiceChatMessage)intent.getSerializableExtra("DATA_MESSAGES");
                voice.playing = false;
                replyAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Returns no custom title bar. The back button and title are taken from this fragment's own
     * layout in initViews.
     */
    @Override
    protected View getCustomTitleBar() {
        return null;
    }

}
