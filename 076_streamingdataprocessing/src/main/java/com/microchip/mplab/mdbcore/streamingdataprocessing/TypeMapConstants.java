package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that maps type constants to the type and size the constants
 * correspond to.
 */
public class TypeMapConstants {

    /**
     * Keys are boxed Integers, so any int, negative ones included, can be a key.
     */
    private Map<Integer, ItemTypeSet> cTypeMap = new HashMap<Integer, ItemTypeSet>();

    /**
     * Add an entry to the internal map of data maps (access is by key).  If
     * the entry for a given key already exists, it is not updated or replaced.
     *
     * @param key The name of the data type (typically a constant)
     * @param size The size (in bytes) of the entry
     * @param type The data type (typically a constant)
     */
    public void addEntry(int key, int size, int type) {
        // only add new entry
        if (!cTypeMap.containsKey(key)) {
            // Only the first entry for a key is kept; later adds with the same key are silently
            // ignored, so a wrong first entry cannot be replaced.
            cTypeMap.put(key, new ItemTypeSet(size, type));
        }
    }

    /**
     * Retrieve the data size for this class entity.
     *
     * @param key The name of the data type (typically a constant)
     * @return The size (in bytes) for this type - or -1 if unknown.
     */
    public int getSize(int key) {
        // -1 means an unknown key; a caller that uses it as a byte count must check for it first.
        int retval = -1;

        if (cTypeMap.containsKey(key)) {
            retval = cTypeMap.get(key).cSize;
        }

        return retval;
    }

    /**
     * Retrieve the actual type specifier for this data type.
     * @param key The name of the data type (typically a constant)
     * @return The type for this entry - or -1 if unknown.
     */
    public int getType(int key) {
        // -1 means an unknown key, as in getSize.
        int retval = -1;

        if (cTypeMap.containsKey(key)) {
            retval = cTypeMap.get(key).cType;
        }

        return retval;
    }
}
