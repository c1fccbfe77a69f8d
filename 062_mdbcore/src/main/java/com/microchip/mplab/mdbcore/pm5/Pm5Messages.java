package com.microchip.mplab.mdbcore.pm5;

import com.microchip.mplab.mdbcore.RealICETool.RIMessages;

import java.io.FileNotFoundException;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

/***********************************************************************/
// class Pm5Messages is an object to output messages to a panel

public class Pm5Messages extends RIMessages {
    /**
     * Loaded once for the class and shared by every instance and by getStringDirectly.
     */
    public static ResourceBundle staticBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/pm5/Bundle");

    //constructor for PM5. Checks that the PM5 bundle is there. If not throw FileNotFoundException
    public Pm5Messages(String ResourceBundleName) throws FileNotFoundException {
        super("");

        // The bundle name passed in is ignored; the static PM5 bundle is always used.
        this.OutputStringsBundle    = this.staticBundle;

        if (this.OutputStringsBundle == null)
            throw new FileNotFoundException();

        this.WindowTitle = this.OutputStringsBundle.getString ( "OUTPUTWIN_TITLE");

    }

    // returns the message string using the Msg Key, or an empty string if the key is missing.
    public static String getStringDirectly(String key){
        String retVal = "";
        try {
            // Any lookup failure, including a missing key, gives an empty string instead of an
            // exception.
            retVal = staticBundle.getString(key);
        } catch (Exception ex) {
            retVal = "";
        }

        return retVal;

    }

}
