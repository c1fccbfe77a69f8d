/*
 * Maps each command class except unknown to the one-line description that help shows. The keys are
 * the enum constants' names, kept in the order the constructor puts them, and lookups ignore case.
 */
package com.microchip.mplab.mdb.debugapi;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The command classes shown by "help": class name to a one-line description.
 */
public class GDBCommandClassyMap {

    /**
     * Insertion order is kept, so getClassNameList lists the classes in the constructor's order,
     * which is alphabetical here.
     */
    private final Map<String, String> descriptions = new LinkedHashMap<>();

    public GDBCommandClassyMap() {
        put(GDBMICommand.ECommandClass.breakpoints, "Making program stop at certain points");
        put(GDBMICommand.ECommandClass.data, "Examining and changing data and memory");
        put(GDBMICommand.ECommandClass.deviceAndTool, "Selecting the device and the debug tool");
        put(GDBMICommand.ECommandClass.others, "Other commands");
        put(GDBMICommand.ECommandClass.programming, "Programming the device");
        put(GDBMICommand.ECommandClass.running, "Running the program");
        put(GDBMICommand.ECommandClass.stack, "Examining the stack");
    }

    private void put(GDBMICommand.ECommandClass commandClass, String description) {
        descriptions.put(commandClass.name(), description);
    }

    public LinkedList<String> getClassNameList() {
        // A new list each call, so a caller may change it without touching the map.
        return new LinkedList<>(descriptions.keySet());
    }

    /** The description of the class, or null for a name that is no class. */
    public String findCliClassDescription(String cliClassName) {
        // A linear scan rather than get, because the typed name may differ in case; for example,
        // "Data" matches the key "data".
        for (Map.Entry<String, String> e : descriptions.entrySet()) {
            if (e.getKey().equalsIgnoreCase(cliClassName)) {
                return e.getValue();
            }
        }
        return null;
    }
}
