/*
 * Feeds a ViewPager one TangVideoView page each, in list order, adding and removing pages as
 * members' videos come and go. The list is shared and changed in place, and every change is
 * followed by notifyDataSetChanged so the pager asks getItemPosition again.
 */
package com.selnotro.atwork.modules.voip.adapter.call;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.modules.voip.component.qsy.TangVideoView;

import java.util.List;

/**
 * The pages of a group video call, one video view each.
 */
public class GroupVideoAdapter extends PagerAdapter {

    private final List<TangVideoView> views;

    public GroupVideoAdapter(List<TangVideoView> views) {
        this.views = views;
    }

    public void addVideoView(String userId, TangVideoView view) {
        // Appended as the last page.
        views.add(view);
        notifyDataSetChanged();
    }

    public void removeVideoView(String userId) {
        for (TangVideoView view : views) {
            // Only the first view bound to the user is removed; breaking right after the removal
            // stops the for-each from going on over the changed list.
            if (userId.equals(view.getBindUserID())) {
                views.remove(view);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A view no longer in the list reports POSITION_NONE so the pager drops its page; one
        // still there reports its current index, so later pages shift after a removal.
        int index = views.indexOf(object);
        return -1 == index ? POSITION_NONE : index;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TangVideoView view = views.get(position);
        // The view may still sit in a container from an earlier page instance; it is detached
        // first, since addView rejects a child that already has a parent.
        if (null != view.getParent()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
