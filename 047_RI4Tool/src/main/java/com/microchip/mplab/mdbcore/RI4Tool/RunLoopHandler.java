package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.RIRunLoopCommands;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.util.Exceptions;

/**
 *  This class runs the main run loop for the RealICE
 * 
 */

public class RunLoopHandler
{
	
	////////////////////////////////////////////////////////////
	// CLASS variables
	////////////////////////////////////////////////////////////

    protected		RIRunLoopCommands		RunCommands     = new RIRunLoopCommands();
	/**
	 * Messages sink for the reminder and synchronization errors; it is passed in by the
	 * constructor and never replaced.
	 */
	RIMessagesInterface					Msgs;
	/**
	 * Upper bound in milliseconds on one sleep between loop passes; a longer delay from the
	 * command queue is cut to this.
	 */
	int									MaxSleepTime    = 256;
	/**
	 * Handshake lock between the run loop and the interrupt thread: whoever holds it is awake. The
	 * run loop takes it before starting the interrupt thread, so that thread blocks until the loop
	 * hands it over in RunDelay.
	 */
	ReentrantLock		                RunInterruptLock                              = new ReentrantLock();
	/**
	 * Set by the interrupt thread once it owns the lock, and reset by the run loop once it has
	 * taken the lock back.
	 */
	RIEvent                             RunInterruptEvent                             = new RIEvent(false);
	protected		RunInterruptThread		InterruptThread = null;
	protected		Thread                  RunThread       = null;
	RunLoopCallbackInterface			RLCallbackProvider;

	// Commands for run loop
	public static final short		Halt							    = 1;
	public static final short		SetDynamicBPs					    = 2;
	public static final short		IsTargetStillRunning				= 3;
	public static final short	    GetDmaReads					        = 4;

	// Other flags
	protected volatile boolean            DoingStreamingData              = false;
	protected volatile boolean            StopRunning                     = false;

	// These deal with pausing the run loop
	protected volatile boolean		PauseRunLoop                          = false;
	protected volatile boolean		IsRunLoopPaused                       = false;
	protected volatile PauseReasons	PauseReason                           = PauseReasons.None;
	public enum						PauseReasons                          {
		None, SetRuntimeBP
	}

	////////////////////////////////////////////////////////////
	///	CONSTRUCTORS
	////////////////////////////////////////////////////////////

	public RunLoopHandler(
		RIMessagesInterface Messages,
		RunLoopCallbackInterface RLI)
	{
		Msgs                    = Messages;
		RLCallbackProvider      = RLI;
	}

	////////////////////////////////////////////////////////////
	///	PUBLIC FUNCTIONS
	////////////////////////////////////////////////////////////

	/**
	 *	Prepares the Run Loop for running.  Must be called from the same thread
	 * that will run the run loop.
	 */
	public void PreRun() throws RIExceptions {
		// Commands queued during an earlier run must not run in this one.
		RunCommands.Empty();

		// A fresh Runnable and Thread are made each time, because a Thread can only be started
		// once.
		InterruptThread = new RunInterruptThread();
		RunThread       = new Thread(InterruptThread);

		// All stop and pause flags are cleared so that state from the last run cannot end or
		// freeze this one at once.
		StopRunning         = false;
		PauseReason         = PauseReasons.None;
		PauseRunLoop        = false;
		IsRunLoopPaused     = false;
	}

	private boolean turnOffRunInterruptMechanism() {
		// if we're using the test interfaces then turn off the run interrupt mechanism
		// it speeds up the testing process
		boolean retVal = false;
		if (RI4ToolBase.useTestInterfaces) {
			retVal = true;
		}
		return retVal;
	}


	/**
	 *	Runs the run loop function for RealICE.
	 */
	public void Run() throws RIExceptions {
		RIRunCommand				RunCommand                    = null;
		boolean                     RunInterruptThreadInvalid     = false;

		long			SleepDelay;
		boolean			AlwaysRead                    = false;
		RIEvent			CommandWaitingEvent           = new RIEvent(false);
		try {
			// Start the run interrupt thread.  The run loop takes the lock first
			// so the interrupt thread waits until the run loop has started running
			if (RunInterruptLock.tryLock() && !turnOffRunInterruptMechanism()) {
				RunThread.start();
			} else {
				RunInterruptThreadInvalid = true;
				if (RI4ToolBase.useTestInterfaces) {
					Msgs.OutputErrorMessage("Reminder: the test interfaces do not use the run interrupt thread sleep mechanism", true);
				} else {
					Msgs.OutputErrorMessage(Msgs.GetString("RUN_INTERRUPT_THREAD_SYNCH_ERROR"), true);
				}
			}

			// Any stale signal is cleared before the first RunDelay waits on this event.
			RunInterruptEvent.ResetEvent();

			// While streaming, the loop keeps going even after StopRunning, so buffered data is
			// still drained.
			while ((StopRunning == false) || (DoingStreamingData == true))
			{
				// A paused loop spins here until ResumeRunning clears IsRunLoopPaused. Interrupts
				// only print a trace.
				while (IsRunLoopPaused == true)
				{
					try {
						Thread.sleep(50);
					} catch (InterruptedException ex) {
						Exceptions.printStackTrace(ex);
					}
				}

				if (PauseRunLoop == false) {
					SleepDelay = RunCommands.GetDelayTime();

					// don't allow long delays
					if (SleepDelay > MaxSleepTime) {
						SleepDelay = MaxSleepTime;
					}


					// handle the data first so it stays responsive
					RLCallbackProvider.HandleStreamingData();

					// Handle scripting callbacks
					RLCallbackProvider.HandleScriptingCallbacks();


					// The run interrupt thread is set to send an event and sleep the time
					// set in SleepDelay.
					if ((AlwaysRead == false) && (SleepDelay > 0) && (!DoingStreamingData)) {

						try
						{
								if ( RunInterruptThreadInvalid) {
									Thread.sleep(SleepDelay);
								} else {
								// If the run interrupt thread can't be synchronized, fall back to a plain sleep from now on
								InterruptThread.SetSleepTime(SleepDelay);
								// Long.MAX_VALUE means the lock handshake broke. The interrupt
								// thread is stopped and the lock released, and every later delay
								// uses a plain sleep.
								if (RunDelay(SleepDelay) == Long.MAX_VALUE) {
									RunInterruptThreadInvalid = true;
									Msgs.OutputErrorMessage(Msgs.GetString("RUN_INTERRUPT_THREAD_SYNCH_ERROR"), true);
									InterruptThread.StoppRunning();
									RunInterruptEvent.ResetEvent();
									if (RunInterruptLock.isHeldByCurrentThread()) {
										RunInterruptLock.unlock();
									}
								}
							}
						} catch (InterruptedException e) {
							// Doesn't matter if we were interrupted.
						}
					}

					RLCallbackProvider.HandleRuntimeData();
				}

				// While a command waits for its response, no new command is taken. Only the
				// timeout event is polled.
				if (RunCommands.IsWaiting() == false) {
					// Run commands
					if (PauseRunLoop) {
						// When paused, only commands up to priority value 3 are taken. Otherwise
						// any value up to the short maximum is accepted.
						RunCommand = (RunCommands.GetNextCommand(true, (short) 3));
					} else {
						RunCommand = (RunCommands.GetNextCommand(true, (short) 32767));
					}
					if (RunCommand != null) {
						// The flag is kept for the next pass, so it decides whether that pass
						// skips its sleep.
						AlwaysRead = RunCommand.AlwaysRead;

						RLCallbackProvider.HandleRunLoopCommand(RunCommand);

						// The timeout timer is started only for commands with a positive timeout.
						// A zero timeout waits with no limit.
						if (RunCommand.WaitForResponse && (RunCommand.WaitForResponseTimeout > 0)) {
							RunCommands.StartWaitingForCommandTimer(CommandWaitingEvent, RunCommand.WaitForResponseTimeout);
						}
					}
				} else {
					if (CommandWaitingEvent.IsSet()) {
						// Poll the event to see whether the command response timed out
						RLCallbackProvider.CommandTimeout(RunCommand);
					}

				}
			}
        } finally {
            // Cleanup runs on normal exit and on exceptions alike. The interrupt thread is stopped
            // and woken, and the lock is released only if this thread still owns it.
            RunCommands.StopWaitingForCommandTimer();
            if (InterruptThread != null){
                InterruptThread.StoppRunning();
            }
            if (RunThread != null) {
                RunThread.interrupt();   // Wakes the interrupt thread if it is sleeping.
            }
            RunInterruptEvent.ResetEvent();
            if (RunInterruptLock.isHeldByCurrentThread()) {
                RunInterruptLock.unlock();
            }
        }

	}

	public void AddCommand(RIRunCommand Command)
	{
		RunCommands.AddCommand(Command);
		// Wakes the interrupt thread early so the new command is seen without waiting out the
		// whole sleep.
		InterruptRunLoopSleep();
	}

	public void EmtptyAllCommands()
	{
		// make sure we don't delete the command to set the run time breakpoint
		// So if we're waiting for the halt due to RT BPs
		// Don't delete the command that resumed RT BPs
		if(PauseReason.equals(PauseReasons.SetRuntimeBP))
		{
			// While paused for a runtime breakpoint, the queue is left intact so the command that
			// resumes breakpoints is not lost.
			return;
		}
		RunCommands.Empty();
	}

	public boolean ContainsCommand(short Command)
	{
		return RunCommands.ContainsCommand(Command);
	}

	public void SetMaxSleepTime(int MaxTime)
	{
		MaxSleepTime = MaxTime;
	}

	


	public void InterruptRunLoopSleep()
	{
		if(RunThread != null)
		{
			RunThread.interrupt();
		}
	}

	////////////////////////////////////////////////////////////
	///	PRIVATE FUNCTIONS
	////////////////////////////////////////////////////////////

	class RunInterruptThread implements Runnable
	{
		volatile long		sleepTime		= 0;
		volatile boolean	keepRunning		= true;
		public void			SetSleepTime(long SleepTimeMillis){
			sleepTime = SleepTimeMillis;
		}
		public void 		StoppRunning(){
			keepRunning = false;
		}

    @Override
		public void run()
		{
			Thread.currentThread().setName("Interrupt thread " + Thread.currentThread().getName());

			keepRunning = true;
			while (keepRunning)
			{
				try {
					// Blocks until the run loop hands over the lock in RunDelay. The one-day
					// timeout works as an unbounded wait.
					if (RunInterruptLock.tryLock(1, TimeUnit.DAYS)){
						RunInterruptEvent.SetEvent();

						// Thread.interrupted clears the flag, so an interrupt that came before the
						// sleep skips it without leaving the flag set for the next pass.
						if (!Thread.interrupted()) {
							Thread.sleep(sleepTime);
						}
						RunInterruptLock.unlock();

						// Wait for the run loop thread to wake up
						RunInterruptEvent.WaitForSingleObject(100000, false);
					}
				} catch (InterruptedException ex) {
					// The sleep was cut short by InterruptRunLoopSleep. The lock is still handed
					// back and the event signalled, so the run loop is not left waiting.
					if (RunInterruptLock.isHeldByCurrentThread()) {
						RunInterruptEvent.SetEvent();
						RunInterruptLock.unlock();
						RunInterruptEvent.WaitForSingleObject(100000, false);
					}
				}
			}

			// On exit, a final signal releases any run loop still waiting in RunDelay.
			RunInterruptEvent.SetEvent();
			if (RunInterruptLock.isHeldByCurrentThread()) {
				RunInterruptLock.unlock();
			}
		}
	}


	////////////////////////////////////////////////////////////
	///	PROPERTY GETTERS/SETTERS/BOOLEANS
	////////////////////////////////////////////////////////////

	public void SetDoingStreamingData(boolean IsStreamingData)
	{
		DoingStreamingData = IsStreamingData;
	}

	public boolean GetDoingStreamingData()
	{
		return DoingStreamingData;
	}

	

	public void PauseRunning(PauseReasons Reason)
	{
		PauseReason = Reason;
		PauseRunLoop = true;
		InterruptRunLoopSleep();
	}

	public void ResumeRunning()
	{
		PauseReason = PauseReasons.None;
		PauseRunLoop = false;
		IsRunLoopPaused = false;
	}

	public void StopRunning()
	{
		// A paused loop is marked as paused instead of stopped, so it can resume later. Clearing
		// the waiting flag lets the next command run.
		if (PauseRunLoop == false)
		{
			StopRunning = true;
		}
		else
		{
			IsRunLoopPaused = true;
		}
		RunCommands.SetWaiting(false);
		if(IsRunLoopPaused)
		{
			RLCallbackProvider.RunLoopIsPaused();
		}
	}

	
	// Hands the lock to the run interrupt thread and waits for it to signal back.
	// Returns the elapsed time, or Long.MAX_VALUE if synchronization failed.
	protected long RunDelay(long DelayTime)
	{
		long InTime = System.currentTimeMillis();
		long RetVal = Long.MAX_VALUE;
        int Action = 0;
		try {
            try {
                // Fails with action 1 if this thread does not own the lock, for example after the
                // fallback path has already released it.
                RunInterruptLock.unlock();
            } catch (java.lang.IllegalMonitorStateException IEx) {
                MPLABLogger.mplog.fine("RunDelay Error: Action = 1");
                Action = 1;
                throw new Exception();
            }

            // The wait allows the delay plus 100000 ms of slack. For a 256 ms delay, that is
            // 100256 ms before action 2.
            if (!RunInterruptEvent.WaitForSingleObject(DelayTime + 100000, true)) {
                MPLABLogger.mplog.fine("RunDelay Error: Action = 2");
                Action = 2;
                throw new Exception();
            }

			if(!RunInterruptLock.tryLock(DelayTime + 100000, TimeUnit.MILLISECONDS))
			{
				MPLABLogger.mplog.fine("RunDelay Error: Action = 3");
				Action = 3;
				throw new Exception();
			}

			// The signal is consumed so that the next RunDelay waits for a new handoff.
			RunInterruptEvent.ResetEvent();

			// Elapsed wall time. It is usually close to DelayTime, or shorter if the sleep was
			// interrupted.
			RetVal = System.currentTimeMillis() - InTime;
		} catch (Exception Ex) {
			RetVal = Long.MAX_VALUE;
		}
		return RetVal;
	}
}
