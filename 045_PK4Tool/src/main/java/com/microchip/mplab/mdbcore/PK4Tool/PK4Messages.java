/*
 * Supplies PICkit 4 message texts by loading this package's NetBeans Bundle and taking the output
 * window title from its OUTPUTWIN_TITLE key. RaiseDialog wraps a text in a Message and hands it to
 * the mediator.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.RealICETool.RIMessages;

import java.io.FileNotFoundException;

import org.openide.util.NbBundle;

public class PK4Messages extends RIMessages {

    public PK4Messages(String ResourceBundleName) throws FileNotFoundException {
        super("");
        OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/PK4Tool/Bundle");
        if (OutputStringsBundle == null) {
            throw new FileNotFoundException();
        }
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");

    }

    public int RaiseDialog(int DialogType, String Title, String PropertyName, String Message1) {
        Message Msg = new Message(Message1, "", PropertyName, DialogType);
        // Type 20 dialogs become suppressible, remembered in PMemo under the "PICkit 4" group and
        // the given property name, and switch to box type 21 before the mediator handles them.
        if (DialogType == 20) {
            Msg.makeSuppressible(PMemo, "PICkit 4", PropertyName);
            Msg.setDialogBoxType(21);
        }
        return MsgMed.handleMessage(Msg, 12);
    }
}
