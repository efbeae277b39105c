/*
 * Shares an article to QZone through the Tencent SDK. share() fills a Bundle with the title,
 * summary, link, a list of cover images and a cflag value, then calls shareToQzone with a
 * QqLoginListener. The Activity from the constructor is the launching screen.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.manager.QqLoginListener;
import com.selnotro.atwork.modules.chat.helper.ArticleHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QZoneShare implements ExternalShareType {

    private Activity mActivity;
    private Tencent mTencent;


    public QZoneShare(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void share(ArticleItem articleItem) {
        // A new SDK instance is created on each call.
        mTencent = Tencent.createInstance(AppConfig2.QQ_APP_ID, AtworkApplication.baseContext);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", articleItem.title);

        // Starts empty, so a null or empty summary is sent as an empty string.
        String description = "";
        if(!TextUtils.isEmpty(articleItem.summary)) {
            description = articleItem.summary;
        }

        params.putString("summary", description);

        if(articleItem.url.startsWith("http") || articleItem.url.startsWith("https")){
            params.putString("targetUrl", articleItem.url);
        } else{
            params.putString("targetUrl", "http://"+ articleItem.url);
        }


        ArrayList<String> pictureUrl = new ArrayList<>();
        String contentPicUrl = ArticleHelper.getCoverUrl(articleItem);
        if(!TextUtils.isEmpty(contentPicUrl)) {
            pictureUrl.add(contentPicUrl);
        }


        // The image list is always put, and it is empty when the article has no cover url.
        params.putStringArrayList("imageUrl", pictureUrl);

        params.putInt("cflag", 0x01);


        mTencent.shareToQzone(mActivity, params, new QqLoginListener());

    }
}
