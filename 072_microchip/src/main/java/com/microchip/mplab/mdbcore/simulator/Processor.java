/*
 * Declares what a simulated processor offers: init and deInit, its peripheral, pin, SFR and NMMR
 * sets and interrupt handler, and execution control through reset, singleStep, program and the PC.
 * It also covers cycle, stopwatch and per-instruction timing, operating-mode and wake-source
 * handling, and an observer list. ProcessorObserver receives each ProcessorEvent together with its
 * source object through notify.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public interface Processor {
    public void init(SimulatorDataStore dataStore);

    public void deInit();

	public interface ProcessorObserver {
		enum ProcessorEvent {
                INTERRUPT_OCCURRED, SLEEP_ENTERED, WAKEUP, IDLED, POWER_SAVE_ENTERED, PC_WRAPPED,
                RESET_INSTRUCTION, RESET_MCLR, RESET_POR, WATCHDOG_TIMER_CLEARED,
                WATCHDOG_TIMER_EXPIRED, STACK_ERROR, SESSION_START, SESSION_PROGRAM, PERIPH_BUS_RW
		}
		public void notify(ProcessorEvent event, Object source);
	}

    public PeripheralSet getPeripheralSet();

    public PinSet getPinSet();

    public SFRSet getSFRSet();

    public NMMRSet getNMMRSet();

    public InterruptHandler getInterruptHandler();

    public long getPC();

    public boolean reset();

    public boolean singleStep();

    public boolean program(long[] data);

    public void setPC(long pc);

    public void sendMemoryNotify();

    public boolean getInHaltNotify();

    public void setInHaltNotify(boolean inHalt);

    public boolean getInReset();

    public long getSimulationCycle();

    public long getStopwatch();

    public long getNanoSecondsPerInstruction();

    public OperatingMode getOperatingMode();
    public OperatingMode requestOperatingMode(OperatingMode requestedOperatingMode, ProcessorWakeSource newWakeSource);
	public void setWakeSource(ProcessorWakeSource source);
	public ProcessorWakeSource getWakeSource();

    public void setPCWrapped(boolean wrapped);

    public void addObserver(ProcessorObserver observer);
    public void notifyObservers(ProcessorObserver.ProcessorEvent event, Object source);
    public void removeObserver(ProcessorObserver observer);
}
