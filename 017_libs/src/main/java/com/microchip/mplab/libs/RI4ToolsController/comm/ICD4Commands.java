/*
 * Drives a debug tool's firmware maintenance protocol. It reads and decodes a 512-byte firmware
 * information block, erases and rewrites the boot and program flash areas, checks them against
 * CRCs read back from the tool, and switches between boot and application firmware. It also sends
 * image, programmer-to-go and self-test requests. Most commands go through the inherited com
 * object as a byte array whose first byte is the command code, and each reply is checked for an
 * echoed code or a status byte; the images for programFpga and programFX3 go through extendedComm
 * instead. Flash updates follow a fixed order: writeBFM re-reads the info block and refuses to run
 * outside boot mode, and the CRC-checking writers call getCRCs only after the image is written. A
 * system property read once in the constructor decides whether program flash is sent as one
 * command or row by row.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.implementations.OpStatus;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.DeviceFile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.CRC32;

/**
 * Class that implements high level MPLAB X IDE-specific operations common to
 * PICkit 4 protocol. For API doc see Commands class.
 *
 */
public class ICD4Commands extends Commands {
    /**
     * Class name passed to the entry, exit and error log calls of the methods below.
     */
    private static final String className = "ICD4Commands";

    /**
     * The hex literal keeps the unsigned 32-bit command code's bit pattern in a signed int.
     */
    private static final int COMMAND_PROGRAM_FPGA = 0xC0000104; // keep in sync with Firmware
    /**
     * Command code for the programmer-to-go requests in ptgOpRequest; unlike the FPGA and FX3
     * codes it is sent through com, not extendedComm.
     */
    private static final int COMMAND_PTG_OP_CONTROL_REQUEST_FROM_USB = 0x204;
    /**
     * Code passed to extendedComm by programFX3; the hex form keeps the unsigned 32-bit pattern in
     * a signed int, like the FPGA code.
     */
    private static final int COMMAND_PROGRAM_FX3 = 0xC0000204; // keep in sync with Firmware
    /**
     * In ptgOpRequest this is both the reply length below which only the status byte is checked
     * and the number of bytes stripped from a longer reply (4 leading, 2 trailing). Example: a
     * 10-byte reply yields 4 payload bytes taken from indexes 4 to 7.
     */
    private static final int COMMAND_PTG_OP_CONTROL_REQ_DEFAULT_SIZE = 6;
    /**
     * Status that ptgOpRequest accepts in the last reply byte, compared after Math.abs turns the
     * signed byte 0x80 (-128) into 128.
     */
    private static final int PTG_RESP_OK = 0x80;
    private static final int PTG_RESP_FAIL = 0x99;
    private static final int PTG_RESP_DATA = 0xA0;
    private static final int PTG_RESP_UNKNOWN = 0xFF;
    /**
     * Fill value for unwritten flash; writePFM and writeBFMAndCheckCRC pad their full-size images
     * with it before computing the CRC, so the CRC also covers the padding.
     */
    protected static final int ERASED_VALUE = 0xFF;

    private static final String KEY_COMMANDS_IN_PROGRESS = "Commands in progress";
    private static final String KEY_COMMANDS_GET_HEAP = "Heap free";
    /**
     * Returned by getBleSwVersion when the 8-byte field at offset 239 contains no zero terminator.
     */
    private static final String BLE_MODULE_FAILSAFE_SOFTWARE_VERSION = "N/A (reported in Tool Pack 2.9.691 or higher)";
    /**
     * Returned by getBleSwVersion whenever byte 1 of the info block marks boot firmware; the field
     * is not read in that case.
     */
    private static final String BLE_MODULE_BOOTLOADER_REPORTED_FAILSAFE_SOFTWARE_VERSION = "N/A (not reported in Bootloader mode)";

    /**
     * Timeout in milliseconds (20 s) that runSelfTest hands to runScriptBasic.
     */
    private int SELF_TEST_TIMEOUT = 20 * 1000;
    /**
     * Timeout in milliseconds (10 s) for the 64-byte reply read by getCRCs.
     */
    private static final int TIME_OUT_FOR_GET_CRC = 10 * 1000;

    /**
     * Holds the same object as the constructor's comm, kept under its extended interface so that
     * programFpga and programFX3 can call writeTransferBasic.
     */
    protected ExtendedCommUsbInterface extendedComm;
    /**
     * Only writePFMShort reads this. It is fixed at construction, so changing the property later
     * has no effect on an existing instance.
     */
    private boolean sendFirmwareDataInSingleChunk = false; // set from the firmware_download_in_single_chunk system property

    /**
     * Construct us from abstract comm.
     *
     * @param comm USB comm to the tool
     * @param proc Part we are communicating with (for programmer-to-go or protocol setup)
     * @param tool tool description file
     */
    public ICD4Commands(ICD4CommsUsb comm, DeviceFile proc, DeviceFile tool) {
        super(comm, proc, tool);
        extendedComm = comm;

        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case; an absent property or any other value gives false.
        sendFirmwareDataInSingleChunk = Boolean.getBoolean("firmware_download_in_single_chunk");
        logger.log(Level.FINEST, "Firmware download in single chunk : " + this.sendFirmwareDataInSingleChunk);
    }

    /**
     * getter for extendedComm field
     *
     * @return
     */
    public ExtendedCommUsbInterface getExtendedComm() {
        return extendedComm;
    }

    /**
     * MPLAB X IDE-specific get firmware info
     *
     * @param fwInfo output to go into
     * @throws RI4ControllerException
     */
    public void getFirmwareInfo(FirmwareInfo fwInfo) throws RI4ControllerException {
        String methodName = "getFirmwareInfo";
        logger.entering(Level.FINE, className, methodName);
        byte commandInfo[] = new byte[1];

        // Command 0xE1 takes no arguments. The reply is requested as 0x200 (512) bytes, and the -1
        // timeout argument is passed unchanged to execCommand.
        commandInfo[0] = (byte) 0xE1;
        byte[] response = com.execCommand(commandInfo, 0x200, -1);

        // validate response first
        if (response.length != 0x200) {
            // Every fixed offset read below, up to index 246 at the end of the BLE version field,
            // lies within this length, so a reply of any other size is rejected before any
            // indexing.
            logger.log(Level.SEVERE, String.format(className + ":: " + methodName + ", Response.length = 0x%x, expected 0x%x", response.length, 0x200));
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,
                    Errors.getString("PROTOCOL_FAILURE", String.format("GETFWINFO Got 0x%x, expected 0x%x", response.length, 0x200), "GETFWINFO"));
        }

        // byte 1 of return tells app (0xAF) or boot (0xBF), bytes 3..5 hold the running firmware's version
        VersionDesc ver = new VersionDesc(response[3], response[4], response[5]);
        // Byte 1 selects which version fields apply. Boot firmware takes the boot version from
        // bytes 3 to 5 and the application version from 172 to 174. Application firmware takes its
        // own version from 3 to 5 and the boot version from 164 to 166. Any other value throws.
        byte firmwareType = response[1];
        if (firmwareType == (byte) 0xBF) {
            logger.log(Level.FINE, String.format("Talking to boot version 0x%x, 0x%x, 0x%x", ver.major, ver.minor, ver.revision));
            fwInfo.setBoot(true);
            fwInfo.setBootVersion(ver);
            // read in the app's version as well
            VersionDesc appVer = new VersionDesc(response[172], response[173], response[174]);
            fwInfo.setApVersion(appVer);
        } else if (firmwareType == (byte) 0xAF) {
            logger.log(Level.FINE, String.format("Talking to app version 0x%x, 0x%x, 0x%x", ver.major, ver.minor, ver.revision));
            fwInfo.setBoot(false);
            fwInfo.setApVersion(ver);
            VersionDesc bootVer = new VersionDesc(response[164], response[165], response[166]);
            fwInfo.setBootVersion(bootVer);
            byte hasPCBID = response[187];
            // The PCB identifier at offset 191 is read only when flag byte 187 equals 1; otherwise
            // setPCB_ID is not called and fwInfo keeps whatever it already held.
            if (hasPCBID == 1) {
                int pcbID = helper.ExtractIntFromBuffer(response, 191, true);
                fwInfo.setPCB_ID(pcbID);
            }
        } else {
            logger.log(Level.SEVERE, "Did not get 0xAF or 0xBF");
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                    Errors.getString("PROTOCOL_FAILURE", "getFirmwareInfo " + Errors.getString("EXPECTED") + " 0xAF or 0xBF", String.format(Errors.getString("RECEIVED") + " 0x%x", firmwareType)));
        }

        // set the MAC address
        byte macAddressLocs[] = new byte[16];
        // Bytes 6 to 17 and 207 to 210 are gathered into one 16-byte array, but extractMacAddress
        // reads only its indexes 0, 1, 4, 5, 8 and 9.
        macAddressLocs[0] = response[6];
        macAddressLocs[1] = response[7];
        macAddressLocs[2] = response[8];
        macAddressLocs[3] = response[9];
        macAddressLocs[4] = response[10];
        macAddressLocs[5] = response[11];
        macAddressLocs[6] = response[12];
        macAddressLocs[7] = response[13];
        macAddressLocs[8] = response[14];
        macAddressLocs[9] = response[15];
        macAddressLocs[10] = response[16];
        macAddressLocs[11] = response[17];

        macAddressLocs[12] = response[207];
        macAddressLocs[13] = response[208];
        macAddressLocs[14] = response[209];
        macAddressLocs[15] = response[210];

        byte macAddress[] = extractMacAddress(macAddressLocs);
        fwInfo.setMacAddress(macAddress);

        // Device IDs and serial-number words are 4-byte ints at offsets 18, 203, 22 and 26, read
        // with the same helper call and flag as the other int fields in the block.
        int devID0 = helper.ExtractIntFromBuffer(response, 18, true);
        fwInfo.setDevID(devID0);

        int devID1 = helper.ExtractIntFromBuffer(response, 203, true);
        fwInfo.setDevID1(devID1);

        int devSN0 = helper.ExtractIntFromBuffer(response, 22, true);
        fwInfo.setDevSN0(devSN0);

        int devSN1 = helper.ExtractIntFromBuffer(response, 26, true);
        fwInfo.setDevSN1(devSN1);

        // Text serial number from the zero-terminated bytes starting at offset 32; getSerialNumber
        // throws if no terminator appears.
        String sn = getSerialNumber(response);
        fwInfo.setSerialNumber(sn);

        if (firmwareType == (byte) 0xAF) {
            // check the firmware's compatibility version
            int compatibilityVersion = helper.ExtractIntFromBuffer(response, 175, true);

            if (compatibilityVersion != 1) {

                String error = String.format("Fatal error. Compatibility version in FW (%d) does not match this version of MPLABX (%d)",
                        compatibilityVersion, 1);
                logger.log(Level.SEVERE, error);

            }

        }

        // Default FPGA version of 0xFF in all three parts, kept when the magic check below fails.
        VersionDesc fpgaVer = new VersionDesc((byte) 0xff, (byte) 0xff, (byte) 0xff);
        int magicValue = helper.ExtractIntFromBuffer(response, 183, true);
        // The byte cast keeps only the low 8 bits of the int at offset 183 for the comparison with
        // 0x55; on a match the version comes from bytes 180 to 182.
        if ((byte) magicValue == 0x55) {
            fpgaVer = new VersionDesc(response[180], response[181], response[182]);
            logger.log(Level.FINE, String.format("FPGA magic number is OK. Version 0x%x, 0x%x, 0x%x", fpgaVer.major, fpgaVer.minor, fpgaVer.revision));
        }
        fwInfo.setFpgaVersion(fpgaVer);

        // check for ToG mode
        int isToGMode = helper.ExtractIntFromBuffer(response, 215, true);
        // Programmer-to-go mode is set only when the int at offset 215 matches this exact pattern;
        // any other value clears the flag.
        if (isToGMode == 0x50544720) {
            fwInfo.setProgrammerToGoMode(true);
        } else {
            fwInfo.setProgrammerToGoMode(false);
        }

        // check whether the command to get the config area is supported
        int isCommandGetConfigAreaEnabled = helper.ExtractIntFromBuffer(response, 219, true);
        // Each capability flag here and below is set true only on an exact match of its 4-byte
        // marker and explicitly set false otherwise, so a reused FirmwareInfo never keeps a stale
        // true.
        if (isCommandGetConfigAreaEnabled == 0x4B697464) {
            fwInfo.setCommandGetConfigAreaIsSupported(true);
        } else {
            fwInfo.setCommandGetConfigAreaIsSupported(false);
        }

        // EzUsb FX3 firmware version
        VersionDesc firmwareVersion = new VersionDesc(response[224], response[225], response[226]);
        // Version bytes 224 to 226 are passed to setEzUsbFx3Version in both boot and application
        // mode.
        fwInfo.setEzUsbFx3Version(firmwareVersion);

        // BLE module software version
        String BleSV = getBleSwVersion(response);
        // Boot firmware gets a fixed placeholder string here instead of the bytes at 239 to 246.
        fwInfo.setBleSwVersion(BleSV);

        // Check supported updating bootloader
        int isCommandUpdateBootloaderEnabled = helper.ExtractIntFromBuffer(response, 227, true);
        if (isCommandUpdateBootloaderEnabled == 0x464C4254) {
            fwInfo.setUpdatingBootloaderSupported(true);
        } else {
            fwInfo.setUpdatingBootloaderSupported(false);
        }

        // check for AVR device support
        int isToGModeAVREnabled = helper.ExtractIntFromBuffer(response, 167, true);
        if (isToGModeAVREnabled == 0x41565200) {
            fwInfo.setHasAvrDeviceSupport(true);
        } else {
            fwInfo.setHasAvrDeviceSupport(false);
        }

        // find out if MPLAB PKoB enabled for power delivery monitoring
        int isMonitoringPowerDelivery = helper.ExtractIntFromBuffer(response, 231, true);

        // The power bits at offset 235 are decoded only when the int at offset 231 equals this
        // marker; otherwise the else branch resets all five power fields to NONE or false.
        if (isMonitoringPowerDelivery == 0x4A55B9C6) {

            final int MASK_SUPPLIES_0_5_AMPS = 0x01;
            final int MASK_SUPPLIES_3_0_AMPS = 0x02;
            final int MASK_SUPPLIES_1_5_AMPS = 0x04;
            final int MASK_USB_FAULT = 0x08;
            final int MASK_USB_CONNECTED = 0x10;
            final int MASK_POE_POWER = 0x20;
            final int MASK_POE_ATFLAG = 0x40;

            // All outputs are reset first, so only the bit tests below can change them.
            fwInfo.setCurrentDeliveryCapability(FirmwareInfo.CurrentDeliveryCapability.NONE);
            fwInfo.UsbFaultDetected = false;
            fwInfo.UsbConnectionDetected = false;            
            fwInfo.PoePowerDetected = false;
            fwInfo.PoeATFlagDetected = false;

            // check for USB power capability 
            int capability_raw_value = helper.ExtractIntFromBuffer(response, 235, true);
            // The capability tests run in order, and a clear bit, not a set one, selects the
            // level; the first clear bit wins. Example: 0x06 has bit 0x01 clear and gives
            // SUPPLIES_0_5. 0x05 has 0x01 and 0x04 set but 0x02 clear and gives SUPPLIES_3_0. With
            // all three bits set the level stays NONE.
            if ((capability_raw_value & MASK_SUPPLIES_0_5_AMPS) != MASK_SUPPLIES_0_5_AMPS) {
                fwInfo.setCurrentDeliveryCapability(FirmwareInfo.CurrentDeliveryCapability.SUPPLIES_0_5);
            } else if ((capability_raw_value & MASK_SUPPLIES_3_0_AMPS) != MASK_SUPPLIES_3_0_AMPS) {
                fwInfo.setCurrentDeliveryCapability(FirmwareInfo.CurrentDeliveryCapability.SUPPLIES_3_0);
            } else if ((capability_raw_value & MASK_SUPPLIES_1_5_AMPS) != MASK_SUPPLIES_1_5_AMPS) {
                fwInfo.setCurrentDeliveryCapability(FirmwareInfo.CurrentDeliveryCapability.SUPPLIES_1_5);
            }

            // check for USB fault
            if ((capability_raw_value & MASK_USB_FAULT) == MASK_USB_FAULT) {
                // The USB fault is the only flag here raised by a set bit; the connection and PoE
                // flags below are raised by a clear bit.
                fwInfo.UsbFaultDetected = true;
            }

            // check for USB auxiliary power connection
            if ((capability_raw_value & MASK_USB_CONNECTED) != MASK_USB_CONNECTED) {
                fwInfo.UsbConnectionDetected = true;
            }

            // check for PoE power insertion
            if ((capability_raw_value & MASK_POE_POWER) != MASK_POE_POWER) {
                fwInfo.PoePowerDetected = true;
            }

            // check for PoE AT flag (power over PoE)
            if ((capability_raw_value & MASK_POE_ATFLAG) != MASK_POE_ATFLAG) {
                fwInfo.PoeATFlagDetected = true;
            }


        } else {

            fwInfo.setCurrentDeliveryCapability(FirmwareInfo.CurrentDeliveryCapability.NONE);
            fwInfo.UsbFaultDetected = false;
            fwInfo.UsbConnectionDetected = false;            
            fwInfo.PoePowerDetected = false;
            fwInfo.PoeATFlagDetected = false;

        }

        if (firmwareType == (byte) 0xBF) {
            // Boot firmware triggers sendDiagnosticCmd after all fields are filled; in this class
            // that method is empty, so any effect comes from an override.
            sendDiagnosticCmd();
        }

        logger.exiting(Level.FINE, className, methodName);
    }

    /**
     * Extract the Mac Address from the hex value
     *
     * @param macAddressLocs
     * @return
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException
     */
    public byte[] extractMacAddress(byte[] macAddressLocs) throws RI4ControllerException {
        // The six MAC bytes are taken as swapped pairs: input indexes 1, 0, 5, 4, 9, 8 become
        // outputs 0 to 5. From getFirmwareInfo this gives response bytes 7, 6, 11, 10, 15, 14. The
        // input must hold at least 10 bytes.
        byte[] macAddressExtracted = new byte[6]; //mac constant value of size 6
        macAddressExtracted[0] = macAddressLocs[1];
        macAddressExtracted[1] = macAddressLocs[0];
        macAddressExtracted[2] = macAddressLocs[5];
        macAddressExtracted[3] = macAddressLocs[4];
        macAddressExtracted[4] = macAddressLocs[9];
        macAddressExtracted[5] = macAddressLocs[8];
        return macAddressExtracted;
    }

    /**
     * Called when the tool reports boot mode; does nothing here.
     *
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException
     */
    public void sendDiagnosticCmd() throws RI4ControllerException {
    }

    /**
     * Parses an FPGA image container. The constructor indexes the block table once. GetFPGAData
     * then sums packed 22-bit block counts and copies that many 16-byte units out of the
     * data-stream block.
     */
    class DATFile {

        public DATFile(byte[] image) {
            this.image = image;
            CreateIndex();
        }

        public byte[] GetFPGAData() {
            int numblocks = 0;
            //  total up the number of blocks
            for (int i = 0; i < GetShort(DATASIZE_OFFSET); i++) {
                // Counts are packed back to back as 22-bit fields. Each is read as an int from the
                // byte holding bit i*22, shifted right by the bit position within that byte, and
                // masked to 22 bits. Example: entry 1 starts at byte 2 of the count block with
                // shift 6, and entry 2 at byte 5 with shift 4.
                int compblocks = GetInt(blocks.get(NUMBER_OF_BLOCKS_ID).offset + (i * 22) / 8);
                compblocks = compblocks >> (i * 22) % 8;
                compblocks &= 0x003fffff;
                numblocks += compblocks;
            }

            // Copies numblocks*16 bytes from the data-stream block's offset; a total that runs
            // past the end of the image makes arraycopy throw.
            byte[] data = new byte[numblocks * BLOCK_BYTE_SIZE];
            System.arraycopy(image, blocks.get(DATASTREAM_ID).offset, data, 0, data.length);

            return data;
        }

        private void CreateIndex() {
            // The record table starts at the header size stored in byte 24, and the byte just
            // before the table holds the number of records.
            byte headersize = image[HEADER_SIZE_OFFSET];
            GetInt(IMAGE_SIZE_OFFSET);
            byte numblocks = image[headersize - 1];//size will hold number of blocks

            for (byte i = 0; i < numblocks; i++) {
                // Each 9-byte record is an id byte followed by two little-endian ints, offset and
                // size. A repeated id replaces the earlier map entry. GetFPGAData needs ids 5 and
                // 8 to be present, or it fails on a null block.
                int recordOffset = headersize + (i * BTYES_PER_TABLE_RECORD);
                blocks.put(image[recordOffset], new Block(image[recordOffset], GetInt(recordOffset + 1), GetInt(recordOffset + 5)));
            }
        }

        private int GetInt(int i) {
            // Little-endian 32-bit read in which byte i is least significant. Example: bytes 0x01
            // 0x02 0x03 0x04 give 0x04030201. Each shifted byte is masked so that sign extension
            // of a negative byte cannot reach higher bits.
            return ((image[i] & 0xff) | (image[i + 1] << 8) & 0xff00 | (image[i + 2] << 16) & 0xff0000 | (image[i + 3] << 24) & 0xff000000);
        }

        private short GetShort(int i) {
            // Little-endian 16-bit read of bytes i and i+1, masked the same way and then narrowed
            // to short. Values of 0x8000 and above come out negative, and the count loop in
            // GetFPGAData then runs zero times.
            return (short) (((short) image[i] & 0xff) | (short) (image[i + 1] << 8) & 0xff00);
        }

        // table entries
        class Block {

            /**
             * Record id, byte offset of the block within the image, and its size; GetFPGAData
             * reads only the offset.
             */
            public byte id;
            public int offset;
            public int size;

            public Block(byte id, int offset, int size) {
                this.id = id;
                this.offset = offset;
                this.size = size;
            }
        }
        /**
         * Block records keyed by id, filled by CreateIndex during construction.
         */
        private Map<Byte, Block> blocks = new HashMap<>();
        private byte[] image;
        /**
         * Fixed layout positions in the container, the two block ids this class looks up, and the
         * 16-byte unit that turns the block count into a byte length.
         */
        private static final int BTYES_PER_TABLE_RECORD = 9;
        private static final int HEADER_SIZE_OFFSET = 24;
        private static final int IMAGE_SIZE_OFFSET = 25;
        private static final int DATASIZE_OFFSET = 55;
        private static final byte NUMBER_OF_BLOCKS_ID = 5;
        private static final byte DATASTREAM_ID = 8;
        private static final int BLOCK_BYTE_SIZE = 16;
    }

    /**
     * Put FPGA code in FPGA.
     *
     * @param buffer image bits to put in
     * @throws RI4ControllerException error
     */
    public void programFpga(byte[] buffer) throws RI4ControllerException {
        // programs the FPGA
        String methodName = "programFpga";
        logger.entering(Level.FINE, className, methodName);

        // A status lookup decides the format. When the tool answers PROGRAM_FPGA with anything not
        // starting with "No status item", the buffer is parsed as a container and replaced by its
        // extracted data stream; otherwise the raw buffer is sent unchanged.
        String fpga = getStatusValueFromKey("PROGRAM_FPGA");
        if (!fpga.startsWith("No status item")) {
            DATFile file = new DATFile(buffer);
            buffer = file.GetFPGAData();
        }

        Status status = OpStatus.getStatus();
        // The progress total is the length actually sent, measured after any extraction.
        status.getOperationStatus().setTotalCount(buffer.length);
        extendedComm.writeTransferBasic(0, COMMAND_PROGRAM_FPGA, null, buffer, status);

        logger.exiting(Level.FINE, className, methodName);

    }

    /**
     * Translate between abstract comm protocol and PTG
     *
     * @param buffer command to send
     * @return data from return
     * @throws RI4ControllerException error
     */
    public byte[] ptgOpRequest(byte[] buffer) throws RI4ControllerException {

        String methodName = "ptgOpRequest";
        logger.entering(Level.FINE, className, methodName);
        byte[] retval;
        // The request is sent under the programmer-to-go code. The reply must be non-empty and
        // must echo the request's first byte, so callers must pass a non-empty buffer because
        // buffer[0] is read.
        retval = com.transferCommandwithPayloadAndReturnData(COMMAND_PTG_OP_CONTROL_REQUEST_FROM_USB, buffer, -1);
        if (retval.length == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, "No data returned");
        }
        if (buffer[0] != retval[0]) {
            throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, "Invalid data returned");
        }
        if (retval.length < COMMAND_PTG_OP_CONTROL_REQ_DEFAULT_SIZE) {
            // The status is the last reply byte. Math.abs makes 0x80 (-128) equal 128. Any other
            // byte fails; for example 0x99, read as -103, is reported as its absolute value 0x67.
            int errCode = Math.abs(retval[retval.length - 1]);
            if (errCode != PTG_RESP_OK) {
                String errorCode = String.format("[Error code: 0x%02X]", errCode);
                throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, "Invalid data returned " + errorCode);
            }
        } else {
            // Replies of 6 bytes or more get the same status check and are then trimmed to the
            // payload between the 4-byte prefix and the last 2 bytes.
            byte response[] = new byte[retval.length - COMMAND_PTG_OP_CONTROL_REQ_DEFAULT_SIZE];
            int errCode = Math.abs(retval[retval.length - 1]);
            if (errCode != PTG_RESP_OK) {
                String errorCode = String.format("[Error code: 0x%02X]", errCode);
                throw new RI4ControllerException(RI4EnumExceptions.UnableToConfigureProgrammerToGoModeSetting, "Invalid data returned " + errorCode);
            }

            System.arraycopy(retval, 4, response, 0, retval.length - COMMAND_PTG_OP_CONTROL_REQ_DEFAULT_SIZE);
            retval = response;
        }
        logger.exiting(Level.FINE, className, methodName);
        return retval;
    }

    /**
     * Program FX3
     *
     * @param buffer bits to send to FX3
     * @throws RI4ControllerException error
     */
    public void programFX3(byte[] buffer) throws RI4ControllerException {
        // programs the FX3
        String methodName = "programFX3";
        logger.entering(Level.FINE, className, methodName);

        // Unlike programFpga, no status object is passed and the buffer is not parsed as a
        // container.
        extendedComm.writeTransferBasic(0, COMMAND_PROGRAM_FX3, null, buffer);

        logger.exiting(Level.FINE, className, methodName);
    }

    private String getSerialNumber(byte response[]) throws RI4ControllerException {
        StringBuilder sb = new StringBuilder();
        boolean done = false;

        // Scans bytes 32 to 158 for a zero terminator, and each earlier byte becomes one char with
        // no charset decoding. If all 127 bytes are non-zero, the loop ends with done still false.
        for (int i = 32; !done && i < (159); i++) {
            byte nextChar = response[i];
            if (nextChar == 0) {
                done = true;
            } else {
                sb.append((char) nextChar);
            }
        }

        if (!done) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("FATAL_ERROR_SN_IS_NOT_NULL_TERMINATED"));
        }

        return sb.toString();
    }

    private String getBleSwVersion(byte response[]) throws RI4ControllerException {

        byte firmwareType = response[1];

        // BLE module software version is not reported in Bootloader mode
        if (firmwareType == (byte) 0xBF) {
            // Bytes 239 onward are not examined at all for boot firmware.
            return BLE_MODULE_BOOTLOADER_REPORTED_FAILSAFE_SOFTWARE_VERSION;
        }

        StringBuilder sb = new StringBuilder();
        boolean validAsciizString = false;
        int STRING_LENGTH = 8;

        // Reads at most 8 bytes from offset 239. A zero at any of them ends the string, which can
        // therefore be empty. If no zero is found, the fallback text is returned instead of a
        // partial string.
        for (int i = 239; i < (239 + STRING_LENGTH); i++) {

            byte nextChar = response[i];

            // string ends at the first zero byte within the available location
            if (nextChar == 0) {
                validAsciizString = true;
                break;
            }
            sb.append((char) nextChar);
        }

        if (validAsciizString) {
            return sb.toString();
        } else {
            return BLE_MODULE_FAILSAFE_SOFTWARE_VERSION;
        }

    }

    /**
     * Erase flash, MPLAB X IDE-specific
     *
     * @param boot true for boot area, false for application
     * @throws RI4ControllerException error
     */
    public void eraseFlash(boolean boot) throws RI4ControllerException {
        String methodName = "eraseFlash";
        logger.enteringWithQueue(Level.FINE, className, methodName + ", " + (boot ? "boot" : "app"));
        // Erase gets a 50-second reply timeout.
        final int TIMEOUT_IN_MS = 50000;
        byte flashType;

        if (boot) {
            // 0xFB selects the boot area and 0xFA the application area; the tool must echo both
            // the command and this selector.
            flashType = (byte) 0xFB;
        } else {
            flashType = (byte) 0xFA;
        }

        byte commandInfo[] = new byte[2];
        commandInfo[0] = (byte) 0xE2;
        commandInfo[1] = flashType;

        // The three-byte reply holds the echoed command, the echoed selector, and a status in
        // which only 0 means success.
        byte[] response = com.execCommand(commandInfo, 3, TIMEOUT_IN_MS);
        if (response[0] != (byte) 0xE2) {
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                            Errors.getString("PROTOCOL_FAILURE", "eraseFlash1 " + String.format("%s 0x%x, %s, 0x%x", Errors.getString("EXPECTED"), (byte) 0xE2, Errors.getString("RECEIVED"), response[0])));
        }

        if (response[1] != flashType) { // the second byte must echo the flash type

            logger.logWithQueue(Level.SEVERE, "response did not match flashType");
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                            Errors.getString("PROTOCOL_FAILURE", "eraseFlash2 " + String.format("%s 0x%x, %s, 0x%x", Errors.getString("EXPECTED"), flashType, Errors.getString("RECEIVED"), response[1])));
        }

        byte status = response[2];
        if (status != 0) {
            logger.logWithQueue(Level.SEVERE, String.format("Commands::eraseFlash, erase failed, got status of 0x%x", status));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                            Errors.getString("PROTOCOL_FAILURE", "eraseFlash bad status ") + String.format("0x%x", status));
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    private byte[] createWriteFlashCommand(byte cmd, long address, byte[] data) {
        byte[] commandInfo = new byte[13 + data.length]; // 13-byte header followed by the data
        commandInfo[0] = cmd;
        // The address is narrowed to int and written by the helper at offset 1; header bytes it
        // does not write stay zero. Example: a 256-byte row gives a 269-byte command with the data
        // at 13 to 268.
        helper.AddToByteBuf(commandInfo, (int) address, 1);
        System.arraycopy(data, 0, commandInfo, 13, data.length); // appends the data after the header
        return commandInfo;
    }

    /**
     * Write a boot file to flash, abstract this away from MPLAB X IDE specifics
     *
     * @param data image bits to write
     * @throws RI4ControllerException error
     */
    public void writeBFM(byte[] data) throws RI4ControllerException {
        String methodName = "writeBFM";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        FirmwareInfo fw = new FirmwareInfo();
        getFirmwareInfo(fw);
        // The info block is re-read so that the boot check reflects the tool's current mode; in
        // application mode NotInBootMode is thrown before anything is written.
        if (fw.getBoot() != true) {
            logger.logWithQueue(Level.SEVERE, "cannot write BFM: talking to app");
            throw new RI4ControllerException(RI4EnumExceptions.NotInBootMode);
        }

        VersionDesc bootVersion = fw.getBootVersion();
        // Boot versions 0.0.x with x above 52 need the total command length moved off a multiple
        // of 64, which is done below.
        boolean addByte = doWeNeedKludge(bootVersion);
        // 512 bytes of command header precede the data

        int bfmSize = (int) debuggerDevice.getBFMSizeInBytes();
        // Data larger than the BFM size is rejected. Smaller data is allowed, and the rest of the
        // area is sent as zero bytes because the command array is freshly allocated.
        if (data.length > bfmSize) {
            logger.logWithQueue(Level.SEVERE, String.format("data being passed (0x%x) is greated than bmfSize (0x%x)", data.length, bfmSize));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                            Errors.getString("FATAL_ERROR_BOOT_IMAGE_IS_TOO_BIG", String.format("0x%x", data.length)));
        }

        // The length depends only on the BFM size, not on data.length. Example: a 0x8000-byte BFM
        // gives 512 + 32768 = 33280, which is divisible by 64, so with the adjustment active the
        // command grows to 33281 bytes.
        int commandInfoLength = 512 + bfmSize;

        if (addByte && (commandInfoLength % 64 == 0)) {
            logger.logWithQueue(Level.FINE, String.format("Adding one to len, 0x%x for a total of 0x%x", commandInfoLength, commandInfoLength + 1));
            commandInfoLength++;
        }

        byte[] commandInfo = new byte[commandInfoLength];
        commandInfo[0] = (byte) 0xE4;
        System.arraycopy(data, 0, commandInfo, 512, data.length); // appends the data after byte 512

        // The reply is 512 bytes, and its last byte is the write status.
        byte[] response = com.execCommand(commandInfo, 512, -1);
        byte status = response[511];

        if (0 != status) {
            logger.logWithQueue(Level.SEVERE, String.format(className + "::" + methodName + ", erase failed, got status of 0x%x. Erasing!", status));
            // On a bad status the boot area is erased before throwing. If the erase also fails, a
            // different FatalError naming both failures is thrown in place of the first one.
            try {
                eraseFlash(true); // erase the boot area on failure
            } catch (RI4ControllerException ex) {
                logger.logWithQueue(Level.SEVERE, "Could not erase, exception: " + ex.getMessage());
                throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                                Errors.getString("PROTOCOL_FAILURE", "writeBFM bad status. Failed to erase alternate boot ") + String.format("0x%x", status));
            }
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                            Errors.getString("PROTOCOL_FAILURE", "writeBFM bad status ") + String.format("0x%x", status));
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     * write boot file and verify
     *
     * @param data bits to write
     * @throws RI4ControllerException error
     */
    public void writeBFMAndCheckCRC(byte[] data) throws RI4ControllerException {
        String methodName = "writeBFMAndCheckCRC";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        // get crc before
        CRC32 crc = new CRC32();
        // The image is sized to the full BFM and pre-filled with the erased value, so data longer
        // than the BFM makes arraycopy throw before anything is sent.
        int bfmSize = (int) debuggerDevice.getBFMSizeInBytes();
        byte[] wholeImage = new byte[bfmSize];
        Arrays.fill(wholeImage, (byte) ERASED_VALUE);
        System.arraycopy(data, 0, wholeImage, 0, data.length);
        // CRC32 covers every byte except the last four, and the result is then stored in those
        // four bytes, so the written image carries its own checksum.
        crc.update(wholeImage, 0, wholeImage.length - 4);
        int crcBfm = (int) crc.getValue();

        logger.log(Level.FINE, String.format("BFM expected = 0x%08x\n", crcBfm));
        helper.AddToByteBuf(wholeImage, crcBfm, wholeImage.length - 4);
        // write flash
        writeBFM(wholeImage);
        // verify crc
        int crcPages[] = new int[debuggerDevice.getBFMNumberOfPages()];
        // Per-page CRCs of the local image are only logged next to the tool's values; the pass or
        // fail decision uses the whole-area CRC.
        for (int page = 0; page < debuggerDevice.getBFMNumberOfPages(); page++) {
            CRC32 crcPage = new CRC32();
            int pageSize = debuggerDevice.getBFMPageSizeInBytes();
            crcPage.update(wholeImage, page * pageSize, pageSize);
            crcPages[page] = (int) crcPage.getValue();
        }

        // Read after writeBFM has returned, so the tool reports CRCs of what it now holds.
        CRCs crcs = getCRCs();
        logger.log(Level.FINE, String.format("BFM CRC received 0x%08x\n\n", crcs.getBfm()));
        for (int page = 0; page < debuggerDevice.getBFMNumberOfPages(); page++) {
            logger.log(Level.FINE, String.format("BFM PAG calc = 0x%08x, received 0x%08x\n", crcPages[page], crcs.getBfmPages()[page]));
        }
        logger.log(Level.FINE, String.format("BFM got = 0x%08x, received 0x%08x\n", crcs.getBfmWithoutLast4Bytes(), crcBfm));

        // Compares the tool's CRC of the area without its last 4 bytes with the value computed
        // here. A mismatch erases the boot area and throws AppUpdateFailedBadCRC whether or not
        // the erase succeeds.
        if (crcs.getBfmWithoutLast4Bytes() != crcBfm) {
            logger.logWithQueue(Level.SEVERE, String.format("CRC for boot failed, got 0x%x, expected 0x%x. Erasing", crcs.getBfmWithoutLast4Bytes(), crcBfm));
            try {
                eraseFlash(true); // erase if failure
            } catch (RI4ControllerException ex) {
                logger.logWithQueue(Level.SEVERE, "Could not erase, exception: " + ex.getMessage());
                throw new RI4ControllerException(RI4EnumExceptions.AppUpdateFailedBadCRC,
                                Errors.getString("PROTOCOL_FAILURE", "CRC did not check. Failed to erase alternate boot "));
            }
            throw new RI4ControllerException(RI4EnumExceptions.AppUpdateFailedBadCRC);
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     *
     * @param address starting address to write
     * @param data image bits to write
     * @throws RI4ControllerException error
     */
    private void writeFullPFMinSingleChunk(long address, byte[] data) throws RI4ControllerException {
        String methodName = "writeFullPFMinSingleChunk";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        // The whole image goes out as one 0xE3 command with an 800-second reply timeout; the
        // 14-byte reply carries its status at index 13.
        byte[] commandInfo = createWriteFlashCommand((byte) 0xE3, address, data);
        byte[] response = com.execCommand(commandInfo, 14, 800000);
        byte status = response[13];

        if (0 != status) {
            logger.logWithQueue(Level.SEVERE, String.format("write flash pfm failed, got status of 0x%x", status));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                            Errors.getString("PROTOCOL_FAILURE", "writePFM bad status ") + String.format("0x%x", status));
        }

        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     *
     * @param address starting address to write
     * @param data image bits to write less than or equal to one row
     * @throws RI4ControllerException error
     */
    private void writeOneChunkOFPFM(long address, byte[] data) throws RI4ControllerException {
        String methodName = "writeOneChunkOFPFM";
        // Same command layout and status check as the single-chunk path, but with the -1 timeout
        // argument and no entry or exit logging.
        byte[] commandInfo = createWriteFlashCommand((byte) 0xE3, address, data);
        byte[] response = com.execCommand(commandInfo, 14, -1);
        byte status = response[13];

        if (0 != status) {
            logger.logWithQueue(Level.SEVERE, String.format("write flash pfm failed, got status of 0x%x", status));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                            Errors.getString("PROTOCOL_FAILURE", "writePFM bad status ") + String.format("0x%x", status));
        }
    }

    /**
     * Break up writes into row sized chunks. Program Flash Memory Programming on the tool
     *
     * @param data image bits to write
     * @throws RI4ControllerException error
     */
    public void writePFMShort(byte[] data) throws RI4ControllerException {
        String methodName = "writePFMShort";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        // n is the number of whole rows and leftOvers the tail. Example: with 256-byte rows and
        // 1000 bytes of data, n is 3 and leftOvers is 232.
        int n = data.length / debuggerDevice.getPFMRowSizeInBytes();
        int leftOvers = data.length - n * debuggerDevice.getPFMRowSizeInBytes();
        long address = debuggerDevice.getPFMStart();

        if (sendFirmwareDataInSingleChunk) {

            // The single-chunk path ignores the row split and sends everything at the PFM start
            // address.
            writeFullPFMinSingleChunk(address, data);
            
        } else {

            // Each full row is copied into its own array and written at an address that advances
            // by one row per command.
            for (int i = 0; i < n; i++) {
                byte[] nextChunk = new byte[debuggerDevice.getPFMRowSizeInBytes()];
                System.arraycopy(data, i * debuggerDevice.getPFMRowSizeInBytes(), nextChunk, 0, debuggerDevice.getPFMRowSizeInBytes());
                writeOneChunkOFPFM(address, nextChunk);
                address += debuggerDevice.getPFMRowSizeInBytes();
            }

            if (leftOvers != 0) {
                // The tail is padded with zero bytes to a full row. Example: for 1000 bytes, the
                // fourth command carries 232 data bytes and 24 zeros at start + 768.
                byte[] nextChunk = new byte[debuggerDevice.getPFMRowSizeInBytes()];
                System.arraycopy(data, n * debuggerDevice.getPFMRowSizeInBytes(), nextChunk, 0, leftOvers);
                writeOneChunkOFPFM(address, nextChunk);
            }

        }

        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     * Write a PFM to tool program memory
     *
     * @param data image bits to write, padded with 0xFF to the full PFM size
     * @return computed CRC of image
     * @throws RI4ControllerException error
     */
    public int writePFM(byte[] data) throws RI4ControllerException {
        String methodName = "writePFM";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        // A full PFM-sized image pre-filled with the erased value; data longer than the PFM makes
        // arraycopy throw.
        byte[] wholeImage = new byte[(int) debuggerDevice.getPFMSizeInBytes()];
        Arrays.fill(wholeImage, (byte) ERASED_VALUE);

        CRC32 crc = new CRC32();
        System.arraycopy(data, 0, wholeImage, 0, data.length);
        crc.update(wholeImage, 0, wholeImage.length - 4);
        int crcVal = (int) crc.getValue();
        // The CRC32 of all but the last 4 bytes is stored in those bytes before writing. The same
        // value is returned so that the caller can compare it with what the tool reports.
        helper.AddToByteBuf(wholeImage, crcVal, wholeImage.length - 4);
        writePFMShort(wholeImage);

        logger.exitingWithQueue(Level.FINE, className, methodName);
        return (crcVal);
    }

    /**
     * Write PFM and ensure CRC is correct
     *
     * @param data image bits to write
     * @throws RI4ControllerException error
     */
    public void writePFMAndCheckCRC(byte[] data) throws RI4ControllerException {
        String methodName = "writePFMAndCheckCRC";
        logger.enteringWithQueue(Level.FINE, className, methodName);
        int crc = writePFM(data);
        // verify crc
        CRCs crcs = getCRCs();
        // getPfm is compared with the CRC that writePFM computed and stored in the image; a
        // mismatch throws without erasing anything.
        if (crcs.getPfm() != (crc)) {
            logger.logWithQueue(Level.SEVERE, String.format("CRC failed. Expected: 0x%x, got 0x%x", crc, crcs.getPfm()));
            throw new RI4ControllerException(RI4EnumExceptions.AppUpdateFailedBadCRC);
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     * Step to app, abstract comm protocol
     *
     * @throws RI4ControllerException error
     */
    public void jumpToApp() throws RI4ControllerException {
        String methodName = "jumpToApp";
        logger.enteringWithQueue(Level.FINE, className, methodName);
        // all requests are of form of a command, followed by arguments
        byte[] commandInfo = new byte[1];
        commandInfo[0] = (byte) 0xE6;
        // Command 0xE6. Only the echoed first byte of the 2-byte reply is checked; the second byte
        // is ignored.
        byte[] response = com.execCommand(commandInfo, 2, -1);
        if (response[0] != (byte) 0xE6) {
            logger.logWithQueue(Level.SEVERE, String.format("ack failed. Expected: 0x%x, got 0x%x", (byte) 0xE6, response[0]));
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotUpgrade);
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     * Step to enter upgrade mode, abstract comm protocol
     *
     * @throws RI4ControllerException error
     */
    public void enterUpgradeMode() throws RI4ControllerException {
        String methodName = "enterUpgradeMode";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        // all requests are of form of a command, followed by arguments
        byte[] commandInfo = new byte[1];
        commandInfo[0] = (byte) 0xE0;

        byte[] response = com.execCommand(commandInfo, 2, -1);
        // Command 0xE0. Success is a zero in the second reply byte, and the first byte is not
        // checked.
        byte status = response[1];
        if (0 != status) {
            logger.logWithQueue(Level.SEVERE, String.format("failed, got status of 0x%x", status));
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                            Errors.getString("PROTOCOL_FAILURE", "enterUpgradeMode bad status ") + String.format("0x%x", status));
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     * Determine if we need to use a kludged boot length.
     *
     * @param bootVersion boot version to test
     * @return true if we need to
     */
    private boolean doWeNeedKludge(VersionDesc bootVersion) {
        String methodName = "doWeNeedKludge";
        // Only major 0, minor 0 and a revision above 52 turn this on. Example: 0.0.53 gives true,
        // while 0.0.52 and 0.1.60 give false.
        boolean res = false;
        // boot versions 0.0.x with x above 52 need the length kludge
        if (bootVersion.major == 0 && bootVersion.minor == 0 && bootVersion.revision > 52) {
            logger.log(Level.FINE, className + "::" + methodName + " boot len kludge is on");
            res = true;
        }
        return res;
    }

    /**
     * CRCs info
     */
    public class CRCs {

        /**
         * CRC of program flash as reported by the tool, compared by writePFMAndCheckCRC.
         */
        private int pfm;
        private int bfm;
        /**
         * Sets only the initial size of bfmPages; getCRCs replaces the array with one sized by the
         * device's page count.
         */
        public static final int BFM_NUMBER_OF_PAGES = 5;
        private int[] bfmPages = new int[BFM_NUMBER_OF_PAGES];
        /**
         * CRC over the boot area without its last 4 bytes, compared by writeBFMAndCheckCRC with
         * its own value.
         */
        private int bfmWithoutLast4Bytes;

        public int getBfmWithoutLast4Bytes() {
            return bfmWithoutLast4Bytes;
        }

        public void setBfmWithoutLast4Bytes(int bfmWithoutLast4Bytes) {
            this.bfmWithoutLast4Bytes = bfmWithoutLast4Bytes;
        }

        public CRCs(int pfm, int bfm) {
            this.pfm = pfm;
            this.bfm = bfm;
        }

        public int getPfm() {
            return pfm;
        }

        public int getBfm() {
            return bfm;
        }

        public int[] getBfmPages() {
            return bfmPages;
        }

        public void setBfmPages(int[] bfmPages) {
            this.bfmPages = bfmPages;
        }
    }

    /**
     * Get CRCs from tool, including boot and pfm
     *
     * @return structure with CRCs inside
     * @throws RI4ControllerException on error
     */
    public CRCs getCRCs() throws RI4ControllerException {
        String methodName = "getCRCs";
        logger.entering(Level.FINE, className, methodName);
        // all requests are of form of a command, followed by arguments
        byte[] commandInfo = new byte[1];
        // Command 0xE5 returns a 64-byte reply: the PFM CRC at offset 1, the BFM CRC at 5, then
        // one int per BFM page starting at 9.
        commandInfo[0] = (byte) 0xE5;
        byte[] response = com.execCommand(commandInfo, 64, TIME_OUT_FOR_GET_CRC);
        int pmfCRC = helper.ExtractIntFromBuffer(response, 1, true);
        int bmfCRC = helper.ExtractIntFromBuffer(response, 5, true);

        int[] bmfPages = new int[debuggerDevice.getBFMNumberOfPages()];
        for (int i = 0; i < debuggerDevice.getBFMNumberOfPages(); i++) {
            bmfPages[i] = helper.ExtractIntFromBuffer(response, 9 + i * 4, true);
        }

        // The CRC without the last 4 bytes follows the page table. Example: with 5 pages the page
        // CRCs sit at 9, 13, 17, 21 and 25, so this field is at 29. The field ends at 9 + 4*pages
        // + 4, which keeps it within 64 bytes only for 12 pages or fewer.
        int indexToCRCBFMWithout4LastBytes = 9 + debuggerDevice.getBFMNumberOfPages() * 4;
        int bfmWithoutLast4 = helper.ExtractIntFromBuffer(response, indexToCRCBFMWithout4LastBytes, true);
        CRCs res = new CRCs(pmfCRC, bmfCRC);
        res.setBfmPages(bmfPages);
        res.setBfmWithoutLast4Bytes(bfmWithoutLast4);
        logger.exiting(Level.FINE, className, methodName);

        return res;
    }

    /**
     * Initiate a software reset of the tool.
     *
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException
     * on error
     */
    public void softwareReset() throws RI4ControllerException {
        String methodName = "softwareReset";
        logger.enteringWithQueue(Level.FINE, className, methodName);

        // all requests are of form of a command, followed by arguments
        byte[] commandInfo = new byte[1];
        // Command 0xE7; one reply byte is requested and its value is not inspected.
        commandInfo[0] = (byte) 0xE7;
        com.execCommand(commandInfo, 1, -1);

        logger.exitingWithQueue(Level.FINE, className, methodName);
    }

    /**
     * Get the configuration area Returns an array of bytes.
     *
     * @return byte[] of the returned configuration area data.
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException
     */
    public byte[] getConfigurationArea() throws RI4ControllerException {
        String methodName = "getConfigurationArea";
        logger.enteringWithQueue(Level.FINE, className, methodName);
        final int EXPECTED_LEN = 512 + 2;
        // The 9-byte command carries 0xF1 followed by eight zero bytes. The 514-byte reply holds a
        // leading byte, 512 data bytes at 1 to 512, and a status at 513.
        byte[] commandInfo = new byte[9];
        commandInfo[0] = (byte) 0xF1;

        byte[] response = com.execCommand(commandInfo, EXPECTED_LEN, -1);
        // copyOfRange's end index is exclusive, so the range 1 to 513 yields exactly 512 bytes.
        // The copy is made before the status check but is returned only when the status is 0.
        byte[] configurationAreaData = Arrays.copyOfRange(response, 1, EXPECTED_LEN - 1);

        if (response[EXPECTED_LEN - 1] != 0) {
            String issue = "Error: Unable to read the MPLAB PKoB's Configuration Area data.\n";
            logger.logWithQueue(Level.SEVERE, issue);
            throw new RI4ControllerException(RI4EnumExceptions.UnableToReadToolConfigurationArea, issue);
        }
        logger.exitingWithQueue(Level.FINE, className, methodName);
        return configurationAreaData;
    }

    /**
     * Get status from other side as X,Y,Z separated by commas
     *
     * @param op what key to look for
     * @return value matching key, possibly X,Y,Z
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException in case of read error
     */
    public String getStatusValueFromKey(String op) throws RI4ControllerException {
        String methodName = "getStatusValueFromKey";
        logger.entering(Level.FINE, className, methodName);
        // Passes the key straight to com and returns its answer unchanged; programFpga relies on
        // this answer to pick the image format.
        String res = com.getStatusValueFromKey(op);
        logger.exiting(Level.FINE, className, methodName);
        return res;
    }

    /**
     * getter for toolFile
     * @return DeviceFile 
     */
    public DeviceFile getToolFile() {
        return toolFile;
    }

    /**
     * Run the tool's self test
     *
     * @return self test result
     */
    public int runSelfTest() throws RI4ControllerException {
        String methodName = "runSelfTest";
        int res;
        logger.entering(Level.FINE, className, methodName);
        final byte SELF_TEST_COMMAND_CODE = 0x11;
        byte[] selfTestCommandArray = new byte[]{SELF_TEST_COMMAND_CODE};
        // Runs command code 0x11 as a script with the 20-second timeout, then reads a 4-byte int
        // from offset 0 of lastResult's data as the test result.
        runScriptBasic(0, selfTestCommandArray, false, SELF_TEST_TIMEOUT);
        res = helper.ExtractIntFromBuffer(lastResult.getData(), 0, true);
        logger.exiting(Level.FINE, className, String.format(methodName + ", res = 0x%x", res));

        return res;
    }
}
