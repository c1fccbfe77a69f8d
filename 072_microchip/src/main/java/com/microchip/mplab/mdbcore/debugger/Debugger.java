package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

public interface Debugger extends Subject{

    static enum CONNECTION_TYPE{
        DEBUGGER, PROGRAMMER, UPDATE, QUICK, PROGRAMMER_TO_GO, SELF_TEST
    }

    public static enum PROGRAM_OPERATION{
        AUTO_SELECT, PROGRAMMER_TO_GO      
    }


    /**
     * Plain mutable holder; none of the setters check for null.
     */
    public static class ProjectStatusInfo {

        /**
         * The values are distinct single bits except eInfoVersions, which is 0, so only the
         * nonzero ones can be tested by masking.
         */
        public enum eInfoType {
            eInfoVersions(0x00),
            eInfoVoltages(0x02),
            eInfoCustom(0x04),
            eInfoNoLevel(0x08),
            eInfoLast(0x80);


            private final int value;

            eInfoType( int val) {
                value = val;
            }

            public final int value() {
                return value;
            }
        }

        /**
         * These initial empty strings are always overwritten by the constructors, so a null
         * argument leaves the field null.
         */
        private String m_groupName = new String();
        private String m_nodeName = new String();
        private String m_nodeInfo = new String();
        private eInfoType m_eInfoType;

        public ProjectStatusInfo(String groupName, String nodeName, String info)
        {
            m_groupName = groupName;
            m_nodeName = nodeName;
            m_nodeInfo = info;
            // The three-argument form always tags the entry as eInfoCustom (value 0x04).
            m_eInfoType = eInfoType.eInfoCustom;
        }

        public ProjectStatusInfo(String groupName, String nodeName, String info,
                                 eInfoType infoType)
        {
            m_groupName = groupName;
            m_nodeName = nodeName;
            m_nodeInfo = info;
            m_eInfoType = infoType;
        }
        public String getGroupName() {
            return m_groupName;
        }

        public void  setGroupName(String groupName) {
            m_groupName = groupName;
        }
        
         public String getNodeName() {
            return m_nodeName;
        }

        public void  setNodeName(String nodeName) {
            m_nodeName = nodeName;
        }
        
        public String getNodeInfo() {
            return m_nodeInfo;
        }

        public void  setNodeInfo(String info) {
            m_nodeInfo = info;
        }
        
        public eInfoType getInfoType() {
            return m_eInfoType;
        }

        public void  setInfoType(eInfoType infoType) {
            m_eInfoType = infoType;
        }
    }
    
    /**
     * Connect
     * @param connectionType tool connection type.
     * @throws DebugException
     */
    void Connect(CONNECTION_TYPE connectionType) throws DebugException;
    /**
     * Disconnect - If the debugger is started(running or halted), the debugger is stopped, and the IDE is disconnected.
     */
    void Disconnect();
    /**
     * IsConnected
     *
     * @return <code>true</code> if the debugger is started
     */
    boolean IsConnected();
    /**
     * Run
     * The target is executed indefinitely, will be halted by events such as a break point.
     */
    void Run();
    /**
     * RunTo - Runs to a specific address(stop address). Internally uses a stop point, steps over calls.
     * @param Address Address
     * @throws DebugException
     */
    void RunTo(long Address) throws DebugException;
    /**
     * RunCycles
     * @param cycles number of cycles for run.
     */
    void RunCycles(long cycles);
    /**
     * StepIn - The target is executed one line if debugging at SRC level, steps into call.
     * @throws DebugException
     */
    void StepIn() throws DebugException;
    /**
     * StepOver - The target is executed one line if debugging at SRC level, steps over call.
     * @throws DebugException
     */
    void StepOver() throws DebugException;
    /**
     * StepOut
     * @throws DebugException
     */
    void StepOut() throws DebugException;
    /**
     * StepInstr - The target is executed a single instruction. Steps into call.
     * @throws DebugException
     */
    void StepInstr() throws DebugException;
    /**
     * ReturnFromFunction
     */
    void ReturnFromFunction();
    /**
     * Halt
     * @throws DebugException
     */
    void Halt() throws DebugException;
    /**
     * Pause
     * @return 0 if debugger is started
     */
    int Pause();
    /**
     * Continue
     * @return 0 if debugger is paused.
     */
    int Continue();
    /**
     *Abort
     * @throws DebugException
     */
    void Abort() throws DebugException;
    /**
     * Reset - issues a lower level reset. The debugger is halted after this operation.
     * @param fullReset
     * @throws DebugException
     */
    void Reset(boolean fullReset) throws DebugException;
    /**
     * GetPC
     * @return program counter
     */
    long GetPC();
    /**
     * SetPC
     * @param newPC program counter
     * @throws DebugException
     */
    void SetPC(long newPC) throws DebugException;
    /**
     * Program (only available if debugger is stopped) - programs the target device. <br>
     * @param prog_op   program operation to perform
     * @throws DebugException
     */
    void Program(PROGRAM_OPERATION prog_op) throws DebugException;
    /**
     * Verify
     * @return true if the target is programmed correctly.
     * @throws DebugException
     */
    boolean Verify() throws DebugException;
    /**
     * Upload
     * @return upload job success
     * @throws DebugException
     */
    int Upload() throws DebugException;

    /**
     * Declares DebugException like Upload but returns nothing, so failure is reported only by
     * throwing.
     */
    void UploadRawDebugImage() throws DebugException;
    /**
     * Erase
     * @throws DebugException
     */
    void Erase() throws DebugException;
    /**
     *
     * @return true if the target is blank.
     * @throws DebugException
     */
    boolean BlankCheck() throws DebugException;

    /**
     * Pair with ReleaseFromReset; the interface itself does not enforce the pairing.
     */
    void HoldInReset() throws DebugException;

    void ReleaseFromReset() throws DebugException;

    /**
     * Unlike Connect, declares no checked exception, so failures cannot surface as DebugException.
     */
    void RunSelfTest();
    /**
     * 
     * @return true if tool supports running the target in debug mode
     */
    boolean SupportsDebugModeRead();
    /**
     * GetStopwatchCount
     * @return number of cycles.
     */
    Long GetStopwatchCount();

    /**
     * Returns the same ProjectStatusInfo type that MDBDebugTool.GetProjectStatusInfo returns, so
     * tool results can be passed through unchanged.
     */
    Collection<ProjectStatusInfo> GetProjectStatusInfo();

}
