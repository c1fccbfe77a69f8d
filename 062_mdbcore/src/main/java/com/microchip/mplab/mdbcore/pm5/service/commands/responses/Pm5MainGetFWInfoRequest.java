/*
 * Main response carrying its firmware-info request alongside the inherited Pm5MainBase fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetFWInfo;

public class Pm5MainGetFWInfoRequest extends Pm5MainBase {
    public Pm5CommandGetFWInfo request;
}
