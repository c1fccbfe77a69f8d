package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException.eCommonToolExceptionErrors;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observable;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.openide.util.Exceptions;

public class RIDbgToolBase extends Observable implements ControlPointObserver,ControlPointStoreObserver,DeviceTriggerObserver,ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;

    public enum DownloadResponse {None, Downloading, Declined, Failed};

    /**
     * Runs FakePlugNPlay on its own thread so the timer thread is not held by it.
     */
    class ConnectFailedTimerTask extends TimerTask {

        public void run() {
            BaseMessages.GetRILogger().fine(EnterFunc + "ConnectFailedTimerTask");
            Runnable r = new FakePlugNPlay();
            Thread t = new Thread(r);
            t.start();
            BaseMessages.GetRILogger().fine(ExitFunc + "ConnectFailedTimerTask");
        }
    }


    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Timer ConnectFailedTimer;
    RIEvent ToolConnected = new RIEvent(false);
    RIEvent ConnectionFailed = new RIEvent(false);
    RIEvent Connecting = new RIEvent(false);
    RIEvent DownloadingFirmware = new RIEvent(false);
    RIEvent ConnectCalledFromLab = new RIEvent(false);
    RIEvent FirmwareUpgradeComplete = new RIEvent(true);
    RIFirmwareDownloader FWDownloader;
    ConfigBitsCheckerInterface CfgChecker = null;
    boolean TargetAttached = false;
    protected boolean FirstConnectFlag =false;
    protected boolean ProductionProgrammer = false;
    protected boolean NoTarget =false;
    protected boolean UnplugDebugger = false;
    byte[] StopwatchValueBuf = new byte[14];
    protected volatile boolean FailConnection = true;
    protected MDBCommonToolException ConnectException;
    protected boolean ConnectingInProgrammerToGo = false;
    protected FullFWUpdateVersions FullUpdateVersions = new FullFWUpdateVersions(true);
    protected boolean VerboseFWInfo = false;
    protected boolean DoNotSynchVersions = false;
    protected boolean CancelledByUser = false;
    protected boolean UsingJTAGBoard = false;

    /**
     * Serialised on this instance. Returns true when connected, when a firmware download was
     * started and reconnection is awaited, or when no connect was attempted.
     */
    protected synchronized boolean InternalConnect(boolean CalledInternally) {
        boolean RetVal = false;
        boolean Connected = false;
        String []VersionStrings = new String[6];
        String VersionStr = null,TypeStr = null;
        BaseMessages.GetRILogger().fine(EnterFunc +"InternalConnect()");
        // Both flags start pessimistic on every attempt. FailConnection is cleared only on the
        // target-matched path and the no-target path. UnplugDebugger is cleared by CheckLVP and
        // CheckDaughterBoard just before they throw.
        FailConnection = true;
        UnplugDebugger = true;
        SysVersion2 CurrentFWVersions2 = new SysVersion2();
         SysVoltages volts = new SysVoltages();
         boolean VoltsRetrieved = false;
         // Cancels the fallback timer left by an earlier firmware download, so it cannot fire in
         // the middle of this attempt.
         if (ConnectFailedTimer !=null) {
           ConnectFailedTimer.cancel();
        }
            // Once ConnectionFailed is set, later calls skip all work and return false. Nothing in
            // this class resets it.
            if(ConnectionFailed.IsReset()) {
                try {
                     try {
                  // in case we are called in valid context
                        if ( BeginOperationAndClearPCOverride() && ToolConnected.IsReset() ) {
                          if(CheckForUSBInit()) {
                             // FirstConnectFlag is only set after an earlier connection completed.
                             // When it is false, the banner is printed later instead, after
                             // emulator power is applied.
                             if (FirstConnectFlag) { // only display on initial connect
                                BaseMessages.KeyOutputStandardMessage("CONNECTING",true);
                             }
                             if(GetFirmwareInfo(true)) {
                                if (FirstConnectFlag) { // only display on initial connect
                                   BaseMessages.KeyOutputStandardMessage("CURRENT_FIRMWARE",true);
                                   GetFWDisplayStrings(VersionStrings);
                                   BaseMessages.OutputStandardMessage(VersionStrings[0],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[1],false);
                                   if ( VerboseFWInfo ) {
                                       BaseMessages.OutputStandardMessage(VersionStrings[2],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[3],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[4],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[5],false);
                                   }
                                   DisplayManufactureStrings();
                                   // An unusable JAM version forces a full, manual firmware
                                   // download on this same pass.
                                   if (!CheckForValidJAMVersion(RIDataBase.GetCurrentFirmwareVersions())) {
                                       RIDataBase.SetDownloadAllFirmwareSelected();
                                        RIDataBase.SetManualDownloadSelected(true);
                                   }
                                }
                                SysVersion CurrentFWVersions;
                                // A full download compares against FullUpdateVersions but keeps
                                // the connected tool's RS algorithm type, so only that field
                                // reflects the real hardware.
                                if  ( RIDataBase.GetIsDownloadAllFirmwareSelected()) {
                                    CurrentFWVersions = FullUpdateVersions;
                                    ((FullFWUpdateVersions) CurrentFWVersions).RSVer.AlgType = RIDataBase.GetCurrentFirmwareVersions().RSVer.AlgType;
                                }
                                else {
                                  CurrentFWVersions = RIDataBase.GetCurrentFirmwareVersions();
                                }
                                // 5: power monitor daughter board
                                if ((CurrentFWVersions.DaughterVer.Type == 5) && (!RIData.MinPwrMonFWUpgradeVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().RSVer))) {
                                   // The second version block is read only when the power-monitor
                                   // board is attached and its RS firmware is not older than
                                   // MinPwrMonFWUpgradeVer. Otherwise the empty SysVersion2 from
                                   // the start of the method is passed.
                                   CurrentFWVersions2 = RIDataBase.GetCurrentFirmwareVersions2();
                                }
                                // Any response other than None, including Declined and Failed, is
                                // treated as success pending reconnection. The 30000 ms (30 s)
                                // timer then starts FakePlugNPlay unless a later InternalConnect
                                // cancels it first.
                                if(UpdateFirmware(new SysVersionsOneAndTwo(CurrentFWVersions,CurrentFWVersions2)) != DownloadResponse.None) {  //note: loads new FW and force itself to get new version information
                                    RetVal = true;  // all is well, we just need to wait for reconnection
                                    ConnectFailedTimer = new Timer();
                                    ConnectFailedTimer.schedule(new ConnectFailedTimerTask(), 30000);
                                }
                                else {
                                   CheckDaughterBoard();
                                   RIDataBase.SetIsNewFirmwareSelected(false);
                                   FirmwareUpgradeComplete.SetEvent();
                                   boolean Suite = true;
                                   // The suite-switch message is suppressed while a firmware
                                   // download is in progress.
                                   if( !RIDataBase.GetCurrentFirmwareVersions().GetJamVersion().IsEqual(RIDataBase.GetLatestFirmwareVersion()) &&
                                          !DownloadingFirmware.IsSet()) {
                                      BaseMessages.OutputMessage(String.format(BaseMessages.GetString("SWITCHING_FIRMWARE_SUITE"),RIDataBase.GetLatestFirmwareVersion().toString() + "\n"),false);
                                   }
                                   // The suite result gates all remaining steps, but the LVP and
                                   // VPP checks still run when it is false.
                                   Suite = SetFirmwareSuite(RIDataBase.GetLatestFirmwareVersion());
                                   CheckLVP();
                                   if (CheckVPPFirst()) {
                                       if  ( Suite ) {
                                          // Reads firmware information again after the suite
                                          // switch.
                                          if(GetFirmwareInfo(false)) {
                                             if(CheckFirmwareCompatibility(true)) {
                                                if(SendDatabaseInfo(null)) {
                                                   if(OkToApplyPower()) {
                                                       if(DownloadProgramExec()) {
                                                           if(SetEmulatorPower(true)) {
                                                               if (!FirstConnectFlag) {
                                                                     BaseMessages.KeyOutputStandardMessage("CURRENT_FIRMWARE",true);
                                                                     GetFWDisplayStrings(VersionStrings);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[0],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[1],false);
                                                                     if (VerboseFWInfo) {
                                                                         BaseMessages.OutputStandardMessage(VersionStrings[2],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[3],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[4],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[5],false);
                                                                     }
                                                               }
                                                               // Gives the tool 1.5 s after power is applied before
                                                               // voltages and status are read.
                                                               try {
                                                               Thread.sleep(1500);
                                                               } catch (InterruptedException ex) {
                                                                    Exceptions.printStackTrace(ex);
                                                               }
                                                               RetVal = true;
                                                               FWDownloader.DownloadFinished();
                                                               FWDownloader = null;
                                                               // Voltages are stored in RIDataBase only while the
                                                               // idle status is decoded, and cleared again at the
                                                               // step below.
                                                               if ( Commands.GetVoltages(volts) == 1 ) {
                                                                     RIDataBase.SetVoltages(volts);
                                                                     VoltsRetrieved = true;
                                                               }
                                                               RIStatusData[] RSD = new RIStatusData[1];
                                                               // Only a failed decode with status bit 178 set
                                                               // aborts the connect. Any other failed decode is
                                                               // ignored here.
                                                               if (!DecipherStatus(RIStatusInfoInterface.Type.Idle, RSD)) {
                                                                  if ( (RSD[0]!= null) && RSD[0].IsBitSet(178) ) {
                                                                     throw (new RIExceptions("", RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.INVALID_TARGET_VOLTAGE));
                                                                  }
                                                               }
                                                               if ( VoltsRetrieved ) {
                                                                     RIDataBase.SetVoltages(null);
                                                               }
                                                               if (TargetAttached) {
                                                                   Connected = true;
                                                                   if (!RIDataBase.GetIsToolPower()) {
                                                                        BaseMessages.KeyOutputStandardMessage("TARGET_DETECTED",false);
                                                                   }
                                                                   else {
                                                                       BaseMessages.OutputMessage(String.format(BaseMessages.GetString("PROGRAMMER_POWER_ENABLED"),RIDataBase.GetToolPowerLevel()),false);
                                                                   }
                                                                   if (RIDataBase.getSupportsSecureJTAGEntry()) {
                                                                    handleSecureJTAG();
                                                                  }
                                                                  // A device ID address of 0 skips the target match
                                                                  // check, so such devices always count as matched.
                                                                  if(RIDataBase.GetDDS().GetDevIdAddress() != 0 && !CheckForTargetMatch()) {
                                                                         NoTarget = true;
                                                                         Connected = false;
                                                                         RetVal = false;
                                                                         // 4: JTAG plug-in board
                                                                         if(RIDataBase.GetPluginBoardId() == 4) {
                                                                            BaseMessages.KeyOutputErrorMessage("ERASE_4_JTAG",false);
                                                                         }
                                                                  }
                                                                  else {
                                                                         FailConnection = false;
                                                                         if (RIDataBase.HasSerialNumberMem()) {
                                                                            ReadSerialNumber();
                                                                          }
                                                                  }
                                                               }
                                                               else {
                                                                   // In Programmer-to-Go mode a missing target still
                                                                   // counts as connected.
                                                                   if (! ConnectingInProgrammerToGo) {
                                                                        FailConnection = false;
                                                                        NoTarget = true;
                                                                        RetVal = false;
                                                                        BaseMessages.KeyOutputErrorMessage("NO_TARGET_CONNECTED",false);
                                                                        // DISCONNECT is raised only for internal calls that
                                                                        // did not come from the lab.
                                                                        if (CalledInternally && ConnectCalledFromLab.IsReset()) {
                                                                          Notify(ToolEvent.EVENTS.DISCONNECT);
                                                                        }
                                                                   }
                                                                   else {
                                                                      Connected = true;
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                   }
                                   else {
                                     // This early return still passes through the finally block,
                                     // so the delay, EndOperation and the failure events all still
                                     // happen.
                                     RetVal = false;
                                     return RetVal;
                                   }
                                }
                             }
                          }
                        }
                        else {
                           // Outside a valid context, or when ToolConnected is already set, the
                           // call reports success without touching the tool. The finally block
                           // then clears FirstConnectFlag because Connected stays false.
                           RetVal = true;
                        }

                     }
                        catch (RIExceptions RIEx) {
                           RetVal = false;
                           OutputMessage(RIEx);
                           ConnectException = RIEx.GetMDBException();
                           if ( (ConnectException != null)  ) {
                               // 4: JTAG plug-in board
                               if ( (ConnectException.getInternalErrValue() == eCommonToolExceptionErrors.NO_DEVICE_ID) &&
                                   (RIDataBase.GetPluginBoardId() == 4) ) {
                                 BaseMessages.KeyOutputErrorMessage("ERASE_4_JTAG",false);
                               }
                           }
                        }
                        catch (Exception Ex) {
                            String ExStr = Ex.getLocalizedMessage();
                            if (ExStr != null && !ExStr.isEmpty()) {
                                BaseMessages.OutputErrorMessage(Ex.getLocalizedMessage(),false);
                            }
                         }
                  }
                finally  {
                    // The 1 s pause and EndOperation run on every exit path, including exceptions
                    // and the early return.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    // in case we are called in valid context
                    EndOperation();
                    // A connected result sets FirstConnectFlag and zeroes all 14 stopwatch bytes.
                    // A true result without a connection (firmware download pending, or the
                    // skipped path) clears FirstConnectFlag, so the next connect prints the
                    // firmware banner late rather than early.
                    if(!RetVal) {
                        DownloadingFirmware.ResetEvent();
                    }
                    else {
                        if (Connected) {
                            DownloadingFirmware.ResetEvent();
                            FirstConnectFlag = true;
                            Arrays.fill(StopwatchValueBuf,(byte)0);
                        }
                        else {
                            FirstConnectFlag = false;
                        }
                    }
                    if(Connected) {
                        ToolConnected();
                    }
                     // Setting ConnectionFailed here makes every later InternalConnect a no-op
                     // that returns false.
                     if(!RetVal) {
                        ConnectionFailed.SetEvent();
                    }
                    Connecting.ResetEvent();
                }
            }
        if (BaseMessages != null) {
         BaseMessages.GetRILogger().fine(ExitFunc +"InternalConnect()");
        }
        return RetVal;
    }

    /**
     * The K80 devices listed are exempt because CanUseLVP always allows them. For other devices,
     * LVP use requires config field 103 to be set, and a device without that field counts as not
     * set.
     */
    protected void CheckLVP() throws RIExceptions {
       boolean Set = false;
       String D = RIDataBase.GetDeviceName();
       if ( (!D.equals("PIC18F66K80")) && (!D.equals("PIC18F46K80")) && (!D.equals("PIC18F26K80")) &&
            (!D.equals("PIC18F65K80")) && (!D.equals("PIC18F45K80")) && (!D.equals("PIC18F25K80")) &&
            (!D.equals("PIC18LF25K80")) &&(!D.equals("PIC18LF26K80")) &&(!D.equals("PIC18LF45K80")) &&
            (!D.equals("PIC18LF46K80")) &&(!D.equals("PIC18LF65K80")) &&(!D.equals("PIC18LF66K80"))    ) {
          if (CfgChecker != null) {
             try {
                 // 103: LVP configuration field
                 Set = CfgChecker.CheckField(103, true);
             }
             catch (NoSuchFieldException ex) {
             }
             if ( ( !Set) && (CanUseLVP() && RIDataBase.GetUseLVP()) ) {
                UnplugDebugger = false;
                throw (new RIExceptions( BaseMessages.GetString("MUST_SET_LVPBIT_WITH_LVP"),RIExceptions.Type.MAJOR));
             }
          }
       }
    }

    /**
     * When a plug-in board is selected, its ID must equal the attached daughter type. A mismatch
     * only throws when the selected ID is 4 or 5. With no board selected, an attached type 4 or 5
     * throws. UsingJTAGBoard is only ever set here, never cleared. Returns true whenever it does
     * not throw.
     */
    protected boolean CheckDaughterBoard() throws RIExceptions {
       boolean RetVal = true;

       int AttachedType = RIDataBase.GetCurrentFirmwareVersions().GetDaughterVersion().Type;
       if ( (RIDataBase.GetPluginBoardName() != null) && (!RIDataBase.GetPluginBoardName().isEmpty())  ) {
         // 4: JTAG plug-in board
         if (AttachedType == 4) {
            UsingJTAGBoard = true;
         }
         if ( RIDataBase.GetPluginBoardId() != AttachedType) {
            UnplugDebugger = false;
            switch(RIDataBase.GetPluginBoardId()) {
               case 4:
                  throw (new RIExceptions(BaseMessages.GetString("DAUGHTER_BOARD_ID_DOESNT_MATCH_JTAG_ID"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
               case 5:
                  throw (new RIExceptions( BaseMessages.GetString("DAUGHTER_BOARD_ID_DOESNT_MATCH_POWERMOD_ID"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
            }
         }
       }
       else {
                switch(AttachedType) {
                    case 4:
                      UnplugDebugger = false;
                   throw (new RIExceptions(BaseMessages.GetString("JTAG_BOARD_NOT_SELECTED"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
                    case 5:
                      UnplugDebugger = false;
                   throw (new RIExceptions(BaseMessages.GetString("POWERMOD_BOARD_NOT_SELECTED"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
                }
       }
       return(RetVal);
    }

    /**
     * Empty here; subclasses may print manufacturing details during the first-connect banner.
     */
    protected void DisplayManufactureStrings() {

    }

     /**
      * DoNotSynchVersions skips the minimum version check entirely. Otherwise an older JAM version
      * either throws or returns false, depending on ThrowIfOlder.
      */
     protected boolean CheckFirmwareCompatibility(boolean ThrowIfOlder) throws RIExceptions {
        boolean RetVal = true;
        if((RIData.MinMPLABXFWVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)) && !DoNotSynchVersions) {
            if (ThrowIfOlder) {
              throw (new RIExceptions( String.format(BaseMessages.GetString("MIN_FW_VER_REQUIRED"), RIDataBase.GetCurrentFirmwareVersions().JamVer.toString(),RIData.MinMPLABXFWVer.toString()), RIExceptions.Type.MAJOR));
            }
            else {
              RetVal = false;
            }
        }
        return RetVal;
    }

    /**
     * Resetting ToolConnected forces the next InternalConnect through the full path, because that
     * path runs only while ToolConnected is reset.
     */
    protected boolean FullConnectionRequired() {
        boolean RetVal = false;
        RetVal = RIDataBase.GetIsNewFirmwareSelected();
        if(RetVal) {
            ToolConnected.ResetEvent();
        }
        return(RetVal);
    }

    /**
     * The listed K80 devices always qualify. Others need config field 103 and family support, with
     * production programmers passed as not debugging.
     */
    protected boolean CanUseLVP() {
        boolean RetVal = false;
        String D = RIDataBase.GetDeviceName();
        if ( (D.equals("PIC18F66K80")) || (D.equals("PIC18F46K80")) || (D.equals("PIC18F26K80")) ||
            (D.equals("PIC18F65K80")) || (D.equals("PIC18F45K80")) || (D.equals("PIC18F25K80")) ||
            (D.equals("PIC18LF25K80")) ||(D.equals("PIC18LF26K80")) ||(D.equals("PIC18LF45K80")) ||
            (D.equals("PIC18LF46K80")) ||(D.equals("PIC18LF65K80")) ||(D.equals("PIC18LF66K80"))    ) {
            RetVal = true;
        }
        else {
         // 103: LVP configuration field
         if(CfgChecker != null && CfgChecker.HasField(103)
            && DeviceFamily.SupportsLowVoltageProgramming(RIDataBase.GetSubFamily(),RIDataBase.GetDeviceName(),!ProductionProgrammer,RIDataBase.HasPin("PGM"))  ) {
                RetVal = true;
         }
        }
        return(RetVal);
    }

    /**
     * Always true here; subclasses may veto the connect before the firmware steps run.
     */
    protected boolean CheckVPPFirst() {
        boolean RetVal = true;
        return RetVal;
    }

    /**
     * The high-voltage VPP dialog appears only when LVP is off and the part is high-voltage. Any
     * nonzero dialog result cancels and marks CancelledByUser.
     */
    protected boolean OkToApplyPower() {
        boolean RetVal = true;
        String ErrorMsg;
        if(!RIDataBase.GetUseLVP()) {
           ErrorMsg = String.format(BaseMessages.GetString("CHECK_4_HIGH_VOLTAGE_VPP"),RIDataBase.GetDeviceName());
           if(CanUseLVP()) {
             // The LVP hint is appended only when this device could use LVP instead.
             ErrorMsg += "\n\n" + BaseMessages.GetString("USE_LVP_PROGRAMMING");
           }
           if(RIDataBase.IsHighVoltagePart()) {
              if((BaseMessages.RaiseDialog(20, "", "CHECK_4_HIGH_VOLTAGE_VPP",ErrorMsg)) != 0) {
                CancelledByUser = true;
                RetVal = false;
              }
           }
        }
        return RetVal;
    }
}
