/*
 * Builds a bottom popup with one row per external share target and a cancel row. A Builder fills
 * the fields directly, and prepare() then inflates the rows. A tapped row asks ShareManager for a
 * sharer of its type, hands it the article, and closes the popup. The activity must be set before
 * prepare(), which uses it to inflate the views, and the sharer also receives it.
 */
package com.selnotro.atwork.modules.web.component;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.manager.share.ShareManager;

import java.util.List;

/**
 * A sheet at the bottom of the screen offering the ways to share an article outside the app
 * (WeChat, moments, QQ, QZone, Weibo); a tap shares it through ShareManager and closes the sheet.
 */
public class ShareDialog extends PopupWindow {

    /**
     * Used both to inflate the sheet's views and as the context passed to ShareManager; prepare
     * fails without it.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private List<Organization> mOrganizations;
    /**
     * The item every row shares when tapped.
     */
    private ArticleItem mArticle;
    private ShareChatMessage.ShareType mShareType;
    private boolean mHookable;
    private boolean mHookingFloatMode;

    public static Builder builder() {
        return new Builder();
    }

    public void setHookingFloatMode(boolean hookingFloatMode) {
        mHookingFloatMode = hookingFloatMode;
    }

    /**
     * Builds the sheet's rows; call before showing it.
     */
    public void prepare() {
        // Inflated with no parent because it becomes the popup's own content view.
        View root = LayoutInflater.from(mActivity).inflate(R.layout.dialog_share, null);
        LinearLayout items = root.findViewById(R.id.share_items);
        // The rows appear in the order they are added here.
        addItem(items, R.string.share_to_wechat, ExternalShareType.ShareType.WXSession);
        addItem(items, R.string.share_to_moments, ExternalShareType.ShareType.WXTimeLine);
        addItem(items, R.string.share_to_qq, ExternalShareType.ShareType.QQ);
        addItem(items, R.string.share_to_qzone, ExternalShareType.ShareType.QZONE);
        addItem(items, R.string.share_to_weibo, ExternalShareType.ShareType.WbShare);
        root.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        setContentView(root);
        // Full width and only as tall as its rows, so it sits as a strip along the screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Being focusable and touchable outside lets a tap outside the sheet, or the back key,
        // dismiss it.
        setOutsideTouchable(true);
    }

    private void addItem(LinearLayout items, int label, ExternalShareType.ShareType type) {
        // Inflating against the container without attaching gives the row its layout params; the
        // row is added at the end of this method.
        TextView item = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_share, items, false);
        item.setText(label);
        // The tag keeps the share type on the view.
        item.setTag(type);
        item.setOnClickListener(v -> {
            ExternalShareType sharer = ShareManager.getInstance().createShareType(mActivity, type);
            // When ShareManager returns no sharer, nothing is shared, but the sheet still closes.
            if (null != sharer) {
                sharer.share(mArticle);
            }
            dismiss();
        });
        items.addView(item);
    }

    /**
     * Each setter writes straight into one sheet created with the builder, so unset fields stay
     * null or false.
     */
    public static class Builder {

        private final ShareDialog mDialog = new ShareDialog();

        public Builder activity(Activity activity) {
            mDialog.mActivity = activity;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            mDialog.mFragment = fragment;
            return this;
        }

        public Builder organizations(List<Organization> organizations) {
            mDialog.mOrganizations = organizations;
            return this;
        }

        public Builder article(ArticleItem article) {
            mDialog.mArticle = article;
            return this;
        }

        public Builder shareType(ShareChatMessage.ShareType shareType) {
            mDialog.mShareType = shareType;
            return this;
        }

        public Builder hookable(boolean hookable) {
            mDialog.mHookable = hookable;
            return this;
        }

        public ShareDialog build() {
            // Returns the same instance every time, so two build calls yield one shared sheet;
            // prepare() must still be called before it is shown.
            return mDialog;
        }
    }
}
