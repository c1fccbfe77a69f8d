package com.microchip.mplab.nbide.streamingdatacontroller;
import com.microchip.crownking.opt.EnumOption.Selection;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceMediumSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTracePortSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceSPISelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResource;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileSourceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSubselect;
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
import com.microchip.mplab.mdbcore.streamingdataprocessing.DefStreamingDataMediator;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.nbide.mplabcommon.constants.EmbeddedMakeProjectConstants.ProjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;

import org.openide.util.Lookup;
import org.openide.windows.WindowManager;

public class StreamingDataController
        implements Party, RunTimeWatchInterface, DataCaptureInterface, TraceFileAccessInterface,
        TraceSetupInformationInterface, TraceDataInterface, AppInputOutputInterface,
        MemoryRangeAccessInterface, AnalyzerDataInterface, GenericDataTransferInterface,
        StreamingDataCapabilitiesInterface {

    private Map<String, String> cPropertyMap;

    protected String cTraceFile;
    protected long cTraceFileMaxSize;
    protected long cTraceBufferMaxSize;
    protected boolean cTraceResetOnRun;
    protected int cTraceTimeStampReset;

    private MessageMediator cMessageMed;

    private boolean cTraceDebugUsingSimulator;
    ProjectType gProjectType;
    String gProjectPath;


    /**
     * Option values "0" and "1" map to SPI1 and SPI2, in that order.
     */
    private ArrayList<Selection> getSPISelections() {

        ArrayList<Selection> selectionList = new ArrayList<>();

        Selection s;
        s = new Selection("tracecontrol.instrumentedtrace.spi1", "0", "SPI1", null);
        selectionList.add(s);
        s = new Selection("tracecontrol.instrumentedtrace.spi2", "1", "SPI2", null);
        selectionList.add(s);
        return selectionList;
    }


    @Override
    public void PostMessage(String message, java.awt.Color messageColor) {
        postMessage(message, messageColor);
    }


    /**
     * clear tab (trace)
     */
    private void clearMessages() {
        // Runs once the window system is ready. The mediator is looked up lazily and cached, and
        // the message is silently dropped if none is registered.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run() {
                if (cMessageMed == null)
                    cMessageMed = (MessageMediator) Lookup.getDefault().lookup(MessageMediator.class);

                if (cMessageMed != null) {
                    // A single blank message with the fourth flag set to true, in contrast to
                    // postMessage, which passes false.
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
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run() {
                if (cMessageMed == null)
                    cMessageMed = (MessageMediator) Lookup.getDefault().lookup(MessageMediator.class);

                if (cMessageMed != null) {
                    Message m = new Message(message, "Trace/Profiling", messageColor, false, false);
                    cMessageMed.handleMessage(m, 5);
                }
            }
        });
    }


    @Override
    public String GetBundleLabel(int index) {
        return getBundleLabel(index);
    }


    private String getBundleLabel(int index) {
        // The key is built from the index, for example "ERROR-LABEL-18". A missing key throws
        // MissingResourceException.
        String label = "ERROR-LABEL-" + Integer.toString(index);

        label = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString(label);

        return label.substring(0);
    }


    private void debugDumpInfo() {
        postMessage("DEBUG:\n", java.awt.Color.BLUE);
        if (isTraceEnabled()) {
            // Selection 1 means instruction trace and 2 means instrumented trace; other values
            // print only the common lines.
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
            // A time stamp mode of 0 means processor reset, 1 means run, and anything else is
            // reported as manual.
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
        double d;
        try {
            d = Double.parseDouble(src);
        } catch (Exception e) {
            d = 1.0;       // default to something valid (not zero)
        }
        int i = (int) d;
        // Rounds up any fractional part, so 2.1 gives 3 and 3.0 stays 3. For negatives the cast
        // truncates toward zero, so -2.5 gives -2 and is left unchanged by the check. A value that
        // cannot be parsed, including null, becomes 1. NaN casts to 0 and is not caught here.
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
        double d;
        try {
            d = Double.parseDouble(src);
        } catch (Exception e) {
            d = 1.0;       // default to something valid (not zero)
        }
        long i = (long) d;
        // Same rounding as GetIntFromString, but to long. For example, 1048576.5 gives 1048577.
        if (d > i) {
            i += 1;
        } // round up
        return i;
    }


    @Override
    public boolean isDataCaptureSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        // Stream type 0 is asked about here; only a capability value of exactly 2 counts as
        // supported. Every is...Supported method follows this rule, each with its own stream type
        // number.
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


    @Override
    public boolean isDataCaptureDataWidthSupported(Class memoryType, String symbol) {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return false;
        }
        // The width is taken from the symbol through the concrete mediator class, so the mediator
        // returned by getSDM must be a DefStreamingDataMediator or this cast throws.
        int w = ((DefStreamingDataMediator) sdmi).getLengthFromSymbol(symbol, true);
        return isDataCaptureDataWidthSupported(memoryType, w);
    }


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
        // Same cast requirement as the data capture variant.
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


    @Override
    public eSDTraceSubselect getCurrentTraceSubSelection() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDTraceSubselect.SD_UNRECOGNIZED_SELECTION;
        }
        // A subselection only exists for instruction trace; every other trace selection reports
        // unrecognized.
        if (getCurrentTraceSelection() != eSDTraceSelect.SD_TRACE_SELECT_INSTRUCTION_TRACE) {
            return eSDTraceSubselect.SD_UNRECOGNIZED_SELECTION;
        }
        // Resource query 3 is the same one used by getInstructionTraceFileFormat. Here only the
        // ME2 resource maps to a specific subselection.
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


    @Override
    public eSDTraceFileSourceSelect getInstructionTraceFileFormat() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi == null) {
            return eSDTraceFileSourceSelect.SD_UNRECOGNIZED_SELECTION;
        }
        int res = sdmi.getStreamingDataCapabilities().getDeviceCapabilities().getDefaultResource(3, true);
        // Any resource other than the simulator, including an unrecognized one, is reported as the
        // hardware trace format.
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
        // Returns null when neither direction is supported, so callers must check for null before
        // using the returned interface.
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
        boolean result = false;
        String fs = "" + File.separatorChar;
        // A colon also counts as path information, so drive-letter names such as "C:x.log" are
        // left as they are.
        if (fileName.contains(fs) || fileName.contains(":")) {
            result = true;
        }
        return result;
    }

    public String trackBackPath(String ref, String src) {

        // src contains some number of ../../../
        // for each such set, remove one directory from ref
        // and return these pieces as a complete path
        
        String fs = "" + File.separatorChar;
        String tbp = "";
        int ni = 0;
        int i = 0;
        // Counts every ".." in src, wherever it appears, by stepping two characters past each
        // match so that "...." counts as two. For example, "../../x.log" gives ni = 2.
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
        // If ref has fewer separators than ni, m ends at -1 and the result is the empty string.
        // With ni = 0 the loop does not run and ref is returned whole.
        tbp = ref.substring(0, m+1);
        return tbp;
    }

    /**
     * Normalizes both slash kinds to the platform separator, then resolves the name against the
     * project directory. The raw (normalized) name is what goes into the property map and
     * cTraceFile; the resolved full path is only returned and checked for existence. Throws
     * NullPointerException on a null name, because the replace calls run before the null check
     * further down.
     */
    @Override
    public String setTraceFilePath(String incomingFileName) {
        
        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        
        String tempName = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
        
        if (gProjectPath != null) {
            // The empty name and the default file in the user's home directory are both redirected
            // to the same default file name inside the project directory. This changes the stored
            // name as well, not only the returned path.
            if (fileName == null || fileName.isEmpty() || fileName.equals(tempName)) {
                //expecting the trace session temp file
                fileName = gProjectPath + File.separatorChar + "defmplabxtrace.log";
                fullyQualified = fileName.substring(0);
            }
            else if (fileName.contains("..")) {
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
        
        // The warning is only posted when a project path is set. Without one, the name is returned
        // as given and never checked.
        if (gProjectPath != null && !doesPathExist(fullyQualified)) {
            postMessage(getBundleLabel(18) + "\n", java.awt.Color.RED);
            postMessage(getBundleLabel(21) + " " + cTraceFile + "\n", java.awt.Color.BLACK);
            postMessage(getBundleLabel(20) + " " + fullyQualified + "\n", java.awt.Color.BLACK);
            postMessage(getBundleLabel(19) + "\n", java.awt.Color.RED);
        }
        return fullyQualified;
    }


    @Override
    public void setProjectPath(String projectPath) {
        gProjectPath = projectPath.substring(0);
        gProjectPath = gProjectPath.replace('/', File.separatorChar);
        gProjectPath = gProjectPath.replace('\\', File.separatorChar);
        // Re-applies the stored trace file option, so that a name relative to the project is
        // resolved against the new path.
        handleOptionModifier("tracecontrol.tracefile", true, false);
    }
    

    @Override
    public void setProjectType(ProjectType projectType) {
        gProjectType = projectType;
    }
    

}
