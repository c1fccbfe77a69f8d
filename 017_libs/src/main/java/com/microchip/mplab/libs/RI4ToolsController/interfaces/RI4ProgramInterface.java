/*
 * Defines the programming contract for a tool. beginOperations and endOfOperations bracket the
 * work. Between them the caller loads the program and debug executives into target memory, sends
 * programming operations and code-guard erase settings, and runs signal tests. Status queries and
 * memory-hash calculation are optional: their defaults return null.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.List;

public interface RI4ProgramInterface {
    public static enum CodeGuardSettings { EraseProgramBoot, EraseProgramSecure, EraseProgramGeneral };
    /**
     * The default does nothing, so only tools that need setup before operations override it.
     */
    default void beginOperations() throws RI4ControllerException { }
    boolean SetProgramExec(MemoryTypes.Type memType, long addr, byte[] buffer) throws RI4ControllerException;
    boolean SetDebugExec(MemoryTypes.Type memType, long addr, byte[] buffer) throws RI4ControllerException;
    void SendOperation(OperationInfo operation) throws RI4ControllerException;
    void SendCodeGuardSetting(CodeGuardSettings codeGuardSetting) throws RI4ControllerException;
    /**
     * A null result means the tool reports no status, so callers must check for null.
     */
    default RI4OperationStatusInfo GetOperationStatus() { return null; }
    void SignalTest(byte[] data, boolean status, int exception) throws RI4ControllerException;
    void endOfOperations() throws RI4ControllerException;
    /**
     * The default returns null, so callers must handle the case where no hashes are computed.
     */
    default HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException { return null; }
}
