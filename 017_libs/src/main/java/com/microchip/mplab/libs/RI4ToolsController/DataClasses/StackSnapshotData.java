package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A tiny holder for stack snapshot data.
 */
public class StackSnapshotData
{
	private ArrayList<Long> levels;
	private long programCounter;
	private long stackPointer;
	
	/**
	 * The levels are copied, so the caller's collection can change afterwards. A null collection
	 * throws NullPointerException.
	 */
	public StackSnapshotData( Collection<Long> stackLevels, long programCounter, long stackPointer)
	{
		this.levels = new ArrayList<Long>( stackLevels );
		this.programCounter = programCounter;
		this.stackPointer = stackPointer;
	}
	
	public Collection<Long> getLevels()
	{
		// copy the array to prevent this from changing.
		return new ArrayList<Long>( this.levels );
	}
	
	public long getPC()
	{
		return this.programCounter;
	}
	
	public long getStackPointer()
	{
		return this.stackPointer;
	}
}
