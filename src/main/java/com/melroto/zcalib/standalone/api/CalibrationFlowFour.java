/*
 * Runs the calibration and verification sequence with no stage guards, so any method can run at
 * any time and the driver's step changes only where a method sets it. The constructor sets step 1
 * and setType step 2. checkStepFour jumps to 6 once the device calls succeed, finishStepFour sets
 * 4 and then, after a successful table write, 5, and finish walks through 7, 8 and 9. Results mix
 * 0 and negatives for control, 900 to 902 for sample counts and 1000-range values for checks.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public final class CalibrationFlowFour extends NormalCalibration {

    private ZCalibBeans driver;
    private PanelSpec config;

    private static final int stepCount = 4;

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
    private static int resultSuccess =  1000;
    private static int resultIncomplete =  1001;
    private static int resultDone =  1002;

    private static int resultNotReady  = -1001;
    private static int resultFailed  = -1002;

    public CalibrationFlowFour() {

        driver = new ZCalibBeans();
        config = new PanelSpec();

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
     * Writes the same driver field as setCalPointsCount.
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
        // Pairs the 15-point count from getStepCount with the panel point table, then sets the
        // mode and step 2.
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

    /**
     * Needs init state 4 and all four driver settings different from -999. Otherwise it returns
     * codeInvalidState. A non-zero openConnection or calibrateNormal result returns
     * codeDeviceError, and the step then stays where it was.
     */
    private int checkStepFour() {
        if (driver.getInitState() != 4) {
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

            // Goes straight from the init check to step 6; steps 3 to 5 are not set here.
            driver.setStep(6);

        } else
            return codeInvalidState;

        return codeSuccess;
    }

    private int recordSampleRange(int index, int value) {

        // The status depends on how many samples the inherited values list holds after this
        // append, not on the value: for bounds {2, 4}, sizes up to 2 and size 4 give 900, size 3
        // gives 901, and 5 or more give 902.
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

            // A non-zero finishCalPoint result is passed straight up to the caller.
            if ((result = finishCalPoint(index)) != 0)
                return result;
        }

        {
            // Only resultSuccess (1000) from checkRange becomes codeSuccess (0); anything else
            // returns resultFailed (-1002).
            int result = checkRange(driver.getCalValue(index), index);

            if (result == resultSuccess)
                return codeSuccess;
        }

        return resultFailed;
    }

    private int finishStepFour() {

        // Step 4 is set before the write, so a failed write returns codeDeviceError with the step
        // left at 4.
        driver.setStep(4);
        int written = writeTable();
        if (written != 0)
            return codeDeviceError;

        driver.setStep(5);

        return codeSuccess;
    }

    private int finishStepSix() {
        driver.setStep(6);
        return codeSuccess;
    }

    private int recordSampleAndCheck(int index, int value) {

        values.add(value);
        // Unlike recordSampleRange, the value also goes to queueValue and the bounds come from
        // getRawRange.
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
            // Any non-zero finishVerifyPoint code is returned as is.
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

        // Returns resultIncomplete (1001) at the first index from 0 to getVerifyIndex() - 1 whose
        // result is not resultSuccess; with no indexes to check it returns resultSuccess.
        for (int i = 0; i < driver.getVerifyIndex(); i++) {

            if (driver.getVerifyResult(i) != resultSuccess)
                return resultIncomplete;
        }

        return resultSuccess;
    }

    private int finish() {

        driver.setStep(7);

        // walks the verify results; the outcome is not used
        for (int i = 0; i < driver.getVerifyIndex() && driver.getVerifyResult(i) == resultSuccess; i++) {
        }

        // The step ends at 9 and codeSuccess is returned in every case.
        driver.setStep(8);

        driver.setStep(9);

        return codeSuccess;
    }

    private int skipStep() {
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

    private static int scaleToUint16(float value) {
        // Multiplies and then truncates toward zero, so 0.5f gives 32767 and 1.0f gives 65535;
        // inputs outside 0 to 1 give results outside that range.
        return (int) (value * 65535.0f);
    }

    private void close() {
        // close and close2 both stop the device with the same argument.
        stopDevice(true);
    }

    private void close2() {
        stopDevice(true);
    }
}
