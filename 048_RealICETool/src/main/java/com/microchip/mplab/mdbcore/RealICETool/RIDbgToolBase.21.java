package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class RIDbgToolBase 	extends Observable implements 
									ControlPointObserver, 
									ControlPointStoreObserver,
									DeviceTriggerObserver, 
									ME2TraceTestPatternProviderInterface {	

	protected RIDbgToolCommandInterface Commands;
	private RIResourceAssemblerInterface ResAssembler;

	protected RIDataInterface RIDataBase = null;
	protected RIFamilyBaseInterface DeviceFamily = null;
	
	protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";

	protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
	
	protected RIMessagesInterface BaseMessages;
	
	protected Converters Con;
	
	protected int MaxChunkSize = 614400; //600k read/program chunks
	
	protected boolean ProductionProgrammer = false;
	
	VATT Vatt = null;
	
	protected boolean FirstChunk = true;

	protected MemoryRangeHandler MRH = new MemoryRangeHandler();
	
	protected boolean ReadDevice(OpDescriptor ReadOptions, boolean CompoundOperation, boolean IgnoreConnectionType) throws MDBCommonToolException{
		
		boolean RetVal = true;
		int OldChunkSize = MaxChunkSize;
		FirstChunk = true;
		boolean LastTime = false;
		OpDescriptor OpDes;
		OpDescriptor LastOpDes = null;
		try{
			BaseMessages.GetRILogger().fine(EnterFunc + "ReadDevice()");
			// Integer.MAX_VALUE from the family means no override; any override lasts only for
			// this read, since both exit paths put the old size back.
			if(DeviceFamily.GetReadChunkSizeOverride() != Integer.MAX_VALUE){
				MaxChunkSize = DeviceFamily.GetReadChunkSizeOverride(); 
			}
			if(ReadOptions == null){
				if(IgnoreConnectionType || ProductionProgrammer){
					if(RIDataBase.GetAutoCalculateRange()){
						OpDes = SelectEntireDeviceForOperation();
					} else {
						OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
						SetMemoryRegionOptions(OpDes, false);
					}
				} else {
					OpDes = SelectEntireDeviceForOperation();
					// This flag is one-shot: it must be checked at the debug-read message and sent
					// by SendDebugOptions, which clears it, before the next read.
					RIDataBase.SetReadInDebugMode(true);
				}
			} else {
				OpDes = ReadOptions;
			}
			try {
				// MRH is initialised twice: once to build the region list, then again after
				// SetMemoryRegionOptions so the list reflects the chosen memories.
				if(ReadOptions == null && !RIDataBase.GetAutoCalculateRange()) {
					String MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
					if(!MemRangeErr.isEmpty()){
						throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);
					}
					//Get the selected memories to read
		    			OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
			    		SetMemoryRegionOptions(OpDes, false);
					//Refresh the memories list with those selections
					MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
					if(!MemRangeErr.isEmpty()){
						throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);
					}
				} else {
					//No region list to step through, so clear MRH
					MRH.Clear();
				}
				// In a compound operation the caller owns begin/end and the upload notifications,
				// so they are skipped here and in the finally block.
				if(!CompoundOperation){
					RetVal = BeginOperationAndClearPCOverride();
					if(RetVal) {
						Notify(ToolEvent.EVENTS.UPLOAD_START);
						OutputMessage("READING", true);
					}
				}
				if(RetVal) {
					if(RIDataBase.GetReadInDebugMode()){
						OutputMessage("DEBUG_READ_INFO");
					}
					SendDebugOptions();
					if(ProductionProgrammer) {
						DownloadProgramExec();
					}
					RetVal = SendBrackets(true);
					if(RetVal){
						// A copy is taken because OpDes is reassigned in the loop; when
						// GetNextRanges returns null, this copy drives one final pass.
						LastOpDes = OpDes.Clone();
						while(MRH.HasMoreRegions() || !LastTime){
							OpDes = GetNextRanges();
							if(OpDes == null) {
								LastTime = true;
								OpDes = LastOpDes;
							}
							String Areas;
							if(!(Areas = GetMemoryAreasDispalyString(OpDes)).isEmpty()){
								// The area header is printed only before any chunk has been sent;
								// FirstChunk turns false only once a chunk is actually issued.
								if(FirstChunk) {
									BaseMessages.KeyOutputStandardMessage("AREAS_TO_READ", true);
								}
								BaseMessages.OutputMessage(Areas, false);
							}
							OpDescriptor TempOpDes;
							while(((TempOpDes = GetNextChunk(OpDes, false)) != null)) {
								if(!TempOpDes.IgnoreOperation) {
									Commands.SetOpDescriptor(TempOpDes);
									FirstChunk = false;
									// Only a return of 1 counts as success; anything else logs the
									// failure details and aborts the whole read.
									if (Commands.ReadOpDescriptor() != 1){
										RetVal = false;
										CheckOpFailures();
										throw new RIExceptions();
									} else {
										ReadMemoryFromDebugger(TempOpDes);
									}
								
								}
							}
						}
					}
				}
			} catch(RIExceptions RIEx){
				OutputMessage(RIEx);
				BaseMessages.KeyOutputErrorMessage("FAILED_2_READ_DEVICE", false);
				RetVal = false;
				if(RIEx.GetMDBException() != null){
					throw RIEx.GetMDBException();
				}
			} finally {
				if(!CompoundOperation){
					EndOperation();
				}
				if(!RetVal) {
					DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
				} else if(!CompoundOperation) {
					OutputMessage("READ_COMPLETE");
				}
				if(!CompoundOperation) {
					Notify(ToolEvent.EVENTS.UPLOAD_DONE);
				}
			}
			BaseMessages.GetRILogger().fine(ExitFunc + "ReadDevice()");
		} catch(Throwable e) {
			// Every throwable ends here, including an MDB exception rethrown from the inner catch:
			// the chunk size is restored and RetVal is returned.
			MaxChunkSize = OldChunkSize;
			return RetVal;
		}
		MaxChunkSize = OldChunkSize;
		return RetVal;
	}	
	
	protected String GetMemoryAreasDispalyString(OpDescriptor OpDes) {
		String DisStr = "";
		if(OpDes != null) {
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm)) {
				// The memory's start address is added so the printed range is absolute rather than
				// an offset into that memory.
				int Offset = (int) RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
				String Temp = String.format(BaseMessages.GetString("START_AND_END_ADDR"), 
						OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm) + Offset, 
						OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm) + Offset);
				DisStr =  BaseMessages.GetString("PROGRAM_MEMORY") + ": " + Temp;
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm2)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				int Offset = (int) RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
				String Temp = String.format(BaseMessages.GetString("START_AND_END_ADDR"), OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2) + Offset, OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2) + Offset);
				DisStr += BaseMessages.GetString("PROGRAM_MEMORY") + ": " + Temp;
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.BootCfg)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("BOOT_CONFIG_MEMORY");
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Cfg)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("CONIFGURATION_MEMORY");
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Data)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				// The data label goes by precedence: flash, then data flash, otherwise EEDATA.
				if(RIDataBase.GetHasFlash()){
					DisStr += BaseMessages.GetString("FLASH_MEMORY");
				} else if(RIDataBase.GetHasDataFlash()){
					DisStr += BaseMessages.GetString("DATA_FLASH_MEMORY");
				} else {
					DisStr += BaseMessages.GetString("EEDATA_MEMORY");
				}
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Id)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				if(RIDataBase.GetUserIDisOTP()){
					DisStr += BaseMessages.GetString("USEROTP_MEMORY");
				} else { 
					DisStr += BaseMessages.GetString("USERID_MEMORY");
				}
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Test)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("TEST_MEMORY");
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Aux)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("AUX_MEM");
			}
		}
		return DisStr;
	}
	
	/**
	 * Writes the opcode of each enabled software breakpoint into the local program memory image,
	 * at the physical address when a VATT is set.
	 */
	protected void ReplaceLocalSWBPInstruction() {
		if(ResAssembler != null) {
			Collection<ControlPoint> BPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE, null);
			for(ControlPoint BP : BPs){
				int Instruction = Con.IntFlipEndian((int) BP.getSoftwareBreakpointOpCode());
				long Addr = BP.getBreakAddress();
				if(Vatt != null){
					Addr = Vatt.GetPhysicalAddress(Addr);
				}
				int Len = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_PGM);
				byte[] Buf = Con.IntToBuf(Instruction);
				SetMemoryContent(RIDataInterface.MemTypes.RI_PGM, Addr, Len, Buf, true);
			}
		}
	}
	
	/**
	 * Always returns true; a failed debug-mode check is ignored.
	 */
	protected boolean PostRead () {
		boolean Retval = true;
		
		try {
			IsTargetInDebugMode(true);
		} catch(RIExceptions E){
			
		}
		
		return Retval;
	}
	
	/**
	 * For each shadow entry, reads the word and forces all mask bits set (Shadowed) or cleared,
	 * stopping at the first failed read or write. Multi-byte words are endian-flipped between
	 * buffer and value.
	 */
	protected boolean SelectShadowedState(boolean Shadowed)throws RIExceptions{
		boolean RetVal = true;
		Map<Long, BitInfo> ShadowBits = RIDataBase.GetShadowBits();
		long Size = ShadowBits.size();
		int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_FILE);
		long Temp = 0;
		long OriginalVal = 0;
		boolean DoWrite = false;
		if(Size > 0) {
			byte[] Buf = new byte[BytesPerWord];
			Iterator it = ShadowBits.entrySet().iterator();
			while (it.hasNext() && RetVal){
				Map.Entry pairs = (Map.Entry)it.next();
				long Addr = (Long) pairs.getKey();
				BitInfo Info = (BitInfo)pairs.getValue();
				long Mask = Info.Mask;
				long Val = Info.SetVal;
				DoWrite = false;
				if(DeviceFamily.FileRegsAddrsMustBeVirtual()){
					Addr = Vatt.GetVirtualAddress(Addr);
				 }
				RetVal = Commands.ReadFileMem(Addr, BytesPerWord, Buf);
				if(RetVal) {
					switch(BytesPerWord) {
						case 1:
							 Temp = Buf[0];
							 break;
						case 2:
							 Temp = Con.BufToShort(Buf);
							 Temp = Con.ShortFlipEndian((short) Temp);
							 break;
						case 4:
							 Temp = Con.BufToInt(Buf);
							 Temp = Con.IntFlipEndian((int) Temp);
					}
					OriginalVal = Temp;
					Temp &= Mask;
					// Shadowed writes when the masked value differs from SetVal; unshadowed writes
					// when it equals it.
					if ((Shadowed && Temp != Val) || (!Shadowed && Temp == Val)){
						DoWrite = true;
						// Only the first original is kept, so repeated calls still restore the
						// value seen before any change, until the states are cleared.
						if (Info.RestoreVal == null){
							Info.RestoreVal = (int)OriginalVal;
						}
					}
					if(DoWrite){
						long SetVal;
						if(Shadowed){
							SetVal = OriginalVal | Mask;
						} else {
							SetVal = OriginalVal & ~Mask;
						}
						switch(BytesPerWord) {
						case 1:
							 Buf[0] = (byte) SetVal;
							 break;
						case 2:
							 Buf = Con.ShortToBuf(Con.ShortFlipEndian((short) SetVal));
							 break;
						case 4:
							 Buf = Con.IntToBuf(Con.IntFlipEndian((int) SetVal));
						}
						RetVal = Commands.WriteFileMem(Addr, BytesPerWord, Buf);

					}
				}
			}
		}
		return RetVal;
	}
	
	/**
	 * Drops saved originals so the next SelectShadowedState captures fresh ones.
	 */
	protected void ClearOutShadowedRestoreStates() {
		Map<Long, BitInfo> ShadowBits = RIDataBase.GetShadowBits();
		long Size = ShadowBits.size();
		if(ShadowBits != null){
			Iterator it = ShadowBits.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry pairs = (Map.Entry)it.next();
				BitInfo Info = (BitInfo)pairs.getValue();
				Info.RestoreVal = null;
			}
		}
	}
	
	/**
	 * Writes back every saved original and patches the caller's Data so it shows restored values,
	 * not shadowed ones.
	 */
	protected boolean RestoreShadowedState(long StartAddr, 
			   							   byte[] Data, 
			   							   long NumBytes,
			   							   Class MemoryType) 
									throws RIExceptions {
		boolean RetVal = true;
		Map<Long, BitInfo> ShadowBits = RIDataBase.GetShadowBits();
		long Size = ShadowBits.size();
		int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_FILE);
		int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_FILE);
		// For example, StartAddr 0x100, NumBytes 16, BytesPerAddr 2 gives EndAddr 0x11F.
		long EndAddr = StartAddr + (NumBytes * BytesPerAddr) - 1;
		byte[] Buf;
		if(Size > 0) {
			Buf = new byte[BytesPerWord];
			Iterator it = ShadowBits.entrySet().iterator();
			while (it.hasNext() && RetVal){
				Map.Entry pairs = (Map.Entry)it.next();
				BitInfo Info = (BitInfo)pairs.getValue();
				if (Info.RestoreVal != null){
					switch(BytesPerWord) {
						case 1:
							 Buf[0] = Info.RestoreVal.byteValue();
							 break;
						case 2:
							 Buf = Con.ShortToBuf(Con.ShortFlipEndian(Info.RestoreVal.shortValue()));
							 break;
						case 4:
							 Buf = Con.IntToBuf(Con.IntFlipEndian((int) Info.RestoreVal));
					}
					if(DeviceFamily.FileRegsAddrsMustBeVirtual()){
						RetVal = Commands.WriteFileMem(Vatt.GetVirtualAddress(Info.Address), BytesPerWord, Buf);
					} else {
						RetVal = Commands.WriteFileMem(Info.Address, BytesPerWord, Buf);
					}
					if((Info.Address >= StartAddr) && (Info.Address <= EndAddr)){
						// For example, address 0x104 with StartAddr 0x100 and BytesPerAddr 2 gives
						// index 8.
						int Index = (int)(Info.Address - StartAddr);
						Index *= BytesPerAddr;
						System.arraycopy(Buf, 0, Data, Index, BytesPerAddr);
					}
					// Cleared so the same word is not restored twice.
					Info.RestoreVal = null;
				}
			}
		}
		return RetVal;
	}
	
		
	protected boolean SendDebugOptions () throws RIExceptions {
		BaseMessages.GetRILogger().fine(EnterFunc + "SendDebugOptions()");
		boolean RetVal = true;
		DebugOptions DbgOptns = new DebugOptions();
		
		// FRC is requested only when the runtime clock rate is not fixed.
		if(RIDataBase.GetUseFRCInDebugMode() && !ResAssembler.RuntimeClockRateIsFixed()){
			DbgOptns.SetOption1Bit(0); //Use FRC when in debug mode
		}
		if(RIDataBase.GetReadInDebugMode()){ //reading memory in debug mode
			DbgOptns.SetOption1Bit(1);
		}
		RIDataBase.SetReadInDebugMode(false);
		
		Commands.SetDebugOptions(DbgOptns);
		
		BaseMessages.GetRILogger().fine(ExitFunc + "SendDebugOptions()");
		return RetVal;
	}
	
}
