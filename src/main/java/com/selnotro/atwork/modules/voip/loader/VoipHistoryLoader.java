/*
 * Loads every stored meeting group off the main thread through the record DAO and hands back the
 * sorted list.
 */
package com.selnotro.atwork.modules.voip.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.velbevan.db.service.dao.MeetingRecordDao;

import java.util.Collections;
import java.util.List;

/**
 * The call records of the login user, newest first.
 */
public class VoipHistoryLoader extends AsyncTaskLoader<List<VoipMeetingGroup>> {

    public VoipHistoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<VoipMeetingGroup> loadInBackground() {
        List<VoipMeetingGroup> groups = MeetingRecordDao.getInstance().getAllMeetingGroups();
        // Sorts the DAO's list in place by the groups' own natural order, which must put newer
        // records first.
        Collections.sort(groups);
        return groups;
    }
}
