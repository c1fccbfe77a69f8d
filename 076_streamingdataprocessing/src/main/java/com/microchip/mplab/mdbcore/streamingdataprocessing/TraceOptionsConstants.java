/*
 * Defines fixed identifiers for trace control settings. It holds small int codes for trace
 * selection, trace type, output medium, and port and SPI choices, plus string property keys under
 * the tracecontrol prefix. Most keyed settings follow one pattern: a base key names the setting,
 * and longer keys made by appending a dot and a suffix name its choices, such as
 * tracecontrol.medium with tracecontrol.medium.port. Each int group counts up from 0 and reuses
 * the same numbers, so a code only has meaning together with the group it came from. Nothing here
 * holds state or runs logic.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 *
 * Class that holds trace option constants and the property keys for the
 * trace control settings.
 */
public class TraceOptionsConstants {

    // trace selections

    public static final int SDC_TRACE_SELECT_OFF                  = 0;
    /**
     * Trace selection codes run 0 to 4 in the order off, instruction, user instrumented, PC
     * sample, function level. The select property keys below also name power module and jump
     * choices, which have no code in this group.
     */
    public static final int SDC_TRACE_SELECT_INSTRUCTION_TRACE    = 1;
    public static final int SDC_TRACE_SELECT_USER_INSTRUMENTED_TRACE = 2;
    public static final int SDC_TRACE_SELECT_PC_SAMPLE            = 3;
    public static final int SDC_TRACE_SELECT_FUNCTION_LEVEL_TRACE = 4;

    /**
     * Trace type codes run 0 to 2. Here 1 means iFlowtrace, while 1 in the selection group above
     * means instruction trace, so keep the groups apart when storing or comparing codes.
     */
    public static final int SDC_TRACE_TYPE_INSTRUMENTED_TRACE  = 0;
    public static final int SDC_TRACE_TYPE_IFLOWTRACE          = 1;
    public static final int SDC_TRACE_TYPE_SIMULATOR_TRACE     = 2;

    /**
     * Two-value switch that picks between the port selection list and the SPI selection list
     * further down.
     */
    public static final int SDC_TRACE_PORT_SELECTIONS = 0;
    public static final int SDC_TRACE_SPI_SELECTIONS  = 1;

    // transmission medium for output: Native, port I/O, or SPI
    public static final int SDC_MEDIUM_NATIVE   = 0;
    /**
     * Medium codes 0, 1 and 2 follow the same order as the native, port and SPI choice keys under
     * tracecontrol.medium.
     */
    public static final int SDC_MEDIUM_PORT     = 1;
    public static final int SDC_MEDIUM_SPI      = 2;

    // port selections
    public static final int SDC_PORTSELECT_PORTA  = 0;
    /**
     * Port codes are a plain running count, not a letter offset. The high-half ports take their
     * own slots and the list goes from H straight to J, so PORTJ is 10 even though J is 9 letters
     * after A.
     */
    public static final int SDC_PORTSELECT_PORTBHI  = 1;
    public static final int SDC_PORTSELECT_PORTC    = 2;
    public static final int SDC_PORTSELECT_PORTD    = 3;
    public static final int SDC_PORTSELECT_PORTDHI  = 4;
    public static final int SDC_PORTSELECT_PORTE    = 5;
    public static final int SDC_PORTSELECT_PORTF    = 6;
    public static final int SDC_PORTSELECT_PORTG    = 7;
    public static final int SDC_PORTSELECT_PORTGHI  = 8;
    public static final int SDC_PORTSELECT_PORTH    = 9;
    public static final int SDC_PORTSELECT_PORTJ    = 10;

    /**
     * SPI codes are zero-based, so SPI1 is 0 and SPI2 is 1.
     */
    public static final int SDC_SPISELECT_SPI1            = 0;
    public static final int SDC_SPISELECT_SPI2        = 1;

    // trace selection values
    public static final String SDC_PROPERTY_TRACE_SELECT_OFF                  = "tracecontrol.select.off";
    /**
     * Choice keys for the trace selection setting. Each is the tracecontrol.select key plus a dot
     * and a suffix, and the ITM choice further down follows the same form.
     */
    public static final String SDC_PROPERTY_TRACE_SELECT_INSTRUCTION          = "tracecontrol.select.instruction";
    public static final String SDC_PROPERTY_TRACE_SELECT_INSTRUMENTED         = "tracecontrol.select.instrumented";
    public static final String SDC_PROPERTY_TRACE_SELECT_PC_SAMPLE           = "tracecontrol.select.pcsample";
    public static final String SDC_PROPERTY_TRACE_SELECT_FUNCTION_PROFILE     = "tracecontrol.select.functionprofile";
    public static final String SDC_PROPERTY_TRACE_SELECT_POWER_MODULE         = "tracecontrol.select.powermodule";
    public static final String SDC_PROPERTY_TRACE_SELECT_JUMP                 = "tracecontrol.select.jump";
    /**
     * A separate setting, not a choice of tracecontrol.select, because its key does not begin with
     * tracecontrol.select plus a dot.
     */
    public static final String SDC_PROPERTY_TRACE_SUBSELECT                   = "tracecontrol.subselect";

    // additional properties
    public static final String SDC_PROPERTY_TRACE_SELECT                      = "tracecontrol.select";
    public static final String SDC_PROPERTY_TRACE_SELECT_INSTRUCTION_ITM      = "tracecontrol.select.itm";
    /**
     * Two keys for an ETM trace setup file, one with a dbx suffix. Both are plain settings, not
     * choice keys of another setting.
     */
    public static final String SDC_PROPERTY_ETM_TRACE_SETUP_FILE_DBX          = "tracecontrol.etmtracesetupfiledbx";
    public static final String SDC_PROPERTY_ETM_TRACE_SETUP_FILE              = "tracecontrol.etmtracesetupfile";
    /**
     * ITM baud rate setting. Its four choice keys use the tracecontrol.itm.selection prefix rather
     * than this key, so they cannot be built by appending a suffix to it.
     */
    public static final String SDC_PROPERTY_ITM_BAUD_RATE2                    = "tracecontrol.itm.baudrate2";
    public static final String SDC_PROPERTY_ITM_BAUD_RATE_500KHZ              = "tracecontrol.itm.selection.500khz";
    public static final String SDC_PROPERTY_ITM_BAUD_RATE_1MHZ                = "tracecontrol.itm.selection.1mhz";
    public static final String SDC_PROPERTY_ITM_BAUD_RATE_2MHZ                = "tracecontrol.itm.selection.2mhz";
    public static final String SDC_PROPERTY_ITM_BAUD_RATE_4MHZ                = "tracecontrol.itm.selection.4mhz";

    /**
     * Trace output file and its size limit, followed by the size limit for the trace buffer.
     */
    public static final String SDC_PROPERTY_TRACE_FILE                        = "tracecontrol.tracefile";
    public static final String SDC_PROPERTY_TRACE_FILE_MAX_SIZE               = "tracecontrol.tracefilemax";
    public static final String SDC_PROPERTY_TRACE_BUFFER_MAX_SIZE             = "tracecontrol.tracebufmax";

    /**
     * Base keys whose false and true choice keys appear further down.
     */
    public static final String SDC_PROPERTY_TRACE_RESET_ON_RUN                = "tracecontrol.traceresetonrun";
    public static final String SDC_PROPERTY_DISABLE_MACROS                    = "tracecontrol.disablemacros";

    // base property
    public static final String SDC_PROPERTY_MEDIUM_SELECT                     = "tracecontrol.medium";
    /**
     * Choice keys for the medium setting, each formed from tracecontrol.medium plus a suffix.
     */
    public static final String SDC_PROPERTY_MEDIUM_SELECT_NATIVE              = "tracecontrol.medium.native";
    public static final String SDC_PROPERTY_MEDIUM_SELECT_PORT                = "tracecontrol.medium.port";
    public static final String SDC_PROPERTY_MEDIUM_SELECT_SPI                 = "tracecontrol.medium.spi";
    // select port
    public static final String SDC_PROPERTY_PORT_SELECT                       = "tracecontrol.portselect";
    // select SPI
    public static final String SDC_PROPERTY_SPI_SELECT                        = "tracecontrol.spiselect";

    public static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL              = "tracecontrol.stallontracebufferfull";
    public static final String SDC_PROPERTY_TIMER_SELECT                      = "tracecontrol.timerselect";

    /**
     * Power module settings all share the tracecontrol.powermodule prefix. The break, pc.select,
     * region and filter keys each serve as the base for the longer choice keys that follow them.
     */
    public static final String SDC_PROPERTY_POWER                             = "tracecontrol.powermodule.select";
    public static final String SDC_PROPERTY_POWER_PDO                         = "tracecontrol.powermodule.pdo";
    public static final String SDC_PROPERTY_POWER_PDONPCCHANGE                = "tracecontrol.powermodule.pdonpcchange";
    public static final String SDC_PROPERTY_POWER_PDWITHPC                    = "tracecontrol.powermodule.pdwithpc";
    public static final String SDC_PROPERTY_POWER_INTERVAL                    = "tracecontrol.powermodule.interval";
    public static final String SDC_PROPERTY_POWER_BREAK                       = "tracecontrol.powermodule.break";
    public static final String SDC_PROPERTY_POWER_BREAK_FALSE                 = "tracecontrol.powermodule.break.false";
    public static final String SDC_PROPERTY_POWER_BREAK_TRUE                  = "tracecontrol.powermodule.break.true";
    public static final String SDC_PROPERTY_POWER_BREAK_LEVEL                 = "tracecontrol.powermodule.break.level";
    public static final String SDC_PROPERTY_POWER_PC_SELECT                   = "tracecontrol.powermodule.pc.select";
    public static final String SDC_PROPERTY_POWER_PC_SELECT_FUNCTION          = "tracecontrol.powermodule.pc.select.function";
    public static final String SDC_PROPERTY_POWER_PC_SELECT_SAMPLING          = "tracecontrol.powermodule.pc.select.sampling";
    public static final String SDC_PROPERTY_POWER_REGION                      = "tracecontrol.powermodule.region";
    public static final String SDC_PROPERTY_POWER_REGION_TARGET               = "tracecontrol.powermodule.region.target";
    public static final String SDC_PROPERTY_POWER_REGION_PROCESSOR            = "tracecontrol.powermodule.region.processor";
    public static final String SDC_PROPERTY_POWER_FILTER                      = "tracecontrol.powermodule.filter";
    public static final String SDC_PROPERTY_POWER_FILTER_FALSE                = "tracecontrol.powermodule.filter.false";
    public static final String SDC_PROPERTY_POWER_FILTER_TRUE                 = "tracecontrol.powermodule.filter.true";

    /**
     * The collection interval value goes with a units setting, whose choices are us, ms, s and
     * cyc, and a rate setting, whose choices are fast, med and slow.
     */
    public static final String SDC_PROPERTY_COLLECTION_INTERVAL               = "tracecontrol.collectioninterval";
    public static final String SDC_PROPERTY_COLLECTION_UNITS                  = "tracecontrol.collectionunits";
    public static final String SDC_PROPERTY_COLLECTION_UNITS_US               = "tracecontrol.collectionunits.us";
    public static final String SDC_PROPERTY_COLLECTION_UNITS_MS               = "tracecontrol.collectionunits.ms";
    public static final String SDC_PROPERTY_COLLECTION_UNITS_S                = "tracecontrol.collectionunits.s";
    public static final String SDC_PROPERTY_COLLECTION_UNITS_CYCLES           = "tracecontrol.collectionunits.cyc";
    public static final String SDC_PROPERTY_COLLECTION_RATE                   = "tracecontrol.collectionrate";
    public static final String SDC_PROPERTY_COLLECTION_RATE_FAST              = "tracecontrol.collectionrate.fast";
    public static final String SDC_PROPERTY_COLLECTION_RATE_MED               = "tracecontrol.collectionrate.med";
    public static final String SDC_PROPERTY_COLLECTION_RATE_SLOW              = "tracecontrol.collectionrate.slow";
    public static final String SDC_PROPERTY_TIMER_PRIORITY                     = "tracecontrol.timerpriority";
    /**
     * Timestamp reset setting with three choices: on reset, on run, or manually.
     */
    public static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT      = "tracecontrol.timestamp";
    public static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_ON_RESET      = "tracecontrol.timestamp.onreset";
    public static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_ON_RUN        = "tracecontrol.timestamp.onrun";
    public static final String SDC_PROPERTY_TRACE_RESET_TIMESTAMP_SELECT_MANUALLY      = "tracecontrol.timestamp.manually";

    /**
     * Each boolean setting has a false and a true choice key made by adding .false or .true, so
     * the two keys of a pair differ only in that last segment.
     */
    public static final String SDC_PROPERTY_DISABLE_MACROS_FALSE  = "tracecontrol.disablemacros.false";
    public static final String SDC_PROPERTY_DISABLE_MACROS_TRUE   = "tracecontrol.disablemacros.true";
    public static final String SDC_PROPERTY_TRACE_RESET_ON_RUN_FALSE  = "tracecontrol.traceresetonrun.false";
    public static final String SDC_PROPERTY_TRACE_RESET_ON_RUN_TRUE   = "tracecontrol.traceresetonrun.true";
    public static final String SDC_PROPERTY_FLP_SUMMARY_FORMAT_FALSE  = "tracecontrol.functionprofile.summary.false";
    public static final String SDC_PROPERTY_FLP_SUMMARY_FORMAT_TRUE   = "tracecontrol.functionprofile.summary.true";
    public static final String SDC_PROPERTY_INCLUDE_TIME_STAMP_FALSE = "tracecontrol.include.timestamp.false";
    public static final String SDC_PROPERTY_INCLUDE_TIME_STAMP_TRUE  = "tracecontrol.include.timestamp.true";
    public static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL_FALSE = "tracecontrol.stallonbufferfull.false";
    public static final String SDC_PROPERTY_STALL_ON_BUFFER_FULL_TRUE  = "tracecontrol.stallonbufferfull.true";
    /**
     * Base key for including timestamps; the enabled key and the false and true keys above all
     * extend it.
     */
    public static final String SDC_PROPERTY_INCLUDE_TIME_STAMP = "tracecontrol.include.timestamp";
    public static final String SDC_PROPERTY_INCLUDE_TIME_STAMP_ENABLED = "tracecontrol.include.timestamp.enabled"; 
    public static final String SDC_PROPERTY_SUMMARY_DATA_ONLY          = "tracecontrol.include.timestamp.dataonly";
}
