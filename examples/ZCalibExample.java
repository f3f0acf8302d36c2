/*
 * Drives one full calibration session through ZCalib in the order its steps require: the spec
 * range, Z target, cal and verify point counts and type are set, CalibGetteringInit opens the
 * session, and each of the 15 cal points is begun, gathered and finished before the total finish.
 * The same cycle then runs over 6 verify points before the results are read and Close ends the
 * session. Each return code is printed, not checked, so later calls still run after a step fails.
 */
import com.melroto.zcalib.standalone.api.ZCalib;

import java.util.function.IntBinaryOperator;
import java.util.function.IntUnaryOperator;

/**
 * Does a calling app's part: one Z calibration of the 15 cal points and its verification over 6
 * verify points, printing what ZCalib returns.
 */
public class ZCalibExample {

    public static void main(String[] args) {
        ZCalib zCalib = new ZCalib();
        System.out.println("setSpecRange: " + zCalib.setSpecRange(5));
        System.out.println("setZTargetValue: " + zCalib.setZTargetValue(3000));
        System.out.println("setCalPointsCount: " + zCalib.setCalPointsCount(15));
        System.out.println("setVerifyPoint: " + zCalib.setVerifyPoint(6));
        System.out.println("setType: " + zCalib.setType(0));
        // Init must come after all five setters. On a fresh instance it returns ERROR_STEP, and
        // with the verify count unset it returns ERROR_INIT_VALUE.
        System.out.println("CalibGetteringInit: " + zCalib.CalibGetteringInit());

        // Points are numbered from 0 up to the count given to setCalPointsCount, though fail
        // messages count them from 1.
        for (int point = 0; point < 15; point++) {
            gather("cal", point, zCalib::CalibPointGetterinBegin, zCalib::CalibPointGettering,
                    zCalib::CalibPointGetteringFinish);
        }
        System.out.println("CalibPointGetteringTotalFinish: " + zCalib.CalibPointGetteringTotalFinish());

        System.out.println("VerifyInit: " + zCalib.VerifyInit());
        for (int point = 0; point < 6; point++) {
            gather("verify", point, zCalib::VerifyPointGetteringBegin, zCalib::VerifyPointGettering,
                    zCalib::VerifyPointGetteringFinish);
        }
        System.out.println("VerifyPointGetteringTotalFinish: " + zCalib.VerifyPointGetteringTotalFinish());
        System.out.println("getResult: " + zCalib.getResult());

        System.out.println("getVerifyTotalResult: " + zCalib.getVerifyTotalResult());
        // The indexes 0 to 5 match setVerifyPoint(6).
        for (int point = 0; point < 6; point++) {
            System.out.println("verify point " + point + ": result " + zCalib.getVerifyResult(point)
                    + ", value " + zCalib.getVerifyValue(point));
        }
        System.out.println("getVerifyResult: " + zCalib.getVerifyResult());
        System.out.println("getFailMessage: " + zCalib.getFailMessage());
        System.out.print("getZCalibInfo:\n" + zCalib.getZCalibInfo());
        zCalib.Close();
    }

    /** Begins a point, hands over samples until the gathering is no longer 900 or 901, then finishes it. */
    private static void gather(String kind, int point, IntUnaryOperator begin, IntBinaryOperator gathering,
                               IntUnaryOperator finish) {
        // The count handed to gathering is the 1-based sample number. With the tests' readings,
        // counts up to 80 and count 120 return 900, counts 81 to 119 return 901, and 121 is the
        // first to leave the loop with 902.
        int beginCode = begin.applyAsInt(point);
        int samples = 0;
        int status;
        do {
            status = gathering.applyAsInt(point, ++samples);
        } while (status == ZCalib.STATUS_GETTERING_CAL_VALUE_IDLE || status == ZCalib.STATUS_GETTERING_CAL_VALUE_SAVE_START);
        // finish runs inside the print, after the loop, so a point is finished only once its
        // gathering has stopped.
        System.out.println(kind + " point " + point + ": begin " + beginCode + ", gathering " + status
                + " after " + samples + " samples, finish " + finish.applyAsInt(point));
    }
}
