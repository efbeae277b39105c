package com.selnotro.atwork.modules.main.helper;

import android.app.Activity;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;

/**
 * The main title bar of a tab page: shows a "not connected" tip beside the title while the device
 * has no network.
 */
public class TitleBarHelper {

    private final View networkTip;

    public TitleBarHelper(View titleBar) {
        networkTip = titleBar.findViewById(R.id.title_bar_network_tip);
    }

    /**
     * The page is shown in the activity: the tip takes the network state of now.
     */
    public void attachActivity(Activity activity) {
        if (null == activity) {
            return;
        }
        updateNetworkState(NetworkUtil.isNetworkAvailable(activity));
    }

    public void updateNetworkState(boolean hasNetwork) {
        if (null == networkTip) {
            return;
        }
        networkTip.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }
}
