/*
 * Simulates run-time flash self-programming as a state machine driven by writes to NVMCON and
 * NVMKEY. A write that sets WREN moves it from IDLE to waiting for the key word 0xAA996655, then
 * for 0x556699AA, then for WR. Raising WR decodes NVMOP, stamps the start and end simulation
 * cycles and adds the peripheral to the active list. update then waits for the end cycle and
 * erases a page or programs a row or word in boot or program flash unless the address is
 * protected; it then sets FCEIF, clears WR and leaves the list. Each observer first runs its base
 * observer, which refreshes the cached values tested here.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.rtsp;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RTSP extends RTSPCommon
{
// data members
    protected Operation operation;
    /**
     * Simulation cycle at which the pending operation completes; update compares the processor
     * cycle against it.
     */
    protected long operationEnd;
    protected long operationStart;
    /**
     * Set in init and handed to the peripheral set when joining or leaving the active list.
     */
    protected RTSP thisPeripheral;
    protected State state;

// lifecycle methods
    public RTSP(String name)
    {
        super(name);
        operation = Operation.NONE;
        state = State.IDLE;
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd)
    {
        super.init(ds, pd);
        thisPeripheral = this;
    }

    @Override
    protected void sanityCheck()
    {
        // Each missing register or field throws a SimulatorException through missingSFR or
        // missingSFRField, which aborts init before any observer is attached; NVMBWP, NVMPWP and
        // NVMDATA1 to NVMDATA3 are not required.
        if (sfrNVMCON == null)
        {
            missingSFR("NVMCON");
        }
        if (sfrNVMKEY == null)
        {
            missingSFR("NVMKEY");
        }
        if (sfrNVMADDR == null)
        {
            missingSFR("NVMADDR");
        }
        if (sfrNVMDATA == null)
        {
            missingSFR("NVMDATA[0]?");
        }
        if (sfrNVMSRCADDR == null)
        {
            missingSFR("NVMSRCADDR");
        }
        if (sfrIFS == null)
        {
            // A missing interrupt flag register is reported under the field name FCEIF rather than
            // under the register pattern.
            missingSFR("FCEIF");
        }
        if (fieldFCEIF == null)
        {
            missingSFRField("IFS[0-9]", "FCEIF");
        }
        if (fieldNVMOP == null)
        {
            missingSFRField("NVMCON", "NVMOP");
        }
        if (fieldWR == null)
        {
            missingSFRField("NVMCON", "WR");
        }
        if (fieldWREN == null)
        {
            missingSFRField("NVMCON", "WREN");
        }
    }

    @Override
    protected void createObservers()
    {
        // Replaces the base observers with subclasses that also run the state machine. init calls
        // this before sanityCheck, so the null checks keep the observer constructors from reading
        // absent registers.
        if (sfrNVMCON != null)
        {
            observerNVMCON = new ObserverNVMCON();
        }
        if (sfrNVMKEY != null)
        {
            observerNVMKEY = new ObserverNVMKEY();
        }
    }

// implemented methods
    /**
     * Maps the NVMOP field value to the flash operation it selects.
     */
    protected Operation decodeOperation()
    {
        Operation retVal = Operation.NONE;
        // Example: NVMOP 0x4 gives ERASE_PAGE, while any value other than 0x1, 0x3 or 0x4 gives
        // NONE. NONE takes zero cycles, so the next update only clears WR and sets the state
        // again.
        switch ((int)rtspNVMOP)
        {
            case 0x1:
                retVal = Operation.PROGRAM_WORD;
                break;
            case 0x3:
                retVal = Operation.PROGRAM_ROW;
                break;
            case 0x4:
                retVal = Operation.ERASE_PAGE;
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * Converts the configured wait time of an operation into instruction cycles.
     */
    protected long operationCycles(Operation operation)
    {
        long cycles = 0;
        switch (operation)
        {
            case NONE:
                cycles = 0;
                break;
            case ERASE_PAGE:
                cycles = waitErase;
                break;
            case PROGRAM_ROW:
                cycles = waitProgram;
                break;
            case PROGRAM_WORD:
                cycles = waitProgram;
                break;
        }
        // Example: a program wait of 20 with 10 ns per instruction gives 20 * 1000 / 10 = 2000
        // cycles. The division truncates, and nanosPerCycle must be non-zero, so reset must run
        // before any operation starts.
        return cycles * 1000 / nanosPerCycle;
    }

    @Override
    public void update()
    {
        // Does nothing until the processor reaches operationEnd; a NONE operation ends on the
        // first call after WR rises.
        if (processor.getSimulationCycle() >= operationEnd)
        {
            long address;
            long data;
            long bytesCopied;
            long srcAddress;
            Memory memory;

            switch (operation)
            {
                case NONE:
                    break;
                case ERASE_PAGE:
                    // align to the start of the 4 KB page
                    address = sfrNVMADDR.read();
                    // For example, 0x5234 becomes 0x5000; the loop then writes 1024 words of all
                    // ones.
                    address -= address % 4096;

                    memory = getMemory(address);
                    // An address outside boot and program flash has no memory, and a protected
                    // address is skipped. In both cases nothing is written and FCEIF stays
                    // unchanged, though WR is still cleared below.
                    if (!writeProtected(address) && (memory != null))
                    {
                        for (long wordAddress = address; wordAddress < (address + 4096); wordAddress += 4)
                        {
                            memory.WriteWord(wordAddress, 0xFFFFFFFFL);
                        }
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
                case PROGRAM_ROW:

                    address = sfrNVMADDR.read();
                    // Source words are read from data memory, starting at NVMSRCADDR.
                    srcAddress = sfrNVMSRCADDR.read();

                    memory = getMemory(address);
                    if (!writeProtected(address) && (memory != null))
                    {
                        // programming can only clear bits, so the new data is ANDed in
                        bytesCopied = 0;
                        // Copies 512 bytes as 128 words; write protection and memory type are
                        // checked only for the first destination address.
                        while (bytesCopied < 512)
                        {
                            memory.WriteWord(address, memory.ReadWord(address) & memoryData.ReadWord(srcAddress));
                            bytesCopied += 4;
                            address += 4;
                            srcAddress += 4;
                        }
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
                case PROGRAM_WORD:
                    address = sfrNVMADDR.read();
                    data = sfrNVMDATA.read();
                    memory = getMemory(address);
                    if (!writeProtected(address) && (memory != null))
                    {
                        memory.WriteWord(address, memory.ReadWord(address) & data);
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
            }
            // WR is cleared while the state is still PERFORMING_OPERATION, so if this change
            // reaches the NVMCON observer, no case there acts on it.
            sfrNVMCON.privilegedSetFieldValue(fieldWR, 0);
            // With WREN still set, the next operation needs only the two key words again, not a
            // new rising edge on WREN.
            if (rtspWREN == 1)
            {
                state = State.WAITING_FOR_NVMKEY_AA996655;
            }
            else
            {
                state = State.IDLE;
            }
            periphSet.removeFromActivePeripheralList(thisPeripheral);
        }
    }

    protected Memory getMemory(long address)
    {
        Memory memory = null;
        // An address that is neither flash nor boot gives UNKNOWN and therefore null, and update
        // then writes nothing.
        switch (memoryType(address))
        {
            case BOOT:
                memory = memoryBoot;
                break;
            case FLASH:
                memory = memoryFlash;
                break;
        }
        return memory;
    }

    /**
     * Checks the address against the boot and program flash write protection configuration.
     */
    protected boolean writeProtected(long address)
    {
        boolean isProtected = false;
        switch (memoryType(address))
        {
            case BOOT:
                // Boot flash is protected when the BWP configuration value reads 0.
                isProtected = (configBWP.get() == 0);
                break;
            case FLASH:
                // pwpVal counts protected blocks as the mask minus the configured PWP, so an
                // all-ones PWP protects nothing. Example with an 8-bit mask: PWP 0xFD gives 2
                // blocks of 4096 bytes, protecting addresses from flashStart up to flashStart +
                // 8192.
                long pwpVal = pwpFieldMask - configPWP.get();
                long pwpEndAddress = flashStart;
                // A 6-bit field counts 1 KB blocks and an 8-bit field counts 4 KB blocks. Any
                // other width leaves the end at flashStart, so no flash address is protected.
                switch ((int)pwpFieldMask)
                {
                    case 0x3F:
                        pwpEndAddress += (pwpVal * 1024);
                        break;
                    case 0xFF:
                        pwpEndAddress += (pwpVal * 4096);
                        break;
                }
                isProtected = (address < pwpEndAddress);
                break;
        }
        return isProtected;
    }

    protected MemoryType memoryType(long address)
    {
        MemoryType memType = MemoryType.UNKNOWN;
        // Both ranges are half open, and program flash is tested first.
        if ((address >= flashStart) && (address < flashEnd) )
        {
            memType = MemoryType.FLASH;
        }
        else if ((address >= bootStart) && (address < bootEnd) )
        {
            memType = MemoryType.BOOT;
        }
        return memType;
    }

// SFR observers
    protected class ObserverNVMCON extends ObserverNVMCONCommon
    {
        protected ObserverNVMCON()
        {
            super();
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            super.update(generator, event, source);
            // super.update has already moved the old NVMCON values into prevWR and prevWREN and
            // read the new ones, so these tests see the change made by this write.
            if ((event == SFREvent.SFR_CHANGED) && !updating)
            {
                updating = true;
                switch (state)
                {
                    case IDLE:
                        if (rtspWREN == 1)
                        {
                            boolean stateChange = false;

                            // Enters the key wait on a write that raises WREN, or on one that
                            // drops WR from 1 to 0 while WREN stays set.
                            if (prevWREN == 0)
                            {
                                stateChange = true;
                            }
                            if ((prevWREN == 1) && (rtspWR == 0) && (prevWR == 1))
                            {
                                stateChange = true;
                            }

                            if (stateChange)
                            {
                                state = State.WAITING_FOR_NVMKEY_AA996655;
                            }
                        }
                        break;
                    case WAITING_FOR_WR:
                        // The operation and its timing are fixed when WR rises; later NVMOP writes
                        // meet the PERFORMING_OPERATION state, which no case handles, so they
                        // leave the pending operation alone.
                        if (rtspWR == 1)
                        {
                            operation = decodeOperation();
                            operationStart = processor.getSimulationCycle();
                            operationEnd = operationStart + operationCycles(operation);
                            state = State.PERFORMING_OPERATION;
                            periphSet.addToActivePeripheralList(thisPeripheral);
                        }
                        break;
                }
                updating = false;
            }
        }
    }

    /**
     * Tracks the two-word NVMKEY unlock sequence.
     */
    protected class ObserverNVMKEY extends ObserverNVMKEYCommon
    {
        protected ObserverNVMKEY()
        {
            super();
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            super.update(generator, event, source);
            // rtspNVMKEY was just latched by super.update. A wrong word leaves the state where it
            // is, and key writes in any other state are ignored.
            if (!updating && (event == SFREvent.SFR_CHANGED))
            {
                updating = true;
                switch (state)
                {
                    case WAITING_FOR_NVMKEY_AA996655:
                        if (rtspNVMKEY == 0xAA996655l)
                        {
                            state = State.WAITING_FOR_NVMKEY_556699AA;
                        }
                        break;
                    case WAITING_FOR_NVMKEY_556699AA:
                        if (rtspNVMKEY == 0x556699AAl)
                        {
                            state = State.WAITING_FOR_WR;
                        }
                        break;
                }
                updating = false;
            }
        }
    }
}
