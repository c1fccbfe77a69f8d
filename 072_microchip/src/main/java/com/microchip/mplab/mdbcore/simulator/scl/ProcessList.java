package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class contains a list of processes.
 * 
 */
public class ProcessList implements Iterable<Process>
{

    /**
     * Keeps insertion order and allows the same Process twice; remove() takes out only the first
     * match.
     */
    protected ArrayList<Process> list = new ArrayList<Process>();

    /**
     * Adds the specified element to the end of the array
     * 
     * @param process - the Process to add
     */
    public void add(Process process)
    {
        list.add(process);
    }

    /**
     * All of the elements from the specified collection are added to the end of the list in the
     * order returned by the iterator.
     * 
     * @param processList - the ProcessList that is being added onto.
     */
    public void addAll(ProcessList processList)
    {
        // Shares the Process objects with the other list rather than copying them.
        list.addAll(processList.list);
    }

    /**
     * Deletes all elements in the ArrayList.
     */
    public void clear()
    {
        list.clear();
    }

    /**
     * 
     * @param index - the index of the Process to retrieve
     * @return process - the desired Process
     */
    public Process get(int index)
    {
        return list.get(index);
    }

    /**
     * Verifies if the list is empty.
     * 
     * @return true if the ArrayList is empty
     */
    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    /**
     * 
     * @param process - the Process to remove
     */
    public void remove(Process process)
    {
        // Matches by equals, which is object identity unless Process overrides it.
        list.remove(process);
    }

    /**
     * 
     * Removes from List all of the elements that are contained in the specified collection (if those
     * elements exist in List).
     * @param processList - ProcessList containing the Processes to remove
     * 
     */
    public void removeAll(ProcessList processList)
    {
        // Removes every occurrence of each listed process, not just the first.
        list.removeAll(processList.list);
    }

    /**
     * 
     * @return list.size() - the size of the list
     */
    public int size()
    {
        return list.size();
    }

    /**
     * 
     * @return iterator
     */
    @Override
    public Iterator<Process> iterator()
    {
        // The iterator is live; removing from this list while iterating throws
        // ConcurrentModificationException.
        return list.iterator();
    }

    /**
     * Moves the specified process from one ProcessList to this ProcessList.
     * 
     * @param process - process in the processList to move
     * @param processList - List process is originally in
     * 
     */
    public void movefrom(Process process, ProcessList processList)
    {
        //remove Process from old list
        processList.remove(process);
        //add Process to this list
        list.add(process);
    }
}
