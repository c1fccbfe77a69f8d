/*
 * Supplies suppressible-message definitions by passing the XML resource
 * cc.suppressiblemessages.xml, resolved relative to this class's package, to the XMLImpl base.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageProvider;

public class CCSupressibleMessageProvider extends SuppressibleMessageProvider.XMLImpl {

    public CCSupressibleMessageProvider() {
        super(CCSupressibleMessageProvider.class.getResourceAsStream("cc.suppressiblemessages.xml"));
    }

}
