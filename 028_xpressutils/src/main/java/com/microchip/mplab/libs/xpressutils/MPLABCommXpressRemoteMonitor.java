/*
 * Polls the service provider's remote access for hotplug changes on the thread that runs it, until
 * cancelled, interrupted or the user closes the bridge app. Device-added and device-removed states
 * are passed to UpdateToolList, and a user-closed state stops the loop, sets a flag and notifies
 * the provider once.
 */
package com.microchip.mplab.libs.xpressutils;

public class MPLABCommXpressRemoteMonitor implements Runnable{
    
   private MPLABCommXpressRemoteServiceProvider cServiceProvider;
    /**
     * Volatile, so a cancel() call from another thread is seen at the next loop check.
     */
    private volatile boolean cCancel;
	private int no_response=0;
	private boolean bridge_app_closed=false;

    
   private static int WAIT_TIME_FOR_MONITOR_THREAD = 3;
   
   
   public MPLABCommXpressRemoteMonitor(MPLABCommXpressRemoteServiceProvider serviceProvider)
   {
       cServiceProvider=serviceProvider;
        cCancel = false;
        
   }
   @Override
    public void run() {
        System.out.println("Hotplug monitor Thread Name: " + Thread.currentThread().getName());
        while (!cCancel) {
            try {
                String state;
                state = cServiceProvider.getXpressAccess().checkForRemoteChanges();
                if(state.startsWith("a") || state.startsWith("r"))
			{
			// Only additions wait one second before the refresh; removals refresh at once.
			if(state.startsWith("a"))
				Thread.sleep(1000);
				cServiceProvider.UpdateToolList(state);   
                        }
				else if (state.equals("UserClosedBridgeApp")) {
					// Ends polling for good; the flag lets isBridgeAppClosed report the close
					// after the loop exits.
					cCancel = true;
					bridge_app_closed = true;
                System.out.println("Cancelled hotplug monitor thread Name: " + Thread.currentThread().getName());
				cServiceProvider.UpdateToolList(state);   
                }
                else
                {
                // Any other state, including "none" and "NoResponseFromBridgeApp", waits three
                // seconds before polling again.
                no_response=0;
				Thread.sleep(WAIT_TIME_FOR_MONITOR_THREAD*1000);
                }
		
            } catch (InterruptedException e) {
                // Restores the interrupt status for the thread's owner, then leaves the loop.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(WAIT_TIME_FOR_MONITOR_THREAD*1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        }
    }
   /**
    * A loop that is sleeping sees this only after its current wait ends.
    */
   public void cancel() {
       System.out.println("Cancelled hotplug monitor thread Name: " + Thread.currentThread().getName());
        cCancel = true;
    }
   public boolean isBridgeAppClosed() {
        return bridge_app_closed;
    }    
}
