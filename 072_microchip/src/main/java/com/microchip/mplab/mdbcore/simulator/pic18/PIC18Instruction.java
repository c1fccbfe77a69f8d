package com.microchip.mplab.mdbcore.simulator.pic18;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.ShadowUtil;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

public abstract class PIC18Instruction {

    protected static final int  ADDRESS_INDF0 = 0xFEF;
    protected static final int  ADDRESS_POSTINC0 = 0xFEE;
    protected static final int  ADDRESS_POSTDEC0 = 0xFED;
    protected static final int  ADDRESS_PREINC0 = 0xFEC;
    protected static final int  ADDRESS_PLUSW0 = 0xFEB;
    protected static final int  ADDRESS_FSR0H = 0xFEA;
    protected static final int  ADDRESS_FSR0L = 0xFE9;
    protected static final int  ADDRESS_WREG = 0xFE8;
    protected static final int  ADDRESS_INDF1 = 0xFE7;
    protected static final int  ADDRESS_POSTINC1 = 0xFE6;
    protected static final int  ADDRESS_POSTDEC1 = 0xFE5;
    protected static final int  ADDRESS_PREINC1 = 0xFE4;
    protected static final int  ADDRESS_PLUSW1 = 0xFE3;
    protected static final int  ADDRESS_FSR1H = 0xFE2;
    protected static final int  ADDRESS_FSR1L = 0xFE1;
    protected static final int  ADDRESS_BSR = 0xFE0;
    protected static final int  ADDRESS_INDF2 = 0xFDF;
    protected static final int  ADDRESS_POSTINC2 = 0xFDE;
    protected static final int  ADDRESS_POSTDEC2 = 0xFDD;
    protected static final int  ADDRESS_PREINC2 = 0xFDC;
    protected static final int  ADDRESS_PLUSW2 = 0xFDB;
    protected static final int  ADDRESS_FSR2H = 0xFDA;
    protected static final int  ADDRESS_FSR2L = 0xFD9;
    protected static final int  ADDRESS_STATUS = 0xFD8;
    protected static final int  ADDRESS_PCL = 0xFF9;
    protected static final int  ADDRESS_TOSL = 0xFFD;
    protected static final int  ADDRESS_TOSH = 0xFFE;
    protected static final int  ADDRESS_TOSU = 0xFFF;

    protected enum StatusUpdateType { NORMAL, ADDITION, SUBTRACTION };

    /* The number of 16-bit words in one instruction.
     */
    protected static int numberOfWords = 1;

    protected static final long[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, 128};

    protected final static long STATUS_CLEAR_N = 0xEF;
    protected final static long STATUS_CLEAR_OV = 0xF7;
    protected final static long STATUS_CLEAR_Z = 0xFB;
    protected final static long STATUS_CLEAR_DC = 0xFD;
    protected final static long STATUS_CLEAR_C = 0xFE;
    protected final static long STATUS_MASK_N = 0x10;
    protected final static long STATUS_MASK_OV = 0x08;
    protected final static long STATUS_MASK_Z = 0x04;
    protected final static long STATUS_MASK_DC = 0x02;
    protected final static long STATUS_MASK_C = 0x01;
    protected final static long STATUS_MASK_NONE = 0x00;
    protected final static long STATUS_MASK_ALL = 0x1F;
    protected final static long STATUS_MASK_ZN = 0x14;              // Z and N flags only
    protected final static long STATUS_MASK_ZNC = 0x15;             // Z, N and C flags only

    // Short names of the STATUS masks, used to build statusAffected.
    protected final static long N = STATUS_MASK_N;
    protected final static long OV = STATUS_MASK_OV;
    protected final static long Z = STATUS_MASK_Z;
    protected final static long DC = STATUS_MASK_DC;
    protected final static long C = STATUS_MASK_C;

    protected final static long SIGN_BIT_MASK = 0x80;
    protected final static long WORD_MASK = 0xFF;
    protected final static long MAX_WORD_VALUE = 0xFF;

    protected long accessBankSplit = 0xF0;

    protected SimulatorDataStore dataStore = null;
    protected Memory fileMem = null;
    protected Memory progMem = null;
    protected Memory nmmrMem = null;
    protected MemoryEvent memoryEvent = null;
    protected NMMRSet nmmrSet = null;
    protected PIC18ProgramCounter progCounter = null;
    protected ProcessorPIC18 processor = null;
    protected ReadNotificationManager readNotificationManager = null;
    protected SCL scl = null;
    protected SFRSet sfrSet = null;
    protected SFR sfrBSR = null;
    protected SFR sfrSTATUS = null;
    protected ShadowUtil shadowUtil = null;
    protected long statusAffected = 0;
    protected long dmSrcAddress = 0;
    protected long dmSrcData = 0;
    protected long dmDestAddress = 0;
    protected long dmDestData = 0;
    protected long pmAddress = 0;
    protected long pmAddress2 = 0;
    protected long pmData = 0;
    protected long pmData2 = 0;
    protected final long dmSrcYAddress = 0;
    protected final long dmSrcYData = 0;

    protected long statusForTrace = 0;
    protected BreakpointController breakpointController = null;

    public PIC18Instruction(SimulatorDataStore DS) {
        dataStore = DS;
        accessBankSplit = dataStore.getAccessBankSplit();
        fileMem = dataStore.getSFRMemory();
        progMem = dataStore.getProgMemory();
        nmmrMem = dataStore.getNMMRMemory();
        readNotificationManager = dataStore.getReadNotificationManager();
        memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this);
        processor = (ProcessorPIC18)dataStore.getProcessor();
        progCounter = processor.getProgramCounter();
        nmmrSet = processor.getNMMRSet();
        sfrSet = processor.getSFRSet();
        sfrBSR = sfrSet.getSFR("BSR");
        sfrSTATUS = sfrSet.getSFR("STATUS");

        scl = dataStore.getSCL();
        shadowUtil = dataStore.getShadowUtil();
        breakpointController = processor.getBreakpointController();
    } // constructor

   /* Execute an instruction
    *
    * @param instruction       information about the instruction (decoded by the disassembler)
    */
   public abstract void execute(DisAsm.Instruction instruction);

    /**
     * Resolves the file register address and bank mode into the actual physical address
     * @param offset The file register address in the instruction
     * @param bankMode 1 for banked mode, 0 for access bank mode
     * @return The actual physical resolved address
     */
    protected long getActualAddress(long offset, int bankMode) {
        long retVal = offset;
        if (bankMode == 0) {
            if(processor.getIsEGG() && offset < 0x60)
            {
                // In access mode on this core, offsets below 0x60 are relative to FSR2; for
                // example FSR2 = 0x0120 and offset 0x05 give 0x0125, which then goes through
                // indirect resolution like any other address.
                retVal = ((readFileMemWord(ADDRESS_FSR2H) << 8) | (readFileMemWord(ADDRESS_FSR2L)))+offset;
            }
            else
            {
                // Offsets below accessBankSplit map to the bottom of bank 0; offsets at or above
                // it map into the 0xF00 page, so with a split of 0xF0 an offset of 0xE8 gives 0xE8
                // and 0xF5 gives 0xFF5.
                if (offset < accessBankSplit) {
                    retVal = offset;
                } else {
                    retVal = 0xF00 | offset;
                }
            }
        } else {
            // In banked mode BSR supplies the high byte; BSR = 0x02 with offset 0x34 gives 0x234.
            retVal = ((readFileMemWord(ADDRESS_BSR) << 8) | offset);
        }
        // The resolved address may name an INDF, POSTINC, POSTDEC, PREINC or PLUSW register, which
        // is replaced here by the FSR target and may change that FSR as a side effect.
        retVal = handleIndirectAddresses(retVal);
        return retVal;
    } //end getActualAddress

    /**
     * Returns the FSR value from before the increment and writes the incremented pair back,
     * carrying from the low byte into the high byte; for example 0x01FF returns 0x01FF and leaves
     * 0x0200.
     */
    private long postIncrementIndirect(long addressLow, long addressHigh) {
        long indirectHigh = readFileMemWord(addressHigh);
        long indirectLow = readFileMemWord(addressLow);
        long retVal = (indirectHigh << 8) | (indirectLow);

        indirectLow++;
        // The high byte is incremented without masking, so any wrap of it depends on how the
        // register write handles values above 0xFF.
        if (indirectLow > MAX_WORD_VALUE) {
            indirectHigh++;
            indirectLow %= 0x100;
        }

        // The high byte is written before the low byte; both writes pass through writeFileMemWord
        // and so update the trace destination and raise data-write notifications.
        writeFileMemWord(addressHigh, indirectHigh);
        writeFileMemWord(addressLow, indirectLow);

        return retVal;
    } // postIncrementIndirect

    /**
     * Returns the FSR value from before the decrement and writes the decremented pair back,
     * borrowing from the high byte; for example 0x0200 returns 0x0200 and leaves 0x01FF.
     */
    private long postDecrementIndirect(long addressLow, long addressHigh) {
        long indirectHigh = readFileMemWord(addressHigh);
        long indirectLow = readFileMemWord(addressLow);
        long retVal = (indirectHigh << 8) | (indirectLow);

        if (indirectLow == 0) {
            indirectHigh--;
            indirectLow = MAX_WORD_VALUE;
        } else {
            indirectLow--;
        }

        writeFileMemWord(addressHigh, indirectHigh);
        writeFileMemWord(addressLow, indirectLow);

        return retVal;
    } // postDecrementIndirect

    /**
     * Increments the FSR pair first and returns the new value; for example 0x00FF leaves and
     * returns 0x0100.
     */
    private long preIncrementIndirect(long addressLow, long addressHigh) {
        long indirectHigh = readFileMemWord(addressHigh);
        long indirectLow = readFileMemWord(addressLow);

        indirectLow++;
        if (indirectLow > MAX_WORD_VALUE) {
            indirectHigh++;
            indirectLow %= 0x100;
        }

        writeFileMemWord(addressHigh, indirectHigh);
        writeFileMemWord(addressLow, indirectLow);

        return (indirectHigh << 8) | (indirectLow);
    } // preIncrementIndirect

    /**
     * Returns FSR plus WREG treated as signed, without changing the FSR. For example FSR = 0x0100
     * and W = 0xFE (-2) give 0x00FE, and W = 0x05 gives 0x0105.
     */
    private long plusWIndirect(long addressLow, long addressHigh) {
        long indirectHigh = readFileMemWord(addressHigh);
        long indirectLow = readFileMemWord(addressLow) & WORD_MASK;
        long wregVal = readFileMemWord(ADDRESS_WREG);

        if ((wregVal & SIGN_BIT_MASK) != 0) {    // sign extend
            wregVal |= 0xFF00;
        }

        // Masking to 16 bits discards the carry out of the 0xFF00 sign extension, so a negative W
        // subtracts from the FSR.
        return ((indirectHigh << 8) + indirectLow + wregVal) & 0xFFFF;
    } // plusWIndirect

    protected long handleIndirectAddresses(long address) {
        long resolvedAddress = address;
        // The value is narrowed to int so it can be compared against the int address constants;
        // any address that is not an indirect register passes through unchanged.
        switch ((int) address) {
            case ADDRESS_INDF0:
                resolvedAddress = ((readFileMemWord(ADDRESS_FSR0H) << 8) | (readFileMemWord(ADDRESS_FSR0L)));
                break;
            case ADDRESS_POSTINC0:
                resolvedAddress = postIncrementIndirect(ADDRESS_FSR0L, ADDRESS_FSR0H);
                // POSTINC0 yields FSR0 as it was before the step, then leaves FSR0 one higher, so
                // a second resolve of the same operand moves the pointer twice.
                break;
            case ADDRESS_POSTDEC0:
                resolvedAddress = postDecrementIndirect(ADDRESS_FSR0L, ADDRESS_FSR0H);
                break;
            case ADDRESS_PREINC0:
                resolvedAddress = preIncrementIndirect(ADDRESS_FSR0L, ADDRESS_FSR0H);
                break;
            case ADDRESS_PLUSW0:
                resolvedAddress = plusWIndirect(ADDRESS_FSR0L, ADDRESS_FSR0H);
                break;
            case ADDRESS_INDF1:
                resolvedAddress = ((readFileMemWord(ADDRESS_FSR1H) << 8) | (readFileMemWord(ADDRESS_FSR1L)));
                break;
            case ADDRESS_POSTINC1:
                resolvedAddress = postIncrementIndirect(ADDRESS_FSR1L, ADDRESS_FSR1H);
                break;
            case ADDRESS_POSTDEC1:
                resolvedAddress = postDecrementIndirect(ADDRESS_FSR1L, ADDRESS_FSR1H);
                break;
            case ADDRESS_PREINC1:
                resolvedAddress = preIncrementIndirect(ADDRESS_FSR1L, ADDRESS_FSR1H);
                break;
            case ADDRESS_PLUSW1:
                resolvedAddress = plusWIndirect(ADDRESS_FSR1L, ADDRESS_FSR1H);
                break;
            case ADDRESS_INDF2:
                resolvedAddress = ((readFileMemWord(ADDRESS_FSR2H) << 8) | (readFileMemWord(ADDRESS_FSR2L)));
                break;
            case ADDRESS_POSTINC2:
                resolvedAddress = postIncrementIndirect(ADDRESS_FSR2L, ADDRESS_FSR2H);
                break;
            case ADDRESS_POSTDEC2:
                resolvedAddress = postDecrementIndirect(ADDRESS_FSR2L, ADDRESS_FSR2H);
                break;
            case ADDRESS_PREINC2:
                resolvedAddress = preIncrementIndirect(ADDRESS_FSR2L, ADDRESS_FSR2H);
                break;
            case ADDRESS_PLUSW2:
                resolvedAddress = plusWIndirect(ADDRESS_FSR2L, ADDRESS_FSR2H);
                break;
            default:
                break;
        }
        return resolvedAddress;
    } //end handleIndirectAddresses

    /**
     * Covers the same fifteen addresses that handleIndirectAddresses resolves, but only tests them
     * and has no side effects on the FSRs.
     */
    protected boolean isIndirectRegister(long address) {
        boolean retVal = false;
        switch ((int) address) {
            case ADDRESS_INDF0:
            case ADDRESS_POSTINC0:
            case ADDRESS_POSTDEC0:
            case ADDRESS_PREINC0:
            case ADDRESS_PLUSW0:
            case ADDRESS_INDF1:
            case ADDRESS_POSTINC1:
            case ADDRESS_POSTDEC1:
            case ADDRESS_PREINC1:
            case ADDRESS_PLUSW1:
            case ADDRESS_INDF2:
            case ADDRESS_POSTINC2:
            case ADDRESS_POSTDEC2:
            case ADDRESS_PREINC2:
            case ADDRESS_PLUSW2:
                retVal = true;
                break;
            default:
                break;
        }
        return retVal;
    } //end isIndirectRegister

    /**
     * True for PCL and the three top-of-stack bytes.
     */
    protected boolean isPCorStackRegister(long address) {
        boolean retVal = false;
        switch ((int) address) {
            case ADDRESS_PCL:
            case ADDRESS_TOSL:
            case ADDRESS_TOSH:
            case ADDRESS_TOSU:
                retVal = true;
                break;
            default:
                break;
        }
        return retVal;
    } //end isPCorStackRegister

    /* Sets/clears Z bit based on newVal, and then
     * stores the resulting STATUS value if it changed.
     */
    protected void updateZBit(long newVal) {
        long oldSTATUS = readSFR(sfrSTATUS);
        long newSTATUS = oldSTATUS;

        if (newVal == 0) {
            newSTATUS |= STATUS_MASK_Z;
        } else {
            newSTATUS &= STATUS_CLEAR_Z;
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }

    } //end updateZBit



    // update status for Z & N
    protected void updateStatus(long newVal) {
        long oldSTATUS = readSFR(sfrSTATUS);
        long newSTATUS = oldSTATUS;

        // Deal with N bit
        if ((statusAffected &STATUS_MASK_N) != 0) {
            // newVal is expected to be already masked to 8 bits; Z tests the whole value, so an
            // unmasked 0x100 would leave Z clear.
            if ((newVal & SIGN_BIT_MASK) != 0) {
                newSTATUS |= STATUS_MASK_N;
            } else {
                newSTATUS &= STATUS_CLEAR_N;
            }
        }

        // Deal with Z bit
        if ((statusAffected &STATUS_MASK_Z) != 0) {
            if (newVal == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    } // updateStatus
    
    // update status for N, Z and C
    protected void updateStatusWithCarry(long newVal, long newC) {
        long oldSTATUS = readSFR(sfrSTATUS);
        long newSTATUS = oldSTATUS;

        // Deal with N bit
        if ((statusAffected &STATUS_MASK_N) != 0) {
            if ((newVal & SIGN_BIT_MASK) != 0) {
                newSTATUS |= STATUS_MASK_N;
            } else {
                newSTATUS &= STATUS_CLEAR_N;
            }
        }

        // Deal with Z bit
        if ((statusAffected &STATUS_MASK_Z) != 0) {
            if (newVal == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }

        // Deal with C flag
        if ((statusAffected &STATUS_MASK_C) != 0) {
            if (newC != 0) {
                newSTATUS |= STATUS_MASK_C;
            } else {
                newSTATUS &= STATUS_CLEAR_C;
            }
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    } // updateStatusWithCarry

/* Updates (sets/clears) the Z, DC, C, OV, and N bits of STATUS as needed, based on
 * the instruction's statusAffected value, and the result of an ADDITION
 * instruction. This means many of these calculations will not be needed by
 * all instructions - they should check statusAffected to see which bits they
 * need to have updated.
 *
 * @param augend        the augend ("plus" value; destination address value)
 * @param addend        the addend (WREG or literal)
 * @param sum           the result of (augend + addend))
 */
    protected void updateStatusAddition(long augend, long addend, long sum) {

        long oldSTATUS = readSFR(sfrSTATUS);
        long newSTATUS = oldSTATUS;

        long sumSign = sum & SIGN_BIT_MASK;
        long augendSign = augend & SIGN_BIT_MASK;
        long addendSign = addend & SIGN_BIT_MASK;

        // Deal with N bit - set to sign bit of result of (augend + addend)
        if ((statusAffected &STATUS_MASK_N) != 0) {
            if (sumSign != 0) {
                newSTATUS |= STATUS_MASK_N;
            } else {
                newSTATUS &= STATUS_CLEAR_N;
            }
        }

        // Deal with Z bit
        if ((statusAffected &STATUS_MASK_Z) != 0) {
            // The sum may carry past 8 bits, so Z looks only at the low byte; 0x80 + 0x80 = 0x100
            // sets Z and C.
            if ((sum & WORD_MASK) == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }

        // Deal with Digit Carry (DC) bit
        if ((statusAffected &STATUS_MASK_DC) != 0) {
            // A carry out of the low nibble makes the low nibble of the sum smaller than the
            // augend's; 0x0F + 0x01 gives nibble 0x0 < 0xF, so DC is set.
            if ((sum & 0xF) < (augend & 0xF)) {
                newSTATUS |= STATUS_MASK_DC;
            } else {
                newSTATUS &= STATUS_CLEAR_DC;
            }
        }
        // Deal with C bit
        if ((statusAffected &STATUS_MASK_C) != 0) {
            if (sum > MAX_WORD_VALUE) {
                newSTATUS |= STATUS_MASK_C;
            } else {
                newSTATUS &= STATUS_CLEAR_C;
            }
        }

        // Deal with OV flag - set for sign underflow/overflow
        // from signed 2's complement math
        if ((statusAffected &STATUS_MASK_OV) != 0) {
            // Overflow occurs when both operands have the same sign but the sum's sign differs;
            // 0x7F + 0x01 = 0x80 sets OV.
            if ((augendSign == addendSign) && (augendSign != sumSign)) {
                newSTATUS |= STATUS_MASK_OV;
            } else {
                newSTATUS &= STATUS_CLEAR_OV;
            }
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    } // updateStatusAddition

/* Updates (sets/clears) the Z, DC, C, OV, and N bits of STATUS as needed, based on
 * the instruction's statusAffected value, and the result of a SUBTRACTION
 * instruction. This means many of these calculations will not be needed by
 * all instructions - they should check statusAffected to see which bits they
 * need to have updated.
 *
 * @param minuend       the minuend (value being subtracted from)
 * @param subtrahend    the subtrahend (value being subtracted)
 * @param difference    the result of (minuend - subtrahend))
 */
    protected void updateStatusSubtraction(long minuend, long subtrahend, long difference) {
        long oldSTATUS = readSFR(sfrSTATUS);
        long newSTATUS = oldSTATUS;

        long minuendSign = minuend & SIGN_BIT_MASK;
        long subtrahendSign = subtrahend & SIGN_BIT_MASK;
        long differenceSign = difference & SIGN_BIT_MASK;

        // Deal with N bit - set to sign bit of difference
        if ((statusAffected &STATUS_MASK_N) != 0) {
            if (differenceSign != 0) {
                newSTATUS |= STATUS_MASK_N;
            } else {
                newSTATUS &= STATUS_CLEAR_N;
            }
        }

        // Deal with OV flag - set arithmetic overflow/underflow
        if ((statusAffected &STATUS_MASK_OV) != 0) {
            // Overflow requires the operands' signs to differ and the result's sign to differ from
            // the minuend's; 0x80 - 0x01 = 0x7F sets OV.
            if (subtrahendSign == minuendSign || differenceSign == minuendSign) {
                newSTATUS &= STATUS_CLEAR_OV;
            } else {
                newSTATUS |= STATUS_MASK_OV;
            }
        }
        // Deal with Z bit
        if ((statusAffected &STATUS_MASK_Z) != 0) {
            if ((difference & WORD_MASK) == 0) {
                newSTATUS |= STATUS_MASK_Z;
            } else {
                newSTATUS &= STATUS_CLEAR_Z;
            }
        }
        // Deal with DC flag - cleared on nibble borrow from
        // result of unsigned 2's complement math
        if ((statusAffected &STATUS_MASK_DC) != 0) {
            boolean m3 = (minuend & 0x8) != 0;
            boolean s3 = (subtrahend & 0x8) != 0;
            boolean d3 = (difference & 0x8) != 0;
            // A borrow out of bit 3 is computed from bit 3 of each operand and of the result; 0x10
            // - 0x01 borrows and clears DC, while 0x0F - 0x01 sets it.
            if ((!m3 && s3) || (s3 && d3) || (d3 && !m3)) {
                newSTATUS &= STATUS_CLEAR_DC;
            } else {
                newSTATUS |= STATUS_MASK_DC;
            }
        }
        // Deal with C flag - cleared on byte borrow from result of
        // unsigned 2's complement math
        if ((statusAffected &STATUS_MASK_C) != 0) {
            // Compares whole values, so both operands must already be 8-bit for C to reflect a
            // byte borrow; 0x05 - 0x06 clears C.
            if (subtrahend <= minuend) {
                newSTATUS |= STATUS_MASK_C;
            } else {
                newSTATUS &= STATUS_CLEAR_C;
            }
        }

        if (newSTATUS != oldSTATUS) {
            sfrSTATUS.write(newSTATUS);
        }
    } // updateStatusSubtraction

    // Stores the result in the correct location(s)
    protected void storeResult(long result, long d, long address) {
        if (d != 0) {
            writeFileMemWord(address, result);
        } else {
            writeFileMemWord(ADDRESS_WREG, result);
        }
    } // storeResult

    protected void writeFileMemWord(long address, long value) {
        // A write to STATUS is dropped whenever the current instruction sets its own flags, so the
        // flag update is not overwritten by the stored result.
        if ((address == ADDRESS_STATUS) && (statusAffected != 0)) {
            return;                 // ignore write to STATUS when the instruction updates STATUS flags itself
        }

        // Shadowed addresses are written to the NMMR space instead of the SFR file, and the
        // breakpoint notification reports the shadow address. When no register object exists, the
        // raw memory word is written.
        if(shadowUtil.useShadow(address)) {
            long shadowAddress = shadowUtil.getShadowAddress(address);
            NMMR nmmr = nmmrSet.getNMMR(shadowAddress);

            breakpointController.notifyDataWrite(shadowAddress, value, ControlPoint.DataWidth.WORD);

            if(nmmr!=null)
                nmmr.write(value);
            else
                nmmrMem.WriteWord(shadowAddress, value);
        } else {
            SFR sfr = sfrSet.getSFR(address);

            breakpointController.notifyDataWrite(address, value, ControlPoint.DataWidth.WORD);

            if(sfr!=null)
                sfr.write(value);
            else
                fileMem.WriteWord(address, value);
        }

        // Every write records its address and value as the trace destination, so the last write of
        // an instruction is the one that is traced.
        dmDestAddress = address;
        dmDestData = value;
        setTraceDestination_Status(address);
    } // writeFileMemWord


/** Calculates the correct branch target.
    *
    * @param offset The offset (relative to PC) to check - must be signed 8-bit int.
    * This gets converted to 2*, computed, then added to PC.
    *
    * @return The PC to set as the target of the branch.
    */
    protected long calculateBranchTarget(int offset) {
        long retVal = progCounter.getPC();

        if ((offset & SIGN_BIT_MASK) != 0) {     // negative offset
            // For negative offsets, (offset ^ 0xFF) + 1 gives the magnitude, assuming offset holds
            // only 8 bits.
            retVal += ((-(((offset ^ 0xFF) + 1)) * 2));
        } else {                        // non-neg offset
            retVal += (2 * offset);
        }

        return retVal;
    } // calculateBranchTarget

    /** Calculates the correct branch target for instructions like BRA or RCALL.
    *
    * @param offset The offset (relative to PC) to check - must be signed 11-bit int value.
    * This gets converted to 2*, computed, then added to PC.
    *
    * @return The PC to set as the target of the branch.
    */
    protected long calculateUnconditionalBranchTarget(int offset) {
        long retVal = progCounter.getPC();

        if ((offset & 0x400) != 0) {     // negative offset
            // For an 11-bit offset, 0x7FF gives -1, so the PC moves back 2 bytes; if the result
            // goes below zero, it wraps by adding the end address of program memory.
            retVal -= (((offset^0x7FF)+1)*2);
            if(retVal < 0) {
                retVal += dataStore.getProgMemEndAddr();  //If the back branch goes across PC roll over, then add end of program memory
            }
        } else {                        // non-neg offset
            retVal += 2 * offset;
        }

        return retVal;
    } //end calculateUnconditionalBranchTarget

    /** Resets the trace values to a default state for the beginning of an instruction
     *
     */
    protected void resetTraceValues() {
        dmDestAddress = 0;
        dmDestData = 0;
        dmSrcAddress = 0;
        dmSrcData  = 0;
        pmAddress = 0;
        pmAddress2 =0;
        pmData2 = 0;
        pmData = 0;
        statusForTrace = 0;
    }

    /** Sets the given status flags for Trace data collection
     *
     * @param statusBit The bit(s) to set
     */
    protected void setStatusBitForTrace(long statusBit) {
        statusForTrace |= statusBit;
    }

    /** Clears the given status flags for Trace data collection
     *
     * @param statusBit The bit(s) to clear
     */
    protected void clearStatusBitForTrace(long statusBit) {
        statusForTrace &= ~statusBit;
    }

    /** Sets the trace data collection flags to properly reflect a source register value
     *
     * @param address The source register address (either W register or File register)
     */
    protected void setTraceSource_Status(long address) {
        if(address == ADDRESS_WREG) {
            // Bit 0x100 marks W as the source or destination for trace; 0x800 marks a file
            // register source and 0x2000 a file register destination.
            setStatusBitForTrace(0x100);
        } else {
            setStatusBitForTrace(0x800);
        }
    }

    /** Sets the trace data collection flags to properly reflect a destination register value
     *
     * @param address The destination address (either W register or File register)
     */
    protected void setTraceDestination_Status(long address) {
        if(address == ADDRESS_WREG) {
            setStatusBitForTrace(0x100);
        } else {
            setStatusBitForTrace(0x2000);
        }
    }

     /**
      * Performs any on-demand stimulus injection before the read, so the value returned already
      * includes it; shadowed addresses are read from NMMR memory, and the breakpoint notification
      * reports the address actually read.
      */
     protected long readFileMemWord(long address) {
        long result = 0;
        long translatedAddress = address;

        // Injection is keyed on the original address even when the read is redirected to a shadow.
        scl.performInjection(address, FileInjection.TriggerMode.ON_DEMAND);

        if(shadowUtil.useShadow(address)) {
            translatedAddress = shadowUtil.getShadowAddress(address);
            readNotificationManager.notify(translatedAddress);
            result = nmmrMem.ReadWord(translatedAddress);
        } else {
            readNotificationManager.notify(translatedAddress);
            result = fileMem.ReadWord(address);
        }

        breakpointController.notifyDataRead(translatedAddress, result, ControlPoint.DataWidth.WORD);
        return result;
    }

    protected long readSFR(SFR sfr) {
        scl.performInjection(sfr.getAddress(), FileInjection.TriggerMode.ON_DEMAND);

        long result = sfr.read();
        breakpointController.notifyDataRead(sfr.getAddress(), result, ControlPoint.DataWidth.WORD);
        return result;
    }

}
