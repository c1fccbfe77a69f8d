/*
 * Drives a PIC32 target in debug mode through named scripts run by the inherited commands object,
 * adding 4-byte-aligned memory access, a cached register image and software breakpoints on top of
 * the base Debugger. Reads and writes pass from readMem and writeMem, which widen unaligned
 * ranges, down to readMemBasic and writeMemBasic, which run the ReadRAM and WriteRAM scripts.
 * Named registers live in the nmmrs byte image, fetched from PIC32MZ_NMMR_Addr on demand and
 * located through a static name-to-offset map. Register writes only touch that image and set
 * needToWriteNMMRs; run, singleStep and setPC flush it first and then mark it stale so the next
 * register access reads it again.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Overrides memory, register and execution entry points of Debugger; commands, helper, logger,
 * devInfo and controller are not declared here and come from the base class.
 */
public class DebuggerPIC32 extends Debugger {
    /**
     * Multiplied by the program-memory row size in setSoftwareBreakpoint to give the block that is
     * read and rewritten around a breakpoint; with 512-byte rows the block is 4096 bytes.
     */
    static final protected int Number_of_rows_per_page = 8;

    /**
     * Base address of the register image; every fetch and flush of nmmrs moves PIC32MZ_NMMR_LENGTH
     * bytes starting here as FileRegs memory. It is public and not final, so a change takes effect
     * on the next fetch or flush.
     */
    public int PIC32MZ_NMMR_Addr = 0xA0000064;
    
    /**
     * Size of the cached image. The last slot laid out by initNamedRegisters, FPReg31, starts at
     * offset 660 and ends at 668 when read as 8 bytes, so every mapped slot fits inside it.
     */
    private static final int PIC32MZ_NMMR_LENGTH = 768;
    /**
     * Static and therefore shared by all instances, yet reassigned by each constructor call; the
     * offsets it holds come out the same every time.
     */
    private static Map<String, Integer> namedRegistersMap;
    /**
     * Local copy of the register block, read and patched by the named-register methods and written
     * back to the target as a whole.
     */
    protected byte[] nmmrs = new byte[PIC32MZ_NMMR_LENGTH];
    /**
     * True when nmmrs may not match the target: at start, after a successful run, singleStep or
     * setPC, and after a failed fetch, so the next named-register access reads the image first.
     */
    protected boolean needToReadNMMRs;
    /**
     * True when nmmrs holds edits not yet on the target; it is cleared only after a successful
     * flush, so a failed flush is retried on the next run, singleStep or setPC.
     */
    protected boolean needToWriteNMMRs;

    /**
     * Builds the register map once the base class is set up; the flags set there mean the first
     * register access fetches the image before using it.
     */
    public DebuggerPIC32(MainController controller) {
        super(controller);
        logger.entering(Level.CONFIG, "DebuggerPIC32", "DebuggerPIC32");
        initNamedRegisters();
        logger.exiting(Level.CONFIG, "DebuggerPIC32", "DebuggerPIC32");

    }

    /**
     * Lays out the register image as consecutive slots: Reg0 through Reg31 at offsets 0 to 124,
     * then the 4-byte registers from Mdlo at 128 through FCSR at 404. Moving or inserting an entry
     * shifts every offset after it, so the order must match the block read from the target. Also
     * resets both flags so the image is fetched before first use.
     */
    private void initNamedRegisters() {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "initNamedRegisters");
        needToReadNMMRs = true;
        needToWriteNMMRs = false;
        namedRegistersMap = new HashMap<String, Integer>();
        int offset = 0;
        namedRegistersMap.put("Reg0", offset);
        offset += 4;
        namedRegistersMap.put("Reg1", offset);
        offset += 4;
        namedRegistersMap.put("Reg2", offset);
        offset += 4;
        namedRegistersMap.put("Reg3", offset);
        offset += 4;
        namedRegistersMap.put("Reg4", offset);
        offset += 4;
        namedRegistersMap.put("Reg5", offset);
        offset += 4;
        namedRegistersMap.put("Reg6", offset);
        offset += 4;
        namedRegistersMap.put("Reg7", offset);
        offset += 4;
        namedRegistersMap.put("Reg8", offset);
        offset += 4;
        namedRegistersMap.put("Reg9", offset);
        offset += 4;
        namedRegistersMap.put("Reg10", offset);
        offset += 4;
        namedRegistersMap.put("Reg11", offset);
        offset += 4;
        namedRegistersMap.put("Reg12", offset);
        offset += 4;
        namedRegistersMap.put("Reg13", offset);
        offset += 4;
        namedRegistersMap.put("Reg14", offset);
        offset += 4;
        namedRegistersMap.put("Reg15", offset);
        offset += 4;
        namedRegistersMap.put("Reg16", offset);
        offset += 4;
        namedRegistersMap.put("Reg17", offset);
        offset += 4;
        namedRegistersMap.put("Reg18", offset);
        offset += 4;
        namedRegistersMap.put("Reg19", offset);
        offset += 4;
        namedRegistersMap.put("Reg20", offset);
        offset += 4;
        namedRegistersMap.put("Reg21", offset);
        offset += 4;
        namedRegistersMap.put("Reg22", offset);
        offset += 4;
        namedRegistersMap.put("Reg23", offset);
        offset += 4;
        namedRegistersMap.put("Reg24", offset);
        offset += 4;
        namedRegistersMap.put("Reg25", offset);
        offset += 4;
        namedRegistersMap.put("Reg26", offset);
        offset += 4;
        namedRegistersMap.put("Reg27", offset);
        offset += 4;
        namedRegistersMap.put("Reg28", offset);
        offset += 4;
        namedRegistersMap.put("Reg29", offset);
        offset += 4;
        namedRegistersMap.put("Reg30", offset);
        offset += 4;
        namedRegistersMap.put("Reg31", offset);
        offset += 4;
        namedRegistersMap.put("Mdlo", offset);
        offset += 4;
        namedRegistersMap.put("Mdhi", offset);
        offset += 4;
        namedRegistersMap.put("HWREna", offset);
        offset += 4;
        namedRegistersMap.put("BadVAddr", offset);
        offset += 4;
        namedRegistersMap.put("Count", offset);
        offset += 4;
        namedRegistersMap.put("Compare", offset);
        offset += 4;
        namedRegistersMap.put("Status", offset);
        offset += 4;
        namedRegistersMap.put("IntCtl", offset);
        offset += 4;
        namedRegistersMap.put("SRSCtl", offset);
        offset += 4;
        namedRegistersMap.put("SRSMap", offset);
        offset += 4;
        namedRegistersMap.put("Cause", offset);
        offset += 4;
        namedRegistersMap.put("EPC", offset);
        offset += 4;
        namedRegistersMap.put("PRId", offset);
        offset += 4;
        namedRegistersMap.put("EBase", offset);
        offset += 4;
        namedRegistersMap.put("Config", offset);
        offset += 4;
        namedRegistersMap.put("Config1", offset);
        offset += 4;
        namedRegistersMap.put("Config2", offset);
        offset += 4;
        namedRegistersMap.put("Config3", offset);
        offset += 4;
        namedRegistersMap.put("Debug", offset);
        offset += 4;
        namedRegistersMap.put("TraceControl", offset);
        offset += 4;
        namedRegistersMap.put("TraceControl2", offset);
        offset += 4;
        namedRegistersMap.put("UserTraceData", offset);
        offset += 4;
        namedRegistersMap.put("TraceBPC", offset);
        offset += 4;
        namedRegistersMap.put("Debug2", offset);
        offset += 4;
        // DEPC lands at offset 224; setPC writes the new program counter into this slot.
        namedRegistersMap.put("DEPC", offset);
        offset += 4;
        namedRegistersMap.put("ErrorEPC", offset);
        offset += 4;
        namedRegistersMap.put("DeSAVE", offset);
        offset += 4;
        namedRegistersMap.put("Index", offset);
        offset += 4;
        namedRegistersMap.put("Random", offset);
        offset += 4;
        namedRegistersMap.put("EntryLo0", offset);
        offset += 4;
        namedRegistersMap.put("EntryLo1", offset);
        offset += 4;
        namedRegistersMap.put("Context", offset);
        offset += 4;
        namedRegistersMap.put("UserLocal", offset);
        offset += 4;
        namedRegistersMap.put("PageMask", offset);
        offset += 4;
        namedRegistersMap.put("PageGrain", offset);
        offset += 4;
        namedRegistersMap.put("Wired", offset);
        offset += 4;
        namedRegistersMap.put("EntryHi", offset);
        offset += 4;
        namedRegistersMap.put("View_IPL", offset);
        offset += 4;
        namedRegistersMap.put("SRSMAP2", offset);
        offset += 4;
        namedRegistersMap.put("View_RIPL", offset);
        offset += 4;
        namedRegistersMap.put("NestedExc", offset);
        offset += 4;
        namedRegistersMap.put("NestedEPc", offset);
        offset += 4;
        namedRegistersMap.put("CDMMBase", offset);
        offset += 4;
        namedRegistersMap.put("Config4", offset);
        offset += 4;
        namedRegistersMap.put("Config5", offset);
        offset += 4;
        namedRegistersMap.put("Config7", offset);
        offset += 4;
        namedRegistersMap.put("LLAddr", offset);
        offset += 4;
        namedRegistersMap.put("WatchLo", offset);
        offset += 4;
        namedRegistersMap.put("WatchHi", offset);
        offset += 4;
        namedRegistersMap.put("UserTraceData2", offset);
        offset += 4;
        namedRegistersMap.put("PerfCtl0", offset);
        offset += 4;
        namedRegistersMap.put("PerfCnt0", offset);
        offset += 4;
        namedRegistersMap.put("PerfCtl1", offset);
        offset += 4;
        namedRegistersMap.put("PerfCnt1", offset);
        offset += 4;
        namedRegistersMap.put("ErrCtl", offset);
        offset += 4;
        namedRegistersMap.put("CacheErr", offset);
        offset += 4;
        namedRegistersMap.put("TagLo", offset);
        offset += 4;
        namedRegistersMap.put("DataLo", offset);
        offset += 4;
        namedRegistersMap.put("DSPControl", offset);
        offset += 4;
        namedRegistersMap.put("Lo1", offset);
        offset += 4;
        namedRegistersMap.put("Hi1", offset);
        offset += 4;
        namedRegistersMap.put("Lo2", offset);
        offset += 4;
        namedRegistersMap.put("Hi2", offset);
        offset += 4;
        namedRegistersMap.put("Lo3", offset);
        offset += 4;
        namedRegistersMap.put("Hi3", offset);
        offset += 4;
        namedRegistersMap.put("FIR", offset);
        offset += 4;
        namedRegistersMap.put("FCCR", offset);
        offset += 4;
        namedRegistersMap.put("FEXR", offset);
        offset += 4;
        namedRegistersMap.put("FENR", offset);
        offset += 4;
        namedRegistersMap.put("FCSR", offset);
        // The step after FCSR is 8 bytes, so FPReg0 starts at 412 rather than 408.
        offset += 8;
        // Each FPReg slot is 8 bytes wide, matching the 8-byte buffer path in readNamedRegister;
        // FPReg31 ends up at 412 + 31 * 8 = 660.
        namedRegistersMap.put("FPReg0", offset);
        offset += 8;
        namedRegistersMap.put("FPReg1", offset);
        offset += 8;
        namedRegistersMap.put("FPReg2", offset);
        offset += 8;
        namedRegistersMap.put("FPReg3", offset);
        offset += 8;
        namedRegistersMap.put("FPReg4", offset);
        offset += 8;
        namedRegistersMap.put("FPReg5", offset);
        offset += 8;
        namedRegistersMap.put("FPReg6", offset);
        offset += 8;
        namedRegistersMap.put("FPReg7", offset);
        offset += 8;
        namedRegistersMap.put("FPReg8", offset);
        offset += 8;
        namedRegistersMap.put("FPReg9", offset);
        offset += 8;
        namedRegistersMap.put("FPReg10", offset);
        offset += 8;
        namedRegistersMap.put("FPReg11", offset);
        offset += 8;
        namedRegistersMap.put("FPReg12", offset);
        offset += 8;
        namedRegistersMap.put("FPReg13", offset);
        offset += 8;
        namedRegistersMap.put("FPReg14", offset);
        offset += 8;
        namedRegistersMap.put("FPReg15", offset);
        offset += 8;
        namedRegistersMap.put("FPReg16", offset);
        offset += 8;
        namedRegistersMap.put("FPReg17", offset);
        offset += 8;
        namedRegistersMap.put("FPReg18", offset);
        offset += 8;
        namedRegistersMap.put("FPReg19", offset);
        offset += 8;
        namedRegistersMap.put("FPReg20", offset);
        offset += 8;
        namedRegistersMap.put("FPReg21", offset);
        offset += 8;
        namedRegistersMap.put("FPReg22", offset);
        offset += 8;
        namedRegistersMap.put("FPReg23", offset);
        offset += 8;
        namedRegistersMap.put("FPReg24", offset);
        offset += 8;
        namedRegistersMap.put("FPReg25", offset);
        offset += 8;
        namedRegistersMap.put("FPReg26", offset);
        offset += 8;
        namedRegistersMap.put("FPReg27", offset);
        offset += 8;
        namedRegistersMap.put("FPReg28", offset);
        offset += 8;
        namedRegistersMap.put("FPReg29", offset);
        offset += 8;
        namedRegistersMap.put("FPReg30", offset);
        offset += 8;
        namedRegistersMap.put("FPReg31", offset);
        logger.exiting(Level.CONFIG, "DebuggerPIC32", "initNamedRegisters");
    }

    /**
     * Runs the GetVersionDE script and requires its reply to be exactly 4 bytes; a null or
     * other-length reply raises ScriptFailed instead of returning a partial value.
     */
    @Override
    public int getVersion() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "getVersion");

        //run the Version Request script
        commands.runScript(0, "GetVersionDE");
        CommandResult cr = commands.getLastResult();
        byte[] resBuf = cr.getData();
        if (resBuf == null) {
            logger.log(Level.SEVERE, "resBuf is null");
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
        }
        if (resBuf.length != 4) {
            logger.log(Level.SEVERE, "resBuf is not 4 bytes");
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
        }
        // The 4 reply bytes become the returned version number as they are, with no range check.
        int ver = helper.ExtractIntFromBuffer(resBuf, 0, true);
        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("getVersion, Ver = 0x%x\n", ver));
        return ver;
    }
    
    /**
     * Because this method must align the start address to 4 bytes in order 
     * to make the readMemBasic call, it reads an aligned range and returns
     * only the bytes requested by the user.
     * @param type The desired memory type (specified as MemType)
     * @param start start address of the memory range to read
     * @param buf array receiving the bytes read
     * @return boolean value, 'true' if success, 'false' if error
     * @throws RI4ControllerException 
     */
    @Override
    public boolean readMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("readMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));

        /**
         * Pad out the starting address and length to the nearest multiple
         * of 4. Once the operation is complete a final copy pulls the
         * requested data out of the buffer
         */
        boolean res = false;
        long startAligned, endAligned, end;
        int extraInFront, extraInBack;
        byte[] alignedBuf;
        
        // Only these six memory types are read; for any other type res stays false and the method
        // returns false without throwing, unlike readMemBasic.
        if (type.equals(MemoryTypes.Type.FileRegs) || type.equals(MemoryTypes.Type.Periph)
                || type.equals(MemoryTypes.Type.Emulation) || type.equals(MemoryTypes.Type.Pgm)
                || type.equals(MemoryTypes.Type.Cfg) || type.equals(MemoryTypes.Type.BootFlash)) {
            // For start 0x1002 and a 5-byte buf, startAligned is 0x1000 and extraInFront is 2; end
            // 0x1007 rounds up to 0x1008, so extraInBack is 1 and an 8-byte block is read from
            // 0x1000.
            startAligned = (start / 4) * 4;
            extraInFront = (int)(start - startAligned);
            end = start + buf.length;
            endAligned = end;
            // An end already on a 4-byte boundary is kept, so a fully aligned request reads
            // exactly buf.length bytes with no padding.
            if (end % 4 != 0) {
                endAligned = ((end / 4) * 4) + 4;
            }
            extraInBack = (int)(endAligned - end);
            alignedBuf = new byte[buf.length + extraInFront + extraInBack];
            res = readMemBasic(type, startAligned, alignedBuf);
            // buf is left untouched when the underlying read fails.
            if (res) {
                //currently starts at extraInFront, we want to skip that many, then copy buf.length # of bytes
                System.arraycopy(alignedBuf, extraInFront, buf, 0, buf.length);
            }
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("readMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * This method only checks that the mem type is valid and that the
     * number of bytes received matches the request; it does not align the
     * start address or length. Refer to readMem for an example of how to
     * format the start address and length.
     * @param type The desired memory type (specified as MemType)
     * @param start start address of the memory range to read
     * @param buf array receiving the bytes read
     * @return boolean value, 'true' if success, 'false' if error
     * @throws RI4ControllerException 
     */
    public boolean readMemBasic(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("readMemBasic, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));

        boolean res = false;
        byte[] readBuffer;

        // The same six types as readMem are accepted; anything else throws
        // UninmplementedOperation.
        if (type.equals(MemoryTypes.Type.FileRegs) || type.equals(MemoryTypes.Type.Periph)
                || type.equals(MemoryTypes.Type.Emulation) || type.equals(MemoryTypes.Type.Pgm)
                || type.equals(MemoryTypes.Type.Cfg) || type.equals(MemoryTypes.Type.BootFlash)) {            
            
            // The script receives the upload size, then the start address cast to int and the
            // length as its arguments.
            readBuffer = commands.runScriptWithUpload(0, "ReadRAM", buf.length, (int) start, buf.length);
            res = true;
        
            // A reply of any other length is reported as false and buf is not filled, so readMem
            // never copies partial data.
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
                res = false;
            } else {
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                // The hex dump is built only at FINEST level, so ordinary reads skip the
                // formatting cost.
                if (logger.isLoggable(Level.FINEST)) {
                    dump(type, start, buf);
                }
            }
        } else {
            logger.log(Level.SEVERE, "readMemBasic unsupported mem type " + type.toString());
            throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation);
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("readMemBasic, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Because this method must align the start address to 4 bytes in order 
     * to make the writeMemBasic call, unaligned writes are done by reading
     * the aligned range, merging the new bytes and writing it back.
     * @param type The desired memory type (specified as MemType)
     * @param start start address of the memory range to write
     * @param buf array of bytes to write
     * @return boolean value, 'true' if success, 'false' if error
     * @throws RI4ControllerException 
     */
    @Override
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("writeMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));

        long startAligned, endAligned, end;
        int extraInFront, extraInBack;
        boolean res = false;
        byte[] alignedBuf;

        // Only FileRegs, Emulation and Periph take the aligned path; Pgm, Cfg and BootFlash are
        // readable through readMem, but of those only Pgm can be written, through a separate
        // script.
        if (type.equals(MemoryTypes.Type.FileRegs) || type.equals(MemoryTypes.Type.Emulation)
                || type.equals(MemoryTypes.Type.Periph)) {
            // Same rounding as readMem: start 0x1002 with 5 bytes gives an 8-byte block at 0x1000
            // with 2 bytes in front and 1 behind.
            startAligned = (start / 4) * 4;
            extraInFront = (int)(start - startAligned);
            end = start + buf.length;
            endAligned = end;
            if (end % 4 != 0) {
                endAligned = ((end / 4) * 4) + 4;
            }
            extraInBack = (int)(endAligned - end);
            // A range aligned at both ends goes straight to writeMemBasic with no extra read.
            if (extraInBack == 0 && extraInFront == 0) {
                res = writeMemBasic(type, start, buf);
            } else {
                alignedBuf = new byte[buf.length + extraInFront + extraInBack];
                // Read-modify-write: the current bytes around the range are fetched so the padding
                // bytes are written back unchanged; if that read fails nothing is written and
                // false is returned.
                res = readMemBasic(type, startAligned, alignedBuf);
                if (res) {
                    // The caller's bytes overwrite the middle of the block starting at
                    // extraInFront, leaving the fetched edge bytes in place.
                    System.arraycopy(buf, 0, alignedBuf, extraInFront, buf.length);
                    res = writeMemBasic(type, startAligned, alignedBuf);
                }
            }
        } else if (type.equals(MemoryTypes.Type.Pgm)) {
            // Program memory writes skip alignment.
            deWritePgmMem((int) start, buf);
            // No status comes back from the script here, so a failure can only surface as an
            // exception from deWritePgmMem.
            res = true;
        } else { //unsupported memory types
            logger.log(Level.SEVERE, "writeMem unsupported mem type " + type.toString());
            throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation);
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("writeMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * In this method the writes have already been aligned, which is why the script can be
     * run directly from this method.
     * @param type The desired memory type (specified as MemType)
     * @param start start address of the memory range to write
     * @param buf array of bytes to write
     * @return boolean value, 'true' if success
     * @throws RI4ControllerException 
     */
    public boolean writeMemBasic(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("writeMemBasic, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));

        // Accepts the same three types as writeMem's aligned path; others throw
        // UninmplementedOperation.
        if (type.equals(MemoryTypes.Type.FileRegs) || type.equals(MemoryTypes.Type.Emulation)
                || type.equals(MemoryTypes.Type.Periph)) {

            if (logger.isLoggable(Level.FINEST)) {
                dump(type, start, buf);
            }
            
            // The script gets the data, the start address cast to int and the byte count; no reply
            // is inspected, so the method returns true whenever no exception is thrown.
            commands.runScriptWithDownload(0, "WriteRAM", buf, (int) start, buf.length);
        } else {
            throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation);
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", "writeMemBasic");
        return true;
    }

    /**
     * Reads the NMMR image from the device when it is marked stale. The flag is cleared only if
     * the read succeeded, so a failed fetch is retried on the next call. Returns false only when
     * that read failed.
     */
    private boolean readNMMRsIfNeeded() throws RI4ControllerException {
        if (needToReadNMMRs) {
            // readMem returns true on success, so the flag becomes false only when the whole
            // 768-byte image was received.
            needToReadNMMRs = !readMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);
        }
        return !needToReadNMMRs;
    }

    /**
     * Loads the image if it is stale, then copies the named slot into Buf; res is the outcome of
     * that load.
     */
    @Override
    public boolean readNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("readNamedRegister, name = %s", Name));
        boolean res;
        res = readNMMRsIfNeeded();
        if (res) {
            if (namedRegistersMap.containsKey(Name)) {
                res = true;
                int resInt;
                long resLong;
                int index = namedRegistersMap.get(Name);
                // Buf's length chooses the width: 4 bytes extract an int and 8 bytes a long from
                // the slot's offset, and any other length leaves Buf unchanged. For example,
                // reading DEPC with a 4-byte Buf takes bytes 224 to 227 of the image.
                if (Buf.length == 4) {
                    resInt = helper.ExtractIntFromBuffer(nmmrs, index, true);
                    helper.AddToByteBuf(Buf, resInt, 0);
                } else if (Buf.length == 8) {
                    resLong = helper.ExtractLongFromBuffer(nmmrs, index, true);
                    helper.AddToByteBuf(Buf, resLong, 0);
                }
            } else {
                logger.log(Level.SEVERE, "DebuggerPIC32::readNamedRegister, unknown named register " + Name);
            }
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("readNamedRegister, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public boolean writeNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("writeNamedRegister, name = %s", Name));
        boolean res = false;

        // The image is loaded before it is patched, so the later flush writes back the other
        // registers' current values rather than the zero bytes the array starts with.
        if (!readNMMRsIfNeeded()) {
            logger.log(Level.SEVERE, "Failed to read NMMRs from device");
        } else if (namedRegistersMap.containsKey(Name)) {
            int index = namedRegistersMap.get(Name);
            // Only updates the cache, and the target gets the data on the next run, singleStep or
            // setPC. Buf.length bytes are copied, so a buffer longer than the slot overwrites the
            // following registers.
            System.arraycopy(Buf, 0, nmmrs, index, Buf.length);
            needToWriteNMMRs = true;
            res = true;
        } else {
            logger.log(Level.SEVERE, "DebuggerPIC32::writeNamedRegister, unknown named register " + Name);
        }


        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("writeNamedRegister, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public void reset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "reset");
        // Resetting the programmer state and re-entering debug mode make the old register image
        // invalid. The image is re-read right away, so pending cached writes are dropped.
        Programmer p = controller.getProgrammer();
        // The programmer state is forced to NotInitialized before getTargetID is called, and the
        // ExitTMOD and EnterDebugMode scripts then run in that order.
        p.state = Programmer.ProgrammingState.NotInitialized;
        p.getTargetID();
        commands.runScript(0, "ExitTMOD");
        commands.runScript(0, "EnterDebugMode");
        // If this read fails, needToReadNMMRs stays true and the next register access tries again.
        needToReadNMMRs = !readMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);
        needToWriteNMMRs = false;
        // Set only after every earlier step has returned; an exception from any of them leaves
        // inDebugMode as it was.
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerPIC32", "reset");
    }

    @Override
    public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "setFreezeInfo");
        // Stored in the inherited field before any write, so it is kept even if a later write
        // throws.
        this.freezeInfo = freezeInfo;

        int val;
        // Each entry is applied as a read-modify-write of one 32-bit SFR: Mask bits are cleared,
        // then SetVal is ORed in. A current value 0xFF with Mask 0x0F and SetVal 0x05 becomes
        // 0xF5. Entries run in collection order, so two entries for the same address combine.
        for (BitSetInfo info : freezeInfo) {
            val = readSFR32(info.Address);
            val &= ~info.Mask;
            val |= info.SetVal;
            writeSFR32(info.Address, val);
        }
        logger.exiting(Level.CONFIG, "DebuggerPIC32", "setFreezeInfo");
    }

    @Override
    public boolean run() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "run");
        boolean res;
        // Pending register edits are flushed before the target starts; if the flush fails the
        // target is not started and the edits stay pending.
        if (needToWriteNMMRs) {
            res = writeMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);
            if (res) {
                needToWriteNMMRs = false;
            }
        } else {
            res = true;
        }
        if (res) {
            res = super.run();
            if (res) {
                // After the target has run, any register may have changed, so the next access must
                // re-read the image.
                needToReadNMMRs = true;
            }
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("run, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public boolean singleStep(int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "singleStep");
        boolean res;
        // Same flush-then-act order as run, with the step delegated to the base class; a failed
        // flush skips the step.
        if (needToWriteNMMRs) {
            res = writeMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);
            if (res) {
                needToWriteNMMRs = false;
            }
        } else {
            res = true;
        }
        if (res) {
            res = super.singleStep(flags);
            if (res) {
                // The step changes the registers, so the cached image is marked stale.
                needToReadNMMRs = true;
            }
        }
        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("singleStep, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public boolean setPC(long addr) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", String.format("setPC, addr = 0x%x", addr));
        boolean res;
        byte[] buf = new byte[4];
        // The (int) cast keeps the low 32 bits of addr, which fill the 4-byte buffer for the DEPC
        // slot at offset 224.
        helper.AddToByteBuf(buf, (int) addr, 0);
        // This only patches the cache and sets needToWriteNMMRs; the flush below sends the new
        // value to the target.
        writeNamedRegister("DEPC", buf);
        if (needToWriteNMMRs) {
            res = writeMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);
            if (res) {
                needToWriteNMMRs = false;
            }
        } else {
            res = true;
        }

        // No base-class call follows, unlike run and singleStep; the image is marked stale after
        // the flush so later reads reflect what the target now holds.
        if (res) {
            needToReadNMMRs = true;
        }
        logger.exiting(Level.CONFIG, "DebuggerPIC32", String.format("setPC, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public long setSoftwareBreakpoint(long addr, long instruction, int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "setSoftwareBreakpoint");
        // The row size is re-read from the device on each call and stored for both Pgm and
        // BootFlash before the erase block is computed; a null or empty reply raises
        // CouldNotInitialize.
        commands.runScript(0, "ReadDeviceParameters");
        CommandResult cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();

        if (devIDBuffer == null || devIDBuffer.length == 0) {
            logger.log(Level.SEVERE, "parameter buffer returned null or length 0");
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotInitialize);
        }

        // set rowSizeInBytes
        int rowSizeInBytes = helper.ExtractIntFromBuffer(devIDBuffer, 0, true);
        logger.log(Level.CONFIG, String.format("Setting rowSizeInBytes to 0x%x", rowSizeInBytes));
        devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].setRowSizeInBytes(rowSizeInBytes);
        devInfo.getMemInfo()[MemoryTypes.Type.BootFlash.ordinal()].setRowSizeInBytes(rowSizeInBytes);

        // A row size of 0x200 gives a 0x1000-byte block; for addr 0x1D001234, panelEdge is
        // 0x1D001000 and the instruction sits at offset 0x234 inside it.
        int eraseSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowSizeInBytes() * Number_of_rows_per_page;

        int panelEdge = (int) (addr / eraseSizeInBytes * eraseSizeInBytes);
        // Read the panel
        byte[] panelData = deReadPgmMem(panelEdge, eraseSizeInBytes);

        // Get the current instruction
        int instOffset = (int) addr - panelEdge;
        // The 4 bytes at that offset are saved before being replaced, and the whole block is
        // written back so the other instructions in it are kept.
        int oldInst = helper.ExtractIntFromBuffer(panelData, instOffset, true);

        //Add the new instruction to the panel
        helper.AddToByteBuf(panelData, (int) instruction, instOffset);
        // Write the panel
        deWritePgmMem(panelEdge, panelData);


        logger.exiting(Level.CONFIG, "DebuggerPIC32", "setSoftwareBreakpoint");
        // Returns the instruction word that the breakpoint replaced.
        return oldInst & 0xffffffff;
    }

    /**
     * Uses the same ReadRAM script as readMemBasic but returns the raw reply without checking its
     * length.
     */
    private byte[] deReadPgmMem(int startAddr, int len) throws RI4ControllerException {
        byte[] readData = commands.runScriptWithUpload(0, "ReadRAM", len, startAddr, len);

        return readData;
    }

    /**
     * Program memory goes through the separate WriteProgmemDE script, taking the data, start
     * address and byte count; writeMem's Pgm branch and setSoftwareBreakpoint both use it.
     */
    private void deWritePgmMem(int startAddr, byte[] pgmData) throws RI4ControllerException {
        commands.runScriptWithDownload(0, "WriteProgmemDE", pgmData, startAddr, pgmData.length);          
    }
    
    @Override
    public void setTraceDescriptor(TraceDescriptor descriptor) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "setTraceDescriptor");
        // The base class records the descriptor first; only type 5 also sends a command, and only
        // when a traceControl script exists, so other types or a missing script return without
        // contacting the target.
        super.setTraceDescriptor(descriptor);
        //send the control command
        if (descriptor.getType() == 5) {
            if (commands.hasScript("traceControl")) {
                try {
                    // A getEnabled() value of 1 selects TRC_ENABLED; any other value selects
                    // TRC_DISABLED.
                    commands.runScript(0, "traceControl", (descriptor.getEnabled() == 1 ? TraceControlOption.TRC_ENABLED.getOption() : TraceControlOption.TRC_DISABLED.getOption()));
                    CommandResult cr = commands.getLastResult();
                    // A nonzero status in the reply counts as failure.
                    if (cr.getStatus() != 0) {
                        logger.log(Level.SEVERE, "Got error from DE");
                        throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
                    }
                } catch (RI4ControllerException ex) {
                    // Errors from the script, including the status check above, are logged and
                    // rethrown as ScriptFailed carrying the original message.
                    logger.log(Level.SEVERE, "Could not setup trace, exception = " + ex.getMessage());
                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, ex.getMessage());
                }
            }
        }
        logger.exiting(Level.CONFIG, "DebuggerPIC32", "setTraceDescriptor");
    }
}
