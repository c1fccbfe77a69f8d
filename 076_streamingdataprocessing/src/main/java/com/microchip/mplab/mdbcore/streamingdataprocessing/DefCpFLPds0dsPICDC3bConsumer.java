package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Capture consumer for 6-byte records. It either forwards the data to the consumers of other
 * objects or, when sub-selection 1 is set, counts accesses per address.
 */
public class DefCpFLPds0dsPICDC3bConsumer extends DefITConsumer
        implements OutputDataFormatInterface, OverrunHandlingInterface {

    public final static int FLP6_ENTRY_SIZE = 6;
    public final static int FLP12_ENTRY_SIZE = 12;
    private CircularBuffer cCircularBuffer;
    private int cMaxBufferSize;
    private boolean cCircularBufferInUse;
    private Map<Long, Long> cAddressMap;
    private boolean cUseMap;
    private boolean cIncludesTimeStamp = false;
    private int cRequest;

    {
        cRequest = -1;
    }

    public DefCpFLPds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);

        setupMapUsage(false);
    }

    public DefCpFLPds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        super(tdcUtils, consumer);

        setupMapUsage(false);
    }

    public DefCpFLPds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        super(tdcUtils, consumer, useLimits);

        setupMapUsage(false);

    }

    private void setupMapUsage(boolean useMap) {
        cAddressMap = new HashMap<Long, Long>();
        if (useMap) {
            cUseMap = true;
        } else {
            cUseMap = false;
        }
    }

    private void setupCircularBuffer() {
        cCircularBuffer = null;
        cMaxBufferSize = 120000;
        reset();
    }

    @Override
    synchronized public int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {

        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(2, 0);
        sdObj.setAccessInfo(new MemoryAccessInfo(FileRegisters.class, symbolName));

        int result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);

        TraceAccessInfo tai = sdObj.getTraceAccessInfo();
        int ssSel;
        if (tai != null) {
            ssSel = tai.GetSubSelection();
        } else {
            ssSel = 0;
        }

        // Sub-selection 1 switches on address counting and replaces the map with an empty one.
        // Sub-selection 2 means the records carry a timestamp.
        setupMapUsage((ssSel == 1));
        cIncludesTimeStamp = (ssSel == 2);

        //remember feature
        cRequest = sdObj.getRequestInfo();

        return result;
    }

    @Override
    synchronized public int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);

        return result;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {

        return 0;
    }

    @Override
    synchronized public int receive(long destination, int count, byte[] data, Object originator) {
        if (!cIsDone) {
            return -11;
        }
        cIsDone = false;

        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;
        byte[] newBuffer = null;

        if (cUseMap) { //build address access counts instead of forwarding data

            //combine any incoming bytes with an previously overrun bytes.
            if (cOverrun != null) { //previous partial record to incorporate with new data

                //need to insert partial records from data for
                //overrun size; use newBuffer for the composite.
                int len = cOverrun.length;

                newBuffer = new byte[len + count];
                System.arraycopy(cOverrun, 0, newBuffer, 0, len);
                System.arraycopy(mData, 0, newBuffer, len, mCount);
                mCount += len;
                mData = newBuffer; //update pointers
                cOverrun = null; //clear out any previous overrun
            }

            //create any overrun for this update
            int len = mCount % FLP6_ENTRY_SIZE;
            if (len != 0) {
                //set aside leftover bytes
                cOverrun = new byte[len];
                System.arraycopy(mData, (mCount - len), cOverrun, 0, len);
                mCount -= len; //adjust for consumption of those bytes
            }

            if (mCount > 0) { //received new data and cOverrun updated

                long address;

                for (int i = 0; i < mCount; i += FLP6_ENTRY_SIZE) {
                    //address is assembled from bytes i+1, i and i+4
                    address = (long) (mData[i + 1]) & 0xFF;
                    address |= ((long) (mData[i]) & 0xFF) << 8;
                    address |= ((long) (mData[i + 4]) & 0xFF) << 16;

                    if (address != 0) { //zero addresses are not counted

                        if (cAddressMap.containsKey(address)) {
                            long cnt = cAddressMap.get(address);
                            cAddressMap.put(address, cnt + 1);
                        } else {
                            cAddressMap.put(address, (long) 1);
                        }
                    }
                }
            }
            //consumed all data from call
            mCount = 0;

        }
        if ((mCount > 0)) { //received new data to forward

            ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(8);
            if (!sdoList.isEmpty()) {
                //iterate over list for consumers
                //and write data for each consumer
                for (StreamingDataObject sdo : sdoList) {
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    for (DataConsumerInterface ci : cil) {
                        // Data is handed to each consumer without threading and with destination
                        // 0, so the consumers receive no address.
                        ci.receiveNoThreading(0, mCount, mData, null);
                    }
                }

            }
        }
        cIsDone = true;

        return 0;
    }

    @Override
    public int reset() {
        cIsDone = true;

        // The entry size must follow the same rule as getOutputDataEntrySize and
        // GetNextRecordSize: 6 bytes, 12 with a timestamp, or 18 with a timestamp when the request
        // is 0.
        cCircularBufferInUse = false;
        int entrySize;
        if (cIncludesTimeStamp) {
            entrySize = FLP12_ENTRY_SIZE;
            //request type 0 carries an extra entry
            if (cRequest == 0) {
                entrySize += FLP6_ENTRY_SIZE;
            }
        } else {
            entrySize = FLP6_ENTRY_SIZE;
        }
        cCircularBuffer = new CircularBuffer(cMaxBufferSize, entrySize);
        return 0;
    }

    @Override
    public void clearOverrunCondition() {
        cOverrun = null;
    }

    @Override
    public Object getOutputDataMap() {
        if (cUseMap) {
            return cAddressMap;
        }
        return null;
    }

    @Override
    public void clearOutputDataMap() {
        if (cUseMap && (cAddressMap != null)) {
            cAddressMap.clear();
        }
    }

    @Override
    public int getOutputDataType() {
        if (cUseMap) {
            int frm = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue() << 28) //no data tag
                    | (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20) //low bytes first
                    | 0x80000;
            return 4 | frm;
        } else {
            int frm = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_AFTER_DATA.getValue() << 28) //tag after data
                    | (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_MSBYTE_TO_LSBYTE.getValue() << 20) //high bytes first
                    | 0x1020000;
            return 3 | frm;
        }
    }

    @Override
    public int getOutputDataEntrySize() {
        if (cUseMap) {
            // In map mode each entry is 16 bytes, matching the size passed to setAll in
            // getOutputDataFormat.
            return 16;
        }
        if (cIncludesTimeStamp) {
            int entrySize = FLP12_ENTRY_SIZE;
            //request type 0 carries an extra entry
            if (cRequest == 0) {
                entrySize += FLP6_ENTRY_SIZE;
            }
            return entrySize;
        }

        return FLP6_ENTRY_SIZE;
    }

    @Override
    public StreamingDataFormatInfo getOutputDataFormat() {
        StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
        if (cUseMap) {
            sdfi.setAll(null, -1,
                    -1, -1, 8, StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                    0, StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG, 4, 16);

        } else {
            int entrySize;
            if (cIncludesTimeStamp) {
                entrySize = FLP12_ENTRY_SIZE;
                //request type 0 carries an extra entry
                if (cRequest == 0) {
                    entrySize += FLP6_ENTRY_SIZE;
                }
            } else {
                entrySize = FLP6_ENTRY_SIZE;
            }
            sdfi.setAll(null, -1,
                    -1, 0, 2, StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_MSBYTE_TO_LSBYTE,
                    1, StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_AFTER_DATA, 3, entrySize);

      
        }
        return sdfi;
    }

    protected int RemoveIDandTagBytesFromTraceData(byte[] data, byte[] outData, int count) {
        //Copies the data bytes of each record marked by 0xDD 0xFF into the
        //output buffer, dropping the marker and tag bytes.

        int t = 0;
        // Each marked record takes 15 bytes and yields two 4-byte outputs: two address bytes
        // swapped, a third byte, and a zero pad. Without a marker the scan moves ahead 3 bytes.
        // The loop stops 13 bytes before the count, so a record near the end is never read past
        // the data.
        for (int f = 0; f < (count - FLP12_ENTRY_SIZE - 1); ) { //source id is in FIRST two bytes
           
            if ((data[f]==(byte)0xdd)&&(data[f+1]==(byte)0xff)) {
                  outData[t++] = data[f + 4];
                  outData[t++] = data[f + 3];
                  outData[t++] = data[f + 7];
                  outData[t++] = 0x0;
                 
                  outData[t++] = data[f + 10];
                  outData[t++] = data[f + 9];
                  outData[t++] = data[f + 13];
                  outData[t++] = 0x0;

                f+=15;
            }
            else {
                f+=3;
            }
        }

        return t;
    }

    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count) {
        if (cIncludesTimeStamp) {
            int entrySize = FLP12_ENTRY_SIZE;
            //request type 0 carries an extra entry
            if (cRequest == 0) {
                entrySize += FLP6_ENTRY_SIZE;
            }
            return entrySize;
        } else {
            return FLP6_ENTRY_SIZE;
        }
    }

}
