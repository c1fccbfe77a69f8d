/*
 * Drives a PIC32 starter kit through a Commands32 channel to program, read, erase, run, step, halt
 * and reset the target, and to read or write its CPU registers, CP0 registers, file registers and
 * peripheral memory. init must run first: it creates cmd, looks up the program, boot and
 * configuration memory models and the address translator, and sizes one flat byte buffer per
 * memory so programTarget and readTarget can move whole images between those models and the device
 * through the get and put copy methods. Running arms hardware breakpoint slots from the emulation
 * memory image, and halting, or a poll that finds the core stopped, clears them again. Every
 * device call that throws Commands32Exception ends in bailOut, which raises one KILL event until
 * the next connect or init. haltTarget and isRunning synchronize on this object so polling and
 * halting do not interleave.
 */
package com.microchip.mplab.mdbcore.skde32.main;

import com.microchip.crownking.Pair;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.DBase;
import com.microchip.mplab.mdbcore.skde.SKDEBase;
import com.microchip.mplab.mdbcore.skde32.commands.Commands32;
import com.microchip.mplab.mdbcore.skde32.commands.Helper;

import java.awt.Color;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class SKDEPIC32 extends SKDEBase implements InOut {

    /**
     * Device command channel, created in init and set back to null in dismiss; isRunning treats
     * null as a stopped target, while the other device methods dereference it directly and so need
     * init to have run.
     */
    protected Commands32 cmd = null;
    /**
     * Memory models looked up from the session in init; each describes the component memories that
     * the matching flat buffer below mirrors.
     */
    protected ProgramMemory programMemory = null;
    protected BootMemory bootMemory = null;
    protected ConfigurationBits configMemory = null;
    /**
     * Flat copy of all program memory components, sized in init to the sum of component sizes and
     * indexed by address minus programMemoryStarts; the boot and config buffer and start pairs
     * below follow the same layout.
     */
    protected byte[] programMemoryBuffer = null;
    /**
     * Lowest component base address, -1 until init runs.
     */
    protected long programMemoryStarts = -1L;
    protected byte[] bootMemoryBuffer = null;
    protected long bootMemoryStarts = -1L;
    protected byte[] configMemoryBuffer = null;
    protected long configMemoryStarts = -1L;
    /**
     * Erase and write granularity in bytes: program sizes are rounded up to a multiple of it, and
     * erase counts are byte lengths divided by it, so 8192 bytes erase 2 units.
     */
    protected static int PIC32_PROGRAM_CHUNK = 4096;
    /**
     * Value of the register at BMXUPBA_ADDRESS read by saveBMX, kept as an unsigned 32-bit number
     * so restoreBMX can write it back after programming or reading.
     */
    protected long savedBMXUPBA = -1L;
    /**
     * Values saved by saveBMXDUDBA_BMXDUPBA around each file register access and written back by
     * restoreBMXDUDBA_BMXDUPBA.
     */
    protected long savedBMXDUDBA = -1L;
    protected long savedBMXDUPBA = -1L;
    /**
     * Physical addresses of the three registers the save and restore helpers read and rewrite; all
     * three lie at or above 0x1F88_0000, the window that readPeripheralMemory reads in one call.
     */
    protected static long BMXUPBA_ADDRESS = 0x1F88_2050L;
    protected static long BMXDUDBA_ADDRESS = 0x1F88_2020L;
    protected static long BMXDUPBA_ADDRESS = 0x1F88_2030L;
    /**
     * Size of the general purpose register range, second minus first of the device's GPR pair;
     * init sets it and the file register helpers pass it as both replacement register values.
     */
    protected long fileRegSize = -1L;
    /**
     * Byte and int conversion helper, replaced in init and cleared in dismiss.
     */
    protected Helper helper = new Helper();
    /**
     * One EmulationMemoryRange per hardware breakpoint slot, built by initEmulationMemoryBuffers;
     * applyBreakpoints loads the device from them and removeAllBreakpoints clears each slot's
     * control word.
     */
    private EmulationMemoryRange[] emulWrites = null;
    /**
     * Six program breakpoint slots and no data slots, so emulWrites has six entries.
     */
    private static int NUM_PGM_BPS = 6;
    private static int NUM_DATA_BPS = 0;
    /**
     * Consulted by resetTarget to decide whether to halt before the reset.
     */
    private boolean running = false;
    /**
     * Byte offsets inside each 48-byte breakpoint range; applyBreakpoints divides them by 4 to
     * index the same fields in the int view, so 24 maps to int 6 and 40 to int 10.
     */
    private static int BP_ADDRESS = 0;
    private static int BP_MASK = 8;
    private static int BP_CONTROL = 24;
    private static int BP_COMPLEX_CONTROL = 32;
    private static int BP_PASS_COUNTER = 40;
    /**
     * Bit 24 of DEVCFG0, which fixConfigBits forces to 1 when it is clear.
     */
    private static int CONFIG_BWP_MASK = 1 << 24;
    /**
     * Two-bit field in DEVCFG1 (bits 9 and 8); fixConfigBits replaces the values 00 and 11 with
     * CONFIG_OSC_SAFE, that is 10.
     */
    private static int CONFIG_OSC_MASK = 1 << 9 | 1 << 8; //0x300
    private static int CONFIG_OSC_SAFE = 1 << 9; // 0x200
    /**
     * Session tool properties read at the end of init; the whatToProgram entry chooses which
     * memories programTarget and readTarget touch.
     */
    private Properties toolProperties = null;
    /**
     * Property key and its three recognised values; any other value, a missing key or null
     * properties makes both programTarget and readTarget handle every memory.
     */
    private static String WHAT_TO_PROGRAM_KEY = "whatToProgram";
    private static String WHAT_TO_PROGRAM_VALUE_ALL = "all";
    private static String WHAT_TO_PROGRAM_VALUE_INTERNAL = "internal";
    private static String WHAT_TO_PROGRAM_VALUE_BOOTCONFIG = "bootConfig";
    /**
     * Guards bailOut so only one KILL event is raised; cleared by the constructor, connect and
     * init.
     */
    private boolean bailedOut = false;
    /**
     * Virtual/physical address translator from the session, used to find the host image word at
     * the PC and to turn breakpoint addresses into virtual ones.
     */
    protected VATT vatt;
 
    @Override
    public void puts(String message) {
        // Forwards target output text unchanged to the message mediator under the DBPRINTF tag at
        // level 2.
        messageMediator.handleMessage(new Message(message, "DBPRINTF", null, false, false), 2);
    }

    @Override
    public String reads(int len) {
        // Shows a modal Swing input dialog naming the requested length; the answer is returned as
        // typed and is not cut to len.
        String input = JOptionPane.showInputDialog(String.format("Starter kit is requesting up to %d characters:", len));
        if ( input == null ){
            // Cancelling the dialog yields null, which becomes an empty string so the caller
            // always gets a non-null value.
            input = "";
        }
        return input;
    }

    /**
     * Byte offset of each configuration word inside configMemoryBuffer; the registers lie in
     * reverse order, DEVCFG3 at 0 up to DEVCFG0 at 12.
     */
    private enum ConfigBitsRegister {
        DEVCFG0(12),
        DEVCFG1(8),
        DEVCFG2(4),
        DEVCFG3(0);
        int offset;
        ConfigBitsRegister(int offset){
            this.offset = offset;
        }
        private int getOffset(){
            return offset;
        }

    };
   
 
    /**
     * Body is empty, so the trace calls in connect, ReleaseTargetFromReset and dismiss produce no
     * output.
     */
    private  void debugMessageBox(String s){
    }

    /**
     * Only hands the collaborators to the base class; the command channel and buffers are set up
     * later by init.
     */
    public SKDEPIC32(Assembly session, MPLABCommTool tool, DBase dbase) {
        super(session, tool, dbase);
        bailedOut = false;
    }

    @Override
    public boolean connect(Debugger.CONNECTION_TYPE type) {
        boolean ok = false;
        bailedOut = false;
        try {
            super.connect(type);
            debugMessageBox("SDKE::connect, about to run cmd.open");
            long mask = device.getDeviceIDMask();
            long id = device.getDeviceIDValue();
            ok = cmd.open(mask, id);
            debugMessageBox("SDKE::connect, after cmd.open. App should be stoppped. Result = " + (ok ? "OK" : "Failed"));
            if (ok) {
                boolean done = false;
                int tries = 0;
                while (!done) {
                    logger.log(Level.FINEST, "SKDEPIC32::connect, SKDE is there");
                    if (cmd.wait_for_debug_entry(3000).equals(Commands32.Status.Success))
                    {
                        logger.log(Level.FINEST, "SKDEPIC32::connect, SKDE in debug mode");
                        done = true;
                    } else {
                        logger.log(Level.SEVERE, "SKDEPIC32::connect, SKDE cannot enter debug mode");
                        // The counter reaches 1 on the first failed wait, which erases the chip
                        // and retries, and 2 on the second, which sends the error message and
                        // returns false.
                        if (++tries > 1)
                        {
                            messageMediator.handleMessage(new Message("Error: cannot enter debug mode\n", "Starter Kits", null, false, false), 2);
                            ok = false;
                            done = true;
                        } else {
                            // Erasing the whole chip before the retry removes whatever program is
                            // on it, so a connect that needs the retry leaves the device blank.
                            cmd.erase_chip();
                        }  
                    }
                }
            } else {
                logger.log(Level.FINEST, "SKDEPIC32::connect, SKDE not there");
            }
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::connect, communication exception");
            bailOut();
        }

        return ok;
    }

    @Override
    protected int getMinimumSize(byte[] buffer) {
        int minSize = super.getMinimumSize(buffer);
        if ((minSize % PIC32_PROGRAM_CHUNK) != 0) {
            minSize = ((minSize / PIC32_PROGRAM_CHUNK) + 1) * PIC32_PROGRAM_CHUNK;
        }
        return minSize;
    }

    /**
     * Edits configMemoryBuffer in place before it is written, so it must run after getConfigMemory
     * has filled the buffer. DEVCFG0 loses bit 31 and gets bit 24 set if clear; DEVCFG1 gets its
     * oscillator field forced to 10 when it reads 00 or 11. Each forced change is announced with a
     * warning message, except the bit 31 clear, which is silent.
     */
    protected void fixConfigBits() {
        int devcfg0 = helper.ExtractIntFromBuffer(configMemoryBuffer, ConfigBitsRegister.DEVCFG0.getOffset(), true);

        // Remove flash program protect bit
        devcfg0 &= 0x7FFFFFFF;
        // Example: after bit 31 is cleared, a devcfg0 of 0x00FFFFFF has bit 24 clear and becomes
        // 0x01FFFFFF.
        if ((devcfg0 & CONFIG_BWP_MASK) == 0) {
            messageMediator.handleMessage(new Message("WARNING: Boot Flash Write Protect set to safe default value\n", "Starter Kits", null, false, false), 2);
            devcfg0 |= CONFIG_BWP_MASK;
        }
        // Writes the modified word back at the same offset so the later merge and write see the
        // adjusted value.
        helper.AddToByteBuf(configMemoryBuffer, devcfg0, ConfigBitsRegister.DEVCFG0.getOffset());

        int devcfg1 = helper.ExtractIntFromBuffer(configMemoryBuffer, ConfigBitsRegister.DEVCFG1.getOffset(), true);
        // Example: devcfg1 0x00000300 has both field bits set, so it is cleared to 0x00000000 and
        // then set to 0x00000200; a field of 01 or 10 is left as is.
        if (((devcfg1 & CONFIG_OSC_MASK) == 0) || ((devcfg1 & CONFIG_OSC_MASK) == CONFIG_OSC_MASK)) {
            messageMediator.handleMessage(new Message("WARNING: Primary Oscillator Configuration set to safe default value\n", "Starter Kits", null, false, false), 2);
            devcfg1 &= ~CONFIG_OSC_MASK;
            devcfg1 |= CONFIG_OSC_SAFE;
        }

        helper.AddToByteBuf(configMemoryBuffer, devcfg1, ConfigBitsRegister.DEVCFG1.getOffset());
    }

    /**
     * Concatenates boot then config bytes into one array that programTarget writes from
     * bootMemoryStarts, so the config words land on the device right after the boot bytes; that
     * placement matches the config addresses only when configMemoryStarts equals bootMemoryStarts
     * plus the boot buffer length.
     */
    protected byte[] mergeBootAndConfigMemories() {
        byte[] res = new byte[bootMemoryBuffer.length + configMemoryBuffer.length];
        System.arraycopy(bootMemoryBuffer, 0, res, 0, bootMemoryBuffer.length);
        System.arraycopy(configMemoryBuffer, 0, res, bootMemoryBuffer.length, configMemoryBuffer.length);
        return res;
    }

    @Override
    public boolean programTarget() {
        boolean ok = false;
        messageMediator.handleMessage(new Message("Programming Target...\n", "Starter Kits", null, false, false), 2);

        try {
            saveBMX(0);
            boolean eraseChip = false, doBootAndConfig = false, doProgram = false, propertiesOk = false;
            // A null property set or a missing key leaves propertiesOk false and so selects all
            // memories below.
            if (toolProperties != null && toolProperties.containsKey(WHAT_TO_PROGRAM_KEY)) {
                String whatToProgram = toolProperties.getProperty(WHAT_TO_PROGRAM_KEY);
                propertiesOk = true;
                if (whatToProgram.equals(WHAT_TO_PROGRAM_VALUE_ALL)) {
                    doBootAndConfig = doProgram = true;
                } else if (whatToProgram.equals(WHAT_TO_PROGRAM_VALUE_BOOTCONFIG)) {
                    doBootAndConfig = true;
                } else if (whatToProgram.equals(WHAT_TO_PROGRAM_VALUE_INTERNAL)) {
                    doProgram = true;
                } else {
                    propertiesOk = false;
                }
            }

            if (!propertiesOk) {
                logger.log(Level.SEVERE, "SKDEPIC32::programTarget, not properties found for tool");
                messageMediator.handleMessage(new Message("No properties found for project. Programming all memories\n", "Starter Kits", null, false, false), 2);
                doBootAndConfig = doProgram = true;
            }

            // if we're going to do both boot/config and program, do a quick erase
            if (doBootAndConfig && doProgram) {
                eraseChip = true;
            }

            // All buffers are loaded and config bits adjusted even when only one region is
            // programmed; fixConfigBits has to follow getConfigMemory, since that copy would
            // overwrite the adjusted words.
            getBootMemory();
            getConfigMemory();
            fixConfigBits();
            getProgramMemory();

            byte[] bootAndConfig = mergeBootAndConfigMemories();

            if (eraseChip) {
                messageMediator.handleMessage(new Message("Erasing device\n", "Starter Kits", null, false, false), 2);
                cmd.erase_chip();
            }

            if (doBootAndConfig) {
                if (!eraseChip) {
                    messageMediator.handleMessage(new Message("Erasing boot and config memory\n", "Starter Kits", null, false, false), 2);
                    // Addresses are masked to their low 29 bits, for example 0x9FC00000 becomes
                    // 0x1FC00000; the erase count is the merged length divided by 4096, rounded
                    // down.
                    cmd.flash_erase(bootMemoryStarts & 0x1fffffff, bootAndConfig.length / PIC32_PROGRAM_CHUNK);
                }
                messageMediator.handleMessage(new Message("Writing boot and config memory\n", "Starter Kits", null, false, false), 2);
                // Object size 1 with a count in bytes writes the whole merged array in one call.
                cmd.write_pmem(bootMemoryStarts & 0x1fffffff, bootAndConfig, 1, bootAndConfig.length);
            }

            if (doProgram) {
                // Size comes from getMinimumSize, rounded up to whole 4096-byte chunks, and both
                // the erase count and the write length use it.
                int sizeToProgram = getMinimumSize(programMemoryBuffer);
                if (!eraseChip) {
                    messageMediator.handleMessage(new Message("Erasing program memory\n", "Starter Kits", null, false, false), 2);
                    cmd.flash_erase(programMemoryStarts & 0x1fffffff, sizeToProgram / PIC32_PROGRAM_CHUNK);
                }
                messageMediator.handleMessage(new Message("Writing program memory\n", "Starter Kits", null, false, false), 2);
                cmd.write_pmem(programMemoryStarts & 0x1fffffff, programMemoryBuffer, 1, sizeToProgram);
            }
            // BMXUPBA gets its saved value back before the core is reset.
            restoreBMX();
            cmd.pic32_reset();
            // Only an explicit Failure status is reported here, as a message; the method still
            // returns true.
            if (cmd.wait_for_debug_entry(3000).equals(Commands32.Status.Failure))
            {
                messageMediator.handleMessage(new Message("Could not enter debug mode.\n", "Starter Kits", Color.BLACK, false, false), 3);
            }
            ok = true;
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::programTarget, communication exception");
            bailOut();
        }

        if (ok) {
            messageMediator.handleMessage(new Message("Programming succesfully completed.\n", "Starter Kits", Color.BLACK, false, false), 3);
        }
        return ok;
    }

    @Override
    public boolean readTarget() {
        boolean ok = false;
        messageMediator.handleMessage(new Message("Reading Target...\n", "Starter Kits", null, false, false), 2);
        Notify(ToolEvent.EVENTS.UPLOAD_START);

        try {
            saveBMX(0);
            boolean doBootAndConfig = false, doProgram = false, propertiesOk = false;
            if (toolProperties != null && toolProperties.containsKey(WHAT_TO_PROGRAM_KEY)) {
                String whatToProgram = toolProperties.getProperty(WHAT_TO_PROGRAM_KEY);
                propertiesOk = true;
                if (whatToProgram.equals(WHAT_TO_PROGRAM_VALUE_ALL)) {
                    doBootAndConfig = doProgram = true;
                } else if (whatToProgram.equals(WHAT_TO_PROGRAM_VALUE_BOOTCONFIG)) {
                    doBootAndConfig = true;
                } else if (whatToProgram.equals(WHAT_TO_PROGRAM_VALUE_INTERNAL)) {
                    doProgram = true;
                } else {
                    propertiesOk = false;
                }
            }

            if (!propertiesOk) {
                logger.log(Level.SEVERE, "SKDEPIC32::readTarget, not properties found for tool");
                messageMediator.handleMessage(new Message("No properties found for project. Reading all memories\n", "Starter Kits", null, false, false), 2);
                doBootAndConfig = doProgram = true;
            }

            if (doBootAndConfig) {
                messageMediator.handleMessage(new Message("Reading boot and config memory\n", "Starter Kits", null, false, false), 2);
                // The put call must follow each read so the model receives the bytes just read;
                // lengths are the full buffer sizes set up in init.
                cmd.read_pmem(bootMemoryStarts & 0x1fffffff, bootMemoryBuffer, 1, bootMemoryBuffer.length);
                putBootMemory();
                cmd.read_pmem(configMemoryStarts & 0x1fffffff, configMemoryBuffer, 1, configMemoryBuffer.length);
                putConfigMemory();
            }

            if (doProgram) {
                messageMediator.handleMessage(new Message("Reading program memory\n", "Starter Kits", null, false, false), 2);
                cmd.read_pmem(programMemoryStarts & 0x1fffffff, programMemoryBuffer, 1, programMemoryBuffer.length);
                putProgramMemory();
            }
            restoreBMX();
            ok = true;
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::readTarget, communication exception");
            bailOut();
        }
        if (ok) {
            messageMediator.handleMessage(new Message("Reading succesfully completed.\n", "Starter Kits", Color.BLACK, false, false), 3);
        }
        Notify(ToolEvent.EVENTS.UPLOAD_DONE);
        return ok;
    }

    @Override
    public boolean runTarget() {
        boolean ok = super.runTarget();
        if (!ok) {
            return ok;
        }
        // singleStepTarget clears the same 0x10 bit that is set below, so the step happens with it
        // clear and the run with it set.
        ok = singleStepTarget();
        if (!ok)
        {
            return ok;
        }

        controlPointMediator.toTarget();
        try {
            applyBreakpoints();
            // Read-modify-write keeps every other bit of that word; only 0x10 is set.
            int val = cmd.read_word(0xFF300000);
            val |= 0x10;
            cmd.write_word(0xFF300000, val);
            cmd.proc_run();
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::runaTarget, communication exception");
            bailOut();
        }
        if (ok) {
            // if we were able to run, notify listeners
            logger.log(Level.FINEST, "SKDEPIC32::runTarget, SKDE running");
            Notify(ToolEvent.EVENTS.RUN);
            messageMediator.handleMessage(new Message("Running Target\n", "Starter Kits", null, false, false), 2);
            // post the checkForHalt which will be scheduled to run at some interval later in the future
            checkForHaltTask = checkForHaltProcessor.post(new SKDEBase.CheckForHalt(this, 20));
        }
        return ok;
    }

    //Method to check for PIC32 compiler generated SWBP at current PC.
    //If found, the PC is moved past it.
    protected boolean CheckForCompilerGeneratedSWBP() {
        // Looks in the host-side program memory image, not on the device, at the physical address
        // of the current PC. A read error leaves MemWord at Long.MAX_VALUE, which can never equal
        // the 32-bit pattern, so the check reports false. On a match the PC is advanced by 4
        // bytes, one instruction, and singleStepTarget skips its real step.
        long PC = getPC();
        long MemWord = Long.MAX_VALUE;

        long PhysicalPC = vatt.GetPhysicalAddress(PC);
        boolean SWBPFound = false;

        try {
            MemWord = programMemory.GetPhysicalMemory().ReadWord(PhysicalPC);
        } catch (Exception Ex) {
            MemWord = Long.MAX_VALUE;
        }
        if (MemWord == 0x7000_003FL /*PIC32 SWBP instruction*/) {
            SetPC(PC + 4);
            SWBPFound = true;
        }
        return SWBPFound;
    }

    @Override
    public boolean singleStepTarget() {
        boolean ok = false;
        try {
            int val = cmd.read_word(0xFF300000);
            val &= ~0x10;
            cmd.write_word(0xFF300000, val);
            if (!CheckForCompilerGeneratedSWBP()) {
                cmd.single_step();
            }
            ok = true;
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::singleStepTarget, communication exception");
            bailOut();
        }
        return ok;
    }

    @Override
    public boolean eraseTarget() {
        boolean ok = false;
        try {
            if (cmd.wait_for_debug_entry(3000).equals(Commands32.Status.Success) && cmd.erase_chip().equals(Commands32.Status.Success))
            {
                ok = true;
            }
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::eraseTarget, communication exception");
            bailOut();
        }

        return ok;
    }

    @Override
    public boolean haltTarget() {
        if (connectionType != null && connectionType.equals(Debugger.CONNECTION_TYPE.PROGRAMMER)) {
            logger.log(Level.FINE, "SKDEPIC32::haltTarget, ignoring since in programmer mode");
            return true;
        }
        
        boolean res = false;
        try {
            synchronized (this) {
                super.haltTarget();
                if (cmd.getEJTAGState() == 2) {
                    cmd.proc_stop();
                    removeAllBreakpoints();
                } else {
                    BooleanWrap bw = new BooleanWrap(false);
                    cmd.isRunning(bw, false);
                    cmd.proc_stop();
                    removeAllBreakpoints();
                }
                res = true;
            }
        } catch (Commands32.Commands32Exception ex) {
            res = false;
            logger.log(Level.SEVERE, "SKDEPIC32::haltTarget, communication exception");
            bailOut();
        }
        Notify(ToolEvent.EVENTS.HALT);
        messageMediator.handleMessage(new Message("Target Halted\n", "Starter Kits", null, false, false), 2);
        return res;
    }

    @Override
    public boolean resetTarget() {
        boolean ok = super.resetTarget();
        if (!ok) {
            return ok;
        }
        try {

            if (isDebugger()) {
                if (running) {
                    ok = haltTarget();
                }
                cmd.pic32_reset();
                if (cmd.wait_for_debug_entry(3000).equals(Commands32.Status.Failure))
                {
                    logger.log(Level.SEVERE, "SKDEPIC32::resetTarget, could not enter debug mode");
                    messageMediator.handleMessage(new Message("Error: cannot enter debug mode after releasing mclr\n", "Starter Kits", null, false, false), 2);
                }
            } else
                cmd.mclr_send(true);
        } catch (Commands32.Commands32Exception ex) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::resetTarget, communication exception");
            bailOut();
        }
        return ok;
    }

    @Override
    public long getPC() {
        if (connectionType != null && connectionType.equals(Debugger.CONNECTION_TYPE.PROGRAMMER)) {
            logger.log(Level.FINE, "SKDEPIC32::getPC, ignoring since in programmer mode");
            return -1;
        }
        long pc = -1;
        try {
            pc = cmd.read_pc();
        } catch (Commands32.Commands32Exception ex) {
            pc = -1;
            logger.log(Level.SEVERE, "SKDEPIC32::getPC, communication exception");
            bailOut();
        }
        return pc;
    }

    @Override
    public long readTargetMemory(MDBDebugTool.MEMTYPE type, long address, long size, byte[] data) {
        if (connectionType != null && connectionType.equals(Debugger.CONNECTION_TYPE.PROGRAMMER)) {
            logger.log(Level.FINE, "SKDEPIC32::readTargetMemory, ignoring since in programmer mode");
            return 0;
        }
        long res = 0;
        try {
            switch (type) {
                case NMMR:
                    res = readNMMRMemory(address, (int) size, data);
                    break;
                case FILE_REGISTERS:
                    res = readFileRegisters(address, (int) size, data);
                    break;
                case PERIPHERAL_MEMORY:
                    res = readPeripheralMemory(address, (int) size, data);
                    break;
                default:
                    logger.log(Level.SEVERE, "SKDEPIC32::readTargetMemory, unknown memory type: " + type.toString());
                    res = 0;
            }
        } catch (Commands32.Commands32Exception ex) {
            res = 0;
            logger.log(Level.SEVERE, "SKDEPIC32::readTargetMemory, communication exception");
            bailOut();
        }
        return res;

    }

    @Override
    public long writeTargetMemory(MDBDebugTool.MEMTYPE type, long address, long size, byte[] data) {
        long res = 0;
        try {
            switch (type) {
                case NMMR:
                    writeNMMRMemory(address, (int) size, data);
                    res = size;
                    break;
                case FILE_REGISTERS:
                    writeFileRegisters(address, (int) size, data);
                    res = size;
                    break;
                case PERIPHERAL_MEMORY:
                    writePeripheralMemory(address, (int) size, data);
                    res = size;
                    break;
                default:
                    logger.log(Level.SEVERE, "SKDEPIC32::writeTargetMemory, unknown memory type: " + type.toString());
                    res = 0;
            }
        } catch (Commands32.Commands32Exception ex) {
            res = 0;
            logger.log(Level.SEVERE, "SKDEPIC32::writeTargetMemory, communication exception");
            bailOut();
        }
        return res;
    }

    @Override
    public void HoldTargetInReset() {
        try {
            cmd.pic32_reset();
            if (cmd.wait_for_debug_entry(3000).equals(Commands32.Status.Failure))
            {
                logger.log(Level.SEVERE, "SKDEPIC32::HoldTargetInReset, could not enter debug mode");
                messageMediator.handleMessage(new Message("Error: cannot enter debug mode after releasing mclr\n", "Starter Kits", null, false, false), 2);
            }
        } catch (Commands32.Commands32Exception ex) {
            logger.log(Level.SEVERE, "SKDEPIC32::HoldTargetInReset, communication exception");
            bailOut();
        }
    }

    @Override
    public void ReleaseTargetFromReset() {
        super.runTarget();
        debugMessageBox("SDKE::ReleaseTargetFromReset, about to run cmd.proc_run");
        try {
            cmd.proc_run();
        } catch (Commands32.Commands32Exception ex) {
            logger.log(Level.SEVERE, "SKDEPIC32::ReleaseTargetFromReset, communication exception");
           bailOut();
        }
        debugMessageBox("SDKE::ReleaseTargetFromReset, after cmd.proc_run. App should be running");
    }

    @Override
    protected boolean init() {
        boolean ok = false;
        bailedOut = false;
        ok = super.init();
        if (!ok) {
            return ok;
        }

        ok = false;
        Pair<Long, Long> p = device.getGPRRange();
        // Example: a GPR pair of (0xA0000000, 0xA0008000) gives 0x8000.
        fileRegSize = p.second - p.first;

        if (cmd != null) {
            logger.log(Level.SEVERE, "SKDEPIC32::init, cmd is not null");
        }
        assert cmd == null;
        helper = new Helper();
        // This object, which implements InOut, is passed as both the second and the third
        // argument.
        cmd = new Commands32(tool, this, this, toolExec, messageMediator);
        if (cmd == null) {
            logger.log(Level.SEVERE, "SKDEPIC32::init, could not create Commands");
            return ok;
        }
        assert cmd != null;

        programMemory = session.getLookup().lookup(ProgramMemory.class);
        if (programMemory == null) {
            logger.log(Level.SEVERE, "SKDEPIC32::init, could not look up ProgramMemory");
            return ok;
        }

        bootMemory = session.getLookup().lookup(BootMemory.class);
        if (bootMemory == null) {
            logger.log(Level.SEVERE, "SKDEPIC32::init, could not look up BootMemory");
            return ok;
        }

        configMemory = session.getLookup().lookup(ConfigurationBits.class);
        if (configMemory == null) {
            logger.log(Level.SEVERE, "SKDEPIC32::init, could not look up ConfigurationBits");
            return ok;
        }

        vatt = session.getLookup().lookup(VATT.class);
        if (vatt == null) {
            logger.log(Level.SEVERE, "SKDEPIC32::init, could not look up VATT");
            return ok;
        }

        ok = initProgramMemoryBuffers();
        if (!ok) {
            return ok;
        }
        ok = initBootMemoryBuffers();
        if (!ok) {
            return ok;
        }
        ok = initConfigMemoryBuffers();
        if (!ok) {
            return ok;
        }
        initEmulationMemoryBuffers();
        // Read only after every other step has succeeded; a null result makes both programTarget
        // and readTarget handle all memories.
        toolProperties = session.GetToolProperties();
        return ok;
    }

    private boolean initProgramMemoryBuffers() {

        boolean ok = true;
        long lowestAddress = Long.MAX_VALUE;
        int totalSize = 0;
        for (ComponentMemory mem : programMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            if (address < lowestAddress) {
                lowestAddress = address;
            }
            totalSize += mem.Size();
        }
        programMemoryStarts = lowestAddress;
        programMemoryBuffer = new byte[totalSize];
        if (programMemoryBuffer == null) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::initProgramMemoryBuffers, could not allocate program memory buffer of size 0x" + Integer.toHexString(totalSize));
        }
        return ok;
    }

    private boolean initBootMemoryBuffers() {
        // Same origin and length rule as initProgramMemoryBuffers, applied to the boot memory
        // components.
        boolean ok = true;
        long lowestAddress = Integer.MAX_VALUE;
        int totalSize = 0;
        for (ComponentMemory mem : bootMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            if (address < lowestAddress) {
                lowestAddress = address;
            }
            totalSize += mem.Size();
        }
        bootMemoryStarts = lowestAddress;
        bootMemoryBuffer = new byte[totalSize];
        if (bootMemoryBuffer == null) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::initBootMemoryBuffers, could not allocate boot memory buffer of size 0x" + Integer.toHexString(totalSize));
        }
        return ok;
    }

    private boolean initConfigMemoryBuffers() {
        // Same origin and length rule as initProgramMemoryBuffers, applied to the configuration
        // memory components.
        boolean ok = true;
        long lowestAddress = Integer.MAX_VALUE;
        int totalSize = 0;
        for (ComponentMemory mem : configMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            if (address < lowestAddress) {
                lowestAddress = address;
            }
            totalSize += mem.Size();
        }
        configMemoryStarts = lowestAddress;
        configMemoryBuffer = new byte[totalSize];
        if (configMemoryBuffer == null) {
            ok = false;
            logger.log(Level.SEVERE, "SKDEPIC32::initConfigMemoryBuffers, could not allocate config memory buffer of size 0x" + Integer.toHexString(totalSize));
        }
        return ok;
    }

    public void getProgramMemory() {
        // Copies each component's buffer from the model into programMemoryBuffer at its offset
        // from programMemoryStarts; programTarget calls it before writing the device.
        for (ComponentMemory mem : programMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            System.arraycopy(mem.GetBuffer(), 0, programMemoryBuffer, (int) (address - programMemoryStarts), (int) mem.Size());
        }
    }

    public void putProgramMemory() {
        // Reverse of getProgramMemory: copies from the flat buffer into the array each component's
        // GetBuffer returns, which readTarget uses after a device read.
        for (ComponentMemory mem : programMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            System.arraycopy(programMemoryBuffer, (int) (address - programMemoryStarts), mem.GetBuffer(), 0, (int) mem.Size());
        }
    }

    public void getBootMemory() {
        // Boot counterpart of getProgramMemory, using bootMemoryStarts as the origin.
        for (ComponentMemory mem : bootMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            System.arraycopy(mem.GetBuffer(), 0, bootMemoryBuffer, (int) (address - bootMemoryStarts), (int) mem.Size());
        }
    }

    public void putBootMemory() {
        // Boot counterpart of putProgramMemory.
        for (ComponentMemory mem : bootMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            System.arraycopy(bootMemoryBuffer, (int) (address - bootMemoryStarts), mem.GetBuffer(), 0, (int) mem.Size());
        }
    }

    public void getConfigMemory() {
        // Config counterpart of getProgramMemory; fixConfigBits works on the bytes this copies.
        for (ComponentMemory mem : configMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            System.arraycopy(mem.GetBuffer(), 0, configMemoryBuffer, (int) (address - configMemoryStarts), (int) mem.Size());
        }
    }

    public void putConfigMemory() {
        // Config counterpart of putProgramMemory.
        for (ComponentMemory mem : configMemory.GetPhysicalMemory().GetMemoryModel().GetComponentMemories()) {
            long address = mem.BaseAddress();
            System.arraycopy(configMemoryBuffer, (int) (address - configMemoryStarts), mem.GetBuffer(), 0, (int) mem.Size());
        }
    }

    private void saveBMX(long newValue) throws Commands32.Commands32Exception {
        // Reads the 32-bit register at BMXUPBA_ADDRESS, keeps it in savedBMXUPBA, then writes
        // newValue over it. Callers pair it with restoreBMX; a second call before restoring would
        // replace the saved value with newValue.
        byte[] temp = new byte[4];
        // save UPBA
        readPeripheralMemory(BMXUPBA_ADDRESS, 4, temp);
        savedBMXUPBA = helper.ExtractIntFromBuffer(temp, 0, true);
        // Masking removes sign extension from the int, so a register value of 0x80000000 is kept
        // as 2147483648 rather than a negative long.
        savedBMXUPBA &= 0xFFFFFFFFL;
        helper.AddToByteBuf(temp, (int) newValue, 0);
        // Uses write_pmem directly with object size 4 and count 1, where restoreBMX goes through
        // writePeripheralMemory; both end in one 4-byte word write.
        cmd.write_pmem(BMXUPBA_ADDRESS, temp, 4, 1);
    }

    private void restoreBMX() throws Commands32.Commands32Exception {
        // Writes back the value saved by saveBMX, narrowed to int for the byte conversion.
        byte[] temp = new byte[4];
        helper.AddToByteBuf(temp, (int) savedBMXUPBA, 0);
        writePeripheralMemory(BMXUPBA_ADDRESS, 4, temp);
    }

    private void saveBMXDUDBA_BMXDUPBA(long dv, long pv) throws Commands32.Commands32Exception {
        // Same save-and-replace pattern as saveBMX for two registers, each written through
        // writePeripheralMemory after its earlier value is kept.
        byte[] temp = new byte[4];
        // save the DUDBA
        readPeripheralMemory(BMXDUDBA_ADDRESS, 4, temp);
        savedBMXDUDBA = helper.ExtractIntFromBuffer(temp, 0, true);
        savedBMXDUDBA &= 0xFFFFFFFFL;
        helper.AddToByteBuf(temp, (int) dv, 0);
        writePeripheralMemory(BMXDUDBA_ADDRESS, 4, temp);
        // save DUPBA
        readPeripheralMemory(BMXDUPBA_ADDRESS, 4, temp);
        savedBMXDUPBA = helper.ExtractIntFromBuffer(temp, 0, true);
        savedBMXDUPBA &= 0xFFFFFFFFL;
        helper.AddToByteBuf(temp, (int) pv, 0);
        writePeripheralMemory(BMXDUPBA_ADDRESS, 4, temp);
    }

    private void restoreBMXDUDBA_BMXDUPBA() throws Commands32.Commands32Exception {
        // Writes back both saved values; the one temp array serves both because each value is
        // fully placed in it before its own write.
        byte[] temp = new byte[4];
        helper.AddToByteBuf(temp, (int) savedBMXDUDBA, 0);
        writePeripheralMemory(BMXDUDBA_ADDRESS, 4, temp);
        helper.AddToByteBuf(temp, (int) savedBMXDUPBA, 0);
        writePeripheralMemory(BMXDUPBA_ADDRESS, 4, temp);
    }

    private int readFileRegisters(long address, int size, byte[] data) throws Commands32.Commands32Exception {
        // Brackets every read with saveBMXDUDBA_BMXDUPBA(fileRegSize, fileRegSize) and the
        // matching restore. The address 0x1F88_9000 is answered without reading, leaving data
        // unchanged. Word-aligned requests go straight to physical memory; others are widened to
        // whole words and the wanted bytes copied out. Returns size in every case.
        saveBMXDUDBA_BMXDUPBA(fileRegSize, fileRegSize);

        if (address == 0x1F88_9000) {
            logger.log(Level.SEVERE, "SKDEPIC32::readFileRegisters, 0x1F889000");
            restoreBMXDUDBA_BMXDUPBA();
            return size;
        } else if (address % 4 == 0 && size % 4 == 0) {
            this.readMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, address, data, 1, size);
        } else {
            // Example: address 0x10000006, size 5 gives newStart 0x10000004 and newEnd 0x1000000B,
            // rounded to 0x1000000C, so 8 bytes are read and 5 copied from offset 2.
            long newStart = address & ~0x3;
            long newEnd = address + size;
            // round the end up to the next multiple of 4
            if (newEnd % 4 != 0) {
                newEnd &= ~0x3;
                newEnd = newEnd + 4;
            }
            int newSize = (int) (newEnd - newStart);
            byte[] newData = new byte[newSize];
            this.readMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, newStart, newData, 1, newSize);
            System.arraycopy(newData, (int) (address - newStart), data, 0, size);
        }
        restoreBMXDUDBA_BMXDUPBA();
        return size;
    }

    private void writeFileRegisters(long address, int size, byte[] data) throws Commands32.Commands32Exception {
        // Writes the bytes as given with object size 1, no widening, inside the same register save
        // and restore as the read path.
        saveBMXDUDBA_BMXDUPBA(fileRegSize, fileRegSize);
        writeMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, address, data, 1, size);
        restoreBMXDUDBA_BMXDUPBA();
    }

    private int readPeripheralMemory(long address, int size, byte[] data) throws Commands32.Commands32Exception {
        // Reads 4-byte words, so size is expected to be a multiple of 4 and any remainder is
        // dropped. A range wholly below 0x1F81_0000 or starting at or above 0x1F88_0000 is read in
        // one call. A range starting below 0x1F81_0000 and ending past it is split: the part below
        // is read, the region from 0x1F81_0000 to 0x1F88_0000 is left as is in data, and anything
        // from 0x1F88_0000 up is read separately. A start inside that middle region reads nothing.
        // The return value is always size.
        int res = size;
        long srcOffset = address;
        if (address < 0x1F81_0000L) {
            if (address + size <= 0x1F81_0000L) {
                this.readMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, srcOffset, data, 4, size / 4);
            } else {
                // break up
                long aAddr, bAddr;
                int aSize,bSize;
                aAddr = address;
                bAddr = address + size;
                aSize = (int) (0x1F81_0000L - aAddr);
               this.readMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, aAddr, data, 4, aSize / 4);
                if (bAddr >= 0x1F88_0000L) {
                    bSize = (int) (bAddr - 0x1F88_0000L);
                    bAddr = 0x1F88_0000L;
                    int gap = 0x7_0000;
                    byte[] bBuf = new byte[bSize];
                    this.readMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, bAddr, bBuf, 4, bSize / 4);
                    // Example: address 0x1F80FFF0, size 0x70020: aSize is 0x10, the end 0x1F880010
                    // gives bSize 0x10, and bBuf lands at data offset 0x70000 + 0x10, which equals
                    // 0x1F880000 minus the start address.
                    System.arraycopy(bBuf, 0, data, gap+aSize, bSize);
                }
            }
        } else if (address >= 0x1F88_0000L) { // we're at address or above
            this.readMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, srcOffset, data, 4, size / 4);
        }
        return res;
    }

    private void writePeripheralMemory(long address, int size, byte[] data) throws Commands32.Commands32Exception {
        // Writes whole 4-byte words only, size / 4 of them, with no address window checks.
        this.writeMemory(MDI_MEMORY_TYPE.MDIMIPPHYSICAL, address, data, 4, size / 4);
    }

    private void initEmulationMemoryBuffers() {
        // Creates six 48-byte ranges at 0xFF301100, 0xFF301200 and onward in steps of 0x100, so
        // slot 2 sits at 0xFF301300; the data loop would add 56-byte ranges from 0xFF302100 but
        // runs zero times with NUM_DATA_BPS at 0.
        emulWrites = new EmulationMemoryRange[(NUM_PGM_BPS + NUM_DATA_BPS)];
        int x, i;
        for (i = 0; i < NUM_PGM_BPS; i++) {
            emulWrites[i] = new EmulationMemoryRange(0xFF30_1100L + 0x100 * i, 48);
        }
        for (x = 0; x < NUM_DATA_BPS; x++) {
            emulWrites[i++] = new EmulationMemoryRange(0xFF30_2100L + 0x100 * x, 56);
        }
    }

    @Override
    public boolean isRunning(BooleanWrap running) {
        boolean ok = false;
        synchronized (this) {
            try {
                if (cmd == null) {
                    running.set(false);
                    return true;
                }
                ok = cmd.isRunning(running, true);
                if (!running.get()) {
                    this.removeAllBreakpoints();
                }
            } catch (Commands32.Commands32Exception ex) {
                ok = false;
                logger.log(Level.SEVERE, "SKDEPIC32::isRunning, communication exception");
                bailOut();
            }
            return ok;
        }
    }

    private void removeAllBreakpoints() throws Commands32.Commands32Exception {
        // Writes 0 to the control word of each slot and leaves address, mask and counters alone;
        // applyBreakpoints rewrites all five fields before the next run.
        for (int i = 0; i < emulWrites.length; i++) {
            long startAddress = emulWrites[i].getAddress() & 0xFFFFFFFFL;
            cmd.write_word(startAddress + BP_CONTROL, 0);
        }
    }

    /**
     * Register or memory space selector for readMemory and writeMemory; the three memory kinds
     * share one path to the program memory commands.
     */
    enum MDI_MEMORY_TYPE {

        MDIMIPCPU,
        MDIMIPPC,
        MDIMIPHILO,
        MDIMIPCP0,
        MDIMIPPHYSICAL,
        MDIMIPGVIRTUAL,
        MDIMIPVIRTUAL
    }

    public void readMemory(MDI_MEMORY_TYPE type, long srcOffset, byte[] buffer, int objectSize, int count) throws Commands32.Commands32Exception {

        // Masks the offset to an unsigned 32-bit value, then dispatches. The CP0, HILO and PC
        // spaces return one 32-bit value placed at buffer[0..3]; a different objectSize*count is
        // logged and asserted, but the single value is still read. CPU registers are read count at
        // a time from the given register index, and the three memory spaces become one read_pmem
        // with the caller's object size and count.
        srcOffset = srcOffset & 0xFFFFFFFFL;
        switch (type) {
            case MDIMIPCP0:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::readMemory, MDIMIPCP0 size not multiple of 4");
                }
                assert (objectSize * count == 4);
                int cp0 = cmd.read_CP0((int) srcOffset);
                helper.AddToByteBuf(buffer, cp0, 0);
                break;
            case MDIMIPCPU:
                cmd.read_cpuregs(buffer, (int) srcOffset, count);
                break;
            case MDIMIPHILO:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::readMemory, MDIMIPHILO size not multiple of 4");
                }
                assert (objectSize * count == 4);
                int hl = cmd.read_hilo((int) srcOffset);
                helper.AddToByteBuf(buffer, hl, 0);
                break;
            case MDIMIPPC:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::readMemory, MDIMIPPC size not multiple of 4");
                }
                assert (objectSize * count == 4);
                long pc = cmd.read_pc();
                helper.AddToByteBuf(buffer, (int) pc, 0);
                break;
            case MDIMIPPHYSICAL:
            case MDIMIPGVIRTUAL:
            case MDIMIPVIRTUAL:
                cmd.read_pmem(srcOffset, buffer, objectSize, count);
                break;
        }
    }

    public void writeMemory(MDI_MEMORY_TYPE type, long dstOffset, byte[] buffer, int objectSize, int count) throws Commands32.Commands32Exception {
        // Mirror of readMemory: single-value spaces take the int at buffer[0..3], the PC space
        // ignores dstOffset, CPU registers are written count at a time, and the memory spaces
        // become one write_pmem. For CPU writes only objectSize == 4 is asserted, so
        // multi-register writes pass.
        dstOffset = dstOffset & 0xFFFFFFFFL;
        switch (type) {
            case MDIMIPCP0:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::writeMemory, MDIMIPCP0 size not multiple of 4");
                }
                assert (objectSize * count == 4);
                int cp0 = helper.ExtractIntFromBuffer(buffer, 0, true);
                cmd.write_CP0((int) dstOffset, cp0);
                break;
            case MDIMIPCPU:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::writeMemory, MDIMIPCPU size not multiple of 4");
                }
                assert (objectSize == 4);
                cmd.write_cpuregs(buffer, (int) dstOffset, count);
                break;
            case MDIMIPHILO:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::writeMemory, MDIMIPHILO size not multiple of 4");
                }
                assert (objectSize * count == 4);
                int hl = helper.ExtractIntFromBuffer(buffer, 0, true);
                cmd.write_hilo((int) dstOffset, hl);
                break;
            case MDIMIPPC:
                if (objectSize * count != 4) {
                    logger.log(Level.SEVERE, "SKDEPIC32::writeMemory, MDIMIPPC size not multiple of 4");
                }
                assert (objectSize * count == 4);
                int pc = helper.ExtractIntFromBuffer(buffer, 0, true);
                cmd.write_pc(pc);
                break;
            case MDIMIPPHYSICAL:
            case MDIMIPGVIRTUAL:
            case MDIMIPVIRTUAL:
                cmd.write_pmem(dstOffset, buffer, objectSize, count);
                break;
        }

    }

    /**
     * One row of the NMMR table: the byte address a caller uses, the register number or offset
     * passed on, and the register space. The NMMR readers and writers access the offset field
     * directly rather than through its getter.
     */
    private class NMMRMapping {

        private int address;
        private int offset;
        private MDI_MEMORY_TYPE type;

        public int getAddress() {
            return address;
        }

        public int getOffset() {
            return offset;
        }

        public MDI_MEMORY_TYPE getType() {
            return type;
        }

        public NMMRMapping(int address, int offset, MDI_MEMORY_TYPE type) {
            this.address = address;
            this.offset = offset;
            this.type = type;
        }
    }

    /**
     * Indexed by byte address / 4, so row i covers address 4*i: rows 0 to 31 are CPU registers 0
     * to 31, rows 32 to 287 are CP0 entries, and rows 288 and 289 are the two HILO entries, 1 then
     * 0. Rows whose offset has bit 15 set (32768 or more) read as zero and ignore writes; the
     * others name a register, for example row 39 at 0x9C gives CP0 number 7.
     */
    private NMMRMapping[] NMMRMaps = {
        // CPU
        new NMMRMapping(0x00000000, 0, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000004, 1, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000008, 2, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000000C, 3, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000010, 4, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000014, 5, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000018, 6, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000001C, 7, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000020, 8, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000024, 9, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000028, 10, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000002C, 11, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000030, 12, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000034, 13, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000038, 14, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000003C, 15, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000040, 16, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000044, 17, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000048, 18, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000004C, 19, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000050, 20, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000054, 21, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000058, 22, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000005C, 23, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000060, 24, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000064, 25, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000068, 26, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000006C, 27, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000070, 28, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x00000074, 29, MDI_MEMORY_TYPE.MDIMIPCPU),
        new NMMRMapping(0x00000078, 30, MDI_MEMORY_TYPE.MDIMIPCPU), new NMMRMapping(0x0000007C, 31, MDI_MEMORY_TYPE.MDIMIPCPU),
        // CP0
        new NMMRMapping(0x00000080, 32768, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000084, 32769, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000088, 32770, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000008C, 32771, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000090, 32772, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000094, 32773, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000098, 32774, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000009C, 7, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000A0, 8, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000A4, 9, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000A8, 32778, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000AC, 11, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000B0, 12, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000B4, 13, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000B8, 14, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000BC, 15, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000C0, 16, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000C4, 17, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000C8, 32786, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000CC, 32787, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000D0, 32788, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000D4, 32789, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000D8, 32790, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000DC, 23, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000E0, 24, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000E4, 32793, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000E8, 32794, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000EC, 32795, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000F0, 32796, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000F4, 32797, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000000F8, 30, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000000FC, 31, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000100, 32800, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000104, 32801, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000108, 32802, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000010C, 32803, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000110, 32804, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000114, 32805, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000118, 32806, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000011C, 32807, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000120, 32808, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000124, 32809, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000128, 32810, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000012C, 32811, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000130, 44, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000134, 32813, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000138, 32814, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000013C, 47, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000140, 48, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000144, 32817, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000148, 32818, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000014C, 32819, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000150, 32820, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000154, 32821, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000158, 32822, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000015C, 55, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000160, 32824, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000164, 32825, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000168, 32826, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000016C, 32827, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000170, 32828, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000174, 32829, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000178, 32830, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000017C, 32831, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000180, 32832, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000184, 32833, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000188, 32834, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000018C, 32835, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000190, 32836, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000194, 32837, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000198, 32838, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000019C, 32839, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001A0, 32840, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001A4, 32841, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001A8, 32842, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001AC, 32843, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001B0, 76, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001B4, 32845, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001B8, 32846, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001BC, 32847, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001C0, 80, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001C4, 32849, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001C8, 32850, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001CC, 32851, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001D0, 32852, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001D4, 32853, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001D8, 32854, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001DC, 87, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001E0, 32856, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001E4, 32857, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001E8, 32858, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001EC, 32859, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001F0, 32860, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001F4, 32861, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000001F8, 32862, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000001FC, 32863, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000200, 32864, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000204, 32865, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000208, 32866, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000020C, 32867, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000210, 32868, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000214, 32869, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000218, 32870, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000021C, 32871, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000220, 32872, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000224, 32873, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000228, 32874, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000022C, 32875, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000230, 108, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000234, 32877, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000238, 32878, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000023C, 32879, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000240, 112, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000244, 32881, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000248, 32882, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000024C, 32883, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000250, 32884, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000254, 32885, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000258, 32886, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000025C, 119, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000260, 32888, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000264, 32889, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000268, 32890, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000026C, 32891, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000270, 32892, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000274, 32893, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000278, 32894, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000027C, 32895, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000280, 32896, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000284, 32897, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000288, 32898, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000028C, 32899, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000290, 32900, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000294, 32901, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000298, 32902, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000029C, 32903, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002A0, 32904, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002A4, 32905, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002A8, 32906, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002AC, 32907, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002B0, 32908, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002B4, 32909, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002B8, 32910, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002BC, 32911, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002C0, 32912, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002C4, 32913, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002C8, 32914, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002CC, 32915, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002D0, 32916, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002D4, 32917, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002D8, 32918, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002DC, 151, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002E0, 32920, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002E4, 32921, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002E8, 32922, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002EC, 32923, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002F0, 32924, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002F4, 32925, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000002F8, 32926, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000002FC, 32927, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000300, 32928, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000304, 32929, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000308, 32930, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000030C, 32931, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000310, 32932, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000314, 32933, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000318, 32934, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000031C, 32935, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000320, 32936, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000324, 32937, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000328, 32938, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000032C, 32939, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000330, 32940, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000334, 32941, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000338, 32942, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000033C, 32943, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000340, 32944, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000344, 32945, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000348, 32946, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000034C, 32947, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000350, 32948, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000354, 32949, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000358, 32950, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000035C, 183, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000360, 32952, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000364, 32953, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000368, 32954, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000036C, 32955, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000370, 32956, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000374, 32957, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000378, 32958, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000037C, 32959, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000380, 32960, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000384, 32961, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000388, 32962, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000038C, 32963, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000390, 32964, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000394, 32965, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000398, 32966, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000039C, 32967, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003A0, 32968, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003A4, 32969, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003A8, 32970, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003AC, 32971, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003B0, 32972, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003B4, 32973, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003B8, 32974, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003BC, 32975, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003C0, 32976, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003C4, 32977, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003C8, 32978, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003CC, 32979, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003D0, 32980, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003D4, 32981, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003D8, 32982, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003DC, 32983, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003E0, 32984, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003E4, 32985, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003E8, 32986, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003EC, 32987, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003F0, 32988, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003F4, 32989, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x000003F8, 32990, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x000003FC, 32991, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000400, 32992, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000404, 32993, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000408, 32994, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000040C, 32995, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000410, 32996, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000414, 32997, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000418, 32998, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000041C, 32999, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000420, 33000, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000424, 33001, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000428, 33002, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000042C, 33003, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000430, 33004, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000434, 33005, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000438, 33006, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000043C, 33007, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000440, 33008, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000444, 33009, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000448, 33010, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000044C, 33011, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000450, 33012, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000454, 33013, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000458, 33014, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000045C, 33015, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000460, 33016, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000464, 33017, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000468, 33018, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000046C, 33019, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000470, 33020, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x00000474, 33021, MDI_MEMORY_TYPE.MDIMIPCP0),
        new NMMRMapping(0x00000478, 33022, MDI_MEMORY_TYPE.MDIMIPCP0), new NMMRMapping(0x0000047C, 33023, MDI_MEMORY_TYPE.MDIMIPCP0),
        // CUSTOM
        new NMMRMapping(0x00000480, 1, MDI_MEMORY_TYPE.MDIMIPHILO), new NMMRMapping(0x00000484, 0, MDI_MEMORY_TYPE.MDIMIPHILO),};

    private long readNMMRMemory(long address, int size, byte[] data) throws Commands32.Commands32Exception {

        int res = size;
        int adjAddr = (int) address / 4;
        int adjSize = size / 4;
        // Example: address 0x70, size 32 gives index 28 and 8 words; 28 + 8 - 1 = 35 exceeds 31,
        // so registers 28 to 31 are read into data[0..15] and indexes 32 to 35 follow from
        // data[16].
        if ((adjAddr + adjSize - 1) > 31) {
            int indexToData = 0;
            // handle first part
            int newAdjAddr, newAdjSize;
            if (adjAddr < 32) { // nonzero overlap, partialk nmmr address range
                int srcOffset = adjAddr;
                // subCount is 32 minus the start index; the assert demands a multiple of 4, so a
                // range crossing index 31 must start at index 0, 4, 8 and so on up to 28.
                int subCount = 32 - adjAddr;
                if (subCount % 4 != 0) {
                    logger.log(Level.SEVERE, "SKDEPIC32::readNMMRMemory, subCount % 4");
                }
                assert ((subCount % 4) == 0);
                this.readMemory(MDI_MEMORY_TYPE.MDIMIPCPU, srcOffset, data, 4, subCount);
                newAdjAddr = 32;
                newAdjSize = adjSize - subCount;
                indexToData = subCount * 4;
            } else {
                newAdjAddr = adjAddr;
                newAdjSize = adjSize;
            }

            // handle last part
            MDI_MEMORY_TYPE type = MDI_MEMORY_TYPE.MDIMIPCP0;
            // indexToData advances 4 bytes per row, continuing after the CPU bytes when the range
            // was split.
            for (int i = newAdjAddr; i < newAdjAddr + newAdjSize; i++, indexToData += 4) {
                // The table has 290 rows, so an index of 290 or more is zero-filled.
                if (i < NMMRMaps.length) {
                    if ((NMMRMaps[i].offset & 1 << 15) != 0) {
                        // JTAG_CPFSOFT_VALID is not set, zero the buffer and return!
                        data[indexToData + 0] = 0;
                        data[indexToData + 1] = 0;
                        data[indexToData + 2] = 0;
                        data[indexToData + 3] = 0;
                    } else {
                        int srcOffset = NMMRMaps[i].offset;
                        // type stays CP0 for rows below 288; from 288 on it takes the row's own
                        // type, and only rows 288 and 289 exist there.
                        if (i >= 288) {
                            type = NMMRMaps[i].type;
                        }
                        byte[] aReg = new byte[4];
                        //do read
                        this.readMemory(type, srcOffset, aReg, 4, 1);
                        System.arraycopy(aReg, 0, data, indexToData, 4);                                              
                    }
                } else {
                    // address is out of range, zero and get out
                    data[indexToData + 0] = 0;
                    data[indexToData + 1] = 0;
                    data[indexToData + 2] = 0;
                    data[indexToData + 3] = 0;
                }
            }
        } else { // we have size of 32 or less, just do it
            // Example: address 0x10, size 16 gives index 4 and 4 words, ending at index 7, so CPU
            // registers 4 to 7 are read in one call.
            int srcOffset = adjAddr;
            this.readMemory(MDI_MEMORY_TYPE.MDIMIPCPU, srcOffset, data, 4, adjSize);
        }
        return res;
    }

    private long writeNMMRMemory(long address, int size, byte[] data) throws Commands32.Commands32Exception {
        // Same split as readNMMRMemory for writes: the CPU part goes first in one batch, then one
        // register per table row. Flagged rows and indexes past the table are skipped without
        // touching the device. Each row's bytes come from data at (i - adjAddr) * 4, the same
        // position the read path uses, so index 32 after a start of 28 takes data[16..19]. Returns
        // size.
        int res = size;
        int adjAddr = (int) address / 4;
        int adjSize = size / 4;
        if ((adjAddr + adjSize - 1) > 31) {

            // handle first part
            int newAdjAddr, newAdjSize;
            if (adjAddr < 32) { // nonzero overlap, partialk nmmr address range

                int srcOffset = adjAddr;
                int subCount = 32 - adjAddr;
                if (subCount % 4 != 0) {
                    logger.log(Level.SEVERE, "SKDEPIC32::writeNMMRMemory, subCount % 4");
                }
                assert ((subCount % 4) == 0);
                this.writeMemory(MDI_MEMORY_TYPE.MDIMIPCPU, srcOffset, data, 4, subCount);
                newAdjAddr = 32;
                newAdjSize = adjSize - subCount;
            } else {
                newAdjAddr = adjAddr;
                newAdjSize = adjSize;
            }

            // handle last part
            MDI_MEMORY_TYPE type = MDI_MEMORY_TYPE.MDIMIPCP0;
            for (int i = newAdjAddr; i < newAdjAddr + newAdjSize; i++) {
                if (i < NMMRMaps.length) {
                    if ((NMMRMaps[i].offset & 1 << 15) != 0) {
                        // JTAG_CPFSOFT_VALID is not set, do nothing
                    } else {
                        int srcOffset = NMMRMaps[i].offset;
                        if (i >= 288) {
                            type = NMMRMaps[i].type;
                        }
                        byte[] aReg = new byte[4];
                        System.arraycopy(data, (i - adjAddr) * 4, aReg, 0, 4);
                        this.writeMemory(type, srcOffset, aReg, 4, 1);
                    }
                }
            }
        } else { // we have size of 32 or less, just do it
            int srcOffset = adjAddr;
            this.writeMemory(MDI_MEMORY_TYPE.MDIMIPCPU, srcOffset, data, 4, adjSize);
        }
        return res;

    }

    @Override
    protected void dismiss() {
        super.dismiss();
        debugMessageBox("SDKE::dismiss, about to run cmd.jtag_reset");
        try {
            cmd.jtag_reset();
        } catch (Commands32.Commands32Exception ex) {
            logger.log(Level.SEVERE, "SKDEPIC32::dismiss, communication exception");
            bailOut();
        }
        debugMessageBox("SDKE::dismiss, after cmd.jtag_reset. App should still be running");
        messageMediator.handleMessage(new Message("Exiting...", "Starter Kits", null, false, false), 2);
        debugMessageBox("SDKE::dismiss, after cmd.reset_firmware. App should still be running");
        cmd.close();
        messageMediator.handleMessage(new Message("done", "Starter Kits", null, false, false), 2);
        cmd = null;
        programMemory = null;
        bootMemory = null;
        programMemoryBuffer = null;
        bootMemoryBuffer = null;
        configMemoryBuffer = null;
        helper = null;
        emulWrites = null;
        connectionType = null;
    }

    public boolean applyBreakpoints() throws Commands32.Commands32Exception 
    {
        boolean ok = true;
        cmd.read_word(0xFF300000);
        for (int i = 0; i < emulWrites.length; i++) {
            long startAddress = emulWrites[i].getAddress() & 0xFFFFFFFFL;
            long numberLong = emulWrites[i].getSize() & 0xFFFFFFFFL;
            byte[] data = emulWrites[i].getDataBuffer();
            emul.GetPhysicalMemory().Read(startAddress, numberLong, data);
            int[] intBuf = helper.Convert(data);
            long addressForBreakpoint = intBuf[BP_ADDRESS / 4];
            
            // Only the low 32 bits are translated from physical to virtual, and the result is
            // narrowed back to int for the 32-bit write.
            addressForBreakpoint = vatt.GetVirtualAddress(addressForBreakpoint & 0xffffffffL);
            cmd.write_word(startAddress + BP_ADDRESS, (int) addressForBreakpoint);
            cmd.write_word(startAddress + BP_MASK, intBuf[BP_MASK / 4]);
            cmd.write_word(startAddress + BP_CONTROL, intBuf[BP_CONTROL / 4]);
            cmd.write_word(startAddress + BP_COMPLEX_CONTROL, intBuf[BP_COMPLEX_CONTROL / 4]);
            cmd.write_word(startAddress + BP_PASS_COUNTER, intBuf[BP_PASS_COUNTER / 4]);
        }
        return ok;
    }

    @Override
    protected void SetPC(long addr) {
        byte[] buffer = helper.GetByteData((int) addr);

        try {
            writeMemory(MDI_MEMORY_TYPE.MDIMIPPC, 0, buffer, 4, 1);
        } catch (Commands32.Commands32Exception ex) {
            logger.log(Level.SEVERE, "SKDEPIC32::SetPC, communication exception");
            bailOut();
        }
    }

    private void bailOut() {
        // Raises KILL at most once until bailedOut is cleared by the constructor, connect or init,
        // so a run of failing calls produces a single event.
        if (!bailedOut) {
            bailedOut = true;
            Notify(ToolEvent.EVENTS.KILL);
        }
    }
}
