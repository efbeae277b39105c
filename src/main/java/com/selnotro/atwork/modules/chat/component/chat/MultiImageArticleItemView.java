/*
 * Renders an article message that holds several articles. The first article appears as a large
 * cover image with its title, and the full list goes into a list view backed by an adapter. The
 * constructor inflates the layout, sizes the cover, creates the adapter and then wires the cover
 * click. Clicking the cover opens the first article of the message stored by bindMessage, using
 * the session given at construction. bindMessage expects an ArticleChatMessage with at least one
 * article, since it reads element zero directly.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.chat.adapter.ArticleItemAdapter;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.melletix.k9.activity.setup.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MultiImageArticleItemView extends LinearLayout implements ChatItem {

    private ListView listView;
    private ArticleItemAdapter adapter;
    private ImageView coverView;
    private TextView firstArticleText;
    /**
     * Assigned only by bindMessage; read by the cover click handler and by getMsgId.
     */
    private ArticleChatMessage articleMessage;
    private Session session;
    private Context mContext;

    public MultiImageArticleItemView(Context context, Session session) {
        super(context);
        initView(context);
        // Must come after initView, because the adapter is attached to the list view that initView
        // looks up.
        initAdapter(session);
        this.session = session;
        this.mContext = context;
        registerListener();
    }

    private void registerListener() {
        coverView.setOnClickListener(v -> {
            // Only the first article is reachable from the cover. A null first entry shows a toast
            // instead of opening anything.
            ArticleItem articleItem = articleMessage.articles.get(0);
            if(null != articleItem) {
                ArticleHelper.openArticle(mContext, session, articleItem);
            } else {
                ToastUtil.showToast(getResources().getString(R.string.article_url_not_config));
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_multi_image_article, this);
        coverView = view.findViewById(R.id.multi_image_article_cover);
        // dip2px converts 40 dp to pixels for this display, so the subtracted margin grows with
        // screen density.
        int padding = DensityUtil.dip2px(context, 40.0f);
        // cover spans the screen width minus padding
        int width = DisplayUtil.getScreenWidth(context) - padding;
        coverView.getLayoutParams().width = width;
        // The height keeps a 9:5 width-to-height ratio and multiplies before dividing. For
        // example, width 960 gives 960*5 = 4800, and 4800/9 = 533 after integer division.
        coverView.getLayoutParams().height = width * 5/9;
        listView = view.findViewById(R.id.multi_image_article_list_view);
        firstArticleText = view.findViewById(R.id.first_image_article_text);
    }

    private void initAdapter(Session session) {
        adapter = new ArticleItemAdapter(getContext(), session);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        articleMessage = (ArticleChatMessage) message;
        // The adapter receives the whole list, first article included, while the title and cover
        // below come from element zero.
        adapter.setArticles(articleMessage.articles);
        firstArticleText.setText(articleMessage.articles.get(0).title);
        // Display options are rebuilt on every bind by getDisplayImageOptions.
        ImageLoaderHelper.displayImage(ArticleHelper.getCoverUrl(articleMessage.articles.get(0)), coverView, getDisplayImageOptions());
    }

    /**
     * Returns null until a message has been bound.
     */
    public String getMsgId() {
        if(articleMessage != null) {
            return articleMessage.deliveryId;
        } else {
            return null;
        }
    }

    /**
     * Creates a new options object on each call. It passes true to two builder calls and the same
     * loading cover mipmap to three others.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.fm(true);
        builder.fl(true);
        builder.jA(R.mipmap.loading_cover_size);
        builder.jB(R.mipmap.loading_cover_size);
        builder.jC(R.mipmap.loading_cover_size);

        return builder.build();
    }
}
