/*
 * Main response for an environment transfer, keeping its request next to the inherited Pm5MainBase
 * result fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandTransferEnvironmentPm5;

public class Pm5MainTransferEnvironmentPm5Request extends Pm5MainBase {
    public Pm5CommandTransferEnvironmentPm5 request;
}
