/*
 * Forwards target memory events to the IPE notifier for the GUI. A memory content change and a
 * memory model change both raise the same memory-changed notification, and other events or objects
 * are ignored.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.util.observers.Observer;

public class MemoryObserver implements Observer {

   @Override
   public void Update(Object evt) {
      if (evt instanceof MemoryEvent) {
         MemoryEvent event = (MemoryEvent) evt;
         MemoryEvent.EVENTS eventtype = event.EventType();

         if (eventtype == MemoryEvent.EVENTS.MEMORY_CHANGED) {
            IPENotifier.getIPENotifierController().setMemoryChangedNotification(); // for GUI
         }
         if (eventtype == MemoryEvent.EVENTS.MODEL_CHANGED) {
            IPENotifier.getIPENotifierController().setMemoryChangedNotification(); // for GUI
         }
      }
   }
}
