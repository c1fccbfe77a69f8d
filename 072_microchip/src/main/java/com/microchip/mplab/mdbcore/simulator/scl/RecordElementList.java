package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;

/**
 * This class contains a list of attributes for records.
 *
 */
public class RecordElementList
{
    protected ArrayList<RecordElement> list = new ArrayList<RecordElement>();

    /**
     * Adds an element to the Record.
     * @param element - the element being added.
     */
    public void addElement(RecordElement element)
    {
        // Names are unique ignoring case: adding "Foo" when "FOO" is present is silently ignored.
        if (!elementExists(element))
        {
            list.add(element);
        }
    }

    /**
     * Removes the specified element of the Record.
     * @param element - the element being removed.
     */
    public void removeElement(RecordElement element)
    {
        list.remove(element);
    }

    /**
     * Removes the element at the specified index of the Record.
     * @param index - the index of the element being removed.
     */
    public void removeElement(int index)
    {
        list.remove(index);
    }

    /**
     * Removes an element of the list based on the name.
     * @param name - name of the element to remove
     */
    public void removeElement(String name)
    {
        // The break right after remove keeps the for-each loop from throwing
        // ConcurrentModificationException.
        for (RecordElement re : list)
        {
            if (re.getName().equalsIgnoreCase(name))
            {
                list.remove(re);
                break;
            }
        }
    }

    /**
     * Returns the element at the specified index.
     * 
     * @param index - index of the element
     * @return element - RecordElement at index
     */
    public RecordElement getElement(int index)
    {
        return list.get(index);
    }

    /**
     * Returns an element that match's the name.
     * 
     * @param name - name to search for
     * @return element - RecordElement that matches name
     */
    public RecordElement getElement(String name)
    {
        // Returns null when no name matches, case ignored.
        RecordElement element = null;
        for (RecordElement re : list)
        {
            if (re.getName().equalsIgnoreCase(name))
            {
                element = re;
                break;
            }
        }
        return element;
    }
    
    /**
     * Returns the number of elements in the list.
     * @return number of elements in list
     */
    public int size()
    {
        return list.size();
    }

    /**
     * Checks if an element exists in the Record.
     * @param element - the element being checked for.
     */
    public boolean elementExists(RecordElement element)
    {
        boolean exists = false;
        for (RecordElement re : list)
        {
            // Compares names only; a null name in the list or in the argument would throw here.
            if (re.getName().equalsIgnoreCase(element.getName()))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
