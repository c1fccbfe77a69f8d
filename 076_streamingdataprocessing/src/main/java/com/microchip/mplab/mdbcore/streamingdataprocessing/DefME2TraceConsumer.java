/*
 * Keeps raw ME2 trace bytes in a one-byte-per-record circular buffer and decodes trace byte arrays
 * into 13-byte entries that are handed on in batches. Bytes passed to receive are appended to the
 * buffer, which the file-accessor methods size, open, close and read back. translateAndSend runs a
 * per-byte state machine that rebuilds program counters, data values and markers, and puts each
 * result into the next slot of the preallocated cRitb array at cQIndex. A batch is flushed through
 * sendToConsumers when all 8192 slots are full and again when the call ends. The constructors that
 * take tdcUtils call reset, which creates the buffer that receive and the accessors need.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.MessageMediator.BusyMessageHandler;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as a chain consumer, which accepts requests and raw data, and as a trace store that
 * exposes the circular buffer as numbered one-byte entries.
 */
public class DefME2TraceConsumer implements ConsumerChainInterface, TraceFileAccessorInterface {

    /**
     * Batch capacity: cRitByteBuffer holds 8192 * 13 = 106496 bytes, which is enough to pack one
     * full batch.
     */
    public static final int MAX_RICE_ENTRIES = 8192;
    /**
     * Number of bytes copied from each entry's cData into the outgoing byte buffer.
     */
    public static final int RICE_ENTRY_SIZE = 13; //bytes

    /**
     * Each stored raw trace byte is one record, so entry counts and byte sizes are equal in
     * getEntryLimit and setEntryLimit.
     */
    public static final int ME2TRACE_ENTRY_SIZE = 1;

    private static final byte ME2T_RESYNC = (byte) 0x7d;
    private static final byte ME2T_END = (byte) 0x7f;
    /**
     * In state 0 a clear 0x40 bit marks a two-byte EX/INT packet. Otherwise the bits under 0x70
     * pick full PC, partial PC or sync packet, and the low bits pick the sync subcommand.
     */
    private static final byte ME2T_WATCH_MASK = (byte) 0x40;
    private static final byte ME2T_UPPER_MASK = (byte) 0x70;
    private static final byte ME2T_LOWER_EXD_MASK = (byte) 0x0e;
    private static final byte ME2T_LOWER_MASK = (byte) 0x0f;
    private static final byte ME2T_FPC = (byte) 0x40;
    private static final byte ME2T_UPC = (byte) 0x60;
    private static final byte ME2T_SYNC_ERROR_CHECK = (byte) 0x70;
    private static final byte ME2T_EXD = (byte) 0x00;
    private static final byte ME2T_DMA = (byte) 0x02;
    private static final byte ME2T_EX = (byte) 0x04;
    private static final byte ME2T_SKIP = (byte) 0x06;
    private static final byte ME2T_INT = (byte) 0x08;
    private static final byte ME2T_BSR = (byte) 0x09;
    private static final byte ME2T_RESET_ERROR = (byte) 0x0a;
    private static final byte ME2T_OVERFLOW = (byte) 0x07;
    private static final byte ME2T_END_DONE = (byte) 0x0f;

    private static final byte ME2T_SLEEP = (byte) 0x0c;
    private static final byte ME2T_STALL = (byte) 0x05;
    private static final byte ME2T_IDLE = (byte) 0x0e;
    private static final byte ME2T_TRIGGER = (byte) 0x0b;

    /**
     * Replaced by a new buffer of cMaxBufferSize one-byte records on every reset.
     */
    private CircularBuffer cCircularBuffer;
    /**
     * Buffer capacity in bytes, 2,000,000 by default, changed by setMaxFileSize and setEntryLimit.
     */
    private int cMaxBufferSize;
    /**
     * Pairs open with close, so a second open or an unmatched close returns an error code.
     */
    private boolean cCircularBufferInUse;
    /**
     * Set to 18 for PIC18 device names and to 16 otherwise; translateAndSend uses it to pick the
     * bit layout of full PCs.
     */
    private int cPicDev;

    private ArrayList<DataConsumerInterface> cConsumerList;
    /**
     * Holds the useLimits flag of each registered consumer; addConsumer and removeConsumer keep it
     * in step with cConsumerList.
     */
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    private Object cLimits;

    protected TdcUtilitiesInterface cTdcUtils;

    /**
     * Only reset assigns this field, and it sets it to true.
     */
    private boolean cIsDone;

    /**
     * Number of filled slots in cRitb, which is also the next slot to fill; it is set back to 0
     * after each flush.
     */
    int cQIndex;

    //reference to a array of RealICETraceBufferEntry
    //where consumers can access trace buffer
    RealICETraceBufferEntry[] cRitb;
    //for sending to consumers
    byte[] cRitByteBuffer;

    /**
     * Allocates all batch entries once so they can be reused, detects the device family, then
     * calls reset to create the circular buffer.
     */
    public DefME2TraceConsumer(TdcUtilitiesInterface tdcUtils) {
        this.cCircularBuffer = null;
        this.cMaxBufferSize = 2000000;
        this.cLimits = null;
        cTdcUtils = tdcUtils;
        this.cConsumerList = new ArrayList<DataConsumerInterface>();
        this.cUseConsumerLimitsMap = new HashMap<DataConsumerInterface, Boolean>();
        //make max entries the constraining factor
        this.cRitb = new RealICETraceBufferEntry[MAX_RICE_ENTRIES];
        for (int i = 0; i < MAX_RICE_ENTRIES; i++) {
            cRitb[i] = new RealICETraceBufferEntry();
        }
        //for sending to consumers
        this.cRitByteBuffer = new byte[(MAX_RICE_ENTRIES * RICE_ENTRY_SIZE)];

        // The check ignores case: "pic18f..." gives 18, while "PIC16F..." or any name without
        // PIC18 gives 16.
        if (cTdcUtils.getAssembly().GetDeviceName().toUpperCase().contains("PIC18")) {
            this.cPicDev = 18;
        } else {
            this.cPicDev = 16;
        }
        // Without this call cCircularBuffer stays null and receive would have no buffer to write
        // into.
        this.reset();

    }

    /**
     * Registers one consumer with limits off and copies its limits object into cLimits.
     */
    public DefME2TraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);
        this.cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    public DefME2TraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);
        this.cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    /**
     * Sets nothing: every field keeps its Java default (null, 0 or false) and reset is not called.
     */
    public DefME2TraceConsumer(boolean select) {
    }

    /**
     * Stamps the request with a fresh tag and makes this object its primary consumer; it always
     * returns 0.
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        sdObj.setPrimaryConsumer(this);
        if (tdcUtils.debugGetDebugFlag()) {
            tdcUtils.debugSetPrimaryConsumer(this);
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        return 0;
    }


    /**
     * A consumer that is already registered is left as it is, so its first useLimits flag stays in
     * effect.
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }

    /**
     * Returns -5 when the consumer was not registered.
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        int result = -5;
        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        //TODO - this may not need to do anything

        return result;
    }

    /**
     * Appends the first count bytes of data to the circular buffer; destination and originator are
     * ignored.
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        cCircularBuffer.write(data, 0, count);
        return 0;
    }

    /**
     * This overload and the receiveNoThreading overloads all go to the plain receive, and
     * connectionId is dropped.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * Clone and object-based receive variants are not supported and return -4.
     */
    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receive(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    @Override
    public Object getLimits() {
        //TODO figure out what this is for
        return null;
    }

    @Override
    public boolean isDone() {
        //TODO is this valid here?
        return cIsDone;
    }

    /**
     * Starts over with an empty buffer of the current maximum size, clears the batch index and
     * marks the buffer closed.
     */
    public int reset() {
        this.cIsDone = true;        //TODO determine what this means in this context
        this.cQIndex = 0;
        cCircularBufferInUse = false;
        cCircularBuffer = new CircularBuffer(cMaxBufferSize, 1);
        return 0;
    }

    /**
     * Returns -101 if the buffer is already open.
     */
    @Override
    public int open(int access, boolean reset) {
        int result = 0;
        if (!cCircularBufferInUse) {
            cCircularBuffer.open(access, reset);
            cCircularBufferInUse = true;
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Returns -105 if the buffer is not open.
     */
    @Override
    public int close() {
        int result = 0;
        if (cCircularBufferInUse) {
            cCircularBuffer.close();
            cCircularBufferInUse = false;
        } else {
            result = -105;
        }
        return result;
    }

    @Override
    public int getEntrySize() {
        return ME2TRACE_ENTRY_SIZE;
    }

    /**
     * Returns -12 when no buffer exists, as after the boolean constructor.
     */
    @Override
    public long getEntryCount() {
        long result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.getRecordCount();
        }
        return result;
    }

    @Override
    public long getEntryLimit() {
        return cMaxBufferSize / ME2TRACE_ENTRY_SIZE;
    }

    /**
     * Reads entryCount one-byte records starting at entryIndex. An index above Integer.MAX_VALUE,
     * such as 2^31, returns -0x19 because the buffer takes int indices.
     */
    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularBuffer != null) {
            if (entryIndex > Integer.MAX_VALUE) {
                result = -0x19;
            } else {
                result = cCircularBuffer.readRecord(dstBuf, dstStart, (int) entryIndex, entryCount);
            }
        }
        return result;
    }

    @Override
    public int getRecordType() {
        return -4;
    }

    @Override
    public long getExtendedRecordType() {
        //use default
        return -4;
    }

    @Override
    public int resetFile() {
        int result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.reset();
        }
        return result;
    }

    @Override
    public int setEntrySize(int entrySize) {
        //not settable
        return ME2TRACE_ENTRY_SIZE;
    }

    /**
     * Returns the previous size. For example, setting 1,000,000 from the default returns
     * 2,000,000. Sizes below 1 return -1, and sizes above Integer.MAX_VALUE return -0x19 and leave
     * the size unchanged.
     */
    @Override
    public long setMaxFileSize(long numberOfBytes) {
        //record count is in bytes
        if (numberOfBytes < 1) {
            return -1;
        } else if (numberOfBytes > Integer.MAX_VALUE) {
            //too big, out of range
            return -0x19;
        }
        long oldSize = cMaxBufferSize;
        cMaxBufferSize = (int) numberOfBytes;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return oldSize;
    }

    @Override
    public long getMaxFileSize() {
        return cMaxBufferSize;
    }

    /**
     * Returns the previous entry count; because an entry is one byte, 500 entries set a 500-byte
     * buffer.
     */
    @Override
    public long setEntryLimit(long numberOfEntries) {
        long byteSize = numberOfEntries * ME2TRACE_ENTRY_SIZE;
        if (byteSize > Integer.MAX_VALUE) {
            //bad size, results too big, out of range 
            return -0x19;
        }
        int number = cMaxBufferSize / ME2TRACE_ENTRY_SIZE;
        cMaxBufferSize = (int) numberOfEntries * ME2TRACE_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return number;
    }

    @Override
    public int setFileName(String filePathName) {
        //N/A
        return -4;
    }

    @Override
    public String getFileName() {
        //N/A
        return null;
    }

    @Override
    public int setRecordType(int recordType) {
        //not settable
        return -4;
    }

    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        return -4;
    }

    /**
     * Decodes mCount trace bytes. Decoder state (PC, sync, packet state) is local, so each call
     * starts unsynchronized and a packet split across two calls is not joined. Entries left over
     * at the end are flushed, and progress goes to bmh as sMes plus a percentage.
     */
    public synchronized int translateAndSend(int mCount, byte[] mData, BusyMessageHandler bmh, String sMes) {

        // clrIncr clears gnbIncr, the count of end bytes, on the next byte. Only end bytes and
        // EX/INT packet bytes leave the count standing.
        boolean clrIncr = true;
        // Any nonzero value emits an entry after the switch; 2 is used for data packets, but
        // setRIEntry stores type 0 either way.
        int writePC = 0;
        long nextpc = 0;
        // -1 means no known PC, as at start, after overflow or after an unknown command; the next
        // full PC only seeds it.
        long currentpc = -1;
        int data = 0;
        // True once a full PC has completed; the sync subcommands other than data are acted on
        // only while it is set.
        boolean dataSync = false;
        int pDev = this.cPicDev;
        // Carries the progress text, the total and the current index so that a flush inside a
        // helper can report progress.
        StatusOutInfo soi = new StatusOutInfo();
        soi.cBMH = bmh;
        soi.cSMes = sMes;
        soi.cCnt = mCount;
        soi.cI = 0;

        byte temp = 0;
        // 0 reads a packet's first byte; 1, 8 and 2 read the rest of a full PC; 3 reads a data low
        // byte; 4 an interrupt byte; 5 a reset byte; 6 an EX/INT low byte; 7 a DMA byte; 9 a BSR
        // byte.
        int state = 0;
        int gnbIncr = 0;

        int i;
        for (i = 0; i < mCount; i++) {
            if (clrIncr) {
                clrIncr = false;
                gnbIncr = 0;
            }

            byte gnb = mData[i];

            //Base state
            //First nibble dictates state
            //Also handle 7f;7f to end trace
            switch (state) {
                case 0: {
                    temp = (byte) (gnb & ME2T_WATCH_MASK);
                    // Checked first, so any byte with bit 6 clear starts a two-byte EX/INT packet
                    // whose first byte becomes bits 8-15 of data.
                    if (temp == ME2T_EXD) {
                        //Do EX or INT
                        data = ((int) gnb << 8);
                        state = 6;
                    } else if (gnb == ME2T_END) {
                        //end trace
                        gnbIncr++;
                        // Two end bytes in state 0 stop decoding by forcing i to mCount.
                        if (gnbIncr >= 2) {
                            i = mCount; //kick out of for loop
                        }
                    } else if    //Look for resync word 
                    (gnb == ME2T_RESYNC) { //can be in middle of trace or end
                        // Keeps the current PC as the next one but drops sync, so sync commands
                        // are ignored until a full PC arrives.
                        clrIncr = true;
                        nextpc = currentpc;
                        dataSync = false;
                    } else //Check Upper bits for command   
                    {
                        clrIncr = true;
                        temp = (byte) (gnb & ME2T_UPPER_MASK);
                        // Full PC example for PIC16 with bytes 0x45, 0x12, 0x03: 5<<11 gives
                        // 0x2800, 0x12<<4 adds 0x120, and 3 gives 0x2923. For PIC18, bytes 0x41,
                        // 0x02, 0x03, 0x05 give 0x40000 + 0x1000 + 0x180 + 5 = 0x41185.
                        if (temp == ME2T_FPC) {
                            if (pDev == 18) {
                                nextpc = ((long) (gnb & 0x0000000f) << 18);  //PIC18 format
                            } else {
                                nextpc = ((long) (gnb & 0x0000000f) << 11);  //PIC16 format
                            }
                            state = 1;
                        } else if (temp == ME2T_UPC) { // Partial PC
                            long partpc;
                            partpc = ((long) (gnb & 0x0000000f) << 11);
                            nextpc = cTdcUtils.getDisassebler().GetTargetAddress(currentpc, partpc);
                            writePC = 1;
                        } else if (temp == ME2T_SYNC_ERROR_CHECK) { //Sync packet
                            //check for more bits
                            temp = (byte) (gnb & ME2T_LOWER_EXD_MASK);
                            // Starts a data packet: bit 0 goes to bit 7 of data and the next byte
                            // is ORed in during state 3.
                            if (temp == ME2T_EXD) {
                                data = (gnb & 0x01) << 7;
                                state = 3;
                            } else {
                                //Check first byte was synced
                                if (dataSync) {
                                    //Check frozen bits
                                    temp = (byte) (gnb & ME2T_LOWER_MASK);
                                    // Both EX and SKIP emit an entry for the current PC and step
                                    // to the next address.
                                    if (temp == ME2T_EX) {
                                        nextpc = currentpc + 1;
                                        writePC = 1;
                                    } else if (temp == ME2T_SKIP) {
                                        nextpc = currentpc + 1;
                                        writePC = 1;
                                    } else if (temp == ME2T_INT) {
                                        state = 4;
                                    } else if (temp == ME2T_RESET_ERROR) { //Reset
                                        state = 5;
                                    } else if (temp == ME2T_OVERFLOW) {
                                        // Emits an overflow marker entry and drops sync, so
                                        // PC-relative packets are ignored until a new full PC
                                        // seeds currentpc.
                                        clrIncr = true;
                                        soi.cI = i;
                                        setRIEntryForOverflow(soi);
                                        currentpc = -1;
                                        dataSync = false;
                                    } else if (temp == ME2T_BSR) {
                                        state = 9;
                                    } else if (temp == ME2T_DMA) //DMA
                                    {
                                        state = 7;
                                    } else {
                                        //For now, skip ones we don't care about
                                    }
                                }
                            }
                        } else {
                            //error - something is probably wrong
                            //set states to sychronize again
                            clrIncr = true;
                            currentpc = -1;
                            dataSync = false;
                        }
                    }
                }
                break;
                case 1: {
                    //Full PC top bits
                    if (pDev == 18) {
                        nextpc |= ((long) (gnb & 0x0000007f) << 11);  //PIC18 format
                        state = 8;
                    } else {
                        nextpc |= ((long) (gnb & 0x0000007f) << 4);  //PIC16 format
                        state = 2;
                    }
                }
                break;
                case 2: {
                    //Full PC bottom bits and done.
                    //OR in low bits
                    //TODO - Don't know which packet is first or last,
                    //so need to be in sync.  Need to check 3fffff or force resync
                    if (pDev == 18) {
                        nextpc |= (long) (gnb & 0x0000003f);  //PIC18 format
                    } else {
                        nextpc |= (long) (gnb & 0x0000000f);  //PIC 16 format
                    }

                    // After a loss of sync, the first full PC only seeds currentpc. Later full PCs
                    // emit an entry for the old PC and then move to the new one.
                    if (currentpc == -1) {
                        //First packet is FPC
                        currentpc = nextpc;
                    } else {
                        //Write next pc
                        writePC = 1;
                    }

                    state = 0;
                    dataSync = true;
                }
                break;
                // Emits an entry that pairs the current PC with the assembled data value, then
                // steps the PC by one.
                case 3: {
                    //Data
                    //OR in low bits
                    data |= (gnb & 0xff);
                    //Write data value
                    nextpc = currentpc + 1;
                    state = 0;
                    writePC = 2;
                }
                break;
                // Only byte 0 is decoded: it emits an entry at 0x4 and leaves the PC there. Any
                // other value is consumed and ignored.
                case 4: {
                    //Interrupt
                    switch (gnb) {
                        default: {
                            //for now, later look up and decode
                            clrIncr = true;
                        }
                        break;
                        case 0: {
                            //interrupt, flag and add entry
                            currentpc = 0x4;
                            //TODO - leave break out?
                            nextpc = currentpc;
                            writePC = 1;
                        }
                    }
                    //back to state 0
                    state = 0;
                }
                break;
                // Example: 0x00 emits an entry at 0x0, 0x40 emits one at 0x8004, and any byte with
                // bit 5 set, such as 0x20, emits nothing.
                case 5: {
                    if ((gnb & 0x20) == 0) {
                        //reset, flag current PC to Reset Vector
                        if ((gnb & 0x40) == 0) {
                            currentpc = 0x0;  //MCLR
                        } else {
                            currentpc = 0x8004;  //POR
                        }
                        nextpc = currentpc;
                        writePC = 1;
                    } else {
                        //illegal, set to 0x1000f?? make same as POR?
                    }
                    //back to state 0
                    state = 0;
                }
                break;
                // No entry is emitted here. The value stays in data until the next emitted entry
                // carries it or another data packet overwrites it.
                case 6: {
                    //EX or INT
                    // OR in low bits
                    data |= (gnb & 0xff);
                    //Back to state zero
                    state = 0;
                }
                break;
                // The DMA byte is consumed and discarded.
                case 7: {
                    //DMA Hole
                    //Back to state zero
                    state = 0;
                }
                break;
                // PIC18 only: the third full-PC byte supplies bits 7-10 before the last byte in
                // state 2.
                case 8: {
                    //NEW SPLIT FPC
                    nextpc |= ((long) (gnb & 0x0000000f) << 7);  //PIC18 format
                    state = 2;
                }
                break;
                // The low 7 bits go out at once as a BSR entry, and the PC is not touched.
                case 9: //CDC BSR val
                {
                    int bsrValue = gnb & 0x7f;
                    soi.cI = i;
                    setRIEntryForBSR(bsrValue, soi);
                    state = 0;
                }
                break;
            }

            //Write out if ready, *MUST* check value at end
            if (writePC != 0) {
                soi.cI = i;
                setRIEntry(writePC, currentpc, data, soi);
                currentpc = nextpc;
                data = 0;
                writePC = 0;
            }
        }

        // Flushes a partial batch. For example, with 1000 bytes fully decoded the progress reads
        // sMes followed by 100%.
        if (cQIndex != 0) {
            sendToConsumers(cQIndex);
            cQIndex = 0;
            if (bmh != null) {
                bmh.setMessage(sMes + ((i * 100) / mCount) + "%", null);
            }
        }

        return 0;
    }


    /**
     * Builds a long from 8 bytes at start, least significant first; bytes 01 00 00 00 00 00 00 00
     * give 1.
     */
    private long byteArrayToLong(byte[] data, int start) {
        long val = 0;

        for (int n = 0; n < 64; n += 8) {
            val |= (((long) data[start]) & 0xff) << n;
            start++;
        }
        return val;
    }

    //TODO get prog mem size here based off type
    private void setRIEntry(int type, long pc, int data, StatusOutInfo soi) {
        cRitb[cQIndex].setType(0);
        cRitb[cQIndex].setPCAddress(pc);
        cRitb[cQIndex].setData(data);
        cQIndex++;
        if (cQIndex == DefME2TraceConsumer.MAX_RICE_ENTRIES) {
            //send out for processing here and zero index
            sendToConsumers(cQIndex);
            cQIndex = 0;
            if (soi != null && soi.cBMH != null) {
                soi.cBMH.setMessage(soi.cSMes + ((soi.cI * 100) / soi.cCnt) + "%", null);
            }
        }
    }

    /**
     * Overflow marker: type 102, with PC and data both -1, flushing when the batch fills.
     */
    private void setRIEntryForOverflow(StatusOutInfo soi) {
        cRitb[cQIndex].setType(102);
        cRitb[cQIndex].setPCAddress(-1);
        cRitb[cQIndex].setData(-1);
        cQIndex++;
        if (cQIndex == DefME2TraceConsumer.MAX_RICE_ENTRIES) {
            //send out for processing here and zero index
            sendToConsumers(cQIndex);
            cQIndex = 0;
            if (soi != null && soi.cBMH != null) {
                soi.cBMH.setMessage(soi.cSMes + ((soi.cI * 100) / soi.cCnt) + "%", null);
            }
        }
    }

    /**
     * BSR marker: type 103, PC -1 and the BSR value as data, flushing when the batch fills.
     */
    private void setRIEntryForBSR(int bsrValue, StatusOutInfo soi) {
        cRitb[cQIndex].setType(103);
        cRitb[cQIndex].setPCAddress(-1);
        cRitb[cQIndex].setData(bsrValue);
        cQIndex++;
        if (cQIndex == DefME2TraceConsumer.MAX_RICE_ENTRIES) {
            //send out for processing here and zero index
            sendToConsumers(cQIndex);
            cQIndex = 0;
            if (soi != null && soi.cBMH != null) {
                soi.cBMH.setMessage(soi.cSMes + ((soi.cI * 100) / soi.cCnt) + "%", null);
            }
        }
    }

    /**
     * Recipients come from the consumer lists of the stream objects for decode scheme 20, not from
     * cConsumerList. If there are none, nothing is sent, and since the callers reset cQIndex the
     * batch is dropped.
     */
    private void sendToConsumers(int numberOfEntries) {
        //Get sdo list for the ME2 trace decode scheme
        ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectListFromDecodeScheme(20);
        if (!sdoList.isEmpty()) {
            //convert the rice entries
            int k = 0;
            // Packs entries back to back, so 3 entries fill bytes 0-38 of cRitByteBuffer.
            for (int i = 0; i < numberOfEntries; i++) {
                System.arraycopy(cRitb[i].cData, 0, cRitByteBuffer, k, RICE_ENTRY_SIZE);
                k += RICE_ENTRY_SIZE;
            }
            //send to each sdo
            for (StreamingDataObject sdo : sdoList) {
                //get consumer list and send
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                //for each consumer
                for (DataConsumerInterface ci : cil) {
                    //send without limits
                    ci.receiveNoThreading(0, numberOfEntries * RICE_ENTRY_SIZE, cRitByteBuffer, null);
                }  //for each consumer
            }      // for each sdo
        }          //if sdolist not empty
    }              

}
