/*
 * Main response for a toolpack switch, keeping its request beside the inherited Pm5MainBase result
 * fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandSwitchToolpack;

public class Pm5MainSwitchToolpackRequest extends Pm5MainBase {
    public Pm5CommandSwitchToolpack request;
}
