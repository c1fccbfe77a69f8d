package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.ControlPointMediator.TraceController;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface.EmulBufPosAndData;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//This class is used to Provide the basic
//operations of all Debugger Modules. Device specific modules override
//SetupMemWrites and whichever of the other functions apply to them.
public class DebuggerModuleBase implements DebuggerModuleInterface {

    /**
     * Fails with a MAJOR RIExceptions if the assembly has no ControlPointMediator or any setup
     * step throws; the original cause is not kept.
     */
    public DebuggerModuleBase(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions{
        try{
            this.Data = Data;
            this.Family = Data.GetFamily();
            Asmbly = assembly;
            // Msgs is read in the catch, so a failure before line 204 gives a NullPointerException
            // inside the handler.
            CPM = Asmbly.getLookup().lookup(ControlPointMediator.class);
            Msgs = this.Data.GetRIMessages();
            MemHandler = MHandlr;
            if(CPM == null){
                MPLABLogger.mplog.fine("Unabled to obtain the ControlPointMediator");
                throw new Exception();
            }
            StopWatchAddr = CPM.getEmulationCapabilities().getStopwatchResultAddress();
            // Called from the constructor, so subclass overrides run before subclass field
            // initializers; a subclass field set here can later be reset by its own initializer.
            SetupMemWrites();
        }
        catch(Exception Ex){
            throw new RIExceptions(Msgs.GetString("FAILED_CREATING_DEBUGGER_MODULES"), RIExceptions.Type.MAJOR);
        }
    }

    /**
     * The flag is set after the full constructor, including SetupMemWrites, has run.
     */
    public DebuggerModuleBase(RI4DataInterface Data, Assembly assembly, MemoryHandler MHandlr, boolean setNativeBPs) throws RIExceptions{
        this(Data, assembly, MHandlr);
        bpsSetNatively = setNativeBPs;
    }

    // Provides modules with a way to say that Breakpoints are set natively on the processor.
    public boolean bpsSetNatively(){
        return bpsSetNatively;
    }
    
    //The resourceAssembler has to be given these RI4MemoryWriteInfo objects
    //so it can allocate that ammount of data and send it to the Debugger module to acquire
    //the data for the writes
    //Note that this function should only ONLY set the StartAddr, Type, and Length for each Write
    //The data itself is not valid, it is used only as placeholders by the Resourceassembler.
    protected void SetupMemWrites() throws RIExceptions{

    }

    //In some cases the Debugger Module will make use of the currently allocated data buffers
    @Override
    public RI4MemoryWriteInfo[] ArrangeDbgData(){
        // Returns the same array that GetDebugInfoData fills, not a copy, so callers share its
        // buffers.
        return MemWrites;
    }

    @Override
    public BitInfo GetEmulMemShadowInfo(){
        return null;
    }
    
    //RefreshEmulMem pushes the control point settings to the target before the buffers are read
    @Override
    public RI4MemoryWriteInfo[] GetDebugInfoData(boolean RefreshEmulMem) throws RIExceptions{
        // Fills every planned write's buffer with the current memory content, then returns it
        // through ArrangeDbgData; a null MemWrites gives back null from the base class.
        long StartAddr;
        long EndAddr;
        long Mask = 0x00000000FFFFFFFFL;
        
        if(RefreshEmulMem){
            CPM.toTarget();
        }

        if(MemWrites != null){
            for(int i = 0; i < MemWrites.length; i++) {
                RI4MemoryWriteInfo memWI = MemWrites[i];
                // Addresses are masked to 32 bits, e.g. 0x1E0002000 becomes 0xE0002000.
                StartAddr = memWI.StartAddress & Mask;
                EndAddr = Data.ConvertBytes2EndAddr(memWI) & Mask;
                memWI.DataBuf = MemHandler.GetMemoryContent(memWI.Type, StartAddr, EndAddr, null);
            }
        }
        return ArrangeDbgData();
    }

    //This provides a method to get only the changes so that the target won't have to be written to
    //unessisarily
    @Override
    public RI4MemoryWriteInfo[] GetDebugInfoDataChangeOnly(RI4MemoryWriteInfo[] OldInfo) throws RIExceptions{

        // Does not refresh control points first, so this compares against the memory as it stands.
        RI4MemoryWriteInfo[] NewInfo = GetDebugInfoData(false);
        ArrayList<RI4MemoryWriteInfo> RetInfo = new ArrayList<>();
        RI4MemoryWriteInfo[] RetArray;
        int i=0;
        // With no usable old info or a length mismatch the whole new set is returned; otherwise
        // only changed entries, deep cloned, so an empty array means nothing changed.
        if((OldInfo != null) && (NewInfo != null) && (OldInfo.length == NewInfo.length)){
            for(RI4MemoryWriteInfo mwi : OldInfo){
                // The comparison is position by position, so both arrays must keep the same entry
                // order.
                if(!mwi.Equals(NewInfo[i])){
                    RetInfo.add(NewInfo[i].DeepClone());
                }
                i++;
            }
            RetArray = new RI4MemoryWriteInfo[RetInfo.size()];
            RetInfo.toArray(RetArray);
        }else{
            RetArray = NewInfo;
        }
        return RetArray;
    }

    //In some cases the Debugger Module may return a truth stating that the Stopwatch must be combined in the
    //Emulation Memory updates and may not be manually disabled
    //In this case the Debugger module will return here what to read in order to manually control the stop watch
    //These functions should ensure that the Stop Watch is never running when Target Memory is written to
    //Having it run while Target Memory is being written can result in corruption Stop Watch measurements
    //It is also a good idea to reset the Stop Watch Count before a Run
    @Override
    public RI4MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch(){
        return null;
    }

    @Override
    public EmulBufPosAndData ManuallyStartSWOnStartBPBreak(RI4MemoryWriteInfo[] Mwis){
        return null;
    }

    @Override
    public RI4MemoryWriteInfo[] GetHasCombinerFiredReads(){
        return null;
    }

    @Override
    public RI4MemoryWriteInfo[] GetResetCombinerWrites(RI4MemoryWriteInfo[] MWI){
        
        return null;
    }

    @Override
    public Collection<FieldPosition> GetPostDynamicEmulMemWrites(){
        return null;
    }

    //Some families execute the first instruction to be exected in debug mode when code is run out of debug mode
    //which is generaly stored in the location that the instruction regs are stored to for Halting.
    //When Stepping the instruction will execute then the DM will  Halt and the GetDebugInfoData will reload
    //the instruction reg content. However when running, an extra half UpperInstReg, LowerInstReg pair
    //must be loaded so that the correct data can  be read into the stored regs at Halt in GetDebugInfoData
    @Override
    public boolean ExitingDbgModeExecutesInstructionReg(){
        return false;
    }

    //This is used if the CPU local PC is decremented by 1 whenever a SWBP halt occurs
    @Override
    public boolean DecrementLocalPCOnSWBPHalt(){
        return false;
    }

    @Override
    public BitInfo HasHaltInstFlag(){
        return null;
    }

    @Override
    public long GetStopwatchStartAddr(){
        return StopWatchAddr;
    }

    @Override
    public int GetStopwatchNumBytes(){
        return 0;
    }

    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4.debuggermodules.DebuggerModuleBase";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4.RI4ToolBase.";
    protected RI4DataInterface Data;
    protected ControlPointMediator CPM;
    protected RI4FamilyInterface Family;
    protected Assembly Asmbly;
    protected RIMessagesInterface Msgs;
    protected RI4MemoryWriteInfo[] MemWrites;

    //Used if the debugger stores efficiency registers in Emulation mem and these segments overlap with
    //Runtime file registers
    //Will force certain reads to be synced with the target identically to file reg reads.
    @Override
    public boolean IsEmulMemInFileRegisterSpace(){
        return false;
    }
    Converters convert = new Converters();
    MemoryHandler MemHandler;
    /**
     * Long.MAX_VALUE means no stopwatch address; the constructor replaces it from the emulation
     * capabilities.
     */
    long StopWatchAddr = Long.MAX_VALUE;
    
    /**
     * Set by SetupMemWrites in modules with data breakpoints; the read-modify-write index depends
     * on it.
     */
    int TotalDataBPs = 0;
    boolean bpsSetNatively = false;

    @Override
    public long GetStopwatchValue(byte[] Buf){
        return Long.MAX_VALUE;
    }
    
    @Override
    public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads(){
        return null;
    }

    @Override
    public List<EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes, RI4MemoryWriteInfo[] Reads){
        return null;
    }

    @Override
    public ArrayList<RI4MemoryWriteInfo> GetForceSWBPInstructionWrites(long Instruction, RI4DebugInterface DbgInt) throws RI4ControllerException{
        return null;
    }

    @Override
    public boolean MustManuallyDisableHardwareBPs(){
        return false;
    }

    //Gets the Step Over Flags if the Device Module Can Support Step Over Operations
    @Override
    public int GetStepOverSWBPFlags(){
        return 0;
    }
    
    @Override
    public boolean PCDoesIncrementWhenForcingSWBPs(){
        return false;
    }
    
    @Override
    public boolean runtimeClockRateIsFixed(){
        return false;
    }
    
    @Override
    public boolean dataCaptureNeedsLongAck(){
        return false;
    }
    
    @Override
    public boolean supportsTrace(){
        // Needs the ControlPointMediator that the constructor has already checked is not null.
        return CPM.getEmulationCapabilities().getTraceSupported();
    }
     
    @Override
    public void setCPUStallOnTraceFull(boolean stall){
        TraceController TC = CPM.getTraceController();
        // Some targets have no trace controller, and then the call does nothing.
        if(TC != null){
            TC.setStallCPU(stall);
        }
    }
    
    @Override
    public void setEnableJumpTrace(boolean enable){
        //empty on purpose, subclasses will implement as they need
    }

    @Override
    public boolean supportsStackSnapshot(){
        return CPM.getEmulationCapabilities().getStackSnapshotSupported();
    }
}
