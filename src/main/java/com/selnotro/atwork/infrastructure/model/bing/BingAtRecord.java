package com.selnotro.atwork.infrastructure.model.bing;

import java.util.ArrayList;
import java.util.List;

/**
 * One unread reply of a bing, and whether it @ the login user.
 */
public class BingAtRecord {

    public String mBingId;

    public String mDeliveryId;

    public BingRoomReplyNotice mNotice;

    public static List<String> toDeliveryIds(List<BingAtRecord> records) {
        List<String> ids = new ArrayList<>();
        for (BingAtRecord record : records) {
            ids.add(record.mDeliveryId);
        }
        return ids;
    }

    /** The first record that @ the login user, or null. */
    public static BingAtRecord findAtRecord(List<BingAtRecord> records) {
        for (BingAtRecord record : records) {
            if (BingRoomReplyNotice.AT == record.mNotice) {
                return record;
            }
        }
        return null;
    }
}
