package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.EnumOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.PeripheralsAndSFRs.PeripheralsAndSFRs;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AppInputOutputInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataCaptureInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.GenericDataTransferInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.RunTimeWatchInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.StreamingDataCapabilitiesInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.DefStreamingDataMediator;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapAnalyzerData;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapApplicationOut;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapGenericDataRequest;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapMemoryAccess;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import org.w3c.dom.Node;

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
    
    private Assembly cAssembly = null;
    private StreamingDataMediatorInterface cSDM = null;
    
    // App data.    
    private ArrayList<WrapApplicationOut> cAppOutList;    
    
    // Analyzer data.
    private WrapAnalyzerData cAnalyzerDataSDO;

    // Generic data requests.
    private ArrayList<GenericsList> cGenericsList;
    
    // Power trace data.
    private WrapGenericDataRequest cPowerModuleDO;
    
    // Memory access
    private ArrayList<WrapMemoryAccess> cMemoryAccessList;
    
    // Timer Selection Map
    private Map<Integer, Integer> cProfileTimerSelectMap;
    
    // Timer Priority Map
    private Map<Integer, Integer> cProfileTimerInterruptPriorityMap;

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
        // Stays -5 when no entry in cAppOutList matches, including when the list is empty.
        int result = -5; 
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        for (WrapApplicationOut ao : cAppOutList) {
            // SD_USE_DEFAULT_CONSUMER matches the first registered entry whatever its consumer.
            // Only one entry is removed per call because of the break. The entry stays in
            // cAppOutList after the mediator removes it, so a later call can find the same wrapper
            // again.
            if (ao.getConsumer() == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) {
                result = getSDM().remove(ao);
                break;
            }
        }        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    @Override
    public StreamingDataEnums.eSDResult sendDataToApp(byte[] data, int count, StreamingDataEnums.eSDResource resource) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        // Sends the payload to the target with a fixed target code of 5 and -1 for the remaining
        // selector. The count is passed through unchecked.
        int result =
                getSDM().sendDataToTarget(5, resource.getValue(), -1, data, count);
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    @Override
    public StreamingDataEnums.eSDResult setMemoryAccess(int uid, StreamingDataEnums.eSDResource resource) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        // Duplicate uid and resource pairs are not rejected. Each successful submit adds one more
        // entry.
        WrapMemoryAccess ma = new WrapMemoryAccess(uid, resource.getValue());
        int result = getSDM().submit(ma);
        if (result == 0) {
            cMemoryAccessList.add(ma);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    @Override
    public StreamingDataEnums.eSDResult removeMemoryAccess(int uid, StreamingDataEnums.eSDResource resource) {
        // Unlike the other entry points, this returns the named enum constant directly instead of
        // mapping -17.
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.SD_RESULT_NOT_LOADED;
        }
        
        // Returned unchanged when no entry matches the uid and resource.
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
        
        // The local entry is dropped even when the mediator's remove returned an error, so the
        // list no longer tracks that wrapper.
        if (maDel != null) {
            cMemoryAccessList.remove(maDel);
        }
        
        return result;
    }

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

    @Override
    public StreamingDataEnums.eSDResult submitAnalyzerRequest(AnalyzerRequest analyzerRequest,
            DataConsumerInterface consumer) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        // Only one analyzer request can be active at a time. A second submit fails with -2 until
        // the first is removed.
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

    @Override
    public StreamingDataEnums.eSDResult removeAnalyzerRequest(AnalyzerRequest analyzerRequest,
            DataConsumerInterface consumer) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        // With no active analyzer request this returns -21. The arguments are not compared with
        // the stored request, so any call removes whichever request is active.
        if (cAnalyzerDataSDO == null) {
            return StreamingDataEnums.eSDResult.getEnum(-21);
        }
        
        int result = getSDM().remove(cAnalyzerDataSDO);
        // The slot is cleared only on success, so a failed remove leaves the request counted as
        // active and blocks new submits.
        if (result == 0) {
            cAnalyzerDataSDO = null;
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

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
        
        // A request is a duplicate only when requestor, consumer and configuration match by
        // reference. An equal but distinct configuration object counts as new.
        if (isInGenericsList(requestor, consumer, configuration)) {
            return StreamingDataEnums.eSDResult.getEnum(-2);
        }
        
        WrapGenericDataRequest gr = new WrapGenericDataRequest(requestor.getValue(),
                resource.getValue(),
                consumer,
                configuration);
        result = getSDM().submit(gr);
        // The entry is recorded only when the mediator accepted it, so the generics list mirrors
        // successful submits.
        if (result == 0) {
            putIntoGenericsList(gr, requestor, consumer, configuration);
        }
        
        return StreamingDataEnums.eSDResult.getEnum(result);
    }

    @Override
    public StreamingDataEnums.eSDResult removeGenericRequest(StreamingDataEnums.eSDRequestSelect requestor, StreamingDataEnums.eSDResource resource,
            DataConsumerInterface consumer, Object configuration) {
        if (getSDM() == null) {
            return StreamingDataEnums.eSDResult.getEnum(-17);
        }
        
        if (consumer == null) {
            return StreamingDataEnums.eSDResult.getEnum(-26);
        }

        // Lookup uses the same reference matching as submit, so the caller must pass the same
        // configuration instance it submitted.
        if (!isInGenericsList(requestor, consumer, configuration)) {
            return StreamingDataEnums.eSDResult.getEnum(-21);
        }
        
        WrapGenericDataRequest gr = getFromGenericsList(requestor, consumer, configuration);
        int result = getSDM().remove(gr);
        // The local entry is removed even if the mediator's remove failed.
        removeFromGenericsList(gr, requestor, consumer, configuration);
        return StreamingDataEnums.eSDResult.getEnum(result);
    }
    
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

    private void removeFromGenericsList(WrapGenericDataRequest gr, 
                                        StreamingDataEnums.eSDRequestSelect requestor,
                                        DataConsumerInterface consumer, 
                                        Object configuration) {
        if (cGenericsList.isEmpty()) {
            return;
        }
        
        GenericsList gltr = null;
        for (GenericsList gl : cGenericsList) {
            // The stored wrapper must also match by reference, so an entry is removed only when it
            // is the same object returned by getFromGenericsList.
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

    /**
     * Resolves the mediator lazily from the assembly lookup and caches it once found. While
     * cAssembly is null, or the lookup fails, this returns null and is retried on the next call,
     * so every public entry point must check for null first and fail with result -17 rather than
     * dereference it.
     */
    private StreamingDataMediatorInterface getSDM() {
        if (cSDM == null) {
            try {
                if (cAssembly != null) {
                    // The cast goes to the concrete DefStreamingDataMediator, so a lookup that
                    // yields some other implementation throws ClassCastException, which the catch
                    // turns into a null mediator.
                    cSDM = (DefStreamingDataMediator)cAssembly.getLookup().lookup(StreamingDataMediatorInterface.class);
                }
            }
            catch (Exception e) {
                cSDM = null;
            }
        }
        return cSDM;
    }
    
    /**
     * Builds the profiling timer options only for the C30 and XC16 compilers. Any other compiler
     * gets an empty list, and the selection map is left as it was.
     */
    private ArrayList<EnumOption.Selection> getTimerSelections() {
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<>();
        if (cAssembly == null) {
            return selectionList;
        }
        
        // GetCompiler must not return null here, or equals throws.
        String cn = cAssembly.GetCompiler();
        if (cn.equals("C30") || 
                cn.equals("XC16")) {

            int numberOfTimers = 0;
            
            // Counts the device peripherals whose name starts with "Timer ". Any lookup failure
            // leaves the count as found so far.
            try {
                PeripheralsAndSFRs pasi = 
                        (PeripheralsAndSFRs)cAssembly.getLookup().lookup(PeripheralsAndSFRs.class);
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
                numberOfTimers = 1;
            }
            
            // Limit to 9.
            if (numberOfTimers > 9) {
                numberOfTimers = 9;
            }

            // The map is rebuilt from scratch on each call. It pairs the option value c with timer
            // number c+1. For example, if only T1CON and T3CON exist, the map holds {0:1, 2:3}.
            cProfileTimerSelectMap.clear();
            // Only T1CON up to TnCON are probed, with n the clamped count. A timer numbered above
            // the count is never offered, even if its SFR exists.
            for (int c = 0; c < numberOfTimers; c++) {
                String tcon = "T" + (c + 1) + "CON";
                if (hasSFR(tcon)) {
                    // Add option for each Timer available.
                    String p1 = "tracecontrol.timerselect." + (c + 1);
                    // The option value is zero-based, while the key and display text are
                    // one-based. Timer 2 therefore appears as value "1" and text "2".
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
        
        // When pdOnly is true, the PC-change option is left out.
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
    
    private ArrayList<OptionListSelection> getTargetPowerPCSelections(boolean canDoFLP,
            boolean canDoPCS) {
        ArrayList<OptionListSelection> selectionList = new ArrayList<>();
        String name;
        EnumOption.Selection s;
        OptionListSelection ols;
        
        // canDoPCS is not read here. Without canDoFLP the list is empty.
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

    private ArrayList<OptionListSelection> getTargetPowerRegionSelections() {
        ArrayList<OptionListSelection> selectionList = new ArrayList<>();
        String name;
        EnumOption.Selection s;
        OptionListSelection ols;
        
        // Both region options are always offered: target takes value 0 and processor takes value
        // 1.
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
    
    /**
     * Linear scan over every SFR of the device, by its cname attribute. It assumes cAssembly and
     * its device are set and that every SFR node has a cname, otherwise it throws.
     */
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

    private ArrayList<EnumOption.Selection> getTimerPrioritySelections() {
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<>();
        if (cAssembly == null) {
            return selectionList;
        }
        
        String cn = cAssembly.GetCompiler();
        if (cn.equals("C30") || 
                cn.equals("XC16")) {

            // Priorities 1 to 6 are offered with zero-based values. The map below must stay in
            // step with these entries.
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

            // Maps each option value to its priority. For example, value 2 gives priority 3.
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
    
    /**
     * The option values are fixed codes shared across families. On C18 and XC8 the values 1, 4 and
     * 8 are skipped, so the values are not contiguous there, and PORTH and PORTJ take 9 and 10.
     */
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
}
