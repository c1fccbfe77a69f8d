package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.InstrumentedTraceConfiguationInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.InstrumentedTraceDelayInfo;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Subject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {    
    
    protected RIDbgToolCommandInterface Commands;
    private   RIResourceAssemblerInterface ResAssembler;
    
    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    /**
     * Long.MAX_VALUE marks that no previous PC has been retrieved yet.
     */
    long PreviousPC = Long.MAX_VALUE; 
    PhysicalMemory PgmMemory = null;
    PhysicalMemory CfgMemory = null;
    PhysicalMemory BtCfgMemory = null;
    PhysicalMemory UserIdMemory = null;
    PhysicalMemory NMMRMemory = null;
    PhysicalMemory FileRegMemory = null;
    PhysicalMemory PeriphMemory = null;
    PhysicalMemory EEPROMMemory = null;
    PhysicalMemory TestMemory = null;
    PhysicalMemory StackMemory = null;
    RIEvent Halting = new RIEvent(false); //held while PostBreak runs
    
    //DMA read state
    RIEvent DoingOneTimeDMARead = new RIEvent(false);
    
    RIEvent RunInterruptEvent = new RIEvent(false);
    
    TargetMemoryTransferMgr Remapper = null;
    boolean DoingDMAReads = false;
    int DMAPollInterval = 1;
    DataConsumerInterface DMAConsumer;
    MemoryTransfer[] Remaps = null;
    MemoryTransfer[] ShadowRemaps = null;
    MemoryTransfer[] RunTimeRemaps = null;
    
    //Stopwatch state
    long StopwatchValue = 0;
    byte[] StopwatchValueBuf = new byte[14];
    
    Map<Integer,DataConsumerInterface> StreamingDataConsumers = new HashMap(0);
       
    //StreamingData Mediator
    StreamingDataMediatorInterface SDMediator = null;
    
    //pending DMA write requests
    protected ConcurrentLinkedQueue<RIDataRequest> DMAWriteQueue = new ConcurrentLinkedQueue();
    
    //one time DMA reads, each keeping its mapping and buffer on a single object
    protected ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf> OneTimeDMAReadQueue = new ConcurrentLinkedQueue();
    
    byte[] DebugReadBuf = null;
    RICallback OneTimeDMAReadCompletionHandler = null;
    RICallback DMAWriteCallback = null;
    
    //Queue for data going in to the application
    protected ConcurrentLinkedQueue<byte[]> AppInQueue = new ConcurrentLinkedQueue();
    
    /**
     * This is volatile so IsToolRunning sees updates made by other threads.
     */
    protected volatile boolean ToolRunning = false;
    
    //Dynamic breakpoint writes queued during a run
    protected ConcurrentLinkedQueue<MemoryWriteInfo[]> DynamicBPsQueue = new ConcurrentLinkedQueue();
    
    protected ControlPoint BreakCP = null;
    
    //List of CPs that can not change while running (software breakpoints in most cases)
    protected ArrayList<ControlPoint> CPsThatCantBRemovedWhenRunning = new ArrayList();
    
    //List to hold CPs that have changed while the system is running
    protected CopyOnWriteArrayList<ControlPoint> CPsThatHaveChangedWhileRunning = new CopyOnWriteArrayList();
    
    
	protected byte[] GetMemoryContent(RIDataInterface.MemTypes Type, long StartAddress, long EndAddress)
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");
        byte[] RetBuf = null;
        Memory Mem = null;
        long NumBytes = 0;
        
        //GetMemory can return null, but that will be checked for below
        Mem = GetMemory(Type);
        
        if( Mem != null)
        {
            //the number of bytes per address depends on the memory type
            int BytesPerAddr =  RIDataBase.GetMemDataBytesPerAddr( Type );
            
            //this equation calculates the correct num of bytes
            //dont forget to add 1 to NumBytes!
            NumBytes = ((long)BytesPerAddr * (EndAddress - StartAddress + 1)) & 0xffffffffL;
            RetBuf = new byte[(int)NumBytes];

            
            // A short read is only logged. The buffer is still returned, and any bytes not filled
            // stay zero.
            if( Mem.Read(StartAddress, NumBytes, RetBuf) != NumBytes)
            {
                //the source area doesnt have all the data requested
                BaseMessages.GetRILogger().finer("WARNING: GetMemoryContent did not return the correct number of bytes.");
            }
        }
        
        BaseMessages.GetRILogger().finer( ExitFunc + "GetMemoryContent(MemTypes, long, long)");
        return RetBuf;
	}
	
	protected void SetMemoryContent(RIDataInterface.MemTypes Type, long StartAddress, long NumBytes, byte[] Buf, boolean Notify)
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "SetMemoryContent(MemTypes, long, long, buf[])");

        Memory Mem = GetMemory(Type);
        
        // DebugReadBuf takes priority even when Mem is null, and Notify is ignored on this path.
        // DebugReadBuf must hold at least NumBytes bytes or arraycopy throws.
        if( DebugReadBuf != null )
        {
            //when DebugReadBuf is set, the data read from the target goes there instead of the memory
            System.arraycopy(Buf, 0, DebugReadBuf, 0, (int)NumBytes);
        }
        else if( Mem != null)
        {
            Mem.Write(StartAddress, NumBytes,Buf);

            // The MEMORY_CHANGED event is sent only after the write. Mem must also implement
            // Subject or the cast throws.
            if( Notify)
            {
                ((Subject)Mem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
            }
        }
		BaseMessages.GetRILogger().finer(ExitFunc + "SetMemoryContent(MemTypes, long, long, bye[])");

	}
	
    
	/**
	 * Several boot and configuration types share BtCfgMemory or CfgMemory. Any type not listed,
	 * and any memory not yet assigned, gives null.
	 */
	protected Memory GetMemory(RIDataInterface.MemTypes Type)
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "GetMemory(MemtTypes)");

		PhysicalMemory memory = null;

        if (Type == RIDataInterface.MemTypes.RI_PGM) {
			memory = PgmMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BTCFG) {
			memory = BtCfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) {
			memory = BtCfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1) {
			memory = BtCfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_CFG) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG) {
			memory = CfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT) {
			memory = CfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_PERIPH) {
			memory = PeriphMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_USERID) {
			memory = UserIdMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_EE) {
			memory = EEPROMMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_FILE) {
			memory = FileRegMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_TEST) {
			memory = TestMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_STACK) {
			memory = StackMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_NMMR) {
			memory = NMMRMemory;
		}else if (Type == RIDataInterface.MemTypes.RI_FBOOT) {
			memory = CfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) {
			memory = BtCfgMemory;
		}
        
        BaseMessages.GetRILogger().finer(ExitFunc + "GetMemory(MemTypes)");

		return (Memory) memory;
	}
	
	/**
	 * Integer division, so a word size of 4 with a word increment of 2 gives 2 bytes per address.
	 */
	protected int MemBytesPerAddr(Memory Mem)
	{
		return (Mem.GetMemoryModel().WordSize() / Mem.GetMemoryModel().WordIncrement());
	}
    
	//Base functions that handle stuff that should pre or post a run
	protected boolean PreRun() throws RIExceptions
	{
        // Each option send runs only if all earlier ones returned true, so the first failure skips
        // the rest of the sends.
        BaseMessages.GetRILogger().fine(EnterFunc + "PreRun()");

		boolean RetVal = true;
	
		//get rid of old remaps
		Remapper.RemoveAll();
        
        //add in ShadowRemaps, if any
        if( ShadowRemaps != null)
        {
            // RemoveAll has just dropped everything, so during a run only the shadow and run time
            // transfers are active. Remaps is added back by PostBreak.
            Remapper.AddTransfers(ShadowRemaps);
        }
		
		//now add in any RunTime remaps
		if( RunTimeRemaps != null )
		{
			Remapper.AddTransfers(RunTimeRemaps);
		}

        RunInterruptEvent.ResetEvent();

        if( SDMediator != null)
        {
            SDMediator.start(null);
        }
        
        //Write Instrumented Trace Values, we assume that something changed the target since the last call
        RetVal = WriteInstrumentedTraceValues();

        //Send Trace Opts
		if( RetVal )
		{
			RetVal = SendTraceOptions();
		}

		//Send debug opts
		if( RetVal)
		{
			RetVal = ProgramDebugInfo();
		}

        //Send EX Trigger Info
		if( RetVal)
		{
			RetVal = SendEXTriggerOptions();
		}

		if( RetVal)
		{
			RetVal = SendPowerModuleOptions();
		}
 
        if( RetVal && DeviceFamily.SupportsDMAReads() )
        {
            RetVal = SendDMAOptions();
        }

        //Freeze peripherals if we got a request
		if( RetVal)
		{
			RetVal = SendFreezePeriphalInfo();
		}
        
        // This is not gated on RetVal, so DMA reads are prepared even if an earlier option send
        // failed. SetupRunTimeCommands reads DoingDMAReads and so must come after this.
        if( ResAssembler.DMAReadsAvailable()  )
        {
			//Prep for DMA Reads 
            DoingDMAReads = true;
            DMAConsumer = ResAssembler.GetConsumer(null);
        }
        
		//prep special NMMR writes if required
		if (RetVal && DeviceFamily.HasSpecialNMMRWriteInfo() != null)
        {
			//Dont forget to Set RetVal
			RetVal = HandlePreRunNMMRs();
		}

        //Setup info so that System.Run works correctly
        SetupRunTimeCommands();
        
        //Get the Queue ready for the next Run Loop, this may get rid of the current incoming DMA request
        //but that should be handled by the program
		DMAWriteQueue.clear();
        
        //do the same for the Other DMA Read Queue
        OneTimeDMAReadQueue.clear();
        
        // Requests queued before the run starts are discarded here, together with the DMA write
        // and one time DMA read queues.
        DynamicBPsQueue.clear();
        
        //reset the dma event in case it was left on
        DoingOneTimeDMARead.ResetEvent();

        BaseMessages.GetRILogger().fine(ExitFunc + "PreRun()");
        
        // BreakCP is cleared only when every pre-run step succeeded. A failed PreRun keeps the
        // last break control point.
        if( RetVal)
        {
            BreakCP = null;
        }
                
        //Clear the queue once the run starts
        CPsThatHaveChangedWhileRunning.clear();

		return RetVal;
	}
    
    
    //this handles writing Instrumented Trace Values to the target
    protected boolean WriteInstrumentedTraceValues()
    {
        boolean RetVal = true;

        // Only 1 and 2 byte file register words are handled. For any other size nothing is written
        // and RetVal stays true.
        int ITWriteSize = RIDataBase.GetMemDataBytesPerWord( RIDataInterface.MemTypes.RI_FILE );
              
        byte[] ITWriteBuf = null;
        
        if( SDMediator != null )
        {
            ArrayList<InstrumentedTraceDelayInfo> ITWriteInfo = ((InstrumentedTraceConfiguationInterface)SDMediator).getInstrumentedTraceDelay(RIDataBase.GetTargetInstructionSpeed());
            
            if( ITWriteInfo != null )
            {               
                for( InstrumentedTraceDelayInfo ITDI : ITWriteInfo )
                {
                    //get data ready
                    if( RetVal )
                    {
                        if( ITWriteSize == 1)
                        {
                            ITWriteBuf = new byte[1];
                            // The cast keeps the low 8 bits, so 0x1FF is written as 0xFF.
                            ITWriteBuf[0] = (byte)ITDI.cValue;
                        }
                        else if( ITWriteSize == 2)
                        {
                            // The value is truncated to 16 bits before the byte order is flipped,
                            // so 0x12345 becomes 0x2345.
                            ITWriteBuf = Con.ShortToBuf(Con.ShortFlipEndian((short)ITDI.cValue));
                        }
                        
                        if(ITWriteBuf != null)
                        {
                            RetVal = WriteFileMem(ITDI.cAddress, ITWriteSize, ITWriteBuf);
                        }
                    }
                    else
                    {
                        // Entries after the first failed write are not written.
                        break;
                    }
                }
            }
        }
        
        return RetVal;
    }
    
	protected void SetupRunTimeCommands()
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "SetupRunTimeCommands()");

		//handle DMA Reads if needed
		if (DoingDMAReads)
		{
			//Need to set the DMA Command
            RIRunCommand Command = new RIRunCommand(DMAPollInterval, true, false, true, (short)101, ResAssembler.GetDMAReads().length);
			// The command carries the poll interval and the number of DMA reads the assembler
			// currently holds.
			UpdateRunCommandQueue(Command);
		}

        BaseMessages.GetRILogger().finer(ExitFunc + "SetupRunTimeCommands()");
   }
    
    protected boolean HandlePreRunNMMRs() throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "HandlePreRunNMMRs()");
        boolean RetVal = true;
        MemoryWriteInfo MemWi = null;

        
        // The NMMR write happens only when the family asks for it before a run and also supplies
        // write info.
        if( DeviceFamily.WriteNNMRMemBeforeRun() && (MemWi = DeviceFamily.HasSpecialNMMRWriteInfo()) != null )
        {
            RetVal = Commands.WriteNMMRMem(MemWi.StartAddress, MemWi.DataBuf.length, MemWi.DataBuf);
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "HandlePreRunNMMRs()");

        return RetVal;
    }
    
	protected String PostBreak() throws RIExceptions
	{
        String Message = null;

        //wait for a halt that may be in progress
        Halting.ObtainEvent(1000);
        
        BaseMessages.GetRILogger().fine(EnterFunc + "PostBreak()");
        Long ShadowRestoreVal = null;

        //Stop the SD Mediator, it will be restarted with the next run
        if( SDMediator != null)
        {
            SDMediator.stop(null);
        }
        
                
        //clear the old consumers of the hash
        this.StreamingDataConsumers.clear();
        
        //Get rid of the input queue
        RunCommands.Empty();

        //Just a double check
        RunCommands.SetWaiting(false);

        //check the SW BPs to see if we broke because of them
        if( DeviceFamily.PCIncrementsB4Instruction() && HaltDueToSWBP() )
        {
            // The software breakpoint check is made only for families whose PC increments before
            // the instruction executes.
            CheckForSWBPBreak();
        }

        //save the shadow bits, they are restored further down
        ShadowRestoreVal = HandleEmulShadowBits(null);
        
        //Get the Stopwatch if there was a request
        long SWAddr;
        // Long.MAX_VALUE from GetStopwatchStartAddr means no stopwatch was requested.
        // GetStopwatchCount uses the same check.
        if( (SWAddr = ResAssembler.GetStopwatchStartAddr()) != Long.MAX_VALUE)
        {
            // GetStopwatchNumBytes plus 2 bytes are read into StopwatchValueBuf, which holds 14
            // bytes, so the stopwatch size reported by ResAssembler must not exceed 12 bytes.
            long SWReadLen = ResAssembler.GetStopwatchNumBytes()+2;
            //the read address is normalized against the start of the memory space it lives in
            long ReadAddr;
            
            // The stopwatch address is made relative to its memory space. For example, 0x2F00 in
            // file space starting at 0x2000 is read at 0xF00.
            if( DeviceFamily.IsEmulMemInFileRegisterSpace(RIDataBase.GetICDType() ) )
            {
                ReadAddr = SWAddr - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FILE);
            }
            else if( DeviceFamily.NormalizeDebugRegsStartAddr() )
            {
                ReadAddr = SWAddr - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL);
            }
            else
            {
                ReadAddr = SWAddr;
            }
            
            // On a failed read, StopwatchValue keeps the value from the previous break.
            if( Commands.ReadEmulMem(ReadAddr, SWReadLen, StopwatchValueBuf))
            {
                StopwatchValue = ResAssembler.GetStopwatchValue(StopwatchValueBuf);
            }
            
        }
        
        //Get PreviousPC data if there was a request
        RetrievePreviousPC();

        GetBreakBP();  //do this b4 get memory so it knows what is the break
        
        try
        {
            // The shadow bits are restored only if the earlier call saved a value. Exceptions here
            // are printed and swallowed so the rest of the break handling still runs.
            if( ShadowRestoreVal != null)
            {
                HandleEmulShadowBits(ShadowRestoreVal);
            }
        }
        catch(Exception Ex)
        {
            System.out.println( Ex.getMessage() );
        }

        MemoryWriteInfo MWI;
        if ((MWI = DeviceFamily.ReadNMMRMemAfterHalt()) != null) {
            GetNMMRMemAndWriteToMemObjects();
        }

        
        //Check for BreakReason, but do this after the memories are updated
        Message = CheckForBreakReason();
        
        //remove any software breakpoints that are out of date
        RemoveOutOfDateSWBPs();
        
        // The streaming consumer from PreRun is released. A new one is fetched on the next run if
        // DMA reads are available.
        DMAConsumer = null;

        //call the handler for the one time DMA read, if its set
        if(OneTimeDMAReadCompletionHandler != null)
        {
            // Both callbacks get NotRunning and are then cleared, so each fires at most once per
            // break.
            OneTimeDMAReadCompletionHandler.Callback(RIDbgToolManager.CallBackType.NotRunning);
        }
        
		//call an DMA Write callback, if its set.
		if( DMAWriteCallback != null)
		{
			DMAWriteCallback.Callback(RIDbgToolManager.CallBackType.NotRunning);
		}

        OneTimeDMAReadCompletionHandler = null;
		DMAWriteCallback = null;
        
        DoingOneTimeDMARead.ResetEvent();
        
        //empty the inQueue no mater what
        AppInQueue.clear();

        
		//clear remaps and put back the original ones
		Remapper.RemoveAll();

		// After a break the order is Remaps, then ShadowRemaps, then RunTimeRemaps. This is a
		// superset of what PreRun installs.
		if (Remaps != null)
		{
			Remapper.AddTransfers(Remaps);
		}
		
		if( ShadowRemaps != null)
		{
			Remapper.AddTransfers(ShadowRemaps);
		}
		
		//then add in any RunTime remaps
		if( RunTimeRemaps != null )
		 {
			 Remapper.AddTransfers(RunTimeRemaps);
		 }

        BaseMessages.GetRILogger().finer(ExitFunc + "PostBreak()");

         // This pairs with the ObtainEvent at the top. Its result is not checked, so PostBreak
         // goes on after the 1000 wait even if the event was never obtained.
         Halting.ReleaseEvent();
         
        return Message;
	}
	
	protected void RetrievePreviousPC() throws RIExceptions
	{
        BaseMessages.GetRILogger().fine(EnterFunc + "RetrievePreviousPC()");
        MemoryWriteInfo[] MWIs;
        
        if( ( MWIs = ResAssembler.GetPreviousPCReads() ) != null)
        {
            boolean Success = false;
            long ReadAddr;
            
            //read the previous pc information back
            for( MemoryWriteInfo mwi : MWIs )
            {
                if( DeviceFamily.IsEmulMemInFileRegisterSpace(RIDataBase.GetICDType() ) )
                {
                    ReadAddr = mwi.StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FILE);
                }
                else
                {
                    // Unlike the stopwatch read, this always subtracts the RI_EMUL start when the
                    // memory is not in file register space. NormalizeDebugRegsStartAddr is not
                    // consulted here.
                    ReadAddr = mwi.StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL);
                }
                        
                // The loop stops at the first failed read. PreviousPC then keeps its old value,
                // and it also does so when MWIs is empty, because Success stays false.
                if( !(Success = Commands.ReadEmulMem(ReadAddr, mwi.DataBuf.length, mwi.DataBuf) ))
                {
                    break;
                }
            }
            
            //if we succeeded get the PC value
            if( Success)
            {
                PreviousPC = ResAssembler.GetPreviousPC(MWIs);
            }
        }
          
       BaseMessages.GetRILogger().fine(ExitFunc + "RetrievePreviousPC()");
    }
    
    protected void RemoveOutOfDateSWBPs()
    {
        Collection<ControlPoint> CPs = CPsThatCantBRemovedWhenRunning;
        Collection<WritableControlPoint> WCPs =  ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE);

        
        try
        {
            //go through a list of software breakpoints that need to be removed
            if( CPs != null && !CPs.isEmpty())
            {
                for( ControlPoint CP : CPs)
                {
                    if( CP.getIsSoftwareBreakpoint() )
                    {
                        boolean CPFound = false;

                        for( WritableControlPoint WCP : WCPs )
                        {
                            if( WCP.getBreakAddress() == CP.getBreakAddress() )
                            {
                                CPFound = true;
                                // Every assembler breakpoint at the same address is cleared, not
                                // just the first match.
                                if( !SetSWBreakpoint(WCP, false, false, false) )
                                {
                                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), true);
                                }
                            }
                        }

                        //it really is out of date, so lets get rid of it
                        if( !CPFound )
                        {
                            // With no match in the assembler, the control point itself is cleared.
                            // It must be a WritableControlPoint or the cast throws.
                            if( !SetSWBreakpoint((WritableControlPoint)CP, false, false, false) )
                            {
                                BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), true);
                            }
                        }
                    }
                }

                // The list is cleared only when it was non-empty and the loop finished without
                // throwing. SetBPs below always runs, even after an exception.
                CPsThatCantBRemovedWhenRunning.clear();
            }
        }
        finally
        {
            //finish off by setting the breakpoints again
            ResAssembler.SetBPs();
        }
    }
    
    public Long GetStopwatchCount()
    {
        Long RetVal = null;
        
        if(ResAssembler.GetStopwatchStartAddr() != Long.MAX_VALUE )
        {
            // This is the value from the last successful read, and null when no stopwatch is
            // configured.
            RetVal = StopwatchValue;
        }
        
        return RetVal;
    }
    
    void DynamicBPTest()
    {
        try
        {
            byte[] Buf = new byte[]{0x01, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 , 0x00, 0x14};
            long Addr = 0x00000FAB;

            long FuncTime = System.currentTimeMillis();
            
            RIDbgToolCom.TestDynamicBPHalt = true;
            // The emulation memory write and the run happen only when Halt returns 1. Any
            // exception is swallowed.
            if( Commands.Halt() == 1)
            {
                //give the halt time to settle
                Thread.sleep(25);
                // The loop polls until GetRunTimeData returns false. The reported time includes
                // these sleeps.
                while( GetRunTimeData() )
                {
                    Thread.sleep(1);
                }
                if (Commands.WriteEmulMem(Addr, Buf.length , Buf))
                {
                    RIDbgToolCom.TestDynamicBPRun = true;
                    Commands.RunTarget();
                }
            }
            
            FuncTime = System.currentTimeMillis() - FuncTime;
            BaseMessages.OutputMessage(String.format("Total function time = %d millis",FuncTime) , true);
        }
        catch( Exception e)
        {
            
        }
    }
    
    public boolean IsToolRunning()
    {
        return this.ToolRunning;
    }

    
}
