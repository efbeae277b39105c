/*
 * Shows a gesture-code management list built from a string array resource by
 * GestureCodeManagerAdapter. It also applies the results of activities returning with request
 * codes 0 and 1. Views are found in initViews and the listener is wired in onViewCreated; the
 * adapter is created in onActivityCreated. On RESULT_OK, request 1 disables the code lock and
 * resets the last lock time, while request 0 enables the lock and sets mIsInitOpenCodeLock. The
 * list is refreshed after every result.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.gesturecode.adapter.GestureCodeManagerAdapter;
import com.selnotro.atwork.support.BaseFragment;

public class GestureCodeManagerFragment extends BaseFragment {

    private static final String TAG = "j";

    private ImageView backButton;
    private TextView mTvTitle;
    private ListView gestureList;
    private String[] managerItems;
    private GestureCodeManagerAdapter listAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        mTvTitle.setText(R.string.gesture_password_manager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here, which relies on gestureList already having been found in
        // initViews.
        managerItems = getResources().getStringArray(R.array.gesture_code_manager_array);
        // The fragment itself is passed to the adapter along with the item labels.
        listAdapter = new GestureCodeManagerAdapter(this, managerItems);
        gestureList.setAdapter(listAdapter);

    }

    @Override
    protected void initViews(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        gestureList = (ListView) view.findViewById(R.id.list);
        // A null divider removes the separators between rows.
        gestureList.setDivider(null);
    }

    private void registerListener() {
        backButton.setOnClickListener((v) -> onBackPressed());
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes with a slide-back animation; false is returned after the activity has already
        // been finished.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change no settings.
        if(Activity.RESULT_OK == resultCode) {
            if (1 == requestCode) {
                AppSettings.getInstance().setCodeLockEnabled(mActivity, false);
                LoginUserInfo.getInstance().mLastCodeLockTime = -1;
            } else if (0 == requestCode) {
                AppSettings.getInstance().setCodeLockEnabled(mActivity, true);
                LoginUserInfo.getInstance().mIsInitOpenCodeLock = true;
            }
        }

        // The list is redrawn after every result, including cancelled ones.
        listAdapter.notifyDataSetChanged();

    }
}
