package com.microchip.mplab.mdbcore.common.debug;

public class CommonProperties {

    // Persistent Property used when updating watch window format.
    public static final String PROP_WATCHES_ID = "watches";
    /**
     * These strings are the stored preference keys. Changing one leaves values already saved under
     * the old key unreachable.
     */
    public static final String PROP_DEFAULT_WATCH_FORMAT = "MDBWatchDefaulValueFormat";

    // Persistent Properties used when updating memory view format.
    public static final String PROP_VIEW_FORMAT = "viewformat";
    /**
     * Stored together with PROP_VIEW_FORMAT as the memory-view settings.
     */
    public static final String PROP_VIEW_FIXED_POINT_MBITS = "fixedpoint_mbits";
    public static final String PROP_VIEW_FIXED_POINT_NBITS = "fixedpoint_nbits";
    public static final String PROP_VIEW_FIXED_POINT_FORCE_SIGNED = "fixedpoint_forcesigned";

    //Persistent Properties used for enabling background line table processing
    public static final String PROP_BACKGROUND_LINE_TABLE_PROCESSING = "BackgroundLineTableParsingEnabled";
    //Temporary Property used for enabling On-Demand ELF Symbol loading
    public static final String LOAD_ELF_SYMBOLS_ON_DEMAND = "load.elf.symbols.on.demand";
    //Temporary Property used for enabling On-Demand ELF Symbol Resolve activity
    public static final String DISPLAY_SYMBOL_LOAD_TIME ="display.symbol.load.time";
    public static final String DISPLAY_ON_DEMAND_SYMBOL_RESOLVE_ACTIVITY ="display.on.demand.symbol.resolve.activity";
    public static final String MONITOR_MODE_DEBUG_SYMBOL_NAME = "MONITOR_MODE_DEBUG_SUPPORT";
    public static final String USE_OPTIMIZED_DEBUG_READ_METHOD = "use.optimized.debug.read.method";

    public static final String DISPLAY_DEBUG_STEP_OVER_TIME = "display.debug.stepover.time";
    public static final String DISPLAY_READ_TARGET_TIME_STAMPS = "display.debug.read.target.timestamps";;
}
