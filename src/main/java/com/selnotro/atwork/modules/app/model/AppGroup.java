/*
 * Holds a titled, typed group of apps together with its expansion state and a map of notice
 * sources, and can sort the apps by their natural order.
 */
package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.common.model.AppNoticeSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppGroup {

    public int order;

    public String title;

    public int type = -1;

    public boolean expanded = false;

    public List<App> apps = new ArrayList<App>();

    public Map<String, AppNoticeSource> items = new HashMap<String, AppNoticeSource>();


    public AppGroup(String title, int type){
        this.title = title;
        this.type = type;
    }

    public AppGroup(String title, List<App> apps, int type) {
        this(title, type);
        // Stores the caller's list itself, so sortApps reorders that same list.
        this.apps = apps;

    }

    public void sortApps(){
        // Sorts in place using App's compareTo.
        Collections.sort(apps);
    }
}
