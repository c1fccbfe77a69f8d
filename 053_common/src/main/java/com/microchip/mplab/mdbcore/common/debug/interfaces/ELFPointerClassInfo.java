/*
 * Declares a table of pointer classes with an entry count, and a class, base offset and target
 * size for each index, with shortcuts for the first and last entries.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

public interface ELFPointerClassInfo {
  
  public byte getNumEntries();
  
  public long getFirstPointerClass();
  public long getLastPointerClass();
  
  public long getFirstPointerClassBaseOffset();
  public long getLastPointerClassBaseOffset();
  
  public int getFirstPointerClassTargetSize();
  public int getLastPointerClassTargetSize();
   
  public long getPointerClass(int index);
  public int getPointerClassTargetSize(int index);
  
  public long getPointerClassBaseOffset(int index);

}
