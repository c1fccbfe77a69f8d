/*
 * Loads program files into the memory models found in an Assembly's lookup and saves those
 * memories back as INHX32 hex; as a Party it needs Engage to attach an Assembly before any Load or
 * Save. A load clears the selected memories, the VATT and the translator, then reads each file's
 * code blocks and offers each block to the wrapped memories in order until one loads it. It also
 * feeds the program to the translator and finally checks the configuration words against the
 * device's field definitions. The fields onlyhex and extinst are reset per load and read
 * afterwards by ValidateConfigBits, so that check must follow the file loop. A save first forces
 * the debug bits back to 1, then gathers the ranges to write for each memory.
 */
package com.microchip.mplab.mdbcore.loader;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DeviceID;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.w3c.dom.Node;

public class MCLoader implements Party, Loader {

	public void MCLoader() {
	}
	
	@Override
	public int Load(String programfile) throws LoadException {
		// Wraps the single file in a list so it takes the multi-file path; with one file the
		// translator receives it through Program rather than MergeProgram.
		LinkedList<String> files = new LinkedList<String>() ;
		files.add(programfile);
		return Load(files);
	}
	
	@Override
	public void Save(String programfile) throws LoadException {
		// Saves only the used ranges reported by UsedMemoryUtil, not every component memory.
		Save(programfile, false);
	}
	
	@Override
	public void Save(String programfile, boolean fullmem) throws LoadException {
		try	{
			IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
			IProgramFile program = progfact.getProvider(IProgramFileProviderProperty.eProgramFileType.HexFile);
			// The provider's block list is emptied before the memories add theirs.
			program.clearCodeBlocks();
			// Sets the debug fields to 1 in the configuration memory itself before reading it, so
			// the saved image has the background debugger turned off and the live memory keeps
			// that change.
			ClearDebugBit();
			// Saveable selects program, EEPROM, configuration, user ID, boot and flash data
			// memories, with program memory placed first.
			for (MemLoadSave mem : GetMemories(new Saveable())) {
				Collection<MemoryRange> ranges = CalculateRanges(mem.Memory(), fullmem);;
				for (CODEBLOCK cb : mem.Save(ranges)) {
					program.addCodeBlock(cb);
				}
			}
			// Writes the collected blocks as INHX32 Intel hex for the current device.
			program.Save(programfile, assembly.GetDevice(), IProgramFile.eFileFormat.INHX32);
		} catch (Exception ex) {
			// Any failure, including a missing provider factory, surfaces as a LoadException
			// wrapping the cause.
			throw new LoadException(ex);
		}
	}

	/**
	 * Saves only the listed memory classes, in list order, each over all of its component
	 * memories; classes absent from the assembly's lookup are skipped, so an unmatched list still
	 * writes a file with no code blocks.
	 */
	@Override
	public void Save(String programfile, List<Class> memories) throws LoadException {
		try	{
		IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
		IProgramFile program = progfact.getProvider(IProgramFileProviderProperty.eProgramFileType.HexFile);
		program.clearCodeBlocks();
		ClearDebugBit();
		xPIC device = assembly.GetDevice();
		for (Class<? extends MemoryModel> cls : memories) {
			MemoryModel mem = assembly.getLookup().lookup(cls);
			if (mem != null) {
				MemLoadSave mls = MemLoadSave.Create(mem, device);
				Collection<MemoryRange> ranges = CalculateRanges(mls.Memory(), true);
				for (CODEBLOCK cb : mls.Save(ranges)) {
					program.addCodeBlock(cb);
				}
			}
		}
		program.Save(programfile, device, IProgramFile.eFileFormat.INHX32);
		} catch (Exception ex) {
			throw new LoadException(ex);
		}
	}

	@Override
	public int Load(List<String> programfiles) throws LoadException {
		// A null Output means no progress or warning messages are printed.
		return Load(programfiles, null);
	}
	
	/**
	 * Loads every file in order into the memories and the translator and returns 1 when a debug
	 * field in the loaded configuration words reads 0 or 2, else 0; an extended-instruction
	 * program on a part without that mode only prints a warning here.
	 */
	@Override
	public int Load(List<String> programfiles, Output out) throws LoadException {
		int ret = 0;
		try {
			// Both flags start from neutral values; the file loop may clear onlyhex or set
			// extinst, and ValidateConfigBits reads them afterwards.
			onlyhex = true;
			extinst = false;
			
			LinkedList<MemLoadSave> mems = GetMemories(new Loadable());
			
			for (MemLoadSave mp : mems) {
				// Clears earlier contents so data from a previous load cannot survive at addresses
				// the new files leave untouched.
				mp.memory.GetVirtualMemory().Clear();
			}

			VATT vatt = assembly.getLookup().lookup(VATT.class);
			if (vatt != null) {
				vatt.Clear();
			}

			ITranslator trans = assembly.getLookup().lookup(ITranslator.class);
			trans.ClearAllPrograms();
			
			IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);

			// Records every block's address span so overlap within one file or across files can be
			// detected; when program memory is present the table uses its word size and increment.
			MemoryRangeTable mrt = null;
			MemoryModel progmem = GetProgramMemory(mems);
			if (progmem != null) {
				mrt = new MemoryRangeTable(progmem.WordSize(), progmem.WordIncrement());
			}
			else {
				mrt = new MemoryRangeTable();
			}
			for (String file : programfiles) {
				MPLABLogger.mplog.log(Level.FINEST, String.format("Loading %s", file));
				if (out != null) {
					out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_LoadingFile"), file));
				}

				IProgramFile program = progfact.getProvider(file, assembly.GetDevice());

				program.Load();
				// A file whose provider supports neither hex nor S-record format marks the load as
				// not hex-only, which enables the XINST cross-check later.
				if ((program != null) &&
					(!program.isSupported(IProgramFileProviderProperty.eProgramFileType.HexFile)) &&
					(!program.isSupported(IProgramFileProviderProperty.eProgramFileType.SRecordFile))) {
					onlyhex = false;
				}
				
				// warned limits the overlap message to once per file; an overlapping block is
				// still recorded and loaded.
				boolean warned = false;
				Collection<CODEBLOCK> cbs = program.getCodeBlocks();
				for (CODEBLOCK cb : cbs) {
					if (!warned) {
						if (mrt.Intersects(cb.getAddress(), cb.getSize())) {
							if (out != null) {
								out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "ERR_OverlappingCode"), file));
							}
							warned = true;
						}
					}
					mrt.Add(cb.getAddress(), cb.getSize());
					// Offers the block to memories in list order, program memory first; a memory
					// that contains the block but declines it lets the next one try, and a block
					// no memory takes is dropped without notice.
					for (MemLoadSave mem : mems) {
						if (mem.Contains(cb)) {
							if (mem.Load(cb)) {
								break;
							}
						}
					}
				}

				// Programs flagged VIRTUAL reserve each of their used ranges in the VATT.
				if ((program.getAttributeFlags() & IProgramFile.eFlags.VIRTUAL.value()) != 0) {
					if (vatt != null) {
						for (MemoryRange m : program.getMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_ALL)) {
							vatt.AllocateBlock(m.Address(), m.Size());
						}
					}
				}
				// The EGG flag marks a program built with extended instructions.
				if ((program.getAttributeFlags() & IProgramFile.eFlags.EGG.value()) != 0) {
					extinst = true;
				}

				// With several files each one is merged into the translator; a single file is
				// passed to Program instead.
				if (programfiles.size() > 1) {
					trans.MergeProgram(program, false);
				}
				else {
					trans.Program(program);
				}
			}
			
			xPIC pic = assembly.GetDevice();
			// On PIC32 parts each SFR region is reserved in the VATT at its firmware address with
			// size end minus begin, e.g. a region from 0x1000 to 0x1100 reserves 0x100.
			if(pic.getFamily() == FamilyDefinitions.Family.PIC32){
				//mask off the SFR's
				for(Node n: pic.getSFRRegions()){
					Region r = new Region(n);
					vatt.AllocateBlock(pic.toFirmwareConsumableAddr(r.getBeginAddr()), (r.getEndAddr() - r.getBeginAddr()));
				}
				
			}

			// Runs after all files so it sees the final configuration words and both flags; it may
			// rewrite invalid fields.
			ret = ValidateConfigBits(out);

			if (extinst && 
				(!assembly.GetDevice().has18ExtendedMode()) &&
				(assembly.GetDevice().getSubFamily() != FamilyDefinitions.SubFamily.MidrangeEnh)) {
				if (out != null) {
					out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "ERR_NotEGGPart"), assembly.GetDeviceName()));
				}
			}
			// Listeners get one MEMORY_CHANGED event per memory, sent only after everything,
			// config-bit repairs included, is in place.
			for (MemLoadSave mem : mems) {
				mem.memory.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
			}
			
		} catch (Exception ex) {
			throw new LoadException(ex);
		}
		return ret;
	}
	
	
	/**
	 * Works like the two-argument load, with differences: allowdebugging also sets the debug flag,
	 * text sections in the device's external code range become component memory of program memory,
	 * and with debugging off the translator gets symbols from debugfiles instead of the program
	 * files. An extended-instruction program on a part without that mode throws here instead of
	 * warning.
	 */
	@Override
	public int Load(List<String> programfiles, List<String> debugfiles, boolean allowdebugging, Output out) throws LoadException {
		int ret = 0;
		try {
			onlyhex = true;
			extinst = false;
			debug = allowdebugging;
			
			LinkedList<MemLoadSave> mems = GetMemories(new Loadable());
			
			for (MemLoadSave mp : mems) {
				mp.memory.GetVirtualMemory().Clear();
			}

			VATT vatt = assembly.getLookup().lookup(VATT.class);
			if (vatt != null) {
				vatt.Clear();
			}

			ITranslator trans = assembly.getLookup().lookup(ITranslator.class);
			trans.ClearAllPrograms();
			
			IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);

			MemoryRangeTable mrt = null;
			MemoryModel progmem = GetProgramMemory(mems);
			if (progmem != null) {
				mrt = new MemoryRangeTable(progmem.WordSize(), progmem.WordIncrement());
			}
			else {
				mrt = new MemoryRangeTable();
			}
			
			for (String file : programfiles) {
				MPLABLogger.mplog.log(Level.FINEST, String.format("Loading program code from %s", file));
				if (out != null) {
					out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_LoadingFile"), file));
				}

				IProgramFile program = progfact.getProvider(file, assembly.GetDevice());

				program.Load();
				if ((program != null) &&
					(!program.isSupported(IProgramFileProviderProperty.eProgramFileType.HexFile)) &&
					(!program.isSupported(IProgramFileProviderProperty.eProgramFileType.SRecordFile))) {
					onlyhex = false;
				}
				
				// text sections that fall in the device's external code range are added as component memory of the program memory
				if(assembly.GetDevice().hasExternalCode()){
					Pair<Long, Long> extrange = assembly.GetDevice().getExternalCodeRange();
					// The size is the range's end minus start minus one, scaled by
					// WordSize/WordIncrement; e.g. word size 3, increment 2 and a range from 0x0
					// to 0x101 give 0x100*3/2 = 384.
					MemoryRange e = new MemoryRange(progmem.WordSize(), progmem.WordIncrement(), extrange.first, ((extrange.second - extrange.first - 1) * progmem.WordSize() / progmem.WordIncrement()));
					for (MemoryRange m : program.getMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_TEXT)) {
						if (MemoryRange.Intersect(e, m)){
							// Every text section touching the external range is added whole, its
							// size narrowed to int.
							progmem.AddComponentMemory(m.Address(), (int)m.Size());
						}
					}
				}
				
				boolean warned = false;
				Collection<CODEBLOCK> cbs = program.getCodeBlocks();
				for (CODEBLOCK cb : cbs) {
					if (!warned) {
						if (mrt.Intersects(cb.getAddress(), cb.getSize())) {
							if (out != null) {
								out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "ERR_OverlappingCode"), file));
							}
							warned = true;
						}
					}
					mrt.Add(cb.getAddress(), cb.getSize());
					for (MemLoadSave mem : mems) {
						if (mem.Contains(cb)) {
							if (mem.Load(cb)) {
								break;
							}
						}
					}
				}
				
				//when debugging, the code files also provide the translator's programs
				if (allowdebugging) {
					if ((program.getAttributeFlags() & IProgramFile.eFlags.VIRTUAL.value()) != 0) {
						if (vatt != null) {
							for (MemoryRange m : program.getMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_ALL)) {
								vatt.AllocateBlock(m.Address(), m.Size());
							}
						}
					}
					if ((program.getAttributeFlags() & IProgramFile.eFlags.EGG.value()) != 0) {
						extinst = true;
					}

					if (programfiles.size() > 1) {
						trans.MergeProgram(program, false);
					}
					else {
						trans.Program(program);
					}
				}
			}
			
			//when not debugging, symbols come from the separate debug files
			if (!allowdebugging) {
				// Symbol files are read only when some are given and they do not include every
				// program file; otherwise nothing is read from them.
				if ((debugfiles != null) && (!debugfiles.isEmpty())) {
					if (!debugfiles.containsAll(programfiles)) {
						for (String file : debugfiles) {
							MPLABLogger.mplog.log(Level.FINEST, String.format("Loading debugging and symbol information from %s", file));
							if (out != null) {
								out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_LoadingSymbolsFile"), file));
							}

							IProgramFile program = progfact.getProvider(file, assembly.GetDevice());

							// LoadSymbols is used instead of Load, so no code blocks from these
							// files reach the memories.
							program.LoadSymbols(file);
							if ((program != null) &&
								(!program.isSupported(IProgramFileProviderProperty.eProgramFileType.HexFile)) &&
								(!program.isSupported(IProgramFileProviderProperty.eProgramFileType.SRecordFile))) {
								onlyhex = false;
							}

							if ((program.getAttributeFlags() & IProgramFile.eFlags.VIRTUAL.value()) != 0) {
								if (vatt != null) {
									for (MemoryRange m : program.getMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_ALL)) {
										vatt.AllocateBlock(m.Address(), m.Size());
									}
								}
							}
							if ((program.getAttributeFlags() & IProgramFile.eFlags.EGG.value()) != 0) {
								extinst = true;
							}

							// Symbol files are always merged, even when there is only one.
							trans.MergeProgram(program, false);
						}
					}
				}
			}
			
			xPIC pic = assembly.GetDevice();
			if(pic.getFamily() == FamilyDefinitions.Family.PIC32){
				//mask off the SFR's
				for(Node n: pic.getSFRRegions()){
					Region r = new Region(n);
					vatt.AllocateBlock(pic.toFirmwareConsumableAddr(r.getBeginAddr()), (r.getEndAddr() - r.getBeginAddr()));
				}
				
			}

			ret = ValidateConfigBits(out);

			if (extinst && 
				(!assembly.GetDevice().has18ExtendedMode()) &&
				(assembly.GetDevice().getSubFamily() != FamilyDefinitions.SubFamily.MidrangeEnh)) {
				// Unlike the two-argument load, this mismatch aborts the load with an error.
				throw new LoadException(String.format(NbBundle.getMessage(MCLoader.class, "ERR_NotEGGPart"), assembly.GetDeviceName()));
			}
			for (MemLoadSave mem : mems) {
				mem.memory.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
			}
			
		} catch (Exception ex) {
			throw new LoadException(ex);
		}
		return ret;
	}
	
	/**
	 * Only stores the flag that IsDebug returns; the four-argument load also overwrites it.
	 */
	@Override
	public void SetDebug(boolean debug) {
		this.debug = debug;
	}
	
	@Override
	public boolean IsDebug() {
		return debug;
	}

	/**
	 * When true, the default, ValidateConfigBits sets debug fields to 1 and rewrites invalid
	 * fields to their default bits; when false it only reports them.
	 */
	@Override
	public void ResetInvalidConfigurationBits(boolean auto) {
		resetbits = auto;
	}

	/**
	 * Selects which memory types take part in loading or saving
	 */
	private interface Filter {
		public boolean Included(Class memory, xPIC device);
	}
	
	/**
	 * The load set adds device ID and peripheral memory to the save set, and file registers only
	 * on PIC32 parts.
	 */
	private class Loadable implements Filter {
		@Override
		public boolean Included(Class memory, xPIC device) {
			if ((memory == ProgramMemory.class)			||
				(memory == EEData.class)				||
				(memory == ConfigurationBits.class)		||
				(memory == UserID.class)				||
				(memory == BootMemory.class)			||
				(memory == DeviceID.class)				||
				(memory == FlashData.class)				||
				(memory == PeripheralMemory.class)		||
				((memory == FileRegisters.class)		&&
				(device.getFamily() == FamilyDefinitions.Family.PIC32))) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Leaves out device ID, peripheral and file-register memories, so saved hex holds only
	 * program, EEPROM, configuration, user ID, boot and flash data.
	 */
	private class Saveable implements Filter {
		@Override
		public boolean Included(Class memory, xPIC device) {
			if ((memory == ProgramMemory.class)		||
				(memory == EEData.class)			||
				(memory == ConfigurationBits.class)	||
				(memory == UserID.class)			||
				(memory == BootMemory.class)		||
				(memory == FlashData.class)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * private utility method that grabs the memory implementations out of the Assembly's lookup
	 * and wraps those accepted by the supplied Filter
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<MemLoadSave> GetMemories(Filter f) {
		LinkedList<MemLoadSave> mls = new LinkedList<MemLoadSave>();
		
		xPIC device = assembly.GetDevice();
		
		Lookup.Result<MemoryModel> mems = assembly.getLookup().lookup(new Lookup.Template<MemoryModel>(MemoryModel.class));
		// The filters compare classes with ==, so only classes equal to the listed ones pass.
		for (Class<? extends MemoryModel> cls : mems.allClasses()) {
			if (f.Included(cls, device)) {
				MemoryModel mem = assembly.getLookup().lookup(cls);
				if (mem != null) {
					if (cls == ProgramMemory.class) { // ensure the Program loads/validates first
						mls.addFirst(MemLoadSave.Create(mem, device));
					}
					else {
						mls.add(MemLoadSave.Create(mem, device));
					}
				}
			}
		}
		
		return mls;
	}
	
	/**
	 * Returns the first wrapped memory whose Type is ProgramMemory, or null if there is none;
	 * GetMemories puts it at the head, so the search normally stops at the first entry.
	 */
	private MemoryModel GetProgramMemory(List<MemLoadSave> mems) {
		MemoryModel model = null;
		
		for (MemLoadSave mem : mems) {
			if (mem.Memory().Type() == ProgramMemory.class) {
				model = mem.Memory();
				break;
			}
		}

		return model;
	}
	
	/**
	 * Keeps the masked bits of word and shifts them down to bit 0, e.g. word 0x2C with mask 0x0C
	 * gives 0x0C, shifted twice to 0x3. A zero mask never reaches a set low bit, so the loop needs
	 * a nonzero mask to end.
	 */
	protected int MaskNShift(long word, long mask) {
		long result = word & mask;

		while ((mask & 0x1) == 0x0L) {
			mask >>= 1;
			result >>= 1;
		}
		
		return (int)result;
	}
	
	/**
	 * Walks every configuration word the device describes, reads its current value from
	 * ConfigurationBits memory and checks each field. Debug fields set the result to 1 when they
	 * read 0 or 2 and are forced to 1 if resetbits is set. XINST, checked only when some file was
	 * not hex or S-record, must agree with extinst or a LoadException is thrown. Other fields with
	 * options must match one option or are reported and optionally reset to the default. Returns 0
	 * when there is no configuration memory.
	 */
	private int ValidateConfigBits(Output out) throws LoadException {
		int ret = 0;

		MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
		if (mem != null) {
			PIC device = assembly.GetDevice();
			for (Map.Entry<Long, Node> e : device.getAddrOntoDCR().entrySet()) {
				DCR dcr = new DCR(e.getValue());
				long aval = mem.GetVirtualMemory().ReadWord(e.getKey());
				long dval = dcr.getDefault();
				
				for (Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet()) {
					Field field = new Field(f.getValue());
					String fname = field.getName();
					// Field masks are defined at bit 0 and shifted to the field's position, the
					// map key; e.g. mask 0x3 at position 4 gives 0x30.
					Long fmask = field.getMask() << (int)f.getKey().longValue();

					if ((fname.equalsIgnoreCase("BKBUG")) ||
						(fname.equalsIgnoreCase("BACKBUG")) ||
						(fname.equalsIgnoreCase("DEBUG")) ||
						(fname.equalsIgnoreCase("FDEBUG"))) {
						if (((aval & fmask) == 0L) ||
							((aval & fmask) == 0x2L)) {
							ret = 1;
						}
						
						// we opt out of the background debugger here, unless asked not to
						if (resetbits) {
							// aval is updated in place so later fields of the same word see this
							// change and the next write keeps it.
							aval |= fmask;
							mem.GetVirtualMemory().WriteWord(e.getKey(), aval);
						}
					}
					else if (!onlyhex && fname.equalsIgnoreCase("XINST")) {
						// XINST clear with extended instructions gives ERR_NoEGGBit; XINST set
						// without them gives ERR_NoEGGFile.
						if (((aval & fmask) == 0x0L) && extinst) {
							throw new LoadException(NbBundle.getMessage(MCLoader.class, "ERR_NoEGGBit"));
						}
						else if (((aval & fmask) != 0x0L) && !extinst) {
							throw new LoadException(NbBundle.getMessage(MCLoader.class, "ERR_NoEGGFile"));
						}
					}
					else {
						// Fields with no options are not checked.
						if (!field.getUniqueOptions().isEmpty()) {
							boolean valid = false;

							for (Node o : field.getUniqueOptions()) {
								Option opt = new Option(o);
								Long omask = opt.getMask() << (int)f.getKey().longValue();
								Long oval = opt.getValue() << (int)f.getKey().longValue();
								// An option matches when the word's bits under its shifted mask
								// equal its shifted value; e.g. mask 0x1 and value 0x1 at position
								// 3 require bit 3 set.
								if ((omask & aval) == oval) {
									valid = true;
									break;
								}
							}
							
							if (!valid) {
								// The message carries the word address, the field name and the
								// field's value brought down to bit 0 by MaskNShift.
								String s = String.format(NbBundle.getMessage(MCLoader.class, "ERR_InvalidField"), e.getKey(), field.getName(), MaskNShift(aval, fmask));
								MPLABLogger.mplog.log(Level.INFO, s);
								// Hidden fields are logged but not printed.
								if ((out != null) && !field.isHidden()){
									out.PrintMessage(s);
								}
								
								if (resetbits) {
									// reset the invalid field to its default value
									aval = (aval & ~fmask) | (dval & fmask);
									mem.GetVirtualMemory().WriteWord(e.getKey(), aval);
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Sets the first debug field found in each configuration word to all ones, whatever resetbits
	 * holds, and returns true if any such field read 0 or 2 before; the break leaves any later
	 * debug field in the same word unchanged.
	 */
	private boolean ClearDebugBit() {
		boolean cleared = false;
		
		MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
		if (mem != null) {
			PIC device = assembly.GetDevice();
			for (Map.Entry<Long, Node> e : device.getAddrOntoDCR().entrySet()) {
				DCR dcr = new DCR(e.getValue());
				
				for (Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet()) {
					Field field = new Field(f.getValue());
					String fname = field.getName();

					if ((fname.equalsIgnoreCase("BKBUG")) ||
						(fname.equalsIgnoreCase("BACKBUG")) ||
						(fname.equalsIgnoreCase("DEBUG")) ||
						(fname.equalsIgnoreCase("FDEBUG"))) {
						long aval = mem.GetVirtualMemory().ReadWord(e.getKey());
						Long fmask = field.getMask() << (int)f.getKey().longValue();
						if (((aval & fmask) == 0L) ||
							((aval & fmask) == 0x2L)) {
							cleared = true;
						}
						
						// we opt out of the background debugger here only
						aval |= fmask; // back to "1"
						mem.GetVirtualMemory().WriteWord(e.getKey(), aval);
						break;
					}
				}
			}
		}
		return cleared;
	}
	
	/**
	 * Builds the address ranges a save writes for one memory: with fullmem the base and size of
	 * every component memory, otherwise the used regions from UsedMemoryUtil. The table returns
	 * them through GetCanonicalMemoryRanges.
	 */
	private Collection<MemoryRange> CalculateRanges(MemoryModel memory, boolean fullmem) {
		MemoryRangeTable mrt = new MemoryRangeTable(memory.WordSize(), memory.WordIncrement());
		
		UsedMemoryUtil memutil = new UsedMemoryUtil(assembly);
		
		if (fullmem) {
			for (ComponentMemory mem : memory.GetComponentMemories()) {
				mrt.Add(mem.BaseAddress(), mem.Size());
			}
		} else {
			List<MemoryRegion> regions = memutil.getUsedMemoryRanges(memory.Type());
			for (MemoryRegion r : regions){
				long address = r.getAddressStart();
				// Converts the address span to a size, e.g. a region from 0x100 to 0x200 with word
				// size 3 and increment 2 gives 0x100*3/2 = 384; multiplying before dividing keeps
				// the half words.
				long size = ((memory.WordSize() * (r.getAddressEnd() - address)) / memory.WordIncrement());

				mrt.Add(address, size);
			}
		}
		
		return mrt.GetCanonicalMemoryRanges();
	}

	
	@Override
	public void Engage(Assembly assembly) throws PartyException {
		this.assembly = assembly;
	}

	@Override
	public void Dismiss() {
		// Engage must run again before the next load or save, since every one reads the device and
		// memories through the assembly.
		assembly = null;
	}
	
	private Assembly assembly;
	private boolean debug = false;
	/**
	 * True once any file read in the current load carries the EGG flag.
	 */
	private boolean extinst;
	/**
	 * True while every file read so far is hex or S-record; when false, ValidateConfigBits checks
	 * XINST.
	 */
	private boolean onlyhex;
	/**
	 * Defaults to true, so invalid configuration fields are repaired unless
	 * ResetInvalidConfigurationBits(false) is called.
	 */
	private boolean resetbits = true;
}
