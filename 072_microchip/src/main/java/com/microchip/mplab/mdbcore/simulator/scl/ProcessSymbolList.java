package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class contains the list of process symbols found by the parser, in the order they were
 * parsed.
 */
public class ProcessSymbolList implements Iterable<Symbol>
{
    /**
     * Keeps insertion order, which is the parse order.
     */
    protected ArrayList<Symbol> list = new ArrayList<Symbol>();

    /**
     * Adds a process symbol to the end of the list.
     * @param symbol - the process symbol
     */
    public void add(Symbol symbol)
    {
        list.add(symbol);
    }

    /**
     * Removes every process symbol.
     */
    public void clear()
    {
        list.clear();
    }

    /**
     * Returns a snapshot of the list; later changes to this list do not show in it.
     * @return a new list holding the same symbols
     */
    public ArrayList<Symbol> copy()
    {
        return new ArrayList<Symbol>(list);
    }

    public int size()
    {
        return list.size();
    }

    @Override
    public Iterator<Symbol> iterator()
    {
        // This is the list's own iterator, so an add during iteration makes ArrayList throw
        // ConcurrentModificationException. Iterate over copy() when the list may change.
        return list.iterator();
    }
}
