/*
 * Main response for an environment deletion, keeping the originating request alongside the
 * inherited result fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandDeleteEnvironment;

public class Pm5MainDeleteEnvironmentRequest extends Pm5MainBase{
    public Pm5CommandDeleteEnvironment request;
}
