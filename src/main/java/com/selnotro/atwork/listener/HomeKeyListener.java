package com.selnotro.atwork.listener;

/**
 * Callbacks for the home key and the recent-apps key.
 */
public interface HomeKeyListener {

    void onHome();

    void onRecentApps();
}
