package com.microchip.mplab.mdbcore.TargetMemoryTransferMgr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its own manager, so the transfers it adds are the only ones the manager holds.
 */
class TargetMemoryTransferMgrTest {

    /**
     * A transfer lying inside another adds a destination to it; removing an unrelated transfer
     * rebuilds the list from the originals, and the added destination must survive that.
     */
    @Test
    void containedTransferSurvivesRebuild() {
        TargetMemoryTransferMgr mgr = new TargetMemoryTransferMgr();
        // This range lies outside 0x00-0x1F, so removing it only makes the manager rebuild and
        // leaves the overlap alone.
        MemoryTransfer other = new MemoryTransfer(ProgramMemory.class, 0x80, 0x8F, 0x300, 1, 0);
        mgr.AddTransfer(new MemoryTransfer(ProgramMemory.class, 0x00, 0x1F, 0x100, 1, 0));
        mgr.AddTransfer(new MemoryTransfer(ProgramMemory.class, 0x10, 0x17, new long[] {0x110, 0x210}, 1, 0));
        mgr.AddTransfer(other);

        mgr.RemoveTransfer(other);

        MemoryTransfer[] transfers = mgr.GetTransfers(ProgramMemory.class, 0x00, 0x20, null);
        // The inner transfer's 0x210 lies 0x10 into the outer one, so it is moved to 0x210 - 0x10
        // = 0x200 next to the outer's own 0x100.
        assertArrayEquals(new long[] {0x100, 0x200}, transfers[0].GetTransferAddrs());
    }
}
