/*
 * Hosts the organization invite screen and shows its share sheet. createFragment keeps a reference
 * to the OrgShareInviteFragment it returns, and initView lays a half-transparent black overlay
 * over the whole content. When the fragment calls shareArticle, the enabled organizations are
 * loaded first. A ShareDialog for an OrgInviteBody share is then built around the article and
 * anchored at the bottom of the fragment container. The overlay stays visible until that dialog is
 * dismissed.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.aboutatwork.fragment.OrgShareInviteFragment;
import com.selnotro.atwork.modules.web.component.ShareDialog;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.List;

public class OrgInviteShareActivity extends SingleFragmentActivity {

    /**
     * Set in createFragment and passed to the ShareDialog builder, so shareArticle assumes
     * createFragment has already run.
     */
    private OrgShareInviteFragment inviteFragment;
    private View mLayout;

    private View mTransparentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mLayout = findViewById(R.id.fragmentContainer);
        mTransparentView = new View(this);
        mTransparentView.setBackgroundColor(Color.BLACK);
        mTransparentView.setAlpha(0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView stacks the overlay above the existing content, so at 0.5 alpha it dims
        // the screen behind the share dialog. It starts GONE, and only shareArticle makes it
        // visible.
        addContentView(mTransparentView, layoutParams);
        mTransparentView.setVisibility(View.GONE);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, OrgInviteShareActivity.class);
    }


    @Override
    protected Fragment createFragment() {
        inviteFragment = new OrgShareInviteFragment();
        return inviteFragment;
    }

    public void shareArticle(ArticleItem articleItem) {
        OrganizationManager.getInstance().loadEnabledOrganizations(this, (List<Organization> organizations) -> {
            ShareDialog shareDialog = ShareDialog.builder().activity(this).fragment(inviteFragment).organizations(organizations).article(articleItem)
                    .shareType(ShareChatMessage.ShareType.OrgInviteBody)
                    .hookable(false)
                    .build();
            shareDialog.setHookingFloatMode(false);
            shareDialog.prepare();

            // Anchored to the fragment container at the bottom and centred horizontally, with no
            // offset.
            shareDialog.showAtLocation(mLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            mTransparentView.setVisibility(View.VISIBLE);

            shareDialog.setOnDismissListener(() -> mTransparentView.setVisibility(View.GONE));
        });
    }
}
