/*
 * Plain holder for trace setup values filled by its only constructor; FLPEnabled is the one field
 * the constructor leaves at its false default.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class TraceSetupInfo
{
	public TraceSetupInfo(boolean Enable, long Start, long Stop, boolean TriggerStart)
	{
		Enabled = Enable;
		StartAddr = Start;
		StopAddr = Stop;
		IsStartTrigger = TriggerStart;
	}
	public boolean Enabled = false;
	public long StartAddr = Long.MAX_VALUE;
	public long StopAddr = Long.MAX_VALUE;
	public boolean IsStartTrigger = false;
	public boolean FLPEnabled = false;
}
