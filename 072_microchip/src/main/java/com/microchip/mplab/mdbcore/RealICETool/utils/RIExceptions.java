/*
 * Collects the outcome of a Real ICE operation: at most one major failure message, any number of
 * minor warning messages, and optionally a typed MDBCommonToolException. While the static ErrorMap
 * is still null, the constructor that runs fills it from the RIOutputMsgStrings resource bundle,
 * mapping each message text to a common tool error code. AddMajorException passes its description
 * to CreateMDBException, which looks up that exact text in the map, so a major message equal to a
 * known bundle text also yields a typed MDBCommonToolException. Callers test IsMajor or
 * HasMDBException, then read GetMajorException, GetMinorExceptions or GetMDBException.
 */
package com.microchip.mplab.mdbcore.RealICETool.utils;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.ResourceBundle;

//______________________________________________________________________________
/**
* The Real ICE objects use this Exceptions object to carry back all warnings
* produced during their execution to the caller.
*/

//______________________________________________________________________________
public class RIExceptions extends Exception
{
  /**
   * Chooses whether the message given to a constructor becomes the single major exception or is
   * queued as a minor warning.
   */
  public enum Type {
      MAJOR,
      MINOR;
  }
  //______________________________________________________________________________
  public RIExceptions()
  {
      //-- Create the map to associate string to enum
      if ( null == ErrorMap ) {
          // The map is shared by every instance and is filled only while it is still null. Its
          // keys are the bundle's message texts rather than the bundle keys, so a later lookup
          // matches only a description equal to that text.
          ErrorMap = new HashMap<String, MDBCommonToolException.eCommonToolExceptionErrors>();
          // getBundle and getString throw MissingResourceException when the bundle or a key is
          // absent. If a key is missing, ErrorMap has already been assigned and is left holding
          // only the entries put before that key, and later constructors do not refill it.
          ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");
          if ( null != Bundle ) {
              String Desc = Bundle.getString("FAILED_DOWNLOADING_FIRMWARE");
              // Empty texts are skipped, so an empty description can never be mapped to an error
              // code.
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.INCOMPATIBLE_FIRMWARE);
              }
              Desc = Bundle.getString("NO_DBG_EXEC");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_DEBUG_EXEC);
              }
              Desc = Bundle.getString("NO_PGM_EXEC");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_PGM_EXEC);
              }
              Desc = Bundle.getString("BULK_ERASE_FAILED");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_BULK_ERASE);
              }
              Desc = Bundle.getString("IDS_SELF_TEST_BOARD_COMMAND_FAILED");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.SELF_TEST_FAILED);
              }
              Desc = Bundle.getString("NO_COMMUNICATION_WITH_DEBUGGER");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
              }
              Desc = Bundle.getString("REAL_ICE_BUSY");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.TOOL_BUSY);
              }
              Desc = Bundle.getString("FAILED_TO_GET_DEVID");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.NO_DEVICE_ID);
              }
              Desc = Bundle.getString("DEVID_MISMATCH");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
              }
              Desc = Bundle.getString("TARGET_NOT_READY_4_DEBUG");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.TARGET_NOT_IN_DEBUG_MODE);
              }
          }
      }
      // Each instance starts with no major exception and its own empty warning queue, whatever
      // state the shared map is in.
      IsMajorException = false;
      MinorExceptions = new LinkedList<String>();
  }
  /**
   * Fills the shared map the same way as the no-argument constructor, then records Message
   * according to type.
   */
  public RIExceptions(String Message, Type type) {
      if ( null == ErrorMap ) {
          ErrorMap = new HashMap<String, MDBCommonToolException.eCommonToolExceptionErrors>();
          ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");
          if ( null != Bundle ) {
              String Desc = Bundle.getString("FAILED_DOWNLOADING_FIRMWARE");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.INCOMPATIBLE_FIRMWARE);
              }
              Desc = Bundle.getString("NO_DBG_EXEC");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_DEBUG_EXEC);
              }
              Desc = Bundle.getString("NO_PGM_EXEC");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_PGM_EXEC);
              }
              Desc = Bundle.getString("BULK_ERASE_FAILED");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_BULK_ERASE);
              }
              Desc = Bundle.getString("IDS_SELF_TEST_BOARD_COMMAND_FAILED");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.SELF_TEST_FAILED);
              }
              Desc = Bundle.getString("NO_COMMUNICATION_WITH_DEBUGGER");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
              }
              Desc = Bundle.getString("REAL_ICE_BUSY");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.TOOL_BUSY);
              }
              Desc = Bundle.getString("FAILED_TO_GET_DEVID");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.NO_DEVICE_ID);
              }
              Desc = Bundle.getString("DEVID_MISMATCH");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
              }
              Desc = Bundle.getString("TARGET_NOT_READY_4_DEBUG");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.TARGET_NOT_IN_DEBUG_MODE);
              }
          }
      }
      IsMajorException = false;
      MinorExceptions = new LinkedList<String>();
      // AddMajorException sets IsMajorException itself, and because the flag was just cleared,
      // Message is always stored and checked against the map here. A null type records nothing,
      // which leaves Message out of both the major slot and the warning queue.
      if (type == Type.MAJOR) {
          AddMajorException(Message);
          IsMajorException = true;
      }
      else if (type == Type.MINOR) {
          AddMinorExceptionString(Message);
      }
  }
  /**
   * Same as the two-argument constructor, but also attaches an MDBCommonToolException built from
   * Message and the caller's error code.
   */
  public RIExceptions(String Message, Type type, MDBCommonToolException.eCommonToolExceptionErrors MDBError) {
      if ( null == ErrorMap ) {
          ErrorMap = new HashMap<String, MDBCommonToolException.eCommonToolExceptionErrors>();
          ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");
          if ( null != Bundle ) {
              String Desc = Bundle.getString("FAILED_DOWNLOADING_FIRMWARE");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.INCOMPATIBLE_FIRMWARE);
              }
              Desc = Bundle.getString("NO_DBG_EXEC");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_DEBUG_EXEC);
              }
              Desc = Bundle.getString("NO_PGM_EXEC");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_PGM_EXEC);
              }
              Desc = Bundle.getString("BULK_ERASE_FAILED");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.FAILED_BULK_ERASE);
              }
              Desc = Bundle.getString("IDS_SELF_TEST_BOARD_COMMAND_FAILED");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.SELF_TEST_FAILED);
              }
              Desc = Bundle.getString("NO_COMMUNICATION_WITH_DEBUGGER");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
              }
              Desc = Bundle.getString("REAL_ICE_BUSY");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.TOOL_BUSY);
              }
              Desc = Bundle.getString("FAILED_TO_GET_DEVID");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.NO_DEVICE_ID);
              }
              Desc = Bundle.getString("DEVID_MISMATCH");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
              }
              Desc = Bundle.getString("TARGET_NOT_READY_4_DEBUG");
              if ( null != Desc && !Desc.isEmpty() ) {
                  ErrorMap.put(Desc, MDBCommonToolException.eCommonToolExceptionErrors.TARGET_NOT_IN_DEBUG_MODE);
              }
          }
      }
      IsMajorException = false;
      MinorExceptions = new LinkedList<String>();
      if (type == Type.MAJOR) {
          AddMajorException(Message);
          IsMajorException = true;
      }
      else if (type == Type.MINOR) {
          AddMinorExceptionString(Message);
      }
      // This assignment runs after AddMajorException, so it replaces any exception
      // CreateMDBException derived from the map and the caller's MDBError is the one kept. It is
      // set for MINOR messages too.
      MDBException = new MDBCommonToolException(Message, MDBError);
  }

  //______________________________________________________________________________
  /**
   * This function adds a Real ICE warning to the list of minor exceptions.
   * @param Description
   */
  public void AddMinorExceptionString(String Description)
  {
    // Warnings keep their insertion order, and duplicates are stored again.
    MinorExceptions.add(Description);
  }//---------------------------------------------------------------------------

  /**
   * This function changes the major exception to the value of the parameter
   * passed. There can be only a single major exception, so the exceptions
   * coming later will be ignroed.
   * @param Description Passes the description of the major exception
   */
  public void AddMajorException(String Description)
  {
    // The first major exception wins. For example, AddMajorException("A") followed by
    // AddMajorException("B") leaves GetMajorException returning "A", and only "A" is looked up in
    // the map.
    if(!IsMajorException)
    {
      MajorException = Description;
      IsMajorException = true;
      // Leaves MDBException unchanged when Description is not one of the mapped bundle texts.
      CreateMDBException(Description);
    }
  }//---------------------------------------------------------------------------

  /**
   * Returns the list of Real ICE warnings to the caller
   * @return The warning list, null if none are set
   */
  public Queue<String> GetMinorExceptions()
  {
    // Returns a new queue rather than the internal one, so changes by the caller do not affect
    // this object. With no warnings the result is null instead of an empty queue, and callers must
    // check for that.
    Queue<String> RetQueue = null;
    // The iterator is taken before the size check. With an empty list the loop below never runs,
    // so the null RetQueue is never used.
    Iterator<String> iter = MinorExceptions.iterator();
    if(MinorExceptions.size() > 0)
      RetQueue = new LinkedList<String>();
    while(iter.hasNext())
      RetQueue.add(iter.next());
    return RetQueue;
  }//---------------------------------------------------------------------------

  /**
   * Tells if there exists a Major Exception
   * @return true if a major exception exists, else false
   */
  public boolean IsMajor()
  {
    // True after any constructor call with Type.MAJOR or any AddMajorException call.
    return IsMajorException;
  }//---------------------------------------------------------------------------

  /**
   * Returns exception information
   * @return exception information, null if there is no major exception
   */
  public String GetMajorException()
  {
    // The flag guards the field, so null is returned until a major exception has been recorded.
    if(IsMajorException)
      return MajorException;
    else
      return null;
  }//---------------------------------------------------------------------------

    /**
     * Null unless the third constructor set it or a major description matched an ErrorMap key.
     */
    public MDBCommonToolException GetMDBException() {
        return MDBException;
    }
    /**
     * Callers test this before using GetMDBException, which may return null.
     */
    public boolean HasMDBException() {
        boolean RetVal = false;
        if ( null != MDBException ) {
            RetVal = true;
        }
        return RetVal;
    }
    /**
     * Requires an exact string match against ErrorMap keys. For example, a description equal to
     * the REAL_ICE_BUSY bundle text produces a TOOL_BUSY exception. ErrorMap is always non-null
     * here because every constructor fills it before any method can run.
     */
    protected void CreateMDBException(String Description) {
        MDBCommonToolException.eCommonToolExceptionErrors Err = ErrorMap.get(Description);
        if ( null != Err ) {
            MDBException = new MDBCommonToolException(Description, Err);
        }
    }

    /**
     * Protected so subclasses can read or replace the typed exception directly.
     */
    protected MDBCommonToolException MDBException = null;
    /**
     * Static, so one map built by the first constructor call serves every later instance.
     */
    protected static Map<String, MDBCommonToolException.eCommonToolExceptionErrors> ErrorMap = null;

  /**
   * Meaningful only while IsMajorException is true.
   */
  private String MajorException;
  /**
   * Set once a major exception has been recorded and never cleared afterwards, which is what makes
   * AddMajorException keep the first description.
   */
  private boolean IsMajorException;
  /**
   * Internal FIFO of warnings, exposed only as a copy by GetMinorExceptions.
   */
  private Queue<String> MinorExceptions;
}//-----------------------------------------------------------------------------
