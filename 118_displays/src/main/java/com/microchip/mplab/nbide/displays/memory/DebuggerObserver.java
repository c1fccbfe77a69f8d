/*
 * Passes debugger tool events to a table model. Reset and halt update the run state and then the
 * program-counter scroll position. Run updates only the run state.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.util.observers.Observer;

public class DebuggerObserver implements Observer {
    TModelBase m_model;
    public DebuggerObserver(TModelBase model) {
        m_model = model;
    }

    @Override
    public void Update(Object what) {
        // Notifications that are not tool events, and events other than reset, halt or run, change
        // nothing.
        if (what instanceof ToolEvent){
            ToolEvent.EVENTS evt = ((ToolEvent)what).GetEvent();
            if (m_model instanceof TModelBase){
                switch (evt){
                    case RESET: 
                    case HALT:
                        {
                            m_model.updateDebugRunState(evt);
                            m_model.updateScrollPCPosition();
                            }
                         break;
                    case RUN:
                        m_model.updateDebugRunState(evt);
                        break;
                }
            }
        }
    }
}
