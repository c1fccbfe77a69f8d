/*
 * Extends the inherited tool command set with its own device object, a diagnostic request, three
 * one-byte mode-switch requests and a bootloader re-flash. The main path is writeBFM. It stamps a
 * CRC32 into the tail of the caller's image and uses getFirmwareInfo to check that the tool runs
 * its application and supports bootloader updates. It then sends the image behind a 512-byte
 * preamble and turns a nonzero status byte in the 512-byte reply into an exception. On success it
 * reads CRCs, tick counts and NUL-terminated text rows from fixed reply offsets, using
 * byteBufferToAsciizString for the text. State shared with the base class is com, helper, logger
 * and debuggerDevice, which supplies the largest allowed image size.
 */
package com.microchip.mplab.libs.RI4ArmToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4CommsUsb;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.DeviceFile;

import java.util.logging.Level;
import java.util.zip.CRC32;

public class ICD4ArmCommands extends ICD4Commands
{
  /**
   * Passed as the class name to every logger.entering and logger.exiting call here, so trace lines
   * name this class even though logger is inherited.
   */
  private static final String className = "ICD4ArmCommands";

  // Byte command codes
  protected static final byte ENTER_FW_UPGRADE_MODE_REV_2 = (byte) 0xEB;  // 235
  protected static final byte JUMP_TO_APPLICATION_REV_2   = (byte) 0xEC;  // 236
  protected static final byte SOFTWARE_RESET_REV_2        = (byte) 0xED;  // 237
  /**
   * Placed in byte 0 of the command buffer that writeBFM builds; the image itself starts
   * REFLASH_BOOTLOADER_PREAMBLE_SEND_SIZE_IN_BYTES further on.
   */
  protected static final byte REFLASH_BOOTLOADER          = (byte) 0xEE;  // 238

  /**
   * Length of the header in front of the image in writeBFM's command: byte 0 holds the command
   * code and bytes 1 to 511 stay zero, so the image always starts at offset 512.
   */
  protected static final int REFLASH_BOOTLOADER_PREAMBLE_SEND_SIZE_IN_BYTES = 512;
  /**
   * Reply length passed to com.execCommand by writeBFM; every reply offset below must stay under
   * this value, and the last byte is the status code.
   */
  protected static final int REFLASH_BOOTLOADER_RESPONSE_SIZE_IN_BYTES      = 512;

  /**
   * Start of a 4-byte bootloader CRC in the re-flash reply; read with helper.ExtractIntFromBuffer
   * only after the status byte is zero.
   */
  protected static final int REFLASH_BOOTLOADER_CRC_OF_BOOTLOADER_OFFSET                                      =  12;
  /**
   * Start of the 4-byte application CRC in the same reply, 16 bytes after the bootloader CRC.
   */
  protected static final int REFLASH_BOOTLOADER_CRC_OF_APPLICATION_OFFSET                                     =  28;

  /**
   * Eight 4-byte tick counters sit back to back from offset 96, so number n starts at 96 + 4 * (n
   * - 1) and the eighth ends at byte 127.
   */
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_1_OFFSET                                   =  96;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_2_OFFSET                                   = 100;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_3_OFFSET                                   = 104;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_4_OFFSET                                   = 108;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_5_OFFSET                                   = 112;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_6_OFFSET                                   = 116;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_7_OFFSET                                   = 120;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_8_OFFSET                                   = 124;
  
  /**
   * Text rows are 16 bytes apart from offset 144, so row n starts at 144 + 16 * (n - 1); row 20
   * starts at 448 and ends at 463, inside the 512-byte reply.
   */
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_1_OFFSET                                 = 144;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_2_OFFSET                                 = 160;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_3_OFFSET                                 = 176;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_4_OFFSET                                 = 192;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_5_OFFSET                                 = 208;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_6_OFFSET                                 = 224;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_7_OFFSET                                 = 240;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_8_OFFSET                                 = 256;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_9_OFFSET                                 = 272;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_10_OFFSET                                = 288;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_11_OFFSET                                = 304;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_12_OFFSET                                = 320;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_13_OFFSET                                = 336;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_14_OFFSET                                = 352;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_STRING_15_OFFSET                                  = 368;
  protected static final int REFLASH_BOOTLOADER_TIME_TICKS_STRING_16_OFFSET                                  = 384;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_17_OFFSET                                = 400;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_18_OFFSET                                = 416;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_19_OFFSET                                = 432;
  protected static final int REFLASH_BOOTLOADER_TIME_SECONDS_STRING_20_OFFSET                                = 448;

  /**
   * Last byte of the 512-byte reply (512 - 1); zero means the re-flash succeeded and any other
   * value makes writeBFM throw.
   */
  protected static final int REFLASH_BOOTLOADER_RESPONSE_ERROR_CODE_OFFSET                                   = 511;

  /**
   * Used as the maximum length for each text row read from the reply; it equals the 16-byte
   * spacing of the string offsets, so a read never runs into the next row.
   */
  protected static final int USB_MONITOR_ROW_SIZE_IN_BYTES = 16;
  
  /**
   * The only status value that lets writeBFM go on to parse the reply.
   */
  protected static final int API_NO_ERROR                           = 0x00;

  /**
   * Codes 0x60 to 0x74 fit in a signed Java byte as they are, while codes from 0x80 upward read
   * back as negative bytes, which is why writeBFM's switch casts only the latter to byte.
   */
  protected static final int API_FLASH_EEFC_MECCEMSB_ERROR          = 0x60;    // Multiple errors detected and NOT corrected on 64 MSB part of the flash memory.
  protected static final int API_FLASH_EEFC_UECCEMSB_ERROR          = 0x61;    // One unique error detected but corrected on 64 MSB data bus of the flash memory.
  protected static final int API_FLASH_EEFC_MECCELSB_ERROR          = 0x62;    // Multiple errors detected and NOT corrected on 64 LSB part of the flash memory.
  protected static final int API_FLASH_EEFC_UECCELSB_ERROR          = 0x63;    // One unique error detected but corrected on 64 LSB data bus of the flash memory.
  protected static final int API_FLASH_EEFC_FLERR_ERROR             = 0x64;    // A Flash memory error occurred at the end of programming (erase/verify or write/verify test has failed).
  protected static final int API_FLASH_EEFC_FLOCKE_ERROR            = 0x65;    // Programming/erase of at least one locked region has happened.
  protected static final int API_FLASH_EEFC_FCMDE_ERROR             = 0x66;    // An invalid command and/or a bad keyword was sent to the flash controller.
  protected static final int API_FLASH_EEFC_FSR_FRDY_BIT_TIMEOUT_ERROR
                                                                    = 0x70;    // A flash ready status flag timeout error has occurred.
  protected static final int API_FLASH_EEFC_ILLEGAL_WAIT_STATE_VALUE
                                                                    = 0x71;    // An illegal flash wait state value was received.
  protected static final int API_FLASH_EEFC_LOCK_ATTEMPT_FAILED     = 0x72;    // A lock attempt on a flash lock region failed.
  protected static final int API_FLASH_EEFC_UNLOCK_ATTEMPT_FAILED   = 0x73;    // An unlock attempt on a flash lock region failed.
  protected static final int API_FLASH_EEFC_NOT_INITIALIZED         = 0x74;    // An attempt to use the flash driver before it was initialized error.

  protected static final int API_FLASH_ILLEGAL_TYPE_REQUEST         = 0x80;    // An operation on an invalid flash type was requested.
  protected static final int API_FLASH_ADDR_NOT_PAGE_ALIGNED        = 0x81;    // The address argument received is not page-aligned.
  protected static final int API_FLASH_ADDR_NOT_16_PAGE_ALIGNED     = 0x82;    // The address argument received is not aligned to a 16-native page boundary.
  protected static final int API_FLASH_POST_WRITE_VERIFY_FAILED     = 0x83;    // The flash memory post-write verification operation indicates the flash memory write was not successful.
  protected static final int API_FLASH_PAGE_WR_REQ_BUT_NOT_ERASED   = 0x84;    // A flash page was found not to be erased when a row write was requested.
  protected static final int API_FLASH_POST_ERASE_BLANK_FAILURE     = 0x85;    // Flash memory was found not to be erased during the post-erase blank check.
  protected static final int API_FLASH_ILLEGAL_APPLICATION_ADDRESS  = 0x86;    // An address outside of Application space was received.
  protected static final int API_FLASH_BOOT_WR_REQ_BUT_NOT_ERASED   = 0x87;    // An attempt was made to write to a non-erased flash area of the Bootloader.
  protected static final int API_FLASH_BOOT_ERASE_NOT_IMPLEMENTED   = 0x88;    // Erasing the Bootloader from within the Bootloader (old design) has been deprecated.
  protected static final int API_FLASH_BOOT_WRITE_NOT_IMPLEMENTED   = 0x89;    // Writing(re-flashing) the Bootloader from within the Bootloader (old design) has been deprecated.
    
  protected static final int API_SERIAL_EEPROM_ACCESS_ERROR         = 0xB0;    // Error accessing the I2C serial EEPROM.

  protected static final int API_CRC_MISMATCH_RAM_BOOT_IMAGE        = 0xC0;    // CRC signature mismatch on the boot image RAM buffer received.
  protected static final int API_ILLEGAL_ARGUMENT                   = 0xC1;    // An illegal argument was received.
  protected static final int API_ILLEGAL_LOCK_MEMORY_RANGE_ARGUMENT = 0xC2;    // An illegal lock memory range argument was received.
  protected static final int API_IMAGE_CRC_MISMATCH_RAM_VS_BOOT     = 0xC3;    // CRC signature mismatch between received RAM image and post-write of entire Bootloader.

  protected static final int API_UNKNOWN_ERROR                      = 0xF0;    // Unassigned error code (it is a firmware bug if client code ever receives this code).

  /**
   * Reads a NUL-terminated string from a byte window starting at offset and at most maximumLength
   * bytes long. It copies each nonzero byte as a char and stops at the first zero byte. It returns
   * the collected text with a '\0' character appended, and throws if the window holds no zero byte
   * or the arguments do not fit the array.
   */
  private String byteBufferToAsciizString(byte [] response,int offset,int maximumLength) throws RI4ControllerException
  {
    final String methodName = "byteBufferToAsciizString";
    logger.entering(Level.FINE,className,methodName);
    
    
    int loopIndex = 0;

    // Check for illegal arguments
    if (response.length == 0)
    {
      throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                                            "Byte array cannot be empty.");
    }

    if (offset < 0)
    {
      throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                                            "Buffer offset cannot be negative.");
    }

    if (maximumLength < 0)
    {
      throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                                            "Maximum string length cannot be negative.");
    }

    // An offset equal to response.length still passes here; only the combined check below,
    // together with the loop, limits how much is read.
    if (offset > response.length)
    {
      throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                                            "Buffer offset cannot exceed size of the byte array.");
    }

    // Redundant with the combined check below whenever offset is at least zero, but it gives a
    // more specific message when the length alone is too large.
    if (maximumLength > response.length)
    {
      throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                                            "Maximum string length cannot exceed size of the byte array.");
    }

    
    // Guarantees every index from offset to offset + maximumLength - 1 is inside the array. For
    // example, offset 448 with length 16 on a 512-byte reply ends at index 463 and passes.
    if ((offset + maximumLength) > response.length)
    {
      throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                                            "Buffer offset plus maximum string length cannot exceed size of the byte array.");
    }

    StringBuilder asciizString = new StringBuilder();

    // Ends the loop as soon as the terminator is seen, so bytes after the first zero in the window
    // are never read.
    boolean asciiNulCharacterDetected = false;
    loopIndex = offset;

    // With maximumLength zero the loop body never runs, no terminator is seen and the method
    // throws even though validation passed.
    while (!asciiNulCharacterDetected && (loopIndex < (offset + maximumLength)))
    {
      byte next = response[loopIndex];

      if (next == 0)
      {
        // ASCIIZ terminating ASCII NUL character detected
        asciiNulCharacterDetected = true;
      }
      else
      {
        // A byte is sign-extended when cast to char, so values 0x80 to 0xFF become chars in the
        // U+FF80 to U+FFFF range rather than U+0080 to U+00FF.
        asciizString.append((char) next);
      }
      
      loopIndex++;
    }

    // A window filled entirely with nonzero bytes is treated as a fatal error, not truncated, so
    // callers must size maximumLength to include the terminator.
    if (!asciiNulCharacterDetected)
    {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                                            "Terminating 'NUL' character was not detected in the byte array.");
    }
    else
    {
      // The returned string keeps the terminator: bytes '1', '.', '5', 0 give "1.5\0", four chars
      // long, and an immediate zero byte gives "\0" rather than an empty string.
      asciizString.append('\0');
    }

    logger.exiting(Level.FINE,className,methodName);
    
    return asciizString.toString();
  }
  
  /**
   * Builds the command layer on the given USB link and device files, then swaps in its own device
   * object.
   */
  public ICD4ArmCommands(ICD4CommsUsb argCom, DeviceFile argDevFile, DeviceFile argToolFile)
  {
	// The superclass constructor runs first, so whatever it stores in debuggerDevice is
	// overwritten on the next line; writeBFM reads the image size limit from this replacement.
	super(argCom, argDevFile, argToolFile);
    debuggerDevice = new ICD4DeviceArm();
  }
  
  /**
   * Returns the given bytes unchanged instead of extracting the MAC address from them.
   */
  @Override
  public byte[] extractMacAddress(byte[] macAddressLocs) throws RI4ControllerException {
	  // The caller gets back the very array it passed, so later writes to either reference affect
	  // both.
	  return macAddressLocs;
  }
  
  /**
   * Sends a one-byte diagnostic command and waits for a 512-byte reply, which is discarded, so
   * only an exception from com reports failure.
   */
  @Override
  public void sendDiagnosticCmd() throws RI4ControllerException
  {
    byte[] commandInfo = new byte[1];    
    
    // This command code is not one of the named constants of this class.
    commandInfo[0] = (byte) 0xE8;

    com.execCommand(commandInfo, 512, -1);
  }
  
  /**
   * Re-flashes the tool's bootloader with the given image. The image's last four bytes are
   * overwritten with a CRC32 of everything before them. The tool must run its application and
   * support bootloader updates, and the image may be no larger than
   * debuggerDevice.getBFMSizeInBytes(). Any nonzero status byte in the reply becomes a FatalError
   * carrying the code and a recovery hint.
   */
  @Override
  public void writeBFM(byte[] data) throws RI4ControllerException
  {
    final String methodName = "writeBFM";
    logger.entering(Level.FINE,className,methodName);
    
    CRC32 crc = new CRC32();
    // The CRC covers bytes 0 to length - 5. An array shorter than four bytes gives a negative
    // length, which CRC32.update rejects with ArrayIndexOutOfBoundsException.
    crc.update(data, 0, data.length - 4);
    
    // CRC32.getValue returns the 32-bit checksum in a long; narrowing keeps the same 32 bits in an
    // int for AddToByteBuf.
    int crcBfm = (int)crc.getValue();
    
    logger.log(Level.FINE,String.format("Calculated BFM CRC = 0x%08x\n", crcBfm));
    // Writes into the caller's array, and this happens before the mode and size checks, so the
    // image is already altered even if one of those checks then throws.
    helper.AddToByteBuf(data, crcBfm, data.length - 4);
    
    FirmwareInfo fw = new FirmwareInfo();
    // Fills fw from the tool; the two checks below decide from it whether the re-flash may be
    // attempted.
    getFirmwareInfo(fw);
    
    if (fw.getBoot()) {
            this.logger.log(Level.SEVERE, "cannot write BFM: talking to boot");
            throw new RI4ControllerException(RI4EnumExceptions.NotInAppMode);
    }

    if (!fw.isUpdatingBootloaderSupported())
    {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: The Application firmware version in the current Tool Pack does not support updating the Bootloader.");
    }

    // The limit comes from the device object installed by the constructor; it also fixes the
    // command length, so a shorter image is padded with zero bytes up to bfmSize.
    int bfmSize = (int)debuggerDevice.getBFMSizeInBytes();
    // Only images larger than the limit are rejected; an image exactly bfmSize long fills the
    // whole area after the preamble.
    if (data.length > bfmSize)
    {
        this.logger.log(Level.SEVERE, String.format("data being passed (0x%x) is greater than bmfSize (0x%x)", Integer.valueOf(data.length), Integer.valueOf(bfmSize)));
        throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("FATAL_ERROR_BOOT_IMAGE_IS_TOO_BIG", String.format("0x%x", Integer.valueOf(data.length))));
    }
    
    // The command is always sized from bfmSize, not data.length, so every re-flash sends the same
    // number of bytes for a given device.
    int commandInfoLength = REFLASH_BOOTLOADER_PREAMBLE_SEND_SIZE_IN_BYTES + bfmSize;

    // Keep the command length off a multiple of 64 bytes
    if ((commandInfoLength % 64) == 0)
    {
      this.logger.log(Level.FINE, String.format("Adding one to len, 0x%x for a total of 0x%x", Integer.valueOf(commandInfoLength), Integer.valueOf(commandInfoLength + 1)));
      // The added byte stays zero after the image area. For example, bfmSize 16384 gives 512 +
      // 16384 = 16896, which is 264 * 64, so 16897 bytes are sent.
      commandInfoLength++;
    }
    
    // A new Java byte array starts all zero, which supplies the zero preamble bytes 1 to 511 and
    // the padding after the image.
    byte[] commandInfo = new byte[commandInfoLength];
    commandInfo[0]= REFLASH_BOOTLOADER;
    System.arraycopy(data, 0, commandInfo, REFLASH_BOOTLOADER_PREAMBLE_SEND_SIZE_IN_BYTES, data.length);

    // The reply is requested at 512 bytes; the status byte and every parsed field are taken from
    // fixed offsets inside it.
    byte[] response = com.execCommand(commandInfo, REFLASH_BOOTLOADER_RESPONSE_SIZE_IN_BYTES, -1);
    
    // Read as a signed byte, so codes of 0x80 and above come out negative here, which is why the
    // matching case labels are cast.
    byte reflashBootloaderError = response[REFLASH_BOOTLOADER_RESPONSE_ERROR_CODE_OFFSET];
    
    if (reflashBootloaderError != API_NO_ERROR)
    {
      // Formatting a Byte with %X prints it as unsigned, so a status of 0x80 shows as "[Error
      // code: 0x80]" rather than a negative number.
      String errorCodeTerse = String.format("[Error code: 0x%02X]", reflashBootloaderError);
      String recoveryMessage = "\n\n\tThe tool's Bootloader is invalid. \n\tPlease run the 'Hardware Tool Emergency Boot Firmware Recovery' menu option to restore the tool's Bootloader.\n";
      this.logger.log(Level.SEVERE, "ICD4ArmCommands::writeBFM() failed,  API command <REFLASH_BOOTLOADER>: " + errorCodeTerse);

      // Every branch throws, including default, so a nonzero status never returns normally and the
      // parsing below runs only when the status is zero.
      switch (reflashBootloaderError)
      {
      // The cast is required because 128 and up do not fit in byte, and a case label must be
      // assignable to the switch type; (byte) 0x80 matches the stored value -128.
      case (byte) API_FLASH_ILLEGAL_TYPE_REQUEST /*       128 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_ILLEGAL_TYPE_REQUEST - An operation on an invalid flash type was requested. Legal flash types are 'PFM' or 'BFM'. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_ADDR_NOT_PAGE_ALIGNED /*      129 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_ADDR_NOT_PAGE_ALIGNED - The address argument received is not page-aligned. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_ADDR_NOT_16_PAGE_ALIGNED /*   130 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_ADDR_NOT_16_PAGE_ALIGNED - The address argument received is not aligned to a 16-native page boundary. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_POST_WRITE_VERIFY_FAILED /*   131 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_POST_WRITE_VERIFY_FAILED - The flash memory post-write verification operation indicates the flash memory write was not successful. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_PAGE_WR_REQ_BUT_NOT_ERASED /* 132 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_PAGE_WR_REQ_BUT_NOT_ERASED - A flash page was found not to be erased when a row write was requested. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_POST_ERASE_BLANK_FAILURE /*   133 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_POST_ERASE_BLANK_FAILURE - Flash memory was found not to be erased during the post-erase blank check. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_ILLEGAL_APPLICATION_ADDRESS /* 134 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_ILLEGAL_APPLICATION_ADDRESS - An address outside of Application space was received. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_BOOT_WR_REQ_BUT_NOT_ERASED /* 135 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_BOOT_WR_REQ_BUT_NOT_ERASED - An attempt was made to write to a non-erased flash area of the Bootloader. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_BOOT_ERASE_NOT_IMPLEMENTED /* 136 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_BOOT_ERASE_NOT_IMPLEMENTED - Erasing the Bootloader from within the Bootloader (old design) has been deprecated. " + errorCodeTerse + recoveryMessage);
      case (byte) API_FLASH_BOOT_WRITE_NOT_IMPLEMENTED /* 137 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_BOOT_WRITE_NOT_IMPLEMENTED - Writing(re-flashing) the Bootloader from within the Bootloader (old design) has been deprecated. " + errorCodeTerse + recoveryMessage);
      case (byte) API_SERIAL_EEPROM_ACCESS_ERROR /*       176 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_SERIAL_EEPROM_ACCESS_ERROR - Error accessing the I2C serial EEPROM. " + errorCodeTerse + recoveryMessage);
      case (byte) API_CRC_MISMATCH_RAM_BOOT_IMAGE /*      192 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_CRC_MISMATCH_RAM_BOOT_IMAGE - CRC signature mismatch on the boot image RAM buffer received. " + errorCodeTerse + recoveryMessage);
      case (byte) API_ILLEGAL_ARGUMENT /*                 193 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_ILLEGAL_ARGUMENT - An illegal argument was received. " + errorCodeTerse + recoveryMessage);
      case (byte) API_ILLEGAL_LOCK_MEMORY_RANGE_ARGUMENT /* 194 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_ILLEGAL_LOCK_MEMORY_RANGE_ARGUMENT - An illegal lock memory range argument was received. " + errorCodeTerse + recoveryMessage);
      case (byte) API_IMAGE_CRC_MISMATCH_RAM_VS_BOOT /* 195 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_IMAGE_CRC_MISMATCH_RAM_VS_BOOT - CRC signature mismatch between received RAM image and post-write of entire Bootloader. " + errorCodeTerse + recoveryMessage);
      case (byte) API_UNKNOWN_ERROR /*                    240 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_UNKNOWN_ERROR - Unassigned error code (it is a firmware bug if client code ever receives this code). " + errorCodeTerse + recoveryMessage);

      // These codes are below 0x80, so the int constants are already valid byte labels and need no
      // cast.
      case API_FLASH_EEFC_MECCEMSB_ERROR /*         0x60 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_MECCEMSB_ERROR - Multiple errors detected and NOT corrected on 64 MSB part of the flash memory. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_UECCEMSB_ERROR /*         0x61 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_UECCEMSB_ERROR - One unique error detected but corrected on 64 MSB data bus of the flash memory. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_MECCELSB_ERROR /*         0x62 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_MECCELSB_ERROR - Multiple errors detected and NOT corrected on 64 LSB part of the flash memory. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_UECCELSB_ERROR /*         0x63 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_UECCELSB_ERROR - One unique error detected but corrected on 64 LSB data bus of the flash memory. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_FLERR_ERROR /*            0x64 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_FLERR_ERROR - A Flash memory error occurred at the end of programming (erase/verify or write/verify test has failed). " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_FLOCKE_ERROR /*           0x65 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_FLOCKE_ERROR - Programming/erase of at least one locked region has happened. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_FCMDE_ERROR /*            0x66 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_FCMDE_ERROR - An invalid command and/or a bad keyword was sent to the flash controller. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_FSR_FRDY_BIT_TIMEOUT_ERROR /* 0x70 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_FSR_FRDY_BIT_TIMEOUT_ERROR - A flash ready status flag timeout error has occurred. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_ILLEGAL_WAIT_STATE_VALUE /* 0x71 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_ILLEGAL_WAIT_STATE_VALUE - An illegal flash wait state value was received. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_LOCK_ATTEMPT_FAILED /*    0x72 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_LOCK_ATTEMPT_FAILED - A lock attempt on a flash lock region failed. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_UNLOCK_ATTEMPT_FAILED /*  0x73 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_UNLOCK_ATTEMPT_FAILED - An unlock attempt on a flash lock region failed. " + errorCodeTerse + recoveryMessage);
      case API_FLASH_EEFC_NOT_INITIALIZED /*        0x74 */:  throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: API_FLASH_EEFC_NOT_INITIALIZED - An attempt to use the flash driver before it was initialized error. " + errorCodeTerse + recoveryMessage);     
        // Any status not listed above still throws, with the raw code in the message.
        default:
     		throw new RI4ControllerException(RI4EnumExceptions.FatalError, "\n\tError: Unhandled error code. " + errorCodeTerse + recoveryMessage);
      }
    }

    // Both CRCs are four bytes read from fixed offsets 12 and 28; they are only logged, and
    // nothing here compares them with the CRC stamped into the image.
    int bootloaderCrc = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_CRC_OF_BOOTLOADER_OFFSET, true);
    int applicationCrc = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_CRC_OF_APPLICATION_OFFSET, true);
    // Tick counters 1 to 8 are read from offsets 96 to 124, four bytes apart, and logged below as
    // raw numbers.
    int timeTicks_1 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_1_OFFSET, true);
    int timeTicks_2 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_2_OFFSET, true);
    int timeTicks_3 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_3_OFFSET, true);
    int timeTicks_4 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_4_OFFSET, true);
    int timeTicks_5 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_5_OFFSET, true);
    int timeTicks_6 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_6_OFFSET, true);
    int timeTicks_7 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_7_OFFSET, true);
    int timeTicks_8 = helper.ExtractIntFromBuffer(response, REFLASH_BOOTLOADER_TIME_TICKS_NUMBER_8_OFFSET, true);
    
    // Each text row is read with a 16-byte limit. A row with no zero byte in its 16 bytes makes
    // byteBufferToAsciizString throw FatalError, even though the tool reported success.
    String text_2 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_2_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_4 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_4_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_6 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_6_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_8 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_8_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_10 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_10_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_12 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_12_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_14 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_14_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    // Row 16 comes from the offset named TIME_TICKS_STRING_16 and is logged last, next to tick
    // counter 8.
    String text_16 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_TICKS_STRING_16_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_18 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_18_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);
    String text_20 = byteBufferToAsciizString(response, REFLASH_BOOTLOADER_TIME_SECONDS_STRING_20_OFFSET, USB_MONITOR_ROW_SIZE_IN_BYTES);

    // Everything below is FINE-level output only; the method's success is fixed once the status
    // check and text reads have passed.
    logger.log(Level.FINE,String.format("                     Post re-flashing Bootloader CRC: 0x%08x",bootloaderCrc));
    logger.log(Level.FINE,String.format("                                     Application CRC: 0x%08x",applicationCrc));
    logger.log(Level.FINE,"Execution times in seconds: (ASCIIZ strings received from tool)");
    // The text values come back with a trailing '\0' from byteBufferToAsciizString, so each logged
    // line ends in that character.
    logger.log(Level.FINE,"                              'Bootloader_Reflash()': " + text_2);
    logger.log(Level.FINE,"   CRC-signature validating the RAM Bootloader image: " + text_4);
    logger.log(Level.FINE,"Unlocking the Bootloader's flash memory lock regions: " + text_6);
    logger.log(Level.FINE,"               Erasing the Bootloader's flash memory: " + text_8);
    logger.log(Level.FINE," Re-flashing (writing) the Bootloader's flash memory: " + text_10);
    logger.log(Level.FINE,"  Locking the Bootloader's flash memory lock regions: " + text_12);
    logger.log(Level.FINE,"Post Bootloader re-flashing CRC signature validation: " + text_14);
    logger.log(Level.FINE,"Sanity calibration times in seconds: (ASCIIZ strings received from tool)");
    logger.log(Level.FINE,"                 Sanity-check 10 ms calibration time: " + text_18);
    logger.log(Level.FINE,"                              Seconds per tick count: " + text_20);
    logger.log(Level.FINE,"Execution times in tick counts: (raw 32-bit number received from tool)");
    logger.log(Level.FINE,String.format("                              'Bootloader_Reflash()': %d", timeTicks_1));
    logger.log(Level.FINE,String.format("   CRC-signature validating the RAM Bootloader image: %d", timeTicks_2));
    logger.log(Level.FINE,String.format("Unlocking the Bootloader's flash memory lock regions: %d", timeTicks_3));
    logger.log(Level.FINE,String.format("               Erasing the Bootloader's flash memory: %d", timeTicks_4));
    logger.log(Level.FINE,String.format(" Re-flashing (writing) the Bootloader's flash memory: %d", timeTicks_5));
    logger.log(Level.FINE,String.format("  Locking the Bootloader's flash memory lock regions: %d", timeTicks_6));
    logger.log(Level.FINE,String.format("Post Bootloader re-flashing CRC signature validation: %d", timeTicks_7));
    logger.log(Level.FINE,String.format("Sanity-check 10 ms calibration time (ticks) [number]: %d", timeTicks_8));
    // The row text is concatenated into the string passed to String.format, so it is used as the
    // format pattern rather than as an argument.
    logger.log(Level.FINE,String.format("Sanity-check 10 ms calibration time (ticks) [ASCIIZ]: " + text_16));
    
    logger.exiting(Level.FINE, className, methodName);    
  }

  
  
  /**
   * Adds an entry trace that records whether the boot or application region is being erased; the
   * erase itself is done by the inherited implementation.
   */
  @Override
  public void eraseFlash(boolean boot) throws RI4ControllerException
  
  {
    String methodName = "eraseFlash";
    logger.entering(Level.FINE, className, methodName + ", " + (boot ? "boot" : "app"));
    
    if (boot) {
        logger.exiting(Level.FINE, className, methodName);
    }
    // Reached for both boot and app, so the inherited erase handles both regions.
    super.eraseFlash(boot);
    
    logger.exiting(Level.FINE, className, methodName);
  }
  
  /**
   * Sends the one-byte JUMP_TO_APPLICATION_REV_2 command (0xEC) and reads no reply, so the tool
   * can switch programs without the host waiting for an answer.
   */
  @Override
  public void jumpToApp() throws RI4ControllerException
  {
    final String methodName = "jumpToApp";
    logger.entering(Level.FINE,className,methodName);
    
    byte[] commandInfo = new byte[1];    
    commandInfo[0] = JUMP_TO_APPLICATION_REV_2;
    // The -1 timeout is passed straight to com; any failure shows up only as an exception from
    // execCommandNoResponse.
    com.execCommandNoResponse(commandInfo, -1  /*timeout */);
    
    logger.exiting(Level.FINE,className,methodName);    
  }
  
  /**
   * Sends the one-byte SOFTWARE_RESET_REV_2 command (0xED) and reads no reply.
   */
  @Override
  public void softwareReset() throws RI4ControllerException
  {
    final String methodName = "softwareReset";
    logger.entering(Level.FINE,className,methodName);
    
    byte[] commandInfo = new byte[1];    
    commandInfo[0] = SOFTWARE_RESET_REV_2;
    // A reset gives no answer to wait for, so the no-response call is used with the same -1
    // timeout as the other mode switches.
    com.execCommandNoResponse(commandInfo, -1  /*timeout */);
    
    logger.exiting(Level.FINE,className,methodName);    
  }
  
  /**
   * Sends the one-byte ENTER_FW_UPGRADE_MODE_REV_2 command (0xEB) and reads no reply.
   */
  @Override
  public void enterUpgradeMode() throws RI4ControllerException
  {
    final String methodName = "enterUpgradeMode";
    logger.entering(Level.FINE,className,methodName);
    
    byte[] commandInfo = new byte[1];    
    commandInfo[0] = ENTER_FW_UPGRADE_MODE_REV_2;
    // Like jumpToApp and softwareReset, this returns as soon as the byte is sent; checking which
    // mode the tool entered is left to later calls such as getFirmwareInfo.
    com.execCommandNoResponse(commandInfo, -1  /*timeout */);
    
    logger.exiting(Level.FINE,className,methodName);    
  }
}
