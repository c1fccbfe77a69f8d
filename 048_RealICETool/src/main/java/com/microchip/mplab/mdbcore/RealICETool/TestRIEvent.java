/*
 * Exercises an RIEvent on whatever thread runs it: set, reset, set again, then a wait with a time
 * of 10000 and WaitState true. It prints the same text whichever result each call gives.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;

public class TestRIEvent implements Runnable{

    public TestRIEvent(RIEvent Event) {
        InternalEvent = Event;
    }
    @Override
    public void run() {
        boolean Val = SetEvent();
        if (Val)
            System.out.print("test");
        else
            System.out.print("test");

        Val = ResetEvent();
        if (Val)
            System.out.print("test");
        else
            System.out.print("test");
        Val = SetEvent();
        if (Val)
            System.out.print("test");
        else
            System.out.print("test");
        Val = WaitForSingleObject(10000, true);
        if (Val)
            System.out.print("test");
        else
            System.out.print("test");
    }
    /**
     * These pass-throughs return the wrapped event's results unchanged.
     */
    public boolean SetEvent()
    {
        return InternalEvent.SetEvent();
    }

    public boolean ResetEvent()
    {
        return InternalEvent.ResetEvent();
    }

    public boolean WaitForSingleObject(long WaitTime, boolean WaitState)
    {
        return InternalEvent.WaitForSingleObject(WaitTime, WaitState);
    }

    RIEvent InternalEvent;
}
