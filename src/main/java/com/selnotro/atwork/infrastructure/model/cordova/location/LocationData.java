package com.selnotro.atwork.infrastructure.model.cordova.location;

/**
 * 一次定位的结果
 */
public class LocationData {
}
