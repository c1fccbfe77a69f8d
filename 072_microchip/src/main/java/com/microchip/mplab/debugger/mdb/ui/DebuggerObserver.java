package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observer;

/**
 * The purpose of this class is to observe events triggered by mdbdebugger that pcsampling view will need to respond to
 */
    class DebuggerObserver implements Observer
    {
        PCSamplingViewTopComponent cTC;
        /**
         * Holds the view to refresh whenever the debugger reports an event.
         */
        public DebuggerObserver(PCSamplingViewTopComponent tc) {
            cTC = tc;
        }

        @Override
        public void Update(Object what) {
            // Non-ToolEvent notifications are ignored.
            if(what instanceof ToolEvent)
            {
                ToolEvent.EVENTS toolEventState = ((ToolEvent)what).GetEvent();
                switch (toolEventState) {
                    // The table is refreshed only when the target halts; other tool events are
                    // ignored.
                    case HALT:
                        cTC.UpdateTable();
                        break;
                    default:
                        break;
                }

            }
        }
    }
