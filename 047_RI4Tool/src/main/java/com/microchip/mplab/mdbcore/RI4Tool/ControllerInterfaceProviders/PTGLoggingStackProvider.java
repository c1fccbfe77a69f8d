/*
 * Wraps the next stack level's PTG calls with entry and exit logging through LogAssist. Each
 * record is tagged with logPrefix and carries sendToOutput, so one flag decides whether records
 * also go to output. Calls are forwarded to ptgNextLevel, which setNextLevelProvider must set
 * first; until then calls only log, where they log at all, and getters return null. A logged
 * method writes its pre-call record, forwards the call, then writes its post-call record. If the
 * next level throws, the post-call record is skipped and the exception propagates.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller stack level that logs calls of the PTG interface before and
 * after passing them on to the next level.
 */
public class PTGLoggingStackProvider implements ProgrammerToGo, ControllerStackProvider {

    private ControllerStackProvider nextLevel;
    /**
     * Same object as nextLevel, held under the ProgrammerToGo type so calls can be forwarded
     * without a cast; setNextLevelProvider sets both together.
     */
    ProgrammerToGo ptgNextLevel;
    LogAssist logAssist;

    protected final String ptgLogPrefix = "GEN4_PTG_INT_LOG";
    /**
     * Built from ptgLogPrefix, so every record of this class is tagged
     * "GEN4_TO_CONTROLLER_LOG:GEN4_PTG_INT_LOG".
     */
    protected final String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + ptgLogPrefix;

    /**
     * Passed unchanged to every LogAssist call and set only by the constructor.
     */
    protected boolean sendToOutput = false;


    public PTGLoggingStackProvider(LogAssist la,boolean output) {
        logAssist = la;
        sendToOutput = output;
    }

    //------
    //implementation of ProgrammerToGo
    //------
    @Override
    public void enabledPTG(boolean enable) throws RI4ControllerException {
        // Forwarded without any log record, unlike most methods here.
        if (ptgNextLevel != null) {
            ptgNextLevel.enabledPTG(enable);
        }
    }

    @Override
    public void setPTGDirectoryName(String name) throws RI4ControllerException {

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(name);
        logAssist.preMethodLog(logPrefix,"setPTGDirectoryName", params, sendToOutput);
        if (ptgNextLevel != null) {
            ptgNextLevel.setPTGDirectoryName(name);
        }
        logAssist.postMethodLog(logPrefix,"setPTGDirectoryName", "none", sendToOutput);
    }

    @Override
    public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(name);
        // Only the byte count is logged, not the contents. buf must be non-null because its length
        // is read before the call is forwarded.
        params.add("Length = " + buf.length);
        logAssist.preMethodLog(logPrefix,"sendPTGFile", params, sendToOutput);
        if (ptgNextLevel != null) {
            ptgNextLevel.sendPTGFile(name, buf);
        }
        logAssist.postMethodLog(logPrefix,"sendPTGFile", "none", sendToOutput);
    }

    @Override
    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
        // Stays null when no next level is set; this getter writes no log records.
        PTGFormatterInterface retVal = null;
        if (ptgNextLevel != null) {
            retVal = ptgNextLevel.getPTGFormatterInterface();
        }
        return retVal;
    }


    @Override
    public List<PtgImageInfo> getPTGImageList() throws RI4ControllerException {
        List<PtgImageInfo> ptginf = null;
        // params is null because the getter takes no arguments. The post-call record shows the
        // returned list, or null when no next level is set.
        logAssist.preMethodLog(logPrefix,"getPTGImageList", null, sendToOutput);
        if (ptgNextLevel != null) {
            ptginf = ptgNextLevel.getPTGImageList();
        }
        logAssist.postMethodLog(logPrefix,"getPTGImageList", ptginf, sendToOutput);
        return ptginf;
    }

    @Override
    public PtgImageInfo getPTGActiveImage() throws RI4ControllerException {
        PtgImageInfo ptginf = null;
        logAssist.preMethodLog(logPrefix,"getPTGActiveImage", null, sendToOutput);
        if (ptgNextLevel != null) {
            ptginf = ptgNextLevel.getPTGActiveImage();
        }
        // Logs the image about to be returned, which is null when no next level is set.
        logAssist.postMethodLog(logPrefix,"getPTGActiveImage", ptginf, sendToOutput);
        return ptginf;
    }

    @Override
    public void setPTGActiveImage(PtgImageInfo img) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(img);
        logAssist.preMethodLog(logPrefix,"setPTGActiveImage", params, sendToOutput);
        if (ptgNextLevel != null) {
            ptgNextLevel.setPTGActiveImage(img);
        }
        logAssist.postMethodLog(logPrefix,"setPTGActiveImage", "none", sendToOutput);
    }

    @Override
    public void deletePTGImage(PtgImageInfo img) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(img);
        logAssist.preMethodLog(logPrefix,"deletePTGImage", params, sendToOutput);
        if (ptgNextLevel != null) {
            ptgNextLevel.deletePTGImage(img);
        }
        logAssist.postMethodLog(logPrefix,"deletePTGImage", "none", sendToOutput);
    }

    @Override
    public void resetPTGProgrammingStatistics(PtgImageInfo img) throws RI4ControllerException {
        // Passes null instead of a parameter list, so img does not appear in the pre-call record.
        logAssist.preMethodLog(logPrefix,"resetPTGProgrammingStatistics", null, sendToOutput);
        if (ptgNextLevel != null) {
            ptgNextLevel.resetPTGProgrammingStatistics(img);
        }
        logAssist.postMethodLog(logPrefix,"resetPTGProgrammingStatistics", "none", sendToOutput);
    }

    //-------
    //Next level implementation
    //-------
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        // Null is accepted and detaches this level; any other object must implement
        // ProgrammerToGo. The check runs before either field changes, so a rejected argument
        // leaves the current next level in place.
        if ((nextLevel != null) && (!(nextLevel instanceof ProgrammerToGo))) {
            throw new IllegalArgumentException();
        }
        ptgNextLevel = (ProgrammerToGo) nextLevel;
        this.nextLevel = nextLevel;

    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        // This level is its own provider, so the stack sees the logging wrapper itself.
        return this;
    }


}
