/*
 * Reacts to a change of one option id by passing it to GetTraceOptions, except that picking the
 * power module selection without a power monitor board selected resets the trace selection option
 * to "0" instead.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionBook;

class OptionsModifier extends Option.Modifier
{
    String cIdRef;
    GetTraceOptions cGto;

    public OptionsModifier(OptionBook book, String idref, GetTraceOptions gto)
    {
        super(book, idref);
        cIdRef = idref.substring(0);
        cGto = gto;
    }

    @Override
    public void modify()
    {
        if ( cIdRef.equals("tracecontrol.select.powermodule") )
        {
            if ( !cGto.isPowerMonitorBoardSelected() )
            {
                Option opt = cGto.cOptionMap.get("tracecontrol.select");
                // If the trace selection option is missing, nothing happens and the error flag
                // stays unset.
                if ( opt != null )
                {
                    // The error flag is set before the assignment, so it is already true while the
                    // assignment runs.
                    cGto.cErrorOccurred = true;
                    opt.assign("0");
                }
            }
            else
            {
                cGto.handleOptionModifier(cIdRef, false, false);
            }
        }
        else
        {
            cGto.handleOptionModifier(cIdRef, false, false);
        }
    }
}
