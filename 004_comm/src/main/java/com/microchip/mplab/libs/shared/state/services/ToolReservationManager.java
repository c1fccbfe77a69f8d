package com.microchip.mplab.libs.shared.state.services;

import com.microchip.mplab.ipc.spi.ToolReservedByExternalProcess;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.lookup.ServiceProvider;

/**
 * Reserves tools, by serial number, across the processes of this machine, so that two programs
 * never drive the same tool at once. A reservation is an exclusive lock on the file
 * {@code <temp dir>/mplabcomm-reservations/<serial>.lock}; the operating system drops it when the
 * holding process ends, so a crashed process leaves no reservation behind. Within one process a
 * tool may be reserved any number of times; it is released by releaseTool or close.
 */
@ServiceProvider(service = ToolReservationManager.class)
public class ToolReservationManager implements Closeable {

    private static final Logger LOGGER = Logger.getLogger(ToolReservationManager.class.getName());
    /**
     * Only processes with the same java.io.tmpdir see each other's reservations.
     */
    private static final Path DIRECTORY = Paths.get(System.getProperty("java.io.tmpdir"), "mplabcomm-reservations");

    /**
     * Outcome of a reservation.
     */
    public static final class ToolReservationResult {

        private final boolean reserved;
        private final String message;

        ToolReservationResult(boolean reserved, String message) {
            this.reserved = reserved;
            this.message = message;
        }

        public boolean isReserved() {
            return reserved;
        }

        /**
         * @throws ToolReservedByExternalProcess if the tool is held by another process
         */
        public void throwOnError() {
            if (!reserved) {
                throw new ToolReservedByExternalProcess(message);
            }
        }
    }

    /**
     * Keyed by lock file name, so serials that map to one name share a reservation: "A/1" and
     * "A_1" both become "A_1.lock".
     */
    private final Map<String, FileLock> locks = new HashMap<>();

    /**
     * Reserves a tool for this process. A tool without a usable serial number cannot be told
     * apart from others and is not locked.
     *
     * @param serial the tool's serial number
     * @return the outcome
     */
    public synchronized ToolReservationResult reserveTool(String serial) {
        String key = fileName(serial);
        // Already held here: another reservation succeeds without a second lock, and one
        // releaseTool frees it, since reservations are not counted.
        if (key == null || locks.containsKey(key)) {
            return new ToolReservationResult(true, null);
        }
        FileChannel channel = null;
        try {
            Files.createDirectories(DIRECTORY);
            // CREATE keeps an existing file; a file left by an ended process holds no lock and can
            // be taken.
            channel = FileChannel.open(DIRECTORY.resolve(key), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
            // tryLock gives null when another process holds the lock and throws
            // OverlappingFileLockException when this JVM already does.
            FileLock lock = channel.tryLock();
            if (lock == null) {
                // The holder is read before closing, since a closed channel cannot be read.
                String holder = readHolder(channel);
                channel.close();
                return new ToolReservationResult(false, "The tool " + serial + " is in use by another process"
                        + ((holder == null) ? "" : " (process " + holder + ")") + ".");
            }
            // Truncation removes the previous holder's PID; without it, writing "678" over "12345"
            // would leave "67845".
            channel.truncate(0);
            channel.write(ByteBuffer.wrap(Long.toString(ProcessHandle.current().pid()).getBytes(StandardCharsets.US_ASCII)));
            // The channel stays open with the lock, because closing it drops the lock.
            locks.put(key, lock);
            return new ToolReservationResult(true, null);
        } catch (OverlappingFileLockException ex) {
            // held by another manager of this process
            closeQuietly(channel);
            // Granted, but this manager records no lock, so its releaseTool returns false for this
            // tool.
            return new ToolReservationResult(true, null);
        } catch (IOException ex) {
            // no reservation folder: the tool stays usable, without the guard across processes
            LOGGER.log(Level.WARNING, "Tool reservation for " + serial + " not possible: " + ex.getMessage());
            closeQuietly(channel);
            // Any I/O failure counts as reserved, so the tool is not blocked.
            return new ToolReservationResult(true, null);
        }
    }

    /**
     * Gives a tool reserved by this process back.
     *
     * @param serial the tool's serial number
     * @return true if this process held the tool
     */
    public synchronized boolean releaseTool(String serial) {
        String key = fileName(serial);
        // A serial without a lock file name was never locked and gives false.
        FileLock lock = (key == null) ? null : locks.remove(key);
        if (lock == null) {
            return false;
        }
        release(lock);
        return true;
    }

    /**
     * Gives every tool reserved by this process back.
     */
    @Override
    public synchronized void close() throws IOException {
        for (FileLock lock : locks.values()) {
            release(lock);
        }
        // Cleared only after every lock is released, so the manager can reserve again afterwards.
        locks.clear();
    }

    private static void release(FileLock lock) {
        try {
            // A failed release is ignored; closing the channel drops the lock anyway.
            lock.release();
        } catch (IOException ex) {
            // the channel is closed below anyway
        }
        closeQuietly(lock.channel());
    }

    private static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ex) {
                // nothing left to do
            }
        }
    }

    private static String readHolder(FileChannel channel) {
        try {
            ByteBuffer buf = ByteBuffer.allocate(32);
            // 32 bytes hold any decimal PID; a read at offset 0 leaves the channel's position
            // unchanged.
            int n = channel.read(buf, 0);
            return (n > 0) ? new String(buf.array(), 0, n, StandardCharsets.US_ASCII).trim() : null;
        } catch (IOException ex) {
            // locked files cannot be read on some systems
            return null;
        }
    }

    /**
     * @return the lock file name of a serial number, or null if it has none
     */
    private static String fileName(String serial) {
        // Null, blank or "?" counts as no serial number, and such tools are never locked.
        if (serial == null || serial.trim().isEmpty() || serial.trim().equals("?")) {
            return null;
        }
        // Characters other than letters, digits, _ . and - become _, so the name holds no path
        // separator; "A/1" gives "A_1.lock".
        return serial.trim().replaceAll("[^A-Za-z0-9_.-]", "_") + ".lock";
    }
}
