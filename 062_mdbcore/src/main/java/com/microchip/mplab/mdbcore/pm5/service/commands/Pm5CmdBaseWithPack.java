/*
 * Command base that adds a toolpack path and an array of adapter descriptions to the inherited
 * command_id.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CmdBaseWithPack extends Pm5CommandBase {
    public String toolpack_path;
    public AdapterInfo[] adapters;
}
