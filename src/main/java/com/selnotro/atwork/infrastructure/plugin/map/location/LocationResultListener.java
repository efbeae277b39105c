/*
 * Callback that takes a location result, and its parameter is annotated as never null.
 */
package com.selnotro.atwork.infrastructure.plugin.map.location;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.cordova.location.LocationData;

public interface LocationResultListener {

    void onLocation(@NonNull final LocationData location);
}
