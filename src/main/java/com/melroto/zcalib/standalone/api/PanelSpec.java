/*
 * Supplies the fixed panel layout and limits for calibration. It holds coordinate tables for 15
 * calibration points and 6 verify points, per-point value pairs, a target table, device geometry,
 * command opcodes, counts and error message text. Tables are instance fields handed out by
 * reference, while geometry, opcodes and counts come from static getters that return literals. The
 * flows pass getStepCount and getPanelPoints together, so the 15 rows of the per-point tables line
 * up with that count.
 */
package com.melroto.zcalib.standalone.api;

public final class PanelSpec {

    private int sensorWidth;
    private int sensorHeight;
    private String deviceName;
    private short opcodeCalib;
    private short cmdStatus;
    private short cmdReadRaw;
    private short cmdReset;
    private short cmdWriteA;
    private short cmdSetMode;
    private short cmdSetBias;
    private short cmdCalibrate;
    private short cmdSetup;
    private short cmdSetRaw;
    private short cmdMeasure;
    private int stepCount;
    private int stepTotal;
    private int verifyCount;
    private int timeoutMs;
    private int sampleCount;

    /**
     * Row-major grid of three x values (178, 496, 875) by five y values (193 to 1735), so index 4
     * is {496, 576}.
     */
    private final int[][] panelPoints = {

        {178, 193},
        {496, 193},
        {875, 193},

        {178, 576},
        {496, 576},
        {875, 576},

        {178, 964},
        {496, 964},
        {875, 964},

        {178, 1360},
        {496, 1360},
        {875, 1360},

        {178, 1735},
        {496, 1735},
        {875, 1735}
    };

    /**
     * Two x values by three y values, listed left then right for each y.
     */
    private final int[][] verifyPoints = {
        {200, 200},
        {860, 200},
        {200, 900},
        {860, 900},
        {200, 1700},
        {860, 1700}
    };

    /**
     * Seven identical {540, 960} entries, reachable only through the private getCenterPoints.
     */
    private final int[][] centerPoints = {

        {540, 960},
        {540, 960},
        {540, 960},
        {540, 960},
        {540, 960},
        {540, 960},
        {540, 960},
    };

    /**
     * One pair per calibration point over 15 rows; the row is the point index and column 0 or 1
     * picks the value, so getRawMinXAt(4, 1) returns 140.
     */
    private final int[][] rawMinX = {
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140}
    };
    private final int[][] rawMinY = {
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140},
        {1, 140}, {1, 140}, {1, 140}
    };
    /**
     * Both threshold tables hold {80, 120} in every row.
     */
    private final int[][] thresholdLow = {
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120}
    };
    private final int[][] thresholdHigh = {
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120},
        {80, 120}, {80, 120}, {80, 120}
    };
    /**
     * Both delta tables hold {61, 80} in every one of their 15 rows.
     */
    private final int[][] deltaLow = {
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80}
    };
    private final int[][] deltaHigh = {
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80},
        {61, 80}, {61, 80}, {61, 80}
    };
    /**
     * 15 rows of two values, each returned whole by getTargetRow; getTargetRow(0) gives {330,
     * 12750}.
     */
    private final int[][] targetTable = {
        {330, 12750}, {450, 18260}, {330, 13000},
        {720, 23000}, {930, 28000}, {420, 19500},
        {570, 24000}, {670, 30750}, {450, 24500},
        {470, 23250}, {730, 31250}, {570, 25250},
        {420, 14140}, {800, 27250}, {570, 19250}
    };
    private final int[] rangeLimits = {-999999, 999999};
    private final int[][] sampleDelays = {{100, 200, 300, 400, 250}};
    /**
     * A single four-byte array; getBuffer returns this same instance every time, so all callers
     * share its contents.
     */
    private final byte[] buffer = new byte[4];


    public final int[][] getPanelPoints() {
        // Returns the table itself, not a copy, so a caller that writes into it changes it for
        // every later reader.
        return panelPoints;
    }

    private int[][] getCenterPoints() {
        return centerPoints;
    }

    public final int[][] getVerifyPoints() {
        return verifyPoints;
    }
    /**
     * Rows run from 0 to 14 and columns from 0 to 1; any other index throws
     * ArrayIndexOutOfBoundsException, and the same holds for the five getters below.
     */
    public final int getRawMinXAt(int row, int col) {
        return rawMinX[row][col];
    }
    public final int getRawMinYAt(int row, int col) {
        return rawMinY[row][col];
    }
    public final int getThresholdLow(int row, int col) {
        return thresholdLow[row][col];
    }
    public final int getThresholdHigh(int row, int col) {
        return thresholdHigh[row][col];
    }
    public final int getDeltaLow(int row, int col) {
        return deltaLow[row][col];
    }
    public final int getDeltaHigh(int row, int col) {
        return deltaHigh[row][col];
    }
    public static short getOpcodeCalib() {
        return 0x0819;
    }
    public final int[] getRangeLimits() {
        return rangeLimits;
    }
    public final int[] getTargetRow(int row) {
        // Rows outside 0 to 14 throw ArrayIndexOutOfBoundsException.
        return targetTable[row];
    }
    public final int[][] getSampleDelays() {
        return sampleDelays;
    }
    public final byte[] getBuffer() {
        return buffer;
    }

    public static int getWidth() {
        return 904;
    }
    public static int getHeight() {
        return 576;
    }
    public static String getDevicePath() {
        return "/dev/melroto_debug";
    }

    public static short getCmdSetup() { return 0x0818; }
    public static short getCmdSetMode() { return 0x0246; }
    public static short getCmdStatus() { return 0x0C32; }
    public static short getCmdReadRaw() { return 0x0C34; }
    public static short getCmdSetRaw() { return 0x0813; }
    public static short getCmdSetBias() { return 0x02B4; }
    private static short getCmdCalibrate() { return 0x02B6; }
    public static short getCmdReset() { return 0x0C2A; }
    public static short getCmdWriteA() {return 0x0C36; }

    public static int getStepCount() {
        // Equals the number of rows in panelPoints.
        return 15;
    }
    private static int getStepTotal() { return 17; }
    private static int getVerifyCount() {
        return 6;
    }
    public static int getTimeoutMs() {
        return 4100;
    }
    public static int getSampleCount() {
        return 20;
    }

    public static short getCmdMeasure() {
        return 0x0C94;
    }

    public static String buildRangeErrorMessage(int direction, int slotIndex, int errorCode) {
        // Any slotIndex other than 1 reads lower; buildRangeErrorMessage(3, 1, 7) gives 3 point,
        // raw data higher than spec. (CAL: #7).
        return direction + " point, raw data " +
                (slotIndex == 1 ? "higher" : "lower") +
                " than spec. (CAL: #" + errorCode + ")";
    }
    public static String buildPrsErrorMessage(int direction, int slotIndex, String errorCode) {
        // Uses the same wording as the range message, but with prs, the VERIFY label and a string
        // code.
        return direction + " point, prs " +
                (slotIndex == 1 ? "higher" : "lower") +
                " than spec. (VERIFY: #" + errorCode + ")";
    }
    public static String buildTimeoutMessage(int direction, int slotIndex) {
        // Here slotIndex 0 selects CAL and any other value selects VERIFY, while the builders
        // above test for 1; buildTimeoutMessage(2, 0) gives 2 point, not enough time to data
        // gathering (#CAL).
        return direction + " point, not enough time to data gathering (#" +
                (slotIndex == 0 ? "CAL" : "VERIFY") + ")";
    }
}
