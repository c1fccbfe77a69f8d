package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface{
    protected RIDbgToolCommandInterface Commands;
    private RIResourceAssemblerInterface ResAssembler;

    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    private int TestCount = 0;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    
    RIEvent AppInQueueBusy = new RIEvent(false);
    RIEvent RunInterruptEvent = new RIEvent(false);
    ReentrantLock RunInterruptLock = new ReentrantLock();
            
    long TestTimer = 0;
    
    protected ConcurrentLinkedQueue<RIDataRequest> DMAWriteQueue = new ConcurrentLinkedQueue<RIDataRequest>();
    protected ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf> OneTimeDMAReadQueue = new ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf>();
    protected ConcurrentLinkedQueue<byte[]> AppInQueue = new ConcurrentLinkedQueue<byte[]>();

    /**
     * Volatile because other threads read it while Run is looping.
     */
    protected volatile boolean ToolRunning = false;
    
    protected ConcurrentLinkedQueue<MemoryWriteInfo[]> DynamicBPsQueue = new ConcurrentLinkedQueue<MemoryWriteInfo[]>();
    /**
     * Long.MAX_VALUE means no override PC is set.
     */
    protected long OverridPC = Long.MAX_VALUE;
    
    protected Thread RunThread = null;
    protected RunInterruptThread InterruptThread = null;
    protected ControlPoint BreakCP = null;
    
    protected Collection <ControlPoint>SWBPsToBeRemoved = null;
    protected long MandatorySleepDelay = Long.MAX_VALUE;

    public boolean Run() throws MDBCommonToolException{
        boolean RetVal = true;
        BaseMessages.GetRILogger().fine(EnterFunc + "Run()");
        boolean DoingStreamingData = false;
        boolean StreamingOutOfSynch = false;
        boolean StreamingFirstTime = true;
        boolean RunTimeFirstTime = true;
        TestCount = 0;
        int RunCommandFlags = 0;
        long CurrentTime = 0;
        long LastReceiveTime = 0;
        boolean WaitingOnReceive = false;
        
        boolean AlwaysRead = false;
        
        RIEvent CommandWaitingEvent = new RIEvent(false);
        RIRunCommand RunCommand = null;
        
        long StatusInterval = GetRunStatusPollingInterval();
        int TestRunTimeReceiveCount = 0;
        int TestTime = 0;
        
        
        RIExceptions RunException = null;
        String FailedStr = BaseMessages.GetString("RUN_ERROR");
        
        boolean CancellingStreamingData = false;
        
        
        boolean Kill = false;
        
        InterruptThread = new RunInterruptThread();
        RunThread = new Thread(InterruptThread);
        
        boolean RunInterruptThreadInvalid = false;
        
        boolean OperationBegun = false;
        
        try{
            GetRuntimeToolSettings();
            OutputMessage("RUNNING", true);
            ToolRunning = true;


            // OperationBegun records whether EndOperation must run in the finally block.
            if(OperationBegun = BeginOperation()){
                SWBPsToBeRemoved = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll,Long.MAX_VALUE, null);
                // Short-circuit order: breakpoints are set only in debug mode, stepping off a
                // software breakpoint happens only after they are set, and PreRun only after the
                // step did not fail (a negative result). Any false leaves RetVal false without
                // running.
                if(IsTargetInDebugMode(false) && SetSWBreakpoints() && (SingleStepOverSWBP(true, true) >= 0) && PreRun()){
                    DoingStreamingData = ExpectingStreamingData();

                    if(Commands.RunTarget() == 1){
                        // Cleared so GetPC reads the target instead of an override left from
                        // before the run.
                        OverridPC = Long.MAX_VALUE;

                        //The lock needs to be acquired before the thread can start running to
                        //prevent errors with multi-threaded lock handling
                        if(!RunInterruptLock.tryLock()){
                            RunInterruptThreadInvalid = true;
                            BaseMessages.OutputErrorMessage(BaseMessages.GetString("RUN_INTERRUPT_THREAD_SYNCH_ERROR"), true);
                        }
                        else{
                            RunThread.start();
                        }

                        Notify(ToolEvent.EVENTS.RUN);

                        long SleepDelay;
                        long StatusWaitTime;
                        long StatusDelay;

                        while(true){
                            //check to see if we need to get some streaming data
                            CurrentTime = System.currentTimeMillis();
                            // LastReceiveTime starts at 0, so on the first pass StatusWaitTime is
                            // the whole epoch time and status is read straight away.
                            StatusWaitTime = CurrentTime - LastReceiveTime;

                            // While streaming, the loop only yields and never sleeps, so streaming
                            // data and commands are polled as fast as the thread is scheduled.
                            if(DoingStreamingData && (StreamingOutOfSynch == false)){
                                if(StreamingFirstTime){
                                    try{
                                        Commands.StartStreamingDataReception(false);
                                    }
                                    catch(RIExceptions RIEx){
                                        OutputMessage(RIEx);
                                        StreamingOutOfSynch = true;
                                    }
                                    StreamingFirstTime = false;
                                }
                                else{
                                    // Once reception fails, StreamingOutOfSynch stays true for the
                                    // rest of this run and the loop falls back to the sleeping
                                    // branch.
                                    StreamingOutOfSynch = !GetStreamingData();
                                }

                                if(CancellingStreamingData){
                                    CancellingStreamingData = !Commands.IsStreamingDataDone();
                                    if(CancellingStreamingData == false){
                                        DoingStreamingData = false;
                                    }
                                }

                                try{
                                    Thread.yield();
                                }catch(Exception IEx){}

                            }
                            else{

                                //get the sleep delay
                                SleepDelay = RunCommands.GetDelayTime();

                                //figure out what the delay is for getting status info from the target
                                if(StatusWaitTime > StatusInterval){
                                    StatusDelay = 0;
                                }
                                else{
                                    StatusDelay = StatusInterval - StatusWaitTime;
                                }

                                //is the status delay less than the current sleep delay?
                                if(StatusDelay < SleepDelay){
                                    SleepDelay = StatusDelay;
                                }

                                // Long.MAX_VALUE means no minimum sleep is set.
                                if(MandatorySleepDelay != Long.MAX_VALUE){
                                    if(SleepDelay < MandatorySleepDelay){
                                        SleepDelay = MandatorySleepDelay;
                                    }
                                }

                                //let's delay if necessary
                                if((AlwaysRead == false) && (SleepDelay > 0)){
                                    try{
                                        long TimeSlept = 0;
                                        BaseMessages.GetRILogger().fine("The sleep delay is " + SleepDelay);
                                        if(RunInterruptThreadInvalid){
                                            Thread.sleep(SleepDelay);
                                            // Credits the sleep to StatusWaitTime so the status
                                            // check below sees the elapsed time after sleeping.
                                            // CurrentTime keeps its value from before the sleep.
                                            StatusWaitTime += SleepDelay;
                                        }
                                        else{
                                            //let's use a thread to get an accurate sleep time
                                            InterruptThread.SetSleepTime(SleepDelay);
                                            // On failure the interrupt thread is stopped and the
                                            // lock is released, and every later delay in this run
                                            // uses Thread.sleep instead.
                                            if((TimeSlept = RunDelay(SleepDelay)) == Long.MAX_VALUE){
                                                //avoiding deadlock situations by not using the thread if we have a problem
                                                RunInterruptThreadInvalid = true;
                                                BaseMessages.OutputErrorMessage(BaseMessages.GetString("RUN_INTERRUPT_THREAD_SYNCH_ERROR"), true);
                                                InterruptThread.StoppRunning();
                                                RunInterruptEvent.ResetEvent();
                                                if(RunInterruptLock.isHeldByCurrentThread()){
                                                    RunInterruptLock.unlock();
                                                }
                                            }
                                            else{
                                                StatusWaitTime += TimeSlept;
                                            }
                                        }
                                    }catch(InterruptedException IEx){
                                    }
                                }
                            }

                            //if not waiting on a response, get next command
                            if(RunCommands.IsWaiting() == false){
                                RunCommand = RunCommands.GetNextCommand(true, (short)Short.MAX_VALUE);
                                if(RunCommand != null){
                                    if(RunCommand.Command == 62){
                                        BaseMessages.GetRILogger().fine("Halt Issued!!!!!!!!!");
                                    }
                                    OutputMessage(String.format("%d", System.currentTimeMillis()));

                                    SendRunLoopCommand(RunCommand.Command);
                                    RunCommands.SetWaiting(RunCommand.WaitForResponse);
                                    AlwaysRead = RunCommand.AlwaysRead;
                                    if((RunCommand.WaitForResponse == true) && (RunCommand.WaitForResponseTimeout > 0)){
                                        // The timer sets CommandWaitingEvent if no reply arrives
                                        // within WaitForResponseTimeout ms. The next branch treats
                                        // that as loss of sync.
                                        RunCommands.StartWaitingForCommandTimer(CommandWaitingEvent, RunCommand.WaitForResponseTimeout);
                                    }
                                }
                                else{
                                    AlwaysRead = false;
                                }
                            }
                            else if(CommandWaitingEvent.IsSet()){
                                //the response to the command did not arrive in time
                                Kill = true;
                                String ErrorReport = BaseMessages.GetString("OUT_OF_SYNCH");
                                if((RunCommand != null) && (RunCommand.Command == 104)){
                                    ErrorReport = BaseMessages.GetString("DYNAMIC_BP_TIMEOUT") + "\n" + ErrorReport;
                                }
                                FailedStr = ErrorReport;
                                // Caught below, where FailedStr now carries the timeout text.
                                throw new RIExceptions();
                            }


                            // Status is read when a command asked for it or when at least
                            // StatusInterval ms have passed since the last read.
                            if((CancellingStreamingData == false) &&
                               (AlwaysRead || (StatusWaitTime >= StatusInterval))){

                                LastReceiveTime = CurrentTime;
                                //read status info
                                //get the run time processor status

                                if(RunTimeFirstTime){
                                	Commands.StartRunTimeDataReception();
                                	RunTimeFirstTime = false;
                                }
                                else{
	                                // False means the target is no longer running. Streaming is
	                                // cancelled before the halt is reported and the loop ends.
	                                if(GetRunTimeData() == false){
	                                    if(DoingStreamingData){
	                                    	Commands.CancelStreamingData();
	                                    }
	                                    String Msg;
	                                    
	                                    // A null or empty PostBreak message falls back to the
	                                    // generic halted text.
	                                    if(((Msg = PostBreak()) != null) && !Msg.isEmpty()){
	                                        BaseMessages.OutputMessage(Msg, true);
	                                    }
	                                    else{
	                                        OutputMessage("TARGET_HALTED");
	                                    }
	                                    break;
	                                }
                                }
                            }
                        } // while(true)

                        
                    }
                    else{
                        throw new RIExceptions(BaseMessages.GetString("RUN_COMMAND_FAILED"), RIExceptions.Type.MAJOR);
                    }
                }
                else{
                    RetVal = false;
                }
            }
            else{
                RetVal = false;
            }
        }
        catch(RIExceptions RIEx){
            BaseMessages.OutputErrorMessage(FailedStr, false);
            RunException = RIEx;
            BaseMessages.OutputErrorMessage(RIEx.GetMajorException(), WaitingOnReceive);
            RetVal = false;
        }
        finally{
            // HALT (with BreakCP when known) or KILL is always notified, whichever way the loop
            // ended.
            if(OperationBegun){
                EndOperation();
            }
            if(Kill){
                Notify(ToolEvent.EVENTS.KILL);
                Notify(ToolEvent.EVENTS.DISCONNECT);
            }
            else if(BreakCP != null){
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT, BreakCP));
            }
            else{
                Notify(ToolEvent.EVENTS.HALT);
            }
            ToolRunning = false;
            if(RunException != null){
                if(RunException.HasMDBException()){
                    // Only exceptions that carry an MDB exception reach the caller. Others end as
                    // a false return after the messages above.
                    throw RunException.GetMDBException();
                }
            }
            else if(RetVal == false){
                BaseMessages.OutputErrorMessage(FailedStr, false);
            }
            RunCommands.StopWaitingForCommandTimer();
            InterruptThread.StoppRunning();

            if(RunThread != null){
                RunThread.interrupt();
            }
            RunInterruptEvent.ResetEvent();
            // The lock may already be released if tryLock failed before start or RunDelay failed.
            if(RunInterruptLock.isHeldByCurrentThread()){
                RunInterruptLock.unlock();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "Run()");
        return RetVal;
    }

    /**
     * Waits out one run-loop delay by handing RunInterruptLock to the interrupt thread and taking
     * it back. The caller must hold the lock on entry. Returns the milliseconds actually spent, or
     * Long.MAX_VALUE if any step fails, and Run then stops using the interrupt thread. Action only
     * tells the log which step failed.
     */
    protected long RunDelay(long DelayTime){
        long InTime = System.currentTimeMillis();
        long RetVal = Long.MAX_VALUE;
        int Action = 0;
        
        try{
            try{
                // ReentrantLock.unlock throws IllegalMonitorStateException if this thread does not
                // hold the lock, so that case is reported as step 1.
                RunInterruptLock.unlock();
            }catch(IllegalMonitorStateException IEx){
                //should not happen
                BaseMessages.GetRILogger().fine("RunDelay Error: Action = 1");
                Action = 1;
                throw new Exception();
            }
            // Both waits allow 100000 ms beyond the requested delay. For DelayTime 50, each may
            // block up to 100050 ms before the thread is declared unresponsive.
            if(!RunInterruptEvent.WaitForSingleObject(DelayTime + 100000, true)){
                //Did not hear from the Run Thread this is a major error that 
                //needs to be handled conditionally
                BaseMessages.GetRILogger().fine("RunDelay Error: Action = 2");
                Action = 2;
                throw new Exception();
            }

            if(!RunInterruptLock.tryLock(DelayTime + 100000, TimeUnit.MILLISECONDS)){
                //Did not hear from the Run Thread this is a major error that
                //needs to be handled conditionally
                BaseMessages.GetRILogger().fine("RunDelay Error: Action = 3");
                Action = 3;
                throw new Exception();
            }
            // Cleared so the next delay waits for a fresh signal rather than seeing this one.
            RunInterruptEvent.ResetEvent();
            RetVal = System.currentTimeMillis() - InTime;
        }catch(Exception Ex){
            RetVal = Long.MAX_VALUE;
        }
        return RetVal;
    }
    
    /**
     * -1 from the database means no override, so the device family interval is used.
     */
    protected long GetRunStatusPollingInterval(){
        int Interval;
        if((Interval = RIDataBase.GetRunTimeStatusDelayOverride()) != -1){
            BaseMessages.GetRILogger().fine("The status interval has been overriden");
            return Interval;
        }
        return DeviceFamily.GetRunTimeStatusPollInterval();
    }
    
    protected void GetRuntimeToolSettings(){
        RIDataBase.SetSoftwareBPsSelected(ResAssembler.GetAreSoftwareBPsSet());
    }
 
    protected void ShowTime(String Prefix){
        long time = System.currentTimeMillis() - TestTimer;
        BaseMessages.OutputStandardMessage(Prefix + " " + time, false);
    }
    
    protected boolean SendRunLoopCommand(short Command){
        BaseMessages.GetRILogger().finer(EnterFunc + "SendRunLoopCommand()");
        boolean RetVal = false;
        RIDataRequest DMAWrite;
        try{
            switch(Command){
                case 1:
                    if(!DMAWriteQueue.isEmpty()){
                        DMAWrite = DMAWriteQueue.peek();
                    }
                    break;

                case 101:
                    if(Commands.SendDMAReadRequest() != 1){
                        RetVal = false;
                    }
                    break;

                case 103:
                    if(!OneTimeDMAReadQueue.isEmpty()){
                        RIOneTimeDMARead DMARead = OneTimeDMAReadQueue.peek().Read;
                        
                        if(Commands.SendOneTimeDMARead(DMARead) != 1){
                            RetVal = false;
                        }
                    }
                    break;

                case 102:
                    // ObtainEvent(0) does not block. If the queue is busy, command 102 is queued
                    // again to retry later.
                    if(AppInQueueBusy.ObtainEvent(0)){
                        try{
                            // Sends one buffer per command and queues another 102 while data
                            // remains, so other run-loop commands can run in between.
                            byte[] AppInData = AppInQueue.poll();
                            if(AppInData != null){
                                Commands.SendAppInData(AppInData);
                            }

                            if(!AppInQueue.isEmpty()){
                                RunCommands.AddCommand(new RIRunCommand(0, false, true, false, (short)102));
                            }
                        }finally{
                            AppInQueueBusy.ReleaseEvent();
                        }
                    }
                    else{
                        RunCommands.AddCommand(new RIRunCommand(0, false, true, false, (short)102));
                    }
                    break;

                case 62:
                    if(Commands.Halt() != 1){
                        RetVal = false;
                    }
                    else{
                        RetVal = true;
                    }
                    break;

                case 100:
                    if(!DMAWriteQueue.isEmpty()){
                        DMAWrite = DMAWriteQueue.peek();
                        if(Commands.RunTimeDMAWrite(DMAWrite.StartAddr, (int)DMAWrite.NumBytes, DMAWrite.Buf) != 1){
                            RetVal = false;
                        }
                    }
                    break;
                case 104:
                    // One breakpoint batch per command. Further batches are queued with a 5000 ms
                    // reply timeout, and a timeout on them is reported as a dynamic breakpoint
                    // timeout.
                    MemoryWriteInfo[] MWI = DynamicBPsQueue.remove();

                    if((MWI != null) && (MWI.length != 0)){
                        Commands.SendRunTimeBPData((short)0, MWI);
                    }
                    if(!DynamicBPsQueue.isEmpty()){
                        RunCommands.AddCommand(new RIRunCommand(0, true, 5000, true, false, (short)104));
                    }
                    break;
            }
        }
        catch(RIExceptions RIEx){
            RIEx.AddMajorException(BaseMessages.GetString("FAILED_HALTING"));
            OutputMessage(RIEx);
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "SendRunLoopCommand()");
        return RetVal;
    }
    
    /**
     * Does not halt directly. It queues command 62, which the Run loop sends with a 5000 ms reply
     * timeout, and it returns true whatever the outcome.
     */
    public boolean Halt(){
        BaseMessages.GetRILogger().fine(EnterFunc + "Halt()");
        
        RIRunCommand Command = new RIRunCommand(100, true, 5000, false, false, (short)62);
        UpdateRunCommandQueue(Command);
                                
        OutputMessage("HALTING", true);
        BaseMessages.GetRILogger().fine(ExitFunc + "Halt()");
        return true;
    }

    Map<Integer, DataConsumerInterface> StreamingDataConsumers = new HashMap<Integer, DataConsumerInterface>(0);
    /**
     * One consumer per endpoint, and a later call replaces the earlier one. Stream types not
     * listed are ignored. Any registered consumer makes Run take the streaming path.
     */
    public void EnableStreamingData(DataConsumerInterface consumer, int Endpoint, int StreamType){
        BaseMessages.GetRILogger().fine(EnterFunc + "EnableRuntimeWatch(ConsumerInterface, int)");
        switch(StreamType){
            case 0:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 12:
                StreamingDataConsumers.put(Endpoint, consumer);
                break;
            case 1:
                //only streamed when the device doesn't read it through DMA
                if(!DeviceFamily.RunTimeWatchUsesDMA()){
                    StreamingDataConsumers.put(Endpoint, consumer);
                }
                break;
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "EnableRuntimeWatch(ConsumerInterface, int)");
    }
    protected boolean ExpectingStreamingData(){
        boolean RetVal = false;
        if(!StreamingDataConsumers.isEmpty()){
            RetVal = true;
        }
        return RetVal;
    }
    
    long LastPC;
    long PreviousPC = Long.MAX_VALUE;
    public long GetPreviousPC(){
        BaseMessages.GetRILogger().fine(EnterFunc + "GetPreviousPC()");
        BaseMessages.GetRILogger().fine(ExitFunc + "GetPreviousPC()");
        return PreviousPC;
    }
    
    /**
     * Direct skips BeginOperation and the debug-mode check. When Direct is false but the operation
     * cannot begin or the target is not in debug mode, the second branch is used. In both branches
     * OverridPC wins over a target read, and a failed read returns LastPC.
     */
    public long GetPC(boolean Direct){
        BaseMessages.GetRILogger().fine(EnterFunc + "GetPC()");
        LongVal PC = new LongVal(LastPC);
        boolean OperationBegun = false;
        try{
            if(!Direct && (OperationBegun = BeginOperation()) && IsTargetInDebugMode(true)){
                if(OverridPC != Long.MAX_VALUE){
                    PC = new LongVal(OverridPC);
                }
                else if(!DeviceFamily.HasSpecialPC(PC)){
                    if(Commands.GetPC(PC) < 1){
                        PC.SetValue(LastPC);
                    }
                }
            }
            else if(!DeviceFamily.HasSpecialPC(PC)){
                if(OverridPC != Long.MAX_VALUE){
                    PC = new LongVal(OverridPC);
                }
                else if(Commands.GetPC(PC) < 1){
                    PC.SetValue(LastPC);
                }
            }
        }
        catch(RIExceptions RIEx){
            PC.SetValue(LastPC);
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("FAILED_GETTING_PC", false);
        }
        finally{
            if((Direct == false) && OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "GetPC()");
        return PC.GetValue();
    }
    
    /**
     * Applies tool settings and pre-run NMMR handling. Exceptions are reported and give false.
     */
    protected boolean PreStep(){
        BaseMessages.GetRILogger().fine(EnterFunc + "PreStep()");
        boolean RetVal = false;
        
        GetRuntimeToolSettings();
        try{
            RetVal = HandlePreRunNMMRs();
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "PreStep()");
        return RetVal;
    }

    protected boolean PostStep(){
        BaseMessages.GetRILogger().fine(EnterFunc + "PostStep()");

        boolean RetVal = false;
        
        try{
            // NMMR memory is read back only for families that report special write info.
            // RetrievePreviousPC still runs either way.
            if(DeviceFamily.HasSpecialNMMRWriteInfo() != null){
                RetVal = GetNMMRMemAndWriteToMemObjects();
            }
            else{
                RetVal = true;
            }

            RetrievePreviousPC();
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "PostStep()");
        return RetVal;
    }
    
    protected boolean DoingFastStep = false;
    /**
     * Prepares a run of FastStep calls. The operation ends here even on success, so each FastStep
     * begins its own.
     */
    public boolean BeginFastStep() throws MDBCommonToolException{
        BaseMessages.GetRILogger().fine(EnterFunc + "BeginFastStep()");
        boolean RetVal = false;
        boolean OperationBegun = false;
        try{
            if((OperationBegun = BeginOperation()) && IsTargetInDebugMode(false) && PreStep()){
                RetVal = true;
                DoingFastStep = true;
            }
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("FAILED_STEPPING", false);
            if(RIEx.HasMDBException()){
                throw RIEx.GetMDBException();
            }
        }
        finally{
            if(OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "BeginFastStep()");
        return RetVal;
    }
    
    protected boolean FastStep() throws RIExceptions{
        BaseMessages.GetRILogger().fine(EnterFunc + "FastStep()");
        boolean RetVal = false;
        int Step = -1;
        boolean OperationBegun = false;
        try{
            if(OperationBegun = BeginOperation()){

                //we don't want to do a PreStep here.  We want to try to continuously
                //step if possible.
                
                Step = SingleStepOverSWBP(false, false);

                // 1 means SingleStepOverSWBP already stepped, 0 means a plain single step is still
                // needed, and a negative value returns false. RIExceptions reach the caller after
                // EndOperation.
                if(Step == 1){
                    RetVal = true;
                }
                else if(Step == 0){
                    if(Commands.SingleStep() == 1){
                        RetVal = true;
                    }
                    // Cleared after a plain step so the next PC read comes from the target.
                    OverridPC = Long.MAX_VALUE;
                    RetrievePreviousPC();
                }
            }
        }
        finally{
            if(OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "FastStep()");
        return RetVal;
    }

}
