/*
 * Records a named constraint of a given type with an ordered list of name/value variable pairs,
 * and filters those pairs by variable name, optionally only when the constraint's own type
 * matches.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A common implementation of a constraint element.
 */

public class Constraint {
    public static final String CONSTRAINT_CONFIGURATION_BIT = "configBit";

    /**
     * Values for the type field; getVariableList(name, type) compares the type against its
     * argument ignoring case.
     */
    public static final String TYPE_LOCK = "lock";
    public static final String TYPE_ALTERNATE = "alt";

    private String name;
    private String type;
    private List<Pair<String, String>> variableList;

    public Constraint(final String name, final String type) {
        this.name = name;
        this.type = type;
        this.variableList = new ArrayList<Pair<String, String>>();
    }

    public void addVariable(final String name, final String value) {
        this.variableList.add(new Pair<String, String>(name, value));
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<Pair<String, String>> getVariableList() {
        return variableList;
    }

    /**
     * Returns an empty list unless this constraint's type equals the given type ignoring case;
     * otherwise the pairs whose getValue1 equals variableName ignoring case, so type "LOCK" still
     * matches a constraint built with "lock".
     */
    public List<Pair<String, String>> getVariableList(final String variableName,
            final String type) {
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        if (this.type.equalsIgnoreCase(type)) {
            for (Pair<String, String> variable : variableList) {
                if (variable.getValue1().equalsIgnoreCase(variableName)) {
                    list.add(variable);
                }
            }
        }
        return list;
    }

    /**
     * Same name filter without the type check; the result is a new list, so changing it does not
     * change the constraint.
     */
    public List<Pair<String, String>> getVariableList(final String variableName) {
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        for (Pair<String, String> variable : variableList) {
            if (variable.getValue1().equalsIgnoreCase(variableName)) {
                list.add(variable);
            }
        }
        return list;
    }

    /**
     * Empties the variable list and nulls name and type, so getName and getType return null
     * afterwards.
     */
    public void cleanUp() {
        if (variableList != null) {
            variableList.clear();
        }
        this.name = null;
        this.type = null;
    }
}
