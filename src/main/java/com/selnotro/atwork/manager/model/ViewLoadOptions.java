/*
 * Fluent settings for loading a user's display data into a TextView: call create(), chain setters,
 * then read the public fields. Position uses -1 for no position, and clickable starts false.
 */
package com.selnotro.atwork.manager.model;

import android.support.annotation.Nullable;
import android.widget.TextView;

public class ViewLoadOptions {

    public TextView mTextView;
    public String mUserId;
    public String mDomainId;
    @Nullable
    public String mOrgCode;
    @Nullable
    public String extra;
    @Nullable
    public String content;
    /**
     * -1 means no position. hasPosition() checks for exactly this value, so any other number,
     * including other negatives, counts as set.
     */
    public int position = -1;
    public String displayName;
    /**
     * Stays false unless setClickable(true) is called.
     */
    public boolean clickable = false;




    public static ViewLoadOptions create() {
        return new ViewLoadOptions();
    }


    public ViewLoadOptions setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }

    public ViewLoadOptions setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public ViewLoadOptions setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public ViewLoadOptions setOrgCode(@Nullable String orgCode) {
        mOrgCode = orgCode;
        return this;
    }


    public ViewLoadOptions setExtra(@Nullable String extra) {
        this.extra = extra;
        return this;
    }

    public ViewLoadOptions setContent(@Nullable String content) {
        this.content = content;
        return this;
    }

    public ViewLoadOptions setPosition(int position) {
        this.position = position;
        return this;
    }

    public boolean hasPosition() {
        if(-1 != position) {
            return true;
        }

        return false;
    }

    public ViewLoadOptions setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }


    public ViewLoadOptions setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
