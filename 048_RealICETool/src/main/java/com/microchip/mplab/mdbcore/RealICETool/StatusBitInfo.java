package com.microchip.mplab.mdbcore.RealICETool;

/**
 * The StatusBitInfo class stores information associated with Status bits returned
 * from the RealICE during the run command.
 */
public class StatusBitInfo
{
    /**
     * The default constructor
     *
     * @param Bit Status Bit number
     * @param State Trigger state; true or false
     * @param Msg A message string
     * @param Continue True to continue execution, false to stop execution.
     */
    public StatusBitInfo(int Bit, boolean State, String Msg, boolean Continue)
    {
        // Stores the arguments unchanged; Msg may be null and nothing here checks it.
        BitNum = Bit;
        TriggerState = State;
        Message = Msg;
        ContinueOperation = Continue;
    }
    
    ///The status bit number
    public int BitNum;
    /**
     * If the {@link #TriggerState} is true, then the trigger would occur when the
     * specified {@link #BitNum} is set to 1. If false, then the trigger would occur
     * when the status bit is set to 0.
     */
    boolean TriggerState;
    /**
     * Text reported when the trigger condition on BitNum is met.
     */
    String Message;
    /**
     * True lets execution continue after the trigger; false stops it.
     */
    boolean ContinueOperation;
}
