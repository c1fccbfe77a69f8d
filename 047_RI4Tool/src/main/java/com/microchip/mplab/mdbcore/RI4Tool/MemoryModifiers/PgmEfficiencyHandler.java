/*
 * Runs smart programming in three passes driven by createMostEfficientRanges. First, every region
 * is cut into pages with splitIntoPages, which finds the page size through memDataFor. Second, one
 * hash request per page goes to the program interface in a single call, and each page's new data
 * is hashed with the algorithm that call returns. Third, pages whose two hashes differ are merged
 * back into contiguous ranges with appendOrJoin. The pages list and the hash-request list are kept
 * in step by index throughout.
 */
package com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Smart programming: the ranges to program are cut into programming pages, the tool computes a
 * hash of each page as it is on the device, and only the pages whose hash differs from the hash
 * of the data to write are kept (adjacent kept pages are joined again).
 */
public class PgmEfficiencyHandler {

    /**
     * Per-memory-type descriptions that supply PgmBoundary. memDataFor searches them by their type
     * field, then falls back to indexing by enum ordinal.
     */
    protected MemData[] memDatas;
    protected RIMessagesInterface Msgs;

    public PgmEfficiencyHandler(MemData[] memDatas, RIMessagesInterface Msgs) {
        this.memDatas = memDatas;
        this.Msgs = Msgs;
    }

    /**
     * never: off; debug: only for debug builds; both: always.
     */
    public boolean useEfficiency(boolean DebugMode, RI4DataInterface.SmartPgmOptions option) {
        // No option configured counts as off.
        if (option == null) {
            return false;
        }
        switch (option) {
            case both:
                return true;
            case debug:
                return DebugMode;
            case never:
            default:
                return false;
        }
    }

    public ArrayList<MemRegionAndData> createMostEfficientRanges(ArrayList<MemRegionAndData> MRADs,
            RI4ProgramInterface PgmInt, MemoryHandler MemHndlr) throws RI4ControllerException, PgmEfficiencyException {
        // pages.get(i) and hashes.get(i) always describe the same address span, and the comparison
        // loop below relies on that pairing.
        List<MemRegionAndData> pages = new ArrayList<MemRegionAndData>();
        List<TransferAndHash> hashes = new ArrayList<TransferAndHash>();
        for (MemRegionAndData MRAD : MRADs) {
            for (MemRegionAndData page : splitIntoPages(MRAD)) {
                pages.add(page);
                // The request carries only the span and the memory type; the device's hash is read
                // back from the same object with getHash after calculateMemoryHashes.
                hashes.add(new TransferAndHash(page.range.Start, page.range.End, page.getMemoryTypesType()));
            }
        }
        // This happens when MRADs is empty or every region has Start > End; the input list is
        // returned as is, and the tool is never asked for hashes.
        if (pages.isEmpty()) {
            return MRADs;
        }
        HashAlg alg = PgmInt.calculateMemoryHashes(hashes);
        if (alg == null) {
            // Without an algorithm the data side cannot be hashed, so no page can be judged
            // unchanged.
            throw new PgmEfficiencyException(PgmEfficiencyException.Reason.NoHashAlg);
        }
        ArrayList<MemRegionAndData> result = new ArrayList<MemRegionAndData>();
        for (int i = 0; i < pages.size(); i++) {
            MemRegionAndData page = pages.get(i);
            byte[] deviceHash = hashes.get(i).getHash();
            byte[] dataHash = alg.getHash(ByteBuffer.wrap(page.Buffer));
            // A page is skipped only when the device returned a hash and it matches byte for byte;
            // a null device hash keeps the page.
            if (deviceHash != null && Arrays.equals(deviceHash, dataHash)) {
                continue;   // page already holds this data
            }
            appendOrJoin(result, page);
        }
        return result;
    }

    /**
     * Pages are aligned on the memory's programming boundary (PgmBoundary addresses).
     */
    protected List<MemRegionAndData> splitIntoPages(MemRegionAndData MRAD) {
        List<MemRegionAndData> out = new ArrayList<MemRegionAndData>();
        long boundary = 1;
        MemData md = memDataFor(MRAD.range.Type);
        if (md != null && md.PgmBoundary > 0) {
            boundary = md.PgmBoundary;
        }
        int bpa = MRAD.BytesPerAddr > 0 ? MRAD.BytesPerAddr : 1;
        // Regions with no buffer, or memory with no boundary above 1, are passed through whole as
        // a single page.
        if (MRAD.Buffer == null || boundary <= 1) {
            out.add(MRAD);
            return out;
        }
        long start = MRAD.range.Start;
        while (start <= MRAD.range.End) {
            // Ends each page on the last address before the next boundary. For example, with
            // boundary 0x80 and range 0x70..0x11F: end = (0x70/0x80+1)*0x80-1 = 0x7F, then
            // 0x80..0xFF, then 0x100..0x11F.
            long end = Math.min(MRAD.range.End, (start / boundary + 1) * boundary - 1);
            int from = (int) ((start - MRAD.range.Start) * bpa);
            // Byte offsets are address offsets times bytes per address: with bpa 2, page
            // 0x80..0xFF takes bytes 32..288. The min caps the slice so a buffer shorter than the
            // range yields a short last page.
            int to = (int) Math.min(MRAD.Buffer.length, (end - MRAD.range.Start + 1) * bpa);
            MemoryRange r = new MemoryRange(start, end, MRAD.range.Type, MRAD.range.isExternal,
                    MRAD.range.isWritable, MRAD.range.isBackup);
            MemRegionAndData page = new MemRegionAndData(r, Arrays.copyOfRange(MRAD.Buffer, from, to), bpa);
            // The page keeps the parent's regionId and dataFilled, because appendOrJoin compares
            // regionId when rejoining.
            page.regionId = MRAD.regionId;
            page.dataFilled = MRAD.dataFilled;
            out.add(page);
            start = end + 1;
        }
        return out;
    }

    protected MemData memDataFor(RI4DataInterface.RI4MemTypes type) {
        if (memDatas == null || type == null) {
            return null;
        }
        for (MemData md : memDatas) {
            if (md != null && md.type == type) {
                return md;
            }
        }
        // The entry at the enum's ordinal is returned even though its type field did not match, or
        // null if the array is too short.
        return type.ordinal() < memDatas.length ? memDatas[type.ordinal()] : null;
    }

    protected static void appendOrJoin(List<MemRegionAndData> list, MemRegionAndData page) {
        if (!list.isEmpty()) {
            MemRegionAndData last = list.get(list.size() - 1);
            // Joins only when the memory type, bytes per address and region all match and the new
            // page starts right after the last one. If the page in between was skipped, 0x70..0x7F
            // and 0x100..0x11F stay separate.
            if (last.range.Type == page.range.Type && last.range.End + 1 == page.range.Start
                    && last.BytesPerAddr == page.BytesPerAddr && last.regionId.equals(page.regionId)) {
                byte[] joined = Arrays.copyOf(last.Buffer, last.Buffer.length + page.Buffer.length);
                System.arraycopy(page.Buffer, 0, joined, last.Buffer.length, page.Buffer.length);
                MemoryRange r = new MemoryRange(last.range.Start, page.range.End, last.range.Type,
                        last.range.isExternal, last.range.isWritable, last.range.isBackup);
                MemRegionAndData j = new MemRegionAndData(r, joined, last.BytesPerAddr);
                j.regionId = last.regionId;
                // The joined range counts as filled only if both parts were.
                j.dataFilled = last.dataFilled && page.dataFilled;
                list.set(list.size() - 1, j);
                return;
            }
        }
        list.add(page);
    }
}
