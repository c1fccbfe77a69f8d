/*
 * Programs an AVR target over the generic AVR8 protocol. progModeEnter activates the physical in
 * programming session mode, stores the id it returns in physicalId, asks the protocol to enter
 * programming mode, and checks the device signature against the device file. Reads, writes and
 * erases turn a MemoryType into a protocol code; the flash and EEPROM codes depend on the device
 * architecture and the kind of physical. validateSignature reads physicalId, so it depends on
 * activate having run first. progModeLeave leaves programming mode and deactivates the physical.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.adapter;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.DeviceType;
import com.microchip.mplab.libs.atmelice.implementations.MemoryType;
import com.microchip.mplab.libs.atmelice.implementations.Range;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3DebugWireInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;

import java.util.Optional;

public class Mk3Avr8GenericProtocolProgrammingAdapter implements ProgrammingAdapter {

    private final Mk3Avr8GenericProtocol protocol;
    private final AvrToolsDeviceFileType atdf;
    private final Mk3PhysicalInterface physical;
    /**
     * Holds the id from the most recent activate call. It is empty until progModeEnter runs, and
     * validateSignature treats an empty id as a failed match.
     */
    private Optional<Long> physicalId = Optional.empty();

    public Mk3Avr8GenericProtocolProgrammingAdapter(Mk3PhysicalInterface physical, Mk3Avr8GenericProtocol avr8GenericProtocol, AvrToolsDeviceFileType atdf) {
        this.physical = physical;
        this.protocol = avr8GenericProtocol;
        this.atdf = atdf;
    }

    @Override
    public void progModeEnter() throws RI4ControllerException {
        // Activation comes first because it refreshes physicalId, which validateSignature reads. A
        // nonzero status below is thrown with its raw value.
        activate();
        int status = protocol.progModeEnter();
        if (status != 0) {
            throw new Mk3Avr8GenericProtocolException(status);
        }
        validateSignature();
    }

    @Override
    public void progModeEnterAndChiperase() throws RI4ControllerException {
        try {
            progModeEnter();
            chipErase();
        } catch (Mk3Avr8GenericProtocolException e) {
            // Only a chip-inaccessible protocol error falls back, whether it came from entering or
            // from erasing. Any other error propagates unchanged.
            if (!e.isChipInaccessibleError()) {
                throw e;
            }
            // The fallback does not activate again. It relies on the activation done inside the
            // earlier progModeEnter call, and it enters again without leaving first.
            enterProgModeWithChipErase();
            validateSignature();
        }
    }

    private void validateSignature() throws RI4ControllerException {
        DeviceQuery query = new DeviceQuery(atdf);
        Range signatureRange = query.getSignatureRange();
        // Reads with the same code that getMemtype uses for SIGNATURE, over the range the device
        // file gives.
        byte[] signatures = protocol.memoryRead((byte) -76, signatureRange.getStart(), signatureRange.getLength());
        boolean validSignature = query.checkSignatureWithRevision(signatures);
        // An empty id counts as no match. Either a signature that matches with revision or a
        // matching JTAG id is enough to pass.
        boolean validPhysicalId = physicalId.map(query::checkJtagId).orElse(false);

        if (!validSignature && !validPhysicalId) {
            // The message formats the first three bytes of the expected and the read signatures.
            // It uses an empty device name when the device file has none.
            byte[] expected = query.getSignatures();
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, String.format(Bundle.InvalidDeviceSignature(),
                    query.getDeviceName().orElse(""), expected[0], expected[1], expected[2], signatures[0], signatures[1], signatures[2]));
        }
    }

    private void enterProgModeWithChipErase() throws RI4ControllerException {
        // The option is set only for this entry and cleared again afterwards, so later entries do
        // not erase; it is cleared even when the entry fails.
        protocol.set((byte) 3, (byte) 7, true);
        try {
            if (protocol.progModeEnter() != 0) {
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.FailedToEnterProgrammingMode());
            }
        } finally {
            protocol.set((byte) 3, (byte) 7, false);
        }
    }

    @Override
    public void progModeLeave() throws RI4ControllerException {
        // Programming mode is left before the physical is deactivated, which reverses the order
        // used in progModeEnter.
        protocol.progModeLeave();
        physical.deactivate();
    }

    @Override
    public void chipErase() throws RI4ControllerException {
        // Page number is set to '0'. With erase mode CHIP_ERASE it doesn't matter...
        protocol.erase((byte) 0, 0);
    }

    public void erase(MemoryType type, int startAddress) throws RI4ControllerException {
        int mode = getEraseMode(type);
        protocol.erase((byte) mode, startAddress);
    }

    /**
     * Only flash, EEPROM and user signature have erase modes. Any other type throws
     * UnsupportedOperationException before the protocol is called.
     */
    private int getEraseMode(MemoryType type) {
        switch (type) {
            case FLASH:
                return 1;
            case EEPROM:
                return 3;
            case USER_SIGNATURE:
                return 7;
        }
        throw new UnsupportedOperationException(Bundle.MemoryTypeNotSupported(type.toString()));
    }

    private byte getMemtype(MemoryType type) {
        // A fresh query is built on each call. When the file has no device, the architecture is
        // the empty string, so both direct checks fail and the indirect codes are used.
        DeviceQuery query = new DeviceQuery(atdf);
        String architecture = query.getDevice().map(DeviceType::getArchitecture).orElse("");

        switch (type) {
            case FLASH:
                // The architecture is matched without regard to case. For example, "avr8x" gives
                // -64 for flash, while "AVR8" gives -80.
                if (canDoDirectFlashAccess(architecture)) {
                    return -64;
                } else {
                    return -80;
                }
            case EEPROM:
                if (canDoDirectEEPROMAccess(architecture)) {
                    return 34;
                } else {
                    return -79;
                }
            case SIGNATURE:
                return -76;
            case USER_SIGNATURE:
                return -59;
            case FUSE:
                return -78;
            case LOCK:
                return -77;
            case BOOT:
                return -63;
        }
        throw new UnsupportedOperationException(Bundle.MemoryTypeNotSupported(type.toString()));
    }

    protected static boolean canDoDirectFlashAccess(String architecture) {
        return architecture.equalsIgnoreCase("AVR8X") || architecture.equalsIgnoreCase("AVR8_XMEGA");
    }

    /**
     * A debugWIRE physical gets the direct EEPROM code whatever the architecture, while flash
     * still depends only on the architecture.
     */
    protected boolean canDoDirectEEPROMAccess(String architecture) {
        return canDoDirectFlashAccess(architecture) || physical instanceof Jtagice3DebugWireInterface;
    }

    @Override
    public void write(MemoryType memoryType, int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        // The code is resolved before any transfer, so an unsupported type fails without touching
        // the target. The count and data go to the protocol unchanged.
        byte memType = getMemtype(memoryType);
        protocol.memoryWrite(memType, startAddress, numBytes, data);
    }

    @Override
    public byte[] read(MemoryType memoryType, int startAddress, int numBytes) throws RI4ControllerException {
        byte memType = getMemtype(memoryType);
        return protocol.memoryRead(memType, startAddress, numBytes);
    }

    private Optional<Long> activate() throws RI4ControllerException {
        // Each call replaces the stored id with whatever the physical returns for a programming
        // session.
        physicalId = physical.activate(Mk3PhysicalInterface.SessionMode.PROGRAMMING);
        return physicalId;
    }

}
