/*
 * Collects the outcome of an operation as a success flag plus three ordered lists of long, int and
 * object values that callers fill by index or by appending. Long values can be stored unsigned by
 * masking a narrower value, and after each store the long and int counters are updated from the
 * list sizes. Readers get 0 or null instead of an exception when an index or a type does not
 * match. Clean resets everything so the object can be reused.
 */
package com.microchip.mplab.mdbcore.common.debug;

import java.util.Collection;
import java.util.LinkedList;

public final class GenericResult {

  /**
   * Matches lstLongVals.size() after every long store and after Clean.
   */
  private int lResults = 0;                      // houses a number of returned (to) long values
  private int nResults = 0;                      // houses a number of returned (to) int values
  private boolean bSuccess = true;               // houses success status - default is true

  LinkedList<Long> lstLongVals = new LinkedList<>();
  LinkedList<Integer> lstIntVals = new LinkedList<>();
  LinkedList<Object> objInstances = new LinkedList<>();  // array of object instances

  public GenericResult() {
    Clean();
  }

  /**
   * Clears all results, resets the stored counts and sets the success flag back to true.
   */
  public void Clean() {

    lstLongVals.clear();
    lstIntVals.clear();
    objInstances.clear();
    lResults = 0;
    nResults = 0;
    bSuccess = true;
  }

  public int getLongCnt() {
    return lResults;
  }

  public int getIntCnt() {
    return nResults;
  }

  public int getObjCnt() {
    return objInstances.size();
  }

  /**
   *
   * @param clazz
   * @param idx
   * @return instance of specified class
   */
  public Object getObjectResult(Class clazz, int idx) {
    assert (idx < objInstances.size());

    // The check is only an assert; with assertions off, an out-of-range index makes LinkedList.get
    // throw IndexOutOfBoundsException.
    Object obj = objInstances.get(idx);
    // A value of another type yields null, just as a stored null does.
    if (clazz.isInstance(obj)) {
      return obj;
    } else {
      return null;
    }
  }

  /**
   *
   * @param clazz
   * @return first instance of specified class
   */
  public Object getObjectResult(Class clazz) {

    // Returns the earliest matching element in insertion order.
    for (Object o : this.objInstances) {

      if (clazz.isInstance(o)) {
        return o;
      }

    }

    return null;
  }

  public void setGlobalResult(boolean result) {
    bSuccess = result;
  }

  public boolean getResultStatus() {
    return (bSuccess);
  }

  public Collection<Object> getObjectResults() {
    // The internal list itself is returned, so a caller's changes alter this result.
    return (this.objInstances);
  }

  public void addObjectResult(Object obj) {
    objInstances.add(obj);
  }

  public void setObjectResult(Object obj, int pos) {

    assert (pos < objInstances.size());
    // This is an insert: the element at pos and the ones after it move up by one, and nothing is
    // overwritten.
    objInstances.add(pos, obj);

  }

  public void ReplaceObjectResult(Object obj, int pos) {

    assert (pos > 0 && pos < objInstances.size());
    objInstances.set(pos, obj);

  }

  public long getLongResult(int idx) {
    // An out-of-range index reads as 0, which looks the same as a stored 0.
    if(idx >= 0 && idx < lstLongVals.size()) {
      return lstLongVals.get(idx);
    } else {
      return 0;
    }
  }

  public long getIntResult(int idx) {
    if(idx >= 0 && idx < lstIntVals.size()) {
      return lstIntVals.get(idx);
    } else {
      return 0;
    }
  }

  public boolean ReplaceLongResult( int idx , long val ) {
    if(idx >= 0 && idx < lstLongVals.size()) {
      lstLongVals.set(idx, val);
      lResults = lstLongVals.size();
    }
    return false;
  }

  public boolean setLongResult( int idx , long val ) {
    if(idx >= 0) {
      // This is also an insert, so storing at index 0 twice leaves the second value first; an
      // index past the size throws from LinkedList.add.
      lstLongVals.add(idx, val);
      lResults = lstLongVals.size();
      return true;
    }
    return false;
  }

  public boolean setULongResult( int idx , long val ) {
    if(idx >= 0) {
      // Keeps only the low 32 bits, so -1 is stored as 4294967295.
      lstLongVals.add(idx,val & 0xFFFF_FFFFL);
      lResults = lstLongVals.size();
      return true;
    }
    return false;
  }

  public boolean ReplaceIntResult( int idx , int val ) {
    if(idx >= 0 && idx < lstIntVals.size()) {
      lstIntVals.set(idx, val);
      nResults = lstIntVals.size();
    }
    return false;
  }

  public boolean setIntResult( int idx , int val ) {
    if(idx >= 0) {
      lstIntVals.add(idx, val);
      nResults = lstIntVals.size();
      return true;
    }
    return false;
  }

  public boolean addULongResult( Byte val ) {
    if(lstLongVals != null) {
      // A Byte of -1 widens to -1L and the mask leaves 255; the Short and Integer forms do the
      // same with 16 and 32 bits.
      lstLongVals.add((long) val & 0xFFL);
      lResults = lstLongVals.size();
      return true;
    }
    return false;
  }

  public boolean addULongResult( Short val ) {
    if(lstLongVals != null) {
      lstLongVals.add((long) val & 0xFFFFL);
      lResults = lstLongVals.size();
      return true;
    }
    return false;
  }

  public boolean addULongResult( Integer val ) {
    if(lstLongVals != null) {
      lstLongVals.add((long) val & 0xFFFFFFFFL);
      lResults = lstLongVals.size();
      return true;
    }
    return false;
  }

  public boolean addULongLongResult( Long val ) {
    if(lstLongVals != null) {
      // Clears only the sign bit, so -1 is stored as Long.MAX_VALUE.
      lstLongVals.add((long) val & 0x7FFFFFFFFFFFFFFFL);
      lResults = lstLongVals.size();
      return true;
    }
    return false;
  }

}
