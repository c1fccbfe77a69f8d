package com.microchip.mplab.ipe.ui.device;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches files for changes by polling their modification time; each listener is told the path
 * of its file when the file changes.
 */
public class FileMonitor {

    /**
     * Told when a watched file has changed.
     */
    public interface FileChangeListener {

        void fileChanged(String fileName);
    }

    /**
     * A daemon thread, so watching does not keep the JVM alive. All watches share this one thread,
     * and listeners are called on it rather than on a UI thread.
     */
    private final Timer timer = new Timer("FileMonitor", true);
    private final Map<String, List<Watch>> watches = new HashMap<>();

    private final class Watch extends TimerTask {

        final FileChangeListener listener;
        final String fileName;
        long lastModified;

        Watch(FileChangeListener listener, String fileName) {
            this.listener = listener;
            this.fileName = fileName;
            // The baseline is taken when the watch is added. A missing file reads as 0, so its
            // creation or deletion counts as a change.
            this.lastModified = new File(fileName).lastModified();
        }

        @Override
        public void run() {
            long modified = new File(fileName).lastModified();
            // Any difference counts, including a time that moves backwards.
            if (modified != lastModified) {
                lastModified = modified;
                listener.fileChanged(fileName);
            }
        }
    }

    /**
     * Checks fileName every periodMs milliseconds and calls the listener when its modification
     * time changes.
     */
    public synchronized void addFileChangeListener(FileChangeListener listener, String fileName, long periodMs) {
        if (listener == null || fileName == null) {
            return;
        }
        Watch w = new Watch(listener, fileName);
        // Adding the same listener twice for one file makes two watches, and each one reports.
        watches.computeIfAbsent(fileName, k -> new ArrayList<>()).add(w);
        // periodMs must be above 0, or Timer.schedule throws IllegalArgumentException.
        timer.schedule(w, periodMs, periodMs);
    }

    /**
     * Stops telling the listener about fileName.
     */
    public synchronized void removeFileChangeListener(FileChangeListener listener, String fileName) {
        List<Watch> list = watches.get(fileName);
        if (list == null) {
            return;
        }
        for (Iterator<Watch> it = list.iterator(); it.hasNext();) {
            Watch w = it.next();
            // Compared by identity; every watch of this listener on the file is removed.
            if (w.listener == listener) {
                w.cancel();
                it.remove();
            }
        }
        if (list.isEmpty()) {
            watches.remove(fileName);
        }
    }

    /**
     * Stops all watches.
     */
    public synchronized void removeAllListeners() {
        for (List<Watch> list : watches.values()) {
            for (Watch w : list) {
                w.cancel();
            }
        }
        watches.clear();
        // Drops the cancelled tasks from the timer queue; the timer stays usable for new watches.
        timer.purge();
    }
}
