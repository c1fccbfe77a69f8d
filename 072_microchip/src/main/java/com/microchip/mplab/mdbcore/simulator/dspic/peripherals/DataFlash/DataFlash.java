/*
 * Simulates a data flash peripheral backed by a small emulated memory of 2-byte words. CPU writes
 * to DFCON and DFADDR reach an SFR observer, which stores the new value and, for DFCON writes not
 * made by the peripheral itself, calls configure with the old and new values. configure picks a
 * state: read, erase, write, erase-then-write, error or idle. A working state puts the peripheral
 * on the processor's active list. Each update call then counts toward the DFMCY-derived duration,
 * applies the state's DFOperation, raises an IFS flag and clears DFST. Per-address write counts
 * and a DataFlashLock gate writes and erases, and init must run before reset, configure or update.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DataFlash;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;
import com.microchip.mplab.mdbcore.simulator.ActivePeripheral;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Config.ConfigObserver;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorException.FailType;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DataFlash.DataFlash.DFOperation.DFState;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DataFlash.DataFlashField.DataFlashSFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataFlash extends PeripheralDefault implements ActivePeripheral{
    
    public static final long DATA_FLASH_START_RANGE = 0x00fb0000L;
    public static final long DATA_FLASH_END_RANGE = 0x00fb03feL;
    final static String FLASH_DURATION_KEY = "DFMCY";
    /**
     * Write count at which configure turns a write into ERASE_THEN_WRITE; a count of exactly 16
     * sets DFIPE and writes normally instead.
     */
    final static int WRITE_COUNT_MAX = 17;               // 17 = 0x11
    private static final short DATAFLASH_ACTIVE = 1;
    
    private MessageHandler messageHandler;
    private Memory dfMemory = null;
    private MemoryModel dfMemoryModel = null;
    private boolean activeListMember;
    DataFlashLock lockManager;
    private DFState currentState;
    private Processor processor;
    private PeripheralSFRData<DataFlashSFR,DataFlashField> controlData;
    /**
     * Keyed by the stored DFADDR value, a word offset. update adds one after each finished WRITE
     * and sets the key to 0 after the erase half of ERASE_THEN_WRITE. reset replaces the whole
     * map.
     */
    private Map<Long,Integer> addressWriteCount;
    
    private SFR dfDataSFR = null;
    private SFR dfconSFR = null;
    private SFR dfAddrSFR = null;
    
    Config flashDurationConfigBit = null;
    
    /**
     * True only inside writeDFCON, so the observer still records the value but does not call
     * configure again for the peripheral's own DFCON changes.
     */
    private boolean internalWrite = false;
    
    /**
     * Raw DFMCY value; reset keeps only its low four bits, and getFlashDuration adds one to get
     * the number of update calls per operation.
     */
    private int flashDuration;
    /**
     * Update calls counted toward the current operation; it returns to 0 when an operation runs.
     */
    private int durationCount;

    /**
     * Bounds on word offsets accepted by executeMemoryOp. Offset 511 becomes byte address 1022,
     * the last word of the 1024-byte emulated memory.
     */
    private static final int upperOffsetRange = 511;
    private static final int lowerOffsetRange = 0;
    private boolean systemEnabled;
    
    private final SFRObserver controlWriteObserver = new SFRWriteObserver();    
    
    public enum LockState
    {
        UNLOCKED, LOCKED; 
    } 
    
    /**
     * Decodes the DFCMD field of DFCON into the command the CPU asked for.
     */
    public enum DFCMDMode
    {
        RESERVED(0x3),
        ERASE(0x2),
        WRITE(0x1),
        READ(0x0);
        
        private final int value;
        
        
        private DFCMDMode(int value)
        {
            this.value = value;
        }
        
        public int value()
        {
            return this.value;
        }
        
        /**
         * Linear search over the constants; a value with no match, such as 5, returns RESERVED,
         * the same as the defined value 3.
         */
        public static DFCMDMode evaluate(int value)
        {
            for(DFCMDMode m : DFCMDMode.values())
            {
                if(m.value() == value)
                {
                    return m;
                }
            }
            
            return RESERVED;
        }
    }
    
    
    /**
     * Registered for write events on DFCON and DFADDR only, in systemEnable.
     */
    private class SFRWriteObserver implements SFRObserver
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // The SFRs are matched by name, so the same observer instance can serve both
            // registers.
            boolean dfconUpdate = generator.getName().equals(dfconSFR.getName());
            boolean dfaddrUpdate = generator.getName().equals(dfAddrSFR.getName());
            
            // if update event was internal, handle CPU reads and writes..
            if(source == SFREventSource.INTERNAL)
            {
               if(dfconUpdate)
               {
                   // The snapshot is taken before the new value is stored, so getLastSnapshot
                   // returns the previous DFCON. getStateTransition XORs it with the new value to
                   // find which bits changed.
                   controlData.takeSnapshot(DataFlashSFR.DFCON);
                   long val = generator.read();
                   controlData.setStoredValue(DataFlashSFR.DFCON, val);
                   if(!internalWrite)
                   {
                        configure(val, controlData.getLastSnapshot(DataFlashSFR.DFCON));
                   }
               }
               else if(dfaddrUpdate)
               {
                   // DFADDR is only recorded here; configure and update read the stored value
                   // later as the word offset.
                   controlData.takeSnapshot(DataFlashSFR.DFADDR);
                   long val = generator.read();
                   controlData.setStoredValue(DataFlashSFR.DFADDR, val);
               }
           }
             
        }
        
    }
    
    private class FlashWriteObserver implements ConfigObserver{

        @Override
        public void update(ConfigEvent event) {
            if(event == ConfigEvent.CONFIG_CHANGED){
                // Keeps flashDuration in step with DFMCY changes made after reset.
                flashDuration = (int) flashDurationConfigBit.get();
            }
        }
        
    }
    
    public DataFlash(String name){
        super(name);
    
    }
    
    PeripheralSFRData<DataFlashSFR,DataFlashField> getControlData()
    {
        return controlData;
    }
    
    Memory getMemory()
    {
        return dfMemory;
    }
    
    /**
     * Order matters: controlData must exist before its SFRs are mapped, and the SFRs and
     * lockManager must exist before systemEnable adds observers to them.
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) 
    {
        super.init(DS,PD);

        processor = DS.getProcessor();
        dataStore = DS;
        String argPattern = PD.getParam(0).getPattern();
        messageHandler = DS.getMessageHandler();
        
        try
        {
            controlData = new PeripheralSFRData<>(DS, PD, argPattern, DataFlashSFR.class, DataFlashField.class, null);
            flashDurationConfigBit = getConfig(FLASH_DURATION_KEY);
            flashDurationConfigBit.addObserver(new FlashWriteObserver());
            assert (flashDurationConfigBit != null): "Could not locate CONFIG bit: " + FLASH_DURATION_KEY;
        } catch (AssertionError ae)
        {
            // An assertion failure is turned into a SimulatorException that carries controlData's
            // init-failure type and message.
            SimulatorException se = controlData.getFailInitException();
            messageHandler.outputError(ae.getLocalizedMessage());
            throw new SimulatorException(se.getType(),se.getMessage());
        }
        
        try
        {
            // The emulated model is engaged with the device assembly; a PartyException is reported
            // and rethrown as a peripheral init failure.
            dfMemoryModel = new DataFlashEmulatedMemoryModel();
            ((MCMemoryModel)dfMemoryModel).Engage(DS.getAssembly());
        } catch (PartyException ex)
        {
            messageHandler.outputError(ex.getLocalizedMessage());
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "Could not find assembly for emulated DataFlash");
        }
        
         // All read, write and erase operations act on this physical memory through
         // executeMemoryOp.
         dfMemory = dfMemoryModel.GetUnemulatedPhysicalMemory();
         dfconSFR = controlData.getMappedSFR(DataFlashSFR.DFCON);
         dfAddrSFR = controlData.getMappedSFR(DataFlashSFR.DFADDR);
         dfDataSFR = controlData.getMappedSFR(DataFlashSFR.DFDATA);
         
         lockManager = new DataFlashLock(getName() + "LOCK");
         lockManager.setup(dataStore, controlData, messageHandler);
         
         // Start with no write history; reset replaces this map again.
         addressWriteCount = new HashMap<>();
         
         systemEnable();
    }

    @Override
    public void reset() 
    {
        // Any operation in progress is dropped, but the active list is not touched here.
        currentState = DFState.IDLE;
        flashDuration = (int) (flashDurationConfigBit.get());
        flashDuration &= 0x0f;
        lockManager.reset();
        durationCount = 0;
        addressWriteCount = new HashMap<>();
    }

    /**
     * Also flags the processor that a data flash operation is in progress before joining the
     * active list, so update starts being called.
     */
    @Override
    public void addToActiveList() 
    {
        notifyDataFlashOpInProgress();
        processor.getPeripheralSet().addToActivePeripheralList(this);
        activeListMember = true;
    }
    
    /**
     * An address that has never been written reports 0.
     */
    int getWriteCount(long address)
    {
        if(addressWriteCount.containsKey(address)){
            return addressWriteCount.get(address);
        }
        return 0;
    }
    
    private void incrementWriteCount(long address)
    {
        if(addressWriteCount.containsKey(address)){
            int writeCount = addressWriteCount.get(address);
            writeCount ++;
            addressWriteCount.put(address, writeCount);
        }
        else{
            addressWriteCount.put(address, 1);
        }
    }
    
    private void clearWriteCount(long address)
    {
        addressWriteCount.put(address, 0);
    }
    
    /**
     * Clears the processor's in-progress flag and leaves the list whether or not the peripheral
     * was active. configure, setErrorState and systemDisable call it freely for that reason.
     */
    @Override
    public  void removeFromActiveList()
    {
        notifyDataFlashOpDone();
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        activeListMember = false;
    }

    @Override
    public boolean isActive()
    {
        return activeListMember;
    }
    
    /**
     * Maps a finished state to its IFS flag: READ to DFRDIF, WRITE and ERASE to DFWRIF, ERROR to
     * DFERRIF. Any other state, such as ERASE_THEN_WRITE, sets no flag and is only logged. A null
     * state throws IllegalArgumentException.
     */
    void setInterrupt(DFState state) 
    {
        if(state == null){
            throw new IllegalArgumentException();
        }
        DataFlashField interruptFlag = null;
        
        switch(state){
            case WRITE:
                interruptFlag = DataFlashField.DFWRIF;
                break;
            
            case READ:
                interruptFlag = DataFlashField.DFRDIF;
                break;
                
            case ERASE:
                interruptFlag = DataFlashField.DFWRIF;
                break;
        
            case ERROR:
                interruptFlag = DataFlashField.DFERRIF;
                break;
                
            default:
                break;
        }
        
        if(interruptFlag != null)
        {
            SFR ifs = controlData.getFieldSFR(interruptFlag);
            long ifsVal = ifs.read();
            // Read-modify-write, so the other IFS bits keep their values and only this flag
            // becomes 1.
            ifsVal = controlData.setFieldValue(DataFlashSFR.IFS, interruptFlag, ifsVal, (long)DATAFLASH_ACTIVE );
            ifs.write(ifsVal);
        }
        else
        {
            getLogger().log(Level.FINE, "Non-interrupting state sent to setInterrupt: {0}", state.name());
        }
        
    }

    /**
     * Returns a transition only when DFST changed and the new DFCON has DFRDY and DFEN set;
     * otherwise it returns IDLE. Example: DFST goes 0 to 1 with DFWREN=1 gives ERASE_WRITE_CHECK,
     * or READ_CHECK with DFWREN=0. DFST going 1 to 0 gives READ_ABORT.
     */
    DFState getStateTransition(long dfconVal, long snapshotDFConVal){
        //check what was changed in the dfconVal
         long changedDFConVal = dfconVal ^ snapshotDFConVal;
         
         DFState stateTransition = DFState.IDLE;
         
         //RW CHANGED
         boolean dfstChange = (controlData.getFieldValue(DataFlashSFR.DFCON, DataFlashField.DFST, changedDFConVal) == 1);
        
         //READY
         boolean ready = (controlData.getFieldValue(DataFlashSFR.DFCON,DataFlashField.DFRDY, dfconVal) == 1);
         
         //DFEN SET
         boolean locallyEnabled = (controlData.getFieldValue(DataFlashSFR.DFCON,DataFlashField.DFEN,dfconVal) == 1);
         
         if(dfstChange && ready && locallyEnabled) //if enabled and RW set is changed, perform operation
         {
            
            boolean dfRWSet = ((int) controlData.getFieldValue(DataFlashSFR.DFCON, DataFlashField.DFST, dfconVal) == 1);
        
            //if WREN is set and RW is set and enabled, check for an erase/write
            //if no WREN and RW is set and enabled, check for a read
            if(dfRWSet){
                boolean dfWREnable = (((int) controlData.getFieldValue(DataFlashSFR.DFCON, DataFlashField.DFWREN, dfconVal)) == 1);
                //set state transition event based on dfcon field
                if(dfWREnable){
                    stateTransition = DFState.ERASE_WRITE_CHECK;
                }
                else
                {
                    stateTransition = DFState.READ_CHECK;
                }
            }
            else
            {
                stateTransition = DFState.READ_ABORT;      
            } 
        }
        
        return stateTransition;
    }
    
    /**
     * Converts the word offset to a byte address and applies op to dfMemory. Example: offset 0x10
     * accesses byte 0x20. DFDATA is read for every op, but only WRITE uses it. An offset outside 0
     * to 511, such as 512, leaves memory unchanged, prints a warning and returns -1.
     */
    long executeMemoryOp(long offsetAddress, DFOperation op){
        long data = dfDataSFR.read();
        long res = -1;
        if(lowerOffsetRange <= offsetAddress && offsetAddress <= upperOffsetRange)
        {
            //offsetAddress is a word offset; memory is addressed in bytes,
            //so convert it to a byte address for mem access.
            res =  op.apply(dfMemory,offsetAddress << 1,data);
        }
        else
        {
            handleError(String.format("EEPROM-002: Attempt to %s memory at %s outside of EEPROM memory range.",
                op.key(),
                Long.toHexString(offsetAddress)
            ));
        }
        
        return res;
    }
    
    /**
     * privilegedWrite is bracketed by the flag so the observer does not call configure. Without
     * it, every DFCON change made here would be treated as a new CPU request.
     */
    private void writeDFCON(long dfconVal)
    {
        //internal write only - doesn't trigger configure()
        internalWrite = true;
        dfconSFR.privilegedWrite(dfconVal);
        internalWrite = false;
    }
    
    /**
     * Ends an operation by clearing DFST with an ordinary write; all other DFCON bits are kept.
     */
    private void clearRW()
    {
        long dfconVal = dfconSFR.read();
        dfconVal = controlData.setFieldValue(DataFlashSFR.DFCON, DataFlashField.DFST, dfconVal, 0L);
        dfconSFR.write(dfconVal);
    }
    
    private void handleError(String error)
    {
        messageHandler.outputWarning(error);
    }
    
    
    private void notifyDataFlashOpInProgress()
    {
        ((Processor16Bits)processor).setDataFlashWriteInProgress(true);
    }
    
    private void notifyDataFlashOpDone()
    {
        ((Processor16Bits)processor).setDataFlashWriteInProgress(false);
    }
    
    /**
     * Enters ERROR, clears DFST, sets DFERR to 2 and drops off the active list. The writes go
     * through writeDFCON so configure is not reentered.
     */
    private void setErrorState(long dfconVal)
    {
        //something bad has happened.. move into error state
        //Set error state
        this.currentState = DFState.ERROR;
        //clear RW
        dfconVal = controlData.setFieldValue(DataFlashSFR.DFCON, DataFlashField.DFST, dfconVal, 0L);
        //set error
        dfconVal = controlData.setFieldValue(DataFlashSFR.DFCON, DataFlashField.DFERR, dfconVal, 2L);
        //reset RW - make sure to use writeDFCON to avoid retriggering configure()
        writeDFCON(dfconVal);
        //remove Active Peripheral
        removeFromActiveList();
    }
    
    /**
     * Registers the write observer on DFCON and DFADDR, so CPU writes are seen only while the
     * system is enabled.
     */
    @Override
    public void systemEnable() {
        systemEnabled = true;
        dfconSFR.addObserver(controlWriteObserver, SFRObserver.SFRObserverType.WRITE);
        dfAddrSFR.addObserver(controlWriteObserver, SFRObserver.SFRObserverType.WRITE);
        lockManager.systemEnable();
    }

    /**
     * Removes the observers, drops any operation in progress, leaves the active list and disables
     * the lock manager.
     */
    @Override
    public void systemDisable() {
        systemEnabled = false;
        dfconSFR.removeObserver(controlWriteObserver);
        dfAddrSFR.removeObserver(controlWriteObserver);
        currentState = DFState.IDLE;
        removeFromActiveList();
        lockManager.systemDisable();
    }

    @Override
    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    /*
    * Main SFR observer for DF peripheral.
    *
    * This function is called when DFCON is written with a new value by the CPU. 
    *
    * It's responsible for the action to be taken as a result of that write
    * 
    */
    void configure(long dfconVal, long dfconSnapshot) 
    {         
        //DFEN SET
        boolean locallyEnabled = (controlData.getFieldValue(DataFlashSFR.DFCON,DataFlashField.DFEN,dfconVal) == 1);
         
        //RW SET
        boolean readWriteBitHigh = (controlData.getFieldValue(DataFlashSFR.DFCON,DataFlashField.DFST,dfconVal) == 1);
        
        //if DFEN is not set and RW is not set, we're done because dfen is writable. 
        if(!locallyEnabled) //if locallyDisabled
        {
            // Disabled with DFST clear means nothing to do; any running operation is stopped and
            // no transition is evaluated.
            if(!readWriteBitHigh)
            {
                if(isActive())
                {
                    currentState = DFState.IDLE;
                    removeFromActiveList();
                }
                return;
            }
            //RW set while disabled: set DFEN
            long writeVal = controlData.setFieldValue(DataFlashSFR.DFCON, DataFlashField.DFEN, dfconVal, 1);
            // DFEN is forced on in DFCON, but the local dfconVal still has DFEN clear, so the
            // transition evaluated below for this write is IDLE.
            writeDFCON(writeVal);
        }
        else
        {
            //if DFRdy not set
            boolean dfrdy = (controlData.getFieldValue(DataFlashSFR.DFCON, DataFlashField.DFRDY, dfconVal) == 1);
            
            // A missing DFRDY is set, and dfconVal is updated too, so getStateTransition sees the
            // peripheral as ready.
            if(!dfrdy)
            {
                //set DFRdy 
                dfconVal = controlData.setFieldValue(DataFlashSFR.DFCON, DataFlashField.DFRDY, dfconVal, 1);
                //write back
                writeDFCON(dfconVal);
                
            }
        }
        //determine state transition (read, write/erase..)
        DFState stateTransition = getStateTransition(dfconVal, dfconSnapshot);
        
        // DFCMD decides what a DFST rise actually does; the transition only says whether DFWREN
        // was set.
        int dfcmd = (int) controlData.getFieldValue(DataFlashSFR.DFCON, DataFlashField.DFCMD, dfconVal);
        
        DFCMDMode commandMode = DFCMDMode.evaluate(dfcmd);
        
       
        switch(stateTransition){
            
            case READ_CHECK:
                // A DFST rise without DFWREN is valid only with the READ command; any other
                // command puts the peripheral in ERROR.
                if(commandMode == DFCMDMode.READ){
                    currentState = DFState.READ;
                    addToActiveList();
               }
               else
               {
                   setErrorState(dfconVal);
               }
                break;
                   
            case ERASE_WRITE_CHECK:
                // Write history is looked up for the address last stored from DFADDR.
                long address = controlData.getStoredValue(DataFlashSFR.DFADDR);
                int writeCount = getWriteCount(address);
                if(commandMode == DFCMDMode.ERASE){
                    // Erase needs the lock manager unlocked; otherwise the request is dropped with
                    // a warning, and the peripheral goes idle.
                    if(getLockState() == LockState.UNLOCKED)
                    {
                        lockManager.reset();
                        currentState = DFState.ERASE;
                        addToActiveList();
                    }
                    else
                    {
                        removeFromActiveList();
                        currentState = DFState.IDLE;
                        handleError("DATAFLASH-000: Attempt to erase while locked.");
                    }
                }
                else if(commandMode == DFCMDMode.WRITE)
                {
                    if(getLockState() == LockState.LOCKED){
                        handleError("DATAFLASH-001: Attempt to write while locked."); 
                        removeFromActiveList();
                        currentState = DFState.IDLE;
                    }
                    else
                    {
                        lockManager.reset();
                        // Example: an address written 16 times sets DFIPE and writes normally. At
                        // 17, the state is ERASE_THEN_WRITE: update erases, resets the count to 0
                        // and switches to WRITE. One more duration later the data is written and
                        // the count becomes 1.
                        if(writeCount == 16)
                        {
                            dfconVal = controlData.setFieldValue(DataFlashSFR.DFCON, DataFlashField.DFIPE, dfconVal, 1);
                            writeDFCON(dfconVal);
                            currentState = DFState.WRITE;
                        }
                        else if(writeCount == WRITE_COUNT_MAX)
                        {
                            currentState = DFState.ERASE_THEN_WRITE;
                        }
                        else
                        {
                            currentState =  DFState.WRITE;
                        }
                    
                        addToActiveList();
                    }
                }else{
                    // With DFWREN set, only the ERASE and WRITE commands are valid; READ or
                    // RESERVED leads to ERROR.
                    setErrorState(dfconVal);
                }
                break;
            
            case READ_ABORT:
                currentState = DFState.IDLE;
                removeFromActiveList();
                break;
            case IDLE:
                // An IDLE transition does not cancel a running operation; the peripheral leaves
                // the list only if it was already idle.
                if(currentState == DFState.IDLE)
                {
                    removeFromActiveList();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Called while on the active list. Example: DFMCY low bits 3 give a duration of 4, so the
     * memory operation runs on the fourth call and the count restarts.
     */
    @Override
    public void update()
    {
        long address = controlData.getStoredValue(DataFlashSFR.DFADDR);
        long data = 0;
        durationCount++;

        if(durationCount == getFlashDuration()){
            durationCount = 0;
            // Uses the state's DFOperation: READ returns the word, while WRITE, ERASE and the
            // erase half of ERASE_THEN_WRITE return 0.
            data = executeMemoryOp(address, currentState.operation());
            // The interrupt flag is raised before the state's cleanup, using the state that just
            // finished.
            setInterrupt(currentState);

            //clear active state
            switch(currentState){
                case WRITE:
                    // The count rises only after the write has run, so configure sees how many
                    // writes have finished at this address.
                    incrementWriteCount(address);
                    removeFromActiveList();
                    clearRW();
                    break; 
                case READ:
                    // The word just read becomes visible to the CPU in DFDATA.
                    dfDataSFR.write(data);
                    removeFromActiveList();
                    clearRW();
                    break;
                case ERASE:
                    removeFromActiveList();
                    clearRW();
                    break;
                case ERASE_THEN_WRITE:
                    // Stays on the active list with DFST still set; the next full duration
                    // performs the write with the same address and DFDATA.
                    currentState = DFState.WRITE;
                    clearWriteCount(address);
                    break;
                default:
                    break;
            }
        }
    }


    
    /**
     * A memory action taking a byte address and a data word, returning a result word.
     */
    public interface Operation{
        long apply(Memory mem, long address, long data);
    }
    
    /**
     * Each constant carries its own apply; NOP falls back to the enum-level apply, which leaves
     * memory untouched. key names the action in executeMemoryOp's range warning.
     */
    public enum DFOperation implements Operation{
        
        /* 
            DataFlash states each correspond to a memory operation
        */
        
        READ("read")
        {
            @Override
            public long apply(Memory mem, long address, long unused)
            {
                return mem.ReadWord(address);
            }
        },
        WRITE("write")
        {
            @Override
            public long apply(Memory mem, long address, long data)
            {
                mem.WriteWord(address, data);
                return 0;
            }
        },
        ERASE("erase")
        {
            @Override
            public long apply(Memory mem, long address, long unused)
            {
                // Erasing sets only the single word at the address to 0.
                mem.WriteWord(address,0);
                return 0;
            }
        },
        NOP("nop");
        
        
        private final String key;
        
        DFOperation(String key)
        {
            this.key = key;
        }
        
        public String key(){
            return key;
        }
        
        @Override
        public long apply(Memory mem, long address, long data)
        {
            return 0;
        }
        
        
        /**
         * Ties each controller state to the memory action update performs for it; check, error and
         * reset-like states map to NOP.
         */
        public enum DFState
        {        
            IDLE(NOP),
            READ_CHECK(NOP),
            READ_ABORT(NOP),
            READ(DFOperation.READ),
            NO_ERROR(NOP),
            POR(NOP),
            BOR(NOP),
            ERASE_WRITE_CHECK(NOP),
            ERROR(NOP),
            WRITE(DFOperation.WRITE),
            ERASE(DFOperation.ERASE),
            ERASE_WRITE_VERIFY(NOP),
            ERASE_THEN_WRITE(DFOperation.ERASE);
            
            private final DFOperation op;
            
            DFState(DFOperation op)
            {
                this.op = op;
            }
            
            
            public DFOperation operation()
            {
                return this.op;
            }
        }
        
    }
    
    private Logger getLogger()
    {
        return MPLABLogger.mplog;
    }
    /**
     * Plus one so a DFMCY value of 0 still means one update call, and 15 means 16.
     */
    int getFlashDuration()
    {
        return (flashDuration + 1);
    }
    
    public DFState getCurrentState()
    {
        return this.currentState;
    }
    
    /**
     * Converts the lock manager's answer into the two LockState values used by configure.
     */
    private LockState getLockState()
    {
        if(lockManager.isUnlocked())
        {
            return LockState.UNLOCKED;
        }
        return LockState.LOCKED;
    }

}
