/*
 * Hosts a BingDetailFragment for one room and publishes that room's id in a static field for the
 * lifetime of the screen. createIntent packs the id under "DATA_BING_ROOM_ID", onCreate reads it
 * back and records which instance owns it, and onDestroy clears it only for that instance.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class BingDetailActivity extends SingleFragmentActivity{

    public static String roomId;

    private static BingDetailActivity roomOwner;

    @Override
    protected Fragment createFragment() {
        return new BingDetailFragment();
    }

    public static Intent createIntent(Context context, String roomId){
        Intent intent = new Intent(context, BingDetailActivity.class);
        intent.putExtra("DATA_BING_ROOM_ID", roomId);
        // NEW_TASK allows starting from a non-activity Context; CLEAR_TOP reuses an existing
        // instance by removing activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything that runs inside the superclass's onCreate
        // already sees this room's id.
        roomId = getIntent().getStringExtra("DATA_BING_ROOM_ID");
        // Lets onDestroy tell whether a newer instance has since replaced this one's roomId.
        roomOwner = this;
        super.onCreate(savedInstanceState);
        // Opening a room clears CallActivity's active flag and then calls endCall.
        CallActivity.callActive = false;
        CallActivity.endCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared when the instance that set it is destroyed so no stale room id stays visible.
        if (roomOwner == this) {
            roomOwner = null;
            roomId = null;
        }
    }
}
