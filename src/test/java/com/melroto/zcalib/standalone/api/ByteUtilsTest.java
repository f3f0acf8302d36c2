/*
 * Checks that ByteUtils writes shorts and ints least-significant byte first, and that it renders
 * bytes as uppercase two-digit hex after a single 0x, giving just 0x for an empty array.
 */
package com.melroto.zcalib.standalone.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

    @Test
    void convertsLittleEndianAndJoinsHexUnderOnePrefix() {
        assertArrayEquals(new byte[] {0x34, 0x12}, ByteUtils.shortToBytes((short) 0x1234));
        assertArrayEquals(new byte[] {4, 3, 2, 1}, ByteUtils.intToBytes(0x01020304));
        assertEquals("0x0AFF", ByteUtils.bytesToHex0x(new byte[] {0x0A, (byte) 0xFF}));
        assertEquals("0x", ByteUtils.bytesToHex0x(new byte[0]));
    }
}
