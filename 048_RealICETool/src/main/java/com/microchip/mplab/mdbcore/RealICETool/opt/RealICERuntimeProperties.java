/*
 * Derives the debugger's runtime property set from the assigned assembly and its device
 * description. setAssembly hands the assembly to the base class and the power selections first. It
 * then queries optional services from the assembly's lookup (config bits checker, control point
 * mediator, streaming data mediator, code guard mediator) and the device model, and writes string
 * flags and hex address values with setProperty. Several keys are written more than once, so the
 * later write wins and the order of statements matters. Near the end, tool properties read from
 * the assembly seed the range defaults, falling back to the device's own ranges when they are
 * absent or malformed.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.DefStreamingDataMediator;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import org.w3c.dom.Node;

public class RealICERuntimeProperties extends RuntimeProperties {

	/**
	 * PIC type read from the base class right after the assembly is set; it alone selects which
	 * trace flags are written and whether the clock tab is hidden.
	 */
	RuntimeProperties.PicType type;

	@Override
	public void setAssembly(Assembly assembly) {
		super.setAssembly(assembly);
	
		logger.log(Level.FINEST, "RealICERuntimeProperties: being created");
		
		PowerSelections.SetAssembly(assembly);
                
                type = this.getPicType();
	
		ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
		String DevName = assembly.GetDeviceName();
		ControlPointMediator cpm =assembly.getLookup().lookup(ControlPointMediator.class);
		StreamingDataMediatorInterface sdm =assembly.getLookup().lookup(StreamingDataMediatorInterface.class);
                // Both stay null when the services are absent; later, a null emuCaps means
                // software breakpoints and FRC clock support are reported false.
                DefStreamingDataMediator dsdm = null;
                EmulationCapabilities emuCaps = null;
                if(cpm != null) {
                    emuCaps = cpm.getEmulationCapabilities();
                }
		boolean InDualPanelMode = false;
                Properties Props = assembly.GetToolProperties();


                // Only a DefStreamingDataMediator exposes the object list; with any other mediator
                // or none, Instructiontrace.is.present is not written at all.
                if(sdm instanceof DefStreamingDataMediator) {
                    dsdm = (DefStreamingDataMediator)sdm;
                    // 3 selects the instruction trace objects
                    ArrayList<StreamingDataObject> sdoList = dsdm.getStreamingDataObjectList(3);
                    if(null != sdoList && !sdoList.isEmpty()) {
                        this.setProperty("Instructiontrace.is.present","true");
                    } else {
                        this.setProperty("Instructiontrace.is.present","false");
                    }
                }
                
                // The clock tab defaults to shown and is hidden only for PIC32 and PIC32MZ, which
                // report daytona trace instead; MIDRANGE and BASELINE get neither trace kind, and
                // every other type gets instrumented trace.
                this.setProperty("hwtoolclock.show.tab", "true");
                if(type.equals(PicType.PIC32) || type.equals(PicType.PIC32MZ)) {
			this.setProperty("daytona.hastrace", "true");
			this.setProperty("instrumentedtrace.hastrace", "false");
			this.setProperty("hwtoolclock.show.tab", "false");
                } else {
                    this.setProperty("daytona.hastrace", "false");
                    if(type.equals(PicType.MIDRANGE) || type.equals(PicType.BASELINE)) {
                        this.setProperty("instrumentedtrace.hastrace", "false");
                    } else {
                        this.setProperty("instrumentedtrace.hastrace", "true");
                    }
                }
		
		// The null check comes first, so a missing plug-in board name yields false instead of an
		// exception.
		if(assembly.GetPluginBoardName() != null && assembly.GetPluginBoardName().equals("POWERMODULE")) {
			this.setProperty("poweroptions.powermoduleselected", "true");
		} else {
			this.setProperty("poweroptions.powermoduleselected", "false");
		}
				
		xPIC pic = this.getPic();

		this.setProperty("memories.configurationmemory.exists", hasConfig() ? "true" : "false");
		this.setProperty("memories.calmem.exists", pic.hasCalibrationMemory() ? "true" : "false");

		if(InDualPanelMode)
		this.setProperty("memories.configurationmemory2.exists", "true");
                
		xMemoryPartition xmp = pic.getMainPartition();
		//parts of devices can have dataflash, but not all
		if(xmp != null && xmp.hasDataFlashSpace()) {
			this.setProperty("memories.dataflash.exists", "true");
			this.setProperty("memories.eeprom.exists", "false");
		} else {
			this.setProperty("memories.dataflash.exists", "false");
			this.setProperty("memories.eeprom.exists", hasEEPROM() ? "true" : "false");
		}
                
                // This block runs after the data flash block and rewrites memories.eeprom.exists
                // in both branches, so the final EEPROM flag depends only on hasFlashData and
                // hasEEPROM.
                if (pic.hasFlashData()) {
			this.setProperty("memories.flashdata.exists", "true");
			this.setProperty("memories.eeprom.exists", "false");
                }
                else {
			this.setProperty("memories.flashdata.exists", "false");
			this.setProperty("memories.eeprom.exists", hasEEPROM() ? "true" : "false");
                }

		this.setProperty("memories.id.exists", hasUserID() ? "true" : "false");
		this.setProperty("memories.userotp.exists", xmp.hasUserOTP() ? "true" : "false");
		this.setProperty("memories.bootflash.exists", hasBootConfig() ? "true" : "false");
		this.setProperty("memories.instruction.ram.exists", xmp.hasSPIFlashMemory() ? "true" : "false");

		Pair<Long,Long> p = null;

		// Written as lowercase hex with a 0x prefix, e.g. a chunk size of 2048 becomes "0x800".
		long boundary = this.getProgramChunkSize();
		this.setProperty("memories.programmemory.boundary", "0x" + Long.toHexString(boundary));

		// Stays empty when the main partition has no EE data.
		this.setProperty("memories.eedata.default", "");
		if(xmp.hasEEData()){
			if(pic.getMemTraits().hasEEDataMagic()) {
				// Ranges are end-exclusive, so second-1 gives the last address; e.g. (0xF000,
				// 0xF100) becomes "f000-f0ff", lowercase hex without the 0x prefix used for the
				// boundary keys.
				this.setProperty("memories.eedata.default", String.format("%x-%x", pic.getMainPartition().getMagicEEDataRange().first,pic.getMainPartition().getMagicEEDataRange().second-1));
			} else {
				this.setProperty("memories.eedata.default", String.format("%x-%x", pic.getMainPartition().getEEDataRange().first,pic.getMainPartition().getEEDataRange().second-1));
			}
			// From here on boundary may hold the EEDATA latch count or the data flash word size
			// rather than the program chunk size, so the minus-one boundary below reads the
			// program chunk size again.
			boundary = pic.getEedataLatches();
			this.setProperty("memories.eeprom.boundary", "0x" + Long.toHexString(boundary));
		}

		if(xmp.hasDataFlashSpace()){
			boundary = pic.getMemTraits().getDataFlashWordTraits().getWordSize();
			this.setProperty("memories.dataflash.boundary", "0x" + Long.toHexString(boundary));
		}

		long end = 0;
		xMemoryPartition MP = null;
		

		// Defaults to false; only the dual-panel path sets it to true.
		this.setProperty("memories.programmemory.partition2.exists", "false");
		if(InDualPanelMode){//the only case at this time we have 2 of a range
			MP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
			p = MP.getInstRange();
			this.setProperty("memories.programmemory.partition2.exists", "true");
		} else {
			// The "only" partition may be missing, in which case the device-wide instruction range
			// is used below.
			MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
		}
                
                // Clearing p discards any range read in the dual-panel branch, so the range always
                // comes fresh from MP or from the device.
                p = null;
                if (MP != null) {
                    p = MP.getInstRange();
                }
                else {
                    p = pic.getInstRange();
                }

		this.setProperty("memories.programmemory.start.value", "0x" + Long.toHexString(p.first));

		// Turns the exclusive end into an inclusive one, e.g. (0, 0x5800) gives "0x57ff".
		end = p.second; end--;
		this.setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(end));
                
                // With SPI flash, the instruction range found above is reported as instruction
                // RAM, and program memory is repointed to the SPI flash range, so p refers to SPI
                // flash from here on.
                if(xmp.hasSPIFlashMemory()) {
                    this.setProperty("memories.instruction.ram.start.value", "0x" + Long.toHexString(p.first));

                    end = p.second; end--;
                    this.setProperty("memories.instruction.ram.end.value", "0x" + Long.toHexString(end));
                    
                    p = xmp.getSPIFlashRange();
                    this.setProperty("memories.programmemory.start.value", "0x" + Long.toHexString(p.first));
                    
                    end = p.second; end--;
                    this.setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(end));
                }
		
		// Uses the start of whichever range p now holds (the SPI flash range if present); e.g.
		// start 0 and chunk size 0x800 give "0x7ff".
		end = p.first + this.getProgramChunkSize() - 1;
		this.setProperty("memories.programmemory.boundary.minusone", "0x" + Long.toHexString(end));

		if(InDualPanelMode){
			MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");
			p = MP.getInstRange();
			this.setProperty("memories.programmemory.partition2.start.value", "0x" + Long.toHexString(p.first));

			end = p.second; end--;
			this.setProperty("memories.programmemory.partition2.end.value", "0x" + Long.toHexString(end));
		}

		// A nonzero end of the aux code range is what marks the device as having aux memory.
		Pair<Long, Long> range = pic.getAuxCodeRange();
		if (range.second != 0) {
			this.setProperty("memories.aux.exists", "true");
			int Iters = 0;
			MemoryModel Mem = assembly.getLookup().lookup(ProgramMemory.class);
			Collection<ComponentMemory> MemBlocks = Mem.GetComponentMemories();
			ComponentMemory PgmMem = null;
			ComponentMemory Temp = null;
			Iterator<ComponentMemory> MemIter = MemBlocks.iterator();
			// first block is program memory, second is aux memory
			while (MemIter.hasNext()) {
				Iters++;
				Temp = MemIter.next();
				// Only the first two component blocks are used; any further blocks are iterated
				// and ignored. With fewer than two, the aux start and end are not written and the
				// program end keeps its earlier value.
				if (Iters == 1) {
					PgmMem = Temp;
				}
				if (Iters == 2) {
					ComponentMemory AuxMem = Temp;
					xMemTraits.WordTraits PgmTraits = pic.getMemTraits().getCodeWordTraits();
					// Block sizes are in bytes and addresses in address units; e.g. word size 4
					// and address increment 2 give 2 bytes per address, so a block at base 0
					// holding 0x2000 bytes ends at 0xfff. This overwrites the program memory end
					// written earlier.
					long BytesPerAddr = PgmTraits.getWordSize() / PgmTraits.getAddrInc();
					long NewEndAddr = PgmMem.BaseAddress() + (PgmMem.Size() / BytesPerAddr) - 1;
					this.setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(NewEndAddr));
					long AuxStart = AuxMem.BaseAddress();
					this.setProperty("memories.aux.start.value", "0x" + Long.toHexString(AuxStart));
					long AuxEnd = AuxMem.BaseAddress() + (AuxMem.Size() / BytesPerAddr) - 1;
					this.setProperty("memories.aux.end.value", "0x" + Long.toHexString(AuxEnd));
				}
			}
		} else {
			this.setProperty("memories.aux.exists", "false");
		}

		// Defaults to false and is switched to true only when emulation capabilities exist and
		// report software breakpoints.
		this.setProperty("isSWBPSupported", "false");
		if((emuCaps != null) && (emuCaps.getSoftwareBreakpointsSupported())) {
    			this.setProperty("isSWBPSupported", "true");
		}
		
		this.setProperty("isHighVoltageMCLRSupported", "false");

		if(pic.hasHighVoltageMCLR()) {
			this.setProperty("isHighVoltageMCLRSupported", "true");
		}

		// round the default voltage down to a multiple of 125 mV
		float voltage = pic.getVddDefaultVoltage();
		// Converts to whole millivolts by truncation, then steps down to a multiple of 125; e.g.
		// 3.3 V gives 3300, which steps down to 3250 and is reported as "3.25".
		int TempInt = (int)(voltage * 1000);
		// Values of 125 mV or less skip the rounding, e.g. 0.1 V stays 100 and is reported as
		// "0.1".
		if (TempInt > 125) {
			while ((TempInt % 125) != 0) {
				TempInt--;
			}
		}
		float TempFloat = TempInt;
		voltage = TempFloat/1000;
		String str = Float.toString(voltage);
		this.setProperty("poweroptions.DefaultPower", str);

		this.setProperty("hasSecureSegment", "false");
		
		CodeGuardMediatorInterface CGM = assembly.getLookup().lookup(CodeGuardMediatorInterface.class);
		if(CGM != null ) {
			if(CGM.HasCodeGuard()) {
				this.setProperty("hasSecureSegment", "true");
			}
		}
		
		// The null check on emuCaps short-circuits before getEmulEngineName is called; FRC support
		// also needs a DSPIC33 or PIC24 family and an engine name other than "icdv5".
		if(emuCaps != null && (pic.getFamily() == FamilyDefinitions.Family.DSPIC33 || pic.getFamily() == FamilyDefinitions.Family.PIC24) && !(emuCaps.getEmulEngineName().equals("icdv5"))) {
			this.setProperty("hwtoolclock.supportsfrc", "true");
		} else {
			this.setProperty("hwtoolclock.supportsfrc", "false");
		}

		FamilyDefinitions.Family family = pic.getFamily();
		if(family==FamilyDefinitions.Family.PIC24 ||
		   family ==FamilyDefinitions.Family.DSPIC30 ||
		   family ==FamilyDefinitions.Family.DSPIC33){
			// The erase-before-program flag is written only for these three families; for the
			// others it is left unset.
			this.setProperty("programoptions.musterase", "true");
                        this.setProperty("programoptions.eraseb4program", "true");
		}
		else {
			this.setProperty("programoptions.musterase", "false");
		}

		String D = assembly.GetDeviceName();
                // The listed device names always get LVP. For other devices the flag is written
                // only when the config bits checker is present.
                if(D.equals("PIC18F66K80") || D.equals("PIC18F46K80") || D.equals("PIC18F26K80") || D.equals("PIC18F65K80") ||
                        D.equals("PIC18F45K80") || D.equals("PIC18F25K80") ||
                        D.equals("PIC18LF25K80") || D.equals("PIC18LF26K80") || D.equals("PIC18LF45K80") ||
                        D.equals("PIC18LF46K80") || D.equals("PIC18LF65K80") || D.equals("PIC18LF66K80")) {
                 	this.setProperty("programoptions.haslvp", "true");
                } else {        // others check for LVP bit if we have the field
			if(CfgChecks != null) {
				 // When the field exists, MidrangeEnh parts get LVP. PIC18F and PIC18LF parts get
				 // LVP only when no virtual pin is named PGM, and otherwise haslvp is not written.
				 // False is written only when the field is absent.
				 if(CfgChecks.HasField(103)) {
			 	 	if(pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh) {
			 	 		this.setProperty("programoptions.haslvp", "true");
                                        } else {
                                                if(DevName.startsWith("PIC18F") || DevName.startsWith("PIC18LF")) {
                                                    if(!HasPin(pic,"PGM")) {                   // only proceed if we don't have a PGM pin.
                                                        this.setProperty("programoptions.haslvp", "true");
                                                    }
                                                }
			 	 }
				}
				 else {
						this.setProperty("programoptions.haslvp", "false");
					}
				}
			}

		// A stored program range is reused unless it is empty or still holds the placeholder key
		// text.
		String Temp = Props.getProperty("memories.programmemory.ranges",""); 
		if (Temp.isEmpty() || Temp.contains("programmemory.ranges.default")) {
			try {
				String StartStr = Props.getProperty("memories.programmemory.start"); 
				String EndStr   = Props.getProperty("memories.programmemory.end"); 
			
				StartStr = StartStr.replace("0x", ""); EndStr = EndStr.replace("0x", "");
				// The parse acts as validation: a missing property throws a NullPointerException
				// at replace and non-hex text throws a NumberFormatException, both sending control
				// to the catch. On success the stored text without 0x becomes the range, e.g.
				// "0x0" and "0x57ff" give "0-57ff".
				long Start = Long.parseLong(StartStr,16); long End   = Long.parseLong(EndStr,16);
				this.setProperty("memories.programmemory.ranges.default", String.format("%s-%s",StartStr,EndStr));
			}
			catch(Exception Ex) {
				Pair<Long, Long> instRange = pic.getMainPartition().getInstRange();
				// An end of 0 is treated as no range on the main partition, so the "only"
				// partition's range is tried instead when it exists.
				if(instRange.second == 0)
				{
		            xMemoryPartition page = (xMemoryPartition) pic.getIDOntoPartition().get("only");
		            if(page != null)
		                instRange = page.getInstRange();
				}
				long Start = instRange.first;
				long End   = instRange.second;
				End -= 1;
				this.setProperty("memories.programmemory.ranges.default", String.format("%x-%x",Start,End));
			}
		} else {
			this.setProperty("memories.programmemory.ranges.default", Temp);
		}

		// Same pattern as the program range, but only an empty stored range is replaced, and start
		// and end are read from the tool properties, not from the values set above.
		if(pic.getMainPartition().hasSPIFlashMemory()) {
			Temp = Props.getProperty("memories.instruction.ram.ranges","");
			if (Temp.isEmpty()) {
				try {
					String StartStr = Props.getProperty("memories.instruction.ram.start.value"); 
					String EndStr   = Props.getProperty("memories.instruction.ram.end.value"); 

					StartStr = StartStr.replace("0x", ""); EndStr = EndStr.replace("0x", "");
					long Start = Long.parseLong(StartStr,16); long End   = Long.parseLong(EndStr,16);
					this.setProperty("memories.instruction.ram.ranges", String.format("%s-%s",StartStr,EndStr));
				}
				catch(Exception Ex) {
					long Start = pic.getMainPartition().getInstRange().first;
					long End   = pic.getMainPartition().getInstRange().second;
					End -= 1;
					this.setProperty("memories.instruction.ram.ranges", String.format("%x-%x",Start,End));
				}
			}
		}

			// The preserve range is built from the stored start and end with 0x removed and is not
			// parsed, so any text passes; if either key is missing, replace throws and the range
			// is set empty.
			if(Props.getProperty("programoptions.preserveprogram.ranges","").isEmpty()) {
				try {
					String StartStr = Props.getProperty("programoptions.preserveprogramrange.start"); String EndStr   = Props.getProperty("programoptions.preserveprogramrange.end"); 
					StartStr=StartStr.replace("0x", ""); EndStr=EndStr.replace("0x", "");
					setProperty("programoptions.preserveprogram.ranges", StartStr + "-" + EndStr);
				}
				catch(Exception Ex) {
                    this.setProperty("programoptions.preserveprogram.ranges", "");
				}
			}
	}
	
    /**
     * Walks the device description's PinList and each Pin's VirtualPin children, comparing the
     * name attribute exactly and case-sensitively. It returns true at the first match and false
     * when there is no PinList or no match.
     */
    protected boolean HasPin(xPIC pic, String PinName) {
        boolean HasPin = false;

        edcDendron edcUtil = new edcDendron();
        Node pinList = pic.first("PinList");
        if (pinList != null) {
            for (Node pin = edcUtil.first(pinList, "Pin"); pin != null; pin = edcUtil.next(pin, "Pin")) {
                String name = null;
                for (Node virtualPin = edcUtil.first(pin, "VirtualPin"); virtualPin != null; virtualPin = edcUtil.next(virtualPin, "VirtualPin")) {
                    name = edcUtil.get(virtualPin, "name");
                    if (name.equals(PinName)) {
                        HasPin = true;
                        return HasPin;
                    }
                }
            }
        }
        
        return HasPin;
    }
    
}
