package com.microchip.mplab.mdbcore.RI4Tool.dmareads;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;
import java.util.List;

/*
 * A class for passing around DMA read data.
 */
public class DmaReadData
{
    /**
     * The list passed in is kept as-is, so later changes the caller makes to it show up here.
     */
    private final List<Pair<Long, byte[]>> addrData;
    private DataConsumerInterface consumer = null;
    /*
     * Initialization of the object.
     * \param data an ordered list of addr/data pairs used to fulfill the requests.
     */
    public DmaReadData(List<Pair<Long, byte[]>> data)
    {
        addrData = data;
    }
    /*
     * Gets a copy of the contained list of addr/data pairs.
     * \returns a list addr/data pairs.
     */
    public List<Pair<Long, byte[]>> getReads()
    {
        // Returns a shallow copy: the caller may reorder the list freely, but the byte arrays are
        // shared.
        return new ArrayList<>(addrData);
    }
    public void setConsumer(DataConsumerInterface consumer)
    {
        this.consumer = consumer;
    }
    public DataConsumerInterface getConsumer()
    {
        return consumer;
    }
}
