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

public class GetTraceOptions {
    private static final String SDC_BUNDLE = "com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle"; 
    // internal map to keep track of the properties.
    private Map<String, String> cPropertyMap;

    private Assembly cAssembly = null;
    private OptionValueMap cOvm = null;

    private StreamingDataMediatorInterface cSDM;

    public int cTraceSelect; // local value for tracecontrol.select
    public int cTraceSubselect; // local value for tracecontrol.subselect

    public int cITMBaudeRate;
    public String cITMBaudRate2; // local value for tracecontrol.itm.baudrate2
    public String cETMSetupFile; // local value for tracecontrol.etmtracesetupfiledbx
    public String cETMSetupFileAbs; // local value for tracecontrol.etmtracesetupfile

    public String cTraceFile; // local value for tracecontrol.tracefile
    public long cTraceFileMaxSize; // local value for tracecontrol.tracefilemax
    public long cTraceBufferMaxSize; // local value for tracecontrol.tracebufmax
    public boolean cTraceResetOnRun; // local value for tracecontrol.traceresetonrun
    public int cTraceTimeStampReset;

    protected boolean cStallOnTraceBufferFull;
    protected boolean cLastStallOnTraceBufferFull;

    public TraceRequest cTraceRequest;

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
    public WrapGenericDataRequest cPowerModuleDO;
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
    public StreamingDataEnums.eSDStream cCurrentStream;
    public StreamingDataEnums.eSDResource cCurrentResource;
    public StreamingDataEnums.eSDTraceSubselect cCurrentTraceSubselect;
    private WrapPCSamplingData cPCSamplingDO;
    private WrapFunctionLevelProfilingData cFuncLevelProfDO;

    public int     cProfileTimerSelect;
    private int    cProfileCollectionRate;
    public int     cProfileTimerInterruptPriority;

    public Map<Integer,Integer>     cProfileTimerSelectMap;
    private Map<Integer,Integer>     cProfileCollectionRateMap;
    public Map<Integer,Integer>     cProfileTimerInterruptPriorityMap;

    protected int cProfileCollectionInterval;
    protected int cProfileCollectionUnits;

    public String cTraceTimeStampOrSummaryDataSelect;

    protected String cLastTraceTimeStampOrSummaryDataSelect;

    // hash table to store Options
    public Map<String,Option> cOptionMap;

    private MessageMediator cMessageMed;

    private boolean cTraceDebug;
    private boolean cTraceDebugUsingSimulator;
    public int cTimerInterval;
    public int   cTimerLoopCount;
    EmbeddedMakeProjectConstants.ProjectType gProjectType;
    String gProjectPath;
    public boolean cErrorOccurred;

    /**
     * Field defaults are set first, then initializeMap() and moveMapToVariables() run, so every
     * field the map covers ends up with the map's default rather than the value assigned here.
     * gProjectPath is still null at that point, so the default trace file is placed under the user
     * home directory.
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
        cPowerModuleInterval = 100;
        cPowerModulePCSelect = 0;
        cPowerModuleBreak = false;
        cPowerModuleBreakLevel = 500;
        cPowerModuleFilter = true;
        cOptionMap = new HashMap<String,Option>();
        cMessageMed = null;
        cTraceDebug = false;
        cTraceDebugUsingSimulator = false;
        cTraceRequest = null;
        cTimerInterval = 50;
        cTimerLoopCount = 1;

        cPowerModulePCSelect = 0;
        // The key is the zero-based choice index and the value is one higher: index 0 maps to 1
        // and index 4 maps to 5.
        cProfileTimerSelectMap = new HashMap<Integer,Integer>();
        //key is profileTimer index (0,...) and value is number [1,N]
        cProfileTimerSelectMap.put(0, 1);
        cProfileTimerSelectMap.put(1, 2);
        cProfileTimerSelectMap.put(2, 3);
        cProfileTimerSelectMap.put(3, 4);
        cProfileTimerSelectMap.put(4, 5);


        // Same scheme as the timer map: index 0 maps to priority 1 and index 5 maps to 6.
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
        // All three collection rate choices currently map to 5000.
        cProfileCollectionRateMap = new HashMap<Integer,Integer>();
        cProfileCollectionRateMap.put(0, 5000);
        cProfileCollectionRateMap.put(1, 5000);
        cProfileCollectionRateMap.put(2, 5000);

        cCanDoFLP = false;
        cCanDoPCS = false;

        cPdOnly = true;
        cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
        cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;
        cCurrentTraceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE;

        cTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
        // Starts equal to the current select, so nothing differs from the last value until the
        // select changes.
        cLastTraceTimeStampOrSummaryDataSelect = cTraceTimeStampOrSummaryDataSelect.substring(0);

        cStallOnTraceBufferFull = true;
        cLastStallOnTraceBufferFull = true;

        gProjectType = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
        gProjectPath = null;
        cErrorOccurred = false;

        // change map and variables
        initializeMap();
        moveMapToVariables();
    }

    /**
     * Replaces the whole property map with defaults. Every key read by moveMapToVariables() must
     * be put here. A missing key makes get() return null, and the later parse or equals call then
     * throws.
     */
    public final void initializeMap() {
        cPropertyMap = new HashMap<String, String>();

        cPropertyMap.put("tracecontrol.select", "0");
        cPropertyMap.put("tracecontrol.subselect", "0");
        String fileName;
        // Use path names when project is available
        if (gProjectPath == null) { // default it to user home
            fileName = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
            String setupFileName = System.getProperty("user.home") + File.separatorChar + "defetmsetup.ini";
        } else {
            fileName = gProjectPath + File.separatorChar + "defmplabxtrace.log";
            String setupFileName = gProjectPath + File.separatorChar + "defetmsetup.ini";
        }
        cPropertyMap.put("tracecontrol.tracefile", fileName);

        cPropertyMap.put("tracecontrol.etmtracesetupfiledbx",  "");
        cPropertyMap.put("tracecontrol.etmtracesetupfile",  "");

        cPropertyMap.put("tracecontrol.tracefilemax", "50000000");
        cPropertyMap.put("tracecontrol.tracebufmax", "5460000");
        cPropertyMap.put("tracecontrol.traceresetonrun", "false");
        cPropertyMap.put("tracecontrol.disablemacros", "false");
        cPropertyMap.put("tracecontrol.medium", "0");
        cPropertyMap.put("tracecontrol.portselect", "0");
        cPropertyMap.put("tracecontrol.spiselect", "0");
        cPropertyMap.put("tracecontrol.itm.baudrate2", "1 MHz");
        cPropertyMap.put("tracecontrol.timerselect", "0");
        cPropertyMap.put("tracecontrol.collectioninterval", "1");
        cPropertyMap.put("tracecontrol.collectionunits", "1");
        // The timer priority default is stored as the value 3 itself, not as an index into
        // cProfileTimerInterruptPriorityMap.
        cPropertyMap.put("tracecontrol.timerpriority", "3");

        cPropertyMap.put("tracecontrol.collectionrate", "0");

        cPropertyMap.put("tracecontrol.powermodule.select", "0");
        cPropertyMap.put("tracecontrol.powermodule.region", "0");
        cPropertyMap.put("tracecontrol.powermodule.interval", "100");
        cPropertyMap.put("tracecontrol.powermodule.pc.select", "0");
        cPropertyMap.put("tracecontrol.powermodule.break", "false"); //true, false
        cPropertyMap.put("tracecontrol.powermodule.break.level", "500");
        cPropertyMap.put("tracecontrol.powermodule.filter", "true"); //true, false
       // The default is the select name, matching the constructor's initial
       // cTraceTimeStampOrSummaryDataSelect.
       cPropertyMap.put("tracecontrol.include.timestamp", "timestampenabled");
        cPropertyMap.put("tracecontrol.timestamp", "2");

        // The map default is "false" while the constructor sets the field to true beforehand.
        // moveMapToVariables() overwrites the field, so after construction cStallOnTraceBufferFull
        // is false. cLastStallOnTraceBufferFull is not in the map and keeps its true.
        cPropertyMap.put("tracecontrol.stallontracebufferfull", "false");

    }

    /**
     * Copies the string map into the typed fields. Keys read with Integer.parseInt throw
     * NumberFormatException on empty or non-numeric text, for example "1 MHz" would fail if it
     * were stored under a numeric key. The power module interval and break level go through
     * verifyAndParseIntString with 100 and 500, the same values the constructor assigns.
     */
    public final void moveMapToVariables() {
        String value;
        int interval, breakLevel;

        value = cPropertyMap.get("tracecontrol.select");
        cTraceSelect = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.subselect");
        cTraceSubselect = Integer.parseInt(value);

        value = cPropertyMap.get("tracecontrol.etmtracesetupfiledbx");

        cETMSetupFile = value.substring(0);

         value = cPropertyMap.get("tracecontrol.etmtracesetupfile");

        cETMSetupFileAbs = value.substring(0);

        value = cPropertyMap.get("tracecontrol.itm.baudrate2");
        // Stored as the raw text, for example "1 MHz", without any numeric parsing.
        cITMBaudRate2 = value;

        value = cPropertyMap.get("tracecontrol.tracefile");
        cTraceFile = value.substring(0);

        value = cPropertyMap.get("tracecontrol.tracefilemax");
        // The limits are held as long. The default 50000000 for the file fits in an int, but the
        // field type leaves room for larger sizes.
        cTraceFileMaxSize = GetTraceOptions.GetLongFromString(value);

        value = cPropertyMap.get("tracecontrol.tracebufmax");
        cTraceBufferMaxSize = GetTraceOptions.GetLongFromString(value);

        value = cPropertyMap.get("tracecontrol.traceresetonrun");
        // The comparison is case sensitive, so only the exact text "true" gives true. "TRUE",
        // "yes" or "1" all read as false.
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
        cPowerModuleSelect = GetTraceOptions.GetIntFromString(value);

        value = cPropertyMap.get("tracecontrol.powermodule.region");
        cPowerModuleRegion = GetTraceOptions.GetIntFromString(value);
        value = cPropertyMap.get("tracecontrol.powermodule.interval");
        interval = verifyAndParseIntString(value, 100);
        cPowerModuleInterval = interval;

        value = cPropertyMap.get("tracecontrol.powermodule.pc.select");
        cPowerModulePCSelect = Integer.parseInt(value);


        value = cPropertyMap.get("tracecontrol.powermodule.break");
        cPowerModuleBreak = value.equals("true");

        value = cPropertyMap.get("tracecontrol.powermodule.break.level");
        breakLevel = verifyAndParseIntString(value, 500);
        cPowerModuleBreakLevel = breakLevel;

        value = cPropertyMap.get("tracecontrol.powermodule.filter");
        cPowerModuleFilter = value.equals("true");

        value = cPropertyMap.get("tracecontrol.include.timestamp");
        // tracecontrol.include.timestamp may hold either a select name or a boolean string. "true"
        // becomes "timestampenabled" and "false" becomes "summarydataenabled". Any other text,
        // such as "timestampenabled" itself, is kept unchanged.
        cTraceTimeStampOrSummaryDataSelect = value.substring(0);
        // boolean values are mapped onto the select names
        if (cTraceTimeStampOrSummaryDataSelect.equals("true")){
        cTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
        }
        else if (cTraceTimeStampOrSummaryDataSelect.equals("false")){
        cTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
        }

        value = cPropertyMap.get("tracecontrol.stallontracebufferfull");
        cStallOnTraceBufferFull = value.equals("true");

    }

    /**
     * Inverse of moveMapToVariables(). Booleans are written as "true" or "false" and numbers in
     * decimal, so a round trip through both methods gives back the same field values. The
     * timestamp select is written as its select name, never as a boolean string.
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
        cPropertyMap.put("tracecontrol.include.timestamp", cTraceTimeStampOrSummaryDataSelect);
        cPropertyMap.put("tracecontrol.timestamp", Integer.toString(cTraceTimeStampReset));
        cPropertyMap.put("tracecontrol.stallontracebufferfull", cStallOnTraceBufferFull ? "true" : "false");

    }

    /**
     * Returns the previous flag so a caller can restore it after a temporary change.
     */
    public boolean setTraceDebug(boolean debugFlag) {
        boolean retValue = cTraceDebug;
        cTraceDebug = debugFlag;
        return retValue;
    }

    public void setSubselectProperty(int subselect) {
    }

    /**
     * Compares the values held in o against this object's current fields and reports whether any
     * differ. Every per-field flag in o is cleared first, so an OptionsList reused across calls
     * never carries a flag from an earlier comparison. Values are only compared, never copied in
     * either direction.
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




        // Each differing field sets both its own flag and the overall result, so callers can act
        // on single settings or on the whole set.
        if (o.ccTraceSelect != cTraceSelect) {
            o.ccTraceSelectChanged = true;
            changed = true;
        }
        if (o.ccTraceSubselect != cTraceSubselect) {
            o.ccTraceSubselectChanged = true;
            changed = true;
        }
        // equals is called on the value held in o, so o.ccTraceFile must not be null. The same
        // applies to the ETM setup file strings and the timestamp select below.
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
        // A difference here sets only the overall result. OptionsList gets no per-field flag for
        // the baud rate text.
        if (o.ccITMBaudRate2 != cITMBaudRate2) {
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
}
