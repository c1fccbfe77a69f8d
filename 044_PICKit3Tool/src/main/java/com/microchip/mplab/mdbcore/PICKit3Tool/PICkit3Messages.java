/*
 * Loads the PICkit 3 output strings and window title, and routes dialogs through the message
 * mediator, making type 20 dialogs suppressible.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.RealICETool.RIMessages;

import java.io.FileNotFoundException;
import java.util.ResourceBundle;

public class PICkit3Messages extends RIMessages {
    
    public PICkit3Messages(String ResourceBundleName) throws FileNotFoundException {
        // The ResourceBundleName argument is not used; the bundle is always the fixed PICkit 3
        // strings bundle.
        super("");
        OutputStringsBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/PICKit3Tool/PICkit3OutputMsgStrings");
        if (OutputStringsBundle == null) {
            throw new FileNotFoundException();
        }
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    }
    
    @Override
    public int RaiseDialog(int DialogType, String Title,
            String PropertyName, String Message1) {
        int RetVal;
        Message Msg = new Message(Message1, "", PropertyName, DialogType);
        // Perform the dialog
        // Type 20 is made suppressible and shown as type 21
        if( DialogType == 20 ) {
            // The suppress choice is stored through PMemo under "pk3" and PropertyName, so each
            // property name is remembered on its own.
            Msg.makeSuppressible(PMemo, "pk3", PropertyName);
            Msg.setDialogBoxType(21);
        }
        RetVal = MsgMed.handleMessage(Msg, 12);
        return RetVal;
    }
}
