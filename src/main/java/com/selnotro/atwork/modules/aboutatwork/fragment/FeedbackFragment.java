/*
 * Inflates fragment_feedback, turns the title bar's right text into a submit button and, on tap,
 * sends the trimmed text with the app's version name through FeedbackSender. Success toasts and
 * closes the screen; failure toasts and lets the user try again.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.request.FeedbackSender;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.support.BaseFragment;

/**
 * The feedback form: the text goes to the backend with the app's version; the screen closes once
 * it is received.
 */
public class FeedbackFragment extends BaseFragment {

    private EditText mEtFeedback;

    private TextView mTvSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.feedback);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        // The shared title bar's right text is reused as the submit button, so it is made visible
        // here.
        mTvSubmit = view.findViewById(R.id.title_bar_common_right_text);
        mTvSubmit.setText(R.string.feedback_submit);
        mTvSubmit.setVisibility(View.VISIBLE);
        mEtFeedback = view.findViewById(R.id.et_feedback);
        mTvSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        // Text of only spaces trims to empty and is refused with a toast, so no request is made
        // for it.
        String feedback = mEtFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(feedback)) {
            toast(R.string.feedback_empty);
            return;
        }
        // The button is disabled while the request is pending so a second tap cannot send the same
        // feedback twice; only the fail path enables it again, because success closes the screen.
        mTvSubmit.setEnabled(false);
        FeedbackSender.submitFeedback(mActivity, feedback, CommonUtils.getVersionName(mActivity), new FeedbackSender.FeedbackCallback() {
            @Override
            public void onFeedbackSuccess() {
                toast(R.string.feedback_success);
                finish();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // Enabled again so the user can resend the text they typed, which is still in the
                // field.
                mTvSubmit.setEnabled(true);
                toast(R.string.feedback_fail);
            }
        });
    }
}
