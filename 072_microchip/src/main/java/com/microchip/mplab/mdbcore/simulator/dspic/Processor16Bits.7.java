package com.microchip.mplab.mdbcore.simulator.dspic;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class Processor16Bits extends ProcessorDefault {
    // variables declarations
    Instruction30xxxx m_pCurrentOpcode;     // pointer to the current instruction

    // Fixed disassembler entries for invalid opcodes and NOPs, kept per Processor instance.
    private DisAsm.Instruction disAsmInstructionINVALID = null;
    private DisAsm.Instruction disAsmInstructionNOP = null;

    /**
     * True while the current instruction is a move; NotMoveInstruction reports the inverse.
     */
    boolean m_bMoveInstruction;
    boolean m_bMoveDoubleInstruction;
    TBL m_TblInstruction;

    /**
     * Holds the current trace PC returned by GetTracePC.
     */
    SimData m_cur_state = new SimData();

    protected DEVICE m_pDevice = new DEVICE();

    long m_EEPromStart;
    long m_CFGPromStart;
    long m_CFGWormStart;
    long m_SecondaryStart;
    long m_SecondaryEnd;

    /**
     * Interrupt services returned by GetInterrupt.
     */
    protected CInterrupt m_pInterrupt;       // ptr to the interrupt services
    private CAluStatus m_statusPtr;
    public CAlu m_pAlu;              // regular alu
    private CAluMAC m_dscAluPtr; // DSC alu pointer

    private XAGU m_pXAGU;    // AGU
    protected RepeatLoop m_pRepeatLoop; // Repeat Loop
    private CFlashCodeGuardMap m_pFlashCodeGuard;
    private CRamCodeGuardMap m_pRamCodeGuard;
    private CEECodeGuardMap m_pEECodeGuard;

    long m_AIVTBase;                        // Alternate IVT base address
    long m_IVTLength;
    long m_IVTLower;
    long m_IVTUpper;
    long m_OscFailVector;
    long m_AddressErrVector;
    long m_StackErrVector;
    long m_MathErrVector;
    long m_DmacErrVector;                   // vector addresses

    /**
     * One shared trace entry is refilled for each instruction, so a caller that keeps the object
     * sees it change with the next instruction.
     */
    TRACE_BODY_ENTRY m_pTraceEntry = new TRACE_BODY_ENTRY();
    /**
     * Status flags for the current trace record; the next-record flags, address and data are
     * gathered separately by SetNextTraceRecData.
     */
    short m_I4KTraceStatus;
    short m_I4KNextTraceStatus;
    long m_NextTraceDstAddr;
    long m_NextTraceDstData;

    private Memory m_cfgMemPtr; // memory for config memory if it's a worm type
    private Memory m_cfgPromPtr;

    private Memory m_eePromPtr;

    private Memory m_promPtr;

    // member functions

    public enum ID_ACC {
        ID_ACCA,
        ID_ACCB
    }

    /**
     * Plain holder of program and data memory addresses and values for one trace record.
     */
    public static class TRACE_BODY_ENTRY
    {
        public long pmAddress;
        public long pmData;
        public long dmSrcAddr;
        public long dmSrcData;
        public long dmDstAddr;
        public long dmDstData;
        public long dmSrcYAddr;
        public long dmSrcYData;
        public long CycleCount;
    };
// end class
    enum TBL
    {
        TBL_NONE,
        TBL_RD,
        TBL_WR
    }    // end enum

    public void UnLoadMacAluD(Instruction30xxxx pop)
    {
        // Splits the 32-bit DSC ALU value into two 16-bit words, low word first, e.g. 0x12345678
        // writes 0x5678 at the destination and 0x1234 two bytes above it.
        long dscalu = GetDscAluPtr().GetALU();
        long temp = ((dscalu) & 0xFFFF);

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), temp);

        temp = (dscalu >> 16) & 0xFFFF;
        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc() + 2, temp);

        UnLoadMacAluDTrace();
    } // end UnLoadMacAluD

    public void UnLoadAluD(Instruction30xxxx pop)
    {
        // Same low-then-high split as UnLoadMacAluD, taken from the regular ALU; the trace records
        // only the high word.
        long alu = GetAluPtr().GetAluLong();
        long temp = ((alu) & 0xFFFF);

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), temp);

        temp = (alu >> 16) & 0xFFFF;

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc() + 2, temp);

        UnLoadAluDTrace();
    } // end UnLoadAluD

    public void UnLoadMacAluW(Instruction30xxxx pop)
    {
        // Only the low 16 bits of the DSC ALU are stored; the upper bits are dropped.
        long dscalu = GetDscAluPtr().GetALU();
        long temp = ((dscalu) & 0xFFFF);

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), temp);

        UnLoadMacAluWTrace();
    } // end UnLoadMacAluW

    public void UnLoadMacAluAcc(Instruction30xxxx pop)
    {
        long dest = pop.GetDestRegLoc();
        CAluMAC dscAlu = GetDscAluPtr();

        // Destination word addresses 0x001c and 0x001e select accumulator A and B; the low ALU
        // result is copied into the DSC ALU before unloading, and nothing is written when no DSC
        // ALU exists.
        if (dest == 0x001e)
        {
            if (dscAlu != null)
            {
                dscAlu.SetAluU(GetAluPtr().GetAluLong());
                dscAlu.UnloadAluAcc(ID_ACC.ID_ACCB);
            }
        }
        else if (dest == 0x001c)
        {
            if (dscAlu != null)
            {
                dscAlu.SetAluU(GetAluPtr().GetAluLong());
                dscAlu.UnloadAluAcc(ID_ACC.ID_ACCA);
            }
        }
        else if ((dest & 0x0002) != 0)
        {
            pop.SetDestRegLoc(dest - 2);
            UnLoadAluW(pop);
            SetDstEADirect(dest - 2);
        }
        else
        {
            UnLoadAluD(pop);
            SetDstEADirect(dest);
            AddDstEADirect(dest + 2);
        }
    } // end UnLoadMacAluAcc

    public CAluStatus GetStatusPtr()
    {
        return (m_statusPtr);
    }

    public CAluMACStatus GetMACStatusPtr()
    {
        // The cast assumes the status object is a CAluMACStatus; any other type throws
        // ClassCastException.
        return ((CAluMACStatus) ((CAluMACStatus) m_statusPtr));
    }

    // *************************
    // trace: store the read operand values into the trace entry

    public void SetStatusBit(long b)
    {
        // Flags accumulate by OR until ClearStatusBit removes them; a long mask is narrowed into
        // the short status field.
        m_I4KTraceStatus |= b;
    }

    void ClearStatusBit(long b)
    {
        m_I4KTraceStatus &= ~b;
    }

    /**
     * Literal operands have no source address, so 0 is traced as the address with the literal as
     * data.
     */
    void LoadALUL1Trace()
    {
        m_pTraceEntry.dmSrcAddr = 0;
        m_pTraceEntry.dmSrcData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    } // end LoadALUL1Trace

    void LoadAluLRTrace()
    {
        m_pTraceEntry.dmSrcAddr = 0;
        m_pTraceEntry.dmSrcData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    } // end LoadAluLRTrace

    void LoadAluLWTrace()
    {
        m_pTraceEntry.dmSrcAddr = 0;
        m_pTraceEntry.dmSrcData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    } // end LoadAluLWTrace

    void LoadAluR1Trace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    } // end LoadAluR1Trace

    /**
     * Fills only the Y source fields, leaving the X fields as set by an earlier trace call for the
     * same instruction.
     */
    void LoadALURSTrace()
    {
        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);
    } // end LoadALURSTrace

    void LoadALURTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    } // end LoadALURTrace

    void LoadAluRWTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();

        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    } // end LoadAluRWTrace

    public void LoadAluW1Trace()
    {
        // store the .W register value
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();

        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    } // end LoadAluW1Trace

    void LoadAluWRTrace()
    {
        // store the .W register value
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();

        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    } // end LoadAluWRTrace

    /**
     * The literal is traced as the second (Y) source with address 0, beside the register operand
     * in the X fields.
     */
    void LoadAluRLTrace()
    {
        // store the r register value and the literal operand
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();

        m_pTraceEntry.dmSrcYAddr = 0;
        m_pTraceEntry.dmSrcYData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);

    } // end LoadAluRLTrace

    void LoadAluWLTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);

    } // end LoadAluWLTrace

    /**
     * The DSC ALU variants trace the MAC ALU value and its second operand instead of the regular
     * ALU and Op2.
     */
    void LoadMacAluRWTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    } // end LoadMacAluRWTrace

    void LoadMacAluRWSTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    } // end LoadMacAluRWSTrace

    void LoadAluRWSTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);

    } // end LoadAluRWSTrace

    void LoadMacAluRWUTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    } // end LoadMacAluRWUTrace

    void LoadAluRWUTrace()
    {

        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);
    } // end LoadAluRWUTrace

    void LoadMacAluRLTrace()
    {
        m_pTraceEntry.dmSrcAddr = (m_pCurrentOpcode.GetRamRegLoc());
        m_pTraceEntry.dmSrcData = (m_dscAluPtr.GetALU());

        m_pTraceEntry.dmSrcYAddr = (0);
        m_pTraceEntry.dmSrcYData = (m_pCurrentOpcode.GetLiteral());
        SetStatusBit(2048L);
    } // end LoadMacAluRLTrace

    void LoadMacAluRLSTrace()
    {
        m_pTraceEntry.dmSrcAddr = (m_pCurrentOpcode.GetRamRegLoc());
        m_pTraceEntry.dmSrcData = (m_dscAluPtr.GetALU());

        m_pTraceEntry.dmSrcYAddr = (0);
        m_pTraceEntry.dmSrcYData = (m_pCurrentOpcode.GetLiteral());
        SetStatusBit(2048L);
    } // end LoadMacAluRLSTrace

    void LoadAluRLSTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = (0);
        m_pTraceEntry.dmSrcYData = (m_pCurrentOpcode.GetLiteral());
        SetStatusBit(2048L);
    } // end LoadAluRLSTrace

    void LoadMacAluRLUTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = 0;
        m_pTraceEntry.dmSrcYData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    } // end LoadMacAluRLUTrace

    void LoadAluRLUTrace()
    {

        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = 0;
        m_pTraceEntry.dmSrcYData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    } // end LoadAluRLUTrace

    /**
     * In the WR ordering the W register fills the X fields and the RAM register fills the Y
     * fields, the reverse of the RW variants.
     */
    void LoadMacAluWRUTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    } // end LoadMacAluWRUTrace

    void LoadAluWRUTrace()
    {

        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);
    } // end LoadAluWRUTrace

    //**********************************
    void UnLoadMacAluDTrace()
    {
        // Records the high word only, because it is the last of the two words written by
        // UnLoadMacAluD.
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = (GetDscAluPtr().GetALU() >> 16) & 0xFFFF;
    } // end UnLoadMacAluDTrace

    void UnLoadAluDTrace()
    {
        // store the value
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        // As in the DSC case, only the high 16 bits are traced, e.g. 0x12345678 traces 0x1234.
        m_pTraceEntry.dmDstData = (m_pAlu.GetAluLong() >> 16) & 0xFFFF;
    } // end UnLoadAluDTrace

    void UnLoadMacAluWTrace()
    {
        // store the value
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = GetDscAluPtr().GetALU() & 0xFFFF;
    } // end UnLoadMacAluWTrace

    public void UnLoadAluTrace()
    {
        // store the value
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = GetAlu();
    } // end UnLoadAluTrace

    public void UnLoadAlu(Instruction30xxxx pop)
    {
        // Byte instructions write only the low byte of the ALU; word instructions write 16 bits.
        if (pop.IsBSet())
        {
            doSetRamByte(pop.GetPCLoc(), pop.GetDestRegLoc(), m_pAlu
                    .GetAluByte());
        }
        else
        {
            // store the .W value
            doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(),
                    m_pAlu.GetAluWord());
        } // end if

        UnLoadAluTrace();

    } // end UnLoadAlu

    public void UnLoadAluW(Instruction30xxxx pop)
    {
        // store the .W value

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), m_pAlu.GetAluWord());

        UnLoadAluTrace();
    } // end UnLoadAluW

    public void SetDstEADirect(long ulAddress)
    {
        m_pXAGU.SetDstEADirect(ulAddress);
    }

    public void AddDstEADirect(long ulAddress)
    {
        m_pXAGU.AddDstEADirect(ulAddress);
    }

    public void GenerateWSrcAddress(Instruction30xxxx pop)
    {
        Instruction30xxxx.AMODE srcMode = pop.GetSrcMode();
        if (srcMode != Instruction30xxxx.AMODE.AM_DIRECT)
        {
            // Indirect modes replace the W register number with the computed effective address, so
            // later reads through GetWRegLoc see an address, not a register.
            pop.SetWRegLoc(m_pXAGU.LoadSrcEAX(pop.GetWRegLoc(), srcMode, pop.GetSrcModify()));
        } // end if
    } // end GenerateWSrcAddress

    public void ProcessPostDecInc(Instruction30xxxx pop)
    {
        Instruction30xxxx.AMODE dstMode = pop.GetDestMode();
        if (dstMode != Instruction30xxxx.AMODE.AM_DIRECT)
        {
            // Uses the saved register from GenerateWDstAddress, so that method must run first for
            // any non-direct destination mode.
            m_pXAGU.ProcessPostDecInc(pop.GetDestRegLoc_Backup(), dstMode, pop.GetDestModify());
        } // end if
    } // end ProcessPostDecInc

    public void GenerateWDstAddress(Instruction30xxxx pop)
    {
        Instruction30xxxx.AMODE dstMode = pop.GetDestMode();
        if (dstMode != Instruction30xxxx.AMODE.AM_DIRECT)
        {
            pop.SaveDestRegLoc();
            pop.SetDestRegLoc(m_pXAGU.LoadDstEAX(pop.GetDestRegLoc(), dstMode, pop.GetDestModify()));
        }
        else
        {
            m_pXAGU.SetDstEADirect(pop.GetDestRegLoc());
        } // end if
    } // end GenerateWDstAddress

    public void GenerateWDataAddress(Instruction30xxxx pop)
    {
        // Source is resolved before destination; both may change the same working registers
        // through pre/post modify, so the order matters.
        GenerateWSrcAddress(pop);
        GenerateWDstAddress(pop);
    } // end GenerateWDataAddress

    public void SetTblRdInstr()
    {
        m_TblInstruction = TBL.TBL_RD;
    }    // end SetTblRdInstr

    public void ClearTblInstr()
    {
        m_TblInstruction = TBL.TBL_NONE;
    }    // end ClearTblInstr

    public void SetTblWrInstr()
    {
        m_TblInstruction = TBL.TBL_WR;
    } // end SetTblWrInstr

    /**
     * Always reports no trap in this class, whatever the address or direction.
     */
    boolean CheckAddressTrap(long loc, boolean source)
    {
        return false; // there's no trap
    } // end CheckAddressTrap

    public long GetTracePC()
    {
        return m_cur_state.m_currentTracePC;
    }

    long GetPrimaryRam(long loc)
    {
        // Addresses inside the secondary range are rejected here, an address error is raised and 0
        // is returned instead of a memory read.
        if (loc >= m_SecondaryStart && loc <= m_SecondaryEnd)
        {
            SetAddressError(
                    CMsgHandler.MESSAGE_CODES.CORE_ERR_ACCESS_NOTIN_X_SPACE);

            return 0;
        }
        else
        {
            return (doGetRamWord(loc));
        } // end if
    } // end GetPrimaryRam

    long GetSecondaryRam(long loc)
    {
        // The mirror of GetPrimaryRam: only addresses inside the secondary range are read, and
        // anything outside raises an address error and yields 0.
        if (loc >= m_SecondaryStart && loc <= m_SecondaryEnd)
        {
            return (ReadDataMemWord(loc));
        }
        else
        {
            SetAddressError(
                    CMsgHandler.MESSAGE_CODES.CORE_ERR_ACCESS_NOTIN_Y_SPACE);

            return 0;
        } // end if
    } // end GetSecondaryRam


    public void ClearRAW()
    {
        m_pXAGU.ClearRAWMask();
    }

    void SetRAWAddress(long rawAddress)
    {
        // Marks one register as a bit in the RAW mask; the shift is on an int, so rawAddress must
        // be below 32 or the shift count wraps modulo 32.
        m_pXAGU.SetRAWMask(1 << (int) rawAddress);
    }


    public void SetMoveInstruction(boolean b)
    {
        m_bMoveInstruction = b;
    }

    public void SetMoveDoubleInstruction(boolean b)
    {
        m_bMoveDoubleInstruction = b;
    }

    boolean NotMoveInstruction()
    {
        return !m_bMoveInstruction;
    }

    boolean NotMoveDoubleInstruction()
    {
        return !m_bMoveDoubleInstruction;
    }

    public CInterrupt GetInterrupt()
    {
        return m_pInterrupt;
    }    // end GetInterrupt

    long GetIVTUpper()
    {
        return m_IVTUpper;
    }

    long GetIVTLower()
    {
        return m_IVTLower;
    }

    long GetAIVTBase()
    {
        return m_AIVTBase;
    }

    long GetIVTLength()
    {
        return m_IVTLength;
    }

    long GetOscFailVector()
    {
        return m_OscFailVector;
    }

    long GetAddressErrVector()
    {
        return m_AddressErrVector;
    }

    long GetStackErrVector()
    {
        return m_StackErrVector;
    }

    long GetMathErrVector()
    {
        return m_MathErrVector;
    }

    long GetDmacErrVector()
    {
        return m_DmacErrVector;
    }

    public Memory GetPromPtr()
    {
        return m_promPtr;
    }

    /**
     * Reads through GetPromPtr, so m_promPtr must be set before any call.
     */
    public long GetProm(long loc)
    {
        return (GetPromPtr().ReadWord(loc));
    } // end GetProm

    public TRACE_BODY_ENTRY GetTraceEntry()
    {
        return m_pTraceEntry;
    }    // end GetTraceEntry

    public CFlashCodeGuardMap GetFlashCodeGuard()
    {
        return m_pFlashCodeGuard;
    }    // end GetFlashCodeGuard

    public CEECodeGuardMap GetEECodeGuard()
    {
        return m_pEECodeGuard;
    }    // end GetEECodeGuard

    public CRamCodeGuardMap GetRamCodeGuard()
    {
        return m_pRamCodeGuard;
    }    // end GetRamCodeGuard

    public long GetRCOUNT()
    {
        return (m_pRepeatLoop.GetRCOUNT());
    }    // end GetRCOUNT

    public void SetAlu(long alu)
    {
        m_pAlu.SetAlu(alu);
    }

    public long GetCFGStart()
    {
        // Devices with a WORM configuration area use the WORM start; all others use the config
        // start in program memory.
        return (m_pDevice.uHasWorm ? m_CFGWormStart : m_CFGPromStart);
    }    // end GetCFGStart

    public long GetEEStart()
    {
        return (m_EEPromStart);
    }    // end GetEEStart

    public long GetEESize()
    {
        return (m_pDevice.uEEDataSize);
    }    // end GetEESize

    public long GetCFGProgMemStart()
    {
        return m_CFGPromStart;
    }    // end GetCFGProgMemStart

    public Memory GetCFGPromPtr_Write()
    {
        // Writes go to the WORM memory when present, while GetCFGPromPtr_Read always returns the
        // program-memory copy, so reads and writes can use different memories.
        return (m_pDevice.uHasWorm ? m_cfgMemPtr : m_cfgPromPtr);
    } // end GetCFGPromPtr_Write

    public Memory GetCFGPromPtr_Read()
    {
        return m_cfgPromPtr;
    }    // end GetCFGPromPtr_Read

    public long GetCFGProm_Read_GetSize()
    {
        return m_pDevice.uCFGDataSize;
    }    // end GetCFGProm_Read_GetSize

    public Memory GetEEPromPtr()
    {
        return m_eePromPtr;
    } // end GetEEPromPtr

    public void SetNextTraceRecData(long Addr, long Data, short b)
    {
        // Bits are ORed into the pending status, so flags from several calls combine while address
        // and data keep only the last call's values.
        m_I4KNextTraceStatus = (short) (m_I4KNextTraceStatus | b);
        m_NextTraceDstAddr = Addr;
        m_NextTraceDstData = Data;
    } // end SetNextTraceRecData

    public long GetCFGMem_GetSize()
    {
        return m_pDevice.uCFGDataSize;
    } // end GetCFGMem_GetSize()

    public boolean HasWorm()
    {
        return m_pDevice.uHasWorm;
    } // end HasWorm

    public boolean IsLightning()
    {
        return dataStore.getDeviceFamily() == SimulatorDataStore.FamilyType.LIGHTNING;
    } // end IsLightning

    /**
     * Initializes the disassembler entry used for opcodes that are not recognized.
     */
    protected void initInvalidInstruction() {
        // inc of 2 advances the disassembler by one program word past an opcode it cannot decode.
        disAsmInstructionINVALID = new DisAsm.Instruction();
        disAsmInstructionINVALID.opcode = "INVALID";
        disAsmInstructionINVALID.inc = 2;
        disAsmInstructionINVALID.instruction = "INVALID";
    }

    /**
     * Initializes the disassembler entry used for NOPs, built the same way as the INVALID entry.
     */
    protected void initNOPInstruction() {
        // Built the same way as the INVALID entry, with the same 2-byte step.
        disAsmInstructionNOP = new DisAsm.Instruction();
        disAsmInstructionNOP.opcode = "NOP";
        disAsmInstructionNOP.inc = 2;
        disAsmInstructionNOP.instruction = "NOP";
    }
}
