/*
 * Builds a header row for the contact list in one of three ways, each through its own factory: a
 * fixed icon with a title, an organization, or a pending application to join an organization. Each
 * factory inflates the themed layout and then sets the avatar, the title and the status button. An
 * organization row becomes a "manager" button that opens the management web page, but only when
 * the user is admin of that organization and no selection mode is active. The applying flag is
 * shared by several methods: once it is set, showMore does nothing. Callers can also toggle
 * selection, the unread count and the dividers.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.component.NewMessageView;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.theme.manager.ThemeColors;
import com.selnotro.theme.manager.ThemeManager;

public class ContactHeadView extends RelativeLayout {

    private ImageView avatarView;

    private TextView titleView;

    private ImageView selectView;

    private ImageView moreView;

    private TextView statusButton;

    /**
     * Set only by showApplying. While it is true, refreshStatusBackground keeps the gray applying
     * background and skips the theme tint.
     */
    private boolean statusApplied = false;

    /**
     * Holds the string resource for the current status, either applying or manager. It starts at
     * -1.
     */
    private int statusTextRes = -1;

    /**
     * Set by both the applying state and the admin manager state. While it is true, showMore
     * leaves the more arrow hidden, so the status button and the arrow never show together.
     */
    private boolean applying = false;

    private RelativeLayout mRlRoot;

    private NewMessageView unreadView;
    private Context mContext;

    private View bottomDividerView;
    private View topBlankView;


    /**
     * Set by ofOrganization after binding and returned by getOrg. It stays null for rows built by
     * the other factories.
     */
    private Organization org;

    /**
     * Private, so the row can only be built through one of the three factories, each of which sets
     * up a consistent state.
     */
    private ContactHeadView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Passing -1 as iconRes hides the avatar and leaves only the title.
     */
    public static ContactHeadView ofResource(Context context, int iconRes, String title) {
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.setHeadAndTitle(iconRes, title);
        return contactHeadView;
    }

    /**
     * org must not be null here, because its logo and name are read before any null check.
     */
    public static ContactHeadView ofOrganization(Context context, UserSelectActivity.SelectMode mode, Organization org) {
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.bindOrganization(org.mLogo, org.mName, mode, org);
        contactHeadView.org = org;
        return contactHeadView;
    }

    public static ContactHeadView ofApplying(Context context, OrgApplyingCheckResponseJson.OrgApplyingItem orgApplyingItem) {
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.showApplying(orgApplyingItem.orgLogo, orgApplyingItem.orgName);
        return contactHeadView;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_item_head, this);
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_head_avatar);
        titleView = (TextView) view.findViewById(R.id.contact_list_head_title);
        selectView = (ImageView) view.findViewById(R.id.contact_list_select);
        unreadView = (NewMessageView) view.findViewById(R.id.v_unread_tip);
        moreView = (ImageView) view.findViewById(R.id.contact_list_head_more);
        statusButton = (TextView) view.findViewById(R.id.btn_status);
        topBlankView = view.findViewById(R.id.item_topview);
        bottomDividerView = view.findViewById(R.id.iv_line_chat_contact);

        // The theme is applied once to the whole inflated tree, before any factory sets content.
        ThemeManager.getInstance().applyTheme((ViewGroup)view);
    }

    /**
     * setTitle hides the status button, so the button is configured and shown after it. If these
     * calls were swapped, the applying label would be hidden.
     */
    private void showApplying(String logo, String name) {
        statusApplied = true;

        ImageLoaderHelper.displayMedia(logo, avatarView, ImageLoaderHelper.createOrgIconOptions());
        setTitle(name);

        statusTextRes = R.string.applying;
        statusButton.setText(R.string.applying);
        statusButton.setBackgroundResource(R.drawable.shape_common_gray);
        statusButton.setVisibility(View.VISIBLE);

        applying = true;

        hideMore();
    }

    private void bindOrganization(String logo, String name, UserSelectActivity.SelectMode selectMode, Organization organization) {
        ImageLoaderHelper.displayMedia(logo, avatarView, ImageLoaderHelper.createOrgIconOptions());
        setTitle(name);
        bindStatus(selectMode, organization);


    }


    /**
     * Does nothing while a status button holds the trailing spot.
     */
    public void showMore() {
        if(applying) {
            return;
        }

        moreView.setVisibility(VISIBLE);
    }

    public void hideMore() {
        moreView.setVisibility(GONE);
    }

    public void showSelect() {
        selectView.setVisibility(VISIBLE);
    }

    public void select() {
        selectView.setImageResource(R.mipmap.icon_selected);
    }

    public void deselect() {
        selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
    }

    /**
     * -1 is the value that means there is no icon.
     */
    private void setHeadAndTitle(int iconRes, String title) {
        if( -1 == iconRes) {
            avatarView.setVisibility(GONE);
        } else {
            avatarView.setImageResource(iconRes);
        }
        setTitle(title);
    }

    /**
     * The status button is hidden on every title change. Callers that need the button show it
     * again afterwards.
     */
    private void setTitle(String title) {
        statusButton.setVisibility(GONE);

        titleView.setText(title);
        refreshStatusBackground();
    }

    public Organization getOrg() {
        return org;
    }

    /**
     * Tints the button's current background with theme colour c13. Rows in the applying state are
     * skipped so their gray shape stays as it is.
     */
    public void refreshStatusBackground() {
        if(!statusApplied) {
            Drawable drawable = statusButton.getBackground();
            ThemeManager.getInstance().tintDrawable(drawable, ThemeColors.getColor("c13"));
        }
    }

    private void bindStatus(UserSelectActivity.SelectMode selectMode, Organization org) {
        // All three conditions must hold: an organization is present, the mode is NO_SELECT, and
        // the user is admin of that organization. In any other case the button stays hidden.
        if (org != null && selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT) && org.isAdmin(getContext())) {
            statusTextRes = R.string.manager;
            statusButton.setVisibility(VISIBLE);

            applying = true;
            hideMore();

            statusButton.setOnClickListener(v -> {
                // The management URL template is filled with the organization code. The page opens
                // in WebViewActivity with sharing turned off, started from the context the row was
                // built with.
                String url = String.format(ApiEndpoints.getInstance().getOrgManagementUrl(), org.mOrgCode);
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url)
                        .setNeedShare(false);
                Intent intent = WebViewActivity.getIntent(mContext, webViewControlAction);
                mContext.startActivity(intent);
            });


        }
    }

    private void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setUnreadNum(int unreadNum) {
        unreadView.setNum(unreadNum);
    }

    public void setBottomDividerVisible(boolean visible) {
        ViewUtils.setVisible(bottomDividerView, visible);
    }

    public void setTopBlankViewVisible(boolean visible) {
        ViewUtils.setVisible(topBlankView, visible);
    }

    public TextView getBtnStatus() {
        return statusButton;
    }

    public ImageView getContactListHeadAvatar() {
        return avatarView;
    }

    public RelativeLayout getRlRoot () { return mRlRoot; }
}
