/*
 * Drives a debug session on the target by running named scripts on the tool, picking the script
 * from the memory type that is being read or written. Memory reads and writes go through readMem
 * and writeMem, and program memory is read in bounded chunks. A software breakpoint is set by
 * reading a whole erase panel, patching one instruction, then erasing and rewriting the panel.
 * reset pulses TMOD through the controller's programmer, runs EnterDebugMode and, when an
 * emulation header is in use, writes and verifies the device-variant byte. Hardware stack
 * snapshots are decoded from one uploaded buffer whose layout follows TOSwidth and getPCSize, both
 * set in the constructor.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes.Type;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;

public class Debugger18F extends Debugger {

    private final String CLASS_NAME = getClass().getName();
    protected static final int PIC18_ACK_FOR_HALT = 0xAAAAAAAA;
    /**
     * Static, so one setting applies to every instance; when true, setSoftwareBreakpoint reads the
     * panel back after writing it and throws if it differs.
     */
    protected static boolean swbpEnableDEverify = false;
    /**
     * Static like the verify flag; when true, setSoftwareBreakpoint checks the panel is blank
     * between the erase and the rewrite.
     */
    protected static boolean swbpEnableDEblankCheck = false;

    /**
     * Both sizes are in bytes: getHardwareStack reads each stack entry as TOSwidth bytes and the
     * PC as getPCSize bytes.
     */
    public Debugger18F(MainController controller) {
        super(controller);
        getPCSize = 3;
        TOSwidth = 3;
    }

    /**
     * readMem fetches the script name through this method, so a subclass may return another name,
     * or null, which makes a FileRegs read return false.
     */
    public String getReadFileRegName() {
        return "ReadRAM";
    }

    public String getReadEmuRegName() {
        return "ReadEmu";
    }

    @Override
    public boolean readMem(Type type, long start, byte buf[]) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("readMem, type = %s, addr = 0x%x, len = 0x%x", type
                .toString(), start, buf.length)); // logger

        boolean res = false;

        if (type.equals(Type.FileRegs)) {
            String script = getReadFileRegName();
            logger.log(Level.CONFIG, "Script name = " + script);
            if (script != null) {
                byte readBuffer[] = commands.runScriptWithUpload(0, script, buf.length, (int) start, buf.length);
                if (readBuffer.length != buf.length) {
                    logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
                } else {
                    res = true;
                    System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                    if (logger.isLoggable(Level.FINEST)) {
                        dump(type, start, buf);
                    }
                }
            }

        } else if (type.equals(Type.Emulation)) {
            String script = getReadEmuRegName();
            logger.log(Level.CONFIG, "Script name = " + script);
            if (script != null) {
                byte readBuffer[] = commands.runScriptWithUpload(0, script, buf.length, (int) start, buf.length);
                if (readBuffer.length != buf.length) {
                    logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
                } else {
                    res = true;
                    System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                    if (logger.isLoggable(Level.FINEST)) {
                        dump(type, start, buf);
                    }
                }
            }
        } else if (type.equals(Type.Pgm)) {
            logger.log(Level.CONFIG, "Pgm");
            long addr = start;
            MemInfo mi = devInfo.getMemInfo()[Type.Pgm.ordinal()];
            // Program memory is read in chunks of 50 erase panels; with a 64-byte panel that is
            // 3200 bytes per script call.
            int chunk = 50 * erasePanelSizeInBytes(mi);
            int count = 0;
            int length = buf.length;
            // do-while runs at least once: for an empty buf the chunk shrinks to 0, one
            // zero-length read succeeds and the method returns true.
            do {
                // Shrinks only the last chunk, e.g. 5000 bytes with 3200-byte chunks gives reads
                // of 3200 and then 1800.
                if ((length - count) < chunk) {
                    chunk = length - count;
                }
                byte readBuffer[] = commands.runScriptWithUpload(0, "ReadProgmemDE", chunk, (int) addr, chunk);
                // A short chunk stops the loop with false, but chunks copied before it stay in
                // buf.
                if (readBuffer.length != chunk) {
                    res = false;
                    logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", chunk, readBuffer.length));
                    break;
                }
                res = true;
                System.arraycopy(readBuffer, 0, buf, count, chunk);
                count += chunk;
                // Converts the bytes just read into address units, e.g. 3200 bytes with addrInc 1
                // and width 2 advances the address by 1600.
                addr += (chunk * mi.getAddrInc()) / mi.getWidthProgram(); // used addrInc
            } while (res && count < length);
        } else if (type.equals(Type.EEData)) {
            logger.log(Level.CONFIG, "EEData");
            byte readBuffer[] = commands.runScriptWithUpload(0, "ReadEEDataDE", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                if (logger.isLoggable(Level.FINEST)) {
                    dump(type, start, buf);
                }
            }
        } else if ((type.equals(Type.UserID)) || (type.equals(Type.Cfg))) {
            logger.log(Level.CONFIG, "Cfg");
            byte readBuffer[] = commands.runScriptWithUpload(0, "ReadTestmemDE", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                if (logger.isLoggable(Level.FINEST)) {
                    dump(type, start, buf);
                }
            }
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, String.format("readMem, status = %s", Boolean.toString(res)));

        return res;
    }

    public String getWriteFileRegName() {
        return "WriteRAM";
    }

    public String getWriteEmuRegName() {
        return "WriteEmu";
    }

    @Override
    public boolean writeMem(Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("writeMem, type = %s, addr = 0x%x, len = 0x%x", type
                .toString(), start, buf.length)); // logger

        boolean res = false;

        if (type.equals(Type.Pgm)) {
            // Erase must come before the write because flash cells are only programmed from the
            // erased state.
            deErasePanel((int) start);
            deWritePgmMem((int) start, buf);
        } else {
            String script = null;
            if (type.equals(Type.FileRegs)) {
                script = getWriteFileRegName();
            } else if (type.equals(Type.Emulation)) {
                script = getWriteEmuRegName();
            }

            logger.log(Level.CONFIG, "Script name = " + script);
            if (script != null) {

                commands.runScriptWithDownload(0, script, buf, (int) start, buf.length);
                res = true;
                if (logger.isLoggable(Level.FINEST)) {
                    dump(type, start, buf);
                }

            }

        }

        logger.exiting(Level.CONFIG, CLASS_NAME, String.format("writeMem, status = %s", Boolean.toString(res)));

        return res;
    }

    @Override
    public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "setFreezeInfo");

        this.freezeInfo = freezeInfo;

        for (BitSetInfo info : freezeInfo) {

            byte val = readSFR8(info.Address);

            // Clears the Mask bits, then ORs in SetVal, e.g. 0xF0 with Mask 0x30 and SetVal 0x10
            // becomes 0xC0 then 0xD0; SetVal is not masked, so it can set bits outside Mask.
            val &= (~info.Mask);
            val |= info.SetVal;
            writeSFR8(info.Address, val);
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "setFreezeInfo");
    }

    @Override
    public boolean readNamedRegister(String name, byte[] buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean writeNamedRegister(String name, byte[] buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getVersion() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "getVersion");
        commands.runScript(0, "GetVersionDE");
        CommandResult cr = commands.getLastResult();

        byte[] data = cr.getData();
        if (data != null && data.length == 4) {
            int res = (helper.ExtractShortFromBuffer(data, 0, true));
            logger.exiting(Level.CONFIG, CLASS_NAME, String.format("getVersion, version = 0x%x", res));

            return res;
        } else {
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
        }
    }

    @Override
    public void enterDebugMode() throws RI4ControllerException {
        super.enterDebugMode();
        reset();
    }

    @Override
    public void prepareHeaderForDebug() throws RI4ControllerException {
        final String methodName = "prepareHeaderForDebug";
        logger.entering(Level.CONFIG, CLASS_NAME, methodName);
        writeHeaderDeviceVariant();
        logger.exiting(Level.CONFIG, CLASS_NAME, methodName);
    }

    @Override
    public void reset() throws RI4ControllerException {
        final String methodName = "reset";
        logger.entering(Level.CONFIG, CLASS_NAME, methodName);
        Programmer18F p = (Programmer18F) controller.getProgrammer();
        // Entering and leaving TMOD resets the target, and this must come before the
        // EnterDebugMode script.
        p.enterTMOD();
        p.exitTMOD();  // reset
        commands.runScript(0, "EnterDebugMode");
        // Set after the script has run, so an exception from any earlier step leaves the flag
        // unchanged.
        inDebugMode = true;
        if (devInfo.getHeaderInfo().usingEmulationHeader()) {
            writeHeaderDeviceVariant();
        }
        logger.exiting(Level.CONFIG, CLASS_NAME, methodName);
    }

    private byte[] deReadPgmMem(int startAddr, int len) throws RI4ControllerException {
        return commands.runScriptWithUpload(0, "ReadProgmemDE", len, startAddr, len);
    }

    private void deWritePgmMem(int startAddr, byte[] pgmData) throws RI4ControllerException {
        commands.runScriptWithDownload(0, "WriteProgmemDE", pgmData, startAddr, pgmData.length);
    }

    private void deErasePanel(int startAddr) throws RI4ControllerException {
        commands.runScript(0, "EraseProgmemDE", startAddr);
    }

    /**
     * Reads back as many bytes as were written from the same address and delegates the comparison
     * to the programmer, throwing VerifyFailed on any difference.
     */
    private void deVerify(int startAddr, byte[] programmedData, Type type) throws RI4ControllerException {
        Programmer programmer = controller.getProgrammer();
        byte[] actual = deReadPgmMem(startAddr, programmedData.length);
        boolean verified = programmer.compare(programmedData, actual, type, startAddr, programmedData.length);
        if (!verified) {
            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed, Errors.getString("Failed while verifying after debug write"));
        }
    }

    /**
     * Same read-back as deVerify, but checks the data against the programmer's blank pattern.
     */
    private void deBlankCheck(int startAddr, int len, Type type) throws RI4ControllerException {
        Programmer programmer = controller.getProgrammer();
        byte[] readData = deReadPgmMem(startAddr, len);
        boolean erased = programmer.compareBlank(readData, type, startAddr, len);
        if (!erased) {
            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed, Errors.getString("Failed while blank checking after debug erase"));
        }
    }

    @Override
    public long setSoftwareBreakpoint(long addr, long instruction, int flags) throws RI4ControllerException {
        // reads the whole erase panel, patches the instruction, erases and rewrites the panel
        // input addr has to be aligned to addrIncr
        int addrIncr = devInfo.getMemInfo()[Type.Pgm.ordinal()].getAddrInc();
        int addrWidth = devInfo.getMemInfo()[Type.Pgm.ordinal()].getWidthProgram();
        int eraseSizeInBytes = erasePanelSizeInBytes(devInfo.getMemInfo()[Type.Pgm.ordinal()]);
        // Panel size in address units, e.g. 64 bytes with width 2 and addrIncr 2 gives 64
        // locations.
        int eraseSizeInAddrLocs = (eraseSizeInBytes / addrWidth) * addrIncr;
        // Rounds addr down to its panel start, e.g. 0x1236 with 64-location panels gives 0x1200.
        int panelEdge = (int) ((addr / eraseSizeInAddrLocs) * eraseSizeInAddrLocs);
        // The whole panel is read before the erase, because the erase destroys every other
        // instruction in it.
        byte[] panelData = deReadPgmMem(panelEdge, eraseSizeInBytes);
        int instOffset = (int) addr - panelEdge;  //instruction offset from the beginning of the panel
        // With the numbers above, offset 0x36 (54) locations becomes 54 bytes into panelData.
        int instOffsetInBytes = instOffset * addrWidth / addrIncr; // offset in bytes
        short oldInst = helper.ExtractShortFromBuffer(panelData, instOffsetInBytes, true);
        // Only the low 16 bits of instruction are patched in, replacing the 16-bit word saved as
        // oldInst.
        helper.AddToByteBuf(panelData, (short) instruction, instOffsetInBytes);
        deErasePanel(panelEdge);
        if (swbpEnableDEblankCheck) {
            deBlankCheck(panelEdge, eraseSizeInBytes, Type.Pgm);
        }
        deWritePgmMem(panelEdge, panelData);
        if (swbpEnableDEverify) {
            deVerify(panelEdge, panelData, Type.Pgm);
        }
        // Masks to an unsigned 16-bit value so that a negative short does not sign-extend into the
        // long.
        return 0x0000FFFF & oldInst; // return the instruction replaced by the trap instruction
    }

    @Override
    public boolean doesDEHaveGetHardwareStack() throws RI4ControllerException {
        return commands.hasScript("GetHardwareStack");
    }

    @Override
    public StackSnapshotData getHardwareStack() throws RI4ControllerException {
        int stackDepth = devInfo.getStackLevels();
        if (stackDepth == 0) {
            return null;
        }
        if ((stackDepth % 2) == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue);
        }

        int stackWidth = TOSwidth; // bytes<=4
        int pcWidth = getPCSize; // bytes<=4
        int stackPointer_width = stackDepth < 256 ? 1 : 2; //bytes<=2

        // With 31 levels, 3-byte entries, a 3-byte PC and a 1-byte pointer this is 93 + 3 + 1 = 97
        // bytes.
        int outBytes = (stackDepth * stackWidth) + pcWidth + stackPointer_width;
        byte readData[] = commands.runScriptWithUpload(0, "GetHardwareStack", outBytes, 0, outBytes);
        int readSize = readData.length;

        ArrayList<Long> stackList = new ArrayList<Long>(Arrays.asList(new Long[0]));
        long stack_value;
        long allF = generateOnes_inBytes(stackWidth);
        for (int i = 0; i < stackDepth; i++) {

            // Reads four bytes at each 3-byte step and masks off the excess; the last entry, at
            // offset 90, still fits because the PC and pointer bytes follow it.
            stack_value = helper.ExtractIntFromBuffer(readData, i * stackWidth, true);
            stack_value &= allF;
            stackList.add(stack_value);
        }

        // The PC is located from the end of the data actually returned, e.g. 97 - 3 - 1 = 93.
        int pcIndex = readSize - pcWidth - stackPointer_width;
        long pc = helper.ExtractIntFromBuffer(readData, pcIndex, true);
        allF = generateOnes_inBytes(pcWidth);
        pc &= allF;
        long sp;
        if (stackPointer_width == 1) {
            // Reads the last two bytes as one 16-bit value and keeps only its low 8 bits when the
            // pointer is a single byte.
            sp = helper.ExtractShortFromBuffer(readData, readSize - 2, false);
            sp &= 0x000000FFL;
        } else {
            sp = helper.ExtractShortFromBuffer(readData, readSize - 2, true);
            sp &= 0x0000FFFFL;
        }

        return new StackSnapshotData(stackList, pc, sp);
    }

    /**
     * Builds a mask of numBytes bytes of 0xFF, e.g. 3 gives 0xFFFFFF, used to trim multi-byte
     * reads down to their real width.
     */
    long generateOnes_inBytes(int numBytes) {
        long result = 0;
        for (int i = 0; i < numBytes; i++) {
            result = result + ((255) << (i * 8));
        }
        return result;
    }

    /**
     * Does nothing without an emulation header. Otherwise it writes the selected variant byte
     * through the Emulation path and then reads it back; on a mismatch it leaves debug mode before
     * throwing EmulationHeaderDeviceVariantVerifyError.
     */
    public void writeHeaderDeviceVariant() throws RI4ControllerException {
        final String methodName = "writeHeaderDeviceVariant";
        logger.entering(Level.CONFIG, CLASS_NAME, methodName);
        if (devInfo.getHeaderInfo().usingEmulationHeader()) {
            byte[] desiredDeviceVariant = new byte[1];
            long deviceVariantSfrAddress = devInfo.getHeaderInfo().getDeviceSelectAddr();
            desiredDeviceVariant[0] = (byte) devInfo.getHeaderInfo().getDeviceSelectVal();
            logger.log(Level.CONFIG, String.format("setDeviceSelectAddr addr = 0x%x and value =0x%x ", deviceVariantSfrAddress, desiredDeviceVariant[0]));
            // Write and verify device variant.
            writeMem(Type.Emulation, deviceVariantSfrAddress, desiredDeviceVariant);
            // This read is only for the log message; the verification below performs its own read
            // in every case.
            if (logger.isLoggable(Level.CONFIG)) {
                byte[] readBackVariant = new byte[1];
                readMem(Type.Emulation, deviceVariantSfrAddress, readBackVariant);
                logger.log(Level.FINE, "DEVSEL value in device is " + readBackVariant[0]);
            }
            if (!deviceVariantVerificationIsSuccessful(deviceVariantSfrAddress, desiredDeviceVariant)) {
                ExitDebugMode();
                logger.log(Level.FINE, "Error: Device variant verification error.\n");
                String errorMessage = "\nError: Device variant verification error.\n"
                        + "       (NOTE: Faithful emulation of the desired variant is not possible unless the device variant is programmed successfully.)\n";
                throw new RI4ControllerException(RI4EnumExceptions.EmulationHeaderDeviceVariantVerifyError, errorMessage);
            } else {
                logger.log(Level.FINE, "Device variant verification was successful.\n");
            }
        }
    }

    /**
     * Reads one byte from the variant address and compares it with the first byte written, logging
     * both values whichever way the comparison goes.
     */
    private boolean deviceVariantVerificationIsSuccessful(long deviceVariantSfrAddress,
            byte[] deviceVariantWritten) throws RI4ControllerException {

        byte[] deviceVariantRead = new byte[1];

        readMem(Type.Emulation, deviceVariantSfrAddress, deviceVariantRead);
        if (deviceVariantWritten[0] != deviceVariantRead[0]) {
            logger.log(Level.FINE, "Device variant programming error:\n");
            logger.log(Level.FINE, String.format("      Device variant address: 0x%x\n", deviceVariantSfrAddress));
            logger.log(Level.FINE, String.format("Device variant value written: 0x%02x\n", deviceVariantWritten[0]));
            logger.log(Level.FINE, String.format("   Device variant value read: 0x%02x\n\n", deviceVariantRead[0]));
            return false;
        } else {
            logger.log(Level.FINE, "Device variant programed successfully:\n");
            logger.log(Level.FINE, String.format("               Device variant address: 0x%x\n", deviceVariantSfrAddress));
            logger.log(Level.FINE, String.format("         Device variant value written: 0x%02x\n", deviceVariantWritten[0]));
            logger.log(Level.FINE, String.format("            Device variant value read: 0x%02x\n\n", deviceVariantRead[0]));
        }
        return true;
    }
}
