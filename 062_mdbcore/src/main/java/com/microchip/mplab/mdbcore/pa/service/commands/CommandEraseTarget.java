package com.microchip.mplab.mdbcore.pa.service.commands;

import com.microchip.mplab.mdbcore.pm5.service.commands.AdapterInfo;

/**
 * Carries the toolpack path and adapter list taken from a ListAdapters reply.
 */
public class CommandEraseTarget extends PaCommandBase {
    // values obtained from the ListAdapters command
    public String toolpack_path;
    public AdapterInfo[] adapters;
}
