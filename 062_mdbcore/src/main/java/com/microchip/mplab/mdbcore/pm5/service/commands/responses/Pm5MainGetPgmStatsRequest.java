/*
 * Main response pairing the programming-statistics request with inherited Pm5MainBase reporting.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetPgmStats;

public class Pm5MainGetPgmStatsRequest extends Pm5MainBase{
    public Pm5CommandGetPgmStats  request;
}
