/*
 * Constants and plain data holders for reading event records. These cover bit masks for the 32-bit
 * record info word, byte offsets and total sizes of the status and info structures, the record
 * signature, and an event-level enum. Three nested classes mirror those structures field by field:
 * EventStatus and EventRecord are Serializable, and EventRecorderInfo is not.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventRecorderConstants {
    public static final String INFO = "EventRecorderInfo";
    
    /**
     * Matches hex digits with an optional 0x or 0X prefix. Group 1 is the whole address and group
     * 2 is the prefix.
     */
    public static final String ADDR_PATTERN = "((0x|0X)?[a-fA-F0-9]+)";
    
    public static final int EVENT_RECORD_ID_MASK            = 0xFFFF;
    public static final int EVENT_RECORD_SEQ_POS            = 20;
    /**
     * 0x0F << 20 = 0x00F00000, a 4-bit sequence field in bits 20–23, above the 16-bit ID in bits
     * 0–15.
     */
    public static final int EVENT_RECORD_SEQ_MASK           = (0x0F << EVENT_RECORD_SEQ_POS);
    public static final int EVENT_RECORD_MSB_TS             = (0x01 << 28);
    public static final int EVENT_RECORD_MSB_VAL1           = (0x01 << 29);
    public static final int EVENT_RECORD_MSB_VAL2           = (0x01 << 30);
    /**
     * 0x01 << 31 sets the sign bit, so this constant is negative as an int (0x80000000). Test it
     * with a mask, not with a greater-than-zero comparison.
     */
    public static final int EVENT_RECORD_TBIT               = (0x01 << 31);
    
    /**
     * These four flags occupy bits 24–27, between the sequence field and the high-bit flags in
     * bits 28–31.
     */
    public static final int EVENT_RECORD_FIRST              = (0x01 << 24);
    public static final int EVENT_RECORD_LAST               = (0x01 << 25);
    public static final int EVENT_RECORD_LOCKED             = (0x01 << 26);
    public static final int EVENT_RECORD_VALID              = (0x01 << 27);
    
    public static final int EVENT_RECORD_BYTE_SIZE          = 16;
    
    /**
     * Byte positions inside the 0x24 = 36-byte status block: one byte each for state and context,
     * two bytes for the CRC, then 4-byte values from 0x04 through 0x20. Each field ends where the
     * next begins.
     */
    public static final int EVENT_STATUS_STATE_OFFSET            = 0x00;
    public static final int EVENT_STATUS_CONTEXT_OFFSET          = 0x01;
    public static final int EVENT_STATUS_INFO_CRC_OFFSET         = 0x02;
    public static final int EVENT_STATUS_RECORD_INDEX_OFFSET     = 0x04;
    public static final int EVENT_STATUS_RECORDS_WRITTEN_OFFSET  = 0x08;
    public static final int EVENT_STATUS_RECORDS_DUMPED_OFFSET   = 0x0C;
    public static final int EVENT_STATUS_TS_OVERFLOW_OFFSET      = 0x10;
    public static final int EVENT_STATUS_TS_FREQ_OFFSET          = 0x14;
    public static final int EVENT_STATUS_TS_LAST_OFFSET          = 0x18;    
    public static final int EVENT_STATUS_INIT_COUNT_OFFSET       = 0x1C;
    public static final int EVENT_STATUS_SIGNATURE_OFFSET        = 0x20;
    
    public static final int EVENT_STATUS_BYTE_SIZE               = 0x24;
                                            
    /**
     * Byte positions inside the 0x16 = 22-byte info block: 1, 1 and 2 bytes at 0x00–0x03, four
     * 4-byte values at 0x04–0x13, then two single bytes at 0x14 and 0x15.
     */
    public static final int EVENT_RECORD_INFO_PROTOCAL_TYPE_OFFSET         = 0x00;
    public static final int EVENT_RECORD_INFO_RESERVED_OFFSET              = 0x01;
    public static final int EVENT_RECORD_INFO_PROTOCAL_VERSION_OFFSET      = 0x02;
    public static final int EVENT_RECORD_INFO_RECORD_COUNT_OFFSET          = 0x04; 
    public static final int EVENT_RECORD_INFO_EVENT_BUFFER_ADDR_OFFSET     = 0x08;
    public static final int ENENT_RECORD_INFO_EVENT_FILTER_ADDR_OFFSET     = 0x0C;
    public static final int EVENT_RECORD_INFO_EVENT_STATUS_ADDR_OFFSET     = 0x10;
    public static final int EVENT_RECORD_INFO_TS_SOURCE_OFFSET             = 0x14;
    public static final int EVENT_RECORD_INFO_RESERVED3_OFFSET             = 0x15;
    
    public static final int EVENT_RECORD_INFO_BYTE_SIZE                    = 0x16;          
    
    /**
     * The hex value exceeds Integer.MAX_VALUE, so it is stored as a negative int; compare it as an
     * int, not as a long.
     */
    public static final int EVENT_RECORD_SIGNATURE                         = 0xE1A5276B;
    
    static public enum EventLevel {
        Error,
        API,
        Op,
        Detail;
                
        /**
         * Uses the argument, not the constant it is called on, and shifts its ordinal into bits 16
         * and up: Error 0, API 0x10000, Op 0x20000, Detail 0x30000. Reordering the constants
         * changes these values.
         */
        public int getValue(EventLevel l) {
            return l.ordinal() << 16;
        }
    }
    
    /**
     * Field order and widths match the status offsets above, from the byte at 0x00 to the
     * signature at 0x20.
     */
    static public class EventStatus implements Serializable {
        //EventStatus Struct definition begin
        public byte state;
        public byte context;
        public short infoCrc;
        public int recordIndex;
        public int recordsWritten;
        public int recordsDumped;
        public int tsOverflow;
        public int tsFreq;
        public int tsLast;
        public int initCount;
        public int signature;        
    }
    
    static public class EventRecord implements Serializable {
        public long ts;
        public int id;
        /**
         * Starts as an empty list, so a new record has no values until some are added.
         */
        public List<Integer> values;
        
        public EventRecord() {
            this.values = new ArrayList<Integer>();
        }                       
    }
    
    /**
     * Field widths follow the info offsets; unlike the other two holders, this class is not
     * Serializable.
     */
    static public class EventRecorderInfo {
        //InfoType Struct definition begin
        public byte protocalType;
        public byte reserved;
        public short protocalVersion;
        public int recordCount;        
        public int eventBuffer;
        public int eventFilter;
        public int eventStatus;
        public byte tsSource;
        public byte reserved3;       
    }
}
