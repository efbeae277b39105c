/*
 * Reads a typed address, fetches that page on a background thread, and pulls its title,
 * description and og:image out with regular expressions. OK checks the text, shows loading and
 * calls translate. The AsyncTask in translate builds an ArticleItem and shows it, or shows no
 * match. A tap on the card copies the item into a BingHyperlink, hands it to BingComposeFragment
 * and dismisses. The translating view is the only state these steps share.
 */
package com.selnotro.atwork.modules.bing.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.modules.bing.fragment.BingComposeFragment;
import com.selnotro.atwork.modules.chat.component.PopLinkTranslatingView;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks for a link to put under the bing being written. OK translates it in PopLinkTranslatingView:
 * loading while the page is read, then its card (the page's title, description and image) or no
 * match; a tap on the card adds the link, which reaches the compose screen by its broadcast.
 */
public class LinkTranslatePopFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        final EditText urlInput = new EditText(getActivity());
        urlInput.setHint("https://");
        final PopLinkTranslatingView translatingView = new PopLinkTranslatingView(getActivity());
        // The result area stays hidden until OK shows either loading or no match.
        translatingView.hideView();
        // The card's four fields are copied one by one; any that the page lacked, such as summary
        // or cover, stay null on the hyperlink.
        translatingView.setOnShareLinkClickListener(articleItem -> {
            BingHyperlink hyperlink = new BingHyperlink();
            hyperlink.mUrl = articleItem.url;
            hyperlink.mTitle = articleItem.title;
            hyperlink.mSummary = articleItem.summary;
            hyperlink.mCoverUrl = articleItem.mCoverUrl;
            BingComposeFragment.addHyperlinkAndBroadcast(hyperlink);
            dismiss();
        });
        column.addView(urlInput);
        column.addView(translatingView);
        // OK is built with a null listener. The real handler is set once the dialog is shown,
        // because getButton has no button to return before that.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(column)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // OK keeps the dialog open: the card that comes up is what adds the link
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String url = urlInput.getText().toString().trim();
            // Text that the chat's URL check rejects shows no match at once, and no request is
            // made.
            if (!ChatTextManager.getDefaultInstance().isUrl(url)) {
                translatingView.showNotMatch();
                return;
            }
            translatingView.showLoading();
            translate(url.contains("://") ? url : "http://" + url, translatingView);
        }));
        return dialog;
    }

    @SuppressLint("StaticFieldLeak")
    private static void translate(String url, PopLinkTranslatingView translatingView) {
        // The task runs on THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks in
        // the default serial queue. onPostExecute updates the view on the main thread.
        new AsyncTask<Void, Void, ArticleItem>() {
            @Override
            protected ArticleItem doInBackground(Void... voids) {
                ApiResponse response = HttpClient.getInstance().getHttp(url);
                // A failed request and a page without a title tag both end as no match. Only the
                // title is required; summary and cover may come back null.
                String title = response.isNetSuccess() ? find(response.result, "<title[^>]*>([^<]*)</title>") : null;
                if (null == title) {
                    return null;
                }
                ArticleItem item = new ArticleItem();
                item.url = url;
                // Html.fromHtml decodes entities, so a title of "A &amp; B" is stored as "A & B".
                item.title = Html.fromHtml(title).toString().trim();
                // The tag matches when its name or property is description or og:description and
                // that attribute comes before content. The first such tag in the page wins.
                item.summary = find(response.result, "<meta[^>]+(?:name|property)=\"(?:og:)?description\"[^>]+content=\"([^\"]*)\"");
                // The og:image value is stored as written in the page, without resolving it
                // against the page's address.
                item.mCoverUrl = find(response.result, "<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]*)\"");
                return item;
            }

            @Override
            protected void onPostExecute(ArticleItem item) {
                if (null == item) {
                    translatingView.showNotMatch();
                } else {
                    translatingView.showArticle(item);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The pattern's first group in the page, case ignored; null when it is not there. */
    private static String find(String page, String regex) {
        // A null body is matched as empty text, so find returns null instead of throwing.
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(null == page ? "" : page);
        return matcher.find() ? matcher.group(1) : null;
    }
}
