/*
 * Declares the operations a hardware debug tool offers: connecting, programming, erasing, running,
 * stepping, halting and resetting a target, and reading or writing its memory by MEMTYPE region.
 * As a Subject it can also hold registered observers, and most operations report failure through
 * MDBCommonToolException.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

public interface MDBDebugTool extends Subject {

    void SetHWTool(MPLABCommTool hwtool);

    boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException;

    boolean ProgramTarget(Debugger.PROGRAM_OPERATION programOperation) throws MDBCommonToolException;

    void HoldTargetInReset() throws MDBCommonToolException;

    void ReleaseTargetFromReset() throws MDBCommonToolException;

    boolean ReadTarget() throws MDBCommonToolException;

    boolean RunTarget() throws MDBCommonToolException;

    boolean SingleStepTarget() throws MDBCommonToolException;

    boolean BeginFastOp() throws MDBCommonToolException;

    boolean FastStep() throws MDBCommonToolException;

    boolean EndFastOp() throws MDBCommonToolException;

    boolean EraseTarget() throws MDBCommonToolException;

    boolean HaltTarget() throws MDBCommonToolException;

    boolean ResetTarget() throws MDBCommonToolException;

    void SetPC(long pc) throws MDBCommonToolException;

    /**
     * The region is chosen by memtype, and the caller supplies the start address, a maxIndex bound
     * and the byte buffer to use.
     */
    long ReadTargetMemory(MEMTYPE memtype, long addr, long maxIndex,
            byte[] buffer) throws MDBCommonToolException;

    long WriteTargetMemory(MEMTYPE memtype, long addr,
            long maxIndex, byte[] buffer) throws MDBCommonToolException;

    long GetPC() throws MDBCommonToolException;

    void Abort() throws MDBCommonToolException;

    /**
     * Returns a boxed Long, as Debugger.GetStopwatchCount does, so a null result is possible.
     */
    Long GetStopwatchValue();

    public boolean SupportsDebugModeRead(MEMTYPE memory);

    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo();

    public void TestTool();

    /**
     * Region names that the memory read, write and debug-mode read checks here and in Debugger
     * take.
     */
    enum MEMTYPE {
        FILE_REGISTERS,
        PROGRAM_MEMORY,
        PERIPHERAL_MEMORY,
        NMMR,
        EEDATA_MEMORY,
        USERID_MEMORY,
        CONFIG_MEMORY
    };

}
