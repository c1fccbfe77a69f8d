package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.io.RandomAccessFile;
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
public class DefCpPCSds7dsPICSSMDC2bConsumer extends DefCpPCSds1dsPICDC2bConsumer
{
    /**
     * These fields hide the inherited fields of the same names. This class's methods use its own
     * copies, while inherited code uses the base class fields.
     */
    protected boolean cIsDone = true;
    protected byte[] cOverrun = null;   // The overrun is any data that is less than a full record.

    /**
     * Constructor for DefCpPCSds7dsPICSSMDC2bConsumer.
     * @param tdcUtils
     */
    public DefCpPCSds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils)
    {
        super(tdcUtils);
    }

    /**
     * Constructor for DefCpPCSds7dsPICSSMDC2bConsumer.
     * @param tdcUtils
     * @param consumer
     */
    public DefCpPCSds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer)
    {
        super(tdcUtils, consumer);
    }

    /**
     * Constructor for DefCpPCSds7dsPICSSMDC2bConsumer.
     * @param tdcUtils
     * @param consumer
     * @param useLimits
     */
    public DefCpPCSds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits)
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
        int result = DataCapturePoint.SubmitRequest(sdObj,tdcUtils,this);
        // The stored overrun is cleared after submitting so bytes from an earlier capture are
        // never joined onto a new stream.
        cOverrun = null;
        return result;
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
        // The overrun is cleared when the request ends so a later request starts on a record
        // boundary.
        cOverrun = null;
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
     * Parses the buffer sent from the debugger to remove the ancillary data. Only PC values
     * will be left in the buffer.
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
        // This blocks any other call from running while this one is in progress. A rejected call
        // returns -11, and its data is neither processed nor buffered.
        cIsDone = false;

        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;
        byte[] newBuffer = null;

        // If overrun is present, then put the overrun data at the front of the buffer.
        if (cOverrun != null)
        {
            int len = cOverrun.length;

            newBuffer = new byte[len+mCount];
            System.arraycopy(cOverrun, 0, newBuffer, 0, len);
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
            // Bytes past the last multiple of 9 are held back. For example, 20 bytes keeps 2 bytes
            // and parses 18.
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
                    // Entries are sent only after the whole buffer is processed, so every consumer
                    // receives one complete batch per call.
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
            }
        }

        // Complete portion of this consumer is done.
        cIsDone = true;
        return 0;
    }

    /**
     * Extracts the bytes at offsets 4, 5 and 7 of each 9 byte record that has
     * the tag bytes 0xFF 0xEE at offsets 1 and 2, followed by a 0x00 byte.
     *
     * @param data - input trace data.
     * @param outData - output buffer, 4 bytes per record.
     * @param count - count of bytes of data.
     * @return number of bytes written to outData.
     */
    protected int RemoveIDandTagBytesFromTraceData(byte[] data, byte[] outData, int count)
    {
        int t = 0;  // Index to newBuffer.
        // count-6 keeps the read of f+7 inside the valid data. The tag test reads only up to f+2.
        for (int f = 0; f < (count-6); ) // Pull 4 bytes from each 9 byte field.
        {
            // The tags sit at offsets 1 and 2 here, so offset 0 is not checked.
            if ( (data[f+1]==(byte)0xFF)&&(data[f+2]==(byte)0xEE) )
            {
                outData[t] = data[f+4];
                outData[t+1] = data[f+5];
                outData[t+2] = data[f+7];
                outData[t+3] = 0;           // Fill the fourth byte with 0x00;
                t += 4;
                f += 9;
            }
            else    // Not a tagged record, so step to the next 3 byte group.
            {
                // Untagged positions are skipped 3 bytes at a time, which lets the scan find a
                // record again when it is out of step.
                f += 3;
            }
        }

        return t;
    }

    /**
     * Takes a buffer sent from the debugger and strips the index byte at offset 0
     * of every 3 byte group.
     * The original data byte are ( index, datahi, datalow, index1, datahi1, datalow1, etc.).
     * The result is ( datahi, datalow, datahi1, datalow1, etc.).
     *
     * @param data Array of bytes that contain the data with the ancillary bytes.
     * @param count Number of valid bytes in data.
     * @return
     */
    protected byte[] RemoveIDByteFromTraceData(byte[] data, int count)
    {
        int k = count;
        // This assumes count is a multiple of 3. For example, 9 bytes give a 6 byte result.
        byte[] newBuffer = new byte[(k * 2)/3];
        int f = 1;
        int t = 0;
        for (; f < k; )
        {
            // Each step copies the 2 data bytes after the index byte. If count is not a multiple
            // of 3, the last copy can run past the end of the output array.
            System.arraycopy(data, f, newBuffer, t, 2);
            f += 3;
            t += 2;
        }
        return newBuffer;
    }

// ########## Debug routines
    protected void DEBUG_DumpBufferToScreen(byte data[], int count)
    {
        int i;
        System.out.println("#### DEBUG: Dump Buffer");
        for (i = 0; i < count; i++)
        {
            System.out.print(String.format("%02X ",Byte.valueOf(data[i])));
            // A line break is printed after every 16 bytes.
            if ( (i+1) % 16 == 0 )
                System.out.println(" ");
        }
        System.out.println(" ");
    }

    protected void DEBUG_WriteToFile(byte data[], int offset, int count)
    {
        try
        {
            RandomAccessFile fh = new RandomAccessFile("c:\\Temp4\\p32dump.txt", "rw");
            // Each write is added to the end of the file, after a "==" line.
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.write(data,offset,count);
            fh.close();
        }
        catch (Exception e)
        {
        }
    }

    protected void DEBUG_WriteIntToFile(int value)
    {
        try
        {
            RandomAccessFile fh = new RandomAccessFile("c:\\Temp4\\p32dump.txt", "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.writeInt(value);
            fh.close();
        }
        catch (Exception e)
        {
        }
    }

    protected void DEBUG_WriteNoteToFile(int noteSelect)
    {
        try
        {
            RandomAccessFile fh = new RandomAccessFile("c:\\Temp4\\p32dump.txt", "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");

            switch ( noteSelect )
            {
                case 1:   fh.writeChars("RAW");break;
                case 2:   fh.writeChars("NOTAG");break;
                case 3:   fh.writeChars("OVER");break;
                case 4:   fh.writeChars("RSIZE");break;
                case 5:   fh.writeChars("ITEM");break;
                default:  fh.writeChars("BUSY");break;
            }
            fh.close();
        }
        catch (Exception e)
        {
        }
    }

}
