package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;

import java.util.List;

/**
 * Helpers for the app lists the server sends.
 */
public class AppUtils {

    /**
     * Gives each app its shortcut entry (group and order in the app page) from the list, matched
     * by app id; an app with no entry gets none.
     */
    public static void bindShortcuts(List<App> apps, List<AppListItem> shortcuts) {
        if (null == apps) {
            return;
        }
        for (App app : apps) {
            if (null == app) {
                continue;
            }
            app.mShortcut = null;
            if (null == shortcuts) {
                continue;
            }
            for (AppListItem item : shortcuts) {
                if (null != item && app.getId().equals(item.appId)) {
                    app.mShortcut = item;
                    break;
                }
            }
        }
    }

    /**
     * The same as {@link #bindShortcuts(List, List)}, for the app groups of a login sync.
     */
    public static void assignGroups(List<App> apps, List<AppListItem> groups) {
        bindShortcuts(apps, groups);
    }

    /**
     * The app as {@link App#processApps(List)} makes it ready for use.
     */
    public static App processApp(App app) {
        List<App> processed = App.processApps(CollectionUtil.wrapAsList(app));
        return CollectionUtil.isEmpty(processed) ? app : processed.get(0);
    }

    /**
     * The same as {@link #processApp(App)}.
     */
    public static App normalizeApp(App app) {
        return processApp(app);
    }
}
