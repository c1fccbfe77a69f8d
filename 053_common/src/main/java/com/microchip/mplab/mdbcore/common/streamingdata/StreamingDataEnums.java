/*
 * Translates the integer codes used by the streaming-data interface into typed enum constants and
 * back. Every nested enum follows one pattern: each constant keeps its code in a final field, a
 * static block fills a HashMap from code to constant when the enum class is initialized, getEnum
 * looks an int up in that map, and getValue returns the code. Looking up an unknown code never
 * throws and never returns null; it falls back to that enum's unrecognized constant. eSDResult
 * also folds every unmatched code at or below -300 into one Windows-error constant. The maps are
 * written only during class initialization and are only read afterwards.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import java.util.HashMap;

/**
 * Has no state or methods of its own; it only groups the code enums below, so callers refer to
 * them as StreamingDataEnums.eSDResult and so on.
 */
public class StreamingDataEnums {
    /**
     * Status codes: 0 is success, -1 to -26 are general failures, -101 to -114 are file failures,
     * and -300 or below are errors reported by the operating system.
     */
    public enum eSDResult {
        /**
         * Placed at +1, away from every error range, so it cannot collide with a real code;
         * getEnum returns it for codes that match nothing and lie above -300, for example 5 or
         * -50.
         */
        SD_RESULT_UNRECOGNIZED(1),
        SD_RESULT_NO_ERROR                              (0),
        SD_RESULT_INVALID_PARAMETER                     (-1),
        SD_RESULT_ALREADY_SET                           (-2),
        SD_RESULT_INVALID_TYPE                          (-3),
        SD_RESULT_NOT_IMPLEMENTED                       (-4),
        SD_RESULT_NOT_IN_LIST                           (-5),
        SD_RESULT_SETUP_FAILED                          (-6),
        SD_RESULT_INVALID_COMBINATION                   (-7),
        SD_RESULT_NO_SUCH_RESOURCE                      (-8),
        SD_RESULT_OUT_OF_RESOURCES                      (-9),
        SD_RESULT_RESOURCE_NOT_AVAILABLE                (-10),
        SD_RESULT_BUSY                                  (-11),
        SD_RESULT_NOT_DEFINED                           (-12),
        SD_RESULT_DUPLICATE_REQUEST                     (-13),
        SD_RESULT_NO_CPM_RESOURCE                       (-14),
        SD_RESULT_CPM_RESOURCE_NOT_AVAILABLE            (-15),
        SD_RESULT_NOT_AVAILABLE                         (-16),
        SD_RESULT_NOT_LOADED                            (-17),
        SD_RESULT_NOT_RUNNING                           (-18),
        SD_RESULT_DATA_NOT_EXPECTED                     (-19),
        SD_RESULT_INVALID_REQUEST                       (-20),
        SD_RESULT_NO_SUCH_ENTRY                         (-21),
        SD_RESULT_UNSUPPORTED_STREAM                    (-22),
        SD_RESULT_UNSUPPORTED_RESOURCE                  (-23),
        SD_RESULT_OUT_OF_SEQUENCE                       (-24),
        SD_RESULT_OUT_OF_RANGE                          (-25),
        SD_RESULT_PARAMETER_NULL                        (-26),

        // File Errors
        SD_RESULT_CFB_ALREADY_OPEN                      (-101),
        SD_RESULT_CFB_OPEN_ERROR                        (-102),
        SD_RESULT_CFB_INVALID_PARAMETER                 (-103),
        SD_RESULT_CFB_NO_FILENAME                       (-104),
        SD_RESULT_CFB_NOT_OPEN                          (-105),
        SD_RESULT_CFB_CLOSE_ERROR                       (-106),
        SD_RESULT_CFB_WRITE_ERROR                       (-107),
        SD_RESULT_CFB_READ_ERROR                        (-108),
        SD_RESULT_CFB_ACCESS_ERROR                      (-109),
        SD_RESULT_CFB_OUT_OF_BOUNDS                     (-110),
        SD_RESULT_CFB_NOT_IMPLEMENTED                   (-111),
        SD_RESULT_CFB_OPEN_INDEX_ERROR                  (-112),
        SD_RESULT_CFB_CLOSE_INDEX_ERROR                 (-113),
        SD_RESULT_CFB_FILE_MUST_BE_CLOSED               (-114),

        // Windows errors (any value of -300 or below)
        SD_RESULT_CFB_WINDOWS_ERROR                     (-300);


        /**
         * The code exchanged with callers; set once by the constructor and distinct across
         * constants, which makes the map lookup unambiguous.
         */
        private final int eValue;

        private eSDResult(int val) {
            eValue = val;
        }

        /**
         * Filled in the static block rather than in the constructor, because enum constants are
         * built before the enum's other static fields are initialized, and Java forbids an enum
         * constructor from touching a non-constant static field such as this one.
         */
        private static final HashMap<Integer, eSDResult> eMap = new HashMap<>();

        static {
            // values() yields the constants in declaration order; if two constants ever shared a
            // code, the later one would silently replace the earlier in the map, and getEnum would
            // never return the earlier one.
            for (eSDResult eRes : eSDResult.values()) {
                eMap.put(eRes.eValue, eRes);
            }
        }

        /**
         * Resolves a raw code in two steps: an exact map hit wins, otherwise the range check
         * decides. For example, -107 gives SD_RESULT_CFB_WRITE_ERROR, and -300 is an exact hit on
         * the Windows constant. -345 is not in the map but is at most -300, so it also gives the
         * Windows constant, while -50 or 2 give SD_RESULT_UNRECOGNIZED. The specific
         * operating-system number is lost in the -345 case, so a caller that needs it must keep
         * the original int.
         */
        public static eSDResult getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            }
            // Reached only after the exact lookup missed, so the file codes -101 to -114 are never
            // taken for operating-system errors; unmatched codes between -27 and -299 fall through
            // to the unrecognized result.
            if (val <= -300) {
                return SD_RESULT_CFB_WINDOWS_ERROR;
            } else {
                return SD_RESULT_UNRECOGNIZED;
            }
        }

        /**
         * Inverse of getEnum for each constant, since the codes are distinct; for the Windows
         * constant it returns -300, not the code that was originally looked up.
         */
        public  final int getValue() {
            return this.eValue;
        }


    }

    // Stream Selections
    public enum eSDStream {
        /**
         * The sentinel sits at -2 so that -1 stays free for SD_STREAM_DONT_CARE, a legitimate
         * selection, which keeps "any stream" distinct from "unknown code".
         */
        SD_STREAM_UNRECOGNIZED(-2),
        SD_STREAM_DONT_CARE                 (-1),
        SD_STREAM_DATA_CAPTURE              (0),
        SD_STREAM_RUNTIME_WATCH             (1),
        SD_STREAM_INSTRUMENTED_TRACE        (2),
        SD_STREAM_TRACE                     (3),
        SD_STREAM_APPOUT                    (4),
        SD_STREAM_APPIN                     (5),
        // Internal use :
        SD_STREAM_ANALYZER                  (6),
        SD_STREAM_PC_SAMPLE                 (7),
        SD_STREAM_FUNCTION_PROFILE          (8),
        SD_STREAM_GENERIC                   (9),
        SD_STREAM_MEMORY_ACCESS             (10);


        private final int eValue;

        private eSDStream(int val) {
            eValue = val;
        }

        /**
         * Same code-to-constant index as in eSDResult; it is complete before any getEnum call
         * because the static block runs during class initialization.
         */
        private static final HashMap<Integer, eSDStream> eMap = new HashMap<>();

        static {
            for (eSDStream eStr : eSDStream.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        /**
         * Exact lookup only, with no range fallback: getEnum(3) gives SD_STREAM_TRACE, while 11 or
         * -3 give SD_STREAM_UNRECOGNIZED; getEnum(-2) also returns the sentinel, this time as a
         * direct map hit.
         */
        public static eSDStream getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_STREAM_UNRECOGNIZED;
            }
        }

        /**
         * Declared final so that no constant can override it with a constant-specific body, which
         * keeps getValue and getEnum inverse to each other.
         */
        public  final int getValue() {
            return this.eValue;
        }
    }

    // Stream Resource Selections
    public enum eSDResource {
        /**
         * Same -2 / -1 split as eSDStream: unrecognized codes get -2, so that -1 keeps its
         * default-or-don't-care meaning.
         */
        SD_RESOURCE_UNRECOGNIZED(-2),
        SD_RESOURCE_DEFAULT_OR_DONT_CARE    (-1), // Default = Use the default resource for the specified stream type
        SD_RESOURCE_DEBUGGER_DATACAPTURE    (0),  // pod or debug header
        SD_RESOURCE_DEBUGGER_APPOUT         (1),  // pod or debug header
        SD_RESOURCE_DEBUGGER_APPIN          (2),  // pod or debug header
        SD_RESOURCE_DMA                     (3),
        SD_RESOURCE_PORT                    (4),  // pre-defined port
        SD_RESOURCE_SPI                     (5),  // pre-defined SPI interface
        SD_RESOURCE_IFLOWTRACE              (6),  // for Non-IP2-headed instruction flow trace to trace buffer
        // Special case, Not an external resource
        SD_RESOURCE_SIMULATOR               (7),
        SD_RESOURCE_DEBUGGER_STREAMOUT      (8),  // pod or debug header
        SD_RESOURCE_ME2TRACE                (9),  // for Mixed-mode Tracing Data to trace buffer
        SD_RESOURCE_ETMINSTRUCTIONTRACE     (10), // for ETM Instruction Trace to Trace Buffer
        SD_RESOURCE_ITMTRACE                (11); // for ITM 'Software Data'


        private final int eValue;

        private eSDResource(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDResource> eMap = new HashMap<>();

        static {
            // Every constant is indexed, including the sentinel, so getEnum(-2) finds the sentinel
            // through the map rather than through the fallback branch.
            for (eSDResource eRes : eSDResource.values()) {
                eMap.put(eRes.eValue, eRes);
            }
        }

        /**
         * getEnum(7) gives SD_RESOURCE_SIMULATOR, and getEnum(11) gives SD_RESOURCE_ITMTRACE; 12
         * or -5 give SD_RESOURCE_UNRECOGNIZED.
         */
        public static eSDResource getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_RESOURCE_UNRECOGNIZED;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    // TraceFile trace source selections ( from where will the trace data be retrieved? )
    public enum eSDTraceFileSourceSelect {
        /**
         * From this enum on, the sentinel is -1 and valid codes start at 0. Every later enum names
         * its sentinel SD_UNRECOGNIZED_SELECTION, except the last, which uses
         * TFC_UNRECOGNIZED_SELECTION, so callers must qualify the name with the enum type.
         */
        SD_UNRECOGNIZED_SELECTION               (-1),
        SD_SOURCE_SELECT_REALICE_TRACE              (0),
        SD_SOURCE_SELECT_SIMULATOR_TRACE            (1),
        SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE(2),
        SD_SOURCE_SELECT_ICD3_TRACE                 (3),
        SD_SOURCE_SELECT_REALICE_JUMP_TRACE         (4);


        private final int eValue;

        private eSDTraceFileSourceSelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTraceFileSourceSelect> eMap = new HashMap<>();

        static {
            for (eSDTraceFileSourceSelect eSel : eSDTraceFileSourceSelect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        /**
         * getEnum(4) gives the last constant; 5 or -2 give SD_UNRECOGNIZED_SELECTION.
         */
        public static eSDTraceFileSourceSelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    // TraceFile reset selections
    public enum eSDTraceFileResetSelect {
        /**
         * Only codes 0 and 1 are meaningful; getEnum(2) quietly returns the sentinel rather than
         * failing.
         */
        SD_UNRECOGNIZED_SELECTION       (-1),
        SD_RESET_SELECT_TRACE_NORMAL    (0),
        SD_RESET_SELECT_TRACE_ON_START  (1);


        private final int eValue;

        private eSDTraceFileResetSelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTraceFileResetSelect> eMap = new HashMap<>();

        static {
            for (eSDTraceFileResetSelect eSel : eSDTraceFileResetSelect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        public static eSDTraceFileResetSelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public  final int getValue() {
            return this.eValue;
        }
    }

    // Trace entry type selections
    public enum eSDTraceSelect {
        /**
         * Code 0 means tracing is off, so a zero read from the wire decodes to a valid "off"
         * selection, not to the sentinel.
         */
        SD_UNRECOGNIZED_SELECTION               (-1),
        SD_TRACE_SELECT_OFF                         (0),
        SD_TRACE_SELECT_INSTRUCTION_TRACE           (1),
        SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE     (2),
        SD_TRACE_SELECT_PC_SAMPLE                   (3),
        SD_TRACE_SELECT_FUNCTION_PROFILE            (4),
        SD_TRACE_SELECT_POWER_MODULE                (5),
        SD_TRACE_SELECT_JUMP_TRACE                  (6);


        private final int eValue;

        private eSDTraceSelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTraceSelect> eMap = new HashMap<>();

        static {
            for (eSDTraceSelect eSel : eSDTraceSelect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        /**
         * getEnum(6) gives SD_TRACE_SELECT_JUMP_TRACE; 7 or any other unlisted code gives the
         * sentinel.
         */
        public static eSDTraceSelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public  final int getValue() {
            return this.eValue;
        }
    }

    // Trace entry type selections "sub-selections"
    public enum eSDTraceSubselect {
        /**
         * Refines an eSDTraceSelect choice; code 0 means no subselection. These codes do not match
         * the related eSDResource codes: ME2 is 1 here but 9 there, so a code from one enum must
         * not be decoded with the other's getEnum.
         */
        SD_UNRECOGNIZED_SELECTION       (-1),
        SD_TRACE_SUBSELECT_NONE             (0),
        SD_TRACE_SUBSELECT_ME2              (1),
        SD_TRACE_SUBSELECT_IFT2FLP          (2),    // Instruction flow trace to FLP
        SD_TRACE_SUBSELECT_ETMINSTR         (3),
        SD_TRACE_SUBSELECT_ITMINSTR         (4);


        private final int eValue;

        private eSDTraceSubselect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTraceSubselect> eMap = new HashMap<>();

        static {
            for (eSDTraceSubselect eSel : eSDTraceSubselect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        public static eSDTraceSubselect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    // Instrumented Trace Medium selections
    public enum eSDInstrumentedTraceMediumSelect {
        /**
         * Code 0 is the native medium, and codes 1 and 2 pick a port or an SPI interface; a code
         * of 3 or more resolves to the sentinel.
         */
        SD_UNRECOGNIZED_SELECTION                   (-1),
        SD_INSTRUMENTED_TRACE_MEDIUM_SELECT_NATIVE      (0),
        SD_INSTRUMENTED_TRACE_MEDIUM_SELECT_PORT        (1), // through port specified in ExtendedFormatInfo
        SD_INSTRUMENTED_TRACE_MEDIUM_SELECT_SPI         (2); // through SPI #1 or #2 specified in ExtendedFormatInfo


        private final int eValue;

        private eSDInstrumentedTraceMediumSelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDInstrumentedTraceMediumSelect> eMap = new HashMap<>();

        static {
            for (eSDInstrumentedTraceMediumSelect eSel : eSDInstrumentedTraceMediumSelect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        public static eSDInstrumentedTraceMediumSelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    // Debugger test port resources, externally available pre-defined "ports"
    public enum eSDInstrumentedTracePortSelect {
        /**
         * Codes run from 0 to 10 without gaps, so getEnum(11) is the first code that returns the
         * sentinel.
         */
        SD_UNRECOGNIZED_SELECTION               (-1),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTA     (0),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTBHI   (1),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTC     (2),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTD     (3),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTDHI   (4),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTE     (5),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTF     (6),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTG     (7),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTGHI   (8),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTH     (9),
        SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTJ     (10);


        private final int eValue;

        private eSDInstrumentedTracePortSelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDInstrumentedTracePortSelect> eMap = new HashMap<>();

        static {
            for (eSDInstrumentedTracePortSelect eSel : eSDInstrumentedTracePortSelect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        public static eSDInstrumentedTracePortSelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public  final int getValue() {
            return this.eValue;
        }
    }

    // Debugger test port resources, externally available pre-defined SPI interfaces
    public enum eSDInstrumentedTraceSPISelect {
        /**
         * SPI1 is code 0 and SPI2 is code 1, so the interface number is the code plus one;
         * getEnum(2) returns the sentinel.
         */
        SD_UNRECOGNIZED_SELECTION               (-1),
        SD_INSTRUMENTED_TRACE_SPI_SELECT_SPI1       (0),
        SD_INSTRUMENTED_TRACE_SPI_SELECT_SPI2       (1);


        private final int eValue;

        private eSDInstrumentedTraceSPISelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDInstrumentedTraceSPISelect> eMap = new HashMap<>();

        static {
            for (eSDInstrumentedTraceSPISelect eSel : eSDInstrumentedTraceSPISelect.values()) {
                eMap.put(eSel.eValue, eSel);
            }
        }

        public static eSDInstrumentedTraceSPISelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    // Debugger feature request resources
    public enum eSDRequestSelect {
        /**
         * Codes 0 to 2 overlap the codes of eSDStream although the meanings differ (0 here is
         * power monitoring, 0 there is data capture), so an int alone does not say which enum
         * should decode it.
         */
        SD_UNRECOGNIZED_SELECTION           (-1),
        SD_STREAM_POWER_MONITOR             (0),
        SD_STREAM_JUMP_TRACE                (1),
        SD_STREAM_SIMULATOR_REGISTER_TRACE  (2);


        private final int eValue;

        private eSDRequestSelect(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDRequestSelect> eMap = new HashMap<>();

        static {
            for (eSDRequestSelect eStr : eSDRequestSelect.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        public static eSDRequestSelect getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }


    /******************************************************************************
     *
     * enum eSDInfoType - provides type of information associated with StreamingInformationData
     *
     *****************************************************************************/
    public enum eSDInfoType {
        /**
         * Only one real info type exists; StreamingDataExtendedFormatInfo passes
         * SD_INFO_TYPE_STREAMING_DATA_FORMAT to its superclass in both constructors.
         */
        SD_UNRECOGNIZED_SELECTION           (-1),
        SD_INFO_TYPE_STREAMING_DATA_FORMAT  (0);


        private final int eValue;

        private eSDInfoType(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDInfoType> eMap = new HashMap<>();

        static {
            for (eSDInfoType eStr : eSDInfoType.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        public static eSDInfoType getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    /**
     * Where a record's tag sits relative to its data, kept in cTagOrder of
     * StreamingDataExtendedFormatInfo; code 0 means the record has no tag.
     */
    public enum eSDTagOrder {
        SD_UNRECOGNIZED_SELECTION               (-1),
        SD_TAG_ORDER_NO_TAG                         (0),
        SD_TAG_ORDER_BEFORE_DATA                    (1),
        SD_TAG_ORDER_AFTER_DATA                     (2);

        private final int eValue;

        private eSDTagOrder(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTagOrder> eMap = new HashMap<>();

        static {
            for (eSDTagOrder eStr : eSDTagOrder.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        public static eSDTagOrder getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    /**
     * Byte order of a record's data, kept in cDataOrder; for the two-byte value 0x1234, code 0
     * means the bytes arrive as 0x34 then 0x12, and code 1 means 0x12 then 0x34.
     */
    public enum eSDDataOrder {
        SD_UNRECOGNIZED_SELECTION           (-1),
        SD_DATA_ORDER_LSBYTE_TO_MSBYTE      (0),
        SD_DATA_ORDER_MSBYTE_TO_LSBYTE      (1);


        private final int eValue;

        private eSDDataOrder(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDDataOrder> eMap = new HashMap<>();

        static {
            for (eSDDataOrder eStr : eSDDataOrder.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        public static eSDDataOrder getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    /**
     * Layout of one trace record, kept in cRecordFormat next to cRecordSize; codes 0 to 4 are
     * defined, and anything else decodes to the sentinel.
     */
    public enum eSDTraceRecordFormat {
        SD_UNRECOGNIZED_SELECTION           (-1),
        SD_TRACE_RECORD_REAL_ICE                (0),
        SD_TRACE_RECORD_SIMULATOR               (1),
        SD_TRACE_RECORD_RAW                     (2),
        SD_TRACE_RECORD_MAP                     (3),
        SD_TRACE_RECORD_IFT2FLPTS               (4);


        private final int eValue;

        private eSDTraceRecordFormat(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTraceRecordFormat> eMap = new HashMap<>();

        static {
            for (eSDTraceRecordFormat eStr : eSDTraceRecordFormat.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        public static eSDTraceRecordFormat getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return SD_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }

    /**
     * Unlike the others, its constants and sentinel use the TFC_ prefix; unknown codes still
     * decode to the value -1.
     */
    public enum eSDTraceEntryObjectType {
        TFC_UNRECOGNIZED_SELECTION          (-1),
        TFC_TRACE_ENTRY_TYPE_REALICE            (0),
        TFC_TRACE_ENTRY_TYPE_SIMULATOR          (1),
        TFC_TRACE_ENTRY_TYPE_DATA               (2),
        TFC_TRACE_ENTRY_TYPE_PC                 (3),
        TFC_TRACE_ENTRY_TYPE_PC_MAP             (4),
        TFC_TRACE_ENTRY_TYPE_POWER              (5);


        private final int eValue;

        private eSDTraceEntryObjectType(int val) {
            eValue = val;
        }

        private static final HashMap<Integer, eSDTraceEntryObjectType> eMap = new HashMap<>();

        static {
            for (eSDTraceEntryObjectType eStr : eSDTraceEntryObjectType.values()) {
                eMap.put(eStr.eValue, eStr);
            }
        }

        /**
         * getEnum(5) gives TFC_TRACE_ENTRY_TYPE_POWER; 6 gives TFC_UNRECOGNIZED_SELECTION.
         */
        public static eSDTraceEntryObjectType getEnum(int val) {
            if (eMap.containsKey(val)) {
                return eMap.get(val);
            } else {
                return TFC_UNRECOGNIZED_SELECTION;
            }
        }

        public final int getValue() {
            return this.eValue;
        }
    }
}
