/*
 * Polls the provider's USB access for remote changes until cancelled or interrupted. It passes any
 * state starting with "a" or "r" to the provider's tool list update, waiting a second first for
 * "a". Another thread calls cancel() to stop it.
 */
package com.microchip.mplab.comm;

public class MPLABCommMUSBRemoteMonitor implements Runnable {

    private MPLABCommMUSBRemoteServiceProvider cServiceProvider;
    private volatile boolean cCancel;
    
    public MPLABCommMUSBRemoteMonitor(
        final MPLABCommMUSBRemoteServiceProvider pServiceProvider) {
        cServiceProvider = pServiceProvider;
        cCancel = false;
    }

    public void run() {
        // cCancel is only checked between polls, so a slow checkForRemoteChanges delays the stop.
        while (!cCancel) 
            try {
                final String state = cServiceProvider.getUSBAccess().
                                checkForRemoteChanges();
                // Other states are ignored. A null state throws here and goes through the logging
                // branch.
                if (state.startsWith("a")  ||  state.startsWith("r")) {
                    //---------------------- take a quick breather first
                    if (state.startsWith("a")) 
                        Thread.sleep(1000);
                    cServiceProvider.UpdateToolList(state);
                }
            } catch (final InterruptedException e) {
                // Restores the interrupt flag for the thread's owner, then leaves the loop rather
                // than polling again.
                Thread.currentThread().interrupt();
                break;
            } catch (final Exception e) {
                // Failures are logged and the loop polls again after a second.
                MPLABCommException.LogInformation(
                        "MonitorRun: checkForRemoteChanges failure: " + 
                        e.toString());
                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
    }

    public void cancel() {
    	// Volatile, so a cancel from another thread is seen by the loop.
    	cCancel = true;
    }

}
