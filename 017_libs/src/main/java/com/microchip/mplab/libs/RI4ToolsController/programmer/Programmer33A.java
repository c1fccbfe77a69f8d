/*
 * Drives a target through named controller scripts: it enters and leaves test mode, reads the
 * device ID, orders memory transfers, reads and writes memory, erases the chip and loads the debug
 * executive with a read-back check. The inherited state field is shared by every step. enterTMOD
 * runs its entry script only while state is not EnteredICSP, and exitTMOD always runs its exit
 * script and resets state to NotInitialized. readMem and writeMem call enterTMOD first, so the
 * per-region read and program methods can be called in any order. programFBoot, erase and
 * prepareForDebugging call exitTMOD, so the next memory access runs the entry script again.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

public class Programmer33A extends Programmer {

    public Programmer33A(MainController ctrl) {
        super(ctrl);
    }

    /**
     * Entering test mode happens once per session. After the entry script succeeds, state is
     * EnteredICSP, so later calls from readMem or writeMem only log. If the script throws, state
     * is left unchanged.
     */
    protected void enterTMOD() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", "enterTMOD");
        if (!state.equals(ProgrammingState.EnteredICSP)) {
            logger.log(Level.CONFIG, "Entering TMOD");
            commands.runScript(0, "EnterTMOD_LV");
            state = ProgrammingState.EnteredICSP;
        } else {
            logger.log(Level.CONFIG, "Already in ICSP mode");
        }
        logger.exiting(Level.CONFIG, "Programmer33A", "enterTMOD");
    }

    /**
     * Runs the exit script whatever state holds, then resets state so that the next enterTMOD runs
     * the entry script again.
     */
    public void exitTMOD() throws RI4ControllerException {
        commands.runScript(0, "ExitTMOD");
        state = ProgrammingState.NotInitialized;
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        // Not supported in this device
    }

    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", "getTargetID");
        init();
        enterTMOD();

        commands.runScript(0, "GetDeviceID");
        final CommandResult cr = commands.getLastResult();
        // Null data is reported as CouldNotReadDeviceID before any decoding.
        if (cr.getData() == null) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);
        }
        
        TargetIDInfo res = null;
        // The device ID is decoded from the whole returned array. With 8 bytes, the last 4 are
        // copied out and decoded as the revision ID. Any length other than 4 or 8 leaves res null,
        // so null is returned, although the exit log still prints devid.
        int devid = getIntFromByteArray(cr.getData());
        if (cr.getData().length == 4) {
            res = new TargetIDInfo(devid);
        } else if (cr.getData().length == 8) {
            byte[] buff = new byte[4];
            System.arraycopy(cr.getData(), 4, buff, 0, 4);
            int revid = getIntFromByteArray(buff);
            res = new TargetIDInfo(devid, revid);
        }

        logger.exiting(Level.CONFIG, "Programmer33A", String.format("getTargetID, res = 0x%x", devid));
        return res;
    }

    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        // Empty and single-element collections come back untouched. Larger ones must really be
        // Lists, or the cast below throws ClassCastException.
        if (transfers.size() > 1) {
            // Ordering rules: FBOOTBKUP before FBOOT, among Cfg transfers those with mask bit 0x4
            // placed by descending address ahead of those without it, cfgmema2 before cfgmemb and
            // cfgmema2backup before cfgmembbackup. Every other pair compares equal; the precedence
            // order below keeps input order wherever no rule applies.
            final Comparator<TransferInfo> comp = new Comparator<TransferInfo>() {
                @Override
                public int compare(TransferInfo left, TransferInfo right) {
                    // The comparator only ever returns -1 or 0, never 1, so it is not a consistent
                    // sort order. precedenceOrder reads -1 as "left must come before right".
                    // compare(x, x) is 0 under every rule, so no item blocks itself.
                    int res = 0;
                    if (left.regionId.equals("FBOOTBKUP") && right.regionId.equals("FBOOT")) {
                        res = -1;
                    } else if (left.Type.equals(MemoryTypes.Type.Cfg) && right.Type.equals(MemoryTypes.Type.Cfg) && ((left.Mask & 0x4) != 0) && ((right.Mask & 0x4) == 0)) {
                        if (left.StartAddr > right.StartAddr) {
                            res = -1;
                        }
                    } else if (left.regionId.equals("cfgmema2") && right.regionId.equals("cfgmemb")) {
                        res = -1;
                    } else if (left.regionId.equals("cfgmema2backup") && right.regionId.equals("cfgmembbackup")) {
                        res = -1;
                    }
                    return res;
                }
            };
            // The caller's list is rewritten in place through set, and that same object is
            // returned.
            final List<TransferInfo> list = (List<TransferInfo>) transfers;
            final List<TransferInfo> ordered = precedenceOrder(list, comp);
            for (int i = 0; i < ordered.size(); i++) {
                list.set(i, ordered.get(i));
            }
        }
        return transfers;
    }

    /**
     * Repeatedly takes the first remaining item that no other remaining item must precede, and
     * moves it to the result. Trace for [FBOOT, X, FBOOTBKUP]: FBOOT is blocked by FBOOTBKUP, X is
     * free and is taken; next FBOOTBKUP is free; then FBOOT. The result is [X, FBOOTBKUP, FBOOT].
     * If every item is blocked, pick stays 0 and the first is taken, so the loop always ends. It
     * costs up to n cubed compare calls.
     */
    private static List<TransferInfo> precedenceOrder(List<TransferInfo> items, Comparator<TransferInfo> comp) {
        final List<TransferInfo> remaining = new ArrayList<TransferInfo>(items);
        final List<TransferInfo> result = new ArrayList<TransferInfo>();
        while (!remaining.isEmpty()) {
            int pick = 0;
            for (int i = 0; i < remaining.size(); i++) {
                boolean blocked = false;
                for (TransferInfo other : remaining) {
                    if (comp.compare(other, remaining.get(i)) < 0) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    pick = i;
                    break;
                }
            }
            result.add(remaining.remove(pick));
        }
        return result;
    }

    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));

        // Without the erase flag no script runs here, and programming starts on the memory as it
        // is.
        if (erase) {
            erase(Info);
        }
        logger.exiting(Level.CONFIG, "Programmer33A", "startProgrammingCycle");
    }

    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
        // Not supported in this device
    }

    //- MEM functions
    protected void readMem(long start, byte[] buf, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", String.format("readMem, address = 0x%x, length = 0x%x", start, len));
        enterTMOD();
        // len is passed both as the expected upload size and as a script argument, and the address
        // is truncated to int. A reply of any other length throws UnexpectedDataLength before buf
        // is written, and buf must hold at least len bytes.
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadProgmem", len, (int) start, len);

        if (dataRead.length != len) {
            logger.log(Level.SEVERE, String.format("ReadProgmem, expected length 0x%x, got 0x%x", len, dataRead.length));
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
        }
        System.arraycopy(dataRead, 0, buf, 0, len);

        logger.exiting(Level.CONFIG, "Programmer33A", "readMem");
    }

    protected void writeMem(long start, byte[] buf, int len) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", String.format("writeMem, address = 0x%x, length = 0x%x", start, len));
        enterTMOD();

        // Example with len 1300: rows = 1300 / 512 * 512 = 1024, so 1024 bytes go through
        // WriteProgmem at start. rem = 276 bytes are then sent through WriteProgmemWords at start
        // + 1024.
        int rowSizeInBytes = 512;

        // Integer division drops the partial row, so rows is a whole multiple of 512, possibly 0.
        int rows = len / rowSizeInBytes * rowSizeInBytes; // number of bytes we can write using row programming
        int rem = len - rows;						     // number of bytes left - not row sized
        if (rows > 0) {
            commands.runScriptWithDownload(0, "WriteProgmem", buf, (int) start, rows);
        }

        if (rem > 0) {
            // With no full row, the remainder begins at offset 0 and buf is passed as is.
            // Otherwise the tail starting at offset rows is copied out first.
            byte[] rembuf = buf;
            if (rows > 0) {
                rembuf = new byte[rem];
                System.arraycopy(buf, rows, rembuf, 0, rem);
            }
            // The buffer returned by padBufToRowSize, and its length, are what gets downloaded.
            rembuf = padBufToRowSize(rembuf, 16);
            commands.runScriptWithDownload(0, "WriteProgmemWords", rembuf, (int) start + rows, rembuf.length);
        }

        logger.exiting(Level.CONFIG, "Programmer33A", "writeMem");
    }

    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        writeMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        // Config data skips writeMem's row split and padding and is sent whole through the word
        // script, so test mode must be entered here directly.
        enterTMOD();
        commands.runScriptWithDownload(0, "WriteProgmemWords", transfer.Data, (int) transfer.StartAddr, getLength(transfer));
    }

    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
        writeMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException {
        // Leaves test mode after writing this region, so the next access re-runs the entry script.
        writeMem(transfer.StartAddr, transfer.Data, getLength(transfer));
        exitTMOD();
    }

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        readMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    @Override
    public void readUDID(TransferInfo transfer) throws RI4ControllerException {
        readMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        readMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readFlashData(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
        readMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
        readMem(transfer.StartAddr, transfer.Data, getLength(transfer));
    }

    //- ProgrammerFunctions
    @Override
    protected void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", "erase");
        enterTMOD();
        // Two EraseChip runs are made. Because exitTMOD resets state, the enterTMOD between them
        // really reruns the entry script, so the second erase starts from a fresh entry.
        commands.runScriptBasic(0, "EraseChip", 30000, false);

        // erase a second time, re-entering TMOD in between
        exitTMOD();
        enterTMOD();
        commands.runScriptBasic(0, "EraseChip", 30000, false);
        logger.exiting(Level.CONFIG, "Programmer33A", "erase");
    }

    @Override
    public void programDebugExec() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", "programDebugExec");
        enterTMOD();
        // The range at the debug exec address, as long as its buffer, is erased before the write.
        // The same length is then read back into a fresh buffer and checked.
        commands.runScriptBasic(0, "EraseTestmemRange", 30000, false, (int) de.getDtartAddress(), de.getBuf().length);
        writeMem(de.getDtartAddress(), de.getBuf(), de.getBuf().length);

        // and verify
        byte[] buf = new byte[de.getBuf().length];
        readMem(de.getDtartAddress(), buf, buf.length);
        boolean res = compare(de.getBuf(), buf, de.getType(), (int) de.getDtartAddress(), de.getBuf().length);
        if (!res) {
            // On mismatch, the comparator's first failure supplies the address, expected and
            // actual values used in both the log line and the exception message.
            final MemoryComparator.Failure firstFailure = comparator.getFirstFailure();
            logger.log(Level.SEVERE, String.format("programDebugExec failed. address = 0x%x, expected = 0x%x, got 0x%x", 
                    firstFailure.getAddress(),
                    firstFailure.getExpected(), firstFailure.getActual()));

            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed, Errors.getString("VERIFY_FAILED", " [Debug Executive] at 0x"
                    + Long.toHexString(firstFailure.getAddress()),
                    String.format("0x%08x", firstFailure.getExpected()),
                    String.format("0x%08x", firstFailure.getActual())));
        }
        logger.exiting(Level.CONFIG, "Programmer33A", "programDebugExec");
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Programmer33A", "prepareForDebugging");
        // Without a debug exec nothing is written, but test mode is still left on both paths.
        if (de != null) {
            programDebugExec();
        } else {
            logger.log(Level.CONFIG, "No Debug Exec. Debug Exec not programmed");
        }
        exitTMOD();
        logger.exiting(Level.CONFIG, "Programmer33A", "prepareForDebugging");
    }

    @Override
    public void cleanBeforeMclrChange() throws RI4ControllerException {
        // Before an MCLR change the only action is leaving test mode.
        exitTMOD();
    }

    
}
