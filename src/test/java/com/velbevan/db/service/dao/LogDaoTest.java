/*
 * Exercises LogDao, the static store for behaviour logs, against the user database held by the
 * UserDbRule rule. Each test builds logs with the log helper and writes them through insertLog or
 * insertLogs. It then checks the rows through getLogsByType, getUnuploadedLogs, the two delete
 * calls or the click and visit counters. Together the tests fix the read order (newest begin time
 * first), the inclusive time bounds, the upload and retention rules, and that a log with an
 * existing id overwrites its row.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Status;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogDaoTest {

    /**
     * One day in milliseconds. Subtracting it from a DateUtils cutoff puts a begin time clearly
     * before that cutoff rather than on it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Builds an in-memory log from the given fields. targetId is derived from the id ("l1" gives
     * "target-l1"), so the read-back test can check a column that is not passed in. The tests pass
     * -1 as the end time of a log that has not ended.
     */
    private static BehaviorLog log(String id, Type type, Status status, long begin, long end) {
        BehaviorLog log = new BehaviorLog();
        log.mId = id;
        log.mType = type;
        log.mStatus = status;
        log.beginTime = begin;
        log.endTime = end;
        log.targetId = "target-" + id;
        return log;
    }

    /**
     * Reduces logs to their ids in list order, so an equality assertion checks order as well as
     * content.
     */
    private static List<String> ids(List<BehaviorLog> logs) {
        List<String> ids = new ArrayList<>();
        for (BehaviorLog log : logs) {
            ids.add(log.mId);
        }
        return ids;
    }

    @Test
    public void logsAreStoredAndReadBackByType() {
        // Both the single and the batch insert report success as true.
        assertTrue(LogDao.insertLog(log("l1", Type.VISIT, Status.NORMAL, 1000, 2000)));
        assertTrue(LogDao.insertLogs(Arrays.asList(log("l2", Type.VISIT, Status.NORMAL, 3000, -1),
                log("l3", Type.CLICK, Status.LOCAL, 2000, -1))));

        // Bounds of 0, 0 leave the begin-time range open. Results come newest begin time first, so
        // l2 (3000) precedes l1 (1000); l3 has another type and is excluded.
        List<BehaviorLog> visits = LogDao.getLogsByType("VISIT", 0, 0);
        assertEquals(Arrays.asList("l2", "l1"), ids(visits));
        BehaviorLog l1 = visits.get(1);
        assertEquals(Type.VISIT, l1.mType);
        assertEquals(Status.NORMAL, l1.mStatus);
        assertEquals(1000, l1.beginTime);
        assertEquals(2000, l1.endTime);
        assertEquals("target-l1", l1.targetId);
        // A newly inserted log is not uploaded, and mDay is derived from the begin time as a
        // yyyy-MM-dd date.
        assertFalse(l1.mUploaded);
        assertEquals(DateUtils.format(1000, "yyyy-MM-dd"), l1.mDay);
        // The LOCAL status survives the round trip, which matters because upload and deletion both
        // branch on it.
        assertEquals(Status.LOCAL, LogDao.getLogsByType("CLICK", 0, 0).get(0).mStatus);
    }

    @Test
    public void theTypeQueryBoundsAreInclusiveAndZeroLeavesThemOpen() {
        LogDao.insertLogs(Arrays.asList(log("l1", Type.VISIT, Status.NORMAL, 1000, -1),
                log("l2", Type.VISIT, Status.NORMAL, 2000, -1), log("l3", Type.VISIT, Status.NORMAL, 3000, -1)));

        // With begin times 1000, 2000 and 3000, a lower bound of 2000 keeps 2000 and 3000, and an
        // upper bound of 2000 keeps 1000 and 2000. Setting both to 2000 keeps only the exact
        // match, so both ends are inclusive.
        assertEquals(Arrays.asList("l3", "l2"), ids(LogDao.getLogsByType("VISIT", 2000, 0)));
        assertEquals(Arrays.asList("l2", "l1"), ids(LogDao.getLogsByType("VISIT", 0, 2000)));
        assertEquals(Collections.singletonList("l2"), ids(LogDao.getLogsByType("VISIT", 2000, 2000)));
    }

    @Test
    public void onlyNonLocalLogsNotYetUploadedUpToTheCutoffAreHandedOutForUpload() {
        LogDao.insertLogs(Arrays.asList(log("a", Type.VISIT, Status.NORMAL, 100, -1),
                log("b", Type.VISIT, Status.NORMAL, 200, -1), log("local", Type.VISIT, Status.LOCAL, 150, -1),
                log("late", Type.VISIT, Status.NORMAL, 300, -1)));

        // The cutoff of 200 is inclusive, since b at 200 is returned. The LOCAL log is skipped,
        // late (300) is past the cutoff, and the order is newest first.
        List<BehaviorLog> pending = LogDao.getUnuploadedLogs(userDb.context, 200);
        assertEquals(Arrays.asList("b", "a"), ids(pending));

        // pending.get(1) is a. Once it is marked, it drops out of the next pending query while b
        // stays.
        assertTrue(LogDao.markLogsUploaded(Collections.singletonList(pending.get(1))));
        assertEquals(Collections.singletonList("b"), ids(LogDao.getUnuploadedLogs(userDb.context, 200)));
        // The uploaded flag is also visible through the type query, here for a alone by bounding
        // both ends at its begin time of 100.
        assertTrue(LogDao.getLogsByType("VISIT", 100, 100).get(0).mUploaded);
    }

    @Test
    public void endTimesAreUpdatedAndAReinsertedLogOverwritesItsRow() {
        BehaviorLog open = log("l1", Type.CLIENT_VISIT, Status.NORMAL, 1000, -1);
        LogDao.insertLog(open);

        open.endTime = 5000;
        assertTrue(LogDao.updateLogsEndTime(Collections.singletonList(open)));
        assertEquals(5000, LogDao.getLogsByType("CLIENT_VISIT", 0, 0).get(0).endTime);

        LogDao.insertLog(log("l1", Type.CLIENT_VISIT, Status.NORMAL, 1000, 7000));
        List<BehaviorLog> logs = LogDao.getLogsByType("CLIENT_VISIT", 0, 0);
        assertEquals(1, logs.size());
        assertEquals(7000, logs.get(0).endTime);
    }

    @Test
    public void onlyOldUploadedLogsAndVeryOldLocalLogsAreDeleted() {
        long now = System.currentTimeMillis();
        long pastRetention = DateUtils.getRetentionStart() - DAY;
        long pastLocalCutoff = DateUtils.getLocalLogCutoff() - DAY;
        // Five logs cover the cases: uploaded before and after the retention start, pending before
        // it, local before it, and local before the local-log cutoff.
        BehaviorLog oldUploaded = log("oldUploaded", Type.VISIT, Status.NORMAL, pastRetention, -1);
        BehaviorLog newUploaded = log("newUploaded", Type.VISIT, Status.NORMAL, now, -1);
        LogDao.insertLogs(Arrays.asList(oldUploaded, newUploaded,
                log("oldPending", Type.VISIT, Status.NORMAL, pastRetention, -1),
                log("oldLocal", Type.VISIT, Status.LOCAL, pastRetention, -1),
                log("veryOldLocal", Type.VISIT, Status.LOCAL, pastLocalCutoff, -1)));
        // The insert stores logs as not uploaded, as the first test shows, so marking them is a
        // separate step.
        LogDao.markLogsUploaded(Arrays.asList(oldUploaded, newUploaded));

        // Both calls return true here because rows were removed; the repeat below returns false
        // because none remain.
        assertTrue(LogDao.deleteUploadedLogs());
        assertTrue(LogDao.deleteLocalLogs());

        // The old pending log is kept, the recently uploaded one is kept, and the local log past
        // retention but not past the local cutoff is kept. Only oldUploaded and veryOldLocal are
        // deleted.
        assertEquals(new HashSet<>(Arrays.asList("oldPending", "newUploaded", "oldLocal")),
                new HashSet<>(ids(LogDao.getLogsByType("VISIT", 0, 0))));
        assertFalse(LogDao.deleteUploadedLogs());
        assertFalse(LogDao.deleteLocalLogs());
    }

    @Test
    public void todaysClicksAndTheFinishedVisitTimeAreCounted() {
        long now = System.currentTimeMillis();
        // With no logs there is no click today; one CLIENT_CLICK beginning now makes it true.
        assertFalse(LogDao.hasClickToday());
        LogDao.insertLog(log("click", Type.CLIENT_CLICK, Status.NORMAL, now, -1));
        assertTrue(LogDao.hasClickToday());

        long old = DateUtils.getRetentionStart() - DAY;
        LogDao.insertLogs(Arrays.asList(log("v1", Type.CLIENT_VISIT, Status.NORMAL, now - 3000, now),
                log("v2", Type.CLIENT_VISIT, Status.NORMAL, now - 500, now - 100),
                log("open", Type.CLIENT_VISIT, Status.NORMAL, now, -1),
                log("old", Type.CLIENT_VISIT, Status.NORMAL, old, old + 1000),
                log("other", Type.VISIT, Status.NORMAL, now - 9000, now)));

        // Only finished CLIENT_VISIT logs inside retention count: v1 lasts 3000 ms and v2 400 ms,
        // giving 3400. The open log (end -1), the log older than retention and the VISIT log are
        // all left out.
        assertEquals(3400, LogDao.getVisitDuration());
    }
}
