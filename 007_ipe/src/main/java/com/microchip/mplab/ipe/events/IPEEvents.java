/*
 * Receives notifications from the IPENotifier once addObserver has registered it, and turns them
 * into output the user can see. Each update casts its argument to NotifyData and branches on the
 * operation. Plain text notifications become colored status lines. Core Message objects are
 * reworded and routed by their action ID to the status output, a dialog, or both, and the dialog's
 * answer goes back to the IPE library. Memory notifications trigger a checksum refresh on the
 * JavaFX thread. The routing flags and the current Message are fields that each message
 * overwrites.
 */
package com.microchip.mplab.ipe.events;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.ui.device.DeviceFxController;
import com.microchip.mplab.ipe.ui.swing.dialogs.DialogPopupImplementation;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javafx.application.Platform;

import javax.swing.JOptionPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class IPEEvents implements Observer {

    public IPENotifier imp = null;

    /**
     * Message objects which holds all the info about notification *
     */
    private Message objMessage;

    /**
     * Flag to indicate the events to be sent to output window *
     */
    private boolean isOutputWindow = true;
    /**
     * Flag to indicate the events to be sent as dialog popups *
     */
    private boolean isDialogPopup = false;

    /**
     * Flag to indicate whether the focus is to be set on the view *
     */
    private boolean isFocusOnView = false;
    /**
     * Flag to indicate whether the output window to be cleared when session
     * starts *
     */
    private final boolean ClearOnSessionStart = false;

    /**
     * Style attributes whose foreground is reset to each message's output color before the message
     * is shown.
     */
    private final SimpleAttributeSet RedText = new SimpleAttributeSet();

    private enum OutputType {
        Message,
        Error,
        Color,
        ErrorLink;
    }
    private OutputType typeOfOutput;

    /**
     * Shared data object *
     */
    private final SharedData sharedData = SharedData.getSingletonObject();
    private int typeOfOutputListener = 0;

    /**
     * One popup instance is reused for every message, so settings such as suppressibility carry
     * over between dialogs.
     */
    private DialogPopupImplementation thisDialogPopup = new DialogPopupImplementation();

    /**
     * Must run before any event can arrive: it registers this object with the IPENotifier
     * singleton, which then calls update.
     */
    public void addObserver() {
        //get the Controller object//
        imp = IPENotifier.getIPENotifierController();
        //register to IPE notifier//
        imp.addObserver(this);
    }

    private void doActionForEvent(Object arg) {

        NotifyData nData;//declare data object//
        // Any argument that is not a NotifyData throws ClassCastException here.
        nData = (NotifyData) arg;//cast the data object//

        // Text notifications: the checks run in order and only the first match is shown; text that
        // matches none of them is dropped.
        if (nData.m_eOperation == IPENotifier.Operation.ID_MSG_NOTIFY && nData.msgNotification != null) {
            // SQTP lines are shown only when the shared display flag is on; otherwise they fall
            // through to the later checks.
            if (nData.msgNotification.contains("Next SQTP: (Data") && sharedData.getdisplayNextSQTPSeq()) {
                sharedData.setStatusMessage(Color.blue, nData.msgNotification);
            } else if (nData.msgNotification.contains("IPE:") && nData.msgNotification.length() > 4) {
                // Drops the first four characters, so "IPE: Done" becomes " Done"; the length
                // check stops a bare four-character text from producing an empty line.
                sharedData.setStatusMessage(Color.blue, nData.msgNotification.substring(4));
            } else if (nData.msgNotification.contains("Warning")) {//Warnings Need to be Highlighted in RED
                sharedData.setStatusMessage(Color.RED, nData.msgNotification);
            }
        } else if (nData.m_eOperation == IPENotifier.Operation.ID_MSG_OBJECT) {
            //get the Core message object//
            objMessage = nData.objMessage;
            // mes is rewritten step by step below, and each check sees the result of the earlier
            // rewrites, so their order matters.
            String mes = objMessage.getMessageString();
            if (mes.contains("(under the PICkit 3 Project Properties)")) {
                mes = BundleMessages.getBundleMessage("PTG_PRESERVE_MEMORY","");
            }
            if (objMessage.getClearOutputWindow()) {
                if (mes.contains("Could not connect to tool hardware")) {
                    mes = BundleMessages.getBundleMessage("TOOL_CONNECTION_FAILURE","");
                }
                sharedData.clearOutputWindow();
            }
            // Rewrites the program-memory summary only when the core properties are non-null. The
            // word at index 25 after splitting on spaces is inserted along with the preserve
            // ranges, which default to "0-0". A message of 25 words or fewer is kept unchanged.
            if (mes.contains("Memories to Program") && sharedData.getCoreProps() != null) {
                String[] pgmRange = mes.split(" ");
                if (pgmRange.length > 25) {
                    mes = String.format(BundleMessages.getBundleMessage("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED","")
                            , sharedData.getCoreProps().getProperty("programoptions.preserveprogram.ranges", "0-0"), pgmRange[25]);
                }
            }
            // Rewords messages that mention the IDE: it names the IPE, puts each sentence on its
            // own line and drops any sentence that mentions project properties. For example, "Use
            // MPLAB IDE. Set project properties." becomes "Use MPLAB IPE." followed by a newline.
            if (mes.contains("IDE")) {
                
                mes = mes.replace("MPLAB IDE", "MPLAB IPE");
                mes = mes.replace("wold", "would");
                mes = mes.replace(". ", ".\n");

                String[] splitStrings = mes.split(".\n");

                for (int i = 0; i < splitStrings.length; i++) {
                    if (splitStrings[i].contains("project properties")) {
                       
                        splitStrings[i] = "";
                    }
                }
                // The surviving sentences are rejoined, each ending in ".\n"; if every sentence
                // was dropped, the message becomes empty.
                mes = "";
                
                for (int m = 0; m < splitStrings.length; m++) {
                    if (!splitStrings[m].isEmpty()) {
                        mes = mes.concat(splitStrings[m] + ".\n");
                    }
                }
            }
            if (mes.contains("Environment loaded")) {
                // Asks the IPENotifier to raise a memory-changed notification whenever the core
                // reports that an environment was loaded.
                IPENotifier.getIPENotifierController().setMemoryChangedNotification();
            }
            if (mes.contains(BundleMessages.getBundleMessage("JTAG_MESSAGE_FROM_CORE",""))) {
                mes = BundleMessages.getBundleMessage("JTAG_MESSAGE_IPE_CORRECTION","");
            }
            // This snapshot is taken before the output-only rewrites below; the dialog and the PM3
            // check use it, not mes.
            final String message = mes;
            //setting for what action to be done.
            setAction(nData.ActionID);
            if (isOutputWindow) {
                //get the message text color and display in output window//
                Color color = objMessage.getTextColorForOutputWindow();
                if (color == null) {
                    color = Color.BLACK;
                }
                StyleConstants.setForeground(RedText, color);
                // The aborted-operation text is replaced here, but the next check restores the
                // original text when it also mentions PM3 being unable to read the device.
                if (mes.contains("Current operation is aborted")) {
                    mes = BundleMessages.getBundleMessage("OPERATION_ABORTED","");
                }
                if (message.contains("PM3 is unable to read device")) {
                    mes = message;
                }
                // Any text containing "failed" is shown in red, whatever color the message asked
                // for; the style attribute keeps the earlier color.
                if (mes.contains("failed")) {
                    color = Color.red;
                }
                sharedData.setStatusMessage(
                        color,
                        mes);
            }
            if (!isDialogPopup) {
                sharedData.getIPELibs().setUSerResponse(JOptionPane.YES_OPTION);
            } else //Display as Dialog Popup to the user, after any output window line.
            {
                // Runs after the output line. The popup's return value, or -1 when no popup is
                // available, is passed back as the user's answer; without a dialog, YES_OPTION is
                // passed instead.
                int retValue = handleDialogPopup(message);
                sharedData.getIPELibs().setUSerResponse(retValue);
            }
        } else if (nData.m_eOperation == IPENotifier.Operation.MEMORY_NOTIFY) {
            // Deferred to the JavaFX application thread; nothing happens if no device controller
            // is set in SharedData.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    DeviceFxController dv = sharedData.getDeviceController();
                    if (dv != null) {
                        dv.checksum();
                    }
                }
            });
        }
    }

    private int handleDialogPopup(String message) {
        int retValue[] = new int[1];
        retValue[0] = -1;
        if (thisDialogPopup == null) {
            return retValue[0];
        }

        if (objMessage == null) {
            return retValue[0];
        }
        // Only messages that are not about Programmer-to-go turn suppression on; because the popup
        // is reused, a Programmer-to-go dialog keeps whatever setting the previous message left.
        if (!message.contains("Programmer-to-go")) {
            thisDialogPopup.setIsSuppressible(true);
        }
        thisDialogPopup.setMessage(objMessage);
        thisDialogPopup.setTitle(objMessage.getTitle());
        thisDialogPopup.setMessageText(message);

        //set the name of the property in the dialog box//
        thisDialogPopup.setPropertyName(objMessage.getPropertyName());
        // The Programmer-to-go window is hidden before the dialog and brought back to the front
        // after it, both through runLater on the JavaFX thread.
        Platform.runLater(()->{
            if(sharedData.isPTGDialogShown()){
                sharedData.getPTGDialog_Stage().hide();
            }
        });
        
        //Show the dialog popup and get the return values given by the user//
        retValue[0] = thisDialogPopup.showDialog(objMessage.getDialogBoxType());
         Platform.runLater(()->{
            if(sharedData.isPTGDialogShown()){
                sharedData.getPTGDialog_Stage().toFront();
                sharedData.getPTGDialog_Stage().show();
            }
        });

        return retValue[0];
    }

    @Override
    public void update(Observable o, Object arg) {
        doActionForEvent(arg);
    }

    /**
     * Maps an action ID to three routing choices: output window, focus on view and dialog. Output
     * is off for 0, 7, 12 and any unknown ID; focus is on for 7 to 11 and 17 to 20; a dialog is
     * used for 12 to 20. The switch unboxes the ID, so a null ID throws NullPointerException.
     */
    private void setAction(Integer ActionID) {

        switch (ActionID) {
            //Dialog = No,  Output window= No  , Focus on OW = No//
            case 0:
                isOutputWindow = false;
                isFocusOnView = false;
                isDialogPopup = false;
                break;
            //Dialog = No,  Output window= Yes  , Focus on OW = No//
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
            case 7:
                // Focus only: nothing is written, and typeOfOutput keeps its previous value, as in
                // every case without output.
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
            //Dialog = yes;Output window = No//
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
            //Dialog = yes;Output window = yes and OF is yes     //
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
                // IDs 20 to 23 are the only ones that also set typeOfOutputListener, to 0, 2, 1
                // and 3 respectively.
                typeOfOutputListener = 0;
                break;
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
            // Unknown IDs silence the message entirely, with no output, focus or dialog, so the
            // library gets YES_OPTION as the answer.
            default:
                isOutputWindow = false;
                isFocusOnView = false;
                isDialogPopup = false;
                break;
        }
    }

}
