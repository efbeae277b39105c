/*
 * Shows the domain's QR code on the introduce-friends screen, under a title bar whose back button
 * closes the host activity. After the activity is created, the QR URL is taken from the settings
 * cached on BaseApplication when they hold one. Otherwise the domain settings are loaded, and the
 * image is drawn from the callback. Either way QrCodeDecoder renders the URL into the image view
 * at 300 by 300.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.request.OrganizationSettingsLoader;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.manager.DomainManager;
import com.selnotro.atwork.qrcode.zxing.decode.QrCodeDecoder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

public class IntroFriendsFragment extends BaseFragment {

    public static final String TAG = "o";

    private ImageView qrCodeView;
    private TextView mTvTitle;
    private ImageView backView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must have filled backView and mTvTitle by now, since both are used directly
        // here.
        registerListener();
        mTvTitle.setText(R.string.intro_friends);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DomainSettings domainSettings = BaseApplication.sDomainSettings;

        // Falls back to a load when the cached settings are absent or carry an empty QR URL; for
        // example, a null sDomainSettings goes straight to loadDomainQrCode.
        if (null != domainSettings && !TextUtils.isEmpty(domainSettings.getQrCodeUrl())) {
            new QrCodeDecoder(mActivity).showQrCode(domainSettings.getQrCodeUrl(), qrCodeView, 300, 300);
        } else {
            loadDomainQrCode();
        }

    }

    private void loadDomainQrCode() {
        DomainManager.getInstance().loadDomainSettings(AtworkApplication.baseContext, true, new OrganizationSettingsLoader.DomainSettingsCallback() {

            @Override
            public void onDomainSettings(DomainSettings domainSettings) {

                // An empty URL in the loaded settings leaves the image view blank, and
                // onDomainSettingsError also draws nothing.
                if(!TextUtils.isEmpty(domainSettings.getQrCodeUrl())){
                    new QrCodeDecoder(mActivity).showQrCode(domainSettings.getQrCodeUrl(), qrCodeView, 300, 300);
                }

            }

            @Override
            public void onDomainSettingsError() {

            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // Server failures go to ErrorHandleUtil, and no QR code is drawn.
                ErrorHandleUtil.handleError(errorCode, errorMsg);

            }
        });
    }

    @Override
    protected void bindViews(View rootView) {
        qrCodeView = (ImageView) rootView.findViewById(R.id.iv_qrcode);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backView = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
    }

    private void registerListener() {
        backView.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the host activity and plays the slide-to-the-right exit transition.
        // overridePendingTransition is called right after finish so that it applies to this close.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }
}
