/*
 * Declares extra debugger operations: reading target memory and programming fuses by memory type
 * with an optional address and length, plus a check that the tool is connected and ready. The
 * data-polling service, PTG details provider and runtime properties default to empty Optionals.
 * The active partition defaults to the default program-memory partition, so implementers override
 * only what they support.
 */
package com.microchip.mplab.mdbcore.debugger.internal;

import com.microchip.mplab.mdbcore.codecorrelation.bridge.DataPollingService;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.PtgDetails;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;

import java.util.Optional;
import java.util.Properties;

public interface Debugger2 {
    
    /**
     * Leaving address or length empty presumably lets the implementation choose the extent itself;
     * that choice is not shown here.
     */
    public boolean ReadTargetMemoryExplicit(MDBDebugTool.MEMTYPE memType, Optional<Long>address, Optional<Long>length) throws DebugException;
    public boolean ProgramAVR_ARMFuses(MDBDebugTool.MEMTYPE memType, Optional<Long>address, Optional<Long>length) throws DebugException;
    public boolean DebugToolIsConnectedAndReady();
    
    default public Optional<DataPollingService> GetDataPollingService() {
        return Optional.empty();
    }

    default public Optional<PtgDetails> getPTGDetailsProvider() {return Optional.empty();}
    
    default public Optional<Properties> getDebugToolRuntimeProperties() {return Optional.empty();}
    
    default public CommonEnumerations.eProgramMemoryPartition getActivePartition() {return CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;} 
    
}
