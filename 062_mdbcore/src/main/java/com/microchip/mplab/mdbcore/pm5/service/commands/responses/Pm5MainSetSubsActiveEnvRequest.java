/*
 * Main response for setting the active sub-environment, keeping its request beside the inherited
 * result fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandSetSubsActiveEnv;

public class Pm5MainSetSubsActiveEnvRequest extends Pm5MainBase {
    public Pm5CommandSetSubsActiveEnv request;
}
