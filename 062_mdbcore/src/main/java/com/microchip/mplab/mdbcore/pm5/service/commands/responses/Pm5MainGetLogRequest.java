/*
 * Main response carrying its log request alongside the inherited Pm5MainBase result fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetLog;

public class Pm5MainGetLogRequest  extends Pm5MainBase{
    public Pm5CommandGetLog request;
}
