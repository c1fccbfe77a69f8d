/*
 * Polls a Status source on a background java.util.Timer and passes each in-progress status to a
 * StatusReceiver, on the timer's thread. Start cancels any running timer, calls the receiver's
 * start, then schedules a new task. Stop cancels the timer, then calls the receiver's stop. The
 * delay and interval are read only when Start schedules, so setter changes apply from the next
 * Start.
 */
package com.microchip.mplab.mdbcore.RI4Tool.operation.status;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

import java.util.Timer;
import java.util.TimerTask;

public class StatusRetriever {
    
    Status status;
    StatusReceiver statusReceiver;
    int pollingDelay = 200;
    int pollingInterval = 200;
    
    protected Timer OpStatusTimer = new Timer();

    
    public StatusRetriever(StatusReceiver receiver, Status statusImpl) {
        status = statusImpl;
        statusReceiver = receiver;
    }

    public void Start() {
        try {
            OpStatusTimer.cancel();
        } catch (Exception ex) {
        }

        statusReceiver.start();

        // A cancelled Timer cannot schedule again, so each Start creates a new one.
        OpStatusTimer = new Timer();
        OpStatusTimer.scheduleAtFixedRate(new StatusTimerTask(), pollingDelay, pollingInterval);
    }

    public void Stop() {
        try {
            OpStatusTimer.cancel();
        } catch (Exception ex) {
        }

        statusReceiver.stop();
    }

    
    public void setPollingDelay(int millis) {
        pollingDelay = millis;
    }
    
    public void setPollingInterval(int millis) {
        pollingInterval = millis;
    }
    
    class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            RI4OperationStatusInfo s = status.getOperationStatus();
            // Null statuses and finished operations are skipped, so the receiver only sees
            // progress while work runs.
            if (s != null) {
                if (s.isOperationInProgress()) {
                    statusReceiver.updateStatus(s);
                }
            }
        }
    }

}
