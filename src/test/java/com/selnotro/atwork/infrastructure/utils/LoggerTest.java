/*
 * Checks which Logger calls reach log.txt in the configured directory. Errors are appended in call
 * order, debug lines are not, and nothing is written while logDisabled is set. Lines can land
 * after the call returns, so readWhenWritten polls the file. closeOpenLogFile clears Logger's
 * cached writer and file before each test, so each test's directory is actually used.
 */
package com.selnotro.atwork.infrastructure.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 100 times at 50 ms (about 5 s) for the expected text. On timeout it returns
     * whatever the file holds, or an empty string if the file never appeared, so the following
     * assertion shows the real content.
     */
    private static String readWhenWritten(File file, String expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(expected)) {
                    return text;
                }
            }
            Thread.sleep(50);
        }
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The directory takes effect when the log file is next opened: earlier tests' writes may have opened one. */
    @org.junit.Before
    public void closeOpenLogFile() {
        // The field names must match Logger's private statics; if either is renamed,
        // ReflectionHelpers throws here.
        org.robolectric.util.ReflectionHelpers.setStaticField(Logger.class, "logWriter", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(Logger.class, "logFile", null);
    }

    @Test
    public void errorsGoToTheLogFileOthersDoNot() throws Exception {
        File dir = new File(tmp.getRoot(), "logs");
        Logger.setLogDirectory(dir.getPath());
        Logger.debug("tag", "only logcat");
        // A null message is still written, as a fixed placeholder line under its tag, which is
        // asserted below.
        Logger.error("tag", null);
        Logger.error("Login", "wrong password");

        String text = readWhenWritten(new File(dir, "log.txt"), "Login $ wrong password");
        assertTrue(text, text.contains(" : ~ Login $ wrong password"));
        assertTrue(text.contains("tag $ log 的时候 msg 为空"));
        assertFalse(text.contains("only logcat"));
        // The first " : ~ " separator (5 characters) must be followed directly by "tag $". So the
        // null-message error, logged before the Login one, is the file's first entry.
        assertEquals("errors are written in order", text.indexOf("tag $"), text.indexOf(" : ~ ") + 5);
    }

    @Test
    public void disabledLoggingWritesNothing() throws Exception {
        File dir = tmp.newFolder("off");
        Logger.setLogDirectory(dir.getPath());
        // logDisabled is a static flag; the finally resets it so a failure here cannot silence the
        // logging of later tests.
        Logger.logDisabled = true;
        try {
            Logger.error("tag", "hidden");
        } finally {
            Logger.logDisabled = false;
        }
        Logger.error("tag", "shown");
        // Waiting for "shown", which is logged after "hidden", means any hidden line would already
        // be in the file when it is checked.
        String text = readWhenWritten(new File(dir, "log.txt"), "shown");
        assertFalse(text.contains("hidden"));
    }
}
