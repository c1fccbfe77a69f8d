/*
 * Moves USB bus change callbacks off the caller's thread. Each event is queued, and a
 * single-threaded scheduled executor drains the queue, passing each event to the service
 * provider's notifyToolChange in arrival order. The drainPending flag keeps at most one drain task
 * scheduled at a time. The provider is held weakly, so the handler does not keep it alive, and
 * draining stops once the provider is collected.
 */
package com.microchip.mplab.comm;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.openide.util.Lookup;

public class UsbChangeHandler {

    private final Queue<MPLABCommUSBAccessInterface.BusChangeCallback.BusChangeEvent> busChangeQueue = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService busNotifierService = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> busNotifier;
    private final AtomicBoolean drainPending = new AtomicBoolean(false);
    private final WeakReference<MPLABCommUSBServiceProvider> usbSvc;
    private final BusChangeHandler busChangeHandler = new BusChangeHandler();

    public UsbChangeHandler(MPLABCommUSBServiceProvider usbSvc) {
        this.usbSvc = new WeakReference<>(usbSvc);
    }

    /**
     * Hands the single shared BusChangeHandler to the caller, so each bus change reported through
     * it reaches enqueueBusChange.
     */
    public void bindCallback(Consumer<MPLABCommUSBAccessInterface.BusChangeCallback> callback) {
        callback.accept(busChangeHandler);
    }
    
    class BusChangeHandler implements MPLABCommUSBAccessInterface.BusChangeCallback {

        @Override
        public void onBusStateChange(int listHandle, int index, String removed, String added) {
            enqueueBusChange(new MPLABCommUSBAccessInterface.BusChangeCallback.BusChangeEvent(listHandle, index, removed, added));
        }
    }
    

    class DrainBusEvents implements Runnable {

        @Override
        public void run() {
            Thread ct = Thread.currentThread();
            // Executor threads may lack a context class loader; the one from the global Lookup is
            // installed before any notification.
            if (ct.getContextClassLoader() == null) {
                ClassLoader systemClassLoader = Lookup.getDefault().lookup(ClassLoader.class);
                ct.setContextClassLoader(systemClassLoader);
            }
            MPLABCommUSBServiceProvider svc;
            try {
            // Stops when the queue is empty, the provider has been collected or the thread is
            // interrupted; the finally block handles any events left over.
            while ((!busChangeQueue.isEmpty()) && ((svc = usbSvc.get()) != null) && (!Thread.interrupted())) {
                MPLABCommUSBAccessInterface.BusChangeCallback.BusChangeEvent event = busChangeQueue.poll();
                if (event != null) {
                    svc.notifyToolChange( event.getListHandle(), event.getToolIndex(), event.getUpdated() );
                }
            }
            } finally {
            // Clearing before the re-check matters: an event added after the loop ended, while the
            // flag was still set, scheduled no task, so it is picked up here.
            drainPending.set(false);
            if (!busChangeQueue.isEmpty() && (usbSvc.get() != null) && drainPending.compareAndSet(false, true)) {
                busNotifier = busNotifierService.schedule(new DrainBusEvents(), 0, TimeUnit.MILLISECONDS);
            }
            }
        }
    }

    public void enqueueBusChange(MPLABCommUSBAccessInterface.BusChangeCallback.BusChangeEvent busChangeEvent) {
        busChangeQueue.add(busChangeEvent);
        // A new drain task is scheduled only when none is pending. The drain task clears the pending
        // flag and re-checks the queue before it exits, so no event is left without a task.
        if (drainPending.compareAndSet(false, true)) {
            busNotifier = busNotifierService.schedule(new DrainBusEvents(), 0, TimeUnit.MILLISECONDS);
        }
    }
}
