/*
 * Holds the title, message text, property name and dialog type for one output-window line. When
 * the user actions that line, it passes them to the DialogPopupImplementation service found
 * through the global Lookup and asks that service to show a dialog. Values come from the
 * four-argument constructor or from the setters before the listener is attached; DisplayErrorLink
 * uses the setters for listener type 3. Select and clear events are ignored.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.OutputWindow;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.MessageMediatorIDE.DialogPopup.DialogPopupImplementation;

import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;

/**
 * Listens onto clicks from an outputwindow line and then shows a dialog
 * with the title, message and property name of the clicked message
 */
@ServiceProvider(service = DialogPopupListener.class)
public class DialogPopupListener implements OutputListener {
  private String Title = null;
  private String messageText = null;
  private String propertyName = null;
  /**
   * Defaults to 1 when neither the setter nor the four-argument constructor supplies a type; it is
   * passed unchanged to showDialog.
   */
  private int dialogType = 1;

  public DialogPopupListener() {
  }

  public void setTitle ( String strTitle ) {
    this.Title = strTitle;
  }

  public void setMessageText ( String strMessage ) {
    this.messageText = strMessage;
  }

  public void setPropertyName ( String strPropertyName ) {
    this.propertyName = strPropertyName;
  }

  public void setDialogBoxType ( int typeOfDialog ) {
    this.dialogType = typeOfDialog;
  }

  public DialogPopupListener ( String strTitle, String strMessage, String strPropertyName, int typeOfDialog ) {
    Title = strTitle;
    messageText = strMessage;
    propertyName = strPropertyName;
    dialogType = typeOfDialog;
  }

  @Override
  public void outputLineSelected( OutputEvent ev ) {
  }

  @Override
  public void outputLineAction( OutputEvent ev ) {
    // The service is looked up on every click, not cached; if none is registered, the click is
    // only logged at FINEST and no dialog appears.
    DialogPopupImplementation thisDialogPopup = Lookup.getDefault().lookup( DialogPopupImplementation.class );
    if ( thisDialogPopup == null ) {
      MPLABLogger.mplog.log( Level.FINEST, "DialogpopupListener::Not able to grab the DialogPopupImplementation" );
      return;
    }
    // now set the title and message
    thisDialogPopup.setMessageText( messageText );
    thisDialogPopup.setTitle( Title );

    // pass on the property name of the message
    thisDialogPopup.setPropertyName( propertyName );
    // showDialog takes only the type, so the three setters above must run first; null fields are
    // passed on as they are.
    thisDialogPopup.showDialog( dialogType );
  }

  @Override
  public void outputLineCleared( OutputEvent ev ) {
  }
}
