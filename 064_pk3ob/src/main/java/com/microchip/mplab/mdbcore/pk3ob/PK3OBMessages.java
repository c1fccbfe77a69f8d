/*
 * Message set for this tool. It loads its output strings and window title from this package's
 * resource bundle, and it sends dialog requests to the inherited mediator, turning one dialog type
 * into a suppressible one.
 */
package com.microchip.mplab.mdbcore.pk3ob;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.RealICETool.RIMessages;

import java.io.FileNotFoundException;
import java.util.ResourceBundle;

public class PK3OBMessages extends RIMessages {

    public PK3OBMessages(String ResourceBundleName) throws FileNotFoundException {
        super("");
        // getBundle looks up the bundle for the default locale and throws MissingResourceException
        // when none is found.
        OutputStringsBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/pk3ob/Bundle");
        if (OutputStringsBundle == null) {
            throw new FileNotFoundException();
        }
        // If the bundle has no such key, getString throws MissingResourceException and
        // construction fails.
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    }

    @Override
    public int RaiseDialog(int DialogType, String Title, String PropertyName, String Message) {
        Message Msg = new Message(Message, "", PropertyName, DialogType);
        
        // Dialog type 20 is shown as a suppressible dialog (type 21) remembered under "realice"
        if (DialogType == 20) {
            Msg.makeSuppressible(PMemo, "realice", PropertyName);
            Msg.setDialogBoxType(21);
        }
        
        // The mediator's return value is passed back unchanged as this dialog's result.
        return MsgMed.handleMessage(Msg, 12);
    }
}
