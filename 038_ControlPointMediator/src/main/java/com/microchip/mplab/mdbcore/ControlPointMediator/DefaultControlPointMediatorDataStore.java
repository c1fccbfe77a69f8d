/*
 * Gathers what a debug tool's emulation hardware can do for the current device, plus default
 * settings for new control points, and serves them through getters. init runs a fixed chain.
 * retrieveEmuData reads the tool's emulation descriptor document and the device's index record.
 * retrievePicData reads the device's memory ranges and regions. resolveDerivedData then turns
 * those results into break types, the default access type and the adapter type, and specialInit
 * may reset values last. A listener registered on the assembly re-reads the software breakpoint
 * option and, when it flips, writes it into a writable control point store obtained from the
 * mediator.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.crownking.Dendron;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemTraits;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Most fields stay fixed after init. The ones that change later are toolState through
 * setToolState, softwareBreakpointsEnabled through the property listener, and the collaborators
 * and controllers given to the setters. Calling init again reloads the descriptor and device data,
 * but it appends to codeSegs and dataSegs and registers one more listener.
 */
public class DefaultControlPointMediatorDataStore implements ControlPointMediatorDataStore {

    /**
     * Fixed fallback values kept per instance. Several of the mutable fields below start from
     * these constants, and specialInit copies a subset of them back when specialInstructions is
     * "DEFAULT".
     */
    private final ControlPoint.AccessType DEFAULT_ACCESS_TYPE = ControlPoint.AccessType.NEITHER;
    private final EmulationCapabilities.AccessTypesSupported DEFAULT_ACCESS_TYPES_SUPPORTED = EmulationCapabilities.AccessTypesSupported.NONE;
    private final int DEFAULT_ADDRESS_MASK = 0;
    private final boolean DEFAULT_ADDRESS_MASK_SUPPORTED = false;
    private final int DEFAULT_BREAK_ADDRESS = 0x7ffFFFff; // Integer.MAX_VALUE
    private final boolean DEFAULT_BREAK_ON_CLOCKSWITCH = false;
    private final boolean DEFAULT_BREAK_ON_CLOCKSWITCH_SUPPORTED = false;
    private final boolean DEFAULT_BREAK_ON_RESET = false;
    private final boolean DEFAULT_BREAK_ON_RESET_SUPPORTED = false;
    private final boolean DEFAULT_BREAK_ON_SLEEP = false;
    private final boolean DEFAULT_BREAK_ON_SLEEP_SUPPORTED = false;
    private final boolean DEFAULT_BREAK_ON_STACK = false;
    private final boolean DEFAULT_BREAK_ON_STACK_SUPPORTED = false;
    private final boolean DEFAULT_BREAK_ON_WAKEUP = false;
    private final boolean DEFAULT_BREAK_ON_WAKEUP_SUPPORTED = false;
    private final boolean DEFAULT_BREAK_ON_WATCHDOG = false;
    private final boolean DEFAULT_BREAK_ON_WATCHDOG_SUPPORTED = false;
    private final ControlPoint.BreakType DEFAULT_BREAK_TYPE = ControlPoint.BreakType.PROGRAM;
    /**
     * Break types start as PROGRAM_ONLY. resolveDerivedData raises breakTypesSupported to
     * PROGRAM_AND_DATA only when the engine allows data breakpoints, and it never lowers it again.
     */
    private final EmulationCapabilities.BreakTypesSupported DEFAULT_BREAK_TYPES_SUPPORTED = EmulationCapabilities.BreakTypesSupported.PROGRAM_ONLY;
    private final boolean DEFAULT_BUS_SPECIFIC_BREAKS_SUPPORTED = false;
    private final int DEFAULT_DATA_ADDRESS_INC = 1;
    private final ControlPoint.DataBus DEFAULT_DATA_BUS = ControlPoint.DataBus.X;
    private final boolean DEFAULT_DATA_CAPTURE_USES_HARDWARE_RESOURCES = true;
    private final long DEFAULT_DATA_END_ADDRESS = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final boolean DEFAULT_DATA_MATCHES_SUPPORTED = false;
    private final long DEFAULT_DATA_START_ADDRESS = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final ControlPoint.DataWidth DEFAULT_DATA_WIDTH = ControlPoint.DataWidth.WORD;
    private final boolean DEFAULT_DATA_WIDTH_SPECIFIC_BREAKS_SUPPORTED = false;
    private final int DEFAULT_DELAY_COUNT = 0;
    private final int DEFAULT_DELAYED_HALT = 0;
    private final boolean DEFAULT_DELAYED_HALT_SUPPORTED = false;
    private final boolean DEFAULT_DELAYED_SW_BP = false;
    private final String DEFAULT_DEVICE_PARAM = "";
    private final boolean DEFAULT_DEVICE_SUPPORTS_SOFTWARE_BREAKPOINTS = false;
    private final ControlPoint.DMABP DEFAULT_DMA_BP = ControlPoint.DMABP.NEITHER;
    private final boolean DEFAULT_DMA_BREAKS_SUPPORTED = false;
    private final int DEFAULT_EMULATION_SLOT = 0x7ffFFFff; // Integer.MAX_VALUE
    private final String DEFAULT_EMUL_ENGINE_NAME = "";
    private final long DEFAULT_EMUL_START_ADDRESS = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final boolean DEFAULT_ENABLED = false;
    private final String DEFAULT_ENGINE_ID = "";
    private final int DEFAULT_FILE_LINE = 0x7ffFFFff; // Integer.MAX_VALUE
    private final String DEFAULT_FILE_STRING = "";
    /**
     * Freeze support defaults to FULL, so an engine description without a freezesupport element
     * reports full freeze support rather than none.
     */
    private final EmulationCapabilities.FreezeSupportLevel DEFAULT_FREEZE_SUPPORT_LEVEL = EmulationCapabilities.FreezeSupportLevel.FULL;
    private final boolean DEFAULT_HALT_ON_CONDITION = true;
    private final int DEFAULT_IN_AND = 0x7ffFFFff; // Integer.MAX_VALUE
    private final boolean DEFAULT_DATA_CAPTURE = false;
    private final int DEFAULT_IN_SEQUENCE = 0x7ffFFFff; // Integer.MAX_VALUE
    private final boolean DEFAULT_INSTRUCTION_DATA_SEPARATE = false;
    private final boolean DEFAULT_INVISIBLE = false;
    private final boolean DEFAULT_IS_SOFTWARE_BREAKPOINT = false;
    private final int DEFAULT_MATCH = 0;
    private final boolean DEFAULT_MATCH_BP = false;
    private final boolean DEFAULT_MATCH_BPS_SUPPORTED = false;
    private final int DEFAULT_MAX_ANDS = 0;
    private final int DEFAULT_MAX_BPS_IN_SEQUENCE = 0;
    private final boolean DEFAULT_DATA_CAPTURE_SUPPORTED = false;
    private final int DEFAULT_MAX_DATA_BPS = 0;
    private final int DEFAULT_MAX_DELAY_COUNT = 0;
    private final int DEFAULT_MAX_INSTRUCTION_BPS = 0;
    private final int DEFAULT_MAX_PASSCOUNT = 0;
    private final int DEFAULT_MAX_SEQUENCES = 0;
    private final int DEFAULT_MAX_SIMPLE_BPS = 0;
    private final boolean DEFAULT_STOPWATCH_SUPPORTED = false;
    private final int DEFAULT_PASSCOUNT = 0;
    private final int DEFAULT_PROGRAM_ADDRESS_INC = 1;
    private final long DEFAULT_PROGRAM_END_ADDRESS = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final long DEFAULT_PROGRAM_START_ADDRESS = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final boolean DEFAULT_RUNTIME_BREAKPOINTS_SUPPORTED = false;
    private final String DEFAULT_RUNTIME_BREAKPOINTS_FW_VERSION = "";
    private final int DEFAULT_SEQUENCE_POSITION = 0x7ffFFFff; // Integer.MAX_VALUE
    private final boolean DEFAULT_SOFTWARE_BREAKPOINTS_ENABLED = false;
    private final long DEFAULT_SOFTWARE_BREAKPOINT_OPCODE = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final int DEFAULT_SOFTWARE_BREAKPOINT_STATUS = 0x7ffFFFff; // Integer.MAX_VALUE
    private final boolean DEFAULT_SOFTWARE_BREAKPOINTS_SUPPORTED = false;
    private final boolean DEFAULT_STOPWATCH_CP_CONTROLLED_SUPPORTED = false;
    private final boolean DEFAULT_STOPWATCH_CPS_DETACHED = false;
    private final boolean DEFAULT_STOPWATCH_CPS_MUST_BE_INSTRUCTION = false;
    private final boolean DEFAULT_STOPWATCH_CPS_MUST_BE_SIMPLE = false;
    private final boolean DEFAULT_STOPWATCH_FREE_RUNNING_SUPPORTED = false;
    private final long DEFAULT_STOPWATCH_RESULT_ADDRESS = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private final ControlPoint.Toggle DEFAULT_STOPWATCH_TOGGLE = ControlPoint.Toggle.NEITHER;
    private final String DEFAULT_SYMBOL_NAME = "";
    private final ControlPoint.TBLXXBP DEFAULT_TBLXXBP = ControlPoint.TBLXXBP.NEITHER;
    private final boolean DEFAULT_TBLXXBP_SUPPORTED = false;
    /**
     * DEFAULT is also what resolveDerivedData picks for an engine ID it does not recognise, and
     * what specialInit restores.
     */
    private final TargetEmulationAdapterType DEFAULT_TARGET_EMULATION_ADAPTER_TYPE = TargetEmulationAdapterType.DEFAULT;
    /**
     * A new store reports the tool as HALTED until setToolState is called.
     */
    private final ControlPointMediator.ToolState DEFAULT_TOOL_STATE = ControlPointMediator.ToolState.HALTED;
    private final ControlPoint.Toggle DEFAULT_TRACE_TOGGLE = ControlPoint.Toggle.NEITHER;
    private final boolean DEFAULT_TRACE_SUPPORTED = false;

    private final boolean DEFAULT_BREAK_ON_RANGE = false;
    private final boolean DEFAULT_BREAK_ON_RANGE_SUPPORTED = false;

    private final boolean DEFAULT_INTERRUPT_MATCH_SUPPORTED = false;
    private final ControlPoint.InterruptMatch DEFAULT_INTERRUPT_MATCH = ControlPoint.InterruptMatch.DONT_CONSIDER;

    private final boolean DEFAULT_TRIGGER_OUT = false;
    private final boolean DEFAULT_TRIGGER_OUT_SUPPORTED = false;

    // add trigger out on events
    private final boolean DEFAULT_TRIGGER_ON_RESET = false;
    private final boolean DEFAULT_TRIGGER_ON_RESET_SUPPORTED = false;
    private final boolean DEFAULT_TRIGGER_ON_SLEEP = false;
    private final boolean DEFAULT_TRIGGER_ON_SLEEP_SUPPORTED = false;
    private final boolean DEFAULT_TRIGGER_ON_STACK = false;
    private final boolean DEFAULT_TRIGGER_ON_STACK_SUPPORTED = false;
    private final boolean DEFAULT_TRIGGER_ON_WAKEUP = false;
    private final boolean DEFAULT_TRIGGER_ON_WAKEUP_SUPPORTED = false;
    private final boolean DEFAULT_TRIGGER_ON_WATCHDOG = false;
    private final boolean DEFAULT_TRIGGER_ON_WATCHDOG_SUPPORTED = false;

    // when not empty, init() calls specialInit()
    public static String specialInstructions = "";

    /**
     * Capability flags and limits loaded by retrieveEmuData from the engine description and the
     * device's index record. Where an element or attribute is absent, the getXxxElse calls return
     * false, 0 or the given default. The initial values written here therefore survive mainly
     * where a read is skipped because its element is missing.
     */
    private EmulationCapabilities.AccessTypesSupported accessTypesSupported = DEFAULT_ACCESS_TYPES_SUPPORTED;
    private boolean addressMaskSupported = false;
    private boolean breakOnClockswitchSupported = false;
    private boolean breakOnResetSupported = false;
    private boolean breakOnSleepSupported = false;
    private boolean breakOnStackSupported = false;
    private boolean breakOnWakeupSupported = false;
    private boolean breakOnWatchdogSupported = false;
    /**
     * The MCLR reset, trigger-in and out-of-bounds break flags are set only inside the
     * nonaddressbreaks block of retrieveEmuData. Without that element they stay false.
     */
    private boolean breakOnMCLRResetSupported = false;
    private boolean breakOnTriggerInSupported = false;
    private boolean breakOnExecutionOutOfBoundsSupported = false;
    private boolean dataValueMaskSupported = false;
    private boolean breakpointPanelSelectSupported = false;
    private EmulationCapabilities.BreakTypesSupported breakTypesSupported = DEFAULT_BREAK_TYPES_SUPPORTED;
    private boolean busSpecificBreaksSupported = false;
    /**
     * Starts at 1 and is replaced from the device's memory traits in retrievePicData; specialInit
     * puts it back to 1.
     */
    private int dataAddressInc = 1;
    private boolean dataCaptureUsesHardwareResources = true;
    /**
     * The address bounds hold Long.MAX_VALUE until retrievePicData replaces them with the device's
     * GPR and code ranges. specialInit restores Long.MAX_VALUE.
     */
    private long dataEndAddress = Long.MAX_VALUE;
    /**
     * Not read from the descriptor; it stays false, and specialInit only sets it to false again.
     */
    private boolean dataMatchesSupported = false;
    private long dataStartAddress = Long.MAX_VALUE;
    private boolean dataWidthSpecificBreaksSupported = false;

    /**
     * Defaults handed to new control points through the getDefaultXxx methods. Only
     * defaultAccessType is reassigned in this class, by resolveDerivedData and specialInit. The
     * rest keep the initial values written here.
     */
    private ControlPoint.AccessType defaultAccessType = DEFAULT_ACCESS_TYPE;
    private int defaultAddressMask = 0;
    private int defaultBreakAddress = 0x7ffFFFff; // Integer.MAX_VALUE
    private boolean defaultBreakOnClockswitch = false;
    private boolean defaultBreakOnReset = false;
    private boolean defaultBreakOnSleep = false;
    private boolean defaultBreakOnStack = false;
    private boolean defaultBreakOnWakeup = false;
    private boolean defaultBreakOnWatchdog = false;
    private ControlPoint.BreakType defaultBreakType = DEFAULT_BREAK_TYPE;
    private ControlPoint.DataBus defaultDataBus = DEFAULT_DATA_BUS;
    private ControlPoint.DataWidth defaultDataWidth = DEFAULT_DATA_WIDTH;
    private int defaultDelayCount = 0;
    private ControlPoint.DMABP defaultDMABP = DEFAULT_DMA_BP;
    private int defaultEmulationSlot = 0x7ffFFFff; // Integer.MAX_VALUE
    private boolean defaultEnabled = false;
    private int defaultFileLine = 0x7ffFFFff; // Integer.MAX_VALUE
    private String defaultFileName = "";
    private boolean defaultHaltOnCondition = true;
    private int defaultInAnd = 0x7ffFFFff; // Integer.MAX_VALUE
    private boolean defaultDataCapture = false;
    private int defaultInSequence = 0x7ffFFFff; // Integer.MAX_VALUE
    private boolean defaultInvisible = false;
    private boolean defaultIsSoftwareBreakpoint = false;
    private int defaultMatch = 0;
    private boolean defaultMatchBP = false;
    private int defaultPasscount = 0;
    private int defaultSequencePosition = 0x7ffFFFff; // Integer.MAX_VALUE
    private long defaultSoftwareBreakpointOpCode = 0x7ffFFFffffFFFFffL; // Long.MAX_VALUE
    private int defaultSoftwareBreakpointStatus = 0x7ffFFFff; // Integer.MAX_VALUE
    private ControlPoint.Toggle defaultStopwatchToggle = DEFAULT_STOPWATCH_TOGGLE;
    private String defaultSymbolName = "";
    private ControlPoint.TBLXXBP defaultTBLXXBP = DEFAULT_TBLXXBP;
    private ControlPoint.Toggle defaultTraceToggle = DEFAULT_TRACE_TOGGLE;
    /**
     * Free-form parameter text from the device's index record, empty when the record has none. The
     * value "noybus", compared ignoring case, turns off bus-specific breaks.
     */
    private String deviceParam = "";
    private boolean dmaBreaksAllowed = false;
    /**
     * emulEngineName comes from the index record's emulengine attribute and selects which
     * emulenginedesc element is read. engineID comes from that element's engineid child and takes
     * precedence in resolveDerivedData when it is non-empty.
     */
    private String emulEngineName = "";
    private String engineID = "";
    /**
     * Protected, unlike its neighbours, so subclasses can read or replace it. It is set from the
     * first value of the device's emulation register range.
     */
    protected long emulStartAddress = Long.MAX_VALUE;
    /**
     * Changed only when the engine description has a freezesupport element.
     */
    private EmulationCapabilities.FreezeSupportLevel freezeSupportLevel = DEFAULT_FREEZE_SUPPORT_LEVEL;
    private boolean instructionAndDataSeparate = false;
    private boolean matchBPsAllowed = false;
    /**
     * Breakpoint limits start at 0. retrieveEmuData reads them from the engine's bps, tuples and
     * sequences elements, and may then lower them with the per-device overrides.
     */
    private int maxAnds = 0;
    private int maxBPsInSequence = 0;
    private boolean dataCaptureSupported = false;
    private int maxDataBPs = 0;
    private int maxDelayCount = 0;
    private int maxInstructionBPs = 0;
    private int maxPasscount = 0;
    private int maxSequences = 0;
    /**
     * Counted apart from maxInstructionBPs, but getMaxInstructionBPs returns the sum of the two.
     */
    private int maxSimpleBPs = 0;
    private int programAddressInc = 1;
    private long programEndAddress = Long.MAX_VALUE;
    private long programStartAddress = Long.MAX_VALUE;
    private boolean runtimeBreakpointsSupported = false;
    private String runtimeBreakpointsFWVersion = "";
    /**
     * The user's software breakpoint option, distinct from softwareBreakpointsSupported. It is
     * read from the tool properties in init and kept current by MyPropertyChangeListener.
     */
    private boolean softwareBreakpointsEnabled = false;
    private boolean softwareBreakpointsSupported = false;

    /**
     * The stopwatch flags stay false unless the engine description has a stopwatch element.
     */
    private boolean stopwatchSupported = false;
    private boolean stopwatchCPControlledSupported = false;
    private boolean stopwatchCPsDetached = false;
    private boolean stopwatchCPsMustBeInstruction = false;
    private boolean stopwatchCPsMustBeSimple = false;
    private boolean stopwatchFreeRunningSupported = false;
    /**
     * Stays Long.MAX_VALUE unless the stopwatch element gives a resultaddr value.
     */
    private long stopwatchResultAddress = Long.MAX_VALUE;
    /**
     * Chosen in resolveDerivedData from the engine ID and the device sub-family.
     */
    private TargetEmulationAdapterType targetEmulationAdapterType = DEFAULT_TARGET_EMULATION_ADAPTER_TYPE;
    private boolean TBLXXBPSupported = false;
    /**
     * Only setToolState changes this, and nothing in this class reacts to the change.
     */
    private ControlPointMediator.ToolState toolState = DEFAULT_TOOL_STATE;
    private boolean traceSupported = false;
    /**
     * Set in retrievePicData and null before init. resolveDerivedData uses it to split the "16f"
     * engine into baseline and non-baseline adapters.
     */
    private FamilyDefinitions.SubFamily subFamily;

    /**
     * No method in this class assigns the range, interrupt-match or trigger fields after
     * construction, so their getters always return false or DONT_CONSIDER.
     */
    private boolean defaultbreakOnRange = false;
    private boolean BreakOnRangeSupported = false;

    private boolean interruptMatchSupported = false;
    private ControlPoint.InterruptMatch defaultinterruptMatch = DEFAULT_INTERRUPT_MATCH;

    private boolean defaultTriggerOut = false;
    private boolean triggerOutSupported = false;

    // add trigger out on events
    private boolean defaultTriggerOnReset = false;
    private boolean TriggerOnResetSupported = false;
    private boolean defaultTriggerOnSleep = false;
    private boolean TriggerOnSleepSupported = false;
    private boolean defaultTriggerOnStack = false;
    private boolean TriggerOnStackSupported = false;
    private boolean defaultTriggerOnWakeup = false;
    private boolean TriggerOnWakeupSupported = false;
    private boolean defaultTriggerOnWatchdog = false;
    private boolean TriggerOnWatchdogSupported = false;
    private boolean TriggerOnMCLRResetSupported = false;
    private boolean TriggerOnTriggerInSupported = false;
    private boolean TriggerOnExecutionOutOfBoundsSupported = false;

    /**
     * Begin and end pairs of the device's code-like regions, filled by retrievePicData. The getter
     * returns this same list object, so a change one caller makes to it is seen by every other
     * caller.
     */
    ArrayList<Pair<Long, Long>> codeSegs = new ArrayList<Pair<Long, Long>>();
    /**
     * Holds the GPR regions first and then the SFR regions. When the device lists no GPR regions,
     * the whole GPR range is added as a single pair before the SFR regions.
     */
    ArrayList<Pair<Long, Long>> dataSegs = new ArrayList<Pair<Long, Long>>();
    /**
     * Set by init; both loaders and getCurrentSoftwareBreakpointsEnabled reach the device and the
     * tool properties through it.
     */
    private Assembly assembly = null;
    private Logger logger = MPLABLogger.mplog;
    /**
     * Supplied through the setters and null until then. The property listener dereferences
     * controlPointMediator and casts controlPointStore to DefaultControlPointStore.
     */
    private ControlPointMediator controlPointMediator = null;
    private ControlPointStore controlPointStore = null;
    private ResourceBundle resourceBundle = null;
    private TargetEmulationAdapter targetEmulationAdapter = null;
    /**
     * Used as the descriptor document name. It is "emu" when the tool class name is null, and it
     * is left unassigned when the class name contains no dot.
     */
    private String toolName;
    /**
     * A fresh listener is created and registered on the assembly on each init.
     */
    private MyPropertyChangeListener myPropertyChangeListener = null;

    /**
     * resolveDerivedData needs results from both loaders: maxDataBPs and accessTypesSupported from
     * the descriptor, and subFamily from the device. It must therefore follow them. specialInit
     * runs last so its resets override loaded and derived values. A failure in either loader
     * throws ControlPointMediatorException before the listener is registered.
     */
    @Override
    public void init(Assembly newAssembly) {
        assembly = newAssembly;
        // getBundle throws MissingResourceException when the bundle cannot be found, which stops
        // init before any data is loaded.
        resourceBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle");
        retrieveEmuData();
        retrievePicData();
        resolveDerivedData();
        // The starting value is read before the listener exists, so the first property event is
        // compared against the option as it stood at init.
        softwareBreakpointsEnabled = getCurrentSoftwareBreakpointsEnabled();
        myPropertyChangeListener = new MyPropertyChangeListener();
        // The listener does not check which property changed. On every event it receives, it
        // re-reads the tool properties.
        assembly.AddPropertyChangeListener(myPropertyChangeListener);
        // specialInstructions is static, so a value set once applies to every store initialised
        // afterwards. Any non-empty value calls specialInit, but specialInit changes fields only
        // for "DEFAULT".
        if (!(specialInstructions.contentEquals(""))) {
            specialInit();
        }
        // Writes the dump at FINE level, so it shows only when the logger is set to pass that
        // level.
        log();
    }

    /**
     * Finds the tool's descriptor document and picks the device's record in its index table. It
     * then reads the engine description that record names and applies the record's
     * breakpoint-count overrides. Any Exception raised inside is rethrown as INIT_FAIL carrying
     * only the original message.
     */
    private void retrieveEmuData() {
        try {
            // Integer.MAX_VALUE here means the index record gave no override, because Math.min
            // against it leaves the engine's value unchanged.
            int overrideMaxInstBPs = Integer.MAX_VALUE;
            int overrideMaxDataBPs = Integer.MAX_VALUE;
            int overrideMaxSimpleBPs = Integer.MAX_VALUE;
            String overridesoftwareBreakpointsSupported = null;
            EMUDocumentLocator emuDocumentLocator = new EMUDocumentLocator();
            String emulDescPath = null;
            PlatformToolMeta toolMeta = null;
            String className = assembly.GetToolClass();
            if (null != className) {
                if (className.contains(".")) {
                    // Keeps the text after the last dot, so a class name "com.x.ToolClass" gives
                    // "ToolClass".
                    toolName = className.substring(className.lastIndexOf('.') + 1);
                }
                // When no tool metadata matches this class name, no descriptor path is known and
                // the locator gets only the document name.
                toolMeta = PlatformToolMetaManager.getToolWithClassName(className);
            } else
                toolName = "emu";
            if (toolMeta != null) {
                emulDescPath = toolMeta.getEmulationDescriptorPath();
            }
            emuDocumentLocator.setNextDocName(toolName);
            // The locator is pointed at the tool's own class and descriptor path only when the
            // tool metadata supplies a path.
            if (emulDescPath != null) {
                emuDocumentLocator.setClassName(className);
                emuDocumentLocator.setClassPath(emulDescPath);
            }

            // openDoc returns null when no matching document is found. That case is reported as
            // NO_EMU_FILE, naming toolName plus ".emu".
            Document emuDoc = DocumentIndex.openDoc(emuDocumentLocator);
            if (emuDoc == null) {
                throw new ControlPointMediatorException(ControlPointMediatorException.FailType.NO_EMU_FILE, toolName + ".emu");
            }
            Node docNode = emuDoc.getDocumentElement();
            EMUDendron emuDen = new EMUDendron();

            // The index table and the engine descriptions are both looked up under the document's
            // root element.
            Node indexNode = emuDen.first(docNode, "indextable");
            Node recordNode = null;
            Dendron.NodePredicate nodePredicate = null;
            String headerName = assembly.GetHeaderName();
            // The header name is tried first, and the device name only when that finds no record,
            // so a header match wins. When both fail, NO_EMU_INDEX_RECORD names the tool and the
            // device.
            if (headerName != null) {
                nodePredicate = new EMUDendron.SpecificNodePredicate("indextablerecord", "device", headerName);
                recordNode = emuDen.first(indexNode, nodePredicate);
            }
            if (recordNode == null) {
                nodePredicate = new EMUDendron.SpecificNodePredicate("indextablerecord", "device", assembly.GetDeviceName());
                recordNode = emuDen.first(indexNode, nodePredicate);
            }
            if (recordNode == null) {
                throw new ControlPointMediatorException(ControlPointMediatorException.FailType.NO_EMU_INDEX_RECORD, toolName + ", " + assembly.GetDeviceName());
            }
            // Missing count attributes come back as Integer.MAX_VALUE, meaning no override. swbps
            // is kept as text so that only an exact "true" or "false" overrides the engine's
            // software breakpoint support.
            emulEngineName = emuDen.getAttribute(recordNode, "emulengine");
            overrideMaxInstBPs = emuDen.getAsIntegerElse(recordNode, "maxprogbps", Integer.MAX_VALUE);
            overrideMaxDataBPs = emuDen.getAsIntegerElse(recordNode, "maxdatabps", Integer.MAX_VALUE);
            overrideMaxSimpleBPs = emuDen.getAsIntegerElse(recordNode, "maxsimplebps", Integer.MAX_VALUE);
            overridesoftwareBreakpointsSupported = emuDen.getAttribute(recordNode, "swbps");
            deviceParam = emuDen.getElse(recordNode, "parameter", "");

            // The engine description is found by matching its name attribute against the record's
            // emulengine value. Every capability read below comes from this element's children.
            Node emulEngRec = emuDen.first(docNode, new EMUDendron.SpecificNodePredicate("emulenginedesc", "name", emulEngineName));
            engineID = emuDen.getElse(emulEngRec, "engineid", "");
            Node bps = emuDen.first(emulEngRec, "bps");
            // Counts default to 0 when absent from the bps element. The separate flag decides
            // whether data breakpoint counts are added to the instruction count, in
            // getMaxAdvancedBPs and the sequence limits, and whether the AND limit is halved.
            maxInstructionBPs = emuDen.getAsIntegerElse(bps, "maxprogbps", 0);
            maxDataBPs = emuDen.getAsIntegerElse(bps, "maxdatabps", 0);
            maxSimpleBPs = emuDen.getAsIntegerElse(bps, "maxsimplebps", 0);
            instructionAndDataSeparate = emuDen.getAsBooleanElse(bps, "separate", false);
            maxPasscount = emuDen.getAsIntegerElse(bps, "maxpasscount", 0);
            maxDelayCount = emuDen.getAsIntegerElse(bps, "maxdelaycount", 0);
            Node dataBPS = emuDen.first(emulEngRec, "databps");
            matchBPsAllowed = emuDen.getAsBooleanElse(dataBPS, "match", false);
            // Defaults to NONE when the access attribute is missing. resolveDerivedData maps this
            // value to the default access type.
            accessTypesSupported = emuDen.getAsAccessTypesSupportedElse(dataBPS, "access", DEFAULT_ACCESS_TYPES_SUPPORTED);
            dataWidthSpecificBreaksSupported = emuDen.getAsBooleanElse(dataBPS, "widths", false);
            busSpecificBreaksSupported = emuDen.getAsBooleanElse(dataBPS, "bus", false);
            // Runs after the engine value is read, so a "noybus" parameter overrides the engine
            // description.
            if (deviceParam.equalsIgnoreCase("noybus")) {
                busSpecificBreaksSupported = false;
            }
            Node tuples = emuDen.first(emulEngRec, "tuples");
            maxAnds = emuDen.getAsIntegerElse(tuples, "maxands", 0);
            Node sequences = emuDen.first(emulEngRec, "sequences");
            maxSequences = emuDen.getAsIntegerElse(sequences, "maxseqs", 0);
            maxBPsInSequence = emuDen.getAsIntegerElse(sequences, "maxbpsinseq", 0);
            Node swbps = emuDen.first(emulEngRec, "swbps");
            softwareBreakpointsSupported = emuDen.getAsBooleanElse(swbps, "supported", false);
            // Only the exact lowercase strings count. "TRUE", "yes", an empty value or a missing
            // attribute all leave the engine value in place.
            if (overridesoftwareBreakpointsSupported != null && !overridesoftwareBreakpointsSupported.isEmpty()) {
                if (overridesoftwareBreakpointsSupported.equals("false")) {
                    softwareBreakpointsSupported = false;
                }
                else if (overridesoftwareBreakpointsSupported.equals("true")) {
                    softwareBreakpointsSupported = true;
                }
            }
            Node datacapture = emuDen.first(emulEngRec, "datacapture");
            dataCaptureSupported = emuDen.getAsBooleanElse(datacapture, "allowed", false);
            Node addressmask = emuDen.first(emulEngRec, "addressmask");
            addressMaskSupported = emuDen.getAsBooleanElse(addressmask, "allowed", false);
            Node datavaluemask = emuDen.first(emulEngRec, "datavaluemask");
            // These two reads are guarded, so a missing datavaluemask or panelselect element
            // yields false without calling the getter.
            dataValueMaskSupported = datavaluemask != null && emuDen.getAsBooleanElse(datavaluemask, "allowed", false);
            Node panelselect = emuDen.first(emulEngRec, "panelselect");
            breakpointPanelSelectSupported = panelselect != null && emuDen.getAsBooleanElse(panelselect, "allowed", false);
            Node dma = emuDen.first(emulEngRec, "dma");
            dmaBreaksAllowed = emuDen.getAsBooleanElse(dma, "breaksallowed", false);
            Node stopwatch = emuDen.first(emulEngRec, "stopwatch");
            // Without a stopwatch element the flags keep false and the result address keeps
            // Long.MAX_VALUE.
            if (stopwatch != null) {
                stopwatchSupported = emuDen.getAsBooleanElse(stopwatch, "available", false);
                stopwatchCPControlledSupported = emuDen.getAsBooleanElse(stopwatch, "cpcontrolled", false);
                stopwatchFreeRunningSupported = emuDen.getAsBooleanElse(stopwatch, "freerunning", false);
                stopwatchCPsMustBeInstruction = emuDen.getAsBooleanElse(stopwatch, "instcpsonly", false);
                stopwatchCPsMustBeSimple = emuDen.getAsBooleanElse(stopwatch, "simplecpsonly", false);
                stopwatchCPsDetached = emuDen.getAsBooleanElse(stopwatch, "cpsdetached", false);
                stopwatchResultAddress = emuDen.getAsLongElse(stopwatch, "resultaddr", Long.MAX_VALUE);
            }
            Node trace = emuDen.first(emulEngRec, "trace");
            traceSupported = emuDen.getAsBooleanElse(trace, "allowed", false);
            // supportsItmTrace is true only for tracetype "itm" or "itmandetm". Calling equals on
            // the literal keeps a null tracetype, from a missing trace element, as false.
            String traceType = trace == null ? null : emuDen.getAttribute(trace, "tracetype");
            supportsItmTrace = "itm".equals(traceType) || "itmandetm".equals(traceType);
            Node tblxxbp = emuDen.first(emulEngRec, "tblxxbp");
            TBLXXBPSupported = emuDen.getAsBooleanElse(tblxxbp, "available", false);

            Node nonaddressbreaks = emuDen.first(emulEngRec, "nonaddressbreaks");
            if (nonaddressbreaks != null) {
                breakOnClockswitchSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "clockswitch", false);
                breakOnResetSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "reset", false);
                breakOnSleepSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "sleep", false);
                breakOnStackSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "stack", false);
                breakOnWakeupSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "wakeup", false);
                breakOnWatchdogSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "watchdog", false);
                breakOnMCLRResetSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "mclrreset", false);
                breakOnTriggerInSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "triggerin", false);
                breakOnExecutionOutOfBoundsSupported = emuDen.getAsBooleanElse(nonaddressbreaks, "execoutofbounds", false);
            }
            Node freezeSupport = emuDen.first(emulEngRec, "freezesupport");
            // Without this element the FULL default stays.
            if (freezeSupport != null) {
                freezeSupportLevel = emuDen.getAsFreezeSupportLevelElse(freezeSupport, "support", DEFAULT_FREEZE_SUPPORT_LEVEL);
            }
            Node runtimeBPSupport = emuDen.first(emulEngRec, "runtimebps");
            if (runtimeBPSupport != null) {
                runtimeBreakpointsSupported = emuDen.getAsBooleanElse(runtimeBPSupport, "supported", false);
                // The firmware version text is "" when the runtimebps element has none.
                runtimeBreakpointsFWVersion = emuDen.getElse(runtimeBPSupport, "supportfwver", "");
            }
            // now account for any overrides from the device's index record
            if ((!(overrideMaxInstBPs == Integer.MAX_VALUE)) || (!(overrideMaxDataBPs == Integer.MAX_VALUE)) || (!(overrideMaxSimpleBPs == Integer.MAX_VALUE))) {
                // Example: the engine gives maxprogbps 6, maxdatabps 4 and separate false, and the
                // record gives maxprogbps 3 with no data or simple override. The data override is
                // copied from the instruction one, giving 3. maxInstructionBPs becomes min(6,3) =
                // 3 and maxDataBPs becomes min(4,3) = 3, while maxSimpleBPs is unchanged because
                // it is compared with MAX_VALUE.
                if ((!instructionAndDataSeparate) && (overrideMaxDataBPs == Integer.MAX_VALUE)) {// if not overridden
                    overrideMaxDataBPs = overrideMaxInstBPs;                                     // data BPs == instr BPs
                }
                // Math.min can only lower a count. An override above the engine's own count has no
                // effect.
                maxInstructionBPs = Math.min(maxInstructionBPs, overrideMaxInstBPs);
                maxDataBPs = Math.min(maxDataBPs, overrideMaxDataBPs);
                maxSimpleBPs = Math.min(maxSimpleBPs, overrideMaxSimpleBPs);
                // Continuing the example, the pools are not separate, so maxBPs = 3. maxSequences
                // becomes at most 3 / 2 = 1 with integer division, and maxBPsInSequence at most 3.
                // These caps, like the AND cap below, run only when at least one override is
                // present.
                if (maxSequences != 0) {                                                        // if sequences supported
                    int maxBPs = maxInstructionBPs; // max of either inst or mixed bps
                    if (instructionAndDataSeparate) {
                        maxBPs += maxDataBPs;                                                // or instruction and data bps
                    }
                    maxSequences = Math.min(maxSequences, maxBPs / 2);
                    maxBPsInSequence = Math.min(maxBPsInSequence, maxBPs);
                }
                // Continuing the example, tempMaxAnds = 3 / 2 = 1, so maxAnds becomes at most 1.
                // With separate pools and 4 data breakpoints the cap would be 4.
                if (maxAnds != 0) {                                                // if ands supported
                    int tempMaxAnds = maxDataBPs; // max of either data bps
                    if (!instructionAndDataSeparate) {                              // or instruction and data bps
                        tempMaxAnds /= 2;                                            // divided by 2
                    }
                    maxAnds = Math.min(maxAnds, tempMaxAnds);
                }
            }
        } catch (Exception e) {
            // Only the message is passed on; the caught exception itself is not attached.
            throw new ControlPointMediatorException(ControlPointMediatorException.FailType.INIT_FAIL, e.getMessage());
        }
    }

    /**
     * Reads the device's memory layout: program and GPR address ranges, emulation register start,
     * code segments from the region map, and GPR and SFR data segments. It also reads the address
     * increments, the sub-family and the EDS flag. Any Exception, such as dereferencing a null
     * range, is rethrown as INIT_FAIL with its message.
     */
    private void retrievePicData() {
        try {
            xPIC pic = assembly.GetDevice();
            // Get the EDC, use a dendron to get the regions
            edcDendron edc = new edcDendron();

            // Set the start and end addresses for data memory, program memory
            Pair<Long, Long> range;
            range = pic.getCodeRange();
            // The pair's first and second become the start and end bounds returned by the address
            // getters.
            programStartAddress = range.first;
            programEndAddress = range.second;

            range = pic.getGPRRange();
            dataStartAddress = range.first;
            dataEndAddress = range.second;

            // get the emul regs start address
            range =  pic.getEmulationRegsRange();
            // Only the start of the emulation register range is kept.
            emulStartAddress = range.first;
            // Each region of one of the four code-like sector types becomes a code segment, added
            // in the map's iteration order. All other regions in the map are ignored here.
            for (Map.Entry<String, Node> entry : pic.getIDOntoRegion().entrySet()) {
                Region region = new Region(entry.getValue());
                if (region.is("CodeSector") || region.is("VectorSector") || region.is("AltVectorSector") || region.is("ResetSector")) {
                    Long beginAddr = region.getBeginAddr();
                    Long endAddr = region.getEndAddr();
                    codeSegs.add(new Pair<Long, Long>(beginAddr, endAddr));
                }
            }

            // Get all of the gpr regions
            List<Node> gprRegions = pic.getGPRRegions();
            for (Node n : gprRegions){
                // GPR and SFR nodes are read through the edc dendron's beginaddr and endaddr
                // attributes rather than through Region.
                Long beginAddr = edc.getAsLong(n, "beginaddr");
                Long endAddr = edc.getAsLong(n, "endaddr");
                dataSegs.add(new Pair<Long, Long>(beginAddr, endAddr));
            }
            // without gpr regions, add the GPR range as a single data segment
            if(gprRegions.isEmpty() && range != null) {
                // A device that lists GPR regions does not also get the overall GPR range added.
                dataSegs.add(new Pair<Long, Long>(dataStartAddress, dataEndAddress));
            }
            // Get all of the sfr regions
            List<Node> sfrRegions = pic.getSFRRegions();
            for (Node n : sfrRegions){
                Long beginAddr = edc.getAsLong(n, "beginaddr");
                Long endAddr = edc.getAsLong(n, "endaddr");

                dataSegs.add(new Pair<Long, Long>(beginAddr, endAddr));
            }

            // get the program and data addr INCs (bytes per address)
            MemTraits memTraits = pic.getMemTraits();
            // The casts to int keep the low 32 bits of each increment.
            programAddressInc = (int)memTraits.getProgAddrInc();
            dataAddressInc = (int)memTraits.getDataAddrInc();
            // subFamily must be set before resolveDerivedData runs, and init keeps that order.
            subFamily = pic.getSubFamily();
            hasEDS = pic.hasEDS();

        } catch (Exception e) {
            throw new ControlPointMediatorException(ControlPointMediatorException.FailType.INIT_FAIL, e.getMessage());
        }
    }

    /**
     * Turns loaded values into derived settings, so both loaders must have run first.
     */
    private void resolveDerivedData() {
        // Example: maxdatabps 2 gives PROGRAM_AND_DATA, while 0 leaves the current value, which is
        // PROGRAM_ONLY on a fresh store.
        if (maxDataBPs > 0) {
            breakTypesSupported = EmulationCapabilities.BreakTypesSupported.PROGRAM_AND_DATA;
        }
        // READ_OR_WRITE makes new data breakpoints default to WRITE and READ_OR_WRITE_OR_EITHER to
        // EITHER. Every other value, including NONE, gives NEITHER.
        switch (accessTypesSupported) {
            case READ_OR_WRITE:
                defaultAccessType = ControlPoint.AccessType.WRITE;
                break;
            case READ_OR_WRITE_OR_EITHER:
                defaultAccessType = ControlPoint.AccessType.EITHER;
                break;
            default:
                defaultAccessType = ControlPoint.AccessType.NEITHER;
                break;
        }

        // Example: emulengine "abc" with engineid "18f" selects T18F. With an empty engineid,
        // "abc" is matched instead and, having no branch, gives DEFAULT. Matching is exact and
        // case-sensitive.
        String engID = emulEngineName;
        if (engineID.length() > 0) {
            engID = engineID;
        }
        if (engID.contentEquals("16f")) {
            // "16f" is the only engine ID whose adapter also depends on the sub-family. A null
            // subFamily takes the non-baseline branch.
            if (subFamily == FamilyDefinitions.SubFamily.Baseline) {
                targetEmulationAdapterType = TargetEmulationAdapterType.TBaseline;    // 16f baseline
            } else {
                targetEmulationAdapterType = TargetEmulationAdapterType.T16F;         // 16f not baseline
            }
        } else if (engID.contentEquals("727v2")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.T727_V2;
        } else if (engID.contentEquals("16fv1")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ENH_MID_V1;       // enhanced midrange
        } else if (engID.contentEquals("16fv2")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ENH_MID_V2;       // enhanced midrange
        } else if (engID.contentEquals("16fv3")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ENH_MID_V3;       // enhanced midrange
        } else if (engID.contentEquals("18f")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.T18F;             // 18f
        } else if (engID.contentEquals("ejtag")) {
            // "ejtag" and "ejtagonly" both map to the same PIC32 adapter type.
            targetEmulationAdapterType = TargetEmulationAdapterType.PIC32;            // PIC32
        } else if (engID.contentEquals("ejtagonly")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.PIC32;            // PIC32 with ejtag
        } else if (engID.contentEquals("ejtagbvci")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.PIC32BVCI;        // PIC32 with BVCI
        } else if (engID.contentEquals("dspic")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.DSPIC30;          // dspic
        } else if (engID.contentEquals("icdv1")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ICDV1;
        } else if (engID.contentEquals("icdv2")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ICDV2;
        } else if (engID.contentEquals("icdv3")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ICDV3;
        } else if (engID.contentEquals("icdv4")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ICDV4;
        } else if (engID.contentEquals("icdv5")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.ICDV5;
        } else if (engID.contentEquals("10f320v2")) {
            targetEmulationAdapterType = TargetEmulationAdapterType.T10F320_V2;       // 10f320
        } else {
            // Any engine ID not listed, including an empty one, falls back to DEFAULT.
            targetEmulationAdapterType = TargetEmulationAdapterType.DEFAULT;
        }
    }

    /**
     * The three setters only store references, and this class never calls them itself. The owner
     * must supply these collaborators before code that reads them through the getters runs.
     */
    @Override
    public void setTargetEmulationAdapater(TargetEmulationAdapter adapter) {
        targetEmulationAdapter = adapter;
    }

    @Override
    public void setControlPointMediator(ControlPointMediator mediator) {
        // If no mediator is set, the listener's call on it throws, the exception is swallowed, and
        // only the cached software breakpoint flag is updated.
        controlPointMediator = mediator;
    }

    @Override
    public void setControlPointStore(ControlPointStore store) {
        controlPointStore = store;
    }


    /**
     * Public and overridable so a subclass can replace it. For "DEFAULT" it resets the access,
     * break-type, count, address and adapter fields to their fallbacks, undoing both loaders and
     * resolveDerivedData. Fields not listed here keep their loaded values, for example
     * maxSimpleBPs, the segment lists, deviceParam and the non-address break flags, so
     * getMaxInstructionBPs still returns maxSimpleBPs.
     */
    public void specialInit() { // to be overridden
        // Currently only "DEFAULT" is supported
        if (specialInstructions.contentEquals("DEFAULT")) {
            accessTypesSupported = DEFAULT_ACCESS_TYPES_SUPPORTED;
            breakTypesSupported = DEFAULT_BREAK_TYPES_SUPPORTED;
            dataAddressInc = 1;
            dataEndAddress = Long.MAX_VALUE;
            dataMatchesSupported = false;
            dataStartAddress = Long.MAX_VALUE;
            defaultAccessType = DEFAULT_ACCESS_TYPE;
            instructionAndDataSeparate = false;
            matchBPsAllowed = false;
            maxAnds = 0;
            maxBPsInSequence = 0;
            maxDataBPs = 0;
            maxInstructionBPs = 0;
            maxPasscount = 0;
            maxSequences = 0;
            programAddressInc = 1;
            programEndAddress = Long.MAX_VALUE;
            programStartAddress = Long.MAX_VALUE;
            stopwatchSupported = false;
            targetEmulationAdapterType = DEFAULT_TARGET_EMULATION_ADAPTER_TYPE;
            softwareBreakpointsSupported = false;
        }
    }

    @Override
    public ArrayList<Pair<Long, Long>> getCodeSegs(){
        // Returns the live list, not a copy.
        return codeSegs;
    }

    @Override
    public ArrayList<Pair<Long, Long>> getDataSegs(){
        return dataSegs;
    }

    @Override
    public long getDataStartAddress() {
        // This and the other address getters return Long.MAX_VALUE before init and after a
        // "DEFAULT" specialInit.
        return dataStartAddress;
    }

    @Override
    public long getDataEndAddress(){
        return dataEndAddress;
    }

    @Override
    public long getProgramStartAddress() {
        return programStartAddress;
    }

    @Override
    public long getEmulStartAddress() {
        return emulStartAddress;
    }

    @Override
    public long getProgramEndAddress(){
        return programEndAddress;
    }

    @Override
    public int getDataAddressInc() {
        // Replaced from the device's memory traits during init; 1 before that.
        return dataAddressInc;
    }

    @Override
    public int getProgramAddressInc() {
        return programAddressInc;
    }

    @Override
    public ResourceBundle getResourceBundle() {
        // Null until init has run.
        return resourceBundle;
    }

    @Override
    public ControlPointMediator getControlPointMediator() {
        return controlPointMediator;
    }

    @Override
    public ControlPointStore getControlPointStore() {
        return controlPointStore;
    }

    @Override
    public Assembly getAssembly() {
        return assembly;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public TargetEmulationAdapter getTargetEmulationAdapter() {
        return targetEmulationAdapter;
    }

    @Override
    public boolean getAddressMaskSupported() {
        return addressMaskSupported;
    }

    @Override
    public EmulationCapabilities.AccessTypesSupported getAccessTypesSupported() {
        return accessTypesSupported;
    }

    @Override
    public TargetEmulationAdapterType getTargetEmulationAdapterType() {
        return targetEmulationAdapterType;
    }

    @Override
    public boolean getBreakOnClockswitchSupported() {
        return breakOnClockswitchSupported;
    }

    @Override
    public boolean getBreakOnResetSupported() {
        return breakOnResetSupported;
    }

    @Override
    public boolean getBreakOnSleepSupported() {
        return breakOnSleepSupported;
    }

    @Override
    public boolean getBreakOnStackSupported() {
        return breakOnStackSupported;
    }

    @Override
    public boolean getBreakOnWakeupSupported() {
        return breakOnWakeupSupported;
    }

    @Override
    public boolean getBreakOnWatchdogSupported() {
        return breakOnWatchdogSupported;
    }

    @Override
    public boolean getBreakOnMCLRResetSupported() {
        return breakOnMCLRResetSupported;
    }

    @Override
    public boolean getBreakOnTriggerInSupported() {
        return breakOnTriggerInSupported;
    }

    @Override
    public boolean getBreakOnExecutionOutOfBoundsSupported() {
        return breakOnExecutionOutOfBoundsSupported;
    }

    @Override
    public boolean getDataValueMaskSupported() {
        return dataValueMaskSupported;
    }

    @Override
    public boolean getBreakpointPanelSelectSupported() {
        return breakpointPanelSelectSupported;
    }

    @Override
    public EmulationCapabilities.BreakTypesSupported getBreakTypesSupported() {
        return breakTypesSupported;
    }

    @Override
    public boolean getBusSpecificBreaksSupported() {
        return busSpecificBreaksSupported;
    }

    @Override
    public boolean getDataCaptureSupported() {
        return dataCaptureSupported;
    }

    @Override
    public boolean getDataWidthSpecificBreaksSupported() {
        return dataWidthSpecificBreaksSupported;
    }

    @Override
    public boolean getDMABreaksSupported() {
        // Reported as DMA break support, but backed by the dma element's breaksallowed value.
        return dmaBreaksAllowed;
    }

    @Override
    public String getDeviceParam() {
        return deviceParam;
    }

    @Override
    public ControlPoint.AccessType getDefaultAccessType() {
        // Derived from accessTypesSupported in resolveDerivedData, or reset by specialInit.
        return defaultAccessType;
    }

    @Override
    public int getDefaultAddressMask() {
        return defaultAddressMask;
    }

    @Override
    public int getDefaultBreakAddress() {
        return defaultBreakAddress;
    }

    @Override
    public boolean getDefaultBreakOnClockswitch() {
        return defaultBreakOnClockswitch;
    }

    @Override
    public boolean getDefaultBreakOnReset() {
        return defaultBreakOnReset;
    }

    @Override
    public boolean getDefaultBreakOnSleep() {
        return defaultBreakOnSleep;
    }

    @Override
    public boolean getDefaultBreakOnStack() {
        return defaultBreakOnStack;
    }

    @Override
    public boolean getDefaultBreakOnWakeup() {
        return defaultBreakOnWakeup;
    }

    @Override
    public boolean getDefaultBreakOnWatchdog() {
        return defaultBreakOnWatchdog;
    }

    @Override
    public ControlPoint.BreakType getDefaultBreakType() {
        return defaultBreakType;
    }

    @Override
    public ControlPoint.DataBus getDefaultDataBus() {
        return defaultDataBus;
    }

    @Override
    public ControlPoint.DataWidth getDefaultDataWidth() {
        return defaultDataWidth;
    }

    @Override
    public int getDefaultDelayCount() {
        return defaultDelayCount;
    }

    @Override
    public ControlPoint.DMABP getDefaultDMABP() {
        return defaultDMABP;
    }

    @Override
    public int getDefaultEmulationSlot() {
        return defaultEmulationSlot;
    }

    @Override
    public boolean getDefaultEnabled() {
        return defaultEnabled;
    }

    @Override
    public int getDefaultFileLine() {
        return defaultFileLine;
    }

    @Override
    public String getDefaultFileName() {
        return defaultFileName;
    }

    @Override
    public boolean getDefaultHaltOnCondition() {
        return defaultHaltOnCondition;
    }

    @Override
    public int getDefaultInAnd() {
        return defaultInAnd;
    }

    @Override
    public boolean getDefaultDataCapture() {
        return defaultDataCapture;
    }

    @Override
    public int getDefaultInSequence() {
        return defaultInSequence;
    }

    @Override
    public boolean getDefaultInvisible() {
        return defaultInvisible;
    }

    @Override
    public boolean getDefaultIsSoftwareBreakpoint() {
        return defaultIsSoftwareBreakpoint;
    }

    @Override
    public int getDefaultMatch() {
        return defaultMatch;
    }

    @Override
    public boolean getDefaultMatchBP() {
        return defaultMatchBP;
    }

    @Override
    public int getDefaultPasscount() {
        return defaultPasscount;
    }

    @Override
    public int getDefaultSequencePosition() {
        return defaultSequencePosition;
    }

    @Override
    public long getDefaultSoftwareBreakpointOpCode() {
        return defaultSoftwareBreakpointOpCode;
    }

    @Override
    public int getDefaultSoftwareBreakpointStatus() {
        return defaultSoftwareBreakpointStatus;
    }

    @Override
    public ControlPoint.Toggle getDefaultStopwatchToggle() {
        return defaultStopwatchToggle;
    }

    @Override
    public String getDefaultSymbolName() {
        return defaultSymbolName;
    }

    @Override
    public ControlPoint.TBLXXBP getDefaultTBLXXBP() {
        return defaultTBLXXBP;
    }

    @Override
    public ControlPoint.Toggle getDefaultTraceToggle() {
        return defaultTraceToggle;
    }

    @Override
    public boolean getDefaultDelayedSWBP() {
        // Not backed by a field; always false.
        return false;
    }

    @Override
    public EmulationCapabilities.FreezeSupportLevel getFreezeSupportLevel() {
        return freezeSupportLevel;
    }

    @Override
    public boolean getInstructionAndDataBPsSeparate() {
        return instructionAndDataSeparate;
    }

    @Override
    public boolean getMatchBPsSupported() {
        return matchBPsAllowed;
    }

    @Override
    public int getMaxAdvancedBPs() {
        // Example: 4 instruction and 2 data breakpoints give 6 when separate and 4 when not.
        // Simple breakpoints are never included.
        int retVal = maxInstructionBPs;
        if (instructionAndDataSeparate) {
            retVal += maxDataBPs;
        }
        return retVal;
    }

    @Override
    public int getMaxAnds() {
        return maxAnds;
    }

    @Override
    public int getMaxBPsInSequence() {
        return maxBPsInSequence;
    }

    @Override
    public int getMaxDataBPs() {
        return maxDataBPs;
    }

    @Override
    public int getMaxDelayCount() {
        return maxDelayCount;
    }

    @Override
    public int getMaxInstructionBPs() {
        // Unlike the field of the same name, this adds the simple breakpoints. maxInstructionBPs 4
        // and maxSimpleBPs 2 give 6, while getMaxSimpleBPs gives 2.
        return maxInstructionBPs + maxSimpleBPs;
    }

    @Override
    public int getMaxPasscount() {
        return maxPasscount;
    }

    @Override
    public int getMaxSequences() {
        return maxSequences;
    }

    @Override
    public int getMaxSimpleBPs() {
        return maxSimpleBPs;
    }

    @Override
    public boolean getSoftwareBreakpointsSupported() {
        return softwareBreakpointsSupported;
    }

    @Override
    public boolean getSimpleBreakpointsSupported() {
        // Computed, not stored: true whenever maxSimpleBPs is above zero.
        return maxSimpleBPs > 0;
    }

    @Override
    public boolean getStopwatchSupported() {
        return stopwatchSupported;
    }

    @Override
    public boolean getStopwatchCPControlledSupported() {
        return stopwatchCPControlledSupported;
    }

    @Override
    public boolean getStopwatchCPsDetached() {
        return stopwatchCPsDetached;
    }

    @Override
    public boolean getStopwatchCPsMustBeInstruction() {
        return stopwatchCPsMustBeInstruction;
    }

    @Override
    public boolean getStopwatchCPsMustBeSimple() {
        return stopwatchCPsMustBeSimple;
    }

    @Override
    public boolean getStopwatchFreeRunningSupported() {
        return stopwatchFreeRunningSupported;
    }

    @Override
    public long getStopwatchResultAddress() {
        return stopwatchResultAddress;
    }

    @Override
    public String getEmulEngineName() {
        return emulEngineName;
    }

    @Override
    public String getEngineID() {
        return engineID;
    }

    @Override
    public boolean getRuntimeBreakpointsSupported() {
        return runtimeBreakpointsSupported;
    }

    @Override
    public String getRuntimeBreakpointsFWVersion() {
        return runtimeBreakpointsFWVersion;
    }

    @Override
    public ControlPointMediator.ToolState getToolState() {
        return toolState;
    }

    @Override
    public void setToolState(ControlPointMediator.ToolState newState) {
        // Plain assignment; no listener or observer is told about the new state.
        toolState = newState;
    }

    @Override
    public boolean getTBLXXBPSupported() {
        return TBLXXBPSupported;
    }

    /**
     * Declared here but set in retrieveEmuData from the trace element's tracetype.
     */
    private boolean supportsItmTrace = false;

    @Override
    public boolean getSupportsItmTrace() {
        return supportsItmTrace;
    }

    @Override
    public boolean getTraceSupported() {
        return traceSupported;
    }

    @Override
    public String getToolName() {
        // Null when the tool class name had no dot.
        return toolName;
    }

    @Override
    public FamilyDefinitions.SubFamily getSubFamily() {
        return subFamily;
    }

    /**
     * A missing property, a null assembly or null properties all give false, and the value matches
     * "true" ignoring case. init and the listener both call this.
     */
    protected boolean getCurrentSoftwareBreakpointsEnabled() {
        final String PROPERTY_USE_SW_BREAKPOINTS = "debugoptions.useswbreakpoints";
        final String DEF_USE_SW_BREAKPOINTS_STR = "false";
        boolean retVal = false;
        if (assembly != null) {
            Properties properties = assembly.GetToolProperties();
            if (properties != null) {
                retVal = properties.getProperty(PROPERTY_USE_SW_BREAKPOINTS, DEF_USE_SW_BREAKPOINTS_STR).equalsIgnoreCase("true");
            }
        }
        return retVal;
    }

    @Override
    public boolean getSoftwareBreakpointsEnabled() {
        // The cached value, which can lag the tool properties until the next property event
        // reaches the listener.
        return softwareBreakpointsEnabled;
    }

    @Override
    public boolean getBreakOnRangeSupported() {
        return BreakOnRangeSupported;
    }

    @Override
    public boolean getDefaultBreakOnRange() {
        return defaultbreakOnRange;
    }

    @Override
    public boolean getInterruptMatchSupported() {
        return interruptMatchSupported;
    }

    @Override
    public ControlPoint.InterruptMatch getDefaultInterruptMatch() {
        return defaultinterruptMatch;
    }

    @Override
    public boolean getTriggerOutSupported() {
        return triggerOutSupported;
    }

    @Override
    public boolean getDefaultTriggerOut() {
        return defaultTriggerOut;
    }

    @Override
    public boolean getDefaultTriggerOnReset() {
        return defaultTriggerOnReset;
    }

    @Override
    public boolean getTriggerOnResetSupported() {
        return TriggerOnResetSupported;
    }

    @Override
    public boolean getDefaultTriggerOnSleep() {
        return defaultTriggerOnSleep;
    }

    @Override
    public boolean getTriggerOnSleepSupported() {
        return TriggerOnSleepSupported;
    }

    @Override
    public boolean getDefaultTriggerOnStack() {
        return defaultTriggerOnStack;
    }

    @Override
    public boolean getTriggerOnStackSupported() {
        return TriggerOnStackSupported;
    }

    @Override
    public boolean getDefaultTriggerOnWakeup() {
        return defaultTriggerOnWakeup;
    }

    @Override
    public boolean getTriggerOnWakeupSupported() {
        return TriggerOnWakeupSupported;
    }

    @Override
    public boolean getDefaultTriggerOnWatchdog() {
        return defaultTriggerOnWatchdog;
    }

    @Override
    public boolean getTriggerOnWatchdogSupported() {
        return TriggerOnWatchdogSupported;
    }

    @Override
    public boolean getTriggerOnMCLRResetSupported() {
        return TriggerOnMCLRResetSupported;
    }

    @Override
    public boolean getTriggerOnTriggerInSupported() {
        return TriggerOnTriggerInSupported;
    }

    @Override
    public boolean getTriggerOnExecutionOutOfBoundsSupported() {
        return TriggerOnExecutionOutOfBoundsSupported;
    }

    /**
     * Dumps a subset of the fields at FINE level through the same shared logger the field holds.
     * The trigger, range and interrupt fields are not included. Address bounds print in hex, so an
     * unloaded Long.MAX_VALUE shows as 7fffffffffffffff.
     */
    public void log() {
        Logger logger = MPLABLogger.mplog;
        logger.fine("DataStore dump");
        logger.fine("   specialInstructions:               " + specialInstructions);
        logger.fine("   accessTypesSupported:              " + accessTypesSupported);
        logger.fine("   addressMaskSupported:              " + addressMaskSupported);
        logger.fine("   breakOnClockswitchSupported:       " + breakOnClockswitchSupported);
        logger.fine("   breakOnResetSupported:             " + breakOnResetSupported);
        logger.fine("   breakOnSleepSupported:             " + breakOnSleepSupported);
        logger.fine("   breakOnStackSupported:             " + breakOnStackSupported);
        logger.fine("   breakOnWakeupSupported:            " + breakOnWakeupSupported);
        logger.fine("   breakOnWatchdogSupported:          " + breakOnWatchdogSupported);
        logger.fine("   breakTypesSupported:               " + breakTypesSupported);
        logger.fine("   busSpecificBreaksSupported:        " + busSpecificBreaksSupported);
        logger.fine("   dataAddressInc:                    " + dataAddressInc);
        logger.fine("   dataCaptureUsesHardwareResources:  " + dataCaptureUsesHardwareResources);
        logger.fine("   dataEndAddress:                    " + Long.toHexString(dataEndAddress));
        logger.fine("   dataMatchesSupported:              " + dataMatchesSupported);
        logger.fine("   dataStartAddress:                  " + Long.toHexString(dataStartAddress));
        logger.fine("   dataWidthSpecificBreaksSupported:  " + dataWidthSpecificBreaksSupported);
        logger.fine("   defaultAccessType:                 " + defaultAccessType);
        logger.fine("   defaultAddressMask:                " + Integer.toHexString(defaultAddressMask));
        logger.fine("   defaultBreakAddress:               " + Integer.toHexString(defaultBreakAddress));
        logger.fine("   defaultBreakOnClockswitch:         " + defaultBreakOnClockswitch);
        logger.fine("   defaultBreakOnSleep:               " + defaultBreakOnSleep);
        logger.fine("   defaultBreakOnStack:               " + defaultBreakOnStack);
        logger.fine("   defaultBreakOnWatchdog:            " + defaultBreakOnWatchdog);
        logger.fine("   defaultBreakType:                  " + defaultBreakType);
        logger.fine("   defaultDataBus:                    " + defaultDataBus);
        logger.fine("   defaultDataWidth:                  " + defaultDataWidth);
        logger.fine("   defaultDelayCount:                 " + defaultDelayCount);
        logger.fine("   defaultDMABP:                      " + defaultDMABP);
        logger.fine("   defaultEmulationSlot:              " + defaultEmulationSlot);
        logger.fine("   defaultEnabled:                    " + defaultEnabled);
        logger.fine("   defaultFileLine:                   " + defaultFileLine);
        logger.fine("   defaultFileName:                   " + defaultFileName);
        logger.fine("   defaultHaltOnCondition:            " + defaultHaltOnCondition);
        logger.fine("   defaultInAnd:                      " + defaultInAnd);
        logger.fine("   defaultDataCapture:                " + defaultDataCapture);
        logger.fine("   defaultInSequence:                 " + defaultInSequence);
        logger.fine("   defaultIsSoftwareBreakpoint:       " + defaultIsSoftwareBreakpoint);
        logger.fine("   defaultMatch:                      " + defaultMatch);
        logger.fine("   defaultMatchBP:                    " + defaultMatchBP);
        logger.fine("   defaultPasscount:                  " + defaultPasscount);
        logger.fine("   defaultSequencePosition:           " + defaultSequencePosition);
        logger.fine("   defaultSoftwareBreakpointOpCode:   " + defaultSoftwareBreakpointOpCode);
        logger.fine("   defaultSoftwareBreakpointStatus:   " + defaultSoftwareBreakpointStatus);
        logger.fine("   defaultStopwatchToggle:            " + defaultStopwatchToggle);
        logger.fine("   defaultSymbolName:                 " + defaultSymbolName);
        logger.fine("   defaultTBLXXBP:                    " + defaultTBLXXBP);
        logger.fine("   defaultTraceToggle:                " + defaultTraceToggle);
        logger.fine("   deviceParam:                       " + deviceParam);
        logger.fine("   dmaBreaksAllowed:                  " + dmaBreaksAllowed);
        logger.fine("   emulEngineName:                    " + emulEngineName);
        logger.fine("   instructionAndDataSeparate:        " + instructionAndDataSeparate);
        logger.fine("   matchBPsAllowed:                   " + matchBPsAllowed);
        logger.fine("   maxAnds:                           " + maxAnds);
        logger.fine("   maxBPsInSequence:                  " + maxBPsInSequence);
        logger.fine("   dataCaptureSupported:              " + dataCaptureSupported);
        logger.fine("   maxDataBPs:                        " + maxDataBPs);
        logger.fine("   maxDelayCount:                     " + maxDelayCount);
        logger.fine("   maxInstructionBPs:                 " + maxInstructionBPs);
        logger.fine("   maxPasscount:                      " + maxPasscount);
        logger.fine("   programAddressInc:                 " + programAddressInc);
        logger.fine("   programEndAddress:                 " + Long.toHexString(programEndAddress));
        logger.fine("   programStartAddress:               " + Long.toHexString(programStartAddress));
        logger.fine("   maxSequences:                      " + maxSequences);
        logger.fine("   softwareBreakpointsSupported:      " + softwareBreakpointsSupported);
        logger.fine("   stopwatchSupported:                " + stopwatchSupported);
        logger.fine("   stopwatchCPControlledSupported:    " + stopwatchCPControlledSupported);
        logger.fine("   stopwatchCPsMustBeInstruction:     " + stopwatchCPsMustBeInstruction);
        logger.fine("   stopwatchFreeRunningSupported:     " + stopwatchFreeRunningSupported);
        logger.fine("   targetEmulationAdapterType:        " + targetEmulationAdapterType);
        logger.fine("   TBLXXBPSupported:                  " + TBLXXBPSupported);
        logger.fine("   traceSupported:                    " + traceSupported);
    }

    /**
     * An inner class so it can read and write the enclosing store's fields directly.
     */
    protected class MyPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Starts from the cached value. If reading the properties throws, the finally block
            // writes that old value back and nothing changes.
            boolean newSoftwareBreakpointsEnabled = softwareBreakpointsEnabled;
            try {
                newSoftwareBreakpointsEnabled = getCurrentSoftwareBreakpointsEnabled();
                // Store work happens only on a change. The writable store is taken from the
                // mediator, updated, then committed and released. Observers of the readable store
                // are then notified with SW_BP_ENABLED_CHANGED. If the mediator returns no
                // writable store, the cached flag still changes but no store or observer is told.
                if (newSoftwareBreakpointsEnabled != softwareBreakpointsEnabled) {
                    DefaultControlPointStore wcps = (DefaultControlPointStore) controlPointMediator.getWritableControlPointStore();
                    softwareBreakpointsEnabled = newSoftwareBreakpointsEnabled;
                    if (wcps != null) {
                        wcps.setSoftwareBreakpointsEnabled(newSoftwareBreakpointsEnabled);
                        controlPointMediator.commitAndReleaseWritableControlPointStore(wcps);
                        ((DefaultControlPointStore) controlPointStore).notifyObservers(ControlPointStoreObserver.ControlPointStoreEvent.SW_BP_ENABLED_CHANGED);
                    }
                }
            } catch (Exception e) {
                // The finally block still runs after this return. The cached flag therefore takes
                // the newly read value even when the store update failed part way, and the same
                // change is not retried on the next event.
                return;
            } finally {
                softwareBreakpointsEnabled = newSoftwareBreakpointsEnabled;
            }
        }
    }

    /**
     * Set from the device in retrievePicData; false before init.
     */
    private boolean hasEDS = false;
    /**
     * Supplied from outside through the setters; this class never creates them, so they stay null
     * until set.
     */
    private StopwatchController stopwatchController = null;
    private TraceController traceController = null;
    private DeviceTriggerController triggerController = null;

    /**
     * True when the device has an extended data space (EDS window).
     */
    public boolean getHasEDS() {
        return hasEDS;
    }

    /**
     * None of the emulation adapters built here drive combiner hardware, so no combiner support is
     * offered.
     */
    public CombinerSupport getCombinerSupport() {
        // Callers get null rather than an empty object and must check for it.
        return null;
    }

    public StopwatchController getStopwatchController() {
        return stopwatchController;
    }

    public void setStopwatchController(StopwatchController stopwatchController) {
        this.stopwatchController = stopwatchController;
    }

    public TraceController getTraceController() {
        return traceController;
    }

    public void setTraceController(TraceController traceController) {
        this.traceController = traceController;
    }

    public DeviceTriggerController getTriggerController() {
        return triggerController;
    }

    public void setTriggerController(DeviceTriggerController triggerController) {
        this.triggerController = triggerController;
    }
}
