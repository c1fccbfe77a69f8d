/*
 * Checks that the text RIStatusAnalyzer reports for a low target VDD is built fresh on each
 * report. Interface proxies stand in for the message table and the tool database. Both proxies
 * read the detected voltage from one shared cell, so changing that cell between two
 * ReportFirstError calls changes the voltage the analyzer sees.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;

class RIStatusAnalyzerTest {

    private final float[] detected = new float[1];

    /**
     * Builds a proxy of the given interface in which GetString is answered by the given function,
     * GetToolPowerLevel is always 3.3 and GetTargetVDDVoltage is the current value of detected;
     * any other method answers null.
     */
    private <T> T answer(Class<T> type, java.util.function.Function<Object[], Object> getString) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "GetString": return getString.apply(a);
                case "GetToolPowerLevel": return 3.3f;
                case "GetTargetVDDVoltage": return detected[0];
                default: return null;
            }
        }));
    }

    /** Each report of a low target VDD names the voltages read for that report. */
    @Test
    void lowTargetVddMessageShowsCurrentVoltages() {
        // The message proxy turns the low-VDD key into a two-value format template and echoes
        // every other key, so only that message shows the voltages.
        RIStatusAnalyzer analyzer = new RIStatusAnalyzer(answer(RIMessagesInterface.class,
                a -> "SSVDDTARGETNOTRECIEVED".equals(a[0]) ? "expected %.1f V, detected %.1f V" : a[0]));
        // The database proxy answers the same voltage queries, so the test holds whichever proxy
        // the analyzer reads them from.
        analyzer.SetDataBase(answer(RIDataInterface.class, a -> null));
        RIStatusData status = new RIStatusData(0);
        status.RawData[22] = 0x04; // WARN1 bit 18: ssVDDTargetNotReceived

        detected[0] = 2.1f;
        // 3.3f and 2.1f printed with %.1f give "3.3" and "2.1"; the second report with 1.5 must
        // differ, so no earlier text may be reused.
        assertEquals("expected 3.3 V, detected 2.1 V", analyzer.ReportFirstError(status, RIStatusInfoInterface.Type.Init).Message);
        detected[0] = 1.5f;
        assertEquals("expected 3.3 V, detected 1.5 V", analyzer.ReportFirstError(status, RIStatusInfoInterface.Type.Init).Message);
    }
}
