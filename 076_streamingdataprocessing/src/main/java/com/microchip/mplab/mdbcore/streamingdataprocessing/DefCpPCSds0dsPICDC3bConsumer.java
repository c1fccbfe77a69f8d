package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Consumer to process PC samples.
 *
 * This consumer will receive a trace buffer, which is just a stream of bytes.
 * The data in this stream will be buffered as necessary to find the records
 * necessary to calculate the correct PC address.  Thus any overrun data will
 * be saved till the next call.
 */
public class DefCpPCSds0dsPICDC3bConsumer extends DefITConsumer
{
    /**
     * Constructor for DefCpPCSds0dsPICDC3bConsumer.
     * @param tdcUtils
     */
    public DefCpPCSds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils)
    {
        super(tdcUtils);
    }

    /**
     * Constructor for DefCpPCSds0dsPICDC3bConsumer.
     * @param tdcUtils
     * @param consumer
     */
    public DefCpPCSds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer)
    {
        super(tdcUtils, consumer);
    }

    /**
     * Constructor for DefCpPCSds0dsPICDC3bConsumer.
     * @param tdcUtils
     * @param consumer
     * @param useLimits
     */
    public DefCpPCSds0dsPICDC3bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits)
    {
        super(tdcUtils, consumer, useLimits);
    }

    @Override
    /**
     * Creates, and then submits the request to DataCapturePoint.
     * @param sdObj StreamingDataObject describing the request.
     * @param tdcUtils TdcUtilitiesInterface interface.
     * @return
     */
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils)
    {
        // Get the symbol name of the first file register resource.
        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(2,0);
        sdObj.setAccessInfo(new MemoryAccessInfo(FileRegisters.class,symbolName));
        return DataCapturePoint.SubmitRequest(sdObj,tdcUtils,this);
    }

    @Override
    /**
     * Removes the Request from DataCapturePoint.
     * @param sdObj StreamingDataObject describing the request.
     * @param tdcUtils TdcUtilitiesInterface interface.
     * @return
     */
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils)
    {
        int result = 0;
        result = DataCapturePoint.RemoveRequest(sdObj,tdcUtils);
        return result;
    }

    @Override
    /**
     * DC3b will be constant so the function will not do anything.
     * @param tdcUtils
     * @return
     */
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils)
    {
        return 0;   // Nothing to do.
    }

    @Override
    /**
     * Parses the buffer sent from the debugger to remove the ancillary data. Only PC values
     * will be left in the buffer.
     *
     * This method will buffer any overrun portion of the buffer so it can be added to the
     * next call to this routine.
     *
     * @return
     */
    public synchronized int receive(long destination, int count, byte[] data, Object originator)
    {
        if ( !cIsDone )
        {   // Currently in use so reject this call.
            return -11;
        }
        // This is cleared before any work and set again only at the end, so while a call is in
        // progress any other call returns -11 without touching the overrun.
        cIsDone = false;

        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;
        byte[] newBuffer = null;

        // If overrun is present, then put the overrun data at the front of the buffer.
        if (cOverrun != null)
        {
            int len = cOverrun.length;

            newBuffer = new byte[len+count];
            System.arraycopy(cOverrun, 0, newBuffer, 0, len);
            // The overrun bytes go first so a record split across two calls is rebuilt in its
            // original byte order.
            System.arraycopy(mData, 0, newBuffer, len, mCount);
            mCount = len + mCount;
            mData = newBuffer;
            cOverrun = null;    // Now that it is copied then remove it.
        }

        // If this buffer ends in a partial record then save that part,
        // so it can be combined with the next buffer.
        int len = mCount % 9;
        if (len != 0)
        {   // Then record ends in a partial.  Buffer the overrun.
            cOverrun = new byte[len];
            // Only the trailing count % 9 bytes are kept, so records must line up on 9 byte
            // boundaries from the first byte of the joined buffer. For example, 25 bytes keeps 7
            // bytes as overrun and parses 18.
            System.arraycopy(mData, mCount-len, cOverrun, 0, len);

            mCount -= len;      // Reduce count so won't access the overrun.
        }

        // At this point, the data should contain a group of records.

        if (mCount > 0)
        {   // Then this should be a full record buffer.
            // Create array big enough for 4 bytes of each 9 byte record.
            newBuffer = new byte[(mCount / 9) * 4];
            // Extract the PC bytes from each 9 byte record.
            mCount = RemoveIDandTagBytesFromTraceData(mData, newBuffer, mCount);
            if (mCount > 0)
            {   // newBuffer should have PCvalues
                List<DataConsumerInterface> consumerList = new ArrayList<DataConsumerInterface>();

                // For average processing, the original data can be expanded by a factor of 3.25 so it will easily be enough.
                int consumerEntryMaxCount = mCount * 13;
                int consumerEntryCount = 0;
                byte[] consumerBuffer = new byte[consumerEntryMaxCount];
                // every 4 bytes is a PC address.
                for (int i = 0; i < mCount; i += 4)
                {
                    RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
                    riEntry.setType(100);
                    riEntry.setPCAddress(newBuffer, i);
                    // Every entry is copied as exactly 13 bytes of riEntry.cData, so consumers
                    // read the buffer in 13 byte steps.
                    System.arraycopy(riEntry.cData, 0, consumerBuffer, consumerEntryCount, 13);
                    consumerEntryCount += 13;   // Increment entry count.

                    // Check if expand buffer sizes.
                    if ( consumerEntryCount >= consumerEntryMaxCount )
                    {   // Then will be close to end, so expand buffer.
                        consumerEntryMaxCount *= 2;
                        byte[] newCBuf = new byte[consumerEntryMaxCount];
                        System.arraycopy(consumerBuffer, 0, newCBuf, 0, consumerEntryCount);
                        consumerBuffer = newCBuf;
                    }
                }

                // Only send once all processed.
                if (consumerEntryCount > 0)
                {   // Then send to consumers.
                    List<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(7);
                    if ( ! sdoList.isEmpty() )
                    {
                        Iterator<StreamingDataObject> it = sdoList.iterator();
                        while ( it.hasNext() )
                        {
                            StreamingDataObject sdo = it.next();
                            List<DataConsumerInterface> cil = sdo.getConsumerList();
                            Iterator<DataConsumerInterface> cit = cil.iterator();
                            while (cit.hasNext())
                            {
                                DataConsumerInterface ci = cit.next();
                                // All consumers share the same buffer, and only the first
                                // consumerEntryCount bytes are valid. The buffer may be longer
                                // than that.
                                ci.receiveNoThreading(0L, consumerEntryCount, consumerBuffer, null );
                            }
                        }
                    }
                }
            }
        }

        // Complete portion of this consumer is done.
        cIsDone = true;
        return 0;
    }

    /**
     * Extracts the bytes at offsets 4, 3 and 7 of each 9 byte record that starts
     * with the tag bytes 0xEE 0xFF, followed by a 0x00 byte.
     *
     * @param data - input trace data.
     * @param outData - output buffer, 4 bytes per record.
     * @param count - count of bytes of data.
     * @return number of bytes written to outData.
     */
    protected int RemoveIDandTagBytesFromTraceData(byte[] data, byte[] outData, int count)
    {
        int t = 0;  // Index to newBuffer.
        // The loop stops at count-6 because a tagged record reads up to f+7. A record that starts
        // within the last 6 bytes is never parsed.
        for (int f = 0; f < (count-6); ) // Pull 4 bytes from each 9 byte field.
        {
            // Only the two tag bytes are checked. The 0x00 byte is not tested.
            if ( (data[f]==(byte)0xEE)&&(data[f+1]==(byte)0xFF) )
            {
                // The output order is byte 4, then 3, then 7, with a zero fourth byte, which gives
                // the 4 byte layout that setPCAddress reads.
                outData[t] = data[f+4];
                outData[t+1] = data[f+3];
                outData[t+2] = data[f+7];
                outData[t+3] = 0;           // Fill the fourth byte with 0x00;
                t += 4;
                f += 9;
            }
            else    // Not a tagged record, so step to the next 3 byte group.
            {
                // An untagged position moves forward 3 bytes to search again, so after a skip,
                // records are matched only where they line up on a 3 byte step.
                f += 3;
            }
        }

        // The result is a byte count, always a multiple of 4. It can be smaller than the buffer
        // size if records were skipped.
        return t;
    }

    /**
     * Returns the fixed record size of 9 bytes.
     *
     * @param data Array of bytes that contain the data.
     * @param index Index of the record in data.
     * @param count Number of valid bytes in data.
     * @return
     */
    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count)
    {
        int retval = 9;

        return retval;
    }
}
