/*
 * Small helpers for collections that may be null: wrapping one value in a list, checking for
 * emptiness or different contents, and splitting comma-separated text into trimmed values.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {
    public static <V> List<V> wrapAsList(V v){
        List<V> vs = new ArrayList<>();
        vs.add(v);
        return vs;
    }

    public static <V> boolean isEmpty(Collection<V> collection) {
        return null == collection || 0 == collection.size();
    }
    
    public static <V> boolean isDifferent(@Nullable Collection<V> collection1, @Nullable Collection<V> collection2) {
        // Null counts as empty on either side, so null and an empty list are not different.
        if(collection1 == null) {
            collection1 = new ArrayList<>();
        }

        if(collection2 == null) {
            collection2 = new ArrayList<>();
        }

        if(collection1.size() !=collection2.size()) {
            return true;
        }else {
            // Compares membership, not counts. For example, [a, a, b] and [a, b, b] have the same
            // size and contain each other, so they are reported as not different.
            return !collection1.containsAll(collection2) || !collection2.containsAll(collection1);
        }
    }

    /**
     * The comma separated values of csv, each trimmed, empty ones left out; empty for null.
     */
    public static List<String> splitToList(String csv) {
        List<String> values = new ArrayList<>();
        if (null == csv) {
            return values;
        }
        // For example, " a,,b , " gives [a, b]. Blank pieces, including those between commas, are
        // dropped by the length check.
        for (String value : csv.split(",")) {
            String trimmed = value.trim();
            if (0 != trimmed.length()) {
                values.add(trimmed);
            }
        }
        return values;
    }
}
