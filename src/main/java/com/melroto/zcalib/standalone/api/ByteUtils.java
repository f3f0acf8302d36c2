/*
 * Converts between Java integer types and byte arrays in fixed byte orders, and renders byte
 * arrays as uppercase two-digit hex text; every method is static and keeps no state between calls.
 */
package com.melroto.zcalib.standalone.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteUtils {

    private static int readIntBigEndian(byte[] data) {
        // Big-endian: data[0] needs no mask because shifting it by 24 discards its sign extension,
        // so {0x01, 0x02, 0x03, 0x04} gives 0x01020304; at least four bytes are needed.
        return (data[0] << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    private static short readShortLittleEndian(byte[] data) {
        // data[0] is the low byte, so {0x34, 0x12} gives 0x1234.
        return (short) (((data[1] & 0xff) << 8) | (data[0] & 0xff));
    }

    public static byte[] shortToBytes(short value) {

        ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
        // Little-endian, so 0x1234 becomes {0x34, 0x12}.
        buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.clear();
        buffer.putShort(value);

        return buffer.array();
    }

    private static byte[] charToBytes(char x) {

        // Keeps ByteBuffer's default big-endian order, unlike the other writers here, so 'A' gives
        // {0x00, 0x41}.
        ByteBuffer byteBuffer = ByteBuffer.allocate(Character.BYTES);
        byteBuffer.clear();
        byteBuffer.putChar(x);

        return byteBuffer.array();
    }

    public static byte[] intToBytes(int value) {

        ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        // Little-endian: 1 becomes {0x01, 0x00, 0x00, 0x00}.
        byteBuffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.clear();
        byteBuffer.putInt(value);

        return byteBuffer.array();
    }

    private static String bytesToHexSpaced(byte[] bytes, boolean isOxBinary) {

        String result = "";
        String isOxStr = "";

        if (isOxBinary) {
            isOxStr = "0x";
        }

        for (int i = 0; i < bytes.length; i++) {

            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 prints as FF rather than
            // FFFFFFFF; single digits are then zero-padded.
            String value = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();

            if(value.length() == 1)
                value = "0" + value;

            // Every byte, the last one included, is followed by a space, so {0x0A, 0xFF} with the
            // prefix gives 0x0A 0xFF and a trailing space.
            result += isOxStr + value + " ";
        }

        return result;
    }

    public static String bytesToHex0x(byte[] bytes) {

        String result = "";
        String buffer = "";

        for (int i = 0; i < bytes.length; i++) {

            String value = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();

            if(value.length() == 1)
                value = "0" + value;

            buffer += value;
        }

        // One prefix covers the whole run: {0x0A, 0xFF} gives 0x0AFF, and an empty array gives
        // just 0x.
        result += "0x" + buffer;

        return result;
    }
}
