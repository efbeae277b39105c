/*
 * Declares a plugin that takes a context, a unit id and domain ids, and reports the location
 * through a LocationResultListener.
 */
package com.selnotro.atwork.infrastructure.plugin.map.location;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;

import java.util.List;

public interface IGoogleMapLocationServicePlugin extends IPlugin {

    void requestLocation(Context context, long unitId, List<String> domainIds, LocationResultListener listener);


}
