/*
 * Bottom sheet for press-and-hold video recording. bindViews wires everything inside
 * onCreateDialog, including initialising RecordPreviewView with the activity. Touches on the
 * record button start, stop or cancel a recording, and sliding the finger above the button arms
 * the cancel. The preview's callbacks drive the UI: a start shrinks the progress bar over
 * AppConfig2.videoRecordDuration, a too-short recording deletes its file and resets, and a
 * finished one reports its path once and closes the sheet. The history button opens
 * VideoHistoryDialog at the same height, and that dialog calls back to refresh the thumbnail here.
 * shouldNotify is cleared after state is saved, so no result is reported then.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LineView;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;

public class VideoRecordDialog extends DialogFragment {

    private static final String TAG = "bw";

    private View rootView;
    private RelativeLayout recordLayout;
    private ImageView historyButton;
    private RecordPreviewView recordPreview;
    private LineView progressBar;
    private ImageView takeVideoButton;
    private ImageView cancelButton;
    private TextView moveUpTipView;
    private LinearLayout bottomLayout;

    /**
     * Holds the most recent progress animation, so reset can cancel it.
     */
    private Animator mAnimator;
    /**
     * Start width for the shrinking animation, kept up to date by the pre-draw listener.
     */
    private int progressWidth;
    /**
     * Name, without ".mp4", of the most recently modified file in the video directory, or "" when
     * there is none. The history button ignores taps while it is empty.
     */
    private String latestVideoName;
    /**
     * Gate for the finish callback. It is set on resume and cleared once state is saved or a
     * result has been reported, so each result is delivered at most once.
     */
    private boolean shouldNotify = true;
    /**
     * True while the finger is held above the top edge of the record button.
     */
    private boolean isCancelling = false;

    private VideoRecordListener recordListener;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.micro_video_recording_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        bindViews(dialog);

        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.setTranslucent(window);
            StatusBarUtils.setLightMode(window, true);
        }

        return dialog;
    }

    public void setRecordListener(VideoRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * 生命周期
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        shouldNotify = true;
        // Reloaded on every resume, because the history sheet may have deleted videos.
        refreshHistoryThumbnail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recording that finishes after this point dismisses the sheet without calling the
        // listener.
        shouldNotify = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Going to the background closes the sheet, so recording never continues unseen.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview's recording resources together with the fragment.
        recordPreview.release();
    }

    /**
     * 初始化界面控件
     */
    private void bindViews(Dialog dialog) {
        rootView = dialog.findViewById(R.id.ll_root);
        recordLayout = (RelativeLayout) dialog.findViewById(R.id.rl_record_video);
        recordPreview = (RecordPreviewView) dialog.findViewById(R.id.movieRecorderView);
        progressBar = (LineView) dialog.findViewById(R.id.progressBar);
        moveUpTipView = (TextView) dialog.findViewById(R.id.move_up_tip);
        bottomLayout = (LinearLayout) dialog.findViewById(R.id.ll_function_bottom);
        takeVideoButton = (ImageView) dialog.findViewById(R.id.take_micro_video);
        cancelButton = (ImageView) dialog.findViewById(R.id.cancel);
        historyButton = (ImageView) dialog.findViewById(R.id.iv_video_history);

        // These calls need the fields assigned above, so they must come after the lookups.
        measureProgressWidth();
        registerListener();
        recordPreview.setActivity(getActivity());
        recordPreview.init();
    }

    private void measureProgressWidth() {
        // The listener is never removed, so progressWidth is refreshed to the measured width
        // before every draw; returning true lets each draw go ahead.
        progressBar.getViewTreeObserver().addOnPreDrawListener(() -> {
            progressWidth = progressBar.getMeasuredWidth();
            return true;
        });
    }

    private void refreshHistoryThumbnail() {
        // If the cached thumbnail fails to load, onLoadingFailed builds one from the video file
        // instead.
        latestVideoName = findLatestVideoName();
        if (!StringUtils.isEmpty(latestVideoName)) {
            final String thumbnailPath = ImageUtil.getThumbnailPath(getContext(), latestVideoName);
            ImageLoaderHelper.displayImage(thumbnailPath, historyButton, ImageLoaderHelper.createRoundedOptions(R.mipmap.loading_chat_size), new ImageLoaderHelper.ImageLoadListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {

                }

                @Override
                public void onLoadingFailed() {
                    final String thumbFilePath = FileUtils.getInstance().getVideoDirPath(getContext());
                    // The directory path and the name are joined as they are, with no separator
                    // added between them.
                    String bigFile = thumbFilePath + latestVideoName + ".mp4";
                    final String path = PathUtils.resolvePath(bigFile);
                    final File bigVideoFile = new File(path);
                    if (bigVideoFile.exists()) {
                        // 生成缩略图
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (thumb == null) {
                            return;
                        }
                        historyButton.setImageBitmap(thumb);
                    }
                }
            });
        } else {
            // No videos means no history entry point.
            historyButton.setVisibility(View.GONE);
        }
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        registerClickListeners();

        // 录制监听
        recordPreview.setOnRecordListener(new RecordPreviewView.RecordEventListener() {
            @Override
            public void onRecordStart() {
                animateProgressBack();
            }

            @Override
            public void onRecordTooShort() {
                // A recording that is too short leaves nothing behind: its file is deleted and the
                // bar and tip are reset.
                if (recordPreview.getVideoRecordingFile() != null) {
                    recordPreview.getVideoRecordingFile().delete();
                }
                ToastUtil.showToast(getString(R.string.recording_video_too_short));
                reset();
            }

            @Override
            public void onRecordFinish() {
                finishRecording();
            }

            @Override
            public void onCameraError() {
                // The permission alert is posted 150 ms later on a Handler tied to the current
                // thread's looper.
                new Handler().postDelayed(() -> {
                    showCameraPermissionDenied();
                }, 150);
            }
        });

        // 点击
        takeVideoButton.setOnTouchListener((view, motionEvent) -> {
            // Press starts recording and clears any earlier cancel state. On release, an armed
            // cancel discards the file and resets; otherwise the recording is stopped normally.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isCancelling = false;
                recordPreview.startRecording();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (isCancelling) {
                    recordPreview.cancelRecording();
                    if (recordPreview.getVideoRecordingFile() != null) {
                        recordPreview.getVideoRecordingFile().delete();
                    }
                    reset();
                } else {
                    recordPreview.stopRecording();
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Touch coordinates are relative to the button, so a negative y means the finger
                // is above its top edge.
                if (motionEvent.getY() < 0) {
                    showReleaseToCancel();
                    isCancelling = true;
                } else {
                    showMoveUpToCancel();
                    isCancelling = false;
                }
            }
            // Consuming every event keeps the move and up events coming to this button.
            return true;
        });

        // 点击取消按钮
        cancelButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });

        // 点击进入历史
        historyButton.setOnClickListener(v -> {
            if (StringUtils.isEmpty(latestVideoName)) {
                return;
            }
            VideoHistoryDialog historyDialog = new VideoHistoryDialog();
            // The history sheet is given the combined height of the record area and the bottom
            // bar, so it covers the same region.
            historyDialog.setHeight(recordLayout.getHeight() + bottomLayout.getHeight());
            historyDialog.setRecordListener(recordListener);
            // After the history sheet is dismissed, the thumbnail is reloaded to match the files
            // that remain.
            historyDialog.setRefreshListener(() -> refreshHistoryThumbnail());
            historyDialog.show(getFragmentManager(), "TEXT_POP_DIALOG");
        });
    }

    /**
     * 注册点击监听
     */
    private void registerClickListeners() {
        // 点击空白处
        rootView.setOnClickListener(v -> {
            // A tap on the root closes the sheet. The empty listeners below make the inner areas
            // clickable, so taps inside them are consumed and never reach the root.
            dismissAllowingStateLoss();
        });

        recordLayout.setOnClickListener(v -> {
            // do nothing
        });

        bottomLayout.setOnClickListener(v -> {
            // do nothing
        });
    }

    private void showCameraPermissionDenied() {
        AtworkAlertDialog dialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.tip_camera_fail_no_auth);
        // Both the confirm button and the back key close the alert and the recording sheet.
        dialog.setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) clickedDialog -> {
            dialog.dismiss();
            dismiss();
        });

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                dialog.dismiss();
                dismiss();
                return true;
            }
            // Other keys are not consumed and go on to normal handling.
            return false;
        });

        dialog.show();
    }

    private void finishRecording() {
        // The first finished recording is reported, and only when both a listener and a file
        // exist. The sheet is dismissed in every case.
        if (shouldNotify) {
            shouldNotify = false;
            if (recordListener != null && recordPreview.getVideoRecordingFile() != null) {
                recordListener.onRecordFinished(true, recordPreview.getVideoRecordingFile().getAbsolutePath());
            }
        }
        dismiss();
    }

    /**
     * 显示录音取消的文案
     */
    public void showReleaseToCancel() {
        // Removes the arrow icon when the tip changes to the release wording.
        moveUpTipView.setCompoundDrawables(null, null, null, null);
        moveUpTipView.setText(getResources().getText(R.string.release_cancel));
    }

    /**
     * 显示上滑取消的文案
     */
    public void showMoveUpToCancel() {
        moveUpTipView.setVisibility(View.VISIBLE);
        Drawable mVolumeDrawable = getResources().getDrawable(R.mipmap.icon_move_up_cancle);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
        // the icon draws at zero size.
        mVolumeDrawable.setBounds(0, 0, mVolumeDrawable.getMinimumWidth(), mVolumeDrawable.getMinimumHeight());
        moveUpTipView.setCompoundDrawables(mVolumeDrawable, null, null, null);
        moveUpTipView.setText(getResources().getText(R.string.move_up_cancel));
    }

    /**
     * 开始一条动画
     */
    private void animateProgressBack() {
        // ObjectAnimator calls LineView's "layoutWidth" setter, moving linearly from the measured
        // width down to 0 over the maximum recording duration.
        mAnimator = ObjectAnimator.ofInt(progressBar, "layoutWidth", progressWidth, 0);
        mAnimator.setDuration(AppConfig2.videoRecordDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    /**
     * 重置
     */
    public void reset() {
        moveUpTipView.setVisibility(View.GONE);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Restores the bar to full width after the animation has been cancelled.
        progressBar.setScreenWidth();
    }

    private String findLatestVideoName() {
        final String dirPath = FileUtils.getInstance().getVideoDirPath(getContext());
        File dirFile = new File(dirPath);
        File[] files = dirFile.listFiles();
        File lastModifiedFile = null;
        // Single pass keeping the newest file; on equal timestamps the earlier file in the listing
        // wins.
        for (File f : files) {
            if (lastModifiedFile == null || lastModifiedFile.lastModified() < f.lastModified()) {
                lastModifiedFile = f;
            }
        }

        if (lastModifiedFile == null) {
            return "";
        }

        // Uses the same ".mp4" stripping as the history list, so both screens produce matching
        // names.
        return lastModifiedFile.getName().replace(".mp4", "");
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the one from onPause and the ones from the alert, allows state
        // loss, so closing after state is saved does not throw.
        dismissAllowingStateLoss();

    }

    public interface VideoRecordListener {
        /**
         * filePath is the absolute path of the recorded file; this class only ever passes true for
         * success.
         */
        void onRecordFinished(boolean success, String filePath);
    }

    public interface RefreshListener {
        void onRefresh();
    }


}
