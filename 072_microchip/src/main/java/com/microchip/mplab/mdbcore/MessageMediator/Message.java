/*
 * A mutable value object carrying one message for MessageMediator and its listeners: text, title,
 * output color, a view name, a property name, a DialogBoxType code and output flags. Each
 * constructor sets only its own arguments and leaves the rest at the field defaults.
 * makeSuppressible links the message to a SuppressibleMessageMemo, and isSuppressed, which
 * MessageMediator checks before any listener runs, asks that memo using the stored keys.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

import java.awt.Color;

public class Message
{
	/**
	 * Text and title start as empty strings, but no setter or constructor rejects null, so readers
	 * such as the dummy listener check for both.
	 */
	private String strMessage = "" ;
	private String strTitle = "" ;
	private Color textColor = Color.BLACK ;
	private String viewToFocus = null ;
	private String strPropertyName = null ;
	private int dialogBoxType = DialogBoxType.PLAIN_NONBLOCKING ;
	private boolean blnClear = false ;
	private boolean blnCloseIO = false ;
	private boolean blnForceSelectTab = false ;

	/**
	 * A null memo means the message is not suppressible; the two keys together name the entry
	 * within the memo.
	 */
	private SuppressibleMessageMemo memo;
	private String providerKey;
	private String messageKey;

	public Message()
	{
	}

	public Message(String messageText, String title, Color colorOfText, boolean clearOutputWindow, boolean closeIOStream)
	{
		strMessage = messageText ;
		strTitle = title ;
		textColor = colorOfText ;
		blnClear = clearOutputWindow ;
		blnCloseIO = closeIOStream ;
	}

	public Message(String messageText, String title, Color colorOfText, boolean clearOutputWindow, boolean closeIOStream, boolean forceSelectTab)
	{
		strMessage = messageText ;
		strTitle = title ;
		textColor = colorOfText ;
		blnClear = clearOutputWindow ;
		blnCloseIO = closeIOStream ;
		blnForceSelectTab = forceSelectTab ;
	}
	/**
	 * Text color stays black and both output flags stay false with this constructor.
	 */
	public Message(String messageText, String title, String propertyName, int typeOfDialog)
	{
		strMessage = messageText ;
		strTitle = title ;
		strPropertyName = propertyName ;
		dialogBoxType = typeOfDialog ;		
	}
	/**
	 * Only the view is set; the text stays empty.
	 */
	public Message(String view)
	{
		viewToFocus = view ;
	}	
	/**
	 * Unlike the six-argument output constructor, this one leaves forceSelectTab false.
	 */
	public Message(String messageText, String title, Color colorOfText, String view, String propertyName, int typeOfDialog, boolean clearOutputWindow, boolean closeIOStream)
	{
		strMessage = messageText ;
		strTitle = title ;
		viewToFocus = view ;
		textColor = colorOfText ;
		strPropertyName = propertyName ;
		dialogBoxType = typeOfDialog ;
		blnClear = clearOutputWindow ;
		blnCloseIO = closeIOStream ;
	}

	public void setMessageString(String messageText)
	{
		this.strMessage = messageText ;
	}
	public void setTextColorForOutputWindow(Color textColor)
	{
		this.textColor = textColor ;
	}
	public void setClearOutputWindow(boolean clearOutputWindow)
	{
		this.blnClear = clearOutputWindow ;
	}
	public void setTitle(String title)
	{
		this.strTitle = title ;
	}
	public void setViewToFocus(String view)
	{
		this.viewToFocus = view ;
	}
	public void setPropertyName(String propertyName)
	{
		this.strPropertyName = propertyName ;
	}
	public void setDialogBoxType(int typeOfDialogBox)
	{
		this.dialogBoxType = typeOfDialogBox ;
	}
	public void setCloseIOStream(boolean closeIOStream)
	{
		this.blnCloseIO = closeIOStream ;
	}
	public void setForceSelectTab(boolean forceSelectTab)
	{
		this.blnForceSelectTab = forceSelectTab ;
	}
	public String getMessageString()
	{
		return strMessage ;
	}
	public Color getTextColorForOutputWindow()
	{
		return textColor ;
	}
	public String getTitle()
	{
		return strTitle ;
	}
	public String getViewToFocus()
	{
		return viewToFocus ;
	}
	public String getPropertyName()
	{
		return strPropertyName ;
	}
	public int getDialogBoxType()
	{
		return dialogBoxType ;
	}
	public boolean getClearOutputWindow()
	{
		return blnClear ;
	}
	public boolean getCloseIO()
	{
		return blnCloseIO ;
	}
	public boolean getForceSelectTab()
	{
		return blnForceSelectTab ;
	}

	public void makeSuppressible(SuppressibleMessageMemo memo, String providerKey, String messageKey) {
		this.memo = memo;
		this.providerKey = providerKey;
		this.messageKey = messageKey;
	}
	public boolean isSuppressible() {
		return memo != null;
	}
	/**
	 * The memo and both keys must all be non-null, so a message made suppressible with a null key
	 * reports isSuppressible true yet is never suppressed.
	 */
	public boolean isSuppressed() {
		if (memo != null && providerKey != null && messageKey != null)
		{
			return memo.isMessageSuppressed(providerKey, messageKey);
		}
		return false;
	}
	/**
	 * Records suppression under the same keys isSuppressed reads, so the next handleMessage for
	 * that key pair returns DoNothing; with any piece null it does nothing.
	 */
	public void setSuppressed() {
		if (memo != null && providerKey != null && messageKey != null)
		{
			memo.setMessageSuppressed(providerKey, messageKey, true);
		}
	}
}
