/*
 * Bottom sheet that lists the recorded videos in a grid and offers a delete mode. The caller sets
 * the sheet height through setHeight, which stores it in the fragment arguments, and sets its
 * listeners before calling show. onCreateDialog builds the full-width window pinned to the bottom,
 * binds the views, applies the height, wires the touch handlers and computes the grid padding.
 * onActivityCreated then reads the video directory newest first and appends a "plus_button" entry.
 * It also hands the names and the record listener to VideoSelectAdapter. Dismissing the sheet
 * calls the refresh listener, which lets the recording dialog reload its thumbnail.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WhiteClickGridView;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.chat.adapter.VideoSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoHistoryDialog extends DialogFragment {

    private static final String TAG = "bo";
    private View rootView;
    private RelativeLayout cancelLayout;
    private ImageView closeIcon;
    private TextView editView;
    private RelativeLayout videoLayout;
    private WhiteClickGridView videoGridView;
    private LinearLayout mainArea;

    private VideoSelectAdapter videoAdapter;
    /**
     * Holds file names with ".mp4" removed, newest first, followed by the "plus_button" entry
     * added in onActivityCreated.
     */
    private List<String> videoNames = new ArrayList<>();
    private VideoRecordDialog.VideoRecordListener recordListener;
    private VideoRecordDialog.RefreshListener refreshListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setHeight must run before show: getArguments() is null otherwise, and getInt would
        // throw. Without the key, the height falls back to 400dp converted to pixels.
        int dialogHeight = getArguments().getInt("DATA_HEIGHT", DensityUtil.dip2px(getActivity(), 400));
        final Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.micro_video_history_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        bindViews(dialog);
        // This has to follow bindViews, because mainArea is null until then.
        ViewUtils.setHeight(mainArea, dialogHeight);

        registerListener();

        // Converts 1.5dp to pixels and truncates; at density 2.0 this is 3px.
        int padding = (int) (DensityUtil.density * 1.5);
        int gridPadding = calculateItemPadding(getContext());
        // The computed padding is negative when three 122dp cells are wider than the screen. In
        // that case the grid falls back to the same small padding on all four sides.
        if (gridPadding >= 0) {
            videoGridView.setPadding(gridPadding, padding, 0, padding);
        } else {
            videoGridView.setPadding(padding, padding, padding, padding);
        }

        StatusBarUtils.setTranslucent(window);
        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.setTranslucent(window);
            StatusBarUtils.setLightMode(window, true);
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadVideoNames();
        // Appended after the file names, so it is always the last grid entry.
        videoNames.add("plus_button");
        videoAdapter = new VideoSelectAdapter(getContext(), this, videoNames);
        videoAdapter.setListener(recordListener);
        videoGridView.setAdapter(videoAdapter);
        // Replaces the dialog's dismiss listener. The refresh callback runs first, then
        // DialogFragment.onDismiss, so the fragment is still torn down. Exceptions from that call
        // are printed and ignored.
        getDialog().setOnDismissListener(dialog -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }

            try {
                super.onDismiss(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void bindViews(Dialog dialog) {
        rootView = dialog.findViewById(R.id.ll_root);
        cancelLayout = (RelativeLayout) dialog.findViewById(R.id.rl_cancel);
        closeIcon = (ImageView) dialog.findViewById(R.id.iv_cancel);
        editView = (TextView) dialog.findViewById(R.id.tv_edit);
        videoLayout = (RelativeLayout) dialog.findViewById(R.id.rl_video);
        videoGridView = (WhiteClickGridView) dialog.findViewById(R.id.gv_video);
        mainArea = (LinearLayout) dialog.findViewById(R.id.ll_main_area);
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        // 点击空白处
        rootView.setOnClickListener(v -> {
            // Dismissing while allowing state loss keeps this from throwing if the activity has
            // already saved its state.
            dismissAllowingStateLoss();
        });

        // 点击取消键
        cancelLayout.setOnClickListener(v -> {
            dismiss();
        });

        // 点击编辑键
        editView.setOnClickListener(v -> {
            // The first tap on Edit enters delete mode and shows "done". A second tap dismisses
            // the whole sheet instead of leaving delete mode.
            if (videoAdapter.isDeleteMode()){
                dismiss();
            } else {
                editView.setText(R.string.done);
                videoAdapter.setDeleteMode(true);
                // A selected position of -1 clears the highlight. notifyDataSetChanged then
                // redraws every cell in the new mode.
                videoAdapter.setSelectedPosition(-1);
                videoAdapter.notifyDataSetChanged();
            }
        });

        // 点击空白位置
        videoGridView.setOnTouchInvalidPositionListener(position -> {
            videoAdapter.setSelectedPosition(-1);
            if (videoAdapter.isDeleteMode()) {
                editView.setText(R.string.edit);
                videoAdapter.setDeleteMode(false);
            }
            videoAdapter.notifyDataSetChanged();
            return true;
        });
        // Same reset as touching empty grid space, for taps on the area around the grid.
        videoLayout.setOnClickListener(v -> {
            videoAdapter.setSelectedPosition(-1);
            if (videoAdapter.isDeleteMode()) {
                editView.setText(R.string.edit);
                videoAdapter.setDeleteMode(false);
            }
            videoAdapter.notifyDataSetChanged();
        });

    }


    /**
     * 加载视频名称
     */
    private void loadVideoNames() {
        final String dirPath = FileUtils.getInstance().getVideoDirPath(getContext());
        File dirFile = new File(dirPath);
        // Lists everything in the video directory, without filtering by extension.
        File[] files = dirFile.listFiles();
        // 按修改时间降序
        Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        for (File file : files) {
            // replace strips every ".mp4" in the name, not only a trailing one.
            videoNames.add(file.getName().replace(".mp4", ""));
        }
    }

    /**
     * Stored as an argument rather than a field, so the height survives when the fragment is
     * recreated.
     */
    public void setHeight(int height) {
        Bundle bundle = new Bundle();
        bundle.putInt("DATA_HEIGHT", height);
        this.setArguments(bundle);
    }

    public void setRecordListener(VideoRecordDialog.VideoRecordListener listener) {
        this.recordListener = listener;
    }

    private int calculateItemPadding(Context context) {
        // Splits the width left after three 122dp cells into four gaps. On a 1440px screen at
        // density 3, (1440 - 3*366)/4 = 85px. On a 1080px screen, (1080 - 1098)/4 = -4, which
        // triggers the fallback padding.
        return (ScreenUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 122) * 3) / 4;
    }

    public void setRefreshListener(VideoRecordDialog.RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from DialogFragment.show, such as an IllegalStateException after state is
        // saved, are printed and swallowed; in that case no sheet appears.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
