/*
 * Adapts the shared RIDbgToolBase to the PICkit 3 by overriding its hooks. It fixes the chunk
 * size, version positions and command codes, asks for every operation to be chunked with bracket
 * commands around it, and chooses where firmware images are loaded from. It also handles
 * programmer-to-go mode: on the first firmware query it checks whether the tool holds a stored
 * image and offers to clear it. SetupProgrammerToGo and EnterProgramToGo talk to the tool only
 * when InProgrammerToGo is set. GetEnvironmentInfo gathers versions, a VDD reading and device IDs
 * for display.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.OpDescriptor;
import com.microchip.mplab.mdbcore.RealICETool.PgmToGoInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIDataInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommandInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDocLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIFirmwareDownloader;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.SysVersion;
import com.microchip.mplab.mdbcore.RealICETool.SysVoltages;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("LeakingThisInConstructor")
public class PICkit3DbgToolBase extends RIDbgToolBase {

    /**
     * Values set here overwrite those left by the base constructor; APVerPos and RSVerPos are
     * later passed to the firmware downloader in GetFWDownloader.
     */
    public PICkit3DbgToolBase(RIDbgToolCommandInterface CommandInterface,
            RIMessagesInterface Messages, RIResourceAssemblerInterface ResAssembler) {
        super(CommandInterface, Messages, ResAssembler);
        EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.PICkit3Tool.PICkit3DbgToolBase.";
        ExitFunc = "EXITING: com.microchip.mplab.mdbcore.PICkit3Tool.PICkit3DbgToolBase.";
        APVerPos = 9;
        RSVerPos = 6;
        ToolJarFile = "PICKIT3.jar";
        MaxChunkSize = 1536;
        FPGAIsBinary = false;
        HasFPGA = false;
    }

    @Override
    public boolean Halt() {
        BaseMessages.GetRILogger().fine(EnterFunc + "Halt()");
        // The result does not depend on the tool: once the command is queued, the method reports
        // true.
        RIRunCommand Command = new RIRunCommand(0, true, true, false, (short) 62);
        UpdateRunCommandQueue(Command);
        OutputMessage("HALTING", true);
        BaseMessages.GetRILogger().fine(ExitFunc + "Halt()");
        return true;
    }

    @Override
    protected short GetInitCommCommand() {
        return 45;
    }

    @Override
    protected boolean SendPgmExecB4Program() {
        return false;
    }

    @Override
    protected boolean SendBrackets(boolean Begin) throws RIExceptions {
        boolean RetVal = false;
        // Only a return value of exactly 1 from BracketChunkOp counts as success; any other value
        // gives false.
        if (Commands.BracketChunkOp(Begin) == 1) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    protected boolean NeedToChunkify(OpDescriptor OpDes) {
        // Every operation is split into chunks, whatever its descriptor holds.
        return true;
    }

    @Override
    protected boolean SendOptionsOnlyFirstChunk() {
        boolean RetVal = false;
        // Only the dsPIC33, dsPIC33 light and PIC32 subfamilies send options with the first chunk
        // alone; every other subfamily gets false.
        if ((RIDataBase.GetSubFamily() == FamilyDefinitions.SubFamily.DSPIC33LIGHT) ||
                (RIDataBase.GetSubFamily() == FamilyDefinitions.SubFamily.DSPIC33) ||
                (RIDataBase.GetSubFamily() == FamilyDefinitions.SubFamily.PIC32)) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    protected RIFirmwareDownloader GetFWDownloader(short DaughterBoard) {
        PK3FirmwareDownloader PKFWDl = null;
        MPLABDocumentLocator mdl = null;
        // The default firmware location is built from the path of MPLABDocumentLocator's class
        // plus /ext/ and the jar name. A leading slash is dropped so the prefix can match the
        // normalized download path.
        String DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);
        DefaultDir += "/" + "ext" + "/" + ToolJarFile;
        if ((DefaultDir.startsWith("/"))) {
            DefaultDir = DefaultDir.substring(1);
        }
        String DownloadPath = RIDataBase.GetFirmwareDownloadFilePath();
        // since we are not sure if this will be run on windows or linux..
        // we have to convert paths to the linux version.
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");
        // A download path outside the default location, e.g. "C:\fw\PK3AP.hex" normalized to
        // "C:/fw/PK3AP.hex", makes RIDocLocator read from its folder "C:/fw". An empty path, or
        // one inside the default location, reads from the jar instead.
        if (!DownloadPath.isEmpty()) {
            if (!DownloadPath.startsWith(DefaultDir)) {
                mdl = new RIDocLocator();
                mdl.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));
            } else {
                mdl = new MPLABDocumentLocator();
                mdl.setJar(ToolJarFile);
            }
        } else {
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);
        }
        // The latest application, runtime, FPGA and boot loader file names all come from
        // RIDataBase, each paired with the version position set in the constructor.
        PKFWDl = new PK3FirmwareDownloader(RIDataBase.GetLatestAppFile(false),
                APVerPos, RIDataBase.GetLatestRSFile(false), RSVerPos,
                RIDataBase.GetLatestFPGAFile(false), FPGAVerPos, RIDataBase.GetLatestBootLoaderFile(false),
                mdl, "", PowerMonVerPos, null); // no power monitor; the bootloader comes from mdl too
        return PKFWDl;
    }

    @Override
    protected boolean SendEXTriggerOptions() {
        return true;
    }

    @Override
    protected boolean SendTraceOptions() {
        return true;
    }

    @Override
    protected boolean SendDMAOptions() {
        return true;
    }

    public void AbortOperation() {
        // Only sets the flag; nothing in this class clears or reads AbortIssued.
        AbortIssued = true;
    }

    @Override
    protected long GetRunStatusPollingInterval() {
        return 100;
    }

    @Override
    protected void SetPostAPInitDelay() {
        PostAPInitDelay = 7250;
    }

    //Override to send after OS ver retrieval
    @Override
    protected boolean GetFirmwareInfo(boolean FirstTime) throws RIExceptions {
        boolean RetVal = false;
        // The programmer-to-go check runs only when the base query succeeded and this is the first
        // call; its result then replaces RetVal.
        if ((RetVal = super.GetFirmwareInfo(FirstTime))) {
            if (FirstTime) {
                RetVal = ProgrammerOTGConnect();
            }
        }
        return RetVal;
    }

    //For now we are supporting this for PICkit3 only.
    protected boolean ProgrammerOTGConnect() throws RIExceptions {
        boolean RetVal = true;
        // Runs only on the first connect, and only when MinPrgmrOTGVer.IsNewer reports false for
        // the firmware suite version; otherwise RetVal stays true.
        if ((FirstConnectFlag == true) && !MinPrgmrOTGVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().GetJamVersion())) {
            //Check to see if we are in OTG mode and handle it.  This is the first connect after starting up
            //MDB.
            PgmToGoInfo Info = new PgmToGoInfo(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            // The query must return a positive value and Info must be marked valid before the user
            // is asked about the stored image.
            if (Commands.AreWeInProgrammerToGoMode(Info) > 0) {
                if (Info.GetValid() != 0) {
                    String DisplayStr = String.format(BaseMessages.GetString("IN_PGM_2_GO_MODE"), Info.GetImageName());
                    // Yes/no dialog; 0 means the user declined
                    if (BaseMessages.RaiseDialog(19, "", "",
                            DisplayStr) == 0) {
                        RetVal = false;
                    } else {
                        //They told us to clear the pgmr to go info
                        if (Commands.ClearProgrammerToGoMode() == 0) {
                            //Tool returned error for some reason
                            RetVal = false;
                        } else {
                            // Reached only after the user accepted and the tool reported the
                            // stored image cleared.
                            OutputMessage("NOT_IN_OTG_MODE");
                        }
                    }
                }

            }
        }
        return RetVal;
    }

    //In programmer-to-go mode SSP conflicts are ignored by
    //setting the ignor flags in the OPDesc
    @Override
    protected boolean CheckForSSPConflicts(OpDescriptor OpDes) throws RIExceptions {
        boolean RetVal = false;
        // Setting option bits 4, 5 and 6 replaces the base check entirely, and the method then
        // returns false.
        if (InProgrammerToGo == true) {
            //If we are in OTG mode, then just ignore all SSP pin conflicts
            OpDes.SetOptionBit(4);
            OpDes.SetOptionBit(5);
            OpDes.SetOptionBit(6);
        } else {
            RetVal = super.CheckForSSPConflicts(OpDes);
        }
        return RetVal;
    }

    /**
     * Builds a PgmToGoInfo from current database values and the operation descriptor and sends it
     * to the tool. Returns true only when the tool answers 1, or when InProgrammerToGo is false
     * and nothing is sent.
     */
    public boolean SetupProgrammerToGo(OpDescriptor OD) throws RIExceptions {
        boolean RetVal = false;
        if (InProgrammerToGo == false) {
            //Just return success...they asked us to do work for pgrammertogo but we aren't
            //setup for it.  The caller must be coded to check this.
            RetVal = true;
        } else {
            //AUX memory is not supported in programmer-to-go; ask before dropping it
            if (OD.HasMemType(OpDescriptor.OpDescMemories.Aux)) {
                // Any non-zero dialog answer stops the setup with false; on 0 the aux region bit
                // 512 is cleared and setup goes on without it.
                if (BaseMessages.RaiseDialog(12, "", "", BaseMessages.GetString("NO_AUX_IN_PTG"))
                        != 0) {
                    return false;
                }
                OD.ClearRegionBit(512);
            }
            PgmToGoInfo Info = new PgmToGoInfo(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            Info.SetValid((short) 1);
            Info.SetVersion(PKOnTheGoVersion);
            Info.SetImageName(RIDataBase.GetProgrammerToGoImageName());
            Info.SetAlgNum(RIDataBase.GetAlgType());
            Info.SetOpDescriptor(OD);
            // Fills the power setup held inside Info, so it must run before the info is sent.
            CalculateEmulatorPowerValues(Info.GetEmulatorPowerSetup());
            // Pgm & power 2 go
            if (Commands.SetupProgrammerToGoMode(Info) == 1) {
                RetVal = true;
            }
        }
        return RetVal;
    }

    /**
     * Same pattern as setup: true without sending when InProgrammerToGo is false, otherwise true
     * only when the tool returns 1.
     */
    protected boolean EnterProgramToGo() throws RIExceptions {
        boolean RetVal = false;
        if (InProgrammerToGo == false) {
            //Just return success...they asked us to do work for pgrammertogo but we aren't
            //setup for it.  The caller must be coded to check this.
            RetVal = true;
        } else {
            if (Commands.EnterProgrammerToGoMode() == 1) {
                RetVal = true;
            }
        }
        return RetVal;
    }

    @Override
    protected boolean ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes Type, long StartAddr, int NumBytes, byte[] Buf, boolean DontSendBrackets) throws RIExceptions {
        // The caller has already opened the brackets.
        if (DontSendBrackets) {
            return super.ReadMemoryDirectlyFromTarget(Type, StartAddr, NumBytes, Buf, true);
        }
        boolean RetVal = false;
        boolean BracketsSent = false;
        try {
            // Brackets are closed only if opening succeeded; if opening fails, false is returned
            // and no close is sent.
            if ((RetVal = SendBrackets(true)) == true) {
                BracketsSent = true;
                // RetVal takes the result of the base read once the brackets
                // succeeded.
                RetVal = super.ReadMemoryDirectlyFromTarget(Type, StartAddr, NumBytes, Buf, true);
            }
        } finally {
            // The close runs even when the read throws. A failed close is reported and turns the
            // result to false, even after a good read.
            if (BracketsSent) {
                try {
                    SendBrackets(false);
                } catch (RIExceptions RIEx) {
                    OutputMessage(RIEx);
                    RetVal = false;
                }
            }
        }
        return RetVal;
    }

    @Override
    public Collection<Debugger.ProjectStatusInfo> GetEnvironmentInfo() {

        BaseMessages.GetRILogger().fine(EnterFunc + "GetEnvironmentDisplayInfo()");
        SysVersion SysVer = RIDataBase.GetCurrentFirmwareVersions();
        ArrayList<Debugger.ProjectStatusInfo> RetList = new ArrayList<>();
        // Software version information
        String Group = BaseMessages.GetString("VERSIONS");
        String Category = BaseMessages.GetString("FIRMWARE_SUITE_VER");
        String Value = SysVer.GetJamVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        Category = BaseMessages.GetString("AP_VER");
        Value = SysVer.GetAPVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        Category = BaseMessages.GetString("OS_VER");
        Value = SysVer.GetRSVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        //See if we can get an updated VDD and put it in the list if the tool is
        // connected
        SysVoltages Voltages = new SysVoltages();
        Float Voltage;
        try {
            // Voltages is read only if BeginOperation succeeds; otherwise, or on an RIExceptions,
            // the value held by the new SysVoltages object is shown. EndOperation runs on every
            // path, even when BeginOperation returned false.
            if (BeginOperation()) {
                Commands.GetVoltages(Voltages);
            }
        } catch (RIExceptions ex) {
            //toss it
        } finally {
            EndOperation();
        }
        // Voltages
        Group = BaseMessages.GetString("VOLTAGES");
        // The raw VDD value is scaled by 0.125, e.g. a reading of 40 shows as 5.0.
        Voltage = (float) (Voltages.GetVDD() * .125);
        Value = Voltage.toString();
        Category = BaseMessages.GetString("TOOL_VDD");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        //Device ID information
        Group = BaseMessages.GetString("ENV_ID_GROUP");
        // IDs are shown as lowercase hex without a prefix, e.g. 0x1A2B shows as 1a2b.
        Value = Long.toHexString(ActualDeviceId);
        Category = BaseMessages.GetString("DEVICE_ID");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        Value = Long.toHexString(ActualDevIdRevision);
        Category = BaseMessages.GetString("DEVICE_ID_REVISION");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        BaseMessages.GetRILogger().fine(ExitFunc + "GetEnvironmentDisplayInfo()");
        return RetList;
    }
    /**
     * Compared with the firmware suite version in ProgrammerOTGConnect; the stored-image check
     * runs only when this value is not newer.
     */
    protected RIVer MinPrgmrOTGVer = new RIVer((byte) 0, (byte) 1, (byte) 37, (byte) 16);
    /**
     * Written into PgmToGoInfo as its version by SetupProgrammerToGo.
     */
    protected RIVer PKOnTheGoVersion = new RIVer((byte) 0, (byte) 1, (byte) 0, (byte) 0);
}
