package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * This class implements a Real ICE trace buffer entry, a convenience for putting
 * trace data into a data memory consumer.
 *
 */

public class RealICETraceBufferEntry {
    
    /**
     * The size of a Real ICE trace entry in bytes
     */
    public final static int RI_TRACE_ENTRY_SIZE = 13;
    
    /**
     * Record type values used for trace files; reInitialize uses RI_STANDARD when no buffer exists
     * yet.
     */
    public final static int RI_STANDARD  = 0;          // Bus type trace entry
    public final static int RI_PC_SAMPLE = 100;        // PC sample trace entry
    public final static int RI_FL_PROFILING = 101;     // FrontLine profiling trace entry
    public final static int RI_ME2_OVERFLOW = 102; // ME2 Overflow trace entry
    
    /**
     * Layout: bytes 0-3 PC address low byte first, byte 4 type, bytes 5-12 data.
     */
    public byte[] cData = new byte[RI_TRACE_ENTRY_SIZE];

    /**
     * Constructor.
     */
    public RealICETraceBufferEntry() {
    }


    /**
     * Constructor.
     * @param pcAddress This is the pc address part of the entry
     * @param type This is the type part of the entry
     * @param data This is the data part of the entry
     */
    public RealICETraceBufferEntry(long pcAddress, int type, byte[] data) {
        // Only the low 32 bits of the address are stored, low byte first; data must hold at least
        // 8 bytes.
        cData[0] = (byte) (pcAddress & 0xFF);
        cData[1] = (byte) ((pcAddress >> 8) & 0xFF);
        cData[2] = (byte) ((pcAddress >> 16) & 0xFF);
        cData[3] = (byte) ((pcAddress >> 24) & 0xFF);
        cData[4] = (byte) type;
        cData[5] = data[0];
        cData[6] = data[1];
        cData[7] = data[2];
        cData[8] = data[3];
        cData[9] = data[4];
        cData[10] = data[5];
        cData[11] = data[6];
        cData[12] = data[7];
    }

    
    /**
     * This method sets the pc address.
     * @param pcAddress This is the pc address part of the entry
     */
    public void setPCAddress(long pcAddress) {
        cData[0] = (byte) (pcAddress & 0xFF);
        cData[1] = (byte) ((pcAddress >> 8) & 0xFF);
        cData[2] = (byte) ((pcAddress >> 16) & 0xFF);
        cData[3] = (byte) ((pcAddress >> 24) & 0xFF);
    }
    
    /**
     * This method sets the pc address from the given data.
     * @param data The data containing the pc address
     * @param index The start of the pc address in data
     */
    public void setPCAddress(byte[] data, int index) {
        // The four bytes are copied as given, so they must already be low byte first.
        cData[0] = data[index];
        cData[1] = data[index + 1];
        cData[2] = data[index + 2];
        cData[3] = data[index + 3];
    }
    
    /**
     * This method sets the trace type.
     * @param type This is the type part of the entry
     */
    public void setType(int type) {
        // Only the low 8 bits of the type are kept.
        cData[4] = (byte) type;
    }
    
    /**
     * This method sets the data.
     * @param data This is the data part of the entry
     */
    public void setData(int data) {
        // Stores the int low byte first and zeroes the upper four data bytes, e.g. 0x01020304
        // gives 04 03 02 01 00 00 00 00.
        cData[5] = (byte) data;
        cData[6] = (byte) (data >>> 8);
        cData[7] = (byte) (data >>> 16);
        cData[8] = (byte) (data >>> 24);
        cData[9] = 0;
        cData[10] = 0;
        cData[11] = 0;
        cData[12] = 0;
    }

    /**
     * This method sets the data.
     * @param data This is the data part of the entry
     */
    public void setData(long data) {
        cData[5] =  (byte) data;
        cData[6] =  (byte) (data >>> 8);
        cData[7] =  (byte) (data >>> 16);
        cData[8] =  (byte) (data >>> 24);
        cData[9] =  (byte) (data >>> 32);
        cData[10] = (byte) (data >>> 40);
        cData[11] = (byte) (data >>> 48);
        cData[12] = (byte) (data >>> 56);
    }

    /**
     * This method sets the data.
     * @param data This is the data part of the entry
     */
    public void setData(byte[] data) {
        cData[5] = data[0];
        cData[6] = data[1];
        cData[7] = data[2];
        cData[8] = data[3];
        cData[9] = data[4];
        cData[10] = data[5];
        cData[11] = data[6];
        cData[12] = data[7];
    }
    
    /**
     * This method sets the data.
     * @param data This is the data part of the entry
     * @param index The start index in data for setting the entry
     * @param size The actual size of the data part in the entry
     */
    public void setData(byte[] data, int index, int size) {
        // Cases fall through so size 8 copies eight bytes and sizes 4 to 1 copy the low bytes;
        // other sizes, such as 5 to 7, change nothing and bytes above the size keep their old
        // values.
        switch(size) {
            case 8 : cData[12] = data[index + 7];
                     cData[11] = data[index + 6];
                     cData[10] = data[index + 5];
                     cData[9] = data[index + 4];
            case 4 : cData[8] = data[index + 3];
            case 3 : cData[7] = data[index + 2];
            case 2 : cData[6] = data[index + 1];
            case 1 : cData[5] = data[index];
                     break;
        }
    }
    
    /**
     * This method sets the data from every second byte of the given data.
     * @param data This is the data part of the entry
     * @param index The start index in data for setting the entry
     * @param size The actual size of the data part in the entry
     * @param pad Not used, one padding byte between real data bytes is assumed
     */
    public void setData(byte[] data, int index, int size, int pad) {
        // Source bytes are two apart, e.g. size 4 reads index, index+2, index+4 and index+6; the
        // pad argument is ignored.
        switch(size) {
            case 8 : cData[12] = data[index + 14];
                     cData[11] = data[index + 12];
                     cData[10] = data[index + 10];
                     cData[9] = data[index + 8];
            case 4 : cData[8] = data[index + 6];
            case 3 : cData[7] = data[index + 4];
            case 2 : cData[6] = data[index + 2];
            case 1 : cData[5] = data[index];              // No padding
                     break;
        }
    }
    
    /**
     * This method sets all parts of the trace entry.
     * @param pcAddress This is the pc address part of the entry
     * @param type This is the type part of the entry
     * @param data This is the data part of the entry
     */
     public void setAll(long pcAddress, int type, byte[] data) {
        cData[0] = (byte) (pcAddress & 0xFF);
        cData[1] = (byte) ((pcAddress >> 8) & 0xFF);
        cData[2] = (byte) ((pcAddress >> 16) & 0xFF);
        cData[3] = (byte) ((pcAddress >> 24) & 0xFF);
        cData[4] = (byte) type;
        cData[5] = data[0];
        cData[6] = data[1];
        cData[7] = data[2];
        cData[8] = data[3];
        cData[9] = data[4];
        cData[10] = data[5];
        cData[11] = data[6];
        cData[12] = data[7];
    }
     
    /**
     * This method retrieves the trace entry.
     * @return byte array trace entry
     */
    public byte[] getEntry() {
        // A copy is returned so callers cannot change the entry's bytes.
        return cData.clone();
    }
    

}
