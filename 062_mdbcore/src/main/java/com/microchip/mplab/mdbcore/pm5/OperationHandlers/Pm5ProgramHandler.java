/*
 * Adapts the generic RI4 program handler to a PM5 tool that always programs in PTG mode.
 * handleProgrammerToGo first validates the environment location. It then either reuses an existing
 * environment after a version and device check, or creates a new one with the assembly's buffer
 * checksum. It may send the environment to the tool, and finally hands over to the base class.
 * While in PTG mode, PgmInt holds what PTGHandler.createPTGHandler builds from a new
 * Pm5PtgHandler, and the unwrapped interface waits in storePgmInt. Reads that are not internal go
 * through a temporary hex file loaded by the assembly's Loader, and verify operations are sent to
 * the tool as writes.
 */
package com.microchip.mplab.mdbcore.pm5.OperationHandlers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.Pm5EnvironmentInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Pm5Environment;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.ProgramHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGException;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGHandler;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.pm5.Pm5Messages;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5ProgrammerToGoProvider;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4ProgramInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5DataProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5EnvData;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentHandler;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentHandlerFactory;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentDetails;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Exceptions;

/* This is the "Implementation" portion of the Program Handler */
public class Pm5ProgramHandler extends ProgramHandler  {

    /**
     * Same object as the base class's Data, cast once in the constructor so PM5 environment
     * details can be read without repeated casts; construction fails with a ClassCastException if
     * Data is not a Pm5DataProvider.
     */
    protected Pm5EnvData pm5EnvData;
    /**
     * Passed to the environment handler by sendEnvironment; its setEnvironmentInfo has an empty
     * body.
     */
    protected Pm5Environment pm5Environemnt = new MyPm5EnvironmentProvider();
    protected Pm5RI4ProgramInterfaceProvider rawPgmProvider;  // provides reference to Pgm before being wrapped by the ptg
    protected Pm5ProgrammerToGoProvider rawPtgProvider;
    /**
     * Directory of the project assembly, set in the constructor; ReadDevice places its temporary
     * hex file here.
     */
    protected String projectDir = "";

    public Pm5ProgramHandler(RI4ProgramInterface RPgm, RI4DataInterface RData, MemoryHandler MH
            , Pm5RI4ProgramInterfaceProvider pgm
            , Pm5ProgrammerToGoProvider ptg) throws RIExceptions {
        super(RPgm, RData, MH);
        projectDir = RData.GetAssembly().GetDirectory();
        this.pm5EnvData = (Pm5DataProvider)this.Data;
        this.rawPgmProvider = pgm;
        this.rawPtgProvider = ptg;
        TExMed.setCustomToolpackRelease(RData.getToolPackRelease());
    }

    @Override
    public void ProgramDevice(ArrayList<MemRegionAndData> writes, Debugger.PROGRAM_OPERATION op) throws RIExceptions {
        // The requested operation is discarded, so every programming request runs as
        // PROGRAMMER_TO_GO. downloadEnvironment runs only after the base call returns without
        // throwing.
        op = Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO;
        super.ProgramDevice(writes, op);
        downloadEnvironment();
    }
    @Override
    public void setProgrammerToGodMode(boolean inPTG, boolean readOperation) {
        try {
            this.inProgrammerToGoMode = inPTG;
            if (inPTG) {
                this.storePgmInt = this.PgmInt;
                // Keeps the unwrapped interface in storePgmInt so that leaving PTG mode can
                // restore it. A PTGException is reported and clears the mode flag, because wrapping
                // failed.
                this.PgmInt = PTGHandler.createPTGHandler(new Pm5PtgHandler(this.pm5EnvData, this.Msgs), this.PgmInt, null, this.Data.GetDeviceName(), this.ptgProvider, this.Data.getToolPackRelease(), readOperation);        // WITH PTG
            } else {
                // Restores only when a stored interface exists, so leaving PTG mode twice, or
                // without having entered it, leaves PgmInt unchanged.
                if (this.storePgmInt != null) {
                    this.PgmInt = this.storePgmInt;
                    this.storePgmInt = null;
                }
            }
        } catch (PTGException e) {
            // PgmInt was not reassigned, because the exception came from createPTGHandler before
            // the assignment, so it still holds the unwrapped interface.
            this.inProgrammerToGoMode = false;
            this.storePgmInt = null;
            Exceptions.printStackTrace(e);
        }
    }
    
    
    @Override
    public void BlankCheckDevice() throws RIExceptions {
        try {
            // The success message is printed only when SendOperation returns; a controller
            // exception skips it and goes to the RI4 exception handler instead.
            this.PgmInt.SendOperation(new OperationInfo(null, OperationInfo.Operation.blankcheck));
            this.Msgs.OutputMessage(Msgs.GetString("DEVICE_IS_BLANK"), false);
        } catch (RI4ControllerException RIEx) {
            this.Data.GetRI4ExHandler().HandleControllerExceptionEx(RIEx);
        }
    }
    
    @Override
    public ArrayList<TransferInfo> ReadDevice(ArrayList<MemRegionAndData> Reads
            , boolean UpdateMemories, boolean InternalRead, boolean preserveOperation) throws RIExceptions {
        ArrayList<TransferInfo> returnVal = null;
        // Internal reads keep the base behaviour and return its transfer list.
        if (InternalRead) {
            returnVal = super.ReadDevice(Reads, UpdateMemories, InternalRead, preserveOperation);
            return returnVal;
        }
        Loader ldr = this.Data.GetAssembly().getLookup().lookup(Loader.class);
        String hexFilePath = "";
        try {
            // The tool is told where to write the read image before the read operation is sent,
            // and the Loader then loads that file; for a project in /work/app the image goes to
            // /work/app/temp.hex. On this path the method returns null.
            hexFilePath = this.projectDir +"/temp.hex";
            this.rawPgmProvider.setHexFileForRead(hexFilePath);

            this.PgmInt.SendOperation(new OperationInfo(null, OperationInfo.Operation.read));
            ldr.Load(hexFilePath);
        } catch (LoadException ex) {
            Exceptions.printStackTrace(ex);
        } catch (RI4ControllerException RIEx) {
            this.Data.GetRI4ExHandler().HandleControllerExceptionEx(RIEx);
        } finally {
            // Runs after success or failure, so removal of the temporary file is attempted whether
            // or not the read and load worked; the guard covers a path that was never assigned.
            if (!hexFilePath.isEmpty()) {
                File f = new File(hexFilePath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        return returnVal;
    }

    /**
     * True only when the environment data is a Pm5DataProvider that asks to load an existing
     * environment; any other data type yields false.
     */
    private boolean getLoadExisting() {
        boolean retVal = false;
        if (this.pm5EnvData instanceof Pm5DataProvider) {
            if (((Pm5DataProvider)this.pm5EnvData).loadExistingEnvironment()) {
                retVal = true;
            }
        }
        return retVal;
    }
    @Override
    protected void handleProgrammerToGo() throws RIExceptions {
        try {
            // Order matters: the location is validated first, then the Pm5PtgHandler is set up
            // either to reuse or to build the image, and only then does the base class run its PTG
            // step. Any RIExceptions along the way prints PROGRAMMING_FAILED and is rethrown
            // unchanged.
            this.validateEnvironment();
            if (getLoadExisting()) {
                // skip creation
                if (this.PgmInt instanceof Pm5PtgHandler) {
                    ((Pm5PtgHandler)this.PgmInt).setavoidImageCreation(true, this.pm5EnvData.getPM5EnvironmentDetails().getPtgName());
                }
                // Reusing an environment still requires it to match the expected version and the
                // current device.
                this.isEnvironmentCompatible();

            } else {
                // create the environment
                ((Pm5PtgHandler)this.PgmInt).setPTGDirectory(this.pm5EnvData.getPM5EnvironmentDetails().getPtgName());
                // The creation branch casts PgmInt without a type check, so PgmInt must be a
                // Pm5PtgHandler here. The assembly's buffer checksum is handed to that handler,
                // which writes it as JSON into the PTG directory when collecting external files.
                Checksum cs = this.Data.GetAssembly().lookup(Checksum.class);
                ((Pm5PtgHandler)this.PgmInt).setChecksumValue(cs.getBufferChecksum());
                this.createEnvironment();
            }
            // Sending is optional and follows the data's SendPTGImageToTool flag.
            if (this.Data.getSendPTGImageToTool()) {
                this.sendEnvironment();
            }
            super.handleProgrammerToGo();
        } catch (RIExceptions riEx) {
            this.Msgs.OutputErrorMessage(Msgs.GetString("PROGRAMMING_FAILED"), false);
            throw riEx;
        }
    }
    protected void validateEnvironment() throws RIExceptions {

        // An empty location, or one containing the default-option text, is rejected with a MAJOR
        // error before any environment work starts.
        Pm5EnvironmentDetails pm4Details = this.pm5EnvData.getPM5EnvironmentDetails();
        if (pm4Details.getEnvLocation().isEmpty() ||
                pm4Details.getEnvLocation().contains(Pm5Messages.getStringDirectly("DEFAULT_ENVIRONMENT_OPTION"))) {
            throw new RIExceptions(String.format(Msgs.GetString("INVALID_ENV_DIRECTORY"), ""), RIExceptions.Type.MAJOR);
        }
    }

    protected void createEnvironment() throws RIExceptions {

        EnvironmentHandler envHandler = EnvironmentHandlerFactory.getEnvironmentCreator();
        String errorMsg = "";
        // Both failure kinds are reduced to a message string, so one MAJOR RIExceptions prefixed
        // with FAILED_CREATING_ENV reports either; for Pm5EnvironmentException the inner
        // exception's message is used.
        try {
            envHandler.createEnvironment((Pm5EnvData) this.Data);
        } catch (IOException ex) {
            errorMsg = ex.getLocalizedMessage();
        } catch (Pm5EnvironmentException pm5Ex) {
            errorMsg = pm5Ex.getInnerException().getLocalizedMessage();
        }

        if (!errorMsg.isEmpty()) {
            throw new RIExceptions(Msgs.GetString("FAILED_CREATING_ENV") + errorMsg, RIExceptions.Type.MAJOR);
        }
    }

    /**
     * check environment version & associated device. IF not ok throw exception,
     * ELSE return
     * @throws com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions
     */
    protected void isEnvironmentCompatible() throws RIExceptions {
        EnvironmentHandler envHandler = EnvironmentHandlerFactory.getEnvironmentCreator();

        String envLoc = this.pm5EnvData.getPM5EnvironmentDetails().getEnvLocation();
        // check version
        try {
            // The version must equal 1.0 exactly as a double, so 1.1 or 2.0 fails with
            // INVALID_ENV_VERSION. The device name must match GetDeviceName exactly, case
            // included. An IOException from either lookup becomes CANT_GET_ENV_VERSION, while the
            // RIExceptions thrown here pass through the catch untouched.
            double version = envHandler.getVersion(envLoc);
            double reqVer = 1.0;
            if (version != reqVer) {
                throw new RIExceptions(String.format(Msgs.GetString("INVALID_ENV_VERSION")
                        , envLoc, version
                        , reqVer), RIExceptions.Type.MAJOR);
            }
            String device = envHandler.getDevice(envLoc);
            if (!device.equals(this.Data.GetDeviceName())) {
                throw new RIExceptions(String.format(Msgs.GetString("INVALID_ENV_DEVICE")
                        , envLoc, device
                        , this.Data.GetDeviceName()), RIExceptions.Type.MAJOR);
            }
        } catch (IOException ex) {
            throw new RIExceptions(String.format(Msgs.GetString("CANT_GET_ENV_VERSION")
                    , envLoc), RIExceptions.Type.MAJOR);
        }
    }

    protected void sendEnvironment() throws RIExceptions {

        EnvironmentHandler envHandler = EnvironmentHandlerFactory.getEnvironmentCreator();
        String errorMsg = "";
        try {
            // The environment object passed is the inner provider, not rawPtgProvider. Failures
            // are folded into one MAJOR error that names the environment location, followed by the
            // cause's message.
            envHandler.sendEnvironment(this.pm5Environemnt, this.pm5EnvData.getPM5EnvironmentDetails());
        } catch (IOException ex) {
            errorMsg = ex.getLocalizedMessage();
        } catch (Pm5EnvironmentException pm5Ex) {
            errorMsg = pm5Ex.getInnerException().getLocalizedMessage();
        }

        if (!errorMsg.isEmpty()) {
            throw new RIExceptions(String.format(Msgs.GetString("FAILED_SENDING_ENVIRONMENT")
                    , this.pm5EnvData.getPM5EnvironmentDetails().getEnvLocation())
                    + errorMsg, RIExceptions.Type.MAJOR);
        }
    }

    /**
     * Empty hook, run at the end of ProgramDevice after the base programming call succeeds.
     */
    protected void downloadEnvironment() throws RIExceptions {
    }

    protected boolean removeExternalRangesfromPtgPgm() {
        // if program ranges are specified by the user then they SHOULD NOT be ignored/removed
        return this.Data.GetAutoCalculateRanges();
    }

    // no-op hooks
    protected void displayOperationRanges(ArrayList<MemRegionAndData> writes, RI4DataInterface data) {
    }
    protected void CheckForSSPConflicts(Collection<MemRegionAndData> Ranges) throws RIExceptions {
    }

    /**
     * Sends a verify operation to the tool as a write operation.
     *
     * @param OpInfo
     * @throws RI4ControllerException
     */
    @Override
    protected void SendOperationDirect(OperationInfo OpInfo) throws RI4ControllerException {
        // OpInfo is changed in place, so the caller's object also reads as a write after this
        // call.
        if (OpInfo.GetOperationType().equals(OperationInfo.Operation.verify) ) {
            OpInfo.setOperationType(OperationInfo.Operation.write);
        } 
        super.SendOperationDirect(OpInfo);
    }
     /**
      * The cast needs PgmInt to be a Pm5PtgHandler. The flag makes the next createPTGImage skip
      * printing the areas to program, and that call resets it.
      */
     @Override
    public void VerifyDevice(boolean ShowMessages) throws RIExceptions {
        ((Pm5PtgHandler)this.PgmInt).setForVerify(true);
        super.VerifyDevice(ShowMessages);
    }

    public void setVerifyInsteadOfProgram(boolean verify)  {
        // Forwarded to the raw PTG provider, not to the wrapped PgmInt.
        this.rawPtgProvider.setVerifyInsteadOfProgram(verify);

    }
    
    // PM5 Provider facading implementation
    class MyPm5EnvironmentProvider implements Pm5Environment {
        /**
         * Empty body, so any environment info passed in is dropped.
         */
        @Override
        public void setEnvironmentInfo(Pm5EnvironmentInfo info) throws RI4ControllerException {
        }
    }
    /**
     * Forwards directory names and file transfers to the wrapped ProgrammerToGo, but returns null
     * from getPTGFormatterInterface instead of delegating.
     */
    class MyProgrammerToGo implements ProgrammerToGo {

        ProgrammerToGo composedPtg;
        public MyProgrammerToGo(ProgrammerToGo ptg) {
            this.composedPtg = ptg;
        }
        @Override
        public void setPTGDirectoryName(String name) throws RI4ControllerException {
            this.composedPtg.setPTGDirectoryName(name);
        }
        @Override
        public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException {
            this.composedPtg.sendPTGFile(name, buf);
        }

        @Override
        public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
            return null;
        }
    }
}
