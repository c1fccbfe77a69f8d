/*
 * Unwinds one stack frame with DWARF call-frame information: from a program counter and the
 * current register values it recovers the caller's registers and the canonical frame address
 * (CFA). CIEs are registered by offset and FDEs by address range through the two Add methods. A
 * GetCallFrame overload then finds the first FDE whose range holds the PC, builds a starting rule
 * row from that FDE's CIE, and runs the FDE's instructions. Each location advance appends a copied
 * row, until a row would start past the PC. The last row is then applied: the CFA comes from its
 * CFA rule, each register rule is resolved against the CFA, target stack memory or another
 * register, and the results overwrite the caller's register array. The frame table, the
 * remembered-state stack and the alignment factors are instance state shared by these steps, so
 * calls on one instance must not overlap.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.NbBundle;

/**
 * Holds the registered CIEs and FDEs plus the working state of one unwind. isValid and
 * getReturnAddressIndex read only the registered entries, while the working fields are rebuilt on
 * each GetCallFrame call.
 */
public final class CallFrameInfo implements ICallFrames {

    // Create a table to use for lookups of the entries we reference.
    private List<RULE[]> m_FrameTable;
    /**
     * Saved rows are pushed at index 0 by DW_CFA_remember_state and taken from index 0 by
     * DW_CFA_restore_state, so the most recent save is restored first.
     */
    private List<RULE[]> m_Stack;
    /**
     * CIEs keyed by the offset given to Add; FDE.lcie must name one of these keys. Insertion order
     * is kept, which fixes which CIE getReturnAddressIndex reports.
     */
    private Map<Long, CIE> m_FrameCIEs;
    /**
     * FDEs in the order they were added; unwindFrame uses the first one whose range contains the
     * PC, so overlapping ranges resolve to the earliest added.
     */
    private List<FDE> m_FrameFDEs;
    /**
     * Copied from the CIE in InitFrame; every location advance multiplies its delta by this, e.g.
     * a delta of 4 with a factor of 2 moves the location by 8.
     */
    private long m_CodeAlignmentFactor;
    /**
     * Copied from the CIE in InitFrame; scales the register offsets and the signed CFA offsets,
     * e.g. an operand of 2 with a factor of -4 gives an offset of -8.
     */
    private long m_DataAlignmentFactor;
    private long m_Count;
    /**
     * Receives FINE-level messages for unreadable stack addresses, out-of-range register numbers,
     * restore_state with nothing saved, and expression opcodes that are not evaluated.
     */
    private MPLABLogger m_logger;
    /**
     * When true, unwindFrame and ExecuteOpcode print each decoded opcode and each resolved
     * register value to standard output; set through setDebugOutput.
     */
    boolean _DEBUG_DUMP = false;

    /**
     * Starts with empty tables and zero factors; entries must be added before GetCallFrame can
     * match an FDE, otherwise the status stays eINVALID_PC.
     */
    public CallFrameInfo() {
        m_FrameTable = new LinkedList<RULE[]>();
        m_Stack = new LinkedList<RULE[]>();
        m_FrameCIEs = new LinkedHashMap<Long, CIE>();
        m_FrameFDEs = new LinkedList<FDE>();
        m_CodeAlignmentFactor = 0;
        m_DataAlignmentFactor = 0;
        m_Count = 0;
        m_logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.program");
    }

    /** Turns the dump of frame rows to standard output on or off. */
    public void setDebugOutput(boolean on) {
        _DEBUG_DUMP = on;
    }

    /** The CIE added at this offset, or null. */
    public CIE getCIERef(long offset) {
        // The long is boxed to a Long key, which matches by value the key that Add(long, CIE)
        // stored.
        return m_FrameCIEs.get(offset);
    }

    /** True once the table holds at least one FDE. */
    @Override
    public boolean isValid() {
        return !m_FrameFDEs.isEmpty();
    }

    /** The return address register of the first CIE, or -1 when there is none. */
    @Override
    public int getReturnAddressIndex() {
        // The loop body returns on its first pass, so the result is the first CIE in insertion
        // order; an empty map falls through to -1.
        for (CIE cie : m_FrameCIEs.values()) {
            return cie.retaddr;
        }
        return -1;
    }

    /**
     * Drops every registered CIE and FDE together with the working rows and saved states, so
     * isValid is false until new FDEs are added.
     */
    public void Clean() {
        m_FrameTable.clear();
        m_Stack.clear();
        m_FrameCIEs.clear();
        m_FrameFDEs.clear();

        m_CodeAlignmentFactor = 0;
        m_DataAlignmentFactor = 0;
        m_Count = 0;
    }

    /**
     * Gives access to the private no-argument constructor: an entry with no instructions, zero
     * factors and return-address register 0.
     */
    public static CIE getCIE() {
        return new CallFrameInfo.CIE();
    }

    /**
     * The FDE made here has start and end 0, so it covers no PC until its fields are filled in.
     */
    public static FDE getFDE() {
        return new CallFrameInfo.FDE();
    }

    /**
     * GetCallFrame - requires input from the Stack and Registers to render a proper result
     * @param lPC - Program Counter
     * @param Stack - Memory model from the falling stack frame
     * @param CFInfo - Call Frame data
     * @return true if the unwound return address differs from lPC
     * @throws MDBCommonDebugException
     */
    public boolean GetCallFrame(long lPC, MemoryModel Stack,
            ICallFrames.DWARFCallFrameInfo CFInfo) throws MDBCommonDebugException {
        // One-element arrays act as out-parameters, so unwindFrame can hand back the CFA and the
        // status next to its boolean. The status starts as eINVALID_PC, which is the value
        // reported when no FDE covers lPC.
        long[] cfa = {0L};
        eCFStatus[] status = {eCFStatus.eINVALID_PC};
        // alCoreRegs is rewritten in place with the unwound values, so after a successful call it
        // holds the caller's registers and can be passed again with the return address as the next
        // PC.
        boolean ret = unwindFrame(lPC, Stack, (CFInfo == null) ? null : CFInfo.alCoreRegs, cfa, status);
        CFInfo.lCFA = cfa[0];
        CFInfo.status = status[0];
        return ret;
    }

    /** The same unwinding for a dsPIC frame. */
    public boolean GetCallFrame(long lPC, MemoryModel Stack,
            ICallFrames.DWARFCallFrameInfoDSPIC CFInfo) throws MDBCommonDebugException {
        long[] cfa = {0L};
        eCFStatus[] status = {eCFStatus.eINVALID_PC};
        // Same flow as the generic overload; the dsPIC structure's alRegs array length decides how
        // many register slots each rule row gets.
        boolean ret = unwindFrame(lPC, Stack, (CFInfo == null) ? null : CFInfo.alRegs, cfa, status);
        CFInfo.lCFA = cfa[0];
        CFInfo.status = status[0];
        return ret;
    }

    /** The same unwinding for an AVR frame. */
    public boolean GetCallFrame(long lPC, MemoryModel Stack,
            ICallFrames.DWARFCallFrameInfoAVR CFInfo) throws MDBCommonDebugException {
        long[] cfa = {0L};
        eCFStatus[] status = {eCFStatus.eINVALID_PC};
        // Same flow again with the AVR register array; its length sets the row width, and register
        // numbers in the instructions must fall below it.
        boolean ret = unwindFrame(lPC, Stack, (CFInfo == null) ? null : CFInfo.alRegs, cfa, status);
        CFInfo.lCFA = cfa[0];
        CFInfo.status = status[0];
        return ret;
    }

    /**
     * Shared body of the three GetCallFrame overloads. It replays the CIE and FDE instructions to
     * get the rule row in effect at lPC, resolves every register slot, and writes the caller's
     * values back into alRegs. With no covering FDE the result is eINVALID_PC and false. A
     * covering FDE whose unwound return address still equals lPC gives eFAILED and false;
     * otherwise the result is eSUCCESS and true.
     */
    private boolean unwindFrame(long lPC, MemoryModel Stack, Long[] alRegs, long[] lCFA, eCFStatus[] status)
            throws MDBCommonDebugException {
        // Stays false when no FDE covers lPC, or when the unwound return address equals lPC.
        // status[0] tells those two cases apart.
        boolean ret = false;
        int idx = 0;
        long addr = 0;

        // Both inputs are dereferenced later, so a missing memory model or register array is
        // rejected up front with a localized message instead of failing partway through the
        // tables.
        if (Stack == null || alRegs == null) {
            throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_ARGUMENT"));
        }

        // Reset here so that a status left from an earlier call cannot come back when no FDE
        // matches.
        status[0] = eCFStatus.eINVALID_PC;
        for (FDE fde : m_FrameFDEs) {
            // The end address is exclusive: an FDE from 0x100 to 0x140 covers 0x13F but not 0x140.
            if (lPC >= fde.lstartaddr && lPC < fde.lendaddr) {
                // From here on the status reads eFAILED; it becomes eSUCCESS only after the
                // return-address check at the end.
                status[0] = eCFStatus.eFAILED;
                // Execute the instructions
                InitFrame(fde.lstartaddr, m_FrameCIEs.get(fde.lcie), alRegs.length);

                // The iterator is shared with ExecuteOpcode, which consumes the opcode and all of
                // its operands, so each pass of this loop handles one whole instruction.
                for (ListIterator<Byte> itinstr = fde.v_instrs.listIterator(); itinstr.hasNext();) {
                    assert (m_FrameTable.size() > 0);
                    // A true result means a new row was appended at a later location. Example: FDE
                    // start 0x100, code factor 2, advance_loc by 4 appends a row at 0x108; for lPC
                    // 0x104 that row starts past the PC, so it is removed and the row for 0x100
                    // stays last. For lPC 0x108 the row is kept, because only a location strictly
                    // greater than lPC is dropped.
                    if (ExecuteOpcode(itinstr)) {
                        // The new row starts past the PC, so drop it and stop
                        if ((m_FrameTable.get(m_FrameTable.size() - 1)[0].reg > lPC)) {
                            if (m_FrameTable.size() - 1 >= 0) {
                                m_FrameTable.remove(m_FrameTable.size() - 1);
                            }
                            break;
                        }
                    }
                }
                assert (m_FrameTable.size() > 0);

                // The CFA rule's reg holds a register number, not a value, so the CFA is that
                // register's current value plus the rule offset. Example: register 15 with offset
                // 4 and alRegs[15] = 0x800 gives a CFA of 0x804.
                lCFA[0] = alRegs[m_FrameTable.get(m_FrameTable.size() - 1)[1].reg.intValue()]
                        + m_FrameTable.get(m_FrameTable.size() - 1)[1].offset;

                if (_DEBUG_DUMP) {
                    System.out.println("NEW Entries: *******");
                }
                // First pass: each register rule is resolved into the caller's value and stored in
                // the rule's reg field. The values are read from alRegs, which still holds the
                // current frame's registers; writing into alRegs here instead would let a later
                // REGISTER or SAME_VALUE rule read a value that was already unwound.
                for (idx = 0; idx < alRegs.length; idx++) {
                    // Update the unit
                    switch (m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].type) {
                        case OFFSET:
                            // OFFSET means the caller's value was saved in memory at CFA + offset,
                            // e.g. a CFA of 0x804 and an offset of -4 read the word at 0x800.
                            addr = lCFA[0] + (m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].offset);
                            // An address the memory model rejects is only logged; the rule's reg
                            // keeps what it held, and that value is what the second pass copies
                            // out.
                            if (Stack.GetVirtualMemory().IsValidAddress(addr)) {
                                // One stack word at that address is refreshed from the target
                                // before ReadWord, so the read sees the target's current contents.
                                Stack.GetVirtualMemory().RefreshFromTarget(addr, Stack.WordSize());
                                m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg =
                                        Stack.GetVirtualMemory().ReadWord(addr);
                            } else {
                                String msg = String.format("%s = 0x%X", "Unexpected Memory Address", addr);
                                m_logger.logp(Level.FINE, "CallframeInfo", "GetCallFrame(long, MemoryModel, DWARFCallFrame)", msg);
                            }
                            if (_DEBUG_DUMP) {
                                System.out.println("OFFSET = " + m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg.toString());
                            }
                            break;

                        case VAL_OFFSET:
                            // VAL_OFFSET yields the value itself rather than a memory location:
                            // the caller's register equals CFA + offset, with no memory read.
                            m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg =
                                    lCFA[0] + (m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].offset);
                            if (_DEBUG_DUMP) {
                                System.out.println("VAL_OFFSET = " + m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg.toString());
                            }
                            break;

                        case REGISTER:
                            // For REGISTER the reg field holds the number of the register that
                            // kept the value, and it is replaced by that register's current value,
                            // e.g. reg 3 with alRegs[3] = 0x1234 yields 0x1234.
                            m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg =
                                    alRegs[m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg.intValue()];
                            if (_DEBUG_DUMP) {
                                System.out.println("REGISTER = " + m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg.toString());
                            }
                            break;

                        default:  // SAME_VALUE, UNDEFINED
                            // SAME_VALUE and UNDEFINED both carry the current register value into
                            // the caller, so an undefined register is reported unchanged and not
                            // cleared.
                            m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg = alRegs[idx];
                            if (_DEBUG_DUMP) {
                                System.out.println("SAME_VALUE, UNDEFINED = " + m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg.toString());
                            }
                            break;
                    }
                }


                // Second pass: the caller values are copied into alRegs only now, after every rule
                // has been resolved from the current values.
                for (idx = 0; idx < alRegs.length; idx++) {
                    alRegs[idx] = m_FrameTable.get(m_FrameTable.size() - 1)[idx + 2].reg;
                    if (_DEBUG_DUMP) {
                        System.out.println("alRegs[" + Integer.toString(idx)
                                + "] = " + alRegs[idx].toString());
                    }
                }

                if (_DEBUG_DUMP) {
                    Byte b = m_FrameCIEs.get(fde.lcie).retaddr;
                    System.out.println("m_FrameCIEs.get(" + Long.toString(fde.lcie)
                            + ").retaddr = " + b.toString());
                }
                // After unwinding, the CIE's return-address register holds the address to return
                // to. If it still equals lPC, the frame made no progress and the result stays
                // eFAILED and false. The Long is unboxed for the comparison, so values are
                // compared and not references.
                if (alRegs[m_FrameCIEs.get(fde.lcie).retaddr] != lPC) {
                    status[0] = eCFStatus.eSUCCESS;
                    ret = true;
                }
                // Only the first covering FDE is used, even when later FDEs also contain lPC.
                break;
            }
        }

        return ret;

    }

    /**
     * Resets the frame table to a single row for location loc and runs the CIE's initial
     * instructions on it. Row 0 is the initial-rules row that DW_CFA_restore and
     * DW_CFA_restore_extended copy back from, so it must be complete before any FDE instruction
     * runs; nregs sets its width to nregs + 2.
     */
    private void InitFrame(long loc, CIE cie, int nregs) {

        // make sure the local data is cleared and usuable
        m_FrameTable.clear();

        // store the values to be used for frame processing
        m_CodeAlignmentFactor = cie.lcaf;
        m_DataAlignmentFactor = cie.ldaf;

        // Initialize the table to hold all the frame processing data.
        RULE[] ar = (RULE[]) Array.newInstance(RULE.class, nregs + 2);
        // Every slot gets its own RULE, starting as UNDEFINED with zero offset and reg, so a
        // register the CIE never mentions unwinds to its current value.
        for (int i = 0; i < ar.length; i++) {
            ar[i] = new RULE();
        }

        // Prepare for the new conditions, this data doesnt come from the CIE
        m_FrameTable.add(0, ar);

        // Set the intial rules to have PC == loc in the first location
        m_FrameTable.get(0)[0].type = eRuleType.LOCATION;
        // The reg of the location slot is the address from which the row's rules apply;
        // unwindFrame compares it with the PC, and each advance adds to it.
        m_FrameTable.get(0)[0].reg = loc;


        // The second slot holds the CFA rule
        m_FrameTable.get(0)[1].type = eRuleType.CFA;

        // Execute the CIE instructions - will initialize the table data
        for (ListIterator<Byte> itinstrs = cie.v_instrs.listIterator(); itinstrs.hasNext();) {
            // CIE instructions normally edit row 0 in place; the return value is ignored here, so
            // any advance in the CIE would still append rows after row 0.
            ExecuteOpcode(itinstrs);
        }

    }

    /**
     * Decodes one call-frame instruction from the iterator, consumes its operands, and applies it
     * to the last row of m_FrameTable. Returns true only for the instructions that append a new
     * row (the four advance forms and set_loc), which is how unwindFrame knows to compare the new
     * row's location with the PC.
     */
    private boolean ExecuteOpcode(ListIterator<Byte> itinstr) {
        boolean ret = false;
        // The iterator must still have a byte; both callers check hasNext before every call.
        byte opcode = itinstr.next().byteValue();
        int subtype = 0;
        int subopcode = 0;
        Long op;
        RULE rule = null;
        String errMsg = null;

        assert (m_FrameTable.size() - 1 >= 0);

        if (_DEBUG_DUMP) {
            System.out.println(String.format("Enter ExcuteOpcode() opcode = %d, sub opcode = %d", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
        }

        // The top two bits select the primary opcode and the low six bits are its operand; masking
        // after the shift removes the byte's sign extension. Example: 0x83 gives subtype 2
        // (DW_CFA_offset) for register 3, and 0x44 gives subtype 1 (advance_loc) with a delta of
        // 4. Subtype 0 goes to the default branch, where the low six bits pick an extended opcode.
        subtype = (opcode >> 6) & (byte) 0x03;
        opcodeSwitch:
        switch (subtype) {
            case 1://DW_CFA_advance_loc
                subopcode = (opcode & (byte) 0x3f);
                // Add the code alignment factor * the input
                m_FrameTable.add(copyRow(m_FrameTable.get(m_FrameTable.size() - 1)));
                rule = m_FrameTable.get(m_FrameTable.size() - 1)[0];
                // Example: a delta of 4 with a code factor of 2 moves the location from 0x100 to
                // 0x108.
                rule.reg += subopcode * m_CodeAlignmentFactor;
                ret = true;

                if (_DEBUG_DUMP) {
                    System.out.println(String.format("ExcuteOpcode() opcode = %d, [DW_CFA_advance_loc]", (opcode >> 6) & (byte) 0x03));
                    System.out.println(String.format("reg = %d, calc = %d * %d", m_FrameTable.get(m_FrameTable.size() - 1)[0].reg, subopcode, m_CodeAlignmentFactor));
                }
                break;

            case 2://DW_CFA_offset
                subopcode = (opcode & (byte) 0x3f);
                // The register number from the low six bits is raised by two to skip the location
                // and CFA slots.
                op = new Long(subopcode + 0x02);
                m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].type = eRuleType.OFFSET;
                // The ULEB128 operand is scaled by the data factor: an operand of 2 with a factor
                // of -4 gives -8, meaning saved at CFA - 8.
                m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].offset = FormatUtils.DecodeLEB128Iter(itinstr, false) * m_DataAlignmentFactor;

                if (_DEBUG_DUMP) {
                    System.out.println(String.format("ExcuteOpcode() opcode = %d, [DW_CFA_offset]", (opcode >> 6) & (byte) 0x03));
                }
                break;

            case 3://DW_CFA_restore
                subopcode = (opcode & (byte) 0x3f);
                op = new Long(subopcode + 2);
                // Puts back the register's rule from row 0, the state the CIE instructions left,
                // which undoes any FDE changes to that register.
                m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()] = m_FrameTable.get(0)[op.intValue()];

                if (_DEBUG_DUMP) {
                    System.out.println(String.format("ExcuteOpcode() opcode = %d, [DW_CFA_restore]", (opcode >> 6) & (byte) 0x03));
                }
                break;

            default:
                // With primary opcode 0, the low six bits are reused as the extended opcode
                // number.
                subtype = opcode & (byte) 0x3f;

                switch (subtype) {
                    // Entries that have only the lower 6 bits encoded as a subtype
                    case 0:  //DW_CFA_nop
                        break;

                    case 1://DW_CFA_set_loc [set the pc to the target address]
                        // The operand is a 4-byte address
                        m_FrameTable.add(copyRow(m_FrameTable.get(m_FrameTable.size() - 1)));
                        // The new row's location is set to an absolute 4-byte little-endian
                        // address rather than advanced by a delta.
                        m_FrameTable.get(m_FrameTable.size() - 1)[0].reg = FormatUtils.BytesToNumberIter(itinstr, 4, FormatUtils.eByteOrder.LSB.value());
                        ret = true;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_set_loc]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        System.out.println(String.format("reg = %d", m_FrameTable.get(m_FrameTable.size() - 1)[0].reg));
                        break opcodeSwitch;

                    case 2://DW_CFA_advance_loc1
                        // Add the code alignment factor * the input (1 byte)
                        m_FrameTable.add(copyRow(m_FrameTable.get(m_FrameTable.size() - 1)));
                        rule = m_FrameTable.get(m_FrameTable.size() - 1)[0];
                        // A one-byte delta is read from the stream and scaled by the code factor,
                        // as in the short advance form.
                        rule.reg += FormatUtils.BytesToNumberIter(itinstr, 1, FormatUtils.eByteOrder.LSB.value()) * m_CodeAlignmentFactor;
                        ret = true;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_advance_loc1]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 3://DW_CFA_advance_loc2
                        // Add the code alignment factor * the input (2 bytes)
                        m_FrameTable.add(copyRow(m_FrameTable.get(m_FrameTable.size() - 1)));
                        rule = m_FrameTable.get(m_FrameTable.size() - 1)[0];
                        // Same as advance_loc1, but with a two-byte little-endian delta.
                        rule.reg += FormatUtils.BytesToNumberIter(itinstr, 2, FormatUtils.eByteOrder.LSB.value()) * m_CodeAlignmentFactor;
                        ret = true;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_advance_loc2]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 4://DW_CFA_advance_loc4
                        // Add the code alignment factor * the input (4 bytes)
                        m_FrameTable.add(copyRow(m_FrameTable.get(m_FrameTable.size() - 1)));
                        rule = m_FrameTable.get(m_FrameTable.size() - 1)[0];
                        // Same again with a four-byte little-endian delta.
                        rule.reg += FormatUtils.BytesToNumberIter(itinstr, 4, FormatUtils.eByteOrder.LSB.value()) * m_CodeAlignmentFactor;
                        ret = true;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_advance_loc4]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 5://DW_CFA_offset_extended
                        // op1 in = regnum, operand = value * DATA FACTOR
                        op = new Long(FormatUtils.DecodeLEB128Iter(itinstr, false) + 2);
                        long lExtOffset = FormatUtils.DecodeLEB128Iter(itinstr, false) * m_DataAlignmentFactor;
                        // Both operands are read before the try, so the iterator is left at the
                        // next instruction even when the register is out of range. An index past
                        // the row width is caught and logged, and that row is left unchanged.
                        try {
                            m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].type = eRuleType.OFFSET;
                            m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].offset = lExtOffset;
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            String msg = String.format("Error: %s = 0x%X, %s = 0x%X", "DW_CFA_offset_extended value register idx", op, "Max index", m_FrameTable.get(m_FrameTable.size() - 1).length);
                            m_logger.logp(Level.FINE, "CallFrameInfo.class", "ExecuteOpcode(ListIterator<Byte> )", msg);
                        }
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_offset_extended]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 6://DW_CFA_restore_extended
                        // op1 is the register nubmer, eliminate the changes done after the CIE was executed.

                        op = new Long(FormatUtils.DecodeLEB128Iter(itinstr, false) + 2);
                        // Like DW_CFA_restore, but the register comes from a ULEB128 operand, and
                        // a number past the row width is logged instead of thrown.
                        try {
                            m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()] = m_FrameTable.get(0)[op.intValue()];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            String msg = String.format("Error: %s = 0x%X, %s = 0x%X", "DW_CFA_restore_extended register idx", op, "Max index", m_FrameTable.get(m_FrameTable.size() - 1).length);
                            m_logger.logp(Level.FINE, "CallFrameInfo.class", "ExecuteOpcode(ListIterator<Byte> )", msg);
                        }
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_restore_extended]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 7://DW_CFA_undefined
                        // op1 is the register number, indicate that the caller doesn't need this register.
                        m_FrameTable.get(m_FrameTable.size() - 1)[FormatUtils.DecodeLEB128Iter(itinstr, false).intValue() + 2].type = eRuleType.UNDEFINED;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_undefined]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }

                        break opcodeSwitch;

                    case 8://rule = DW_CFA_same_value
                        // op1 is the register nubmer, indicate that the caller register has the same value
                        m_FrameTable.get(m_FrameTable.size() - 1)[FormatUtils.DecodeLEB128Iter(itinstr, false).intValue() + 2].type = eRuleType.SAME_VALUE;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_same_value]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 9://DW_CFA_register
                        // Both are register numbers - reg number in is saved in reg number in addressto use for unwind.
                        op = new Long(FormatUtils.DecodeLEB128Iter(itinstr, false) + 2);
                        // After this the rule's reg holds the source register number, not a value;
                        // unwindFrame later replaces it with that register's current value.
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].type = eRuleType.REGISTER;
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].reg = FormatUtils.DecodeLEB128Iter(itinstr, false);
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_register]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 10://DW_CFA_remember_state
                        // Allows save/restore of the rules table. Save the current table
                        m_Stack.add(0, copyRow(m_FrameTable.get(m_FrameTable.size() - 1)));
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_remember_state]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 11://DW_CFA_restore_state
                        // The last row is replaced by the most recently saved one; with nothing
                        // saved, the opcode is only logged and the row stays.
                        if (!m_Stack.isEmpty()) {
                            // Remove from frame table and rules table
                            m_FrameTable.remove(m_FrameTable.size() - 1);
                            m_FrameTable.add(m_Stack.get(0).clone());
                            m_Stack.remove(0);
                        } else {
                            m_logger.logp(Level.FINE, "CallframeInfo", "GetCallFrame(long, MemoryModel, DWARFCallFrame)", "Error! DW_CFA_restore_state opcode received with no frame data to restore!");
                        }
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_restore_state]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 12://DW_CFA_def_cfa
                        // op1 is the register number, op2 is the offset
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].reg = FormatUtils.DecodeLEB128Iter(itinstr, false);
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].offset = FormatUtils.DecodeLEB128Iter(itinstr, false);
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 13://DW_CFA_def_cfa_register
                        // op1 is the register number
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].reg = FormatUtils.DecodeLEB128Iter(itinstr, false);
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_register]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 14://DW_CFA_def_cfa_offset
                        // op1 is the offset
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].offset = FormatUtils.DecodeLEB128Iter(itinstr, false);
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_offset]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 15://DW_CFA_def_cfa_expression
                        // op 1 is the length of the dwarf expression
                        // op 2 is the expression
                        errMsg = String.format("Unhandled! ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_expression]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f);
                        // Expression rules are not evaluated: the opcode is logged at FINE and no
                        // row is changed.
                        m_logger.logp(Level.FINE, "CallframeInfo", "GetCallFrame(long, MemoryModel, DWARFCallFrame)", errMsg);
                        if (_DEBUG_DUMP) {
                            System.out.println(errMsg);
                        }
                        break opcodeSwitch;

                    case 16://DW_CFA_expression
                        // op 1 is the register, op 2 is the length of the exxpression, operand is expression
                        errMsg = String.format("Unhandled! ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_expression]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f);
                        // Logged the same way as DW_CFA_def_cfa_expression; no register rule is
                        // set.
                        m_logger.logp(Level.FINE, "CallframeInfo", "GetCallFrame(long, MemoryModel, DWARFCallFrame)", errMsg);
                        if (_DEBUG_DUMP) {
                            System.out.println(errMsg);
                        }
                        break opcodeSwitch;

                    case 17://DW_CFA_offset_extended_sf
                        // op1 in = regnum, operand = signed value
                        op = new Long(FormatUtils.DecodeLEB128Iter(itinstr, false) + 2);
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].type = eRuleType.OFFSET;
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].offset = FormatUtils.DecodeLEB128Iter(itinstr, true) * m_DataAlignmentFactor;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_offset_extended_sf]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 18://DW_CFA_def_cfa_sf
                        // op1 is the register number, op2 is the signed offset * DATA FACTOR
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].reg = FormatUtils.DecodeLEB128Iter(itinstr, false);
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].offset = FormatUtils.DecodeLEB128Iter(itinstr, true) * m_DataAlignmentFactor;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_sf]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 19://DW_CFA_def_cfa_offset_sf
                        // op1 is the signed offset * DATA FACTOR
                        m_FrameTable.get(m_FrameTable.size() - 1)[1].offset = FormatUtils.DecodeLEB128Iter(itinstr, true) * m_DataAlignmentFactor;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_offset_sf]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 20://DW_CFA_def_cfa_val_offset
                        // op1 = register, value of register + offset
                        op = new Long(FormatUtils.DecodeLEB128Iter(itinstr, false) + 2);
                        // Sets a VAL_OFFSET rule, so the caller's register becomes CFA + offset
                        // instead of being loaded from memory; the offset operand is unsigned and
                        // scaled.
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].type = eRuleType.VAL_OFFSET;
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].offset = FormatUtils.DecodeLEB128Iter(itinstr, false) * m_DataAlignmentFactor;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_val_offset]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 21: // DW_CFA_val_offset_sf
                        // op1 = register, signed value of register + offset * DATA FACTOR
                        op = new Long(FormatUtils.DecodeLEB128Iter(itinstr, false) + 2);
                        // Signed counterpart of the case above: the offset operand is signed
                        // LEB128 before scaling.
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].type = eRuleType.VAL_OFFSET;
                        m_FrameTable.get(m_FrameTable.size() - 1)[op.intValue()].offset = FormatUtils.DecodeLEB128Iter(itinstr, true) * m_DataAlignmentFactor;
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_def_cfa_offset_sf]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break opcodeSwitch;

                    case 22: // DW_CFA_val_expression
                        // op1 address, op 2 is the length of the exxpression, operand is expression
                        errMsg = String.format("Unhandled! ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_val_expression]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f);
                        // Logged like the other expression opcodes; no rule is changed.
                        m_logger.logp(Level.FINE, "CallframeInfo", "GetCallFrame(long, MemoryModel, DWARFCallFrame)", errMsg);
                        if (_DEBUG_DUMP) {
                            System.out.println(errMsg);
                        }
                        break opcodeSwitch;

                    default:
                        // An unrecognized extended opcode leaves the rows as they are.
                        if (_DEBUG_DUMP) {
                            System.out.println(String.format("default Unhandled! - ExcuteOpcode() opcode = %d, sub Opcode = %d"
                                    , (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                        }
                        break;
                }
                if (_DEBUG_DUMP) {
                    System.out.println(String.format("default Unhandled! - ExcuteOpcode() opcode = %d, sub Opcode = %d, [DW_CFA_nop]", (opcode >> 6) & (byte) 0x03, opcode & (byte) 0x3f));
                }
                break;
        }
        // ret stays false for every opcode that only edits the current row or changes nothing.
        return ret;
    }

    /**
     * Builds a new array of new RULE objects with the same type, offset and reg, so edits to the
     * copy never reach the source row. Advance, set_loc and remember_state depend on this: sharing
     * the objects would let edits to the newest row rewrite earlier rows and saved states.
     */
    private RULE[] copyRow(RULE[] row) {
        RULE[] copy = new RULE[row.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = new RULE(row[i].type);
            copy[i].offset = row[i].offset;
            copy[i].reg = row[i].reg;
        }
        return copy;
    }

    /// <summary>
    /// RULE - structure used to track the rules from the CIE and FDEs that are used when processing this Frame
    /// </summary>
    /// <param name="type">Type of rule:</param>    
    ///<param name="offset">Offset from cfa</param>
    public class RULE {

        /**
         * Slot 0 uses LOCATION, slot 1 uses CFA, and the register slots use the other types.
         */
        eRuleType type;
        /**
         * For OFFSET and VAL_OFFSET this is the signed distance from the CFA; for the CFA rule it
         * is the amount added to the base register.
         */
        Long offset;
        /**
         * Meaning depends on type: the address for LOCATION, a register number for CFA and
         * REGISTER, and the caller's register value once unwindFrame resolves a register slot.
         */
        Long reg;

        /**
         * Default rule, UNDEFINED with zero offset and reg; every slot InitFrame creates starts
         * this way.
         */
        public RULE() {
            this.offset	= new Long(0);
            this.reg = new Long(0);

            type = eRuleType.UNDEFINED;
            offset = (long) 0;
            reg	= (long) 0;
        }

        /**
         * Used by copyRow, which then copies offset and reg itself.
         */
        public RULE(eRuleType type) {
            this.offset = 0L;
            this.reg = 0L;

            this.type = type;
            offset = (long) 0;
            reg = (long) 0;
        }

        /**
         * A negative offset is stored as 0 here, e.g. -8 becomes 0; the offsets ExecuteOpcode
         * derives are written to the field directly and keep their sign.
         */
        public RULE(eRuleType type, long offset, long reg) {
            if (offset < 0) {
                offset = (long) 0x00;
            }
            this.type = type;
            this.offset = offset;
            this.reg = reg;
        }

        /**
         * Same clamping of negative offsets to 0, with reg fixed at 0.
         */
        public RULE(eRuleType type, long offset) {
            if (offset < 0) {
                offset = (long) 0x00;
            }
            this.type = type;
            this.offset = offset;
            this.reg = (long) 0;
        }
    }

    /**
     * eRuleType - The various types of rules that are in use for the current frame.
     */
    public enum eRuleType {

        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Register value is undefined</summary>
        UNDEFINED(0),
        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Register value is unmodified</summary>
        SAME_VALUE(1),
        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Register saved at address CFA + offset</summary>
        OFFSET(2),
        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Register value is CFA + offset</summary>
        VAL_OFFSET(3),
        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Register is saved in another register</summary>
        REGISTER(4),
        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Set the current PC within the frame</summary>
        LOCATION(5),
        /// -------------------------------------------------------------------------------------------------------    	
        ///<summary>Set the base address used by rules values</summary>
        CFA(6);
        /**
         * Numeric code of the constant, returned by value().
         */
        private final int value;
        /**
         * Reverse map from numeric code to constant, filled once when the enum class loads.
         */
        final static HashMap<Integer, eRuleType> hashmap = new HashMap<Integer, eRuleType>();

        static { //Initialize map from constant name to result object
            for (eRuleType elem : values()) {
                hashmap.put(elem.value, elem);
            }
        }

        private eRuleType(int value) {
            this.value = value;
        }

        /**
         * Returns null for a code with no constant, e.g. 7.
         */
        public static eRuleType get(int val) {
            return hashmap.get(val);
        }

        public int value() {
            return value;
        }
    }

    // Object used to define the CIE (Common Information Elements) used by the call frame mechanism
    public static class CIE {

        /**
         * Reachable only through CallFrameInfo.getCIE; all numeric fields default to 0.
         */
        private CIE() {
            v_instrs = new LinkedList<Byte>();
        }
        /// <summary>
        /// Constructor 
        /// </summary>
        /// <param name="size">Size of this element</param>
        /// <param name="caf">Unit code alignment factor</param>
        /// <param name="daf">Unit data alignment factor</param>
        /// <param name="Idx">Index for the return address</param>
        public CIE(long size, long caf, long daf, byte Idx, Collection<Byte> bvect) {
            lcaf = 0;
            ldaf = 0;
            retaddr = 0;
            lsize = 0;
            v_instrs = new LinkedList<Byte>();
            lsize = size;
            lcaf = caf;
            ldaf = daf;
            retaddr = Idx;

            // The bytes are copied into a new list, so later changes to bvect do not affect this
            // CIE.
            for (Byte b : bvect) {
                v_instrs.add(new Byte(b.byteValue()));
            }
        }
        public long lsize;
        public long lcaf;		// CFI Code alignment factor
        public long ldaf;		// CFI Data alignment factor
        /**
         * A register number, used directly as an index into the unwound register array for the
         * return-address check, and reported by getReturnAddressIndex.
         */
        public byte retaddr;	// Index of the Return Address
        /**
         * Initial instructions that InitFrame runs to fill row 0 before any FDE instruction.
         */
        public LinkedList<Byte> v_instrs;	// interactions to process this contribution

        /**
         * Copies the scalar fields and puts the instructions in a new list, so either CIE's list
         * can change without affecting the other.
         */
        public CIE(CIE cp) {
            lcaf = 0;
            ldaf = 0;
            retaddr = 0;
            lsize = 0;
            v_instrs = new LinkedList<Byte>();

            lsize = cp.lsize;
            lcaf = cp.lcaf;
            ldaf = cp.ldaf;
            retaddr = cp.retaddr;

            v_instrs.addAll(cp.v_instrs);
        }
    }

    // Object used to document the FDE (Frame Descriptor Elements) used by the call frame mechanism.
    // This data is accessed by the Program Counter.

    // Each FDE object is associated with a specific code range
    //	provided by a low and high pc
    public static final class FDE {

        /**
         * The instruction list is new, so edits to one FDE's list do not reach the other.
         */
        public FDE(FDE cp) {
            lcie = 0;
            lstartaddr = 0;
            lendaddr = 0;
            lsize = 0;
            v_instrs = new LinkedList<Byte>();


            lsize = cp.lsize;
            lcie = cp.lcie;
            lstartaddr = cp.lstartaddr;
            lendaddr = cp.lendaddr;

            v_instrs.addAll(cp.v_instrs);

        }


        /**
         * Reachable only through getFDE; with start and end both 0 it covers no PC until its range
         * is set.
         */
        private FDE() {
            lsize = 0;
            lcie = 0;
            lstartaddr = 0;
            lendaddr = 0;
            v_instrs = new LinkedList<Byte>();
        }

        /**
         * cie must equal the offset its CIE was added under, because unwindFrame looks the CIE up
         * by that key.
         */
        public FDE(long size, long cie, long startaddr, long endaddr, Collection<Byte> bvect) {
            lcie = 0;
            lstartaddr = 0;
            lendaddr = 0;
            lsize = 0;
            v_instrs = new LinkedList<Byte>();
            lsize = size;
            lcie = cie;
            lstartaddr = startaddr;
            lendaddr = endaddr;

            for (Byte b : bvect) {
                v_instrs.add(new Byte(b.byteValue()));
            }
        }
        public long lsize;
        /**
         * Key into m_FrameCIEs selecting the CIE whose instructions and factors apply.
         */
        public long lcie;
        /**
         * First address covered, inclusive.
         */
        public long lstartaddr;
        /**
         * End of the covered range, exclusive.
         */
        public long lendaddr;
        /**
         * Instructions replayed after the CIE's; each advance among them starts a new row.
         */
        public LinkedList<Byte> v_instrs;
    }

    // Add the CIE entry to the list
    public CIE Add(long offset, CIE cie) {
        // Map.put semantics: a CIE already stored at that offset is replaced and returned,
        // otherwise null is returned.
        return m_FrameCIEs.put(new Long(offset), cie);
    }


    /**
     * Appends at the end; because the first covering FDE wins, an FDE added later for an
     * overlapping range serves only PCs the earlier ones do not cover.
     */
    public boolean Add(FDE fde) {
        return m_FrameFDEs.add(fde);
    }

}
