/*
 * Shows a swipeable full-screen viewer for chat images, image or GIF file transfers and micro
 * videos. It receives a serialized message list, a start index, a session and an optional bing id.
 * ImagePagerAdapter builds one page per message and stores it in a position-keyed SparseArray,
 * which the loading, download, gesture and page-change code all look up by position. Each page
 * first shows a local file or thumbnail and then fetches the original through
 * MediaCenterNetManager. A concurrent map of percent values tracks full-image downloads so their
 * progress survives page changes and can be cancelled in onDestroy. Long press opens an action
 * sheet after a background QR decode, and one touch listener splits events between pinch zoom, pan
 * and paging.
 */
package com.selnotro.atwork.modules.image.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider;
import com.velbevan.cache.CacheManager;
import com.velbevan.db.service.repository.DbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ByteArrayUtils;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.component.ActionSheetDialog;
import com.selnotro.atwork.modules.chat.component.MoviePlayerView;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.send.ChatAccessChecker;
import com.selnotro.atwork.modules.chat.send.FileDownloadNotifier;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.adapter.PagerAdapterBase;
import com.selnotro.atwork.modules.file.component.ItemLargeDetailViewPager;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.component.VideoViewHolder;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.image.component.ImageGestureDetector;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.modules.image.component.PinchGestureDetector;
import com.selnotro.atwork.modules.qrcode.service.QrCodeHandler;
import com.selnotro.atwork.qrcode.zxing.decode.QrCodeDecoder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.FileSizeFormatter2;
import com.selnotro.atwork.utils.VideoFileUtils;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;
import com.selnotro.watermark.helper.WatermarkHelper;
import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public class ImageSwitcherFragment extends BaseFragment {

    /**
     * Fired by the adapter at most once, when the page at the pager's current position is first
     * instantiated as a video page; initData's implementation uses it to start that video.
     */
    public interface OnItemReadyListener {
        void onItemReady(int position);
    }

    private final static String TAG = "p";

    private PinchGestureDetector scaleDetector;

    private ImageGestureDetector gestureDetector;

    private ItemLargeDetailViewPager viewPager;

    private final boolean enabled = true;

    /**
     * True from the start of a pinch until one second after it ends; while set, the tap/scroll
     * detector, panning, long press and passing touches to the pager are all suppressed.
     */
    boolean isScaling = false;
    /**
     * Set by scroll and drag callbacks and cleared when the scroll state becomes settling or idle;
     * while set, neither the tap detector nor the pinch detector receives touch events.
     */
    private boolean isPageScrolling = false;

    /**
     * start view position
     */
    private int initialPosition = 0;

    private LoadingDialog2 loadingDialog;

    private List<ChatPostMessage> messages;

    /**
     * Holds the last decoded video thumbnail; every loadVideoThumbnail call overwrites it, so it
     * only reflects the most recently instantiated video page.
     */
    private Bitmap mBitmap;

    /**
     * Label list reused for every action sheet; showOptionsDialog clears and refills it before
     * each dialog is built.
     */
    private ArrayList<String> actionItems = new ArrayList<>();

    private ImagePagerAdapter pagerAdapter;

    private View watermarkBg;

    private Session session;

    /**
     * Watermark text color with its alpha replaced by 20 of 255, about 8% opacity, computed once
     * in findViews.
     */
    private int watermarkColor;

    private TextView counterView;

    private QrCodeDecoder qrCodeDecoder;

    /**
     * Size of the message list taken in initData and used as the denominator of the page counter.
     */
    private int totalCount;

    private boolean mPaused;

    private RelativeLayout fullDownloadLayout;

    private TextView fullDownloadText;

    private TextView fullProgressText;

    private ImageView cancelFullDownloadIcon;

    /**
     * Percent progress of full-image downloads keyed by deliveryId. A key exists only from the
     * first onProgress callback until success or failure, and its presence decides whether the
     * download bar shows progress and whether tapping it cancels or starts a download. A
     * concurrent map is used because download callbacks write it while page changes read it.
     */
    private Map<String, Integer> downloadProgress = new ConcurrentHashMap<>();


    /**
     * False until the first onStart finishes, so only later starts resume the current video; the
     * very first video start comes from the adapter's item-ready callback instead.
     */
    private boolean hasStarted = false;

    /**
     * Bing id from the arguments; when it is non-empty, saving an image message marks the matching
     * bing attachment as downloaded rather than leaving the message state untouched.
     */
    private String mBingId;

    public ImageSwitcherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_switcher, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPlaceholder();
        // initData sets messages, the adapter and the loading dialog, which the click listener
        // registered next reads when the download bar is tapped.
        initData();
        registerListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The QR decoder is built from the activity here; decodeQrCode, reached only from a long
        // press, depends on it.
        qrCodeDecoder = new QrCodeDecoder(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWatermark();
        // On restarts the current video page shows its thumbnail again and reloads the video,
        // undoing the release done in onStop. The cast works because instantiateItem tags every
        // video page with a VideoViewHolder.
        if (hasStarted) {
            int pos = getCurrentItem();
            ChatPostMessage msg = messages.get(pos);
            if (msg instanceof MicroVideoChatMessage) {
                View v = pagerAdapter.views.get(pos);
                if (v != null) {
                    VideoViewHolder holder = (VideoViewHolder) v.getTag();
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    loadVideo((MicroVideoChatMessage) msg, v);
                }
            }
        }
        hasStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a micro video page owns a player, so only that case is released; image pages need
        // nothing on stop.
        int pos = getCurrentItem();
        if (!CollectionUtil.isEmpty(messages)) {

            ChatPostMessage msg = messages.get(pos);

            if (msg instanceof MicroVideoChatMessage) {
                release(pos);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every full-image download that has reported progress and not yet finished.
        releaseDownloads();
    }

    private void initPlaceholder() {

    }

    @Override
    protected void findViews(View root) {
        viewPager = root.findViewById(R.id.image_switcher_view_paper);
        watermarkBg = root.findViewById(R.id.watermark_bg);
        // setAlphaComponent keeps the resource color's RGB and sets alpha to 20 on the 0 to 255
        // scale.
        watermarkColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), R.color.watermark_text_color), 20);
        counterView = root.findViewById(R.id.counter);
        fullDownloadLayout = root.findViewById(R.id.rl_full_download);
        fullDownloadText = root.findViewById(R.id.tv_full_download);
        fullProgressText = root.findViewById(R.id.tv_full_progress);
        cancelFullDownloadIcon = root.findViewById(R.id.iv_cancel_full_download);
    }

    private void releaseDownloads() {
        // Uses the application context, since the fragment is being destroyed.
        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);
        for (String id: downloadProgress.keySet()) {
            manager.cancelDownload(id);
        }
    }

    private void registerListener() {
        // The bar is visible only for image messages (see updateDownloadButton), which is what the
        // cast of the current message to ImageChatMessage relies on. Clicks that
        // ClickUtils.isFastClick(300) flags are dropped.
        fullDownloadLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick(300)) {
                return;
            }
            ImageChatMessage imgMsg = (ImageChatMessage) messages.get(getCurrentItem());
            // A tracked deliveryId means a download is running, so the tap cancels it through a
            // fresh manager keyed by that id; otherwise a new full-image download starts for the
            // current page.
            if (downloadProgress.containsKey(imgMsg.deliveryId)) {
                MediaCenterNetManager manager = new MediaCenterNetManager(getActivity());
                manager.cancelDownload(imgMsg.deliveryId);
            } else {
                downloadFullImage(getCurrentItem(), imgMsg);
            }
        });

    }

    @Override
    public void onUndoMsgReceive(UndoEventMessage undoMessage) {
        // The bounds check guards a shortened list before comparing delivery ids; the undo dialog
        // appears only when the undone message is the one on screen.
        int position = getCurrentItem();
        if (undoMessage != null && position < messages.size() && undoMessage.isMsgUndo(messages.get(position).deliveryId)) {
            showUndoDialog(getActivity(), undoMessage);
        }
    }

    /**
     * Watermarks apply to user, service and discussion sessions and need the domain setting on; a
     * null session or any other type gets none.
     */
    private void updateWatermark() {

        if (session == null) {
            return;
        }

        if (SessionType.User.equals(session.type) || SessionType.Service.equals(session.type)) {
            if (DomainSettingsManager.getInstance().isWatermarkEnabled()) {
                watermarkBg.setVisibility(View.VISIBLE);
                WatermarkHelper.addWatermark(mActivity, watermarkBg, -1, watermarkColor);
            }
        } else if (SessionType.Discussion.equals(session.type)) {
            updateDiscussionWatermark();
        }
    }

    /**
     * A known discussion with an organization id gets that organization's watermark; an unknown
     * discussion or one without an org id falls back to the default watermark used for user
     * sessions.
     */
    private void updateDiscussionWatermark() {
        if (!DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            return;
        }
        watermarkBg.setVisibility(View.VISIBLE);

        Discussion discussion = DiscussionManager.getInstance().getDiscussion(mActivity, session.identifier);

        if (discussion == null) {
            WatermarkHelper.addWatermark(mActivity, watermarkBg, -1, watermarkColor);

        } else {
            if (TextUtils.isEmpty(discussion.mOrgId)) {
                WatermarkHelper.addWatermark(mActivity, watermarkBg, -1, watermarkColor);
                return;
            }

            PersonInfoBinder.applyOrgWatermark(mActivity, watermarkBg, discussion.mOrgId, -1, watermarkColor, -1, -1, 0.0F);
        }
    }


    /**
     * Images and file transfers go through a background QR decode so the sheet can offer
     * recognition; videos open the sheet at once with no QR result; other types do nothing.
     */
    private void onLongPressMessage() {
        int position = getCurrentItem();
        ChatPostMessage msg = messages.get(position);
        if (msg instanceof ImageChatMessage || (msg instanceof FileTransferChatMessage)) {
            showActionMenu(msg);
        } else if (msg instanceof MicroVideoChatMessage) {
            showOptionsDialog(null, msg);
        }

    }

    /**
     * Decoding runs on AsyncTask's shared thread pool and the dialog is built on the UI thread;
     * the isAdded check drops the result if the fragment left in between.
     */
    @SuppressLint("StaticFieldLeak")
    private void showActionMenu(ChatPostMessage msg) {
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... params) {
                return decodeInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                showOptions(result);
            }

            protected Result decodeInBackground(Void... params) {
                return decodeQrCode(msg);
            }

            protected void showOptions(Result result) {
                if (!ImageSwitcherFragment.this.isAdded()) {
                    return;
                }

                showOptionsDialog(result, msg);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Nullable
    private Result decodeQrCode(ChatPostMessage msg) {
        // The cache key is deliveryId plus "-original". Both branches re-encode through
        // compressForChat before decoding, so the decoder always sees the compressed image; an
        // empty original on a cache miss gives null and therefore no QR option.
        Bitmap img = CacheManager.getInstance().getBitmap(msg.deliveryId + "-original");
        if (img == null) { // cache miss
            byte[] bytes = ImageUtil.loadOriginal(mActivity, msg.deliveryId);
            img = bytes.length != 0 ? ImageUtil.decodeBitmap(ImageUtil.compressForChat(bytes), null, null) : null;
        } else {
            byte[] bytes = BitmapUtil.toBytes(img, false);
            img = ImageUtil.decodeBitmap(ImageUtil.compressForChat(bytes), null, null);
        }

        return img != null ? qrCodeDecoder.decode(img) : null;
    }

    /**
     * Items are added in a fixed order: forward, QR recognition, save to mobile, save to dropbox.
     * Example: forwarding on, no QR hit, saving allowed and dropbox refused gives two items; with
     * none allowed no dialog is shown.
     */
    private void showOptionsDialog(final Result result, final ChatPostMessage msg) {

        actionItems.clear();

        // 支持转发操作
        boolean canForward = canForward(msg);

        if (canForward) {
            actionItems.add(getResources().getString(R.string.forwarding_item));
        }

        if (result != null) { // not empty
            actionItems.add(getResources().getString(R.string.qrcode_recognition));
        }

        if (canSaveToMobile(msg)) {
            actionItems.add(getResources().getString(R.string.save_to_mobile));
        }

        if (canSaveToDropbox(msg)) {
            actionItems.add(getResources().getString(R.string.save_to_dropbox));
        }

        if (!CollectionUtil.isEmpty(actionItems)) {
            ActionSheetDialog dialog = new ActionSheetDialog();

            Bundle bundle = new Bundle();
            // The labels travel as a string list argument, and the click listener gets a label
            // back and matches it against the same resource strings, so those strings must stay
            // distinct.
            bundle.putStringArrayList("DATA_ITEMS_LIST", actionItems);
            dialog.setArguments(bundle);

            bindOptionListener(result, msg, dialog);

            dialog.show(getChildFragmentManager(), "VIEW_IMAGE_DIALOG");
        }
    }

    /**
     * An expired file transfer can never be forwarded; every other case follows the domain forward
     * setting.
     */
    private boolean canForward(ChatPostMessage msg) {
        if (msg instanceof FileTransferChatMessage) {

            FileTransferChatMessage transferChatMessage = ((FileTransferChatMessage)msg);

            if (DateUtils.isExpired(DateUtils.getCurrentTime(),  transferChatMessage.expiredTime)) {
                return false;
            }
        }

        return DomainSettingsManager.getInstance().isForwardEnabled();
    }

    /**
     * Expired transfers and micro videos without a local video file are refused; otherwise the
     * sender's user id must pass the chat access check.
     */
    private boolean canSaveToDropbox(ChatPostMessage msg) {
        if (msg instanceof FileTransferChatMessage) {

            FileTransferChatMessage transferChatMessage = ((FileTransferChatMessage)msg);

            if (DateUtils.isExpired(DateUtils.getCurrentTime(),  transferChatMessage.expiredTime)) {
                return false;
            }
        }

        // 本地videoPath不存在, 但是有云端存储的视频, 不支持dropbox存储
        if (msg instanceof MicroVideoChatMessage) {
            String path = VideoFileUtils.getVideoFilePath(mActivity, msg.deliveryId);
            if (!FileUtils.exists(path)) {
                return false;
            }
        }

        return ChatAccessChecker.instance.isChatAllowed(FileSizeFormatter.getSenderInfo(msg).mUserId);
    }

    /**
     * The domain setting is checked first and vetoes everything, then an expired transfer is
     * refused; after that the feature setting can allow saving outright, else saving is allowed
     * unless restrictSaveToMobile is set.
     */
    private boolean canSaveToMobile(ChatPostMessage msg) {
        if (!DomainSettingsManager.getInstance().isSaveToMobileEnabled()) {
            return false;
        }

        if (msg instanceof FileTransferChatMessage) {

            FileTransferChatMessage transferChatMessage = ((FileTransferChatMessage)msg);

            if (DateUtils.isExpired(DateUtils.getCurrentTime(),  transferChatMessage.expiredTime)) {
                return false;
            }
        }


        if (AppConfig2.featureSettings.isSaveToMobileAllowed()) {
            return true;
        }

        return !AppConfig2.restrictSaveToMobile;
    }

    private void bindOptionListener(final Result result, final ChatPostMessage msg, ActionSheetDialog dialog) {
        // Each branch returns once handled, and a label that matches none does nothing. Save to
        // mobile sends images and file transfers to image saving and videos to video saving.
        dialog.setOnItemClickListener(actionItem -> {
            if (!isAdded()) {
                return;
            }

            if (getResources().getString(R.string.forwarding_item).equals(actionItem)) { //转发
                forwardMessage(msg);
                return;
            } else if (getResources().getString(R.string.save_to_mobile).equals(actionItem)) { //保存到手机
                if (msg instanceof ImageChatMessage || (msg instanceof FileTransferChatMessage)) {
                    saveImageToMobile(msg);

                } else if (msg instanceof MicroVideoChatMessage) {
                    saveVideoToMobile(msg);
                }
                return;
            } else if (getResources().getString(R.string.qrcode_recognition).equals(actionItem)) {
                recognizeQrCode(result);
                return;
            } else if (getResources().getString(R.string.save_to_dropbox).equals(actionItem)) { // save to dropbox
                saveToDropbox(msg);
                return;
            }

        });
    }

    /**
     * A one-message list in forward mode is what TransferMessageActivity receives; the intent is
     * built from the application context.
     */
    private void forwardMessage(ChatPostMessage msg) {
        List<ChatPostMessage> messages = new ArrayList<>();
        messages.add(msg);

        TransferMessageControlAction action = new TransferMessageControlAction();
        action.setChatPostMessages(messages);
        action.setTransferMessageMode(TransferMessageMode.FORWARD);

        startActivity(TransferMessageActivity.Companion.getIntent(AtworkApplication.baseContext, action));
    }

    private void saveToDropbox(ChatPostMessage msg) {
        // Dropbox parameters are derived from the message and the save screen is opened for a
        // result.
        Dropbox params = Dropbox.fromMessage(mActivity, msg);

        Intent intent = SaveToDropboxActivity.createIntent(mActivity, params, msg);
        startActivityForResult(intent, 273);
    }

    /**
     * A null result does nothing. Otherwise a loading dialog stays up for a fixed 1000 ms before
     * the decoded text goes to the QR handler; the Handler posts on the calling thread's looper,
     * the UI thread of the dialog click.
     */
    private void recognizeQrCode(Result result) {
        if (result != null) {
            final String text = result.getText();

            final LoadingDialog2 dialog = new LoadingDialog2(mActivity);
            dialog.setLoadingMessage(mActivity.getResources().getString(R.string.loading));
            dialog.show();

            final long delayMs = 1000L;
            new Handler().postDelayed(() -> {
                dialog.dismiss();
                openQrCodeResult(text);
            }, delayMs);
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void saveVideoToMobile(final ChatPostMessage msg) {

        // The local file is checked before the spinner appears, so a missing video only shows the
        // failure toast. The background step copies the file into the gallery and records the
        // saved path; an empty returned path counts as failure.
        final String filePath = resolveLocalPath(msg);

        if (!FileUtils.exists(filePath)) {
            ToastUtil.showToastById(R.string.save_micro_video_to_mobile_fail);
            return;
        }

        loadingDialog.show();

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

            protected Boolean saveInBackground(Void... params) {
                final String fileFullPath = FileSaveUtils.saveToGallery(getActivity(),  null, filePath);

                if (!StringUtils.isEmpty(fileFullPath)) {
                    DbService.getInstance().recordSavedFile(fileFullPath);
                }
                return !StringUtils.isEmpty(fileFullPath);
            }

            protected void onSaveResult(Boolean result) {
                loadingDialog.dismiss();
                if (result) {
                    if (msg instanceof FileTransferChatMessage) {
                        FileDownloadNotifier.notifyFileDownload((FileTransferChatMessage) msg);
                    }

                    // The toast shows the user directory from the app directory name onward, e.g.
                    // "/x/appdir/u1" with appDirName "appdir" gives "appdir/u1"; if the name were
                    // absent, indexOf would return -1 and substring would throw.
                    int index = FileUtils.getInstance().getUserDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).indexOf(AppConfig2.appDirName);
                    ToastUtil.showFormattedToastById(R.string.save_micro_video_to_mobile_success,
                            FileUtils.getInstance().getUserDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).substring(index));

                    afterSaved(msg);
                } else {
                    ToastUtil.showToastById(R.string.save_micro_video_to_mobile_fail);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Lookup order: an image's downloaded full image, a transfer's own filePath if it exists, the
     * original cached under the media id, and finally the original under the delivery id, returned
     * even when missing. Videos always map to their delivery-id video path; other types start from
     * an empty media id.
     */
    private String resolveLocalPath(ChatPostMessage msg) {
        String mediaId = "";

        if (msg instanceof ImageChatMessage) {
            ImageChatMessage imageChatMessage = (ImageChatMessage) msg;
            if (imageChatMessage.isFullImgExist()) {
                return imageChatMessage.fullImgPath;
            }

            mediaId = imageChatMessage.mediaId;

        } else if (msg instanceof FileTransferChatMessage) {
            FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) msg;
            if (FileUtils.exists(fileTransferChatMessage.filePath)) {
                return fileTransferChatMessage.filePath;
            }

            mediaId = fileTransferChatMessage.mediaId;
        } else if (msg instanceof MicroVideoChatMessage) {
            MicroVideoChatMessage microVideoChatMessage = (MicroVideoChatMessage) msg;

            return VideoFileUtils.getVideoFilePath(AtworkApplication.baseContext, microVideoChatMessage.deliveryId);
        }

        String filePath = ImageUtil.getOriginalPath(getActivity(), mediaId);

        if (!FileUtils.exists(filePath)) {
            filePath = ImageUtil.getOriginalPath(getActivity(), msg.deliveryId);
        }

        return filePath;
    }

    @SuppressLint("StaticFieldLeak")
    private void saveImageToMobile(final ChatPostMessage msg) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

            protected Boolean saveInBackground(Void... params) {

                // isGif stays null only for message types other than images and transfers; then
                // the file content at the resolved path decides.
                Boolean isGif = null;

                if (msg instanceof ImageChatMessage) {
                    isGif = ((ImageChatMessage) msg).isGif;

                } else if (msg instanceof  FileTransferChatMessage) {
                    isGif = ((FileTransferChatMessage) msg).isGifType();
                }

                final String filePath = resolveLocalPath(msg);

                if (null == isGif) {
                    if (!ChatImageLoader.isGifFile(filePath)) {
                        isGif = false;
                    } else {
                        isGif = true;
                    }
                }


                // A missing file returns false before the spinner is shown; onSaveResult dismisses
                // the dialog in every case anyway.
                if (!FileUtils.exists(filePath)) {
                    return false;
                }



                mActivity.runOnUiThread(() -> loadingDialog.show());
                // The gallery copy is made from the path CacheDownloader.resolvePath returns, not
                // from the raw local path.
                String targetFile = CacheDownloader.getInstance().resolvePath(filePath, false);

                final String fileFullPath = ImageUtil.saveImageToGallery(getActivity(), null, targetFile, isGif, false);

                if (!StringUtils.isEmpty(fileFullPath)) {
                    DbService.getInstance().recordSavedFile(fileFullPath);
                }
                return !StringUtils.isEmpty(fileFullPath);
            }

            protected void onSaveResult(Boolean result) {
                loadingDialog.dismiss();
                if (result) {
                    if (msg instanceof FileTransferChatMessage) {
                        FileDownloadNotifier.notifyFileDownload((FileTransferChatMessage) msg);
                    }

                    int index = FileUtils.getInstance().getUserDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).indexOf(AppConfig2.appDirName);
                    ToastUtil.showFormattedToastById(R.string.save_image_to_mobile_success,
                            FileUtils.getInstance().getUserDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).substring(index));


                    afterSaved(msg);
                } else {
                    ToastUtil.showToastById(R.string.save_image_to_mobile_fail);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Returns whether a download state was recorded: a bing image updates the bing room, a file
     * transfer updates the chat store, and an image outside a bing changes nothing.
     */
    private boolean afterSaved(ChatPostMessage msg) {

        if (!StringUtils.isEmpty(mBingId) && msg instanceof ImageChatMessage) {
            markBingAttachmentDownloaded((ImageChatMessage) msg);
            return true;
        }
        if (msg instanceof FileTransferChatMessage) {
            markDownloaded((FileTransferChatMessage) msg);
            return true;
        }
        return false;
    }

    /**
     * The status is set in memory, persisted through the chat store, and the burn-read UI is
     * refreshed.
     */
    private void markDownloaded(FileTransferChatMessage msg) {
        msg.fileStatus = FileStatus.DOWNLOADED;
        ChatAsyncStore.getInstance().updateMessage(AtworkApplication.baseContext, msg);

        BurnReadHelper.refreshUi();
    }


    /**
     * Only the first attachment with a matching media id is marked; the room's post message is
     * saved and the bing list refreshed even when nothing matched.
     */
    private void markBingAttachmentDownloaded(final ImageChatMessage msg) {
        BingRoomManager.getInstance().loadRoomAsync(getActivity(), mBingId, room -> {
            for (BingAttachment attachment : room.mPostMessage.mAttachList) {
                if (attachment.mMediaId.equals(msg.mediaId)) {
                    attachment.mFileStatus = FileStatus.DOWNLOADED;
                    break;
                }
            }

            BingAsyncStore.getInstance().saveBingMessage(AtworkApplication.baseContext, room.mPostMessage);
            BingFragmentHelper.refreshBingList();
        });

    }




    private void openQrCodeResult(String url) {
        QrCodeHandler.getInstance().handleResult(mActivity, url);
    }


    /**
     * Reads "image_data" (message list), "image_count" (start index), "session" and
     * "DATA_BING_ID". The list must contain the start index, because the counter and download bar
     * read messages.get(initialPosition) at the end of this method.
     */
    private void initData() {
        loadingDialog = new LoadingDialog2(getActivity());

        if (getArguments() != null) {
            messages = (List<ChatPostMessage>) getArguments().getSerializable("image_data");
            totalCount = messages.size();
            initialPosition = getArguments().getInt("image_count");
            session = getArguments().getParcelable("session");
            mBingId = getArguments().getString("DATA_BING_ID");
        }

        // The ready callback starts a video only if the page view is registered; image pages load
        // themselves inside instantiateItem.
        pagerAdapter = new ImagePagerAdapter(position -> {
            ChatPostMessage msg = messages.get(position);
            if (msg instanceof MicroVideoChatMessage) {
                View v = pagerAdapter.views.get(position);
                if (v == null) {
                    return;
                }

                loadVideo((MicroVideoChatMessage) msg, v);
            }

        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1); // preload neighbors
        viewPager.setOnPageChangeListener(new ItemLargeDetailViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                isPageScrolling = true;
            }

            @Override
            public void onPageSelected(int position, int previousPosition) {
                // A page with a tracked download shows its stored percent instead of the download
                // button, so progress survives swiping away and back.
                ChatPostMessage msg = messages.get(position);
                if (downloadProgress.containsKey(msg.deliveryId)) {
                    showDownloadProgress();
                    int progress = downloadProgress.get(msg.deliveryId);
                    fullProgressText.setText(progress + "%");
                } else {
                    updateDownloadButton(position, msg);
                }

                // async display
                if (msg instanceof ImageChatMessage) {
                    ImageChatMessage imgMsg = (ImageChatMessage) msg;
                    // GIF images load or fetch their bytes and return early; other images show the
                    // downloaded full image if present, otherwise fetch the original only when it
                    // is missing locally.
                    if (imgMsg.isGif) {
                        loadGifFrame(position, imgMsg);
                        return;
                    }

                    if (imgMsg.isFullImgExist()) {
                        showImageAt(imgMsg.fullImgPath, position);
                    } else  {
                        loadFullImage(position, imgMsg);
                    }

                } else if (msg instanceof MicroVideoChatMessage) {
                    // A null entry means the page has not been instantiated yet, so there is no
                    // player to load into.
                    final View v = pagerAdapter.views.get(position);
                    if (v == null) {
                        return;
                    }

                    // The player of the page at previousPosition is released before the newly
                    // selected video starts loading.
                    release(previousPosition);

                    loadVideo((MicroVideoChatMessage) msg, v);
                } else if (msg instanceof FileTransferChatMessage) {
                    // Transfers follow the image rules but have no full-image variant.
                    FileTransferChatMessage imgMsg = (FileTransferChatMessage) msg;

                    if (imgMsg.isGifType()) {
                        loadGifFrame(position, imgMsg);
                        return;
                    }
                    loadFullImage(position, imgMsg);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging marks scrolling; settling and idle both clear it, so the detectors
                // resume as soon as the page starts animating into place.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPageScrolling = true;
                } else  if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    isPageScrolling = false;
                } else{
                    isPageScrolling = false;
                }
            }

        });
        setupOnTouchListeners(viewPager);

        // The first page's download bar and counter are set directly, since they depend only on
        // the start position.
        viewPager.setCurrentItem(initialPosition);

        updateDownloadButton(initialPosition, messages.get(initialPosition));
    }

    /**
     * Besides the counter, the bar shows "download full image" with its size only when the image
     * has a full version, its original exists locally and the full image is not yet downloaded;
     * every other case hides it.
     */
    private void updateDownloadButton(int position, ChatPostMessage msg) {

        // The counter is one-based: position 2 of 5 messages shows "3/5".
        counterView.setText((position + 1) + "/" + totalCount);
        if (msg instanceof ImageChatMessage) {
            ImageChatMessage imgMsg = (ImageChatMessage) msg;
            if (imgMsg.hasFullImg()) {
                String imgPath = ImageUtil.getOriginalPath(mActivity, imgMsg.deliveryId);
                if (!FileUtils.exists(imgPath) || imgMsg.isFullImgExist()) {
                    fullDownloadLayout.setVisibility(View.GONE);
                } else {
                    fullDownloadText.setText(getStrings(R.string.download_full_img, FileSizeFormatter2.formatSize(imgMsg.info.size)));
                    fullDownloadText.setVisibility(View.VISIBLE);
                    fullProgressText.setVisibility(View.GONE);
                    cancelFullDownloadIcon.setVisibility(View.GONE);
                    fullDownloadLayout.setVisibility(View.VISIBLE);
                }
            } else {
                fullDownloadLayout.setVisibility(View.GONE);
            }

        } else {
            fullDownloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Progress restarts at "0%"; the label becomes INVISIBLE rather than GONE so it keeps its
     * space in the layout.
     */
    private void showDownloadProgress() {
        fullProgressText.setText("0%");
        fullDownloadLayout.setVisibility(View.VISIBLE);
        fullDownloadText.setVisibility(View.INVISIBLE);
        fullProgressText.setVisibility(View.VISIBLE);
        cancelFullDownloadIcon.setVisibility(View.VISIBLE);
    }


    /**
     * Only pages tagged with a VideoViewHolder own a player; image pages have no tag and return
     * early.
     */
    private void release(int pos) {
        View view = pagerAdapter.views.get(pos);
        Object tag = view.getTag();

        if (tag == null) {
            return;
        }

        if (tag instanceof VideoViewHolder) {
            VideoViewHolder holder = (VideoViewHolder) tag;

            if (holder == null) {
                return;
            }

            holder.moviePlayerView.release();
        }


    }

    /**
     * Remembers the last target scale and focus point during a pinch so onPinchEnd can clamp them
     * to the view's zoom range.
     */
    private class ScaleListener extends PinchGestureDetector.SimplePinchListener {

        float currentScale;
        float focusX;
        float focusY;

        @Override
        public boolean onPinchScale(PinchGestureDetector detector, float focusx, float focusy) {
            if (currentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView view = (ItemEnlargeImageView) currentView();
                if (view == null) {
                    return true;
                }

                // The target scale is the view's current scale times the detector's step factor.
                // Example: 2.0 × 1.1 = 2.2. It is stored so onPinchEnd can clamp the last value
                // reached.
                currentScale = view.getScale() * detector.getScaleFactor();
                focusX = focusx;
                focusY = focusy;

                if (detector.isInProgress()) {
                    view.zoomToNoCenter(currentScale, focusX, focusY);
                }

            }

            return true;
        }

        @Override
        public boolean onPinchBegin(PinchGestureDetector detector) {
            isScaling = true;
            return true;
        };

        @Override
        public void onPinchEnd(PinchGestureDetector detector) {

            if (currentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView view = (ItemEnlargeImageView) currentView();
                if (view == null) {
                    return;
                }

                // Above the maximum, a bounce runs from the overshoot ratio back to 1 before
                // pinning at the maximum, e.g. 5 with max 4 bounces from 1.25 and settles at 4.
                // Below the minimum it bounces from the current scale up to the minimum. In range,
                // the scale is applied as is.
                if (currentScale > view.mMaxZoom) {
                    view.zoomBounce(currentScale / view.mMaxZoom, 1,
                            focusX, focusY);

                    currentScale = view.mMaxZoom;
                    view.zoomToNoCenterValue(currentScale, focusX, focusY);

                } else if (currentScale < view.mMinZoom) {
                    view.zoomBounce(currentScale, view.mMinZoom, focusX, focusY);

                    currentScale = view.mMinZoom;
                    view.zoomToNoCenterValue(currentScale, focusX, focusY);

                } else {

                    view.zoomToNoCenter(currentScale, focusX, focusY);
                }

                // isScaling stays true for another second, so the finger-up touches after a pinch
                // neither pan nor page.
                view.center(true, true);

                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isScaling = false;
                    }
                }, 1000);
            }



        }
    }

    private void setupOnTouchListeners(View viewPager) {
        // The pinch detector exists only on API level 7 or newer, matching the SDK checks inside
        // the touch listener.
        if (Build.VERSION.SDK_INT >= 7) {
            scaleDetector = new PinchGestureDetector(getActivity(), new ScaleListener());
        }
        gestureDetector = new ImageGestureDetector(getActivity(), new GestureListener());

        viewPager.setOnTouchListener((v, event) -> {

            // The tap/scroll detector gets events only when neither pinching nor paging; the pinch
            // detector gets them whenever not paging, and an IllegalArgumentException from it is
            // only logged.
            if (!isScaling && !isPageScrolling) {
                gestureDetector.onTouchEvent(event);
            }

            if (Build.VERSION.SDK_INT >= 7 && !isPageScrolling) {
                try {
                    scaleDetector.onTouchEvent(event);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // For images, the pager receives the event unless the displayed bitmap, mapped through
            // the image matrix, overflows both edges by more than 0.1 px. Example: a 1080 px view
            // with the bitmap mapped from -200 to 1500 overflows both, so the touch pans; mapped
            // from 0 to 1500, only the right overflows, so swiping pages.
            if (currentView() instanceof ItemEnlargeImageView) {

                ItemEnlargeImageView view = (ItemEnlargeImageView) currentView();
                if (view == null) {
                    return true;
                }

                // With no bitmap displayed yet, the event is consumed without reaching the pager.
                if (view.mBitmapDisplayed.getBitmap() == null) {
                    return true;
                }

                if (!isScaling) {
                    Matrix m = view.getImageViewMatrix();

                    RectF rect = new RectF(0, 0, view.mBitmapDisplayed.getBitmap().getWidth(), view.mBitmapDisplayed.getBitmap().getHeight());
                    m.mapRect(rect);

                    if (!(rect.right > view.getWidth() + 0.1) || !(rect.left < -0.1)) {
                        try {
                            // invoke the dragging listener in image view pager.
                            viewPager.onTouchEvent(event);
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                }
            }

            // For layout pages the rectangle equals the view's own size, so the overflow test
            // always passes and every non-scaling event reaches the pager.
            if (currentView() instanceof RelativeLayout) {
                View view = currentView();

                if (view == null) {
                    return true;
                }

                if (!isScaling) {
                    RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());

                    if (!(rect.right > view.getWidth() + 0.1) || !(rect.left < -0.1)) {
                        try {
                            // invoke the dragging listener in image view pager.
                            viewPager.onTouchEvent(event);
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                }
            }

            // Always consumes the touch, since the pager only receives the events forwarded above.
            return true;
        });
    }

    /**
     * Handles taps, double taps, scrolls and long presses on the current page; when mPaused is
     * true, double tap and scroll return false.
     */
    private class GestureListener extends ImageGestureDetector.SimpleGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (mPaused)
                return false;

            if (currentView() instanceof ItemEnlargeImageView) {

                ItemEnlargeImageView view = (ItemEnlargeImageView) currentView();
                if (view == null) {
                    return true;
                }

                // Views that start below 1x toggle between 1x and 3x at the tap point, going back
                // once above 2x. Others toggle around the midpoint of min and max, e.g. min 1 and
                // max 4 give 2.5: above it zoom to min, otherwise zoom to max at the tap.
                if (view.mInitZoom < 1f) {
                    if (view.getScale() > 2f)
                        view.zoomTo(1f);
                    else
                        view.zoomToPoint(3f, e.getX(), e.getY());
                } else {
                    if (view.getScale() > (view.mMinZoom + view.mMaxZoom) / 2f) {
                        view.zoomTo(view.mMinZoom);
                    } else {
                        view.zoomToPoint(view.mMaxZoom, e.getX(), e.getY());
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap closes the whole viewer activity.
            if (ImageSwitcherFragment.this.isAdded()) {
                getActivity().finish();
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Scrolls during or just after a pinch are swallowed so the image doesn't jump.
            if (isScaling) {
                return true;
            }

            if (mPaused)
                return false;

            if (currentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView view = (ItemEnlargeImageView) currentView();

                if (view == null) {
                    return true;
                }

                // GestureDetector reports scroll distance as previous minus current position, so
                // it is negated to move the image with the finger.
                view.panBy(-distanceX, -distanceY);
                view.center(true, true);
            }

            if (currentView() instanceof RelativeLayout) {

            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("AAABBB", isScaling + ":" + isPageScrolling);
            // A long press opens the action sheet only when no pinch is active.
            if (!isScaling) {
                onLongPressMessage();
            }
        }

    }

    /**
     * The cached thumbnail appears first and then the GIF animates from local bytes. Without
     * bytes, only page 0 while it is current downloads right away; other pages rely on the
     * page-selection listener's loadGifFrame.
     */
    private void loadGifImage(ChatPostMessage msg, ImageView imageView, int pos) {
        byte[] bytes = ChatImageLoader.loadMediaBytes(mActivity, msg);
        String mediaId = ImageUtil.getMediaId(msg);
        byte[] thumbnail = ImageUtil.getThumbnails(msg);
        Bitmap thumbBmp = CacheManager.getInstance().getImageBitmap(mActivity, msg.deliveryId, mediaId, true, thumbnail);
        if (thumbBmp != null) {
            imageView.setImageBitmap(thumbBmp);
        }

        if (!ByteArrayUtils.isEmpty(bytes)) {
            showGif(imageView, bytes);
        } else {
            if (pos == 0 && getCurrentItem() == pos) {
                downloadOriginalImage(pos, msg);
            }
        }

    }

    /**
     * Tries the GIF path first, then the original stored under the delivery id; otherwise an image
     * message's thumbnail is shown and the same page-0 download rule applies.
     */
    private void loadImage(ChatPostMessage msg, final ItemEnlargeImageView imageView, int pos) {
        if (tryLoadCachedImage(msg, imageView, pos)) {
            return;
        }

        String originalPath = ImageUtil.getMessageFilePathByDelivery(mActivity, msg);
        if (FileUtils.exists(originalPath)) {
            displayImage(originalPath, imageView);

        } else {
            // image thumbnail shown first
            byte[] thumbnails = null;
            if (msg instanceof ImageChatMessage) {
                thumbnails = ((ImageChatMessage) msg).thumbnails;
            }
            if (thumbnails != null) {
                Bitmap bmp = ImageUtil.decodeBitmap(thumbnails, null, null);
                imageView.setImageBitmap(bmp);
            }

            if (pos == 0 && getCurrentItem() == pos) {
                downloadOriginalImageFile(pos, msg);
            }
        }
    }

    /**
     * Returns true only when the media-id path names a GIF file, which it then loads; otherwise
     * the caller continues with the static image.
     */
    private boolean tryLoadCachedImage(ChatPostMessage msg, ImageView imageView, int pos) {
        String originalPath = ImageUtil.getMessageFilePathByMedia(mActivity, msg);
        if (!TextUtils.isEmpty(originalPath) && ChatImageLoader.isGifFile(originalPath)) {
            loadGifImage(msg, imageView, pos);
            return true;
        }
        return false;
    }

    /**
     * Thumbnail sources in order: the message's thumbnail bytes, the "-thumbnail" cache entry for
     * the delivery id, then the thumbnail on disk. Views are sized only when one of them decodes.
     */
    private void loadVideoThumbnail(MicroVideoChatMessage msg, View contentView) {
        if (contentView == null) {
            return;
        }

        mBitmap = null;
        if (msg.thumbnails != null) {
            mBitmap = ImageUtil.decodeBitmap(msg.thumbnails, null, null);
        }

        if (mBitmap == null) {
            mBitmap = CacheManager.getInstance().getBitmap(msg.deliveryId + "-thumbnail");
        }

        if (mBitmap == null) {
            byte[] bytes = ImageUtil.loadThumbnail(mActivity, msg.deliveryId);
            mBitmap = bytes.length != 0 ? ImageUtil.decodeBitmap(bytes, null, null) : null;
        }

        if (mBitmap != null) {
            VideoViewHolder holder = (VideoViewHolder) contentView.getTag();
            holder.thumbnailView.setImageBitmap(mBitmap);
            sizeVideoViews(holder, mBitmap);
        }
    }

    /**
     * Both the thumbnail and the player take the screen width and the bitmap's aspect ratio, e.g.
     * a 1080 px screen and a 640×360 bitmap give 1080×607.
     */
    private void sizeVideoViews(VideoViewHolder holder, Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams pp = holder.thumbnailView.getLayoutParams();
            pp.width = com.melletix.k9.activity.setup.DisplayUtil.getScreenWidth(mActivity);
            pp.height = (int) (pp.width * (bitmap.getHeight() * 1.0f / bitmap.getWidth()));

            holder.thumbnailView.setLayoutParams(pp);

            ViewGroup.LayoutParams lp = holder.moviePlayerView.getLayoutParams();
            lp.width = pp.width;
            lp.height = pp.height;

            holder.moviePlayerView.setLayoutParams(lp);
        }
    }

    /**
     * The player appears one second later through a Handler bound to the calling thread's looper.
     * Calling shutdown right after scheduling frees the thread while the already delayed task
     * still runs under ScheduledThreadPoolExecutor's default policy.
     */
    private void showVideoPlayer(final String videoPath, final View view) {
        final Handler handler = new Handler(msg -> {
            VideoViewHolder holder = (VideoViewHolder) view.getTag();
            holder.thumbnailView.setVisibility(View.GONE);
            holder.moviePlayerView.setVisibility(View.VISIBLE);
            holder.moviePlayerView.play(videoPath, () -> {
            });

            return false;
        });
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.schedule(() -> {
            handler.obtainMessage(0).sendToTarget();
        }, 1, TimeUnit.SECONDS);
        scheduler.shutdown();
    }

    /**
     * Tag true marks a view as showing an animated GIF, which loadGifFrame checks to avoid
     * decoding again. The first frame is set before the drawable replaces it and is then recycled.
     * On IOException the view keeps its previous content.
     */
    private void showGif(ImageView imageView, byte[] bytes) {
        try {
            GifDrawable gifDrawable = new GifDrawable(bytes);
            Bitmap gifBitmap = gifDrawable.getCurrentFrame();
            imageView.setImageBitmap(gifBitmap);
            imageView.setImageDrawable(gifDrawable);
            imageView.setTag(true);

            gifBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads only when the original is missing; an existing file was already displayed when the
     * page was instantiated.
     */
    private void loadFullImage(int pos, ChatPostMessage msg) {
        String originalPath = ImageUtil.getMessageFilePathByDelivery(mActivity, msg);
        if (!FileUtils.exists(originalPath)) {
            downloadOriginalImageFile(pos, msg);
        }
    }

    /**
     * Missing bytes trigger a download; otherwise the GIF is decoded only if the page is
     * instantiated and not already tagged as animating.
     */
    private void loadGifFrame(int pos, ChatPostMessage msg) {
        byte[] bytes = ChatImageLoader.loadMediaBytes(mActivity, msg);
        if (ByteArrayUtils.isEmpty(bytes)) {
            downloadOriginalImage(pos, msg);
        } else {
            ItemEnlargeImageView view = (ItemEnlargeImageView) pagerAdapter.views.get(pos);
            if (view == null) {
                return;
            }

            if (view.getTag() == null || true != ((Boolean) view.getTag())) {
                showGif(view, bytes);
            }
        }
    }

    /**
     * Resolves the video path through CacheDownloader and plays it if the file exists, otherwise
     * downloads it first.
     */
    private void loadVideo(final MicroVideoChatMessage msg, final View view) {
        CacheDownloader.getInstance().loadFile(VideoFileUtils.getVideoFilePath(mActivity, msg.deliveryId), false, videoPath -> {
            if (!FileUtils.exists(videoPath)) {
                downloadVideo(msg, view);

            } else {
                showVideoPlayer(videoPath, view);
            }
        });
    }

    /**
     * A blocking spinner covers the download and progress is ignored. On success the file is
     * resolved again and played; on failure a toast appears only while the fragment is attached.
     */
    private void downloadVideo(final MicroVideoChatMessage msg, final View view) {
        loadingDialog.show();

        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        mediaCenterNetManager.setDownloadListener(new MediaCenterNetManager.DownloadListener() {
            @Override public String getMsgId() {
                return msg.deliveryId;
            }

            @Override public void onSuccess() {
                loadingDialog.dismiss();
                final String videoPath = VideoFileUtils.getVideoFilePath(mActivity, msg.deliveryId);
                CacheDownloader.getInstance().loadFile(videoPath, false, videoPath1 -> showVideoPlayer(videoPath1, view));
            }

            @Override public void onProgress(double progress) {

            }

            @Override public void onFailed(int errorCode, String errorMsg, boolean isCancel) {
                loadingDialog.dismiss();

                if (isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_micro_video_fail));
                }
            }
        });
        // The video is written to its deliveryId path and read back from there on success.
        mediaCenterNetManager.download(msg.mediaId, msg.deliveryId, VideoFileUtils.getVideoFilePath(mActivity, msg.deliveryId), MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * Downloads to the media-id path and shows the result as a GIF. Empty bytes after success
     * produce the bitmap failure toast, and an error from a page that is gone is only logged.
     */
    private void downloadOriginalImage(final int pos, final ChatPostMessage msg) {
        String mediaId = ImageUtil.getMediaId(msg);
        final String localPath = ImageUtil.getMessageFilePathByMedia(mActivity, msg);
        loadingDialog.show();

        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        mediaCenterNetManager.setDownloadListener(new MediaCenterNetManager.DownloadListener() {
            @Override public String getMsgId() {
                return msg.deliveryId;
            }

            @Override public void onSuccess() {
                loadingDialog.dismiss();
                byte[] bytes = FileBytesReader.readBytes(localPath);
                if (ByteArrayUtils.isEmpty(bytes)) {
                    if (isAdded()) {
                        ToastUtil.showToast(getString(R.string.to_bitmap_fail));
                    }

                    return;
                }

                try {
                    ItemEnlargeImageView view = (ItemEnlargeImageView) pagerAdapter.views.get(pos);
                    showGif(view, bytes);

                    BurnReadHelper.refreshUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onProgress(double progress) {

            }

            @Override public void onFailed(int errorCode, String errorMsg, boolean isCancel) {
                loadingDialog.dismiss();
                if (isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_org_image_fail));
                }
            }
        });
        mediaCenterNetManager.download(mediaId, msg.deliveryId, localPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);
    }

    /**
     * Downloads to the delivery-id path. GIF files are shown by showLocalImage, and others go
     * through displayImage and refresh the download bar if the page is still current.
     */
    private void downloadOriginalImageFile(final int pos, final ChatPostMessage msg) {
        final String localPath = ImageUtil.getMessageFilePathByDelivery(mActivity, msg);
        String mediaId = ImageUtil.getMediaId(msg);
        loadingDialog.show();

        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        mediaCenterNetManager.setDownloadListener(new MediaCenterNetManager.DownloadListener() {
            @Override public String getMsgId() {
                return msg.deliveryId;
            }

            @Override public void onSuccess() {
                loadingDialog.dismiss();
                if (!showLocalImage(localPath, pos)) {

                    try {
                        ItemEnlargeImageView imageView = (ItemEnlargeImageView) pagerAdapter.views.get(pos);
                        displayImage(localPath, imageView);

                        BurnReadHelper.refreshUi();

                        if (pos == getCurrentItem()) {
                            updateDownloadButton(pos, messages.get(pos));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override public void onProgress(double progress) {

            }

            @Override public void onFailed(int errorCode, String errorMsg, boolean isCancel) {
                loadingDialog.dismiss();
                toast(R.string.download_org_image_fail);
            }
        });
        mediaCenterNetManager.download(mediaId, msg.deliveryId, localPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);
    }

    /**
     * Returns true whenever the path names a GIF, even when displaying it fails and is only
     * logged, so the caller then skips static display.
     */
    private boolean showLocalImage(String path, int pos) {
        if (!TextUtils.isEmpty(path) && ChatImageLoader.isGifFile(path)) {
            byte[] bytes = FileBytesReader.readBytes(path);
            try {
                ItemEnlargeImageView view = (ItemEnlargeImageView) pagerAdapter.views.get(pos);
                showGif(view, bytes);

                BurnReadHelper.refreshUi();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Saves to the cache path for the delivery id and drives the progress bar. On success the
     * image is shown, fullImgPath is set and the message is persisted to the bing store for bing
     * replies or to the chat store otherwise.
     */
    private void downloadFullImage(final int position, final ImageChatMessage imgMsg) {
        final String msgId = imgMsg.deliveryId;
        String fullMediaId = imgMsg.fullMediaId;
        showDownloadProgress();

        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        final String localPath = ImageUtil.getCachePath(mActivity, msgId);
        mediaCenterNetManager.setDownloadListener(new MediaCenterNetManager.DownloadListener() {
            @Override
            public String getMsgId() {
                return msgId;
            }

            @Override
            public void onSuccess() {
                downloadProgress.remove(msgId);
                showImageAt(localPath, position);
                imgMsg.fullImgPath = localPath;
                if (getCurrentItem() == position) {
                    updateDownloadButton(position, imgMsg);
                }
                if (imgMsg.isBingReplyType()) {
                    BingAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, imgMsg);
                } else {
                    ChatAsyncStore.getInstance().updateMessage(AtworkApplication.baseContext, imgMsg);
                }

            }

            @Override
            public void onProgress(double progress) {
                // Progress is truncated to whole percent: 42.7 becomes 42.
                int value = (int) progress;
                downloadProgress.put(msgId, value);
                if (getCurrentItem() == position) {
                    fullProgressText.setText(value + "%");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, boolean isCancel) {
                // The progress entry is dropped on failure too, so the bar falls back to the
                // download button. A -99 error code skips the toast; other codes show it while the
                // fragment is attached.
                downloadProgress.remove(msgId);
                if (getCurrentItem() == position) {
                    updateDownloadButton(position, imgMsg);
                }

                if (-99 != errorCode && isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_org_image_fail));
                }
            }
        });
        mediaCenterNetManager.download(fullMediaId, msgId, localPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * Does nothing when the page has not been instantiated.
     */
    private void showImageAt(String path, int pos) {
        ItemEnlargeImageView imageView = (ItemEnlargeImageView) pagerAdapter.views.get(pos);
        if (imageView == null) {
            return;
        }

        displayImage(path, imageView);
    }

    /**
     * RGB_565 stores two bytes per pixel. Files larger than largeImageSizeThreshold use NONE_SAFE
     * scaling and others NONE; a missing file has length 0 and so takes NONE.
     */
    private void displayImage(String path, ItemEnlargeImageView iv) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.fl(true)
                .fm(true)
                .fn(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        File file = new File(path);
        if (AppConfig2.largeImageSizeThreshold < file.length()) {
            builder.imageScaleType(ImageScaleType.NONE_SAFE);
        } else {
            builder.imageScaleType(ImageScaleType.NONE);
        }

        ImageLoaderHelper.displayImage(path, iv, builder.build());
    }


    /**
     * Null when the current page has not been instantiated; callers check the type or null before
     * use.
     */
    private View currentView() {
        return pagerAdapter.views.get(getCurrentItem());
    }

    private int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Back always finishes the hosting activity.
     */
    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return false;
    }

    /**
     * Builds one page per message. Images and transfers get a zoomable image view and videos an
     * inflated player layout; each is registered in views under its position and removed again in
     * destroyItem.
     */
    private class ImagePagerAdapter extends PagerAdapterBase {

        /**
         * Position-to-page map read across the fragment; a missing entry means that page is not
         * currently instantiated.
         */
        public SparseArray<View> views = new SparseArray<>();
        public boolean videoStarted = false;
        public int count = 0;
        public OnItemReadyListener listener;

        public ImagePagerAdapter(OnItemReadyListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // The count is read live from messages, not from the totalCount captured at init.
            return messages.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ChatPostMessage msg = messages.get(position);
            // Full images that already exist are shown directly; everything else goes through the
            // GIF or static loaders, which may start downloads.
            if (msg instanceof ImageChatMessage || (msg instanceof FileTransferChatMessage)) {
                ItemEnlargeImageView enlargeImageView = new ItemEnlargeImageView(getActivity());

                if (msg instanceof ImageChatMessage) {
                    ImageChatMessage imageChatMessage = (ImageChatMessage) msg;

                    if (imageChatMessage.isGif) {
                        loadGifImage(imageChatMessage, enlargeImageView, position);
                    } else {
                        if (imageChatMessage.isFullImgExist()) {
                            displayImage(imageChatMessage.fullImgPath, enlargeImageView);
                        } else {
                            loadImage(imageChatMessage, enlargeImageView, position);
                        }
                    }

                }

                if (msg instanceof FileTransferChatMessage) {
                    FileTransferChatMessage imgMsg = (FileTransferChatMessage) msg;
                    if (imgMsg.isGifType()) {
                        loadGifImage(imgMsg, enlargeImageView, position);
                    } else {
                        loadImage(imgMsg, enlargeImageView, position);
                    }
                }

                enlargeImageView.setScaleType(ImageView.ScaleType.MATRIX);
                enlargeImageView.setFocusableInTouchMode(true);

                ((ViewGroup) container).addView(enlargeImageView);
                views.put(position, enlargeImageView);
                return enlargeImageView;

            } else if (msg instanceof MicroVideoChatMessage) {
                // The current item decides whether this video page is the one to start
                // immediately.
                int cursorPos = getCurrentItem();

                MicroVideoChatMessage videoChatMessage = (MicroVideoChatMessage) msg;

                View view = ((LayoutInflater) container.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_play_view, null, false);

                VideoViewHolder videoViewHolder = new VideoViewHolder();
                videoViewHolder.moviePlayerView = view.findViewById(R.id.moviePlayView);
                videoViewHolder.thumbnailView = view.findViewById(R.id.video_thumbnail);

                videoViewHolder.moviePlayerView.setOnLongClickListener(v -> {
                    onLongPressMessage();
                    return false;
                });
                view.setTag(videoViewHolder);

                loadVideoThumbnail(videoChatMessage, view);

                ((ViewGroup) container).addView(view);
                views.put(position, view);

                // videoStarted ensures the ready callback fires only for the first video page that
                // is current when instantiated.
                if (!videoStarted && cursorPos == position) {
                    videoStarted = true;
                    listener.onItemReady(position);
                }
                return view;
            }

            // Other message types get no page.
            return null;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Image views are just removed; layout pages first release any direct MoviePlayerView
            // children. The map entry is dropped in both cases.
            if (object instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView view = (ItemEnlargeImageView) object;
                ((ViewGroup) container).removeView(view);
            }

            if (object instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) object;
                releaseVideos(layout);
                ((ViewGroup) container).removeView(layout);
            }

            views.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object instanceof ItemEnlargeImageView) {
                return view == object;
            }
            return view == object;
        }

        /**
         * Only direct children are checked; players nested deeper are not released here.
         */
        private void releaseVideos(RelativeLayout rl) {
            for (int i = 0; i < rl.getChildCount(); i++) {
                View imageView = rl.getChildAt(i);
                if (imageView == null) {
                    continue;
                }

                if (imageView instanceof MoviePlayerView) {
                    ((MoviePlayerView) imageView).release();
                }
            }
        }

        @Override public void finishUpdate(View container) {
        }

        @Override public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * The adapter saves no state, so after recreation the pager is rebuilt from arguments
         * alone.
         */
        @Override public Parcelable saveState() {
            return null;
        }

        @Override public void startUpdate(View container) {
        }
    }
}
