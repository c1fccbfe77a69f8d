package com.microchip.mplab.logger;

import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Logger whose instances all write through one shared list of file handlers; the file name and
 * level are resolved once and applied to every logger this class created.
 */
public class MPLABLogger extends Logger
{

    protected static Level LogLevel = null;
    protected static String LogFileName = "";
    /**
     * Set to true by any instance that finds the indicator file, and never reset to false except
     * when that lookup throws.
     */
    protected volatile static boolean Circular = false;
    private static Set<String> loggersCreated = new HashSet<String>();
    private static List<Handler> sharedHandlers = new ArrayList<Handler>();
    
    private static final String MPLAB_LOGGER_NAME = "MPLAB";
    /**
     * Built during class initialisation via getLogger below, so the static fields declared above
     * must already be assigned when this runs.
     */
    public static Logger mplog = getLogger(MPLAB_LOGGER_NAME);

    public final static String MPLAB_PREFERENCES_KEY_LOG_PATH = "MPLAB_LOG_OUTPUT_FILE";
    public static final String NETBEANS_LOG_DIR = "log";
    public static final String NETBEANS_VAR_DIR = "var";
    // Name of file created in NETBEANS_USER_DIR/var/log
    public static final String MPLAB_LOGGER_FILENAME = "MPLABXLog.xml";
    public static final String NETBEANS_PROPERTY_PERSISTENCE_DIR = "netbeans.user";
    public static final String NETBEANS_PROPERTY_USER_DIR = "user.dir";
    public static final String COMMAND_LINE_LOGGING_DIR = "mplablogger.dir";

    public MPLABLogger(final String name)
    {
        super(name, null);
        GetCircular();
    }

    protected MPLABLogger(final String name, final String resourceBundleName)
    {
        super(name, resourceBundleName);
        GetCircular();
    }

    /**
     * Switches to rotating log files when a file named UseCircularLog sits in the directory
     * returned for this class.
     */
    protected void GetCircular()
    {
        readCircularIndicator();
    }

    private static void readCircularIndicator()
    {
        try{
            String Dir = PathRetrieval.getPath(MPLABLogger.class);
            if(Dir != null && new File(Dir + "/UseCircularLog").exists()){
                Circular = true;
            }
        }   catch(Exception Ex){
            Circular = false;
        }
    }

    /**
     * fmt should use String.format style formatting, eg "%s: %s: %s" with corresponding args
     */
    protected void logFormatted(final String fmt, final Object... args)
    {
        severe(String.format(fmt, args));
    }

    /**
     * This method sets and serializes the log filename. 
     * If the logFileName has changed then existing file handlers 
     * for all created loggers will be removed and replaced with handlers using the updated filename. 
     * If no loggers have been created no handlers will be created.
     * 
     * @param filename
     */
    public static synchronized void setLogFileName( String filename ) 
    {
        // Handlers are replaced before the field is updated, so LogFileName still holds the old
        // name while the new handlers are being built.
        if( !LogFileName.equals( filename ))
        {
            createNewHandlersForAllLoggers(filename);
            serializeLogFileName(filename);
            LogFileName = filename;
        }
    }

    public static void queueLog(Level level, String message, LogQueue<String> logQ)
    {
        logQ.addMessage( message );
        mplog.log(level, message);
    }

    protected static void serializeLogFileName(String Name)
    {

        // prefs stays null until getPreference has run once and found a preferences provider.
        if ( prefs != null )
            prefs.put( MPLAB_PREFERENCES_KEY_LOG_PATH, Name);
    }

    public static String getLogFileName()
    {
        // log filename already set via setLogFileName().
        // File path has not been set, get it from wherever it may be.
        // Order of expected found values:
        // 1) command line parameter
        // 2) serialized file name
        // 3) netbeans persistence dir
        // 4) Netbeans user directory

        if (LogFileName != null && !LogFileName.isEmpty())
        {
            return LogFileName;
        }
               
        String mplabLoggerDir = System.getProperty(COMMAND_LINE_LOGGING_DIR);
        String preferences = getPreference( MPLAB_PREFERENCES_KEY_LOG_PATH, null );
        String netbeansPersistence = System.getProperty(NETBEANS_PROPERTY_PERSISTENCE_DIR);
        String userDir = System.getProperty(NETBEANS_PROPERTY_USER_DIR);

        String logFile = null;
        if (mplabLoggerDir != null)
        {            
              // Only on platforms whose separator is not "/" are forward slashes converted to the
              // native separator.
              if (mplabLoggerDir.contains("/") && !(File.separator.equals("/")))
               {
                mplabLoggerDir = mplabLoggerDir.replace("/", File.separator);
            }
            logFile = expandEnvironmentMacros(mplabLoggerDir);
            logFile = appendPaths( logFile, MPLAB_LOGGER_FILENAME);
        }         
        else if ( preferences != null )
        {
            logFile = preferences;
        }
        else if (netbeansPersistence != null)
        {
            logFile = appendPaths(netbeansPersistence, 
                                  NETBEANS_VAR_DIR, 
                                  NETBEANS_LOG_DIR, 
                                  MPLAB_LOGGER_FILENAME);
        }
        else if (userDir != null)
        {
            logFile = appendPaths(userDir,
                                  MPLAB_LOGGER_FILENAME);
        }
        else
        {
            // With no source at all an empty name is returned; creating a FileHandler for it will
            // fail, and that failure is only logged.
            logFile = "";
        }
        return logFile;
    }

    protected static String expandEnvironmentMacros(String path) 
    {
        // regex pattern to represent one or more environment key strings
        // that may display on the command string
        // Example - C:/$USERPROFILE/$WORKSPACE
        Pattern macroPattern = 
        Pattern.compile("((\\$[A-Za-z0-9_\\.]+)([.&&[^\\$]]*))+");
        
        Matcher macroResult = macroPattern.matcher(path);
       
        List<String> macros = new ArrayList<String>();
        // collect every match
        while(macroResult.find())
        {
            macros.add(macroResult.group());
        }

        // use macros list to create key/values from either
        // system environment variables or system properties.
        // if null value is returned, leave token as-is in the path
        for(String s: macros)
        {
           // Drops the leading "$" to get the lookup key.
           String propKey = s.substring(1, s.length());
           String envValue = System.getenv(propKey);
           String propValue = System.getProperty(propKey);
           // Environment variables take precedence over system properties; a token with neither
           // stays in the path unchanged.
           if(envValue != null) 
           {
               path = path.replace(s, envValue);
           }
           else if(propValue != null)
           {
               path = path.replace(s, propValue);
           }
        }
        return path;
    }
    
    /**
     * Consolidates redundant logic of using StringBuilder to concat filepaths 
     * with the File.separator character found on all platforms.
     * These paths are NOT guaranteed to exist on disk.
     * @param base
     * @param paths
     * @return the joined path
     */
    private static String appendPaths(String base, String... paths){
        StringBuilder builder = new StringBuilder();
        builder.append(base);
        for(String p:paths)
        {
            builder.append(File.separator);
            builder.append(p);
        }
        return builder.toString();
    }

    /**
     *  
     * This method sets the log level for MPLABLogger handlers and created loggers. If the log level has changed
     * then the new level is applied and serialized. If logging is turned off, mplog logs a notice first.
     * @param newLevel
     * @see setLogFileName( String filename )
     */
    public static synchronized void setLogLevel( Level newLevel )
    {
        // A null level counts as changed, so the first call always applies and serializes the
        // level.
        if( LogLevel == null || !LogLevel.equals( newLevel ))
        {
            if( mplog != null && newLevel == Level.OFF )
            {
                mplog.info("Logging is being turned off");
            }
            LogManager logmanager = LogManager.getLogManager();
            
            for ( Handler handler : sharedHandlers )
            {
                handler.setLevel(newLevel);
            }
            
            // A recorded name whose logger has been collected makes getLogger return null; such
            // names are skipped.
            for ( String loggerName : loggersCreated )
            {
                Logger logger = logmanager.getLogger(loggerName);
                if ( logger != null )
                    logger.setLevel(newLevel);
            }
            
            LogLevel = newLevel;
            serializeLogLevel(newLevel);
        }
    }

    protected static void serializeLogLevel(Level level)
    {
        if (prefs != null)
        {
            prefs.put( "LoggingLevel", level.toString());
        }
    }

    protected static String getLogLevel()
    {
        String RetVal = "OFF";
        if ( LogLevel != null )
        {
            RetVal = LogLevel.toString();
        }
        else
        {
            RetVal = getPreference( "LoggingLevel", "OFF" ); // fetch from preferences store
        }
        return RetVal;
    }

    private static boolean triedPrefs;
    private static Preferences prefs;

    private static String getPreference( String key, String defaultValue )
    {
        // The provider lookup runs only once; if no provider is found, later calls keep returning
        // the default without trying again.
        if ( !triedPrefs )
        {
            triedPrefs = true;
            NbPreferences.Provider provider = Lookup.getDefault().lookup( NbPreferences.Provider.class );
            if (provider != null)
            {
                prefs = NbPreferences.root();
            }
        }
        if (prefs == null)
        {
            return defaultValue;
        }
        else
        {
            return prefs.get( key, defaultValue );
        }
    }

    /*
     * Looks up the Logger with the given name in the LogManager and, if none exists yet,
     * creates an MPLABLogger, registers it with addLogger and attaches the shared handlers.
     * @param name   - A name for the desired Logger.
     * @see LogManager's getLogger
     * @see LogManager's addLogger
     */
    public static synchronized MPLABLogger getLogger(final String name)
    {
        // Each call checks the resolved file name and level again, so changes to preferences or
        // system properties are picked up when the next logger is requested.
        String expectedLogFileName = getLogFileName();
        // Log filename has changed, update accordingly
        if ( !LogFileName.equals(expectedLogFileName) )
        {
            // create new handlers if needed and serialize new filename
            setLogFileName(expectedLogFileName);
        }
        
        Level expectedLogLevel = Level.parse(getLogLevel());
        // Log level has changed (or was set before handlers exist)
        if ( LogLevel == null || !LogLevel.equals(expectedLogLevel) )
        {
            // We might not have handlers yet, but if we do update them and serialize the level
            setLogLevel(expectedLogLevel);
        }
        
        if ( sharedHandlers.isEmpty() )
        {
            // No handlers exist yet
            readCircularIndicator();
            createHandlersForFileName(LogFileName, LogLevel);
        }
        
        LogManager logmanager = LogManager.getLogManager();
        //First, get it to see if it already exists. If it doesn't exist already create it
        Logger lgr = logmanager.getLogger(name);
        if (lgr == null) 
        {  
            lgr = createNewLoggerWithSharedHandlers(name, logmanager);
        }
        // The cast fails if a plain Logger with this name was registered elsewhere before this
        // call.
        return (MPLABLogger) lgr;
    }

    public static void reinitializeHandlers()
    {
        LogManager logmanager = LogManager.getLogManager();        
        // create new file handlers
        createHandlersForFileName(getLogFileName(), Level.parse(getLogLevel()));
        
        for(String loggerName : loggersCreated)
        {
            Logger logger = logmanager.getLogger(loggerName);
            // Handlers are reattached only to loggers that do not already hold every shared
            // handler.
            if( logger != null && ! Arrays.asList(logger.getHandlers()).containsAll(sharedHandlers))
            {
                setHandlersToLogger(sharedHandlers, logger);
            }
        }
    }
    
    /**
     * Handlers must be closed before the file is deleted, or the open handler may keep the file
     * locked or keep writing to the removed file.
     */
    public static void clearLogs()
    {
        // Delete and recreate the log file
        clearSharedHandlers();
        deleteLogFiles();
        createHandlersForFileName(LogFileName, LogLevel);
        for (String loggerName : loggersCreated)
        {
            setHandlersToLogger(sharedHandlers, LogManager.getLogManager().getLogger(loggerName));
        }
    }
    
    private static void deleteLogFiles()
    {
        try
        {
            Files.deleteIfExists(Paths.get(LogFileName));
        }
        catch (IOException ex)
        {
            logInNetbeansLog("Could not delete log file: " + LogFileName);
        }
    }
    
    private static Logger createNewLoggerWithSharedHandlers(final String name, LogManager logmanager)
    {
        Logger lgr;
        lgr = new MPLABLogger(name,null);
            
        // Fetches the registered instance again because addLogger does not register a duplicate
        // name.
        logmanager.addLogger(lgr);
        lgr = logmanager.getLogger(name);                                        
        loggersCreated.add(lgr.getName());
        setHandlersToLogger(sharedHandlers, lgr);
        lgr.setLevel(LogLevel);
        // Keeps records out of parent handlers so each record reaches only the shared file.
        lgr.setUseParentHandlers(false);
        
        return lgr;
    }

    /**
     * Logger names and handlers are stored in collections.
     * When a new filename is set, this method attempts to retrieve all logger objects
     * and replace their handlers with handlers that use the new file.
     * 
     * @param filename
     */
    private static void createNewHandlersForAllLoggers(String filename)
    {
        // if there are no project loggers created, no file handlers have been created
        if (!loggersCreated.isEmpty())
        {
            Level logLevel = Level.parse(getLogLevel());
            createHandlersForFileName(filename, logLevel);
            LogManager logmanager = LogManager.getLogManager();
        
            for (String loggerName : loggersCreated)
            {
                Logger logger = logmanager.getLogger(loggerName);
                if ( logger != null )
                    logger.setLevel(logLevel);
                setHandlersToLogger(sharedHandlers, logger);
            }
        }
    }
    
    private static void createHandlersForFileName(String filename, Level logLevel)
    {
        try
        {
            // Closes the old handlers first, so if creating the new one fails every logger is left
            // with no usable shared handler.
            clearSharedHandlers();
            FileHandler fileHandlerForNewFileName;
            if (Circular)
               fileHandlerForNewFileName = new FileHandler(filename, 5242880, 5, true);
            else
               fileHandlerForNewFileName = new FileHandler(filename, true);
            fileHandlerForNewFileName.setLevel(logLevel);
            sharedHandlers.add(fileHandlerForNewFileName);
        }
        catch (IOException ex)
        {
            logInNetbeansLog("Could not create log file: " + filename + " for log level: " + logLevel);
        }
    }

    private static void logInNetbeansLog(String message)
    {
        Logger netbeansLoggerForMplabLoggerClass = Logger.getLogger(MPLABLogger.class.getName());
        // Turns off parent handlers on this class's own logger.
        netbeansLoggerForMplabLoggerClass.setUseParentHandlers(false);
        netbeansLoggerForMplabLoggerClass.log(Level.WARNING, message);
    }

    private static void clearSharedHandlers()
    {
        Iterator<Handler> sharedHandlerIter = sharedHandlers.iterator();
        while (sharedHandlerIter.hasNext())
        {
            Handler sharedHandler = sharedHandlerIter.next();
            sharedHandler.close();
            sharedHandlerIter.remove();
        }
    }
    
    private static void setHandlersToLogger(List<Handler> newHandlers, Logger logger)
    {
        if ( logger != null  )
        {
            removeCurrentHandlers(logger);

            for ( Handler handler : newHandlers )
                logger.addHandler(handler);
        }
    }

    private static void removeCurrentHandlers(Logger logger)
    {
        Handler[] currentHandlers = logger.getHandlers();
        for ( Handler currentHandler : currentHandlers )
            logger.removeHandler(currentHandler);
    }
}
