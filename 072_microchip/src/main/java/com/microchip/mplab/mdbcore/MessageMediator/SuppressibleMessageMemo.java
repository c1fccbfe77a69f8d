/*
 * Remembers, per provider key and message key, whether a message is suppressed, with two stores
 * for it. NbPreferencesImpl keeps flags in the module's NetBeans preferences, while
 * PropertiesFileImpl loads a properties file once at construction, changes it in memory and
 * rewrites the whole file on save. In both, only the exact string "true" counts as suppressed, so
 * a missing or other value reads as false.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.openide.util.NbPreferences;

public interface SuppressibleMessageMemo {

	public boolean isMessageSuppressed(String providerKey, String messageKey);
	public void setMessageSuppressed(String providerKey, String messageKey, boolean isSuppressed);
	public void setMessageSuppressedWithoutSaving(String providerKey, String messageKey, boolean isSuppressed);	// silent
	public void save();
	
	public enum Scope {	// of a SuppressibleMessageSet
		GLOBAL,		// define once for whole of MPLAB X
		PROJECT,	// define once per project and reuse for each configuration
		CONF;		// define once per project configuration 
	}
	
	public class NbPreferencesImpl implements SuppressibleMessageMemo {
		@Override
		public boolean isMessageSuppressed(String providerKey, String messageKey) {
			// Keys are prefixed, so provider "p" and message "m" are stored as
			// "SuppressibleMessageMemo/p/m".
			String value = NbPreferences.forModule(SuppressibleMessageMemo.class).get( "SuppressibleMessageMemo/" + providerKey + "/" + messageKey, null);
			if (value != null && value.equals("true")) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setMessageSuppressed(String providerKey, String messageKey, boolean isSuppressed) {
			NbPreferences.forModule(SuppressibleMessageMemo.class).put( "SuppressibleMessageMemo/" + providerKey + "/" +  messageKey, (isSuppressed) ? "true" : "false");
		}

		@Override
		public void setMessageSuppressedWithoutSaving(String providerKey, String messageKey, boolean isSuppressed) {
			// This store keeps no pending changes of its own, so this does the same as
			// setMessageSuppressed and save has nothing to flush.
			setMessageSuppressed(providerKey, messageKey, isSuppressed);	
		}

		@Override
		public void save() {
			
		}		
	}
	public class PropertiesFileImpl implements SuppressibleMessageMemo {
		
		/**
		 * A missing or unreadable file leaves the properties empty, so every message reads
		 * unsuppressed until something is set.
		 */
		public PropertiesFileImpl(String fileName) {
			this.fileName = fileName;
			props = new Properties();						
			try	(FileInputStream in = new FileInputStream(fileName)) {
				props.load(in);
			} catch (IOException x) {
				// no such file yet, no properties for us
			}
		}
		String fileName;
		Properties props;
		
		@Override
		public boolean isMessageSuppressed(String providerKey, String messageKey) {
			// Unlike the preferences store, keys carry no prefix: provider "p" and message "m"
			// give "p/m".
			String value = props.getProperty(providerKey + '/' + messageKey);
			if (value != null && value.equals("true")) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setMessageSuppressed(String providerKey, String messageKey, boolean isSuppressed) {
			setMessageSuppressedWithoutSaving(providerKey, messageKey, isSuppressed);
			// Each call rewrites the whole file; to change several flags, use
			// setMessageSuppressedWithoutSaving for each and call save once.
			save();
		}
		@Override
		public void setMessageSuppressedWithoutSaving(String providerKey, String messageKey, boolean isSuppressed) {
			props.setProperty(providerKey + '/' + messageKey, (isSuppressed) ? "true" : "false");
		}
		@Override
		public void save() {
						
			// Write failures are swallowed, so the in-memory flags can differ from the file
			// without any sign.
			try	(FileOutputStream out = new FileOutputStream(fileName)) {
				props.store(out, "");				
			} catch (IOException x) {
				// cannot save properties
			}
		}		
	}
}
