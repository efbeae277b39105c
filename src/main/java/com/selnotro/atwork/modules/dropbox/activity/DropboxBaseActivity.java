/*
 * Base screen for browsing a Dropbox-style file store: it builds the shared title, tab and bottom
 * bars, then shows or hides them according to a DisplayMode (Normal, Select, Send, Move, Copy).
 * Actions on the bars are passed to the current fragment, and only when it is a
 * UserDropboxFragment. Uploads go through FileSelectActivity (request 1), with a confirmation step
 * on mobile networks. Search goes through DropboxSearchActivity (request 2). Selected items live
 * in the static selectedDropboxes list, which the toggle, limit and statistics methods keep in
 * step with the fragment's set of file ids. An error receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.db.service.dao.DropboxConfigStore;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.manager.DiscussionUploadManager;
import com.selnotro.atwork.modules.dropbox.component.SortedFileTypePopup;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;
import com.selnotro.atwork.modules.dropbox.fragment.OrgDropboxFragment;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.FragmentStackManager;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.atwork.utils.ViewScaleUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.FileSizeFormatter2;
import com.selnotro.theme.manager.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public abstract class DropboxBaseActivity extends AtworkBaseActivity {

    /**
     * Modes drive which bars are visible and which mode the fragment gets. Send shares fragment
     * selection with Select, and Copy shares fragment move handling with Move.
     */
    public enum DisplayMode implements Serializable {
        /**
         * 正常访问模式
         */
        Normal,
        /**
         * 选择文件模式
         */
        Select,
        /**
         * 移动文件模式
         */
        Move,
        /**
         * 复制文件模式
         */
        Copy,

        /**
         * Send mode: fragment selection as in Select, but only the statistics bar with the total
         * size and the send button is shown, not the delete/move bar.
         */
        Send

    }

    /**
     * Static, so it is shared by every instance of this activity and its subclasses and outlives
     * any single screen. Items are matched by mFileId, not by object identity.
     */
    public static List<Dropbox> selectedDropboxes = new ArrayList<>();

    public View dropboxLayout;
    public ImageView backBtn;
    public TextView titleName, subTitleName;
    public ImageView uploadBtn;
    public TextView myFileBtn;
    public TextView orgFileBtn;
    protected View orgSwitchLayout;
    public View iconLayout;
    private View dropboxBottomLayout;
    private ImageView filterBtn;
    private ImageView searchBtn;
    private View selectModeBottomLayout; //选择模式的底部 layout
    public TextView delBtn;
    public TextView moveBtn;
    public View moveModeBottomLayout; //移动模式的底部 layout
    public TextView newFolderBtn; //create new folder button
    public TextView moveToBtn; //move to folder
    public View titleLayout; //title layout
    public TextView doneBtn; //select模式的全选按钮
    public TextView cancelBtn; //select模式的取消按钮
    public View fragmentPagerLayout; //fragment pager layout
    public View selectFileStatisticsLayout; //选中统计layout
    public TextView fileSelectedSize; //已选中的文件总大小，eg: 已选择：0MB
    public Button sendBtn; //发送按钮
    public String domainId;
    public String sourceId; //用于标记文件的来源id，比如dropbox，团队id等
    public Dropbox.SourceType sourceType; //用于标记文件来源类型，比如dropbox，discuss，chatGroup等
    /**
     * Holds the picked files between the file-picker result and the user's answer in the
     * mobile-network dialog. It is set to null when the user declines.
     */
    public List<FileData> fileDataList; //需要上传到dropbox的文件列表，这个值主要是在mobile断开的情况下，选择是否继续上传操作时，保存需要上传的文件数据列表。
    public Fragment currentFragment; //当前的fragment
    public UserDropboxFragment userDropboxFragment;
    public OrgDropboxFragment orgDropboxFragment;
    public FragmentStackManager fragmentStackManager;
    /**
     * Written by both setDisplayMode and applyDisplayMode. The visibility helpers read it, so it
     * must be set before they run.
     */
    public DisplayMode displayMode = DisplayMode.Normal; //右上角操作的模式；选择模式、正常模式等
    /**
     * Overwritten from the launching intent in initData; 9 is used when that extra is missing.
     */
    public int maxSelectNum = 9; //最大的选择数量
    /**
     * Passed as the initial keyword when the filter popup opens SortedByFileTypeActivity.
     */
    public String keyword = ""; //搜索关键字
    public String mRootName; //dropbox 名称



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be found before the title setup and initData write to
        // them, and before listeners are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);
        initViews();
        initTitleViews();
        initData();
        registerListener();
        registerErrorReceiver();
    }

    private void initViews() {
        dropboxLayout = findViewById(R.id.dropbox_layout);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        iconLayout = findViewById(R.id.icon_layout);
        filterBtn = (ImageView) iconLayout.findViewById(R.id.filter_btn);
        searchBtn = (ImageView) iconLayout.findViewById(R.id.search_btn);
        uploadBtn = (ImageView) iconLayout.findViewById(R.id.upload_btn);
        dropboxBottomLayout = findViewById(R.id.dropbox_bottom_layout);

        //title view
        titleName = (TextView) findViewById(R.id.title_name);
        subTitleName = (TextView) findViewById(R.id.sub_title_name);
        orgSwitchLayout = findViewById(R.id.org_switch_layout);
        myFileBtn = (TextView) orgSwitchLayout.findViewById(R.id.my_file_btn);
        orgFileBtn = (TextView) orgSwitchLayout.findViewById(R.id.org_file_btn);
        selectModeBottomLayout = findViewById(R.id.select_mode_bottom_layout);
        delBtn = (TextView) selectModeBottomLayout.findViewById(R.id.del_btn);
        moveBtn = (TextView) selectModeBottomLayout.findViewById(R.id.move_btn);
        moveModeBottomLayout = findViewById(R.id.move_mode_bottom_layout);
        newFolderBtn = (TextView) moveModeBottomLayout.findViewById(R.id.new_folder_btn);
        moveToBtn = (TextView) moveModeBottomLayout.findViewById(R.id.move_to_btn);
        titleLayout = findViewById(R.id.title_layout);
        doneBtn = (TextView) titleLayout.findViewById(R.id.done_btn);
        cancelBtn = (TextView) titleLayout.findViewById(R.id.cancel_btn);
        fragmentPagerLayout = findViewById(R.id.fragment_pager_layout);

        //select layout
        selectFileStatisticsLayout = findViewById(R.id.select_file_statistics_layout);
        fileSelectedSize = (TextView) selectFileStatisticsLayout.findViewById(R.id.file_selected_size);
        sendBtn = (Button) selectFileStatisticsLayout.findViewById(R.id.send_btn);
    }

    /**
     * Enables or disables the delete and move buttons from the fragment's current selection. A
     * null or empty set greys both buttons and makes them unclickable.
     */
    public void updateDeleteMoveButtons(Set<String> selected) {
        // Pixel size of 30 dp, used as the square bounds for both top icons. setCompoundDrawables
        // needs bounds set explicitly or the drawable does not draw at its size.
        final int factor = DensityUtil.dip2px(this, 30);
        Drawable delDrawable, moveDrawable;
        int delColor;
        int moveColor;
        if (CollectionUtil.isEmpty(selected)) {
            delDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_del_file_unselected);
            delColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            moveDrawable = ContextCompat.getDrawable(this, R.mipmap.file_move_unselected);
            moveColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            delBtn.setClickable(false);
            moveBtn.setClickable(false);
        } else {
            delDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_del_file_selected);
            delColor = ContextCompat.getColor(this, R.color.red_lock);
            // The themed move icon can be null. In that case the button keeps its previous icon,
            // but its text colour still changes below.
            moveDrawable = ViewHelper.getSkinDrawable(this, "file_move");
            moveColor = ThemeColors.getPrimaryColor();
            delBtn.setClickable(true);
            moveBtn.setClickable(true);
        }

        delDrawable.setBounds(0, 0, factor, factor);
        delBtn.setCompoundDrawables(null, delDrawable, null, null);

        if (moveDrawable != null) {
            moveDrawable.setBounds(0, 0, factor, factor);
            moveBtn.setCompoundDrawables(null, moveDrawable, null, null);
        }

        delBtn.setTextColor(delColor);
        moveBtn.setTextColor(moveColor);
    }

    private void initTitleViews() {
        // Enlarges the title bar contents by a factor of 1.3.
        ViewScaleUtil.scale(titleLayout, 1.3f);

        // Skin drawables may be missing, so each icon is applied only when it resolved. Otherwise
        // the layout's own icon remains.
        Drawable newFolderDrawable = ViewHelper.getSkinDrawable(this, "file_create_new_floder");
        Drawable moveDrawable = ViewHelper.getSkinDrawable(this, "file_move_to");
        int factor = DensityUtil.dip2px(this, 30);

        if (newFolderDrawable != null) {
            newFolderDrawable.setBounds(0, 0, factor, factor);
            newFolderBtn.setCompoundDrawables(null, newFolderDrawable, null, null);
        }

        if (moveDrawable != null) {
            moveDrawable.setBounds(0, 0, factor, factor);
            moveToBtn.setCompoundDrawables(null, moveDrawable, null, null);
        }

        bindIconClicks();
    }

    private void bindIconClicks() {
        KeyboardUtil.hideOnClick(filterBtn);
        KeyboardUtil.hideOnClick(searchBtn);
        KeyboardUtil.hideOnClick(uploadBtn);
    }

    private void initData() {
        // All launch parameters come from intent extras. Missing string extras leave the fields
        // null, and a missing source type leaves sourceType null.
        domainId = getIntent().getStringExtra("KEY_INTENT_DOMAIN_ID");
        sourceId = getIntent().getStringExtra("KEY_INTENT_SOURCE_ID");
        sourceType = (Dropbox.SourceType) getIntent().getSerializableExtra("KEY_INTENT_SOURCE_TYPE");
        maxSelectNum = getIntent().getIntExtra("KEY_INTENT_SELECT_MAX", 9);
        mRootName = getIntent().getStringExtra("KEY_INTENT_TITLE");
        if (!TextUtils.isEmpty(mRootName)) {
            titleName.setText(mRootName);
        }
        String subTitle = getIntent().getStringExtra("KEY_INTENT_SUB_TITLE");
        // With no subtitle the method returns early, and the subtitle view keeps whatever
        // visibility the layout gives it.
        if (TextUtils.isEmpty(subTitle)) {
            return;
        }
        subTitleName.setVisibility(View.VISIBLE);
        subTitleName.setText(subTitle);
    }

    /**
     * An empty or null title means the root folder: the root name is shown and search is offered.
     * Any other title, such as a subfolder name, hides the search button.
     */
    public void setTitleText(String title) {
        boolean searchBtnHide = true;
        if (TextUtils.isEmpty(title)) {
            title = mRootName;
            searchBtnHide = false;
        }
        titleName.setText(title);
        setSearchVisible(searchBtnHide);
    }

    /**
     * The flag is inverted relative to the method name: passing true hides the button (GONE) and
     * false shows it.
     */
    public void setSearchVisible(boolean isSearchHide){
        searchBtn.setVisibility(isSearchHide ? View.GONE : View.VISIBLE);
    }

    private void registerListener() {
        // The empty listener makes the bottom layout clickable, so taps on it are consumed and do
        // not fall through to views underneath.
        dropboxBottomLayout.setOnClickListener(v -> {
        });
        backBtn.setOnClickListener(v -> onBackPressed());
        filterBtn.setOnClickListener(v -> {
            final SortedFileTypePopup sortedFileTypePopup = new SortedFileTypePopup(DropboxBaseActivity.this);
            // The drawable list must stay in the same order and length as the
            // dropbox_sorted_file_type string array, because the popup pairs them by index.
            List<String> fileTypes = Arrays.asList(getResources().getStringArray(R.array.dropbox_sorted_file_type));
            List<Integer> drawableIds = new ArrayList<>();
            drawableIds.add(R.mipmap.icon_dropbox_file);
            drawableIds.add(R.mipmap.icon_dropbpx_achive);
            drawableIds.add(R.mipmap.icon_dropbox_image);
            drawableIds.add(R.mipmap.icon_dropbox_video);
            drawableIds.add(R.mipmap.icon_dropbox_audio);
            drawableIds.add(R.mipmap.icon_dropbox_app);
            drawableIds.add(R.mipmap.icon_dropbox_others);
            sortedFileTypePopup.setFileTypes(fileTypes, drawableIds);
            sortedFileTypePopup.setPopItemOnClickListener((title, position) -> {
                // Popup positions are zero-based but file types are looked up from one. For
                // example, tapping the second row (position 1) opens the list for
                // DropboxFileType.valueOf(2).
                Dropbox.DropboxFileType fileType = Dropbox.DropboxFileType.valueOf(position + 1);
                startActivity(SortedByFileTypeActivity.newIntent(DropboxBaseActivity.this, fileType, sourceType, sourceId, domainId, keyword));
                sortedFileTypePopup.dismiss();
            });
            sortedFileTypePopup.showPopup(titleLayout);
        });

        searchBtn.setOnClickListener(v -> {
            // The stored config for this source is looked up on each tap and handed to the search
            // screen.
            DropboxConfig dropboxConfig = DropboxConfigStore.getInstance().getDropboxConfig(sourceId);
            Intent searchIntent = DropboxSearchActivity.newIntent(this, domainId, sourceType, sourceId, dropboxConfig);
            // Request code 2 is handled in onActivityResult by opening the chosen directory in
            // userDropboxFragment.
            startActivityForResult(searchIntent, 2);
        });

        uploadBtn.setOnClickListener(v -> {
            Intent intent = FileSelectActivity.newIntent(this, FileSelectActivity.SelectMode.UPLOAD, false);
            // Request code 1 is handled in onActivityResult, which reads the picked file list and
            // starts the upload flow.
            startActivityForResult(intent, 1);
        });

        // The done button acts as select-all in Select mode. It has no effect when the org
        // fragment is current.
        doneBtn.setOnClickListener(v -> {
            if (currentFragment instanceof UserDropboxFragment) {
                ((UserDropboxFragment) currentFragment).selectAll();
            }
        });

        cancelBtn.setOnClickListener(v -> {
            // The mode is reset first, then the user fragment's selection is cleared.
            setDisplayMode(DisplayMode.Normal);
            if (currentFragment instanceof UserDropboxFragment) {
                ((UserDropboxFragment) currentFragment).clearSelectedFiles();
            }
        });

        delBtn.setOnClickListener(view -> {
            if (currentFragment instanceof UserDropboxFragment) {
                ((UserDropboxFragment) currentFragment).deleteSelectedFiles();
            }
        });

        moveBtn.setOnClickListener(view -> {
            if (currentFragment instanceof UserDropboxFragment) {
                ((UserDropboxFragment) currentFragment).moveSelectedFiles();
            }
        });

        newFolderBtn.setOnClickListener(view -> {
            if (currentFragment instanceof UserDropboxFragment) {
                ((UserDropboxFragment) currentFragment).createNewFolder();
            }
        });

        moveToBtn.setOnClickListener(view -> {
            if (currentFragment instanceof UserDropboxFragment) {
                ((UserDropboxFragment) currentFragment).moveToCurrentFolder();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked files are stored in fileDataList first, so the dialog's confirm action can upload
        // them later. On a mobile network the user must confirm; otherwise the upload starts at
        // once.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            fileDataList = (List<FileData>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
            if (NetworkUtil.isMobileNetwork(this)) {
                showMobileNetworkDialog();
            } else {
                uploadFiles();
            }
            return;
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // A search result without data is ignored.
            if (data == null) return;
            Dropbox dir = data.getParcelableExtra("KEY_INTENT_SEARCH_DIR_SELECT");
            userDropboxFragment.openSearchedDir(dir);
            return;
        }

        // Any other request code or result is forwarded to the current fragment when there is one,
        // for example results from screens the fragment itself started.
        if (currentFragment == null) {
            return;
        }

        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void showMobileNetworkDialog() {
        // The dialog cannot be cancelled by back or by an outside tap, so one of its two buttons
        // decides. Confirm uploads fileDataList; cancel drops it.
        final AtworkAlertDialog dialog = new AtworkAlertDialog(this, AtworkAlertDialog.Type.SIMPLE);
        dialog.setTitleText(R.string.upload_continue);
        dialog.setCancelable(false);
        dialog.setContent(R.string.mobile_network_warning);
        dialog.setRightButtonText(R.string.ok);
        dialog.setLeftButtonText(R.string.cancel);
        dialog.setOnConfirmListener(clickedDialog -> {
            uploadFiles();
            dialog.dismiss();
        });
        dialog.setNegativeListener(clickedDialog -> {
            fileDataList = null;
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Uploads happen only when the user fragment is current. Every file is checked first: if any
     * single file is over the size limit for this source, the method returns and nothing is
     * uploaded.
     */
    public void uploadFiles() {
        if (currentFragment instanceof UserDropboxFragment) {
            for (FileData fileData : fileDataList) {
                long maxSize = DiscussionUploadManager.getInstance().getMaxUploadSize(this, sourceId, sourceType);
                if (DiscussionUploadManager.getInstance().isFileSizeOverLimit(fileData.size, maxSize)) {
                    return;
                }

            }
            ((UserDropboxFragment) currentFragment).uploadFiles(fileDataList, domainId, sourceId, sourceType);
        }
    }

    /**
     * 设置模式；选择模式、正常模式等等.
     *
     * @param mode
     */
    public void setDisplayMode(DisplayMode mode) {
        // The stored mode is updated before updateTitleVisibility, which reads the field rather
        // than the argument.
        displayMode = mode;
        updateTitleVisibility();
        applyDisplayMode(mode);
        // Select and Send both put the fragment into selection. Move and Copy both call
        // setMoveMode.
        switch (mode) {
            case Normal:
                resetNormalMode();
                break;
            case Select:
            case Send:
                setSelectMode();
                break;
            case Move:
            case Copy:
                setMoveMode();
                break;
        }
    }

    /**
     * Leaving a mode clears the fragment's selection mode first, then restores its normal display.
     */
    public void resetNormalMode() {
        setFragmentSelectMode(false);
        setFragmentNormalMode();
    }

    public void setSelectMode() {
        setFragmentSelectMode(true);
    }

    /**
     * The fragment is told Move for both Move and Copy; here the two differ only in the move-to
     * button's text and icon.
     */
    public void setMoveMode() {
        setFragmentSelectMode(false);
        setFragmentMoveMode();
    }

    /**
     * Each layout is visible in exactly one group of modes: the org tab switch only in Normal, the
     * delete/move bar only in Select, the new-folder/move-to bar in Move or Copy, and the
     * statistics bar only in Send.
     */
    public void applyDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        orgSwitchLayout.setVisibility(this.displayMode.equals(DisplayMode.Normal) ?
                View.VISIBLE : View.GONE);
        selectModeBottomLayout.setVisibility(this.displayMode.equals(DisplayMode.Select) ?
                View.VISIBLE : View.GONE);

        moveModeBottomLayout.setVisibility(this.displayMode.equals(DisplayMode.Move)
                || this.displayMode.equals(DisplayMode.Copy) ?
                View.VISIBLE : View.GONE);

        //根据不同的模式来修改移动按钮名称，显示图标
        if (displayMode.equals(DisplayMode.Copy) || displayMode.equals(DisplayMode.Move)) {
            // Move uses the move-to wording and icon. Copy reuses the same button with the save-to
            // wording and icon.
            String btnText = displayMode.equals(DisplayMode.Move) ? getString(R.string.move_to_current_folder)
                    : getString(R.string.save_to_current_folder);
            moveToBtn.setText(btnText);

            Drawable drawable;
            if (displayMode.equals(DisplayMode.Move)) {
                drawable = ViewHelper.getSkinDrawable(this, "file_move_to");
            } else {
                drawable = ViewHelper.getSkinDrawable(this, "file_save_to");
            }

            int factor = DensityUtil.dip2px(this, 30);

            // The icon is swapped only when the skin drawable resolved; the text changes either
            // way.
            if (drawable != null) {
                drawable.setBounds(0, 0, factor, factor);
                moveToBtn.setCompoundDrawables(null, drawable, null, null);
            }
        }

        selectFileStatisticsLayout.setVisibility(this.displayMode.equals(DisplayMode.Send) ?
                View.VISIBLE : View.GONE);
    }

    //更新title栏显示模式
    public void updateTitleVisibility() {
        // Done and cancel appear only in Select, where they replace the back button. Send, Move
        // and Copy keep the back button and hide the action icons.
        doneBtn.setVisibility(displayMode.equals(DisplayMode.Select) ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(displayMode.equals(DisplayMode.Select) ? View.VISIBLE : View.GONE);
        backBtn.setVisibility(displayMode.equals(DisplayMode.Select) ? View.GONE : View.VISIBLE);
        iconLayout.setVisibility(displayMode.equals(DisplayMode.Normal) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only a UserDropboxFragment is told about mode changes. With no fragment, or with the org
     * fragment current, these three helpers do nothing.
     */
    public void setFragmentSelectMode(boolean isSelectMode) {
        if (currentFragment == null) return;
        if (currentFragment instanceof UserDropboxFragment) {
            DisplayMode displayMode = isSelectMode ? DisplayMode.Select : DisplayMode.Normal;
            ((UserDropboxFragment) currentFragment).setSelectDisplayMode(displayMode);
        }
    }

    public void setFragmentMoveMode() {
        if (currentFragment == null) return;
        if (currentFragment instanceof UserDropboxFragment) {
            ((UserDropboxFragment) currentFragment).setMoveDisplayMode(DisplayMode.Move);
        }
    }

    public void setFragmentNormalMode() {
        if (currentFragment == null) return;
        if (currentFragment instanceof UserDropboxFragment) {
            ((UserDropboxFragment) currentFragment).setNormalDisplayMode(DisplayMode.Normal);
        }
    }

    /**
     * Shows a toast as a side effect when the limit is hit. The test is >=, so with maxSelectNum
     * 9, the check fails once 9 items are already selected and the tenth is refused.
     */
    public boolean isMaxSelectReached() {
        if (selectedDropboxes.size() >= maxSelectNum) {
            ToastUtil.showFormattedToastById(R.string.max_select_file_num, maxSelectNum);
            return true;
        }
        return false;
    }

    /**
     * Keeps the static list and the caller's id set in step. Deselecting removes the item from
     * both; selecting adds to both unless the limit is reached, in which case neither changes and
     * the statistics are not refreshed.
     */
    public void toggleSelect(Dropbox dropbox, Set<String> selectedFileIds) {
        if (isSelected(dropbox)) {
            removeSelected(dropbox);
            if (selectedFileIds.contains(dropbox.mFileId)) selectedFileIds.remove(dropbox.mFileId);
        } else {
            if (isMaxSelectReached()) return;
            selectedDropboxes.add(dropbox);
            selectedFileIds.add(dropbox.mFileId);
        }
        updateSelectStatistics();
    }

    /**
     * Items are matched by mFileId, so a different Dropbox object with the same id counts as
     * already selected.
     */
    private boolean isSelected(Dropbox dropbox) {
        for (Dropbox item : selectedDropboxes) {
            if (item.mFileId.equals(dropbox.mFileId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop continues after a match, so the last item with a matching id is the one removed,
     * and only one item is removed even if the id appears twice.
     */
    private void removeSelected(Dropbox dropbox) {
        Dropbox removeOne = null;
        for (Dropbox item : selectedDropboxes) {
            if (item.mFileId.equals(dropbox.mFileId)) {
                removeOne = item;
            }
        }
        if (removeOne != null) {
            selectedDropboxes.remove(removeOne);
        }
    }

    /**
     * Position 0 highlights the personal tab; any other position highlights the org tab. The
     * selected tab's text takes the theme's primary colour, the other the hint colour.
     */
    public void updateTabs(int position) {
        final int factor = DensityUtil.dip2px(this, 30);
        int myFileColor;
        int orgFileColor;
        Drawable myDrawable;
        Drawable orgDrawable;

        if (position == 0) {
            myFileColor = ThemeColors.getPrimaryColor();
            orgFileColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            // Selected-state icons come from the skin when available and fall back to the bundled
            // mipmap. Unselected icons always come from the mipmap.
            myDrawable = ViewHelper.getSkinDrawable(this, "my_file_selected");
            if (myDrawable == null) {
                myDrawable = ContextCompat.getDrawable(this, R.mipmap.my_file_selected);
            }

            orgDrawable = ContextCompat.getDrawable(this, R.mipmap.org_file_unselected);
        } else {
            myFileColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            orgFileColor = ThemeColors.getPrimaryColor();
            orgDrawable = ViewHelper.getSkinDrawable(this, "org_file_selected");
            if (orgDrawable == null) {
                orgDrawable = ContextCompat.getDrawable(this, R.mipmap.org_file_selected);
            }

            myDrawable = ContextCompat.getDrawable(this, R.mipmap.my_file_unselected);
        }

        myDrawable.setBounds(0, 0, factor, factor);
        orgDrawable.setBounds(0, 0, factor, factor);

        myFileBtn.setCompoundDrawables(null, myDrawable, null, null);
        orgFileBtn.setCompoundDrawables(null, orgDrawable, null, null);
        orgFileBtn.setTextColor(orgFileColor);
        myFileBtn.setTextColor(myFileColor);
    }


    /**
     * Recomputes the Send-mode statistics from selectedDropboxes. Null entries are skipped, and
     * the total of mFileSize is formatted for display.
     */
    public void updateSelectStatistics() {
        long totalSize = 0;
        for (Dropbox dropbox : selectedDropboxes) {
            if (dropbox == null) {
                continue;
            }

            totalSize += dropbox.mFileSize;
        }

        String totalSizeStr = FileSizeFormatter2.formatFileSize(totalSize);
        fileSelectedSize.setText(String.format(getString(R.string.already_select), totalSizeStr));

        // With nothing selected the button shows the plain label and the disabled background.
        // Otherwise the label gains a count over the limit, for example 3 items with maxSelectNum
        // 9 gives the label followed by "(3/9)".
        if (selectedDropboxes.isEmpty()) {
            sendBtn.setText(getString(R.string.button_send));
            sendBtn.setTextColor(getResources().getColor(R.color.common_text_color_999));
            sendBtn.setBackgroundResource(R.mipmap.icon_unsend_btn_bg);
        } else {
            sendBtn.setText(getString(R.string.button_send) + "(" + selectedDropboxes.size() + "/" + maxSelectNum + ")");
            sendBtn.setTextColor(getResources().getColor(R.color.white));
            sendBtn.setBackgroundResource(R.mipmap.icon_send_btn_bg);
        }
    }

    /**
     * In Select mode the icons stay hidden whatever show says; in other modes show alone decides.
     */
    public void setIconLayoutVisible(boolean show) {
        iconLayout.setVisibility(!displayMode.equals(DisplayMode.Select) && show ? View.VISIBLE : View.GONE);
    }


    private void registerErrorReceiver() {
        // Listens on the local broadcast bus only. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(errorCodeReceiver, new IntentFilter("ACTION_FILTER_ERR_CODE"));
    }

    public BroadcastReceiver errorCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing error code arrives as -1. A missing SHOW_ERROR flag counts as true, so
            // errors are shown unless a sender explicitly passes false.
            int code = intent.getIntExtra("ERROR_CODE", -1);
            boolean showError = intent.getBooleanExtra("SHOW_ERROR", true);
            if(!showError){
                return;
            }
            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Dropbox, code, "");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerErrorReceiver in onCreate, so the receiver does
        // not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorCodeReceiver);
    }

    /**
     * Static and tied to the application context, so any code can signal that the file data should
     * be reloaded without holding an activity. It only sends the broadcast; the receivers that act
     * on it are registered elsewhere.
     */
    public static final void sendDropboxDataFresh(){
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("ACTION_DROPBOX_DATA_FRESH"));
    }

}
