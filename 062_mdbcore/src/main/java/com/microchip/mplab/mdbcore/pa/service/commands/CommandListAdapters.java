package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Its reply supplies the toolpack path and adapters that later target commands reuse.
 */
public class CommandListAdapters extends PaCommandBase {
    // no values required
}
