/*
 * Simulates the PIC18 data EEPROM and flash self-programming controller. init looks up the control
 * SFRs and their field names, picks the register holding them as EECON1, builds write- and
 * read-protect ranges from configuration fields, and registers observers on EECON1 and on an
 * optional EECON2 lock peripheral. The EECON1 observer reacts to rising edges of RD and WR. An
 * EEPROM read completes at once. A write or erase records an address, a value and an end cycle,
 * requests extra processor cycles, sets state and joins the active peripheral list. update is then
 * polled until the end cycle, applies the change unless protected, clears WR, sets EEIF and leaves
 * the list.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * EEFlash.java
 * <p>
 * Peripheral to simulate an Erasable Programmable memory or a Flash Memory.
 */
public class EEFlash extends PeripheralDefault {
	// Constants

	protected final static String KEY_EECON2_LOCK = "EECON2LOCK";
	/**
	 * These keys are passed to both getSFR and getFieldString in init, so each names the register
	 * and the field of the same bit.
	 */
	protected final static String KEY_CFGS = "CFGS";
	protected final static String KEY_EEADR = "EEADR";
	protected final static String KEY_EEADRH = "EEADRH";
	protected final static String KEY_EEDATA = "EEDATA";
	protected final static String KEY_EEIF = "EEIF";
	protected final static String KEY_EEPGD = "EEPGD";
	protected final static String KEY_FREE = "FREE";
	protected final static String KEY_RD = "RD";
	protected final static String KEY_TABLAT = "TABLAT";
	protected final static String KEY_TBLPTRH = "TBLPTRH";
	protected final static String KEY_TBLPTRL = "TBLPTRL";
	protected final static String KEY_TBLPTRU = "TBLPTRU";
	protected final static String KEY_WPROG = "WPROG";
	protected final static String KEY_WR = "WR";
	protected final static String KEY_WREN = "WREN";
	protected final static String KEY_WRERR = "WRERR";

	// Types

	protected enum States {
		/**
		 * Only PROGRAMMING_EEPROM, PROGRAMMING_FLASH and ERASING do any work in update; the other
		 * states fall through as no-ops there.
		 */
		IDLE,
		PROGRAMMING_CONFIG,
		PROGRAMMING_EEPROM,
		PROGRAMMING_FLASH,
		READING,
		ERASING
	}

	/**
	 * Tags a protected range so that a check for one kind of memory skips ranges of the other
	 * kind.
	 */
	protected enum MemoryType {
		FLASH,
		EEPROM
	}

	// Types

	protected class ProtectedRange {
		/**
		 * One range guarded by one configuration field; the checks treat start as inclusive and
		 * end as exclusive, and a Config value of 0 means the guard is active.
		 */
		protected long start = Long.MAX_VALUE;
		protected long end = Long.MAX_VALUE;
		protected Config config = null;
		protected MemoryType memoryType = MemoryType.FLASH;

		public ProtectedRange(long start, long end, Config config, MemoryType memoryType) {
			this.start = start;
			this.end = end;
			this.config = config;
			this.memoryType = memoryType;
		}

		public long getStart() {
			return start;
		}

		public long getEnd() {
			return end;
		}

		public Config getConfig() {
			return config;
		}

		public MemoryType getMemoryType() {
			return memoryType;
		}
	}

	/**
	 * Edge-detects RD and WR by comparing each EECON1 change with prevRD and prevWR, so only a
	 * 0-to-1 change of a bit starts an operation.
	 */
	protected class EECON1Observer implements SFR.SFRObserver {

		@Override
		public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
			long curRD;
			long curWR;
			long curWREN;
			// The updating flag makes any nested event raised by this handler's own field writes,
			// such as the RD clear below, return without acting.
			if (!updating) {
				// Latch the three main bits
				if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
					updating = true;
					// A field name that init did not find leaves its bit read as 0 here, so that
					// operation can never start.
					curRD = 0;
					if (fieldRD != null) {
						curRD = sfrRD.getFieldValue(fieldRD);
					}
					curWR = 0;
					if (fieldWR != null) {
						curWR = sfrWR.getFieldValue(fieldWR);
					}
					curWREN = 0;
					if (fieldWREN != null) {
						curWREN = sfrWREN.getFieldValue(fieldWREN);
					}

					long curEEPGD;
					long curCFGS;
					if ((curRD == 1) && (prevRD == 0)) {
						// Setting of RD bit
						if ((fieldEEPGD != null) && (fieldCFGS != null)) {
							curEEPGD = sfrEEPGD.getFieldValue(fieldEEPGD);
							curCFGS = sfrCFGS.getFieldValue(fieldCFGS);
							// CFGS=0 with EEPGD=0 selects data EEPROM; the read finishes inside
							// this event by loading EEDATA and clearing RD, while other
							// combinations leave RD as written.
							if ((curCFGS == 0) && (curEEPGD == 0)) {
								// Read EEPROM immediately; EEADR counts from the start of the data EEPROM memory
								eventAddress = dataStore.getEEDataStartAddr() + sfrEEADR.read();
								// EEADR is added to the EEPROM start address, and EEADRH, when
								// present, is ORed into that sum as bits 8 and up.
								if (sfrEEADRH != null) {
									eventAddress |= sfrEEADRH.read() << 8;
								}
								sfrEEDATA.write(memoryEEPROM.ReadWord(eventAddress));
								sfrEECON1.privilegedSetFieldValue(fieldRD, 0);
								// Resetting curRD stores 0 into prevRD, so a later write of RD=1
								// is seen as a new rising edge.
								curRD = 0;
							}
						}
					}

					if ((curWR == 1) && (prevWR == 0)) {

						// Setting of the WR bit
						if (!eeconLocked) {
							// While locked, a rising WR is ignored, yet prevWR is still updated
							// below, so the program must set WR again after unlocking to start
							// anything.
							int delayCycles;

							if ((fieldEEPGD != null) && (fieldCFGS != null)) {

								curEEPGD = sfrEEPGD.getFieldValue(fieldEEPGD);
								curCFGS = sfrCFGS.getFieldValue(fieldCFGS);

								if (curCFGS == 0) {
									// EEPGD=1 selects flash, where FREE=1 erases a block and
									// FREE=0 programs the latched words; EEPGD=0 writes one EEPROM
									// location.
									if (curEEPGD == 1L) // Flash type
									{
										if ((fieldFREE != null) && (sfrFREE.getFieldValue(fieldFREE) == 1L)) // Erase
										{
											// TBLPTRU:TBLPTRH:TBLPTRL form one address, rounded
											// down to the erase block; with 64 erase latches,
											// 0x001234 (4660) becomes 4660 - 52 = 4608, which is
											// 0x001200.
											eventAddress = (sfrTBLPTRU.read() << 16) | (sfrTBLPTRH.read() << 8) | sfrTBLPTRL.read();
											eventAddress -= eventAddress % numEraseLatches;
											// The wait is multiplied by 1000 and divided by the
											// cycle length in nanoseconds; a wait of 2000 at 250
											// ns per cycle gives 8000 cycles, and eventEnds lies
											// one cycle beyond that.
											delayCycles = (int) ((waitErase * 1000L) / nanosPerCycle);
											eventEnds = processor.getCycleCount() + delayCycles + 1;
											// Request extra cycles
											processor.requestExtraCycles(delayCycles);
											// Joining the active list is what makes update run
											// each cycle until the operation ends; update removes
											// it again.
											periphSet.addToActivePeripheralList(thisPeripheral);
											state = States.ERASING;
										} else {

											eventAddress = (sfrTBLPTRU.read() << 16) | (sfrTBLPTRH.read() << 8) | sfrTBLPTRL.read();
											// Programming is aligned to the write-latch block size
											// in the same way erasing uses the erase block size.
											eventAddress -= eventAddress % numFlashLatches;

											delayCycles = (int) ((waitProgram * 1000) / nanosPerCycle);
											eventEnds = processor.getCycleCount() + delayCycles + 1;
											// Request extra cycles
											processor.requestExtraCycles(delayCycles);
											periphSet.addToActivePeripheralList(thisPeripheral);
											state = States.PROGRAMMING_FLASH;
										}
									} else // EEPROM Type
									{
										eventAddress = dataStore.getEEDataStartAddr() + sfrEEADR.read();
										if (sfrEEADRH != null) {
											eventAddress |= sfrEEADRH.read() << 8;
										}
										// The value is captured now, so changes to EEDATA during
										// the wait do not alter what is stored.
										eventValue = sfrEEDATA.read();
										delayCycles = (int) ((waitEEData * 1000) / nanosPerCycle);
										// Unlike the two flash paths, no extra cycle is added to
										// the end cycle here.
										eventEnds = processor.getCycleCount() + delayCycles;
										// Request extra cycles
										processor.requestExtraCycles(delayCycles);
										periphSet.addToActivePeripheralList(thisPeripheral);
										state = States.PROGRAMMING_EEPROM;
									}
								}
							} else if (fieldWPROG != null) {
							}// Program configuration
						}
					}

					// These become the baseline for the next event and are stored even when the
					// lock or a missing field stopped the operation.
					prevRD = curRD;
					prevWR = curWR;
					prevWREN = curWREN;
					updating = false;
				}
			}
		}
	}

	/**
	 * Follows the EECON2 lock peripheral; a LOCKED or UNLOCKED event changes eeconLocked only if
	 * WREN is 1 at that moment, otherwise the event is dropped.
	 */
	protected class ObserverEECON2Lock implements Peripheral.PeripheralObserver {

		public ObserverEECON2Lock() {
			super();
		}

		@Override
		public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
			if (event == PeripheralEvent.PERIPH_EVENT) {
				if (eventObject instanceof EECON2Lock.LockEvent) {
					if (sfrWREN.getFieldValue(fieldWREN) == 1) {
						EECON2Lock.LockEvent payload = (EECON2Lock.LockEvent) eventObject;
						switch (payload) {
						case LOCKED:
							eeconLocked = true;
							break;
						case UNLOCKED:
							eeconLocked = false;
							break;
						}
					}
				}
			}
		}
	}

	// Fields

	protected boolean eeconLocked = true;
	/**
	 * eeconLocked starts true, and only this lock peripheral's observer clears it, so without that
	 * peripheral WR never starts an operation.
	 */
	protected Peripheral periphEECON2Lock = null;
	/**
	 * eventAddress, eventEnds and eventValue describe the single pending operation; a new WR edge
	 * overwrites them.
	 */
	protected long eventAddress;
	protected long eventEnds;
	protected long eventStartCycle;
	protected long eventValue;
	protected String fieldCFGS = null;
	protected String fieldEEIF = null;
	protected String fieldEEPGD = null;
	protected String fieldFREE = null;
	protected String fieldRD = null;
	protected String fieldWPROG = null;
	protected String fieldWR = null;
	protected String fieldWREN = null;
	protected String fieldWRERR = null;
	protected Memory memoryEEPROM = null;
	protected Memory memoryFlash = null;
	/**
	 * Cycle length taken from the processor, used to turn the wait times into cycle counts.
	 */
	protected long nanosPerCycle;
	/**
	 * Block sizes in bytes: addresses are aligned to them, and update walks half as many 16-bit
	 * words.
	 */
	protected long numEraseLatches;
	protected long numFlashLatches;
	protected EECON1Observer observerEECON1 = null;
	protected PeripheralSet periphSet = null;
	protected long prevRD = 0;
	protected long prevWR = 0;
	protected long prevWREN = 0;
	protected ProcessorPIC18 processor = null;
	/**
	 * Filled by discoverProtects from EBTR fields, while writeProtects comes from WRT fields.
	 */
	protected ArrayList<ProtectedRange> readProtects = new ArrayList<>();
	protected SFR sfrCFGS = null;
	protected SFR sfrEEADR = null;
	protected SFR sfrEEADRH = null;
	protected SFR sfrEECON1 = null;
	protected SFR sfrEEDATA = null;
	protected SFR sfrEEIF = null;
	protected SFR sfrEEPGD = null;
	protected SFR sfrFREE = null;
	protected SFR sfrRD = null;
	protected SFR sfrTABLAT = null;
	protected SFR sfrTBLPTRH = null;
	protected SFR sfrTBLPTRL = null;
	protected SFR sfrTBLPTRU = null;
	protected SFR sfrWPROG = null;
	protected SFR sfrWR = null;
	protected SFR sfrWREN = null;
	protected SFR sfrWRERR = null;
	/**
	 * Set by the EECON1 observer when an operation starts; update switches on it.
	 */
	protected EEFlash.States state = EEFlash.States.IDLE;
	/**
	 * Lets the inner observer classes pass this peripheral to the active list; set in init.
	 */
	protected EEFlash thisPeripheral;
	protected boolean updating = false;
	protected long waitEEData;
	protected long waitErase;
	protected long waitProgram;
	protected ArrayList<ProtectedRange> writeProtects = new ArrayList<>();

	// Constructors

	public EEFlash(String name) {
		super(name);
	}

	// Methods

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		// Must run before any SFR event, because the observers rely on the processor, memories,
		// SFRs and field names filled in here.
		super.init(ds, pd);

		thisPeripheral = this;

		processor = (ProcessorPIC18) dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();
		nanosPerCycle = processor.getNanoSecondsPerInstruction();

		numEraseLatches = dataStore.getLatchesErase();
		numFlashLatches = dataStore.getLatchesProgram();

		memoryEEPROM = ds.getEEDataMemory();
		memoryFlash = ds.getProgMemory();

		waitEEData = ds.getWaitEEData();
		waitErase = ds.getWaitErase();
		waitProgram = ds.getWaitProgram();

		sfrCFGS = getSFR(KEY_CFGS);
		sfrEEADR = getSFR(KEY_EEADR);
		sfrEEADRH = getSFR(KEY_EEADRH);
		sfrEEDATA = getSFR(KEY_EEDATA);
		sfrEEIF = getSFR(KEY_EEIF);
		sfrEEPGD = getSFR(KEY_EEPGD);
		sfrFREE = getSFR(KEY_FREE);
		sfrRD = getSFR(KEY_RD);
		sfrTABLAT = getSFR(KEY_TABLAT);
		sfrTBLPTRH = getSFR(KEY_TBLPTRH);
		sfrTBLPTRL = getSFR(KEY_TBLPTRL);
		sfrTBLPTRU = getSFR(KEY_TBLPTRU);
		sfrWPROG = getSFR(KEY_WPROG);
		sfrWR = getSFR(KEY_WR);
		sfrWREN = getSFR(KEY_WREN);
		sfrWRERR = getSFR(KEY_WRERR);

		fieldCFGS = getFieldString(KEY_CFGS);
		fieldEEIF = getFieldString(KEY_EEIF);
		fieldEEPGD = getFieldString(KEY_EEPGD);
		fieldFREE = getFieldString(KEY_FREE);
		fieldRD = getFieldString(KEY_RD);
		fieldWPROG = getFieldString(KEY_WPROG);
		fieldWR = getFieldString(KEY_WR);
		fieldWREN = getFieldString(KEY_WREN);
		fieldWRERR = getFieldString(KEY_WRERR);

		// EECON1 is taken to be the register of the first of these bits found, in this order; it
		// receives the observer and every RD and WR clear.
		if (sfrEEPGD != null) {
			sfrEECON1 = sfrEEPGD;
		} else if (sfrCFGS != null) {
			sfrEECON1 = sfrCFGS;
		} else if (sfrWPROG != null) {
			sfrEECON1 = sfrWPROG;
		} else if (sfrFREE != null) {
			sfrEECON1 = sfrFREE;
		} else if (sfrWRERR != null) {
			sfrEECON1 = sfrWRERR;
		} else if (sfrWREN != null) {
			sfrEECON1 = sfrWREN;
		} else if (sfrWR != null) {
			sfrEECON1 = sfrWR;
		} else {
			sfrEECON1 = sfrRD;
		}

		// Ranges are built once here, while each check calls the range's Config.get() at the time
		// of the access.
		discoverProtects();

		// Add an observer to the EECON1 register
		if (sfrEECON1 != null) {
			observerEECON1 = new EECON1Observer();
			sfrEECON1.addObserver(observerEECON1);
		}

		// See if the EECON lock is function and observe for changes
		periphEECON2Lock = periphSet.getPeripheral(KEY_EECON2_LOCK);
		// The lock peripheral is optional; without it no observer is added.
		if (periphEECON2Lock != null) {
			periphEECON2Lock.addObserver(new ObserverEECON2Lock());
		}
	}

	/**
	 * Collects WRT fields into writeProtects and EBTR fields into readProtects, keeping only
	 * fields for which createProtectedRange produced a range.
	 */
	protected void discoverProtects() {
		if (dataStore != null) {
			List<SimulatorDataStore.ConfigFieldDesc> descs;
			ProtectedRange protectedRange = null;

			descs = dataStore.getConfigFieldsMatchingPattern("CONFIG[1-9][L|H]", "WRT[0-7|D]");
			if (descs != null) {
				for (SimulatorDataStore.ConfigFieldDesc desc : descs) {
					protectedRange = createProtectedRange(desc);
					if (protectedRange != null) {
						writeProtects.add(createProtectedRange(desc));
					}
				}
			}

			descs = dataStore.getConfigFieldsMatchingPattern("CONFIG[1-9][L|H]", "EBTR[0-7]");
			if (descs != null) {
				for (SimulatorDataStore.ConfigFieldDesc desc : descs) {
					protectedRange = createProtectedRange(desc);
					if (protectedRange != null) {
						readProtects.add(createProtectedRange(desc));
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null descriptor or when no range can be parsed. A field name containing D
	 * covers the whole data EEPROM; any other yields a flash range found by four tries in order:
	 * parentheses in the field description, parentheses in its first option's description, a
	 * matching whitespace-separated token in the field description, then in the first option's.
	 */
	protected ProtectedRange createProtectedRange(SimulatorDataStore.ConfigFieldDesc desc) {
		ProtectedRange protectedRange = null;
		if (desc != null) {
			if (desc.getFieldName().contains("D")) // Data memory WRT
			{
				protectedRange = new ProtectedRange(dataStore.getEEDataStartAddr(), dataStore.getEEDataEndAddr(), new Config(this.dataStore, desc),
				        MemoryType.EEPROM);
			} else {
				int indexStart = -1;
				int indexEnd = -1;
				String description = null;
				String[] tokens;
				String rangeString = null;

				description = desc.getDescription();
				if (description != null) {
					indexStart = description.indexOf('(');
					indexEnd = description.indexOf(')');
					// Only the first '(' and first ')' are used, and ')' must come after '('.
					if ((indexStart != -1) && (indexEnd != -1) && (indexEnd > indexStart)) {
						rangeString = description.substring(indexStart + 1, indexEnd);
					}
				}
				if (rangeString == null) {
					if (desc.getNumOptions() > 0) {
						description = desc.getOption(0).getDescription();
						if (description != null) {
							indexStart = description.indexOf('(');
							indexEnd = description.indexOf(')');
							if ((indexStart != -1) && (indexEnd != -1) && (indexEnd > indexStart)) {
								rangeString = description.substring(indexStart + 1, indexEnd);
							}
						}
					}
				}

				if (rangeString == null) {
					description = desc.getDescription();
					if (description != null) {
						tokens = description.split("\\s");
						if (tokens != null) {
							// Accepts two hex numbers joined by '-', each with an optional h or H
							// suffix, for example 800h-1FFFh.
							Pattern pattern = Pattern.compile("[0-9|a-f|A-F]+[h|H]?-[0-9|a-f|A-F]+[h|H]?");
							for (String token : tokens) {
								if (pattern.matcher(token).matches()) {
									rangeString = token;
									break;
								}
							}
						}
					}
				}

				if (rangeString == null) {
					if (desc.getNumOptions() > 0) {
						description = desc.getOption(0).getDescription();
						if (description != null) {
							tokens = description.split("\\s");
							if (tokens != null) {
								Pattern pattern = Pattern.compile("[0-9|a-f|A-F]+[h|H]?-[0-9|a-f|A-F]+[h|H]?");
								for (String token : tokens) {
									if (pattern.matcher(token).matches()) {
										rangeString = token;
										break;
									}
								}
							}
						}
					}
				}

				if (rangeString != null) {
					// For example "000800-001FFF" splits into 0x800 and 0x1FFF; a trailing H is
					// stripped first, and any part that fails to parse as hex leaves the result
					// null.
					tokens = rangeString.split("-");
					if ((tokens != null) && (tokens.length == 2)) {
						for (int i = 0; i < 2; i++) {
							if (tokens[i].toUpperCase().endsWith("H")) {
								tokens[i] = tokens[i].substring(0, tokens[i].length() - 1);
							}
						}
						try {
							protectedRange = new ProtectedRange(Long.parseLong(tokens[0], 16), Long.parseLong(tokens[1], 16), new Config(this.dataStore,
							        desc), MemoryType.FLASH);
						} catch (Exception e) {
							// Ignore all errors
						}
					}
				}
			}
		}
		return protectedRange;
	}

	/**
	 * Write check: true at the first range of the same memory type containing the address whose
	 * Config reads 0.
	 */
	protected boolean addressIsProtected(long address, MemoryType memoryType) {
		boolean isProtected = false;

		for (ProtectedRange protectedRange : writeProtects) {
			if ((protectedRange.getMemoryType() == memoryType) && (address >= protectedRange.getStart()) && (address < protectedRange.getEnd())) {
				if (protectedRange.getConfig().get() == 0) // Write protection
															// active
				{
					isProtected = true;
					break;
				}
			}
		}

		return isProtected;
	}

	/**
	 * Read check: only the first range of the same type containing the address is examined; it
	 * blocks the read when its Config is 0 and the program counter lies outside that range, so
	 * code inside the block may still read it.
	 */
	protected boolean addressIsReadProtected(long address, MemoryType memoryType) {
		boolean isProtected = false;
		long curPC;

		for (ProtectedRange protectedRange : readProtects) {
			if ((protectedRange.getMemoryType() == memoryType) && (address >= protectedRange.getStart()) && (address < protectedRange.getEnd())) {

				if (protectedRange.getConfig().get() == 0) // Read protection
															// active
				{
					curPC = processor.getPC();
					if ((curPC < protectedRange.getStart()) || (curPC >= protectedRange.getEnd())) {
						isProtected = true;
					}
				}
				break;
			}
		}

		return isProtected;
	}

	/**
	 * Polled while on the active list; each busy state waits until the cycle count reaches
	 * eventEnds, then completes once.
	 */
	@Override
	public void update() {
		long address;
		long word;

		switch (state) {
		case IDLE:
			break;
		case PROGRAMMING_CONFIG:
			break;
		case PROGRAMMING_EEPROM:
			if (processor.getCycleCount() >= eventEnds) {
				// A protected address still completes the cycle: WR clears and EEIF is set, but
				// memory stays unchanged.
				if (!addressIsProtected(eventAddress, MemoryType.EEPROM)) {
					memoryEEPROM.WriteWord(eventAddress, eventValue);
				}
				sfrEECON1.privilegedSetFieldValue(fieldWR, 0);
				if (fieldEEIF != null) {
					sfrEEIF.setFieldValue(fieldEEIF, 1);
				}
				periphSet.removeFromActivePeripheralList(this);
			}
			break;
		case PROGRAMMING_FLASH:
			if (processor.getCycleCount() >= eventEnds) {
				if (!addressIsProtected(eventAddress, MemoryType.FLASH)) {
					// Write the 'AND' of a number of words into the FLASH
					// Note that the addresses of each word will be aligned to
					// the previous
					// n word boundary
					address = 0;
					word = 0;
					// Each word is built from two byte latches, the low byte at the even address,
					// and ANDed with the old word so programming only clears bits; latches 0x34
					// and 0x12 over an old 0xFF0F give 0x1234 & 0xFF0F = 0x1204.
					for (int w = 0; w < numFlashLatches / 2; w++) {
						address = eventAddress + w * 2;
						word = (processor.getProgrammingLatch(address + 1) << 8) | processor.getProgrammingLatch(address);
						memoryFlash.WriteWord(address, memoryFlash.ReadWord(address) & word);
					}
					((Subject) memoryFlash).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this));
				}
				// WR is cleared through EECON1 with the privileged setter, while EEIF is set with
				// the normal setter on its own register.
				sfrEECON1.privilegedSetFieldValue(fieldWR, 0);
				if (fieldEEIF != null) {
					sfrEEIF.setFieldValue(fieldEEIF, 1);
				}
				periphSet.removeFromActivePeripheralList(this);
			}

			break;
		case READING:
			break;
		case ERASING:
			if (processor.getCycleCount() >= eventEnds) {
				if (!addressIsProtected(eventAddress, MemoryType.FLASH)) {
					// Erase a block of words in the FLASH
					// Note that the addresses of each word will be aligned to
					// the previous
					// n word boundary
					address = 0;
					// Erase sets every word of the aligned block to 0xFFFF; with 64 erase latches
					// that is 32 words starting at eventAddress.
					word = 0xFFFF;
					for (int w = 0; w < numEraseLatches / 2; w++) {
						address = eventAddress + w * 2;
						memoryFlash.WriteWord(address, word);
					}
					((Subject) memoryFlash).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this));
				}
				sfrEECON1.privilegedSetFieldValue(fieldWR, 0);
				if (fieldEEIF != null) {
					sfrEEIF.setFieldValue(fieldEEIF, 1);
				}
				// Leaving the active list stops the polling of update until the next operation
				// starts.
				periphSet.removeFromActivePeripheralList(this);
			}
			break;
		default:
			break;
		}
	}
}
