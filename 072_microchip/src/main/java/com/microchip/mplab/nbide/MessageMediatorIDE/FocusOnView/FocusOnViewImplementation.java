/*
 * Brings a window-system component to the front from its unique TopComponent ID. The window
 * manager looks the ID up; a found component is made visible, opened and activated, and a failed
 * lookup is only logged. It is registered under its own class, which is how FocusOnViewListener
 * finds it.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.FocusOnView;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@ServiceProvider(service = FocusOnViewImplementation.class)
public class FocusOnViewImplementation implements FocusOnView {

  @Override
  public void showView(String strTCID) {
    // An empty ID is only logged here; the lookup still runs, and the null check below ends the
    // method.
    if( "".equals(strTCID)){
      MPLABLogger.mplog.log(Level.FINEST,"FocusOnView:unique TCID is empty. Cannot focus on the view");
    }
    TopComponent myComp = new TopComponent();
    myComp = WindowManager.getDefault().findTopComponent(strTCID);
    if ( myComp == null ){
      MPLABLogger.mplog.log(Level.SEVERE,"FocusOnView: Could not find a top component with unique TCID. Cannot focus on view");
      return;
    }
    myComp.setVisible(true);
    myComp.open();
    myComp.requestActive ();
  }
    
}
