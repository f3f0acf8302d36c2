/*
 * Wraps inherited NormalCalibration reads and writes in private pass-through methods. It also
 * supplies fixed static values: -9999 for an absent reading and "1.1" for the version.
 */
package com.melroto.zcalib.standalone.api;

public final class ZCalibHelper extends NormalCalibration {
    private ZCalibBeans beans = null;
    private PanelSpec calPoints;

    private static int HELPER_SUCCESS = 0;
    private static int HELPER_ERROR_STEP = -1;
    private static int HELPER_ERROR_VR = -2;
    private static int HELPER_SENTINEL = -9999;

    private static int noReading() {
        return -9999;
    }
    private boolean isRunning() {
        return ((ZCalibBeans) null).isRunningFlag();
    }
    private int getVerifyReading() {
        return readVerifyValue();
    }

    private int setWriteMode(int mode) {
        return writeMode(mode);
    }
    private static String getVersion() {
        return "1.1";
    }
    private static void noOp() {}
}
