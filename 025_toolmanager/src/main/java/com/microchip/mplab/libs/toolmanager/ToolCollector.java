package com.microchip.mplab.libs.toolmanager;

/**
 * Pairs a collector with the rule for when it is notified; both fields are public and set once by
 * the constructor.
 */
class ToolCollector {
    // cWhen indicates for which type of event the listener wants to be notified.
    // It is either ToolManagerConstants.TM_COLLECT_ALWAYS or ToolManagerConstants.TM_COLLECT_ON_NEW_SERIAL_NUMBER
    public int cWhen = ToolManagerConstants.TM_COLLECT_ALWAYS;
    
    public ToolDetailsCollectorInterface cCollector = null;
    
    /**
     * The when value is stored unchecked, so any int passes; only the two TM_COLLECT constants
     * have a defined meaning.
     */
    public ToolCollector(ToolDetailsCollectorInterface the_Collector, int when) {
        cCollector = the_Collector;
        cWhen = when;
    }
    
    
}
