/*
 * Operations of the smart-lock plug-in: open a door with a key payload, check the status, read
 * records and delete records, each reporting back through its own listener type.
 */
package com.selnotro.atwork.infrastructure.plugin.deling;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.device.DeviceCredentials;
import com.selnotro.atwork.infrastructure.model.device.DeviceRecord;
import com.selnotro.atwork.infrastructure.model.device.KeyInfoPayload;
import com.selnotro.atwork.infrastructure.plugin.IPlugin;

/**
 * The smart-lock plug-in, registered in PluginRegistry under this interface.
 */
public interface IDelingPlugin extends IPlugin {

    void openDoor(Context context, KeyInfoPayload delingOpenDoorAction, DelingCallback listener);

    void checkStatus(Context context, DelingHandler listener);

    void readRecords(Context context, DeviceRecord delingReadRecordsAction, DelingListener listener);

    /**
     * Reports through onSuccess with a result, or through onFail with a code and a message.
     */
    void deleteRecords(Context context, DeviceCredentials delingDeleteRecordsRequest, DelingDeleteRecordsListener listener);
}
