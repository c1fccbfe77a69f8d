package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import com.microchip.mplab.util.observers.Observable;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import org.openide.util.Utilities;

/**
 * Commands, RIDataBase, BaseMessages and Con must be set before these methods run, since they are
 * dereferenced without null checks.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;

    /**
     * UpdateFirmware returns only None, Downloading or Declined; its failures are thrown as
     * RIExceptions.
     */
    public enum DownloadResponse
    {
        None,
        Downloading,
        Declined,
        Failed
    }

    protected RIDataInterface RIDataBase = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;

    RIEvent ToolConnected = new RIEvent(false);
    RIEvent StatusError = new RIEvent(false);

    RIEvent DownloadingFirmware = new RIEvent(false);

    /**
     * Starts set. UpdateFirmware resets it only when a download begins on first connect.
     */
    RIEvent FirmwareUpgradeComplete = new RIEvent(true);

    RIFirmwareDownloader FWDownloader;

    protected boolean HasFPGA = true;
    protected boolean FPGAIsBinary = true;

    public String ToolJarFile = "REALICE.jar";
    // Offsets of the version digits in the firmware file names
    protected int APVerPos = 8;
    /**
     * Each offset marks six hex digits in a file name, two each for major, minor and rev. With
     * APVerPos 8, that is characters 8-9, 10-11 and 12-13.
     */
    protected int RSVerPos = 5;
    protected int FPGAVerPos = 11;
    protected int PowerMonVerPos = 5;

    ConfigBitsCheckerInterface CfgChecker = null;

    protected boolean FirstConnectFlag = false;

    /**
     * Milliseconds added to the first wait in CheckForUSBInit. SetPostAPInitDelay sets 8000 and
     * CheckForUSBInit sets it back to 0.
     */
    protected int PostAPInitDelay = 0;


//******************************************************************************
    protected DownloadResponse UpdateFirmware(SysVersionsOneAndTwo CurrentVersions) throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "UpdateFirmware(SysVersion)");

        DownloadResponse RetVal = DownloadResponse.None;

        byte[] Buf = null;
        int[] StartAddr = new int[1];
        // Starts at 1 so the failure check below passes when every GetDownloadData call returns
        // null and nothing is written.
        int ComResponse = 1;
        String CompleteStr = null;

        boolean PowerMonAttached = false;
        if(CurrentVersions.DaughterVer.Type == 5)
        {
            PowerMonAttached = true;
        }

        try
        {
            // For a manual download the version record is altered first.
            // SetManualDownloadCurrentVersions sets Major to 0 for every component whose reported
            // version differs from its file name.
            if(RIDataBase.IsManualDownloadSelected())
            {
                if(CurrentVersions.Version1 instanceof FullFWUpdateVersions)
                {
                    ((FullFWUpdateVersions)CurrentVersions.Version1).NextStage(RIDataBase.GetCurrentFirmwareVersions());
                }
                SetManualDownloadCurrentVersions(CurrentVersions);
            }

            try
            {
                // The downloader is built once and reused. Later calls only refresh its versions
                // and FPGA flags, so the daughter board type of the first call stays in effect.
                if(FWDownloader == null)
                {
                    FWDownloader = GetFWDownloader(CurrentVersions.DaughterVer.Type);
                }
            }
            catch(Exception Ex)
            {
                // Any exception while building the downloader becomes a MAJOR RIExceptions holding
                // only the CANT_CREATE_FW_DOWNLOADER text.
                throw new RIExceptions(BaseMessages.GetString("CANT_CREATE_FW_DOWNLOADER"), RIExceptions.Type.MAJOR);
            }

            FWDownloader.SetCurrentFWVersions(CurrentVersions.Version1, CurrentVersions.Version2);
            FWDownloader.SetHasFPGA(HasFPGA);
            FWDownloader.SetFPGAIsBinary(FPGAIsBinary);

            // Two hex digits at APVerPos of the latest app file name, cast to byte: "1A" gives 26
            // and "FF" gives -1. This is parsed before any download. A short or non-hex name
            // throws an unchecked exception that none of the catches below convert.
            byte Type1 = (byte)Integer.parseInt(RIDataBase.GetLatestAppFile(false).substring(APVerPos, APVerPos+2), 16);

            // -1 declines, 1 downloads, and any other value leaves None without touching the tool.
            switch(IsDownloadOk())
            {
                default:
                    break;
                case -1: // disabled by user
                    RetVal = DownloadResponse.Declined;
                    break;
                case 1:  // ok
                    DownloadingFirmware.SetEvent();
                    // FirmwareUpgradeComplete is reset and the message shown only for a download
                    // on first connect.
                    if(FirstConnectFlag)
                    {
                        FirmwareUpgradeComplete.ResetEvent();
                        String DwnldFW = String.format(BaseMessages.GetString("NEW_FIRMWARE"), RIDataBase.GetDeviceName());
                        BaseMessages.OutputMessage(DwnldFW, false);
                    }
                    // Downloading is returned once IsDownloadOk gives 1, even if every image below
                    // is already current and nothing is written.
                    RetVal = DownloadResponse.Downloading;

                    // One image per call, in this order: FPGA, bootloader, RS, AP, power monitor
                    if(HasFPGA && !FWDownloader.GetIsBootloaderLoaded() && (Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.FPGA, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_FPGA");
                        ComResponse = Commands.WriteFPGA(Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("FPGA_COMPLETE");
                    }
                    else if(!FWDownloader.GetIsBootloaderLoaded() && (Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.BOOT, StartAddr)) != null)
                    {
                        // The first two bytes, endian-flipped, must equal AP_BOOTLOADER_KEY.
                        // Otherwise the DataFormatException carries the bootloader path and is
                        // reported below as BAD_FILE_FORMAT.
                        short MagicKey = Con.ShortFlipEndian(Con.BufToShort(Buf));
                        // Verify the magic key at the start of the bootloader image
                        if(MagicKey != RIFirmwareDownloader.AP_BOOTLOADER_KEY)  // bad 0th element
                        {
                            throw new DataFormatException(RIDataBase.GetLatestBootLoaderFile(true));
                        }

                        OutputMessage("DOWNLOADING_BOOTLOADER");

                        // The bootloader goes through WriteAP at the start address the downloader
                        // supplied.
                        ComResponse = Commands.WriteAP(StartAddr[0], Buf.length, Buf);
                        if(ComResponse == 1)
                        {
                            SetPostAPInitDelay();
                            CompleteStr = BaseMessages.GetString("BOOTLOADER_COMPLETE");
                        }
                    }
                    else if((Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.RS, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_RS");
                        ComResponse = Commands.WriteRS(StartAddr[0], Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("RS_COMPLETE");
                            if(ComResponse == 1)
                            {
                                // RSIsLoaded and the post-download delay apply only when the tool
                                // accepted the RS image.
                                FWDownloader.RSIsLoaded();
                                SetPostAPInitDelay();
                            }
                    }
                    else if((Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.AP, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_AP");
                        ComResponse = Commands.WriteAP(StartAddr[0], Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("AP_COMPLETE");
                            if(ComResponse == 1)
                            {
                                SetPostAPInitDelay();
                                // The alg type is stored only after the AP image was accepted.
                                RIDataBase.SetAlgType(Type1);
                            }
                    }
                    else if(PowerMonAttached && (Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.POWERMON, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_POWERMON");
                        ComResponse = Commands.WritePowerMon(StartAddr[0], Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("POWERMON_COMPLETE");
                            if(ComResponse == 1)
                            {
                                SetPostAPInitDelay();
                            }
                    }

                    // Any response other than 1 throws before the completion message is shown,
                    // even in the FPGA branch, which set CompleteStr before checking. The catch
                    // below adds FAILED_DOWNLOADING_FIRMWARE as the major message.
                    if(ComResponse != 1)
                    {
                        throw new RIExceptions();
                    }

                    if(CompleteStr != null)
                    {
                        BaseMessages.OutputMessage(CompleteStr, false);
                    }
                    break;
            }
        }
        catch(FileNotFoundException Fex)  // Couldn't open the file
        {
            RIExceptions riex = new RIExceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), RIExceptions.Type.MAJOR);
            riex.AddMinorExceptionString(BaseMessages.GetString("COULD_NOT_OPEN_FILE") + " " + Fex.getMessage() + " ");

            throw riex;
        }
        catch(DataFormatException DataEx) // data error
        {
            RIExceptions RIEX = new RIExceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), RIExceptions.Type.MAJOR);
            RIEX.AddMinorExceptionString(BaseMessages.GetString("BAD_FILE_FORMAT") + " " + DataEx.getMessage() + " ");

            throw RIEX;
        }catch(RIExceptions RIEx)
        {
            RIEx.AddMajorException(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"));
            throw RIEx;
        }

        // Skipped when an exception is thrown, so a failed download logs no exit line.
        BaseMessages.GetRILogger().fine(ExitFunc + "UpdateFirmware(SysVersion)");

        return RetVal;
    }

//******************************************************************************
    protected void SetManualDownloadCurrentVersions(SysVersionsOneAndTwo CurrentVersions)
    {
        // Each component is checked major, then minor, then rev, two hex digits per field from its
        // offset. The first mismatch sets that component's Major to 0, whichever field differed.
        String TempStr;
        int Val;
        TempStr = RIDataBase.GetLatestAppFile(false).substring(APVerPos, APVerPos+2);
        Val = Integer.parseInt(TempStr, 16);
        // The 0xFF mask compares only the low byte, so a field holding -93 matches the digits "A3"
        // (163).
        if(Val != (int)(CurrentVersions.APVer.Major & 0x00000000000000FF))
        {
            CurrentVersions.APVer.Major = 0;
        }
        else
        {
            TempStr = RIDataBase.GetLatestAppFile(false).substring(APVerPos+2, APVerPos+4);
            Val = Integer.parseInt(TempStr, 16);
            if(Val != (int)(CurrentVersions.APVer.Minor & 0x00000000000000FF))
            {
                CurrentVersions.APVer.Major = 0;
            }
            else
            {
                TempStr = RIDataBase.GetLatestAppFile(false).substring(APVerPos+4, APVerPos+6);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != (int)(CurrentVersions.APVer.Rev & 0x00000000000000FF))
                {
                    CurrentVersions.APVer.Major = 0;
                }
            }
        }


        TempStr = RIDataBase.GetLatestRSFile(false).substring(RSVerPos, RSVerPos+2);
        Val = Integer.parseInt(TempStr, 16);
        if(Val != (int)(CurrentVersions.RSVer.Major & 0x00000000000000FF))
        {
            CurrentVersions.RSVer.Major = 0;
        }
        else
        {
            TempStr = RIDataBase.GetLatestRSFile(false).substring(RSVerPos+2, RSVerPos+4);
            Val = Integer.parseInt(TempStr, 16);
            if(Val != (int)(CurrentVersions.RSVer.Minor & 0x00000000000000FF))
            {
                CurrentVersions.RSVer.Major = 0;
            }
            else
            {
                TempStr = RIDataBase.GetLatestRSFile(false).substring(RSVerPos+4, RSVerPos+6);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != (int)(CurrentVersions.RSVer.Rev & 0x00000000000000FF))
                {
                    CurrentVersions.RSVer.Major = 0;
                }
            }
        }

        // The FPGA version is checked only when the tool has an FPGA.
        if(HasFPGA)
        {
            TempStr = RIDataBase.GetLatestFPGAFile(false).substring(FPGAVerPos, FPGAVerPos+2);
            Val = Integer.parseInt(TempStr, 16);
            if(Val != (int)(CurrentVersions.FPGAVer.Major & 0x00000000000000FF))
            {
                CurrentVersions.FPGAVer.Major = 0;
            }
            else
            {
                TempStr = RIDataBase.GetLatestFPGAFile(false).substring(FPGAVerPos+2, FPGAVerPos+4);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != (int)(CurrentVersions.FPGAVer.Minor & 0x00000000000000FF))
                {
                    CurrentVersions.FPGAVer.Major = 0;
                }
                else
                {
                    TempStr = RIDataBase.GetLatestFPGAFile(false).substring(FPGAVerPos+4, FPGAVerPos+6);
                    Val = Integer.parseInt(TempStr, 16);
                    if(Val != (int)(CurrentVersions.FPGAVer.Rev & 0x00000000000000FF))
                    {
                        CurrentVersions.FPGAVer.Major = 0;
                    }
                }
            }
        }

        String Latest = RIDataBase.GetLatestBootLoaderFile(false);
        String Manual = RIDataBase.GetLatestManualBootLoaderFile(false);

        // When the two bootloader names differ, the manual file is chosen if its major, minor or
        // rev digits, checked in that order, are strictly greater. A null name on either side
        // skips the comparison.
        if(Latest != null && Manual != null && !Latest.equals(Manual))
        {
            Latest = RIDataBase.GetLatestBootLoaderFile(false).substring(APVerPos, APVerPos+2);
            Manual = RIDataBase.GetLatestManualBootLoaderFile(false).substring(APVerPos, APVerPos+2);
            if(Integer.parseInt(Manual, 16) > Integer.parseInt(Latest, 16)) // Major version
            {
                RIDataBase.SetBootLoaderFile(RIDataBase.GetLatestManualBootLoaderFile(true));
            }
            else
            {
                Latest = RIDataBase.GetLatestBootLoaderFile(false).substring(APVerPos+2, APVerPos+4);
                Manual = RIDataBase.GetLatestManualBootLoaderFile(false).substring(APVerPos+2, APVerPos+4);
                if(Integer.parseInt(Manual, 16) > Integer.parseInt(Latest, 16)) // Minor version
                {
                    RIDataBase.SetBootLoaderFile(RIDataBase.GetLatestManualBootLoaderFile(true));
                }
                else
                {
                    Latest = RIDataBase.GetLatestBootLoaderFile(false).substring(APVerPos+4, APVerPos+6);
                    Manual = RIDataBase.GetLatestManualBootLoaderFile(false).substring(APVerPos+4, APVerPos+6);
                    if(Integer.parseInt(Manual, 16) > Integer.parseInt(Latest, 16)) // rev version
                    {
                        RIDataBase.SetBootLoaderFile(RIDataBase.GetLatestManualBootLoaderFile(true));
                    }
                }
            }
        }


        // The power monitor version is checked only for daughter board type 5 and only when a
        // power monitor file name exists.
        if(CurrentVersions.DaughterVer.Type == 5)
        {
            TempStr = RIDataBase.GetLatestPowerMonitorFile(false);
            if(TempStr != null)
            {
                TempStr = TempStr.substring(PowerMonVerPos, PowerMonVerPos + 2);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != CurrentVersions.PowerMonVer.Major)
                {
                    CurrentVersions.PowerMonVer.Major = 0;
                }
                else
                {
                    TempStr = RIDataBase.GetLatestPowerMonitorFile(false).substring(PowerMonVerPos+2, PowerMonVerPos+4);
                    Val = Integer.parseInt(TempStr, 16);
                    if(Val != (int)(CurrentVersions.PowerMonVer.Minor & 0x00000000000000FF))
                    {
                        CurrentVersions.PowerMonVer.Major = 0;
                    }
                    else
                    {
                        TempStr = RIDataBase.GetLatestPowerMonitorFile(false).substring(PowerMonVerPos+4, PowerMonVerPos+6);
                        Val = Integer.parseInt(TempStr, 16);
                        if(Val != (int)(CurrentVersions.PowerMonVer.Rev & 0x00000000000000FF))
                        {
                            CurrentVersions.PowerMonVer.Major = 0;
                        }
                    }
                }
            }
        }
    }

//******************************************************************************
protected RIFirmwareDownloader GetFWDownloader(short DaughterBoard)
    {
        RIFirmwareDownloader RIFWDl = null;

        String DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);

        DefaultDir = DefaultDir + "/ext/" + ToolJarFile;
        // strip the initial slash
        if(DefaultDir.startsWith("/") && Utilities.isWindows())
        {
            DefaultDir = DefaultDir.substring(1);
        }

        String DownloadPath = RIDataBase.GetFirmwareDownloadFilePath();

        // Both paths use forward slashes so the startsWith test below compares like with like.
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");

        MPLABDocumentLocator mdl = null;
        MPLABDocumentLocator BootLoaderMdl = null;
        String PowerMonFile = "";

        // it is possible that the RS doesn't have power monitoring - if so, don't add a pM file
        if(!RIData.MinPwrMonFWUpgradeVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().RSVer))
        {
            // Besides the RS version check, the power monitor file is added only for daughter
            // board type 5. Otherwise PowerMonFile keeps its initial value.
            if(DaughterBoard == 5)
            {
                PowerMonFile = RIDataBase.GetLatestPowerMonitorFile(false);
            }
        }

        // A download path outside the default jar location supplies its directory, the text before
        // the last "/". A path with no "/" makes substring throw StringIndexOutOfBoundsException.
        if(!DownloadPath.isEmpty() && !DownloadPath.startsWith(DefaultDir))
        {
            mdl = new RIDocLocator();
            mdl.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));

            if(!RIDataBase.GetLatestBootLoaderFile(true).startsWith(DownloadPath.substring(0, DownloadPath.lastIndexOf("/"))))
            {
                // The bootloader is not under the download directory, so
                // locate it in the tool jar instead.
                BootLoaderMdl = new MPLABDocumentLocator();
                BootLoaderMdl.setJar(ToolJarFile);
            }
        }
        else
        {
            // With no separate download path, all images, bootloader included, come from the tool
            // jar and BootLoaderMdl stays null.
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);
        }

        RIFWDl = new RIFirmwareDownloader(RIDataBase.GetLatestAppFile(false), APVerPos,
                                          RIDataBase.GetLatestRSFile(false), RSVerPos,
                                          RIDataBase.GetLatestFPGAFile(false), FPGAVerPos,
                                          RIDataBase.GetLatestBootLoaderFile(false), mdl,
                                          PowerMonFile, PowerMonVerPos, BootLoaderMdl);

        return RIFWDl;
    }

    protected boolean SetFirmwareSuite(RIVer Version) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetFirmwareSuite(RIVer)");

        boolean RetVal = false;

        RIVer JamVersion = new RIVer();
        JamVersion.AlgType = RIDataBase.GetAlgType();
        JamVersion.Major = Version.Major;
        JamVersion.Minor = Version.Minor;
        JamVersion.Rev = Version.Rev;

        if(Commands.SetFirmwareSuite(Version) == 1)
        {
            RetVal = true;
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "SetFirmwareSuite(RIVer)");

        return RetVal;
    }

    protected boolean GetFirmwareInfo(boolean FirstTime) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "GetFirmwareInfo()");

        boolean RetVal = false;
        SysVersion Version = new SysVersion();
        SysVersion2 Version2 = new SysVersion2();

        if(Commands.GetFWInfo(Version) == 1)
        {
            // Stored before the RS check, because that check reads the RS version back from
            // RIDataBase.
            RIDataBase.SetCurrentFirmwareVersions(Version);

            // The version two data is only requested when the RS firmware is not older than the minimum power monitor version
            if(!RIData.MinPwrMonFWUpgradeVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().RSVer))
            {
                // A failed version two read returns false even though version one was already
                // stored.
                if(Commands.GetFWInfo2(Version2) == 1)
                {
                    RIDataBase.SetCurrentFirmwareVersions2(Version2);
                    RetVal = true;
                }
            }
            else
            {
                RetVal = true;
            }
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "GetFirmwareInfo()");

        return RetVal;
    }

    protected void ToolConnected()
    {
        ToolConnected.SetEvent();
        StatusError.ResetEvent();
    }
    
//******************************************************************************
    protected boolean CheckForUSBInit() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "CheckForUSBInit()");

        boolean RetVal = true;
        RIStatusData Status = null;
       
        try 
        {
            // The first wait is 250 ms plus PostAPInitDelay: 8250 ms right after an image was
            // written, 250 ms otherwise.
            Thread.sleep(250+PostAPInitDelay);
            if(Commands.InitComm(GetInitCommCommand()))
            {

                // Cleared only once InitComm succeeds, so a failed attempt keeps the long wait for
                // the next call.
                PostAPInitDelay = 0; // we only want it 0 or 8 seconds.
                
                Thread.sleep(100);

                BaseMessages.GetRILogger().finer("Sending first status in USBInit method");
                if((Status = Commands.GetStatus()) == null)
                {
                    RetVal = false;
                }
                else
                {

                    // self test bit
                    if(Status.IsBitSet(64) != false)
                    {
                        BaseMessages.GetRILogger().finer("Running self test in USBInit method");
                        if(Commands.RunSelfTest() != 1)
                        {
                            RetVal = false;
                        }
                    }

                    // A failed first status or self test skips the one-second wait and the second
                    // status read.
                    if(RetVal == true)
                    {
                        Thread.sleep(1000);

                        // Check the status again, also for minor status errors
                        BaseMessages.GetRILogger().finer("Sending second status in USBInit method");
                        if((Status = Commands.GetStatus()) == null)
                        {
                            RetVal = false;
                        }
                        else
                        {

                            // major init pass bit
                            if(Status.IsBitSet(33) == false)
                            {
                                BaseMessages.GetRILogger().finer("ssMajInitPass failed in USBInit method");
                                // Without the init pass bit, DecipherStatus decides; only its
                                // false result fails the check.
                                if(!DecipherStatus(Status, RIStatusInfoInterface.Type.Init))
                                {
                                    RetVal = false;
                                }
                            }
                        }
                    }
                }
            }
        } 
        catch (InterruptedException e) {}
            
        BaseMessages.GetRILogger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    protected short GetInitCommCommand()
    {
        // Protected so a subclass can send a different InitComm value.
        return 37;
    }

//******************************************************************************
    protected void SetPostAPInitDelay()
    {
        // Wait 8 seconds after a firmware download before talking to the tool again.
        PostAPInitDelay = 8000;
    }

    public boolean SendDatabaseInfo(RIDevDataBaseInfo NewDDS) throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendDatabaseInfo()");

        boolean RetVal = false;

        RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
        RIDevDataBaseInfo DDS;
        // A null argument sends the DDS held in RIDataBase.
        if(NewDDS != null)
        {
            DDS = NewDDS;
        }
        else
        {
            DDS = RIDataBase.GetDDS();
        }

        // Success here is any positive response, not only 1 as with the other commands.
        if(Commands.SetDDS(DDS) > 0)
        {
            RetVal = true;
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendDatabaseInfo()");

        return RetVal;
    }

    // Sets or clears the slave debug enable bits in the device database info.
    public void SetSlaveDebugBits(boolean InDebug)
    {
        ArrayList<ConfigFieldInfo> CFIs = CfgChecker.GetSlaveDebugBitInfo();
        RIDevDataBaseInfo DDS = RIDataBase.GetDDS();
        // Only the first field is used. A null or empty list leaves the stored DDS untouched.
        if(CFIs != null && !CFIs.isEmpty())
        {
            ConfigFieldInfo CFI = CFIs.get(0);
            int Mask = (int)CFI.Mask;
            int Val = (int)CFI.Val;

            if(InDebug)
            {
                // Set the Enable bit to 1
                DDS.SetMemDescAddr(13, Val);
            }
            else
            {
                // Clear out the enable bit
                Val = Val ^ 0xFFFFFFFF;
                // Together with the XOR above this yields Mask & ~Val. For Mask 0x0C and Val 0x04
                // the result is 0x08: the field's other bits set and the enable bits clear.
                Val = Val & Mask;
                DDS.SetMemDescAddr(13, Val);
            }
            RIDataBase.SetDDS(DDS);
        }
    }
}
