/*
 * Callback contract for receivers of PCGEvent notifications, through the single pcgSettingChanged
 * method.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventListener;

public interface PCGEventListener extends EventListener {
    public void pcgSettingChanged(PCGEvent evt);
}
