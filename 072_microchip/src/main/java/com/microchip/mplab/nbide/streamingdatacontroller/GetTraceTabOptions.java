package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GetTraceTabOptions implements Option.Provider {
    private StreamingDataController cSDC = null;   
    
    /**
     * properties must be RuntimeProperties, otherwise the cast throws ClassCastException. A
     * session with no controller in its lookup, or no properties (the configuration's stored
     * options are read without a session), leaves cSDC null.
     */
    @Override
    public void setRuntimeProperties(Properties properties) {
        // Ensure we reference the correct session's StreamingDataController
        if (properties != null) {
            cSDC = ((RuntimeProperties)properties).getSession().getLookup().lookup(StreamingDataController.class);
        }
    }

    @Override
    public List<Option> getOptions() {
        // Without a controller an empty list is returned, so no options are shown.
        if (cSDC != null) {
            return(cSDC.getOptions());
        }
        
        return new ArrayList<>();
    }
}
