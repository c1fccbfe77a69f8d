/*
 * Declares extra operations for a debug tool: enabling target debug, reading the device ID,
 * fetching a manifest, registering project options, and explicit reads and programming by memory
 * type with an optional address and length. Optional services default to empty Optionals, and the
 * comm-tool check and socket setter default to doing nothing, so a tool implements only what it
 * needs.
 */
package com.microchip.mplab.mdbcore.debugger.internal;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.codecorrelation.bridge.DataPollingService;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.PtgDetails;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.Properties;

public interface MDBDebugTool2 { 

    /**
     * Can fail with either a tool exception or UnsupportedOperationException, so callers must
     * handle both.
     */
    public boolean EnableTargetDebugOperation() throws MDBCommonToolException, UnsupportedOperationException;
     
    public String GetDeviceIDInfoOnTarget() throws MDBCommonToolException;

    public Object GetToolManifest() throws MDBCommonToolException;
    
    public void RegisterAbstractProjectOptions(Object obj);
    
    /**
     * The default does nothing, so without an override every comm tool passes the check.
     */
    default public void CheckCommTool(MPLABCommTool commTool) throws DebugException {}
    
    public boolean ReadTargetExplicit(MDBDebugTool.MEMTYPE memType, Optional<Long>address, Optional<Long>length) throws MDBCommonToolException;
    public boolean ProgramTargetExplicit(MDBDebugTool.MEMTYPE memType, Optional<Long>address, Optional<Long>length) throws MDBCommonToolException;
    
    default public Optional<DataPollingService> GetDataPollingService() {return Optional.empty();}

    default public Optional<PtgDetails> getPTGDetailsProvider() {return Optional.empty();}
    
    default public Optional<Properties> getRuntimeProperties() {return Optional.empty();}
    
    /**
     * The default ignores both the address and the extra info.
     */
    default void setSocketAddress(InetSocketAddress socketAddress, String AdditionalInfo) {};
    
}
