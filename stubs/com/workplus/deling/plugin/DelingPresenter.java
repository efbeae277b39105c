// Stands in for the Deling smart-lock plug-in that DelingService loads by class name: no lock is ever in reach, so nothing opens and no record exists.
package com.workplus.deling.plugin;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.device.DeviceCredentials;
import com.selnotro.atwork.infrastructure.model.device.DeviceRecord;
import com.selnotro.atwork.infrastructure.model.device.KeyInfoPayload;
import com.selnotro.atwork.infrastructure.plugin.IPlugin;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingCallback;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingDeleteRecordsListener;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingHandler;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingListener;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin;
import com.selnotro.atwork.infrastructure.pluginhost.PluginHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class DelingPresenter extends PluginHost implements IDelingPlugin {

    public static final int NO_LOCK_IN_REACH = 404;

    @Override
    public Map<Class<? extends IPlugin>, IPlugin> createPlugins() {
        return Collections.singletonMap(IDelingPlugin.class, this);
    }

    @Override
    public void openDoor(Context context, KeyInfoPayload delingOpenDoorAction, DelingCallback listener) {
        listener.onFail(NO_LOCK_IN_REACH, "no lock in reach");
    }

    @Override
    public void checkStatus(Context context, DelingHandler listener) {
        listener.onSuccess(new ArrayList<String>());
    }

    @Override
    public void readRecords(Context context, DeviceRecord delingReadRecordsAction, DelingListener listener) {
        listener.onSuccess(new ArrayList<String>());
    }

    @Override
    public void deleteRecords(Context context, DeviceCredentials delingDeleteRecordsRequest, DelingDeleteRecordsListener listener) {
        listener.onFail(NO_LOCK_IN_REACH, "no lock in reach");
    }
}
