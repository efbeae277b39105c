/*
 * Sortable record of an organization's content, which compareTo orders with the newest sortTime
 * first.
 */
package com.selnotro.atwork.manager.model;

import java.util.List;

public class SortableContent implements Comparable {

    public String mOrgCode;
    public String domainId;
    public String mOrgName;
    public List<String> userIds;
    public String mContent;
    public long sortTime;

    public SortableContent(){
        // A sortTime of -1 marks an unset time, so such items sort after any with a time of 0 or
        // more.
        sortTime = -1;
    }

    @Override
    public int compareTo(Object another) {
        // Any object that is not a SortableContent throws ClassCastException here.
        SortableContent other = (SortableContent) another;
        return compareByTime(other);
    }

    public int compareByTime(SortableContent other) {
        long temp = other.sortTime - this.sortTime;
        // Larger sortTime sorts first: this=5 and other=10 gives 1.
        return 0 < temp ? 1 : (0 == temp ? 0 : -1);
    }
}
