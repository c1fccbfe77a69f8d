/*
 * Fans each PTG call out to two targets: first the ProgrammerToGo given to the constructor, then
 * the next stack level once setNextLevelProvider has set it. Setters and commands run on both in
 * that order, so an exception from the own instance stops the call before the next level sees it.
 * Getters always query the own instance first. Whenever a next level is attached, its value is
 * returned and the first result is discarded.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

import java.util.List;

/**
 * Controller stack level that passes PTG calls to the tool's own PTG
 * implementation and then to the next level. Values returned by the next
 * level, if there is one, take precedence.
 */
public class PTGToolStackProvider implements ProgrammerToGo, ControllerStackProvider {

    private ControllerStackProvider nextLevel;
    /**
     * Must be non-null, since every method calls it without a check.
     */
    private ProgrammerToGo ptg;

    /**
     * Null until setNextLevelProvider attaches a level; while it is null, only ptg handles calls.
     */
    private ProgrammerToGo ptgNextLevel = null;

    public PTGToolStackProvider(ProgrammerToGo ptg) {
        this.ptg = ptg;
    }

    //------
    //implementation of ProgrammerToGo
    //------
    @Override
    public void enabledPTG(boolean enable) throws RI4ControllerException {
        ptg.enabledPTG(enable);
        if (ptgNextLevel != null) {
            ptgNextLevel.enabledPTG(enable);
        }
    }

    @Override
    public void setPTGDirectoryName(String name) throws RI4ControllerException {
        ptg.setPTGDirectoryName(name);
        if (ptgNextLevel != null) {
            ptgNextLevel.setPTGDirectoryName(name);
        }
    }

    @Override
    public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException {
        ptg.sendPTGFile(name, buf);
        if (ptgNextLevel != null) {
            ptgNextLevel.sendPTGFile(name, buf);
        }
    }

    @Override
    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
        // ptg is queried even when its value will be replaced, so any side effect of that call
        // still happens.
        PTGFormatterInterface retVal = ptg.getPTGFormatterInterface();
        if (ptgNextLevel != null) {
            retVal = ptgNextLevel.getPTGFormatterInterface();
        }
        return retVal;
    }


    @Override
    public List<PtgImageInfo> getPTGImageList() throws RI4ControllerException {
        // Example: if ptg lists two images and the next level lists one, the caller gets the
        // one-image list; with no next level the caller gets the two.
        List<PtgImageInfo> ptginf = ptg.getPTGImageList();
        if (ptgNextLevel != null) {
            ptginf = ptgNextLevel.getPTGImageList();
        }
        return ptginf;
    }

    @Override
    public PtgImageInfo getPTGActiveImage() throws RI4ControllerException {
        PtgImageInfo ptginf = ptg.getPTGActiveImage();
        if (ptgNextLevel != null) {
            ptginf = ptgNextLevel.getPTGActiveImage();
        }
        return ptginf;
    }

    @Override
    public void setPTGActiveImage(PtgImageInfo img) throws RI4ControllerException {
        ptg.setPTGActiveImage(img);
        if (ptgNextLevel != null) {
            ptgNextLevel.setPTGActiveImage(img);
        }
    }

    @Override
    public void deletePTGImage(PtgImageInfo img) throws RI4ControllerException {
        ptg.deletePTGImage(img);
        if (ptgNextLevel != null) {
            ptgNextLevel.deletePTGImage(img);
        }

    }

    @Override
    public void resetPTGProgrammingStatistics(PtgImageInfo img) throws RI4ControllerException {
        ptg.resetPTGProgrammingStatistics(img);
        if (ptgNextLevel != null) {
            ptgNextLevel.resetPTGProgrammingStatistics(img);
        }
    }


    //-------
    //Next level implementation
    //-------
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        // Null detaches the next level. A non-null argument that is not a ProgrammerToGo is
        // rejected before either field changes.
        if ((nextLevel != null) && (!(nextLevel instanceof ProgrammerToGo))) {
            throw new IllegalArgumentException();
        }
        this.nextLevel = nextLevel;
        ptgNextLevel = (ProgrammerToGo) nextLevel;
    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        return this;
    }


}
