/*
 * Builds one ImageArticleItemView row per article for a list view, leaving out the first article
 * of the list it is handed. setArticles copies the remaining articles into the adapter's own list
 * and asks the view to redraw. getView then reuses a recycled row when it is an
 * ImageArticleItemView and binds the article at that position.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.modules.chat.component.ImageArticleItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a multi-article message after the first (which shows as the cover), one row each.
 */
public class ArticleItemAdapter extends BaseAdapter {

    private final Context context;
    private final Session session;
    private final List<ArticleItem> articles = new ArrayList<>();

    public ArticleItemAdapter(Context context, Session session) {
        this.context = context;
        this.session = session;
    }

    public void setArticles(List<ArticleItem> all) {
        articles.clear();
        // A null, empty or one-item list keeps nothing, so there are zero rows; with 3 articles,
        // indexes 1 and 2 are kept.
        if (null != all && 1 < all.size()) {
            // subList is a view of the caller's list; addAll copies its items, so later changes to
            // that list don't reach the rows.
            articles.addAll(all.subList(1, all.size()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public ArticleItem getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setArticles replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row of any other class is not reused; a new row is built with the session.
        ImageArticleItemView itemView = convertView instanceof ImageArticleItemView ? (ImageArticleItemView) convertView : new ImageArticleItemView(context, session);
        itemView.bindArticle(getItem(position));
        return itemView;
    }
}
