/*
 * Relays debugger tool events to the status toolbar panel: a HALT event makes the panel refresh
 * its run state, and every other event or object is ignored.
 */
package com.microchip.mplab.debugger.mdb.statustoolbar;

import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observer;

public class ObserverDebugger implements Observer{

    StatusToolbarPanel m_Panel;

    public ObserverDebugger(StatusToolbarPanel panel) {
        m_Panel = panel;
    }


    /**
     * Does nothing when the panel is null.
     */
    public void Update(Object what) {
        ToolEvent.EVENTS evt;

        if (what instanceof ToolEvent) {

          evt = ((ToolEvent) what).GetEvent();

          if (m_Panel instanceof StatusToolbarPanel) {
            switch (evt) {
              case HALT:
                m_Panel.updateDebugRunState();
                break;
              default:
                break;
            }
          }
        }
    }
}
