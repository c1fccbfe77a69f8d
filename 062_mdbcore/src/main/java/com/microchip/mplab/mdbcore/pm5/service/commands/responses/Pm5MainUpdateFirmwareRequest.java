/*
 * Main response for a firmware update, keeping its request beside the inherited Pm5MainBase result
 * fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandUpdateFirmware;

public class Pm5MainUpdateFirmwareRequest extends Pm5MainBase {
    public Pm5CommandUpdateFirmware request;
}
