/*
 * Shares an article to QQ through the Tencent SDK. share() builds a Bundle from the article's
 * title, summary, link, optional cover image and the app name, then passes it to shareToQQ with a
 * QqLoginListener for the result. The constructor's Activity supplies the app name and is the
 * launching screen.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.manager.QqLoginListener;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.tencent.tauth.Tencent;

public class QQShare implements ExternalShareType {


    private Activity mActivity;
    private Tencent mTencent;


    public QQShare(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void share(ArticleItem articleItem) {
        // Each share() call makes a fresh SDK instance from the configured app id and the
        // application context.
        mTencent = Tencent.createInstance(AppConfig2.QQ_APP_ID, AtworkApplication.baseContext);


        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", articleItem.title);
        // A null or empty summary is sent as an empty string.
        params.putString("summary",  TextUtils.isEmpty(articleItem.summary) ? "" : articleItem.summary);

        //targetUrl
        if(articleItem.url.startsWith("http") || articleItem.url.startsWith("https")){
            params.putString("targetUrl", articleItem.url);
        } else{
            params.putString("targetUrl", "http://"+ articleItem.url);
        }


        String contentPicUrl = ArticleHelper.getCoverUrl(articleItem);
        // The image is added only when the article has a non-empty cover url.
        if(!TextUtils.isEmpty(contentPicUrl)) {
            params.putString("imageUrl", contentPicUrl);
        }

        params.putString("appName", CommonUtils.getAppName(mActivity));
        mTencent.shareToQQ(mActivity, params, new QqLoginListener());

    }


}
