/*
 * Callback contract for receivers of ViewerEvent notifications, through the single viewerChanged
 * method.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventListener;

public interface ViewerEventListener extends EventListener {
    public void viewerChanged(ViewerEvent evt);
}
