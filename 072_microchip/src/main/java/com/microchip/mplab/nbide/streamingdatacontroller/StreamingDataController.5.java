package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AppInputOutputInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataCaptureInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.GenericDataTransferInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.RunTimeWatchInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.StreamingDataCapabilitiesInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataCapabilities;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapDataCapture;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapRunTimeWatch;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Controller for MPLAB Streaming Data
 */
public class StreamingDataController implements Party,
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


    private Map<String, String> cPropertyMap;
    private Assembly cAssembly = null;
    private StreamingDataMediatorInterface cSDM = null;

    protected int cTraceSelect;
    protected boolean cLastTraceIncludeTimeStamp;
    private boolean cDisableMacros;
    private int cMedium;
    private int cIOPortSelect;
    private int cSPISelect;

    private ArrayList<WrapRunTimeWatch> cRTWSDOList;
    private ArrayList<WrapDataCapture> cDCSDOList;

    protected boolean cLastProfileSummaryDataOnly;

    @Override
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

    @Override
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

    @Override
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

    @Override
    public void setTimerWarningDescription(EnumOption eOpt) {
        String value = cPropertyMap.get("tracecontrol.timerselect");
        // The stored selection is zero-based while the warning shows it one-based, so "0" prints
        // as 1. A missing or non-numeric property makes parseInt throw NumberFormatException.
        Integer tmrsel = Integer.parseInt(value) + 1;
        String ws = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }

    @Override
    public void setTimerWarningDescription(EnumOption eOpt, int timerSelect) {
        // Same zero-based to one-based shift as the map-driven overload: timerSelect 2 is shown as
        // 3.
        Integer tmrsel = timerSelect + 1;
        String ws = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }

    @Override
    public boolean isPowerMonitorBoardSelected() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi != null) {
            StreamingDataCapabilities sdmCap = sdmi.getStreamingDataCapabilities();
            if (sdmCap != null) {
                // Both the resource query returning 2 and the plug-in board named "POWERMODULE"
                // must hold; either alone gives false.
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

    @Override
    public boolean isStallOnBufferFullSupported() {
        StreamingDataMediatorInterface sdmi = getSDM();
        if (sdmi != null) {
            // Either of the two checked combinations is enough to report support. Unlike
            // isPowerMonitorBoardSelected, the capabilities object is not null-checked here.
            if (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 6)) {
                return true;
            }
            if (sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 9)) {
                return true;
            }
        }
        return false;
    }

    public void setLocalRuntimeProperties(Properties properties) {
        if (properties != null) {
            Enumeration pEnum = properties.propertyNames();
            Object property;
            try {
                // Enumeration.nextElement throws NoSuchElementException once the names run out
                // rather than returning null, so the catch below is what ends this loop; the null
                // test alone never stops it.
                while ((property = pEnum.nextElement()) != null) {
                    if (property instanceof String) {
                        String propertyName = (String) property;
                        // Only keys already in cPropertyMap are taken; a property name the map
                        // does not hold is ignored, so the map's key set fixes which tool
                        // properties count.
                        if (cPropertyMap.containsKey(propertyName)) {
                            String value = properties.getProperty(propertyName);
                            if (propertyName.equals("tracecontrol.tracefile")) {
                                // A trace file value that begins with "null" plus the separator
                                // came from a directory that was null when the path was built, so
                                // it is turned into null and the default set in Engage is kept.
                                if (value.startsWith("null" + File.separatorChar)) {
                                    value = null;
                                }
                            }
                            if (propertyName.equals("tracecontrol.include.timestamp")) {
                                // Both flags are taken from the raw property value even if that
                                // value is empty, so an empty value clears the flag while the map
                                // keeps its prior entry.
                                cLastTraceIncludeTimeStamp = value.equals("true");
                            }
                            if (propertyName.equals("tracecontrol.functionprofile.summary")) {
                                cLastProfileSummaryDataOnly = value.equals("true");
                            }
                            // Null or empty values never overwrite a map entry, so a cleared tool
                            // property leaves the earlier value in place.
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
        // This runs even when properties is null, so the fields are always refreshed from the map,
        // defaults included.
        moveMapToVariables();
    }

    @Override
    public void Engage(Assembly assembly) {

        cAssembly = assembly;

        // Set a reasonable default trace file name
        String path = cAssembly.GetDirectory();
        if (path == null || path.isEmpty()) {
            path = System.getProperty("user.home");
        }

        String fileName = path + File.separatorChar + "defmplabxtrace.log";
        // the tracefile property value may be superseded by the tool properties below
        cPropertyMap.put("tracecontrol.tracefile", fileName);

        Properties p = cAssembly.GetToolProperties();

        setLocalRuntimeProperties(p);

        handleOptionModifier("tracecontrol.tracefile", true, false);
        // The mediator is cleared so getSDM looks it up again for the new assembly instead of
        // reusing one from an earlier one.
        cSDM = null;
    }

    @Override
    public void Dismiss() {
        cAssembly = null;
        cSDM = null;
    }

    public boolean doesPathExist(String pathAndName) {
        boolean result = true;
        // The forward slash is tried first and the backslash only when no forward slash exists, so
        // a mixed path is cut at its last forward slash.
        int si = pathAndName.lastIndexOf("/");
        if (si == -1) {
            si = pathAndName.lastIndexOf("\\");
        }
        // A name with no separator has no directory part to check and counts as existing.
        if (si != -1) {
            String tfp = pathAndName.substring(0, si);
            File file = new File(tfp);
            if (!file.exists()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public List<EnumOption.Selection> getSelections(int whichSelections) {
        // 0 selects the I/O port list, 1 the SPI list
        if (whichSelections == 0) {
            return getPortSelections();
        } else if (whichSelections == 1) {
            return getSPISelections();
        }
        // Any selector other than 0 or 1 yields null, not an empty list.
        return null;
    }

    @Override
    public void setAssembly(Assembly assembly) {
        // Clearing cSDM forces the next getSDM call to resolve the mediator against this assembly.
        cAssembly = assembly;
        cSDM = null;
    }

    @Override
    public int clearAllStreamingData() {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().removeAll();
    }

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

        // Only a watch the mediator accepts with 0 is tracked locally, so the remove methods can
        // find exactly what was submitted.
        int result = getSDM().submit(rtw);
        if (result == 0) {
            cRTWSDOList.add(rtw);
        }
        return result;
    }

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

    public int internal_removeRunTimeWatch(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            int resource) {
        // -5 is returned when nothing in the local list matches; -17 means no mediator.
        int result = -5;
        if (getSDM() == null) {
            return -17;
        }
        // Only the first match is removed; the list is changed after the loop because removing
        // inside the for-each would throw ConcurrentModificationException.
        WrapRunTimeWatch rtwDel = null;
        for (WrapRunTimeWatch rtw : cRTWSDOList) {
            if (rtw.getMemoryAccessInfo().getMemoryType().equals(memoryType)) {
                if (rtw.getMemoryAccessInfo().getSymbolName().equals(symbol)) {
                    DataConsumerInterface con = rtw.getConsumer();
                    // The default-consumer marker and a resource of -1 act as wildcards, so the
                    // first watch on that memory type and symbol is removed regardless of its
                    // consumer or resource.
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
                // Matching is on memory type and start address only; byteCount is not compared, so
                // watches that differ only in length are treated as one.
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
                    // Same wildcard rule as run-time watches, but data captures carry no resource,
                    // so only the consumer is matched.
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
    @Override
    public boolean isTraceEnabled(int stream) {
        // Any nonzero trace selection counts as enabled. The stream argument is ignored by these
        // getters, so every stream reports the same settings.
        return cTraceSelect != 0;
    }

    @Override
    public int getTraceSelect(int stream) {
        return cTraceSelect;
    }

    @Override
    public boolean areTraceMacrosDisabled(int stream) {
        return cDisableMacros;
    }

    @Override
    public int getTraceMediumSelection(int stream) {
        return cMedium;
    }

    @Override
    public int getTracePortSelection(int stream) {
        return cIOPortSelect;
    }

    @Override
    public int getTraceSPISelection(int stream) {
        return cSPISelect;
    }

    // <<TraceDataInterface

// TraceFileAccessInterface <<
    @Override
    public int openTraceFile(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().openTraceFile(stream);
    }

    @Override
    public int closeTraceFile(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().closeTraceFile(stream);
    }

    @Override
    public int resetTraceFile(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().resetTraceFile(stream);
    }

    @Override
    public int getTraceFileEntrySize(int stream) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().getTraceFileEntrySize(stream);
    }

    @Override
    public long getTraceFileEntryCount(int stream) {
        if (getSDM() == null) {
            // The error code is widened to long so callers of the long-valued methods get the same
            // -17 as the int ones.
            return -17L;
        }
        return getSDM().getTraceFileEntryCount(stream);
    }

    @Override
    public int getTraceFileEntry(int stream, byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().getTraceFileEntry(stream, dstBuf, dstStart, entryIndex, entryCount);
    }

    @Override
    public long getTraceFileEntryLimit(int stream) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().getTraceFileEntryLimit(stream);
    }

    @Override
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

    @Override
    public int setTraceFileResetType(int stream, int resetType) {
        if (getSDM() == null) {
            return -17;
        }
        return getSDM().setTraceFileResetType(stream, resetType);
    }

    @Override
    public long setTraceFileEntryLimit(int stream, long numberOfEntries) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().setTraceFileEntryLimit(stream, numberOfEntries);
    }

    @Override
    public long setTraceBufferEntryLimit(int stream, long numberOfEntries) {
        if (getSDM() == null) {
            return -17L;
        }
        return getSDM().setTraceBufferEntryLimit(stream, numberOfEntries);
    }

// <<TraceFileAccessInterface

// StreamingDataCapabilitiesInterface <<
    @Override
    public StreamingDataCapabilities getStreamingDataCapabilities() {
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

    @Override
    public int getMaxRunTimeWatchCount(Class memoryType, StreamingDataEnums.eSDResource resource) {
        if (memoryType == FileRegisters.class) {
            // File-register watches use the data-breakpoint limit for the given resource, program
            // memory the program-breakpoint limit; other memory types allow none. getSDM is not
            // checked for null here, unlike the other mediator calls.
            return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfDataBPs(1, resource.getValue());
        } else if (memoryType == ProgramMemory.class) {
            return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfProgBPs();
        }
        return 0;
    }

    @Override
    public int getRTWNativeDataWidth(Class memoryType) {
        // The word size comes from the assembly's model for this memory type, so the assembly must
        // be engaged before this is called.
        MemoryModel mm = (MemoryModel) (cAssembly.lookup(memoryType));
        return mm.WordSize();
    }

    @Override
    public boolean isRTWDataWidthSupported(Class memoryType, int width, StreamingDataEnums.eSDResource resource) {
        MemoryModel mm = (MemoryModel) (cAssembly.lookup(memoryType));
        int ws = mm.WordSize();
        if (getSDM() == null) {
            return false;
        }
        StreamingDataCapabilities sdCap = getSDM().getStreamingDataCapabilities();
        int rRes = resource.getValue();
        // Resource value 3 from this lookup accepts any width; otherwise the width must equal the
        // native word size, so a width of 2 on a one-byte model is refused.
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

    public StreamingDataEnums.eSDResult setDataCapture(
            Class memoryType,
            String symbol,
            DataConsumerInterface consumer,
            SDOObserverInterface observer) {
        // -17 is reported when there is no mediator, matching the internal_ helpers; the observer
        // overloads do the same submit-then-track steps inline.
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
    //<<DataCaptureInterface
}
