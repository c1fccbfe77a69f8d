/*
 * Drives a debug session through the controller's scripts, choosing a normal path or a
 * monitor-mode path on each call from the controller's isMonitorModeDebug flag. Register access
 * goes through cpuHandler's cache: writes are held there until run or singleStep commit them, and
 * the cache is dropped after reset, run, step and a detected stop. Memory access is widened to
 * 4-byte words, or to program rows for Pgm writes, and partial writes use read-modify-write. The
 * optional cache handler is created only by enterDebugMode, and each memory, run and stop step
 * reports to it when it exists.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes.Type;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.Collection;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Besides the Debugger overrides, it supplies the RawMemoryAccess 32-bit SFR calls, which skip the
 * cache handler hooks.
 */
public class DebuggerEfc6450 extends com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger implements RawMemoryAccess {

    /**
     * 30000 ms, passed as the timeout of each EraseProgmemRange script run by writeMemAligned.
     */
    protected final int ERASE_TIMEOUT_MS = 2000 * 15;
    protected ArmCoreRegisterBulkCacheICD4 cpuHandler;
    protected MonitorModeDebugger mmdDebugger;
    /**
     * Stays empty until initCache runs; nearly every use checks isPresent first.
     */
    protected Optional<CacheHandler> cacheHandler = Optional.empty();
    /**
     * Start of the RAM block that setSoftwareBreakpoint saves and restores around a program write
     * when saveRestoreRAMStart returns true.
     */
    public final static int RAM_START_ADD = 0x20000000;

    /**
     * Raw script opcodes and their argument bytes, sent to runScript as byte arrays rather than as
     * named scripts.
     */
    protected final byte SCRIPT_SWD_INIT_CMD = 0x4A;
    protected final byte SCRIPT_SET_LIVECONNECT_MODE_CMD = 0x39;
    protected final byte SET_LIVE_CONNECT = 0x01;
    protected final byte CLEAR_LIVE_CONNECT = 0x00;
    protected final int MMD_STATUS_HALT = 0x01;
    protected final int MMD_BREAKPOINT_HALT = 0x02;

    /**
     * Only the register cache and the monitor-mode helper are made here; the cache handler waits
     * for initCache.
     */
    public DebuggerEfc6450(MainController controller) {
        super(controller);
        logger.entering(Level.CONFIG, "DebuggerEfc6450", "DebuggerEfc6450");
        cpuHandler = new ArmCoreRegisterBulkCacheICD4(controller);
        this.mmdDebugger = new MonitorModeDebugger();
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "DebuggerEfc6450");
    }

    @Override
    public int getVersion() throws RI4ControllerException {
        return 0;
    }

    @Override
    public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
    }

    /**
     * buf must be exactly 4 bytes, or it throws before touching the cache; the value comes from
     * cpuHandler and is packed at offset 0, so the method returns true or throws.
     */
    @Override
    public boolean readNamedRegister(String name, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("readNamedRegister, name = %s", name));
        if (buf.length != 4) {
            logger.log(Level.SEVERE, "DebuggerEfc6450::readNamedRegister, len is not 4");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        int val = cpuHandler.getReg(name);
        helper.AddToByteBuf(buf, val, 0);
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "readNamedRegister");
        return true;
    }

    @Override
    public boolean writeNamedRegister(String name, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("writeNamedRegister, name = %s", name));
        boolean res = false;

        if (buf.length != 4) {
            logger.log(Level.SEVERE, "buf is not 4 bytes");
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }

        // Uses the same extraction flag as every other 32-bit value in this class, so it matches
        // readNamedRegister's packing.
        int val = helper.ExtractIntFromBuffer(buf, 0, true);

        // This only changes the cached value; writeCPURegs pushes it to the target when run or
        // singleStep is next called.
        cpuHandler.setReg(name, val);
        res = true;

        // The result is set to true once the register is set, and this is what gets returned.
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("writeNamedRegister, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public void enterDebugMode() throws RI4ControllerException {
        // The handler must exist before onDebugStart below, and before any later memory call wants
        // to notify it.
        initCache();
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            if (controller.getBasicInfo().isLiveConnecting()) {
//                Raw SWD init script command, sent before attaching for live connect
                byte[] scriptSwdinit = {SCRIPT_SWD_INIT_CMD};
                // On live connect the SWD init script goes out before the base attach.
                commands.runScript(0, scriptSwdinit);
            }
            super.enterDebugMode();
            this.halt();
            // Live connect skips the reset, so the halted program keeps its state; otherwise reset
            // also invalidates the register cache.
            if (!controller.getBasicInfo().isLiveConnecting()) this.reset();
            else logger.entering(Level.CONFIG, "DebuggerEfc6450", "Live Connect: reset is skipped");
            if (cacheHandler.isPresent()) cacheHandler.get().onDebugStart();
        } else {
            // The monitor path never calls super.enterDebugMode, so inDebugMode is set by hand
            // after the monitor debugger takes over.
            commands.runScript(0, "UnInitSWD");
            mmdDebugger.enterDebugMonitorMode(commands);
            inDebugMode = true;
        }
    }

    @Override
    public void ExitDebugMode() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", "ExitDebugMode");
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            commands.runScript(0, "ExitDebugMode");
        } else {
            // Reverse of the entry order: leave monitor mode first, then uninit SWD.
            mmdDebugger.exitDebugMonitorMode(commands);
            commands.runScript(0, "UnInitSWD");
        }
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "ExitDebugMode");
    }

    /**
     * Idempotent: only the first call builds a handler, so repeated debug entries keep the same
     * one.
     */
    public void initCache() {
        if (!cacheHandler.isPresent()) {
            this.cacheHandler = CacheFactory.getCacheHandler(CacheFactory.cacheType.M7, this);
        }
    }

    @Override
    public void selectCPU() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger", String.format("selectCPU, CPU = %s", devInfo.getDeviceName()));
        // A no-op when no command channel exists or the session is not in debug mode.
        if ((this.commands != null) && this.inDebugMode()) {
            this.commands.runScript(0, "SelectCpu");
        }
        logger.exiting(Level.CONFIG, "Debugger", "selectCPU");
    }

    @Override
    public void reset() throws RI4ControllerException {

        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            // Clears live-connect mode before DebugReset, so a session attached by live connect is
            // reset as a normal one.
            byte[] scriptLiveconnect = {SCRIPT_SET_LIVECONNECT_MODE_CMD, CLEAR_LIVE_CONNECT};
            commands.runScript(0, scriptLiveconnect);
            logger.entering(Level.CONFIG, "DebuggerEfc6450", "reset");
            commands.runScript(0, "DebugReset");
        } else {
            //Workaround to force soft reset, when system is in mmd
            controller.getBasicInfo().setMonitorModeDebug(false);
            commands.runScript(0, "DebugReset");
        }

        // A reset changes core registers, so cached values are dropped.
        readCPURegs();
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "reset completed");

    }

    @Override
    public long getPC() throws RI4ControllerException {
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            this.commands.runScript(0, "GetPC");
        } else {
            this.commands.runScript(0, "MMD_GetPC");
        }
        // Either script leaves its answer in the last result; anything other than exactly 4 bytes,
        // including null, throws CouldNotGetPC.
        CommandResult cr = this.commands.getLastResult();
        byte[] data = cr.getData();
        if (data == null || data.length != 4) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotGetPC);
        }
        // The int is widened with sign extension, so a PC of 0x80000000 or above comes back as a
        // negative long.
        return helper.ExtractIntFromBuffer(data, 0, true);
    }

    @Override
    public boolean readMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        return this.readMem(type, start, buf, true);
    }

    /**
     * Widens the request to whole words. Example: start 0x1002, 5 bytes gives alignedStart 0x1000,
     * newBufSize 5+2=7 rounded to 8; 8 bytes are read from 0x1000 and bytes 2..6 copied into buf.
     */
    protected boolean readMem(MemoryTypes.Type type, long start, byte[] buf, boolean handleCache) throws RI4ControllerException {
        // Clearing the low two bits rounds the address down to a 4-byte boundary.
        long alignedStart = start & 0xFFFFFFFFFFFFFFFCL;
        int alignedLen = buf.length & ~3;
        boolean res;
        if ((alignedLen == buf.length) && (alignedStart == start)) {
            res = this.readMemAligned(type, start, buf, handleCache);
        } else {
            // Read the enclosing word-aligned range and copy out the requested bytes
            int newBufSize = buf.length;
            newBufSize += (int) (start - alignedStart);
            if ((newBufSize % 4) != 0) {
                newBufSize = (newBufSize / 4 + 1) * 4;
            }
            byte[] newBuf = new byte[newBufSize];
            res = this.readMemAligned(type, alignedStart, newBuf, handleCache);
            System.arraycopy(newBuf, (int) (start - alignedStart), buf, 0, buf.length);
        }
        return res;
    }

    /**
     * Start and length must already be aligned; only FileRegs, Periph, Emulation, Pgm and Cfg are
     * accepted, any other type throws.
     */
    protected boolean readMemAligned(MemoryTypes.Type type, long start, byte[] buf, boolean handleCache) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("readMemAligned, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;

        if ((!type.equals(Type.FileRegs)) && (!type.equals(Type.Periph)) && (!type.equals(Type.Emulation)) && (!type.equals(Type.Pgm)) && (!type.equals(Type.Cfg))) {
            logger.log(Level.SEVERE, "readMemBasic unsupported mem type " + type.toString());
            throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation);
        }

        if (handleCache) {
            if (cacheHandler.isPresent()) {
                // A program read drops the instruction cache, while data reads report their range
                // so the handler can act on it.
                if (type.equals(Type.Pgm)) cacheHandler.get().invalidateInstrCache();
                else cacheHandler.get().onDataRead(start, buf.length);
            }
        }

        byte[] readBuffer;
        if (type.equals(Type.Pgm)) {
            // Pgm uses ReadProgmem and all other accepted types use ReadEmu; the address is cast
            // to int, keeping only its low 32 bits.
            readBuffer = commands.runScriptWithUpload(0, "ReadProgmem", buf.length, ((int) start), buf.length);
        } else {
            readBuffer = commands.runScriptWithUpload(0, "ReadEmu", buf.length, ((int) start), buf.length);
        }
        res = true;
        // On a length mismatch buf is left untouched and false is returned rather than thrown.
        if (readBuffer.length != buf.length) {
            logger.log(Level.SEVERE, String.format("Requested 0x%08x bytes, received 0x%08x", buf.length, readBuffer.length));
            res = false;
        } else {
            System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            // Dumping happens only at FINEST, so the cost is skipped in normal runs.
            if (logger.isLoggable(Level.FINEST)) {
                dump(type, start, buf);
            }
        }

        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("readMemAligned, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Pgm writes align to the program row size, other types to 4 bytes. Example with a 256-byte
     * row: start 0x1010, 16 bytes gives alignedStart 0x1000 and newBufSize 16+16=32 rounded to
     * 256; start 0x10FE, 4 bytes gives 4+254=258 rounded to 512, two rows.
     */
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf, boolean handleCache) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("writeMem with handle cache, type = %s, addr = 0x%x, len = 0x%x, handleCache = %s", type.toString(), start, buf.length, handleCache ? "true" : "false"));
        int alignWidth;
        long alignedStart;
        int alignedLen;
        if (type.equals(Type.Pgm)) {
            alignWidth = this.devInfo.getMemInfo()[Type.Pgm.ordinal()].getRowSizeInBytes();
            alignedStart = (start / alignWidth) * alignWidth;
            alignedLen = (buf.length / alignWidth) * alignWidth;
        } else {
            alignedStart = start & 0xFFFFFFFFFFFFFFFCL;
            alignedLen = buf.length & ~3;
            alignWidth = 4;
        }

        boolean res;
        if ((alignedLen == buf.length) && (alignedStart == start)) {
            res = this.writeMemAligned(type, start, buf, handleCache);
        } else {
            // Read-modify-write: the enclosing aligned block is read, the caller's bytes are
            // patched in at their offset, and the whole block is written, so neighbouring bytes
            // keep their values.
            int newBufSize = buf.length;
            newBufSize += (int) (start - alignedStart);
            if ((newBufSize % alignWidth) != 0) {
                newBufSize = (newBufSize / alignWidth + 1) * alignWidth;
            }
            byte[] newBuf = new byte[newBufSize];
            res = this.readMemAligned(type, alignedStart, newBuf, handleCache);
            // If the read fails, nothing is written and false is returned.
            if (res) {
                System.arraycopy(buf, 0, newBuf, (int) (start - alignedStart), buf.length);
                res = this.writeMemAligned(type, alignedStart, newBuf, handleCache);
            }
        }
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "writeMem with handle cache");
        return res;
    }

    /**
     * Prints the first len bytes to standard output as hex, 16 per line, each line prefixed "--";
     * for len 20 that is one line of 16 and one of 4.
     */
    public void debugDump(byte[] buffer, int len, int max) {
        int maxLen = len;
        System.out.print("--");
        for (int i = 0; i < maxLen;) {
            for (int j = 0; (i < len) && (j < 16); j++, i++) {
                System.out.print(String.format("%02X ", buffer[i]));
            }
            System.out.print("\n--");
        }
        System.out.print("\n");
    }

    /**
     * The public entry always runs the cache handler hooks; the SFR calls use the four-argument
     * form with false.
     */
    @Override
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        return this.writeMem(type, start, buf, true);
    }

    /**
     * Needs aligned input from writeMem. Data types notify the cache handler and go through
     * WriteEmu; Pgm erases then writes. Cfg is readable through readMemAligned but throws here.
     */
    protected boolean writeMemAligned(MemoryTypes.Type type, long start, byte[] buf, boolean handleCache) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("writeMemAligned, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        if ((type.equals(Type.FileRegs)) || (type.equals(Type.Periph)) || (type.equals(Type.Emulation))) {
            if (handleCache) {
                if (cacheHandler.isPresent()) cacheHandler.get().onDataWrite(start, buf.length);
            }
            this.commands.runScriptWithDownload(0, "WriteEmu", buf, ((int) start), buf.length);
        } else if (type.equals(Type.Pgm)) {
            // The same range is erased before WriteProgmem downloads the new bytes, then the
            // instruction cache is dropped so stale code is not used.
            commands.runScriptBasic(0, "EraseProgmemRange", ERASE_TIMEOUT_MS, false, ((int) start), buf.length);
            commands.runScriptWithDownload(0, "WriteProgmem", buf, ((int) start), buf.length);
            cacheHandler.get().invalidateInstrCache();
        } else {
            throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation);
        }

        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "writeMemAligned");
        return true;
    }

    /**
     * Reads nothing from the target; it only drops the cached registers.
     */
    private void readCPURegs() throws RI4ControllerException {
        cpuHandler.invalidateRegisterCache();
    }

    /**
     * Any failure while committing is rethrown as CouldNotSetPC carrying the original message.
     */
    private void writeCPURegs() throws RI4ControllerException {
        try {
            cpuHandler.commitChanges();
        } catch (Exception ex) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotSetPC, ex.getMessage());
        }

    }

    /**
     * Pending register edits are committed before resuming and the cache is dropped afterward; a
     * false result throws, so the method returns only true.
     */
    @Override
    public boolean run() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", "run");
        boolean res;
        writeCPURegs();
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            res = super.run();
        } else {
            res = mmdDebugger.runMonitorMode(commands);
        }
        if (!res) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("COULD_NOT_RUN"));
        }
        this.readCPURegs();
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("run, status = %s", Boolean.toString(res)));
        if (cacheHandler.isPresent()) cacheHandler.get().onRun();
        return res;
    }

    /**
     * Same commit, step, invalidate order as run, but no cache handler hook is called.
     */
    @Override
    public boolean singleStep(int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", "singleStep");
        boolean res;
        writeCPURegs();
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            res = super.singleStep(flags);
        } else {
            res = mmdDebugger.singleStepMonitorMode(commands);
        }
        if (!res) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("COULD_NOT_STEP"));
        }
        this.readCPURegs();
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("singleStep, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * The SetPC script writes the target, and the cached PC is set to the same value so both
     * agree.
     */
    @Override
    public boolean setPC(long addr) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("setPC, addr = 0x%x", addr));
        boolean res = false;
        byte[] buf = new byte[4];
        helper.AddToByteBuf(buf, (int) addr, 0);
        this.commands.runScriptWithDownload(0, "SetPC", buf);
        cpuHandler.setReg("PC", (int) (addr));
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("setPC, status = %s", Boolean.toString(res)));

        return true;
    }

    /**
     * Reads through readMem with cache hooks off; an unaligned address reads the 8 bytes that
     * enclose it.
     */
    @Override
    public int readRawSFR32(long address) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("readSFR32, addr = 0x%x", address));
        byte[] valBuffer = new byte[4];
        if (!this.readMem(Type.FileRegs, address, valBuffer, false)) {
            logger.log(Level.SEVERE, "Error readMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }
        int res = helper.ExtractIntFromBuffer(valBuffer, 0, true);
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("readSFR32, val = 0x%x", valBuffer[0]));
        return res;
    }

    /**
     * Goes through writeMem with cache hooks off, so an unaligned address triggers the
     * read-modify-write path.
     */
    @Override
    public void writeRawSFR32(long address, int value) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("writeSFR32, addr = 0x%x, value = 0x%x", address, value));
        byte[] valBuffer = new byte[4];
        helper.AddToByteBuf(valBuffer, value, 0);
        if (!this.writeMem(Type.FileRegs, address, valBuffer, false)) {
            logger.log(Level.SEVERE, "Error writeMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", "writeSFR32");
    }

    /**
     * When a poll finds the target stopped and a cache handler exists, it reports the stop and
     * drops the register cache; each such poll repeats this.
     */
    @Override
    public boolean isRunning() throws RI4ControllerException {
        boolean res;
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            res = super.isRunning();
        } else {
            res = mmdDebugger.isRunningMonitorMode(commands);
        }
        if (res == false) {
            if (cacheHandler.isPresent()) {
                cacheHandler.get().onStop();
                this.readCPURegs();
            }
        }
        return res;
    }

    /**
     * 16-bit raw access throws UnsupportedOperationException, not RI4ControllerException.
     */
    @Override
    public short readRawSFR16(long address) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeRawSFR16(long address, short value) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Writes a 16-bit instruction at Addr and returns the one it replaced; the returned short is
     * sign-extended, so an old value with the top bit set comes back negative.
     */
    @Override
    public long setSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerEfc6450", String.format("setSoftwareBreakpoint, Addr = 0x%x, Instruction = 0x%x", Addr, Instruction));
        final int ARM_WORD_SIZE = 4;
        short oldInst = 0;
        int wordEdge;
        byte[] locationData;
        int instOffset;

        // Flag bit value 4 selects RAM. Example: Addr 0x20000106 gives wordEdge 0x20000104 and
        // offset 2, so only that word is read, patched and written back.
        boolean instructionInRAM = (flags & 4) == 4;
        if (instructionInRAM) {
            wordEdge = (int) ((Addr / ARM_WORD_SIZE) * ARM_WORD_SIZE);
            locationData = commands.runScriptWithUpload(0, "ReadEmu", ARM_WORD_SIZE, wordEdge, ARM_WORD_SIZE);
            instOffset = (int) (Addr - wordEdge);
            oldInst = helper.ExtractShortFromBuffer(locationData, instOffset, true);
            helper.AddToByteBuf(locationData, (short) Instruction, instOffset);
            commands.runScriptWithDownload(0, "WriteEmu", locationData, wordEdge, locationData.length);
            if (cacheHandler.isPresent()) {
                cacheHandler.get().invalidateInstrCache();
            }
        } else {
            // In program memory the whole erase row is rewritten. Example: erase size 0x2000, Addr
            // 0x4012 gives panelEdge 0x4000 and offset 0x12; the row is read, patched, erased,
            // then written back whole.
            int eraseSizeInBytes = this.devInfo.getMemInfo()[Type.Pgm.ordinal()].getRowEraseSizeInBytes();
            int panelEdge = (int) ((Addr / eraseSizeInBytes) * eraseSizeInBytes);
            byte[] panelData = commands.runScriptWithUpload(0, "ReadEmu", eraseSizeInBytes, panelEdge, eraseSizeInBytes);
            instOffset = (int) (Addr - panelEdge);
            oldInst = helper.ExtractShortFromBuffer(panelData, instOffset, true);
            helper.AddToByteBuf(panelData, (short) Instruction, instOffset);
            commands.runScript(0, "EraseProgmemRange", panelEdge, eraseSizeInBytes);

            // When enabled, the RAM at RAM_START_ADD spanning the row length is read before
            // WriteProgmem and written back after it.
            if (saveRestoreRAMStart()) {
                byte[] readBuffer = commands.runScriptWithUpload(0, "ReadEmu", panelData.length, RAM_START_ADD, panelData.length);
                commands.runScriptWithDownload(0, "WriteProgmem", panelData, panelEdge, panelData.length);
                commands.runScriptWithDownload(0, "WriteEmu", readBuffer, RAM_START_ADD, readBuffer.length);
            } else {
                commands.runScriptWithDownload(0, "WriteProgmem", panelData, panelEdge, panelData.length);
            }

            if (cacheHandler.isPresent()) {
                cacheHandler.get().invalidateInstrCache();
            }
        }
        logger.exiting(Level.CONFIG, "DebuggerEfc6450", String.format("setSoftwareBreakpoint, oldInst = 0x%x", oldInst));
        return (~0) & oldInst;
    }

    /**
     * Four bytes per register, so data must hold at least nRegs*4 bytes; the monitor path supplies
     * the same layout.
     */
    @Override
    public void ReadRegRange(byte[] data, int id0, int nRegs) throws Exception {
        byte[] regs;
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            regs = commands.runScriptWithUpload(0, "GetCoreRegsRange", nRegs * 4, id0, nRegs);
        } else {
            regs = mmdDebugger.readRegRangeMonitorMode(commands, id0, nRegs);
        }
        System.arraycopy(regs, 0, data, 0, nRegs * 4);
    }

    /**
     * Register writes go to the target at once here, with no change to cpuHandler's cache.
     */
    @Override
    public void WriteRegRange(byte[] data, int id0, int nRegs) throws Exception {
        if (!controller.getBasicInfo().isMonitorModeDebug()) {
            commands.runScriptWithDownload(0, "SetCoreRegsRange", data, id0, nRegs);
        } else {
            mmdDebugger.writeRegRangeMonitorMode(commands, data, id0, nRegs);
        }
    }

    /**
     * Returns false here, so setSoftwareBreakpoint takes the plain write path; a subclass can
     * override it to get the RAM save and restore.
     */
    public boolean saveRestoreRAMStart() {
        return false;
    }
}
