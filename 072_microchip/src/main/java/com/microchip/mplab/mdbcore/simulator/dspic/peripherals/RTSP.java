package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Latches;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.util.observers.Subject;

import java.util.List;
import java.util.Map;

/**
 * This class implements the functionality of the Run Time Self Programming (RTSP)
 * peripheral for dsPIC x and PIC24 x.  This class handles erasing and programming of
 * Flash memory, EEPROM, configuration memory, and Auxiliary Flash memory.
 */
public class RTSP extends PeripheralDefault {
    // Fields that have a dsPIC x or PIC24 x -specific usage
    protected static final String FIELD_NVMSIDL = "NVMSIDL";

    // Keys used to find SFRs or fields
    protected static final String KEY_IFS = "IFS[0-9]?";            // Interrupt Flag Register
    protected static final String KEY_NVMADR = "NVMADR";            // Non-volatile memory address (lower)
    protected static final String KEY_NVMADRU = "NVMADRU";          // Non-volatile memory address (upper)
    protected static final String KEY_NVMIF = "NVMIF";              // Non-volatile memory interrupt flag
    protected static final String KEY_NVMKEY = "NVMKEY";            // Non-volatile memory key
    protected static final String KEY_NVMOP = "NVMOP";              // Non-volatile memory operation
    protected static final String KEY_WR = "WR";                    // Non-volatile memory write field
    protected static final String KEY_WREN = "WREN";                // Non-volatile memory write enable field
    protected static final String KEY_WRERR = "WRERR";              // Non-volatile memory write error field

    // Erase bit
    protected static final String KEY_ERASE = "ERASE";              // dsPIC x or PIC24 x -specific erase bit

    // Other SFRs looked up by name
    protected static final String KEY_PWM1CON = "PWM1CON";          // Pulse-Width Modulator 1 Control
    protected static final String KEY_TBLPAG = "TBLPAG";            // Table Page

    //------------------------------------------------------------------------------
    /**
     * This enum contains all possible operations
     */
    protected enum Operation {
        NONE,                   // No operation

        AUX_ERASE_ALL,          // Erase all auxiliary flash memory

        CONFIG_ERASE_ALL,       // Erase configuration memory
        CONFIG_ERASE_WORD,      // Erase a configuration memory word
        CONFIG_PROGRAM_WORD,    // Program a configuration memory word

        EEPROM_ERASE_ALL,       // Erase all EEPROM memory
        EEPROM_ERASE_ROW,       // Erase 32 bytes of EEPROM memory
        EEPROM_ERASE_WORD,      // Erase 2 bytes of EEPROM memory
        EEPROM_ERASE_4WORD,     // Erase 4 words of EEPROM memory
        EEPROM_ERASE_8WORD,     // Erase 8 words of EEPROM memory
        EEPROM_PROGRAM_ROW,     // Program a row of EEPROM memory
        EEPROM_PROGRAM_WORD,    // Program a 2-byte word of EEPROM memory

        FLASH_ERASE_ALL,        // Erase all flash program memory
        FLASH_ERASE_GENERAL,    // General erase of flash program memory
        FLASH_ERASE_ROW,        // Erase a row of flash program memory
        FLASH_ERASE_2ROW,       // Erase 2 rows of flash program memory
        FLASH_ERASE_4ROW,       // Erase 4 rows of flash program memory
        FLASH_ERASE_SECURE,     // Secure erase of flash program memory
        FLASH_PROGRAM_ROW,      // Program a row of flash program memory
        FLASH_PROGRAM_2ROW,     // Program two rows of flash program memory
        FLASH_PROGRAM_4ROW,     // Program four rows of flash program memory
        FLASH_PROGRAM_WORD,     // Program a word of flash program memory
        FLASH_PROGRAM_2WORD     // Program two words of flash program memory
    }

    //------------------------------------------------------------------------------
    /**
     * This enum contains all possible states.
     */
    protected enum State {
        IDLE,
        WAITING_FOR_NVMKEY_55,  // We are expecting 0x55 in NVMKEY
        WAITING_FOR_NVMKEY_AA,  // We are expecting 0xaa in NVMKEY
        WAITING_FOR_WR,         // We are expecting WR to be written next
        PERFORMING_OPERATION
    }

    // Processor specifics
    protected long auxStart = Long.MAX_VALUE;               // Starting address of auxiliary flash memory
    protected long auxEnd = Long.MAX_VALUE;                 // Ending address of auxiliary flash memory
    protected long addressMaskProgram = 0xffffffc0L;        // Address masking to determine a program row
    protected long addressMaskErase = 0xffffffc0L;          // Address masking to determine an erase row
    protected CodeGuard codeGuard = null;                   // The CodeGuard peripheral
    protected long configStart = Long.MAX_VALUE;            // Start address of configuration memory
    protected long configEnd = Long.MAX_VALUE;              // End address of configuration memory
    protected long eedataStart = Long.MAX_VALUE;            // Start address of EE Data memory
    protected long eedataEnd = Long.MAX_VALUE;              // End address of EE Data memory
    protected String fieldNameERASE = null;             // dsPIC x or PIC24 x-specific erase
    protected String fieldNameNVMIF = null;             // NVM interrupt flag
    protected String fieldNameNVMOP = null;
    protected String fieldNameWR = null;                // Name of the WR field in NVMCON
    protected String fieldNameWREN = null;              // Name of the WREN field in NVMCON
    protected String fieldNameWRERR = null;             // Name of the WRERR field in NVMCON
    protected boolean hasCodeGuard = false;                 // True if this processor has code protection
    protected Latches latches;                              // Flash program latches
    protected long latchesEEData = 1;                       // Number of latches per row of EEData memory
    protected long latchesErase = 0x20;                     // Number of latches per row of erase memory
    protected long latchesProgram = 1;                      // Number of latches per row of program memory
    protected Memory memoryConfig = null;                   // Configuration memory
    protected Memory memoryFlash = null;                    // Flash memory
    protected Memory memoryEEData = null;                   // EEData memory
    protected Memory memoryWORMConfig = null;               // Write-once-read-many Config Words memory
    protected long WORMStart = Long.MAX_VALUE;              // Start of write-once-read-many area

    // State
    protected MemoryEvent memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
    protected long nanosPerCycle = 0;                       // Nanoseconds per instruction
    protected int nvmopSize = 0;                            // Size of NVMOP field in number of bits
    protected NVMCONObserver observerNVMCON = null;         // The NVMCON Observer
    protected NVMKEYObserver observerNVMKEY = null;         // The NVMKEY Observer
    protected Operation operation = Operation.NONE;
    protected long operationAddress = Long.MAX_VALUE;
    protected long operationEnd = 0;
    protected long operationPC = 0;                         // PC for operation in progress
    protected long operationStart = 0;
    protected PeripheralSet periphSet = null;               // The peripheral set that the Processor holds
    protected long prevWR = 0;                              // Previous value of WR
    protected long prevWREN = 0;                            // Previous value of WREN
    protected Processor16Bits processor = null;             // The processor that holds this RTSP peripheral
    protected SFR sfrERASE = null;
    protected SFR sfrNVMADR = null;                         // The NVMADR SFR
    protected SFR sfrNVMADRU = null;                        // The NVMADRU SFR
    protected SFR sfrNVMIF = null;                          // The Non-Volatile Memory interrupt flag
    protected SFR sfrNVMKEY = null;                         // The Non-Volatile Memory key
    protected SFR sfrNVMOP = null;
    protected SFR sfrPWM1CON = null;
    protected SFR sfrTBLPAG = null;
    protected SFRSet sfrSet = null;                         // The SFR set
    protected SFR sfrWR = null;                             // The WR SFR
    protected SFR sfrWREN = null;                           // The WREN SFR
    protected SFR sfrWRERR = null;                          // The WRERR SFR
    protected State state = State.IDLE;                     // The state of this RTSP peripheral
    protected RTSP thisPeripheral = null;                   // Used to add this peripheral to the active peripheral list
    protected boolean updating = false;                     // True if update is in progress; protects reentry of update
    protected long waitConfig = 0;                          // Wait time in microseconds per config word
    protected long waitEEData = 0;                          // Wait time in microseconds per eeprom word
    protected long waitErase = 0;                           // Wait time in microseconds per erase
    protected long waitProgram = 0;                         // Wait time in microseconds per row

    // Other data
    protected boolean hasWORM = false;                          // True if this processor has write-once-read-many config memory

    //------------------------------------------------------------------------------
    /**
     * This class implements an SFR observer that is called when NVMCON has been written.  This call is generated
     * after the write and only performs an NVM write operation if the WR bit is set.  If WR is written but has
     * a value of 0, then it will not issue an NVM write.
     */
    protected class NVMCONObserver implements SFR.SFRObserver {

        //--------------------------------------------------------------------------
        /**
         * This method is called by the SFR when one of its fields has been written.
         *
         * @param generator
         * @param event
         * @param source
         */
        @Override
        public void update(final SFR generator, final SFREvent event, final SFREventSource source) {
            // Ignore calls to update; we are already updating.  We do this b/c we update some of the SFRs
            // that cause this observer to be called
            if ((updating == false) && (event == SFREvent.SFR_CHANGED)) {
                updating = true;

                long curWR = sfrWR.getFieldValue(fieldNameWR);
                long curWREN = sfrWREN.getFieldValue(fieldNameWREN);
                switch (state) {
                    // Enabling WREN starts the NVMKEY unlock sequence.
                    case IDLE:
                        // Only a rising edge of WREN, or a falling edge of WR with WREN held, arms
                        // the unlock. WREN that merely stays at 1 does nothing.
                        if (curWREN == 1) {
                            boolean WREN = false;
                            // Transition from 0 to 1 in WREN
                            if (prevWREN == 0) {
                                WREN = true;
                            }
                            // Transition from 1 to 0 in WR
                            if ((prevWREN == 1) && (curWR == 0) && (prevWR == 1)) {
                                WREN = true;
                            }
                            if (WREN) {
                                state = State.WAITING_FOR_NVMKEY_55;
                            }
                        }
                        break;

                    // The NVMKEY steps are finished.  If WR has the value 1, then we start the operation,
                    // otherwise we keep waiting.
                    case WAITING_FOR_WR:
                        if (sfrWR.getFieldValue(fieldNameWR) == 1) {
                            // The operation and address are sampled at the moment WR is seen set.
                            // Later changes to NVMOP, ERASE or NVMADR do not affect an operation
                            // that is already in progress.
                            operation = decodeOperation();
                            operationAddress = decodeAddress();
                            // The operation end is fixed here in processor cycles, and update()
                            // completes the operation once the cycle count reaches it.
                            operationStart = processor.getCycleCount();
                            long delayCycles = operationCycles(operation);
                            operationEnd = operationStart + delayCycles;

                            // Go active
                            state = State.PERFORMING_OPERATION;
                            // The PC is captured so CodeGuard can judge the write by the code that
                            // started it, not by wherever the PC is when the operation completes.
                            operationPC = processor.getPC();
                            periphSet.addToActivePeripheralList(thisPeripheral);
                            
                            // If this operation is going to stall CPU, we let the processor know it
                            if (operationStalls(operation)) {
                                // The loop runs delayCycles + 1 times, so an operation that needs
                                // 0 cycles still stalls the processor for one cycle.
                                for (long d = 0; d < delayCycles+1; ++d) {
                                    processor.Delay();
                                }
                            }
                        }
                        break;
                }

                // The previous WR and WREN values are saved in every state, so the edge detection
                // in IDLE sees the last observed values even when the write came during another
                // state.
                prevWR = curWR;
                prevWREN = curWREN;
                updating = false;
            }
        }
        //--------------------------------------------------------------------------
    }

    //------------------------------------------------------------------------------
    /**
     * This class implements an SFR observer that is called when NVMKEY has been written.  Therefore, this method is
     * called when the SFR has been written.  Using SFRObserver allows us to find out exactly when the SFR
     * has changed.
     */
    protected class NVMKEYObserver implements SFR.SFRObserver {

        // Set by the constructor; otherwise unused
        protected int dummy;

        //--------------------------------------------------------------------------
        public NVMKEYObserver() {
            // The constructor only reads the state and sets dummy; it has no effect on the unlock
            // sequence.
            if (state == State.WAITING_FOR_NVMKEY_55) {
                dummy = 3;
            }
        }

        //--------------------------------------------------------------------------
        /**
         * This method is called by the SFR when one of its fields has been written.
         *
         * @param generator
         * @param event
         * @param source
         */
        @Override
        public void update(final SFR generator, final SFREvent event, final SFREventSource source) {
            // Ignore calls to update; we are already updating.  We do this b/c we update some of the SFRs
            // that cause this observer to be called
            if ((updating == false) && (event == SFREvent.SFR_CHANGED)) {
                updating = true;
                switch (state) {
                    // If 0x55 is written, then we move to the next state
                    case WAITING_FOR_NVMKEY_55:
                        // Any value other than 0x55 leaves the state unchanged, so a wrong key
                        // does not reset the sequence; the next write can still be 0x55.
                        if (sfrNVMKEY.read() == 0x55) {
                            state = State.WAITING_FOR_NVMKEY_AA;
                        }
                        break;
                        
                    // If 0xaa is written, then we move to the next state.
                    case WAITING_FOR_NVMKEY_AA:
                        // A wrong second key keeps waiting for 0xaa. It does not fall back to
                        // waiting for 0x55.
                        if (sfrNVMKEY.read() == 0xaa) {
                            state = State.WAITING_FOR_WR;
                            
                            // If WR is already set when the key completes, the sequence restarts:
                            // we wait for 0x55 again if WREN is set, otherwise we go back to IDLE.
                            if (sfrWR.getFieldValue(fieldNameWR) == 1) {
                                if (sfrWREN.getFieldValue(fieldNameWREN) == 1) {
                                    state = State.WAITING_FOR_NVMKEY_55;
                                } else {
                                    state = State.IDLE;
                                }
                            }
                        }
                        break;
                }
                updating = false;
            }
        }
    }

    //--------------------------------------------------------------------------
    public RTSP(final String name) {
        super(name);
    }

    //------------------------------------------------------------------------------
    /**
     * Initializes this peripheral.
     *
     * @param ds   The data store used to store peripheral descriptor related data.
     * @param desc The peripheral descriptor, indicating the peripheral this was built with
     */
    @Override
    public void init(final SimulatorDataStore ds, final SimulatorDataStore.PeriphDesc desc) {
        super.init(ds, desc);

        // Initialize references to other classes
        processor = (Processor16Bits)dataStore.getProcessor();
        latches = processor.getLatches();
        periphSet = processor.getPeripheralSet();
        sfrSet = processor.getSFRSet();
        codeGuard =  (CodeGuard) periphSet.getPeripheral("CODEGUARD");

        // Timing
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        
        // Get specifics from data store
        auxStart = dataStore.getAuxMemStartAddr();
        auxEnd = dataStore.getAuxMemEndAddr();
        configStart = dataStore.getCFGStartAddr();
        configEnd = dataStore.getCFGEndAddr();
        eedataStart = dataStore.getEEDataStartAddr();
        eedataEnd = dataStore.getEEDataEndAddr();
        memoryConfig = dataStore.getCFGMemory();
        memoryFlash = dataStore.getProgMemory();
        memoryEEData = dataStore.getEEDataMemory();
        latchesEEData = dataStore.getLatchedEEData();
        latchesProgram = dataStore.getLatchesProgram();
        waitConfig = dataStore.getWaitConfig();
        waitEEData = dataStore.getWaitEEData();
        waitErase = dataStore.getWaitErase();
        waitProgram = dataStore.getWaitProgram();

        // Reference to this peripheral for the active peripheral list
        thisPeripheral = this;

        // State
        Map<SimulatorDataStore.CodeGuardMemory, ? extends Map<SimulatorDataStore.CodeGuardSegment, ? extends List<SimulatorDataStore.CodeGuardRegion>>> tempMap =
                dataStore.getCodeGuardRegions();
        if (tempMap != null) {
                // CodeGuard regions being present sets hasCodeGuard, but the writes in update()
                // depend only on the codeGuard peripheral being found.
                hasCodeGuard = tempMap.size() > 0;
        }
        hasWORM = dataStore.hasWORM();
        // The WORM config memory used for row programming is taken from the processor, separately
        // from memoryConfig.
        memoryWORMConfig = processor.GetCFGPromPtr_Write();
        WORMStart = processor.GetCFGProgMemStart();

        // Look up the NVM related SFRs
        sfrERASE = getSFR(KEY_ERASE);
        sfrNVMADR = getSFR(KEY_NVMADR);
        sfrNVMADRU = getSFR(KEY_NVMADRU);
        sfrNVMKEY = getSFR(KEY_NVMKEY);
        sfrNVMOP = getSFR(KEY_NVMOP);
        sfrWR = getSFR(KEY_WR);
        sfrWREN = getSFR(KEY_WREN);
        sfrWRERR = getSFR(KEY_WRERR);
        sfrPWM1CON = sfrSet.getSFR(KEY_PWM1CON);
        sfrTBLPAG = sfrSet.getSFR(KEY_TBLPAG);

        // Find the NVMIF interrupt flag (typically in IFS0, but we will search for it)
        List<SimulatorDataStore.SFRDesc> sfrs = dataStore.getSFRsMatchingPattern(KEY_IFS, KEY_NVMIF);
        if ((sfrs != null) && !sfrs.isEmpty()) {
            // Only the first IFS register with an NVMIF field is used. Without one, sfrNVMIF stays
            // null and completions raise no flag.
            sfrNVMIF = sfrSet.getSFR(sfrs.get(0).getName());
            fieldNameNVMIF = KEY_NVMIF;
        }

        // For dsPIC x or PIC24 x, we allow erases if ERASE is set
        if (sfrERASE != null) {
            fieldNameERASE = getSFRFieldDesc(KEY_ERASE).getName();
        }
        if (sfrNVMOP != null) {
            fieldNameNVMOP = getSFRFieldDesc(KEY_NVMOP).getName();
            if (fieldNameNVMOP != null) {
                // How many bits is NVMOP?
                nvmopSize = (int)sfrNVMOP.getDesc().getField(fieldNameNVMOP).getSize();
            }
        }
        
        if (sfrWR != null) {
            fieldNameWR = getSFRFieldDesc(KEY_WR).getName();
        }
        if (sfrWREN != null) {
            fieldNameWREN = getSFRFieldDesc(KEY_WREN).getName();
        }
        if (sfrWRERR != null) {
            fieldNameWRERR = getSFRFieldDesc(KEY_WRERR).getName();
        }

        // Setup Observers
        if (sfrWR != null) {
            // Only WR gets the NVMCON observer, so a write to WREN alone is noticed only when the
            // same SFR also holds WR.
            sfrWR.addObserver(new NVMCONObserver());
        }
        if (sfrNVMKEY != null) {
            sfrNVMKEY.addObserver(new NVMKEYObserver());
        }
        
        // If the data store gives no latch counts, devices with an ERASE bit default to 64 program
        // and 512 erase latches, all others to 32 each.
        latchesProgram = dataStore.getLatchesProgram();
        if (latchesProgram == 0) {
            // Devices with an ERASE bit default to 64 program latches and 512 erase latches; all
            // others default to 32 of each.
            latchesProgram = ((sfrERASE == null) ? 0x20 : 64);
        }
        latchesErase = dataStore.getLatchesErase();
        if (latchesErase == 0) {
            latchesErase = ((sfrERASE == null) ? 0x20 : 512);
        }

        // Create our address masking values
        addressMaskProgram = determineAddressMask(latchesProgram);        
        addressMaskErase = determineAddressMask(latchesErase);        
    }

    //------------------------------------------------------------------------------
    /**
     * Determine the address mask to apply to get to the beginning of a memory row based upon the number
     * of instruction latches.
     *
     * @param latches
     * @return The address mask
     */
    private long determineAddressMask(long latches) {
         // The mask covers 32 bits only, so addresses above 0xffffffff lose their upper bits when
         // masked.
         long retVal = 0xffffffffL;
         // Latches are counted in instruction words and each word spans two address units, so the
         // row size in address units is twice the latch count. With 64 latches the row is 128
         // units and the mask is 0xffffff80.
         latches <<= 1;
         // The mask clears every bit below the highest set bit of the doubled count. A count that
         // is not a power of two therefore rounds down: 48 latches give 96 units and the 64-unit
         // mask 0xffffffc0.
         if (latches >= 0x80000000L) {
             retVal = 0x80000000L;
         } else if (latches >= 0x40000000L) {
             retVal = 0xc0000000L;
         } else if (latches >= 0x20000000L) {
             retVal = 0xe0000000L;
         } else if (latches >= 0x10000000L) {
             retVal = 0xf0000000L;
         } else if (latches >= 0x8000000L) {
             retVal = 0xf8000000L;
         } else if (latches >= 0x4000000L) {
             retVal = 0xfc000000L;
         } else if (latches >= 0x2000000L) {
             retVal = 0xfe000000L;
         } else if (latches >= 0x1000000L) {
             retVal = 0xff000000L;
         } else if (latches >= 0x800000L) {
             retVal = 0xff800000L;
         } else if (latches >= 0x400000L) {
             retVal = 0xffc00000L;
         } else if (latches >= 0x200000L) {
             retVal = 0xffe00000L;
         } else if (latches >= 0x100000L) {
             retVal = 0xfff00000L;
         } else if (latches >= 0x80000L) {
             retVal = 0xfff80000L;
         } else if (latches >= 0x40000L) {
             retVal = 0xfffc0000L;
         } else if (latches >= 0x20000L) {
             retVal = 0xfffe0000L;
         } else if (latches >= 0x10000L) {
             retVal = 0xffff0000L;
         } else if (latches >= 0x8000L) {
             retVal = 0xffff8000L;
         } else if (latches >= 0x4000L) {
             retVal = 0xffffc000L;
         } else if (latches >= 0x2000L) {
             retVal = 0xffffe000L;
         } else if (latches >= 0x1000L) {
             retVal = 0xfffff000L;
         } else if (latches >= 0x0800L) {
             retVal = 0xfffff800L;
         } else if (latches >= 0x0400L) {
             retVal = 0xfffffc00L;
         } else if (latches >= 0x0200L) {
             retVal = 0xfffffe00L;
         } else if (latches >= 0x0100L) {
             retVal = 0xffffff00L;
         } else if (latches >= 0x0080L) {
             retVal = 0xffffff80L;
         } else if (latches >= 0x0040L) {
             retVal = 0xffffffc0L;
         } else if (latches >= 0x0020L) {
             retVal = 0xffffffe0L;
         } else if (latches >= 0x0010L) {
             retVal = 0xfffffff0L;
         } else if (latches >= 0x0008L) {
             retVal = 0xfffffff8L;
         } else if (latches >= 0x0004L) {
             retVal = 0xfffffffcL;
         } else if (latches >= 0x0002L) {
             // A count of zero, or a doubled count below 2, falls through and keeps the all-ones
             // mask, so no address bits are cleared.
             retVal = 0xfffffffeL;
         }
         return retVal;
    }

    //--------------------------------------------------------------------------
    /**
     * Deinitializes this peripheral.
     */
    @Override
    public void deInit() {
        // deInit resets only the state. An operation already in progress keeps its timing and
        // stays on the active list.
        state = State.IDLE;
    }

    //--------------------------------------------------------------------------
    /**
     * This method determines if the given operation will stall the CPU.
     *
     * @param operation     The operation to test
     * @return  True if the operation will stall the CPU, otherwise false
     */
    protected boolean operationStalls(final Operation operation) {
        // Only the listed EEPROM operations run in the background. Every other operation,
        // including NONE and the 4-word and 8-word EEPROM erases, stalls the CPU.
        boolean stalls = true;
        switch (operation) {
            case EEPROM_ERASE_WORD:
            case EEPROM_ERASE_ROW:
            case EEPROM_ERASE_ALL:
            case EEPROM_PROGRAM_WORD: 
            case EEPROM_PROGRAM_ROW:
                stalls = false;
                break;
        }
        return stalls;
    }
    //--------------------------------------------------------------------------
    /**
     * Determines the operation to perform.
     *
     * @return The operation to perform
     */
    protected Operation decodeOperation() {
        long address = decodeAddress();
        Operation op = Operation.NONE;
        
        // MAX_VALUE marks a missing NVMOP or ERASE SFR, so it matches none of the cases below and
        // the operation decodes as NONE.
        int rawOp = Integer.MAX_VALUE;
        int rawErase = Integer.MAX_VALUE;
        
        if (sfrNVMOP != null) {
            rawOp = (int)sfrNVMOP.getFieldValue(fieldNameNVMOP);
        }
        if (sfrERASE != null) {
            rawErase = (int)sfrERASE.getFieldValue(fieldNameERASE);
        }

        // nvmopSize is 0 when NVMOP was not found, and any size other than 4, 6 or 7 decodes as
        // NONE.
        switch (nvmopSize) {
            case 4:
                // Devices whose NVMCON has an NVMSIDL field
                if (sfrNVMOP.hasField(FIELD_NVMSIDL)) {
                    // An auxiliary flash start address selects the wider operation table; without
                    // auxiliary flash, only 2-word program and row erase are decoded.
                    if (auxStart != Long.MAX_VALUE) {
                        switch (rawOp) {
                            case 0x00:
                                op = Operation.CONFIG_ERASE_WORD;
                                break;
                            case 0x01:
                                op = Operation.FLASH_PROGRAM_2WORD;
                                break;
                            case 0x02:
                                op = Operation.FLASH_PROGRAM_ROW;
                                break;
                            case 0x03:
                                op = Operation.FLASH_ERASE_ROW;
                                break;
                            case 0x0a:
                                op = Operation.AUX_ERASE_ALL;
                                break;
                            case 0x0d:
                                op = Operation.FLASH_ERASE_ALL;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (rawOp) {
                            case 0x01:
                                op = Operation.FLASH_PROGRAM_2WORD;
                                break;
                            case 0x03:
                                op = Operation.FLASH_ERASE_ROW;
                                break;
                        }
                    }

                // Devices with a CodeGuard peripheral
                } else if (codeGuard != null) {
                    if (rawErase == 1) {
                        switch (rawOp) {
                            case 0x00:
                                op = Operation.CONFIG_ERASE_WORD;
                                break;
                            case 0x02:
                                op = Operation.FLASH_ERASE_ROW;
                                break;
                            case 0x0c:
                                op = Operation.FLASH_ERASE_SECURE;
                                break;
                            case 0x0d:
                                op = Operation.FLASH_ERASE_GENERAL;
                                break;
                            case 0x0f:
                                op = Operation.FLASH_ERASE_ALL;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (rawOp) {
                            case 0x00:
                                op = Operation.CONFIG_PROGRAM_WORD;
                                break;
                            case 0x01:
                                op = Operation.FLASH_PROGRAM_ROW;
                                break;
                            case 0x03:
                                op = Operation.FLASH_PROGRAM_WORD;
                                break;
                        }
                    }
                    

                // All other devices with a 4-bit NVMOP
                } else {
                    if (rawErase == 1) {
                        switch (rawOp) {
                            case 0x02:
                                op = Operation.FLASH_ERASE_ROW;
                                break;
                            case 0x0f:
                                op = Operation.FLASH_ERASE_ALL;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (rawOp) {
                            case 0x01:
                                op = Operation.FLASH_PROGRAM_ROW;
                                break;
                            case 0x03:
                                op = Operation.FLASH_PROGRAM_WORD;
                                break;
                        }
                    }
                }
                break;

            case 6:
                // Devices with EEData memory: the address decides between EEData and flash operations.
                if (eedataStart != Long.MAX_VALUE) {
                    // The requested address is in EEData space
                    if ((address >= eedataStart) && (address < eedataEnd)) {
                        if (rawErase == 1) {
                            switch (rawOp) {
                                case 0x10:
                                case 0x11:
                                case 0x12:
                                case 0x13:
                                    op = Operation.EEPROM_ERASE_ALL;
                                    break;
                                case 0x18:
                                    op = Operation.EEPROM_ERASE_WORD;
                                    break;
                                case 0x19:
                                    op = Operation.EEPROM_ERASE_4WORD;
                                    break;
                                case 0x1a:
                                    op = Operation.EEPROM_ERASE_8WORD;
                                    break;
                            }
                        } else {
                            switch (rawOp) {
                                case 0x04:
                                case 0x05:
                                case 0x06:
                                case 0x07:
                                    op = Operation.EEPROM_PROGRAM_WORD;
                                    break;
                            }
                        }


                    } else {
                        // The requested address is in flash space
                        if (rawErase == 1) {
                            switch (rawOp) {
                                case 0x0c:
                                case 0x0d:
                                case 0x0e:
                                case 0x0f:
                                    op = Operation.FLASH_ERASE_GENERAL;
                                    break;
                                // These codes decode as an EEPROM bulk erase even when the address
                                // points into flash.
                                case 0x10:
                                case 0x11:
                                case 0x12:
                                case 0x13:
                                    op = Operation.EEPROM_ERASE_ALL;
                                    break;
                                case 0x14:
                                case 0x15:
                                case 0x16:
                                case 0x17:
                                    op = Operation.CONFIG_ERASE_ALL;
                                    break;
                                case 0x18:
                                    op = Operation.FLASH_ERASE_ROW;
                                    break;
                                case 0x19:
                                    op = Operation.FLASH_ERASE_2ROW;
                                    break;
                                case 0x1a:
                                    op = Operation.FLASH_ERASE_4ROW;
                                    break;
                            }
                        } else {
                            switch (rawOp) {
                                case 0x04:
                                case 0x05:
                                case 0x06:
                                case 0x07:
                                    op = Operation.FLASH_PROGRAM_ROW;
                                    break;
                            }
                        }
                    }
                    
                // Devices without EEData memory
                } else {
                    if (rawErase == 1) {
                        switch (rawOp) {
                            case 0x0c:
                            case 0x0d:
                            case 0x0e:
                            case 0x0f:
                                op = Operation.FLASH_ERASE_GENERAL;
                                break;
                            case 0x14:
                            case 0x15:
                            case 0x16:
                            case 0x17:
                                op = Operation.CONFIG_ERASE_ALL;
                                break;
                            case 0x18:
                                op = Operation.FLASH_ERASE_ROW;
                                break;
                            case 0x19:
                                op = Operation.FLASH_ERASE_2ROW;
                                break;
                            case 0x1a:
                                op = Operation.FLASH_ERASE_4ROW;
                                break;
                        }
                    } else {
                        switch (rawOp) {
                            case 0x18:
                                op = Operation.FLASH_PROGRAM_ROW;
                                break;
                            case 0x19:
                                op = Operation.FLASH_PROGRAM_2ROW;
                                break;
                            case 0x1a:
                                op = Operation.FLASH_PROGRAM_4ROW;
                                break;
                        }
                    }
                }
                break;

            // The 7-bit NVMOP ignores the ERASE bit; erase operations are told apart by the code
            // value itself.
            case 7:
                // Devices with a 7-bit NVMOP
                    switch (rawOp) {
                        case 0x01:
                            op = Operation.FLASH_PROGRAM_ROW;
                            break;
                        case 0x04:
                            op = Operation.EEPROM_PROGRAM_WORD;
                            break;
                        case 0x05:
                            op = Operation.EEPROM_PROGRAM_ROW;
                            break;
                        case 0x08:
                            op = Operation.CONFIG_PROGRAM_WORD;
                            break;
                        case 0x41:
                            op = Operation.FLASH_ERASE_ROW;
                            break;
                        case 0x44:
                            op = Operation.EEPROM_ERASE_WORD;
                            break;
                        case 0x45:
                            op = Operation.EEPROM_ERASE_ROW;
                            break;
                        case 0x46:
                            op = Operation.EEPROM_ERASE_ALL;
                            break;
                }
                break;
        }

        return op;
    }

    //--------------------------------------------------------------------------
    /**
     * Determines address that the operation operates upon.
     *
     * @return The address that the operation will operate on; Long.MAX_VALUE if the address can't be determined
     * (there is no NVM address access)
     */
    protected long decodeAddress() {
        long address = Long.MAX_VALUE;
        // If NVMADR/NVMADRU is present, we use it
        if ((sfrNVMADR != null) && (sfrNVMADRU != null)) {
            // NVMADRU supplies bits 16 and up and NVMADR bits 0 to 15. For example, NVMADRU = 0x01
            // and NVMADR = 0x2340 give 0x12340.
            address = (sfrNVMADRU.read() << 16) | sfrNVMADR.read();
            
        // Otherwise, we take the address from the latches.
        } else if (latches != null) {
            address = latches.getLatchAddress();
        }
        return address;
    }

    //--------------------------------------------------------------------------
    /**
     * Determines the number of cycles that each operation takes.
     *
     * @param operation The operation to calculate
     * @return The number of cycles the given operation takes
     */
    protected long operationCycles(final Operation operation) {
        long cycles = 0;
        // Operations with no case here, such as FLASH_ERASE_ALL or FLASH_PROGRAM_2WORD, take 0
        // cycles and complete on the next update.
        switch (operation) {
            case EEPROM_ERASE_WORD: cycles = waitErase; break;
            case EEPROM_ERASE_ROW: cycles = waitErase; break;
            case EEPROM_ERASE_ALL: cycles = waitErase; break;
            case EEPROM_PROGRAM_WORD: cycles = waitEEData; break;
            case EEPROM_PROGRAM_ROW: cycles = waitEEData; break;
            case NONE: cycles = 0; break;
            case FLASH_ERASE_ROW: cycles = waitErase; break;
            case FLASH_ERASE_2ROW: cycles = waitErase; break;
            case FLASH_ERASE_4ROW: cycles = waitErase; break;
            case FLASH_PROGRAM_ROW: cycles = waitProgram; break;
            case FLASH_PROGRAM_WORD: cycles = waitProgram; break;
            case CONFIG_ERASE_WORD: cycles = waitConfig; break;
            case CONFIG_PROGRAM_WORD: cycles = waitConfig; break;
        }
        // The wait times are in microseconds, so they are multiplied by 1000 to get nanoseconds
        // and then divided by the instruction time. For example, 2000 us at 62 ns per cycle gives
        // 32258 cycles.
        return ((cycles * 1000) / nanosPerCycle);
    }
    
    //------------------------------------------------------------------------------
    /**
     * This method updates the state of this peripheral to reflect the state of related peripherals.
     */
    @Override
    public void update() {
        // update() also runs while no operation is pending. It is only registered as active while
        // an operation is in progress, which keeps it from clearing WR at other times.
        if (processor.getCycleCount() >= operationEnd) {
            long rowAddress;
            switch (operation) {
                case EEPROM_ERASE_WORD:
                    rowAddress = operationAddress & ~1L;
                    // Every flash and EEPROM write needs a CodeGuard peripheral. If none exists,
                    // the operation silently writes nothing but still clears WR.
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.EEPROM)) {
                        memoryEEData.WriteWord(rowAddress, 0xffff);
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;
                    
                case EEPROM_ERASE_ROW:
                    // An EEPROM row is 32 address units, so the row starts at an address aligned
                    // to 0x20 and is erased as 16 words.
                    rowAddress = operationAddress & ~0x1fL;
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.EEPROM)) {
                        for (long w = rowAddress; w < rowAddress+0x20; w += 2) {
                            memoryEEData.WriteWord(w, 0xffff);
                        }                        
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;
                    
                case EEPROM_ERASE_ALL:
                    // If the address is beyond CodeGuard limits, we do nothing.
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, eedataStart, SimulatorDataStore.CodeGuardMemory.EEPROM)) {
                        for (long w = eedataStart; w < eedataEnd; w += 2) {
                            memoryEEData.WriteWord(w, 0xffff);
                        }
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;
                    
                case EEPROM_PROGRAM_WORD:
                    rowAddress = operationAddress & ~1L;
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.EEPROM)) {
                        // Programming ANDs the latch into the current value, so it can only clear
                        // bits; setting them again needs an erase first.
                        memoryEEData.WriteWord(rowAddress, memoryEEData.ReadWord(rowAddress) & latches.getLatch(rowAddress));
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;

                case EEPROM_PROGRAM_ROW:
                    rowAddress = operationAddress & ~0x1fL;
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.EEPROM)) {
                        for (long w = rowAddress; w < rowAddress+0x20; w += 2) {
                            memoryEEData.WriteWord(w, memoryEEData.ReadWord(w) & latches.getLatch(w));
                        }                        
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;

                case FLASH_ERASE_ROW:
                    // We must erase latchesErase locations
                    rowAddress = (operationAddress & (addressMaskErase));
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.Program)) {
                        boolean modFlash = false;
                        boolean modWORM = false;
                        long cfgProgMemStart = processor.GetCFGProgMemStart();
                        // Each erase latch covers two address units. With 512 latches, the loop
                        // erases 1024 units, or 512 words.
                        for (long w = rowAddress; w < rowAddress + (latchesErase * 2); w += 2) {
                            // Erase write-once-read-many configuration bytes
                            if (hasWORM && (w >= cfgProgMemStart)) {
                                modWORM = true;
                                memoryConfig.WriteWord(w, dataStore.getConfigInit(w));
                                
                            // Flash
                            } else {
                                modFlash = true;
                                memoryFlash.WriteWord(w, 0xffffff);
                            }
                        }
                        if (modFlash) {
                            ((Subject)memoryFlash).Notify(memoryEvent);
                        }
                        if (modWORM) {
                            ((Subject)memoryConfig).Notify(memoryEvent);
                        }
                    }

                    break;

                case FLASH_ERASE_2ROW:
                    // We must erase 2 * latchesErase locations
                    rowAddress = (operationAddress & (addressMaskErase));
                    // Only the first address of each row is checked against CodeGuard, not every
                    // word in the range.
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.Program) &&
                            codeGuard.writeOK(operationPC, rowAddress+(latchesErase*2), SimulatorDataStore.CodeGuardMemory.Program)) {
                        boolean modFlash = false;
                        boolean modWORM = false;
                        long cfgProgMemStart = processor.GetCFGProgMemStart();
                        for (long w = rowAddress; w < rowAddress+(latchesErase*2)*2; w += 2) {
                            // Erase write-once-read-many configuration bytes
                            if (hasWORM && (w >= cfgProgMemStart)) {
                                modWORM = true;
                                memoryConfig.WriteWord(w, dataStore.getConfigInit(w));
                                
                            // Flash
                            } else {
                                modFlash = true;
                                memoryFlash.WriteWord(w, 0xffffff);
                            }
                        }
                        if (modFlash) {
                            ((Subject)memoryFlash).Notify(memoryEvent);
                        }
                        if (modWORM) {
                            ((Subject)memoryConfig).Notify(memoryEvent);
                        }
                    }

                    break;
                    
                case FLASH_ERASE_4ROW:
                    // We must erase 4 * latchesErase locations
                    rowAddress = (operationAddress & (addressMaskErase));
                    if ((codeGuard != null) &&
                            codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.Program) &&
                            codeGuard.writeOK(operationPC, rowAddress+(latchesErase*2), SimulatorDataStore.CodeGuardMemory.Program) &&
                            codeGuard.writeOK(operationPC, rowAddress+(latchesErase*4), SimulatorDataStore.CodeGuardMemory.Program) &&
                            codeGuard.writeOK(operationPC, rowAddress+(latchesErase*6), SimulatorDataStore.CodeGuardMemory.Program)) {
                        boolean modFlash = false;
                        boolean modWORM = false;
                        long cfgProgMemStart = processor.GetCFGProgMemStart();
                        for (long w = rowAddress; w < rowAddress + (latchesErase * 2) * 4; w += 2) {
                            // Erase write-once-read-many configuration bytes
                            if (hasWORM && (w >= cfgProgMemStart)) {
                                modWORM = true;
                                memoryConfig.WriteWord(w, dataStore.getConfigInit(w));
                                
                            } else {
                                modFlash = true;
                                memoryFlash.WriteWord(w, 0xffffff);
                            }
                        }
                        if (modFlash) {
                            ((Subject)memoryFlash).Notify(memoryEvent);
                        }
                        if (modWORM) {
                            ((Subject)memoryConfig).Notify(memoryEvent);
                        }
                    }
                    break;
                    
                case FLASH_PROGRAM_ROW:
                    // We must program latchesProgram locations
                    rowAddress = (operationAddress & (addressMaskProgram));
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.Program)) {
                        boolean modFlash = false;
                        boolean modWORM = false;
                        // We must only program where there are latch bits set
                        long cfgProgMemStart = processor.GetCFGProgMemStart();
                        // Words written to configuration memory through TBLPAG bit 7 do not set
                        // modFlash or modWORM, so no memory change event is sent for them.
                        for (long w = rowAddress; w < rowAddress + (latchesProgram * 2); w += 2) {
                            // Program write-once-read-many configuration bytes
                            if (hasWORM && (w >= cfgProgMemStart)) {
                                modWORM = true;
                                long latch = latches.getLatch(w);
                                processor.GetCFGPromPtr_Write().WriteWord(w, processor.GetCFGPromPtr_Write().ReadWord(w) & latch);

                            // If bit 7 of TBLPAG is set, we write into configuration memory,
                            // otherwise we write to flash
                            } else if (sfrTBLPAG != null && (sfrTBLPAG.isBitSet(7))) {
                                long mask = dataStore.getConfigMask(w);
                                // Only the bits in the configuration mask take the latch value;
                                // all other bits keep their current value.
                                memoryConfig.WriteWord(w, (memoryConfig.ReadWord(w) & ~mask) | (latches.getLatch(w) & mask));
                            
                            // Flash
                            } else {
                                modFlash = true;
                                memoryFlash.WriteWord(w, memoryFlash.ReadWord(w) & latches.getLatch(w));
                            }
                        }
                        if (modFlash) {
                            ((Subject)memoryFlash).Notify(memoryEvent);
                        }
                        if (modWORM) {
                            ((Subject)processor.GetCFGPromPtr_Write()).Notify(memoryEvent);
                        }
                    }
                    break;

                case FLASH_PROGRAM_WORD:
                    // Programming a single word goes straight to flash memory. Unlike row
                    // programming, it has no special handling for WORM areas or for TBLPAG.
                    rowAddress = (operationAddress & ~1L);
                    // We must only program where there are latch bits set
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.Program)) {
                        memoryFlash.WriteWord(rowAddress, memoryFlash.ReadWord(rowAddress) & latches.getLatch(rowAddress));
                        ((Subject)memoryFlash).Notify(memoryEvent);
                    }
                    break;

                case CONFIG_ERASE_WORD:
                    // Erase restores the initial configuration value with bits 8-15 set
                    if ((operationAddress >= configStart) && (operationAddress < configEnd)) {
                        memoryConfig.WriteWord(operationAddress, dataStore.getConfigInit(operationAddress) | 0xff00);
                    }
                    break;

                case CONFIG_PROGRAM_WORD:
                    if ((operationAddress >= configStart) && (operationAddress < configEnd)) {
                        long latch = latches.getLatch(operationAddress);
                        long mask = dataStore.getConfigMask(operationAddress);
                        long curVal = memoryConfig.ReadWord(operationAddress);
                        memoryConfig.WriteWord(operationAddress, (curVal & ~mask) | (latch & mask));
                    }
                    break;
                   
                case FLASH_PROGRAM_2WORD:
                    // Two-word programming aligns the address to 4 units and writes the word at
                    // that address and the next one.
                    rowAddress = operationAddress & (~0x3L);
                    if ((codeGuard != null) && codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.Program) &&
                            codeGuard.writeOK(operationPC, rowAddress+2, SimulatorDataStore.CodeGuardMemory.Program)) {
                        memoryFlash.WriteWord(rowAddress, memoryFlash.ReadWord(rowAddress) & latches.getLatch(rowAddress));
                        memoryFlash.WriteWord(rowAddress+2, memoryFlash.ReadWord(rowAddress+2) & latches.getLatch(rowAddress+2));
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryFlash).Notify(memoryEvent);
                    }
                    break;

                case EEPROM_ERASE_4WORD:
                    // The address is aligned to 4 units, but the loop erases 8 units, so the
                    // erased range can run past an aligned block of four words.
                    rowAddress = operationAddress & (~0x03L);
                    if ((codeGuard != null) && (codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.EEPROM))) {
                        for (int w = 0; w < 8; w += 2) {
                            memoryEEData.WriteWord(rowAddress+w, 0xffff);
                        }
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;

                case EEPROM_ERASE_8WORD:
                    rowAddress = operationAddress & (~0x07L);
                    if ((codeGuard != null) && (codeGuard.writeOK(operationPC, rowAddress, SimulatorDataStore.CodeGuardMemory.EEPROM))) {
                        for (int w = 0; w < 16; w += 2) {
                            memoryEEData.WriteWord(rowAddress+w, 0xffff);
                        }
                        if (sfrNVMIF != null) {
                            sfrNVMIF.privilegedSetFieldValue(fieldNameNVMIF, 1);
                        }
                        ((Subject)memoryEEData).Notify(memoryEvent);
                    }
                    break;
            }

            // Clear NVMCON.WR and leave the active state
            sfrWR.privilegedSetFieldValue(fieldNameWR, 0);
            
            // If WREN is still set, then they are enabling back-to-back operations
            if (sfrWREN.getFieldValue(fieldNameWREN) == 1) {
                state = State.WAITING_FOR_NVMKEY_55;
                
            // Back to IDLE if WREN is cleared
            } else {
                state = State.IDLE;
            }
            // Removing the peripheral from the active list stops further update calls until the
            // next operation starts.
            periphSet.removeFromActivePeripheralList(thisPeripheral);
        }
    }

    //----------------------------------------------------------------------
}
