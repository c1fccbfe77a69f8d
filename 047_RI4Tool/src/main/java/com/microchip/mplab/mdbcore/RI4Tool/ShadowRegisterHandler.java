package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.Iterator;
import java.util.Map;

/**
 * Sets and restores shadow bits in file registers around runtime breakpoints, keeping each
 * register's value from before the change in BitInfo.RestoreVal.
 */
public class ShadowRegisterHandler {

	////////////////////////////////////////////////////////////
	// CLASS VARIABLES
	////////////////////////////////////////////////////////////
	protected 				Map<Long, BitInfo>	                ShadowBits;

	protected 				RI4DebugInterface	                DebugInt;

	protected 				RI4DataInterface	                Data;

	protected 				RIMessagesInterface	                Msgs;

	protected RI4FamilyInterface Family;

	protected VATT Vatt;
	
	// These are used in functions that are in common with subclasses.  It's so that the subclasses will
	//  output the correct function name when something in this class writes to output.
	protected String EnterFunc   = "ENTERING: com.microchip.mplab.mdbcore.RI4Tool.ShadowRegisterHandler.";
	protected String ExitFunc    = "EXITING: com.microchip.mplab.mdbcore.RI4Tool.ShadowRegisterHandler.";

	RI4ControllerExceptionHandler RI4ExHandler;

	////////////////////////////////////////////////////////////
	// CLASS METHODS
	////////////////////////////////////////////////////////////
	public ShadowRegisterHandler(RI4DebugInterface RI4Debug, RI4DataInterface RData) throws RIExceptions {
		Data        = RData;
		ShadowBits  = RData.GetShadowBits();
		DebugInt    = RI4Debug;
		Msgs        = RData.GetRIMessages();
		RI4ExHandler = RData.GetRI4ExHandler();
		Family = RData.GetFamily();
		Vatt = RData.GetAssembly().getLookup().lookup(VATT.class);
	}

	///	PROTECTED FUNCTIONS
	protected void SelectShadowedState(boolean Shadowed) throws RIExceptions{
		boolean RetVal	            = true;

		MPLABLogger.mplog.finer(EnterFunc + "SelectShadowedState(boolean)" );

		long				StartAddr;
		Long			    EndAddr;
		BitInfo			    Info;
		long				Mask;
		long				Val;
		long				SetVal;
		long			    Size	            = ShadowBits.size();
		long				Temp	            = 0;
		byte[]				Buf;
		long				OriginalVal         = 0;

		boolean				DoWrite	            = false;
		int						BytesPerWord = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_FILE);
		int						BytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_FILE);
		try{
			if(Size > 0)
			{
				// Read each row so that any unshadowed bits will be restored - this may not be a good idea
				//   if the user has written a value to a non-shadowed bit since halt
				// Worst case is this is what the user wanted (if they wrote a value before RTBPs)

				Buf = new byte[BytesPerWord];
				Iterator it = ShadowBits.entrySet().iterator();
				while(it.hasNext() && (RetVal == true))
				{
					Map.Entry pairs = (Map.Entry)it.next();

					StartAddr   = (Long)pairs.getKey();
					// One word spans BytesPerWord / BytesPerAddr addresses. For example, with 2
					// bytes per word and 1 per address, the end is StartAddr + 1.
					EndAddr     = StartAddr + BytesPerWord / BytesPerAddr - 1;
					Info        = (BitInfo)pairs.getValue();
					Mask        = Info.Mask;
					Val	        = Info.SetVal;
					DoWrite     = false;

					// Some families require virtual addresses for file registers, so both ends are
					// translated.
					if (Family.FileRegsAddrsMustBeVirtual()) {
						StartAddr = Vatt.GetVirtualAddress(StartAddr);
						EndAddr = Vatt.GetVirtualAddress(EndAddr);
					}

					if((RetVal = DebugInt.DebugReadTargetMemory(MemoryTypes.Type.FileRegs, StartAddr, EndAddr, Buf)))     // Read whole row to make dealing with fractional words easier
					{
						switch(BytesPerWord)
						{
							case 1:
								Temp = Buf[0];
								break;
							case 2:
								// cast to short and flip
								Temp = Con.BufToShort(Buf);
								// The word is read as a short, then its byte order is swapped
								// before masking.
								Temp = Con.ShortFlipEndian((short)Temp);
								break;
							case 4:
								Temp = Con.BufToInt(Buf);
								Temp = Con.IntFlipEndian((int)Temp);
								break;
						}

						OriginalVal = Temp;
						Temp &= Mask;

						// If the bits aren't set like we want them then mark for writing
						if(((Shadowed == true)  && (Temp != Val)) || ((Shadowed == false) && (Temp == Val)))
						{
							DoWrite = true;
							// Leave the restore value untouched if already set
							// But if it's not set set it to the current value
							if(Info.RestoreVal == null)
							{
								Info.RestoreVal    = (int)(OriginalVal);
							}
						}
					}

					if(DoWrite == true)
					{
						if(Shadowed == true)
						{
							// All mask bits are forced to 1 or to 0. The word is rebuilt from the
							// full value just read, so bits outside the mask are written back
							// unchanged.
							SetVal = OriginalVal | Mask;
						}
						else
						{
							SetVal = OriginalVal & (~Mask);
						}

						switch(BytesPerWord)
						{
							case 1:
								Buf[0] = (byte)SetVal; // the downcast takes the lowest byte of the number
								break;
							case 2:
								Buf = Con.ShortToBuf(Con.ShortFlipEndian((short)SetVal));
								break;
							case 4:
								Buf = Con.IntToBuf(Con.IntFlipEndian((int)SetVal));
								break;
						}
						RetVal = DebugInt.DebugWriteTargetMemory(MemoryTypes.Type.FileRegs, StartAddr, EndAddr, Buf);
					}    // End if(DoWrite = true)
				}    // End while
			}
		} catch (RI4ControllerException RI4Ex) {
			// A controller exception is handed to the handler and does not set RetVal false, so no
			// RIExceptions follows from it here.
			RI4ExHandler.HandleControllerException(RI4Ex);
		}

		if(RetVal == false)
		{
			throw new RIExceptions(Msgs.GetString("FAILED_SETTING_SHADOWS"), RIExceptions.Type.MAJOR);
		}
		MPLABLogger.mplog.fine(ExitFunc + "SelectShadowedState(boolean)");
	}

	protected void ClearOutShadowedRestoreStates()
	{
		BitInfo				Info;
		MPLABLogger.mplog.finer(EnterFunc + "ClearOutShadowedRestoreStates()");
		long			    Size = ShadowBits.size();

		// Size is read above before this null check, so a null map fails earlier.
		if (ShadowBits != null)
		{
			Iterator it = ShadowBits.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry pairs = (Map.Entry)it.next();
				Info            = (BitInfo)pairs.getValue();
				Info.RestoreVal = null;
			}
		}
		MPLABLogger.mplog.finer(ExitFunc + "ClearOutShadowedRestoreStates()");
	}
	
	protected void RestoreShadowedState(long StartAddr, byte[] Data, long NumBytes) throws RIExceptions
	{
		BitInfo				Info;
		boolean				RetVal                  = true;
		MPLABLogger.mplog.finer(EnterFunc + "RestoreShadowedState(long, byte[], long)" );

		long				Size                    = ShadowBits.size();
		int						BytesPerWord = this.Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_FILE);
		int						BytesPerAddr = this.Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_FILE);
		// For example, 4 bytes with 2 bytes per address gives EndAddr = StartAddr + 1.
		long				EndAddr                 = StartAddr + (NumBytes / BytesPerAddr) - 1;
		long				EndAddrOffset			= BytesPerWord / BytesPerAddr - 1; // If bytes per word = 2 and bytes per address = 1, the last address to write would be StartAddr + 1

		if(Size > 0)
		{
			byte[]	Buf;
			// Scan the ShadowBits to restore the shadowed state of the target
			// If the same row is listed more than once it's ok - it will just be written more than once
			Buf = new byte[BytesPerWord];
			Iterator it = ShadowBits.entrySet().iterator();
			while(it.hasNext() && (RetVal == true))
			{
				Map.Entry pairs = (Map.Entry)it.next();
				Info            = (BitInfo)pairs.getValue();

				// Ok go ahead and restore the value.
				if(Info.RestoreVal != null)
				{
                    switch(BytesPerWord)
                    {
                        case 1:
                            Buf[0] = Info.RestoreVal.byteValue();
                            break;
                        case 2:
                            Buf = Con.ShortToBuf(Con.ShortFlipEndian(Info.RestoreVal.shortValue()));
                            break;
                        case 4:
                            Buf = Con.IntToBuf(Con.IntFlipEndian(Info.RestoreVal));
                            break;
                    }
                    try{
                        Long SAddr = Info.Address;
                        Long EAddr = Info.Address + EndAddrOffset;
                        if (Family.FileRegsAddrsMustBeVirtual()) {
                            SAddr = Vatt.GetVirtualAddress(Info.Address);
                            EAddr = Vatt.GetVirtualAddress(Info.Address + EndAddrOffset);
                        }
                        RetVal  = DebugInt.DebugWriteTargetMemory(MemoryTypes.Type.FileRegs, SAddr, EAddr, Buf);
                    } catch (RI4ControllerException RI4Ex) {
                        RI4ExHandler.HandleControllerException(RI4Ex);
                    }

					// Some of the addresses may not be numerically sequential
					// So I'll check each shadow restore value against the read data range
					// If it's inside the read range we need to update the read data buffer as well
					if ((Info.Address >= StartAddr) && (Info.Address <= EndAddr))
					{
						int Index = (int)(Info.Address - StartAddr);
						// Now multiply the index by the bytes per address so we can find the right spot in the data array
						Index *= BytesPerAddr;
						// Only the first BytesPerAddr bytes of the restored word are copied into
						// the buffer.
						System.arraycopy(Buf, 0, Data, Index, BytesPerAddr);
					}
					// Cleared even if the write failed, so each saved value is restored at most
					// once.
					Info.RestoreVal = null;
				}							
			}    // End loop
		}

		if(RetVal == false)
		{
			throw new RIExceptions(Msgs.GetString("FAILED_SETTING_SHADOWS"), RIExceptions.Type.MAJOR);
		}

		MPLABLogger.mplog.finer(ExitFunc + "RestoreShadowedState(long, byte[], long)");
	}
	
	Converters							Con = new Converters();
}
