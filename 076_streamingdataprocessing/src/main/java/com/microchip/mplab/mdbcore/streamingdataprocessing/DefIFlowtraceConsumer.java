/*
 * Decodes a bit-serial instruction-flow trace into a stream of program-counter entries and hands
 * them on in batches. Raw bytes passed to receive are only stored in a circular buffer of 8-byte
 * records, which the file-accessor methods read and resize. Decoding happens when translateAndSend
 * is given a byte array. That method reads 8-byte little-endian frames and walks a bit-level state
 * machine whose state, current address and sync flag live in fields, so a packet may span frames
 * and calls until reset clears them. Each decoded address fills a preallocated entry, and
 * sendToConsumers packs each full or final batch into 13-byte records and pushes them to the
 * consumers of the streaming data objects registered for the decode scheme.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.MessageMediator.BusyMessageHandler;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 <p>This is the default IFlowtrace consumer.</p>
 <p>It translates IFlowtrace data into RealICETraceBufferEntry entries
 and sends them to the consumers of the streaming data objects
 registered for the current decode scheme.</p>
 */
public class DefIFlowtraceConsumer implements ConsumerChainInterface, TraceFileAccessorInterface {
    /**
     * Decoded entries are batched up to this count before sendToConsumers runs; with 13-byte
     * entries a full batch is 8192 × 13 = 106496 bytes, the size of cRitByteBuffer.
     */
    public static final int MAX_RICE_ENTRIES = 0x2000;	// 8K entries per write
    public static final int RICE_ENTRY_SIZE = 13;
    /**
     * Record size of the circular buffer, and the same 8-byte step translateAndSend uses to read
     * frames from its input.
     */
    public static final int IFLOWTRACE_ENTRY_SIZE = 8;	// bytes
    private CircularBuffer cCircularBuffer = null;
    /**
     * Capacity of the circular buffer in bytes; the default 16000 holds 2000 records.
     * setMaxFileSize and setEntryLimit change it, and reset builds every new buffer from it.
     */
    private int cMaxBufferSize = 16000;
    /**
     * Set by open and cleared by close or reset; a second open without a close returns -101, and a
     * close without an open returns -105.
     */
    private boolean cCircularBufferInUse;
    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;	// Used to track if consumers should receive 
    // trimmed data (if consumer has limits) or not
    private Object cLimits;
    protected TdcUtilitiesInterface cTdcUtils;
    private boolean cIsDone;
    /**
     * The decoder fields from here on persist across translateAndSend calls so a packet split
     * between frames or calls resumes where it stopped; only reset clears them. cIFTState is the
     * current node of the bit-level state machine.
     */
    int cIFTState;
    /**
     * Bit position at which the next offset or address bit is placed; it starts at 1, so bit 0 of
     * cOffset is always zero.
     */
    int cDIndex;
    /**
     * Number of filled entries in cRitb; translateAndSend flushes it back to 0 before returning.
     */
    int cQIndex;
    long cOffset;
    long cIFTAddress;
    long cLastIFTAddress;
    /**
     * Instruction size in bytes, 4 or 2, chosen by the bit that state 9 reads after each full
     * address.
     */
    long cAddressIncrement;
    /**
     * False until the first full address is decoded; before that, sequential, return and relative
     * packets are parsed but emit nothing.
     */
    boolean cSyncd;
    int cInstrCount;
    int cInstrSync;
    /**
     * Preallocated entries reused for every batch, so decoding creates no object per instruction.
     */
    RealICETraceBufferEntry[] cRitb;
    byte[] cRitByteBuffer;
    public int cIFlowtraceDecodeScheme;

    /**
     * Allocates the entry array and its packed byte buffer once, then reset creates the circular
     * buffer and clears the decoder. Without a consumer argument cLimits stays null and no
     * consumer is registered.
     */
    public DefIFlowtraceConsumer(TdcUtilitiesInterface tdcUtils) {
        cLimits = null;
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();
        cRitb = new RealICETraceBufferEntry[MAX_RICE_ENTRIES];
        for (int i = 0; i < MAX_RICE_ENTRIES; i++) {
            cRitb[i] = new RealICETraceBufferEntry();
        }
        cRitByteBuffer = new byte[MAX_RICE_ENTRIES * RICE_ENTRY_SIZE];
        cIFlowtraceDecodeScheme = -1;
        reset();
    }

    /**
     * Registers the consumer with its limits not applied, while still copying those limits into
     * cLimits.
     */
    public DefIFlowtraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);

        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    public DefIFlowtraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);

        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    /**
     <p>Tags the primary streaming data object and registers this object
     as its primary consumer.</p>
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

    /**
     <p>Does nothing; always returns 0.</p>
     */
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        return result;
    }

    /**
     * Adds a consumer of data coming out of the default IFlowtrace consumer,
     * if it is not already present.
     *
     * By default, the consumer does not use its limits (the data is not
     * trimmed). Use the other addConsumer method to indicate that only the
     * trimmed data is to be delivered.
     *
     * @param consumer
     * @return 0
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // A consumer already in the list is ignored, so a second call cannot change its limits
        // flag.
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    /**
     * @param consumer - the consumer to be added
     * @param useLimits - (true) use the limits of the consumer (trim data) or
     * (false) send all received data
     * @return 0
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }

    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 means the consumer was not registered; the list and the limits map are updated
        // together so they stay in step.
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
        return 0;
    }

    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        cCircularBuffer.write(data, 0, count);
        return 0;
    }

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

    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    /**
     * Method does nothing, should not be used.
     *
     * @param connectionId
     * @param destination
     * @param count
     * @param data
     * @param originator
     * @return -4;
     */
    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    /**
     * Method does nothing, should not be used.
     *
     * @param data
     * @param originator
     * @return -4
     */
    public synchronized int receive(Object data, Object originator) {
        return -4;
    }

    /**
     * Method does nothing, should not be used.
     *
     * @param data
     * @param originator
     * @return -4
     */
    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }

    /**
     * Method does nothing, should not be used.
     *
     * @param data
     * @param originator
     * @return -4
     */
    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    @Override
    public Object getLimits() {
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;
    }

    /**
     * Returns the decoder to its unsynchronised start and replaces the circular buffer with a new
     * one of cMaxBufferSize bytes, so any recorded data is dropped and the buffer counts as
     * closed. isDone reports true afterwards.
     */
    public int reset() {
        cIsDone = true;

        cIFTState = 0;
        cDIndex = 0;
        cQIndex = 0;
        cOffset = 0;
        cIFTAddress = 0;
        // The upper bits are set, so this can never equal an address collected in state 8, which
        // is below 2^32.
        cLastIFTAddress = 0xffffffffffff0000L;
        cAddressIncrement = 4;
        cSyncd = false;
        cInstrCount = 0;
        cInstrSync = 0;

        cCircularBufferInUse = false;
        cCircularBuffer = new CircularBuffer(cMaxBufferSize, IFLOWTRACE_ENTRY_SIZE);

        return 0;
    }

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
        return IFLOWTRACE_ENTRY_SIZE;
    }

    @Override
    public long getEntryCount() {
        // -12 means there is no buffer; because the constructor calls reset, one always exists
        // afterwards.
        long result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.getRecordCount();
        }
        return result;
    }

    @Override
    public long getEntryLimit() {
        // Integer division drops any partial record; for example, 16000 / 8 gives 2000.
        return cMaxBufferSize / IFLOWTRACE_ENTRY_SIZE;
    }

    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        // entryIndex is a record index; values above Integer.MAX_VALUE give -25 because the buffer
        // takes an int index.
        int result = -12;
        if (cCircularBuffer != null) {
            if (entryIndex > Integer.MAX_VALUE) {
                result = -25;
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
        // The record size is fixed, so the argument is ignored and 8 is returned.
        return IFLOWTRACE_ENTRY_SIZE;
    }

    @Override
    public long setMaxFileSize(long numberOfBytes) {
        if (numberOfBytes < IFLOWTRACE_ENTRY_SIZE) {
            return -1;
        }
        if (numberOfBytes > Integer.MAX_VALUE) {
            return -25;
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

    @Override
    public long setEntryLimit(long numberOfEntries) {
        // Returns the previous entry count; for example, from the default 16000 bytes,
        // setEntryLimit(100) sets 800 bytes and returns 2000.
        long byteSize = numberOfEntries * IFLOWTRACE_ENTRY_SIZE;
        if (byteSize > Integer.MAX_VALUE) {
            return -25;
        }
        int number = cMaxBufferSize / IFLOWTRACE_ENTRY_SIZE;
        cMaxBufferSize = (int) numberOfEntries * IFLOWTRACE_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return number;
    }

    @Override
    public int setFileName(String filePathName) {
        return -4;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public int setRecordType(int recordType) {
        return -4;
    }

    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        return -4;
    }

    public void setIFlowtraceDecodeScheme(int scheme) {
        // Any scheme other than 12 or 26 becomes -1. With -1, translateAndSend uses the non-26
        // header codes and sendToConsumers looks up scheme 12.
        if (scheme == 12 || scheme == 26) {
            this.cIFlowtraceDecodeScheme = scheme;
        } else {
            cIFlowtraceDecodeScheme = -1;
        }
    }

    /**
     * Decodes mCount bytes of mData as 8-byte frames and emits one entry per decoded instruction
     * address. Each frame's low 6 bits are a header, and the state machine consumes the remaining
     * bits least-significant first, with i tracking the frame bit position from 6 to 63. Batches
     * go to consumers every MAX_RICE_ENTRIES entries and once at the end, with progress reported
     * through bmh when it is given. mCount is expected to be a multiple of 8, and mData must hold
     * each full frame. Always returns 0.
     */
    public synchronized int translateAndSend(int mCount, byte[] mData, BusyMessageHandler bmh, String sMes) {
        // The whole mData array is written to a file before decoding on every call.
        debugLogTraceBeforeDecoding(mData);
        int n = 0;
        int i = 0;
        long dataFrame = 0;
        int p = 0;
        boolean inc = true;
        int j;
        // The label lets the end value detected in state 8 abandon every remaining frame at once.
        frames:
        for (j = 0; j < mCount; j += 8) {
            dataFrame = byteArrayToLong(mData, j);
            int tmpC = 0;
            // the low six bits of each frame select the bit position where decoding resumes
            if (cIFlowtraceDecodeScheme == 26) {
                tmpC = (int) (dataFrame & 0x3f);
                if ((tmpC) == 58) {
                    p = 6;
                } else if ((tmpC) == 59) {
                    p = 22;
                } else if ((tmpC) == 60) {
                    p = 38;
                } else if ((tmpC) == 61) {
                    p = 54;
                } else {
                    p = tmpC + 6;
                }
                inc = true;
            } else {
                tmpC = (int) (dataFrame & 0x3f);
                if ((tmpC) == 56) {
                    p = 6;
                } else if ((tmpC) == 57) {
                    p = 22;
                } else if ((tmpC) == 58) {
                    p = 38;
                } else {
                    p = tmpC + 6;
                }
                inc = true;
            }
            // Drops the header so that bit 0 of dataFrame is always frame bit i.
            dataFrame >>>= 6;
            i = 6;
            while (i < 64) {
                switch (cIFTState) {
                    case 0:
                    	// The skip to p happens the first time state 0 is reached in a frame; a
                    	// packet still open from the previous frame continues instead from bit 6.
                    	if (inc != false) {
							dataFrame >>>= (p - i);
							i = p;  
							inc = false;
						}
                        // In state 0, a 0 bit is a sequential instruction: the address advances by
                        // one instruction size, for example from 0x1000 to 0x1004 when the size is
                        // 4. A 1 bit starts a longer packet.
                        if (((dataFrame) & 0x01L) != 0) {
                            cIFTState = 1;
                            i++;
                            dataFrame >>>= 1;
                        } else {
                            if (cSyncd) {
                                cRitb[cQIndex].setType(0);
                                cIFTAddress += cAddressIncrement;
                                cLastIFTAddress = cIFTAddress;
                                cRitb[cQIndex].setPCAddress(cIFTAddress);
                                cQIndex++;
                                n++;
                                // A full batch is sent and its entries are reused. The percentage
                                // is the frame offset over mCount; for example, j = 4096 of 16384
                                // gives 25%.
                                if (cQIndex == MAX_RICE_ENTRIES) {
                                    sendToConsumers(cQIndex);
                                    cQIndex = 0;

                                    if (bmh != null) {
                                        bmh.setMessage(sMes + (((j * 100) / mCount) + "%"), null);
                                    }
                                }
                            }
                            i++;
                            dataFrame >>>= 1;
                        }
                        break;
                    case 1:
                        // Prefix 1 followed by 0 is a return, whose new address comes from the
                        // disassembler's target lookup; prefix 11 goes on to state 2.
                        if (((dataFrame) & 0x01L) != 0) {
                            cIFTState = 2;
                            i++;
                            dataFrame >>>= 1;
                        } else {
                            cIFTState = 0;
                            if (cSyncd) {
                                cRitb[cQIndex].setType(0);
                                /* Return address is mis-aligned if AddressIncrement is 2 */
                                long reti = cIFTAddress;
                                // At most two lookups are made: first at the current address, then
                                // one instruction earlier, and a thrown exception counts as no
                                // target. If both fail the address stays one instruction back; for
                                // example, with size 2 at 0x100 the lookups use 0x101 and 0xFF,
                                // and the result is 0xFE.
                                for (int cresk = 0; cresk < 2; cresk++) {
                                    long cres;
                                    try {
                                        long a = reti;
                                        a |= cAddressIncrement == 2 ? 1 : 0;
                                        cres = cTdcUtils.getDisassebler().GetTargetAddress(a);
                                    } catch (Exception e) {
                                        cres = -1;
                                    }
                                    if (cres != -1) {
                                        reti = cres;
                                        break;
                                    } else if (cresk == 0) {  // no target at reti, retry at the previous instruction
                                        reti -= cAddressIncrement;
                                    } else {
                                        break;
                                    }
                                }
                                cIFTAddress = reti;
                                cRitb[cQIndex].setPCAddress(cIFTAddress);
                                cLastIFTAddress = cIFTAddress;
                                cQIndex++;
                                n++;
                                if (cQIndex == MAX_RICE_ENTRIES) {
                                    sendToConsumers(cQIndex);
                                    cQIndex = 0;

                                    if (bmh != null) {
                                        bmh.setMessage(sMes + (((j * 100) / mCount) + "%"), null);
                                    }
                                }
                            }
                            i++;
                            dataFrame >>>= 1;
                        }
                        break;
                    case 2:
                        // After prefix 11, a 1 bit leads to state 4 and a 0 bit to state 3.
                        if (((dataFrame) & 0x01L) != 0) {
                            cIFTState = 4;
                            i++;
                            dataFrame >>>= 1;
                        } else {
                            cIFTState = 3;
                            i++;
                            dataFrame >>>= 1;
                        }
                        break;
                    case 3:
                        // Chooses the relative-offset length: 1 selects a 16-bit magnitude plus
                        // sign (state 5), and 0 an 8-bit one (state 6). Both start collecting at
                        // bit 1 of a cleared cOffset.
                        if (((dataFrame) & 0x01L) != 0) {
                            cIFTState = 5;
                            i++;
                            dataFrame >>>= 1;
                            cDIndex = 1;
                            cOffset = 0;
                        } else {
                            cIFTState = 6;
                            i++;
                            dataFrame >>>= 1;
                            cDIndex = 1;
                            cOffset = 0;
                        }
                        break;
                    case 4:
                        // Prefix 111 followed by 1 returns to state 0 without emitting anything;
                        // followed by 0 it starts collecting a full address in state 8.
                        if (((dataFrame) & 0x01L) != 0) {
                            cIFTState = 0;
                            i++;
                            dataFrame >>>= 1;
                        } else {
                            cIFTState = 8;
                            i++;
                            dataFrame >>>= 1;
                            cDIndex = 1;
                            cOffset = 0;
                        }
                        break;
                    case 5:
                        // Bits land at positions 1 to 16 of cOffset, where bit 16 is the sign and
                        // the low 16 bits are the magnitude. For example, 0x10010 moves the
                        // address back by 0x10, while 0x00010 moves it forward by 0x10.
                        cOffset |= (dataFrame & 0x01L) << cDIndex;
                        cDIndex++;
                        if (cDIndex == 17) {
                            cIFTState = 0;
                            if (cSyncd) {
                                boolean neg = false;
                                if ((cOffset & 0x10000) != 0) {
                                    neg = true;
                                }
                                cOffset &= 0xffff;
                                if (neg) {
                                    cIFTAddress -= cOffset;
                                } else {
                                    cIFTAddress += cOffset;
                                }
                                cLastIFTAddress = cIFTAddress;
                                cRitb[cQIndex].setType(0);
                                cRitb[cQIndex].setPCAddress(cIFTAddress);
                                cQIndex++;
                                n++;
                                if (cQIndex == MAX_RICE_ENTRIES) {
                                    sendToConsumers(cQIndex);
                                    cQIndex = 0;

                                    if (bmh != null) {
                                        bmh.setMessage(sMes + (((j * 100) / mCount) + "%"), null);
                                    }
                                }
                            }
                        }
                        i++;
                        dataFrame >>>= 1;
                        break;
                    case 6:
                        // Works like state 5 over positions 1 to 8: bit 8 is the sign and the low
                        // 8 bits are the magnitude, so 0x104 moves the address back by 4.
                        cOffset |= (dataFrame & 0x01L) << cDIndex;
                        cDIndex++;
                        if (cDIndex == 9) {
                            cIFTState = 0;
                            if (cSyncd) {
                                boolean neg = false;

                                if ((cOffset & 0x100) != 0) {
                                    neg = true;
                                }

                                cOffset &= 0xff;

                                if (neg) {
                                    cIFTAddress -= cOffset;
                                } else {
                                    cIFTAddress += cOffset;
                                }
                                cLastIFTAddress = cIFTAddress;
                                cRitb[cQIndex].setType(0);
                                cRitb[cQIndex].setPCAddress(cIFTAddress);
                                cQIndex++;
                                n++;
                                if (cQIndex == MAX_RICE_ENTRIES) {
                                    sendToConsumers(cQIndex);

                                    cQIndex = 0;
                                    if (bmh != null) {
                                        bmh.setMessage(sMes + (((j * 100) / mCount) + "%"), null);
                                    }
                                }
                            }
                        }
                        i++;
                        dataFrame >>>= 1;
                        break;
                    case 7:
                        cIFTState = 0;
                        i++;
                        dataFrame >>>= 1;
                        break;
                    case 8:
                        // Bits fill positions 1 to 31, so the collected address is always even.
                        cOffset |= (dataFrame & 0x01L) << cDIndex;
                        cDIndex++;
                        if (cDIndex == 32) {
                            // A collected value equal to this constant stops decoding of all
                            // remaining frames in mData; the entries gathered so far are still
                            // flushed after the loop.
                            if ((int) cOffset == -14679552) {
                                break frames;
                            }
                            // Once synced, a full address equal to the last emitted one is not
                            // emitted again, which avoids a duplicate entry; either way state 9
                            // reads the next bit.
                            if ((cLastIFTAddress != cOffset) || (!cSyncd)) {
                                // full address received: (re)synchronise on it
                                cSyncd = true;
                                cIFTAddress = cOffset;
                                cLastIFTAddress = cIFTAddress;
                                cIFTState = 9;
                                cRitb[cQIndex].setType(0);
                                cRitb[cQIndex].setPCAddress(cIFTAddress);
                                cQIndex++;
                                n++;
                                if (cQIndex == MAX_RICE_ENTRIES) {
                                    sendToConsumers(cQIndex);
                                    cQIndex = 0;

                                    if (bmh != null) {
                                        bmh.setMessage(sMes + (((j * 100) / mCount) + "%"), null);
                                    }
                                }
                            }
                            cIFTState = 9;
                        }
                        i++;
                        dataFrame >>>= 1;
                        break;
                    case 9:
                        // The size chosen here applies to every following sequential step and to
                        // the return lookups.
                        cIFTState = 0;
                        i++;
                        if (((dataFrame) & 0x01L) != 0) {
                            cAddressIncrement = 4;
                        } else {
                            cAddressIncrement = 2;
                        }
                        dataFrame >>>= 1;
                        break;
                    default:
                    	break;
                }

            }
        }
        // Flushes the partial batch so cQIndex is 0 on return; each call therefore starts with an
        // empty batch, and with mCount 0 this branch is not reached.
        if (cQIndex != 0) {
            sendToConsumers(cQIndex);

            cQIndex = 0;
            if (bmh != null) {
                bmh.setMessage(sMes + (((j * 100) / mCount) + "%"), null);
            }
        }
        return 0;
    }

    /**
     * Replaces the dump file with the whole mData array, not just mCount bytes. An IOException is
     * printed and otherwise ignored, so decoding goes on.
     */
    private void debugLogTraceBeforeDecoding(byte[] mData) {
        try {
            File traceDataBeforeDecoding = createTraceFilePath();
            if (traceDataBeforeDecoding.exists()) {
                traceDataBeforeDecoding.delete();
            }
            traceDataBeforeDecoding.createNewFile();
            if (traceDataBeforeDecoding != null && traceDataBeforeDecoding.exists()) {
                try (OutputStream outputStream = Files.newOutputStream(traceDataBeforeDecoding.toPath())) {
                    outputStream.write(mData);
                }
            }
        } catch (IOException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Puts the dump in the assembly's directory, or in the user's home directory when that is null
     * or empty; the file name is fixed, so each call replaces the previous dump.
     */
    private File createTraceFilePath() {
        String path = cTdcUtils.getAssembly().GetDirectory();
        if (path == null || path.isEmpty()) {
            path = System.getProperty("user.home");
        }
        String fileName = path + File.separatorChar + "traceDataBeforeDecoding.hex";
        return new File(fileName);
    }

    /**
     * Assembles eight bytes from start as a little-endian long, with data[start] as the lowest
     * byte; for example, bytes 01 followed by seven 00 bytes give 1.
     */
    private long byteArrayToLong(byte[] data, int start) {
        long val = 0;
        for (int n = 0; n < 64; n += 8, start++) {
            val |= ((data[start] & 0xFFL) << n);
        }
        return val;
    }

    /**
     * Packs the first numberOfEntries entries back to back as 13-byte records and pushes them
     * synchronously to every consumer of each streaming data object registered for the scheme, or
     * for scheme 12 when none is set. If no object is registered the batch is not delivered, and
     * the caller still resets its index. The same byte array is overwritten by the next batch.
     */
    private void sendToConsumers(int numberOfEntries) {
        ArrayList<StreamingDataObject> sdoList;
        if (cIFlowtraceDecodeScheme != -1) {
            sdoList = cTdcUtils.getStreamingDataObjectListFromDecodeScheme(cIFlowtraceDecodeScheme);
        } else {
            sdoList = cTdcUtils.getStreamingDataObjectListFromDecodeScheme(12);
        }
        if (!sdoList.isEmpty()) {
            int k = 0;
            for (int i = 0; i < numberOfEntries; i++) {
                System.arraycopy(cRitb[i].cData, 0, cRitByteBuffer, k, RICE_ENTRY_SIZE);
                k += RICE_ENTRY_SIZE;
            }
            for (StreamingDataObject sdo : sdoList) {
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                for (DataConsumerInterface ci : cil) {
                    ci.receiveNoThreading(0, numberOfEntries * RICE_ENTRY_SIZE, cRitByteBuffer, null);
                }
            }
        }
    }

    private long DEBUG_GetNextAddress(long currentAddress) {
        long nextAddress = -1;
        String line;
        long a;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/home/user/MPLAB_X/_SDMTestData/Trace3.txt"));
            do {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                a = Long.parseLong(line, 16);
                if (a == currentAddress) {
                    line = br.readLine();
                    nextAddress = Long.parseLong(line, 16);
                    break;
                }
            } while (true);
        } catch (Exception ex) {
        }
        return nextAddress;
    }
}
