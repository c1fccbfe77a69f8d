/*
 * Maps coprocessor 0 register numbers and selections onto the simulator's NMMR objects and exposes
 * the few that other code reads directly. init() must run before any register access: it builds
 * the fixed name table, looks each name up in the processor's NMMR set to fill the
 * selection-by-number grid, then caches the named registers in fields. Reads and writes by number
 * go through the grid, while shadow-set queries decode SRSCtl. Reset handling is split: porReset()
 * resets every mapped register, and the Resets helper created here keeps the sleep state.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;

public class CoProcessor0 {
    /**
     * Register numbers run 0 to 31; index checks below test only this upper bound.
     */
    private static final int NUMBER_OF_CONTROL_REGISTER = 32;
    /**
     * Selections 0 to 3 form the first grid index; register 12 uses all four.
     */
    private static final int NUMBER_OF_REGISTER_SELECTION = 4;

    PIC32Processor processor;
    Resets resets;

    // indexed by [selection][register number]
    NMMR [][] controlRegisters;

    NMMRDescription[] nmmrDescriptions;

    boolean    sleepModeEnabled;

    /**
     * Only SR (12, select 0) is used, by show(); EPC is declared but not read here.
     */
    class Register {
        public static final int SR = 12;
        public static final int EPC = 14;
    }

    /**
     * One row of the name table: the NMMR name plus the register number and selection where it
     * sits in the grid.
     */
    class NMMRDescription {

        public NMMRDescription(String name, int registerNumber,
                               int selection) {
            this.name = name;
            this.registerNumber = registerNumber;
            this.selection = selection;
            // Each description allocates a fresh, empty grid, so the grid must be filled only
            // after the whole table is built; init_NMMR keeps that order.
            controlRegisters = new NMMR[NUMBER_OF_REGISTER_SELECTION][NUMBER_OF_CONTROL_REGISTER];
        }

        private String name;
        private int registerNumber;
        private int selection;

        public String getName() {
            return name;
        }

        public int getRegisterNumber() {
            return registerNumber;
        }

        public int getSelection() {
            return selection;
        }
    }

    /**
     * Cached by init_NMMR from the grid; null until init() runs, or if that slot was not filled.
     */
    NMMR BadVAddr;
    NMMR Cause;
    NMMR EBase;
    NMMR EPC;
    NMMR IntCtl;
    NMMR SRSCtl;
    NMMR Status;

    public CoProcessor0(PIC32Processor processor) {
        this.processor = processor;
        // The Resets helper is created here but only initialised in init(), after the registers
        // are mapped.
        resets = new Resets(processor);
    }

    public void init() {
        processor.getLogger().info("Enter CoProcessor0::init.");
        sleepModeEnabled = false;
        // Registers are mapped before resets.init() runs.
        init_NMMR();
        resets.init();
        processor.getLogger().info("Exit CoProcessor0::init.");
    }

    public Resets getResets() {
        return resets;
    }

    /**
     * Visits all 4 by 32 slots and skips the null ones, so unmapped register numbers are never
     * touched.
     */
    public void porReset() {
        for (int sel = 0; sel < NUMBER_OF_REGISTER_SELECTION; sel++) {
            for (int registerNumber = 0; registerNumber < NUMBER_OF_CONTROL_REGISTER; registerNumber++) {
                NMMR controlReg = controlRegisters[sel][registerNumber];
                if (controlReg != null) controlReg.porReset();
            }
        }
    }

    public long getSRSCtl() {
        return SRSCtl.read();
    }

    public void setSRSCtl(long srs) {
        SRSCtl.privilegedWrite(srs);
    }

    /**
     * Extracts bits 8:6 of SRSCtl; for example 0xC3 masks to 0xC0 and shifts down to 3.
     */
    public int getPSSIndex() {
        long srsCtlValue = SRSCtl.read();
        //Previous Shadow Set (PSS) - R-x
        //These bits specify the prior shadow set in the shadow register stack. These bits are set to the values of
        //the CSS bits when the ERET instruction was performed while the Status[BEV] bit was clear.
        long pss = (srsCtlValue & CoProcessor0Const.SRSCTL_PSS) >> CoProcessor0Const.SRSCTL_PSS_SHIFT;
        return (int) pss;
    }

    public boolean isPSSEqualToCSS() {
        boolean isEqual;
        long srsCtlValue = SRSCtl.read();
        //Previous Shadow Set (PSS) - R-x
        //These bits specify the prior shadow set in the shadow register stack. These bits are set to the values of
        //the CSS bits when the ERET instruction was performed while the Status[BEV] bit was clear.
        long pss = getPSSIndex();
        // PSS is compared with the low four bits (CSS); with SRSCtl 0xC3 both fields are 3, so the
        // result is true.
        if (pss == (srsCtlValue & CoProcessor0Const.SRSCTL_CSS)) {
            isEqual = true;
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * An index of 32 or more returns 0. sel and negative indexes are not checked, so callers must
     * pass a pair that init_NMMR mapped.
     */
    public long readControlReg(int index, int sel) {
        long value = 0;
        if (index < NUMBER_OF_CONTROL_REGISTER) {
            value = controlRegisters[sel][index].read();
        }
        return value;
    }

    /**
     * Writes with an index of 32 or more are silently ignored; sel must be within 0 to 3.
     */
    public void writeControlReg(int index, int sel, long value) {
        if (index < NUMBER_OF_CONTROL_REGISTER) {
            controlRegisters[sel][index].write(value);
        }
    }

    /**
     * Reports the Resets helper's state, not the sleepModeEnabled field of this class.
     */
    public boolean sleepModeEnabled() {
        return resets.sleepModeEnabled();
    }

    private void init_NMMR() {
        String nmmrName = "";
        init_NMMRDescription();
        NMMRSet nmmrSet = processor.getNMMRSet();
        for (int count = 0; count < nmmrDescriptions.length; count++) {
            // A failing lookup is logged and the loop goes on, so one bad name leaves only its own
            // slot null.
            try {
                nmmrName = nmmrDescriptions[count].getName();
                int sel = nmmrDescriptions[count].getSelection();
                int registerNumber = nmmrDescriptions[count].getRegisterNumber();
                controlRegisters[sel][registerNumber] = nmmrSet.getNMMR(nmmrName);
            } catch (Exception except) {
                except.printStackTrace();
                processor.getLogger().severe(except.toString());
            }
        }
        // Lookups are case-insensitive, so "EBase" finds the "EBASE" row.
        BadVAddr = getNMMR("BadVAddr");
        Cause = getNMMR("Cause");
        EBase = getNMMR("EBase");
        EPC = getNMMR("EPC");
        IntCtl = getNMMR("IntCtl");
        SRSCtl = getNMMR("SRSCtl");
        Status = getNMMR("Status");
    }


    private void show(int sel, int registerNumber) {
        if ((sel == 0) && (registerNumber == Register.SR)) {
            NMMR controlReg = controlRegisters[sel][registerNumber];
            long value = controlReg.read();
            value = controlReg.read();
        }
    }

    private void init_NMMRDescription() {
        // Must equal the number of rows below, which is 24; an extra row would overflow the array.
        int nmmrCount = 24;
        nmmrDescriptions = new NMMRDescription[nmmrCount];
        int index = 0;
        nmmrDescriptions[index++] = new NMMRDescription("HWREna", 7, 0);
        nmmrDescriptions[index++] = new NMMRDescription("BadVAddr", 8, 0);
        nmmrDescriptions[index++] = new NMMRDescription("Count", 9, 0);
        nmmrDescriptions[index++] = new NMMRDescription("Compare", 11, 0);
        nmmrDescriptions[index++] = new NMMRDescription("Status", 12, 0);
        nmmrDescriptions[index++] = new NMMRDescription("IntCtl", 12, 1);
        nmmrDescriptions[index++] = new NMMRDescription("SRSCtl", 12, 2);
        nmmrDescriptions[index++] = new NMMRDescription("SRSMap", 12, 3);
        nmmrDescriptions[index++] = new NMMRDescription("Cause", 13, 0);
        nmmrDescriptions[index++] = new NMMRDescription("EPC", 14, 0);
        nmmrDescriptions[index++] = new NMMRDescription("PRId", 15, 0);
        nmmrDescriptions[index++] = new NMMRDescription("EBASE", 15, 1);
        nmmrDescriptions[index++] = new NMMRDescription("Config", 16, 0);
        nmmrDescriptions[index++] = new NMMRDescription("Config1", 16, 1);
        nmmrDescriptions[index++] = new NMMRDescription("Config2", 16, 2);
        nmmrDescriptions[index++] = new NMMRDescription("Config3", 16, 3);
        nmmrDescriptions[index++] = new NMMRDescription("Debug", 23, 0);
        nmmrDescriptions[index++] = new NMMRDescription("Debug2", 23, 1);
        nmmrDescriptions[index++] = new NMMRDescription("DEPC", 24, 0);
        nmmrDescriptions[index++] = new NMMRDescription("ErrCtl", 26, 0);
        nmmrDescriptions[index++] = new NMMRDescription("TagLo", 28, 0);
        // TagLo and DataLo share register 28, select 0, so DataLo, filled later, is the NMMR left
        // in that slot.
        nmmrDescriptions[index++] = new NMMRDescription("DataLo", 28, 0);
        nmmrDescriptions[index++] = new NMMRDescription("ErrorEPC", 30, 0);
        nmmrDescriptions[index++] = new NMMRDescription("DESAVE", 31, 0);
    }

    /**
     * Returns the first row whose name matches ignoring case, or null when none matches.
     */
    private NMMRDescription getNMMRDescription(String name) {
        NMMRDescription nmmrDescription = null;
        for (int index = 0; index < nmmrDescriptions.length; index++) {
            String nameOfNMMRDescription = nmmrDescriptions[index].getName();
            if (nameOfNMMRDescription.equalsIgnoreCase(name)) {
                nmmrDescription = nmmrDescriptions[index];
                break;
            }
        }
        return nmmrDescription;
    }

    /**
     * Yields null both for an unknown name and for a known slot that was never filled.
     */
    private NMMR getNMMR(String name) {
        NMMR nmmr = null;
        NMMRDescription nmmrDescription = getNMMRDescription(name);
        if (nmmrDescription != null) {
            int registerNumber = nmmrDescription.getRegisterNumber();
            int selection = nmmrDescription.getSelection();
            nmmr = controlRegisters[selection][registerNumber];
        }
        return nmmr;
    }
}
