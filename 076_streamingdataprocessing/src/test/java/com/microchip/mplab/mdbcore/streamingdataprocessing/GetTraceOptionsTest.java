package com.microchip.mplab.mdbcore.streamingdataprocessing;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.microchip.crownking.opt.StringOption;

import org.junit.jupiter.api.Test;

/**
 * A trace option change that cannot be applied is reported as a failure, not as success.
 */
public class GetTraceOptionsTest {

    @Test
    void aNonNumericPortSelectionIsNotReportedAsSuccess() {
        GetTraceOptions options = new GetTraceOptions(null);
        options.cOptionMap.put("tracecontrol.portselect",
                new StringOption("tracecontrol.portselect", "Port", "", "0", "A", "", false, false, null, false, null));

        assertNotEquals(0, options.handleOptionModifier("tracecontrol.portselect", false, false));
    }
}
