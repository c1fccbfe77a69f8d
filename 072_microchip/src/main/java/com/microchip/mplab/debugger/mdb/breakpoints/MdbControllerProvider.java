/*
 * Supplies the NetBeans debugger UI controller used by a breakpoint customizer panel.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import org.netbeans.spi.debugger.ui.Controller;

public interface MdbControllerProvider {
    
    /**
     *@return The controller.
     */
    public Controller getController();
}
