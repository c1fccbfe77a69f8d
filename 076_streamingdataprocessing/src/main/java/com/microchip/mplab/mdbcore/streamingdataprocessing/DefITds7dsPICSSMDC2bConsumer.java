package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.io.RandomAccessFile;

/**
 * Default consumer for ITds7-formatted LiveData streaming data.
 *
 * Raw packets are 3 bytes long; the leading ID byte of each packet is dropped, the 2 payload
 * bytes are byte-swapped and the result is passed on to the base class receive method.<br><br>
 *
 */
public class DefITds7dsPICSSMDC2bConsumer extends DefITds1dsPICDC2bConsumer {

    /**
     * A separate flag is needed because super.receive checks and sets its own cIsDone; if this
     * class shared that flag, its own call to super.receive would return -11.
     */
    protected boolean cds7IsDone = true;    // busy flag of this class, separate from the base class's cIsDone
    protected byte[] cSSMOverrun = null;

    public DefITds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
    }


    public DefITds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        super(tdcUtils, consumer);
    }


    public DefITds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        super(tdcUtils, consumer, useLimits);
    }


    /**
     * Submit a request for streaming data for this consumer and clear any left-over bytes.
     *
     * @param sdObj StreamingDataObject holding data info, request parameters, and other data
     * @param tdcUtils TdcUtilitiesInterface
     * @return Integer specifying if the request was successful or not
     */
   @Override
   public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {

        // 1. get the resource symbol name
        //
        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(2, 0);
        // 2. create/update the memory access info
        sdObj.setAccessInfo(new MemoryAccessInfo(FileRegisters.class, symbolName));
        // 3. submit the request
        //
        int result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        // Stale remnant bytes from an earlier stream are dropped so that packet alignment restarts
        // with the new request.
        cSSMOverrun = null;

        return result;
    }


    /**
     * Remove the previously submitted streaming data request for this consumer and clear any
     * left-over bytes.
     *
     * @param sdObj StreamingDataObject holding data info, request parameters, and other data
     * @param tdcUtils TdcUtilitiesInterface
     * @return Integer specifying if the request was successful or not
     */
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        // Clearing the remnant keeps old partial packets out of the next request's stream.
        cSSMOverrun = null;
        
        return result;
    }


    /**
     * No capabilities to update for this consumer.
     * 
     * @param tdcUtils TdcUtilitiesInterface
     * @return Always 0
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        // do nothing
        return 0;
    }


    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        if(!cds7IsDone) {  // check to see if previous iteration of this method is finished
            return -11;
        }

        cds7IsDone = false;  // obtain the lock

        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;

        if (cSSMOverrun!= null) {

            // do a merge/append to
            int len = cSSMOverrun.length;
            byte[] newBuffer = new byte[len + mCount];
            System.arraycopy(cSSMOverrun, 0, newBuffer, 0, len);
            System.arraycopy(mData, 0, newBuffer, len, mCount);

            mCount += len;
            mData = newBuffer;
            
            cSSMOverrun = null;
        }

        // keep the bytes of an incomplete trailing packet for the next call
        int len = mCount%3;
        if (len > 0) {
        // set the remnants
        cSSMOverrun = new byte[len];
        System.arraycopy(mData, mCount-len, cSSMOverrun, 0, len);

        mCount -= len;
        }

        // remove the ID/Sync data byte from the ITD packet data
        //
        byte[] newBuffer = RemoveIDByteFromTraceData(mData, mCount);

        // adjust size of buffer
        mCount = (mCount*2)/3;

        // do any byte swapping to re-orient hi and lo bytes
        //
        SwapBytes(newBuffer, 0, mCount);

        // with processed data, call next layer base class receive method
        super.receive(destination, mCount, newBuffer, originator);

        cds7IsDone = true;

        return 0;
    }


     /**
     * Remove the first (ID) byte from each 3-byte raw packet and collapse the 2 payload bytes.
     *
     * @param data Raw packet data
     * @param count Number of bytes in data
     * @return Collapsed payload
     */
    protected byte[] RemoveIDByteFromTraceData(byte[] data, int count) {

        int k;
        k = count;

        byte[] newBuffer = new byte[(k*2)/3];

        int f  = 1;   // field offset
        int t  = 0;   // target offset

        // while within the block of k bytes, increment along f bytes
        while (f < k) {
            
                System.arraycopy(data, f, newBuffer, t, 2);
                f += 3;
                t += 2;
        }

        return newBuffer;
    }


    //----------------------------------------------------------------------------------------------
    // ------ DEBUG  ROUTINES  -------

    protected void DEBUG_WriteToFile(byte[] data, int offset, int count) {
        try {
            String dName = "c:\\Temp4\\p32dump.txt";
            RandomAccessFile fh = new RandomAccessFile(dName, "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.write(data, offset, count);
            fh.close();
        } catch (Exception ex) {
        }
    }


    protected void DEBUG_WriteIntToFile(int value) {
        try {
            String dName = "c:\\Temp4\\p32dump.txt";
            RandomAccessFile fh = new RandomAccessFile(dName, "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.writeInt(value);
            fh.close();
        } catch (Exception ex) {
        }
    }


    protected void DEBUG_WriteNoteToFile(int noteSelect) {
        try {
            String dName = "c:\\Temp4\\p32dump.txt";
            RandomAccessFile fh = new RandomAccessFile(dName, "rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            switch (noteSelect) {
                case 1:
                    fh.writeChars("RAW");
                    break;
                case 2:
                    fh.writeChars("NOTAG");
                    break;
                case 3:
                    fh.writeChars("OVER");
                    break;
                case 4:
                    fh.writeChars("RSIZE");
                    break;
                case 5:
                    fh.writeChars("ITEM");
                    break;
                default:
                    fh.writeChars("BUSY");
                    break; 

            }
            fh.close();
        } catch (Exception ex) {
        }
    }
}
