/*
 * Decodes port trace records in which the first byte is the type and the second the address ID,
 * with each value packed across bytes at 7-bit steps. receive joins held-over bytes and sizes each
 * record with GetNextRecordSize. It rebuilds each value with BuildVarForStreamingTrace, resolves
 * the address ID, and packs 13-byte RealICETraceBufferEntry records for the consumers of every
 * StreamingDataObject in list 2. Requests for resource 0 go through DataCapturePoint; other
 * resources only get a fresh tag and this consumer as primary consumer, and removing them does
 * nothing.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;

public class DefITds2dsPICPORTConsumer extends DefITConsumer {

    public DefITds2dsPICPORTConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
    }
    public DefITds2dsPICPORTConsumer(
            TdcUtilitiesInterface tdcUtils, 
            DataConsumerInterface consumer) {
        super(tdcUtils, consumer);
    }
    public DefITds2dsPICPORTConsumer(
            TdcUtilitiesInterface tdcUtils,
            DataConsumerInterface consumer,
            boolean useLimits) {
        
        super(tdcUtils, consumer, useLimits);
    }

    @Override
    public synchronized int submitRequest(
            StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {

        int result = 0;

        // set control point access pattern
        if (sdObj.getResource() == 0) {
            String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(
                                                            2,
                                                            0);
            sdObj.setAccessInfo(
                    new MemoryAccessInfo(FileRegisters.class, symbolName));
            result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        } else {
            sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
            sdObj.setPrimaryConsumer(this);

            // With the debug flag set, the debug helper is also told this is the primary consumer.
            if (tdcUtils.debugGetDebugFlag()) {
                tdcUtils.debugSetPrimaryConsumer(this);
            }
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        // Only resource 0 was registered with DataCapturePoint, so for other resources there is
        // nothing to remove and the result is 0.
        if (sdObj.getResource() == 0) {
            result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        }

        return result;
    }


    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        return 0;
    }

    @Override
    public synchronized int receive(
            long destination, int count, byte[] data, Object originator) {

        int mCount;
        byte[] mData;
        long mDestination = destination;

        // A receive already under way returns -11, and the new data is not buffered.
        if (!cIsDone) {
            return -11;
        }
        cIsDone = false;

        // Held bytes are joined ahead of the new data; otherwise the parser works on a copy of the
        // incoming array.
        if(cOverrun != null) {
            int len = cOverrun.length;
            mData = new byte[len+count];
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            mCount = len + count;
            cOverrun = null;
        } else {
            mData = data.clone();
            mCount = count;
        }

        boolean goodRecord = true;

        // each consumer entry is a fixed 13-byte record
        int consumerEntryMaxCount = mCount * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];
        // i always points at a record's type byte.
        for (int i = 0; i < mCount; ) {

            int graphByteCount = mCount - i;
            int recSize = GetNextRecordSize(mData,i,graphByteCount);

            // This subclass's GetNextRecordSize never returns -1, so only a record running past
            // the end moves the remaining bytes into cOverrun.
            if ( (recSize == -1) || (i+recSize > mCount) ) {
                cOverrun = new byte[mCount-i];
                System.arraycopy(mData,i,cOverrun,0,mCount-i);
                break;
            }

            // Here the type is the first byte and the address ID the second; signed bytes make
            // only 64 to 127 an address-only marker.
            int type = mData[i];
            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
            int addressId;
            goodRecord = true;

            // Address-only records are one byte long, and the type byte doubles as the address ID.
            if (type >= 64) {
                addressId = type;
            }
            else {
                addressId = mData[i+1];
                int itemSize = cTypeMap.getSize(type);
                int itemType = cTypeMap.getType(type);
                // goodRecord is reset for each record, so only this record gets address -1.
                if (itemSize == -1) {
                    // unknown type, mark record as bad
                    goodRecord = false;
                }

                if (goodRecord) {
                    // The value is rebuilt from the bytes after the header into a little-endian
                    // array of itemSize bytes, which the entry copies from index 0.
                    riEntry.setData(BuildVarForStreamingTrace(mData, i+2, itemSize),0,itemSize);
                    riEntry.setType(itemType);
                }
            }

            if (goodRecord) {
                long address = cTdcUtils.getAddressFromInternalSymbolMap(addressId);
                riEntry.setPCAddress(address);
            } else {
                // An unknown type gives an entry with PC address -1 rather than being dropped.
                riEntry.setPCAddress(-1L);
            }

            // There is one 13-byte entry per record; since every record spans at least one byte,
            // the starting size of 13 bytes per input byte covers them, and the doubling covers
            // the rest.
            System.arraycopy(riEntry.cData,0,consumerBuffer,consumerEntryCount,13);
            consumerEntryCount += 13;

            if (consumerEntryCount >= consumerEntryMaxCount) {
                consumerEntryMaxCount *= 2;
                byte[] newCBuf = new byte[consumerEntryMaxCount];
                System.arraycopy(consumerBuffer,0,newCBuf,0,consumerEntryCount);
                consumerBuffer = newCBuf;
            }
            i += recSize;
        }

        if (consumerEntryCount > 0) {
            // Entries go to the consumers of each object in list 2, not to cConsumerList.
            ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(2);
            if (! sdoList.isEmpty()) {
                for(StreamingDataObject sdo: sdoList) {
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    for(DataConsumerInterface ci: cil) {
                        ci.receiveNoThreading(0,consumerEntryCount,consumerBuffer,null);
                    }
                }
            }
        }
        
        cIsDone = true;

        return 0;

    }

    @Override
    protected int GetNextRecordSize(byte[] data, int startIndex, int count) {

        // Reads the type at startIndex without checking count, and the caller's bound check
        // catches a size past the remaining bytes. Sizes include the two header bytes, e.g. type 3
        // gives 7, type 7 gives 12, unlisted types 5, and types 64 to 127 a single byte.
        int size = 2;
        int type = data[startIndex];
        if (type >= 64) {
            return 1;
        }
        switch(type) {
            case 0:
            case 16:
                size += 2; //=4 bytes
                break;
            case 3:
            case 11:
            case 19:
                size += 5; //=7 bytes
                break;
            case 7:
            case 15:
            case 23:
                size += 10; //=12 bytes
                break;
            default:
                size += 3; //=5 bytes
                break;
        }

        return size;
    }

    // combines the trace bytes at 7-bit spacing and stores the value little-endian
    protected byte[] BuildVarForStreamingTrace(byte[] traceBuffer, int offset, int size) {
        byte[] buf = new byte[size];
        long val = 0;
        int endval = size;
        int j = 0;
        boolean bigVar = false;


        // Values over 4 bytes are built in two runs: bytes 0 to 4 at shifts 0 to 28, then the rest
        // from shift 32.
        if (size > 4) {
            bigVar = true;
            endval = 4;
        }

        int i = 0;
        // The bound is inclusive, so size+1 bytes are read for sizes up to 4, e.g. size 2 reads
        // three bytes at shifts 0, 7 and 14.
        for (; i <= endval; i++) {
            val |= (traceBuffer[i+offset] & 0xFFL) << j;
            j+=7;
        }

        if (bigVar) {
            // Continues from i = 5 up to size+1, e.g. size 8 reads five more bytes at shifts 32,
            // 39, 46, 53 and 60, ten bytes in all.
            endval = size + 1;
            j = 32;
            for(; i <= endval; i++) {
                val |= (traceBuffer[i+offset] & 0xFFL) << j;
                j += 7;
            }
        }

        // Writes the low size bytes of val, least significant first; any higher bits of val are
        // dropped.
        for (i = 0; i < size; i++) {
            buf[i] = (byte)(val);
            val >>= 8;
        }
        return buf;
    }
}
