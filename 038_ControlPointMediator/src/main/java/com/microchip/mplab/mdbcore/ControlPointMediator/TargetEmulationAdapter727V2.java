/*
 * Adapts the ICDV2 adapter to a part with fifteen debug register words: a twelve-word block plus
 * three registers at separate addresses. The constructor fixes the buffer offsets of three
 * breakpoint slots, each with its own ICKBUG, BIGBUG, GLOBUG and CNTBUG word, plus TCKBUG, DLDYBUG
 * and CAPBUG. It also binds the inherited Field arrays to those words. init sizes the slot array
 * from the data store. toTarget reads all fifteen words, runs the inherited steps on the buffer,
 * and writes the words back to the addresses it read them from.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;

import java.util.logging.Logger;

public class TargetEmulationAdapter727V2 extends TargetEmulationAdapterICDV2 {

	public TargetEmulationAdapter727V2() {
		// These offsets run from 0 to 14 and must match the buffer size and the read and write
		// layout: offsets 0..11 map to the block at IK_BG_GL0_CNT_START, and 12..14 map to the
		// three separate registers.
		EMUL_MEM_BUF_SIZE = 15;

		ICKBUG0  = 0;
		ICKBUG1  = 1;
		ICKBUG2  = 2;
		BIGBUG0  = 3;
		BIGBUG1  = 4;
		BIGBUG2  = 5;
		GLOBUG0  = 6;
		GLOBUG1  = 7;
		GLOBUG2  = 8;
		CNTBUG0  = 9;
		CNTBUG1  = 10;
		CNTBUG2  = 11;
		TCKBUG   = 12;	
		DLDYBUG  = 13;
		CAPBUG   = 14;
		
		PPDAT[0] = new TargetEmulationAdapterICDV2.Field(ICKBUG0,7,0x80);
		PPDAT[1] = new TargetEmulationAdapterICDV2.Field(ICKBUG1,7,0x80);
		PPDAT[2] = new TargetEmulationAdapterICDV2.Field(ICKBUG2,7,0x80);

        DATRW[0] = new TargetEmulationAdapterICDV2.Field(ICKBUG0,6,0x40);
        DATRW[1] = new TargetEmulationAdapterICDV2.Field(ICKBUG1,6,0x40);
        DATRW[2] = new TargetEmulationAdapterICDV2.Field(ICKBUG2,6,0x40);
        
        DCMP[0] = new TargetEmulationAdapterICDV2.Field(ICKBUG0,5,0x20);
        DCMP[1] = new TargetEmulationAdapterICDV2.Field(ICKBUG1,5,0x20);
        DCMP[2] = new TargetEmulationAdapterICDV2.Field(ICKBUG2,5,0x20);

        // Allow the controller to enable/disable a breakpoint
        BRKPTEN[0] = new TargetEmulationAdapterICDV2.Field(TCKBUG,4,0x10);
        // Slot 0's enable bit sits in TCKBUG, while slots 1 and 2 use bit 4 of their own ICKBUG
        // word; bit 4 of ICKBUG0 is taken by STKBRK below.
        BRKPTEN[1] = new TargetEmulationAdapterICDV2.Field(ICKBUG1,4,0x10);
        BRKPTEN[2] = new TargetEmulationAdapterICDV2.Field(ICKBUG2,4,0x10);

		BKA19_16[0] = new TargetEmulationAdapterICDV2.Field(ICKBUG0,0,0x0F);
		BKA19_16[1] = new TargetEmulationAdapterICDV2.Field(ICKBUG1,0,0x0F);
		BKA19_16[2] = new TargetEmulationAdapterICDV2.Field(ICKBUG2,0,0x0F);
		
		STKBRK = new TargetEmulationAdapterICDV2.Field(ICKBUG0,4,0x10);
		
		BKA15_8[0]  = new TargetEmulationAdapterICDV2.Field(BIGBUG0,0,0xFF);
		BKA15_8[1]  = new TargetEmulationAdapterICDV2.Field(BIGBUG1,0,0xFF);
		BKA15_8[2]  = new TargetEmulationAdapterICDV2.Field(BIGBUG2,0,0xFF);
		
		BKA7_0[0]  = new TargetEmulationAdapterICDV2.Field(GLOBUG0,0,0xFF);
		BKA7_0[1]  = new TargetEmulationAdapterICDV2.Field(GLOBUG1,0,0xFF);
		BKA7_0[2]  = new TargetEmulationAdapterICDV2.Field(GLOBUG2,0,0xFF);
		
		BKC[0]  = new TargetEmulationAdapterICDV2.Field(CNTBUG0,0,0xFF);
		BKC[1]  = new TargetEmulationAdapterICDV2.Field(CNTBUG1,0,0xFF);
		BKC[2]  = new TargetEmulationAdapterICDV2.Field(CNTBUG2,0,0xFF);
		
  		SWEN = new TargetEmulationAdapterICDV2.Field(TCKBUG,6,0x40);
		SLPEN = new TargetEmulationAdapterICDV2.Field(DLDYBUG,7,0x80);
		WDTBKEN = new TargetEmulationAdapterICDV2.Field(DLDYBUG,6,0x40);
		STBL = new TargetEmulationAdapterICDV2.Field(DLDYBUG,0,0xFF);
		CAPEN = new TargetEmulationAdapterICDV2.Field(CAPBUG,0,0x07);
		
		ShiftPgmBPAddress = false;
	}

	@Override
    public void init(ControlPointMediatorDataStore DS)
	{
		super.init(DS);

		// Read after super.init has stored the data store; maxBPs sets how many entries emulSlots
		// holds.
		maxCPsInSeq = dataStore.getMaxBPsInSequence();
		maxBPs = dataStore.getMaxInstructionBPs();
		maxSeqs = dataStore.getMaxSequences();
		
        emulSlots = new ControlPoint[maxBPs];

        // Fixed at 15 to match EMUL_MEM_BUF_SIZE and the offsets set in the constructor.
        emulMemBuf = new long[15];
 
    }

    @Override
    protected void initToTargetStores()
    {
        cpStore = dataStore.getControlPointStore ();

        // Flags and slots are cleared on every pass, so the later steps start only from the
        // freshly read registers.
        breakOnSleep = false;
        breakOnStack = false;
        breakOnWatchdog = false;

        for (int c = 0; c < emulSlots.length; c++)
            emulSlots[c] = null;
        
		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		int addressInc = memoryModel.WordIncrement();
		// Words 0..11 are contiguous; with an increment of 1 they come from 0xF4 through 0xFF.
		for( int e=0; e<12; e++){
			emulMemBuf[e] = emulMem.ReadWord(IK_BG_GL0_CNT_START+(long)e*addressInc);
		}
		// These three addresses are scaled by the increment but not offset by the block start, so
		// with an increment of 1 they are 0x175, 0x17A and 0x17B. ICDCC0..2 equal the TCKBUG,
		// DLDYBUG and CAPBUG offsets 12..14, so the Fields set in the constructor land in these
		// words.
		emulMemBuf[ICDCC0] = emulMem.ReadWord(TCKBUG_ADDR*addressInc);
		emulMemBuf[ICDCC1] = emulMem.ReadWord(DLDY_ADDR*addressInc);
		emulMemBuf[ICDCC2] = emulMem.ReadWord(CAP_ADDR*addressInc);
    }
    
	private void copyEmulBuffersToMPLABMemory(){
		Logger logger = MPLABLogger.mplog;

		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = assembly.getLookup().lookup(EmulationMemory.class);
		Memory emulMem = memoryModel.GetPhysicalMemory();
		int addressInc = memoryModel.WordIncrement();

		logger.fine( "toTarget results" );
		// Uses the same layout that initToTargetStores read, so any word no step changed goes back
		// unchanged.
		for( int w=0; w<12; w++){
			emulMem.WriteWord(IK_BG_GL0_CNT_START+(long)w*addressInc, emulMemBuf[w]);
			logger.fine( "   "+Long.toHexString(IK_BG_GL0_CNT_START+(long)w*addressInc)+" = "+Long.toHexString(emulMemBuf[w]));
		}
		emulMem.WriteWord(TCKBUG_ADDR*addressInc, emulMemBuf[ICDCC0]);
		logger.fine( "   "+Long.toHexString(TCKBUG_ADDR*addressInc)+" = "+Long.toHexString(emulMemBuf[ICDCC0]));
		emulMem.WriteWord(DLDY_ADDR*addressInc, emulMemBuf[ICDCC1]);
		logger.fine( "   "+Long.toHexString(DLDY_ADDR*addressInc)+" = "+Long.toHexString(emulMemBuf[ICDCC1]));
		emulMem.WriteWord(CAP_ADDR*addressInc, emulMemBuf[ICDCC2]);
		logger.fine( "   "+Long.toHexString(CAP_ADDR*addressInc)+" = "+Long.toHexString(emulMemBuf[ICDCC2]));
	}
	
    @Override
    public void toTarget()
    {
        initToTargetStores();
        putControlPointsInEmulSlots();
        // These four steps are inherited; they must run after initToTargetStores has cleared the
        // slots and flags and reloaded the buffer, and before the write-back.
        resolveBreakTypeOtherCps();
        resolveLineBreakpoints();
        fillEmulMemBuf();

		copyEmulBuffersToMPLABMemory();
    }

    // start of the first twelve debug registers
	protected static long  IK_BG_GL0_CNT_START 	= 0xf4;

    protected static long TCKBUG_ADDR 		= 0x175;		// TCKBUG address
    protected static long DLDY_ADDR 			= 0x17a;		// DLDYBUG address
    protected static long CAP_ADDR 			= 0x17b;		// CAPBUG address

	/**
	 * Offsets into the twelve-word block; the decimal figure in each comment is 244 (0xF4) plus
	 * the offset.
	 */
	protected static final int ICDIO 	= 0x00;			//  244 -- 0h -- Pegasus ICDIO     Icicle   Data Input/Output
	protected static final int ICDCON0 = 0x01;			//  245 -- 1h -- Pegasus ICDCON0   Icicle   Master Control Register
	protected static final int ICDCON1 = 0x02;			//  246 -- 2h -- Pegasus ICDCON1   Icicle   Address configuration 1
	protected static final int ICDCON2 = 0x03;			//  247 -- 3h -- Pegasus ICDCON2   Icicle   Address configuration 2
	protected static final int NOT_USED_0 = 0x04;			//  248 -- 4h -- .                  .
	protected static final int ICDSTAT = 0x05;			//  249 -- 5h -- Pegasus ICDSTAT    Icicle   ICD Status flags
	protected static final int NOT_USED_1 = 0x06;			//  250 -- 6h -- .                  .
	protected static final int NOT_USED_2 = 0x07;			//  251 -- 7h -- .                  .
	protected static final int NOT_USED_3 = 0x08;			//  252 -- 8h -- .                  .
	protected static final int NOT_USED_4 = 0x09;			//  253 -- 9h -- .                  .
	
    protected static final int ICDINSTL = 0x0a;			//  254 -- ah -- Pegasus ICDINSTL   Icicle   Low word  of instruction being shifted out
	protected static final int ICDINSTH = 0x0b;			//  255 -- bh -- Pegasus ICDINSTH   Icicle   High word of instruction being shifted out
	
	// counter charge
	protected static final int ICDCC0 = 0x0c;
	protected static final int ICDCC1 = 0x0d;
	protected static final int ICDCC2 = 0x0e;
}
