/*
 * Drives a target through debug-executive scripts: it reads and writes RAM and program memory,
 * caches a block of core and floating-point registers, and holds back software breakpoints until
 * execution resumes. Named-register reads and writes use the local nmmrs copy. That copy is loaded
 * from device RAM on first use after each reset, run or step, and written back as a whole before
 * the next run or step. Software breakpoints are grouped by erase page in swbpQueue and pushed
 * page by page through a fixed RAM parameter area when run is called, or when singleStep takes the
 * breakpoint path. The flags needToReadNMMRs and needToWriteNMMRs carry the cache state between
 * these calls.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class Debugger33A extends Debugger {

    /**
     * Shared by all instances and built once by the first constructor; maps each register name to
     * its 4-byte slot index inside nmmrs.
     */
    private static Map<String, Integer> namedRegistersMap = null;

    private final int NMMRS_DE_ADDR = 0x7bfe20; // Debug executive maps the NMMR components to this memory
    /**
     * 0xe8 is 232 bytes, exactly 58 four-byte slots, matching the 58 names registered in
     * initNamedRegisters (slot indices 0 to 57).
     */
    private final int NMMRS_BYTE_SIZE = 0xe8;
    // Addr-to-inst map, per-page
    private Map<Long, Map<Long, Long>> swbpQueue = new HashMap<>();
    private final int SWBP_SCRATCHPAD_ADDR = 0x4000;
    private final int SWBP_SCRATCHPAD_SIZE = 0x1000;
    private final int SWBP_PARAMS_ADDR = 0x5000;
    private final int SWBP_PARAMS_MAX_SIZE = 0x1000;
    /**
     * Each entry is a 32-bit address plus a 32-bit instruction, 8 bytes, so 0x1000 / 8 allows 512
     * breakpoints per page.
     */
    private final int MAX_SWBPS_PER_PAGE = SWBP_PARAMS_MAX_SIZE / (Integer.SIZE * 2 / Byte.SIZE); // One addr/inst pair per entry

    private static final boolean FLUSH_SWBP_ON_SINGLESTEP = false;

    //This buffer stores a copy of the NMMRs from the target device. The source data comes from the Debug Executive.
    protected byte[] nmmrs = new byte[NMMRS_BYTE_SIZE];
    /**
     * needToReadNMMRs marks nmmrs as stale relative to the device; needToWriteNMMRs marks it as
     * holding edits not yet sent. Both are per instance even though the name map is shared.
     */
    protected boolean needToReadNMMRs, needToWriteNMMRs;

    public Debugger33A(MainController Controller) {
        super(Controller);
        logger.entering(Level.CONFIG, "Debugger33A", "Debugger33A");
        initNamedRegisters();
        logger.exiting(Level.CONFIG, "Debugger33A", "Debugger33A");
    }

    /**
     * Resets both cache flags so the first register access reads from the device, then fills the
     * shared map only if no earlier instance has done so. The post-increment gives W0 slot 0, SR
     * slot 16, F0 slot 23 and FEAR slot 57.
     */
    private void initNamedRegisters() {
        logger.entering(Level.CONFIG, "Debugger33A", "initNamedRegisters");
        setNeedToReadNMMRs(true);
        setNeedToWriteNMMRs(false);
        if (namedRegistersMap == null) {
            namedRegistersMap = new HashMap<>();
            int offset = 0;
            namedRegistersMap.put("W0", offset++);
            namedRegistersMap.put("W1", offset++);
            namedRegistersMap.put("W2", offset++);
            namedRegistersMap.put("W3", offset++);
            namedRegistersMap.put("W4", offset++);
            namedRegistersMap.put("W5", offset++);
            namedRegistersMap.put("W6", offset++);
            namedRegistersMap.put("W7", offset++);
            namedRegistersMap.put("W8", offset++);
            namedRegistersMap.put("W9", offset++);
            namedRegistersMap.put("W10", offset++);
            namedRegistersMap.put("W11", offset++);
            namedRegistersMap.put("W12", offset++);
            namedRegistersMap.put("W13", offset++);
            namedRegistersMap.put("W14", offset++);
            namedRegistersMap.put("W15", offset++);
            namedRegistersMap.put("SR", offset++);
            namedRegistersMap.put("ACCAL", offset++);
            namedRegistersMap.put("ACCAH", offset++);
            namedRegistersMap.put("ACCAU", offset++);
            namedRegistersMap.put("ACCBL", offset++);
            namedRegistersMap.put("ACCBH", offset++);
            namedRegistersMap.put("ACCBU", offset++);
            namedRegistersMap.put("F0", offset++);
            namedRegistersMap.put("F1", offset++);
            namedRegistersMap.put("F2", offset++);
            namedRegistersMap.put("F3", offset++);
            namedRegistersMap.put("F4", offset++);
            namedRegistersMap.put("F5", offset++);
            namedRegistersMap.put("F6", offset++);
            namedRegistersMap.put("F7", offset++);
            namedRegistersMap.put("F8", offset++);
            namedRegistersMap.put("F9", offset++);
            namedRegistersMap.put("F10", offset++);
            namedRegistersMap.put("F11", offset++);
            namedRegistersMap.put("F12", offset++);
            namedRegistersMap.put("F13", offset++);
            namedRegistersMap.put("F14", offset++);
            namedRegistersMap.put("F15", offset++);
            namedRegistersMap.put("F16", offset++);
            namedRegistersMap.put("F17", offset++);
            namedRegistersMap.put("F18", offset++);
            namedRegistersMap.put("F19", offset++);
            namedRegistersMap.put("F20", offset++);
            namedRegistersMap.put("F21", offset++);
            namedRegistersMap.put("F22", offset++);
            namedRegistersMap.put("F23", offset++);
            namedRegistersMap.put("F24", offset++);
            namedRegistersMap.put("F25", offset++);
            namedRegistersMap.put("F26", offset++);
            namedRegistersMap.put("F27", offset++);
            namedRegistersMap.put("F28", offset++);
            namedRegistersMap.put("F29", offset++);
            namedRegistersMap.put("F30", offset++);
            namedRegistersMap.put("F31", offset++);
            namedRegistersMap.put("FSR", offset++);
            namedRegistersMap.put("FCR", offset++);
            namedRegistersMap.put("FEAR", offset++);
        }
        logger.exiting(Level.CONFIG, "Debugger33A", "initNamedRegisters");
    }

    public boolean isNeedToReadNMMRs() {
        return needToReadNMMRs;
    }

    public void setNeedToReadNMMRs(boolean needToReadNMMRs) {
        this.needToReadNMMRs = needToReadNMMRs;
    }

    public boolean isNeedToWriteNMMRs() {
        return needToWriteNMMRs;
    }

    public void setNeedToWriteNMMRs(boolean needToWriteNMMRs) {
        this.needToWriteNMMRs = needToWriteNMMRs;
    }

    /**
     * Rejects a missing or non-4-byte reply with CouldNotReadDeviceID, then extracts the version
     * as one int. The length check guarantees the copy fills saneBuffer exactly.
     */
    @Override
    public int getVersion() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", "getVersion");
        commands.runScript(0, "GetVersionDE");
        CommandResult cr = commands.getLastResult();
        byte[] deBuf = cr.getData();
        if (deBuf == null) {
            logger.log(Level.SEVERE, "deBuf is null");
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }
        if (deBuf.length != 4) {
            logger.log(Level.SEVERE, "deBuf is not 4 bytes long");
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }
        byte[] saneBuffer = new byte[4];
        System.arraycopy(deBuf, 0, saneBuffer, 0, deBuf.length);
        int ver = helper.ExtractIntFromBuffer(saneBuffer, 0, true);
        logger.exiting(Level.CONFIG, "Debugger33A", String.format("getVersion, version = 0x%x", ver));
        return ver;
    }

    /**
     * Picks a script by memory type: FileRegs and Emulation go through ReadRAM, while Pgm, FBoot
     * and Cfg go through the debug executive. Any other type, or a reply whose length differs from
     * buf, returns false and leaves buf untouched. The start address is cast to int, so only its
     * low 32 bits reach the script.
     */
    @Override
    public boolean readMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("readMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;
        if (type.equals(MemoryTypes.Type.FileRegs) || type.equals(MemoryTypes.Type.Emulation)) {
            logger.log(Level.CONFIG, "FileRegs");
            byte[] readBuffer = commands.runScriptWithUpload(0, "ReadRAM", buf.length, (int) start, buf.length);

            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            }
        } else if (type.equals(MemoryTypes.Type.Pgm) || type.equals(MemoryTypes.Type.FBoot) || type.equals(MemoryTypes.Type.Cfg)) {
            logger.log(Level.CONFIG, "Pgm");
            // Program memory, including CFG and BOOT flash, is read through the Debug Executive
            byte[] readBuffer = commands.runScriptWithUpload(0, "ReadProgmemDE", buf.length, (int) start, buf.length);

            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            }
        }

        logger.exiting(Level.CONFIG, "Debugger33A", String.format("readMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Only FileRegs/Emulation and Pgm are written; every other type, FBoot and Cfg included,
     * returns false without touching the device. The true status is set right after the download
     * call, with no check of what the script returned.
     */
    @Override
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("writeMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;
        if (type.equals(MemoryTypes.Type.FileRegs) || type.equals(MemoryTypes.Type.Emulation)) {
            logger.log(Level.CONFIG, "FileRegs");
            commands.runScriptWithDownload(0, "WriteRAM", buf, (int) start, buf.length);
            res = true;
        } else if (type.equals(MemoryTypes.Type.Pgm)) {
            logger.log(Level.CONFIG, "Pgm");
            // Program memory is written through the Debug Executive
            commands.runScriptWithDownload(0, "WriteProgmemDE", buf, (int) start, buf.length);
            res = true;
        }

        logger.exiting(Level.CONFIG, "Debugger33A", String.format("writeMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Queues the breakpoint instead of writing it; the device changes only when flushSwbpQueue
     * runs from run or singleStep. The size check ties the program row erase size to the 0x1000
     * scratchpad, so a device with any other row size fails here with FatalError.
     */
    @Override
    public long setSoftwareBreakpoint(long addr, long instruction, int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("setSoftwareBreakpoint, addr = 0x%x, instruction = 0x%x, flags = 0x%x", addr, instruction, flags));

        int eraseSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowEraseSizeInBytes();
        if (eraseSizeInBytes != SWBP_SCRATCHPAD_SIZE) {
            logger.log(Level.SEVERE, String.format("SWBP scratchpad size mismatch: page size is %d, expected %d", eraseSizeInBytes, SWBP_SCRATCHPAD_SIZE));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, "SWBP scratchpad size mismatch: page size is " + eraseSizeInBytes + ", expected " + SWBP_SCRATCHPAD_SIZE);
        }

        // Rounds down to the start of the erase page; for example, addr 0x1234 with 0x1000-byte
        // pages gives pageStart 0x1000.
        long pageStart = (addr / eraseSizeInBytes) * eraseSizeInBytes;
        long alignedAddr = addr & ~3l; // mask off the 2 LSBs from SW breakpoint address. Address of FFFC1000 and FFFC1002 is the same.

        // Add the real data to swbpQueue.
        Map<Long, Long> pageMap = swbpQueue.computeIfAbsent(pageStart, k -> new HashMap<>());
        // A second breakpoint in the same 32-bit word merges halves. For an addr with bit 1 set,
        // the old low 16 bits are kept and the high 16 come from instruction; otherwise the
        // reverse. Example: existing 0x11112222 and instruction 0xAAAABBBB at offset 2 give
        // 0xAAAA2222.
        if (pageMap.containsKey(alignedAddr)) {
            // This address already has a software breakpoint, so change only the 16-bit half in question.
            long existing = pageMap.get(alignedAddr);
            boolean isOffset2 = (addr & 2) != 0;
            long keepMask = isOffset2 ? 0x0000FFFFL : 0xFFFF0000L;
            long newMask = isOffset2 ? 0xFFFF0000L : 0x0000FFFFL;
            pageMap.put(alignedAddr, (existing & keepMask) | (instruction & newMask));
        } else {
            // This is a new breakpoint location, so just add it to the map.
            pageMap.put(alignedAddr, instruction);
        }

        // Return the current value of the program (might contain a previously set breakpoint)
        byte[] instBuf = commands.runScriptWithUpload(0, "ReadProgmemDE", 8, (int) alignedAddr, 8);
        // These 8 bytes come from device memory, not from the queue, so a breakpoint that is
        // queued but not yet flushed is not reflected in the returned value.
        int lowWord = helper.ExtractIntFromBuffer(instBuf, 0, true);
        int highWord = helper.ExtractIntFromBuffer(instBuf, 4, true);
        // The high word fills bits 32-63, and the low word is masked with 0xFFFFFFFF so its sign
        // bit does not spread into the upper half; a low word of 0x80000000 stays
        // 0x0000000080000000.
        long oldInst = (((long) highWord) << 32) | ((long) lowWord & 0xFFFFFFFFL);

        logger.exiting(Level.CONFIG, "Debugger33A", String.format("setSoftwareBreakpoint, returning oldInst = 0x%x", oldInst));
        return oldInst;
    }

    /**
     * Pushes every queued page to the device. For each page, its pairs are written to the params
     * area at SWBP_PARAMS_ADDR and SWBP_Set is run with the page start and the pair count. In this
     * class it is called only when the queue is non-empty.
     */
    private void flushSwbpQueue() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", "flushSwbpQueue");
        int maxCount = 0;

        // The limit is checked for every page before any RAM is read or written, so an overfull
        // page aborts with FatalError while the queue and device RAM are still unchanged.
        for (Map<Long, Long> addrToInst : swbpQueue.values()) {
            int count = addrToInst.size();
            if (count > MAX_SWBPS_PER_PAGE) {
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Too many SWBPs on a page: " + count + " exceeds max " + MAX_SWBPS_PER_PAGE);
            }
            if (count > maxCount) {
                maxCount = count;
            }
        }

        // Allocate a buffer just large enough to hold the deepest page worth of params.
        int maxParamsSize = maxCount * (Integer.SIZE * 2 / Byte.SIZE);

        // Read back the scratchpad and params sections from RAM so that we can restore the state after
        byte[] savedScratchpad = new byte[SWBP_SCRATCHPAD_SIZE];
        byte[] savedParams = new byte[maxParamsSize];

        // Both regions are captured before the loop so that the finally block can put back what
        // RAM held before the script runs.
        readMem(MemoryTypes.Type.FileRegs, SWBP_SCRATCHPAD_ADDR, savedScratchpad);
        readMem(MemoryTypes.Type.FileRegs, SWBP_PARAMS_ADDR, savedParams);

        // Now we can begin to modify the scratchpad and params sections of RAM
        // so try/finally is used to ensure the save data is restored
        try {
            // Every page reuses the same params address, so each page's pairs must be written and
            // SWBP_Set run before the next page overwrites them. Page order follows HashMap
            // iteration and is not defined.
            for (Map.Entry<Long, Map<Long, Long>> entry : swbpQueue.entrySet()) {
                long pageAddr = entry.getKey();
                Map<Long, Long> addrToInst = entry.getValue();
                int count = addrToInst.size();

                // Copy the addr/inst pairs into a buffer to send to the device params
                ByteBuffer bb = ByteBuffer.allocate(count * (Integer.SIZE * 2 / Byte.SIZE));
                bb.order(ByteOrder.LITTLE_ENDIAN);

                // Each pair is laid out little-endian as address then instruction, 8 bytes per
                // pair, with both longs narrowed to their low 32 bits.
                for (Map.Entry<Long, Long> swbpEntry : addrToInst.entrySet()) {
                    bb.putInt(swbpEntry.getKey().intValue());
                    bb.putInt(swbpEntry.getValue().intValue());
                }

                // Write the set of params to the appropriate address in device RAM
                writeMem(MemoryTypes.Type.FileRegs, SWBP_PARAMS_ADDR, bb.array());

                // Tell the DE to set this set of SW breakpoints
                commands.runScript(0, "SWBP_Set", (int) pageAddr, count);
            }
        } finally {
            // Restore the saved scratchpad and params sections
            writeMem(MemoryTypes.Type.FileRegs, SWBP_SCRATCHPAD_ADDR, savedScratchpad);
            // Restores only the maxParamsSize bytes saved above. The full 0x1000-byte scratchpad
            // is also written back, even though the loop itself writes only to the params area.
            writeMem(MemoryTypes.Type.FileRegs, SWBP_PARAMS_ADDR, savedParams);

            // The queue is cleared whether or not the flush succeeded
            swbpQueue.clear();
        }

        logger.exiting(Level.CONFIG, "Debugger33A", "flushSwbpQueue");
    }

    /**
     * A null collection returns at once and keeps the previously stored freezeInfo. If the
     * WritePeripheralFreeze script exists, the whole set is sent in one buffer; otherwise each
     * register is updated by read-modify-write.
     */
    @Override
    public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", "setFreezeInfo");
        if (freezeInfo == null) {
            return;
        }

        this.freezeInfo = freezeInfo;

        if (commands.hasScript("WritePeripheralFreeze")) {
            int count = freezeInfo.size();
            // The layout is a 4-byte count followed by address, inverted mask and set value for
            // each entry, so 2 entries need 4 + 2 * 12 = 28 bytes.
            ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE + count * 3 * (Integer.SIZE / Byte.SIZE));
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(count);

            for (BitSetInfo info : freezeInfo) {
                // The address is masked to 32 bits before being narrowed to int.
                bb.putInt((int) (info.Address & 0xFFFFFFFFl));
                bb.putInt(~info.Mask); // The mask is sent inverted
                bb.putInt(info.SetVal);
            }

            byte[] freezeBuf = bb.array();
            commands.runScriptWithDownload(0, "WritePeripheralFreeze", freezeBuf);
        } else {
            for (BitSetInfo info : freezeInfo) {
                // Bits under Mask are cleared and then SetVal is ORed in; for example, a value of
                // 0xFF with Mask 0x0F and SetVal 0x05 becomes 0xF5.
                int val = readSFR32(info.Address);
                val &= ~info.Mask;
                val |= info.SetVal;
                writeSFR32(info.Address, val);
            }
        }

        logger.exiting(Level.CONFIG, "Debugger33A", "setFreezeInfo");
    }

    /**
     * Reads the NMMR block from the device when it is marked stale, and clears the mark only if
     * the read succeeded. Returns false only when that read failed.
     */
    private boolean readNMMRsIfNeeded() throws RI4ControllerException {
        // Starts true so that a cache which is already current counts as success without touching
        // the device.
        boolean ret = true;
        if (isNeedToReadNMMRs()) {
            ret = readMem(MemoryTypes.Type.FileRegs, NMMRS_DE_ADDR, nmmrs);
            if (ret) {
                setNeedToReadNMMRs(false);
            } else {
                logger.log(Level.SEVERE, "Failed to read NMMRs from device");
            }
        }
        return ret;
    }

    /**
     * Serves the value from the cached block, reading the device first only when the cache is
     * stale. The slot index times 4 gives the byte offset, so SR at index 16 starts at byte 64.
     * Buf.length bytes are copied: a buffer longer than 4 takes bytes from the following slots,
     * and one running past byte 232 makes System.arraycopy throw IndexOutOfBoundsException. An
     * unknown name returns false with Buf unchanged.
     */
    @Override
    public boolean readNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("readNamedRegister, name = %s", Name));
        boolean ret = readNMMRsIfNeeded();
        if (ret) {
            if (namedRegistersMap.containsKey(Name)) {
                Integer i = namedRegistersMap.get(Name);
                System.arraycopy(nmmrs, 4 * i, Buf, 0, Buf.length);
            } else {
                logger.log(Level.SEVERE, "Debugger33A::readNamedRegister, unknown named register " + Name);
                ret = false;
            }
        }
        logger.exiting(Level.CONFIG, "Debugger33A", String.format("readNamedRegister, status = %s", Boolean.toString(ret)));
        return ret;
    }

    /**
     * Edits only the local copy and sets needToWriteNMMRs; the device sees the change when run or
     * singleStep writes back the whole block. A stale cache is loaded first so that the write-back
     * does not overwrite the other registers with old data. Returns false if that load fails or
     * the name is unknown.
     */
    @Override
    public boolean writeNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("writeNamedRegister, name = %s", Name));
        boolean res = false;
        if (readNMMRsIfNeeded()) {
            if (namedRegistersMap.containsKey(Name)) {
                Integer i = namedRegistersMap.get(Name);
                System.arraycopy(Buf, 0, nmmrs, 4 * i, Buf.length);
                setNeedToWriteNMMRs(true);
                res = true;
            } else {
                res = false;
                logger.log(Level.SEVERE, "Debugger33A::writeNamedRegister, unknown named register " + Name);
            }
        }
        logger.exiting(Level.CONFIG, "Debugger33A", String.format("writeNamedRegister, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Re-enters debug mode and resets the cache state, so the next register access rereads the
     * device and any unsent register edits are dropped without being written.
     */
    @Override
    public void reset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", "reset");
        commands.runScript(0, "EnterDebugMode");
        setNeedToReadNMMRs(true);
        setNeedToWriteNMMRs(false);
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "Debugger33A", "reset");
    }

    /**
     * Writes the 4-byte value straight to RAM address 56 through writeMem, bypassing the nmmrs
     * cache; only the low 32 bits of addr are kept.
     */
    @Override
    public boolean setPC(long addr) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("setPC, addr = 0x%x", addr));
        byte[] buf = new byte[4];

        helper.AddToByteBuf(buf, (int) addr, 0);
        boolean res = writeMem(MemoryTypes.Type.FileRegs, 56, buf);

        //Return state of the command as a boolean
        logger.exiting(Level.CONFIG, "Debugger33A", String.format("setPC, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * The order matters: edited registers are written back first, then queued breakpoints are
     * flushed, then the target resumes. A failed register write returns false before flushing or
     * running, and the dirty flag stays set so a later call retries it. After a successful run the
     * cache is marked stale because the target has executed since it was read.
     */
    @Override
    public boolean run(long instruction) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("run, instruction = 0x%x", instruction));
        boolean res = true;
        if (isNeedToWriteNMMRs()) {
            res = writeMem(MemoryTypes.Type.FileRegs, NMMRS_DE_ADDR, nmmrs);
            if (res) {
                setNeedToWriteNMMRs(false);
            }
        }
        if (res && !swbpQueue.isEmpty()) {
            flushSwbpQueue();
        }
        if (res) {
            res = super.run(instruction);
            if (res) {
                setNeedToReadNMMRs(true);
            }
        }
        logger.exiting(Level.CONFIG, "Debugger33A", "run, res = " + res);
        return res;
    }

    /**
     * Wraps super.singleStep in the same write-back, flush and stale-marking sequence as run.
     */
    @Override
    public boolean singleStep(int flags, long instruction) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33A", String.format("singleStep, flags = 0x%x, instruction = 0x%x", flags, instruction));
        boolean res = true;
        if (isNeedToWriteNMMRs()) {
            res = writeMem(MemoryTypes.Type.FileRegs, NMMRS_DE_ADDR, nmmrs);
            if (res) {
                setNeedToWriteNMMRs(false);
            }
        }
        // With any instruction value other than -1, queued breakpoints are not sent here and stay
        // pending for a later run or step.
        if (res && instruction == -1 && !swbpQueue.isEmpty()) {
            // Instruction of -1 takes the SW breakpoint path, so pending breakpoints are flushed first.
            flushSwbpQueue();
        }
        if (res) {
            res = super.singleStep(flags, instruction);
            if (res) {
                setNeedToReadNMMRs(true);
            }
        }
        logger.exiting(Level.CONFIG, "Debugger33A", "singleStep, res = " + res);
        return res;
    }
}
