/*
 * Decodes a stream of ITM trace bytes into events and passes each event to a mediator found
 * through the global lookup. Each receive call joins any bytes left over from a failed decode with
 * the new data, then decodes on a background thread so the caller returns at once. An atomic busy
 * flag lets one decode run at a time and rejects overlapping calls with -11. At first use, and
 * after any rejected call, the next buffer is scanned for a sync pattern of at least five zero
 * bytes followed by 0x80 before decoding begins. A system property turns on dumping each raw
 * buffer to a temporary file.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.swo.Event;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Receives messages from the debugger and forwards them to the mediator.
 */
public class DefSwoTraceConsumer implements ConsumerChainInterface {
    private final SwoEventMediator messageMediator;

    private final Set<DataConsumerInterface> consumers = new HashSet<>();
    private final Map<DataConsumerInterface, Boolean> limits = new HashMap<>();
    /**
     * Bytes not yet decoded when the last decode thread threw; createBuffer puts them ahead of the
     * next data and then empties this.
     */
    private ByteBuffer leftovers = ByteBuffer.allocate(0);
    /**
     * True while a decode thread runs. It is set in receive and cleared in that thread's finally
     * block, or by createBuffer if building the buffer fails.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Starts true so the first buffer is aligned to a sync. It is set again whenever a buffer is
     * dropped, since the stream then has a gap.
     */
    private final AtomicBoolean searchForSync = new AtomicBoolean(true);
    private final boolean saveRawTrace;

    public DefSwoTraceConsumer() {
        // requireNonNull makes construction fail at once if no mediator is registered, rather than
        // on the first event.
        messageMediator = Objects.requireNonNull(Lookup.getDefault().lookup(SwoEventMediator.class));
        saveRawTrace = Boolean.getBoolean("com.microchip.mplab.mdbcore.streamingdataprocessing.DefSwoTraceConsumer.saveRawTrace");
    }

    @Override
    public int receive(long destination, int count, byte[] data, Object originator) {
        if(saveRawTrace) {
            // The raw buffer is saved before the busy check, so buffers that are then dropped are
            // dumped too.
            save(count, data);
        }

        //number of bytes received is not guaranteed to be a multiple of 4 or 16 (an include a header)
        //multiple events may be present in one receive call
        //leftovers from previous receive have to be processed
        if(!busy.compareAndSet(false, true)) {
            //data is dropped while busy, so the next buffer has to search for the sync again
            searchForSync.set(true);
            return -11;
        }

        //start ITM decoding for this buffer
        ByteBuffer buffer = createBuffer(data, count);
        // Read and cleared on the caller's thread, so only one decode takes the sync request; the
        // lambda uses this local copy.
        boolean threadSearchForSync = searchForSync.compareAndSet(true, false);

        //push all events from the parsed recevied data to the subscribers
        new Thread(() -> {
            try {
                if(threadSearchForSync) {
                    int firstSync = seekForSync(buffer);
                    // If no sync is found, decoding starts at the buffer's first byte.
                    if(firstSync >= 0) {
                        buffer.position(firstSync);
                    }
                }
                while(buffer.hasRemaining()) {
                    // Event.create reads from the buffer and advances it; the loop ends once every
                    // byte is consumed.
                    Event event = Event.create(buffer);
                    handle(event);
                }
            } catch (RuntimeException e) {
                //this error should not happen, but in case
                //will save the remaining part of the buffer for another tentative
                
                leftovers = buffer.slice();
                
                // The bytes from the buffer's current position onward were kept in leftovers
                // above, so the next receive decodes them ahead of its new data.
                MDBCommonExceptionTrapLogger.LogException(e, Level.SEVERE);
                
                //TODO: Display a suitable user warning here
                //and allow to exit
            } finally {
                busy.set(false);
            }
        }, "ITM Decoder").start();
        // 0 only means the buffer was accepted; decoding may still be running.
        return 0;
    }

    private ByteBuffer createBuffer(byte[] data, int count) {
        try {
            // Example: 3 leftover bytes and a count of 10 give a 13-byte buffer with the leftovers
            // first. Little-endian order applies to multi-byte reads from it.
            ByteBuffer buffer = ByteBuffer.allocate(leftovers.limit() + count).order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(leftovers);
            leftovers = ByteBuffer.allocate(0);
            buffer.put(data, 0, count);
            // rewind sets the position to 0 so decoding starts at the first leftover byte.
            buffer.rewind();
            return buffer;
        } catch (RuntimeException e) {
            // The exception leaves receive before any thread starts, so without this every later
            // call would return -11.
            busy.set(false); //0-size buffers or heap space problems
            throw e;
        }
    }

    /**
     * Delegate to the mediator who handles SWO messages.
     * @param event
     */
    protected void handle(Event event) {
        messageMediator.handle(event);
    }
    
    public int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }
    
    public int receive(Object data, Object originator) {
        return -4;
    }
    
    public int receiveNoThreading(Object data, Object originator) {
        return -4;
    }
    
    public int receiveClone(Object data, Object originator) {
        return -4;
    }
   
    @Override
    public Object getLimits() {
        return null;
    }

    @Override
    public boolean isDone() {
        // Done means no decode thread is running.
        return !busy.get();
    }

    public int reset() {
        return -4;
    }

    @Override
    public int submitRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        //TODO: Implement
        streamingDataObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        streamingDataObj.setPrimaryConsumer(this);
        return 0;        
    }

    @Override
    public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        //TODO: implement
        return 0;
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
        return 0;
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        // The limits entry is written even when the consumer is already registered, replacing any
        // earlier value.
        limits.put(consumer, useLimits);
        return addConsumer(consumer);
    }

    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // Returns -5 for a consumer that was never added.
        if (!consumers.contains(consumer)) {
            return -5;
        } else {
            consumers.remove(consumer);
            limits.remove(consumer);
            return 0;
        }
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        //TODO implement
        return 0;
    }

    private int seekForSync(ByteBuffer buffer) {
        // The duplicate shares the bytes but has its own position, so the caller's buffer does not
        // move.
        ByteBuffer syncBuffer = buffer.duplicate();
        while(syncBuffer.hasRemaining()) {
            if(isSync(syncBuffer)) {
                MPLABLogger.mplog.finest("Found sync");
                // Six covers five zeros plus 0x80. For a match at position 4 with exactly five
                // zeros, this returns 10, the byte after the 0x80.
                return syncBuffer.position() + 6;
            }
            // isSync restores the position, so the scan moves forward exactly one byte per step.
            syncBuffer.get();
        }
        return -1;
    }

    private boolean isSync(ByteBuffer buffer) {
        int place = buffer.position();
        try {
            //5 00b sync packets expected for ITM
            final int NUMBER_OF_LEADING_0_PACKETS = 5;
            int actual_leading_0 = 0;
            // Stops after reading the first non-zero byte, or at the end of the buffer.
            while(buffer.hasRemaining() && buffer.get() == 0) {
                actual_leading_0++;
            }

            //last read is 0x80 to mark a sync.
            //if we reach end of buffer sync is invalid
            buffer.position(buffer.position() - 1);
            // After the step back, get re-reads the byte that ended the zero run. If the loop
            // stopped at the end, that byte was zero and the test fails.
            return buffer.hasRemaining() && (buffer.get() == (byte) 0x80) && actual_leading_0 >= NUMBER_OF_LEADING_0_PACKETS;
        } catch(BufferUnderflowException e) {
            return false;
        } finally {
            // Restoring the position keeps this check free of side effects for seekForSync.
            buffer.position(place);
        }
    }

    private void save(int count, byte[] data) {
        // The count, busy flag and a random UUID in the name give each dump its own file.
        Path destination = Paths.get(System.getProperty("java.io.tmpdir"),
                "mplab-itm", "itm-" + count + "-" + busy.get() + "-" + UUID.randomUUID().toString() + ".dat");
        destination.getParent().toFile().mkdirs();
        try {
            Files.write(destination, data, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException ex) {
            // A failed write is only printed, and the log line below still reports the path.
            Exceptions.printStackTrace(ex);
        }
        MPLABLogger.mplog.log(Level.INFO, "Wrote SWO to {0}", destination.toString());
    }
}
