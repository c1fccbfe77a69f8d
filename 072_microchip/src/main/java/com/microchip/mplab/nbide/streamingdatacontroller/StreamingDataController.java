package com.microchip.mplab.nbide.streamingdatacontroller;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.TraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AppInputOutputInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataCaptureInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.GenericDataTransferInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.RunTimeWatchInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.StreamingDataCapabilitiesInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapAnalyzerData;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapApplicationOut;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapDataCapture;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapFunctionLevelProfilingData;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapGenericDataRequest;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapIFlowtrace;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapInstrumentedTrace;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapME2Trace;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapMemoryAccess;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapPCSamplingData;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapRunTimeWatch;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapSimTrace;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption.Selection;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.PeripheralsAndSFRs.PeripheralsAndSFRs;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDDataOrder;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceMediumSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTracePortSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceSPISelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResource;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResult;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDStream;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTagOrder;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileResetSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileSourceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceRecordFormat;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSubselect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.DefStreamingDataMediator;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataCapabilities;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants.ProjectType;
import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;
import org.openide.windows.WindowManager;
import org.w3c.dom.Node;

/**
 * Registers this class under each listed service, so a lookup for any of these interfaces finds a
 * StreamingDataController. The get...Interface methods further down return this same object, and
 * some of them return null where the device lacks the feature.
 */
@ServiceProviders({
    @ServiceProvider(service = StreamingDataController.class),
    @ServiceProvider(service = RunTimeWatchInterface.class),
    @ServiceProvider(service = DataCaptureInterface.class),
    @ServiceProvider(service = TraceFileAccessInterface.class),
    @ServiceProvider(service = TraceSetupInformationInterface.class),
    @ServiceProvider(service = TraceDataInterface.class),
    @ServiceProvider(service = AppInputOutputInterface.class),
    @ServiceProvider(service = MemoryRangeAccessInterface.class),
    @ServiceProvider(service = AnalyzerDataInterface.class),
    @ServiceProvider(service = GenericDataTransferInterface.class),
    @ServiceProvider(service = StreamingDataCapabilitiesInterface.class)
})
public class StreamingDataController
        implements Party,
        		   RunTimeWatchInterface,
        		   DataCaptureInterface,
        		   TraceFileAccessInterface,
        		   TraceSetupInformationInterface,
        		   TraceDataInterface,
        		   AppInputOutputInterface,
        		   MemoryRangeAccessInterface,
        		   AnalyzerDataInterface,
        		   GenericDataTransferInterface,
        		   StreamingDataCapabilitiesInterface {

	// Trace select values kept in cTraceSelect and offered by the tracecontrol.select dropdown.
	// handleOptionModifier and getOptions also use 5 for the power module and 6 for jump trace,
	// which have no named constant here.
	public static final int SDC_TRACE_SELECT_OFF = 0;
	public static final int SDC_TRACE_SELECT_INSTRUCTION_TRACE = 1;
	public static final int SDC_TRACE_SELECT_USER_INSTRUMENTED_TRACE = 2;
	public static final int SDC_TRACE_SELECT_PC_SAMPLE = 3;
	public static final int SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE = 4;
	
	public static final int SDC_TRACE_TYPE_INSTRUMENTED_TRACE = 0;
	public static final int SDC_TRACE_TYPE_IFLOWTRACE = 1;
	public static final int SDC_TRACE_TYPE_SIMULATOR_TRACE = 2;
	
	// Arguments for getSelections: 0 returns the I/O port list and 1 the SPI list; any other value
	// returns null.
	public static final int SDC_TRACE_PORT_SELECTIONS = 0;
	public static final int SDC_TRACE_SPI_SELECTIONS = 1;

	// Values of cMedium and of the tracecontrol.medium option. handleOptionModifier turns them
	// into resource numbers 0, 4 and 5 for the instrumented trace wrapper, the same resource
	// numbers getOptions checks against stream 2 before offering each medium.
	public static final int SDC_MEDIUM_NATIVE = 0;
	public static final int SDC_MEDIUM_PORT = 1;
	public static final int SDC_MEDIUM_SPI = 2;
	
	// Values of cIOPortSelect; they equal the selection values getPortSelections offers. The first
	// compiler group there offers 0 to 8, the second offers 0, 2, 3, 5, 6, 7, 9 and 10.
	public static final int SDC_PORTSELECT_PORTA = 0;
	public static final int SDC_PORTSELECT_PORTBHI = 1;
	public static final int SDC_PORTSELECT_PORTC = 2;
	public static final int SDC_PORTSELECT_PORTD = 3;
	public static final int SDC_PORTSELECT_PORTDHI = 4;
	public static final int SDC_PORTSELECT_PORTE = 5;
	public static final int SDC_PORTSELECT_PORTF = 6;
	public static final int SDC_PORTSELECT_PORTG = 7;
	public static final int SDC_PORTSELECT_PORTGHI = 8;
	public static final int SDC_PORTSELECT_PORTH = 9;
	public static final int SDC_PORTSELECT_PORTJ = 10;
	
	// Values of cSPISelect, matching the two entries built by getSPISelections.
	public static final int SDC_SPISELECT_SPI1 = 0;
	public static final int SDC_SPISELECT_SPI2 = 1;

	
	// Path of the label bundle; the methods below pass the same path as a literal each time they
	// load a label or description.
	private static final String SDC_BUNDLE = "com/microchip/mplab/nbide/streamingdatacontroller/Bundle";

	// Key of the trace mode in cPropertyMap and cOptionMap. The keys in this block name stored
	// properties, while the ones with a trailing choice word, such as .off or .instruction, are
	// the idref strings that option callbacks carry into handleOptionModifier.
	public static final String SDC_PROPERTY_TRACE_SELECT = "tracecontrol.select";
	public static final String SDC_PROPERTY_TRACE_SELECT_OFF = "tracecontrol.select.off";
	private static final String SDC_PROPERTY_TRACE_SELECT_INSTRUCTION = "tracecontrol.select.instruction";
	private static final String SDC_PROPERTY_TRACE_SELECT_INSTRUMENTED = "tracecontrol.select.instrumented";
	private static final String SDC_PROPERTY_TRACE_SELECT_PC_SAMPLE = "tracecontrol.select.pcsample";
	private static final String SDC_PROPERTY_TRACE_SELECT_FUNCTION_PROFILE = "tracecontrol.select.functionprofile";
	// Idref for the power module choice, which handleOptionModifier stores as trace select 5.
	public static final String SDC_PROPERTY_TRACE_SELECT_POWER_MODULE = "tracecontrol.select.powermodule";
	// Idref for jump trace, stored by handleOptionModifier as trace select 6; in that mode only
	// the trace file widget stays visible.
	public static final String SDC_PROPERTY_TRACE_SELECT_JUMP = "tracecontrol.select.jump";
	// Key for the trace subselect; handleOptionModifier never changes it and only passes
	// cTraceSubselect through to the record information.
	public static final String SDC_PROPERTY_TRACE_SUBSELECT = "tracecontrol.subselect";
	// Trace file name as the user entered it; setTraceFilePath resolves it against the project
	// folder before the mediator receives it.
	public static final String SDC_PROPERTY_TRACE_FILE = "tracecontrol.tracefile";
	public static final String SDC_PROPERTY_TRACE_FILE_MAX_SIZE = "tracecontrol.tracefilemax";
	public static final String SDC_PROPERTY_TRACE_BUFFER_MAX_SIZE = "tracecontrol.tracebufmax";
	public static final String SDC_PROPERTY_INCLUDE_TIME_STAMP = "tracecontrol.include.timestamp";
	private static final String SDC_PROPERTY_TRACE_RESET_ON_RUN = "tracecontrol.traceresetonrun";
	public static final String SDC_PROPERTY_DISABLE_MACROS = "tracecontrol.disablemacros";
	public static final String SDC_PROPERTY_MEDIUM_SELECT = "tracecontrol.medium";
	private static final String SDC_PROPERTY_MEDIUM_SELECT_NATIVE = "tracecontrol.medium.native";
	private static final String SDC_PROPERTY_MEDIUM_SELECT_PORT = "tracecontrol.medium.port";
	private static final String SDC_PROPERTY_MEDIUM_SELECT_SPI = "tracecontrol.medium.spi";
	public static final String SDC_PROPERTY_PORT_SELECT = "tracecontrol.portselect";
	public static final String SDC_PROPERTY_SPI_SELECT = "tracecontrol.spiselect";
	// Stall option key. Its two choice idrefs use the shorter stem tracecontrol.stallonbufferfull,
	// so they are the SDC_PROPERTY_STALL_ON_BUFFER_FULL_FALSE and _TRUE strings below, not this
	// key with a suffix.
	public static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL = "tracecontrol.stallontracebufferfull";
	public static final String SDC_PROPERTY_TIMER_SELECT = "tracecontrol.timerselect";
	public static final String SDC_PROPERTY_FLP_SUMMARY_FORMAT = "tracecontrol.functionprofile.summary";

	// Power module selection: 0 is power data only, 1 adds data on PC change and 2 adds PC data,
	// as set by the pdo, pdonpcchange and pdwithpc branches of handleOptionModifier.
	public static final String SDC_PROPERTY_POWER = "tracecontrol.powermodule.select";
	public static final String SDC_PROPERTY_POWER_PDO = "tracecontrol.powermodule.pdo";
	public static final String SDC_PROPERTY_POWER_PDONPCCHANGE = "tracecontrol.powermodule.pdonpcchange";
	public static final String SDC_PROPERTY_POWER_PDWITHPC = "tracecontrol.powermodule.pdwithpc";
	public static final String SDC_PROPERTY_POWER_INTERVAL = "tracecontrol.powermodule.interval";
	public static final String SDC_PROPERTY_POWER_BREAK = "tracecontrol.powermodule.break";
	public static final String SDC_PROPERTY_POWER_BREAK_FALSE = "tracecontrol.powermodule.break.false";
	public static final String SDC_PROPERTY_POWER_BREAK_TRUE = "tracecontrol.powermodule.break.true";
	// Break threshold as a decimal string, default 500, parsed with Integer.parseInt so it must be
	// a whole number.
	public static final String SDC_PROPERTY_POWER_BREAK_LEVEL = "tracecontrol.powermodule.break.level";
	// PC data source for the power module: 0 is function level, 1 is sampling. Only 1 together
	// with cCanDoPCS brings up the timer widgets in the power module branches.
	public static final String SDC_PROPERTY_POWER_PC_SELECT = "tracecontrol.powermodule.pc.select";
	public static final String SDC_PROPERTY_POWER_PC_SELECT_FUNCTION = "tracecontrol.powermodule.pc.select.function";
	public static final String SDC_PROPERTY_POWER_PC_SELECT_SAMPLING = "tracecontrol.powermodule.pc.select.sampling";
	// Power region: 0 target, 1 processor, in the order getTargetPowerRegionSelections builds
	// them.
	public static final String SDC_PROPERTY_POWER_REGION = "tracecontrol.powermodule.region";
	public static final String SDC_PROPERTY_POWER_REGION_TARGET = "tracecontrol.powermodule.region.target";
	public static final String SDC_PROPERTY_POWER_REGION_PROCESSOR = "tracecontrol.powermodule.region.processor";
	public static final String SDC_PROPERTY_POWER_FILTER = "tracecontrol.powermodule.filter";
	public static final String SDC_PROPERTY_POWER_FILTER_FALSE = "tracecontrol.powermodule.filter.false";
	public static final String SDC_PROPERTY_POWER_FILTER_TRUE = "tracecontrol.powermodule.filter.true";	
	
	// Sampling interval for PC sampling, read with GetIntFromString so fractional text rounds up,
	// e.g. "2.5" becomes 3.
	public static final String SDC_PROPERTY_COLLECTION_INTERVAL = "tracecontrol.collectioninterval";
	// Units of the interval: 0 microseconds, 1 milliseconds, 2 seconds, 3 clock cycles, as
	// calculateIntervalAndCount scales them.
	public static final String SDC_PROPERTY_COLLECTION_UNITS = "tracecontrol.collectionunits";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_US = "tracecontrol.collectionunits.us";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_MS = "tracecontrol.collectionunits.ms";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_S = "tracecontrol.collectionunits.s";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_CYCLES = "tracecontrol.collectionunits.cyc";
	// Index into cProfileCollectionRateMap; getOptions creates no widget for this key, so it keeps
	// whatever value was loaded.
	public static final String SDC_PROPERTY_COLLECTION_RATE = "tracecontrol.collectionrate";
	private static final String SDC_PROPERTY_COLLECTION_RATE_FAST = "tracecontrol.collectionrate.fast";
	private static final String SDC_PROPERTY_COLLECTION_RATE_MED = "tracecontrol.collectionrate.med";
	private static final String SDC_PROPERTY_COLLECTION_RATE_SLOW = "tracecontrol.collectionrate.slow";
	
	// Stored as an index 0 to 5; getPCSamplingTimerInterruptPriority maps it through
	// cProfileTimerInterruptPriorityMap to a level 1 to 6.
	public static final String SDC_PROPERTY_TIMER_PRIORITY = "tracecontrol.timerpriority";
	
	// When the trace timestamp resets: 0 on processor reset, 1 on run, 2 manually. The trace
	// request methods always set 2.
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT = "tracecontrol.timestamp";
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_ON_RESET = "tracecontrol.timestamp.onreset";
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_ON_RUN = "tracecontrol.timestamp.onrun";
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_MANUALLY = "tracecontrol.timestamp.manually";	

	// Idrefs for two-state options; handleOptionModifier turns each one into a boolean in the
	// options list.
	private static final String SDC_PROPERTY_DISABLE_MACROS_FALSE = "tracecontrol.disablemacros.false";
	private static final String SDC_PROPERTY_DISABLE_MACROS_TRUE = "tracecontrol.disablemacros.true";
	private static final String SDC_PROPERTY_TRACE_RESET_ON_RUN_FALSE = "tracecontrol.traceresetonrun.false";
	private static final String SDC_PROPERTY_TRACE_RESET_ON_RUN_TRUE = "tracecontrol.traceresetonrun.true";
	private static final String SDC_PROPERTY_FLP_SUMMARY_FORMAT_FALSE = "tracecontrol.functionprofile.summary.false";
	private static final String SDC_PROPERTY_FLP_SUMMARY_FORMAT_TRUE = "tracecontrol.functionprofile.summary.true";
	private static final String SDC_PROPERTY_INCLUDE_TIME_STAMP_FALSE = "tracecontrol.include.timestamp.false";
	private static final String SDC_PROPERTY_INCLUDE_TIME_STAMP_TRUE = "tracecontrol.include.timestamp.true";
	private static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL_FALSE = "tracecontrol.stallonbufferfull.false";
	private static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL_TRUE = "tracecontrol.stallonbufferfull.true";

	// String form of every setting, keyed by the tracecontrol.* names. getOptions reads widget
	// start values from it, and moveVariablesToMap writes the committed fields back into it.
	private Map<String, String> cPropertyMap;
		
	// Set by Engage or setAssembly. handleOptionModifier, hasSFR, calculateIntervalAndCount and
	// the data width methods need it non-null.
	private Assembly cAssembly = null;
	private OptionValueMap cOvm = null;
	// Mediator cached by getSDM; null until the first successful lookup and reset whenever the
	// assembly changes.
	private StreamingDataMediatorInterface cSDM = null;
	
	// Current trace mode, 0 to 6; see the SDC_TRACE_SELECT constants and the 5 and 6 cases in
	// handleOptionModifier.
	protected int cTraceSelect;
	// Loaded from the map or from a trace request; no option widget changes it.
	private int cTraceSubselect;
	// Trace file name as entered; it may be relative or contain .. parts until setTraceFilePath
	// resolves it.
	protected String cTraceFile;
	// Both sizes are byte counts passed to the mediator; handleOptionModifier restores the
	// previous buffer size when the mediator refuses a new one.
	protected long cTraceFileMaxSize;
	protected long cTraceBufferMaxSize;
	// Reset-on-run reaches the mediator as reset type 1 only for the simulator and power module
	// back ends; the hardware back end always gets 0.
	protected boolean cTraceResetOnRun;
	// Timestamp reset choice, 0 to 2, taken from the tracecontrol.timestamp widget.
	protected int cTraceTimeStampReset;
	// Live timestamp flag and the copy remembered for function profiling; handleOptionModifier
	// restores the remembered copy when that mode is chosen again.
	protected boolean cTraceIncludeTimeStamp;
	protected boolean cLastTraceIncludeTimeStamp;
	// Live stall flag and the copy remembered only while instruction trace is the committed mode.
	protected boolean cStallOnTraceBufferFull;
	protected boolean cLastStallOnTraceBufferFull;
	// Request held between submitTrace and a successful rmoveTrace or macro toggle; while it is
	// set, submitTrace refuses another.
	protected TraceRequest cTraceRequest;
	
	// Instrumented trace wrapper currently submitted to the mediator, or null.
	private WrapInstrumentedTrace cITSDO = null;
	
	// Instrumented-trace macros flag reported by areTraceMacrosDisabled.
	private boolean cDisableMacros;
	
	// Instrumented trace medium, port index and SPI index; see the SDC_MEDIUM, SDC_PORTSELECT and
	// SDC_SPISELECT values.
	private int cMedium;
	private int cIOPortSelect;
	private int cSPISelect;
	
	// Trace wrappers for the three instruction trace back ends. The instruction case of
	// handleOptionModifier creates at most one of them per commit, after the earlier ones were
	// withdrawn.
	private WrapIFlowtrace cIFlowtraceSDO = null;
	private WrapME2Trace cME2TraceSDO;
	private WrapSimTrace cSimTraceSDO = null;
	
	// Wrappers the mediator accepted for run-time watches and data captures; the remove methods
	// search these lists to find the object to withdraw.
	private ArrayList<WrapRunTimeWatch> cRTWSDOList;
	private ArrayList<WrapDataCapture> cDCSDOList;

	// Application output wrappers, the single analyzer wrapper and the generic request records,
	// each stored only after a zero submit result.
	private ArrayList<WrapApplicationOut> cAppOutList;
	private WrapAnalyzerData cAnalyzerDataSDO;
	private ArrayList<GenericsList> cGenericsList;
	
	// Wrapper shared by the power module mode and jump trace; submitGenericRequest refuses power
	// monitor and jump trace requests while it is null.
	private WrapGenericDataRequest cPowerModuleDO;
	// Power module settings mirrored from the tracecontrol.powermodule.* properties.
	protected int cPowerModuleSelect;
	protected int cPowerModuleRegion;
	protected int cPowerModuleInterval;
	protected int cPowerModulePCSelect;
	protected boolean cPowerModuleBreak;
	protected int cPowerModuleBreakLevel;
	protected boolean cPowerModuleFilter;

	// Recomputed by getOptions while building the power module widgets: function profiling needs
	// the device stream and, for prebuilt projects, a marker symbol; getOptions sets sampling
	// false.
	protected boolean cCanDoFLP;
	protected boolean cCanDoPCS;
	// True while only power data can be offered; it grays the power selection widget and forces
	// the stored selection to 0.
	protected boolean cPdOnly;
	
	// Reported by getTraceStream and getTraceResource. handleOptionModifier resets both before
	// each submission, and only the power module case sets the stream again.
	protected StreamingDataEnums.eSDStream cCurrentStream;
	protected StreamingDataEnums.eSDResource cCurrentResource;
	
	// Memory access wrappers the mediator accepted, searched by uid in removeMemoryAccess.
	private ArrayList<WrapMemoryAccess> cMemoryAccessList;
	// PC sampling and function profiling wrappers currently submitted, or null.
	private WrapPCSamplingData cPCSamplingDO;
	private WrapFunctionLevelProfilingData cFuncLevelProfDO;
	// Option indices; the maps below turn the timer and priority indices into the numbers the
	// getPCSampling getters return.
	private int cProfileTimerSelect;
	private int cProfileCollectionRate;
	private int cProfileTimerInterruptPriority;
	// Index-to-number maps. getTimerSelections and getTimerPrioritySelections rebuild the timer
	// and priority maps when getOptions creates the timer widgets for the compilers they handle.
	private Map<Integer,Integer> cProfileTimerSelectMap;
	private Map<Integer,Integer> cProfileCollectionRateMap;
	private Map<Integer,Integer> cProfileTimerInterruptPriorityMap;
	
	
	// Sampling interval and its unit code; calculateIntervalAndCount turns them into
	// cTimerInterval and cTimerLoopCount.
	protected int cProfileCollectionInterval;
	protected int cProfileCollectionUnits;
	// Summary-only flag for function profiling and the copy restored when that mode is chosen
	// again.
	protected boolean cProfileSummaryDataOnly;
	protected boolean cLastProfileSummaryDataOnly;
		

	// Widgets created by getOptions, keyed by property name. handleOptionModifier looks each one
	// up and skips it when absent, so a mode change works even when the device lacks some widgets.
	public Map<String, Option> cOptionMap = new HashMap<>();
	// Looked up lazily inside the Runnables of postMessage and clearMessages.
	private MessageMediator cMessageMed = null;
	
	// When set through setTraceDebug, each handleOptionModifier call ends by posting a dump of the
	// committed settings.
	private boolean cTraceDebug = false;
	// Set by the instruction trace case when the simulator wrapper is used; only debugDumpInfo
	// reads it.
	private boolean cTraceDebugUsingSimulator = false;
	
	// Timer reload value and loop count computed by calculateIntervalAndCount; 50 and 1 until the
	// first computation.
	private int cTimerInterval = 50;
	private int cTimerLoopCount = 1;
	
	// Project kind and folder. The folder anchors relative trace file names; the kind decides
	// whether a prebuilt image must carry a profiling marker symbol.
	EmbeddedMakeProjectConstants.ProjectType gProjectType = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
	String gProjectPath = null;
	
	// Set when a stream submission fails and the mode dropdown is put back to off. The next user
	// choice of off posts a notice instead of clearing the message tab, then resets it.
	public boolean cErrorOccurred;
	
	
	// Creates empty lists and fixed defaults, then loads the setting fields from a fresh default
	// map. Most scalar assignments here are overwritten by moveMapToVariables at the end; the
	// maps, lists, capability flags and remembered cLast values are what actually come from this
	// body.
	public StreamingDataController() {

		cME2TraceSDO = null;
		cRTWSDOList = new ArrayList<>();
		cDCSDOList = new ArrayList<>();
		cAppOutList = new ArrayList<>();
		cAnalyzerDataSDO = null;
		cPCSamplingDO = null;
		cFuncLevelProfDO = null;
		cGenericsList = new ArrayList<>();
		cMemoryAccessList = new ArrayList<>();
		cPowerModuleDO = null;
		
		cPowerModuleSelect = 0;
		cPowerModuleRegion = 0;
		cPowerModuleInterval = 100;
		cPowerModulePCSelect = 0;
		cPowerModuleBreak = false;
		cPowerModuleBreakLevel = 500;
		cPowerModuleFilter = true;					// True = Filter ON
		
        cOptionMap = new HashMap<>();
		cMessageMed = null;
		cTraceDebug = false;
		cTraceDebugUsingSimulator = false;
		
		cTraceRequest = null;
		
		cTimerInterval = 50;
		cTimerLoopCount = 1;
		cPowerModulePCSelect = 0;
				
		// Timer index to timer number: selection value 0 means timer 1, up to 4 meaning timer 5.
		cProfileTimerSelectMap = new HashMap<>();
		cProfileTimerSelectMap.put(0, 1);
		cProfileTimerSelectMap.put(1, 2);
		cProfileTimerSelectMap.put(2, 3);
		cProfileTimerSelectMap.put(3, 4);
		cProfileTimerSelectMap.put(4, 5);
		
		// Priority index to level: 0 gives 1, up to 5 giving 6; the default index 3 gives level 4.
		cProfileTimerInterruptPriorityMap = new HashMap<>();
		cProfileTimerInterruptPriorityMap.put(0, 1);
		cProfileTimerInterruptPriorityMap.put(1, 2);
		cProfileTimerInterruptPriorityMap.put(2, 3);
		cProfileTimerInterruptPriorityMap.put(3, 4);
		cProfileTimerInterruptPriorityMap.put(4, 5);
		cProfileTimerInterruptPriorityMap.put(5, 6);
		
		cProfileCollectionInterval = 1;
		cProfileCollectionUnits = 1;
		
		// Three rate indices, all mapped to 5000.
		cProfileCollectionRateMap = new HashMap<>();
		cProfileCollectionRateMap.put(0, 5000);
		cProfileCollectionRateMap.put(1, 5000);
		cProfileCollectionRateMap.put(2, 5000);
			
		// Capability flags start false and cPdOnly true, so the power module widgets offer power
		// data only until getOptions finds function profiling support.
		cCanDoFLP = false;
		cCanDoPCS = false;
		cPdOnly = true;
		
		// Nothing is streaming yet; handleOptionModifier resets these the same way before each new
		// submission.
		cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
		cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;

		cProfileSummaryDataOnly = false;
		cLastProfileSummaryDataOnly = false;
		
		cTraceIncludeTimeStamp = false;
		cLastTraceIncludeTimeStamp = false;
		
		cStallOnTraceBufferFull = false;
		cLastStallOnTraceBufferFull = false;

		// With no project path, initializeMap puts the default trace file in the user's home
		// folder.
		gProjectType = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
		gProjectPath = null;

		cErrorOccurred = false;
		// Order matters: moveMapToVariables parses every key, so the map must be filled first; a
		// missing key would make it throw.
		initializeMap();
		moveMapToVariables();
	}

	// Replaces the map with a fresh one holding a default for every key that moveMapToVariables
	// reads and moveVariablesToMap writes, discarding any values loaded earlier.
	public final void initializeMap() {
		String traceFile;
		
		cPropertyMap = new HashMap<>();

		cPropertyMap.put(SDC_PROPERTY_TRACE_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_TRACE_SUBSELECT,"0");
		
		// The default trace file goes in the project folder when one is known, else in the user's
		// home folder; e.g. a home of /u gives /u/defmplabxtrace.log.
		if (gProjectPath == null) {		// no open projects
			traceFile = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
		} else {
			traceFile = gProjectPath + File.separatorChar + "defmplabxtrace.log";
		}
		cPropertyMap.put(SDC_PROPERTY_TRACE_FILE,traceFile);
		// Sizes are decimal byte counts; GetLongFromString reads them back and rounds any fraction
		// up.
		cPropertyMap.put(SDC_PROPERTY_TRACE_FILE_MAX_SIZE,"1048510");
		cPropertyMap.put(SDC_PROPERTY_TRACE_BUFFER_MAX_SIZE,"546000");
		cPropertyMap.put(SDC_PROPERTY_TRACE_RESET_ON_RUN,"false");
		cPropertyMap.put(SDC_PROPERTY_DISABLE_MACROS,"false");
		cPropertyMap.put(SDC_PROPERTY_MEDIUM_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_PORT_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_SPI_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_TIMER_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_COLLECTION_INTERVAL, "1");
		cPropertyMap.put(SDC_PROPERTY_COLLECTION_UNITS, "1");
		// Index 3, which the priority map turns into level 4.
		cPropertyMap.put(SDC_PROPERTY_TIMER_PRIORITY, "3");	
		cPropertyMap.put(SDC_PROPERTY_COLLECTION_RATE, "0");
		cPropertyMap.put(SDC_PROPERTY_POWER, "0");
		cPropertyMap.put(SDC_PROPERTY_POWER_REGION, "0");
		cPropertyMap.put(SDC_PROPERTY_POWER_INTERVAL, "100");
		cPropertyMap.put(SDC_PROPERTY_POWER_PC_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_POWER_BREAK, "false");
		cPropertyMap.put(SDC_PROPERTY_POWER_BREAK_LEVEL, "500");
		cPropertyMap.put(SDC_PROPERTY_POWER_FILTER, "true");
		cPropertyMap.put(SDC_PROPERTY_FLP_SUMMARY_FORMAT, "false");

		cPropertyMap.put(SDC_PROPERTY_INCLUDE_TIME_STAMP, "false");
		// Timestamp reset defaults to 2, the manual choice, the same value the trace request
		// methods force.
		cPropertyMap.put(SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT, "2");
		cPropertyMap.put(SDC_PROPERTY_STALL_ON_BUFFER_FULL, "false");


	}
  
    // Parses every map entry into its typed field. Integer fields use Integer.parseInt, which
    // throws NumberFormatException on text such as "1.5"; the collection interval and the power
    // select and region instead go through GetIntFromString and round up. Booleans become true
    // only for the exact string true, so "TRUE" or "yes" read as false.
    public final void moveMapToVariables()
    {
        String p = cPropertyMap.get("tracecontrol.select");
        cTraceSelect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.subselect");
        cTraceSubselect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.tracefile");
        // A null trace file entry would throw here; setLocalRuntimeProperties never stores a null
        // or empty value.
        cTraceFile = p.substring(0);
        p = cPropertyMap.get("tracecontrol.tracefilemax");
        cTraceFileMaxSize = GetLongFromString(p);
        p = cPropertyMap.get("tracecontrol.tracebufmax");
        cTraceBufferMaxSize = GetLongFromString(p);
        p = cPropertyMap.get("tracecontrol.traceresetonrun");
        cTraceResetOnRun = p.equals("true");
        p = cPropertyMap.get("tracecontrol.disablemacros");
        cDisableMacros = p.equals("true");
        p = cPropertyMap.get("tracecontrol.medium");
        cMedium = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.portselect");
        cIOPortSelect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.spiselect");
        cSPISelect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.timerselect");
        cProfileTimerSelect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.collectioninterval");
        cProfileCollectionInterval = GetIntFromString(p);
        p = cPropertyMap.get("tracecontrol.collectionunits");
        cProfileCollectionUnits = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.timerpriority");
        cProfileTimerInterruptPriority = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.collectionrate");
        cProfileCollectionRate = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.timestamp");
        cTraceTimeStampReset = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.powermodule.select"); 
        cPowerModuleSelect = GetIntFromString(p);
        p = cPropertyMap.get("tracecontrol.powermodule.region"); 
        cPowerModuleRegion = GetIntFromString(p);
        p = cPropertyMap.get("tracecontrol.powermodule.interval"); 
        cPowerModuleInterval = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.powermodule.pc.select"); 
        cPowerModulePCSelect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.powermodule.break"); 
        cPowerModuleBreak = p.equals("true");
        p = cPropertyMap.get("tracecontrol.powermodule.break.level"); 
        cPowerModuleBreakLevel = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.powermodule.filter"); 
        cPowerModuleFilter = p.equals("true");
        p = cPropertyMap.get("tracecontrol.functionprofile.summary"); 
        cProfileSummaryDataOnly = p.equals("true");
        p = cPropertyMap.get("tracecontrol.include.timestamp");
        cTraceIncludeTimeStamp = p.equals("true");
        p = cPropertyMap.get("tracecontrol.stallontracebufferfull");
        cStallOnTraceBufferFull = p.equals("true");
    }
      
    // Writes the same 26 keys back as strings, in a form moveMapToVariables parses to the same
    // values, so after a commit the map matches the live fields.
    public void moveVariablesToMap()
    {
        cPropertyMap.put("tracecontrol.select", Integer.toString(cTraceSelect));
        cPropertyMap.put("tracecontrol.subselect", Integer.toString(cTraceSubselect));
        cPropertyMap.put("tracecontrol.tracefile", cTraceFile);
        cPropertyMap.put("tracecontrol.tracefilemax", Long.toString(cTraceFileMaxSize));
        cPropertyMap.put("tracecontrol.tracebufmax", Long.toString(cTraceBufferMaxSize));
        cPropertyMap.put("tracecontrol.traceresetonrun", cTraceResetOnRun?"true":"false");
        cPropertyMap.put("tracecontrol.disablemacros", cDisableMacros?"true":"false");
        cPropertyMap.put("tracecontrol.medium", Integer.toString(cMedium));
        cPropertyMap.put("tracecontrol.portselect", Integer.toString(cIOPortSelect));
        cPropertyMap.put("tracecontrol.spiselect", Integer.toString(cSPISelect));
        cPropertyMap.put("tracecontrol.timerselect", Integer.toString(cProfileTimerSelect));
        cPropertyMap.put("tracecontrol.collectioninterval", Integer.toString(cProfileCollectionInterval));
        cPropertyMap.put("tracecontrol.collectionunits", Integer.toString(cProfileCollectionUnits));
        cPropertyMap.put("tracecontrol.collectionrate", Integer.toString(cProfileCollectionRate));
        cPropertyMap.put("tracecontrol.timerpriority", Integer.toString(cProfileTimerInterruptPriority));
        cPropertyMap.put("tracecontrol.powermodule.select", Integer.toString(cPowerModuleSelect));
        cPropertyMap.put("tracecontrol.powermodule.region", Integer.toString(cPowerModuleRegion));
        cPropertyMap.put("tracecontrol.powermodule.interval", Integer.toString(cPowerModuleInterval));
        cPropertyMap.put("tracecontrol.powermodule.pc.select", Integer.toString(cPowerModulePCSelect));
        cPropertyMap.put("tracecontrol.powermodule.break", cPowerModuleBreak?"true":"false");
        cPropertyMap.put("tracecontrol.powermodule.break.level", Integer.toString(cPowerModuleBreakLevel));
        cPropertyMap.put("tracecontrol.powermodule.filter", cPowerModuleFilter?"true":"false");
        cPropertyMap.put("tracecontrol.functionprofile.summary", cProfileSummaryDataOnly?"true":"false");
        cPropertyMap.put("tracecontrol.include.timestamp", cTraceIncludeTimeStamp?"true":"false");
        cPropertyMap.put("tracecontrol.timestamp", Integer.toString(cTraceTimeStampReset));
        cPropertyMap.put("tracecontrol.stallontracebufferfull", cStallOnTraceBufferFull?"true":"false");
    }


    // Turns the settings dump on or off and returns the previous setting so a caller can restore
    // it.
    public boolean setTraceDebug(boolean b) 
    {
        boolean v = cTraceDebug;
        cTraceDebug = b;
        return v;
    }
    
    // Compares each value in the options list with the committed field, sets the matching changed
    // flag and returns true if any differs. All flags are cleared first, so they describe only
    // this comparison; the caller reads them afterwards to decide which mediator settings to
    // resend.
    public boolean optionsChanged(OptionsList optList) 
    {
        boolean dataChanged = false;
        optList.ccTraceSelectChanged = false;
        optList.ccTraceFileNameChanged = false;
        optList.ccTraceFileMaxSizeChanged = false;
        optList.ccTraceBufferMaxSizeChanged = false;
        optList.ccTraceResetOnRunChanged = false;
        optList.ccTraceTimeStampResetChanged = false;
        optList.ccDisableMacrosChanged = false;
        optList.ccMediumChanged = false;
        optList.ccIOPortSelectChanged = false;
        optList.ccSPISelectChanged = false;
        optList.ccProfileTimerSelectChanged = false;
        optList.ccProfileCollectionRateChanged = false;
        optList.ccProfileTimerInterruptPriorityChanged = false;
        optList.ccProfileCollectionIntervalChanged = false;
        optList.ccProfileCollectionUnitsChanged = false;
        optList.ccPowerModuleSelectChanged = false;
        optList.ccPowerModuleRegionChanged = false;
        optList.ccPowerModuleIntervalChanged = false;
        optList.ccPowerModulePCSelectChanged = false;
        optList.ccPowerModuleBreakChanged = false;
        optList.ccPowerModuleBreakLevelChanged = false;
        optList.ccPowerModuleFilterChanged = false;
        optList.ccProfileSummaryDataOnlyChanged = false;
        optList.ccTraceIncludeTimeStampChanged = false;
        optList.ccStallOnTraceBufferFullChanged = false;
        
        if (optList.ccTraceSelect !=  cTraceSelect)
        {
            optList.ccTraceSelectChanged = true;
            dataChanged = true;
        }
        // The file name is compared with equals; the list is always seeded from cTraceFile, so it
        // is non-null unless a widget returns null text.
        if (!optList.ccTraceFile.equals(cTraceFile))
        {
            optList.ccTraceFileNameChanged = true;
            dataChanged = true;
        }
        if (optList.ccTraceFileMaxSize !=  cTraceFileMaxSize)
        {
            optList.ccTraceFileMaxSizeChanged = true;
            dataChanged = true;
        }
        if (optList.ccTraceBufferMaxSize !=  cTraceBufferMaxSize)
        {
            optList.ccTraceBufferMaxSizeChanged = true;
            dataChanged = true;
        }
        if (optList.ccTraceResetOnRun !=  cTraceResetOnRun)
        {
            optList.ccTraceResetOnRunChanged = true;
            dataChanged = true;
        }
        if (optList.ccTraceTimeStampReset !=  cTraceTimeStampReset)
        {
            optList.ccTraceTimeStampResetChanged = true;
            dataChanged = true;
        }
        if (optList.ccDisableMacros !=  cDisableMacros)
        {
            optList.ccDisableMacrosChanged = true;
            dataChanged = true;
        }
        if (optList.ccMedium !=  cMedium)
        {
            optList.ccMediumChanged = true;
            dataChanged = true;
        }
        if (optList.ccIOPortSelect !=  cIOPortSelect)
        {
            optList.ccIOPortSelectChanged = true;
            dataChanged = true;
        }
        if (optList.ccSPISelect !=  cSPISelect)
        {
            optList.ccSPISelectChanged = true;
            dataChanged = true;
        }
        if (optList.ccProfileTimerSelect !=  cProfileTimerSelect)
        {
            optList.ccProfileTimerSelectChanged = true;
            dataChanged = true;
        }
        if (optList.ccProfileCollectionInterval !=  cProfileCollectionInterval)
        {
            optList.ccProfileCollectionIntervalChanged = true;
            dataChanged = true;
        }
        if (optList.ccProfileCollectionUnits !=  cProfileCollectionUnits)
        {
            optList.ccProfileCollectionUnitsChanged = true;
            dataChanged = true;
        }
        if (optList.ccProfileCollectionRate !=  cProfileCollectionRate)
        {
            optList.ccProfileCollectionRateChanged = true;
            dataChanged = true;
        }
        if (optList.ccProfileTimerInterruptPriority !=  cProfileTimerInterruptPriority)
        {
            optList.ccProfileTimerInterruptPriorityChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModuleSelect !=  cPowerModuleSelect)
        {
            optList.ccPowerModuleSelectChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModuleRegion !=  cPowerModuleRegion)
        {
            optList.ccPowerModuleRegionChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModuleInterval !=  cPowerModuleInterval)
        {
            optList.ccPowerModuleIntervalChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModulePCSelect !=  cPowerModulePCSelect)
        {
            optList.ccPowerModulePCSelectChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModuleBreak !=  cPowerModuleBreak)
        {
            optList.ccPowerModuleBreakChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModuleBreakLevel !=  cPowerModuleBreakLevel)
        {
            optList.ccPowerModuleBreakLevelChanged = true;
            dataChanged = true;
        }
        if (optList.ccPowerModuleFilter !=  cPowerModuleFilter)
        {
            optList.ccPowerModuleFilterChanged = true;
            dataChanged = true;
        }
        if (optList.ccProfileSummaryDataOnly !=  cProfileSummaryDataOnly)
        {
            optList.ccProfileSummaryDataOnlyChanged = true;
            dataChanged = true;
        }
        if (optList.ccTraceIncludeTimeStamp !=  cTraceIncludeTimeStamp)
        {
            optList.ccTraceIncludeTimeStampChanged = true;
            dataChanged = true;
        }
         if (optList.ccStallOnTraceBufferFull !=  cStallOnTraceBufferFull)
          {
             optList.ccStallOnTraceBufferFullChanged = true;
             dataChanged = true;
          }
      // Example: only the medium moved from 0 to 1, so ccMediumChanged alone is true and the
      // method returns true.
      return dataChanged;
    }					///< On failure, default to "tracecontrol.select.off" but force user to hit the same button twice to get rid of the message (local flag).

	/**
	 * This function collates changes in the option list with what the controller thinks is its current state,
	 * updates the visibility of the dependent options and submits the matching streaming data object.
	 *
	 * @param idref The id reference of the option that triggered this callback.
	 * @param trigger A flag that forces the settings to be applied even if no option changed.
	 * @param internalOnly A flag that suppresses messages and skips reading the current option values.
	 * @return Status of the stream submission, zero is good.
	 */
	synchronized public int handleOptionModifier(String idref, boolean trigger, boolean internalOnly)
	{
		// Scratch copy of the settings; the branches below change it, and the fields follow it
		// only if optionsChanged reports a change or trigger is set.
		OptionsList optList = new OptionsList();
		String fqname;
		String tool;
		int backendMode;
		// r and ss are the resource and subselect given to the trace wrapper constructors in the
		// switch below.
		int r, ss;

		// Initialize the return status to generic error in case we bypass this subsystem...
		int result = -16;

		// Seed the other elements of the optList for options that we aren't touching (spi select will be the most tricky due to medium selection)...
		optList.ccTraceSelect = cTraceSelect;
		optList.ccTraceFile = cTraceFile.substring(0);
		optList.ccTraceFileMaxSize = cTraceFileMaxSize;
		optList.ccTraceBufferMaxSize = cTraceBufferMaxSize;
		optList.ccTraceResetOnRun = cTraceResetOnRun;
		optList.ccDisableMacros = cDisableMacros;
		optList.ccMedium = cMedium;
		optList.ccIOPortSelect = cIOPortSelect;
		optList.ccSPISelect = cSPISelect;
		optList.ccTraceTimeStampReset = cTraceTimeStampReset;
		optList.ccProfileTimerSelect = cProfileTimerSelect;
		optList.ccProfileCollectionRate = cProfileCollectionRate;
		optList.ccProfileTimerInterruptPriority = cProfileTimerInterruptPriority;
		optList.ccProfileCollectionInterval = cProfileCollectionInterval;
		optList.ccProfileCollectionUnits = cProfileCollectionUnits;
		optList.ccPowerModuleSelect = cPowerModuleSelect;
		optList.ccPowerModuleRegion = cPowerModuleRegion;
		optList.ccPowerModuleInterval = cPowerModuleInterval;
		optList.ccPowerModulePCSelect = cPowerModulePCSelect;
		optList.ccPowerModuleBreak = cPowerModuleBreak;
		optList.ccPowerModuleBreakLevel = cPowerModuleBreakLevel;
		optList.ccPowerModuleFilter = cPowerModuleFilter;
		optList.ccProfileSummaryDataOnly = cProfileSummaryDataOnly;
		optList.ccTraceIncludeTimeStamp = cTraceIncludeTimeStamp;
		optList.ccStallOnTraceBufferFull = cStallOnTraceBufferFull;

		// Each branch below handles one idref. Mode choices (.off, .instruction, .jump, .pcsample,
		// .functionprofile, .instrumented, .powermodule) set the trace select and show or hide
		// every dependent widget; the rest change one value and sometimes one or two widgets. An
		// idref that matches none, such as a bare property key, changes nothing here and only
		// leads to the widget values being reread below.
		Option opt = null;

		// Off hides every dependent widget and clears the timestamp and stall widgets; only the
		// stall value is also cleared in the list.
		if (idref.equals("tracecontrol.select.off")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				opt.suppress(true);
				// Only the widget is set false here; ccTraceIncludeTimeStamp keeps its seeded
				// value.
				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				opt.suppress(true);
				opt.assign(false);
				optList.ccStallOnTraceBufferFull = false;
			}

			optList.ccTraceSelect = SDC_TRACE_SELECT_OFF;
		} else if (idref.equals("tracecontrol.select.instruction")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				opt.suppress(true);
				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				opt.suppress(true);

				// The stall widget returns only when the device can stall on a full buffer, and
				// then with the value last committed in this mode, so leaving and re-entering
				// instruction trace keeps the user's choice.
				if (isStallOnBufferFullSupported()) {
					// Re-enable the visibility and interactability when this is chosen.
					opt.suppress(false);

					// Restore these:
					opt.assign(cLastStallOnTraceBufferFull);
					optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
				}
			}

			optList.ccTraceSelect = SDC_TRACE_SELECT_INSTRUCTION_TRACE;
		} else if (idref.equals("tracecontrol.select.jump")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				opt.suppress(true);
				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				opt.suppress(true);

				if (isStallOnBufferFullSupported()) {
					// Re-enable the visibility and interactability when this is chosen.
					opt.suppress(false);

					// Restore these:
					opt.assign(cLastStallOnTraceBufferFull);
					optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
				}
			}

			// Jump trace has no named constant; 6 is also what the switch and the record
			// information code test for.
			optList.ccTraceSelect = 6;
		} else if (idref.equals("tracecontrol.select.pcsample")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(true);
			}

			// Native is forced in three places, the list, the property map and the widget, and the
			// map write happens at once, even if this call does not commit.
			optList.ccMedium = 0;	// NATIVE

			// Store this somewhere:
			cPropertyMap.put("tracecontrol.medium", "0");

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				// Show the option, but locked: it *can not* be changed in this scenario.
				opt.suppress(false);
				// Grayed rather than hidden; the instrumented branch ungrays it again.
				opt.gray(true);

				// Assign the state that is locked in.
				opt.assign("0");
			}

			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			// These four timer widgets feed calculateIntervalAndCount and the getPCSampling
			// getters.
			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(true);
			}

			// Summary-only is forced off for sampling, both in the widget and, via the list, at
			// commit.
			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);
				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				opt.suppress(true);
				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				opt.suppress(true);

				opt.assign(false);
				// Sampling never stalls: both the widget and the list value are cleared.
				optList.ccStallOnTraceBufferFull = false;
			}

			optList.ccTraceSelect = SDC_TRACE_SELECT_PC_SAMPLE;
		} else if (idref.equals("tracecontrol.select.functionprofile")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(true);
			}

			optList.ccMedium = 0;	// NATIVE

			// Store this somewhere:
			cPropertyMap.put("tracecontrol.medium", "0");

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				// Show the option, but locked: it *can not* be changed in this scenario.
				opt.suppress(false);
				opt.gray(true);

				// Assign the state that is locked in.
				opt.assign("0");
			}

			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				// Restore this from cLastProfileSummaryDataOnly here and limit visibility and interactability as necessary.
				opt.assign(cLastProfileSummaryDataOnly);
				optList.ccProfileSummaryDataOnly = cLastProfileSummaryDataOnly;

				// Example: last summary false and last timestamp true hides the summary widget;
				// the timestamp widget below stays visible because the list's summary flag is
				// false.
				if ((cLastProfileSummaryDataOnly == false) && (cLastTraceIncludeTimeStamp == true)) {
					// Hide the summary choice while timestamps are included.
					opt.suppress(true);
				} else {
					// Enable the visibility and interactability so that the user has a choice in this setting.
					opt.suppress(false);
				}
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				// Adopt the last state from cLastTraceIncludeTimeStamp here unconditionally.
				opt.assign(cLastTraceIncludeTimeStamp);
				optList.ccTraceIncludeTimeStamp = cLastTraceIncludeTimeStamp;

				// Reads the list flag just restored above, so a restored summary-only setting
				// hides the timestamp choice.
				if (optList.ccProfileSummaryDataOnly == true) {
					// Summary data only carries no timestamps, so hide the choice.
					opt.suppress(true);
				} else {
					// Enable the visibility and interactability so that the user has a choice in this setting.
					opt.suppress(false);
				}
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);

				opt.assign(false);
				// Function profiling never stalls: the widget and the list value are both cleared.
				optList.ccStallOnTraceBufferFull = false;
			}

			// The cLast fields are written back only when a commit happens with this mode
			// selected.
			optList.ccTraceSelect = SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE;
		} else if (idref.equals("tracecontrol.select.instrumented")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				// Relax the grayed condition set by the other modes:
				opt.suppress(false);
				// Undoes the gray that the sampling, profiling and power module branches put on
				// the medium widget.
				opt.gray(false);
			}

			// Only the widget for the current medium is shown; with medium 0 neither port nor SPI
			// is touched here.
			if (optList.ccMedium == 1) {
				opt = cOptionMap.get("tracecontrol.portselect");
				if (opt != null) {
					opt.suppress(false);
				}
			}

			if (optList.ccMedium == 2) {
				opt = cOptionMap.get("tracecontrol.spiselect");
				if (opt != null) {
					opt.suppress(false);
				}
			}

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(true);
			}

			// The summary widget is hidden but its value is left as it was.
			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);

				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);

				opt.assign(false);
				optList.ccStallOnTraceBufferFull = false;
			}

			// In this mode the timestamp and stall widgets are hidden and set false, and the stall
			// list value is cleared.
			optList.ccTraceSelect = SDC_TRACE_SELECT_USER_INSTRUMENTED_TRACE;
		} else if (idref.equals("tracecontrol.select.powermodule")) {
			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.traceresetonrun");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timestamp");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.disablemacros");
			if (opt != null) {
				opt.suppress(true);
			}

			optList.ccMedium = 0;	// NATIVE

			// Store this somewhere:
			cPropertyMap.put("tracecontrol.medium", "0");

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				// Show the option, but locked: it *can not* be changed in this scenario.
				opt.suppress(false);
				opt.gray(true);

				// Assign the state that is locked in.
				opt.assign("0");
			}

			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.select");
			if (opt != null) {
				opt.suppress(false);

				// With only power data available the selection is shown but cannot be changed.
				if (cPdOnly) {
					opt.gray(true);
				}
			}

			// Region, interval, filter and break are always shown in this mode.
			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(false);
			}

			// Example: selection 1 with cCanDoFLP true shows the PC choice; selection 0, or
			// neither capability flag, hides it.
			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				// Only offer the PC selection when profiling is selected and the device supports it.
				if ((optList.ccPowerModuleSelect != 0) && (cCanDoFLP || cCanDoPCS)) {
					opt.suppress(false);
				} else {
					opt.suppress(true);
				}
			}

			opt = cOptionMap.get("tracecontrol.powermodule.filter");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				// The break level widget follows the break flag.
				if (optList.ccPowerModuleBreak) {
					opt.suppress(false);
				} else {
					opt.suppress(true);
				}
			}

			// Timer widgets appear only for sampling as the PC source and only with cCanDoPCS set;
			// getOptions sets cCanDoPCS false, so after it runs this test fails.
			if ((optList.ccPowerModulePCSelect == 1) && cCanDoPCS) {
				opt = cOptionMap.get("tracecontrol.timerselect");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.timerpriority");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.collectioninterval");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.collectionunits");
				if (opt != null) {
					opt.suppress(false);
				}
			} else {
				opt = cOptionMap.get("tracecontrol.timerselect");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.timerpriority");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.collectioninterval");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.collectionunits");
				if (opt != null) {
					opt.suppress(true);
				}
			}

			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				// Force this one to false and limit visibility and interactability in this state.
				opt.suppress(true);
				opt.assign(false);
				// Cleared at once, not at commit, so a later return to function profiling starts
				// with summary-only off.
				cLastProfileSummaryDataOnly = false;
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				// Show the timestamp setting locked on.
				opt.suppress(false);
				opt.gray(true);
				// The widget is forced on; the list's timestamp flag keeps its seeded value.
				opt.assign(true);	// << Always true.
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);

				opt.assign(false);
				optList.ccStallOnTraceBufferFull = false;
			}

			// Power module has no named constant; 5 is also what backendMode, the switch and the
			// record information code test for.
			optList.ccTraceSelect = 5;
		} else if (idref.equals("tracecontrol.powermodule.pdo")) {
			// Deselect PC sampling and repurpose this to just PDO:
			optList.ccPowerModuleSelect = 0;

			// Disable the PC selections panel:
			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			// Power data only hides the PC choice and all four timer widgets.
			if (opt != null) {
				opt.suppress(true);
			}

			// Disable the PC config controls:
			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}
		} else if (idref.equals("tracecontrol.powermodule.pdwithpc")) {
			// Just turn on the PC selections option but keep the default state unchanged:
			optList.ccPowerModuleSelect = 2;

			// Enable the PC selections panel:
			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(false);
			}

			// Same timer rule as in the power module branch: visible only for sampling as PC
			// source with cCanDoPCS set.
			if ((optList.ccPowerModulePCSelect == 1) && cCanDoPCS) {
				opt = cOptionMap.get("tracecontrol.timerselect");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.timerpriority");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.collectioninterval");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.collectionunits");
				if (opt != null) {
					opt.suppress(false);
				}
			} else {
				opt = cOptionMap.get("tracecontrol.timerselect");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.timerpriority");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.collectioninterval");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.collectionunits");
				if (opt != null) {
					opt.suppress(true);
				}
			}
		} else if (idref.equals("tracecontrol.powermodule.pdonpcchange")) {
			// Just turn on the PC selections option but keep the default state unchanged:
			optList.ccPowerModuleSelect = 1;

			// Enable the PC selections panel:
			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
			if (opt != null) {
				opt.suppress(false);
			}

			// Same timer rule as the pdwithpc branch above.
			if ((optList.ccPowerModulePCSelect == 1) && cCanDoPCS) {
				opt = cOptionMap.get("tracecontrol.timerselect");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.timerpriority");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.collectioninterval");
				if (opt != null) {
					opt.suppress(false);
				}

				opt = cOptionMap.get("tracecontrol.collectionunits");
				if (opt != null) {
					opt.suppress(false);
				}
			} else {
				opt = cOptionMap.get("tracecontrol.timerselect");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.timerpriority");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.collectioninterval");
				if (opt != null) {
					opt.suppress(true);
				}

				opt = cOptionMap.get("tracecontrol.collectionunits");
				if (opt != null) {
					opt.suppress(true);
				}
			}
		} else if (idref.equals("tracecontrol.powermodule.break.false")) {
			// Break off hides the level field; break on, in the next branch, shows it.
			optList.ccPowerModuleBreak = false;

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(true);
			}
		} else if (idref.equals("tracecontrol.powermodule.break.true")) {
			optList.ccPowerModuleBreak = true;

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				opt.suppress(false);
			}
		} else if (idref.equals("tracecontrol.powermodule.filter.false")) {
			// The filter choice changes only the list; no widget depends on it.
			optList.ccPowerModuleFilter = false;
		} else if (idref.equals("tracecontrol.powermodule.filter.true")) {
			optList.ccPowerModuleFilter = true;
		} else if (idref.equals("tracecontrol.powermodule.pc.select.function")) {
			// Function level as the PC source hides the timer widgets.
			optList.ccPowerModulePCSelect = 0;

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(true);
			}
		} else if (idref.equals("tracecontrol.powermodule.pc.select.sampling")) {
			// Sampling as the PC source shows the timer widgets without checking cCanDoPCS, unlike
			// the power module branch.
			optList.ccPowerModulePCSelect = 1;

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.collectionunits");
			if (opt != null) {
				opt.suppress(false);
			}
		} else if (idref.equals("tracecontrol.traceresetonrun.false")) {
			// The remaining branches each set one list value; the numbers match the selection
			// values built for the same widgets in getOptions.
			optList.ccTraceResetOnRun = false;
		} else if (idref.equals("tracecontrol.traceresetonrun.true")) {
			optList.ccTraceResetOnRun = true;
		} else if (idref.equals("tracecontrol.timestamp.onreset")) {
			// 0 on reset, 1 on run, 2 manually, matching the three timestamp reset selections.
			optList.ccTraceTimeStampReset = 0;
		} else if (idref.equals("tracecontrol.timestamp.onrun")) {
			optList.ccTraceTimeStampReset = 1;
		} else if (idref.equals("tracecontrol.timestamp.manually")) {
			optList.ccTraceTimeStampReset = 2;
		} else if (idref.equals("tracecontrol.disablemacros.false")) {
			optList.ccDisableMacros = false;
		} else if (idref.equals("tracecontrol.disablemacros.true")) {
			optList.ccDisableMacros = true;
		} else if (idref.equals("tracecontrol.medium.native")) {
			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			// Native hides both sub-choices; port and SPI each show only their own.
			optList.ccMedium = 0;
		} else if (idref.equals("tracecontrol.medium.port")) {
			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(true);
			}

			optList.ccMedium = 1;
		} else if (idref.equals("tracecontrol.medium.spi")) {
			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				opt.suppress(true);
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				opt.suppress(false);
			}

			optList.ccMedium = 2;
		} else if (idref.equals("tracecontrol.collectionunits.us")) {
			// Unit codes 0 to 3 as calculateIntervalAndCount scales them: microseconds,
			// milliseconds, seconds, clock cycles.
			optList.ccProfileCollectionUnits = 0;
		} else if (idref.equals("tracecontrol.collectionunits.ms")) {
			optList.ccProfileCollectionUnits = 1;
		} else if (idref.equals("tracecontrol.collectionunits.s")) {
			optList.ccProfileCollectionUnits = 2;
		} else if (idref.equals("tracecontrol.collectionunits.cyc")) {
			optList.ccProfileCollectionUnits = 3;
		} else if (idref.equals("tracecontrol.functionprofile.summary.false")) {
			optList.ccProfileSummaryDataOnly = false;

			// When this is false ensure that the user can set the timestamp inclusion.
			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				opt.suppress(false);
			}
		} else if (idref.equals("tracecontrol.functionprofile.summary.true")) {
			optList.ccProfileSummaryDataOnly = true;

			// When this is true hide the timestamp inclusion.
			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				opt.suppress(true);
			}
		} else if (idref.equals("tracecontrol.include.timestamp.false")) {
			optList.ccTraceIncludeTimeStamp = false;

			// Every time that you go false, allow one to set the summary-only option.
			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				opt.suppress(false);
			}
		} else if (idref.equals("tracecontrol.include.timestamp.true")) {
			optList.ccTraceIncludeTimeStamp = true;

			// Every time that you go true, lock out the summary-only option.
			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				opt.suppress(true);
			}
		} else if (idref.equals("tracecontrol.stallonbufferfull.false")) {
			// These idrefs use the stallonbufferfull stem that getOptions attaches to the stall
			// widget.
			optList.ccStallOnTraceBufferFull = false;
		} else if (idref.equals("tracecontrol.stallonbufferfull.true")) {
			optList.ccStallOnTraceBufferFull = true;
		}

		// Snag the string settings (things that might have changed that we don't want to track):
		if (!internalOnly) {
			// Values typed or picked in these widgets carry no idref of their own, so unless
			// internalOnly is set they are read here on every call. Integer.parseInt throws
			// NumberFormatException on non-integer text, while the GetIntFromString and
			// GetLongFromString fields fall back to 1.
			opt = cOptionMap.get("tracecontrol.portselect");
			if (opt != null) {
				optList.ccIOPortSelect = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.spiselect");
			if (opt != null) {
				optList.ccSPISelect = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.timerselect");
			if (opt != null) {
				optList.ccProfileTimerSelect = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.collectioninterval");
			if (opt != null) {
				// The interval rounds up: "2.5" becomes 3.
				optList.ccProfileCollectionInterval = GetIntFromString(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				optList.ccProfileTimerInterruptPriority = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				// The widget text replaces the name seeded from cTraceFile.
				optList.ccTraceFile = opt.getValueAsString().substring(0);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				optList.ccTraceBufferMaxSize = GetLongFromString(opt.getValueAsString());

				// The memory check runs only on triggered calls; example, with 100000000 bytes
				// free the warning appears for a buffer above 70000000 bytes. The requested size
				// is still taken.
				if ((trigger == true) && (internalOnly == false)) {
					// Check the available memory in the IDE process against the amount of memory requested:
					Runtime rt = Runtime.getRuntime(); //The amount of memory free in the current running Java Virtual Machine
					long ms = rt.freeMemory();
					if (optList.ccTraceBufferMaxSize > ms * 7L / 10L) {
						// Warn in red, with the time of the warning in parentheses.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						java.util.Date date = new java.util.Date();
						String ds = df.format(date);

						postMessage(getBundleLabel(16) +" (" + ds + ")" + "\n", Color.RED);
					}
				}
			}

			// getOptions creates no file size widget for the simulator. Then an untriggered call
			// makes the file limit follow the buffer size, and a triggered call keeps the
			// committed limit.
			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				optList.ccTraceFileMaxSize = GetLongFromString(opt.getValueAsString());
			} else {
				if ((trigger == false) || (internalOnly == true)) {
					optList.ccTraceFileMaxSize = optList.ccTraceBufferMaxSize;
				}
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				// Interval and break level go through Integer.parseInt and must be whole numbers.
				optList.ccPowerModuleInterval = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				optList.ccPowerModuleBreakLevel = Integer.parseInt(opt.getValueAsString());
			}
		}

		// Only apply the settings when something changed or when triggered.
		if (optionsChanged(optList) || (trigger == true)) {
			// Remembered so the buffer size can return to it if the mediator refuses the new size
			// below.
			long savedBufferSize = cTraceBufferMaxSize;

			// Commit: every list value becomes the live field, whether or not it changed.
			cTraceSelect = optList.ccTraceSelect;
			cTraceFile = optList.ccTraceFile.substring(0);
			cTraceFileMaxSize = optList.ccTraceFileMaxSize;
			cTraceBufferMaxSize = optList.ccTraceBufferMaxSize;
			cTraceResetOnRun = optList.ccTraceResetOnRun;
			cDisableMacros = optList.ccDisableMacros;
			cMedium = optList.ccMedium;
			cIOPortSelect = optList.ccIOPortSelect;
			cSPISelect = optList.ccSPISelect;
			cTraceTimeStampReset = optList.ccTraceTimeStampReset;
			cProfileTimerSelect = optList.ccProfileTimerSelect;
			cProfileCollectionRate = optList.ccProfileCollectionRate;
			cProfileTimerInterruptPriority = optList.ccProfileTimerInterruptPriority;
			cProfileCollectionInterval = optList.ccProfileCollectionInterval;
			cProfileCollectionUnits = optList.ccProfileCollectionUnits;
			cPowerModuleSelect = optList.ccPowerModuleSelect;
			cPowerModuleRegion = optList.ccPowerModuleRegion;
			cPowerModuleInterval = optList.ccPowerModuleInterval;
			cPowerModulePCSelect = optList.ccPowerModulePCSelect;
			cPowerModuleBreak = optList.ccPowerModuleBreak;
			cPowerModuleBreakLevel = optList.ccPowerModuleBreakLevel;
			cPowerModuleFilter = optList.ccPowerModuleFilter;
			cProfileSummaryDataOnly = optList.ccProfileSummaryDataOnly;
			cTraceIncludeTimeStamp = optList.ccTraceIncludeTimeStamp;

			// Only a commit made in function profiling mode updates the remembered summary and
			// timestamp choices.
			if (optList.ccTraceSelect == SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE) {
				// Record the function profile settings so that they can be restored when this mode is selected again.
				cLastTraceIncludeTimeStamp = cTraceIncludeTimeStamp;
				cLastProfileSummaryDataOnly = cProfileSummaryDataOnly;
			}

			// Only instruction trace mode (1) remembers the stall flag; the live copy follows
			// optList in every mode.
			if (optList.ccTraceSelect == SDC_TRACE_SELECT_INSTRUCTION_TRACE) {
				cLastStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;
			}
			cStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;

			// Reflect these changes to the PropertyMap for write-back:
			moveVariablesToMap();

			// Remove previous streams (if one is currently operating):
			StreamingDataMediatorInterface sdm = getSDM();
			// Every trace-type wrapper held from an earlier commit is withdrawn and dropped before
			// a new one is made, so with a mediator at most the one submitted below stays active.
			// Without a mediator none are touched.
			if ((cITSDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cITSDO);
				cITSDO = null;
			}

			if ((cIFlowtraceSDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cIFlowtraceSDO);
				cIFlowtraceSDO = null;
			}

			if ((cME2TraceSDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cME2TraceSDO);
				cME2TraceSDO = null;
			}

			if ((cSimTraceSDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cSimTraceSDO);
				cSimTraceSDO = null;
			}

			if ((cPCSamplingDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cPCSamplingDO);
				cPCSamplingDO = null;
			}

			if ((cFuncLevelProfDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cFuncLevelProfDO);
				cFuncLevelProfDO = null;
			}

			if ((cPowerModuleDO != null) && (sdm != null)) {
				// Remove it from the mediator and drop our reference.
				sdm.remove(cPowerModuleDO);
				cPowerModuleDO = null;
			}

			// Create a new stream to replace the scrapped one:
			tool = cAssembly.GetToolName();
			tool = tool.toLowerCase();

			// Choose the backend: 0 = real-ice / pk4 by default, 1 = simulator, 2 = power module.
			backendMode = 0;
			// The back end code is the first argument of every mediator setter below; example, a
			// tool name containing "simulator" gives 1 even in power module mode.
			if (tool.contains("simulator")) {
				backendMode = 1;
			} else if (cTraceSelect == 5) {
				backendMode = 2;
			}

			// The name goes to the mediator when it changed, when the file does not exist yet, or
			// on any triggered call.
			File f = new File(cTraceFile);
			boolean c = f.exists();

			// New branch method for the state of the trace file name option changing on an incoming basis:
			if (((optList.ccTraceFileNameChanged == true) || (c == false)) || (trigger == true)) {
				// Update the name:
				if (sdm != null) {
					// setTraceFilePath may rewrite cTraceFile and the property map while resolving
					// the name against the project folder.
					fqname = setTraceFilePath(cTraceFile);
					// The mediator gets the resolved path, while cTraceFile keeps the name form
					// setTraceFilePath chose.
					sdm.setTraceFileName(backendMode, fqname);
				}
			}

			// New branch method for the state of the trace file size option changing on an incoming basis:
			if ((optList.ccTraceFileMaxSizeChanged == true) || (trigger == true)) {
				// Update the size:
				if (sdm != null) {
					// Each size is sent only when its own changed flag is set or on a triggered
					// call.
					sdm.setTraceFileMaximumByteSize(backendMode, cTraceFileMaxSize);
				}
			}

			// New branch method for the state of the trace BUFFER size option changing on an incoming basis:
			if ((optList.ccTraceBufferMaxSizeChanged == true) || (trigger == true)) {
				// Update the size:
				if (sdm != null) {
					// A negative reply means the size was refused; the old size is restored in the
					// field and sent again.
					long bsr = sdm.setTraceBufferMaximumByteSize(backendMode, cTraceBufferMaxSize);
					if (bsr < (long) 0) {
						// The new size was refused; restore the previous one.
						cTraceBufferMaxSize = savedBufferSize;
						sdm.setTraceBufferMaximumByteSize(backendMode, cTraceBufferMaxSize);
					}
				}
			}

			// New branch method for the state of the trace reset on run option changing on an incoming basis:
			if ((optList.ccTraceResetOnRunChanged == true) || (trigger == true)) {
				// Update the resetOnRun:
				if (sdm != null) {
					// Example: simulator with reset-on-run gives 1; the hardware back end, code 0,
					// always gets 0 whatever the setting.
					sdm.setTraceFileResetType(backendMode, ((backendMode != 0) && (cTraceResetOnRun == true)) ? 1 : 0);
				}
			}

			// Reset the current stream and resource.
			cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
			// Stream and resource are cleared before the switch; only the power module case names
			// a stream again.
			cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;

			// So as to not replace an error message, set the result to generic error as a baseline.
			result = -16;

			// Each case builds one wrapper, submits it and keeps it only on a zero result. On a
			// refusal the reference is dropped and, unless internalOnly, a red message with the
			// code and the mediator's description is posted. With no mediator the result stays
			// -16.
			switch (cTraceSelect) {
				case SDC_TRACE_SELECT_OFF:	// Off
					// Off always succeeds; nothing is submitted because the trace wrappers were
					// withdrawn above.
					result = 0;
					// Clear the messages when trace is switched off, unless an error was reported.
					if ((internalOnly == false) && (idref.equals("tracecontrol.select.off"))) {
						// Only a user choice of off clears or explains the message tab; triggered
						// or internal passes leave it alone.
						if (cErrorOccurred == false) {
							clearMessages();
						} else {
							postMessage(getBundleLabel(25) + "\n", Color.BLACK);
						}
						// The error notice is shown once, since the flag is cleared after it.
						cErrorOccurred = false;
					}
					break;
				case SDC_TRACE_SELECT_INSTRUCTION_TRACE:	// Instruction trace
					// The simulator gets a simulator trace; otherwise ME2 or IFlow trace is used.
					boolean useME2 = false;
					// The simulator is recognized by tool name, the same test that chose back end
					// 1.
					if (tool.contains("simulator")) {
						cTraceDebugUsingSimulator = true;
						// Submit a new simulator stream element to the hub for this purpose...
						cSimTraceSDO = new WrapSimTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);

						// See if we are ready to use this element yet:
						if (cSimTraceSDO != null) {
							// Contact the SDM and queue it up if possible:
							if (sdm != null) {
								// A nonzero code drops the wrapper and leaves result nonzero,
								// which reverts the dropdown after the switch.
								result = sdm.submit(cSimTraceSDO);
								if (result != 0) {
									cSimTraceSDO = null;

									if (internalOnly == false) {
										postMessage(getBundleLabel(1) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
									}
								}
							} else {
								// Without a mediator nothing is queued and result stays -16, so a
								// user-visible pass reverts the dropdown after the switch.
								cSimTraceSDO = null;

								if (internalOnly == false) {
									postMessage(getBundleLabel(2) + "\n", Color.RED);
								}
							}
						} else {
							if (internalOnly == false) {
								postMessage(getBundleLabel(3) + "\n", Color.RED);
							}
						}
					} else {
						StreamingDataCapabilities sdmc = getStreamingDataCapabilities();
						if (sdmc != null) {
							// Do the resources supported contain ME2 trace? Use the ME2 trace if so...
							ArrayList<Integer> strmResList = sdmc.getResourcesSupported(3);
							// Resource 9 among those supported for stream 3 selects WrapME2Trace;
							// otherwise, including when no capability object is available,
							// WrapIFlowtrace is used.
							if (strmResList != null) {
								for (Integer rl: strmResList) {
									if (rl == 9) {
										// This device has ME2; choose the ME2 extender instead.
										useME2 = true;
										break;
									}
								}
							}
						}

						// Both hardware wrappers report through the same error labels 4 to 6.
						cTraceDebugUsingSimulator = false;

						if (useME2) {
							// Submit a new ME2Trace stream (preferred).
							cME2TraceSDO = new WrapME2Trace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
							if (cME2TraceSDO != null) {
								if (sdm != null) {
									result = sdm.submit(cME2TraceSDO);
									if (result != 0) {
										cME2TraceSDO = null;

										if (internalOnly == false) {
											postMessage(getBundleLabel(4) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
										}
									}
								} else {
									cME2TraceSDO = null;

									if (internalOnly == false) {
										postMessage(getBundleLabel(5) + "\n", Color.RED);
									}
								}
							} else {
								if (internalOnly == false) {
									postMessage(getBundleLabel(6) + "\n", Color.RED);
								}
							}
						} else {
							// Submit a new IFT stream.
							cIFlowtraceSDO = new WrapIFlowtrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
							if (cIFlowtraceSDO != null) {
								if (sdm != null) {
									result = sdm.submit(cIFlowtraceSDO);
									if (result != 0) {
										cIFlowtraceSDO = null;

										if (internalOnly == false) {
											postMessage(getBundleLabel(4) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
										}
									}
								} else {
									cIFlowtraceSDO = null;

									if (internalOnly == false) {
										postMessage(getBundleLabel(5) + "\n", Color.RED);
									}
								}
							} else {
								if (internalOnly == false) {
									postMessage(getBundleLabel(6) + "\n", Color.RED);
								}
							}
						}
					}
					break;
				case SDC_TRACE_SELECT_USER_INSTRUMENTED_TRACE:	// Instrumented trace
					// Submit a new instrumented trace stream element to the hub for this purpose:

					cTraceDebugUsingSimulator = false;

					// Medium to resource: native gives 0 with subselect 0, port gives 4 with the
					// port index, SPI gives 5 with the SPI index; example, medium 1 and port 3
					// give r 4 and ss 3.
					if (cMedium == 0) {
						// Native
						r = 0;
						ss = 0;
					} else if (cMedium == 1) {
						// Port
						r = 4;
						ss = cIOPortSelect;
					} else {
						// SPI
						r = 5;
						ss = cSPISelect;
					}

					// The macros flag is not passed to the wrapper; callers read it through
					// areTraceMacrosDisabled.
					cITSDO = new WrapInstrumentedTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);

					// See if we are ready to use this element yet:
					if (cITSDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cITSDO);
							if (result != 0) {
								cITSDO = null;

								if (internalOnly == false) {
									postMessage(getBundleLabel(7) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
								}
							}
						} else {
							cITSDO = null;

							if (internalOnly == false) {
								postMessage(getBundleLabel(8) + "\n", Color.RED);
							}
						}
					} else {
						if (internalOnly == false) {
							postMessage(getBundleLabel(9) + "\n", Color.RED);
						}
					}
					break;
				case SDC_TRACE_SELECT_PC_SAMPLE:	// PC sampling
					// Submit a new PCSamples stream:

					cTraceDebugUsingSimulator = false;

					// PC sampling asks for resource -1 with subselect 0.
					r = -1;
					ss = 0;

					cPCSamplingDO = new WrapPCSamplingData(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);

					// See if we are ready to use this element yet:
					if (cPCSamplingDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cPCSamplingDO);
							if (result != 0) {
								cPCSamplingDO = null;

								if (internalOnly == false) {
									postMessage(getBundleLabel(10) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
								}
							}
						} else {
							cPCSamplingDO = null;

							if (internalOnly == false) {
								postMessage(getBundleLabel(11) + "\n", Color.RED);
							}
						}
					} else {
						if (internalOnly == false) {
							postMessage(getBundleLabel(12) + "\n", Color.RED);
						}
					}
					break;
				case SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE:	// Function level profiling
					// Submit a new FunctionLevelProfiling stream:

					cTraceDebugUsingSimulator = false;

					// Example: summary on gives ss 1 whatever the timestamp flag; summary off with
					// timestamps gives 2; both off gives 0.
					r = 0;
					// Subselect: 1 = summary only, 2 = with timestamps, 0 otherwise.
					ss = cProfileSummaryDataOnly == true ? 1 : 0;
					if ((ss == 0) && (cTraceIncludeTimeStamp == true)) {
						ss = 2;
					}

					// Resource is always 0 for function profiling.
					cFuncLevelProfDO = new WrapFunctionLevelProfilingData(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);

					// See if we are ready to use this element yet:
					if (cFuncLevelProfDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cFuncLevelProfDO);
							if (result != 0) {
								cFuncLevelProfDO = null;

								if (internalOnly == false) {
									// The submit failure message appears only when the user chose
									// this mode, not on other triggered passes.
									if (idref.equals("tracecontrol.select.functionprofile")) {
										postMessage(getBundleLabel(13) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
									}
								}
							}
						} else {
							cFuncLevelProfDO = null;

							if (internalOnly == false) {
								postMessage(getBundleLabel(14) + "\n", Color.RED);
							}
						}
					} else {
						if (internalOnly == false) {
							postMessage(getBundleLabel(15) + "\n", Color.RED);
						}
					}
					break;
				case 5:	// Power module
					cTraceDebugUsingSimulator = false;

					r = -1;
					ss = 0;

					// Selection 0 submits power data alone; any other selection picks function
					// level (PC select 0) or sampling as the PC source and records the matching
					// stream in cCurrentStream.
					if (cPowerModuleSelect > 0) {
						// Do PDO + PC Sampling or Function Level profiling if desired.
						if (cPowerModulePCSelect == 0) {
							// Function Level Profiling on change:
							cPowerModuleDO = new WrapGenericDataRequest(0, -1, 8, null, null);
							if (cPowerModuleDO != null) {
								// The stream is recorded before submission; a refused submission
								// leaves it set.
								cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_FUNCTION_PROFILE;
							}
						} else {
							// PC sampling:
							cPowerModuleDO = new WrapGenericDataRequest(0, -1, 7, null, null);
							if (cPowerModuleDO != null) {
								cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_PC_SAMPLE;
							}
						}
					} else {
						// Do PDO alone:
						cPowerModuleDO = new WrapGenericDataRequest(StreamingDataEnums.eSDRequestSelect.SD_STREAM_POWER_MONITOR.getValue(), -1, StreamingDataObject.SD_USE_DEFAULT_CONSUMER, null);
					}

					// See if we are ready to use this element yet:
					if (cPowerModuleDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cPowerModuleDO);
							if (result != 0) {
								cPowerModuleDO = null;

								if (internalOnly == false) {
									// Failures reuse the PC sampling labels 10 to 12.
									postMessage(getBundleLabel(10) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
								}
							}
						} else {
							cPowerModuleDO = null;

							if (internalOnly == false) {
								postMessage(getBundleLabel(11) + "\n", Color.RED);
							}
						}
					} else {
						if (internalOnly == false) {
							postMessage(getBundleLabel(12) + "\n", Color.RED);
						}
					}
					break;
				// Jump trace is also held in cPowerModuleDO, which is what lets
				// submitGenericRequest accept jump trace requests afterwards.
				case 6:	// Jump trace
					// Submit a new JUMPTRACE stream to the hub for this purpose...
					cTraceDebugUsingSimulator = false;

					r = -1;
					ss = 0;

					cPowerModuleDO = new WrapGenericDataRequest(StreamingDataEnums.eSDRequestSelect.SD_STREAM_JUMP_TRACE.getValue(), -1, StreamingDataObject.SD_USE_DEFAULT_CONSUMER, null);
					if (cPowerModuleDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cPowerModuleDO);
							if (result != 0) {
								cPowerModuleDO = null;

								if (internalOnly == false) {
									// Jump trace failures use labels 22 to 24.
									postMessage(getBundleLabel(22) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
								}
							}
						} else {
							cPowerModuleDO = null;

							if (internalOnly == false) {
								postMessage(getBundleLabel(23) + "\n", Color.RED);
							}
						}
					} else {
						if (internalOnly == false) {
							postMessage(getBundleLabel(24) + "\n", Color.RED);
						}
					}
					break;
				// Any other trace select submits nothing and leaves result at -16.
				default:
					break;
			}

			// If the stream activation doesn't work, revert the trace select to off.
			if ((result != 0) && (internalOnly == false)) {
				// On a user-visible failure only the dropdown widget goes back to off and
				// cErrorOccurred is set; cTraceSelect and the property map keep the value just
				// committed.
				opt = cOptionMap.get("tracecontrol.select");	// The drop down here.
				if (opt != null) {
					cErrorOccurred = true;
					// The selection for "No-Trace" in the dropdown.
					opt.assign("0");
				}
			}
		}

		// The trace file record information is updated every time:
		tool = cAssembly.GetToolName();
		tool = tool.toLowerCase();
		StreamingDataEnums.eSDTraceFileSourceSelect eTFSS;
		StreamingDataEnums.eSDTraceRecordFormat eTRF;
		// The simulator wins by tool name; then power module (5) and jump trace (6) get raw
		// records; every other mode uses the REALICE source.
		if (tool.contains("simulator")) {
			eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
			eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_SIMULATOR;
		} else if (cTraceSelect == 5) {
			// Power monitor path:
			eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE;
			eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_RAW;
		} else if (cTraceSelect == 6) {
			// Jumptrace path:
			eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_JUMP_TRACE;
			eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_RAW;
		} else {
			// RealICE path:
			eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;

			// Example: a hardware tool in function profiling with summary on gives
			// SD_TRACE_RECORD_MAP; with summary off it gives SD_TRACE_RECORD_RAW.
			if (cTraceSelect == SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE) {
				if (cProfileSummaryDataOnly) {
					eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_MAP;
				} else {
					eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_RAW;
				}
			} else {
				// Every other mode is just real ICE trace data.
				eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_REAL_ICE;
			}
		}

		// cTraceSubselect is passed through unchanged from the map or the last trace request.
		setTraceFileExtendedRecordInfo(eTFSS, StreamingDataEnums.eSDTraceSelect.getEnum(cTraceSelect),
				StreamingDataEnums.eSDTraceSubselect.getEnum(cTraceSubselect), eTRF);

		// Dump the settings of the options controller if the debug flag is enabled.
		if (cTraceDebug) {
			// The dump runs after the record information, so it shows the settings as they stand
			// when the call returns.
			debugDumpInfo();
		}

		return result;
	}

     // Builds the option widgets for the device the mediator reports and records each in
     // cOptionMap under its property key. Start values come from cPropertyMap, so the widgets show
     // the loaded settings, and each choice gets an OptionsModifier whose idref
     // handleOptionModifier recognizes. Needs a mediator: the first line dereferences getSDM
     // without a check.
     public List<Option> getOptions() {
          List<Option> optList = new ArrayList<Option>();
          // A profile name and a non-empty stream list are required; otherwise the list comes back
          // empty and cOptionMap is left as it was.
          StreamingDataCapabilities sdmCap = getSDM().getStreamingDataCapabilities();
          String pf = sdmCap.getProfileName();
          if(pf == null) {
               return optList;
          }
          ArrayList<Integer> strs = sdmCap.getStreamsSupported();
          if(strs == null) {
               return optList;
          }
          if(strs.isEmpty()) {
               return optList;
          }
          String propertyDisplayName;
          String value;

          boolean isSimulator = false;
          boolean canDoTrace = false;
          boolean canDoInstrumentedTrace = false;
          boolean canDoProfiling = false;
          boolean useTimers = false;
          boolean powerMonitor = false;

          // A profile named "sim" marks the simulator, which later gets the reset-on-run and
          // timestamp reset widgets but no file size widget.
          if (sdmCap.getProfileName().equals("sim")) {
               isSimulator = true;
          }

          boolean traceOk = false;
          // The mode dropdown appears only if stream 3 or stream 2 reports 2 for resource -1, or a
          // power monitor board is present.
          if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
               traceOk = true;
          }
          if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {
               traceOk = true;
          }

          if (isPowerMonitorBoardSelected()) {
               powerMonitor = true;
               traceOk = true;
          }
          
          // Without a power monitor board the power module mode cannot stay selected; only the
          // field is reset, and the dropdown's start value below still comes from cPropertyMap.
          if (!powerMonitor) {
               if (cTraceSelect == 5) {
                    cTraceSelect = SDC_TRACE_SELECT_OFF;          // force a back setting
               }
          }

          if (traceOk) {

               // Labels and descriptions come from the bundle; ResourceBundle.getString throws
               // MissingResourceException for an absent key.
               ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle");
               String defaultTo = "";
               String propertyName = "tracecontrol.select";

               String traceSelection = bundle.getString("TRACE-SELECTION");
               String currentValue = cPropertyMap.get("tracecontrol.select");
               String addn = "";
               // Start value from cPropertyMap; selections are added below only for modes the
               // device supports.
               EnumOption eOpt = new LocalEnumOption(this, propertyName, traceSelection, addn, "0", currentValue, defaultTo, true, false);

               String selectionDisplayName = bundle.getString("TRACE-SELECTION-OFF");
               String selectedValue = "0";
               String desc = "";
               // Off is always the first entry.
               EnumOption.Selection sel = new EnumOption.Selection(propertyName + "." + "off", selectedValue, selectionDisplayName, desc);
               eOpt.addSelection(sel);

               // The instruction entry's label depends on whether stream 3 also supports resource
               // 6; its value is 1 either way.
               if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
                    if (sdmCap.isStreamAndResouceSupported(3, 6) == 2) {
                         selectionDisplayName = bundle.getString("TRACE-SELECTION-INSTRUCTION-PROFILING");
                    } else {
                         selectionDisplayName = bundle.getString("TRACE-SELECTION-INSTRUCTION");
                    }
                    selectedValue = "1";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "instruction", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
               }

               if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {

                    selectionDisplayName = bundle.getString("TRACE-SELECTION-INSTRUMENTED");
                    selectedValue = "2";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "instrumented", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoInstrumentedTrace = true;
               }

               // PC sampling is the only mode that needs the timer widgets, hence useTimers.
               if (sdmCap.isStreamAndResouceSupported(7, -1) == 2) {          // basic PC sample
                    selectionDisplayName = bundle.getString("TRACE-SELECTION-PCSAMPLE");
                    selectedValue = "3";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "pcsample", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
                    useTimers = true;
               }

               if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {     // basic function profiling
                    selectionDisplayName = bundle.getString("TRACE-SELECTION-FUNCTIONPROFILE");
                    selectedValue = "4";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "functionprofile", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
               }

               // The power module entry needs both the request capability and the plugin board, so
               // a board-less tool is never offered value 5.
               if (sdmCap.isStreamResouceAndRequestSupported(9, -1, 0) == 2) {
                    if (powerMonitor) {
                         selectionDisplayName = bundle.getString("TRACE-SELECTION-POWERMODULE");
                         selectedValue = "5";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "powermodule", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                         canDoTrace = true;
                    }
               }

               // Jump trace needs only the request capability, with no board check.
               if (sdmCap.isStreamResouceAndRequestSupported(9, 8, 1) == 2) {          // jump trace
                    selectionDisplayName = bundle.getString("TRACE-SELECTION-JUMPTRACE");
                    selectedValue = "6";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "jump", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
               }

               // The description string is passed through String.format with no arguments.
               String ws = bundle.getString("TRACE-SELECT-DESCRIPTION");
               desc = String.format(ws);
               eOpt.setDesc(desc);
               optList.add(eOpt);


               // Modifiers are attached for all seven values even when the matching selection was
               // not added.
               eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "off", this));
               eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "instruction", this));
               eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "instrumented", this));
               eOpt.addModifier("3", new OptionsModifier(null, propertyName + "." + "pcsample", this));
               eOpt.addModifier("4", new OptionsModifier(null, propertyName + "." + "functionprofile", this));
               eOpt.addModifier("5", new OptionsModifier(null, propertyName + "." + "powermodule", this));
               eOpt.addModifier("6", new OptionsModifier(null, propertyName + "." + "jump", this));
               // Registered under its property key so handleOptionModifier can reset it to off
               // after a failed submission.
               cOptionMap.put(propertyName, eOpt);
          }


          // The remaining widgets exist only if at least one mode besides off was added;
          // canDoTrace stays false when only off is offered.
          if (canDoTrace) {

               ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle");
               String defaultTo = "auto";
               String propertyName = "tracecontrol.tracefile";
               String selectionDisplayName;
               String selectedValue;
               String desc;
               EnumOption.Selection sel;

               propertyDisplayName = bundle.getString("TRACE-FILE-PATH-NAME");
               value = cPropertyMap.get(propertyName);

               String addn = "";
               StringOption sOpt = new StringOption(propertyName, propertyDisplayName, addn, value, value, "", true, false, defaultTo, true, new FileNameValidator(this));
               sOpt.suppressReset(true);
               optList.add(sOpt);
               cOptionMap.put(propertyName, sOpt);

               // The file size limit exists only for hardware tools; handleOptionModifier copes
               // with its absence by falling back to the buffer size.
               if (!isSimulator) {
                    propertyDisplayName = bundle.getString("TRACE-FILE-MAX-SIZE");
                    propertyName = "tracecontrol.tracefilemax";
                    value = cPropertyMap.get(propertyName);                   // file size maximum
                    sOpt = new StringOption(propertyName, propertyDisplayName, "", value, value, "", false, false, null, false, new FileSizeValidator(this));
                    sOpt.suppressReset(true);

                    desc = bundle.getString("TRACE-FILE-SIZE-DESC");
                    sOpt.setDesc(desc);
                    optList.add(sOpt);
                    cOptionMap.put(propertyName, sOpt);
               }

               propertyDisplayName = bundle.getString("TRACE-BUFFER-MAX-SIZE");
               propertyName = "tracecontrol.tracebufmax";
               value = cPropertyMap.get(propertyName);                   // buffer size maximum
               // The buffer widget always exists when any mode does, so handleOptionModifier can
               // run its free memory check.
               sOpt = new StringOption(propertyName, propertyDisplayName, "", value, value, "", false, false, null, false, new BufferSizeValidator(this));
               sOpt.suppressReset(true);
               desc = bundle.getString("TRACE-BUFFER-SIZE-DESC");
               String fdesc = String.format(desc);
               sOpt.setDesc(fdesc);
               optList.add(sOpt);
               cOptionMap.put(propertyName, sOpt);

               propertyDisplayName = bundle.getString("TRACE-INCLUDE-TIME-STAMP");
               propertyName = "tracecontrol.include.timestamp";
               value = cPropertyMap.get(propertyName);                   // timestamp
               // Boolean widgets start from the exact string true in the map; any other text
               // starts them false.
               BooleanOption bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
               bOpt.suppressReset(true);
               optList.add(bOpt);
               bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
               bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
               cOptionMap.put(propertyName, bOpt);

               // Summary-only is offered only when PC sampling or function profiling is.
               if (canDoProfiling) {
                    propertyDisplayName = bundle.getString("TRACE-FUNCTIONPROFILE-SUMMARY");
                    propertyName = "tracecontrol.functionprofile.summary";
                    value = cPropertyMap.get(propertyName);                   // function profile summary
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);
               }

               propertyDisplayName = bundle.getString("TRACE-STALL-ON-FULL");
               propertyName = "tracecontrol.stallontracebufferfull";
               value = cPropertyMap.get(propertyName);                   // stall on full trace buffer
               bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
               bOpt.suppressReset(true);
               optList.add(bOpt);
               // The idref stem differs from the property key, matching the stall branches in
               // handleOptionModifier.
               bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.stallonbufferfull" + "." + "false", this));
               bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.stallonbufferfull" + "." + "true", this));
               cOptionMap.put(propertyName, bOpt);

               // Reset-on-run and timestamp reset exist only for the simulator.
               if (isSimulator) {
                    propertyDisplayName = bundle.getString("TRACE-RESET-ON-RUN");
                    propertyName = "tracecontrol.traceresetonrun";
                    value = cPropertyMap.get(propertyName);                      // reset trace on run
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);
               }

               if (isSimulator) {
                    propertyDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION");
                    propertyName = "tracecontrol.timestamp";
                    value = cPropertyMap.get(propertyName);                   // when to reset the timestamp value
                    // Selections 0, 1 and 2 match the onreset, onrun and manually branches of
                    // handleOptionModifier.
                    EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);

                    selectionDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION-ON-RESET");
                    selectedValue = "0";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "onreset", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);


                    selectionDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION-ON-RUN");
                    selectedValue = "1";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "onrun", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);


                    selectionDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION-MANUALLY");
                    selectedValue = "2";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "manually", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);

                    optList.add(eOpt);

                    eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "onreset", this));
                    eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "onrun", this));
                    eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "manually", this));
                    cOptionMap.put(propertyName, eOpt);
               }

               // Macro, medium, port and SPI widgets exist only when instrumented trace is
               // offered.
               if (canDoInstrumentedTrace) {
                    propertyDisplayName = bundle.getString("TRACE-DISABLE-MACROS");
                    propertyName = "tracecontrol.disablemacros";
                    value = cPropertyMap.get(propertyName);                   // disable macros as well
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);

                    propertyDisplayName = bundle.getString("TRACE-MEDIUM");
                    propertyName = "tracecontrol.medium";
                    value = cPropertyMap.get(propertyName);                   // medium for transport
                    EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);

                    // Each medium choice is added only if stream 2 supports resource 0, 4 or 5,
                    // the resource numbers the instrumented trace case passes to its wrapper.
                    if (sdmCap.isStreamAndResouceSupported(2, 0) == 2) {       // native/trace hardware is supported
                         selectionDisplayName = bundle.getString("TRACE-MEDIUM-NATIVE");
                         selectedValue = "0";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "native", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                    }

                    if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) { // port options
                         selectionDisplayName = bundle.getString("TRACE-MEDIUM-PORT");
                         selectedValue = "1";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "port", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                    }
                    if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) { // spi options
                         selectionDisplayName = bundle.getString("TRACE-MEDIUM-SPI");
                         selectedValue = "2";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "spi", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                    }

                    optList.add(eOpt);


                    eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "native", this));
                    eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "port", this));
                    eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "spi", this));
                    cOptionMap.put(propertyName, eOpt);

                    if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) {    // port
                         propertyDisplayName = bundle.getString("TRACE-PORT-SELECTION");
                         propertyName = "tracecontrol.portselect";
                         value = cPropertyMap.get(propertyName);                   // port selection
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                         eOpt.suppressReset(true);
                         // The port list depends on the assembly's compiler; with no assembly it
                         // is empty.
                         ArrayList<EnumOption.Selection> asel = getPortSelections();
                         int k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              // Each port choice fires an idref equal to the property key, which
                              // matches no branch of handleOptionModifier, so that call only
                              // rereads the widgets and commits the new index.
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);
                    }

                    if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) {    // spi
                         propertyDisplayName = bundle.getString("TRACE-SPI-SELECTION");
                         propertyName = "tracecontrol.spiselect";
                         value = cPropertyMap.get(propertyName);                   // spi selection
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                         eOpt.suppressReset(true);
                         ArrayList<EnumOption.Selection> asel = getSPISelections();
                         int k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);
                    }
               }

               // The four timer widgets need PC sampling support; function profiling alone adds
               // only the summary widget above.
               if (canDoProfiling) {
                    if (useTimers) {
                         propertyDisplayName = bundle.getString("PROFILE-TIMER-SELECTION");
                         propertyName = "tracecontrol.timerselect";
                         value = cPropertyMap.get(propertyName);                  // timer select
                         EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                         eOpt.suppressReset(true);
                         ArrayList<EnumOption.Selection> asel = getTimerSelections();
                         int k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         // The description uses the stored timer index plus one from cPropertyMap,
                         // not the entries just added.
                         setTimerWarningDescription(eOpt);
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);

                         propertyDisplayName = bundle.getString("PROFILE-TIMER-PRIORITY");
                         propertyName = "tracecontrol.timerpriority";
                         value = cPropertyMap.get(propertyName);                  // timer interrupt priority
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", "3", value, "", true, false);
                         eOpt.suppressReset(true);
                         asel = getTimerPrioritySelections();
                         k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         setTimerWarningDescription(eOpt);
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);

                         propertyDisplayName = bundle.getString("PROFILE-COLLECTION-INTERVAL");
                         propertyName = "tracecontrol.collectioninterval";
                         value = cPropertyMap.get(propertyName);                   // sampling
                         // The default text "1" matches the initializeMap default.
                         sOpt = new StringOption(propertyName, propertyDisplayName, "", "1", value, "", false, false, null, false, new CollectionIntervalValidator(this));
                         sOpt.suppressReset(true);
                         optList.add(sOpt);
                         cOptionMap.put(propertyName, sOpt);


                         propertyDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS");
                         propertyName = "tracecontrol.collectionunits";
                         value = cPropertyMap.get(propertyName);                     // collection interval units
                         // A missing or empty stored unit falls back to 1, milliseconds.
                         if (value == null) {
                              value = "1";
                         } else if (value.length() == 0) {
                              value = "1";
                         }
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", value, value, "", true, false);
                         eOpt.suppressReset(true);

                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-US");
                         selectedValue = "0";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "us", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);

                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-MS");
                         selectedValue = "1";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "ms", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);


                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-S");
                         selectedValue = "2";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "s", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);


                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-CYCLES");
                         selectedValue = "3";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "cyc", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                         setTimerWarningDescription(eOpt);
                         optList.add(eOpt);


                         eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "us", this));
                         eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "ms", this));
                         eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "s", this));
                         eOpt.addModifier("3", new OptionsModifier(null, propertyName + "." + "cyc", this));
                         cOptionMap.put(propertyName, eOpt);
                    }
               }

               if (powerMonitor) {
                    // Starts from power data only, with no function level or sampling, then
                    // enables function level below if the device and project allow it.
                    cPdOnly = true;
                    cCanDoFLP = false;
                    cCanDoPCS = false;          // at this point we assume do have power data
                    ////////////////////// POWER DATA
                    propertyDisplayName = bundle.getString("POWER-MODULE-SELECTION");
                    propertyName = "tracecontrol.powermodule.select";
                    value = cPropertyMap.get(propertyName);                       // power data selection
                    if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {         // check to see if function profiling is supported
                         boolean needsym = false;
                         // For prebuilt projects function profiling needs a symbol whose name
                         // contains HAS_FUNCTIONLEVELPROF_; the labeled break leaves the block at
                         // the first match. If the symbol provider is absent or throws, the marker
                         // counts as absent.
                         symbolSearch:
                            if (gProjectType == EmbeddedMakeProjectConstants.ProjectType.PREBUILT) {
                                 // prebuilt images must carry a marker symbol for function-level profiling
                                 needsym = true;
                                 SymbolViewProvider svp;
                                 if ((svp = cAssembly.getLookup().lookup(SymbolViewProvider.class)) != null) {
                                      try {
                                         for (Symbol s : svp.getAllSymbols()) {
                                              String symName = s.Name();
                                              if (symName.contains("HAS_FUNCTIONLEVELPROF_")) {

                                                   needsym = false;
                                                   break symbolSearch;
                                              }

                                         }
                                      } catch (Exception e) {
                                      }
                                 }
                            }
                         // Other project types only need the stream capability.
                         if (!needsym) {
                              cPdOnly = false;
                              cCanDoFLP = true;
                         }
                    }

                    // With power data only, the stored selection is forced to 0 so the dropdown
                    // starts on the one entry it offers.
                    if (cPdOnly) {
                         value = "0";
                         cPropertyMap.put(propertyName, value);
                    }

                    EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);
                    // Each selection comes paired with the idref its modifier uses; k is the value
                    // index each modifier answers to.
                    ArrayList<OptionListSelection> asel = getTargetPowerDataSelections(cPdOnly);
                    int k = 0;
                    for (OptionListSelection s : asel) {
                         eOpt.addSelection(s.cSel);
                         eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                         k++;
                    }
                    // Description codes 1 to 7 follow the order of the power widgets built here.
                    setPowerMonitorDescriptionEnum(1, eOpt);
                    optList.add(eOpt);
                    cOptionMap.put(propertyName, eOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-REGION");
                    propertyName = "tracecontrol.powermodule.region";
                    value = cPropertyMap.get(propertyName);                       // power region selection
                    eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);
                    // Region entries are fixed: target and processor.
                    asel = getTargetPowerRegionSelections();
                    k = 0;
                    for (OptionListSelection s : asel) {
                         eOpt.addSelection(s.cSel);
                         eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                         k++;
                    }
                    setPowerMonitorDescriptionEnum(2, eOpt);
                    optList.add(eOpt);
                    cOptionMap.put(propertyName, eOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-INTERVAL");
                    propertyName = "tracecontrol.powermodule.interval";
                    value = cPropertyMap.get(propertyName);                  // collection interval
                    // The interval text must be a whole number; handleOptionModifier parses it
                    // with Integer.parseInt.
                    sOpt = new StringOption(propertyName, propertyDisplayName, "", "100", value, "", false, false, null, false, new PowerMonitorIntervalValidator(this));
                    sOpt.suppressReset(true);
                    setPowerMonitorDescriptionString(3, sOpt);
                    optList.add(sOpt);
                    cOptionMap.put(propertyName, sOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-PC-SELECT");
                    propertyName = "tracecontrol.powermodule.pc.select";
                    value = cPropertyMap.get(propertyName);                       // PC data selection
                    eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);
                    // cCanDoPCS is false at this point, so at most the function level entry is
                    // offered.
                    asel = getTargetPowerPCSelections(cCanDoFLP, cCanDoPCS);
                    k = 0;
                    for (OptionListSelection s : asel) {
                         eOpt.addSelection(s.cSel);
                         eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                         k++;
                    }
                    setPowerMonitorDescriptionEnum(4, eOpt);
                    optList.add(eOpt);
                    cOptionMap.put(propertyName, eOpt);

                    propertyDisplayName = bundle.getString("POWER-MODULE-BREAK");
                    propertyName = "tracecontrol.powermodule.break";
                    value = cPropertyMap.get(propertyName);                       // break on conditions detected
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    // Code 5 gives the break widget its description.
                    setPowerMonitorDescriptionBoolean(5, bOpt);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-BREAK-LEVEL");
                    propertyName = "tracecontrol.powermodule.break.level";
                    value = cPropertyMap.get(propertyName);                       // break level
                    sOpt = new StringOption(propertyName, propertyDisplayName, "", "500", value, "", false, false, null, false, new PowerMonitorLevelValidator(this));
                    sOpt.suppressReset(true);
                    setPowerMonitorDescriptionString(6, sOpt);
                    optList.add(sOpt);
                    cOptionMap.put(propertyName, sOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-FILTER");
                    propertyName = "tracecontrol.powermodule.filter";
                    value = cPropertyMap.get(propertyName);                       // filter setting
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), true, "false", "true");
                    bOpt.suppressReset(true);
                    // Code 7 matches no case in setPowerMonitorDescriptionBoolean, so the filter
                    // widget gets no description there.
                    setPowerMonitorDescriptionBoolean(7, bOpt);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);
               }


          }



          // Widgets come out in creation order: mode, file, file size, buffer, timestamp, summary,
          // stall, simulator extras, instrumented, timer and power widgets.
          return optList;
     }

    // Sets the description for power widget code 1, 2 or 4; any other code leaves the widget
    // unchanged. Code 1 uses the key ending in -1-ORIGINAL.
    public void setPowerMonitorDescriptionEnum(int dataValue, EnumOption eOpt) {
        String description = null;
        switch (dataValue) {
            case 1:
                description = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-DESC-1-ORIGINAL");
                break;
            case 2:
                description = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-DESC-2");
                break;
            case 4:
                description = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-DESC-4");
                break;
            default:
                break;
        }
        if (description != null) {
            eOpt.setDesc(description);
        }
    }

    // Codes 3 and 6, the interval and break level text widgets, get descriptions; other codes are
    // ignored.
    public void setPowerMonitorDescriptionString(int dataValue, StringOption sOpt) {
        String description = null;
        switch (dataValue) {
            case 3:
                description = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-DESC-3");
                break;
            case 6:
                description = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-DESC-6");
                break;
            default:
                break;
        }
        if (description != null) {
            sOpt.setDesc(description);
        }
    }

    // Only code 5, the break widget, has a description here.
    public void setPowerMonitorDescriptionBoolean(int dataValue, BooleanOption bOpt) {
        String description = null;
        switch (dataValue) {
            case 5:
                description = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-DESC-5");
                break;
            default:
                break;
        }
        if (description != null) {
            bOpt.setDesc(description);
        }
    }

    // Formats the timer warning with the stored timer index plus one; example, stored "0" inserts
    // 1. Throws NumberFormatException if the stored value is not an integer.
    public void setTimerWarningDescription(EnumOption eOpt) {
        String value = cPropertyMap.get("tracecontrol.timerselect");
        Integer tmrsel = Integer.parseInt(value) + 1;
        String ws = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }

    // Same text from an explicit index: 2 inserts 3.
    public void setTimerWarningDescription(EnumOption eOpt, int timerSelect) {
        Integer tmrsel = timerSelect + 1;
        String ws = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }

    // True only when the mediator reports the power monitor request capability and the assembly's
    // plugin board name is exactly POWERMODULE; false without a mediator or capabilities.
    public boolean isPowerMonitorBoardSelected() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi != null) {
            StreamingDataCapabilities sdmCap = sdmi.getStreamingDataCapabilities();
            if (sdmCap != null) {
                if (sdmCap.isStreamResouceAndRequestSupported(9,
                        -1,
                        0)
                        == 2) {
                    String pboard = cAssembly.GetPluginBoardName();
                    if ((pboard != null) && pboard.equals("POWERMODULE")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // True when the device can stall on a full buffer for stream 3 with either resource 6 or 9;
    // false without a mediator.
    public boolean isStallOnBufferFullSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi != null) {
            if (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 6)) {
                return true;
            }
            if (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 9)) {
                return true;
            }
        }
        return false;
    }

    // Copies tool properties into cPropertyMap, but only for keys the map already has, so unknown
    // properties are ignored and every key keeps a value. The loop ends when
    // Enumeration.nextElement throws NoSuchElementException after the last name. Ends by reparsing
    // the whole map into the fields.
    public void setLocalRuntimeProperties(Properties properties) {
        if (properties != null) {
            Enumeration pEnum = properties.propertyNames();
            Object property;
            try {
                while ((property = pEnum.nextElement()) != null) {
                    if (property instanceof String) {
                        String propertyName = (String) property;
                        if (cPropertyMap.containsKey(propertyName)) {
                            String value = properties.getProperty(propertyName);
                            // A trace file path that starts with "null" and a separator is treated
                            // as absent, so the current entry stays.
                            if (propertyName.equals("tracecontrol.tracefile")) {
                                if (value.startsWith("null" + File.separatorChar)) {
                                    value = null;
                                }
                            }
                            // The timestamp and summary values also seed the remembered function
                            // profiling choices, so handleOptionModifier restores the loaded ones
                            // the first time that mode is chosen.
                            if (propertyName.equals("tracecontrol.include.timestamp")) {
                                cLastTraceIncludeTimeStamp = value.equals("true");
                            }
                            if (propertyName.equals("tracecontrol.functionprofile.summary")) {
                                cLastProfileSummaryDataOnly = value.equals("true");
                            }
                            if (value != null && !value.isEmpty()) {
                                cPropertyMap.put(propertyName, value);
                            }
                        }
                    }
                }
            } catch (NoSuchElementException e) {
                // this is the way we got out of the Loop
            }
        }
        moveMapToVariables();
    }

    // Binds to an assembly, sets a default trace file in the assembly folder or the home folder,
    // overlays the tool properties, then applies everything with a triggered, user-visible pass
    // that also pushes file and buffer settings to the mediator.
    @Override
    public void Engage(Assembly assembly) {

        cAssembly = assembly;

        // Set a reasonable default trace file name
        String path = cAssembly.GetDirectory();
        if (path == null || path.isEmpty()) {
            path = System.getProperty("user.home");
        }

        // Stored before the properties are applied, so a stored trace file name replaces it.
        String fileName = path + File.separatorChar + "defmplabxtrace.log";
        // the tracefile property value may be superseded by the tool properties below
        cPropertyMap.put("tracecontrol.tracefile", fileName);

        Properties p = cAssembly.GetToolProperties();

        setLocalRuntimeProperties(p);

        // The idref matches no branch, so the pass only rereads any widgets present and commits;
        // trigger forces the commit and the stream resubmission.
        handleOptionModifier("tracecontrol.tracefile", true, false);
        // Drops the mediator cached during that pass; the next getSDM looks it up again.
        cSDM = null;
    }

    // Detaches from the assembly; wrappers already recorded stay in the tracking lists.
    @Override
    public void Dismiss() {
        cAssembly = null;
        cSDM = null;
    }

    // Checks only the folder part: everything before the last forward slash or, failing that, the
    // last backslash. Example, C:\a\b.log tests C:\a; a bare name with no separator returns true.
    public boolean doesPathExist(String pathAndName) {
        boolean result = true;
        int si = pathAndName.lastIndexOf("/");
        if (si == -1) {
            si = pathAndName.lastIndexOf("\\");
        }
        if (si != -1) {
            String tfp = pathAndName.substring(0, si);
            File file = new File(tfp);
            if (!file.exists()) {
                result = false;
            }
        }
        return result;
    }

    // Returns a new list on each call.
    public List<EnumOption.Selection> getSelections(int whichSelections) {
        // 0 selects the I/O port list, 1 the SPI list
        if (whichSelections == 0) {
            return getPortSelections();
        } else if (whichSelections == 1) {
            return getSPISelections();
        }
        return null;
    }

    // Rebinds without reapplying settings; the cached mediator is dropped so the next getSDM uses
    // the new assembly.
    public void setAssembly(Assembly assembly) {
        cAssembly = assembly;
        cSDM = null;
    }

    // Asks the mediator to drop every streaming object; the local tracking lists and trace wrapper
    // fields are left as they are. Returns -17 without a mediator.
    public int clearAllStreamingData() {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().removeAll();
    }

    // Submits a symbol-based run-time watch and records it only when the mediator returns 0; the
    // result code is passed through either way, and -17 means no mediator.
    public int internal_setRunTimeWatch(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            int resource) {
        if (getSDM() == null) {
            return -17;
        }
        WrapRunTimeWatch rtw = new WrapRunTimeWatch(
                memoryType,
                symbol,
                consumer,
                resource);

        int result = getSDM().submit(rtw);
        if (result == 0) {
            cRTWSDOList.add(rtw);
        }
        return result;
    }

    // Address-based variant; byteCount goes to the wrapper.
    public int internal_setRunTimeWatch(
            Class memoryType,
            long address,
            int byteCount,
            DataConsumerInterface consumer,
            int resource) {
        if (getSDM() == null) {
            return -17;
        }
        WrapRunTimeWatch rtw = new WrapRunTimeWatch(
                memoryType,
                address,
                byteCount,
                consumer,
                resource);

        int result = getSDM().submit(rtw);
        if (result == 0) {
            cRTWSDOList.add(rtw);
        }
        return result;
    }

    // Removes the first tracked watch with the same memory type and symbol whose consumer is the
    // same object and whose resource matches; SD_USE_DEFAULT_CONSUMER and resource -1 act as
    // wildcards. Returns -5 when nothing matches, -17 without a mediator, else the mediator's
    // remove result. The entry leaves the list even if the mediator refuses.
    public int internal_removeRunTimeWatch(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            int resource) {
        int result = -5;
        if (getSDM() == null) {
            return -17;
        }
        WrapRunTimeWatch rtwDel = null;
        for (WrapRunTimeWatch rtw : cRTWSDOList) {
            if (rtw.getMemoryAccessInfo().getMemoryType().equals(memoryType)) {
                if (rtw.getMemoryAccessInfo().getSymbolName().equals(symbol)) {
                    DataConsumerInterface con = rtw.getConsumer();
                    if (con == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) {
                        int res = rtw.getResource();
                        if (res == resource || resource == -1) {
                            result = getSDM().remove(rtw);
                            rtwDel = rtw;
                            break;
                        }
                    }
                }
            }
        }
        // The list entry is removed after the loop, outside the for-each, which avoids a
        // ConcurrentModificationException from the list iterator.
        if (rtwDel != null) {
            cRTWSDOList.remove(rtwDel);
        }
        return result;
    }

    // Address-based variant; byteCount takes no part in the match.
    public int internal_removeRunTimeWatch(
            Class memoryType,
            long address,
            int byteCount,
            DataConsumerInterface consumer,
            int resource) {
        int result = -5;
        if (getSDM() == null) {
            return -17;
        }
        WrapRunTimeWatch rtwDel = null;
        for (WrapRunTimeWatch rtw : cRTWSDOList) {
            if (rtw.getMemoryAccessInfo().getMemoryType().equals(memoryType)) {
                if (rtw.getMemoryAccessInfo().getAddress() == address) {
                    DataConsumerInterface con = rtw.getConsumer();
                    if (con == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) {
                        int res = rtw.getResource();
                        if (res == resource || resource == -1) {
                            result = getSDM().remove(rtw);
                            rtwDel = rtw;
                            break;
                        }
                    }
                }
            }
        }
        if (rtwDel != null) {
            cRTWSDOList.remove(rtwDel);
        }
        return result;
    }

    // Data captures follow the run-time watch pattern: submit, then track only on 0.
    public int internal_setDataCapture(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer) {
        if (getSDM() == null) {
            return -17;
        }
        WrapDataCapture dc = new WrapDataCapture(
                memoryType,
                symbol,
                consumer);
        int result = getSDM().submit(dc);
        if (result == 0) {
            cDCSDOList.add(dc);
        }
        return result;
    }

    public int internal_setDataCapture(
            Class memoryType,
            long address,
            DataConsumerInterface consumer) {
        if (getSDM() == null) {
            return -17;
        }
        WrapDataCapture dc = new WrapDataCapture(
                memoryType,
                address,
                consumer);
        int result = getSDM().submit(dc);
        if (result == 0) {
            cDCSDOList.add(dc);
        }
        return result;
    }

    // Same matching as the run-time watch removals without a resource test;
    // SD_USE_DEFAULT_CONSUMER matches any consumer.
    public int internal_removeDataCapture(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer) {
        int result = -5;
        if (getSDM() == null) {
            return -17;
        }
        WrapDataCapture dcDel = null;
        for (WrapDataCapture dc : cDCSDOList) {
            if (dc.getMemoryAccessInfo().getMemoryType().equals(memoryType)) {
                if (dc.getMemoryAccessInfo().getSymbolName().equals(symbol)) {
                    DataConsumerInterface con = dc.getConsumer();
                    if (con == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) {
                        result = getSDM().remove(dc);
                        dcDel = dc;
                        break;
                    }
                }
            }
        }
        if (dcDel != null) {
            cDCSDOList.remove(dcDel);
        }
        return result;
    }

    // Address-based variant of the removal above.
    public int internal_removeDataCapture(
            Class memoryType,
            long address,
            DataConsumerInterface consumer) {
        int result = -5;
        if (getSDM() == null) {
            return -17;
        }
        WrapDataCapture dcDel = null;
        for (WrapDataCapture dc : cDCSDOList) {
            if (dc.getMemoryAccessInfo().getMemoryType().equals(memoryType)) {
                if (dc.getMemoryAccessInfo().getAddress() == address) {
                    DataConsumerInterface con = dc.getConsumer();
                    if (con == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) {
                        result = getSDM().remove(dc);
                        dcDel = dc;
                        break;
                    }
                }
            }
        }
        if (dcDel != null) {
            cDCSDOList.remove(dcDel);
        }
        return result;
    }

    // TraceDataInterface <<
    public boolean isTraceEnabled(int stream) {
        // The stream argument is ignored; these getters report the single committed trace setting.
        return cTraceSelect != SDC_TRACE_SELECT_OFF;
    }

    public int getTraceSelect(int stream) {
        return cTraceSelect;
    }

    public boolean areTraceMacrosDisabled(int stream) {
        return cDisableMacros;
    }

    public int getTraceMediumSelection(int stream) {
        return cMedium;
    }

    public int getTracePortSelection(int stream) {
        return cIOPortSelect;
    }

    public int getTraceSPISelection(int stream) {
        return cSPISelect;
    }

    // <<TraceDataInterface

// TraceFileAccessInterface <<
    public int openTraceFile(int stream) {
        // Trace file calls forward to the mediator with the stream code unchanged and return -17,
        // or -17L, when there is none.
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().openTraceFile(stream);
    }

    public int closeTraceFile(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().closeTraceFile(stream);
    }

    public int resetTraceFile(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().resetTraceFile(stream);
    }

    public int getTraceFileEntrySize(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().getTraceFileEntrySize(stream);
    }

    public long getTraceFileEntryCount(int stream) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().getTraceFileEntryCount(stream);
    }

    public int getTraceFileEntry(int stream, byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().getTraceFileEntry(stream, dstBuf, dstStart, entryIndex, entryCount);
    }

    public long getTraceFileEntryLimit(int stream) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().getTraceFileEntryLimit(stream);
    }

    public long getTraceBufferEntryLimit(int stream) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().getTraceBufferEntryLimit(stream);
    }

    public int setTraceFileName(int stream, String filePathName) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().setTraceFileName(stream, filePathName);
    }

    public int setTraceFileResetType(int stream, int resetType) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().setTraceFileResetType(stream, resetType);
    }

    public long setTraceFileEntryLimit(int stream, long numberOfEntries) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().setTraceFileEntryLimit(stream, numberOfEntries);
    }

    public long setTraceBufferEntryLimit(int stream, long numberOfEntries) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().setTraceBufferEntryLimit(stream, numberOfEntries);
    }

// <<TraceFileAccessInterface

// StreamingDataCapabilitiesInterface <<
    public StreamingDataCapabilities getStreamingDataCapabilities() {
        // Null without a mediator.
        if (getSDM() == null) {
            return null;
        }
        return getSDM().getStreamingDataCapabilities();
    }
// <<StreamingDataCapabilitiesInterface

    // RunTimeWatchInterface <<
    @Override
    public StreamingDataEnums.eSDResult setRunTimeWatch(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            StreamingDataEnums.eSDResource resource) {
        // Converts the resource enum to its int, delegates, and maps the int result back to an
        // eSDResult.
        int res = internal_setRunTimeWatch(memoryType, symbol, consumer, resource.getValue());
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    @Override
    public StreamingDataEnums.eSDResult setRunTimeWatch(
            Class memoryType,
            long address,
            int byteCount,
            DataConsumerInterface consumer,
            StreamingDataEnums.eSDResource resource) {
        int res = internal_setRunTimeWatch(memoryType, address, byteCount, consumer, resource.getValue());
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    @Override
    public StreamingDataEnums.eSDResult removeRunTimeWatch(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            StreamingDataEnums.eSDResource resource) {
        int res = internal_removeRunTimeWatch(memoryType, symbol, consumer, resource.getValue());
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    @Override
    public StreamingDataEnums.eSDResult removeRunTimeWatch(
            Class memoryType,
            long address,
            int byteCount,
            DataConsumerInterface consumer,
            StreamingDataEnums.eSDResource resource) {
        int res = internal_removeRunTimeWatch(memoryType, address, byteCount, consumer, resource.getValue());
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    // File register watches use the device's data breakpoint count for type 1 and the given
    // resource; program memory uses the program breakpoint count; other memory types get 0. Needs
    // a mediator.
    @Override
    public int getMaxRunTimeWatchCount(Class memoryType, StreamingDataEnums.eSDResource resource) {
        if (memoryType == FileRegisters.class) {
            return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfDataBPs(1, resource.getValue());
        } else if (memoryType == ProgramMemory.class) {
            return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfProgBPs();
        }
        return 0;
    }

    // Word size of the memory model the assembly returns for this class.
    @Override
    public int getRTWNativeDataWidth(Class memoryType) {
        MemoryModel mm = (MemoryModel) (cAssembly.lookup(memoryType));
        return mm.WordSize();
    }

    // True when the resource translated for stream 1 is 3, or when the requested width equals the
    // memory's word size; example, word size 2 and width 4 is false unless that resource applies.
    // The memory model is looked up before the mediator check.
    @Override
    public boolean isRTWDataWidthSupported(Class memoryType, int width, StreamingDataEnums.eSDResource resource) {
        MemoryModel mm = (MemoryModel) (cAssembly.lookup(memoryType));
        int ws = mm.WordSize();
        if (getSDM() == null) {
            return false;
        }
        StreamingDataCapabilities sdCap = getSDM().getStreamingDataCapabilities();
        int rRes = resource.getValue();
        int aRes = sdCap.getResourceFromStreamAndResouce(1, rRes);
        if (aRes == 3) {
            // this resource accepts any data width
            return true;
        }
        else if (ws == width) {
            return true;
        }
        return false;
    }
    // <<RunTimeWatchInterface

    // DataCaptureInterface <<
    @Override
    public StreamingDataEnums.eSDResult setDataCapture(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer) {
        // Same conversion as the run-time watch wrappers: the int code from the internal method
        // becomes an eSDResult.
        int res = internal_setDataCapture(memoryType, symbol, consumer);
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    @Override
    public StreamingDataEnums.eSDResult setDataCapture(
            Class memoryType,
            long address,
            DataConsumerInterface consumer) {
        int res = internal_setDataCapture(memoryType, address, consumer);
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    @Override
    public StreamingDataEnums.eSDResult removeDataCapture(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer) {
        int res = internal_removeDataCapture(memoryType, symbol, consumer);
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    @Override
    public StreamingDataEnums.eSDResult removeDataCapture(
            Class memoryType,
            long address,
            DataConsumerInterface consumer) {
        int res = internal_removeDataCapture(memoryType, address, consumer);
        return StreamingDataEnums.eSDResult.getEnum(res);
    }

    // Observer variant: the observer goes to the wrapper, and the matching removal also requires
    // hasSDOObserver to accept it.
    public StreamingDataEnums.eSDResult setDataCapture(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            SDOObserverInterface observer) {
        int result = -17;
        if (getSDM() != null) {
            WrapDataCapture dc = new WrapDataCapture(
                    memoryType,
                    symbol,
                    consumer,
                    observer);
            result = getSDM().submit(dc);
            if (result == 0) {
                cDCSDOList.add(dc);
            }
        }
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    public StreamingDataEnums.eSDResult setDataCapture(Class memoryType,
            long address,
            DataConsumerInterface consumer,
            SDOObserverInterface observer) {
        int result = -17;
        if (getSDM() != null) {
            WrapDataCapture dc = new WrapDataCapture(
                    memoryType,
                    address,
                    consumer,
                    observer);
            result = getSDM().submit(dc);
            if (result == 0) {
                cDCSDOList.add(dc);
            }
        }
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

	// Data Capture management
	public eSDResult removeDataCapture(Class memoryType, String symbol, DataConsumerInterface consumer, SDOObserverInterface observer)
	{
		// Like the other removals, but the tracked wrapper must also report the given observer;
		// returns -5 when none matches.
		int result = -5;

		// check that there is an SDM instance
		if (getSDM() == null) return eSDResult.getEnum(-17);

		WrapDataCapture dcDel = null;
		for (WrapDataCapture dc : cDCSDOList)
		{
			if (dc.getMemoryAccessInfo().getMemoryType().equals(memoryType) &&
				dc.getMemoryAccessInfo().getSymbolName().equals(symbol) && 
				(dc.getConsumer() == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) && 
			 	dc.hasSDOObserver(observer))
			{
				// remove it
				result = getSDM().remove(dc);
				dcDel = dc;
				break;
			}
		}
		if (dcDel != null) cDCSDOList.remove(dcDel);

		return eSDResult.getEnum(result);
	}

	// Address-based observer variant with the same rules.
	public eSDResult removeDataCapture(Class memoryType, long address, DataConsumerInterface consumer, SDOObserverInterface observer)
	{
		int result = -5;

		// check that there is an SDM instance
		if (getSDM() == null) return eSDResult.getEnum(-17);

		WrapDataCapture dcDel = null;
		for (WrapDataCapture dc : cDCSDOList)
		{
			if (dc.getMemoryAccessInfo().getMemoryType().equals(memoryType) &&
				dc.getMemoryAccessInfo().getAddress() == address && 
				(dc.getConsumer() == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) && 
			 	dc.hasSDOObserver(observer))
			{
				// remove it
				result = getSDM().remove(dc);
				dcDel = dc;
				break;
			}
		}
		if (dcDel != null) cDCSDOList.remove(dcDel);
		
	
		return eSDResult.getEnum(result);
	}

	// Data captures on file registers use data breakpoint type 0 on resource 0; program memory
	// uses the program breakpoint count; others get 0.
	public int getMaxDataCaptureCount(Class memoryType)
	{
		// this assumes only watch breakpoints are supported as DCs
		if (memoryType == FileRegisters.class) return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfDataBPs(0, 0);
		if (memoryType == ProgramMemory.class) return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfProgBPs();
		
		return 0;
	}

	// Word size of the memory model for this class.
	public int getDCNativeDataWidth(Class memoryType)
	{
		MemoryModel mm = (MemoryModel)cAssembly.lookup(memoryType);
		return mm.WordSize();
	}

	// An exact match with the word size; no resource can widen it here, unlike
	// isRTWDataWidthSupported.
	public boolean isDCDataWidthSupported(Class memoryType, int width)
	{
		MemoryModel mm = (MemoryModel)cAssembly.lookup(memoryType);
		int ws = mm.WordSize();
		return (ws == width);
	}

	// Trace Control Management
	public eSDResult submitTrace(TraceRequest traceRequest)
	{
		// check if this overrides a previous submission
		if (cTraceRequest != null) return eSDResult.SD_RESULT_ALREADY_SET;

		// store all the parameters
		cTraceSelect = traceRequest.cTraceSelect.getValue();
		// Only one request is held, so another returns SD_RESULT_ALREADY_SET. The fields are then
		// applied through handleOptionModifier with an idref that matches no branch and
		// internalOnly set, so widgets are neither read nor messaged and exactly these fields are
		// committed and the stream resubmitted. The request is kept only on result 0.
		cTraceSubselect = traceRequest.cTraceSubselect.getValue();
		cTraceFile = traceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = traceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = traceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = traceRequest.cTraceResetOnRun;
		cDisableMacros = traceRequest.cDisableInstrumentedTraceMacros;
		cMedium = traceRequest.cMediumSelect.getValue();
		cIOPortSelect = traceRequest.cPortSelect.getValue();
		cSPISelect = traceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// keep the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = traceRequest;

		return eSDResult.getEnum(result);
	}

    // Withdraws the held request by reapplying its stored settings with the mode forced off, in
    // the request object too. The argument is not read; everything comes from cTraceRequest.
    // Returns SD_RESULT_NOT_DEFINED when nothing is held, and releases the request only if the off
    // pass returns 0.
    public eSDResult rmoveTrace(TraceRequest traceRequest)
	{
		// check if nothing is set
		if (cTraceRequest == null) return eSDResult.SD_RESULT_NOT_DEFINED;

		// store all the current parameters
		cTraceFile = cTraceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = cTraceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = cTraceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = cTraceRequest.cTraceResetOnRun;
		cDisableMacros = cTraceRequest.cDisableInstrumentedTraceMacros;
		cMedium = cTraceRequest.cMediumSelect.getValue();
		cIOPortSelect = cTraceRequest.cPortSelect.getValue();
		cSPISelect = cTraceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// the trace select is set to off
		cTraceRequest.cTraceSelect = eSDTraceSelect.SD_TRACE_SELECT_OFF;
		cTraceSelect = SDC_TRACE_SELECT_OFF;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// clear up the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = null;

		return eSDResult.getEnum(result);
	}

	// Reapplies the held request with macros enabled, writing the flag into the request as well,
	// and releases the request on success, after which submitTrace accepts a new one.
	public eSDResult enableInstrumentedTraceMacros()
	{
		// check if nothing is set
		if (cTraceRequest == null) return eSDResult.SD_RESULT_NOT_DEFINED;

		// store all the current parameters
		cTraceSelect = cTraceRequest.cTraceSelect.getValue();
		cTraceFile = cTraceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = cTraceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = cTraceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = cTraceRequest.cTraceResetOnRun;
		cMedium = cTraceRequest.cMediumSelect.getValue();
		cIOPortSelect = cTraceRequest.cPortSelect.getValue();
		cSPISelect = cTraceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// the macros disable is set off
		cTraceRequest.cDisableInstrumentedTraceMacros = false;
		cDisableMacros = false;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// clear up the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = null;

		return eSDResult.getEnum(result);
	}

	// Same as enableInstrumentedTraceMacros, with the macro flag set instead of cleared.
	public eSDResult disableInstrumentedTraceMacros()
	{
		// check if nothing is set
		if (cTraceRequest == null) return eSDResult.SD_RESULT_NOT_DEFINED;

		// store all the current parameters
		cTraceSelect = cTraceRequest.cTraceSelect.getValue();
		cTraceFile = cTraceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = cTraceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = cTraceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = cTraceRequest.cTraceResetOnRun;
		cMedium = cTraceRequest.cMediumSelect.getValue();
		cIOPortSelect = cTraceRequest.cPortSelect.getValue();
		cSPISelect = cTraceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// the macros disable is set on
		cTraceRequest.cDisableInstrumentedTraceMacros = true;
		cDisableMacros = true;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// clear up the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = null;

		return eSDResult.getEnum(result);
	}

	// returns RESULTs
	public eSDResult openTraceFile(eSDTraceFileSourceSelect select)
	{
		// The eSDTraceFileSourceSelect overloads pass the enum's int value to the int versions and
		// convert int results back where the return type asks for it.
		int res = openTraceFile(select.getValue());
		return eSDResult.getEnum(res);
	}

	public eSDResult closeTraceFile(eSDTraceFileSourceSelect select)
	{
		int res = closeTraceFile(select.getValue());
		return eSDResult.getEnum(res);
	}

	public eSDResult resetTraceFile(eSDTraceFileSourceSelect select)
	{
		int res = resetTraceFile(select.getValue());
		return eSDResult.getEnum(res);
	}

	public int getTraceFileEntrySize(eSDTraceFileSourceSelect select)
	{
		return getTraceFileEntrySize(select.getValue());
	}

	public long getTraceFileEntryCount(eSDTraceFileSourceSelect select)
	{
		return getTraceFileEntryCount(select.getValue());
	}

	public int getTraceFileEntry(eSDTraceFileSourceSelect select, byte[] dstBuf, int dstStart, long entryIndex, int entryCount)
	{
		return getTraceFileEntry(select.getValue(), dstBuf, dstStart, entryIndex, entryCount);
	}

	public long getTraceFileEntryLimit(eSDTraceFileSourceSelect select)
	{
		return getTraceFileEntryLimit(select.getValue());
	}

	public long getTraceBufferEntryLimit(eSDTraceFileSourceSelect select)
	{
		return getTraceBufferEntryLimit(select.getValue());
	}

	// Null without a mediator; otherwise the mediator's format information for this source.
	public StreamingDataFormatInfo getTraceFileDataFormat(eSDTraceFileSourceSelect select)
	{
		if (getSDM() ==null) return null;

		return getSDM().getStreamingDataFormatInfo(select.getValue());
	}

	// information about the data format for a trace select
	public StreamingDataExtendedFormatInfo getTraceFileExtendedDataFormat(eSDTraceFileSourceSelect select)
	{
			// Builds format information from defaults chosen by tool and mode, then replaces them
			// with the mediator's information for the given source when it has any. Example: a
			// simulator tool without mediator information gives record size 42 and record format
			// 1. The source in the result comes from tool and mode, not from the argument. Null
			// without a mediator.
			if (getSDM() ==null) return null;
		
			eSDTagOrder tgo = eSDTagOrder.SD_UNRECOGNIZED_SELECTION;
			int tgl = 0;
			eSDDataOrder dto = eSDDataOrder.SD_UNRECOGNIZED_SELECTION;
			int dtl = 0;
			int bfm = 0;
			int frmSelect = 0;
			int rs = 0; // trace data record size in bytes
	
			// start with defaults
			String tool = cAssembly.GetToolName();
			tool = tool.toLowerCase();
			eSDTraceFileSourceSelect src;
			if (tool.contains("simulator"))
			{
				src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
				rs = 42;
				frmSelect = 1;
			}
			else
			{
				if (cTraceSelect == 5)
				{
					src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE;
					rs = 1;
					frmSelect = 2;
				}
				else
				{
					src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
					rs = 13;
					frmSelect = 0;
				}
			}
	
			// use actual for some
			eSDTraceSubselect sub = eSDTraceSubselect.getEnum(cTraceSubselect);
			eSDTraceSelect sel = eSDTraceSelect.getEnum(cTraceSelect);
	
			// try for actual information on data formats
			StreamingDataFormatInfo sdfi = getSDM().getStreamingDataFormatInfo(select.getValue());
			if (sdfi != null)
			{
				tgo = sdfi.getTagOrder();
				tgl = sdfi.getTagLength();
				dto = sdfi.getDataOrder();
				dtl = sdfi.getDataLength();
				bfm = sdfi.getBufferType();
	
				// The record size always comes from the mediator when it has information; the
				// format keeps its default unless the buffer type is 3 or 4.
				rs = sdfi.getOutputDataEntrySize();
	
				// infer formatting from buffer type
				if (bfm == 3) frmSelect = 2;
				else if (bfm == 4) frmSelect = 3;
			}
			eSDTraceRecordFormat frm = eSDTraceRecordFormat.getEnum(frmSelect);
	
			return new StreamingDataExtendedFormatInfo(tgo, tgl, dto, dtl, bfm, frm, sub, sel, src, rs);
	}

	public eSDResult setTraceFileName(eSDTraceFileSourceSelect select,String filePathName)
	{
		int res = setTraceFileName(select.getValue(), filePathName);
		return eSDResult.getEnum(res);
	}

	// The int result is converted back as a reset select rather than an eSDResult.
	public eSDTraceFileResetSelect setTraceFileResetType(eSDTraceFileSourceSelect select, eSDTraceFileResetSelect resetType)
	{
		int res = setTraceFileResetType(select.getValue(), resetType.getValue());
		return eSDTraceFileResetSelect.getEnum(res);
	}

	public long setTraceFileEntryLimit(eSDTraceFileSourceSelect select,long numberOfEntries)
	{
		return setTraceFileEntryLimit(select.getValue(), numberOfEntries);
	}

	public long setTraceBufferEntryLimit(eSDTraceFileSourceSelect select,long numberOfEntries)
	{
		return setTraceBufferEntryLimit(select.getValue(), numberOfEntries);
	}

	// Record size 0 is passed when none is given.
	public eSDResult setTraceFileExtendedRecordInfo(eSDTraceFileSourceSelect sourceSel, eSDTraceSelect traceSel, eSDTraceSubselect subSel, eSDTraceRecordFormat recFormatSel)
	{
		return setTraceFileExtendedRecordInfo(sourceSel, traceSel, subSel, recFormatSel, 0);
	}

	public eSDResult setTraceFileExtendedRecordInfo(eSDTraceFileSourceSelect sourceSel, eSDTraceSelect traceSel, eSDTraceSubselect subSel, eSDTraceRecordFormat recFormatSel, int recordSize)
	{
		// SD_RESULT_RESOURCE_NOT_AVAILABLE without a mediator.
		if (getSDM() ==null) return eSDResult.SD_RESULT_RESOURCE_NOT_AVAILABLE;

		int res = getSDM().setTraceFileExtendedRecordInfo(sourceSel.getValue(),traceSel.getValue(),subSel.getValue(),recFormatSel.getValue(),recordSize);

		return eSDResult.getEnum(res);
	}

	// choices in trace control
	public boolean isTraceEnabled()
	{
		// True for any mode but off, including power module and jump trace.
		return cTraceSelect != SDC_TRACE_SELECT_OFF;
	}

	// Enum views of the committed fields, converted with each enum's getEnum.
	public eSDTraceSelect getTraceSelect()
	{
		return eSDTraceSelect.getEnum(cTraceSelect);
	}

	// Set only by the power module case of handleOptionModifier; unrecognized otherwise.
	public eSDStream getTraceStream()
	{
		return cCurrentStream;
	}

	// handleOptionModifier only ever resets this to unrecognized.
	public eSDResource getTraceResource()
	{
		return cCurrentResource;
	}

	public boolean areTraceMacrosDisabled()
	{
		return cDisableMacros;
	}

	public eSDInstrumentedTraceMediumSelect getTraceMediumSelection()
	{
		// getEnum converts the stored medium, port and SPI indices.
		return eSDInstrumentedTraceMediumSelect.getEnum(cMedium);
	}

	public eSDInstrumentedTracePortSelect getTracePortSelection()
	{
		return eSDInstrumentedTracePortSelect.getEnum(cIOPortSelect);
	}

	public eSDInstrumentedTraceSPISelect getTraceSPISelection()
	{
		return eSDInstrumentedTraceSPISelect.getEnum(cSPISelect);
	}

	// True when stream 7 reports 2 for resource -1 or stream 3 reports 2 for resource 6; false
	// without capabilities.
	public boolean isPCSamplingSupported()
	{
		// check the streaming data capabilities for a supported stream and resource pair (none
		// while the tool has no streaming data mediator)
		StreamingDataCapabilities sdmCap = getStreamingDataCapabilities();
		if (sdmCap != null)
		{
			if (sdmCap.isStreamAndResouceSupported(7, -1) == 2) return true;

			if (sdmCap.isStreamAndResouceSupported(3, 6) == 2) return true;
		}

		return false;
	}

	// Maps the stored timer index to a timer number; example, index 2 gives 3 when
	// getTimerSelections found T3CON. An index missing from the map gives 1.
	public int getPCSamplingTimerNumber()
	{
		if (cProfileTimerSelectMap.containsKey(cProfileTimerSelect)) return cProfileTimerSelectMap.get(cProfileTimerSelect);
		return 1;
	}

	// Maps the stored priority index to a level; a missing index gives 4.
	public int getPCSamplingTimerInterruptPriority()
	{
		if (cProfileTimerInterruptPriorityMap.containsKey(cProfileTimerInterruptPriority)) return cProfileTimerInterruptPriorityMap.get(cProfileTimerInterruptPriority);

		return 4;
	}

	// Each getter recomputes both values from the current settings and tool properties and returns
	// one of them.
	public int getPCSamplingTimerInterval()
	{
		// calculate profile interval and loop count
		calculateIntervalAndCount();

		return cTimerInterval;
	}

	public int getPCSamplingTimerLoopCount() 
	{
		// calculate profile interval and loop count
		calculateIntervalAndCount();

		return cTimerLoopCount;
	}

	// Converts the collection interval into a timer reload value and loop count. Time units become
	// seconds, then cycles at the tool's instruction speed, which is 10000000 with multiplier 1
	// when the tool properties do not say. Example: 1 ms gives 10000, made odd as 9999, loop count
	// 1. With instructionspeed 70 and units mips, 1 ms gives 70000, above 65535, so two loops of
	// 35000, made odd as 34999. Cycle units skip scaling and the range check: 5 stays 5.
	private void calculateIntervalAndCount()
	{
		// convert the profile collection interval to seconds
		// (units 3 are platform clock cycles and stay as they are)
		double interval = (double)cProfileCollectionInterval;
		switch (cProfileCollectionUnits)
		{
			case 0:
			{
				interval = interval * 1e-6;
				break;
			}
			case 1:
			{
				interval = interval * 1e-3;
				break;
			}
			case 2:
			{
				interval = interval * 1;
				break;
			}
			// Units outside 0 to 3 also leave the value unscaled here, but they still go through
			// the clock scaling below.
			case 3:
			{
				// nothing to do for platform clock cycles
			}
		}

		// collection can use the platform clock - otherwise select frequency of instruction 
		// cycles in hertz
		cTimerLoopCount = 1;
		if (cProfileCollectionUnits != 3)
		{
			// determine hardware tool platform set up
			Properties p = cAssembly.GetToolProperties();
			// Needs the assembly; the loop reads the two clock properties and stops when
			// nextElement throws NoSuchElementException.
			Enumeration pEnum = p.propertyNames(); 
			double clockSpeedInIPS = 10000000;
			double multiplier = 1;

			try
			{
				while (true)
				{
					Object property = pEnum.nextElement();
			 		if( property instanceof String ) 
			 		{
			 			String propertyName = (String)property;
	 					if (propertyName.equals("hwtoolclock.instructionspeed"))
						{
							String value = p.getProperty(propertyName);
							// The speed text must be numeric; Double.parseDouble would throw
							// NumberFormatException, which this catch does not cover.
							clockSpeedInIPS = Double.parseDouble(value); 
						}
						if (propertyName.equals("hwtoolclock.units"))
						{
							String value = p.getProperty(propertyName);
							// "mips" scales by one million; any other units value scales by one
							// thousand.
							if (value.equals("mips"))
							{
								multiplier = 1000000;
							}
							else multiplier = 1000;
						}
			 		}
				}
			}
			catch(NoSuchElementException e)
			{
				// end of the tool properties
			}
	
			// compute clock cycles from selection in profile and clock speed
			clockSpeedInIPS = clockSpeedInIPS * multiplier; 
			interval = interval * clockSpeedInIPS;

			// verify value for interval is within range
			if (interval < 1) 
			{
				// set to the minimum value
				interval = 1; 
			}
			else if(interval > 0x0000ffff)
			{
				// split the interval into loops that each fit in 16 bits
				double d = interval / 65535.0;
				// m brings each loop to at most 65535: 70000 / 65535 is about 1.07, so m is 2 and
				// each loop is 35000.
				int m = ((int)d) + 1;
				interval = (interval / (double)m);
				cTimerLoopCount = m;
			}
		}

		cTimerInterval = (int)interval;
		// 00000001 is an octal literal equal to 1, so this tests for an even value; even values
		// above 1 drop by one, e.g. 10000 becomes 9999, while 1 stays 1.
		if ((cTimerInterval & 00000001) == 0 && cTimerInterval > 1)
		{
			cTimerInterval = cTimerInterval - 1;
		}
	}

    // Registers an application output consumer and tracks it on success; the resource argument is
    // not passed to the wrapper.
    @Override
    public StreamingDataEnums.eSDResult setAppOut(DataConsumerInterface consumer, StreamingDataEnums.eSDResource resource) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        WrapApplicationOut ao = new WrapApplicationOut(consumer);
        int result = getSDM().submit(ao);
        if (result == 0) {
            cAppOutList.add(ao);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    @Override
    public StreamingDataEnums.eSDResult removeAppOut(DataConsumerInterface consumer, StreamingDataEnums.eSDResource resource) {
        int result = -5; 
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        for (WrapApplicationOut ao : cAppOutList) {
            // SD_USE_DEFAULT_CONSUMER matches the first registered entry whatever its consumer.
            // Only one entry is removed per call because of the break. The entry is dropped from
            // cAppOutList just before the break, so a later call reaches the remaining wrappers.
            if (ao.getConsumer() == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) {
                result = getSDM().remove(ao);
                cAppOutList.remove(ao);
                break;
            }
        }        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    // Forwards the bytes to the target through the mediator with stream 5, the given resource and
    // -1.
    @Override
    public StreamingDataEnums.eSDResult sendDataToApp(byte[] data, int count, StreamingDataEnums.eSDResource resource) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        int result =
                getSDM().sendDataToTarget(5, resource.getValue(), -1, data, count);
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    // Tracked by uid and resource for removeMemoryAccess.
    @Override
    public StreamingDataEnums.eSDResult setMemoryAccess(int uid, StreamingDataEnums.eSDResource resource) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        WrapMemoryAccess ma = new WrapMemoryAccess(uid, resource.getValue());
        int result = getSDM().submit(ma);
        if (result == 0) {
            cMemoryAccessList.add(ma);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    // Returns SD_RESULT_NOT_LOADED without a mediator and SD_RESULT_NOT_IN_LIST when no tracked
    // wrapper has the uid and a matching resource; SD_RESOURCE_DEFAULT_OR_DONT_CARE matches any
    // resource.
    @Override
    public StreamingDataEnums.eSDResult removeMemoryAccess(int uid, StreamingDataEnums.eSDResource resource) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.SD_RESULT_NOT_LOADED;
        }
        
        StreamingDataEnums.eSDResult result = StreamingDataEnums.eSDResult.SD_RESULT_NOT_IN_LIST;
        WrapMemoryAccess maDel = null;
        for (WrapMemoryAccess ma : cMemoryAccessList) {
            if (ma.getUID() == uid 
                    && (ma.getResource() == resource.getValue() || resource == StreamingDataEnums.eSDResource.SD_RESOURCE_DEFAULT_OR_DONT_CARE)) {
                int res = getSDM().remove(ma);
                maDel = ma;
                result = StreamingDataEnums.eSDResult.getEnum(res);
                break;
            }
        }
        
        if (maDel != null) {
            cMemoryAccessList.remove(maDel);
        }
        
        return result;
    }

    // Pass-through to the mediator; the completion handler is handed over unchanged.
    @Override
    public StreamingDataEnums.eSDResult readTargetMemory(Collection<MemoryRangeAccessor> memoryRanges, boolean writeToMemory,
            MemoryRangeAccessCompletionInterface completionHandler) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(getSDM().readMemoryOnTarget(memoryRanges, writeToMemory,
                completionHandler));
    }

    @Override
    public StreamingDataEnums.eSDResult writeTargetMemory(Collection<MemoryRangeAccessor> memoryRanges, 
            MemoryRangeAccessCompletionInterface completionHandler) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(getSDM().writeMemoryOnTarget(memoryRanges, completionHandler));                
    }

    // Only one analyzer request is held at a time: a second returns code -2 until
    // removeAnalyzerRequest succeeds.
    @Override
    public StreamingDataEnums.eSDResult submitAnalyzerRequest(AnalyzerRequest analyzerRequest,
            DataConsumerInterface consumer) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        if (cAnalyzerDataSDO != null) {
            return StreamingDataEnums.eSDResult.getEnum(-2);
        }
        
        WrapAnalyzerData ad = new WrapAnalyzerData(analyzerRequest, consumer);
        int result = getSDM().submit(ad);
        if (result == 0) {
            cAnalyzerDataSDO = ad;            
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    // Removes the held analyzer request whatever the arguments; -21 when none is held, and the
    // reference is kept if the mediator refuses.
    @Override
    public StreamingDataEnums.eSDResult removeAnalyzerRequest(AnalyzerRequest analyzerRequest,
            DataConsumerInterface consumer) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        if (cAnalyzerDataSDO == null) {
            return StreamingDataEnums.eSDResult.getEnum(-21);
        }
        
        int result = getSDM().remove(cAnalyzerDataSDO);
        if (result == 0) {
            cAnalyzerDataSDO = null;
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    // Accepts one generic request per requestor, consumer and configuration, compared by identity.
    // A null consumer returns -26; power monitor and jump trace requests return -6 unless the
    // power module or jump trace mode holds a wrapper; a repeat returns -2. Accepted requests are
    // recorded for removeGenericRequest.
    @Override
    public StreamingDataEnums.eSDResult submitGenericRequest(StreamingDataEnums.eSDRequestSelect requestor, StreamingDataEnums.eSDResource resource,
            DataConsumerInterface consumer, Object configuration) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        if (consumer == null) {
            return StreamingDataEnums.eSDResult.getEnum(-26);
        }
        
        int result;
        
        // Power-monitor and jump-trace requests require a power module.
        switch (requestor) {
            case SD_STREAM_POWER_MONITOR:      
            case SD_STREAM_JUMP_TRACE:
                if (cPowerModuleDO == null) {
                    return StreamingDataEnums.eSDResult.getEnum(-6);
                }
                break;
            default:
                break;
        }
        
        if (isInGenericsList(requestor, consumer, configuration)) {
            return StreamingDataEnums.eSDResult.getEnum(-2);
        }
        
        WrapGenericDataRequest gr = new WrapGenericDataRequest(requestor.getValue(),
                resource.getValue(),
                consumer,
                configuration);
        result = getSDM().submit(gr);
        if (result == 0) {
            putIntoGenericsList(gr, requestor, consumer, configuration);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    // Finds the tracked wrapper by the same identity triple, removes it from the mediator and then
    // from the list, even if the mediator refuses. Returns -21 when not tracked; the resource
    // argument takes no part in the match.
    @Override
    public StreamingDataEnums.eSDResult removeGenericRequest(StreamingDataEnums.eSDRequestSelect requestor, StreamingDataEnums.eSDResource resource,
            DataConsumerInterface consumer, Object configuration) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        if (consumer == null) {
            return StreamingDataEnums.eSDResult.getEnum(-26);
        }

        if (!isInGenericsList(requestor, consumer, configuration)) {
            return StreamingDataEnums.eSDResult.getEnum(-21);
        }
        
        WrapGenericDataRequest gr = getFromGenericsList(requestor, consumer, configuration);
        int result = getSDM().remove(gr);
        removeFromGenericsList(gr, requestor, consumer, configuration);
        return StreamingDataEnums.eSDResult.getEnum(result);
    }
    
    // Identity match with ==, so an equal but distinct configuration object counts as a different
    // request.
    private boolean isInGenericsList(StreamingDataEnums.eSDRequestSelect requestor,
            DataConsumerInterface consumer, Object configuration) {
        if (cGenericsList.isEmpty()) {
            return false;
        }
        
        for (GenericsList gl : cGenericsList) {
            if (gl.cRequestor == requestor && gl.cConsumer == consumer &&
                    gl.cConfiguration == configuration) {
                return true;
            }
        }
        
        return false;
    }

    // Records the wrapper together with the three keys it was submitted under.
    private void putIntoGenericsList(WrapGenericDataRequest gr, 
                                     StreamingDataEnums.eSDRequestSelect requestor, 
                                     DataConsumerInterface consumer, 
                                     Object configuration) {
        GenericsList gl = new GenericsList();
        gl.cSDO = gr;
        gl.cRequestor = requestor;
        gl.cConsumer = consumer;
        gl.cConfiguration = configuration;
        cGenericsList.add(gl);
    }

    // Returns the first entry with the same three keys, or null.
    private WrapGenericDataRequest getFromGenericsList(StreamingDataEnums.eSDRequestSelect requestor, 
                                                       DataConsumerInterface consumer, 
                                                       Object configuration) {
        if (cGenericsList.isEmpty()) {
            return null;
        }
        
        for (GenericsList gl : cGenericsList) {
            if (gl.cRequestor == requestor && 
                gl.cConsumer == consumer &&
                gl.cConfiguration == configuration) {
                return gl.cSDO;
            }
        }

        return null;
    }

    // Also requires the stored wrapper to be gr, so only the entry fetched by getFromGenericsList
    // is removed.
    private void removeFromGenericsList(WrapGenericDataRequest gr, 
                                        StreamingDataEnums.eSDRequestSelect requestor,
                                        DataConsumerInterface consumer, 
                                        Object configuration) {
        if (cGenericsList.isEmpty()) {
            return;
        }
        
        GenericsList gltr = null;
        for (GenericsList gl : cGenericsList) {
            if (gl.cRequestor == requestor && 
                gl.cConsumer == consumer &&
                gl.cConfiguration == configuration &&
                gl.cSDO == gr) {
                gltr = gl;
                break;
            }
        }
        
        if (gltr != null) {
            cGenericsList.remove(gltr);
        }
    }

    // Finds the mediator through the assembly's lookup on first use and caches it. Without an
    // assembly it returns null; a lookup that throws, including a failed cast to
    // DefStreamingDataMediator, also gives null, and a null result is looked up again on the next
    // call.
    private StreamingDataMediatorInterface getSDM() {
        if (cSDM == null) {
            try {
                if (cAssembly != null) {
                    cSDM = (DefStreamingDataMediator)cAssembly.getLookup().lookup(StreamingDataMediatorInterface.class);
                }
            }
            catch (Exception e) {
                cSDM = null;
            }
        }
        return cSDM;
    }
    
    // For the first compiler names tested, counts peripherals named "Timer ...", keeps the count
    // between 1 and 9, and offers timer c+1 only when the device has the SFR T<c+1>CON. Example:
    // five timers with T1CON to T5CON give values 0 to 4 labeled 1 to 5. Other compilers, or no
    // assembly, give an empty list and leave the map alone.
    private ArrayList<EnumOption.Selection> getTimerSelections() {
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<>();
        if (cAssembly == null) {
            return selectionList;
        }
        
        String cn = cAssembly.GetCompiler();
        if (cn.equals("C30") || 
                cn.equals("XC16")) {

            int numberOfTimers = 0;
            
            try {
                PeripheralsAndSFRs pasi = 
                        cAssembly.getLookup().lookup(PeripheralsAndSFRs.class);
                if (pasi != null) {
                    ArrayList<PeripheralsAndSFRs.PerAndSFRs> pas = pasi.getPeripheralsAndSFRs();
                    if (pas != null) {
                        for (PeripheralsAndSFRs.PerAndSFRs p : pas) {
                            if (p.getPeripheralName().startsWith("Timer ")) {
                                numberOfTimers++;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
            }
            
            // No timers found: still offer at least one option.
            if (numberOfTimers == 0) {
                // A failed peripheral lookup leaves the count at whatever was reached, and zero
                // becomes one.
                numberOfTimers = 1;
            }
            
            // Limit to 9.
            if (numberOfTimers > 9) {
                numberOfTimers = 9;
            }

            // Cleared even if no SFR is found below, in which case every index falls back to timer
            // 1 in getPCSamplingTimerNumber.
            cProfileTimerSelectMap.clear();
            for (int c = 0; c < numberOfTimers; c++) {
                String tcon = "T" + (c + 1) + "CON";
                if (hasSFR(tcon)) {
                    // Add option for each Timer available.
                    String p1 = "tracecontrol.timerselect." + (c + 1);
                    String p2 = "" + c;
                    String p3 = "" + (c + 1);
                    EnumOption.Selection s = new EnumOption.Selection(p1, p2, p3, null);                    
                    selectionList.add(s);
                    cProfileTimerSelectMap.put(c, c + 1);
                }
            }
        }

        return selectionList;
    }
    
    // Always offers power data only, value 0, and adds data on PC change, value 1, unless pdOnly.
    // Each selection is paired with the idref its modifier uses.
    private ArrayList<OptionListSelection> getTargetPowerDataSelections(boolean pdOnly) {
        ArrayList<OptionListSelection> selectionList = new ArrayList<>();
        String name;
        EnumOption.Selection s;
        OptionListSelection ols;
        
        // PDO is the first.
        name = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-SELECTION-PDO");
        s = new EnumOption.Selection("tracecontrol.powermodule.pdo",
                "0",
                name,
                null);
        ols = new OptionListSelection(s, "tracecontrol.powermodule.pdo");
        selectionList.add(ols);
        
        if (!pdOnly) {
            // On PC Change is the second.
            name = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-SELECTION-PDONPCCHANGE");
            s = new EnumOption.Selection("tracecontrol.powermodule.pdonpcchange",
                "1",
                name,
                null);
            ols = new OptionListSelection(s, "tracecontrol.powermodule.pdonpcchange");
            selectionList.add(ols);
        }

        return selectionList;
    }
    
    // Offers the function level entry only when canDoFLP; canDoPCS adds nothing here.
    private ArrayList<OptionListSelection> getTargetPowerPCSelections(boolean canDoFLP,
            boolean canDoPCS) {
        ArrayList<OptionListSelection> selectionList = new ArrayList<>();
        String name;
        EnumOption.Selection s;
        OptionListSelection ols;
        
        if (canDoFLP) {
            name = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-PC-SELECT-FUNCTION");
            s = new EnumOption.Selection("tracecontrol.powermodule.pc.select.function",
                    "0",
                    name,
                    null);
            ols = new OptionListSelection(s, "tracecontrol.powermodule.pc.select.function");
            selectionList.add(ols);
        }
        
        return selectionList;
    }

    // Fixed pair: target is 0, processor is 1.
    private ArrayList<OptionListSelection> getTargetPowerRegionSelections() {
        ArrayList<OptionListSelection> selectionList = new ArrayList<>();
        String name;
        EnumOption.Selection s;
        OptionListSelection ols;
        
        name = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-REGION-TARGET");
        s = new EnumOption.Selection("tracecontrol.powermodule.region.target",
                "0",
                name,
                null);
        ols = new OptionListSelection(s, "tracecontrol.powermodule.region.target");
        selectionList.add(ols);

        name = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("POWER-MODULE-REGION-PROCESSOR");
        s = new EnumOption.Selection("tracecontrol.powermodule.region.processor",
                "1",
                name,
                null);
        ols = new OptionListSelection(s, "tracecontrol.powermodule.region.processor");
        selectionList.add(ols);

        return selectionList;
    }
    
    // Scans every SFR node of the device for one whose cname equals the name, e.g. T3CON. Needs
    // the assembly and its device.
    boolean hasSFR(String sfrName) {
        xPIC xpic = cAssembly.GetDevice();
        Set<Map.Entry<Long, Node>> entries = xpic.getAddrOntoSFR().entrySet();
        for (Map.Entry<Long, Node> entry : entries) {
            Node node = entry.getValue();
            String cname = xpic.get(node, "cname");
            if (cname.equals(sfrName)) {
                return true;
            }
        }

        return false;
    }

    // Six priority levels for the first compiler names tested, values 0 to 5 labeled 1 to 6; the
    // map is reset to the same pairs the constructor used. Other compilers get an empty list.
    private ArrayList<EnumOption.Selection> getTimerPrioritySelections() {
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<>();
        if (cAssembly == null) {
            return selectionList;
        }
        
        String cn = cAssembly.GetCompiler();
        if (cn.equals("C30") || 
                cn.equals("XC16")) {

            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.timerpriority.1", "0", "1", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.2", "1", "2", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.3", "2", "3", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.4", "3", "4", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.5", "4", "5", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.6", "5", "6", null);
            selectionList.add(s);

            cProfileTimerInterruptPriorityMap.clear();
            cProfileTimerInterruptPriorityMap.put(0, 1);
            cProfileTimerInterruptPriorityMap.put(1, 2);
            cProfileTimerInterruptPriorityMap.put(2, 3);
            cProfileTimerInterruptPriorityMap.put(3, 4);
            cProfileTimerInterruptPriorityMap.put(4, 5);
            cProfileTimerInterruptPriorityMap.put(5, 6);
        }
        return selectionList;
    }
    
    // Port choices differ by compiler family; values are the SDC_PORTSELECT numbers, and labels
    // give the usable bits for partial ports. Other compilers, and no assembly, give an empty
    // list.
    private ArrayList<EnumOption.Selection> getPortSelections() {
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<>();
        if (cAssembly == null) {
            return selectionList;
        }
        
        String cn = cAssembly.GetCompiler();
        if (cn.equals("C30") || 
                cn.equals("XC16")) {

            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porta", "0", "PORTA", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portbhi", "1", "PORTBHI (Bits 15:8)", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portc", "2", "PORTC (Bits 15:12, 4:1)", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portd", "3", "PORTD", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portdhi", "4", "PORTDHI (Bits 15:8)", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porte", "5", "PORTE", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portf", "6", "PORTF", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portg", "7", "PORTG (Bits 9:6, 3:0)", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portghi", "8", "PORTGHI (Bits 15:12, 9:6)", null);
            selectionList.add(s);
        } 
        else if (cn.equals("C18") ||
                cn.equals("XC8")) {
            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porta", "0", "PORTA", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portc", "2", "PORTC", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portd", "3", "PORTD", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porte", "5", "PORTE", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portf", "6", "PORTF", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portg", "7", "PORTG", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porth", "9", "PORTH", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portj", "10", "PORTJ", null);
            selectionList.add(s);
        }

        return selectionList;
    }


    // Always the same two SPI choices, whatever the compiler.
    private ArrayList<Selection> getSPISelections() {

        ArrayList<Selection> selectionList = new ArrayList<>();

        Selection s;
        s = new Selection("tracecontrol.instrumentedtrace.spi1", "0", "SPI1", null);
        selectionList.add(s);
        s = new Selection("tracecontrol.instrumentedtrace.spi2", "1", "SPI2", null);
        selectionList.add(s);
        return selectionList;
    }


    // Public route to the private postMessage.
    public void PostMessage(String message, java.awt.Color messageColor) {
        postMessage(message, messageColor);
    }


    /**
     * clear tab (trace)
     */
    private void clearMessages() {
        // Runs once the window system is ready, possibly after this method returns; the
        // single-space message with its flag set goes to the same target number as postMessage.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run() {
                if (cMessageMed == null)
                    cMessageMed = Lookup.getDefault().lookup(MessageMediator.class);

                if (cMessageMed != null) {
                    Message m = new Message(" ", "Trace/Profiling", java.awt.Color.BLACK, true, false);
                    cMessageMed.handleMessage(m, 5);
                }
            }
        });
    }


    /**
     * update tab (trace)
     *
     * @param message
     * @param messageColor
     */
    private void postMessage(final String message, final java.awt.Color messageColor) {
        // Queued until the window system is ready; message and colour are final so the Runnable
        // can capture them. The mediator is looked up lazily and the message is dropped if none is
        // found.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run() {
                if (cMessageMed == null)
                    cMessageMed = Lookup.getDefault().lookup(MessageMediator.class);

                if (cMessageMed != null) {
                    Message m = new Message(message, "Trace/Profiling", messageColor, false, false);
                    cMessageMed.handleMessage(m, 5);
                }
            }
        });
    }


    // Public route to getBundleLabel.
    public String GetBundleLabel(int index) {
        return getBundleLabel(index);
    }


    // Builds the key ERROR-LABEL-<index>; example, 16 gives ERROR-LABEL-16.
    // ResourceBundle.getString throws MissingResourceException for an absent key.
    private String getBundleLabel(int index) {
        String label = "ERROR-LABEL-" + Integer.toString(index);

        label = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString(label);

        return label.substring(0);
    }


    // Posts the committed settings in blue. Modes other than 1 and 2 get no mode line but still
    // get the file lines.
    private void debugDumpInfo() {
        postMessage("DEBUG:\n", java.awt.Color.BLUE);
        if (isTraceEnabled()) {
            int ts = getTraceSelect(0);
            if (ts == 1) {
                postMessage("  Instruction trace on" + ((cTraceDebugUsingSimulator)? " (simulator)":"") + "\n", java.awt.Color.BLUE);     
            } else if (ts == 2) {
                postMessage("  Instrumented trace on\n", java.awt.Color.BLUE);
            }
            postMessage("  Trace file: " + cTraceFile + "\n", java.awt.Color.BLUE);
            postMessage("  Trace file max size: " + Long.toString(cTraceFileMaxSize) + "\n", java.awt.Color.BLUE);
            postMessage("  Trace buffer max size: " + Long.toString(cTraceBufferMaxSize) + "\n", java.awt.Color.BLUE);
            postMessage("  Reset Trace on Run: " + ((cTraceResetOnRun) ? "yes" : "no") + "\n", java.awt.Color.BLUE);
            postMessage("  Reset Time Stamp: " + 
                        ((cTraceTimeStampReset == 0) ? "on processor reset" : 
                        (cTraceTimeStampReset == 1) ? "on run" : "manually") + "\n", java.awt.Color.BLUE);
            if (ts == 2) {            
                postMessage("  Instrumented trace macros are " + ((areTraceMacrosDisabled()) ? "disabled" : "enabled") + "\n", java.awt.Color.BLUE);
                int ms = getTraceMediumSelection(0);            
                postMessage("  Instrumented trace medium: " + ((ms == 0) ? "Native" : ((ms == 1) ? "I/O Port" : "SPI")) + "\n", java.awt.Color.BLUE);
                postMessage("  Instrumented trace port select: " + Integer.toString(getTracePortSelection(0)) + "\n", java.awt.Color.BLUE);
                postMessage("  Instrumented trace spi select: " + Integer.toString(getTraceSPISelection(0)) + "\n", java.awt.Color.BLUE);
            }
        } else {
            postMessage("  Trace off\n", java.awt.Color.BLUE);
        }
    }


    /**
     * parse a string as a number and round it up to an int
     *
     * @param src
     * @return
     */
    public static int GetIntFromString(String src) {
        // Example: "2.1" gives 3, "7" gives 7, "-1.5" gives -1 since the cast truncates toward
        // zero, and unparsable or null text gives 1.
        double d;
        try {
            d = Double.parseDouble(src);
        } catch (Exception e) {
            d = 1.0;       // default to something valid (not zero)
        }
        int i = (int) d;
        if (d > i) {
            i += 1;
        } // round up
        return i;
    }


    /**
     * parse a string as a number and round it up to a long
     * @param src
     * @return
     */
    public static long GetLongFromString(String src) {
        // Same rules for long values; example, "1048510" gives 1048510 and "1.5e3" gives 1500.
        double d;
        try {
            d = Double.parseDouble(src);
        } catch (Exception e) {
            d = 1.0;       // default to something valid (not zero)
        }
        long i = (long) d;
        if (d > i) {
            i += 1;
        } // round up
        return i;
    }


    // The is...Supported methods below each ask the device capabilities about one stream type code
    // and treat only a reply of 2 as supported; without a mediator they return false.
    @Override
    public boolean isDataCaptureSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(0) == 2);
    }


    @Override
    public int getDataCaptureMaxCount(Class memoryType) {
        return getMaxDataCaptureCount(memoryType);
    }


    @Override
    public int getDataCaptureNativeDataWidth(Class memoryType) {
        return getDCNativeDataWidth(memoryType);
    }


    @Override
    public boolean isDataCaptureDataWidthSupported(Class memoryType, int width) {
        return isDCDataWidthSupported(memoryType, width);
    }


    // Width comes from the symbol through the mediator, which must be a DefStreamingDataMediator
    // or the cast throws.
    @Override
    public boolean isDataCaptureDataWidthSupported(Class memoryType, String symbol) {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        int w = ((DefStreamingDataMediator) sdmi).getLengthFromSymbol(symbol, true);
        return isDataCaptureDataWidthSupported(memoryType, w);
    }


    // Unrecognized without a mediator or without data capture support; otherwise the device's
    // default resource for stream 0.
    @Override
    public StreamingDataEnums.eSDResource getDataCaptureDefaultResource() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDResource.SD_RESOURCE_UNRECOGNIZED;
        }
        if (!isDataCaptureSupported()) {
            return eSDResource.SD_RESOURCE_UNRECOGNIZED;
        }
        int res = sdmi.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(0, true);
        return eSDResource.getEnum(res);
    }


    @Override
    public DataCaptureInterface getDataCaptureInterface() {
        return this;
    }

    // Stream type 1 is also the stream for which isRTWDataWidthSupported translates resources.
    @Override
    public boolean isRunTimeWatchSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(1) == 2);
    }


    @Override
    public int getRunTimeWatchMaxCount(Class memoryType, eSDResource resource) {
        return getMaxRunTimeWatchCount(memoryType, resource);
    }


    @Override
    public int getRunTimeWatchNativeDataWidth(Class memoryType) {
        return getRTWNativeDataWidth(memoryType);
    }


    @Override
    public boolean isRunTimeWatchDataWidthSupported(Class memoryType, int width, eSDResource resource) {
        return isRTWDataWidthSupported(memoryType, width, resource);
    }


    @Override
    public boolean isRunTimeWatchDataWidthSupported(Class memoryType, String symbol, eSDResource resource) {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        // Same symbol width lookup and cast as the data capture variant.
        int w = ((DefStreamingDataMediator) sdmi).getLengthFromSymbol(symbol, true);
        return isRunTimeWatchDataWidthSupported(memoryType, w, resource);
    }


    @Override
    public eSDResource getRunTimeWatchDefaultResource() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDResource.SD_RESOURCE_UNRECOGNIZED;
        }
        if (!isRunTimeWatchSupported()) {
            return eSDResource.SD_RESOURCE_UNRECOGNIZED;
        }
        int res = sdmi.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(1, true);
        return eSDResource.getEnum(res);
    }


    @Override
    public RunTimeWatchInterface getRunTimeWatchInterface() {
        return this;
    }

    @Override
    public eSDTraceSelect getCurrentTraceSelection() {
        return getTraceSelect();
    }


    // Only instruction trace has a subselect: ME2 when the device's default resource for stream 3
    // is SD_RESOURCE_ME2TRACE, else none.
    @Override
    public eSDTraceSubselect getCurrentTraceSubSelection() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDTraceSubselect.SD_UNRECOGNIZED_SELECTION;
        }
        if (getCurrentTraceSelection() != eSDTraceSelect.SD_TRACE_SELECT_INSTRUCTION_TRACE) {
            return eSDTraceSubselect.SD_UNRECOGNIZED_SELECTION;
        }
        int res = sdmi.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(3, true);
        if (eSDResource.getEnum(res) == eSDResource.SD_RESOURCE_ME2TRACE) {
            return eSDTraceSubselect.SD_TRACE_SUBSELECT_ME2;
        }
        return eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE;
    }


    @Override
    public TraceDataInterface getTraceDataInterface() {
        return this;
    }


    @Override
    public TraceFileAccessInterface getTraceFileAccessInterface() {
        return this;
    }

    @Override
    public boolean isInstrumentedTraceSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(2) == 2);
    }


    @Override
    public boolean areInstrumentedTraceMacrosDisabled() {
        return areTraceMacrosDisabled();
    }


    @Override
    public eSDInstrumentedTraceMediumSelect getInstrumentedTraceMediumSelection() {
        return getTraceMediumSelection();
    }


    @Override
    public eSDInstrumentedTracePortSelect getInstrumentedTracePortSelection() {
        return getTracePortSelection();
    }


    @Override
    public eSDInstrumentedTraceSPISelect getInstrumentedTraceSPISelection() {
        return getTraceSPISelection();
    }


    @Override
    public boolean isInstructionTraceSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(3) == 2);
    }


    // Simulator source when the default stream 3 resource is SD_RESOURCE_SIMULATOR, otherwise
    // SD_SOURCE_SELECT_REALICE_TRACE.
    @Override
    public eSDTraceFileSourceSelect getInstructionTraceFileFormat() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDTraceFileSourceSelect.SD_UNRECOGNIZED_SELECTION;
        }
        int res = sdmi.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(3, true);
        if (eSDResource.getEnum(res) == eSDResource.SD_RESOURCE_SIMULATOR) {
            return eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
        }
        return eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
    }

    @Override
    public boolean isApplicationOutSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(4) == 2);
    }


    @Override
    public boolean isApplicationInSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(5) == 2);
    }


    @Override
    public AppInputOutputInterface getAppInputOutputInterface() {
        // Null when neither direction is supported.
        if (!isApplicationOutSupported() && !isApplicationInSupported()) {
            return null;
        }
        return this;
    }

    @Override
    public boolean isAnalyzerSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(6) == 2);
    }


    @Override
    public AnalyzerDataInterface getAnalyzerDataInterface() {
        if (!isAnalyzerSupported()) {
            return null;
        }
        return this;
    }

    @Override
    public boolean isPCProfilingSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(7) == 2);
    }


    @Override
    public boolean isFunctionProfilingSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(8) == 2);
    }

    @Override
    public boolean isMemoryAccessSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        return (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().isStreamTypeSupported(10) == 2);
    }


    // Unrecognized without a mediator or without memory access support; otherwise the device's
    // default resource for stream 10.
    @Override
    public eSDResource getMemoryAccessDefaultResource() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDResource.SD_RESOURCE_UNRECOGNIZED;
        }
        if (!isMemoryAccessSupported()) {
            return eSDResource.SD_RESOURCE_UNRECOGNIZED;
        }
        int res = sdmi.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(10, true);
        return eSDResource.getEnum(res);
    }


    @Override
    public MemoryRangeAccessInterface getMemoryRangeAccessInterface() {
        if (!isMemoryAccessSupported()) {
            return null;
        }
        return this;
    }
    
    
    //convenience for setting the proper path to the trace log file
    public boolean containsPathInfo(String fileName) {
        // Treats a name as carrying a path when it has the platform separator or a colon; example,
        // C:x.log is true and x.log is false.
        boolean result = false;
        String fs = "" + File.separatorChar;
        if (fileName.contains(fs) || fileName.contains(":")) {
            result = true;
        }
        return result;
    }

    // Counts occurrences of ".." in src and cuts that many trailing folders off ref. Example: ref
    // /home/u/proj with src ../../x.log counts 2 and returns /home. Each found ".." moves the
    // search on by two characters, so "..." counts once.
    public String trackBackPath(String ref, String src) {

        // src contains some number of ../../../
        // for each such set, remove one directory from ref
        // and return these pieces as a complete path
        
        String fs = "" + File.separatorChar;
        String tbp = "";
        int ni = 0;
        int i = 0;
        while ((i=src.indexOf("..", i)) != -1)  {
            //increment i to start search two character positions in
            i=i+2;
            ni++;
        }
        //ni = number of directories to track back
        //remove those here
        int m = ref.length()-1;
        i=0;
        while (m>=0 && i<ni) {
            if (ref.substring(m, m+1).equals(fs)) {
                i++;
            }
            m--;
        }
        tbp = ref.substring(0, m+1);
        return tbp;
    }

    // Normalizes both slash kinds to the platform separator and, when a project folder is known,
    // resolves the name against it. An empty name or the home-folder default becomes the project
    // default file, a name with .. climbs from the project folder, and a bare name goes in the
    // project folder. The stored setting keeps fileName, and the resolved path is returned for the
    // mediator. Without a project folder the normalized name is returned.
    public String setTraceFilePath(String incomingFileName) {
        
        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        
        String tempName = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
        
        if (gProjectPath != null) {
            if (fileName == null || fileName.isEmpty() || fileName.equals(tempName)) {
                //expecting the trace session temp file
                fileName = gProjectPath + File.separatorChar + "defmplabxtrace.log";
                fullyQualified = fileName.substring(0);
            }
            else if (fileName.contains("..")) {
                // Example: project /p/a/b with ../../t.log: the tail after the last .. is /t.log,
                // trackBackPath gives /p, so the result is /p/t.log.
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!containsPathInfo(fileName)) {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        
        cPropertyMap.put("tracecontrol.tracefile", fileName);  // update the user options
        cTraceFile = fileName.substring(0);
        
        // Warns in the message tab when the resolved folder is missing, only with a project
        // folder; the name is still returned.
        if (gProjectPath != null && !doesPathExist(fullyQualified)) {
            postMessage(getBundleLabel(18) + "\n", java.awt.Color.RED);
            postMessage(getBundleLabel(21) + " " + cTraceFile + "\n", java.awt.Color.BLACK);
            postMessage(getBundleLabel(20) + " " + fullyQualified + "\n", java.awt.Color.BLACK);
            postMessage(getBundleLabel(19) + "\n", java.awt.Color.RED);
        }
        return fullyQualified;
    }


    // Stores the project folder with platform separators and reapplies the settings with a
    // triggered, user-visible pass so the trace file is resolved against it. Needs a non-null path
    // and an assembly.
    public void setProjectPath(String projectPath) {
        gProjectPath = projectPath.substring(0);
        gProjectPath = gProjectPath.replace('/', File.separatorChar);
        gProjectPath = gProjectPath.replace('\\', File.separatorChar);
        handleOptionModifier("tracecontrol.tracefile", true, false);
    }
    

    // Stored only; getOptions reads it to decide whether a prebuilt image needs the profiling
    // marker symbol.
    public void setProjectType(ProjectType projectType) {
        gProjectType = projectType;
    }
	
}
