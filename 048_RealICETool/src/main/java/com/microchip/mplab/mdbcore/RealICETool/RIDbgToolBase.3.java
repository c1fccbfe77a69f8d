package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.crownking.edc.DEVIDs;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.SecureJTAGChallengeResponse;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.Arrays;
import org.openide.util.Lookup;

/**
 * Base debugging-tool logic shared by the RealICE tool: firmware version display, secure JTAG
 * unlock, device ID matching and write-lock detection. It listens to control point, control point
 * store and device trigger notifications.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver,
        ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;
    // "global" values
    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    RIFirmwareDownloader FWDownloader;
    // ID's
    protected boolean HdrUsed = false;
    protected long ActualDeviceId = 0;
    protected long ActualDevIdRevision = 0;
    protected boolean VerboseFWInfo = false;
    String DeviceIdStr = "";

    /**
     * Fills VersionStrs with display lines. Slot 0 is the suite version and slot 1 the firmware
     * type. When VerboseFWInfo is set, slots 2 to 5 hold the AP, RS, FPGA and PowerMon versions,
     * so the array then needs at least six slots.
     */
    protected void GetFWDisplayStrings(String[] VersionStrs) {
        SysVersion Version;
        SysVersion2 SysVer2;
        String Temp;
        String TypeStr = null;
        String VersionStr = null;
        try {
            // With fewer than two slots, the catch below sets every slot to null.
            if (VersionStrs.length < 2) {
                throw new Exception();
            }
            Version = RIDataBase.GetCurrentFirmwareVersions();
            SysVer2 = RIDataBase.GetCurrentFirmwareVersions2();
            VersionStr = String.format("%s.....%02x.%02x.%02x", BaseMessages.
                    GetString("FW_SUITE_VER"),
                    Version.JamVer.Major, Version.JamVer.Minor, Version.JamVer.Rev);
            // A trailing " *" marks suite firmware that differs from the database default.
            if (!RIDataBase.GetCurrentFirmwareVersions().JamVer.
                    IsEqual(RIDataBase.getDefaultFirmwareVersion())) {
                VersionStr += " *";
            }
            // Several AlgType codes share one label, such as 6 and 17 or 21 and 37. Any code not
            // listed shows as unknown.
            switch (Version.APVer.AlgType) {
                case 1:
                    Temp = BaseMessages.GetString("FW_TYPE_33F_24F_24H");
                    break;
                case 2:
                    Temp = BaseMessages.GetString("FW_TYPE_30F");
                    break;
                case 3:
                    Temp = BaseMessages.GetString("FW_TYPE_SMPS");
                    break;
                case 4:
                    Temp = BaseMessages.GetString("FW_TYPE_18FJ");
                    break;
                case 5:
                    Temp = BaseMessages.GetString("FW_TYPE_18F");
                    break;
                case 6:
                case 17:
                    Temp = BaseMessages.GetString("FW_TYPE_PIC32");
                    break;
                case 7:
                    Temp = BaseMessages.GetString("FW_TYPE_MIDRANGE");
                    break;
                case 8:
                    Temp = BaseMessages.GetString("FW_TYPE_BASELINE");
                    break;
                case 9:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_MIDRANGE");
                    break;
                case 16:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_33_24");
                    break;
                case 18:
                    Temp = BaseMessages.GetString("FW_TYPE_ME2");
                    break;
                case 20:
                    Temp = BaseMessages.GetString("FW_TYPE_HCS_MCS");
                    break;
                case 21:
                case 37:
                    Temp = BaseMessages.GetString("FW_TYPE_PIC32MZ");
                    break;
                case 22:
                    Temp = BaseMessages.GetString("FW_TYPE_IPSWITCH");
                    break;
                case 23:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_33_24");
                    break;
                case 24:
                case 34:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_MIDRANGE");
                    break;
                case 25:
                    Temp = BaseMessages.GetString("FW_TYPE_33F_24F_24H");
                    break;
                case 32:
                    Temp = BaseMessages.GetString("FW_TYPE_PIC32MM");
                    break;
                case 35:
                    Temp = BaseMessages.GetString("FW_TYPE_33_CH");
                    break;
                case 38:
                    Temp = BaseMessages.GetString("FW_TYPE_33_CK");
                    break;
                default:
                    Temp = BaseMessages.GetString("FW_TYPE_UNKNOWN");
                    break;
            }
            if (Temp != null) {
                TypeStr = String.format("%s..............%s\n", BaseMessages.GetString("FW_TYPE"),
                        Temp);
            }
            VersionStrs[0] = VersionStr;
            VersionStrs[1] = TypeStr;
            // An array shorter than six slots throws here, and the catch then clears slots 0 and 1
            // as well.
            if (VerboseFWInfo) {
                VersionStrs[2] = String.format("%s%02x.%02x.%02x (Type = 0x%02x)", "AP       = ",
                        Version.APVer.Major, Version.APVer.Minor, Version.APVer.Rev,
                        Version.APVer.AlgType);
                VersionStrs[3] = String.format("%s%02x.%02x.%02x", "RS       = ",
                        Version.RSVer.Major, Version.RSVer.Minor, Version.RSVer.Rev);
                VersionStrs[4] = String.format("%s%02x.%02x.%02x", "FPGA     = ",
                        Version.FPGAVer.Major, Version.FPGAVer.Minor,
                        Version.FPGAVer.Rev);
                // When SysVer2 is null, slot 5 keeps whatever it held before.
                if (SysVer2 != null) {
                    VersionStrs[5] = String.format("%s%02x.%02x.%02x", "PowerMon = ",
                            SysVer2.PowerMonVer.Major, SysVer2.PowerMonVer.Minor,
                            SysVer2.PowerMonVer.Rev);
                }
            }
        } catch (Exception Ex) {
            // Any failure clears every slot, including those already filled, so callers never see
            // a partial set.
            for (int i = 0; i < VersionStrs.length; i++) {
                VersionStrs[i] = null;
            }
        }
    }

    /**
     * Runs the secure JTAG challenge-response when the tool reports a locked state. Every failure,
     * including a missing host provider, surfaces as a MAJOR RIExceptions carrying the inner
     * message.
     */
    protected void handleSecureJTAG() throws RIExceptions {
        // run the challenge-response when the secure JTAG state isn't cleared
        try {
            byte[] nonceBuf = new byte[0x20];
            byte[] uuidBuf = new byte[12];
            SecureJTAGChallengeResponse hostProvider = Lookup.getDefault().
                    lookup(SecureJTAGChallengeResponse.class);
            if (hostProvider == null) {
                throw new Exception("Failed retrieving secure JTAG host provider");
            }
            int status = Commands.getSecureJTAGStatus();
            // These two values mean the status itself could not be read.
            if (status == 0xffffff00 || status == 0xffff00ff) {
                throw new Exception(String.format(
                        "Failed reading secure JTAG: 0x%08x. The operation cannot continue", status));
            }
            // Only these two states need the exchange. Any other status returns without touching
            // the device.
            if (status == 0xffff0001 || status == 0xffff0010) {
                if (!Commands.getSecureJTAGNonce()) {
                    throw new Exception("Failed retrieving secure JTAG nonce");
                }
                ((RIDbgToolCommands) Commands).BulkReadMemory((short) 5,
                        0, 0x20, nonceBuf);
                if (!Commands.getSecureJTAGUUID()) {
                    throw new Exception("Failed retrieving secure JTAG uuid");
                }
                ((RIDbgToolCommands) Commands).BulkReadMemory((short) 5,
                        0, 10, uuidBuf);
                // Ten UUID bytes are read into a 12-byte buffer, and only those ten go to the host
                // provider.
                byte[] hostResponseBuf = hostProvider.challengeResponse(Arrays.copyOf(uuidBuf, 10),
                        nonceBuf);
                // The host response is written as 0x20 bytes, the same size as the nonce.
                if (!((RIDbgToolCommands) Commands).BulkWriteMemory((short) 5,
                        0, 0x20, hostResponseBuf)) {
                    throw new Exception("Failed writing secure JTAG host response data");
                }
                if (!Commands.getSecureJTAGHostResponse()) {
                    throw new Exception("Failed writing secure JTAG host response command");
                }
                status = Commands.getSecureJTAGStatus();
                // A read-failure or still-locked status after the response counts as a failed
                // unlock.
                if (status == 0xffffff00 || status == 0xffff00ff || status == 0xffff0001 || status == 0xffff0010) {
                    throw new Exception(String.format("Failed secure JTAG host response: status value = 0x%08x", status));
                }
            }
        } catch (Exception ex) {
            String errMsg = ex.getLocalizedMessage();
            throw new RIExceptions(errMsg, RIExceptions.Type.MAJOR);
        }
    }

    /**
     * CheckForTargetMatch Verifies that the device ID on the target matches the
     * one loaded from the database (unless using an alternate).
     *
     * @return true/false value according to result.
     * @throws com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions
     */
    protected boolean CheckForTargetMatch() throws RIExceptions {
        boolean RetVal=true;
        BaseMessages.GetRILogger().fine(EnterFunc + "CheckForTargetMatch()");
        byte[] Buf = new byte[6];
        int Id, ReqVal, Revision, AlternateHdrId;
        long RevMask;
        boolean Match = false;
        int RawId;
        String RevStr, ErrorMsg, Output;
        boolean BracketsSent = false;
        ErrorMsg = String.format(BaseMessages.GetString("CHECK_4_HIGH_VOLTAGE_VPP"),
                RIDataBase.GetDeviceName());
        AlternateHdrId = RIDataBase.GetAltHdrDevId();
        DeviceIdStr = "";
        try {
            // connect to the device
            if (RetVal && SendBrackets(true) && Commands.ConnectToDevice(Buf) == 1) {
                BracketsSent = true;
                RIDevDataBaseInfo DDS = RIDataBase.GetDDS();
                int Mask = DDS.GetDevIdMask();
                // Priority: alternate header ID, then the header's own ID when it differs from the
                // device's, then the plain device ID. The alternate ID is compared without
                // masking.
                if (HdrUsed && (AlternateHdrId != 0)) {
                    ReqVal = AlternateHdrId;
                } else if ((HdrUsed) && (DDS.GetDevHdrHeaderDevId() != 0) && !RIDataBase.
                        DoesHeaderUseSameId()) {
                    ReqVal = DDS.GetDevHdrHeaderDevId() & Mask;
                } else {
                    ReqVal = DDS.GetDevIdValue() & Mask;
                }
                // The device ID is the first four bytes of the connect reply, with byte order
                // flipped.
                Id = Con.BufToInt((Arrays.copyOfRange(Buf, 0, 4)));
                Id = Con.IntFlipEndian(Id);
                RawId = Id;
                // For example, raw 0x00031234 with mask 0x0000FFFF gives Id 0x1234 and Revision
                // 0x00030000.
                Revision = Id & (~Mask);
                Id = Id & Mask;
                ActualDeviceId = Id & 0xffffffffL;
                ActualDevIdRevision = Revision & 0xffffffffL;
                // If the device has version-specific bits, then extract them now
                RevMask = DeviceFamily.GetRevMask();
                // A family revision mask applies to the raw ID and overrides the split by the
                // device ID mask.
                if (RevMask != 0) {
                    ActualDevIdRevision = (long) RawId & RevMask;
                } else if (RIDataBase.GetHasRevisionId()) {
                    // Continuing the example, 0x00030000 >> 16 gives revision 3.
                    ActualDevIdRevision = (ActualDevIdRevision >> 16) & 0xffffffffL;
                    Revision = (int) ActualDevIdRevision;
                }

                // check for a match - either the direct value, the HDR value, or the list of allowed VersionIds.
                // Zero ID values are not allowed - that should just be some kind of communications problem.
                if (Id != 0) {
                    if (Id == ReqVal) {
                        Match = true;
                    } else if (!HdrUsed) {
                        int[] VersionIds = DDS.GetDevIdVersionIds();
                        // Exactly eight version IDs are checked, so the array needs at least eight
                        // entries. Version IDs are not tried when a header is in use.
                        for (int i = 0; i < 8; i++) {
                            if (Id == VersionIds[i]) {
                                Match = true;
                            } // if id
                        } // end for each ID Version
                    }
                } // if not a good ID we know there is not a match
                if (Match) {
                    String Found = BaseMessages.GetString("TARGET_FOUND");
                    if (Found != null && !Found.isEmpty()) {
                        BaseMessages.OutputMessage(String.format(Found, RIDataBase.GetDeviceName()), false);
                    }
                    if ((RevStr = RIDataBase.GetIDRevision(ActualDevIdRevision)) != null) {
                        Output = BaseMessages.GetString("DEVID_REVISION_STRING");
                        DeviceIdStr = String.format(Output, RevStr);
                        BaseMessages.OutputStandardMessage(String.format(Output, RevStr), false);
                    } else {
                        Output = BaseMessages.GetString("DEVID_REVISION");
                        DeviceIdStr = String.format(Output, Revision);
                        BaseMessages.OutputStandardMessage(String.format(Output, Revision),
                                false);
                    }
                } else {
                    // The raw ID, revision bits included, is looked up. A recognised part gets a
                    // message that shows both the found and the expected IDs.
                    String WhatDevice = DEVIDs.getInstance().getPICNameFromRawDeviceID(RawId);
                    if (WhatDevice != null && !WhatDevice.isEmpty()) {
                        Output = BaseMessages.GetString("GOOD_ID_MISMATCH");
                        ErrorMsg = String.format(Output, Id, ReqVal);
                        BaseMessages.OutputErrorMessage(ErrorMsg, false);
                        ErrorMsg += " Would you like to continue?";
                        // A nonzero dialog result stops with WRONG_DEVICE_ID. Zero continues, and
                        // the method returns true despite the mismatch.
                        if (BaseMessages.RaiseDialog(20, "",
                                "DEVID_MISMATCH", ErrorMsg) != 0) {
                            // User decided to stop
                            RetVal = false;
                            throw new RIExceptions("", RIExceptions.Type.MAJOR,
                                    MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
                        }
                    } else {
                        Output = BaseMessages.GetString("DEVID_MISMATCH");
                        ErrorMsg = String.format(Output, Id);
                        BaseMessages.OutputErrorMessage(ErrorMsg, false);
                        ErrorMsg += " Would you like to continue?";
                        if (BaseMessages.RaiseDialog(20, "",
                                "DEVID_MISMATCH", ErrorMsg) != 0) {
                            // User decided to stop
                            RetVal = false;
                            throw new RIExceptions("", RIExceptions.Type.MAJOR,
                                    MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
                        }
                    }
                }

                // Reached after a match or after the user chooses to continue.
                checkForWriteLock();
            } else {
                GetLastError();
                DecipherStatus(RIStatusInfoInterface.Type.CheckTarget);
                BaseMessages.OutputErrorMessage(BaseMessages.
                        GetString("CANT_CONNECT_TO_TARGET"), false);
                throw new RIExceptions(BaseMessages.GetString("FAILED_TO_GET_DEVID"),
                        RIExceptions.Type.MAJOR);
            }
            // The exit trace is logged only when no exception is thrown.
            BaseMessages.GetRILogger().fine(ExitFunc + "CheckForTargetMatch()");
        } finally {
            if (BracketsSent) {
                SendBrackets(false);
            }
        }
        return RetVal;
    }// CheckForTargetMatch - End

    /**
     * Sets the database write-lock flag. The target counts as locked only if every listed word
     * reads back equal to its SetVal. With no entries, the target is not locked.
     */
    protected void checkForWriteLock() throws RIExceptions {
        ArrayList<BitInfo> reads = RIDataBase.getWriteLockInfo();
        int bytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_TEST);
        int bytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_TEST);
        long val = 0;
        BitInfo[] sortedReads;
        boolean deviceLocked = true;

        if (reads == null || reads.isEmpty()) {
            RIDataBase.setTargetIsWriteLocked(false);
            return;
        }

        new Converters();
        // sort the reads from lowest addr to highest addr
        BitInfo[] temp = new BitInfo[reads.size()];
        sortedReads = (BitInfo[]) reads.toArray(temp);
        // Sorts ascending by address so the first and last entries bound one contiguous read.
        for (int i = 0; i < sortedReads.length - 1; i++) {
            for (int x = 0; x < sortedReads.length - 1 - i; x++) {
                if (sortedReads[x + 1].Address < sortedReads[x].Address) {
                    BitInfo tempFV = sortedReads[x];
                    sortedReads[x] = sortedReads[x + 1];
                    sortedReads[x + 1] = tempFV;
                }
            }
        }

        long start = sortedReads[0].Address;
        // For example, entries at 0x100 and 0x104 with 4 bytes per word read the range 0x100 to
        // 0x107.
        long end = sortedReads[sortedReads.length - 1].Address + bytesPerWord - 1;   // last addr of last entry
        // The byte count comes from the family, since it depends on bytes per address.
        int size = (int) DeviceFamily.GetNumBytesForPgmMemReceive(start, end, bytesPerAddr);
        byte[] buf = new byte[size];
        int index;

        ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_TEST, start, size, buf, deviceLocked);
        // Byte order is fixed before indexing. The offsets below assume the adjusted layout.
        buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(start, buf, size);
        // all read data is now in buf, in a proper order
        for (int i = 0; i < sortedReads.length; i++) {
            // locate this entry's word in buf and read its value
            index = (int) ((sortedReads[i].Address - start) * bytesPerAddr);
            // Each entry sits (Address - start) * bytesPerAddr bytes into buf. 2- and 4-byte words
            // are byte-flipped before comparison.
            switch (bytesPerWord) {
                case 1:
                    val = buf[index];
                    break;
                case 2:
                    val = (long) Con.ShortFlipEndian((Con.BufToShort(Arrays.copyOfRange(buf, index, index + bytesPerWord))));
                    break;
                case 4:
                    val = (long) Con.IntFlipEndian((Con.BufToInt(Arrays.copyOfRange(buf, index, index + bytesPerWord))));
                    break;
            }
            // One differing word is enough to treat the whole target as not write locked.
            if (val != sortedReads[i].SetVal) {
                // if they are not the same, the target is not write locked
                deviceLocked = false;
                break;
            }
        }

        RIDataBase.setTargetIsWriteLocked(deviceLocked);

    }// end checkForWriteLock

    // Checks whether a firmware download should be done.
    protected int IsDownloadOk() {
        BaseMessages.GetRILogger().finer(EnterFunc + "IsDownloadOk");
        // Returns 1 when a download is mandatory, or when one is available and auto-download is
        // enabled. Returns 0 otherwise, including when there is no downloader.
        int RetVal = 0;
        if (FWDownloader != null) {
            if (FWDownloader.IsDownloadMandatory()) {
                RetVal = 1;
            } else if (FWDownloader.IsDownloadAvailable() && RIDataBase.
                    GetAutoDownloadFirmware()) {
                RetVal = 1;
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "IsDownloadOk");
        return RetVal;
    }// method IsDownloadOk - End
} // class RIDbgToolBase - End
