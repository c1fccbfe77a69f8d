/*
 * Opens a source file in the editor at the line named by a clicked output-window line of the form
 * filename::linenumber. outputLineAction parses the clicked text with two helpers, turns the path
 * into a FileObject, a DataObject and a LineCookie, and shows the line with focus; each failed
 * step logs and returns. DisplayErrorLink uses one instance, found through Lookup, for all
 * source-link lines, and it keeps no fields.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.OutputWindow;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.File;
import java.util.logging.Level;

import org.openide.cookies.LineCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.Line;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;

/*
 * This class is an outputwindow listener and opens the document and goes
 * to the line that is clicked on by the user on the output window.
 */
@ServiceProvider(service = OutputWindowListener.class)
public class OutputWindowListener implements OutputListener {

  @Override
  public void outputLineSelected( OutputEvent ev ) {
  }

  @Override
  public void outputLineAction( OutputEvent ev ) {
    // get the current line text and the current line number
    String lineText = ev.getLine();
    String fileName = getFileNameFromLine( lineText );
    int lineNumber = getLineNumberFromLine( lineText );
    // getFileNameFromLine gives an empty string for null text, and getLineNumberFromLine gives -1
    // on any parse failure, so either case means the text was not filename::linenumber.
    if ( fileName == null || "".equalsIgnoreCase( fileName ) || lineNumber < 0 ) {
      MPLABLogger.mplog.log( Level.SEVERE, "Not able to retrieve filename or line number" );
      return;
    }

    File myFile = new File( fileName );
    if ( myFile == null ) {
      MPLABLogger.mplog.log( Level.FINEST, "File cannot be opened as it does not exist - null" );
      return;
    }

    // toFileObject returns null when no file exists at that path.
    FileObject myFO = FileUtil.toFileObject( myFile );
    if ( myFO == null ) {
      MPLABLogger.mplog.log( Level.SEVERE, "File object was found to be null" );
      return;
    }

    DataObject myDO = null;
    try{
      myDO = DataObject.find( myFO );
    }
    catch ( DataObjectNotFoundException ex){
      // On failure the stack trace goes to standard error, myDO stays null, and the null check
      // below ends the method.
      ex.printStackTrace();
    }
    if ( myDO == null ) {
      MPLABLogger.mplog.log( Level.SEVERE, "DataObject was found to be null" );
      return;
    }

    LineCookie lc = myDO.getCookie( LineCookie.class );
    if ( lc == null ) {
      MPLABLogger.mplog.log( Level.FINEST, "OutputWindowListener:: LineCookies was null" );
      return;
    }

    // getOriginal takes a zero-based index into the lines as they were when the document was
    // loaded, so the text main.c::42 selects index 41.
    Line l = lc.getLineSet().getOriginal( lineNumber - 1 ); // line numbers in the text are 1-based

    if ( l == null ) {
      MPLABLogger.mplog.log( Level.FINEST, "OutputWindowListener:: Line was null" );
      return;
    }
    // OPEN opens an editor for the file if needed, and FOCUS gives that editor focus.
    l.show( Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS );
  }

  @Override
  public void outputLineCleared( OutputEvent ev ) {
  }

  /**
   * Takes everything before the first "::". Text with no "::" yields the whole line as the name,
   * "::5" yields an empty name, and null yields an empty string.
   */
  private String getFileNameFromLine( String strLineText ) {
    String[] result;
    String fileName = "";
    if ( strLineText != null ) {
      result = strLineText.split( "::" );  // should have filename::linenumber to get this to work
      fileName = result[ 0 ];
    }
    return fileName;
  }

  /**
   * Parses only the part after the first "::": a.c::12 and a.c::12::x both give 12. Text like a.c
   * or a.c:: has no second part and throws IndexOutOfBoundsException, and " 12" or a.c::x throws
   * NumberFormatException; both are logged and give -1.
   */
  private int getLineNumberFromLine( String strLineText ) {
    int lineNumber = -1;
    try {
      if ( strLineText == null ) {
        return lineNumber;
      }
      String[] result = strLineText.split( "::" );
      lineNumber = Integer.parseInt( result[ 1 ] );
    } catch ( IndexOutOfBoundsException | NumberFormatException ex ) {
      MPLABLogger.mplog.log( Level.WARNING, ex.getMessage() + "OutputWindowListener:: The line text was not in the current format to open the source file" );
    }
    return lineNumber;
  }
}
