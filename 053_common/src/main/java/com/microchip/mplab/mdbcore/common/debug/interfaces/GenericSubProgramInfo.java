/*
 * Declares a comparable description of a subprogram: its address bounds, containment and scope
 * tests, name and source file, inlining and call-site data, and first and last source lines for
 * each file ID.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import java.util.ArrayList;
import java.util.List;

import javax.naming.OperationNotSupportedException;

public interface GenericSubProgramInfo extends ComparableBase<Object>{

  boolean HasLessRestrictiveScope(long low, long hi);
  boolean containsAddress(long targetAddress, boolean execution);
  boolean containsAddress(long targetAddress);
  String getFunctionName();
  String getFunctionSourceFile();
  long loPCAddress();
  long loPCAddress(long pointer);
  long dataBeginAddress();
  long hiPCAddress();
  long hiPCAddress(long pointer_not_added);
  boolean isIsInlined();
  ArrayList<ISourceLine> getInlinedSourceLines();
  long getCallFile();
  String getCallFileFullPath();
  long getCallLine();
  List<Integer> getFirstAndLastSourceLines( long fileID );
  boolean has16bitInstructions();
  
  /**
   * The default throws OperationNotSupportedException for any argument. It only overloads
   * Object.equals, since it takes a GenericSubProgramInfo.
   */
  default boolean equals(GenericSubProgramInfo o) throws OperationNotSupportedException {
    throw new javax.naming.OperationNotSupportedException();
  }
  
  /**
   * These defaults report no tail calls, no call sites and line number -1 unless an implementation
   * overrides them.
   */
  default boolean hasAllTailCalls() {return false;}
  default boolean hasCallSites() {return false;}
  default int getLineNumber() {return -1;}
  
}
