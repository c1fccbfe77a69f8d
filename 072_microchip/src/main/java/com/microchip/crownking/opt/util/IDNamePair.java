package com.microchip.crownking.opt.util;

/**
 * A combo box item: the ID is what gets assigned, the name is what the list shows.
 */
public class IDNamePair
    {
    /**
     * equals isn't overridden, so two pairs match only when they are the same object.
     */
    private final String id;
    private final String name;

    public IDNamePair(String id, String name)
        {
        this.id = id;
        this.name = name;
        }

    public String getID()
        {
        return id;
        }

    @Override
    public String toString()
        {
        return name;
        }
    }
