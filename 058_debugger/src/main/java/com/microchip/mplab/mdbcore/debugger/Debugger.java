/*
 * Declares the run-control, register, PC and memory operations a debugger exposes, along with the
 * connection and programming modes they take and a small record for project and device status
 * entries. Implementations are Subjects, so observers can be attached to them. Most operations
 * report failure by throwing DebugException. Pause and Continue return an int instead, and
 * Disconnect, Run, ReturnFromFunction and the status getters declare no checked exception.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

public interface Debugger extends Subject {

  enum CONNECTION_TYPE {
    DEBUGGER,
    PROGRAMMER,
    UPDATE,
    QUICK,
    PROGRAMMER_TO_GO,
    SELF_TEST,
    DEBUGGER_LIVE_CONNECT,
    MONITOR_MODE_DEBUGGER,
  };

  enum PROGRAM_OPERATION {
    AUTO_SELECT,
    PROGRAMMER_TO_GO
  };

  // Run control methods *******************************************************
  void Connect(CONNECTION_TYPE type) throws DebugException;
  void Disconnect();

  boolean IsConnected();

  void SetMemoryNotificationDelay(int i);
  void Run();
  void RunTo(long addr) throws DebugException;
  void RunCycles(long cycles) throws DebugException;
  void StepIn() throws DebugException;
  void StepOver() throws DebugException;
  void StepOut() throws DebugException;
  void StepInstr() throws DebugException;
  void ReturnFromFunction();
  void Halt() throws DebugException;
  int Pause();
  int Continue();
  void Abort() throws DebugException;
  void Reset(boolean holdIn) throws DebugException;

  long ReadRegisterValue(String reg) throws DebugException;
  void WriteRegisterValue(String reg, long value) throws DebugException;
  
  long GetPC();
  long GetPreviousPC();
  void SetPC(long addr) throws DebugException;

  // Memory methods ************************************************************
  void Program(PROGRAM_OPERATION prog_operation) throws DebugException;
  boolean Verify() throws DebugException;
  int Upload() throws DebugException;
  int UploadRawDebugImage() throws DebugException;
  void Erase() throws DebugException;
  boolean BlankCheck() throws DebugException;
  void HoldInReset() throws DebugException;
  void ReleaseFromReset() throws DebugException;
  void RunSelfTest();
  boolean SupportsDebugModeRead();
  Long GetStopwatchCount();

  /**
   * Plain mutable record of one status entry: a group name, a node name within that group, the
   * text to show and an eInfoType tag. Both GetProjectStatusInfo here and
   * MDBDebugTool.GetProjectStatusInfo return collections of it.
   */
  class ProjectStatusInfo
  {
    /**
     * Each constant carries a fixed int read through value(). The values 0, 2, 4, 8 and 128 are
     * not contiguous, so code that needs the number must use value(), not ordinal().
     */
    public enum eInfoType
    {
      eInfoVersions(0),	// current project versions
      eInfoVoltages(2),	// device voltages
      eInfoCustom(4),
      eInfoNoLevel(8),
      eInfoLast(128);

      private final int value;

      eInfoType(int val) {
        value = val;
      }

      public final int value() {
        return value;
      }
    }

    private String m_groupName;
    private String m_nodeName;
    private String m_nodeInfo;
    private eInfoType m_eInfoType;

    public ProjectStatusInfo( String groupName, String nodeName, String info )
    {
      // Each field is first set to an empty string and then replaced by the argument, so it ends
      // up holding the caller's reference, null included. This constructor tags the entry as
      // eInfoCustom; the four-argument one takes the tag from the caller.
      m_groupName	= new String(); m_groupName	= groupName;
      m_nodeName	= new String(); m_nodeName	= nodeName;
      m_nodeInfo	= new String(); m_nodeInfo	= info;
      m_eInfoType = eInfoType.eInfoCustom;
    }

    public ProjectStatusInfo( String groupName, String nodeName, String info, eInfoType infoType  )
    {	m_groupName	= new String(); m_groupName	= groupName;
      m_nodeName	= new String(); m_nodeName	= nodeName;
      m_nodeInfo	= new String(); m_nodeInfo	= info;
      m_eInfoType = infoType;
    }

    public String getGroupName() { return m_groupName; }

    public void setGroupName(String groupName) { m_groupName = groupName; }

    public String getNodeName() { return m_nodeName ;}

    public void setNodeName(String nodeName) { m_nodeName = nodeName; }

    public String getNodeInfo() { return m_nodeInfo; }

    public void setNodeInfo(String info) { m_nodeInfo = info; }

    public eInfoType getInfoType() { return m_eInfoType; }

    public void setInfoType(eInfoType infoType) { m_eInfoType = infoType; }

  }

  // status information of the project and the current device
  Collection<ProjectStatusInfo> GetProjectStatusInfo();
  String GetDeviceIDInfo() throws DebugException;

  // Debug manifest
  Object GetToolManifest() throws DebugException;
}
