/*
 * Shows one dropbox item in one of two modes: a zoomable image viewer, where GIFs play from a
 * local copy, or a file page offering download, open, online preview and an action menu.
 * onViewCreated runs loadArguments, initData, registerListener and setupIcons in that order, and
 * the later steps all read the dropboxFile that loadArguments fills from the repository. Downloads
 * run through DiscussionUploadManager, whose listeners replace dropboxFile with the item they
 * report and call updateDownloadState to switch between the progress bar and the bottom action
 * bar. Online preview gets a media id and then a list of preview image addresses, which a pager
 * shows; the preview flag and the list are saved and restored when the view is recreated. A
 * watermark overlay is shown when the domain setting or the cached flag for this source enables
 * it.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import com.selnotro.atwork.utils.FileSizeFormatter2;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.DropboxRepository;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.manager.DiscussionUploadManager;
import com.selnotro.atwork.modules.chat.component.ActionSheetDialog;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewImageAdapter;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileOpenHelper;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Detail screen for a single dropbox file or image, hosted by an activity that it finishes or
 * sends results to.
 */
public class DropboxFileDetailFragment extends BaseFragment {
    private ImageView backButton;
    private TextView titleNameView;
    private ImageView moreButton;
    private ImageView fileTypeIcon;
    private TextView fileNameView;
    private TextView supportPreviewView;
    private TextView previewOnlineView;
    private TextView openLocalView;
    private View bottomFunctionLayout;
    private View bottomLayout;
    private View openByOtherAppLayout;
    private ImageView openWithOthersIcon;
    private ImageView downloadIcon;
    private View downloadFunction;
    private TextView downloadTextView;
    /** send to contact function*/
    private View sendToContactFunction;
    private ImageView sendToContactIcon;
    private ImageView saveIcon;
    /** save to dropbox function */
    private View saveToDropboxFunction;
    private View saveToDropboxLine;
    private ImageView moreIconView;
    private View moreFunction;
    private View downloadLayout;
    private TextView downloadProgressView;
    private TextView pauseDownloadView;
    private ViewPagerFixed previewImagePager;
    private PreviewImageAdapter previewAdapter;
    private View fileDetailView;
    private View imageDetailLayout;
    private PhotoView photoView;
    private View watermarkView;
    private View fileDetailLayout;

    /**
     * Created in findViews; shown while an image, GIF download or preview list loads, and
     * dismissed on every success and failure path of those loads.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * The item shown. It is replaced whenever a download listener, a rename result or a fetch
     * reports a newer Dropbox, so other code should read this field each time and not keep its own
     * reference.
     */
    private Dropbox dropboxFile;
    /**
     * Replaced by the argument in loadArguments; DiscussionUploadManager.canOperate reads it to
     * decide whether the bottom bar and the long-press menu are offered.
     */
    private DropboxConfig dropboxConfig = new DropboxConfig();
    /**
     * Only mSourceId and mType are set, and it serves as the lookup key for WatermarkCache in
     * isWatermarkEnabled.
     */
    private Watermark watermark = new Watermark();

    private PhotoViewAttacher photoViewAttacher;
    /**
     * Preview image addresses from loadTranslation; they are kept so onSaveInstanceState can store
     * them and the pager can be rebuilt after recreation.
     */
    private List<String> translateList = new ArrayList<>();
    /**
     * Set to true by showPreviewPager and saved with the instance state, so a recreated view
     * reopens the pager and not the plain file page.
     */
    private boolean previewMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_detail, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: loadArguments sets dropboxFile and dropboxConfig, and initData and
        // the listeners read both. loadArguments also hides bottomLayout, so the views must
        // already be found before it runs.
        loadArguments();
        initData();
        registerListener();
        setupIcons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A download still marked Downloading is reattached. The listener held for this activity
        // is removed, and startDownload registers a new one bound to this fragment so that
        // progress updates reach the current views. Any other state only refreshes the bottom bar.
        if (Dropbox.DownloadStatus.Downloading.equals(dropboxFile.downloadStatus)) {
            DiscussionUploadManager.getInstance().removeDownloadListener(mActivity, dropboxFile);
            startDownload();
        } else {
            updateDownloadState(false);
        }
    }

    @Override
    protected void findViews(View view) {
        fileDetailLayout = view.findViewById(R.id.file_detail_layout);
        // Title bar and file-page views are looked up inside fileDetailLayout, and the action
        // buttons inside bottomFunctionLayout, so ids shared with other parts of the layout
        // resolve to the right instance.
        backButton = fileDetailLayout.findViewById(R.id.title_bar_chat_detail_back);
        titleNameView = fileDetailLayout.findViewById(R.id.title_bar_chat_detail_name);
        moreButton = fileDetailLayout.findViewById(R.id.title_bar_main_more_btn);
        // The title bar's more button stays hidden; on the file page the action menu is opened
        // from moreFunction in the bottom bar instead.
        moreButton.setVisibility(View.GONE);
        fileTypeIcon = fileDetailLayout.findViewById(R.id.file_type_icon);
        fileNameView = fileDetailLayout.findViewById(R.id.file_name);
        supportPreviewView = fileDetailLayout.findViewById(R.id.is_support_preview_online);
        previewOnlineView = fileDetailLayout.findViewById(R.id.preview_online);
        openLocalView = fileDetailLayout.findViewById(R.id.file_transfer_open_local);
        bottomFunctionLayout = fileDetailLayout.findViewById(R.id.file_detail_bottom_function);
        openByOtherAppLayout = bottomFunctionLayout.findViewById(R.id.ll_open_by_other_app);
        openWithOthersIcon = bottomFunctionLayout.findViewById(R.id.iv_file_open_with_others);
        downloadIcon = bottomFunctionLayout.findViewById(R.id.iv_file_download);
        downloadFunction = bottomFunctionLayout.findViewById(R.id.download_function);
        downloadTextView = downloadFunction.findViewById(R.id.download_text);
        sendToContactIcon = bottomFunctionLayout.findViewById(R.id.iv_send_to_contact);
        sendToContactFunction = bottomFunctionLayout.findViewById(R.id.send_to_contact_function);
        saveIcon = bottomFunctionLayout.findViewById(R.id.iv_save);
        saveToDropboxFunction = bottomFunctionLayout.findViewById(R.id.save_to_dropbox_function);
        saveToDropboxLine = bottomFunctionLayout.findViewById(R.id.v_line_save_to_dropbox_function);
        moreIconView = bottomFunctionLayout.findViewById(R.id.iv_more);
        moreFunction = bottomFunctionLayout.findViewById(R.id.more_function);

        downloadLayout = view.findViewById(R.id.file_detail_download_layout);
        downloadProgressView = downloadLayout.findViewById(R.id.download_progress);
        pauseDownloadView = downloadLayout.findViewById(R.id.download_pause);

        previewImagePager = view.findViewById(R.id.preview_image_pager);
        fileDetailView = view.findViewById(R.id.file_detail_view);

        bottomLayout = view.findViewById(R.id.file_detail_bottom_layout);

        imageDetailLayout = view.findViewById(R.id.image_detail_layout);
        photoView = imageDetailLayout.findViewById(R.id.image_photo_view);
        // The attacher adds zoom, tap and long-press handling to the photo view; registerListener
        // sets its listeners and onDestroy releases it.
        photoViewAttacher = new PhotoViewAttacher(photoView);
        loadingDialog = new LoadingDialog2(mActivity);

        watermarkView = view.findViewById(R.id.watermark_view);
    }

    private void setupIcons(){
        int size = DensityUtil.dip2px(getActivity(), 25.0F);
        // Each skin drawable replaces the layout's default icon only when the skin supplies one; a
        // null result keeps the icon from the layout.
        Drawable saveIconDrawable = ViewHelper.getSkinDrawable(getActivity(), "file_save_to_disk");
        Drawable moreIconDrawable = ViewHelper.getSkinDrawable(getActivity(), "file_more");
        Drawable sendToContactIconDrawable = ViewHelper.getSkinDrawable(getActivity(), "file_send_to_contact");
        Drawable downloadIconDrawable = ViewHelper.getSkinDrawable(getActivity(), "file_download");
        Drawable pauseDownloadDrawable = ViewHelper.getSkinDrawable(getActivity(), "file_pause_download");
        Drawable openWithOthersIconDrawable = ViewHelper.getSkinDrawable(getActivity(), "file_open_with_others");
        if (saveIconDrawable != null) {
            saveIcon.setImageDrawable(saveIconDrawable);
        }
        if (moreIconDrawable != null) {
            moreIconView.setImageDrawable(moreIconDrawable);
        }
        if (sendToContactIconDrawable != null) {
            sendToContactIcon.setImageDrawable(sendToContactIconDrawable);
        }
        if (downloadIconDrawable != null) {
            downloadIcon.setImageDrawable(downloadIconDrawable);
        }
        if (pauseDownloadDrawable != null) {
            // The pause icon is drawn as the top compound drawable, so it sits above the pause
            // label.
            pauseDownloadView.setCompoundDrawablesWithIntrinsicBounds(null, pauseDownloadDrawable, null, null);
        }
        if (openWithOthersIconDrawable != null) {
            openWithOthersIcon.setImageDrawable(openWithOthersIconDrawable);
        }
        // The save-to-dropbox action and its divider are shown or hidden together, following
        // AppConfig2.dropboxEnabled.
        ViewUtils.setVisible(saveToDropboxFunction, AppConfig2.dropboxEnabled);
        ViewUtils.setVisible(saveToDropboxLine, AppConfig2.dropboxEnabled);
    }

    private void loadArguments() {
        Bundle args = getArguments();
        // With no arguments, dropboxFile stays null and the later lifecycle steps dereference it.
        if (args == null) {
            return;
        }

        dropboxFile = args.getParcelable("INTENT_KEY_DROPBOX_FILE");

        // Only the file id is taken from the parcel. The stored record replaces it, so the local
        // path, download status and other stored fields come from the repository.
        dropboxFile = DropboxRepository.getInstance().queryDropboxByFileId(dropboxFile.mFileId);

        dropboxConfig = (DropboxConfig) args.getSerializable("INTENT_KEY_DROPBOX_CONFIG");

        // Without operate rights the whole bottom bar is hidden, which removes download, send,
        // save and the more menu.
        if (!DiscussionUploadManager.canOperate(dropboxConfig)) {
            bottomLayout.setVisibility(View.GONE);
        }

        // These two fields make up the key that WatermarkCache is checked with.
        watermark.mSourceId = dropboxFile.mSourceId;
        watermark.mType = Watermark.Type.DROPBOX;
    }

    private void initData() {
        // isImageDropbox also switches between the image layout and the file layout, so it must
        // run before either branch fills its views.
        if (isImageDropbox()) {
            loadingDialog.show();
            // Image viewing allows the user's rotation when the app setting enables it;
            // showPreviewPager does the same for the preview pager.
            if (AppConfig2.screenRotationEnabled) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // GIFs are played only from a file, so without an existing local copy the original is
            // downloaded first, and downloadOriginal shows it on success. Other image types load
            // from the server.
            if ("gif".equalsIgnoreCase(dropboxFile.mExtension)) {
                if (TextUtils.isEmpty(dropboxFile.mLocalPath) || !(new File(dropboxFile.mLocalPath)).exists()) {
                    downloadOriginal(dropboxFile);
                } else {
                    showLocalImage();
                }
            } else {
                loadRemoteImage();
            }
        } else {
            titleNameView.setText(R.string.file_detail);
            fileTypeIcon.setBackgroundResource(FileIconResolver.getFileTypeIcon(dropboxFile.mExtension));
            // The name is shortened with the same ellipsizeFileName arguments used after a rename
            // in onActivityResult.
            fileNameView.setText(StringUtils.ellipsizeFileName(dropboxFile.mFileName, 40, 10, 12, 12));

            // Items of type File get the preview tip and the preview-online link. Any other
            // non-image type gets a "not supported" hint, and the link is hidden.
            supportPreviewView.setText(Dropbox.DropboxFileType.File.equals(dropboxFile.mFileType) ? getString(R.string.preview_tip) : getPreviewHint());
            previewOnlineView.setVisibility(Dropbox.DropboxFileType.File.equals(dropboxFile.mFileType) ? View.VISIBLE : View.GONE);
        }
    }


    private String getPreviewHint() {


        // The hint differs by whether the user may operate on this dropbox, which is the same
        // check that hides the bottom bar.
        if (DiscussionUploadManager.canOperate(dropboxConfig)) {
            return getString(R.string.not_support_preview_online);
        } else {
            return getString(R.string.not_support_preview_online_no_right);
        }
    }

    private void showLocalImage() {

        // GIFs go to loadGif so they animate; any other file is decoded as a still bitmap.
        if (ChatImageLoader.isGifFile(dropboxFile.mLocalPath)) {
            loadGif(photoView, dropboxFile.mLocalPath);
        } else {
            loadLocalBitmap();
        }
    }

    private void loadRemoteImage() {
        if (!TextUtils.isEmpty(dropboxFile.mFileId)) {
            String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(mActivity);
            // The URL template from ApiEndpoints is filled in this order: domain id, source type,
            // source id, file id and access token, so the template's placeholders must follow the
            // same order.
            String imageUrl = String.format(ApiEndpoints.getInstance().getDropboxImageUrl(), dropboxFile.mDomainId, dropboxFile.mSourceType.toString(), dropboxFile.mSourceId, dropboxFile.mFileId, accessToken);
            ImageLoaderHelper.displayImage(imageUrl, photoView, ImageLoaderHelper.createDropboxOptions(), new ImageLoaderHelper.ImageLoadListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    loadingDialog.dismiss();
                    showBitmap(bitmap);
                }

                @Override
                public void onLoadingFailed() {
                    // After a failed remote load, a recorded local path is tried next. Only when
                    // no path is recorded is the timeout toast shown at once.
                    if (TextUtils.isEmpty(dropboxFile.mLocalPath)) {
                        ToastUtil.showToastById(R.string.load_image_timeout);
                        loadingDialog.dismiss();
                    } else {
                        loadLocalBitmap();
                    }
                }
            });
        } else {
            // Without a file id no URL can be built, so only the local copy is tried.
            loadLocalBitmap();
        }
    }

    private void loadLocalBitmap() {
        Bitmap bitmap;
        // The timeout toast below covers both an empty path and a decode that returns null; only a
        // decoded bitmap returns early.
        if (!TextUtils.isEmpty(dropboxFile.mLocalPath)) {
            loadingDialog.dismiss();
            bitmap = ImageUtil.decodeScaledBitmap(dropboxFile.mLocalPath, false);

            if (bitmap != null) {
                showBitmap(bitmap);
                return;
            }

        }
        ToastUtil.showToastById(R.string.load_image_timeout);
        loadingDialog.dismiss();
    }

    private void showBitmap(Bitmap bitmap) {
        // photoView is set to null in onDestroy, so image callbacks that arrive after destruction
        // stop here.
        if (photoView == null){
            return;
        }

        photoView.setImageBitmap(bitmap);

        // The watermark is bound only after a bitmap is shown, so a failed load leaves no overlay.
        if (isWatermarkEnabled()){
            watermarkView.setVisibility(View.VISIBLE);
            PersonInfoBinder.bindWatermark(mActivity, watermarkView, dropboxFile.mSourceId);
        }
    }

    private void showMoreMenu() {
        String[] items;
        // The image menu uses the image arrays, while the file page's more button in
        // registerListener uses the file arrays; both pass through showMoreDialog.
        if (!DomainSettingsManager.getInstance().isEmailEnabled()) {
            items = getResources().getStringArray(R.array.dropbox_image_detail_more_without_email);
        } else {
            items = getResources().getStringArray(R.array.dropbox_image_detail_more);
        }

        showMoreDialog(items);
    }
    private void showMoreDialog(String[] items){
        final ActionSheetDialog bottomDialog = new ActionSheetDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> dataList = new ArrayList<>();
        dataList.addAll(Arrays.asList(items));
        // Entries are removed by their display text. List.remove(Object) drops the first matching
        // entry and leaves the list unchanged when there is none, so the same filter works for any
        // of the four menu arrays.
        if (!DomainSettingsManager.getInstance().isEmailEnabled()) {
            dataList.remove(getString(R.string.send_email));
        }

        if (!isSaveToPhoneAllowed()) {
            dataList.remove(getString(R.string.save_to_phone));
        }

        bundle.putStringArrayList("DATA_ITEMS_LIST", dataList);
        // The title is the name plus the extension, adding a dot only when the extension lacks
        // one. For example, "report" with "pdf" or with ".pdf" both give "report.pdf", and an
        // empty extension gives just "report".
        StringBuilder filenameBuilder = new StringBuilder(dropboxFile.mFileName);
        if (!TextUtils.isEmpty(dropboxFile.mExtension)){
            if (!dropboxFile.mExtension.startsWith(".")){
                filenameBuilder.append(".");
            }
            filenameBuilder.append(dropboxFile.mExtension);

        }
        bundle.putString("DATA_ITEMS_TITLE", filenameBuilder.toString());
        bottomDialog.setArguments(bundle);
        // An empty selection is ignored and leaves the sheet open; any other choice closes it
        // before the action runs.
        bottomDialog.setOnItemClickListener(selectedText -> {
            if (TextUtils.isEmpty(selectedText)) {
                return;
            }

            bottomDialog.dismiss();
            handleMenuAction(selectedText);
        });
        bottomDialog.show(getFragmentManager(), "TEXT_POP_DIALOG");
    }

    private boolean isSaveToPhoneAllowed() {
        // The feature setting can allow saving on its own; otherwise saving is allowed unless
        // restrictSaveToMobile is set.
        if (AppConfig2.featureSettings.isSaveToMobileAllowed()) {
            return true;
        }

        return !AppConfig2.restrictSaveToMobile;
    }

    private void handleMenuAction(String selectedText) {
        // Actions are matched by comparing the chosen label with the localized strings, ignoring
        // case, so the menu arrays must use exactly these strings or the choice does nothing.
        if (getString(R.string.send_to_contact).equalsIgnoreCase(selectedText)) {
            DiscussionUploadManager.getInstance().sendToContact(mActivity, dropboxFile);
        } else if(getString(R.string.send_email).equalsIgnoreCase(selectedText)){
            // Sending email first asks for the contacts-write permission. If it is denied, a
            // dialog explains why, and the email is still sent when that dialog is dismissed with
            // mShouldProceed set.
            PermissionManager.getInstance().checkPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_CONTACTS},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            DiscussionUploadManager.getInstance().sendEmail(mActivity, DropboxFileDetailFragment.this, dropboxFile);
                        }

                        @Override
                        public void onDenied(String deniedPermission) {
                            final AtworkAlertDialog notifyDialog = KeyboardUtil.createPermissionDialog(mActivity, deniedPermission);
                            notifyDialog.setOnDismissListener(dialog -> {
                                if (notifyDialog.mShouldProceed) {
                                    DiscussionUploadManager.getInstance().sendEmail(mActivity, DropboxFileDetailFragment.this, dropboxFile);
                                }
                            });
                            notifyDialog.show();
                        }
                    }
            );
        } else if (getString(R.string.rename).equalsIgnoreCase(selectedText)) {
            // Rename, move and delete each check isOpsAllowed for this item and its source, and
            // show an action-specific toast when the check fails.
            if (!DiscussionUploadManager.getInstance().isOpsAllowed(mActivity, dropboxFile, dropboxFile.mSourceId)) {
                ToastUtil.showToastById(R.string.no_right_rename_file);
                return;
            }
            DiscussionUploadManager.getInstance().renameDropbox(mActivity, dropboxFile);
        } else if (getString(R.string.move).equalsIgnoreCase(selectedText)) {
            if (!DiscussionUploadManager.getInstance().isOpsAllowed(mActivity, dropboxFile, dropboxFile.mSourceId)) {
                ToastUtil.showToastById(R.string.no_right_move_file);
                return;
            }
            moveDropbox(dropboxFile);
        } else if(getString(R.string.save_to_phone).equalsIgnoreCase(selectedText)) {
            saveToPhone(dropboxFile);
        } else if (getString(R.string.delete).equalsIgnoreCase(selectedText)) {
            if (!DiscussionUploadManager.getInstance().isOpsAllowed(mActivity, dropboxFile, dropboxFile.mSourceId)) {
                ToastUtil.showToastById(R.string.no_right_delete_file);
                return;
            }
            // Delete asks for confirmation. Cancel only closes the dialog, and confirm calls
            // deleteDropbox, which finishes the activity once the server delete succeeds.
            final AtworkAlertDialog deleteDropboxDialog = new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.SIMPLE);
            deleteDropboxDialog.setTitleText(R.string.delete_these_files);
            deleteDropboxDialog.setContent(R.string.delete_these_files_message);
            deleteDropboxDialog.setRightButtonText(R.string.ok);
            deleteDropboxDialog.setLeftButtonText(R.string.cancel);
            deleteDropboxDialog.setNegativeListener((AlertDialogCallbacks.AlertDialogCallback) button -> deleteDropboxDialog.dismiss());
            deleteDropboxDialog.setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) button -> deleteDropbox());
            deleteDropboxDialog.show();
        } else if (getString(R.string.file_attr).equalsIgnoreCase(selectedText)) {
            // File attributes are shown through the manager, and it is given this fragment.
            DiscussionUploadManager.getInstance().showFileAttr(this, dropboxFile);
        }
    }

    private boolean isImageDropbox() {
        // A null dropboxFile counts as not an image, so the file layout is shown. The visibility
        // change is a side effect that initData relies on.
        boolean isImage = dropboxFile != null && Dropbox.DropboxFileType.Image.equals(dropboxFile.mFileType);
        fileDetailLayout.setVisibility(isImage ? View.GONE : View.VISIBLE );
        imageDetailLayout.setVisibility(isImage ? View.VISIBLE : View.GONE);
        return isImage;
    }

    private void registerListener() {
        // Back and a tap on the photo both go through onBackPressed, so both set the same result
        // before finishing.
        backButton.setOnClickListener(v -> onBackPressed());
        downloadFunction.setOnClickListener(v -> startDownload());
        sendToContactFunction.setOnClickListener(v -> DiscussionUploadManager.getInstance().sendToContact(mActivity, dropboxFile));
        saveToDropboxFunction.setOnClickListener(v -> saveToDropbox(dropboxFile));
        // The file page's more button chooses between the file menu arrays with and without email.
        moreFunction.setOnClickListener(v -> {
            if (!DomainSettingsManager.getInstance().isEmailEnabled()) {
                showMoreDialog(getResources().getStringArray(R.array.dropbox_file_detail_more_without_email));
            } else {
                showMoreDialog(getResources().getStringArray(R.array.dropbox_file_detail_more));
            }
        });
        previewOnlineView.setOnClickListener(v -> previewOnline());

        // The pause button works as a toggle: while downloading it pauses and brings back the
        // bottom bar; in any other state it starts or resumes the download.
        pauseDownloadView.setOnClickListener(v -> {
            if (Dropbox.DownloadStatus.Downloading.equals(dropboxFile.downloadStatus)) {
                ToastUtil.showToastById(R.string.pause_download_file);
                DiscussionUploadManager.getInstance().pauseDownload(mActivity, dropboxFile);
                updateDownloadState(false);
            } else {
                startDownload();
            }
        });

        openByOtherAppLayout.setOnClickListener(v -> {
            // Opening with another app needs a local copy; with no local path the click does
            // nothing.
            if (StringUtils.isEmpty(dropboxFile.mLocalPath)) {
                return;
            }

            // The extension is compared both with and without a leading dot, so "apk" and ".apk"
            // both start installation.
            if ("apk".equalsIgnoreCase(dropboxFile.mExtension) || ".apk".equalsIgnoreCase(dropboxFile.mExtension)){
                ContactActions.installApk(getContext(), dropboxFile.mLocalPath);
            }
            else {
                FileData.FileType fileType = FileData.getFileTypeByExtension(dropboxFile.mExtension);
                // Audio and video files are not opened while a VoIP meeting is being handled; a
                // toast is shown instead.
                if(DurationFormatter.isVoipMeetingHandling() && (FileData.FileType.File_Audio == fileType || FileData.FileType.File_Video == fileType)){
                    ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
                }else {
                    // The local path goes through CacheDownloader, and the path it returns is
                    // opened with the MIME type taken from the extension.
                    CacheDownloader.getInstance().loadFile(dropboxFile.mLocalPath, false, cacheFilePath -> ContactActions.openWithOtherApp(getContext(), cacheFilePath, fileType.getMimeType()));
                }
            }
        });


        openLocalView.setOnClickListener(v -> openLocal());

        // findViews normally creates the attacher already; this creates it again if it was
        // cleared.
        if (photoViewAttacher == null) {
            photoViewAttacher = new PhotoViewAttacher(photoView);
        }

        // Returning true consumes the long press whether or not the menu opens; without operate
        // rights nothing is shown.
        photoViewAttacher.setOnLongClickListener(view -> {
            if (!DiscussionUploadManager.canOperate(dropboxConfig)) {
                return true;
            }
            showMoreMenu();
            return true;
        });

        photoViewAttacher.setOnPhotoTapListener((view, x, y) -> onBackPressed());
    }

    private void previewOnline() {
        // With a stored media id, the preview list is fetched at once. Otherwise the item is
        // fetched first, and only the fetched item's media id is used; dropboxFile keeps its old
        // value.
        loadingDialog.show();
        if (!StringUtils.isEmpty(dropboxFile.mMediaId)) {
            loadTranslation(dropboxFile.mMediaId);
            return;
        } else {
            DiscussionUploadManager.getInstance().fetchDropbox(mActivity, dropboxFile, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    Dropbox dropbox = (Dropbox) data;
                    loadTranslation(dropbox.mMediaId);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Dropbox, errorCode, errorMsg);
                }
            });
        }
    }

    private void loadTranslation(String mediaId) {
        // The server is asked for previews of the file type derived from the extension, and the
        // type is sent as that type's string form.
        DiscussionUploadManager.getInstance().fetchPreviewImages(mActivity,
                mediaId,
                FileData.getFileTypeByExtension(dropboxFile.mExtension).getString(),
                new com.selnotro.atwork.api.sdk.dropbox.DropboxRequestCallbacks.OnPreviewListener() {
                    @Override
                    public void onPreviewListFetched(List<String> data) {
                        loadingDialog.dismiss();
                        // An empty or missing list only dismisses the dialog; the file page stays
                        // as it is and previewMode stays false.
                        if (CollectionUtil.isEmpty(data)) {
                            return;
                        }
                        translateList = data;
                        showPreviewPager(translateList);
                    }

                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        // Error code 202401 shows the conversion-failed message; every other error
                        // code shows the network error.
                        if (errorCode == 202401) {
                            ToastUtil.showToastById(R.string.file_transform_fail);
                            return;
                        }
                        ToastUtil.showToastById(R.string.dropbox_network_error);
                    }
                });
    }

    private void openLocal() {
        // The local path goes through CacheDownloader before FileOpenHelper opens the returned
        // path.
        CacheDownloader.getInstance().loadFile(dropboxFile.mLocalPath, false, cacheFilePath -> FileOpenHelper.openLocal(getContext(), cacheFilePath));
    }

    private void showPreviewPager(List<String> images) {
        // This is reached from an async callback and from onViewStateRestored, so a fragment that
        // is no longer attached is skipped.
        if (!isAdded()) {
            return;
        }
        if (AppConfig2.screenRotationEnabled) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // The flag is set before the pager is shown, so onSaveInstanceState records preview mode
        // even if recreation happens straight away.
        previewMode = true;
        if (isWatermarkEnabled()){
            watermarkView.setVisibility(View.VISIBLE);
            PersonInfoBinder.bindWatermark(mActivity, watermarkView, dropboxFile.mSourceId);
        }

        previewImagePager.setVisibility(View.VISIBLE);
        // The pager takes the place of the file detail view, while the title and bottom bar stay.
        fileDetailView.setVisibility(View.GONE);
        previewAdapter = null;
        // A new adapter is built on every call, so showing the pager again after restoration
        // replaces the old pages.
        previewAdapter = new PreviewImageAdapter(mActivity, images);
        previewImagePager.setAdapter(previewAdapter);
    }

    private void startDownload() {
        // The status is set before the views are refreshed, so updateDownloadState and the
        // progress text reflect a download in progress straight away.
        dropboxFile.downloadStatus = Dropbox.DownloadStatus.Downloading;
        updateDownloadState(true);
        updateDownloadProgress();

        DiscussionUploadManager.getInstance().downloadDropbox(mActivity, dropboxFile, new DiscussionUploadManager.DownloadListener() {
            @Override
            public void onDownloadStart(Dropbox dropbox) {
                // The manager's instance replaces the local one, so later progress is written to
                // the object the manager tracks.
                dropboxFile = dropbox;
            }

            @Override
            public void onProgress(long currentProgress) {
                // Only the downloaded byte count is updated here; the total comes from mFileSize
                // in updateDownloadProgress.
                dropboxFile.downloadedSize = currentProgress;
                updateDownloadProgress();
            }

            @Override
            public void onDownloadSuccess(Dropbox dropbox) {
                // Success hides the progress bar and asks dropbox lists to refresh;
                // updateDownloadState then swaps in the open actions when the status is Downloaded
                // and the local file exists.
                updateDownloadState(false);
                DropboxBaseActivity.sendDropboxDataFresh();
            }

            @Override
            public void onDownloadFail(Dropbox dropbox) {
                // Adopting the reported item brings in its failure status, so updateDownloadState
                // can relabel the download button as "continue".
                dropboxFile = dropbox;
                updateDownloadState(false);
            }
        });
    }

    private void moveDropbox(Dropbox dropbox){
        // The move screen takes a list of ids; here it holds only this file's id, with the parent
        // id as the starting folder.
        ArrayList<String> dropboxIds = new ArrayList<>();
        dropboxIds.add(dropbox.mFileId);
        MoveToDropboxActivity.start(mActivity, dropbox.mDomainId, dropbox.mSourceId, dropbox.mSourceType, dropboxFile.mParentId, dropboxIds);
    }

    private void saveToPhone(Dropbox dropbox) {
        String filePath;
        // An existing local copy is copied into the user's save folder. With no path, or with a
        // path whose file is gone, the original is downloaded instead.
        if (!TextUtils.isEmpty(dropbox.mLocalPath)) {
            File file = new File(dropbox.mLocalPath);
            if (file.exists()){
                // The target is built from the login user name and the display name, then the
                // extension is appended after a dot.
                filePath = FileUtils.getInstance().getDropboxSavePath(LoginUserInfo.getInstance().getLoginUserUserName(mActivity), DiscussionUploadManager.getInstance().getDisplayFileName(mActivity, dropbox));

                if (!TextUtils.isEmpty(dropbox.mExtension)) {
                    filePath = filePath + "." + dropbox.mExtension;
                }
                try {
                    // The match ignores case. Suffixes count up from 1 until a name is free: for
                    // "photo.jpg", "photo(1).jpg" is tried, then "photo(2).jpg" if that one
                    // exists, and so on.
                    if (file.getAbsolutePath().equalsIgnoreCase(filePath)) {
                        // the target is the source itself, so find a free name by appending an index
                        int index = 1;
                        while (true) {
                            String candidatePath = FileUtils.getInstance().getDropboxSavePath(LoginUserInfo.getInstance().getLoginUserUserName(mActivity), DiscussionUploadManager.getInstance().getDisplayFileName(mActivity, dropbox))
                                    + "(" + index + ")";
                            if (!TextUtils.isEmpty(dropbox.mExtension)) {
                                candidatePath = candidatePath + "." + dropbox.mExtension;
                            }
                            File candidateFile = new File(candidatePath);
                            if (!candidateFile.exists()) {
                                filePath = candidateFile.getAbsolutePath();
                                break;
                            }
                            index++;
                        }
                    }
                    // If the copy fails, the stack trace is printed and the method returns before
                    // the record, the lists or the toast change.
                    FileUtils.copyFile(file.getAbsolutePath(), filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                file = new File(filePath);
                // The record now points to the saved copy and is written back, so later opens and
                // saves use the new path.
                dropboxFile.mLocalPath = filePath;
                DiscussionUploadManager.getInstance().updateDropbox(dropboxFile);
                DropboxBaseActivity.sendDropboxDataFresh();

                // The toast names the folder holding the saved file, not the file itself.
                ToastUtil.showFormattedToastById(R.string.save_image_to_mobile_success, file.getParent());

                // A saved GIF is shown again from its new path so it plays in the viewer.
                if ("gif".equalsIgnoreCase(dropboxFile.mExtension)) {

                    showLocalImage();
                }
                return;
            }
        }
        downloadOriginal(dropbox);
    }

    private void downloadOriginal(Dropbox dropbox) {
        // This serves both to fetch a GIF for display and to save an image. Progress is ignored
        // here, and only the loading dialog is shown.
        loadingDialog.show();
        DiscussionUploadManager.getInstance().downloadDropbox(mActivity, dropbox, new DiscussionUploadManager.DownloadListener() {
            @Override
            public void onDownloadStart(Dropbox dropbox) {
                dropboxFile = dropbox;
            }

            @Override
            public void onProgress(long currentProgress) {

            }

            @Override
            public void onDownloadSuccess(Dropbox dropbox) {
                // On success the item is stored and persisted, and lists are refreshed. GIFs are
                // then displayed; other files get the "saved" toast naming the download's folder.
                loadingDialog.dismiss();
                File file = new File(dropbox.mLocalPath);
                dropboxFile = dropbox;
                DropboxRepository.getInstance().insertOrUpdate(dropbox);
                DropboxBaseActivity.sendDropboxDataFresh();

                if ("gif".equalsIgnoreCase(dropbox.mExtension)) {

                    showLocalImage();
                } else {
                    ToastUtil.showFormattedToastById(R.string.save_image_to_mobile_success, file.getParent());
                }
            }

            @Override
            public void onDownloadFail(Dropbox dropbox) {
                // On failure the reported item is kept and the download-failed toast is shown.
                dropboxFile = dropbox;
                loadingDialog.dismiss();
                ToastUtil.showToastById(R.string.download_org_image_fail);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Items from Discussion or Organization sources set RESULT_OK on the activity before it
        // finishes; other sources leave the result as it is.
        if (dropboxFile != null && (Dropbox.SourceType.Discussion.equals(dropboxFile.mSourceType) || Dropbox.SourceType.Organization.equals(dropboxFile.mSourceType))) {
            mActivity.setResult(Activity.RESULT_OK);
        }

        finish(true);

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With request code 290 and RESULT_OK, the first returned item replaces dropboxFile and
        // its shortened name is shown again. An empty list changes nothing.
        if (requestCode == 290 && resultCode == Activity.RESULT_OK) {
            ArrayList<Dropbox> dropboxList = data.getParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK");
            if (CollectionUtil.isEmpty(dropboxList)) {
                return;
            }

            dropboxFile = dropboxList.get(0);
            fileNameView.setText(StringUtils.ellipsizeFileName(dropboxFile.mFileName, 40, 10, 12, 12));
            DropboxBaseActivity.sendDropboxDataFresh();
        } else if (requestCode == 561){
            DropboxBaseActivity.sendDropboxDataFresh();
        } else if (requestCode == 10030 && resultCode == Activity.RESULT_OK) {
            DropboxBaseActivity.sendDropboxDataFresh();
        }
    }

    public void deleteDropbox() {
        // The delete call takes a list of ids; here it holds only this file's id.
        List<String> fileIds = new ArrayList<>();
        fileIds.add(dropboxFile.mFileId);
        DiscussionUploadManager.getInstance().deleteDropbox(mActivity, fileIds, dropboxFile.mParentId, dropboxFile.mDomainId, dropboxFile.mSourceType, dropboxFile.mSourceId, new com.selnotro.atwork.api.sdk.dropbox.DropboxRequestCallbacks.OnDeleteListener() {
            @Override
            public void onDeleteSuccess(List<Dropbox> data) {
                // After a successful server delete, the local records are removed and lists are
                // refreshed before the activity closes.
                DiscussionUploadManager.getInstance().removeLocalDropbox(mActivity, fileIds);
                DropboxBaseActivity.sendDropboxDataFresh();
                mActivity.finish();
            }

            @Override
            public void onDeleteFail(int errorCode) {
                // Error code 204003 gets a folder-level or file-level no-rights toast, depending
                // on isInNoRightFolder; any other code gets the network error.
                if (errorCode == 204003) {
                    if (DiscussionUploadManager.isInNoRightFolder(mActivity, dropboxFile)) {
                        ToastUtil.showToastById(R.string.no_right_ops_this_folder);
                    } else {
                        ToastUtil.showToastById(R.string.no_right_delete_file);
                    }
                    return;
                }
                ToastUtil.showToastById(R.string.dropbox_network_error);
            }
        });
    }

    public void updateDownloadState(boolean isDownloading) {
        // The progress bar and the bottom action bar are never visible together.
        downloadLayout.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        bottomFunctionLayout.setVisibility(isDownloading ? View.GONE : View.VISIBLE);

        // After a pause or a failure, the download button reads "continue". The label is not set
        // back for other states here.
        if (Dropbox.DownloadStatus.Pause.equals(dropboxFile.downloadStatus) || Dropbox.DownloadStatus.Fail.equals(dropboxFile.downloadStatus)) {
            downloadTextView.setText(AtworkApplication.getResourceString(R.string.download_continue));
        }

        // Items that are downloaded, or still marked Not_Upload, get the open actions only when a
        // local file exists at the recorded path; otherwise the download button stays.
        if (Dropbox.DownloadStatus.Downloaded.equals(dropboxFile.downloadStatus) || Dropbox.UploadStatus.Not_Upload.equals(dropboxFile.uploadStatus)) {
            if (TextUtils.isEmpty(dropboxFile.mLocalPath)) {
                return;
            }
            if (!(new File(dropboxFile.mLocalPath)).exists()) {
                return;
            }

            downloadFunction.setVisibility(View.GONE);
            // Opening with another app is offered only when saving to mobile is not restricted.
            if (!AppConfig2.restrictSaveToMobile) {
                openByOtherAppLayout.setVisibility(View.VISIBLE);
            }

            // Files that can be opened locally show the local-open action and hide the online
            // preview; other files show the online preview.
            if (FileOpenHelper.isSupportLocalOpen(dropboxFile.mLocalPath)) {
                openLocalView.setVisibility(View.VISIBLE);
                previewOnlineView.setVisibility(View.GONE);
                supportPreviewView.setVisibility(View.GONE);
            } else {
                openLocalView.setVisibility(View.GONE);
                previewOnlineView.setVisibility(View.VISIBLE);
                supportPreviewView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDownloadProgress() {
        // getString needs an attached fragment, and this can run from download callbacks after
        // detaching.
        if (!isAdded()) {
            return;
        }

        // The text reads as the label followed by "(downloaded/total)", with both sizes formatted
        // by FileUtils.
        StringBuilder downloadProgressBuilder = new StringBuilder(getString(R.string.dropbox_downloading)).append("(")
                .append(FileSizeFormatter2.formatFileSize((int) dropboxFile.downloadedSize))
                .append("/")
                .append(FileSizeFormatter2.formatFileSize(dropboxFile.mFileSize))
                .append(")");

        // The text is the downloading label followed by "(downloaded/total)", with both sizes
        // formatted by FileSizeFormatter2.
        downloadProgressView.setText(downloadProgressBuilder.toString());
    }

    private void saveToDropbox(Dropbox dropbox) {
        // Request code 561 is the one onActivityResult handles by refreshing the lists.
        mActivity.startActivityForResult(SaveToDropboxActivity.createIntent(mActivity, dropbox, null), 561);
    }

    private void loadGif(ImageView imageView, String cacheFilePath){
        try {
            // The watermark is bound before decoding, so it appears even if the GIF fails to load.
            if (isWatermarkEnabled()){
                watermarkView.setVisibility(View.VISIBLE);
                PersonInfoBinder.bindWatermark(mActivity, watermarkView, dropboxFile.mSourceId);
            }
            // The first frame is set as a bitmap before the animated drawable replaces it, and
            // that frame is then recycled.
            GifDrawable gifDrawable = new GifDrawable(cacheFilePath);
            Bitmap temp = gifDrawable.getCurrentFrame();
            imageView.setImageBitmap(temp);
            imageView.setImageDrawable(gifDrawable);
            temp.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        loadingDialog.dismiss();
    }

    private boolean isWatermarkEnabled() {
        // The domain-wide watermark setting takes priority; otherwise the cached flag for this
        // source decides.
        if (DomainSettingsManager.getInstance().isWatermarkEnabled()){
            return true;
        }
        return WatermarkCache.getInstance().getWatermarkFlag(watermark);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing these makes showBitmap return early when image callbacks arrive after
        // destruction.
        photoViewAttacher = null;
        if (null != photoView) {
            photoView.destroyDrawingCache();
        }
        photoView = null;
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The preview flag is always saved. The list is saved only when it is non-empty, and it is
        // stored as an ArrayList for the bundle.
        outState.putBoolean("DATA_PREVIEW_MODE", previewMode);
        if(!CollectionUtil.isEmpty(translateList)){
            outState.putStringArrayList("DATA_PREVIEW_TRANSLATE_LIST", (ArrayList<String>) translateList);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The flag and the list are restored, and the pager is rebuilt only when preview mode was
        // on. The flag becomes true only after a non-empty list was shown, so a list is saved
        // along with it.
        if (savedInstanceState != null) {
            previewMode = savedInstanceState.getBoolean("DATA_PREVIEW_MODE", false);
            translateList = savedInstanceState.getStringArrayList("DATA_PREVIEW_TRANSLATE_LIST");
            if (previewMode) {
                showPreviewPager(translateList);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass handles configuration changes; the views are left as they are.
        super.onConfigurationChanged(newConfig);

    }
}
