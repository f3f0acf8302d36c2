/*
 * Connects the protocol layer to a native device. Subclasses supply the status, value, mode and
 * range operations, while this class creates the native handle, opens it and sends commands
 * through the inherited execute with fixed command types. openDevice must run before
 * startNativeCalibration, since open receives whatever nativeDevice holds at that moment.
 */
package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public abstract class NativeCalibrationAdapter extends ZCalibProtocol {

    private PanelSpec config = null;
    private ZCalibNative nativeDevice = null;
    /**
     * Stays -1 until startNativeCalibration stores the result of open.
     */
    private int lastResult = -1;

    protected abstract int getStatus();

    protected abstract int readCalValue();

    protected abstract int writeMode(int mode);

    protected abstract int readVerifyValue();

    protected abstract int checkRange(int prsMinValue, int step);

    protected final void openDevice() {
        // The three PanelSpec getters are static, so the size 904 by 576 and the device path stay
        // the same whichever spec was set.
        nativeDevice = new ZCalibNative(config.getWidth(), config.getHeight(), config.getDevicePath());
    }

    protected final int startNativeCalibration() {
        lastResult = open(nativeDevice);
        return lastResult;
    }

    /**
     * Command type 6 carries only the window pair. The address and length are zero.
     */
    protected final ArrayList sendPoints(int[] window) {
        return execute(6, 0, (short) 0, null, window);
    }

    protected final ArrayList readGathering(int address, short length) {
        // Command type 7 carries only an address and a length.
        return execute(7, address, length, null, null);
    }

    /**
     * The targetLists argument is ignored, and null is always sent in its place.
     */
    protected final ArrayList sendCommand(int command, int address, short length, byte[] data, int[] targetLists) {
        return execute(command, address, length, data, null);
    }

    private ZCalibNative getNativeDevice() {
        return nativeDevice;
    }

    protected final void closeDevice() {
        // Calls the inherited reset; nativeDevice keeps its reference.
        reset();
    }

    protected final void setConfig(PanelSpec spec) {
        this.config = spec;
    }

    protected final int getLastResult() {
        return lastResult;
    }
}
