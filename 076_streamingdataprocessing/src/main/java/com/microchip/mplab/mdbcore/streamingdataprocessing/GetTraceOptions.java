/*
 * Keeps one debug session's trace and profiling settings in three linked forms: a string map keyed
 * by "tracecontrol.*" names, typed fields copied to and from that map by moveMapToVariables and
 * moveVariablesToMap, and GUI Option objects that getOptions builds and registers in cOptionMap.
 * Enum and boolean options carry OptionsModifier objects built with a selection id and this
 * instance, and handleOptionModifier branches on those ids. It adjusts option visibility, stages
 * values in an OptionsList, and on a change or trigger commits them, replaces the requests held by
 * the streaming data mediator and reports the record format. initEngage or setAssembly must run
 * first, because handleOptionModifier dereferences cAssembly.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.TraceRequest;
import com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder.WrapEventRecorderTrace;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import com.microchip.crownking.opt.EnumOption;
import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.openide.util.NbBundle;
import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Collectors;
import org.openide.util.Lookup;
import com.microchip.crownking.edc.SFR;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.PeripheralsAndSFRs.PeripheralsAndSFRs;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import javax.swing.SwingUtilities;

public class GetTraceOptions {
    /**
     * Resource bundle path for labels and descriptions. The methods below pass the same literal
     * path to NbBundle.getBundle directly rather than this constant, so a change of bundle
     * location has to be made at each call as well as here.
     */
    private static final String SDC_BUNDLE = "com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle"; 
    // internal map to keep track of the properties.
    private Map<String, String> cPropertyMap;

    /**
     * Set by initEngage or setAssembly. handleOptionModifier, hasSFR, isPowerMonitorBoardSelected
     * and calculateIntervalAndCount dereference it without a null check, so one of those setters
     * must run before them.
     */
    private Assembly cAssembly = null;
    private OptionValueMap cOvm = null;

    /**
     * Mediator that receives the trace requests and trace file settings. It can be handed in by
     * the constructor; setAssembly clears it, and getSDM then looks it up again from the assembly
     * on the next use.
     */
    private StreamingDataMediatorInterface cSDM;

    public int cTraceSelect; // local value for tracecontrol.select
    public int cTraceSubselect; // local value for tracecontrol.subselect

    /**
     * Integer baud rate compared by optionsChanged and copied back from the staged OptionsList on
     * a commit; the string form in cITMBaudRate2 is the one that moveMapToVariables and
     * moveVariablesToMap carry.
     */
    public int cITMBaudeRate;
    public String cITMBaudRate2; // local value for tracecontrol.itm.baudrate2
    public String cETMSetupFile; // local value for tracecontrol.etmtracesetupfiledbx
    public String cETMSetupFileAbs; // local value for tracecontrol.etmtracesetupfile

    public String cTraceFile; // local value for tracecontrol.tracefile
    public long cTraceFileMaxSize; // local value for tracecontrol.tracefilemax
    public long cTraceBufferMaxSize; // local value for tracecontrol.tracebufmax
    public boolean cTraceResetOnRun; // local value for tracecontrol.traceresetonrun
    /**
     * Timestamp reset mode, stored as 0, 1 or 2 by the tracecontrol.timestamp.onreset, onrun and
     * manually selections; the map default "2" therefore starts the session in the manual mode.
     */
    public int cTraceTimeStampReset;

    /**
     * Committed stall setting. Selections other than instruction, ITM, jump and IFT2 function
     * profile force it false, so cLastStallOnTraceBufferFull keeps the value last committed under
     * selection 1 or 7 and is restored when a selection that can stall comes back.
     */
    protected boolean cStallOnTraceBufferFull;
    protected boolean cLastStallOnTraceBufferFull;

    public TraceRequest cTraceRequest;

    /**
     * The Wrap* request fields hold whichever request is currently submitted to the mediator, or
     * null. A committing call to handleOptionModifier removes each non-null one from the mediator
     * and clears the field before it submits the request for the new selection.
     */
    private WrapInstrumentedTrace cITSDO;
    public boolean cDisableMacros;
    public int cMedium;
    public int cIOPortSelect;
    public int cSPISelect;
    private WrapIFlowtrace cIFlowtraceSDO;
    private WrapME2Trace cME2TraceSDO;
    private WrapETMInstructionTrace cETMInstructionTraceSDO;
    private WrapSimTrace cSimTraceSDO;
    private WrapItmTrace cItmTraceSDO;
    private WrapEventRecorderTrace cEventRecorderTraceSDO;
    /**
     * Besides the power module request, the jump trace case (selection 6) also stores its generic
     * request in this field, so a commit removes it the same way in both cases.
     */
    public WrapGenericDataRequest cPowerModuleDO;
    /**
     * Power module select code: 0 for power data only, and 1 or 2 from the pdonpcchange and
     * pdwithpc selections. A value above 0 makes the power module case build a generic request for
     * a program-counter stream instead of the plain power monitor request.
     */
    protected int cPowerModuleSelect;
    protected int cPowerModuleRegion;
    protected int cPowerModuleInterval;
    /**
     * Program-counter source for the power module: 0 from pc.select.function and 1 from
     * pc.select.sampling. Together with cCanDoPCS, the value 1 shows the profile timer options in
     * the power module branches.
     */
    protected int cPowerModulePCSelect;
    protected boolean cPowerModuleBreak;
    protected int cPowerModuleBreakLevel;
    protected boolean cPowerModuleFilter;

    /**
     * Recomputed by getOptions when the power monitor board is present; both start false there and
     * cCanDoFLP becomes true when the symbol check allows it. They decide whether the power module
     * PC select option and the profile timer options are shown.
     */
    protected boolean cCanDoFLP;
    protected boolean cCanDoPCS;
    /**
     * True when only the power data entry may be offered; getOptions then forces the power module
     * select back to "0", and the power module branch grays that option.
     */
    protected boolean cPdOnly;
    /**
     * Descriptors of the stream, resource and subselect in use. Each commit in
     * handleOptionModifier resets them to the unrecognized or none values, and the function
     * profile and power module cases fill the resource (and the power module case the stream)
     * again.
     */
    public StreamingDataEnums.eSDStream cCurrentStream;
    public StreamingDataEnums.eSDResource cCurrentResource;
    public StreamingDataEnums.eSDTraceSubselect cCurrentTraceSubselect;
    private WrapPCSamplingData cPCSamplingDO;
    private WrapFunctionLevelProfilingData cFuncLevelProfDO;

    /**
     * Zero-based index into the timer selection list; cProfileTimerSelectMap turns it into the
     * 1-based timer number, so index 0 names timer 1.
     */
    public int     cProfileTimerSelect;
    private int    cProfileCollectionRate;
    public int     cProfileTimerInterruptPriority;

    /**
     * Defaults map index k to k+1. getTimerSelections clears and rebuilds the timer map from the
     * timers the device really has, so after it runs an index can be absent, for example when the
     * device lacks the second timer register.
     */
    public Map<Integer,Integer>     cProfileTimerSelectMap;
    private Map<Integer,Integer>     cProfileCollectionRateMap;
    public Map<Integer,Integer>     cProfileTimerInterruptPriorityMap;

    /**
     * Collection interval count and its unit code. The units are 0, 1, 2 or 3 from the us, ms, s
     * and cyc selections, and calculateIntervalAndCount turns the pair into a timer period and
     * loop count.
     */
    protected int cProfileCollectionInterval;
    protected int cProfileCollectionUnits;

    /**
     * Holds the selection id "timestampenabled" or "summarydataenabled". Several selections force
     * summary data, so cLastTraceTimeStampOrSummaryDataSelect keeps the choice made under
     * selection 4 or 5 and the function profile branch restores it later.
     */
    public String cTraceTimeStampOrSummaryDataSelect;

    protected String cLastTraceTimeStampOrSummaryDataSelect;

    // hash table to store Options
    public Map<String,Option> cOptionMap;

    /**
     * Message pane mediator, looked up lazily from the default Lookup on the Swing event thread by
     * postMessage and clearMessages and then cached; while none is registered, messages are
     * dropped.
     */
    private MessageMediator cMessageMed;

    private boolean cTraceDebug;
    private boolean cTraceDebugUsingSimulator;
    /**
     * Outputs of calculateIntervalAndCount: the tick count for one timer period, made odd when
     * above 1, and how many such periods make up one collection interval.
     */
    public int cTimerInterval;
    public int   cTimerLoopCount;
    /**
     * getOptions scans the symbol table for a profiling marker only when this is PREBUILT; other
     * project types get the extra power module selection without the scan. setProjectType must run
     * before getOptions for a change to count.
     */
    EmbeddedMakeProjectConstants.ProjectType gProjectType;
    /**
     * Null until setProjectPath. When set, trace file and ETM setup file names that are empty,
     * default, relative with "..", or bare are resolved against it rather than against the
     * assembly directory.
     */
    String gProjectPath;
    /**
     * Set when a failed commit resets the select option to "0". The next explicit off selection
     * then posts a message instead of clearing the pane, and resets the flag.
     */
    public boolean cErrorOccurred;

    /**
     * Assigns defaults, then initializeMap and moveMapToVariables overwrite most of these fields
     * from the string map, so where both exist the map value wins. For example
     * cStallOnTraceBufferFull is set true here but ends up false from the map default "false".
     */
    public GetTraceOptions(StreamingDataMediatorInterface aSDM) {
        cSDM = aSDM;
        cITSDO = null;
        cIFlowtraceSDO = null;
        cSimTraceSDO = null;
        cME2TraceSDO = null;
        cETMInstructionTraceSDO = null;
        cPCSamplingDO = null;
        cFuncLevelProfDO = null;
        cPowerModuleDO = null;
        cPowerModuleSelect = 0;
        cPowerModuleRegion = 0;
        // The power module interval and break level defaults, 100 and 500, match the map defaults
        // and the fallback values used by verifyAndParseIntString, so a bad stored value lands on
        // the same number.
        cPowerModuleInterval = 100;
        cPowerModulePCSelect = 0;
        cPowerModuleBreak = false;
        cPowerModuleBreakLevel = 500;
        cPowerModuleFilter = true;
        // Stays empty until getOptions registers options; until then every cOptionMap.get in
        // handleOptionModifier returns null and the matching visibility step is skipped.
        cOptionMap = new HashMap<String,Option>();
        cMessageMed = null;
        cTraceDebug = false;
        cTraceDebugUsingSimulator = false;
        cTraceRequest = null;
        cTimerInterval = 50;
        cTimerLoopCount = 1;

        cPowerModulePCSelect = 0;
        // Five timers by default; getTimerSelections rebuilds this map from the device's timer
        // registers when the compiler matches its test.
        cProfileTimerSelectMap = new HashMap<Integer,Integer>();
        //key is profileTimer index (0,...) and value is number [1,N]
        cProfileTimerSelectMap.put(0, 1);
        cProfileTimerSelectMap.put(1, 2);
        cProfileTimerSelectMap.put(2, 3);
        cProfileTimerSelectMap.put(3, 4);
        cProfileTimerSelectMap.put(4, 5);


        // Six interrupt priority levels mapped to 1..6; getTimerPrioritySelections rebuilds the
        // same mapping whenever it offers the priority list.
        cProfileTimerInterruptPriorityMap = new HashMap<Integer,Integer>();
        //key is interruptPriority index (0,...) and value is number
        cProfileTimerInterruptPriorityMap.put(0, 1);
        cProfileTimerInterruptPriorityMap.put(1, 2);
        cProfileTimerInterruptPriorityMap.put(2, 3);
        cProfileTimerInterruptPriorityMap.put(3, 4);
        cProfileTimerInterruptPriorityMap.put(4, 5);
        cProfileTimerInterruptPriorityMap.put(5, 6);


        cProfileCollectionInterval = 1;
        cProfileCollectionUnits = 1;
        // Three entries of 5000; the collection rate index stored under
        // tracecontrol.collectionrate defaults to 0.
        cProfileCollectionRateMap = new HashMap<Integer,Integer>();
        cProfileCollectionRateMap.put(0, 5000);
        cProfileCollectionRateMap.put(1, 5000);
        cProfileCollectionRateMap.put(2, 5000);

        // Both start false, and getOptions recomputes them when a power monitor board is found.
        cCanDoFLP = false;
        cCanDoPCS = false;

        // Starts true so the power module select is limited to power data until getOptions decides
        // otherwise.
        cPdOnly = true;
        cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
        cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;
        cCurrentTraceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE;

        // String.substring(0) returns the same string object rather than a copy; the idiom used
        // throughout this class only has the effect of throwing NullPointerException when the
        // receiver is null.
        cTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
        cLastTraceTimeStampOrSummaryDataSelect = cTraceTimeStampOrSummaryDataSelect.substring(0);

        // moveMapToVariables later replaces cStallOnTraceBufferFull with the map default false,
        // while cLastStallOnTraceBufferFull stays true, so the first instruction or ITM selection
        // on a device that can stall restores true.
        cStallOnTraceBufferFull = true;
        cLastStallOnTraceBufferFull = true;

        // USERMAKEFILE means getOptions offers the extra power module selection without a symbol
        // scan until setProjectType says otherwise; gProjectPath stays null until setProjectPath,
        // so file names resolve against the assembly directory.
        gProjectType = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
        gProjectPath = null;
        cErrorOccurred = false;

        // change map and variables
        initializeMap();
        // Runs after initializeMap so every key it reads exists; reversing the two calls would
        // make get return null and the parseInt calls throw.
        moveMapToVariables();
    }

    /**
     * Replaces the whole map with defaults, discarding anything loaded from tool properties. It
     * holds one string per "tracecontrol.*" key, and every key that moveMapToVariables reads is
     * put here, so a new setting needs a default here or its parse gets null.
     */
    public final void initializeMap() {
        cPropertyMap = new HashMap<String, String>();

        cPropertyMap.put("tracecontrol.select", "0");
        cPropertyMap.put("tracecontrol.subselect", "0");
        String fileName;
        // Use path names when project is available
        if (gProjectPath == null) { // default it to user home
            // With no project path the default trace file lives in the user home directory; with
            // one it lives in the project directory. initEngage later overwrites this key with the
            // bare default file name.
            fileName = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
            String setupFileName = System.getProperty("user.home") + File.separatorChar + "defetmsetup.ini";
        } else {
            fileName = gProjectPath + File.separatorChar + "defmplabxtrace.log";
            String setupFileName = gProjectPath + File.separatorChar + "defetmsetup.ini";
        }
        cPropertyMap.put("tracecontrol.tracefile", fileName);

        // Both ETM setup keys start empty; getETMSetupFileFQPath maps an empty name to an empty
        // path, and setETMSetupFilePath then skips its missing-file warning.
        cPropertyMap.put("tracecontrol.etmtracesetupfiledbx",  "");
        cPropertyMap.put("tracecontrol.etmtracesetupfile",  "");

        // Sizes are stored as decimal strings and parsed with GetLongFromString, which rounds up a
        // fractional value, so "5460000.5" would become 5460001.
        cPropertyMap.put("tracecontrol.tracefilemax", "50000000");
        cPropertyMap.put("tracecontrol.tracebufmax", "5460000");
        cPropertyMap.put("tracecontrol.traceresetonrun", "false");
        cPropertyMap.put("tracecontrol.disablemacros", "false");
        cPropertyMap.put("tracecontrol.medium", "0");
        cPropertyMap.put("tracecontrol.portselect", "0");
        cPropertyMap.put("tracecontrol.spiselect", "0");
        cPropertyMap.put("tracecontrol.itm.baudrate2", "1 MHz");
        // The timer select "0" is the first timer, the collection interval "1" with units "1" is
        // one unit in the ms code, and priority "3" is the fourth list entry.
        cPropertyMap.put("tracecontrol.timerselect", "0");
        cPropertyMap.put("tracecontrol.collectioninterval", "1");
        cPropertyMap.put("tracecontrol.collectionunits", "1");
        cPropertyMap.put("tracecontrol.timerpriority", "3");

        cPropertyMap.put("tracecontrol.collectionrate", "0");

        cPropertyMap.put("tracecontrol.powermodule.select", "0");
        cPropertyMap.put("tracecontrol.powermodule.region", "0");
        cPropertyMap.put("tracecontrol.powermodule.interval", "100");
        cPropertyMap.put("tracecontrol.powermodule.pc.select", "0");
        cPropertyMap.put("tracecontrol.powermodule.break", "false"); //true, false
        cPropertyMap.put("tracecontrol.powermodule.break.level", "500");
        cPropertyMap.put("tracecontrol.powermodule.filter", "true"); //true, false
       // This key stores a selection id rather than a boolean; moveMapToVariables also accepts
       // "true" and "false" here and converts them to the two ids.
       cPropertyMap.put("tracecontrol.include.timestamp", "timestampenabled");
        // "2" matches the tracecontrol.timestamp.manually selection.
        cPropertyMap.put("tracecontrol.timestamp", "2");

        cPropertyMap.put("tracecontrol.stallontracebufferfull", "false");

    }

    /**
     * Parses each map value into its field. Keys read with Integer.parseInt have no fallback: a
     * non-numeric or missing value throws out of this method. The keys read with GetIntFromString,
     * GetLongFromString or verifyAndParseIntString fall back to a default instead.
     */
    public final void moveMapToVariables() {
        String value;
        int interval, breakLevel;

        value = cPropertyMap.get("tracecontrol.select");
        // A stored "1.0" would throw here, since parseInt accepts no fraction;
        // setLocalRuntimeProperties feeds this method whatever the tool properties hold for the
        // key.
        cTraceSelect = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.subselect");
        cTraceSubselect = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.etmtracesetupfiledbx");

        // cETMSetupFile gets the name the user entered and cETMSetupFileAbs the resolved path
        // shown in the hidden absolute-path option.
        cETMSetupFile = value.substring(0);

         value = cPropertyMap.get("tracecontrol.etmtracesetupfile");

        cETMSetupFileAbs = value.substring(0);

        value = cPropertyMap.get("tracecontrol.itm.baudrate2");
        cITMBaudRate2 = value;

        value = cPropertyMap.get("tracecontrol.tracefile");
        cTraceFile = value.substring(0);

        value = cPropertyMap.get("tracecontrol.tracefilemax");
        // Example: "50000000" gives 50000000, "1e3" gives 1000, and text that Double.parseDouble
        // rejects gives 1.
        cTraceFileMaxSize = GetTraceOptions.GetLongFromString(value);

        value = cPropertyMap.get("tracecontrol.tracebufmax");
        cTraceBufferMaxSize = GetTraceOptions.GetLongFromString(value);

        value = cPropertyMap.get("tracecontrol.traceresetonrun");
        // Only the exact lowercase string "true" sets the flag; "TRUE" gives false, and a null
        // value would throw NullPointerException.
        cTraceResetOnRun = value.equals("true");

        value = cPropertyMap.get("tracecontrol.disablemacros");
        cDisableMacros = value.equals("true");

        value = cPropertyMap.get("tracecontrol.medium");
        cMedium = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.portselect");
        cIOPortSelect = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.spiselect");
        cSPISelect = Integer.parseInt(value);


       value = cPropertyMap.get("tracecontrol.timerselect");
        cProfileTimerSelect = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.collectioninterval"); 
        // Parsed as a double and rounded up, so "2.5" becomes 3 and unparsable text becomes 1,
        // unlike the parseInt calls nearby.
        cProfileCollectionInterval = GetTraceOptions.GetIntFromString(value);

        value = cPropertyMap.get("tracecontrol.collectionunits"); 
        cProfileCollectionUnits = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.timerpriority"); 
        cProfileTimerInterruptPriority = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.collectionrate"); 
        cProfileCollectionRate = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.timestamp");
        cTraceTimeStampReset = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.powermodule.select");
        // Select and region use the rounding parser, so "1.2" becomes 2 rather than throwing.
        cPowerModuleSelect = GetTraceOptions.GetIntFromString(value);

        value = cPropertyMap.get("tracecontrol.powermodule.region");
        cPowerModuleRegion = GetTraceOptions.GetIntFromString(value);
        value = cPropertyMap.get("tracecontrol.powermodule.interval");
        // A non-integer interval string falls back to 100, the same value the constructor
        // assigned.
        interval = verifyAndParseIntString(value, 100);
        cPowerModuleInterval = interval;

        value = cPropertyMap.get("tracecontrol.powermodule.pc.select");
        cPowerModulePCSelect = Integer.parseInt(value);


        value = cPropertyMap.get("tracecontrol.powermodule.break");
        cPowerModuleBreak = value.equals("true");

        value = cPropertyMap.get("tracecontrol.powermodule.break.level");
        // A non-integer break level falls back to 500.
        breakLevel = verifyAndParseIntString(value, 500);
        cPowerModuleBreakLevel = breakLevel;

        value = cPropertyMap.get("tracecontrol.powermodule.filter");
        cPowerModuleFilter = value.equals("true");

        value = cPropertyMap.get("tracecontrol.include.timestamp");
        // The stored text is taken first; the two checks below convert a boolean-looking value to
        // the matching selection id and leave any other text as it is.
        cTraceTimeStampOrSummaryDataSelect = value.substring(0);
        // boolean values are mapped onto the select names
        if (cTraceTimeStampOrSummaryDataSelect.equals("true")){
        cTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
        }
        else if (cTraceTimeStampOrSummaryDataSelect.equals("false")){
        cTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
        }

        value = cPropertyMap.get("tracecontrol.stallontracebufferfull");
        // Unlike the constructor's true, the stored default "false" lands here.
        cStallOnTraceBufferFull = value.equals("true");

    }

    /**
     * Inverse of moveMapToVariables: writes each field back under its key, booleans as
     * "true"/"false" and numbers in decimal, so a later moveMapToVariables reads the same values
     * back for the keys both methods cover.
     */
    public void moveVariablesToMap() {

        cPropertyMap.put("tracecontrol.select", Integer.toString(cTraceSelect));
        cPropertyMap.put("tracecontrol.subselect", Integer.toString(cTraceSubselect));
        cPropertyMap.put("tracecontrol.etmtracesetupfiledbx", cETMSetupFile);
        cPropertyMap.put("tracecontrol.etmtracesetupfile", cETMSetupFileAbs);
        cPropertyMap.put("tracecontrol.itm.baudrate2", cITMBaudRate2);
        cPropertyMap.put("tracecontrol.tracefile", cTraceFile);
        cPropertyMap.put("tracecontrol.tracefilemax", Long.toString(cTraceFileMaxSize));
        cPropertyMap.put("tracecontrol.tracebufmax", Long.toString(cTraceBufferMaxSize));

        cPropertyMap.put("tracecontrol.traceresetonrun", cTraceResetOnRun ? "true" : "false");
        cPropertyMap.put("tracecontrol.disablemacros", cDisableMacros ? "true" : "false");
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
        cPropertyMap.put("tracecontrol.powermodule.break", cPowerModuleBreak ? "true" : "false");
        cPropertyMap.put("tracecontrol.powermodule.break.level", Integer.toString(cPowerModuleBreakLevel));
        cPropertyMap.put("tracecontrol.powermodule.filter", cPowerModuleFilter ? "true" : "false");
        // The selection id is written as is, so the map holds "timestampenabled" or
        // "summarydataenabled" rather than a boolean after a commit.
        cPropertyMap.put("tracecontrol.include.timestamp", cTraceTimeStampOrSummaryDataSelect);
        cPropertyMap.put("tracecontrol.timestamp", Integer.toString(cTraceTimeStampReset));
        cPropertyMap.put("tracecontrol.stallontracebufferfull", cStallOnTraceBufferFull ? "true" : "false");

    }

    /**
     * Stores the new flag and returns the previous one, so a caller can restore the old state
     * afterwards.
     */
    public boolean setTraceDebug(boolean debugFlag) {
        boolean retValue = cTraceDebug;
        cTraceDebug = debugFlag;
        return retValue;
    }

    public void setSubselectProperty(int subselect) {
    }

    /**
     * Clears every changed flag on the staged list first, so stale flags from an earlier
     * comparison are not reused, then sets the flag of each value that differs from the committed
     * field and returns whether anything differed. The commit in handleOptionModifier reads these
     * flags to decide which mediator setters to call.
     */
    public boolean optionsChanged(OptionsList o) {
        boolean changed = false;
        o.ccTraceSelectChanged = false;
        o.ccTraceSubselectChanged = false;
        o.ccTraceFileNameChanged = false;

        o.ccETMSetupFileNameChanged = false;
        o.ccETMSetupFileAbsChanged = false;

        o.ccTraceFileMaxSizeChanged = false;
        o.ccTraceBufferMaxSizeChanged = false;
        o.ccITMBaudeRateChanged = false;
        o.ccTraceResetOnRunChanged = false;
        o.ccTraceTimeStampResetChanged = false;
        o.ccDisableMacrosChanged = false;
        o.ccMediumChanged = false;
        o.ccIOPortSelectChanged = false;
        o.ccSPISelectChanged = false;
        o.ccProfileTimerSelectChanged = false;
        o.ccProfileCollectionRateChanged = false;
        o.ccProfileTimerInterruptPriorityChanged = false;
        o.ccProfileCollectionIntervalChanged = false;
        o.ccProfileCollectionUnitsChanged = false;
        o.ccPowerModuleSelectChanged = false;
        o.ccPowerModuleRegionChanged = false;
        o.ccPowerModuleIntervalChanged = false;
        o.ccPowerModulePCSelectChanged = false;
        o.ccPowerModuleBreakChanged = false;
        o.ccPowerModuleBreakLevelChanged = false;
        o.ccPowerModuleFilterChanged = false;
        o.ccTraceTimeStampOrSummaryDataSelectChanged = false;
        o.ccStallOnTraceBufferFullChanged = false;




        // Numeric and boolean settings are compared with !=, so any difference, even one the
        // mediator would treat as equal, counts as a change and, on commit, replaces the submitted
        // request.
        if (o.ccTraceSelect != cTraceSelect) {
            o.ccTraceSelectChanged = true;
            changed = true;
        }
        if (o.ccTraceSubselect != cTraceSubselect) {
            o.ccTraceSubselectChanged = true;
            changed = true;
        }
        // The string comparisons call equals on the staged side, so ccTraceFile, ccETMSetupFile,
        // ccETMSetupFileAbs and ccTraceTimeStampOrSummaryDataSelect must be non-null;
        // handleOptionModifier fills them before it calls this method.
        if (!o.ccTraceFile.equals(cTraceFile)) {
            o.ccTraceFileNameChanged = true;
            changed = true;
        }

        if (!o.ccETMSetupFile.equals(cETMSetupFile)) {
            o.ccETMSetupFileNameChanged = true;
            changed = true;
        }
        if (!o.ccETMSetupFileAbs.equals(cETMSetupFileAbs)) {
            o.ccETMSetupFileAbsChanged = true;
            changed = true;
        }

        if (o.ccTraceFileMaxSize != cTraceFileMaxSize) {
            o.ccTraceFileMaxSizeChanged = true;
            changed = true;
        }
        if (o.ccTraceBufferMaxSize != cTraceBufferMaxSize) {
            o.ccTraceBufferMaxSizeChanged = true;
            changed = true;
        }
        if (o.ccITMBaudeRate != cITMBaudeRate) {
            o.ccITMBaudeRateChanged = true;
            changed = true;
        }
        // Objects.equals treats two nulls as equal and does not throw when either side is null, so
        // a missing baud rate string is tolerated here.
        if (!Objects.equals(o.ccITMBaudRate2, cITMBaudRate2)) {
            changed = true;
        }
        if (o.ccTraceResetOnRun != cTraceResetOnRun) {
            o.ccTraceResetOnRunChanged = true;
            changed = true;
        }
        if (o.ccTraceTimeStampReset != cTraceTimeStampReset) {
            o.ccTraceTimeStampResetChanged = true;
            changed = true;
        }
        if (o.ccDisableMacros != cDisableMacros) {
            o.ccDisableMacrosChanged = true;
            changed = true;
        }
        if (o.ccMedium != cMedium) {
            o.ccMediumChanged = true;
            changed = true;
        }
        if (o.ccIOPortSelect != cIOPortSelect) {
            o.ccIOPortSelectChanged = true;
            changed = true;
        }
        if (o.ccSPISelect != cSPISelect) {
            o.ccSPISelectChanged = true;
            changed = true;
        }
        if (o.ccProfileTimerSelect != cProfileTimerSelect) {
            o.ccProfileTimerSelectChanged = true;
            changed = true;
        }
        if (o.ccProfileCollectionInterval != cProfileCollectionInterval) {
            o.ccProfileCollectionIntervalChanged = true;
            changed = true;
        }
        if (o.ccProfileCollectionUnits != cProfileCollectionUnits) {
            o.ccProfileCollectionUnitsChanged = true;
            changed = true;
        }
        if (o.ccProfileCollectionRate != cProfileCollectionRate) {
            o.ccProfileCollectionRateChanged = true;
            changed = true;
        }
        if (o.ccProfileTimerInterruptPriority != cProfileTimerInterruptPriority) {
            o.ccProfileTimerInterruptPriorityChanged = true;
            changed = true;
        }
        if (o.ccPowerModuleSelect != cPowerModuleSelect) {
            o.ccPowerModuleSelectChanged = true;
            changed = true;
        }
        if (o.ccPowerModuleRegion != cPowerModuleRegion) {
            o.ccPowerModuleRegionChanged = true;
            changed = true;
        }
        if (o.ccPowerModuleInterval != cPowerModuleInterval) {
            o.ccPowerModuleIntervalChanged = true;
            changed = true;
        }
        if (o.ccPowerModulePCSelect != cPowerModulePCSelect) {
            o.ccPowerModulePCSelectChanged = true;
            changed = true;
        }
        if (o.ccPowerModuleBreak != cPowerModuleBreak) {
            o.ccPowerModuleBreakChanged = true;
            changed = true;
        }
        if (o.ccPowerModuleBreakLevel != cPowerModuleBreakLevel) {
            o.ccPowerModuleBreakLevelChanged = true;
            changed = true;
        }
        if (o.ccPowerModuleFilter != cPowerModuleFilter) {
            o.ccPowerModuleFilterChanged = true;
            changed = true;
        }
        if (!o.ccTraceTimeStampOrSummaryDataSelect.equals(cTraceTimeStampOrSummaryDataSelect)) {
            o.ccTraceTimeStampOrSummaryDataSelectChanged = true;
            changed = true;
        }
        if (o.ccStallOnTraceBufferFull != cStallOnTraceBufferFull) {
            o.ccStallOnTraceBufferFullChanged = true;
            changed = true;
        }
        return (changed);
    }
	//has SDM error occurred since the last good trace enable?

    public synchronized int handleOptionModifier(String idref, boolean trigger, boolean internalOnly) {
        // Stages the committed fields in an OptionsList and lets idref adjust option visibility
        // and staged values; unless internalOnly, reads free-form values back from the options;
        // then, if optionsChanged or trigger, commits, reconfigures the mediator and submits the
        // request for cTraceSelect. It ends by sending the record format to the mediator. The
        // method is synchronized, so calls from the option modifiers, initEngage and
        // setProjectPath, which all change the same fields, run one at a time.
        int result = -16;
        try {
            //create a working options list object
            OptionsList optList = new OptionsList();

            // The default scheme stays -12 when no mediator is found or the default resource is
            // -5, so the IFT2 paths keyed on 26 are not taken.
            int flpDecodeScheme = -12; //-12 = NONE
            boolean isEtmItmResource = false;
            StreamingDataMediatorInterface sdm = getSDM();
            if (sdm != null) {
                DeviceCapabilities dcc = sdm.getStreamingDataCapabilities().getDeviceCapabilities();
                if (dcc != null) {
                    // A default resource of 10 or 11, the same values getEtmItmOPTSelections tests
                    // for the ETM and ITM entries, makes the instruction and ITM branch stage
                    // subselect 3 instead of 0.
                    int dres = dcc.getDefaultResource(3, true);
                    if ((dres == 10) || (dres == 11)) {
                        isEtmItmResource = true;
                    }
                }
                //get type of FLP for resource for later use
                int rsr = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(8, true);
                // A default resource of -5 is treated as none, leaving flpDecodeScheme at -12;
                // otherwise the resource's decode scheme is kept for the function profile branch.
                if (rsr != -5) {
                    flpDecodeScheme = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getResourceDecodeScheme(8, rsr);
                }
            }

            optList.ccTraceSelect = cTraceSelect;
            optList.ccTraceSubselect = cTraceSubselect;

            // The copied string fields must be non-null here. A null throws and ends in the catch
            // at the bottom with result -16.
            optList.ccETMSetupFile = cETMSetupFile.substring(0);
            // The field is re-resolved from the entered name before staging, so the staged and
            // committed absolute paths start equal and a new project or assembly directory takes
            // effect without being reported as a change.
            cETMSetupFileAbs = getETMSetupFileFQPath(cETMSetupFile);
            optList.ccETMSetupFileAbs = cETMSetupFileAbs.substring(0);

            optList.ccTraceFile = cTraceFile.substring(0);
            optList.ccTraceFileMaxSize = cTraceFileMaxSize;
            optList.ccTraceBufferMaxSize = cTraceBufferMaxSize;
            optList.ccTraceResetOnRun = cTraceResetOnRun;
            optList.ccDisableMacros = cDisableMacros;
            optList.ccMedium = cMedium;
            optList.ccIOPortSelect = cIOPortSelect;
            optList.ccSPISelect = cSPISelect;
            optList.ccTraceTimeStampReset = cTraceTimeStampReset;
            //FLP
            optList.ccProfileTimerSelect = cProfileTimerSelect;
            optList.ccProfileCollectionRate = cProfileCollectionRate;
            optList.ccProfileTimerInterruptPriority = cProfileTimerInterruptPriority;
            optList.ccProfileCollectionInterval = cProfileCollectionInterval;
            optList.ccProfileCollectionUnits = cProfileCollectionUnits;

            // Power Module
            optList.ccPowerModuleSelect = cPowerModuleSelect;
            optList.ccPowerModuleRegion = cPowerModuleRegion;
            optList.ccPowerModuleInterval = cPowerModuleInterval;
            optList.ccPowerModulePCSelect = cPowerModulePCSelect;
            optList.ccPowerModuleBreak = cPowerModuleBreak;
            optList.ccPowerModuleBreakLevel = cPowerModuleBreakLevel;
            optList.ccPowerModuleFilter = cPowerModuleFilter;

            optList.ccTraceTimeStampOrSummaryDataSelect = cTraceTimeStampOrSummaryDataSelect.substring(0);

            optList.ccStallOnTraceBufferFull = cStallOnTraceBufferFull;
            // Staged from the field; the block below replaces it with the option's value only when
            // idref selects ITM.
            optList.ccITMBaudRate2 = cITMBaudRate2;

            // ITM Baudrate
            Option opt = cOptionMap.get("tracecontrol.itm.baudrate2");
            // Selecting ITM shows the baud rate option and stages its value, with "1 MHz" when
            // reading it throws; selecting off or instruction grays and suppresses it, and other
            // ids leave it as it was.
            if (opt != null) {
                if (idref.equals("tracecontrol.select.itm")) {
                    opt.gray(false);
                    opt.suppress(false);
                    try {
                        optList.ccITMBaudRate2 = opt.getValueAsString();
                    } catch (Exception e) {
                        optList.ccITMBaudRate2 = "1 MHz";
                    }
                } else if (idref.equals("tracecontrol.select.off") || idref.equals("tracecontrol.select.instruction")) {
                    opt.gray(true);
                    opt.suppress(true);
                }
            }

            // Each selection branch below sets suppress, gray and hide on the options by hand and
            // ends by staging the selection's numeric code. An option added to getOptions
            // therefore needs a line in every branch, or it keeps whatever state the previous
            // selection left.
            if (idref.equals("tracecontrol.select.off")) {
                opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                if (opt != null) {
                    // The absolute-path option still receives the resolved path although it is
                    // hidden and grayed, so it stays in step with the entered name.
                    opt.assign(optList.ccETMSetupFileAbs);
                    opt.gray(true);
                    opt.hide(true);
                    opt.suppress(true);
                }
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {

                    // Off forces subselect 0, summary data and no stall into the staged list, so
                    // those committed fields lose their earlier values; the cLast* copies keep the
                    // choices the user made for later selections.
                    opt.suppress(true);
                    opt.assign("0");
                    optList.ccTraceSubselect = 0;
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(true);
                }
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
                opt = cOptionMap.get("tracecontrol.include.timestamp");
                if (opt != null) {
                    opt.suppress(true);
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign(false);
                    optList.ccStallOnTraceBufferFull = false;
                }
                // 0 is the code the commit switch handles as trace not enabled, and it needs no
                // mediator request.
                optList.ccTraceSelect = 0;
            } else if (idref.equals("tracecontrol.select.instruction") || idref.equals("tracecontrol.select.itm")) {
                // Instruction and ITM share this visibility profile; only the staged code differs
                // at the end, 7 for ITM and 1 otherwise. File, buffer, reset-on-run and timestamp
                // reset options are shown, instrumented, profiling and power module options are
                // suppressed.
                opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                if (opt != null) {
                    opt.assign(optList.ccETMSetupFileAbs);
                    opt.gray(true);
                    opt.hide(true);
                    opt.suppress(false);
                }
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    // The subselect option is suppressed but still assigned, 3 when the default
                    // resource was 10 or 11 and 0 otherwise; during the commit the ME2 and ETM
                    // detection may replace cTraceSubselect again for non-simulator tools.
                    opt.suppress(true);
                    if (isEtmItmResource) {
                        opt.assign("3");
                        optList.ccTraceSubselect = 3;
                    } else {
                        opt.assign("0");
                        optList.ccTraceSubselect = 0;
                    }
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(false);
                }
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
                opt = cOptionMap.get("tracecontrol.include.timestamp");
                if (opt != null) {
                    // Instruction trace does not offer the timestamp choice, so summary data is
                    // staged and the option is set to match.
                    opt.suppress(true);
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                // Stall starts suppressed and is shown again, with the last value committed under
                // selection 1 or 7, when isStallOnBufferFullSupported reports that the device can
                // stall; otherwise the staged value stays the committed field.
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    if (isStallOnBufferFullSupported()) {
                        opt.suppress(false);
                        opt.assign(cLastStallOnTraceBufferFull);
                        optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
                    }
                }
                // The same branch serves both ids, so this final test picks the staged code.
                if (idref.equals("tracecontrol.select.itm")) {
                    optList.ccTraceSelect = 7;
                } else {
                    optList.ccTraceSelect = 1;
                }
            } else if (idref.equals("tracecontrol.select.jump")) {
                // Jump trace keeps the trace file option visible but hides the file and buffer
                // size options, reset-on-run and timestamp reset, forces summary data, offers
                // stall under the same support check as instruction trace, and stages code 6.
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign("0");
                    optList.ccTraceSubselect = 0;
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(true);
                }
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
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    if (isStallOnBufferFullSupported()) {
                        opt.suppress(false);
                        opt.assign(cLastStallOnTraceBufferFull);
                        optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
                    }
                }
                optList.ccTraceSelect = 6;
            } else if (idref.equals("tracecontrol.select.pcsample")) {
                // PC sampling shows the trace file, file size, reset-on-run and the four profile
                // timer options, forces the medium to 0 with its option grayed, forces summary
                // data and no stall, and stages code 3.
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign("0");
                    optList.ccTraceSubselect = 0;
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(true);
                }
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
                optList.ccMedium = 0;
                // The map is written here directly, ahead of moveVariablesToMap, so it reads "0"
                // even when no commit follows because nothing else differs.
                cPropertyMap.put("tracecontrol.medium", "0");
                opt = cOptionMap.get("tracecontrol.medium");
                if (opt != null) {
                    opt.suppress(false);
                    opt.gray(true);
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
                opt = cOptionMap.get("tracecontrol.include.timestamp");
                if (opt != null) {
                    opt.suppress(true);
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign(false);
                    optList.ccStallOnTraceBufferFull = false;
                }
                optList.ccTraceSelect = 3;
            } else if (idref.equals("tracecontrol.select.functionprofile")) {
                // Function profile depends on flpDecodeScheme: with 26, the IFT2 scheme that
                // getOptions also tests, the subselect is grayed at 2, the buffer size shows,
                // timestamps are forced to summary data and stall may be offered. With another
                // scheme the subselect is suppressed at 0, the buffer size hides, and the
                // timestamp option returns with the last choice.
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    if (flpDecodeScheme == 26) {
                        opt.gray(true);
                        opt.assign("2");
                        optList.ccTraceSubselect = 2;
                    } else {
                        opt.suppress(true);
                        opt.assign("0");
                        optList.ccTraceSubselect = 0;
                    }
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(true);
                }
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
                    if (flpDecodeScheme == 26) {
                        opt.suppress(false);
                    } else {
                        opt.suppress(true);
                    }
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
                // Like PC sampling, the medium is forced to 0 in the staged list and the map and
                // shown grayed.
                optList.ccMedium = 0;
                cPropertyMap.put("tracecontrol.medium", "0");
                opt = cOptionMap.get("tracecontrol.medium");
                if (opt != null) {
                    opt.suppress(false);
                    opt.gray(true);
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

                if (flpDecodeScheme == 26) {
                    opt = cOptionMap.get("tracecontrol.include.timestamp");
                    if (opt != null) {
                        opt.suppress(true);
                        optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                        opt.assign("summarydataenabled");
                    }
                } else {
                    opt = cOptionMap.get("tracecontrol.include.timestamp");
                    if (opt != null) {
                        opt.suppress(false);
                        opt.gray(false);
                        // Restores the choice remembered for selections 4 and 5, which starts as
                        // "timestampenabled" and is updated by the include.timestamp handlers and
                        // by commits under those selections.
                        optList.ccTraceTimeStampOrSummaryDataSelect = this.cLastTraceTimeStampOrSummaryDataSelect.substring(0);
                        opt.assign(optList.ccTraceTimeStampOrSummaryDataSelect);
                    }
                }

                // Stall is first forced false; on an IFT2 device that can stall it is shown again
                // and takes the value remembered from the last instruction or ITM commit.
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign(false);
                    optList.ccStallOnTraceBufferFull = false;
                    if (flpDecodeScheme == 26) {
                        if (isStallOnBufferFullSupported()) {
                            opt.suppress(false);
                            opt.assign(cLastStallOnTraceBufferFull);
                            optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
                        }
                    }
                }
                // 4 is the code the commit switch handles as the function profile request, and the
                // record format at the end of the method depends on it.
                optList.ccTraceSelect = 4;
            } else if (idref.equals("tracecontrol.select.instrumented")) {
                // Instrumented trace shows the file options, timestamp reset, macro switch and an
                // ungrayed medium option, forces summary data and no stall, and stages code 2.
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign("0");
                    optList.ccTraceSubselect = 0;
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(true);
                }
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
                    opt.suppress(false);
                    opt.gray(false);
                }
                // The port or SPI selector is shown from ccMedium, which is still the committed
                // cMedium here, because a medium change arrives as its own call with the
                // medium.native, port or spi id.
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
                opt = cOptionMap.get("tracecontrol.include.timestamp");
                if (opt != null) {
                    opt.suppress(true);
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign(false);
                    optList.ccStallOnTraceBufferFull = false;
                }
                optList.ccTraceSelect = 2;
            } else if (idref.equals("tracecontrol.select.powermodule")) {
                // Power module shows its select, region, interval, filter and break options, grays
                // the select when cPdOnly, and forces timestamps on and grayed, medium 0 and no
                // stall; it stages code 5.
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign("0");
                    optList.ccTraceSubselect = 0;
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    opt.suppress(true);
                }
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
                optList.ccMedium = 0;
                cPropertyMap.put("tracecontrol.medium", "0");
                opt = cOptionMap.get("tracecontrol.medium");
                if (opt != null) {
                    opt.suppress(false);
                    opt.gray(true);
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
                    // The PC select shows when the power module select is nonzero and either
                    // capability flag is set. Example: select 2 with cCanDoFLP true shows it;
                    // select 0 hides it whatever the flags.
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
                    // Break level is shown only while the staged break flag is on.
                    if (optList.ccPowerModuleBreak) {
                        opt.suppress(false);
                    } else {
                        opt.suppress(true);
                    }
                }

                // Profile timer options need PC select 1 and cCanDoPCS together; otherwise all
                // four are suppressed.
                if ((optList.ccPowerModulePCSelect == 1) && cCanDoPCS) {
                    //enable Profile Collection Options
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
                    //disable Profile Collection Options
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
                // The power module records timestamps, so the option is shown but grayed at
                // "timestampenabled".
                opt = cOptionMap.get("tracecontrol.include.timestamp");
                if (opt != null) {
                    opt.suppress(false);
                    opt.gray(true);
                    optList.ccTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
                    opt.assign("timestampenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    opt.assign(false);
                    optList.ccStallOnTraceBufferFull = false;
                }
                optList.ccTraceSelect = 5;
            } else if (idref.equals("tracecontrol.powermodule.pdo")) {
                // The power module sub-selections below change only staged values and visibility,
                // not ccTraceSelect, which stays the committed cTraceSelect. pdo stages select 0
                // and hides the PC select and timer options.
                optList.ccPowerModuleSelect = 0;

                opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
                if (opt != null) {
                    opt.suppress(true);
                }
                //disable Profile Collection Options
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
                // pdwithpc stages select 2 and shows the PC select; the timer options follow PC
                // select 1 with cCanDoPCS, as in the power module branch.
                optList.ccPowerModuleSelect = 2;

                opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
                if (opt != null) {
                    opt.suppress(false);
                }
                if ((optList.ccPowerModulePCSelect == 1) && cCanDoPCS) {
                    //enable Profile Collection Options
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
                    //disable Profile Collection Options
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
                // pdonpcchange stages select 1 with the same PC select and timer handling as
                // pdwithpc.
                optList.ccPowerModuleSelect = 1;

                opt = cOptionMap.get("tracecontrol.powermodule.pc.select");
                if (opt != null) {
                    opt.suppress(false);
                }
                if ((optList.ccPowerModulePCSelect == 1) && cCanDoPCS) {
                    //enable Profile Collection Options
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
                    //disable Profile Collection Options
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
                // Break off stages false and hides the break level option; break on below does the
                // reverse.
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
                // The filter handlers only stage the boolean; no other option depends on it.
                optList.ccPowerModuleFilter = false;

            } else if (idref.equals("tracecontrol.powermodule.filter.true")) {
                optList.ccPowerModuleFilter = true;
            } else if (idref.equals("tracecontrol.powermodule.pc.select.function")) {
                // function stages PC select 0 and hides the profile timer options; sampling below
                // stages 1 and shows them.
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
                // The handlers from here on map a selection id to one staged value: reset-on-run
                // to a boolean, timestamp reset to 0, 1 or 2, and macros to a boolean.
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
                // The medium handlers stage 0, 1 or 2 and show the port selector for 1 and the SPI
                // selector for 2, hiding the other.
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
                // Unit codes 0 to 3 are read by calculateIntervalAndCount, which scales the
                // interval by 1e-6, 1e-3 or 1, or for 3 treats it as a cycle count.
                optList.ccProfileCollectionUnits = 0;
            } else if (idref.equals("tracecontrol.collectionunits.ms")) {
                optList.ccProfileCollectionUnits = 1;
            } else if (idref.equals("tracecontrol.collectionunits.s")) {
                optList.ccProfileCollectionUnits = 2;
            } else if (idref.equals("tracecontrol.collectionunits.cyc")) {
                optList.ccProfileCollectionUnits = 3;
            } else if (idref.equals("tracecontrol.include.timestamp.enabled")) {

                // Timestamps are kept only while the committed selection is 4 or 5; under any
                // other selection the choice is staged as summary data. Example: under instruction
                // trace (1), choosing enabled still stages "summarydataenabled" and leaves the
                // remembered choice untouched.
                if ((optList.ccTraceSelect == 4) || (optList.ccTraceSelect == 5)) {
                    optList.ccTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
                    cLastTraceTimeStampOrSummaryDataSelect = optList.ccTraceTimeStampOrSummaryDataSelect.substring(0);
                } else {
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                }

            } else if (idref.equals("tracecontrol.include.timestamp.dataonly")) {
                // Summary data is staged under any selection, but the remembered choice changes
                // only under 4 or 5.
                optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                if ((optList.ccTraceSelect == 4) || (optList.ccTraceSelect == 5)) {
                    cLastTraceTimeStampOrSummaryDataSelect = optList.ccTraceTimeStampOrSummaryDataSelect.substring(0);
                }
            } else if (idref.equals("tracecontrol.stallonbufferfull.false")) {
                // The stall handlers stage the boolean; the commit copies it into
                // cLastStallOnTraceBufferFull when the selection is 1 or 7.
                optList.ccStallOnTraceBufferFull = false;
            } else if (idref.equals("tracecontrol.stallonbufferfull.true")) {
                optList.ccStallOnTraceBufferFull = true;
            } else if ((idref.equals("tracecontrol.etmtracesetupfiledbx"))) {
                // Reads the entered setup file name, resolves it with getETMSetupFileFQPath and
                // shows the resolved path in the absolute-path option before any commit, so the
                // staged pair stays consistent.
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    optList.ccETMSetupFile = opt.getValueAsString().substring(0);
                    optList.ccETMSetupFileAbs = getETMSetupFileFQPath(optList.ccETMSetupFile);
                    //fix up the displayed option for file name without path, etc
                    opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                    if (opt != null) {
                        opt.assign(optList.ccETMSetupFileAbs);
                    }
                }
            }
            // A non-internal call reads the free-form values back from the registered options and
            // overrides the staged copies of the fields; an internal call commits the field values
            // as staged above.
            if (!internalOnly) {
                opt = cOptionMap.get("tracecontrol.portselect");
                if (opt != null) {
                    // These values must be integer strings. A non-numeric value throws and ends in
                    // the catch with result -16.
                    optList.ccIOPortSelect = Integer.parseInt(opt.getValueAsString());
                }
                // Same integer requirement as the port select: a non-numeric SPI value throws and
                // the method returns -16.
                opt = cOptionMap.get("tracecontrol.spiselect");
                if (opt != null) {
                    optList.ccSPISelect = Integer.parseInt(opt.getValueAsString());
                }

                opt = cOptionMap.get("tracecontrol.timerselect");
                if (opt != null) {
                    // A non-integer value stages 0 and resets the option itself to "0" through
                    // verifyAndParseIntString.
                    optList.ccProfileTimerSelect = verifyAndParseIntString(opt, "0");
                }

                opt = cOptionMap.get("tracecontrol.collectioninterval");
                if (opt != null) {
                    // Parsed as a double and rounded up, so "2.2" stages 3 and text that is not a
                    // number stages 1.
                    optList.ccProfileCollectionInterval = GetIntFromString(opt.getValueAsString(), 1.0d);
                }

                opt = cOptionMap.get("tracecontrol.timerpriority");
                if (opt != null) {
                    // A non-integer priority stages 3 and resets the option to "3".
                    optList.ccProfileTimerInterruptPriority = verifyAndParseIntString(opt, "3");
                }
                // These re-reads use the options' current text, including the absolute path
                // written into its option just above by the setup file branch.
                opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                if (opt != null) {
                    optList.ccETMSetupFile = opt.getValueAsString().substring(0);
                }
                opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                if (opt != null) {
                    optList.ccETMSetupFileAbs = opt.getValueAsString().substring(0);
                }
                opt = cOptionMap.get("tracecontrol.tracefile");
                if (opt != null) {
                    optList.ccTraceFile = opt.getValueAsString().substring(0);
                }

                opt = cOptionMap.get("tracecontrol.tracebufmax");
                if (opt != null) {
                    // An unparsable buffer size stages 546000, the option's normal and reset
                    // value.
                    optList.ccTraceBufferMaxSize = GetLongFromString(opt.getValueAsString(), 546000.0);

                    // The free memory check runs only on a triggered call; it does not change the
                    // staged size.
                    if (trigger && !internalOnly) {
                        Runtime rt = Runtime.getRuntime();
                        long ms = rt.freeMemory();

                        // warn when the requested buffer exceeds 70% of the free memory
                        if (optList.ccTraceBufferMaxSize > (ms * 7) / 10) {
                            // Example: with 100000000 free the limit is 70000000, so a staged
                            // 80000000 posts the warning with the current date and time; the size
                            // is still staged and later sent to the mediator.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String ds = df.format(new Date());
                            postMessage(getBundleLabel(16) + " (" + ds + ")\n", Color.RED);
                        }
                    }
                }
                // getOptions does not create this option for the simulator; when it is absent and
                // the call is not triggered, the file size follows the staged buffer size, and a
                // triggered call keeps the committed field.
                opt = cOptionMap.get("tracecontrol.tracefilemax");
                if (opt != null) {
                    optList.ccTraceFileMaxSize = GetLongFromString(opt.getValueAsString(), 10000000.0);
                } else if (!trigger || internalOnly) {
                    optList.ccTraceFileMaxSize = optList.ccTraceBufferMaxSize;
                }
                opt = cOptionMap.get("tracecontrol.powermodule.interval");
                if (opt != null) {
                    // A non-integer interval stages 100 and resets the option to "100"; the break
                    // level below uses 500 the same way.
                    optList.ccPowerModuleInterval = verifyAndParseIntString(opt, "100");
                }
                opt = cOptionMap.get("tracecontrol.powermodule.break.level");
                if (opt != null) {
                    optList.ccPowerModuleBreakLevel = verifyAndParseIntString(opt, "500");
                }
            }
            // traceSubselect carries the subselect reported in the final
            // setTraceFileExtendedRecordInfo call; it starts at the none value and is overwritten
            // on both the commit path and the no-commit path.
            result = -16;
            int traceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE.getValue();
            // trigger forces a full commit and mediator reconfiguration even when nothing differs;
            // initEngage and setProjectPath use that to push the current file names and request to
            // a mediator.
            if (optionsChanged(optList) || trigger) {
                //copy to local for rollback if file size set fails
                long savedBufferSize = cTraceBufferMaxSize;
                //copy local options list to actual used options
                cTraceSelect = optList.ccTraceSelect;
                // From here the staged values become the committed fields; the mediator setters
                // further down read the fields, and the buffer size is restored from
                // savedBufferSize if the mediator rejects the new one.
                cTraceSubselect = optList.ccTraceSubselect;
                traceSubselect = this.cTraceSubselect;
                cETMSetupFile = optList.ccETMSetupFile.substring(0);
                cETMSetupFileAbs = optList.ccETMSetupFileAbs.substring(0);
                cTraceFile = optList.ccTraceFile.substring(0);
                cTraceFileMaxSize = optList.ccTraceFileMaxSize;
                cTraceBufferMaxSize = optList.ccTraceBufferMaxSize;
                cTraceResetOnRun = optList.ccTraceResetOnRun;
                cDisableMacros = optList.ccDisableMacros;
                cMedium = optList.ccMedium;
                cIOPortSelect = optList.ccIOPortSelect;
                cSPISelect = optList.ccSPISelect;
                cTraceTimeStampReset = optList.ccTraceTimeStampReset;
                //  FLP
                cProfileTimerSelect = optList.ccProfileTimerSelect;
                cProfileCollectionRate = optList.ccProfileCollectionRate;
                cProfileTimerInterruptPriority = optList.ccProfileTimerInterruptPriority;
                cProfileCollectionInterval = optList.ccProfileCollectionInterval;
                cProfileCollectionUnits = optList.ccProfileCollectionUnits;
                // Power Module
                cPowerModuleSelect = optList.ccPowerModuleSelect;
                cPowerModuleRegion = optList.ccPowerModuleRegion;
                cPowerModuleInterval = optList.ccPowerModuleInterval;
                cPowerModulePCSelect = optList.ccPowerModulePCSelect;
                cPowerModuleBreak = optList.ccPowerModuleBreak;
                cPowerModuleBreakLevel = optList.ccPowerModuleBreakLevel;
                cPowerModuleFilter = optList.ccPowerModuleFilter;

                //ITM Baud Rate
                cITMBaudeRate = optList.ccITMBaudeRate;
                cITMBaudRate2 = optList.ccITMBaudRate2;

                cTraceTimeStampOrSummaryDataSelect = optList.ccTraceTimeStampOrSummaryDataSelect.substring(0);
                // The remembered copies follow a commit only where the user can choose the value:
                // the timestamp choice under 4 or 5 and the stall choice under 1 or 7.
                if ((optList.ccTraceSelect == 4) || (optList.ccTraceSelect == 5)) {
                    cLastTraceTimeStampOrSummaryDataSelect = cTraceTimeStampOrSummaryDataSelect.substring(0);
                }

                if ((optList.ccTraceSelect == 1) || (optList.ccTraceSelect == 7)) {
                    cLastStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;
                }
                // The committed stall value is taken from the staged one under every selection,
                // including the forced false of the selections that cannot stall.
                cStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;

                //save the working options to the 'property' map and back to the GUI option system
                moveVariablesToMap();

                // Each previous request is removed from the mediator and its field cleared before
                // the new one is submitted; when no mediator is found the fields are left set.
                sdm = getSDM();
                if (cITSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cITSDO);
                        cITSDO = null;
                    }
                }
                if (cIFlowtraceSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cIFlowtraceSDO);
                        cIFlowtraceSDO = null;
                    }
                }
                if (cME2TraceSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cME2TraceSDO);
                        cME2TraceSDO = null;
                    }
                }
                if (cETMInstructionTraceSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cETMInstructionTraceSDO);
                        cETMInstructionTraceSDO = null;
                    }
                }
                if (cItmTraceSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cItmTraceSDO);
                        cItmTraceSDO = null;
                    }
                }
                if (cEventRecorderTraceSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cEventRecorderTraceSDO);
                        cEventRecorderTraceSDO = null;
                    }
                }
                if (cSimTraceSDO != null) {
                    if (sdm != null) {
                        sdm.remove(cSimTraceSDO);
                        cSimTraceSDO = null;
                    }
                }
                if (cPCSamplingDO != null) {
                    if (sdm != null) {
                        sdm.remove(cPCSamplingDO);
                        cPCSamplingDO = null;
                    }
                }
                if (cFuncLevelProfDO != null) {
                    if (sdm != null) {
                        sdm.remove(cFuncLevelProfDO);
                        cFuncLevelProfDO = null;
                    }
                }

                if (cPowerModuleDO != null) {
                    if (sdm != null) {
                        sdm.remove(cPowerModuleDO);
                        cPowerModuleDO = null;
                    }
                }

                // toolSelect goes to each trace file setter on the mediator: 1 when the tool name
                // contains "simulator", 2 for the power module selection on other tools, and 0
                // otherwise.
                int toolSelect = 0;
                String tool = cAssembly.GetToolName();
                tool = tool.toLowerCase();
                if (tool.contains("simulator")) {
                    toolSelect = 1; // SIMULATOR
                } else {
                    if (cTraceSelect == 5) {
                        toolSelect = 2; //power module
                    }
                }

                // The setup file is pushed again when its name changed, the resolved file does not
                // exist, or trigger is set; setETMSetupFilePath also updates both options and the
                // field, and the map keys are written to match.
                String fqpf = getETMSetupFileFQPath(cETMSetupFile);
                File esuf = new File(fqpf);
                boolean c = esuf.exists();
                if ((optList.ccETMSetupFileNameChanged || !c || trigger) && (sdm != null)) {
                    //save the latest etm setup file name to the options and the 'property' map
                    cETMSetupFileAbs = setETMSetupFilePath(cETMSetupFile);
                    cPropertyMap.put("tracecontrol.etmtracesetupfiledbx", cETMSetupFile);
                    cPropertyMap.put("tracecontrol.etmtracesetupfile", cETMSetupFileAbs);
                    opt = cOptionMap.get("tracecontrol.etmtracesetupfiledbx");
                    if (opt != null) {
                        opt.assign(cETMSetupFile);
                    }
                    opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                    if (opt != null) {
                        opt.assign(cETMSetupFileAbs);
                    }
                }

                // cTraceFile may be a bare name, and java.io.File resolves a relative name against
                // the process working directory, so this existence test does not look in the
                // project or assembly directory.
                File f = new File(cTraceFile);
                c = f.exists();

                if ((optList.ccTraceFileNameChanged || !c || trigger) && (sdm != null)) {
                    // setTraceFilePath resolves the name, rewrites cTraceFile and its map key with
                    // the name it kept, and returns the full path that the mediator receives.
                    String fqname = setTraceFilePath(cTraceFile);
                    sdm.setTraceFileName(toolSelect, fqname);
                }

                if ((optList.ccTraceFileMaxSizeChanged || trigger) && (sdm != null)) {
                    sdm.setTraceFileMaximumByteSize(toolSelect, cTraceFileMaxSize);
                }

                // A negative return means the buffer could not be set to the new size; the saved
                // previous size is put back in the field and sent to the mediator again.
                if ((optList.ccTraceBufferMaxSizeChanged || trigger) && (sdm != null)) {
                    long bsr = sdm.setTraceBufferMaximumByteSize(toolSelect, cTraceBufferMaxSize);
                    if (bsr < 0) {  //trace buffer could not be allocated, restore the previous size
                        cTraceBufferMaxSize = savedBufferSize;
                        sdm.setTraceBufferMaximumByteSize(toolSelect, cTraceBufferMaxSize);
                    }
                }

                if ((optList.ccTraceResetOnRunChanged || trigger) && (sdm != null)) {
                    // Reset-on-run is sent as 1 only for a nonzero toolSelect with
                    // cTraceResetOnRun set; tool 0 is sent 0 regardless of the flag.
                    sdm.setTraceFileResetType(toolSelect, toolSelect == 0 ? 0 : (cTraceResetOnRun ? 1 : 0));
                }

                // The descriptors are reset before the switch, and only the function profile and
                // power module cases set any of them again.
                cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
                cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;
                cCurrentTraceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE;

                result = -16; //start with generic SDM configuration failure
                //prepare event recorder trace Object
                if (!tool.contains("simulator")) {
                    // The event recorder request is submitted first on non-simulator tools; the
                    // switch then replaces the result wherever a case sets it, so a failure here
                    // is reported but does not decide the returned value once a case submits.
                    cEventRecorderTraceSDO = new WrapEventRecorderTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
                    if (sdm != null) {
                        result = sdm.submit(cEventRecorderTraceSDO);
                        if (result != 0) {
                            cEventRecorderTraceSDO = null;
                            if (!internalOnly) {
                                postMessage(getBundleLabel(25) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                            }
                        }
                    }
                }  //else simulator in use so event recorder not submitted
                // Dispatches on the committed selection code; each case builds one request,
                // submits it when a mediator exists and clears the field on a nonzero result,
                // posting error labels unless internalOnly.
                switch (cTraceSelect) {
                    case 0: // TRACE NOT ENABLED
                    {
                        result = 0; //always works
                        if (!internalOnly) {
                            // An explicit off after a failed commit posts a message instead of
                            // clearing the pane, then resets cErrorOccurred; an off reached
                            // through another idref leaves the pane alone.
                            if (idref.equals("tracecontrol.select.off")) {
                                if (!this.cErrorOccurred) {
                                    clearMessages();
                                } else {
                                    postMessage(getBundleLabel(25) + "\n", Color.BLACK);
                                }
                                cErrorOccurred = false;
                            }
                        }
                        break;
                    }
                    case 1: //INSTRUCTION (target) or ITM (target)
                    case 7:
                    {
                        // Simulator tools get the simulator trace request for both codes 1 and 7,
                        // and the ME2, ETM and ITM detection below is skipped.
                        if (tool.contains("simulator")) {
                            cTraceDebugUsingSimulator = true;
                            cSimTraceSDO = new WrapSimTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
                            if (cSimTraceSDO != null) {
                                if (sdm != null) {
                                    result = sdm.submit(cSimTraceSDO);
                                    if (result != 0) {
                                        cSimTraceSDO = null;
                                        if (!internalOnly) {
                                            postMessage(getBundleLabel(1) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                        }
                                    }
                                } else { //sdm == null
                                    cSimTraceSDO = null;
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(2) + "\n", Color.RED);
                                    }
                                }
                            } else {
                                if (!internalOnly) {
                                    postMessage(getBundleLabel(3) + "\n", Color.RED);
                                }
                            }
                        } else {
                            //get some info from debug tool
                            boolean useETM = false;
                            // Two passes over the resources reported for stream value 3. The first
                            // sets useETM for 10 or 11. The second stops at the first 9 or 10,
                            // choosing ME2 for 9 and the ETM instruction subselect for 10, and
                            // updates the subselect reported at the end. Example: [11, 9] sets
                            // useETM in the first pass and then useME2, so ME2 is used.
                            StreamingDataCapabilities sdmc = sdm.getStreamingDataCapabilities();
                            if (sdmc != null) {
                                //check if ETM or ITM
                                ArrayList<Integer> strmResList = sdmc.getResourcesSupported(3);
                                if (strmResList != null) {
                                    for (Integer rl : strmResList) {
                                        if (rl == 10 || rl == 11) {
                                            useETM = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            boolean useME2 = false;
                            sdmc = sdm.getStreamingDataCapabilities();
                            if (sdmc != null) {
                                //check if ME2 or ETM
                                ArrayList<Integer> strmResList = sdmc.getResourcesSupported(3);
                                if (strmResList != null) {
                                    for (Integer rl : strmResList) {
                                        if (rl == 9) {
                                            useME2 = true;
                                            cTraceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_ME2.getValue();
                                            traceSubselect = this.cTraceSubselect;
                                            break;
                                        }
                                        if (rl == 10) {
                                            useETM = true;
                                            cTraceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_ETMINSTR.getValue();
                                            traceSubselect = this.cTraceSubselect;
                                            break;
                                        }

                                    }
                                }
                            }
                            cTraceDebugUsingSimulator = false;
                            // ME2 is checked before ETM, so it wins when both flags are set;
                            // within ETM, the ITM id or code 7 picks the ITM request and otherwise
                            // the ETM instruction request; with neither flag the iFlowtrace
                            // request is built.
                            if (useME2) {
                                cME2TraceSDO = new WrapME2Trace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
                                if (cME2TraceSDO != null) {
                                    if (sdm != null) {
                                        result = sdm.submit(cME2TraceSDO);
                                        if (result != 0) {
                                            cME2TraceSDO = null;
                                            if (!internalOnly) {
                                                postMessage(getBundleLabel(4) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                            }
                                        }
                                    } else {
                                        cME2TraceSDO = null;
                                        if (!internalOnly) {
                                            postMessage(getBundleLabel(5) + "\n", Color.RED);
                                        }
                                    }
                                } else {
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(6) + "\n", Color.RED);
                                    }
                                }
                            } else if (useETM) {
                                if (idref.equals("tracecontrol.select.itm") || (cTraceSelect == 7)) {
                                    cItmTraceSDO = new WrapItmTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
                                    if (cItmTraceSDO != null) {
                                        if (sdm != null) {
                                            result = sdm.submit(cItmTraceSDO);
                                            if (result != 0) {
                                                cItmTraceSDO = null;
                                                if (!internalOnly) {
                                                    postMessage(getBundleLabel(4) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                                }
                                            }
                                        } else {
                                            cItmTraceSDO = null;
                                            if (!internalOnly) {
                                                postMessage(getBundleLabel(5) + "\n", Color.RED);
                                            }
                                        }
                                    } else {
                                        if (!internalOnly) {
                                            postMessage(getBundleLabel(6) + "\n", Color.RED);
                                        }
                                    }
                                } else {
                                    cETMInstructionTraceSDO = new WrapETMInstructionTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
                                    if (cETMInstructionTraceSDO != null) {
                                        if (sdm != null) {
                                            result = sdm.submit(cETMInstructionTraceSDO);
                                            if (result != 0) {
                                                cETMInstructionTraceSDO = null;
                                                if (!internalOnly) {
                                                    postMessage(getBundleLabel(4) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                                }
                                            }
                                        } else {
                                            cETMInstructionTraceSDO = null;
                                            if (!internalOnly) {
                                                postMessage(getBundleLabel(5) + "\n", Color.RED);
                                            }
                                        }
                                    } else {
                                        if (!internalOnly) {
                                            postMessage(getBundleLabel(6) + "\n", Color.RED);
                                        }
                                    }
                                }
                            } else { //use iFlowTrace
                                cIFlowtraceSDO = new WrapIFlowtrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER);
                                if (cIFlowtraceSDO != null) {
                                    if (sdm != null) {
                                        result = sdm.submit(cIFlowtraceSDO);
                                        if (result != 0) {
                                            cIFlowtraceSDO = null;
                                            if (!internalOnly) {
                                                postMessage(getBundleLabel(4) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                            }
                                        }
                                    } else {
                                        cIFlowtraceSDO = null;
                                        if (!internalOnly) {
                                            postMessage(getBundleLabel(5) + "\n", Color.RED);
                                        }
                                    }
                                } else {
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(6) + "\n", Color.RED);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 2: //INSTRUMENTED
                    {
                        cTraceDebugUsingSimulator = false;
                        int r, ss;
                        // The medium picks the resource and subselect handed to the instrumented
                        // request: 0 gives resource 0 with subselect 0, 1 gives 4 with the port
                        // index, and any other value gives 5 with the SPI index. Example: medium 1
                        // with port select 3 builds (4, 3).
                        if (cMedium == 0) {
                            r = 0;		//use instruction
                            ss = 0;		//auto
                        } else if (cMedium == 1) {
                            r = 4;		//IO Port trace
                            ss = cIOPortSelect;
                        } else /* medium == 2 */
                        {
                            r = 5;		//SPI Trace
                            ss = cSPISelect;
                        }

                        cITSDO = new WrapInstrumentedTrace(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);
                        if (cITSDO != null) {
                            if (sdm != null) {
                                result = sdm.submit(cITSDO);
                                if (result != 0) {
                                    cITSDO = null;
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(7) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                    }
                                }
                            } else {
                                cITSDO = null;
                                if (!internalOnly) {
                                    postMessage(getBundleLabel(8) + "\n", Color.RED);
                                }
                            }
                        } else {
                            if (!internalOnly) {
                                postMessage(getBundleLabel(9) + "\n", Color.RED);
                            }
                        }
                        break;
                    }
                    case 3: //PC_SAMPLING
                    {
                        cTraceDebugUsingSimulator = false;
                        int r, ss;
                        r = -1;
                        ss = 0;
                        // PC sampling is requested with resource -1 and subselect 0.
                        cPCSamplingDO = new WrapPCSamplingData(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);
                        if (cPCSamplingDO != null) {
                            if (sdm != null) {
                                result = sdm.submit(cPCSamplingDO);
                                if (result != 0) {
                                    cPCSamplingDO = null;
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(10) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                    }
                                }
                            } else {
                                cPCSamplingDO = null;
                                if (!internalOnly) {
                                    postMessage(getBundleLabel(11) + "\n", Color.RED);
                                }
                            }
                        } else {
                            if (!internalOnly) {
                                postMessage(getBundleLabel(12) + "\n", Color.RED);
                            }
                        }
                        break;
                    }
                    case 4: //FUNCTION_PROFILE
                    {
                        cTraceDebugUsingSimulator = false;
                        int r, ss;
                        StreamingDataCapabilities sdmc = sdm.getStreamingDataCapabilities();

                        // The resource is the device's default for value 8, also recorded in
                        // cCurrentResource.
                        r = sdmc.getDeviceCapabilities().getDefaultResource(8, true);
                        cCurrentResource = StreamingDataEnums.eSDResource.getEnum(r);
                        // Summary data maps to subselect 1 and timestamps to 2; any other string
                        // yields 0.
                        ss = (cTraceTimeStampOrSummaryDataSelect.equals("summarydataenabled")) ? 1 : 0;
                        if (ss == 0) {
                            ss = (cTraceTimeStampOrSummaryDataSelect.equals("timestampenabled")) ? 2 : 0;
                        }

                        cFuncLevelProfDO = new WrapFunctionLevelProfilingData(StreamingDataObject.SD_USE_DEFAULT_CONSUMER, r, ss);
                        if (cFuncLevelProfDO != null) {
                            if (sdm != null) {
                                result = sdm.submit(cFuncLevelProfDO);
                                if (result != 0) {
                                    cFuncLevelProfDO = null;
                                    // A failed function profile submission is reported only when
                                    // this call came from the function profile selection itself,
                                    // so recommits from other ids with code 4 committed stay
                                    // quiet.
                                    if (!internalOnly && (idref.equals("tracecontrol.select.functionprofile"))) {
                                        postMessage(getBundleLabel(13) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                    }
                                }
                            } else {
                                cFuncLevelProfDO = null;
                                if (!internalOnly) {
                                    postMessage(getBundleLabel(14) + "\n", Color.RED);
                                }
                            }
                        } else {
                            if (!internalOnly) {
                                postMessage(getBundleLabel(15) + "\n", Color.RED);
                            }
                        }
                        break;
                    }
                    case 5: // POWER MODULE
                    {
                        cTraceDebugUsingSimulator = false;
                        int r, ss;
                        r = -1;
                        ss = 0; //auto

                        // The resource is recorded as the device's default for value 8 before the
                        // request is chosen.
                        int rsr = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(8, true);
                        cCurrentResource = StreamingDataEnums.eSDResource.getEnum(rsr);

                        // A nonzero power module select builds a generic request with 8 when the
                        // PC select is 0, marking the stream as function profile, and with 7
                        // otherwise, marking PC sample; select 0 builds the power monitor request.
                        if (cPowerModuleSelect > 0) {
                            if (cPowerModulePCSelect == 0) {
                                cPowerModuleDO = new WrapGenericDataRequest(0, -1, 8, null, null);
                                if (cPowerModuleDO != null) {
                                    cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_FUNCTION_PROFILE;
                                }
                            } else {
                                cPowerModuleDO = new WrapGenericDataRequest(0, -1, 7, null, null);
                                if (cPowerModuleDO != null) {
                                    cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_PC_SAMPLE;
                                }
                            }
                        } else {
                            cPowerModuleDO = new WrapGenericDataRequest(StreamingDataEnums.eSDRequestSelect.SD_STREAM_POWER_MONITOR.getValue(), -1, StreamingDataObject.SD_USE_DEFAULT_CONSUMER, null);
                        }

                        if (cPowerModuleDO != null) {
                            if (sdm != null) {
                                result = sdm.submit(cPowerModuleDO);
                                if (result != 0) {
                                    cPowerModuleDO = null;
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(10) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                    }
                                }
                            } else {
                                cPowerModuleDO = null;
                                if (!internalOnly) {
                                    postMessage(getBundleLabel(11) + "\n", Color.RED);
                                }
                            }
                        } else {
                            if (!internalOnly) {
                                postMessage(getBundleLabel(12) + "\n", Color.RED);
                            }
                        }
                        break;
                    }
                    case 6: // JUMP TRACE

                    {
                        cTraceDebugUsingSimulator = false;
                        int r, ss;
                        r = -1;
                        ss = 0; //auto
                        // Jump trace reuses cPowerModuleDO for its generic request, so the removal
                        // step at the next commit also covers it.
                        cPowerModuleDO = new WrapGenericDataRequest(StreamingDataEnums.eSDRequestSelect.SD_STREAM_JUMP_TRACE.getValue(), -1, StreamingDataObject.SD_USE_DEFAULT_CONSUMER, null);
                        if (cPowerModuleDO != null) {
                            if (sdm != null) {
                                result = sdm.submit(cPowerModuleDO);
                                if (result != 0) {
                                    cPowerModuleDO = null;
                                    if (!internalOnly) {
                                        postMessage(getBundleLabel(22) + " " + Integer.toString(result) + " (" + sdm.getErrorDescription(result) + ")\n", Color.RED);
                                    }
                                }
                            } else {
                                cPowerModuleDO = null;
                                if (!internalOnly) {
                                    postMessage(getBundleLabel(23) + "\n", Color.RED);
                                }
                            }
                        } else {
                            if (!internalOnly) {
                                postMessage(getBundleLabel(24) + "\n", Color.RED);
                            }
                        }
                        break;
                    }
                }
                // A failed non-internal commit sets the select option back to "0" and records the
                // error for the next off selection.
                if ((result != 0) && !internalOnly) {
                    //do some level of error rollback to get to last good trace setup
                    Option opt2 = cOptionMap.get("tracecontrol.select");
                    if (opt2 != null) {
                        cErrorOccurred = true;
                        opt2.assign("0");
                    }
                }
            } else {
                // With nothing changed and no trigger, the mediator keeps its configuration and
                // requests; only the record information below is sent again with the committed
                // subselect.
                traceSubselect = cTraceSubselect;
            }

            // Derives the trace file source and record format from the tool and the committed
            // selection. Example: a non-simulator tool with selection 4 and timestamps, whose
            // default resource for 8 is 6 with decode scheme 26, gets IFT2FLPTS and timestamp
            // format 0; the same device with summary data gets MAP; another resource with
            // timestamps gets RAW and format 22.
            int timestampFormat = 0;
            String tool = cAssembly.GetToolName();
            tool = tool.toLowerCase();
            StreamingDataEnums.eSDTraceFileSourceSelect eTFSS;
            StreamingDataEnums.eSDTraceRecordFormat eTRF;
            if (tool.contains("simulator")) {
                eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
                eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_SIMULATOR;
            } else {
                // The power module gets its own source with RAW records and timestamp format 22,
                // and jump trace its own source with the default record format.
                if (cTraceSelect == 5) { // power module
                    eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE;
                    eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_RAW;
                    timestampFormat = 22;
                } else if (cTraceSelect == 6) { // jump trace
                    eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_JUMP_TRACE;
                    eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_REAL_ICE;
                } else {
                    eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
                    if (cTraceSelect == 4) { //FLP Trace
                        if (cTraceTimeStampOrSummaryDataSelect.equals("summarydataenabled")) {
                            eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_MAP;
                        } else {
                            int flpr = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(8, true);
                            int flpd = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getResourceDecodeScheme(8, flpr);

                            if ((flpr == 6) && (flpd == 26)) {
                                eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_IFT2FLPTS;
                                timestampFormat = 0;
                            } else {
                                eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_RAW;
                                if (cTraceTimeStampOrSummaryDataSelect.equals("timestampenabled")) {
                                    timestampFormat = 22;
                                }
                            }
                        }
                    } else {
                        eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_REAL_ICE;
                    }
                }
            }
            // Runs on both the commit and the no-commit path, so every call that reaches this
            // point refreshes the record information, even after a failed submit.
            cSDM.setTraceFileExtendedRecordInfo(eTFSS.getValue(), StreamingDataEnums.eSDTraceSelect.getEnum(cTraceSelect).getValue(), StreamingDataEnums.eSDTraceSubselect.getEnum(traceSubselect).getValue(), eTRF.getValue(), timestampFormat);
        } catch (Exception ex) {
            // Any exception thrown anywhere above lands here and the method returns -16, the
            // generic configuration failure. This includes a null option value, a
            // NumberFormatException from the parseInt calls, or a null cSDM at the final call.
            result = -16;
        }

        // 0 means the request was accepted; -16 covers an exception or a path where nothing set
        // the result; other values are the mediator's submit codes.
        return result;
    }

    
    /**
     * Builds the instruction-trace entries: ETM instruction when support for (3, 10) reports 2,
     * ITM when (3, 11) reports 2.
     */
    private List<EnumOption.Selection> getEtmItmOPTSelections(StreamingDataCapabilities sdmCap ) {

        ArrayList<EnumOption.Selection> selections = new ArrayList<EnumOption.Selection>();


        // The ETM entry takes its id from this counter, which yields "1", matching the "1"
        // modifier for tracecontrol.select.instruction; ITM uses the fixed id "7" that its
        // modifier expects.
        int selectionNum = 1;

        if (sdmCap.isStreamAndResouceSupported(3, 10) == 2) {
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SELECTION-ETM-INSTRUCTION");            
            selections.add(new EnumOption.Selection("tracecontrol.select.instruction", Integer.toString(selectionNum++), selectionDisplayName, ""));
        }

        if (sdmCap.isStreamAndResouceSupported(3, 11) == 2) {         
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SELECTION-ITM-INSTRUCTION");                  
            selections.add(new EnumOption.Selection("tracecontrol.select.itm", "7", selectionDisplayName, ""));            
        }

        return selections;
    }

    /**
     * Builds the list of trace and profiling options offered for the current
     * streaming data mediator and registers each option in the option map.
     */
    public List<Option> getOptions() {

        // flag to identify the main trace options which can all be added only if the SDM supports it
        boolean canDoTrace = false;
        // These flags gate the options added after the select option: canDoTrace the common file
        // and timestamp options, canDoInstrumentedTrace the macro, medium, port and SPI options,
        // and canDoProfiling with useTimers the profile timer options; useTimers is set by PC
        // sampling support alone.
        boolean canDoInstrumentedTrace = false;
        boolean canDoProfiling = false;
        boolean useTimers = false;
        boolean isSimulator = false;
        boolean resourceIsIFT2 = false;
        List<Option> optList = new ArrayList<Option>();

        // Set when the ETM/ITM list holds the ITM entry, and then the baud rate option is added.
        boolean hasItmTrace = false;

        // getSDM must find a mediator with capabilities here; the result is used without a null
        // check.
        StreamingDataCapabilities sdmCap = getSDM().getStreamingDataCapabilities();

        // For these device files without network streaming, trace is only offered
        // when the tool is found and in the expected state
        boolean nsa = sdmCap.getDeviceCapabilities().isNetworkStreamingAllowed();
        // ICE4, ICD5
        String nxmln = sdmCap.getDeviceCapabilities().getXMLFileName();
        // For the two listed device files without network streaming, options are offered only when
        // the connected tool is found by its ID and its state query for 6 returns 0; otherwise the
        // empty list returns and nothing new is registered.
        if (Arrays.asList("sdmice4.xml","sdmicd5.xml").contains(nxmln.toLowerCase())
                && (nsa == false)) {
            // Check the tool that we are connected to
            StreamingDataMediatorInterface sdmi = getSDM();
            if (sdmi instanceof TdcUtilitiesInterface) {
                TdcUtilitiesInterface tui = (TdcUtilitiesInterface) sdmi;
                String idsn = tui.getAssembly().GetToolID(); // Get the tool ID (serial number)
                MPLABCommProviderInterface mpi = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
                // A negative index means the tool was not found by its ID.
                int tindex = mpi.GetToolIndex(0, idsn);
                if (tindex < 0) { return optList; }
                int constate = mpi.GetToolState(tindex, 6);
                if (constate != 0) { return optList; }
            }
        }

        // A missing profile name, a null stream list or an empty one each return an empty list,
        // leaving cOptionMap as an earlier call left it.
        String pf = sdmCap.getProfileName();
        if (pf == null) {
            return optList;     // short circuit if no trace options for this tool
        }
        // check if any stream is known
        ArrayList<Integer> strs = sdmCap.getStreamsSupported();
        if (strs == null) {
            return optList;    // short circuit if no trace options for this tool
        }
        if (strs.isEmpty()) {
            return optList;    // short circuit if no trace options for this tool
        }

        // A profile named "sim" marks the simulator, which adds the reset-on-run and timestamp
        // reset options and leaves out the file size option.
        if (sdmCap.getProfileName().equals("sim")) {
            isSimulator = true;
        }

        // A default resource other than -5 whose decode scheme is 26 enables the IFT2 subselect
        // option near the end.
        int rsr = sdmCap.getDeviceCapabilities().getDefaultResource(8, true);
        if (rsr != -5) {
            // verify that this is an IFT2 part
            int flpDecodeScheme;
            flpDecodeScheme = sdmCap.getDeviceCapabilities().getResourceDecodeScheme(8, rsr);
            if (flpDecodeScheme == 26) {
                // add sub-select option
                resourceIsIFT2 = true;
            }
        }

        // determine whether any trace option can be offered
        boolean powerMonitor = false;
        boolean traceOk = false;
        // traceOk is set by support for stream 3 or stream 2, each queried with resource -1 and
        // compared with 2, or by the presence of the power monitor board.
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
        // force turn off if power module not selected but still selected in trace control option
        if (!powerMonitor) {
            // A stored power module code is dropped when the board is absent, so cTraceSelect does
            // not keep code 5 when this call offers no power module entry.
            if (cTraceSelect == 5) {
                // toss the power module data if not supported by selected tool/debugger
                cTraceSelect = 0;
            }
        }

        // The select option and its modifiers are created only when some trace kind is available;
        // without it the later options are skipped too, since canDoTrace stays false.
        if (traceOk) {
            // Add the main trace option which selects which kind of trace, or profiling, is wanted
            String propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                    .getString("TRACE-SELECTION");

            String value = cPropertyMap.get("tracecontrol.select");
            EnumOption eOpt = new EnumOption(
                    "tracecontrol.select", // String key,
                    propertyDisplayName, // String displayName,
                    "", // String desc,
                    "0", // String normalValue,
                    "0", // String resetValue,
                    "", // String category,
                    true,
                    false
            );
            // add the base off option
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                    .getString("TRACE-SELECTION-OFF");
            // Selection ids are the codes stored in tracecontrol.select and dispatched by the
            // modifiers below: 0 off, 1 instruction, 2 instrumented, 3 PC sample, 4 function
            // profile, 5 power module, 6 jump and 7 ITM.
            EnumOption.Selection sel = new EnumOption.Selection(
                    "tracecontrol.select.off", // String optionID,
                    "0", // String selectionID,
                    selectionDisplayName, // String selectionName,
                    ""
            );
            eOpt.addSelection(sel);

            // With the power monitor board only off and, when supported, the power module entry
            // are offered, since the other entries and jump trace are added in blocks skipped for
            // it.
            if (!powerMonitor) {
                // determine which traces are available from options
                // For instruction trace there are multiple versions available for different types of tracing
                // the etm_itm capability allows us to stream both the ETM and ITM
                if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
                    // Support for resource 6 gives a single instruction entry with the profiling
                    // label. Otherwise the ETM/ITM entries are added and the display name is set
                    // to null so no plain entry follows; with neither, the plain instruction label
                    // is used.
                    if (sdmCap.isStreamAndResouceSupported(3, 6) == 2) {
                        selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                                .getString("TRACE-SELECTION-INSTRUCTION-PROFILING");
                    } else {
                        List<EnumOption.Selection> eiSelections = getEtmItmOPTSelections(sdmCap);
                        if (!eiSelections.isEmpty()) {
                            // select for itm
                            if (!eiSelections.stream().filter(x -> x.getID().equals("tracecontrol.select.itm")).collect(Collectors.toList()).isEmpty()) {
                                // Triggers the ITM baud rate option after the select option is
                                // built.
                                hasItmTrace = true;
                            }
                            // Use the Sub Selections List
                            // Stuff it in the tree
                            selectionDisplayName = null;
                            for (EnumOption.Selection s : eiSelections) {
                                eOpt.addSelection(s);
                            }
                        } else {
                            selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                                    .getString("TRACE-SELECTION-INSTRUCTION");
                        }
                    }
                    if (selectionDisplayName != null) {
                        sel = new EnumOption.Selection(
                                "tracecontrol.select.instruction", // String optionID,
                                "1", // String selectionID,
                                selectionDisplayName, // String selectionName,
                                ""
                        );
                        eOpt.addSelection(sel);
                    }
                    canDoTrace = true;
                }
                // Instrumented trace support also enables the medium, port and SPI options.
                if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-INSTRUMENTED");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.instrumented", // String optionID,
                            "2", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoInstrumentedTrace = true;
                }

                // PC sampling is the selection that enables the profile timer options, through
                // useTimers.
                if (sdmCap.isStreamAndResouceSupported(7, -1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-PCSAMPLE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.pcsample", // String optionID,
                            "3", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
                    useTimers = true;
                }

                // Function profile support sets canDoProfiling but not useTimers, so on its own it
                // adds no timer options.
                if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-FUNCTIONPROFILE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.functionprofile", // String optionID,
                            "4", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
                }
            }
            // The power module entry needs both the mediator support for (9, -1, 0) and the board
            // reported by isPowerMonitorBoardSelected.
            if ((sdmCap.isStreamResouceAndRequestSupported(9, -1, 0) == 2) && powerMonitor) {
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                        .getString("TRACE-SELECTION-POWERMODULE");
                sel = new EnumOption.Selection(
                        "tracecontrol.select.powermodule", // String optionID,
                        "5", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                canDoTrace = true;
            }
            // jump trace selection
            if (!powerMonitor) {
                // Jump trace depends on (9, 8, 1) support and is skipped when the power monitor
                // board is present.
                if (sdmCap.isStreamResouceAndRequestSupported(9, 8, 1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-JUMPTRACE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.jump", // String optionID,
                            "6", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                }
            }
            String ws = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                    .getString("TRACE-SELECT-DESCRIPTION");
            // String.format with no arguments still processes format specifiers in the bundle
            // text, so "%%" becomes "%" and a lone "%d" would throw.
            String warning = String.format(ws);
            eOpt.setDesc(warning);
            optList.add(eOpt); // add the trace selection option
            // add change of state handlers for the values in this option
            eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.select.off", this));
            // A modifier is registered for each of the eight codes even when its selection was not
            // added, so handleOptionModifier can receive any of these ids.
            eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.select.instruction", this));
            eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.select.instrumented", this));
            eOpt.addModifier("3", new OptionsModifier(null, "tracecontrol.select.pcsample", this));
            eOpt.addModifier("4", new OptionsModifier(null, "tracecontrol.select.functionprofile", this));
            eOpt.addModifier("5", new OptionsModifier(null, "tracecontrol.select.powermodule", this));
            eOpt.addModifier("6", new OptionsModifier(null, "tracecontrol.select.jump", this));
            eOpt.addModifier("7", new OptionsModifier(null, "tracecontrol.select.itm", this));
            // Registering the option here lets handleOptionModifier find it, and the failure
            // rollback assigns "0" to it.
            cOptionMap.put("tracecontrol.select", eOpt);
        }

        // if ITM, set the baud rate
        if (hasItmTrace) {
            // Added only when the ITM entry exists; the normal and reset value "1" is the 1 MHz
            // entry.
            String value = cPropertyMap.get("tracecontrol.itm.baudrate2"); // default 1MHz
            EnumOption eOpt = new EnumOption(
                    "tracecontrol.itm.baudrate2",
                    "ITM baud rate",
                    "",
                    "1",
                    "1",
                    "",
                    true, false);
            EnumOption.Selection sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.500khz",
                    ".5",
                    ".5 MHz",
                    "");
            eOpt.addSelection(sel);
            sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.1mhz",
                    "1",
                    "1 MHz",
                    "");
            eOpt.addSelection(sel);
            sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.2mhz",
                    "2",
                    "2 MHz",
                    "");
            eOpt.addSelection(sel);
            sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.4mhz",
                    "4",
                    "4 MHz",
                    "");
            eOpt.addSelection(sel);
            // add a modifier
            eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.itm.selection.500khz", this));
            // handleOptionModifier reads the baud option's string value into ccITMBaudRate2 when
            // ITM is selected, so these modifiers only need to reach it.
            eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.itm.selection.1mhz", this));
            eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.itm.selection.2mhz", this));
            eOpt.addModifier("3", new OptionsModifier(null, "tracecontrol.itm.selection.4mhz", this));
            // Add to list
            optList.add(eOpt);
            cOptionMap.put("tracecontrol.itm.baudrate2", eOpt);
        }

        // If one of the main options has been added then add the other common ones
        if (canDoTrace) {
            // if we can do ETM Then we need to specify a file selection dialog
            if ((sdmCap.isStreamAndResouceSupported(3, 10) == 2)
                    || (sdmCap.isStreamAndResouceSupported(3, 11) == 2)) {

                // Two string options for the ETM setup file: the entered name, checked by
                // ETMSetupFileNameValidator, and a grayed, hidden one with the resolved path, kept
                // in step by handleOptionModifier and setETMSetupFilePath.
                String propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-ETM-SETUP-FILE-PATH-NAME");
                String etmfdesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-ETM-SETUP-FILE-PATH-NAME-DESCRIPTION");

                String value = cPropertyMap.get("tracecontrol.etmtracesetupfiledbx");

                StringOption sOpt = new StringOption(
                        "tracecontrol.etmtracesetupfiledbx",
                        propertyDisplayName, // String displayName,
                        etmfdesc, // String desc,
                        value, // String normalValue,
                        value, // String resetValue,
                        "", // String category,
                        true, // boolean persist,
                        false, // boolean gray,
                        "auto", // String status,
                        true,
                        new ETMSetupFileNameValidator(this));
                sOpt.suppressReset(true);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.etmtracesetupfiledbx", sOpt);

                // The absolute-path option has no validator and is both grayed and hidden, so its
                // value comes from the code, not the user.
                propertyDisplayName = "Absolute Path:";
                value = cPropertyMap.get("tracecontrol.etmtracesetupfile");

                StringOption sOpt2 = new StringOption(
                        "tracecontrol.etmtracesetupfile",
                        propertyDisplayName, // String displayName,
                        "", // String desc,
                        value, // String normalValue,
                        value, // String resetValue,
                        "", // String category,
                        true, // boolean persist,
                        false, // boolean gray,
                        "auto", // String status,
                        false,
                        null);
                sOpt2.suppressReset(true);
                sOpt2.gray(true);
                sOpt2.hide(true);
                optList.add(sOpt2);
                cOptionMap.put("tracecontrol.etmtracesetupfile", sOpt2);
            }
            // The trace file option is added whenever any trace entry exists, with the stored name
            // as both normal and reset value and FileNameValidator attached.
            String propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-PATH-NAME");
            String tracefiledesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-PATH-NAME-DESCRIPTION");
            String value = cPropertyMap.get("tracecontrol.tracefile");

            StringOption sOpt = new StringOption(
                    "tracecontrol.tracefile",
                    propertyDisplayName, // String displayName,
                    tracefiledesc, // String desc,
                    value,
                    value,
                    "", // String category,
                    true,
                    false,
                    null, // String status,
                    true,
                    new FileNameValidator(this));
            sOpt.suppressReset(true);
            optList.add(sOpt);
            cOptionMap.put("tracecontrol.tracefile", sOpt);
            // Trace file max size
            if (!isSimulator) {
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-MAX-SIZE");
                value = cPropertyMap.get("tracecontrol.tracefilemax");

                // The normal value 10000000 matches the fallback used when handleOptionModifier
                // parses this option.
                sOpt = new StringOption(
                        "tracecontrol.tracefilemax",
                        propertyDisplayName, // String displayName,
                        "", // String desc,
                        "10000000",
                        "10000000",
                        "", // String category,
                        false,
                        false,
                        null, // String status,
                        false, new FileSizeValidator(this));
                sOpt.suppressReset(true);
                String desc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-SIZE-DESC");
                sOpt.setDesc(desc);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.tracefilemax", sOpt);
            }
            // Trace buffer max size
            propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-BUFFER-MAX-SIZE");
            // The buffer option's normal value 546000 matches the parse fallback in
            // handleOptionModifier; the value read from the map goes unused in the constructor
            // call.
            value = cPropertyMap.get("tracecontrol.tracebufmax");

            sOpt = new StringOption(
                    "tracecontrol.tracebufmax",
                    propertyDisplayName, // String displayName,
                    "", // String desc,
                    "546000",
                    "546000",
                    "", // String category,
                    false,
                    false,
                    null, // String status,
                    false, new BufferSizeValidator(this));
            sOpt.suppressReset(true);
            String desc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-BUFFER-SIZE-DESC");
            sOpt.setDesc(String.format(desc));
            optList.add(sOpt);
            cOptionMap.put("tracecontrol.tracebufmax", sOpt);

            // Include Time Stamps Setting for output file
            propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-INCLUDE-TIME-STAMP");
            String timeStampDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-INCLUDE-TIME-STAMP-DESCRIPTION");
            value = cPropertyMap.get("tracecontrol.include.timestamp");
            // The selection ids are the two mode strings themselves, so the option value can be
            // copied straight into cTraceTimeStampOrSummaryDataSelect and assigned back by the
            // selection branches.
            EnumOption eOpt = new EnumOption(
                    "tracecontrol.include.timestamp", //String key,
                    propertyDisplayName, //String displayName,
                    timeStampDesc, //String desc,
                    "timestampenabled", //String normalValue,
                    "timestampenabled", //String resetValue
                    "", //String category,
                    true,
                    false
            );
            eOpt.suppressReset(true);
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                    "TRACE-INCLUDE-TIME-STAMP-ENABLED");
            EnumOption.Selection sel = new EnumOption.Selection(
                    "tracecontrol.include.timestamp.enabled", // String optionID,
                    "timestampenabled", // String selectionID,
                    selectionDisplayName, // String selectionName,
                    ""
            );
            eOpt.addSelection(sel);
            selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                    "TRACE-FUNCTIONPROFILE-SUMMARY");
            sel = new EnumOption.Selection(
                    "tracecontrol.include.timestamp.dataonly", // String optionID,
                    "summarydataenabled", // String selectionID,
                    selectionDisplayName, // String selectionName,
                    ""
            );
            eOpt.addSelection(sel);
            optList.add(eOpt);
            // add the modifiers
            eOpt.addModifier("timestampenabled", new OptionsModifier(null, "tracecontrol.include.timestamp.enabled", this));
            // The modifiers are keyed by the same strings, giving the include.timestamp.enabled
            // and dataonly handlers.
            eOpt.addModifier("summarydataenabled", new OptionsModifier(null, "tracecontrol.include.timestamp.dataonly", this));
            cOptionMap.put("tracecontrol.include.timestamp", eOpt);
            // add the trace stall on full option
            propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-STALL-ON-FULL");
            // Stall is registered for every trace tool; the selection branches show it only where
            // isStallOnBufferFullSupported and the selection allow.
            String traceStallDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                    "TRACE-STALL-ON-FULL-DESCRIPTION");
            value = cPropertyMap.get("tracecontrol.stallontracebufferfull");
            // Boolean options take boolean modifier keys, so false and true each reach their own
            // stallonbufferfull handler.
            BooleanOption bOpt = new BooleanOption(
                    "tracecontrol.stallontracebufferfull",
                    propertyDisplayName,
                    traceStallDesc,
                    "false",
                    "false",
                    "false",
                    "true"
            );
            bOpt.suppressReset(true);
            optList.add(bOpt);
            // add change of state handlers for the values in this option
            bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.stallonbufferfull.false", this));
            bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.stallonbufferfull.true", this));
            cOptionMap.put("tracecontrol.stallontracebufferfull", bOpt);

            // add the trace reset on run button (for simulator only)
            if (isSimulator) {
                // Reset-on-run is registered only for the simulator, and its handlers stage the
                // boolean that the commit sends through setTraceFileResetType.
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-RESET-ON-RUN");
                String traceResetDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-ON-RUN-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.traceresetonrun");
                bOpt = new BooleanOption(
                        "tracecontrol.traceresetonrun",
                        propertyDisplayName,
                        traceResetDesc,
                        "false",
                        "false",
                        "false",
                        "true"
                );
                bOpt.suppressReset(true);
                optList.add(bOpt);
                // add change of state handlers for the values in this option
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.traceresetonrun.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.traceresetonrun.true", this));
                cOptionMap.put("tracecontrol.traceresetonrun", bOpt);
            }
            // add the timestamp reset selection (for simulator only)
            if (isSimulator) {
                // The timestamp reset ids "0" to "2" are the values stored in
                // cTraceTimeStampReset.
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION");
                String traceResetTimestampDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.timestamp");
                eOpt = new EnumOption(
                        "tracecontrol.timestamp", //String key,
                        propertyDisplayName, //String displayName,
                        traceResetTimestampDesc, //String desc,
                        "0", //String normalValue,
                        "0", //String resetValue
                        "", //String category,
                        true,
                        false
                );
                eOpt.suppressReset(true);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-ON-RESET");
                sel = new EnumOption.Selection(
                        "tracecontrol.timestamp.onreset", // String optionID,
                        "0", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-ON-RUN");
                sel = new EnumOption.Selection(
                        "tracecontrol.timestamp.onrun", // String optionID,
                        "1", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-MANUALLY");
                sel = new EnumOption.Selection(
                        "tracecontrol.timestamp.manually", // String optionID,
                        "2", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                optList.add(eOpt);
                // add the modifiers
                eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.timestamp.onreset", this));
                eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.timestamp.onrun", this));
                eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.timestamp.manually", this));
                cOptionMap.put("tracecontrol.timestamp", eOpt);
            }

            // option to control instrumentation
            // Disable Macros
            if (canDoInstrumentedTrace) {
                // The macro switch, medium and port/SPI options exist only when instrumented trace
                // is supported.
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-DISABLE-MACROS");
                String traceMacroDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-DISABLE-MACROS-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.disablemacros");
                bOpt = new BooleanOption(
                        "tracecontrol.disablemacros",
                        propertyDisplayName,
                        traceMacroDesc,
                        "false",
                        "false",
                        "false",
                        "true"
                );
                bOpt.suppressReset(true);
                optList.add(bOpt);
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.disablemacros.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.disablemacros.true", this));
                cOptionMap.put("tracecontrol.disablemacros", bOpt);

                // trace medium selection
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM");
                String traceMediumDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.medium");
                eOpt = new EnumOption(
                        "tracecontrol.medium",
                        propertyDisplayName, traceMediumDesc,
                        "0",
                        "0",
                        "",
                        true,
                        false
                );
                eOpt.suppressReset(true);
                // valFound records whether the stored medium matches an offered entry. When the
                // stored value is "0" but the native entry is missing, the first offered of port
                // or SPI becomes the value and is written to the option, the map and cMedium.
                // Example: stored "0" with only port and SPI supported gives medium 1.
                boolean valFound = false;
                if (sdmCap.isStreamAndResouceSupported(2, 0) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                            "TRACE-MEDIUM-NATIVE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.medium.native",
                            "0",
                            selectionDisplayName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    if (!valFound) {
                        if (value.equals("0")) {
                            valFound = true;
                        }
                    }
                }

                if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM-PORT");
                    sel = new EnumOption.Selection(
                            "tracecontrol.medium.port",
                            "1",
                            selectionDisplayName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    if (!valFound) {
                        if (value.equals("0")) {
                            valFound = true;
                            value = "1".substring(0);
                            eOpt.assign(value);
                            cPropertyMap.put("tracecontrol.medium", value);
                            cMedium = Integer.parseInt(value);
                        } else if (value.equals("1")) {
                            valFound = true;
                        }
                    }
                }

                if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM-SPI");
                    sel = new EnumOption.Selection(
                            "tracecontrol.medium.spi",
                            "2",
                            selectionDisplayName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    if (!valFound) {
                        if (value.equals("0")) {
                            valFound = true;
                            value = "2".substring(0);
                            eOpt.assign(value);
                            cPropertyMap.put("tracecontrol.medium", value);
                            cMedium = Integer.parseInt(value);
                        } else if (value.equals("2")) {
                            valFound = true;
                        }
                    }
                }

                // The medium option is added after the fallback, so the value assigned above is
                // the one first shown.
                optList.add(eOpt);
                // add change of state handlers for the values in this option
                eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.medium.native", this));
                eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.medium.port", this));
                eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.medium.spi", this));
                cOptionMap.put("tracecontrol.medium", eOpt);

                // set up the parallel port selection
                if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) {
                    // The port selector is built only when the port resource is supported,
                    // matching the port entry of the medium option.
                    propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-PORT-SELECTION");
                    value = cPropertyMap.get("tracecontrol.portselect");
                    eOpt = new EnumOption(
                            "tracecontrol.portselect",
                            propertyDisplayName, "",
                            "0",
                            "0",
                            "",
                            true, false);
                    eOpt.suppressReset(true);

                    // Every entry's modifier uses the idref "tracecontrol.portselect", which
                    // matches no selection branch in handleOptionModifier, so a port change only
                    // triggers the non-internal section that re-reads the port value.
                    ArrayList<EnumOption.Selection> asel = getPortSelections();
                    // loop
                    int k = 0;
                    // Modifier keys are list positions 0, 1, 2 and so on, while the selection ids
                    // come from getPortSelections.
                    for (EnumOption.Selection s : asel) {
                        eOpt.addSelection(s);
                        eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.portselect", this));
                        k++;
                    }

                    optList.add(eOpt);
                    cOptionMap.put("tracecontrol.portselect", eOpt);
                }

                // set up the spi selection
                if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) {
                    // The SPI selector follows the same pattern; its idref matches no branch, so a
                    // change re-reads the SPI value.
                    propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SPI-SELECTION");
                    value = cPropertyMap.get("tracecontrol.spiselect");
                    eOpt = new EnumOption(
                            "tracecontrol.spiselect",
                            propertyDisplayName,
                            "",
                            "0",
                            "0",
                            "",
                            true, false);
                    eOpt.suppressReset(true);

                    // Two fixed entries, SPI1 with id "0" and SPI2 with id "1".
                    ArrayList<EnumOption.Selection> asel = getSPISelections();
                    // loop
                    int k = 0;
                    for (EnumOption.Selection s : asel) {
                        eOpt.addSelection(s);
                        eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.spiselect", this));
                        k++;
                    }
                    optList.add(eOpt);
                    cOptionMap.put("tracecontrol.spiselect", eOpt);
                }

            }

            // Add the ability to control the Profiling sample period
            // (we can turn this on if the SDM has timers (uses_timers))
            if (canDoProfiling && useTimers) {
                // The timer options are added when PC sampling support set both canDoProfiling and
                // useTimers.
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-TIMER-SELECTION");
                value = cPropertyMap.get("tracecontrol.timerselect");
                eOpt = new EnumOption(
                        "tracecontrol.timerselect",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.suppressReset(true);

                // get a list of available selections
                ArrayList<EnumOption.Selection> asel = getTimerSelections();
                // loop
                int k = 0;
                // Like the port selector, each entry routes to "tracecontrol.timerselect", which
                // matches no selection branch, so a change only re-reads the timer value in the
                // non-internal section.
                for (EnumOption.Selection s : asel) {
                    eOpt.addSelection(s);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.timerselect", this));
                    k++;
                }
                // set the description for the timer selection option
                setTimerWarningDescription(eOpt);
                // The warning text names the timer stored in the map when the option is built, as
                // computed by setTimerWarningDescription.
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.timerselect", eOpt);

                // add the timer priority selection button
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-TIMER-PRIORITY");
                // The priority list comes from getTimerPrioritySelections, which also rebuilds
                // cProfileTimerInterruptPriorityMap, and its modifiers route to an idref that
                // re-reads the value.
                value = cPropertyMap.get("tracecontrol.timerpriority");
                eOpt = new EnumOption(
                        "tracecontrol.timerpriority",
                        propertyDisplayName,
                        "",
                        "3",
                        "3",
                        "",
                        true, false);
                eOpt.suppressReset(true);

                // get a list of available selections
                asel = getTimerPrioritySelections();
                // loop
                k = 0;
                for (EnumOption.Selection s : asel) {
                    eOpt.addSelection(s);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.timerpriority", this));
                    k++;
                }
                // set the description for the timer priority option
                setTimerWarningDescription(eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.timerpriority",
                        eOpt);

                // add the collection interval button
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-INTERVAL");
                // The interval is free text checked by CollectionIntervalValidator;
                // handleOptionModifier parses it with the rounding parser and a default of 1.
                value = cPropertyMap.get("tracecontrol.collectioninterval");

                sOpt = new StringOption(
                        "tracecontrol.collectioninterval",
                        propertyDisplayName,
                        "",
                        "1",
                        "1",
                        "",
                        false,
                        false,
                        null,
                        false, new CollectionIntervalValidator(this));
                sOpt.suppressReset(true);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.collectioninterval", sOpt);

                // The four unit entries use ids "0" to "3", the codes calculateIntervalAndCount
                // reads.
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS");
                value = cPropertyMap.get("tracecontrol.collectionunits");
                // A null or empty stored value is replaced by "1", though the option below takes
                // its normal and reset value "1" from the literal.
                if (value == null) {
                    value = "1";
                } else if (value.length() == 0) {
                    value = "1";
                }
                eOpt = new EnumOption(
                        "tracecontrol.collectionunits",
                        propertyDisplayName,
                        "",
                        "1",
                        "1",
                        "",
                        true, false);
                eOpt.suppressReset(true);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-US");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.us", // String optionID,
                        "0", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-MS");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.ms", // String optionID,
                        "1", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-S");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.s", // String optionID,
                        "2", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-CYCLES");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.cyc", // String optionID,
                        "3", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                // set the description for the collection units option
                setTimerWarningDescription(eOpt);
                // Each unit id gets a modifier with its own idref, so unit changes reach the us,
                // ms, s and cyc handlers.
                optList.add(eOpt);
                // add the modifiers
                eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.collectionunits.us", this));
                eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.collectionunits.ms", this));
                eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.collectionunits.s", this));
                eOpt.addModifier("3", new OptionsModifier(null, "tracecontrol.collectionunits.cyc", this));
                cOptionMap.put("tracecontrol.collectionunits", eOpt);
            }

            // manage the power monitor
            if (powerMonitor) {
                // add select
                // ask for function level profiling in location/region
                cPdOnly = true;
                // Both capability flags restart false on each call, and only the symbol check
                // below sets cCanDoFLP.
                cCanDoFLP = false;
                cCanDoPCS = false;
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-SELECTION");
                value = cPropertyMap.get("tracecontrol.powermodule.select");

                // do we have symbols to check
                if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {
                    // see if we are able to check any project symbols
                    boolean needsym = false;
                    // The do/while(false) gives the catch a block to break out of. For a prebuilt
                    // project, needsym is cleared only when a symbol whose name contains the
                    // marker is found; other project types never set it, so they get the extra
                    // selection directly.
                    do {
                        // for a prebuilt project, look for the function level profiling marker symbol
                        if (gProjectType == EmbeddedMakeProjectConstants.ProjectType.PREBUILT) {
                            needsym = true;
                            SymbolViewProvider svp;
                            if ((svp = cAssembly.getLookup().lookup(SymbolViewProvider.class)) != null) {
                                try {
                                    // load the symbol table
                                    Iterator i = svp.getAllSymbols().iterator();
                                    while (i.hasNext()) {
                                        Symbol s = (Symbol) i.next();
                                        String sn = s.Name();
                                        if (sn.contains("HAS_FUNCTIONLEVELPROF_")) {
                                            needsym = false;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    break;
                                }
                            }
                        }
                    } while (false);
                    // Clearing cPdOnly adds the pdonpcchange entry to the select list, and
                    // cCanDoFLP adds the function entry to the PC select list.
                    if (needsym == false) {
                        cPdOnly = false;
                        cCanDoFLP = true;
                    }
                }

                // Without the function level profiling symbols only Power Data can be selected
                if (cPdOnly) {
                    // Without the extra selection the stored power module select is forced back to
                    // "0", the id of the pdo entry.
                    value = "0";
                    cPropertyMap.put("tracecontrol.powermodule.select", value);
                }

                eOpt = new EnumOption(
                        "tracecontrol.powermodule.select",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.suppressReset(true);

                // Modifier keys are list positions and idrefs come from each OptionListSelection,
                // so the pdo and pdonpcchange handlers in handleOptionModifier are reached.
                ArrayList<OptionListSelection> asel = getTargetPowerDataSelections(cPdOnly);
                // loop
                int k = 0;
                for (OptionListSelection s : asel) {
                    eOpt.addSelection(s.cSel);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                    k++;
                }

                // add the option
                setPowerMonitorDescriptionEnum(1, eOpt);
                // Codes 1, 2 and 4 passed to setPowerMonitorDescriptionEnum, 3 and 6 to the string
                // variant and 5 and 7 to the boolean variant choose the description keys.
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.powermodule.select", eOpt);

                // add region
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-REGION");
                value = cPropertyMap.get("tracecontrol.powermodule.region");
                eOpt = new EnumOption(
                        "tracecontrol.powermodule.region",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.suppressReset(true);

                // The region list has two fixed entries, target with id "0" and processor with id
                // "1"; their idrefs match no selection branch.
                asel = getTargetPowerRegionSelections();
                // loop
                k = 0;
                for (OptionListSelection s : asel) {
                    eOpt.addSelection(s.cSel);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                    k++;
                }

                setPowerMonitorDescriptionEnum(2, eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.powermodule.region", eOpt);

                // add interval
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-INTERVAL");
                value = cPropertyMap.get("tracecontrol.powermodule.interval");

                // The interval is free text checked by PowerMonitorIntervalValidator and parsed in
                // handleOptionModifier with the default "100".
                sOpt = new StringOption(
                        "tracecontrol.powermodule.interval",
                        propertyDisplayName,
                        "",
                        "100",
                        "100",
                        "",
                        false,
                        false,
                        null, false, new PowerMonitorIntervalValidator(this));
                sOpt.suppressReset(true);
                setPowerMonitorDescriptionString(3, sOpt);

                optList.add(sOpt);
                cOptionMap.put("tracecontrol.powermodule.interval", sOpt);

                // add the PC select
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-PC-SELECT");
                value = cPropertyMap.get("tracecontrol.powermodule.pc.select");
                eOpt = new EnumOption(
                        "tracecontrol.powermodule.pc.select",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.suppressReset(true);

                // Lists the function entry when cCanDoFLP; with an empty list the option still
                // exists but offers no selections.
                asel = getTargetPowerPCSelections(cCanDoFLP, cCanDoPCS);
                // loop
                k = 0;
                for (OptionListSelection s : asel) {
                    eOpt.addSelection(s.cSel);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                    k++;
                }

                setPowerMonitorDescriptionEnum(4, eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.powermodule.pc.select", eOpt);

                // add break selection
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-BREAK");
                value = cPropertyMap.get("tracecontrol.powermodule.break");

                // Break on and off reach the break.true and break.false handlers, which show or
                // hide the level option.
                bOpt = new BooleanOption(
                        "tracecontrol.powermodule.break",
                        propertyDisplayName,
                        "",
                        "false",
                        "false",
                        "false",
                        "true"
                );
                bOpt.suppressReset(true);
                setPowerMonitorDescriptionBoolean(5, bOpt);
                optList.add(bOpt);
                // add change of state handlers for the values in this option
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.powermodule.break.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.powermodule.break.true", this));
                cOptionMap.put("tracecontrol.powermodule.break", bOpt);

                // add break level
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-BREAK-LEVEL");
                value = cPropertyMap.get("tracecontrol.powermodule.break.level");

                sOpt = new StringOption(
                        "tracecontrol.powermodule.break.level",
                        propertyDisplayName,
                        "",
                        "500",
                        "500",
                        "",
                        false,
                        false,
                        null, false, new PowerMonitorLevelValidator(this));
                sOpt.suppressReset(true);
                setPowerMonitorDescriptionString(6, sOpt);

                optList.add(sOpt);
                cOptionMap.put("tracecontrol.powermodule.break.level", sOpt);

                // add filter
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-FILTER");
                value = cPropertyMap.get("tracecontrol.powermodule.filter");

                // The filter defaults to true in both normal and reset value, matching the map
                // default.
                bOpt = new BooleanOption(
                        "tracecontrol.powermodule.filter",
                        propertyDisplayName,
                        "",
                        "true",
                        "true",
                        "false",
                        "true"
                );
                bOpt.suppressReset(true);
                // Code 7 matches no case in setPowerMonitorDescriptionBoolean, so the filter
                // option keeps no description from it.
                setPowerMonitorDescriptionBoolean(7, bOpt);
                optList.add(bOpt);
                // add change of state handlers for the values in this option
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.powermodule.filter.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.powermodule.filter.true", this));
                cOptionMap.put("tracecontrol.powermodule.filter", bOpt);

            }

            // if we are using IFT2 encoding
            if (resourceIsIFT2) {
                // Control Stream FLP sub select button (for IFT2 encoding only)
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SUBSELECT-IFT2-FLP");
                // Added only for the IFT2 decode scheme; the function profile branch assigns "2"
                // or "0" to it and the value is checked by SubselectValidator.
                value = cPropertyMap.get("tracecontrol.subselect");
                sOpt = new StringOption(
                        "tracecontrol.subselect",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        false,
                        false,
                        null,
                        false,
                        new SubselectValidator(this)
                );
                sOpt.suppressReset(true);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.subselect", sOpt);
            }

        }   // end of if(canDoTrace)

        // The list order is the order options were added; an early return above yields a partial
        // or empty list.
        return optList;

    }
    
    /**
     * Maps codes 1, 2 and 4 to bundle descriptions and leaves the option untouched for other
     * codes; the string and boolean variants below cover 3, 6 and 5 the same way.
     */
    public void setPowerMonitorDescriptionEnum(int select, EnumOption eOpt)
    {
        String description = null;
        
        switch (select)
        {
            case 0x1:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-1-ORIGINAL");
                break;
            case 0x2:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-2");
                break;
            case 0x4:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-4");
                break;
            default:
                break;
        }
        
        if(description != null)
        {
            eOpt.setDesc(description);
        }
    }

    /**
     * Codes 3 and 6 are the interval and break level options getOptions passes in.
     */
    public void setPowerMonitorDescriptionString(int select, StringOption sOpt)
    {
        String description = null;

        switch (select)
        {
            case 0x3:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-3");
                break;
            case 0x6:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-6");
                break;
            default:
                break;
        }

        if(description != null)
        {
            sOpt.setDesc(description);
        }
    }

    /**
     * Code 5 is the break option; the filter option's code 7 falls to the default and gets no
     * description.
     */
    public void setPowerMonitorDescriptionBoolean(int select, BooleanOption bOpt)
    {
        String description = null;

        switch (select)
        {
            case 0x5:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-5");
                break;
            default:
                break;
        }

        if(description != null)
        {
            bOpt.setDesc(description);
        }
    }

    /**
     * Example: a stored timer select "2" names timer 3 in the warning, the same shift as
     * cProfileTimerSelectMap; a non-numeric stored value throws NumberFormatException from
     * parseInt.
     */
    public void setTimerWarningDescription(EnumOption eOpt)
    {
        String value = cPropertyMap.get("tracecontrol.timerselect");
        Integer tmrsel = Integer.parseInt(value) + 1;

        String ws = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }
    
    
    /**
     * Same warning built from a caller-supplied zero-based index, so 0 names timer 1.
     */
    public void setTimerWarningDescription(EnumOption eOpt, int timerSelect)
    {
        Integer tmrsel = timerSelect + 1;

        String ws = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }

    
    
    /**
     * True when the mediator reports support for (9, -1, 0) and the assembly's plugin board name
     * equals "POWERMODULE"; cAssembly must be set once the support check passes.
     */
    public boolean isPowerMonitorBoardSelected()
    {
        /* check for the Power Module */
        StreamingDataMediatorInterface sdmi = getSDM();
        if(sdmi != null)
        {
            StreamingDataCapabilities sdmCap = sdmi.getStreamingDataCapabilities();
            if(sdmCap != null)
            {
                if(sdmCap.isStreamResouceAndRequestSupported(9, -1, 0) == 2)
                {
                    String pboard = cAssembly.GetPluginBoardName();
                    if(pboard != null && pboard.equals("POWERMODULE"))
                    {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }


    /**
     * True when the device capabilities report stalling for (3, 6) or for (3, 9); the capability
     * objects are used without null checks once the mediator exists.
     */
    public boolean isStallOnBufferFullSupported()
    {
        /* check to see if either trace source supports stall on trace buffer full */
        StreamingDataMediatorInterface sdmi = getSDM();
        if(sdmi != null)
        {
            if(sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 6))
            {
                return true;
            }
            if(sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 9))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies recognized keys from the tool properties into the map, ignoring unknown keys and
     * empty values, then re-derives the fields through moveMapToVariables. A null Properties skips
     * the copy but still re-syncs.
     */
    public void setLocalRuntimeProperties(Properties properties) 
    {
        if (properties != null) 
        {
            Enumeration pEnum = properties.propertyNames();
            try {
                // The loop ends when nextElement throws NoSuchElementException; an empty
                // Properties throws on the first call, so nothing is copied.
                do 
                {
                    Object property = pEnum.nextElement();
                    if (property instanceof String) {
                        String propertyName = (String) property;
                        if (cPropertyMap.containsKey(propertyName)) {
                            String value = properties.getProperty(propertyName);
                            if(propertyName.equals("tracecontrol.etmtracesetupfiledbx"))
                            {
                            }

                            if(propertyName.equals("tracecontrol.etmtracesetupfile"))
                            {
                            }

                            if(propertyName.equals("tracecontrol.tracefile"))
                            {
                                String t = "null" + File.separatorChar; // a value starting with this marks an unset trace file
                                // Example: with '/' as separator, "null/defmplabxtrace.log"
                                // becomes null and is skipped below, keeping the map's current
                                // trace file.
                                if(value.startsWith(t))
                                {value = null;}
                            }

                            // we are saving this to test if trace was enabled for the timeStamp or data summary option check
                            if(propertyName.equals("tracecontrol.include.timestamp"))
                            {
                                // Recorded before the empty-value check, so the remembered choice
                                // follows the stored property even when the map keeps its previous
                                // value.
                                cLastTraceTimeStampOrSummaryDataSelect = value.substring(0);
                            }                            
                            
                            // Empty or null values never replace a map entry, so defaults survive
                            // blank tool properties.
                            if ((value != null) && !value.isEmpty()) 
                            {
                                cPropertyMap.put(propertyName, value);
                            }
                        }
                    }
                } while (true);
            } catch (NoSuchElementException eb) {
                // end of the property names
            }
        }
        moveMapToVariables();  // Sync the GUI with the loaded values
        
    }
 // eof setLocalRuntimeProperties(Properties properties) 

    public void initEngage(Assembly assembly) 
    {
        // Binds the assembly, resets the trace file key to the bare default name, overlays the
        // tool properties, then makes two triggered calls so the mediator receives the full
        // configuration and the resolved trace file path.
        cAssembly = assembly;

        // save the assembly path away
        String path = cAssembly.GetDirectory();
        // A missing or empty assembly directory falls back to the user home directory.
        if((path == null) || path.isEmpty())
        {   // if null or "" then use home
            path = System.getProperty("user.home");
        }
        
        String fileName = path + File.separatorChar + "defmplabxtrace.log";
        fileName = "defmplabxtrace.log"; // just a file name, no path
        cPropertyMap.put("tracecontrol.tracefile", fileName);
        
        // Tool properties are applied after the trace file reset, so a stored trace file name
        // replaces the default.
        Properties p = cAssembly.GetToolProperties();
        setLocalRuntimeProperties(p);

        // Neither idref matches a selection branch, so each triggered call recommits the current
        // fields, resubmits the request for cTraceSelect and pushes the trace file name to the
        // mediator.
        handleOptionModifier("tracecontrol.select", true, false);                
        handleOptionModifier("tracecontrol.tracefile", true, false);                
        
    }

 // eof initEngage(Assembly assembly) 
    
    
    public boolean doesPathExist(String pathAndName)
    {
        // Checks the directory part: the text before the last '/' or, when there is none, the last
        // '\\'. A name without either separator counts as existing. Example: "C:\\logs\\t.log"
        // checks "C:\\logs".
        boolean result = true;
        int si = pathAndName.lastIndexOf("/");
        if(si == -1)
        {
            si = pathAndName.lastIndexOf("\\");
        }
        
        if(si != -1)
        {
            String tfp = pathAndName.substring(0, si);
            File f = new File(tfp);
            if(f.exists() == false)
            {   // bad path
                result = false;
            }
        }
        return(result);
    }





    /**
     * 0 gives the port list and 1 the SPI list; any other value returns null.
     */
    public List<EnumOption.Selection> getSelections(int select) {
        
        if(select == 0x0)
        {
            return getPortSelections();
        }
        else if(select == 0x1)
        {
            return getSPISelections();
        }
        
        return null;
        
    }
    
    
    /**
     * Clearing cSDM makes the next getSDM look the mediator up in the new assembly's lookup.
     */
    public void setAssembly(Assembly assembly) {
        cAssembly = assembly;
        cSDM = null;    // lazy find paradigm
    }


    /**
     * Lazy lookup; a result that is not a DefStreamingDataMediator fails the cast with
     * ClassCastException, which the catch turns into null, and a null result is looked up again on
     * the next call.
     */
    private StreamingDataMediatorInterface getSDM() 
    {
        if (cSDM == null) 
        {
            try {
                if (cAssembly != null) 
                {
                    cSDM = (DefStreamingDataMediator) cAssembly.getLookup().lookup(StreamingDataMediatorInterface.class);
                }
            } catch (Exception e) {
                cSDM = null;
            }
        }
        return (cSDM);
    }
    

    /**
     * Offers timers when GetCompiler returns one of the two names tested: counts peripherals whose
     * name starts with "Timer ", clamps the count to 1..9, and lists each n whose TnCON register
     * exists with id n-1 and label n, rebuilding cProfileTimerSelectMap to match. Other compilers
     * or a null assembly get an empty list and leave the map as it was.
     */
    private ArrayList<EnumOption.Selection> getTimerSelections() {
        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        if (cAssembly == null) {
            return selectionList;
        }

        String cn = cAssembly.GetCompiler();
        if(cn.equals("C30") || cn.equals("XC16"))
        {
            // count the timer peripherals of the device
            int numberOfTimers = 0;
            
            try
            {
                // A lookup failure is swallowed, leaving the count at 0 and therefore at the
                // fallback of one timer below.
                PeripheralsAndSFRs pasi = cAssembly.getLookup().lookup(PeripheralsAndSFRs.class);
                if(pasi != null) {
                    ArrayList<PeripheralsAndSFRs.PerAndSFRs> pas = pasi.getPeripheralsAndSFRs();
                    if (pas != null) {
                        for (PeripheralsAndSFRs.PerAndSFRs p : pas) {
                            if (p.getPeripheralName().startsWith("Timer ")) {
                                numberOfTimers++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // we need PeripheralsAndSFRs.class registered in netbeans
            }
            
            if((numberOfTimers == 0))
            {
                numberOfTimers = 1; // fall back to a single timer
            }
            
            if(numberOfTimers > 9)
            {
                numberOfTimers = 9;
            }
            
            // The map is cleared before the loop, so after this call it holds only timers whose
            // control register exists.
            cProfileTimerSelectMap.clear();
            
            for(int c = 0; c < numberOfTimers; c ++)
            {   
                // need to check to see if this timer exists
                String tcon = "T" + (c+1) + "CON";
                // Example: with 3 timers counted and no T2CON register, the list has labels "1"
                // and "3" with ids "0" and "2", and the map holds 0→1 and 2→3.
                boolean hasThisTimer = hasSFR(tcon);
                if(hasThisTimer)
                {
                    String p1 = "tracecontrol.timerselect." + (c+1);
                    String p2 = "" + c;
                    String p3 = "" + (c+1);
                    EnumOption.Selection s = new EnumOption.Selection(p1, p2, p3, null);
                    selectionList.add(s);
                    cProfileTimerSelectMap.put(c, c+1); // zero-based to 1 based conversion
                }
            }
        }
        
        return(selectionList);
    }
    
    
    
    /**
     * pdo with id "0" is listed on every call; pdonpcchange with id "1" is added unless pdOnly.
     */
    private ArrayList<OptionListSelection> getTargetPowerDataSelections(boolean pdOnly)
    {        
        ArrayList<OptionListSelection> selectionList = new ArrayList<OptionListSelection>();
        
        String name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-SELECTION-PDO");
        EnumOption.Selection s = new EnumOption.Selection("tracecontrol.powermodule.pdo", "0", name, null);
        OptionListSelection ols = new OptionListSelection(s, "tracecontrol.powermodule.pdo");
        selectionList.add(ols);
        
        if(!pdOnly)
        {
            name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-SELECTION-PDONPCCHANGE");
            s = new EnumOption.Selection("tracecontrol.powermodule.pdonpcchange", "1", name, null);
            ols = new OptionListSelection(s, "tracecontrol.powermodule.pdonpcchange");
            selectionList.add(ols);
        }
        
        return(selectionList);
    }
    
    /**
     * Returns the function entry with id "0" when canDoFLP, otherwise an empty list.
     */
    private ArrayList<OptionListSelection> getTargetPowerPCSelections(boolean canDoFLP, boolean canDoPCS)
    {
        ArrayList<OptionListSelection> selectionList = new ArrayList<OptionListSelection>();

        if(canDoFLP)
        {
            String name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-PC-SELECT-FUNCTION");
            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.powermodule.pc.select.function", "0", name, null);
            OptionListSelection ols = new OptionListSelection(s, "tracecontrol.powermodule.pc.select.function");
            selectionList.add(ols);
        }
        
        return(selectionList);
    }

    /**
     * Two fixed entries, target with id "0" and processor with id "1".
     */
    private ArrayList<OptionListSelection> getTargetPowerRegionSelections()
    {
        ArrayList<OptionListSelection> selectionList = new ArrayList<OptionListSelection>();
        
        String name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-REGION-TARGET");
        EnumOption.Selection s = new EnumOption.Selection("tracecontrol.powermodule.region.target", "0", name, null);
        OptionListSelection ols = new OptionListSelection(s, "tracecontrol.powermodule.region.target");
        selectionList.add(ols);

        name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-REGION-PROCESSOR");
        s = new EnumOption.Selection("tracecontrol.powermodule.region.processor", "1", name, null);
        ols = new OptionListSelection(s, "tracecontrol.powermodule.region.processor");
        selectionList.add(ols);        
        
        return(selectionList);
    }
    
    
    
    
    
    /**
     * Linear scan of the device's SFRs for an exact, case-sensitive name match, so "T1CON" matches
     * an SFR named exactly that; cAssembly and its device must be present.
     */
    boolean hasSFR(String sfrName)
    {
        xPIC xpic = cAssembly.GetDevice();

        for (java.util.Map.Entry<Long, SFR> entry : xpic.getRegisterMap().getSFRsByBaseAddress().entrySet()) {
            SFR sfr = entry.getValue();
            if (sfr.getName().equals(sfrName)) {
                return (true);
            }
        }
        
        return(false);
    }
    
    
    /**
     * For the two compiler names tested, lists priorities 1 to 6 with ids "0" to "5" and rebuilds
     * the priority map to the same 0→1 through 5→6 mapping; other compilers get an empty list and
     * leave the map as it was.
     */
    private ArrayList<EnumOption.Selection> getTimerPrioritySelections()
    {        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        
        if (cAssembly == null) {
            return selectionList;
        }
        
        String cn = cAssembly.GetCompiler();
        if(cn.equals("C30") || cn.equals("XC16"))
        {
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
        
        return(selectionList);
    }
    
    
    
    /**
     * Two fixed port lists chosen by compiler name; ids are the stored port codes, not list
     * positions, and in the second list they skip values (0, 2, 3, 5, 6, 7, 9, 10). Other
     * compilers get an empty list.
     */
    private ArrayList<EnumOption.Selection> getPortSelections()
    {
        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        if (cAssembly == null) {
            return selectionList;
        }
        String cn = cAssembly.GetCompiler();
        if(
                (cn.equals("C30") || cn.equals("XC16"))
           )
        {            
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
        else if(cn.equals("C18") || cn.equals("XC8"))
        {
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
   
    
    /**
     * Two fixed SPI entries, independent of compiler or device.
     */
    private ArrayList<EnumOption.Selection> getSPISelections()
    {
        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        
        EnumOption.Selection s = new EnumOption.Selection("tracecontrol.instrumentedtrace.spi1", "0", "SPI1", null);
        selectionList.add(s);
        
        s = new EnumOption.Selection("tracecontrol.instrumentedtrace.spi2", "1", "SPI2", null);
        selectionList.add(s);
        
        return(selectionList);
    }

   
    
    
    /**
     * Public entry to the private postMessage, for callers outside this class.
     */
    public void PostMessage(String message, Color messageColor) {
        postMessage(message, messageColor);
    }


    /**
     * Queues a blank message with the fourth Message flag true on the Swing event thread; the
     * message mediator is looked up once and cached, and with none registered nothing is shown.
     */
    private void clearMessages() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (cMessageMed == null) {
                    cMessageMed = Lookup.getDefault().
                            lookup(MessageMediator.class);
                }
                if (cMessageMed != null) {
                    cMessageMed.handleMessage(new Message(" ",
                            "Trace/Profiling",
                            Color.BLACK, true, false), 5);
                }
            }
        });
    }

    /**
     * Queues the message on the Swing event thread under the "Trace/Profiling" heading, so it can
     * be called from any thread; the mediator lookup is cached in cMessageMed.
     */
    private void postMessage(final String message, final Color messageColor) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (cMessageMed == null) {
                    cMessageMed = Lookup.getDefault().
                            lookup(MessageMediator.class);
                }
                if (cMessageMed != null) {
                    cMessageMed.handleMessage(new Message(message,
                                    "Trace/Profiling",
                                    messageColor, false, false),
                            5);
                }
            }
        });
    }
 // eof postMessage(final String message, final Color messageColor)
    
    public String GetBundleLabel(int index)
    {
        // Public entry to the private getBundleLabel.
        return(getBundleLabel(index));
    }

    
    /**
     * Keys are "ERROR-LABEL-" plus the index, so 16 reads "ERROR-LABEL-16"; a missing key makes
     * the bundle throw MissingResourceException.
     */
    private String getBundleLabel(int index)
    {
        String str = "ERROR-LABEL-" + Integer.toString(index);
        str = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(str);
        return(str.substring(0));
    }
    

    /**
     * Parses as a double and rounds up to the next whole number, acting as a ceiling: "2.1" gives
     * 3, "4" gives 4 and "-2.5" gives -2. Text Double.parseDouble rejects, including null, gives
     * 1.
     */
    public static int GetIntFromString(String src)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = 1.0;
        }
        
        // round up to the next whole number
        int i = (int) d;
        // The cast truncates toward zero, so only a positive fraction leaves d above i and adds
        // one; a negative fraction is already rounded up by the cast.
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }

    /**
     * Same rounding with a caller-supplied fallback, which is also rounded up, so a default of 1.5
     * gives 2.
     */
    public static int GetIntFromString(String src, double defaultValue)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = defaultValue;
        }
        
        int i = (int) d;
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }
    
    /**
     * Long version of the rounding parser, used for file and buffer sizes; unparsable text gives
     * 1.
     */
    public static long GetLongFromString(String src)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = 1.0;
        }
        
        long i = (long) d;
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }

    /**
     * Long version with a caller-supplied fallback, so handleOptionModifier can fall back to
     * 546000 or 10000000.
     */
    public static long GetLongFromString(String src, double defaultValue)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = defaultValue;
        }
        
        long i = (long) d;
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }

    /*
    * if the value is not a valid double, Double.MAX_VALUE is returned
    */
    public static Double getDoubleFromString(String src)
    {
        // The boxed result is never null, since a parse failure yields Double.MAX_VALUE.
        double retVal;
        
        try
        {
            retVal = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            retVal = Double.MAX_VALUE;
        }
        
        return(retVal);
    }
    
    /**
     * True if the name contains the platform separator or a ':'. Example: with '\\' as separator,
     * "logs\\t.log" and "C:t.log" have path info and "t.log" does not.
     */
    public boolean containsPathInfo(String fileName)
    {
        boolean result = false;
        String fs = "" + File.separatorChar;
        
        if((fileName.contains(fs) == true) || (fileName.contains(":") == true))
        {
            result = true;
        }
        
        return(result);
    }

    /**
     * Counts the ".." occurrences in src, then walks ref from its end past that many separators
     * and returns the part before the last one passed. Example: ref "/home/u/proj" with src
     * "../../out/t.log" gives "/home"; callers append the text after the last ".." ("/out/t.log")
     * to get "/home/out/t.log".
     */
    public String trackBackPath(String ref, String src)
    {
        String fs = "" + File.separatorChar;
        String tbp = "";
        int ni = 0;
        int i = 0;
        
        while(    (i = src.indexOf("..", i)) != -1)
        {
            i += 2;
            ni++;
        }
        
        // now we have the number of iterations for first index of in ref
        int m = ref.length() - 1;
        // With no ".." the whole ref is returned; with more ".." than separators m ends at -1 and
        // the empty string is returned.
        i = 0;
        while((m >= 0) && (i < ni))
        {
            if(ref.substring(m, m+1).equals(fs))
            {
                i++;
            }
            m--;
        }
        
        // we should have the index for chopping the ref string
        tbp = ref.substring(0, m+1);        
        
        // The result has no trailing separator, which suits the callers because the text they
        // append after ".." starts with one.
        return(tbp);
    }

    /**
     * Normalizes both slash kinds to the platform separator, then resolves the name. With a
     * project path, empty or default-home names, ".." names and bare names resolve against it;
     * otherwise the assembly directory is used the same way. Names carrying other path info are
     * used as given.
     */
    public String setTraceFilePath(String incomingFileName)
    {
        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        // The default-home name is recognized so that a name stored before a project existed moves
        // to the project or assembly directory.
        String tempName = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
        boolean useProject = false;
        if (gProjectPath != null)
        {
            // Example: gProjectPath "/p" with the default-home name stores "/p/defmplabxtrace.log"
            // as the file name; with the bare name "t.log" it returns "/p/t.log" but keeps "t.log"
            // as the stored name.
            if ((fileName == null) || (fileName.isEmpty()) || (fileName.equals(tempName)))
            {
                fileName = gProjectPath + File.separatorChar + "defmplabxtrace.log";
                fullyQualified = fileName.substring(0);
                useProject = true;
            }
            else if (fileName.contains(".."))
            {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d + 2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
                useProject = true;
            }
            else if (!(containsPathInfo(fileName))) {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
                useProject = true;
            }
        }
        // The assembly directory is used when no project rule applied; for a default or empty name
        // with no assembly directory the input name is returned unchanged.
        if( (cAssembly != null) && (!useProject))
        {
            String assemblyPath = cAssembly.GetDirectory();
            if ((fileName == null) || (fileName.isEmpty()) || (fileName.equals(tempName)))
            {
                if ((assemblyPath != null) && (!assemblyPath.isEmpty()))
                {
                    fileName = "defmplabxtrace.log";
                    fullyQualified = assemblyPath + File.separatorChar + "defmplabxtrace.log";
                }
            }
            else if(fileName.contains("..")) {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(assemblyPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = assemblyPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        // The stored name, not the resolved path, goes into the map and cTraceFile, so later
        // resolutions start again from the same relative name.
        cPropertyMap.put("tracecontrol.tracefile", fileName);
        cTraceFile = fileName.substring(0);

        // Warn project is used and file doesn't exist
        if (gProjectPath != null)
        {
            // The warning checks the resolved path's directory through doesPathExist and is posted
            // only when a project path is set.
            if (!doesPathExist(fullyQualified) )
            {
                postMessage(getBundleLabel(18)+"\n", Color.BLUE);
                postMessage((getBundleLabel(21) + " " + cTraceFile+"\n"), Color.BLACK);
                postMessage((getBundleLabel(20) + " " + fullyQualified + "\n"), Color.BLACK);
                postMessage((getBundleLabel(19)+ "\n"), Color.BLUE);
                postMessage(getBundleLabel(26) + "\n", Color.BLUE);
            }
        }
        // The returned full path is what the commit in handleOptionModifier passes to the
        // mediator.
        return fullyQualified;
    }

    /**
     * Resolves like getETMSetupFileFQPath, then stores the resolved path in the map,
     * cETMSetupFileAbs and the absolute-path option, and the incoming name under the entered-name
     * key and cETMSetupFile. Unlike the trace file, an empty name resolves to an empty path and is
     * not replaced by a default, and the assembly directory is used only when no project path is
     * set.
     */
    public String setETMSetupFilePath(String incomingFileName) {

        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        String tempName = System.getProperty("user.home") + File.separatorChar + "defetmsetup.ini";

        if (gProjectPath != null)
        {
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                fileName = gProjectPath + File.separatorChar + "defetmsetup.ini";
                fullyQualified = fileName.substring(0);
            }
            else if(fileName.isEmpty()) {
                // An empty name gives an empty path, which skips the missing-file warning below.
                fullyQualified = "";
            }
            else if (fileName.contains(".."))
            {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d + 2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        else
            if( cAssembly != null)
            {
            // The assembly rules apply only when gProjectPath is null, so a project path takes
            // priority even for names it does not resolve.
            String assemblyPath = cAssembly.GetDirectory();
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                if ((assemblyPath != null) && (!assemblyPath.isEmpty()))
                {
                    fileName = "defetmsetup.ini";
                    fullyQualified = assemblyPath + File.separatorChar + "defetmsetup.ini";
                }            
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if(fileName.contains("..")) {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(assemblyPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = assemblyPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        // Writing the absolute path to the option as well as the map keeps the hidden option in
        // step with the field.
        cPropertyMap.put("tracecontrol.etmtracesetupfile", fullyQualified);
        cETMSetupFileAbs = fullyQualified.substring(0);
        Option opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
        if (opt != null) {
            opt.assign(cETMSetupFileAbs);
        }
        // The entered-name key keeps the normalized incoming name, not the default-file
        // substitution made above.
        cPropertyMap.put("tracecontrol.etmtracesetupfiledbx", incomingFileName);
        cETMSetupFile = incomingFileName.substring(0);
        // Warn project is used and file doesn't exist
        if (gProjectPath != null)
        {
            File etmSetupFile = new File(fullyQualified);
            // The warning is skipped for an empty path and posted only with a project path set.
            if ((!etmSetupFile.exists())&&(!fullyQualified.isEmpty()) )
            {
                postMessage(getBundleLabel(27) + "\n", Color.BLUE);
                postMessage((getBundleLabel(20) + " " + fullyQualified + "\n"), Color.BLACK);
            }
        }
        return fullyQualified;
    }

    /**
     * Same resolution rules as setETMSetupFilePath with no side effects, so handleOptionModifier
     * can stage an absolute path without touching the map or options. A name holding a separator
     * but no ".." is returned unchanged after slash conversion.
     */
    public String getETMSetupFileFQPath(String incomingFileName) {

        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        String tempName = System.getProperty("user.home") + File.separatorChar + "defetmsetup.ini";

        if (gProjectPath != null)
        {
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                fileName = gProjectPath + File.separatorChar + "defetmsetup.ini";
                fullyQualified = fileName.substring(0);
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if (fileName.contains(".."))
            {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d + 2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        else
            if( cAssembly != null)
            {
            String assemblyPath = cAssembly.GetDirectory();
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                if ((assemblyPath != null) && (!assemblyPath.isEmpty()))
                {
                    fileName = "defetmsetup.ini";
                    fullyQualified = assemblyPath + File.separatorChar + "defetmsetup.ini";
                }
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if(fileName.contains("..")) {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(assemblyPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = assemblyPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        return fullyQualified;
    }

    /**
     * Normalizes separators, then makes three triggered calls that recommit the current fields.
     * Only the second idref matches a selection branch, the one that re-resolves the entered ETM
     * setup file name against the new project path. projectPath must be non-null, since
     * substring(0) throws otherwise.
     */
    public void setProjectPath(String projectPath)
    {
        gProjectPath = projectPath.substring(0);
        gProjectPath = gProjectPath.replace('/', File.separatorChar);
        gProjectPath = gProjectPath.replace('\\', File.separatorChar);
        handleOptionModifier("tracecontrol.tracefile", true, false);
        handleOptionModifier("tracecontrol.etmtracesetupfiledbx", true, false);
        handleOptionModifier("tracecontrol.etmtracesetupfile", true, false);
    }

    /**
     * Read by getOptions for the symbol scan decision, so it must be set before getOptions runs.
     */
    public void setProjectType(EmbeddedMakeProjectConstants.ProjectType projectType)
    {
        gProjectType = projectType;
    }

    /**
     * On a non-integer option value it returns defValue parsed and writes defValue back into the
     * option, so the option shows the default; defValue must itself be an integer string or the
     * fallback throws. Example: "12.5" for the interval gives 100 with default "100".
     */
    public int verifyAndParseIntString(Option opt, String defValue) {
        int v;
        try {
            String s = opt.getValueAsString();
            v = Integer.parseInt(s);

        }
        catch (Exception e) {
            v = Integer.parseInt(defValue);
            opt.assign(defValue);
        }
        return v;
    }
    /**
     * String form without write-back; used by moveMapToVariables, where no option exists yet.
     */
    public int verifyAndParseIntString(String s, int defValue) {
        int v;
        try {
            v = Integer.parseInt(s);

        }
        catch (Exception e) {
            v = defValue;
        }
        return v;
    }

    /**
     * Long counterpart of the option version, with the same write-back of defValue on a parse
     * failure.
     */
    public long verifyAndParseLongString(Option opt, String defValue) {
        long v;
        try {
            String s = opt.getValueAsString();
            v = Long.parseLong(s);

        }
        catch (Exception e) {
            v = Long.parseLong(defValue);
            opt.assign(defValue);
        }
        return v;
    }

    /**
     * Long counterpart of the string version, returning defValue on a parse failure.
     */
    public long verifyAndParseLongString(String s, long defValue) {
        long v;
        try {
            v = Long.parseLong(s);

        }
        catch (Exception e) {
            v = defValue;
        }
        return v;
    }

    /**
     * Converts the collection interval into timer ticks: scales by the unit to seconds, multiplies
     * by the instruction rate from the tool properties, clamps to at least 1, and splits values
     * above 65535 into equal periods counted by cTimerLoopCount. Unit 3 keeps the interval as a
     * cycle count and skips the property lookup.
     */
    public void calculateIntervalAndCount() {
        double interval = cProfileCollectionInterval;
        switch (cProfileCollectionUnits) {
            case 0:
                interval *= 1e-6;
                break;
            case 1:
                interval *= 1e-3;
                break;
            case 2:
                interval *= 1.0;
                break;
        }
        // Reset before the conversion so that a unit 3 interval, or one that fits in 65535 ticks,
        // uses a single period.
        cTimerLoopCount = 1;
        if (cProfileCollectionUnits != 3) {
            double mips;
            Properties p = cAssembly.GetToolProperties();
            Enumeration pEnum = p.propertyNames();
            // The rate defaults to 10e6 with multiplier 1; hwtoolclock.instructionspeed replaces
            // the rate and hwtoolclock.units picks the multiplier, 1e6 for "mips" and 1000 for any
            // other text.
            mips = 10e6;
            double multiplier = 1.0;
            try {
                // walk the tool properties until the enumeration is exhausted
                while (true) {
                    Object property = pEnum.nextElement();
                    if (property instanceof String) {
                        String propertyName = (String) property;
                        if (propertyName.equals("hwtoolclock.instructionspeed")) {
                            String value = p.getProperty(propertyName);
                            mips = Double.parseDouble(value);
                        }
                        if (propertyName.equals("hwtoolclock.units")) {
                            String value = p.getProperty(propertyName);
                            if (value.equals("mips")) {
                                multiplier = 1e6;
                            } else {
                                multiplier = 1000;
                            }
                        }
                    }
                }
            }
            catch (NoSuchElementException e) {
                // The arithmetic runs in the NoSuchElementException handler, which the enumeration
                // throws once exhausted, so it happens after the rate and multiplier have been
                // read.
                mips = mips * multiplier;
                interval = interval * mips;
                if (interval < 1.0) {
                    interval = 1.0;
                }
                else if (interval > 65535.0) {
                    // need the timer loopcount
                    double d = interval / 65535.0;
                    // Example: 10 ms at speed "70" with units "mips" gives 0.01 × 70e6 = 700000
                    // ticks; 700000 / 65535 ≈ 10.68, so m = 11 periods of about 63636 ticks and
                    // cTimerLoopCount = 11.
                    int m = 1 + (int) d;
                    interval = interval / m;
                    cTimerLoopCount = m;
                }
            }
        }
        // The cast drops the fraction, so 63636.36 becomes 63636 before the odd adjustment below.
        cTimerInterval = (int) interval;
        // Even tick counts above 1 are decremented, so 63636 becomes 63635 and 2 becomes 1, while
        // 1 stays 1.
        if (( (cTimerInterval & 1) == 0 ) && (cTimerInterval > 1) ) {
            cTimerInterval--;
        }
    }
}
