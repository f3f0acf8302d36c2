/*
 * Exercises ZCalib through whole calibration and verification sessions, checking both its return
 * codes and what it leaves in controller registers. Each test first writes the readings file named
 * by an environment variable, whose lines ZCalib takes as samples in order. The helpers build up
 * in layers: readings and set feed started, and started and calibrate feed verified, so each test
 * enters the session at the step it needs. Registers are read back through the separate controller
 * handle and decoded with word.
 */
package com.melroto.zcalib.standalone.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * Runs ZCalib as a calling app does, against the native stand-in. The readings file holds one
 * line of samples per gathering; registers are read back through a second ZCalibNative.
 */
class ZCalibTest {

    private static final Path READINGS = Path.of(System.getenv("MELROTO_DEVICE"));
    private static final int Z_TARGET = 3000;
    private static final int ON_TARGET = 4000;

    private final ZCalibNative controller = new ZCalibNative(904, 576, "/dev/melroto_debug");

    /** Writes the 15 cal lines, then one line per verify point holding its single sample. */
    private static void readings(List<String> calLines, int... verifyValues) throws IOException {
        // The caller's cal list is copied, so it stays untouched. Verify point 3 therefore reads
        // line index 18.
        List<String> lines = new ArrayList<>(calLines);
        IntStream.of(verifyValues).forEach(value -> lines.add(String.valueOf(value)));
        Files.write(READINGS, lines);
    }

    private static List<String> calLines(String first) {
        // Every cal point reads a steady 4000 except point 0, whose line is replaced, so one test
        // can vary a single point.
        List<String> lines = new ArrayList<>(Collections.nCopies(15, String.valueOf(ON_TARGET)));
        lines.set(0, first);
        return lines;
    }

    private static ZCalib set(boolean withVerifyPoints) {
        ZCalib zCalib = new ZCalib();
        zCalib.setSpecRange(5);
        zCalib.setZTargetValue(Z_TARGET);
        zCalib.setCalPointsCount(15);
        // Leaving the verify count unset is what makes Init fail with ERROR_INIT_VALUE in
        // initNeedsEveryParameter.
        if (withVerifyPoints) {
            zCalib.setVerifyPoint(6);
        }
        zCalib.setType(0);
        return zCalib;
    }

    /** Writes the readings and opens a session past CalibGetteringInit. */
    private static ZCalib started(String firstCalLine, int... verifyValues) throws IOException {
        readings(calLines(firstCalLine), verifyValues);
        ZCalib zCalib = set(true);
        assertEquals(0, zCalib.CalibGetteringInit());
        return zCalib;
    }

    /** Begins a point and gathers 121 samples, the first count past the range {80, 120}. */
    private static List<Integer> gather(ZCalib zCalib, int point) {
        assertEquals(0, zCalib.CalibPointGetterinBegin(point));
        // Index i of the list holds the status for count i + 1.
        return IntStream.rangeClosed(1, 121).mapToObj(count -> zCalib.CalibPointGettering(point, count))
                .collect(Collectors.toList());
    }

    private static void calibrate(ZCalib zCalib) {
        for (int point = 0; point < 15; point++) {
            gather(zCalib, point);
            // Finish must return 0 for every point, so any out-of-range cal line fails this helper
            // before the total finish.
            assertEquals(0, zCalib.CalibPointGetteringFinish(point));
        }
        assertEquals(0, zCalib.CalibPointGetteringTotalFinish());
    }

    /** Calibrates on target, then verifies the 6 points with the given readings. */
    private static ZCalib verified(int... verifyValues) throws IOException {
        ZCalib zCalib = started(String.valueOf(ON_TARGET), verifyValues);
        calibrate(zCalib);
        assertEquals(0, zCalib.VerifyInit());
        for (int point = 0; point < 6; point++) {
            assertEquals(0, zCalib.VerifyPointGetteringBegin(point));
            int status;
            // The loop leaves on the first status other than IDLE or SAVE_START, and that status
            // must be SAVE_FINISH. The same 4000 is passed on each call.
            do {
                status = zCalib.VerifyPointGettering(point, ON_TARGET);
            } while (status == ZCalib.STATUS_GETTERING_CAL_VALUE_IDLE || status == ZCalib.STATUS_GETTERING_CAL_VALUE_SAVE_START);
            assertEquals(ZCalib.STATUS_GETTERING_CAL_VALUE_SAVE_FINISH, status);
            assertEquals(0, zCalib.VerifyPointGetteringFinish(point));
        }
        assertEquals(0, zCalib.VerifyPointGetteringTotalFinish());
        assertEquals(0, zCalib.getResult());
        return zCalib;
    }

    private int word(int address) {
        byte[] bytes = controller.readVreg(address, 2);
        // The word is little-endian: bytes {0x34, 0x12} give 0x1234.
        return (bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF);
    }

    @Test
    void calibrationWritesTheTableOfAveragedPoints() throws IOException {
        // Point 0's samples climb by one, so only the window of samples 80 to 119 averages 1099.
        String climbing = IntStream.range(0, 150).mapToObj(i -> String.valueOf(1000 + i))
                .collect(Collectors.joining(" "));
        ZCalib zCalib = started(climbing);

        calibrate(zCalib);

        assertEquals(178, word(0xC36));
        assertEquals(193, word(0xC38));
        assertEquals(1099, word(0xC3A));
        // Per-point records sit 6 bytes apart from 0xC3A, so point 14's average is at 0xC3A + 84.
        assertEquals(ON_TARGET, word(0xC3A + 6 * 14));
        assertEquals(Z_TARGET, word(0xC34));
        assertEquals(15, word(0xC32));
        assertArrayEquals(new byte[] {0x02}, controller.readVreg(0xC2A, 1));
        zCalib.Close();
    }

    @Test
    void passingVerificationSendsTheFullFrame() throws IOException {
        ZCalib zCalib = verified(4000, 4000, 4000, 4000, 4000, 4000);

        assertEquals(ZCalib.RESULT_PASS, zCalib.getVerifyTotalResult());
        byte[] frame = controller.readVreg(0x1000C100, 128);
        // Bytes 31 to 33 are three fixed bytes, followed by little-endian words. The pair 15, 0 is
        // the point count 15, and 0xB8, 0x0B is 0x0BB8 = 3000, the Z target.
        byte[] payload = Arrays.copyOfRange(frame, 31, 38);
        assertArrayEquals(new byte[] {0x5a, (byte) 0xa5, (byte) 0xaa, 15, 0, (byte) 0xB8, 0x0B}, payload);
        // There is one entry per cal point, so the size is 15, not the 6 verify points.
        assertEquals(15, zCalib.getVerifyResultTotal().size());
        zCalib.Close();
    }

    @Test
    void fullFrameOfFewerPointsIsPaddedWithZeroRecords() throws IOException {
        ZCalib zCalib = started(String.valueOf(ON_TARGET));
        // The point count is overridden to 3 after Init, with no calibration run.
        zCalib.setPointCount(3);

        assertEquals(0, zCalib.sendFullFrame());
        byte[] frame = controller.readVreg(0x1000C100, 128);
        // The count byte sits at offset 34, as in the passing frame. Records start at 38, so 3
        // records of 6 bytes end at 56 and the rest must be zero.
        assertEquals(3, frame[34]);
        assertArrayEquals(new byte[128 - 56], Arrays.copyOfRange(frame, 56, 128));
        zCalib.Close();
    }

    @Test
    void verifyPointOffTargetFailsWithoutFrame() throws IOException {
        // Only point 3 reads 4400. Its message numbers it 4 and shows the value as 4400 / 65535 to
        // two decimals.
        ZCalib zCalib = verified(4000, 4000, 4000, 4400, 4000, 4000);

        assertEquals(ZCalib.RESULT_PASS, zCalib.getVerifyResult(2));
        assertEquals(ZCalib.RESULT_NG, zCalib.getVerifyResult(3));
        assertEquals(ZCalib.RESULT_NG, zCalib.getVerifyTotalResult());
        assertEquals("4 point, prs higher than spec. (VERIFY: #" + String.format("%.2f", 4400 / 65535.0) + ")",
                zCalib.getFailMessage());
        assertEquals(0, zCalib.getSpecNGResult());
        // The frame region must stay all zero after a failed verification.
        assertArrayEquals(new byte[128], controller.readVreg(0x1000C100, 128));
        zCalib.Close();
    }

    @Test
    void callInTheWrongStepEndsTheSession() {
        ZCalib zCalib = new ZCalib();

        // With nothing set, Init is out of step. The second assert shows that after this error
        // even a setter is refused.
        assertEquals(ZCalib.ERROR_STEP, zCalib.CalibGetteringInit());
        assertEquals(ZCalib.ERROR_STEP, zCalib.setSpecRange(5));
    }

    @Test
    void initNeedsEveryParameter() {
        assertEquals(ZCalib.ERROR_INIT_VALUE, set(false).CalibGetteringInit());
    }

    @Test
    void initFailsWhenTheDeviceCannotBeOpened() throws IOException {
        // With the readings file gone, Init cannot open the device and returns ERROR_VR.
        Files.deleteIfExists(READINGS);

        assertEquals(ZCalib.ERROR_VR, set(true).CalibGetteringInit());
    }

    @Test
    void calPointOutsideItsTargetRangeEndsTheSession() throws IOException {
        // Point 0's line holds only 100, which the message reports as point 1 along with the raw
        // value.
        ZCalib zCalib = started("100");
        gather(zCalib, 0);

        assertEquals(ZCalib.RESULT_ERROR_3D_SPEC2, zCalib.CalibPointGetteringFinish(0));
        assertEquals("1 point, raw data lower than spec. (CAL: #100)", zCalib.getFailMessage());
    }

    @Test
    void finishWithoutBeginIsATimeout() throws IOException {
        ZCalib zCalib = started(String.valueOf(ON_TARGET));

        // Finishing point 0 with no Begin and no samples counts as running out of time and returns
        // ERROR_VR.
        assertEquals(ZCalib.ERROR_VR, zCalib.CalibPointGetteringFinish(0));
        assertEquals("1 point, not enough time to data gathering (#CAL)", zCalib.getFailMessage());
    }

    @Test
    void lineOfZerosIsNotEnoughGathering() throws IOException {
        // gather checks only Begin, not the statuses, so the failure from a line of zero shows up
        // only at finish.
        ZCalib zCalib = started("0");
        gather(zCalib, 0);

        assertEquals(ZCalib.ERROR_GETTERING_NOT_ENOUGH, zCalib.CalibPointGetteringFinish(0));
    }

    @Test
    void tooFewQueuedValuesAreNotEnoughGathering() throws IOException {
        ZCalib zCalib = started(String.valueOf(ON_TARGET));
        // In mode 2 a value is handed in directly, and one value is too few. TotalFinish and
        // VerifyInit still return 0, and the unfinished verify point stays RESULT_NON.
        zCalib.setMode(2);
        zCalib.CalibPointGettering(0, ON_TARGET);

        assertEquals(ZCalib.ERROR_GETTERING_NOT_ENOUGH, zCalib.CalibPointGetteringFinish(0));
        assertEquals(0, zCalib.CalibPointGetteringTotalFinish());
        assertEquals(0, zCalib.VerifyInit());
        zCalib.VerifyPointGettering(0, ON_TARGET);
        assertEquals(ZCalib.ERROR_GETTERING_NOT_ENOUGH, zCalib.VerifyPointGetteringFinish(0));
        assertEquals(ZCalib.RESULT_NON, zCalib.getVerifyResult(0));
        zCalib.Close();
    }

    @Test
    void gatheringStatusFollowsTheRangeAndStartsOverAtEachPoint() throws IOException {
        ZCalib zCalib = started(String.valueOf(ON_TARGET));

        List<Integer> first = gather(zCalib, 0);
        // Counts 80 and 120 give 900, 81 and 119 give 901, and 121 gives 902.
        assertEquals(List.of(900, 901, 901, 900, 902),
                List.of(first.get(79), first.get(80), first.get(118), first.get(119), first.get(120)));
        assertEquals(0, zCalib.CalibPointGetteringFinish(0));
        List<Integer> second = gather(zCalib, 1);
        // Point 1 starts again at 900 for count 1, so the status follows each point's own count.
        assertEquals(List.of(900, 900, 901, 902), List.of(second.get(0), second.get(79), second.get(80), second.get(120)));
    }

    @Test
    void zValueIsReadFromTheControllerWhileTheDeviceIsOpen() throws IOException {
        readings(calLines(String.valueOf(ON_TARGET)));
        ZCalib zCalib = set(true);
        // Before Init there is no open device, so reading the Z value returns ERROR_VR.
        assertEquals(ZCalib.ERROR_VR, zCalib.getZValue());
        assertEquals(0, zCalib.CalibGetteringInit());

        // A write through the second handle is seen by ZCalib's own read.
        controller.writeVreg(0x246, new byte[] {0x34, 0x12}, 2);
        assertEquals(0x1234, zCalib.getZValue());
        assertEquals(0, zCalib.getZValueConfirm());

        zCalib.Close();
        // After Close the read fails and the confirm code becomes -7. openConnection then reopens
        // the device with 0.
        zCalib.getZValue();
        assertEquals(-7, zCalib.getZValueConfirm());
        assertEquals(0, zCalib.openConnection());
        zCalib.Close();
    }
}
