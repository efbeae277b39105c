/*
 * Hosts a BingContactListFragment that is configured entirely through four intent extras: a view
 * mode, a participant type, a key id and an org code, stored under "DATA_MODE", "DATA_TYPE",
 * "DATA_KEY_ID" and "DATA_ORG_CODE".
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.modules.bing.fragment.BingContactListFragment;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ContactCommonListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new BingContactListFragment();
    }

    /**
     * Sets no launch flags, so the screen opens in the caller's task. Null ids are passed through
     * unchanged.
     */
    public static Intent createIntent(Context context, ContactCommonListViewMode viewMode, ParticipantType participantType, String dataKeyId, String dataOrgCode){
        Intent intent = new Intent();
        intent.setClass(context, ContactCommonListActivity.class);
        intent.putExtra("DATA_MODE", viewMode);
        intent.putExtra("DATA_TYPE", participantType);
        intent.putExtra("DATA_KEY_ID", dataKeyId);
        intent.putExtra("DATA_ORG_CODE", dataOrgCode);
        return intent;
    }
}
