/*
 * Environment-info query carrying only serialNumbers, which stays null unless set, unlike the
 * empty-array default in CommandListImages.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetEnvInfo extends PaCommandBase {
    public String[] serialNumbers;
}
