package com.selnotro.atwork.infrastructure.model.wallet;

import android.content.Context;

/**
 * What the detail screen shows of an envelope, from its chat message or from the queried detail.
 */
public interface RedEnvelopeInfo {

    String getSenderId();

    String getSenderDomainId();

    String getReceiverId();

    String getRemark();

    RedEnvelopeRule getRedEnvelopeRule();

    /**
     * Cents the login user grabbed from it; 0 when none.
     */
    long getGrabbedMoney(Context context);

    boolean isFromDiscussionChat();
}
