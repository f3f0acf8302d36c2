/*
 * Holds the per-session state that the calibration classes read and write: scalar settings, a step
 * number, a lockable fail message and parallel per-point lists. The settings zTarget, specRange,
 * calPointCount and verifyIndex start at -999 so that callers can tell whether they were set.
 * setCalPointCount must run before any indexed getter or setter, because it fills each list with
 * one slot per point. Index arguments go straight to the lists, so an index outside 0 to count-1
 * throws IndexOutOfBoundsException.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public final class ZCalibBeans {
    private ArrayList calRows;
    private ArrayList verifyRows;
    private ArrayList gatherRows;
    private int[][] pointSpecs;
    private ArrayList calValues;
    private ArrayList calLimits;
    private ArrayList verifyResults;
    private ArrayList verifyValues;
    private int zTarget;
    private int specRange;
    private int calPointCount;
    private int verifyIndex;
    private boolean running;
    private int initState;
    private int verifyCount;
    private int resultCode;
    private float specNGValue;
    private int verifyTotal;
    private String failMessage;
    private boolean locked;
    private int step;
    private int weightCount;

    /**
     * After construction every list is a new empty ArrayList rather than null, step is 0 and
     * resultCode is -1.
     */
    public ZCalibBeans() {
        this.calRows = null;
        this.verifyRows = null;
        this.gatherRows = null;
        this.pointSpecs = null;
        this.calValues = null;
        this.calLimits = null;
        this.verifyResults = null;
        this.verifyValues = null;
        this.zTarget = -999;
        this.specRange = -999;
        this.calPointCount = -999;
        this.verifyIndex = -999;
        this.running = false;
        this.initState = 0;
        this.verifyCount = 0;
        this.step = 0;
        this.weightCount = 0;
        this.resultCode = -1;
        this.specNGValue = 0.0F;
        this.verifyTotal = 0;
        this.failMessage = "";
        this.locked = false;
        this.calRows = new ArrayList();
        this.verifyRows = new ArrayList();
        this.gatherRows = new ArrayList();
        this.verifyResults = new ArrayList();
        this.verifyValues = new ArrayList();
        this.calValues = new ArrayList();
        this.calLimits = new ArrayList();
        this.weightCount = 0;
        this.step = 0;
    }

    private void setZRange(int zTarget, int specRange) {
        this.zTarget = zTarget;
        this.specRange = specRange;
    }

    public final int getZTarget() {
        return this.zTarget;
    }

    public final void setZTarget(int zTarget) {
        this.zTarget = zTarget;
    }

    public final int getSpecRange() {
        return this.specRange;
    }

    public final void setSpecRange(int specRange) {
        this.specRange = specRange;
    }

    public final int getStep() {
        return this.step;
    }

    public final void setStep(int step) {
        this.step = step;
    }

    private int getWeightCount() {
        return this.weightCount;
    }


    private void setWeightCount(int weightCount) {
        this.weightCount = weightCount;
    }


    public final int getCalPointCount() {
        return this.calPointCount;
    }

    /**
     * Each call empties every list and fills it with count new slots, and replaces pointSpecs, so
     * a second call leaves nothing from the previous run.
     */
    public final void setCalPointCount(int count) {
        this.calPointCount = count;
        // A negative count throws NegativeArraySizeException here, before any list is cleared, so
        // the old slots survive. A count of 0 empties every list.
        this.pointSpecs = new int[count][2];
        this.calRows.clear();
        this.verifyRows.clear();
        this.gatherRows.clear();
        this.calValues.clear();
        this.calLimits.clear();
        this.verifyValues.clear();
        this.verifyResults.clear();

        for(int i = 0; i < this.calPointCount; ++i) {
            this.calRows.add(new ArrayList());
            this.verifyRows.add(new ArrayList());
            this.gatherRows.add(new ArrayList());
            // New slots hold -999 for cal values and limits, -999.0F for verify values, and 1002
            // for verify results, which is the same number as ZCalib.RESULT_NON.
            ArrayList values = this.calValues;
            int unset = -999;
            Integer unsetValue = Integer.valueOf(unset);
            values.add(unsetValue);
            this.calLimits.add(Integer.valueOf(unset));
            this.verifyValues.add(Float.valueOf(-999.0F));
            this.verifyResults.add(Integer.valueOf(1002));
        }

    }

    public final int getVerifyResult(int index) {
        return ((Integer)this.verifyResults.get(index)).intValue();
    }

    /**
     * Returns the stored list itself, so changes made through it alter the stored results.
     */
    public final ArrayList getVerifyResults() {
        return this.verifyResults;
    }

    public final void setVerifyResult(int index, int result) {
        this.verifyResults.set(index, Integer.valueOf(result));
    }

    public final float getVerifyValue(int index) {
        return ((Float)this.verifyValues.get(index)).floatValue();
    }

    /**
     * Returns the stored list itself, as getVerifyResults does.
     */
    public final ArrayList getVerifyValues() {
        return this.verifyValues;
    }

    public final void setVerifyValue(int index, float value) {
        this.verifyValues.set(index, Float.valueOf(value));
    }

    public final int getVerifyIndex() {
        return this.verifyIndex;
    }

    public final void setVerifyIndex(int verifyIndex) {
        this.verifyIndex = verifyIndex;
    }

    public final boolean isRunningFlag() {
        return this.running;
    }

    public final void setRunning(boolean b) {
        this.running = b;
    }

    private ArrayList getCalRow(int index) {
        return (ArrayList)this.calRows.get(index);
    }

    public final void setCalRow(int index, ArrayList row) {
        // Stores a shallow copy, so later changes to the caller's list do not reach the stored
        // row. A null row makes addAll throw NullPointerException.
        ArrayList copy = new ArrayList();
        copy.addAll(row);
        this.calRows.set(index, copy);
    }

    private ArrayList getVerifyRow(int index) {
        return (ArrayList)this.verifyRows.get(index);
    }

    public final void setVerifyRow(int index, ArrayList row) {
        ArrayList copy = new ArrayList();
        copy.addAll(row);
        this.verifyRows.set(index, copy);
    }

    public final int[][] getPointSpecs() {
        return this.pointSpecs;
    }

    /**
     * Stores the array reference, and getPointSpecs returns that same reference, so edits made on
     * either side are shared until setCalPointCount replaces the array.
     */
    public final void setPointSpecs(int[][] pointSpecs) {
        this.pointSpecs = pointSpecs;
    }

    public final int getCalValue(int index) {
        return ((Integer)this.calValues.get(index)).intValue();
    }

    public final void setCalValue(int index, int value) {
        this.calValues.set(index, Integer.valueOf(value));
    }

    public final int getCalLimit(int index) {
        return ((Integer)this.calLimits.get(index)).intValue();
    }

    public final void setCalLimit(int index, int limit) {
        this.calLimits.set(index, Integer.valueOf(limit));
    }

    public final int getVerifyCount() {
        return this.verifyCount;
    }

    public final void setVerifyCount(int verifyCount) {
        this.verifyCount = verifyCount;
    }

    public final int getInitState() {
        return this.initState;
    }

    public final void setInitState(int initState) {
        this.initState = initState;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public final float getSpecNGValue() {
        return this.specNGValue;
    }

    public final void setSpecNGValue(float specNGValue) {
        this.specNGValue = specNGValue;
    }

    public final int getVerifyTotal() {
        return this.verifyTotal;
    }

    public final void setVerifyTotal(int verifyTotal) {
        this.verifyTotal = verifyTotal;
    }

    public final String getFailMessage() {
        return this.failMessage;
    }

    public final void setFailMessage(String message) {
        // Once lock has run, later messages are dropped and the message set before locking stays.
        // No method here sets locked back to false.
        if(!this.locked) {
            this.failMessage = message;
        }

    }

    private boolean isLocked() {
        return this.locked;
    }

    public final void lock(boolean b) {
        this.locked = true;
    }
}
