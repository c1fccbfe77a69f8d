/*
 * Per-environment total and pass counts carried in ReturnCommandData.stats; all three fields are
 * package-private.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class DataStatistics {
    String environment;
    int total_count;
    int pass_count;
}
