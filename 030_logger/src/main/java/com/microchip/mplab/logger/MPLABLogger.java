/*
 * Provides a java.util.logging logger that writes the "MPLAB" log to a file, with its level and
 * path kept in NetBeans preferences. getLogger works out the current level and file path and then
 * takes one of two routes. If a registered logger can be reused, it only retunes the level of that
 * logger and its file handlers. Otherwise it replaces that logger with a new MPLABLogger and a new
 * FileHandler. setLogFileName and setLogLevel change the static state and mplog, save the value,
 * and then call getLogger("MPLAB") to apply it; all of these are synchronized on the class.
 */
package com.microchip.mplab.logger;

import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public class MPLABLogger extends Logger {
	
	/**
	 * Stays null until setLogLevel runs, so getLogLevel falls back to the "LoggingLevel"
	 * preference, which defaults to "OFF".
	 */
	protected static Level LogLevel = null;
	/**
	 * An empty value means no file has been opened yet. getLogger sets it only after a FileHandler
	 * is attached, so a failed open leaves it unchanged and the next call tries again.
	 */
	protected static String LogFileName = "";
	/**
	 * When true, handlers rotate over 5 files of at most 5 * 1024 * 1024 = 5242880 bytes each
	 * instead of writing one unbounded file.
	 */
	protected static volatile boolean Circular = false;

	//hard coded and externalized constants

	public static final String MPLAB_PREFERENCES_KEY_LOG_PATH = "MPLAB_LOG_OUTPUT_FILE";
	public static final String NETBEANS_LOG_DIR = "log";
	public static final String NETBEANS_VAR_DIR = "var";
	public static final String MPLAB_LOGGER_FILENAME = "MPLABXLog.xml";
	public static final String NETBEANS_PROPERTY_PERSISTENCE_DIR = "netbeans.user";
	public static final String NETBEANS_PROPERTY_USER_DIR = "user.dir";

	public MPLABLogger(String name) {
		super(name, null);
		GetCircular();
	}

	protected MPLABLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
		GetCircular();
	}

	/**
	 * Sets Circular when a file named "UseCircularLog" exists in the directory that PathRetrieval
	 * returns for this class. It runs in every constructor, so the flag is refreshed before
	 * getLogger chooses a handler type.
	 */
	protected void GetCircular() {
		try {
			String Dir = PathRetrieval.getPath(com.microchip.mplab.logger.MPLABLogger.class);
			if (Dir != null)
				if ((new File(Dir + "/" + "UseCircularLog")).exists() == true)
					Circular = true;
		} catch (Exception Ex) {
			Circular = false;
		}
	}

	/**
	 * Every formatted message goes out at SEVERE, so it passes any level except OFF.
	 */
	protected void logFormatted(String fmt, Object... args) {
		this.severe(String.format(fmt, args));
		return;
	}

	/**
	 * Loads the implementation by name so this module needs no compile-time link to it. A missing
	 * class, a failed instantiation or a failed cast all give null.
	 */
	protected static ILogfileProperty getIogfileProperty() {
		ILogfileProperty logfileProperty = null;

		try {

			Class<?> logfilePropertyClass = Class.forName("com.microchip.mplab.mdb.logfileproperty.LogfileProperty");
			if (logfilePropertyClass != null) {
				logfileProperty = (ILogfileProperty) logfilePropertyClass.newInstance();
			}
		} catch (Exception e) {
			logfileProperty = null;
		}

		return logfileProperty;
	}

	/**
	 * Does nothing when the name is unchanged. Otherwise it closes mplog's old file handlers
	 * before opening the new path, so the old file is released.
	 */
	public static synchronized void setLogFileName(String Name) {
		if (!LogFileName.equals(Name)) {
			LogFileName = Name;
			if (mplog != null) {
				Handler[] hs = mplog.getHandlers();
				for (Handler h : hs) {
					if (h instanceof FileHandler) {
						mplog.removeHandler(h);
						h.close();
					}
				}
				try {
					if (Circular)
						mplog.addHandler(new FileHandler(Name, 5 * 1024 * 1024, 5, false));
					else
						mplog.addHandler(new FileHandler(Name));
				} catch (Exception Ex) {
					mplog.log(Level.ALL, "ERROR: Unable to create file handler " + Name);
				}
			}
			serializeLogFileName(Name);
		}
		// LogFileName now matches the resolved path, so getLogger takes its reuse route and only
		// reapplies the level.
		MPLABLogger.getLogger("MPLAB");
	}

	public static String getLogFileName() {
		// For example, netbeans.user set to "/u/nb" gives "/u/nb/var/log/MPLABXLog.xml" on Unix.
		// If it is unset, user.dir + "/MPLABXLog.xml" is used. A saved MPLAB_LOG_OUTPUT_FILE
		// preference overrides either default.
		if (LogFileName == null || LogFileName.isEmpty()) {

			String defaultLogFile = System.getProperty(NETBEANS_PROPERTY_PERSISTENCE_DIR);

			if (defaultLogFile == null) {

				defaultLogFile = System.getProperty(NETBEANS_PROPERTY_USER_DIR);

				if (defaultLogFile == null) {
					defaultLogFile = "";
				}
				defaultLogFile = appendPaths(defaultLogFile, MPLAB_LOGGER_FILENAME);
			} else {
				// normal condition, generating log files in the var/log
				// directory of the user directory
				defaultLogFile = appendPaths(defaultLogFile, NETBEANS_VAR_DIR, NETBEANS_LOG_DIR,
						MPLAB_LOGGER_FILENAME);
			}
			return MPLABLogger.getPreference(MPLAB_PREFERENCES_KEY_LOG_PATH, defaultLogFile);

		} else {
			return LogFileName;
		}

	}

	/**
	 * Puts File.separator before each part without normalizing, so an empty base with "x" gives
	 * "/x" on Unix.
	 */
	private static String appendPaths(String base, String... paths) {

		StringBuilder builder = new StringBuilder();
		builder.append(base);

		for (String p : paths) {
			builder.append(File.separator);
			builder.append(p);
		}

		return builder.toString();
	}

	public static synchronized void setLogLevel(Level NewLevel) {
		LogLevel = NewLevel;
		if (mplog != null) {
			if (NewLevel == Level.OFF) {
				// This is logged before the level changes, so the notice can still be written.
				mplog.info("MPLABLogger.setLogLevel: Logging is being turned off");
			}
			mplog.setLevel(NewLevel);
		}
		serializeLogLevel(NewLevel);
		MPLABLogger.getLogger("MPLAB");
	}

	protected static void serializeLogLevel(Level level) {
		if (null != prefs) {
			prefs.put("LoggingLevel", level.toString());
		}
	}

	protected static void serializeLogFileName(String Name) {
		if (null != prefs) {
			prefs.put(MPLAB_PREFERENCES_KEY_LOG_PATH, Name);
		}
	}

	protected static String getLogLevel() {
		String RetVal = "OFF";

		if (LogLevel != null) {
			RetVal = LogLevel.toString();
		} else {
			RetVal = getPreference("LoggingLevel", "OFF");
		}
		return RetVal;
	}

	/**
	 * The preference lookup is attempted only once. With no provider, prefs stays null for good:
	 * reads return their defaults and writes are skipped.
	 */
	private static boolean triedPrefs = false;
	private static Preferences prefs = null;

	public static Logger mplog = MPLABLogger.getLogger("MPLAB");

	/**
	 * Retrieve a preference value, or return the passed-in default value if the
	 * lookup fails.
	 */
	private static String getPreference(String key, String defaultValue) {
		if (!triedPrefs) {
			triedPrefs = true;
			NbPreferences.Provider provider = Lookup.getDefault().lookup(NbPreferences.Provider.class);
			if (provider != null) {
				prefs = NbPreferences.root();
			}
		}

		if (null == prefs)
			return defaultValue;

		return prefs.get(key, defaultValue);
	}

	public static synchronized MPLABLogger getLogger(String name) {
		boolean jeff = false;
		if (!name.equals("MPLAB")) {
			jeff = true;
		}
		String loggingLevel = MPLABLogger.getLogLevel();
		String logFileName = MPLABLogger.getLogFileName();
		LogManager logmanager = LogManager.getLogManager();
		Logger lgr = logmanager.getLogger(name);
		// Reuses the logger when its name is not "MPLAB", or when the log path has not changed.
		if (lgr != null && (LogFileName.equals(logFileName) || !"MPLAB".equals(name))) {
			// since logger is available no need to create any handler logger
			// just change the level of the handlers.
			lgr.setLevel(Level.parse(loggingLevel));
			Handler currentHandlers[] = lgr.getHandlers();
			for (Handler h : currentHandlers) {
				if (h instanceof FileHandler) {
					h.setLevel(Level.parse(loggingLevel));
				}
			}
		} else {
			// Detaches every handler from the old logger and closes its file handlers before a
			// replacement is built.
			if (lgr != null) {
				Handler currentHandlers[] = lgr.getHandlers();
				for (int i = 0; i < currentHandlers.length; i++) {
					lgr.removeHandler(currentHandlers[i]);
					if (currentHandlers[i] instanceof FileHandler) {
						currentHandlers[i].close();
					}
				}
			}
			lgr = new MPLABLogger(name, null);
			logmanager.addLogger(lgr);
			// Re-fetched so that lgr is whichever instance the LogManager actually holds under
			// this name.
			lgr = logmanager.getLogger(name);
			try {
				FileHandler fh;
				if (Circular) {
					fh = new FileHandler(logFileName, 5 * 1024 * 1024, 5, false);
				} else {
					fh = new FileHandler(logFileName);
				}
				// Only "MPLAB" gets the configured level here; other names keep their default
				// until the reuse route runs on a later call.
				if (name.equals("MPLAB")) {
					lgr.setLevel(Level.parse(loggingLevel));
					fh.setLevel(Level.parse(loggingLevel));
				}
				lgr.addHandler(fh);
				LogFileName = logFileName;
			} catch (IOException ex) {
				// The open failure is reported through this class's own logger, with parent
				// handlers turned off.
				Logger.getLogger(MPLABLogger.class.getName()).setUseParentHandlers(false);
				Logger.getLogger(MPLABLogger.class.getName()).log(Level.SEVERE, null, ex);
			} catch (SecurityException ex) {
				Logger.getLogger(MPLABLogger.class.getName()).setUseParentHandlers(false);
				Logger.getLogger(MPLABLogger.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		// Keeps records out of the parent handlers, so they reach only this logger's own file
		// handler.
		lgr.setUseParentHandlers(false);
		return (MPLABLogger) lgr;
	}
}
