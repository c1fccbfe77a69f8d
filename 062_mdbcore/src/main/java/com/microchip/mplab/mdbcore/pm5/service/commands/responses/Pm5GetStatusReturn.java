/*
 * Extends CommandReturnBase with the status request it answers, held in a public field.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pa.service.commands.CommandReturnBase;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetStatus;

public class Pm5GetStatusReturn extends CommandReturnBase {
    public Pm5CommandGetStatus request;
}
