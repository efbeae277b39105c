/*
 * Map helpers: appending lists into a map of lists by key, and treating null as empty.
 */
package com.selnotro.atwork.infrastructure.utils;

import java.util.List;
import java.util.Map;

public class MapUtil {

    public static <V> void addAllToMapList(Map<String, List<V>> map, String key, List<V> vList) {

        if(map.containsKey(key)) {
            List<V> vs = map.get(key);
            vs.addAll(vList);
        }else {
            // A new key stores the caller's list itself, so a later append under that key also
            // grows that list.
            map.put(key, vList);
        }
    }

    public static boolean isEmpty(Map map) {
        return null == map || 0 == map.size();
    }
}
