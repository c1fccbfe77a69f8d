// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.Protocol), which is not on Maven Central:
// the process-wide event queue, logger, peer table and channel-open listeners the atbackend code uses.
// No transport comes with it, so no channel ever opens and open listeners are never called.
package org.eclipse.tcf.protocol;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.tcf.services.ILocator;

public final class Protocol {

    /** Told of each channel once it is open. */
    public interface ChannelOpenListener {
        void onChannelOpen(IChannel channel);
    }

    private static IEventQueue eventQueue;
    private static ILogger logger;
    private static final List<ChannelOpenListener> openListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, IPeer> peers = new ConcurrentHashMap<>();
    private static final ILocator locator = new ILocator() {
        @Override
        public Map<String, IPeer> getPeers() {
            return peers;
        }
    };

    private Protocol() {
    }

    public static synchronized void setEventQueue(IEventQueue queue) {
        eventQueue = queue;
    }

    public static synchronized IEventQueue getEventQueue() {
        return eventQueue;
    }

    public static synchronized void setLogger(ILogger l) {
        logger = l;
    }

    /** Reports msg and x to the logger set by setLogger, else to standard error. */
    public static void log(String msg, Throwable x) {
        ILogger l;
        synchronized (Protocol.class) {
            l = logger;
        }
        if (l != null) {
            l.log(msg, x);
        } else {
            System.err.println(msg);
            if (x != null) {
                x.printStackTrace();
            }
        }
    }

    /** Queues r on the event queue; there must be one (setEventQueue). */
    public static void invokeLater(Runnable r) {
        IEventQueue q = getEventQueue();
        if (q == null) {
            throw new IllegalStateException("TCF event queue is not set");
        }
        q.invokeLater(r);
    }

    /**
     * Runs r on the dispatch thread and returns when it is done: at once when already on that
     * thread, else by queueing it and waiting.
     */
    public static void invokeAndWait(final Runnable r) {
        IEventQueue q = getEventQueue();
        if (q == null) {
            throw new IllegalStateException("TCF event queue is not set");
        }
        if (q.isDispatchThread()) {
            r.run();
            return;
        }
        final boolean[] done = new boolean[1];
        q.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The table of known peers. */
    public static ILocator getLocator() {
        return locator;
    }

    public static void addChannelOpenListener(ChannelOpenListener listener) {
        if (!openListeners.contains(listener)) {
            openListeners.add(listener);
        }
    }

    public static void removeChannelOpenListener(ChannelOpenListener listener) {
        openListeners.remove(listener);
    }
}
