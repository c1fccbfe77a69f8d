package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

/**
 * This interface provides a generic way of interacting with hardware and software
 * debuggers.
 * 
 */
public interface Debugger extends Subject {
    /**
     * Debugger connection types.
     */
    public enum CONNECTION_TYPE {
        /*
         * True debugger connection, allowing all debugger operations.
         * If the current tool does not support debugging (i.e. a programmer) and
         * DEBUGGER is selected, then the tool shall cascade the connection to
         * PROGRAMMER.
         */
        DEBUGGER,
        /*
         * Calling IDE only needs programmer functionality.
         */
        PROGRAMMER,
        /*
         * Connect tool in microboot mode for firmware updates or other communication.
         */
        UPDATE,
        /*
         * Same as DEBUGGER, subject to visual optimizations if any. Currently
         * used for downloading and running downloaded code.
         */
        QUICK,
        /*
         * For getting the device into Programmer-to-Go mode.
         */
        PROGRAMMER_TO_GO,
        /*
         * For performing a self-test of the tool.
         */
        SELF_TEST

    }
    /**
     * The lone semicolon after the enum body is an empty member declaration and has no effect;
     * removing it changes nothing.
     */
    ;

    public enum PROGRAM_OPERATION {
        /*
         * Program Auto is not user selected, based on current configuration of the tool.
         * Programs tool if PM3, program system (host) if other device.
         */
        AUTO_SELECT,
        /*
         * Program PM3 to enter Programmer-to-Go session.
         */
        PROGRAMMER_TO_GO,
    }
    /**
     * As above, this semicolon is an empty declaration, and the trailing comma after
     * PROGRAMMER_TO_GO is also legal and adds no constant.
     */
    ;

    /**
     * Establishes a connection with the debugger.
     * 
     * @param connectionType  The type of connection. For generic programmers, should be
     * default connection. For in-circut debuggers, target mode.
     * @throws DebugException If connection failed.
     */
    void Connect(CONNECTION_TYPE connectionType) throws DebugException;

    /**
     * Closes a connection with the debugger.
     */
    void Disconnect();

    /**
     * Returns true if a connection to the debugger exists.
     * 
     * @return  True if a connection exists.
     */
    boolean IsConnected();

    /**
     * Releases control of the target and starts continuous execution.
     */
    void Run();

    /**
     * Specifies the target breakpoint(s).
     * 
     * @param addr  The memory address of the first breakpoint.
     */
    void RunTo(long addr) throws DebugException;

    /**
     * Runs the target for specified number of cycles.
     * 
     * @return  None.
     */
    void RunCycles(long cycleCount) throws DebugException;

    /**
     * Executes a single line of source code, stepping into function calls.
     * 
     */
    void StepIn() throws DebugException;

    /**
     * Executes a single line of code, stepping over function calls.
     * 
     */
    void StepOver() throws DebugException;

    /**
     * Executes a number of lines of source code until the first instruction
     * of the next line of user code is reached after returning from the current
     * function.
     */
    void StepOut() throws DebugException;

    /**
     * Steps a single code instruction.
     */
    void StepInstr() throws DebugException;

    /**
     * Steps until the current function returns.
     */
    void ReturnFromFunction();

    /**
     * Halts target execution.
     */
    void Halt() throws DebugException;

    /**
     * Pauses target execution. Has no UI response.
     */
    int Pause();

    /**
     * Continues target execution.
     */
    int Continue();

    /**
     * Halts target execution, but leaves interface open and settings saved.
     */
    void Abort() throws DebugException;

    /**
     * Resets the target while preserving debugger settings.
     * 
     * @param degrade Passed to debugger to determine where to perform the reset.
     */
    void Reset(boolean degrade) throws DebugException;

    /**
     * Gets the current program counter.
     * 
     * @return  The program counter.
     */
    long GetPC();
    /**
     * Returns the program counter before the most recent change, which lets callers compare it
     * with GetPC to see whether execution moved.
     */
    long GetPreviousPC();
    
    /**
     * Sets the program counter.
     * 
     * @param pc The program counter.
     */
    void SetPC(long pc) throws DebugException;
    
    /**
     * Programs the target.
     * 
     * @param operation Sets the operation being performed. In general, this will determine
     * if the host is being programmed, target is being programmed, or programmer-to-go.
     * @throws DebugException If programming of the tool fails.
     */
    void Program(PROGRAM_OPERATION operation) throws DebugException;

    /**
     * Verifies the contents of the target.
     * 
     * @return  True if the target contents match, false if they do not.
     */
    boolean Verify() throws DebugException;

    /**
     * Uploads the contents of the target.
     */
    int Upload() throws DebugException;

    /**
     * Uploads the contents of the target as a RawDebugImage
     * Only PM3 hardware supports this feature
     * 
     * @return  None.
     */
    void UploadRawDebugImage() throws DebugException;
    
    /**
     * Erases the target.
     */
    void Erase() throws DebugException;

    /**
     * Blank checks the target.
     */
    boolean BlankCheck() throws DebugException;

    /**
     * Holds the target in reset.
     */
    void HoldInReset() throws DebugException;

    /**
     * Releases the target from reset.
     */
    void ReleaseFromReset() throws DebugException;

    /**
     * Allows debugger to run its self-test mode.
     */
    void RunSelfTest();

    /**
     * Inquiry on whether the current connection to debugger allows for reading
     * in debug mode.
     * @return boolean True if read operations are supported.
     * False if reading operations are not allowed.
     */
    boolean SupportsDebugModeRead();

    /**
     * Returns the current count of the stopwatch.
     * @return The count value. If 0 is returned, then the stopwatch is not
     * started or has been ended.
     *
     */
    Long GetStopwatchCount();

    /**
     * May be implemented to present a set of informational lines about the 
     * current code project, to be shown by the IDE.
     * 
     * @return a collection of status info, to be displayed in the IDE's project window.
     * An empty list inhibits this display.
     */
    public Collection<ProjectStatusInfo> GetProjectStatusInfo();
    
    /**
     * Used to manage line items within the current project status info.
     *<p>
     * Based on the infoType this line will show up in one of these window lists:
     * eInfoVersions, eInfoVoltages, eInfoCustom
     * eInfoNoLevel informs an IDE that this line ought not be shown (if the tool
     * needs to retain the information for some other reason.)
     */
    public static class ProjectStatusInfo {

        /**
         * Values are spaced as powers of two (0, 2, 4, 8, 128) and read through value(), so code
         * that compares or stores the number depends on these exact values rather than on
         * ordinal(); reordering the constants is harmless, renumbering is not.
         */
        public enum eInfoType {
            eInfoVersions(0),
            eInfoVoltages(2),
            eInfoCustom(4),
            eInfoNoLevel(8),
            /**
             * eInfoLast sits at 128, past the other values, so it can bound the set; nothing here
             * assigns it to an info line.
             */
            eInfoLast(128),;
            
            /**
             * Set once in the constructor and final, so a constant's number can never change at
             * run time.
             */
            private final int value;
            private eInfoType (int val) {value=val;}
            final public int value() {return value;}
        }

        /**
         * Never set to null by the constructors unless the four-argument form is passed null; the
         * three-argument form always picks eInfoCustom.
         */
        private eInfoType m_eInfoType;

        /**
         * Designator for the group and node within the tree view of the IDE.
         * Common usage is a Group within the Projects, containing a Node with
         * relevant data or results.
         */
        private String m_groupName;
        /**
         * Together with the group name this places the line in the tree; the stopwatch panel looks
         * for the node names "Elapsed(ns)" or "Count".
         */
        private String m_nodeName;
        /**
         * Held as text even for the stopwatch panel, where it is expected to parse as an integer,
         * so callers must format numbers themselves.
         */
        private String m_nodeInfo;
        
        /**
         * @param groupName the group name in the tree view.
         * @param nodeName the node name in the tree view.
         * @param info the node information to be displayed, shall be formatted.
         */
        public ProjectStatusInfo(String groupName, String nodeName, String info) {
            // Fields are stored as given with no null or blank check; validation, if any, falls to
            // the IDE side.
            m_groupName = groupName;
            m_nodeName = nodeName;
            m_nodeInfo = info;
            // Lines made without an explicit type go to the custom list, so they are always shown
            // unless the type is later changed to eInfoNoLevel.
            m_eInfoType = eInfoType.eInfoCustom;
        }

        /**
         * @param groupName the group name in the tree view.
         * @param nodeName the node name in the tree view.
         * @param info the node information to be displayed, shall be formatted.
         * @param infoType used to inform the IDE to show data in a specific panel. 
         * eInfoNoLevel causes IDE to not display this data.
         */
        public ProjectStatusInfo(String groupName, String nodeName, String info,eInfoType infoType) {
            // Same as the shorter constructor, but the caller picks the panel; passing
            // eInfoNoLevel keeps the data yet hides it.
            m_groupName = groupName;
            m_nodeName = nodeName;
            m_nodeInfo = info;
            m_eInfoType = infoType;
        }
        
        /**
         * @return the group name of the Project Status Info
         */
        public String getGroupName() {
            return m_groupName;
        }

        /**
         * @param groupName the group name of the Project Status Info
         * When this value equals "StopWatch", the data shall go into a stopwatch panel.
         */
        public void setGroupName(String groupName) {
            // Setting the group to "StopWatch" moves the line into the stopwatch panel, so the
            // node name and info must then follow that panel's rules.
            m_groupName = groupName;
        }

        /**
         * @return the node name of the Project Status Info
         */
        public String getNodeName() {
            return m_nodeName;
        }

        /**
         * @param nodeName the node name of the Project Status Info
         * For a stopwatch panel, the node name equal to "Elapsed(ns)" or "Count";
         * For other nodes, whitespace in node name may inhibit display
         */
        public void setNodeName(String nodeName) {
            // Whitespace in a node name outside the stopwatch panel may stop the line from being
            // displayed.
            m_nodeName = nodeName;
        }

        /**
         * @return the node information of the Project Status Info
         */
        public String getNodeInfo() {
            return m_nodeInfo;
        }

        /**
         * @param info the node information of the Project Status Info
         * For a stopwatch panel, data is expected to be an integer number;
         * For other nodes, string formatted data expected 
         */
        public void setNodeInfo(String info) {
            // No type check is made here; a non-integer string under the stopwatch group breaks
            // the panel's expectation.
            m_nodeInfo = info;
        }

        /**
         * @return the information type of the Project Status Info
         */
        public eInfoType getInfoType() {
            return m_eInfoType;
        }

        /**
         * @param infoType the information type of the Project Status Info
         */
        public void setInfoType(eInfoType infoType) {
            // Changing the type after construction moves the line between lists or hides it, with
            // no notification sent here.
            m_eInfoType = infoType;
        }
    }
}
