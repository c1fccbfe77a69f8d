/*
 * Receives streamed bytes for one data channel and either forwards them unchanged or counts the
 * 16-bit addresses they carry in a map. submitRequest sets the mode from the trace sub-selection:
 * 1 selects counting, 2 selects time-stamped forwarding, and any other value selects plain 2-byte
 * forwarding. The flags it sets (cUseMap, cIncludesTimeStamp, cRequest) then decide what the
 * output-format and record-size methods report. In counting mode, an odd trailing byte is carried
 * in cOverrun from one receive call to the next. submitRequest should therefore run before data
 * arrives, and removeRequest drops any leftover byte.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//================================================================================================
// ==== This implementation of the TC consumes Data Slice 1 PIC2 data and provides two mechanisms
// to the consumer side either by passing the reported data on to the data slice consumers ====
// or by keeping a map of all reported values and how many times they occur ====
public class DefCpFLPds7otherPIC2bConsumer extends DefITConsumer implements OutputDataFormatInterface, OverrunHandlingInterface
{
    /**
     * Record size for plain forwarding, where there is no time stamp.
     */
    public static final int PICFLP2_ENTRY_SIZE = 2;
    /**
     * Record size for time-stamped forwarding when cRequest is anything but 0; a cRequest of 0
     * gives 14 instead.
     */
    public static final int PICFLP8_ENTRY_SIZE = 8;

    /**
     * Busy flag for receive: a call that arrives while it is false returns -11 and its data is not
     * processed.
     */
    protected boolean cIsDone = true;                   // We will typically complete within our call
    /**
     * In counting mode this holds at most one byte, the unpaired last byte of the previous receive
     * call, which is prepended to the next call's data; submitRequest, removeRequest and
     * clearOverrunCondition discard it.
     */
    protected byte [] cOverrun = null;                  // Storage for overruns

    /**
     * Maps each nonzero 16-bit address to the number of times it was seen; setupMapUsage replaces
     * it with a fresh map.
     */
    private Map<Long, Long> cAddressMap;
    private boolean cUseMap;
    private boolean cIncludesTimeStamp = false;
    /**
     * Stays -1 until submitRequest copies the request info; only with a time stamp does it change
     * the record size.
     */
    private int cRequest = -1;

    // ------------------------------------------------------------------------------------------------------
    public DefCpFLPds7otherPIC2bConsumer
    (
            TdcUtilitiesInterface tdcUtilities             // Tdc specific utilities
    )
    {
        super(tdcUtilities);

        // Every constructor starts in forwarding mode with an empty map until a request picks the
        // real mode.
        setupMapUsage(false);
    }

    // ------------------------------------------------------------------------------------------------------
    public DefCpFLPds7otherPIC2bConsumer
    (
            TdcUtilitiesInterface tdcUtilities, // TDC specific utilities
            DataConsumerInterface consumer       // Consumer to drop data into when enabled
    )
    {
        super(tdcUtilities, consumer);

        setupMapUsage(false);
    }

    // ------------------------------------------------------------------------------------------------------
    public DefCpFLPds7otherPIC2bConsumer
    (
            TdcUtilitiesInterface tdcUtilities, // TDC specific utilities
            DataConsumerInterface consumer,      // Consumer to drop data into when enabled
            boolean sytemClockLimit                    // Passed on to the base class
    )
    {
        super(tdcUtilities, consumer, sytemClockLimit);

        setupMapUsage(false);
    }

    // ------------------------------------------------------------------------------------------------------
    private void setupMapUsage (boolean useMap)
    {
        // A new map rather than a cleared one, so counts from the previous run are dropped and a
        // map handed out earlier by getOutputDataMap is no longer updated.
        cAddressMap = new HashMap<>();

        if (useMap)
            cUseMap = true;
        else
            cUseMap = false;
    }

    // ------------------------------------------------------------------------------------------------------
    // When asking for streaming data we want to use the variable Data Slice 1 address to identify the data channel
    // -----------------------------------------------------------------------------------------------------------
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils)
    {
        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(8,0);

        // The symbol name read from device info becomes the file-register access info that the
        // capture point is set up with.
        sdObj.setAccessInfo( new MemoryAccessInfo(FileRegisters.class, symbolName) );

        // Bring the DCPR into life
        int result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);

        // Clears leftover data so that a byte from an earlier run is never paired with new data.
        cOverrun = null;

        // What form are we using for this data?
        int ssSel;
        TraceAccessInfo tai = sdObj.getTraceAccessInfo();

        // Without trace access info the sub-selection defaults to 0, which means plain 2-byte
        // forwarding.
        if (tai != null) {
            ssSel = tai.GetSubSelection();
        }
        else
            ssSel = 0;

        // Clean up after the last run
        setupMapUsage( (ssSel == 1) ? true : false);

        // Only sub-selection 2 sets the time stamp flag, so counting mode (1) never has it set.
        cIncludesTimeStamp = (ssSel == 2) ? true: false;
        cRequest = sdObj.getRequestInfo();

        return result;
    }

    // ------------------------------------------------------------------------------------------------------
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils)
    {
        int result = 0;

        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);

        // The leftover byte is discarded after removal whatever result the removal returned.
        cOverrun = null;

        return result;
    }

    // ------------------------------------------------------------------------------------------------------
    // Do nothing
    // ------------------------------------------------------------------------------------------------------
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils)
    {
        return 0;
    }

    // ------------------------------------------------------------------------------------------------------
    // Do not call super class because we are implementing a new scheme
    // ------------------------------------------------------------------------------------------------------
    @Override
    public synchronized int receive(long destination, int count, byte [] data, Object originator)
    {
        if (!cIsDone)
            return -11;  // we are working on a previous request

        cIsDone = false;

        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;
        byte[] newBuffer = null;

        // Counting mode consumes all of the data itself; the forwarding branch below is then
        // skipped because mCount ends at 0.
        if (cUseMap) {
            // Prepend the bytes left over from the previous call
            if (cOverrun != null) {
                int len = cOverrun.length;
                // Example: a one-byte overrun plus count 5 gives a 6-byte buffer, which is three
                // whole address entries with nothing left over.
                newBuffer = new byte[len + count];

                System.arraycopy(cOverrun, 0, newBuffer, 0, len);
                System.arraycopy(mData, 0, newBuffer, len, mCount);

                mCount += len;
                mData = newBuffer;
                cOverrun = null;
            }

            // Keep an incomplete trailing entry for the next call
            int len = mCount % 2;
            if (len != 0) {
                cOverrun = new  byte[len];

                // Example: 7 bytes with no overrun leaves len 1, so byte index 6 is saved and
                // mCount becomes 6, which yields three entries.
                System.arraycopy(mData, mCount - len, cOverrun, 0, len);

                mCount -= len;
            }

            if (mCount > 0) {
                for (int i = 0; i < mCount; i+=2) {
                    // Entries are little-endian: bytes 0x34 then 0x12 give address 0x1234. The
                    // 0xFF masks stop bytes of 0x80 and above from sign-extending.
                    long address = (long) (mData[i] & 0xFF);
                    address |= ((long) (mData[i + 1] & 0xFF) << 8);

                    // Address 0 is not counted
                    if (address != 0) {
                        // The first occurrence of an address stores 1, and each later occurrence
                        // adds one to its stored count.
                        if (cAddressMap.containsKey(address)) {
                            long cnt = cAddressMap.get(address);
                            cAddressMap.put(address, cnt + 1);
                        } else
                            cAddressMap.put(address, (long) 1);
                    }
                }
            }
            // Null out since we copied everything into the map
            mCount = 0;
        }

        if (mCount > 0) {
            // Find the data slice 1 consumer object
            ArrayList <StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(8);

            // The same buffer and count go to every consumer of every object in streaming list 8,
            // synchronously, with destination 0 and no originator. In forwarding mode the buffer
            // is passed whole, not split into records.
            if (!sdoList.isEmpty()) {
                // For each data object
                for (StreamingDataObject sdo : sdoList) {
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    // For each consumer on this object
                    for (DataConsumerInterface ci : cil) {
                        ci.receiveNoThreading(0, mCount, mData, null);
                    }
                }
            }
        }

        // Reopens receive for the next call once processing is finished.
        cIsDone = true;

        return 0;
    }

    // -------------------------------------------------------------------------------------------
    // Overrun handling
    // -------------------------------------------------------------------------------------------
    @Override
    public void clearOverrunCondition() {
        cOverrun = null;
    }

    // ------------------------------------------------------------------------------------------------------
    // OutputDataFormatInterface
    // ------------------------------------------------------------------------------------------------------
    @Override
    public Object getOutputDataMap() {
        // Returns the live map rather than a copy, so later receive calls keep changing it; in
        // forwarding mode the result is null.
        if (cUseMap)
            return cAddressMap;
        else
            return null;
    }

    // ------------------------------------------------------------------------------------------------------
    @Override
    public void clearOutputDataMap() {
        // Clears the counts in place, so a map reference that getOutputDataMap returned earlier
        // sees the reset.
        if (cUseMap && cAddressMap != null)
            cAddressMap.clear();
    }

    // ------------------------------------------------------------------------------------------------------
    @Override
    public int getOutputDataType() {
        if (cUseMap) {
            // Packs the tag order into bits from 28 and the data order into bits from 20, then ORs
            // in a fixed flag and a low value: 4 in counting mode, matching the 4 passed to setAll
            // in getOutputDataFormat.
            int frm = StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue() << 28;
            frm |= StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20;
            frm |= 0x80000;
            frm |= 4;
            return frm;
        }
        else {
            // In forwarding mode the flag bit differs and the low value is 3, again matching the 3
            // given to setAll for that mode.
            int frm = StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue() << 28;
            frm |= StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20;
            frm |= 0x20000;
            frm |= 3;
            return frm;
        }
    }

    // ------------------------------------------------------------------------------------------------------
    @Override
    public int getOutputDataEntrySize() {
        if (cUseMap) {
            // Counting mode reports 16-byte entries, the same value getOutputDataFormat gives for
            // map output.
            return 16;
        }
        else {
            if (cIncludesTimeStamp) {
                // A time stamp with cRequest 0 gives 14-byte records; any other request value
                // gives 8.
                if (cRequest == 0) {
                    return 14;
                }
                else {
                    return PICFLP8_ENTRY_SIZE;
                }
            }
            else
                return PICFLP2_ENTRY_SIZE;
       }
    }

    // ------------------------------------------------------------------------------------------------------
    @Override
    public StreamingDataFormatInfo getOutputDataFormat()
    {
        StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();

        if (cUseMap) {
            sdfi.setAll( null,
                    -1,     // time stamp invalid
                    -1,         // channel invalid
                    -1,
                    8,
                    StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                    0,
                    StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG,
                    4,
                    16
            );
       }
       else {
            // Entry size is chosen the same way as in getOutputDataEntrySize and
            // GetNextRecordSize; the three must be changed together.
            int entrySize;

            if (cIncludesTimeStamp) {
                if (cRequest == 0)
                    entrySize = 14;
                else
                    entrySize = PICFLP8_ENTRY_SIZE;
            }
            else
                entrySize = PICFLP2_ENTRY_SIZE;

            // Forwarded output is described with tags before the data, while the map output above
            // has no tag.
            sdfi.setAll( null,
                    -1,             // time stamp invalid
                    -1,             // channel invalid
                    0,
                    1,
                    StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                    1,
                    StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_BEFORE_DATA,
                    3,
                    entrySize
            );
       }

       return sdfi;
    }

    // ------------------------------------------------------------------------------------------------------
    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count) {
        // The size depends only on the mode flags; the data, index and count arguments are not
        // looked at.
        if (cIncludesTimeStamp) {
            if (cRequest == 0) {
                return 14;
            }
            else {
                return PICFLP8_ENTRY_SIZE;
            }
        }
        else {
            return PICFLP2_ENTRY_SIZE;
        }
    }
}
