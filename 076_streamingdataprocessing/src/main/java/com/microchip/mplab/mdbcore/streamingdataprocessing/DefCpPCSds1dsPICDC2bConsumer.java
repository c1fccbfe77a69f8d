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
public class DefCpPCSds1dsPICDC2bConsumer extends DefITConsumer
{
    /**
     * Constructor for DefCpPCSds1dsPICDC2bConsumer.
     * @param tdcUtils
     */
    public DefCpPCSds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils)
    {
        super(tdcUtils);
    }

    /**
     * Constructor for DefCpPCSds1dsPICDC2bConsumer.
     * @param tdcUtils
     * @param consumer
     */
    public DefCpPCSds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer)
    {
        super(tdcUtils, consumer);
    }

    /**
     * Constructor for DefCpPCSds1dsPICDC2bConsumer.
     * @param tdcUtils
     * @param consumer
     * @param useLimits
     */
    public DefCpPCSds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits)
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
     * DC2b will be constant so the function will not do anything.
     * @param tdcUtils
     * @return
     */
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils)
    {
        return 0;   // Nothing to do.
    }

    /**
     * Parses the buffer sent from the debugger into PC entries, 4 bytes per record.
     *
     * This method will buffer any overrun portion of the buffer so it can be added to the
     * next call to this routine.
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator)
    {
        if ( !cIsDone )
        {   // Currently in use so reject this call.
            return -11;
        }
        cIsDone = false;

        long mDestination = destination;
        byte[] mData;
        int mCount;

        // If overrun is present, then put the overrun data at the front of the buffer.
        if (cOverrun != null)
        {
            int len = cOverrun.length;
            // Overrun and new data are joined into a new array so the caller's array is never
            // changed.
            mData = new byte[len+count];
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            mCount = len + count;
            cOverrun = null;    // Now that it is copied then remove it.
        }
        else
        {
            mCount = count;
            mData = data;
        }

        // At this point, the data should contain a group of records.

        List<DataConsumerInterface> consumerList = new ArrayList<DataConsumerInterface>();

        // For average processing, the original data can be expanded by a factor of 3.25 so it will easily be enough.
        int consumerEntryMaxCount = mCount * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];
        // every 4 bytes is a PC address.
        boolean goodRecord = true;
        // Each record here is a fixed 4 byte PC value. The loop consumes whole records and stops
        // at the first partial one.
        for (int i = 0; i < mCount; )
        {
            int recSize = 4;
            // recSize is fixed at 4, so this branch never runs. The overrun is saved only by the
            // next check.
            if ( recSize == -1 )
            {   // Then the record is incomplete, so save it for the next call.
                // Create array for overrun.
                cOverrun = new byte[mCount-i];
                System.arraycopy(mData, i, cOverrun, 0, mCount-i);
                break;  // Order is important, so do not match overrun to anything but overrun.
            }
            else if ( (i+recSize) > mCount )
            {   // Then record is incomplete, so save it for the next call.
                cOverrun = new byte[mCount-i];
                System.arraycopy(mData, i, cOverrun, 0, mCount-i);
                break;  // Order is important, so do not match overrun to anything but overrun.
            }
            int type = 0;
            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
            int addressId = 0;
            riEntry.setType(100);
            // goodRecord is always true, so every record gets its PC from the 4 data bytes and
            // never the -1 marker.
            if ( goodRecord )
            {   // Do not check for non-PC type address.
                riEntry.setPCAddress(mData, i);
            }
            else
            {   // If the record is not good, then mark the PC address as invalid.
                riEntry.setPCAddress(-1L);
            }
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
            i += recSize;
        }

        // Only send once all processed.
        if (consumerEntryCount > 0)
        {   // Then send to consumers.
            // Entries go to every consumer of every object in list 7. If that list is empty, the
            // processed entries are dropped.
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
                        ci.receiveNoThreading(0L, consumerEntryCount, consumerBuffer, null );
                    }
                }
            }
        }
        // Complete portion of this consumer is done.
        cIsDone = true;
        return 0;
    }

    /**
     * Returns the fixed record size of 4 bytes.
     *
     * @param data Array of bytes that contain the data.
     * @param index Index of the record in data.
     * @param count Number of valid bytes in data.
     * @return
     */
    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count)
    {
        int retval = 4;

        return retval;
    }
}
