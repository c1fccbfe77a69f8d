/*
 * Carries out AVR programming operations for the Atmel-ICE: erase, write with read-back verify,
 * read, verify, blank check, release, and switching between debugWIRE and ISP. SendOperation
 * dispatches each OperationInfo by type. Every memory access goes through a ProgrammingAdapter
 * built in initialize, so initialize must run before any operation. Programming mode is entered
 * lazily, tracked by the activated flag, and left in endOfOperations. Reads and writes split each
 * transfer into row-sized chunks and feed a shared Progress object that GetOperationStatus
 * reports.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRConfigTransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.programmer.MemoryComparator;
import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.BitfieldInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.DeviceType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3DebugWireInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3JtagPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3PdiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3UpdiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.TpiProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.adapter.Mk3Avr8GenericProtocolProgrammingAdapter;
import com.microchip.mplab.libs.atmelice.implementations.protocol.adapter.ProgrammingAdapter;
import com.microchip.mplab.libs.atmelice.implementations.protocol.adapter.ProgrammingAdapterFactory;
import com.microchip.mplab.libs.atmelice.utilities.MemoryComparisonFailure;
import com.microchip.mplab.libs.atmelice.utilities.RegisterComparator;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * AVR programming interface for the Atmel-ICE.
 * 
 */
public class ProgramInterface implements RI4ProgramInterface {

    /**
     * Supplies the device info and the communication interface name, creates the ISP/debugWIRE
     * switcher, and is uninitialised at the end of every operation sequence.
     */
    private final AtmelIceNativeController controller;
    /**
     * One Progress instance is shared by readTransfer and writeTransfer; each transfer starts a
     * new task on it, and GetOperationStatus reads its state.
     */
    private final Progress progress = new Progress();
    /**
     * Parsed device file; a fresh DeviceQuery is built over it wherever fuses, signatures,
     * registers or the architecture are looked up.
     */
    private AvrToolsDeviceFileType atdf;
    private PIC pic;
    private DeviceInfo devInfo;
    private AvrMemoryHelper memHelper;
    private MemoryComparator comparator;

    /**
     * Chosen by ProgrammingAdapterFactory from the physical interface, the protocols and the
     * device file; every read, write, erase and programming-mode call goes through it.
     */
    private ProgrammingAdapter protocolAdapter;
    /**
     * Its concrete class decides where readTargetIdInfo gets the revision ID and whether preErase
     * erases UserID rows.
     */
    private Mk3PhysicalInterface physicalInterface;
    private Mk3Avr8GenericProtocol avr8generic;
    private RegisterComparator registerComparator;
    
    /**
     * Indicates that the device is in programming mode
     */
    private boolean activated = false;
    
    private enum LockState { LOCKED, UNLOCKED }
    /**
     * Set to LOCKED only in dontThrowIfMemoryIsOnlyUserIdAndLocked; no shown code sets it back.
     * preErase reads it to decide on UPDI devices.
     */
    private LockState isLocked = LockState.UNLOCKED;

    public ProgramInterface(AtmelIceNativeController nativeController) {
        controller = nativeController;
    }

    /**
     * Sets up the protocol adapter and the memory helpers for the device.
     *
     * @param physical physical interface
     * @param avr8generic AVR8 generic protocol
     * @param ispProtocol ISP protocol
     * @param tpiProtocol TPI protocol
     * @param atdf parsed ATDF device file
     * @param pic device description
     */
    public void initialize(Mk3PhysicalInterface physical, Mk3Avr8GenericProtocol avr8generic, IspProtocol ispProtocol, TpiProtocol tpiProtocol, AvrToolsDeviceFileType atdf, PIC pic) {
        // Order matters here: devInfo must come from the controller before the memory helper and
        // both comparators are built from it.
        this.physicalInterface = physical;
        this.avr8generic = avr8generic;
        this.protocolAdapter = ProgrammingAdapterFactory.create(physical, avr8generic, ispProtocol, tpiProtocol, atdf);
        this.atdf = atdf;
        this.pic = pic;
        this.devInfo = controller.getDevInfo();
        this.memHelper = new AvrMemoryHelper(devInfo);
        this.comparator = new MemoryComparator(devInfo);
        registerComparator = new RegisterComparator(devInfo, pic);
         
    }

    /**
     * On interfaces other than "dw", enters programming mode with a chip erase if it is not active
     * yet. It then writes the EESAVE and CRCSRC fuse bits before issuing the explicit chipErase
     * below. If programming mode was already active, only that later chipErase erases the chip. On
     * "dw", the method only activates and logs a warning.
     */
    private void handleEraseOperation() throws RI4ControllerException {
        if(!controller.getCommunicationInterfaceName().equalsIgnoreCase("dw"))
        {    
            activateWithChiperaseIfNotActive();
            
            disableEesave();
            disableCrcScan();
        }
        else
        {
            activateIfNotActivated();
        }
        String architecture = deviceArchitecture();
        // eraseMode is fixed at 0, which selects protocolAdapter.chipErase in every non-debugWIRE
        // branch.
        int eraseMode = 0; // only chip erase (mode 0) is supported
        if (isXmega()) {
            switch (eraseMode) {
                case 0:
                    protocolAdapter.chipErase();
                    break;
                default:
                    throw new UnsupportedOperationException(Bundle.EraseModeNotSupportedFor("XMEGA", eraseMode));
            }
        } else if (architecture.equalsIgnoreCase("AVR8X")) {
            switch (eraseMode) {
                case 0:
                    protocolAdapter.chipErase();
                    break;
                default:
                    throw new UnsupportedOperationException(Bundle.EraseModeNotSupportedFor("AVR8X", eraseMode));
            }
        } else {
            // The interface name is checked again here, so a non-XMEGA, non-AVR8X device on
            // debugWIRE only logs a warning and nothing is erased.
            if(!controller.getCommunicationInterfaceName().equalsIgnoreCase("dw"))
            {
                switch (eraseMode) {
                    case 0:
                        protocolAdapter.chipErase();
                        break;
                    default:
                        throw new UnsupportedOperationException(Bundle.EraseModeNotSupportedFor("AVR ATtiny and ATmega", eraseMode));
                }
            }
            else
            {
                switch (eraseMode) {
                    case 0:
                        MPLABLogger.mplog.warning("debugWire does not support any erase functionality - flash pages are erased automatically before programming");
                        break;
                    default:
                        MPLABLogger.mplog.warning("debugWire does not support any erase functionality - flash pages are erased automatically before programming");
                }
            }
        }
    }

    /**
     * Returns the device's architecture attribute, or an empty string when the device file yields
     * no device, so callers can compare it without a null check.
     */
    private String deviceArchitecture() {
        DeviceQuery query = new DeviceQuery(atdf);
        return query.getDevice()
                .map(DeviceType::getArchitecture)
                .orElse("");
    }

    /**
     * Looks for EESAVE under two fuse registers, HIGH and SYSCFG0. For each, the fuse is changed
     * only when both the bitfield and the register address exist, so a device with neither gets no
     * fuse write.
     */
    private void disableEesave() {
        DeviceQuery query = new DeviceQuery(atdf);
        query.getBitfield("FUSE", "FUSE", "HIGH", "EESAVE")
                .ifPresent(eesave -> query.getRegisterAddress("FUSE", "FUSE", "HIGH")
                .ifPresent(offset -> tryClearFuse(offset, eesave)));
        query.getBitfield("FUSE", "FUSE", "SYSCFG0", "EESAVE")
                .ifPresent(eesave -> query.getRegisterAddress("FUSE", "FUSE", "SYSCFG0")
                .ifPresent(offset -> tryClearFuse(offset, eesave)));
    }

    /**
     * Passes false for fuseEnabledHigh, so the CRCSRC mask bits are always set rather than
     * cleared, whatever FUSE_ENABLED_VALUE says.
     */
    private void disableCrcScan() {
        DeviceQuery query = new DeviceQuery(atdf);
        query.getBitfield("FUSE", "FUSE", "SYSCFG0", "CRCSRC")
                .ifPresent(crcsrc -> query.getRegisterAddress("FUSE", "FUSE", "SYSCFG0")
                .ifPresent(offset -> tryClearFuse(offset, crcsrc, false)));
    }

    /**
     * Polarity comes from the PROGRAMMING_INFO property FUSE_ENABLED_VALUE. Only the value "1"
     * (case-insensitive) counts as enabled-high. A missing property or any other value means the
     * bit is disabled by setting it.
     */
    private void tryClearFuse(Long fuseRegisterOffset, BitfieldInstanceType fuseInstance) {
        DeviceQuery query = new DeviceQuery(atdf);
        Optional<PropertyType> property = query.getProperty("PROGRAMMING_INFO", "FUSE_ENABLED_VALUE");
        boolean fuseEnabledHigh = property
                .map(p -> p.getValue().equalsIgnoreCase("1"))
                .orElseGet(() -> false);
        tryClearFuse(fuseRegisterOffset, fuseInstance, fuseEnabledHigh);
    }

    /**
     * Does a one-byte read-modify-write of the fuse at the given offset. Integer.decode accepts a
     * "0x" prefix, and byteValue keeps the low 8 bits. For example, mask "0x08" with fuse 0xFF
     * gives 0xF7 when enabled-high and stays 0xFF otherwise. Both failure paths wrap the error in
     * an unchecked exception.
     */
    private void tryClearFuse(Long fuseRegisterOffset, BitfieldInstanceType fuseInstance, boolean fuseEnabledHigh) {
        byte mask;
        try {
            mask = Integer.decode(fuseInstance.getMask()).byteValue();
        } catch (NumberFormatException e) {
            throw new FailedToDecodeFuseMaskException(fuseInstance, e);
        }
        try {
            // Reads exactly one byte and uses only its first element, so the offset must address a
            // single fuse byte.
            byte fuse = protocolAdapter.read(MemoryType.FUSE, fuseRegisterOffset.intValue(), 1)[0];
            if (fuseEnabledHigh) {
                fuse &= ~mask;
            } else {
                fuse |= mask;
            }
            protocolAdapter.write(MemoryType.FUSE, fuseRegisterOffset.intValue(), 1, new byte[] {fuse});
        } catch (RI4ControllerException e) {
            throw new FailedToModifyFuseException(fuseInstance, e);
        }
    }

    /**
     * Public entry point. If an RI4ControllerException escapes, it tries endOfOperations to leave
     * programming mode and uninit the controller, ignores any second failure, and rethrows the
     * original error. Unchecked exceptions, such as the fuse exceptions, skip this cleanup.
     */
    public void SendOperation(OperationInfo info) throws RI4ControllerException {
        try {
            handleOperation(info);
        } catch (RI4ControllerException e) {
            try {
                endOfOperations();
            } catch (RI4ControllerException ex) {
            }
            throw e;
        }
    }

    /**
     * Maps the operation type to a handler. A write with erase-before-program runs the full erase
     * path, including the fuse changes, before the transfers are written.
     */
    private void handleOperation(OperationInfo info) throws RI4ControllerException {
        Collection<TransferInfo> transfers = info.GetTransfers();
        switch (info.GetOperationType()) {
            case erase:
                handleEraseOperation();
                break;
            case write:
                // Erase runs before handleWriteOperation, so programming mode may already be
                // active when the write path calls activateIfNotActivated.
                if (info.GetEraseBeforeProgram()) {
                    handleEraseOperation();
                }
                handleWriteOperation(transfers);
                break;
            case read:
                handleReadOperation(transfers);
                break;
            case verify:
                handleVerifyOperation(transfers);
                break;
            // Release from reset is the same as ending the session: programming mode is left if
            // active, and the controller is uninitialised.
            case releasefromreset:
                endOfOperations();
                break;
            case switchtodebugwire:
                MPLABLogger.mplog.log(Level.INFO, "Switching to debugWire");
                switchToDebugWire();
                break;
            case switchtoisp:
                MPLABLogger.mplog.log(Level.INFO, "Switching to ISP");
                switchToISP();
                break;
            case blankcheck:
                handleBlankcheckOperation(transfers);
                break;
            default:
                handleUnsupportedOperation(info);
        }
    }

    private void handleUnsupportedOperation(OperationInfo info) {
        throw new UnsupportedOperationException("Operation " + info.GetOperationType() + " not implemented.");
    }

    /**
     * Activates once, then checks every transfer in turn; the first transfer that is not blank
     * aborts the whole operation with an exception.
     */
    private void handleBlankcheckOperation(Collection<TransferInfo> transfers) throws RI4ControllerException {
        activateIfNotActivated();
        for (TransferInfo transfer : transfers) {
            MPLABLogger.mplog.log(Level.INFO, String.format("ProgramInterfaceImpl.SendOperation: blankcheck transfer type: %s, address: 0x%08X, bytes: 0x%08X",
                    transfer.Type.toString(), (int) transfer.StartAddr, transfer.Data.length));
            blankcheckTransfer(transfer);
        }
    }

    /**
     * Returns a clone whose Data is replaced by a blank pattern of the transfer's length, built
     * from the memory type's programming width and mask. MemInfo is indexed by the Type ordinal,
     * so that array must follow the enum order.
     */
    private TransferInfo makeBlankTransferInfo(TransferInfo originalTransfer) throws RI4ControllerException {
        TransferInfo transfer = originalTransfer.Clone();
        MemInfo memInfo = devInfo.getMemInfo()[transfer.Type.ordinal()];
        transfer.Data = comparator.makeBlankBuffer(memHelper.getLength(transfer), memInfo.getWidthProgram(), memInfo.getMask());
        return transfer;
    }

    /**
     * Reads the memory of the transfer and checks that it is in erased state
     *
     * @param originalTransfer - original Transfer
     */
    private void blankcheckTransfer(TransferInfo originalTransfer) throws RI4ControllerException {
        // The blank-pattern buffer gives readTransfer a correctly sized array to fill; after this
        // call the clone holds the device contents, and the caller's transfer is untouched.
        TransferInfo transfer = makeBlankTransferInfo(originalTransfer);
        readTransfer(transfer);

        Optional<MemoryComparisonFailure> failure = Optional.empty();
        // Configuration memory is checked against the register defaults from RegisterComparator
        // instead of an erased pattern, because fuse and lock bytes have device-specific reset
        // values.
        if (MemoryTypes.Type.Cfg.equals(transfer.Type)) {
            failure = registerComparator.getFailureIfRegistersAreNotDefault(transfer.Data, transfer.Type, transfer.StartAddr, transfer.EndAddr);
        } else {
            // isBlank records its first mismatch in the comparator, which getFirstFailure then
            // returns to build the failure record.
            if (!comparator.isBlank(transfer.Data, transfer.Type, transfer.StartAddr, memHelper.getLength(transfer), false)) {
                failure = Optional.of(new MemoryComparisonFailure(comparator.getFirstFailure()));
            }
        }
                
        // The message reports the memory type, the failing address in hex, and the expected and
        // actual values as 8-digit hex words.
        if (failure.isPresent()) {
            throw new RI4ControllerException(RI4EnumExceptions.BlankCheckFailed, Bundle.BlankcheckFailed(
                    transfer.Type.name(), 
                    "0x" + Long.toHexString(failure.get().getAddress()), 
                    String.format("0x%08x", failure.get().getExpected()),
                    String.format("0x%08x", failure.get().getActual())));
        }
    }

    /**
     * Same pattern as read: activate once, then read back and compare each transfer; the first
     * mismatch throws VerifyFailed.
     */
    private void handleVerifyOperation(Collection<TransferInfo> transfers) throws RI4ControllerException {
        activateIfNotActivated();
        for (TransferInfo transfer : transfers) {
            MPLABLogger.mplog.log(Level.INFO, String.format("ProgramInterfaceImpl.SendOperation: verify transfer type: %s, address: 0x%08X, bytes: 0x%08X",
                    transfer.Type.toString(), (int) transfer.StartAddr, transfer.Data.length));
            verifyTransfer(transfer);
        }
    }

    /**
     * Reads fill each transfer's Data in place, so the caller gets the device contents through the
     * same TransferInfo objects it passed in.
     */
    private void handleReadOperation(Collection<TransferInfo> transfers) throws RI4ControllerException {
        activateIfNotActivated();
        for (TransferInfo transfer : transfers) {
            MPLABLogger.mplog.log(Level.INFO, String.format("ProgramInterfaceImpl.SendOperation: read transfer type: %s, address: 0x%08X, bytes: 0x%08X",
                    transfer.Type.toString(), (int) transfer.StartAddr, transfer.Data.length));
            readTransfer(transfer);
        }
    }

    /**
     * An activation failure of type Mk3Avr8GenericProtocolException is tolerated only when
     * dontThrowIfMemoryIsOnlyUserIdAndLocked returns. In that case the UserID writes proceed with
     * activated left false. Every transfer is written and then read back, so a write operation
     * also verifies.
     */
    private void handleWriteOperation(Collection<TransferInfo> transfers) throws RI4ControllerException {
        try {
            activateIfNotActivated();
        } catch (Mk3Avr8GenericProtocolException e) {
            dontThrowIfMemoryIsOnlyUserIdAndLocked(transfers, e);
        }
        
        // Configuration transfers go last, so every other memory is written and verified before
        // any Cfg transfer is written.
        List<TransferInfo> reorderedCfgAsLast = reorderCfgAsLastTransfer(transfers);
        
        for (TransferInfo transfer : reorderedCfgAsLast) {
            MPLABLogger.mplog.log(Level.INFO, String.format("ProgramInterfaceImpl.SendOperation: write transfer type: %s, address: 0x%08X, bytes: 0x%08X",
                    transfer.Type.toString(), (int) transfer.StartAddr, transfer.Data.length));
            writeTransfer(transfer);
            verifyTransfer(transfer);
        }
    }

    /**
     * The clone is taken before readTransfer fills transfer.Data with device contents, and its
     * Data is used as the expected side of the comparison. The comparison length comes from
     * memHelper.getLength.
     */
    private void verifyTransfer(TransferInfo transfer) throws RI4ControllerException {
        TransferInfo originalTransfer = transfer.Clone();
        readTransfer(transfer);
        
        boolean equal = comparator.compare(originalTransfer.Data, transfer.Data, originalTransfer.Type, transfer.StartAddr, memHelper.getLength(transfer));

        if (!equal) {
            // Only the first mismatch is reported, using the address and values recorded during
            // compare.
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();

            throw new RI4ControllerException(RI4EnumExceptions.VerifyFailed,
                    Bundle.VerifyFailed(
                    transfer.Type.name(), 
                    "0x" + Long.toHexString(firstFailure.getAddress()), 
                    String.format("0x%08x", firstFailure.getExpected()),
                    String.format("0x%08x", firstFailure.getActual())));
        }
    }

    /**
     * Rethrows the exception unless it reports a locked device and only
     * user ID memory is written; a locked device is remembered either way.
     */
    public void dontThrowIfMemoryIsOnlyUserIdAndLocked(Collection<TransferInfo> transfers,
            Mk3Avr8GenericProtocolException e) throws Mk3Avr8GenericProtocolException {
        
        // Collects every transfer that is not UserID; an empty list means the operation writes
        // only user ID memory, which is also true when transfers is empty.
        final List<TransferInfo> notUserIds
                = transfers.stream()
                .filter(t -> !t.Type.equals(MemoryTypes.Type.UserID))
                .collect(Collectors.toList());

        boolean hasOnlyUserId = notUserIds.isEmpty();

        // Only the exception code 0x44 is treated as the locked case; every other code is rethrown
        // unchanged.
        boolean ocdLockedException = e.is(0x44);
        if (ocdLockedException) {
            // The lock state is recorded before the UserID-only check, so a later preErase sees
            // LOCKED even when this exception is rethrown.
            isLocked = LockState.LOCKED;

            if (hasOnlyUserId) {
                return;
            }
        }

        throw e;
    }

    /**
     * Reads the signature range from the device file and compares it, revision included, through
     * DeviceQuery. The error message prints three expected and three actual bytes, so both arrays
     * must hold at least three.
     */
    private void checkSignature() throws RI4ControllerException {
        DeviceQuery query = new DeviceQuery(atdf);
        Range signatureRange = query.getSignatureRange();
        byte[] signatures = protocolAdapter.read(MemoryType.SIGNATURE, signatureRange.getStart(), signatureRange.getLength());
        if (!query.checkSignatureWithRevision(signatures)) {
            byte[] expected = query.getSignatures();

            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                    String.format("Wrong signature, expected 0x%X 0x%X 0x%X, got 0x%X 0x%X 0x%X",
                            expected[0], expected[1], expected[2], signatures[0], signatures[1], signatures[2]));
        }
    }

    /**
     * Activates if needed, then builds the device ID from the first three signature bytes, most
     * significant first. For example, 0x12 0x34 0x56 gives 0x123456.
     */
    public TargetIDInfo readTargetIdInfo() throws RI4ControllerException {
        activateIfNotActivated();

        DeviceQuery query = new DeviceQuery(atdf);
        Range signatureRange = query.getSignatureRange();
        byte[] signatures = protocolAdapter.read(MemoryType.SIGNATURE, signatureRange.getStart(), signatureRange.getLength());
        long deviceId = ((signatures[0] & 0xFF) << 16)
                + ((signatures[1] & 0xFF) << 8)
                + (signatures[2] & 0xFF);
        // Long.MAX_VALUE remains the revision when no REVID register exists and the physical
        // interface is none of PDI, debugWIRE or JTAG.
        long revisionId = Long.MAX_VALUE;
        Optional<Long> revIdAddress = query.getRegisterAddress("SYSCFG", "SYSCFG", "REVID");
        if (revIdAddress.isPresent()) {
            // When the device file defines a SYSCFG REVID register, its address is read through
            // the FUSE memory type, and this takes precedence over every interface-specific
            // source.
            revisionId = protocolAdapter.read(MemoryType.FUSE, revIdAddress.get().intValue());
        } else {
            if (physicalInterface instanceof Jtagice3PdiPhysicalInterface) {
                revisionId = protocolAdapter.read(MemoryType.SIGNATURE, signatureRange.getStart() + 3);
            } else if (physicalInterface instanceof Jtagice3DebugWireInterface) {
                revisionId = 0;
            } else if (physicalInterface instanceof Jtagice3JtagPhysicalInterface) {
                byte[] jtagId = avr8generic.getId();
                // The revision is the upper nibble of the fourth JTAG ID byte; for example, 0x7A
                // gives 7.
                revisionId = (jtagId[3] & 0xF0) >> 4;
            }
        }
        return new AVRTargetIDInfo(deviceId, revisionId);
    }

    /**
     * Enters programming mode and checks the signature, setting activated only after both succeed.
     * A chip-inaccessible protocol error still sets activated before rethrowing, so
     * endOfOperations will call progModeLeave. A signature mismatch leaves activated false.
     */
    private void activateIfNotActivated() throws RI4ControllerException {
        if (!activated) {
            try {
                protocolAdapter.progModeEnter();
                checkSignature();
            } catch (Mk3Avr8GenericProtocolException e) {
                if (e.isChipInaccessibleError()) {
                    activated = true;
                }
                throw e;
            }
            activated = true;
        }
    }

    /**
     * partitioningBy always returns both the true and false keys, so neither get can return null.
     * Each group keeps its input order: Flash, Cfg, EEPROM becomes Flash, EEPROM, Cfg, and an
     * empty input gives an empty list.
     */
    static List<TransferInfo> reorderCfgAsLastTransfer(Collection<TransferInfo> transfers) {
        final Map<Boolean, List<TransferInfo>> partition
                = transfers.stream()
                .collect(Collectors.partitioningBy(t -> MemoryTypes.Type.Cfg.equals(t.Type)));
        
        return Stream.concat(partition.get(false).stream(), partition.get(true).stream())
                .collect(Collectors.toList());
    }

    /**
     * Unlike activateIfNotActivated, this path does not check the signature. The flag is set only
     * after progModeEnterAndChiperase returns normally.
     */
    private void activateWithChiperaseIfNotActive() throws RI4ControllerException {
        if (!activated) {
            protocolAdapter.progModeEnterAndChiperase();
            activated = true;
        }
    }

    public void SendCodeGuardSetting(CodeGuardSettings setting) throws RI4ControllerException{
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    public void SignalTest(byte[] vec, boolean doutPolarity, int doutLocation) throws RI4ControllerException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * progModeLeave is called only if programming mode was recorded as active, and activated is
     * reset so a later operation re-enters it. The controller is uninitialised in every case, even
     * when nothing was activated.
     */
    @Override
    public void endOfOperations() throws RI4ControllerException {
        if (activated) {
            protocolAdapter.progModeLeave();
            activated = false;
        }
        controller.uninit();

    }

    /**
     * Calls in this body are resolved against the static type AVRConfigTransferInfo, while the
     * overload below sees a plain TransferInfo. The address is first converted with
     * addressToBufferSize and then made relative to its memory segment.
     */
    private void writeChunk(AVRConfigTransferInfo transfer) throws RI4ControllerException {
        int length = memHelper.getLength(transfer);
        long address = memHelper.addressToBufferSize(transfer.StartAddr, transfer.Type);
        long relativeAddress = memHelper.addressToRelative(address, atdf);
        protocolAdapter.write(MemoryType.from(transfer, atdf), (int) relativeAddress, length, transfer.Data);
    }

    private void writeChunk(TransferInfo transfer) throws RI4ControllerException {
        int length = memHelper.getLength(transfer);
        long address = memHelper.addressToBufferSize(transfer.StartAddr, transfer.Type);
        long relativeAddress = memHelper.addressToRelative(address, atdf);
        protocolAdapter.write(MemoryType.from(transfer, atdf), (int) relativeAddress, length, transfer.Data);
    }

    /**
     * Splits the transfer into rows. The byte step moves through Data, and the address step moves
     * the device address. For example, a 512-byte transfer at 0x100 with 128-byte rows of 64
     * addresses writes four chunks, at 0x100, 0x140, 0x180 and 0x1C0.
     */
    private void writeTransfer(TransferInfo transfer) throws RI4ControllerException {
        int chunkSizeInBytes = devInfo.getMemInfo()[transfer.Type.ordinal()].getRowSizeInBytes();
        int chunkSizeInAddresses = devInfo.getMemInfo()[transfer.Type.ordinal()].getRowSize();
        // Alignment is checked on the address after removeMagicOffset, not on the raw StartAddr.
        long chunkStartAddress = removeMagicOffset(transfer.StartAddr);
        int totalLength = memHelper.getLength(transfer);

        validateTransferAlignment(totalLength, chunkSizeInBytes, chunkStartAddress, chunkSizeInAddresses);
        final Progress.Task task = progress.start(totalLength);
        // Integer division is exact here, because validateTransferAlignment has already rejected
        // lengths that are not a multiple of the row size.
        for (int chunkNumber = 0; chunkNumber < totalLength / chunkSizeInBytes; chunkNumber++) {
            long chunkAddress = chunkStartAddress + chunkNumber * chunkSizeInAddresses;
            // The erase runs before each row's write, because preErase decides per chunk whether a
            // UserID row must be erased first.
            preErase(transfer, chunkAddress);
            writeChunk(transfer, chunkAddress, chunkSizeInBytes, chunkNumber);
            task.tick(chunkSizeInBytes);
        }
        task.finish();
    }

    /**
     * Acts only with the AVR8 generic protocol adapter and only on UserID transfers. It erases the
     * row at chunkAddress when the interface is JTAG, the device is XMEGA, or the interface is
     * UPDI and no lock was recorded.
     */
    public void preErase(TransferInfo transfer, long chunkAddress) throws RI4ControllerException {
        if (!(protocolAdapter instanceof Mk3Avr8GenericProtocolProgrammingAdapter)) {
            return;
        }
        final Mk3Avr8GenericProtocolProgrammingAdapter adapter
                = ((Mk3Avr8GenericProtocolProgrammingAdapter) protocolAdapter);
        // A locked UPDI device is never pre-erased here, so a locked part gets no UserID erase
        // through this path.
        boolean unlockedUpdiDevice = ((physicalInterface instanceof Jtagice3UpdiPhysicalInterface) && ((isLocked == LockState.UNLOCKED)));
        boolean jtagDevice = physicalInterface instanceof Jtagice3JtagPhysicalInterface;
        if (transfer.Type.equals(MemoryTypes.Type.UserID) && (jtagDevice || unlockedUpdiDevice ||  isXmega())) {
            adapter.erase(MemoryType.from(transfer, atdf), (int)chunkAddress);
        }
    }

    private boolean isXmega() {
        return "AVR8_XMEGA".equalsIgnoreCase(deviceArchitecture());
    }

    /**
     * The runtime class of the transfer selects the chunk builder, so configuration transfers keep
     * their config bit type in every chunk.
     */
    private void writeChunk(TransferInfo transfer, long chunkAddress, int chunkSizeInBytes, int chunkNumber)
            throws RI4ControllerException {
        if (transfer instanceof AVRConfigTransferInfo) {
            writeConfigChunk((AVRConfigTransferInfo) transfer, chunkAddress, chunkSizeInBytes, chunkNumber);
        } else {
            writeNormalChunk(transfer, chunkAddress, chunkSizeInBytes, chunkNumber);
        }
    }

    private void writeConfigChunk(AVRConfigTransferInfo transfer, long chunkAddress, int chunkSizeInBytes, int chunkNumber)
            throws RI4ControllerException {
        // Copies row chunkNumber out of the full buffer; for example, chunk 2 with 128-byte rows
        // takes bytes 256 to 383.
        final AVRConfigTransferInfo chunk
                = memHelper.createTransfer(chunkAddress, chunkSizeInBytes, transfer.Type, transfer.getConfigBitType());
        System.arraycopy(transfer.Data, chunkNumber * chunkSizeInBytes, chunk.Data, 0, chunkSizeInBytes);
        writeChunk(chunk);
    }

    private void writeNormalChunk(TransferInfo transfer, long chunkAddress, int chunkSizeInBytes, int chunkNumber)
            throws RI4ControllerException {
        final TransferInfo chunk = memHelper.createTransfer(chunkAddress, chunkSizeInBytes, transfer.Type);
        System.arraycopy(transfer.Data, chunkNumber * chunkSizeInBytes, chunk.Data, 0, chunkSizeInBytes);
        writeChunk(chunk);
    }

    /**
     * A zero row size is rejected first, so the modulo checks and the chunk loops never divide by
     * zero. The length must be a whole number of rows, and the start must sit on a row boundary in
     * address units. For example, 0x120 with 0x40-address rows leaves 0x20 and is rejected.
     */
    private void validateTransferAlignment(int totalLength, int chunkSizeInBytes, long chunkStartAddress, int chunkSizeInAddresses)
            throws RI4ControllerException {
        if (chunkSizeInBytes == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, Bundle.ChunkSizeIsZero());
        }
        if (totalLength % chunkSizeInBytes != 0) {
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, Bundle.IncorrectAlignment());
        }
        if (chunkStartAddress % chunkSizeInAddresses != 0) {
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, Bundle.IncorrectAlignment());
        }
    }

    /**
     * When bit 23 of the address is set, only the low 16 bits are kept, so bits 16 to 22 are
     * dropped as well. For example, 0x810020 becomes 0x0020, and 0x010020 is returned unchanged.
     */
    private long removeMagicOffset(long address) {
        if ((address & 0x800000) == (0x800000)) {
            return address & 0xFFFF;
        } else {
            return address;
        }
    }

    /**
     * Converts StartAddr directly to a relative address and replaces Data with the array the
     * adapter returns, so the chunk's Data ends up the length the adapter reads.
     */
    private void readChunk(AVRConfigTransferInfo transfer) throws RI4ControllerException {
        long size = memHelper.getLength(transfer);
        long relativeAddress = memHelper.addressToRelative(transfer.StartAddr, atdf);
        transfer.Data = protocolAdapter.read(MemoryType.from(transfer, atdf), (int) relativeAddress, (int) size);
    }

    private void readChunk(TransferInfo transfer) throws RI4ControllerException {
        long size = memHelper.getLength(transfer);
        long relativeAddress = memHelper.addressToRelative(transfer.StartAddr, atdf);
        transfer.Data = protocolAdapter.read(MemoryType.from(transfer, atdf), (int) relativeAddress, (int) size);
    }

    /**
     * Mirrors writeTransfer: it validates the same alignment and reads row by row. transfer.Data
     * must already have room for totalLength bytes, because each chunk is copied into it at offset
     * i.
     */
    private void readTransfer(TransferInfo transfer) throws RI4ControllerException {
        int chunkSizeInBytes = devInfo.getMemInfo()[transfer.Type.ordinal()].getRowSizeInBytes();
        int chunkSizeInAddresses = devInfo.getMemInfo()[transfer.Type.ordinal()].getRowSize();
        long chunkStartAddress = removeMagicOffset(transfer.StartAddr);
        int totalLength = memHelper.getLength(transfer);

        validateTransferAlignment(totalLength, chunkSizeInBytes, chunkStartAddress, chunkSizeInAddresses);

        final Progress.Task task = progress.start(totalLength);
        // Like writeTransfer, this steps the address by getRowSize while the buffer offset steps
        // by bytes, so the two loops agree on every chunk address.
        for (int i = 0; i < totalLength; i += chunkSizeInBytes) {
            long chunkAddress = chunkStartAddress + (long) (i / chunkSizeInBytes) * chunkSizeInAddresses;
            TransferInfo chunk = readChunkTransfer(transfer, chunkAddress, chunkSizeInBytes);
            // Copies exactly chunkSizeInBytes bytes, so an adapter returning a shorter array for a
            // chunk makes this copy throw.
            System.arraycopy(chunk.Data, 0, transfer.Data, i, chunkSizeInBytes);

            task.tick(chunkSizeInBytes);
        }
        task.finish();
    }

    /**
     * Keeps the config bit type for AVRConfigTransferInfo chunks, so MemoryType.from resolves the
     * same memory type for reads as for writes.
     */
    private TransferInfo readChunkTransfer(TransferInfo transfer, long chunkAddress, int chunkSizeInBytes)
            throws RI4ControllerException {
        if (transfer instanceof AVRConfigTransferInfo) {
            return readConfigChunkTransfer((AVRConfigTransferInfo) transfer, chunkAddress, chunkSizeInBytes);
        } else {
            return readNormalChunkTransfer(transfer, chunkAddress, chunkSizeInBytes);
        }
    }

    private TransferInfo readConfigChunkTransfer(AVRConfigTransferInfo transfer, long chunkAddress, int chunkSizeInBytes)
            throws RI4ControllerException {
        final AVRConfigTransferInfo chunk
                = memHelper.createTransfer(chunkAddress, chunkSizeInBytes, transfer.Type, transfer.getConfigBitType());
        readChunk(chunk);
        return chunk;
    }

    private TransferInfo readNormalChunkTransfer(TransferInfo transfer, long chunkAddress, int chunkSizeInBytes)
            throws RI4ControllerException {
        final TransferInfo chunk = memHelper.createTransfer(chunkAddress, chunkSizeInBytes, transfer.Type);
        readChunk(chunk);
        return chunk;
    }

    /**
     * Reports the progress of the most recently started read or write task, so it can be polled
     * while SendOperation runs.
     */
    @Override
    public RI4OperationStatusInfo GetOperationStatus() {
        return progress.operationStatus();
    }
    
    /**
     * Always returns false without touching the device; the same holds for SetDebugExec below.
     */
    public boolean SetProgramExec(MemoryTypes.Type readWriteType, long startAddr, byte[] programCmd) throws RI4ControllerException{
        return false;
    } 
    
    public boolean SetDebugExec(MemoryTypes.Type readWriteType, long startAddr, byte[] programCmd) throws RI4ControllerException{
        return false;
    } 

    /**
     * A new switcher is created from the controller on every call; none is kept in this object.
     */
    private void switchToDebugWire() throws RI4ControllerException {
        final IspDebugWireSwitcher switcher = controller.createIspDebugwireSwitcher();
        switcher.toDebugWire();
    }

    private void switchToISP() throws RI4ControllerException {
        final IspDebugWireSwitcher switcher = controller.createIspDebugwireSwitcher();
        switcher.toISP();
    }


    /**
     * Unchecked, so it passes through SendOperation without the endOfOperations cleanup; the
     * message names the fuse bitfield whose mask text failed to decode.
     */
    public static class FailedToDecodeFuseMaskException extends IllegalArgumentException {

        FailedToDecodeFuseMaskException(BitfieldInstanceType fuse, java.lang.Throwable cause) {
            super(Bundle.FailedToDecodeMask(fuse.getName()), cause);
        }
    }

    /**
     * Wraps the RI4ControllerException from a failed fuse read or write in an unchecked exception,
     * so it also bypasses the cleanup in SendOperation.
     */
    public static class FailedToModifyFuseException extends RuntimeException {

        FailedToModifyFuseException(BitfieldInstanceType fuse, java.lang.Throwable cause) {
            super(Bundle.FailedModifyFuse(fuse.getName()), cause);
        }
    }

}
