package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The purpose of this DAGForest class is be a group consisting of one
 * or more disjoint DAG objects. They will form the basis of a Code object.
 *
 */
public class DAGForest implements Iterable<DAG> {

    /**
     * Not read by any code here; DAGCountThresholdMet always returns true regardless of it.
     */
    public static final int DAG_COUNT_THRESHOLD = 200;

    public static SCLDataStore sclDataStore = null;

    protected ArrayList<DAG> forest;

    public DAGForest() {
        forest = new ArrayList<>();
    }

    public void add(DAG dag) {
        // Add the specified dag, always to the first element of the ArrayList.
        forest.add(0, dag);
    }

    public DAG get(int d) {
        return forest.get(d);
    }

    /**
     * Returns the live list, so changes made through it affect this forest.
     */
    public ArrayList<DAG> getForest() {
        return forest;
    }

    public void setForest(ArrayList<DAG> newForest) {
        forest = newForest;
    }

    public int size() {
        return forest.size();
    }

    public static void init(SCLDataStore dataStore) {
        sclDataStore = dataStore;
    }

    @Override
    public Iterator<DAG> iterator() {
        return forest.iterator();
    }

    public boolean DAGCountThresholdMet() {
        return true;
    }

    /**
     * Creates the current forest on first use and records it in the data store; init must have set
     * sclDataStore.
     */
    public static void addToCurrentForest(DAG dag) {
        DAGForest currentForest = sclDataStore.getCurrentForest();
        if (currentForest == null) {
            currentForest = new DAGForest();
            sclDataStore.setCurrentForest(currentForest);
        }
        currentForest.add(dag);
    }

}
