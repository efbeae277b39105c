package com.selnotro.atwork.infrastructure.plugin;

/**
 * Marker of an optional feature module. A plugin registers under its interface's class in
 * PluginRegistry and is looked up there by that class.
 */
public interface IPlugin {
}
