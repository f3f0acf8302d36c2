/*
 * Runs a staged calibration and verification sequence on inherited routines, keeping the stage in
 * a ZCalibBeans driver and the panel tables in a PanelSpec. Each guarded method first checks
 * isStage and returns codeWrongStep (-1) when called out of order. The order is setters and
 * setType in stage 1, checkStepThree in 2, calibration sampling in 3, finishStepThree moving to 4
 * and 5, and finishStepFive to 6. It continues with verification sampling in 6, finish running
 * through 7 and 8 to 9, and checkIdle in 9.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public final class CalibrationFlowThree extends NormalCalibration {

    private ZCalibBeans driver;
    private PanelSpec config;

    private static final int stepCount = 3;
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

    public CalibrationFlowThree() {

        driver = new ZCalibBeans();
        config = new PanelSpec();

        // The driver and spec go to the inherited initialize before step 1, the stage every setter
        // requires.
        this.initialize (driver, config);

        driver.setStep(1);
    }

    private static String debugValue() {
        return "";
    }

    private int setSpecRange(int specRange) {
        if (!isStage(1))
            return codeWrongStep;
        driver.setSpecRange(specRange);
        return codeSuccess;
    }
    private int setZTargetValue(int zTarget) {
        if (!isStage(1))
            return codeWrongStep;
        driver.setZTarget(zTarget);
        return codeSuccess;
    }
    private int setApplieWeightCalPoint(int count) {
        if (!isStage(1))
            return codeWrongStep;
        // Writes the same driver field as setCalPointsCount.
        driver.setCalPointCount(count);
        return codeSuccess;
    }
    private int setCalPointsCount(int count) {
        if (!isStage(1))
            return codeWrongStep;
        driver.setCalPointCount(count);
        return codeSuccess;
    }
    private int setVerifyPoint(int calibrationPoint) {
        if (!isStage(1))
            return codeWrongStep;
        driver.setVerifyIndex(calibrationPoint);
        return codeSuccess;
    }
    private int setType(int type) {
        if (!isStage(1))
            return codeWrongStep;
        // Passes the 15-point count together with the 15-row panel point table; the stage moves to
        // 2 only after the mode is set.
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

    private int checkStepThree() {

        if (!isStage(2))
            return codeWrongStep;

        // Requires init state 3 and all four driver settings different from -999; otherwise it
        // returns codeInvalidState (-3).
        if (driver.getInitState() != 3) {
            return codeInvalidState;
        }

        if (driver.getSpecRange() != -999 &&
                driver.getZTarget() != -999 &&
                driver.getCalPointCount() != -999 &&
                driver.getVerifyIndex() != -999) {

            // A non-zero result from either device call returns codeDeviceError (-2) and leaves
            // the stage at 2.
            if (openConnection() != 0)
                return codeDeviceError;

            if (calibrateNormal() != 0)
                return codeDeviceError;

            driver.setStep(3);

        } else
            return codeInvalidState;

        return codeSuccess;
    }

    private int recordSampleRange(int index, int value) {

        if (!isStage(3))
            return codeWrongStep;

        // The status below uses the size of the values list after this append, not the value: with
        // bounds {1, 5}, sizes 1 and 5 give sampleBelowRange (900), 2 to 4 give sampleInRange
        // (901), and 6 or more give sampleOverRange (902).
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
        if (!isStage(3))
            return codeWrongStep;

        {
            int result = 0;
            // A non-zero finishCalPoint code is returned unchanged, so callers see those codes as
            // well as 0 and resultFailed.
            if ((result = finishCalPoint(index)) != 0)
                return result;
        }

        {
            int result = checkRange(driver.getCalValue(index), index);
            // Only resultSuccess (1000) from checkRange maps to codeSuccess; every other value
            // becomes resultFailed (-1002).
            if (result == resultSuccess)
                return codeSuccess;
        }
        return resultFailed;
    }

    private int finishStepThree() {

        if (!isStage(3))
            return codeWrongStep;

        driver.setStep(4);

        // Checked again after setStep(4); if the stage is not 4, the table write and the move to 5
        // are skipped and codeSuccess is still returned.
        if (isStage(4)) {

            int written = writeTable();
            // A failed write returns codeDeviceError with the stage left at 4, so finishStepFive
            // refuses to run.
            if (written != 0)
                return codeDeviceError;

            driver.setStep(5);
        }

        return codeSuccess;
    }

    private int finishStepFive() {

        if (!isStage(5))
            return codeWrongStep;

        driver.setStep(6);

        return codeSuccess;
    }

    private int recordSampleAndCheck(int index, int value) {

        if (!isStage(6))
            return codeWrongStep;

        // The value goes both to the values list and to queueValue; the status again comes from
        // the list size, compared against getRawRange(index).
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

        if (!isStage(6))
            return codeWrongStep;

        {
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

        // Answers only in stage 7 or 9 and returns resultUnavailable (-1000) otherwise.
        if (!isStage(9) &&
                !isStage(7)) {
            return resultUnavailable;
        }

        // Stops at the first index below getVerifyIndex() whose result is not resultSuccess, so
        // results {1000, 1000, -1000} with index 3 give resultIncomplete (1001); an index of 0 or
        // less gives resultSuccess.
        for (int i = 0; i < driver.getVerifyIndex(); i++) {

            if (driver.getVerifyResult(i) != resultSuccess)
                return resultIncomplete;
        }

        return resultSuccess;
    }

    private int finish() {

        if (!isStage(6))
            return codeWrongStep;

        driver.setStep(7);

        if (isStage(7)) {

            // The full frame is sent only when every verify point passed; otherwise the stage
            // still advances through 8 to 9 and codeSuccess is returned.
            int result = allPointsDone();
            if (result == resultSuccess) {

                int written = sendFullFrame();
                // A send failure returns codeDeviceError with the stage left at 7.
                if (written != 0)
                    return codeDeviceError;
            }

            driver.setStep(8);
        }

        driver.setStep(9);

        return codeSuccess;
    }

    private int checkIdle() {

        if (!isStage(9)) {
            return codeWrongStep;
        }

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
        stopDevice(true);
    }

    private void close2() {
        stopDevice(true);
    }
}
