/*
 * Pager adapter that returns fragments from a caller-supplied list by position.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropboxPagerAdapter extends FragmentPagerAdapter {
    /**
     * The constructor replaces this empty list with the caller's list by reference, so count and
     * items follow that list.
     */
    List<Fragment> fragments = new ArrayList<>();

    public DropboxPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

}
