/*
 * Fetches an article for a media id after an 800 ms delay and reports each stage through
 * ArticleCallback: onPrepared when a request starts, onFetching before each query, then
 * onArticleReceived or, once retries run out, onFailed followed two seconds later by onPrepared
 * again. The static requestId is shared state. Each requestArticle call replaces it, and every
 * task compares its own token against it before acting, so only the latest request reaches the
 * callback. Nothing is requested while burn-after-reading mode is enabled.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

import java.util.UUID;

public class ArticleRequestHelper {

    /**
     * Token of the most recent request, null until the first one; any task holding a different
     * token stops at its next isLegal check.
     */
    public static String requestId = null;

    /**
     * 获取文章结果, 并返回给 callback 处理, 失败时重试
     */
    public static void requestArticle(Context context, String mediaId, ArticleCallback callback){
        /** 若需处理阅后即焚, 则不处理文章 */
        if(null == callback || BurnMessageHelper.isBurnEnabled()) {
            return;
        }

        // Replacing the token here makes every earlier task stale, including one still waiting in
        // the handler queue.
        requestId = UUID.randomUUID().toString();

        callback.onPrepared();

        // The Handler binds to the calling thread's Looper, so the caller must be on a Looper
        // thread and the task runs there.
        Handler handler = new Handler();
        ArticleFetchTask task = new ArticleFetchTask(context, requestId, mediaId, callback);
        // Because of the 800 ms delay, when calls come in quick succession only the last one
        // queries, since earlier tasks find their token outdated when they run.
        handler.postDelayed(task, 800);
    }

    private static class ArticleFetchTask implements Runnable{
        private ArticleCallback callback;
        private Context mContext;
        private String requestToken;
        private String mediaId;
        /**
         * Counts retries after failures; with the limit of 3 in onFail, one request makes at most
         * four queries before onFailed.
         */
        private int retryCount = 0;

        public ArticleFetchTask(Context context, String requestToken, String mediaId, ArticleCallback callback){
            this.mContext = context;
            this.requestToken = requestToken;
            this.mediaId = mediaId;
            this.callback = callback;
            retryCount = 0;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
            fetchArticle();
        }

        /**
         * After the final failure, waits 2000 ms and, if this is still the latest request, calls
         * onPrepared to return the callback to its ready state.
         */
        private void scheduleCallbackReset(){
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if(!isLegal()){
                    return;
                }


                callback.onPrepared();
                retryCount = 0;
            }, 2000);
        }

        /** 只处理最近一次发起的请求 */
        private boolean isLegal(){
            return null != requestId && requestId.equals(requestToken);
        }

        private void fetchArticle(){
            // If ChatTextManager's canRequest refuses this media id, no callback fires and the
            // state set by onPrepared remains.
            if(!isLegal() || !ChatTextManager.getDefaultInstance().canRequest(mediaId)) {
                return;
            }

            callback.onFetching();
            MessageApi.queryArticle(mContext, mediaId, new MessageApi.OnArticleListener() {

                @Override
                public void onSuccess(final ArticleItem articleItem) {
                    if(!isLegal()) {
                        return;
                    }

                    callback.onArticleReceived(articleItem);
                    retryCount = 0;
                }

                @Override
                public void onFail(final int errorCode, final String errorMsg) {
                    if(!isLegal()) {
                        return;
                    }

                    // Retries start at once with no delay: failures 1, 2 and 3 each trigger a new
                    // fetchArticle, which repeats both checks and onFetching. The fourth failure
                    // finds retryCount at 3 and reports onFailed.
                    if(retryCount < 3) {
                        retryCount++;
                        fetchArticle();
                    } else  {
                        callback.onFailed();
                        scheduleCallbackReset();
                    }
                }

            });
        }


    }

    /**
     * In a request's life the calls come in this order: onPrepared, onFetching for each attempt,
     * then onArticleReceived or onFailed.
     */
    public interface ArticleCallback{

        void onPrepared();

        void onFailed();

        void onFetching();

        void onArticleReceived(ArticleItem articleItem);
    }
}
