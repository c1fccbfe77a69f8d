package com.microchip.mplab.mdbcore.RealICETool.utils;

import java.util.TimerTask;

/**
 * Timer task that sets the given event when its time runs out.
 */
public class TimesUpTask extends TimerTask {

    private final RIEvent Event;

    public TimesUpTask(RIEvent Event) {
        this.Event = Event;
    }

    @Override
    public void run() {
        // A null event makes the task do nothing instead of throwing on the timer thread.
        if (Event != null) {
            Event.SetEvent();
        }
    }
}
