/*
 * Looks up a localized message by key in this package's NetBeans bundle, returning the given
 * default when the key is missing or begins with "Column_Header".
 */
package com.microchip.mplab.ipe;

import java.util.MissingResourceException;

import org.openide.util.NbBundle;

public class BundleMessages {
	public static String getBundleMessage(String bundleID, String defaultMessage)
	{
		String msg = "";
		boolean bExcludeTableColumnHeaders=true ;
		if ( bExcludeTableColumnHeaders && bundleID.startsWith("Column_Header")) {
			msg=defaultMessage;
		} else {
			try {
				msg = NbBundle.getMessage(BundleMessages.class, bundleID);
			} catch (MissingResourceException ex) {
				msg = defaultMessage;
			}
		}
		return msg;
	} 
}
