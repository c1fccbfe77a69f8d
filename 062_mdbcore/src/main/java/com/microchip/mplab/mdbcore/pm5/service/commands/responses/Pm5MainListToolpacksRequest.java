/*
 * Main response paired with the toolpack listing request; reporting is inherited from Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListToolpacks;

public class Pm5MainListToolpacksRequest extends Pm5MainBase {
    public Pm5CommandListToolpacks request;
}
