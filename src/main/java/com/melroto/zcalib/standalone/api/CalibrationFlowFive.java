/*
 * Drives a calibration and verification sequence through inherited routines, with a ZCalibBeans
 * driver holding the settings and step and a PanelSpec supplying point tables. No method checks
 * the current step; the step changes only where a method sets it. The constructor sets 1, setType
 * 2, checkStepFive 6 once the device calls succeed, finishStepFour 4 then 5, finishStepSix 6, and
 * finishAllSteps 7, 8 and 9.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public final class CalibrationFlowFive extends NormalCalibration {

    private ZCalibBeans driver;
    private PanelSpec config;

    private static final int stepCount = 5;
    private static int codeSuccess = 0;
    private static int codeWrongStep = -1;
    private static int codeDeviceError = -2;
    private static int codeInvalidState = -3;
    private static int codeErrorFour = -4;
    private static int codeErrorFive = -5;
    private static int codeErrorSix = -6;

    private static int sampleBelowRange = 900;
    private static int sampleInRange = 901;
    private static int sampleOverRange = 902;

    private static int modeIdle = 0;
    private static int modeStart = 1;
    private static int modeSample = 2;
    private static int modeCompute = 3;
    private static int modeVerify = 4;
    private static int modeDone = 5;

    private static int resultUnavailable = -1000;
    private static int resultSuccess = 1000;
    private static int resultIncomplete = 1001;
    private static int resultDone = 1002;

    private static int resultNotReady = -1001;
    private static int resultFailed = -1002;

    public CalibrationFlowFive() {

        driver = new ZCalibBeans();
        config = new PanelSpec();

        // initialize receives the driver and spec before step 1 is set.
        this.initialize (driver, config);

        driver.setStep(1);
    }

    private static String debugValue() {
        return "";
    }

    private int setSpecRange(int specRange) {
        driver.setSpecRange(specRange);
        return codeSuccess;
    }
    private int setZTargetValue(int zTarget) {
        driver.setZTarget(zTarget);
        return codeSuccess;
    }
    /**
     * Writes the same driver field as setCalPointsCount, so whichever of the two runs last decides
     * the count.
     */
    private int setApplieWeightCalPoint(int count) {
        driver.setCalPointCount(count);
        return codeSuccess;
    }
    private int setCalPointsCount(int count) {
        driver.setCalPointCount(count);
        return codeSuccess;
    }
    private int setVerifyPoint(int calibrationPoint) {
        driver.setVerifyIndex(calibrationPoint);
        return codeSuccess;
    }
    private int setType(int type) {
        // Pairs the 15-point step count with the 15-row panel point table, then sets the mode and
        // step 2.
        setPointCount(config.getStepCount());
        setTable(config.getPanelPoints());
        setMode(type);
        driver.setStep(2);
        return codeSuccess;
    }

    private String getZCalibInfo() {
        return  describe();
    }

    private int getPointCount() {
        return  getCalPointCount();
    }

    private int checkStepFive() {

        // Needs init state 5 and all four settings other than -999, or it returns codeInvalidState
        // (-3); a non-zero device result returns codeDeviceError (-2) and leaves the step
        // unchanged.
        if (driver.getInitState() != 5) {
            return codeInvalidState;
        }

        if (driver.getSpecRange() != -999 &&
            driver.getZTarget() != -999 &&
            driver.getCalPointCount() != -999 &&
            driver.getVerifyIndex() != -999) {

            if (openConnection() != 0)
                return codeDeviceError;

            if (calibrateNormal() != 0)
                return codeDeviceError;

            driver.setStep(6);

        } else
            return codeInvalidState;

        return codeSuccess;
    }

    private int recordSampleRange(int index, int value) {

        // The status comes from the number of collected samples after this append, not from the
        // value: with bounds {0, 3}, sizes 1 and 2 give 901, size 3 gives 900, and 4 or more give
        // 902.
        values.add(value);

        if (getCalRange(index)[0] < values.size() &&
            getCalRange(index)[1] > values.size()) {
            return sampleInRange;
        }

        if (getCalRange(index)[1] < values.size()) {
            return sampleOverRange;
        }

        return sampleBelowRange;
    }

    private int calibPointGetteringBegin(int index) {
        return this.sendStep(index);
    }

    private int calibPointGetteringFinish(int index) {
        {
            int result = 0;

            // A non-zero finishCalPoint code is returned unchanged; otherwise only resultSuccess
            // from checkRange yields codeSuccess, and any other result yields resultFailed
            // (-1002).
            if ((result = finishCalPoint(index)) != 0)
                return result;
        }

        {
            int result = checkRange(driver.getCalValue(index), index);

            if (result == resultSuccess)
                return codeSuccess;
        }

        return resultFailed;
    }

    private int finishStepFour() {
        // Sets step 4 and then 5 at once, with no table write between them.
        driver.setStep(4);
        driver.setStep(5);
        return codeSuccess;
    }

    private int finishStepSix() {
        driver.setStep(6);
        return codeSuccess;
    }

    private int recordSampleAndCheck(int index, int value) {

        // Also hands the value to queueValue and measures the count against getRawRange instead of
        // getCalRange.
        values.add(value);
        queueValue(value);

        if (getRawRange(index)[0] < values.size() &&
            getRawRange(index)[1] > values.size()) {
            return sampleInRange;
        }

        if (getRawRange(index)[1] < values.size()) {
            return sampleOverRange;
        }

        return sampleBelowRange;
    }

    private int probePoint(int index) {
        return verifyPoint(index);
    }

    private int runChecked(int index) {

        {
            // Any non-zero finishVerifyPoint code is passed up unchanged.
            int check = finishVerifyPoint(index);
            if (check != 0) return check;
        }

        return codeSuccess;
    }

    private int getVerifyResult(int index) {
        return driver.getVerifyResult(index);
    }
    private float getVerifyValue(int index) {
        return driver.getVerifyValue(index);
    }
    private ArrayList getVerifyResultTotal() {
        return driver.getVerifyResults();
    }
    private ArrayList getVerifyValueTotal() {
        return driver.getVerifyValues();
    }

    private int allPointsDone() {

        // Returns resultIncomplete (1001) at the first index below getVerifyIndex() whose result
        // is not resultSuccess; with index 2 and results {1000, 900}, it stops at index 1. When
        // there are no indexes to check, the result is resultSuccess.
        for (int i = 0; i < driver.getVerifyIndex(); i++) {

            if (driver.getVerifyResult(i) != resultSuccess)
                return resultIncomplete;
        }

        return resultSuccess;
    }

    private int finishAllSteps() {
        // Steps 7, 8 and 9 are set one after another, and codeSuccess is always returned.
        driver.setStep(7);
        driver.setStep(8);
        driver.setStep(9);
        return codeSuccess;
    }

    private int skipStep() {
        // Only reports codeSuccess.
        return codeSuccess;
    }

    private int getZValue() {
        return readCalValue();
    }
    private int getZValueConfirm() {
        return getStatus();
    }
    private boolean isRunning() {
        return driver.isRunningFlag();
    }

    private static int identity(int value) { return value; }
    private float getSpecNGValue() {
        return driver.getSpecNGValue();
    }
    private int getSpecNGResult() {
        return driver.getResultCode();
    }

    private int[][] getCalPointValue() {
        return config.getPanelPoints();
    }
    private int[][] getVerifyPointValue() {
        return config.getVerifyPoints();
    }

    private static String getVersion() {
        return "1.1";
    }

    private void close() {
        // close and close2 make the same stopDevice(true) call.
        stopDevice(true);
    }

    private void close2() {
        stopDevice(true);
    }
}
