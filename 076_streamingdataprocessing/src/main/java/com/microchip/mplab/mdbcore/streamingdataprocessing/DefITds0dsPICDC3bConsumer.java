/*
 * Decodes trace records in which every third byte is dropped as an ID byte, turning each record
 * into a 13-byte RealICETraceBufferEntry and passing the packed entries to the consumers of every
 * StreamingDataObject in list 2. receive joins any held-over bytes to the new data and asks
 * GetNextRecordSize for each record's wire length. It then strips the ID bytes, byte-swaps the
 * value and resolves the address ID through cTdcUtils. A record cut off at the end of a call waits
 * in cOverrun for the next call, and requests go to DataCapturePoint after being bound to a file
 * register symbol.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;

public class DefITds0dsPICDC3bConsumer extends DefITConsumer {

    public DefITds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
    }
    public DefITds0dsPICDC3bConsumer(
            TdcUtilitiesInterface tdcUtils, 
            DataConsumerInterface consumer) {
        super(tdcUtils, consumer);
    }
    public DefITds0dsPICDC3bConsumer(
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
        // The capture point is described as a file register access at the symbol the device info
        // gives for arguments 2 and 0, before DataCapturePoint registers the request with this
        // consumer as receiver.
        sdObj.setAccessInfo(
                new MemoryAccessInfo(FileRegisters.class, symbolName));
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
        // There are no capabilities to query, so this returns 0.
        return 0;
    }

    @Override
    public synchronized int receive(
            long destination, int count, byte[] data, Object originator) {

        int mCount;
        byte[] mData;
        long mDestination = destination;

        // -11 reports a receive already in progress; the new data is not consumed and cOverrun is
        // left as it was.
        if (!cIsDone) {
            return -11;
        }
        cIsDone = false;

        // Prepending the held bytes restores a record that straddled two calls, e.g. 4 held bytes
        // plus 20 new ones are parsed as one 24-byte stream from offset 0.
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
        // Each pass handles one record and advances i by its wire size, so after the loop i is at
        // the end of the data or at the first incomplete record.
        for (int i = 0; i < mCount; ) {

            goodRecord = true;
            int graphByteCount = mCount - i;
            int recSize = GetNextRecordSize(mData,i,graphByteCount);

            // -1 (fewer than two bytes left) or a record longer than what remains means the rest
            // belongs to a record still arriving, so those bytes are saved and parsing stops.
            if ( (recSize == -1) || (i+recSize > mCount) ) {
                cOverrun = new byte[mCount-i];
                System.arraycopy(mData,i,cOverrun,0,mCount-i);
                break;
            }

            // For a type 3 record the 9 wire bytes become 6: address ID, type, then the 4-byte
            // value from index 2.
            byte[] newBuffer = RemoveIDByteFromTraceData(mData, i, recSize);
            int type = newBuffer[1];
            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
            int addressId;

            // Types of 64 and up carry no value and the type byte itself is the address ID;
            // because bytes are signed, only 64 to 127 take this branch.
            if (type >= 64) {
                addressId = type;
            }
            else {
                addressId = newBuffer[0];
                int itemSize = cTypeMap.getSize(type);
                int itemType = cTypeMap.getType(type);
                // goodRecord is reset for each record, so only this record gets address -1.
                if (itemSize == -1) {
                    // unknown type, mark record as bad
                    goodRecord = false;
                }

                if (goodRecord) {
                    // The swap works on newBuffer, a separate array, so mData keeps its original
                    // byte order.
                    SwapBytes(newBuffer, 2, itemSize);
                    riEntry.setData(newBuffer,2,itemSize);
                    riEntry.setType(itemType);
                }
            }

            if (goodRecord) {
                long address = cTdcUtils.getAddressFromInternalSymbolMap(addressId);
                riEntry.setPCAddress(address);
            } else {
                // -1 as the PC address marks a record whose type the map does not know; it is
                // still emitted, so there is one entry per record.
                riEntry.setPCAddress(-1L);
            }

            // Every record, good or bad, adds exactly 13 bytes to the output.
            System.arraycopy(riEntry.cData,0,consumerBuffer,consumerEntryCount,13);
            consumerEntryCount += 13;

            // Doubling once the buffer is full keeps room for the next 13-byte copy.
            if (consumerEntryCount >= consumerEntryMaxCount) {
                consumerEntryMaxCount *= 2;
                byte[] newCBuf = new byte[consumerEntryMaxCount];
                System.arraycopy(consumerBuffer,0,newCBuf,0,consumerEntryCount);
                consumerBuffer = newCBuf;
            }

            i += recSize;
        }

        if (consumerEntryCount > 0) {
            // Output goes to the consumer lists of the objects in list 2, not to cConsumerList;
            // nothing is sent when no complete record was parsed.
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

        // The payload size is scaled by 3/2 because each two payload bytes travel with one dropped
        // ID byte, e.g. type 11 gives 2+4=6 and so 9 wire bytes; a type of 64 to 127 gives 3.
        size = size * 3 / 2;

        return size;
    }
}
