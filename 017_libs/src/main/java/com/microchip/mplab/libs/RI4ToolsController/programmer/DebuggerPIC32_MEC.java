package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Debugger for the MEC parts. It overrides reset, debug entry and software breakpoints; all other
 * behaviour comes from DebuggerPIC32.
 */
public class DebuggerPIC32_MEC extends DebuggerPIC32 {

    /**
     * This is static, so all instances share it. reset() and enterDebugMode() recompute it before
     * they use it.
     */
    static int USBxxx_App_Start_Addr = 0;	// start address of the application
    /**
     * OR-ed onto the app memory start address to form the PC target. For example, 0x1D000000 |
     * 0xA0000001 gives 0xA0000001 | 0x1D000000 = 0xBD000001.
     */
    static int Virtual_to_Physical_Converter = 0xA0000001;

    // instruction sizes used by setSoftwareBreakpoint()
    protected int Mmips_Instruction_Size = 2;
    protected int Mips_Instruction_Size = 4;
    protected int Mmips_Sw = 0x46C0;

    public DebuggerPIC32_MEC(MainController controller) {
        super(controller);

        // Replaces the NMMR base address set by the superclass before any read of nmmrs.
        PIC32MZ_NMMR_Addr = 0xBFBFFC64;
    }

    @Override
    public void reset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "reset");
        MemInfo Meminfo_AppMem = devInfo.getMemInfo()[MemoryTypes.Type.AppMem.ordinal()];		// get application memory info
        // The long result is cast to int, which keeps only the low 32 bits.
        USBxxx_App_Start_Addr = (int) (Meminfo_AppMem.getStartAddr() | Virtual_to_Physical_Converter);		// start address | converter mask

        Programmer programmer = controller.getProgrammer();
        // Forces the programming side to initialise again before it is next used after this reset.
        programmer.state = Programmer.ProgrammingState.NotInitialized;				// do not keep the programming section init'd
        commands.runScript(0, "ResetandBoot");		// run reset script to put the device in the correct state of running the user application

        // The debug executive has to be in place before EnterDebugMode runs and before the PC is
        // set.
        programmer.programDebugExec();							// set up the debug executive
        commands.runScript(0, "EnterDebugMode");		// run the debug prep script to put the chip in a known debug state
        setPC(USBxxx_App_Start_Addr);							// put the pc at the user application start address

        // The NMMRs are read here, so needToReadNMMRs is cleared to avoid a second read.
        readMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);// read the nmmr's
        needToReadNMMRs = false;
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerPIC32", "reset");
    }

    @Override
    public void enterDebugMode() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASS_NAME, "enterDebugMode");
        MemInfo Meminfo_AppMem = devInfo.getMemInfo()[MemoryTypes.Type.AppMem.ordinal()];		// get application memory info
        USBxxx_App_Start_Addr = (int) (Meminfo_AppMem.getStartAddr() | Virtual_to_Physical_Converter);		// start address | converter mask

        // Stays false if any step below throws. It becomes true only at the very end.
        inDebugMode = false;		// set the debug mode flag to false until we succeed

        Programmer programmer = controller.getProgrammer();

        try {
            // prepare for debugging
            programmer.prepareForDebugging();
        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
            // The preparation failure is rethrown as CouldNotPrepareDUTForDebugging, keeping the
            // original message.
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotPrepareDUTForDebugging, ex.getMessage());
        }

        try {
            // run the debug prep script to put the chip in a known debug state
            commands.runScriptBasic(0, "EnterDebugMode", 10000, true);

            // an exception or a non-zero status means that we could not enter debug mode
            CommandResult cr = commands.getLastResult();
            // The script can return without throwing and still report failure through a non-zero
            // status.
            if (cr.getStatus() != 0) {
                // status failed
                logger.log(Level.SEVERE, String.format("EnterDebugMode failed with status of 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, Errors.getString("FATAL_ERROR", String.format("0x%x", cr.getStatus())));
            }

            getVersion();	// read version


        } catch (RI4ControllerException ex) {
            logger.log(Level.SEVERE, String.format("EnterDebugMode 2 failed with exception of %s", ex.getMessage()));
            // This also catches the exception thrown above for a bad status, so every failure in
            // this block reaches the caller as CouldNotEnterDebugMode.
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, ex.getMessage());
        }

        readMem(MemoryTypes.Type.FileRegs, PIC32MZ_NMMR_Addr, nmmrs);	// read the nmmr's

        // if we are live connecting, we should NOT set the pc - we just want to keep what it is originally.
        if (!controller.getBasicInfo().isLiveConnecting()) {
            // Skipped when live connecting, so a running target keeps its own PC.
            setPC(USBxxx_App_Start_Addr);				// put the pc at the user application start address
        }
        inDebugMode = true;					// set the debug mode flag
        currentHaltStatus = 0xAAAAAAAA;				// set the working halt status
        logger.exiting(Level.CONFIG, CLASS_NAME, "enterDebugMode, inDebugMode is true");
    }

    /*
     * Set Software breakpoint
     *
     * @param Addr Absolute address of instruction
     * @param Instruction New Instruction
     * @param flags unused
     * @return the instruction that was overwritten
     * @throws RI4ControllerException
     */
    @Override
    public long setSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32", "setSoftwareBreakpoint");
        // ReadDeviceParameters script sets several variables
        commands.runScript(0, "ReadDeviceParameters");
        CommandResult cr = commands.getLastResult();

        byte[] devIDBuffer = cr.getData();

        if (devIDBuffer == null || devIDBuffer.length == 0) {

            logger.log(Level.SEVERE, "parameter buffer returned null or length 0");

            throw new RI4ControllerException(RI4EnumExceptions.CouldNotInitialize);
        }

        // row size is the first word of the parameters
        int rowSizeInBytes = helper.ExtractIntFromBuffer(devIDBuffer, 0, true);

        logger.log(Level.CONFIG, String.format("Setting rowSizeInBytes to 0x%x", rowSizeInBytes));
        // set row size (w/o latches in bytes)
        devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].setRowSizeInBytes(rowSizeInBytes);

        // memory is read on an instruction boundary
        int instruction_size = Mips_Instruction_Size;

        // Rounds the address down to a 4-byte boundary. For example, Addr 0x1006 gives panelEdge
        // 0x1004.
        int panelEdge = (int) (Addr / instruction_size * instruction_size);
        // Reads two instructions (8 bytes), so a 4-byte word at any offset from 0 to 3 still fits
        // in the buffer.
        int readSize = instruction_size * 2;

        byte[] panelData = deReadPgmMem(panelEdge, readSize);

        if (panelData == null || panelData.length < readSize) {
            throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength, "Read Failed");
        }

        int instOffset = (int) (Addr - panelEdge);
        // The 4-byte instruction must lie entirely inside the data that was read.
        if (instOffset < 0 || instOffset + 4 > panelData.length) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Invalid Address, Instruction Offset");
        }

        // The old word is taken before it is overwritten, because it is the value returned to the
        // caller.
        int oldInst = helper.ExtractIntFromBuffer(panelData, instOffset, true);

        helper.AddToByteBuf(panelData, (int) Instruction, instOffset);

        // All 8 bytes are written back, including the untouched neighbouring instruction.
        deWritePgmMem(panelEdge, panelData);

        byte[] readmem_vrfy = deReadPgmMem(panelEdge, readSize);

        // A readback of the whole region must match exactly. Otherwise the breakpoint is treated
        // as not set.
        if (!Arrays.equals(readmem_vrfy, panelData)) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Write Failed");
        }

        logger.exiting(Level.CONFIG, "DebuggerPIC32", "setSoftwareBreakpoint");
        return (0xFFFFFFFF & oldInst);
    }

    /**
     * Read program memory from the current device
     *
     * Runs the ReadRAM script
     *
     * @param startAddr starting address
     * @param len bytes to read
     * @return buffer of data read
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException
     */
    private byte[] deReadPgmMem(int startAddr, int len) throws RI4ControllerException {

        // Returns whatever the ReadRAM script uploads. The caller checks the length.
        return commands.runScriptWithUpload(0, "ReadRAM", len, startAddr, len);
    }

    /**
     * Write program memory to the current device
     *
     * Runs the WriteRAM script
     *
     * @param startAddr Starting address to write to
     * @param pgmData Program Data to be written.
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException
     */
    private void deWritePgmMem(int startAddr, byte[] pgmData) throws RI4ControllerException {

        // use the generic scriptable program
        commands.runScriptWithDownload(0, "WriteRAM", pgmData, startAddr, pgmData.length);
    }
}
