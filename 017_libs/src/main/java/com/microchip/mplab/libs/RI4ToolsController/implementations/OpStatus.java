/*
 * Holds one shared operation-status record for the process. getStatus lazily creates a single
 * OpStatus under the class lock, and getOperationStatus hands every caller the same mutable info
 * object.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

/**
 * This class holds Operation (get status) information.
 */

public class OpStatus implements Status {

    private static OpStatus status;
    private RI4OperationStatusInfo info;
    
    private OpStatus() {
        info = new RI4OperationStatusInfo();
    }

    private OpStatus(OpStatus op) { }

    @Override
    public RI4OperationStatusInfo getOperationStatus() {        
        return info;
    }
    
    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized OpStatus getStatus() { 
    	if (status == null) { 
    		status = new OpStatus(); 
    	}    		
    	return status; 
    } 
}
