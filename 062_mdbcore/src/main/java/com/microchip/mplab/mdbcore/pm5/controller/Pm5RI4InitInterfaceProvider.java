/*
 * Wraps another RI4InitInterface and builds Pm5-specific providers when asked for the connect,
 * program or programmer-to-go interfaces, while every other interface name and the init call go to
 * the wrapped provider. All three providers share the connection state held by the base class: the
 * service link, serial number, IP address, message output, controller data and service queries.
 * Each request builds a new provider and stores it in a raw field, so the getRaw accessors return
 * the most recently built instance. They return null until the matching interface has been
 * requested at least once.
 */
package com.microchip.mplab.mdbcore.pm5.controller;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pa.controller.PaProgrammerToGoProvider;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;

public class Pm5RI4InitInterfaceProvider extends Pm5ControllerBase implements RI4InitInterface {

    /**
     * Wrapped provider; it answers every interface name not handled here and receives init
     * unchanged.
     */
    RI4InitInterface initProvider;
    protected Pm5RI4ProgramInterfaceProvider rawPgmProvider;
    protected Pm5ProgrammerToGoProvider rawPtgProvider;
    protected Pm5RI4ConnectInterfaceProvider rawConnectProvider;
    
    public Pm5RI4InitInterfaceProvider(RI4InitInterface provider, ServiceCom com,
                                        String sNum, String ipa, MessageOutput msgs,
                                        Pm5ControllerData data, ServiceQueries serviceQueries) {
        super(com, sNum, ipa, msgs, data, serviceQueries);
        initProvider = provider;
    }

    @Override
    public Object GetInterfaceProvider(String InterfaceName) {
        // A switch on a String compares with equals, so a null name throws NullPointerException
        // before any case is tried.
        switch(InterfaceName) {
            case "RI4ConnectInterface":
                return getConnectInterfaceProvider();
            case "RI4ProgramInterface":
                return getProgramInterfaceProvider();
            case "ProgrammerToGo":
                return getProgrammerToGoProvider(InterfaceName);
            default:
                // Unmatched names, such as ones this class does not override, are answered
                // entirely by the wrapped provider.
                return initProvider.GetInterfaceProvider(InterfaceName);
        }
    }
    
    protected RI4ConnectInterface getConnectInterfaceProvider() {        
        // Each call replaces the stored instance, so getRawConnectProvider only reaches the one
        // built last.
        rawConnectProvider = new Pm5RI4ConnectInterfaceProvider(serviceCom, serialNum, ipaddress, messages, cData, sQueries);
        return rawConnectProvider;
    }
    
    protected RI4ProgramInterface getProgramInterfaceProvider() {
        rawPgmProvider = new Pm5RI4ProgramInterfaceProvider(serviceCom, serialNum, ipaddress, messages, cData, sQueries);
        return rawPgmProvider;
    }
    
    protected ProgrammerToGo getProgrammerToGoProvider(String interfaceName) {
        // Tool type pa selects the Pa variant. It fits the Pm5ProgrammerToGoProvider field, so it
        // is a subclass of it.
        if( cData.getToolType().equals(Pm5ToolBase.toolType.pa)) {
            // The wrapped provider's own ProgrammerToGo is fetched under the same name and
            // wrapped. The cast throws ClassCastException if that provider returns some other
            // type.
            rawPtgProvider = new PaProgrammerToGoProvider((ProgrammerToGo) initProvider.GetInterfaceProvider(interfaceName), serviceCom, serialNum, ipaddress, messages, cData, sQueries);
        } else {
            rawPtgProvider = new Pm5ProgrammerToGoProvider((ProgrammerToGo) initProvider.GetInterfaceProvider(interfaceName), serviceCom, serialNum, ipaddress, messages, cData, sQueries);
        }
        return rawPtgProvider;
    }

    /**
     * Initialization is passed through unchanged, so any device and basic info set up happens only
     * in the wrapped provider.
     */
    @Override
    public void init(DeviceInfo DevInfo, BasicInfo BInfo) throws RI4ControllerException {
        //add any add intializations to this
        initProvider.init(DevInfo, BInfo);
    }

    public void setDeviceInfo(DeviceInfo DevInfo) {
    }
    
    /**
     * Null until RI4ProgramInterface has been requested through GetInterfaceProvider. Callers such
     * as code setting the read hex file need that request first.
     */
    public Pm5RI4ProgramInterfaceProvider getRawPmgProvider() {
        return rawPgmProvider;
    }
    
    public Pm5ProgrammerToGoProvider getRawPtgProvider() {
        return rawPtgProvider;
    }
    
    public Pm5RI4ConnectInterfaceProvider getRawConnectProvider() {
        return rawConnectProvider;
    }
}
