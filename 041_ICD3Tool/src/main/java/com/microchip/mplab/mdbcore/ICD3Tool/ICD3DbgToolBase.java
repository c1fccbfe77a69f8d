package com.microchip.mplab.mdbcore.ICD3Tool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommandInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDocLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIFirmwareDownloader;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.awt.Color;

import org.openide.util.Utilities;

/**
 * ICD3 flavour of the shared debug tool base; it only supplies ICD3 version positions, jar name,
 * init command, power setting and the self-test report.
 */
public class ICD3DbgToolBase extends RIDbgToolBase {
    public ICD3DbgToolBase(RIDbgToolCommandInterface CommandInterface,RIMessagesInterface Messages, RIResourceAssemblerInterface ResAssembler) {
        super(CommandInterface, Messages, ResAssembler);

        EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.ICD3DbgToolBase.";
        ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.ICD3DbgToolBase.";

        APVerPos = 10;      // The number in the resource file for the Application Firmware Version
        RSVerPos = 7;       // The number in the resource file for the Runtime Firmware Version
        FPGAVerPos = 13;    // The number in the resource file for the PICkit3/ICD3 FPGAVersion
        ToolJarFile = "ICD3.jar";           // What jar does this tool lives in
        FPGAIsBinary = false;               // True if the FPGA files will have a .bin extension instead of a .hex
    }

    /**
     * Command code sent to start communication with the tool; the base class decides when it is
     * used.
     */
    protected short GetInitCommCommand() { return 41; }

    // Run the self test
    protected void RunSelfTestBoard() {
        BaseMessages.OutputMessage("", false);
        short Result = 0;
        // Test state: 1 = passed, 2 = failed, 3 = not tested
        int TestRes = 1;
        String[] TestMsgIDsFailure = {
            BaseMessages.GetString("IDS_ST_CLKWRITE_ERR"),
            BaseMessages.GetString("IDS_ST_DATWRITE_ERR"),
            BaseMessages.GetString("IDS_ST_CLKREAD_ERR"),
            BaseMessages.GetString("IDS_ST_DATREAD_ERR"),
            BaseMessages.GetString("IDS_ST_LVP_ERR"),
            BaseMessages.GetString("IDS_ST_MCLR_ERR") };

        String[] TestMsgIDsNoTest = {
            BaseMessages.GetString("IDS_ST_CLKWRITE_NO_TEST"),
            BaseMessages.GetString("IDS_ST_DATWRITE_NO_TEST"),
            BaseMessages.GetString("IDS_ST_CLKREAD_NO_TEST"),
            BaseMessages.GetString("IDS_ST_DATREAD_NO_TEST"),
            BaseMessages.GetString("IDS_ST_LVP_NO_TEST"),
            BaseMessages.GetString("IDS_ST_MCLR_NO_TEST") };

        String[] TestMsgIDsSuccess = {
            BaseMessages.GetString("IDS_ST_CLKWRITE_SUCCESS"),
            BaseMessages.GetString("IDS_ST_DATWRITE_SUCCESS"),
            BaseMessages.GetString("IDS_ST_CLKREAD_SUCCESS"),
            BaseMessages.GetString("IDS_ST_DATREAD_SUCCESS"),
            BaseMessages.GetString("IDS_ST_LVP_SUCCESS"),
            BaseMessages.GetString("IDS_ST_MCLR_SUCCESS") };

        // Bit masks into the 16-bit self-test result, in the same order as the three message
        // arrays, so index i names the same check in all four.
        int[] Tests = {0x0010,   // SCLK write
                        0x0020,  // SDA write
                        0x0040,  // SCLK read
                        0x0080,  // SDA read
                        0x0200,  // LVP
                        0x0400}; // MCLR
        byte[] Buf = new byte[8];

        try {
            if (BeginOperation() && BaseMessages.RaiseDialog(12, "", "", BaseMessages.GetString("ENSURE_SELF_TEST_READY")) == 0) {
                int CommandResult = Commands.RunSelfTestBoard(Buf);
                // The reply buffer is read as a short with its byte order swapped; Result stays 0
                // (all checks pass) when the command returns a positive, non-zero code.
                if (CommandResult == 0x0000) Result = Con.ShortFlipEndian(Con.BufToShort(Buf));
                if (CommandResult < 0x0000) throw new RIExceptions();

                // Once one check fails, every later check is reported as not tested rather than
                // evaluated, e.g. a set 0x0040 bit gives success, success, failure, then not
                // tested for the rest.
                for (int i = 0; i < Tests.length; i++) {
                    if (TestRes == 2) {
                        TestRes = 3;
                    } else if ((TestRes != 3) && ((Result & Tests[i]) != 0)) {
                        TestRes = 2;
                    }

                    if (TestRes == 1) {
                        BaseMessages.OutputMessage(Color.BLACK, TestMsgIDsSuccess[i], true);
                    } else if (TestRes == 3) {
                        BaseMessages.OutputMessage(TestMsgIDsNoTest[i], true);
                    } else {
                        BaseMessages.OutputErrorMessage(TestMsgIDsFailure[i], true);
                    }
                }

                // Any failure leaves TestRes at 2 or 3, so only a clean run reports the board as
                // passed.
                if (TestRes == 1) {
                    OutputMessage("IDS_SELF_TEST_BOARD_PASSED", true);
                } else {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("IDS_TEST_NOT_COMPLETED"), true);
                }
            }
        } catch (RIExceptions RIEx) {
            BaseMessages.KeyOutputErrorMessage("IDS_SELF_TEST_BOARD_COMMAND_FAILED", true);
        } finally {
            // EndOperation runs even when BeginOperation failed or the user declined the dialog.
            EndOperation();
        }
    }

    protected void SetPostAPInitDelay() {
        // The delay, in milliseconds, after the Application Firmware is initialized and before
        // any further commands are sent
        PostAPInitDelay = 8000;
    }

    // Check for a daughter board - ICD3 never has one
    protected boolean CheckDaughterBoard() throws RIExceptions { return true;
    }

    // Builds the firmware downloader, using the download file location when it differs
    // from the default location inside the tool jar.
    protected RIFirmwareDownloader GetFWDownloader(short DaughterBoard) {
        RIFirmwareDownloader RIFWDl = null;

        String DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);

        // Default firmware location is the ext folder next to the document locator path, plus the
        // tool jar name.
        DefaultDir = DefaultDir+"/"+ "ext" + "/"+ToolJarFile;

        // On Windows a leading slash before the drive letter is removed so the later prefix
        // comparison with the download path can match.
        if (DefaultDir.startsWith("/") && Utilities.isWindows()) {
          DefaultDir = DefaultDir.substring(1);
        }
        String DownloadPath = RIDataBase.GetFirmwareDownloadFilePath();

        // Both paths use forward slashes before comparison, since the stored download path may
        // contain backslashes.
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");

        MPLABDocumentLocator mdl = null;
        MPLABDocumentLocator BootLoaderMdl = null;
        String PowerMonFile = "";

        // if we didn't use the default download FW file location, change to use that location
        if(!(DownloadPath.isEmpty()) && (!DownloadPath.startsWith(DefaultDir))) {
            mdl = new RIDocLocator();
            // The locator points at the folder of the download file, i.e. everything before its
            // last slash; a path with no slash would make substring throw.
            mdl.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));

            // If the boot loader file we downloaded is in a different location, use the default for that
            if (!RIDataBase.GetLatestBootLoaderFile(true).startsWith(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")))) {
                BootLoaderMdl = new MPLABDocumentLocator();
                BootLoaderMdl.setJar(ToolJarFile);
            }
        } else {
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

    // Return the setting for the board power
    protected short GetToolPowerSetting() {return 3; }
}
