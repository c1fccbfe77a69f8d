package com.microchip.mplab.nbide.displays.memory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The File Registers view's access map on PIC32MX250F128B, whose data space runs from its RAM to
 * the SFRs half a gigabyte above, is made at once (it took one entry per word of that gap, until
 * the heap ran out).
 */
public class MCHPAccessTest {

    @Test
    void pic32FileRegistersAccessMapIsMadeAtOnce() throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCFileHex);
        CmdDebugger dbg = new CmdDebugger("PIC32MX250F128B", null);
        // The preemptive timeout runs the constructor on another thread and abandons it after 30
        // s, so a map built word by word fails here instead of running until the heap is gone.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new MCHPAccess(dbg.getAssembly(), kind, false));
    }

    /** A map with no ranges added limits no access (so the hex view's ASCII column stays editable). */
    @Test
    void newAccessWithoutRangesIsNotLimited() {
        TableModelKind kind = new TableModelKind();
        kind.setModelKind(TableModelKind.eModelKind.eCProgHex);
        // No assembly is given; the check needs only a map to which no range was added.
        assertFalse(new MCHPAccess(null, kind, false).isAccessLimited());
    }
}
