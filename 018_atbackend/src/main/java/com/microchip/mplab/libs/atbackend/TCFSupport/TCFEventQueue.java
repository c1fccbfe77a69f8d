/*
 * Runs posted Runnables one at a time, in the order they were posted, on a single daemon thread
 * that serves as the TCF dispatch thread. invokeLater appends under the object lock and wakes the
 * thread when it is idle. shutdown stops new posts, lets the thread drain what is already queued,
 * and then joins it.
 */
package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.ArrayList;

import org.eclipse.tcf.protocol.IEventQueue;
import org.eclipse.tcf.protocol.Protocol;

public final class TCFEventQueue implements IEventQueue, Runnable {
    private final ArrayList<Runnable> queue = new ArrayList<>();
    private final Thread thread;
    private final ThreadGroup tgroup;
    private boolean waiting;
    private boolean shutdown;
    private int job_cnt = 0;

    public TCFEventQueue() {
        tgroup = new ThreadGroup("TCFQueue");
        thread = new Thread(tgroup, this);
        thread.setDaemon(true);
        thread.setName("TCF Event Dispatcher");
    }

    /**
     * start() must be called after TCFEventQueue is created.
     */
    public void start() {
        thread.start();
    }

    public void shutdown() {
        try {
            synchronized (this) {
                shutdown = true;
                if (waiting) {
                    waiting = false;
                    notifyAll();
                }
            }
            thread.join();
        } catch (Throwable e) {
            Protocol.log("Failed to shutdown TCF event dispatch thread", e);
        }
    }

    public void run() {
        for (;;) {
            try {
                Runnable r = null;
                synchronized (this) {
                    while (queue.isEmpty()) {
                        // Shutdown is checked only when the queue is empty, so jobs posted earlier
                        // still run first.
                        if (shutdown) return;
                        waiting = true;
                        wait();
                    }
                    r = queue.remove(0);
                }
                // The job runs outside the lock so it can post further work; a job that throws is
                // logged and the loop goes on.
                r.run();
            }
            catch (Throwable x) {
                Protocol.log("Unhandled exception in TCF event dispatch", x);
            }
        }
    }

    public synchronized void invokeLater(Runnable r) {
        assert r != null;
        if (shutdown) throw new IllegalStateException("TCF event dispatcher has shut down");
        queue.add(r);
        if (waiting) {
            waiting = false;
            notifyAll();
        }
    }

    public boolean isDispatchThread() {
        return Thread.currentThread() == thread;
    }

    public synchronized int getCongestion() {
        job_cnt = tgroup.activeCount();
        // Both counts are scaled as n/10 - 100, and the larger one, capped at 100, is returned:
        // one thread and 1500 queued jobs give max(-100, 50) = 50.
        int l0 = job_cnt / 10 - 100;
        int l1 = queue.size() / 10 - 100;
        if (l1 > l0)
            l0 = l1;
        if (l0 > 100)
            l0 = 100;
        return l0;
    }
}
