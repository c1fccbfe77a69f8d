/*
 * Main response carrying the environment listing request over the inherited Pm5MainBase fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListPm5Envs;

public class Pm5MainListPm5EnvsRequest extends Pm5MainBase {
    public Pm5CommandListPm5Envs request;
}
