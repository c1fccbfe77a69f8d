/*
 * Connects to a starter-kit target through a Commands channel and provides the shared steps for
 * connecting, updating firmware, running, halting, resetting and reading or writing file
 * registers. Family-specific work such as config bits, breakpoints and program sizing is left to
 * subclasses. init must run first: it creates cmd and the DDS, sizes programBuffer and registers
 * the remaps with the transfer manager, and dismiss undoes each of these. connect opens cmd, lets
 * an Updater decide whether the kit firmware needs updating, and in debugger mode makes sure a
 * debug executive answers, downloading it and escalating to an erase if needed. File-register
 * accesses go through the transfer manager, which may split them into remapped transfers.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.RemapMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.DBase;
import com.microchip.mplab.mdbcore.skde.IntegerWrap;
import com.microchip.mplab.mdbcore.skde.SKDEBase;
import com.microchip.mplab.mdbcore.skde.StringWrap;
import com.microchip.mplab.mdbcore.skde.other.commands.Commands;
import com.microchip.mplab.mdbcore.skde.other.commands.SKDEVersion;
import com.microchip.mplab.mdbcore.skde.other.update.Updater;

import java.util.Vector;
import java.util.logging.Level;

public abstract class SKDEOther extends SKDEBase {

    /**
     * Command channel to the kit. It is created in init and closed and cleared in dismiss, so the
     * methods below that dereference it depend on being called between those two.
     */
    protected Commands cmd = null;
    /**
     * Firmware version the Updater compares against in checkForUpdate, so it must be set through
     * setExpectedVersion before connect.
     */
    protected SKDEVersion expectedVersion = null;
    protected DDS dds = null;

    /**
     * Sized in init from the subclass's getProgramSizeInBytes.
     */
    byte[] programBuffer = null;

    /**
     * Looked up from the session in init. remaps is added to this manager in init and removed in
     * dismiss, so the same array must stay referenced in between.
     */
    protected TargetMemoryTransferMgr remapper = null;
    protected RemapMediator remapMediator = null;
    protected MemoryTransfer[] remaps = null;

    protected SKDEOther(Assembly session, MPLABCommTool tool, DBase dbase) {
        super(session, tool, dbase);
    }

    public void setExpectedVersion(SKDEVersion expectedVersion) {
        this.expectedVersion = expectedVersion;
    }

    /**
     * adds SKDE-specific steps to connect to target
     * @param type connection type
     * @return true if connection successful
     */
    @Override
    public boolean connect(Debugger.CONNECTION_TYPE type) {
        super.connect(type);

        // The order is required: the firmware check runs only after cmd opens. The debug executive
        // is contacted only in debugger mode and only if the firmware check, including any update,
        // returned true.
        boolean ok = cmd.open();
        if (ok) {
            logger.log(Level.FINEST, "SKDEOther::update, SKDE is there");
            ok = checkForUpdate();
            if (ok && isDebugger()) {
                ok = connectToDebugExec();
            }
        } else {
            logger.log(Level.FINEST, "SKDEOther::update, SKDE not there");
        }
        return ok;
    }

    /**
     * Loads the debug executive records, merges them, lets the subclass reshape the bytes, erases
     * the target range and writes it in STDP mode. Each failing step throws inside the try, is
     * logged as SEVERE and becomes false, so callers only ever see a boolean.
     */
    protected boolean downloadDebugExec() {
        boolean ok = false;
        try {
            Vector<LoadRecord> vlr = toolExec.LoadDebugExec();
            if (vlr == null || vlr.size() == 0) {
                throw new Exception("could not find debug exec");
            }

            // Collapsing yields one buffer with a single start address, so the erase and the write
            // below start at the same target address.
            LoadRecord lr = toolExec.CollapseLoadRecords(vlr);
            byte[] de = adjustBufferForFamily(lr.getByteBuffer());

            logger.log(Level.FINER, "erasing debug exec");
            // The erase length comes from the collapsed record, read before adjustBufferForFamily
            // has run.
            ok = cmd.eraseDE((int) lr.getTargetAddress(), lr.getBufferLength());
            if (!ok) {
                throw new Exception("could not erase debug exec");
            }

            logger.log(Level.FINER, "writing debug exec");
            ok = cmd.writeProgramMemory(de, (int)lr.getTargetAddress(), Commands.TMOD.STDP, 0, true);
            if (!ok) {
                throw new Exception("could not write debug exec");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "SKDEOther::downloadDebugExec, " + ex.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Same sequence as downloadDebugExec, but for the programming executive, with erasePE in place
     * of eraseDE.
     */
    protected boolean downloadProgrammingExec() {
        boolean ok = false;
        try {
            Vector<LoadRecord> vlr = toolExec.LoadProgramExec();
            if (vlr == null || vlr.size() == 0) {
                throw new Exception("could not find debug exec");
            }

            LoadRecord lr = toolExec.CollapseLoadRecords(vlr);
            byte[] pe = adjustBufferForFamily(lr.getByteBuffer());

            logger.log(Level.FINER, "erasing  programming exec");
            ok = cmd.erasePE((int) lr.getTargetAddress(), lr.getBufferLength());
            if (!ok) {
                throw new Exception("could not erase programming exec");
            }

            logger.log(Level.FINER, "writing programming exec");
            ok = cmd.writeProgramMemory(pe, (int)lr.getTargetAddress(), Commands.TMOD.STDP, 0, true);
            if (!ok) {
                throw new Exception("could not write programming exec");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "SKDEOther::downloadProgrammingExec, " + ex.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Escalates in three stages. It first probes for a debug executive that is already present,
     * then tries download-and-connect, and finally erases program memory, has the subclass fix
     * config bits, downloads and connects again. In the last stage a failed download is only
     * logged and the connect is still attempted, so that connect alone decides the result.
     */
    protected boolean connectToDebugExec() {
        boolean ok = false;

        // try to find existing version
        SKDEVersion currentDEVersion = new SKDEVersion();
        // connectToDebugger fills currentDEVersion; the same object is reused on every later
        // attempt.
        ok = cmd.connectToDebugger(currentDEVersion);

        // if not there, download DE
        if (!ok) {
            logger.log(Level.FINE, "SKDEOther::connectToDebugExec, DE not found. About to download DE");
            try {
                // download DE
                ok = downloadDebugExec();
                if (ok) {
                    ok = cmd.connectToDebugger(currentDEVersion);
                    if (ok) {
                        logger.log(Level.FINER, "SKDEOther::connectToDebugExec, connected after first download");
                        return ok;
                    }
                    logger.log(Level.FINE, "SKDEOther::connectToDebugExec, failed connection after first download");

                } else {
                    logger.log(Level.WARNING, "SKDEOther::connectToDebugExec, failed to download debug exec, will retry after erasing part and fixing config bits");
                }

                // erase the part
                ok = cmd.eraseProgramMemory();
                if (!ok) {
                    throw new Exception("could not erase program memory");
                }

                // fix config bits to talk to DE
                ok = fixConfigBitsToTalkToDebugExec();
                if (!ok) {
                    throw new Exception("could not fix config bits to talk to debug exec");
                }

                // download the DE
                ok = downloadDebugExec();
                if (!ok) {
                    logger.log(Level.SEVERE, "SKDEOther::connectToDebugExec, failed to download debug exec after erasing part and fixing config bits");
                }

                // connect to the DE
                ok = cmd.connectToDebugger(currentDEVersion);
                if (!ok) {
                    logger.log(Level.SEVERE, "SKDEOther::connectToDebugExec, failed to connect after erasing part and fixing config bits");
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "SKDEOther::connectToDebugExec, could not connect to debug exec. Reason: " + ex.getMessage());
                ok = false;
            }
        } else {
            logger.log(Level.FINE, "SKDEOther::connectToDebugExec, found existing DE");
        }
        return ok;
    }

    /**
     * Base answer is false; subclasses override it to change this.
     */
    protected boolean needsToRemoveFourthByte() {
        return false;
    }

    /** perform the actual update
     * @param updater Updater object used to perform update
     * @param reflasherInPlace true -> already there, false -> not there
     * @return true on success, false on error
     */
    public boolean update(Updater updater, boolean reflasherInPlace) {
        // Posts the progress messages first, then loads the "reflasher" file only when the kit
        // reports that no reflasher is in place. The "image" file is always required. If either
        // file yields no records, the method returns false without calling the Updater. On
        // failure, the Updater's error text, returned through the StringWrap, is logged.
        boolean ok = false;

        messageMediator.handleMessage(new Message("Firmware update needed.\nThis may take a couple of minutes.\nPleas do not disconnect USB cable.\n", "Starter Kits", null, false, false), 2);
        messageMediator.handleMessage(new Message("Updating firmware...", "Starter Kits", null, false, false), 2);

        // get reflasher buffer, if needed
        byte[] reflasherBuffer = null;
        // Together with a null buffer, -1 tells the Updater there is no reflasher to send.
        // Example: with reflasherInPlace true, the call becomes update(null, -1, image,
        // imageAddress, error).
        int reflasherAddress = -1;
        if (!reflasherInPlace) {
            Vector<LoadRecord> reflasherRecords = toolExec.LoadFile("reflasher");
            if (reflasherRecords == null || reflasherRecords.size() == 0) {
                logger.log(Level.SEVERE, "SKDEOther::update, could not find reflasher");
                return ok;
            }
            LoadRecord reflasherSingleRecord = toolExec.CollapseLoadRecords(reflasherRecords);
            reflasherBuffer = reflasherSingleRecord.getByteBuffer();
            reflasherAddress = (int) reflasherSingleRecord.getTargetAddress();
        }
        
        // get image buffer
        Vector<LoadRecord> imageRecords = toolExec.LoadFile("image");
        if (imageRecords == null || imageRecords.size() == 0) {
            logger.log(Level.SEVERE, "SKDEOther::update, could not find image");
            return ok;
        }
        LoadRecord imageSingleRecord = toolExec.CollapseLoadRecords(imageRecords);
        byte[] imageBuffer = imageSingleRecord.getByteBuffer();
        StringWrap error = new StringWrap();
        int imageAddress = (int) imageSingleRecord.getTargetAddress();

        ok = updater.update(reflasherBuffer, reflasherAddress, imageBuffer, imageAddress, error);
        if (ok) {
            messageMediator.handleMessage(new Message("done.\n", "Starter Kits", null, false, false), 2);
        }

        // Only the failure path logs the Updater's error text and posts the error message; success
        // posts "done." above instead.
        if (ok == false) {
            logger.log(Level.SEVERE, "SKDEOther::update, error while performing update: {" + error.get() + "}");
            messageMediator.handleMessage(new Message("Error updating firmware.\n", "Starter Kits", null, false, false), 2);
        }
        return ok;
    }

    /**
     * Builds an Updater for expectedVersion over cmd and asks whether an update is needed and
     * whether a reflasher is present. Only when an update is needed does it call update. If the
     * query succeeds and no update is needed, it returns true without contacting anything else.
     */
    private boolean checkForUpdate() {
        boolean ok = false;
        Updater updater = new Updater(expectedVersion, cmd);
        assert updater != null;
        if (updater == null) {
            logger.log(Level.SEVERE, "SKDEOther::checkForUpdate, could not create updater");
            return ok;
        }

        BooleanWrap updateNeeded = new BooleanWrap();
        BooleanWrap isReflasher = new BooleanWrap();
        ok = updater.isUpdateNeeded(updateNeeded, isReflasher);
        if (ok) {
            if (updateNeeded.get()) {
                logger.log(Level.INFO, "SKDEOther::checkForUpdate, update needed");
                // The reported reflasher presence is passed straight through as reflasherInPlace,
                // so update skips loading the reflasher when it already exists.
                ok = update(updater, isReflasher.get());
            }
        } else {
            logger.log(Level.SEVERE, "SKDEOther::checkForUpdate, call to updater.isUpdateNeeded failed");
        }

        updater = null;
        return ok;
    }

    @Override
    protected boolean init() {
        boolean ok = false;

        ok = super.init();
        if (!ok) {
            return ok;
        }

        assert (cmd == null);
        cmd = new Commands(tool, this);
        assert (cmd != null);
        if (cmd == null) {
            logger.log(Level.SEVERE, "SKDEOther::init, could not create Commands");
            return ok;
        }

        assert (dds == null);
        dds = new DDS();
        assert (dds != null);
        if (dds == null) {
            logger.log(Level.SEVERE, "SKDEOther::init, could not create FFD");
            return ok;
        }
        dds.FillFromPIC(device);

       // getProgramSizeInBytes must already be valid here, after super.init has run.
       programBuffer = new byte[getProgramSizeInBytes()];
        if(programBuffer == null){
           ok = false;
           logger.log(Level.SEVERE, "SKDEOther::init, could not allocate program memory buffer");
       }

        // retrieve the remapper and remaps for reading and writing data memory
        remapper = session.getLookup().lookup(TargetMemoryTransferMgr.class);
        if (remapper == null) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEOther::init, could not create target memory transfer manager");
        }

        remapMediator = session.getLookup().lookup(RemapMediator.class);
        if (remapMediator == null) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEOther::init, could not create remap mediator");
        }

        remaps = remapMediator.GetRemaps();
        if (remaps == null) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEOther::init, could not create remaps");
        }

        // register the remaps with the transfer manager
        remapper.AddTransfers(remaps);

        return ok;
    }

    @Override
    protected void dismiss() {
        // Closes the kit channel before the base dismiss. From here on cmd is null, and isRunning
        // is the only method in this class that checks for that.
        cmd.close();
        cmd = null;
        dds = null;
        expectedVersion = null;
        programBuffer = null;

        // Removed only when both exist, since init may have left either of them null.
        if (remapper != null && remaps != null) {
            remapper.RemoveTransfers(remaps);
        }
        remapper = null;
        remapMediator = null;
        remaps = null;

        super.dismiss();
    }

    /**
     * Identity by default; subclasses override it to change the length.
     */
    protected int adjustLengthOfDebugExec(int len) {
        return len;
    }

    /**
     * Called by connectToDebugExec after program memory has been erased and before the debug
     * executive is downloaded again.
     */
    protected abstract boolean fixConfigBitsToTalkToDebugExec();

    @Override
    public long getPC() {
        long pc = -1L;
        IntegerWrap i = new IntegerWrap();
        boolean ok = cmd.getPC(i);
        if (ok) {
            // Masks the int to an unsigned value. For example, a raw value of -1 (0xFFFFFFFF)
            // becomes 4294967295, so only a failed cmd.getPC produces the -1L result.
            pc = (0xFFFFFFFFL & i.get());
        }
        return pc;
    }

    /**
     * Identity by default. Both executive downloads pass their bytes through it before writing.
     */
    protected byte[] adjustBufferForFamily(byte[] byteBuffer) {
        return byteBuffer;
    }

    protected abstract int getLastProgramLocationAddress();
    protected abstract int getProgramSizeInBytes();

    @Override
    public boolean resetTarget() {
        // In debugger mode it halts the target if it is running, then reconnects to the debug
        // executive, which can trigger a download or a full erase. Otherwise it pulses MCLR.
        boolean ok = super.resetTarget();
        if (!ok) {
            return ok;
        }

        // if debug plug
        if (isDebugger()) {
            // halt target if running
            if (running) {
                ok = haltTarget();
            }

            if (ok) {
                ok = connectToDebugExec();
            }
        } else {
            // pulse MCLR
            ok = cmd.setTargetMCLR(false);
            if (ok) {
                ok = cmd.setTargetMCLR(true);
            }
        }
        return ok;
    }

    @Override
    public boolean haltTarget() {
        boolean ok = super.haltTarget();
        if (!ok) {
            return ok;
        }
        // The HALT event and the message are sent only after cmd.halt succeeds.
        ok = cmd.halt();
        if (!ok) {
            logger.log(Level.SEVERE, "SKDEOther::haltTarget: Not able to halt the program");
            return ok;
        }

        Notify(ToolEvent.EVENTS.HALT);
        messageMediator.handleMessage(new Message("Target Halted\n", "Starter Kits", null, false, false), 2);
        return ok;
    }

    @Override
    public boolean runTarget() {
        boolean ok = super.runTarget();
        if (!ok) {
            return ok;
        }

        // Control points are handed to the target first, then breakpoints are applied, and both
        // must finish before cmd.run starts execution.
        controlPointMediator.toTarget();

        // apply breakpoints
        ok = applyBreakpoints();
        if (!ok) {
            logger.log(Level.SEVERE, "SKDEOther::runTarget, could not apply breakpoints");
            return ok;
        }

        // now run
        ok = cmd.run();
        if (ok) {
            running = true;
            logger.log(Level.FINEST, "SKDEOther::runTarget, SKDE running");
            Notify(ToolEvent.EVENTS.RUN);
            messageMediator.handleMessage(new Message("Running Target\n", "Starter Kits", null, false, false), 2);
            // poll for the target halting
            checkForHaltTask = checkForHaltProcessor.post(new CheckForHalt(this, 500));
        }
        return ok;
    }

    /**
     * Hook that reads one remapped address; subclasses may override it.
     */
    protected boolean readRemappedMemory(byte[] buf, long address) {
        return cmd.readDataMemory(buf, (int) address);
    }

    /**
     * If the transfer manager returns no transfers, it does a single direct read into data at
     * address. Otherwise each transfer's buffer is read once for each of its transfer addresses.
     * GetReadData then assembles the results, which are copied into data starting at index 0.
     */
    private boolean readMemoryUsingRemaps(long address, long size, byte[] data) {
        boolean ok = false;
        long totalSize = 0;
        MemoryTransfer[] memTransfers = remapper.GetTransfers(FileRegisters.class, address, size, data);
        if (memTransfers == null) {
            ok = cmd.readDataMemory(data, (int) address);
        } else {
            for (MemoryTransfer mt : memTransfers) {
                // totalSize adds each transfer's buffer once, so two transfers of 4 bytes give 8
                // bytes copied into data.
                totalSize += mt.GetData().length;
                for (long addr : mt.GetTransferAddrs()) {
                    byte[] buf = mt.GetData();
                    ok = readRemappedMemory(buf, addr);
                    if (!ok) {
                        break;
                    }
                }
            }

            if (ok) {
                // The copy depends on ok from the last read attempted.
                System.arraycopy(remapper.GetReadData(memTransfers), 0, data, 0, (int) totalSize);
            }
        }
        return ok;
    }

    /**
     * Hook that writes one remapped address; subclasses may override it.
     */
    protected boolean writeRemappedMemory(byte[] buf, long address) {
        return cmd.writeDataMemory(buf, (int) address);
    }

    /**
     * Write counterpart of readMemoryUsingRemaps. Each transfer's buffer is written to every
     * address that transfer lists, and nothing needs assembling afterwards.
     */
    private boolean writeMemoryUsingRemaps(long address, long size, byte[] data) {
        boolean ok = false;
        MemoryTransfer[] memTransfers = remapper.GetTransfers(FileRegisters.class, address, size, data);
        if (memTransfers == null) {
            ok = cmd.writeDataMemory(data, (int) address);
        } else {
            for (MemoryTransfer mt : memTransfers) {
                for (long addr : mt.GetTransferAddrs()) {
                    byte[] buf = mt.GetData();
                    ok = writeRemappedMemory(buf, addr);
                    if (!ok) {
                        break;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Before init or after dismiss, when cmd is null, it reports not running and returns success
     * instead of failing.
     */
    public boolean isRunning(BooleanWrap running) {
        if (cmd == null) {
            running.set(false);
            return true;
        } else {
            return cmd.isRunning(running);
        }
    }

    public abstract boolean applyBreakpoints();

    @Override
    public long readTargetMemory(com.microchip.mplab.mdbcore.debugger.MDBDebugTool.MEMTYPE type, long address, long size, byte[] data) {
        long bytesRead = 0;
        // Only FILE_REGISTERS are handled; any other type is logged and 0 is returned.
        if (type == com.microchip.mplab.mdbcore.debugger.MDBDebugTool.MEMTYPE.FILE_REGISTERS) {
            byte[] buffer = data;
            if (size != data.length) {
                buffer = new byte[(int)size];
                if (buffer == null) {
                    logger.log(Level.SEVERE, "SKDEOther::readTargetMemory, could not allocate space to read");
                    return bytesRead;
                }
            }
            // On success the count reported is the requested size, not a count returned by the
            // target; on failure it stays 0.
            if (readMemoryUsingRemaps(address, size, data)) {
                bytesRead = size;
            } else {
                logger.log(Level.SEVERE, "SKDEOther::readTargetMemory, could not read from target");
            }
        } else {
            logger.log(Level.SEVERE, "SKDEOther::readTargetMemory, unexpected memory type");
        }

        return bytesRead;
    }

    @Override
    public long writeTargetMemory(com.microchip.mplab.mdbcore.debugger.MDBDebugTool.MEMTYPE type, long address, long size, byte[] data) {
        long bytesWritten = 0;
        // Mirrors readTargetMemory: only FILE_REGISTERS are accepted, and the return is size on
        // success and 0 otherwise.
        if (type == com.microchip.mplab.mdbcore.debugger.MDBDebugTool.MEMTYPE.FILE_REGISTERS) {
            byte[] buffer = data;
            if (size != data.length) {
                buffer = new byte[(int)size];
                if (buffer == null) {
                    logger.log(Level.SEVERE, "SKDEOther::writeTargetMemory, could not allocate space to write");
                    return bytesWritten;
                }
            }
            if (writeMemoryUsingRemaps(address, size, data)) {
                bytesWritten = size;
            } else {
                logger.log(Level.SEVERE, "SKDEOther::writeTargetMemory, could not write to target");
            }
        } else {
            logger.log(Level.SEVERE, "SKDEOther::writeTargetMemory, unexpected memory type");
        }

        return bytesWritten;
    }

    public abstract void getProgramMemory();

    /**
     * Returns null outside the span between init and dismiss.
     */
    public Commands getCmd() {
        return cmd;
    }

    @Override
    public void HoldTargetInReset() {
        // Holds MCLR low until ReleaseTargetFromReset drives it high. The boolean results of both
        // calls are discarded.
        cmd.setTargetMCLR(false);
    }

    @Override
    public void ReleaseTargetFromReset() {
        cmd.setTargetMCLR(true);
    }
}
