/*
 * Executes one mid-range PIC instruction against the simulator's memories and registers;
 * subclasses implement execute and share the operand, status-flag and trace helpers defined here.
 * The constructor takes the file and program memories, the SFR and NMMR sets, the program counter
 * and the breakpoint controller from the data store, so every later helper relies on those
 * references. Operand reads and writes go through readMemWord, writeMemWord and storeResult, which
 * translate linear and program-space addresses, route the access to an SFR or to file memory,
 * report it to the breakpoint controller and record trace fields. The status routines change only
 * the Z, C and DC bits selected by statusAffected, which the running instruction sets. Trace
 * fields build up during one instruction and are zeroed by resetTraceValues.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorStreamingDataMediator;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;

/**
 * Abstract class for mid range instructions
 */
public abstract class MidrangeInstruction {
    /* define constants */
    protected static final long STATUS_MASK_C = (0x01);
    protected static final long STATUS_MASK_DC = (0x02);
    protected static final long STATUS_MASK_Z = (0x04);
    protected static final long STATUS_MASK_PD = (0x08);
    protected static final long STATUS_MASK_TO = (0x10);
    protected static final long STATUS_MASK_RP0 = (0x20);
    protected static final long STATUS_MASK_RP1 = (0x40);
    protected static final long STATUS_MASK_IRP = (0x80);
    /**
     * Each CLEAR constant is the 8-bit complement of the matching MASK constant, so AND-ing STATUS
     * with it drops only that flag, for example 0xFE removes C.
     */
    protected static final long STATUS_CLEAR_C = (0xFE);
    protected static final long STATUS_CLEAR_DC = (0xFD);
    protected static final long STATUS_CLEAR_Z = (0xFB);
    protected static final long STATUS_CLEAR_PD = (0xF7);
    protected static final long STATUS_CLEAR_TO = (0xEF);

    protected static final long STATUS_MASK_NONE = (0x00);
    /**
     * Covers the five flag bits C, DC, Z, PD and TO but not the bank-select bits RP0, RP1 and IRP,
     * so writeMemWord can keep flags and bank bits apart.
     */
    protected static final long STATUS_MASK_ALL = (STATUS_MASK_C | STATUS_MASK_DC | STATUS_MASK_Z | STATUS_MASK_PD | STATUS_MASK_TO);
    protected static final long STATUS_MASK_C_DC_Z = (STATUS_MASK_C | STATUS_MASK_DC | STATUS_MASK_Z);
    protected static final long STATUS_MASK_C_Z = (STATUS_MASK_C | STATUS_MASK_Z);
    protected static final long STATUS_MASK_TO_PD = (STATUS_MASK_TO | STATUS_MASK_PD);

    /**
     * Selects which flags the update routines may change; each routine tests its bit here before
     * touching STATUS, and writeMemWord treats any nonzero value as a reason to keep the STATUS
     * flag bits.
     */
    protected long statusAffected = 0; // current instruction status affected to be used in calling method
    protected static final long SIGN_BIT_MASK = 0x80;
    protected static final long WORD_MASK = 0x00FF;
    protected static final long MAX_WORD_VALUE = (0xFFL);
    /**
     * Element n holds 1 << n, so BIT_MASKS[3] is 0x08, which allows a single bit of an 8-bit
     * register to be chosen by index.
     */
    protected static final long[] BIT_MASKS = {(1L << 0),
        (1L << 1), (1L << 2), (1L << 3), (1L << 4), (1L << 5), (1L << 6), (1L << 7)};
    /**
     * Addresses with this bit set, and with 0x8000 clear, are linear data addresses and are
     * remapped to banked addresses before access.
     */
    protected static final long IND_ADDR_MASK_LINEAR = 0x2000;

    /**
     * Addresses with this bit set refer to program memory; subtracting it gives the program word
     * address.
     */
    protected static final long IND_ADDR_MASK_PROGRAM = 0x8000;
    /**
     * A linear bank holds 80 bytes, which are placed in a 128-byte device bank from offset 32
     * onward; see the mapping in readMemWord and writeMemWord.
     */
    protected static final long LINEAR_BANK_SIZE = 80L;
    protected static final long DEVICE_BANK_SIZE = 128L;
    protected static final long LINEAR_DATA_MEMORY_PB = 32L;

    /* data store variable */
    protected SimulatorDataStore dataStore = null;
    /* Mem References */
    protected Memory fileMem = null;
    protected Memory progMem = null;
    protected MemoryEvent memoryEvent = null;
    protected MidrangeProgramCounter progCounter = null;
    protected ProcessorMidRange processor = null;
    protected ReadNotificationManager readNotificationManager = null;
    /* SFR + NMMR references */
    protected SFRSet sfrSet = null;
    protected NMMRSet nmmrSet = null;
    protected SFR sfrFSR = null;
    protected SFR sfrFSR0L = null;
    protected SFR sfrFSR0H = null;
    protected SFR sfrFSR1L = null;
    protected SFR sfrFSR1H = null;
    protected SFR sfrSTATUS = null;
    protected SFR sfrWREG = null;
    protected NMMR nmmrWREG = null;
    /* Trace Members */
    protected long dmSrcAddress = 0L;
    protected long dmSrcData = 0L;
    protected long dmDestAddress = 0L;
    protected long dmDestData = 0L;
    protected long pmAddress = 0L;
    protected long pmAddress2 = 0L;
    protected long pmData = 0L;
    /**
     * These Y-source fields are final and always zero.
     */
    protected final long dmSrcYAddress = 0L;
    protected final long dmSrcYData = 0L;
    /**
     * Holds trace flag bits that are OR-ed in by setStatusBitForTrace and removed by
     * clearStatusBitForTrace.
     */
    protected long statusForTrace = 0L;


    private BreakpointController breakpointController = null;
    /**
     * Stays 0x7FFF when the program memory end address is above 0x8000, because no branch in the
     * constructor matches such a value.
     */
    protected long programAddressMask = 0x7FFF; //mask for PC
    protected SimulatorStreamingDataMediator simSDM;

    /**
     * @param DS
     */
    public MidrangeInstruction(SimulatorDataStore DS) {
        // The processor is read from the data store before any lookup of SFR, NMMR, program
        // counter or breakpoint controller, because all of those come from it.
        dataStore = DS;
        fileMem = (dataStore.getSFRMemory());
        progMem = (dataStore.getProgMemory());
        readNotificationManager = dataStore.getReadNotificationManager();
        memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this);
        processor = (ProcessorMidRange) (dataStore.getProcessor());
        sfrSet = processor.getSFRSet();
        nmmrSet = processor.getNMMRSet();
        progCounter = processor.getProgramCounter();
        sfrSTATUS = sfrSet.getSFR("STATUS");
        sfrFSR = sfrSet.getSFR("FSR");
        sfrFSR0L = sfrSet.getSFR("FSR0L");
        sfrFSR0H = sfrSet.getSFR("FSR0H");
        sfrFSR1L = sfrSet.getSFR("FSR1L");
        sfrFSR1H = sfrSet.getSFR("FSR1H");
        sfrWREG = sfrSet.getSFR("WREG");
        nmmrWREG = nmmrSet.getNMMR("WREG");
        simSDM = dataStore.getSimulatorStreamingDataMediator();
        breakpointController = processor.getBreakpointController();

        // Picks the smallest mask of the form 2^k - 1 that covers the end address; for example, an
        // end of 0x1800 fails each test up to 0x1000 and matches 0x2000, which gives 0x1FFF.
        long progMemEndAddr = dataStore.getProgMemEndAddr();
        if (progMemEndAddr <= 0x1) {
            programAddressMask = 0x0;
        } else if (progMemEndAddr <= 0x2) {
            programAddressMask = 0x1;
        } else if (progMemEndAddr <= 0x4) {
            programAddressMask = 0x3;
        } else if (progMemEndAddr <= 0x8) {
            programAddressMask = 0x7;
        } else if (progMemEndAddr <= 0x10) {
            programAddressMask = 0xF;
        } else if (progMemEndAddr <= 0x20) {
            programAddressMask = 0x1F;
        } else if (progMemEndAddr <= 0x40) {
            programAddressMask = 0x3F;
        } else if (progMemEndAddr <= 0x80) {
            programAddressMask = 0x7F;
        } else if (progMemEndAddr <= 0x100) {
            programAddressMask = 0xFF;
        } else if (progMemEndAddr <= 0x200) {
            programAddressMask = 0x1FF;
        } else if (progMemEndAddr <= 0x400) {
            programAddressMask = 0x3FF;
        } else if (progMemEndAddr <= 0x800) {
            programAddressMask = 0x7FF;
        } else if (progMemEndAddr <= 0x1000) {
            programAddressMask = 0xFFF;
        } else if (progMemEndAddr <= 0x2000) {
            programAddressMask = 0x1FFF;
        } else if (progMemEndAddr <= 0x4000) {
            programAddressMask = 0x3FFF;
        } else if (progMemEndAddr <= 0x8000) {
            programAddressMask = 0x7FFF;
        }

    }

    /**
     * @param instr
     */
    public abstract void execute(DisAsm.Instruction instr);

    /**
     * method to store result of operation
     *
     * @param result - to be stored
     * @param d      - direction bit
     */
    protected void storeResult(long result, long d, long address) {
        // Only d equal to 0 stores to WREG; every other value writes the file register at address.
        if (d == 0) {
            Register WREG;
            // On processors where getIsCooper is true, WREG is looked up in the SFR set, and
            // otherwise in the NMMR set, each time this runs.
            if (processor.getIsCooper()) {
                WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
            } else {
                WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
            }
            WREG.write(result);
            dmDestAddress = WREG.getAddress();
            dmDestData = result;
            // Marks the destination as WREG for tracing by removing the 8192 bit that other
            // destinations set and adding 256.
            clearStatusBitForTrace(8192L);
            setStatusBitForTrace(256L); // WREG
            breakpointController.notifyDataWrite(dmDestAddress, result, ControlPoint.DataWidth.WORD);
        } else {
            // writeMemWord carries out the write and fills the trace fields, and a further
            // data-write notification is sent here for the address as given.
            writeMemWord(address, result);
            breakpointController.notifyDataWrite(address, result, ControlPoint.DataWidth.WORD);
        }
    }

    /**
     * @param address
     * @param value
     */
    protected void writeMemWord(long address, long value) {
        // When the 0x8000 flag is set, nothing is written, but the trace destination fields below
        // are still filled in.
        if ((address & IND_ADDR_MASK_PROGRAM) == 0x0) { // data space
            if ((address & IND_ADDR_MASK_LINEAR) != 0) { //linear data space
                // Example: 0x2000 + 85 gives 85, bank 1, offset 5, so the result is 128 + 5 + 32 =
                // 165.
                address -= IND_ADDR_MASK_LINEAR;
                long bank = address / LINEAR_BANK_SIZE;
                address = ((bank * DEVICE_BANK_SIZE) + (address % LINEAR_BANK_SIZE) + LINEAR_DATA_MEMORY_PB);
            }
            // An address that maps to an SFR is written through that register object; any other
            // address goes straight to file memory.
            SFR sfr = sfrSet.getSFR(address);
            breakpointController.notifyDataWrite(address, value, ControlPoint.DataWidth.WORD);
            if (sfr != null) {
                if ("STATUS".equalsIgnoreCase(sfr.getName())
                        && (statusAffected != STATUS_MASK_NONE)) {
                    // While the instruction affects STATUS flags, only the bank/IRP
                    // bits are taken from the written value; the flag bits keep
                    // their current value and are updated by the status routines.
                    sfr.write((value & (STATUS_MASK_IRP | STATUS_MASK_RP0 | STATUS_MASK_RP1))
                            | (sfr.read() & STATUS_MASK_ALL));
                } else {
                    sfr.write(value);
                }
            } else {
                fileMem.WriteWord(address, value);
            }
        }
        // These are recorded even for program-space addresses that were not written.
        dmDestAddress = address;
        dmDestData = value;
        setTraceDestination_Status(address);
    }

    /**
     * @param address
     * @return
     */
    protected long readMemWord(long address) {
        // Returns 0 only if the memory or register itself reads as 0; each branch assigns a value.
        long result = 0L;
        //check if this address is program memory's
        if ((address & IND_ADDR_MASK_PROGRAM) != 0x0) { // program space
            // The mask keeps the read inside the device; with mask 0x7FF, address 0x8900 becomes
            // 0x900 & 0x7FF = 0x100.
            long translatedAddress = (address - IND_ADDR_MASK_PROGRAM);
            translatedAddress &= programAddressMask; // prevent program management from issuing a read outside of physical program range
            result = progMem.ReadWord(translatedAddress);
            // A program-memory read adds one extra instruction cycle through the processor.
            processor.requestExtraCycles(1); // table read request no. of cycles
            breakpointController.notifyDataRead(translatedAddress, result, ControlPoint.DataWidth.WORD);
        } else { // data space
            // Uses the same linear-to-banked mapping as writeMemWord, so a read and a write of one
            // linear address reach the same location.
            if ((address & IND_ADDR_MASK_LINEAR) != 0) { // linear data space
                address -= IND_ADDR_MASK_LINEAR;
                long bank = address / LINEAR_BANK_SIZE;
                address = ((bank * DEVICE_BANK_SIZE) + (address % LINEAR_BANK_SIZE) + LINEAR_DATA_MEMORY_PB);
            }
            SFR sfr = sfrSet.getSFR(address);
            if (sfr != null) {// System SFR space
                result = sfr.read();
            } else {
                result = fileMem.ReadWord(address);
            }
            breakpointController.notifyDataRead(address, result, ControlPoint.DataWidth.WORD);
        }
        return result;
    }

    /**
     * Maps a port SFR at f to its direction register by name, for example PORTB to TRISB,
     * searching NMMRs first and then SFRs; returns null when f is not a listed port or no such
     * register exists.
     */
    protected Register getTrisRegister(long f) {
        Register retValue = null;
        SFR fSFR = sfrSet.getSFR(f);
        String fSFRName;
        String trisRegister = "";
        if (fSFR != null) {
            fSFRName = fSFR.getName();
            if ("GPIO".equalsIgnoreCase(fSFRName)) {
                trisRegister = "TRISIO";
            } else if ("PORTA".equalsIgnoreCase(fSFRName)) {
                trisRegister = "TRISA";
            } else if ("PORTB".equalsIgnoreCase(fSFRName)) {
                trisRegister = "TRISB";
            } else if ("PORTC".equalsIgnoreCase(fSFRName)) {
                trisRegister = "TRISC";
            } else if ("PORTD".equalsIgnoreCase(fSFRName)) {
                trisRegister = "TRISD";
            } else if ("PORTE".equalsIgnoreCase(fSFRName)) {
                trisRegister = "TRISE";
            }
            // An empty name means f was not one of the listed ports, so no lookup is done.
            if (trisRegister != null && !"".equalsIgnoreCase(trisRegister)) {
                retValue = nmmrSet.getNMMR(trisRegister);
                if (retValue == null) {
                    retValue = sfrSet.getSFR(trisRegister);
                }
            }
        }
        return retValue;
    }

    /**
     * Turns an instruction's file operand into a full data or program address, using the current
     * bank, following INDF registers and falling back when the result is not a valid address.
     */
    protected long getActualAddress(long address) {
        long retValue = address;
        long statusValue = sfrSTATUS.read();
        boolean doneChecking = false;
        // RP1 and RP0 are bits 6 and 5, so the shift gives bank 0 to 3; STATUS 0x60 gives bank 3,
        // and operand 0x05 becomes 0x05 + 384 = 389.
        long bank = ((statusValue & STATUS_MASK_RP1) | (statusValue & STATUS_MASK_RP0)) >>> 5;
        // On these processors the bank comes from BSR instead of STATUS.
        if (processor.getIsCooper()) {
            bank = processor.getSFRSet().getSFR("BSR").read();
        }
        retValue += (bank * DEVICE_BANK_SIZE);
        // The banked address is looked up as an SFR, so an INDF register in any bank is replaced
        // by its pointer value.
        retValue = handleIndirectAddresses(retValue);
        // Pointers that fall outside program or linear memory are sent to address 0.
        if ((retValue & IND_ADDR_MASK_PROGRAM) != 0x0) { // program space
            if (!(progMem.IsValidAddress(retValue - IND_ADDR_MASK_PROGRAM))) {
                retValue = 0;
            }
        } else if ((retValue & IND_ADDR_MASK_LINEAR) != 0) { // linear data space
            if (!(fileMem.IsValidAddress(retValue - IND_ADDR_MASK_LINEAR))) {
                retValue = 0;  // point to register 0
            }
        } else {
            // For a plain data address that is not valid, the bank is lowered one step at a time
            // and the operand is rebuilt from the original address until file memory accepts it.
            while (!doneChecking) {
                if (fileMem.IsValidAddress(retValue)) {
                    doneChecking = true;
                } else {
                    bank--;
                    if (bank < 0) {
                        bank = 0;
                    }
                    retValue = address + (bank * DEVICE_BANK_SIZE);
                }
            }
        }
        return retValue;
    }

    /**
     * Returns the pointer value when address names an indirect register, and otherwise returns
     * address unchanged.
     */
    protected long handleIndirectAddresses(long address) {
        long retValue = address;
        // indirect SFRs
        String nameOfSFR;
        SFR addressSFR;
        if (processor.getIsCooper()) {
            addressSFR = sfrSet.getSFR(address);
            if (addressSFR != null) {
                nameOfSFR = addressSFR.getName();
                if ("INDF0".equalsIgnoreCase(nameOfSFR)) {
                    // The high byte is shifted up by 8; FSR0H 0x20 and FSR0L 0x05 give 0x2005,
                    // which readMemWord then treats as linear space.
                    retValue = (((sfrFSR0H.read() << 8) | (sfrFSR0L.read())));
                } else if ("INDF1".equalsIgnoreCase(nameOfSFR)) {
                    retValue = (((sfrFSR1H.read() << 8) | (sfrFSR1L.read())));
                }
            }
        } else {
            addressSFR = sfrSet.getSFR(address);
            if (addressSFR != null) {
                nameOfSFR = addressSFR.getName();
                if ("INDF".equalsIgnoreCase(nameOfSFR)) {
                    // STATUS bit 7 (IRP) becomes address bit 8; with IRP set and FSR 0x10 the
                    // result is 0x110.
                    retValue = ((sfrSTATUS.read() >> 7) << 8) + sfrFSR.read();
                }
            }
        }
        return retValue;
    }

    /**
     * @param newVal
     */
    protected void updateStatus(long newVal) {
        // Sets Z when newVal is exactly 0; no 8-bit masking is applied here, so the caller passes
        // the already truncated result.
        long oldSTATUS = sfrSTATUS.read();
        long newSTATUS = oldSTATUS;
        if ((statusAffected & STATUS_MASK_Z) != 0) {
            if (newVal == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }

        // STATUS is written only when a flag actually changes, which avoids a write, and whatever
        // the SFR does on a write, when nothing differs.
        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    }

    /**
     * @param augend
     * @param addend
     * @param sum
     */
    protected void updateStatusAddition(long augend, long addend, long sum) {
        // Sum is the unmasked result, so a carry out of bit 7 can be seen as a value above 0xFF.
        long oldSTATUS = sfrSTATUS.read();
        long newSTATUS = oldSTATUS;

        if ((statusAffected & STATUS_MASK_Z) != 0) {
            // Only the low 8 bits decide Z; 0x80 + 0x80 = 0x100 sets Z as well as C.
            if ((sum & MAX_WORD_VALUE) == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }

        if ((statusAffected & STATUS_MASK_C) != 0) {
            if (sum > MAX_WORD_VALUE) {
                newSTATUS |= STATUS_MASK_C;
            } else {
                newSTATUS &= STATUS_CLEAR_C;
            }
        }

        if ((statusAffected & STATUS_MASK_DC) != 0) {
            // A low nibble that becomes smaller than the augend's means a carry out of bit 3; 0x0F
            // + 0x01 = 0x10 gives 0 < 15, so DC is set.
            if ((sum & 0x0F) < (augend & 0x0F)) {
                newSTATUS |= STATUS_MASK_DC;
            } else {
                newSTATUS &= STATUS_CLEAR_DC;
            }
        }
        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    }

    /**
     * @param minuend    - augend for X minus Y
     * @param subtrahend - addend for X minus Y
     * @param difference - result for X minus Y
     */
    protected void updateStatusSubtraction(long minuend, long subtrahend, long difference) {
        // Follows the PIC convention where C and DC mean no borrow: each is set when the
        // subtraction does not borrow.
        long oldSTATUS = sfrSTATUS.read();
        long newSTATUS = oldSTATUS;
        boolean m3, s3, d3;

        if ((statusAffected & STATUS_MASK_Z) != 0) {
            if ((difference & MAX_WORD_VALUE) == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }

        if ((statusAffected & STATUS_MASK_C) != 0) {
            // Example: 5 - 3 sets C, while 3 - 5 clears it because a borrow occurs.
            if (subtrahend <= minuend) {
                newSTATUS |= STATUS_MASK_C;
            } else {
                newSTATUS &= STATUS_CLEAR_C;
            }
        }

        // The borrow from the low nibble is taken from bit 3 of the operands and of the result;
        // 0x10 - 0x01 = 0x0F has m3 false, s3 false and d3 true, so DC is cleared.
        m3 = (minuend & 0x8L) != 0;
        s3 = (subtrahend & 0x8L) != 0;
        d3 = (difference & 0x8L) != 0;
        if ((statusAffected & STATUS_MASK_DC) != 0) {
            if (((!m3) && s3) || (s3 && d3) || (d3 && (!m3))) {
                newSTATUS &= STATUS_CLEAR_DC;
            } else {
                newSTATUS |= STATUS_MASK_DC;
            }
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    }

    /**
     * Sets C to newC when C is in statusAffected and leaves the other STATUS bits unchanged.
     */
    protected void updateStatusWithNewCarry(long newC) {
        long oldSTATUS = sfrSTATUS.read();
        long newSTATUS = oldSTATUS;

        if ((statusAffected & STATUS_MASK_C) != 0) {
            // Two shifts here clear the C flag in the copy so the setting can occur
            newSTATUS = (newSTATUS >> 1) << 1;
            // Keeps the copy within 8 bits before the new carry is merged in.
            newSTATUS &= (MAX_WORD_VALUE);
            // newC is OR-ed in as is, so the caller passes 0 or 1; any higher bits would change
            // other flags.
            newSTATUS |= newC;
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    }

    /**
     * @param n
     * @param negativeBitPosition
     * @return
     */
    protected long calculate2sComplement(int n, int negativeBitPosition) {

        // Reads n as a signed value whose sign bit is at negativeBitPosition; with n = 0xFF and
        // position 7 the result is -((0x00) + 1) = -1, and n = 0x7F stays 127.
        long result = n;
        long MASK = (1 << negativeBitPosition);
        long onesMASK = 1;
        // Builds a mask of all bits up to and including the sign bit, 0xFF for position 7.
        while ((onesMASK & MASK) == 0) {
            onesMASK = (onesMASK << 1) + 1;
        }
        if ((n & onesMASK & MASK) != 0) {
            result = -((~n & onesMASK) + 1);
        }
        return result;
    }

    protected long decodeFSRAddress(long fsrPointer) {
        {
            // Data pointers keep 11 bits and program pointers keep 15, so the 0x8000 and 0x2000
            // flags are removed; 0x8123 becomes 0x0123 and 0x2005 becomes 0x005.
            if ((fsrPointer & IND_ADDR_MASK_PROGRAM) == 0) {
                fsrPointer &= 0x07FFL;
            } else {
                fsrPointer &= 0x7FFF;
            }
        }
        return fsrPointer;
    }

    /**
     * Uses the same name checks as handleIndirectAddresses, so it returns true exactly where that
     * method would replace the address with a pointer.
     */
    protected boolean isIndirectRegister(long address) {
        boolean retVal = false;
        if (processor.getIsCooper()) {

            // indirect SFRs
            String nameOfSFR;
            SFR addressSFR = sfrSet.getSFR(address);
            if (addressSFR != null) {
                nameOfSFR = addressSFR.getName();
                if ("INDF0".equalsIgnoreCase(nameOfSFR) || "INDF1".equalsIgnoreCase(nameOfSFR)) {
                    retVal = true;
                }
            }
        } else {
            String nameOfSFR;
            SFR addressSFR = sfrSet.getSFR(address);
            if (addressSFR != null) {
                nameOfSFR = addressSFR.getName();
                if ("INDF".equalsIgnoreCase(nameOfSFR)) {
                    retVal = true;
                }
            }
        }
        return retVal;

    }

    /**
     *
     */
    protected void resetTraceValues() {
        // The Y-source fields are final and are therefore left out of this reset.
        dmDestAddress = 0L;
        dmDestData = 0L;
        dmSrcAddress = 0L;
        dmSrcData = 0L;
        pmAddress = 0L;
        pmAddress2 = 0L;
        pmData = 0L;
        statusForTrace = 0L;

    }

    /**
     * @param statusBit
     */
    protected void setStatusBitForTrace(long statusBit) {
        // Bits are only added here, so they build up until clearStatusBitForTrace or
        // resetTraceValues removes them.
        statusForTrace |= statusBit;
    }


    /**
     * @param statusBit
     */
    protected void clearStatusBitForTrace(long statusBit) {
        statusForTrace &= (~statusBit);
    }

    /**
     * Adds a source marker to the trace status, 256 for WREG and 2048 for anything else, but only
     * while streaming trace is enabled.
     */
    protected void setTraceSource_Status(long address) {
        Register addressRegister = null;
        if (simSDM.isTraceEnabled()) {
            // The register is looked up only on these processors; elsewhere it stays null, so the
            // source is always marked 2048.
            if (processor.getIsCooper()) { //uses SFR
                addressRegister = sfrSet.getSFR(address);
            }

            if (addressRegister != null && "WREG".equalsIgnoreCase(addressRegister.getName())) {
                setStatusBitForTrace(256L);
            } else {
                setStatusBitForTrace(2048L);
            }
        }
    }

    /**
     * Unlike the source version, this runs whether or not trace is enabled; on processors where
     * getIsCooper is false it always sets 8192.
     */
    protected void setTraceDestination_Status(long address) {
        Register addressRegister = null;
        if (processor.getIsCooper()) {
            addressRegister = sfrSet.getSFR(address);
        }
        if (addressRegister != null && "WREG".equalsIgnoreCase(addressRegister.getName())) {
            setStatusBitForTrace(256L);
        } else {
            setStatusBitForTrace(8192L);
        }
    }

    /**
     * Brings a 16-bit pointer back into 0 to 65535: -1 becomes 65535, -2 becomes 65534, and 65536
     * becomes 0.
     */
    protected long wrapAround(long pointer) {
        if (pointer < 0) {
            pointer = (pointer + 1 + 65535);
        } else if (pointer > 65535) {
            pointer %= 65536;
        }
        return pointer;
    }

    /**
     * Returns true whenever the 0x8000 flag is set, regardless of the other bits.
     */
    protected boolean isProgramMemory(long pointer) {
        if ((pointer & IND_ADDR_MASK_PROGRAM) == 0) {
            return false;
        }
        return true;
    }
}
