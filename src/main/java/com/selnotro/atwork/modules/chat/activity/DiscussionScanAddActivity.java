/*
 * Opens a join-group screen from scanned QR data by hosting a JoinGroupFragment.
 * createDiscussionScanAddIntent puts the WorkplusQrCodeInfo into the intent under
 * "data_group_scan_info". onCreate copies it into a field, and createFragment forwards it to the
 * fragment's arguments under that same key.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.modules.chat.fragment.JoinGroupFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

@SuppressWarnings({"unused"})
public class DiscussionScanAddActivity extends SingleFragmentActivity {

    private WorkplusQrCodeInfo qrCodeInfo;
    private JoinGroupFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so qrCodeInfo is already set if the base class calls
        // createFragment during that call.
        qrCodeInfo = getIntent().getParcelableExtra("data_group_scan_info");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        fragment = new JoinGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_group_scan_info", qrCodeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    // The key here, in onCreate and in createFragment must stay identical for the scan info to
    // reach the fragment.
    public static Intent createDiscussionScanAddIntent(Context context, WorkplusQrCodeInfo qrCodeInfo) {
        Intent intent = new Intent();
        intent.setClass(context, DiscussionScanAddActivity.class);
        intent.putExtra("data_group_scan_info", qrCodeInfo);
        return intent;
    }
}
