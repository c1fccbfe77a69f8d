/*
 * Init provider that plugs PA-specific connect and program providers into the Pm5 init flow,
 * passing each the same service connection, serial number, address, message output, controller
 * data and service queries.
 */
package com.microchip.mplab.mdbcore.pa.controller;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4InitInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;

/**
 *
 * Handle program and connect interface responsibilities
 */
public class PaRI4InitInterfaceProvider extends Pm5RI4InitInterfaceProvider {
    
    public PaRI4InitInterfaceProvider(RI4InitInterface provider, ServiceCom paCom, String sNum, String ipa, MessageOutput msgs, Pm5ControllerData data, ServiceQueries serviceQueries) {
        super(provider, paCom, sNum, ipa, msgs, data, serviceQueries);
    }

    @Override
    protected RI4ConnectInterface getConnectInterfaceProvider() {
        // Builds a new connect provider on every call; none is cached.
        return new PaRI4ConnectInterfaceProvider(serviceCom, serialNum, ipaddress, messages, cData, sQueries);
    }

    @Override
    protected RI4ProgramInterface getProgramInterfaceProvider() {
        // The program provider is stored in rawPgmProvider as well as returned, so the same
        // instance stays reachable through that field.
        rawPgmProvider = new PaRI4ProgramInterfaceProvider(serviceCom, serialNum, ipaddress, messages, cData, sQueries);
        return rawPgmProvider;
    }    
}
