package com.selnotro.atwork.modules.app.listener;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.model.AppGroup;

import java.util.Map;

/**
 * The app grid's owner: told when an app was removed and when edit mode should change, and
 * keeping the native apps being uninstalled (by package name).
 */
public interface AppRemoveListener {

    void onAppRemoved(AppGroup appGroup, App app);

    void onEditModeChanged(boolean editMode);

    Map<String, NativeApp> getUninstallingApps();
}
