/*
 * Simulates a mid-range processor's controller for reading and writing data EEPROM, program Flash
 * and user ID configuration memory, driven by writes to EECON1, EECON2 and WREG. EECON1Observer
 * reacts to rising edges of RD, WR and WREN and starts an operation. A write needs an unlock
 * sequence: WREG 55h, EECON2 55h, WREG AAh, EECON2 AAh, then WR, each on a set cycle offset,
 * tracked by the WREG and EECON2 observers through the shared state field. A timed operation puts
 * this peripheral on the active list, and update() commits it once cycleOperationEnds is reached,
 * then calls finishOperation. The observers share the updating flag so they ignore register
 * changes made while one of them is running, and CodeProtectObserver recomputes the protected
 * program range when the CP or WRT setting changes.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.pic16.ProcessorMidRange;

import java.util.List;

/**
 * Provides functionality for EEPROM and Flash programming.
 */
public class EEFlash extends PeripheralDefault {

    /**
     * Written to each word of an erase block by update() in ERASING_FLASH; when eraseRequired is
     * set, later programming ANDs new data with this erased content.
     */
    protected static final long PROG_ERASE_VAL = 0x3fffL;


    // SFR register and field names
    // The name EEADRH is also used for PMADRH
    // (Program Memory Data Address High) register and field.
    protected static final String KEY_EEADR = "EEADR";
    /**
     * Looked up with getSFR in init; a register that is absent leaves its SFR field null and
     * getEEADRH then uses 0 as the high address byte.
     */
    protected static final String KEY_EEADRH = "EEADRH";
    protected static final String KEY_EECON1 = "EECON1";
    protected static final String KEY_EECON2 = "EECON2";
    protected static final String KEY_EEDATA = "EEDATA";
    protected static final String KEY_EEDATH = "EEDATH";
    protected static final String KEY_EEIF = "EEIF";
    protected static final String KEY_EEPGD = "EEPGD";
    /**
     * Also used to find the EECON1 register itself: init takes the SFR that holds the RD field,
     * whatever that register is named.
     */
    protected static final String KEY_RD = "RD";
    protected static final String KEY_WREG = "WREG";
    /**
     * Pattern given to getSFRsMatchingPattern in init; the first matching SFR is used as WREG only
     * when no WREG NMMR drives the unlock sequence.
     */
    protected static final String KEY_WREG_AS_SFR = "WREG[0]?";
    protected static final String KEY_WR = "WR";
    protected static final String KEY_WREN = "WREN";
    protected static final String KEY_WRERR = "WRERR";
    /**
     * Names of configuration settings read in init; their option counts and current values decide
     * the disallowed program range.
     */
    protected static final String KEY_CP = "CP";
    protected static final String KEY_WRT = "WRT";

    /**
     * Optional EECON1 fields whose presence init checks with hasField: CFGS selects configuration
     * memory, FREE selects erase and turns on eraseRequired, and LWLO makes a WR only load a
     * latch.
     */
    protected static final String FIELD_CFGS = "CFGS";
    protected static final String FIELD_LWLO = "LWLO";
    protected static final String FIELD_FREE = "FREE";
    // The high address byte is named either EEADRH or PMADRH.
    protected static final String FIELD_EEADRH = "EEADRH";
    /**
     * Tried by getEEADRH only when the high address register has no EEADRH field; if neither field
     * exists the whole register is read.
     */
    protected static final String FIELD_PMADRH = "PMADRH";


    /**
     * Each constant is either a wait in the unlock sequence or an operation in progress. The
     * WAITING_FOR_* states run in the order WAITING_FOR_WREG_55, WAITING_FOR_EECON2_55,
     * WAITING_FOR_WREG_AA, WAITING_FOR_EECON2_AA, WAITING_FOR_WR. READING_FLASH, ERASING_FLASH and
     * the PROGRAMMING_* states mean update() has a pending operation. READING_LOCATION_55 is
     * entered when RD is requested while EECON2 55h is still awaited.
     */
    protected static enum States {
        ERASING_FLASH,
        IDLE,
        PROGRAMMING_CONFIG,                 // Operation state for programming
                                            // configuration memory.
        PROGRAMMING_EEPROM,
        PROGRAMMING_FLASH,
        READING_CONFIG,                     // Operation state for reading
                                            // configuration memory.
        READING_EEPROM,
        READING_FLASH,
        READING_LOCATION_55,
        WAITING_FOR_EECON2_55,
        WAITING_FOR_EECON2_AA,
        WAITING_FOR_WREG_55,
        WAITING_FOR_WREG_AA,
        WAITING_FOR_WR
    }

    /**
     * Types specifies the kind of controller, derived from the registers,
     * fields and configuration settings the device has.
     */
    protected static enum Types {
        /**
         * Default; init overrides it with PMType for a PMCON1 register, EEandFlashType for an
         * EECON1 with CFGS, and EEandNoFlashProgramType whenever no WRT setting exists, the last
         * check winning.
         */
        EEType,
        PMType,
        EEandFlashType,
        EEandNoFlashProgramType
    }

    /*
     * disallowedStart and disallowedEnd specify the range of program memory
     * that may not be programmed or erased. Long.MAX_VALUE means no range.
     */
    protected long disallowedEnd = Long.MAX_VALUE;
    /**
     * Both bounds come from determineDisallowedProgramRanges; update() blocks an address a only
     * when start <= a < end, so the end is exclusive.
     */
    protected long disallowedStart = Long.MAX_VALUE;

    /**
     * Observes only one setting: CP when it exists, otherwise WRT.
     */
    protected CodeProtectObserver codeProtectObserver = null;
    protected Config configCP = null;
    protected Config configWRT = null;
    protected int curLatch = 0;
    /**
     * Cycle count at or after which update() commits the pending operation; set whenever an
     * operation is started.
     */
    protected long cycleOperationEnds = 0;
    protected EECON1Observer eecon1Observer = null;
    protected EECON2Observer eecon2Observer = null;

    // When true, programming ANDs the new data with the existing Flash
    // contents, so the location has to be erased first.
    protected boolean eraseRequired = false;
    protected String fieldCFGS = null;
    protected String fieldEEIF = null;
    protected String fieldEEPGD = null;
    protected String fieldFREE = null;
    protected String fieldLWLO = null;
    protected String fieldRD = null;
    protected String fieldWR = null;
    protected String fieldWRERR = null;
    protected String fieldWREN = null;
    /**
     * Holds one word per program latch, indexed by the Flash address modulo latchesProgram; the
     * whole array is written to Flash when programming actually starts.
     */
    protected long[] latches = null;
    /**
     * Number of words cleared by one erase; the erase address is aligned down to a multiple of
     * this.
     */
    protected long latchesErase = 1;
    /**
     * Number of program latches, which is also the number of words one program operation writes.
     */
    protected long latchesProgram = 1;
    protected Memory memoryEEPROM = null;
    protected Memory memoryFlash = null;
    protected Memory memoryTest = null;
    /**
     * Divisor that turns the wait times into cycles: cycles = wait * 1000 / nanosPerCycle.
     */
    protected long nanosPerCycle = 0;
    protected PeripheralSet periphSet = null;

    /*
     * prevRD, prevWR, and prevWREN hold the previous EECON1 bit values so
     * that rising and falling edges can be detected.
     */
    protected long prevRD = 0L;
    protected long prevWR = 0L;
    protected long prevWREN = 0L;
    protected ProcessorMidRange processor = null;
    /**
     * Start address of the pending operation; for Flash programming it is moved back to the first
     * latch's address before update() uses it.
     */
    protected long operationAddress = 0L;
    /**
     * Word read from Flash, or data to write to EEPROM or configuration memory, held until
     * update() commits it.
     */
    protected long operationValue = 0;
    protected SFR sfrEEADR = null;
    protected SFR sfrEEADRH = null;
    protected SFR sfrEECON1 = null;
    protected SFR sfrEECON2 = null;
    protected SFR sfrEEDATA = null;
    protected SFR sfrEEDATH = null;
    protected SFR sfrEEIF = null;
    protected NMMR nmmrWREG = null;
    protected SFR sfrWREG = null;
    /**
     * Shared by all observers and update(); it selects what a register write means at any moment.
     */
    protected States state = States.IDLE;
    protected Types EEFlashType = Types.EEType;
    /**
     * The outer instance, handed to the active peripheral list from inside the observer classes.
     */
    protected EEFlash thisPeripheral = null;
    /**
     * Re-entrancy guard shared by every observer: while one handler runs, events caused by its own
     * register writes are ignored.
     */
    protected boolean updating = false;
    /**
     * Wait times read from the data store; multiplied by 1000 and divided by nanosPerCycle to get
     * the delay in cycles.
     */
    protected long waitConfig = 0;
    protected long waitEEData = 0;
    protected long waitErase = 0;
    protected long waitProgram = 0;
    /**
     * Reference cycle of the unlock sequence: WREG AAh must change at +2, EECON2 AAh at +3 and WR
     * must rise at +4.
     */
    protected long wreg55Cycle = 0;
    protected WREGNMMRObserver wregNmmrObserver = null;
    protected WREGSFRObserver wregSFRObserver = null;
    /**
     * Base ORed with EEADR for both configuration reads and writes; writes are accepted only for
     * addresses from CONFIG_WRITE_START up to, but not including, CONFIG_WRITE_END.
     */
    protected long CONFIG_WRITE_START = 0x0000;
    protected long CONFIG_WRITE_END = 0x0000;


    /**
     * Only stores the name; all register lookups and observer registration happen in init.
     */
    public EEFlash(String name) {
        super(name);
    }

    /**
     *
     * @param ds A SimulatorDataStore instance.
     * @param pd A PeriphDesc object that describes the desired peripheral.
     */
    @Override
    public void init(SimulatorDataStore ds,
                     SimulatorDataStore.PeriphDesc pd) {
        // Runs first; this.dataStore, used below for the processor and address limits, is read
        // only after this call.
        super.init(ds, pd);

        this.thisPeripheral = this;

        this.processor =
                (ProcessorMidRange)this.dataStore.getProcessor();

        this.periphSet = processor.getPeripheralSet();

        // Nanoseconds per instruction cycle, later the divisor for every wait-to-cycle conversion.
        this.nanosPerCycle =
                this.processor.getNanoSecondsPerInstruction();

        // The writable configuration range is the user ID area.
        CONFIG_WRITE_START = this.dataStore.getUserIDStartAddr();
        CONFIG_WRITE_END = this.dataStore.getUserIDEndAddr();

        this.memoryEEPROM = ds.getEEDataMemory();
        this.memoryFlash = ds.getProgMemory();
        this.memoryTest = ds.getTestMemory();
        this.latchesErase = ds.getLatchesErase();
        this.latchesProgram = ds.getLatchesProgram();
        this.waitConfig = ds.getWaitConfig();
        this.waitEEData = ds.getWaitEEData();
        this.waitErase = ds.getWaitErase();
        this.waitProgram = ds.getWaitProgram();

        // With no program latches, latches stays null.
        if (this.latchesProgram > 0) {

            this.latches = new long[(int)this.latchesProgram];

        }

        this.sfrEEADR = this.getSFR(KEY_EEADR);
        this.sfrEEADRH = this.getSFR(KEY_EEADRH);
        // EECON1 is located through its RD field, so a device whose register is named PMCON1 is
        // found the same way.
        this.sfrEECON1 = this.getSFR(KEY_RD);

        // A PMCON1 register means a program memory only controller.
        if (this.sfrEECON1.getName().equalsIgnoreCase("PMCON1")) {

            this.EEFlashType = Types.PMType;

        }

        // The register names PMCON1 and EECON1 exclude each other, so at most one of these two
        // checks changes the type.
        if (this.sfrEECON1.getName().equalsIgnoreCase(KEY_EECON1) &&
                this.sfrEECON1.hasField(FIELD_CFGS)) {

            this.EEFlashType = Types.EEandFlashType;

        }

        this.sfrEECON2 = this.getSFR(KEY_EECON2);
        this.sfrEEDATA = this.getSFR(KEY_EEDATA);
        this.sfrEEDATH = this.getSFR(KEY_EEDATH);
        this.sfrEEIF = this.getSFR(KEY_EEIF);

        // The unlock sequence is tracked on this NMMR when it exists; the SFR form of WREG below
        // is the fallback.
        this.nmmrWREG =
                this.processor.getNMMRSet().getNMMR(KEY_WREG);


        // WREG may also be available as an SFR.
         List<SimulatorDataStore.SFRDesc> sfrDescs =
                this.dataStore.getSFRsMatchingPattern(KEY_WREG_AS_SFR, null);

         // Only the first match is used when the pattern matches more than one SFR.
         if (!sfrDescs.isEmpty()) {
             this.sfrWREG = this.processor.getSFRSet().
                     getSFR(sfrDescs.get(0).getName());

         }

         // Initialize configCP and configWRT
         this.configCP = getConfig(KEY_CP);
         this.configWRT = getConfig(KEY_WRT);

         // Without a WRT setting the device has no Flash program support.
         if (this.configWRT == null) {

             this.EEFlashType = Types.EEandNoFlashProgramType;
         }



        SimulatorDataStore.SFRFieldDesc tempSFRFieldDesc = null;

        // Each field name comes from its descriptor so device-specific names work; a missing field
        // leaves its name null, and decodeOperation and the observers then read that bit as 0.
        if (this.sfrEECON1 != null) {
            tempSFRFieldDesc = this.getSFRFieldDesc(KEY_EEPGD);

            if (tempSFRFieldDesc != null) {

                this.fieldEEPGD = tempSFRFieldDesc.getName();

            }

            tempSFRFieldDesc = this.getSFRFieldDesc(KEY_RD);

            if (tempSFRFieldDesc != null) {

                this.fieldRD = tempSFRFieldDesc.getName();

            }

            tempSFRFieldDesc = this.getSFRFieldDesc(KEY_WR);

            if (tempSFRFieldDesc != null) {

                this.fieldWR = tempSFRFieldDesc.getName();

            }

            tempSFRFieldDesc = this.getSFRFieldDesc(KEY_WRERR);

            if (tempSFRFieldDesc != null) {

                this.fieldWRERR = tempSFRFieldDesc.getName();

            }

            tempSFRFieldDesc = this.getSFRFieldDesc(KEY_WREN);

            if (tempSFRFieldDesc != null) {

                this.fieldWREN = tempSFRFieldDesc.getName();

            }

            if (this.sfrEECON1.hasField(FIELD_CFGS)) {

                this.fieldCFGS = FIELD_CFGS;

            }

            if (this.sfrEECON1.hasField(FIELD_FREE)) {

                this.fieldFREE = FIELD_FREE;

                // FREE marks devices that erase before programming, so update() ANDs new Flash
                // data with the erased contents.
                this.eraseRequired = true;

            }

            if (this.sfrEECON1.hasField(FIELD_LWLO)) {

                this.fieldLWLO = FIELD_LWLO;

            }

        }

        // EEIF may lie in a different register from EECON1; finishOperation sets it only when both
        // register and field are known.
        if (this.sfrEEIF != null) {

            tempSFRFieldDesc = this.getSFRFieldDesc(KEY_EEIF);

            this.fieldEEIF = tempSFRFieldDesc.getName();

        }

        // Seeds the previous bit values from the register's current state, so the first EECON1
        // change is compared with the reset values rather than zero.
        if (this.fieldRD != null) {

            this.prevRD = this.sfrEECON1.getFieldValue(this.fieldRD);

        }

        if (this.fieldWR != null) {

            this.prevWR = this.sfrEECON1.getFieldValue(this.fieldWR);

        }

        if (this.fieldWREN != null) {

            this.prevWREN = this.sfrEECON1.getFieldValue(this.fieldWREN);

        }

        // Assess the CP and WRT values and set disallowedStart and
        // disallowedEnd accordingly.
        this.determineDisallowedProgramRanges();

        // All register wiring is done before the observers are attached, so their first event sees
        // a complete setup.
        this.state = States.IDLE;

        if (this.sfrEECON1 != null) {

            this.eecon1Observer = new EECON1Observer();
            this.sfrEECON1.addObserver(this.eecon1Observer);

        }

        // The WREG observers are created here but attached only when WREN is set, after an
        // operation or on an aborted sequence; until then WREG writes are not watched.
        if (this.sfrEECON2 != null) {

            this.eecon2Observer = new EECON2Observer();

            this.wregNmmrObserver = new WREGNMMRObserver();
            this.wregSFRObserver = new WREGSFRObserver();

            this.sfrEECON2.addObserver(this.eecon2Observer);

        }

        // CP is observed when present; WRT is observed only on devices without a CP setting.
        if (this.configCP != null) {

            this.codeProtectObserver = new CodeProtectObserver();
            this.configCP.addObserver(this.codeProtectObserver);

        } else if (this.configWRT != null) {

            this.codeProtectObserver = new CodeProtectObserver();
            this.configWRT.addObserver(this.codeProtectObserver);

        }

    }

    /**
     * Recomputes disallowedStart and disallowedEnd from the number of options of the CP and WRT
     * settings and their current values. Combinations not listed below, for example WRT options
     * without any CP setting, leave no disallowed range. Called from init and again from
     * CodeProtectObserver when the observed setting changes.
     */
    protected void determineDisallowedProgramRanges() {


        // Initially set the disallowedStart and disallowedEnd locations
        // to infinity. This means that there are no locations that are
        // prevented from being programmed.
        this.disallowedStart = Long.MAX_VALUE;
        this.disallowedEnd = Long.MAX_VALUE;

        String valDesc = null;

        SimulatorDataStore.ConfigFieldDesc fieldDesc = null;

        SimulatorDataStore.ConfigFieldDesc fieldDescCP = null;

        SimulatorDataStore.ConfigFieldDesc fieldDescWRT = null;

        long fieldVal = Long.MAX_VALUE;

        MemoryRange memoryRange = null;

        int numCPs = 0;

        int numWRTs = 0;

        long otherFieldVal = 1L;

        long valCP = 0L;

        long valWRT = 0L;

        // An absent setting leaves its option count at 0 and its value at 0, which selects the
        // branches below.
        if (this.configCP != null) {

            fieldDescCP = this.configCP.getConfigFieldDesc();
            numCPs = fieldDescCP.getNumOptions();
            valCP = this.configCP.get();

        }

        if (this.configWRT != null) {

            fieldDescWRT = this.configWRT.getConfigFieldDesc();
            numWRTs = fieldDescWRT.getNumOptions();
            valWRT = this.configWRT.get();

        }

        if (numCPs == 0 && numWRTs == 0) {

            this.disallowedStart = Long.MAX_VALUE;
            this.disallowedEnd = Long.MAX_VALUE;

        } else if (numCPs == 2 && numWRTs == 0) {

            // Two CP options and no WRT: the whole program memory range is disallowed, whatever
            // the CP value.
            this.disallowedStart = this.dataStore.getProgMemStartAddr();
            this.disallowedEnd = this.dataStore.getProgMemEndAddr();

        } else if (numCPs == 4 && numWRTs == 0) {

            // Four CP options and no WRT: likewise the whole program memory range, whatever the CP
            // value.
            this.disallowedStart = this.dataStore.getProgMemStartAddr();
            this.disallowedEnd = this.dataStore.getProgMemEndAddr();

        } else if (numCPs == 2 && numWRTs == 2) {

            // Two options each: only the combination CP = 0 and WRT = 0 blocks all of program
            // memory; any other pair leaves no range.
            if (valCP == 0L && valWRT == 0L) {

                this.disallowedStart = this.dataStore.getProgMemStartAddr();
                this.disallowedEnd = this.dataStore.getProgMemEndAddr();

            }

        } else if (numCPs == 2 && numWRTs == 4) {

            // The range comes from the description of the selected WRT option; an option whose
            // name contains OFF gives a range of MAX_VALUE bounds, which means nothing is blocked.
            memoryRange = getDissallowedRange(fieldDescWRT, valWRT);

            if (memoryRange != null) {

                this.disallowedStart = memoryRange.getStart();
                this.disallowedEnd = memoryRange.getEnd();

            }

        } else if (numCPs == 4 && numWRTs == 2) {

            // With a two-option WRT, the value 1 means no range; any other value takes the range
            // from the selected CP option.
            if (valWRT == 1L) {

                this.disallowedStart = Long.MAX_VALUE;
                this.disallowedEnd = Long.MAX_VALUE;

            } else {

                memoryRange = getDissallowedRange(fieldDescCP, valCP);

                if (memoryRange != null) {

                    this.disallowedStart = memoryRange.getStart();
                    this.disallowedEnd = memoryRange.getEnd();

                }

            }

        }

    }

    /**
     * Reads an address range from the description text of the option matching fieldVal. The first
     * two hexadecimal tokens become start and end + 1, so "0x0000 to 0x01FF" gives start 0 and end
     * 0x200. Returns a range with MAX_VALUE bounds when fieldDesc is null or the option name
     * contains OFF, throws when no option matches the value, and throws when the description
     * yields exactly one address.
     */
    protected MemoryRange getDissallowedRange(SimulatorDataStore.ConfigFieldDesc fieldDesc,
                                              long fieldVal) {

        SimulatorDataStore.ConfigFieldOptionDesc optionDesc = null;

        MemoryRange retRange = new MemoryRange();

        // Null check
        if (fieldDesc != null) {

            // A value with no matching option stops peripheral initialisation with SIM006.
            optionDesc = fieldDesc.getOptionByValue(fieldVal);

            if (optionDesc == null) {

                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "(failed to retrieve CP or WRT option descriptor)");

            }

            int valuesFound = 0;

            // Only an enabled option describes an address range.
            if (!optionDesc.getName().toUpperCase().contains("OFF")) {

                // Holds the last parsed number; it feeds setStart or setEnd only.
                Long value = Long.MAX_VALUE;

                String descrip = optionDesc.getDescription();

                // Split on whitespace
                String[] tokens = descrip.split("\\s");

                // Tokens are scanned left to right and the loop stops after the second address.
                for (String token : tokens) {

                    // Strip a leading "0x" and a trailing 'h' or 'H'
                    if (token.startsWith("0x")) {

                        token = token.substring(2);

                    }

                    if (token.endsWith("h") || token.endsWith("H")) {

                        token = token.substring(0, token.length() - 1);

                    }

                    // After stripping, any token made only of characters from this class counts as
                    // an address, so words in the description are skipped only when they contain
                    // other letters.
                    if (token.matches("[0-9|a-f|A-F]+")) { //match all hex digits

                        // Parsed as hexadecimal whether or not a prefix or suffix was present, so
                        // "1FFh" and "0x1FF" both give 511.
                        value = Long.parseLong(token, 16);
                        ++valuesFound;

                        if (valuesFound == 1) {

                            retRange.setStart(value);

                        } else if (valuesFound == 2) {

                            // The end address is one more than the highest address.
                            retRange.setEnd(value + 1);
                            break;

                        }

                    }

                }

            }

            // Zero addresses are allowed and leave the MAX_VALUE defaults; one address cannot form
            // a range and is treated as an initialisation failure.
            if (valuesFound == 1) {

                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "(only found 1 range address)");

            }

        }

        // An OFF option or a null descriptor returns the defaults, which callers read as no
        // disallowed range.
        return retRange;

    }

    /**
     * Called while this peripheral is on the active peripheral list, which happens only after an
     * observer starts a timed operation. Nothing happens until the processor cycle count reaches
     * cycleOperationEnds. Then the pending operation named by state is committed to memory and the
     * peripheral takes itself off the list, either directly for reads or through finishOperation
     * for writes and erases.
     */
    @Override
    public void update() {

        long nextWord = 0L;

        long memAddress = 0L;

        long memValue = 0L;

        boolean programmingAllowed = true;

        // Calls before the end cycle return at once, so the operation takes effect only after its
        // full delay.
        if (this.processor.getCycleCount() >= this.cycleOperationEnds) {

            switch (this.state) {

                case READING_FLASH:

                    // The word was read when RD rose; it is only published now, high byte to
                    // EEDATH and low byte to EEDATA, for example 0x3A5C gives EEDATH 0x3A and
                    // EEDATA 0x5C.
                    this.sfrEEDATH.write((this.operationValue >> 8) & 0xFFL);
                    this.sfrEEDATA.write(this.operationValue & 0xFFL);

                    // Clear the RD bit
                    this.sfrEECON1.privilegedSetFieldValue(this.fieldRD, 0L);

                    // Reads do not call finishOperation, so WR and EEIF are left alone; only RD is
                    // cleared.
                    this.periphSet.removeFromActivePeripheralList(this);

                    // Support for either using NMMR or SFR WREG
                    if (this.fieldWREN != null &&
                            this.sfrEECON1.getFieldValue(this.fieldWREN) == 1L) {

                        // If WREN is still set after a read, WREG watching is re-armed so a
                        // following unlock sequence is noticed.
                        if (this.nmmrWREG != null) {

                            this.nmmrWREG.addObserver(
                                    this.wregNmmrObserver,
                                    NMMR.NMMRObserver.NMMRObserverType.WRITE);

                        } else if (this.sfrWREG != null) {

                            this.sfrWREG.addObserver(
                                    this.wregSFRObserver,
                                    SFR.SFRObserver.SFRObserverType.WRITE);

                        }

                        // Wait for the next 55h/AAh unlock sequence.
                        this.state = States.WAITING_FOR_WREG_55;

                    } else { // WREN is 0

                        this.state = States.IDLE;

                    }

                    break;

                case PROGRAMMING_FLASH:

                    // disallowedEnd and disallowedStart define a range
                    // that cannot be programmed.
                    if (this.disallowedEnd != Long.MAX_VALUE
                            && this.disallowedStart != Long.MAX_VALUE
                            && this.operationAddress >= this.disallowedStart
                            && this.operationAddress < this.disallowedEnd) {

                        // Only the row start address is checked; with a range of 0 to 0x200, a row
                        // starting at 0x1E0 is blocked and one at 0x200 is written.
                        programmingAllowed = false;

                    }

                    if (programmingAllowed) {

                        // Writes every latch to consecutive words from the row start, for example
                        // 32 latches at 0x0120 fill 0x0120 to 0x013F.
                        for (int w = 0; w < this.latchesProgram; w++) {

                            nextWord = this.latches[w];

                            // ANDing with the current word can only clear bits: an erased word
                            // becomes the latch data, while 0x1200 AND 0x0034 gives 0.
                            if (this.eraseRequired) {

                                nextWord &= this.memoryFlash.ReadWord((this.operationAddress + w));

                            }

                            this.memoryFlash.WriteWord((this.operationAddress + w), nextWord);

                        }

                    }

                    // Called even when the row was blocked, so WR is cleared and EEIF is set as if
                    // the write had happened.
                    finishOperation();

                    break;

                case PROGRAMMING_EEPROM:

                    // The address already includes the EE data start, and the value is only the
                    // EEDATA byte.
                    this.memoryEEPROM.WriteWord(this.operationAddress,
                                                this.operationValue);

                    finishOperation();

                    break;

                case PROGRAMMING_CONFIG:

                    // Configuration writes go to test memory, and only for addresses already
                    // checked against the user ID range when WR was set.
                    this.memoryTest.WriteWord(this.operationAddress, this.operationValue);

                    finishOperation();

                    break;

                case ERASING_FLASH:

                    // disallowedEnd and disallowedStart define a range
                    // that cannot be erased.
                    if (this.disallowedEnd != Long.MAX_VALUE
                            && this.disallowedStart != Long.MAX_VALUE
                            && this.operationAddress >= this.disallowedStart
                            && this.operationAddress < this.disallowedEnd) {

                        programmingAllowed = false;

                    }

                    if (programmingAllowed) {

                        // Each of the latchesErase words from the aligned start is set to
                        // PROG_ERASE_VAL; a blocked address skips the whole block.
                        for (int w = 0; w < this.latchesErase; w++) {

                            this.memoryFlash.WriteWord(this.operationAddress + w, PROG_ERASE_VAL);
                        }
                    }

                    finishOperation();


                    break;

                // Waiting and idle states have no pending work, yet the peripheral stays on the
                // active list when one of them is reached here.
                default:

                    break;

            }

        }

    }





    /**
     * Completes a write or erase: clears WR, raises EEIF when it exists, and either re-arms WREG
     * watching for another unlock sequence when WREN is still set or goes IDLE. Taking the
     * peripheral off the active list last stops update() from running the same operation again.
     */
    private void finishOperation() {

        // Clear the WR bit
        this.sfrEECON1.privilegedSetFieldValue(this.fieldWR, 0L);

        // Signal completion through the EEIF flag.
        if (this.sfrEEIF != null && this.fieldEEIF != null) {

            // This signals completion to the simulated program, for example to raise an interrupt
            // flag it polls.
            this.sfrEEIF.setFieldValue(this.fieldEEIF, 1L);

        }

        // If the WREN bit is still set, wait for the next unlock sequence.
        if (this.sfrEECON1.getFieldValue(this.fieldWREN) == 1L) {

            // The NMMR form of WREG takes priority; the SFR form is used only when no NMMR exists.
            if (this.nmmrWREG != null) {

                this.nmmrWREG.addObserver(this.wregNmmrObserver,
                            NMMR.NMMRObserver.NMMRObserverType.WRITE);

            } else if (this.sfrWREG != null) {

                this.sfrWREG.addObserver(this.wregSFRObserver,
                              SFR.SFRObserver.SFRObserverType.WRITE);

            }

            this.state = States.WAITING_FOR_WREG_55;
        } else {

            this.state = States.IDLE;

        }

        // Done for every outcome, including a blocked Flash write or erase.
        this.periphSet.removeFromActivePeripheralList(this);

    }

    // High address byte, taken from the EEADRH or PMADRH field if present,
    // otherwise from the whole register.
    private long getEEADRH() {

        long eeadrh = 0L;

        // Without a high address register the result is 0, limiting addresses to what EEADR alone
        // holds.
        if (this.sfrEEADRH != null) {

            if (this.sfrEEADRH.hasField(FIELD_EEADRH)) {

                eeadrh = this.sfrEEADRH.getFieldValue(FIELD_EEADRH);

            } else if (sfrEEADRH.hasField(FIELD_PMADRH)) {

                eeadrh = this.sfrEEADRH.getFieldValue(FIELD_PMADRH);

            } else {

                eeadrh = this.sfrEEADRH.read();

            }

        }

        return eeadrh;

    }

    /**
     * Works out which operation the current EECON1 bits request, without changing any state. RD
     * picks a read and WR picks a write or erase; when both are set the WR result replaces the RD
     * one, except when FREE is set without EEPGD, where WR selects nothing. Missing fields read as
     * 0, so a device without EEPGD, CFGS or FREE ends in the EEPROM cases, unless it is a PMType
     * device, which defaults to Flash.
     */
    protected States decodeOperation() {

        // The current state is set to IDLE but may be reset later.
        States curState = States.IDLE;

        long curRD = 0L;
        if (this.fieldRD != null) {

            curRD = this.sfrEECON1.getFieldValue(this.fieldRD);

        }

        long curWR = 0L;
        if (this.fieldWR != null) {

            curWR = this.sfrEECON1.getFieldValue(this.fieldWR);

        }

        long curWREN = 0L;
        if (this.fieldWREN != null) {

            curWREN = this.sfrEECON1.getFieldValue(this.fieldWREN);

        }

        // PMType forces Flash here, but an EEPGD field, read next, overrides that default.
        long curEEPGD = 0L;  // 0 --> EEPROM
                            // 1 --> Flash
        if (this.EEFlashType.equals(Types.PMType)) {

            // PMCON1 always addresses Flash memory.
            curEEPGD = 1L;

        }

        // If there is a field that specifies if we are using
        // EEPROM or Flash...
        if (this.fieldEEPGD != null) {

            // Get the indicated field.
            curEEPGD = this.sfrEECON1.getFieldValue(this.fieldEEPGD);

        }

        long curCFGS = 0L;
        if (this.fieldCFGS != null) {

            curCFGS = this.sfrEECON1.getFieldValue(this.fieldCFGS);

        }

        long curFREE = 0L;
        if (this.fieldFREE != null) {

            curFREE = this.sfrEECON1.getFieldValue(this.fieldFREE);

        }

        // Checked first, so a WR request below replaces the read result.
        if (curRD == 1) {

            // Without EEPGD and WR fields the register can only read Flash, whatever other bits
            // say.
            if (this.fieldEEPGD == null && this.fieldWR == null) {

                // Without EEPGD and WR fields only Flash can be read.
                curState = States.READING_FLASH;

            } else if (curCFGS == 1L) {

                curState = States.READING_CONFIG;

            } else if (curEEPGD == 1L) {

                curState = States.READING_FLASH;

            } else { // EEDATA only

                curState = States.READING_EEPROM;

            }

        }

        // CFGS is tested before EEPGD, so configuration access wins when both are 1.
        if (curWR == 1L) {

            // FREE with EEPGD 0 selects no write here, leaving the read result or IDLE.
            if (curFREE == 1L) {

                if (curEEPGD == 1L) {

                    curState = States.ERASING_FLASH;

                }

            } else if (curCFGS == 1L) {

                curState = States.PROGRAMMING_CONFIG;

            } else if (curEEPGD == 1L) { // Flash only

                curState = States.PROGRAMMING_FLASH;

            } else { // EEDATA only

                // Programming EEData only, not Flash and not configuration
                curState = States.PROGRAMMING_EEPROM;

            }

        }

        // IDLE when neither RD nor WR is set.
        return curState;

    }


    /**
     * The Class MemoryRange is a simple class to specify the start and limit
     * of a range of memory.
     */
    protected static class MemoryRange {

        /**
         * MAX_VALUE in both bounds means no range; end is one past the last address, so a range
         * from 0 to 0x1FF is stored with end 0x200.
         */
        long end = Long.MAX_VALUE;
        long start = Long.MAX_VALUE;

        /**
         * Gets the end.
         *
         * @return the end
         */
        public long getEnd() {

            return this.end;

        }

        /**
         * Gets the start.
         *
         * @return the start
         */
        public long getStart() {

            return this.start;

        }

        /**
         * Sets the end.
         *
         * @param newEnd A long containing the new end (limit) value to set
         */
        public void setEnd(long newEnd) {

            this.end = newEnd;

        }

        /**
         * Sets the start.
         *
         * @param newStart A long containing the new start value to set
         */
        public void setStart(long newStart) {

            this.start = newStart;

        }

    }

    /**
     * The Class EECON1Observer.
     */
    protected class EECON1Observer
            implements SFR.SFRObserver {

        /**
         * Handles every change of EECON1. It reads the current RD, WR and WREN bits, decodes the
         * requested operation, and acts only on edges found by comparing with prevRD, prevWR and
         * prevWREN. Reads of EEPROM and configuration memory finish here at once, Flash reads are
         * queued for update(), and writes start only in WAITING_FOR_WR when WR rises exactly four
         * cycles after wreg55Cycle. The prev values are saved at the end for every state so the
         * next change sees correct edges.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {

            // Changes caused by this peripheral's own writes, such as clearing RD, arrive while
            // updating is true and are skipped.
            if (!updating) {

                updating = true;

                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {

                    long curRD = 0L;

                    if (fieldRD != null) {

                        curRD = sfrEECON1.getFieldValue(fieldRD);

                    }

                    long curWR = 0L;

                    if (fieldWR != null) {

                        curWR = sfrEECON1.getFieldValue(fieldWR);

                    }

                    long curWREN = 0L;

                    if (fieldWREN != null) {

                        curWREN = sfrEECON1.getFieldValue(fieldWREN);

                    }

                    // Set only by the write branches below; it is both added to the end cycle and
                    // requested as extra processor cycles.
                    int delayCycles = 0;

                    // Now decode the operation
                    States operation = decodeOperation();

                    // Setting WR outside the unlock sequence flags a write
                    // error.
                    if ((EEFlashType.equals(Types.PMType) ||
                            EEFlashType.equals(Types.EEandFlashType)) &&
                            curWR == 1L && !state.equals(States.WAITING_FOR_WR) &&
                            sfrEECON1.hasField(KEY_WRERR)) {

                        // On PMType and EEandFlashType devices, WR set while not in
                        // WAITING_FOR_WR, meaning without a completed unlock sequence, sets WRERR
                        // when that field exists.
                        sfrEECON1.privilegedSetFieldValue(KEY_WRERR, 1L);

                    }

                    // A read request while EECON2 55h is awaited moves to READING_LOCATION_55,
                    // which handles the read but abandons the pending sequence.
                    if ((operation == States.READING_EEPROM ||
                            operation == States.READING_FLASH) &&
                            state == States.WAITING_FOR_EECON2_55) {

                        // A read was requested while the unlock sequence
                        // was pending.
                        state = States.READING_LOCATION_55;

                    }

                    // Only the listed states react here; in all other states, including the
                    // operation states, only the prev values are updated.
                    switch (state) {

                        // Falls through: IDLE and WAITING_FOR_WREG_55 are handled the same way.
                        case IDLE:

                        case WAITING_FOR_WREG_55:

                            // Only the 0-to-1 edge of RD starts a read; holding RD at 1 while
                            // other bits change does nothing.
                            if (curRD == 1L && prevRD == 0) {

                                // If we detect that the bit just went from 0
                                // to 1...
                                switch (operation) {

                                    case READING_FLASH:

                                        // Address is EEADRH:EEADR, for example EEADRH 0x01 and
                                        // EEADR 0x25 give 0x0125.
                                        operationAddress =
                                                (getEEADRH() << 8) |
                                                sfrEEADR.read();

                                        operationValue =
                                                EEFlash.this.memoryFlash.ReadWord(
                                                        operationAddress);

                                        // The word is published by update() three cycles from now.
                                        cycleOperationEnds =
                                                processor.getCycleCount() + 2 + 1;

                                        state = States.READING_FLASH;

                                        periphSet.addToActivePeripheralList(thisPeripheral);

                                        break;

                                    case READING_EEPROM:

                                        // EEPROM reads complete at once: EEDATA gets the byte at
                                        // the EE data start plus EEADR.
                                        sfrEEDATA.write(
                                                                       EEFlash.this.memoryEEPROM.ReadWord(dataStore.getEEDataStartAddr() +
                                                sfrEEADR.read()));

                                        // Clear the RD bit
                                        sfrEECON1.privilegedSetFieldValue(fieldRD, 0L);
                                        // Setting curRD to 0 makes prevRD 0, so the next set of RD
                                        // counts as a new rising edge.
                                        curRD = 0L;

                                        break;

                                    case READING_CONFIG:

                                        // Configuration memory is read at CONFIG_WRITE_START ORed
                                        // with EEADR; unlike writes, no range check is made.
                                        final long tempWord = EEFlash.this.memoryTest.
                                                ReadWord(CONFIG_WRITE_START |
                                                         sfrEEADR.read());

                                        // The low byte goes to EEDATA and the rest of the word,
                                        // shifted right by 8, to EEDATH.
                                        sfrEEDATA.write(tempWord & 0xFFL);
                                        sfrEEDATH.write(tempWord >> 8);

                                        // Clear the RD bit
                                        sfrEECON1.privilegedSetFieldValue(fieldRD, 0L);
                                        curRD = 0L;

                                        break;

                                    default: // Not reading Flash, Config, or EE

                                        break;

                                }

                            } else if (curWREN == 1L &&
                                    (prevWREN == 0 ||
                                    ((prevWREN == 1) && curWR == 0 && prevWR == 1))) {

                                // WREN was just set, or a write finished with
                                // WREN still set: wait for the unlock sequence.
                                if (nmmrWREG != null) {

                                    // Reached when WREN has just risen, or when WR has just fallen
                                    // with WREN still set, so the next unlock sequence starts
                                    // being watched.
                                    nmmrWREG.addObserver(wregNmmrObserver,
                                                                  NMMR.NMMRObserver.NMMRObserverType.WRITE);

                                } else if (sfrWREG != null) {

                                    sfrWREG.addObserver(wregSFRObserver,
                                                                 SFR.SFRObserver.SFRObserverType.WRITE);

                                }

                                // Setting this in IDLE begins the unlock sequence; WREG 55h is the
                                // first step.
                                state = States.WAITING_FOR_WREG_55;

                            }

                            break;

                        // Only reads are possible here; a Flash read then moves to READING_FLASH,
                        // an EEPROM read returns to WAITING_FOR_WREG_55, and other requests keep
                        // this state.
                        case READING_LOCATION_55:

                            if (curRD == 1L && prevRD == 0) {

                                // If we detect that the bit just went from 0
                                // to 1...
                                switch (operation) {

                                    case READING_FLASH: {

                                        operationAddress =
                                                (getEEADRH() << 8) |
                                                sfrEEADR.read();

                                        operationValue =
                                                EEFlash.this.memoryFlash.
                                                ReadWord(operationAddress);

                                        cycleOperationEnds =
                                                processor.getCycleCount() + 2 + 1;

                                        state = States.READING_FLASH;

                                        periphSet.addToActivePeripheralList(thisPeripheral);
                                        break;

                                    }

                                    case READING_EEPROM:

                                        sfrEEDATA.write(EEFlash.this.memoryEEPROM.ReadWord(dataStore.getEEDataStartAddr() + sfrEEADR.read()));

                                        // Clear the RD bit
                                        sfrEECON1.privilegedSetFieldValue(fieldRD, 0L);

                                        // Restarts the unlock sequence from its first step after
                                        // the read.
                                        state = States.WAITING_FOR_WREG_55;
                                        curRD = 0L;

                                        break;

                                    default: // Not reading Flash nor EE

                                        break;

                                }

                            }

                            break;

                        // Final step of the unlock sequence; anything other than a timely WR rise
                        // restarts it.
                        case WAITING_FOR_WR:

                            // WR must rise exactly four cycles after wreg55Cycle, for example 103
                            // when wreg55Cycle is 99; any other cycle aborts the sequence.
                            if (curWR == 1L && prevWR == 0 &&
                                    processor.getCycleCount() == wreg55Cycle + 4) {

                                switch (operation) {

                                    case PROGRAMMING_FLASH: {

                                        // Address is EEADRH:EEADR, the same as for Flash reads.
                                        operationAddress =
                                                (getEEADRH() << 8) |
                                                sfrEEADR.read();

                                        // The latch is the address modulo the latch count: with 32
                                        // latches, address 0x0125 (293) gives latch 5.
                                        int latch =
                                                (int)operationAddress %
                                                (int)latchesProgram;

                                        // The latch holds EEDATH:EEDATA, for example 0x12 and 0x34
                                        // give 0x1234.
                                        latches[latch] =
                                                (sfrEEDATH.read() << 8) |
                                                sfrEEDATA.read();

                                        boolean actuallyProgramming = true;

                                        // With LWLO the program decides: LWLO = 1 only loads the
                                        // latch, LWLO = 0 starts programming.
                                        if (fieldLWLO != null) {

                                            actuallyProgramming =
                                                    sfrEECON1.getFieldValue(fieldLWLO) == 0L;

                                        } else {

                                            // Without LWLO, programming starts only when the last
                                            // latch is loaded, for example latch 31 of 32.
                                            actuallyProgramming =
                                                    latch == latchesProgram - 1L;

                                        }

                                        if (actuallyProgramming) {

                                            // Moves the address back to the row start: 0x013F
                                            // minus latch 31 gives 0x0120.
                                            operationAddress -= (long)latch;

                                            // Wait converted to cycles with truncation:
                                            // waitProgram 2000 and nanosPerCycle 500 give 2000 *
                                            // 1000 / 500 = 4000 cycles.
                                            delayCycles =
                                                    (int)((waitProgram *
                                                           1000L) /
                                                          nanosPerCycle);

                                            // The end cycle includes three cycles beyond the
                                            // delay, for example 4003 after the current cycle.
                                            cycleOperationEnds =
                                                    processor.getCycleCount() +
                                                    delayCycles + 2 + 1;

                                            // The processor is asked for the same delay, which
                                            // stalls the simulated program while the write runs.
                                            processor.requestExtraCycles(delayCycles);

                                            periphSet.addToActivePeripheralList(thisPeripheral);

                                            state = States.PROGRAMMING_FLASH;

                                        } else {

                                            // Only the latch was loaded; the
                                            // actual programming happens on a
                                            // later write.
                                            sfrEECON1.privilegedSetFieldValue(fieldWR, 0L);
                                            // With WR cleared here, prevWR becomes 0 and the next
                                            // WR can be detected as a rising edge.
                                            curWR = 0L;

                                            // Another unlock sequence is needed for each latch
                                            // load; without WREN, state stays WAITING_FOR_WR, so
                                            // the next WR fails the timing check and goes to the
                                            // else branch.
                                            if (sfrEECON1.getFieldValue(fieldWREN) == 1L) {

                                                if (nmmrWREG != null) {

                                                    nmmrWREG.addObserver(wregNmmrObserver,
                                                                                  NMMR.NMMRObserver.NMMRObserverType.WRITE);

                                                } else if (sfrWREG != null) {

                                                    sfrWREG.addObserver(wregSFRObserver,
                                                                                 SFR.SFRObserver.SFRObserverType.WRITE);

                                                }

                                                state = States.WAITING_FOR_WREG_55;

                                            }

                                        }

                                        break;

                                    }

                                    case PROGRAMMING_EEPROM:

                                        // The EE data memory lies at its own addresses (from
                                        // the device's EE data start), EEADR is the offset in it.
                                        operationAddress = dataStore.getEEDataStartAddr() +
                                                sfrEEADR.read();

                                        // Only the EEDATA byte is written to EEPROM; EEDATH is not
                                        // used.
                                        operationValue =
                                                sfrEEDATA.read();

                                        // Same conversion as for Flash, using waitEEData; the end
                                        // cycle below has no three extra cycles.
                                        delayCycles =
                                                (int)((waitEEData * 1000L) /
                                                      nanosPerCycle);

                                        cycleOperationEnds =
                                                processor.getCycleCount() +
                                                delayCycles;

                                        processor.requestExtraCycles(delayCycles);

                                        periphSet.addToActivePeripheralList(thisPeripheral);

                                        state = States.PROGRAMMING_EEPROM;

                                        break;

                                    case PROGRAMMING_CONFIG:

                                        // ORed, not added: with CONFIG_WRITE_START 0x2000 and
                                        // EEADR 3 the address is 0x2003.
                                        operationAddress =
                                                CONFIG_WRITE_START |
                                                sfrEEADR.read();

                                        operationValue =
                                                (sfrEEDATH.read() << 8) |
                                                sfrEEDATA.read();

                                        // Outside the user ID range nothing is scheduled and state
                                        // is left as it is, so WR stays set.
                                        if (operationAddress >= CONFIG_WRITE_START &&
                                                operationAddress < CONFIG_WRITE_END) {

                                            delayCycles =
                                                    (int)((waitConfig *
                                                           1000L) /
                                                          nanosPerCycle);

                                            cycleOperationEnds =
                                                    processor.getCycleCount() +
                                                    delayCycles + 2 + 1;

                                            processor.requestExtraCycles(delayCycles);

                                            periphSet.addToActivePeripheralList(thisPeripheral);

                                            state = States.PROGRAMMING_CONFIG;

                                        }

                                        break;

                                    case ERASING_FLASH:

                                        operationAddress =
                                                (getEEADRH() << 8) |
                                                sfrEEADR.read();

                                        // Aligns down to an erase block: 32 words and address
                                        // 0x0125 give 0x0125 - 5 = 0x0120.
                                        operationAddress -= operationAddress %
                                                latchesErase;

                                        // Same conversion as for programming, using waitErase; no
                                        // extra cycles are added to the end cycle.
                                        delayCycles =
                                                (int)((waitErase * 1000L) /
                                                      nanosPerCycle);

                                        cycleOperationEnds =
                                                processor.getCycleCount() +
                                                delayCycles;

                                        processor.requestExtraCycles(delayCycles);

                                        periphSet.addToActivePeripheralList(thisPeripheral);

                                        state = States.ERASING_FLASH;

                                        break;

                                    default: // Not reading or writing in any
                                            // case

                                        break;

                                }

                            } else { // WR was not set on the expected cycle,

                                // so the unlock sequence has to start over.
                                if (nmmrWREG != null) {

                                    // Re-arms WREG watching; this also runs when WR did not
                                    // change, for example when only WREN is toggled in this state.
                                    nmmrWREG.addObserver(wregNmmrObserver,
                                                                  NMMR.NMMRObserver.NMMRObserverType.WRITE);

                                } else if (sfrWREG != null) {

                                    sfrWREG.addObserver(wregSFRObserver,
                                                                 SFR.SFRObserver.SFRObserverType.WRITE);

                                }

                                state = States.WAITING_FOR_WREG_55;

                            }

                            break;

                        default:

                            break;

                    }


                    // No matter what state we are in, the RD and WR bits
                    // should get updated for the sake of repeatability
                    // in more than one write.
                    prevRD = curRD;
                    // Saved after every handled change, including ones that only cleared bits, so
                    // edges stay correct for repeated writes.
                    prevWR = curWR;
                    prevWREN = curWREN;

                } // if (event == SFREvent.SFR_CHANGED)

                // Released only after all of this peripheral's register writes above, so their
                // events were ignored.
                updating = false;

            } // outer if (!updating)

        }

    }


    /**
     * The Class EECON2Observer.
     */
    protected class EECON2Observer
            implements SFR.SFRObserver {

        /**
         * Tracks the EECON2 writes of the unlock sequence. In WAITING_FOR_EECON2_55 a write of 55h
         * resets wreg55Cycle to one cycle before now and moves to WAITING_FOR_WREG_AA, with WREG
         * watching re-armed. In WAITING_FOR_EECON2_AA, AAh on exactly wreg55Cycle + 3 moves to
         * WAITING_FOR_WR. Any other value or cycle restarts the sequence. EECON2 is cleared after
         * every processed event.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {

            // Only INTERNAL events count, and the clearing write below is skipped because updating
            // is still true.
            if (!updating &&
                    source == SFR.SFRObserver.SFREventSource.INTERNAL) {

                updating = true;

                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {

                    switch (state) {

                        case WAITING_FOR_EECON2_55:

                            // With 55h written at cycle 100, wreg55Cycle becomes 99, so WREG AAh
                            // is expected at 101, EECON2 AAh at 102 and WR at 103.
                            if (sfrEECON2.read() == 0x55L) {

                                // The sequence is timed from one cycle
                                // before this write.
                                wreg55Cycle = processor.getCycleCount() - 1;

                                if (nmmrWREG != null) {

                                    // Re-attached without an observer type argument, unlike the
                                    // WRITE-typed registrations elsewhere.
                                    nmmrWREG.addObserver(wregNmmrObserver);

                                } else if (sfrWREG != null) {

                                    sfrWREG.addObserver(wregSFRObserver);

                                }

                                // The WREG AAh step must come next.
                                state = States.WAITING_FOR_WREG_AA;

                            } else { // Abort the two-instruction 0x55 0xAA

                                // sequence, since the write was not 0x55.
                                if (nmmrWREG != null) {

                                    nmmrWREG.addObserver(wregNmmrObserver);

                                } else if (sfrWREG != null) {

                                    sfrWREG.addObserver(wregSFRObserver);

                                }

                                // A wrong value restarts the sequence from WREG 55h.
                                state = States.WAITING_FOR_WREG_55;

                            }

                            break;

                        case WAITING_FOR_EECON2_AA:

                            // Must be 3 cycles later or we wrote something
                            // other than 0xAA to EECON2.
                            if (sfrEECON2.read() == 0xAAL &&
                                processor.getCycleCount() == wreg55Cycle + 3) {

                                // From here EECON1Observer accepts WR only on the next cycle,
                                // wreg55Cycle + 4.
                                state = States.WAITING_FOR_WR;

                            } else { // Abort the two-instruction 0x55 0xAA

                                // sequence, since the write was not 0xAA
                                // on the expected cycle.
                                if (nmmrWREG != null) {

                                    nmmrWREG.addObserver(wregNmmrObserver);

                                } else if (sfrWREG != null) {

                                    sfrWREG.addObserver(wregSFRObserver);

                                }

                                // A wrong value or a late write restarts the sequence from WREG
                                // 55h.
                                state = States.WAITING_FOR_WREG_55;

                            }

                            break;

                        default: // Wrote to EECON2 when we were not waiting for
                                // 55 or AA

                            break;

                    }

                }

                // Always clear the register.
                sfrEECON2.write(0L);

                // updating is still true during the clearing write, so this observer ignores the
                // change it just caused.
                updating = false;

            }

        }

    }


    /**
     * The Class WREGNMMRObserver.
     */
    protected class WREGNMMRObserver
            implements NMMR.NMMRObserver {

        /**
         * Watches the NMMR form of WREG during the unlock sequence. In WAITING_FOR_WREG_55 a value
         * of 55h records wreg55Cycle, stops watching and waits for EECON2 55h; other values are
         * ignored and watching continues. In WAITING_FOR_WREG_AA, AAh on exactly wreg55Cycle + 2
         * stops watching and waits for EECON2 AAh; otherwise the sequence restarts with watching
         * still attached.
         */
        @Override
        public void update(NMMR generator, NMMR.NMMRObserver.NMMREvent event,
                           NMMR.NMMRObserver.NMMREventSource source) {

            if (!updating &&
                    source == NMMR.NMMRObserver.NMMREventSource.INTERNAL) {

                updating = true;

                // If the event is caused by a change to the register, then
                // see if this is a 55 or AA.
                if (event == NMMR.NMMRObserver.NMMREvent.NMMR_CHANGED) {

                    switch (state) {

                        case WAITING_FOR_WREG_55:

                            // Any WREG change that is not 55h leaves the state and the observer as
                            // they are.
                            if (nmmrWREG.read() == 0x55L) {

                                // Always remove the observer in this state.
                                nmmrWREG.removeObserver(wregNmmrObserver,
                                                                 NMMR.NMMRObserver.NMMRObserverType.WRITE);

                                // The later steps of the sequence are timed
                                // from this cycle.
                                wreg55Cycle = processor.getCycleCount();

                                // EECON2Observer will reset wreg55Cycle when EECON2 gets 55h, so
                                // this value is a first reference.
                                state = States.WAITING_FOR_EECON2_55;

                            }

                            break;

                        case WAITING_FOR_WREG_AA:

                            // With wreg55Cycle 99, AAh must appear on cycle 101.
                            if (nmmrWREG.read() == 0xAAL &&
                                processor.getCycleCount() == wreg55Cycle + 2) {

                                // Always remove the observer
                                nmmrWREG.removeObserver(wregNmmrObserver,
                                                                 NMMR.NMMRObserver.NMMRObserverType.WRITE);

                                // Watching stops here; EECON2Observer re-attaches it if the EECON2
                                // step fails.
                                state = States.WAITING_FOR_EECON2_AA;

                            } else { // Go back to the

                                // WAITING_FOR_WREG_55 state.
                                state = States.WAITING_FOR_WREG_55;

                            }

                            // On failure the observer stays attached, so the next WREG 55h is
                            // still seen.
                            break;

                        default:

                            break;

                    }

                }

                updating = false;

            }

        }

    }

    /**
     * The Class WREGSFRObserver.
     */
    protected class WREGSFRObserver
            implements SFR.SFRObserver {

        /**
         * Same sequence logic as WREGNMMRObserver, applied to the SFR form of WREG, which is
         * attached only when no WREG NMMR exists.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {

            if (!updating &&
                    source == SFR.SFRObserver.SFREventSource.INTERNAL) {

                updating = true;

                // If the event is caused by a change to the register, then
                // see if this is a 55 or AA.
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {

                    switch (state) {

                        case WAITING_FOR_WREG_55:

                            // Any other value leaves state and observer unchanged.
                            if (sfrWREG.read() == 0x55L) {

                                // Always remove the observer in this state.
                                sfrWREG.removeObserver(wregSFRObserver,
                                                                 SFR.SFRObserver.SFRObserverType.WRITE);

                                // The later steps of the sequence are timed
                                // from this cycle.
                                wreg55Cycle = processor.getCycleCount();

                                state = States.WAITING_FOR_EECON2_55;

                            }

                            break;

                        case WAITING_FOR_WREG_AA:

                            // AAh must appear exactly two cycles after wreg55Cycle, for example at
                            // 101 when it is 99.
                            if (sfrWREG.read() == 0xAAL &&
                                processor.getCycleCount() == wreg55Cycle + 2) {

                                // Always remove the observer
                                sfrWREG.removeObserver(wregSFRObserver,
                                                                 SFR.SFRObserver.SFRObserverType.WRITE);

                                // EECON2Observer re-attaches this observer if the EECON2 AAh step
                                // fails.
                                state = States.WAITING_FOR_EECON2_AA;

                            } else { // Go back to the

                                // WAITING_FOR_WREG_55 state.
                                state = States.WAITING_FOR_WREG_55;

                            }

                            break;

                        default:

                            break;

                    }

                }

                updating = false;

            }

        }

    }

    /**
     * The Class CodeProtectObserver.
     */
    protected class CodeProtectObserver
            implements Config.ConfigObserver {

        /**
         * Recomputes the protected program memory range when CP or WRT
         * changes.
         *
         * @param event EventSource
         */
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {

            // Uses the shared updating flag, so a setting change during another handler is skipped
            // rather than recomputed.
            if (!updating) {

                updating = true;

                // Both settings are re-read inside, so the range reflects the current CP and WRT
                // values, not only the one observed.
                determineDisallowedProgramRanges();

                updating = false;

            }

        }

    }

}
