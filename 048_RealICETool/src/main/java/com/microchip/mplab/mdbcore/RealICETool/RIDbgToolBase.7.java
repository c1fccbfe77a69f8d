package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RIDbgToolBase extends Observable implements ControlPointObserver, 
ControlPointStoreObserver, DeviceTriggerObserver, 
ME2TraceTestPatternProviderInterface {
	protected RIDbgToolCommandInterface Commands;

	protected RIDataInterface RIDataBase = null;
	protected RIFamilyBaseInterface DeviceFamily = null;
	protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
	protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
	protected RIMessagesInterface BaseMessages;
	PhysicalMemory PgmMemory = null;
	PhysicalMemory CfgMemory = null;
	UsedMemoryUtil UsedMem = null;
	protected boolean ProductionProgrammer = false;
	protected boolean TargetDirty = true; // Assume this is true until something causes it to be false
	protected boolean InProgrammerToGo = false; 
	boolean KlugeFirstTime = true;
	protected boolean FirstChunk = true;
	protected MemoryRangeHandler MRH = new MemoryRangeHandler();
	protected PreserveMemRangeHandler PMRH = new PreserveMemRangeHandler();

	public boolean ProgramDevice2() throws MDBCommonToolException {

		BaseMessages.GetRILogger().fine(EnterFunc + "ProgramDevice()");
		boolean RetVal = false;
		OpDescriptor TempOpDes = null;
		OpDescriptor RangesOpDes = null;
		OpDescriptor LastOpDes = null;
		RIExceptions PgmException = null;
		String FailedStr = BaseMessages.GetString("FAILED_2_PGM_DEVICE");
		boolean BracketsSent = false;
		ConfigChecksResult Error = null;
		// Reset here and again after preserving, so the first chunk of the real programming pass
		// is seen as first.
		FirstChunk = true;
		boolean CalMemSent = false;
		boolean ProgrammingOccurred = false;
		boolean MadeItToProgramming = false;
		boolean FirstTime = true; // First time through the loop
		boolean LastTime = false;

		try {
			// check for write-locked target
			if(RIDataBase.getIsTargetWriteLocked()){
				BaseMessages.OutputErrorMessage(BaseMessages.GetString("WRITE_LOCK_WARNING"), false);
				// A write-locked target aborts before the operation begins, so nothing is sent and
				// the brackets are never opened.
				throw new RIExceptions(BaseMessages.GetString(""), RIExceptions.Type.MAJOR);
			}
			RetVal = BeginOperationAndClearPCOverride();
			if (RetVal) {
				if (!PreProgram())
					throw new RIExceptions("", RIExceptions.Type.MAJOR);

				Notify(ToolEvent.EVENTS.PROGRAM_START);
				BaseMessages.RaiseToolWindow();
				GetRuntimeToolSettings();

				if (RIDataBase.GetIsMasterDevice())
					SendDatabaseInfo(null);

				String MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
				if (!MemRangeErr.isEmpty())
					throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);

				// The debug executive is downloaded only in debug mode, never for a production
				// programmer.
				if (!ProductionProgrammer)
					DownloadDebugExec();

				if (SendPgmExecB4Program()) // send executable code down to jam
					DownloadProgramExec();

				// This opdescriptor is used to setup options for this session only
				OpDescriptor OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);

				SetMemoryRegionOptions(OpDes, true);
				MemRangeErr = PMRH.Init(RIDataBase, BaseMessages);
				if (!MemRangeErr.isEmpty())
					throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);

				OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
				SetMemoryRegionOptions(OpDes, true);
				PreserveMemoryRanges2();

				FirstChunk = true;

				// MRH is initialized a second time, after the preserve step; the chunk loop below
				// walks its regions from this state.
				MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
				if (!MemRangeErr.isEmpty())
					throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);

				// Option bit 0: erase before programming
				if (RIDataBase.GetEraseAllB4Pgming())
					OpDes.SetOptionBit(0);
				else
					OpDes.ClearOptionBit(0);

				// Only send the speed scalar if it won't cause confusion to the firmware
				if (OkToSendPgmSpeed()) {
					OpDes.SetProgramSpeed(RIDataBase.GetVariableSpeedPgmScalar());
				}

				// Option bit 12: do not erase auxiliary memory
				if ((RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_AUX) != 0) && RIDataBase.GetDoNotEraseAuxMem())
					OpDes.SetOptionBit(12);
				else
					OpDes.ClearOptionBit(12);

				if (!CheckForSSPConflicts(OpDes)) {
					if (SetupProgrammerToGo(OpDes)) {
						if (RetVal = SendBrackets(true)) {
							// Option bit 3 is set only when calibration memory has already gone
							// out up front.
							OpDes.ClearOptionBit(3);
							// Send the calibration memory up front when the operation is chunked
							if (NeedToChunkify(OpDes) && RIDataBase.GetProgramCalMem()) {
								CalMemSent = true;
								SendCalMem();
								OpDes.SetOptionBit(3); 
							}

							int FirstTimeOptions = OpDes.GetOptions();
							// LastOpDes holds what remains to be programmed once the individual ranges are done
							LastOpDes = OpDes.Clone();

							
							// The remainder carries no options, so erase and the other first-time
							// bits are not repeated on it.
							LastOpDes.SetOptions(0);

							boolean spaceflag = true; // For display stuff
							while (true) {
								// The loop ends only after every region is used up and the
								// LastOpDes remainder has been sent.
								if (!MRH.HasMoreRegions() && LastTime) {
									DeviceFamily.DelayBetweenPgmAndPostPgm(RIDataBase.GetSubFamily());

									// Individual config bit download and program
									if (RetVal && DeviceFamily.VerifyCFGsOnPCAfterProgram())
										RetVal = BlankCheckVerifyConfigsOnPC(false);
									else if ((RetVal) && RIDataBase.GetSendIndividualConfigWords() && !InProgrammerToGo) {

										ArrayList<MemoryRegion> MR = null;
										// Configs are programmed when always-program is set, in
										// debug mode, or when a production image actually uses
										// config memory; the used ranges are only fetched in that
										// last case.
										if (RIDataBase.GetAlwaysProgramConfigs() || !ProductionProgrammer
												|| ((MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class)) != null && MR.size() > 0)) {
											ProgrammingOccurred = true;
											if (!DeviceFamily.IgnoreCfgBits(ProductionProgrammer, "Program"))
												SendIndividualConfigWords();
											if (!ProductionProgrammer) {
												// In debug mode, send the CFG memory down to the emulator so it has
												// the up-to-date shadow data.
												TempOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
												// Region mask 128 selects CFG memory alone for the
												// shadow update.
												TempOpDes.SetRegions(128);
												if (Commands.SetOpDescriptor(TempOpDes) != 1) {
													RetVal = false;
												} else {
													RetVal = SendProgramCommand();
												}
											}
										}
									}
									if (RetVal) {
										FailedStr = BaseMessages.GetString("PROGRAM_COMPLETE");
										PostProgram();
									}
									break;
								}// !hasMoreRegions && lastTime

								// An FBoot region in the remainder is sent first as its own
								// descriptor carrying the first-time options, then removed from
								// LastOpDes so it is not sent again.
								if ((LastOpDes.GetRegions() & 0x40000) == 0x40000) {
									// If FBoot appears in LastOpDesc, we have to set up the Opdesc manually
									OpDes = new OpDescriptor(LastOpDes.GetFirmwareVersion());
									OpDes.SetRegions(0x40000);
									OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, LastOpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot));
									OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, LastOpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot));
									OpDes.SetOptions(FirstTimeOptions);
									LastOpDes.ClearRegionBit(0x40000);
									LastOpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, 0);
									LastOpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, 0);
									// Cleared so the first-time options are attached to one
									// descriptor only.
									FirstTimeOptions = 0;
								} else {
									OpDes = GetNextRanges();
									if (OpDes == null) {
										// With no ranges left, the remainder in LastOpDes becomes
										// the final descriptor.
										LastTime = true; // If there are no more ranges to chunk, don't try to chunk much of anything
										OpDes = LastOpDes; // Set us up to do the remainder of Last
									}
									if (FirstTime) {
										OpDes.SetOptions(FirstTimeOptions); // Now add back in the options

										// Now the display stuff
										if ((OpDes.GetOptions() & 1) == 1) { // Erase option is set
											OutputMessage("ERASING_DEVICE", true);
											spaceflag = false;
										}
										OutputMessage("PROGRAMMING", true);
										BaseMessages.KeyOutputStandardMessage("AREAS_TO_PROGRAM", true);
									}

									String Areas;
									if (!(Areas = GetMemoryAreasDispalyString(OpDes)).isEmpty())
										BaseMessages.OutputMessage(Areas, false);
								}

								BracketsSent = true;
								while (RetVal && (TempOpDes = GetNextChunk(OpDes, false)) != null) {
									// FBoot chunks leave FirstTime set, so the erase and area
									// headers still print for the first ordinary range.
									if ((TempOpDes.GetRegions() & 0x40000) != 0x40000)
										FirstTime = false;
									MadeItToProgramming = true;
									if (TempOpDes.GetRegions() != 0)
										ProgrammingOccurred = true;
									if (!TempOpDes.IgnoreOperation) {
										RetVal = SendMemory(TempOpDes);
										if (RetVal) {
											// If this is the last time, and the last chunk, then notify the emulator.  Otherwise
											// don't
											if (LastTime) {
												// Check if this is really the last chunk
												OpDescriptor CheckForLastChunk = OpDes.Clone();
												if (GetNextChunk(CheckForLastChunk, false) == null)
													TempOpDes.SetOptionBit(13); // This is the last chunk
											}
											if (Commands.SetOpDescriptor(TempOpDes) != 1) {
												RetVal = false;
											} else {
												// FirstChunk is cleared only once the emulator has
												// accepted a descriptor.
												FirstChunk = false; // No longer the first time thru this.
											}
											// Send the Cal memory unless it was already sent up front
											if (RIDataBase.GetProgramCalMem() && !CalMemSent)
												SendCalMem();
										}
										// In Programmer-To-Go mode chunks are only stored; no
										// program command is issued.
										if (RetVal && !InProgrammerToGo)
											RetVal = SendProgramCommand();
									}
								}
							}
						}
					} else
						RetVal = false;
				} else
					RetVal = false;
			}

		} catch (RIExceptions RIEx) {
			BaseMessages.OutputErrorMessage(FailedStr, false);
			// The exception is held until cleanup and the PROGRAM_DONE notice have run, then
			// reported below.
			PgmException = RIEx;
			RetVal = false;
		} // Catch
		finally {
			try {
				// The closing bracket goes out only if the chunk loop was reached; failures before
				// that point skip it and Programmer-To-Go entry.
				if (BracketsSent && SendBrackets(false)) {
					EnterProgramToGo();
				}
			} catch (RIExceptions RIEx) {
				OutputMessage(RIEx);
				RetVal = false;
			} catch (Exception Ex) {
				RetVal = false;
			}

			// Done whether or not programming succeeded
			if (!ProductionProgrammer)
				InvalidateSWBPs();

			EndOperation();

			Notify(ToolEvent.EVENTS.PROGRAM_DONE);

			if (PgmException != null) {
				OutputMessage(PgmException);
				if (PgmException.HasMDBException()) {
					// Only a wrapped MDB exception is rethrown; any other failure just returns
					// false.
					throw (PgmException.GetMDBException());
				}
			} else if (!RetVal) {
				BaseMessages.OutputErrorMessage(FailedStr, false);
				DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
			} else {
				// Did we make it to programming?  If so, it's safe to print "Program complete."
				if (MadeItToProgramming) {
					if (ProgrammingOccurred)
						OutputMessage("PROGRAM_COMPLETE");
					else
						OutputMessage("NO_PROGRAMMING_ATTEMPTED");
				}
				// TargetDirty is cleared only on a clean run; every failure leaves it set.
				TargetDirty = false; // Ran cleanly  ergo, our target is clean
			}
			if (InProgrammerToGo)
				OutputMessage("IN_PGM_TO_GO_MODE", true);
		}

		BaseMessages.GetRILogger().fine(ExitFunc + "ProgramDevice()");

		return RetVal;
	}// ProgramDevice2

	/**
	 * Returns null once MRH has no regions left. A program region that fits neither panel returns
	 * a descriptor with no region bits.
	 */
	protected OpDescriptor GetNextRanges() {
		int Region = 0;
		OpDescriptor OpDes = null;

		if (MRH.HasMoreRegions()) {
			OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
			MemoryRegion MR;
			if ((MR = MRH.GetNextRegion(ProgramMemory.class)) != null) {
				Pair<Long, Long> Range1 = new Pair<Long, Long>(RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM),
						RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM));
				Pair<Long, Long> Range2 = null;
				if (RIDataBase.IsInDualPanelMode())
					Range2 = new Pair<Long, Long>(RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2), RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM2));

				// The region must lie wholly inside one panel; a region that straddles the
				// boundary sets no bit.
				if (MR.getAddressStart() >= Range1.first && MR.getAddressEnd() <= Range1.second) {
					Region = OpDes.GetRegions();
					Region |= 1;
					OpDes.SetRegions(Region);
					long AbsStart = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
					// Addresses are sent as offsets from the start of the memory, e.g. start
					// 0x1000 and region 0x1200..0x13FF give 0x200..0x3FF.
					OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, (int) (MR.getAddressStart() - AbsStart));
					OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int) (MR.getAddressEnd() - AbsStart));
				} else if (Range2 != null && MR.getAddressStart() >= Range2.first && MR.getAddressEnd() <= Range2.second) {
					Region = OpDes.GetRegions();
					Region |= 0x1000000;
					OpDes.SetRegions(Region);
					long AbsStart = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
					OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2, (int) (MR.getAddressStart() - AbsStart));
					OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2, (int) (MR.getAddressEnd() - AbsStart));
				}

			}// if pgm
			else if ((MR = MRH.GetNextRegion(EEData.class)) != null) {
				Region = OpDes.GetRegions();
				Region |= 2;
				OpDes.SetRegions(Region);
				long AbsStart = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE);
				OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, (int) (MR.getAddressStart() - AbsStart));
				OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, (int) (MR.getAddressEnd() - AbsStart));
			}// if Data
		}// hasmoreregions

		return OpDes;
	}

	protected void SendCalMem() throws RIExceptions {
		String ErrorMsg = BaseMessages.GetString("CAL_WARNING");

		// The calibration word is written only if the dialog returns 0.
		if (BaseMessages.RaiseDialog(20, "", "CAL_WARNING", ErrorMsg) == 0)
			try {
				// The calibration value sits at the last program address; only its low 16 bits are
				// sent.
				int Val = (int) PgmMemory.ReadWord(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM));
				if (Commands.SetCalMem((Val & 0xFFFF)) <= 0)
					throw new RIExceptions("", RIExceptions.Type.MAJOR);

			} catch (RIExceptions RIEx) {
				String ErrStr = BaseMessages.GetString("CANT_WRITE_CAL_MEM");
				ErrStr = ErrStr + "\n" + RIEx.GetMajorException();
				BaseMessages.OutputErrorMessage(ErrStr, KlugeFirstTime);

				// The error has already been shown, so the rethrow carries an empty message.
				throw new RIExceptions("", RIExceptions.Type.MAJOR);
			}

	}

	/**
	 * Sends each required config word with its mask and blank value, one command per word.
	 */
	protected void SendIndividualConfigWords() throws RIExceptions {
		BaseMessages.GetRILogger().fine(EnterFunc + "SendIndividualConfigWords()");

		int CfgWordSize = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);
		byte[] Buf = new byte[4];
		boolean FirstTime = true;
		int Flags = 0;

		// A zero config word size sends nothing.
		if (CfgWordSize > 0) {
			Iterator ReqIt = RIDataBase.GetReqCfgBitsInfo().entrySet().iterator();
			Iterator BlankIt = RIDataBase.GetInitValCfgBitsInfo().entrySet().iterator();

			// The required map and the initial-value map are walked in step, so both must iterate
			// in the same address order. Pairing stops when either runs out.
			for (int i = 0; i < RIDataBase.GetReqCfgBitsInfo().size(); i++) {
				if (ReqIt != null && ReqIt.hasNext() && BlankIt.hasNext()) {
					Map.Entry Entry1 = (Map.Entry) ReqIt.next();
					long Addr = (Long) Entry1.getKey();
					long Mask = (Long) Entry1.getValue();
					Entry1 = (Map.Entry) BlankIt.next();
					Long BlankVal = (Long) Entry1.getValue();
					Long MemVal = CfgMemory.ReadWord(Addr); 

					// Flag 1 marks the first word, flag 2 the last one
					if (FirstTime) {
						FirstTime = false;
						Flags |= 1;
					}

					// With a single entry, both flags are set, giving 3.
					if (i == RIDataBase.GetReqCfgBitsInfo().size() - 1)
						Flags |= 2;

					if ((Commands.SendSingleCfgWord((int) Addr, (int) MemVal.longValue(), (int) Mask, (int) BlankVal.longValue(), Flags)) <= 0)
						throw new RIExceptions("", RIExceptions.Type.MAJOR);

					// Reset so the first and last flags apply only to their own word.
					Flags = 0;
				}
			}
		}

		BaseMessages.GetRILogger().fine(ExitFunc + "SendIndividualConfigWords()");
	}
}
