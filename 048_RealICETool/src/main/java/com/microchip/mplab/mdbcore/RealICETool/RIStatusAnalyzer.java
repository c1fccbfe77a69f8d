/*
 * Maps a tool status snapshot to the first error that applies to one kind of operation. The
 * constructor builds one ordered table of StatusBitInfo entries per operation type. Each entry
 * names a status bit, the bit state that counts as an error, and a message looked up from the
 * supplied message source. ReportFirstError picks the table for the requested type and walks it in
 * order. It returns the first entry whose bit in the RIStatusData is in its trigger state, or null
 * when none is. Once SetDataBase has given a data source, the entry for a target VDD not received
 * is rewritten with the expected and detected voltages before it is returned.
 */
package com.microchip.mplab.mdbcore.RealICETool;

/**
 * This class contains and returns status info for the RealICE tool.
 * 
 * It will return a StatusInfo instance for the first TriggerState error it encounters for the given operation type.
 * 
 */
public class RIStatusAnalyzer implements RIStatusInfoInterface {

  
    /**
     * Every message is looked up once here, so the tables hold fixed text. The order of entries in
     * each array is the order of checking, and so decides which of several set bits gets reported.
     * Msgs is dereferenced for every entry, so it must not be null.
     */
    public RIStatusAnalyzer(RIMessagesInterface Msgs){
        
        // set up the arrays for the different power on init errors.
          StatusBitInfo[] InitStatus = {
            new StatusBitInfo(RIStatusData.ssUnknownException,           true, Msgs.GetString("SSUNKNOWNEXCEPTION"), true),
            new StatusBitInfo(RIStatusData.ss17_5Fail,                   true, Msgs.GetString("SS175FAIL"),          true),
            new StatusBitInfo(RIStatusData.ssMemFail,                    true, Msgs.GetString("SSMEMFAIL"),          true),
            new StatusBitInfo(RIStatusData.ssFPGAFail,                   true, Msgs.GetString("SSFPGAFAIL"),         true),
            new StatusBitInfo(RIStatusData.ssFailDrvrBoard,              true, Msgs.GetString("SSFAILDRVRBOARD"),    true),
            new StatusBitInfo(RIStatusData.ssMainSerialFail,             true, Msgs.GetString("SSMAINSERIALFAIL"),   true),
            new StatusBitInfo(RIStatusData.ssDrvrSerFail,                true, Msgs.GetString("SSDRVRSERFAIL"),      true),
            new StatusBitInfo(RIStatusData.ssDACFail,                    true, Msgs.GetString("SSDACFAIL"),          true),
            new StatusBitInfo(RIStatusData.ssFailTrigger,                true, Msgs.GetString("SSFAILTRIGGER"),      true),
            new StatusBitInfo(RIStatusData.ssIOTestFailed,               true, Msgs.GetString("SSIOTESTFAILED"),     true),
            new StatusBitInfo(RIStatusData.ssDrvrIOExpander,             true, Msgs.GetString("SSDRVRIOEXPANDER"),   true),
            new StatusBitInfo(RIStatusData.ssVPPNotSetable,              true, Msgs.GetString("SSVPPNOTSETABLE"),    true), 
            new StatusBitInfo(RIStatusData.ssVDDNotSetable,              true, Msgs.GetString("SSVDDNOTSETABLE"),    true),
            new StatusBitInfo(RIStatusData.ssCLKDATAOvrcurrent,          true, Msgs.GetString("SSCLKDATAOVRCURRENT"),true),
            new StatusBitInfo(RIStatusData.ssVPPOverCurrent ,            true, Msgs.GetString("SSVPPOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDOvercurrent ,            true, Msgs.GetString("SSVDDOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDTargetNotReceived ,      true, Msgs.GetString("SSVDDTARGETNOTRECIEVED"),   true),
            new StatusBitInfo(RIStatusData.ssInvalidVDDSrceSetting ,     true, Msgs.GetString("SSINVALIDVDDSRCESETTING"),   true),
        };
        
          // Idle checks a target held in reset first, ahead of the executive and hardware faults.
          StatusBitInfo[] IdleStatus = {
            new StatusBitInfo(RIStatusData.ssTargetHeldReset,            true, Msgs.GetString("SSTARGETHELDRESET"),  true),
            new StatusBitInfo(RIStatusData.ssNoProgramExec,              true, Msgs.GetString("SSNOPROGRAMEXEC"),    true),
            new StatusBitInfo(RIStatusData.ssNoDebugExec,                true, Msgs.GetString("SSNODEBUGEXEC"),      true),
            new StatusBitInfo(RIStatusData.ssNoDDS,                      true, Msgs.GetString("SSNODDS"),            true),
            new StatusBitInfo(RIStatusData.ssUnknownException,           true, Msgs.GetString("SSUNKNOWNEXCEPTION"), true),
            new StatusBitInfo(RIStatusData.ssFailDrvrBoard,              true, Msgs.GetString("SSFAILDRVRBOARD"),    true),
            new StatusBitInfo(RIStatusData.ssVPPNotSetable,              true, Msgs.GetString("SSVPPNOTSETABLE"),    true), 
            new StatusBitInfo(RIStatusData.ssVDDNotSetable,              true, Msgs.GetString("SSVDDNOTSETABLE"),    true),
            new StatusBitInfo(RIStatusData.ssCLKDATAOvrcurrent,          true, Msgs.GetString("SSCLKDATAOVRCURRENT"),true),
            new StatusBitInfo(RIStatusData.ssVPPOverCurrent ,            true, Msgs.GetString("SSVPPOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDOvercurrent ,            true, Msgs.GetString("SSVDDOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDTargetNotReceived ,      true, Msgs.GetString("SSVDDTARGETNOTRECIEVED"),   true),
            new StatusBitInfo(RIStatusData.ssInvalidVDDSrceSetting ,     true, Msgs.GetString("SSINVALIDVDDSRCESETTING"),   true),
        };
        
        
          // The leading ssTargetVdd entry has trigger state false, so a clear target VDD bit is
          // reported before any hardware fault in this table. The same entry opens the program,
          // blank check and debugging tables.
          StatusBitInfo[] TargetStatus = {
            new StatusBitInfo(RIStatusData.ssTargetVdd ,                 false, Msgs.GetString("SSTARGETVDD"),       true),
            new StatusBitInfo(RIStatusData.ssUnknownException,           true, Msgs.GetString("SSUNKNOWNEXCEPTION"), true),
            new StatusBitInfo(RIStatusData.ssVPPNotSetable,              true, Msgs.GetString("SSVPPNOTSETABLE"),    true), 
            new StatusBitInfo(RIStatusData.ssVDDNotSetable,              true, Msgs.GetString("SSVDDNOTSETABLE"),    true),
            new StatusBitInfo(RIStatusData.ssCLKDATAOvrcurrent,          true, Msgs.GetString("SSCLKDATAOVRCURRENT"),true),
            new StatusBitInfo(RIStatusData.ssVPPOverCurrent ,            true, Msgs.GetString("SSVPPOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDOvercurrent ,            true, Msgs.GetString("SSVDDOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDTargetNotReceived ,      true, Msgs.GetString("SSVDDTARGETNOTRECIEVED"),   true),
            new StatusBitInfo(RIStatusData.ssInvalidVDDSrceSetting ,     true, Msgs.GetString("SSINVALIDVDDSRCESETTING"),   true),
        };
        
          // Unlike the init, idle and check-target tables, this table and the two after it have no
          // entry for ssVDDTargetNotReceived or ssInvalidVDDSrceSetting. The voltage rewrite in
          // ReportFirstError therefore never applies to these operations.
          StatusBitInfo[] PgmStatus = {
            new StatusBitInfo(RIStatusData.ssTargetVdd ,                 false, Msgs.GetString("SSTARGETVDD"),       true),
            new StatusBitInfo(RIStatusData.ssNoMemObject,                true, Msgs.GetString("SSNOMEMOBJECT"),   true),
            new StatusBitInfo(RIStatusData.ssMemObjectCorrupt,           true, Msgs.GetString("SSMEMOBJECTCORRUPT"),   true),
            new StatusBitInfo(RIStatusData.ssNoDDS,                      true, Msgs.GetString("SSNODDS"),            true),
            new StatusBitInfo(RIStatusData.ssUnknownException,           true, Msgs.GetString("SSUNKNOWNEXCEPTION"), true),
            new StatusBitInfo(RIStatusData.ssFailDrvrBoard,              true, Msgs.GetString("SSFAILDRVRBOARD"),    true),
            new StatusBitInfo(RIStatusData.ssVPPNotSetable,              true, Msgs.GetString("SSVPPNOTSETABLE"),    true), 
            new StatusBitInfo(RIStatusData.ssVDDNotSetable,              true, Msgs.GetString("SSVDDNOTSETABLE"),    true),
            new StatusBitInfo(RIStatusData.ssCLKDATAOvrcurrent,          true, Msgs.GetString("SSCLKDATAOVRCURRENT"),true),
            new StatusBitInfo(RIStatusData.ssVPPOverCurrent ,            true, Msgs.GetString("SSVPPOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDOvercurrent ,            true, Msgs.GetString("SSVDDOVERCURRENT"),   true),
        };
        
          StatusBitInfo[] BlankCheckStatus = {
            new StatusBitInfo(RIStatusData.ssTargetVdd ,                 false, Msgs.GetString("SSTARGETVDD"),       true),
            new StatusBitInfo(RIStatusData.ssMemObjectCorrupt,           true, Msgs.GetString("SSMEMOBJECTCORRUPT"),   true),
            new StatusBitInfo(RIStatusData.ssNoDDS,                      true, Msgs.GetString("SSNODDS"),            true),
            new StatusBitInfo(RIStatusData.ssUnknownException,           true, Msgs.GetString("SSUNKNOWNEXCEPTION"), true),
            new StatusBitInfo(RIStatusData.ssFailDrvrBoard,              true, Msgs.GetString("SSFAILDRVRBOARD"),    true),
            new StatusBitInfo(RIStatusData.ssVPPNotSetable,              true, Msgs.GetString("SSVPPNOTSETABLE"),    true), 
            new StatusBitInfo(RIStatusData.ssVDDNotSetable,              true, Msgs.GetString("SSVDDNOTSETABLE"),    true),
            new StatusBitInfo(RIStatusData.ssCLKDATAOvrcurrent,          true, Msgs.GetString("SSCLKDATAOVRCURRENT"),true),
            new StatusBitInfo(RIStatusData.ssVPPOverCurrent ,            true, Msgs.GetString("SSVPPOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDOvercurrent ,            true, Msgs.GetString("SSVDDOVERCURRENT"),   true),
        };
        
          // Debugging checks for lost debug communication right after the target VDD check.
          StatusBitInfo[] DebuggingStatus = {
            new StatusBitInfo(RIStatusData.ssTargetVdd,                  false, Msgs.GetString("SSTARGETVDD"),       true),
            new StatusBitInfo(RIStatusData.ssNoDbgComm ,                 true, Msgs.GetString("SSNODBGCOMM"),        true),
            new StatusBitInfo(RIStatusData.ssNoDDS,                      true, Msgs.GetString("SSNODDS"),            true),
            new StatusBitInfo(RIStatusData.ssUnknownException,           true, Msgs.GetString("SSUNKNOWNEXCEPTION"), true),
            new StatusBitInfo(RIStatusData.ssFailDrvrBoard,              true, Msgs.GetString("SSFAILDRVRBOARD"),    true),
            new StatusBitInfo(RIStatusData.ssVPPNotSetable,              true, Msgs.GetString("SSVPPNOTSETABLE"),    true), 
            new StatusBitInfo(RIStatusData.ssVDDNotSetable,              true, Msgs.GetString("SSVDDNOTSETABLE"),    true),
            new StatusBitInfo(RIStatusData.ssCLKDATAOvrcurrent,          true, Msgs.GetString("SSCLKDATAOVRCURRENT"),true),
            new StatusBitInfo(RIStatusData.ssVPPOverCurrent ,            true, Msgs.GetString("SSVPPOVERCURRENT"),   true),
            new StatusBitInfo(RIStatusData.ssVDDOvercurrent ,            true, Msgs.GetString("SSVDDOVERCURRENT"),   true),
        };
        
          // The local arrays become the tables kept by the object. Their entries are the same
          // objects that ReportFirstError later returns and may modify.
          Init = InitStatus;
          CheckTarget = TargetStatus;
          Idle = IdleStatus;
          Program = PgmStatus;
          BlankCheck = BlankCheckStatus;
          Debugging = DebuggingStatus;
          // The template is kept apart from the table entry because that entry's Message gets
          // overwritten during reports. It is passed to String.format with the expected voltage
          // and then the detected voltage.
          VDDNotReceivedMessage = Msgs.GetString("SSVDDTARGETNOTRECIEVED");
       
    }

   @Override
   public StatusBitInfo ReportFirstError(RIStatusData Status, Type type) {

      StatusBitInfo[] SBI = null;

      // All six Type values have a table; only a null type leaves SBI null and yields null.
      if (type == Type.Init) {
         SBI = Init;
      } else if (type == Type.CheckTarget) {
         SBI = CheckTarget;
      } else if (type == Type.Idle) {
         SBI = Idle;
      } else if (type == Type.PgmOp) {
          SBI = Program;
      } else if (type == Type.BlankCheckOp) {
          SBI = BlankCheck;
      } else if (type == Type.Debugging) {
          SBI = Debugging;
      } 
      if (SBI != null) {
         for (StatusBitInfo Info : SBI) {
            // A match means the bit is in the state the entry treats as an error: set for most
            // entries, clear for ssTargetVdd.
            boolean Set = Status.IsBitSet(Info.BitNum);
            if (Set == Info.TriggerState) {
                  // Voltage detail is only added once SetDataBase has supplied a data source;
                  // otherwise the entry is returned as it stands.
                  if ((Data != null) && (Info.BitNum == RIStatusData.ssVDDTargetNotReceived)) {
                      float ExpectedVolts = Data.GetToolPowerLevel();
                      float DetectedVolts = Data.GetTargetVDDVoltage();
                      // Resetting to the bare template first keeps text formatted for an earlier
                      // report from surviving when the new readings are not used.
                      Info.Message = VDDNotReceivedMessage;
                      // A detected reading of Float.MAX_VALUE, or one at or above the expected
                      // level, keeps the bare template. Example: expected 3.3 and detected 1.8
                      // gives the template formatted with 3.3 and 1.8.
                      if ((DetectedVolts != Float.MAX_VALUE) && (DetectedVolts  < ExpectedVolts)) {
                          String message = String.format(VDDNotReceivedMessage,ExpectedVolts,DetectedVolts);
                          // This replaces the shared entry's message; each report formats the
                          // original template again with the current voltages.
                          Info.Message = message;
                      }
                      // This is set on every VDD-not-received report, whichever message text was
                      // chosen. It stays false on the shared entry for later calls.
                      Info.ContinueOperation = false;// do not advise user to continue.
                  }
                  return Info;
            }
         }
      }
      // Reached when no entry matched or the type had no table.
      return null;
   }

   /**
    * Optional: ReportFirstError checks Data for null, so this call is only needed to get voltage
    * detail in the VDD-not-received message.
    */
   public void SetDataBase(RIDataInterface data) {
      Data = data;
   }

    //--- Variables ---//
    protected StatusBitInfo[] Init;
    /**
     * There is one ordered table per Type value; the constructor fills them and ReportFirstError
     * reads them.
     */
    protected StatusBitInfo[] CheckTarget;
    protected StatusBitInfo[] Idle;
    protected StatusBitInfo[] Program;
    protected StatusBitInfo[] BlankCheck;
    protected StatusBitInfo[] Debugging;
    
    /**
     * Source of the expected tool power level and the measured target VDD; it stays null until
     * SetDataBase is called.
     */
    protected RIDataInterface Data = null;
    private String VDDNotReceivedMessage;

}
