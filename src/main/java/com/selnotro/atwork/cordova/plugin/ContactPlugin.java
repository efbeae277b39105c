package com.selnotro.atwork.cordova.plugin;

import org.apache.cordova.CordovaPlugin;

/**
 * Base of the door-lock plug-in; it handles no action itself.
 */
public class ContactPlugin extends CordovaPlugin {
}
