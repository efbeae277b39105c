/*
 * Lists the location modes a plugin request can ask for.
 */
package com.selnotro.atwork.infrastructure.model.cordova.location;

/**
 * 插件的定位请求
 */
public class GetLocationRequest {

    /**
     * 定位方式
     */
    public enum LocationMode {
        ONCE
    }
}
