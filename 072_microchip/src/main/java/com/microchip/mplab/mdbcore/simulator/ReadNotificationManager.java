/*
 * Keeps, per address, a list of observers to call when that address is read. addObserver appends
 * to the address's list, notify calls each observer on it in insertion order with a READ event,
 * and removeObserver takes the observer off every address and drops addresses left empty. The temp
 * fields are shared scratch state, so calls must not overlap. An observer must not add or remove
 * observers from inside update, since that changes the list being iterated.
 */
package com.microchip.mplab.mdbcore.simulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ReadNotificationManager {

    public interface ReadObserver {
        public enum ReadEvent{READ};

        public void update(ReadEvent event, long address);
    }

    HashMap<Long, ArrayList<ReadObserver>> observerMap = new HashMap<Long, ArrayList<ReadObserver>>();
    Set<Long> tempKeySet;
    ArrayList<ReadObserver> tempList;
    /**
     * Emptied addresses are collected and removed only after the key-set loop, because removing
     * from the HashMap while iterating its keys would throw ConcurrentModificationException.
     */
    ArrayList<Long> addressesToRemove = new ArrayList<Long>();
    ReadObserver tempReadObserver;

    public ReadNotificationManager() {
    }

    /**
     * An observer added twice for the same address is called twice on each read.
     */
    public void addObserver(ReadObserver observer, long address) {
        tempList = observerMap.get(address);
        if(tempList == null) {
            tempList = new ArrayList<ReadObserver>();
            tempList.add(observer);
            observerMap.put(address, tempList);
        } else {
            tempList.add(observer);
        }
    }

    public void removeObserver(ReadObserver observer) {
        addressesToRemove.clear();
        tempKeySet = observerMap.keySet();
        if(tempKeySet != null) {
            for(Long address : tempKeySet) {
                tempList = observerMap.get(address);
                if(tempList != null && !tempList.isEmpty()) {
                    tempReadObserver = null;
                    for(ReadObserver ro : tempList) {
                        if(ro == observer) {
                            tempReadObserver = ro;
                            break;
                        }
                    }
                    tempList.remove(tempReadObserver);
                    if(tempList.isEmpty()) {
                        addressesToRemove.add(address);
                    }
                }
            }
        }
        if(!addressesToRemove.isEmpty()) {
            for(Long a : addressesToRemove) {
                observerMap.remove(a);
            }
        }
    }

    public void notify(long address) {
        tempList = observerMap.get(address);
        if(tempList != null && !tempList.isEmpty()) {
            for(ReadObserver observer : tempList) {
                observer.update(ReadObserver.ReadEvent.READ, address);
            }
        }
    }
}
