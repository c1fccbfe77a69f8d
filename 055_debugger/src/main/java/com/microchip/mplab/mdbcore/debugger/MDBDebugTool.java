package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

/**
 * Defines the Common Debugger Interface for MDB.
 */
public interface MDBDebugTool extends Subject{
    /**
     * Target memory types.
     */
    public enum MEMTYPE {
        /** Target SFR data memory. */
        FILE_REGISTERS,
        /** Target flash program memory. */
        PROGRAM_MEMORY,
        /** Target peripheral memory region. */
        PERIPHERAL_MEMORY,
        /** Target non-mappable module registers. */
        NMMR,
        /** Target eeprom data memory. */
        EEDATA_MEMORY,
        /** Device id memory. */
        USERID_MEMORY,
        /** Target config bit data memory. */
        CONFIG_MEMORY,
        /** PM3 device stack memory. */
        STACK_MEMORY;
    }

    /**
     * Sets HW Tool that the debugger communicates through.
     * 
     * @param hwtool  An MCP2200 debugger.
     */
    void SetHWTool(MPLABCommTool hwtool);

    /**
     * Establishes a connection with the debugger.
     * 
     * @param connectionType  The type of connection. For generic programmers,
     * default connection. For in-circut debuggers, target mode.
     * @return  True if the connection call is successful, false if not.
     */
    boolean ConnectToTool(Debugger.CONNECTION_TYPE connectionType) throws MDBCommonToolException;

    /**
     * Programs the target.
     * 
     * @param operation Sets the operation being performed. In general, this will determine
     * if the host is being programmed, target is being programmed, or programmer-to-go.
     * @return  True if the program call is successful, false if not.
     * @throws MDBCommonToolException If programming of the tool fails.
     */
    boolean ProgramTarget(Debugger.PROGRAM_OPERATION operation) throws MDBCommonToolException;

    /**
     * Holds the target in reset.
     */
    void HoldTargetInReset()  throws MDBCommonToolException;

    /**
     * Releases the target from reset.
     */
    void ReleaseTargetFromReset() throws MDBCommonToolException;

    /**
     * Reads the target.
     * 
     * @return  True if the read call is successful, false if not.
     */
    boolean ReadTarget() throws MDBCommonToolException;

    /**
     * Executes target code in normal Run mode and not single step.
     * 
     * @return  True if the run call is successful, false if not.
     */
    boolean RunTarget() throws MDBCommonToolException;

    /**
     * Executes a single step from the current target PC address.
     *  
     * @return  True if the step call is successful, false if not.
     */
    boolean SingleStepTarget() throws MDBCommonToolException;

    /**
     * Notifies the Debugger that a fast stepping operation is starting.
     *
     * @return True if the transmission was successful, false if not.
     */
    boolean BeginFastOp() throws MDBCommonToolException;

    /**
     * Executes a single step from the current target PC address. 
     * Executes a single step assuming previous step was executed after BeginFastOp();
     * Ideally this variant of Fast step shall reduce time taken over the firmware step.
     * 
     * @return  True if the transmitted detected successful status, false if not.
     */
    boolean FastStep() throws MDBCommonToolException;

    /**
     * Notifies the Debugger that a fast stepping operation is ending.
     *
     * @return True if the transmitted detected successful status, false if not.
     */
    boolean EndFastOp() throws MDBCommonToolException;

    /**
     * Verifies the target.
     * 
     * @return  True if the verify call is successful, false if not.
     */
    boolean VerifyTarget() throws MDBCommonToolException;

    /**
     * Erases the target.
     * 
     * @return  True if the erase call is successful, false if not.
     */
    boolean EraseTarget() throws MDBCommonToolException;

    /**
     * Blank checks the target.
     * 
     * @return  True if the target erase the blank was successful.
     * False if not.
     */
    boolean BlankCheckTarget() throws MDBCommonToolException;

    /**
     * Halts the target.
     * 
     * @return  True if the halt call successful, false if not.
     */
    boolean HaltTarget() throws MDBCommonToolException;
 
    /**
     * Resets the target.
     * 
     * @return  True if the reset call is successful, false if not.
     */
    boolean ResetTarget() throws MDBCommonToolException;

    /**
     * Sets target program counter (PC) address.
     * 
     * @param start_address  The address to set the PC.
     */
    void SetPC(long start_address) throws MDBCommonToolException;

    /**
     * Reads bytes from one of the memories of the target.
     * 
     * @param region  The region to read from.
     * @param start_address_inclusive  The address to read from.
     * @param number_bytes  The number of bytes to read.
     * @param pb_read  A pointer to the buffer where data will be read.
     * @return the number_bytes successfully read from target memory.
     */
    long ReadTargetMemory(MEMTYPE region, long start_address_inclusive, long number_bytes, byte[] pb_read) throws MDBCommonToolException;

    /**
     * Writes bytes to one of the memories of the target.
     * 
     * @param region  The region to write to.
     * @param start_address_inclusive  The address to write to.
     * @param number_bytes  The number of bytes to write.
     * @param pb_write  A pointer to the buffer containing data to write from.
     * @return the number_bytes successfully written to target memory.
     */
    long WriteTargetMemory(MEMTYPE region, long start_address_inclusive, long number_bytes, byte[] pb_write) throws MDBCommonToolException;

    /**
     * Gets target program counter (PC) address.
     * 
     * @return The program counter address.
     */
    long GetPC() throws MDBCommonToolException;

    /**
     * Halts target execution, but leaves interface open and settings saved.
     */
    void Abort()  throws MDBCommonToolException;

    /**
     * Boxed Long, so callers must allow for null before unboxing; the Debugger side treats a count
     * of 0 as a stopwatch not started or already ended.
     */
    public Long GetStopwatchValue();

    /**
     * Inquiry on whether the current connection to debugger allows for reading
     * in debug mode.
     * @return boolean True if read operations are supported.
     * False if reading operations are not allowed.
     */
    public boolean SupportsDebugModeRead();

    /**
     * May be implemented to present a set of informational lines about the 
     * current code project, to be shown by the IDE.
     * 
     * @return a collection of status info, to be displayed in the IDE's project window.
     * An empty list inhibits this display.
     */
    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo();

    /**
     * Hook for a custom panel, to be used during development of the MCP2200/MDBCommTool class
     */
    void TestTool();

    /**
     * Counterpart of GetPC holding the address before the last step or run, used to tell whether
     * the target advanced.
     */
    public long GetPreviousPC();
}
