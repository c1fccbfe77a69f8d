package com.microchip.mplab.mdbcore.pm5.service.utils;

import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pa.service.utilities.PaServiceQueriesProvider;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;

public class ServiceQueriesFactory {

    /**
     * This class should not be instantiated
     */
    private ServiceQueriesFactory() {
    }

    /**
     * Method that returns an object that implements the ServiceQueries interface, depending on the tool type
     *
     * @param serviceCom  ServiceCom object
     * @param data        Pm5 controller data pertaining to the tool type
     * @param messageOutput Outputs all information passed to this method to the relaying interface
     * @return ServiceQueries
     */
    public static ServiceQueries getServiceQueriesProvider(ServiceCom serviceCom, Pm5ControllerData data, MessageOutput messageOutput) {
        // The pa tool type gets its own provider, and every other type, including any new one,
        // falls through to the Pm5 provider.
        if (data.getToolType().equals(Pm5ToolBase.toolType.pa)) {
            return new PaServiceQueriesProvider(serviceCom, data, messageOutput);
        }
        return new Pm5ServiceQueriesProvider(serviceCom, data, messageOutput);
    }
}
