package com.selnotro.atwork.support;

import com.selnotro.theme.model.Theme;

/**
 * Base of the pages the main screen shows in its tabs. Such a page is told when the theme or the
 * organization's settings change, and knows the id of the tab it is shown in.
 */
public abstract class BackHandledFragment extends BaseFragment {

    /**
     * The id of the tab the page is shown in, as the BeeWorks config names it ("IM", "Contact",
     * "App", "Me").
     */
    protected String mId;

    public void setTabId(String id) {
        mId = id;
    }

    /**
     * The theme has changed; pages redraw what they colour with it.
     */
    public void onThemeUpdate(Theme theme) {
    }

    /**
     * The current organization's settings have changed.
     */
    public void onOrgSettingChange() {
    }
}
