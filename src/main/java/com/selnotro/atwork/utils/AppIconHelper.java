package com.selnotro.atwork.utils;

import android.content.Context;
import android.widget.ImageView;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Shows an app's icon (its avatar media) in a view.
 */
public class AppIconHelper {

    /**
     * reload false keeps the icon already shown for the same app.
     */
    public static void setAppIcon(Context context, App app, ImageView view, boolean reload) {
        if (!reload && null != view.getDrawable()) {
            return;
        }
        String url = null == app.mAvatar || app.mAvatar.isEmpty() ? null : app.mAvatar.startsWith("http") ? app.mAvatar
                : String.format(ApiEndpoints.getInstance().getMediaDownloadUrl(), app.mAvatar, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ImageLoaderHelper.displayImage(url, view, ImageLoaderHelper.createAppIconOptions());
    }
}
