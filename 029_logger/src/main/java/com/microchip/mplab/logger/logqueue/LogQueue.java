package com.microchip.mplab.logger.logqueue;

/**
 * Implement classes that can create a string output representation of the 
 * contents of the queue.
 */
public interface LogQueue<T>
{
     /**
      * Add an object to the LogQueue
      * @param info 
      */
     public void addMessage(T info);
     /**
      * Return a String representation of the contents of the LogQueue
      * @return String representation.
      * @throws com.microchip.mplab.logger.logqueue.LogQueueException if the
      * contents of the LogQueue could not be written out
      */
     public String dumpQueue() throws LogQueueException;
     /**
      * Set the size of the LogQueue by limiting the number of entries
      * @param size A non zero integer for the maximum number of entries in the LogQueue.
      */
     public void setQueueSize(int size);
     /**
      * Some objects may need to do cleanup like close file
      */
     public void clear();
}
