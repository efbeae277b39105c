/*
 * Builds a clickable chat card for one article, showing its title and cover image, and opens the
 * article when tapped. The constructor inflates the layout and fixes the session the click handler
 * will use. The cover stays a placeholder until bindArticle supplies an article. A tap before
 * binding shows a toast instead of opening anything.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * <b>功能描述：</b>点击跳转图文详情，仅支持在聊天中使用 <br>
 */

public class ImageArticleItemView extends RelativeLayout {
    private ArticleItem mArticleItem;
    private TextView mTitleView;
    private ImageView articleImage;

    public ImageArticleItemView(Context context, Session session) {
        super(context);
        initView();
        bindClickListener(session);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent attaches the layout's views directly under this
        // RelativeLayout.
        View rootView = inflater.inflate(R.layout.component_multi_image_article_item, this);
        mTitleView = (TextView) rootView.findViewById(R.id.article_title);
        articleImage = (ImageView) rootView.findViewById(R.id.article_image);
        // Placeholder shown until bindArticle loads the real cover.
        articleImage.setImageResource(R.mipmap.bg_avatar);
    }


    private void bindClickListener(Session session) {
        // The session captured here is the one used for every later open, whatever article is
        // bound afterwards.
        setOnClickListener(v -> {
            // Tap feedback: a light grey background for 200 ms, then colour 0, which is fully
            // transparent.
            setBackgroundColor(Color.rgb(220, 220, 220));
            new Handler().postDelayed(() -> {
                setBackgroundColor(0);
            }, 200);
            if (null != mArticleItem) {
                ArticleHelper.openArticle(getContext(), session, mArticleItem);
            } else {
                ToastUtil.showToast(getResources().getString(R.string.article_url_not_config));
            }

        });
    }

    /**
     * articleItem must be non-null, since its title is read straight away; the stored item is what
     * the click handler opens.
     */
    public void bindArticle(ArticleItem articleItem) {
        mArticleItem = articleItem;
        mTitleView.setText(articleItem.title);
        ImageLoaderHelper.displayImage(ArticleHelper.getCoverUrl(articleItem), articleImage, ImageLoaderHelper.createRoundedOptions(R.mipmap.loading_icon_square));
    }
}
