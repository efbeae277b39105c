/*
 * Plugin contract for monitoring setup: init with a context, plus user key and enable setters that
 * return the plugin so calls can chain.
 */
package com.selnotro.atwork.infrastructure.plugin.monitor.tingyun;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;

public interface ITingyunPlugin extends IPlugin {

    void init(Context context);

    ITingyunPlugin setUserKey(String userKey);

    ITingyunPlugin setEnabled(boolean enabled);

}
