package com.microchip.mplab.comm;

public class MPLABCommMUSBRemoteMonitor implements Runnable {

    private MPLABCommMUSBRemoteServiceProvider cServiceProvider;
    private boolean cCancel;
    
    public MPLABCommMUSBRemoteMonitor(
        final MPLABCommMUSBRemoteServiceProvider pServiceProvider) {
        cServiceProvider = pServiceProvider;
        cCancel = false;
    }

    /**
     * Polls with no delay between calls, so the loop's rate depends on how long the remote hotplug
     * call blocks.
     */
    public void run() {
        while (!cCancel) 
            try {
                final String state = cServiceProvider.getUSBAccess().
                                checkForRemoteChanges();
                if (state.startsWith("a")  ||  state.startsWith("r")) {
                    //---------------------- take a quick breather first
                    if (state.startsWith("a")) 
                        Thread.sleep(1000);
                    cServiceProvider.UpdateToolList(state);
                }
            } catch (final Exception e) {
                // Failures are logged and the loop keeps polling; only cancel() ends it.
                MPLABCommException.LogInformation(
                        "MonitorRun: checkForRemoteChanges failure: " + 
                        e.toString());
            }
    }

    public void cancel() {
    	// Not volatile, so a cancel from another thread is not guaranteed to be seen by the loop.
    	cCancel = true;
    }

}
