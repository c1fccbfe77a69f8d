/*
 * Holds a pin alias name with an optional list of Constraint objects and looks constraints up by
 * name, and optionally type, ignoring case. The list may stay null until the first addConstraint,
 * and every reader treats null as empty. cleanUp also cleans each contained Constraint, so
 * constraints shared with other owners are emptied for them as well.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager representation of pin alias.
 */

public class PinAlias {
    private String name;
    private List<Constraint> constraintList;

    /**
     * The constraint list is kept as passed; when it is null, addConstraint creates it and the
     * lookups return empty lists.
     */
    public PinAlias(final String name, final List<Constraint> constraintList) {
        this.name = name;
        this.constraintList = constraintList;
    }

    public PinAlias(final String name) {
        this(name, null);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void addConstraint(final Constraint constraint) {
        if (this.constraintList == null) {
            this.constraintList = new ArrayList<Constraint>();
        }
        this.constraintList.add(constraint);
    }

    /**
     * When no list exists yet, the returned empty list is a new one not kept here, so adding to it
     * adds no constraint; otherwise the live list is returned.
     */
    public List<Constraint> getConstraintList() {
        if (this.constraintList == null) {
            return new ArrayList<Constraint>();
        }

        return this.constraintList;
    }

    /**
     * Returns a new list of every constraint whose name matches ignoring case, in list order, so
     * duplicates are all included.
     */
    public List<Constraint> getConstraintList(final String constraintName) {
        List<Constraint> list = new ArrayList<Constraint>();

        if (this.constraintList != null && !this.constraintList.isEmpty()) {
            for (Constraint constraint : constraintList) {
                if (constraint.getName().equalsIgnoreCase(constraintName)) {
                    list.add(constraint);
                }
            }
        }

        return list;
    }

    /**
     * Name and type must both match ignoring case, e.g. name "configBit" with type "LOCK" finds a
     * constraint created as ("CONFIGBIT", "lock").
     */
    public List<Constraint> getConstraintList(final String constraintName,
            final String constraintType) {
        List<Constraint> list = new ArrayList<Constraint>();

        if (this.constraintList != null && !this.constraintList.isEmpty()) {
            for (Constraint constraint : constraintList) {
                if (constraint.getName().equalsIgnoreCase(constraintName)
                        && constraint.getType().equalsIgnoreCase(constraintType)) {
                    list.add(constraint);
                }
            }
        }

        return list;
    }

    /**
     * Afterwards the alias has a null name and no list; a later addConstraint starts a new list.
     */
    public void cleanUp() {
        if (this.constraintList != null) {
            for (Constraint c : this.constraintList) {
                c.cleanUp();
            }

            this.constraintList.clear();
            this.constraintList = null;
        }

        this.name = null;
    }
}
