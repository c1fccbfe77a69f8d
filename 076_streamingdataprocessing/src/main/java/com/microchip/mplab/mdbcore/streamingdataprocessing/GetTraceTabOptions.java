/*
 * Supplies options by delegating to a streaming data mediator that setRuntimeProperties finds in
 * the session's lookup.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GetTraceTabOptions implements Option.Provider
{

    private StreamingDataMediatorInterface cSDM = null;

    @Override
    public void setRuntimeProperties(Properties properties)
    {
        // The cast needs a RuntimeProperties instance; any other Properties object throws
        // ClassCastException here.
        cSDM = ((RuntimeProperties) properties).getSession().getLookup().lookup(StreamingDataMediatorInterface.class);
    }

    @Override
    public List<Option> getOptions()
    {
        List<Option> options;
        if ( cSDM != null )
        {
            options = cSDM.getOptions();
        }
        else
        {
            // An empty list is returned when no mediator was found or setRuntimeProperties has not
            // run yet.
            options = new ArrayList<>();
        }
        return options;
    }
}
