/*
 * Holds a named pin with an optional list of Constraint objects, which is created on the first
 * addConstraint. Lookups filter by constraint name, and optionally by type, ignoring case. The
 * filtered lookups always build a new list. cleanUp passes down to each constraint before dropping
 * the list and the name.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import java.util.ArrayList;
import java.util.List;

public class PinAlias {

    private String name;
    private List<Constraint> constraintList;

    public PinAlias(String name, List<Constraint> constraintList) {
        this.name = name;
        this.constraintList = constraintList;
    }

    /**
     * Leaves the list null; addConstraint creates it when first needed.
     */
    public PinAlias(String name) {
        this(name, null);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addConstraint(Constraint constraint) {
        if (constraintList == null) {
            constraintList = new ArrayList<>();
        }
        constraintList.add(constraint);
    }

    /**
     * If no constraint has been added yet, this returns a new empty list, so anything added to it
     * is not kept. Otherwise it returns the live internal list.
     */
    public List<Constraint> getConstraintList() {
        if (constraintList == null) {
            return new ArrayList<>();
        }
        return constraintList;
    }

    /**
     * Compares names with equalsIgnoreCase, so "pull" matches "PULL". It returns an empty list,
     * not null, when nothing matches or no list exists.
     */
    public List<Constraint> getConstraintList(String constraintName) {
        List<Constraint> retVal = new ArrayList<>();
        if (constraintList != null && !constraintList.isEmpty()) {
            for (Constraint constraint : constraintList) {
                if (constraint.getName().equalsIgnoreCase(constraintName)) {
                    retVal.add(constraint);
                }
            }
        }
        return retVal;
    }

    /**
     * A constraint is kept only if both its name and its type match, each compared ignoring case.
     */
    public List<Constraint> getConstraintList(String constraintName, String constraintType) {
        List<Constraint> retVal = new ArrayList<>();
        if (constraintList != null && !constraintList.isEmpty()) {
            for (Constraint constraint : constraintList) {
                if (constraint.getName().equalsIgnoreCase(constraintName) &&
                        constraint.getType().equalsIgnoreCase(constraintType)) {
                    retVal.add(constraint);
                }
            }
        }
        return retVal;
    }

    /**
     * Each constraint's own cleanUp runs before the list is cleared and dropped. The name is set
     * to null even when the list was never created.
     */
    public void cleanUp() {
        if (constraintList != null) {
            for (Constraint c : constraintList) {
                c.cleanUp();
            }
            constraintList.clear();
            constraintList = null;
        }
        name = null;
    }

}
