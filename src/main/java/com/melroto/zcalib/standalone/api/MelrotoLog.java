/*
 * Holds a logging switch, off at start, and a log tag; initLogger has an empty body.
 */
package com.melroto.zcalib.standalone.api;

public final class MelrotoLog {

    private static boolean logEnabled = false;
    private static final String LOG_TAG = "Panelco Log";

    public static void initLogger() {}
}
