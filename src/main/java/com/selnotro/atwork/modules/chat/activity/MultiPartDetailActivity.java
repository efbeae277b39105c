/*
 * Hosts a MultiPartDetailFragment for a multipart chat message. createMultiPartDetailIntent stores
 * the MultipartChatMessage under "DATA_MULTIPART_MSG". createFragment sets no arguments on the
 * fragment, so that extra on the launching intent is the only place the message is carried.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.fragment.MultiPartDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MultiPartDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MultiPartDetailFragment();
    }

    public static Intent createMultiPartDetailIntent(Context context, MultipartChatMessage multipartChatMessage) {
        Intent intent = new Intent();
        intent.setClass(context, MultiPartDetailActivity.class);
        intent.putExtra("DATA_MULTIPART_MSG", multipartChatMessage);
        return intent;
    }
}
