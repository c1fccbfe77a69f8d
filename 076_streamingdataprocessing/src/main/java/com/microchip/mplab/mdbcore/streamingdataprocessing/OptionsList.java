/*
 * Public holder of trace, profiling and power module settings, followed by a set of boolean flags
 * that mark which of those settings have changed. The class does no work of its own; callers fill
 * in and read the fields directly.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

class OptionsList
{
    /**
     * Settings run down to ccStallOnTraceBufferFull; every setting except ccITMBaudRate2 has a
     * matching Changed flag below.
     */
    public int ccTraceSelect;
    public int ccTraceSubselect;
    public String ccETMSetupFile;
    public String ccETMSetupFileAbs;
    public int ccITMBaudeRate;
    public String ccITMBaudRate2;
    public String ccTraceFile;
    public long ccTraceFileMaxSize;
    public long ccTraceBufferMaxSize;
    public boolean ccTraceResetOnRun;
    public boolean ccDisableMacros;
    public int ccTraceTimeStampReset;
    public int ccMedium;
    public int ccIOPortSelect;
    public int ccSPISelect;           // SPI trace
    public int ccProfileTimerSelect;
    public int ccProfileCollectionRate;
    public int ccProfileTimerInterruptPriority;
    public int ccProfileCollectionInterval;
    public int ccProfileCollectionUnits;
    // Power module settings
    public int ccPowerModuleSelect;
    public int ccPowerModuleRegion;
    public int ccPowerModuleInterval;
    public int ccPowerModulePCSelect;
    public boolean ccPowerModuleBreak;
    public int ccPowerModuleBreakLevel;
    public boolean ccPowerModuleFilter;
    public String ccTraceTimeStampOrSummaryDataSelect;
    public boolean ccStallOnTraceBufferFull;
    /**
     * Each flag pairs with the setting of the same stem, for example ccTraceFileNameChanged with
     * ccTraceFile and ccETMSetupFileNameChanged with ccETMSetupFile.
     */
    public boolean ccTraceSelectChanged;
    public boolean ccTraceSubselectChanged;
    public boolean ccETMSetupFileNameChanged;
    public boolean ccETMSetupFileAbsChanged;
    public boolean ccTraceFileNameChanged;
    public boolean ccTraceFileMaxSizeChanged;
    public boolean ccTraceBufferMaxSizeChanged;
    public boolean ccITMBaudeRateChanged;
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
    // Power module settings
    public boolean ccPowerModuleSelectChanged;
    public boolean ccPowerModuleRegionChanged;
    public boolean ccPowerModuleIntervalChanged;
    public boolean ccPowerModulePCSelectChanged;
    public boolean ccPowerModuleBreakChanged;
    public boolean ccPowerModuleBreakLevelChanged;
    public boolean ccPowerModuleFilterChanged;
    public boolean ccTraceTimeStampOrSummaryDataSelectChanged;
    public boolean ccStallOnTraceBufferFullChanged;
}
