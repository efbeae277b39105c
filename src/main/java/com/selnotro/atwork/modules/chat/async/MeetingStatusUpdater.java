/*
 * Writes a new meeting status for a conference record in the background and refreshes the VoIP
 * history when the write succeeds. updateMeetingStatus starts an AsyncTask on the dbSource
 * executor from BaseDbService. There is no callback; the shared instance from getInstance is the
 * entry point.
 */
package com.selnotro.atwork.modules.chat.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.MeetingRecordDao;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;

public class MeetingStatusUpdater extends BaseDbService {

    private static final String TAG = "g";
    private static MeetingStatusUpdater instance = new MeetingStatusUpdater();

    public static MeetingStatusUpdater getInstance() {
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    public void updateMeetingStatus(final String conferenceId, final MeetingStatus meetingStatus, final long chatTime) {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The DAO returns whether the update applied. Only on true is the history
                // refreshed, and that call is made from the background thread.
                if (MeetingRecordDao.getInstance().updateMeetingStatus(conferenceId, meetingStatus, chatTime)) {
                    VoipHistoryFragment.refresh();
                }

                return null;
            }
        };

        task.executeOnExecutor(dbSource, new Void[0]);
    }

}
