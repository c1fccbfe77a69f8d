package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageProvider;

/**
Class implementation for an XML based Suppressible message provider.
 */
public class RISupressibleMsgProvider extends SuppressibleMessageProvider.XMLImpl {

    /**
     * Loads the message definitions from a resource next to this class; the resource must be
     * present, and a missing one reaches the XML base class as null.
     */
    public RISupressibleMsgProvider() {
        super(RISupressibleMsgProvider.class.getResourceAsStream("realice.suppressiblemessages.xml"));
    }
    
}
