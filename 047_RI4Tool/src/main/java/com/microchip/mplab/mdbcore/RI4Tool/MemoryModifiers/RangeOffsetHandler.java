package com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the parts of a write that fall in a region with a virtual program offset (the device
 * description's "virtualprogramoffset") to the address the region is programmed at: address +
 * offset. A transfer that only partly overlaps such a region is split at the region's bounds.
 */
public class RangeOffsetHandler {

    /**
     * Regions with a virtual offset; never null, since the constructor replaces null with an empty
     * list.
     */
    protected List<RangeOffset> offsets;

    public RangeOffsetHandler(List<RangeOffset> offsets) {
        this.offsets = offsets == null ? new ArrayList<RangeOffset>() : offsets;
    }

    public void AdjustOperation(OperationInfo OpInfo) {
        if (offsets.isEmpty() || OpInfo == null) {
            return;
        }
        ArrayList<TransferInfo> adjusted = new ArrayList<TransferInfo>();
        boolean changed = false;
        for (TransferInfo TI : OpInfo.GetTransfers()) {
            List<TransferInfo> parts = adjust(TI);
            // adjust returns the very same TI, alone, when nothing was moved, so the transfer list
            // is replaced only when some transfer was split or moved.
            if (parts.size() != 1 || parts.get(0) != TI) {
                changed = true;
            }
            adjusted.addAll(parts);
        }
        if (changed) {
            OpInfo.SetTransfers(adjusted);
        }
    }

    protected List<TransferInfo> adjust(TransferInfo TI) {
        List<TransferInfo> pending = new ArrayList<TransferInfo>();
        pending.add(TI);
        List<TransferInfo> done = new ArrayList<TransferInfo>();
        for (RangeOffset RO : offsets) {
            MemoryTypes.Type type = MemoryHandler.RI4Mem2ControllerMem(RO.type);
            List<TransferInfo> next = new ArrayList<TransferInfo>();
            for (TransferInfo T : pending) {
                // Bounds are inclusive on both sides: a transfer ending exactly at RO.start still
                // overlaps.
                if (T.Type != type || T.EndAddr < RO.start || T.StartAddr > RO.end) {
                    next.add(T);
                    continue;
                }
                long start = Math.max(T.StartAddr, RO.start);
                long end = Math.min(T.EndAddr, RO.end);
                if (T.StartAddr < start) {
                    // Leftover pieces go back to pending and are matched against the later
                    // offsets; the moved piece goes to done, so no address is moved twice.
                    next.add(slice(T, T.StartAddr, start - 1, 0));
                }
                done.add(slice(T, start, end, RO.offset));
                if (T.EndAddr > end) {
                    next.add(slice(T, end + 1, T.EndAddr, 0));
                }
            }
            pending = next;
        }
        if (done.isEmpty()) {
            return pending;
        }
        // Moved pieces come first in the result, the pieces no region touched after them.
        done.addAll(pending);
        return done;
    }

    /**
     * Part start..end of T, moved by offset. The data bytes are taken in proportion to the
     * addresses (bytes per address = data length / address count).
     */
    protected static TransferInfo slice(TransferInfo T, long start, long end, long offset) {
        byte[] data = T.Data;
        if (data != null) {
            long count = T.EndAddr - T.StartAddr + 1;
            // A transfer with EndAddr below StartAddr has no address count; ratio 1 avoids a
            // division by zero.
            long num = count > 0 ? data.length : 1;
            long den = count > 0 ? count : 1;
            // Example: addresses 0x100..0x1FF (256) with 512 data bytes; slicing 0x180..0x1FF
            // takes bytes 256..512.
            int from = (int) Math.min(data.length, (start - T.StartAddr) * num / den);
            int to = (int) Math.min(data.length, (end - T.StartAddr + 1) * num / den);
            data = Arrays.copyOfRange(data, from, to);
        }
        TransferInfo R = new TransferInfo(start + offset, end + offset, T.Type, data, T.Mask);
        R.regionId = T.regionId;
        return R;
    }
}
