package com.microchip.mplab.ipelib.common;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.RI4Tool.families.FamilyCreator;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4Family;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class contains objects which are used across in different classes
 */
public class SharedData {
    private Debugger mdb = null;
    private Assembly mdbSession = null;
    private AssemblyFactory assemblyFactory = null;
    private SDCardInterface sdCardInterface = null;
    private SQTPEnvironment SQTPEnv = null;
    //Debug bit flag
    private boolean debugBit_Set = false;
    private boolean tool_connected = false;  
    public boolean makePK2Work = false;
    
	private Preferences userPreferences	= null;
	private Properties coreProperties   = null;

    //variables which holds the data from target
    private byte[] pgmMemBytes = new byte[0];
    private byte[] userIDMemBytes = new byte[0];
    private byte[] bootMemBytes = new byte[0];
    private byte[] testMemBytes = new byte[0];
    private byte[] auxMemBytes = new byte[0];  
    private byte[] eeMemBytes = new byte[0];
    //To store hex/s19 file data
    private byte[] flashData = new byte[0];
    
    private boolean requiresUI = false;    
    private boolean userResponded = false;
    private int userResponse = 0;  
    //EEDATA address range
    private Pair<Long,Long> EDataRange = null;
    
    private boolean isInvalidHexFile = false;
    
    private boolean isOTPSetForCECDevice = false;
    
    public void setOTPForCECDevice(boolean value)
    {
    	isOTPSetForCECDevice = value;
    }
    
    public boolean getOTPForCECDevice()
    {
    	return isOTPSetForCECDevice;
    }
    
    public void setInvalidHexFlag(boolean value)
    {
    	isInvalidHexFile = value;
    }
    
    /**
     * To check whether the loaded hex file is valid or not.
     * @return
     */
    public boolean getInvalidHexFlag()
    {
    	return isInvalidHexFile;
    }

    /**
     * To set whether debug bit is set or not.
     * @param value - boolean value.
     */
    public void setDebugBitFlag (boolean value)
    {    	
	    this.debugBit_Set = value;
    }
    
    /**
     * To know whether debug bit is set or not.
     * @return boolean value.
     */
    public boolean getDebugBitFlag ()
    {    	
    	return debugBit_Set ;
    }
    
    /* 
     * To know whether the action needs dialog or not.
     *
     */
    public void setUIMode (boolean needsDialog)
    {    	
	   requiresUI = needsDialog ;
    }
    
    /**
     * To know whether the action needs dialog or not.     
     * @return
     */
    public boolean getUIMode ()
    {    	
	   return requiresUI;
    }
       
    /**
     * Provides mechanism to set/reset the flag which indicates whether user has responded to 
     * displayed dialog or not
     */
    public void setUserResponseFlag(boolean isUserResponded){
    	userResponded = isUserResponded;
    }
    
    /**
     * Returns flag which indicates whether user has responded to displayed dialog or not
     * @return
     */
    public boolean getUserResponseFlag(){
    	return userResponded;
    }
    
    /**
     * Provides mechanism to set user response code for displayed dialog
     * @param code
     */
    public void setUserResponseCode(int code){
    	userResponse=code;
    }
    
    /**
     * Returns the response code for the displayed dialog
     * @return
     */
    public int getUserResponseCode(){
    	return userResponse;
    }
    
    //Sets the SQTP environment to singleton instance
    public void setSQTPEnvironment(SQTPEnvironment SQTPEnv){
    	this.SQTPEnv = SQTPEnv;
    }
    
    //returns the SQTP environment set to singleton instance
    public SQTPEnvironment getSQTPEnvironment() {
    	return SQTPEnv;
    }
    
    
    //Sets the assemblyFactory to singleton instance
    public void setassemblyFactory(AssemblyFactory assemblyFactory){
    	this.assemblyFactory = assemblyFactory;
    }
    
    //returns the assemblyFactory set to singleton instance
    public AssemblyFactory getassemblyFactory() {
    	return assemblyFactory;
    }
    
    /*
     * Sets the mdbSession to singleton instance
     */
    public void setAssembly(Assembly mdbSession){
    	this.mdbSession = mdbSession;
    }
    
    /*
     * returns the mdbSession set to singleton instance
     */
    public Assembly getAssemblySession() {
    	return mdbSession;
    }
    
    public boolean isAssemblySessionActive() {
    	boolean assemblyStatus = false;
    	if (mdbSession != null) {
    		assemblyStatus = true;
    	}
    	return assemblyStatus;
    }
    
    /**
     * Returns the Debugger obtained after making a connection using current mdbSession instance.
     */
    public Debugger getDebugger() { return mdb; }

    /**
     * Sets the Debugger.
     * @param debugger
     */
    public void setDebugger(Debugger debugger) {
    	mdb = debugger;
    	
    	if (mdb != null) {
    		tool_connected = mdb.IsConnected();
    	}
    }
    
    /**
     * sets the custom user settings to core
     * @param props
     */
	public boolean setUserCoreProperties(Properties props) {
		int power_Target_UI = 0;
		boolean isToolPropsSet = false;
		if ((this.mdbSession != null) && (this.assemblyFactory != null)) {
			this.assemblyFactory.SetToolProperties(this.mdbSession, props);
			isToolPropsSet = true;
		}
		return isToolPropsSet;
	}
	
	/**
     * Retrieves the device name from the device selected.
     */
    public xPIC getDeviceName() {
    	xPIC pic = null;
    	if(this.mdbSession != null) {
    		pic = mdbSession.GetDevice();
    	}
    	return pic;
    }

    
	/*
	 * This method returns the long value from 4 bytes
	 */
	public long getMSBLSB32(byte byte1,byte byte2,byte byte3,byte byte4) {
		long value1 = 0;
		long value2 = 0;
		long value3 = 0;
		long value4 = 0;
		long finalvalue = 0;
		
		byte[] val = null;
		// Formatting with %x and parsing the result yields the byte's two's-complement value, so
		// negative bytes keep their sign and do not become 0..255. For example byte1 = -1 gives
		// "ff" and 255 * 0x1000000 = 0xFF000000.
		value1 = (long)(Integer.parseInt((String.format("%x", byte1)),16)) * 0x1000000;
		value2 = (long)(Integer.parseInt((String.format("%x", byte2)),16))*0x10000;
		value3 = (long)(Integer.parseInt((String.format("%x", byte3)),16))*0x100;
		value4 = (long)(Integer.parseInt((String.format("%x", byte4)),16));
		finalvalue = value1+value2+value3+value4;
		return finalvalue;
	}
    
    /**
     * Retrive the String value using 2 parameter (2 bytes)
     */
    public String getMSBLSB(byte MSB, byte LSB) {
    	int msbValue = 0;
    	int lsbValue = 0;
    	int finalvalue = 0;
    	String decimalstring1 = null;    		
    	String decimalstring2 = null;
    	String decimalstring = null;
    	
    	// Builds the result by joining two uppercase two-digit hex strings. For example 0x12 and
    	// 0xAB give "12AB". The values computed for msbValue are never used.
    	decimalstring1 = String.format("%02X", MSB);
    	msbValue = Integer.parseInt(decimalstring1,16)*256;
    	decimalstring2 = String.format("%02X", LSB);
    	decimalstring = decimalstring1.concat(decimalstring2);
    	
    	return decimalstring;
    }
    
    /**
     * Retrive the Integer value using 2 parameters (2bytes)
     */
    public int getMSBLSB_Integer(byte MSB, byte LSB) {
    	int msbValue = 0;    		
    	int lsbValue = 0;
    	int finalvalue = 0;
    	
    	// Bytes are treated as unsigned through the %x round trip. For example MSB 0x01 and LSB
    	// 0xFF give 256 + 255 = 511.
    	msbValue = Integer.parseInt(String.format("%x", MSB),16)*256;
    	lsbValue = Integer.parseInt(String.format("%x", LSB),16);
    	finalvalue = msbValue+lsbValue;
    	
    	return finalvalue;
    }
    
    /**
     * Retrive the integer representation of a byte
     */
    public int getByteasInt(byte bt) {
    	int value = 0;
    	
    	// Yields 0..255. For example (byte)-128 formats as "80", which is 128.
    	value = Integer.parseInt(String.format("%x", bt),16);
    	
    	return value;
    }
    
    /** To set the memory space
     * 
     * @param ProgramSpace - size of Memory
     * @return - boolean, true if memory is set to array pgmMemBytes else false.
     */
	public boolean setPgmMemBytes(long ProgramSpace) { 
		
		// A size of -1 means unknown; the existing buffer is kept and false is returned. Sizes
		// above Integer.MAX_VALUE wrap when cast to int.
		if ( ProgramSpace != -1 ) {
			pgmMemBytes = new byte[(int)ProgramSpace];
			return true;
		} else 
			return false;
	}
	
	/**
	 * 
	 * @param programData
	 * @return
	 */
	public boolean setPgmMemBytes(byte[] programData) {

		// Copies into the buffer already allocated by the size overload. Data longer than that
		// buffer throws IndexOutOfBoundsException, and a shorter input leaves the rest of the
		// buffer unchanged.
		System.arraycopy(programData, 0, pgmMemBytes, 0, programData.length);
		return true;
	}
	
	public byte[] getPgmMemBytes() {
		return pgmMemBytes;
	}
	
	/**
	 * To set the memory space
	 * @param EDataMemorySpace - size of Memory
	 * @return
	 */
	public boolean setEEMemBytes(long EDataMemorySpace) { 
		if ( EDataMemorySpace != -1 ) {
			eeMemBytes = new byte[(int)EDataMemorySpace];
			return true;
		} else 
			return false;
	}
	
	public boolean setEEMemBytes(byte[] eeData) {

		// Relies on setEEMemBytes(long) having allocated enough room first.
		System.arraycopy(eeData, 0, eeMemBytes, 0, eeData.length);
		return true;
	}
	
	/**
	 *  To Convert hex string to it's decimal equivalent
	 * @param hexnum - hex number in string.
	 * @return - long of the same number
	 */
    public long hexToDecimal(String hexnum) {
        // -1 doubles as the error marker, so an input of "-1" cannot be told apart from a parse
        // failure.
        long dec = -1;
        try {
        // A 0x or 0X prefix goes to Long.decode; anything else is parsed as bare hex. For example
        // "1F" gives 31.
        if (hexnum.startsWith("0x") || hexnum.startsWith("0X")) {
        	dec = Long.decode(hexnum);
        } else {
        	dec = Long.valueOf(hexnum, 16);
        }
        } catch (Exception e) {
        	dec = -1;
        }
        return dec;
    }
    
    /**
     * Stores the EEDATA address range
     * @param range
     */
    public void setMemRange(Pair<Long,Long> range){
    	
    	this.EDataRange = range;
    }
    
    public void setSDCard (SDCardInterface sdCard){
		sdCardInterface = sdCard;
	}
	
	public SDCardInterface getSDCardInterface() {
		
		SDCardInterface sdCard = null;
		
		// Reads the interface from the session lookup; the value stored by setSDCard is not used
		// here.
		if (mdbSession == null ) { return sdCard ; }
		
		return mdbSession.getLookup().lookup(SDCardInterface.class);
	}

	
	public boolean setUserIDMemBytes(long UserIDSpace) { 
		
		if ( UserIDSpace != -1 ) {
			userIDMemBytes = new byte[(int)UserIDSpace];
			return true;
		} else 
			return false;
	}
	
	/**
	 * Returns User-ID as String comprising of bytes passed in to following order 
	 * @param Byte_1
	 * @param Byte_2
	 * @param Byte_3
	 * @param Byte_4
	 * @return String
	 */	
	public String getUserID (byte Byte_1, byte Byte_2, byte Byte_3, byte Byte_4) {
		String userid = null;
		String temp = "";
		
		String chipName;
		// Baseline devices use %X with no padding, so a byte of 0x05 becomes "5" instead of "05".
		// This needs an active session with a device, or a NullPointerException is thrown.
		if (getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.Baseline) {
			chipName = "%X";
		} else {
			chipName = "%02X";
		}
		
		temp = String.format(chipName, Byte_1);
		temp = temp.concat(String.format(chipName, Byte_2));
		temp = temp.concat(String.format(chipName, Byte_3));
		temp = temp.concat(String.format(chipName, Byte_4));
		userid = temp;

		return userid;	
	}
	
	public boolean setFlashBytes(int flashFileLength) {
		boolean allocated = false;
		if ( flashFileLength != -1 ) {
			flashData = new byte[flashFileLength];
			allocated = true;
		} 
		return allocated;
	}
	
	public boolean setFlashBytes(byte[] flashBytes) {
		
		// The target must first be sized by setFlashBytes(int).
		System.arraycopy(flashBytes, 0, flashData, 0, flashBytes.length); 
		return true;
	}
	
	public boolean setBootFlashBytes(byte[] bootFlash) {
		
		// The target must first be sized by setBootFlashBytes(long).
		System.arraycopy(bootFlash, 0, bootMemBytes, 0, bootFlash.length); 
		return true;
	}
	
	
	public boolean setBootFlashBytes(long BootFlashSpace) {
		
		if ( BootFlashSpace != -1 ) {
			bootMemBytes = new byte[(int)BootFlashSpace];
			return true;
		} else 
			return false;
	}
	
	/**
	 * To set the memory space
	 * @param AuxMemorySpace - size of Memory
	 * @return - boolean, true if memory is set to array auxMemBytes else false.
	 */
	public boolean setAuxMemBytes(long AuxMemorySpace) { 
		if ( AuxMemorySpace != -1 ) {
			// The array is twice the given space. For example a space of 0x100 allocates 512
			// bytes.
			auxMemBytes = new byte[(int)AuxMemorySpace*2]; 
			return true;
		} else 
			return false;
	}
	
	public boolean setAuxMemBytes(byte[] auxData) {

		System.arraycopy(auxData, 0, auxMemBytes, 0, auxData.length); 
		return true;
	}
	
	
	/**
	 * Returns User-ID as String comprising of bytes passed in to following order 
	 * @param value, the userId byte value
	 * @return String
	 */
	public String getUserID(byte value) {
		String userid = null;
		String temp = "";
		
		String chipName;
		if (getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.Baseline) {
			chipName = "%X";
		} else {
			chipName = "%02X";
		}
		
		temp = String.format(chipName, value);
		userid = temp;
		return userid;	
	}
	
	/**
	 * returns the node attribute value in the form of a String
	 * @param xPath
	 * @param node
	 * @param pic
	 * @return
	 */
	public String getNodeAttributeText(String xPath, String node, PIC pic) {
		String attribute = null;
		Node retNode = null;
		NamedNodeMap attrs = null;
		
		// Returns null if the path, the attributes or the named attribute is missing.
		retNode = pic.walk(pic.getDoc(), xPath);
  		   
    	if (retNode != null) {    		
    		attrs = retNode.getAttributes();
    		if (attrs != null) {
    			retNode = attrs.getNamedItem(node);
    			if (retNode != null) {
    				attribute = retNode.getNodeValue();    				
    			}    			
    		}
    	}
    	
    	return attribute;		
	}
	
	/**
	 * method to determine whether tool is connected or not
	 * @return
	 */
	public boolean isConnected() {
		return (mdb == null) ? false : mdb.IsConnected();
	}
	
	/**
	 * method to get the details of current device and tool
	 * @return array of string
	 */
	public String[] getDevice_Tool(){
		// Needs an active assembly session; without one this throws NullPointerException.
		return new String[]{mdbSession.GetDeviceName(),
				mdbSession.GetToolName()};
								   
	}
	
	/**
	 * This method is to store the user parameters.	
	 * @param prefs
	 */
	public void setUserParameters(Preferences prefs){
		this.userPreferences = prefs;
	}
		
	public Preferences getUserParameters(){
		return userPreferences;
	}
	
	/**
	 * This method is to return the user parameter for a given key	
	 * @param key
	 */
	public String getUserParameters(String key){
				
		// Returns "" for a missing key, but throws if no preferences were stored yet.
		return userPreferences.get(key, "");
	}
	
	/**
	 * This method is to store the core parameters.	
	 * @param props
	 */
	public void setCoreParameters(Properties props){
		this.coreProperties = props;
	}
		
	public Properties getCoreParameters(){
		return coreProperties;
	}

	/**
	 * Send a GET request to the metrics server to collect the information about IDE version
	 * and Device details.
	 */
	private static final String OS_NAME = System.getProperty("os.name","unknown");
	private static final String OS_VERSION = System.getProperty("os.version","unknown");
	private static final String OS_ARCH = System.getProperty("os.arch","unknown");
	private static final String SERVER  = "stats.example";
	private static final String PRODUCT = "/ipe/";

	public void setIPEMetricsToServer(String version, String programmerSelected, String devFamily) {
		try {
			String ideVersion = "MPLABXIPE/" + version;
			StringBuilder query = new StringBuilder();
			URI uri = null;
			URL url = null;
			HttpURLConnection con = null;
			boolean allowConnection = false;

			// Setting the system property statistics.connect to false turns off the request. Any
			// other value, or none, allows it.
			allowConnection = !(System.getProperty( "statistics.connect", "true" ).equalsIgnoreCase( "false" ));
			if(allowConnection == true)
			{
				if("".equals(devFamily))
				{
					devFamily = "NA";
				}

				if("".equals(programmerSelected))
				{
					programmerSelected = "NA";
				}

				query.append("").append("tool=").append(programmerSelected);
    			query.append("&").append("device=").append(devFamily);
    			query.append("&").append("os=").append(getOsInfo());
    			query.append("&").append("ver=").append(OS_VERSION);
    			query.append("&").append("os_arch=").append(OS_ARCH);

				String metricsQuery = query.toString();
				if( metricsQuery != null && !metricsQuery.isEmpty() ) {
					// The multi-argument URI constructor quotes illegal characters, such as spaces
					// in OS names, in the query.
					uri =  new URI("http", SERVER, PRODUCT, metricsQuery, null);
				}
				else {
					uri =  new URI("http", SERVER, PRODUCT, null, null);
				}

				String urlString = uri.toASCIIString();

				url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");

				con.setRequestProperty("User-Agent", ideVersion);            		              

				// Reading the response code sends the request. Every failure, including connection
				// errors, is caught and silently ignored below.
				int responseCode = con.getResponseCode();

				// Reading response from input Stream
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String output;
				StringBuilder responseBuffer = new StringBuilder();

				while ((output = in.readLine()) != null) {
					responseBuffer.append(output);
				}
				in.close();

				System.out.println("\n" + responseBuffer.toString());
			}//end of if loop
		} catch (MalformedURLException e) {		
		} catch (IOException | URISyntaxException e) {
		} catch (Exception e) {
		}
	}//end of setIPEMetricsToServer() method

	
    /**
     * This is a common interface to get respective class instance of the corresponding device 
     * that can be loaded dynamically 
     * It can be used for further device specific UI part
     * @return
     */
    public com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface getRI4FamilyInstance(){
    	
    	FamilyCreator fc = null;
    	
    	Object obj = null;
    	
    	// Needs an active assembly session with a device.
    	fc = new FamilyCreator(getSingletonObject().getAssemblySession().GetDevice());       
        
        try {
			obj = fc.GetFamily();
		} catch (RIExceptions e) {
			
			Exceptions.printStackTrace(e);
		}
        
        // Falls back to the generic family when creation fails or returns null, so the result is
        // never null.
        if (obj == null) {obj = new RI4Family();}
        
        
        return (RI4FamilyInterface)obj;	    	   
    	
    }

	/**
	 * Return the current OS information to send them to the server. 
	 * Windows_8.1, Windows_XP
	 * @return sendOsInfo - the information of the current OS the user is using.
	 */
	public String getOsInfo() {
		String sendOsInfo;
		// For example "Windows 10" becomes "Windows_10", and "Mac OS X" with version 13 becomes
		// "MacOSX_13".
		if (OS_NAME.startsWith( "Windows")) {            		
			sendOsInfo = OS_NAME.replace( " ", "_" );
		} else {
			sendOsInfo = OS_NAME.replace( " ", "" )+ "_" + OS_VERSION;              
		}
		return sendOsInfo;   
	}    
        
	/**
	 * Looks up the localized string for the given key, so each enum constant gets its own
	 * localized name.
	 */
	private static String getString(String s){
		return NbBundle.getMessage(IPELibrary.class, s);
	}

	/**
	 * Enumeration to hold the types of all possible Actions
	 */
	public static enum PredefinedType implements Type {

		READ_CONFIG_MEMORY("ReadConfigMemory"),
		UPLOAD_IMAGE("UploadImage"),
		READ_EXECUTION_MEMORY("ReadExecutionMemory");

		private final String localizedName;

		private PredefinedType(String name) {

			localizedName = getString(name+"ActionName");
		}

		@Override
		public String getLocalizedName() {
			return localizedName;
		}

		@Override
		public void setLocalizedName(String newName) {
			// Localized names are fixed per constant and cannot be changed.
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Interface to extend by Actions using their own types
	 */
	public static interface Type {
		String name();
		int ordinal();
		String getLocalizedName();
		void setLocalizedName(String newName);
	}	

    /**
     * Package-private constructor; use getSingletonObject() to obtain the instance.
     */
    SharedData() {
    }

    //Static holding reference for SharedData object
    private static SharedData ref = null;

    //Static method to return singleton instance
    public static SharedData getSingletonObject() {
        // Lazy creation without synchronization; concurrent first calls could create separate
        // instances.
        if (ref == null) {
            ref = new SharedData();
        }
        return ref;
    }

    //Prevent cloning of singleton instance
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refuses cloning so the single instance is not duplicated.
        throw new CloneNotSupportedException();
    }
	
}
