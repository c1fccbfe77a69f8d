/*
 * Takes in streamed data through three families, receive, receiveNoThreading and receiveClone.
 * Each family has a timestamp form, an id plus timestamp form and an untyped Object form, and
 * every one returns an int. The same consumer also reports its limits and whether it is done, and
 * can be reset.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

public interface DataConsumerInterface {
    public int receive(long timestamp, int dataChangeCount, byte [] outData, Object dataObject);
    public int receive(int id, long timestamp, int dataChangeCount, byte [] outData, Object dataObject);
    public int receive(Object outData, Object dataObject);

    public int receiveNoThreading(long timestamp, int dataChangeCount, byte [] outData, Object dataObject);
    public int receiveNoThreading(int id, long timestamp, int dataChangeCount, byte [] outData, Object dataObject);
    public int receiveNoThreading(Object outData, Object dataObject);

    public int receiveClone(long timestamp, int dataChangeCount, byte [] outData, Object dataObject);
    public int receiveClone(int id, long timestamp, int dataChangeCount, byte [] outData, Object dataObject);
    public int receiveClone(Object outData, Object dataObject);

    public Object getLimits();
    public boolean isDone();
    public int reset();
    /**
     * An implementer that does not override this gets a return of 0 and no other effect.
     */
    default int preRun()
    {
        return 0;
    }
}
