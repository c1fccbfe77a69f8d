/*
 * Callback contract for receivers of ModuleEvent notifications, through the single moduleChanged
 * method.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventListener;

public interface ModuleEventListener extends EventListener {
    void moduleChanged(ModuleEvent evt);
}
