/*
 * Ordered, growable list of Instruction objects; addAll appends another list's entries in order,
 * iteration and get follow insertion order, and get throws IndexOutOfBoundsException outside 0 to
 * size minus one.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.Iterator;

public class InstructionList implements Iterable<Instruction> {
  protected ArrayList<Instruction> list = new ArrayList<Instruction>();

  public void add( Instruction instruction ) {
    list.add( instruction );
  }

  public void addAll( InstructionList newList ) {
    list.addAll( newList.list );
  }

  public Instruction get( int index ) {
    return( list.get( index ));
  }

  public int size() {
    return( list.size() );
  }

  public Iterator<Instruction> iterator() {
    return( list.iterator() );
  }
}
