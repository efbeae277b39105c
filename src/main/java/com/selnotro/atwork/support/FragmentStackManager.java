/*
 * Keeps fragments in one activity container, either as a named back stack or as show/hide
 * siblings. add and replace both go through commitFragment. It removes any earlier entry for the
 * same tag and everything above it, commits the new fragment, and mirrors the tag in tagStack.
 * addOrShow changes neither the back stack nor tagStack. popBackIfNotRoot resyncs tagStack with
 * the FragmentManager before it pops.
 */
package com.selnotro.atwork.support;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.util.List;
import java.util.Stack;

public class FragmentStackManager {

    private final static String TAG = "a";

    private FragmentActivity activity;

    private int containerId;

    /**
     * Mirrors the back-stack entry names from bottom to top; each add or replace pushes one tag,
     * and the two can drift apart until syncTagStack runs.
     */
    private Stack<String> tagStack;

    /**
     * A null activity is rejected at once; containerId is stored without a check and is used for
     * every add, replace and addOrShow.
     */
    public FragmentStackManager(FragmentActivity activity, int containerId) {
        if (activity == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }
        this.activity = activity;
        this.containerId = containerId;
        tagStack = new Stack<>();
    }

    public void add(Fragment fragment, String tag) {
        commitFragment(fragment, "add", tag);
    }

    public void replace(Fragment fragment, String tag) {
        commitFragment(fragment, "replace", tag);
    }

    /**
     * Shows the fragment already tagged tag, or adds f under that tag, and hides every other
     * fragment in the same transaction; because nothing reaches the back stack, popBackIfNotRoot
     * never undoes these changes.
     */
    public void addOrShow(Fragment f, String tag) {
        FragmentTransaction tran = newTransaction();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            tran.show(fragment);
            hideOthers(fm, fragment, tran);
        } else {
            tran.add(containerId, f, tag);
            hideOthers(fm, f, tran);
        }
        tran.commit();
        // Runs the commit now so the shown fragment is in place when the call returns.
        fm.executePendingTransactions();
    }

    private void hideOthers(FragmentManager fm, Fragment fragment, FragmentTransaction tran) {
        List<Fragment> fragments = fm.getFragments();
        // Returns early when getFragments gives a null list; null slots inside the list are
        // skipped below.
        if (fragments == null) {
            return;
        }
        for (Fragment item : fragments) {
            if (item == null || fragment == item) {
                continue;
            }
            tran.hide(item);
        }
    }

    private void commitFragment(Fragment fragment, String style, String tag) {
        FragmentTransaction tran = newTransaction();
        // Any style other than "add", in any letter case, falls through to replace.
        if (style.equalsIgnoreCase("add")) {
            tran.add(containerId, fragment, tag);
        } else {
            tran.replace(containerId, fragment, tag);
        }
        tran.addToBackStack(tag);
        // The pops are queued before tran.commit, so executePendingTransactions runs them first
        // and the new entry lands on the trimmed stack.
        popUntilTag(tag);
        tagStack.push(tag);
        tran.commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    // Pops entries off the back stack until the given tag itself has been removed.
    private void popUntilTag(String tag) {
        // With tagStack [A, B, C] and tag B, C is popped, then B matches and is popped, which
        // leaves [A]; a tag that is not in the stack pops nothing.
        while (true) {
            if (tagStack.contains(tag) && tagStack.size() > 0) {
                if (tagStack.lastElement().equalsIgnoreCase(tag)) {
                    popBackStackTop();
                    tagStack.pop();
                    break;
                } else {
                    popBackStackTop();
                    tagStack.pop();
                }
            } else {
                break;
            }
        }
    }

    public boolean popBackIfNotRoot() {
        // Resyncs first so that the count and tagStack agree; the bottom entry is never popped, so
        // false means one entry or none is left.
        syncTagStack();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            popBackStackTop();
            tagStack.pop();
            return true;
        } else {
            return false;
        }
    }

    public Fragment getCurrentFragment() {
        // tagStack must hold at least one tag here, because lastElement on an empty Stack throws.
        LogUtil.e(TAG, "--------------" + tagStack.size());
        return activity.getSupportFragmentManager().findFragmentByTag(tagStack.lastElement());
    }

    // Rebuilds tagStack from the back-stack entry names when they no longer match, e.g. after recreation.
    private void syncTagStack() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Flushes queued transactions so that the count includes them.
        fm.executePendingTransactions();
        int count = fm.getBackStackEntryCount();
        // Only the sizes are compared, so equal sizes with different names are kept as they are.
        if (tagStack.size() != count) {
            tagStack.clear();
            for (int i = 0; i < count; i++) {
                // Index 0 is the oldest entry, so pushing in order leaves the newest tag on top.
                tagStack.push(fm.getBackStackEntryAt(i).getName());
            }
        }
    }

    private FragmentTransaction newTransaction() {
        return activity.getSupportFragmentManager().beginTransaction();
    }

    private void popBackStackTop() {
        activity.getSupportFragmentManager().popBackStack();
    }
}
