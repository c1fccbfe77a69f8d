/*
 * Four distinct integer codes, 0 through 3, with zero meaning do nothing.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

public class OutputListenerType
{
	public static final int DO_NOTHING = 0 ;
	public static final int OPEN_SOURCE_FILE = 1 ;
	public static final int FOCUS_ON_VIEW = 2 ;
	public static final int DIALOG_POPUP = 3 ;
}
