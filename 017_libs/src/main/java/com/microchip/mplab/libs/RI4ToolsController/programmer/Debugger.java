/*
 * Base debugger that drives a target through named scripts and raw byte scripts sent over a
 * Commands object, with subclasses supplying memory access, named registers, freeze settings,
 * reset and the version query. setCommands and setDevInfo must be called before the script-based
 * methods, because those fields are dereferenced without checks. enterDebugMode first asks the
 * programmer to prepare the target, then runs EnterDebugMode, confirms the link through getVersion
 * and optionally prepares an emulation header. run, halt, enterDebugMode and isRunning share
 * currentHaltStatus, so isRunning can tell a fresh halt from one it already reported. A trace
 * descriptor sets Tracetype and the trace consumer, which isRunning uses to pull runtime data
 * while polling.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;

public  abstract class  Debugger {

    /**
     * Built from the runtime class, so log entries from a subclass carry the subclass name rather
     * than Debugger.
     */
    final String CLASS_NAME = this.getClass().getName();

    protected Commands commands;
    protected DeviceInfo devInfo;
    /**
     * Replaced on each setDebugExec call; getDebugmExec returns null until the first call.
     */
    protected DebugExec de;
    protected static final RI4Logger logger = RI4Logger.getInstance();
    protected ByteDataClass helper = new ByteDataClass();
    /**
     * Cleared at the start of enterDebugMode and set again only after every step there succeeds,
     * so a failed entry leaves it false.
     */
    protected boolean inDebugMode = false;
    protected Collection<BitSetInfo> freezeInfo;
    /**
     * setDmaReads stores the caller's list reference as given, so later changes to that list
     * affect getDmaReads.
     */
    private List<DmaReadInfo> dmaReads = new ArrayList<DmaReadInfo>();
    protected int getPCSize;
    protected int TOSwidth;

    protected static final int ACK_FOR_HALT = 0xAAAAAAAA;
    protected static final int ACK_FOR_RUN = 0x55555555;
    /**
     * Last halt-status word seen. It starts at the halt value, enterDebugMode resets it to halt, a
     * successful run sets it to the run value, and isRunning overwrites it with whatever word the
     * target reports.
     */
    protected int currentHaltStatus = ACK_FOR_HALT;
    protected static final int ENTER_DEBUG_TIME_OUT = 10000;
    /**
     * Sentinel passed by run() and singleStep(int) to mean "no instruction to feed"; a real
     * instruction whose 64-bit value is -1 cannot be told apart from it.
     */
    protected static final long NO_INSTRUCTION = -1;
    protected ArrayList<TransferInfo> transfersForEnterDebugMode;
    protected MainController controller;
    /**
     * Recorded from the last descriptor sent; the value 9 makes isRunning fetch and forward
     * runtime data on each poll.
     */
    protected short Tracetype;

    /**
     * Sent as a raw script by getRuntimeData, and its two bytes are also what isSwoHeader expects
     * at the start of the reply.
     */
    public static byte[] GET_RUNTIME_DATA_COMMAND = new byte[]{0x1E, (byte) 0x80};
    private Consumer<byte[]> traceConsumer = null;

    /**
     * Number of leading reply bytes that getRuntimeData strips before handing data on.
     */
    protected static final int SWO_HEADER_LENGTH = 6;

    /**
     * The size in bytes of one erase panel of this memory: the row erase size, or eight rows when
     * the row erase size is zero.
     */
    protected static int erasePanelSizeInBytes(MemInfo mi) {
        int eraseSizeInBytes = mi.getRowEraseSizeInBytes();
        // Example: a row erase size of 0 with a row size of 256 bytes yields a panel of 8 * 256 =
        // 2048 bytes.
        if (eraseSizeInBytes == 0) {
            eraseSizeInBytes = 8 * mi.getRowSizeInBytes();
        }
        return eraseSizeInBytes;
    }

    /**
     * Maps each trace control choice to the integer 0, 1 or 2 returned by getOption.
     */
    public enum TraceControlOption {

        TRC_DISABLED(0),
        TRC_ENABLED(1),
        TRC_TIMESTAMP(2);

        private final int option;

        TraceControlOption(int option) {
            this.option = option;
        }

        public int getOption() {
            return this.option;
        }

    }



    /**
     * Only the controller is set here; commands and devInfo stay null until their setters are
     * called.
     */
    public Debugger(MainController controller) {
        this.controller = controller;
        logger.entering(Level.CONFIG, CLASS_NAME, "Debugger");
        getPCSize = 4;
        TOSwidth = 3;
        logger.exiting(Level.CONFIG, CLASS_NAME, "Debugger");
    }

    /**
     * Powers the debug exec.
     */
    public void powerDebug() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "powerDebug");

        int Vdd = 3250;
        int Vpp_op = Vdd;
        int Vpp = Vdd;
        int VppOperation = Vpp;
        // Opcode byte, then three 4-byte fields each holding the low byte, the high byte and two
        // zero bytes, then two trailing bytes. Only 16 bits of each value are kept; for example
        // 3250 = 0x0CB2 is encoded as B2 0C 00 00.
        final byte[] initPowerScript = new byte[]{
            0x40, //OP_CODE
            (byte) (Vdd & 0xFF), // Vdd

            (byte) ((Vdd >> 8) & 0xFF),
            0,

            0,
            (byte) (VppOperation & 0xFF),

            (byte) ((VppOperation >> 8) & 0xFF),
            0,

            0,
            (byte) (Vpp_op & 0xFF),

            (byte) ((Vpp_op >> 8) & 0xFF),
            0,

            0,
            0x42,
            0x43
        };

        // execute the power script
        commands.runScript(0, initPowerScript);

        logger.exiting(Level.CONFIG, CLASS_NAME, "powerDebug");
    }

    /**
     * ShutDown the power system.
     */
    public void shutDownPowerSystem() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "shutDownPowerSystem");

        // A one-byte script; unlike enterDebugMode, no reply status is checked here.
        final byte[] shutDownPowerSystem = new byte[]{
            (byte) 0x44 //OP_CODE
        };

        // execute the script
        commands.runScript(0, shutDownPowerSystem);

        logger.exiting(Level.CONFIG, CLASS_NAME, "shutDownPowerSystem");
    }

    public boolean inDebugMode() {
        return inDebugMode;
    }

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    public void setDevInfo(DeviceInfo devInfo) {
        this.devInfo = devInfo;
    }

    /**
     * The log call reads buf.length, so a null buffer throws NullPointerException before the exec
     * is built; otherwise the method returns true.
     */
    public boolean setDebugExec(MemoryTypes.Type type, long startAddr, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("setDebugExec, add= 0x%x, len=0x%x", startAddr, buf.length));

        de = new DebugExec(buf, startAddr, type);

        logger.exiting(Level.CONFIG, CLASS_NAME, "setDebugExec");
        return true;
    }

    public DebugExec getDebugmExec() {
        return de;
    }

    /**
     *
     * @throws RI4ControllerException
     */
    public void enterDebugMode() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "enterDebugMode");
        inDebugMode = false;

        // The programmer must ready the target first; its failure is rethrown as
        // CouldNotPrepareDUTForDebugging before any debug script runs.
        Programmer p = controller.getProgrammer();

        try {
            p.prepareForDebugging();
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotPrepareDUTForDebugging, ex.getMessage());
        }

        try {
            commands.runScriptBasic(0, "EnterDebugMode", ENTER_DEBUG_TIME_OUT, true);
            CommandResult cr = commands.getLastResult();

            // A non-zero status throws inside this try, so the catch below rewraps it once more as
            // CouldNotEnterDebugMode using the inner message.
            if (cr.getStatus() != 0) {
                logger.log(Level.SEVERE, String.format("EnterDebugMode failed with status of 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, Errors.getString("FATAL_ERROR", String.format("0x%x", cr.getStatus())));
            }

            // The version value is discarded; the call only proves that the debug exec answers,
            // and any failure is turned into CouldNotEnterDebugMode.
            getVersion();

            // prepareHeaderForDebug does nothing in this class, so this step only matters in
            // subclasses that override it.
            if (devInfo.getHeaderInfo().usingEmulationHeader()) {
                // setup the device for debug
                prepareHeaderForDebug();
            }

        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, String.format("EnterDebugMode 2 failed with exception of %s", ex.getMessage()));
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, ex.getMessage());
        }

        inDebugMode = true;
        currentHaltStatus = ACK_FOR_HALT;

        logger.exiting(Level.CONFIG, CLASS_NAME, "enterDebugMode, inDebugMode is true");
    }

    public void ExitDebugMode() throws RI4ControllerException {

    }

    abstract public int getVersion() throws RI4ControllerException;

    /**
     * Returns true whenever getVersion completes; a target not in debug mode shows up as an
     * exception from getVersion, never as false.
     */
    public boolean isTargetInDebugMode() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "isTargetInDebugMode");
        getVersion();
        logger.exiting(Level.CONFIG, CLASS_NAME, "isTargetInDebugMode");
        return true;
    }

    public long getPC() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "getPC");
        long pc = NO_INSTRUCTION;

        commands.runScript(0, "GetPC");
        CommandResult cr = commands.getLastResult();

        byte[] buf = cr.getData();

        // A reply with no data is treated as a failed read instead of returning the NO_INSTRUCTION
        // value.
        if (buf == null) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotGetPC);
        }

        // Reply length picks the width. The masks make the result unsigned, so a 2-byte reply of
        // 0xFFFF gives 65535 rather than -1; lengths other than 2, 3 or 4 are rejected.
        switch (buf.length) {
            case 2:
                pc = helper.ExtractShortFromBuffer(buf, 0, true) & 0xFFFF;
                break;
            case 3:
                // A 3-byte reply is copied into a zero-filled 4-byte buffer so the 4-byte
                // extractor can read it; the fourth byte stays zero.
                byte[] saneBuf = new byte[4];
                System.arraycopy(buf, 0, saneBuf, 0, buf.length);
                pc = helper.ExtractIntFromBuffer(saneBuf, 0, true) & 0xFFFFFFFFL;
                break;
            case 4:
                pc = helper.ExtractIntFromBuffer(buf, 0, true) & 0xFFFFFFFFL;
                break;
            default:
                logger.log(Level.SEVERE, String.format("Returned getPC len of %d is not supported", buf.length));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotGetPC);
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, String.format("getPC = 0x%x", pc));
        return pc;
    }

    /**
     * @return the stack items
     * @throws RI4ControllerException
     */
    public StackSnapshotData getHardwareStack() throws RI4ControllerException {
        // Returns null here, so callers must handle a missing stack unless a subclass overrides
        // this.
        return null;
    }

    public StackSnapshotData getHardwareStackIterative() throws RI4ControllerException {
        return null;
    }

    /**
     * Reports false by default, matching the null results of the two stack getters above.
     */
    public boolean doesDEHaveGetHardwareStack() throws RI4ControllerException {
        return false;
    }

    /**
     * run from current PC
     *
     * @return true if OK
     */
    public boolean run() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "run");
        boolean res = run(NO_INSTRUCTION);

        logger.exiting(Level.CONFIG, CLASS_NAME, "run, res = " + res);
        return res;
    }

    /**
     * Exceptions from the scripts are logged and swallowed, so failure is reported only by a false
     * result.
     */
    public boolean run(long instruction) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("run, instruction = 0x%x", instruction));
        boolean res = false;

        try {
            if (instruction == NO_INSTRUCTION) {
                commands.runScript(0, "Run");
            } else {
                // The 64-bit instruction is split into two 32-bit words; for example
                // 0x0000000112345678 gives low 0x12345678 and high 0x1.
                int lowInstructionWord = (int) instruction;
                int highInstructionWord = (int) (instruction >>> 32);
                commands.runScript(0, "RunUFEX", lowInstructionWord, highInstructionWord);
            }

            CommandResult cr = commands.getLastResult();

            if (cr.getStatus() == 0) {
                res = true;
                // Recording the run value here lets the next isRunning that sees the halt value
                // treat it as a new halt and run PostHalt.
                currentHaltStatus = ACK_FOR_RUN;
            } else {
                logger.log(Level.SEVERE, String.format("Could not run, status = 0x%x", cr.getStatus()));
            }
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not run, exception = " + ex.getMessage());
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "run, res = " + res);
        return res;
    }

    public boolean singleStep(int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("singleStep, flags = 0x%x", flags));

        boolean res = singleStep(flags, NO_INSTRUCTION);

        logger.exiting(Level.CONFIG, CLASS_NAME, "singleStep, res = " + res);
        return res;
    }

    public boolean singleStep(int flags, long instruction) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("singleStep, flags = 0x%x, instruction = 0x%x", flags, instruction));

        boolean res = false;

        try {
            // Bit 1 of flags (value 2) selects the UFEX step, which is the only path that feeds
            // the instruction; other flag bits are ignored.
            if ((flags & 2) != 0) {
                if (instruction == NO_INSTRUCTION) {
                    commands.runScript(0, "SingleStepUFEX");
                } else {
                    int lowInstructionWord = (int) instruction;
                    int highInstructionWord = (int) (instruction >>> 32);

                    commands.runScript(0, "SingleStepUFEX", lowInstructionWord, highInstructionWord);
                }
            } else {
                commands.runScript(0, "SingleStep");
            }

            CommandResult cr = commands.getLastResult();

            // A non-zero status is thrown into the catch below, so it takes the same recovery path
            // as a script exception.
            if (cr.getStatus() != 0) {
                logger.log(Level.SEVERE, "Could not singleStep");
                throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
            }

            res = true;

        } catch (RI4ControllerException ex) {
            // fall back to re-entering debug mode
            commands.runScriptBasic(0, "EnterDebugMode", ENTER_DEBUG_TIME_OUT, true);

            CommandResult cr = commands.getLastResult();

            if (cr.getStatus() != 0) {
                logger.log(Level.SEVERE, "Could not singleStep, exception = " + ex.getMessage());
                throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, ex.getMessage());
            }

            res = true;
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "singleStep, res = " + res);
        return res;
    }

    public boolean setPC(long addr) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "setPC");

        boolean res = false;

        try {
            // Only the low 32 bits of the address are sent; for example 0x100000200 becomes 0x200.
            commands.runScript(0, "SetPC", (int) addr);

            CommandResult cr = commands.getLastResult();

            // The thrown exception is caught just below and rewrapped, so callers see
            // CouldNotSetPC carrying the inner message.
            if (cr.getStatus() != 0) {
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotSetPC);
            }
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not setPC, exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotSetPC, ex.getMessage());
        }

        res = true;

        logger.exiting(Level.CONFIG, CLASS_NAME, "setPC");
        return res;
    }

    /**
     * read
     *
     * @param type
     * @param addr
     * @param buf
     * @return
     */
    abstract public boolean readMem(MemoryTypes.Type type, long addr, byte[] buf) throws RI4ControllerException;

    /**
     * write
     *
     * @param type
     * @param addr
     * @param buf
     * @return
     */
    abstract public boolean writeMem(MemoryTypes.Type type, long addr, byte[] buf) throws RI4ControllerException;

    /**
     * Default does nothing; enterDebugMode calls it only when the device header info reports an
     * emulation header.
     */
    public void prepareHeaderForDebug() throws RI4ControllerException {

    }

    public boolean halt() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "halt");
        boolean res = false;

        // Unlike setPC, a bad status yields false rather than an exception, and currentHaltStatus
        // is left unchanged, so the next isRunning detects the halt.
        commands.runScript(0, "Halt");
        CommandResult cr = commands.getLastResult();

        if (cr.getStatus() == 0) {
            res = true;
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "halt, res = " + Boolean.toString(res));
        return res;
    }

    /**
     * Returns the field as it stands; this class never assigns it, so its value depends on the
     * subclass's setFreezeInfo.
     */
    public Collection<BitSetInfo> getFreezeInfo() {
        return freezeInfo;
    }

    /**
     * Subclasses define how freeze settings reach the target and whether getFreezeInfo reflects
     * them.
     */
    abstract public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException;

    /**
     *
     * @param regName
     * @param buf
     * @return
     */
    abstract public boolean readNamedRegister(String regName, byte[] buf) throws RI4ControllerException;

    /**
     *
     * @param regName
     * @param value
     * @return
     */
    abstract public boolean writeNamedRegister(String regName, byte[] value) throws RI4ControllerException;

    /**
     * Polling method: it forwards trace data when applicable, then reads the halt-status word and
     * updates currentHaltStatus.
     */
    public boolean isRunning() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "isRunning");
        boolean res = true;

        // Runtime data is pulled only for trace type 9 with a consumer set, and before the halt
        // query, so a failed fetch aborts the whole poll with an exception.
        if ((Tracetype == 9) && (traceConsumer != null)) {
            byte[] runtimeData = getRuntimeData();
            if (traceConsumer != null) {
                traceConsumer.accept(runtimeData);
            }
        }

        commands.runScript(0, "GetHaltStatus");
        CommandResult cr = commands.getLastResult();

        if (cr.getStatus() != 0) {
            logger.log(Level.SEVERE, String.format("isRunning, GetHaltStatus returned non-zero value 0x%x", cr.getStatus()));
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("SCRIPT_FAILED_EXPLANATION", "GetHaltStatus", Integer.toString(cr.getStatus())));
        }

        byte[] haltStatusBuf = cr.getData();

        if (haltStatusBuf == null) {
            logger.log(Level.SEVERE, "haltStatusBuf is null");
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("PROTOCOL_FAILURE", "GetHaltStatus", "no status"));
        }

        // The reply must be exactly one 32-bit word; any other length is a protocol failure.
        if (haltStatusBuf.length != 4) {
            logger.log(Level.SEVERE, "haltStatusBuf is not 4");
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("PROTOCOL_FAILURE", "GetHaltStatus", "no status"));
        }

        int haltStatus = helper.ExtractIntFromBuffer(haltStatusBuf, 0, true);

        // Only the exact halt value means stopped; the run value and any other word are reported
        // as running.
        if (haltStatus == ACK_FOR_HALT) {
            res = false;

            // PostHalt runs once per transition into the halted state and only if the script set
            // defines it; repeated polls while halted skip it.
            if ((haltStatus != currentHaltStatus) && commands.hasScript("PostHalt")) {
                commands.runScript(0, "PostHalt");
            }
        }

        // The raw word is stored even when it matches neither value, so a later halt value still
        // counts as a transition.
        currentHaltStatus = haltStatus;

        logger.exiting(Level.CONFIG, CLASS_NAME, "isRunning " + (res ? "yes" : "no"));
        return res;
    }

    public byte[] getRuntimeData() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger", "getRuntimeData");
        // The same two command bytes are sent as the script and then expected back as the first
        // two reply bytes.
        byte[] runtimedataBuf = commands.runScriptWithUpload(0, GET_RUNTIME_DATA_COMMAND, -1);
        if (runtimedataBuf == null) {
            logger.log(Level.SEVERE, "runtimedataBuf is null");
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("PROTOCOL_FAILURE", "getRuntimeData", "no data"));
        }
        // A reply shorter than six bytes makes this length negative, which Java rejects with
        // NegativeArraySizeException before the header check.
        byte[] runtimedataBufNoHeader = new byte[runtimedataBuf.length - SWO_HEADER_LENGTH];


        // Only the first two header bytes are checked; the other four are dropped unchecked. For
        // example, a 10-byte reply yields 4 bytes of data.
        if (isSwoHeader(runtimedataBuf) == false) {
            throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, Errors.getString("PROTOCOL_FAILURE", "getRuntimeData", "wrong header"));
        }

        System.arraycopy(runtimedataBuf, SWO_HEADER_LENGTH, runtimedataBufNoHeader, 0, runtimedataBufNoHeader.length);

        logger.exiting(Level.CONFIG, "Debugger", "getRuntimeData ");
        return runtimedataBufNoHeader;
    }

    public void setDmaReads(List<DmaReadInfo> reads) {
        dmaReads = reads;
    }

    /**
     * Reads len bytes of file-register memory into a fresh zero-filled buffer; the boolean result
     * of the typed read is not consulted.
     */
    public byte[] readMem(long addr, int len) throws RI4ControllerException {
        byte[] buf = new byte[len];
        readMem(MemoryTypes.Type.FileRegs, addr, buf);
        return buf;
    }

    /**
     * Results are keyed by start address, so two entries with the same address leave only the
     * later read; a HashMap keeps no order.
     */
    public Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
        Map<Long, byte[]> DmaReadData = new HashMap<Long, byte[]>();

        for (DmaReadInfo dmaReaditem : dmaReads) {
            long addr = dmaReaditem.getAddress();
            int len = dmaReaditem.getSize();
            byte[] dmaData = readMem(addr, len);
            DmaReadData.put(addr, dmaData);
        }
        return DmaReadData;
    }

    /**
     * Checks if the buffer starts with the SWO header.
     *
     * @param runtimebuf
     * @return
     */
    public boolean isSwoHeader(byte[] runtimebuf) {
        boolean status = false;
        if ((runtimebuf[0] == GET_RUNTIME_DATA_COMMAND[0]) && runtimebuf[1] == GET_RUNTIME_DATA_COMMAND[1]) {
            status = true;
        }
        return status;
    }

    /**
     * Passing null stops isRunning from fetching and forwarding runtime data.
     */
    public void setTraceConsumer(Consumer<byte[]> consumer) {
        traceConsumer = consumer;
    }

    /**
     * Subclasses define how the target is reset.
     */
    abstract public void reset() throws RI4ControllerException;



    public static void dump(MemoryTypes.Type type, long start, byte[] buf) {
        final int CHUNK_SIZE = 16;

        String s = String.format("Dump 0x%x, type = %s", start, type.toString());
        logger.log(Level.FINEST, s);

        // Full 16-byte lines come first, then one shorter line; for example 40 bytes give 2 full
        // lines and a line of 8, and an empty buffer logs an empty string.
        int chunks = buf.length / CHUNK_SIZE;
        int leftOvers = buf.length - chunks * CHUNK_SIZE;

        StringBuilder sb = new StringBuilder();
        int i;

        for (i = 0; i < chunks; i++) {
            for (int j = 0; j < CHUNK_SIZE; j++) {
                sb.append(String.format(" %02x", buf[i * CHUNK_SIZE + j]));
            }
            sb.append("\n");
        }

        if (leftOvers != 0) {
            for (int j = 0; j < leftOvers; j++) {
                // i has already reached chunks after the loop above, so leftover bytes start at
                // offset chunks * 16.
                sb.append(String.format(" %02x", buf[i * CHUNK_SIZE + j]));
            }
            sb.append("\n");
        }

        logger.log(Level.FINEST, sb.toString());
    }

    /**
     *
     * @throws RI4ControllerException
     */
    public void testCallBack() throws RI4ControllerException {

    }

    /**
     *
     * @param address
     * @return
     * @throws RI4ControllerException
     */
    protected byte readSFR8(long address) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("readSFR8, addr = 0x%x", address));

        byte[] valBuffer = new byte[1];

        // Each SFR helper reads or writes file-register memory and turns a false result from the
        // subclass into FatalError, so callers get either a value or an exception.
        if (!readMem(MemoryTypes.Type.FileRegs, address, valBuffer)) {
            logger.log(Level.SEVERE, "Error readMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, String.format("readSFR, val = 0x%x", valBuffer[0]));

        return valBuffer[0];
    }

    /**
     *
     * @param address
     * @param value
     * @throws RI4ControllerException
     */
    protected void writeSFR8(long address, byte value) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("writeSFR8, addr = 0x%x, value = 0x%x", address, value));

        byte[] valBuffer = new byte[1];

        valBuffer[0] = value;

        if (!writeMem(MemoryTypes.Type.FileRegs, address, valBuffer)) {
            logger.log(Level.SEVERE, "Error writeMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "writeSFR8");
    }

    /**
     *
     * @param address
     * @return
     * @throws RI4ControllerException
     */
    protected short readSFR16(long address) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("readSFR16, addr = 0x%x", address));

        byte[] valBuffer = new byte[2];

        if (!readMem(MemoryTypes.Type.FileRegs, address, valBuffer)) {
            logger.log(Level.SEVERE, "Error readMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        // The byte order is whatever the helper's extractor applies for the flag passed, matching
        // readSFR32.
        short res = helper.ExtractShortFromBuffer(valBuffer, 0, true);

        logger.exiting(Level.CONFIG, CLASS_NAME, String.format("readSFR16, val = 0x%x", res));

        return res;
    }

    /**
     *
     * @param address
     * @param value
     * @throws RI4ControllerException
     */
    protected void writeSFR16(long address, short value) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("writeSFR16, addr = 0x%x, value = 0x%x", address, value));

        byte[] valBuffer = new byte[2];

        // The short is placed in the 2-byte buffer by the helper's encoder before the write.
        helper.AddToByteBuf(valBuffer, value, 0);

        if (!writeMem(MemoryTypes.Type.FileRegs, address, valBuffer)) {
            logger.log(Level.SEVERE, "Error writeMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "writeSFR16");
    }

    /**
     *
     * @param address
     * @return
     * @throws RI4ControllerException
     */
    protected int readSFR32(long address) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("readSFR32, addr = 0x%x", address));

        byte[] valBuffer = new byte[4];

        if (!readMem(MemoryTypes.Type.FileRegs, address, valBuffer)) {
            logger.log(Level.SEVERE, "Error readMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        int res = helper.ExtractIntFromBuffer(valBuffer, 0, true);

        logger.exiting(Level.CONFIG, CLASS_NAME, String.format("readSFR32, val = 0x%x", res));

        return res;
    }

    /**
     *
     * @param address
     * @param value
     * @throws RI4ControllerException
     */
    protected void writeSFR32(long address, int value) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, String.format("writeSFR32, addr = 0x%x, value = 0x%x", address, value));

        byte[] valBuffer = new byte[4];

        helper.AddToByteBuf(valBuffer, value, 0);

        if (!writeMem(MemoryTypes.Type.FileRegs, address, valBuffer)) {
            logger.log(Level.SEVERE, "Error writeMem");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        logger.exiting(Level.CONFIG, CLASS_NAME, "writeSFR32");
    }

    /**
     * Held only for callers and subclasses; enterDebugMode in this class does not read it.
     */
    public ArrayList<TransferInfo> getTransfersForEnterDebugMode() {
        return transfersForEnterDebugMode;
    }

    public void setTransfersForEnterDebugMode(ArrayList<TransferInfo> transfersForEnterDebugMode) {
        this.transfersForEnterDebugMode = transfersForEnterDebugMode;
    }

    /**
     * Breakpoint support is absent at this level; it throws the unchecked
     * UnsupportedOperationException, not RI4ControllerException.
     */
    public long setSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Default does nothing; a subclass can override it for targets that need a CPU selected.
     */
    public void selectCPU() throws RI4ControllerException {

    }


    /**
     * Trace state as last sent to the tool, used to decide whether a new descriptor must be sent.
     */
    private boolean isTraceEnabled = false;


    public void setTraceDescriptor(TraceDescriptor descriptor) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger", "setTraceDescriptor");

        // Any positive enabled field counts as a request to turn trace on.
        boolean nextTraceState = traceEnabledShortToBoolean(descriptor);

        // Nothing is sent when trace is already off and the descriptor also asks for off, so an
        // off request is sent only to turn off active trace.
        if (isTraceEnabled || nextTraceState) {
            // Type 1 forces trace on and rewrites the descriptor's enabled field to 1 before it is
            // serialized. For example, if trace is on and a type-1 descriptor asks for off, trace
            // stays on.
            if (descriptor.getType() == 1) {
                nextTraceState = true;
                descriptor.setEnabled(traceEnabledBooleanToShort(nextTraceState));
            }
            isTraceEnabled = nextTraceState;
            sendTraceDescriptor(descriptor);
        }
        // The consumer is replaced on every call, including when no descriptor was sent; an empty
        // Optional clears it.
        setTraceConsumer(descriptor.getTraceConsumer().orElse(null));
        logger.exiting(Level.CONFIG, "Debugger", "setTraceDescriptor");
    }

    

    private void sendTraceDescriptor(TraceDescriptor descriptor) throws RI4ControllerException {
        byte[] traceControlScriptNew = descriptor.getMemberByteData();
        // The type is recorded before the script runs, so Tracetype and isTraceEnabled reflect the
        // new descriptor even if sending it throws.
        Tracetype = descriptor.getType();
        commands.runScript(0, traceControlScriptNew);       
    }

    /**
     * this method reads the number of registers which belong to peripherals
     * (SFRs)
     *
     * @param data
     * @param id0
     * @param nRegs
     * @throws java.lang.Exception
     */
    public void ReadRegRange(byte[] data, int id0, int nRegs) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * writes the number of registers which belong to peripherals (SFRs)
     *
     * @param data
     * @param id0
     * @param nRegs
     * @throws java.lang.Exception
     */
    public void WriteRegRange(byte[] data, int id0, int nRegs) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Like the software breakpoint method, these hardware breakpoint methods throw
     * UnsupportedOperationException unless a subclass overrides them.
     */
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setHardwareDataBreakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");

    }

    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");

    }

    public boolean getTraceEnabled() {
        return isTraceEnabled;
    }

    public short getTraceType() {
        return Tracetype;
    }



    /**
     * Zero and negative values both count as disabled.
     */
    private boolean traceEnabledShortToBoolean(TraceDescriptor descriptor) throws RI4ControllerException {
        return descriptor.getEnabled() > 0;
    }

    private short traceEnabledBooleanToShort(boolean enable) throws RI4ControllerException {
        return (short) (enable ? 1 : 0);
    }
}
