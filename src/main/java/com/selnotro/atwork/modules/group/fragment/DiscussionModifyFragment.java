/*
 * Shows one text field holding either the discussion's name or its introduction, chosen by the
 * modify type, and saves the edit through a save button in the title bar. initViews finds the
 * views, and onViewCreated reads the arguments and fills them. A successful update shows a toast
 * and finishes the host activity. A failure goes to the shared error handler and leaves the screen
 * open.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallbacks;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Edits a discussion's name or introduction, as the modify type says, and saves it through the
 * server. The discussion comes in the argument "data_discussion", the type in "DATA_MODIFY_TYPE".
 */
public class DiscussionModifyFragment extends BaseFragment {

    public enum DiscussionModifyType {
        NAME_MODIFY,
        DETAIL_MODIFY
    }

    public static final String DATA_DISCUSSION = "data_discussion";
    public static final String DATA_MODIFY_TYPE = "DATA_MODIFY_TYPE";

    private Discussion mDiscussion;
    /**
     * Stays NAME_MODIFY when the arguments carry no type, so a missing type edits the name.
     */
    private DiscussionModifyType mModifyType = DiscussionModifyType.NAME_MODIFY;

    private TextView mTvTitle;
    private TextView mSaveView;
    private EditText mInputView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discussion_modify, container, false);
    }

    @Override
    protected void initViews(View view) {
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mSaveView = view.findViewById(R.id.title_bar_common_right_text);
        mInputView = view.findViewById(R.id.discussion_modify_input);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mDiscussion = bundle.getParcelable(DATA_DISCUSSION);
            DiscussionModifyType type = (DiscussionModifyType) bundle.getSerializable(DATA_MODIFY_TYPE);
            if (null != type) {
                mModifyType = type;
            }
        }

        // One flag picks both the title and which field of the discussion fills the input.
        boolean nameModify = DiscussionModifyType.NAME_MODIFY.equals(mModifyType);
        mTvTitle.setText(nameModify ? R.string.discussion_modify_name_title : R.string.discussion_modify_detail_title);
        if (null != mDiscussion) {
            // Without a discussion the input stays empty, and save later returns without doing
            // anything.
            mInputView.setText(nameModify ? mDiscussion.mName : mDiscussion.mIntro);
        }

        mSaveView.setText(R.string.save);
        mSaveView.setVisibility(View.VISIBLE);
        mSaveView.setOnClickListener(v -> save());
    }

    private void save() {
        if (null == mDiscussion) {
            return;
        }
        // The trimmed text is what gets saved: "  Team A  " becomes "Team A", and a name of only
        // spaces counts as empty.
        String text = mInputView.getText().toString().trim();
        if (DiscussionModifyType.NAME_MODIFY.equals(mModifyType)) {
            // An empty name is refused with a toast. An empty introduction is allowed and clears
            // the introduction.
            if (text.isEmpty()) {
                ToastUtil.showToast(getString(R.string.discussion_name_empty));
                return;
            }
            mDiscussion.mName = text;
        } else {
            mDiscussion.mIntro = text;
        }

        // The new text is already written into mDiscussion, so that same object is what the update
        // sends.
        DiscussionManager.getInstance().updateDiscussion(mActivity, mDiscussion, new DiscussionCallbacks.DiscussionSuccessCallback() {
            @Override
            public void success() {
                // The reply can arrive after the fragment has left its activity. getString needs
                // an attached fragment, so the callback stops here in that case.
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(getString(R.string.modify_group_info_success));
                mActivity.finish();
            }

            @Override
            public void fail(int errorCode, String error) {
                // On failure the screen stays open with the typed text, so the user can try again.
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return true;
    }
}
