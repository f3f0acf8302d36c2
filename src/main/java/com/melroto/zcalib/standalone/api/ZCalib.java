/*
 * Drives a Z calibration session as a fixed sequence of step numbers stored in ZCalibBeans, and
 * each guarded call tests the step with isStage before it acts. The constructor starts at step 1,
 * where the setters fill the beans. setType moves to 2, and CalibGetteringInit runs openConnection
 * and calibrateNormal to reach 3. The cal-point calls then gather and check values until
 * CalibPointGetteringTotalFinish writes the table and reaches 5, and the verify calls run from 6
 * through 7 and 8 to the final step 9. A guarded call made in the wrong step returns ERROR_STEP
 * and jumps to step 9 through endSession, and no method in this class moves the step back to 1.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public class ZCalib extends NormalCalibration {

    /**
     * Both objects are created in the constructor and passed to initialize, so the inherited
     * calibration code receives the same instances that this class later reads and updates.
     */
    private ZCalibBeans beans = null;
    private PanelSpec calPoints = null;

    public ZCalib() {
        beans = new ZCalibBeans();
        calPoints = new PanelSpec();
        this.initialize(beans, calPoints);
        // Step 1 is the only step that the settings setters and setType accept.
        beans.setStep(STATUS_CURRENT_CAL_POINT);
    }

    /**
     * Error codes are negative, the gathering statuses are 900 to 902, and the results are 1000
     * and above or -1000 and below, so these groups do not overlap.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_STEP = -1;
    public static final int ERROR_VR = -2;
    public static final int ERROR_INIT_VALUE = -3;
    public static final int ERROR_GETTERING_NOT_ENOUGH = -4;
    public static final int ERROR_GETTERING_SPEC_OVER1 = -5;
    public static final int ERROR_GETTERING_SPEC_OVER2 = -6;

    public static final int STATUS_GETTERING_CAL_VALUE_IDLE = 900;
    public static final int STATUS_GETTERING_CAL_VALUE_SAVE_START = 901;
    public static final int STATUS_GETTERING_CAL_VALUE_SAVE_FINISH = 902;

    /**
     * These are step values 0 to 5. Later steps are written as offsets from them:
     * STATUS_CURRENT_VERIFY_POINT + 4 is 6, STATUS_CURRENT_ERROR + 2 is 7, + 3 is 8 and + 4 is 9.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CURRENT_CAL_POINT = 1;
    public static final int STATUS_CURRENT_VERIFY_POINT = 2;
    public static final int STATUS_CURRENT_WAIT = 3;
    public static final int STATUS_CURRENT_RESULT = 4;
    public static final int STATUS_CURRENT_ERROR = 5;

    public static final int RESULT_ERROR = -1000;
    public static final int RESULT_PASS = 1000;
    public static final int RESULT_NG = 1001;
    public static final int RESULT_NON = 1002;

    public static final int RESULT_ERROR_3D_SPEC1 = -1001;
    public static final int RESULT_ERROR_3D_SPEC2 = -1002;


    public String DebugValue() {
        return "";
    }

    /**
     * Each settings setter stores into beans only in step 1. In any other step the session ends at
     * step 9 with ERROR_STEP and the value is not stored.
     */
    public int setSpecRange(int specRange) {
        if (!isStage(STATUS_CURRENT_CAL_POINT)) return endSession(ERROR_STEP);
        beans.setSpecRange(specRange);

        return SUCCESS_CODE;
    }

    public int setZTargetValue(int ZTargetValue) {
        if (!isStage(STATUS_CURRENT_CAL_POINT)) return endSession(ERROR_STEP);
        beans.setZTarget(ZTargetValue);

        return SUCCESS_CODE;
    }

    /**
     * This sets the same count as setCalPointsCount. Each call replaces the per-point slots, so
     * the last call wins.
     */
    public int setApplieWeightCalPoint(int count) {
        if (!isStage(STATUS_CURRENT_CAL_POINT)) return endSession(ERROR_STEP);
        beans.setCalPointCount(count);

        return SUCCESS_CODE;
    }

    public int setCalPointsCount(int count) {
        if (!isStage(STATUS_CURRENT_CAL_POINT)) return endSession(ERROR_STEP);
        beans.setCalPointCount(count);

        return SUCCESS_CODE;
    }

    /**
     * getVerifyTotalResult later uses the value stored here as the number of leading verify
     * results to check.
     */
    public int setVerifyPoint(int index) {
        if (!isStage(STATUS_CURRENT_CAL_POINT)) return endSession(ERROR_STEP);
        beans.setVerifyIndex(index);

        return SUCCESS_CODE;
    }

    /**
     * Loads the point count and the panel table into the inherited calibration state and sets mode
     * 0. It then moves to step 2, after which every settings setter is rejected.
     */
    public int setType(int type) {
        if (!isStage(STATUS_CURRENT_CAL_POINT)) return endSession(ERROR_STEP);
        this.setPointCount(PanelSpec.getStepCount());
        this.setTable(calPoints.getPanelPoints());
        this.setMode(0);
        beans.setStep(STATUS_CURRENT_VERIFY_POINT);

        return SUCCESS_CODE;
    }

    public String getZCalibInfo() {
        return describe();
    }

    public int getPointCount() {
        return getCalPointCount();
    }

    public int CalibGetteringInit() {
        if (!isStage(STATUS_CURRENT_VERIFY_POINT)) return endSession(ERROR_STEP);
        if (beans.getInitState() != 0) return endSession(ERROR_INIT_VALUE);
        // All four settings must differ from the -999 that a new ZCalibBeans holds. So
        // setSpecRange, setZTargetValue, one of the point-count setters and setVerifyPoint must
        // all have run in step 1. For example, skipping setVerifyPoint leaves verifyIndex at -999
        // and returns ERROR_INIT_VALUE.
        if (beans.getSpecRange() == -999 ||
                beans.getZTarget() == -999 ||
                beans.getCalPointCount() == -999 ||
                beans.getVerifyIndex() == -999) {
            return endSession(ERROR_INIT_VALUE);
        }


        // openConnection runs before calibrateNormal, and a non-zero result from either ends the
        // session with ERROR_VR.
        if (this.openConnection() != 0) {
            return endSession(ERROR_VR);
        }
        if (this.calibrateNormal() != 0) {
            return endSession(ERROR_VR);
        }

        // Step 3 is the step that the cal-point gathering calls require.
        beans.setStep(STATUS_CURRENT_WAIT);

        return SUCCESS_CODE;
    }

    public int CalibPointGettering(int index, int value) {
        if (!isStage(STATUS_CURRENT_WAIT)) return endSession(ERROR_STEP);

        this.values.add(value);

        // The new size of the values list is compared with getCalRange(index), and both bounds are
        // exclusive. With a range of {5, 10}, sizes 1 to 5 and exactly 10 give 900, sizes 6 to 9
        // give 901, and sizes of 11 or more give 902.
        if (this.getCalRange(index)[0] < this.values.size() && this.getCalRange(index)[1] > this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_START;
        }

        if (this.getCalRange(index)[1] < this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_FINISH;
        }

        return STATUS_GETTERING_CAL_VALUE_IDLE;
    }

    /**
     * There is no step check here, so sendStep is called whatever the current step is.
     */
    public int CalibPointGetterinBegin(int index) {
        return this.sendStep(index);
    }

    public int CalibPointGetteringFinish(int index) {
        if (!isStage(STATUS_CURRENT_WAIT)) return endSession(ERROR_STEP);

        int result;

        // A non-zero result from finishCalPoint is passed straight back and does not change the
        // step.
        if ((result = this.finishCalPoint(index)) != 0) {
            return result;
        }

        // A point that fails the range check ends the session with RESULT_ERROR_3D_SPEC2.
        if (this.checkRange(beans.getCalValue(index), index) == RESULT_PASS) {
            return SUCCESS_CODE;
        } else {
            return endSession(RESULT_ERROR_3D_SPEC2);
        }
    }

    public int CalibPointGetteringTotalFinish() {
        if (!isStage(STATUS_CURRENT_WAIT)) return endSession(ERROR_STEP);

        // Step 4 is set before writeTable runs. A writeTable failure ends the session at step 9
        // with ERROR_VR, while success leaves step 5 for VerifyInit.
        beans.setStep(STATUS_CURRENT_RESULT);
        if (isStage(STATUS_CURRENT_RESULT)) {
            if (this.writeTable() != 0) {
                return endSession(ERROR_VR);
            }
            beans.setStep(STATUS_CURRENT_ERROR);
        }

        return SUCCESS_CODE;
    }

    public int VerifyInit() {
        if (!isStage(STATUS_CURRENT_ERROR)) return endSession(ERROR_STEP);
        // Moves from step 5 to 6, the step that every verify gathering call requires.
        beans.setStep(STATUS_CURRENT_VERIFY_POINT + 4);

        return SUCCESS_CODE;
    }

    public int VerifyPointGettering(int index, int value) {
        if (!isStage(STATUS_CURRENT_VERIFY_POINT + 4)) return endSession(ERROR_STEP);

        this.values.add(value);
        // Each sample goes both to the values list and to queueValue. The status is then worked
        // out as in CalibPointGettering, but against getRawRange(index).
        this.queueValue(value);

        if (this.getRawRange(index)[0] < this.values.size() && this.getRawRange(index)[1] > this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_START;
        }

        if (this.getRawRange(index)[1] < this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_FINISH;
        }

        return STATUS_GETTERING_CAL_VALUE_IDLE;
    }

    /**
     * Like CalibPointGetterinBegin, this has no step check.
     */
    public int VerifyPointGetteringBegin(int index) {
        return this.verifyPoint(index);
    }

    public int VerifyPointGetteringFinish(int index) {
        if (!isStage(STATUS_CURRENT_VERIFY_POINT + 4)) return endSession(ERROR_STEP);

        int result;

        // A non-zero finishVerifyPoint result is returned as-is, without calling endSession.
        if ((result = this.finishVerifyPoint(index)) != 0) {
            return result;
        }

        return SUCCESS_CODE;
    }

    public int getVerifyResult(int index) {
        // These getters read the beans with no step check. Until setCalPointCount has run, the
        // lists are empty, so any indexed read throws IndexOutOfBoundsException.
        return beans.getVerifyResult(index);
    }

    public float getVerifyValue(int index) {
        return beans.getVerifyValue(index);
    }

    public ArrayList getVerifyResultTotal() {
        return beans.getVerifyResults();
    }

    public ArrayList getVerifyValueTotal() {
        return beans.getVerifyValues();
    }

    public int getVerifyTotalResult() {
        // Answers only in step 7, which is set while VerifyPointGetteringTotalFinish runs, or in
        // step 9. In any other step it returns RESULT_ERROR without ending the session.
        if (isStage(STATUS_CURRENT_ERROR + 4) ||
                isStage(STATUS_CURRENT_ERROR + 2)) {
            // verifyIndex acts as a count here. With verifyIndex 3 and results [1000, 1000, 1002],
            // the third slot still holds RESULT_NON from setCalPointCount and gives RESULT_NG. A
            // verifyIndex of 0 or less skips the loop and gives RESULT_PASS, and one above the
            // list size throws IndexOutOfBoundsException.
            for (int i = 0; i < beans.getVerifyIndex(); i++) {
                if (beans.getVerifyResult(i) != RESULT_PASS) return RESULT_NG;
            }
            return RESULT_PASS;
        }
        return RESULT_ERROR;
    }

    public int VerifyPointGetteringTotalFinish() {
        if (!isStage(STATUS_CURRENT_VERIFY_POINT + 4)) return endSession(ERROR_STEP);

        // Step 7 is set first because getVerifyTotalResult answers only in steps 7 and 9.
        beans.setStep(STATUS_CURRENT_ERROR + 2);
        if (isStage(STATUS_CURRENT_ERROR + 2)) {
            if (this.getVerifyTotalResult() == RESULT_PASS) {
                if (sendFullFrame() != 0) {
                    // A sendFullFrame failure returns ERROR_VR directly, without going through
                    // endSession.
                    return ERROR_VR;
                }
            }
            beans.setStep(STATUS_CURRENT_ERROR + 3);
        }
        // Step 8 is replaced at once by step 9, the step that getResult requires.
        beans.setStep(STATUS_CURRENT_ERROR + 4);

        return SUCCESS_CODE;
    }

    public int getResult() {
        // A call outside step 9 moves to step 9 through endSession, so a repeated call then
        // returns SUCCESS_CODE.
        if (!isStage(STATUS_CURRENT_ERROR + 4)) return endSession(ERROR_STEP);

        return SUCCESS_CODE;
    }

    public int getZValue() {
        return readCalValue();
    }

    public int getZValueConfirm() {
        return getStatus();
    }

    public boolean isRunning() {
        return beans.isRunningFlag();
    }

    /**
     * Moves the session to the final step 9 and returns the code it was given.
     */
    private int endSession(int errorCode) {
        beans.setStep(STATUS_CURRENT_ERROR + 4);
        return errorCode;
    }

    public float getSpecNGValue() {
        return beans.getSpecNGValue();
    }

    public int getSpecNGResult() {
        return beans.getResultCode();
    }

    public int[][] getCalPointValue() {
        return calPoints.getPanelPoints();
    }

    public int[][] getVerifyPointValue() {
        return calPoints.getVerifyPoints();
    }

    public String getVersion() {
        return "1.1";
    }

    public String getFailMessage() {
        return getFirstFailMessage();
    }

    public String getVerifyResult() {
        return formatValues();
    }

    public void Close() {
        // Close and Close2 do the same thing.
        stopDevice(true);
    }

    public void Close2() {
        stopDevice(true);
    }
}
