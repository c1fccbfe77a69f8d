package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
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
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataCapabilities;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapFunctionLevelProfilingData;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapGenericDataRequest;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapIFlowtrace;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapInstrumentedTrace;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapME2Trace;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapPCSamplingData;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapSimTrace;

import java.awt.Color;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Controller state lives in the c-prefixed fields, and a callback builds its candidate state in an
 * OptionsList before applying it. Mode numbers used throughout: 0 off, 1 instruction, 2
 * instrumented, 3 PC sample, 4 function profile, 5 power module, 6 jump trace.
 */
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
               StreamingDataCapabilitiesInterface
{
	// Globals
	private Map<String, String> cPropertyMap;	///< Map of option key,value pairs.
	private Assembly cAssembly = null;			///< Assembly object; supplies the tool name.
	/**
	 * The same numbers select the switch cases in handleOptionModifier and are passed to
	 * eSDTraceSelect.getEnum.
	 */
	protected int cTraceSelect;					///< What kind of trace is desired? 0 = NONE, 1 = REAL_ICE, 2 = INSTRUMENTED, 3 = PCSAMPLE, 4 = FUNCTION PROFILE, 5 = POWER MODULE, 6 = JUMP TRACE.
	private int cTraceSubselect;				///< Trace subselect, passed along with the trace select.
	protected String cTraceFile;				///< What filename to use for trace streams that are being stored?
	protected long cTraceFileMaxSize;			///< How large should a trace capture file be?
	protected long cTraceBufferMaxSize;			///< How large should a trace capture buffer be?
	protected boolean cTraceResetOnRun;			///< Should a new trace capture file be opened when the target starts to run?
	protected int cTraceTimeStampReset;			///< When is the trace timestamp reset? 0 = on reset, 1 = on run, 2 = manually.
	protected boolean cTraceIncludeTimeStamp;	///< Include timestamps in the function profile data?
	/**
	 * Written only while function profile mode is applied, and read back when that mode is
	 * selected again.
	 */
	protected boolean cLastTraceIncludeTimeStamp;	///< Remember last timestamp setting from function profile mode for later use in that mode.
	protected boolean cStallOnTraceBufferFull;	///< Stall when the trace buffer is full?
	/**
	 * Written only while instruction trace mode is applied, and restored when instruction or jump
	 * trace mode is selected with stall support.
	 */
	protected boolean cLastStallOnTraceBufferFull;	///< Remember last buffer full stall setting from instruction trace mode for later use in the modes that support it.
	private WrapInstrumentedTrace cITSDO = null;	///< Instrumented Trace Streaming Data Object.
	private boolean cDisableMacros;				///< Disable the instrumented trace macros?
	private int cMedium;						///< What instrumented trace output medium is desired? 0=native, 1=port, 2=spi
	private int cIOPortSelect;					///< Which IO port?
	private int cSPISelect;						///< Which SPI module?
	private WrapIFlowtrace cIFlowtraceSDO = null;	///< Iflowtrace Data Object.
	private WrapME2Trace cME2TraceSDO;			///< ME2 trace Data Object.
	private WrapSimTrace cSimTraceSDO = null;			///< Simulator Trace Data Object.
	private WrapGenericDataRequest cPowerModuleDO;		///< Power module / jump trace data object
	protected int cPowerModuleSelect;				///< Which of the 3 modes of power module operation are enabled? 0=PM only (no profiling), 1=PM with PC on change, 2=PM with PC on each sample.
	protected int cPowerModuleRegion;				///< Power module region.
	protected int cPowerModuleInterval;			///< Power module interval.
	protected int cPowerModulePCSelect;			///< 0 = function level profiling, 1 = PC sampling.
	protected boolean cPowerModuleBreak;			///< Enabled or Disabled
	protected int cPowerModuleBreakLevel;			///< Power module break level.
	protected boolean cPowerModuleFilter;			///< Disabled or Enabled
	protected boolean cCanDoFLP;				///< A variable to track the ability of the attached device to support the Function Level Profiling subsystem.
	protected boolean cCanDoPCS;				///< A variable to track the ability of the attached device to support the PC Sampling subsystem.
	protected boolean cPdOnly;					///< flag to track whether we're in 'pdo only'
	protected StreamingDataEnums.eSDStream cCurrentStream;				///< Current operating stream.
	protected StreamingDataEnums.eSDResource cCurrentResource;			///< Current operating resource.
	private WrapPCSamplingData cPCSamplingDO;		///< PCSampling Data Object.
	private WrapFunctionLevelProfilingData cFuncLevelProfDO;	///< FunctionLevelProfiling Data Object.
	private int cProfileTimerSelect;				///< Profile timer select.
	private int cProfileCollectionRate;				///< Profile collection rate.
	private int cProfileTimerInterruptPriority;		///< Profile timer interrupt priority.
	protected int cProfileCollectionInterval;		///< Profile collection interval.
	protected int cProfileCollectionUnits;			///< Profile collection units: 0 = us, 1 = ms, 2 = s, 3 = cycles.
	protected boolean cProfileSummaryDataOnly;		///< Collect profile summary data only?
	protected boolean cLastProfileSummaryDataOnly;	///< Remember last profile summary collection setting from FLP mode for later use in that mode.
	public Map<String, Option> cOptionMap;			///< Options keyed by id.
	private boolean cTraceDebug;					///< Local flag traceDebug enabled.
	private boolean cTraceDebugUsingSimulator;		///< Local flag to toggle internal debug consumer.
	/**
	 * Set when a stream submit fails on a user action, and cleared on the next explicit Off
	 * selection.
	 */
	public boolean cErrorOccurred;					///< On failure, default to "tracecontrol.select.off" but force user to hit the same button twice to get rid of the message (local flag).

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
		// The cc...Changed flags used in the apply step come from this list and are expected to be
		// set by optionsChanged.
		OptionsList optList = new OptionsList();
		String fqname;
		String tool;
		int backendMode;
		int r, ss;

		// Initialize the return status to generic error in case we bypass this subsystem...
		int result = -16;

		// Seed the other elements of the optList for options that we aren't touching (spi select will be the most tricky due to medium selection)...
		optList.ccTraceSelect = cTraceSelect;
		// Seed optList with the current state. Each branch below then changes only the fields its
		// option affects, and optionsChanged compares the result with these fields. This line
		// throws if cTraceFile is null.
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

		// Every option lookup tolerates a missing entry, so a tool that does not define an option
		// simply skips that visibility update.
		Option opt = null;

		// Off hides every dependent option and forces the timestamp and stall options to false.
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
				// Timestamps are cleared in the option only. optList keeps its seeded value, which
				// is applied to cTraceIncludeTimeStamp if the apply step runs.
				opt.assign(false);
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				opt.suppress(true);
				opt.assign(false);
				optList.ccStallOnTraceBufferFull = false;
			}

			optList.ccTraceSelect = 0;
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

				// The stall option is shown again only when the device supports it. It then
				// restores the last value chosen in instruction mode rather than the current one.
				if (isStallOnBufferFullSupported()) {
					// Re-enable the visibility and interactability when this is chosen.
					opt.suppress(false);

					// Restore these:
					opt.assign(cLastStallOnTraceBufferFull);
					optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
				}
			}

			optList.ccTraceSelect = 1;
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

			// PC sampling, function profiling and power module modes force the native medium. The
			// value is written to optList, to the property map and to the grayed option, so all
			// three agree.
			optList.ccMedium = 0;	// NATIVE

			// Store this somewhere:
			cPropertyMap.put("tracecontrol.medium", "0");

			opt = cOptionMap.get("tracecontrol.medium");
			if (opt != null) {
				// Show the option, but locked: it *can not* be changed in this scenario.
				opt.suppress(false);
				// Gray keeps the option visible but locked. Instrumented mode is the only branch
				// that calls gray(false) to release it.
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

			opt = cOptionMap.get("tracecontrol.functionprofile.summary");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);
				// Summary-only is forced off in the option, but optList keeps the seeded value and
				// cLastProfileSummaryDataOnly is kept, so function profile mode can restore it
				// later.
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
				optList.ccStallOnTraceBufferFull = false;
			}

			optList.ccTraceSelect = 3;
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

				// The summary option stays hidden while the remembered state is "timestamps on,
				// summary off", because then timestamps are in effect.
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

				// This test uses the value just restored into optList, so it must run after the
				// summary block above.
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
				optList.ccStallOnTraceBufferFull = false;
			}

			optList.ccTraceSelect = 4;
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
				opt.gray(false);
			}

			// Port and SPI pickers are shown only for the medium seeded from the current state.
			// Hiding the other picker is left to the medium callbacks.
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

			optList.ccTraceSelect = 2;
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

				// In pdo-only state the power module mode selector is visible but locked.
				if (cPdOnly) {
					opt.gray(true);
				}
			}

			opt = cOptionMap.get("tracecontrol.powermodule.region");
			if (opt != null) {
				opt.suppress(false);
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				opt.suppress(false);
			}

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
				if (optList.ccPowerModuleBreak) {
					opt.suppress(false);
				} else {
					opt.suppress(true);
				}
			}

			// The sampling timer controls appear only when PC sampling is chosen and the device
			// supports it. Function profiling needs none of them.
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
				// Forcing summary-only off here also clears the remembered value, so the next
				// switch to function profile mode starts with summary off.
				cLastProfileSummaryDataOnly = false;
			}

			opt = cOptionMap.get("tracecontrol.include.timestamp");
			if (opt != null) {
				// Show the timestamp setting locked on.
				opt.suppress(false);
				opt.gray(true);
				// Power module mode always shows timestamps as included, but only in the option.
				// optList.ccTraceIncludeTimeStamp is not changed here.
				opt.assign(true);	// << Always true.
			}

			opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
			if (opt != null) {
				// Disable the visibility and interactability when this is chosen.
				opt.suppress(true);

				opt.assign(false);
				optList.ccStallOnTraceBufferFull = false;
			}

			optList.ccTraceSelect = 5;
		} else if (idref.equals("tracecontrol.powermodule.pdo")) {
			// Deselect PC sampling and repurpose this to just PDO:
			optList.ccPowerModuleSelect = 0;

			// Disable the PC selections panel:
			opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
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
			optList.ccPowerModuleFilter = false;
		} else if (idref.equals("tracecontrol.powermodule.filter.true")) {
			optList.ccPowerModuleFilter = true;
		} else if (idref.equals("tracecontrol.powermodule.pc.select.function")) {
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
			optList.ccTraceResetOnRun = false;
		} else if (idref.equals("tracecontrol.traceresetonrun.true")) {
			optList.ccTraceResetOnRun = true;
		} else if (idref.equals("tracecontrol.timestamp.onreset")) {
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
			optList.ccProfileCollectionUnits = 0;
		} else if (idref.equals("tracecontrol.collectionunits.ms")) {
			optList.ccProfileCollectionUnits = 1;
		} else if (idref.equals("tracecontrol.collectionunits.s")) {
			optList.ccProfileCollectionUnits = 2;
		} else if (idref.equals("tracecontrol.collectionunits.cyc")) {
			optList.ccProfileCollectionUnits = 3;
		} else if (idref.equals("tracecontrol.functionprofile.summary.false")) {
			// Clearing summary-only makes the timestamp choice available. Setting it (next branch)
			// hides that choice, matching the exclusivity enforced in function profile mode.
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
			// Turning timestamps off makes the summary option available again, and turning them on
			// hides it.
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
			optList.ccStallOnTraceBufferFull = false;
		} else if (idref.equals("tracecontrol.stallonbufferfull.true")) {
			optList.ccStallOnTraceBufferFull = true;
		}

		// Snag the string settings (things that might have changed that we don't want to track):
		if (!internalOnly) {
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
				// The interval and the sizes go through GetIntFromString or GetLongFromString,
				// while the other numeric options use Integer.parseInt directly.
				optList.ccProfileCollectionInterval = GetIntFromString(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.timerpriority");
			if (opt != null) {
				optList.ccProfileTimerInterruptPriority = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.tracefile");
			if (opt != null) {
				// The file name is copied out of the option. A changed name is detected by
				// optionsChanged, which sets the flags read below.
				optList.ccTraceFile = opt.getValueAsString().substring(0);
			}

			opt = cOptionMap.get("tracecontrol.tracebufmax");
			if (opt != null) {
				optList.ccTraceBufferMaxSize = GetLongFromString(opt.getValueAsString());

				// The memory check runs only on a triggered, non-internal pass, so silent
				// refreshes and ordinary option changes never post the warning.
				if ((trigger == true) && (internalOnly == false)) {
					// Check the available memory in the IDE process against the amount of memory requested:
					Runtime rt = Runtime.getRuntime(); //The amount of memory free in the current running Java Virtual Machine
					long ms = rt.freeMemory();
					// The requested buffer is compared against 70% of the JVM's currently free
					// heap. For example, with 200,000,000 bytes free, any request above
					// 140,000,000 bytes posts the warning. The value is only warned about, never
					// rejected here.
					if ((long) optList.ccTraceBufferMaxSize > (long) ((long) ms * (long) 7L / (long) 10L)) {
						// Warn in red, with the time of the warning in parentheses.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						java.util.Date date = new java.util.Date();
						String ds = df.format(date);

						postMessage(getBundleLabel(16) +" (" + ds + ")" + "\n", Color.RED);
					}
				}
			}

			opt = cOptionMap.get("tracecontrol.tracefilemax");
			if (opt != null) {
				optList.ccTraceFileMaxSize = GetLongFromString(opt.getValueAsString());
			} else {
				// When no file-size option exists, the file maximum falls back to the buffer
				// maximum, but only on untriggered or internal passes. A triggered external pass
				// keeps the seeded file size.
				if ((trigger == false) || (internalOnly == true)) {
					optList.ccTraceFileMaxSize = optList.ccTraceBufferMaxSize;
				}
			}

			opt = cOptionMap.get("tracecontrol.powermodule.interval");
			if (opt != null) {
				optList.ccPowerModuleInterval = Integer.parseInt(opt.getValueAsString());
			}

			opt = cOptionMap.get("tracecontrol.powermodule.break.level");
			if (opt != null) {
				optList.ccPowerModuleBreakLevel = Integer.parseInt(opt.getValueAsString());
			}
		}

		// Only apply the settings when something changed or when triggered.
		if (optionsChanged(optList) || (trigger == true)) {
			// The buffer size is saved before the fields are overwritten, so that a size the
			// mediator refuses can be rolled back below.
			long savedBufferSize = cTraceBufferMaxSize;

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

			// Only function profile mode (4) records its timestamp and summary choices. These
			// saved values feed the restore logic when that mode is chosen again.
			if (optList.ccTraceSelect == 4) {
				// Record the function profile settings so that they can be restored when this mode is selected again.
				cLastTraceIncludeTimeStamp = cTraceIncludeTimeStamp;
				cLastProfileSummaryDataOnly = cProfileSummaryDataOnly;
			}

			// Only instruction trace mode (1) updates the stall flag, both the remembered and the
			// live copy. In every other mode cStallOnTraceBufferFull keeps its previous value,
			// even though optList may hold false.
			if (optList.ccTraceSelect == 1) {
				cLastStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;
				cStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;
			}

			// Reflect these changes to the PropertyMap for write-back:
			moveVariablesToMap();

			// Remove previous streams (if one is currently operating):
			StreamingDataMediatorInterface sdm = getSDM();
			// Every previously submitted data object is removed before a new one is created, so at
			// most one stream object stays registered with the mediator. If the mediator is null,
			// the stale references are kept.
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
			// The tool name is checked before the trace selection, so a simulator tool always maps
			// to backend 1, even when power module mode (5) is selected.
			if (tool.contains("simulator")) {
				backendMode = 1;
			} else if (cTraceSelect == 5) {
				backendMode = 2;
			}

			// The trace file name must be non-null for File, and it was already dereferenced when
			// the option list was seeded.
			File f = new File(cTraceFile);
			boolean c = f.exists();

			// New branch method for the state of the trace file name option changing on an incoming basis:
			if (((optList.ccTraceFileNameChanged == true) || (c == false)) || (trigger == true)) {
				// Update the name:
				if (sdm != null) {
					fqname = setTraceFilePath(cTraceFile);
					sdm.setTraceFileName(backendMode, fqname);
				}
			}

			// New branch method for the state of the trace file size option changing on an incoming basis:
			if ((optList.ccTraceFileMaxSizeChanged == true) || (trigger == true)) {
				// Update the size:
				if (sdm != null) {
					sdm.setTraceFileMaximumByteSize(backendMode, cTraceFileMaxSize);
				}
			}

			// New branch method for the state of the trace BUFFER size option changing on an incoming basis:
			if ((optList.ccTraceBufferMaxSizeChanged == true) || (trigger == true)) {
				// Update the size:
				if (sdm != null) {
					// A negative return means the mediator refused the new buffer size. The saved
					// size is then reapplied so that the field and the backend agree again.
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
					// Reset-on-run is sent as 1 only when the backend is not the default real-ice
					// one (simulator or power module) and the option is on. The default backend
					// always gets 0, whatever the user picked.
					sdm.setTraceFileResetType(backendMode, ((backendMode != 0) && (cTraceResetOnRun == true)) ? 1 : 0);
				}
			}

			// Reset the current stream and resource.
			cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
			cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;

			// So as to not replace an error message, set the result to generic error as a baseline.
			result = -16;

			switch (cTraceSelect) {
				case 0:	// Off
					result = 0;
					// Clear the messages when trace is switched off, unless an error was reported.
					if ((internalOnly == false) && (idref.equals("tracecontrol.select.off"))) {
						if (cErrorOccurred == false) {
							clearMessages();
						} else {
							postMessage(getBundleLabel(25) + "\n", Color.BLACK);
						}
						cErrorOccurred = false;
					}
					break;
				case 1:	// Instruction trace
					// The simulator gets a simulator trace; otherwise ME2 or IFlow trace is used.
					boolean useME2 = false;
					// The simulator check comes first. Any simulator tool gets the simulator trace
					// object, regardless of what the device capabilities report.
					if (tool.contains("simulator")) {
						cTraceDebugUsingSimulator = true;
						// Submit a new simulator stream element to the hub for this purpose...
						cSimTraceSDO = new WrapSimTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);

						// See if we are ready to use this element yet:
						if (cSimTraceSDO != null) {
							// Contact the SDM and queue it up if possible:
							if (sdm != null) {
								result = sdm.submit(cSimTraceSDO);
								if (result != 0) {
									cSimTraceSDO = null;

									if (internalOnly == false) {
										postMessage(getBundleLabel(1) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")" + "\n", Color.RED);
									}
								}
							} else {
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
				case 2:	// Instrumented trace
					// Submit a new instrumented trace stream element to the hub for this purpose:

					cTraceDebugUsingSimulator = false;

					// Any medium other than 0 or 1 falls into the SPI branch, so an out-of-range
					// value is treated as SPI.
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
				case 3:	// PC sampling
					// Submit a new PCSamples stream:

					cTraceDebugUsingSimulator = false;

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
				case 4:	// Function level profiling
					// Submit a new FunctionLevelProfiling stream:

					cTraceDebugUsingSimulator = false;

					r = 0;
					// Subselect: 1 = summary only, 2 = with timestamps, 0 otherwise.
					ss = cProfileSummaryDataOnly == true ? 1 : 0;
					if ((ss == 0) && (cTraceIncludeTimeStamp == true)) {
						ss = 2;
					}

					cFuncLevelProfDO = new WrapFunctionLevelProfilingData(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);

					// See if we are ready to use this element yet:
					if (cFuncLevelProfDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cFuncLevelProfDO);
							if (result != 0) {
								cFuncLevelProfDO = null;

								if (internalOnly == false) {
									// A function profile submit failure is reported only when the
									// user selected that mode directly. Failures during other
									// option changes in this mode stay silent, but the select
									// option is still reset to Off below.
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

					// Power module profiling (select 1 or 2) requests either function profiling or
					// PC sampling, based on cPowerModulePCSelect. Select 0 requests the power
					// monitor stream alone.
					if (cPowerModuleSelect > 0) {
						// Do PDO + PC Sampling or Function Level profiling if desired.
						if (cPowerModulePCSelect == 0) {
							// Function Level Profiling on change:
							cPowerModuleDO = new WrapGenericDataRequest(0, -1, 8, null, null);
							if (cPowerModuleDO != null) {
								// cCurrentStream is set here only for the power module profiling
								// paths. Every other mode leaves it as the unrecognized value set
								// above.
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
				case 6:	// Jump trace
					// Submit a new JUMPTRACE stream to the hub for this purpose...
					cTraceDebugUsingSimulator = false;

					r = -1;
					ss = 0;

					// Jump trace reuses the cPowerModuleDO slot, so it is removed by the same
					// cleanup step as the power module object.
					cPowerModuleDO = new WrapGenericDataRequest(StreamingDataEnums.eSDRequestSelect.SD_STREAM_JUMP_TRACE.getValue(), -1, StreamingDataObject.SD_USE_DEFAULT_CONSUMER, null);
					if (cPowerModuleDO != null) {
						// Contact the SDM and queue it up if possible:
						if (sdm != null) {
							result = sdm.submit(cPowerModuleDO);
							if (result != 0) {
								cPowerModuleDO = null;

								if (internalOnly == false) {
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
				default:
					break;
			}

			// If the stream activation doesn't work, revert the trace select to off.
			if ((result != 0) && (internalOnly == false)) {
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
		// The record info is chosen in the same order as the backend: simulator first, then power
		// module, then jump trace, then the real-ice modes.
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

			// For function profiling, summary-only data is recorded in map format and full data in
			// raw format.
			if (cTraceSelect == 4) {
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

		// This runs on every call, even when nothing changed. cTraceSubselect is never assigned in
		// this method.
		setTraceFileExtendedRecordInfo(eTFSS, StreamingDataEnums.eSDTraceSelect.getEnum(cTraceSelect),
				StreamingDataEnums.eSDTraceSubselect.getEnum(cTraceSubselect), eTRF);

		// Dump the settings of the options controller if the debug flag is enabled.
		if (cTraceDebug) {
			// The debug dump runs after all state changes, so it shows the settings that were just
			// applied.
			debugDumpInfo();
		}

		// Zero means the selected stream was submitted, or trace is off. Any other value is the
		// mediator error code or the generic -16.
		return result;
	}
}
