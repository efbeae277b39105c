/*
 * Drives the organization invite screen: a list of share options, the name of the chosen
 * organization and a switch link. initData fills the list from two resource arrays. It then
 * asynchronously loads the current organization into the organization field, and a count that
 * decides whether the switch link is visible. Switching replaces that field from a picker dialog,
 * and item clicks read it: one item fetches a QR link and hands an invite article to the host
 * OrgInviteShareActivity to share, and the other opens the invite page in a web view. Clicks do
 * nothing until an organization has been loaded.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.data.service.MemberCountManager;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.qrcode.QrcodeApi;
import com.selnotro.atwork.component.OrgSwitchDialogFragment;
import com.selnotro.atwork.infrastructure.beeworks.CopyrightUtil;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.CommonSettingAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public class OrgShareInviteFragment extends BaseFragment {

    private View mLayout;
    private ImageView backView;
    private TextView mTvTitle;
    private ListView listView;
    private TextView orgNameView;
    private TextView switchView;
    private TextView copyrightView;
    /**
     * Labels from org_share_invite_array. They also serve as the click keys, so an entry acts only
     * if it equals one of the two strings compared in the item listener.
     */
    private String[] shareItems;
    private CommonSettingAdapter adapter;
    /**
     * Icons matching shareItems by position; the array is obtained in initData and recycled in
     * onDestroy.
     */
    private TypedArray shareItemIcons;
    /**
     * The organization that invites are built for. It is null until loadCurrentOrganization
     * answers, and is then replaced by any pick in the switch dialog.
     */
    private Organization organization;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_org_share_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired here, but the organization they need only arrives after initData
        // runs in onActivityCreated.
        registerListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the TypedArray obtained in initData.
        this.shareItemIcons.recycle();
    }

    @Override
    protected void bindViews(View view) {
        mLayout = view.findViewById(R.id.org_share_invite_layout);
        backView = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        listView = (ListView) view.findViewById(R.id.lw_org_invite);
        orgNameView = (TextView) view.findViewById(R.id.tv_org_name);
        switchView = (TextView) view.findViewById(R.id.tv_switch);
        copyrightView = (TextView) view.findViewById(R.id.tv_about_copyright_common);
    }


    private void initData() {
        shareItems = this.getResources().getStringArray(R.array.org_share_invite_array);
        shareItemIcons = this.getResources().obtainTypedArray(R.array.org_share_invite_img_array);
        adapter = new CommonSettingAdapter(mActivity, shareItems, shareItemIcons);
        mTvTitle.setText(R.string.org_invite_to_share);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        copyrightView.setText(CopyrightUtil.getCopyright(AtworkApplication.baseContext, true));



        // Fills both the name label and the organization field, and the field being set is what
        // lets item clicks proceed.
        OrganizationManager.getInstance().loadCurrentOrganization(getActivity(), new OrganizationManager.OrganizationCallback() {
            @Override
            public void onOrganization(Organization org) {
                orgNameView.setText(org.mName);
                organization = org;
            }
        });

        MemberCountManager.getInstance().loadMemberCount(LoginUserInfo.getInstance().getLoginUserId(getActivity()), new MemberCountManager.MemberCountCallback() {
            @Override
            public void onSuccess(int count) {
                // A count of 1 or less (for example 0 or 1) hides the switch link, and 2 or more
                // shows it.
                if (1 >= count) {
                    switchView.setVisibility(View.GONE);
                } else {
                    switchView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void registerListener() {

        backView.setOnClickListener( view -> onBackPressed() );

        switchView.setOnClickListener( view -> {
            OrganizationManager.getInstance().loadOrganizations(getActivity(), args -> {
                // Nothing happens when the load returns no arguments or an empty list; otherwise
                // the first argument is taken as the organization list.
                if (null == args) {
                    return;
                }
                List<Organization> organizationList = (List<Organization>) args[0];
                if (CollectionUtil.isEmpty(organizationList)) {
                    return;
                }
                final OrgSwitchDialogFragment dialogFragment = new OrgSwitchDialogFragment();
                dialogFragment.setTypeAndTitle(0, getString(R.string.switch_orgs));
                dialogFragment.setOrganizations(organizationList);
                // A pick only changes this screen: the dialog closes, a VPN connection to the
                // picked organization's code is started with an empty callback, and the label and
                // organization field are updated for later invites.
                dialogFragment.setOrgSelectedListener(organization -> {
                    dialogFragment.dismiss();
                    //  switch org
                    com.selnotro.atwork.modules.vpn.manager.VpnManager.connectVpn(organization.mOrgCode, () -> { });
                    orgNameView.setText(organization.mName);
                    OrgShareInviteFragment.this.organization = organization;
                });
                dialogFragment.show(getFragmentManager(), "org_switch");
            });
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dispatch compares the clicked label's text with localized strings, so renaming a
            // string resource without also changing the array breaks the match.
            String content = (String) parent.getItemAtPosition(position);
            // User info is read before the null check and captured for the async callbacks below,
            // where its name starts the summary.
            final BasicUserInfo userInfo = LoginUserInfo.getInstance().getLoginUserBasic(mActivity);
            if (null == organization) {
                return;
            }

            if (getString(R.string.org_share_invite_member).equals(content)) {
                // Asks for a QR link for the organization's code. On success, an article is built
                // that carries the link, the logo as cover, and the organization's code, owner,
                // avatar, name and domain.
                QrcodeApi.getInstance().loadQrcode(mActivity, organization.mOrgCode, new QrcodeApi.QrcodeCallback() {
                    @Override
                    public void onQrcodeUrl(final String url) {
                        // Loads the current organization again. The article fields use the
                        // organization field chosen on this screen, matching the QR link.
                        OrganizationManager.getInstance().loadCurrentOrganization(mActivity, currentOrg -> {
                            // isAdded guards getString and mActivity, because the nested callbacks
                            // can return after the fragment has left its activity; a detached
                            // fragment builds no article.
                            if (isAdded()) {
                                final ArticleItem articleItem = new ArticleItem();
                                articleItem.url = url;
                                articleItem.coverMediaId = organization.mLogo;
                                articleItem.title = String.format(getString(R.string.invite_you_to_join), organization.mName);
                                articleItem.summary = userInfo.mName
                                        + String.format(getString(R.string.invite_to_join_org_summary), organization.mName);
                                articleItem.mOrgCode = organization.mOrgCode;
                                articleItem.mOrgOwner = organization.mAdminId;
                                articleItem.mOrgAvatar = organization.mLogo;
                                articleItem.mOrgName = organization.mName;
                                articleItem.mOrgDomainId = organization.mDomainId;
                                ((OrgInviteShareActivity) mActivity).shareArticle(articleItem);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // A failure only shows a toast, and no article is built.
                        ToastUtil.showToast(getString(R.string.get_org_qr_url_fail));
                    }
                });
            } else if (getString(R.string.org_qrcode_invite_member).equals(content)) {
                // The invite URL template takes the org code first and then the app name.
                // Uri.encode escapes the app name so that, for example, a space becomes %20 inside
                // the URL.
                String orgLoadUrl = String.format(ApiEndpoints.getInstance().getOrgInviteUrl(),
                        organization.mOrgCode,
                        Uri.encode(getString(R.string.app_name)));
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(orgLoadUrl).setHideTitle(true);
                startActivity(WebViewActivity.getIntent(getActivity(), webViewControlAction));
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
