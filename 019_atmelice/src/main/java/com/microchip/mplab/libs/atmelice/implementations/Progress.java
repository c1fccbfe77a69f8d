/*
 * Tracks at most one active task: start replaces any current task with a fresh counter, and
 * callers tick it as work completes. operationStatus reports the active task's count and total, or
 * an idle status when none is active.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;

import java.util.concurrent.atomic.AtomicReference;

public class Progress {

    private final AtomicReference<Task> activeTask = new AtomicReference<>();

    public Progress() {
    }

    public Task start(int total) {
        activeTask.set(new Task(this, total));
        // Returns whatever get() then holds, which may be a different task if another thread
        // called start in between.
        return activeTask.get();
    }

    public RI4OperationStatusInfo operationStatus() {
        Task task = activeTask.get();
        if (task != null) {
            return task.operationStatus();
        } else {
            return noOperation();
        }
    }

    private RI4OperationStatusInfo noOperation() {
        RI4OperationStatusInfo status = new RI4OperationStatusInfo();
        status.setOperationInProgress(false);
        return status;
    }

    public static class Task {

        private final int total;
        private int tick = 0;
        private final Progress progress;

        private Task(Progress progress, int total) {
            this.progress = progress;
            this.total = total;
        }

        public void tick() {
            tick(1);
        }

        public void tick(int tick) {
            this.tick += tick;
        }

        /**
         * compareAndSet clears the active task only if it is still this one, so finishing a task
         * that start already replaced leaves the newer task in place.
         */
        public void finish() {
            progress.activeTask.compareAndSet(this, null);
        }

        RI4OperationStatusInfo operationStatus() {
            RI4OperationStatusInfo status = new RI4OperationStatusInfo();
            status.setCount(tick);
            status.setTotalCount(total);
            status.setOperationInProgress(true);
            return status;
        }
    }
}
