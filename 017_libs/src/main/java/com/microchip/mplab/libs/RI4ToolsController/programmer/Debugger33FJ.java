/*
 * Implements debug-executive memory access and control for dsPIC33FJ parts on top of the Debugger
 * base, mapping each memory type to a named script run through commands. Program-space reads are
 * cut into chunks that do not run past a 64K address boundary, and any tail is finished with a
 * single 12-byte read. Program writes go out through WriteProgmemDE. Software breakpoints read,
 * patch and rewrite a whole erase panel to replace one instruction. setFreezeInfo and setPC build
 * on readSFR16/writeSFR16 and this class's writeMem.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * This object contains all the Debugger methods for operating a dsPIC33FJ device.
 */
public class Debugger33FJ extends Debugger {

    /**
     * Overrides the inherited getPCSize with 3 for this family.
     */
    public Debugger33FJ(MainController controller) {
        super(controller);
        getPCSize = 3;
    }

    /**
     * Runs GetVersionDE and requires exactly 4 reply bytes; a null or differently sized reply
     * throws CouldNotReadDeviceID. The 4 bytes become the returned int through
     * helper.ExtractIntFromBuffer with its flag set to true.
     */
    @Override
    public int getVersion() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33FJ", "getVersion");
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
        logger.exiting(Level.CONFIG, "Debugger33FJ", String.format("getVersion, version = 0x%x", ver));
        return ver;
    }

    /**
     * Each single-range type maps to one upload script sized to buf. A reply of the wrong length
     * is logged, leaves buf as it was and returns false. Types not listed here return false
     * without any transfer.
     */
    @Override
    public boolean readMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33FJ", String.format("readMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;
        if (type.equals(MemoryTypes.Type.Emulation)) {
            logger.log(Level.CONFIG, "Emulation");
            byte[] readBuffer;
            readBuffer = commands.runScriptWithUpload(0, "ReadEmu", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            }
        } else if (type.equals(MemoryTypes.Type.FileRegs)) {
            logger.log(Level.CONFIG, "FileRegs");
            byte[] readBuffer;
            readBuffer = commands.runScriptWithUpload(0, "ReadRAM", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            }
        } else if (type.equals(MemoryTypes.Type.EDS)) {
            logger.log(Level.CONFIG, "EDS");
            byte[] readBuffer;
            readBuffer = commands.runScriptWithUpload(0, "ReadEDS", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            }
        } else if (type.equals(MemoryTypes.Type.FBoot) || type.equals(MemoryTypes.Type.Pgm) || type.equals(MemoryTypes.Type.Cfg) || type.equals(MemoryTypes.Type.UserID)) {
            // FBoot, Pgm, Cfg and UserID all use the Pgm MemInfo. buf is split into a multiple of
            // 12 bytes, read in chunks, plus a tail of under 12 bytes; e.g. 30 bytes give length
            // 24 and rem 6.
            logger.log(Level.CONFIG, "Pgm");
            int length = (buf.length / 12) * 12;
            int rem = (buf.length % 12);
            byte[] readBuffer;
            MemInfo mi = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()];
            if (length > 0) {
                // A full chunk is 20 erase panels. The last pass shrinks chunk to whatever remains
                // of length.
                int chunk = 20 * erasePanelSizeInBytes(mi);
                int count = 0;
                int remchunk = 0;
                boolean resetchunk = false;
                long bound, addr = start;
                do {
                    if (length - count < chunk) {
                        chunk = length - count;
                    } else if (remchunk != 0) {
                        int temp = chunk;
                        chunk = remchunk;
                        remchunk = temp;
                        resetchunk = true;
                    }
                    // Split the read so that it does not cross a 64K address boundary.
                    bound = ((addr + 0x10000) / 0x10000) * 0x10000;
                    // chunk bytes cover chunk * getAddrInc / getWidthProgram addresses. If that
                    // passes bound, chunk is cut to the bytes that fit and the rest is saved in
                    // remchunk; a chunk ending exactly on bound is not split. E.g. if getAddrInc
                    // were 2 and getWidthProgram 3, 0x600 bytes at 0xFF00 would span 0x400
                    // addresses, so chunk becomes 0x180 and remchunk 0x480.
                    if (addr + (chunk * mi.getAddrInc()) / mi.getWidthProgram() > bound) {
                        int temp = ((int) (bound - addr) * mi.getWidthProgram()) / mi.getAddrInc();
                        remchunk = chunk - temp;
                        chunk = temp;
                    }
                    readBuffer = commands.runScriptWithUpload(0, "ReadProgmemDE", chunk, (int) addr, chunk);
                    // A short reply sets res to false, which ends the loop, and count and addr
                    // stay at the failed chunk.
                    if (readBuffer.length != chunk) {
                        res = false;
                        logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", chunk, readBuffer.length));
                    } else {
                        res = true;
                        System.arraycopy(readBuffer, 0, buf, count, chunk);
                        count += chunk;
                        addr += (chunk * mi.getAddrInc()) / mi.getWidthProgram();
                        if (resetchunk) {
                            chunk += remchunk;
                            remchunk = 0;
                            resetchunk = false;
                        }
                    }
                } while (res && count < length);
            }
            // The tail is read only if there was no chunked part or that part succeeded. A full
            // 12-byte block is fetched at the address after the chunked bytes, and only rem bytes
            // of it are copied.
            if (rem > 0 && (length == 0 || res)) {
                long addr = start + (length * mi.getAddrInc()) / mi.getWidthProgram();
                readBuffer = commands.runScriptWithUpload(0, "ReadProgmemDE", 12, (int) addr, 12);
                if (readBuffer.length != 12) {
                    res = false;
                    logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", 12, readBuffer.length));
                } else {
                    res = true;
                    System.arraycopy(readBuffer, 0, buf, length, rem);
                }
            }
        } else if (type.equals(MemoryTypes.Type.EEData)) {
            logger.log(Level.CONFIG, "EEData");
            byte[] readBuffer;
            readBuffer = commands.runScriptWithUpload(0, "ReadEEDataDE", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
            }
        }
        if (res && logger.isLoggable(Level.FINEST)) {
            dump(type, start, buf);
        }

        logger.exiting(Level.CONFIG, "Debugger33FJ", String.format("readMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Emulation, FileRegs and EDS each go out in one download sized to buf, and Pgm goes through
     * WriteProgmemDE. Any other type returns false without a transfer, and true means the download
     * returned without throwing.
     */
    @Override
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33FJ", String.format("writeMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;
        if (type.equals(MemoryTypes.Type.Emulation)) {
            logger.log(Level.CONFIG, "Emulation");
            commands.runScriptWithDownload(0, "WriteEmu", buf, (int) start, buf.length);
            res = true;
        } else if (type.equals(MemoryTypes.Type.FileRegs)) {
            logger.log(Level.CONFIG, "FileRegs");
            commands.runScriptWithDownload(0, "WriteRAM", buf, (int) start, buf.length);
            res = true;
        } else if (type.equals(MemoryTypes.Type.EDS)) {
            logger.log(Level.CONFIG, "EDS");
            commands.runScriptWithDownload(0, "WriteEDS", buf, (int) start, buf.length);
            res = true;
        } else if (type.equals(MemoryTypes.Type.Pgm)) {
            logger.log(Level.CONFIG, "Pgm");
            deWritePgmMem((int) start, buf);
            res = true;
        }

        if (res && logger.isLoggable(Level.FINEST)) {
            dump(type, start, buf);
        }

        logger.exiting(Level.CONFIG, "Debugger33FJ", String.format("writeMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * Stores the collection, then does a read-modify-write on each 16-bit SFR in turn: Mask bits
     * are cleared and SetVal is ORed in, so SetVal bits outside Mask are set as well. E.g. 0x1234
     * with Mask 0x00F0 and SetVal 0x0050 becomes 0x1254.
     */
    @Override
    public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33FJ", "setFreezeInfo");
        this.freezeInfo = freezeInfo;
        for (Iterator<BitSetInfo> it = freezeInfo.iterator(); it.hasNext();) {
            BitSetInfo info = it.next();
            short val = readSFR16(info.Address);
            val &= ~info.Mask;
            val |= info.SetVal;
            writeSFR16(info.Address, val);
        }
        logger.exiting(Level.CONFIG, "Debugger33FJ", "setFreezeInfo");
    }

    @Override
    public boolean readNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean writeNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reset is done by rerunning EnterDebugMode and then marking the debugger as being in debug
     * mode.
     */
    @Override
    public void reset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33FJ", "reset");
        commands.runScript(0, "EnterDebugMode");
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "Debugger33FJ", "reset");
    }

    /**
     * Returns the upload exactly as received; no length check is made here.
     */
    private byte[] deReadPgmMem(int startAddr, int len) throws RI4ControllerException {
        return commands.runScriptWithUpload(0, "ReadProgmemDE", len, startAddr, len);
    }

    /**
     * Sends pgmData to WriteProgmemDE at startAddr, with no separate length argument.
     */
    private void deWritePgmMem(int startAddr, byte[] pgmData) throws RI4ControllerException {
        commands.runScriptWithDownload(0, "WriteProgmemDE", pgmData, startAddr);
    }

    /**
     * Replaces one instruction by rewriting its whole erase panel and returns the old
     * instruction's low 24 bits. A panel spans two thirds as many addresses as bytes. The offset
     * arithmetic treats unpacked data as four bytes per instruction, so the byte offset is twice
     * the address offset. E.g. if a panel were 0x600 bytes (0x400 addresses), addr 0x1234 would
     * give panelEdge 0x1000 and instOffset 0x468.
     */
    @Override
    public long setSoftwareBreakpoint(long addr, long instruction, int flags) throws RI4ControllerException {
        // Read the panel, containing the specified address, out of memory.
        int eraseSizeInBytes = erasePanelSizeInBytes(devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()]);
        int eraseSizeInAddr = eraseSizeInBytes * 2 / 3;
        int panelEdge = (int) addr / eraseSizeInAddr * eraseSizeInAddr;
        byte[] panelData = deReadPgmMem(panelEdge, eraseSizeInBytes);
        
        // Convert it into instructions.
        byte[] panelData_unpacked = MemoryComparator.unpack(panelData);
        int[] panelAsInts_unpacked = new int[panelData_unpacked.length / 4];
        helper.Convert(panelData_unpacked, panelAsInts_unpacked);

        // Set the new instruction.
        int instOffset = (((int) addr - panelEdge) * 4 / 2);
        // The old word must be read before the new instruction overwrites the same four bytes.
        int oldInst = helper.ExtractIntFromBuffer(panelData_unpacked, instOffset, true);
        helper.AddToByteBuf(panelData_unpacked, (int) instruction, instOffset);

        // Program the panel back into memory.
        byte[] newPanelData = MemoryComparator.pack(panelData_unpacked);
        deWritePgmMem(panelEdge, newPanelData);
        
        // Return the previous instruction from the address.
        return 0x00FFFFFF & oldInst;
    }

    /**
     * Converts newPCLoc to bytes with helper.GetByteData and writes them at devInfo.getPCAddress
     * as FileRegs, which goes through writeMem's WriteRAM path. It then checks the status of that
     * last command. Any failure, including a nonzero status, is logged and rethrown as
     * CouldNotSetPC.
     */
    @Override
    public boolean setPC(long newPCLoc) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33FJ", "setPC");
        boolean res = false;
        try {
            byte[] buf = helper.GetByteData((int) newPCLoc);
            long start = devInfo.getPCAddress();
            res = writeMem(MemoryTypes.Type.FileRegs, start, buf);
            CommandResult cr = commands.getLastResult();
            if (cr.getStatus() != 0) {
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotSetPC);
            }
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not setPC, exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotSetPC);
        }
        logger.exiting(Level.CONFIG, "Debugger33FJ", "setPC");

        return res;
    }

}
