/*
 * Assigns enabled control points to twelve hardware breakpoint slots of an emulation register
 * block, then encodes them into that block's words. Slots 0 to 4 are full channels with control,
 * count, mask, data and address words. Slots 5 to 9 and the stopwatch slots 10 and 11 carry only
 * an address and a two-bit mode. The steps depend on each other: init allocates emulSlots,
 * initToTargetStores resets the slot counters and marks every point as unplaced,
 * putControlPointsInEmulSlots fills emulSlots, and fillEmulMemBuf reads emulSlots to set each
 * register bit through the Field descriptors.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class TargetEmulationAdapterICDV5 extends TargetEmulationAdapterICDV3{
	
	/* 
	 * Offsets defined in ICDV5 emulation memory 
	 */
	protected static final int OFFSET_EMCON = 0;
	/**
	 * Offsets run without gaps from 0 to 56, which matches the buffer size of 57 words set in the
	 * constructor.
	 */
	protected static final int OFFSET_EMCON2 = 1;
	protected static final int OFFSET_SSMSTAT = 2;
	protected static final int OFFSET_SPBRG = 3;
	protected static final int OFFSET_QTMR = 4;
	protected static final int OFFSET_DBGI = 5;
	protected static final int OFFSET_BKOR = 6;
	protected static final int OFFSET_BKAND = 7;
	protected static final int OFFSET_BKCTRL_A = 8;
	protected static final int OFFSET_BKCCR_A = 9;
	protected static final int OFFSET_BKMSK_A = 10;
	protected static final int OFFSET_BKDAT_A = 11;
	protected static final int OFFSET_BKAH_A = 12;
	protected static final int OFFSET_BKAL_A = 13;
	protected static final int OFFSET_BKCTRL_B = 14;
	protected static final int OFFSET_BKCCR_B = 15;
	protected static final int OFFSET_BKMSK_B = 16;
	protected static final int OFFSET_BKDAT_B = 17;
	protected static final int OFFSET_BKAH_B = 18;
	protected static final int OFFSET_BKAL_B = 19;
	protected static final int OFFSET_BKCTRL_C = 20;
	protected static final int OFFSET_BKCCR_C = 21;
	protected static final int OFFSET_BKMSK_C = 22;
	protected static final int OFFSET_BKDAT_C = 23;
	protected static final int OFFSET_BKAH_C = 24;
	protected static final int OFFSET_BKAL_C = 25;
	protected static final int OFFSET_BKCTRL_D = 26;
	protected static final int OFFSET_BKCCR_D = 27;
	protected static final int OFFSET_BKMSK_D = 28;
	protected static final int OFFSET_BKDAT_D = 29;
	protected static final int OFFSET_BKAH_D = 30;
	protected static final int OFFSET_BKAL_D = 31;
	protected static final int OFFSET_BKCTRL_E = 32;
	protected static final int OFFSET_BKCCR_E = 33;
	protected static final int OFFSET_BKMSK_E = 34;
	protected static final int OFFSET_BKDAT_E = 35;
	protected static final int OFFSET_BKAH_E = 36;
	protected static final int OFFSET_BKAL_E = 37;
	/**
	 * Channels F to J have only address words; their two mode bits sit in bits 12 and 13 of the
	 * high address word, as the BEM_C entries show.
	 */
	protected static final int OFFSET_BKAH_F = 38;
	protected static final int OFFSET_BKAL_F = 39;
	protected static final int OFFSET_BKAH_G = 40;
	protected static final int OFFSET_BKAL_G = 41;
	protected static final int OFFSET_BKAH_H = 42;
	protected static final int OFFSET_BKAL_H = 43;
	protected static final int OFFSET_BKAH_I = 44;
	protected static final int OFFSET_BKAL_I = 45;
	protected static final int OFFSET_BKAH_J = 46;
	protected static final int OFFSET_BKAL_J = 47;
	protected static final int OFFSET_STPAH_A = 48;
	protected static final int OFFSET_STPAL_A = 49;
	protected static final int OFFSET_STPAH_B = 50;
	protected static final int OFFSET_STPAL_B = 51;
	protected static final int OFFSET_STPWH = 52;
	protected static final int OFFSET_STPWL = 53;
	protected static final int OFFSET_SYSTMRU = 54;
	protected static final int OFFSET_SYSTMRH = 55;
	protected static final int OFFSET_SYSTMRL = 56;

	/**
	 * Each Field is built from a word offset, a shift and a mask, and in every entry here the
	 * shift equals the lowest set bit of the mask.
	 */
	protected final TargetEmulationAdapterICDV3.Field WDT_BE = new Field(OFFSET_EMCON, 12, 0x1000); //1 bit
	protected final TargetEmulationAdapterICDV3.Field SLPEN = new Field(OFFSET_EMCON, 10, 0x0400); 	//1 bit
	protected final TargetEmulationAdapterICDV3.Field CKSWEN = new Field(OFFSET_EMCON, 9, 0x0200); 	//1 bit
	
	/**
	 * Two bits at positions 5 and 6 of EMCON2, holding one of the STPWMD_* values 0 to 3.
	 */
	protected final TargetEmulationAdapterICDV3.Field STPWMD = new Field(OFFSET_EMCON2, 5, 0x0060);  //2 bits
		
	protected final TargetEmulationAdapterICDV3.Field SWCKMD = new Field(OFFSET_EMCON2, 4, 0x0010);  //1 bit
	
	protected final TargetEmulationAdapterICDV3.Field BKOR_X = new Field(OFFSET_BKOR, 15, 0x8000);  //Rsvd master bit
	protected final TargetEmulationAdapterICDV3.Field BKOR_N = new Field(OFFSET_BKOR, 14, 0x4000);  //Break on nth Instruction enable
	
	/**
	 * The array index is the slot number: indices 0 to 4 are the advanced slots at bits 0 to 4,
	 * and indices 5 to 9 are the simple slots at bits 8 to 12, so reordering entries would tie a
	 * slot to another slot's bit.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] BKOR_C = {
		//order is important
		new Field(OFFSET_BKOR, 0, 0x0001),
		new Field(OFFSET_BKOR, 1, 0x0002),
		new Field(OFFSET_BKOR, 2, 0x0004),
		new Field(OFFSET_BKOR, 3, 0x0008),
		new Field(OFFSET_BKOR, 4, 0x0010),
		new Field(OFFSET_BKOR, 8, 0x0100),
		new Field(OFFSET_BKOR, 9, 0x0200),
		new Field(OFFSET_BKOR, 10, 0x0400),
		new Field(OFFSET_BKOR, 11, 0x0800),
		new Field(OFFSET_BKOR, 12, 0x1000),
	};

	protected final TargetEmulationAdapterICDV3.Field BKAND_X = new Field(OFFSET_BKAND, 15, 0x8000);  //Rsvd master bit

	/**
	 * Same slot-indexed layout as BKOR_C, one bit per slot 0 to 9.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] BKAND_C = {
		//order is important
		new Field(OFFSET_BKAND, 0, 0x0001),
		new Field(OFFSET_BKAND, 1, 0x0002),
		new Field(OFFSET_BKAND, 2, 0x0004),
		new Field(OFFSET_BKAND, 3, 0x0008),
		new Field(OFFSET_BKAND, 4, 0x0010),
		new Field(OFFSET_BKAND, 8, 0x0100),
		new Field(OFFSET_BKAND, 9, 0x0200),
		new Field(OFFSET_BKAND, 10, 0x0400),
		new Field(OFFSET_BKAND, 11, 0x0800),
		new Field(OFFSET_BKAND, 12, 0x1000),
	};
	
	protected final TargetEmulationAdapterICDV3.Field ECOND_A = new Field(OFFSET_BKCTRL_A, 15, 0x8000); 	//allow changes to bit 15
	/**
	 * One bit per advanced slot, set in fillEmulMemBuf when that slot's point chains into the
	 * point in the next slot.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] BCOND_C = {
		new Field(OFFSET_BKCTRL_A, 14, 0x4000),
		new Field(OFFSET_BKCTRL_B, 14, 0x4000),
		new Field(OFFSET_BKCTRL_C, 14, 0x4000),
		new Field(OFFSET_BKCTRL_D, 14, 0x4000),
		new Field(OFFSET_BKCTRL_E, 14, 0x4000),
	};

	/**
	 * Two-bit count mode per advanced slot: fillEmulMemBuf writes 2 for a delay count, 1 for a
	 * pass count, 0 for neither and 3 for an empty slot.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] PCNT_C = {
		new Field(OFFSET_BKCTRL_A, 12, 0x3000),
		new Field(OFFSET_BKCTRL_B, 12, 0x3000),
		new Field(OFFSET_BKCTRL_C, 12, 0x3000),
		new Field(OFFSET_BKCTRL_D, 12, 0x3000),
		new Field(OFFSET_BKCTRL_E, 12, 0x3000),
	};
	
	/**
	 * Indices 0 to 4 are six-bit mode fields in the control words and take the long BEM_* codes;
	 * indices 5 to 11 are two-bit fields in the high address words of F to J and the stopwatch
	 * slots and take the SHORT_BEM_* codes.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] BEM_C = {
		new Field(OFFSET_BKCTRL_A, 0, 0x003f),
		new Field(OFFSET_BKCTRL_B, 0, 0x003f),
		new Field(OFFSET_BKCTRL_C, 0, 0x003f),
		new Field(OFFSET_BKCTRL_D, 0, 0x003f),
		new Field(OFFSET_BKCTRL_E, 0, 0x003f),
		
		new Field(OFFSET_BKAH_F, 12, 0x3000),
		new Field(OFFSET_BKAH_G, 12, 0x3000),
		new Field(OFFSET_BKAH_H, 12, 0x3000),
		new Field(OFFSET_BKAH_I, 12, 0x3000),
		new Field(OFFSET_BKAH_J, 12, 0x3000),
		new Field(OFFSET_STPAH_A, 12, 0x3000),
		new Field(OFFSET_STPAH_B, 12, 0x3000),
	};
	
	protected final TargetEmulationAdapterICDV3.Field[] CAPEN = {
		new Field(OFFSET_BKCCR_A, 15, 0x8000),
		new Field(OFFSET_BKCCR_B, 15, 0x8000),
		new Field(OFFSET_BKCCR_C, 15, 0x8000),
		new Field(OFFSET_BKCCR_D, 15, 0x8000),
		new Field(OFFSET_BKCCR_E, 15, 0x8000),
	};

	protected final TargetEmulationAdapterICDV3.Field[] DOV = {
		new Field(OFFSET_BKCCR_A, 14, 0x4000),
		new Field(OFFSET_BKCCR_B, 14, 0x4000),
		new Field(OFFSET_BKCCR_C, 14, 0x4000),
		new Field(OFFSET_BKCCR_D, 14, 0x4000),
		new Field(OFFSET_BKCCR_E, 14, 0x4000),
	};

	protected final TargetEmulationAdapterICDV3.Field[] DSTAT = {
		new Field(OFFSET_BKCCR_A, 13, 0x2000),
		new Field(OFFSET_BKCCR_B, 13, 0x2000),
		new Field(OFFSET_BKCCR_C, 13, 0x2000),
		new Field(OFFSET_BKCCR_D, 13, 0x2000),
		new Field(OFFSET_BKCCR_E, 13, 0x2000),
	};

	/**
	 * Twelve-bit count per advanced slot, loaded with either the delay count or the pass count.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] BKC = {
		new Field(OFFSET_BKCCR_A, 0, 0x0fff),
		new Field(OFFSET_BKCCR_B, 0, 0x0fff),
		new Field(OFFSET_BKCCR_C, 0, 0x0fff),
		new Field(OFFSET_BKCCR_D, 0, 0x0fff),
		new Field(OFFSET_BKCCR_E, 0, 0x0fff),
	};

	protected final TargetEmulationAdapterICDV3.Field[] BKMSK = {
		new Field(OFFSET_BKMSK_A, 0, 0xffff),
		new Field(OFFSET_BKMSK_B, 0, 0xffff),
		new Field(OFFSET_BKMSK_C, 0, 0xffff),
		new Field(OFFSET_BKMSK_D, 0, 0xffff),
		new Field(OFFSET_BKMSK_E, 0, 0xffff),
	};

	protected final TargetEmulationAdapterICDV3.Field[] BKDV = {
		new Field(OFFSET_BKDAT_A, 0, 0xffff),
		new Field(OFFSET_BKDAT_B, 0, 0xffff),
		new Field(OFFSET_BKDAT_C, 0, 0xffff),
		new Field(OFFSET_BKDAT_D, 0, 0xffff),
		new Field(OFFSET_BKDAT_E, 0, 0xffff),
	};

	/**
	 * Indexed by slot 0 to 11; the low byte of each high address word takes address bits 23 to 16,
	 * and BKA_15_0 takes the low 16 bits.
	 */
	protected final TargetEmulationAdapterICDV3.Field[] BKA_23_16 = {
		new Field(OFFSET_BKAH_A, 0, 0x00ff),
		new Field(OFFSET_BKAH_B, 0, 0x00ff),
		new Field(OFFSET_BKAH_C, 0, 0x00ff),
		new Field(OFFSET_BKAH_D, 0, 0x00ff),
		new Field(OFFSET_BKAH_E, 0, 0x00ff),
		
		new Field(OFFSET_BKAH_F, 0, 0x00ff),
		new Field(OFFSET_BKAH_G, 0, 0x00ff),
		new Field(OFFSET_BKAH_H, 0, 0x00ff),
		new Field(OFFSET_BKAH_I, 0, 0x00ff),
		new Field(OFFSET_BKAH_J, 0, 0x00ff),
		
		new Field(OFFSET_STPAH_A, 0, 0x00ff),
		new Field(OFFSET_STPAH_B, 0, 0x00ff),
	};

	protected final TargetEmulationAdapterICDV3.Field[] BKA_15_0 = {
		new Field(OFFSET_BKAL_A, 0, 0xffff),
		new Field(OFFSET_BKAL_B, 0, 0xffff),
		new Field(OFFSET_BKAL_C, 0, 0xffff),
		new Field(OFFSET_BKAL_D, 0, 0xffff),
		new Field(OFFSET_BKAL_E, 0, 0xffff),
		
		new Field(OFFSET_BKAL_F, 0, 0xffff),
		new Field(OFFSET_BKAL_G, 0, 0xffff),
		new Field(OFFSET_BKAL_H, 0, 0xffff),
		new Field(OFFSET_BKAL_I, 0, 0xffff),
		new Field(OFFSET_BKAL_J, 0, 0xffff),
		
		new Field(OFFSET_STPAL_A, 0, 0xffff),
		new Field(OFFSET_STPAL_B, 0, 0xffff),
	};
	
	/**
	 * Long break-mode codes for the six-bit fields of slots 0 to 4; 15 disables a channel. The
	 * values 3, 7 and 24 have no constant.
	 */
	protected final long BEM_X_BUS_DATA_READ = 0;
	protected final long BEM_X_BUS_DATA_WRITE = 1;
	protected final long BEM_Y_BUS_DATA_READ = 2;
	
	protected final long BEM_X_BUS_SPECIFIC_WORD_READ = 4;
	protected final long BEM_X_BUS_SPECIFIC_WORD_WRITE = 5;
	protected final long BEM_Y_BUS_SPECIFIC_WORD_READ = 6;
	
	protected final long BEM_X_BUS_SPECIFIC_BYTE_READ = 8;
	protected final long BEM_X_BUS_SPECIFIC_BYTE_WRITE = 9;
	
	protected final long BEM_TABLE_READ = 10;
	protected final long BEM_TABLE_WRITE = 11;
	protected final long BEM_PROGRAM_ADDRESS_GE = 12;
	protected final long BEM_PROGRAM_ADDRESS_LE = 13;
	protected final long BEM_PROGRAM_ADDRESS_EQ = 14;
	
	protected final long BEM_DISABLE = 15;
	protected final long BEM_DMA_PERIPH_DATA_READ = 16;
	protected final long BEM_DMA_PERIPH_DATA_WRITE = 17;
	protected final long BEM_DMA_BUFFER_DATA_READ = 18;
	protected final long BEM_DMA_BUFFER_DATA_WRITE = 19;
	protected final long BEM_DMA_PERIPH_SPECIFIC_DATA_READ = 20;
	protected final long BEM_DMA_PERIPH_SPECIFIC_DATA_WRITE = 21;
	protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_READ = 22;
	protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_WRITE = 23; 
	
	protected final long BEM_DMA_PERIPH_SPECIFIC_DATA_BYTE_WRITE = 25;
	protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_BYTE_READ = 26;
	protected final long BEM_DMA_BUFFER_SPECIFIC_DATA_BYTE_WRITE = 27;

	/**
	 * Short break-mode codes for the two-bit fields of slots 5 to 11.
	 */
	protected final long SHORT_BEM_PROGRAM_ADDRESS_GE = 0;
	protected final long SHORT_BEM_PROGRAM_ADDRESS_LE = 1;
	protected final long SHORT_BEM_PROGRAM_ADDRESS_EQ = 2;
	protected final long SHORT_BEM_DISABLE = 3;
	
	protected static final long STPWMD_STOPWATCH_STOPPED = 0;
	protected static final long STPWMD_STOPWATCH_FREE_RUNNING = 1;
	protected static final long STPWMD_STOPWATCH_CP_START_STOP = 2;
	protected static final long STPWMD_STOPWATCH_CP_TUPLE = 3;
	
	protected static final long SWCKMD_USE_PERIPHERAL = 0;
	protected static final long SWCKMD_USE_CORE = 1;
	
	/**
	 * Slot numbers index emulSlots and every slot-indexed Field array; the twelve slots match
	 * MAX_BPS.
	 */
	protected static final int SLOT_ADVANCED_0 = 0;
	protected static final int SLOT_ADVANCED_1 = 1;
	protected static final int SLOT_ADVANCED_2 = 2;
	protected static final int SLOT_ADVANCED_3 = 3;
	protected static final int SLOT_ADVANCED_4 = 4;
	
	protected static final int SLOT_SIMPLE_0 = 5;
	protected static final int SLOT_SIMPLE_1 = 6;
	protected static final int SLOT_SIMPLE_2 = 7;
	protected static final int SLOT_SIMPLE_3 = 8;
	protected static final int SLOT_SIMPLE_4 = 9;
	
	protected static final int SLOT_STOPWATCH_START = 10;
	protected static final int SLOT_STOPWATCH_STOP = 11;
	
	/**
	 * Number of advanced and simple slots taken so far; the next free slot is the group's first
	 * slot plus this count.
	 */
	protected int advancedEmulSlotsUsed;
	/**
	 * A point whose emulation slot still equals this value has not been placed, and the placement
	 * passes test for exactly that.
	 */
	protected int defaultEmulationSlot;
	protected int simpleEmulSlotsUsed;
	/**
	 * Limit on simple slots; once reached, further simple points go into advanced slots.
	 */
	protected int maxSimpleBPs;
	
	protected ControlPoint[] advancedEmulSlots;
	protected ControlPoint[] simpleEmulSlots;
	protected ControlPoint[] stopwatchEmulSlots;

	public TargetEmulationAdapterICDV5() {
		EMUL_MEM_START = 0xFD0000;
		EMUL_MEM_BUF_SIZE = 57;
		MAX_BPS = 12;
		
		BEM_PROGRAM_ADDRESS = BEM_PROGRAM_ADDRESS_EQ;
		// This class declares its own BEM_TABLE_WRITE and BEM_TABLE_READ, which hide the parent's
		// fields; copying 11 and 10 into the parent's fields makes parent code see these values.
		// The copy works because subclass field initializers have run by the time the constructor
		// body executes.
		super.BEM_TABLE_WRITE = BEM_TABLE_WRITE;
		super.BEM_TABLE_READ = BEM_TABLE_READ;
	}
	
	public void init(ControlPointMediatorDataStore DS) {
        super.init(DS);
        // MAX_BPS was set to 12 in the constructor, so the array covers slots 0 to 11.
        emulSlots = new ControlPoint[MAX_BPS];
        defaultEmulationSlot = dataStore.getDefaultEmulationSlot();
        maxSimpleBPs = dataStore.getMaxSimpleBPs();
    }
	
	protected void initToTargetStores() {
		super.initToTargetStores();
		// The counters must be zero before placement, or new points would start past slots that
		// are actually free.
		simpleEmulSlotsUsed = 0;
		advancedEmulSlotsUsed = 0;
	    // Marks every point as unplaced, so the later passes of putControlPointsInEmulSlots
	    // consider it.
	    for (ControlPoint cp: cpStore) {((DefaultControlPoint)cp).setEmulationSlot(defaultEmulationSlot);}
	}
	
	/**
	 * Places points in four passes. The passes handle stopwatch points, then sequences, then
	 * remaining advanced points, then remaining simple points. Each pass takes the next free slot
	 * of its group and, except for the stopwatch slots themselves, records that slot on the point.
	 */
	protected void putControlPointsInEmulSlots() {
		int targetSlot = 0;
		//find stopwatch components
		for (ControlPoint cp: cpStore) {
			if (        cp.getEnabled() 
						&& cp.getBreakType() == ControlPoint.BreakType.PROGRAM 
						&& cp.getStopwatchToggle() != ControlPoint.Toggle.NEITHER)
				{
					// The stopwatch slot is not stored as the point's emulation slot; only a
					// simple slot taken below is.
					switch (cp.getStopwatchToggle()) {
						case START:
							emulSlots[SLOT_STOPWATCH_START] = cp;
							break;
						case STOP:
							emulSlots[SLOT_STOPWATCH_STOP] = cp;
							break;
						default:
							break;
					}
	
					// A stopwatch point that also halts gets a simple slot as well. Recording that
					// slot marks it placed, so later passes that require the default slot skip it.
					if (cp.getHaltOnCondition()) {
						targetSlot = SLOT_SIMPLE_0 + simpleEmulSlotsUsed++;
						emulSlots[targetSlot] = cp;
						((DefaultControlPoint)cp).setEmulationSlot(targetSlot);
					}
					
				}
			
		}
		
		// Do any sequences
		for (int s = 0; s < maxSeqs; s++) { // for each possible sequence
			// Iterating sequence first and position second puts each sequence's points into
			// consecutive advanced slots in position order. fillEmulMemBuf depends on that when it
			// chains slot c to slot c+1.
			for (int p=0; p<maxCPsInSeq; p++) {
				for (ControlPoint cp: cpStore) {
		       		if (        cp.getEnabled() 
		       				&& cp.getBreakType() != ControlPoint.BreakType.OTHER 
		       				&& cp.getInSequence() == s
		       				&& cp.getSequencePosition() == p
		       			)
		        	{
		           		targetSlot = SLOT_ADVANCED_0 + advancedEmulSlotsUsed++;
		          		emulSlots[targetSlot] = cp;
		           		((DefaultControlPoint)cp).setEmulationSlot(targetSlot);
		       		}
				}
		    }
		}
		
		//do any remaining advanced control points
		for (ControlPoint cp: cpStore) {
			// Catches advanced hardware points not already placed by a sequence or stopwatch pass.
			if (	cp.getEnabled() 
					&& cp.isAdvanced() 
					&& !cp.getIsSoftwareBreakpoint() 
					&& cp.getEmulationSlot() == defaultEmulationSlot)
			{
		    	targetSlot = SLOT_ADVANCED_0 + advancedEmulSlotsUsed++;
		    	emulSlots[targetSlot] = cp;
		    	((DefaultControlPoint)cp).setEmulationSlot(targetSlot);
		    }
		}
			
		//do any remaining simple BP's
		for (ControlPoint cp: cpStore) {
			if (	cp.getEnabled() 
					&& cp.isSimple() 
					&& !cp.getIsSoftwareBreakpoint()
					&& cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER
					&& cp.getEmulationSlot() == defaultEmulationSlot)
			{
		    	// Example: with maxSimpleBPs 2, no simple slots used and one advanced slot used,
		    	// three simple points land in slots 5, 6 and then advanced slot 1.
		    	if (simpleEmulSlotsUsed < maxSimpleBPs) {
		    		targetSlot = SLOT_SIMPLE_0 + simpleEmulSlotsUsed++;
		    	} else {
		    		targetSlot = SLOT_ADVANCED_0 + advancedEmulSlotsUsed++;
		    	}
					
		    	emulSlots[targetSlot] = cp;
		    	((DefaultControlPoint)cp).setEmulationSlot(targetSlot);
			}
		}
	}
	
	/**
	 * Encodes emulSlots into the register fields. It first sets the OR and AND break enables for
	 * slots 0 to 9, then the full channel settings for advanced slots. After that it writes the
	 * mode and address for simple and stopwatch slots, and finally the low-power, stopwatch and
	 * clock-mode bits.
	 */
	protected void fillEmulMemBuf() {
		BKOR_X.set(0);
		BKOR_N.set(0);
		// BKOR_N is set if any point in slots 0 to 9 is in an AND group; the loop stops at the
		// first one.
		for (int c = SLOT_ADVANCED_0; c <= SLOT_SIMPLE_4; c++ ) {
			if (emulSlots[c] != null) {
				if (inAnd(emulSlots[c])) {
					BKOR_N.set(1L);
					break;
				}
			}
		}

		ECOND_A.set(0);
		
		// Program BKOR
		for (int c = SLOT_ADVANCED_0; c <= SLOT_SIMPLE_4; c++ ) {
			ControlPoint cp = emulSlots[c];
			
			if (cp != null) {
				// A slot breaks on its own only if it halts and is neither ANDed nor sequenced; in
				// a sequence, only the first point gets the break bit.
				if ((cp.getHaltOnCondition() && !inAnd(cp) && !inSequence(cp))
						|| firstInSequence(cp)) {
					BKOR_C[c].set(1);
				} else {
					BKOR_C[c].set(0);
				}
				
				if (inAnd(cp)) {
					BKAND_C[c].set(1);
				}else {
					BKAND_C[c].set(0);
				}
			}
		}	
		
		// Program sequencing

		for (int c = SLOT_ADVANCED_0; c <= SLOT_ADVANCED_4; c++ ) {
			ControlPoint cp = emulSlots[c];
			if (cp != null){
				// Example: sequence 0 placed in slots 0 and 1, with slot 2 empty or holding
				// another sequence, gives BCOND 1 for slot 0 and 0 for slot 1.
				if (inSequence(cp) && c != SLOT_SIMPLE_0 && emulSlots[c+1] != null 
						&& emulSlots[c+1].getInSequence() == cp.getInSequence()) {
					BCOND_C[c].set(1);
				}else{
					BCOND_C[c].set(0);
				}
				// A delay count takes precedence over a pass count; Integer.MAX_VALUE in the delay
				// count is treated as no delay.
				if (cp.getDelayCount() > 0 && cp.getDelayCount() != Integer.MAX_VALUE){
					PCNT_C[c].set(0x02);
				}else if (cp.getPassCount() > 0){
					PCNT_C[c].set(0x01);
				}else{
					PCNT_C[c].set(0);
				}
				
				BEM_C[c].set(determineBEM(cp));

				//Program Capture
				if(cp.getDataCapture()) {
					CAPEN[c].set(1);
					// Clears the break bit set above for this slot, because a capturing channel
					// does not break.
					BKOR_C[c].set(0); //Can't Break on capture
					BPADEN.set(1L);
				} else {
					CAPEN[c].set(0);
				}
				
				// Program Pass Count and Mask
				int passCount = cp.getPassCount();
				int delayCount = cp.getDelayCount();
				// Uses the same precedence as PCNT_C; when neither count qualifies, BKC is not
				// written.
				if (delayCount != Integer.MAX_VALUE && delayCount != 0){ // delaycount, as in PCNT_C
					BKC[c].set(delayCount);
				} else if (passCount != Integer.MAX_VALUE && passCount != 0){ // passcount < MAXINT
					BKC[c].set(passCount);
				}  
				BKMSK[c].set(0); // masking not supported
					
				if (cp.getMatchBP()){
					BKDV[c].set(cp.getMatch());
				} else {
					BKDV[c].set(0);
				}
				// Example: break address 0x012345 gives 0x01 in the high field and 0x2345 in the
				// low field.
				BKA_23_16[c].set(cp.getBreakAddress() >> 16);
				BKA_15_0[c].set(cp.getBreakAddress() & 0xffff);
			}else{
				// An empty advanced slot is disabled and its count mode set to 3 so it passes no
				// signal on.
				BEM_C[c].set(BEM_DISABLE);
				PCNT_C[c].set(0x03); // stop incoming signal on that channel
			}
		}
		
		// Simple and stopwatch slots
		for (int c = SLOT_SIMPLE_0; c <= SLOT_STOPWATCH_STOP; c++ ) {
			ControlPoint cp = emulSlots[c];
			
			if (cp != null) {				
				// determineBEM chooses short or long codes by the point's recorded emulation slot,
				// not by c.
				BEM_C[c].set(determineBEM(cp));				
				BKA_23_16[c].set(cp.getBreakAddress() >> 16);
				BKA_15_0[c].set(cp.getBreakAddress() & 0xffff);
			} else {
				// Empty simple or stopwatch slots get short code 3, which disables them.
				BEM_C[c].set(SHORT_BEM_DISABLE);
			}
		}	
		
		// low power modes
		if (breakOnClockswitch) {CKSWEN.set(0);} else {CKSWEN.set(1);}
		// CKSWEN and SLPEN are written as 0 when a break on that event is wanted, while WDT_BE is
		// written as 1.
		if (breakOnSleep) {SLPEN.set(0);} else {SLPEN.set(1);}
		if (breakOnWatchdog) {WDT_BE.set(1);} else {WDT_BE.set(0);}
		
		//Stopwatch
		if (emulSlots[SLOT_STOPWATCH_START] != null && emulSlots[SLOT_STOPWATCH_STOP] != null) {
			// Start-stop mode needs both a start and a stop point; with either missing, the
			// stopwatch is left free running.
			STPWMD.set(STPWMD_STOPWATCH_CP_START_STOP);
		} else {
			STPWMD.set(STPWMD_STOPWATCH_FREE_RUNNING);
		}
		
		//SWCKMD
		SWCKMD.set(SWCKMD_USE_PERIPHERAL);
		
	}
	
	/**
	 * A point in slots 0 to 4 gets the parent's six-bit code. Any other slot gets short code 2
	 * (address equal) when enabled or 3 (disabled) otherwise, which fits the two-bit fields.
	 */
	protected long determineBEM(ControlPoint cp) {
		long BEM;	
		if (cp.getEmulationSlot() < SLOT_SIMPLE_0 ) {
			BEM = super.determineBEM(cp);
		} else {
			if (cp.getEnabled()) {
				BEM = SHORT_BEM_PROGRAM_ADDRESS_EQ;
			} else {
				BEM = SHORT_BEM_DISABLE;
			}
		}
		return BEM;
	}	
	
}
