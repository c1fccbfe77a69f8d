package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.RealICETool.RIMessages;

import java.io.FileNotFoundException;

import org.openide.util.NbBundle;

public class RI4Messages extends RIMessages{

    public RI4Messages(String ResourceBundleName) throws FileNotFoundException {
        // The bundle name given to the constructor is not used; this class always loads the
        // RI4Tool Bundle.
        super("");
        
        OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/RI4Tool/Bundle");
        // Turns a missing bundle into a checked FileNotFoundException so construction fails before
        // WindowTitle is read.
        if (OutputStringsBundle == null) {
            throw new FileNotFoundException();
        }

        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    }

    /**
     * <p>Responsible for showing any in MPLAB dialogs</p>
     * <p>Overrides the referenced method to allow for the new mechanism for dialog encapsulation</p>
     * @param DialogType Type of the dialog to raise
     * @param Title Title to use for the Dialog box
     * @param PropertyName Name of the associated property for the new mechanism of dialog encapsulation
     * @param Message Message to display
     * @return The option selected from the dialog
     */
    @Override
    public int RaiseDialog(int DialogType, String Title, String PropertyName, String Message) {
        int Result;

        Message Msg = new Message(Message, "", PropertyName, DialogType);

        // Dialog type 20 is made suppressible under the "ri4" key and its type is changed to 21
        // before it is sent.
        if(DialogType == 20){
            Msg.makeSuppressible(PMemo, "ri4", PropertyName);
            Msg.setDialogBoxType(21);
        }
        // The result of the message mediator is returned as the dialog's chosen option.
        Result = MsgMed.handleMessage(Msg, 12);

        return Result;
    }
}
