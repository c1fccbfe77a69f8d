/*
 * Declares the lower-level interface to a debug tool, whose methods cover much of what Debugger
 * offers but throw MDBCommonToolException instead of DebugException. It reuses Debugger's
 * CONNECTION_TYPE, PROGRAM_OPERATION and ProjectStatusInfo, and as a Subject it can be observed.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

public interface MDBDebugTool extends Subject {

  /**
   * Selects which memory space ReadTargetMemory and WriteTargetMemory act on, so each call passes
   * the space together with the address.
   */
  enum MEMTYPE {
    FILE_REGISTERS,
    PROGRAM_MEMORY,
    PERIPHERAL_MEMORY,
    NMMR,
    EEDATA_MEMORY,
    USERID_MEMORY,
    CONFIG_MEMORY,
    STACK_MEMORY,
    OTP_CONFIG_MEMORY
  }

  /**
   * Implementations that have no communication tool to attach can ignore this call, since the
   * default body does nothing.
   */
  default void SetHWTool(MPLABCommTool tool) {} 
  // Run control methods *******************************************************
  public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException;

  public boolean ProgramTarget(Debugger.PROGRAM_OPERATION prog_operation) throws MDBCommonToolException;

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
   * data is a caller-supplied buffer. How many of its bytes are used relative to len, and what the
   * returned long counts, are set by each implementation.
   */
  public long ReadTargetMemory(MEMTYPE memType, long addr, long len, byte[] data) throws MDBCommonToolException;

  public long WriteTargetMemory(MEMTYPE memType, long addr, long len, byte[] data) throws MDBCommonToolException;

  public long GetPC() throws MDBCommonToolException;

  public void Abort() throws MDBCommonToolException;

  public Long GetStopwatchValue();

  public boolean SupportsDebugModeRead();

  public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo();

  void TestTool();

  long GetPreviousPC();
}
