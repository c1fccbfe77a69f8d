/*
 * Main response for an environment transfer request, keeping that request next to the inherited
 * Pm5MainBase result fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandTransferEnvironment;

public class Pm5MainTransferEnvironmentRequest extends Pm5MainBase {
    public Pm5CommandTransferEnvironment request;
}
