/*
 * Holds four private static boolean flags, each false at start.
 */
package com.melroto.zcalib.standalone.api;

public final class CalibrationFlags {

    private static boolean flagOne = false;
    private static boolean flagTwo = false;
    private static boolean flagThree = false;
    private static boolean flagFour = false;
}
