/*
 * Checks a starter kit's firmware version against an expected one and, when asked, reprograms it
 * through a reflasher. update writes the reflasher if one is given, marks the kit to boot from it
 * and jumps to address 0, then checks that the reflasher answers, writes the image, marks the kit
 * to boot from the image, jumps again and checks that the image answers. After each jump, waitUpTo
 * polls backAfterReset, which Update sets when a plug-in event arrives from the observed Commands
 * object. This observer must therefore be registered with Commands, which update and
 * listenToCommands both do.
 */
package com.microchip.mplab.mdbcore.skde.other.update;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.StringWrap;
import com.microchip.mplab.mdbcore.skde.other.commands.Commands;
import com.microchip.mplab.mdbcore.skde.other.commands.SKDEVersion;
import com.microchip.mplab.util.observers.Observer;

import java.util.logging.Level;

import org.openide.util.Lookup;

public class Updater implements Observer {
    /**
     * Number of passes update makes through its write-and-verify sequence before it gives up.
     */
    private static final int MAX_REFLASH_RETRIES=5;
    private SKDEVersion expectedVersion;
    private Commands cmd;
    /**
     * Shared between Update, which sets it on plug-in and clears it on unplug, and waitUpTo, which
     * polls it; update clears it before each jump so that only a later plug-in counts as the
     * reboot.
     */
    private boolean backAfterReset = false;
    /**
     * Period between polls in waitUpTo; it also sets how finely the timeout is measured.
     */
    final static int INTERVAL_TO_CHECK_FOR_REBOOT = 500; // in milliseconds
    MPLABLogger logger = null;



    public Updater (SKDEVersion expectedVersion, Commands cmd) {
        this.expectedVersion=expectedVersion;
        this.cmd=cmd;
        logger = (MPLABLogger) MPLABLogger.mplog;

    }


    /**
     * Returns whether the version could be read; needsUpdate is written only then, and becomes
     * true when the reflasher is running or when the version differs in any field, newer or older.
     * The version is shown even on failure, when it may still read 0.0.0.
     */
    public boolean isUpdateNeeded(BooleanWrap needsUpdate, BooleanWrap isReflasher) {
        SKDEVersion currentVersion = new SKDEVersion();

        boolean ok = cmd.getVersion(currentVersion, isReflasher);

        displayVersion("Firmware Version: ",currentVersion);
        if (ok) {
            needsUpdate.set(false);
            if (isReflasher.get() || !currentVersion.isEquals(expectedVersion)) {
                displayVersion("New version found: ",expectedVersion);
                needsUpdate.set(true);
            }
        }

        return ok;
    }



    /**
     * Event type 1 (plugged in) sets backAfterReset and type 0 (unplugged) clears it; other types
     * leave it as is. The argument is cast to MPLABCommEvent, so any other object throws
     * ClassCastException.
     */
    public synchronized void Update(Object what){
        logger.log (Level.FINER, "Updater::Update");
        MPLABCommEvent event = (MPLABCommEvent)what;

        // 1: plugged in
        if (event.EventType == 1) {
            logger.log(Level.FINER, "Updater::Update: plugged in");
                synchronized (this) {
                    logger.log(Level.FINER, "Updater::Update plugged in");
                    backAfterReset = true;
                }
            }
        // 0: unplugged
        if (event.EventType == 0){
            logger.log(Level.FINER, "Updater::Update: unplugged");
                synchronized (this) {
                    logger.log(Level.FINER, "Updater::Update unplugged");
                    backAfterReset = false;
                }
            }
        }

    private static class UpdateException extends Exception {

        UpdateException(String s) {
            super(s);
        }
    }

    /**
     * An interrupt cuts the sleep short and is dropped.
     */
    private void Sleep (int timeInMilli) {
        try {
            Thread.sleep(timeInMilli);
        }
        catch (InterruptedException e) {

        }

    }





    /**
     * Sleeps 500 ms before each check, for maxTime/500 rounds with a minimum of one; 15000 gives
     * 30 rounds and 200 gives 1. Returns true as soon as backAfterReset is seen set, and false if
     * every round passes without it.
     */
    public boolean waitUpTo(int maxTime) {
        boolean done = false;
        int times = maxTime / INTERVAL_TO_CHECK_FOR_REBOOT;
        if (times == 0) times = 1;
        int i;
        for (i = 0; i < times; i++) {
            logger.log(Level.FINER, "waitUpTo, #" + Integer.toString(i));
            Sleep(INTERVAL_TO_CHECK_FOR_REBOOT);
            synchronized (this) {
                done = backAfterReset;
            }
            if (done) {
                logger.log(Level.FINER, "waitUpTo done");
                break;
            }
        }
        boolean ok;
        // i equals times only when the loop ran out without a break; for a reboot seen on the
        // fourth check (i = 3), the log reports 2000 msec.
        if (i == times) {
            ok=false;
            logger.log(Level.FINER, "waitUpTo timed out");
                logger.log(Level.FINE, "Updater::waitUpTo: timed out after " +
                    Integer.toString((i + 1) * INTERVAL_TO_CHECK_FOR_REBOOT) +
                    " msec");

        }
        else {
            ok=true;
            logger.log(Level.FINER, "Updater::waitUpTo: rebooted in " +
                    Integer.toString((i + 1) *
                            INTERVAL_TO_CHECK_FOR_REBOOT) + " msec");
        }
        return ok;
    }

public void listenToCommands() {
    cmd.addObserver(this);
}

    /**
     * Each failure throws UpdateException, which is caught at the bottom of the loop; success
     * breaks out with ok true. error takes each failure's message and is not cleared by a later
     * success. A null reflasher skips straight to checking that the reflasher is running.
     */
    public boolean update (byte[] reflasher, int reflasherAddress, byte[] image, int imageAddress,
                           StringWrap error) {
        boolean ok = false;
        boolean sendReflasher = (reflasher!=null);
        BooleanWrap amIReflasher = new BooleanWrap();
        SKDEVersion currentVersion = new SKDEVersion();
        cmd.addObserver(this);

        int tries = 0;
        while (tries<MAX_REFLASH_RETRIES) {
            try {


                // if reflasher to send -- do it!
                if (sendReflasher) {
                    if (!cmd.writeSKDEProgramMemory(reflasher,
                            reflasherAddress))
                        throw new UpdateException(
                                "Couldn not write reflasher");
                    // mark eeprom to boot from reflasher next time
                    if (!cmd.writeRebootFromImage(false))
                        throw new UpdateException(
                                "Could not mark EEPROM to boot from reflasher");
                    // Cleared before the jump so that a plug-in event from before the reboot is
                    // not taken as the reboot itself.
                    backAfterReset = false;
                    if (!cmd.jumpTo(0, 0xc350))
                        throw new UpdateException(
                                "Could not jump to 0 after writing reflasher");
                    sendReflasher=false;
                    logger.log(Level.FINER, "Updater::update: send reboot command to image to enter reflasher");
                    // The result of waitUpTo is not used; whether the kit came back is judged by
                    // cmd.isOpen() right after.
                    waitUpTo(15000);
                    if (!cmd.isOpen())
                        throw new UpdateException(
                                "Could not open connection after writing reflasher");
                }


                // determine which image is currently running -- we MUST have reflasher running
                if (!cmd.getVersion(currentVersion,amIReflasher))
                    throw new UpdateException(
                            "Could not get version from reflasher");
                // If the image answers instead of the reflasher, the next pass writes the
                // reflasher first.
                if (!amIReflasher.get()) {
                    sendReflasher=true;
                    throw new UpdateException(
                            "Update firmware is not running");
                }


                // write new image
                if (!cmd.writeSKDEProgramMemory(image, imageAddress))
                        throw new UpdateException(
                                "Could not write new image");
                if (!cmd.writeRebootFromImage(true)) //here boot-from eeprom indicator is NOT "reflasher"
                        throw new UpdateException(
                                "Could not mark EEPROM to boot from reflasher");

                backAfterReset = false;
                if (!cmd.jumpTo(0, 0xc350))
                    throw new UpdateException(
                            "Could not jump to 0 after writing reflasher");
                logger.log(Level.FINER, "Updater::update: send reboot command to reflasher to enter image");
                waitUpTo(15000);
                if (!cmd.isOpen())
                    throw new UpdateException(
                            "Could not open connection after writing new image");
                // now the image reconnected
                if (!cmd.getVersion(currentVersion,amIReflasher))
                    throw new UpdateException(
                            "Could not get version from new image");

                // The reflasher still answering means the kit did not boot into the new image, so
                // this pass fails.
                if (amIReflasher.get())
                    throw new UpdateException(
                            "Should be talking to new image, but reflasher is still there");

                // everything is good!
                ok=true;

                break;


            }

            catch (UpdateException e) {
                // Closes the connection and pauses one second before the next pass.
                error.set(e.getMessage());
                cmd.close();
                try {
                    Thread.sleep(1000);
                }
                catch(InterruptedException e1) {
                    }
                tries++;
            }
         }

    return ok;

    }


    /**
     * Formats the version as major.minor.rev, or as nothing when it is null, and posts it with the
     * message to the Starter Kits output found through the default Lookup.
     */
    private void displayVersion( String message,SKDEVersion currentVersion) {
        String curVer = "";
        if (currentVersion != null) {
            curVer = Integer.toString(currentVersion.getMajor()) + "." +
                    Integer.toString(currentVersion.getMinor()) + "." +
                    Integer.toString(currentVersion.getRev());

        }
        MessageMediator messageMediator = null;
        messageMediator = Lookup.getDefault().lookup(MessageMediator.class);



        messageMediator.handleMessage(new Message(message + curVer + "\n",
                "Starter Kits", null, false, false), 2);
    }
}
