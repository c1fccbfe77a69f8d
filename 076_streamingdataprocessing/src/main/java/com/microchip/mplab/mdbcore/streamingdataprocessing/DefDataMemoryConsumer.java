/*
 * Writes streamed bytes into file register memory and notifies memory observers with a
 * MEMORY_CHANGED event after each write. receive queues the write on a new thread that first joins
 * the thread started by the previous call, so writes land in call order. isDone reports false
 * until the newest queued write has finished. receiveNoThreading does the same write on the
 * caller's thread. ByteBufferToLong is a separate helper that packs bytes into a long.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.util.observers.Subject;

//********************************************************
//*	The class allows to implement a consumer that can
//* 	be used by streamingdataprocessing module to
//*		send data to File Registers
//********************************************************
public class DefDataMemoryConsumer implements DataConsumerInterface {
    /**
     * Target memory; every write goes to its physical memory.
     */
    private FileRegisters cFileRegisterMemory;
    /**
     * Volatile so that isDone can read it without taking the lock that receive holds.
     */
    private volatile boolean cIsDone;
    /**
     * Thread started by the latest receive call; each new worker joins it, which chains the writes
     * in order.
     */
    private Thread cLastWorker;

    //****************************************************
    //*		Constructor
    //*	-----------
    //*
    //*		frMem:	File Register Memory space
    //****************************************************
    public DefDataMemoryConsumer(FileRegisters frMem) {
        cFileRegisterMemory = frMem;

        cIsDone = true;
    }

    //-----------------------------------------------------
    //*		Receive data from streaming data processing
    //----------------------------------------------------
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // Cleared at once so that isDone is false from the moment a write is queued.
        cIsDone = false;

        // Cloned because the write happens after this method returns and the caller may reuse its
        // array.
        final byte[] mData = data.clone();
        final long mAddress = destination;
        final int mCount = count;
        final Thread mPrevious = cLastWorker;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for the previous write first; if interrupted, it restores the interrupt
                // flag and writes anyway.
                if (mPrevious != null) {
                    try {
                        mPrevious.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // The cast to Subject requires the physical memory to implement it, otherwise the
                // worker throws before notifying.
                cFileRegisterMemory.GetPhysicalMemory().Write(mAddress, mCount, mData);
                ((Subject) cFileRegisterMemory.GetPhysicalMemory()).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));

                // Only the newest worker sets done, so an older worker that finishes while another
                // write is queued leaves it false. receive assigns cLastWorker under this same
                // lock before calling start, so the worker always sees its own assignment.
                synchronized (DefDataMemoryConsumer.this) {
                    if (cLastWorker == Thread.currentThread()) {
                        cIsDone = true;
                    }
                }
            }
        });

        cLastWorker = t;
        t.start();

        return 0;
    }

    /**
     * The connection id is ignored.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        // Writes on the caller's thread straight from the caller's array, without touching cIsDone
        // or the worker chain.
        cFileRegisterMemory.GetPhysicalMemory().Write(destination, count, data);
        ((Subject) cFileRegisterMemory.GetPhysicalMemory()).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));

        return 0;
    }

    /**
     * The connection id is ignored.
     */
    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receiveNoThreading(destination, count, data, originator);
    }

    /**
     * This clone variant and the Object-based variants below it are not supported and return -4.
     */
    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receive(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    //--------------------------------------------------
    //*		It returns the limit type that the consumer is
    //*	able to apply to the data. For very basic functionality
    //* returns null.
    //------------------------------------------------
    @Override
    public Object getLimits() {
        return null;
    }

    //------------------------------------------------------------
    //*		It reports the status of the consumer.
    //------------------------------------------------------------
    @Override
    public boolean isDone() {
        return (cIsDone);
    }

    //------------------------------------------------------------
    //*		Reset is not supported; always returns -4.
    //------------------------------------------------------------
    public int reset() {
        return -4;
    }

    //******************************************************************************************
    //*            ByteBufferToLong sub routine                      									   *
    //******************************************************************************************
    /*
     * buffer - byte array that should be converted into a long
     * index - point from where data is located in byte array
     * length - length of the byte array data
     * bigendian - False: LSB=buffer[index+length-1]
     *						, True: LSB=buffer[index]
     */
    public long ByteBufferToLong(byte[] buffer, int index, int length, boolean bigendian) {
        // With buffer {0x12, 0x34}, index 0 and length 2, the bigendian branch reads from the last
        // byte back and gives 0x3412, while the other branch gives 0x1234; with a length above 8,
        // the earliest bytes read are shifted out of the long.
        long val = 0;
        if (bigendian) {
            for (int i = index + length - 1, k = 0; k < length; k++, i--) {
                val <<= 8;
                val |= (long) buffer[i] & 0xffL;
            }
        } else {
            for (int k = 0; k < length; k++, index++) {
                val <<= 8;
                val |= (long) buffer[index] & 0xffL;
            }
        }
        return val;
    }
}
