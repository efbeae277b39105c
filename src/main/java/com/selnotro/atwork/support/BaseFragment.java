package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ToastUtil;
import com.takwolf.android.lock9.Lock9View;

/**
 * Base of the app's fragments. Once the view exists, onViewCreated runs findViews, initViews and
 * bindViews on it in that order, so subclasses can use the found views right after
 * super.onViewCreated.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * A tap on the mail app of the app grid.
     */
    public interface K9MailListener {
        void onK9MailClick(com.selnotro.atwork.infrastructure.model.app.LocalApp app);
    }

    protected Activity mActivity;

    /** Whether the page needs a logged-in user; the login pages clear it. */
    protected boolean needCheckLogin = true;

    /**
     * Whether the page keeps the system status bar as it is. A page that clears it supplies its
     * own status bar view through getFakeStatusBar, which is then sized to the status bar.
     */
    protected boolean useDefaultStatusBar = true;

    /** Broadcast of an undo event that reached the app (its DATA_UNDO_MESSAGE); each page gets it in onUndoMsgReceive. */
    public static final String ACTION_UNDO_MSG_RECEIVED = "ACTION_UNDO_MSG_RECEIVED";

    public static final String DATA_UNDO_MESSAGE = "DATA_UNDO_MESSAGE";

    private final BroadcastReceiver mUndoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUndoMsgReceive((com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage) intent.getSerializableExtra(DATA_UNDO_MESSAGE));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(mUndoReceiver, new IntentFilter(ACTION_UNDO_MSG_RECEIVED));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(mUndoReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews(view);
        bindViews(view);
        if (!useDefaultStatusBar) {
            fitFakeStatusBar();
        }
    }

    private void fitFakeStatusBar() {
        View fakeStatusBar = getFakeStatusBar();
        if (null == fakeStatusBar) {
            return;
        }
        int height = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = getResources().getDimensionPixelSize(resId);
        }
        ViewGroup.LayoutParams params = fakeStatusBar.getLayoutParams();
        if (null != params) {
            params.height = height;
            fakeStatusBar.setLayoutParams(params);
        }
    }

    protected void findViews(View view) {
    }

    protected void initViews(View view) {
    }

    protected void bindViews(View view) {
    }

    /**
     * The view standing in for the status bar on pages that draw under it, or null.
     */
    protected View getFakeStatusBar() {
        return null;
    }

    /**
     * The page's own title bar, for pages that draw one in their layout; null when there is none.
     */
    protected View getCustomTitleBar() {
        return null;
    }

    /**
     * Called when the domain settings have changed; pages that show domain dependent parts
     * refresh them here.
     */
    public void onDomainSettingChange() {
    }

    /**
     * Starts the screen; with animated it slides in with the "forward" transition.
     */
    public void startActivity(Intent intent, boolean animated) {
        startActivity(intent);
        if (animated && null != mActivity) {
            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Closes the hosting activity with the "back" transition.
     */
    public void finish() {
        finish(true);
    }

    /**
     * Closes the hosting activity; with animated the "back" transition plays, else the
     * transition already set (for example by the screen started just before) is kept.
     */
    public void finish(boolean animated) {
        if (null == mActivity) {
            return;
        }
        mActivity.finish();
        if (animated) {
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * The string, formatted with the arguments, read through the application so it is found also
     * while the page is not attached.
     */
    protected String getStrings(int resId, Object... args) {
        return AtworkApplication.getResourceString(resId, args);
    }

    protected void toast(int resId) {
        ToastUtil.showToastById(resId);
    }

    /**
     * Sizes a gesture lock square, three quarters of the screen width, so its dots are as far
     * apart on every screen.
     */
    protected void initLock9View(Lock9View lockView) {
        if (null == lockView) {
            return;
        }
        int size = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        ViewGroup.LayoutParams params = lockView.getLayoutParams();
        if (null != params) {
            params.width = size;
            params.height = size;
            lockView.setLayoutParams(params);
        }
    }

    /**
     * A message was undone (recalled); pages showing messages check whether it is one of theirs.
     */
    public void onUndoMsgReceive(com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage undoMessage) {
    }

    /**
     * Tells that the message shown was recalled; confirming closes the page.
     */
    protected void showUndoDialog(Activity activity, com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage undoMessage) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        new com.selnotro.atwork.component.alertdialog.AtworkAlertDialog(activity, com.selnotro.atwork.component.alertdialog.AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.msg_undo_tip)
                .hideCancelButton()
                .setOnConfirmListener(dialog -> finish())
                .show();
    }

    /**
     * The back key reached this fragment. Returns true when the fragment handled it.
     */
    protected boolean onBackPressed() {
        return false;
    }
}
