/*
 * Logs program-interface calls through LogAssist around forwarding them to programNextLevel, the
 * level set by setNextLevelProvider. Each record carries logPrefix, which the constructor extends
 * with the device name, so instances for different devices produce records that can be told apart.
 * A logged method writes a pre-call record with its arguments, forwards the call, then writes a
 * post-call record with the result or "None". An exception from the next level skips the post-call
 * record. beginOperations and SignalTest forward without logging.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller stack level that logs calls of the program interface before and
 * after passing them on to the next level.
 */
public class ProgramLoggingStackProvider implements  RI4ProgramInterface, ControllerStackProvider {

    private ControllerStackProvider nextLevel;
    /**
     * Same object as nextLevel, cast once so calls can be forwarded. It is null until
     * setNextLevelProvider runs, and while null, calls return false or null.
     */
    private RI4ProgramInterface programNextLevel;
    LogAssist logAssist;

    public static final String programlogPrefix = "GEN4_PROGRAM_INT_LOG";
    /**
     * Not final, because the constructor appends the device name.
     */
    protected String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + programlogPrefix;
    protected boolean sendToOutput = false;

    public ProgramLoggingStackProvider(LogAssist la,boolean output,String devName) {
        logAssist = la;
        sendToOutput = output;
        // Example: devName "dev1" gives "GEN4_TO_CONTROLLER_LOG:GEN4_PROGRAM_INT_LOG_dev1". A null
        // devName appends "_null" by string concatenation.
        logPrefix += "_" + devName;


    }

    //RI4ProgramInterface
    @Override
    public void beginOperations() throws RI4ControllerException {
        // Forwarded without log records, as is SignalTest.
        if (programNextLevel != null) {
            programNextLevel.beginOperations();
        }
    }

    @Override
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        boolean retVal = false;
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Type);
        params.add(StartAddr);
        // Only the buffer length is logged. Buf must be non-null, since Buf.length is read before
        // the call is forwarded.
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(logPrefix,"SetProgramExec", params, sendToOutput);
        if (programNextLevel != null) {
            retVal = programNextLevel.SetProgramExec(Type, StartAddr, Buf);
        }
        // retVal is autoboxed to Boolean; without a next level the record shows false.
        logAssist.postMethodLog(logPrefix,"SetProgramExec", retVal, sendToOutput);
        return retVal;
    }

    @Override
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        boolean retVal = false;
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Type);
        params.add(StartAddr);
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(logPrefix,"SetDebugExec", params, sendToOutput);
        if (programNextLevel != null) {
            retVal = programNextLevel.SetDebugExec(Type, StartAddr, Buf);
        }
        logAssist.postMethodLog(logPrefix,"SetDebugExec", retVal, sendToOutput);

        return retVal;
    }

    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Info);
        logAssist.preMethodLog(logPrefix,"SendOperation", params, sendToOutput);
        if (programNextLevel != null) {
            programNextLevel.SendOperation(Info);
        }
        logAssist.postMethodLog(logPrefix,"SendOperation", "None", sendToOutput);
    }

    @Override
    public void SendCodeGuardSetting(CodeGuardSettings Setting) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Setting);
        logAssist.preMethodLog(logPrefix,"SendCodeGuardSetting", params, sendToOutput);
        if (programNextLevel != null) {
            programNextLevel.SendCodeGuardSetting(Setting);
        }
        logAssist.postMethodLog(logPrefix,"SendCodeGuardSetting", "None", sendToOutput);
    }

    @Override
    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {
        if (programNextLevel != null) {
            programNextLevel.SignalTest(Buf, Polarity, Tries);
        }
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        // params is null because the method takes no arguments.
        logAssist.preMethodLog(logPrefix,"endOfOperations", null, sendToOutput);
        if (programNextLevel != null) {
            programNextLevel.endOfOperations();
        }
        logAssist.postMethodLog(logPrefix,"endOfOperations", "None", sendToOutput);
    }

    @Override
    public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException {
        HashAlg retVal = null;
        ArrayList<Object> params = new ArrayList<Object>();
        // The transfer list object itself is logged as the single parameter.
        params.add(transfers);
        logAssist.preMethodLog(logPrefix,"calculateMemoryHashes", params, sendToOutput);
        if (programNextLevel != null) {
            retVal = programNextLevel.calculateMemoryHashes(transfers);
        }
        // Logs the HashAlg about to be returned, which is null without a next level.
        logAssist.postMethodLog(logPrefix,"calculateMemoryHashes", retVal, sendToOutput);

        return retVal;
    }

    //-------
    //Next level implementation
    //-------
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        // An argument that is not an RI4ProgramInterface is rejected before any field changes;
        // null detaches the next level.
        if ((nextLevel != null) && (!(nextLevel instanceof RI4ProgramInterface))) {
            throw new IllegalArgumentException();
        }
        programNextLevel = (RI4ProgramInterface) nextLevel;
        this.nextLevel = nextLevel;

    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        // Returns this wrapper itself as the level's provider.
        return this;
    }



}
