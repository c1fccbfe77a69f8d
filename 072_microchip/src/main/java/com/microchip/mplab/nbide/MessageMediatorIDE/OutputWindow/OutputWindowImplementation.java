/*
 * Writes Message objects to output tabs named by the message title. Each display method first
 * calls CreateInputOutput to get that tab, cleared when the message asks. It then selects the tab,
 * prints to the error or normal stream, and closes both writers when getCloseIO is set.
 * DisplayErrorLink attaches a per-line click listener chosen by an integer: 0 none, 1 open a
 * source file, 2 focus a view, 3 show a dialog. Any other value prints nothing.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.OutputWindow;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.io.IOException;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.IOColorPrint;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

@ServiceProvider(service = OutputWindowImplementation.class)
public class OutputWindowImplementation implements OutputWindow {
  @Override
  public void DisplayError( Message objMessage ) {
    InputOutput myIO = CreateInputOutput( objMessage.getTitle(), objMessage.getClearOutputWindow() );
    if ( myIO == null ) {
      MPLABLogger.mplog.log( Level.SEVERE, "OutputWindowImplementation:: Not able to get a handle to InputOuput" );
      return;
    }
    // Error output always brings its tab forward, unlike DisplayMessage and DisplayColor; println
    // ends the text with a line break.
    myIO.select();
    myIO.getErr().println( objMessage.getMessageString() );
    // Both writers are closed only when the message asks, so several messages can be appended to
    // one open tab.
    if ( objMessage.getCloseIO() ) {
      myIO.getErr().close();
      myIO.getOut().close();
    }
  }

  @Override
  public void DisplayErrorLink( Message objMessage, int typeOfOutputListener ) {
    InputOutput myIO = CreateInputOutput( objMessage.getTitle(), objMessage.getClearOutputWindow() );
    if ( myIO == null ) {
      MPLABLogger.mplog.log( Level.SEVERE, "OutputWindowImplementation:: Not able to get a handle to InputOuput" );
      return;
    }
    myIO.select();
    try {
      // The four checks test distinct values, so at most one println runs. Each prints the message
      // string; for type 1 that text must be filename::linenumber, e.g. main.c::42.
      if ( 0 == typeOfOutputListener ) {
        // no listener attached to the line
        myIO.getErr().println( objMessage.getMessageString(), null );
      }
      if ( 3 == typeOfOutputListener ) {
        // also set a dialog popup listener
        DialogPopupListener thisDialogPopupListener = new DialogPopupListener();
        // A new listener is made for each line, so every clicked line keeps its own title, text,
        // property name and dialog type.
        thisDialogPopupListener.setTitle( objMessage.getTitle() );
        thisDialogPopupListener.setMessageText( objMessage.getMessageString() );
        thisDialogPopupListener.setPropertyName( objMessage.getPropertyName() );
        thisDialogPopupListener.setDialogBoxType( objMessage.getDialogBoxType() );
        myIO.getErr().println( objMessage.getMessageString(), thisDialogPopupListener );
      }
      if ( 2 == typeOfOutputListener ) {
        // The view ID is copied now; a later click focuses that TopComponent.
        FocusOnViewListener thisFocusOnViewListener = new FocusOnViewListener();
        thisFocusOnViewListener.setViewToFocus( objMessage.getViewToFocus() );
        myIO.getErr().println( objMessage.getMessageString(), thisFocusOnViewListener );
      }
      if ( 1 == typeOfOutputListener ){
        // open the source file on click
        OutputWindowListener thisOpenSourceFileListener = Lookup.getDefault().lookup( OutputWindowListener.class );
        // One shared listener from Lookup serves every source-link line, because it reads the file
        // and line from the clicked text. If the lookup finds none, null is passed, as in case 0.
        myIO.getErr().println( objMessage.getMessageString(), thisOpenSourceFileListener );
      }
      if ( objMessage.getCloseIO() ) {
        myIO.getErr().close();
        myIO.getOut().close();
      }
    } catch ( IOException ex ) {
      // An IOException from println also skips the close step above.
      MPLABLogger.mplog.log( Level.SEVERE, "OutputWindowImplementation::DisplayErrorLink - Unexpected exception -- {0}", ex.getMessage() );
    }
  }

  @Override
  public void DisplayMessage( Message objMessage ) {
    InputOutput myIO = CreateInputOutput( objMessage.getTitle(), objMessage.getClearOutputWindow() );
    if ( myIO == null ) {
      MPLABLogger.mplog.log( Level.SEVERE, "OutputWindowImplementation:: Not able to get a handle to InputOuput" );
      return;
    }

    // The tab is brought forward only if it was closed or the message forces it; otherwise the
    // text is appended without switching tabs.
    if ( myIO.isClosed() || objMessage.getForceSelectTab() ) {
      myIO.select();
    }

    // print, not println, so the message must carry its own line breaks.
    myIO.getOut().print( objMessage.getMessageString() );
    if ( objMessage.getCloseIO() ) {
      myIO.getErr().close();
      myIO.getOut().close();
    }
  }

  @Override
  public void DisplayColor( Message objMessage ) {
    InputOutput myIO = CreateInputOutput( objMessage.getTitle(), objMessage.getClearOutputWindow() );
    if ( myIO == null ) {
      MPLABLogger.mplog.log( Level.SEVERE, "OutputWindowImplementation:: Not able to get a handle to InputOuput" );
      return;
    }

    if ( myIO.isClosed() || objMessage.getForceSelectTab() ) {
      myIO.select();
    }

    try {
      // If colour printing fails, the text is not printed in any other form; only a warning is
      // logged. The platform prints in colour only to a tab whose writer is open (getOut opens
      // it): a new tab's text was dropped.
      myIO.getOut();
      IOColorPrint.print( myIO, objMessage.getMessageString(), objMessage.getTextColorForOutputWindow() );
    } catch ( IOException ex ) {
      MPLABLogger.mplog.log( Level.WARNING, "OutputWindow: Not able to display text in Color; try using DisplayMessage" );
    }

    if ( objMessage.getCloseIO() ) {
      myIO.getErr().close();
      myIO.getOut().close();
    }
  }

  /**
   * Returns the tab for the title, reusing an existing tab of that name because the second
   * argument is false. If reset throws, the tab is closed with closeInputOutput and still
   * returned.
   */
  private InputOutput CreateInputOutput( String titleOfOutputWindow, boolean clearOutputWindow ) {
    InputOutput newIO = IOProvider.getDefault().getIO( titleOfOutputWindow, false );
    try {
      if ( clearOutputWindow ) {
        newIO.getOut().reset();
      }
    } catch ( IOException ex ) {
      MPLABLogger.mplog.log( Level.WARNING, "OutputWindow::Not able to reset IO{0}", ex.getMessage() );
      newIO.closeInputOutput();
    }

    return newIO;
  }
}
