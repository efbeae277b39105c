/*
 * Shows the first article of an article message as a card with a title, time, cover image and
 * summary, and opens that article when the card is tapped. The constructor inflates the layout and
 * sizes the cover to the screen width. bindMessage fills the views and stores the article that the
 * click handler later passes, with the session, to ArticleHelper.openArticle.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.DateFormatter;
import com.selnotro.atwork.utils.ToastUtil;
import com.melletix.k9.activity.setup.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SingleImageArticleItemView extends LinearLayout implements ChatItem {

    private ArticleChatMessage articleMessage;
    private TextView titleView;
    private TextView timeView;
    private ImageView coverView;
    private TextView summaryView;
    private TextView readButton;
    private ArticleItem articleItem;
    private LinearLayout articleLayout;
    private Context mContext;
    private Session session;

    public SingleImageArticleItemView(Context context, Session session) {
        super(context);
        // The views are looked up before the listener is registered, since registerListener
        // attaches to articleLayout. session and mContext are only read when the card is tapped.
        initViews(context);

        this.session = session;
        mContext = context;
        registerListener();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.component_single_imag_article, this);

        titleView = (TextView) root.findViewById(R.id.single_article_title);
        timeView = (TextView) root.findViewById(R.id.single_article_time);
        coverView = (ImageView) root.findViewById(R.id.single_article_cover);
        // The cover is the screen width minus 40dp, with height 5/9 of the width in integer math.
        // For example, if the offset comes to 120px on a 1080px screen, the width is 960 and the
        // height is 960*5/9 = 533.
        int offset = DensityUtil.dip2px(context, 40.00f);
        // 封面宽度为屏幕宽度减去边距, 高宽比 5:9
        int cover_width = DisplayUtil.getScreenWidth(context) - offset;
        coverView.getLayoutParams().width = cover_width;
        coverView.getLayoutParams().height = cover_width * 5 / 9;
        summaryView = (TextView) root.findViewById(R.id.single_article_summary);
        readButton = (TextView) root.findViewById(R.id.single_read_article);
        articleLayout = (LinearLayout) root.findViewById(R.id.single_article_layout);

    }


    @Override
    public void bindMessage(ChatPostMessage newMsgBase) {

        // The message must be an ArticleChatMessage with at least one article, or the cast or
        // get(0) throws. Only index 0 is ever shown.
        articleMessage = (ArticleChatMessage) newMsgBase;
        articleItem = articleMessage.articles.get(0);

        titleView.setText(articleItem.title);
        timeView.setText(DateFormatter.formatTime(AtworkApplication.baseContext, articleItem.createTime));

        summaryView.setText(articleItem.summary);

        ImageLoaderHelper.displayImage(ArticleHelper.getCoverUrl(articleItem), coverView, getDisplayImageOptions());

    }

    /**
     * Builds a new options object on every bind. jA, jB and jC all get the same loading_cover_size
     * drawable.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.fm(true);
        displayBuilder.fl(true);
        displayBuilder.jA(R.mipmap.loading_cover_size);
        displayBuilder.jB(R.mipmap.loading_cover_size);
        displayBuilder.jC(R.mipmap.loading_cover_size);

        return displayBuilder.build();
    }

    private void registerListener() {
        articleLayout.setOnClickListener(v -> onArticleClick());

    }

    private void onArticleClick() {
        // articleItem stays null until the first bind, so a tap before then shows the "article url
        // not configured" toast instead.
        if (articleItem != null) {

            ArticleHelper.openArticle(mContext, session,articleItem);

        } else {


            ToastUtil.showToast(getResources().getString(R.string.article_url_not_config));
        }

    }

    /**
     * Returns null until a message has been bound.
     */
    public String getMsgId() {
        if (articleMessage != null) {
            return articleMessage.deliveryId;
        }
        return null;
    }
}
