/*
 * Shows the user agreement in a WebView during login and lets the user sign it before continuing.
 * On view creation it marks signing as in progress in AppSettings, sends the clear-shadow
 * broadcast and loads the agreement URL behind a loading dialog, which the WebView client closes
 * when the page finishes. The title-bar next-step text acts as the sign button: it is gray and
 * ignores taps until the checkbox is ticked. Once ticked, it calls AgreementApi.signAgreement, and
 * on success it records the agreement as signed, clears the in-progress flag and finishes. Back
 * asks for confirmation and then logs out to the account login screen.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.agreement.AgreementApi;
import com.selnotro.atwork.api.sdk.agreement.AgreementUrls;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

public class LoginSignAgreementFragment extends BaseFragment {

    private View titleBarLayout;
    private ImageView backIcon;
    private TextView mTvTitle;
    private TextView rightTextView;
    private TextView agreementTitleView;
    private WebView agreementWebView;
    private CheckBox selectCheckBox;
    private RelativeLayout signAgreementLayout;
    private TextView agreementTipView;

    /**
     * Created in loadAgreementUrl before the page load starts, so onPageFinished and the sign
     * callbacks can use it.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Mirrors the checkbox and starts false, so the next-step text is gray and does nothing until
     * the user ticks the box.
     */
    private boolean agreementChecked = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_sign_agreement, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews reads the fields set in findViews. It runs before loadAgreementUrl so that the
        // WebView client that closes the loading dialog is installed before loading begins.
        initViews();
        registerListener();

        // Marks the agreement as being signed; the flag is cleared only by a successful sign or by
        // logout.
        AppSettings.getInstance().setSigningAgreement(getActivity(), true);

        LoginSignAgreementActivity.sendClearShadowBroadcast();

        loadAgreementUrl();
    }

    @Override
    protected void findViews(View rootView) {
        titleBarLayout = rootView.findViewById(R.id.layout_title_bar);
        backIcon = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        agreementTitleView =  (TextView) rootView.findViewById(R.id.tv_agreement_title);
        agreementWebView = (WebView) rootView.findViewById(R.id.wv_agreement_content);
        selectCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select);
        signAgreementLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sign_agreement);
        agreementTipView = (TextView) rootView.findViewById(R.id.tv_agreement_tip);
    }

    private void initViews() {
        mTvTitle.setText(R.string.user_agreement);
        rightTextView.setText(R.string.next_step);
        rightTextView.setVisibility(View.VISIBLE);
        ViewUtils.setElevation(signAgreementLayout, DensityUtil.dip2px(getActivity(), 16.0F));
        updateNextButtonColor();
        setupWebView();
    }

    /**
     * Both shouldOverrideUrlLoading overloads return true, so links tapped inside the agreement
     * are not followed and the WebView stays on the agreement page.
     */
    private void setupWebView() {
        agreementWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the page has loaded, its HTML title replaces the user_agreement title set
                // in initViews, the content and sign bar become visible, and the loading dialog is
                // closed.
                mTvTitle.setText(view.getTitle());
                agreementWebView.setVisibility(View.VISIBLE);
                signAgreementLayout.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    private void registerListener() {
        // Ticking or unticking the box, directly or through toggleCheckBox, updates
        // agreementChecked and recolors the next-step text.
        selectCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            agreementChecked = checked;
            updateNextButtonColor();
        });

        backIcon.setOnClickListener(v -> onBackPressed());

        rightTextView.setOnClickListener(v -> {
            // While the box is unticked, taps are ignored and no request is sent.
            if (agreementChecked) {
                loadingDialog.show();
                AgreementApi.signAgreement(getActivity(), new ApiSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // The signed state is recorded and the in-progress flag cleared before the
                        // screen finishes, so the two settings agree.
                        AppSettings.getInstance().setAgreementSigned(AtworkApplication.baseContext, true);
                        AppSettings.getInstance().setSigningAgreement(AtworkApplication.baseContext, false);
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        // On failure the error is reported and the dialog closed, leaving the
                        // screen open so the user can tap next again.
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        // Tapping the bar or the tip text flips the checkbox, which fires the checked-change
        // listener above.
        signAgreementLayout.setOnClickListener(v -> toggleCheckBox());
        agreementTipView.setOnClickListener(v -> toggleCheckBox());
    }

    private void toggleCheckBox() {
        selectCheckBox.setChecked(!selectCheckBox.isChecked());
    }

    private void updateNextButtonColor() {
        if (agreementChecked) {
            rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        } else {
            rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }

    private void loadAgreementUrl() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getActivity());
        }
        loadingDialog.show();
        agreementWebView.loadUrl(AgreementUrls.getAgreementUrl(getActivity()));
    }

    @Override
    public boolean onBackPressed() {
        // Back never leaves directly: it shows a confirm dialog, and only the confirm button runs
        // logout. The method itself returns false.
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.ask_sure_to_log_out)
                .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> logout())
                .show();
        return false;
    }

    private void logout() {
        // Clears the signing flag set in onViewCreated and wipes application data. It then opens
        // the account login screen and finishes the host, so back cannot return here.
        AppSettings.getInstance().setSigningAgreement(getActivity(), false);
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.getIntent(mActivity));
        mActivity.finish();
    }
}
