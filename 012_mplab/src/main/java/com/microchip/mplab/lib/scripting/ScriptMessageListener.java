/*
 * Callbacks through which scripts send output lines with a background colour, report errors with
 * an optional link and line, and show dialogs that return an int answer.
 */
package com.microchip.mplab.lib.scripting;

import java.awt.Color;

public interface ScriptMessageListener {

    public void printScriptOutput(String scriptName, String message, Color bgColor);
    public void printErrorMessage(String from, String message);
    public void printErrorMessageWithLink(String from, String message, String link, int line);

    public int showScriptDialog(int mode, String title, String dialogType, String message);
}
