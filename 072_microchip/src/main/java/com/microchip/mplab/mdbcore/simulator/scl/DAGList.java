/*
 * Ordered list of DAG nodes backed by an ArrayList; DAG.emitCode and CodeList.emitCode fill it by
 * appending, so each node's kids come before it.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.Iterator;

public class DAGList implements Iterable<DAG> {

    protected ArrayList<DAG> dagList;

    public DAGList() {
        dagList = new ArrayList<>();
    }

    public void add(DAG dag) {
        dagList.add(dag);
    }

    public void addAll(DAGList list) {
        // Appends the other list's nodes in order, keeping duplicates.
        dagList.addAll(list.dagList);
    }

    public DAG get(int i) {
        return dagList.get(i);
    }

    public int indexOf(DAG dag) {
        return dagList.indexOf(dag);
    }

    public int size() {
        return dagList.size();
    }

    @Override
    public Iterator<DAG> iterator() {
        return dagList.iterator();
    }
}
