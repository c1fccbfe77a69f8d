package com.microchip.mplab.debugger.mdb.ui;

/**
 * Container for StopWatch timestamp data.
 */
 class TimeStamps {

       // Name of the C function where the stopwatch is started
       public String cFuntionName      = "";
       // Start address of the code
       public long cStartAddress;
       // End address of the code
       public long cEndAddress;
       // Start and end times
       public double cStartTime;
       /**
        * Start and end times are plain doubles. Their unit is not stated here.
        */
       public double cEndTime;


    public TimeStamps() {

    }
}
