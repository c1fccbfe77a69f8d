/*
 * Holds the trace, profiling and power-module option values as public fields, each with its own
 * Changed flag. The class has no logic, so other code must fill and read every field.
 */
package com.microchip.mplab.nbide.streamingdatacontroller;

class OptionsList {
    
    // public data members used in the options interface
    public int ccTraceSelect;
    /**
     * Its change flag is ccTraceFileNameChanged, the one flag whose name differs from its value
     * field.
     */
    public String ccTraceFile;
    /**
     * Both sizes are long, to match the long values the file and buffer size validators parse.
     */
    public long ccTraceFileMaxSize;
    public long ccTraceBufferMaxSize;

    public boolean ccTraceResetOnRun;
    public boolean ccDisableMacros;

    public int ccTraceTimeStampReset;
    public int ccMedium;
    public int ccIOPortSelect;
    public int ccSPISelect;
    public int ccProfileTimerSelect;
    public int ccProfileCollectionRate;
    public int ccProfileTimerInterruptPriority;
    /**
     * The collection interval validator accepts only values above zero for the controller's
     * matching field.
     */
    public int ccProfileCollectionInterval;
    public int ccProfileCollectionUnits;
    public int ccPowerModuleSelect; 
    public int ccPowerModuleRegion;
    /**
     * For the controller's matching fields, the power monitor validators accept this interval and
     * the break level only from 1 to 10000.
     */
    public int ccPowerModuleInterval;
    public int ccPowerModulePCSelect;
    public boolean ccPowerModuleBreak;
    public int ccPowerModuleBreakLevel;
    public boolean ccPowerModuleFilter;
    public boolean ccProfileSummaryDataOnly;
    public boolean ccTraceIncludeTimeStamp;
    public boolean ccStallOnTraceBufferFull;
    
    /**
     * Every flag starts false, so a new instance reports no changes until some caller sets them.
     */
    public boolean ccTraceSelectChanged;
    public boolean ccTraceFileNameChanged;
    public boolean ccTraceFileMaxSizeChanged;
    public boolean ccTraceBufferMaxSizeChanged;
    public boolean ccTraceResetOnRunChanged;
    public boolean ccTraceTimeStampResetChanged;

    public boolean ccDisableMacrosChanged;
    public boolean ccMediumChanged;
    public boolean ccIOPortSelectChanged;
    public boolean ccSPISelectChanged;
    public boolean ccProfileTimerSelectChanged;
    public boolean ccProfileCollectionRateChanged;
    public boolean ccProfileTimerInterruptPriorityChanged;
    public boolean ccProfileCollectionIntervalChanged;
    public boolean ccProfileCollectionUnitsChanged;
    public boolean ccPowerModuleSelectChanged;
    public boolean ccPowerModuleRegionChanged;
    public boolean ccPowerModuleIntervalChanged;
    public boolean ccPowerModulePCSelectChanged;
    public boolean ccPowerModuleBreakChanged;
    public boolean ccPowerModuleBreakLevelChanged;
    public boolean ccPowerModuleFilterChanged;
    public boolean ccProfileSummaryDataOnlyChanged;
    public boolean ccTraceIncludeTimeStampChanged;
    public boolean ccStallOnTraceBufferFullChanged;
}
