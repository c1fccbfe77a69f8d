package com.microchip.mplab.mdbcore.RealICETool;

/**
 * The RunTimeCommand represents a command that is sent to the RealICE
 * during the run, together with the interval at which it is sent.
 *
 * @see com.microchip.mplab.mdbcore.RealICETool.StatusBitInfo
 */
public class RunTimeCommand
{
    int CommandCode;
    /**
     * Updated by the caller each time the command goes out; compared with WaitInterval to decide
     * when it is due again.
     */
    public long LastSendTime;
    /**
     * Interval to wait between sends, in the same unit as LastSendTime.
     */
    public long WaitInterval;
    boolean WaitForResponse;
    boolean AlwaysRead;

    /**
     * Creates a run time command that has not been sent yet.
     *
     * @param Code Microchip defined command code.
     * @param Interval The WaitInterval
     * @param Response True to wait for a response to the command.
     * @param Read True to always read after sending the command.
     */
    public RunTimeCommand(int Code, long Interval, boolean Response, boolean Read)
    {
        CommandCode = Code;
        WaitInterval = Interval;
        WaitForResponse = Response;
        AlwaysRead = Read;
        // Zero marks the command as never sent, so the first check against WaitInterval finds it
        // due at once.
        LastSendTime = 0;
    }
}
