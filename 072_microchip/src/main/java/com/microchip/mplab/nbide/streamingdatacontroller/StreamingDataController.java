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
import com.microchip.mplab.nbide.mplabcommon.constants.EmbeddedMakeProjectConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

	/**
	 * Trace selection codes held in cTraceSelect and in SDC_PROPERTY_TRACE_SELECT; 0 means trace
	 * is off.
	 */
	public static final int SDC_TRACE_SELECT_OFF = 0;
	public static final int SDC_TRACE_SELECT_INSTRUCTION_TRACE = 1;
	public static final int SDC_TRACE_SELECT_USER_INSTRUMENTED_TRACE = 2;
	public static final int SDC_TRACE_SELECT_PC_SAMPLE = 3;
	public static final int SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE = 4;
	
	/**
	 * Trace type codes; they number from 0 independently of the selection codes above.
	 */
	public static final int SDC_TRACE_TYPE_INSTRUMENTED_TRACE = 0;
	public static final int SDC_TRACE_TYPE_IFLOWTRACE = 1;
	public static final int SDC_TRACE_TYPE_SIMULATOR_TRACE = 2;
	
	public static final int SDC_TRACE_PORT_SELECTIONS = 0;
	public static final int SDC_TRACE_SPI_SELECTIONS = 1;

	/**
	 * Medium codes held in cMedium; the default medium "0" in the property map is
	 * SDC_MEDIUM_NATIVE.
	 */
	public static final int SDC_MEDIUM_NATIVE = 0;
	public static final int SDC_MEDIUM_PORT = 1;
	public static final int SDC_MEDIUM_SPI = 2;
	
	/**
	 * Port choices numbered from 0, stored under SDC_PROPERTY_PORT_SELECT; the default "0" is
	 * SDC_PORTSELECT_PORTA.
	 */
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
	
	/**
	 * SPI choices numbered from 0, stored under SDC_PROPERTY_SPI_SELECT; the default "0" is
	 * SDC_SPISELECT_SPI1.
	 */
	public static final int SDC_SPISELECT_SPI1 = 0;
	public static final int SDC_SPISELECT_SPI2 = 1;

	
	private static final String SDC_BUNDLE = "com/microchip/mplab/nbide/streamingdatacontroller/Bundle";

	/**
	 * Property keys used in cPropertyMap; the ".false", ".true" and other suffixed keys are
	 * separate names and are never stored as map keys in initializeMap.
	 */
	public static final String SDC_PROPERTY_TRACE_SELECT = "tracecontrol.select";
	public static final String SDC_PROPERTY_TRACE_SELECT_OFF = "tracecontrol.select.off";
	private static final String SDC_PROPERTY_TRACE_SELECT_INSTRUCTION = "tracecontrol.select.instruction";
	private static final String SDC_PROPERTY_TRACE_SELECT_INSTRUMENTED = "tracecontrol.select.instrumented";
	private static final String SDC_PROPERTY_TRACE_SELECT_PC_SAMPLE = "tracecontrol.select.pcsample";
	private static final String SDC_PROPERTY_TRACE_SELECT_FUNCTION_PROFILE = "tracecontrol.select.functionprofile";
	public static final String SDC_PROPERTY_TRACE_SELECT_POWER_MODULE = "tracecontrol.select.powermodule";
	public static final String SDC_PROPERTY_TRACE_SELECT_JUMP = "tracecontrol.select.jump";
	public static final String SDC_PROPERTY_TRACE_SUBSELECT = "tracecontrol.subselect";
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
	public static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL = "tracecontrol.stallontracebufferfull";
	public static final String SDC_PROPERTY_TIMER_SELECT = "tracecontrol.timerselect";
	public static final String SDC_PROPERTY_FLP_SUMMARY_FORMAT = "tracecontrol.functionprofile.summary";

	public static final String SDC_PROPERTY_POWER = "tracecontrol.powermodule.select";
	public static final String SDC_PROPERTY_POWER_PDO = "tracecontrol.powermodule.pdo";
	public static final String SDC_PROPERTY_POWER_PDONPCCHANGE = "tracecontrol.powermodule.pdonpcchange";
	public static final String SDC_PROPERTY_POWER_PDWITHPC = "tracecontrol.powermodule.pdwithpc";
	public static final String SDC_PROPERTY_POWER_INTERVAL = "tracecontrol.powermodule.interval";
	public static final String SDC_PROPERTY_POWER_BREAK = "tracecontrol.powermodule.break";
	public static final String SDC_PROPERTY_POWER_BREAK_FALSE = "tracecontrol.powermodule.break.false";
	public static final String SDC_PROPERTY_POWER_BREAK_TRUE = "tracecontrol.powermodule.break.true";
	public static final String SDC_PROPERTY_POWER_BREAK_LEVEL = "tracecontrol.powermodule.break.level";
	public static final String SDC_PROPERTY_POWER_PC_SELECT = "tracecontrol.powermodule.pc.select";
	public static final String SDC_PROPERTY_POWER_PC_SELECT_FUNCTION = "tracecontrol.powermodule.pc.select.function";
	public static final String SDC_PROPERTY_POWER_PC_SELECT_SAMPLING = "tracecontrol.powermodule.pc.select.sampling";
	public static final String SDC_PROPERTY_POWER_REGION = "tracecontrol.powermodule.region";
	public static final String SDC_PROPERTY_POWER_REGION_TARGET = "tracecontrol.powermodule.region.target";
	public static final String SDC_PROPERTY_POWER_REGION_PROCESSOR = "tracecontrol.powermodule.region.processor";
	public static final String SDC_PROPERTY_POWER_FILTER = "tracecontrol.powermodule.filter";
	public static final String SDC_PROPERTY_POWER_FILTER_FALSE = "tracecontrol.powermodule.filter.false";
	public static final String SDC_PROPERTY_POWER_FILTER_TRUE = "tracecontrol.powermodule.filter.true";	
	
	public static final String SDC_PROPERTY_COLLECTION_INTERVAL = "tracecontrol.collectioninterval";
	public static final String SDC_PROPERTY_COLLECTION_UNITS = "tracecontrol.collectionunits";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_US = "tracecontrol.collectionunits.us";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_MS = "tracecontrol.collectionunits.ms";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_S = "tracecontrol.collectionunits.s";
	private static final String SDC_PROPERTY_COLLECTION_UNITS_CYCLES = "tracecontrol.collectionunits.cyc";
	public static final String SDC_PROPERTY_COLLECTION_RATE = "tracecontrol.collectionrate";
	private static final String SDC_PROPERTY_COLLECTION_RATE_FAST = "tracecontrol.collectionrate.fast";
	private static final String SDC_PROPERTY_COLLECTION_RATE_MED = "tracecontrol.collectionrate.med";
	private static final String SDC_PROPERTY_COLLECTION_RATE_SLOW = "tracecontrol.collectionrate.slow";
	
	public static final String SDC_PROPERTY_TIMER_PRIORITY = "tracecontrol.timerpriority";
	
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT = "tracecontrol.timestamp";
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_ON_RESET = "tracecontrol.timestamp.onreset";
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_ON_RUN = "tracecontrol.timestamp.onrun";
	private static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_MANUALLY = "tracecontrol.timestamp.manually";	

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

	/**
	 * Holds every setting as a key to string value pair and is rebuilt from scratch by
	 * initializeMap.
	 */
	private Map<String, String> cPropertyMap;
		
	private Assembly cAssembly = null;
	private OptionValueMap cOvm = null;
	private StreamingDataMediatorInterface cSDM = null;
	
	protected int cTraceSelect;
	private int cTraceSubselect;
	protected String cTraceFile;
	protected long cTraceFileMaxSize;
	protected long cTraceBufferMaxSize;
	protected boolean cTraceResetOnRun;
	protected int cTraceTimeStampReset;
	protected boolean cTraceIncludeTimeStamp;
	/**
	 * Each "Last" flag sits beside the current value of the same setting and is initialised to the
	 * same value, so the two start out equal.
	 */
	protected boolean cLastTraceIncludeTimeStamp;
	protected boolean cStallOnTraceBufferFull;
	protected boolean cLastStallOnTraceBufferFull;
	protected TraceRequest cTraceRequest;
	
	private WrapInstrumentedTrace cITSDO = null;
	
	private boolean cDisableMacros;
	
	private int cMedium;
	private int cIOPortSelect;
	private int cSPISelect;
	
	private WrapIFlowtrace cIFlowtraceSDO = null;
	private WrapME2Trace cME2TraceSDO;
	private WrapSimTrace cSimTraceSDO = null;
	
	/**
	 * The list fields are created empty in the constructor, so they are never null after
	 * construction, while the single data objects start null.
	 */
	private ArrayList<WrapRunTimeWatch> cRTWSDOList;
	private ArrayList<WrapDataCapture> cDCSDOList;

	private ArrayList<WrapApplicationOut> cAppOutList;
	private WrapAnalyzerData cAnalyzerDataSDO;
	private ArrayList<GenericsList> cGenericsList;
	
	private WrapGenericDataRequest cPowerModuleDO;
	protected int cPowerModuleSelect;
	protected int cPowerModuleRegion;
	protected int cPowerModuleInterval;
	protected int cPowerModulePCSelect;
	protected boolean cPowerModuleBreak;
	protected int cPowerModuleBreakLevel;
	protected boolean cPowerModuleFilter;

	protected boolean cCanDoFLP;
	protected boolean cCanDoPCS;
	protected boolean cPdOnly;
	
	protected StreamingDataEnums.eSDStream cCurrentStream;
	protected StreamingDataEnums.eSDResource cCurrentResource;
	
	private ArrayList<WrapMemoryAccess> cMemoryAccessList;
	private WrapPCSamplingData cPCSamplingDO;
	private WrapFunctionLevelProfilingData cFuncLevelProfDO;
	private int cProfileTimerSelect;
	private int cProfileCollectionRate;
	private int cProfileTimerInterruptPriority;
	private Map<Integer,Integer> cProfileTimerSelectMap;
	private Map<Integer,Integer> cProfileCollectionRateMap;
	private Map<Integer,Integer> cProfileTimerInterruptPriorityMap;
	
	
	protected int cProfileCollectionInterval;
	protected int cProfileCollectionUnits;
	protected boolean cProfileSummaryDataOnly;
	protected boolean cLastProfileSummaryDataOnly;
		

	/**
	 * Replaced with a new empty map in the constructor, so this initial map is never used.
	 */
	public Map<String, Option> cOptionMap = new HashMap<>();
	private MessageMediator cMessageMed = null;
	
	private boolean cTraceDebug = false;
	private boolean cTraceDebugUsingSimulator = false;
	
	/**
	 * cTimerInterval and cTimerLoopCount are given the same values here and again in the
	 * constructor, so a change to one place alone is overwritten by the other.
	 */
	private int cTimerInterval = 50;
	private int cTimerLoopCount = 1;
	
	/**
	 * Starts as USERMAKEFILE with no project path; the constructor sets both again to the same
	 * values.
	 */
	EmbeddedMakeProjectConstants.ProjectType gProjectType = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
	String gProjectPath = null;
	
	public boolean cErrorOccurred;
	
	
	/**
	 * Sets every field to its default and then loads the property defaults, so a new controller
	 * starts with trace off, the native medium and no data objects.
	 */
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
		// These power-module defaults, an interval of 100 and a break level of 500, match the
		// strings stored under SDC_PROPERTY_POWER_INTERVAL and SDC_PROPERTY_POWER_BREAK_LEVEL in
		// initializeMap; keep the two places in step.
		cPowerModuleInterval = 100;
		cPowerModulePCSelect = 0;
		cPowerModuleBreak = false;
		cPowerModuleBreakLevel = 500;
		// This default must agree with SDC_PROPERTY_POWER_FILTER, which initializeMap sets to
		// "true".
		cPowerModuleFilter = true;					// True = Filter ON
		
        cOptionMap = new HashMap<>();
		cMessageMed = null;
		cTraceDebug = false;
		cTraceDebugUsingSimulator = false;
		
		cTraceRequest = null;
		
		cTimerInterval = 50;
		cTimerLoopCount = 1;
		cPowerModulePCSelect = 0;
				
		// Keys 0 through 4 are the selection index and each value is that index plus one, e.g. a
		// timer select of "0" in the property map looks up 1; an index outside 0..4 finds no entry
		// and the lookup yields null.
		cProfileTimerSelectMap = new HashMap<>();
		cProfileTimerSelectMap.put(0, 1);
		cProfileTimerSelectMap.put(1, 2);
		cProfileTimerSelectMap.put(2, 3);
		cProfileTimerSelectMap.put(3, 4);
		cProfileTimerSelectMap.put(4, 5);
		
		// Keys 0 through 5 map to the index plus one, so the default timer priority of "3" set in
		// initializeMap looks up 4; an index outside 0..5 finds no entry.
		cProfileTimerInterruptPriorityMap = new HashMap<>();
		cProfileTimerInterruptPriorityMap.put(0, 1);
		cProfileTimerInterruptPriorityMap.put(1, 2);
		cProfileTimerInterruptPriorityMap.put(2, 3);
		cProfileTimerInterruptPriorityMap.put(3, 4);
		cProfileTimerInterruptPriorityMap.put(4, 5);
		cProfileTimerInterruptPriorityMap.put(5, 6);
		
		cProfileCollectionInterval = 1;
		cProfileCollectionUnits = 1;
		
		// All three collection-rate choices map to the same value of 5000, so changing
		// SDC_PROPERTY_COLLECTION_RATE between 0, 1 and 2 makes no difference through this map.
		cProfileCollectionRateMap = new HashMap<>();
		cProfileCollectionRateMap.put(0, 5000);
		cProfileCollectionRateMap.put(1, 5000);
		cProfileCollectionRateMap.put(2, 5000);
			
		cCanDoFLP = false;
		cCanDoPCS = false;
		// cPdOnly starts true while both profiling capabilities start false.
		cPdOnly = true;
		
		cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
		cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;

		cProfileSummaryDataOnly = false;
		cLastProfileSummaryDataOnly = false;
		
		cTraceIncludeTimeStamp = false;
		cLastTraceIncludeTimeStamp = false;
		
		cStallOnTraceBufferFull = false;
		cLastStallOnTraceBufferFull = false;

		gProjectType = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
		gProjectPath = null;

		cErrorOccurred = false;
		// initializeMap must run before moveMapToVariables, since the latter reads cPropertyMap;
		// the map is the single source of the default values, so the field values set above may be
		// replaced by whatever the map holds.
		initializeMap();
		moveMapToVariables();
	}

	/**
	 * Resets cPropertyMap to its default values; it is final, so subclasses cannot change this
	 * setup used by the constructor.
	 */
	public final void initializeMap() {
		String traceFile;
		
		// A fresh map is built on every call, so calling this again discards all earlier property
		// values and restores every key to its default, not just the ones listed.
		cPropertyMap = new HashMap<>();

		// Every value is stored as a string, including numbers and booleans, so code reading the
		// map must parse it; "0" here matches SDC_TRACE_SELECT_OFF.
		cPropertyMap.put(SDC_PROPERTY_TRACE_SELECT, "0");
		cPropertyMap.put(SDC_PROPERTY_TRACE_SUBSELECT,"0");
		
		// gProjectPath is still null whenever this runs from the constructor, so a newly built
		// controller always defaults the trace file to the user's home directory; a
		// project-relative path appears only if initializeMap is called again after gProjectPath
		// has been set.
		if (gProjectPath == null) {		// no open projects
			traceFile = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
		} else {
			traceFile = gProjectPath + File.separatorChar + "defmplabxtrace.log";
		}
		cPropertyMap.put(SDC_PROPERTY_TRACE_FILE,traceFile);
		// The maximum trace file size and trace buffer size are stored as strings and belong to
		// long fields, cTraceFileMaxSize and cTraceBufferMaxSize.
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
		// "2" is stored as the index of the timestamp reset choice.
		cPropertyMap.put(SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT, "2");
		cPropertyMap.put(SDC_PROPERTY_STALL_ON_BUFFER_FULL, "false");


	}
	
}
