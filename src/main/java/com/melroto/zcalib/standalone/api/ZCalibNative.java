/*
 * Binds Java calls to native methods whose bodies come from the library loaded when the class is
 * initialized. It keeps the sensor columns, rows and device path, and open passes them to init in
 * that order. Each public method forwards to one native method; writeGatheringBuf also packs its
 * two window values into one word and checks the echoed result.
 */
package com.melroto.zcalib.standalone.api;

public class ZCalibNative {
    static {
        System.loadLibrary("L");
    }

    private int sensorRows = 575;
    private int sensorCols = 4096;
    private String devicePath = "/dev/melroto_debug";

    private native boolean init(int dwCols, int dwRows, String devicePath);

    private native void uninit();

    private native byte[] getVreg(int address, int length);

    private native boolean setVreg(int handle, byte[] buffer, int length);

    private native boolean setUcode(byte[] buffer, int address, int length);

    private native int setGatheringBuf(int command);

    private native byte[] setGatheringRead(int address, int length);

    /**
     * The constructor overwrites all three field defaults. Note that its argument order is columns
     * first, then rows.
     */
    public ZCalibNative(int cols, int rows, String devicePath) {
        this.sensorRows = rows;
        this.sensorCols = cols;
        this.devicePath = devicePath;
    }

    public final boolean open() {
        return init(this.sensorCols, this.sensorRows, this.devicePath);
    }

    public final void close() {
        uninit();
    }

    public final boolean writeGatheringBuf(int windowStart, int windowEnd) {
        // both values are tagged with 0x7000; windowEnd goes to the upper half word
        int buffer = (0x7000 | (short) windowEnd) << 16 | (0x7000 | (windowStart & 0xFFFF));

        // Returns true only when the native call echoes back exactly the packed word. For example,
        // windowStart 0x10 and windowEnd 0x20 pack to 0x70207010.
        int echoed = setGatheringBuf(buffer);

        if (echoed != buffer) {
            return false;
        }

        return true;
    }

    public final byte[] readGathering(int address, int length) {
        return setGatheringRead(address, length);
    }

    public final byte[] readVreg(int address, int length) {
        return getVreg(address, length);
    }

    public final boolean writeVreg(int address, byte[] buffer, int length) {
        return setVreg(address, buffer, length);
    }

    public final boolean uploadUcode(byte[] buffer, int address, int length) {
        return setUcode(buffer, address, length);
    }
}
