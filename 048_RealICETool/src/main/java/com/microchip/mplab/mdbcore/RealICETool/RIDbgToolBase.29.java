package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base for the debug tool. It observes control points, the control point store and device
 * triggers, and it supplies trace test pattern data. Connection and run state are kept in the
 * RIEvent flags below.
 */
public class RIDbgToolBase extends Observable
                           implements ControlPointObserver,
                                      ControlPointStoreObserver,
                                      DeviceTriggerObserver,
                                      ME2TraceTestPatternProviderInterface{

    protected RIDbgToolCommandInterface Commands;
    private     RIResourceAssemblerInterface ResAssembler;

    protected   RIDataInterface         RIDataBase = null;
    protected   String                  EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected   String                  ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";

    //Message handling garbage...
    protected   RIMessagesInterface     BaseMessages;
    protected   RIRunLoopCommands       RunCommands = new RIRunLoopCommands();

    protected   Timer                   ConnectFailedTimer;

    PhysicalMemory PgmMemory  = null;
    PhysicalMemory CfgMemory  = null;
    PhysicalMemory BtCfgMemory = null;
    PhysicalMemory FileRegMemory = null;
    PhysicalMemory PeriphMemory = null;


    RIEvent                     ToolConnected             = new RIEvent(false);
    RIEvent                     ToolAttached              = new RIEvent(false);
    RIEvent                     ToolBusy                  = new RIEvent(false);
    RIEvent                     ConnectionFailed          = new RIEvent( false );
    RIEvent                     Connecting                = new RIEvent(false);
    RIEvent                     DownloadingFirmware       = new RIEvent(false);
    RIEvent                     FakingPlugNPlay           = new RIEvent(false);
    /**
     * This is the only event created set. FakePlugNPlay simulates a reconnect only while it is
     * reset, and it cancels ConnectFailedTimer once it is set.
     */
    RIEvent                     FirmwareUpgradeComplete   = new RIEvent(true);
    RIEvent                     RunInterruptEvent         = new RIEvent(false);


    ReentrantLock               RunInterruptLock        = new ReentrantLock();

    int                         ConnectionCount = 0;
    protected boolean                    FirstConnectFlag = false;
    protected boolean                    HdrUsed = false;
    protected boolean                    InProgrammerToGo = false;
    protected volatile boolean           ToolRunning = false;
    protected boolean                    ConnectingInProgrammerToGo = false;

    /**
     * Software breakpoints whose original opcode could not be restored because the target was
     * running.
     */
    protected ArrayList<ControlPoint> CPsThatCantBRemovedWhenRunning = new ArrayList<ControlPoint>();
    /**
     * Copy-on-write because the update methods add to this list while a DynamicBPThread started by
     * them may be running.
     */
    protected CopyOnWriteArrayList<ControlPoint> CPsThatHaveChangedWhileRunning = new CopyOnWriteArrayList<ControlPoint>();


    public void SetHeaderUse(boolean IsHdrUsed){
        HdrUsed = IsHdrUsed;
    }

    //=======================================================================================
    //=======================================================================================
    // MPLAB peripheral stuff
    //=======================================================================================
    //=======================================================================================
    protected void HWToolConnected(){
        // Set first, because HWToolRemoved does nothing while Connecting is set. A removal seen
        // during this connect is ignored.
        Connecting.SetEvent();
        BaseMessages.GetRILogger().fine( EnterFunc  + "HWToolConnected()");
        // Faked reconnects from FakePlugNPlay also come through here, so they are counted too.
        ++ConnectionCount;

        if(FirstConnectFlag){
            OutputMessage("DEBUG_TOOL_CONNECTED", true);
            BaseMessages.OutputStandardMessage("*****************************************************", true);
        }//end if

        ToolAttached.SetEvent();
        InvalidateSWBPs();
        BaseMessages.RaiseToolWindow();
        ConnectionFailed.ResetEvent();

        InternalConnect(true);

        BaseMessages.GetRILogger().fine( ExitFunc + "HWToolConnected()");
    }// end HWToolConnected();
    //=======================================================================================
    //=======================================================================================
    protected void HWToolRemoved(){
        // Removal is only processed when no connect is in progress.
        if(Connecting.IsReset()){ //only do this if no connect in progress....
            BaseMessages.GetRILogger().fine( EnterFunc + "HWToolRemoved()");
            ToolBusy.ReleaseEvent();
            ToolConnected.ResetEvent();
            StopStatusTimer();
            PreUnload();
            ResetToolEvents();
            
            
            // No removal message while firmware is downloading.
            if(DownloadingFirmware.IsReset())
                OutputMessage("DEBUG_TOOL_REMOVED", true);
    
            ToolAttached.ResetEvent();
            BaseMessages.GetRILogger().fine( ExitFunc + "HWToolRemoved()");
        }// end if

    }// end HWToolRemoved()
    //=======================================================================================
    //=======================================================================================
    protected void ResetToolEvents(){
        // Sends every end-of-operation event, so observers waiting on a halt, program, upload or
        // kill see it finish after a removal.
        Notify(ToolEvent.EVENTS.HALT);
        Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        Notify(ToolEvent.EVENTS.UPLOAD_DONE);
        Notify(ToolEvent.EVENTS.KILL);
    }

    //=======================================================================================
    //=======================================================================================
    // ------------------------------ execution control ------------------------------
    public void SetProgrammerToGoMode(boolean ProgrammerToGo){
        InProgrammerToGo = ProgrammerToGo;
    }
    //===============================================================================================
    //===============================================================================================
    public void ConnectInProgrammerToGoMode(boolean InPgmToGoMode){
        ConnectingInProgrammerToGo = InPgmToGoMode;
    }
    //===============================================================================================
    //===============================================================================================
    public synchronized void SetDMAReadPollInterval(long Millis){
        // Millis is cast to int. Values above Integer.MAX_VALUE wrap, so 3000000000 becomes a
        // negative interval.
        RunCommands.SetPollInterval((short)101, (int)Millis);
    }//end SetDMAReadPollInterval(long)
    //===============================================================================================
    //===============================================================================================
    //  ControlPointObserver interface
    //
    // public synchronized void update(ControlPoint generatingCP, ControlPointEvent event)
    //
    //===============================================================================================
    //===============================================================================================
    public synchronized void update(ControlPoint generatingCP, ControlPointObserver.ControlPointEvent event){
        // Cleared by any RIExceptions below. The finally block then reports one failure for the
        // whole update.
        boolean Succeeded = true;
        WritableControlPoint wp = null;
        // Scratch buffer for ProgramSingleInstruction.
        byte[] Buf = new byte[4];
        int Address;
        int Instruction;

        try {
            // While running, hardware breakpoints are queued for later programming. Software and
            // combiner points are not queued.
            if(ToolRunning){
                if(!generatingCP.getIsSoftwareBreakpoint() && (generatingCP.getBreakType() != ControlPoint.BreakType.COMBINER)){
                    if(!CPsThatHaveChangedWhileRunning.contains(generatingCP)){
                        CPsThatHaveChangedWhileRunning.add(generatingCP);
                    }
                }

                // A software breakpoint with status 1 still has its opcode replaced in memory.
                // That cannot be undone while running, so it is marked cleared, queued, and the
                // user is warned.
                if( (event.equals(ControlPointEvent.CP_REMOVED) || (event.equals(ControlPointEvent.CP_CHANGED) && !generatingCP.getEnabled())) && 
                    generatingCP.getIsSoftwareBreakpoint()){
                    if(generatingCP.getSoftwareBreakpointStatus() == 1){
                        generatingCP.setSoftwareBreakpointStatus(0);
                        CPsThatCantBRemovedWhenRunning.add(generatingCP);
                        BaseMessages.RaiseDialog(15, "", "", BaseMessages.GetString("BP_CANT_B_DELETED_WHEN_RUNNING"));
                    }//end if
                }//end if
            }else if(IsTargetInDebugMode(false) && !IsToolBusy()){
                if(event.equals(ControlPointEvent.CP_REMOVED) && generatingCP.getIsSoftwareBreakpoint()){
                    if(generatingCP.getSoftwareBreakpointStatus() == 1){
                        Address = (int)generatingCP.getBreakAddress();
                        Instruction = (int)generatingCP.getSoftwareBreakpointOpCode();
                        //Remove the old bp
                        if(BeginOperation()){
                            UpdateOldSoftwareBreakpoints(generatingCP);
                            try{
                                Commands.ProgramSingleInstruction(Instruction, Address, (short)0, Buf);
                                generatingCP.setSoftwareBreakpointStatus(0);
                                //if we have halted on the breakpoint, and the local target needs to be decremented, do the following
                                if(GetPC(false) == Address){
                                    if(ResAssembler.DecrementLocalPCOnSWBPHalt()){
                                        Commands.SetPC(Address);
                                    }
                                }
                            }finally{
                                EndOperation();
                            }
                        }//end if                        
                    }//end if
                }else if(event.equals(ControlPointEvent.CP_CHANGED)){
                    // A planted opcode is restored when a software breakpoint is disabled, or when
                    // the point is no longer a software breakpoint.
                    if(generatingCP.getSoftwareBreakpointStatus() == 1){
                        if( (generatingCP.getIsSoftwareBreakpoint() && !generatingCP.getEnabled())  ||
                            (!generatingCP.getIsSoftwareBreakpoint())){
                            Address = (int)generatingCP.getBreakAddress();
                            Instruction = (int)generatingCP.getSoftwareBreakpointOpCode();
                            //then, update the old bp
                            if(BeginOperation()){
                                UpdateOldSoftwareBreakpoints(generatingCP);
                                try{
                                    Commands.ProgramSingleInstruction(Instruction, Address, (short)0, Buf);
                                    generatingCP.setSoftwareBreakpointStatus(0);
                                }finally{
                                    EndOperation();
                                }
                            }//end if
                        }//end if
                    }//end if
                }//end if
            }//end if
        }//end try
        catch(RIExceptions ToolEx){
            Succeeded = false;
        }//end catch
        finally{
            if(!Succeeded){
                BaseMessages.OutputErrorMessage("FAILED_SETTING_SWBP", false);
            }//end if
        }//end finally
    }//end update(ControlPoint, ControlPointEvent)
    //===============================================================================================
    //===============================================================================================
    //  ControlPointStoreObserver interface
    //
    // public synchronized void update(ControlPointStore eventGenerator,
    //                                 ControlPointStoreObserver.ControlPointStoreEvent event)
    //
    //===============================================================================================
    //===============================================================================================
    public synchronized void update(ControlPointStore eventGenerator,
                                    ControlPointStoreObserver.ControlPointStoreEvent event){
        // While running, dynamic breakpoints need both support in the database and firmware at
        // least as new as the dynamic breakpoint version.
        if(ToolRunning){
            if(RIDataBase.GetAreDynBPsSupported()){
                RIVer DynBPVer = RIDataBase.GetDynamicBPVersion();
                String NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_DYNBP");
                // Each field is masked to its low byte so it prints unsigned; a byte of -1 shows
                // as 255.
                NotSupported = String.format(NotSupported, 
                                             DynBPVer.Major & 0xff, 
                                             DynBPVer.Minor & 0xff,
                                             DynBPVer.Rev & 0xff);
                // True when the required version is newer than the running firmware.
                if(DynBPVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)){
                    BaseMessages.OutputErrorMessage(NotSupported, false);
                }else{
                    // New points are added without duplicates before the thread starts, so
                    // ProgramDynamicBPInfo sees them.
                    for(ControlPoint CP : eventGenerator.GetNewControlPoints()){
                        if(!CPsThatHaveChangedWhileRunning.contains(CP))
                            CPsThatHaveChangedWhileRunning.add(CP);
                    }//end for

                    // Programmed on its own thread, so this synchronized observer returns without
                    // waiting for the tool.
                    DynamicBPThread BPThread = new DynamicBPThread();
                    Thread T = new Thread(BPThread);
                    T.start();
                }//end if
            }else{
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("NO_DYNAMIC_BP_SUPPORT_AT_ALL"), false);
            }//end if
        }else if(event.equals(ControlPointStoreObserver.ControlPointStoreEvent.SW_BP_ENABLED_CHANGED)){
            if(eventGenerator.getSoftwareBreakpointsEnabled()) 
                RIDataBase.SetSoftwareBPsSelected(true);
            else{
                RIDataBase.SetSoftwareBPsSelected(false);
                // Disabling software breakpoints also removes the planted ones, on a separate
                // thread.
                SWBPRemoveThread SWThread = new SWBPRemoveThread();
                Thread S = new Thread(SWThread);
                S.start();
            }//end if
        }//end if
    }// end update(ControlPointStore, ControlPointStoreEvent)
    //===============================================================================================
    //===============================================================================================
    public void updateTriggers(){
        try{
            if(ToolRunning){
                // Unlike the store observer, unsupported or old firmware is skipped here without a
                // message.
                if(RIDataBase.GetAreDynBPsSupported()){
                    RIVer DynBPVer = RIDataBase.GetDynamicBPVersion();
                    if(!DynBPVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)){
                        DynamicBPThread BPThread = new DynamicBPThread();
                        Thread T = new Thread(BPThread);
                        T.start();
                    }//end if
                }//end if
            }else{
                // Halted: the trigger force-writes are written straight to emulator memory.
                if(IsTargetInDebugMode(true)){
                    MemoryWriteInfo[] MWs = ResAssembler.GetTriggerForceWrites();
                    // Null means there is nothing to write.
                    if(MWs != null){
                        for(MemoryWriteInfo MW : MWs){
                            WriteEmulMem(MW.StartAddress , MW.DataBuf.length, MW.DataBuf);
                        }//end for
                    }//end if
                }//end if
            }//end if
        }//end try
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }//end catch
    }// end updateTriggers()
    //===============================================================================================
    //===============================================================================================
    //===============================================================================================
    //===============================================================================================
    // ------------------------- emulation/debug --------------------------------
    protected void RunME2TraceTestPattern()throws RIExceptions{
        Notify(ToolEvent.EVENTS.RUN);

        try{
            // A failure to start streaming is reported, but the test pattern still runs.
            Commands.StartStreamingDataReception(false);
        }//end try
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }//end catch

        //The handler takes this object as its provider of test pattern data.
        ME2TraceTestPatternHandler MTPH = new ME2TraceTestPatternHandler(this);
        MTPH.Run(1000);

    }// end RunME2TraceTestPattern()
    //=======================================================================================
    //=======================================================================================
    public byte[] GetTestPatterData(){
        // Single-element array used as an out parameter for GetStreamingData.
        byte[][] StreamingBuf = new byte[1][];
        try{
            int Count;
            Count = Commands.GetStreamingData(StreamingBuf);
            // Reception is restarted only after data was actually received.
            if(Count > 0)
                Commands.StartStreamingDataReception(true);
        }//end try
        catch(Exception Ex){
            // Any failure returns null; null is also returned when nothing was stored.
            StreamingBuf[0] = null;
        }//end catch

        return StreamingBuf[0];
    }
    //=======================================================================================
    //=======================================================================================
    private byte[] Disperse(byte[] ID, int Val, boolean IsUsed, byte[] Sums){
        // Decrypts ID with AES, using Sums as the key and the provider's default mode and padding.
        // Any failure, such as a key that is not 16, 24 or 32 bytes or bad padding, returns null.
        byte[] RetVal = null;
        try{
            SecretKeySpec L = new SecretKeySpec(Sums, "AES");
            Cipher Ciph = Cipher.getInstance("AES");
            Ciph.init(Cipher.DECRYPT_MODE, L);
            RetVal = Ciph.doFinal(ID);
        }//end try
        catch(Exception Ex){
            RetVal = null;
        }//end catch

        return RetVal;
    }//end Disperse(
    //=======================================================================================
    //=======================================================================================
    class RunInterruptThread implements Runnable{
        /**
         * Volatile because these are set from other threads while run loops.
         */
        volatile long sleepTime = 0;
        volatile boolean keepRunning = true;
        //===================================================================================
        //===================================================================================
        public void SetSleepTime(long SleepTimeMillis){
            sleepTime = SleepTimeMillis;
        }//end SetSleepTime(long)
        //===================================================================================
        //===================================================================================
        public void StoppRunning(){
            keepRunning = false;
        }//end StoppRunning()
        //===================================================================================
        //===================================================================================
        @Override
        public void run() {
            // Reset at start, so a StoppRunning call made before run begins has no effect.
            keepRunning = true;
            while(keepRunning){
                try{
                    // A one-day timeout makes tryLock block until the lock is free, while still
                    // letting an interrupt end the wait.
                    if(RunInterruptLock.tryLock(1, TimeUnit.DAYS)){
                        RunInterruptEvent.SetEvent();
                        // Thread.interrupted clears the interrupt flag. A pending interrupt
                        // therefore skips only this sleep and does not stop the loop.
                        if (!Thread.interrupted()) {
                            Thread.sleep(sleepTime);
                        }//end if
                        RunInterruptLock.unlock();
                        // The wait happens after unlocking, so other threads can take
                        // RunInterruptLock before the next cycle.
                        RunInterruptEvent.WaitForSingleObject(100000, false);
                    }//end if
                }//end try
                catch (InterruptedException ex) {
                    // An interrupt during the sleep lands here with the lock still held. The lock
                    // is released the same way as on the normal path so no waiter is stranded.
                    if(RunInterruptLock.isHeldByCurrentThread()){
                        RunInterruptEvent.SetEvent();
                        RunInterruptLock.unlock();
                        RunInterruptEvent.WaitForSingleObject(100000, false);
                    }//end if
                }//end catch
            }/// end while

            // On exit the event is set and the lock is dropped if still held, so nothing stays
            // blocked on a stopped thread.
            RunInterruptEvent.SetEvent();
            if(RunInterruptLock.isHeldByCurrentThread())
                RunInterruptLock.unlock();

        }//end run()
        //===================================================================================
        //===================================================================================
    }//end class RunInterruptThread
    //=======================================================================================
    //=======================================================================================
    class DynamicBPThread implements Runnable{
        public void run() {
            ProgramDynamicBPInfo();
        }//end run()
    }//end class DynamicBPThread
    //=======================================================================================
    //=======================================================================================
    class SWBPRemoveThread implements Runnable{
        public void run() {
            RemoveOldSoftwareBreakpoints();
        }//end run()
    }//end class SWBPRemoveThread
    //===============================================================================================
    //===============================================================================================
    //mPM Observers
    //=======================================================================================
    //=======================================================================================
    class RIMemoryObserver implements Observer{
        PhysicalMemory Mem;
        MemoryEvent Event;
        Class MemType;

        /**
         * Only MEMORY_CHANGED is acted on. The base MemoryChanged does nothing, so only the file
         * register and peripheral observers write to the target.
         */
        public synchronized void Update(Object what)
        {
            // Kept so Write can read the affected ranges later.
            Event = (MemoryEvent)what;
            MemoryEvent.EVENTS Type = Event.EventType();

            if(Type == MemoryEvent.EVENTS.MEMORY_CHANGED)
            {
                MemoryChanged();
            }
        }

        public void Write(){

            Collection<MemoryRange> Ranges = Event.AffectedAddresses();
            Iterator itr = Ranges.iterator();

            while (itr.hasNext())
            {
                MemoryRange MR = (MemoryRange)itr.next();
                // Each range size is cast to int for the buffer.
                byte[] Buf = new byte[(int)MR.Size()];
                // The current host copy is read and then written to the target, range by range.
                Mem.Read(MR.Address(), MR.Size(), Buf);
                try{
                    DebugWriteToTarget(MemType, MR.Address(), MR.Size(), Buf);
                }//end try
                catch(MDBCommonToolException e){

                }//end catch
            }
        }

        public void MemoryChanged()
        {
        }
    }

    //=======================================================================================
    //=======================================================================================
    class PgmMemObserver extends RIMemoryObserver{
        /**
         * The memory field is captured at construction. Assigning PgmMemory later does not change
         * this observer; the same holds for the observers below.
         */
        public PgmMemObserver(){
            Mem = PgmMemory;
            MemType = ProgramMemory.class;
        }
    }

    //=======================================================================================
    //=======================================================================================
    class CfgMemObserver extends RIMemoryObserver{
        public CfgMemObserver(){
            Mem = CfgMemory;
            MemType = ConfigurationBits.class;
        }
    }
    
        //=======================================================================================
    //=======================================================================================
    class BtCfgObserver extends RIMemoryObserver{
        public BtCfgObserver(){
            Mem = BtCfgMemory;
            MemType = BootMemory.class;
        }
    }
    //=======================================================================================
    //=======================================================================================
    class FileRegisterObserver extends RIMemoryObserver{
        public FileRegisterObserver(){
            Mem = FileRegMemory;
            MemType = FileRegisters.class;
        }

        public void MemoryChanged(){
            Write();
        }
    }
    //=======================================================================================
    //=======================================================================================
    class PeripheralMemObserver extends RIMemoryObserver{
        public PeripheralMemObserver(){
            Mem = PeriphMemory;
            MemType = PeripheralMemory.class;
        }

        public void MemoryChanged(){
            Write();
        }

    }
    //=======================================================================================
    //=======================================================================================
    class PlugNPlayObserver implements Observer
    {

        public synchronized void Update(final Object what)
        {
            // Events that arrive while a simulated reconnect holds FakingPlugNPlay are dropped.
            if(FakingPlugNPlay.ObtainEvent(0)){
                try{
                    MPLABCommEvent Event = (MPLABCommEvent)what;

                    switch (Event.EventType)
                    {
                        // Event type 0 is removal and 1 is connection; other types are ignored.
                        case 0:
                            HWToolRemoved();
                            break;
                        case 1:
                            HWToolConnected();
                            break;
                        default:
                            break;
                    }// end switch
                }//end try
                finally{
                    FakingPlugNPlay.ReleaseEvent();
                }//end finally
           }//end if
        }// end Update(Object)
    }// end class PlugNPlayObserver
    //===============================================================================================
    //===============================================================================================
    class ConnectThread implements Runnable{
        public void run() {
            InternalConnect(false);
        }// end run(Runnable)
    }//end class ConnectThread
    //===============================================================================================
    //===============================================================================================
    class ConnectFailedTimerTask extends TimerTask{
        /**
         * Runs the reconnect on its own thread so the timer thread is not blocked by it.
         */
        public void run(){
            BaseMessages.GetRILogger().fine( EnterFunc + "ConnectFailedTimerTask");
            Runnable r = new FakePlugNPlay();
            Thread t = new Thread(r);
            t.start();
            BaseMessages.GetRILogger().fine( ExitFunc  + "ConnectFailedTimerTask");
        }

    }//end class ConnectFailedTimerTask
    //===============================================================================================
    //===============================================================================================
    class FakePlugNPlay implements Runnable{
        public void run(){
            // Simulates unplugging and replugging until the firmware upgrade completes. After that
            // the retry timer is cancelled.
            if(FirmwareUpgradeComplete.IsReset()){
                if(FakingPlugNPlay.ObtainEvent(0)){
                    try{
                        FakingPlugNPlay.SetEvent();
                        HWToolRemoved();
                        HWToolConnected();
                    }//end try
                    finally{
                        FakingPlugNPlay.ReleaseEvent();
                    }//end finally
                }//end if
            }else{
                ConnectFailedTimer.cancel();
            }// end if
        }// end run(Runnable)
    }//end class FakePlugNPlay

}// end RIDbgToolBase
