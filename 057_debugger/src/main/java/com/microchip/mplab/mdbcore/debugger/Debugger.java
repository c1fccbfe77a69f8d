package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

/**
 * This interface contains the abstraction of a debugger. To define specific debuggers, this interface
 * has to be implemented.
 * Classes wanting to receive events, have to get this interface and register as a listener.
 */
public interface Debugger extends Subject
{
    /**
     * The connection type passed to Connect and to MDBDebugTool.ConnectToTool selects which action
     * the session is opened for.
     */
    public enum CONNECTION_TYPE
    {
        DEBUGGER,
        PROGRAMMER,
        UPDATE,
        QUICK
    }

    /**
	 * Connect to a debugger
	 * @param type CONNECTION_TYPE constant defining the action to be performed:
	 * the possible type are: DEBUGGER, PROGRAMMER, etc.
	 */
    public void Connect(CONNECTION_TYPE type) throws DebugException;

    /*
     * NOTE:
     * No operation on the debugger is allowed until Connected is True
     */

    /**
     * Disconnect the debugger
     */
    public void Disconnect();
    
    /**
     * Answer the connection status
     * @return true if connected to the debugger
     */
    public boolean IsConnected();

    /**
	 * Run executable code
	 */
	public void Run();

	/**
	 * Run executable code until the given address
	 * @param address Long, the address where the debugger must break
	 */
	public void RunTo(long address) throws DebugException;

	/**
	 * Run the number of cycles given
	 * @param cycles Long, the number of cycles that the microcontroller will be run
	 */
	public void RunCycles(long cycles);
	
	/**
	* Step one source level instruction into a function
	*/
	public void StepIn() throws DebugException;
	
	/**
	* Step one source level instruction over a function
	*/
	public void StepOver() throws DebugException;
	
	/**
	 * Step out of the current function
	*/
	public void StepOut() throws DebugException;
        
        /**
         * Declared without documentation; it sits among the step operations and may throw
         * DebugException like them.
         */
        public void StepInstr() throws DebugException;
	
	/**
	 * Unlike the step methods, this declares no checked exception.
	 */
	public void ReturnFromFunction();
	
	/**
	 * It puts the debugged processor in halt status
     * @throws DebugException
	 */
	public void Halt() throws DebugException;

        /** In the case of Simulator, the simulation thread will be paused.
         * Next runs will be ignored.
         * In the case of Debugger, Pause() is equivalent to Halt().
         * @return new status
         */
        public int Pause();
        
        /** Unpause the simulation thread. For what concerns the debugger, there will
         * not be any difference between this method and a "Run" command.
         */
        public int Continue();
	
	/**
	 * It aborts the current debug operation
	 */
	public void Abort() throws DebugException;
	
	/**
	 * Reset the debugger by pulling low the MCLR pin, but leaving it running
	 */
	public void Reset(boolean MCLR) throws DebugException;
	
	/**
	 * It returns the actual program counter value
	 */
	public long GetPC();
	
	/**
	 * It sets the PC to the new value
	 * @param val Long, the new PC
	 */
	public void SetPC(long val) throws DebugException;
	
	/**
	 * This function programs, verifies, and exits debug mode
	 * @param program the kind of programming operation to perform
	 */
	public void Program(PROGRAM_OPERATION program) throws DebugException;
    /**
     * Selects which kind of programming Program performs; callers pass one of these two constants.
     */
    public enum PROGRAM_OPERATION {AUTO_SELECT, PROGRAMMER_TO_GO};

	/**
	 * Upload the memory regions requested.
	 * (Operation over the debugger)
	 * @return int with the number of the memory ranges uploaded
	 */
    public int Upload() throws DebugException;
	
	/**
	 * Erase the memory regions requested.
	 * (Operation over the debugger)
	 */
	public void Erase() throws DebugException;

	/**
	 * Holds the processor in reset
	 */
	public void HoldInReset() throws DebugException;
	
	/**
	 * Release the processor from reset
	 */
	public void ReleaseFromReset() throws DebugException;
	
	/**
	 * this perform a selftest on the debugging tool
	 */
	public void RunSelfTest();

    /**
     * Determines if the specified memory type is supported for reading
     * when the device is in debug mode.
     * @param memtype The memory type (from the list of possible MEMTYPE) to be checked
     * @return true if the debug tool has been configured to support reading the specified
     * memory type, false otherwise.
     */
    public boolean SupportsDebugModeRead(MDBDebugTool.MEMTYPE memtype);

    /**
     * Read target tool's stopwatch and return the count value. This is used for performance
     * monitoring and analysis during FW testing and certification.
     * @return The stopwatch's count value
     */
    public Long GetStopwatchCount();

    /**
     * This method obtains project status info of hardware tool and its modules
     * @return List of status information instances
     */
    public Collection<ProjectStatusInfo> GetProjectStatusInfo();

	/**
	 * This class is a wrapper for msg parameters for notify
	 */
	public static class ProjectStatusInfo
    {

        /**
         * The three-argument form always tags the entry as eInfoCustom, so callers wanting another
         * level must use the four-argument constructor.
         */
        public ProjectStatusInfo(String groupName, String nodeName, String info)
        {
            m_groupName = groupName;
            m_nodeName = nodeName;
            m_nodeInfo = info;
            m_eInfoType = eInfoType.eInfoCustom;
        }

        /**
         * The last parameter shares its name with the nested enum type, so inside this body the
         * name refers to the argument, not the type.
         */
        public ProjectStatusInfo(String groupName, String nodeName, String info, eInfoType eInfoType)
        {
            m_groupName = groupName;
            m_nodeName = nodeName;
            m_nodeInfo = info;
            m_eInfoType = eInfoType;
        }

        /**
         * Get name of group in project status tree, e.g. interface which tool uses to communicate with host PC
         * @return
         */
        public String getGroupName()
        {
            return m_groupName;
        }
        
        /**
         * Set name of group in a project status tree
         * @param groupName 
         */
        public void setGroupName(String groupName)
        {
            m_groupName = groupName;
        }
        
        /**
         * Get name of node in a project status tree, e.g. tool's module
         * @return 
         */
        public String getNodeName()
        {
            return m_nodeName;
        }
        
        /**
         * Set name of node in a project status tree
         * @param nodeName 
         */
        public void setNodeName(String nodeName)
        {
            m_nodeName = nodeName;
        }
        
        /**
         * Return included information about child node in a project status tree
         * @return 
         */
        public String getNodeInfo()
        {
            return m_nodeInfo;
        }
        
        /**
         * Set information about child node in a project status tree
         * @param info 
         */
        public void setNodeInfo(String info)
        {
            m_nodeInfo = info;
        }
        
        public eInfoType getInfoType()
        {
            return m_eInfoType;
        }
        
        public void setInfoType(eInfoType infoType)
        {
            m_eInfoType = infoType;
        }
        
        /** ProjectStatusInfo type */
        public static enum eInfoType
        {

            /**
             * The numeric values are not consecutive and are reached only through value(), so code
             * that maps them elsewhere must use value() rather than ordinal(); eInfoVoltages has
             * ordinal 1 but value 2.
             */
            eInfoVersions(0),
            eInfoVoltages(2),
            eInfoCustom(4),
            eInfoNoLevel(8),
            /**
             * eInfoLast carries 128 and is declared last, which keeps it above every other value.
             */
            eInfoLast(128);
            private final int value;
            private eInfoType(int val)
            {
                value = val;
            }

            /**
             * Returns the fixed number given at declaration, which stays stable if the constants
             * are reordered, unlike ordinal().
             */
            public final int value()
            {
                return value;
            }
        }
        /**
         * Each string field starts as an empty, non-null string; the constructors then assign the
         * arguments, so a null argument still leaves the field null.
         */
        private String m_groupName = new String();
        private String m_nodeName = new String();
        private String m_nodeInfo = new String();
        /**
         * No initializer here; both constructors assign it, so it is set unless the caller passes
         * null or later calls setInfoType with null.
         */
        private eInfoType m_eInfoType;
	};
}
