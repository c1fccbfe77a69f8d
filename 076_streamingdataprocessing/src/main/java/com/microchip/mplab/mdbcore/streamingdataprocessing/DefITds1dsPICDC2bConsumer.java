/*
 * Decodes trace records that carry no ID bytes: each record is a two-byte header of address ID and
 * type, followed by the raw value, with lengths chosen by GetNextRecordSize. receive joins
 * held-over bytes and cuts the stream into records. It byte-swaps each value into a 13-byte
 * RealICETraceBufferEntry, resolves the address ID and sends the packed entries to the consumers
 * of every StreamingDataObject in list 2. Incomplete trailing records wait in cOverrun for the
 * next call, and requests are passed to DataCapturePoint.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;

public class DefITds1dsPICDC2bConsumer extends DefITConsumer {

    public DefITds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
    }
    public DefITds1dsPICDC2bConsumer(
            TdcUtilitiesInterface tdcUtils,
            DataConsumerInterface consumer) {
        super(tdcUtils, consumer);
    }
    public DefITds1dsPICDC2bConsumer(
            TdcUtilitiesInterface tdcUtils,
            DataConsumerInterface consumer,
            boolean useLimits) {

        super(tdcUtils, consumer, useLimits);
    }

    @Override
    public synchronized int submitRequest(
            StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {

        int result;

        // set control point access pattern
        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(
                                                            2,
                                                            0);
        // Requests are bound to a file register access at the device symbol for arguments 2 and 0,
        // then registered with DataCapturePoint with this consumer as receiver.
        sdObj.setAccessInfo(new MemoryAccessInfo(
                FileRegisters.class, symbolName));
        result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);

        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);

        return result;
    }


    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        // There are no capabilities to update, so this returns 0.
        return 0;
    }

    @Override
    public synchronized int receive(
            long destination, int count, byte[] data, Object originator) {

        int mCount;
        byte[] mData;
        long mDestination = destination;
        
        // While a receive is running, a second call gets -11 and its data is not buffered.
        if (!cIsDone) {
            return -11;
        }
        cIsDone = false;

        // Held bytes join the new ones so a record split across calls is decoded whole; with
        // nothing held, mData is the caller's own array.
        if (cOverrun != null) {
            int len = cOverrun.length;
            mData = new byte[len+count];
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            mCount = len + count;
            cOverrun = null;
        } else {
            mData = data;           
            mCount = count;
        }


        ArrayList<RealICETraceBufferEntry> list = new ArrayList<>();

        boolean goodRecord = true;

        // each consumer entry is a fixed 13-byte record
        int consumerEntryMaxCount = mCount * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];
        // Records are read in place from mData, with i at the start of the current record.
        for (int i = 0; i < mCount; ) {

            int graphByteCount = mCount - i;
            int recSize = GetNextRecordSize(mData,i,graphByteCount);

            // -1 or a record running past the end marks a partial record; its bytes from i onward
            // are kept for the next call.
            if ( (recSize == -1) || (i+recSize > mCount) ) {
                cOverrun = new byte[mCount-i];
                System.arraycopy(mData,i,cOverrun,0,mCount-i);
                break;
            }

            // The header is the address ID at i and the type at i+1; because bytes are signed,
            // only 64 to 127 count as address-only types.
            int type = mData[i+1];
            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
            int addressId;
            goodRecord = true;

            // Address-only records set no data or type on the entry.
            if (type >= 64) {
                addressId = type;
            }
            else {
                addressId = mData[i];
                int itemSize = cTypeMap.getSize(type);
                int itemType = cTypeMap.getType(type);
                // goodRecord is reset for each record, so only this record gets address -1.
                if (itemSize == -1) {
                    // unknown type, mark record as bad
                    goodRecord = false;
                }

                if (goodRecord) {
                    // SwapBytes works in place on mData, so when no overrun was pending, the value
                    // bytes are swapped in the caller's buffer itself.
                    SwapBytes(mData, i+2, itemSize);
                    riEntry.setData(mData,i+2,itemSize);
                    riEntry.setType(itemType);
                }
            }

            if (goodRecord) {
                long address = cTdcUtils.getAddressFromInternalSymbolMap(addressId);
                riEntry.setPCAddress(address);
            } else {
                // Unknown types still produce an entry, marked by PC address -1.
                riEntry.setPCAddress(-1L);
            }

            // Each record adds 13 bytes, and the buffer doubles when full so the next copy fits.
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
            // Entries go to each consumer of each object in list 2, not to cConsumerList, and only
            // when at least one record was decoded.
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

        // -1 until the type byte at startIndex+1 is present.
        if (count < 2) {
            return -1;
        }

        int size = 2;
        int type = data[startIndex+1];
        // Sizes include the two header bytes, e.g. type 3 is 6 bytes and type 7 is 10; types 64 to
        // 127 are the bare 2-byte header, and unlisted types, negative ones included, take 4.
        if (type < 64) {
            switch(type) {
                case 0:
                case 16:
                    size += 2; //=4 bytes
                    break;
                case 3:
                case 11:
                case 19:
                    size += 4; //=6 bytes
                    break;
                case 7:
                case 15:
                case 23:
                    size += 8; //=10 bytes
                    break;
                default:
                    size += 2; //=4 bytes
                    break;
            }
        }
        return size;
    }
}
