/*
 * Main response carrying the sub-firmware-info request; results are reported through Pm5MainBase
 * methods.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetSubsFWInfo;

public class Pm5MainGetSubsFWInfoRequest extends Pm5MainBase {
    public Pm5CommandGetSubsFWInfo request;
}
