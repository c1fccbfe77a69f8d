/*
 * Polls the service provider's J-Link access object for bus changes and hands each real change to
 * the provider's tool list update. start schedules run on a one-thread executor, first after 2000
 * ms and then every 500 ms. cancel stops the task and shuts that executor down. The executor is
 * created once in the constructor, so a start after cancel is rejected and surfaces as the
 * rethrown exception.
 */
package com.microchip.mplab.libs.seggerutils;

import com.microchip.mplab.comm.MPLABCommException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SeggerCommMonitor implements Runnable {

    private final ScheduledExecutorService updateExecutor;
    private final SeggerCommServiceProvider cServiceProvider;
    private final int intervalMs = 500;
    private final int delayAfterStart = 2000; // 2 seconds
    private ScheduledFuture scheduledTimer;

    public SeggerCommMonitor(SeggerCommServiceProvider serviceProvider) {
        super();
        cServiceProvider = serviceProvider;
        MPLABCommException.LogFiner("MPLABCommSeggerCommMonitor created");
        updateExecutor = Executors.newScheduledThreadPool(1);
    }

    public void start() {
        try {
            // Any scheduling failure is logged and rethrown as MONITOR_THREAD_FAILURE.
            scheduledTimer = updateExecutor.scheduleAtFixedRate(this, delayAfterStart, intervalMs, TimeUnit.MILLISECONDS);
            MPLABCommException.LogInfo("SeggerCommMonitor thread started");
        } catch (IllegalThreadStateException ex) {
            MPLABCommException.LogFatalWarning("SeggerCommMonitor IllegalThreadStateException");
            throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_THREAD_FAILURE, ex);
        } catch (Exception ex) {
            MPLABCommException.LogFatalWarning("SeggerCommMonitor thread exception:" + ex);
            throw new MPLABCommException(MPLABCommException.ErrorType.MONITOR_THREAD_FAILURE, ex);
        }
    }

    @Override
    public void run() {
        String line;
        try {
            line = cServiceProvider.cJLinkAccess.SJL_GetBusChange();
            // A null reply, or one starting with "none", means nothing changed. Any other reply
            // goes to the synchronized UpdateToolList(String), which rescans the device list.
            if ((line != null) && (!line.startsWith("none"))) {
                cServiceProvider.UpdateToolList(line);
            }
        } catch (Exception ex) {
            MPLABCommException.LogFatalWarning("SeggerCommMonitor run exception:" + ex);
        }
    }

    public void cancel() {
        if (scheduledTimer != null) {
            // cancel(true) interrupts a poll that is in progress; shutdownNow then ends the worker
            // thread.
            scheduledTimer.cancel(true);
            updateExecutor.shutdownNow();
        }
    }
}
