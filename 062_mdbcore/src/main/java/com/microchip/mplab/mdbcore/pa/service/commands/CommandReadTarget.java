package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Uses AdapterReadInfo rather than AdapterInfo so each adapter carries an output path.
 */
public class CommandReadTarget extends PaCommandBase {
    // values obtained from the ListAdapters command
    public String toolpack_path;
    public AdapterReadInfo[] adapters;
}
