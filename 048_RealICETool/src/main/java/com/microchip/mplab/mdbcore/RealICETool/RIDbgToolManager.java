/*
 * Adapts one debug tool to the debugger framework. It is published as a service and attached to a
 * session through Engage, then the first SetHWTool call builds its working stack: session lookups,
 * a device family, a com object, a command layer, a data base, a resource assembler and an
 * RIDbgToolBase, all wired together. After that, most public operations check Initialized and
 * BeginOperation, forward to RITool, and turn the outcome into a boolean, a count or an exception.
 * The streaming-data methods turn framework requests into RIDataRequest lists, translating virtual
 * addresses through the VATT, and keep pending ranges and completion handlers in fields until the
 * tool reports back through Callback. Run-time writes block on RunTimeWriteEvent until Callback
 * signals, and SetHWTool(null) and Dismiss tear the stack down again.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.logger.logqueue.MplabLogQueueFactory;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.Combiner;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeMediatorInterface;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.RemapMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.TEMException;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.PowerMonitorTool;
import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.debugger.internal.MDBDebugTool2;
import com.microchip.mplab.mdbcore.debugger.internal.MultiCoreDeviceOptions;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.streamingdataprocessing.ProviderLimits;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataNotificationInterface;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Pair;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;


/**
 * Registers the class in the global lookup both as a generic MDBDebugTool and under its own type,
 * so callers can find it through either one. An instance does nothing useful until Engage supplies
 * a session and SetHWTool runs Init.
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = RIDbgToolManager.class)
})
public class RIDbgToolManager implements Party, Subject, MDBDebugTool, StreamingDataNotificationInterface, RICallback, PowerMonitorTool, MDBDebugTool2, RIDiagnostics{
    // Control point mediator looked up from the session in Init. RITool observes its store and its
    // trigger controller, and SetHWTool(null) clears this field after removing that observer.
    protected ControlPointMediator Mediator = null;
    // Tool object that carries out the operations. It is null until Init succeeds and again after
    // Dismiss, so most public methods check Initialized before touching it.
    protected RIDbgToolBase RITool;
    // Communication tool handed in by SetHWTool. Init throws a MAJOR RIExceptions while it is
    // null, so SetHWTool assigns it before calling Init.
    protected MPLABCommTool ComTool;
    // Gate for the public operations. Only the last step of a successful Init sets it; Dismiss and
    // SetHWTool(null) clear it.
    protected boolean Initialized = false;
    // Message sink created in Init. It is assigned right after GetMessages succeeds, so later Init
    // failures can be reported, and so can errors from CreateFamilyClass and CreateDatabase, which
    // read this field.
    protected RIMessagesInterface Msgs;
    // Session set by Engage and cleared by Dismiss. Init does nothing while it is null, and nearly
    // every lookup goes through it.
    protected Assembly RISession;
    // Com object built by CreateCom. SetHWTool connects it to a new tool or disconnects it when
    // the tool is removed.
    protected RIDbgToolComInterface RICom = null;
    // Resource assembler that holds the memories and the DMA read list. submitRequest and
    // removeRequest go through it, and Dismiss unloads it.
    RIResourceAssemblerInterface RRA;
    protected boolean FailedInit = false;   // If true, then don't keep trying to initialize
    // File name looked up by GetSpecialINIInfo in the directory of the jar that holds this class.
    protected  String SpecialInstructionININame = "RISpecialInstructions.ini";
    // Static, so the lines read from the file are shared by every instance of this class and its
    // subclasses, and each Init reloads them for all of them.
    protected static ArrayList<String> SpecialINIInstructions = new ArrayList<>();
    // Data base built in Init. Methods that refresh tool properties skip the refresh while it is
    // still null.
    protected RIData ToolData = null;
    // Ranges of the one pending one-time read. readMemoryOnTarget fills this field together with
    // the handler below, and Callback hands the ranges to that handler and clears both.
    protected Collection<MemoryRangeAccessor> OneTimeDMAReads = null;
    MemoryRangeAccessCompletionInterface OneTimeDMAReadCallback = null;
    // Same pairing for the one pending DMA write, filled by writeMemoryOnTarget and emptied by
    // Callback.
    protected Collection<MemoryRangeAccessor> DMAWrites = null;
    MemoryRangeAccessCompletionInterface DMAWritesCallback = null;
    // Limits that getLimits reports for resource 3. All four values start at zero, and setLimits
    // does not update this object.
    ProviderLimits ProvLimits = new ProviderLimits(0, 0, 0, 0);
    // Control point store that RITool observes. It is kept so that SetHWTool(null) can remove the
    // observer from the same store.
    ControlPointStore CtrlPntStore = null;
    // Handshake for a file register write while the target runs. WriteTargetMemory clears the
    // flag, resets the event and waits; Callback sets the flag from RTRSuccess or RTRFailure and
    // then signals the event.
    RIEvent RunTimeWriteEvent = new RIEvent(false);
    boolean RunTimeWriteSuccess = false;
    // Last data base made by CreateDatabase, returned by GetDataBase.
    RIData TestData = null;
    // Command layer built in Init. SetCommandResponsePollInterval and GetCommandInterface use it,
    // and it is null before the first successful build.
    RIDbgToolCommandInterface RICommands = null;
    // Mediator that RemoveSWBP uses.
    ControlPointMediator TestMediator;
    int TestInt = 0;
    // Stream number recorded by the latest submitRequest. process answers true only when it is 3
    // or 8.
    int TraceStreamType;
    // Address translator kept from Init. It turns virtual addresses into physical ones for
    // submitRequest and for the range read and write methods.
    VATT Vatt = null;
    RIDbgToolManager Self = this;
    // Marks that a SetHWTool call is in progress. A second call that sees it logs its callers and
    // shows an error, then still goes on; the finally block clears the flag.
    volatile boolean SettingHWTool = false;
    protected int CommandPollInterval = 1;  // default to 1 msec for command polling
    
    
    // Set in Init for a device that has an FPU and a code word size of 4. CreateFamilyClass checks
    // it before the sub-family, so such devices always get RIChicagolandFamily.
    protected boolean ChicagolandDevice = false;
    
    

    public RIDbgToolManager() {
        super();
        // The constructor only logs. All setup waits for Engage and the first SetHWTool call.
        MPLABLogger.mplog.fine("RIDbgToolManager constructor");
    }

    /**
     * Attaches this party to its session (the Assembly).
     *
     * @param session
     */
 
    public void Engage(Assembly session) {
        // Only records the session. Nothing is looked up until the first SetHWTool call runs Init.
        MPLABLogger.mplog.fine("RIDbgToolManager Engage");
        RISession = session;

    }

    /**
     * Detaches this party from the session and releases the resource
     * assembler, the tool and the communication connection.
     */
     
    public void Dismiss() {
        // The session is cleared first, and RRA.Unload removes the memories before the tool is
        // dropped.
        RISession = null;
        // resource assembler remove all the memories
        if (RRA != null) {
            RRA.Unload();
            RRA = null;
        }
        // RITool is created on Init only
        if (Initialized) {
            RITool.Unload();
        }
        // RITool is nulled whether or not it was unloaded, so Attach, Detach and Notify become
        // no-ops afterwards.
        RITool = null;
        Initialized = false;  // don't execute commands if not initialized
        if (RICom != null)
            {
            // The com object is disconnected but the field is kept. A later Init replaces it
            // through CreateCom, because Initialized is now false.
            RICom.Disconnect();
            }
       
        
    }
 
    
    @Override
    public boolean Attach(Observer who, Object what) {
        // Observers cannot be attached before Init creates the tool. The false result tells the
        // caller that nothing was registered.
        if (RITool == null) {
            return false;
        } else {
            return RITool.Attach(who, what);
        }
    }
 
    
    public boolean Detach(Observer who, Object what) {
        // Mirrors Attach: it returns false while no tool exists, otherwise RITool's own result.
        if (RITool == null) {
            return false;
        } else {
            return RITool.Detach(who, what);
        }
    }

    /**
     * Used to notify the Party of an arbitrary event.
     *
     * @param what
     */
    @Override
    public void Notify(Object what) {
        // Events that arrive before Init or after Dismiss are dropped without notice.
        if (RITool != null) {
            RITool.Notify(what);
        }
    }

    /****************************************************************************
     * * OverrideVariables:
     * Hook for subclasses to override global variables of this class
     * ***************************************************************************
     * **/
    protected void OverrideVariables() {
    }

    /****************************************************************************
     * * GetSpecialINIInfo:
     * Keep the INI information separate from the INI controller
     * ***************************************************************************
     * **/
    protected void GetSpecialINIInfo() {
        // PathRetrieval gives the directory of the jar that holds this class. When it returns
        // null, no file is read and the list stays empty.
        String RIDir = PathRetrieval.getPath(RIDbgToolManager.class);   // get path of the jar file

        SpecialINIInstructions.clear();  // in case of re init

        if (RIDir != null) {
            try {
                // Each line of the file is added as it is, blank lines included. Any exception
                // ends the read and keeps the lines already added.
                Scanner  Scan = new Scanner(new File(RIDir + "/" + SpecialInstructionININame));
                while (Scan.hasNextLine())
                    {
                    SpecialINIInstructions.add(Scan.nextLine());
                    }
                Scan.close();
            } catch (Exception ex) {
                // no special instructions file
            }
        }
        
    }
    
    // Returns the static list itself rather than a copy, so callers see later reloads, and any
    // change a caller makes is seen everywhere.
    public static ArrayList<String> GetINIInfo()
        {return SpecialINIInstructions;}
    
    // Builds the whole tool stack in a fixed order: session lookups, messages, device and family,
    // com object, data base, resource assembler, commands, the base tool, its memories and
    // mediators, and last the observers. It returns true only when every step ran. A null session,
    // an RIExceptions or any other exception gives false and sets FailedInit, and the exceptions
    // are also reported through Messages.
    protected boolean Init() {
        MPLABLogger.mplog.fine("RIDbgToolManager Init");
        
        
 
        boolean RetVal = false;
        RIMessagesInterface Messages = null;
        try {
            if (RISession != null) {

 
                // Give the tool a chance to override any global variables such as MAX read limits
                OverrideVariables();
                // The special INI lines are reloaded on every Init.
                GetSpecialINIInfo();

                MPLABLogger.mplog.fine("Before creating TargetMemoryTransferMgr");
                // A lookup returns null when the session has no such service. Only the control
                // point mediator, the ToolExecMediator and, in one case, the config bit checker
                // are checked below; the others go to RITool as they are.
                TargetMemoryTransferMgr TMgr = RISession.getLookup().lookup(TargetMemoryTransferMgr.class);

                MPLABLogger.mplog.fine("Before creating ControlPointMediator");
                Mediator = RISession.getLookup().lookup(ControlPointMediator.class);

                MPLABLogger.mplog.fine("Before creating MemoryModel");
                // The emulation and peripheral memories are fetched as MemoryModel so that their
                // physical memories can be handed to the resource assembler later.
                MemoryModel Mem = (MemoryModel) RISession.getLookup().lookup(EmulationMemory.class);
                MemoryModel PeriphMem = (MemoryModel) RISession.getLookup().lookup(PeripheralMemory.class);

                MPLABLogger.mplog.fine("Before creating ToolExecMediator");
                ToolExecMediator Tem = RISession.getLookup().lookup(ToolExecMediator.class);

                MPLABLogger.mplog.fine("Before creating RemapMediator");
                RemapMediator rm = RISession.getLookup().lookup(RemapMediator.class);

                MPLABLogger.mplog.fine("Before creating MessageMediator");
                // The message mediator comes from the global lookup, not from the session.
                MessageMediator MessageMed = Lookup.getDefault().lookup(MessageMediator.class);
                

                MPLABLogger.mplog.fine("Before creating freezeMediator");
                FreezeMediatorInterface FreezeMed = RISession.getLookup().lookup(FreezeMediatorInterface.class);

                MPLABLogger.mplog.fine("Before creating UsedMemoryUtil");

                // A new UsedMemoryUtil is created on each Init and handed to RITool below.
                UsedMemoryUtil UsedUtil = new UsedMemoryUtil(RISession);
                CodeGuardMediatorInterface CGM = RISession.getLookup().lookup(CodeGuardMediatorInterface.class);
                ConfigBitsCheckerInterface CFI = RISession.getLookup().lookup(ConfigBitsCheckerInterface.class);
                ITranslator trnsltr = RISession.getLookup().lookup(ITranslator.class);

                try {
                    MPLABLogger.mplog.fine("Getting Messages");					
                    // Messages are set up before any check that can throw, because the catch
                    // blocks at the end report through them.
                    Messages = GetMessages();
                    
                    
                    MPLABLogger.mplog.fine("SettingLogger");	
                    Messages.SetRILogger(MPLABLogger.getLogger("MPLAB"));
                    Msgs = Messages;  // gives us a place to output error msgs if a later step fails
                    Msgs.SetMemos(MessageMed.getSuppressibleMessageMemo(),RISession.GetSuppressibleMessageMemo());
                } catch (FileNotFoundException Ex) {
                    // If the message strings cannot be found, Init returns false here before
                    // FailedInit is set, so the next SetHWTool call runs Init again.
                    return false;
                }

                if (MessageMed != null)
                    {
                    MPLABLogger.mplog.fine("Setting MessageMediator");
                    // The mediator is only wired into Msgs when the global lookup supplied one.
                    Msgs.SetMessageMediator(MessageMed);
                    }

                if (Mediator == null) {
                    MPLABLogger.mplog.fine("Null control point mediator");
                    // MAJOR exceptions carry the text that the RIExceptions catch block prints
                    // through GetMajorException.
                    throw new RIExceptions(Messages.GetString("FAILED_CREATEING_CP_MEDIATOR"), RIExceptions.Type.MAJOR); //No Control Point Mediator
                }

                xPIC pic = null;
                MPLABLogger.mplog.fine("Getting PIC");
                pic = RISession.GetDevice();
                if (pic == null) {
                    // The device name is formatted into the message, so the output shows which
                    // device could not be found.
                    String Error = String.format(Messages.GetString("FAILED_GETTING_DEVICE"), RISession.GetDeviceName());
                    RetVal = false;
                    throw new RIExceptions(Error, RIExceptions.Type.MAJOR);
                }
                // if a 32 bit Chicagoland like device, set the boolean to true (we want to just use our 16 bit Chicagoland commands with them)
                if (pic.hasFPU() && pic.getMemTraits().getCodeWordTraits().getWordSize() == 4)
                    {
                    ChicagolandDevice=true;
                    }

                // must create RIFamily *needs device name and family
                MPLABLogger.mplog.fine("Creating Family");
                // The family comes before the com object and the data base because both depend on
                // it: its maximum streaming data size sizes the com object, and Data.Init takes
                // the family.
                RIFamilyBase Family = CreateFamilyClass(pic.getSubFamily());
                int MaxSDSize = Family.GetMaxStreamingDataSize();


                // SetHWTool stores the tool before calling Init, so this check fails only when
                // Init runs without a tool.
                if (ComTool == null) {
                    MPLABLogger.mplog.fine("Null Com Tool");
                    throw new RIExceptions(Messages.GetString("FAILED_CREATING_COM"), RIExceptions.Type.MAJOR);
                }		
                MPLABLogger.mplog.fine("Before CreatCom");
                // CreateCom is overridable. Its result replaces any com object left from an
                // earlier Init.
                RICom = CreateCom(Messages, MaxSDSize);

                // The ToolExecMediator is required, because the data base and RITool both take it
                // below.
                if (Tem == null) {
                    MPLABLogger.mplog.fine("ToolExecMediator = null");
                    throw new RIExceptions(Messages.GetString("FAILED_2GET_TEM"), RIExceptions.Type.MAJOR);
                }
                // the ConfigBitsChecker can be null just in case there are no configuration memories
  
                if (CFI == null)  // IF there are no configuration bits, the allow the cfi to be null
                {
                    MPLABLogger.mplog.fine("ConfigBitschecker = null");
                    // A missing checker is an error only when the session has configuration bits.
                    // Without them, CFI stays null and is still passed to RITool.
                    if (RISession.getLookup().lookup(ConfigurationBits.class) != null) {
                        throw new RIExceptions(Messages.GetString("FAILED_2GET_CFGCHECKER"), RIExceptions.Type.MAJOR);
                    }
                }
                // must create RIData; must have family so that we can pull all the reset vector info etc.
                MPLABLogger.mplog.fine("Creating Database");
                RIData Data = CreateDatabase(pic.getSubFamily());
                // The program memory model is cast and stored as it is; when the session has none,
                // null is stored.
                Data.SetProgramMemory((MemoryModel) RISession.getLookup().lookup(ProgramMemory.class));

                // The header name is stored only when it is not empty. SetHeaderUse below tests
                // the same name to tell the tool whether a header is in use.
                if (!RISession.GetHeaderName().isEmpty())   // there is a header neccessary to run the part
                    Data.SetHeaderName(RISession.GetHeaderName());

                String BoardName;
                // For the plugin board name, both null and an empty name mean there is none.
                if ((BoardName = RISession.GetPluginBoardName()) != null && !BoardName.isEmpty())
                    Data.SetPluginBoardName(RISession.GetPluginBoardName());

                MPLABLogger.mplog.fine("Initing Family");
                // The data base is initialized with the family, the translator and the
                // ToolExecMediator before it reaches any other object.
                Data.Init(Family, trnsltr, Tem);

                MPLABLogger.mplog.fine("Setting Tool properties");
                // ToolData is assigned only after Data.Init has run, so BeginOperation and the
                // other refreshes never see a data base that is not yet initialized.
                ToolData = Data;
                ToolData.SetToolProperties(RISession.GetToolProperties());
                MPLABLogger.mplog.fine("Getting TEM");
                // Runs after Data.Init, so the data base is ready to record whether a program exec
                // exists.
                GetToolExecMediatorData(Tem, Data);
                
                // resource assembler with database *has cp mediator
                MPLABLogger.mplog.fine("Creating ResourceAssember");
                // The resource assembler gets the control point mediator and the initialized data
                // base.
                RRA = new RIResourceAssembler(Mediator, Data);
                PhysicalMemory PMem = null;
                PhysicalMemory PPeriph = null;
                // Either memory may be missing; the assembler then receives null for it.
                if (Mem != null)
                    PMem = Mem.GetPhysicalMemory();
                if (PeriphMem != null)
                    PPeriph = PeriphMem.GetPhysicalMemory();
                MPLABLogger.mplog.fine("ResourceAssembler: SetMemory()");
                RRA.SetMemory(PMem, PPeriph);

                MPLABLogger.mplog.fine("Creating commands");
                // The commands sit on top of RICom and pick up CommandPollInterval, which may have
                // been set before Init.
                RIDbgToolCommandInterface RC = CreateCommands(RICom, Messages);
                RICommands = RC;
                MPLABLogger.mplog.fine("Getting Base Tool");
                // GetBaseTool is the hook a subclass overrides to supply its own tool class; the
                // default builds an RIDbgToolBase.
                RITool = GetBaseTool(RC, Messages, RRA);
                // Must follow GetBaseTool, because it hands each memory to RITool.
                SetRIMemories();    // need to attach all of the memory objects to interface
                MPLABLogger.mplog.fine("RITool.SetFamilyObject()");
                RITool.SetFamilyObject(Family);
                MPLABLogger.mplog.fine("RITool.SetDataObejct()");
                RITool.SetRIDataObject(Data);
                MPLABLogger.mplog.fine("RITool.SetRemapMediator()");
                RITool.SetRemapMediator(rm);
                MPLABLogger.mplog.fine("RITool.SetMemoryTransferMgr()");
                RITool.SetMemoryTransferMgr(TMgr);
                MPLABLogger.mplog.fine("RITool.SetToolExecMediator()");
                RITool.SetToolExecMediator(Tem);
                MPLABLogger.mplog.fine("RITool.SetFreezeMediator() ");
                RITool.SetFreezeMediator(FreezeMed);
                MPLABLogger.mplog.fine("RITool.SetCodeGuardMediator() ");
                RITool.SetCodeGuardMediator(CGM);
                MPLABLogger.mplog.fine("RITool.SetMemUsedUtil() ");
                RITool.SetMemUsedUtil(UsedUtil);
                MPLABLogger.mplog.fine("RITool.SetConfigChecker");
                RITool.SetConfigChecker(CFI);
                RITool.SetTranslator(trnsltr);
                MPLABLogger.mplog.fine("RITool.SetStreamingDataInterface() ");
                RITool.SetStreamingDataInterface(RISession.getLookup().lookup(StreamingDataMediatorInterface.class));

                // Vatt is kept in a field for the address translation in submitRequest and in the
                // range read and write methods.
                Vatt = RISession.getLookup().lookup(VATT.class);
                RITool.SetVATT(RISession.getLookup().lookup(VATT.class));
                // tell the tool whether a header is in use

                if (RISession.GetHeaderName().isEmpty())
                    RITool.SetHeaderUse(false); // not using a header
                else
                    RITool.SetHeaderUse(true);

                // RITool is added as an observer only after all its mediators are set, so events
                // from the store and the trigger controller reach a fully wired tool.
                CtrlPntStore = Mediator.getControlPointStore();
                if (CtrlPntStore != null) {
                    CtrlPntStore.addObserver(RITool);
                }
                Mediator.getTriggerController().AddObserver(RITool);

                // This is the last step, so an exception anywhere above leaves the manager
                // uninitialized.
                Initialized = true;
                RetVal = true;

            }//if RISession not null
        } catch (RIExceptions RIEx) {
            // The text from GetMajorException is shown when present; otherwise the generic
            // database failure message is shown.
            String Message = RIEx.GetMajorException();
            if (Message != null) {
                Messages.OutputMessage(Message, false);
            } else {
                Messages.OutputMessage(Messages.GetString("CANT_CREATE_DATABASE"), false);
            }
        } catch (Exception Ex) {
            MPLABLogger.mplog.fine("Exception thrown");
            // Any other exception gets a fixed prefix on its message and is shown, followed by the
            // generic failure message.
            String ExStr = Ex.getMessage();
            ExStr = "RIExceptionHeader " + ExStr;
            if (ExStr != null) {
                Messages.OutputMessage(ExStr, false);
            }
            Messages.OutputMessage(Messages.GetString("CANT_CREATE_DATABASE"), false);
            RetVal = false;
        }
        // Any failure, a null session included, marks FailedInit, so SetHWTool stops calling Init.
        if (!RetVal)
           FailedInit = true;

        MPLABLogger.mplog.fine("Exit RIDbgToolManager.Init()");
        
        return RetVal;
    }

    // override this for new additions
    protected RIDbgToolBase GetBaseTool(RIDbgToolCommandInterface Commands, RIMessagesInterface Msgs, RIResourceAssemblerInterface ResAssm) {
        // The default tool is an RIDbgToolBase built on the given commands, messages and resource
        // assembler.
        return new RIDbgToolBase(Commands, Msgs, ResAssm);
    }

    protected RIMessagesInterface GetMessages() throws FileNotFoundException {

        // The argument is the resource path of the message strings. A FileNotFoundException from
        // RIMessages ends Init early with false.
        return new RIMessages("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");

    }

    

    /**
     * Called at the start of a tool operation.
     *
     * @return false if their is an issue with RI, such as a connecting or
     * disconnected state (or busy, if CheckForBusy is set)
     */
    boolean BeginOperation(boolean CheckForBusy) {
        // Starts true and drops to false when the tool is still connecting, is not connected, or,
        // when asked, is busy. For example, a connected but busy tool fails BeginOperation(true)
        // but passes BeginOperation(false), the form HaltTarget uses.
        boolean RetVal = true;
        if ((RITool.IsToolConnecting())  // connecting is a state
                || (!RITool.IsToolConnected())) {
            RetVal = false;
        }
        if (CheckForBusy && RITool.IsToolBusy())  // don't check busy if when trying to stop things
        {
            RetVal = false;
        }
        // it is possible that the ToolData is not initialized by the time you come here
        if (RetVal && ToolData != null)
        {
            // Each passing check pushes the session's current tool properties into the data base,
            // so settings changed since the last operation apply to this one.
            ToolData.SetToolProperties(RISession.GetToolProperties());
        }
        return RetVal;

    }

    // The body is empty, so any tool passes this check without an exception.
    @Override
    public void CheckCommTool(MPLABCommTool tool) throws DebugException
        {
        }

    
    /* ***********************************************************************************
     * SetHWTool: Sets the communication tool. On the first call the manager is
     * initialized; afterwards a non-null tool is connected to the com object, and a
     * null tool unloads/disconnects the tool and detaches the observers.
     */
    public void SetHWTool(MPLABCommTool Tool) {
        MPLABLogger.mplog.fine("Enter: REAL ICE SetHWTool");
         if (Tool ==null)
             MPLABLogger.mplog.fine("REAL ICE SetHWTool: tool = null");

        try {
            // Re-entry is only reported, not blocked. The three frames above this method are
            // logged, indexes 2 to 4 because index 0 is getStackTrace and index 1 is SetHWTool. An
            // error message is then shown and the call carries on.
            if (SettingHWTool) {
                MPLABLogger.mplog.fine("!!!!!!!!!!!!!!!!!!!!!SetHWTool entered while already executing!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                // log who called while another call is still executing
                String message = "FuncName() Call Stack History: \n";
                for (int i=2; i<5; i++) {
                    StackTraceElement theCaller = Thread.currentThread().getStackTrace()[i];
                    if (theCaller != null) {
                        String caller = "Called from: " + theCaller.getClassName();
                        if (caller != null) {
                            if (!caller.isEmpty())
                                MPLABLogger.mplog.fine(message + caller + "\n");
                        }
                    }
                }
                // A fresh messages object is built here because Msgs may not exist yet. If it
                // cannot be created, the stack trace is printed and no message appears.
                RIMessagesInterface Msg = null;
                try {
                    Msg = GetMessages();
                } catch (FileNotFoundException e) {
                    Exceptions.printStackTrace(e);
                }
                if (Msg != null) {
                    Msg.OutputErrorMessage(Msg.GetString("LOAD_UNLOAD_ERROR"), true);
                }
            }
            SettingHWTool = true;

            // ComTool is replaced before Init runs, so Init's null check and CreateCom see the new
            // tool.
            ComTool = Tool;
            // Init runs only while the manager is neither initialized nor marked failed. For
            // example, a first call with a tool runs Init, and a later call with null takes the
            // unload path below.
            if (!Initialized && !FailedInit) {
                Init();
            } else
                {
                    // When the tool exists and is not connecting, a null tool unloads it in the
                    // order PreUnload, Disconnect, Unload and clears Initialized, so the next
                    // non-null call runs Init again. A non-null tool only reconnects the com
                    // object.
                    if (RITool != null && !RITool.IsToolConnecting()) {
                        if (Tool == null) {
                            RITool.PreUnload();
                            RICom.Disconnect();
                            RITool.Unload();
                            Initialized = false;
                        } else {
                            RICom.Connect(Tool);
                        }
                    } else if (Tool == null && RICom != null)    // no tool selected and RITool not created
                        {
                            // Without a built tool, or while it is still connecting, a null tool
                            // only disconnects the com object.
                            RICom.Disconnect();
                        }
                    // For any null tool, the observers are removed and the store and mediator
                    // fields cleared. This also happens when the tool was connecting and so was
                    // not unloaded.
                    if (Tool == null) {
                        if (CtrlPntStore != null) {
                            CtrlPntStore.removeObserver(RITool);
                            CtrlPntStore = null;
                        }
                        if (Mediator != null) {
                            Mediator.getTriggerController().RemoveObserver(RITool);
                            Mediator = null;
                        }
                   }
            }

        } finally {
            // Cleared in finally, so an exception from Init or the unload steps does not leave the
            // flag set.
            SettingHWTool = false;
            MPLABLogger.mplog.fine("Exit: REAL ICE SetHWTool");
        }
    } // end SetHWTool

    /* *****************************************************************************
     * ConnectToTool(): This forces the tool to connect to the IDE.
     */
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException {
        // A live connect is handled exactly like a plain debugger connection.
        if (type.equals(Debugger.CONNECTION_TYPE.DEBUGGER_LIVE_CONNECT))
            type= Debugger.CONNECTION_TYPE.DEBUGGER;
        // A connect before Init fails here with a message, before any mode is set on RITool.
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("CONNECT_FAILED_NOT_INITIALIZED"), false);
            return false;
        }
        MPLABLogger.mplog.fine("Enter ConnectToTool");
        boolean RetVal = false;

        // Programmer To Go is not supported for these algorithm types
        if ((type == Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO) &&
            ((ToolData.GetRequiredAgorithmType() == 17) ||
             (ToolData.GetRequiredAgorithmType() == 19) ||
             (ToolData.GetRequiredAgorithmType() == 21)))
            {
            // For a program-to-go connection whose required algorithm type is 17, 19 or 21, the
            // tool window is raised and an empty message written. After a one second pause, the
            // error is shown and thrown, and no connection is attempted.
            Msgs.RaiseToolWindow();
            // sleep so that raise window command has time to complete
            try
                {
                Msgs.OutputStandardMessage("", false);
                Thread.sleep(1000);
                }
            catch (InterruptedException ex){Exceptions.printStackTrace(ex);}
            
            Msgs.OutputErrorMessage("The Programmer To Go operation is not currently supported for the selected device", false);
                 
            
            throw new MDBCommonToolException("The Programmer To Go operation is not currently supported for the selected device", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
            }
            
        
        // QUICK is rewritten to UPDATE after production programming is turned on, so the check
        // just below leaves that setting alone.
        if (type == Debugger.CONNECTION_TYPE.QUICK)
           {
           RITool.SetProductionProgrammer(true);
           type= Debugger.CONNECTION_TYPE.UPDATE;    // do the same stuff as update
           }

        // For every type except UPDATE, the production programmer flag follows the type:
        // PROGRAMMER turns it on, and DEBUGGER or SELF_TEST turn it off.
        if (type != Debugger.CONNECTION_TYPE.UPDATE) // don't update it if this is an update
            RITool.SetProductionProgrammer((type == Debugger.CONNECTION_TYPE.PROGRAMMER) || (type == Debugger.CONNECTION_TYPE.QUICK));

        // Program-to-go mode is set on every connect, so the next ordinary connect clears an
        // earlier program-to-go setting.
        if (type == Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO){
            RITool.SetProductionProgrammer(true);       //If you are going for PTG, you need to be in Programmer mode
            RITool.ConnectInProgrammerToGoMode(true);
        }else
            RITool.ConnectInProgrammerToGoMode(false);
            
        
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("CONNECT_FAILED_NOT_INITIALIZED"), false);
        } else {
            if (RITool == null)
                {
                MPLABLogger.mplog.fine("RITool equals null");
                }
            else 
                {
                // Connecting does not go through BeginOperation, so the tool properties are
                // refreshed here before the connect.
                if (ToolData != null)
                    ToolData.SetToolProperties(RISession.GetToolProperties());
                // SELF_TEST takes the abbreviated connect; any other type at this point takes the
                // full Connect.
                if ((type != Debugger.CONNECTION_TYPE.QUICK) && (type != Debugger.CONNECTION_TYPE.SELF_TEST))
                    {
                    RetVal = RITool.Connect();      
                    }   
                 else
                     {
                    RetVal = RITool.AbbreviatedConnect();
                     }
                }
        }
        MPLABLogger.mplog.fine("Exit ConnectToTool" + RetVal);
        return RetVal;
    }

    /* *********************************************************************************************
     * ProgramTarget(): This method programs the target.  On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE. If the tool is not ready, PROGRAM_DONE is notified.
     */
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) throws MDBCommonToolException {
        // Returns RITool's result when the manager is initialized and BeginOperation(true) passes;
        // otherwise it returns false.
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("PROGRAM_FAILED_NOT_INITIALIZED"), false);
        } else {
            if (BeginOperation(true)) {
                // Program-to-go mode on the tool follows the operation on every call, so ordinary
                // programming clears it.
                if(op == Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO)
                    RITool.SetProgrammerToGoMode(true);
                else
                    RITool.SetProgrammerToGoMode(false);
                RetVal = RITool.ProgramDevice2();
            } else {
                // When the tool is not ready, observers still receive PROGRAM_DONE and the method
                // returns false.
                Notify(ToolEvent.EVENTS.PROGRAM_DONE);
            }

        }
        return RetVal;
    }

    /* *********************************************************************************************
     * HoldTargetInReset(): This method forces MCLR to be held. Throws if the tool is not ready
     * or the operation fails.
     */
    public synchronized void HoldTargetInReset() throws MDBCommonToolException
        {
        // When not initialized, this only prints a message and returns normally. A tool that is
        // not ready, or a failed HoldMCLR, throws instead.
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("HOLDMCLR_FAILED_NOT_INITIALIZED"), false);
        } else {
            if (!BeginOperation(true)) {
                throw (new MDBCommonToolException());
            } else {
                if (!RITool.HoldMCLR()) {
                    throw (new MDBCommonToolException());
                }
            }
        }
    }

    /* *********************************************************************************************
     * ReleaseTargetFromReset(): This method forces MCLR to be released. Throws if the tool is not
     * ready or the operation fails.
     */

    public synchronized void ReleaseTargetFromReset() throws MDBCommonToolException
        {
        // Same rules as HoldTargetInReset, with ReleaseMCLR.
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("RELEASEMCLR_FAILED_NOT_INITIALIZED"), false);
        } else {
            if (!BeginOperation(true)) {
                throw (new MDBCommonToolException());
            } else {
                if (!RITool.ReleaseMCLR()) {
                    throw (new MDBCommonToolException());
                }
            }
        }
    }
    



    /* *********************************************************************************************
     * ReadTarget(): This method reads the target's memory.  On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */
    public boolean ReadTarget() throws MDBCommonToolException {
        // Like the other target operations below, the result stays false when the manager is not
        // initialized, in which case a message is printed, or when BeginOperation(true) fails.
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("READ_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            RetVal = RITool.ReadDevice(null, false, false);
        }
        return RetVal;
    }

    /* *********************************************************************************************
     * RunTarget(): This method starts the execution of the target.  On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */
    public boolean RunTarget() throws MDBCommonToolException {
        boolean RetVal = false;

        // The mediator is looked up fresh from the session, and toTarget runs before the
        // Initialized check, so control points are sent to the target even when the run is then
        // refused.
        ControlPointMediator Mediator =
                RISession.getLookup().lookup(ControlPointMediator.class);
        Mediator.toTarget();

        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("RUN_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            RetVal = RITool.Run();
        }
        return RetVal;
    }
    
    /* *********************************************************************************************
     * SingleStepTarget() : This method single steps the target.  On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */

    public boolean SingleStepTarget() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("STEP_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            RetVal = RITool.SingleStep();
        }
        return RetVal;
    }

    /* *********************************************************************************************
     * Begin fast step: Set up the fast step.
     */
    public boolean BeginFastOp() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("STEP_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            // BeginFastOp checks connection and busy state once. FastStep and EndFastOp below skip
            // BeginOperation and only need Initialized.
            RetVal = RITool.BeginFastStep();
        }
        return RetVal;
    }

    /* *********************************************************************************************
     * Fast step: Perform one step of a fast step operation.
     */
    public boolean FastStep() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("STEP_FAILED_NOT_INITIALIZED"), false);
        } else {
            // Each fast step is a plain single step on the tool.
            RetVal = RITool.SingleStep();
        }
        return RetVal;
    }

    /* *********************************************************************************************
     * End fast step: Finish the fast step operation.
     */
    public boolean EndFastOp() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("END_FASTOP_FAILED_NOT_INITED"), false);
        } else {
            RetVal = RITool.EndFastStep();
        }
        return RetVal;
    }

    /* *********************************************************************************************
     * VerifyTarget(): This method causes a verify of the devices memory to the hex files memory.
     * On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */
    public boolean VerifyTarget() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("ERASE_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            // Returns RITool's verify result, or false when the manager is not initialized or not
            // ready.
            RetVal = RITool.VerifyDevice();
        }
        return RetVal;
    }

    /* ************************************************************************************************
     * EraseTarget(): This method causes a bulk erase of the device.  On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */
    public boolean EraseTarget() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("ERASE_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            RetVal = RITool.BulkEraseDevice();
        }
        return RetVal;

    }

    /* ************************************************************************************************
     * BlankCheckTarget(): This method causes the tool to verify that the device memory is blank.
     * On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("ERASE_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            // devices supporting the dual partition feature use the single partition blank check
            if (ToolData.SupportsDualPanel())
                RetVal = RITool.BlankCheckSinglePartition();
            else
                RetVal = RITool.BlankCheckDevice();
        }
        return RetVal;

    }

    /* ********************************************************************************************
     * HaltTarget(): This method halts the execution of the devices code.
     * On success true will be returned. Failure returns false.
     */
    public boolean HaltTarget() throws MDBCommonToolException {
        boolean RetVal = false;

        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("HALT_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(false)) {
            // Busy is not checked, so a halt can go through while another operation keeps the tool
            // busy.
            RetVal = RITool.Halt();
        }
        return RetVal;

    }

    /* *********************************************************************************************
     * ResetTarget(): This method resets the target device.  On success true will be returned.
     * Failure returns false.  Before the method can be called successfully, the tool must
     * already be connected to the IDE.
     */
    public boolean ResetTarget() throws MDBCommonToolException {
        boolean RetVal = false;
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("RESET_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            RetVal = RITool.ResetDevice();
        }
        return RetVal;

    }

    /* ***********************************************************************************************
     * ReadTargetMemory(): Reads a portion of the memory type given by memtype into data.
     * @param memtype
     * @param address
     * @param size
     * @param data
     * @return the number of bytes read in
     * @throws MDBCommonToolException
     */
    public synchronized long ReadTargetMemory(MEMTYPE memtype, long address, long size, byte data[]) throws MDBCommonToolException {
        // The count is all or nothing: size when DebugReadFromTarget succeeds, 0 otherwise. For
        // example, FILE_REGISTERS with size 16 gives 16 on success.
        long BytesRead = 0;
        Class Type = null;
        // CONFIG_MEMORY has its own test. The chain after it does not change Type for that value,
        // so such reads use ConfigurationBits.
        if (memtype == MEMTYPE.CONFIG_MEMORY) {
            Type = ConfigurationBits.class;
        }
        if (memtype == MEMTYPE.FILE_REGISTERS) {
            Type = FileRegisters.class;
        } else if (memtype == MEMTYPE.PERIPHERAL_MEMORY) {
            Type = PeripheralMemory.class;
        } else if (memtype == MEMTYPE.NMMR) {
            Type = NMMR.class;
        } else if (memtype == MEMTYPE.STACK_MEMORY) {
            Type = Stack.class;
        }

        // Any other memory type leaves Type null, and 0 is returned without touching the tool.
        if (Type != null) {
            if (BeginOperation(true)) {
                if (RITool.DebugReadFromTarget(Type, address, size, data))
                {
                    BytesRead = size;
                }
           }
        }
        return BytesRead;
    }

    /* *****************************************************************************************
     * WriteTargetMemory(): Writes a portion of memory of the type given by memtype.
     * While the tool is running, file register writes are queued as run time writes and
     * this waits for their completion.
     */
    public synchronized long WriteTargetMemory(MEMTYPE memtype, long address, long Size, byte data[]) throws MDBCommonToolException {
        // Returns Size or 0, like ReadTargetMemory. Which path runs depends on whether the tool
        // reports that it is running.
        long BytesWritten = 0;
        Class Type = null;
        ArrayList<RIDataRequest> Reqs = new ArrayList<>();
        // if the tool is running you need to add a run time write request.
        if (RITool.IsToolRunning()) {
            if (memtype == MEMTYPE.FILE_REGISTERS) {
                Reqs.add(new RIDataRequest(FileRegisters.class, address, Size, data));
                // The flag and the event are reset before queuing, so a signal left over from an
                // earlier write cannot count for this one.
                RunTimeWriteSuccess = false;
                RunTimeWriteEvent.ResetEvent();
                // Only an add result of 1 means the write was queued. The wait then ends on
                // Callback's RTRSuccess or RTRFailure, or at the 4000 timeout. For example, Size 2
                // with RTRSuccess in time returns 2, while a timeout or RTRFailure returns 0.
                if (RITool.AddDMAWrites(Reqs, this) == 1) {
                    if (RunTimeWriteEvent.WaitForSingleObject(4000, true) && RunTimeWriteSuccess) {
                        BytesWritten = Size;
                    }
                }
            }
        } else   // Not a run time write
        {
            // With the tool not running, FILE_REGISTERS, PERIPHERAL_MEMORY and NMMR map to their
            // memory classes, and only this path runs BeginOperation.
            if (memtype == MEMTYPE.FILE_REGISTERS) {
                Type = FileRegisters.class;
            } else if (memtype == MEMTYPE.PERIPHERAL_MEMORY) {
                Type = PeripheralMemory.class;
            } else if (memtype == MEMTYPE.NMMR) {
                Type = NMMR.class;
            }
            if (BeginOperation(true)) {
                if (RITool.DebugWriteToTarget(Type, address, Size, data))
                {
                    BytesWritten = Size;
                }
            }
        }
        return BytesWritten;
    }

    /* ********************************************************************************************
     * GetPC(): This method gets the value of the PC register from the device. On success this method
     * returns a value of 0 or greater.  On error it returns -1.
     */
    public long GetPC() throws MDBCommonToolException {
        // -1 marks failure, whether because the manager is not initialized or because
        // BeginOperation fails.
        long RetVal = -1;

        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("GETPC_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
            RetVal = RITool.GetPC(false);
        }
        return RetVal;

    }

    /* *********************************************************************************************
     *
     * abort: This method tells the tool to terminate what ever operation is being performed
     *
     */
    public void Abort() throws MDBCommonToolException
        {
        // No Initialized or BeginOperation check is made, so an abort reaches the tool even while
        // it is busy.
        RITool.AbortOperation();
        }


    // Synchronized like the memory methods. Null means there is no tool, not a count of zero.
    public synchronized Long GetStopwatchValue(){
        Long RetVal = null;
        if(RITool != null){
            RetVal = RITool.GetStopwatchCount();
            
        }
        return RetVal;
    }

    /* ************************************************************************************************
     *
     * SupportsDebugModeRead(): Returns whether the tool can read while in debug mode.
     *
     */
    public boolean SupportsDebugModeRead() {
        // Any exception from the tool is treated as no support for debug reads.
        try {
            if (RITool == null)
                return false;
            return RITool.CanDoDebugRead();
        } catch (Exception Ex) {
            return false;
        }
    }

    /* **********************************************************************************************
     * Returns the environment info of the tool, or null if there is no tool or it is busy
     */
    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        // Null is returned both when there is no tool and while it is busy, and also when the tool
        // throws MDBCommonToolException.
        try {
            Collection<Debugger.ProjectStatusInfo> Info;
            if (RITool == null || RITool.IsToolBusy())
               return null;
            else
               Info = RITool.GetEnvironmentInfo();
            return Info;
        } catch (MDBCommonToolException MDBEx) {
            return null;
        }
    }

    public void SetPC(long address) throws MDBCommonToolException {
        // There is no Initialized check, and nothing reports the outcome: when the tool is not
        // ready, the PC is silently left unchanged.
        if (BeginOperation(true)) {
            RITool.SetTargetPC(address);
        }
    }

    public void TestTool(){
        // Runs the self-test with no Initialized or BeginOperation check.
        RITool.RunSelfTestBoard();
    }
    

    
    public long GetPreviousPC()
    {
        // Long.MAX_VALUE is returned before Init instead of asking the tool.
        if (Initialized)
            return RITool.GetPreviousPC();
        else
            return Long.MAX_VALUE;
    }

    
    // 'Set' all memories possible for the device
    
    protected void SetRIMemories()
    {
    // Each memory type is looked up in the session and, when present, its physical memory is
    // handed to RITool. Missing types are skipped, so the set depends on what the session holds.
    MemoryModel Mem;
			
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(ProgramMemory.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(ConfigurationBits.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(BootMemory.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(FileRegisters.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(PeripheralMemory.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(NMMR.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					                
			if ((Mem = (MemoryModel) RISession.getLookup().lookup(UserID.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					                
            if ((Mem = (MemoryModel) RISession.getLookup().lookup(EEData.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					
			if ((Mem = (MemoryModel) RISession.getLookup().lookup(FlashData.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					                
			if ((Mem = (MemoryModel) RISession.getLookup().lookup(EmulationMemory.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
			
			if ((Mem = (MemoryModel) RISession.getLookup().lookup(TestMemory.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					                
			if ((Mem = (MemoryModel) RISession.getLookup().lookup(Stack.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
			
			if ((Mem = (MemoryModel) RISession.getLookup().lookup(DataFlash.class)) != null)
					RITool.SetMemory(Mem.GetPhysicalMemory());
					                
    }
    
    @Override
    public int submitRequest(int tag, int Stream, int resource,long address, int count, DataConsumerInterface consumer, int Connection)
    {
        // -20 is the result for any resource other than 3. Streaming is enabled on the tool, and
        // the stream type is recorded for process, before the resource is examined, so every
        // request does both.
        int RetVal = -20;
         TraceStreamType = Stream;
         
         RITool.EnableStreamingData(consumer, Connection, Stream); 
         
         // only DMA reads (resource 3) are supported
            if (resource == 3)
            {
                // convert from virtual to physical
                address = Vatt.GetPhysicalAddress(address);
                // Keeps only the low 32 bits of the translated address; for example, 0x1A0001000
                // becomes 0xA0001000.
                address = address & 0x0ffffffffl;  // TODO needed?
                // A refused read returns -9 and an accepted one returns 0. The tag is what
                // removeRequest later uses to drop the read.
                if (!RRA.AddDMARead(tag,address, count, consumer))  
                    RetVal = -9;
                else 
                    RetVal = 0;
                
            }
        return RetVal;
    }

    @Override
    public int submitRequest(int tag, int stream, int resource,DataConsumerInterface consumer, int Connection)
    {
        // Delegates with address 0 and count 0, so for resource 3 the translated address 0 is
        // queued with a count of 0.
        return submitRequest(tag, stream, resource,0,0,consumer,Connection);
    }
    
    
    @Override
    public int removeRequest(int tag)
    {
        
        // Always reports 0, whatever RRA does and even when RRA is null.
        int RetVal = 0;
        if (RRA != null)
           RRA.RemoveDMARead(tag);
        
        return RetVal;
        
    }
    
    @Override
    public int removeAllRequests()
    {
        // A constant -4 on every call; nothing is removed.
        return -4;
    }
    
    
    
    @Override
    public int setLimits(int stream,int resource, int Connection, Object limits)
    {
        // Only resource 3 is handled. limits must then be a ProviderLimits, and its current poll
        // time becomes the tool's DMA read poll interval; any other resource returns -4.
        int RetVal = -4; // assume failure
        if (resource == 3)
            {
            ProviderLimits Limits = (ProviderLimits)limits;
            RITool.SetDMAReadPollInterval(Limits.cCurrentPollTime);
            RetVal = 0;
            }
        return RetVal;
    }
    
    @Override
    public Object getLimits(int stream, int resource , int Connection)
        {
        // Returns the ProvLimits field, whose values are all zero, for resource 3 and null for any
        // other resource.
        if (resource == 3)
        {
          return (Object)ProvLimits;
        }
        return null;
        }

    
    
    // processSelect is ignored; the answer depends only on the stream type recorded by the last
    // submitRequest.
    @Override
    public boolean process(int processSelect)
        {
        
        // reports whether the current trace stream type is a streaming data type
        if ((TraceStreamType == 3)
                ||(TraceStreamType == 8))
           return true;
        else 
           return false;
        }
    
    
    
    @Override
    public int sendDataToTarget(int stream,int resource, int connection, byte[] data, int count) 
        {
        // Resource 2 is queued as app-in data, with -9 when the tool refuses it. Every other
        // resource returns 0 without sending anything.
        int RetVal= 0;
        switch(resource)
            {
            case 2:
                    if (!RITool.AddAppInRequest(data, count))
                        RetVal= -9;
                break;
            default:
                break;
            }
        return RetVal;
        
        }

    @Override
    public int readMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRanges, MemoryRangeAccessCompletionInterface completionHandler) 
        {
        // -18 is returned when no tool exists.
        int RetVal=-18;
        
        if (RITool != null)
            {
            ArrayList<RIDataRequest> Reqs = new ArrayList<>(memoryRanges.size());

            
            // Each range becomes one request, in the same order. Virtual addresses go through the
            // VATT, and physical ones are used unchanged.
            for(MemoryRangeAccessor MRA: memoryRanges)
                {
                long Addr=MRA.getAddress();	
                
                if (MRA.getMemoryReference() ==  MemoryRangeAccessor.eMemoryReference.MRA_MEMORY_REFERENCE_VIRTUAL)
                    {
                    Addr = Vatt.GetPhysicalAddress(Addr);
                    }
                RIDataRequest Req;
                Reqs.add(Req = new RIDataRequest(MRA.getMemoryType(), Addr, MRA.getLength(), MRA.getDataBuffer()));
                }
            int Val;
            // Return 1 means the reads are queued, 0 maps to -9, and anything else maps to -18;
            // ranges and handler are stored before queuing, for Callback to finish, and the
            // previous ones are restored on failure.
            Collection<MemoryRangeAccessor> PrevReads = OneTimeDMAReads;
            MemoryRangeAccessCompletionInterface PrevReadCallback = OneTimeDMAReadCallback;
            OneTimeDMAReads = memoryRanges;
            OneTimeDMAReadCallback=completionHandler;
            if ((Val = RITool.SetupOneTimeDMAReads(Reqs, this)) == 1)
                {	
                RetVal=0;
                }
            else if (Val == 0)
                RetVal = -9;
            else 
                RetVal = -18;
            if (RetVal != 0)
                {
                OneTimeDMAReads = PrevReads;
                OneTimeDMAReadCallback = PrevReadCallback;
                }
            }
        return RetVal;
            
        
    }

    @Override
    public int writeMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRanges, MemoryRangeAccessCompletionInterface completionHandler) 
        {
        // Follows the same pattern as readMemoryOnTarget, with AddDMAWrites and the DMAWrites
        // pair; it returns -18 when no tool exists.
        int RetVal=-18;
        ArrayList<RIDataRequest> Reqs = new ArrayList<>();

        if (RITool != null)
            {
            for(MemoryRangeAccessor MRA: memoryRanges)
                {
                long Addr=MRA.getAddress();	
                
                if (MRA.getMemoryReference() ==  MemoryRangeAccessor.eMemoryReference.MRA_MEMORY_REFERENCE_VIRTUAL)
                    {
                    Addr = Vatt.GetPhysicalAddress(Addr);
                    }
                Reqs.add(new RIDataRequest(MRA.getMemoryType(), Addr, MRA.getLength(), MRA.getDataBuffer()));
                }
            int Val;
            // The new ranges and handler are stored before queuing so Callback can find them when
            // the writes finish. If the add fails, the previous pair is put back, so an earlier
            // pending write keeps its handler.
            Collection<MemoryRangeAccessor> PrevWrites = DMAWrites;
            MemoryRangeAccessCompletionInterface PrevWriteCallback = DMAWritesCallback;
            DMAWrites = memoryRanges;
            DMAWritesCallback=completionHandler;
            // An add result of 1 gives 0, 0 gives -9, and anything else gives -18.
            if ((Val = RITool.AddDMAWrites(Reqs, this)) == 1)
                {	
                RetVal=0;
                }
            else if (Val == 0)
                RetVal = -9;
            else 
                RetVal = -18;
            if (RetVal != 0)
                {
                DMAWrites = PrevWrites;
                DMAWritesCallback = PrevWriteCallback;
                }
            }
            return RetVal;
            
        
    }

    
    @Override
    public int eventCause(int eventSelect) 
        {
        // Both branches return 0, so every eventSelect yields 0.
        if (eventSelect == 0)
            return 0;
        else
            return 0;
        }

    
    protected RIData CreateDatabase(FamilyDefinitions.SubFamily subFamily)
        {
        RIData Data = null;
        String DevName = RISession.GetDeviceName();

        // Uses the Msgs field, so it must run after Init has assigned it. The new data base is
        // also kept in TestData for GetDataBase.
        Data = new RIData(DevName, Msgs, RISession);

        TestData = Data;
        return Data;
        

    }

    public RIData GetDataBase() {
        return TestData;

    }

    // ************************************************************
    // Factory method to get correct Chip Family Object
    // ************************************************************
    protected RIFamilyBase CreateFamilyClass(FamilyDefinitions.SubFamily subFamily) throws RIExceptions {
        RIFamilyBase Family = null;

        // ChicagolandDevice takes priority over the sub-family. For the PIC32 and MEC
        // sub-families, a device name starting with "USB" selects MECUSBFamily; for example, a MEC
        // device with any other name gets RIMECFamily.
        if (ChicagolandDevice)
            Family = new RIChicagolandFamily();
        else if (subFamily == FamilyDefinitions.SubFamily.PIC32) {
            if (RISession.GetDeviceName().startsWith("USB")) {
                Family = new MECUSBFamily();
            } else {
                Family = new RIDaytonaFamily();
            }
        } else if (subFamily == FamilyDefinitions.SubFamily.PIC32MM) {
            Family = new RIPIC32MMFamily();
        }
        else if (subFamily == FamilyDefinitions.SubFamily.MEC){
            if (RISession.GetDeviceName().startsWith("USB"))
                Family = new MECUSBFamily();
            else Family = new RIMECFamily();
        }
        else if (subFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            Family = new RIPIC32MZFamily();
            }
        else if (subFamily == FamilyDefinitions.SubFamily.PIC32WK) {
            Family = new RIImolaFamily();
            }
        else if ((subFamily == FamilyDefinitions.SubFamily.DSPIC33LIGHT) || (subFamily == FamilyDefinitions.SubFamily.PIC24EP)) {
            Family = new DSPIC_Lightning_Family();
        } else if ((subFamily == FamilyDefinitions.SubFamily.DSPIC33) || (subFamily == FamilyDefinitions.SubFamily.PIC24F) || (subFamily == FamilyDefinitions.SubFamily.PIC24H) || (subFamily == FamilyDefinitions.SubFamily.PIC24F_EDS) || (subFamily == FamilyDefinitions.SubFamily.DSPIC30) || (subFamily == FamilyDefinitions.SubFamily.DSPIC30SMPS)) {
            Family = new PIC_24_33_Family();
        } else if (subFamily == FamilyDefinitions.SubFamily.PIC18) {
            Family = new PIC18F_Family();
        } else if ((subFamily == FamilyDefinitions.SubFamily.PIC18EGG) || (subFamily == FamilyDefinitions.SubFamily.PIC18J) || (subFamily == FamilyDefinitions.SubFamily.PIC18K)) {
            Family = new PIC18FEgg_Family();
        } else if (subFamily == FamilyDefinitions.SubFamily.Midrange) {
            Family = new Midrange_Family();
        } else if (subFamily == FamilyDefinitions.SubFamily.MidrangeEnh) {
            Family = new EnhancedMidrange_Family();
        } else if ((subFamily == FamilyDefinitions.SubFamily.Baseline) || (subFamily == FamilyDefinitions.SubFamily.BaselineEnh)) {
            Family = new Baseline_Family();
        } else if (subFamily == FamilyDefinitions.SubFamily.HCS) {
            // HCS uses the plain base family class.
            Family = new RIFamilyBase();
        } else {
            // Any other sub-family throws a MAJOR exception, which Init reports before marking
            // itself as failed.
            throw (new RIExceptions(Msgs.GetString("FAILED_CREATING_FAMILY"), RIExceptions.Type.MAJOR));
        }

        return Family;

    }

    protected RIDbgToolComInterface CreateCom(RIMessagesInterface Msgs, int Size) {
        // create a log queue in the project directory and pass it to the com object
            
        LogQueue lq = MplabLogQueueFactory.getProvider(Paths.get(MplabLogQueueFactory.getMPLABXProjectDirectory(RISession.GetDirectory()) + "/" + "debugtool.txt"));
        // Size is the family's maximum streaming data size passed in from Init. The com object
        // wraps ComTool as it stands at the time of the call.
        return new RIDbgToolCom(ComTool, Msgs, Size, lq);
    }

    protected RIDbgToolCommandInterface CreateCommands(RIDbgToolComInterface ComInterface, RIMessagesInterface Messages) {
        RIDbgToolCommands RTC = new RIDbgToolCommands(ComInterface, Messages);
        // Applies CommandPollInterval, so a value set through SetCommandResponsePollInterval
        // before the commands existed takes effect here.
        RTC.SetCommandResponsePollInterval(CommandPollInterval);
        return RTC;
    }

    // Records whether the ToolExecMediator has a program exec
    protected void GetToolExecMediatorData(ToolExecMediator Tem, RIDataInterface Data) throws RIExceptions {
        long DbgExecAddr = 0;
        Data.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST);
        Data.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_TEST);
        Class MemType = ProgramMemory.class;
        try {
            // A non-null load record, collapsed from the program exec load, makes the data base
            // record a program exec. A null record or a TEMException records none.
            LoadRecord LR = Tem.CollapseLoadRecords(Tem.LoadProgramExec());
            if (LR != null)
                Data.SetHasPgmExec(true);
            else 
                Data.SetHasPgmExec(false);
        } catch (TEMException TEx) {
            Data.SetHasPgmExec(false);
        }
    }

    // ****************** Just here for testing ********************************//
    protected void SetDataCapture(ControlPointMediator CPM) {
        // Builds one enabled data breakpoint with data capture on writes at 0x850, then commits
        // and releases the writable store.
        WritableControlPointStore WCPS = CPM.getWritableControlPointStore();
        WritableControlPoint CP = WCPS.getNewControlPoint();
        CP.setBreakAddress(0x850);
        CP.setBreakType(ControlPoint.BreakType.DATA);
        CP.setDataCapture(true);
        CP.setAccessType(ControlPoint.AccessType.WRITE);
        CP.setEnabled(true);
        CPM.commitAndReleaseWritableControlPointStore(WCPS);
    }

    // Expects the store to already hold control points at index 0 and 1. It chains them as stages
    // 0 and 1 of a latch-and-combiner on a new control point.
    protected void TestCombiners(ControlPointMediator CP) {
        WritableControlPointStore WCPS = CP.getWritableControlPointStore();
        ControlPoint CP1;
        ControlPoint CP2;
        CP1 = WCPS.getControlPoint(0);
        CP2 = WCPS.getControlPoint(1);

        WritableControlPoint CombinerCP = WCPS.getNewControlPoint();
        Combiner LatComb = CombinerCP.getNewLatchAndCombiner("Lat 1");
        LatComb.addStage(0, CP1);
        LatComb.addStage(1, CP2);
        CombinerCP.setCombiner(LatComb, false);
        CombinerCP.setEnabled(true);
        CP.commitAndReleaseWritableControlPointStore(WCPS);

    }

    protected void CombinerExamples(ControlPointMediator Mediator) {

        // Every change follows the same cycle: get the writable store, change control points, then
        // commit and release. Here CP1 becomes a sequence of CP2 followed by CP3.
        WritableControlPointStore cpStore = Mediator.getWritableControlPointStore();
        WritableControlPoint CP1 = cpStore.getNewControlPoint();
        WritableControlPoint CP2 = cpStore.getNewControlPoint();
        WritableControlPoint CP3 = cpStore.getNewControlPoint();
           // Sequence of two control points
        Combiner CP1Comb = CP1.getNewSequenceCombiner("CP1");
        CP1Comb.addStage(0, CP2);
        CP1Comb.addStage(1, CP3);
        CP1.setCombiner(CP1Comb, false);
        CP1.setEnabled(true);
           Mediator.commitAndReleaseWritableControlPointStore(cpStore);

           // Move the first stage down
        // reacquire the cpStore
        cpStore = Mediator.getWritableControlPointStore();
        // reacquire the combiner needed
           CP1Comb = CP1.getCombiner();

        // Stage 0 is moved down, and the changed combiner is set on CP1 again before the commit.
        CP1Comb.MoveStagePositionDown(0);
        CP1.setCombiner(CP1Comb, false);

           Mediator.commitAndReleaseWritableControlPointStore(cpStore);


        
        // reacquire the cpStore
        cpStore = Mediator.getWritableControlPointStore();
           // get new control points to manipulate
        WritableControlPoint CP4 = cpStore.getNewControlPoint();
        WritableControlPoint CP5 = cpStore.getNewControlPoint();
        WritableControlPoint CP6 = cpStore.getNewControlPoint();
           // Sequence of three control points
        Combiner CP4Comb = CP4.getNewSequenceCombiner("CP4");
        // CP4's sequence takes CP5, CP6 and CP1 as stages 0, 1 and 2.
        CP4Comb.addStage(0, CP5);
        CP4Comb.addStage(1, CP6);
        CP4Comb.addStage(2, CP1);

           Mediator.commitAndReleaseWritableControlPointStore(cpStore);
           
        
        // reacquire the cpStore
        cpStore = Mediator.getWritableControlPointStore();
        // remove the combiner from CP1
        CP1.deleteCombiner();
        // CP1's combiner is deleted, and the change is committed in its own store cycle.
        Mediator.commitAndReleaseWritableControlPointStore(cpStore);

        
        // reacquire the cpStore
        cpStore = Mediator.getWritableControlPointStore();
        CP4Comb = CP4.getCombiner();

        // Set CP2 as the reset event of the first stage
        CP4Comb.SetStageResetEvent(0, CP2);
        // The changed combiner is stored back on CP4 before the commit.
        CP4.setCombiner(CP4Comb, false);
        
        Mediator.commitAndReleaseWritableControlPointStore(cpStore);

    }

    // Deletes the first software breakpoint found
    protected void RemoveSWBP() {
        // Software breakpoints are found with an anonymous query. Only the first one the iterator
        // yields is deleted, and the store is committed and released even when none was found.
        WritableControlPointStore WCPStore = TestMediator.getWritableControlPointStore();
        Collection<WritableControlPoint> WCP = WCPStore.queryWritable(new ControlPointQuery() {
            public boolean filter(ControlPoint cp) {
                return cp.getIsSoftwareBreakpoint();
            }
        });
        Iterator iterator = WCP.iterator();
        WritableControlPoint WP;
        if (iterator.hasNext()) {
            WP = (WritableControlPoint) iterator.next();
            WCPStore.deleteControlPoint(WP.getUUID());
        }

        TestMediator.commitAndReleaseWritableControlPointStore(WCPStore);

    }

    
    
    // Call back from RI to MDBCore modules
    // 1) OneTimeDMARead (when a one time read (non streaming) is done, callback is made here
    // 2) DMAWrite (when a non streaming DMA write is done)
    // 3) RTRSuccess/RTRFailure (result of a run time write)
    // 4) NotRunning (pending reads/writes are completed with a not running result)
    @Override
    public void Callback(Object object) {
        CallBackType Type = null;
        // Objects that are not a CallBackType are ignored.
        if (object instanceof CallBackType) {
            Type = (CallBackType) object;
            // NotRunning ends both pending operations at once: every range is marked
            // SD_RESULT_NOT_RUNNING, the handler is called, and the pair is cleared, so a later
            // completion for them finds no handler.
            if (Type == CallBackType.NotRunning) {
                if (OneTimeDMAReadCallback != null) {
                    for (MemoryRangeAccessor OTD : OneTimeDMAReads) {
                        OTD.setResult(StreamingDataEnums.eSDResult.SD_RESULT_NOT_RUNNING);
                    }
                    OneTimeDMAReadCallback.readComplete(OneTimeDMAReads);
                    OneTimeDMAReadCallback = null;
                    OneTimeDMAReads = null;
                }
                if (DMAWritesCallback != null) {
                    for (MemoryRangeAccessor OTD : DMAWrites) {
                        OTD.setResult(StreamingDataEnums.eSDResult.SD_RESULT_NOT_RUNNING);
                    }
                    DMAWritesCallback.writeComplete(DMAWrites);
                    DMAWritesCallback = null;
                    DMAWrites = null;
                }

            } else if (Type == CallBackType.OneTimeDMARead) {
                // The ranges go back as the tool filled them, and the pair is cleared even when no
                // handler was stored.
                if (OneTimeDMAReadCallback != null) {
                    OneTimeDMAReadCallback.readComplete(OneTimeDMAReads);
                }
                OneTimeDMAReadCallback = null;
                OneTimeDMAReads = null;
            } else if (Type == CallBackType.DMAWrite) {
                if (DMAWritesCallback != null) {
                    DMAWritesCallback.writeComplete(DMAWrites);
                }
                DMAWritesCallback = null;
                DMAWrites = null;
            } else if (Type == CallBackType.RTRFailure) {
                // The flag is set before the event is signalled, so the waiting WriteTargetMemory
                // reads the right outcome once it wakes.
                RunTimeWriteSuccess = false;
                RunTimeWriteEvent.SetEvent();
            } else if (Type == CallBackType.RTRSuccess) {
                RunTimeWriteSuccess = true;

                RunTimeWriteEvent.SetEvent();
            }
        }

    }
    
    
    @Override
    public void setClearBufferOnRun(boolean ClearBuffer) {
       // Has no effect until Init has built the data base.
       if (ToolData != null)
           ToolData.SetClearPowerMonBuffers(ClearBuffer);
    }

    @Override
    public boolean EnableTargetDebugOperation() throws MDBCommonToolException, UnsupportedOperationException {
        // Always returns false.
        return false;
        }

      @Override
    public String GetDeviceIDInfoOnTarget() throws MDBCommonToolException
        {
        // RetVal stays empty when the manager is not initialized or BeginOperation fails;
        // otherwise it is the tool's device ID and serial number text.
        String RetVal="";
        if (!Initialized) {
            Msgs.OutputMessage(Msgs.GetString("READ_FAILED_NOT_INITIALIZED"), false);
        } else if (BeginOperation(true)) {
        
        RetVal=RITool.GetDeviceIDAndSerialNum();
        }
        return RetVal;
        }

    @Override
    public Object GetToolManifest() throws MDBCommonToolException 
        {
        // Throws UnsupportedOperationException on every call.
        throw new UnsupportedOperationException("Not supported yet.");
        }

    //MultiCore Slave options
    @Override
    public void RegisterAbstractProjectOptions(Object options) 
        {
        // Other option types are ignored. For multi-core options, each pair's boolean is passed to
        // SetSlaveDebugBits in list order, and the string half is not used.
        if (options instanceof MultiCoreDeviceOptions)
            {
            List<Pair<String,Boolean>> Devices = ((MultiCoreDeviceOptions)options).getSlaveDebugOption();
            if (Devices != null && !Devices.isEmpty())
                {
                for(Pair<String,Boolean> p : Devices)
                    {
                    boolean InDebug = p.second();
                    RITool.SetSlaveDebugBits(InDebug);
                    }
                }
            }
        }
    
    
    // Used by RIDiagostics
    @Override
 public RIDbgToolCommandInterface GetCommandInterface()
     {
     // Null before Init. Callers get the same command layer that RITool was built on.
     return RICommands;
     }
    
    @Override
    public int SendCustomData(byte [] Buf, boolean ResumeStatusPolling) throws RIExceptions
        {
        // -1 when BeginOperation fails; otherwise RITool's result.
        int RetVal = -1;
        if (BeginOperation(true))
            {
            RetVal = RITool.SendCustomData(Buf, ResumeStatusPolling);
            }
        return RetVal;
         }
    
    
     @Override
    public int ReceiveCustomData(byte [] Buf, int Len, boolean ResumeStatusPolling) throws RIExceptions
        {
        // -1 when BeginOperation fails; otherwise RITool's result for reading Len bytes into Buf.
        int RetVal = -1;
        if (BeginOperation(true))
            {
            RetVal = RITool.ReceiveCustomData(Buf, Len, ResumeStatusPolling);
            }
            return RetVal;
        }
    
    @Override
    public void SetCommandResponsePollInterval(int Millis)
        {
        // When a command layer of the default type exists, the interval goes straight to it.
        // Otherwise it is stored, and CreateCommands applies it at the next Init; for example, 5
        // set before Init reaches the commands as 5.
        if(RICommands != null && RICommands instanceof RIDbgToolCommands)
            ((RIDbgToolCommands)RICommands).SetCommandResponsePollInterval(Millis);
        
        else
            CommandPollInterval = Millis;
        }

    @Override
    public boolean ReadTargetExplicit(MEMTYPE memtype, Optional<Long> address, Optional<Long> endAddress) throws MDBCommonToolException {
        // Throws UnsupportedOperationException on every call, as ProgramTargetExplicit below does.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean ProgramTargetExplicit(MEMTYPE memtype, Optional<Long> address, Optional<Long> endAddress) throws MDBCommonToolException {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    
    // Just used here for testing
    class TestThread implements Runnable
        {
        int Flag = 0;
        @Override
        public void run() {
            // Waits 5 seconds, then sends the four bytes 0x01 to 0x04 through AddAppInRequest
            // forever. It pauses 1 ms after each accepted send and retries at once after a refused
            // one.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            
            byte [] data = new byte[4];
            data[0] = 0x01;
            data[1] = 0x02;
            data[2] = 0x03;
            data[3] = 0x04;
            while (true)
                {
                if(RITool.AddAppInRequest(data, 4) ) {
                    Msgs.OutputStandardMessage("Sent 4 bytes", true);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else {
                    Msgs.OutputStandardMessage("!!!!!!!!!!!!!!!!!!!!!!!Failed to add App In request!!!!!!!!!!!!!!!!!!!!!", true);
                }
                }
        }
        
        
        }

    // readComplete throws on any call, and writeComplete only changes a local, so completions
    // handed to this class have no effect.
    class TestCompletionInterface implements MemoryRangeAccessCompletionInterface
        {

        @Override
        public void readComplete(Collection<MemoryRangeAccessor> memoryRanges) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void writeComplete(Collection<MemoryRangeAccessor> memoryRanges) {
            int jeff = 0;
            jeff++;
        }
        
        }

    
    // Values that RITool passes to Callback to report finished reads, finished writes, run-time
    // write results, or that the target is not running.
    public enum CallBackType {OneTimeDMARead, DMAWrite, RTRSuccess, RTRFailure, NotRunning};
    // Placeholder messages implementation; every method is unsupported
    class DefaultRIMessages implements RIMessagesInterface
        {
           
        /**
         * Any call throws UnsupportedOperationException, including SetRILogger and SetMemos, which
         * Init calls on whatever GetMessages returns.
         */
        @Override
        public boolean OutputMessage(String Message, boolean PreceedingNewLine)
            {throw new UnsupportedOperationException("Not supported yet."); 
            }
        @Override
        public boolean OutputMessages(Queue<String> MessageQueue){
            throw new UnsupportedOperationException("Not supported yet."); 
        }

        @Override
        public String GetString(String StringKey) {
            throw new UnsupportedOperationException("Not supported yet."); 
        }

        @Override
        public Logger GetRILogger() {
            throw new UnsupportedOperationException("Not supported yet."); 
        }

        @Override
        public void SetRILogger(Logger logger) {
            throw new UnsupportedOperationException("Not supported yet."); 
        }

        @Override
        public void SetMessageMediator(MessageMediator MsgMediator) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean OutputMessage(Color MsgColor, String Message, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean OutputStandardMessage(String Message, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean OutputErrorMessage(String Message, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean OutputLinkMessage(String Message, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean KeyOutputMessage(Color MsgColor, String StringKey, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean KeyOutputStandardMessage(String StringKey, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean KeyOutputErrorMessage(String StringKey, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean KeyOutputLinkMessage(String StringKey, boolean PreceedingNewLine) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
        @Override
        public boolean OutputErrorMessages(Queue<String> MessageQueue){
            throw new UnsupportedOperationException("Not supported yet."); 
        }
        
         @Override
        public void RaiseToolWindow()
            {
            throw new UnsupportedOperationException("Not supported yet.");
            }
        @Override
        public int RaiseDialog(int DialogType, String Title, String Property, String Message)
            {
            throw new UnsupportedOperationException("Not supported yet.");
            }


        @Override
        public ResourceBundle GetBundle() {
            throw new UnsupportedOperationException("Not supported yet."); 
            }

        @Override
        public void SetMemos(SuppressibleMessageMemo Global, SuppressibleMessageMemo Project) {
            throw new UnsupportedOperationException("Not supported yet."); 
        }

        @Override
        public boolean OutputMessageDirect(String Message) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

       
        }

    public boolean getFailedInit() {
        // True once Init has failed. This class never sets it back to false, so from then on
        // SetHWTool no longer calls Init.
        return FailedInit;
    }

    }
