package com.microchip.mplab.mdbcore.RI4Tool.dmareads;

import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.HashMap;
import java.util.Map;

/*
 * This class handles satisfying request for DMA reads while the tool is running.
 */
public class DmaReadHandler
{
    /**
     * Poll interval and response wait are both in milliseconds and go straight into the run
     * command.
     */
    int pollInterval = 100;
    int waitForResponseTime = 5000;
    private final Map<Object, DmaReadAction> actionProviders = new HashMap<>();
    /*
     * Sets the object that will provide required reads for an action.
     * \param key a unique key for the action provider, typicall the consumer so you can look up by it.
     * \param provider the provider of actions required to satisfy reads.
     */
    public void setActionProvider(Object key, DmaReadAction provider)
    {
        // Reusing a key replaces the earlier provider.
        actionProviders.put(key, provider);
    }
    /*
     * This clears providers from the handler.
     */
    public void clearProviders()
    {
        actionProviders.clear();
    }
    /*
     * Get a DmaReadAction provider for the given consumer.
     * \param consumer the consumer to lookup the DMA interface by.
     * \returns the action interface for this consumer; null if none exists.
     */
    public DmaReadAction getActionProvider(Object consumer)
    {
        return actionProviders.get(consumer);
    }
    /*
     * Sets the wait time for trying to read memory from the tool in milliseconds.
     * \param millis The desired wait time in milliseconds.
     */
    public void setPollInterval(int millis)
    {
        pollInterval = millis;
    }
    /*
     * Determines if there are reads needed.
     * \returns true if there are outstanding reads to be done, false otherwise.
     */
    public boolean getHasReads()
    {
        // True whenever any provider is registered, even one whose getReads is empty.
        boolean retVal = false;
        if(!actionProviders.isEmpty())
            retVal = true;
        return retVal;
    }
    /*
     * Gets all of the reads that must be filled.
     * \returns a map of addresses and sizes to read.
     */
    public Map<Long, Integer> getReads()
    {
        // Reads are merged by address, so when two providers ask for the same address with
        // different sizes, the size from the provider visited later wins, in HashMap order.
        Map<Long, Integer> reads = new HashMap<>();
        for(Map.Entry<Object, DmaReadAction> entry : actionProviders.entrySet())
        {
            reads.putAll(entry.getValue().getReads());
        }
        return reads;
    }
    /*
     * Gets the runner object associated with this handler.
     */
    public RIRunCommand getRunLoopCommand()
    {
        // A new command is built on each call, so a change to pollInterval applies from the next
        // call on.
        return new RIRunCommand( pollInterval, true, waitForResponseTime, false, true, (short)4 );
    }
    /*
     * Distributes data to its interested handlers.
     * \param reads the addy data pairs that reading resue returned from the tool.
     */
    public void handleDmaReads(Map<Long, byte[]> reads) throws RIExceptions
    {
        for(Map.Entry<Object, DmaReadAction> entry : actionProviders.entrySet())
        {
            // Every provider is handed the full map and picks out its own addresses. An exception
            // from one provider stops the remaining ones.
            entry.getValue().applyReads(reads);
        }
    }
}
