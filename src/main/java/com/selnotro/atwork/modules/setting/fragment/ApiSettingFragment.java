/*
 * Lets the user edit the API address, admin URL and domain id. initViews fills the three fields
 * from the current AppConfig2 values. The save button writes the values back to AppConfig2, to the
 * BeeWorksManager config and to ApiSettingShareInfo, then closes the activity. Saving requires all
 * three fields to be non-empty.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksManager;
import com.selnotro.atwork.infrastructure.shared.ApiSettingShareInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

public class ApiSettingFragment extends BaseFragment {

    private TextInputEditText apiAddressInput;
    private TextInputEditText adminUrlInput;
    private TextInputEditText domainIdInput;
    private Button saveButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_api_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs saveButton, which initViews assigns, to be set before this call.
        registerListener();
    }

    @Override
    protected void initViews(View view) {
        apiAddressInput = view.findViewById(R.id.et_api_address);
        adminUrlInput = view.findViewById(R.id.et_admin_url);
        domainIdInput = view.findViewById(R.id.et_domain_id);
        saveButton = view.findViewById(R.id.save);

        apiAddressInput.setText(AppConfig2.apiUrl);
        adminUrlInput.setText(AppConfig2.adminUrl);
        domainIdInput.setText(AppConfig2.DOMAIN_ID);
    }

    private void registerListener() {
        saveButton.setOnClickListener(v -> {

            String apiAddress = apiAddressInput.getText().toString();
            String adminUrl = adminUrlInput.getText().toString();
            String domainId = domainIdInput.getText().toString();

            // TextUtils.isEmpty only rejects empty text, so input made only of spaces still
            // passes.
            if (!TextUtils.isEmpty(apiAddress) && !TextUtils.isEmpty(adminUrl) && !TextUtils.isEmpty(domainId)) {
                // The new values go to three places: the static AppConfig2 fields, the live
                // BeeWorksManager config and ApiSettingShareInfo. Each of them ends up holding the
                // same three values.
                AppConfig2.apiUrl = apiAddress;
                AppConfig2.adminUrl = adminUrl;
                AppConfig2.DOMAIN_ID = domainId;


                BeeWorksManager.getInstance().config.apiUrl = apiAddress;
                BeeWorksManager.getInstance().config.adminUrl = adminUrl;
                BeeWorksManager.getInstance().config.domainId = domainId;

                // Uses the hosting activity as the Context when storing the values.
                ApiSettingShareInfo.getInstance().setApiUrl(mActivity, apiAddress);
                ApiSettingShareInfo.getInstance().setAdminUrl(mActivity, adminUrl);
                ApiSettingShareInfo.getInstance().setDomainId(mActivity, domainId);

                // Shows "saved successfully" and closes the screen. When input is missing, the
                // screen stays open and a toast asks for the api address, adminUrl and domainId.
                ToastUtil.showToast("保存成功");
                mActivity.finish();
            } else {
                ToastUtil.showToast("请输入完整api地址, adminUrl, domainId");
            }


        });
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the hosting activity directly.
        mActivity.finish();
        return false;
    }
}
