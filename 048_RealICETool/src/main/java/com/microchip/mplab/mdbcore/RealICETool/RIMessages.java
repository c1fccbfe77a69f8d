/*
 * Formats text as colored messages and routes each one to a shared output window, writing the text
 * to a Java logger as well. Strings come from a NetBeans resource bundle, with an optional second
 * bundle used when a key is missing. The color and message action are instance fields set by the
 * typed wrappers and read by OutputMessage, so they carry over to later calls. A MessageMediator
 * must be supplied through SetMessageMediator before anything reaches the window, and before
 * RaiseDialog is called at all.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorSettings;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

public class RIMessages implements RIMessagesInterface{
    public RIMessages(String ResourceBundleName) throws FileNotFoundException {
        // A null or empty name falls back to the package's own RIOutputMsgStrings bundle.
        if ((ResourceBundleName != null) && (ResourceBundleName.length() != 0 ))
            OutputStringsBundle = NbBundle.getBundle(ResourceBundleName);
        else
            OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");

         if (OutputStringsBundle == null)
           throw new FileNotFoundException();

        // getString throws MissingResourceException if the bundle has no OUTPUTWIN_TITLE, so
        // construction fails rather than leaving the title unset.
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
        
        // Emit an empty line to the output window.
        OutputMessage("",false);
    }

    public RIMessages(ResourceBundle bundle) throws FileNotFoundException {
        OutputStringsBundle = bundle;

        if (OutputStringsBundle == null)
            throw new FileNotFoundException();

       WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");

       // Emit an empty line to the output window.
       OutputMessage("",false);

    }

    /**
     * Same as OutputMessage but without the trailing newline, so the next message continues on
     * this line.
     */
    public boolean OutputMessageSameLine(String Message, boolean PreceedingNewLine){
       boolean RetVal = false;

       if (Message != null){
          if (PreceedingNewLine){
             OutputMessage("", false);
          }

          RILogger.info(Message);

          if (MsgMed != null){
             MsgMed.handleMessage(new Message(Message, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
          }

       }

       return RetVal;
    }

   /**
    * Sends using whatever OutputWinMsgColor and MessageAction the last caller set, so a bare call
    * after OutputLinkMessage is still blue with action 6.
    */
   public boolean OutputMessage(String Message, boolean PreceedingNewLine){
       boolean RetVal = false;

       if (Message != null){
          if (PreceedingNewLine){
             // The blank line is sent with the same color and action as the message that follows.
             OutputMessage("", false);
          }
          Message += "\n";
         

          RILogger.info(Message);

          if (MsgMed != null){
             MsgMed.handleMessage(new Message(Message, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
          }

       }

       return RetVal;
    }

    /**
     * Skips both the logger and the trailing newline; only the mediator sees the text.
     */
    public boolean OutputMessageDirect(String Message){
       boolean RetVal = false;

       if (Message != null){
          

          if (MsgMed != null){
             MsgMed.handleMessage(new Message(Message, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
          }

       }

       return RetVal;
    }


   public boolean OutputMessage(Color MsgColor, String Message, boolean PreceedingNewLine){
      // The color stays set after this call and applies to later plain OutputMessage calls.
      OutputWinMsgColor = MsgColor;
      MessageAction = 5;

      return OutputMessage(Message, PreceedingNewLine);
   }

   public boolean OutputStandardMessage(String Message, boolean PreceedingNewLine){
      OutputWinMsgColor = Color.BLACK;
      MessageAction = 5;

      return OutputMessage(Message, PreceedingNewLine);
   }

   public boolean OutputErrorMessage(String Message, boolean PreceedingNewLine){
      boolean RetVal;
      // Only the error path restores the previous color afterwards; MessageAction is left at 5.
      Color OldColor = OutputWinMsgColor;
      OutputWinMsgColor = Color.RED;
      MessageAction = 5;

      RetVal = OutputMessage(Message, PreceedingNewLine);
      OutputWinMsgColor = OldColor;
      return RetVal;
   }

   public boolean OutputLinkMessage(String Message, boolean PreceedingNewLine){
      OutputWinMsgColor = Color.BLUE;
      // Links use action 6 rather than the 5 used for text, and the setting persists for later
      // calls.
      MessageAction = 6;

      return OutputMessage(Message, PreceedingNewLine);
   }

   public boolean KeyOutputMessage(Color MsgColor, String StringKey, boolean PreceedingNewLine){
      OutputWinMsgColor = MsgColor;
      MessageAction = 5;

      // An unknown key resolves to "" through GetString, so this prints a blank line rather than
      // throwing.
      return OutputMessage(GetString(StringKey), PreceedingNewLine);
   }

   public boolean KeyOutputStandardMessage(String StringKey, boolean PreceedingNewLine){
      OutputWinMsgColor = Color.BLACK;

      MessageAction = 5;
      return OutputMessage(GetString(StringKey), PreceedingNewLine);
   }

   public boolean KeyOutputErrorMessage(String StringKey, boolean PreceedingNewLine){
      OutputWinMsgColor = Color.RED;

      MessageAction = 5;
      return OutputMessage(GetString(StringKey), PreceedingNewLine);
   }

   public boolean KeyOutputLinkMessage(String StringKey, boolean PreceedingNewLine){
      OutputWinMsgColor = Color.BLUE;

      MessageAction = 6;
      return OutputMessage(GetString(StringKey), PreceedingNewLine);
   }

   public boolean OutputErrorMessages(Queue<String> MessageQueue){
      OutputWinMsgColor = Color.RED;

      MessageAction = 5;
      return OutputMessages(MessageQueue);
   }

   /**
    * The queue is only iterated, not drained, so the same entries stay queued after the call.
    */
   public boolean OutputMessages(Queue<String> MessageQueue){
      boolean RetVal = false;
      Iterator<String> iter;
      String OutStr = null;

      if (MessageQueue != null){
          iter = MessageQueue.iterator();
         
         while ((MessageQueue != null)&&(iter.hasNext())){
            OutStr = iter.next();
            //Display it in the output window.
            if (OutStr != null){
               // The logger gets the entry without the newline that is added for the window.
               RILogger.info(OutStr);

               OutStr += "\n";
               if (MsgMed != null){
                  MsgMed.handleMessage(new Message(OutStr, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
               }
            }
         }
      }
      return RetVal;
   }


   public void RaiseToolWindow(){
      if (MsgMed != null){
         // The extra true argument on this empty message is what separates this call from a normal
         // text message.
         MsgMed.handleMessage(new Message("", WindowTitle, OutputWinMsgColor, false, false, true),MessageAction);
      }
   }

   /**
    * <p>Gets a string associated with a key.
    * If string is not found returns a blank string "".
    **/
   public String GetString(String StringKey){
      String RetStr = null;

      try{
         try{
            // Lookup order: the main bundle first, then defaultStringBundle, then "".
            RetStr = OutputStringsBundle.getString(StringKey);
         }catch(MissingResourceException mEx){
            if (defaultStringBundle != null){
               RetStr = defaultStringBundle.getString(StringKey);
            }else{
               RetStr = "";
            }
         }
      }catch(Exception Ex){
         // Also catches a MissingResourceException thrown by the default bundle inside the inner
         // catch, and a NullPointerException from a null key or null bundle, so callers always get
         // a non-null string.
         RetStr = "";
      }

      return RetStr;
   }

   /**
    * <p>Sets the default string bundle, used when a key is missing
    * from the output strings bundle.
    **/
   public void setDefaultResourceBundle(ResourceBundle bundle){
      defaultStringBundle = bundle;
   }

   /**
    * <p> Used to bring up dialog boxes.
    **/
   public int RaiseDialog(int DialogType, String Title, String PropertyName, String Message){
      Message Msg = new Message(Message, "", PropertyName, DialogType);
      
      // Type 20 is turned into a suppressible type-19 dialog, keyed by PropertyName in the project
      // memo, so PMemo should be set through SetMemos first.
      if (DialogType == 20){
         Msg.makeSuppressible(PMemo,"realice",PropertyName);
         Msg.setDialogBoxType(19);
      }

      // Throws NullPointerException if no mediator has been set; returns the mediator's result for
      // action 12.
      return MsgMed.handleMessage(Msg, 12);      
   }

   /**
    * <p> Returns the Resource Bundle being used to emit messages.
    **/
   public ResourceBundle GetBundle(){
      return OutputStringsBundle;
   }

    protected ResourceBundle  OutputStringsBundle = null;
    protected ResourceBundle defaultStringBundle = null;
    protected Logger RILogger = Logger.getLogger("RITestLogger");

    protected MessageMediator MsgMed = null;

    /**
     * Shared by every output method; the wrappers overwrite it before each send.
     */
    protected int MessageAction = 5;
    protected Color OutputWinMsgColor = Color.BLACK;
    protected String WindowTitle = "Uninitialized";

    protected SuppressibleMessageMemo GMemo = null;
    protected SuppressibleMessageMemo PMemo = null;
    protected static int windowNum = 1;

    /** Sets the logger that messages are sent to.
     * @param _logger
     */
    public void SetRILogger(Logger _logger) {
        RILogger = _logger;
    }
    /** Gets the logger that messages are sent to.
     */
    public Logger GetRILogger() {
        return RILogger;
    }
    public void SetMessageMediator(MessageMediator MsgMediator){
      MsgMed = MsgMediator;

      // Only mediators that also implement MessageMediatorSettings are told to clear this window
      // when a new session starts.
      if ((MsgMediator!= null) && (MsgMediator instanceof MessageMediatorSettings)){
         String WinTitle = WindowTitle;

         if ((WinTitle == null) || (WinTitle.isEmpty())){
            // Falls back to the bundle's title when the current title is null or empty.
            WinTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
         }

         if ((WinTitle != null) && (!WinTitle.isEmpty())){
            ((MessageMediatorSettings)MsgMediator).SetClearOutputWindowOnNewSession(WinTitle);
         }
      }
    }

    public void SetMemos(SuppressibleMessageMemo Global, SuppressibleMessageMemo Project){
       GMemo = Global;
       PMemo = Project;
    }
    /**
     * <p> Sets the toolwindow title.
     * @param Title
     *           Title to set
     **/
    public void SetWindowTitle(String Title) {
        // Changing the title later does not update the window the mediator was told to clear in
        // SetMessageMediator.
        WindowTitle = Title;
    }

    /**
     * <p> Gets the toolwindow title.
     * <p>
     *
     * @return Returns the WindowTitle.
     **/
    public String getWindowTitle() {
        return WindowTitle;
    }

}
