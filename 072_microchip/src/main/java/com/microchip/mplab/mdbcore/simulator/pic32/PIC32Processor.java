/*
 * Simulates a 32-bit MIPS-style core, together with its multiply/divide unit, DSP unit, interrupt
 * controller and coprocessor 0, on top of the simulator data store. init() must run first: it
 * builds these units, maps the 32 core registers to named register objects and ends with a
 * power-on reset. Each singleStep fetches a new instruction only when the previous one has
 * completed, advances the PC, updates the peripherals, counts a cycle and executes the
 * instruction. It then emits trace data, handles pending exceptions, runs the SCL engine and
 * checks breakpoints. Instructions call back into the ALU loaders and the load/store helpers,
 * which send each access either to a special-function register or to data-store memory and report
 * it to the breakpoint controller. The PC state (pogramCounter, branchDelayslotPC, pcFetchType,
 * isaMode) is shared by fetch, exception handling and branch-delay-slot handling.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PendingHalt;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.ADDIU8;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.InstructionMIPS32;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.MIPS16_OperationCode;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.NOP;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.Opcode;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;
import com.microchip.mplab.util.observers.Subject;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

public class PIC32Processor extends ProcessorDefault {

	public PIC32Processor pr() {
		return this;
	}
	
    
	 /**
	  * Instruction-set mode of the core; UNKNOWN is also used as the "nothing pending" value for
	  * the mode change that follows a branch delay slot.
	  */
	 public enum ISAMode {
		 MIPS32,
		 MIPS16,
		 UNKNOWN
	 };
	 
	 /**
	  * Chooses where getPC reads the fetch address from: NORMAL and
	  * PRE_EXCEPTION_INTERRUPT_HANDLING use pogramCounter, while BRANCH_DELAY_SLOT uses
	  * branchDelayslotPC.
	  */
	 public enum PCFetchType {
		 NORMAL,
		 BRANCH_DELAY_SLOT,
		 PRE_EXCEPTION_INTERRUPT_HANDLING
	 }
	 
	 
	/**
	 * Creates the units that need no data store. Data-store-dependent setup is left to init(). The
	 * breakpoint controller is subclassed here so that breakpoint checks can try both the physical
	 * and the virtual form of an address.
	 */
	public PIC32Processor (){
		coProcessor0 = new CoProcessor0(this);
		alu = new Alu();
		m_cur_state = new pic32_sim_data();
		currentTraceEntry = new TRACE_BODY_ENTRY();
		currentEncoding = 0;
        mpLogger.fine("fine");
        mpLogger.info("info");
        mpLogger.warning("warning");
        mpLogger.severe("sever");
        breakpointController = new BreakpointController(){
        	@Override
        	/*
			 *	 With pic32, breakpoint can be set as physical address or virtual address
			 *
			 *	 we first check the address as physical address 
			 *		if there is no breakpoint there, we check virtual address.
        	 */
			protected boolean checkBreakpoint(long address, long breakpointMask) {
				// When neither form of the address has an active breakpoint, the base check is not
				// called and the result stays false. vatt is only assigned in init(), so this
				// check depends on init() having run.
				final long virtualAddress = address;
				final long physicalAddress = vatt.GetPhysicalAddress(virtualAddress);
				boolean result = false;
				if (addressHasActiveBreakpoint(physicalAddress))
					result = super.checkBreakpoint(physicalAddress, breakpointMask);
				else if (addressHasActiveBreakpoint(virtualAddress))
					result = super.checkBreakpoint(virtualAddress, breakpointMask);
				return result;
        	}
        };
	}
	
	public MPLABLogger getLogger(){
		return mpLogger;
	}
	/**
	 * Records the current fetch address as the delay-slot PC without changing pcFetchType, unlike
	 * setBranchDelayslotPC.
	 */
	public void SetBraDelayPC(){
			branchDelayslotPC = getPC();
	}
	
	public void SetBraDelay(){
	}
	
	/**
	 * Requests a halt only when the PC sits at the address ProcessorReset loads, the reset halt
	 * has not already been consumed and a breakpoint is caught there. singleStep_PowerNormal then
	 * consumes the request once and moves the state to PROCESSED_RESET_VECTOR_HALT, so the same
	 * reset halt does not repeat.
	 */
	@Override
	protected void checkForHaltAtReset() {
		if (getPC() == 0xBFC00000L 
				&& getPendingHaltState() != PendingHalt.PROCESSED_RESET_VECTOR_HALT
				&& breakpointController.catchBreakpoints(getPC()))
			setPendingHaltState(PendingHalt.HALT_AT_RESET_VECTOR);
	}
	
	/**
	 * The order matters here. The instruction set must exist before currentInstruction is decoded
	 * from it, and nmmrSet must be ready before init_NMMR maps the core registers. coProcessor0
	 * and interruptController must be initialised before POR, which resets both. vatt is looked up
	 * here because the breakpoint override uses it.
	 */
	@Override
	public void init(SimulatorDataStore DS) {
		super.init(DS);
		initializeDeviceFamily(DS);
		pic32instructionSet = new pic32InstructionSet(DS);
		pic32instructionSet.fillInstructionSet(DS);
		
		// One descriptor object is reused for both MDU and DSP; its ID is changed to "DSP" before
		// dsp.init reads it again.
		SimulatorDataStore.PeriphDesc periphDesc = dataStore.getNewPeriphDesc();
		periphDesc.setPeriphID ("MDU");
		
		messageHandler = DS.getMessageHandler();

		mdu = new MDU("MDU");
		mdu.init(DS, periphDesc);
		interruptController = new InterruptController();
		pic32SFRSet = new PIC32SFRs();
		
		init_ShadowRegSet();
		progMemory = DS.getProgMemory();
		
		init_bootMem(DS);
		
		// A placeholder instruction is decoded from the initial encoding and marked completed, so
		// the first setCurrentInstruction32 call performs a real fetch.
		currentInstruction = (InstructionMIPS32)instructionSet.getInstruction (currentEncoding,0);
		currentInstruction.setCompleted(true);
		init_ProcessorVariant();
		init_ProgramCounter();
		init_SFR();
		init_NMMR(); 
		
		
		coProcessor0.init();
		mdu.init();
		interruptController.init( this);
		pic32SFRSet.init(dataStore, sfrSet);
		init_NOPInstruction(dataStore);
		
		init_ActivePeripheralList();
		
		dsp = new DSP("DSP");		
		periphDesc.setPeriphID ("DSP");
		dsp.init(DS, periphDesc);
		dsp.init();
		dsp.set(currentEncoding, nop);
	
	   scl = dataStore.getSCL();  

	   vatt = dataStore.getAssembly().getLookup().lookup(VATT.class);
		POR(); 
	}
	
	/**
	 * Builds a 4-byte NOP from a hand-made disassembly descriptor; init() hands it to the DSP unit
	 * through dsp.set.
	 */
	void init_NOPInstruction(SimulatorDataStore ds){
		DisAsm.Instruction disAsmInst = new 	DisAsm.Instruction();
		disAsmInst.opcode = "NOP";
		disAsmInst.inc = 4;
		disAsmInst.instruction = "NOP";
		SimulatorDataStore.InstDesc instDesc = ds.new InstDesc(disAsmInst);
		 nop = new NOP(instDesc);
	}
	
	/**
	 * Dispatches on power mode; in any power-save mode no instruction is fetched. After the step,
	 * a pending ISA mode is applied only once fetching is back to NORMAL, that is, after the
	 * delay-slot instruction has been fetched.
	 */
	@Override
	public boolean singleStep() {
		continueRun = true;
		if (powerMode == PowerMode.PowerNormal) {//normal mode
			continueRun = singleStep_PowerNormal();
		}
		else {
			continueRun = singleStep_PowerSave();
		}
		
		if (newISAModeAfterBranchDelay != ISAMode.UNKNOWN && pcFetchType!= PCFetchType.BRANCH_DELAY_SLOT
				&& pcFetchType == PCFetchType.NORMAL) {//indicating has finished executing the first instruction pointed by new ISA mode address
			setISAMode(newISAModeAfterBranchDelay);
			setISAModeAfterBranchDelay (ISAMode.UNKNOWN);//recover ISA mode from handling branch with delay slot

		}
		return continueRun; 
	} 
	
	SCL getSCL() {
		return scl;
	}
	
	 /**
	  * Returns false to stop a run. This happens on the first step after a reset-vector halt
	  * request, which only consumes that request, and when a breakpoint is caught at the next PC.
	  */
	 boolean singleStep_PowerNormal() {//normal mode

		if (getPendingHaltState() == PendingHalt.HALT_AT_RESET_VECTOR) {
			setPendingHaltState(PendingHalt.PROCESSED_RESET_VECTOR_HALT);
			return false;
		}
		final long pc = getPC() & 0xfffffffeL;
		traceEnabled = simulatorSDM.isTraceEnabled();
		 if (getSimulationCycle() == 3753) {
			   outputDebugString("");
		   }	
			
	    // Fetching happens before the peripherals update and before the cycle count rises, so the
	    // instruction is decoded from memory as it stood at the end of the previous step.
	    setCurrentInstruction32();
		updatePeripherals();
		incSimulationCycle();

		currentInstruction.execute(currentEncoding);

		// The trace entry receives the data and program-memory addresses and values that the
		// instruction recorded while executing, stamped with the already incremented cycle count.
		if (traceEnabled) {
			if (currentInstruction != null) {
				entry.setCycleCount(simulationCycle);
				entry.setdmDstAddressAndData(
						currentInstruction.dmDestAddress,
						currentInstruction.dmDestData);
				entry.setdmSrcAddressAndData(
						currentInstruction.dmSrcAddress,
						currentInstruction.dmSrcData);
				entry.setdmSrcYAddressAndData(
						currentInstruction.dmSrcYAddress,
						currentInstruction.dmSrcYData);
				entry.setpmAddressAndData(
						currentInstruction.pmAddress,
						currentInstruction.pmData);
				simulatorSDM.sendTraceRecord(entry);
			}
		}	
		if (simulatorSDM.isAnalyzerEnabled()) {
			UUID cpUUID = null;
			fillAndSendAnalyzerEntry(simulationCycle, cpUUID);
		}
		
		// Exceptions raised by this instruction (address errors, DSP traps and the like) are
		// resolved before SCL runs and before breakpoints are checked. This allows a vector change
		// to be seen by the breakpoint check below.
		handException();
		
		scl.run();
		String DisASm = currentInstruction.getDisAsmString();
		outputDebugString("%s\n", DisASm);
       
		/*
         * check for breakpoint or halt request
         */
        if (!breakpointController.catchBreakpoints(getPC()&0xfffffffeL)) {
        	return continueRun;
        }

        outputDebugString("SimulationTime = %d; Breakpoint hit\n", getSimulationCycle());
        //brief pause after a breakpoint hit
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		outputDebugString("%s\n", currentInstruction.getDisAsmString());
        
		return false;//stop the run 
	 }
	 
	 
	 /**
	  * In sleep or idle, no instruction runs: only peripherals, the cycle count, exception
	  * handling and SCL advance. The method always returns true, so a run continues until a
	  * wake-up or an outside halt.
	  */
	 boolean singleStep_PowerSave() {
		 peripheralSet.updateAll(); 
		 incSimulationCycle();
		 handException();
		 scl.run();
		 
		 return true;
	 }
	 
	 
	 /**
	  * Prints heap figures in KiB. "total free" adds the part of the heap not yet allocated: for
	  * example free 10240 KiB, allocated 65536 KiB and max 262144 KiB give 10240 + 196608 =
	  * 206848.
	  */
	 void showmemoryUsage(){
		  Runtime runtime = Runtime.getRuntime();  
	         NumberFormat format = NumberFormat.getInstance();  
	       
	         StringBuilder sb = new StringBuilder();  
	         long maxMemory = runtime.maxMemory();  
	         long allocatedMemory = runtime.totalMemory();  
	         long freeMemory = runtime.freeMemory();  
	       
	         sb.append("free memory: " + format.format(freeMemory / 1024) + "<br/>");  
	         sb.append("allocated memory: " + format.format(allocatedMemory / 1024) + "<br/>");  
	         sb.append("max memory: " + format.format(maxMemory / 1024) + "<br/>");  
	         sb.append("total free memory: " + format.format((freeMemory + (maxMemory - allocatedMemory)) / 1024) + "<br/>");    	
	         System.out.print(sb.toString());
	 }
	 
	 /**
	  * Marks each decoded instruction completed, so every call to setCurrentInstruction32 fetches
	  * the next one; this walks 100 consecutive instructions from the current PC.
	  */
	 void testProgramMem(){
		 int totalCount = 100; 
		 for (int count=0;count<totalCount;count++){
		 setCurrentInstruction32();
		 currentInstruction.setCompleted (true);
		 String name = currentInstruction.toString();
		 System.out.print(name);
		 }
		 mpLogger.fine ("Done");
	 }
	 
	/**
	 * The base reset runs first, then the power-on reset restores the PC, ISA mode, SFRs,
	 * coprocessor 0 and interrupt controller.
	 */
	@Override
	public boolean reset() {
		boolean result = super.reset();
		POR();
		return result;
	}

	/**
	 * RCON is read before the core reset and written back afterwards, so its value survives
	 * ProcessorReset and resetMCLR.
	 */
	@Override
	public boolean resetInternal() {
		super.resetInternal();
		SFR sfrRCON = sfrSet.getSFR ("RCON");
		sfrSet.getSFR ("RCON");
		long valRCON = 0;
		if (sfrRCON != null)
			valRCON = sfrRCON.read();
		ProcessorReset();
		resetMCLR();
		
		if (sfrRCON != null) {
			sfrRCON.write(valRCON);
		}
		  return true; 
	}
	
	/**
	 * In the ALU loaders the suffix picks SetAluS/SetOp2S or SetAluU/SetOp2U. Each register index
	 * is stored in the trace data with 0xffff0000L ORed in, and a literal operand is tagged
	 * 0xfffe0000L in place of an index.
	 */
	public void LoadAlu_RS_RT_Signed(final  InstructionMIPS32 oc){
			long rs = readCoreReg (oc.GetSrcRSIdx());
			long rt = readCoreReg (oc.GetSrcRTIdx());
			alu.SetAluS (rs);
			alu.SetOp2S (rt);
			oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), oc.GetSrcRTIdx() | 0xffff0000L, alu.getOp2());
	}


	public void LoadAlu_RS_RT_Unsigned(final InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		long rt = readCoreReg (oc.GetSrcRTIdx());
		alu.SetAluU (rs);
		alu.SetOp2U (rt);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), oc.GetSrcRTIdx() | 0xffff0000L, alu.getOp2());
	}


	public void LoadAlu_RS_SA_Signed(final InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		long sa = oc.GetLiteral();
		alu.SetAluS (rs);
		alu.SetOp2S (sa);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), 0xfffe0000L,
				alu.getOp2());
	}
	
	
	public void LoadAlu_RS_Unsigned_SA_Signed(final InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		long sa = oc.GetLiteral();
		alu.SetAluU (rs);
		alu.SetOp2S (sa);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), 0xfffe0000L,
				alu.getOp2());
	}
	
	public void LoadAlu_RS_SA_Unsigned(final InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		long sa = oc.GetLiteral();
		alu.SetAluU (rs);
		alu.SetOp2U (sa);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), 0xfffe0000L,
				alu.getOp2());
	}
	
	public void LoadAlu_RT_SA_Signed(final InstructionMIPS32 oc){
		long rt = readCoreReg (oc.GetSrcRTIdx());
		long sa = oc.GetLiteral();
		alu.SetAluS (rt);
		alu.SetOp2S (sa);

		oc.setTraceData(oc.GetSrcRTIdx() | 0xffff0000L, alu.getAlu(), 0xfffe0000L,
				alu.getOp2());
		
	}
	
	public void LoadAlu_RT_SA_Unsigned(final  InstructionMIPS32 oc){
		long rt = readCoreReg (oc.GetSrcRTIdx());
		long sa = oc.GetLiteral();
		alu.SetAluU (rt);
		alu.SetOp2U (sa);
		oc.setTraceData(oc.GetSrcRTIdx() | 0xffff0000L, alu.getAlu(), 0xfffe0000L,
				alu.getOp2());
	}
	
	/**
	 * Unlike LoadAlu_RS_RT_*, RT becomes the first ALU operand and RS the second, but the trace
	 * still lists RS first.
	 */
	public void LoadAlu_RT_RS_Signed(final InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		long rt = readCoreReg (oc.GetSrcRTIdx());
		alu.SetAluS (rt);
		alu.SetOp2S (rs);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), oc.GetSrcRTIdx() | 0xffff0000L, alu.getOp2());
	}
	
	public void LoadAlu_RT_RS_Unsigned(final  InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		long rt = readCoreReg (oc.GetSrcRTIdx());
		alu.SetAluU (rt);
		alu.SetOp2U (rs);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), oc.GetSrcRTIdx() | 0xffff0000L, alu.getOp2());
	}
	
	/**
	 * Single-operand load. The second trace address and data are -1 because there is no second
	 * source.
	 */
	public void LoadAlu_RS_Unsigned(final InstructionMIPS32 oc){
			long rs = readCoreReg (oc.GetSrcRSIdx());
			alu.SetAluU (rs);
			oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), -1, -1);
	}
	
	public void LoadAlu_RS_Signed(final InstructionMIPS32 oc){
		long rs = readCoreReg (oc.GetSrcRSIdx());
		rs = SignExtended.word(rs);
		alu.SetAluS (rs);
		oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), -1, -1);
	}
	
	public void LoadAlu_RS_RD_Unsigned(final InstructionMIPS32 oc){
			long rs = readCoreReg (oc.GetSrcRSIdx());
			long rd = readCoreReg (oc.GetDestRDIdx());
			alu.SetAluU (rs);
			alu.SetOp2U (rd);
			oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, alu.getAlu(), oc.GetDestRDIdx() | 0xffff0000L, alu.getOp2());
	}

		
	/**
	 * SS selects signed operand loading into the MDU; without it both operands are loaded
	 * unsigned.
	 */
	public void LoadDMU(final InstructionMIPS32 oc, boolean SS){
			long alu = readCoreReg (oc.GetSrcRSIdx());
			long op2 = readCoreReg (oc.GetSrcRTIdx());
			
			if (SS){
				mdu.SetAluS (alu);
				mdu.SetOp2S (op2);
			}
			else{
				mdu.SetAluU (alu);
				mdu.SetOp2U (op2);		
			}		
			oc.setTraceData(oc.GetSrcRSIdx() | 0xffff0000L, mdu.GetAlu(), oc.GetSrcRTIdx() | 0xffff0000L, mdu.GetOp2());
	}
	
	 public Alu getAlu (){
		return alu;
	}
	 
	 public MDU getMDU (){
		 return mdu;
	 }
	 
	 public DSP getDSP (){
		 return dsp;
	 }
	 
	public InterruptController getInterruptController(){
		return interruptController;
	}
	
	public CoProcessor0 getCoProcessor0() {
		return coProcessor0;
	}

	
	/**
	 * Records the faulting address in the interrupt controller and raises exception code 32, which
	 * handException resolves later in the same step.
	 */
	public void SetAddressWriteError( PIC32MessageCodes.ECoreError eError, long loc) {
		interruptController.setAddressError (loc);
		SetException (32);
	}
	
	/**
	 * Raises exception code 16. Unlike the write variant, it also emits a warning message.
	 */
	public void SetAddressReadError( PIC32MessageCodes.ECoreError eError, long loc) {
		interruptController.setAddressError (loc);
		SetException (16);
		ouptputErrorMsg (eError, loc);
	}
	
	/**
	 * The PC has already been advanced past the faulting instruction, so one increment is
	 * subtracted and bit 0 is cleared to report the instruction's own address. Only ODD_WORDACCESS
	 * and UNIMPLEMENTED_RAMACCESS produce a warning; other codes are silent.
	 */
	protected void ouptputErrorMsg( PIC32MessageCodes.ECoreError eError, long loc) {
		long pc = getPC() - getPCIncremental();	//NPC	
		pc = pc & 0xfffffffeL;		//PC
		final String msg = String.format("PC: %#x. Memory address: %#x.", pc, loc);
		switch (eError) {
		case ODD_WORDACCESS:
			messageHandler.outputWarning (MessageHandler.WARNING.SIM32_W001_ODD_WORDACCESS, msg);
			break;
		case UNIMPLEMENTED_RAMACCESS:
			messageHandler.outputWarning (MessageHandler.WARNING.SIM32_W002_UNIMPLEMENTED_RAMACCESS, msg);
			break;
		default:
			break;
		}
	}
	/**
	 * Pending exceptions are only acted on in handException at the end of the current step.
	 */
	public void SetException(final  int exception) {
		interruptController.setException (exception);
	} 
	
	
	//not support yet
	public void FetchPrefetch1Inst(){ 
	};
	public void SetPrefetch1InstToNULLInst(){
		
	};
	public void FetchPrefetch2Inst(){
		
	};

	
	public void SetRA(long ra) {
		writeCoreReg (31, ra);
	}
	

	public void SetPCInstWrite(long pc, int Instr32bit) {
	}

	
	public RUNSTATE GetRunState(){
		return m_idRunState;
	}

	/**
	 * Halting also clears continueRun, so a step in progress reports that the run should stop.
	 */
	public void SetHalted(boolean state) {
		m_cur_state.m_bHalted = state;
		continueRun = !state;
	}

	public void SetCOREWarning( PIC32MessageCodes.ECoreWarning ecWarning){
		
	}
	
	
	public void SetCOREWarning(PIC32MessageCodes.ECoreWarning ecWarning, String msg){
		
	}
	
	public long getLoadAddrBase(final InstructionMIPS32 oc){
	    return readCoreReg (oc.GetSrcRSIdx());
	}
	
	//Virtual load with sign extension
	public void loadByte(final InstructionMIPS32 oc){
		long loadAddrBase = getLoadAddrBase(oc);
	
	    final long addr = loadAddrBase + oc.GetLiteral();
		long value = loadRamByte (addr);
		value = ((value & 0x80L) == 0) ? value : 0xffffffffffffff00L | value;
		writeCoreReg (oc.GetDestRDIdx(), value);

		// The literal is traced as a second source, tagged with the same 0xfffe0000L marker that
		// the ALU loaders use.
		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcData =  value;
		currentTraceEntry.dmSrcAddr = addr;
	}
	public void loadByteUnsigned(final InstructionMIPS32 oc){
			long loadAddrBase = getLoadAddrBase(oc);
		    final long addr = loadAddrBase + oc.GetLiteral();
			long value = loadRamByte (addr);
			writeCoreReg (oc.GetDestRDIdx(), value);

			currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
			currentTraceEntry.dmSrcYData = oc.GetLiteral();
			currentTraceEntry.dmSrcData =  value;
			currentTraceEntry.dmSrcAddr = addr;		
	}
	
	//Virtual load with sign extension
	public void loadHalfWord(final InstructionMIPS32 oc){
		final long addr = oc.GetAddr() + oc.GetLiteral();
  		long value = loadRamHalfWord(addr);
		value = ((value & 0x8000L) == 0L) ? value : 0xffffffffffff0000L | value;
		writeCoreReg (oc.GetDestRDIdx(), value);
		
		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcData =  value;
		currentTraceEntry.dmSrcAddr = addr;
	}
	
	public void loadHalfWordUnsigned(final InstructionMIPS32 oc){
		final long addr = oc.GetAddr() + oc.GetLiteral();
		long value = loadRamHalfWordUnSigned(addr);
		writeCoreReg (oc.GetDestRDIdx(), value);
		
		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcData =  value;
		currentTraceEntry.dmSrcAddr = addr;
	}
	
	public void loadWord(final InstructionMIPS32 oc){
		final long addr = oc.GetAddr() + oc.GetLiteral();
		long value = loadRamWord(addr);
		writeCoreReg (oc.GetDestRDIdx(), value);
		
		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcData =  value;
		currentTraceEntry.dmSrcAddr = addr;
	}
	
	
	
	/**
	 * Merges the high-order bytes of the aligned word into the destination. With addr & 3 == 1,
	 * the shift is 16, the mask is 0xffffffff << 16 and the loaded word moves up 16 bits. The
	 * register's low 16 bits are kept and the rest of its low word is replaced. With addr & 3 == 3
	 * the shift is 0 and the whole low word is replaced.
	 */
	public void loadWordLeft(final InstructionMIPS32 oc){

		final long addr = oc.GetAddr() + oc.GetLiteral();  // simple add
		
		long mask = 0xffffffffL << (24-(int)(8L*(addr & 0x3)));
		long destVal = readCoreReg (oc.GetDestRDIdx());
		long srcVal = loadRamWord(addr & ~3L);
		currentTraceEntry.dmSrcData =  srcVal;
		srcVal <<= (24-(int)(8L*(addr & 0x3)));

		destVal = destVal & (~mask);
		destVal = destVal | srcVal;
	
		writeCoreReg (oc.GetDestRDIdx(), destVal);

		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcAddr = addr;

		

	}
		
	/**
	 * Mirror of loadWordLeft. With addr & 3 == 1, the mask is 0x00ffffff and the loaded word is
	 * shifted right 8. Only the low 24 bits of the register change and its top byte of the low
	 * word is kept. With addr & 3 == 0 the whole low word is replaced.
	 */
	public void loadWordRight(final InstructionMIPS32 oc){
		   
		final long addr = oc.GetAddr() + oc.GetLiteral();  // a simple add
		  
		long mask = 0xffffffffL >> (int)(8L*(addr & 0x3));
		long destVal = readCoreReg (oc.GetDestRDIdx());
		long srcVal = loadRamWord(addr & ~3L);
		currentTraceEntry.dmSrcData =  srcVal;
		srcVal >>= (int)(8L*(addr & 0x3));

		destVal = destVal & (~mask);
		destVal = destVal | srcVal;
		writeCoreReg (oc.GetDestRDIdx(), destVal);
		
		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcAddr = addr;
	}
	
	public void loadWordPC(final InstructionMIPS32 oc){		
	}
	
	/**
	 * Loads like loadWord; llbit is not touched here and is managed through getLLbit/setLLbit.
	 */
	public void LoadLinkedWord(final InstructionMIPS32 oc){
		final long addr = oc.GetAddr() + oc.GetLiteral();
		long value = loadRamWord(addr);
		writeCoreReg (oc.GetDestRDIdx(), value);
		
		currentTraceEntry.dmSrcYAddr = 0xfffe0000L;
		currentTraceEntry.dmSrcYData = oc.GetLiteral();
		currentTraceEntry.dmSrcData =  value;
		currentTraceEntry.dmSrcAddr = addr;
	}
		
	/**
	 * Index 0 reads as 0 without touching a register object or notifying the breakpoint
	 * controller. An index of 32 or more is logged as severe and also yields 0. Every other read
	 * is reported to the breakpoint controller as a full-word data read at the register's address.
	 */
	public  long readCoreReg(final  long id) {
		
		long ret = 0;
		if (id != 0) {			//$zero always reads as 0
			if (id < 32) { 
				NMMR coreNMMR = coreRegisterSet[(int)id]; 
				ret = coreNMMR.read();
				breakpointController.setDataMask(fullWordMask);
				breakpointController.notifyDataRead(coreNMMR.getAddress(), ret, ControlPoint.DataWidth.WORD);
			}else{
				final String errorMsg = String.format("PIC32Processor::readCoreReg. id = %d", id);
				mpLogger.severe(errorMsg);
			}
		}
		return ret;
	}
	
	/**
	 * Indexes of 32 or more are logged and dropped. Every accepted write is reported to the
	 * breakpoint controller as a full-word data write, so data breakpoints can be set on core
	 * registers.
	 */
	public void writeCoreReg(final long id, final long value) {
		
		if (id < 32) {
			final NMMR coreNMMR = coreRegisterSet[(int)id]; 
			coreNMMR.write(value);
			breakpointController.setDataMask(fullWordMask);
			breakpointController.notifyDataWrite(coreNMMR.getAddress(), value, ControlPoint.DataWidth.WORD);
		}else{
			final String errorMsg = String.format("PIC32Processor::writeCoreReg. id = %d", id);
			mpLogger.severe(errorMsg);
		}
	}
	
	
	public void setSFRMemory(Memory sfrMemory){
		this.sfrMemory = sfrMemory;
	}

	
	private void updateTrace(InstructionMIPS32 oc) {
	}
	
	//---------------- memory relative -----------------/
    public long loadRamByte(final long addr) {
        long value = 0;
     
        	PIC32SFR sfr = pic32SFRSet.getSFR (addr & 0xfffffffcL);
           
            if (sfr != null) {
                int index = (int)(addr & 0x3);
                value =  sfr.readByte (index);
            } else {
                Memory memory = dataStore.getMemory_PIC32 (addr);
                if (memory != null) {
                	oneByte[0] = 0;
                    memory.Read(addr, 1, oneByte);
                    value = oneByte[0] & byteMask;   // signed byte to long value
                }
            }

        breakpointController.setDataMask(byteMask);
        breakpointController.notifyDataRead(addr, value, ControlPoint.DataWidth.BYTE);
        return value;
    }

    /**
     * The SFR byte lane is chosen the same way as in loadRamByte. When no store memory covers the
     * address, the write is dropped, but it is still reported to the breakpoint controller.
     */
    public void storeRamByte(final long addr, final long value) {
    
    		PIC32SFR sfr = pic32SFRSet.getSFR (addr & 0xfffffffcL);
    		if (sfr != null) {
    			int index = (int)(addr & 0x3);
    			sfr.writeByte (index, value);
    		} else {
                oneByte[0] = (byte)value;
                Memory memory = dataStore.getMemoryForStore_PIC32 (addr);
                if (memory != null) {
                    memory.Write(addr, 1, oneByte);
                }
    		}
        breakpointController.setDataMask(byteMask);
        breakpointController.notifyDataWrite(addr, value, ControlPoint.DataWidth.BYTE );
    }
    
    /**
     * Switches fetch to the delay slot: the next getPC returns pc, and updatePC then returns to
     * NORMAL without advancing pogramCounter.
     */
    public void setBranchDelayslotPC(long pc) {
    	pcFetchType = PCFetchType.BRANCH_DELAY_SLOT;
    	branchDelayslotPC = pc ;
    }

    /**
     * The SFR half is (addr & 3) >> 1, so offset 2 selects half 1. Memory bytes are combined
     * little-endian, with byte 0 low and byte 1 high. Both paths are then sign-extended from bit
     * 15.
     */
    public long loadRamHalfWord(final long addr) {
        long value = 0;

   		PIC32SFR sfr = pic32SFRSet.getSFR (addr & 0xfffffffcL);

   		if (sfr != null) {
   			int index = (int)(addr & 0x3) >> 1;
   			value =  sfr.readHalfWord (index);
   		} else {
    		
               Memory memory = dataStore.getMemory_PIC32 (addr);
               if (memory != null) {
               	twoBytes[0] = 0;
            	twoBytes[1] = 0;
               	memory.Read(addr, 2, twoBytes);
               	
               }
               value = twoBytes[0] & byteMask;
               value |= (twoBytes[1] & byteMask) << 8;
            }
        
        if ((value & 0x8000) == 0x8000) {   // if negative
            value = 0xffffffffffff0000L | value;   // sign extend to 64-bits
        }
      
        breakpointController.setDataMask(halfWordMask);
        breakpointController.notifyDataRead(addr, value, ControlPoint.DataWidth.BYTE);
        return value;
    }

    /**
     * Same routing and byte order as loadRamHalfWord, but without sign extension, so 0x8001 stays
     * 0x8001.
     */
    public long loadRamHalfWordUnSigned(final long addr) {
        long value = 0;
        PIC32SFR sfr = pic32SFRSet.getSFR (addr & 0xfffffffcL);

        if (sfr != null) {
            int index = (int) (addr & 0x3) >> 1;
            value = sfr.readHalfWord (index);
        }
        else {
	           Memory memory = dataStore.getMemory_PIC32 (addr);
	           if (memory != null) {
	        	   twoBytes[0] = 0;
	               twoBytes[1] = 0;
	               memory.Read(addr, 2, twoBytes);
	           }
	           value = twoBytes[0] & byteMask;
	           value |= (twoBytes[1] & byteMask) << 8;
        }
        
        breakpointController.setDataMask(halfWordMask);
        breakpointController.notifyDataRead(addr, value, ControlPoint.DataWidth.BYTE);
        return value;
    }
    


    /**
     * The value is split little-endian: 0x1234 is stored as bytes 0x34 then 0x12.
     */
    public void storeRamHalfWord(final long addr, final long value) {
    	
    		PIC32SFR sfr = pic32SFRSet.getSFR (addr & 0xfffffffcL);
    		if (sfr != null) {
    			int index = (int) (addr & 0x3) >> 1;
    			sfr.writeHalfWord (index, value);
    		} else {

                Memory memory = dataStore.getMemoryForStore_PIC32 (addr);
                twoBytes[0] = (byte)value;
                twoBytes[1] = (byte)(value >> 8);
                if (memory != null) {
                    memory.Write(addr, 2, twoBytes);
                }
    		}
        breakpointController.setDataMask(halfWordMask);
        breakpointController.notifyDataWrite(addr, value, ControlPoint.DataWidth.BYTE);
    }
    
    /**
     * Unlike the byte and halfword paths, the SFR lookup here uses the address as given, not the
     * word-aligned one.
     */
    public long loadRamWord(final long addr) {
        long value = 0;
        
    		PIC32SFR sfr = pic32SFRSet.getSFR (addr);
    		if (sfr != null) {
    			value = sfr.readeWord ();
    		}else{
    	           Memory memory = dataStore.getMemory_PIC32 (addr);
    		       if (memory !=null){
    		    	   value = memory.ReadWord (addr);
    		       }
    		}

        breakpointController.setDataMask(fullWordMask);
        breakpointController.notifyDataRead(addr, value, ControlPoint.DataWidth.WORD);
        return value;
    }

    public void storeRamWord(final long addr, final long value) {
    		PIC32SFR sfr = pic32SFRSet.getSFR (addr);
    		if (sfr != null) {
    			sfr.writeWord (value);
    		}else{
            Memory memory = dataStore.getMemoryForStore_PIC32 (addr);
            if (memory != null) {
                memory.WriteWord(addr, value);
            }
    		}

        breakpointController.setDataMask(fullWordMask);
        breakpointController.notifyDataWrite(addr, value, ControlPoint.DataWidth.WORD);
    }

	/**
	 * Clearing the active exception first keeps handException from activating it again after the
	 * jump.
	 */
	public void exceptionRestart(long RestartAddress) {
		setCurrentActiveException (0);
		setPC(RestartAddress);
	}
    
	/**
	 * Removals queued through markDeactive are applied only after updateAll has finished, so the
	 * active list is not changed while it is being updated.
	 */
	@Override
	protected void updatePeripherals() {
		peripheralSet.updateAll();
		if (peripheralsToBeDeactived.size() > 0){
			Iterator < Peripheral > i = peripheralsToBeDeactived.iterator();
			while (i.hasNext()){
				peripheralSet.removeFromActivePeripheralList (i.next());
			}
			peripheralsToBeDeactived.clear();
		}
	}
	

	 private  void testSFRWR(long Addr, long valueToWrite ){
			if (sfrMemory.IsValidAddress (Addr)) {
				sfrMemory.WriteWord(Addr, valueToWrite);
				valueToWrite =0;
				valueToWrite = sfrMemory.ReadWord (Addr);
			}
			valueToWrite = 0;
	 } 
	 

	 
	private void init_NMMR(){
			init_CoreRegisters();
	}
	
	private void init_SFR(){
		setSFRMemory(dataStore.getSFRMemory().GetMemoryModel().GetUnemulatedVirtualMemory());
	}
	

	/**
	 * Slots follow the standard MIPS numbering: 8-15 map to t0-t7, 16-23 to s0-s7 and 24-25 to
	 * t8-t9. The array index is the register number that instructions pass to readCoreReg and
	 * writeCoreReg.
	 */
	private void init_CoreRegisters(){
		coreRegisterSet = new NMMR[32];
		coreRegisterSet[0] = nmmrSet.getNMMR ("zero");
		coreRegisterSet[1] = nmmrSet.getNMMR ("at");
		coreRegisterSet[2] = nmmrSet.getNMMR ("v0");
		coreRegisterSet[3] = nmmrSet.getNMMR ("v1");
		coreRegisterSet[4] = nmmrSet.getNMMR ("a0");
		coreRegisterSet[5] = nmmrSet.getNMMR ("a1");
		coreRegisterSet[6] = nmmrSet.getNMMR ("a2");
		coreRegisterSet[7] = nmmrSet.getNMMR ("a3");
		int index;
		for(index=0;index<8;index++){
			final String regName = String.format("t%d", index);
			coreRegisterSet[index + 8] = nmmrSet.getNMMR(regName);
		}

		for(index=0;index<8;index++){
			final String regName = String.format("s%d", index);
			coreRegisterSet[index + 16] = nmmrSet.getNMMR(regName); 
		}
		
		coreRegisterSet[24] = nmmrSet.getNMMR ("t8");
		coreRegisterSet[25] = nmmrSet.getNMMR ("t9");
		coreRegisterSet[26] = nmmrSet.getNMMR ("k0");
		coreRegisterSet[27] = nmmrSet.getNMMR ("k1");
		coreRegisterSet[28] = nmmrSet.getNMMR ("gp");
		coreRegisterSet[29] = nmmrSet.getNMMR ("sp");
		coreRegisterSet[30] = nmmrSet.getNMMR ("fp");
		coreRegisterSet[31] = nmmrSet.getNMMR ("ra");
	}
	
	private void testNMMR(Memory nmmr, long wordIncrement){
		long address = registerSize * wordIncrement;
		long value = nmmr.ReadWord (address); 
		nmmr.WriteWord(address, 0xA);
		value = nmmr.ReadWord (address);
	}
	
	
	/**
	 * Power-on reset. It restores the core and fetch state, puts the ISA mode back to MIPS32 with
	 * no pending change and resets every SFR with inResetNotify raised for that span. Coprocessor
	 * 0 and the interrupt controller are reset last.
	 */
	private void POR(){
		ProcessorReset();
		pcFetchType = PCFetchType.NORMAL;
		isaMode =  ISAMode.MIPS32;
		newISAModeAfterBranchDelay = ISAMode.UNKNOWN;
		resetProfile();
		inResetNotify = true;
		resetSFRList();
		inResetNotify = false;
		clearTraceBuffer();
		coProcessor0.porReset();
		interruptController.reset();
	}
	
	
	protected enum VARIANTID{
		ID_Reserved,
		ID_Daytona,
		ID_Talladega
	}

	public enum RUNSTATE{
		HALT,
		EXIT,
		STEP,
		 WALK,
		RUN
	}
	
	
	
	public final  String processorFamily = "PIC32";
	private  VARIANTID idVariant = VARIANTID.ID_Daytona;
	
	/**
	 * Takes characters 7 to 9 of the device name as a number: below 500 gives ID_Daytona, below
	 * 1000 gives ID_Talladega, and otherwise the variant is left unchanged. The name must be at
	 * least 10 characters long with digits there, or substring or parseInt throws.
	 */
	private void init_ProcessorVariant(){
		final String name = dataStore.getDeviceName();
		final String strSeryId = name.substring (7, 10); //MX(270)F512L
		final int intSeryId = Integer.parseInt (strSeryId);
		
		if (intSeryId < 500)
		{
			idVariant = VARIANTID.ID_Daytona;
		}
		else if (intSeryId < 1000)
		{
			idVariant = VARIANTID.ID_Talladega;
		}
	}
	
	public SimulatorDataStore getDataStore (){
		return dataStore;
	}
	
	
	
	
	NMMR[] coreRegisterSet;//for core register
	Memory nmmr;
	Memory sfrMemory = null;////for SFR
	Memory progMemory;
	Memory bootMemory;

	/**
	 * Eight saved register files of 32 words each, indexed by shadow-set number and then register
	 * number. Entry 0 of each row is never written, because saves and restores cover registers
	 * 1-31.
	 */
	long[][] shadowRegSet = new long[8][32];
	CoProcessor0 coProcessor0;
	Alu alu;
	MDU mdu;
	DSP dsp;
	PIC32SFRs pic32SFRSet;
	/**
	 * Peripherals queued by markDeactive; updatePeripherals drains this list after each update
	 * pass.
	 */
	Vector < Peripheral > peripheralsToBeDeactived= new Vector < Peripheral >();
	
	 private static final int byteMask = 0x00ff;
	 private static final int halfWordMask = 0xffff;
	 private static final long fullWordMask = 0xffffffffL;
	 
	 TRACE_BODY_ENTRY currentTraceEntry;
	 
	 //--------------------- core register fileid relative ---------------/
		final long registerSize = 4L;
		MPLABLogger mpLogger =   MPLABLogger.getLogger ("MP_SIM32");

	private void init_ShadowRegSet(){

	};
	
	///------------------- memory relative ----------------------------/
	
	private int llbit = 0;
	
	public int getLLbit(){
		return llbit;
	}
	
	public void setLLbit(int llbit){
		this.llbit = llbit;
	}
	
	

	
	boolean bBreak;
	boolean bCPUWrite;
 
	EDeviceFamily eDeviceFamily = EDeviceFamily.EDF_Unknown;
	
	public EDeviceFamily getDeviceFamily(){
		return eDeviceFamily;
	}
	
	enum EDeviceFamily{
		EDF_Mansfield,
		EDF_Daytona,      
		EDF_Talladega,
		EDF_michigan,
		EDF_Unknown,
	}
	
	private void init_ProgramCounter(){
	};
	
	
	public  enum PowerMode {
		PowerNormal,
		PowerSave_Sleep,
		PowerSave_Idle,
	};
	//-----------------------------------init-----------------/

	protected InstructionMIPS32 currentInstruction;
	RUNSTATE m_idRunState;
	pic32_sim_data m_cur_state;

	//these values will be read or write
	long pogramCounter = 0xBFC00000L;
	long pcIncremental;
	PowerMode powerMode;
	/**
	 * A mode to apply once fetching returns to NORMAL after a delay slot; UNKNOWN means none is
	 * pending.
	 */
	private ISAMode newISAModeAfterBranchDelay;
	private ISAMode isaMode;
	long currentEncoding;	
	PCFetchType pcFetchType = PCFetchType.NORMAL;
	long branchDelayslotPC;
	
	boolean continueRun;
	
	private VATT vatt = null;
	 
	InterruptController interruptController;
	
	boolean m_ExceptionBranchDelay;	
	int m_CurrentActiveException;
	
	long debug_elapsed_SimulationTime = -1;
	long debug_breakpointAddress = 0x9D0005ACL;
	byte[] oneByte = new byte[1];	//reused buffer for reading bytes
	byte[] twoBytes = new byte[2];
	NOP nop;
	SCL scl = null;
	protected MessageHandler messageHandler = null;
	pic32InstructionSet pic32instructionSet;
	boolean micromipssupported = false;//set for PIC32MZ devices
	

	
	// standard execution
    @Override
    public long getPC() {
        long pc = 0;
        if (pcFetchType == PCFetchType.NORMAL) {
        	pc = pogramCounter;
        } else if (pcFetchType == PCFetchType.BRANCH_DELAY_SLOT ) {
        	pc = branchDelayslotPC;
		} else if (pcFetchType == PCFetchType.PRE_EXCEPTION_INTERRUPT_HANDLING ) {
			pc = pogramCounter;
		} else {

			pc = pogramCounter;
		}
        if (isaMode  == ISAMode.MIPS16)
        	pc |= 1;
		if (pcFetchType == PCFetchType.BRANCH_DELAY_SLOT) {
		}
		return pc;
    }
	@Override
	public void setPC(long newPC) {
		pogramCounter = newPC;
	}
	
	public long getPCIncremental(){
		return pcIncremental;
	}
	
	/**
	 * In NORMAL mode the counter advances by the current instruction's size, 4 or 2. In delay-slot
	 * mode the counter is left as it is and fetching simply returns to NORMAL.
	 */
	void updatePC(){
		if (pcFetchType == PCFetchType.NORMAL)
			pogramCounter += currentInstruction.getPCIncrement();
		else if (pcFetchType == PCFetchType.BRANCH_DELAY_SLOT)
			pcFetchType = PCFetchType.NORMAL;
	}
		
	/**
	 * If no memory covers the PC, currentEncoding keeps its previous value.
	 */
	void setCurrentEncoding() {
		final long pc = getPC() & 0xfffffffeL;//mask off MIPS16 flag bit
        final Memory memory = dataStore.getMemory_PIC32 (pc);
		m_cur_state.m_currentFetchStagePC = pc;
        if (memory != null) {
        	currentEncoding = memory.ReadWord (pc);
        }

        if (getISAMode() == ISAMode.MIPS16) {
        }
		
	}
	
	
	
	
	public void setCurrentInstruction32_test(){
		currentEncoding = 0xd940;
		setISAMode( ISAMode.MIPS16);
		long currentEncoding_high = 0xf610;
		long currentEncoding_low = ADDIU8.getOP();
		currentEncoding_high = MIPS16_OperationCode.getOP_JRRX();
		currentEncoding_low = 0;
	
		
		test_mips16_disam(MIPS16_OperationCode.getOP_ADDIUSP(), 0);
		
		test_mips16_disam((MIPS16_OperationCode.getOP_JRRX()), 0);
		test_mips16_disam((MIPS16_OperationCode.getOP_JRCRX()), 0);

	}
	
	/**
	 * The decode input is op1 in the low half and op2 shifted into the upper 16 bits.
	 */
	void test_mips16_disam(long op1, long op2){
		currentEncoding = op1 + (op2<<16);
		currentInstruction = (InstructionMIPS32) instructionSet.getInstruction (currentEncoding, 0,1);
		currentInstruction.reset(); 
		currentInstruction.execute (op2);
	}
	
	/**
	 * Nothing is fetched while a multi-step instruction is still running, so the same instruction
	 * is executed again on later steps. For a 2-byte instruction only the low 16 bits of the
	 * fetched word are kept as trace program data. If decoding throws, the error is reported
	 * through the helper, and updatePC is skipped when the failure comes before it.
	 */
	public void setCurrentInstruction32() {
		if(currentInstruction.getCompleted()){
			setCurrentEncoding ();
			try {
				final long pc = getPC();
				currentInstruction = (InstructionMIPS32) pic32instructionSet.getInstruction (currentEncoding, 0, pc);
				currentInstruction.reset();
				currentInstruction.SetInstrPC(pc);
				currentInstruction.resetTraceValues();
				currentInstruction.pmAddress = pc;
				if (currentInstruction.getPCIncrement() == 4) {
					currentInstruction.pmData = currentEncoding;
				}
				else {
					currentInstruction.pmData = currentEncoding & 0xFFFF;
				}
				updatePC();
			} catch (Exception e) {
				((Helper) dataStore.getHelper()).outputErrorMessage (e.getLocalizedMessage(), Color.RED, 5); 
			}
		}

	}
	
	
	/**
	 * Leaves the ISA mode, fetch type and shadow state alone; POR resets those separately.
	 */
	private void ProcessorReset() {
		m_ExceptionBranchDelay = false;
		powerMode = PowerMode.PowerNormal;
		pcIncremental = 4;
		SetHalted (false);
		setPC(0xBFC00000L);
	}
	
	
	 private void clearTraceBuffer(){
		 
	 }
	
	private void resetSFRList(){
		for(int i=0;i<sfrSet.getNumSFRs ();i++){
			sfrSet.getSFR (i).porReset ();
		}
	}
	
    /**
     * Runs the same fetch, peripheral, cycle, execute and exception sequence as
     * singleStep_PowerNormal, but without trace, analyzer, SCL or breakpoint handling.
     */
    public void execution() {
        bBreak = false;
        //IF
        setCurrentInstruction32(); 
        //DC
        updatePeripherals();
        incSimulationCycle();
        //Operation
        currentInstruction.execute (currentEncoding);  
        
        handException();
    }
      
    public void setProgMem (Memory newProgMemory) { 
        this.progMemory = newProgMemory;
    }
    @Override
    public Memory getProgMem() {
        return progMemory;
    }
    
    /**
     * Decides which shadow set an interrupt uses and saves registers 1-31 into row css when
     * needed. Without multi-vectoring, a priority at or below max is returned after saving. For
     * EDF_Daytona, max 3 with priority 6 saves and returns 6 & 3 = 2. For EDF_Talladega and
     * EDF_michigan the set comes from getShadowSet, and -1 is returned unsaved when there is no
     * mapping. All other cases return css.
     */
    public int pushShadows(int max, int pri, int css, int mv) {
    	EDeviceFamily dFamily = getDeviceFamily ();
    	if (mv == 0) {//interrupt is not multi-vectored
    		//If the requested priority of the interrupt exception is less than or equal to the highest
    		//implemented priority, the current shadow set is saved and the SRSCtl<PSS> field is
    		//unchanged.    		
    		if (pri <= max) {
    			for (int i = 1; i < 32; i++) {
    				shadowRegSet[css][i] = readCoreReg (i);
			   }    		
    			//after save, PSS remains unchanged
    			return pri;
    		}
    	} else if (dFamily == EDeviceFamily.EDF_Daytona ) {
    		if ((max == 1 && pri == 7) || (max == 3 && pri >=5) || max == 7) {
    			pri = pri & max;
    			for (int i = 1; i < 32; i++) {//save register file into shadow set
    				shadowRegSet[css][i] = readCoreReg (i);
    			}
    			return pri ;
    		} 
    	} else if(dFamily == EDeviceFamily.EDF_Talladega ||dFamily == EDeviceFamily.EDF_michigan ) {
    		final int srssel = SR_SRSSEL();
    		// max lists the enabled sets, and its complement within three bits gives the disabled
    		// ones: max 3 gives 4 and max 7 gives 0.
    		final int srsdisable = 7 ^ max;
    		final int shawdowSetIndex = getShadowSet (srsdisable, srssel, pri);
    		if (shawdowSetIndex > 0) {//has shadow set; save the working set
    			for (int i = 1; i < 32; i++) {//save register file into shadow set
    				shadowRegSet[css][i] = readCoreReg (i);
    			}
    		} 
    		return shawdowSetIndex;
    		
    	} 
		return css;
    	
    }
    
    /**
     * PSS is read from bits 6-8 and compared with the low four bits. For example, with SRSCtl
     * 0x0082, PSS is 2 and the low field is 2, so nothing is restored. When they differ, registers
     * 1-31 are reloaded from the PSS row and the low field is set to PSS. Bits 18-21 are then
     * cleared before SRSCtl is written back.
     */
    public void popShadows() {
    	long SRSCtl = coProcessor0.getSRSCtl ();
    	final int pss = (int) ((SRSCtl  & 0x01C0)>>6);

		if (pss != (SRSCtl & 0x000F)){ //The current shadow set is only restored if $SRSCtl<CSS> != $SRSCtl<PSS>
    		for (int i = 1; i < 32; i++) {
    			writeCoreReg (i, shadowRegSet[pss][i]);
    		}
			SRSCtl = (SRSCtl & 0xFFFFFFF0) | ((SRSCtl & 0x01C0) >> 6);//let CSS=PSS
			
			SRSCtl = SRSCtl & (~0x03C0000L);
			coProcessor0.setSRSCtl (SRSCtl);
		}
	}
    
    /**
     * Extracts bits 16-18 of the interrupt controller's FSRSSEL value: 0x00030000 gives 3.
     */
    int SR_SRSSEL() {
    	long SRSSEL_MASK = 0x00070000L;
    	int SRSSEL_SHIFT = 16;
    	long FBCFG3 = interruptController.getFSRSSEL ();
    	int SRSSEL;
    	SRSSEL = (int) ((FBCFG3 & SRSSEL_MASK) >> SRSSEL_SHIFT);
    	return SRSSEL;
    }
  
    
    /**
     * Maps an interrupt priority to a shadow set, based on the disabled shadow sets
     * (srsdisable) and the SRSSEL configuration value.
     * 
     * @return the shadow set index, or -1 when srsdisable has no mapping
     */
     int getShadowSet(int srsdisable, int srssel, int InterruptPriority) {
    	int nShadowSet = -1;

        
        
        if (srsdisable == 0x0) {
        	//no srs user
        	nShadowSet = InterruptPriority;
        }
        else if (srsdisable == 0x04) {
        	if (InterruptPriority == 6)
        		nShadowSet = 2;
        	else if(InterruptPriority == 7)
        		nShadowSet = 3;
        	else if (srssel == 0) {
        		if (InterruptPriority == 0)
        			nShadowSet = 0;
        		else
        			nShadowSet = 1;
        	} else if (srssel == 1 || srssel == 2 ||srssel == 3 ||srssel == 4) {
        		if (InterruptPriority == srssel)
        			nShadowSet = 1;
        		else
        			nShadowSet = 0;
        	}else {
        		if (InterruptPriority == 5)
        			nShadowSet = 1;
        		else
        			nShadowSet = 0;
        	}
        } 
        else if(srsdisable == 0x06) {
        	if (srssel == 0) {
        		if (InterruptPriority == 0)
        			nShadowSet = 0;
        		else
        			nShadowSet = 1;
        	} else {
        		if (srssel == InterruptPriority)
        			nShadowSet = 1;
        		else
        			nShadowSet = 0;
        	} 		
        }
        else if(srsdisable == 0x07) {
        	nShadowSet  = 0;
        }
        return nShadowSet ;
    }
    
    
	/**
	 * Returns the live register when PSS equals CSS, since the previous set is then the current
	 * one; otherwise the saved copy in the PSS row is returned.
	 */
	public long getPreviousSS(int reg) {
		long value;
		if (coProcessor0.isPSSEqualToCSS ()){
			value = coreRegisterSet[reg].read ();
		} else {
			int pssIndex = coProcessor0.getPSSIndex();
			value = shadowRegSet[pssIndex][reg];
		}
		return value;
	}
    
	/**
	 * Writes to the same place getPreviousSS reads from: the live register when PSS equals CSS,
	 * otherwise the saved shadow row.
	 */
	public void setPreviousSS(int reg, long value) {
		if (coProcessor0.isPSSEqualToCSS ()){
			coreRegisterSet[reg].write (value);
		} else {
			int pssIndex = coProcessor0.getPSSIndex();
			shadowRegSet[pssIndex][reg] = value;
		}

	}
	
    public ISAMode getISAMode() {
    	return isaMode;
    }
    
	public void setISAModeAfterBranchDelay(ISAMode newMode) {
		newISAModeAfterBranchDelay = newMode;
	}
	
	public void setISAMode(ISAMode newMode){
		isaMode = newMode;
	}
	
	private void resetProfile(){		
	}

	/**
	 * bootMemory stays null when the assembly provides no BootMemory model.
	 */
	private void init_bootMem(SimulatorDataStore DS){
		Assembly assembly     = DS.getAssembly();
		 MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup (BootMemory.class);
		 if (memoryModel != null){
			 bootMemory =  memoryModel.GetVirtualMemory();
		 }
	}
	
		/**
		 * A watchdog expiry first forces the core back to normal power, so the next step executes
		 * instructions; the event is then passed on to the other observers.
		 */
		@Override
    public void notifyObservers (Processor.ProcessorObserver.ProcessorEvent event, Object eventObject ) {
        // local behaviour for WDT expire
        if ( event == Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED) {
            handlerWDTExpired();
        }
        // notify any other observers of the processor
        super.notifyObservers (event, eventObject);
    }
		
    
    void handlerWDTExpired () {
        setPowerMode (PowerMode.PowerNormal);
    }
    
    /**
     * Only the MDU and the interrupt controller are added here, so both are updated on every
     * updatePeripherals pass.
     */
    private void init_ActivePeripheralList(){
    	peripheralSet.addToActivePeripheralList (mdu);
    	peripheralSet.addToActivePeripheralList (interruptController);
    	
    }

	private void init_EVentMonitoring(){
		peripheralSet.getPeripheral("WDT32");
	
	}
	
	
    /**
     * Only a non-zero accumulator index traps while DSP is disabled; accumulator 0 is always
     * allowed.
     */
    public void handleDSPException(final int acIndex) {
		if ((acIndex != 0) && (!coProcessor0.Status.isBitSet(24L))) {
			SetException(2048);
		}
    }

    /**
     * The PC has already moved past the current instruction. Any pending bit other than bit 0
     * backs up one increment, or two when the PC equals branchDelayslotPC, so the exception points
     * at the faulting instruction or its branch. For example, a 4-byte instruction at 0x100 leaves
     * the PC at 0x104, and 0x100 is passed on. With only bit 0 pending, the PC backs up one
     * increment only in the delay-slot case. A vector is activated only if handleExceptions leads
     * to a non-zero active exception.
     */
    private void handException() {
		final long pcIncr = currentInstruction.getPCIncrement();
		// check if DSP is disabled (Status bit 24 clear) then raise a trap!
		if ((currentInstruction.getInstType() == Opcode.InstructionType.DSP) && (!coProcessor0.Status.isBitSet(24L))) {
			SetException(2048);
		}

		if (interruptController.getExceptions() != 0) {//exsit an exception
			long pc = getPC();

			if (hasException()) {
				if (branchDelayslotPC == pc) {
					pc -= (2 * pcIncr);
				} else {
					pc -= (pcIncr);
				}
			} else {

				if (branchDelayslotPC == pc) {
					pc -= pcIncr;
				}
			}

	    	interruptController.handleExceptions ();
	    	if(m_CurrentActiveException != 0) {
	    		interruptController.activateException(pc, m_CurrentActiveException);
	    	}    

		}
	}
    
    /**
     * Bit 0 is left out: exceptions == 1 returns false, while 0x21 returns true.
     */
    private boolean hasException() {
		boolean result = false;
		final long exceptions = interruptController.getExceptions();
		if ((exceptions & (~1)) != 0)
			result = true;
		return result;
	}

    
    public boolean IsExceptionBraDelay(){
    	return m_ExceptionBranchDelay;
    }
    
    private void outputDebugString(final String format, final Object...args) {
    }
  
 
    
	/**
	 * Both idle and sleep request DEEP_SLEEP, and any other mode requests RUN, each with the
	 * current wake source.
	 */
	public void setPowerMode(PowerMode powerMode) {
		this.powerMode = powerMode;
		
		if(powerMode == PowerMode.PowerSave_Idle) {
			requestOperatingMode(OperatingMode.DEEP_SLEEP, getWakeSource());
		}
		else if(powerMode == PowerMode.PowerSave_Sleep) {
			requestOperatingMode(OperatingMode.DEEP_SLEEP, getWakeSource());
		}
		else {
			requestOperatingMode(OperatingMode.RUN, getWakeSource());
		}
	}
	
	private boolean isInPwrSave() {
		return (powerMode == PowerMode.PowerSave_Idle | powerMode == PowerMode.PowerSave_Sleep);
	}
	
	/**
	 * A name containing "32MZ" selects EDF_michigan and enables microMIPS. Otherwise, a name
	 * longer than 11 characters is classified by characters 7-9: below 300 gives EDF_Mansfield,
	 * below 500 EDF_Daytona and below 800 EDF_Talladega. Other names leave the family unchanged.
	 */
	void initializeDeviceFamily(SimulatorDataStore ds){
		int nPartNumber = 0;
		final int partNumberStartIndex = 7;
		final int partNumberEndIndex = 10;
		micromipssupported = false;
		final String deviceName = ds.getDeviceName();
		 if (deviceName.contains("32MZ")) {
			micromipssupported = true;
			eDeviceFamily = EDeviceFamily.EDF_michigan;
		}
		 else if (deviceName.length() >11){
			final String sPartNumber = deviceName.substring(partNumberStartIndex, partNumberEndIndex);
			nPartNumber = Helper.parseInt(sPartNumber);
			if (nPartNumber < 300) 
	      	{
		        eDeviceFamily= EDeviceFamily.EDF_Mansfield;
		    }
			else if (nPartNumber < 500) 
	      	{
		        eDeviceFamily =EDeviceFamily.EDF_Daytona;
	      	}
			else if(nPartNumber < 800){         
		        eDeviceFamily =EDeviceFamily.EDF_Talladega;
	     }
		 }
	}
	
	void setCurrentActiveException(int value) {
		m_CurrentActiveException = value;
	}
	
	public void markDeactive(Peripheral peripheral) {
		peripheralsToBeDeactived.add (peripheral);
	}
	
	/**
	 * Records the exception that handException will activate. An exception taken in sleep or idle
	 * also wakes the core.
	 */
	public void acknowledgeException(int ex) {
		setCurrentActiveException(ex);
		if (isInPwrSave()) {
			wakeUp();
		}
		
	}
	
	/**
	 * The wake cause is chosen before powerMode is reset, because it depends on which power-save
	 * mode was active. It is then ORed into RCON, leaving other RCON bits as they were.
	 */
	void wakeUp(){
			long wakeCause = 0;
			Resets resets = coProcessor0.getResets ();
		if (powerMode == PowerMode.PowerSave_Sleep){       
	            wakeCause = 8; // RCON SLEEP bit
	  	 }
		else if( powerMode == PowerMode.PowerSave_Idle){	                  
		   wakeCause = 4; // RCON IDLE bit
		} 
			 
		powerMode = PowerMode.PowerNormal;
		long rcon = resets.getRCON ();
		rcon |= wakeCause;       
		resets.setRCON(rcon);
		int i = 0;
	}
    
	/**
	 * A new wake source wakes the core at once if it is in sleep or idle.
	 */
	@Override
	public void setWakeSource(ProcessorWakeSource source) {
		super.setWakeSource(source);
		if (isInPwrSave())
			wakeUp();
	}
	
	
	/**
	 * inHaltNotify is raised only while the file memory observers run.
	 */
	@Override
	public void sendMemoryNotify(){
		super.sendMemoryNotify();
		inHaltNotify = true;
		 ((Subject)dataStore.getFileMemory()).Notify(MEMORY_CHANGED);
		inHaltNotify = false;
	}
	
	public boolean micromips_supported(){
		return micromipssupported;
	}
	
}
