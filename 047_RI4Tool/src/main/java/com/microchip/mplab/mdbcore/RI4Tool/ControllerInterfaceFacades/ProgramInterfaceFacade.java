/*
 * Wraps another RI4ProgramInterface and forwards each call to it unchanged, logging most calls
 * through LogAssist before and after the delegate runs. Each logged method builds a parameter
 * list, calls preMethodLog with logPrefix and sendToOutput, forwards the call, then calls
 * postMethodLog with the result or the text "None". beginOperations and SignalTest forward without
 * any logging. If the delegate throws, the exception propagates and no post-call log entry is
 * written.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;
import java.util.List;

public class ProgramInterfaceFacade implements RI4ProgramInterface {

    
    /**
     * Delegate that does the actual work; it is set once by the constructor and not checked for
     * null, so a null provider throws NullPointerException at the first forwarded call.
     */
    RI4ProgramInterface interfaceProvider;
    LogAssist logAssist;
    public static final String programlogPrefix="GEN4_PROGRAM_INT_LOG";
    
    public ProgramInterfaceFacade(RI4ProgramInterface provider, LogAssist la, boolean output) {
        interfaceProvider = provider;
        logAssist = la;
        // This overrides the false default on the field, because field initializers run before the
        // constructor body; the flag is then passed to every preMethodLog and postMethodLog call.
        this.sendToOutput = output;
    }
    
    @Override
    public void beginOperations() throws RI4ControllerException {
        interfaceProvider.beginOperations();
    }

    @Override
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Type);
        params.add(StartAddr);
        // Only the buffer length is logged, not its bytes, so a 256-byte buffer logs as "Length =
        // 256"; a null Buf throws NullPointerException here, before anything is forwarded.
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(this.logPrefix,"SetProgramExec",params,sendToOutput);
        boolean retVal = interfaceProvider.SetProgramExec(Type, StartAddr, Buf);
        logAssist.postMethodLog(this.logPrefix, "SetProgramExec", retVal, sendToOutput);
        return retVal;
    }

    @Override
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Type);
        params.add(StartAddr);
        // Same logging shape as SetProgramExec, so the debug buffer contents never reach the log
        // either.
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(this.logPrefix,"SetDebugExec",params,sendToOutput);
        boolean retVal = interfaceProvider.SetDebugExec(Type, StartAddr, Buf);
        logAssist.postMethodLog(this.logPrefix,"SetDebugExec", retVal, sendToOutput);
        return retVal;
    }

    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Info);
        logAssist.preMethodLog(this.logPrefix,"SendOperation",params, sendToOutput);
        interfaceProvider.SendOperation(Info);
        // The operation returns nothing, so the literal "None" is logged as its result.
        logAssist.postMethodLog(this.logPrefix,"SendOperation", "None", sendToOutput);
    }

    @Override
    public void SendCodeGuardSetting(CodeGuardSettings Setting) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Setting);
        logAssist.preMethodLog(this.logPrefix,"SendCodeGuardSetting",params, sendToOutput);
        interfaceProvider.SendCodeGuardSetting(Setting);
        logAssist.postMethodLog(this.logPrefix,"SendCodeGuardSetting", "None", sendToOutput);
    }

    @Override
    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {
        // Forwarded with no logging at all, unlike the neighbouring calls.
        interfaceProvider.SignalTest(Buf, Polarity, Tries);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        // Null stands in for the parameter list because the method takes no arguments.
        logAssist.preMethodLog(this.logPrefix, "endOfOperations", null, sendToOutput);
        interfaceProvider.endOfOperations();
        logAssist.postMethodLog(this.logPrefix, "endOfOperations","None", sendToOutput);
    }

    @Override
    public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException {
        HashAlg provider = null;
        logAssist.preMethodLog(this.logPrefix, "calculateMemoryHashes", null, sendToOutput);
        provider = interfaceProvider.calculateMemoryHashes(transfers);
        // The fixed text "provider" is logged rather than the returned HashAlg, so the log does
        // not show whether the delegate returned null.
        logAssist.postMethodLog(this.logPrefix, "calculateMemoryHashes","provider", sendToOutput);
        return provider;
    }

    
    /**
     * Prefix handed to LogAssist on every logged call in this facade.
     */
    protected final String logPrefix = "GEN4_TO_CONTROLLER_LOG:GEN4_PROGRAM_INT_LOG";
    protected boolean sendToOutput = false;
}
