/*
 * Creates StatusRetriever instances and keeps only the latest in a static field, reachable through
 * getStatusRetriever, which returns null before the first create.
 */
package com.microchip.mplab.mdbcore.RI4Tool.operation.status;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

public class StatusRetrieverFactory {
    
    private static StatusRetriever statusRetriever;
    
    private StatusRetrieverFactory() {
        
    }
    
    public static StatusRetriever createStatusRetriever(StatusReceiver receiver, Status statusImpl) {
        statusRetriever = new StatusRetriever(receiver, statusImpl);
        return statusRetriever;
    }
    
    public static StatusRetriever getStatusRetriever() {
        return statusRetriever;
    }
    
}
