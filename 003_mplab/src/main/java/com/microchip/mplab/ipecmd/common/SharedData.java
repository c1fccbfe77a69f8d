/*
 * Holds process-wide state and helpers for the command-line programming tool as one lazily created
 * singleton. That state is a core settings map, a message bundle, the last error code, a port
 * number, a quiet flag and an optional mirror writer. Console text goes through IPEPrint, which
 * adds a prefix on stdout, copies the trimmed text to the writer when one is set, and is silenced
 * entirely by quit mode. Other helpers manage files under per-user folders, parse numbers, and
 * translate tool display names into short names and then into tool identifiers.
 */
package com.microchip.mplab.ipecmd.common;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.mplab.ipecmd.FilterSystemMessage;
import com.microchip.mplab.ipecmd.commandline.CommandCodes;
import com.microchip.mplab.ipecmd.errorlog.LoggingOutputStream;
import com.microchip.mplab.ipecmd.errorlog.StdOutErrLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class SharedData  {

    private boolean quitModeFlag = false;
    /**
     * Created in the constructor and returned as the same live object by getCoreParameters, so
     * changes made through setCoreParameters are visible to every holder of that reference.
     */
    private Properties corePeroperties = null;
    private ResourceBundle bundle = null;
    /**
     * Starts at 0 and keeps only the most recent value passed to setLastErrorCode or
     * quitAndSendErrorCode.
     */
    private int errorCode = 0;   
    private boolean jtagArgNotUsed;
     
    /**
     * Null until setOutputStreamObj is called; while null, IPEPrint writes to the console only.
     */
    PrintWriter outputstream = null;
    
    
    /**
     * Default used until setPortNumber replaces it.
     */
    private int portNumber = 2012;
    private static SharedData ref = null;
    
    /**
     * On Windows returns the APPDATA folder with backslashes turned into forward slashes and a
     * tool subfolder with a trailing slash appended; elsewhere returns the home directory as is,
     * with no trailing separator.
     */
    public String getSystemAppLocation()
    {
        String path = System.getProperty("user.home");
        String m_strOS = System.getProperty("os.name");
        if (m_strOS.contains("Windows"))
        {
            path = System.getenv("APPDATA");
            path  = path.replace("\\", "/")+"/MPLABX IPE/";
        }    
        return path;
    }
    
    
    public void initOutputData()
    {
        // File(parent, child) joins correctly whether or not the parent ends in a separator, so
        // both forms returned by getSystemAppLocation work.
        String m_fileName = new File(getSystemAppLocation(), "socketoutput.ini").getPath();
        try
        {
            File outFile=new File(m_fileName);
            // The delete result and any exception are ignored, so a file that cannot be removed
            // stays and later writes append to it.
            if(outFile.exists())
                outFile.delete();
        }
        catch(Exception ex)
        {
            
        }
    }
    
    public void writeOutputData(String data)
    {
       String m_fileName = new File(getSystemAppLocation(), "socketoutput.ini").getPath(); 
       try{
            File file = new File(m_fileName);
            // Opens in append mode, creating the file if absent, so each call adds to what earlier
            // calls wrote since the last initOutputData.
            FileOutputStream fileOutputStream = new FileOutputStream(file,true);
            
            // Whitespace-only data is skipped, but non-blank data is written untrimmed, using the
            // platform default charset.
            if(data.trim().length()>0)
                fileOutputStream.write(data.getBytes());
            fileOutputStream.close();

        }catch(IOException ex){

        }
    }
    
    
    /**
     * Applies only when no logging configuration file is given. It resets every logger's handlers,
     * then routes stderr through an auto-flushing stream into the "stderr" logger at the STDERR
     * level.
     */
    public void setSystemErrorFilter()
    {
        if(System.getProperty("java.util.logging.config.file")==null)
        {
                LogManager.getLogManager().reset();
                PrintStream oldErr = System.err;
                Logger stderr = Logger.getLogger("stderr");
                LoggingOutputStream losstderr = new LoggingOutputStream(stderr, StdOutErrLevel.STDERR);
                System.setErr(new PrintStream(losstderr, true)); 
        }
    }
    
    public void setSystemOutFilter()
    {
        PrintStream oldOut = System.out;
        // Wraps whatever System.out currently is, so calling this twice stacks two filters.
        System.setOut(new FilterSystemMessage((oldOut)));
    }
    
    public void setOutputStreamObj(PrintWriter outputstream)
    {
        this.outputstream = outputstream;
    }
    
    public void setQuitMode(boolean val)
    {
        quitModeFlag = val;
    }
    
    /**
     * Prints the message and stores the code only; the process keeps running.
     */
    public void quitAndSendErrorCode(String errorMsg,int errorCode)
    {
        IPEPrint(errorMsg);
        setLastErrorCode(errorCode);
    }
    
    /**
     * The console copy is prefixed and gets no newline added. The writer copy is trimmed, ended
     * with a line terminator and flushed on every call, so a reader on the other end sees each
     * message at once.
     */
    public void IPEPrint(String Text)
    {
        if(quitModeFlag)
            return;
        System.out.print("IPE:"+Text);  
        if(outputstream!=null)
        {
            outputstream.println(Text.trim());
            outputstream.flush();
        }
    }
    
    /**
     * Unlike IPEPrint this adds no prefix and never reaches the writer, but quit mode still
     * silences it.
     */
    public void getPropertyInfo(String Text)
    {
        if(quitModeFlag)
            return;
        System.out.println(Text); 
    }
    
     /**
      * Returns false either when the device lookup yields null or when getting device support
      * throws; otherwise true.
      */
     public boolean verifyDeviceName(String DeviceName)
    {
        
	DeviceSupport ds;
        boolean res = true;
        try {
            ds = DeviceSupport.getInstance();
            if(ds.getDeviceFromDeviceName(DeviceName) == null)
            {
                res = false;
            }
        } catch (DeviceSupportException ex) {
            res = false;
        }
        return res;
    }
    
    /**
     * Accepts only values in int range with an optional sign: "-42" gives true, while "2147483648"
     * and "1.5" give false.
     */
    public boolean isNumeric(String str)
    {
      try
       {
         int d = Integer.parseInt(str);
       }
      catch(NumberFormatException nfe)
      {return false;}
      return true;
    }
    
    /**
     * Uses Double.parseDouble rules, so forms such as "1e3", "NaN" and text with surrounding
     * spaces count as numbers.
     */
    public boolean isDouble(String str)
    {
      try
       {
         double d = Double.parseDouble(str);
       }
      catch(NumberFormatException nfe)
      {return false;}
      return true;
    }

    /**
     * Returns false only when there is no properties object to store into; an existing key is
     * overwritten.
     */
    public boolean setCoreParameters(String key,String value)
    {
        if(corePeroperties==null)
        {
            
            return false;
        }
        corePeroperties.setProperty(key,value);
        return true;
    }
    
    
    public Properties getCoreParameters()
    {
        return corePeroperties;
    }
     
    /**
     * A "0x"/"0X" prefix goes through Long.decode ("0x1F" gives 31), and anything else is read as
     * bare hex, so "10" gives 16, not 10. Any parse failure or a null value returns -1.
     */
    public long hexToDecimal(String value)
    {
        long iret=-1;
        try
        {
            if(value.startsWith("0x") || value.startsWith("0X"))
                    iret = Long.decode(value);
            else
                    iret = Long.valueOf(value,16);
        }
        catch(Exception ex)
        {
                iret = -1;
        }
        return iret;
    }
    
    public String getStringFromBundle(String key)
    {
       String strvalue=null;
       // ResourceBundle.getString throws MissingResourceException for an unknown key rather than
       // returning null.
       strvalue = bundle.getString(key);
       return strvalue;
    }
    
    public void printScreen(String key)
    {
       String strvalue=null;
       strvalue = bundle.getString(key);
       // Going through IPEPrint means quit mode and writer mirroring apply to bundle messages too.
       IPEPrint(strvalue);
    }
    
    public void disableNetworkToolsProperty()
    {
        // Sets a JVM-wide system property, so every later reader in the process sees "false".
        System.getProperties().setProperty("com.microchip.mplab.libs.comm.enableNetworkTools","false");
    }
    
    /**
     * Returns the text after the last dot ("a.tar.gz" gives "gz", "file." gives "") or null when
     * there is no dot at all.
     */
    public String getExtention(String fullname)
    {
        String srcfilename=null;
        if(fullname.contains("."))
        {
            srcfilename=fullname.substring(fullname.lastIndexOf(".")+1);
        }
        return srcfilename;
    }
    
    /**
     * Returns the text before the last dot ("a.tar.gz" gives "a.tar"); a name with no dot gives
     * null, not the name itself.
     */
    public String getFileNameOnly(String name)
    {
        String strfilename=null;
        if(name.contains("."))
        {
            strfilename=name.substring(0,name.lastIndexOf("."));
        }
        return strfilename;
    }
    
    public String getVersion()
    {
        return getStringFromBundle("IPECMD.VERSION");
    }
    
    /**
     * Each check is an independent case-sensitive substring test, so when several match, the one
     * tested last wins. A token that contains an earlier-tested token therefore resolves to its
     * own short name. No match returns an empty string.
     */
    public String getShortName(String fullPlatformName)
    {
        String strShortname = "";
        if(fullPlatformName.contains("Real ICE"))
        {
            strShortname = "RICE";
        }
        if(fullPlatformName.contains("PICkit3"))
        {
            strShortname = "PK3";
        }
        if(fullPlatformName.contains("ICD 3"))
        {
            strShortname = "ICD3";
        }
        if(fullPlatformName.contains("PK3OB"))
        {
            strShortname = "PKOB";
        }
        if(fullPlatformName.contains("PKOB SKDE"))
        {
            strShortname = "PKOB";
        }
        if(fullPlatformName.contains("PKOB4"))
        {
            strShortname = "PKOB4";
        }
        if(fullPlatformName.contains("PICkit 4"))
        {
            strShortname = "PK4";
        }
        if(fullPlatformName.contains("PICkit 5"))
        {
            strShortname = "PK5";
        }
        if(fullPlatformName.contains("ICD 4"))
        {
            strShortname = "ICD4";
        }
        if(fullPlatformName.contains("ICD 5"))
        {
            strShortname = "ICD5";
        }
        if(fullPlatformName.contains("ICE 4"))
        {
            strShortname = "ICE4";
        }
        if(fullPlatformName.contains("Atmel-ICE"))
        {
            strShortname = "AICE";
        }
        if(fullPlatformName.contains("Snap"))
        {
            strShortname = "SNAP";
        }
        if(fullPlatformName.contains("J-32"))
        {
            strShortname = "J32";
        }
        if(fullPlatformName.contains("EDBG"))
        {
            strShortname = "Edbg";
        }
        if(fullPlatformName.contains("MEDBG"))
        {
            strShortname = "MEdbg";
        }
        if(fullPlatformName.contains("NEDBG"))
        {
            strShortname = "NEdbg";
        }
        if(fullPlatformName.contains("PM5 Program Adapter"))
        {
            strShortname = "PM5PA";
        }
        if(fullPlatformName.contains("PM5 S.No"))
        {
            strShortname = "PM5";
        }
        return strShortname;
    }
    
    /**
     * Matching ignores case and stops at the first hit, so the mixed-case short names from
     * getShortName still match. A name with no branch, such as "PM5", returns null.
     */
    public String getPlatformToolID(String shortName)
    {
        String platformTool = null;
        if(shortName.equalsIgnoreCase("ICD4"))
        {
            platformTool = "ICD4Tool";
        }
        else if(shortName.equalsIgnoreCase("ICD5"))
        {
            platformTool = "ICD5Tool";
        }
        else if(shortName.equalsIgnoreCase("ICE4"))
        {
            platformTool = "ri4hybrid";
        }
        else if(shortName.equalsIgnoreCase("PK4"))
        {
            platformTool = "pk4hybrid";
        }
        else if(shortName.equalsIgnoreCase("PK5"))
        {
            platformTool = "PK5Tool";
        }
        else if(shortName.equalsIgnoreCase("SNAP"))
        {
            platformTool = "snap";
        }
        else if(shortName.equalsIgnoreCase("PKOB4"))
        {
            platformTool = "pkob4hybrid";
        }
        else if(shortName.equalsIgnoreCase("AICE"))
        {
            platformTool = "AtmelIceTool";
        }
        else if(shortName.equalsIgnoreCase("EDBG"))
        {
            platformTool = "EdbgTool";
        }
        else if(shortName.equalsIgnoreCase("MEDBG"))
        {
            platformTool = "mEdbgTool";
        }
        else if(shortName.equalsIgnoreCase("NEDBG"))
        {
            platformTool = "nEdbgTool";
        }
        else if(shortName.equalsIgnoreCase("ICD3"))
        {
            platformTool = "ICD3PlatformTool";
        }
        else if(shortName.equalsIgnoreCase("PK3"))
        {
            platformTool = "PICkit3PlatformTool";
        }
        else if(shortName.equalsIgnoreCase("PM3"))
        {
            platformTool = "PM3PlatformTool";
        }
        else if(shortName.equalsIgnoreCase("RICE"))
        {
            platformTool = "RealICEPlatformTool";
        }
        else if(shortName.equalsIgnoreCase("PKOB"))
        {
            platformTool = "PK3OBPlatformTool";
        }
        else if(shortName.equalsIgnoreCase("PM5PA"))
        {
            platformTool = "pm5";
        }
        else if(shortName.equalsIgnoreCase("J32"))
        {
            platformTool = "j32";
        }
        
        return platformTool;
    }
    
    public void setLastErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public int getLastErrorCode()
    {
        return errorCode;
    }
    
    public void setPortNumber(int port)
    {
        this.portNumber = port;
    }
    
    public int getPortNumber()
    {
        return portNumber;
    }
    
    /**
     * Creates the hidden folder under the home directory if it is missing, ignoring whether mkdirs
     * succeeds, and returns its path with forward slashes and a trailing slash so a file name can
     * be appended directly.
     */
    public String getSystemAppData()
    {
        String path = System.getProperty("user.home");
        File pathString=new File(path+"/.mchp_ipe"); 
        if(!pathString.exists())
        {
            pathString.mkdirs();
        }
        if(path.contains("\\"))
        path  = path.replace("\\", "/");
        return path+"/.mchp_ipe/";
    }

    /**
     * Removes the PID-named lock file in the app-data folder if it exists. An exception reports on
     * the writer and ends the JVM with OP_FALED.
     */
    public void getNotifyLock(int PID)
    {
        try
        {
        String m_fileName = getSystemAppData()+PID+".lock";
            File outFile=new File(m_fileName);
            if(outFile.exists())
                outFile.delete();
        }
        catch(Exception ex)
        {
            outputstream.println("Could not able to delete process file.");
            outputstream.flush();
            System.exit(CommandCodes.OP_FALED);
        }
    }
    
    
    /**
     * Same pattern as getNotifyLock, but for the PID-named ini file.
     */
    public void deleteProcessID(int PID)
    {
        try
        {
        String m_fileName = getSystemAppData()+PID+".ini";
            File outFile=new File(m_fileName);
            if(outFile.exists())
                outFile.delete();
        }
        catch(Exception ex)
        {
            outputstream.println("Could not able to delete process ID file.");
            outputstream.flush();
            System.exit(CommandCodes.OP_FALED);
        }
    }
    
    
    /**
     * Private so instances come only from getSingletonObject. Loading the bundle here means a
     * missing bundle fails at first access, and every later bundle lookup can rely on it.
     */
    private SharedData() { 
        corePeroperties = new Properties();
        bundle=ResourceBundle.getBundle("com.microchip.mplab.ipecmd.common.ipeproperty");
        jtagArgNotUsed = false;
    }
    
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SharedData getSingletonObject() { 
        if (ref == null)
        {    
            ref = new SharedData();
        }    
        return ref; 
    }
    
    /**
     * Throwing here keeps clone from producing a second instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException 
    { 
        throw new CloneNotSupportedException();  
    }

    /**
     * Plain flag, false from construction until set; nothing in this class reads it besides the
     * getter.
     */
    public void setJtagArgNotUsedFlag(boolean jtagArgNotUsed) {
        this.jtagArgNotUsed = jtagArgNotUsed;
    }

    public boolean getJtagArgNotUsedFlag() {
        return jtagArgNotUsed;
    }
}
