/*
 * onActivityResult takes the picked image back under REQUEST_CODE_PICK_AVATAR, gets its cropped
 * path and hands it to uploadAvatar. That shows the shared progress dialog and registers an upload
 * listener under a fresh message id before starting the upload. Success leads to updateAvatar,
 * failure to a toast, and both unregister the listener. Dialogs are skipped while the fragment has
 * no activity.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.UUID;

/**
 * Base of the app's ordinary content pages: toasts, a tip dialog, a progress dialog, starting
 * screens, and changing an avatar (pick an image, upload it, then updateAvatar with its media
 * id; the progress dialog stays up until the page calls dismissProgress).
 */
public abstract class CommonBaseFragment extends BaseFragment {

    /**
     * Request code that ties the pick result back to modifyImg; a subclass that starts other
     * screens for a result needs different codes.
     */
    public static final int REQUEST_CODE_PICK_AVATAR = 0x1A7A;

    /**
     * Created on the first showProgress and then reused, so dismissProgress always reaches the
     * dialog that was shown.
     */
    private LoadingDialog2 mProgressDialog;

    protected void showToast(int resId) {
        ToastUtil.showToast(getString(resId));
    }

    protected void showToastText(String text) {
        ToastUtil.showToast(text);
    }

    /**
     * A dialog that only tells something; its buttons close it.
     */
    protected void showTipDialog(int resId) {
        // A detached fragment has no activity to host the dialog, so the call is dropped.
        if (null == getActivity()) {
            return;
        }
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(resId)
                .show();
    }

    protected void showProgress() {
        if (null == getActivity()) {
            return;
        }
        if (null == mProgressDialog) {
            mProgressDialog = new LoadingDialog2(getActivity());
        }
        mProgressDialog.show(false);
    }

    protected void dismissProgress() {
        // Null only before the first showProgress, when there is nothing to close.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Starts the screen; with animated it slides in from the right.
     */
    protected void launchActivity(Intent intent, boolean animated) {
        startActivity(intent);
        // overridePendingTransition has to follow startActivity to affect that start.
        if (animated && null != getActivity()) {
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Lets the user pick a new avatar image.
     */
    protected void modifyImg() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_AVATAR);
    }

    /**
     * The picked avatar has been uploaded; the page stores the new avatar and calls
     * dismissProgress when done.
     */
    protected void updateAvatar(String avatarMediaId) {
        // The base stores nothing; an override that skips super must still call dismissProgress,
        // or the dialog stays up.
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or no returned intent end here, after super has
        // seen the result.
        if (REQUEST_CODE_PICK_AVATAR != requestCode || Activity.RESULT_OK != resultCode || null == data) {
            return;
        }
        String path = com.selnotro.atwork.utils.AvatarCropUtil.getCroppedImagePath(getActivity(), data);
        // An empty path means no usable image came back, which gets a toast instead of an upload.
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.avatar_pick_failed);
            return;
        }
        uploadAvatar(path);
    }

    private void uploadAvatar(String path) {
        showProgress();
        // The same id goes to the listener and to the upload request, which is what ties the two
        // together.
        final String msgId = UUID.randomUUID().toString();
        // The listener is registered before uploadFile starts, so no result of this upload can
        // come before it is listening.
        MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
            @Override
            public String getMsgId() {
                return msgId;
            }

            @Override
            public MediaCenterNetManager.UploadType getUploadType() {
                return MediaCenterNetManager.UploadType.COMMON_FILE;
            }

            @Override
            public void uploadSuccess(String mediaId) {
                // Each outcome unregisters the listener first, so it is not kept once the upload
                // has ended.
                MediaCenterNetManager.removeUploadListener(this);
                // isAdded guards the calls that need the fragment's activity and resources.
                if (isAdded()) {
                    updateAvatar(mediaId);
                }
            }

            @Override
            public void uploadFailed(int errorCode, String errorMsg, boolean netResponseTimeOut) {
                MediaCenterNetManager.removeUploadListener(this);
                // The dialog is closed whether or not the fragment is still added; only the toast
                // needs it.
                dismissProgress();
                if (isAdded()) {
                    showToast(R.string.avatar_upload_failed);
                }
            }

            @Override
            public void uploadProgress(double progress) {
            }
        });
        MediaRequestBuilder builder = MediaRequestBuilder.create()
                .setType(MediaCenterNetManager.FILE_UPLOAD_TYPE)
                .setMsgId(msgId)
                .setFilePath(path);
        MediaCenterNetManager.uploadFile(getActivity(), builder);
    }
}
