/*
 * Contract for results that expose their per-command entries as a Pm5CmdBase array.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public interface GetPm5CmdArray {
    public Pm5CmdBase[] getPm5CmdArray();
}
