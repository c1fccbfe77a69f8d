/*
 * Provides suppressible-message definitions by passing the pk3.suppressiblemessages.xml resource,
 * resolved within this class's package, to the XML-based provider base.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageProvider;

public class PK3SupressibleMsgProvider extends SuppressibleMessageProvider.XMLImpl {
    public PK3SupressibleMsgProvider() {
        super(PK3SupressibleMsgProvider.class.getResourceAsStream("pk3.suppressiblemessages.xml"));
    }
}
