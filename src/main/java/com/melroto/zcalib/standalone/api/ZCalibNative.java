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

    private native byte[] getVreg(int handle, int length);

    private native boolean setVreg(int handle, byte[] buffer, int length);

    private native boolean setUcode(byte[] buffer, int address, int length);

    private native int setGatheringBuf(int command);

    private native byte[] setGatheringRead(int handle, int length);

    public ZCalibNative(int cols, int rows, String devicePath) {
        this.sensorRows = rows;
        this.sensorCols = cols;
        this.devicePath = devicePath;
    }

    public final boolean open() {
        boolean open;
        if (!(open = init(this.sensorCols, this.sensorRows, this.devicePath))) {
            return false;
        }
        return open;
    }

    public final void close() {
        uninit();
    }

    public final boolean writeGatheringBuf(int value1, int value2) {
        // both values are tagged with 0x7000; value2 goes to the upper half word
        int buffer = (0x7000 | (short) value2) << 16 | (0x7000 | (value1 & 0xFFFF));

        int writeRead = setGatheringBuf(buffer);

        // The message is built but never printed.
        StringBuilder append = new StringBuilder("Native JAVA CLASS: ").append(writeRead).append(", ").append(buffer).
                append(", ").append(ByteUtils.bytesToHex0x(ByteUtils.intToBytes(buffer)));
        // The native call must return exactly the word that was written. Any other value counts as
        // a failed write.
        if (writeRead != buffer) {
            return false;
        }

        return true;
    }

    public final byte[] readGathering(int address, int length) {
        byte[] gathering = setGatheringRead(address, length);
        return gathering;
    }

    public final byte[] readVreg(int address, int buffer) {
        byte[] vreg = getVreg(address, buffer);
        return vreg;
    }

    public final boolean writeVreg(int address, byte[] buffer, int length) {
        boolean vreg = setVreg(address, buffer, length);
        return vreg;
    }

    public final boolean uploadUcode(byte[] buffer, int ucode, int isUcode) {
        boolean uCode = setUcode(buffer, ucode, isUcode);
        return uCode;
    }
}
