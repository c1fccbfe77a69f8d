/*
 * Loads the suppressible-message definitions from the PK4Tool.suppressiblemessages.xml resource in
 * this class's package.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageProvider;

public class PK4ToolSuppressibleMsgProvider extends SuppressibleMessageProvider.XMLImpl {

    public PK4ToolSuppressibleMsgProvider() {
        super(PK4ToolSuppressibleMsgProvider.class.getResourceAsStream("PK4Tool.suppressiblemessages.xml"));
    }

}
