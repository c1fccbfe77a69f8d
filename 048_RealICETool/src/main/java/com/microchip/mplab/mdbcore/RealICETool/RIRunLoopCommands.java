package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.TimesUpTask;

import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Rotating queue of tool commands, each sent when its PollInterval has elapsed since LastSendTime.
 */
public class RIRunLoopCommands
{
   /*
    * start() - set the LastSendTime for all commands to ensure they
    * don't fire until the next period. By default they all have an
    * initial value of 0 (epoch) which is way in the past and they would
    * be sent immediately.
    */
   public synchronized void Start()
   {
      long Time = System.currentTimeMillis();

      Iterator<RIRunCommand> It = RunQueue.iterator();

		while(It.hasNext())
         It.next().LastSendTime = Time;
   }
   
   /*
    * AddCommand - add this command struct to the list of
    * commands to be executed in the run loop
    */
   public synchronized void AddCommand(RIRunCommand Command)
   {
      RunQueue.add(Command);
   }
   
   /*
    * GetDelayTime - the number of milliseconds until the next command
    * in the list is due to be sent; 0 if one is already due.
    */
	public synchronized long GetDelayTime()
	{
		long DelayTime = 0;
      // Upper bound returned when no command is due or the queue is empty. For example,
      // PollInterval 100 sent 30 ms ago gives 70.
      long ReturnDelay = 65536L;
      
      Iterator<RIRunCommand> It = RunQueue.iterator();

      long Time = System.currentTimeMillis();      

      while(It.hasNext())
		{
			RIRunCommand Command = It.next();
			if ((Time - Command.LastSendTime) >= Command.PollInterval)
			{
				ReturnDelay = 0;
            break;
			}
			else
			{
				DelayTime = Command.PollInterval - (Time - Command.LastSendTime);
				if (DelayTime < ReturnDelay)
				   ReturnDelay = DelayTime;
			}
		}

		return ReturnDelay;
	}
   
   public RIRunCommand GetNextCommand(boolean AdjustLastTime)
   {
      // With 0x7FFF, only a command whose code is 0x7FFF skips the interval check.
      return GetNextCommand(AdjustLastTime, (short) 0x7FFF);
   }
   
   /*
    * GetNextCommand - walk the list of commands and return the first one
    * that is due (or matches ExecuteImmediately). Commands passed over are
    * moved to the back of the list; a recurring command returned is
    * requeued at the back as well.
    * @return RIRunCommand: If a command is available to be sent, else null.
    */
   public synchronized RIRunCommand GetNextCommand(boolean AdjustLastTime,short ExecuteImmediately)
   {
      RIRunCommand RetCommand = null;

      long Time = System.currentTimeMillis();
      
      int Size = RunQueue.size();
      // Each command is taken at most once: skipped ones go to the back, preserving rotation
      // across calls.
      for(int i = 0; i < Size; i++)
      {
         RIRunCommand Command = RunQueue.remove();
         if((Command.Command == ExecuteImmediately) || ((Time - Command.LastSendTime) >= Command.PollInterval))
         {
            RetCommand =  Command;
				if(Command.Recurring)
				{
					// Without AdjustLastTime, the requeued command keeps its old send time and
					// stays due on the next call.
					if (AdjustLastTime)
						Command.LastSendTime = Time;
					RunQueue.add(Command);
				}
            break;
         }
         else RunQueue.add(Command);
      }
      
      if(RetCommand != null)
         ReceiveCount = RetCommand.NumResponses;
      
		return RetCommand;
   }
   
   public synchronized int Size()
   {
      return RunQueue.size();
   }
   
   public synchronized void SetPollInterval(short CommandCode, int Interval)
   {
      Iterator<RIRunCommand> It = RunQueue.iterator();

      while(It.hasNext())
      {
			RIRunCommand Cmnd = It.next();
         // Only the first command with this code is changed.
         if(Cmnd.Command == CommandCode)
         {
            Cmnd.PollInterval = Interval;
            break;
         }
      }
   }
   
   public synchronized void Empty()
   {
      RunQueue.clear();
   }
   
   /**
    * Cancels a pending timer but keeps the reference; StopWaitingForCommandTimer also clears it.
    */
   public synchronized void SetWaiting(boolean Wait)
   {
      Waiting = Wait;
      if(!Wait && (WaitingExpiredTimer != null))
         WaitingExpiredTimer.cancel();
   }
   
   public synchronized boolean IsWaiting() { return Waiting; }
   
   public int GetReceiveCount(boolean Decrement)
   { 
      // Clamped at zero: decrementing at 0 still returns 0.
      if(Decrement)
         ReceiveCount--;
      if(ReceiveCount <= 0)
         ReceiveCount = 0;
      return ReceiveCount;
   }
   
   public synchronized boolean ContainsCommand(short CommandCode)
   {
      boolean RetVal = false;
      Iterator<RIRunCommand> Commands = RunQueue.iterator();
      while(Commands.hasNext())
      {
        RIRunCommand Command = Commands.next();
        if(Command.Command == CommandCode)
        {
          RetVal = true;
          break;
        }
      }
      return RetVal;
   }  
   
   public synchronized void StartWaitingForCommandTimer(RIEvent event, int Timeout)
   {
      // Only one timeout timer is kept; starting again cancels the previous one and its thread.
      if(WaitingExpiredTimer != null) WaitingExpiredTimer.cancel();
      
      WaitingExpiredTimer = new Timer();
      WaitingExpiredTimer.schedule(new TimesUpTask(event), Timeout);
   }
   
   public synchronized void StopWaitingForCommandTimer()
   {
      if(WaitingExpiredTimer != null)
      {
         WaitingExpiredTimer.cancel();
         WaitingExpiredTimer = null;
      }
   }
   
   protected ConcurrentLinkedQueue<RIRunCommand> RunQueue = new ConcurrentLinkedQueue<RIRunCommand>();
   protected volatile boolean Waiting = false;
   protected int ReceiveCount = 1;
   protected Timer WaitingExpiredTimer = null;

}
