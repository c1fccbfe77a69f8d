package com.microchip.mplab.mdbcore.pm5.controller;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentHandlerFactory;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentDetails;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides implementation of the ProgrammerToGo interface for a PM5. This
 * downloads the image and environment to the selected PA.
 *
 */
public class Pm5ProgrammerToGoProvider extends Pm5ControllerBase implements ProgrammerToGo {

    protected ProgrammerToGo controllerPtg;
    /**
     * Files are only collected here; nothing in this class sends them on.
     */
    protected List<Pair<String, byte[]>> ptgFiles = new ArrayList<>();
    protected String ptgDirPath;
    protected String ptgDirName;
    protected boolean programImage = false;
    protected boolean verifyInsteadOfProgram = false;

    /**
     * @param ptg the controller side PTG implementation
     * @param pCom the service interface
     * @param sNum serial number of the PM5
     * @param ipaddress the PM5 address if PM5 is accessed over network
     * @param msgs class for printing messages
     * @param data controller data info
     * @param serviceQueries provider of high level service queries
     */
    public Pm5ProgrammerToGoProvider(ProgrammerToGo ptg, ServiceCom pCom, String sNum,
            String ipaddress, MessageOutput msgs, Pm5ControllerData data,
            ServiceQueries serviceQueries) {
        super(pCom, sNum, ipaddress, msgs, data, serviceQueries);
        this.controllerPtg = ptg;
    }

    @Override
    public void setPTGDirectoryName(String name) throws RI4ControllerException {
        // Only the parent of this path is used when transferring and programming.
        ptgDirPath = name;
        // For example, a name of "/work/img" gives a directory name of "img.ptg".
        ptgDirName = Paths.get(name).getFileName().toString() + ".ptg";
    }

    @Override
    public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException {
        // Duplicate names are kept, because entries are appended without checking.
        ptgFiles.add(new Pair(name, buf));
    }

    /**
     * Enabling transfers the environment only when the unit's active environment id differs from
     * the local CRC, then programs or verifies when requested; disabling does nothing.
     */
    public void enabledPTG(boolean enable) throws RI4ControllerException {
        if (enable) {
            // The CRC check must come first so that an unchanged environment is not sent again.
            if (!doesCRCMatch()) {
                transferImageToPa();
            }
            if (programImage) {
                programImagePa();
            }
        }
    }

    public List<PtgImageInfo> getPTGImageList() throws RI4ControllerException {
        List<PtgImageInfo> ptginf = null;

        return ptginf;
    }

    public PtgImageInfo getPTGActiveImage() throws RI4ControllerException {
        PtgImageInfo ptginf = new PtgImageInfo();

        return ptginf;
    }

    public void setPTGActiveImage(PtgImageInfo img) throws RI4ControllerException {

    }

    public void deletePTGImage(PtgImageInfo img) throws RI4ControllerException {

    }

    public void resetPTGProgrammingStatistics(PtgImageInfo img) throws RI4ControllerException {

    }

    @Override
    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
        return controllerPtg.getPTGFormatterInterface();
    }

    /**
     * Indicates that
     * {@link #programImagePa} should perform a verify instead of a program.
     *
     * @param verify
     */
    public void setVerifyInsteadOfProgram(boolean verify) {
        this.verifyInsteadOfProgram = verify;
    }

    /**
     * Indicates whether the target should be programmed immediately when this
     * PTG is enabled.
     *
     * @param program to sets whether verify/programming should be done
     */
    public void setProgramImage(boolean program) {
        this.programImage = program;
    }

    /**
     * check to see if the environment on the current PA matches the
     * environment to download from the VM
     *
     * @return true if there is a match
     * @throws RI4ControllerException
     */
    protected boolean doesCRCMatch() throws RI4ControllerException {
        try {
            // The id is queried with the PM5 serial number, not the selected PA.
            String id = sQueries.getActiveEnvironmentUniqueId(serialNum);
            Pm5EnvironmentDetails details = cData.getEnvData().getPM5EnvironmentDetails();
            String crc = "";
            try {
                crc = EnvironmentHandlerFactory.getEnvironmentCreator().insertEnvironmentCRC(
                        details.getEnvLocation(), details.getPtgName());
            } catch (IOException ex) {
                // an empty CRC never matches, so the image gets transferred
            }
            // An empty id never matches, even against an empty CRC.
            if (id.isEmpty() || !id.equals(crc)) {
                return false;
            }
            return true;
        } catch (ServiceQueryException ex) {
            messages.displayMessage(ex.getErrorMessage(), true);
            return false;
        }
    }

    /**
     * populate the PA environment with the ptg directory on the vm
     *
     * @throws RI4ControllerException
     */
    private void transferImageToPa() throws RI4ControllerException {
        try {
            // The directory name must have been set first; a null path or a path with no parent
            // makes this throw.
            Path p = Paths.get(ptgDirPath);
            Path parentDir = p.getParent();
            // Only the selected PA receives the environment, so setSelectedPaSerialNum or
            // getProgramAdapter must run first.
            sQueries.transferEnvironmentToSubs(parentDir.toString(), serialNum, new ArrayList<String>(Arrays.asList(selectedPaSerialNum)));
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }

    }

    /**
     * Performs either a program or verify to a PA based on whether
     * {@link #setVerifyInsteadOfProgram(boolean)} is true or false. todo: make
     * this work on a selected target
     *
     * @throws RI4ControllerException
     */
    private void programImagePa() throws RI4ControllerException {
        try {
            Path originalPath = Paths.get(ptgDirPath);
            Path parentPath = originalPath.getParent();

            if (verifyInsteadOfProgram) {
                // Both operations target every sub unit through "all", whatever PA is selected.
                sQueries.verifySubUnitTargets(parentPath.toString(), serialNum, new ArrayList<String>(Arrays.asList("all")));
            } else {
                sQueries.programSubUnitTargets(parentPath.toString(), serialNum, new ArrayList<String>(Arrays.asList("all")));
            }
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }
    }
}
