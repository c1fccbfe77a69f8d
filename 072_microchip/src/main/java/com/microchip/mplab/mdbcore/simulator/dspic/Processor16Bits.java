package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.ShadowUtil;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.StatusRegister;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DozeMode.DozeMode;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Processor16Bits extends ProcessorDefault {

    interface EXEC_OPERATION {
        void fn();
    }


    private class ExecutePowerSave implements EXEC_OPERATION {

        @Override
        public void fn() {
            // Power-save steps advance peripherals and check for traps and interrupts but fetch no
            // instruction, so only an interrupt or trap can end the power-saving state.
            updatePeripherals();

            /* Process Traps and pending IRQs */
            m_pInterrupt.ProcessTrapsAndIRQs(false, false);

            // The simulation cycle count and SCL stimulus move on once for each power-save step.
            incSimulationCycle();
            scl.run();
        }
    }


    static class ExecuteWithTraceClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class ExecuteWithFilterTraceClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class Execute_DMAClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class ExecuteWithTrace_DMAClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class ExecuteWithFilterTrace_DMAClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    class ExecuteResetClass implements EXEC_OPERATION {

        @Override
        public void fn() {
            // Execution resumes through doExecute straight after the reset, in the same call.
            ProcessorReset();
            doExecute();
        }
    }


    private class InterruptDelayClass implements EXEC_OPERATION {

        @Override
        public void fn() {

            // Without tracing, the delay runs one core cycle per doze-scaler count; with tracing
            // it is only counted in m_NOPcount.
            if (!simulatorSDM.isTraceEnabled()) {
                // getDozeScaler() is read again on every pass of the loop; a value of zero or less
                // runs no cycles.
                for (int i = 0; i < getDozeScaler(); i++) {
                    // This delay advances the cycle and SCL before updating peripherals, the
                    // opposite order to ExecDelayClass.
                    incSimulationCycle();
                    scl.run();
                    updatePeripherals();
                }
            } else {
                /* we always execute the delay when tracing */
                m_NOPcount++;
            }
        }
    }


    class ExecDelayClass implements EXEC_OPERATION {

        public void fn() {

            if (!simulatorSDM.isTraceEnabled()) {
                for (int i = 0; i < getDozeScaler(); i++) {
                    // Peripherals see each delay cycle before the cycle count and SCL are
                    // advanced.
                    updatePeripherals();
                    incSimulationCycle();
                    scl.run();
                }
            } else {
                /* we always execute the delay when tracing */
                m_NOPcount++;
            }
        }
    }


    class ExecDelayWithInterruptClass implements EXEC_OPERATION {

        public void fn() {
            if (!simulatorSDM.isTraceEnabled()) {
                for (int i = 0; i < getDozeScaler(); i++) {
                    updatePeripherals();

                    // Unlike ExecDelayClass, each delay cycle also checks for traps and pending
                    // interrupts, so one can be taken during the delay slot.
                    m_pInterrupt.ProcessTrapsAndIRQs(false, false); // Process Traps and pending IRQs

                    incSimulationCycle();
                    scl.run();
                }
            } else {
                /* we always execute the delay when tracing */
                m_NOPcount++;
            }
        }
    }


    class TraceDelayClass implements EXEC_OPERATION {

        public void fn() {
            // Used while tracing: the delay is only counted, and no cycle is run here.
            m_NOPcount++;
        }
    }


    class GetRamWord implements GET_RAM_WORD_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.WORD);
            // Word accesses must be even; an odd address raises the odd-RAM-word address error but
            // the read still goes ahead on the aligned address.
            if ((loc & 0x01) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                // The mask keeps only the low 32 bits, so any address bits above 31 are lost as
                // well as bit 0.
                loc &= 0xFFFFFFFE;
            }
            // Drops the low address bit when it is set, so an odd word address still reads the
            // word at the even address below it after the address error is raised.
            return (getRam(loc) & 0x0FFFFl); // mask to word size
        }
    }


    class GetRamByte implements GET_RAM_BYTE_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            // Masks the value read to 8 bits; no alignment check is needed for byte accesses.
            return (getRam(loc) & 0x0FFl); // mask to byte size
        }
    }


    class GetRamByteExt implements GET_RAM_BYTE_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return (getRamExt(loc) & 0x0FFl); // mask to byte size
        }
    }


    class GetCGRamByte implements GET_RAM_BYTE_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return (getCGRam(loc) & 0x0FFl); // mask to byte size
        }
    }



    /**
     * The execution handler currently in use; it is switched between the handlers below to change
     * run, trace, DMA, reset or power-save behaviour.
     */
    EXEC_OPERATION pCurrentExec; // pointer to the function used to execute instructions
    EXEC_OPERATION execute = new ExecuteRun(); // do not trace to execute instructions
    EXEC_OPERATION executeWithTrace = new ExecuteWithTraceClass(); // trace all instructions
    EXEC_OPERATION executeWithFilterTrace = new ExecuteWithFilterTraceClass(); // trace instructions that are outside of the filter criteria
    EXEC_OPERATION execute_DMA = new Execute_DMAClass(); // do not trace to execute instructions
    EXEC_OPERATION executeWithTrace_DMA = new ExecuteWithTrace_DMAClass(); // trace all instructions
    EXEC_OPERATION executeWithFilterTrace_DMA = new ExecuteWithFilterTrace_DMAClass(); // trace instructions that are outside of the filter criteria
    EXEC_OPERATION executeReset = new ExecuteResetClass();
    EXEC_OPERATION executePowerSave = new ExecutePowerSave();
    /**
     * The delay handler currently in use; it is switched between execDelay,
     * execDelayWithInterrupt, traceDelay and interruptDelay.
     */
    EXEC_OPERATION pDelayExec; // pointer to the function used to execute delays
    EXEC_OPERATION execDelay = new ExecDelayClass(); // do not trace while executing delay slot
    EXEC_OPERATION execDelayWithInterrupt = new ExecDelayWithInterruptClass(); // process interrupts while executing delay slot
    EXEC_OPERATION traceDelay = new TraceDelayClass(); // trace while executing delay slot
    private final EXEC_OPERATION interruptDelay = new InterruptDelayClass();
    /**
     * Saved so that the same execution handler can be put back when the power-saving state ends.
     */
    EXEC_OPERATION pExecStateBeforePwrSave; // The execution state (one of the pointers above) just before doing power-save.
    GETNEXTINSTRUCTION m_pGetNextInstruction; // pointer to the function used to fetch instructions
    interface GETNEXTINSTRUCTION {

        void fn();
    }

    GETNEXTINSTRUCTION GetNextInstruction = new GetNextInstructionClass();
    GETNEXTINSTRUCTION GetNextInstructionDo = new GetNextInstructionDoClass();


    interface GET_RAM_BYTE_OPERATION {
        long fn(long loc);
    }
    GET_RAM_BYTE_OPERATION pGetRamByte;
    GET_RAM_BYTE_OPERATION getRamByte = new GetRamByte();
    GET_RAM_BYTE_OPERATION getCGRamByte = new GetCGRamByte();
    GET_RAM_BYTE_OPERATION getRamByteExt = new GetRamByteExt();
    /**
     * The CG and plain extended variants share the same implementation class.
     */
    GET_RAM_BYTE_OPERATION getCGRamByteExt = new GetRamByteExt();

    interface GET_RAM_WORD_OPERATION {
        long fn(long loc);
    }
    GET_RAM_WORD_OPERATION pGetRamWord;
    GET_RAM_WORD_OPERATION getRamWord = new GetRamWord();
    GET_RAM_WORD_OPERATION getCGRamWord = new GetCGRamWord();
    GET_RAM_WORD_OPERATION getRamWordExt = new GetRamWordExt();
    GET_RAM_WORD_OPERATION getCGRamWordExt = new GetRamWordExt();

    interface SET_RAM_BYTE_OPERATION {
        void fn(long loc, long value);
    }
    SET_RAM_BYTE_OPERATION pSetRamByte;
    SET_RAM_BYTE_OPERATION setRamByte = new SetRamByte();
    /**
     * setCGRamByte uses the plain SetRamByte class.
     */
    SET_RAM_BYTE_OPERATION setCGRamByte = new SetRamByte();
    SET_RAM_BYTE_OPERATION setRamByteExt = new SetRamByteExt();
    SET_RAM_BYTE_OPERATION setCGRamByteExt = new SetRamByteExt();

    interface SET_RAM_WORD_OPERATION {
        void fn(long loc, long value);
    }
    SET_RAM_WORD_OPERATION pSetRamWord;
    SET_RAM_WORD_OPERATION setRamWord = new SetRamWord();
    /**
     * setCGRamWord uses the plain SetRamWord class.
     */
    SET_RAM_WORD_OPERATION setCGRamWord = new SetRamWord();
    SET_RAM_WORD_OPERATION setRamWordExt = new SetRamWordExt();
    SET_RAM_WORD_OPERATION setCGRamWordExt = new SetRamWordExt();


    Instruction30xxxx m_pCurrentOpcode;
    Instruction30xxxx m_nextOpcode;
    DisAsm.Instruction m_currentInstruction; // m_ulCurrentOpcodePC and m_pCurrentOpcode - current op code and location
    DisAsm.Instruction m_nextInstruction; // m_nextInstructionPC and m_nextOpcode - next op code and location for executing code
    protected InstructionSet16Bits instructionSet16Bits = null;
    protected DisAsm disAsm = null;
    private DisAsm.Instruction disAsmInstructionINVALID = null; //"INVALID"
    private DisAsm.Instruction disAsmInstructionNOP = null; //"NOP"
    long m_nextInstructionPC;
    long m_ulCurrentOpcodePC;
    long m_ulRomLatch;
    long[] m_ulCurrentEncoding = new long[2];
    long[] words = new long[2];
    byte[] byteData = new byte[1];
    long m_nStalls;

    long m_NOPcount;
    long[] m_shadowRegs = new long[17];

    boolean m_bIdle;    // Are we idle?
    boolean m_bPCWrapped;
    boolean m_bBreak;
    boolean m_bCPUWrite;
    boolean m_bMoveInstruction;
    boolean m_bMoveDoubleInstruction;
    CProgramCounter m_pcPtr;
    protected long curCycle = 0;


    TBL m_TblInstruction;

    RUNSTATE idRunState;

    protected static class SimData {

        long m_currentTracePC;
        boolean m_bFetchRegEmpty;
        boolean m_bHalted;
        boolean m_bDisassemble;
        boolean m_bIO;
        boolean m_bTracing;
        boolean m_bFilterTrace;
    }

    SimData m_cur_state = new SimData();

    protected static class DEVICE {

        public static class CODEGUARD {

            public long[] iBootFlashBoundary = new long[4];
            public long[] iSecFlashBoundary = new long[4];
            public long[] iBootRamBoundary = new long[4];
            public long[] iSecRamBoundary = new long[4];
            public long[] iBootEEBoundary = new long[4];
            public long[] iSecEEBoundary = new long[4];
            public long[] ulFXSaddress = new long[3]; // Flash code guard register addresses.
            public long[] ulFXSmask = new long[3];    // Flash code guard masks.
            public long[] ulFXSshift = new long[3];   // Flash code guard shifts (right shift amount).
            public long[] ulRXSaddress = new long[3]; // RAM code guard register addresses.
            public long[] ulRXSmask = new long[3];    // RAM code guard masks.
            public long[] ulRXSshift = new long[3];   // RAM code guard shifts (right shift amount).
            public long[] ulEXSaddress = new long[3]; // EEPROM code guard register addresses.
            public long[] ulEXSmask = new long[3];    // EEPROM code guard masks.
            public long[] ulEXSshift = new long[3];   // EEPROM code guard shifts (right shift amount).
        }
        public String pszMnemonic;
        public VARIANTID idVariant;
        public CODEGUARD pCodeGuardMemory = new CODEGUARD();
        public long uPromStart;
        public long uPromEnd;
        public long uPromSize;
        public long uDataSize;
        public long uEDSRamSize;
        public long uEDSRamStart;
        public long uNMMRSize;
        public long uEEDataSize;
        public long uEEDataStart;
        public long uEEDataEnd;
        public long uCFGDataSize;
        public long uCFGDataStart;
        public long uCFGDataEnd;
        public long uCFGWormDataSize;
        public long uCFGWormDataStart;
        public long uSecondaryStart;    /* start/end of the secondary memory region */
        public long uSecondaryEnd;

        public long uDualPortStart;    // Address of the end of the primary Y SFR address space.
        public long uMinSFRAddr;       // lowest SFR in memory space - not necessarily 0
        public long uWDTperiod;        // WDT period bits 0-3 value
        public boolean uHasWorm;
    }
    protected DEVICE m_pDevice = new DEVICE();


    long m_EEPromStart;    /* Start address of data eeprom. */
    long m_CFGPromStart;
    long m_CFGWormStart;
    long m_SecondaryStart;
    long m_SecondaryEnd;

    protected CInterrupt m_pInterrupt;

    protected CPeripheralIRQHandler m_pPeripheralIRQHandler;

    private CAluStatus m_statusPtr;

    public CAlu m_pAlu;

    private CAluMAC m_dscAluPtr;

    private XAGU m_pXAGU;

    private YAGU m_pYAGU;

    protected DoLoop m_pDoLoop;

    protected RepeatLoop m_pRepeatLoop;

    private CFlashCodeGuardMap m_pFlashCodeGuard;

    private CRamCodeGuardMap m_pRamCodeGuard;
    private CEECodeGuardMap m_pEECodeGuard;

    boolean m_bWas2CycleInExecute;
    boolean m_bHasDMA;

    protected MemoryEvent memoryEvent = null;

    private CMsgHandler m_pMsgHandler;

    private boolean m_CodeGuardRamEnabled;

    /** InterruptState ****************************************************************************/

    long m_IFSBaseLoc;    // base address for Interrupt Flag Set registers
    long m_AIVTBase;      // Base address for Alternate Interrupt Vector Table (IVT).
    long m_IVTLength;     // Length of the Interrupt Vector Table (IVT).
    long m_IVTLower;      // Start address for the Interrupt Vector Table (IVT).
    long m_IVTUpper;      // End address for the Interrupt Vector Table (IVT).
    long m_OscFailVector; // set Oscillator Fail Vector for trap in IVT
    long m_AddressErrVector; // set Address Error Vector for trap in IVT
    long m_StackErrVector; // set Stack Error Vector for trap in IVT
    long m_MathErrVector;  // Set Math Error Vector for trap in IVT
    long m_DmacErrVector;  // Set DMAC Error Vector for trap in IVT

    protected InterruptState interruptState;

    protected ControlPoint.DataWidth memoryOperation = ControlPoint.DataWidth.WORD;

    protected SFR sfrWREG0;
    protected SFR sfrWREG1;
    protected SFR sfrWREG2;
    protected SFR sfrWREG3;
    protected SFR sfrFP;
    protected SFR sfrSP;
    protected SFR sfrCORCON;
    protected SFR sfrTBLPAG;
    protected SFR sfrPSVPAG;
    protected SFR sfrDSRPAG;
    protected SFR sfrDSWPAG;
    protected SFR sfrYPAG;
    protected SFR sfrSPLIM;
    protected SFR sfrDISICNT;
    protected SFR sfrRCON;

    protected StatusRegister statusRegister;

    SFRADBaseReader sfrADBaseReader;


    protected ReadNotificationManager readNotificationManager = null;

    //State variables required for tracing

    long m_TraceBufferSize;

    boolean m_pTraceOV;

    long m_FilterOUTTrace; /* filter out trace */

    char m_pTraceHeader;

    char m_pTracePointer;
    char TraceFullPointer;

    long m_TraceCounter = 0;        // Trace Memory Frame Counter (for Setting the Cycle Counter)

    TRACE_BODY_ENTRY m_pTraceEntry = new TRACE_BODY_ENTRY();

    int m_NumIOPorts;                        /* Number of IO Ports Used for Trace */
    char m_I2KTraceStatus;                    /* Old trace status */
    short m_I4KTraceStatus;
    short m_I4KNextTraceStatus;
    long m_NextTraceDstAddr;
    long m_NextTraceDstData;
    long adBaseAddress;


    public static class TRACE_BODY_ENTRY {

        public long pmAddress;
        public long pmData;
        public long dmSrcAddr;
        public long dmSrcData;
        public long dmDstAddr;
        public long dmDstData;
        public long dmSrcYAddr;
        public long dmSrcYData;
        public long CycleCount;
    }


    protected Latches latches = new Latches();

    private Memory dataMem = null;  /* data memory, set in init */

    private DisAsm.Instruction disAsmInstruction = null;

    private NMMR tempNMMR = null;
    private SFR tempSFR = null;

    protected final long ACCESSED_SFR_MIN = 0x001e; /* 30 */
    /**
     * 0x1000 >>> 1 is 0x800, so the highest value allowed is 0x7FF.
     */
    protected final long ACCESSED_SFR_MAX_NORMAL = (0x1000 >>> 1) - 1;
    /**
     * 0x2000 >>> 1 is 0x1000, so the highest value allowed is 0xFFF.
     */
    protected final long ACCESSED_SFR_MAX_LIGHTNING = (0x2000 >>> 1) - 1;

    /**
     * Covers bits 24 to 31 of an opcode word, the bits above the 24-bit instruction that hold the
     * flags below.
     */
    protected static final long OPMASK_PHANTOM = 0xFFL << 24;
    protected static final long OPMASK_ILLEGAL = 1L << 24;
    protected static final long OPMASK_BREAK = 1L << 25;
    protected static final long OPMASK_STIMULUS = 1L << 26;
    protected static final long OPMASK_TRACE_POINT = 1L << 27;
    protected static final long OPMASK_CODE_COVERAGE = 1L << 31;

    /**
     * Each instruction word moves the PC on by 2.
     */
    protected static final int PC_INC = 2;      /* program counter step per instruction word */

    protected static final long IVT_BASE = 4L;
    protected static final long PIC30AIVT_BASE = 132L;
    protected static final long PIC33AIVT_BASE = 260L;
    protected static final int PIC30IVT_LENGTH = 62;
    protected static final int PIC33IVT_LENGTH = 126;
    protected static final int PIC30IVT_MAX = 256;
    protected static final int PIC33IVT_MAX = 512;
    protected static final int PICOSC_FAIL_VECTOR = 2;
    protected static final int PICIRQ0_VECTOR = 16;



    public CMsgHandler GetMsgHandler() {
        return m_pMsgHandler;
    }

    /**
     * Sets the RCON wake-up flag that matches the power-saving mode being left.
     */
    private void transitionToRun(OperatingMode previousMode) {
        // Leaving RUN for RUN sets no flag; each power-saving mode sets its own RCON wake-up bit,
        // and both deep-sleep modes share one bit.
        if (previousMode != OperatingMode.RUN) {
            switch (previousMode) {
                case RETENTION_DEEP_SLEEP:
                case DEEP_SLEEP:
                    // Bits are OR-ed in, so flags already set in RCON stay set.
                    SetRCON(GetRCON() | 0x400L);
                    break;
                case SLEEP:
                    SetRCON(GetRCON() | 0x8L);
                    break;
                case IDLE:
                    SetRCON(GetRCON() | 0x4L);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Always 2.
     */
    private int getPowerSaveDelay() {
        return 2;
    }

    /**
     * Stores the end address of each high-security code guard region at the slot given by its size,
     * taking only the first region of each size.
     */
    private void copyAddressesForRegion(List<SimulatorDataStore.CodeGuardRegion> regionList, long[] regionArray) {
        List<SimulatorDataStore.CodeGuardSize> regionSizes = new ArrayList<>();
        for (SimulatorDataStore.CodeGuardRegion region : regionList) {
            SimulatorDataStore.CodeGuardSize size = region.getSize();
            // Only high-security regions are recorded, and only the first region of each size
            // counts; later regions of a size already seen are ignored even if their end addresses
            // differ.
            if (region.getCodeGuardSecurity() == SimulatorDataStore.CodeGuardSecurity.High
                    && !regionSizes.contains(size)) {
                int sizePosition = size.position();
                // Sizes whose position falls outside the array are skipped but still marked as
                // seen, so a later region of that size is not recorded either.
                if (sizePosition < regionArray.length) {
                    regionArray[sizePosition] = region.getEndAddress();
                }
                regionSizes.add(size);
            }
        }
    }

    protected enum VARIANTID {

        ID_Reserved     /*!< Temporary placeholder until SFD files are complete */,
        ID_24HJxxxx     /*!< PIC24H Family ID */,
        ID_24xxKxx      /*!< PIC24K Family ID */,
        ID_24Fxxxx      /*!< PIC24F Family ID */,
        ID_30Fxxxx      /*!< dsPIC30F Family ID */,
        ID_33FSMPS      /*!< dsPIC33F Family SMPS ID */,
        ID_33xxKxx      /*!< dsPIC33K Family ID */,
        ID_33Fxxxx      /*!< dsPIC33F Family ID */,
        ID_24Exxxx      /*!< PIC24E Family ID */,
        ID_33Exxxx      /*!< dsPIC33E Family ID */
    }


    ;

    public static enum ID_ACC {

        ID_ACCA, ID_ACCB;
    }


    enum TBL {

        TBL_NONE, TBL_RD, TBL_WR
    }


    protected enum RUNSTATE {

        HALT,  /**< Core has halted execution */
        EXIT,  /**< Core has halted execution, and is ready to be exited */
        STEP,  /**< Execute a single instruction */
        WALK,  /**< Walk through the instructions (looks at PC) */
        RUN    /**< Execute normally */
    }


    ;

    protected final long SFR_MEMORY_BEG = 0x0000;
    protected final long SFR_MEMORY_LEN = 0x800;
    public final long MIN_STACK_VALUE = 0x800;

    private Set<String> coreRegisters;


    private final long LOWER_3BITS = 0x07;
    private final long LOWER_4BITS = 0x0f;
    private final long LOWER_5BITS = 0x1f;
    private final long LOWER_6BITS = 0x3f;
    private final long LOWER_7BITS = 0x7f;
    private final long LOWER_8BITS = 0xff;
    private final long LOWER_9BITS = 0x1ff;
    private final long LOWER_10BITS = 0x3ff;
    private final long LOWER_11BITS = 0x7ff;
    private final long LOWER_12BITS = 0xfff;
    private final long LOWER_13BITS = 0x1fff;
    private final long LOWER_14BITS = 0x3fff;
    private final long LOWER_15BITS = 0x7fff;
    private final long LOWER_16BITS = 0xffff;

    protected final long EDT_BIT    = 0x0800;    /* early DO termination */

    protected final long DL2_BIT    = 0x0400;    /* DO loop #2 level */
    protected final long DL1_BIT    = 0x0200;    /* DO loop #1 level */
    protected final long DL0_BIT    = 0x0100;    /* DO loop #0 level */
    /**
     * DL_BITS is 0x0700; shifting right by DL_BITN (8) gives the DO loop level 0 to 7.
     */
    protected final long DL_BITS    = (DL0_BIT | DL1_BIT | DL2_BIT);
    protected final long DL_BITN    = 8;         /* lsb of DL field */

    protected final long SATA_BIT   = 0x0080;    /* accumulator A saturation enable */
    protected final long SATB_BIT   = 0x0040;    /* accumulator B saturation enable */
    protected final long SATDW_BIT  = 0x0020;    /* Data space write from Dsp unit is saturated */
    protected final long ACCSAT_BIT = 0x0010;    /* Accumulator saturation "super saturation" */
    protected static final long IPL3_BIT = 0x0008;    /* IPL3 from SR, "status only no control" bit */
    protected final long PSV_BIT    = 0x0004;    /* any access using PC generated Prog address */
    /**
     * SFA_BIT uses the same bit value, 0x0004, as PSV_BIT.
     */
    protected final long SFA_BIT    = 0x0004;    /* set = Stack supports page 0, clear = opposite */
    protected final long RND_BIT    = 0x0002;    /* select biased or unbiased round */
    protected final long IF_MATH_BIT = 0x0001;    /* multiply type selection Integer/Fractional */


    private Memory m_cfgMemPtr;

    private Memory m_cfgPromPtr;
    private Memory m_eePromPtr;

    private Memory m_promPtr;
    private Memory m_ramPtr;
    private Memory m_NMMRramPtr;

    protected ShadowUtil shadowUtil = null;
    protected SCL scl = null;

    private boolean m_MCLREnableSupport;

    private DelayType currentDelayType;
    private DozeMode dozeMode;

    // Flash Operation Status
    private boolean dataFlashWriteInProgress;

    public boolean getDataFlashWriteInProgress() {
        return dataFlashWriteInProgress;
    }

    public void setDataFlashWriteInProgress(boolean val) {
        dataFlashWriteInProgress = val;
    }

    public Processor16Bits() {
        memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this);
    }

    /**
     * MAIN INIT
     */
    @Override
    public void init(SimulatorDataStore DS) {
        super.init(DS);

        // Cached data memory reference, so it is set before the components that follow need it.
        dataMem = getDataMem();
        m_currentInstruction = new DisAsm.Instruction();

        statusRegister = StatusRegister.createStatusRegister(dataStore);

        interruptState = InterruptState.NO_INTERRUPT;

        // The device must be set up before the variant is worked out and memory is initialized,
        // because these steps read the device description.
        initDevice();      ///< - Initialize device
        determineVariant();   ///< - determine the device variant
        initMemory();

        // The disassembler must be available before the instruction set is built.
        disAsm = dataStore.getDisassembler();
        /**
         * initialize all components
         */

        initInstructionSet();
        initProgramCounter();
        
        initInterrupt();      ///< - initialize interrupt controller
        initAlu();            ///< - initialize the ALU
        
        initXYMemUnit();

        // The ALU status is cleared only after initAlu has created it.
        m_statusPtr.Clear();

        // Init the Message Handler
        m_pMsgHandler = new CMsgHandler(this);
        initDoRepeatLoop();
        initRegisterAndAccessors(); ///< initialize references to SFRs and data members in which the client can read/write register values
        initNVM();    ///< Init the non-volatile memory mappings
        initTrace();             ///< initialize trace states  

        scl = dataStore.getSCL();

        // If there is no DOZE peripheral, a default DozeMode is created, so dozeMode is never null
        // after init.
        if (getPeripheralSet().HasPeripheral("DOZE")) {
            dozeMode = (DozeMode) getPeripheralSet().getPeripheral("DOZE");
        }
        if (dozeMode == null) {
            //fallback so hopefully we never get NPEs.
            dozeMode = new DozeMode("DOZE");
        }

        // Power-on reset runs only after every component, SCL and doze mode are in place, because
        // the reset acts on all of them.
        POR();       ///< - power-on reset
        // The sim states are cleared after the reset.
        initCurState();          ///< clear the sim states
        
        // Latches are initialized last, once the reset has run.
        latches.init(dataStore);
    }

}
