package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Default consumer for PIC32 LiveData (ITDS) streaming data.
 *
 * Raw packets are 5 bytes long; the leading ID byte of each packet is dropped, the remaining
 * payload is parsed into records and each record is converted into a 13-byte
 * RealICETraceBufferEntry that is passed on to the consumers of the registered
 * StreamingDataObjects.<br><br>
 *
 */
public class DefITds6PIC32DC4bConsumer extends DefITConsumer {

    // LiveData (ITDS) data type codes
    private final static int   PIC32_CHAR = 0;
    private final static int   PIC32_UCHAR = 0x10;
    private final static int   PIC32_SHORT = 0x01;
    private final static int   PIC32_USHORT = 0x11;
    private final static int   PIC32_INT = 0x03;
    private final static int   PIC32_UINT = 0x13;
    private final static int   PIC32_LONG = 0x03;
    private final static int   PIC32_ULONG = 0x13;
    private final static int   PIC32_LLONG = 0x07;
    private final static int   PIC32_ULLONG = 0x17;
    private final static int   PIC32_FLOAT = 0x0b;
    private final static int   PIC32_DOUBLE = 0x0f;
    private final static int   PIC32_LDOUBLE = 0x0f;
    private final static int   PIC32_PTR = 0x23;

    protected byte[] cOverrunProcessed;


    public DefITds6PIC32DC4bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
        setTypeMapConstants();
        cOverrunProcessed = null;
    }


    public DefITds6PIC32DC4bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        super(tdcUtils, consumer);
        setTypeMapConstants();
        cOverrunProcessed = null;
    }


    public DefITds6PIC32DC4bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        super(tdcUtils, consumer, useLimits);
        setTypeMapConstants();
        cOverrunProcessed = null;
    }


    /**
     * Maps the PIC32 LiveData type codes to item sizes and symbol types
     */
    private void setTypeMapConstants() {
        cTypeMap = new TypeMapConstants();
        cTypeMap.addEntry(PIC32_CHAR, 1, SymbolType.eFundamentalType.ST_CHAR.value());
        cTypeMap.addEntry(PIC32_UCHAR, 1, SymbolType.eFundamentalType.ST_UCHAR.value());
        cTypeMap.addEntry(PIC32_SHORT, 2, SymbolType.eFundamentalType.ST_SHORT.value());
        cTypeMap.addEntry(PIC32_USHORT, 2, SymbolType.eFundamentalType.ST_USHORT.value());
        cTypeMap.addEntry(PIC32_INT, 4, SymbolType.eFundamentalType.ST_INT.value());
        cTypeMap.addEntry(PIC32_UINT, 4, SymbolType.eFundamentalType.ST_UINT.value());
        cTypeMap.addEntry(PIC32_LLONG, 8, SymbolType.eFundamentalType.ST_LONGLONG.value());
        cTypeMap.addEntry(PIC32_ULLONG, 8, SymbolType.eFundamentalType.ST_ULONGLONG.value());
        cTypeMap.addEntry(PIC32_FLOAT, 4, SymbolType.eFundamentalType.ST_FLOAT.value());
        cTypeMap.addEntry(PIC32_DOUBLE, 8, SymbolType.eFundamentalType.ST_LONGDOUBLE.value());
        cTypeMap.addEntry(PIC32_PTR, 4, SymbolType.eDerivedType.ST_PTR.value());
    }


    /**
     * Submit a request for streaming data for this consumer.
     *
     * @param sdObj StreamingDataObject holding data info, request parameters, and other data
     * @param tdcUtils TdcUtilitiesInterface
     * @return Integer specifying if the request was successful or not
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {

        // 1. get the resource symbol name
        //
        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(2, 0);
        // 2. create/update the memory access info
        sdObj.setAccessInfo(new MemoryAccessInfo(FileRegisters.class, symbolName));
        // 3. submit the request
        //
        int result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);

        return result;
    }


    /**
     * Remove the previously submitted streaming data request for this consumer.
     *
     * @param sdObj StreamingDataObject holding data info, request parameters, and other data
     * @param tdcUtils TdcUtilitiesInterface
     * @return Integer specifying if the request was successful or not
     */
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        return result;
    }


    /**
     * No capabilities to update for this consumer.
     * 
     * @param tdcUtils TdcUtilitiesInterface
     * @return Always 0
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        // do nothing
        return 0;
    }


    String gSBName = "C:\\Temp\\p32dump.";
    int gIndex = 0;
    /**
     * Files are opened in append mode, but since gIndex grows on every call each file gets a
     * single write, made up of the low and then the high byte of select, then the data.
     */
    public void saveBuffer(int select, byte[] data, int index, int count) {
        try {
            // each call writes to a new numbered file: 2-byte selector followed by the data
            String fn = gSBName + gIndex;
            gIndex++;
            RandomAccessFile dFile = new RandomAccessFile(fn, "rw");
            dFile.seek(dFile.length());
            byte[] x = new byte[2];
            x[0] = (byte)select;
            x[1] = (byte)(select >> 8);
            dFile.write(x, 0, 2);
            dFile.write(data, index, count);
            dFile.close();
        } catch (Exception ex) {
        }
    }


    /**
     * <code>receive()</code> (implementing DataConsumerInterface) is the entry point for the raw
     * PIC32 LiveData packets. Left-over bytes from the previous call are prepended, the ID byte
     * is removed from each 5-byte packet and the result is handed to <code>pReceive()</code>.
     *
     *
     * @param destination 32-bit long destination to send data
     * @param count 32-bit length of data buffer
     * @param data Byte array of data to process
     * @param originator object that originated the request
     * @return -11 if a previous call is still in progress, otherwise the result of pReceive (0)
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {

        // This busy flag is set only while receive runs; a nested call from the same thread gets
        // -11 and its data is not buffered.
        if(!cIsDone) {  // check to see if previous iteration of this method is finished
            return -11;
        }
        cIsDone = false;


        int result = 0;

        //----------------------------------------------
        // check for any incoming count of left over data
        //
        byte[] tempData;
        int tempCount;
        if (cOverrun != null) {
            int len = cOverrun.length;
            tempData = new byte[len + count];
            System.arraycopy(cOverrun, 0, tempData, 0, len);
            System.arraycopy(data, 0, tempData, len, count);
            tempCount = len + count;
            cOverrun = null;
        } else {
            // Without an overrun, the caller's array is read directly and never copied.
            tempData = data;
            tempCount = count;
        }


        //-------------------------------------------------------
        // remove the ID byte from each 5-byte packet and collapse
        //
        byte[] newData = RemoveIDByteFromRawTraceData(tempData, tempCount);

        if (newData != null) {
        // Whole packets only: the remnant bytes went to cOverrun, so for 13 input bytes newCount
        // is 8, matching the buffer length.
        int newCount = (tempCount/5)*4;
            result = pReceive(destination, newCount, newData, originator);
        }


        // release lock
        cIsDone = true;

        return result;

    }


    /**
     * Remove the first (ID) byte from each 5-byte raw ITDS packet.
     *
     * The remaining 4 payload bytes of each packet are collapsed into the returned buffer.
     * Trailing bytes that do not form a complete packet are kept in <code>cOverrun</code>.
     *
     * @param data Raw packet data
     * @param count Number of bytes in data
     * @return Collapsed payload, or null if less than one full packet is available
     */
    protected byte[] RemoveIDByteFromRawTraceData(byte[] data, int count) {

        // less than one full packet?
        if (count < 5) {
            // store the bytes for the next pass

                cOverrun = new byte[count];
                // Any data under 5 bytes is held back, including an empty call, which leaves an
                // empty array so that the next call still takes the merge path.
                System.arraycopy(data, 0, cOverrun, 0, count);

            return null;

        } else {

        byte[] newBuffer = new byte[(count/5)*4];

        int r = 0;   // read offset
        int f = 1;   // field offset
        int t = 0;   // target offset

            // figure out how many bytes to stash
            int d = count % 5;

            // Each packet contributes bytes f..f+3, so the loop stops before the d trailing
            // remnant bytes; for count 13, d is 3 and packets start at 0 and 5 only, giving 8
            // payload bytes.
            while (f < (count - d)) {
                System.arraycopy(data, f, newBuffer, t, 4);
                f += 5;
                t += 4;
                r += 5;
            }


            // finally, were there any remnant bytes that need to be stashed?
            if (d > 0) {

                // The remnant is taken from r, the start of the first incomplete packet, so the
                // next call sees a packet that begins with its ID byte.
                cOverrun = new byte[d];
                System.arraycopy(data, r, cOverrun, 0, d);
            }

            return newBuffer;
        }
    }



    /**
     * The primary receive method picks apart the PIC32 ITDS data and reformats into structures
     * for the target address and data contents.
     *
     * @param destination 32-bit long destination to send data
     * @param count 32-bit length of data buffer
     * @param data Byte array of data to process
     * @param originator object that originated the request
     * @return Always 0
     */
    public synchronized int pReceive(long destination, int count, byte[] data, Object originator) {

        byte[] newData;
        int newCount;

        //---------------------------------------------
        // check for any incoming count of left over data
        //
        if (cOverrunProcessed != null) {
            int len = cOverrunProcessed.length;

            newData = new byte[len + count];

            System.arraycopy(cOverrunProcessed, 0, newData, 0, len);
            System.arraycopy(data, 0, newData, len, count);

            newCount = len + count;
            cOverrunProcessed = null;
        } else {
            newData = data;
            newCount = count;
        }


        ArrayList<PIC32SymbolMapItem> itrSymbolMap = new ArrayList<>();
        boolean goodRecord = true;

        // each output entry is 13 bytes; buffer grows when full
        int consumerEntryMaxCount = newCount * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];

        int i = 0;
        while(i < newCount) {
            int recSize = GetNextRecordSize(newData, i, newCount-i);

            // A record whose size is unknown or that runs past the end is held whole in
            // cOverrunProcessed and finished by the next call, so records may span calls.
            if ((recSize == -1) || ((i+recSize) > newCount)) {

                // keep aside for incoming stuff next time around
                cOverrunProcessed = new byte[newCount-i];
                System.arraycopy(newData, i, cOverrunProcessed, 0, newCount-i);
                break;
            }

            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
            int type = newData[i+0] & 0xFF;
            int addressId;
            goodRecord = true;
            // Type codes of 0x40 and above mark a record that is only an address id with no data;
            // below 0x40, byte 1 holds the address id and the value begins at byte 2.
            if (type >= 0x40) {
                addressId = type;
            } else {
                addressId = newData[i+1];
                int itemSize = cTypeMap.getSize(type);
                int itemType = cTypeMap.getType(type);
                // Codes not in the map give size -1; that record is written with address -1 and no
                // data.
                if (itemSize == -1) {
                    // something wrong with mapping type

                    goodRecord = false;
                }
                if (goodRecord) {
                    riEntry.setData(newData, i+2, itemSize);
                    riEntry.setType(itemType);
                }

            }

            if (goodRecord) {
                long address = cTdcUtils.getAddressFromInternalSymbolMap(addressId);
                riEntry.setPCAddress(address);
            } else {
                riEntry.setPCAddress(-1);

            }

            // append the entry to the output buffer
            System.arraycopy(riEntry.cData, 0, consumerBuffer, consumerEntryCount, 13);
            consumerEntryCount += 13;
            // The buffer grows once it is full, before the next append, so the next 13-byte copy
            // always fits.
            if (consumerEntryCount >= consumerEntryMaxCount) {
                consumerEntryMaxCount *= 2;
                byte[] newCBuf = new byte[consumerEntryMaxCount];
                System.arraycopy(consumerBuffer, 0, newCBuf, 0, consumerEntryCount);
                consumerBuffer = newCBuf;
            }


            i += recSize;

        }


        // When no record is complete, nothing is sent, and the bytes wait in cOverrunProcessed.
        if (consumerEntryCount > 0) {

            // now distribute the raw RealICETraceBufferEntry entries to who's ever elses interested
            ArrayList<StreamingDataObject> sdoList;
            sdoList = cTdcUtils.getStreamingDataObjectList(2);

            if (!sdoList.isEmpty()) {

                for (StreamingDataObject sdo : sdoList) {

                    // each StreamingDataObject may have multiple consumers so iterate through the list
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();

                    for (DataConsumerInterface ci : cil) {
                        // send the entire consumerBuffer with data entries
                        ci.receiveNoThreading(0, consumerEntryCount, consumerBuffer, null);
                    }
                }
            }

        }

        return 0;
    }



    /**
     * Alternative receive path that dumps the raw data to a debug file, removes the ID bytes,
     * parses the records and passes the resulting entries on to the consumers.
     *
     * @param destination 32-bit long destination to send data
     * @param count 32-bit length of data buffer
     * @param data Byte array of data to process
     * @param originator object that originated the request
     * @return -11 if a previous call is still in progress, otherwise 0
     */
    public synchronized int xreceive(long destination, int count, byte[] data, Object originator) {

        if(!cIsDone) {  // check to see if previous iteration of this method is finished
            return -11;
        }

        try {
            String dName = "C:\\Temp\\p32itdebug.txt";
            RandomAccessFile dumpFile = new RandomAccessFile(dName, "rw");
            dumpFile.seek(dumpFile.length());
            dumpFile.write(data, 0, count);
            dumpFile.close();
        } catch (Exception ex) {
        }

        cIsDone = false;

        long mDestination = destination;
        byte[] newBuffer;
        int mCount;
        if (cOverrun != null) {

            // do a merge

            int len = cOverrun.length;

            byte[] mData = new byte[len + count];

            try {
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            mCount = len + count;
            cOverrun = null;

            newBuffer = RemoveIDByteFromTraceData(mData, mCount);

            // Unlike receive, this count ignores the remnant: for 13 bytes it gives 10 although
            // only 8 payload bytes were copied, so the last 2 bytes are zeros.
            mCount = (mCount*4)/5;
        } else {

            newBuffer = RemoveIDByteFromTraceData(data, count);

            mCount = (count*4)/5;
        }


        //---------------------------------------------
        // check for any incoming count of left over data
        //
        if (cOverrunProcessed != null) {
            int len = cOverrunProcessed.length;

            byte[] mData = new byte[len + mCount];
            System.arraycopy(cOverrunProcessed, 0, mData, 0, len);
            System.arraycopy(newBuffer, 0, mData, len, mCount);

            newBuffer = mData;
            mCount += len;

            cOverrunProcessed = null;
        }



        ArrayList<PIC32SymbolMapItem> itrSymbolMap = new ArrayList<>();
        boolean goodRecord = true;

        // each output entry is 13 bytes; buffer grows when full
        int consumerEntryMaxCount = mCount * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];

        for (int i = 0; i < mCount; ) {
            int recSize;
            try {
            recSize = GetNextRecordSize(newBuffer, i, mCount - i);

            if ((recSize == -1) || ((i+recSize) > mCount)) {

                // keep aside for incoming stuff next time around
                cOverrunProcessed = new byte[mCount-i];
                System.arraycopy(newBuffer, i, cOverrunProcessed, 0, (mCount-i));
                break;
            }
            } catch (Exception ex) {
                System.out.println(ex.toString());
                // After an exception the parser steps by the smallest record size so that the loop
                // still moves on.
                recSize = 4;
            }

            int type, addressId;
            try {
            type = newBuffer[i+0] & 0xFF;
            } catch (Exception ex) {
                System.out.println(ex.toString());
                // A failed read of the type is treated as an address-only record.
                type = 0x40;
            }

            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
            goodRecord = true;
            if (type >= 0x40) {
                addressId = type;
            } else {
                try {
                addressId = newBuffer[i+1];
                int itemSize = cTypeMap.getSize(type);
                int itemType = cTypeMap.getType(type);
                if (itemSize == -1) {
                    // something wrong with mapping type

                    goodRecord = false;
                }
                if (goodRecord) {
                    riEntry.setData(newBuffer, i+2, itemSize);
                    riEntry.setType(itemType);
                }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                    addressId = 0;
                }

            }

            try {
            if (goodRecord) {
                long address = cTdcUtils.getAddressFromInternalSymbolMap(addressId);
                riEntry.setPCAddress(address);
            } else {
                riEntry.setPCAddress(-1);

            }
            } catch (Exception ex) {
                    System.out.println(ex.toString());
                    addressId = 0;
            }

            try {
            // append the entry to the output buffer
            System.arraycopy(riEntry.cData, 0, consumerBuffer, consumerEntryCount, 13);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            consumerEntryCount += 13;
            if (consumerEntryCount >= consumerEntryMaxCount) {
                consumerEntryMaxCount *= 2;
                byte[] newCBuf = new byte[consumerEntryMaxCount];
                try {
                System.arraycopy(consumerBuffer, 0, newCBuf, 0, consumerEntryCount);
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
                consumerBuffer = newCBuf;
            }


            i += recSize;

        }


        if (consumerEntryCount > 0) {

            // now distribute the raw RealICETraceBufferEntry entries to who's ever elses interested
            ArrayList<StreamingDataObject> sdoList;
            sdoList = cTdcUtils.getStreamingDataObjectList(2);

            if (!sdoList.isEmpty()) {

                for (StreamingDataObject sdo : sdoList) {

                    // each StreamingDataObject may have multiple consumers so iterate through the list
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();

                    for (DataConsumerInterface ci : cil) {
                        // send the entire consumerBuffer with data entries
                        ci.receiveNoThreading(0, consumerEntryCount, consumerBuffer, null);
                    }
                }
            }

        }

        // release lock
        cIsDone = true;

        return 0;
    }



    /**
     * Determines the size of the ITDS record starting at <code>index</code> from its type code.
     *
     * @param data Data buffer to interrogate
     * @param index Offset where the next ITDS record starts
     * @param count Number of bytes left in data buffer following offset
     * @return Size of the record in bytes, or -1 if fewer than 4 bytes are available
     */
    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count) {

        int size;
        if (count < 4) {
            // nothing available for parsing
            return -1;
        }


        // default (smallest) record size
        size = 4;
        // The code byte is read unsigned, so codes 0x80 to 0xFF are address-only records too.
        int pc32Code = data[index] & 0xFF;
        // Address-only records (0x40 to 0xFF) keep the default 4-byte size.
        if (pc32Code < 0x40) {
            switch (pc32Code) {
                case PIC32_CHAR:    // int8
                case PIC32_SHORT:   // int16
                case PIC32_UCHAR:   // uint8
                case PIC32_USHORT:  // uint16
                    // 1- and 2-byte values fit in a 4-byte record together with the type and
                    // address id bytes.
                    size = 4;
                    break;

                case PIC32_INT:     // int32   (int)
                case PIC32_FLOAT:   // flt32
                case PIC32_UINT:    // uint32
                    size = 8;
                    break;

                case PIC32_PTR:     // ptr32
                    size = 8;
                    break;

                case PIC32_LLONG:   // int64
                case PIC32_DOUBLE:  // flt64
                case PIC32_ULLONG:  // uint64
                default:
                    // Unknown codes are also sized as 12-byte records, so parsing still advances.
                    size = 12;
                    break;
            }
        }

        return size;
    }



    /**
     * Removes the first (ID) byte from each 5-byte packet and collapses the 4 payload bytes.
     * Trailing bytes that do not form a complete packet are kept in <code>cOverrun</code>.
     *
     * @param data Data buffer to process
     * @param count Number of bytes in data
     * @return Byte[] without the ID bytes
     */
    protected byte[] RemoveIDByteFromTraceData(byte[] data, int count) {

        int k = count;
        // This buffer is sized from the full count, remnant included, as xreceive expects.
        byte[] newBuffer = new byte[(k*4)/5];

        int r = 0;   // read offset
        int f = 1;   // field offset
        int t = 0;   // target offset

        // number of bytes to stash
        int d = count % 5;

        while (f < (k - d)) {
            try {
            System.arraycopy(data, f, newBuffer, t, 4);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            f += 5;
            t += 4;
            r += 5;
        }

        // finally, were there any remnant bytes that need to be stashed?
        if (d > 0) {

            cOverrun = new byte[d];
            try {
            System.arraycopy(data, r, cOverrun, 0, d);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }

        return newBuffer;
    }



    /**
     * Returns a copy of the record starting at <code>index</code> without its first byte.
     *
     * @param data Data buffer to process
     * @param index The starting offset of the record
     * @param recSize Size of the record in bytes
     * @return Byte[] without the record identifier
     */
    @Override
    protected byte[] RemoveIDByteFromTraceData(byte[] data, int index, int recSize) {
        // recSize must be at least 1 and index+recSize must be within data.
        byte[] newBuffer = new byte[recSize - 1];

        System.arraycopy(data, index+1, newBuffer, 0, recSize-1);

        return newBuffer;
    }



    /**
     * Reverses the byte order of each 4-byte word in place. Nothing is done if
     * <code>byteCount</code> is not a multiple of 4.
     *
     * @param data Byte array to process
     * @param index Starting offset to begin swapping operations (inclusive)
     * @param byteCount Number of bytes to process
     */
    @Override
    protected void SwapBytes(byte[] data, int index, int byteCount) {

        int i;
        byte temp;
        // A count that is not a multiple of 4 leaves the data untouched rather than swapping part
        // of it.
        if ((byteCount%4) == 0) {
            i = 0;
            while (i < byteCount) {

                temp = data[i+index];
                data[i+index] = data[i+3+index];
                data[i+3+index] = temp;
                temp = data[i+1+index];
                data[i+1+index] = data[i+2+index];
                data[i+2+index] = temp;

                i += 4;
            }
        }
        
    }


    //----------------------------------------------------------------------------------------------
    // ------ DEBUG  ROUTINES  -------

    protected void DEBUG_WriteToFile(byte[] data, int offset, int count) {
        try {
            String dName = "c:\\Temp4\\p32dump.txt";
            RandomAccessFile fh = new RandomAccessFile(dName, "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.write(data, offset, count);
            fh.close();
        } catch (Exception ex) {
        }
    }


    protected void DEBUG_WriteIntToFile(int value) {
        try {
            String dName = "c:\\Temp4\\p32dump.txt";
            RandomAccessFile fh = new RandomAccessFile(dName, "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.writeInt(value);
            fh.close();
        } catch (Exception ex) {
        }
    }


    protected void DEBUG_WriteNoteToFile(int noteSelect) {
        try {
            String dName = "c:\\Temp4\\p32dump.txt";
            RandomAccessFile fh = new RandomAccessFile(dName, "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            switch (noteSelect) {
                case 1:
                    fh.writeChars("RAW");
                    break;
                case 2:
                    fh.writeChars("NOTAG");
                    break;
                case 3:
                    fh.writeChars("OVER");
                    break;
                case 4:
                    fh.writeChars("RSIZE");
                    break;
                case 5:
                    fh.writeChars("ITEM");
                    break;
                default:
                    fh.writeChars("BUSY");
                    break; 

            }
            fh.close();
        } catch (Exception ex) {
        }
    }


}
