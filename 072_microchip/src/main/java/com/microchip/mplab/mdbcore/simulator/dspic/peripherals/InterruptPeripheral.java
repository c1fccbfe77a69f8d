package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CInterrupt;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

/**
 * The generic interrupt class for peripherals that influence the interrupt core.
 * It will respond to changes on the EDGE, FLAG, PRIORITY and ENABLE registers.
 * Also it may use these updates to signal a pending interrupt to the processor.
 */
public class InterruptPeripheral extends PeripheralDefault {

    /**
     * Single-bit masks indexed by bit position, so MASK[n] equals 1L << n for n 0 to 31; the last
     * entry needs the L suffix to stay positive as a long.
     */
    final long[] MASK = {0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080,
            0x0100, 0x0200, 0x0400, 0x0800, 0x1000, 0x2000, 0x4000, 0x8000,
            0x10000, 0x20000, 0x40000, 0x80000,0x100000, 0x200000, 0x400000, 0x800000,
            0x1000000, 0x2000000, 0x4000000, 0x8000000,0x10000000, 0x20000000, 0x40000000,0x80000000L};
    long currentEdge = 0L;                                  //The current status of the edge of the peripheral
    long currentEnable = 0L;                                //The current value of the enable field in the ENABLE register
    long currentFlag = 0L;                                  //The current value of the flag field in the FLAG register
    long currentPriority = 1L;                              //The current Priority of the peripheral in the PRIORITY register
    InterruptHandler.SetType currentSetType = InterruptHandler.SetType.PERIPHERAL;
                                                            //The type belonging to the peripheral (default one)
    SFR EDGE = null;                                        //The EDGE register of the peripheral
    SFR ENABLE = null;                                      //The ENABLE register of the peripheral
    String fieldEDGEPattern = null;                         //The pattern of the EDGE register in fieldEDGE
    String fieldENABLEPattern = null;                       //The pattern of the ENABLE register in fieldENABLE
    String fieldFLAGPattern = null;                         //The pattern of the FLAG register in fieldFLAG
    String fieldPRIORITYPattern = null;                     //The pattern of the PRIORITY register in fieldPRIORITY
    String fieldEDGE = null;                                //The name of the EDGE field in EDGE
    String fieldENABLE = null;                              //The name of the ENABLE field in ENABLE
    String fieldFLAG = null;                                //The name of the FLAG field in FLAG
    String fieldPRIORITY = null;                            //The name of the PRIORITY field in PRIORITY
    SFR FLAG = null;                                        //The FLAG register of the peripheral
    long FLAGAddress = 0L;                                  //The address of the FLAG register of the periperal
    long FLAGMask = 0L;                                     //The mask of the FLAG field in the FLAG register of the peripheral
    SFR PRIORITY = null;                                    //The PRIORITY register of the peripheral
    SFR RCON = null;                                        //The RCON register of the processor
    Processor16Bits processor; //The 16-bit processor
    InterruptHandler exceptionHandler = null;               //The handler who deals with all possible exceptions
    int IRQNumber = -1;                                     //The number of the IRQ that this peripheral is supporting
    
    public InterruptPeripheral(String name){
        super(name);
    }
    
    
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        // The cast requires the data store processor to be a Processor16Bits.
        processor = (Processor16Bits)dataStore.getProcessor();
        exceptionHandler = processor.getInterruptHandler();
        SFRSet sfrSet = processor.getSFRSet();
        long IFS0Address = sfrSet.getSFR("IFS0").getAddress();
        EDGE = getSFR("EDGE");
        ENABLE = getSFR("ENABLE");
        FLAG = getSFR("FLAG");
        PRIORITY = getSFR("PRIORITY");
        RCON = sfrSet.getSFR("RCON");
        if (EDGE != null) {
            fieldEDGEPattern = periphDesc.getSFRWithKey("EDGE").getFieldPattern();
        }
        if (ENABLE != null) {
            fieldENABLEPattern = periphDesc.getSFRWithKey("ENABLE").getFieldPattern();
        }
        if (FLAG!= null) {
            fieldFLAGPattern = periphDesc.getSFRWithKey("FLAG").getFieldPattern();
        }
        if (PRIORITY != null) {
            fieldPRIORITYPattern = periphDesc.getSFRWithKey("PRIORITY").getFieldPattern();
        }
        // The field name is resolved only when the descriptor supplied a pattern; with no pattern
        // the field stays null and no observer is attached for that register.
        if (fieldEDGEPattern != null) {
            fieldEDGE = getSFRFieldDesc("EDGE", fieldEDGEPattern).getName(); 
            currentEdge = EDGE.getFieldValue(fieldEDGE);
        }
        if (fieldENABLEPattern != null) {
            fieldENABLE = getSFRFieldDesc("ENABLE", fieldENABLEPattern).getName(); 
            currentEnable = ENABLE.getFieldValue(fieldENABLE);
        }
        if (fieldFLAGPattern != null) {
            fieldFLAG = getSFRFieldDesc("FLAG", fieldFLAGPattern).getName();
            currentFlag = FLAG.getFieldValue(fieldFLAG);
        }
        if (fieldPRIORITYPattern != null) {
            fieldPRIORITY = getSFRFieldDesc("PRIORITY", fieldPRIORITYPattern).getName();
            currentPriority = PRIORITY.getFieldValue(fieldPRIORITY);
        }
        // FLAGAddress, FLAGMask and IRQNumber stay at 0, 0 and -1 when the peripheral has no FLAG
        // field.
        if (fieldFLAG != null) { 
            // A bit position above 31 would overrun MASK, so the FLAG field must lie within the
            // low 32 bits.
            int bitPos = (int)getSFRFieldDesc("FLAG", fieldFLAGPattern).getBit();
            FLAGAddress = FLAG.getAddress();
            FLAGMask = MASK[bitPos];
            // Assumes IFS registers are 16 bits wide and laid out at consecutive addresses
            // starting at IFS0; for example a FLAG one address above IFS0 with bit 3 gives IRQ 19.
            IRQNumber = (int) (((FLAGAddress - IFS0Address)*16) + bitPos);  
        }
        //Add observers to pick up on changes in EGDE, ENABLE, FLAG and PRIORITY
        if (fieldEDGE != null)
            EDGE.addObserver(new EDGEObserver());
        if (fieldENABLE != null)
            ENABLE.addObserver(new ENABLEObserver());
        // InterruptCore is excluded from the FLAG observer, so only ordinary interrupt peripherals
        // raise SetInterrupt on a flag write.
        if (fieldFLAG != null && !(this instanceof InterruptCore))
            FLAG.addObserver(new FLAGObserver());
        if (fieldPRIORITY != null)
            PRIORITY.addObserver(new PRIORITYObserver());
       
    }
        
    /**
     * This class observes changes in the Enable fields in the ENABLE register. It will first check if the state of the ENABLE
     * has changed. When this is the case It will call the RebuildIRQDispatchArray function in the core. After that, it will check
     * if the flag is active while enabled. If this is the case the interrupt will get set as well.
     */
    protected class ENABLEObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // Only an actual change of the enable value triggers a rebuild, so repeated writes
                // of the same value cost nothing.
                long newEnable = ENABLE.getFieldValue(fieldENABLE);
                if (newEnable != currentEnable) {
                    currentEnable = newEnable;
                    CInterrupt interrupt = processor.GetInterrupt();
                    if (interrupt != null) {
                        // The dispatch array is rebuilt before the pending test, so SetInterrupt
                        // sees the new enable state.
                        interrupt.RebuildIRQDispatchArray();
                        if ((currentFlag & currentEnable) != 0) {
                            processor.SetInterrupt();
                        }  
                    }
                }
            }
        }
    }
    
    /**
     * This class observes changes in the Flag fields of the FLAG register. When one of these flags is set and the corresponding
     * enable bit is set as well than the appropriate exception will get called.
     */
    protected class FLAGObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                long newFlag = FLAG.getFieldValue(fieldFLAG);
                    // Unlike the other observers, the flag is taken on every write, so rewriting a
                    // set flag while enabled raises SetInterrupt again.
                    currentFlag = newFlag;
                    if ((currentFlag & currentEnable) != 0) {
                        processor.SetInterrupt();
                    }
            }
        }
    }
            
    /**
     * This class observes changes in the Priority field of the PRIORITY register. When the priority changes the IRQ dispatch
     * array gets rebuilt and, if an IRQ is pending, the interrupt will get set.
     */
    protected class PRIORITYObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                long newPriority = PRIORITY.getFieldValue(fieldPRIORITY);
                if (newPriority != currentPriority) {
                    currentPriority = newPriority;
                    CInterrupt interrupt = processor.GetInterrupt();
                    if (interrupt != null) {
                        interrupt.RebuildIRQDispatchArray();
                        // After a priority change any pending IRQ is rechecked, since a different
                        // priority can make it the one to service.
                        if(processor.GetInterrupt().TestIRQs()) {
                            processor.SetInterrupt();
                        }  
                    }
                }
            }
        }
    }
    
    
    /**
     * This observer observes changes in the EDGE field in the EDGE register.
     *  */
    protected class EDGEObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // The edge value is only tracked here; nothing in this class acts on it.
                long newEdge = EDGE.getFieldValue(fieldEDGE);
                if (newEdge != currentEdge) {
                    currentEdge = newEdge;
                }
            }
        }
    }
                
    
    /** This function can be used when the exceptionHandler wasn't initialized properly.
     * 
     * @param theHandler The assigned exceptionHandler.
     * @deprecated 
     */
    @Deprecated
    public void setExceptionHandler(InterruptHandler theHandler){
        exceptionHandler = theHandler;
        // Registers this flag address and mask with the new handler under the current set type.
        exceptionHandler.addAddressAndMask(currentSetType, FLAGAddress, FLAGMask);
    }
    
    /** Adds this peripheral to a different array of the interruptHandler. The flag address and mask are first removed
     * from the new set and, unless the new type is NONE, added to it again.
     * 
     * @param newType  The new type of where to place the InterruptPeripheral
     * @deprecated
     */
    @Deprecated
    public void addToInterruptSet(InterruptHandler.SetType newType){
        if( (newType != currentSetType) && (exceptionHandler != null) ) {
            // Removing first keeps a duplicate entry out of the new set; the old set keeps its
            // entry.
            exceptionHandler.removeAddressAndMask(newType, FLAGAddress, FLAGMask);
            if (newType != InterruptHandler.SetType.NONE) {
                exceptionHandler.addAddressAndMask(newType, FLAGAddress, FLAGMask);
            }
            // The type is recorded even when it is NONE, so a later change back from NONE adds the
            // entry again.
            currentSetType = newType;
        }
    }
    
    /**
     * Returns the set type currently assigned to this peripheral.
     * @return  the type of InterruptHandler that is valid for this register value
     * @deprecated
     */
    @Deprecated
    protected InterruptHandler.SetType determineSetType(){
        return currentSetType;
    }
    
    

}
