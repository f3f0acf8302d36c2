package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

/**
 * Wraps the native device. setConfig must be called before openDevice, because openDevice reads
 * the panel size and path from config.
 */
public abstract class NativeCalibrationAdapter extends ZCalibProtocol {

    private PanelSpec config = null;
    private ZCalibNative nativeDevice = null;
    private int lastResult = -1;

    protected abstract int getStatus();

    protected abstract int readCalValue();

    protected abstract int writeMode(int mode);

    protected abstract int readVerifyValue();

    protected abstract int checkRange(int prsMinValue, int step);

    protected final void openDevice() {
        nativeDevice = new ZCalibNative(config.getWidth(), config.getHeight(), config.getDevicePath());
    }

    /**
     * Keeps the open result so getLastResult can report it later. The value is -1 before the first
     * call.
     */
    protected final int startNativeCalibration() {
        lastResult = open(nativeDevice);
        return lastResult;
    }

    /**
     * Command type 6 carries only the int buffer. The value and opcode are zero.
     */
    protected final ArrayList sendPoints(int[] buffer) {
        return execute(6, 0, (short) 0, null, buffer);
    }

    protected final ArrayList sendValue(int value, short opcode) {
        return execute(7, value, opcode, null, null);
    }

    /**
     * The mode argument is ignored, and null is always sent in its place.
     */
    protected final ArrayList sendCommand(int type, int logLevel, short cal, byte[] bytes, int[] mode) {
        return execute(type, logLevel, cal, bytes, null);
    }

    private ZCalibNative getNativeDevice() {
        return nativeDevice;
    }

    protected final void closeDevice() {
        reset();
    }

    protected final void setConfig(PanelSpec spec) {
        this.config = spec;
    }

    protected final int getLastResult() {
        return lastResult;
    }
}
