package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Event;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import com.microchip.mplab.util.observers.Observable;

import java.io.FileNotFoundException;
import java.util.zip.DataFormatException;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

/**
 * Base class for the PM3 programmer tool. Covers firmware updating, version
 * checks and the tool connection state.
 */
public class PgmToolBase extends Observable
{
    /** Command interface to the tool. */
    private PM3ToolCommandInterface Commands;

    /**
     * Result of a firmware update request.
     */
    public enum DownloadResponse
    {
        None,
        Downloading,
        Declined,
        Failed
    };

    /**
     * Tool settings and firmware file locations.
     */
    private PM3DataInterface PM3DataBase = null;

    /**
     * Output and dialog messages.
     */
    protected PM3MessagesInterface BaseMessages;

    /**
     * Set when the tool is connected.
     */
    PM3Event ToolConnected = new PM3Event(false);

    /**
     * Status error state, reset when the tool is connected.
     */
    PM3Event StatusError = new PM3Event(false);

    // Firmware downloader; created on first use.
    PM3FirmwareDownloader FWDownloader;
    /**
     * Set after any component write in UpdateFirmware and never cleared in this class.
     */
    boolean SetFWSuite = false;
    /**
     * Used for both the default jar path and the locator jar, so it must be set before
     * GetFirmwareInfo runs.
     */
    public String ToolJarFile = "PM3.jar";

    // Firmware version positions.
    static int OSVerPos = 5;
    static int BIOSVerPos = 5;
    static int FPGAVerPos = 7;
    static int CPLDVerPos = 7;
    static int USBVerPos = 5;
    static int DUGVerPos = 8;
    static int PWMVerPos = 5;
    static int DBVerPos = 5;

    // Set once the firmware upgrade has been accepted.
    private boolean updateToNew = false;

    /**
     * Writes at most one firmware component per call and returns Downloading right after that
     * write. The caller has to call again to reach the next component. The order is BIOS, then
     * power monitor, FPGA and daughter board (new hardware revision only), then OS, then database.
     * Returns None once nothing is left to write.
     */
    protected DownloadResponse UpdateFirmware(SysVersion CurrentVersions) throws PM3Exceptions
    {
        DownloadResponse RetVal = DownloadResponse.None;
        byte[] Buf = null;
        // One-element array so GetDownloadData can hand back the start address for the data it
        // returns.
        int[] StartAddr = new int[1];
        long StartAddress = 0;
        String Dir = PM3DataBase.GetPM3Directory() + "/";
        int ComResponse = 1;
        byte Type1 = 0;

        try
        {
            if (!updateToNew)
            {
                // Check to see if downloading is required.
                if (!PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsAutoDownloadSelected() && FWDownloader.IsDownloadAvailable())
                {
                    String msg = "New firmware is available. Would you like to upgrade? Click 'Yes' to Upgrade or 'No' to continue with existing firmware.\r\n\n";
                    SysVersion CurrentVersion = FWDownloader.GetCurrentVersions();
                    SysVersion availableVersion = FWDownloader.GetUpgradeVersions();
                    if (FWDownloader.UpgradeBIOS)
                    {
                        // Each version part prints as two hex digits. For example, 1, 2, 10 gives
                        // "01.02.0a".
                        msg += String.format("Existing BIOS %02x.%02x.%02x <---> newer BIOS %02x.%02x.%02x \r\n", CurrentVersion.BIOSVer.Major, CurrentVersion.BIOSVer.Minor, CurrentVersion.BIOSVer.Rev, availableVersion.BIOSVer.Major, availableVersion.BIOSVer.Minor, availableVersion.BIOSVer.Rev);
                    }
                    if (FWDownloader.UpgradeOS)
                    {
                        msg += String.format("Existing OS %02x.%02x.%02x <---> newer OS %02x.%02x.%02x \r\n", CurrentVersion.OSVer.Major, CurrentVersion.OSVer.Minor, CurrentVersion.OSVer.Rev, availableVersion.OSVer.Major, availableVersion.OSVer.Minor, availableVersion.OSVer.Rev);
                    }
                    if (FWDownloader.UpgradeDB)
                    {
                        msg += String.format("Existing Database %02x.%02x.%02x <---> newer Database %02x.%02x.%02x \r\n", CurrentVersion.DBVer.Major, CurrentVersion.DBVer.Minor, CurrentVersion.DBVer.Rev, availableVersion.DBVer.Major, availableVersion.DBVer.Minor, availableVersion.DBVer.Rev);
                    }
                    if (FWDownloader.UpgradePM)
                    {
                        msg += String.format("Existing Power Monitor %02x.%02x.%02x <---> newer Power Monitor %02x.%02x.%02x \r\n", CurrentVersion.PWMVer.Major, CurrentVersion.PWMVer.Minor, CurrentVersion.PWMVer.Rev, availableVersion.PWMVer.Major, availableVersion.PWMVer.Minor, availableVersion.PWMVer.Rev);
                    }
                    if (FWDownloader.UpgradeCPLD)
                    {
                        msg += String.format("Existing CPLD %02x.%02x.%02x <---> newer CPLD %02x.%02x.%02x \r\n", CurrentVersion.CPLDVer.Major, CurrentVersion.CPLDVer.Minor, CurrentVersion.CPLDVer.Rev, availableVersion.CPLDVer.Major, availableVersion.CPLDVer.Minor, availableVersion.CPLDVer.Rev);
                    }
                    if (FWDownloader.UpgradeFPGA)
                    {
                        msg += String.format("Existing FPGA %02x.%02x.%02x <---> newer FPGA %02x.%02x.%02x \r\n", CurrentVersion.FPGAVer.Major, CurrentVersion.FPGAVer.Minor, CurrentVersion.FPGAVer.Rev, availableVersion.FPGAVer.Major, availableVersion.FPGAVer.Minor, availableVersion.FPGAVer.Rev);
                    }
                    if (FWDownloader.UpgradeDUG)
                    {
                        msg += String.format("Existing Daughter card Version %02x.%02x.%02x <---> newer Daughter card Version %02x.%02x.%02x \r\n", CurrentVersion.DUGVer.Major, CurrentVersion.DUGVer.Minor, CurrentVersion.DUGVer.Rev, availableVersion.DUGVer.Major, availableVersion.DUGVer.Minor, availableVersion.DUGVer.Rev);
                    }
                    int nRet = BaseMessages.RaiseDialog(12, "Confirmation", "Firmware Upgrade", msg);
                    if (nRet != 0)
                    {
                        // Nothing is written and updateToNew stays false, so the next call asks
                        // again.
                        return (DownloadResponse.None);
                    }
                    updateToNew = true;
                }

                // Auto download needs no confirmation.
                if (PM3DataBase.IsAutoDownloadSelected())
                {
                    updateToNew = true;
                }
            }

            // BIOS is upgradable.
            if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeBIOS)
                    || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeBIOSDone()))
            {
                Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.BIOS, StartAddr);
                if (Buf != null)
                {
                    // The expressions are evaluated left to right, so the per-component dialog
                    // appears only when manual mode is off and the upgrade was not already
                    // accepted. A dialog result of 0 is taken as "Yes".
                    if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                            (BaseMessages.RaiseDialog(12, "Confirmation", "Firmware Upgrade", "New BIOS available. Upgrade? Click 'YES' to continue.") == 0))
                    {
                        BaseMessages.OutputStandardMessage("Updating BIOS...", true);
                        ComResponse = Commands.WriteBIOS(FWDownloader, StartAddr[0], Buf.length, Buf);
                        RetVal = DownloadResponse.Downloading;
                        PM3DataBase.UpgradeBIOSDone(true);
                        SetFWSuite = true;
                        return (RetVal);
                    }
                }
            }

            // Power monitor, FPGA and daughter board are only upgraded on the new hardware revision.
            if (FWDownloader.GetNewHwRev())
            {
                if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradePM)
                        || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradePMDone()))
                {
                    Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.PWM, StartAddr);
                    if (Buf != null)
                    {
                        if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                                (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade", "New Power monitor firmware available. Upgrade? Click 'YES' to continue.") == 0))
                        {
                            BaseMessages.OutputStandardMessage("Updating Power Monitor...", true);
                            ComResponse = Commands.WritePM(FWDownloader, StartAddr[0], Buf.length, Buf);
                            PM3DataBase.UpgradePMDone(true);
                            SetFWSuite = true;
                            RetVal = DownloadResponse.Downloading;
                            return (RetVal);
                        }
                    }
                }

                if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeFPGA)
                        || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeFPGADone()))
                {
                    Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.FPGA, StartAddr);
                    if (Buf != null)
                    {
                        if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                                (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                                "New FPGA firmware available. Upgrade? Click 'YES' to continue.") == 0))
                        {
                            BaseMessages.OutputStandardMessage("Updating FPGA...", true);
                            ComResponse = Commands.WriteFPGA(FWDownloader, StartAddr[0], Buf.length, Buf);
                            PM3DataBase.UpgradeFPGADone(true);
                            SetFWSuite = true;
                            RetVal = DownloadResponse.Downloading;
                            return (RetVal);
                        }
                    }
                }

                // Daughter board is upgradable.
                if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeDUG)
                        || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeDUGDone()))
                {
                    Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.DUG, StartAddr);
                    if (Buf != null)
                    {
                        if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                                (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                                "New Daughter board firmware available. Upgrade? Click 'YES' to continue.") == 0))
                        {
                            BaseMessages.OutputStandardMessage("Updating Daughter Board...", true);
                            ComResponse = Commands.WriteDUG(FWDownloader, StartAddr[0], Buf.length, Buf);
                            PM3DataBase.UpgradeDUGDone(true);
                            SetFWSuite = true;
                            RetVal = DownloadResponse.Downloading;
                            return (RetVal);
                        }
                    }
                }
            }

            if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeOS)
                    || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeOSDone()))
            {
                // OS is upgradable.
                Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.OS, StartAddr);
                if (Buf != null)
                {
                    if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                            (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                            "New OS available. Upgrade? Click 'YES' to continue.") == 0))
                    {
                        BaseMessages.OutputStandardMessage("Updating OS...", true);
                        ComResponse = Commands.WriteOS(FWDownloader, StartAddr[0], Buf.length, Buf);
                        RetVal = DownloadResponse.Downloading;
                        PM3DataBase.UpgradeOSDone(true);
                        SetFWSuite = true;
                        return (RetVal);
                    }
                }
            }

            if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeDB)
                    || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeDBDone()))
            {
                // Database is upgradable.
                Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.DB, StartAddr);
                if (Buf != null)
                {
                    if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                            (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                            "New Database available. Upgrade? Click 'YES' to continue.") == 0))
                    {
                        BaseMessages.OutputStandardMessage("Updating Database...", true);
                        // The database start address comes from the first three bytes of the data,
                        // least significant first, and StartAddr is not used. For example,
                        // Buf[0..2] = 0x00, 0x20, 0x01 gives 0x012000.
                        StartAddress = Buf[2];
                        StartAddress <<= 8;
                        StartAddress |= Buf[1];
                        StartAddress <<= 8;
                        StartAddress |= Buf[0];
                        ComResponse = Commands.WriteDB(FWDownloader, StartAddress, Buf.length, Buf);
                        RetVal = DownloadResponse.Downloading;
                        PM3DataBase.UpgradeDBDone(true);
                        SetFWSuite = true;
                        return (RetVal);
                    }
                }
            }

            // Nothing to download: set the algorithm type.
            if (ComResponse == 1)
            {
                PM3DataBase.SetAlgType(Type1);
            }
            if (ComResponse != 1)
            {
                throw new PM3Exceptions();
            }
        }
        catch (FileNotFoundException Fex)
        {
            // File and format errors are wrapped in a MAJOR exception whose minor text carries the
            // original message. Tool errors keep their own detail and get the download failure
            // added as the major message.
            PM3Exceptions PM3Ex = new PM3Exceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), PM3Exceptions.Type.MAJOR);
            PM3Ex.AddMinorExceptionString(BaseMessages.GetString("COULD_NOT_OPEN_FILE") + Fex.getMessage());
            throw PM3Ex;

        }
        catch (DataFormatException DataEx)
        {
            PM3Exceptions PM3Ex = new PM3Exceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), PM3Exceptions.Type.MAJOR);
            PM3Ex.AddMinorExceptionString(BaseMessages.GetString("BAD_FILE_FORMAT") + DataEx.getMessage());
            throw PM3Ex;
        }
        catch (PM3Exceptions PM3Ex)
        {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"));
            throw PM3Ex;
        }

        // Reached only when no component was written on this call. Clearing updateToNew here makes
        // the next update sequence ask for confirmation again. If an exception is thrown or a
        // branch returns early, updateToNew stays set, so later calls in the same sequence skip
        // the prompts.
        updateToNew = false;

        return (RetVal);
    }

    /**
     * Returns true only when the tool answers 1 to the suite command.
     */
    protected boolean SetFirmwareSuite(PM3Ver Version) throws PM3Exceptions
    {
        boolean RetVal = false;
        PM3Ver MjcVersion = new PM3Ver();

        MjcVersion.Major = Version.Major;
        MjcVersion.Minor = Version.Minor;
        MjcVersion.Rev = Version.Rev;

        if (Commands.SetFirmwareSuite(Version) == 1)
        {
            RetVal = true;
        }
        return (RetVal);
    }

    /**
     * Finds the firmware source, creates the downloader on first use and asks the tool for its
     * firmware information. Returns true only when the tool answers 1.
     */
    protected boolean GetFirmwareInfo() throws PM3Exceptions
    {
        boolean RetVal = false;
        String DefaultDir;
        SysVersion CurrentVersion = new SysVersion();
        MPLABDocumentLocator mdl = null;

        // Set the default jar file location.
        DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);
        String relativeJar = "ext" + "/" + ToolJarFile;
        DefaultDir += "/" + relativeJar;
        // The path can come back as "/C:/..." on Windows. Dropping the leading slash gives
        // "C:/...".
        if(DefaultDir.startsWith("/") && Utilities.isWindows())
        {
            DefaultDir = DefaultDir.substring(1);
        }

        String DownloadPath = PM3DataBase.GetFirmwareDownloadFilePath();
        // Both paths use forward slashes before startsWith, so Windows backslashes do not defeat
        // the comparison.
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");

        // Setup the MPLABDocumentLocator and set the Environment path
        if (!DownloadPath.isEmpty() && !DownloadPath.startsWith(DefaultDir))
        {
            mdl = new PM3DocLocator();
            mdl.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));
        }
        else
        {
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);
        }

        String Dir = PM3DataBase.GetPM3Directory() + "/";

        // Create the downloader class.
        if (FWDownloader == null)
        {
            FWDownloader = new PM3FirmwareDownloader(
                    PM3DataBase.GetLatestOSFile(false), OSVerPos, PM3DataBase.GetLatestPWMFile(false), PWMVerPos,
                    PM3DataBase.GetLatestCPLDFile(false), CPLDVerPos, PM3DataBase.GetLatestUSBFile(false), USBVerPos,
                    PM3DataBase.GetLatestFPGAFile(false), FPGAVerPos, PM3DataBase.GetLatestDBFile(false), DBVerPos,
                    PM3DataBase.GetLatestDUGFile(false), DUGVerPos, PM3DataBase.GetLatestBIOSFile(false), BIOSVerPos, mdl);
        }

        if (Commands.GetFWInfo(FWDownloader) == 1)
        {
            RetVal = true;
        }
        return (RetVal);
    }

    /**
     * Needs the downloader created by GetFirmwareInfo. Tool errors are printed and not passed on,
     * so the caller never sees a failure.
     */
    protected void DisplayFWInfo()
    {
        String VersionStr = null;

        try
        {
            if (this.Commands.GetFWInfo(FWDownloader) == 1)
            {
                SysVersion CurrentVersion = FWDownloader.GetCurrentVersions();
                BaseMessages.OutputStandardMessage("      PM3 Versions Details", true);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "MPLAB OS Suite Version .............. ", CurrentVersion.MjcVer.Major, CurrentVersion.MjcVer.Minor, CurrentVersion.MjcVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "BIOS Version ........................ ", CurrentVersion.BIOSVer.Major, CurrentVersion.BIOSVer.Minor, CurrentVersion.BIOSVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "OS Version .......................... ", CurrentVersion.OSVer.Major, CurrentVersion.OSVer.Minor, CurrentVersion.OSVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "Power Monitor Version ............... ", CurrentVersion.PWMVer.Major, CurrentVersion.PWMVer.Minor, CurrentVersion.PWMVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "CPLD Version ........................ ", CurrentVersion.CPLDVer.Major, CurrentVersion.CPLDVer.Minor, CurrentVersion.CPLDVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "FPGA Version ........................ ", CurrentVersion.FPGAVer.Major, CurrentVersion.FPGAVer.Minor, CurrentVersion.FPGAVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "ICSP Monitor Version ................ ", CurrentVersion.DUGVer.Major, CurrentVersion.DUGVer.Minor, CurrentVersion.DUGVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "USB Version ......................... ", CurrentVersion.USBVer.Major, CurrentVersion.USBVer.Minor, CurrentVersion.USBVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "Database Version .................... ", CurrentVersion.DBVer.Major, CurrentVersion.DBVer.Minor, CurrentVersion.DBVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);

                // Warn when a 64-bit Mac or Linux host uses the old PM3 board.
                String bitness = System.getProperty("sun.arch.data.model");
                String osname = System.getProperty("os.name");

                // Any data model that does not contain "32" counts as 64-bit here.
                if (!bitness.contains("32"))
                {
                    // The warning applies only to Mac or Linux hosts without the new hardware
                    // revision.
                    if ((osname.contains("Mac") || osname.contains("Linux")) && !FWDownloader.NewHwRev)
                    {
                        BaseMessages.OutputErrorMessage("\nMPLAB PM3 P/N 10-00359 does not support 64-bit drivers.\nPlease refer readme document for more information.", true);
                    }
                }
            }
        }
        catch (PM3Exceptions ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Marks the tool as connected and clears any earlier status error.
     */
    protected void ToolConnected()
    {
        ToolConnected.SetEvent();
        StatusError.ResetEvent();
    }

}
