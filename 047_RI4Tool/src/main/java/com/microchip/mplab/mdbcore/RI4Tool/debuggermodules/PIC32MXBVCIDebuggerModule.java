/*
 * Adds two 96-byte peripheral writes to the parent layout, one at CPCONBase and one 208 bytes
 * above it, and keeps them out of the parent's repacking. ArrangeDbgData hides them, lets the
 * parent repack the rest, appends them, and then restores the full MemWrites array.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class PIC32MXBVCIDebuggerModule extends PIC32MXDebuggerModule
{
    
	public PIC32MXBVCIDebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr)
																throws RIExceptions {
		super(data, assembly, MHandlr);
	}
	
    @Override
    protected void SetupMemWrites () 
    {
		// The parent builds its layout first, and the extras go after all of its entries, so the
		// parent's indexes stay valid.
		super.SetupMemWrites ();
		
        RI4MemoryWriteInfo NewWrites[] = new RI4MemoryWriteInfo[MemWrites.length + 2];
		
		int i;
		for (i = 0; i < MemWrites.length; i++)
			NewWrites[i] = MemWrites[i];

		NewWrites[i++] = new RI4MemoryWriteInfo(96, RI4DataInterface.RI4MemTypes.RI_PERIPH, CPCONBase);
		NewWrites[i] = new RI4MemoryWriteInfo(96, RI4DataInterface.RI4MemTypes.RI_PERIPH, CPDABaseOffset + CPCONBase);
		MemWrites = NewWrites;
	}
	
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData ()
    {
		// Remove the last two writes to re-use super.ArrangeDbgData ();
		RI4MemoryWriteInfo OrigWrites[] = MemWrites.clone ();
		// The parent sizes its result from MemWrites.length, so without this trim its array would
		// carry two extra unfilled slots.
		MemWrites = new RI4MemoryWriteInfo[OrigWrites.length - 2];
		int i;
		for (i = 0; i < MemWrites.length; i++)
			MemWrites[i] = OrigWrites[i];
		
		// re-use
		RI4MemoryWriteInfo Temp[] = super.ArrangeDbgData ();
		
		// append the extra writes back in
        RI4MemoryWriteInfo NewWrites[] = new RI4MemoryWriteInfo[Temp.length + 2];
		for (i = 0; i < Temp.length; i++)
			NewWrites[i] = Temp[i];
		
		// The appended entries are the original objects, not clones, and keep their full 96-byte
		// buffers.
		NewWrites[i++] = OrigWrites[OrigWrites.length - 2];
		NewWrites[i] = OrigWrites[OrigWrites.length - 1];
		MemWrites = OrigWrites.clone ();
		
		return NewWrites;
    }

	protected static final long CPDABaseOffset = 208L;
}
