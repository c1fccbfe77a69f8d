package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

/**
 * Progress of the operation a tool controller is running: how many units (bytes, rows, ticks) are
 * done out of how many, and whether an operation is in progress at all. The controller's transfer
 * thread updates it while a status poller reads it, so the fields are volatile.
 */
public class RI4OperationStatusInfo {

    private volatile boolean operationInProgress = false;
    /**
     * Each field is volatile on its own, not as a group, so a reader may pair a count from one
     * update with a totalCount from another, and totalCount may still be 0.
     */
    private volatile int count = 0;
    private volatile int totalCount = 0;

    public boolean isOperationInProgress() {
        return operationInProgress;
    }

    public void setOperationInProgress(boolean operationInProgress) {
        this.operationInProgress = operationInProgress;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
