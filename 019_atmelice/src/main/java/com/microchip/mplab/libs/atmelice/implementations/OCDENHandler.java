/*
 * Enables, or later restores, the on-chip debug enable bit in the target's high fuse byte, taking
 * the bit mask and fuse address from the device description. set() enters programming mode, reads
 * the fuse and writes it only when the bit must change. unset() undoes that change only if this
 * handler made it, and both leave programming mode in a finally block. When attaching, the fuse is
 * never written, and a disabled debug bit makes the attach fail.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.BitfieldInstanceType;
import com.microchip.mplab.libs.atmelice.implementations.protocol.BlockingMk3Avr8GenericProtocol;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.Optional;

public class OCDENHandler {

    /**
     * True only after this handler wrote the fuse to enable debugging, so unset() leaves alone a
     * fuse it found already enabled.
     */
    private boolean turnedOnOCDN = false;
    private final MPLABLogger logger = MPLABLogger.getLogger(OCDENHandler.class.getName());
    private final BlockingMk3Avr8GenericProtocol avr8generic;
    private final DeviceQuery query;
    private final boolean isAttaching;

    OCDENHandler(BlockingMk3Avr8GenericProtocol avr8generic, AvrToolsDeviceFileType atdf, boolean isAttaching) {
        this.avr8generic = avr8generic;
        this.query = new DeviceQuery(atdf);
        this.isAttaching = isAttaching;
    }

    public boolean isAttaching() {
        return isAttaching;
    }

    /**
     * Enters programming mode but never leaves it; callers do that in finally. If the device file
     * lacks the OCDEN bitfield or the HIGH register, nothing is read or written.
     */
    private void setOCDEN(boolean enable) throws RI4ControllerException {
        avr8generic.progModeEnter();
        Optional<BitfieldInstanceType> ocden = query.getBitfield("FUSE", "FUSE", "HIGH", "OCDEN");
        Optional<Long> offset = query.getRegisterAddress("FUSE", "FUSE", "HIGH");
        if (ocden.isPresent() && offset.isPresent()) {
            int offsetInt = offset.get().intValue();
            // 0xB2: fuse memory type
            byte[] fuses = avr8generic.memoryRead((byte) 0xB2, offsetInt, 1);
            byte fuse = fuses[0];
            byte mask = Integer.decode(ocden.get().getMask()).byteValue();
            // The bit is active-low and counts as enabled when cleared: with fuse 0x99 and mask
            // 0x80 the bit is set, so debugging is off.
            boolean isEnabled = (fuse & mask) == 0;
            // Writes only when starting a session and the state differs. When attaching, the fuse
            // must already be enabled, otherwise attaching is refused.
            if (!this.isAttaching() && (isEnabled != enable)) {
                // Clears the masked bit, then sets it again only when disabling; enabling 0x99
                // with mask 0x80 writes 0x19.
                byte fuseWithoutOCDN = (byte) (fuse & ~mask);
                byte onlyOCDN = enable ? (byte) 0 : mask;
                byte newFuse = (byte) (fuseWithoutOCDN | onlyOCDN);
                avr8generic.memoryWrite((byte) 0xB2, offsetInt, 1, new byte[]{newFuse});
                // Records the direction of the last write, so a disabling write resets the flag to
                // false.
                this.turnedOnOCDN = enable;
                logger.finest("Setting OCDEN");
            } else if (this.isAttaching() && isEnabled) {
                logger.finest("Not setting OCDEN, already set and we're attaching");
            } else if (this.isAttaching()) {
                throw new CannotAttachException();
            }
        }

    }

    public void set() throws RI4ControllerException {
        logger.finest("Setting OCDEN");
        try {
            setOCDEN(true);
        } finally {
            avr8generic.progModeLeave();
        }
    }

    public void unset() throws RI4ControllerException {
        // Skipped when this handler did not enable the fuse, so programming mode is then neither
        // entered nor left.
        if (turnedOnOCDN) {
            try {
                logger.finest("Unsetting OCDEN");
                setOCDEN(false);
            } finally {
                avr8generic.progModeLeave();
            }
        } else {
            logger.finest("Not unsetting OCDEN, we did not set it");
        }
    }

    private static class CannotAttachException extends RI4ControllerException {

        CannotAttachException() {
            super(RI4EnumExceptions.Abort, Bundle.CannotAttach());
        }
    }

}
