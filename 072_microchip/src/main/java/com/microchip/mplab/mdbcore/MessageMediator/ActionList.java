/*
 * Defines 24 distinct integer action codes, 0 through 23, that callers pass as the actionID
 * argument of MessageMediator.handleMessage and on to each MessageMediatorListener, which decides
 * what each code means; the mediator itself only forwards them.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

public class ActionList
{
    /**
     * MessageMediator.handleMessage also returns this value, zero, for a suppressed message
     * without asking any listener, whereas -1 means no listener took the message.
     */
    public static final int DoNothing = 0 ;
    public static final int DefaultActionID = 1 ;
    public static final int OutputWindowOnly = 2 ;
    public static final int OutputWindowOnlyDisplayMessage = 3 ;
    public static final int OutputWindowOnlyDisplayError = 4 ;
    public static final int OutputWindowOnlyDisplayColor = 5 ;
    public static final int OutputWindowOnlyDisplayErrorLink = 6 ;
    public static final int FocusOnViewOnly = 7 ;
    public static final int FocusOnViewAndOutPutWindowMessage = 8 ;
    public static final int FocusOnViewAndOutPutWindowError = 9 ;
    public static final int FocusOnViewAndOutPutWindowColor = 10 ;
    public static final int FocusOnViewAndOutPutWindowErrorLink = 11 ;
    public static final int DialogPopupOnly = 12 ;
    public static final int DialogPopupAndOutputWindowMessage = 13 ;
    public static final int DialogPopupAndOutputWindowError = 14 ;
    public static final int DialogPopupAndOutputWindowColor = 15 ;
    public static final int DialogPopupAndOutputWindowErrorLink = 16 ;
    public static final int FocusOnViewDialogPopupAndOutputWindowMessage = 17 ;
    public static final int FocusOnViewDialogPopupAndOutputWindowError = 18 ;
    public static final int FocusOnViewDialogPopupAndOutputWindowColor = 19 ;
    public static final int FocusOnViewDialogPopupAndOutputWindowErrorLink = 20 ;
    /**
     * Codes run consecutively with no gaps, so a new code would take 24.
     */
    public static final int OutputWindowDisplayErrorLink_FocusOnViewOnClick = 21 ;
    public static final int OutputWindowDisplayErrorLink_OpenSourceFileOnClick = 22 ;
    public static final int OutputWindowDisplayErrorLink_InfoDialogPopupOnClick = 23 ;
}
