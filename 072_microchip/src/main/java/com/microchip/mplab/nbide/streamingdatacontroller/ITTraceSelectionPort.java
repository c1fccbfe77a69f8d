/*
 * Supplies the selection list for an enum option by asking the controller for selection set 0.
 */
package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.EnumOption;

import java.util.List;

public class ITTraceSelectionPort implements EnumOption.Selection.Provider {
    StreamingDataController cSDC = null;
    
    public ITTraceSelectionPort(StreamingDataController sdc) {
        cSDC = sdc;
    }

    @Override
    public List<EnumOption.Selection> getSelections() {
        // A provider built without a controller fails here with NullPointerException instead of
        // returning an empty list.
        if (cSDC == null) {
            throw new NullPointerException();
        }
        return cSDC.getSelections(0);
    }

}
