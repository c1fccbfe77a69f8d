package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.ShadowUtil;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.StatusRegister;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DozeMode.DozeMode;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

public class Processor16Bits extends ProcessorDefault{
    
    EXEC_OPERATION pCurrentExec;
    EXEC_OPERATION pDelayExec;
    
    EXEC_OPERATION execDelay = new ExecDelayClass();
    EXEC_OPERATION execDelayWithInterrupt = new ExecDelayWithInterruptClass();
    EXEC_OPERATION traceDelay = new TraceDelayClass();
    
    private final EXEC_OPERATION interruptDelay = new InterruptDelayClass();
    
    GETNEXTINSTRUCTION m_pGetNextInstruction;
    GETNEXTINSTRUCTION GetNextInstruction = new GetNextInstructionClass();
    GETNEXTINSTRUCTION GetNextInstructionDo = new GetNextInstructionDoClass();
    Instruction30xxxx m_pCurrentOpcode;
    DisAsm.Instruction m_currentInstruction;
    long[] m_ulCurrentEncoding = new long[2];
    byte[] byteData = new byte[1];

    long m_nStalls;
    long m_NOPcount;
    boolean m_bBreak;
    
    SimData m_cur_state = new SimData();
    
    protected CInterrupt m_pInterrupt;
    protected CPeripheralIRQHandler m_pPeripheralIRQHandler;
    protected DoLoop m_pDoLoop;
    protected RepeatLoop m_pRepeatLoop;
    
    protected InterruptState interruptState;
    
    protected SFR sfrCORCON;
    protected StatusRegister statusRegister;
    protected ReadNotificationManager readNotificationManager = null;
    
    TRACE_BODY_ENTRY m_pTraceEntry = new TRACE_BODY_ENTRY();
    
    short m_I4KTraceStatus;
    
    private Memory dataMem = null;
    private Memory m_ramPtr;
    private Memory m_NMMRramPtr;


    protected ShadowUtil shadowUtil = null;
    
    //SCL
    protected SCL scl = null;
    
    private DelayType currentDelayType;
    private DozeMode dozeMode;

    /* One step of simulated execution or delay */
    interface EXEC_OPERATION {
        void fn();
    }

    private int extraCyclesRequested = 0;
    protected int getExtraCycles() {
        return extraCyclesRequested;
    }
    protected void setExtraCycles(int cycles) { extraCyclesRequested = cycles; }

    /**
     * Raises the pending extra-cycle count to the larger of the current request and this
     * instruction type's need, then runs that many delay cycles at once. Only the last of them is
     * promoted from INSTRUCTION_DELAY to INSTRUCTION_WITH_INTERRUPT_DELAY, and the delay type is
     * put back afterwards, so traps and interrupts are processed once, at the end of the stall. A
     * request of 0 extra cycles runs no delay.
     */
    public void requestExtraCycles(Instruction30xxxx.InstructionType cycle) {
        int maxCycles = Math.max(getExtraCycles(), cycle.extraCycles());
        setExtraCycles(maxCycles);
        for (int i = 0; i < getExtraCycles(); i++) {
            // the last extra cycle also processes traps and interrupts
            if (i == getExtraCycles() - 1 && getDelay() == DelayType.INSTRUCTION_DELAY) {
                setDelay(DelayType.INSTRUCTION_WITH_INTERRUPT_DELAY);
            }
            Delay();
            if (getDelay() == DelayType.INSTRUCTION_WITH_INTERRUPT_DELAY) {
                setDelay(DelayType.INSTRUCTION_DELAY);
            }
        }
    }
    private int getDozeScaler() {
        if (dozeMode.isEnabled()) {
            return dozeMode.getCoreScaler();
        }
        return 1;
    }
    public void setInterruptState(InterruptState state) {
        this.interruptState = state;
    }
    public InterruptState getInterruptState() {
        return this.interruptState;
    }
    
    
    void doExecute() {
        pCurrentExec.fn();
    }

    class ExecuteRun implements EXEC_OPERATION {
        @Override
        public void fn() {
            // Runs one instruction and then clocks peripherals, traps/interrupts, the cycle
            // counter and SCL once per doze step. An interrupt received earlier is marked in
            // progress before the fetch so the fetched instruction counts as the ISR's.
            Processor16Bits.this.m_bBreak = false;
            if (Processor16Bits.this.interruptState == InterruptState.IRQ_RECEIVED) {
                setInterruptState(InterruptState.ISR_IN_PROGRESS);
            }
            // The PC is captured before the fetch advances it; it is used for the illegal-fetch
            // check, the trace record and SetRepeat.
            Processor16Bits.this.m_cur_state.m_currentTracePC = getPC();

            // The REPEAT state is sampled before execution because the instruction itself may end
            // or start a repeat. Emptying the fetch register makes the same instruction be fetched
            // again.
            boolean bRepeatActive = isRepeatActive();
            if (bRepeatActive) {
                setFetchRegEmpty(true);
            }

            doGetNextInstruction();
            
            // A fetch inside the interrupt vector table raises an address error and returns before
            // executing, so no peripheral update, cycle count or trace happens for it.
            if (isIllegalFetchAtLocation(m_cur_state.m_currentTracePC))
            {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
                return;
            }

            executeInstruction(m_currentInstruction);

            // An instruction that trapped does not consume a repeat iteration.
            if (bRepeatActive && !m_pCurrentOpcode.TrapError())
                m_pRepeatLoop.Decrement();

            // With doze enabled the core runs one instruction per getCoreScaler() peripheral
            // cycles. For example, with a scaler of 4, each instruction clocks the peripherals and
            // the cycle counter four times.
            int dozeScaler = getDozeScaler();
            for (int instructionScaler = 0; instructionScaler < dozeScaler; ++instructionScaler) {
                updatePeripherals();
                m_pInterrupt.ProcessTrapsAndIRQs(m_pCurrentOpcode.getExtraExecCycleNeeded(), m_pCurrentOpcode.Is2Word());
                incSimulationCycle();
                scl.run();
            }
            if (traceEnabled) {
                makeTraceInstructionEntry();
            }
            // Extra cycles are requested per instruction, so the count is cleared here; otherwise
            // the next instruction's requestExtraCycles would take the maximum with a stale value.
            setExtraCycles(0);
        }

        private void makeTraceInstructionEntry () {
            entry.setCycleCount(getCycleCount());
            entry.setdmDstAddressAndData(m_pTraceEntry.dmDstAddr, m_pTraceEntry.dmDstData);
            entry.setdmSrcAddressAndData(m_pTraceEntry.dmSrcAddr, m_pTraceEntry.dmSrcData);
            entry.setdmSrcYAddressAndData(m_pTraceEntry.dmSrcYAddr, m_pTraceEntry.dmSrcYData);
            entry.setpmAddressAndData(m_cur_state.m_currentTracePC, m_ulCurrentEncoding[0]);

            // add any stored status bits to the event
            entry.setStatus(m_I4KTraceStatus);
            simulatorSDM.sendTraceRecord(entry);
        }
    }

    private class ExecutePowerSave implements EXEC_OPERATION {
        @Override
        public void fn() {
            // Idle/sleep step: the peripherals and interrupts advance with no fetch, and doze
            // scaling is not applied.
            updatePeripherals();
            m_pInterrupt.ProcessTrapsAndIRQs(false,false);
            incSimulationCycle();
            scl.run();
            return;
        }
    }

    static class ExecuteWithTraceClass implements EXEC_OPERATION {
        @Override
        public void fn() {
        }
    }

    static class ExecuteWithFilterTraceClass implements EXEC_OPERATION {
        @Override
        public void fn() {
        }
    }

    static class Execute_DMAClass implements EXEC_OPERATION{
        @Override
        public void fn() {
        }
    }

    static class ExecuteWithTrace_DMAClass implements EXEC_OPERATION {
        @Override
        public void fn() {
        }
    }

    static class ExecuteWithFilterTrace_DMAClass implements EXEC_OPERATION {
        @Override
        public void fn() {
        }

    }
    
    
    class ExecuteResetClass implements EXEC_OPERATION {
    	
    	@Override
        public void fn() {
            ProcessorReset();
            doExecute();
        }
    }

    
    /**
     * Selects which delay operation Delay() and doDelay() run. An unlisted type records the new
     * delay type but keeps the previous pDelayExec.
     */
    public void setDelay(DelayType dt) {
        currentDelayType = dt;
        switch(dt) {
            case TRACE_DELAY:
                pDelayExec = traceDelay;
                break;
            case INSTRUCTION_DELAY:
                pDelayExec = execDelay;
                break;
            case INSTRUCTION_WITH_INTERRUPT_DELAY:
                pDelayExec = execDelayWithInterrupt;
                break;
            case INTERRUPT_DELAY:
                pDelayExec = interruptDelay;
                break;
            default:
                break;
        }
    }
    
    public DelayType getDelay() {
        return currentDelayType;
    }
    
    void doDelay() {
        pDelayExec.fn();
    }

    public void Delay() {
        pDelayExec.fn();
    }
    
    private class InterruptDelayClass implements EXEC_OPERATION {
        /**
         * Differs from ExecDelayClass in that the cycle counter and SCL advance before the
         * peripherals update. Under trace nothing is clocked; only the NOP is counted.
         */
        @Override
        public void fn() {
            if(!simulatorSDM.isTraceEnabled()) {
                for(int i=0; i<getDozeScaler(); ++i) {
                    incSimulationCycle();
                    scl.run();
                    updatePeripherals();
                }
            } else {
               // Trace is enabled, so only count the NOP
               m_NOPcount++;
            }
           
        }
    }
    
    class ExecDelayClass implements EXEC_OPERATION {
        @Override
        public void fn() {
            if(!simulatorSDM.isTraceEnabled()) {
                for(int i=0; i<getDozeScaler(); ++i) {
                    updatePeripherals();
                    incSimulationCycle();
                    scl.run();
                }
            } else {
               // Trace is enabled, so only count the NOP
               m_NOPcount++;
            }
          
        }   
    }

    class ExecDelayWithInterruptClass implements EXEC_OPERATION {
        @Override
        public void fn() {
            if(!simulatorSDM.isTraceEnabled()) {
                for(int i=0; i<getDozeScaler(); ++i) {
                    updatePeripherals();
                    m_pInterrupt.ProcessTrapsAndIRQs(false,false);
                    incSimulationCycle();
                    scl.run();
                }
            } else {
                // Trace is enabled, so only count the NOP
               m_NOPcount++;
            }
          
        }   
    }
    
    class TraceDelayClass implements EXEC_OPERATION {
    	@Override
        public void fn() {
    		m_NOPcount++;
    	}
    }
    
    boolean isIllegalFetchAtLocation(long location)
    {
        // The upper bound is exclusive: GetIVTUpper() itself is a legal fetch.
        return location >= GetIVTLower() && location < GetIVTUpper();
    }
   
    /**
     * Read-modify-write that sets only the bits in mask and leaves the other bits of the word
     * unchanged.
     */
    void setPromControl(long loc, long mask)
    {
        getProgMem().WriteWord(loc, getProgMem().ReadWord(loc) | mask);
    }

    void ClearPromControl(long loc, long mask)
    {
        getProgMem().WriteWord(loc, getProgMem().ReadWord(loc) & ~mask);
    }

    protected long getEDSRangeStart() {
        return 0x8000;
    }
    
    protected long getEDSRangeEnd() {
        return 0xFFFFFE;
    }
    
    protected boolean isValidEDSAddress(long address) {
        return (address >= getEDSRangeStart()) && (address <= getEDSRangeEnd());
    }
    
    
    long ReadDataMemWord(long loc)
    {
        // Read notifications and on-demand SCL injection run before the value is read, so an
        // injected value is visible to this same read.
        if(dataMem.IsValidAddress(loc)){
            readNotificationManager.notify(loc);
            scl.performInjection(loc, FileInjection.TriggerMode.ON_DEMAND);
            
            long val=0;
            // Shadowed addresses are read from the NMMR RAM at the translated address instead of
            // the normal RAM.
            if (shadowUtil.useShadow(loc)) {
                val = m_NMMRramPtr.ReadWord(shadowUtil.getShadowAddress(loc));
            } else {
                val = m_ramPtr.ReadWord(loc);
            }
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;

        } else if (isValidEDSAddress(loc) ) {
            // EDS addresses without backing memory read as 0 and raise no error here
            return 0;
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            return 0;
        }
    }

    private NMMR tempNMMR = null;
    private SFR tempSFR = null;

    void WriteDataMemWord(long loc, long val)
    {

        // Shadowed writes go to a register object if one exists at the shadow address, so its
        // write side effects run. The plain-RAM fallback is written at loc, not at the shadow
        // address.
        if (shadowUtil.useShadow(loc)) {
            long shadowAddress = shadowUtil.getShadowAddress(loc);
            tempNMMR = nmmrSet.getNMMR(shadowAddress);
            if (tempNMMR != null) {
                tempNMMR.write(val);
            } else {
                m_NMMRramPtr.WriteWord(loc,val);
            }
        } else if (this.dataMem.IsValidAddress(loc)) {
            // A breakpoint is notified only for writes to non-shadowed data memory; shadow writes
            // do not notify.
            breakpointController.notifyDataWrite(loc, val, getDataWidth());
            tempSFR = sfrSet.getSFR(loc);
            if (tempSFR != null) {
                tempSFR.write(val);
            } else {
                dataMem.WriteWord(loc, val);
            }
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            return;
        }
        SetLastWrite(loc);

    }
    
    /**
     * Addresses with bit 15 set are paged through EDS. When bit 9 of DSWPAG is set the write is
     * dropped silently, with no error or last-write update. EDS addresses with no backing memory
     * are also ignored without an error.
     */
    void WriteDataMemWordExt(long loc, long val)
    {
        if ((loc & 0x8000L) > 0) {
            long dswpag = GetDSWPAG();
            if ((dswpag & 0x200L) > 0) {
                return;
            }
            long edsloc = EDSConvertToDataMemWriteAddr(loc);
            if ( dataMem.IsValidAddress(edsloc)) {
                breakpointController.notifyDataWrite(edsloc, val, getDataWidth());
                dataMem.WriteWord(edsloc, val);
                SetLastWrite(edsloc);
            } else if (isValidEDSAddress(edsloc)) {
                return;
            } else {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            }
        } else {
            WriteDataMemWord(loc,val);
        }
    }



    void WriteDataMemByte(long loc, long val)
    {
        // Registers are word-wide, so a byte write reads the whole word, replaces one half and
        // writes it back. For example, writing 0xAB to an odd address of a register holding 0x1234
        // gives 0xAB34.
        if (shadowUtil.useShadow(loc)) {
            // The low address bit is cleared so both bytes of a word map to the same register.
            long shadowAddress = shadowUtil.getShadowAddress(loc & ~(1L));
            NMMR nmmr = nmmrSet.getNMMR(shadowAddress);
            if (nmmr != null) {
                // for byte accesses to NMMR, need to read word first then write to 1 half, then write the new full word
                long newValue = nmmr.read();
                if ((loc & 0x1) == 0) {
                    newValue &= ~0x00FF;
                    newValue |= (val & 0xFF);
                } else {
                    newValue &= ~0xFF00;
                    newValue |= ((val << 8) & 0xFF00);
                }
                nmmr.write (newValue);
            } else {
                byteData[0] = (byte)val;
                m_NMMRramPtr.Write(loc, 1, byteData);
            }
        } else if (this.dataMem.IsValidAddress(loc & ~(1L))) {
            breakpointController.notifyDataWrite(loc & ~(1L), val, getDataWidth());
            SFR sfr = sfrSet.getSFR(loc & ~(1L));
            if (sfr != null) {
                long newValue = sfr.read();
                if ((loc & 0x1) == 0) {
                    newValue &= ~0x00FF;
                    newValue |= (val & 0xFF);
                } else {
                    newValue &= ~0xFF00;
                    newValue |= ((val << 8) & 0xFF00);
                }
                sfr.write (newValue);
            } else {
                byteData[0] = (byte)val;
                dataMem.Write(loc, 1, byteData);
            }
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            return;
        }
        SetLastWrite(loc);
    }

    void WriteDataMemByteExt(long loc, long val)
    {
        // The width is set to BYTE before the dispatch so that breakpoint notifications on both
        // paths report a byte access.
        setDataWidth(ControlPoint.DataWidth.BYTE);
        if ((loc & 0x8000L) > 0) {
            long dswpag = GetDSWPAG();
            if ((dswpag & 0x200L) > 0) {
                return;
            }
            long edsloc = EDSConvertToDataMemWriteAddr(loc);
            if ( dataMem.IsValidAddress(edsloc & ~1L) ) {
                breakpointController.notifyDataWrite(edsloc & ~1L, val, getDataWidth());
                byteData[0] = (byte)val;
                dataMem.Write(edsloc, 1, byteData);
                SetLastWrite(edsloc);
            } else if (isValidEDSAddress(edsloc)) {
                return;
            } else {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            }
        } else {
            WriteDataMemByte(loc,val);
        }
    }

    
    long ReadProgMemWord(long loc)
    {
        if(getProgMem().IsValidAddress(loc)){

            return getProgMem().ReadWord(loc);
            
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            return 0;
        }
    }

    void WriteProgMemWord(long loc, long val)
    {
        // Writes to invalid program or EE addresses are ignored without an error, unlike reads.
        if(getProgMem().IsValidAddress(loc)){

            getProgMem().WriteWord(loc, val);
            
        }
    }

    long ReadEEMemWord(long loc)
    {
        if(getEEMem().IsValidAddress(loc)){
            return getEEMem().ReadWord(loc);
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_MEMORYACCESS);
            return 0;
        }
    }


    void WriteEEMemWord(long loc, long val)
    {
        if(getEEMem().IsValidAddress(loc)){
            getEEMem().WriteWord(loc, val);
        }
    }

    
    /**
     * A stall runs one delay step of the current delay type and counts it separately from ordinary
     * delays.
     */
    void stall(){
        doDelay();
        IncStalls();
        
    }
    
    long GetStalls()
    {
        return m_nStalls;
    }

    void IncStalls() { ++m_nStalls; }

    public void SetHalted(boolean state)
    {
        m_cur_state.m_bHalted = state;
    };

    void setFetchRegEmpty(boolean state)
    {
        m_cur_state.m_bFetchRegEmpty = state;
    };

    boolean isFetchRegEmpty()
    {
        return m_cur_state.m_bFetchRegEmpty;
    };

    /* Repeat/Do Loop pointer access */
    long GetDoLevel()
    {
        return sfrCORCON.getFieldValue("DL");
    };
    
    void SetDoLevel(long doLevel){
    	// DL occupies CORCON bits 8..10. Other bits are preserved, but doLevel is not masked, so
    	// callers keep it at 7 or below. The write bypasses notifications.
    	sfrCORCON.privilegedWriteWithoutNotify(
                (GetCORCON() & ~(7L << 8)) |
                ((doLevel << 8)));    
    }
    
    boolean isDoActive()
    {
        return statusRegister.getDA()!=0;
    };

    boolean isRepeatActive() {
        return statusRegister.getRA() != 0;
    }
    
    boolean isRepeatEntry()
    {
        return m_pRepeatLoop.FirstEntry();
    };

    /**
     * A multi-cycle instruction stays active while more than one of its cycles remains. cycleCount
     * never drops below 1.
     */
    protected boolean isMultiCycleActive() { return (cycleValue - cycleCount) > 1; }
    protected void setMultiCycleActive(int value) { cycleCount = cycleValue = value; }
    protected void resetMultiCycle() { cycleCount = cycleValue; }

    protected void decrementMultiCycleCounter() {
        if(cycleCount > 1) {
            --cycleCount;
        }
    }

    protected int cycleCount=0;
    protected int cycleValue=1;


    /**
     * Leaving level 2 restores the outer loop's shadowed registers. At level 0 the DO loop is
     * switched off and normal fetching is restored.
     */
    void DecrementDoLevel(){

        long nDoLevel = GetDoLevel();

        if (nDoLevel == 2)
            m_pDoLoop.PopDoShadows();

        if (nDoLevel > 0)
            SetDoLevel(--nDoLevel);

        if (nDoLevel == 0) {
            m_pDoLoop.SetState(false);
            m_pGetNextInstruction = GetNextInstruction;
        }
    }

    void DecrementDoLevelLightning(){

        long nDoLevel = GetDoLevel();

        // This variant has a hardware stack up to level 4, so any level up to 4 pops the stack.
        if (nDoLevel <= 4)
             m_pDoLoop.PopDoStackLightning();

         if (nDoLevel > 0)
            SetDoLevel(--nDoLevel);

        if (nDoLevel == 0) { 
            m_pDoLoop.SetState(false);
            m_pGetNextInstruction = GetNextInstruction;
        }
    }
    
    public void EarlyDoTermination()
    {
        if (isDoActive()) {

            long dcount = m_pDoLoop.GetCount();

            if (dcount > 0) {
                long nDoLevel = GetDoLevel();
                // Only loops nested two deep or less are terminated; deeper levels are left
                // unchanged.
                if (nDoLevel <= 2) {
                    m_pDoLoop.SetCount(0);
                    DecrementDoLevel();
                }
            }

        }
    }

    public void EarlyDoTerminationLightning()
    {
        if (isDoActive()) {

            long dcount = m_pDoLoop.GetCount();

            if (dcount > 0) {
                long nDoLevel = GetDoLevel();
                if (nDoLevel <= 4) {
                    m_pDoLoop.SetCount(0);
                    DecrementDoLevelLightning();
                }
            }

        }
    }
    
    public void SetDoLoop(long start, long end, long count)
    {
       // A count of 0 sets up no loop. Entering a second level saves the outer loop's registers.
       // The level saturates at 7, and past that the loop registers are simply overwritten.
       if (count > 0) {
            long nDoLevel = GetDoLevel();                    // update level; if nested, save shadow copy if required
            if (nDoLevel == 1)
                m_pDoLoop.PushDoShadows();
            if (nDoLevel < 7)
                SetDoLevel(++nDoLevel);

            m_pDoLoop.SetStart(start);
            m_pDoLoop.SetEnd(end);
            m_pDoLoop.SetCount(count);

            m_pDoLoop.SetState(true);
            m_pGetNextInstruction = GetNextInstructionDo;

        }
    }

    public void SetDoLoopLightning(long start, long end, long count)
    {
        if (count > 0) {
            long nDoLevel = GetDoLevel();                    // update level
            // if nested, save shadow copy if required
            if ((nDoLevel >= 1) && (nDoLevel < 4))
                m_pDoLoop.PushDoStackLightning();

            if (nDoLevel < 7)
                SetDoLevel(++nDoLevel);

            m_pDoLoop.SetStart(start);
            m_pDoLoop.SetEnd(end);
            m_pDoLoop.SetCount(count);

            m_pDoLoop.SetState(true);
            m_pGetNextInstruction = GetNextInstructionDo;
        }
    }
    
    public void SetRepeat(long cnt) {
        // ulpc is computed but not used.
        if (m_pRepeatLoop.SetRCOUNT(cnt)){
            long ulpc = m_cur_state.m_currentTracePC + 2;
        }
    }

    @Override
    protected void updatePeripherals()
    {
        peripheralSet.updateAll();
    };

    public void SetInterrupt() {
        peripheralSet.addToActivePeripheralList(m_pPeripheralIRQHandler);
    }


}
