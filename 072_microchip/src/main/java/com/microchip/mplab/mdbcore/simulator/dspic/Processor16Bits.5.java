package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.StatusRegister;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class Processor16Bits extends ProcessorDefault {
    EXEC_OPERATION pCurrentExec;
    EXEC_OPERATION executePowerSave = new ExecutePowerSave();
    interface GET_RAM_BYTE_OPERATION {
        long fn(long loc);
    }
    GET_RAM_BYTE_OPERATION pGetRamByte;
    interface GET_RAM_WORD_OPERATION {
        long fn(long loc);
    }
    GET_RAM_WORD_OPERATION pGetRamWord;
    interface SET_RAM_BYTE_OPERATION {
        void fn(long loc, long value);
    }
    SET_RAM_BYTE_OPERATION pSetRamByte;
    interface SET_RAM_WORD_OPERATION {
        void fn(long loc, long value);
    }
    SET_RAM_WORD_OPERATION pSetRamWord;
    Instruction30xxxx m_pCurrentOpcode;

    boolean m_bCPUWrite = false;
    protected long curCycle = 0;
    SimData m_cur_state = new SimData();
    long m_EEPromStart;
    protected CInterrupt m_pInterrupt;
    public CAlu m_pAlu;
    private CAluMAC m_dscAluPtr;
    protected RepeatLoop m_pRepeatLoop;
    private CMsgHandler m_pMsgHandler;
    protected ControlPoint.DataWidth memoryOperation = ControlPoint.DataWidth.WORD;
    protected SFR sfrWREG0, sfrWREG1, sfrWREG2, sfrWREG3, sfrFP, sfrSP, sfrCORCON,
                sfrTBLPAG, sfrPSVPAG, sfrDSRPAG, sfrDSWPAG, sfrSPLIM, sfrDISICNT,
                sfrRCON;

    protected StatusRegister statusRegister;

    SFRADBaseReader sfrADBaseReader;
    long adBaseAddress;    // no address if -1

    public void SetMathError(long errMask) {
        if (m_pInterrupt != null)
            m_pInterrupt.SetMathError(errMask);
    }

    public void SetDMAError() {
        if (m_pInterrupt != null)
            m_pInterrupt.SetDMAError();
    }

    public void SetDMACInterrupt(int irq) {

    }

    public void SetIFSDMACInterrupt(int irq) {

    }

    public void SetStackError() {
        if (m_pInterrupt != null)
            m_pInterrupt.SetStackError();

        // m_pMsgHandler is used without a null check, unlike m_pInterrupt.
        m_pMsgHandler.SetCOREError(CMsgHandler.MESSAGE_CODES.CORE_ERR_STACK, GetTracePC());
    }

    public void SetAddressError(CMsgHandler.MESSAGE_CODES idError) {
        if (m_pInterrupt != null)
            m_pInterrupt.SetAddressError();

        // m_pCurrentOpcode must be set when this is called. It is not checked for null, unlike
        // m_pInterrupt.
        m_pCurrentOpcode.SetTrapError();

        m_pMsgHandler.SetCOREError(idError, GetTracePC());
    }

    public boolean isInPowerSave() {
        return getOperatingMode().isPowerSavingMode();
    }

    private void prepareForPowerSave() {
        // The previous executor is saved only once. Re-entering power save from power save must
        // not overwrite it with the power-save executor, or RUN could never resume normal
        // execution.
        if (pCurrentExec != executePowerSave)
            storePrevExecState(pCurrentExec);
        // Clears RCON bits 2..4 (mask 0x1c) so the wake flags set on leaving SLEEP or IDLE reflect
        // only this power-save period.
        long newRCONValue = GetRCON() & ~0x1cL; // clear RCON bits 2..4
        SetRCON(newRCONValue);
    }

    @Override
    public OperatingMode requestOperatingMode(OperatingMode requestedMode, ProcessorWakeSource wakeSource) {

        OperatingMode nextMode = requestedMode;

        if (requestedMode == OperatingMode.RUN) {
            OperatingMode previousMode = getOperatingMode();
            switch (previousMode) {
                case RETENTION_DEEP_SLEEP:
                case DEEP_SLEEP:
                    // Deep sleep is left only for these wake sources. Any other source leaves the
                    // mode unchanged, and that unchanged mode is returned.
                    if (wakeSource == ProcessorWakeSource.DEEP_SLEEP_WDT
                            || wakeSource == ProcessorWakeSource.INT0_INTERRUPT
                            || wakeSource == ProcessorWakeSource.MCLR
                            || wakeSource == ProcessorWakeSource.POR
                            || wakeSource == ProcessorWakeSource.RTCC_EXPIRE) {
                        setWakeSource(wakeSource);
                        setOperatingMode(requestedMode);
                    } else {
                        nextMode = getOperatingMode();
                    }
                    break;
                case SLEEP:
                case IDLE:
                case DOZE:
                    setWakeSource(wakeSource);
                    setOperatingMode(requestedMode);
                    // Leaving SLEEP sets RCON bit 3 and leaving IDLE sets bit 2. Leaving DOZE sets
                    // neither.
                    if (previousMode == OperatingMode.SLEEP)
                        SetRCON(GetRCON() | 8);
                    else if(previousMode == OperatingMode.IDLE)
                        SetRCON(GetRCON() | 4);

                    break;
                case RUN:
                    setOperatingMode(requestedMode);
                    break;
                case WAKING_UP:
                    setWakeSource(wakeSource);
                    setOperatingMode(requestedMode);
                    break;
                default:
                    break;
            }
            
        } else if (requestedMode == OperatingMode.WAKING_UP) {
            setWakeSource(wakeSource);
            setOperatingMode(requestedMode);
        } else if (getDataFlashWriteInProgress() == false) {
            if (requestedMode == OperatingMode.IDLE || requestedMode == OperatingMode.SLEEP) {
                // Entering IDLE or SLEEP costs getPowerSaveDelay() delay cycles first.
                for (int i = 0; i < getPowerSaveDelay(); i++) Delay();
            }
            // Entering a non-RUN mode clears any earlier wake source.
            setWakeSource(null);
            setOperatingMode(requestedMode);
        } else {
            nextMode = getOperatingMode();
        }
        return nextMode;
    }

    @Override
    protected void setOperatingMode(OperatingMode mode) {
        // The returned mode is not used.
        getOperatingMode();
        super.setOperatingMode(mode);
        
        // This runs after the base class has recorded the new mode, so getOperatingMode() already
        // reports the new mode here. DOZE keeps the current executor.
        switch (mode) {
            case RETENTION_DEEP_SLEEP:
            case DEEP_SLEEP:
            case SLEEP:
            case IDLE:
                prepareForPowerSave();
                pCurrentExec = executePowerSave;
                break;
            case RUN:
                pCurrentExec = getPrevExecState();
                break;
            case WAKING_UP:
                notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WAKEUP, OperatingMode.WAKING_UP);
                pCurrentExec = getPrevExecState();
                break;
            default:
                break;
            
        }
    }

    void InterruptOccured() {
        notifyObservers(Processor.ProcessorObserver.ProcessorEvent.INTERRUPT_OCCURRED, null);
        // Any pending repeat entry is reset when an interrupt is taken. A processor in power save
        // also starts waking up and records that an IRQ was received.
        m_pRepeatLoop.ResetRepeatEntry();
        if (isInPowerSave()) {
            requestOperatingMode(OperatingMode.WAKING_UP, getWakeSource());
            setInterruptState(InterruptState.IRQ_RECEIVED);
        }
    }


    public long getCycleCount() { return curCycle; }

    @Override
    public long getSimulationCycle() { return getCycleCount(); }
    @Override
    protected void incSimulationCycle() {
        curCycle++;
        stopwatch.increment();
    }

    void
    clearTraceBuffer()
    {

    }

    boolean doTracing()
    {
        return m_cur_state.m_bTracing || m_cur_state.m_bFilterTrace;
    }

    boolean doAllTracing()
    {
        return m_cur_state.m_bTracing;
    }

    boolean doFilterTracing()
    {
        return m_cur_state.m_bFilterTrace;
    }

    public long GetWREG0() { return sfrWREG0.read(); }

    public void SetWREG0(long val) { sfrWREG0.write(val); }

    public long GetWREG1() { return sfrWREG1.read(); }

    public void SetWREG1(long val) { sfrWREG1.write(val); }

    public long GetWREG2() { return sfrWREG2.read(); }

    public void SetWREG2(long val) { sfrWREG2.write(val); }

    public long GetWREG3() { return sfrWREG3.read(); }

    public void SetWREG3(long val) { sfrWREG3.write(val); }

    public long GetFP() { return sfrFP.read(); }

    public void SetFP(long val) { sfrFP.write(val); }

    public long GetSP() { return sfrSP.read(); }

    public void SetSP(long val) { sfrSP.write(val); }

    public long GetSTATUS() { return statusRegister.getCurrentValue(); }
	
    public void SetSTATUS(long val) { statusRegister.privilegedSetValue(val); }

    public void SetSTATUSWithoutNotify(long val) { statusRegister.privilegedSetWithoutNotify(val); }

    public boolean isStatusBitSet(int bit) { return statusRegister.isBitSet(bit); }

    public long GetCORCON() { return sfrCORCON.read(); }

    public void SetCORCON(long val) { sfrCORCON.privilegedWrite(val); }

    public void SetCORCONWithoutNotify(long val) { sfrCORCON.privilegedWriteWithoutNotify(val); }

    public long GetTBLPAG() { return sfrTBLPAG.read(); }

    public void SetTBLPAG(long val) { sfrTBLPAG.write(val); }

    public long GetPSVPAG() { return sfrPSVPAG.read(); }

    public void SetPSVPAG(long val) { sfrPSVPAG.write(val); }

    public long GetDSRPAG() { return sfrDSRPAG.read(); }

    public void SetDSRPAG(long val) { sfrDSRPAG.write(val); }

    public long GetDSWPAG() { return sfrDSWPAG.read(); }

    public void SetDSWPAG(long val) { sfrDSWPAG.write(val); }

    public long GetSPLIM() { return sfrSPLIM.read(); }

    public void SetSPLIM(long val) { sfrSPLIM.write(val); }

    public long GetDISICNT() { return sfrDISICNT.read(); }

    public void SetDISICNT(long val) { sfrDISICNT.write(val); }

    public long GetRCON() { return sfrRCON.read(); }

    public void SetRCON(long val) { sfrRCON.write(val); }

    /**
     * Sets the breakpoint data mask to match the access width: 0xFF for bytes, 0xFFFF for words.
     * Other widths keep the previous mask but are still recorded.
     */
    protected void setDataWidth(ControlPoint.DataWidth width) {
        switch (width) {
            case BYTE:
                breakpointController.setDataMask(0xFFL);
                break;
            case WORD:
                breakpointController.setDataMask(0xFFFFL);
                break;
            default:
                break;
        }
        memoryOperation = width;
    }

    protected ControlPoint.DataWidth getDataWidth() {
        return memoryOperation;
    }

    public long doGetRamByte(long loc) {
        // The AD base register and the byte after it are read through sfrADBaseReader, not RAM,
        // and the read is reported to breakpoints as a byte access. -1 means there is no such
        // register.
        if (adBaseAddress != -1L && (loc == adBaseAddress || loc == adBaseAddress + 1)) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            long val = sfrADBaseReader.readByte(loc);
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamByte.fn(loc);
    }

    public long doGetRamByte(long pc, long loc) {
        if (adBaseAddress != -1L && (loc == adBaseAddress || loc == adBaseAddress + 1)) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            long val = sfrADBaseReader.readByte(loc);
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamByte.fn(loc);
    }

    public long doGetRamWord(long loc) {
        // Only the exact base address is redirected for word reads. base+1 falls through to the
        // normal word reader, which flags the odd address.
        if (adBaseAddress != -1L && loc == adBaseAddress) {
            setDataWidth(ControlPoint.DataWidth.WORD);
            long val = sfrADBaseReader.read();
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamWord.fn(loc);
    }

    public long doGetRamWord(long pc, long loc) {
        if (adBaseAddress != -1L && loc == adBaseAddress) {
            setDataWidth(ControlPoint.DataWidth.WORD);
            long val = sfrADBaseReader.read();
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamWord.fn(loc);
    }

    public void doSetRamByte(long loc, long value) {
        pSetRamByte.fn(loc, value);
    }

    public void doSetRamByte(long pc, long loc, long value) {
        pSetRamByte.fn(loc, value);
    }

    public void doSetRamWord(long loc, long value) {
        pSetRamWord.fn(loc, value);
    }

    public void doSetRamWord(long pc, long loc, long value) {
        pSetRamWord.fn(loc, value);
    }

    class GetRamWord implements GET_RAM_WORD_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            // An odd word read raises an address error but still returns the word at the even
            // address below it.
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                // word access on odd address, strip off bit 0
                loc = loc & ~1L;
            }
            return getRam(loc) & 0xFFFFL;
        }
    }

    class GetCGRamWord implements GET_RAM_WORD_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                // word access on odd address, strip off bit 0
                loc = loc & ~1L;
            }
            return getCGRam(loc) & 0xFFFFL;
        }
    }

    class GetRamWordExt implements GET_RAM_WORD_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                // word access on odd address, strip off bit 0
                loc = loc & ~1L;
            }
            return getRamExt(loc) & 0xFFFFL;
        }
    }

    class GetRamByte implements GET_RAM_BYTE_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return getRam(loc) & 0x00FFL;
        }
    }

    class GetRamByteExt implements GET_RAM_BYTE_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return getRamExt(loc) & 0x00FFL;
        }
    }

    class GetCGRamByte implements GET_RAM_BYTE_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return getCGRam(loc) & 0x00FFL;
        }
    }

    class SetRamWord implements SET_RAM_WORD_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            // Unlike the read path, an odd word write is dropped after the error and memory is not
            // changed.
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
            }
            else {
                // The value is cast to short, so bits above 15 are discarded before the write.
                WriteDataMemWord(loc, (short)value);
            }
        }
    }

    class SetRamWordExt implements SET_RAM_WORD_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
            }
            else {
                WriteDataMemWordExt(loc, (short)value);
            }
        }
    }

    class SetRamByte implements SET_RAM_BYTE_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            WriteDataMemByte(loc, value);
        }
    }

    class SetRamByteExt implements SET_RAM_BYTE_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            WriteDataMemByteExt(loc, value);
        }
    }

    private long getRam(long loc) {
        long value;

        // The PSV path runs only when both the address has bit 15 set and CORCON bit 2 is set; any
        // other access reads data memory directly.
        if (((loc & 0x8000L) > 0) && ((GetCORCON() & 4L) > 0)) {
            // PSV Access range
            SetStatusBit(1024L);
            AddReadDelays();

            long dsppag = GetPSVPAG();
            // PSV address: bit 15 is replaced by PSVPAG's low 8 bits shifted up 15. Example: loc
            // 0x8002 with PSVPAG 0x01 gives pmloc 0x8002, and PSVPAG 0x02 gives 0x10002.
            long pmloc = loc & ~0x8000L | (((dsppag & 0xff) << 15));
            pmloc = pmloc & ~1L;

            getPC();
            if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                value = ReadProgMemWord(pmloc);
            }
            else {
                value = ReadEEMemWord(pmloc);
            }

            // Only the even address is used to read program memory, so an odd location gets the
            // upper byte by shifting the word right by 8.
            if ((loc & 1) > 0) {
                // For PSV, PC addresses are Even, Odd locs are MS Byte only!!
                value = value >>> 8;
            }
        }
        else {
            value = ReadDataMemWord(loc);
        }

        return value;
    }

    private long getCGRam(long loc) {
        long value;

        if (((loc & 0x8000L) > 0) && ((GetCORCON() & 4L) > 0)) {
            // PSV Access range
            SetStatusBit(1024L);
            AddReadDelays();

            long dsppag = GetPSVPAG();
            long pmloc = loc & ~0x8000L | (((dsppag & 0xff) << 15));
            pmloc = pmloc & ~1L;

            long pc = getPC();

            if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                value = ReadProgMemWord(pmloc);
            }
            else {
                // Data EEPROM reads go through only when the target is not secured or lies in the
                // same code guard section as the current PC. Any other read warns and yields zero.
                if (GetEECodeGuard().GetSecurity(pmloc) == 0 ||
                    (GetEECodeGuard().GetSection(pmloc) == GetFlashCodeGuard().GetSection(pc))) {
                    value = ReadEEMemWord(pmloc);
                }
                else {
                    GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SECURE_MEMORYACCESS, pc);
                    value = 0x0000;
                }
            }

            if ((loc & 1) > 0) {
                // For PSV, PC addresses are Even, Odd locs are MS Byte only!! 
                value = value >>> 8;
            }
        }
        else {
            value = ReadDataMemWord(loc);
        }

        return value;
    }

    // read data from either data mem, EDS mem, or prog mem
    long getRamExt(long loc) {
        long value;

        if ((loc & 0x8000L) > 0) {
            // assume its an EDS Access range
            long dsrpag = GetDSRPAG();

            // DSRPAG bit 9 makes an upper-half access a program memory read. With the bit clear,
            // the page picks an extended data memory window.
            if ((dsrpag & 0x200L) > 0) {
                // its really a PSV event to read progmem
                SetStatusBit(1024L);
                AddReadDelays();

                long pmloc = EDSConvertToProgMemAddr(loc);

                // With DSRPAG bit 8 set, only bits 16..23 of the program word are returned, so odd
                // and even locations give the same byte.
                if ((dsrpag & 0x100L) > 0) {
                    // use the upper byte of the 24-bit word only
                    long val;
                    if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                        val = ReadProgMemWord(pmloc);
                    }
                    else {
                        val = ReadEEMemWord(pmloc);
                    }
                    // Example: a program word of 0x123456 gives 0x12.
                    val = val >>> 16;
                    value = val & 0xFF;                   // MS flash byte is used only
                }
                else {
                    if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                        value = ReadProgMemWord(pmloc);
                    }
                    else {
                        value = ReadEEMemWord(pmloc);
                    }
                    if ((loc & 1) > 0) {
                        value >>>= 8;
                    }
                    value = value & 0xFFFF;
                }
            }
            else {
                // its is a RAM access, change the address then read RAM
                long edsloc = EDSConvertToDataMemReadAddr(loc);
                value = ReadDataMemWord(edsloc);
            }
        }
        else {
            // normal RAM read access in lower half of data mem
            value = ReadDataMemWord(loc);
        }

        return value;
    }

    long EDSConvertToProgMemAddr(long loc) {
        long dsrpag = GetDSRPAG();

        // its really a PSV event to read progmem
        long pmloc = loc & ~0x8000L | (((dsrpag & 0xff) << 15));
        // strip bit 0 to make sure PC address is on even location
        // data read will deal with odd/even byte problem
        pmloc = pmloc & ~1L;

        return pmloc;
    }

    // assume caller has already determined no PSV is being done
    long EDSConvertToDataMemReadAddr(long loc) {
        long page = GetDSRPAG();

        // Page 0 raises an address error, but the converted address is still returned and used.
        if (page == 0) {
            // An EDS access has been attempted and the DSRPAG has not
            // been initialized.
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_EDSACCESS);
        }

        // The page is masked to 9 bits and replaces bit 15. Example: loc 0x8010 with page 0x001
        // gives 0x8010, and page 0x002 gives 0x10010. Page 0 still yields an address after the
        // error is raised.
        long edsloc = (loc & ~0x8000L) | (((page & 0x1ffL) << 15));
        return edsloc;
    }

    // assume caller has already determined no PSV is being done
    long EDSConvertToDataMemWriteAddr(long loc) {
        long page = GetDSWPAG();

        if (page == 0) {
            // An EDS access has been attempted and the DSWPAG has not
            // been initialized.
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_EDSACCESS);
        }
        // Same mapping as the read conversion, but the page comes from DSWPAG.
        long edsloc = (loc & ~0x8000L) | (((page & 0x1ffL) << 15));
        return edsloc;
    }

    /**
     * Extra cycles are only for reads. Outside a repeat loop, the count depends on the instruction
     * kind. Inside one, they are charged only on the repeat entry.
     */
    private void AddReadDelays() {
        if (isRepeatActive() == false) {
            // read accesses take extra cycles, not write accesses
            if (NotMoveInstruction())
            {
                doDelay();      // extra cycles
                doDelay();      // PSV time
            }
            else if (NotMoveDoubleInstruction())
            {
                doDelay();      // PSV time
            }
        }
        else if (isRepeatEntry()) {
            // read accesses take extra cycles, not write accesses
            doDelay();      // extra cycles
            doDelay();      // PSV time
        }
    }

    /**
     * The address argument is not used; only the CPU write flag is set.
     */
    private void SetLastWrite(long add)
    {
        m_bCPUWrite = true;
    }

    // Reset due to WDT
    public void wdtReset() {
        GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_WDT_RESET, 0L);

        // Clear bit 5 in RCON
        SetRCON(GetRCON() & ~0x20L);
        activateReset();
    }

    // Reset due to Illegal Opcode Reset events
    public void IOPUWReset() {
        GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_IOPUW_RESET, 0L);

        // Set IOPUWR & clear bit 5 in RCON
        SetRCON((GetRCON() | 0x4000L) & ~0x20L);
        activateReset();
    }

    // Reset due to Code Guard PFC Reset events
    public void IllegalCodeGuardPFCReset() {
        GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_CODE_GUARD_PFC_RESET, 0L);

        // Set IOPUWR & clear bit 5 in RCON
        SetRCON((GetRCON() | 0x4000L) & ~0x20L);
        activateReset();
    }

    public CAluMAC GetDscAluPtr()
    {
        return m_dscAluPtr;
    }

    public CAlu GetAluPtr()
    {
        return m_pAlu;
    }

    public long GetAlu()
    {
        return m_pAlu.GetAlu();
    }

}
