package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

/**
 * The Debugger Interface describes high level functionality implemented in MPLAB debugger
 * systems.
 *
 */
public interface Debugger extends Subject {
	
    /**
     * connect/disconnect methods used for getting/freeing connection of this kind to the target
     */
    public enum CONNECTION_TYPE {
	    /**
	     * The chosen value is passed to Connect() to say what kind of connection is requested.
	     */
	    DEBUGGER,
	    PROGRAMMER,
	    UPDATE,
        QUICK
    }

	// tell the target to start debugging and handle all debugging associated communications
	public void Connect(CONNECTION_TYPE type) throws DebugException;
	
	// tell the target to stop debugging
	public void Disconnect();
	
	// check if target is connected
	public boolean IsConnected();
	
    // Tell the target to run
	public void Run() ;
	// tell the target to run to the given address
	public void RunTo(long address) throws DebugException;
	// tell the target to run for the given number of cycles
	public void RunCycles(long cycles);

    // Tell the target to step in
    public void StepIn() throws DebugException;
    
    // Tell the target to step over
    public void StepOver() throws DebugException;
    
    // Tell the target to step out
    public void StepOut() throws DebugException;
    
    // Tell the target to step a single instruction
    public void StepInstr() throws DebugException;
	
    // Tell the target to return from function
    public void ReturnFromFunction();

	// Tell the target to unconditionally halt
	public void Halt() throws DebugException;
    
    // pause/resume target event processing
	int Pause();
	int Continue();
	
	// Tell the target to abort run to cursor operation
	public void Abort() throws DebugException;
	
	// reset the chip
	public void Reset(boolean keepDiagnostics) throws DebugException;
	
	// Function which returns the current value of the chips program counter
	public long GetPC(); 
	
	// Function which sets the chips program counter
	public void SetPC(long address) throws DebugException; 
	
		// Functions for programmer command set
    /**
     * Enumerate possible program operations with the target device
     */
    public enum PROGRAM_OPERATION {
      /**
       * The chosen value is passed to Program() to select how the device is programmed.
       */
      AUTO_SELECT,
      PROGRAMMER_TO_GO
    }

    /**
     * This routine programs the target device using the given program operation.
     * The methods uses exceptions for error reporting.
     */
	    // This tells the target to program
		public void Program(PROGRAM_OPERATION op) throws DebugException; 
	
		// Function which verifies the target as loaded matches the known loaded file
		public boolean Verify() throws DebugException;
	
		// Function which uploads the target device
		public int Upload() throws DebugException;

		// Function which erases the target device
		public void Erase() throws DebugException;

		// Tell the target to do a blank check operation
		public boolean BlankCheck() throws DebugException;

		// Tell the target to go into hold-in-reset operation
		public void HoldInReset() throws DebugException;

		// Tell the target to release from reset
		public void ReleaseFromReset() throws DebugException;

		// Tell the target to run the self test
		public void RunSelfTest();

		// Check if debug mode read is supported with selected target
		public boolean SupportsDebugModeRead();

		/**
		 * Return the StopWatch counter value of the target.
		 * @return the current value of a stopwatch.
		 */
		public Long GetStopwatchCount();

		/**
		 * Check if this object provides information via ProjectStatusInfo objects
         * @return collection of ProjectStatusInfo objects
		 */
		public Collection<ProjectStatusInfo> GetProjectStatusInfo();

		// Class to store the information for queried nodes
		public static class ProjectStatusInfo
		{
			/**
			 * The numbers returned by value() are not contiguous and differ from ordinal(); for
			 * example eInfoVoltages has ordinal 1 but value 2, so persist or compare value(), not
			 * ordinal().
			 */
			public enum eInfoType {
				/**
				 * eInfoVersions carries value 0, so it cannot be detected by masking value()
				 * against the other constants.
				 */
				eInfoVersions(0),
				eInfoVoltages(2),
				eInfoCustom(4),
				eInfoNoLevel(8),
                eInfoLast(128);

                private final int value;
                eInfoType(int val) {
                    this.value = val;
                }
                public final int value() {return value;}
			}

			/**
			 * This form always tags the node as eInfoCustom; use the four-argument constructor for
			 * any other type.
			 */
			public ProjectStatusInfo(String groupName, String nodeName, String info)
			{
				m_groupName = groupName;
				m_nodeName = nodeName;
				m_nodeInfo = info;
				m_eInfoType = eInfoType.eInfoCustom;
			}

            /**
             * info_type is stored exactly as passed, with no null check, so getInfoType() may
             * return null.
             */
            public ProjectStatusInfo(String groupName, String nodeName, String info, eInfoType info_type)
            {
                m_groupName = groupName;
                m_nodeName = nodeName;
                m_nodeInfo = info;
                m_eInfoType = info_type;
            }


			public String getGroupName() {
                return m_groupName;
            }

            /**
             * Setters replace fields in place, so an instance already handed out in a
             * GetProjectStatusInfo() collection changes for every holder of it.
             */
            public void setGroupName(String m_groupName) {
                this.m_groupName = m_groupName;
            }

            public String getNodeName() {
                return m_nodeName;
            }

            public void setNodeName(String m_nodeName) {
                this.m_nodeName = m_nodeName;
            }

            public String getNodeInfo() {
                return m_nodeInfo;
            }

            public void setNodeInfo(String m_nodeInfo) {
                this.m_nodeInfo = m_nodeInfo;
            }

            public eInfoType getInfoType() {
                return m_eInfoType;
            }

            public void setInfoType(eInfoType m_eInfoType) {
                this.m_eInfoType = m_eInfoType;
            }

            /**
             * These empty-string initializers run before either constructor body, which then
             * overwrites all three, so a null argument replaces the empty default.
             */
            private String m_groupName = new String();
			private String m_nodeName = new String();
			private String m_nodeInfo = new String();
			/**
			 * No initializer here; both constructors assign it, so it is only null when null is
			 * passed in or set later.
			 */
			private eInfoType m_eInfoType;
		}
}
