/*
 * Checks RecentFileDao, the singleton list of recently opened files, for newest-first order and
 * for one entry per file. Saves are spaced by waitForTheClockToMove so that each one gets a
 * distinct time, which the DAO stores in place of the date it is given.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecentFileDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Every file is built with date 1; the first test shows that the stored date is replaced by
     * the save time.
     */
    private static FileData file(String mediaId, String path) {
        FileData file = new FileData();
        file.mediaId = mediaId;
        file.filePath = path;
        file.date = 1;
        return file;
    }

    private static List<String> paths(List<FileData> files) {
        List<String> paths = new ArrayList<>();
        for (FileData file : files) {
            paths.add(file.filePath);
        }
        return paths;
    }

    /**
     * Spins until the millisecond clock changes, so consecutive saves never share a timestamp and
     * the order is fixed.
     */
    private static void waitForTheClockToMove() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() == start) {
            Thread.yield();
        }
    }

    @Test
    public void recentFilesAreStoredAndReadBackNewestFirst() {
        RecentFileDao dao = RecentFileDao.getInstance();
        long before = System.currentTimeMillis();

        assertTrue(dao.saveRecentFile(file("m1", "/a")));
        waitForTheClockToMove();
        // A file with no media id is still saved, and it is told apart by its path.
        assertTrue(dao.saveRecentFile(file(null, "/b")));

        List<FileData> files = dao.getRecentFiles();
        assertEquals(Arrays.asList("/b", "/a"), paths(files));
        assertEquals("m1", files.get(1).mediaId);
        // The date read back is at least the time taken before the saves, not the 1 passed in.
        assertTrue(files.get(1).date >= before);
    }

    @Test
    public void aFileSavedAgainMovesToTheTopInsteadOfRepeating() {
        RecentFileDao dao = RecentFileDao.getInstance();
        dao.saveRecentFile(file("m1", "/a"));
        waitForTheClockToMove();
        dao.saveRecentFile(file(null, "/b"));
        waitForTheClockToMove();
        dao.saveRecentFile(file(null, "/c"));
        waitForTheClockToMove();
        // m1 is saved again under a new path. Because it is matched by media id, it replaces /a
        // rather than adding a row.
        dao.saveRecentFile(file("m1", "/a-renamed"));
        waitForTheClockToMove();
        // /b has no media id, so it is matched by path and moves to the top.
        dao.saveRecentFile(file(null, "/b"));

        // The result is /b, then /a-renamed, then /c; the old /a and the first /b entry are gone.
        assertEquals(Arrays.asList("/b", "/a-renamed", "/c"), paths(dao.getRecentFiles()));
    }
}
