/*
 * Runs the connection sequence between the host and a debug or programming tool and its target. It
 * establishes communication, checks and applies firmware updates, sends power and interface
 * settings, then reads and verifies the target device ID, write-lock state, LVP configuration and
 * serial number. Connect serializes connects per tool through a static mediator shared by every
 * handler, and doConnect runs the steps in a fixed order, routing controller exceptions to the
 * data object's exception handler. Firmware updates run in CheckForFWUpdates, which polls the
 * volatile Upgrading flag while ContinueUpdate advances or ends the update and a Timer task flags
 * a timeout. A switchover guard from the global Lookup brackets each update and may stay open
 * until the surrounding connect finishes. Programmer-to-go (PTG) mode swaps ConnectInt for a PTG
 * handler wrapping the saved interface, and the PTG image calls forward to an optional provider.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.edc.DEVIDs;
import com.microchip.mplab.comm.SwitchoverGuard;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRTargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocolException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.RI4Tool.SecureJtag.SecureJTag;
import com.microchip.mplab.mdbcore.RI4Tool.SecureJtag.SecureJTagException;
import com.microchip.mplab.mdbcore.RI4Tool.SecureJtag.SecureJTagFactory;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4ClassicMidrangeFamily;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGException;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGHandler;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4ToolInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.Debugger.CONNECTION_TYPE;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * This class provides a basic debugger tool connection and should be used to
 * adapt detailed connection processes between ICD and PICKIT programmers. Those
 * may lead to statements which are not hardware independent. Keep it in mind
 * that hardware must be supported in future.
 *
 *
 */
public class ConnectionHandler {

    /**
     * Static, so the value computed by the last SendToolPropertiesInternal call on any instance is
     * seen by every handler. It is set for the dw interface and when the tool reports locked OCD
     * or enabled CRC, and doConnect then skips secure JTAG handling and all device ID, match and
     * write-lock steps.
     */
    private static boolean skipGetDeviceIdInfo = false;
    /**
     * Used only by logFine and logWarning, which also copy each message into the queued
     * diagnostics.
     */
    private static final Logger LOGGER = Logger.getLogger(ConnectionHandler.class.getName());

    /**
     * The Constructor
     *
     * @param RData class containing the name space for this tool
     * @param CI the connect interface to be used to communicate with the tool
     * @param Com an interface to be used to communicate with the tool
     * @throws RIExceptions
     */
    public ConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com) throws RIExceptions {
        ConnectInt = CI;
        Data = RData;
        Msgs = RData.GetRIMessages();
        ri4com = Com;
        CfgBitsChecker = RData.GetAssembly().getLookup().lookup(ConfigBitsCheckerInterface.class);
        PgmHndlr = RData.GetProgramHandler();
        Family = RData.GetFamily();
        // The mdbcs_no_connect system property is read once here, so changing it later has no
        // effect on an existing handler.
        getExtraProperties();
        if (SetPowerInfoLock.isLocked()) {
            SetPowerInfoLock.unlock();
        }
        // connectMediator is static: the first handler creates it and every later one reuses it,
        // registering its own tool serial number so Connect can coordinate connects per tool.
        if (null == connectMediator) {
            connectMediator = new connectAccessMediator();
        }
        connectMediator.register(Com.getToolSerialNumber());
        // LA is set only when Data is an RI4Data; for any other data class it stays null.
        if (Data instanceof RI4Data) {
            LA = ((RI4Data) Data).GetLogAssist();
        }
        // The log queue provider receives the queued diagnostic messages written during firmware
        // updates and switchover handling.
        lQProvider = Data.getLogQueueProvider();
    }

    /**
     * Switches the connect interface into or out of PTG mode.
     *
     * @param inPTG set to true to set in PTG mode
     */
    public void setProgrammerToGodMode(boolean inPTG, boolean readOperation) throws RIExceptions {
        // On entry to PTG mode, the current connect interface is saved and wrapped in a PTG
        // handler. On exit, the saved one is restored. Calling exit twice is harmless because the
        // saved reference is cleared. If handler creation fails, PTG mode is left and ConnectInt
        // is unchanged.
        try {
            inProgrammerToGoMode = inPTG;
            if (inPTG) {
                storeConnectInt = ConnectInt;
                // The provider argument is null here, unlike checkForInPTGMode, which passes
                // ptgProvider; readOperation is handed through to the new handler unchanged.
                ConnectInt = PTGHandler.createPTGHandler(null,
                        null,
                        ConnectInt,
                        Data.GetDeviceName(),
                        null,
                        Data.getToolPackRelease(),
                        readOperation);

            } else {
                if (null != storeConnectInt) {
                    ConnectInt = storeConnectInt;
                    storeConnectInt = null;
                }
            }
        } catch (PTGException ex) {
            inProgrammerToGoMode = false;
            storeConnectInt = null;
            Msgs.OutputErrorMessage(Msgs.GetString("PTG_FAILED_TO_CREATE_IMAGE"), false);
            // Only a controller exception nested inside the PTGException reaches the exception
            // handler; any other cause leaves just the error message printed above.
            Exception ptgEx = ex.getExceptionCause();
            if (ptgEx != null && ptgEx instanceof RI4ControllerException) {
                Data.GetRI4ExHandler().HandleControllerException((RI4ControllerException) ptgEx);
            }
        }
    }

    public void setCom(RI4DbgToolComInterface Com1) {
        ri4com = Com1;
    }

    /**
     * Any value other than true, compared case-insensitively, leaves AvoidConnect at its default
     * false. When true, doConnect stops after reading firmware info and skips the firmware check,
     * tool properties, target power message, LVP check, device ID steps and serial number read.
     */
    private void getExtraProperties() {
        Properties properties = System.getProperties();
        if (properties.containsKey(MDBCS_NO_CONNECT)) {
            String val = properties.getProperty(MDBCS_NO_CONNECT);
            if (val.equalsIgnoreCase("true")) {
                AvoidConnect = true;
                MPLABLogger.mplog.fine("mdbcs_no_connect is present. Avoiding normal connect sequence");
            }
        }
    }

    /**
     * Shorter path than doConnect: it takes no mediator permission, asks no power question and
     * reads no device ID, LVP setting or serial number. Firmware is only checked when the tool
     * reports boot mode; for a self-test connection the update prompt omits the device name and a
     * missing power source in the tool properties step is tolerated. The inner finally ends a
     * deferred switchover guard even when a step throws.
     */
    public void AbbreviatedConnect(CONNECTION_TYPE type) throws RIExceptions {
        MPLABLogger.mplog.fine(EnterFunc + "AbbreviatedConnect()");
        connectMode = type.equals(CONNECTION_TYPE.DEBUGGER) ? RI4ToolBase.ToolMode.Debugger : RI4ToolBase.ToolMode.Programmer;
        RI4ConnectInterface Con = ConnectInt;
        try {
            EstablishConnection();
            FirmwareInfo FI = GetToolInfo();
            checkForInPTGMode(FI);
            try {
                if (FI.getBoot()) {
                    if (type.equals(CONNECTION_TYPE.SELF_TEST)) {
                        CheckForFWUpdates(FI, false /*PrintDeviceName*/, true /*deferSwitchoverGuardEnd*/);
                    } else {
                        CheckForFWUpdates(FI, true /*PrintDeviceName*/, true /*deferSwitchoverGuardEnd*/);
                    }
                }
                SendToolProperties(type);
                handleSecureJTAG();
                // Outside PTG mode the write-lock check always runs; in PTG mode it runs only when
                // PTG is told to program the device.
                if (!inProgrammerToGoMode || Data.getProgrammertoGoProgramDevice()) {
                    CheckForWriteLock(); //PTG use case may have a chip erase at startup so we do not check for write locks.
                }
            } finally {
                endDeferredSwitchoverGuard();
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        MPLABLogger.mplog.fine(ExitFunc + "AbbreviatedConnect()");
    }

    /**
     * Routes controller exceptions to the data object's exception handler instead of letting them
     * propagate; callers that need the raw exception use EstablishConnectionRaw.
     */
    public void EstablishConnection() throws RIExceptions {
        try {
            EstablishConnectionRaw();
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    public void EstablishConnectionRaw() throws RI4ControllerException {
        // ri4com is cast to RI4ComInterface, so the object given to the constructor or setCom must
        // implement it or a ClassCastException is thrown here.
        ConnectInt.EstablishCommunincations((RI4ComInterface) ri4com);
    }

    /**
     * Final so subclasses cannot bypass the mediator. Permission is keyed by tool serial number
     * and device name and uses connectLockTimeout; when it is refused the method returns quietly
     * without connecting or throwing. endConnect is called only when permission was obtained, and
     * it runs even if doConnect throws.
     */
    final protected void Connect(CONNECTION_TYPE type) throws RIExceptions {
        boolean lockObtained = false; 
        try {
            if (connectMediator.getConnectPermission(ri4com.getToolSerialNumber(), 
                                                               Data.GetDeviceName(), 
                                                               connectLockTimeout)) {
                lockObtained = true;
                doConnect(type);
            } 
        } finally {
            if (lockObtained) {
                connectMediator.endConnect(ri4com.getToolSerialNumber());
            }
        }
    }

    /**
     * False when the mediator reports that plug-and-play events for this tool serial number and
     * device should be ignored.
     */
    public boolean canDoPlugNPlay() {
        return !connectMediator.ignorePlugNPlay(ri4com.getToolSerialNumber(), 
                                                              Data.GetDeviceName());
    }

    /**
     * Order matters: PTG handler setup, communication, power approval, firmware info, PTG mode
     * check, then unless AvoidConnect is set: firmware update with a deferred guard, a settle
     * pause after a switchover, tool properties, target power message, LVP check, the device ID
     * loop and the serial number. IsConnected stays false throughout and becomes true only after
     * the try and finally complete without an exception escaping.
     */
    public void doConnect(CONNECTION_TYPE type) throws RIExceptions {
        MPLABLogger.mplog.fine(EnterFunc + "Connect()");
        connectMode = type.equals(CONNECTION_TYPE.DEBUGGER) ? RI4ToolBase.ToolMode.Debugger : RI4ToolBase.ToolMode.Programmer;
        TargetIDInfo TID = null;
        IsConnected = false;
        // Long.MAX_VALUE marks the target ID as unknown until CheckForTargetMatch stores a real
        // value; GetTargetDeviceID stores the same marker when a read fails.
        Data.SetTargetDeviceID(Long.MAX_VALUE);
        // In PTG mode without programming no target is needed, so the power approval and every
        // device ID step are skipped.
        boolean dontNeedDevice = inProgrammerToGoMode && !Data.getProgrammertoGoProgramDevice();
        try {
            // Expects ConnectInt to be the PTGHandler installed by setProgrammerToGodMode; the
            // device and ID details are handed to it before communication is established.
            if (inProgrammerToGoMode) {
                ((PTGHandler) ConnectInt).setDeviceInfo(Data.GetControllerDeviceInfo());
                ((PTGHandler) ConnectInt).setDeviceIDInfo(Data.GetDeviceIdInfo().value,Data.GetDeviceIdInfo().mask);
                ((PTGHandler) ConnectInt).setPerformProgramOperation(Data.getProgrammertoGoProgramDevice());
                ((PTGHandler) ConnectInt).setPTGScriptFilePaths(Data.getDfpPtgFiles());
            }
            EstablishConnection();  //Figure out comm here
            if (!dontNeedDevice) {
                OkToApplyPower();   //Check for high voltage device
            }
            FirmwareInfo FI = GetToolInfo();    //Get Firmware Version
            Data.SetMacAddr(FI.getMacAddress());
            checkForInPTGMode(FI);
            if (false == AvoidConnect) {
                // With deferral requested, a started update keeps the switchover guard open until
                // the finally below, and pauseAfterFirmwareSwitchover then sleeps for
                // POST_SWITCHOVER_SETTLE_DELAY_MS (1000) only in that case.
                CheckForFWUpdates(FI, true /*PrintDeviceName*/, true /*deferSwitchoverGuardEnd*/);
                pauseAfterFirmwareSwitchover();
                SendToolProperties();
                targetVoltageDetected(FI);
                ReadAndDecipherLVP();
                // skipGetDeviceIdInfo was just recomputed by SendToolProperties, so a dw
                // interface, locked OCD or enabled CRC bypasses secure JTAG and all ID checks on
                // this connect.
                if (!dontNeedDevice && skipGetDeviceIdInfo == false) {
                    handleSecureJTAG();
                    FieldVal devIDInfo = Data.GetDeviceIdInfo();
                    // A configured ID value of zero means there is nothing to match, so the ID
                    // read, match and write-lock check are all skipped.
                    if (devIDInfo.value != 0) {
                        // Each continue re-reads the ID after the program handler has dealt with
                        // the error, so the loop only exits through the break below or an
                        // exception.
                        while (true) {
                            try {
                                // checkForISCPDIS reads the ID itself on ICSPDIS-capable devices
                                // and returns null otherwise, in which case the ID is read
                                // directly.
                                TID = checkForISCPDIS();
                                if (TID == null) {
                                    TID = ConnectInt.GetTargetIDInfo();
                                }
                            } catch (IspProtocolException ex) {
                                PgmHndlr.handleIspException(ex);
                                continue;
                            } catch (Mk3Avr8GenericProtocolException ex) {
                                PgmHndlr.handleMk3Exception(ex);
                                continue;
                            } catch (RI4ControllerException ex) {
                                if (ex.isIspCommandFailError()) {
                                    // An ISP command failure reported as a controller exception is
                                    // rewrapped as an IspProtocolException with code 0xC0 so the
                                    // same ISP handler runs before the retry.
                                    PgmHndlr.handleIspException(new IspProtocolException(0xC0));
                                    continue;
                                } else if (Data.GetAssembly().GetToolName().equals("snap")) {
                                    checkForCommunicationInterfaceError(ex);
                                    continue;
                                } else {
                                    // UPDI pins can be reconfigured by the SNAP for GPIO usage on certain devices.
                                    // We trigger an exception to provide user guidance.
                                    boolean hasDedicatedUpdiPin = DeviceInfoFactory.getQuery(Data.GetDeviceName())
                                            .map(q -> q.hasDedicatedUpdiPin())
                                            .orElse(false);
                                    // The pin hint is added only for a failed ID read on a UPDI
                                    // interface where the device has no dedicated UPDI pin; a
                                    // device unknown to the factory counts as having none. The new
                                    // exception keeps the original reason.
                                    if (ex.isCouldNotReadDeviceID() && "updi".equalsIgnoreCase(Data.getCommunicationInterface()) && !hasDedicatedUpdiPin) {
                                        String Msg = ex.getMessage();      
                                        if (Msg == null) { 
                                            Msg = ""; 
                                        } else { 
                                            Msg += '\n'; 
                                        }                  
                                        Msg += Msgs.GetString("UPDI_PIN_RECONFIGURED");
                                        // add our additional information to the exception
                                        throw new RI4ControllerException(ex.getReason(), Msg);
                                    }
                                    throw ex;
                                }
                            }
                            // TID stays null only if both reads returned null; the match check is
                            // then skipped but the write-lock check still runs.
                            if (TID != null) {
                                CheckForTargetMatch(TID);
                            }
                            CheckForWriteLock();
                            break;
                        }
                    }
                }
                try {
                    ReadSerialNumber();
                } catch (RI4Exception RI4Ex) //Non-fatal, move on
                {
                    Msgs.OutputErrorMessage(Msgs.GetString("CANT_READ_SERIALNUM"), false);
                    Msgs.OutputErrorMessage(RI4Ex.GetMajorException(), false);
                }
            }
        } catch (RI4ControllerException e) {
            RI4ControllerException RIEx = e;
            // TID is still null for any failure before or during the ID read, including earlier
            // firmware or power steps, so the reason becomes CouldNotReadDeviceID while the
            // message is kept; failures after a successful read keep their own reason.
            if (TID == null) {
                RIEx = new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID, RIEx.getMessage());
            }
            RIEx = PgmHndlr.addGenericErrorMsg(RIEx);
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        } finally {
            // Runs on success and failure alike: a guard deferred by CheckForFWUpdates is ended
            // and PTG is set back to performing program operations.
            endDeferredSwitchoverGuard();
            if (inProgrammerToGoMode) {
                ((PTGHandler) ConnectInt).setPerformProgramOperation(true);
            }
        }
        IsConnected = true;
        MPLABLogger.mplog.fine(ExitFunc + "Connect()");
    }

    /**
     * Returns a list of PTG images or an empty list
     *
     * @return list of available PTG images
     */
    public List<PtgImageInfo> getPTGImageList() throws RIExceptions {
        // Without a provider from setPTGProvider the empty list is returned; after a controller
        // exception that the handler does not rethrow, the empty list is returned too.
        List<PtgImageInfo> pInfo = new ArrayList<PtgImageInfo>();
        try {
            if (null != ptgProvider) {
                pInfo = ptgProvider.getPTGImageList();
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        return pInfo;
    }

    /**
     * Returns the current active PTG image or null
     *
     * @return the current active PTG image or null
     */
    public PtgImageInfo getPTGActiveImage() throws RIExceptions {
        // Returns null both when no provider is set and when a handled controller exception
        // interrupts the query.
        PtgImageInfo image = null;
        try {
            if (null != ptgProvider) {
                image = ptgProvider.getPTGActiveImage();
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        return image;
    }

    /**
     * Sets a new PTG images as active PTG image
     *
     * @param img image to be set as active image
     */
    public void setPTGActiveImage(PtgImageInfo img) throws RI4Exception {
        // A no-op when no provider is set; controller errors go through the exception handler like
        // the other PTG calls.
        try {
            if (null != ptgProvider) {
                ptgProvider.setPTGActiveImage(img);
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * simulate PTG button press
     */
    public void ptgGoButtonPress() throws RI4Exception {
        try {
            if (null != ptgProvider) {
                ptgProvider.ptgGoButtonPress();
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * Delete a PTG from the memory
     *
     * @param img image to be deleted
     */
    public void deletePTGImage(PtgImageInfo img) throws RI4Exception {
        try {
            if (null != ptgProvider) {
                ptgProvider.deletePTGImage(img);
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * Reset properties of an image
     *
     * @param img image to be reseted
     */
    public void resetPTGProgrammingStatistics(PtgImageInfo img) throws RI4Exception {
        try {
            if (null != ptgProvider) {
                ptgProvider.resetPTGProgrammingStatistics(img);
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * The factory returns null for devices without a secure JTAG provider, and then nothing is
     * checked. Secure JTAG failures are mapped by reason to a localized message and rethrown as a
     * MAJOR RIExceptions; only hostError includes the exception's own text, and an unknown reason
     * uses the none message.
     */
    protected void handleSecureJTAG() throws RIExceptions {
        MPLABLogger.mplog.finer(EnterFunc + "handleSecureJTAG()");
        try {
            SecureJTag stj = SecureJTagFactory.getSecureJtagProvider(Data.GetAssembly().GetDevice());
            if (stj != null) {
                stj.checkSecureJTag(ConnectInt);
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        } catch (SecureJTagException sjtEx) {
            String msg;
            switch (sjtEx.getReason()) {
                case nohost:
                    msg = Msgs.GetString("SECURE_JT_NO_HOST");
                    break;
                case busy:
                    msg = Msgs.GetString("SECURE_JT_BUSY");
                    break;
                case oldhost:
                    msg = Msgs.GetString("SECURE_JT_OLD_PLUGIN");
                    break;
                case hostError:
                    msg = String.format(Msgs.GetString("SECURE_JT_HOST_ERROR"), sjtEx.getLocalizedMessage());
                    break;
                case none:
                default:
                    msg = Msgs.GetString("SECURE_JT_NONE");
                    break;
            }
            throw new RIExceptions(msg, RIExceptions.Type.MAJOR);
        }
        MPLABLogger.mplog.fine(ExitFunc + "handleSecureJTAG()");
    }

    /**
     * handles the case for tools which are in PTG mode.
     *
     * @param fInfo firmware info
     * @throws com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions
     */
    protected void checkForInPTGMode(FirmwareInfo fInfo) throws RIExceptions {
        // Runs only when the tool is not in boot mode. A PTG handler is built around the current
        // interface but does not replace ConnectInt. If the tool reports PTG enabled while this
        // handler is not in PTG mode, the user is asked in dialog 19 and any answer other than 0
        // aborts with FAILED. PTG mode is then switched off on the tool when both the data and the
        // tool metadata report programmer-to-go support.
        if (!fInfo.getBoot()) {
            try {
                PTGHandler pH = PTGHandler.createPTGHandler(null,
                        null,
                        ConnectInt,
                        Data.GetDeviceName(),
                        ptgProvider,
                        Data.getToolPackRelease(),
                        false);
                if (!inProgrammerToGoMode && fInfo.programmerToGoModeIsEnabled()) {
                    if (Msgs.RaiseDialog(19, "", "", Msgs.GetString("PTG_IN_PTG_MODE")) != 0) {
                        throw new RIExceptions("", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
                    }
                }
                String toolName = Data.GetAssembly().GetToolName();
                PlatformToolMeta toolMeta = PlatformToolMetaManager.getTool(toolName);
                // hasCapability returns a Boolean that can be null; null is treated as no
                // capability.
                Boolean ptgCapability = toolMeta.hasCapability("programmer-to-go");
                boolean toolHasCapabilityProgrammerToGo = (ptgCapability != null) && ptgCapability;

                if (Data.supportsProgrammerToGo() && toolHasCapabilityProgrammerToGo) {
                    pH.setPTGMode(false);
                }
            } catch (PTGException ex) {
                // Failing to create the handler is only reported; the connect continues.
                Msgs.OutputMessage(Msgs.GetString("PTG_CANT_GET_PTGHANDLER"), false);
            }
        }
    }

    /**
     * With target-supplied power only the detected message is printed. With tool power the message
     * names the tool and power level, and a limited-current warning follows for the SUPPLIES_0_5
     * and SUPPLIES_1_5 capabilities unless PoE power was detected.
     */
    protected void targetVoltageDetected(FirmwareInfo firmwareInfo) {
        if (!Data.GetIsToolPower()) {
            Msgs.KeyOutputStandardMessage("TARGET_DETECTED", false);
            return;
        }

        String toolName = Data.GetAssembly().GetToolName();
        String toolMetaName = PlatformToolMetaManager.getTool(toolName).getName();

        Msgs.OutputMessage(String.format(Msgs.GetString("TOOL_SUPPLYING_POWER"), toolMetaName, Data.GetToolPowerLevel()), false);

        if (firmwareInfo.PoePowerDetected == true) {
            return;
        }
        switch (firmwareInfo.getCurrentDeliveryCapability()) {
            case SUPPLIES_0_5:
            case SUPPLIES_1_5:
                Msgs.OutputErrorMessage(Msgs.GetString("TOOL_HAS_LIMITED_CURRENT_SUPPLY_CAPABILITY"), false);
                break;
            default:
                break;
        }
    }

    public boolean GetIsConnected() {
        return IsConnected;
    }

    public void RunSelfTestBoard() throws RIExceptions //Default case not used
    {
    }

    /**
     * Besides returning the firmware info, stores its MAC address and serial number in a new tool
     * info object on Data; a null result is returned without storing anything.
     */
    protected FirmwareInfo GetToolInfo() throws RI4ControllerException {
        FirmwareInfo FI = null;
        FI = ConnectInt.GetFirmwareInfo();
        if (FI != null) {
            RI4ToolInfo RTI = new RI4ToolInfo();
            RTI.setMacAddress(FI.getMacAddress());
            RTI.setSerialNumber(FI.getSerialNumber());
            Data.SetToolInfo(RTI);
        }
        return FI;
    }

    /**
     * determines if we should shut down power to the target on disconnect
     */
    protected boolean ShouldWeShutDownPower() {
        // Boot-mode firmware or a failed firmware read keeps power on. Otherwise power is cut
        // while PowerDownOnDisconnect is set, its default. After ClearPowerDownOnDisconnect, tool
        // power is kept unless MCLR is held in reset, and external power is kept only when MCLR is
        // held. Example: flag cleared, tool power on, no MCLR hold gives false.
        MPLABLogger.mplog.fine(EnterFunc + "ShouldWeShutDownPower()");

        boolean res = true;
        try {
            FirmwareInfo info = ConnectInt.GetFirmwareInfo();
            if (info.getBoot()) {
                res = false;
            } else if (!PowerDownOnDisconnect) {
                if (Data.GetIsToolPower()) {
                    if (!Data.GetIsMCLRHoldInReset()) {
                        res = false;
                    }
                } else {
                    if (Data.GetIsMCLRHoldInReset()) {
                        res = false;
                    }
                }
            }
        } catch (RI4ControllerException ex) {
            res = false;
        }
        MPLABLogger.mplog.fine(ExitFunc + "ShouldShutDownPower() " + (res ? "yes" : "no"));

        return res;
    }

    /**
     * If WaitForTool(2000) reports the tool still busy, a warning is printed and the disconnect
     * goes ahead. IsConnected is cleared only when power is actually shut down, and
     * PowerDownOnDisconnect returns to true in every case, so ClearPowerDownOnDisconnect affects a
     * single disconnect.
     */
    public void Disconnect() throws RIExceptions {
        MPLABLogger.mplog.fine(EnterFunc + "Disconnect()");
        try {
            if (!Data.WaitForTool(2000)) {
                Msgs.KeyOutputErrorMessage("DISCONNECT_WHILE_BUSY", false);
            }
            if (ShouldWeShutDownPower()) {
                PowerInfo PI = new PowerInfo();
                PI.setShotDownSystem(true);
                PI.setUseLowVoltageProgramming(Data.GetUseLVP());
                MySetPowerInfo(PI);
                IsConnected = false;
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        } finally {
            PowerDownOnDisconnect = true; //go back to default value
        }
        MPLABLogger.mplog.fine(ExitFunc + "Disconnect()");
    }

    /**
     * Errors are logged or printed rather than thrown, so a failure part way through returns the
     * rows gathered up to that point.
     */
    public Collection<Debugger.ProjectStatusInfo> GetEnvironmentInfo() {
        MPLABLogger.mplog.finer(EnterFunc + "GetEnvironmentInfo()");
        //We can consider cacheing this to prevent repeated calls into the tool.
        //We may want to keep all of these messages, and if cached, consider
        //the 'Refresh' button a way to force a true update.
        ArrayList<Debugger.ProjectStatusInfo> RetList = new ArrayList<>();
        try {
            String Group = Msgs.GetString("VERSIONS");
            FirmwareInfo FI = ConnectInt.GetFirmwareInfo();
            if (FI != null) {
                String Category = Msgs.GetString("BOOT_VER");
                VersionDesc V = FI.getBootVersion();
                if (V != null) {
                    String Value = V.toString();
                    RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
                }

                // hasFPGA and hasFx3 default to true; subclasses for tools without those parts
                // clear them to hide the rows.
                if (hasFPGA) {
                    Category = Msgs.GetString("FPGA_VER");
                    V = FI.getFpgaVersion();
                    if (V != null) {
                        String Value = V.toString();
                        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
                    }
                }

                if (hasFx3) {
                    Category = Msgs.GetString("FX3_VER");
                    V = FI.getEzUsbFx3Version();
                    if (V != null) {
                        String Value = V.toString();
                        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
                    }
                }
                Category = Msgs.GetString("AP_VER");
                V = FI.getApVersion();
                if (V != null) {
                    String Value = V.toString();
                    RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
                }
            }

            Group = Msgs.GetString("ENV_ID_GROUP");
            String Value;
            // When not connected the ID is read live, which also refreshes IDRevision and the
            // stored ID; when connected the value cached by CheckForTargetMatch is shown. Hex has
            // no prefix: 0x1234 shows as 1234, and the unknown marker Long.MAX_VALUE shows as
            // 7fffffffffffffff.
            if (IsConnected == false) {
                Value = Long.toHexString(GetTargetDeviceID());
            } else {
                Value = Long.toHexString(Data.GetTargetDeviceID());
            }
            String Category = Msgs.GetString("DEVICE_ID");
            RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

            if (!IDRevision.isEmpty()) {
                Value = IDRevision;
                Category = Msgs.GetString("DEVICE_ID_REVISION");
                RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
            }

            //Voltage Info
            VoltagesInfo VI = null;
            if (supportsReadingVoltage) {
                VI = ConnectInt.GetVoltageInfo();
            }
            if (VI != null) {
                Group = Msgs.GetString("VOLTAGES");
                // Each raw voltage is scaled by 0.001, so a reading of 3300 displays as 3.3.
                Float Voltage = (float) ((double) VI.getInternalVpp() * 0.001);
                Value = Voltage.toString();
                Category = Msgs.GetString("TOOL_VPP");
                RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

                Voltage = (float) ((double) VI.getInternalVdd() * 0.001);
                Value = Voltage.toString();
                Category = Msgs.GetString("TOOL_VDD");
                RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

                Voltage = (float) ((double) VI.getTargetVdd() * 0.001);
                Value = Voltage.toString();
                Category = Msgs.GetString("TARGET_VDD");
                RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
            }

        } catch (RI4ControllerException RIEx) {
            // The message of the RI4Exception only decides whether to print; what gets printed is
            // the controller exception's own message.
            try {
                Data.GetRI4ExHandler().HandleControllerExceptionEx(RIEx);
            } catch (RI4Exception ex) {
                String Msg = ex.GetMajorException();
                if (Msg != null && !Msg.isEmpty()) {
                    Msgs.OutputErrorMessage(RIEx.getMessage(), false);
                }
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        MPLABLogger.mplog.finer(ExitFunc + "GetEnvironmentInfo()");
        return RetList;
    }

    //Lets other threads see whether a firmware update is in progress.
    public boolean IsUpdating() {
        return Upgrading;
    }

    public boolean claimSwitchoverAppModeConnection() {
        // Outside an update and without a deferred guard every caller may connect. During a
        // switchover only the first caller wins the compare-and-set; later callers get false until
        // deferSwitchoverGuardEnd, endDeferredSwitchoverGuard or an unfinished ContinueUpdate
        // resets the claim.
        if (!Upgrading && deferredSwitchoverGuard == null) {
            return true;
        }
        boolean claimed = switchoverAppModeConnectionClaimed.compareAndSet(false, true);
        logFine("claimSwitchoverAppModeConnection: claimed=" + claimed
                + ", upgrading=" + Upgrading
                + ", deferredGuard=" + (deferredSwitchoverGuard != null));
        return claimed;
    }

    public boolean isSwitchoverProtected() {
        // True from the start of an update until any deferred guard is ended at the end of the
        // connect.
        return Upgrading || deferredSwitchoverGuard != null;
    }

    /**
     * Clears the flag indicating that we want to power down on disconnect.
     */
    public void ClearPowerDownOnDisconnect() {
        PowerDownOnDisconnect = false;
    }

    /**
     * Hook for subclasses to change the power info just before it is sent; it already carries the
     * maintain-power flag. The base returns it unchanged.
     */
    protected PowerInfo adjustPowerInfo(PowerInfo pi) {
        return pi;
    }

    /**
     * Skipped entirely during simultaneous debug. Otherwise waits up to 2000 ms for the lock so
     * power changes from different threads do not overlap; if the lock is not obtained in time or
     * the wait is interrupted, the power info is not sent and no error is raised.
     */
    protected void MySetPowerInfo(PowerInfo PI) throws RI4ControllerException {
        MPLABLogger.mplog.finer(EnterFunc + "MySetPowerInfo(PowerInfo)");
        boolean LockObtained = false;

        try {
            if (!Data.getDoingSimultaneousDebug()) {
                if (SetPowerInfoLock.tryLock(2000, TimeUnit.MILLISECONDS)) {
                    PI.setMaintainActivePower(Data.GetMaintainPower());
                    PowerInfo newPI = adjustPowerInfo(PI);
                    LockObtained = true;
                    ConnectInt.SetPowerInfo(newPI);
                }
            }
        } catch (InterruptedException ex) {
        } finally {
            if (LockObtained) {
                SetPowerInfoLock.unlock();
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "MySetPowerInfo(PowerInfo)");
    }

    /**
     * A raw ID of -1 means the info exposes its ID through DeviceID(), which is used unmasked;
     * otherwise the raw ID is masked with the configured mask, e.g. 0x12345678 with mask
     * 0xFFFFFFE0 gives 0x12345660. On a controller error the stored ID becomes Long.MAX_VALUE and
     * 0 is returned if the handler does not throw.
     */
    protected long GetTargetDeviceID() throws RIExceptions {
        MPLABLogger.mplog.fine(EnterFunc + "GetTargetDeviceID()");

        long RetVal = 0;
        try {
            FieldVal DevId = Data.GetDeviceIdInfo();
            long Mask = DevId.mask;
            TargetIDInfo targetIdInfo = ConnectInt.GetTargetIDInfo();
            long RawId = targetIdInfo.GetDeviceID();
            if (RawId == -1L) {
                RawId = targetIdInfo.DeviceID();
                RetVal = RawId;
            } else {
                RetVal = RawId & Mask;
            }
            SetTargetIDRevision(targetIdInfo);
            Data.SetTargetDeviceID(RetVal);
        } catch (RI4ControllerException RIEx) {
            Data.SetTargetDeviceID(Long.MAX_VALUE);
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }

        MPLABLogger.mplog.fine(ExitFunc + "GetTargetDeviceID()");
        return RetVal;
    }

    /**
     * AVRTargetIDInfo supplies its revision directly. Otherwise the revision comes from
     * RevisionID() when the raw ID is -1, from the family revision mask when that is nonzero, or
     * from the ID bits outside the device ID mask, cut to 32 bits.
     */
    protected void SetTargetIDRevision(TargetIDInfo targetIdInfo) {
        if (targetIdInfo instanceof AVRTargetIDInfo) {
            IDRevision = ((AVRTargetIDInfo) targetIdInfo).GetRevision();
        } else {
            long Id = targetIdInfo.GetDeviceID();
            long Rev;
            if (Id == -1L) {
                Id = targetIdInfo.DeviceID();
                Rev = targetIdInfo.RevisionID();
            } else {
                long Mask = Family.GetRevMask();
                if (Mask != 0) {
                    Rev = Id & Mask;
                } else {
                    Mask = Data.GetDeviceIdInfo().mask;
                    Rev = Id & (~Mask);
                    Rev = Rev & 0x00000000FFFFFFFFL;
                    // Shifts the revision right while the mask's lowest bit is 1, dropping the ID
                    // bits below it. Example: mask 0xFF and ID 0x1A23 give 0x1A00, then eight
                    // shifts give 0x1A. For the classic midrange family a 0x3FFF mask is widened
                    // to 0xFFFF, so sixteen bits are dropped.
                    if (Family.RightJustifyDevIdRevision()) {
                        if (Family instanceof RI4ClassicMidrangeFamily && Mask == (long) 0x3fff) {
                            Mask = 0xffff;
                        }
                        while ((Mask & 1) == 1) {
                            Mask = Mask >> 1;
                            Rev = Rev >> 1;
                        }
                    }
                }
            }
            // Data maps the revision to a name; an empty name falls back to lowercase hex without
            // prefix, so 0x1A becomes 1a.
            Data.SetIDRevsionName(Rev);
            IDRevision = Data.GetIDRevisionName();
            if (IDRevision.isEmpty()) {
                IDRevision = Long.toHexString(Rev);
            }
        }
    }

    protected void SendToolProperties(CONNECTION_TYPE type) throws RIExceptions {
        if (type.equals(CONNECTION_TYPE.SELF_TEST)) {
            try {
                SendToolPropertiesInternal();
            } catch (RI4ControllerException RIEx) { // ignore the error and leave the power off
                // this is for self test mode. the casue for the error is caught during the actualk test by checking the power setting
                if (!RIEx.getReason().equals(RI4EnumExceptions.PowerErrorNoPowerSource)) {
                    Data.GetRI4ExHandler().HandleControllerException(RIEx);
                }
            }
        } else {
            // Every connection type other than self test uses the plain form, which hands each
            // controller exception to the handler.
            SendToolProperties();
        }
    }

    protected void SendToolProperties() throws RIExceptions {
        try {
            SendToolPropertiesInternal();
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * Power info is built and sent first, then the validateTargetPower hook runs for external
     * power, then LED brightness, then tool info. Errors from sending tool info are sorted by
     * reason: DwenSetNeedToTogglePower starts the power-toggle flow, CodeProtected and CRCenabled
     * only warn and set skipGetDeviceIdInfo, Vpp timeouts and unsupported high-voltage entry are
     * rethrown, a UPDI physical error brings up the power-toggle dialog, and any other reason is
     * dropped.
     */
    protected void SendToolPropertiesInternal() throws RI4ControllerException, RIExceptions {
        MPLABLogger.mplog.fine(EnterFunc + "SendToolProperties()");
        PowerInfo PI = new PowerInfo();
        //First set power info
        PI.setShotDownSystem(false);
        if (Data.GetIsToolPower()) {
            PI.setIsToolPower(true);
        } else {
            PI.setIsToolPower(false);
        }
        PI.setVoltage(Data.GetToolPowerLevel());
        PI.setUseLowVoltageProgramming(Data.GetUseLVP());
        PI.setUseVppFirst(Data.GetUseVPPFirst());
        ToolInfo TI = new ToolInfo();
        TI.setSpeedLevel(Data.GetPgmSpeed());
        RI4DataInterface.PGCPGDConfig ResDir = Data.GetPGCConfiguration();
        int ResVal = Data.GetPGCResistorValue();
        if (ResDir == RI4DataInterface.PGCPGDConfig.PullDown) {
            TI.setPullInfoPGC(ToolInfo.PGCPGDConfig.PullDown, ResVal);
        } else if (ResDir == RI4DataInterface.PGCPGDConfig.PullUp) {
            TI.setPullInfoPGC(ToolInfo.PGCPGDConfig.PullUp, ResVal);
        } else {
            TI.setPullInfoPGC(ToolInfo.PGCPGDConfig.None, ResVal);
        }
        ResDir = Data.GetPGDConfiguration();
        ResVal = Data.GetPGDResistorValue();
        if (ResDir == RI4DataInterface.PGCPGDConfig.PullDown) {
            TI.setPullInfoPGD(ToolInfo.PGCPGDConfig.PullDown, ResVal);
        } else if (ResDir == RI4DataInterface.PGCPGDConfig.PullUp) {
            TI.setPullInfoPGD(ToolInfo.PGCPGDConfig.PullUp, ResVal);
        } else {
            TI.setPullInfoPGD(ToolInfo.PGCPGDConfig.None, ResVal);
        }
        TI.setICSPSel(Data.GetICSPSelection());
        TI.setPhysicalActivation(Data.getPhysicalActivation());
        TI.setRunTimers(Data.getRunTimers());
        TI.setCommunicationInterface(Data.GetComInterface());
        TI.setCommunicationSpeed(Data.GetComSpeed());
        RI4DataInterface.BLEOptions BleDir = Data.GetBTSelection();
        if (BleDir == RI4DataInterface.BLEOptions.ON) {
            TI.setBleSel(ToolInfo.BLEOptions.on);
        } else if (BleDir == RI4DataInterface.BLEOptions.OFF) {
            TI.setBleSel(ToolInfo.BLEOptions.off);
        } else {
            TI.setBleSel(ToolInfo.BLEOptions.dnc);
        }
        // Uses the interface already set on the tool info, so setCommunicationInterface must come
        // before this line; the toggle flag is the inverse of the family's avoidVPPToggle answer.
        PI.setToggleVppDuringStartPowerTrain(!Family.avoidVPPToggle(TI.getCommunicationInterface().get()));
        MySetPowerInfo(PI);

        if (!PI.isIsToolPower()) {
            validateTargetPower();
        }
        if (supportsLEDInfo) {
            ConnectInt.SetLEDBrightness(Data.GetLEDBrightness());
        }
        // Reset on each call so a lock or dw setting from an earlier connect does not carry over.
        skipGetDeviceIdInfo = false;
        if (TI.getCommunicationInterface().get().equalsIgnoreCase("dw")) {
            skipGetDeviceIdInfo = true;
        }
        try {
            ConnectInt.SetToolInfo(TI);
        } catch (RI4ControllerException RI4Ex) {
            if (RI4Ex.getReason().equals(RI4EnumExceptions.DwenSetNeedToTogglePower)) {
                // A null result means the retry succeeded. A CodeProtected result is still
                // reported as activated but marks the device locked; any other exception is
                // rethrown.
                RI4ControllerException e = handleAvrUpdiTargetPowerToggleEntry(TI);
                if (e == null) {
                    Msgs.OutputMessage(Color.blue, "Power toggle detected - Target UPDI activated successfully!", false);
                } else if (e.getReason().equals(RI4EnumExceptions.CodeProtected)) {
                    Msgs.OutputMessage(Color.blue, "Power toggle detected - Target UPDI activated successfully!", false);
                    skipGetDeviceIdInfo = true; //if the tool was disconnected and reconnected could already be locked  
                    Msgs.OutputErrorMessage("OCD is locked - a chip erase is required", false);
                } else {
                    Msgs.OutputErrorMessage("Failed to activate target UPDI", false);
                    throw e;
                }
            } else if (RI4Ex.getReason().equals(RI4EnumExceptions.CodeProtected)) {
                skipGetDeviceIdInfo = true; //if the tool was disconnected and reconnected could already be locked  
                Msgs.OutputErrorMessage("OCD is locked -- a chip erase is required", false);
            } else if (RI4Ex.getReason().equals(RI4EnumExceptions.CRCenabled)) {
                skipGetDeviceIdInfo = true; //if the only way to clear CRC is to do a full Chip Erase. Skip all reads.  
                Msgs.OutputErrorMessage("CRC is enabled -- a chip erase is required", false);
            } else {
                if (RI4Ex.getReason().equals(RI4EnumExceptions.Pickit4SetVppTimeoutWithVppHardwareLimitation)
                        || RI4Ex.getReason().equals(RI4EnumExceptions.PickitSetVppTimeoutWithoutVppHardwareLimitation)) {
                    throw RI4Ex;
                } else if (RI4Ex.getReason().equals(RI4EnumExceptions.AvrToolPoweredUPDIuserPowerToggleHVentryUnsupported)) {
                    Msgs.OutputErrorMessage("User power toggle High-voltage UPDI activation cannot be performed when the tool is set to supply power to the target.\n"
                            + "Please uncheck the 'Power target circuit from tool' option in the tool properties and supply the target with external power to perform the power toggle High-voltage UPDI activation.", false);
                    throw RI4Ex;
                } else if (RI4Ex.getReason().equals(RI4EnumExceptions.AvrUPDIPhysicalError)) {
                    // Target was probably in Boot loop and MCLR held in reset. Try to get it out as PDI  
                    toggleTargetPower(Msgs);
                    // The return value of toggleTargetPower is not checked; the message is printed
                    // whatever the user chose.
                    Msgs.OutputMessage(Color.blue, "Target was in Boot loop -- PDI handshake was performed!", false);
                }
            }
        }
        MPLABLogger.mplog.fine(ExitFunc + "SendToolProperties()");
    }

    /**
     * Shows dialog 36, then reads the target ID. Only a failed ID read leads to retrying
     * SetToolInfo, whose exception, if any, is returned. A successful ID read returns null without
     * a retry, which the caller counts as success; the dialog result is not checked.
     */
    protected RI4ControllerException handleAvrUpdiTargetPowerToggleEntry(ToolInfo Tool) throws RI4ControllerException {
        RI4ControllerException Exception = null;
        String popupMessage = "Target power toggle is needed to trigger high voltage pulse to activate the UPDI interface.\n\n"
                + "Press OK and toggle power on target within next 10 seconds.\n\n"
                + "Warning: Disconnect any peripherals on the UPDI line which do not tolerate a pulse of at least 12V.";
        Msgs.RaiseDialog(36, " ", " ", popupMessage);
        Msgs.OutputMessage(Color.blue, "Waiting for user to toggle target power", false);

        // check to see if the power was toggled
        // The FW will fail and throw an exception with a timeout
        try {
            ConnectInt.GetTargetIDInfo();
        } catch (RI4ControllerException RIEx) {
            try {  
            ConnectInt.SetToolInfo(Tool);  //would have expected to return success/failure
            } catch (RI4ControllerException Ex) {                
                Exception = Ex;
            }
        }
        return Exception;
    }

    /**
     * Static so it can be used without a handler; returns the dialog's result code.
     */
    public static int toggleTargetPower(RIMessagesInterface messages) {
        return messages.RaiseDialog(36, Bundle.ToggleTheTargetPowerTitle(), "TOGGLE_TARGET_POWER", Bundle.ToggleTargetPowerMessage());
    }

    /**
     * Reads one block spanning every write-lock address and compares the word at each address with
     * its locking value. The bubble sort orders entries by address so the first and last give the
     * range. With no write-lock info nothing is read and the locked flag in Data is left as it
     * was.
     */
    protected void CheckForWriteLock() throws RIExceptions {
        ArrayList<FieldVal> reads = Data.getWriteLockInfo();
        int bytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_TEST);
        int bytesPerWord = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_TEST);
        int addrsPerWord = bytesPerWord / bytesPerAddr;
        long val = 0;
        boolean deviceLocked = false;
        if (reads != null) {
            //prepare reads
            new Converters();
            FieldVal[] temp = new FieldVal[reads.size()];
            FieldVal[] sortedReads = reads.toArray(temp);
            for (int i = 0; i < sortedReads.length - 1; i++) {
                for (int x = 0; x < sortedReads.length - 1 - i; x++) {
                    if (sortedReads[x + 1].address < sortedReads[x].address) {
                        FieldVal tempFV = sortedReads[x];
                        sortedReads[x] = sortedReads[x + 1];
                        sortedReads[x + 1] = tempFV;
                    }
                }
            }
            long start = sortedReads[0].address;
            // end covers the last address's whole word: with 2 bytes per address and 4 per word,
            // addrsPerWord is 2, so addresses 0x100 and 0x104 give end 0x105 and a 12-byte buffer.
            long end = sortedReads[sortedReads.length - 1].address + addrsPerWord - 1;
            int size = (int) ((end - start + 1) * bytesPerAddr);
            byte[] buf = new byte[size];
            // The number of bytes requested comes from the family, while buf is sized from the
            // address range above.
            int readSize = (int) Family.GetNumBytesForPgmMemReceive(start, end, bytesPerAddr);
            PgmHndlr.ReadCustomRangeWithBoundaryAdjust(RI4DataInterface.RI4MemTypes.RI_TEST, start, readSize, buf);
            for (int i = 0; i < sortedReads.length; i++) {
                // index is the byte offset of this address within buf; the value is decoded from
                // the slice that starts there.
                int index = (int) ((sortedReads[i].address - start) * bytesPerAddr);
                val = HM.GetWordsizeValue(bytesPerWord, Arrays.copyOfRange(buf, index, buf.length), true);
                if (val == sortedReads[i].value) {
                    deviceLocked = true;
                } else {
                    deviceLocked = false;
                }
            }
            Data.setTargetIsWriteLocked(deviceLocked);
        }
    }

    /**
     * Always throws, keeping the original reason; for the listed interfaces a resistor hint is
     * appended to the message on its own line.
     */
    private void checkForCommunicationInterfaceError(RI4ControllerException exMsg) throws RI4ControllerException {
        String sMsg = exMsg.getMessage();

        if ("updi".contains(Data.getCommunicationInterface())
                || "pdi".contains(Data.getCommunicationInterface())
                || "tpi".contains(Data.getCommunicationInterface())) {
            if (sMsg == null) {
                sMsg = "";
            } else {
                sMsg += '\n';
            }
            sMsg += Msgs.GetString("NEED_RESISTOR_FOR_PDI");
            // add our additional information to the exception
            throw new RI4ControllerException(exMsg.getReason(), sMsg);
        }

        throw new RI4ControllerException(exMsg.getReason(), sMsg);
    }

    /**
     * Cleared at the start of each CheckForTargetMatch and filled with the revision line only when
     * the target matches and a revision is known.
     */
    protected String devIDRevisionStr = "";

    /**
     * Return the device id revision
     *
     * @return
     */
    public String getDeviceIdRevisionString() {
        return this.devIDRevisionStr;
    }

    /**
     * Records the revision and the retrieved ID, masked like the configured value, before
     * comparing. On mismatch the message names the device when the raw ID is known, adds an MCLR
     * warning when LVP is used and the config checker has field 108, and asks the user; any answer
     * but 0 aborts with WRONG_DEVICE_ID. On match the device name, revision and ID are printed.
     */
    protected void CheckForTargetMatch(TargetIDInfo TID) throws RIExceptions {
        MPLABLogger.mplog.finer(EnterFunc + "CheckForTargetMatch(TargetIDInfo)");
        FieldVal DevId = Data.GetDeviceIdInfo();
        SetTargetIDRevision(TID);
        long RetrievedId = 0;
        RetrievedId = TID.GetDeviceID();
        if (RetrievedId == -1L) {
            RetrievedId = TID.DeviceID();
        } else {
            RetrievedId = TID.GetDeviceID() & DevId.mask;
        }
        Data.SetTargetDeviceID(RetrievedId);

        // Both sides use the same mask: configured 0x1234 with mask 0xFFF0 expects 0x1230, and a
        // raw 0x1237 masks to 0x1230 and matches.
        long ExpectedId = DevId.value & DevId.mask;

        devIDRevisionStr = "";

// Check if the generic core device has been chosen. No further checks in this case as generic core device values will not match
        boolean GenericCoreDevice = Optional.ofNullable(Data.GetAssembly().GetDevice().isGenericCoreDevice()).orElse(Boolean.FALSE);
        // isGenericCoreDevice can return null, which counts as false; the retrieved ID is already
        // stored even when the comparison is skipped.
        if (GenericCoreDevice) {
            return;
        }

        if (ExpectedId != RetrievedId) {
            DEVIDs.getInstance();
            // The name lookup uses the unmasked raw ID, while the messages show the masked one.
            String WhatDevice = DEVIDs.getPICNameFromRawDeviceID(TID.GetDeviceID());
            String ErrorMsg;
            if (WhatDevice == null || WhatDevice.isEmpty()) {
                //Not only is the wrong target, but we don't know what it is
                String Output = Msgs.GetString("DEVID_MISMATCH");
                Msgs.OutputErrorMessage(ErrorMsg = String.format(Output, RetrievedId), false);
                //An additional message if MCLR may be off while LVP is used
                if (CfgBitsChecker != null && CfgBitsChecker.HasField(108)) {
                    if (Data.GetUseLVP()) {
                        Msgs.OutputErrorMessage(Msgs.GetString("MCLR_OFF_ID_WARNING"), true);
                    }
                }
            } else {
                //good PIC, wrong target
                String Output = Msgs.GetString("GOOD_ID_MISMATCH");
                Msgs.OutputErrorMessage(ErrorMsg = String.format(Output, RetrievedId, ExpectedId), false);
            }
            ErrorMsg += " " + Msgs.GetString("WOULD_YOU_LIKE_TO_CONTINUE");
            if (Msgs.RaiseDialog(20, "", "DEVID_MISMATCH", ErrorMsg) != 0) {
                throw new RIExceptions("", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
            }
        } else {
// Found intended target
            Msgs.OutputMessage(String.format(Msgs.GetString("TARGET_FOUND"), Data.GetDeviceName()), false);
            if (IDRevision != null && !IDRevision.isEmpty()) {
                devIDRevisionStr = Msgs.GetString("DEVICE_ID_REVISION") + " = 0x" + IDRevision;
                Msgs.OutputMessage(devIDRevisionStr, false);
            }
            String deviceIdStr = Msgs.GetString("DEVICE_ID") + " = 0x" + Long.toHexString(RetrievedId);
            Msgs.OutputMessage(deviceIdStr, false);
        }
        MPLABLogger.mplog.finer(ExitFunc + "CheckForTargetMatch(TargetIDInfo)");
    }

    /**
     * Returns null when the device lacks ICSPDIS support, so callers fall back to their own ID
     * read. The ID is widened to an unsigned 32-bit value before the comparison so a negative int
     * form still matches. A controller error goes to the handler and, if that returns, null is
     * returned.
     */
    protected TargetIDInfo checkForISCPDIS() throws RIExceptions {
        TargetIDInfo ti = null;

        try {
            if (Data.getSupportsICSPDIS()) {
                ti = ConnectInt.GetTargetIDInfo();
                long devId = ti.GetDeviceID() & 0xFFFFFFFFL; //make it non-negative
                if (devId == 2779085056L) //0xA5A57900
                {
                    throw new RIExceptions(Msgs.GetString("ICSP_DISABLED"), RIExceptions.Type.MAJOR);
                }
            }
        } catch (RI4ControllerException ex) {
            Data.GetRI4ExHandler().HandleControllerException(ex);
        }

        return ti;
    }

    /**
     * Does nothing without a config checker or LVP field. Reads one config word, masks it and
     * compares with the field's LVP-on value; when that value is 0 the masked word must be 0 to
     * count as on. Requested LVP with the field off aborts the connect.
     */
    protected void ReadAndDecipherLVP() throws RIExceptions {
        if (CfgBitsChecker == null) {
            return;
        }
        ConfigFieldInfo CFI = CfgBitsChecker.GetLVPInfo();
        if (CFI != null) {
            int Bytes = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_CFG);
            byte[] Buf = new byte[Bytes];
            PgmHndlr.ReadCustomRange(RI4DataInterface.RI4MemTypes.RI_CFG, CFI.Addr, Bytes, Buf);
            boolean LVPOn = false;
            long LVPOnVal = CFI.Val;
            if (LVPOnVal != 0L) {
                LVPOnVal = HM.GetValueUnderMask(LVPOnVal, CFI.Mask);
            }
            long Val = HM.GetWordsizeValue(Bytes, Buf, true);
            Val = Val & CFI.Mask;
            if (Val == LVPOnVal) {
                LVPOn = true;
            }
            if (displayLVPWithNoCFGBitWarning(LVPOn)) {
                // On ICSPDIS-capable parts the ID is checked first, so an ICSP-disabled part
                // reports that error instead of the LVP one.
                if (Data.getSupportsICSPDIS()) { //If we can support this, then we could get an accurate test.
//Check for ICSPDIS
                    checkForISCPDIS();
                    //If this didn't throw, then we have at least a very good device id
                    throw new RIExceptions(Msgs.GetString("MUST_NOT_USE_LVP_WHEN_LVPCFG_OFF"), RIExceptions.Type.MAJOR);
                } else {
                    throw new RIExceptions(Msgs.GetString("MUST_NOT_USE_LVP_WHEN_LVPCFG_OFF"), RIExceptions.Type.MAJOR);
                }
            }
        }
    }

    /**
     * True only when the config says LVP is off, LVP use is requested, and the handler is not in
     * PTG mode without programming.
     */
    protected boolean displayLVPWithNoCFGBitWarning(boolean lvpOn) {
        boolean retVal = false;
        if (lvpOn == false) {
            if (Data.GetUseLVP()) {
                retVal = true;
                if (inProgrammerToGoMode & !Data.getProgrammertoGoProgramDevice()) {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    /** Parse integer without rounding.<br>
     *  This function parses an integer to string, and then display a integer string without decimal digits.
     *  E.g.: <br>
     *  parseIntWithoutRounding(3051, 3) could be used to display "3.051", but displaying "3" only, instead of "3.051"<br>
     *  parseIntWithoutRounding(16500, 3) could be used to display "16.500", but displaying "16" only, instead of "16.5"<br>
     *
     * @param input the input integer
     * @param truncateDecimalDigits number of decimal digits
     * @return the string with truncated decimal digits
     *
     */
    protected String parseIntWithoutRounding(int input, int truncateDecimalDigits) {
        // Drops the last characters of the decimal string with no rounding: 16500 with 3 gives 16,
        // and -3051 with 3 gives -3. The input must have more digits than truncateDecimalDigits;
        // 500 with 3 gives an empty string and 50 with 3 throws StringIndexOutOfBoundsException.
        String inputString = Integer.toString(input);
        return inputString.substring(0, inputString.length() - truncateDecimalDigits);
    }

    //Hook for subclasses; no target power check by default
    protected void validateTargetPower() throws RI4ControllerException {
    }

    /**
     * Only checks when the tool supplies power: the power string must be non-empty and parse as a
     * float, and the level must lie within the device's min and max Vdd inclusive. Example: min
     * 1.8, max 5.5 and level 6.0 throw VOLTAGE_LEVEL_OUT_OF_RANGE.
     */
    protected void ValidateToolPower() throws RIExceptions {
        float Voltage = Data.GetToolPowerLevel();
        float Min = Data.GetMinVdd();
        float Max = Data.GetMaxVdd();

        if (Data.GetIsToolPower()) {
//First, validate voltage can be parsed into float
            String Power = Data.GetToolPowerString();
            try {
                if (Power == null || Power.isEmpty()) {
                    throw new Exception();
                }
                Float.parseFloat(Power);
            } catch (Exception PowerEx) {
                String PowerERR = Msgs.GetString("VOLTAGE_LEVEL_BAD_VALUE_EX");
                throw new RIExceptions(String.format(PowerERR, "(" + Power + ")"), RIExceptions.Type.MAJOR);
            }

//Now, is it in range
            if ((Voltage < Min) || (Voltage > Max)) {
                if (Data.GetIsToolPower()) {
                    String ErrorMsg = String.format(Msgs.GetString("VOLTAGE_LEVEL_OUT_OF_RANGE"),
                            Voltage, Min, Max);
                    throw new RIExceptions(ErrorMsg, RIExceptions.Type.MAJOR);
                }
            }
        }
    }

    /**
     * A device that can do simultaneous debug but is not doing it first needs the user to accept a
     * warning. Tool power is then validated, and a high-voltage part not using LVP needs the user
     * to accept the Vpp warning, which suggests LVP when the part supports it; any answer other
     * than 0 aborts.
     */
    protected void OkToApplyPower() throws RIExceptions {
        if (Data.getCanDoSimultaneousDebug()) {
            if (!Data.getDoingSimultaneousDebug()) {
                if (Msgs.RaiseDialog(20, "", "SIMULTANEOUS_DEBUG_WARNING", Msgs.GetString("SIMULTANEOUS_DEBUG_WARNING")) != 0) {
                    throw new RIExceptions("", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
                }
                Msgs.OutputMessage(Msgs.GetString("SIMULTANEOUS_DEBUG_WARNING") + "\n", false);
            }
        }

        MPLABLogger.mplog.finer(EnterFunc + "OkToApplyPower()");
        ValidateToolPower();

        String ErrorMsg = String.format(Msgs.GetString("CHECK_4_HIGH_VOLTAGE_VPP"),
                Data.GetDeviceName());
//Add low voltage information if applicable
        if (Data.GetUseLVP() == false) {
            if (Data.GetCanUseLVP() == true) {
                ErrorMsg += "\n\n" + Msgs.GetString("USE_LVP_PROGRAMMING");
            }

//Finally, if we need to, ask the user if we can proceed, based on if power will be supplied to the target
            if (Data.IsHighVoltagePart()) {
                if (Msgs.RaiseDialog(20, "", "CHECK_4_HIGH_VOLTAGE_VPP", ErrorMsg) != 0) {
                    throw new RIExceptions("", RIExceptions.Type.MAJOR);
                }
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "OkToApplyPower()");
    }

    /**
     * Holds the last serial number read; cleared at the start of each read and left empty if the
     * memory type cannot be read.
     */
    protected String serialNumberStr = "";

    /**
     * Return the device serial number
     *
     * @return
     */
    public String getSerialNumberString() {
        return this.serialNumberStr;
    }

    /**
     * Needs both a family serial-number memory type and an RI_SERIAL_NUM region. The address range
     * comes from that region and its sizes fall back to the family type when zero, but the read
     * itself uses the family type.
     */
    protected void ReadSerialNumber() throws RIExceptions {
        MPLABLogger.mplog.finer(EnterFunc + "ReadSerialNumber()");
        RI4DataInterface.RI4MemTypes Type = Family.GetSerialNumMemType();
        new ArrayList<>();

        if ((Type != null) && (Data.HasMemType(RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM))) {
            this.serialNumberStr = "";
            long Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM);
            long End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM);
            long Bpw = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM);
            if (Bpw == 0) {
                Bpw = Data.GetMemDataBytesPerWord(Type);
            }
            int Bpa = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM);
            if (Bpa == 0) {
                Bpa = Data.GetMemDataBytesPerAddr(Type);
            }

            // Example: start 0, end 3, 2 bytes per address and 4 per word give an 8-byte buffer
            // holding two words.
            int Size = (int) ((End - Start + 1) * Bpa);
            byte[] Buf = new byte[Size];
            int Words = (int) (Size / Bpw);

            try {
                PgmHndlr.ReadCustomRange(Type, Start, Size, Buf);
            } catch (UnsupportedOperationException uex) {
                // A memory type the program handler cannot read leaves the serial string empty and
                // prints nothing.
                return;
            }

            //Some PICs pack the serial number, so default formating may not apply
            this.serialNumberStr = Family.formatSerialNumber(Buf);
            // When the family formatter returns an empty string, each word is printed as Num<i>
            // followed by eight hex digits, e.g. Num0 = 0000abcd.
            if (this.serialNumberStr.isEmpty()) {
                for (int i = 0; i < Words; i++) {
                    int Index = (int) (i * Bpw);
                    byte[] Temp = Arrays.copyOfRange(Buf, Index, (int) (Index + Bpw));
                    this.serialNumberStr += String.format("Num%d = %08x\n", i, HM.GetWordsizeValue((int) Bpw, Temp, true));
                }
            }
            Msgs.OutputMessage(this.serialNumberStr, false);
        }
        MPLABLogger.mplog.finer(ExitFunc + "ReadSerialNumber()");
    }

    /**
     * Subclasses can override this to change the timeout armed by CheckForFWUpdates,
     * ContinueUpdate and restartFirmwareUpgradeTimeout.
     */
    protected long getFirmwareUpgradeTimeout() {
        return 300000; //5 minutes
    }
    
    /**
     * This public form ends the switchover guard as soon as the update finishes instead of
     * deferring it.
     */
    public void CheckForFWUpdates(FirmwareInfo FI, boolean PrintDeviceName) throws RIExceptions {
        CheckForFWUpdates(FI, PrintDeviceName, false);
    }

    /**
     * Opens the switchover guard for this tool, arms a timeout and asks a new update handler to
     * start. If an update starts, polls every 500 ms until ContinueUpdate clears Upgrading or the
     * timer sets UpgradeTimeout, which throws. The finally clears Upgrading and the timer, then
     * ends the guard or, when deferral was asked for and an update actually started, leaves it to
     * endDeferredSwitchoverGuard.
     */
    private void CheckForFWUpdates(FirmwareInfo FI, boolean PrintDeviceName, boolean deferSwitchoverGuardEnd) throws RIExceptions {
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:" + EnterFunc + "CheckForFWUpdates()", lQProvider);
        SwitchoverGuard switchoverGuard = Lookup.getDefault().lookup(SwitchoverGuard.class);
        String switchoverSerial = (ri4com != null) ? ri4com.getToolSerialNumber() : null;
        boolean switchoverStarted = false;

        if (switchoverGuard != null) {
            // begin and end are passed a null serial when no communication interface is set.
            switchoverGuard.begin(switchoverSerial);
        }

        FirmwareUpdateHandlerInterface FWUH;
        try {
        FWUH = CreateFirmwareUpdateHandler();
            if (FWUH != null) {
                MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Created FirmwareUpdateHandler " + FWUH.toString(), lQProvider);
            }
        UpgradeTimeout = false;
        ConnectFailedTimer = new Timer();
        ConnectFailedTimer.schedule(new FWUpgradeTimeoutTask(), getFirmwareUpgradeTimeout());
        String UpdateStr = "";
        if (PrintDeviceName) {
            UpdateStr = String.format(Msgs.GetString("NEW_FIRMWARE"), Data.GetDeviceName());
        } else {
            UpdateStr = Msgs.GetString("NEW_FIRMWARE_NO_DEVICE");
        }
        Upgrading = FWUH.UpdateFirmware(FI, UpdateStr);
            // Kept separately because Upgrading is reset in the finally; it decides whether the
            // guard end may be deferred.
            switchoverStarted = Upgrading;
            while (Upgrading == true) 
            {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                if (UpgradeTimeout == true) {
                    MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + Msgs.GetString("FIRMWARE_DOWNLOAD_TIMEOUT"), lQProvider);
                    throw new RIExceptions(Msgs.GetString("FIRMWARE_DOWNLOAD_TIMEOUT"), RIExceptions.Type.MAJOR);
                }
            }
        } finally {
            Upgrading = false;
            FWUH = null;

            if (ConnectFailedTimer != null) {
                ConnectFailedTimer.cancel();
            }
            ConnectFailedTimer = null;

            if (switchoverGuard != null) {
                if (deferSwitchoverGuardEnd && switchoverStarted) {
                    deferSwitchoverGuardEnd(switchoverGuard, switchoverSerial);
                } else {
                    switchoverGuard.end(switchoverSerial);
                }
            }
        }
        MPLABLogger.queueLog(Level.FINER, "GEN4_CONNECT_DIAGNOSTICS:" + ExitFunc + "CheckForFWUpdates()", lQProvider);
    }

    /**
     * Any guard held from an earlier deferral is ended first, so only one is held at a time. The
     * settle pause is marked pending and the app-mode connection claim is reopened.
     */
    private void deferSwitchoverGuardEnd(SwitchoverGuard guard, String serial) {
        endDeferredSwitchoverGuard();
        deferredSwitchoverGuard = guard;
        deferredSwitchoverSerial = serial;
        postSwitchoverSettlePending = true;
        switchoverAppModeConnectionClaimed.set(false);
    }

    /**
     * Runs at most once per deferral because the pending flag is cleared before sleeping. An
     * interrupt ends the sleep early and restores the thread's interrupt status.
     */
    private void pauseAfterFirmwareSwitchover() {
        if (!postSwitchoverSettlePending) {
            return;
        }
        postSwitchoverSettlePending = false;
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Firmware switchover completed; waiting before app-mode setup", lQProvider);
        try {
            Thread.sleep(POST_SWITCHOVER_SETTLE_DELAY_MS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A second call finds no guard and does nothing. Besides ending the guard it clears the settle
     * pause, the app-mode claim and the boot-mode flag that ContinueUpdate checks.
     */
    private void endDeferredSwitchoverGuard() {
        SwitchoverGuard guard = deferredSwitchoverGuard;
        if (guard != null) {
            guard.end(deferredSwitchoverSerial);
            deferredSwitchoverGuard = null;
            deferredSwitchoverSerial = null;
            postSwitchoverSettlePending = false;
            switchoverAppModeConnectionClaimed.set(false);
            bootModeContinueUpdateHandled = false;
        }
    }

    /**
     * Called by CheckForFWUpdates and again on every ContinueUpdate, each time building a new
     * handler from Data and the current ConnectInt.
     */
    protected FirmwareUpdateHandlerInterface CreateFirmwareUpdateHandler() {
        return new FirmwareUpdateHandler(Data, ConnectInt);
    }

    public void setPTGProvider(ProgrammerToGo ptg) {
        ptgProvider = ptg;
    }

    public void setStatusProvider(Status status) {
        statusProvider = status;
    }

    //Most likely this is being called by the firmware update handler. Not sure if we care that the ConnectFailedTimer gets reset
    synchronized public void ContinueUpdate() {
        MPLABLogger.mplog.finer(EnterFunc + "ContinueUpdate()");
        logFine("ContinueUpdate: entry, upgrading=" + Upgrading
                + ", bootModeHandled=" + bootModeContinueUpdateHandled);
        if (!Upgrading) {
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Ignoring duplicate ContinueUpdate notification; firmware update is not active", lQProvider);
            return;
        }
        FirmwareUpdateHandlerInterface FWUH = CreateFirmwareUpdateHandler();
        try //Try Catch mostly to prevent NPEs if program somehow exits normally
        {
            if (ConnectFailedTimer != null) {
                ConnectFailedTimer.cancel();
            }
            FirmwareInfo firmwareInfo = ConnectInt.GetFirmwareInfo();
            logFine("ContinueUpdate: firmwareInfo boot=" + firmwareInfo.getBoot()
                    + ", appVersion=" + firmwareInfo.getApVersion()
                    + ", bootVersion=" + firmwareInfo.getBootVersion());
            if (firmwareInfo.getBoot()) {
                if (bootModeContinueUpdateHandled) {
                    MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Ignoring duplicate boot-mode ContinueUpdate notification during firmware switchover", lQProvider);
                    restartFirmwareUpgradeTimeout();
                    return;
                }
                bootModeContinueUpdateHandled = true;
            }
            boolean updateStillInProgress = FWUH.UpdateFirmware(firmwareInfo, null);
            logFine("ContinueUpdate: UpdateFirmware returned " + updateStillInProgress);
            if (!updateStillInProgress) {
                Upgrading = false;
            } else {
                switchoverAppModeConnectionClaimed.set(false);
                logFine("ContinueUpdate: firmware handoff still active; app-mode handoff claim reset");
                ConnectFailedTimer = new Timer();
                ConnectFailedTimer.schedule(new FWUpgradeTimeoutTask(), getFirmwareUpgradeTimeout());
            }
        } catch (Exception Ex) {
            logWarning("ContinueUpdate exception: " + Ex.getMessage());
            Upgrading = false;
        }
        MPLABLogger.mplog.finer(ExitFunc + "ContinueUpdate()");
    }

    /**
     * Replaces the timer and clears UpgradeTimeout, so the update gets a full new timeout period.
     */
    private void restartFirmwareUpgradeTimeout() {
        if (ConnectFailedTimer != null) {
            ConnectFailedTimer.cancel();
        }
        UpgradeTimeout = false;
        ConnectFailedTimer = new Timer();
        ConnectFailedTimer.schedule(new FWUpgradeTimeoutTask(), getFirmwareUpgradeTimeout());
        logFine("ContinueUpdate: restarted firmware upgrade timeout");
    }

    /**
     * Writes to the class logger and to the queued diagnostics, with the same prefix as the other
     * firmware diagnostics.
     */
    private void logFine(String message) {
        LOGGER.fine(message);
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + message, lQProvider);
    }

    private void logWarning(String message) {
        LOGGER.warning(message);
        MPLABLogger.queueLog(Level.WARNING, "GEN4_CONNECT_DIAGNOSTICS:" + message, lQProvider);
    }

    /**
     * Only sets the flag; the polling loop in CheckForFWUpdates sees it within about 500 ms and
     * throws. java.util.Timer runs the task on its own background thread.
     */
    class FWUpgradeTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Msgs.GetRILogger().fine(EnterFunc + "FWUpgradeTimeoutTask");
            UpgradeTimeout = true;

            Msgs.GetRILogger().fine(ExitFunc + "FWUpgradeTimeoutTask");
        }
    }

    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler.";
    protected RI4ConnectInterface ConnectInt;
    protected RIMessagesInterface Msgs;
    protected RI4DataInterface Data;
    protected RI4DbgToolComInterface ri4com;
    ConfigBitsCheckerInterface CfgBitsChecker;
    protected ProgramHandler PgmHndlr;
    protected RI4FamilyInterface Family;
    protected HelpfulMethods HM = new HelpfulMethods();
    /**
     * Set from the UpdateFirmware result in CheckForFWUpdates and cleared by ContinueUpdate or the
     * finally there; while true the polling loop keeps waiting.
     */
    protected volatile boolean Upgrading = false; //needed to expose to other threads
    /**
     * Non-null from a deferred update until endDeferredSwitchoverGuard; while set,
     * isSwitchoverProtected is true and the app-mode claim is restricted.
     */
    private volatile SwitchoverGuard deferredSwitchoverGuard;
    private volatile String deferredSwitchoverSerial;
    /**
     * Set by each deferral and consumed once by pauseAfterFirmwareSwitchover.
     */
    private volatile boolean postSwitchoverSettlePending;
    /**
     * Blocks repeated boot-mode ContinueUpdate calls from restarting the update; reset only when a
     * deferred guard is ended.
     */
    private volatile boolean bootModeContinueUpdateHandled;
    /**
     * Atomic so only one caller of claimSwitchoverAppModeConnection wins during a switchover.
     */
    private final AtomicBoolean switchoverAppModeConnectionClaimed = new AtomicBoolean(false);
    protected volatile boolean UpgradeTimeout = false; //needed to expose to other threads
    /**
     * Replaced each time a timeout is armed; cancelled in the finally of CheckForFWUpdates and at
     * the start of ContinueUpdate.
     */
    protected Timer ConnectFailedTimer;
    protected boolean AvoidConnect = false;
    final public static String MDBCS_NO_CONNECT = "mdbcs_no_connect";
    /**
     * Filled by SetTargetIDRevision and shown in the environment info and the target-found output;
     * empty until the first ID read.
     */
    protected String IDRevision = "";
    /**
     * Per instance, so it serializes MySetPowerInfo calls on this handler only.
     */
    ReentrantLock SetPowerInfoLock = new ReentrantLock();
    /**
     * Cleared at the start of doConnect and by a disconnect that cuts power; GetEnvironmentInfo
     * uses it to choose between a live and a cached device ID.
     */
    boolean IsConnected = false;
    boolean PowerDownOnDisconnect = true; //Lets us control whether or not to turn off power
    LogAssist LA;
    /**
     * Subclasses clear these for tools that cannot set LED brightness or report voltages, skipping
     * those calls.
     */
    protected boolean supportsLEDInfo = true;
    protected boolean supportsReadingVoltage = true;
    final private int FIRMWARE_UPGRADE_TIMEOUT = 300000;
    /**
     * Sleep used once after a deferred firmware switchover before app-mode setup continues.
     */
    private static final long POST_SWITCHOVER_SETTLE_DELAY_MS = 1000;
    protected boolean hasFPGA = true; //Some tools don't have an FPGA so it should not be sent back to IDE
    protected boolean hasFx3 = true; //Some tools don't have an Fx3 so it should not be sent back to IDE
    /**
     * Also read by doConnect and displayLVPWithNoCFGBitWarning to skip device-dependent steps when
     * PTG is not programming.
     */
    protected volatile boolean inProgrammerToGoMode = false;
    /**
     * Holds the interface that was active before PTG mode; null when PTG mode is off or was never
     * entered.
     */
    protected volatile RI4ConnectInterface storeConnectInt = null;
    protected ProgrammerToGo ptgProvider = null;
    protected Status statusProvider = null;
    /**
     * Passed to the mediator in Connect; subclasses can lower it from the default Long.MAX_VALUE.
     */
    protected long connectLockTimeout = Long.MAX_VALUE;
    /**
     * Static and shared by every handler; created by the first constructor that finds it null.
     */
    protected static connectAccessMediator connectMediator = null;
    protected LogQueue lQProvider;
    protected RI4ToolBase.ToolMode connectMode = RI4ToolBase.ToolMode.Programmer; // one shot mode setting for each connection.
}
