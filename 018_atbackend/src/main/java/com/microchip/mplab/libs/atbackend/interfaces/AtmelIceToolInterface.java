package com.microchip.mplab.libs.atbackend.interfaces;

import com.microchip.mplab.libs.atbackend.exceptions.AtmelIceToolException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public interface AtmelIceToolInterface {
    
    /**
     * Initialize the library so it can be used.
     */
    public void Init() throws AtmelIceToolException;
    
    /**
     * Get the library version which is in use
     * 
     * @return The version string of the library
     */
    public String GetDLLVersion() throws AtmelIceToolException;
    
    /**
     * Get the newest firmware file string.
     * @return The firmware string (not the full file)
     */
    public String GetFirmwareString() throws AtmelIceToolException;
    
    /**
     * Return a list of all connected tools.
     * 
     * @return List of the connected tools (ToolInfo)
     */
    public ArrayList<ToolInfo> getConnectedTools() throws AtmelIceToolException;
    
    public ToolInterface setupTool(ToolInfo info) throws AtmelIceToolException;
    
    public void tearDownTool() throws AtmelIceToolException;
    
    
    
    /**
     * Register names passed as regName to ReadReg and WriteReg; the strings are the keys, so
     * changing one changes what is requested.
     */
    public static final String CORM_CPU_R0  = "R0";
    public static final String CORM_CPU_R1  = "R1";
    public static final String CORM_CPU_R2  = "R2";
    public static final String CORM_CPU_R3  = "R3";
    public static final String CORM_CPU_R4  = "R4";
    public static final String CORM_CPU_R5  = "R5";
    public static final String CORM_CPU_R6  = "R6";
    public static final String CORM_CPU_R7  = "R7";
    public static final String CORM_CPU_R8  = "R8";
    public static final String CORM_CPU_R9  = "R9";
    public static final String CORM_CPU_R10 = "R10";
    public static final String CORM_CPU_R11 = "R11";
    public static final String CORM_CPU_R12 = "R12";
    public static final String CORM_CPU_SP  = "SP";
    public static final String CORM_CPU_LR  = "LR";
    public static final String CORM_CPU_PC  = "PC";
    public static final String CORM_CPU_APSR = "APSR";
    public static final String CORM_CPU_MSP = "MSP";
    public static final String CORM_CPU_PSP = "PSP";
    public static final String CORM_CPU_XPSR = "XPSR";
    public static final String CORM_CPU_IPSR = "IPSR";
    public static final String CORM_CPU_EPSR = "EPSR";
    public static final String CORM_CPU_PRIMASK = "PRIMASK";
    public static final String CORM_CPU_FAULTMASK = "FAULTMASK";
    public static final String CORM_CPU_BASEPRI   = "BASEPRI";
    public static final String CORM_CPU_CONTROL   = "CONTROL";
    public static final String CORM_CPU_CYCLE_COUNTER = "CYCLE_COUNTER";
    
        
    
    
    /**
     * Session with one tool, obtained from setupTool, covering the communication method, device
     * selection, erase and connection to the device.
     */
    public interface ToolInterface {
        
        
        public static final String TOOL_INTERFACE_NAME_ISP = "ISP";
        public static final String TOOL_INTERFACE_NAME_HVPP      = "HVPP";
        public static final String TOOL_INTERFACE_NAME_HVSP      = "HVSP";
        public static final String TOOL_INTERFACE_NAME_PDI       = "PDI";
        public static final String TOOL_INTERFACE_NAME_UPDI      = "UPDI";
        public static final String TOOL_INTERFACE_NAME_JTAG      = "JTAG";
        public static final String TOOL_INTERFACE_NAME_AWIRE     = "aWire";
        public static final String TOOL_INTERFACE_NAME_DEBUGWIRE = "debugWIRE";
        public static final String TOOL_INTERFACE_NAME_TPI       = "TPI";
        public static final String TOOL_INTERFACE_NAME_SWD       = "SWD";
        public static final String TOOL_INTERFACE_NAME_USBSERIAL = "USB-Serial";
        public static final String TOOL_INTERFACE_NAME_SERIAL    = "Serial";
        
        /**
         * Interfaces in order of preference, most preferred first; the list is fixed-size and
         * throws on add or remove, and USB-Serial and Serial are left out.
         */
        public static final List<String> PREFERED_INTERFACE_ORDERED = Arrays.asList(
                TOOL_INTERFACE_NAME_SWD, 
                TOOL_INTERFACE_NAME_AWIRE, 
                TOOL_INTERFACE_NAME_DEBUGWIRE,
                TOOL_INTERFACE_NAME_UPDI,
                TOOL_INTERFACE_NAME_PDI, 
                TOOL_INTERFACE_NAME_JTAG, 
                TOOL_INTERFACE_NAME_ISP,
                TOOL_INTERFACE_NAME_TPI,
                TOOL_INTERFACE_NAME_HVSP,
                TOOL_INTERFACE_NAME_HVPP
        );
        
        
         /**
          * Chooses the interface by one of the TOOL_INTERFACE_NAME values, a requested speed and
          * extra per-interface parameters.
          */
         public void SetCommunicationMethod(String iface, int requestedSpeed, Map<String, Object> parameters) throws AtmelIceToolException;
    
        /**
         * Selects the target device by name.
         *    
         * @param deviceName
         * @throws AtmelIceToolException 
         */
        public void SetDevice(String deviceName) throws AtmelIceToolException;
        /**
         * Erase the chips flash, lock bits ...
         * @throws AtmelIceToolException 
         */
        public void EraseChip() throws AtmelIceToolException;
        
        /**
         * Unlike EraseChip, this returns a core interface, so the device is left connected after
         * the erase.
         */
        public AtmelOcdInterface EraseChipWhileConnected() throws AtmelIceToolException;
        
        /**
         * Declares no checked exception, so it can be called before any connection exists.
         */
        public void SetChipEraseAndBootSegment( boolean eraseChip, int bootSegment );
    
        /**
         * @return The core interface to communicate with the MCU
         * @throws AtmelIceToolException 
         */
        public AtmelOcdInterface ConnectDevice() throws AtmelIceToolException;
        
        /**
         * Counterpart of ConnectDevice; core interfaces obtained before it are not expected to
         * stay usable.
         */
        public void DisconnectDevice() throws AtmelIceToolException;
        
        public void SetToolProperties(Map<String, Object> prop) throws AtmelIceToolException;
        
        /**
         * If in a connected state the core interface always should also be available.
         * 
         * 
         * @return
         * @throws AtmelIceToolException 
         */
        public AtmelOcdInterface GetCoreInterface() throws AtmelIceToolException;
        
        
        /**
         * Connect to the tool
         * @throws AtmelIceToolException 
         */
        public void connectTool() throws AtmelIceToolException;
        
        
        /**
         * Obtain the device ID if a device is connected to the tool.
         * 
         * @return 
         * 
         * 
         */
        public String getDeviceId() throws AtmelIceToolException; 
                
        /**
         * Counterpart of connectTool.
         */
        public void disconnectTool() throws AtmelIceToolException;
        
        /**
         * Returns a plain Object, so callers must cast to the type they expect for that property.
         */
        public Object getKitProperty(String propertyName) throws AtmelIceToolException;
    } // ToolInterface
    
    /**
     * Debug access to the connected MCU core: memory, registers, run control and breakpoints.
     */
    public interface AtmelOcdInterface {
        
        
        
        /**
         * Returns the signature from the device.
         *
         * @return Signature long representing the signature.
         * @throws AtmelIceToolException
         */
        public long GetSignature() throws AtmelIceToolException;

        /**
         * BeginDownload and EndDownload bracket a sequence of memory writes and should be called
         * as a pair.
         */
        public void BeginDownload() throws AtmelIceToolException;

        public void EndDownload() throws AtmelIceToolException;
        
        /**
         * Method to read memory from the target device.
         *
         * @param start
         * @param target
         * @return
         * @throws AtmelIceToolException
         */
        public int ReadMem( final long start, byte[] target) throws AtmelIceToolException;
        
        /**
         * Method to write a byte array(buffer) to the target device.
         * @param start
         * @param buffer
         * @return
         * @throws AtmelIceToolException 
         */
        public int WriteMem( final long start, byte[] buffer) throws AtmelIceToolException;
        
        /**
         * Method to read the value of a register. Always returns a long, even if the register
         * is only 32 bit...
         * 
         * @param regName
         * @return
         * @throws AtmelIceToolException 
         */
        public long ReadReg( String regName ) throws AtmelIceToolException;
        

        /**
         * Takes a long like ReadReg, even for 32-bit registers.
         */
        public void WriteReg( final String regName, final long newValue) throws AtmelIceToolException;
        
        /**
         * Resumes execution; use IsHalted and GetMOE to learn when and why it stops.
         */
        public void GoEx() throws AtmelIceToolException;
        
        public boolean IsHalted() throws AtmelIceToolException;
        
        public MOEInfo GetMOE() throws AtmelIceToolException;
        
        public void Step() throws AtmelIceToolException;
        
        public void Halt() throws AtmelIceToolException;
        
        public void Reset() throws AtmelIceToolException;
        
        /**
         * The returned int is the handle to pass to ClearBPEx.
         */
        public int SetBPEx(long address, BreakpointType type) throws AtmelIceToolException;
        
        public void ClearBPEx(int bp) throws AtmelIceToolException;
        
        /**
         * Returns a breakpoint handle for the given address, in the same form SetBPEx returns.
         */
        public int FindBP(final long address) throws AtmelIceToolException;
        
        /**
         * The returned int is the selector to pass to ClearDataEvent.
         */
        public int SetDataEvent(final long address) throws AtmelIceToolException;
        
        public void ClearDataEvent(int sel) throws AtmelIceToolException;
        

        /**
         * Why the core last halted; haltReason holds one of the REASON_ values.
         */
        public static class  MOEInfo {
            public static final  int REASON_DBGRQ           = 0;
            public static final  int REASON_CODE_BREAKPOINT = 1;
            public static final  int REASON_DATA_BREAKPOINT = 2;
        
            public int haltReason;
        
            /**
             * Which breakpoint or data event caused the halt, as set by the implementation.
             */
            public int index;
        }
    } // AtmelOcdInterface
    
    /**
     * One connected tool, as returned by getConnectedTools and passed to setupTool.
     */
    public static class  ToolInfo {
        public String toolType;
        
        public String connectionType;
        
        /**
         * A TreeMap, so properties iterate in key order.
         */
        public Map<String, Object> connectionProperties;
        
        /**
         * Fields start as empty strings and an empty map, never null.
         */
        public ToolInfo() {
            toolType = "";
            connectionType = "";
            connectionProperties = new TreeMap<String, Object>();
        }
        
        /**
         * The name argument is stored as toolType and type as connectionType; the map starts
         * empty.
         */
        public ToolInfo(final String toolName, String type) {
            toolType = toolName;
            connectionType = type;
            connectionProperties = new TreeMap<String, Object>();
        }
        
        /**
         * Puts into the map, so adding an existing name replaces its earlier value.
         */
        public void addConnectionProperty(String propName, String value) {
            connectionProperties.put(propName, value);
        }
        
    } // ToolInfo

   
  
}
