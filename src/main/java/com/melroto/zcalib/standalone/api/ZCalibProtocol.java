package com.melroto.zcalib.standalone.api;

import java.util.ArrayList;

public class ZCalibProtocol {

    private ZCalibNative device = null;

    // -1 : not connected, 0 : connected
    private int connectionState = -1;

    private int getConnectionState() {
        return connectionState;
    }

    // Open connection. Returns 0 on success, -2 on failure or when already connected.
    protected final int open(ZCalibNative device) {
        // A null argument keeps the previously stored device, so a reopen can pass null; a null on
        // the first call fails in execute.
        if (device != null) {
            this.device = device;
        }

        if (connectionState != 0) {
            // Open the device and check the result
            boolean isOpened = (boolean) (execute(1, 0, (short) 0x00, null, null)).get(0);
            if (isOpened) {
                connectionState = 0;
            } else {
                return -2;
            }
        } else {
            // Opening twice is reported as a failure rather than as success, so callers cannot
            // tell it from a failed open by the value alone.
            return -2;
        }

        return connectionState;
    }

    /***************************************
     * Send/Receive data to/from device.
     * @param command --- 1 : open, 2 : read register, 3 : write register, 4 : upload ucode,
     *                    5 : close, 6 : write gathering buffer, 7 : read gathering
     * @param address --- Register address or target used by the command
     * @param len --- Length of data
     * @param data --- Data to write
     * @param targetLists --- Parameters for writing the gathering buffer
     *
     * @return list whose element 0 is the boolean result and element 1 the byte[] read (or null).
     *         ex) result = (boolean) (execute(-, -, -, -, -)).get(0);
     *             return = (byte[]) (execute(-, -, -, -, -)).get(1);
     */
    protected final ArrayList execute(int command, int address, short len, byte[] data, int[] targetLists) {
        boolean result = false;
        byte[] rval = null;

        switch (command) {
            case 1:
                // Open the connection to melroto device
                result = device.open();
                break;
            case 3:
                // Write register
                if (connectionState == 0) {
                    result = device.writeVreg(address, data, len);
                }
                break;
            case 2:
                // Read register expecting returning value
                if (connectionState == 0) {
                    rval = device.readVreg(address, len);
                    // A failed read still yields a zero-filled array of len bytes, so element 1 is
                    // non-null whenever connected; only element 0 tells success.
                    if (rval == null) {
                        rval = new byte[len];
                    } else {
                        result = true;
                    }
                }
                break;
            case 4:
                if (connectionState == 0) {
                    result = device.uploadUcode(data, address, len);
                }
                break;
            case 5:
                // Closing clears connectionState, so later commands fail their connection checks
                // and open can connect again.
                if (connectionState == 0) {
                    device.close();
                    connectionState = -1;
                    result = true;
                }
                break;
            case 6:
                // Write gathering buffer header (no connection check)
                result = device.writeGatheringBuf(targetLists[0], targetLists[1] + 10);
                break;
            case 7:
                if (connectionState == 0) {
                    rval = device.readGathering(address, len);
                    if (rval == null) {
                        rval = new byte[len];
                    } else {
                        result = true;
                    }
                }
                break;
            default:
                break;
        }
        // Create an array list
        ArrayList arrData = new ArrayList();
        // Add result and read data into array list
        arrData.add(result);
        arrData.add(rval);
        // Return array list
        return arrData;
    }

    /***************************************
     * Close the device connection.
     */
    protected final void reset() {
        execute(5, 0, (short) 0x00, null, null);
    }

}
