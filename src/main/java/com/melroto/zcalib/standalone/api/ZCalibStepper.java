/*
 * Repeats ZCalib's step sequence with private methods, so only code inside this class can drive
 * it. The constructor sets step 1, setType moves to 2, calibGetteringInit to 3, a total finish to
 * 5, verifyInit to 6, and the verify total finish passes 7 and 8 to reach 9. STEP_COUNT 3 supplies
 * the offsets: 2+3+1 is 6, 5+3-1 is 7, and 5+3+1 is 9. Unlike ZCalib there is no endSession, so a
 * wrong-step return makes no setStep call. setType also hands its argument to setMode, and
 * calibGetteringInit needs initState 3 instead of 0.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public final class ZCalibStepper extends NormalCalibration {

    private ZCalibBeans beans = null;
    private PanelSpec calPoints = null;

    public ZCalibStepper() {
        beans = new ZCalibBeans();
        calPoints = new PanelSpec();
        this.initialize(beans, calPoints);
        beans.setStep(STATUS_CURRENT_CAL_POINT);
    }

    /**
     * STEP_COUNT provides the offsets that name steps 6 to 9 below.
     */
    private static final int STEP_COUNT = 3;
    private static int SUCCESS_CODE = 0;
    private static int ERROR_STEP = -1;
    private static int ERROR_VR = -2;
    private static int ERROR_INIT_VALUE = -3;
    private static int ERROR_GETTERING_NOT_ENOUGH = -4;
    private static int ERROR_GETTERING_SPEC_OVER1 = -5;
    private static int ERROR_GETTERING_SPEC_OVER2 = -6;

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

    private static int RESULT_ERROR_3D_SPEC1 = -1001;
    private static int RESULT_ERROR_3D_SPEC2 = -1002;

    private static String debugValue() {
        return "";
    }

    private int setSpecRange(int specRange) {
        if (!this.isStage(STATUS_CURRENT_CAL_POINT)) {
            return ERROR_STEP;
        }

        beans.setSpecRange(specRange);

        return SUCCESS_CODE;
    }

    private int setZTargetValue(int ZTargetValue) {
        if (!this.isStage(STATUS_CURRENT_CAL_POINT)) {
            return ERROR_STEP;
        }

        beans.setZTarget(ZTargetValue);

        return SUCCESS_CODE;
    }

    private int setApplieWeightCalPoint(int count) {
        if (!this.isStage(STATUS_CURRENT_CAL_POINT)) {
            return ERROR_STEP;
        }

        beans.setCalPointCount(count);

        return SUCCESS_CODE;
    }
    private int setCalPointsCount(int count) {
        if (!this.isStage(STATUS_CURRENT_CAL_POINT)) {
            return ERROR_STEP;
        }

        beans.setCalPointCount(count);

        return SUCCESS_CODE;
    }

    private int setVerifyPoint(int index) {
        if (!this.isStage(STATUS_CURRENT_CAL_POINT)) {
            return ERROR_STEP;
        }

        beans.setVerifyIndex(index);

        return SUCCESS_CODE;
    }

    private int setType(int type) {
        if (!this.isStage(STATUS_CURRENT_CAL_POINT)) {
            return ERROR_STEP;
        }
        this.setPointCount(PanelSpec.getStepCount());
        this.setTable(calPoints.getPanelPoints());
        // Unlike ZCalib.setType, the caller's type value reaches setMode here.
        this.setMode(type);
        beans.setStep(STATUS_CURRENT_VERIFY_POINT);

        return SUCCESS_CODE;
    }

    private String getZCalibInfo() {
        return this.describe();
    }

    private int getPointCount() {
        return getCalPointCount();
    }

    private int calibGetteringInit() {
        if (!this.isStage(STATUS_CURRENT_VERIFY_POINT)) {
            return ERROR_STEP;
        }

        // STATUS_CURRENT_ERROR - 2 is 3, so initState must be 3. A new ZCalibBeans starts
        // initState at 0, so something must set it to 3 before this call can pass.
        if (beans.getInitState() != STATUS_CURRENT_ERROR - 2) {
            return ERROR_INIT_VALUE;
        }

        if ( beans.getSpecRange() == -999 ||
                beans.getZTarget() == -999 ||
                beans.getCalPointCount() == -999 ||
                beans.getVerifyIndex() == -999) {
            return ERROR_INIT_VALUE;
        }

        if (this.openConnection() != SUCCESS_CODE) {
            return ERROR_VR;
        }
        if (this.calibrateNormal() != SUCCESS_CODE) {
            return ERROR_VR;
        }

        beans.setStep(STATUS_CURRENT_WAIT);

        return SUCCESS_CODE;
    }

    private int calibPointGettering(int index, int value) {
        if (!this.isStage(STATUS_CURRENT_WAIT)) {
            return ERROR_STEP;
        }

        this.values.add(value);

        // The thresholds match ZCalib's. With getCalRange(index) of {5, 10}, size 7 gives 901 and
        // size 11 gives 902.
        if (this.getCalRange(index)[0] < this.values.size() && this.getCalRange(index)[1] > this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_START;
        }

        if (this.getCalRange(index)[1] < this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_FINISH;
        }

        return STATUS_GETTERING_CAL_VALUE_IDLE;
    }

    /**
     * There is no step check here, so sendStep is called in any step.
     */
    private int calibPointGetteringBegin(int index) {
        return this.sendStep(index);
    }

    private int calibPointGetteringFinish(int index) {
        if (!this.isStage(STATUS_CURRENT_WAIT)) {
            return ERROR_STEP;
        }

        int result;

        if ((result = this.finishCalPoint(index)) != SUCCESS_CODE) {
            return result;
        }

        if (this.checkRange(beans.getCalValue(index), index) == RESULT_PASS) {
            return SUCCESS_CODE;
        } else {
            // A range failure returns RESULT_ERROR_3D_SPEC2, and no setStep is made here.
            return RESULT_ERROR_3D_SPEC2;
        }
    }

    private int calibPointGetteringTotalFinish() {
        if (!this.isStage(STATUS_CURRENT_WAIT)) {
            return ERROR_STEP;
        }
        beans.setStep(STATUS_CURRENT_RESULT);
        if (this.isStage(STATUS_CURRENT_RESULT)) {
            if (this.writeTable() != SUCCESS_CODE) {
                return ERROR_VR;
            }
            beans.setStep(STATUS_CURRENT_ERROR);
        }

        return SUCCESS_CODE;
    }

    /**
     * Another total finish, which sends a full frame in place of writing the table. On success it
     * passes through 5 and stops at 6, so the verify gathering calls can follow at once, but
     * verifyInit, which needs 5, rejects. On failure it returns ERROR_VR with no further setStep.
     */
    private int calibGetteringTotalFinishWithFrame() {
        if (!this.isStage(STATUS_CURRENT_WAIT)) {
            return ERROR_STEP;
        }
        beans.setStep(STATUS_CURRENT_RESULT);
        if (this.isStage(STATUS_CURRENT_RESULT)) {
            if (this.sendFullFrame() != SUCCESS_CODE) {
                return ERROR_VR;
            }
            beans.setStep(STATUS_CURRENT_ERROR);
        }
        beans.setStep(STATUS_CURRENT_ERROR + 1);
        return SUCCESS_CODE;
    }

    private int verifyInit() {
        if (!this.isStage(STATUS_CURRENT_ERROR)) {
            return ERROR_STEP;
        }

        // 2 + 3 + 1 is 6, the step that every verify gathering call checks.
        beans.setStep(STATUS_CURRENT_VERIFY_POINT + STEP_COUNT + 1);

        return SUCCESS_CODE;
    }

    private int verifyPointGettering(int index, int value) {
        if (!this.isStage(STATUS_CURRENT_VERIFY_POINT + STEP_COUNT + 1)) {
            return ERROR_STEP;
        }

        this.values.add(value);
        // Each sample is both stored and queued. The status comes from getRawRange(index), with
        // the same exclusive bounds as calibPointGettering.
        this.queueValue(value);

        if (this.getRawRange(index)[0] < this.values.size() && this.getRawRange(index)[1] > this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_START;
        }

        if (this.getRawRange(index)[1] < this.values.size()) {
            return STATUS_GETTERING_CAL_VALUE_SAVE_FINISH;
        }

        return STATUS_GETTERING_CAL_VALUE_IDLE;
    }

    private int verifyPointGetteringBegin(int index) {
        return this.verifyPoint(index);
    }

    private int verifyPointGetteringFinish(int index) {
        if (!this.isStage(STATUS_CURRENT_VERIFY_POINT + STEP_COUNT + 1)) {
            return ERROR_STEP;
        }
        int result;
        if ((result = this.finishVerifyPoint(index)) != SUCCESS_CODE) {
            return result;
        }

        return SUCCESS_CODE;
    }

    private int getVerifyResult(int index) {
        return beans.getVerifyResult(index);
    }

    private float getVerifyValue(int index) {
        return beans.getVerifyValue(index);
    }

    private ArrayList getVerifyResultTotal() {
        return beans.getVerifyResults();
    }

    private ArrayList getVerifyValueTotal() {
        return beans.getVerifyValues();
    }

    private int getVerifyTotalResult() {
        // 5 + 3 + 1 is 9 and 5 + 3 - 1 is 7, matching ZCalib's final step and verify-finish step.
        // The loop treats verifyIndex as the number of results to check.
        if (this.isStage(STATUS_CURRENT_ERROR + STEP_COUNT + 1) || this.isStage(STATUS_CURRENT_ERROR + STEP_COUNT - 1)) {
            for (int i = 0; i < beans.getVerifyIndex(); i++) {
                if (beans.getVerifyResult(i) != RESULT_PASS) {
                    return RESULT_NG;
                }
            }
            return RESULT_PASS;
        }
        return RESULT_ERROR;
    }

    private int verifyPointGetteringTotalFinish() {
        if (!this.isStage(STATUS_CURRENT_VERIFY_POINT + STEP_COUNT + 1)) {
            return ERROR_STEP;
        }

        // Step 7 is set first so that getVerifyTotalResult answers. Unlike ZCalib, no full frame
        // is sent on a pass, and the run ends at step 9 in either case.
        beans.setStep(STATUS_CURRENT_ERROR + STEP_COUNT - 1);
        if (this.isStage(STATUS_CURRENT_ERROR + STEP_COUNT - 1)) {
            // the total result is evaluated but not used here
            this.getVerifyTotalResult();
            beans.setStep(STATUS_CURRENT_ERROR + STEP_COUNT);
        }

        beans.setStep(STATUS_CURRENT_ERROR + STEP_COUNT + 1);

        return SUCCESS_CODE;
    }

    private int getResult() {
        // Unlike ZCalib.getResult, a wrong-step call returns ERROR_STEP without moving to step 9,
        // so repeated calls keep returning ERROR_STEP until the step is 9.
        if (!this.isStage(STATUS_CURRENT_ERROR + STEP_COUNT + 1)) {
            return ERROR_STEP;
        }

        return SUCCESS_CODE;
    }

    private int getZValue() {
        return readCalValue();
    }

    private int getZValueConfirm() {
        return getStatus();
    }

    private boolean isRunning() {
        return beans.isRunningFlag();
    }
    private static int identity(int i) {
        return i;
    }

    private float getSpecNGValue() {
        return beans.getSpecNGValue();
    }

    private int getSpecNGResult() {
        return beans.getResultCode();
    }

    private int[][] getCalPointValue() {
        return calPoints.getPanelPoints();
    }

    private int[][] getVerifyPointValue() {
        return calPoints.getVerifyPoints();
    }

    private static String getVersion() {
        return "1.1";
    }


    /**
     * Scales by 65535 and truncates toward zero: 0.5 gives 32767 and 1.0 gives 65535. Values
     * beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
     */
    private static int toFixedPoint(float value) {
        return (int)(value * 65535.0f);
    }

    private void close() {
        // close and close2 both call stopDevice(true).
        this.stopDevice(true);
    }

    private void close2() {
        this.stopDevice(true);
    }
}
