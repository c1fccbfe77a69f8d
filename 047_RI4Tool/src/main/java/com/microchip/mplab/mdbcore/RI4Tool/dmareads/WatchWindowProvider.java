package com.microchip.mplab.mdbcore.RI4Tool.dmareads;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.HashMap;
import java.util.Map;

/*
 * Handles providing Watch Window reads to the DmaReadHandler.
 */
public class WatchWindowProvider implements DmaReadAction
{
    /**
     * Per consumer, the map goes from address to a pair (tag id, byte count).
     */
    Map<DataConsumerInterface, Map<Long, Pair<Integer, Integer>>> consumerAndReadData = new HashMap<>();
    /**
     * Each item in a packet holds a 2-byte tag header and then the data. Only the low byte of the
     * tag is written, and the second byte stays zero.
     */
    final int idTagSize = 2;
    Converters con = new Converters();
    
    /*
     * Adds a new Watch Window read.
     * \param consumer the WW window requesting the read.
     * \param tagId a unique tag that can be used to identify the readw data in the Watch Window.
     * \param address the address of the start of the read.
     * \param size the number of bytes to read.
     */
    public void addWatchWindowRead(DataConsumerInterface consumer, int tagId, long address, int size)
    {
        Map<Long, Pair<Integer, Integer>> entry = consumerAndReadData.get(consumer);
        boolean newEntry = false;
        if(entry == null)
        {
            newEntry = true;
            entry = new HashMap<>();
        }
        // Adding a second read at the same address for the same consumer replaces the earlier tag
        // and size.
        entry.put(address, new Pair(tagId, size));
        if(newEntry)
            consumerAndReadData.put(consumer, entry);
    }
    /*
     * This applies provided reads data to all of the consumers who asked for the data.
     */
    @Override
    public void applyReads(Map<Long, byte[]> reads) throws RIExceptions
    {
        // for each consumer asking for data
        for(Map.Entry<DataConsumerInterface, Map<Long, Pair<Integer, Integer>>> cAndD : consumerAndReadData.entrySet())
        {
            byte[] transmitData = null;
            // set up consumer, consumer update information & read request information
            DataConsumerInterface consumer = cAndD.getKey();
            Map<Long, Pair<Integer, Integer>> consumerReads = cAndD.getValue();
            // for each addressed that the reads are returning addr, data pairs for...
            for(Map.Entry<Long, byte[]> entry : reads.entrySet())
            {
                // get the read data
                byte[] readBuf = entry.getValue();
                // get the consumer data that corresponds to the read address
                Pair<Integer, Integer> consumerData = consumerReads.get(entry.getKey());
                // if the read address corresponds to an actual watch window read...
                if(consumerData != null && consumerData.second == readBuf.length)
                {
                    int index = 0;
                    if(transmitData != null)
                    {
                        index = transmitData.length;
                    }
                    // The buffer grows on every match. For example, two 4-byte reads give 6 + 6 =
                    // 12 bytes laid out as [tag,0,d0..d3,tag,0,d0..d3]. The order follows the
                    // reads map, so it is not fixed.
                    byte[] tempBuf = new byte[index + readBuf.length + idTagSize];
                    if(transmitData != null)
                    {
                        System.arraycopy(transmitData, 0, tempBuf, 0, index);
                    }
                    // add the tag id, the data, then update the data to be transmitted.
                    tempBuf[index] = consumerData.first.byteValue();
                    System.arraycopy(readBuf, 0, tempBuf, index + idTagSize, readBuf.length);
                    transmitData = tempBuf;
                }
            }
            // if we have data for this consumer send it to the update method.
            if(transmitData != null)
            {
                // A consumer with no matching reads gets no call at all during this pass.
                consumer.receive( 0L, transmitData.length, transmitData, null );
            }
        }
    }
    /*
     * \returns returns a map of addresses and data sizes to read.
     */
    @Override
    public Map<Long, Integer> getReads()
    {
        Map<Long, Integer> reads = new HashMap<>();
        for(Map.Entry<DataConsumerInterface, Map<Long, Pair<Integer, Integer>>> entry : consumerAndReadData.entrySet())
        {
            for(Map.Entry<Long, Pair<Integer, Integer>> readInfo : entry.getValue().entrySet())
            {
                // When two consumers ask for the same address, the size from the one visited later
                // is kept.
                reads.put(readInfo.getKey(), readInfo.getValue().second);
            }
        }
        return reads;
    }
}
