package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * Callbacks invoked by a control point handler around steps and before programming software breakpoints.
 */
public interface ControlPointHandlerCallbackInterface
{
    /**
     * The argument is untyped, so the implementer must know what the handler passes and cast it.
     */
    public void BeforeStep(Object o) throws RIExceptions;

    public void AfterStep(Object o) throws RIExceptions;

    /**
     * Asked before software breakpoints are programmed.
     */
    public boolean IsOkToProgramSoftwareBreakpoints() throws RIExceptions;
}
