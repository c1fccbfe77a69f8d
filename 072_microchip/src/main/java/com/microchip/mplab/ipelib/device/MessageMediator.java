/*
 * Routes messages raised by the core message mediator either to a dialog or to the output text,
 * depending on the shared UI mode. In UI mode it passes the message and action ID to the notifier
 * singleton, waits until the shared user-response flag turns true, clears the flag and returns the
 * stored response code. Otherwise it rewrites messages that contain "IDE", blanking sentences
 * about project properties. It then drops messages whose trimmed text starts with one of a fixed
 * set of status prefixes and forwards the rest to the notifier, returning 0. The only state it
 * shares with other code is held in the SharedData and IPENotifier singletons.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorListener;

public class MessageMediator implements MessageMediatorListener {

    /**
     * Controls whether non-UI messages are forwarded at all; it starts true and this class never
     * reassigns it.
     */
    private boolean isOutputWindow = true;
    private SharedData sharedData;
    private enum OutputType {Message, Error, Color, ErrorLink};

    private IPENotifier ipeNotify = null;

    public MessageMediator() {
        ipeNotify = IPENotifier.getIPENotifierController();
        System.out.println("");
    }

    public int handleMessage(Message objMessage, int ActionID) {

        // The singleton is fetched again on every call rather than once in the constructor.
        sharedData = SharedData.getSingletonObject();

        if (sharedData.getUIMode()) {
            ipeNotify.SetMessageObjectNotify(objMessage,ActionID);
            // Blocks the calling thread until other code sets the response flag. The flag is then
            // reset, so the next message waits for a fresh response.
            while (!sharedData.getUserResponseFlag()) {
                //Keep polling until the response is got
            }

            sharedData.setUserResponseFlag(false);
            return sharedData.getUserResponseCode();

        } else {

            String mes;
            String[] splitStrings;

            mes = objMessage.getMessageString();


            if (objMessage.getClearOutputWindow()) {
            }

            //need to change all text related to mplab -> to customer branding specific text
            if (mes.contains("IDE")){
                mes = mes.replace("MPLAB IDE", "MPLAB IPE");
                mes = mes.replace("wold", "would");
                // Example: "Open the IDE. Check project properties. Done" becomes three pieces
                // after the split, and the middle one is blanked. The rejoin then gives "Open the
                // IDE.\n.\nDone.\n", where a blanked sentence leaves a lone "." line and the last
                // piece gains a period.
                mes = mes.replace(". ", ".\n");
                splitStrings = mes.split("\\.\n");
                for (int i = 0; i < splitStrings.length; i++){
                    //need to clear few lines here
                    if (splitStrings[i].contains("project properties")){
                        /*
                         * Sentences referring to "project properties" do not apply to IPE,
                         * just leave them blank
                         */
                        splitStrings[i] = "";
                    }
                }

                // The split removed the ".\n" separators, so the loop adds one back after every
                // piece, including the last.
                mes = "";
                for (int m = 0; m < splitStrings.length; m++){
                    mes = mes.concat(splitStrings[m] + ".\n");
                }
            }

            if (isOutputWindow) {

                if (!isFilterRequired(mes)) {  //Filter Output Window Messages here.
                    ipeNotify.setMessageNotification(mes);
                }
            }
        }
        return 0;
    }

    private boolean checkForsetAction(Integer ActionID) {
        boolean retVal = false;
        switch (ActionID) {
            case 4:
                retVal = true;
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    /*
     * returns true if the message should be suppressed
     */
    public boolean isFilterRequired(String msg) {

        boolean retVal = false;
        // Matching is a case-sensitive prefix test, so a prefix in the middle of a message does
        // not suppress it.
        String[] dat = {"PM3 Versions Details",
            "MPLAB OS Suite Version",
            "BIOS Version",
            "OS Version",
            "Power Monitor Version",
            "CPLD Version",
            "FPGA Version",
            "ICSP Monitor Version",
            "USB Version",
            "Database Version",
            "Verifying",
            "Verify completed",
            "Programming target",
            "Programming completed",
            "Reading",
            "Reading completed",};

        for (int iLoop = 0; iLoop < dat.length; iLoop++) {
            // Leading spaces are removed before the test, so "  Verifying..." is still suppressed.
            msg = msg.trim();
            if (msg.startsWith(dat[iLoop])) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }


}
