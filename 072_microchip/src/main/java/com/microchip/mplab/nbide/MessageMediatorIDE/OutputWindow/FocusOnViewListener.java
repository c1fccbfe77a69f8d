/*
 * Listens to one output-window line and, when it is actioned, asks the FocusOnViewImplementation
 * service from the global Lookup to show the view whose TopComponent ID it holds. The ID comes
 * from the constructor or setViewToFocus; DisplayErrorLink sets it from the message for listener
 * type 2. Select and clear events are ignored.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.OutputWindow;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.MessageMediatorIDE.FocusOnView.FocusOnViewImplementation;

import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;

/**
 * Listener to help focus on a View when a user clicks a line on the outputwindow
 */
@ServiceProvider(service = FocusOnViewListener.class)
public class FocusOnViewListener implements OutputListener {
  private String viewToFocus = null;

  public void setViewToFocus( String view ){
    viewToFocus = view;
  }

  public FocusOnViewListener(){
  }

  public FocusOnViewListener( String view ){
    this.viewToFocus = view;
  }

  @Override
  public void outputLineSelected( OutputEvent ev ) {
  }

  @Override
  public void outputLineAction( OutputEvent ev ) {
    // Looked up on each click; a missing service only produces a FINEST log entry.
    FocusOnViewImplementation thisFocusOnView = Lookup.getDefault().lookup( FocusOnViewImplementation.class );
    if ( thisFocusOnView == null ) {
      MPLABLogger.mplog.log( Level.FINEST, "FocusOnViewListener::Not able to grab the FocusOnViewImplementation" );
      return;
    }
    // focus on the view that is called
    if ( viewToFocus == null || "".equals( viewToFocus ) ){
      // Stopping here means showView only ever receives a non-empty ID from this listener.
      MPLABLogger.mplog.log( Level.FINEST, "FocusOnViewListener::View to focus cannot be null or empty" );
      return;
    }
    thisFocusOnView.showView( viewToFocus );
  }

  @Override
  public void outputLineCleared( OutputEvent ev ) {
  }
}
