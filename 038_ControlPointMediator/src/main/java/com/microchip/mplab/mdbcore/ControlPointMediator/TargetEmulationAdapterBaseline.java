/*
 * Uses the 16F adapter's two-register, single-slot breakpoint programming unchanged.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class TargetEmulationAdapterBaseline extends TargetEmulationAdapter16F 
{
}
