/*
 * Paging values with defaults of limit 100 and maxCount 100. No method here changes offset or
 * total, so both read 0, and the setters store any value without a range check.
 */
package com.selnotro.atwork.api.sdk.organization.request;

public final class PageParams {

    private int mOffset;
    private int mLimit = 100;
    private int mTotal;
    private int mMaxCount = 100;

    public final void setLimit(int limit) {
        mLimit = limit;
    }

    public final int getLimit() {
        return mLimit;
    }

    public final int getOffset() {
        return mOffset;
    }

    public final void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public final int getMaxCount() {
        return mMaxCount;
    }

    public final int getTotal() {
        return mTotal;
    }

}
