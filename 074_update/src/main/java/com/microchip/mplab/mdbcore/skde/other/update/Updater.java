package com.microchip.mplab.mdbcore.skde.other.update;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.StringWrap;
import com.microchip.mplab.mdbcore.skde.other.commands.Commands;
import com.microchip.mplab.mdbcore.skde.other.commands.SKDEVersion;
import com.microchip.mplab.util.observers.Observer;

import java.util.logging.Level;

/**
 * Checks the firmware version reported by the device and, if it differs from
 * the expected one or the device is running the reflasher, reflashes it. The
 * process goes through the reflasher, jumping to address zero and waiting for
 * the device to come back after each reboot.
 *
 * Updater observes plug/unplug events from Commands and depends on Commands to
 * actually send bytes to the device.
 */
public class Updater implements Observer {

    /**
     * The maximum number of consecutive reflash attempts before giving up
     * reflashing.
     */
    private static final int MAX_REFLASH_RETRIES = 5;
    /**
     * An object containing the expected firmware version in image.
     */
    private SKDEVersion expectedVersion;
    /**
     * An object that contains means of sending bytes to the device.
     */
    private Commands cmd;
    /**
     * A flag to show that connections has been re-established after reboot.
     */
    private boolean backAfterReset = false;
    /**
     * The interval for checking if the device is back after reboot.
     */
    final static int INTERVAL_TO_CHECK_FOR_REBOOT = 500;
    MPLABLogger logger = null;

    /**
     * Constructor.
     *
     * @param expectedVersion the version in image
     * @param cmd a Command object used for sending bytes
     */
    public Updater(SKDEVersion expectedVersion, Commands cmd) {
        this.expectedVersion = expectedVersion;
        this.cmd = cmd;
        logger = MPLABLogger.mplog;
    }

    /**
     * Checks if the firmware is in need of an update.
     *
     * @param needsUpdate, set to true if needs update
     * @param isReflasher, set to true if is reflasher
     *
     * @return true if it talked ok to the skde, false otherwise
     */
    public boolean isUpdateNeeded(BooleanWrap needsUpdate, BooleanWrap isReflasher) {
        boolean ok;
        SKDEVersion currentVersion = new SKDEVersion();

        ok = cmd.getVersion(currentVersion, isReflasher);
        // needsUpdate is left untouched when the device could not be queried.
        if (ok) {
            needsUpdate.set(false);
            // Running the reflasher always needs an update, whatever version it reports, since the
            // product image is not running.
            if (isReflasher.get() || !currentVersion.isEquals(expectedVersion)) {
                needsUpdate.set(true);
            }
        }

        return ok;
    }

    /**
     * Implemented from the Observer interface. Will be called when one of
     * these two things happens:
     *
     * The device has been unplugged. The device has been plugged back in.
     *
     * @param what an MPLABCommEvent.
     */
    @Override
    public synchronized void Update(Object what) {
        logger.log(Level.FINER, "Updater::Update");
        // Any argument that is not an MPLABCommEvent throws ClassCastException; event types other
        // than 0 and 1 leave the flag unchanged.
        MPLABCommEvent event = (MPLABCommEvent) what;
        // 1: plugged in
        if (event.EventType == 1) {
            logger.log(Level.FINER, "Updater::Update: plugged in");
            synchronized (this) {
                logger.log(Level.FINER, "Updater::Update plugged in");
                backAfterReset = true;
            }
        }
        // 0: unplugged
        if (event.EventType == 0) {
            logger.log(Level.FINER, "Updater::Update: unplugged");
            synchronized (this) {
                logger.log(Level.FINER, "Updater::Update unplugged");
                backAfterReset = false;
            }
        }
    }

    /**
     * An exception for use in implementing nested procedures, marking
     * errors.
     */
    private static class UpdateException extends Exception {

        /**
         * Constructor
         *
         * @param s the error message
         */
        UpdateException(String s) {
            super(s);
        }
    }

    /**
     * Sleep for the specified interval.
     *
     * @param millis
     */
    private void Sleep(int millis) {
        try {
            // An interrupt ends only the current interval early; the interrupt status is dropped
            // and polling goes on.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Waits for the connection to be re-established after a reset.
     *
     * @param millis time to wait in milliseconds
     * @return false if wait expired, true otherwise
     */
    public boolean waitUpTo(int millis) {
        boolean done = false; // assume not completed yet
        // Rounds down, so 1200 ms waits for two intervals (1000 ms); anything under one interval
        // still waits once.
        int times = (millis / INTERVAL_TO_CHECK_FOR_REBOOT);
        if (times == 0) {
            times = 1;
        }
        int i;
        for (i = 0; i < times; i++) {
            logger.log(Level.FINER, "waitUpTo, #" + Integer.toString(i));
            Sleep(INTERVAL_TO_CHECK_FOR_REBOOT);
            // backAfterReset is written from Update on the notifying thread, so it is read under
            // the same lock.
            synchronized (this) {
                done = backAfterReset;
            }
            if (done) {
                logger.log(Level.FINER, "waitUpTo done");
                break;
            }
        }
        boolean ok;
        // i equals times only when the loop ran out without seeing backAfterReset set.
        if (i == times) {
            ok = false;
            logger.log(Level.FINER, "waitUpTo timed out");
            // Reports (i + 1) intervals, so with times = 30 the timeout message says 15500 msec
            // although 15000 msec were slept.
            logger.log(Level.FINE, "Updater::waitUpTo: timed out after " + Integer.toString((i + 1) * INTERVAL_TO_CHECK_FOR_REBOOT) + " msec");
        } else {
            ok = true;
            logger.log(Level.FINER, "Updater::waitUpTo: rebooted in " + Integer.toString((i + 1) * INTERVAL_TO_CHECK_FOR_REBOOT) + " msec");
        }
        return ok;
    }

    /**
     * registers this client to listen to commands
     */
    public void listenToCommands() {
        cmd.addObserver(this);
    }

    /**
     * Main update process: if necessary, writes the reflasher and boots into
     * it, then writes the image and boots into it. Retried up to
     * MAX_REFLASH_RETRIES times.
     *
     * @param reflasher firmware image
     * @param reflasherAddress program memory address for reflasher
     * @param image final product address
     * @param imageAddress program memory address for image
     * @param error text describing error
     *
     * @return true if update expected to be ok
     */
    public boolean update(
            byte[] reflasher, int reflasherAddress,
            byte[] image, int imageAddress,
            StringWrap error) {
        boolean ok = false;
        // A null reflasher skips writing it on the first attempt, assuming the device is already
        // in the reflasher.
        boolean sendReflasher = (reflasher != null);
        BooleanWrap amIReflasher = new BooleanWrap();
        SKDEVersion currentVersion = new SKDEVersion();
        // Registers here as well as in listenToCommands, so plug events are seen even if that
        // method was never called.
        cmd.addObserver(this);
        for (int i = 0; i < MAX_REFLASH_RETRIES; i++) {
            try {
                if (sendReflasher) {
                    if (!cmd.writeSKDEProgramMemory(reflasher, reflasherAddress)) {
                        throw new UpdateException("Couldn not write reflasher");
                    }
                    if (!cmd.writeRebootFromImage(false)) {
                        throw new UpdateException("Could not mark EEPROM to boot from reflasher");
                    }
                    // Cleared before the jump so that only a plug-in event arriving after the
                    // reboot can end the wait in waitUpTo; a stale true from the earlier
                    // connection would end it immediately.
                    backAfterReset = false;
                    if (!cmd.jumpTo(0, 50000)) {
                        throw new UpdateException("Could not jump to 0 after writing reflasher");
                    }
                    // Cleared only after the jump succeeds, so a failure before this point resends
                    // the reflasher on the next attempt.
                    sendReflasher = false;
                    logger.log(Level.FINER, "Updater::update: send reboot command to image to enter reflasher");
                    // The result is ignored on purpose in effect: the isOpen check below decides
                    // whether the reboot succeeded, so a timeout alone does not fail the attempt.
                    waitUpTo(15000);
                    if (!cmd.isOpen()) {
                        throw new UpdateException("Could not open connection after writing reflasher");
                    }
                }
                if (!cmd.getVersion(currentVersion, amIReflasher)) {
                    throw new UpdateException("Could not get version from reflasher");
                }
                // If the device did not come up in the reflasher, the next attempt starts again by
                // writing the reflasher, even when none was written on this attempt.
                if (!amIReflasher.get()) {
                    sendReflasher = true;
                    throw new UpdateException("Update firmware is not running");
                }
                if (!cmd.writeSKDEProgramMemory(image, imageAddress)) {
                    throw new UpdateException("Could not write new image");
                }
                if (!cmd.writeRebootFromImage(true)) {
                    throw new UpdateException("Could not mark EEPROM to boot from reflasher");
                }
                // boot into new image
                backAfterReset = false;
                if (!cmd.jumpTo(0, 50000)) {
                    throw new UpdateException("Could not jump to 0 after writing reflasher");
                }
                logger.log(Level.FINER, "Updater::update: send reboot command to reflasher to enter image");
                waitUpTo(15000);
                if (!cmd.isOpen()) {
                    throw new UpdateException("Could not open connection after writing new image");
                }
                if (!cmd.getVersion(currentVersion, amIReflasher)) {
                    throw new UpdateException("Could not get version from new image");
                }
                // A reflasher answering here means the device did not boot into the new image, so
                // the attempt is counted as failed.
                if (amIReflasher.get()) {
                    throw new UpdateException("Should be talking to new image, but reflasher is still there");
                }
                ok = true;
                break; // everything went well
            } catch (UpdateException e) {
                // Only the last failure message is kept; a later success leaves it set, so callers
                // should check the return value first.
                error.set(e.getMessage());
                // Closing drops the connection so the next attempt starts from a fresh state; the
                // one second pause gives the device time before retrying.
                cmd.close();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                continue;
            }
        }

        return ok;
    }
}
