/*
 * Shows a pop-up panel for a link in one of three states: loading, a parsed article card, or a
 * no-match message. Each show method makes this view visible and leaves exactly one of the three
 * child panels visible. A tap forwards the last article passed to showArticle to the share
 * listener, but only while the card is on screen. hideView hides the whole panel without changing
 * the child states.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.utils.ImageLoaderHelper;

public class PopLinkTranslatingView extends RelativeLayout{

    /**
     * Last item given to showArticle and the one a tap shares; it may be null.
     */
    private ArticleItem mArticleItem;

    private OnShareLinkClickListener shareLinkListener;

    private View loadingView;

    private View urlCardView;

    private TextView titleView;

    private ImageView coverView;

    private TextView contentView;

    private View notMatchView;

    public PopLinkTranslatingView(Context context) {
        super(context);
        initView();
    }

    public PopLinkTranslatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopLinkTranslatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnShareLinkClickListener(OnShareLinkClickListener listener) {
        this.shareLinkListener = listener;
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.component_pop_link_translating_window, this);

        loadingView = rootView.findViewById(R.id.pb_loading);
        urlCardView = rootView.findViewById(R.id.rl_url_card);
        titleView = (TextView) urlCardView.findViewById(R.id.tv_title);
        coverView = (ImageView) urlCardView.findViewById(R.id.iv_cover);
        contentView = (TextView) urlCardView.findViewById(R.id.tv_content);
        notMatchView = rootView.findViewById(R.id.not_match_view);

        setOnClickListener(v -> {
            // isShown also checks ancestors, so a tap does nothing while the card, this view or
            // any parent is hidden.
            if (shareLinkListener != null && urlCardView.isShown()) {
                shareLinkListener.onShareLinkClick(mArticleItem);
            }
        });
    }

    public boolean isShowing() {
        // Because isShown includes this view, all three checks are false after hideView.
        return loadingView.isShown() || urlCardView.isShown() || notMatchView.isShown();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        urlCardView.setVisibility(GONE);
        notMatchView.setVisibility(GONE);
    }

    /**
     * With a null item, the card is shown but keeps the text and cover it held before, and a later
     * tap passes null.
     */
    public void showArticle(ArticleItem articleItem) {
        mArticleItem = articleItem;
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        urlCardView.setVisibility(VISIBLE);
        notMatchView.setVisibility(GONE);
        setContent(articleItem);
    }

    public void showNotMatch() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        urlCardView.setVisibility(GONE);
        notMatchView.setVisibility(VISIBLE);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    private void setContent(ArticleItem articleItem) {
        if (articleItem == null) {
            return;
        }

        titleView.setText(articleItem.title);
        contentView.setText(articleItem.summary);

        // The rounded placeholder icon stays in place until the cover loads.
        ImageLoaderHelper.displayImage(articleItem.mCoverUrl, coverView, ImageLoaderHelper.createRoundedOptions(R.mipmap.icon_copy_chat), null);

    }

    public interface OnShareLinkClickListener {
        void onShareLinkClick(ArticleItem articleItem);
    }
}
