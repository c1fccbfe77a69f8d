/*
 * Plain data holder for two tool pack name strings.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5Toolpack {
    public String pm5_tool_pack;
    public String adapter_tool_pack;
}
