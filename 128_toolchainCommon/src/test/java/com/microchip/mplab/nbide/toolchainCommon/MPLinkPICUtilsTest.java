package com.microchip.mplab.nbide.toolchainCommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The data ranges given to the linker: a range with a shared part in its middle is split into
 * GPR, SHARE and GPR pieces, none of it dropped.
 */
class MPLinkPICUtilsTest {

    @Test
    void theRestAfterASharedPartStaysGeneralPurpose() {
        List<Pair<Long, Long>> shared = new ArrayList<>(List.of(new Pair<>(0x70L, 0x7FL)));
        List<Pair<Long, Long>> data = new ArrayList<>(List.of(new Pair<>(0x20L, 0xFFL)));
        List<String> ranges = new ArrayList<>();
        for (QualifiedRange r : MPLinkPICUtils.getQualifiedAcessRamRangesNonC18(shared, data)) {
            ranges.add(r.getQualifier() + " " + Long.toHexString(r.first) + "-" + Long.toHexString(r.second));
        }
        // 0x20..0xFF minus the shared 0x70..0x7F leaves 0x50 bytes before it and 0x80 bytes after
        // it. Together with the shared 0x10 bytes, the pieces cover all 0xE0.
        assertEquals(List.of("GPR 20-6f", "SHARE 70-7f", "GPR 80-ff"), ranges);
    }
}
