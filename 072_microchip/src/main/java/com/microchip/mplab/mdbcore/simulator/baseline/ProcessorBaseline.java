/*
 * Simulates a baseline core through two interchangeable step strategies. The running strategy
 * fetches, decodes and executes one instruction and then advances cycles; the power-save strategy
 * only advances cycles. Operating-mode changes swap the active strategy and remember the previous
 * one for wake-up. Each cycle checks interrupts and updates peripherals, the stopwatch and SCL,
 * and in the running strategy it may also send trace and analyzer records. init builds the program
 * counter, the stack and the instruction table keyed by mnemonic, then starts execution at the
 * last program word, which is kept holding MOVLW_0_OPCODE.
 */
package com.microchip.mplab.mdbcore.simulator.baseline;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PendingHalt;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.ADDWF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.ANDLW;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.ANDWF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.BCF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.BSF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.BTFSC;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.BTFSS;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.CALL;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.CLRF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.CLRW;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.CLRWDT;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.COMF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.DECF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.DECFSZ;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.GOTO;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.INCF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.INCFSZ;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.IORLW;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.IORWF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.MOVF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.MOVLB;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.MOVLW;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.MOVWF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.NOP;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.OPTION;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.RETFIE;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.RETLW;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.RETURN;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.RLF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.RRF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.SLEEP;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.SUBWF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.SWAPF;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.TRIS;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.XORLW;
import com.microchip.mplab.mdbcore.simulator.baseline.instructions.XORWF;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.UUID;

public class ProcessorBaseline extends ProcessorDefault {

	/**
	 * Total simulated cycles since init or reset. Each pass of a step loop adds one.
	 */
	protected long curCycle = 0;
	protected BaselineInstruction currentInstruction = null;
	protected DisAsm disAsm = null;
	protected DisAsm.Instruction disAsmInstruction = null;
	/**
	 * Cycles beyond the first that the current instruction needs. The step loops run this many
	 * plus one.
	 */
	protected int extraCyclesRequested = 0;
	protected ProcessorBaseline processor = null;
	protected BaselineInstructionSet instructionSet = null;
	protected Memory progMemory = null;
	protected BaselineProgramCounter progCounter = null;
	protected BaselineStack stack = null;
	protected NMMRSet BaselinenmmrSet = null;
	protected SFR sfrPCL = null;
	protected SFRSet getSFRSet = null;
	protected SCL scl = null;

	protected long MOVLW_0_OPCODE = 0xC00;
	/**
	 * Address of the last program word, one below the end address the data store reports. Init and
	 * reset put the PC here.
	 */
	protected long endAddress;

	@Override
	public void init(SimulatorDataStore DS) {
		super.init(DS);
		dataStore = DS;
		processor = (ProcessorBaseline) this.dataStore.getProcessor();
		getSFRSet = processor.getSFRSet();
		sfrPCL = getSFRSet.getSFR("PCL");
		progCounter = new BaselineProgramCounter();
		disAsm = dataStore.getDisassembler();
		instructionSet = new BaselineInstructionSet();
		progMemory = dataStore.getProgMemory();
		stack = new BaselineStack();

		// An interrupt handler is built only when the device has INTCON, INTCON0 or INTCON1. Every
		// later use checks it for null.
		if ((this.sfrSet.getSFR("INTCON") != null)
				|| (this.sfrSet.getSFR("INTCON0") != null)
				|| (this.sfrSet.getSFR("INTCON1") != null)) {
			this.interruptHandler = new BaselineInterruptHandler();
			this.interruptHandler.init(dataStore);
		}

		runningOperation = new RunExecution();
		powerSaveOperation = new PowerSaveExecution();
		// Current and previous strategy both start as running, so a wake-up before any power-save
		// entry still resumes normal execution.
		this.currentExec = this.previousExec = runningOperation;
		curCycle = 0;
		extraCyclesRequested = 0;
		progCounter.init(dataStore);
		instructionSet.init();
		stack.init(this.dataStore);
		fillInstructionSet();
		// endAddress must be set before resetLastWord and setPC below, since both use it.
		endAddress = this.dataStore.getProgMemEndAddr() - 1;
		resetLastWord();
		// Execution begins at the last word, so the first step runs the word that resetLastWord
		// has just written.
		progCounter.setPC(endAddress);
		this.scl = this.dataStore.getSCL();
	}
	
	private void resetLastWord(){
		// Writes only when the word differs. It runs at init, at reset and on every step that is
		// not a HALT, so the last word keeps this value.
		if(progMemory.ReadWord(endAddress) != MOVLW_0_OPCODE){
			progMemory.WriteWord(endAddress, MOVLW_0_OPCODE);
		}
	}

	@Override

	protected void createInstructionSet() {

	}

	private void prepareForPowerSave() {
		// Only a non-power-save strategy is remembered. Storing the power-save one would make RUN
		// and WAKING_UP restore it, and no instruction would be fetched again.
		if (currentExec != powerSaveOperation) {
			storePrevExecState(currentExec);
		}
	}

	private ExecuteOperation getPrevExecState() {
		return previousExec;
	}

	private void storePrevExecState(
			com.microchip.mplab.mdbcore.simulator.baseline.ProcessorBaseline.ExecuteOperation currentExec) {
		previousExec = currentExec;

	}

	private class PowerSaveExecution implements ExecuteOperation {

		@Override
		public boolean stepInstruction() {
			// No instruction is fetched here. The pending extra cycles plus one are spent and then
			// cleared, so a step with no extra request costs one cycle.
			for (int cycle = 0; cycle < (extraCyclesRequested + 1); cycle++) {
				if (interruptHandler != null) {
					interruptHandler.checkForInterrupts();
				}
				curCycle++;
				peripheralSet.updateAll();
				stopwatch.increment();
				scl.run();
			}

			extraCyclesRequested = 0;
			return true;
		}
	}

	private class RunExecution implements ExecuteOperation {

		@Override
		public boolean stepInstruction() {
			// HALT before executing the instruction at the reset vector on a
			// Target Reset.
			if (getPendingHaltState() == PendingHalt.HALT_AT_RESET_VECTOR) {
				setPendingHaltState(PendingHalt.PROCESSED_RESET_VECTOR_HALT);
				return false;
			}
			// The fetch uses the PC before it advances. The PC is then advanced before execution,
			// so the instruction runs with the PC already at the following word.
			getNextInstruction();
			if (currentInstruction != null) {
				currentInstruction.resetTraceValues();
				// The trace fields take the instruction's own address and raw word before incPC
				// moves the PC.
				currentInstruction.pmAddress = progCounter.getPC();
				currentInstruction.pmData = progMemory.ReadWord(currentInstruction.pmAddress);
			}
			// if we reached the end of ram reset the PC
			progCounter.incPC();
			// A HALT stops the step after the PC has advanced, and it runs neither the instruction
			// nor any cycle.
			if (disAsmInstruction.opcode.equalsIgnoreCase("HALT")) {
				return false;
			}
			//this case will adress the case where we execute a jump to the last location of memory
			//the last line will have the instruction movlw 0
			resetLastWord();
			// Cycles left over from a step cut short by a breakpoint are added to this
			// instruction's own request.
			int carriedCycles = extraCyclesRequested;
			// Example: 2 cycles left over from a breakpoint, plus a new request of 1, give 3, so
			// the loop runs 4 cycles.
			extraCyclesRequested = 0;
			executeNextInstruction();
			extraCyclesRequested += carriedCycles;
			// Each pass is one instruction cycle: trace and analyzer records, interrupt check,
			// cycle count, peripherals, stopwatch and SCL, then a breakpoint check on the current
			// PC.
			for (int cycle = 0; cycle < (extraCyclesRequested + 1); cycle++) {
				if (traceEnabled && (currentInstruction != null)) {
					if (cycle != 0) {
						currentInstruction.pmAddress += 2; // Increment by 2
						currentInstruction.pmData = 0xF000; // Modified NOP
					}
					// Records carry the cycle number before this pass increments it.
					entry.setCycleCount(curCycle);
					entry.setdmDstAddressAndData(
							currentInstruction.dmDestAddress,
							currentInstruction.dmDestData);
					entry.setdmSrcAddressAndData(
							currentInstruction.dmSrcAddress,
							currentInstruction.dmSrcData);
					entry.setdmSrcYAddressAndData(0L, 0L);
					entry.setpmAddressAndData(currentInstruction.pmAddress,
							currentInstruction.pmData);
					
                    entry.setStatus(currentInstruction.statusForTrace);
                    
					simulatorSDM.sendTraceRecord(entry);
				}
				if (simulatorSDM.isAnalyzerEnabled()) {
					UUID cpUUID = null;
					fillAndSendAnalyzerEntry(curCycle, cpUUID);
				}

				if (interruptHandler != null) {
					interruptHandler.checkForInterrupts();
				}
				curCycle++;
				peripheralSet.updateAll();
				stopwatch.increment();
				scl.run();
				if (breakpointController
						.catchBreakpoints(progCounter.getPC())) {
					// Returning early leaves the remaining cycles in extraCyclesRequested, so they
					// run on the next step.
					extraCyclesRequested -= cycle;
					return false;
				}
			}
			// Cleared only when every cycle has run.
			extraCyclesRequested = 0;

			return true;
		}

	}

	private boolean executeInstruction() {
		return currentExec.stepInstruction();
	}

	private interface ExecuteOperation {
		public boolean stepInstruction();
	}

	@Override

	public OperatingMode requestOperatingMode(OperatingMode mode,
			ProcessorWakeSource wakeSource) {

		// The requested mode is returned as given, even when the mode is left unchanged below.
		OperatingMode nextMode = mode;

		if (mode == OperatingMode.RUN) {

			// A RUN request wakes from SLEEP and records its source. It is applied again in RUN,
			// and it is ignored in every other current mode.
			switch (getOperatingMode()) {
			case SLEEP:
				setWakeSource(wakeSource);
				setOperatingMode(mode);
				break;
			case RUN:
				setOperatingMode(mode);
				break;
			default:

				break;
			}
		} else {
			// Any request other than RUN clears the wake source before the mode changes.
			setWakeSource(null);
			setOperatingMode(mode);
		}

		return nextMode;
	}

	@Override
	protected void setOperatingMode(OperatingMode mode) {

		// After the superclass records the mode, power-save modes save the current strategy and
		// switch to power-save. RUN and WAKING_UP restore the saved strategy, and other modes keep
		// the current one.
		super.setOperatingMode(mode);
		switch (mode) {
		case SLEEP:
		case IDLE:
		case DEEP_SLEEP:
		case RETENTION_DEEP_SLEEP:
			prepareForPowerSave();
			currentExec = powerSaveOperation;
			break;
		case RUN:
			currentExec = getPrevExecState();
			break;
		case WAKING_UP:
			currentExec = getPrevExecState();
			break;
		default:
			break;
		}
	}

	private ExecuteOperation runningOperation;
	private ExecuteOperation powerSaveOperation;

	@Override
	public boolean singleStep() {
		// The trace flag is read once per step, so a change takes effect from the next step.
		traceEnabled = simulatorSDM.isTraceEnabled();
		return executeInstruction();
	}

	@Override
	public void setPC(long address) {
		progCounter.setPC(address);
	}

	private ExecuteOperation previousExec;
	private ExecuteOperation currentExec;

	private BaselineInstruction instructionADDWF;
	private BaselineInstruction instructionBSF;
	private BaselineInstruction instructionCALL;
	private BaselineInstruction instructionGOTO;
	private BaselineInstruction instructionMOVWF;
	private long pc;
	private long word1;
	private long word2;

	protected void executeNextInstruction() {
		if (currentInstruction != null) {
			currentInstruction.execute(disAsmInstruction);
		}
	}

	protected void getNextInstruction() {
		// Reads the word at the PC and the word at the next PC, which wraps to 0 at maxPC. Both
		// words go to the disassembler.
		pc = progCounter.getPC();
		word1 = progMemory.ReadWord(pc);
		word2 = progMemory.ReadWord(progCounter.getNextPC());
		try {
			// A word of 1 marks the end of simulation. Only the opcode text is set to HALT, and
			// currentInstruction keeps the previous instruction.
			if (word1 == 1) { // end of simulation
				disAsmInstruction.opcode = "HALT";
			} else {
				// Decoding passes in the previous DisAsm.Instruction object. The decoded mnemonic
				// then selects the executor from the table that fillInstructionSet built.
				disAsmInstruction = disAsm.Disassemble(word1, word2, pc, DisAsm.OPTIONS.DECODE_ONLY, this.disAsmInstruction);
				currentInstruction = instructionSet.getInstruction(disAsmInstruction.opcode);
			}
		} catch (InvalidInstructionException ex) {
			// Decode failures reach the caller as a SimulatorException of type SIM001.
			throw new SimulatorException(
					SimulatorException.FailType.SIM001_FAILED_TO_DISASSEMBLE_INSTRUCTION, ex.getLocalizedMessage());
		}

	}

	public BreakpointController getBreakpointController() {
		return breakpointController;
	}

	protected void fillInstructionSet() {

		// The table is cleared first, so each call rebuilds it with new executor objects.
		instructionSet.clear();

		instructionADDWF = new ADDWF(dataStore);

		instructionBSF = new BSF(dataStore);

		instructionCALL = new CALL(dataStore);

		instructionGOTO = new GOTO(dataStore);

		instructionMOVWF = new MOVWF(dataStore);

		instructionSet.addInstruction("ADDWF", instructionADDWF);

        instructionSet.addInstruction("ANDLW", new ANDLW(dataStore));

        instructionSet.addInstruction("ANDWF", new ANDWF(dataStore));

        instructionSet.addInstruction("BCF", new BCF(dataStore));

        instructionSet.addInstruction("BSF", instructionBSF);

		instructionSet.addInstruction("BTFSC", new BTFSC(dataStore));

		instructionSet.addInstruction("BTFSS", new BTFSS(dataStore));

		instructionSet.addInstruction("CALL", instructionCALL);

		instructionSet.addInstruction("CLRF", new CLRF(dataStore));

		instructionSet.addInstruction("CLRW", new CLRW(dataStore));

		instructionSet.addInstruction("CLRWDT", new CLRWDT(dataStore));

		instructionSet.addInstruction("COMF", new COMF(dataStore));

        instructionSet.addInstruction("DECF", new DECF(dataStore));

        instructionSet.addInstruction("DECFSZ", new DECFSZ(dataStore));

        instructionSet.addInstruction("GOTO", instructionGOTO);

        instructionSet.addInstruction("INCF", new INCF(dataStore));

		instructionSet.addInstruction("INCFSZ", new INCFSZ(dataStore));

		instructionSet.addInstruction("IORLW", new IORLW(dataStore));

		instructionSet.addInstruction("IORWF", new IORWF(dataStore));

		instructionSet.addInstruction("MOVF", new MOVF(dataStore));

		instructionSet.addInstruction("MOVLW", new MOVLW(dataStore));

		instructionSet.addInstruction("MOVWF", instructionMOVWF);

		instructionSet.addInstruction("NOP", new NOP(dataStore));

		instructionSet.addInstruction("OPTION", new OPTION(dataStore));

        instructionSet.addInstruction("RETLW", new RETLW(dataStore));

        instructionSet.addInstruction("RLF", new RLF(dataStore));

        instructionSet.addInstruction("RRF", new RRF(dataStore));

        instructionSet.addInstruction("SLEEP", new SLEEP(dataStore));

        instructionSet.addInstruction("SUBWF", new SUBWF(dataStore));

		instructionSet.addInstruction("SWAPF", new SWAPF(dataStore));

		instructionSet.addInstruction("TRIS", new TRIS(dataStore));

		instructionSet.addInstruction("XORLW", new XORLW(dataStore));

        instructionSet.addInstruction("XORWF", new XORWF(dataStore));

        // MOVLB is added for both enhanced families. RETURN and RETFIE are added only for
        // BASELINEENHANCEDPP.
        if (dataStore.getDeviceFamily().equals(SimulatorDataStore.FamilyType.BASELINEENHANCED)) {
            instructionSet.addInstruction("MOVLB", new MOVLB(dataStore));
        }
        
        if (dataStore.getDeviceFamily().equals(SimulatorDataStore.FamilyType.BASELINEENHANCEDPP)) {
            instructionSet.addInstruction("MOVLB", new MOVLB(dataStore));
            instructionSet.addInstruction("RETURN", new RETURN(dataStore));
            instructionSet.addInstruction("RETFIE", new RETFIE(dataStore));
        }
	}

	@Override
	public long getPC() {
		return progCounter.getPC();
	}

	public BaselineProgramCounter getProgramCounter() {
		return progCounter;
	}

	public long getCycleCount() {
		return (curCycle);
	}

	@Override
	public long getSimulationCycle() {
		return getCycleCount();
	}

	@Override
	public boolean reset() {
		// resetCore restores the last word, moves the PC to endAddress and empties the stack. All
		// of this happens before the superclass reset, whose result is returned.
		resetCore();
		curCycle = 0;
		progCounter.setChangePCType(0);
		return super.reset();
	}

	public void requestExtraCycles(int cycles) {
		// Keeps the largest request rather than the sum, so requests of 1 and then 2 leave 2.
		extraCyclesRequested = Math.max(extraCyclesRequested, cycles);
	}

	public BaselineStack getStack() {
		return stack;
	}

	private void resetCore() {

		extraCyclesRequested = 0;
		resetLastWord();
		progCounter.setPC(endAddress);
		stack.reset();
	}

}
