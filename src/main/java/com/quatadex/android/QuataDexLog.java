package com.quatadex.android;

import android.util.Log;

import com.quatadex.android.log.Logger;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.StringUtil;

/**
 * Each call feeds two sinks: Logger.putLog with one of the level names below, then
 * android.util.Log. The returned int is the one android Log gives back.
 */
public class QuataDexLog {
    /**
     * Level names handed to Logger. There is no debug name, so d records under VERBOSE in Logger
     * and only android Log sees it as debug.
     */
    public static final String QuataDex_FATAL = "FATAL";
    public static final String QuataDex_ERROR = "ERROR";
    public static final String QuataDex_WARNING = "WARNING";
    public static final String QuataDex_INFO = "INFO";
    public static final String QuataDex_VERBOSE = "VERBOSE";

    /**
     * Send a {@link #QuataDex_VERBOSE} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int v(String tag, String msg, Throwable tr) {
        // Logger receives the entry before android Log prints it.
        log(QuataDex_VERBOSE, tag, msg, tr);
        return Log.v(tag, msg, tr);
    }

    /**
     * Send a {@link #QuataDex_VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int v(String tag, String msg) {
        log(QuataDex_VERBOSE, tag, msg);
        return Log.v(tag, msg);
    }

    /**
     * Send a {@link #QuataDex_VERBOSE} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        log(QuataDex_VERBOSE, tag, msg, tr);
        return Log.d(tag, msg, tr);
    }

    /**
     * Send a {@link #QuataDex_VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int d(String tag, String msg) {
        log(QuataDex_VERBOSE, tag, msg);
        return Log.d(tag, msg);
    }

    /**
     * Send a {@link #QuataDex_INFO} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        log(QuataDex_INFO, tag, msg, tr);
        return Log.i(tag, msg, tr);
    }

    /**
     * Send a {@link #QuataDex_INFO} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int i(String tag, String msg) {
        log(QuataDex_INFO, tag, msg);
        return Log.i(tag, msg);
    }

    /**
     * Send a {@link #QuataDex_WARNING} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        log(QuataDex_WARNING, tag, msg, tr);
        return Log.w(tag, msg, tr);
    }

    /**
     * Send a {@link #QuataDex_WARNING} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int w(String tag, String msg) {
        log(QuataDex_WARNING, tag, msg);
        return Log.w(tag, msg);
    }

    /**
     * Send a {@link #QuataDex_WARNING} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param tr  An exception to log
     */
    public static int w(String tag, Throwable tr) {
        // The message is null here, so Logger gets only the throwable.
        log(QuataDex_WARNING, tag, null, tr);
        return Log.w(tag, tr);
    }

    /**
     * Send a {@link #QuataDex_ERROR} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        log(QuataDex_ERROR, tag, msg, tr);
        return Log.e(tag, msg, tr);
    }

    /**
     * Send a {@link #QuataDex_ERROR} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
        log(QuataDex_ERROR, tag, msg);
        return Log.e(tag, msg);
    }

    /**
     * Send a {@link #QuataDex_ERROR} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param tr  An exception to log
     */
    public static int e(String tag, Throwable tr) {
        log(QuataDex_ERROR, tag, null, tr);
        return Log.e(tag, tr.getMessage(), tr);
    }

    /**
     * Send a {@link #QuataDex_FATAL} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int wtf(String tag, String msg, Throwable tr) {
        // Only Logger marks these entries fatal; android Log prints them at error priority through
        // Log.e.
        log(QuataDex_FATAL, tag, msg, tr);
        return Log.e(tag, msg, tr);
    }

    /*
     * Send a {@link #QuataDex_FATAL} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int wtf(String tag, String msg) {
        log(QuataDex_FATAL, tag, msg);
        return Log.e(tag, msg);
    }

    /*
     * Send a {@link #QuataDex_FATAL} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int wtf(String tag, Throwable tr) {
        log(QuataDex_FATAL, tag, null, tr);
        // tr must be non-null. Its message, which may itself be null, becomes the android log
        // message.
        return Log.e(tag, tr.getMessage(), tr);
    }

    /**
     * priority is an android Log priority, mapped to a Logger level before recording. The return
     * value is the byte count of tag plus message from StringUtil.countBytes, not the value
     * Log.println returns.
     */
    public static int println(int priority, String tag, String msg) {
        Protocol.MC.LogLevel level = Logger.mapLogLevelFromInt(priority);
        // An IllegalStateException from either sink makes this return 0. The level mapping sits
        // outside the try, so an exception it throws is not caught here.
        try {
            log(level.level, tag, msg);
            Log.println(priority, tag, msg);
            return StringUtil.countBytes(tag) + StringUtil.countBytes(msg);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Decided by Logger, not by android Log.isLoggable.
     */
    public static boolean isLoggable(String tag, int level) {
        return Logger.isLoggable(tag, level);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Both overloads go to Logger.putLog; the three-argument one passes a null throwable.
     */
    private static void log(String type, String tag, String msg, Throwable tr) {
        Logger.putLog(type, tag, msg, tr);
    }

    private static void log(String type, String tag, String msg) {
        Logger.putLog(type, tag, msg, null);
    }
}
