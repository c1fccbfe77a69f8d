package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;
import java.util.zip.DataFormatException;

import org.openide.util.Exceptions;

/*
 * Implement various commands specific to the PM3
 */
public class PM3ToolCommands implements PM3ToolCommandInterface {

    /**
     * StatusToPC reads nothing from the device while this is nonzero.
     */
    int OperationError = 0;

    private PM3DataInterface PM3Data;
    protected PM3MessagesInterface CmdMessages;

    PM3FirmwareDownloader PM3FWDownloader;

    /* --------------------------------------------------------------------------------------------*/
    public int WritePM(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[64];
        int i = 0;
        int j = 0;
        int Cksum = 0;
        int progress = 0;
        int reportedProgress = 0;
        String msg;

        CmdMessages.OutputFWMessage("Please wait...");

        // RetVal is overwritten by the next command, so this result is not kept.
        RetVal = SendCommandReceiveResponse((short) 88);
        if (FWDownloader.GetBiosRev4()) {
            RetVal = SendCommandReceiveResponse((short) 38);
        } else {
            RetVal = SendCommandReceiveResponse((short) 71);
        }
        try {
            // An interrupt is only printed; the download goes on without the full wait.
            Thread.sleep(3000);       // Give device time to jump to bootloader mode
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Rev-4 bootloaders take the pair 0x5A, 0xA5; others take 0x55, 0xAA. Each pair is a byte
        // followed by its bitwise complement.
        if (FWDownloader.GetBiosRev4()) {
            buf[0] = 0x5a;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -91;
            SendData(1, 1, buf, 65000);        // Send program cmd
        } else {
            buf[0] = 0x55;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -86;
            SendData(1, 1, buf, 65000);        // Send program cmd
        }
        buf[0] = (byte) ((StartAddress >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress) & 0xff);
        SendData(1, 1, buf, 65000);

        // The word count rounds up, e.g. 5 bytes give 3 words. It and StartAddress each go out as
        // 3 bytes, high first, so only their low 24 bits are sent.
        long Words = NumBytes / 2;
        if ((NumBytes % 2) != 0) {
            Words++;
        }
        buf[0] = (byte) ((Words >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words) & 0xff);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);

        while (i < NumBytes) {
            buf[j] = Buf[i];
            // The checksum sums the unsigned data bytes of one 64-byte block, and the zero padding
            // adds nothing. It is at most 64 × 255 = 16320, so the two bytes sent after the block
            // hold it in full.
            Cksum += (buf[j] & 0xff);
            i++;
            j++;
            progress = (int) ((float) i / NumBytes * 100);
            if (reportedProgress != progress) {
                reportedProgress = progress;
                msg = "Updating Power Monitor..." + String.valueOf(progress) + "%";
                // Only every 4th percent is shown, e.g. 4, 8 … 100. Progress is truncated, so 1 of
                // 3 bytes gives 33.
                if ((reportedProgress % 4) == 0) {
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            // j always equals i % 64, so buf cannot overflow. A block goes out when it is full or
            // the data ends.
            if (((i % 64) != 0) && (i != NumBytes)) {            // keep filling up the buffer
                continue;
            }

            // Pad the last block with zeros
            while ((i % 64) != 0) {
                buf[j] = 0;
                i++;
                j++;
            }

            SendBulkData(buf, 64);
            buf[0] = (byte) ((Cksum >> 8) & 0xff);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Cksum) & 0xff);
            SendData(1, 1, buf, 65000);
            Cksum = 0;
            j = 0;

            if (reportedProgress == 100) {
                CmdMessages.OutputFWMessage("Please wait...");
            }

            // A block counts as accepted when the reply byte is 0, and a second byte then follows
            // and is read. RetVal becomes 1 after any accepted block and is not reset. With no
            // data it keeps the bootloader-entry command's result.
            if (ReceiveData(buf, 1) && buf[0] == 0) {
                ReceiveData(buf, 1);
                RetVal = 1;
            }

        }

        Sleep(12000);
        CmdMessages.OutputProgressMessage("Power Monitor download is complete.");
        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    public int WriteDUG(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[64];
        int i = 0;
        int j = 0;
        int Cksum = 0;
        int progress = 0;
        int reportedProgress = 0;
        String msg;

        CmdMessages.OutputFWMessage("Please wait...");
        RetVal = SendCommandReceiveResponse((short) 88);
        if (FWDownloader.GetBiosRev4()) {
            RetVal = SendCommandReceiveResponse((short) 39);
        } else {
            RetVal = SendCommandReceiveResponse((short) 73);
        }
        try {
            Thread.sleep(3000);       // Give device time to jump to bootloader mode
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (FWDownloader.GetBiosRev4()) {
            buf[0] = 0x5a;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -91;
            SendData(1, 1, buf, 65000);
        } else {
            buf[0] = 0x55;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -86;
            SendData(1, 1, buf, 65000);
        }

        // Unlike WritePM, an 8-second pause separates the program command from the address bytes.
        Sleep(8000);

        buf[0] = (byte) ((StartAddress >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress) & 0xff);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if ((NumBytes % 2) != 0) {
            Words++;
        }
        buf[0] = (byte) ((Words >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words) & 0xff);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);

        while (i < NumBytes) {
            buf[j] = Buf[i];
            Cksum += (buf[j] & 0xff);
            i++;
            j++;
            progress = (int) ((float) i / NumBytes * 100);
            if (reportedProgress != progress) {
                reportedProgress = progress;
                msg = "Updating ICSP..." + String.valueOf(progress) + "%";
                // Only multiples of 11 are shown, so 100% never is.
                if ((reportedProgress % 11) == 0) {
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            if (((i % 64) != 0) && (i != NumBytes)) {            // keep filling up the buffer
                continue;
            }

            // Pad the last block with zeros
            while ((i % 64) != 0) {
                buf[j] = 0;
                i++;
                j++;
            }

            SendBulkData(buf, 64);
            buf[0] = (byte) ((Cksum >> 8) & 0xff);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Cksum) & 0xff);
            SendData(1, 1, buf, 65000);
            Cksum = 0;
            j = 0;

            if (reportedProgress == 100) {
                CmdMessages.OutputFWMessage("Please wait...");
            }

            if (ReceiveData(buf, 1) && buf[0] == 0) {
                ReceiveData(buf, 1);
                RetVal = 1;
            }

        }

        Sleep(12000);
        CmdMessages.OutputProgressMessage("Daughter Board download is complete.");

        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    public int WriteDB(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[64];
        int i = 0;
        int j = 0;
        int temp = 0;
        int lowByte = 0;
        int Cksum = 0;
        int progress = 0;
        int reportedProgress = 0;
        // The packet is the whole image, so one bulk transfer of NumBytes goes out straight from
        // the caller's array. For any NumBytes above zero the padding loop below never runs.
        int PacketSize = NumBytes;
        String msg;

        RetVal = SendCommandReceiveResponse((short) 88);
        // Command 36 is sent whatever the BIOS revision, though the sync bytes below still depend
        // on it.
        RetVal = SendCommandReceiveResponse((short) 36);
        try {
            Thread.sleep(3000);       // Give device time to jump to bootloader mode
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (FWDownloader.GetBiosRev4()) {
            buf[0] = 0x5a;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -91;
            SendData(1, 1, buf, 65000);
        } else {
            buf[0] = 0x55;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -86;
            SendData(1, 1, buf, 65000);
        }

        buf[0] = (byte) ((StartAddress >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress) & 0xff);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if ((NumBytes % 2) != 0) {
            Words++;
        }

        buf[0] = (byte) ((Words >> 16) & 0xff);
        SendData(1, 1, buf, 10000);
        buf[0] = (byte) ((Words >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words) & 0xff);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);


        while (i < NumBytes) {
            // Checksum is the sum of 16-bit words
            if (i % 2 != 0) {
                // The checksum adds each big-endian 16-bit word, e.g. bytes 0x12, 0x34 add 0x1234.
                // The high byte is not masked, so 0x80 becomes 0xFFFF8000, but the 16 bits sent
                // after the packet are the same as with an unsigned byte. With an odd NumBytes the
                // last byte is never added.
                temp = Buf[i - 1] << 8;
                lowByte = Buf[i] & 0xFF;
                temp += lowByte;
                Cksum += temp;

            }
            i++;
            progress = (int) ((float) i / NumBytes * 100);
            if (reportedProgress != progress) {
                reportedProgress = progress;
                msg = "Updating Database..." + String.valueOf(progress) + "%";
                // Only 33, 66 and 99 percent are shown.
                if ((reportedProgress % 33) == 0) {
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            if (((i % PacketSize) != 0) && (i != NumBytes)) {
                continue;
            }

            while ((i % PacketSize) != 0) {
                Buf[i] = 0;
                i++;
            }

            SendBulkData(Buf, PacketSize);
            buf[0] = (byte) ((Cksum >> 8) & 0xff);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Cksum) & 0xff);
            SendData(1, 1, buf, 65000);
            Cksum = 0;
            j = 0;

            // Printed after every packet, not only at 100%.
            CmdMessages.OutputFWMessage("Please wait...");

            if (ReceiveData(buf, 1) && buf[0] == 0) {
                ReceiveData(buf, 1);
                RetVal = 1;
            }
        }
        Sleep(12000);
        CmdMessages.OutputProgressMessage("Database download is complete.");
        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    // Enters the monitor, sends the OS suite for the given version and jumps to the OS.
    // Always returns 1.
    public int SetFirmwareSuite(PM3Ver Version) throws PM3Exceptions {
        int RetVal = 1;
        PCToMonitor();
        PCToOSSuite(Version);
        JumpToOS();
        return (RetVal);
    }

    void PC2Range32() throws PM3Exceptions {
        // BytesPerWord is 2 for 1 byte per address and 1 for 2 bytes per address. Range counts
        // words inclusively: start 0x100 and end 0x1FF with BytesPerWord 2 give 0xFF - 0x80 + 1 =
        // 0x80.
        final int BytesPerWord = 2 / PM3Data.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
        byte[] buf = new byte[8];

        long Address = PM3Data.GetUserEnteredPgmStartAddr();
        long Range = PM3Data.GetUserEnteredPgmEndAddr() / BytesPerWord - PM3Data.GetUserEnteredPgmStartAddr() / BytesPerWord + 1;

        SendCommandReceiveResponse((short) 138);

        // Unlike PC2Range, the start address goes out undivided, as 4 bytes high first. Range also
        // takes 4 bytes.
        buf[0] = (byte) (Address >> 24);
        buf[1] = (byte) (Address >> 16);
        buf[2] = (byte) (Address >> 8);
        buf[3] = (byte) (Address);
        buf[4] = (byte) (Range >> 24);
        buf[5] = (byte) (Range >> 16);
        buf[6] = (byte) (Range >> 8);
        buf[7] = (byte) (Range);
        SendData(8, 1, buf, 1000);
    }

    /* --------------------------------------------------------------------------------------------*/
    void PC2Range() throws PM3Exceptions {
        final int BytesPerWord = 2 / PM3Data.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
        byte[] buf = new byte[6];

        long Address = PM3Data.GetUserEnteredPgmStartAddr() / BytesPerWord;
        long Range = PM3Data.GetUserEnteredPgmEndAddr() / BytesPerWord - PM3Data.GetUserEnteredPgmStartAddr() / BytesPerWord + 1;

        SendCommandReceiveResponse((short) 142);

        // Address and Range are in words and go out as 3 bytes each, high first, so bits above
        // 0xFFFFFF are dropped.
        buf[0] = (byte) (Address >> 16);
        buf[1] = (byte) (Address >> 8);
        buf[2] = (byte) (Address);
        buf[3] = (byte) (Range >> 16);
        buf[4] = (byte) (Range >> 8);
        buf[5] = (byte) (Range);
        SendData(6, 1, buf, 1000);
    }

    /* --------------------------------------------------------------------------------------------*/
    public boolean PC2PreserveRange() throws PM3Exceptions {
        final int BytesPerWord = 2 / PM3Data.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
        byte[] buf = new byte[6];

        // Same layout as PC2Range, but taken from the preserve bounds and sent under command 130.
        long Address = PM3Data.GetPreservePgmMemStart() / BytesPerWord;
        long Range = PM3Data.GetPreservePgmMemEnd() / BytesPerWord - PM3Data.GetPreservePgmMemStart() / BytesPerWord + 1;

        SendCommandReceiveResponse((short) 130);

        buf[0] = (byte) (Address >> 16);
        buf[1] = (byte) (Address >> 8);
        buf[2] = (byte) (Address);
        buf[3] = (byte) (Range >> 16);
        buf[4] = (byte) (Range >> 8);
        buf[5] = (byte) (Range);
        SendData(6, 1, buf, 1000);
        return (true);
    }

    /* --------------------------------------------------------------------------------------------*/
    /* This function will establish a connection to the Device and complete its enabling operations.
     Always returns true. */
    public boolean EnableProgrammer() throws PM3Exceptions {
        // Establish a connection and verify operation
        PCConnect();
        // Unlike StandardConnect, the SocketToPC result is ignored here.
        DeviceToPC();
        PCToDevice();
        SocketToPC();
        SafeModeOff();
        return (true);
    }

    /* --------------------------------------------------------------------------------------------*/
    public boolean StandardConnect() throws PM3Exceptions {
        boolean RetVal = false;

        // StatusToPC runs with SetUpgradeFlags false. It records versions and hardware flags but
        // leaves the Upgrade flags as they are.
        PCConnect(PM3FWDownloader);
        StatusToPC(PM3FWDownloader, false);
        DeviceToPC();
        PCToDevice();
        // A failed socket check returns before safe mode is turned off and voltages are sent.
        if (!SocketToPC()) {
            return (false);
        }
        SafeModeOff();
        SendVoltages();
        RetVal = true;
        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    int StatusToPC(PM3FirmwareDownloader FWDownloader, boolean SetUpgradeFlags) throws PM3Exceptions {
        // Reads the BIOS version and the component versions, stores them in FWDownloader and
        // counts components that differ from the upgrade versions. Upgrade flags are written only
        // when SetUpgradeFlags is true. If OperationError is nonzero, nothing is read, an empty
        // SysVersion is stored and 0 is returned; otherwise the final step adds one more to the
        // count.
        SysVersion LatestVersion = FWDownloader.GetUpgradeVersions();
        SysVersion CurrentVersion = new SysVersion();
        int NumVersions = 0;
        int VersionNum = 0;
        int NumUpgrades = 0;
        byte[] buf = new byte[50];

        if (OperationError == 0) {

            SendCommandReceiveResponse((short) 141);
            if (OperationError == 0) {

                // The first reply byte is read and discarded.
                if (ReceiveData(buf, 1)) {
                    byte b = buf[0];
                }

                if (ReceiveData(buf, 3)) {
                    // New hardware is marked only when the third byte is above 3 and the three
                    // bytes reach 0x11000, e.g. 0x01 0x10 0x04 gives 0x11004. A third byte of 3 or
                    // less clears the mark. A value such as 0x01 0x00 0x05 = 0x10005 leaves the
                    // earlier setting untouched.
                    if (buf[2] > 0x3) {
                        VersionNum = buf[0];
                        VersionNum = (VersionNum << 8) + buf[1];
                        VersionNum = (VersionNum << 8) + buf[2];
                        if (VersionNum >= 0x11000) {
                            FWDownloader.SetHwRevisions(true);
                        }
                    } else {
                        FWDownloader.SetHwRevisions(false);
                    }
                    CurrentVersion.BIOSVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.BIOSVer.GetMemberByteData())) {
                        NumUpgrades++;
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeBIOS = true;        // Indicate that BIOS upgrade required
                        }
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeBIOS = false;
                    }
                    // The reply holds 14 three-byte entries (42 bytes) including an MJC version,
                    // or 13 entries (39 bytes) without it. Both fit the 50-byte buffer.
                    if (PM3UsefulFunctions.CompareFirmwareVersionsForOSSuite(buf)) {
                        NumVersions = 14;
                    } else {
                        NumVersions = 13;
                    }
                }

                if (ReceiveData(buf, NumVersions * 3)) {          // Receive all versions
                    CurrentVersion.OSVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.OSVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeOS = true;        // Indicate that OS upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeOS = false;
                    }
                    // Each step moves on by 6 bytes, so PWM, CPLD, FPGA, DUG and USB follow after
                    // shifts totalling 6, 12, 18, 24 and 30. A DataFormatException from a shift is
                    // ignored and parsing goes on.
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.PWMVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.PWMVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradePM = true;        // Indicate that PM upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradePM = false;
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.CPLDVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.CPLDVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeCPLD = true;        // Indicate that CPLD upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeCPLD = false;
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.FPGAVer.SetMemberByteData(buf);
                    // The FPGA version is always recorded but only compared and flagged on new
                    // hardware.
                    if (FWDownloader.GetNewHwRev()) {               // Only do this code for new hardware PM
                        if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.FPGAVer.GetMemberByteData())) {
                            if (SetUpgradeFlags) {
                                FWDownloader.UpgradeFPGA = true;        // Indicate that FPGA upgrade required
                            }
                            NumUpgrades++;
                        } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                            FWDownloader.UpgradeFPGA = false;
                        }
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.DUGVer.SetMemberByteData(buf);
                    // Masking makes 0x84 and above compare as unsigned. On old hardware such a DUG
                    // version turns BiosRev4 on, and nothing here turns it off. BiosRev4 picks the
                    // bootloader commands and sync bytes in WritePM, WriteDUG and WriteDB.
                    int test = buf[2] & 0xFF;           // Make to int and remove signed extension
                    if (test >= 0x84 && !FWDownloader.GetNewHwRev()) {
                        FWDownloader.SetBiosRev4(true);
                    }
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.DUGVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeDUG = true;        // Indicate that DUG upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeDUG = false;
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.USBVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.USBVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeUSB = true;        // Indicate that USB upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeUSB = false;
                    }

                    // With 13 entries the DB version follows a total shift of 36, the last 3 of 39
                    // bytes. With 14, MJC follows at 36 and DB at 39, the last 3 of 42 bytes.
                    if (NumVersions == 13) {
                        try {
                            PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                        } catch (DataFormatException DFEx) {
                        }
                        CurrentVersion.DBVer.SetMemberByteData(buf);
                        if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.DBVer.GetMemberByteData())) {
                            if (SetUpgradeFlags) {
                                FWDownloader.UpgradeDB = true;        // Indicate that DB upgrade required
                            }
                            NumUpgrades++;
                        } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                            FWDownloader.UpgradeDB = false;
                        }
                    } else {            // MJC version comes before the DB version
                        try {
                            PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                        } catch (DataFormatException DFEx) {
                        }
                        // The MJC version is recorded but never compared, so it adds no upgrade.
                        CurrentVersion.MjcVer.SetMemberByteData(buf);

                        try {
                            PM3UsefulFunctions.ShiftBufByNumber(buf, 3);
                        } catch (DataFormatException DFEx) {
                        }
                        CurrentVersion.DBVer.SetMemberByteData(buf);
                        if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.DBVer.GetMemberByteData())) {
                            if (SetUpgradeFlags) {
                                FWDownloader.UpgradeDB = true;        // Indicate that DB upgrade required
                            }
                            NumUpgrades++;
                        } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                            FWDownloader.UpgradeDB = false;
                        }
                    }

                    if (OperationError == 0) {
                        if (!FWDownloader.InBIOSMode()) {
                            NumUpgrades++;
                        } else {
                            NumUpgrades++;
                        }
                    }
                }
            }
        }
        FWDownloader.SetCurrentFWVersions(CurrentVersion);
        return (NumUpgrades);
    }
}
