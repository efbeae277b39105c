/*
 * Shows one chat message (text, image or voice) and, when the message is a burn message, destroys
 * it after a countdown. onViewCreated reads the message and session from the arguments and builds
 * the matching layout. In burn mode it also queues an ack and marks the message read, while
 * CountdownHandler ticks the clock down once a second. The back action or the clock reaching zero
 * leads to startBurn, which explodes the visible content and finishes the fragment a second later.
 * For voice, zero first plays the clip and the burn follows when playback ends. A recall event for
 * this message stops the timer and playback, drops the queued ack and shows the undo dialog.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.CacheManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.WaveView;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ByteArrayUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MediaCacheUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;
import com.selnotro.atwork.infrastructure.utils.explosion.ExplosionField;
import com.selnotro.atwork.modules.bing.callback.SendTask;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.VoicePlayer;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.watermark.helper.WatermarkHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

public class BurnDetailFragment extends BaseChatFragment {

    /**
     * Read from the "DATA_MESSAGE" argument. Its concrete type (text, image or voice) chooses the
     * layout shown and the view that startBurn explodes.
     */
    private ChatPostMessage chatMessage;

    /**
     * Set only in burn mode, by sendAckMessage, so it stays null otherwise. onUndoMsgReceive uses
     * its deliveryId to remove the queued ack again.
     */
    private AckPostMessage ackMessage;

    /**
     * Resolved from the "DATA_SESSION" id in initData and passed to the ack builder.
     */
    private Session session;


    /**
     * Created in initData for every message but started only in burn mode. startBurn,
     * startVoiceAnimation, onUndoMsgReceive and onDestroy stop it.
     */
    private CountdownHandler countdownHandler;
    /**
     * Guards startBurn so the countdown, the back key and the end of voice playback cannot start a
     * second explosion or a second delayed finish.
     */
    private boolean isExploding = false;  //是否正在爆炸


    private ImageView backView;

    private RelativeLayout mRlRoot;

    private TextView burnTextView;

    private TextView clockView;

    private View voiceLayout;
    private TextView audioTimeView;
    private View audioPlayLayout;  //播放按钮
    private TextView audioPlayTipView;
    private WaveView waveView;  //播放语音波浪动画

    private ItemEnlargeImageView imageView;

    private View watermarkView;

    private View maskLayer;
    /**
     * Set before playback starts, from either the tap or the countdown, so a tap during playback
     * does not start the clip again. It is reset only in non-burn mode after playback ends.
     */
    private boolean isVoicePlaying = false;

    /**
     * Defaults to true but is overwritten from chatMessage.isBurn() in initData, before updateView
     * reads it.
     */
    private boolean isBurnMode = true;

    /**
     * Shown while an original image or GIF downloads and dismissed by both the success and failure
     * callbacks.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcast();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_burn_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs backView and audioPlayLayout already bound by initViews. The tap handlers read
        // chatMessage only when clicked, so they can be set before initData.
        registerListener();

        // initData must run before updateView, which reads chatMessage and isBurnMode.
        initData();

        updateView();

        // The ack and the read mark happen as soon as the view is built, not when the countdown
        // ends, so opening a burn message counts as reading it.
        if(isBurnMode) {
            sendAckMessage();
            BurnReadHelper.markRead(chatMessage);
        }


    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onStop() {
        super.onStop();
        VoicePlayer.stopPlaying();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // countdownHandler stays null when there were no arguments. Stopping it removes the
        // pending tick, so no further tick updates this fragment.
        if (null != countdownHandler) {
            countdownHandler.stopTimer();
        }
        unregisterBroadcast();
    }

    private void sendAckMessage() {
        // Acknowledges only this message's deliveryId, wrapped as a one-element list. The ack is
        // kept in the field so a later recall can remove it.
        ackMessage = BurnMessageHelper.createAckMessage(getActivity(), this.session, CollectionUtil.wrapAsList(this.chatMessage.deliveryId), 1);
        AppSettings.getInstance().addAckMessage(getActivity(), this.ackMessage);
    }


    @Override
    protected void initViews(View view) {
        mRlRoot = view.findViewById(R.id.rl_root);

        backView = view.findViewById(R.id.iv_back);

        burnTextView = view.findViewById(R.id.tv_burn_text);

        voiceLayout = view.findViewById(R.id.rl_voice);
        audioPlayLayout = view.findViewById(R.id.ll_audio_play);
        audioTimeView = view.findViewById(R.id.tv_audio_time);
        audioPlayTipView = view.findViewById(R.id.tv_audio_play_tip);
        waveView = view.findViewById(R.id.waveview);

        imageView = view.findViewById(R.id.iv_img_show);
        clockView = view.findViewById(R.id.tv_clock);

        watermarkView = view.findViewById(R.id.v_watermark_bg);

        maskLayer = getView().findViewById(R.id.v_mask_layer);

        imageView.setScaleGesture();

        // Created once here and reused by both download paths.
        loadingDialog = new LoadingDialog2(getActivity());
    }



    private void registerListener() {
        backView.setOnClickListener((v)-> handleBackAction());
        // Only the first tap starts playback; while isVoicePlaying is true, further taps are
        // ignored. The cast assumes the shown message is a voice message.
        audioPlayLayout.setOnClickListener(v -> {
            if(!isVoicePlaying) {
                isVoicePlaying = true;
                playVoice((VoiceChatMessage) chatMessage);
            }
        });
    }

    private void playVoice(VoiceChatMessage voiceChatMessage) {
        // VoicePlayer calls start when playback begins and send when it ends. Both callbacks
        // switch to the UI thread and are skipped once the fragment is detached.
        VoicePlayer.playChatMessage(getActivity(), voiceChatMessage, new SendTask() {


            @Override
            public void send(ChatMessage message) {
                if(isAdded()) {
                    getActivity().runOnUiThread(()-> {
                        BurnReadHelper.onVoicePlayEnd();

                        // In burn mode the end of playback burns the message. Otherwise the view
                        // returns to its idle state and the clip can be played again.
                        if(isBurnMode) {
                            startBurnAfterVoice();
                        } else {
                            resetVoiceView();
                            isVoicePlaying = false;
                        }

                    });
                }
            }

            @Override
            public void start() {
                if(isAdded()) {
                    getActivity().runOnUiThread(()-> startVoiceAnimation());
                }

            }
        });
    }

    private void handleBackAction() {


        // In burn mode, leaving always destroys the content first, even when the countdown still
        // has time left.
        if(isBurnMode) {
            startBurn();
        } else {
            finishNow();
        }

    }

    private void finishNow() {
        finish(true);
    }

    private void startBurn() {
        if(!isExploding) {
            isExploding = true;
            // Halting the timer keeps further ticks from changing the clock or triggering
            // finishBurn during the animation.
            countdownHandler.stopTimer();
            clockView.setVisibility(View.GONE);

            ExplosionField explosionField = ExplosionField.attach(getActivity());
            if (chatMessage instanceof TextChatMessage) {
                explosionField.explode(burnTextView);
            } else if (chatMessage instanceof ImageChatMessage) {
                explosionField.explode(imageView);
            } else if (chatMessage instanceof VoiceChatMessage) {
                // Playback is stopped and the play button restored before the explosion, so the
                // clip does not keep running while its layout is blown apart.
                VoicePlayer.stopPlaying();
                resetVoiceView();
                explosionField.explode(audioPlayLayout);
            }

            // The one-second delay lets the explosion play before finish closes the screen.
            mRlRoot.postDelayed(this::finish, 1000);

            BurnMessageHelper.notifyBurned(getActivity());
        }
    }


    private void initData() {
        Bundle bundle = getArguments();
        if(null != bundle) {
            // With no arguments, chatMessage, session and countdownHandler all stay null.
            chatMessage = (ChatPostMessage) bundle.getSerializable("DATA_MESSAGE");
            String sessionId = bundle.getString("DATA_SESSION");
            session = SessionManager.getInstance().getSession(sessionId, null);

            // The handler takes its start value from the message's read time, so it must be
            // created after chatMessage is set.
            countdownHandler = new CountdownHandler(this, chatMessage);

            isBurnMode = chatMessage.isBurn();
            if(isBurnMode) {
                countdownHandler.startTimer();
            }

        }
    }



    private void updateView() {
        // Read time in seconds as text, e.g. 10 becomes "10". It seeds both the clock and the
        // voice play tip.
        String readTime = chatMessage.getReadTime() + "";

        if(isBurnMode) {
            setClockText(readTime);
            clockView.setVisibility(View.VISIBLE);
        } else {
            clockView.setVisibility(View.GONE);
        }

        // Any other message type gets no content layout, only the clock.
        if (chatMessage instanceof TextChatMessage) {
            showTextMessage();
        } else if (chatMessage instanceof ImageChatMessage) {
            showImageMessage();

        } else if (chatMessage instanceof VoiceChatMessage) {
            showVoiceMessage(readTime);
        }
    }

    private void showVoiceMessage(String readTime) {
        VoiceChatMessage voiceChatMessage = (VoiceChatMessage) chatMessage;
        showVoiceLayout();

        if(isBurnMode) {
            audioPlayTipView.setVisibility(View.VISIBLE);
            audioPlayTipView.setText(getString(R.string.burn_audio_play_tip, readTime));
        } else {
            audioPlayTipView.setVisibility(View.GONE);
        }

        // Shows the duration followed by a double-quote mark, e.g. 5 becomes 5".
        audioTimeView.setText(voiceChatMessage.duration + "\"");
    }

    private void showImageMessage() {
        ImageChatMessage imageChatMessage = (ImageChatMessage) chatMessage;

        // GIFs are loaded as raw bytes so they can animate. Other images go through the bitmap
        // cache and the original-file path.
        if (imageChatMessage.isGif) {
            loadGifImage(imageChatMessage, imageView);

        } else {
            loadImage(imageChatMessage, imageView);

        }

        showImageLayout();

        // A watermark is added for text and image messages, but not for voice.
        showWatermark();

    }



    private void showTextMessage() {
        TextChatMessage textChatMessage = (TextChatMessage) chatMessage;
        showTextLayout();
        burnTextView.setText(textChatMessage.mContent);

        showWatermark();
    }

    /**
     * Stops the wave, restores the play button background cleared by startVoiceAnimation and hides
     * the tip.
     */
    private void resetVoiceView() {
        waveView.stop();
        audioPlayLayout.setBackgroundResource(R.drawable.round_burn_mode_time_clock);
        audioPlayTipView.setVisibility(View.GONE);

    }

    private void showWatermark() {
        // A feature switch can turn watermarks off before the domain setting is checked. The
        // watermark then shows only when the domain mode is "show", compared case-insensitively.
        if(AppConfig2.featureSettings.isWatermarkDisabled()) {
            return;
        }

        if("show".equalsIgnoreCase(DomainSettingsManager.getInstance().getWatermarkMode())) {
            watermarkView.setVisibility(View.VISIBLE);
            int color = ContextCompat.getColor(getActivity(), R.color.watermark_text_color);
            // Sets the alpha to about 30 percent: 256 * 0.3 = 76.8, cast to 76 of 255.
            int watermarkColor = ColorUtils.setAlphaComponent(color, (int) (256 * 0.3f));
            WatermarkHelper.addWatermark(getActivity(), watermarkView, Color.WHITE, watermarkColor);
        }
    }


    private void showVoiceLayout() {

        burnTextView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        voiceLayout.setVisibility(View.VISIBLE);
        audioPlayTipView.setVisibility(View.VISIBLE);

    }


    private void showImageLayout() {
        burnTextView.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        audioPlayTipView.setVisibility(View.GONE);

        imageView.setVisibility(View.VISIBLE);
    }


    private void showTextLayout() {
        burnTextView.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        audioPlayTipView.setVisibility(View.GONE);
    }


    private void startVoiceAnimation() {
        // Once playback starts the countdown is halted, so a burn voice message waits for the clip
        // to end rather than for the clock.
        countdownHandler.stopTimer();
        clockView.setVisibility(View.GONE);
        audioPlayTipView.setVisibility(View.GONE);
        audioPlayLayout.setBackground(null);
        // The wave grows to 120dp, converted to pixels for the current screen density.
        waveView.setMaxRadius(DensityUtil.dip2px(getActivity(), 120));

        waveView.setColor(ContextCompat.getColor(getActivity(), R.color.burn_mode_time_clock_bg));
        waveView.start();

    }

    private void startBurnAfterVoice() {
        startBurn();
    }


    private void loadImage(ImageChatMessage imageChatMessage, ImageView imageView) {
        //从缓存加载
        final Bitmap cacheBitmap = CacheManager.getInstance().getBitmap(imageChatMessage.deliveryId + "-original");
        if(null == cacheBitmap) {
            byte[] orgBytes = ImageUtil.loadOriginal(getActivity(), imageChatMessage.deliveryId);

            Bitmap orgBitmap = null;

            // An empty byte array means there is no local original. A failed decode is treated the
            // same way.
            if(0 != orgBytes.length) {
                orgBitmap = BitmapUtil.decodeBytes(orgBytes);
                if(null != orgBitmap) {
                    imageView.setImageBitmap(orgBitmap);
                }
            }

            if(null == orgBitmap) {
                // The thumbnail is shown at once so the view is not empty during the download. On
                // success, downloadOriginalImage replaces it through the image loader.
                Bitmap thumbnailBitmap = BitmapUtil.decodeBytes(imageChatMessage.thumbnails);
                imageView.setImageBitmap(thumbnailBitmap);

                downloadOriginalImage(imageChatMessage);
            }

        } else {
            imageView.setImageBitmap(cacheBitmap);
        }
    }

    private void loadGifImage(final ImageChatMessage imageChatMessage, ImageView imageView) {
        byte[] gifBytes = MediaCacheUtil.loadMedia(mActivity, imageChatMessage.deliveryId, imageChatMessage.mediaId);
        // When the GIF bytes are missing from the media cache, nothing is shown here; downloadGif
        // displays the GIF after the file is fetched.
        if(ByteArrayUtils.isEmpty(gifBytes)) {
            downloadGif(imageChatMessage);
            return;
        }

        displayGif(imageView, imageChatMessage, gifBytes);
    }

    private void displayGif(ImageView imageView, ImageChatMessage imageChatMessage, byte[] gifBytes) {
        try {
            // A still bitmap from CacheManager is set first, then the GIF's current frame, then
            // the animated drawable, each replacing the previous one. If GifDrawable throws
            // IOException, the still bitmap stays.
            Bitmap imageBitmap = CacheManager.getInstance().getImageBitmap(mActivity, imageChatMessage.deliveryId, imageChatMessage.mediaId, true, imageChatMessage.thumbnails);
            imageView.setImageBitmap(imageBitmap);

            GifDrawable gifDrawable = null;
            gifDrawable = new GifDrawable(gifBytes);
            Bitmap bitmap = gifDrawable.getCurrentFrame();
            imageView.setImageBitmap(bitmap);
            imageView.setImageDrawable(gifDrawable);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void displayImage(final String path, ItemEnlargeImageView imageView) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.fl(true);
        builder.fm(true);
        builder.fn(true);

        // RGB_565 uses two bytes per pixel instead of four, halving the memory for large originals
        // at the cost of alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        File file = new File(path);
        //图片过大，开启压缩
        if (AppConfig2.largeImageSizeThreshold < file.length()) {
            builder.imageScaleType(ImageScaleType.NONE_SAFE);
        } else {
            builder.imageScaleType(ImageScaleType.NONE);
        }

        ImageLoaderHelper.displayImage(path, imageView, builder.build());
    }


    /**
     * 设置时钟的值
     *
     * @param value 秒
     */
    public void setClockText(final String value) {
        clockView.setText(value);
    }


    @Override
    protected boolean onBackPressed() {
        // The back key follows the same path as the back arrow, so in burn mode it also explodes
        // the content first.
        handleBackAction();
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the transition when the screen closes.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onUndoMsgReceive(UndoEventMessage undoEventMessage) {
        if (null != undoEventMessage) {
            // Only a recall of this message's deliveryId is handled; recalls of other messages are
            // ignored.
            if(undoEventMessage.isMsgUndo(chatMessage.deliveryId)) {

                // The timer is stopped first so the countdown cannot burn the message or start the
                // clip while the undo dialog is shown.
                countdownHandler.stopTimer();

                if(isVoicePlaying) {
                    VoicePlayer.stopPlaying();
                }

                // ackMessage is non-null only in burn mode. The ack queued on open is removed by
                // its own deliveryId.
                if (null != ackMessage) {
                    AppSettings.getInstance().removeAckMessages(AtworkApplication.baseContext, CollectionUtil.wrapAsList(ackMessage.deliveryId));
                }

                // The dialog needs an attached activity, so it is skipped after detach.
                if (isAdded()) {
                    showUndoDialog(getActivity(), undoEventMessage);
                }
            }

        }
    }


    /**
     * hideMask and showMask mirror the base class mask on this layout's own mask layer.
     */
    @Override
    public void hideMask() {
        super.hideMask();
        maskLayer.setVisibility(View.GONE);
    }

    @Override
    public void showMask() {
        super.showMask();
        maskLayer.setVisibility(View.VISIBLE);
    }

    private void downloadOriginalImage(ChatPostMessage chatMessage) {

        // The original is written to the path from ImageUtil.getOriginalPath, and displayImage
        // reads that same path after success.
        final String originPath = ImageUtil.getOriginalPath(mActivity, chatMessage.deliveryId);
        String mediaId = ImageUtil.getMediaId(chatMessage);

        // The dialog stays up until onSuccess or onFailed dismisses it.
        loadingDialog.show();

        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        mediaCenterNetManager.setDownloadListener(new MediaCenterNetManager.DownloadListener() {
            @Override
            public void onProgress(double percent) {

            }

            @Override
            public String getMsgId() {
                return chatMessage.deliveryId;
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                try {
                    // Errors while displaying the downloaded file are caught and printed, so a bad
                    // file does not escape the callback.
                    displayImage(originPath, imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, boolean originalFail) {
                loadingDialog.dismiss();
                toast(R.string.download_org_image_fail);
            }
        });
        // Requests the ORIGINAL variant rather than a thumbnail.
        mediaCenterNetManager.download(mediaId, chatMessage.deliveryId, originPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);
    }

    private void downloadGif(ImageChatMessage chatMessage) {

        String mediaId = ImageUtil.getMediaId(chatMessage);
        // The GIF is stored at the message's original-image path, the same location the
        // still-image download uses.
        String gifPath = ImageUtil.getOriginalPath(mActivity, chatMessage.deliveryId);

        loadingDialog.show();

        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        mediaCenterNetManager.setDownloadListener(new MediaCenterNetManager.DownloadListener() {
            @Override
            public void onProgress(double percent) {

            }

            @Override
            public String getMsgId() {
                return chatMessage.deliveryId;
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // The downloaded file is read back into memory because GifDrawable is built from
                // bytes.
                byte[] gifBytes = FileBytesReader.readBytes(gifPath);

                // An empty read means the file is missing or empty, so a conversion-failure toast
                // is shown instead of the GIF.
                if(ByteArrayUtils.isEmpty(gifBytes)) {
                    if(isAdded()) {
                        ToastUtil.showToast(getString(R.string.to_bitmap_fail));
                    }

                    return;
                }

                try {
                    displayGif(imageView, chatMessage, gifBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, boolean originalFail) {
                loadingDialog.dismiss();
                // The toast is shown only while attached, because getString needs a context.
                if(isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_org_image_fail));
                }
            }
        });
        mediaCenterNetManager.download(mediaId, chatMessage.deliveryId, gifPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);
    }


    private void registerBroadcast() {
    }

    private void unregisterBroadcast() {
    }


    @Override
    protected void refreshView() {
    }


    /**
     * One-second countdown driven by a Handler. startTimer posts message 0 after 1000 ms, and each
     * handled tick queues the next tick before decrementing. Example: a read time of 3 gives 3000.
     * The ticks show 2, 1 and 0, and the third calls finishBurn. The tick it already queued is
     * removed by stopTimer, or, if it fires, finds 0 and ends the chain. A read time of 0 never
     * reaches finishBurn.
     */
    private static class CountdownHandler extends Handler {

        private ChatPostMessage burnMessage;

        private long remainingMillis = 0;

        /**
         * If the fragment has been collected, ticks keep counting down but no clock update or burn
         * happens.
         */
        private WeakReference<BurnDetailFragment> activityRef;  //防止内存泄漏

        public CountdownHandler(BurnDetailFragment burnDetailFragment, ChatPostMessage chatMessage) {
            burnMessage = chatMessage;
            activityRef = new WeakReference<>(burnDetailFragment);
            // The read time is in seconds; times 1000 gives milliseconds, e.g. 5 becomes 5000.
            remainingMillis = burnMessage.getReadTime() * 1000L;
        }




        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if(0 < remainingMillis) {

                    startTimer();
                    remainingMillis -= 1000;

                    LogUtil.e("burn", "time clock left -> " + remainingMillis / 1000);
                    BurnDetailFragment burnDetailFragment = activityRef.get();
                    if(null != burnDetailFragment) {

                        burnDetailFragment.setClockText(remainingMillis / 1000 + "");
                        if(0 == remainingMillis) {
                            finishBurn(burnDetailFragment);
                        }

                    }
                }
            }

        }

        private void finishBurn(BurnDetailFragment burnDetailFragment) {
            if (burnMessage instanceof VoiceChatMessage) {
                // Setting isVoicePlaying first stops a tap from starting a second playback. The
                // burn then happens when playback ends.
                burnDetailFragment.isVoicePlaying = true;
                burnDetailFragment.playVoice((VoiceChatMessage)burnMessage);
            } else {
                burnDetailFragment.startBurn();
            }
        }

        /**
         * 开始计时
         */
        public void startTimer() {
            sendEmptyMessageDelayed(0, 1000);
        }

        /**
         * 停止计时
         */
        public void stopTimer() {
            // Removes every queued tick with code 0, which is the only code this handler posts.
            removeMessages(0);
        }
    }

}
