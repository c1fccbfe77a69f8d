/*
 * Declares the operations a hardware debug tool exposes to the debugger layer: connecting,
 * programming, running, stepping, halting and resetting the target, and reading or writing its
 * memory. It extends Subject, so observers can be attached to implementations. Connecting and
 * programming take the CONNECTION_TYPE and PROGRAM_OPERATION enums from Debugger, and status comes
 * back as Debugger.ProjectStatusInfo. Most methods report failure by throwing
 * MDBCommonToolException.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

public interface MDBDebugTool extends Subject {

    /**
     * Selects the target memory space that ReadTargetMemory and WriteTargetMemory address.
     */
    public static enum MEMTYPE{
        FILE_REGISTERS,PROGRAM_MEMORY,PERIPHERAL_MEMORY,NMMR,EEDATA_MEMORY,USERID_MEMORY,CONFIG_MEMORY
    }

    public void SetHWTool(MPLABCommTool newTool);
    
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE connection_type) throws MDBCommonToolException;
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION prog_op) throws MDBCommonToolException;
    public void HoldTargetInReset() throws MDBCommonToolException;
    public void ReleaseTargetFromReset() throws MDBCommonToolException;
    
    public boolean ReadTarget() throws MDBCommonToolException;
    public boolean RunTarget() throws MDBCommonToolException;
    public boolean SingleStepTarget() throws MDBCommonToolException;
    public boolean BeginFastOp() throws MDBCommonToolException;
    public boolean FastStep() throws MDBCommonToolException;
    public boolean EndFastOp() throws MDBCommonToolException;
    public boolean VerifyTarget() throws MDBCommonToolException;
    public boolean EraseTarget() throws MDBCommonToolException;
    public boolean BlankCheckTarget() throws MDBCommonToolException;
    
    public boolean HaltTarget() throws MDBCommonToolException;
    public boolean ResetTarget() throws MDBCommonToolException;
    public void SetPC(long newPC) throws MDBCommonToolException;

    /**
     * Offset and byte count are both long, and the caller supplies the data buffer for both reads
     * and writes.
     */
    public long ReadTargetMemory(MEMTYPE memType, long offset, long nBytes, byte[] data) throws MDBCommonToolException;
    public long WriteTargetMemory(MEMTYPE memType, long offset, long nBytes,byte[] data) throws MDBCommonToolException;
    
    public long GetPC() throws MDBCommonToolException;
    public void Abort() throws MDBCommonToolException;
    public Long GetStopwatchValue();
    public boolean SupportsDebugModeRead();

    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo();
    
    public void TestTool();
}
