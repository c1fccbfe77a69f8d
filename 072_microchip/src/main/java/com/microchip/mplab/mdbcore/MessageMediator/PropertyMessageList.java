/*
 * Holds an opt-out checkbox label and a two-element array pairing a key string with it.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

public class PropertyMessageList
{
    public static final String WARN_DLG_OPTOUT_CHECKBOX = "Do not show this message again" ;

    public static final String[] MDBDEBUGGER_OPTOUTCHECKBOX = {"WARN_DIALOG_OPTOUT_CHECKBOX", WARN_DLG_OPTOUT_CHECKBOX} ;
}
