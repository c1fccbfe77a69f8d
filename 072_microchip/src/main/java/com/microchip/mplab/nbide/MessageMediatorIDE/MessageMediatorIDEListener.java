/*
 * Routes each Message to up to three outputs (the output window, a focused view and a dialog
 * popup) chosen by a numeric action ID. handleMessage stores the message in a field, and setAction
 * turns the ID into three flags plus an output type and a listener code. The handlers then run in
 * a fixed order: output window, view focus, dialog. Only the dialog result is returned. The
 * constructor subscribes to project action events, and on each event Update rereads a preference
 * and resends an empty message for every registered window string.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorListener;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorSettings;
import com.microchip.mplab.nbide.MessageMediatorIDE.DialogPopup.DialogPopupImplementation;
import com.microchip.mplab.nbide.MessageMediatorIDE.FocusOnView.FocusOnViewImplementation;
import com.microchip.mplab.nbide.MessageMediatorIDE.OutputWindow.OutputWindowImplementation;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionSupport;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = MessageMediatorListener.class)
public class MessageMediatorIDEListener implements MessageMediatorListener, Observer, MessageMediatorSettings {
    /**
     * Message currently being handled; handleMessage overwrites it and all three handlers read it
     * instead of taking a parameter.
     */
    private Message objMessage = null;
    /**
     * These defaults and the values from the setters below last only until the next handleMessage
     * with a nonzero ID, because setAction reassigns all three flags.
     */
    private boolean isOutputWindow = true;
    private boolean isDialogPopup = false;
    private boolean isFocusOnView = false;
    /**
     * Refreshed from preferences by GetSettings on every Update.
     */
    private boolean ClearOnSessionStart = false;
    /**
     * Strings resent on session start, kept free of duplicates by
     * SetClearOutputWindowOnNewSession.
     */
    private ArrayList<String> ClearWindowList = new ArrayList<>();
    

    /**
     * Selects which OutputWindowImplementation display method handleOutputWindow calls.
     */
    private enum OutputType {Message, Error, Color,ErrorLink};
    /**
     * Starts null, so no display method matches until an action ID that sets it is handled; IDs 7
     * and 12 leave it unchanged.
     */
    private OutputType typeOfOutput;

    /**
     * Passed to DisplayErrorLink. Only IDs 20 to 23 assign it, so IDs 6, 11 and 16 reuse the last
     * value: for example, after ID 21 sets 2, a later ID 6 also passes 2.
     */
    private int typeOfOutputListener=0;
    
    public MessageMediatorIDEListener(){
         Init();
    }
    
    private void Init() {
        // Update runs when any of these project actions fires.
        String[] Events = {"Program","Run","Debug","Upload","DownloadImage"};
        ProjectActionSupport.getInstance().addProjectActionEventListener(this,Events);

    }
    
    /**
     * For example, with the preference set to "TRUE" and one registered string, this sends one
     * message with empty text and that string, using action 2, which reaches DisplayMessage.
     */
    public void Update(Object o) {
        GetSettings();
        if (ClearOnSessionStart) {
            for (String s : ClearWindowList) {
                handleMessage(new Message("", s, Color.BLACK, true, false), 0x2);
            }
        }
    }

    protected void GetSettings(){
        // A missing key defaults to "false", and any value other than "true" (ignoring case) turns
        // clearing off.
        if(NbPreferences.root().get("CLEAR_TOOL_WIN_ON_SESSION","false").equalsIgnoreCase("true")){
            ClearOnSessionStart = true;
        }else{
            ClearOnSessionStart = false;
        }
    }
    
    public void setObjMessage(Message objMessage) {
        this.objMessage = objMessage;
    }

    public boolean isOutputWindow() {
        return isOutputWindow;
    }

    public boolean isDialogPopup() {
        return isDialogPopup;
    }

    public boolean isFocusOnView() {
        return isFocusOnView;
    }

    public void setOutputWindow(boolean flag) {
        this.isOutputWindow = flag;
    }

    public void setDialogPopup(boolean flag) {
        this.isDialogPopup = flag;
    }

    public void setFocusOnView(boolean flag) {
        this.isFocusOnView = flag;
    }

    /**
     * Returns -1 for a null message, for ID 0, for any ID that does not enable the dialog, and
     * when the dialog handler fails; otherwise it returns the dialog's result.
     */
    public int handleMessage(Message objMessage,
            int ActionID) {
        
        if (objMessage == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "MessageMediator::Message object is null");
            return -1;
        }

        //no action performed
        if (ActionID == 0) {
            return -1;
        }

        int retValue = -1;
        this.objMessage = objMessage;
        // Must run before the handlers, since they read the flags and the output type it sets.
        setAction(ActionID);

        // Output and focus happen before the dialog, so the window text and the view are already
        // updated when the dialog appears.
        if (isOutputWindow) {
            handleOutputWindow();
        }

        if (isFocusOnView) {
            handleFocusOnView();
        }

        if (isDialogPopup) {
            retValue = handleDialogPopup();
        }

        return retValue;
    }
    
    /**
     * Adds a string only once, so Update sends at most one message per string.
     */
    public void SetClearOutputWindowOnNewSession(String WindowTitle){
        if(!ClearWindowList.contains(WindowTitle)){
            ClearWindowList.add(WindowTitle);
        }    
    }
    /**
     * Removes one occurrence; an absent string is a no-op.
     */
    public void RemoveClearOutputWindowOnNewSession(String WindowTitle){
        ClearWindowList.remove(WindowTitle);
    }
    
    //here is where the message will be outputted to some window
    private void handleOutputWindow() {
        // The service is looked up on every call, so a missing implementation is only logged at
        // FINE and the message is dropped.
        OutputWindowImplementation thisOW = null;
        thisOW = Lookup.getDefault().lookup(OutputWindowImplementation.class);

        if (thisOW == null) {
            MPLABLogger.mplog.log(Level.FINE, "handleOutputWindow::Not able to grab the output window");
            return;
        }

        if (objMessage == null) {
            MPLABLogger.mplog.log(Level.FINE, "handleOutputWindow::Message object cannot be null");
            return;
        }

        if (objMessage.isSuppressible()) {
            //means the message can be suppressed by the user
        }

        // These four checks are exclusive; with typeOfOutput still null, none of them fires.
        if (typeOfOutput == OutputType.Message) {
            thisOW.DisplayMessage(objMessage);
        }

        if (typeOfOutput == OutputType.Error) {
            thisOW.DisplayError(objMessage);
        }

        if (typeOfOutput == OutputType.Color) {
            thisOW.DisplayColor(objMessage);
        }
        
        if (typeOfOutput == OutputType.ErrorLink) {
            // The listener code comes from setAction: 0, 1, 2 or 3 for IDs 20, 22, 21 and 23.
            thisOW.DisplayErrorLink(objMessage,typeOfOutputListener);
        }
    }

    //focus on the particular view
    private void handleFocusOnView() {
        FocusOnViewImplementation thisFocusOnView = null;
        // Looked up per call as well; with no implementation the focus step is skipped and the
        // dialog step still runs.
        thisFocusOnView = Lookup.getDefault().lookup(FocusOnViewImplementation.class);

        if (thisFocusOnView == null) {
            MPLABLogger.mplog.log(Level.FINEST, "handleFocusOnView::Not able to grab the FocusOnViewImplementation");
            return;
        }

        if (objMessage == null) {
            MPLABLogger.mplog.log(Level.FINEST, "handleFocusOnView:: Message object cannot be null");
            return;
        }

        if (objMessage.isSuppressible()) {
            //means the message can be suppressed by the user
        }

        // The view to show is chosen by the message itself, not by the action ID.
        thisFocusOnView.showView(objMessage.getViewToFocus());
    }

    //here is where we call the various methods for newDialog
    private int handleDialogPopup() {

        int retValue = -1;

        DialogPopupImplementation thisDialogPopup = null;
        // A new popup is built for every message, so no dialog state carries over between calls.
        thisDialogPopup = new DialogPopupImplementation(
                objMessage.getTitle(),
                objMessage.getMessageString(),
                objMessage.getPropertyName(),
                objMessage.isSuppressible(),
                objMessage);

        if (thisDialogPopup == null) {
            MPLABLogger.mplog.log(Level.FINEST, "handleDialogPopup::Not able to grab DialogPopupImplementation");
            return retValue;
        }

        if (objMessage == null) {
            MPLABLogger.mplog.log(Level.FINEST, "handleDialogPopup::Message object cannot be null");
            return retValue;
        }

        if (objMessage.isSuppressible()) {
            //means the message can be suppressed by the user
            thisDialogPopup.setIsSuppressible(true);

        }

        //set the text for the message
        thisDialogPopup.setMessage(objMessage);
        // Reapplies the same values the constructor received, so the setters and the constructor
        // arguments agree.
        thisDialogPopup.setTitle(objMessage.getTitle());
        thisDialogPopup.setMessageText(objMessage.getMessageString());
        thisDialogPopup.setPropertyName(objMessage.getPropertyName());
        // The message's dialog box type selects the form, and its int result becomes
        // handleMessage's return value.
        retValue = thisDialogPopup.showDialog(objMessage.getDialogBoxType());
        return retValue;
    }

    /**
     * Maps IDs as follows: 0 and unknown disable everything; 1 to 6 use the output window only (1
     * to 3 Message, 4 Error, 5 Color, 6 ErrorLink); 7 focuses only; 8 to 11 add focus; 12 shows
     * the dialog only; 13 to 16 add the dialog; 17 to 20 enable all three. Within each group the
     * output type runs Message, Error, Color, ErrorLink.
     */
    private void setAction(Integer ActionID){
        switch(ActionID){
            //NONE
            case 0:
                isOutputWindow = false;
                isFocusOnView = false;
                isDialogPopup = false;
                break;
        
            //OutputWindow
            case 1:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.Message;
                break;
            case 2:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.Message;
                break;
            case 3:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.Message;
                break;
            case 4:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.Error;
                break;
            case 5:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.Color;
                break;
            case 6:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.ErrorLink;
                break;
        
            //FocusOnView
            case 7:
                isOutputWindow = false;
                isFocusOnView = true;
                isDialogPopup = false;
                break;
            case 8:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = false;
                typeOfOutput = OutputType.Message;
                break;
            case 9:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = false;
                typeOfOutput = OutputType.Error;
                break;
            case 10:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = false;
                typeOfOutput = OutputType.Color;
                break;
            case 11:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = false;
                typeOfOutput = OutputType.ErrorLink;
                break;
            
            //DialogPopup
            case 12:
                isOutputWindow = false;
                isFocusOnView = false;
                isDialogPopup = true;
                break;
            case 13:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = true;
                typeOfOutput = OutputType.Message;
                break;
            case 14:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = true;
                typeOfOutput = OutputType.Error;
                break;
            case 15:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = true;
                typeOfOutput = OutputType.Color;
                break;
             case 16:
                isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = true;
                typeOfOutput = OutputType.ErrorLink;
                break;
            
            //DialogPopup with FocusOnView
            case 17:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = true;
                typeOfOutput = OutputType.Message;
                break;
            case 18:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = true;
                typeOfOutput = OutputType.Error;
                break;
            case 19:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = true;
                typeOfOutput = OutputType.Color;
                break;
             case 20:
                isOutputWindow = true;
                isFocusOnView = true;
                isDialogPopup = true;
                typeOfOutput = OutputType.ErrorLink;
                // Of IDs 6, 11, 16 and 20, only this ErrorLink case resets the listener code, so
                // it always passes 0.
                typeOfOutputListener = 0;
                break;
             // IDs 21 to 23 are output-window ErrorLink variants that differ only in the listener
             // code.
             case 21:
                 isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.ErrorLink;
                typeOfOutputListener = 2;
                break;
                case 22:
                    isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.ErrorLink;
                typeOfOutputListener = 1;
                break;
                case 23:
                    isOutputWindow = true;
                isFocusOnView = false;
                isDialogPopup = false;
                typeOfOutput = OutputType.ErrorLink;
                typeOfOutputListener = 3;
                break;
                
            //none of the above
            default:
                // Negative IDs and IDs above 23 end up here, so handleMessage produces no output
                // and returns -1.
                isOutputWindow = false;
                isFocusOnView = false;
                isDialogPopup = false;
                break;

        }
    }




}
