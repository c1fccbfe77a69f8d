/*
 * Programs and reads AVR targets by running named scripts through the inherited command object,
 * choosing script, address offset, chunk size and speed from the configured communication
 * interface (UPDI, PDI, TPI, ISP, JTAG or debugWIRE) and, for PDI-style parts, from whether the
 * device name marks an ATxmega. The usual call order is setToolInfo (script suffix, speed,
 * optional UPDI probe), startProgrammingCycle (enter programming mode, maybe erase), the program
 * and read methods, then endProgrammingCycle or endOfOperations to leave programming mode. Static
 * flags carry state between calls: whether the target is already in programming mode, whether the
 * next UPDI entry needs the reset handshake, and whether reset must be held at the end. Fuse
 * changes (DWEN, CRCSRC) are done as read-modify-write through readConfig, overrideCfg and
 * programConfig.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRConfigTransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRTargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Avr8XDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MegaAvrJtagDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.XmegaPdiDeviceContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * AVR programmer whose decisions mostly depend on toolInfo and devInfo, so setToolInfo must run
 * before any method that calls the communicationInterfaceIs predicates.
 */
public class ProgrammerAVR extends Programmer{
    private final static String CLASSNAME = "ProgrammerAVR";
    /**
     * getTargetID needs at least this many bytes from GetDeviceID and treats exactly this plus
     * AVR8_REV_ID_LEN_IN_BYTES bytes as carrying a revision byte.
     */
    private static final byte AVR8_DEV_ID_LEN_IN_BYTES = 0x03;
    private static final byte AVR8_REV_ID_LEN_IN_BYTES = 0x01;
    /**
     * Default clock speeds in kHz, used by applySelSpeed when the user gave no speed or a speed of
     * zero or less.
     */
    private static final long UPDI_DEFAULT_SPEED_IN_KHZ = 500;
    private static final long PDI_DEFAULT_SPEED_IN_KHZ = 4000;
    private static final long MEGA_JTAG_DEFAULT_SPEED_IN_KHZ = 200;
    private static final long XMEGA_JTAG_DEFAULT_SPEED_IN_KHZ = 4000;
    private static final long ISP_DEFAULT_SPEED_IN_KHZ = 125;
    /**
     * Values of updiHvImplementation() that pick a high-voltage entry script in enterProgMode; any
     * other value falls back to the plain EnterProgMode script.
     */
    private static final byte UPDI_HIGH_VOLTAGE_IMPL_SHARED_PIN = 0;
    private static final byte UPDI_HIGH_VOLTAGE_IMPL_RESET = 2;
    /**
     * Passed as the script timeout for the user-power-toggle entry, in place of -1 used by the
     * other entry scripts.
     */
    private static final int UPDI_USER_POWER_TOGGLE_HV_POUNCER_TIMEOUT_IN_MS = 15000; // 15 seconds

    /**
     * A status counts as an AVR error here when its bits 8 to 27 equal 0x0e00; the low byte then
     * holds the specific error code.
     */
    private static final int AVR_ERROR_CODE = 0x0e00;
    private static final int AVR_ERROR_MASK = 0x0fffff00;
    /**
     * TPI addresses are built by adding these fixed bases: flash transfers add TPI_FLASH_OFFSET to
     * StartAddr, while fuse and lock accesses ignore StartAddr and use the fixed address.
     */
    private static final int TPI_FLASH_OFFSET = 0x4000;
    private static final int TPI_FUSE_OFFSET = 0x3F40;
    private static final int TPI_LOCKBIT_OFFSET = 0x3F00;
    /**
     * Largest piece in bytes written per WriteDataEEmem script over ISP.
     */
    private static final int ISP_EEPROM_SMALL_CHUNK = 512;
    public static final String DW_DWEN_NAME = "DWEN";
    /**
     * Values given to overrideCfg for the DWEN field: switchToIsp passes 0x01 and
     * switchToDebugWire passes 0x00.
     */
    private static final int CFG_DWEN_DISABLE_OVERRIDE = 0x01;
    private static final int CFG_DWEN_ENABLE_OVERRIDE = 0x00;
    /**
     * Largest piece in bytes written per WriteProgmem script over debugWIRE.
     */
    private static final int DW_PROG_FLASH_DEFAULT_CHUNK = 1024;

    public static final String UPDI_OVERRIDE_FUSE_CRCSRC = "CRCSRC";
    /**
     * Value written into the CRCSRC fuse field by disableCRCscan after each UPDI erase.
     */
    private static final int UPDI_OVERRIDE_FUSE_CRCSRC_VALUE = 0x3;
    /**
     * Set only by updiCheckForCodeProtectionAndPowerToggleNeed when the target reports a boot
     * loop, and cleared by the next UPDI default entry in enterProgMode, so the handshake script
     * runs once.
     */
    private static boolean NEED_UPDI_RESET_HANDSHAKE = false;
    /**
     * These flags are static, so they are shared by every ProgrammerAVR instance rather than kept
     * per object. target_activated makes enterProgMode and exitProgMode skip their scripts when
     * the target is already in, or already out of, programming mode.
     */
    private static boolean target_activated = false;
    /**
     * Set by holdInReset and consumed by endOfOperations, which calls holdInReset again after
     * leaving programming mode and then clears it.
     */
    private static boolean apply_hold_in_reset_at_the_endofOperation = false;

    public ProgrammerAVR(MainController controller){
        super(controller);
    }

    /**
     * Each of these predicates compares the configured interface name case-insensitively and calls
     * get() on the Optional, so an absent interface raises NoSuchElementException instead of
     * returning false.
     */
    public boolean communicationInterfaceIsUPDI () {
        return ( toolInfo.getCommunicationInterface().get().equalsIgnoreCase("UPDI"));
    }

    public boolean communicationInterfaceIsPDI () {
        return ( toolInfo.getCommunicationInterface().get().equalsIgnoreCase("PDI"));
    }

    public boolean communicationInterfaceIsTPI () {
        return ( toolInfo.getCommunicationInterface().get().equalsIgnoreCase("TPI"));
    }

    public boolean communicationInterfaceIsISP () {
        return ( toolInfo.getCommunicationInterface().get().equalsIgnoreCase("ISP"));
    }

    public boolean communicationInterfaceIsJTAG () {
        return ( toolInfo.getCommunicationInterface().get().equalsIgnoreCase("JTAG"));
    }

    /**
     * The debugWIRE interface is recognised by the name "dw", the same string switchInterface uses
     * for its script suffix.
     */
    public boolean communicationInterfaceIsdebugWire () {
        return ( toolInfo.getCommunicationInterface().get().equalsIgnoreCase("dw"));
    }

    /**
     * Reads the UPDI physical activation setting; like the interface predicates it needs the
     * Optional to be present.
     */
    public boolean updiPhysicalActivationIsUserPowerToggle () {
        return ( toolInfo.getPhysicalActivation().get().equalsIgnoreCase("userpowertoggle"));
    }

    /**
     * Decided from the device name, not from the interface, so an ATxmega part takes the Xmega
     * branches even over JTAG, and those branches are tested before TPI, ISP, JTAG and debugWIRE
     * in the methods below.
     */
    public boolean isXmega () {
        return ( devInfo.getDeviceName().startsWith("ATxmega") );
    }

    /**
     * Puts the target into programming mode unless target_activated says it already is. Success is
     * judged afterwards from the status of the last command result, and only a status of 0 marks
     * the target as activated.
     */
    public void enterProgMode () throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "enterProgMode");

        if (target_activated == false) {

            CommandResult cr;
            // UPDI entry picks one of several scripts by physical activation; the other interfaces
            // use a single EnterProgMode script whose variant is chosen by the interface suffix
            // set in setToolInfo or switchInterface.
            if (communicationInterfaceIsUPDI() ) {
                try {
                    Optional<Avr8XDeviceContext> DeviceContext;
                    // Lower-casing makes "simplepulse" and "userpowertoggle" match regardless of
                    // case, matching the equalsIgnoreCase test in
                    // updiPhysicalActivationIsUserPowerToggle.
                    switch ( toolInfo.getPhysicalActivation().get().toLowerCase() ) {
                        case ("simplepulse"):
                            DeviceContext = devInfo.getAvr8XDeviceContext();
                            // The device context must be present here; an empty Optional makes
                            // get() throw before any script runs.
                            byte HvImplementation = DeviceContext.get().updiHvImplementation();
                            switch (HvImplementation) {
                                case UPDI_HIGH_VOLTAGE_IMPL_SHARED_PIN: {
                                    commands.runScriptBasic(0, "EnterProgModeHvSp", -1, true);
                                    break;
                                }
                                case UPDI_HIGH_VOLTAGE_IMPL_RESET: {
                                    commands.runScriptBasic(0, "EnterProgModeHvSpRst", -1, true);
                                    break;
                                }
                                default: {
                                    commands.runScriptBasic(0, "EnterProgMode", -1, true);
                                }
                            }
                            break;
                        case ("userpowertoggle"): {
                            commands.runScriptBasic(0, "EnterProgModeHvUpt", UPDI_USER_POWER_TOGGLE_HV_POUNCER_TIMEOUT_IN_MS, true);
                            break;
                        }
                        default: {
                            // Clearing the flag before running the script means a failing
                            // handshake entry is not retried automatically on the next call.
                            if (NEED_UPDI_RESET_HANDSHAKE) {
                                NEED_UPDI_RESET_HANDSHAKE = false;
                                // One-shot entry with the reset handshake enabled
                                commands.runScriptBasic(0, "EnterProgModeRstHsEnable", -1, true);
                            }
                            else
                            {
                                commands.runScriptBasic(0, "EnterProgMode", -1, true);
                            }
                        }
                    }
                } catch (RI4ControllerException RI4Ex) {
                    // Two Vpp timeout reasons are rethrown with a localized message from Errors;
                    // every other reason is rethrown unchanged.
                    switch (RI4Ex.getReason()) {
                        case Pickit4SetVppTimeoutWithVppHardwareLimitation:
                            throw new RI4ControllerException (RI4EnumExceptions.Pickit4SetVppTimeoutWithVppHardwareLimitation, Errors.getString("AVR_ERROR_MESSAGE_PICKIT_4_SET_VPP_TIMEOUT_WITH_VPP_HARDWARE_LIMITATION"));
                        case PickitSetVppTimeoutWithoutVppHardwareLimitation:
                            throw new RI4ControllerException (RI4EnumExceptions.PickitSetVppTimeoutWithoutVppHardwareLimitation, Errors.getString("ERROR_MESSAGE_PICKIT_SET_VPP_TIMEOUT_WITHOUT_VPP_HARDWARE_LIMITATION"));
                        default:
                            throw RI4Ex;
                    }
                }

            } else {
                // On failure the error status is read from the last command result and classified:
                // debugWIRE physical error, ISP command failure, or a generic entry failure. For
                // example status 0x0e10 maps to AvrDwPhysicalError and 0x0ec0 to
                // AvrIspCommandFailError.
                try {
                    commands.runScript(0 , "EnterProgMode");
                } catch (RI4ControllerException ex) {
                    logger.log(Level.CONFIG, String.format("Failed to Enter Programming Mode %s",toolInfo.getCommunicationInterface().get()));

                    cr = commands.getLastResult();
                    if (isDwPhysicalError(cr.getStatus()) == true) {
                        logger.log(Level.CONFIG, "Throwing debugWIRE Physical error exception AvrDwPhysicalError");
                        throw new RI4ControllerException (RI4EnumExceptions.AvrDwPhysicalError);
                    } else if (isIspCommandError(cr.getStatus()) == true) {
                        logger.log(Level.CONFIG, "Throwing ISP Command fail error exception AvrDwPhysicalError");
                        throw new RI4ControllerException (RI4EnumExceptions.AvrIspCommandFailError);
                    } else {
                        throw new RI4ControllerException (RI4EnumExceptions.AvrCoultNotEnterProgMode);
                    }
                }
            }
                    
            // Reached only when no exception escaped, so the status read here belongs to the entry
            // script just run. The static field is written through this, which still sets the one
            // shared flag.
            cr = commands.getLastResult();
            this.target_activated = (cr.getStatus() == 0);
        }
        logger.exiting(Level.CONFIG, CLASSNAME, "enterProgMode");
    }

    /**
     * Runs ExitProgMode only if the target was marked active, then clears the flag so a second
     * call does nothing.
     */
    public void exitProgMode () throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "exitProgMode");

        // When target_activated is false, for example after a failed entry, no exit script is
        // sent.
        if (target_activated) {
            commands.runScript(0, "ExitProgMode");
            target_activated = false;
        }

        logger.exiting(Level.CONFIG, CLASSNAME, "exitProgMode");
    }

    /**
     * Enters programming mode, reads the device ID, then leaves programming mode again. A non-zero
     * entry status becomes CouldNotInitialize, and a reply shorter than three bytes becomes
     * CouldNotReadDeviceID.
     */
    @Override
    public TargetIDInfo getTargetID() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "getTargetID");

        enterProgMode();
        CommandResult cr = commands.getLastResult();

        if (cr.getStatus() != 0)
            throw new RI4ControllerException (RI4EnumExceptions.CouldNotInitialize);

        // The exit at the end of this method is skipped if GetDeviceID or the length check throws,
        // so the target then stays marked as active.
        commands.runScript(0, "GetDeviceID");
        cr = commands.getLastResult();
        byte[] devIDBuffer = cr.getData();

        if (devIDBuffer == null || devIDBuffer.length < AVR8_DEV_ID_LEN_IN_BYTES) {
            throw new RI4ControllerException (RI4EnumExceptions.CouldNotReadDeviceID);
        }

        // The first three bytes hold the device ID (reversed), an optional fourth byte the revision ID
        byte[] devID = new byte[4];
        // Reverses the three ID bytes into the first slots and leaves the fourth zero; for example
        // a reply {0xA1, 0xB2, 0xC3} becomes {0xC3, 0xB2, 0xA1, 0x00} before conversion by
        // getIntFromByteArray.
        devID[0] = devIDBuffer[2];
        devID[1] = devIDBuffer[1];
        devID[2] = devIDBuffer[0];
        int deviceId = getIntFromByteArray (devID);
        long revisionId = 0;
        // The revision is taken only when the reply is exactly four bytes; a longer reply keeps
        // revision 0. Masking with 0xFF keeps a byte such as 0x80 as 128, not -128.
        if (devIDBuffer.length == AVR8_REV_ID_LEN_IN_BYTES + AVR8_DEV_ID_LEN_IN_BYTES) {
            revisionId = (devIDBuffer[3] & 0xFF);
        }
        AVRTargetIDInfo res = new AVRTargetIDInfo(deviceId, revisionId);
        exitProgMode();
        logger.exiting(Level.CONFIG, CLASSNAME, String.format("getTargetID, res = 0x%x", res.GetDeviceID()));

        return res;
    }

    /**
     * Enters programming mode and uses its status to decide what may follow. With erase requested
     * the status is ignored and the chip is erased; without erase, the protection statuses are
     * turned into exceptions so no write is attempted on a protected part.
     */
    @Override
    public void startProgrammingCycle(boolean erase, OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, String.format("startProgrammingCycle, erase = %s", Boolean.toString(erase)));

        enterProgMode();
        CommandResult cr = commands.getLastResult();
        int status = cr.getStatus();

        // Without braces, the existing comment lines sit between the if and the erase call, which
        // is still the single statement of this branch.
        if (erase == true)
            // Even if the memory is CRC protected this will unlock CRC and erase it
            erase(Info);
        else
        {
            switch(status)
            {
                case 0x43: // CRC enabled
                    throw new RI4ControllerException(RI4EnumExceptions.CRCenabled);
                case 0x44: // Code protected
                    throw new RI4ControllerException(RI4EnumExceptions.CodeProtected);
                default: // No problem
                    break;
            }
        }

        logger.exiting(Level.CONFIG, CLASSNAME, "startProgrammingCycle");
    }


    /**
     * Only leaves programming mode; unlike endOfOperations it does not apply a pending
     * hold-in-reset.
     */
    @Override
    public void endProgrammingCycle() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "endProgrammingCycle");
        exitProgMode();
        logger.exiting(Level.CONFIG, CLASSNAME, "endProgrammingCycle");
    }

    /**
     * Writes program memory, turning the transfer's StartAddr into the address the interface's
     * WriteProgmem or WriteBootMem script expects. DataFlash transfers on Xmega, ISP, debugWIRE
     * and JTAG are handed to programEEData instead; the UPDI and TPI branches do not make that
     * check.
     */
    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, CLASSNAME, String.format("programFlash, address = 0x%x, length = 0x%x", start, len));

        if (communicationInterfaceIsUPDI()) {
            Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
            // UPDI adds the device's progmem offset to the transfer address; the length is
            // recomputed here but comes from the same getLength call as above.
            start = (int)(transfer.StartAddr + DeviceContext.get().progmemOffset());
            len = getLength(transfer);
            commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len );
        } else if (isXmega()) {
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                programEEData(transfer);
                return;
            }
            Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();

            // Xmega addresses are made absolute by adding the application section offset, then
            // compared with the boot section offset to pick the script.
            start = (int)(transfer.StartAddr + DeviceContext.get().appSectionOffset());
            len = getLength(transfer);

            // check if its a boot section cmd
            if (start >= DeviceContext.get().bootSectionOffset()) {
                commands.runScriptWithDownload(0, "WriteBootMem", transfer.Data, start, len);
            } else {
                // check if the program contains the boot section data
                if ((start + len) > DeviceContext.get().bootSectionOffset()) {
                    // calculate boot section address offset and data length
                    int boot_addr = DeviceContext.get().bootSectionOffset();
                    // Example: boot offset 0x1000, start 0x0F00, len 0x300 gives boot_len 0x1200 -
                    // 0x1000 = 0x200 and prog_len 0x100. The first 0x100 data bytes go to
                    // WriteProgmem at 0x0F00 and the next 0x200 to WriteBootMem at 0x1000.
                    int boot_len = (start + len) - DeviceContext.get().bootSectionOffset();
                    byte[] boot_data = new byte[boot_len];
                    // get the regular section address and data length
                    int prog_addr = start;
                    int prog_len = len - boot_len;
                    byte[] prog_data = new byte[prog_len];
                    // split the data between regular and boot areas
                    System.arraycopy(transfer.Data, 0, prog_data, 0, prog_len);
                    System.arraycopy(transfer.Data, prog_len, boot_data, 0, boot_len);
                    // Flash the regular program area
                    commands.runScriptWithDownload(0, "WriteProgmem", prog_data, prog_addr, prog_len);
                    // Flash boot area
                    commands.runScriptWithDownload(0, "WriteBootMem", boot_data, boot_addr, boot_len);
                } else {
                    // write the complete program section
                    commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len);
                }
            }
        } else if (communicationInterfaceIsTPI()) {
            // For example StartAddr 0x10 becomes 0x4010. TPI uses len from getLength as computed
            // at the top of the method.
            start = TPI_FLASH_OFFSET + (int)transfer.StartAddr;
            commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len);
        } else if (communicationInterfaceIsISP()) {
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                programEEData(transfer);
                return;
            }
            // ISP passes StartAddr through unchanged and writes the whole transfer with one script
            // call.
            commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len);
        } else if (communicationInterfaceIsdebugWire()) {
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                programEEData(transfer);
                return;
            }
            Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
            // Data is sent in pieces of at most DW_PROG_FLASH_DEFAULT_CHUNK bytes. The device
            // address is a byte address, so it advances by fragLen like the offset into the data.
            start = start + DeviceContext.get().progBaseAddress();
            int lastChunk = 0;
            while (len > 0){
                // Example: len 2500 gives chunks of 1024, 1024 and 452 bytes, with the address
                // advancing 1024, 1024 and 452.
                int fragLen = (len < DW_PROG_FLASH_DEFAULT_CHUNK) ? len : DW_PROG_FLASH_DEFAULT_CHUNK;
                // copyOfRange pads with zeros if the data array is shorter than lastChunk +
                // fragLen, so each chunk is always fragLen bytes long.
                byte [] datachunkPgm = Arrays.copyOfRange(transfer.Data, lastChunk, lastChunk+fragLen);
                lastChunk += fragLen;
                commands.runScriptWithDownload(0, "WriteProgmem", datachunkPgm, start, fragLen);
                len -= fragLen;
                start += fragLen;
            }
        } else if (communicationInterfaceIsJTAG()) {
            Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
            // JTAG adds the same base address as debugWIRE but then halves the sum, so a byte
            // address 0x200 is sent as 0x100. The halving runs before the DataFlash check, whose
            // path then uses only the transfer itself.
            start = (int)(transfer.StartAddr) + DeviceContext.get().progBaseAddress();
            start = start/2;
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                programEEData(transfer);
                return;
            }
            commands.runScriptWithDownload(0, "WriteProgmem", transfer.Data, start, len);
        } else {
            // Any interface name outside the six recognised ones ends here.
            throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
        }
        logger.exiting(Level.CONFIG, CLASSNAME, "programFlash");
    }

    /**
     * Writes fuses or lock bits. The transfer must be an AVRConfigTransferInfo, or the cast throws
     * ClassCastException. UPDI, Xmega and TPI replace StartAddr with the device's fuse or lock
     * start; ISP, JTAG and debugWIRE keep StartAddr; any other interface is rejected before a
     * script runs.
     */
    @Override
    public void programConfig(TransferInfo transfer) throws RI4ControllerException {
        AVRConfigTransferInfo avrTransferInfo = (AVRConfigTransferInfo) transfer;
        int start = (int)avrTransferInfo.StartAddr;
        int len = getLength(avrTransferInfo);
        logger.entering(Level.CONFIG, CLASSNAME, String.format("programConfig, address = 0x%x, length = 0x%x", start, len));

        switch(avrTransferInfo.getConfigBitType()) {
            case FUSE:
                if (communicationInterfaceIsUPDI()) {
                    Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
                    start = DeviceContext.get().fusesStart();
                } else if (isXmega()) {
                    Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                    start = DeviceContext.get().fuseRegistersOffset();
                } else if (communicationInterfaceIsTPI()) {
                    start = ProgrammerAVR.TPI_FUSE_OFFSET;
                } else if (  (communicationInterfaceIsISP() == false) && (communicationInterfaceIsJTAG() == false) && (communicationInterfaceIsdebugWire() == false) ) {
                    throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
                }
                // Sends transfer.Data, the same array as avrTransferInfo.Data, so data filled in
                // by readConfig and changed by overrideCfg is what gets written.
                commands.runScriptWithDownload(0, "WriteConfigmemFuse", transfer.Data, start, len);
                break;
            case LOCK:
                if (communicationInterfaceIsUPDI()) {
                    Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
                    start = DeviceContext.get().lockbitsStart();
                } else if (isXmega()) {
                    Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                    start = DeviceContext.get().lockRegistersOffset();
                } else if (communicationInterfaceIsTPI()) {
                    start = ProgrammerAVR.TPI_LOCKBIT_OFFSET;
                } else if (  (communicationInterfaceIsISP() == false) && (communicationInterfaceIsJTAG() == false) && (communicationInterfaceIsdebugWire() == false) ) {
                    throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
                }
                commands.runScriptWithDownload(0, "WriteConfigmemLock", transfer.Data, start, len);
                break;
            // Any config bit type other than FUSE and LOCK is reported as unimplemented.
            default: throw new RI4ControllerException (RI4EnumExceptions.UninmplementedOperation);
        }
        logger.exiting(Level.CONFIG, CLASSNAME, "programConfig");
    }

    /**
     * Writes EEPROM. UPDI, JTAG and debugWIRE use StartAddr as given in one WriteDataEEmem call,
     * Xmega adds the device's EEPROM offset, and ISP splits the data into pieces of at most 512
     * bytes.
     */
    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        int width = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getWidthProgram();
        logger.entering(Level.CONFIG, CLASSNAME, String.format("programEEData, address = 0x%x, length = 0x%x", start, len));

        // The UPDI test is outermost, so for UPDI none of the Xmega or interface checks below are
        // made.
        if (communicationInterfaceIsUPDI() == false) {
            if (isXmega()) {
                Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                start += DeviceContext.get().eepromOffset();
            } else if (communicationInterfaceIsTPI()) {
                // TPI uses the address as given
            } else if (communicationInterfaceIsISP()) {
                // ISP EEPROM is written in pieces of at most ISP_EEPROM_SMALL_CHUNK bytes. Each
                // piece moves the byte address by fragLen, e.g. 512.
                int lastChunk = 0;
                // Example: len 1300 gives pieces of 512, 512 and 276 bytes at start, start + 512
                // and start + 1024. A length of zero sends nothing.
                while (len > 0){
                    int fragLen = (len < ISP_EEPROM_SMALL_CHUNK) ? len : ISP_EEPROM_SMALL_CHUNK;
                    byte [] datachunkPgm = Arrays.copyOfRange(transfer.Data, lastChunk, lastChunk+fragLen);
                    lastChunk += fragLen;
                    commands.runScriptWithDownload(0, "WriteDataEEmem", datachunkPgm, start, fragLen);
                    len -= fragLen;
                    start += fragLen;
                }
                // The ISP path returns here so that the single full-length write after the if
                // block is not also sent.
                logger.exiting(Level.CONFIG, CLASSNAME, "programEEData");
                return;
            }else if ((communicationInterfaceIsJTAG() == false) && (communicationInterfaceIsdebugWire() == false)) {
                throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
            }
        }
        commands.runScriptWithDownload(0, "WriteDataEEmem", transfer.Data, start, len);
        logger.exiting(Level.CONFIG, CLASSNAME, "programEEData");
    }

    @Override
    public void programFlashData(TransferInfo transfer) throws RI4ControllerException {
    }

    /**
     * Writes user ID or signature memory with WriteIDmem; only Xmega shifts the address, by the
     * user signatures offset, while UPDI and the other recognised interfaces use StartAddr as
     * given.
     */
    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, CLASSNAME, String.format("programUserIDs, address = 0x%x, length = 0x%x", start, len));

        if (communicationInterfaceIsUPDI() == false) {
            if (isXmega()) {
                Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                start +=  DeviceContext.get().userSignaturesOffset();
            } else if (communicationInterfaceIsTPI() || communicationInterfaceIsISP() || communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
                // these interfaces use the address as given
            } else {
                throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
            }
        }
        commands.runScriptWithDownload(0, "WriteIDmem", transfer.Data, start, len);
        logger.exiting(Level.CONFIG, CLASSNAME, "programUserIDs");
    }

    @Override
    public void programUserOTP(TransferInfo transfer) throws RI4ControllerException {
    }

    @Override
    public void programFBoot(TransferInfo transfer) throws RI4ControllerException {
    }

    @Override
    public void readFBoot(TransferInfo transfer) throws RI4ControllerException {
    }

    @Override
    public void readFlashData(TransferInfo transfer) throws RI4ControllerException {
    }

    @Override
    public void readBoot(TransferInfo transfer) throws RI4ControllerException {
    }

    /**
     * Reads fuses or lock bits into transfer.Data, resolving the start address exactly as
     * programConfig does so a read followed by a write hits the same location. len bytes are
     * copied, so transfer.Data must hold at least len bytes and the upload must return at least
     * len bytes, or arraycopy throws.
     */
    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException {
        AVRConfigTransferInfo avrTransferInfo = (AVRConfigTransferInfo) transfer;
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, CLASSNAME, "readConfig");

        // This buffer is replaced by the uploaded array in both handled cases; the default case
        // throws before it is used.
        byte[] configData = new byte[len];
        switch (avrTransferInfo.getConfigBitType()) {
            case FUSE:
                if (communicationInterfaceIsUPDI()) {
                    Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
                    start = DeviceContext.get().fusesStart();
                } else if (isXmega()) {
                    Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                    start = DeviceContext.get().fuseRegistersOffset();
                } else if (communicationInterfaceIsTPI()) {
                    start = ProgrammerAVR.TPI_FUSE_OFFSET;
                } else if (  (communicationInterfaceIsISP() == false) && (communicationInterfaceIsJTAG() == false) && (communicationInterfaceIsdebugWire() == false) ) {
                    throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
                }
                configData = commands.runScriptWithUpload(0, "ReadConfigmemFuse", len, start, len);
                break;
            case LOCK:
                if (communicationInterfaceIsUPDI()) {
                    Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
                    start = DeviceContext.get().lockbitsStart();
                } else if (isXmega()) {
                    Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                    start = DeviceContext.get().lockRegistersOffset();
                } else if (communicationInterfaceIsTPI()) {
                    start = ProgrammerAVR.TPI_LOCKBIT_OFFSET;
                } else if (  (communicationInterfaceIsISP() == false) && (communicationInterfaceIsJTAG() == false) && (communicationInterfaceIsdebugWire() == false) ) {
                    throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
                }
                configData = commands.runScriptWithUpload(0, "ReadConfigmemLock", len, start, len);
                break;
            default: throw new RI4ControllerException (RI4EnumExceptions.UninmplementedOperation);
        }
        System.arraycopy(configData, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, CLASSNAME, "readConfig");
    }

    /**
     * Reads EEPROM with one ReadDataEEmem call using the same address rules as the non-chunked
     * writes; unlike programEEData, ISP is not split into pieces here.
     */
    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, CLASSNAME, "readEEData");

        if (communicationInterfaceIsUPDI() == false) {
            if (isXmega()) {
                Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                start += DeviceContext.get().eepromOffset();
            } else if (communicationInterfaceIsTPI() || communicationInterfaceIsISP() || communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
                // these interfaces use the address as given
            } else {
                throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
            }
        }
        byte[] flashData = commands.runScriptWithUpload(0, "ReadDataEEmem", len, start, len);
        System.arraycopy(flashData, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, CLASSNAME, "readEEData");
    }

    /**
     * Reads user ID memory; ISP is refused with an explanatory message, while TPI, JTAG, debugWIRE
     * and UPDI read from StartAddr as given and Xmega adds the user signatures offset.
     */
    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, CLASSNAME, "readUserIDs");

        if (communicationInterfaceIsUPDI() == false) {
            if (isXmega()) {
                Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
                start += DeviceContext.get().userSignaturesOffset();
            } else if (communicationInterfaceIsTPI()) {
            } else if (communicationInterfaceIsISP()) {
                throw new RI4ControllerException (RI4EnumExceptions.UninmplementedOperation, "The ISP protocol does not support User ID read memory. Choose another interface under 'Communication' in the project properties to read User ID memory.");
            } else if (communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
            } else {
                throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
            }
        }
        byte[] flashData = commands.runScriptWithUpload(0, "ReadIDmem", len, start, len);
        System.arraycopy(flashData, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, CLASSNAME, "readUserIDs");
    }

    @Override
    public void readUserOTP(TransferInfo transfer) throws RI4ControllerException {
    }

    /**
     * Reads program memory with one ReadProgmem call, converting the address as programFlash does
     * for UPDI, Xmega and TPI. DataFlash transfers on Xmega, ISP, JTAG and debugWIRE are passed to
     * readEEData.
     */
    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, CLASSNAME, "readPgm");

        if (communicationInterfaceIsUPDI()) {
            Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
            start = (int)(transfer.StartAddr + DeviceContext.get().progmemOffset());
        } else if (isXmega()) {
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                readEEData(transfer);
                return;
            }
            Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
            start = (int)(transfer.StartAddr + DeviceContext.get().appSectionOffset());
        } else if (communicationInterfaceIsTPI()) {
            start = TPI_FLASH_OFFSET + (int)transfer.StartAddr;
        } else if (communicationInterfaceIsISP()) {
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                readEEData(transfer);
                return;
            }
        } else if ((communicationInterfaceIsJTAG()) || (communicationInterfaceIsdebugWire())) {
            if (transfer.Type.equals(MemoryTypes.Type.DataFlash)) {
                readEEData(transfer);
                return;
            }
            Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
            // debugWIRE and JTAG both add the base address, but only JTAG halves the result,
            // matching programFlash.
            start = (int)(transfer.StartAddr) + DeviceContext.get().progBaseAddress();
            if(communicationInterfaceIsJTAG()){
                start = start/2;
            }
        } else {
            throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
        }
        // The Xmega read uses the application offset only; there is no boot section split here as
        // there is in programFlash.
        byte[] flashData = commands.runScriptWithUpload(0, "ReadProgmem", len, start, len);
        System.arraycopy(flashData, 0, transfer.Data, 0, len);
        logger.exiting(Level.CONFIG, CLASSNAME, "readPgm");
    }

    /**
     * Runs EraseChip on the active interface. For UPDI it then calls disableCRCscan, a fuse
     * read-modify-write that sets CRCSRC, so erase depends on the device having an AVR8X context.
     */
    @Override
    public void erase(OperationInfo Info) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "erase");

        commands.runScript(0 , "EraseChip");
        // UPDI needs CRCSRC cleared after the erase
        if(communicationInterfaceIsUPDI()) {
            disableCRCscan();
        }

        logger.exiting(Level.CONFIG, CLASSNAME,"erase");
    }

    @Override
    public void programDebugExec() throws RI4ControllerException {
    }

    @Override
    public void programDebugVector() throws RI4ControllerException {
    }

    @Override
    public void prepareForDebugging() throws RI4ControllerException {
    }

    /**
     * The order matters: holdInReset sets the static flag to true, so it is cleared only after the
     * call, otherwise the flag would stay set for the next run.
     */
    @Override
    public void endOfOperations() throws RI4ControllerException {
        exitProgMode();
        if ( apply_hold_in_reset_at_the_endofOperation ) {
            holdInReset();
            apply_hold_in_reset_at_the_endofOperation= false;
        }
    }

    /**
     * Picks a default speed for the interface, then uses the user speed instead when one is set
     * and greater than zero. For example UPDI with no user speed sends 500, and UPDI with user
     * speed -5 also sends 500; TPI and debugWIRE have no default, so without a positive user speed
     * they send 0.
     */
    void applySelSpeed() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "applySelSpeed");
        long defaultSpeed = 0; // It is expected any of the supported comms interfaces to be set to a known value for use below in setting the default
        if (communicationInterfaceIsUPDI()) {
            defaultSpeed = UPDI_DEFAULT_SPEED_IN_KHZ;
        } else if (communicationInterfaceIsPDI()) {
            defaultSpeed = PDI_DEFAULT_SPEED_IN_KHZ;
        } else if (communicationInterfaceIsTPI()) {
        } else if (communicationInterfaceIsISP()) {
            defaultSpeed = ISP_DEFAULT_SPEED_IN_KHZ;
        } else if ((communicationInterfaceIsJTAG()) && isXmega()) {
            defaultSpeed = XMEGA_JTAG_DEFAULT_SPEED_IN_KHZ;
        } else if (communicationInterfaceIsJTAG()) {
            defaultSpeed = MEGA_JTAG_DEFAULT_SPEED_IN_KHZ;
        } else if (communicationInterfaceIsdebugWire()) {
        } else {
            throw new RI4ControllerException (RI4EnumExceptions.InsufficientInterface);
        }
        OptionalLong userSelSpeed = toolInfo.getCommunicationSpeed();

        long speed = userSelSpeed.orElse(defaultSpeed);

        speed = (speed <= 0) ? defaultSpeed : speed;

        // The long speed is cast to int for the script argument.
        commands.runScript(0, "SetSpeed", (int)speed );
        logger.exiting(Level.CONFIG, CLASSNAME, "applySelSpeed");
    }

    /**
     * Stores the tool settings and selects the script variant suffix, for example "updi" gives
     * "_UPDI". The field must be assigned first, since applySelSpeed and the UPDI probe read it
     * through the interface predicates.
     */
    @Override
    public void setToolInfo(ToolInfo toolInfo) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "setToolInfo");
        this.toolInfo = toolInfo;
        commands.setInterfaceSuffix("_".concat(toolInfo.getCommunicationInterface().orElse("").toUpperCase()));
        applySelSpeed();
        logger.exiting(Level.CONFIG, CLASSNAME, "setToolInfo");
        // The probe runs only for UPDI when the controller is not live connecting; it may throw,
        // in which case setToolInfo fails after the speed has already been applied.
        if ( communicationInterfaceIsUPDI() && ( controller.getBasicInfo().isLiveConnecting() == false ) ) {
                updiCheckForCodeProtectionAndPowerToggleNeed();
        }
    }
    
    /**
     * Forces a fresh entry by clearing target_activated, then maps the entry status to an
     * exception. A status of 0 leaves the target active.
     */
    void updiCheckForCodeProtectionAndPowerToggleNeed() throws RI4ControllerException {
        // Probe the target and translate the resulting status into the matching exception
        target_activated = false;
        // With user power toggle the user must switch target power, so a configuration where the
        // tool supplies power is refused before any script runs.
        if ( updiPhysicalActivationIsUserPowerToggle() && powerInfo.isIsToolPower() ) {
            throw new RI4ControllerException (RI4EnumExceptions.AvrToolPoweredUPDIuserPowerToggleHVentryUnsupported);
        }
        if ( updiPhysicalActivationIsUserPowerToggle()  ) {
            // With user power toggle the plain EnterProgMode script is run directly, without a
            // timeout, rather than going through enterProgMode, which would pick the high-voltage
            // power toggle script.
            commands.runScriptBasic(0, "EnterProgMode", -1, true);
        } else {
            enterProgMode() ;
        }
        CommandResult cr=commands.getLastResult();
        int status = cr.getStatus();
        // set this to true for appropriate operations to fire off
        target_activated= (status == 0) ;
        switch(status)
        {
            case 0x1b: // Target is in BootLoop - PDI Handshake is required
            {
                logger.log(Level.SEVERE, "AVR: The target is in Boot loop, PDI handshake is required");
                NEED_UPDI_RESET_HANDSHAKE = true;
                /* Enter Prog Mode again, this time with the reset handshake enabled */
                enterProgMode();
                target_activated = false;
                throw new RI4ControllerException(RI4EnumExceptions.AvrUPDIPhysicalError);
            }
            case 0x43: // CRC enabled
                logger.log(Level.SEVERE, "AVR: CRC is enabled");
                throw new RI4ControllerException (RI4EnumExceptions.CRCenabled);
            case 0x44: // Code protected
                logger.log(Level.SEVERE, "AVR: Target is CodeProtected");
                throw new RI4ControllerException (RI4EnumExceptions.CodeProtected);
            case 0x51: // Need to toggle power
                // A power toggle request is an error only with user power toggle activation;
                // otherwise the switch just ends, with target_activated false because the status
                // was non-zero.
                if ( updiPhysicalActivationIsUserPowerToggle()  ) {
                    logger.log(Level.SEVERE, "AVR: Need to toggle target power");
                    throw new RI4ControllerException (RI4EnumExceptions.DwenSetNeedToTogglePower);
                }
                break;
            case 0x54:/*VDD power up failed - connecting to the chip failed because Vpp timeout*/
                throw new RI4ControllerException (RI4EnumExceptions.Pickit4SetVppTimeoutWithVppHardwareLimitation, Errors.getString("AVR_ERROR_MESSAGE_PICKIT_4_SET_VPP_TIMEOUT_WITH_VPP_HARDWARE_LIMITATION"));
            case 0x309:/*CUS_VPP_TOUT_ERROR - connecting to the chip failed due to VPP Timeout*/
                throw new RI4ControllerException (RI4EnumExceptions.PickitSetVppTimeoutWithoutVppHardwareLimitation, Errors.getString("ERROR_MESSAGE_PICKIT_SET_VPP_TIMEOUT_WITHOUT_VPP_HARDWARE_LIMITATION"));
            default: // No issues
                break;
        }
    }

    @Override
    public void releaseFromReset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "releaseFromReset");
        commands.runScript(0, "ReleaseFromReset");
        logger.exiting(Level.CONFIG, CLASSNAME, "releaseFromReset");
    }

    /**
     * Besides sending HoldInReset, marks that endOfOperations must hold the target in reset again
     * after leaving programming mode.
     */
    @Override
    public void holdInReset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "holdInReset");
        commands.runScript(0, "HoldInReset");
        apply_hold_in_reset_at_the_endofOperation = true;
        logger.exiting(Level.CONFIG, CLASSNAME, "holdInReset");
    }

    /**
     * Example: status 0x0e10 masks to 0x0e00 with low byte 0x10, so this returns true; 0x1e10
     * masks to 0x1e00 and returns false.
     */
    private boolean isDwPhysicalError(int avrError)
    {
        return (avrError & AVR_ERROR_MASK) == AVR_ERROR_CODE && getAvrErrorCodeFromStatus(avrError) == 0x10;
    }

    /**
     * Same test as isDwPhysicalError but for low byte 0xC0, so 0x0ec0 returns true.
     */
    private boolean isIspCommandError(int avrError)
    {
        return (avrError & AVR_ERROR_MASK) == AVR_ERROR_CODE && getAvrErrorCodeFromStatus(avrError) == 0xC0;
    }

    private int getAvrErrorCodeFromStatus(int errorStatus) {
        return errorStatus & 0xFF;
    }

    /**
     * Changes the script suffix and reapplies the speed; applySelSpeed still chooses the default
     * from toolInfo's configured interface, not from the interface passed here.
     */
    private void switchInterface(String strInterface) throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "switchInterface");
        commands.setInterfaceSuffix("_".concat(strInterface.toUpperCase()));
        applySelSpeed();
        logger.exiting(Level.CONFIG, CLASSNAME, "switchInterface");
    }

    /**
     * Sets the DWEN fuse through ISP and then moves the script suffix to debugWIRE. The call order
     * is needed: leave programming mode, switch suffix to ISP, enter, read all fuses, override
     * DWEN, write them back, leave, switch to dw. It always ends by throwing
     * DwenSetNeedToTogglePower, so a caller sees that exception even when every step worked.
     */
    @Override
    public void switchToDebugWire() throws RI4ControllerException {
        logger.entering(Level.CONFIG, CLASSNAME, "switchToDebugWire");

        exitProgMode();

        switchInterface("isp");

        enterProgMode();

        // Enable DWEN
        // Need to toggle power after
        long configFuseStart = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getStartAddr();
        long configFuseEnd = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getEndAddr();

        // The fuse buffer covers the whole Cfg range inclusively; for example start 0 and end 2
        // give 3 bytes.
        int len = (int) (configFuseEnd - configFuseStart + 1);
        AVRConfigTransferInfo cfgTransfer = new AVRConfigTransferInfo(
                    configFuseStart, configFuseEnd, MemoryTypes.Type.Cfg, AVRConfigTransferInfo.ConfigBitType.FUSE, new byte [len] ) ;
        readConfig( cfgTransfer );
        overrideCfg(cfgTransfer, DW_DWEN_NAME, CFG_DWEN_ENABLE_OVERRIDE);
        programConfig(cfgTransfer);

        exitProgMode();

        switchInterface("dw");

        logger.exiting(Level.CONFIG, CLASSNAME, "switchToDebugWire");

        throw new RI4ControllerException (RI4EnumExceptions.DwenSetNeedToTogglePower);
    }

    /**
     * Leaves debugWIRE and clears DWEN. It enters programming mode under the dw suffix, runs
     * switchtoISP, leaves, then enters again under the ISP suffix and does the same fuse
     * read-modify-write as switchToDebugWire with the disable value. Unlike switchToDebugWire it
     * does not throw when done.
     */
    @Override
    public void switchToIsp() throws RI4ControllerException {
        switchInterface("dw");

        enterProgMode();

        // Leave debugWIRE mode
        commands.runScript(0,"switchtoISP");
        exitProgMode();

        switchInterface("isp");
        enterProgMode();

        // Disable DWEN
        long configFuseStart = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getStartAddr();
        long configFuseEnd = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getEndAddr();

        int len = (int) (configFuseEnd - configFuseStart + 1);
        AVRConfigTransferInfo cfgTransfer = new AVRConfigTransferInfo(
                    configFuseStart, configFuseEnd, MemoryTypes.Type.Cfg, AVRConfigTransferInfo.ConfigBitType.FUSE, new byte [len] ) ;
        readConfig( cfgTransfer );
        overrideCfg(cfgTransfer, DW_DWEN_NAME, CFG_DWEN_DISABLE_OVERRIDE);
        programConfig(cfgTransfer);

        exitProgMode();
    }

    /**
     * Read-modify-write of the UPDI fuses that sets the CRCSRC field to 0x3. The range starts at
     * the Cfg memory start and spans fusesSize bytes, for example start 0x1280 and size 10 give
     * end 0x1289; readConfig and programConfig then use the UPDI fusesStart as the address and the
     * range only for the length.
     */
    public void disableCRCscan() throws RI4ControllerException {
        Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
        long configFuseStart = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()].getStartAddr();
        int len = DeviceContext.get().fusesSize();
        long configFuseEnd = configFuseStart + (len - 1);
        AVRConfigTransferInfo cfgTransfer = new AVRConfigTransferInfo(
                configFuseStart, configFuseEnd, MemoryTypes.Type.Cfg, AVRConfigTransferInfo.ConfigBitType.FUSE, new byte [len] ) ;
        readConfig( cfgTransfer );
        overrideCfg(cfgTransfer, UPDI_OVERRIDE_FUSE_CRCSRC, UPDI_OVERRIDE_FUSE_CRCSRC_VALUE);
        programConfig(cfgTransfer);
    }

    /**
     * Puts every Cfg transfer after all other transfers so fuses and lock bits are written last.
     */
    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        // Move all config memory sections (fuses and lock bits) to the end
        // of the TransferInfo collection so they are programmed last.

        Map<Boolean, List<TransferInfo>> partition = transfers.stream()
                .collect(Collectors.partitioningBy(t -> MemoryTypes.Type.Cfg.equals(t.Type)));

        // partitioningBy always returns both the true and false keys, so neither get returns null
        // even when one group is empty; inside each group the order of the input stream is kept.
        return Stream.concat(partition.get(false).stream(), partition.get(true).stream()).
                collect(Collectors.toList());
    }
}
