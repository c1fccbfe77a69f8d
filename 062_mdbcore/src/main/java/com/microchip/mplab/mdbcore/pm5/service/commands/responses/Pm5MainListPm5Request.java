/*
 * Main response carrying its listing request over the inherited Pm5MainBase fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListPm5;

public class Pm5MainListPm5Request extends Pm5MainBase {
    public Pm5CommandListPm5 request;
}
