/*
 * Gives a ViewPager one centred ImageView per image string, each loaded through ImageLoaderHelper
 * with round-photo options. The pager creates and removes pages on demand.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.utils.ImageLoaderHelper;

import java.util.List;

/**
 * The pages of an online preview, one image each.
 */
public class PreviewImageAdapter extends PagerAdapter {

    private final Activity activity;

    private final List<String> images;

    public PreviewImageAdapter(Activity activity, List<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(activity);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderHelper.displayMedia(images.get(position), page, ImageLoaderHelper.createRoundPhotoOptions());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This removes the same view that instantiateItem added; without it, pages dropped by the
        // pager would stay in the container.
        container.removeView((View) object);
    }
}
