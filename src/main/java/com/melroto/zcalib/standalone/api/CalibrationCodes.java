/*
 * Holds private integer constants in four families: error codes from 0 down to -7, range statuses
 * 900 to 902, mode steps 0 to 5, and result codes near plus or minus 1000. Being private, they can
 * be read only inside this class, and the flow classes declare matching values of their own.
 */
package com.melroto.zcalib.standalone.api;

public final class CalibrationCodes {

    private static int codeNone = 0;

    private static int codeErrorA = -1;
    private static int codeErrorB = -2;
    private static int codeErrorC = -3;
    private static int codeErrorD = -4;
    private static int codeErrorE = -5;
    private static int codeErrorF = -6;
    private static int codeErrorG = -7;

    private static int rangeOkCode = 900;
    private static int rangeWithinCode = 901;
    private static int rangeExceededCode = 902;

    private static int modeIdleCode = 0;
    private static int modeStartCode = 1;
    private static int modeSampleCode = 2;
    private static int modeComputeCode = 3;
    private static int modeVerifyCode = 4;
    private static int modeDoneCode = 5;

    private static int resultFailCode = -1000;
    private static int resultPassCode = 1000;
    private static int resultNotReadyCode = -1001;
    private static int resultInvalidCode = -1002;
    private static int resultPendingCode = 1001;
    private static int resultDoneCode = 1002;

    private static int noValueCode = -9999;
}
