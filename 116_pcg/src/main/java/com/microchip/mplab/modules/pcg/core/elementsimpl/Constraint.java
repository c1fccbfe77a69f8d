/*
 * Holds a named constraint of a given type together with an ordered list of name/value variable
 * pairs. Variables are appended with addVariable and read back whole or filtered by name,
 * optionally only when the constraint's type matches. cleanUp empties the list and clears name and
 * type.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Constraint {

    public static final String CONSTRAINT_CONFIGURATION_BIT = "configBit";
    /**
     * Type strings that getVariableList(String, String) compares against ignoring case.
     */
    public static final String TYPE_LOCK = "lock";
    public static final String TYPE_ALTERNATE = "alt";
    private String name;
    private String type;
    private List<Pair<String, String>> variableList;

    public Constraint(String name, String type) {
        this.name = name;
        this.type = type;
        variableList = new ArrayList<Pair<String, String>>();
    }

    public void addVariable(String name, String value) {
        variableList.add(new Pair<String, String>(name, value));
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the live list, so adding to it is the same as calling addVariable.
     */
    public List<Pair<String, String>> getVariableList() {
        return variableList;
    }

    /**
     * Both comparisons ignore case and duplicates are kept: with type "lock" and variables (A,1),
     * (a,2), (B,3), a call with ("a", "LOCK") returns (A,1) and (a,2), while any other type
     * returns an empty list.
     */
    public List<Pair<String, String>> getVariableList(String variableName, String type) {
        ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        if (!this.type.equalsIgnoreCase(type)) {
            return list;
        }
        for (Iterator<Pair<String, String>> it = variableList.iterator(); it.hasNext();) {
            Pair<String, String> variable = it.next();
            if (variable.getValue1().equalsIgnoreCase(variableName)) {
                list.add(variable);
            }
        }
        return list;
    }

    /**
     * Same filter on the pair's first value, without the type check; a fresh list is built each
     * call, so changing it leaves the constraint unchanged.
     */
    public List<Pair<String, String>> getVariableList(String variableName) {
        ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        for (Iterator<Pair<String, String>> it = variableList.iterator(); it.hasNext();) {
            Pair<String, String> variable = it.next();
            if (variable.getValue1().equalsIgnoreCase(variableName)) {
                list.add(variable);
            }
        }
        return list;
    }

    public void cleanUp() {
        if (variableList != null) {
            variableList.clear();
        }
        name = null;
        type = null;
    }
}
