/*
 * Serves the tool-controller facade by turning each request into reads and commands on the wrapped
 * native controller's housekeeping, coprocessor and program interfaces. Firmware and voltage
 * queries read small fields by context, address and length. Multi-byte values are decoded as
 * little-endian shorts. When an optional read fails, the result falls back to a default or a
 * sentinel. Coprocessor firmware download uses state stored earlier by SetUpdateFirmwareInfo, so
 * that call must come first.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;
import com.microchip.mplab.libs.atmelice.implementations.firmware.CoProcessorFirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.firmware.FirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3CoprocessorProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3HousekeepingProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Protocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3ProtocolException;
import com.microchip.mplab.libs.atmelice.implementations.transport.AvrDapTransport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

public class NativeController extends ControllerFacadeWithLoggingImpl {

    /**
     * Number of bytes read from the coprocessor map, one slot per coprocessor ID.
     */
    private static final byte MAX_COPROCESSORS_IN_MAP = 4;
    private final AtmelIceNativeController controller;
    /**
     * Null until SetUpdateFirmwareInfo stores it; coprocessor download reads its update ID and
     * page size.
     */
    private UpdateFirmwareInfo firmwareInfo;

    public NativeController(AtmelIceNativeController nativeController) throws RI4ControllerException {
        this.controller = nativeController;
    }

    @Override
    public boolean EstablishCommunincations(RI4ComInterface com) throws RI4ControllerException {
        log("NativeController::EstablishCommunincations entry");
        controller.setCom(com);
        log("NativeController::EstablishCommunincations exit");
        return true;
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        log("NativeController::GetFirmwareInfo entry");
        // One byte at context 0, address 0 is taken as the hardware revision; unlike the optional
        // fields, a failure here propagates to the caller.
        byte hardwareRevision = controller.getHouskeeper().get((byte) 0, (byte) 0, (byte) 1)[0];
        Mk3Version firmwareVersion = getFirmwareVersion(controller.getHouskeeper());
        // Image ID, coprocessor IDs, FPGA and boot versions go through try-helpers that yield
        // empty values instead of throwing, while the firmware version above can still fail the
        // whole call.
        Optional<Byte> firmwareId = tryGetFirmwareId(controller.getHouskeeper());
        // With no coprocessor attached the Optional is empty and the list falls back to empty, so
        // setCoprocessorIDs never receives null.
        List<Byte> coprocessorIds = controller.getCoProcessor().map((Mk3CoprocessorProtocol t) -> tryGetCoprocessorIds(t)).orElse(Collections.emptyList());
        Optional<Mk3Version> fgpaVersion = tryGetFPGAVersion(controller.getHouskeeper());
        Optional<Mk3Version> bootVersion = tryGetBootVersion(controller.getHouskeeper());
        FirmwareInfo info = new FirmwareInfo();
        info.setApVersion(firmwareVersion);
        info.setPCB_ID(hardwareRevision);
        // The FPGA version is set only when its major and minor fields were both readable; the
        // boot version is always present because tryGetBootVersion never returns empty.
        fgpaVersion.ifPresent((Mk3Version fgpa) -> {
            info.setFpgaVersion(fgpa);
        });
        bootVersion.ifPresent((Mk3Version boot) -> {
            info.setBootVersion(boot);
        });
        info.setImageID(firmwareId);
        info.setCoprocessorIDs(coprocessorIds);
        log("NativeController::GetFirmwareInfo exit");
        return info;
    }

    /**
     * Major and minor come from config fields 1 and 2 and default to 0 when unreadable, but the
     * 2-byte build at config address 3 is read directly, so its failure propagates.
     */
    private Mk3Version getFirmwareVersion(Mk3HousekeepingProtocol housekeeper) throws RI4ControllerException {
        log("NativeController::getFirmwareVersion entry");
        Optional<Byte> major = tryGetMk3ConfigField(housekeeper, 1);
        Optional<Byte> minor = tryGetMk3ConfigField(housekeeper, 2);
        byte[] build = housekeeper.get((byte) 0, (byte) 0x3, (byte) 2);
        log("NativeController::getFirmwareVersion exit");
        // The build bytes are little-endian, so {0x2C, 0x01} gives 0x012C = 300; getShort is
        // signed, so a value above 0x7FFF comes out negative.
        return new Mk3Version(major.orElse((byte) 0),
                minor.orElse((byte) 0),
                ByteBuffer.wrap(build).order(ByteOrder.LITTLE_ENDIAN).getShort());
    }

    /**
     * The image ID is config field 9; the result is empty when that read fails.
     */
    private static Optional<Byte> tryGetFirmwareId(Mk3HousekeepingProtocol housekeeper) throws RI4ControllerException {
        return tryGetMk3ConfigField(housekeeper, 9);
    }

    /**
     * Reads the 4-byte coprocessor map at context 0, address 0 and keeps the occupied slots, so
     * {0x11, 0x00, 0xFF, 0x22} yields [0x11, 0x22]; a controller exception yields an empty list
     * instead of failing GetFirmwareInfo.
     */
    private List<Byte> tryGetCoprocessorIds(Mk3CoprocessorProtocol protocol) {
        log("NativeController::tryGetCoprocessorIds entry");
        try {
            byte[] coprocessorMap = protocol.get((byte) 0, (byte) 0, MAX_COPROCESSORS_IN_MAP);
            List<Byte> coprocessors = byteArrayToBoxedList(coprocessorMap);
            log("NativeController::tryGetCoprocessorIds exit, coprocessors: " + coprocessors);
            // The filter keeps valid IDs and drops the 0x00 and 0xFF slots.
            return coprocessors.stream()
                    .filter(NativeController::isValidCoprocessorId)
                    .collect(Collectors.toList());
        } catch (RI4ControllerException e) {
            log("NativeController::tryGetCoprocessorIds exit with exception: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Major and minor (fields 16 and 17) are mandatory: if either read failed, Optional.get throws
     * NoSuchElementException and the method returns empty; a missing revision (field 18) becomes
     * 0.
     */
    private Optional<Mk3Version> tryGetFPGAVersion(Mk3HousekeepingProtocol housekeeper) {
        log("NativeController::tryGetFPGAVersion entry");
        try {
            Optional<Byte> major = tryGetMk3ConfigField(housekeeper, 16);
            Optional<Byte> minor = tryGetMk3ConfigField(housekeeper, 17);
            Optional<Byte> rev = tryGetMk3ConfigField(housekeeper, 18);
            log("NativeController::tryGetFPGAVersion exit");
            return Optional.of(new Mk3Version(major.get(),
                    minor.get(),
                    rev.orElse((byte) 0).shortValue()));
        } catch (NoSuchElementException e) {
            log("NativeController::tryGetFPGAVersion exit with exception " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Reads one byte at the given context and address, narrowing both ints to byte so values above
     * 127 wrap; a controller exception from the read becomes an empty Optional.
     */
    private static Optional<Byte> tryGetMk3Field(Mk3Protocol protocol, int context, int address) {
        try {
            byte field = protocol.get((byte) context, (byte) address, (byte) 1)[0];
            return Optional.of(field);
        } catch (RI4ControllerException e) {
            return Optional.empty();
        }
    }

    /**
     * Config fields are the context-0 fields of the housekeeping protocol.
     */
    private static Optional<Byte> tryGetMk3ConfigField(Mk3HousekeepingProtocol housekeeper, int address) {
        return tryGetMk3Field(housekeeper, 0, address);
    }

    /**
     * Fields 6, 7 and 10 give major, minor and revision; each unreadable field becomes 0, so the
     * result is never empty and a fully unreadable device reports 0.0.0.
     */
    private Optional<Mk3Version> tryGetBootVersion(Mk3HousekeepingProtocol housekeeper) {
        Optional<Byte> major = tryGetMk3ConfigField(housekeeper, 6);
        Optional<Byte> minor = tryGetMk3ConfigField(housekeeper, 7);
        Optional<Byte> rev = tryGetMk3ConfigField(housekeeper, 10);
        return Optional.of(new Mk3Version(major.orElse((byte) 0),
                minor.orElse((byte) 0),
                rev.orElse((byte) 0).shortValue()));
    }

    /**
     * The Byte is unboxed for comparison, and (byte) -1 is how the 0xFF slot appears as a signed
     * byte.
     */
    private static boolean isValidCoprocessorId(Byte id) {
        return id != (byte) -1 && id != (byte) 0;
    }

    /**
     * Boxes each byte in array order so the map can be streamed and filtered.
     */
    private List<Byte> byteArrayToBoxedList(byte[] array) {
        List<Byte> ret = new ArrayList<>(array.length);
        for (byte b : array) {
            ret.add(b);
        }
        return ret;
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        // Each of the three readings is a 2-byte little-endian signed value at context 1
        // (addresses 0, 0x20 and 0x2), read separately so one failing read does not stop the
        // others.
        log("NativeController::GetVoltageInfo entry");
        VoltagesInfo info = new VoltagesInfo();
        try {
            byte[] targetVoltage = controller.getHouskeeper().get((byte) 1, (byte) 0, (byte) 2);
            // getShort(0) reads at absolute index 0, so {0x10, 0x0D} gives 0x0D10 = 3344.
            info.setVddSense(ByteBuffer.wrap(targetVoltage).order(ByteOrder.LITTLE_ENDIAN).getShort((byte) 0));
        } catch (Mk3ProtocolException e) {
            log("NativeController::GetVoltageInfo VTREF exit with exception + " + e.getMessage());
            // Integer.MIN_VALUE marks an unreadable value; only Mk3ProtocolException is caught, so
            // other controller exceptions still leave the method.
            info.setVddSense(Integer.MIN_VALUE);
        }
        try {
            byte[] supplyVoltage = controller.getHouskeeper().get((byte) 1, (byte) 0x20, (byte) 2);
            info.setTargetVpp(ByteBuffer.wrap(supplyVoltage).order(ByteOrder.LITTLE_ENDIAN).getShort((byte) 0));
        } catch (Mk3ProtocolException e) {
            log("NativeController::GetVoltageInfo TSUP exit with exception + " + e.getMessage());
            info.setTargetVpp(Integer.MIN_VALUE);
        }
        try {
            byte[] usbVoltage = controller.getHouskeeper().get((byte) 1, (byte) 0x2, (byte) 2);
            info.setVddVoltageSense(ByteBuffer.wrap(usbVoltage).order(ByteOrder.LITTLE_ENDIAN).getShort((byte) 0));
        } catch (Mk3ProtocolException e) {
            log("NativeController::GetVoltageInfo VUSB exit with exception + " + e.getMessage());
            info.setVddVoltageSense(Integer.MIN_VALUE);
        }
        log("NativeController::GetVoltageInfo exit");
        return info;
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        log("NativeController::GetTargetIDInfo entry");
        // The ID is read only when no operation is in progress and the interface is the concrete
        // ProgramInterface; otherwise the method returns null without touching the target.
        RI4ProgramInterface programInterface = controller.getProgramInterface();
        if (!programInterface.GetOperationStatus().isOperationInProgress() && programInterface instanceof ProgramInterface) {
            try {
                // beginOperations is paired with endOfOperations in the finally block, so the
                // operation is closed both on return and on exception.
                programInterface.beginOperations();
                TargetIDInfo targetIdInfo = ((ProgramInterface) programInterface).readTargetIdInfo();
                log(String.format("NativeController::GetTargetIDInfo exit device ID 0x%x", targetIdInfo.GetDeviceID()));
                return targetIdInfo;
            } catch (Mk3Avr8GenericProtocolException e) {
                log("NativeController::GetTargetIDInfo exit with exception " + e.getMessage());
                // An inaccessible chip returns null; any other protocol error propagates. The
                // operation is closed in every case.
                if (e.isChipInaccessibleError()) {
                    return null;
                }
                throw e;
            } finally {
                programInterface.endOfOperations();
            }
        }
        log("NativeController::GetTargetIDInfo exit with null");
        return null;
    }

    @Override
    public void SetPowerInfo(PowerInfo power) throws RI4ControllerException {
        VoltagesInfo voltages = GetVoltageInfo();
        if (voltages.getVddSense() < 50) {
            throw new RI4ControllerException(RI4EnumExceptions.PowerErrorNoPowerSource, Bundle.LowVoltage(voltages.getVddSense()));
        }
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
        // not implemented
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException {
        // not implemented
    }

    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType type, long startAddress, byte[] buffer) throws RI4ControllerException {
        log("NativeController::SendFirmareDownload entry");
        // Only coprocessor images are accepted; every other update type fails with a FatalError.
        if (RI4ConnectInterface.FWUpdateType.coprocessor.equals(type)) {
            coprocessorFirwmareDownload(startAddress, buffer);
            log("NativeController::SendFirmareDownload exit");
        } else {
            log("NativeController::SendFirmareDownload exit with NativeController_CanOnlyUpdateCoprocessorsInAppMode");
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NativeController_CanOnlyUpdateCoprocessorsInAppMode());
        }
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        // Sends the upgrade command, then waits 50 ms; a transport exception from the command is
        // logged and swallowed, so the method still returns normally.
        log("NativeController::EnterFirmwareUpgradeMode entry");
        try {
            controller.getHouskeeper().firmwareUpgrade();
            Thread.sleep(50);
        } catch (AvrDapTransport.AvrDapTransportException ex) {
            log("NativeController::EnterFirmwareUpgradeMode exit with (ignored) exception " + ex.getMessage());
        } catch (InterruptedException ex) {
            log("NativeController::EnterFirmwareUpgradeMode exit, interrupting, with exception " + ex.getMessage());
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        log("NativeController::EnterFirmwareUpgradeMode exit");
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        return null;
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void Disconnect(RI4ComInterface com) throws RI4ControllerException {
        // The passed interface is not used; teardown goes through controller.uninit().
        log("NativeController::Disconnect entry");
        controller.uninit();
        log("NativeController::Disconnect exit");
    }

    @Override
    public void SetCommunicationInterface(String interfaceName, long interfaceSpeed) throws RI4ControllerException {
        log("NativeController::SetCommunicationInterface entry");
        controller.setCommunicationInterface(interfaceName, interfaceSpeed);
        log("NativeController::SetCommunicationInterface exit");
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        firmwareInfo = info;
    }

    /**
     * Relies on SetUpdateFirmwareInfo having run, because the update ID and page size come from
     * firmwareInfo; only the low 8 bits of the update ID are kept, so 0x1A3 becomes 0xA3, and
     * startAddress is narrowed to int.
     */
    private void coprocessorFirwmareDownload(long startAddress, byte[] buffer) throws RI4ControllerException {
        log("NativeController::coprocessorFirwmareDownload entry");
        byte updateId = (byte) (firmwareInfo.getUpdateId() & 0xff);
        int pageSize = firmwareInfo.getPageSize();
        // With no coprocessor present this fails with a FatalError before any data is sent.
        Mk3CoprocessorProtocol coprocessor = controller.getCoProcessor().orElseThrow(() -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NoCoprocessorAvailable()));
        FirmwareUpdater updater = new CoProcessorFirmwareUpdater(coprocessor, updateId, pageSize, (int) startAddress, buffer);
        try {
            updater.update();
        } catch (RI4ControllerException e) {
            log("NativeController::coprocessorFirwmareDownload exit with exception " + e.getMessage());
            // Rewraps updater failures as FatalError, keeping the message and the original
            // exception as the cause.
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, e.getMessage(), e);
        }
        log("NativeController::coprocessorFirwmareDownload exit");
    }

}
