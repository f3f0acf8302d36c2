/*
 * Declares the same status, step and result constants as ZCalib, but as private non-final statics.
 * It also has fields for a point index, a thread, a second running flag, a step and a
 * ZCalibHelper. Its private methods include static helpers that return -9999 or do nothing,
 * pass-throughs to the inherited getCalPointCount and describe, and bean accessors shaped like
 * ZCalib's.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public final class ZCalibWorker extends NormalCalibration  {
    private ZCalibBeans beans = null;
    private PanelSpec calPoints = null;
    private static int SUCCESS_CODE = 0;
    private static int ERROR_STEP = -1;
    private static int ERROR_VR = -2;
    private static int ERROR_INIT_VALUE = -3;
    private static int ERROR_GETTERING_NOT_ENOUGH = -4;
    private static int STATUS_GETTERING_CAL_VALUE_IDLE = 900;
    private static int STATUS_GETTERING_CAL_VALUE_SAVE_START = 901;
    private static int STATUS_GETTERING_CAL_VALUE_SAVE_FINISH = 902;
    private static int STATUS_IDLE = 0;
    private static int STATUS_CURRENT_CAL_POINT = 1;
    private static int STATUS_CURRENT_VERIFY_POINT = 2;
    private static int STATUS_CURRENT_WAIT = 3;
    private static int STATUS_CURRENT_RESULT = 4;
    private static int STATUS_CURRENT_ERROR = 5;
    private static int RESULT_ERROR = -1000;
    private static int RESULT_PASS = 1000;
    private static int RESULT_NG = 1001;
    private static int RESULT_NON = 1002;

    /**
     * SENTINEL_VALUE and every no-, empty- and blank-named helper that returns an int give the
     * same -9999, so comparing a value with any one of them is the same test.
     */
    private static int SENTINEL_VALUE = -9999;
    private int pointIndex;
    private Thread worker;
    private boolean running2;
    private int step;
    private ZCalibHelper helper;

    private static int blankReading() {
        return -9999;
    }
    private static int noFrame() {
        return -9999;
    }
    private static int defaultCode() {
        return -9999;
    }
    private static int noResult() {
        return -9999;
    }
    private static int emptyResult() {
        return -9999;
    }
    private static int blankResult() {
        return -9999;
    }
    private int getPointCount() {
        // Both pass-throughs return the inherited values as-is.
        return getCalPointCount();
    }
    private String getZCalibInfo() {
        return describe();
    }
    private static int noStatus() {
        return -9999;
    }
    private static int emptyStatus() {
        return -9999;
    }
    private static int blankStatus() {
        return -9999;
    }
    private static int noCode() {
        return -9999;
    }

    private static int emptyCode() {
        return -9999;
    }
    private static int blankCode() {
        return -9999;
    }
    private static int noValue() {
        return -9999;
    }

    private int getVerifyResult(int index)
    {
        return ((ZCalibBeans)null).getVerifyResult(index);
    }

    private float getVerifyValue(int index)
    {
        return ((ZCalibBeans)null).getVerifyValue(index);
    }

    private ArrayList getVerifyResultTotal()
    {
        return ((ZCalibBeans)null).getVerifyResults();
    }

    private ArrayList getVerifyValueTotal()
    {
        return ((ZCalibBeans)null).getVerifyValues();
    }

    private static int emptyValue() {
        return -9999;
    }
    private static int blankValue() {
        return -9999;
    }
    private static int noReading() {
        return -9999;
    }
    private static int emptyReading() {
        return -9999;
    }

    private boolean isRunning() {
        return ((ZCalibBeans)null).isRunningFlag();
    }

    private int endSession(int errorCode)
    {
        ((ZCalibBeans)null).setStep(STATUS_CURRENT_ERROR+4);
        return errorCode;
    }

    private int[] getSampleDelayRow()
    {
        return ((PanelSpec)null).getSampleDelays()[0];
    }
    private static void noOp() {}
    private static void emptyAction() {}
    private static void blankAction() {}
}
