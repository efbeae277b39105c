package com.selnotro.atwork.tab.manager;

import android.content.Context;
import android.text.TextUtils;

import com.velbevan.executor.ExecutorProvider2;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTab;
import com.selnotro.atwork.utils.ImageLoaderHelper;

/**
 * Loads the images of the main screen's tabs.
 */
public class ImageLoader {

    private static final ImageLoader sInstance = new ImageLoader();

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Loads the tab's configured icon into the image cache in the background, so the tab shows it
     * without waiting; a tab without a configured icon keeps the app's own.
     */
    public void preloadTabIcon(Context context, BeeWorksTab tab) {
        if (null == tab || TextUtils.isEmpty(tab.icon)) {
            return;
        }
        final String icon = tab.icon;
        ExecutorProvider2.getExecutor().execute(() -> ImageLoaderHelper.loadBitmap(icon));
    }
}
