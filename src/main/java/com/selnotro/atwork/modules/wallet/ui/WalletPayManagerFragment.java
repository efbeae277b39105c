/*
 * Shows the pay-settings menu: three rows open the change-password, recover-password and
 * change-mobile activities, and a text shows the bound mobile. The mobile is first filled from the
 * wallet account stored in AppSettings when the view is created. It is then replaced by a fresh
 * queryWalletAccount result on every onStart, so the value updates when the user returns from the
 * change-mobile screen.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * 钱包支付管理
 * <p>
 * 修改支付密码 找回支付密码 修改绑定手机
 */
public class WalletPayManagerFragment extends BaseFragment {

    private ImageView ivBack;
    private TextView mTvTitle;
    private RelativeLayout rlModifyPayPassword;
    private RelativeLayout rlFindPayPassword;
    private RelativeLayout rlModifyMobile;
    private TextView tvMobile;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_pay_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();

        updateTitleAndMobile();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBoundMobile();
    }


    private void loadBoundMobile() {
        WalletRequestHelper.queryWalletAccount(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is cast to WalletAccount, and its mobile replaces the value
                // shown from the stored account.
                handleWalletAccount((WalletAccount) data);
            }

            public void handleWalletAccount(WalletAccount data) {
                tvMobile.setText(data.mobile);
            }

            @Override
            public void fail(int errCode, String errMsg) {
                // On failure, the stored mobile set by updateTitleAndMobile stays on screen.
                ErrorHandleUtil.handleError(errCode, errMsg);
            }
        });
    }

    @Override
    protected void initViews(View view) {
        ivBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        rlModifyPayPassword = view.findViewById(R.id.rl_modify_pay_password);
        rlFindPayPassword = view.findViewById(R.id.rl_find_pay_password);
        rlModifyMobile = view.findViewById(R.id.rl_modify_mobile);
        tvMobile = view.findViewById(R.id.tv_mobile);
    }


    private void registerListener() {
        ivBack.setOnClickListener(v -> onBackPressed());

        rlModifyPayPassword.setOnClickListener(v -> {
            startActivity(ChangeWalletPayPasswordActivity.newIntent(getActivity()));
        });

        rlFindPayPassword.setOnClickListener(v -> {
            // Passes the MODIFY action with a null code; the MODIFY branch in
            // WalletSetPayPasswordFragment resets the password with a mobile and secure code
            // instead of a capture code.
            startActivity(WalletForcedSetPayPasswordActivity.newIntentWithCode(getActivity(), WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.MODIFY, null));
        });

        rlModifyMobile.setOnClickListener(v -> {
            // The MODIFY action makes WalletBindMobileFragment show the current mobile and ask for
            // the pay password on Done.
            startActivity(WalletBindMobileActivity.newIntentWithAction(getActivity(), WalletBindMobileActivity.BindMobileAction.MODIFY));
        });
    }


    private void updateTitleAndMobile() {
        mTvTitle.setText(R.string.pay_password_manager);


        WalletAccount walletAccount = AppSettings.getInstance().getWalletAccount(getActivity());
        // With no stored account, the mobile stays empty until loadBoundMobile gets a reply.
        if (walletAccount != null) {
            tvMobile.setText(walletAccount.mobile);
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
