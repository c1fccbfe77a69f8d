/*
 * Applies an IPredicate to collections: removes or keeps matching items in place, copies matches
 * into a new list, or finds the first matching index.
 */
package com.microchip.mplab.mdbcore.program.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Predicates {

    private Predicates() {
    }

    
    public static void remove(Collection coll, IPredicate pred) {
        // Removes through the iterator, so the collection's iterator must support remove.
        for (Iterator iter = coll.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (pred.Compare(item)) {
                iter.remove();
            }
        }
    }


    public static void retain(Collection coll, IPredicate pred) {
        for (Iterator iter = coll.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (!pred.Compare(item)) {
                iter.remove();
            }
        }
    }


    /**
     * Leaves the source unchanged; matches keep their iteration order.
     */
    public static List collect(Collection<?> coll, IPredicate pred) {
        List list = new ArrayList();
        for (Iterator<?> iter = coll.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (pred.Compare(item)) {
                list.add(item);
            }
        }
        return list;
    }
    
    public static int find(ArrayList list, IPredicate pred) {
        for (int i=0; i < list.size(); i++) {
            Object item = list.get(i);
            if (pred.Compare(item)) {
                return i;
            }
        }
        // -1 means no item matched, including for an empty list.
        return -1;
    }    

}
