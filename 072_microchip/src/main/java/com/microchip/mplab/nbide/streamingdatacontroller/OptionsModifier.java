package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionBook;

/**
 * Routes an option change to the controller by its id, with a guard for the power-module source.
 */
class OptionsModifier extends Option.Modifier {


    public OptionsModifier(OptionBook book, String idref, StreamingDataController sdc) {
        super(book, idref);
        // The id is kept for the string comparison in modify.
        cIdRef = idref.substring(0);
        cSdc = sdc;
    }


    // public methods
    @Override
    public void modify() {

        // Choosing the power-module source without the power monitor board resets the trace source
        // to "0" and does not forward the change.
        if (cIdRef.equals("tracecontrol.select.powermodule")) {
            // if the powermonitor board isn't in place, tracesource selector has to be zeroed
            if (cSdc.isPowerMonitorBoardSelected() == false) {
                // get the Tool Tab trace selection panel so that changes can be made to it
                Option opt = cSdc.cOptionMap.get("tracecontrol.select");
                if (opt != null) {
                    // Flags the error before the reassignment, which may itself trigger further
                    // modifiers.
                    cSdc.cErrorOccurred = true;
                    opt.assign("0");
                }
            } else {
                cSdc.handleOptionModifier(cIdRef, false, false);
            }
        } else {
            cSdc.handleOptionModifier(cIdRef, false, false);
        }
    }


    // data
    String cIdRef;
    StreamingDataController cSdc;
}
