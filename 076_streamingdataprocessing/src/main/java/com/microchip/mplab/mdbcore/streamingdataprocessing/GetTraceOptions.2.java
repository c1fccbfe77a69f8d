package com.microchip.mplab.mdbcore.streamingdataprocessing;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder.WrapEventRecorderTrace;

import java.awt.Color;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.openide.util.NbBundle;

public class GetTraceOptions {

    private Map<String,String> cPropertyMap;        //persistent values of the options
    private Assembly cAssembly = null;

    private StreamingDataMediatorInterface cSDM = null;

    // general (for complete trace option subsystem)
    public int     cTraceSelect;
    public int     cTraceSubselect;
    public int     cITMBaudeRate;
    public String  cITMBaudRate2;
    public String  cETMSetupFile;         // ETM Setup File(name)
    public String  cETMSetupFileAbs;      // ETM Setup File - absolute path
    public String  cTraceFile;            // tracefile name
    public long    cTraceFileMaxSize;     // maximum size of the trace file
    public long    cTraceBufferMaxSize;   // maximum size of the trace buffer
    public boolean cTraceResetOnRun;      // reset trace before run
    public int     cTraceTimeStampReset;  // when to reset timestamps
    protected boolean cStallOnTraceBufferFull;
    protected boolean cLastStallOnTraceBufferFull;

    // instrumented trace option
    private WrapInstrumentedTrace cITSDO = null;  // Instrumented Trace object
    public boolean               cDisableMacros;   // disable macros
    public int                   cMedium;          // medium (native, port, SPI)
    public int                   cIOPortSelect;    // IO port select
    public int                   cSPISelect;       // SPI port select

    // IFlowTrace option
    private WrapIFlowtrace           cIFlowtraceSDO   = null;

    // ME2  trace object
    private WrapME2Trace             cME2TraceSDO = null;

    // ETM Instruction trace object
    private WrapETMInstructionTrace cETMInstructionTraceSDO = null;

    // Simulator Trace object
    private WrapSimTrace            cSimTraceSDO = null;

    //ITM Trace object
    private WrapItmTrace             cItmTraceSDO   = null;

    //Event Recorder Trace
    private WrapEventRecorderTrace    cEventRecorderTraceSDO   = null;
    
    // Power Module
    public  WrapGenericDataRequest   cPowerModuleDO = null;
    protected int                    cPowerModuleSelect;
    protected int                    cPowerModuleRegion;
    protected int                    cPowerModuleInterval;
    protected int                    cPowerModulePCSelect;
    protected boolean                cPowerModuleBreak;
    protected int                    cPowerModuleBreakLevel;
    protected boolean                cPowerModuleFilter;
    protected boolean                cCanDoFLP;
    protected boolean                cCanDoPCS;

    public StreamingDataEnums.eSDStream cCurrentStream;
    public StreamingDataEnums.eSDResource	cCurrentResource;
    public StreamingDataEnums.eSDTraceSubselect	cCurrentTraceSubselect;

    //for assuring only power data is collected
    protected boolean cPdOnly;

    //PC Sampling object
    private WrapPCSamplingData          cPCSamplingDO = null;

    //Function Level Profiling object
    private WrapFunctionLevelProfilingData cFuncLevelProfDO = null;

    public int cProfileTimerSelect;
    private int cProfileCollectionRate;
    public int cProfileTimerInterruptPriority;
    protected int cProfileCollectionInterval;
    /**
     * This holds the unit code for the collection interval.
     */
    protected int cProfileCollectionUnits;           //0 = us; 1 = ms; 2 = s; 3 = cyc

    public String cTraceTimeStampOrSummaryDataSelect;
    protected String cLastTraceTimeStampOrSummaryDataSelect;

    //will contain all current values for options
    public Map<String, Option> cOptionMap;

    private boolean cTraceDebugUsingSimulator;

    /**
     * Set when a trace setup fails, and cleared by the next "select.off".
     */
    public boolean cErrorOccurred;	//has SDM error occurred since the last good trace enable?

    /**
     * This method applies one option event, identified by idref, to a working copy of the
     * settings. If anything changed, or trigger is set, it commits the copy, rebuilds the mediator
     * data objects and returns the submit result, where 0 means success. internalOnly suppresses
     * GUI re-reads and user messages.
     */
    public synchronized int handleOptionModifier(String idref, boolean trigger, boolean internalOnly) {
        int result = -16;
        try {
            //create a working options list object
            OptionsList optList = new OptionsList();

            // -12 means no decode scheme. It stays at -12 when there is no mediator or the FLP
            // resource query returns -5.
            int flpDecodeScheme = -12; //-12 = NONE
            boolean isEtmItmResource = false;
            StreamingDataMediatorInterface sdm = getSDM();
            if (sdm != null) {
                DeviceCapabilities dcc = sdm.getStreamingDataCapabilities().getDeviceCapabilities();
                if (dcc != null) {
                    // A default stream-3 resource of 10 or 11 marks an ETM/ITM device. For such a
                    // device the instruction/ITM branch below sets subselect 3 instead of 0.
                    int dres = dcc.getDefaultResource(3, true);
                    if ((dres == 10) || (dres == 11)) {
                        isEtmItmResource = true;
                    }
                }
                //get type of FLP for resource for later use
                int rsr = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(8, true);
                // -5 from the resource query means there is no FLP resource to ask about.
                if (rsr != -5) {
                    flpDecodeScheme = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getResourceDecodeScheme(8, rsr);
                }
            }

            optList.ccTraceSelect = cTraceSelect;
            optList.ccTraceSubselect = cTraceSubselect;

            // The copied string fields must be non-null here. A null throws and ends in the catch
            // at the bottom with result 0.
            optList.ccETMSetupFile = cETMSetupFile.substring(0);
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

            // ITM Baudrate
            Option opt = cOptionMap.get("tracecontrol.itm.baudrate2");
            if (opt != null) {
                if (idref.equals("tracecontrol.select.itm")) {
                    opt.gray(false);
                    opt.suppress(false);
                    try {
                        optList.ccITMBaudRate2 = opt.getValueAsString();
                    } catch (Exception e) {
                        // If the value cannot be read, "1 MHz" is used.
                        optList.ccITMBaudRate2 = "1 MHz";
                    }
                } else if (idref.equals("tracecontrol.select.off") || idref.equals("tracecontrol.select.instruction")) {
                    opt.gray(true);
                    opt.suppress(true);
                }
            }

            // Each mode branch below sets the visibility of the full option set. A branch that
            // forgets an option would leave it as the previous mode left it. Each branch ends by
            // storing the mode number: off 0, instruction 1, instrumented 2, PC sample 3, function
            // profile 4, power module 5, jump 6, ITM 7.
            if (idref.equals("tracecontrol.select.off")) {
                opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                if (opt != null) {
                    opt.assign(optList.ccETMSetupFileAbs);
                    opt.gray(true);
                    opt.hide(true);
                    opt.suppress(true);
                }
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
                    // Modes without a timestamp choice always run with summary data, and the
                    // hidden option is set to match.
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    // Stall-on-full is forced off whenever it is hidden, so a hidden setting never
                    // takes effect.
                    opt.assign(false);
                    optList.ccStallOnTraceBufferFull = false;
                }
                optList.ccTraceSelect = 0;
            } else if (idref.equals("tracecontrol.select.instruction") || idref.equals("tracecontrol.select.itm")) {
                opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
                if (opt != null) {
                    opt.assign(optList.ccETMSetupFileAbs);
                    opt.gray(true);
                    opt.hide(true);
                    opt.suppress(false);
                }
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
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
                    opt.suppress(true);
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                    opt.assign("summarydataenabled");
                }
                opt = cOptionMap.get("tracecontrol.stallontracebufferfull");
                if (opt != null) {
                    opt.suppress(true);
                    // Stall-on-full is offered only where supported, and then it gets back the
                    // last value the user chose in modes 1 or 7.
                    if (isStallOnBufferFullSupported()) {
                        opt.suppress(false);
                        opt.assign(cLastStallOnTraceBufferFull);
                        optList.ccStallOnTraceBufferFull = cLastStallOnTraceBufferFull;
                    }
                }
                if (idref.equals("tracecontrol.select.itm")) {
                    optList.ccTraceSelect = 7;
                } else {
                    optList.ccTraceSelect = 1;
                }
            } else if (idref.equals("tracecontrol.select.jump")) {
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
                // For this mode the medium is fixed to native (0). It is written to the property
                // map as well, so the saved value agrees even before the copy-back below.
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
                opt = cOptionMap.get("tracecontrol.subselect");
                if (opt != null) {
                    // Decode scheme 26 shows a grayed subselect fixed at 2 and offers the
                    // buffer-size and stall options. Other schemes hide them and use subselect 0.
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
                        // The previous timestamp/summary choice is restored, so
                        // cLastTraceTimeStampOrSummaryDataSelect must be non-null when this branch
                        // runs.
                        optList.ccTraceTimeStampOrSummaryDataSelect = this.cLastTraceTimeStampOrSummaryDataSelect.substring(0);
                        opt.assign(optList.ccTraceTimeStampOrSummaryDataSelect);
                    }
                }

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
                optList.ccTraceSelect = 4;
            } else if (idref.equals("tracecontrol.select.instrumented")) {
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
                // The port or SPI selector is shown to match the medium already chosen. Native
                // shows neither.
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
                    // With cPdOnly the power select is shown but cannot be changed.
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
                    // The PC-information choice is offered only when power data is paired with PC
                    // data and the device can do FLP or PC sampling.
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

                // The sampling timer options are shown only for PC sampling (PC select 1) on a
                // device that can do it.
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
                opt = cOptionMap.get("tracecontrol.include.timestamp");
                if (opt != null) {
                    opt.suppress(false);
                    // Power module data is always timestamped, and the option is shown grayed.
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
                // The power select values are: power data only 0, on PC change 1, with PC 2.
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
                // Choosing function-level PC information hides the sampling timer options.
                // Choosing sampling, at 1183, shows them.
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
            } else if (idref.equals("tracecontrol.include.timestamp.enabled")) {

                // The "timestamp enabled" choice is honoured only in modes 4 and 5, and only there
                // is it stored as the last choice. Any other mode gets summary data.
                if ((optList.ccTraceSelect == 4) || (optList.ccTraceSelect == 5)) {
                    optList.ccTraceTimeStampOrSummaryDataSelect = "timestampenabled".substring(0);
                    cLastTraceTimeStampOrSummaryDataSelect = optList.ccTraceTimeStampOrSummaryDataSelect.substring(0);
                } else {
                    optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                }

            } else if (idref.equals("tracecontrol.include.timestamp.dataonly")) {
                // Choosing data-only always sets summary data, but it is stored as the last choice
                // only in modes 4 and 5.
                optList.ccTraceTimeStampOrSummaryDataSelect = "summarydataenabled".substring(0);
                if ((optList.ccTraceSelect == 4) || (optList.ccTraceSelect == 5)) {
                    cLastTraceTimeStampOrSummaryDataSelect = optList.ccTraceTimeStampOrSummaryDataSelect.substring(0);
                }
            } else if (idref.equals("tracecontrol.stallonbufferfull.false")) {
                optList.ccStallOnTraceBufferFull = false;
            } else if (idref.equals("tracecontrol.stallonbufferfull.true")) {
                optList.ccStallOnTraceBufferFull = true;
            } else if ((idref.equals("tracecontrol.etmtracesetupfiledbx"))) {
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
            // Internal calls skip re-reading values from the GUI options and keep the stored
            // fields.
            if (!internalOnly) {
                opt = cOptionMap.get("tracecontrol.portselect");
                if (opt != null) {
                    // These values must be integer strings. A non-numeric value throws and ends in
                    // the catch with result 0.
                    optList.ccIOPortSelect = Integer.parseInt(opt.getValueAsString());
                }
                opt = cOptionMap.get("tracecontrol.spiselect");
                if (opt != null) {
                    optList.ccSPISelect = Integer.parseInt(opt.getValueAsString());
                }

                opt = cOptionMap.get("tracecontrol.timerselect");
                if (opt != null) {
                    optList.ccProfileTimerSelect = verifyAndParseIntString(opt, "0");
                }

                opt = cOptionMap.get("tracecontrol.collectioninterval");
                if (opt != null) {
                    // The defaults used if the text does not parse are 1 for the interval, 546000
                    // for the buffer, 10000000 for the file limit, 100 for the power interval and
                    // 500 for the break level.
                    optList.ccProfileCollectionInterval = GetIntFromString(opt.getValueAsString(), 1.0d);
                }

                opt = cOptionMap.get("tracecontrol.timerpriority");
                if (opt != null) {
                    optList.ccProfileTimerInterruptPriority = verifyAndParseIntString(opt, "3");
                }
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
                    optList.ccTraceBufferMaxSize = GetLongFromString(opt.getValueAsString(), 546000.0);

                    if (trigger && !internalOnly) {
                        Runtime rt = Runtime.getRuntime();
                        long ms = rt.freeMemory();

                        // warn when the requested buffer exceeds 70% of the free memory
                        if (optList.ccTraceBufferMaxSize > (ms * 7) / 10) {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            String ds = df.format(date);
                            postMessage(getBundleLabel(16) + " (" + ds + ")\n", Color.RED);
                        }
                    }
                }
                opt = cOptionMap.get("tracecontrol.tracefilemax");
                if (opt != null) {
                    optList.ccTraceFileMaxSize = GetLongFromString(opt.getValueAsString(), 10000000.0);
                } else if (!trigger || internalOnly) {
                    // Only when there is no file-max option, and the call is internal or not
                    // triggered, does the file limit follow the buffer limit. With trigger set and
                    // no option, the value copied from cTraceFileMaxSize is kept.
                    optList.ccTraceFileMaxSize = optList.ccTraceBufferMaxSize;
                }
                opt = cOptionMap.get("tracecontrol.powermodule.interval");
                if (opt != null) {
                    optList.ccPowerModuleInterval = verifyAndParseIntString(opt, "100");
                }
                opt = cOptionMap.get("tracecontrol.powermodule.break.level");
                if (opt != null) {
                    optList.ccPowerModuleBreakLevel = verifyAndParseIntString(opt, "500");
                }
            }
            result = -16;
            int traceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE.getValue();
            // The new settings are applied and the data objects rebuilt only when optionsChanged
            // reports a difference or the caller forces it with trigger. Otherwise only the
            // extended record info further down is refreshed, using the current cTraceSubselect.
            if (optionsChanged(optList) || trigger) {
                //copy to local for rollback if file size set fails
                long savedBufferSize = cTraceBufferMaxSize;
                //copy local options list to actual used options
                cTraceSelect = optList.ccTraceSelect;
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
                // The last timestamp/summary choice is remembered only for function profile (4)
                // and power module (5). Those are the modes that offer the choice; other modes
                // force summary data.
                if ((optList.ccTraceSelect == 4) || (optList.ccTraceSelect == 5)) {
                    cLastTraceTimeStampOrSummaryDataSelect = cTraceTimeStampOrSummaryDataSelect.substring(0);
                }

                // The stall-on-full choice is remembered only for instruction (1) and ITM (7). The
                // other branches read cLastStallOnTraceBufferFull back when the option is shown
                // again.
                if ((optList.ccTraceSelect == 1) || (optList.ccTraceSelect == 7)) {
                    cLastStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;
                    cStallOnTraceBufferFull = optList.ccStallOnTraceBufferFull;
                }

                //save the working options to the 'property' map and back to the GUI option system
                moveVariablesToMap();

                // Every previously submitted data object is withdrawn before a new one is created,
                // so at most one mode's object (plus the event recorder) is registered. When sdm
                // is null the old references are kept rather than cleared.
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

                // toolSelect tells the mediator which tool's trace file settings to change: 0 for
                // a hardware tool, 1 when the tool name contains "simulator", and 2 for power
                // module (trace select 5) on hardware.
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

                String fqpf = getETMSetupFileFQPath(cETMSetupFile);
                File esuf = new File(fqpf);
                boolean c = esuf.exists();
                // The setup file path is rewritten, and pushed to both the property map and the
                // options, when the name changed, the resolved file does not exist, or a full
                // re-apply is forced.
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

                File f = new File(cTraceFile);
                c = f.exists();

                // The same three conditions decide whether the trace file name is sent. The
                // existence check uses cTraceFile as given, not the resolved path.
                if ((optList.ccTraceFileNameChanged || !c || trigger) && (sdm != null)) {
                    String fqname = setTraceFilePath(cTraceFile);
                    sdm.setTraceFileName(toolSelect, fqname);
                }

                if ((optList.ccTraceFileMaxSizeChanged || trigger) && (sdm != null)) {
                    sdm.setTraceFileMaximumByteSize(toolSelect, cTraceFileMaxSize);
                }

                if ((optList.ccTraceBufferMaxSizeChanged || trigger) && (sdm != null)) {
                    long bsr = sdm.setTraceBufferMaximumByteSize(toolSelect, cTraceBufferMaxSize);
                    // A negative return means the requested buffer was refused. The field goes
                    // back to the old size and that size is sent again, so the mediator and this
                    // object agree.
                    if (bsr < 0) {  //trace buffer could not be allocated, restore the previous size
                        cTraceBufferMaxSize = savedBufferSize;
                        sdm.setTraceBufferMaximumByteSize(toolSelect, cTraceBufferMaxSize);
                    }
                }

                if ((optList.ccTraceResetOnRunChanged || trigger) && (sdm != null)) {
                    // For toolSelect 0 the reset type is always 0, whatever reset-on-run says. The
                    // flag matters only for the simulator and the power module.
                    sdm.setTraceFileResetType(toolSelect, toolSelect == 0 ? 0 : (cTraceResetOnRun ? 1 : 0));
                }

                cCurrentStream = StreamingDataEnums.eSDStream.SD_STREAM_UNRECOGNIZED;
                cCurrentResource = StreamingDataEnums.eSDResource.SD_RESOURCE_UNRECOGNIZED;
                cCurrentTraceSubselect = StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE;

                // -16 stands for a generic configuration failure. It remains the result only if no
                // submit runs.
                result = -16; //start with generic SDM configuration failure
                //prepare event recorder trace Object
                if (!tool.contains("simulator")) {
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
                switch (cTraceSelect) {
                    case 0: // TRACE NOT ENABLED
                    {
                        // Turning trace off needs no mediator object, so this case never fails.
                        result = 0; //always works
                        if (!internalOnly) {
                            if (idref.equals("tracecontrol.select.off")) {
                                // The message pane is cleared only if no setup error has occurred
                                // since the last good enable. Otherwise a notice is posted so the
                                // earlier error stays visible. Either way the error flag is reset.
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
                            // The list is scanned a second time, and the first entry equal to 9 or
                            // 10 decides the outcome. With 9 the ME2 path is taken and the
                            // subselect becomes ME2; with 10 it becomes ETM instruction. A list
                            // holding only 11 keeps useETM from the first scan and leaves the
                            // subselect as chosen earlier.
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
                            // ME2 takes precedence over ETM/ITM, and iFlowTrace is used only when
                            // neither resource appears.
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
                                // The ITM object is chosen either by the current event or by a
                                // stored selection of 7. This lets a re-trigger from another idref
                                // rebuild ITM rather than ETM instruction trace.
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
                        // Medium 0 traces through the instruction resource with auto subselect, 1
                        // uses resource 4 with the chosen I/O port, and every other value is
                        // treated as SPI, resource 5, with the chosen SPI port.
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

                        r = sdmc.getDeviceCapabilities().getDefaultResource(8, true);
                        cCurrentResource = StreamingDataEnums.eSDResource.getEnum(r);
                        // The subselect passed to the profiling object is 1 for summary data, 2
                        // for timestamps, and 0 for any other string.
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
                                    // A function-profile submit failure is reported only when the
                                    // user picked that mode directly, so re-applies from other
                                    // events stay silent.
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

                        int rsr = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(8, true);
                        cCurrentResource = StreamingDataEnums.eSDResource.getEnum(rsr);

                        // A non-zero power select pairs power data with PC information. PC select
                        // 0 requests stream 8, marked as function profile, and any other value
                        // requests stream 7, marked as PC sample. Select 0 asks for power monitor
                        // data alone.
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
                        // Jump trace stores its request in cPowerModuleDO. That is why the
                        // power-module removal above also withdraws an active jump-trace request.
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
                // When setup fails and a user is involved, the selector is put back to "0" (off)
                // and cErrorOccurred is set. The next "select.off" pass, in case 0, then posts a
                // message instead of clearing the message pane.
                if ((result != 0) && !internalOnly) {
                    //do some level of error rollback to get to last good trace setup
                    Option opt2 = cOptionMap.get("tracecontrol.select");
                    if (opt2 != null) {
                        cErrorOccurred = true;
                        opt2.assign("0");
                    }
                }
            } else {
                traceSubselect = cTraceSubselect;
            }

            // The record format depends on the tool and mode. Timestamp format 22 is used for
            // power module data and for raw function profile records with timestamps; all other
            // cases use 0.
            int timestampFormat = 0;
            String tool = cAssembly.GetToolName();
            tool = tool.toLowerCase();
            StreamingDataEnums.eSDTraceFileSourceSelect eTFSS;
            StreamingDataEnums.eSDTraceRecordFormat eTRF;
            if (tool.contains("simulator")) {
                eTFSS = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
                eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_SIMULATOR;
            } else {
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
                        // Summary data for function profile is always written as map records,
                        // whatever the resource.
                        if (cTraceTimeStampOrSummaryDataSelect.equals("summarydataenabled")) {
                            eTRF = StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_MAP;
                        } else {
                            int flpr = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(8, true);
                            int flpd = sdm.getStreamingDataCapabilities().getDeviceCapabilities().getResourceDecodeScheme(8, flpr);

                            // Only resource 6 with decode scheme 26 uses the combined
                            // function-profile-timestamp record. Other timestamped FLP resources
                            // fall back to raw records.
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
            cSDM.setTraceFileExtendedRecordInfo(eTFSS.getValue(), StreamingDataEnums.eSDTraceSelect.getEnum(cTraceSelect).getValue(), StreamingDataEnums.eSDTraceSubselect.getEnum(traceSubselect).getValue(), eTRF.getValue(), timestampFormat);
        } catch (Exception ex) {
            // Any exception thrown anywhere above lands here and the method returns 0, the same
            // value as success. This includes a null option value, a NumberFormatException from
            // the parseInt calls, or a null cSDM at the final call. Callers therefore cannot tell
            // a thrown failure from a good configuration.
            result = 0;
        }

        return result;
    }
    
    private List<EnumOption.Selection> getEtmItmOPTSelections(StreamingDataCapabilities sdmCap ) {

        ArrayList<EnumOption.Selection> selections = new ArrayList<EnumOption.Selection>();


        int selectionNum = 1;

        if (sdmCap.isStreamAndResouceSupported(3, 10) == 2) {
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SELECTION-ETM-INSTRUCTION");            
            // Numbering starts at 1, so ETM instruction gets "1", the same as trace select 1.
            selections.add(new EnumOption.Selection("tracecontrol.select.instruction", Integer.toString(selectionNum++), selectionDisplayName, ""));
        }

        if (sdmCap.isStreamAndResouceSupported(3, 11) == 2) {         
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SELECTION-ITM-INSTRUCTION");                  
            // ITM always uses "7" to match trace select 7, independent of the counter.
            selections.add(new EnumOption.Selection("tracecontrol.select.itm", "7", selectionDisplayName, ""));            
        }

        return selections;
    }    
}
