package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.mplab.mdbcore.assemblies.Party;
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
import java.util.Map;

public class StreamingDataController implements  Party,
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
    private Map<String, String> cPropertyMap;  // a map containing the trace control properties
    protected int cTraceSelect;
    private int cTraceSubselect;
    protected String cTraceFile;
    protected long cTraceFileMaxSize;
    protected long  cTraceBufferMaxSize;
    protected boolean cTraceResetOnRun;
    protected int cTraceTimeStampReset;
    protected boolean cTraceIncludeTimeStamp;
    protected boolean cStallOnTraceBufferFull;

    private boolean cDisableMacros;
    private int cMedium;
    private int cIOPortSelect;
    private int cSPISelect;
    protected int cPowerModuleSelect;
    protected int cPowerModuleRegion;
    protected int cPowerModuleInterval;
    protected int cPowerModulePCSelect;
    protected boolean cPowerModuleBreak;
    protected int cPowerModuleBreakLevel;
    protected boolean cPowerModuleFilter;
    private int cProfileTimerSelect;
    private int cProfileCollectionRate;
    private int cProfileTimerInterruptPriority;
    protected int cProfileCollectionInterval;
    protected int cProfileCollectionUnits;
    protected boolean cProfileSummaryDataOnly;
    private boolean cTraceDebug;
  
    /**
     * Loads every trace control setting from cPropertyMap into the matching field. It is final, so
     * subclasses cannot change how the map is read, though they can read the protected fields it
     * fills.
     */
    public final void moveMapToVariables()
    {
        // Each key is read with get and the result used at once, so a missing key (get returns
        // null) throws NullPointerException or NumberFormatException part way through. Fields set
        // before the failing key keep their new values and the rest keep their old ones, so the
        // fields can end up mixing two configurations.
        String p = cPropertyMap.get("tracecontrol.select");
        cTraceSelect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.subselect");
        cTraceSubselect = Integer.parseInt(p);
        p = cPropertyMap.get("tracecontrol.tracefile");
        // substring(0) on a non-null string returns an equal string. A missing tracefile key
        // throws here, even though the write-back step accepts a null name.
        cTraceFile = p.substring(0);
        p = cPropertyMap.get("tracecontrol.tracefilemax");
        cTraceFileMaxSize = GetLongFromString(p);
        p = cPropertyMap.get("tracecontrol.tracebufmax");
        cTraceBufferMaxSize = GetLongFromString(p);
        p = cPropertyMap.get("tracecontrol.traceresetonrun");
        // Only the exact lowercase text "true" sets the flag. "TRUE", " true" or any other text
        // reads as false and produces no error.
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
        // collectioninterval and the power module select and region keys go through
        // GetIntFromString rather than Integer.parseInt, so they may accept a different text
        // format than the other integer keys. Keep the same parser when changing a key so stored
        // values still read back.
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
      
    /**
     * Writes every field back under the same keys that moveMapToVariables reads. Booleans are
     * stored as "true" or "false" and numbers as decimal text, so a map written here can be read
     * back by moveMapToVariables. Any key added to one method must be added to the other, or it
     * will be lost on a save and reload.
     */
    public void moveVariablesToMap()
    {
        cPropertyMap.put("tracecontrol.select", Integer.toString(cTraceSelect));
        cPropertyMap.put("tracecontrol.subselect", Integer.toString(cTraceSubselect));
        // A null cTraceFile is stored as a null value. If the map does not allow nulls this
        // throws, and if it does, the next moveMapToVariables throws at the tracefile key.
        cPropertyMap.put("tracecontrol.tracefile", cTraceFile);
        // Both size fields are long, so they are written with Long.toString. A value above the int
        // range, for example 3000000000, is kept exactly.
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


    /**
     * Sets the debug flag and returns the value it replaced, so a caller can set it for a while
     * and restore it afterwards.
     */
    public boolean setTraceDebug(boolean b) 
    {
        boolean v = cTraceDebug;
        cTraceDebug = b;
        return v;
    }
    
    /**
     * Compares the option values in optList with the current fields. It sets one Changed flag in
     * optList for each field that differs and returns true if any field differs. The fields
     * themselves are not updated, so a caller that applies the changes must copy the values over
     * itself.
     */
    public boolean optionsChanged(OptionsList optList) 
    {
        boolean dataChanged = false;
        // Every flag is reset first so that a reused optList does not carry flags over from an
        // earlier call. After this call a flag is true only if its field differs now.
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
        // cTraceSubselect has no matching option, so a change in subselect alone never makes this
        // method return true.
        optList.ccStallOnTraceBufferFullChanged = false;
        
        if (optList.ccTraceSelect !=  cTraceSelect)
        {
            optList.ccTraceSelectChanged = true;
            dataChanged = true;
        }
        // This throws NullPointerException if optList.ccTraceFile is null. If only cTraceFile is
        // null, the two names compare as different and the change is reported.
        if (!optList.ccTraceFile.equals(cTraceFile))
        {
            optList.ccTraceFileNameChanged = true;
            dataChanged = true;
        }
        // The sizes are compared as exact numbers, so 1048576 against 1048577 counts as a change.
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
         // All checks run to the end with no early return, so every field that differs gets its
         // own flag even after dataChanged is already true.
         if (optList.ccStallOnTraceBufferFull !=  cStallOnTraceBufferFull)
          {
             optList.ccStallOnTraceBufferFullChanged = true;
             dataChanged = true;
          }
      return dataChanged;
    }

}
