package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.Processor;

/**
 * This class contains all attributes associated with a process.
 * 
 */
public class Process
{

    /**
     * Sentinel value for an unset argument PC; argumentPC starts at the same Integer.MAX_VALUE.
     */
    static final int NO_ARGUMENT_PC = Integer.MAX_VALUE;
    /**
     * Caps one call to run(): on the 10001st instruction executed without suspending, run() stops
     * and reports SCL047.
     */
    static final int MAX_INS = 10000; // The max instructions to execute in a process without
                                      // it waiting.
    protected static SCLDataStore sclDataStore = null;
    protected static SCLMessageHandler sclMessageHandler = null;
    protected static Processor processor = null;

    protected int argumentPC = Integer.MAX_VALUE;
    protected ProcessDescriptor descriptor = null;
    protected Pause pause = null;
    protected int pc = 0; // The index of the instruction to execute
    protected Symbol timedOut = null; // A pointer to the symbol __timedout__, if it exists. null if
                                      // not.
    protected Symbol symbol = null;

    /**
     * 
     * No-argument constructor.
     */
    public Process()
    {
    }

    /**
     * 
     * @param processSymbol
     */
    public Process(Symbol processSymbol)
    {
        // A null symbol leaves descriptor null, so run() and getInstruction() would then throw
        // NullPointerException.
        symbol = processSymbol;
        if (symbol != null)
        {
            descriptor = symbol.getValue().getProcessDescriptor();
        }
        // Needs init() to have run first, or sclDataStore is null; the lookup itself may return
        // null when the script has no __timedout__ symbol.
        timedOut = sclDataStore.getSymbolTableIdentifier().retrieveSymbol("__timedout__", "boolean");
    }

    /**
     * 
     * @param theDataStore
     */
    public static void init(SCLDataStore theDataStore)
    {
        sclDataStore = theDataStore;
        // Order matters here: processor and sclMessageHandler are both read through the data store
        // set on the line above.
        processor = sclDataStore.getSimulatorDataStore().getProcessor();
        sclMessageHandler = sclDataStore.getSCLMessageHandler();
    }

    /**
     * 
     * @return argumentPC
     */
    public int getArgumentPC()
    {
        return argumentPC;
    }

    /**
     * 
     * @return descriptor - the process descriptor
     */
    public ProcessDescriptor getProcessDescriptor()
    {
        return descriptor;
    }

    /**
     * 
     * @return pc - the index of the instruction
     */
    public int getPC()
    {
        return pc;
    }

    /**
     * 
     * @return sym - the symbol associated with the process
     */
    public Symbol getSymbol()
    {
        return symbol;
    }

    /**
     * 
     * @param argPC
     */
    public void setArgumentPC(int argPC)
    {
        argumentPC = argPC;
    }

    /**
     * This method advances the program counter to the next instruction.
     */
    public void incrementPC()
    {
        pc++;
    }

    public void setPC(int newPC)
    {
        pc = newPC;
    }

    /**
     * This method checks if the process is currently waiting on some event.
     * @return retVal - whether or not a task is ready (not waiting on some event).
     */
    public boolean ready()
    {
        boolean retVal = true;

        // Clears __timedout__ on every poll, so it reads 1 only on the poll where a timed-out
        // pause became ready.
        if (timedOut != null)
        {
            timedOut.getValue().setValueLong(0);
        }
        if (pause != null)
        {
            retVal = pause.ready();
            // The flag is set only when the pause is ready and timed out; a pause still waiting
            // leaves it at 0.
            if (retVal && pause.getTimedOut() && (timedOut != null))
            {
                timedOut.getValue().setValueLong(1);
            }
        }
        return retVal;
    }

    /**
     * This method sets the pause associated with the process. If there is another pause associated
     * with the process, that pause is de-initialized.
     * 
     * @param newPause - the new pause
     */
    public void setPause(Pause newPause)
    {
        // The old pause is de-initialized before it is replaced, so only one pause is live per
        // process; passing null just drops the current pause.
        if (pause != null)
        {
            pause.deInit();
        }
        pause = newPause;
    }

    /**
     * This method runs the process until the process suspends execution (usually because the
     * process is waiting on some event.)
     */
    public void run()
    {
        // The list is read once, so a setInstructionList() made during this run takes effect only
        // on the next run().
        InstructionList instructionList = descriptor.getInstructionList();
        int numIns = 0;
        boolean stillActive;

        do
        {
            // An instruction returns false to stop the loop and may move pc itself; pc is not
            // advanced here.
            stillActive = instructionList.get(pc).execute(this);
            // if the process has not paused, check that the process hasn't executed too many
            // instructions without pausing.
            if (++numIns > MAX_INS)
            {
                // Stops the loop even if the instruction asked to continue, so the process resumes
                // at the current pc on its next run.
                stillActive = false;
                sclMessageHandler.error(SCLMessageHandler.SCLErrorType.SCL047_TOO_MANY_INS_WO_WAIT);
            }
        }
        while (stillActive);
    }

    /**
     * 
     * @param i
     * @return the instruction at index i
     */
    public Instruction getInstruction(int i)
    {
        return descriptor.getInstructionList().get(i);
    }

    /**
     * This method moves the process from the active list to the suspended list.
     */
    public void suspend()
    {
        // Two separate steps; if this process is not in the active list, only the add takes
        // effect.
        sclDataStore.getActiveProcesses().remove(this);
        sclDataStore.getSuspendedProcesses().add(this);
    }
}
