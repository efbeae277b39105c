/*
 * Hosts the BingComposeFragment for writing a new bing. The fragment is seeded through intent
 * extras with the source info and a list of preselected members.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.modules.bing.fragment.BingComposeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;

public class NewBingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new BingComposeFragment();
    }

    public static Intent createIntent(Context context, BingSourceInfo bingSourceInfo, ArrayList<? extends ShowListItem> data){
        Intent intent = new Intent();
        intent.setClass(context, NewBingActivity.class);
        intent.putExtra("DATA_BING_SOURCE_INFO", bingSourceInfo);
        // The raw ArrayList cast lets a list of any ShowListItem subtype reach
        // putParcelableArrayListExtra. Each element therefore has to be Parcelable at runtime.
        intent.putParcelableArrayListExtra("DATA_BING_SELECT_MEMBERS", (ArrayList) data);
        return intent;
    }
}
