package com.microchip.mplab.mdbcore.RI4Tool;

import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.*;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Power;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.SFR;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.BackupCfgsHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.BootConfigDataHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DataBoundaryHelper;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RI4Data implements RI4DataInterface {

	protected Assembly Asmbly;
	protected RIMessagesInterface Msgs;
	protected String DevName;

	protected MemData[] MemoryData;

	protected xPIC ExPic;
	boolean SupportsDualPanelMode = false;
	boolean InDualPanelMode = false;

	protected boolean HasStackMem = false;
	protected long OriginalPgmMemStartAddr;
    protected long OriginalPgmMemEndAddr;
	protected boolean HasFlashMem = false;
	protected boolean HasDataFlashMem = false;
	
	protected boolean UserIDIsOTP = false;
	
	protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
	protected Map<Long, BitInfo> ShadowBits = new HashMap<Long, BitInfo>();

	protected FieldVal DevIdInfo;
	protected ArrayList<FieldVal> SlaveBKBugBits = new ArrayList<FieldVal>();

	protected Map<Long, String> IdRevisions = new TreeMap<Long, String>();  // These were collected from the .pic files
	boolean HasRevisionId = false;

	protected boolean SupportsHighVoltageMclr = false;
	protected float DefaultVDDVoltage = 0;
	protected float VddMin = Float.MAX_VALUE;
	protected float VddMax = Float.MAX_VALUE;
	protected boolean HighVoltagePart = false;
	protected int NumHWBps = 1;
	protected float ToolPowerLevel = 0;

	boolean HasVPPFirst = false;

	protected RI4FamilyInterface Family;
	protected FamilyDefinitions.Family xPICFamily;
	protected FamilyDefinitions.SubFamily sFamily;
	protected String controllerProgrammerType = "";

	protected boolean UseLVP = false;
	protected boolean CanUseLVP = false;

	protected DeviceInfo DevInfo = new DeviceInfo();

	protected boolean HasWormMemory = false;
	protected long WormStartAddr;
	protected long WormEndAddr;

	protected float LVPThreshold = 0;
	protected int EraseLatches = 0;
	protected String EEDataMemRangeString = "";
	protected String DataFlashMemRangeString = "";

	boolean NumBPsInvalid = false;

	boolean IsSlave = false;
	boolean IsMaster = false;

	ArrayList<FieldVal> writeLockInfo = null;
	protected boolean getDualPanelRangesTheNewWay = false;
	protected List<RangeOffset> programmingRangeOffsets = new ArrayList<RangeOffset>();
	protected Map<Long, Pair<Long, String>> cfgBackups = null;

	/**
	 * Fills MemoryData, the device info and the flags from the device description. It assumes
	 * ExPic, Asmbly, Family, Msgs, xPICFamily and MemoryData were set before the call.
	 */
	protected void GetDeviceInfo() throws RIExceptions {
		try {
			// Every memory type starts as not existing, so any type not found below is reported as
			// absent.
			MemInfo[] MIs = new MemInfo[MemoryTypes.Type.values().length];
			for (int x = 0; x < MIs.length; x++) {
				MIs[x] = new MemInfo();
				MIs[x].setExists(false);
			}

			xPIC PI = ExPic;
			MemoryModel PgmMemory = (MemoryModel) Asmbly.getLookup().lookup(ProgramMemory.class);
			xMemoryPartition MP, TempPartition = null;
			Pair<Long, Long> range = null;
			int Iters = 0;
			ComponentMemory PgmMem = null;
			ComponentMemory AuxMem = null;
			long AuxMemResetVectorSize = 0;
			xMemTraits MemT = PI.getMemTraits();
			MemT.getConfigWORMWordTraits();
			xMemTraits.WordTraits CFGTraits = MemT.getConfigFuseWordTraits();
			xMemTraits.WordTraits TestTraits = MemT.getTestWordTraits();
			xMemTraits.WordTraits UserIDTraits = MemT.getUserIDWordTraits();
			xMemTraits.WordTraits UserOTPTraits = MemT.getUserOTPWordTraits();
			xMemTraits.WordTraits EETraits = MemT.getEEDataWordTraits();
			xMemTraits.WordTraits PgmTraits = MemT.getCodeWordTraits();
			xMemTraits.WordTraits GPRTraits = MemT.getFileRegsWordTraits();
			xMemTraits.WordTraits NMMRTraits = MemT.getNMMRWordTraits();
			xMemTraits.WordTraits FlashTraits = MemT.getFlashDataWordTraits();
			xMemTraits.WordTraits EmulTraits = MemT.getEmulRegsWordTraits();
			xMemTraits.WordTraits DataFlashTraits = MemT.getDataFlashWordTraits();
			xMemTraits.WordTraits CalTraits = MemT.getCalDataWordTraits();
			xMemTraits.WordTraits PeriphTraits = MemT.getPeriphWordTraits();
			xMemTraits.WordTraits uniqueIdTraits = MemT.getUniqueIDWordTraits();
			xMemTraits.WordTraits cfgOtpTraits = MemT.getConfigFuseOTPWordTraits();
			XMLHelpers XMH = new XMLHelpers();
			HelpfulMethods HM = new HelpfulMethods();
			DataBoundaryHelper dbh = new DataBoundaryHelper(Family);

			IsSlave = PI.isSlaveCore();
			if (!PI.getSlaveCoreNames().isEmpty()) {
				IsMaster = true;
			}

			sFamily = PI.getSubFamily();

			if (!PI.getIDOntoPartition().isEmpty()) {
				SupportsDualPanelMode = true;
			}

			if (PI.getMemTraits().hasHWStack()) {
				HasStackMem = true;
			}

			GetBuildInfo();

			// Get Program Memory
			if (InDualPanelMode) {
				MP = PI.getIDOntoPartition().get("first");
			} else {
				MP = PI.getIDOntoPartition().get("only");
				if (MP == null) {
					MP = PI.getMainPartition();
				}

				// Component memories are only walked when the partition reports a nonzero aux code
				// end and a program memory model is present. The first component is program
				// memory, the second is aux memory, and the third only supplies a reset vector
				// size of its size minus one.
				if (PgmMemory != null && MP.getAuxCodeRange().second != 0) {
					Iterator MemIter = PgmMemory.GetComponentMemories().iterator();
					while (MemIter.hasNext()) {
						++Iters;
						ComponentMemory Temp = (ComponentMemory) MemIter.next();
						if (Iters == 1) {
							PgmMem = Temp;
						}

						if (Iters == 2) {
							AuxMem = Temp;
						}

						if (Iters == 3) {
							AuxMemResetVectorSize = Temp.Size() - 1;
						}
					}
				}
			}

			// WORM memory
			if (HasWormMemory = MP.hasWORM()) {
				range = MP.getWORMHoleRange();
				WormStartAddr = range.first;
				// Range ends from the partition are exclusive, so one is subtracted to store an
				// inclusive end address. The same convention holds for most ranges below.
				WormEndAddr = range.second - 1;
			}

			range = getPGMMemDataRange(MP, MIs);
			// A missing range or one whose end is zero leaves program memory unset, and every
			// later region that copies its geometry or boundary then sees the default values.
			if (range != null && range.second != 0) {
				MemoryData[RI_PGM.ordinal()].StartAddress = range.first;
				OriginalPgmMemStartAddr = range.first;
				MemoryData[RI_PGM.ordinal()].EndAddress = range.second - 1;
				OriginalPgmMemEndAddr = range.second - 1;
				long wordSize = Family.getWordSize(PgmTraits.getWordSize());
				MemoryData[RI_PGM.ordinal()].bytesPerWord = (byte) wordSize;
				long addrInc = Family.getAddrInc(PgmTraits.getAddrInc());
				MemoryData[RI_PGM.ordinal()].AddrInc = (int) addrInc;
				// bytesPerAddr is the word size divided by the address increment; a 4-byte word
				// stepping 2 addresses per word gives 2 bytes per address. Integer division
				// truncates, so a word size not divisible by the increment loses its remainder.
				MemoryData[RI_PGM.ordinal()].bytesPerAddr = (byte) (wordSize / addrInc);
				long startAddr = Family.getStartAddr(MemoryData[RI_PGM.ordinal()].StartAddress);
				MemoryData[RI_PGM.ordinal()].StartAddress = startAddr;
				long endAddr = Family.getEndAddr(MemoryData[RI_PGM.ordinal()].EndAddress);
				MemoryData[RI_PGM.ordinal()].EndAddress = endAddr;
				MemoryData[RI_PGM.ordinal()].PgmBoundary = dbh.determinePgmMemBoundary(PI, MP, Msgs.GetString("NO_PGM_MEM_BOUNDARY"));
				
				EraseLatches = determineEraseBoundary(PI, MP);
				
				// Program boundary and erase latches are forced to the larger of the two, so after
				// this step both hold the same value before each gets its own family adjustment.
				if (EraseLatches > MemoryData[RI_PGM.ordinal()].PgmBoundary) {
					MemoryData[RI_PGM.ordinal()].PgmBoundary = EraseLatches;
				} else if (MemoryData[RI_PGM.ordinal()].PgmBoundary > EraseLatches) {
					EraseLatches = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				}

				// The family adjustment runs after the two values have been equalised, so it may
				// pull them apart again for a given device name and programmer type.
				MemoryData[RI_PGM.ordinal()].PgmBoundary = Family.getAdjustedPgmMemBoundary(DevName, MemoryData[RI_PGM.ordinal()].PgmBoundary, controllerProgrammerType);
				EraseLatches = Family.getAdjustedPgmMemEraseBoundary(DevName, EraseLatches, controllerProgrammerType);

				MemoryData[RI_PGM.ordinal()].FriendlyName = Msgs.GetString("PROGRAM_MEMORY");
				MIs[MemoryTypes.Type.Pgm.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setStartAddr(MemoryData[RI_PGM.ordinal()].StartAddress);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setEndAddr(MemoryData[RI_PGM.ordinal()].EndAddress);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setWidthProgram(MemoryData[RI_PGM.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setMask((int) PgmTraits.getImplMask());

				String Val = XMH.GetNodeAttributeText("/PIC/ArchDef/MemTraits/", "edc:wordinit", PI);
				if (Val == null) {
					// Fall back to the wordinit value stored in CodeMemTraits
					Val = XMH.GetNodeAttributeText("/PIC/ArchDef/MemTraits/CodeMemTraits", "edc:wordinit", PI);
				}
				if (Val != null) {
					// The first two characters are dropped on the assumption that the text has a
					// "0x" prefix; a value without that prefix loses two real digits or fails to
					// parse, and the failure aborts the whole method.
					MemoryData[RI_PGM.ordinal()].BlankValue = Long.parseLong(Val.substring(2), 16);
					MIs[MemoryTypes.Type.Pgm.ordinal()].setBlankValue((int) MemoryData[RI_PGM.ordinal()].BlankValue);
				}

				if (AuxMem != null) {
					long BaseAddr, Bytes;
					BaseAddr = AuxMem.BaseAddress();
					Bytes = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
					MemoryData[RI_AUX.ordinal()].StartAddress = BaseAddr;
					// The aux end address turns the component size from bytes into addresses with
					// bytesPerAddr and then adds the reset vector size; with base 0x7FC000, size
					// 0x1000, 2 bytes per address and no reset vector, the end is 0x7FC7FF.
					MemoryData[RI_AUX.ordinal()].EndAddress = BaseAddr + (AuxMem.Size() / Bytes) + AuxMemResetVectorSize - 1;

					BaseAddr = MemoryData[RI_PGM.ordinal()].StartAddress;
					// When an aux component exists, the program end address is recomputed from the
					// first component's size, replacing the family-adjusted end set above; the
					// original end address follows the same value.
					OriginalPgmMemEndAddr = BaseAddr + (PgmMem.Size() / Bytes) - 1;
					MemoryData[RI_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;

					MemoryData[RI_AUX.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
					MemoryData[RI_AUX.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
					MemoryData[RI_AUX.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				}

				// Second program panel in dual panel mode
				if (InDualPanelMode) {
					if (getDualPanelRangesTheNewWay) {
						// Both ways of finding the second panel range must give an exclusive end,
						// because one is subtracted below.
						range = PI.getProgramSubSpaceRangeByID("second");
					} else {
						MP = PI.getIDOntoPartition().get("second");
						range = MP.getInstRange();
					}

					MemoryData[RI_PGM2.ordinal()].StartAddress = range.first;
					MemoryData[RI_PGM2.ordinal()].EndAddress = range.second - 1;
					// The second panel takes its word size and address increment straight from the
					// traits, without the family's getWordSize and getAddrInc conversion used for
					// the first panel.
					MemoryData[RI_PGM2.ordinal()].bytesPerWord = (byte) PgmTraits.getWordSize();
					MemoryData[RI_PGM2.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
					MemoryData[RI_PGM2.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();
					MemoryData[RI_PGM2.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
					MemoryData[RI_PGM2.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
					MemoryData[RI_PGM2.ordinal()].FriendlyName = Msgs.GetString("PROGRAM_MEMORY");
					MemoryData[RI_PGM2.ordinal()].type = RI_PGM2;
				}
			}

			// From here on MP is the main partition no matter which partition program memory came
			// from, except where the config section picks a partition again.
			MP = PI.getMainPartition();

			if (MP.hasICSPWriteInhibitMemory()) {
				
				writeLockInfo = new ArrayList<FieldVal>();
				// The lock range end is the exclusive end minus one program word, so it names the
				// start of the last word; with end 0x2000 and 2-byte words the value is 0x1FFE.
				// This reads program memory's word size, so it is zero when program memory was
				// never filled in.
				int bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				Pair<Long, Long> writeInhibitRange = MP.getICSPWriteInhibitRange();
				writeLockInfo.add(new FieldVal(0x6D63L, -1L, writeInhibitRange.first));
				writeLockInfo.add(new FieldVal(0x6870L, -1L, 
						writeInhibitRange.second - bytesPerWord));
			}
			
			// Get Calibration Memory
			if (MP.hasCalibrationMemory()) {
				if (CalTraits != null) {
					range = MP.getCalibrationRange();
					MemoryData[RI_CAL.ordinal()].StartAddress = range.first;
					MemoryData[RI_CAL.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_CAL.ordinal()].bytesPerWord = (byte) CalTraits.getWordSize();
					MemoryData[RI_CAL.ordinal()].bytesPerAddr = (byte) (CalTraits.getWordSize() / CalTraits.getAddrInc());
					MemoryData[RI_CAL.ordinal()].AddrInc = (int) CalTraits.getAddrInc();

					MIs[MemoryTypes.Type.Calibration.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setStartAddr(MemoryData[RI_CAL.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setEndAddr(MemoryData[RI_CAL.ordinal()].EndAddress);
					// Calibration reports the program memory row size, not a boundary of its own.
					MIs[MemoryTypes.Type.Calibration.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setWidthProgram(MemoryData[RI_CAL.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setAddrInc(MemoryData[RI_CAL.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setMask((int) CalTraits.getImplMask());
				}
			}

			// RWW (Read While Write) region
			if (MP.getIDOntoRegion().get("RWW") != null) {
				Node rwwNode = MP.getIDOntoRegion().get("RWW");
				Region rwwRegion = new Region(rwwNode);
				MemoryData[RI_RWW.ordinal()].StartAddress = rwwRegion.getBeginAddr();
				MemoryData[RI_RWW.ordinal()].EndAddress = rwwRegion.getEndAddr() - 1;
				MemoryData[RI_RWW.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_RWW.ordinal()].AddrInc = MemoryData[RI_PGM.ordinal()].AddrInc;
				MemoryData[RI_RWW.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_RWW.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_RWW.ordinal()].FriendlyName = Msgs.GetString("RWW_MEMORY");
				MemoryData[RI_RWW.ordinal()].SelectedPgmStartAddress = MemoryData[RI_RWW.ordinal()].StartAddress;
				MemoryData[RI_RWW.ordinal()].SelectedPgmEndAddress = MemoryData[RI_RWW.ordinal()].EndAddress;

				MIs[MemoryTypes.Type.RWW.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.RWW.ordinal()].setStartAddr(MemoryData[RI_RWW.ordinal()].StartAddress);
				MIs[MemoryTypes.Type.RWW.ordinal()].setEndAddr(MemoryData[RI_RWW.ordinal()].EndAddress);
				MIs[MemoryTypes.Type.RWW.ordinal()].setRowSize(MemoryData[RI_RWW.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.RWW.ordinal()].setWidthProgram(MemoryData[RI_RWW.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.RWW.ordinal()].setAddrInc(MemoryData[RI_RWW.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.RWW.ordinal()].setMask((int) PgmTraits.getImplMask());
			}

			if (MP.hasEEData()) {
				if (EETraits != null) {
					Node eeT = PI.walk(PI.getDoc(), "/PIC/ArchDef/MemTraits/EEDataMemTraits");
					long mOffset = 0;
					if (eeT != null) {
						NamedNodeMap atts = eeT.getAttributes();
						if (atts != null) {
							for (int y = 0; y < atts.getLength(); y++) {
								Node attr = atts.item(y);
								String name = attr.getNodeName();

								// Only the first attribute whose name contains "magicoffset" is
								// used. Its value is lower-cased, any "0x" is removed and the rest
								// is read as hex into an int, so values above the int range throw.
								if (name.contains("magicoffset")) {
									String val = attr.getNodeValue().toLowerCase();
									val = val.replace("0x", "");
									mOffset = Integer.parseInt(val, 16);
									break;
								}
							}
						}
					}

					// The EE range comes from the magic EE data range, while the magic offset
					// itself is only passed on in the memory info.
					range = MP.getMagicEEDataRange();
					MemoryData[RI_EE.ordinal()].StartAddress = range.first;
					MemoryData[RI_EE.ordinal()].EndAddress = range.second - 1;
					EEDataMemRangeString = String.format("%x-%x", range.first, range.second - 1);
					MemoryData[RI_EE.ordinal()].bytesPerWord = (byte) EETraits.getWordSize();
					MemoryData[RI_EE.ordinal()].bytesPerAddr = (byte) (EETraits.getWordSize() / EETraits.getAddrInc());
					MemoryData[RI_EE.ordinal()].AddrInc = (int) EETraits.getAddrInc();
					MemoryData[RI_EE.ordinal()].SelectedPgmStartAddress = MemoryData[RI_EE.ordinal()].StartAddress;
					MemoryData[RI_EE.ordinal()].SelectedPgmEndAddress = MemoryData[RI_EE.ordinal()].EndAddress;
					MemoryData[RI_EE.ordinal()].FriendlyName = Msgs.GetString("EEDATA_MEMORY");
					MemoryData[RI_EE.ordinal()].BlankValue = EETraits.getInitValue();
					MemoryData[RI_EE.ordinal()].type = RI4MemTypes.RI_EE;
					// EE data and data flash both take their row size from the EE data latch
					// count.
					MemoryData[RI_EE.ordinal()].PgmBoundary = (int) PI.getProgramming().getEedataLatches();

					MIs[MemoryTypes.Type.EEData.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.EEData.ordinal()].setStartAddr(MemoryData[RI_EE.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.EEData.ordinal()].setEndAddr(MemoryData[RI_EE.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.EEData.ordinal()].setRowSize(MemoryData[RI_EE.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.EEData.ordinal()].setWidthProgram(MemoryData[RI_EE.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.EEData.ordinal()].setAddrInc(MemoryData[RI_EE.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.EEData.ordinal()].setMask((int) EETraits.getImplMask());
					MIs[MemoryTypes.Type.EEData.ordinal()].setMagicOffset(mOffset);
					MIs[MemoryTypes.Type.EEData.ordinal()].setBlankValue((int) MemoryData[RI_EE.ordinal()].BlankValue);
				}
			}

			// Get flash data memory if present
			if (MP.hasFlashData()) {
				if (FlashTraits != null) {
					range = MP.getFlashDataRange();
					MemoryData[RI_FLASH_DATA.ordinal()].StartAddress = range.first;
					MemoryData[RI_FLASH_DATA.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_FLASH_DATA.ordinal()].bytesPerAddr = (byte) (FlashTraits.getWordSize() / FlashTraits.getAddrInc());
					MemoryData[RI_FLASH_DATA.ordinal()].bytesPerWord = (byte) FlashTraits.getWordSize();
					MemoryData[RI_FLASH_DATA.ordinal()].AddrInc = (int) FlashTraits.getAddrInc();
					MemoryData[RI_FLASH_DATA.ordinal()].SelectedPgmStartAddress = MemoryData[RI_FLASH_DATA.ordinal()].StartAddress;
					MemoryData[RI_FLASH_DATA.ordinal()].SelectedPgmEndAddress = MemoryData[RI_FLASH_DATA.ordinal()].EndAddress;
					MemoryData[RI_FLASH_DATA.ordinal()].FriendlyName = Msgs.GetString("FLASH_DATA_MEMORY");
					MemoryData[RI_FLASH_DATA.ordinal()].BlankValue = FlashTraits.getInitValue();
					MemoryData[RI_FLASH_DATA.ordinal()].type = RI4MemTypes.RI_FLASH_DATA;

					HasFlashMem = true;

					MIs[MemoryTypes.Type.FlashData.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setStartAddr(MemoryData[RI_FLASH_DATA.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setEndAddr(MemoryData[RI_FLASH_DATA.ordinal()].EndAddress);
					// Flash data sets no PgmBoundary here, so the reported row size is whatever
					// the MemData already held.
					MIs[MemoryTypes.Type.FlashData.ordinal()].setRowSize(MemoryData[RI_FLASH_DATA.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setWidthProgram(MemoryData[RI_FLASH_DATA.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setAddrInc(MemoryData[RI_FLASH_DATA.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setMask((int) FlashTraits.getImplMask());
					MIs[MemoryTypes.Type.FlashData.ordinal()].setBlankValue((int) MemoryData[RI_FLASH_DATA.ordinal()].BlankValue);
				}
			}

			if (MP.hasDataFlashSpace()) {
				if (DataFlashTraits != null) {
					range = MP.getDataFlashSpaceRange();
					MemoryData[RI_DATA_FLASH.ordinal()].StartAddress = range.first;
					MemoryData[RI_DATA_FLASH.ordinal()].EndAddress = range.second - 1;
					DataFlashMemRangeString = String.format("%x-%x", range.first, range.second - 1);
					MemoryData[RI_DATA_FLASH.ordinal()].bytesPerAddr = (byte) (DataFlashTraits.getWordSize() / DataFlashTraits.getAddrInc());
					MemoryData[RI_DATA_FLASH.ordinal()].bytesPerWord = (byte) DataFlashTraits.getWordSize();
					MemoryData[RI_DATA_FLASH.ordinal()].AddrInc = (int) DataFlashTraits.getAddrInc();
					MemoryData[RI_DATA_FLASH.ordinal()].SelectedPgmStartAddress = MemoryData[RI_DATA_FLASH.ordinal()].StartAddress;
					MemoryData[RI_DATA_FLASH.ordinal()].SelectedPgmEndAddress = MemoryData[RI_DATA_FLASH.ordinal()].EndAddress;
					MemoryData[RI_DATA_FLASH.ordinal()].FriendlyName = Msgs.GetString("DATA_FLASH_MEMORY");
					MemoryData[RI_DATA_FLASH.ordinal()].BlankValue = DataFlashTraits.getInitValue();
					MemoryData[RI_DATA_FLASH.ordinal()].PgmBoundary = (int) PI.getProgramming().getEedataLatches();
					MemoryData[RI_DATA_FLASH.ordinal()].type = RI4MemTypes.RI_DATA_FLASH;

					HasDataFlashMem = true;

					MIs[MemoryTypes.Type.DataFlash.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setStartAddr(MemoryData[RI_DATA_FLASH.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setEndAddr(MemoryData[RI_DATA_FLASH.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setRowSize(MemoryData[RI_DATA_FLASH.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setWidthProgram(MemoryData[RI_DATA_FLASH.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setAddrInc(MemoryData[RI_DATA_FLASH.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setMask((int) DataFlashTraits.getImplMask());
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setBlankValue((int) MemoryData[RI_DATA_FLASH.ordinal()].BlankValue);
				}
			}

			range = null;
			MemData M = MemoryData[RI_USERID.ordinal()];
			// Only the first user ID region decides whether user ID is OTP.
			boolean isUserIDOtp = MP.hasUserID() && MP.getUserIDRegions().get(0).isOTP();

			if (MP.hasUserID() && UserIDTraits != null && !isUserIDOtp) {
				Region userId = MP.getUserIDRegions().get(0);

				// Two or more regions are merged into one range from the start of the first to the
				// end of the second; any regions after the second are ignored, and so is any gap
				// between the first two.
				if (MP.getUserIDRegions().size() == 1) {
					range = new Pair<Long, Long>(userId.getRealBeginAddr(), userId.getRealEndAddr());

				} else {
					Region userId1 = MP.getUserIDRegions().get(1);
					range = new Pair<Long, Long>(userId.getRealBeginAddr(), userId1.getRealEndAddr());
				}
			} else if (MP.hasUserOTP() || isUserIDOtp) { // User ID located in OTP memory
				if (MP.hasUserOTP()) {
					range = MP.getUserOTPRange();
					UserIDTraits = UserOTPTraits;
				} else { // User ID is OTP
					Region userId = MP.getUserIDRegions().get(0);
					range = range = new Pair<Long, Long>(userId.getRealBeginAddr(), userId.getRealEndAddr());
				}

				UserIDIsOTP = true;
				M = MemoryData[RI_USEROTP.ordinal()];
			}

			// Get User ID memory
			if (range != null && UserIDTraits != null) {
				M.StartAddress = range.first;
				M.EndAddress = range.second - 1;
				M.bytesPerAddr = (byte) (UserIDTraits.getWordSize() / UserIDTraits.getAddrInc());
				M.bytesPerWord = (byte) UserIDTraits.getWordSize();
				M.AddrInc = (int) UserIDTraits.getAddrInc();
				M.SelectedPgmStartAddress = M.StartAddress;
				M.SelectedPgmEndAddress = M.EndAddress;
				M.FriendlyName = Msgs.GetString("USERID_MEMORY");
				M.BlankValue = UserIDTraits.getInitValue();
				// The page size lookup always passes RI_USERID, even when M is the OTP entry.
				M.PgmBoundary = getPageSize(MP, RI_USERID, M.PgmBoundary);

				int Ord = MemoryTypes.Type.UserID.ordinal();
				if (UserIDIsOTP) {
					Ord = MemoryTypes.Type.UserOTP.ordinal();
				}

				MIs[Ord].setExists(true);
				MIs[Ord].setStartAddr(M.StartAddress);
				MIs[Ord].setEndAddr(M.EndAddress);
				MIs[Ord].setRowSize(M.PgmBoundary);
				MIs[Ord].setWidthProgram(M.bytesPerWord);
				MIs[Ord].setAddrInc(M.AddrInc);

				// Use the family's user ID mask if it has one, otherwise the traits' mask
				if (Family.GetUserIDMask(M.bytesPerWord) != Long.MAX_VALUE) {
					MIs[Ord].setMask((int) Family.GetUserIDMask(M.bytesPerWord));
				} else {
					MIs[Ord].setMask((int) UserIDTraits.getImplMask());
				}

				MIs[Ord].setBlankValue((int) M.BlankValue);
			}

			// Classic MZ devices take their boot and config data from a separate path, so the
			// generic boot config and DCR handling below is skipped for them.
			if (isClassicMZDevice(PI)) {
				GetPIC32MZBootAndConfigData(PI, CFGTraits, MIs);
				MemoryData[RI_BTCFG.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setMask((int) PgmTraits.getImplMask());
			} else {
				if (MP.hasBootConfig() && !Family.IgnoreBootConfig()) {
					BootConfigDataHandler bcdh = new BootConfigDataHandler(MP, Family, DevName);
					// A non-null result replaces the whole RI_BTCFG entry with the discontiguous
					// description; otherwise only the start and end come from the boot config
					// range.
					MemData bMData = bcdh.getDiscontiguousRegions(MemoryData[RI_BTCFG.ordinal()]);

					if (bMData != null) {
						MemoryData[RI_BTCFG.ordinal()] = bMData;
					} else {
						range = MP.getBootConfigRange();
						MemoryData[RI_BTCFG.ordinal()].StartAddress = range.first;
						MemoryData[RI_BTCFG.ordinal()].EndAddress = range.second - 1;
					}

					List<Node> bcRegions = MP.getBootConfigRegions();
					if (bcRegions != null && !bcRegions.isEmpty()) {
						MemoryData[RI_BTCFG.ordinal()].isProgrammable = bcdh.getIsProgrammable(bcRegions.get(0));
					}

					MemoryData[RI_BTCFG.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
					MemoryData[RI_BTCFG.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
					MemoryData[RI_BTCFG.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;

					try {
						// A latch count of zero, or a failure while reading it, falls back to the
						// program memory boundary.
						if (PI.getProgramming().getBootCfgLatches() == 0) {
							MemoryData[RI_BTCFG.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
						} else {
							MemoryData[RI_BTCFG.ordinal()].PgmBoundary = (int) PI.getProgramming().getBootCfgLatches();
						}
					} catch (Exception Ex) {
						MemoryData[RI_BTCFG.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
					}

					MemoryData[RI_BTCFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BTCFG.ordinal()].StartAddress;
					MemoryData[RI_BTCFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BTCFG.ordinal()].EndAddress;
					MemoryData[RI_BTCFG.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");

					MIs[MemoryTypes.Type.BootFlash.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setRowSize(MemoryData[RI_BTCFG.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setWidthProgram(MemoryData[RI_BTCFG.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);

					MIs[MemoryTypes.Type.BootFlash.ordinal()].setMask((int) PgmTraits.getImplMask());
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setBlankValue((int) MemoryData[RI_BTCFG.ordinal()].BlankValue);
				}

				if (MP.hasDCR()) {
					if (CFGTraits != null) {
						determineDisjointedConfigs();

						// The config partition is chosen again because MP was switched to the main
						// partition above.
						if (InDualPanelMode) {
							MP = PI.getIDOntoPartition().get("first");
						} else {
							MP = PI.getIDOntoPartition().get("only");
						}
						if (MP == null) {
							MP = PI.getMainPartition();
						}

						if (hasDisjointedConfigs()) {
							getDisjointedConfgRanges(RI_CFG.ordinal(), MP, true);
						}

						// Configs split into non-OTP and OTP ranges; the first one is the non-OTP range
						List<Pair<Long, Long>> configRanges = separateOtpConfigs(MP);

						// The first range is used as it stands, with no minus one, unlike the
						// other regions. An empty list throws here and ends device info gathering.
						range = configRanges.get(0);

						MemoryData[RI_CFG.ordinal()].StartAddress = range.first;
						// This end address is kept exactly as separateOtpConfigs returns it.
						MemoryData[RI_CFG.ordinal()].EndAddress = range.second;
						MemoryData[RI_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
						MemoryData[RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
						MemoryData[RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
						MemoryData[RI_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_CFG.ordinal()].StartAddress;
						MemoryData[RI_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_CFG.ordinal()].EndAddress;
						MemoryData[RI_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
						MemoryData[RI_CFG.ordinal()].type = RI4MemTypes.RI_CFG;

						MIs[MemoryTypes.Type.Cfg.ordinal()].setExists(true);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setStartAddr(MemoryData[RI_CFG.ordinal()].StartAddress);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setEndAddr(MemoryData[RI_CFG.ordinal()].EndAddress);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setRowSize(MemoryData[RI_CFG.ordinal()].PgmBoundary);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setWidthProgram(MemoryData[RI_CFG.ordinal()].bytesPerWord);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setAddrInc(MemoryData[RI_CFG.ordinal()].AddrInc);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setMask((int) CFGTraits.getImplMask());

						// AVR and ARM devices need their config info adjusted
						if (ExPic.getFamily().equals(FamilyDefinitions.Family.AVR)) {
							adjustAVRConfigInfo(MP, CFGTraits);
						}

						if (ExPic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT)) {
							adjustARMConfigInfo(MP, CFGTraits, MIs);
						}

						// In dual panel mode RI_CFG2 comes from the second partition
						if (InDualPanelMode) {
							MP = PI.getIDOntoPartition().get("second");
							// The second panel's config range uses the DCR range with the usual
							// minus one, not the OTP split.
							range = MP.getDCRRange();

							if (hasDisjointedConfigs()) {
								getDisjointedConfgRanges(RI_CFG2.ordinal(), MP, false);
							}

							MemoryData[RI_CFG2.ordinal()].StartAddress = range.first;
							MemoryData[RI_CFG2.ordinal()].EndAddress = range.second - 1;
							MemoryData[RI_CFG2.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
							MemoryData[RI_CFG2.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
							MemoryData[RI_CFG2.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
							MemoryData[RI_CFG2.ordinal()].SelectedPgmStartAddress = MemoryData[RI_CFG2.ordinal()].StartAddress;
							MemoryData[RI_CFG2.ordinal()].SelectedPgmEndAddress = MemoryData[RI_CFG2.ordinal()].EndAddress;
							MemoryData[RI_CFG2.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
							MemoryData[RI_CFG2.ordinal()].type = RI4MemTypes.RI_CFG2;
						}

						// If we have 2 config groups, fill out pertinent info for OTP configs
						if (configRanges.size() > 1) {
							addOTPConfigs(MIs[MemoryTypes.Type.OTPConfig.ordinal()], cfgOtpTraits);
						}
					}
				}
			}

			// MP is the partition last chosen above: the config partition, the second panel in
			// dual panel mode, or the main partition.
			setCfdAndUserIdInUserPage(MP);

			determineInvalidCfgDefaults();

			// Get Test Memory
			MP = PI.getMainPartition();
			if (MP.hasTestMemory() && TestTraits != null) {
				range = MP.getTestRange();
				MemoryData[RI_TEST.ordinal()].StartAddress = range.first;
				MemoryData[RI_TEST.ordinal()].EndAddress = range.second - 1;
				MemoryData[RI_TEST.ordinal()].bytesPerAddr = (byte) (TestTraits.getWordSize() / TestTraits.getAddrInc());
				MemoryData[RI_TEST.ordinal()].SelectedPgmStartAddress = MemoryData[RI_TEST.ordinal()].StartAddress;
				MemoryData[RI_TEST.ordinal()].SelectedPgmEndAddress = MemoryData[RI_TEST.ordinal()].EndAddress;
				MemoryData[RI_TEST.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_TEST.ordinal()].AddrInc = MemoryData[RI_PGM.ordinal()].AddrInc;
				MemoryData[RI_TEST.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_TEST.ordinal()].type = RI4MemTypes.RI_TEST;

				MIs[MemoryTypes.Type.Test.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Test.ordinal()].setStartAddr(MemoryData[RI_TEST.ordinal()].StartAddress);
				MIs[MemoryTypes.Type.Test.ordinal()].setEndAddr(MemoryData[RI_TEST.ordinal()].EndAddress);
				MIs[MemoryTypes.Type.Test.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.Test.ordinal()].setWidthProgram(MemoryData[RI_PGM.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Test.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Test.ordinal()].setMask((int) TestTraits.getImplMask());

				if (MP.hasDCI()) {
					range = MP.getDCIRange();
					// DCI and DIA clone the test entry so that they share its geometry and
					// boundary, then override only the addresses, name and type.
					MemoryData[RI_DCI.ordinal()] = MemoryData[RI_TEST.ordinal()].Clone();

					MemoryData[RI_DCI.ordinal()].StartAddress = range.first;
					MemoryData[RI_DCI.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_DCI.ordinal()].SelectedPgmStartAddress = range.first;
					MemoryData[RI_DCI.ordinal()].SelectedPgmEndAddress = range.second - 1;
					MemoryData[RI_DCI.ordinal()].FriendlyName = "DCI";
					MemoryData[RI_DCI.ordinal()].type = RI4MemTypes.RI_DCI;

					MIs[MemoryTypes.Type.DCI.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.DCI.ordinal()].setStartAddr(MemoryData[RI_DCI.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.DCI.ordinal()].setEndAddr(MemoryData[RI_DCI.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.DCI.ordinal()].setRowSize(MemoryData[RI_DCI.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.DCI.ordinal()].setWidthProgram(MemoryData[RI_DCI.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.DCI.ordinal()].setAddrInc(MemoryData[RI_DCI.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.DCI.ordinal()].setMask((int) TestTraits.getImplMask());
				}

				if (MP.hasDIA()) {
					range = MP.getDIARange();
					MemoryData[RI_DIA.ordinal()] = MemoryData[RI_TEST.ordinal()].Clone();

					MemoryData[RI_DIA.ordinal()].StartAddress = range.first;
					MemoryData[RI_DIA.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_DIA.ordinal()].SelectedPgmStartAddress = range.first;
					MemoryData[RI_DIA.ordinal()].SelectedPgmEndAddress = range.second - 1;
					MemoryData[RI_DIA.ordinal()].FriendlyName = "DIA";
					MemoryData[RI_DIA.ordinal()].type = RI4MemTypes.RI_DIA;

					MIs[MemoryTypes.Type.DIA.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.DIA.ordinal()].setStartAddr(MemoryData[RI_DIA.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.DIA.ordinal()].setEndAddr(MemoryData[RI_DIA.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.DIA.ordinal()].setRowSize(MemoryData[RI_DIA.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.DIA.ordinal()].setWidthProgram(MemoryData[RI_DIA.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.DIA.ordinal()].setAddrInc(MemoryData[RI_DIA.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.DIA.ordinal()].setMask((int) TestTraits.getImplMask());
				}
			}

			// Get GPR space
			if (MP.hasGPR() || MP.hasDPR() || MP.hasSFR()) {
				if (GPRTraits != null) {
					if (MP.hasGPR()) {
						range = MP.getGPRRange();
						// Range offsets are collected from each GPR region, while the file entry
						// itself covers the whole GPR range.
						programmingRangeOffsets.addAll(createRangeOffsets(MP.getGPRRegions(), RI_FILE));
						MemoryData[RI_FILE.ordinal()].StartAddress = range.first;
						MemoryData[RI_FILE.ordinal()].EndAddress = range.second - 1;
					}

					MemoryData[RI_FILE.ordinal()].bytesPerWord = (byte) GPRTraits.getWordSize();
					MemoryData[RI_FILE.ordinal()].AddrInc = (int) GPRTraits.getAddrInc();
					MIs[MemoryTypes.Type.FileRegs.ordinal()].setAddrInc(MemoryData[RI_FILE.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.FileRegs.ordinal()].setWidthProgram(MemoryData[RI_FILE.ordinal()].bytesPerWord);
				}
			}

			if (MP.hasSFR() && PeriphTraits != null) {
				MemoryData[RI_PERIPH.ordinal()].bytesPerWord = (byte) PeriphTraits.getWordSize();
				MemoryData[RI_PERIPH.ordinal()].AddrInc = (int) PeriphTraits.getAddrInc();
				range = MP.getSFRRange();
				MIs[MemoryTypes.Type.Periph.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Periph.ordinal()].setAddrInc(MemoryData[RI_PERIPH.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Periph.ordinal()].setWidthProgram(MemoryData[RI_PERIPH.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Periph.ordinal()].setStartAddr(range.first);
				MIs[MemoryTypes.Type.Periph.ordinal()].setEndAddr(range.second - 1);
				MIs[MemoryTypes.Type.Periph.ordinal()].setMask((int) PeriphTraits.getImplMask());
			}

			if (MP.hasNMMR() && NMMRTraits != null) {
				MemoryData[RI_NMMR.ordinal()].bytesPerWord = (byte) NMMRTraits.getWordSize();
				MemoryData[RI_NMMR.ordinal()].bytesPerAddr = (byte) (NMMRTraits.getWordSize() / NMMRTraits.getAddrInc());
				MemoryData[RI_NMMR.ordinal()].AddrInc = (int) NMMRTraits.getAddrInc();
				MIs[MemoryTypes.Type.NMMR.ordinal()].setAddrInc(MemoryData[RI_NMMR.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.NMMR.ordinal()].setWidthProgram(MemoryData[RI_NMMR.ordinal()].bytesPerWord);
			}

			if (PI.getMainPartition().hasEmulationRegs()) {
				range = PI.getMainPartition().getEmulationRegsRange();
				MemoryData[RI_EMUL.ordinal()].StartAddress = range.first;
				// Emulation registers record only a start address; the end is left as it was.
				MemoryData[RI_EMUL.ordinal()].bytesPerWord = (byte) EmulTraits.getWordSize();
				MemoryData[RI_EMUL.ordinal()].AddrInc = (int) EmulTraits.getAddrInc();
				MIs[MemoryTypes.Type.Emulation.ordinal()].setAddrInc(MemoryData[RI_EMUL.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Emulation.ordinal()].setWidthProgram(MemoryData[RI_EMUL.ordinal()].bytesPerWord);
			}

			if (MP.hasCalibrationMemory()) {
				range = MP.getCalibrationRange();
			}

			// The unique ID is only read from the main partition here.
			if (MP.hasUniqueID()) {
				getMemoryInfo(MP.getUniqueIDRange(), uniqueIdTraits,
						MemoryData[RI_SERIAL_NUM.ordinal()], MIs[MemoryTypes.Type.UDID.ordinal()]);
			}

			// EDS window, traited like the emulation registers
			if (MP.hasEDSWindow()) {
				range = MP.getEDSWindowRange();
				MemoryData[RI_EDS.ordinal()].StartAddress = range.first;
				MemoryData[RI_EDS.ordinal()].EndAddress = range.second - 1;
				// The EDS window uses the emulation register traits, so EmulTraits has to be
				// present whenever an EDS window exists.
				MemoryData[RI_EDS.ordinal()].bytesPerWord = (byte) EmulTraits.getWordSize();
				MemoryData[RI_EDS.ordinal()].AddrInc = (int) EmulTraits.getAddrInc();
				MemoryData[RI_EDS.ordinal()].type = RI4MemTypes.RI_EDS;

				MIs[MemoryTypes.Type.EDS.ordinal()].setAddrInc(MemoryData[RI_EDS.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.EDS.ordinal()].setWidthProgram(MemoryData[RI_EDS.ordinal()].bytesPerWord);
			}

			// Collect the visibility bits of shadow SFRs and the remaps from their NMMR locations
			for (Map.Entry<Long, SFR> entry : PI.getMainPartition().getRegisterMap().getShadowSFRsByAddress().entrySet()) {
				int BytesPerAddr = MemoryData[RI_FILE.ordinal()].bytesPerAddr;
				int BytesPerWord = MemoryData[RI_FILE.ordinal()].bytesPerWord;
				long ToAddr = entry.getKey();
				SFR shadowSFR = entry.getValue();
				long ShadowBitAddr = shadowSFR.getVisibilityAddr();
				long Mask = shadowSFR.getVisibilityMask();
				long SetVal = shadowSFR.getVisibilityValue();
				BitInfo BI = new BitInfo(ShadowBitAddr, (int) Mask, (int) SetVal);
				// When several shadow SFRs share a visibility address, the first one keeps its bit
				// info.
				if (!ShadowBits.containsKey(ShadowBitAddr)) { // sanity check
					ShadowBits.put(ShadowBitAddr, BI);
				}
				long FromAddr = shadowSFR.getNMMRID();
				long EndAddr = FromAddr + ((BytesPerWord / BytesPerAddr) - 1);
				ShadowRegRemaps.add(new MemoryTransfer(NMMR.class, FromAddr, EndAddr, ToAddr, BytesPerAddr, 4));
			}

			DevIdInfo = new FieldVal(PI.getMainPartition().getDeviceIDValue(),
					PI.getMainPartition().getDeviceIDMask(),
					PI.getMainPartition().getDeviceIDRange().first);
			MIs[MemoryTypes.Type.DevID.ordinal()].setExists(true);
			MIs[MemoryTypes.Type.DevID.ordinal()].setStartAddr(PI.getMainPartition().getDeviceIDRange().first);
			MIs[MemoryTypes.Type.DevID.ordinal()].setEndAddr(PI.getMainPartition().getDeviceIDRange().second - 1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setRowSize(1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setWidthProgram(1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setAddrInc(1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setMask(Integer.MAX_VALUE);
			String NodeStr;
			XMLHelpers xmh = new XMLHelpers();
			// Additional dev id info from the dev id section: region name and revisions
			Node DevIDSecNodes = PI.walk(PI.getDoc(),"/PIC/PhysicalSpace/DeviceIDSector/");
			if (DevIDSecNodes == null) {
				DevIDSecNodes = PI.walk(PI.getDoc(),"/PIC/ProgramSpace/DeviceIDSector/");
			}
			if (DevIDSecNodes != null) {
				if ((NodeStr = xmh.GetNodeAttributeText(DevIDSecNodes, "edc:regionid")) != null) {
					DevInfo.addSFR(new RegInfo(NodeStr, MIs[MemoryTypes.Type.DevID.ordinal()].getStartAddr()));
				}
				NodeList nodes;
				if ((nodes = DevIDSecNodes.getChildNodes()) != null) {
					for (int i = 0; i < nodes.getLength(); i++) {
						DevIDSecNodes = nodes.item(i);
						if (DevIDSecNodes.getNodeName().equals("edc:DEVIDToRev")) {
							if ((NodeStr = xmh.GetNodeAttributeText(DevIDSecNodes, "edc:revlist")) != null) {
								String NodeStr2;
								if ((NodeStr2 = xmh.GetNodeAttributeText(DevIDSecNodes, "edc:value")) != null) {
									try {
										long tempL;
										// Values are read as hex whether or not they start with
										// "0x". A value that does not parse is skipped, and a
										// later entry with the same ID replaces an earlier one.
										if (NodeStr2.startsWith("0x")) {
											tempL = Long.parseLong((NodeStr2.substring(2)), 16); // to chop the "0x"
										} else {
											tempL = Long.parseLong((NodeStr2), 16);
										}
										IdRevisions.put(tempL, NodeStr);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
			}
			
			
			if (PI.getMainPartition().getRevisionIDRange() != null) {
				HasRevisionId = true;
				// The revision ID sector is looked for in the opposite order from the device ID
				// sector: program space first, then physical space.
				NodeStr = xmh.GetNodeAttributeText("/PIC/ProgramSpace/RevisionIDSector/", "edc:regionid", PI);
				if (NodeStr == null) {
					NodeStr = xmh.GetNodeAttributeText("/PIC/PhysicalSpace/RevisionIDSector/", "edc:regionid", PI);
				}
				if (NodeStr != null) {
					DevInfo.addSFR(new RegInfo(NodeStr, PI.getMainPartition().getRevisionIDRange().first));
				}
			}

			Power pwr;
			if ((pwr = PI.getPower()) != null) {
				SupportsHighVoltageMclr = pwr.hasHighVoltageMCLR();
				VddMin = pwr.getVddMinVoltage();
				VddMax = pwr.getVddMaxVoltage();
				DefaultVDDVoltage = pwr.getVddDefaultVoltage();
				// A tool power level outside the device's VDD limits, including the starting value
				// of zero, is reset to the default VDD.
				if (ToolPowerLevel > VddMax || ToolPowerLevel < VddMin) {
					ToolPowerLevel = DefaultVDDVoltage;
				}
				
				// A default VPP of 5.0 V or more marks the part as high voltage.
				if (pwr.getVppDefaultVoltage() < 5.0) {
					HighVoltagePart = false;
				} else {
					HighVoltagePart = true;
				}
				pwr.getVddMinDefaultVoltage();
				pwr.getVppMinVoltage();
				DevInfo.setVpp(pwr.getVppDefaultVoltage());
				pwr.getVppMaxVoltage();
			}

			// This is the number of BPs available
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Breakpoints/", "edc:hwbpcount", PI)) != null) {
				// A count containing "0x" is read as hex from the third character on, and any
				// other count as decimal. A missing attribute keeps the single default breakpoint
				// and marks the count invalid.
				if (NodeStr.contains("0x")) {
					NumHWBps = (int) Long.parseLong((NodeStr.substring(2)), 16); // to chop the "0x"
				} else {
					NumHWBps = (int) Long.parseLong((NodeStr));
				}
			} else {
				NumBPsInvalid = true;
			}

			PI.getProcID();
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:panelsize", PI)) != null) {
				// Text of two characters or fewer is read as decimal and longer text as hex after
				// the prefix. The results are not stored, so this step only checks that the value
				// parses, and a failure aborts the method.
				if (NodeStr.length() <= 2) {
					Short.parseShort(NodeStr); // represents decimal
				} else {
					Integer.parseInt(NodeStr.substring(2), 16); // represents hex
				}
			}

			NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:erasealgo", PI);
			
			Programming pgming = PI.getProgramming();
			if(pgming != null) {
				LVPThreshold = pgming.getLvpthresh();
				// A nonzero LVP threshold tells the tool to use row erase when the voltage is
				// below that level.
				if (LVPThreshold != 0) {
					DevInfo.setUseRowEraseIfVoltageIsLow(true);
					DevInfo.setVoltageBelowWhichUseRowErase(LVPThreshold);
				} else {
					DevInfo.setUseRowEraseIfVoltageIsLow(false);
				}
				
				pgming.getPgmWait();
				pgming.getLvPgmWait();
				if (HasFlashMem) {
					pgming.getFlashDataWait();
				} else {
					pgming.getEedataWait();
				}
				pgming.getCfgWait();
				pgming.getUseridWait();
				pgming.getEraseWait();
				pgming.getLvErase();

				pgming.getPgmLatches();
				if (HasFlashMem) {
					pgming.getFlashDataLatches();
				} else {
					pgming.getEedataLatches();
				}
				pgming.getCfgLatches();
				pgming.getUseridLatches();

				// Program, boot flash and test memory share the erase latch count found for
				// program memory.
				MIs[MemoryTypes.Type.Pgm.ordinal()].setRowEraseSize(EraseLatches);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setRowEraseSize(EraseLatches);
				MIs[MemoryTypes.Type.Test.ordinal()].setRowEraseSize(EraseLatches);
			}

			NodeStr = XMH.GetNodeAttributeText("/PIC/Power/VDD/", "edc:maxvoltageissuggestion", PI);

			// The attribute only needs to be present; its value is not checked.
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:hasvppfirst", PI)) != null) {
				HasVPPFirst = true;
			}

			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:hasrowerasecmd", PI)) != null) {
				if (NodeStr.equalsIgnoreCase("true")) {
					MIs[MemoryTypes.Type.Pgm.ordinal()].setHasRowEraseCmd(true);
					MIs[MemoryTypes.Type.Cfg.ordinal()].setHasRowEraseCmd(true);
					MIs[MemoryTypes.Type.Test.ordinal()].setHasRowEraseCmd(true);
				}
			}

			GetConfigInfo(PI, MIs);

			GetSinglePartitionDeviceInfo(PI, MIs);

			GetSinglePartitionConfigInfo(PI);

			GetPinInfo(PI);

			// The memory info array is handed on after the config, single partition and pin steps,
			// so anything those steps set in MIs is included.
			DevInfo.SetMemInfo(MIs);

			try {
				CanUseLVP = PI.getProgramming().haslvp2();
			} catch (Exception LvpEx) {
				CanUseLVP = false;
			}
			
			// LVP is used by default when available and MCLR is not high voltage
			if (!CanUseLVP) {
				UseLVP = false;
			} else if (PI.getPower() != null && !PI.getPower().hasHighVoltageMCLR2()) {
				UseLVP = true;
			}

			ConfigBitsCheckerInterface CfgChkr = (ConfigBitsCheckerInterface) Asmbly.getLookup().lookup(ConfigBitsCheckerInterface.class);
			if (CfgChkr != null) {
				ArrayList<ConfigFieldInfo> CFIs = CfgChkr.GetSlaveDebugBitInfo();
				if (CFIs != null) {
					for (ConfigFieldInfo CFI : CFIs) {
						SlaveBKBugBits.add(new FieldVal(CFI.Val, CFI.Mask, CFI.Addr, CFI.Name));
					}
				}
			}

			// Get PC Addr if we can
			long PCLAddr = Long.MAX_VALUE;
			RegisterMap RM = PI.getRegisterMap();
			if (RM != null) {
				for (Map.Entry<Long, SFR> entry : RM.getSFRsByBaseAddress().entrySet()) {
					SFR sfr = entry.getValue();
					String Name = sfr.getName();
					// If more than one register is named "PCL", the last one in map order wins;
					// Long.MAX_VALUE means none was found.
					if (Name.equals("PCL")) {
						PCLAddr = entry.getKey();
					}
				}
			}

			DevInfo.setPCAddress(PCLAddr);
			
			getSFRData(PI.getRegisterMap(), Family.getSFRFields());

			// Every device uses the scripting style except AVR, which uses the legacy style.
			DevInfo.setStyle(DeviceInfo.DeviceToolStyle.SCRIPTING);
			if (xPICFamily.equals(FamilyDefinitions.Family.AVR)) {
				DevInfo.setStyle(DeviceInfo.DeviceToolStyle.ATMELICE_LEGACY);
			}
			
			getNMMRRegs(PI);
						
			cfgBackups = new BackupCfgsHandler(Family.getConfigBackupSuffix()).getConfigBackupInfo(ExPic);
		} catch (Exception Ex) {
			throw new RIExceptions(Msgs.GetString("FAILED_GETTING_DEVICE_INFO") + ": "
					+ Ex.getLocalizedMessage(), RIExceptions.Type.MAJOR);
		}
	}

}
