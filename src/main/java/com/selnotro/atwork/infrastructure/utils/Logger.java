/*
 * Writes tagged messages to Android logcat at debug, info, verbose and error levels. Each level
 * method does nothing while logDisabled is set and replaces a null tag or message with a
 * placeholder. Error messages are also appended to log.txt under logDirectory through a
 * single-thread executor. That thread owns the lazily opened file and writer, so writes run one at
 * a time in submission order. setLogDirectory should be called before the first error is logged,
 * because the file is opened once and reused until a write fails.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("SimpleDateFormat")
public class Logger {

    private static File logFile;
    private static PrintWriter logWriter;

    private static String logDirectory = "";
    /**
     * Used only inside the executor's task, so only one thread formats with it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
    /**
     * A single worker thread means file writes never overlap and are written in the order they
     * were submitted.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Checked by each level method and logException, but not by writeToFile itself.
     */
    public static boolean logDisabled;

    public static void debug(String tag, String msg) {

        if (logDisabled) {
            return;
        }

        if (tag == null) {
            tag = "log 的时候 tag 为空";
        }

        if (msg == null) {
            msg = "log 的时候 msg 为空";
        }
        
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (logDisabled) {
            return;
        }

        if (tag == null) {
            tag = "log 的时候 tag 为空";
        }

        if (msg == null) {
            msg = "log 的时候 msg 为空";
        }

        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (logDisabled) {
            return;
        }

        if (tag == null) {
            tag = "log 的时候 tag 为空";
        }

        if (msg == null) {
            msg = "log 的时候 msg 为空";
        }

        Log.v(tag, msg);
    }

    public static void error(String tag, String msg) {

        if (logDisabled) {
            return;
        }

        if (tag == null) {
            tag = "log 的时候 tag 为空";
        }

        if (msg == null) {
            msg = "log 的时候 msg 为空";
        }


        Log.e(tag, msg);

        // Passes no exception, so only the line is written to the file.
        Logger.writeToFile(tag, msg, null);
    }

    public static void logException(String tag, String msg, Exception ex) {

        if (logDisabled) {
            return;
        }

        if (tag == null) {
            tag = "log 的时候 tag 为空";
        }

        if (msg == null) {
            msg = "log 的时候 msg 为空";
        }

        // Sends the exception to logcat with its stack trace; unlike error, nothing is written to
        // the file.
        ex.printStackTrace();
        Log.e(tag, msg, ex);


    }


    public static void writeToFile(final String tag, final String msg, final Exception ex) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The writer is opened lazily and kept for later calls; FileWriter in append
                    // mode keeps what earlier runs wrote.
                    if (logWriter == null) {
                        if(logFile == null) {
                            File file=new File(logDirectory);
                            if(!file.exists()) {
                                file.mkdirs();
                            }

                            // With logDirectory left empty, this yields "/log.txt".
                            logFile = new File(String.format("%s/%s",logDirectory, "log.txt"));
                        }
                        logWriter = new PrintWriter(new FileWriter(logFile, true));
                    }


                    // Line format: the time, tag and message separated by " : ~ " and " $ ".
                    // println adds a second line break after the trailing \n.
                    String log = String.format("%s : ~ %s $ %s \n", dateFormat.format(new Date()), tag, msg);
                    logWriter.println(log);



                    if (ex != null) {
                        ex.printStackTrace(logWriter);
                    }

                    // Flushed after each entry so it reaches the file without waiting for a close.
                    logWriter.flush();
                } catch (Exception e) {
                    // Any failure closes and clears both the writer and the file, so the next call
                    // rebuilds them from the current logDirectory; the entry that failed is not
                    // retried.
                    e.printStackTrace();
                    if (logWriter != null) {
                        logWriter.close();
                    }

                    logWriter = null;
                    logFile = null;
                }
            }
        });

    }

    public static void setLogDirectory(String dir) {
        // Takes effect only when no log file is held yet: before the first write, or after a
        // failed one.
        logDirectory = dir;
    }

}
