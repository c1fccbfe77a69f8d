package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * This class defines the interface by which derived classes can
 * output messages to the MPLAB IDE output window.  This class uses a resource bundle
 * to load standard messages from a properties files.
 *
 */
public class PM3Messages implements PM3MessagesInterface
{

  /**
   * This constructor creates a resource bundle from passed properties<br>
   * file.
   * If a null or empty ResourceBundeName is passed,
   * the default "com.microchip.mplab.mdbcore.PM3.PM3OutputMsgStrings.properties"<br>
   * shall be used.
   * @param ResourceBundleName String Name of the properties file containing
   *					application strings
   *
   */
  public PM3Messages(String ResourceBundleName) throws FileNotFoundException
  {

    // Instantiate a Resource bundle object from properties file.
    if((ResourceBundleName == null) || (ResourceBundleName.length() == 0))
    {
      // The default bundle is used for a null or empty name; a missing bundle throws
      // MissingResourceException from getBundle.
      OutputStringsBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/PM3/PM3OutputMsgStrings");
    }
    else
    {
      OutputStringsBundle = ResourceBundle.getBundle(ResourceBundleName);
    }
    if(OutputStringsBundle == null) throw new FileNotFoundException();

    // Both title keys must exist in the bundle, or the constructor throws
    // MissingResourceException.
    WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    FWWindowTitle = OutputStringsBundle.getString("FW_OUTPUTWIN_TITLE");
    // No mediator is set at this point, so this call only logs a newline.
    OutputMessage("",false);  // Instantiate the MPLAB Window.

  }

  /*************************** Local Overrides ******************************/

  /**
   * Standard method for sending a string message to the output window.  This method
   * will use the currently set color for the message.
   *
   * @param	Message		String Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean OutputMessage(String Message, boolean PreceedingNewLine)
  {
    boolean RetVal = false;

    if(Message != null)
    {
      if(PreceedingNewLine)
      {
        // The recursive call with an empty string sends only the newline, in the same color and
        // action.
        OutputMessage("",false);
      }
      // The newline is added before logging, so log entries also end with it.
      Message = Message + "\n";
      PM3Logger.info(Message);
      if(MsgMed != null)
      {
        MsgMed.handleMessage(new Message(Message, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
      }
    }
    return RetVal;
  }

  /**
   * Method for sending a string message to the output window.  This method
   * will use a specific color for the message.
   *
   * @param MsgColor		Color for the message to print the message in.
   * @param	Message		String Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean OutputMessage(Color MsgColor, String Message, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = MsgColor;
    // The color and action are kept in fields, so later calls without a color reuse them.
    MessageAction = 5;
    return OutputMessage(Message, PreceedingNewLine);
  }


  /**
   * Standard method for sending a string message to the output window.  This method
   * will use a standard color (Black) for the message.
   *
   * @param Message		String Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean OutputStandardMessage(String Message, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = Color.BLACK;
    MessageAction = 5;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /**
   * Standard method for sending a string progress message to the output window.  This method
   * will use black for the message.
   *
   * @param Message		String Message to be output to the message window.
   * @return		    Always true.
   */
  public boolean OutputProgressMessage(String Message)
  {
    OutputWinMsgColor = Color.BLACK;
    MessageAction = 3;

    if(MsgMed != null)
    {
      // The extra true argument marks this as a progress message, unlike OutputMessage.
      MsgMed.handleMessage(new Message(Message, WindowTitle, OutputWinMsgColor, false, false, true), MessageAction);
    }
    return true;
  }

  /**
   * Standard method for sending a firmware download progress message to the output window.  This method
   * will use a standard color (blue) for the message.
   *
   * @param Message		String Message to be output to the message window.
   * @return		    Always true.
   */
  public boolean OutputFWMessage(String Message)
  {
    OutputWinMsgColor = Color.BLUE;
    MessageAction = 3;
    if(MsgMed != null)
    {
      // Firmware messages go to the separate firmware window title.
      MsgMed.handleMessage(new Message(Message, FWWindowTitle, OutputWinMsgColor, true, false, true), MessageAction);
    }
    return true;
  }

  /**
   * Standard method for sending a string error message to the output window.  This method
   * will use a color red for the message.
   *
   * @param Message		String Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean OutputErrorMessage(String Message, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = Color.RED;
    MessageAction = 5;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /**
   * Standard method for sending a string message to the output window.  This method
   * will use a color blue for the message, with underline formating, and a link.
   *
   * @param Message		String Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean OutputLinkMessage(String Message, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = Color.BLUE;
    MessageAction = 6;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /********************* String Key into Resource Methods **********************/

  /**
   * Standard method for sending a string message to the output window.  This method
   * will use a specific color for the message.
   *
   * @param MsgColor		Color for the message to print the message in.
   * @param	StringKey		key to the String Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean KeyOutputMessage(Color MsgColor, String StringKey, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = MsgColor;
    MessageAction = 5;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }


  /**
   * Standard method for sending a string message to the output window.  This method
   * will use a standard color (Black) for the message.
   *
   * @param StringKey		String key to the Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean KeyOutputStandardMessage(String StringKey, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = Color.BLACK;
    MessageAction = 5;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /**
   * Standard method for sending a string error message to the output window.  This method
   * will use a color red for the message.
   *
   * @param StringKey		String key for the Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean KeyOutputErrorMessage(String StringKey, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = Color.RED;
    MessageAction = 5;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /**
   * Standard method for sending a string link message to the output window.  This method
   * will use a color blue for the message.
   *
   * @param StringKey		String key for the Message to be output to the message window.
   * @param PreceedingNewLine   True if a new line characterr needs to be output
   *				before the passed string.
   * @return		    Always false.
   */
  public boolean KeyOutputLinkMessage(String StringKey, boolean PreceedingNewLine)
  {
    OutputWinMsgColor = Color.BLUE;
    MessageAction = 6;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /******************************* Common Methods **********************************/

  /**
   * Method for sending a Queue messages to the output window.  This method
   * will use the set window print color.
   *
   * @param MessageQueue	Messages to be output to the message window.
   * @return		    Always false.
   */
  public boolean OutputMessages(Queue<String> MessageQueue)
  {
    boolean RetVal = false;
    String OutStr = null;

    if(MessageQueue != null)
    {
      Iterator<String> iter = MessageQueue.iterator();

      // A message that is not the last in the queue has no preceding newline added.
      while((MessageQueue != null) && iter.hasNext())
      {
        if((OutStr = iter.next()) != null)
        {
          PM3Logger.info(OutStr);
          OutStr = OutStr + "\n";
          if(MsgMed != null)
          {
            MsgMed.handleMessage(new Message(OutStr,
                                             WindowTitle, OutputWinMsgColor,
                                             false, false), MessageAction);
          }
        }
      }
    }
    return RetVal;
  }

  /**
   * Standard method for raising the MPLAB Output Stream window
   */
  public void RaiseToolWindow()
  {
    // An empty message brings the window forward without adding text.
    if(MsgMed != null) MsgMed.handleMessage(new Message("", // Raise the Tab
                                                        WindowTitle, OutputWinMsgColor, false, false, true), MessageAction);
  }


  /**
   * This method looks up a String from the used bundleResource for a<br>
   * Key passed to that Resource.
   * @param StringKey A, String Key into the bundle Resource.
   * @return String The String for the Key String found, or an empty String.
   */
  public String GetString(String StringKey)
  {
    String RetStr = null;

    try
    {
      // A missing key, or a null bundle, yields an empty string rather than an exception.
      RetStr = OutputStringsBundle.getString(StringKey);
    }
    catch(Exception Ex)
    {
      RetStr = "";
    }
    return RetStr;
  }


  /******************************* Dialog Methods **********************************/

  /**
   * Raise a MPlAB dialog by sending the message mediator dialog message
   * @param DialogType
   * @param Title
   * @param PropertyName
   * @param Message
   * @return
   */
  public int RaiseDialog(int DialogType, String Title, String PropertyName,
                         String Message)
  {
    int RetVal = -1;

    // Unlike the other outputs, this needs a mediator to be set first or it throws
    // NullPointerException; action 12 marks a dialog request.
    RetVal = MsgMed.handleMessage(new Message(Message, "",
                                              PropertyName, DialogType),
                                  12);

    return RetVal;
  }

  /**
   * This method returns the current bundle used by this class<br>
   * to retrieve text from the properties file with each output<br>
   * message sent.
   * @return ResourceBundle
   */
  public ResourceBundle GetBundle()
  {
    return OutputStringsBundle;
  }

  /*******************Depricated Interface Methods *****************************************/

  /**
   * Prints a string message to standard output.
   *
   * @param	Message		String Message to be printed.
   * @return		    Always false.
   */
  public boolean OutputMessage(String Message)
  {
    boolean RetVal = false;

    // Writes only to standard output, not to the logger or the mediator.
    System.out.print(Message);
    System.out.print("\n");

    return RetVal;
  }

  public void SetMessageMediator(MessageMediator MsgMediator)
  {
    MsgMed = MsgMediator;
  }

  /**
   * Set this class' logger to the passed parameter
   * @param logger
   */
  public void SetPM3Logger( Logger logger )
  {
    PM3Logger = logger;
  }

  /**
   * Returns the PM3Logger for this class.
   * @return The logger
   */
  public Logger GetPM3Logger()
  {
    return PM3Logger;
  }

  /**************************** Class Common Data Members *****************************/

  protected Logger PM3Logger = Logger.getLogger("PM3TestLogger");
  protected MessageMediator MsgMed = null;
  protected int MessageAction = 5;
  protected java.awt.Color OutputWinMsgColor = Color.BLACK;
  protected ResourceBundle OutputStringsBundle;
  protected String WindowTitle = "Uninitialized";
  protected String FWWindowTitle = "Uninitialized";
  protected String view = null;
  protected String propertyName = null;
  int typeOfDialog = 0;


}
