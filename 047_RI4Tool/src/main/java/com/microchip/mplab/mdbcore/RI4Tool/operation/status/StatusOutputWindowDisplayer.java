/*
 * Shows operation progress as a whole-number percentage on a single output line: start opens a new
 * line, each status update rewrites that line, and stop moves the cursor back to the line start.
 */
package com.microchip.mplab.mdbcore.RI4Tool.operation.status;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

public class StatusOutputWindowDisplayer implements StatusReceiver {

    int testCount = 0;
    RIMessagesInterface msgs;
    
    public StatusOutputWindowDisplayer(RIMessagesInterface messages) {
        msgs = messages;
    }
    
    @Override
    public void updateStatus(RI4OperationStatusInfo info) {
        try {
            // Integer percentage, e.g. count 37 of total 200 gives 3700 / 200 = 18. A total of
            // zero throws ArithmeticException, which the empty catch swallows, so no output is
            // written for that update.
            int progress = info.getCount() * 100 / info.getTotalCount();
            msgs.OutputMessageDirect("\b");
            msgs.OutputMessageDirect(String.format("%d%% complete\r", progress));

        }
        catch (Exception ex) {
            
        }
    }

    @Override
    public void start() {
        msgs.OutputMessageDirect("\n");

    }

    @Override
    public void stop() {
        msgs.OutputMessageDirect("\b\r");        
    }
    
}
