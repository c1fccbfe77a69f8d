package com.microchip.mplab.mdbcore.streamingdataprocessing;

//********************************************************************
// Class Name: RealICETraceBufferEntry
// Description:
//  This class holds a single instantiation of a Real ICE 
//  trace buffer entry.
//
//********************************************************************
public class RealICETraceBufferEntry {
    /**
     * Use this byte array member for all sub-element data sets and call the setall method to store.
     */
    public byte[] cData;
    /**
     * 13 bytes per entry: PC at 0-3, type at 4, data at 5-12, all little-endian.
     */
    public static final int RI_TRACE_ENTRY_SIZE = 13;
    public static final int RI_STANDARD = 0x00;
    public static final int RI_PC_SAMPLE = 0x64;
    public static final int RI_FL_PROFILING = 0x65;
    public static final int RI_ME2_OVERFLOW = 0x66;
    public static final int RI_ME2_BSR = 0x67;
    public static final int RI_ETM_INSTR = 0x68;
    
    public RealICETraceBufferEntry() {
        cData = new byte[RI_TRACE_ENTRY_SIZE];  // allocation address space for single entry
    }
   
    /**
     * The data array must hold at least 8 bytes or the copy throws.
     */
    public RealICETraceBufferEntry(long pcAddress, int type, byte[] data) {
        cData = new byte[RI_TRACE_ENTRY_SIZE];  // allocation address space for single entry
        
        cData[0] = (byte) (pcAddress & 0xff);
        cData[1] = (byte) ((pcAddress >> 8) & 0xff);
        cData[2] = (byte) ((pcAddress >> 16) & 0xff);
        cData[3] = (byte) ((pcAddress >> 24) & 0xff);
        
        cData[4] = (byte) type;
        
        //data can have up to 8 bytes, use anyway for byte, word, dword too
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
     * Only the low 32 bits of the PC are stored; higher bits are dropped.
     */
    public void setPCAddress (long pcAddress) {
        cData[0] = (byte)(pcAddress & 0xff);
        cData[1] = (byte) ((pcAddress >> 8) & 0xff);
        cData[2] = (byte) ((pcAddress >> 16) & 0xff);
        cData[3] = (byte) ((pcAddress >> 24) & 0xff);
    }
    
    public void setPCAddress (byte[] data, int index) {
        cData[0] = data[index];
        cData[1] = data[index + 1];
        cData[2] = data[index + 2];
        cData[3] = data[index + 3];
    }
    
    public void setType (int type) {
        cData[4] = (byte) type;
    }
    
    /**
     * Writing an int also zeroes the upper data bytes, so stale high bytes from a previous value
     * cannot remain.
     */
    public void setData (int data) {
        cData[5] = (byte) data;
        cData[6] = (byte) (data >>> 8);
        cData[7] = (byte) (data >>> 16);
        cData[8] = (byte) (data >>> 24);
        // clear out the UPPER bytes
        cData[9] = 0;
        cData[10] = 0;
        cData[11] = 0;
        cData[12] = 0;

    }
    
    public void setData (long data) {
        cData[5] = (byte) data;
        cData[6] = (byte) (data >>> 8);
        cData[7] = (byte) (data >>> 16);
        cData[8] = (byte) (data >>> 24);
        cData[9] = (byte) (data >>> 32);
        cData[10] = (byte) (data >>> 40);
        cData[11] = (byte) (data >>> 48);
        cData[12] = (byte) (data >>> 56);
    }

    // For the byte array data element, only the first 8 bytes hold data!
    public void setData (byte[] data) {
        //data can have up to 8 bytes, use anyway for byte, word, dword too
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
     * Copies size bytes starting at index; sizes other than 1, 2, 3, 4 or 8 change nothing. Bytes
     * above size are not cleared.
     */
    public void setData (byte[] data, int index, int size) {
        switch (size) {
            // fall thru is intentional!
            case 8:  cData[12] = data[index + 7];
                    cData[11] = data[index + 6];
                    cData[10] = data[index + 5];
                    cData[9] = data[index + 4];
            case 4: cData[8] = data[index + 3];
            case 3: cData[7] = data[index + 2];
            case 2: cData[6] = data[index + 1];
            case 1: cData[5] = data[index];
                    break;
            default: break; //No case
        
        } // end switch/case

    } // end setData(byte[] data, int index, in size)
    
    // Source bytes are taken from every other position
    public void setData (byte[] data, int index, int size, int pad) {
        switch (size) {
            // fall thru is intentional!
            case 8:  cData[12] = data[index + 14];
                    cData[11] = data[index + 12];
                    cData[10] = data[index + 10];
                    cData[9] = data[index + 8];
            case 4: cData[8] = data[index + 6];
            case 3: cData[7] = data[index + 4];
            case 2: cData[6] = data[index + 2];
            case 1: cData[5] = data[index];
                    break;
            default: break; //No case
        
        } // end switch/case

    } // end setData(byte[] data, int index, int size, int pad)
    
    public void setAll (long pcAddress, int type, byte[] data) {
        setPCAddress(pcAddress);
        setType(type);
        setData(data);
    }
    
    /**
     * Returns a copy, so later setters do not change arrays already handed out.
     */
    public byte[] getEntry() {
        byte tempBuffer[] = cData.clone();
        
        return tempBuffer;
    }
}
