/*
 * Declares the contract a pager adapter must fill: creating and destroying page objects by
 * position, matching views to those objects, saving and restoring state, and bracketing each
 * update with start and finish calls.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.os.Parcelable;
import android.view.View;

public abstract class PagerAdapterBase {

	private PagerObserver observer;

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Parcelable saveState();
    public abstract void restoreState(Parcelable state, ClassLoader loader);

    /**
     * Has an empty default, so subclasses override it only if they track the current page.
     */
    public void setPrimaryItem(View container, int position, Object object){}
    public abstract void finishUpdate(View container);
    public abstract void startUpdate(View container);

    /**
     * The stored observer is typed by the nested interface, which declares no methods.
     */
    public void setObserver(PagerObserver observer){
        this.observer = observer;
    }

    public static interface PagerObserver{

    }
}
