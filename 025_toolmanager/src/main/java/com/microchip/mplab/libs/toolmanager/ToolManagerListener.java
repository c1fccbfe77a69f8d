/*
 * Pairs an Observer with a tool ID, storing null as the ID whenever the given ID is null or empty.
 */
package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.util.observers.Observer;

public class ToolManagerListener{

    public Observer cObserver;	//not a parent class
    public String cUniqueID = null;

    public ToolManagerListener(Observer who, String toolID) {
        this.cObserver = who;
        if (( toolID == null) || toolID.isEmpty()) {
            this.cUniqueID  = null;
        }
		else
		{
            this.cUniqueID = toolID.substring(0);
        }
    }
}
