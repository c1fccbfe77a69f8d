/*
 * Chooses the CommandBuilder for a tool type: pa gets a PaCommandBuilderProvider, and every other
 * value gets a Pm5CommandBuilderProvider, each built on the caller's defines map.
 */
package com.microchip.mplab.mdbcore.pm5.service;

import com.microchip.mplab.mdbcore.pa.service.PaCommandBuilderProvider;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;

import java.util.Map;

public class CommandBuilderFactory {

    public static CommandBuilder getCommandBuilder(Pm5ToolBase.toolType toolName, Map<String , String> defines) {

        if(toolName.equals(Pm5ToolBase.toolType.pa))
            return new PaCommandBuilderProvider(defines);
        else
            return new Pm5CommandBuilderProvider(defines);
    }

}
