/*
 * Simulates a PIC32 flash controller that lets running code erase and program its own flash or
 * boot memory. Software unlocks it by setting WREN, writing two key values to NVMKEY in order, and
 * then setting WR. Two SFR observers move a shared state field from IDLE through the two key
 * states to WAITING_FOR_WR. Setting WR in that state decodes NVMOP, computes an end cycle and puts
 * the peripheral on the active list. update() then waits for that cycle, applies the change to
 * memory unless the address is write-protected, clears WR and leaves the active list. init() must
 * run first, because it resolves every register, config field and memory used later.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RTSP extends PeripheralDefault 
{
    
    public RTSP(String name)
    {
        super(name);
    }
    
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd)
    {
        super.init(ds, pd);
        // The outer instance is kept so the observers and update() can add it to and remove it
        // from the peripheral set's active list.
        thisPeripheral = this;
        processor = dataStore.getProcessor();
        bootEnd = dataStore.getBootMemEndAddr();
        bootStart = dataStore.getBootMemStartAddr();
        flashEnd = dataStore.getProgMemEndAddr();
        flashStart = dataStore.getProgMemStartAddr();
        memoryData = dataStore.getFileMemory();
        memoryFlash = dataStore.getProgMemory();
        memoryBoot = dataStore.getBootMem();
        // This value divides the microsecond delays in operationCycles, so it must be nonzero
        // before any operation starts.
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        periphSet = processor.getPeripheralSet();
        waitErase = dataStore.getWaitErase();
        waitProgram = dataStore.getWaitProgram();
        configBWP =  getConfig(KEY_BWP);
        configPWP =  getConfig(KEY_PWP);
        sfrFCEIF = getSFR(KEY_FCEIF);
        sfrNVMADDR = getSFR(KEY_NVMADDR);
        sfrNVMDATA = getSFR(KEY_NVMDATA);
        sfrNVMKEY = getSFR(KEY_NVMKEY);
        sfrNVMOP = getSFR(KEY_NVMOP);
        sfrNVMSRCADDR = getSFR(KEY_NVMSRCADDR);
        sfrWR = getSFR(KEY_WR);
        sfrWREN = getSFR(KEY_WREN);
        // A lookup returns null when the device model lacks that item, so a field name is resolved
        // only for a register that was found.
        if (sfrFCEIF != null)
        {
            fieldFCEIF = getSFRFieldDesc(KEY_FCEIF).getName();
        }
        if (sfrNVMOP != null)
        {
            fieldNVMOP = getSFRFieldDesc(KEY_NVMOP).getName();
        }
        if (sfrWR != null)
        {
            fieldWR = getSFRFieldDesc(KEY_WR).getName();
        }
        if (sfrWREN != null)
        {
            fieldWREN = getSFRFieldDesc(KEY_WREN).getName();
        }

        // register observers
        if (sfrWR != null)
        {
            // Only WR and NVMKEY writes drive the state machine; NVMOP, NVMADDR and the other
            // registers are read only when they are needed.
            sfrWR.addObserver(new NVMCONObserver());
        }
        if (sfrNVMKEY != null)
        {
            sfrNVMKEY.addObserver(new NVMKEYObserver());
        }
        
        // MASKS -- do any config and sfr field decodes here
        if (configPWP != null)
        {
            SimulatorDataStore.ConfigFieldDesc desc =  configPWP.getConfigFieldDesc();
            // This shifts the field mask down to start at bit 0, for example a mask of 0x3F000 at
            // bit 12 gives 0x3F, which writeProtected uses to choose the protection granularity.
            pwpFieldMask = desc.getMask() >> desc.getBit();
        }
    }
    
    @Override
    public void update()
    {
        // operationEnd is set when WR is raised, and the peripheral is on the active list only
        // from then until completion, so this waits out the erase or program delay.
        if (processor.getSimulationCycle() >= operationEnd)
        {
            switch(operation)
            {
                case ERASE_PAGE:
                    long eraseAddress = sfrNVMADDR.read();
                    if (!writeProtected(eraseAddress))
                    {
                        Memory flash = getMemory(eraseAddress);
                        // erase a 4096 byte page, one 4 byte word at a time
                        for (long a = eraseAddress; a < eraseAddress + 4096L; a += 4L)
                        {
                            // Erasing sets every bit to one: 4096 bytes is 1024 words of
                            // 0xFFFFFFFF, starting at NVMADDR as given.
                            flash.WriteWord(a, 0xFFFFFFFFL);
                        }
                        // FCEIF is set only when memory was actually changed; a protected address
                        // leaves memory and FCEIF untouched, but WR is still cleared below.
                        sfrFCEIF.setBit(1);
                    }
                    break;
                    
                case PROGRAM_ROW:
                    long programAddress = sfrNVMADDR.read();
                    long sourceAddress = sfrNVMSRCADDR.read();
                    if (!writeProtected(programAddress))
                    {
                        Memory flash = getMemory(programAddress);
                        // program a 512 byte row, one 4 byte word at a time
                        for (long a = 0; a < 512L; a += 4L)
                        {
                            // Programming can only clear bits, so the old and new words are ANDed,
                            // for example 0xFFFF00FF & 0x12345678 gives 0x12340078. A row is 128
                            // words copied from data memory at NVMSRCADDR.
                            long toProgram = flash.ReadWord(programAddress) 
                                    & memoryData.ReadWord(sourceAddress);
                            flash.WriteWord(programAddress, toProgram);
                            programAddress += 4L;
                            sourceAddress += 4L;
                        }
                        sfrFCEIF.setBit(1);
                    }
                    break;
                    
                case PROGRAM_WORD:
                    programAddress = sfrNVMADDR.read();
                    long data = sfrNVMDATA.read();
                    if (!writeProtected(programAddress))
                    {
                        Memory flash = getMemory(programAddress);
                        long toProgram = flash.ReadWord(programAddress) & data;
                        flash.WriteWord(programAddress, toProgram);
                        sfrFCEIF.setBit(1);
                    }
                    break;
            }
            // Every finished operation clears WR and returns to IDLE, including NONE from an
            // unknown NVMOP. In that case the end cycle equals the start cycle and nothing is
            // written.
            operation = Operation.NONE;
            state = State.IDLE;
            sfrWR.privilegedSetFieldValue(fieldWR, 0);
            periphSet.removeFromActivePeripheralList(thisPeripheral);
        }
    }
    
    // OBSERVER CLASSES ********************************************************
    
    // NVMCON observer
    protected class NVMCONObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) 
        {
            // updating is shared with the NVMKEY observer, so a register write made while one
            // observer is running does not re-enter either state machine.
            if (!updating)
            {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)
                {
                    updating = true;
                    long curNVMWR =  sfrWR.getFieldValue(fieldWR);
                    long curNVMWREN = sfrWREN.getFieldValue(fieldWREN);
                    switch (state)
                    {
                        case IDLE:
                            if (curNVMWREN == 1)
                            {
                                // drop back to unlocking
                                // reset the unlock state
                                boolean NVMWREN = false;
                                // A sequence starts when WREN rises from 0 to 1, or when WREN
                                // stays 1 and WR has just fallen from 1 to 0. The second case lets
                                // software unlock again after an operation without toggling WREN.
                                if (prevNVMWREN == 0)
                                {
                                    NVMWREN = true;
                                }
                                if (prevNVMWREN == 1 && curNVMWR == 0 && prevNVMWR == 1)
                                {
                                    NVMWREN = true;
                                }
                                if (NVMWREN)
                                {
                                    state = State.WAITING_FOR_NVMKEY_AA996655;
                                }
                            }
                            break;

                        case WAITING_FOR_WR: // HW set NVMWR
                            {
                                if (sfrWR.getFieldValue(fieldWR) == 1)
                                {
                                    // The operation is latched from NVMOP at the moment WR is set,
                                    // and the end cycle is fixed then. Joining the active list
                                    // makes update() run each cycle until that end cycle.
                                    operation = decodeOperation();
                                    operationStart = processor.getSimulationCycle();
                                    operationEnd = operationStart + operationCycles(operation);
                                    state = State.PERFORMING_OPERATION;
                                    periphSet.addToActivePeripheralList(thisPeripheral);
                                }
                            }
                            break;
                            
                        case WAITING_FOR_NVMKEY_AA996655:
                        case WAITING_FOR_NVMKEY_556699AA:
                        case PERFORMING_OPERATION:
                            // do nothing
                    }
                    // The previous values are updated on every change event in every state, so the
                    // edge tests in IDLE compare against the last register write.
                    prevNVMWR = curNVMWR;
                    prevNVMWREN = curNVMWREN;
                    updating = false;
                }
            }
        }
        
    } // end class NVMCONObserver
    
    // NVMKEY observer
    protected class NVMKEYObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) 
        {
            // The key sequence is enforced by state: AA996655 counts only when it is expected
            // first, and a wrong value leaves the state where it was.
            if (!updating)
            {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)
                {
                    updating = true;
                    // waiting for NVMKEY value to be the first, then the second unlock key
                    switch (state)
                    {
                        case WAITING_FOR_NVMKEY_AA996655:
                            // A correct first key moves on to waiting for the second key; only
                            // after both keys arrive in order does WR start an operation.
                            if (sfrNVMKEY.read() == 0xAA996655L)
                            {
                                state = State.WAITING_FOR_NVMKEY_556699AA;
                            }
                            break;
                        case WAITING_FOR_NVMKEY_556699AA:
                            if (sfrNVMKEY.read() == 0x556699AAL)
                            {
                                state = State.WAITING_FOR_WR;
                            }
                            break;
                        default:
                            // do nothing
                    }
                    // NVMKEY is cleared after each write so that the next key is always a fresh
                    // change. updating is still true here, so this write does not re-trigger this
                    // observer.
                    sfrNVMKEY.write(0); // reset the NVMKEY
                    updating = false;
                }
            }
        }
        
    } // end class NVMKEYObserver
    
    /**
     * NVMOP values 0x4, 0x3 and 0x1 select page erase, row program and word program; any other
     * value, or a missing NVMOP register, yields NONE.
     */
    protected Operation decodeOperation()
    {
        Operation retVal = Operation.NONE;
        if (sfrNVMOP != null)
        {
            switch ((int)sfrNVMOP.getFieldValue(fieldNVMOP))
            {
                case 0x4:
                    retVal = Operation.ERASE_PAGE;
                    break;
                    
                case 0x3:
                    retVal = Operation.PROGRAM_ROW;
                    break;
                    
                case 0x1:
                    retVal = Operation.PROGRAM_WORD;
                    break;
            }
        }
        return(retVal);
    }
    
    /**
     * The delay is converted to simulation cycles with integer division. For example, a 20
     * microsecond erase at 10 ns per cycle gives 20 * 1000 / 10 = 2000 cycles.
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
        
        // wait times are in microseconds
        return((cycles * 1000L) / nanosPerCycle);
    }
    
    /**
     * The memory is chosen by address range and returns null for addresses outside flash and boot
     * memory. Callers reach it only after writeProtected has rejected those addresses.
     */
    protected Memory getMemory(long address)
    {
        Memory memory = null;
        switch (memoryType(address))
        {
            case FLASH:
                memory = memoryFlash;
                break;
                
            case BOOT:
                memory = memoryBoot;
                break;
        }
        
        return(memory);
    } 
    
    protected boolean writeProtected(long address)
    {
        boolean isProtected = false;
        switch (memoryType(address))
        {
            case FLASH:
                {
                    // The PWP value counts down from the mask, so pwpVal is the number of
                    // protected units from the start of flash. A value equal to the mask protects
                    // nothing.
                    long pwpVal = pwpFieldMask - configPWP.get();
                    long pwpEndAddress = flashStart;
                    // A 6-bit field protects 1 KB units and an 8-bit field protects 4 KB units.
                    // For example, mask 0x3F with PWP 0x3D gives pwpVal 2, so the first 2048 bytes
                    // of flash are protected.
                    switch ((int)pwpFieldMask)
                    {
                        case 0x3F:
                            pwpEndAddress += pwpVal * 1024;
                            break;
                        case 0xFF:
                            pwpEndAddress += pwpVal * 4096;
                            break;
                    }
                    // Any other mask width leaves the end address at flashStart, so no flash
                    // address counts as protected.
                    isProtected = address < pwpEndAddress;
                }
                break;
                
            case BOOT:
                // Boot memory is all or nothing: a BWP value of 0 protects the whole boot region,
                // and any other value allows writes.
                isProtected = configBWP.get() == 0;
                break;

            case UNKNOWN:
                isProtected = true;
                break;
        }
        
        // Addresses outside flash and boot memory are reported as protected.
        return(isProtected);
    }
    
    protected MemoryType memoryType(long address)
    {
        MemoryType memType = MemoryType.UNKNOWN;
        // Both ranges are half-open, with the start included and the end excluded. Flash is tested
        // before boot memory, so an address inside both ranges is treated as flash.
        if (address >= flashStart && address < flashEnd)
        {
            memType = MemoryType.FLASH;
        }
        else if (address >= bootStart && address < bootEnd)
        {
            memType = MemoryType.BOOT;
        }
        
        return(memType);
    }
    
    // END OF CLASS ------------------------------------------------------------

    // DATA MEMBERS
    
    protected final String KEY_BWP = "BWP";
    protected final String KEY_FCEIF = "FCEIF";
    protected final String KEY_NVMADDR = "NVMADDR";
    protected final String KEY_NVMDATA = "NVMDATA";
    protected final String KEY_NVMKEY = "NVMKEY";
    protected final String KEY_NVMOP = "NVMOP";
    protected final String KEY_NVMSRCADDR = "NVMSRCADDR";
    protected final String KEY_PWP = "PWP";
    protected final String KEY_WR = "WR";
    protected final String KEY_WREN = "WREN";
    
    /**
     * These bounds come from the data store in init() and are used by memoryType and by the PWP
     * end-address calculation.
     */
    protected long bootEnd = 0L;
    protected long bootStart = 0L;
    
    protected Config configBWP = null;
    protected Config configPWP = null;
    
    protected enum Operation { NONE, ERASE_PAGE, PROGRAM_ROW, PROGRAM_WORD };
    
    /**
     * These hold the names of the bit fields inside the looked-up SFRs, and the names are used for
     * field reads and writes.
     */
    protected String fieldFCEIF = null;
    protected String fieldNVMOP = null;
    protected String fieldWR = null; // these will need to be resolved, not guaranteed between models
    protected String fieldWREN = null;
    
    protected long flashEnd = 0L;
    protected long flashStart = 0L;
    
    protected Memory memoryBoot = null;
    protected Memory memoryData = null;
    protected Memory memoryFlash = null;
    
    protected long nanosPerCycle = 0L;
    
    protected enum State { IDLE, 
                           WAITING_FOR_NVMKEY_AA996655, 
                           WAITING_FOR_NVMKEY_556699AA,
                           WAITING_FOR_WR, 
                           PERFORMING_OPERATION };
    
    protected Operation operation = Operation.NONE;
    protected long operationEnd = 0L;
    protected long operationStart = 0L;
    
    protected PeripheralSet periphSet = null;
    
    /**
     * These hold the WR and WREN values from the previous NVMCON change and feed the edge
     * detection in the IDLE state.
     */
    protected long prevNVMWR = 0;
    protected long prevNVMWREN = 0;
    
    protected Processor processor = null;
    protected long pwpFieldMask = 0L;
    
    protected SFR sfrFCEIF = null;
    protected SFR sfrNVMADDR = null;
    protected SFR sfrNVMDATA = null;
    protected SFR sfrNVMKEY = null;
    protected SFR sfrNVMOP = null;
    protected SFR sfrNVMSRCADDR = null;
    protected SFR sfrWR = null;
    protected SFR sfrWREN = null;
    
    /**
     * state is advanced only by the two observers and reset to IDLE only by update() when an
     * operation completes.
     */
    protected State state = State.IDLE;
    
    protected RTSP thisPeripheral = null;
    
    protected enum MemoryType {BOOT, FLASH, UNKNOWN};
    
    /**
     * This flag is set while either observer handles an event, so writes made from inside an
     * observer are ignored by both observers.
     */
    protected boolean updating = false;
    
    /**
     * These are the erase and program delays read from the data store in init(); operationCycles
     * turns them into cycle counts.
     */
    protected long waitErase = 0L;
    protected long waitProgram = 0L;
}
