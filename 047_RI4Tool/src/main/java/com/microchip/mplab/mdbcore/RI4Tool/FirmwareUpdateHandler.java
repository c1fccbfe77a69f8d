/*
 * Decides which parts of a fourth-generation debug tool's firmware (bootloader, application, FPGA
 * and FX3 images) to rewrite, and downloads the hex images to the tool. GetUpdateInfo locates the
 * version-list .jam file and fills each Firmware's selected version; it also sets the document
 * locator that DownloadData later reuses, so it must run first when tool-pack reading is off.
 * UpdateFirmware loads the versions reported by the tool and rewrites them to match the USB and
 * user settings. It then updates at most one component per pass, in the order app, boot, fpga,
 * fx3. After an FPGA or FX3 download it re-reads the tool's info and calls itself again, so the
 * remaining parts are checked in later passes.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface.FWUpdateType;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.operation.status.StatusRetriever;
import com.microchip.mplab.mdbcore.RI4Tool.operation.status.StatusRetrieverFactory;
import com.microchip.mplab.mdbcore.RealICETool.RIDocLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIHexFileReader;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.openide.util.Utilities;

public class FirmwareUpdateHandler implements FirmwareUpdateHandlerInterface{

    /**
     * One Firmware per image kind; createFirmware also adds each of these to the firmwares list,
     * so both views share the same objects.
     */
    protected Firmware app;
    protected Firmware boot;
    protected Firmware fpga;
    protected Firmware fx3;

    /**
     * Filled in the order boot, app, fpga, fx3; the bulk version rewrites and the .jam parsing
     * walk it in that order.
     */
    protected List<Firmware> firmwares = new ArrayList<>();

    /**
     * Starts false, so printCurrentFirmwareVersions prints nothing unless this is set to true.
     */
    protected boolean canDisplayFirmwareVersions = false;
    /**
     * Makes the bootloader-skip notice in bootNeedsUpdate appear once per handler instance, not
     * once per pass.
     */
    protected boolean displayedCantUpdateBootMessage = false;

    protected LogQueue lQProvider;

    /**
     * Set to true when a recursive update pass after an FPGA or FX3 download returns false.
     */
    protected boolean printedFinalVersion = false;

    protected RI4DataInterface Data;


    public FirmwareUpdateHandler(RI4DataInterface RIData, RI4ConnectInterface CI) {
        Data = RIData;
        this.lQProvider = this.Data.getLogQueueProvider();
        Msgs = RIData.GetRIMessages();
        this.Connect = CI;

        displayedCantUpdateBootMessage = false;

        // Runs last, so the four Firmware objects exist before any method reads them.
        createFirmware();
    }

    /**
     * Each image is matched in the .jam file by its file name plus a trailing comma. The comma
     * keeps the key from matching a longer name that starts with the same text.
     */
    protected void createFirmware(){
        boot = new Firmware();
        boot.setToolHasFwType(true);
        boot.setFwUpdateType(FWUpdateType.Boot);
        boot.setFileKeyInJam("ice4_boot.hex,");
        boot.setFileName("ice4_boot.hex");
        firmwares.add(boot);

        app = new Firmware();
        app.setToolHasFwType(true);
        app.setFwUpdateType(FWUpdateType.ap);
        app.setFileKeyInJam("ice4_app.hex,");
        app.setFileName("ice4_app.hex");
        firmwares.add(app);

        fpga = new Firmware();
        fpga.setToolHasFwType(true);
        fpga.setFwUpdateType(FWUpdateType.fpga);
        fpga.setFileKeyInJam("ice4_fpga.hex,");
        fpga.setFileName("ice4_fpga.hex");
        firmwares.add(fpga);

        fx3 = new Firmware();
        fx3.setToolHasFwType(true);
        fx3.setFwUpdateType(FWUpdateType.fx3);
        fx3.setFileKeyInJam("ice4_fx3.hex,");
        fx3.setFileName("ice4_fx3.hex");
        firmwares.add(fx3);
    }

    @Override
    public boolean UpdateFirmware(FirmwareInfo FI, String UpdateMessage) throws RIExceptions {
        return updateRI4ToolsFirmware(FI, UpdateMessage);
    }

    /**
     * Returns true when this pass downloaded something or switched the tool to boot mode. Returns
     * false when nothing needed updating or updates are disabled.
     */
    protected boolean updateRI4ToolsFirmware(FirmwareInfo FI, String UpdateMessage) throws RIExceptions {
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:"+EnterFunc +"updateRI4ToolsFirmware(FirmwareInfo, UpdateMessage)", this.lQProvider);
        boolean RetVal = false;

        // Must run before changeCurrentVersionsToControlUpdates, which overwrites the current
        // versions loaded here.
        setCurrentFirmwareVersions(FI);

        boolean InBoot = FI.getBoot();
        // Versions are printed before the disabled check, so they still show when updating is off.
        this.printCurrentFirmwareVersions(InBoot, FI);

        if (isFirwmareUpdateDisabled() || RI4ToolBase.useTestInterfaces){
            Msgs.OutputMessage("Firmware update disabled", true);
            return false;
        }

        // Rewrites current versions so that the NeedsUpdate checks below reflect the USB,
        // do-not-update, manual and default settings rather than only the raw comparison.
        this.changeCurrentVersionsToControlUpdates(FI.isUpdatingBootloaderSupported());

        // Evaluated after the rewrite, so it sees the adjusted application version.
        boolean NoApp = findNoApp();

        // The else-if chain updates at most one component per call. The application comes first
        // because the other images depend on a running app or on boot mode.
        if (appNeedsUpdate(InBoot, NoApp)) {
            RetVal = updateApp(InBoot, RetVal, UpdateMessage);
        } else if (bootNeedsUpdate(FI.isUpdatingBootloaderSupported())) {
            RetVal = updateBoot(RetVal);
        } else if (fpgaNeedsUpdate()) {
            // FPGA and FX3 images are only sent while the application is running; in boot mode the
            // branch only logs and returns false.
            if (InBoot) {
                MPLABLogger.mplog.fine("Can't update the fpga from boot");
            } else {
                if (UpdateMessage != null) {
                    Msgs.OutputMessage(UpdateMessage, true);
                }
                // Status polling runs only around the FPGA download; the finally block stops it
                // even when the download or the nested pass throws.
                try {
                    StartOpStatusPolling();
                    // Downloads the FPGA image, then re-reads the tool info and recurses, so any
                    // FX3 update is handled by the nested pass.
                    RetVal = updateFromApp("UPDATING_FPGA", fpga);
                    if (RetVal == false) {
                        printedFinalVersion = true;
                    }
                } finally {
                    StopStatusPolling();
                }
            }
        } else if (fx3NeedsUpdate()) {
            if (InBoot) {
                MPLABLogger.mplog.fine("Can't update the fx3 from boot");
            } else {
                if (UpdateMessage != null) {
                    Msgs.OutputMessage(UpdateMessage, true);
                }
                RetVal = updateFromApp("UPDATING_FX3", fx3);
                if (RetVal == false) {
                    printedFinalVersion = true;
                }
            }
        }
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:"+ExitFunc +"updateRI4ToolsFirmware(FirmwareInfo, UpdateMessage)", this.lQProvider);
        return RetVal;
    }

    /**
     * A version missing from the tool info (null) leaves that component's current version
     * untouched.
     */
    protected void setCurrentFirmwareVersions(FirmwareInfo FI) {
        if (boot.getToolHasFwType() && (FI.getBootVersion() != null)){
             boot.setCurrentVersionInTool(FI.getBootVersion());
        }

        if (app.getToolHasFwType() && (FI.getApVersion() != null)){
             app.setCurrentVersionInTool(FI.getApVersion());
        }

        if (fpga.getToolHasFwType() && (FI.getFpgaVersion() != null)){
             fpga.setCurrentVersionInTool(FI.getFpgaVersion());
        }
        if (fx3.getToolHasFwType() && (FI.getEzUsbFx3Version() != null)){
            fx3.setCurrentVersionInTool(FI.getEzUsbFx3Version());
        }
    }


    protected void StartOpStatusPolling() {
        StatusRetriever sr = StatusRetrieverFactory.getStatusRetriever();
        if (sr != null) {
            sr.Start();
        }
    }

    protected void StopStatusPolling() {
        StatusRetriever sr = StatusRetrieverFactory.getStatusRetriever();
        if (sr != null) {
            sr.Stop();
        }
    }

    /**
     * In boot mode only the bootloader line is printed. In app mode it prints the app version,
     * then boot, FPGA, FX3, PCB, script and, when tool-pack reading is on, the tool-pack version.
     */
    public void printCurrentFirmwareVersions(boolean InBoot, FirmwareInfo FI) {
        if(!canDisplayFirmwareVersions) {
            return;
        }

        String connectingTo = null;
        if(Data.getIsUsb()) {
            connectingTo = "\n" + String.format(Msgs.GetString("CONNECTING_TO"), "USB");
        }else {
            connectingTo = "\n" + String.format(Msgs.GetString("CONNECTING_TO"), "Network");

        }
        Msgs.OutputMessage(connectingTo, false);

        Msgs.OutputMessage(String.format("Currently loaded versions:"), true);

        // version is taken from whichever mode the tool is in, so the first line always names the
        // running firmware.
        VersionDesc version = InBoot ? FI.getBootVersion() : FI.getApVersion();
        String currentToolModeVersion = (InBoot ? Bundle.strBootVer() : Bundle.strAppVer())
                + version.toString();
        Msgs.OutputMessage(currentToolModeVersion, false);
        if (!InBoot) {
            printFwVersion(Bundle.strBootVer(), boot, FI.getBootVersion());
            printFwVersion(Bundle.strFpgaVer(), fpga, FI.getFpgaVersion());
            printFwVersion(Bundle.strFx3Ver(), fx3, FI.getEzUsbFx3Version());
            printPcbVersion(FI, Bundle.strPcbVer());
            printScriptVersion(FI, Bundle.strScriptVer(), Bundle.strScriptBuildNum());
            if (MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
                printToolPackVersion(Bundle.strToolPackVer());
            }
        }
    }

    /**
     * Components the tool lacks print nothing; a missing version prints a "No <type> version
     * available" line instead.
     */
    protected void printFwVersion(String strFw, Firmware fw, VersionDesc version)
    {
        if (fw.getToolHasFwType()){
            if (version == null) {               
                Msgs.OutputMessage("No " + fw.getFwUpdateType().toString() + " version available", false);
            } else {
                Msgs.OutputMessage(strFw + version.toString(), false);
            }
        }
    }

    protected void printScriptVersion(FirmwareInfo FI, String strScriptVer, String strScriptBuildNum)
    {
        VersionDesc version = FI.getScriptVer();
        if (version != null) {
            String scripts = strScriptVer + version.toString();
            Msgs.OutputMessage(scripts, false);
            String scriptCommitID = FI.getScriptCommitID();
            // A missing commit ID prints as "N/A".
            String buildNumber = String.format("%s%s", strScriptBuildNum, scriptCommitID == null ? "N/A" : scriptCommitID);
            Msgs.OutputMessage(buildNumber, false);
        }
    }


    /**
     * Only the exact string "true" enables the PCB line; because equals is case-sensitive, a
     * property value of "TRUE" turns it off. It defaults to "true" when the property is unset.
     */
    public static boolean isShowPcbVersionFeatureEnabled() {
        return System.getProperty("com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandler.showFirmwareVersion", "true").equals("true");
    }

    protected void printPcbVersion(FirmwareInfo FI, String strPcbVersion)
    {
        if (! isShowPcbVersionFeatureEnabled()){
            return;
        }
        int pcbVersion = FI.getPCB_ID();
        // Integer.MIN_VALUE marks a tool that reported no PCB ID, so no line is printed.
        if (pcbVersion == Integer.MIN_VALUE){
            return;
        }
        Msgs.OutputMessage(strPcbVersion + Integer.toString(pcbVersion), false);
    }

    protected void printToolPackVersion(String strToolPackVer)
    {
        String toolPackVersion = this.Data.getToolPackRelease().getVersion();
        // The user-selected suffix is added only when a specific pack is chosen and its version is
        // known.
        if(this.Data.useFWFromSpecificToolPack() && toolPackVersion != null) {
            toolPackVersion += " " + Msgs.GetString("USER_SELECTED_TOOL_PACK");
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:tool pack info: " + toolPackVersion, this.lQProvider);
        }
        Msgs.OutputMessage(String.format("%s%s", strToolPackVer, toolPackVersion), false);
    }

    /**
     * Over a network link no firmware is written. The notice is shown only if something would have
     * been updated, and then current versions are set equal to the selected ones. Over USB the
     * do-not-update, manual and default settings are checked in that order, and the first one that
     * applies is used.
     */
    void changeCurrentVersionsToControlUpdates(boolean canUpdateBoot) {

        if (!Data.getIsUsb()) {
            // Called before the rewrite, so it compares the real tool versions; through
            // bootNeedsUpdate it may also print the bootloader-skip notice.
            if (toolNeedsUpdate(canUpdateBoot)) {
                Msgs.KeyOutputStandardMessage("FIRMWARE_UPDATE_DISABLED_FOR_NOT_USB", true);
            }
            changeVersionsForDontUpdateFW();
        } else {
            if (Data.getDontUpdateFW()) {
                changeVersionsForDontUpdateFW();
            } else if (!Data.GetUseDefaultFirmware()) {
                changeVersionsForManualUpdate();
            } else {
                changeVersionsForDefaultUpdate();
            }
        }
    }

    protected boolean toolNeedsUpdate(boolean canUpdateBoot) {
        return ! app.getSelectedVersion().isEqual(app.getCurrentVersionInTool()) ||
                fpgaNeedsUpdate() || fx3NeedsUpdate() ||
                bootNeedsUpdate(canUpdateBoot);
    }

    /**
     * Sets every current version to a copy of its selected version, so the isEqual-based checks
     * for app, FPGA and FX3 see no difference.
     */
    private void changeVersionsForDontUpdateFW() {
        firmwares.stream().forEach( firmware -> firmware.setCurrentVersionInTool(firmware.getSelectedVersion().Clone()));
    }

    /**
     * Only non-boot components whose selected version IsNewer than the tool's get current reset to
     * 0.0.0. That forces their isEqual check to fail, unless the selected version is itself 0.0.0.
     */
    private void changeVersionsForManualUpdate() {
        firmwares.stream().filter( fw -> fw.getToolHasFwType())
                          .filter( fw -> fw.getFwUpdateType() != FWUpdateType.Boot)
                          .filter( fw -> fw.getSelectedVersion().IsNewer(fw.getCurrentVersionInTool()))
                          .forEach( firmware -> firmware.setCurrentVersionInTool(new VersionDesc((byte) 0, (byte) 0, (byte) 0)));
    }

    /**
     * Every non-boot component that differs from its selected version in either direction is reset
     * to 0.0.0. For example, an FPGA that is at 2.1.0 with 2.0.5 selected is still rewritten.
     */
    private void changeVersionsForDefaultUpdate() {
        firmwares.stream().filter( fw -> fw.getToolHasFwType())
                          .filter( fw -> fw.getFwUpdateType() != FWUpdateType.Boot)
                          .filter( fw -> ! fw.getCurrentVersionInTool().isEqual(fw.getSelectedVersion()))
                          .forEach(firmware -> firmware.setCurrentVersionInTool(new VersionDesc((byte) 0, (byte) 0, (byte) 0))); //some dummy values
    }

    /**
     * A version of -1.-1.-1 is taken to mean no application is loaded. A byte read as 0xFF would
     * appear as -1 here.
     */
    protected boolean findNoApp() {
        boolean NoApp = false;

        if ((app.getCurrentVersionInTool().major == -1) &&
                (app.getCurrentVersionInTool().minor == -1) &&
                (app.getCurrentVersionInTool().revision == -1)) {
            NoApp = true;
        }
        return NoApp;
    }

    protected boolean appNeedsUpdate(boolean InBoot, boolean NoApp)
    {
        // Boot mode or a missing app always forces an application update; otherwise the update
        // happens only when a selected version exists and differs from the current one.
        boolean retVal = (InBoot || NoApp || ((app.getSelectedVersion() != null) && (!app.getCurrentVersionInTool().isEqual(app.getSelectedVersion()))));
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:appNeedsUpdate returned " + Boolean.toString(retVal), this.lQProvider);
        return retVal;
    }


    /**
     * The incoming RetVal is overwritten on every path that returns. When the app is running, the
     * tool is only switched to boot mode and nothing is downloaded, so the image goes out on a
     * later pass made while in boot mode.
     */
    protected boolean updateApp(boolean InBoot, boolean RetVal, String UpdateMessage) throws RIExceptions
    {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:updateApp(boolean, boolean, String)", this.lQProvider);

        if (!InBoot) {
            switchToBoot();
            RetVal = true;
        } else {
            // A tool in boot mode can only receive the app image over USB, and not at all when
            // firmware changes are turned off; both cases throw a MAJOR error.
            if (!Data.getIsUsb()) {
                throw new RIExceptions(Msgs.GetString("IN_BOOT_BUT_NOT_USING_USB"), RIExceptions.Type.MAJOR);
            } else {
                if (Data.getDontUpdateFW()) {
                    MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:RI4Data.doNotChangeFW = true", this.lQProvider);
                    throw new RIExceptions(Msgs.GetString("IN_BOOT_BUT_CANT_UPGRADE"), RIExceptions.Type.MAJOR);
                } else {
                    if (UpdateMessage != null) {
                        Msgs.OutputMessage(UpdateMessage, true);
                    }
                    Msgs.OutputMessage(Msgs.GetString("UPDATING_APP"), false);
                    RetVal = true;
                    // Subclass hook runs just before the app image is sent.
                    preAPUpdate();
                    DownloadData(app);
                }
            }
        }
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:updateApp(boolean, boolean, String)", this.lQProvider);
        return RetVal;
    }

    protected void preAPUpdate() throws RIExceptions{ //hook for subclasses, nothing to do by default
    }

    protected void preBootUpdate() throws RIExceptions{ //hook for subclasses, nothing to do by default
    }

    protected boolean bootNeedsUpdate(boolean canToolUpdateBoot) {
        // The bootloader is compared with IsNewer rather than isEqual, unlike the other
        // components. A tool that cannot update its bootloader gets a notice and a false result.
        boolean needsUpdate = boot.getToolHasFwType() && (boot.getSelectedVersion() != null) && (boot.getCurrentVersionInTool().IsNewer(boot.getSelectedVersion()));
        if (needsUpdate){
            if(canToolUpdateBoot) {
                return true;
            } else{
                if(!displayedCantUpdateBootMessage){
                    Msgs.OutputMessage("Skipping possible bootloader update. If needed, use 'Debug > Hardware Tool Emergency Boot Firmware Recovery' to update bootloader.", true);
                    displayedCantUpdateBootMessage = true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns true once DownloadData completes; download failures surface as exceptions
     * instead.
     */
    protected boolean updateBoot(boolean RetVal)throws RIExceptions
    {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+EnterFunc+"updateBoot(boolean)", this.lQProvider);

        Msgs.OutputMessage(Msgs.GetString("UPDATING_BOOTLOADER"), false);
        preBootUpdate();
        DownloadData(boot);

        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+ExitFunc+"updateBoot(boolean)", this.lQProvider);
        return true;
    }

    protected boolean fpgaNeedsUpdate() {
        return fpga.getToolHasFwType() && (fpga.getSelectedVersion() != null) && (!fpga.getCurrentVersionInTool().isEqual(fpga.getSelectedVersion()));
    }

    /**
     * After sending the image, reads fresh info from the tool and re-enters UpdateFirmware with no
     * message, so the remaining components are checked. If reading the info fails, the exception
     * handler deals with it and false is returned, unless the handler throws.
     */
    protected boolean updateFromApp(String updateMessage, Firmware fw)throws RIExceptions {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+EnterFunc+"updateFromApp(String, Firmware)", this.lQProvider);
        boolean retVal = false;

        Msgs.OutputMessage(Msgs.GetString(updateMessage), false);
        DownloadData(fw);


        try {
            retVal = UpdateFirmware(Connect.GetFirmwareInfo(), null);
        } catch (RI4ControllerException ex) {
            Data.GetRI4ExHandler().HandleControllerException(ex);
        }
        
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+ExitFunc+"updateFromApp(String, Firmware)", this.lQProvider);
        return retVal;
    }

    protected boolean fx3NeedsUpdate() {
        return fx3.getToolHasFwType() && (fx3.getSelectedVersion() != null) && (!fx3.getCurrentVersionInTool().isEqual(fx3.getSelectedVersion()));
    }

    /**
     * Controller errors go to the shared exception handler rather than being thrown from here
     * directly.
     */
    protected void switchToBoot() throws RIExceptions {

        try {

            MPLABLogger.mplog.finer("FIRMWARE_UPDATE Calling EnterFirmwareUpgradeMode");
            Connect.EnterFirmwareUpgradeMode();
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * Finds the version list either in the tool pack or, otherwise, in the tool-data jar or in a
     * user-chosen .jam file. Any failure leaves Doc null and becomes a CANT_FIND_FILE error.
     */
    protected void GetUpdateInfo() throws RIExceptions {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+EnterFunc+ "GetUpdateInfo()", this.lQProvider);
        InputStream Doc = null;
        String DownloadPath;
        String error = "";
        if (Data.GetUseDefaultFirmware()) {
            // An empty path means the default, bundled firmware is used.
            DownloadPath = "";
        } else {
            DownloadPath = Data.GetDownloadFirmwareFile();
        }

        String ToolJarFile = Data.GetToolDataJarFileName();
        String DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);
        DefaultDir = DefaultDir + "/ext/" + ToolJarFile;
        // On Windows a path such as "/C:/mplab/ext/x.jar" loses its leading slash and becomes
        // "C:/mplab/ext/x.jar", so the startsWith check below can match a user path.
        if (DefaultDir.startsWith("/") && Utilities.isWindows()) {
            DefaultDir = DefaultDir.substring(1);
        }
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");

        try {
            // Regular expression for the tool's file prefix followed by an underscore, exactly six
            // digits and ".jam".
            String fileName = Data.GetFWFilePrefix() + "_(\\d{6,6}).jam";
            if (MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
                DocumentAndError result = new DocumentAndError();
                getFileFromToolPack(fileName, result);
                Doc = result.doc;
                error = result.error;
                if (Doc == null) {
                    Msgs.OutputErrorMessage(error, true);
                }
                // After any tool-pack error is printed, error is reset to the file pattern, so the
                // CANT_FIND_FILE message names the pattern.
                error = fileName;
            } else {
                // A user path inside the bundled jar's directory is treated like the default and
                // looked up in the jar.
                if (DownloadPath.isEmpty() || DownloadPath.startsWith(DefaultDir)) {
                    DocLocator = new MPLABDocumentLocator();
                    DocLocator.setJar(ToolJarFile);
                    DocLocator.setFileRegularExpression(fileName);
                    String DocName = DocLocator.findDoc();
                    // findDoc's result is expected as two parts joined by "!" (jar and entry). Any
                    // other shape leaves Doc null.
                    String[] S = DocName.split("!");

                    if ((S != null) && (S.length == 2)) {
                        DocLocator.setFileName(S[1]);
                        Doc = DocLocator.locateDoc();
                    }
                } else {
                    DocLocator = new RIDocLocator();
                    // Splits at the last slash. For example, "C:/fw/tool_123456.jam" gives the
                    // directory "C:/fw" and the file "tool_123456.jam".
                    DocLocator.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));
                    DocLocator.setFileName(DownloadPath.substring(DownloadPath.lastIndexOf("/") + 1));
                    Doc = ((RIDocLocator) DocLocator).locateDoc();
                }

                if (DownloadPath.isEmpty()) {
                    error = DefaultDir;
                } else {
                    error = DownloadPath;
                }
            }
        } catch (Exception Ex) {
            Doc = null;
        }

        if (Doc == null) {
            throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE"), error), RIExceptions.Type.MAJOR);
        }

        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:Parsing file " + DownloadPath + " for firmware updates", this.lQProvider);

        parseSelectedVersionsFromJamFile(Doc);

        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+ExitFunc + "GetUpdateInfo()", this.lQProvider);
    }

    /**
     * result.error is set only when the pack lacks the file; on success it keeps whatever value it
     * had.
     */
    private void getFileFromToolPack(final String regExpOfJamFileName, final DocumentAndError result) {
        result.doc = null;
        result.doc = this.Data.getToolPackRelease().getDocument(regExpOfJamFileName);
        if (result.doc == null) {
            result.error = String.format(Msgs.GetString("FILE_NOT_FOUND_IN_SPECIFIC_PACK"), regExpOfJamFileName, this.Data.getPlatformName(), this.Data.getToolPackRelease().getVersion());
        }
    }

    /**
     * Delegates to the RI4 parser and always returns null.
     */
    protected InputStream parseSelectedVersionsFromJamFile(InputStream stream) throws RIExceptions {       
        ri4ParseSelectedVersionsFromJamFile(stream);
        return null;
    }


    protected void ri4ParseSelectedVersionsFromJamFile(InputStream stream) throws RIExceptions {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+EnterFunc +"ri4ParseSelectedVersionsFromJamFile()", this.lQProvider);

        // Reads the whole stream first, so each firmware kind can search all lines.
        List<String> readLines = new BufferedReader(new InputStreamReader(stream)).lines().collect(Collectors.toList());
        readLines.forEach(line -> MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:Jame file line = " + line, this.lQProvider));
        Optional<String> matchedLine;
        for (Firmware fw : firmwares) {
            if (fw.getToolHasFwType()) {
                // Uses the first line that starts with the component's key. A component with no
                // matching line keeps its previous selected version.
                matchedLine = readLines.stream().filter(line -> line.startsWith(fw.getFileKeyInJam())).findFirst();
                if(matchedLine.isPresent())
                    parseSelectedVersionForFw(matchedLine.get(), fw);
            }
        }
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+ExitFunc + "ri4ParseSelectedVersionsFromJamFile()", this.lQProvider);
    }

    /**
     * Reads three two-digit hex fields right after the key. For example, "ice4_app.hex,01020A"
     * gives 1.2.10. A field of "FF" is cast to the byte -1. A line with fewer than six characters
     * after the key throws from substring, and a non-hex field throws NumberFormatException.
     */
    protected void parseSelectedVersionForFw(String Line, Firmware fw) throws NumberFormatException {
        VersionDesc VD = new VersionDesc((byte) 0, (byte) 0, (byte) 0);

        String Temp = Line.substring(fw.getFileKeyInJam().length());

        VD.major = (byte) Integer.parseInt(Temp.substring(0, 2), 16);
        VD.minor = (byte) Integer.parseInt(Temp.substring(2, 4), 16);
        VD.revision = (byte) Integer.parseInt(Temp.substring(4, 6), 16);
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Selected firmware version for "+ fw.getFwUpdateType().toString() + " = " + VD.toString(), this.lQProvider);

        fw.setSelectedVersion(VD);
    }

    protected void DownloadData(Firmware firmware) throws RIExceptions {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+EnterFunc+"DownloadData()", this.lQProvider);
        String FileName = "";
        try {
            // One-element array that GetByteSize fills with the image's start address, because
            // Java has no out-parameters.
            int[] StartAddr = new int[1];

            FileName = firmware.getFileName();

            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Downloading firmware from file " + FileName, this.lQProvider);
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Downloading firmware type " + firmware.getFwUpdateType().toString(), this.lQProvider);

            // Two separate streams are opened: one is read through to measure the image and the
            // other supplies the bytes.
            InputStream docForLength = null;
            InputStream docForData = null;

            if (MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
                DocumentAndError result = new DocumentAndError();
                getFileFromToolPack(FileName, result);
                docForLength = result.doc;
                if (docForLength == null) {
                    Msgs.OutputErrorMessage(result.error, true);
                }
                getFileFromToolPack(FileName, result);
                docForData = result.doc;
            } else {
                // Clearing the regular expression makes the locator look up the exact hex file
                // name, in the place GetUpdateInfo pointed it at.
                DocLocator.setFileName(FileName);
                DocLocator.setFileRegularExpression(null);
                docForLength = DocLocator.locateDoc();
                docForData = DocLocator.locateDoc();
            }
  
            RIHexFileReader HFR = new RIHexFileReader(docForLength);

            if (HFR == null) {
                MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:Failed creating RIHexFileReader", this.lQProvider);
                throw new Exception("");
            }
            int Len = HFR.GetByteSize(StartAddr);

            // Reads the inclusive range from start to start + Len - 1. For example, a start of
            // 4096 and a length of 256 read addresses 4096 to 4351.
            byte[] Buf = (new RIHexFileReader(docForData)).ReadHexFile(StartAddr, StartAddr[0], StartAddr[0] + Len - 1);

            MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:FIRMWARE_UPDATE SendFirmwareDownload with type = " + firmware.getFwUpdateType().toString(), this.lQProvider);

            Connect.SendFirmareDownload(firmware.getFwUpdateType(), StartAddr[0], Buf);

        } catch (RI4ControllerException RIEx) {
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Received a RI4ControllerException exception while trying to download data: " + RIEx.getLocalizedMessage(), this.lQProvider);
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        } catch (Exception ex) {
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Received an Exception while trying to download data: " + ex.getLocalizedMessage(), this.lQProvider);
            throw new RIExceptions(String.format(Msgs.GetString("FAILED_PARSING_FILE"), FileName), RIExceptions.Type.MAJOR);
        }

        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:"+ExitFunc + "DownloadData()", this.lQProvider);
    }

    /**
     * Set by GetUpdateInfo when tool-pack reading is off, and reused by DownloadData.
     */
    MPLABDocumentLocator DocLocator = null;
    protected RI4ConnectInterface Connect = null;
    protected RIMessagesInterface Msgs = null;
    /**
     * Prefixes for entry and exit lines in the diagnostic log.
     */
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandler.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandler.";

    protected boolean useDecimalFWVersions = false;
}
