/*
 * Holds two integer labels, indexed 0 and 1, and a next-if label, all zero until set.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class Flow {
  int[] label = {0, 0};
  int nextIfLabel = 0;

  public Flow() {
    // do nothing
  }

  public Flow( int number1, int number2 ) {
    label[0] = number1;
    label[1] = number2;
  }

  /**
   * Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
   */
  public int getLabel( int index ) {
    return(label[index]);
  }

  public int getNextIfLabel() {
    return(nextIfLabel);
  }

  public void setLabel( int index, int value ) {
    label[index] = value;
  }

  public void setNextIfLabel( int newNextIfLabel) {
      nextIfLabel = newNextIfLabel;
  }
}
