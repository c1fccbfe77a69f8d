/*
 * Bounded FIFO queue whose operations all run under one ReentrantLock. Each operation waits up to
 * one minute for the lock through getLock. If the lock is not obtained, add, setMaxSize and clear
 * do nothing, and getEntries returns an empty list.
 */
package com.microchip.mplab.logger.logqueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class SizedQueue<T> {

    public static int defaultSize = 1000;
    
    private LinkedList<T> theQueue = new LinkedList<T>();
    private int maxSize = defaultSize; 

    ReentrantLock lock = new ReentrantLock();
    
    public void  add(T entry){
        if(getLock()){
            try{
                // With maxSize 3 holding [a, b, c], adding d removes a from the head, leaving [b,
                // c, d].
                if( theQueue.size() >= maxSize) // If queue is full, kill the oldest entry
                    theQueue.remove();
                theQueue.add( entry );
            } finally {
                lock.unlock();
            }
        }
    }
    
    public void setMaxSize( int size){
        if(getLock()){
            try{
                maxSize = size;
                // Trims from the tail, so the most recently added entries are the ones dropped.
                while (theQueue.size() > maxSize)
                    theQueue.removeLast();
            } finally {
                lock.unlock();
            }
        }
    }
    
    public void clear(){
        if(getLock()){
            try{
                theQueue.clear();
            } finally {
                lock.unlock();
            }
        }
    }
    
    public List<T> getEntries(){
        ArrayList<T> entries = new ArrayList<T>();
        if(getLock()){
            try{
                // Returns a copy taken under the lock, so callers can iterate it while other
                // threads keep adding.
                return theQueue.stream().collect(Collectors.toList());
            } finally {
                lock.unlock();
            }
        }
        // Reached only when the lock could not be taken.
        return entries;
    }
    
    private boolean getLock(){
        try{
            // Waits at most one minute; a timeout or interrupt returns false, and the caller then
            // skips both its work and the unlock.
            if (!lock.tryLock(1, TimeUnit.MINUTES)){
                return false;
                }
        }  catch( InterruptedException ex){
                Exceptions.printStackTrace(ex);
                return false;
        }
        return true;
    }
}
