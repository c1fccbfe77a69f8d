package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.opt.Option;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.TraceController;
import com.microchip.mplab.mdbcore.MessageMediator.BusyMessageHandler;
import com.microchip.mplab.mdbcore.MessageMediator.MPLABXBusyMessageProviderInterface;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;
import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.TraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder.DefEventRecorderTraceConsumer;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.open.util.circularfilebuffer.CircularFileBuffer;
import com.microchip.mplab.util.observers.Subject;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.openide.util.lookup.ServiceProvider;

/**
 * This class implements the Streaming Data Mediator interface for the MPLAB(R)
 * X IDE C/C++ debugging environment.
 */
@ServiceProvider(service = StreamingDataMediatorInterface.class)
public class DefStreamingDataMediator implements StreamingDataMediatorInterface, TdcUtilitiesInterface, Party,
        MemoryRangeAccessCompletionInterface, InstrumentedTraceConfiguationInterface {

    // MPLAB X IDE related data
    private Assembly cAssembly = null;                                  // MPLAB X IDE assembly reference
    private ControlPointMediator cCPMediator = null;                    // Control Point Mediator reference
    private DisAsm cDisassembler = null;                                // Disassembler reference

    // Handlers
    private GetTraceOptions cGetTraceOptions;                           // Support for configuration through options
    private RunTimeWatchHandler cRunTimeWatchHandler;                   // Creates runtime consumers
    private TraceHandler cTraceHandler;                                 // Creates trace consumers
    private GenericHandler cGenericHandler;                             // Creates consumers requiring a File

    // Default consumers
    private DefDMAConsumer cDefDMAConsumer;                             // Default PC Sampling DMA based consumer
    private DefGenericDMAConsumer cDefGenericDMAConsumer;               // Default Generic DMA based consumer
    private DefDataMemoryConsumer cDefDataMemoryConsumer;               // Default Data Memory consumer
    private DefAppOutConsumer cDefAppOutConsumer;                       // Default Application Output consumer
    private DefICDV2Consumer cDefICDV2Consumer;                         // Default ICD2 Streaming Data consumer
    private DefICDV3Consumer cDefICDV3Consumer;                         // Default ICD3 Streaming Data consumer
    private DefSSMConsumer cDefSSMConsumer;                             // Default SSM (ICD5,RealICE) Streaming Data consumer
    private DefME2RtwDcConsumer cDefME2RtwDcConsumer;                   // Default Core Driver consumer
    private DefITConsumer cDefITConsumer;                               // Default Instrumented Trace consumer
    private int cDefITResource;                                         // Associated resource for Instrumented Trace
    private DefIFlowtraceConsumer cDefIFlowtraceConsumer;               // Default iFlowtrace consumer
    private DefIFlowtrace2DataConsumer cDefIFlowtrace2DataConsumer;     // Default iFlowtrace2Data consumer
    private DefTraceConsumer cDefTraceConsumer;                         // Default Trace consumer
    private DefSimulatorTraceConsumer cDefSimulatorTraceConsumer;       // Default Simulator Trace consumer
    private DefME2TraceConsumer cDefME2TraceConsumer;                   // Default Core Format Trace consumer (ICD5,RealICE)
    private DefCpFLPiFlowtrace2Consumer cDefCpFLPiFlowtrace2Consumer;   // Default Core Format FLP/PC Sampling + iFlowtrace consumer (ICD5,RealICE)
    private DefSimulatorRTWConsumer cDefSimulatorRTWConsumer;           // Default Simulator runtime watch consumer
    private DefETMInstructionTraceConsumer cDefETMInstructionTraceConsumer;       // Default ETM Instruction Trace consumer
    private DefSwoTraceConsumer cDefITMTraceConsumer;                                   // Default ITM Trace consumer
    private DefEventRecorderTraceConsumer cDefEventRecorderTraceConsumer;// Default Event Recorder Trace consumer
    private boolean cME2TraceDebugEnabled;
    private ArrayList<StreamingDataObject> cSDObjectList;               // List of created Streaming Data Objects
    
    // Information only support
    DeviceCapabilities cDeviceCapabilities;
    CompilerCapabilities cCompilerCapabilities;
    private int cDataBPOffset;
        
    private SymbolViewProvider cSymbolView;
    private Debugger cDebugger;

    // Misc
    private TypeMapConstants cTypeMap;                                  // Symbol information typemap

    //Flag indicating when a Trace Consumer is active 
    private int cTranslateIFlowtrace;
    private int cTranslateSimulatorTrace;
    private int cTranslateME2Trace;
    private int cTranslateETMInstructionTrace;
    private int cTranslateITMTrace;
    private int cResetType;
    private int cGenericPowerMonitorSelected;
    private boolean cFLPSelected;
    private boolean cGenericSimRegTraceSelected;
    private DataConsumerInterface cFLPPrimaryConsumer;
    private boolean cJTSelected;

    // Resource strings
    private static final String SDM_BUNDLE = "com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle";

    // Instrumented Trace symbol search
    private Map<Integer, Long> cInstrumentedTraceSymbolMap;

    // For instrumented trace delay values
    private StreamingDataNotificationInterface cToolSDNI;
    private InstrumentedTraceDelayInfo cDCDelayVarInfo;
    private InstrumentedTraceDelayInfo cSPIControlInfo;
    private InstrumentedTraceDelayInfo cSPIStatusInfo;

    private ProfilingInfo cProfilingInfo;

    private String cTraceFileName;

    protected UserView cUserView;

    protected int cStopCause;                           // Cause of the debugger stopping
    protected int cStartStopReference;                  // Number of times start called without stop

    // Debug data
    protected CircularFileBuffer cDbgCircularFileBuffer;    // File buffer
    protected boolean cDbgUseDebugFile;                     // Flag to enable debug via file

    // For messages
    private MessageMediator cMessageMed;
    private BusyMessageHandler cBusyMessageHandler;

    /**
     * Constructor for the default streaming data mediator object.
     *
     * <p>
     * When successfully constructed, the object will be initialized as needed
     * but requires an Assembly reference and device selection to be fully
     * functional.
     */
    public DefStreamingDataMediator() {
        // Set interfaces to null, most will be set up later in a call to engage and might not be needed
        cAssembly = null;
        cCPMediator = null;
        cDisassembler = null;
        cMessageMed = null;
        cGetTraceOptions = null;
        cBusyMessageHandler = null;
        cRunTimeWatchHandler = null;
        cDbgUseDebugFile = false;
        cDbgCircularFileBuffer = null;
        // Set default consumers to null, most will be set up later on request
        cDefDMAConsumer = null;
        cDefDataMemoryConsumer = null;
        cDefAppOutConsumer = null;
        cDefICDV2Consumer = null;
        cDefICDV3Consumer = null;
        cDefSSMConsumer = null;
        cDefME2RtwDcConsumer = null;
        cDefITConsumer = null;
        // -1 never equals a real resource, so the first Instrumented Trace request always builds a
        // consumer.
        cDefITResource = -1;
        cDefIFlowtraceConsumer = null;
        cDefTraceConsumer = null;
        cDefSimulatorTraceConsumer = null;
        cDefME2TraceConsumer = null;
        cDefETMInstructionTraceConsumer = null;

        cSDObjectList = new ArrayList<>();
        cInstrumentedTraceSymbolMap = new HashMap<>();
        // Information only support
        cDeviceCapabilities = null;
        cCompilerCapabilities = null;
        cDataBPOffset = 0;
        
        cSymbolView = null;
        cDebugger = null;
        
        // Add type map entries
        cTypeMap = new TypeMapConstants();

        // Each entry holds a type code, a size in bytes and a symbol type. Two codes map to
        // USHORT, and FLOAT24 is the only 3-byte entry.
        cTypeMap.addEntry(7, 8, SymbolType.eFundamentalType.ST_LONGLONG.value());
        cTypeMap.addEntry(23, 8, SymbolType.eFundamentalType.ST_ULONGLONG.value());
        cTypeMap.addEntry(15, 8, SymbolType.eFundamentalType.ST_LONGDOUBLE.value());
        cTypeMap.addEntry(3, 4, SymbolType.eFundamentalType.ST_LONG.value());
        cTypeMap.addEntry(19, 4, SymbolType.eFundamentalType.ST_ULONG.value());
        cTypeMap.addEntry(11, 4, SymbolType.eFundamentalType.ST_FLOAT.value());
        cTypeMap.addEntry(1, 2, SymbolType.eFundamentalType.ST_SHORT.value());
        cTypeMap.addEntry(17, 2, SymbolType.eFundamentalType.ST_USHORT.value());
        cTypeMap.addEntry(33, 2, SymbolType.eFundamentalType.ST_USHORT.value());
        cTypeMap.addEntry(0, 1, SymbolType.eFundamentalType.ST_CHAR.value());
        cTypeMap.addEntry(16, 1, SymbolType.eFundamentalType.ST_UCHAR.value());
        cTypeMap.addEntry(10, 3, SymbolType.eFundamentalType.ST_FLOAT24.value());

        // Request handler and stream type related
        cTranslateIFlowtrace = 0;
        cTranslateSimulatorTrace = 0;
        cTranslateME2Trace = 0;
        cTranslateETMInstructionTrace = 0;
        cResetType = 0;

        // For instrumented trace delay values
        cToolSDNI = null;
        cDCDelayVarInfo = new InstrumentedTraceDelayInfo();
        cSPIControlInfo = new InstrumentedTraceDelayInfo();
        cSPIStatusInfo = new InstrumentedTraceDelayInfo();

        // Profiling timers
        cProfilingInfo = new ProfilingInfo();

        cTraceFileName = null;

        cME2TraceDebugEnabled = false;
        
        cUserView = new UserView();
        // The start count begins at zero, so a stop without a start only clears overrun
        // conditions.
        cStartStopReference = 0;
    }

    @Override
    public int submit(StreamingDataObject streamingDataObj) {
        // -4 is returned when the stream type matches no case in the switch. Matching objects give
        // -2, infeasible ones -7, and otherwise the result comes from the compatibility checks or
        // the handler.
        int result = -4;
        StreamingDataObject sdo;
        boolean inList = false;
        for (StreamingDataObject cSDObjectList1 : cSDObjectList) {
            sdo = cSDObjectList1;
            // A request equal to one already registered is merged, adding only its new consumers
            // and observers. It is still reported as -2 and never reaches a handler again.
            if (sdo.equals(streamingDataObj)) {
                inList = true;
                ArrayList<DataConsumerInterface> existingList = sdo.getConsumerList();
                ArrayList<DataConsumerInterface> newList = streamingDataObj.getConsumerList();
                for (int i = 0; i < newList.size(); i++) {
                    DataConsumerInterface ci = newList.get(i);
                    if (!existingList.contains(ci)) {
                        existingList.add(ci);
                    }
                }
                ArrayList<SDOObserverInterface> existingSDOList = sdo.getSDOObserverList();
                ArrayList<SDOObserverInterface> newSDOList = streamingDataObj.getSDOObserverList();
                for (int i = 0; i < newSDOList.size(); i++) {
                    SDOObserverInterface oi = newSDOList.get(i);
                    if (!existingSDOList.contains(oi)) {
                        existingSDOList.add(oi);
                    }
                }
                break;
            }
        }
        if (!inList) {
            if (streamingDataObj.isFeasible(cDeviceCapabilities,cCompilerCapabilities)) {
                boolean debugTest = false;
                if (debugTest) {
                    streamingDataObj.setResource(0);
                }

                // Plays nice with others test
                if ((result = playsNiceWithOthers(streamingDataObj)) == 0) {
                    switch(streamingDataObj.getStreamType()) {
                        case 0:
                        case 1:
                        case 4:
                            if (cRunTimeWatchHandler == null) {
                                cRunTimeWatchHandler = new RunTimeWatchHandler();
                            }
                            result = cRunTimeWatchHandler.submitRequest(streamingDataObj,this);
                            break;
                        case 7:
                        case 8:
                            // Request info 0 with no consumer gets the generic handler as its
                            // consumer before the trace handler takes the request.
                            if (streamingDataObj.getRequestInfo() == 0) {
                                if (streamingDataObj.getConsumer() == null) {
                                    if (cGenericHandler == null) {
                                        cGenericHandler = new GenericHandler(this);
                                    }
                                    streamingDataObj.setConsumer(cGenericHandler);
                                }
                            }
                            // Fall through to the trace handler
                        case 2:
                        case 3:
                        case 12:
                            if (cTraceHandler == null) {
                                cTraceHandler = new TraceHandler();
                            }
                            result = cTraceHandler.submitRequest(streamingDataObj,this);
                            break;
                        case 9:
                            if (cGenericHandler == null) {
                                cGenericHandler = new GenericHandler();
                            }
                            result = cGenericHandler.submitRequest(streamingDataObj,this);
                            break;
                        default:
                            break;
                    }
                    // Only requests the handler accepted are kept, so stop and remove only ever
                    // see accepted objects.
                    if (result == 0) {
                        cSDObjectList.add(streamingDataObj);
                    }
                }
            }
            else {
                result = -7;
            }
        }
        else {
            result = -2;
        }
        return(result);
    }

    @Override
    public int remove(StreamingDataObject streamingDataObj) {
        // -5 remains the result when no equal object is found, or when consumers or observers are
        // still attached after removal.
        int result = -5;
        if (!cSDObjectList.isEmpty()) {
            StreamingDataObject sdo;
            for (StreamingDataObject cSDObjectList1 : cSDObjectList) {
                sdo = cSDObjectList1;
                if (streamingDataObj.equals(sdo)) {
                    ArrayList<DataConsumerInterface> existingList = sdo.getConsumerList();
                    ArrayList<DataConsumerInterface> newList = streamingDataObj.getConsumerList();
                    for (int i = 0; i < newList.size(); i++) {
                        DataConsumerInterface ci = newList.get(i);
                        if (existingList.contains(ci)) {
                            existingList.remove(ci);
                        }
                    }
                    ArrayList<SDOObserverInterface> existingSDOList = sdo.getSDOObserverList();
                    ArrayList<SDOObserverInterface> newSDOList = streamingDataObj.getSDOObserverList();
                    for (int i = 0; i < newSDOList.size(); i++) {
                        SDOObserverInterface oi = newSDOList.get(i);
                        if (existingSDOList.contains(oi)) {
                            existingSDOList.remove(oi);
                        }
                    }
                    // The handler is only told to drop the request once no consumers and no
                    // observers remain on it. Until then the object stays registered.
                    if ((existingList.isEmpty()) && existingSDOList.isEmpty()) {
                        switch(streamingDataObj.getStreamType()) {
                            case 0:
                            case 1:
                            case 4:
                                if (cRunTimeWatchHandler != null) {
                                    result = cRunTimeWatchHandler.removeRequest(streamingDataObj,this);
                                }
                                break;
                            case 2:
                            case 3:
                            case 7:
                            case 8:
                            case 12:
                                if (cTraceHandler != null) {
                                    result = cTraceHandler.removeRequest(streamingDataObj,this);
                                }
                                break;
                            // Streams 6, 10 and 11 are not held by any handler, so removing them
                            // only drops them from the list.
                            case 6:
                            case 10:
                            case 11:
                                result = 0;
                                break;
                            case 9:
                                if (cGenericHandler != null) {
                                    result = cGenericHandler.removeRequest(streamingDataObj,this);
                                }
                                break;
                            default:
                                break;
                        }
                        // The object leaves the list whenever it is empty, even if no handler
                        // existed to take it back.
                        cSDObjectList.remove(sdo);
                    }
                    break;
                }
            }
        }
        return(result);
    }

    @Override
    public int removeAll() {
        // A copy is iterated because remove() deletes entries from cSDObjectList, and iterating
        // the live list would throw ConcurrentModificationException.
        ArrayList<StreamingDataObject> sdol = new ArrayList<>();
        for (StreamingDataObject sdo : cSDObjectList) {
            sdol.add(sdo);
        }
        if (!sdol.isEmpty()) {
            for (StreamingDataObject sdo : sdol) {
                remove(sdo);
            }
        }
        return(0);
    }

    @Override
    public int start(StreamingDataNotificationInterface altSDAI) {
        int result = 0;
        // Set the debugger reference to use for operations
        StreamingDataNotificationInterface sdai;
        if (altSDAI == null) {
            sdai = getDebugTool();
        }
        else {
            sdai = altSDAI;
        }
        // Sets the current debugger reference
        cToolSDNI = sdai;

        // Initialize
        cTranslateIFlowtrace = 0;
        cTranslateSimulatorTrace = 0;
        cTranslateME2Trace = 0;
        cTranslateETMInstructionTrace = 0;
        // A new map per start means indexes from an earlier run never survive into this one.
        cInstrumentedTraceSymbolMap = new HashMap<>();

        if (!cSDObjectList.isEmpty()) {
            // Check to see if any symbols match our trace/log pattern and cache them here to make trace easier
            SymbolViewProvider svp;
            if ((svp = cAssembly.getLookup().lookup(SymbolViewProvider.class)) != null) {
                // A suffix that is not a number throws from parseInt. The catch below ends the
                // scan, so symbols after that one are never cached.
                try {
                    cDCDelayVarInfo.cAddress = -1L;
                    for (Symbol s : svp.getAllSymbols()) {
                        String sn = s.Name();
                        // When several symbols start with a DCDelay prefix, the last one seen sets
                        // the address.
                        if ((sn.startsWith("_DCDelay",0)) || (sn.startsWith("__DCDelay",0)) || (sn.startsWith("___DCDelay",0))) {
                            cDCDelayVarInfo.cAddress = s.Address();
                        }
                        if ((sn.startsWith("_TRACE_",0)) || (sn.startsWith("__TRACE_",0)) || (sn.startsWith("___TRACE_",0))) {
                            int sIndex;
                            if (sn.startsWith("_TRACE_",0)) {
                                // The substring offsets are the prefix lengths: "_TRACE_" is 7
                                // characters, "__TRACE_" 8 and "___TRACE_" 9. Example: "_TRACE_12"
                                // gives index 12.
                                sIndex = Integer.parseInt(sn.substring(7));
                            }
                            else if (sn.startsWith("__TRACE_",0)) {
                                sIndex = Integer.parseInt(sn.substring(8));
                            }
                            else {
                                sIndex = Integer.parseInt(sn.substring(9));
                            }
                            long sAddress = s.Address();
                            // TRACE and LOG symbols share one map, so a LOG symbol with the same
                            // index as a TRACE symbol overwrites it, and the reverse.
                            cInstrumentedTraceSymbolMap.put(sIndex, sAddress);
                        }
                        else if ((s.Name().startsWith("_LOG_",0)) || (s.Name().startsWith("__LOG_",0)) || (s.Name().startsWith("___LOG_",0))) {
                            int sIndex;
                            if (s.Name().startsWith("_LOG_",0)) {
                                // "_LOG_" is 5 characters, "__LOG_" 6 and "___LOG_" 7. Example:
                                // "__LOG_3" gives index 3.
                                sIndex = Integer.parseInt(sn.substring(5));
                            }
                            else if (s.Name().startsWith("__LOG_",0)) {
                                sIndex = Integer.parseInt(sn.substring(6));
                            }
                            else {
                                sIndex = Integer.parseInt(sn.substring(7));
                            }
                            long sAddress = s.Address();
                            cInstrumentedTraceSymbolMap.put(sIndex, sAddress);
                        }
                    }
                }
                catch (Exception e) {
                }
            }

            // Resolve symbols to addresses to make them ready for action
            cFLPSelected = false;
            cJTSelected = false;
            cFLPPrimaryConsumer = null;
            cGenericPowerMonitorSelected = 0;
            cGenericSimRegTraceSelected = false;
            for (StreamingDataObject sdo : cSDObjectList) {
                // Stream 9 with request info 2 goes to the tool's generic interface and skips the
                // rest of the setup.
                if (((sdo.getStreamType() == 9) && (sdo.getRequestInfo() == 2))) {
                    ((GenericStreamingDataNotificationInterface)sdai).submitRequest(sdo.getRequestObject());
                    cGenericSimRegTraceSelected = true;
                    continue;
                }
                // Check for special services
                if (sdo.getStreamType() == 3) {
                    if (sdo.getResource() == 10) {
                        cTranslateETMInstructionTrace = 1;
                    }
                    else if (sdo.getResource() == 11) {
                        cTranslateITMTrace = 1;
                    }
                }
                // Stream type 10 needs no tool request
                if (sdo.getStreamType() == 10) {
                    continue;
                }
                MemoryAccessInfo mai = sdo.getMemoryAccessInfo();
                if (mai != null) {
                    if (sdo.getMemoryAccessInfo().isSymbolName()) {
                        String sn = sdo.getMemoryAccessInfo().getSymbolName();
                        // The name is tried as given, then with one "_" added and then with two.
                        // The byte count below uses the last name tried.
                        long address = getAddressFromSymbol(sn,true);
                        if (address == -1L) {
                            sn = "_" + sn;
                            address = getAddressFromSymbol(sn,true);
                            if (address == -1L) {
                                sn = "_" + sn;
                                address = getAddressFromSymbol(sn,true);
                            }
                        }
                        int byteCount = getLengthFromSymbol(sn,true);
                        sdo.getMemoryAccessInfo().setAddress(address);
                        sdo.getMemoryAccessInfo().setByteCount(byteCount);
                    }
                    else {
                        int byteCount = sdo.getMemoryAccessInfo().getByteCount();
                        // A byte count of -1 means one word of the memory type, taken from its
                        // memory model.
                        if (byteCount == -1) {
                            MemoryModel mm = (MemoryModel)cAssembly.getLookup().lookup(sdo.getMemoryAccessInfo().getMemoryType());
                            sdo.getMemoryAccessInfo().setByteCount(mm.WordSize());
                        }
                    }
                }

                int tag = sdo.getTag();
                int streamType = sdo.getStreamType();
                int resource = sdo.getResource();
                // The translate flags are 1 while capturing and become 2 once processTraceBuffers
                // has translated. Because the flags start at 0, the interim files are only handled
                // for buffers requested in this run.
                if ((streamType == 3) || (streamType == 7) || (streamType == 8)) {
                    if (resource == 6) {
                        cTranslateIFlowtrace = 1;
                    }
                    else if (resource == 7) {
                        cTranslateSimulatorTrace = 1;
                    }
                    else if (resource == 9) {
                        cTranslateME2Trace = 1;
                    }
                    else if (resource == 28) {
                        cTranslateETMInstructionTrace = 1;
                    }
                    else if (resource == 29) {
                        cTranslateITMTrace = 1;
                    }
                }
                
                // When several stream 8 objects exist, the last one's primary consumer becomes the
                // FLP consumer.
                if (streamType == 8) {
                    cFLPSelected = true;
                    cFLPPrimaryConsumer = sdo.getPrimaryConsumer();
                }
                if (streamType == 9) {
                    if (sdo.getRequestInfo() == 0) {
                        if (sdo.getConsumer() != null) {
                            // 2 marks a power monitor request that brings its own consumer, and 1
                            // one that relies on the generic handler. Value 2 keeps the default
                            // trace file closed below.
                            cGenericPowerMonitorSelected = 2;
                        }
                        else {
                            cGenericPowerMonitorSelected = 1;
                        }
                    }
                    else if (sdo.getRequestInfo() == 1) {
                        cJTSelected = true;
                    }
                }
                if (streamType == 2) {
                    cSPIControlInfo.cAddress = -1L;
                    cSPIStatusInfo.cAddress = -1L;
                    // The delay value defaults to 4096 before any speed-based value is chosen in
                    // getInstrumentedTraceDelay.
                    cDCDelayVarInfo.cValue = 4096L;

                    if (resource == 5) {
                        setupSPIAddresses(sdo.getTraceAccessInfo().GetSubSelection());
                    }
                }

                // -12 marks a request without memory access info, which selects the submitRequest
                // overload without address and count.
                long address = -12L;
                int count = -12;
                if (mai != null) {
                    address = mai.getAddress();
                    count = mai.getByteCount();
                }

                DataConsumerInterface primConsumer = sdo.getPrimaryConsumer();
                int connectionId = sdo.getConnectionId();
                if (primConsumer != null) {
                    if (streamType == 6) {
                        ((AnalyzerStreamingDataNotificationInterface)sdai).submitRequest(tag,sdo.getAnalyzerAccessInfo().getRequest(),primConsumer);
                    }
                    else if (streamType == 11) {
                        ((RegisterTraceStreamingDataNotificationInterface)sdai).submitRequest(tag,sdo.getRegisterTraceAccessInfo().getRequest(),primConsumer);
                    }
                    else if (address != -12L) {
                        sdai.submitRequest(tag,streamType,resource,address,count,primConsumer,connectionId);
                    }
                    else {
                        sdai.submitRequest(tag,streamType,resource,primConsumer,connectionId);
                    }
                }
            }

            // Open the interim files up front
            if ((cTranslateIFlowtrace == 1) && (cDefIFlowtraceConsumer != null)) {
                cDefIFlowtraceConsumer.open(1, true);
            }
            if ((cTranslateIFlowtrace == 1) && (cDefCpFLPiFlowtrace2Consumer != null)) {
                cDefCpFLPiFlowtrace2Consumer.open(1, true);
            }
            if ((cTranslateSimulatorTrace == 1) && (cDefSimulatorTraceConsumer != null)) {
                cDefSimulatorTraceConsumer.open(1, true);
            }
            if ((cTranslateME2Trace == 1) && (cDefME2TraceConsumer != null)) {
                cDefME2TraceConsumer.open(1, true);
                if(cCPMediator != null) {
                    TraceController tc = cCPMediator.getTraceController();
                    tc.setEnableTrace(true);
                }
            }
            if ((cTranslateETMInstructionTrace == 1) && (cDefETMInstructionTraceConsumer != null)) {
                cDefETMInstructionTraceConsumer.open(1, true);
            }
            if ((cTranslateITMTrace == 1) && (cDefITMTraceConsumer != null)) {
            }

            if ((cDefTraceConsumer != null) && (cGenericPowerMonitorSelected != 2)) {
                // The default trace file is not opened for ETM trace without ITM, for ME2 debug
                // output, or for simulator register trace. The matching tests in stop() keep open
                // and close paired.
                if (!((cTranslateETMInstructionTrace == 1) && (cTranslateITMTrace != 1)) && (!cME2TraceDebugEnabled) && (!cGenericSimRegTraceSelected)) {
                    {
                        // Reset type 1, a power monitor without its own consumer, or JT selection
                        // each force the trace file to reset on open.
                        boolean resetFlag = (cResetType == 1);
                        if (cGenericPowerMonitorSelected == 1) {
                            resetFlag = true;
                        }
                        if (cJTSelected) {
                            resetFlag = true;
                        }
                        result = cDefTraceConsumer.open(1, resetFlag);
                        int oldSize = -1;
                        if (cTranslateSimulatorTrace == 1) {
                            // The entry size is 42 bytes for simulator trace and 13 bytes
                            // otherwise. The FLP path overrides it with the consumer's own size,
                            // or 6 when none is given.
                            oldSize = cDefTraceConsumer.setEntrySize(42);
                        }
                        else {
                            oldSize = cDefTraceConsumer.setEntrySize(13);
                        }
                        if (cFLPSelected) {
                            int type = 65539;
                            int esize = 6;
                            if (cFLPPrimaryConsumer instanceof OutputDataFormatInterface) {
                                type = ((OutputDataFormatInterface)cFLPPrimaryConsumer).getOutputDataType();
                                esize = ((OutputDataFormatInterface)cFLPPrimaryConsumer).getOutputDataEntrySize();
                            }
                            cDefTraceConsumer.setRecordType(type);
                            cDefTraceConsumer.setEntrySize(esize);
                        }
                        else if (cJTSelected) {
                            cDefTraceConsumer.setRecordType(3);
                        }
                        else {
                            cDefTraceConsumer.setRecordType(0);
                        }
                        cDefTraceConsumer.setExtendedRecordType(cUserView.getExtendedRecord());
                    }
                }
            }
            
            // Debug
            if (cDbgUseDebugFile) {
                String dbgIniFile = System.getProperty("user.home");
                dbgIniFile = dbgIniFile + File.separatorChar + "rawincomingdata.ini";
                long dbgLen;
                String dbgFile;
                try {
                    RandomAccessFile dbgFA = new RandomAccessFile(dbgIniFile,"r");
                    dbgFA.seek(0L);
                    // The ini file holds the maximum size on its first line and the output path on
                    // its second. Any failure falls back to 30000000 bytes in rawincomingdata.bin
                    // in the user's home directory.
                    dbgLen = Long.parseLong(dbgFA.readLine());
                    dbgFile = dbgFA.readLine();
                    dbgFA.close();
                }
                catch (Exception e) {
                    dbgLen = 30000000L;
                    dbgFile = System.getProperty("user.home") + File.separatorChar + "rawincomingdata.bin";
                }
                cDbgCircularFileBuffer = new CircularFileBuffer(dbgFile);
                cDbgCircularFileBuffer.setMaxFileSize(dbgLen);
                cDbgCircularFileBuffer.setRecordSize(1);
                cDbgCircularFileBuffer.setExtendedRecordInfo(33620224L);
                cDbgCircularFileBuffer.setRecordType(65539);
                cDbgCircularFileBuffer.open(1, true, 1);
            }
        }//if request to process
        // The count rises on every start, even with no objects. stop() only does its full work
        // while the count is above zero.
        cStartStopReference++;
        if (cDefITConsumer != null) {
            cDefITConsumer.preRun();
        }
    
        return(result);
    }

    @Override
    public int stop(StreamingDataNotificationInterface altSDAI) {
        int result = 0;
        // Set the debugger reference to use for operations
        StreamingDataNotificationInterface sdai;
        if (altSDAI == null) {
            sdai = getDebugTool();
        }
        else {
            sdai = altSDAI;
        }
        // Clears the current debugger reference to prevent use until running again
        cToolSDNI = null;

        // Determine the cause of the debugger stopping
        cStopCause = sdai.eventCause(0);
        // Without a start reference, only clear overrun conditions after a processor reset
        if (cStartStopReference == 0) {
            if ((cStopCause == 2) && !cSDObjectList.isEmpty()) {
                for (StreamingDataObject sdo : cSDObjectList) {
                    if (((sdo.getStreamType() == 9) && (sdo.getRequestInfo() == 2)) || (sdo.getStreamType() == 10)) {
                        continue;
                    }
                    try {
                        // A consumer that does not implement OverrunHandlingInterface throws
                        // ClassCastException here, which is caught. A null consumer casts but
                        // fails the instanceof check.
                        OverrunHandlingInterface odfi = (OverrunHandlingInterface)sdo.getPrimaryConsumer();
                        if (odfi instanceof OverrunHandlingInterface) {
                            odfi.clearOverrunCondition();
                        }
                    }
                    catch (Exception e) {}
                }
            }
            return(result);
        }
        // Update start/stop reference
        cStartStopReference--;
        if (!cSDObjectList.isEmpty()) {
            for (StreamingDataObject sdo : cSDObjectList) {
                if (((sdo.getStreamType() == 9) && (sdo.getRequestInfo() == 2))) {
                    ((GenericStreamingDataNotificationInterface)sdai).removeRequest(sdo.getRequestObject());
                    continue;
                }
                // Stream type 10 has no tool request
                if (sdo.getStreamType() == 10) {
                    continue;
                }
                DataConsumerInterface primConsumer = sdo.getPrimaryConsumer();
                if (primConsumer != null) {
                    // When several objects are removed, only the last removal's result is
                    // returned.
                    result = sdai.removeRequest(sdo.getTag());
                }
                // If processor reset, clear overrun condition
                if (cStopCause == 2) {
                    try {
                        OverrunHandlingInterface odfi = (OverrunHandlingInterface)sdo.getPrimaryConsumer();
                        if (odfi instanceof OverrunHandlingInterface) {
                            odfi.clearOverrunCondition();
                        }
                    }
                    catch (Exception e) {}
                }
            }
            // Close the files
            if ((cTranslateIFlowtrace == 1) && (cDefIFlowtraceConsumer != null)) {
                cDefIFlowtraceConsumer.close();
            }
            if ((cTranslateIFlowtrace == 1) && (cDefCpFLPiFlowtrace2Consumer != null)) {
                cDefCpFLPiFlowtrace2Consumer.close();
            }
            if ((cTranslateSimulatorTrace == 1) && (cDefSimulatorTraceConsumer != null)) {
                cDefSimulatorTraceConsumer.close();
            }
            if ((cTranslateME2Trace == 1) && (cDefME2TraceConsumer != null)) {
                cDefME2TraceConsumer.close();
                if(cCPMediator != null) {
                    TraceController tc = cCPMediator.getTraceController();
                    tc.setEnableTrace(false);
                }
            }
            if ((cTranslateETMInstructionTrace == 1) && (cDefETMInstructionTraceConsumer != null)) {
                cDefETMInstructionTraceConsumer.close();
            }
            if (cDefTraceConsumer != null) {
                // These tests mirror those in start() so that the trace file is only closed when
                // start opened it.
                if ((cGenericPowerMonitorSelected != 2) && !((cTranslateETMInstructionTrace == 1) && (cTranslateITMTrace != 1)) && (!cME2TraceDebugEnabled) && (!cGenericSimRegTraceSelected)) {
                    {
                        cDefTraceConsumer.close();
                    }
                }
            }

            //Now process any active translation modules
            if( sdai.process(1) ) {
                processTraceBuffers(0);
            }

            // Debug
            if (cDbgUseDebugFile) {
                if (cDbgCircularFileBuffer != null) {
                    cDbgCircularFileBuffer.close();
                }
            }

        }
    
        return(result);
    }

    /**
     * Process and send data to consumers.
     *
     * @param select This parameter is reserved for later use.
     *
     * @return If successful, the return value is 0, otherwise the error value
     * of the failing operation.
     */
    private int processTraceBuffers(int select) {
        int result = 0;

        // Only the first matching branch runs per call, in this order: core iFlowtrace,
        // iFlowtrace, simulator, ETM, ME2, then PC sampling to file.
        if ((cTranslateIFlowtrace == 1) && (cDefCpFLPiFlowtrace2Consumer != null) && (cDefTraceConsumer != null)) {
            if ((result = cDefCpFLPiFlowtrace2Consumer.open(0,false)) == 0) {
                PostWaitSet();

                int rLen = cDefCpFLPiFlowtrace2Consumer.getEntrySize();
                int rCnt = (int )cDefCpFLPiFlowtrace2Consumer.getEntryCount();
                // The whole interim buffer is read in one go. Example: 13-byte entries times 1000
                // entries gives a 13000-byte array.
                int bCnt = rLen * rCnt;
                byte[] rBuf = new byte[bCnt];
                result = cDefTraceConsumer.open(1, (cResetType == 1));
                if (result == 0) {
                    if ((result = cDefCpFLPiFlowtrace2Consumer.getEntry(rBuf,0,0L,rCnt)) > 0) {
                        result = cDefCpFLPiFlowtrace2Consumer.translateAndSend(bCnt,rBuf);
                    }
                    // The flag moves to 2 only when the trace file opened. That stops a later
                    // openTraceFile from translating the same data again.
                    cTranslateIFlowtrace = 2;
                    cDefTraceConsumer.close();
                }
                cDefCpFLPiFlowtrace2Consumer.close();
                cDefCpFLPiFlowtrace2Consumer.reset();
                PostWaitClear();
            }
        }// if flowtrace
        else if ((cTranslateIFlowtrace == 1) && (cDefIFlowtraceConsumer != null) && (cDefTraceConsumer != null)) {
            if ((result = cDefIFlowtraceConsumer.open(0,false)) == 0) {
                String pwStr = PostWaitSet();

                int rLen = cDefIFlowtraceConsumer.getEntrySize();
                int rCnt = (int )cDefIFlowtraceConsumer.getEntryCount();
                int bCnt = rLen * rCnt;
                byte[] rBuf = new byte[bCnt];
                result = cDefTraceConsumer.open(1, (cResetType == 1));
                if (result == 0) {
                    if ((result = cDefIFlowtraceConsumer.getEntry(rBuf,0,0L,rCnt)) > 0) {
                        result = cDefIFlowtraceConsumer.translateAndSend(bCnt,rBuf,cBusyMessageHandler,pwStr);
                    }
                    cTranslateIFlowtrace = 2;
                    cDefTraceConsumer.close();
                }
                cDefIFlowtraceConsumer.close();
                cDefIFlowtraceConsumer.reset();
                PostWaitClear();
            }
        }// if flowtrace
        else if ((cTranslateSimulatorTrace == 1) && (cDefSimulatorTraceConsumer != null) && (cDefTraceConsumer != null)) {
            if ((result = cDefSimulatorTraceConsumer.open(0,false)) == 0) {
                PostWaitSet();

                int rLen = cDefSimulatorTraceConsumer.getEntrySize();
                int rCnt = (int )cDefSimulatorTraceConsumer.getEntryCount();
                int bCnt = rLen * rCnt;
                byte[] rBuf = new byte[bCnt];
                result = cDefTraceConsumer.open(1, (cResetType == 1));
                if (result == 0) {
                    if ((result = cDefSimulatorTraceConsumer.getEntry(rBuf,0,0L,rCnt)) > 0) {
                        result = cDefSimulatorTraceConsumer.translateAndSend(bCnt,rBuf);
                    }
                    cTranslateSimulatorTrace = 2;
                    cDefTraceConsumer.close();
                }
                cDefSimulatorTraceConsumer.close();
                cDefSimulatorTraceConsumer.reset();
                PostWaitClear();
            }
        }// if simulatortrace
        else if ((cTranslateETMInstructionTrace == 1) && (cDefETMInstructionTraceConsumer != null) && (cDefTraceConsumer != null)) {
            if ((result = cDefETMInstructionTraceConsumer.open(0,false)) == 0) {
                try {
                    boolean ETMDEBUG = false;
                    if(ETMDEBUG == true)
                        {
                            RandomAccessFile raf = new RandomAccessFile("C:\\Users\\sampleuser\\SampleItems\\ETMDecoders\\SampleSource\\TraceDataRaw_c_20210324\\RawTraceC.bin","rw");
                            cDefETMInstructionTraceConsumer.getEntrySize();
                            int bCnt = (int)raf.length();
                            byte[] rBuf = new byte[bCnt];
                            raf.read(rBuf,0,bCnt);
                            raf.close();

                            String pwStr = PostWaitSet();

                            result = cDefTraceConsumer.open(1,true);
                            if (result == 0) {
                               result = cDefETMInstructionTraceConsumer.translateAndSend(bCnt, rBuf, cBusyMessageHandler, pwStr);
                               cDefTraceConsumer.close();
                            }
                            cTranslateETMInstructionTrace = 2;
                            cDefETMInstructionTraceConsumer.close();
                            cDefETMInstructionTraceConsumer.reset();
                            PostWaitClear();
                        }
                        else
                        {
                            int rLen = cDefETMInstructionTraceConsumer.getEntrySize();
                            int rCnt = (int)cDefETMInstructionTraceConsumer.getEntryCount();

                            // With no entries or a zero entry size, nothing is translated and the
                            // flag stays 1. The interim file is still closed and reset.
                            if((rLen > 0) && (rCnt > 0))
                            {
                                String pwStr = PostWaitSet();

                                int bCnt = rLen * rCnt;
                                byte[] rBuf = new byte[bCnt];
                                result = cDefTraceConsumer.open(1,true);
                                if (result == 0)
                                {
                                    if ((result = cDefETMInstructionTraceConsumer.getEntry(rBuf,0,0L,rCnt)) > 0)
                                    {
                                        result = cDefETMInstructionTraceConsumer.translateAndSend(bCnt,rBuf,cBusyMessageHandler, pwStr);
                                    }
                                    cTranslateETMInstructionTrace = 2;
                                    cDefTraceConsumer.close();
                                }
                                PostWaitClear();
                            }
                            cDefETMInstructionTraceConsumer.close();
                            cDefETMInstructionTraceConsumer.reset();
                        }
                }//try
                catch (Exception e) {
                }
            }
        }// if ARM ETM Instruction Trace
        else if ((cTranslateME2Trace == 1) && (cDefME2TraceConsumer != null) && (cDefTraceConsumer != null) && (!cME2TraceDebugEnabled)) {
            if ((result = cDefME2TraceConsumer.open(0,false)) == 0) {
                String pwStr = PostWaitSet();
                int rLen = cDefME2TraceConsumer.getEntrySize();
                int rCnt = (int )cDefME2TraceConsumer.getEntryCount();
                int bCnt = rLen * rCnt;

                // Use a one byte buffer when there are no entries
                if (bCnt == 0) {
                    bCnt = 1;
                }

                byte[] rBuf = new byte[bCnt];
                result = cDefTraceConsumer.open(1, (cResetType == 1));
                if (result == 0) {
                    if ((result = cDefME2TraceConsumer.getEntry(rBuf,0,0L,rCnt)) > 0) {
                        result = cDefME2TraceConsumer.translateAndSend(bCnt,rBuf,cBusyMessageHandler,pwStr);
                    }
                    cTranslateME2Trace = 2;
                    cDefTraceConsumer.close();
                }
                cDefME2TraceConsumer.close();
                cDefME2TraceConsumer.reset();
                PostWaitClear();
            }
        }// if ME2 TRACE
        else if (cFLPSelected && (cFLPPrimaryConsumer instanceof OutputDataFormatInterface) && ((((OutputDataFormatInterface)cFLPPrimaryConsumer).getOutputDataType() & 0xFFFF) == 4)) {
            // PC SAMPLING to file
            Map<Long,Long> m = (Map<Long,Long>)((OutputDataFormatInterface)cFLPPrimaryConsumer).getOutputDataMap();
            if (!m.isEmpty()) {
                result = cDefTraceConsumer.open(1, true);
                if (result == 0) {
                    PostWaitSet();
                    cDefTraceConsumer.setRecordType(((OutputDataFormatInterface)cFLPPrimaryConsumer).getOutputDataType());
                    cDefTraceConsumer.setEntrySize(((OutputDataFormatInterface)cFLPPrimaryConsumer).getOutputDataEntrySize());
                    cDefTraceConsumer.setExtendedRecordType(cUserView.getExtendedRecord());
                    Iterator it = m.entrySet().iterator();
                    // Example: address 0x1234 with count 5 encodes as 34 12 00 00 00 00 00 00 05
                    // 00 00 00 00 00 00 00.
                    byte[] data = new byte[16];// 8 byte address followed by 8 byte count, least significant byte first
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry)it.next();
                        long address = (long)pairs.getKey();
                        long count = (long)pairs.getValue();
                        data[0] = (byte) (address & 0xFF);
                        data[1] = (byte) ((address >>> 8) & 0xFF);
                        data[2] = (byte) ((address >>> 16) & 0xFF);
                        data[3] = (byte) ((address >>> 24) & 0xFF);
                        data[4] = (byte) ((address >>> 32) & 0xFF);
                        data[5] = (byte) ((address >>> 40) & 0xFF);
                        data[6] = (byte) ((address >>> 48) & 0xFF);
                        data[7] = (byte) ((address >>> 56) & 0xFF);
                        data[8] = (byte) (count & 0xFF);
                        data[9] = (byte) ((count >>> 8) & 0xFF);
                        data[10] = (byte) ((count >>> 16) & 0xFF);
                        data[11] = (byte) ((count >>> 24) & 0xFF);
                        data[12] = (byte) ((count >>> 32) & 0xFF);
                        data[13] = (byte) ((count >>> 40) & 0xFF);
                        data[14] = (byte) ((count >>> 48) & 0xFF);
                        data[15] = (byte) ((count >>> 56) & 0xFF);
                        // One 16-byte record is written for each address in the sample map.
                        cDefTraceConsumer.receiveNoThreading(0L,16,data,null);
                    }
                    data = null;     
                    cDefTraceConsumer.close();
                    PostWaitClear();
                }
            }         
        }// if PC SAMPLING
        
        return(result);
    }

    /**
     * Routine to send data to the target through the tool currently running.
     *
     * @param stream The stream requested for output.
     * @param resource The resource within the stream to use.
     * @param connection The connection id to use for the request.
     * @param data The data to write out to the <I>stream/resource</I>.
     * @param count The number of bytes to send out.
     *
     * @return The result reported by the tool, or -18 if no tool is running.
     */
    @Override
    public int sendDataToTarget(int stream, int resource, int connection, byte[] data, int count)  {
        if (cToolSDNI != null) {
            return(cToolSDNI.sendDataToTarget(stream,resource,connection,data,count));
        }
        // -18 means no tool is running: cToolSDNI is only set between start and stop.
        return(-18);
    }

    /**
     * Routine to read memory range from the target.
     *
     * @param memoryRanges The collection of memoryRanges to read from the
     * device.
     * @param writeToMemory If <B>true</B> the data is written to the memory
     * model when the read completes.<br> If <B>false</B> the given completion
     * handler is used.
     * @param completionHandler A reference to a
     * {@link MemoryRangeAccessCompletionInterface} object, may be null if not
     * needed.
     *
     * @return The result reported by the tool, or -18 if no tool is running.
     *
     * @see MemoryRangeAccessCompletionInterface
     * @see MemoryRangeAccessor
     */
    @Override
    public int readMemoryOnTarget( Collection<MemoryRangeAccessor> memoryRanges, boolean writeToMemory, MemoryRangeAccessCompletionInterface completionHandler) {
        if (cToolSDNI != null) {
            int result;
            if( writeToMemory == true ) {
                // Passing this as the handler routes completion to readComplete, which writes the
                // data into the memory model.
                result = cToolSDNI.readMemoryOnTarget(memoryRanges, this);
            }
            else {
                result = cToolSDNI.readMemoryOnTarget(  memoryRanges, completionHandler );
            }
            return (result);
        }
        return(-18);
    }

    /**
     * Routine to write a memory range on the target.
     *
     * @param memoryRanges The collection of the memory ranges to write to the
     * target.
     * @param completionHandler A reference to a
     * {@link MemoryRangeAccessCompletionInterface} object, may be null if not
     * needed.
     *
     * @return The result reported by the tool, or -18 if no tool is running.
     */
    @Override
    public int writeMemoryOnTarget( Collection<MemoryRangeAccessor> memoryRanges, MemoryRangeAccessCompletionInterface completionHandler) {

        int result;

        if (cToolSDNI != null) {
            result = cToolSDNI.writeMemoryOnTarget(memoryRanges, completionHandler);

            return (result);
        }

        return (-18);
    }
    
    /**
     * Returns the expected instrumented trace delay values based on target speed
     *
     * @param targetInstructionSpeed target instruction speed, divided by 1000
     * before the delay values are selected
     */
    @Override
    public ArrayList<InstrumentedTraceDelayInfo> getInstrumentedTraceDelay(long targetInstructionSpeed) {
        // null is returned when there is no DCDelay address and no complete SPI control and status
        // pair.
        if ((cDCDelayVarInfo.cAddress == -1L) && ((cSPIControlInfo.cAddress == -1L) || (cSPIStatusInfo.cAddress == -1L))) {
            return(null);
        }
        // The speed is converted to thousands. Example: 40000000 becomes 40000, which for a
        // PIC33EP device selects a DC delay of 600.
        targetInstructionSpeed = targetInstructionSpeed / 1000L;
        ArrayList<InstrumentedTraceDelayInfo> aITDI = new ArrayList<>();
        setupSPIValues(targetInstructionSpeed);
        setupDCDelayTime(targetInstructionSpeed);
        if (cDCDelayVarInfo.cAddress != -1L) {
            aITDI.add(cDCDelayVarInfo);
        }
        if (cSPIControlInfo.cAddress != -1L) {
            aITDI.add(cSPIControlInfo);
        }
        if (cSPIStatusInfo.cAddress != -1L) {
            aITDI.add(cSPIStatusInfo);
        }
        if (aITDI.isEmpty()) {
            return(null);
        }
        return(aITDI);
    }

    /**
     * Returns the expected PcSampling Timer Interval
     *
     * @param select 1 for the medium interval, 2 for the slow interval, any
     * other value for the fast interval
     */
    @Override
    public int getPCSamplingTimerInterval(int select) {
        if (select == 1) {
            return(cProfilingInfo.cPCSamplingMediumInterval);
        }
        if (select == 2) {
            return(cProfilingInfo.cPCSamplingSlowInterval);
        }
        return(cProfilingInfo.cPCSamplingFastInterval);
    }

    /*
    * Looks up the SPI control and status register addresses for the selected unit
    */
    protected void setupSPIAddresses(int select) {
        String device = cAssembly.GetDeviceName();
        device = device.toUpperCase();
        if (!(device.contains("PIC33")) && !(device.contains("PIC24"))) {
            return;
        }
        // Only units 0 and 1 are handled. They map to the register names SPI1 and SPI2.
        if (!((select == 0) || (select == 1))) {
            return;
        }
        cSPIControlInfo.cSelect = select;
        cSPIStatusInfo.cSelect = select;
        select++;

        RegisterViewProvider rvp = cAssembly.getLookup().lookup(RegisterViewProvider.class);
        if (rvp != null) {
            SFRegisters regs = rvp.getInitializedRegisters(RegisterViewProvider.eRegisterMemFilter.eSFRegister);
            LinkedList<SFRegister> sfrList = regs.getAllRegisters();

            int f = 0;
            // SPIxCON is tried first. When it is not found, f becomes 1 and the name changes to
            // SPIxCON1 for the second pass. After that f reaches 2 and the loop ends.
            String cName = "SPI" + select + "CON";
            while (f < 2) {
                try {
                    boolean found = false;
                    Iterator i = sfrList.iterator();
                    while (i.hasNext() && !found) {
                        SFRegister sfr = (SFRegister)i.next();
                        if (sfr.getName().equals(cName)) {
                            cSPIControlInfo.cAddress = sfr.getAddress();
                            found = true;
                        }
                    }
                    if (found) {
                        f = 2;
                    }
                    else {
                        f++;
                    }
                }
                catch (Exception e) {}
                if (f == 1) {
                    cName = "SPI" + select + "CON1";
                }
            }
            // The status register is only looked up once the control register is found.
            if (cSPIControlInfo.cAddress == -1L) {
                return;
            }

            String sName = "SPI" + select + "STAT";
            try {
                Iterator i = sfrList.iterator();
                while (i.hasNext()) {
                    SFRegister sfr = (SFRegister)i.next();
                    if (sfr.getName().equals(sName)) {
                        cSPIStatusInfo.cAddress = sfr.getAddress();
                        break;
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    /*
    * Sets the default/expected SPI control/status values
    */
    protected void setupSPIValues(long targetClockKIPS) {
        String device = cAssembly.GetDeviceName();
        device = device.toUpperCase();
        // The EP test must come before the general PIC33 and PIC24 test, because those names also
        // contain "PIC33" and "PIC24".
        if ((device.contains("PIC33EP")) || (device.contains("PIC24EP"))) {
            cSPIControlInfo.cValue = 0x023F;
            cSPIStatusInfo.cValue = 0x8000;
        }
        else if ((device.contains("PIC33")) || (device.contains("PIC24"))) {
            // The thresholds are in thousands of instructions per second.
            if (targetClockKIPS <= 7500) {
                cSPIControlInfo.cValue = 0x023F;
            }
            else if (targetClockKIPS <= 15000) {
                cSPIControlInfo.cValue = 0x023B;
            }
            else if (targetClockKIPS <= 15000) {
                cSPIControlInfo.cValue = 0x0237;
            }
            else {
                cSPIControlInfo.cValue = 0x0203;
            }
            cSPIStatusInfo.cValue = 0x8000;
        }
    }

    /*
    * Sets the expected DC Delay value
    */
    protected void setupDCDelayTime(long targetClockKIPS) {
        String device = cAssembly.GetDeviceName();
        device = device.toUpperCase();
        if (device.contains("PIC18")) {
            if (targetClockKIPS <= 500) {
                cDCDelayVarInfo.cValue = 35L;
            }
            else {
                cDCDelayVarInfo.cValue = 25L;
            }
        }
        else if ((device.contains("PIC33EP")) || (device.contains("PIC24EP"))) {
            if (targetClockKIPS <= 5000) {
                cDCDelayVarInfo.cValue = 75L;
            }
            else if (targetClockKIPS <= 7500) {
                cDCDelayVarInfo.cValue = 113L;
            }
            else if (targetClockKIPS <= 10000) {
                cDCDelayVarInfo.cValue = 150L;
            }
            else if (targetClockKIPS <= 12500) {
                cDCDelayVarInfo.cValue = 188L;
            }
            else if (targetClockKIPS <= 15000) {
                cDCDelayVarInfo.cValue = 224L;
            }
            else if (targetClockKIPS <= 17200) {
                cDCDelayVarInfo.cValue = 260L;
            }
            else if (targetClockKIPS <= 20000) {
                cDCDelayVarInfo.cValue = 300L;
            }
            else if (targetClockKIPS <= 30000) {
                cDCDelayVarInfo.cValue = 455L;
            }
            else if (targetClockKIPS <= 40000) {
                cDCDelayVarInfo.cValue = 600L;
            }
            else {
                cDCDelayVarInfo.cValue = 883L;
            }
        }
        else if ((device.contains("PIC33")) || (device.contains("PIC24"))) {
            cDCDelayVarInfo.cValue = 80L;
        }
    }

    public void readComplete(Collection<MemoryRangeAccessor> memoryRanges) {
        for(MemoryRangeAccessor mra:memoryRanges) {
            MemoryModel mm = (MemoryModel)cAssembly.getLookup().lookup(mra.getMemoryType());
            // Each range is written into its memory type's physical memory, then listeners are
            // notified that memory changed.
            mm.GetPhysicalMemory().Write( mra.getAddress(), mra.getLength(), mra.getDataBuffer());
            ((Subject)mm.GetPhysicalMemory()).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
        }
    }

    public void writeComplete( Collection<MemoryRangeAccessor> memoryRanges ) {
        // Writes must supply their own completion handler, because this object refuses write
        // completions.
        throw new UnsupportedOperationException( "Not supported at this level." );
    }

    //Access methods to manipulate some of the trace files
    //Could be valid, translated trace files or file result of received data not processed by optional interim states

    /**
     * Open the currently referenced trace file for processing.
     *
     * <p> This routine determines if a translation from interim buffer(s) is
     * necessary and performs that action before attempting to open the trace
     * file designated.
     *
     * @param select This parameter is reserved for future use.
     *
     * @return If successful, the return value will be 0. Any other value
     * should be interpreted as an error; -16 if no trace consumer exists.
     */
    @Override
    public int openTraceFile(int select) {
        int result = 0;

        // Handle translation if necessary before proceeding to attempt to open the trace file
        if ((result = processTraceBuffers(select)) == 0) {
            if (cDefTraceConsumer != null) {
                result = cDefTraceConsumer.open(0, false);
            }
            else {
                result = -16;
            }
        }

        return(result);
    }

    /**
     * Close the currently referenced trace file.
     *
     * @param select This parameter is reserved for future use.
     *
     * @return If successful, the return value will be 0. Any other value
     * should be interpreted as an error; -16 if no trace consumer exists.
     */
    @Override
    public int closeTraceFile(int select) {
        int result;

        if (cDefTraceConsumer != null) {
            result = cDefTraceConsumer.close();
        }
        else {
            result = -16;
        }

        return(result);
    }

    /**
     * Reset the currently referenced trace file contents.
     *
     * <p> This routine resets the active interim translation buffers, then
     * the trace file, and clears any function logging output map.
     *
     * @param select This parameter is reserved for future use.
     *
     * @return If successful, the return value will be 0. Any other value
     * should be interpreted as an error; -16 if no trace consumer exists.
     */
    @Override
    public int resetTraceFile(int select) {
        int result;
        //reset interim buffer, if necessary.
        if ((cTranslateIFlowtrace == 1) && (cDefIFlowtraceConsumer != null)) {
            cDefIFlowtraceConsumer.resetFile();
        }
        if ((cTranslateSimulatorTrace == 1) && (cDefSimulatorTraceConsumer != null)) {
            cDefSimulatorTraceConsumer.resetFile();
        }
        if ((cTranslateME2Trace == 1) && (cDefME2TraceConsumer != null)) {
            cDefME2TraceConsumer.resetFile();
        }
        if ((cTranslateETMInstructionTrace == 1) && (cDefETMInstructionTraceConsumer != null)) {
            cDefETMInstructionTraceConsumer.resetFile();
        }

        if (cDefTraceConsumer != null) {
            result = cDefTraceConsumer.resetFile();
        }
        else {
            result = -16;
        }

        if (cFLPSelected && (cFLPPrimaryConsumer instanceof OutputDataFormatInterface)) {
            ((OutputDataFormatInterface)cFLPPrimaryConsumer).clearOutputDataMap();
        }
        return(result);
    }

    /**
     * Returns the entry size for the specified trace file, if error, will be
     * less than zero.
     *
     * @param select This parameter is reserved for future use.
     *
     * @return The size in bytes for each entry within the referenced trace
     * file, or -16 if no trace consumer exists.
     */
    @Override
    public int getTraceFileEntrySize(int select) {
        // Get file used for traces
        DefTraceConsumer dtc = getDefTraceConsumer(true);

        // Perform operation if one is available
        int result;
        if (dtc != null) {
            result = dtc.getEntrySize();
        }
        else {
            result = -16;
        }
        return(result);
    }

    /**
     * Returns the count of real entries stored in the currently referenced
     * trace file. If the operation is not possible on the current trace file,
     * then it will return as error value.
     *
     * @param select This parameter is reserved for future use.
     *
     * @return The count of entries within the trace file referenced, or -16 if
     * no trace consumer exists.
     */
    @Override
    public long getTraceFileEntryCount(int select) {
        // Get file used for traces
        DefTraceConsumer dtc = getDefTraceConsumer(true);

        // Perform operation if one is available
        long result;
        if (dtc != null) {
            result = dtc.getEntryCount();
        }
        else {
            result = -16L;
        }
        return(result);
    }

    /**
     * Returns count number of entries from the currently referenced trace file.
     * If the operation is not possible on the current trace file, then it will
     * return as error value.
     *
     * @param select This parameter is reserved for future use.
     * @param dstBuf The destination buffer in which to place the copied entries
     * from the currently referenced trace file.
     * @param dstStart The start address within the destination buffer to put
     * the data.
     * @param entryIndex The starting entry index to use for data retrieval,
     * with 0 being the first entry in the file.
     * @param entryCount The number of entries to retrieve.
     *
     * @return The count of entries placed within the <I>dstBuf</I> (which may
     * be less than the <I>entryCount</I> requested), or -16 if no trace
     * consumer exists.
     */
    @Override
    public int getTraceFileEntry(int select, byte[]dstBuf, int dstStart, long entryIndex, int entryCount) {
        // Get file used for traces
        DefTraceConsumer dtc = getDefTraceConsumer(true);

        // Performs operation if one is available
        int result;
        if (dtc != null) {
            result = dtc.getEntry(dstBuf,dstStart,entryIndex,entryCount);
        }
        else {
            result = -16;
        }
        return(result);
    }

    /**
     * Returns the entry limit for the specified trace file.
     *
     * @param select This parameter is reserved for future use.
     *
     * @return The entry limit currently set for the specified trace file, or
     * -16 if no trace consumer exists.
     */
    @Override
    public long getTraceFileEntryLimit(int select) {
        // Get file used for traces
        DefTraceConsumer dtc = getDefTraceConsumer(true);

        // Performs operation if one is available
        long result;
        if (dtc != null) {
            result = dtc.getEntryLimit();
        }
        else {
            result = -16L;
        }
        return(result);
    }

    /**
     * Return the entry limit for the specified trace buffer.
     *
     * @param select 0 for the hardware trace buffers, 1 for the simulator
     * trace buffer.
     *
     * @return The entry limit currently set for the specified trace buffer, or
     * -16 if none applies.
     */
    @Override
    public long getTraceBufferEntryLimit(int select) {
        long result = -16L;
        // Get file used for traces
        DefIFlowtraceConsumer dfc = getDefIFlowtraceConsumer(this,true);
        // With select 0, the last existing hardware buffer consumer decides the value returned.
        if ((select == 0) && (dfc != null)) {
            result = dfc.getEntryLimit();
        }

        DefSimulatorTraceConsumer dsc = getDefSimulatorTraceConsumer(this,true);
        if ((select == 1) && (dsc != null)) {
            result = dsc.getEntryLimit();
        }

        DefME2TraceConsumer dme = getDefME2TraceConsumer(this,true);
        if ((select == 0) && (dme != null)) {
            result = dme.getEntryLimit();
        }

        DefETMInstructionTraceConsumer detm = getDefETMInstructionTraceConsumer(this,true);
        if ((select == 0) && (detm != null)) {
            result = detm.getEntryLimit();
        }
        return(result);
    }

    /**
     * Return the Streaming Data Format Info object from a user stream
     * containing the support parameters.
     *
     * @param select Only 0 and 2 are supported.
     *
     * @return The Streaming Data Format Info object containing the support
     * parameters. Upon error the value will be null.
     */
    @Override
    public StreamingDataFormatInfo getStreamingDataFormatInfo(int select) {
        StreamingDataFormatInfo sdfi = null;
        if ((select != 0) && (select != 2)) {
            // Any select other than 0 or 2 returns null at once.
            return(sdfi);
        }
        if (!cSDObjectList.isEmpty()) {
            for (StreamingDataObject sdo : cSDObjectList) {
                // The first FLP object, or stream 9 with request info 1, whose consumer gives a
                // format is used.
                if ((sdo.getStreamType() == 8) || ((sdo.getStreamType() == 9) && (sdo.getRequestInfo() == 1))) {
                    DataConsumerInterface dci = sdo.getPrimaryConsumer();
                    if (dci instanceof OutputDataFormatInterface) {
                        sdfi = ((OutputDataFormatInterface)dci).getOutputDataFormat();
                        break;
                    }
                }
            }
        }
        return(sdfi);
    }

    /**
     * Sets the extended record information for the referenced trace file. This
     * information is used to designate within the extended data field of the
     * trace file record the contents (Trace Buffer) and/or interpretation
     * constraints required for trace data processing.
     *
     * <p> The values supplied are stored without validation.
     *
     * @param traceSourceSelect The value to associate with the
     * {@code TA_InfoTraceSourceSelect} portion of the
     * {@code extendedRecordType}.
     * @param traceSelect The value to associate with the
     * {@code TA_InfoTraceSelect} portion of the {@code extendedRecordType}.
     * @param traceSubselect The value to associate with the
     * {@code TA_InfoTraceSubselect} portion of the {@code extendedRecordType}.
     * @param traceFormat The value to associate with the
     * {@code TA_InfoTraceFormat} portion of the {@code extendedRecordType}.
     * @param traceTimestampFormat The value to associate with the
     * {@code TA_InfoTraceTimestampFormat} portion of the
     * {@code extendedRecordType}.
     *
     * @return Always 0.
     */
    @Override
    public int setTraceFileExtendedRecordInfo(int traceSourceSelect, int traceSelect, int traceSubselect, int traceFormat, int traceTimestampFormat) {
        cUserView.cTraceSourceSelect = traceSourceSelect;
        cUserView.cTraceSelect = traceSelect;
        cUserView.cTraceSubselect = traceSubselect;
        cUserView.cTraceRecordFormat = traceFormat;
        cUserView.cTraceTimestampFormat = traceTimestampFormat;

        return(0);
    }

    @Override
    public int setTraceFileName(int select, String filePathName) {
        cTraceFileName = filePathName.substring(0);
        int result;
        DefTraceConsumer dtc = getDefTraceConsumer(true);
        if (dtc != null) {
            result = dtc.setFileName(filePathName);
        }
        else {
            result = -16;
        }
        // With ME2 debug output, the ME2 consumer writes alongside the trace file under the same
        // name with ".dbg" appended.
        if(cME2TraceDebugEnabled) {
            DefME2TraceConsumer dmc = getDefME2TraceConsumer(this, true);
            dmc.setFileName(filePathName +  ".dbg");
        }
        return(result);
    }

    @Override
    public String getTraceFileName(int select) {
        DefTraceConsumer dtc = getDefTraceConsumer(true);
        if (dtc != null) {
            return(dtc.getFileName());
        }
        return(null);
    }

    @Override
    public int setTraceFileResetType(int select, int resetType) {
        // The previous reset type is returned on success, and -3 for any value other than 0 or 1,
        // which leaves the setting unchanged.
        int result = cResetType;
        if ((resetType == 0) || (resetType == 1)) {
            cResetType = resetType;
        }
        else {
            result = -3;
        }
        return(result);
    }

    @Override
    public long setTraceFileMaximumByteSize(int select, long maxByteSize) {
        long result;
        DefTraceConsumer dtc = getDefTraceConsumer(true);
        if (dtc != null) {
            result = dtc.setMaxFileSize(maxByteSize);
        }
        else {
            result = -16L;
        }
        return(result);
    }

    @Override
    public long getTraceFileMaximumByteSize(int select) {
        long result;
        DefTraceConsumer dtc = getDefTraceConsumer(true);
        if (dtc != null) {
            result = dtc.getMaxFileSize();
        }
        else {
            result = -16L;
        }
        return(result);
    }

    @Override
    public long setTraceFileEntryLimit(int select, long numberOfEntries) {
        long result;
        DefTraceConsumer dtc = getDefTraceConsumer(true);
        if (dtc != null) {
            result = dtc.setEntryLimit(numberOfEntries);
        }
        else {
            result = -16L;
        }
        return(result);
    }

    @Override
    public long setTraceBufferMaximumByteSize(int select, long maxByteSize) {
        long result = -16L;
        // Out of memory protection
        Runtime rt = Runtime.getRuntime();
        long ms = rt.freeMemory();

        // Requests above 70% of the currently free heap are refused with -25. Example: with 100 MB
        // free, the limit is 70 MB.
        if (maxByteSize > ((ms * 7) / 10)) {
            return(-25L);
        }

        // Get file used for traces
        DefIFlowtraceConsumer dfc = getDefIFlowtraceConsumer(this,true);
        if ((select == 0) && (dfc != null)) {
            // The previous size is returned as entry limit times entry size. With select 0, every
            // hardware buffer that exists is updated and the last one's previous size is returned.
            result = dfc.getEntryLimit() * dfc.getEntrySize();
            dfc.setMaxFileSize(maxByteSize);
        }

        // Trace file to be used for traces
        DefSimulatorTraceConsumer dsc = getDefSimulatorTraceConsumer(this,true);
        if ((select == 1) && (dsc != null)) {
            result = dsc.getEntryLimit() * dsc.getEntrySize();
            dsc.setMaxFileSize(maxByteSize);
        }

        DefME2TraceConsumer dme = getDefME2TraceConsumer(this,true);
        if ((select == 0) && (dme != null)) {
            result = dme.getEntryLimit() * dme.getEntrySize();
            dme.setMaxFileSize(maxByteSize);
        }

        DefETMInstructionTraceConsumer detm = getDefETMInstructionTraceConsumer(this,true);
        if ((select == 0) && (detm != null)) {
            result = detm.getEntryLimit() * detm.getEntrySize();
            detm.setMaxFileSize(maxByteSize);
        }
        return(result);
    }

    @Override
    public long setTraceBufferEntryLimit(int select, long numberOfEntries) {
        long result = -16L;
        // Get file used for traces
        DefIFlowtraceConsumer dfc = getDefIFlowtraceConsumer(this,true);
        if ((select == 0) && (dfc != null)) {
            // Out of memory protection
            long esz = dfc.getEntrySize();
            long msz = esz * numberOfEntries;
            Runtime rt = Runtime.getRuntime();
            long ms = rt.freeMemory();
            if (msz > (ms * 7) / 10) {
                return(-25L);
            }
            // With select 0, each hardware consumer is checked and updated in turn. A refusal from
            // a later one returns -25 after earlier ones have already changed.
            result = dfc.getEntryLimit();
            dfc.setEntryLimit(numberOfEntries);
        }

        // Trace file to be used for traces
        DefSimulatorTraceConsumer dsc = getDefSimulatorTraceConsumer(this,true);
        if ((select == 1) && (dsc != null)) {
            // Out of memory protection
            long esz = dsc.getEntrySize();
            long msz = esz * numberOfEntries;
            Runtime rt = Runtime.getRuntime();
            long ms = rt.freeMemory();
            if (msz > (ms * 7) / 10) {
                return(-25L);
            }
            result = dsc.getEntryLimit();
            dsc.setEntryLimit(numberOfEntries);
        }

        DefME2TraceConsumer dme = getDefME2TraceConsumer(this,true);
        if ((select == 0) && (dme != null)) {
            // Out of memory protection
            long esz = dme.getEntrySize();
            long msz = esz * numberOfEntries;
            Runtime rt = Runtime.getRuntime();
            long ms = rt.freeMemory();
            if (msz > (ms * 7) / 10) {
                return(-25L);
            }
            result = dme.getEntryLimit();
            dme.setEntryLimit(numberOfEntries);
        }

        DefETMInstructionTraceConsumer detm = getDefETMInstructionTraceConsumer(this,true);
        if ((select == 0) && (detm != null)) {
            // Out of memory protection
            long esz = detm.getEntrySize();
            long msz = esz * numberOfEntries;
            Runtime rt = Runtime.getRuntime();
            long ms = rt.freeMemory();
            if (msz > (ms * 7) / 10) {
                return(-25L);
            }
            result = detm.getEntryLimit();
            detm.setEntryLimit(numberOfEntries);
        }

        return(result);
    }

    /**
     * Retrieve the capabilities for the device being referenced.
     *
     * @return The capabilities of the device
     *
     * @see StreamingDataCapabilities
     */
    @Override
    public StreamingDataCapabilities getStreamingDataCapabilities() {
        return(new StreamingDataCapabilities(cDeviceCapabilities,cCompilerCapabilities));
    }

    /**
     * Returns the active Streaming Data Objects matching a stream and resource.
     *
     * @param stream The stream type to match.
     * @param resource The resource to match, or -1 for any resource.
     *
     * @return list of matching Streaming Data Objects
     */
    @Override
    public ArrayList<StreamingDataObject> getStreamingDataObjects(int stream, int resource) {
        ArrayList<StreamingDataObject> sdoList = new ArrayList<>();
        for (StreamingDataObject sdo : cSDObjectList) {
            if (sdo.getStreamType() == stream) {
                if ((resource == -1) || (resource == sdo.getResource())) {
                    sdoList.add(sdo);
                }
            }
        }
        return(sdoList);
    }

    /**
     * Returns a string describing the error value.
     *
     * <p> Routine is used to obtain a string description of the error value
     * supplied. Values outside the known range use a default description.
     *
     * @param errorValue The error value to use for the string lookup.
     *
     * @return The string description of the error value supplied.
     *
     */
    @Override
    public String getErrorDescription(int errorValue) {
        // Values from -17 to 0 map to keys SDM_RESULT_0 to SDM_RESULT_17, so -7 gives
        // "SDM_RESULT_7". Others, such as -18 and -25, use SDM_RESULT_99.
        if ((errorValue >= -17) && (errorValue <= 0)) {
            errorValue = -errorValue;
        }
        else {
            errorValue = 99;
        }
        String eStr = "SDM_RESULT_" + Integer.toString(errorValue);
        eStr = NbBundle.getBundle(SDM_BUNDLE).getString(eStr);
        return(eStr.substring(0));
    }

    // Party interface methods

    /**
     * Returns the assembly associated with this object.
     *
     * <p> The assembly is needed for a variety of operations, including memory
     * access.
     *
     * @return The assembly currently in use.
     *
     */
    @Override
    public Assembly getAssembly() {
        return(cAssembly);
    }

    /**
     * Returns a reference to the Control Point Mediator in use.
     *
     * <p> The Control Point Mediator is valuable in handling breakpoint
     * operations that may be used in the streaming data environment.
     *
     * @return The Control Point Mediator associated with the assembly currently
     * in use.
     *
     */
    @Override
    public ControlPointMediator getControlPointMediator() {
        return(cCPMediator);
    }

    /**
     * Returns a reference to the hardware tool associated with the current
     * assembly.
     *
     * @return The debugger object identified for the current assembly.
     *
     */
    @Override
    public StreamingDataNotificationInterface getDebugTool() {
        StreamingDataNotificationInterface dbgTool = null;
        if (cAssembly != null) {
            Lookup.Result<StreamingDataNotificationInterface> res = cAssembly.getLookup().lookupResult(StreamingDataNotificationInterface.class);
            Collection<? extends StreamingDataNotificationInterface> cDT = res.allInstances();
            for (StreamingDataNotificationInterface dbt : cDT) {
                // The tool is chosen by matching its class name to the assembly's tool class. The
                // result is null when nothing matches.
                if (dbt.getClass().getName().equals(cAssembly.GetToolClass())) {
                    dbgTool = dbt;
                    break;
                }
            }
        }
        return(dbgTool);
    }

    /**
     * Returns a reference to the hardware tool associated with the current
     * assembly while running.
     *
     * @return The debugger object identified for the current assembly while
     * running.
     *
     */
    @Override
    public StreamingDataNotificationInterface getDebugToolWhileRunning() {
        return(cToolSDNI);
    }

    /**
     * Returns the address of the requested item from the Instrumented Trace
     * internal symbol map.
     *
     * @param symbolIndex An integer corresponding to the number following the
     * TRACE in the the TRACE_### symbol name or the number following LOG in a
     * LOG_### symbol name.
     *
     * @return The requested function/variable address or -1 if not found.
     *
     */
    @Override
    public long getAddressFromInternalSymbolMap(int symbolIndex) {
        if (cInstrumentedTraceSymbolMap.containsKey(symbolIndex)) {
            // The result is -1 for an index that no TRACE_ or LOG_ symbol produced during the last
            // start.
            return(cInstrumentedTraceSymbolMap.get(symbolIndex));
        }
        return(-1L);
    }

    /**
     * Returns the address associated with a supplied symbol name.
     *
     * @param symbol The symbol to associate.
     * @param renew Parameter to control the renewal of support objects
     * (SymbolView and Debugger objects). If <B>true</B> the support objects
     * will be retrieved regardless. If <B>false</B> the reference will only
     * occur if not yet assigned.
     *
     * @return The address of the associated symbol or -1 if not found.
     *
     */
    @Override
    public long getAddressFromSymbol(String symbol, boolean renew) {
        long address = -1L;
        if (renew || (cSymbolView == null) || (cDebugger == null)) {
            cSymbolView = cAssembly.getLookup().lookup(SymbolViewProvider.class);
            cDebugger = cAssembly.getLookup().lookup(Debugger.class);
        }
        if ((cSymbolView != null) && (cDebugger != null)) {
            int retry = 0;
            // At most two lookups are made. If the first fails and the name starts with "_", one
            // leading underscore is removed for the second.
            while (retry < 2) {
                try {
                    Symbol s = cSymbolView.getRawSymbol(symbol);
                    address = s.Address();
                    if (address == -1L) {
                        if ((symbol.charAt(0) == '_') && (retry == 0)) {
                            symbol = symbol.substring(1);
                        }
                        retry++;
                    }
                    else {
                        retry = 2;
                    }
                }
                catch (Exception e) {
                    if (address == -1L) {
                        if ((symbol.charAt(0) == '_') && (retry == 0)) {
                            symbol = symbol.substring(1);
                        }
                        retry++;
                    }
                    else {
                        retry = 2;
                    }
                }
            }
        }
        return(address);
    }

    /**
     * Returns the length of the content associated with a supplied symbol name.
     *
     * @param symbol The symbol to associate.
     * @param renew Parameter to control the renewal of support objects
     * (SymbolView and Debugger objects). If <B>true</B> the support objects
     * will be retrieved regardless. If <B>false</B> the reference will only
     * occur if not yet assigned.
     *
     * @return The length of the associated symbol's contents.
     *
     */
    public int getLengthFromSymbol(String symbol, boolean renew) {
        int byteCount = -1;
        if (renew || (cSymbolView == null) || (cDebugger == null)) {
            cSymbolView = cAssembly.getLookup().lookup(SymbolViewProvider.class);
            cDebugger = cAssembly.getLookup().lookup(Debugger.class);
        }
        if ((cSymbolView != null) && (cDebugger != null)) {
            String saveSymbol = symbol.substring(0);
            int retry = 0;
            boolean useSecondary = false;
            while (retry < 2) {
                try {
                    Symbol s = cSymbolView.getRawSymbol(symbol);
                    byteCount = s.ByteLength();
                    if ((byteCount == -1) || (byteCount == 0)) {
                        if ((symbol.charAt(0) == '_') && (retry == 0)) {
                            symbol = symbol.substring(1);
                        }
                        retry++;
                    }
                    else {
                        retry = 2;
                    }
                }
                catch (Exception e) {
                    if (((byteCount == -1) || (byteCount == 0)) && (retry == 0)) {
                        if (symbol.charAt(0) == '_') {
                            symbol = symbol.substring(1);
                        }
                        retry++;
                    }
                    else {
                        useSecondary = true;
                        retry = 2;
                    }
                }
            }
            // Fall back to the intrinsic size information
            if ((useSecondary) || (byteCount == 0) || (byteCount == -1)) {
                retry = 0;
                symbol = saveSymbol.substring(0);
                while (retry < 2) {
                    try {
                        Symbol s = cSymbolView.getRawSymbol(symbol);
                        byteCount = cSymbolView.getIntrinsicSizeInformation(s);
                        if ((byteCount == -1) || (byteCount == 0)) {
                            if ((symbol.charAt(0) == '_') && (retry == 0)) {
                                symbol = symbol.substring(1);
                            }
                            retry++;
                        }
                        else {
                            retry = 2;
                        }
                    }
                    catch (Exception e) {
                        if ((byteCount == -1) || (byteCount == 0)) {
                            if ((symbol.charAt(0) == '_') && (retry == 0)) {
                                symbol = symbol.substring(1);
                            }
                            retry++;
                        }
                        else {
                            retry = 2;
                        }
                    }
                }
            }
        }
        return(byteCount);
    }

    /**
     * Returns a reference to the TypeMapConstants object associated with this
     * object.
     *
     * @return The type map constants defined for the current debugger
     * operation.
     *
     */
    @Override
    public TypeMapConstants getTypeMapConstants() {
        return(cTypeMap);
    }

    /**
     * Returns a reference to the File Registers object associated with this
     * object.
     *
     * @return The file registers object supported for the current debugger
     * operation.
     *
     */
    @Override
    public FileRegisters getDataMemory() {
        if (cAssembly != null) {
            return(cAssembly.getLookup().lookup(FileRegisters.class));
        }
        return(null);
    }

    /**
     * Returns a reference to the Device Capabilities object associated with
     * this object.
     *
     * @return The device capabilities defined for the current debugger
     * operation.
     *
     */
    @Override
    public DeviceCapabilities getDeviceInfo() {
        return(cDeviceCapabilities);
    }

    /**
     * Returns a reference to the Compiler Capabilities object associated with
     * this object.
     *
     * @return The compiler capabilities defined for the current debugger
     * operation.
     *
     */
    @Override
    public CompilerCapabilities getCompilerInfo() {
        return(cCompilerCapabilities);
    }

    /**
     * Returns a default DMA based streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the DMA based
     * consumer does not exist. If <I>createFlag</I> is false and the requested
     * item is not already existing then the method will return null.
     *
     * @return The default PC Sampling DMA based consumer.
     *
     */
    @Override
    public DefDMAConsumer getDefDMAConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefDMAConsumer == null) && createFlag) {
            cDefDMAConsumer = new DefDMAConsumer(tdcUtils);
        }
        return(cDefDMAConsumer);
    }

    /**
     * Returns a default Generic DMA based streaming data consumer reference
     * from the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the Generic DMA
     * based consumer does not exist. If <I>createFlag</I> is false and the
     * requested item is not already existing then the method will return null.
     *
     * @return The default Generic DMA based consumer.
     *
     */
    @Override
    public DefGenericDMAConsumer getDefGenericDMAConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefGenericDMAConsumer == null) && createFlag) {
            cDefGenericDMAConsumer = new DefGenericDMAConsumer(tdcUtils);
        }
        return(cDefGenericDMAConsumer);
    }

    /**
     * Returns a default Data Memory streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param createFlag Creation flag to control creation if the Data Memory
     * consumer does not exist. If <I>createFlag</I> is false and the requested
     * item is not already existing then the method will return null.
     *
     * @return The default Data Memory consumer.
     *
     */
    @Override
    public DefDataMemoryConsumer getDefDataMemoryConsumer(boolean createFlag) {
        if ((cDefDataMemoryConsumer == null) && createFlag) {
            // The memory consumer is bound to the file registers found when it is first created.
            cDefDataMemoryConsumer = new DefDataMemoryConsumer(getDataMemory());
        }
        return(cDefDataMemoryConsumer);
    }

    /**
     * Returns a default Application Out streaming data consumer reference from
     * the Streaming Data Mediator.
     *
     * @param createFlag Creation flag to control creation if the Application
     * Out consumer does not exist. If <I>createFlag</I> is false and the
     * requested item is not already existing then the method will return null.
     *
     * @return The default Application Out consumer.
     *
     */
    @Override
    public DefAppOutConsumer getDefAppOutConsumer(boolean createFlag) {
        if ((cDefAppOutConsumer == null) && createFlag) {
            cDefAppOutConsumer = new DefAppOutConsumer();
        }
        return(cDefAppOutConsumer);
    }

    /**
     * Returns a default ICD2 streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the ICD2 consumer
     * does not exist. If <I>createFlag</I> is false and the requested item is
     * not already existing then the method will return null.
     *
     * @return The default ICD2 consumer.
     *
     */
    @Override
    public DefICDV2Consumer getDefICDV2Consumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefICDV2Consumer == null) && createFlag) {
            cDefICDV2Consumer = new DefICDV2Consumer(tdcUtils);
        }
        return(cDefICDV2Consumer);
    }

    /**
     * Returns a default ICD3 streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the ICD3 consumer
     * does not exist. If <I>createFlag</I> is false and the requested item is
     * not already existing then the method will return null.
     *
     * @return The default ICD3 consumer.
     *
     */
    @Override
    public DefICDV3Consumer getDefICDV3Consumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefICDV3Consumer == null) && createFlag) {
            cDefICDV3Consumer = new DefICDV3Consumer(tdcUtils);
        }
        return(cDefICDV3Consumer);
    }

    /**
     * Returns a default SSM (ICD5,RealICE) streaming data consumer reference
     * from the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the SSM consumer
     * does not exist. If <I>createFlag</I> is false and the requested item is
     * not already existing then the method will return null.
     *
     * @return The default SSM consumer.
     *
     */
    @Override
    public DefSSMConsumer getDefSSMConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefSSMConsumer == null) && createFlag) {
            cDefSSMConsumer = new DefSSMConsumer(tdcUtils);
        }
        return(cDefSSMConsumer);
    }

    /**
     * Returns a default Core Driver streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the Core Driver
     * consumer does not exist. If <I>createFlag</I> is false and the requested
     * item is not already existing then the method will return null.
     *
     * @return The default Core Driver consumer.
     *
     */
    @Override
    public DefME2RtwDcConsumer getDefME2RtwDcConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefME2RtwDcConsumer == null) && createFlag) {
            cDefME2RtwDcConsumer = new DefME2RtwDcConsumer(tdcUtils);
        }
        return(cDefME2RtwDcConsumer);
    }

    /**
     * Returns a default Instrumented Trace streaming data consumer reference
     * from the Streaming Data Mediator.
     *
     * @param stream The stream to determine type.
     * @param resource The resource to determine type.
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the Instrumented
     * Trace consumer does not exist.
     *
     * @return The default Instrumented Trace consumer, or null if the decode
     * scheme is not supported.
     *
     */
    @Override
    public DefITConsumer getDefITConsumer(int stream, int resource, TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        int decodeSub = 0;
        // A resource that differs from cDefITResource rebuilds the consumer even when createFlag
        // is false. With the same resource, an existing consumer is returned unchanged.
        if ((cDefITResource != resource) || ((cDefITConsumer == null) && createFlag)) {
            int decodeScheme;
            if ((stream == 7) || (stream == 8)) {
                decodeScheme = tdcUtils.getDeviceInfo().getResourceDecodeScheme(stream,resource);
                if (stream == 8) {
                    // Stream 8 selects the FLP variant of schemes 17 and 19; every other stream
                    // selects the PC sampling variant.
                    decodeSub = 1;
                }
            }
            else {
                // Streams other than 7 and 8 look up their decode scheme as stream 2 with the
                // given resource.
                decodeScheme = tdcUtils.getDeviceInfo().getResourceDecodeScheme(2,resource);
            }
            tdcUtils.getDeviceInfo().getDataCaptureIdUse();
            switch(decodeScheme) {
                case 6:
                    cDefITConsumer = new DefITds0dsPICDC3bConsumer(tdcUtils);
                    break;
                case 7:
                    cDefITConsumer = new DefITds1dsPICDC2bConsumer(tdcUtils);
                    break;
                case 8:
                    cDefITConsumer = new DefITds2dsPICPORTConsumer(tdcUtils);
                    break;
                case 9:
                    cDefITConsumer = new DefITds3dsPICSPIConsumer(tdcUtils);
                    break;
                case 10:
                    cDefITConsumer = new DefITds4otherPICPORTConsumer(tdcUtils);
                    break;
                case 11:
                    cDefITConsumer = new DefITds5otherPICDCSPIConsumer(tdcUtils);
                    break;
                case 15:
                    cDefITConsumer = new DefITds6PIC32DC4bConsumer(tdcUtils);
                    break;
                case 16:
                    cDefITConsumer = new DefITds7dsPICSSMDC2bConsumer(tdcUtils);
                    break;
                case 17:
                    if (decodeSub == 0) {
                        cDefITConsumer = new DefCpPCSds0dsPICDC3bConsumer(tdcUtils);
                        // Only the PC sampling variants set the sampling intervals. The FLP
                        // variants leave whatever intervals were set before.
                        cProfilingInfo.cPCSamplingFastInterval = 25; // Milliseconds
                        cProfilingInfo.cPCSamplingMediumInterval = 50; // Milliseconds
                        cProfilingInfo.cPCSamplingSlowInterval = 100; // Milliseconds
                    }
                    else {
                        cDefITConsumer = new DefCpFLPds0dsPICDC3bConsumer(tdcUtils);
                    }
                    break;
                case 18:
                    cDefITConsumer = new DefCpPCSds1dsPICDC2bConsumer(tdcUtils);
                    cProfilingInfo.cPCSamplingFastInterval = 25; // Milliseconds
                    cProfilingInfo.cPCSamplingMediumInterval = 50; // Milliseconds
                    cProfilingInfo.cPCSamplingSlowInterval = 100; // Milliseconds
                    break;
                case 19:
                    if (decodeSub == 0) {
                        cDefITConsumer = new DefCpPCSds7dsPICSSMDC2bConsumer(tdcUtils);
                        cProfilingInfo.cPCSamplingFastInterval = 25; // Milliseconds
                        cProfilingInfo.cPCSamplingMediumInterval = 50; // Milliseconds
                        cProfilingInfo.cPCSamplingSlowInterval = 100; // Milliseconds
                    }
                    else {
                        cDefITConsumer = new DefCpFLPds7dsPICSSMDC2bConsumer(tdcUtils);
                    }
                    break;
                case 21:
                    cDefITConsumer = new DefCpFLPds7PIC32SSMDC4bConsumer(tdcUtils);
                    break;
                case 22:
                    cDefITConsumer = new DefCpFLPds7otherPIC2bConsumer(tdcUtils);
                    break;
                case 27:
                    cDefITConsumer = new DefCpFLPds27PIC18tag3bConsumer(tdcUtils);
                    break;
                // An unsupported decode scheme replaces any previous consumer with null, so later
                // callers also see null.
                default:
                    cDefITConsumer = null;
                    break;
            }
        }
        return(cDefITConsumer);
    }

    /**
     * Returns a default iFlowtrace streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the iFlowtrace
     * consumer does not exist. If <I>createFlag</I> is false and the requested
     * item is not already existing then the method will return null.
     *
     * @return The default iFlowtrace consumer.
     *
     */
    @Override
    public DefIFlowtraceConsumer getDefIFlowtraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefIFlowtraceConsumer == null) && createFlag) {
            cDefIFlowtraceConsumer = new DefIFlowtraceConsumer(tdcUtils);
        }
        return(cDefIFlowtraceConsumer);
    }

    /**
     * Returns a default iFlowtrace2Data streaming data consumer reference from
     * the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the iFlowtrace2Data
     * consumer does not exist. If <I>createFlag</I> is false and the requested
     * item is not already existing then the method will return null.
     *
     * @return The default iFlowtrace2Data consumer.
     *
     */
    @Override
    public DefIFlowtrace2DataConsumer getDefIFlowtrace2DataConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefIFlowtrace2DataConsumer == null) && createFlag) {
            cDefIFlowtrace2DataConsumer = new DefIFlowtrace2DataConsumer(tdcUtils);
        }
        return(cDefIFlowtrace2DataConsumer);
    }

    /**
     * Returns a default Core Format iFlowtrace and PC Sampling streaming data
     * consumer reference from the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the iFlowtrace and
     * PC Sampling consumer does not exist. If <I>createFlag</I> is false and
     * the requested item is not already existing then the method will return
     * null.
     *
     * @return The default iFlowtrace and PC Sampling consumer.
     *
     */
    @Override
    public DefCpFLPiFlowtrace2Consumer getDefCpFLPiFlowtrace2Consumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefCpFLPiFlowtrace2Consumer == null) && createFlag) {
            cDefCpFLPiFlowtrace2Consumer = new DefCpFLPiFlowtrace2Consumer(tdcUtils);
        }
        return(cDefCpFLPiFlowtrace2Consumer);
    }

    /**
     * Returns a default ARM ETM instruction trace streaming data consumer
     * reference from the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the ARM ETM
     * instruction trace consumer does not exist. If <I>createFlag</I> is false
     * and the requested item is not already existing then the method will
     * return null.
     *
     * @return The default ARM ETM instruction trace consumer.
     *
     */
    @Override
    public DefETMInstructionTraceConsumer getDefETMInstructionTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefETMInstructionTraceConsumer == null) && createFlag) {
            cDefETMInstructionTraceConsumer = new DefETMInstructionTraceConsumer(tdcUtils);
        }
        return(cDefETMInstructionTraceConsumer);
    }

    /**
     * Returns a default ARM Cortex M ITM Trace streaming data consumer
     * reference from the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object (not
     * used by this consumer).
     * @param createFlag Creation flag to control creation if the ARM Cortex M
     * ITM Trace consumer does not exist. If <I>createFlag</I> is false and the
     * requested item is not already existing then the method will return null.
     *
     * @return The default ARM Cortex M ITM Trace consumer.
     *
     */
    @Override
    public DefSwoTraceConsumer getDefITMTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefITMTraceConsumer == null) && createFlag) {
            cDefITMTraceConsumer = new DefSwoTraceConsumer();
        }
        return(cDefITMTraceConsumer);
    }

    /**
     * Return a default Core Format trace streaming data consumer reference from
     * the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the Core Format
     * trace consumer does not exist. If <I>createFlag</I> is false and the
     * requested item is not already existing then the method will return null.
     *
     * @return The default Core Format trace consumer.
     *
     */
    @Override
    public DefME2TraceConsumer getDefME2TraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if (cME2TraceDebugEnabled) {
            // When ME2 debug output is on, a consumer of the wrong kind, or none at all, is
            // replaced even when createFlag is false.
            if ((cDefME2TraceConsumer == null) && createFlag || !(cDefME2TraceConsumer instanceof ME2TraceDebugConsumer)) {
                cDefME2TraceConsumer = new ME2TraceDebugConsumer(tdcUtils);
            }
        }
        else {
            // When debug output is off, a debug consumer left from an earlier setting is replaced
            // by the normal one.
            if ((cDefME2TraceConsumer == null) && createFlag || cDefME2TraceConsumer instanceof ME2TraceDebugConsumer) {
                cDefME2TraceConsumer = new DefME2TraceConsumer(tdcUtils);
            }
        }

        return(cDefME2TraceConsumer);
    }

    //Streaming Data Mediator resources associated with trace resources

    /**
     * Returns a default Trace streaming data consumer reference from the
     * Streaming Data Mediator.
     *
     * @param createFlag Creation flag to control creation if the Trace consumer
     * does not exist. If <I>createFlag</I> is false and the requested item is
     * not already existing then the method will return null.
     *
     * @return The default Trace consumer.
     *
     */
    @Override
    public DefTraceConsumer getDefTraceConsumer(boolean createFlag) {
        if ((cDefTraceConsumer == null) && createFlag) {
            cDefTraceConsumer = new DefTraceConsumer();
            // The consumer is initialized once, right after creation.
            cDefTraceConsumer.initialize();
        }
        return(cDefTraceConsumer);
    }

    /**
     * Returns a default Core Simulator Trace streaming data consumer reference
     * from the Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the Simulator
     * Trace consumer does not exist. If <I>createFlag</I> is false and the
     * requested item is not already existing then the method will return null.
     *
     * @return The default Simulator Trace consumer.
     *
     */
    @Override
    public DefSimulatorTraceConsumer getDefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefSimulatorTraceConsumer == null) && createFlag) {
            cDefSimulatorTraceConsumer = new DefSimulatorTraceConsumer(tdcUtils);
        }
        return(cDefSimulatorTraceConsumer);
    }

    /**
     * Returns a default Core Simulator Runtime streaming data consumer from the
     * Streaming Data Mediator.
     *
     * @param tdcUtils A reference to the TdcUtilitiesInterface object to use
     * for this consumer.
     * @param createFlag Creation flag to control creation if the Simulator
     * Runtime consumer does not exist. If <I>createFlag</I> is false and the
     * requested item is not already existing then the method will return null.
     *
     * @return The default Simulator Runtime consumer.
     *
     */
    @Override
    public DefSimulatorRTWConsumer getDefSimulatorRTWConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag) {
        if ((cDefSimulatorRTWConsumer == null) && createFlag) {
            cDefSimulatorRTWConsumer = new DefSimulatorRTWConsumer(tdcUtils);
        }
        return(cDefSimulatorRTWConsumer);
    }

    /**
     * Returns a list of all active Streaming Data Objects in the Streaming Data
     * Mediator.
     *
     * @return The list (ArrayList) of active Streaming Data Objects.
     *
     */
    @Override
    public ArrayList<StreamingDataObject> getStreamingDataObjectList() {
        return(cSDObjectList);
    }

    /**
     * Returns a list of the active Streaming Data Objects of the type given in
     * the Streaming Data Mediator.
     *
     * @param streamType The type of Streaming Data Objects to list.
     *
     * @return The list (ArrayList) of active Streaming Data Objects of the type
     * requested.
     *
     */
    @Override
    public ArrayList<StreamingDataObject> getStreamingDataObjectList(int streamType) {
        ArrayList<StreamingDataObject> sdoList = new ArrayList<>();
        for (StreamingDataObject sdo : cSDObjectList) {
            if (sdo.getStreamType() == streamType) {
                sdoList.add(sdo);
            }
        }
        return(sdoList);
    }

    /**
     * Returns a list of all active Streaming Data Objects in the Streaming Data
     * Mediator matching the decode scheme given.
     *
     * @param decodeScheme The decode scheme to match.
     *
     * @return The list (ArrayList) of active Streaming Data Objects.
     *
     */
    @Override
    public ArrayList<StreamingDataObject> getStreamingDataObjectListFromDecodeScheme(int decodeScheme) {
        ArrayList<StreamingDataObject> sdoList = new ArrayList<>();
        for(StreamingDataObject sdo : cSDObjectList) {
            if(sdo.getDecodeScheme() == decodeScheme) {
                sdoList.add(sdo);
            }
        }
        return(sdoList);
    }

    /**
     * Returns the data breakpoint offset value to the caller to adjust for the
     * device's data breakpoint capabilities.
     *
     * @return The data breakpoint offset value to use for data breakpoint
     * operations.
     *
     */
    @Override
    public int getControlPointMediatorDataBPOffset() {
        return(cDataBPOffset);
    }

    /**
     * Returns the disassembler being used.
     *
     * @return The disassembler currently in use.
     *
     * @see DisAsm
     */
    @Override
    public DisAsm getDisassebler() {
        return(cDisassembler);
    }


    /**
     * Provides default Trace file name if selected by Options.
     *
     * @return Trace file name
     */
    @Override
    public String getDefaultTraceFileName() {
        return getTraceFileName(0);
    }

    public void Engage(Assembly assembly) {
        // Save assembly reference
        cAssembly = assembly;
        // Control point mediator
        cCPMediator = cAssembly.getLookup().lookup(ControlPointMediator.class);
        if (cCPMediator.getEmulationCapabilities().getInstructionAndDataBPsSeparate()) {
            // When instruction and data breakpoints are separate, data breakpoints are offset by
            // the number of instruction breakpoints.
            cDataBPOffset =  cCPMediator.getEmulationCapabilities().getMaxInstructionBPs();
        }

        // Disassembler reference
        cDisassembler = cAssembly.getLookup().lookup(DisAsm.class);

        // Initialize information only support
        init();

        // This must be known before any ME2 consumer is requested, because getDefME2TraceConsumer
        // picks the consumer type from it.
        cME2TraceDebugEnabled = isME2TraceDebugEnabled();

        // Support for configuration through options
        cGetTraceOptions = new GetTraceOptions(this);
        cGetTraceOptions.initEngage(cAssembly);
    }

    /**
     * Get the StreamingDataMediator provided Options, if available.
     *
     * @return List of provided options
     */
    @Override
    public List<Option> getOptions() {
        if (cGetTraceOptions != null) {
            return(cGetTraceOptions.getOptions());
        }
        return(new ArrayList<Option>());
    }

    /**
     * Checks the tool properties to see if the ME2 trace debug output has been
     * enabled by the property tracecontrol.output.tracebuffer.to.file being
     * set to true
     *
     * @return true if the property is set to true
     */
    private boolean isME2TraceDebugEnabled() {
        boolean hasFlag = false;
        Properties p = cAssembly.GetToolProperties();
        if (p != null) {
            Enumeration pEnum = p.propertyNames();
            try {
                Object property;
                // The enumeration throws NoSuchElementException at its end, and the catch below
                // ends the loop.
                while ((property = pEnum.nextElement()) != null) {
                    if (property instanceof String) {
                        String propertyName = (String)property;
                        if (propertyName.equals("tracecontrol.output.tracebuffer.to.file")) {
                            String value = p.getProperty(propertyName);
                            String t = "null" + File.separatorChar;
                            // A value starting with "null" and a path separator counts as unset,
                            // so the search continues.
                            if (value.startsWith(t)) {
                                value = null;
                            }
                            if ((value != null) && (!value.isEmpty())) {
                                if(value.equals("true")) {
                                    hasFlag = true;
                                }
                                break;		// No need to continue
                            }
                        }
                    }
                }
            } catch (NoSuchElementException ex) {
            }
        }
        return hasFlag;
    }
    /**
     * Called when the debugger is dismissed. Should immediately take action to cleanup resources.
     */
    public void Dismiss(){
        cAssembly = null;
        cCPMediator = null;
    }

    /**
     * Initialize the object capabilities.
     *
     * @return If successful, will return a result of OK.
     */
    public int init() {
        // Aquire necessary items
        String device;
        String tool;
        String compiler;
        String compilerVersion;
        String header;
        String pboard;
        if (cAssembly == null) {
            device = new String("PIC32MX360F512L"); // Default device
            tool = new String("Real ICE"); // Default tool
            compiler = new String("XC32");        // Default compiler
            compilerVersion = null;
            header = null;
            pboard = null;
        }
        else {
            device = cAssembly.GetDeviceName();
            tool = cAssembly.GetToolName();
            compiler = cAssembly.GetCompiler();
            compilerVersion = cAssembly.GetCompilerVersion();
            header = cAssembly.GetHeaderName();
            pboard = cAssembly.GetPluginBoardName();
        }

        // Create objects
        cDeviceCapabilities = new DeviceCapabilities(cAssembly.GetToolPackRelease(),cAssembly.GetPackDeviceInfo(),cCPMediator,tool,device,header,pboard);
        // A missing compiler is recorded as "UNK" with no version.
        if ((compiler == null) || (compiler.isEmpty())) {
            compiler = "UNK";            // Default compiler
            compilerVersion = null;
        }
        else {
            if ((compilerVersion != null) && (!compilerVersion.isEmpty())) {
                // Trailing commas, dots and spaces are trimmed. Example: "2.10, " becomes "2.10".
                while ((compilerVersion.endsWith(",")) || (compilerVersion.endsWith(".")) || (compilerVersion.endsWith(" "))) {
                    compilerVersion = compilerVersion.substring(0,compilerVersion.length()-1);
                }
            }
            else {
                compilerVersion = null;
            }
        }
        cCompilerCapabilities = new CompilerCapabilities(cAssembly.GetToolPackRelease() ,cAssembly.GetPackDeviceInfo(),compiler,compilerVersion);

        return(0);
    }

    /**
     * Finds the named file in the tool pack or, failing that, in the device
     * pack and opens it as an XML document.
     *
     * @param toolPackRelease The tool pack to search, may be null.
     * @param device The device pack to search, may be null.
     * @param fileName The name of the file to find.
     *
     * @return The opened document, or null if the file is not found.
     * @throws RuntimeException If the file is found but cannot be opened.
     */
    public static Document findDocument(ToolPackRelease toolPackRelease, Device device, String fileName)
    {
        Path path = findFilePath(toolPackRelease, device, fileName);
        if (path == null) {
             String error =  String.format("Could not find %s", fileName);
             MPLABLogger.mplog.severe(error);
             return null;
        }
        
        return createDocumentFromPath(path, fileName);
    }
    
    private static Path findFilePath(ToolPackRelease toolPackRelease, Device device, String fileName)
    {
        Path path = null;
        
        // Check the tool pack first
        if (toolPackRelease != null)
        {
            path = findDocumentPathFromToolPackRelease(toolPackRelease, fileName);
            if (path != null)
            {
                MPLABLogger.mplog.fine("Found file in TP " + path.toString());
            }
        }
        
        if (path == null && device != null)
        {
            path = findDocumentPathFromDevice(device, fileName);
            if (path != null)
            {
                MPLABLogger.mplog.fine("Found file in DFP " + path.toString());
            }        
        }
       
        return path;
    }
    
    private static Document createDocumentFromPath(Path path, String fileName) throws RuntimeException
    {
        try 
        {
            return DocumentIndex.openDoc(path.toFile());
        } 
        catch (SAXException | IOException | ParserConfigurationException ex)
        {
            String error = String.format("Exception looking for file %s. Exception %s"
                                            ,fileName, ex.getMessage());
            MPLABLogger.mplog.severe(error);
            throw new RuntimeException(error);
        }
    }
    
    private static Path findDocumentPathFromToolPackRelease(ToolPackRelease toolPackRelease, String fileName) 
    {
        List<Path> filesThatMatch = toolPackRelease.getFilesThatMatch(fileName);
        // The tool pack is only used when exactly one file matches. No match or several matches
        // fall back to the device pack.
        if (filesThatMatch.size() !=1)
        {
            return null;
        }
        
        return filesThatMatch.get(0);
    }
    
    private static Path findDocumentPathFromDevice(Device device, String fileName) 
    {
        List<Path> hwToolList = device.getHwTool("sdm");

        // Path.endsWith compares whole name elements, so "a.xml" does not match "ba.xml".
        return hwToolList.stream().filter(p-> p.endsWith(fileName)).findFirst().orElse(null);
    }
    
    //****SDObject playing nice with others test*****//
    private int playsNiceWithOthers(StreamingDataObject sdObj) {
        int result;
        // Do not allow streams on requested (on tool)
        // Do not allow streams using same data tagging
        // Do not allow requested max to reduce sampling level to 0
        // Do not allow dissimilar decode schemes (exception for data collection and streaming data)

        if ((result = checkConnections(sdObj)) != 0) {
            return(result);
        }
        
        if ((result = checkTagging(sdObj)) != 0) {
            return(result);
        }
        
        if ((result = checkMax(sdObj)) != 0) {
            return(result);
        }
        
        if ((result = checkDecodeSchemes(sdObj)) != 0) {
            return(result);
        }
        
        return(result);
    }

    private int checkConnections(StreamingDataObject sdObj) {
        int result = 0;
        if (cSDObjectList.isEmpty()) {
            return(result);
        } //No other objects in use
        for (StreamingDataObject sdo : cSDObjectList) {
            if (sdo.getConnectionId() == sdObj.getConnectionId()) {
                // Two interleaving objects may only share a connection when the existing one uses
                // resource 0 or 1.
                if (sdo.getInterleaving() && sdObj.getInterleaving()) {
                    int resource = sdo.getResource();
                    if ((resource != 0) && (resource != 1) ) {
                        result = -7;
                    }
                }
                else {
                    // These trace resources do not allow sharing the connection
                    if ((sdo.getResource() == 6) && (sdo.getStreamType() == 3)) {
                        result = -7;
                    }
                    else if ((sdo.getResource() == 9) && (sdo.getStreamType() == 3)) {
                        result = -7;
                    }
                    else if ((sdo.getResource() == 10) && (sdo.getStreamType() == 3)) {
                        result = -7;
                    }
                    else if (sdo.getInterleaving() || sdObj.getInterleaving())    {
                        result = -7;
                    }
                }
                // Only the first registered object on the same connection is examined.
                break;
            }
        }
    return(result);
    }
    
    private int checkTagging(StreamingDataObject sdObj) {
        int result = 0;
        if (cSDObjectList.isEmpty()) {
            return(result);
        }//No other objects in use
        // Resource 0 is refused with -10 when the device uses data capture IDs in mode 2. Stream 9
        // with request info 0 is exempt.
        if (sdObj.getResource() == 0) {
            if ((sdObj.getStreamType() == 9) && (sdObj.getRequestInfo() == 0)) {
                return(result);
            }
            if (cDeviceCapabilities.getDataCaptureIdUse() == 2) {
                result = -10;                //Data Collection Tags in use
            }
        }
        return(result);
    }

    private int checkMax(StreamingDataObject sdObj) {
        int result = 0;
        if (cSDObjectList.isEmpty()) {
            return(result);
        }//No other objects in use
        int cMax;
        int nMax;
        // Only a positive max on the new object limits sharing; objects with max 0 or below are
        // never counted.
        if ((nMax = sdObj.getMax()) > 0) {
            int tMax = 0;
            for (StreamingDataObject sdo : cSDObjectList) {
                if (sdo.getConnectionId() == sdObj.getConnectionId()) {
                    if ((cMax = sdo.getMax()) > 0) {
                        // tMax counts the existing objects on the same connection that have a
                        // positive max, and the request fails once that count reaches the smaller
                        // of the two limits. Example: the new object has max 2 and three existing
                        // objects have max 3. The counts checked are 0, then 1, then 2, and at 2
                        // the third one gives -7. A new max of 0 or less skips the check.
                        if (tMax == Math.min(cMax, nMax)) {
                            result = -7;
                            break;
                        }
                        tMax++;
                    }
                }
            }
        }
        return(result);
    }
    
    private int checkDecodeSchemes(StreamingDataObject sdObj) {
        int result = 0;
        if (cSDObjectList.isEmpty()) {
            return(result);
        }// No other objects in use
        for (StreamingDataObject sdo : cSDObjectList) {
            if (sdo.getConnectionId() == sdObj.getConnectionId()) {
                // Decode schemes 23 and 30 on either side are accepted, and only the first object
                // on the same connection is compared.
                if (sdObj.getDecodeScheme() == 23) {
                    break;
                }
                if (sdo.getDecodeScheme() == 23) {
                    break;
                }
                if (sdo.getDecodeScheme() == 30) {
                    break;
                }
                if (sdObj.getDecodeScheme() == 30) {
                    break;
                }
                if (sdo.getDecodeScheme() != sdObj.getDecodeScheme()) {
                    //decode schemes different, not all are containers
                    if ((sdObj.getStreamType() == 9) && (sdObj.getRequestInfo() == 0)) {
                        if ((sdo.getStreamType() == 8) || (sdo.getStreamType() == 7) || ((sdo.getStreamType() == 9))) {
                            break;
                        }
                    }
                    result = -7;
                    break;
                }
            }
        }
        return(result);
    }
    //********************************************************************************************//
    
    // Debug support, show raw incoming data
    private boolean debugFlag = false;
    private DataConsumerInterface debugCI = null;

    /**
     * @param flag The debug flag state.
     */
    @Override
    public void debugSetDebugFlag(boolean flag) {
        debugFlag = flag;
    }
    
    /**
     * @return The debug flag state.
     */
    @Override
    public boolean debugGetDebugFlag() {
        return(debugFlag);
    }
    
    /**
     * @param consumer The primary consumer to use for debugging.
     */
    @Override
    public void debugSetPrimaryConsumer(DataConsumerInterface consumer) {
        debugCI = consumer;
    }
    
    /**
     * @return The primary consumer used for debugging.
     */
    @Override
    public DataConsumerInterface debugGetPrimaryConsumer() {
        return(debugCI);
    }
    
    public ControlPointMediator debugGetCPM() {
        return(cCPMediator);
    }

    /**
     * Sends the data supplied into the debug file.
     *
     * <p> The value of this routine is to dump all data received from the
     * current tool to a file for analysis offline.
     *
     */
    @Override
    public void debugSendData(byte[] srcData, int srcStart, int count) {
        // Data is only written when debug file mode is on and start() created the buffer.
        if ((cDbgUseDebugFile) && (cDbgCircularFileBuffer != null)) {
            cDbgCircularFileBuffer.write(srcData,srcStart,count);
        }
    }
    
    private static final String SDC_BUNDLE = "com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle";
    
    public String PostWaitSet() {
        // The returned prefix is label 0 plus a space. Translate calls receive it so their
        // progress text uses the same wording.
        String s = getBundleLabel(0) + " ";
        String s1 = getBundleLabel(2);
        String s2 = s + s1;
        try {
            // The busy handler is looked up on first use and cached until PostWaitClear.
            if (cBusyMessageHandler == null) {
                MPLABXBusyMessageProviderInterface bmpi = Lookup.getDefault().lookup(MPLABXBusyMessageProviderInterface.class);
                if (bmpi != null) {
                    cBusyMessageHandler = bmpi.getMPLABXBusyStatusHandler();
                }
            }
            if (cBusyMessageHandler != null) {
                cBusyMessageHandler.setMessage(s2,null);
            }
        }
        catch (Exception e) {}
        return(s);
    }
    
    public void PostWaitClear() {
        try {
            if (cBusyMessageHandler != null) {
                cBusyMessageHandler.close();
                // Clearing the reference forces the next PostWaitSet to look up a new handler.
                cBusyMessageHandler = null;
            }
        }
        catch (Exception e) {}
    }
    
    private void clearMessages() {
        if (cMessageMed == null) {
            cMessageMed = Lookup.getDefault().lookup(MessageMediator.class);
        }
        if (cMessageMed != null) {
             cMessageMed.handleMessage(new Message(" ","Trace/Profiling", Color.BLACK, true, false, true), 5);
        }
    }

    private void postMessage(String message, Color messageColor, boolean top) {
        if (cMessageMed == null) {
            cMessageMed = Lookup.getDefault().lookup(MessageMediator.class);
        }
        if (cMessageMed != null) {
            cMessageMed.handleMessage(new Message(message, "Trace/Profiling", messageColor, false, false, top), 5);
        }
    }

    private String getBundleLabel(int index) {
        String str = "OUTPUT-LABEL-" + Integer.toString(index);
        str = NbBundle.getBundle(SDC_BUNDLE).getString(str);
        return(str.substring(0));
    }

    @Override
    public int getTraceSelect() {
        if (cGetTraceOptions != null) {
        return(cGetTraceOptions.cTraceSelect);
        }
        return(0);
    }

    @Override
    public int getTraceSubselect() {
        if (cGetTraceOptions != null) {
         return(cGetTraceOptions.cTraceSubselect);
        }
        return(0);
    }

    @Override
    public boolean getDisableMacros() {
       return(cGetTraceOptions.cDisableMacros);
    }

    @Override
    public int getTraceMediumSelect() {
        if (cGetTraceOptions != null) {
         return(cGetTraceOptions.cMedium);
        }
        return(0);
    }

    @Override
    public int getTracePortSelect() {
        if (cGetTraceOptions != null) {
        return(cGetTraceOptions.cIOPortSelect);
        }
        return(0);
    }

    @Override
    public int getTraceSPISelect() {
        if (cGetTraceOptions != null) {
         return(cGetTraceOptions.cSPISelect);
        }
        return(0);
    }

    @Override
    public boolean getTraceIncludeTimeStamp() {
        if (cGetTraceOptions != null) {
            // Time stamps count as enabled only when the option string is exactly
            // "timestampenabled".
            if (cGetTraceOptions.cTraceTimeStampOrSummaryDataSelect.equals("timestampenabled")) {
                return(true);
            }
            return(false);
        }
        return(false);
    }

    @Override
    public StreamingDataEnums.eSDResult submitTraceRequest(TraceRequest traceRequest) {
        if (cGetTraceOptions != null) {
            // Only one trace request may be active, so a second one returns SD_RESULT_ALREADY_SET.
            if (cGetTraceOptions.cTraceRequest != null) {
                return(StreamingDataEnums.eSDResult.SD_RESULT_ALREADY_SET);
            }
           cGetTraceOptions.cTraceSelect = traceRequest.cTraceSelect.getValue();
           cGetTraceOptions.cTraceSubselect = traceRequest.cTraceSubselect.getValue();
           cGetTraceOptions.cTraceFile = traceRequest.cFilePathAndName.substring(0);
           cGetTraceOptions.cTraceFileMaxSize = traceRequest.cTraceFileMaxSize;
           cGetTraceOptions.cTraceBufferMaxSize = traceRequest.cTraceBufferMaxSize;
           cGetTraceOptions.cTraceResetOnRun = traceRequest.cTraceResetOnRun;
           cGetTraceOptions.cDisableMacros = traceRequest.cDisableInstrumentedTraceMacros;
           cGetTraceOptions.cMedium = traceRequest.cMediumSelect.getValue();
           cGetTraceOptions.cIOPortSelect = traceRequest.cPortSelect.getValue();
           cGetTraceOptions.cSPISelect = traceRequest.cSPISelect.getValue();
           cGetTraceOptions.cTraceTimeStampReset = 2;
           int result = cGetTraceOptions.handleOptionModifier("tracecontrol.select", true, true);
           if (result == 0) {
                // The request is kept only if the option update succeeded.
                cGetTraceOptions.cTraceRequest = traceRequest;
            }
            return(StreamingDataEnums.eSDResult.getEnum(result));
        }
        return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_AVAILABLE);
    }

    @Override
    public StreamingDataEnums.eSDResult removeTraceRequest(TraceRequest traceRequest) {
        if (cGetTraceOptions != null) {
            if (cGetTraceOptions.cTraceRequest == null) {
                return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED);
            }
           cGetTraceOptions.cTraceFile = cGetTraceOptions.cTraceRequest.cFilePathAndName.substring(0);
           cGetTraceOptions.cTraceFileMaxSize = cGetTraceOptions.cTraceRequest.cTraceFileMaxSize;
           cGetTraceOptions.cTraceBufferMaxSize = cGetTraceOptions.cTraceRequest.cTraceBufferMaxSize;
           cGetTraceOptions.cTraceResetOnRun = cGetTraceOptions.cTraceRequest.cTraceResetOnRun;
           cGetTraceOptions.cDisableMacros = cGetTraceOptions.cTraceRequest.cDisableInstrumentedTraceMacros;
           cGetTraceOptions.cMedium = cGetTraceOptions.cTraceRequest.cMediumSelect.getValue();
           cGetTraceOptions.cIOPortSelect = cGetTraceOptions.cTraceRequest.cPortSelect.getValue();
           cGetTraceOptions.cSPISelect = cGetTraceOptions.cTraceRequest.cSPISelect.getValue();
           cGetTraceOptions.cTraceTimeStampReset = 2;
           // The stored request is turned off before the option update, so "tracecontrol.select"
           // applies select 0.
           cGetTraceOptions.cTraceRequest.cTraceSelect = StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_OFF;
           cGetTraceOptions.cTraceSelect = 0;
           int result = cGetTraceOptions.handleOptionModifier("tracecontrol.select", true, true);
           if (result == 0) {
                cGetTraceOptions.cTraceRequest = null;
            }
            return(StreamingDataEnums.eSDResult.getEnum(result));
        }
        return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_AVAILABLE);
    }

    @Override
    public StreamingDataEnums.eSDResult enableInstrumentedTraceMacros() {
        if (cGetTraceOptions != null) {
            if (cGetTraceOptions.cTraceRequest == null) {
                return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED);
            }
            cGetTraceOptions.cTraceSelect = cGetTraceOptions.cTraceRequest.cTraceSelect.getValue();
            cGetTraceOptions.cTraceFile = cGetTraceOptions.cTraceRequest.cFilePathAndName.substring(0);
            cGetTraceOptions.cTraceFileMaxSize = cGetTraceOptions.cTraceRequest.cTraceFileMaxSize;
            cGetTraceOptions.cTraceBufferMaxSize = cGetTraceOptions.cTraceRequest.cTraceBufferMaxSize;
            cGetTraceOptions.cTraceResetOnRun = cGetTraceOptions.cTraceRequest.cTraceResetOnRun;
            cGetTraceOptions.cMedium = cGetTraceOptions.cTraceRequest.cMediumSelect.getValue();
            cGetTraceOptions.cIOPortSelect = cGetTraceOptions.cTraceRequest.cPortSelect.getValue();
            cGetTraceOptions.cSPISelect = cGetTraceOptions.cTraceRequest.cSPISelect.getValue();
            cGetTraceOptions.cTraceTimeStampReset = 2;
            cGetTraceOptions.cTraceRequest.cDisableInstrumentedTraceMacros = false;
            cGetTraceOptions.cDisableMacros = false;
            int result = cGetTraceOptions.handleOptionModifier("tracecontrol.select", true, true);
            if (result == 0) {
                cGetTraceOptions.cTraceRequest = null;
            }
            return(StreamingDataEnums.eSDResult.getEnum(result));
        }
        return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_AVAILABLE);
    }

    @Override
    public StreamingDataEnums.eSDResult disableInstrumentedTraceMacros() {
        if (cGetTraceOptions != null) {
            if (cGetTraceOptions.cTraceRequest == null) {
                return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED);
            }
           cGetTraceOptions.cTraceSelect = cGetTraceOptions.cTraceRequest.cTraceSelect.getValue();
           cGetTraceOptions.cTraceFile = cGetTraceOptions.cTraceRequest.cFilePathAndName.substring(0);
           cGetTraceOptions.cTraceFileMaxSize = cGetTraceOptions.cTraceRequest.cTraceFileMaxSize;
           cGetTraceOptions.cTraceBufferMaxSize = cGetTraceOptions.cTraceRequest.cTraceBufferMaxSize;
           cGetTraceOptions.cTraceResetOnRun = cGetTraceOptions.cTraceRequest.cTraceResetOnRun;
           cGetTraceOptions.cMedium = cGetTraceOptions.cTraceRequest.cMediumSelect.getValue();
           cGetTraceOptions.cIOPortSelect = cGetTraceOptions.cTraceRequest.cPortSelect.getValue();
           cGetTraceOptions.cSPISelect = cGetTraceOptions.cTraceRequest.cSPISelect.getValue();
           cGetTraceOptions.cTraceTimeStampReset = 2;
           cGetTraceOptions.cTraceRequest.cDisableInstrumentedTraceMacros = true;
           cGetTraceOptions.cDisableMacros = true;
           int result = cGetTraceOptions.handleOptionModifier("tracecontrol.select", true, true);
           if (result == 0) {
                cGetTraceOptions.cTraceRequest = null;
            }
            return(StreamingDataEnums.eSDResult.getEnum(result));
        }
        return(StreamingDataEnums.eSDResult.SD_RESULT_NOT_AVAILABLE);
    }
    
    @Override
    public StreamingDataEnums.eSDStream getCurrentStream() {
       return(cGetTraceOptions.cCurrentStream);
    }
    @Override
    public StreamingDataEnums.eSDResource getCurrentResource() {
        return(cGetTraceOptions.cCurrentResource);
    }
    // Instrumented Macro Trace information
    @Override
    public StreamingDataEnums.eSDInstrumentedTraceMediumSelect getITMediumSelect() {
        return(StreamingDataEnums.eSDInstrumentedTraceMediumSelect.getEnum(cGetTraceOptions.cMedium));
    }
    @Override
    public StreamingDataEnums.eSDInstrumentedTracePortSelect getITPortSelect() {
        return(StreamingDataEnums.eSDInstrumentedTracePortSelect.getEnum(cGetTraceOptions.cIOPortSelect));
    }
    @Override
    public StreamingDataEnums.eSDInstrumentedTraceSPISelect getITSPISelect() {
        return(StreamingDataEnums.eSDInstrumentedTraceSPISelect.getEnum(cGetTraceOptions.cSPISelect));
    }

    @Override
    public int getPCSamplingTimerNumber() {
        if (cGetTraceOptions.cProfileTimerSelectMap.containsKey(cGetTraceOptions.cProfileTimerSelect)) {
            return(cGetTraceOptions.cProfileTimerSelectMap.get(cGetTraceOptions.cProfileTimerSelect));
        }
        // Timer 1 is the default when the selected option has no entry in the map.
        return(1);
    }
    @Override
    public int getPCSamplingTimerInterruptPriority() {
        if (cGetTraceOptions.cProfileTimerInterruptPriorityMap.containsKey(cGetTraceOptions.cProfileTimerInterruptPriority)) {
            return(cGetTraceOptions.cProfileTimerInterruptPriorityMap.get(cGetTraceOptions.cProfileTimerInterruptPriority));
        }
        // Priority 4 is the default when the selected option has no entry in the map.
        return(4);
    }
    @Override
    public int getPCSamplingTimerInterval() {
        // The interval and loop count are recalculated from the current options on every call.
        cGetTraceOptions.calculateIntervalAndCount();
        return(cGetTraceOptions.cTimerInterval);
    }
    @Override
    public int getPCSamplingTimerLoopCount() {
        cGetTraceOptions.calculateIntervalAndCount();
        return(cGetTraceOptions.cTimerLoopCount);
    }
    @Override
    public boolean isPowerModuleDONull() {
        return(cGetTraceOptions.cPowerModuleDO == null);
    }

    @Override
    public void setProjectPath(String projectPath)
    {
       if(cGetTraceOptions != null)
       {
          cGetTraceOptions.setProjectPath(projectPath);
       }
    }

    @Override
    public void setProjectType(EmbeddedMakeProjectConstants.ProjectType projectType)
    {
        if(cGetTraceOptions != null)
       {
          cGetTraceOptions.setProjectType(projectType);
       }
    }
 
    @Override
    public DefEventRecorderTraceConsumer getDefEventRecorderTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag){
        if ((cDefEventRecorderTraceConsumer == null) && createFlag) {
            cDefEventRecorderTraceConsumer = new DefEventRecorderTraceConsumer(tdcUtils);
        }
        return cDefEventRecorderTraceConsumer;
    }

}
