/*
 * Spinner model that stores an int with optional bounds (null means unbounded) and a step size,
 * but exchanges that int as hex text. getValue gives 0x plus upper-case digits. getNextValue and
 * getPreviousValue only compute a clamped neighbour, as digits without the prefix. The spinner
 * changes value by passing that text back to setValue, which accepts text with or without 0x and
 * clamps it. Listeners learn of each change through fireStateChanged.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import javax.swing.AbstractSpinnerModel;

public class SpinnerHexModel extends AbstractSpinnerModel{
    protected int stepSize;
    protected int value;
    protected Integer minimum;
    protected Integer maximum;
    protected boolean upper_case;
    protected String oldString;
  
  public SpinnerHexModel (int value, Integer minimum, Integer maximum, int stepSize) {
    // Only a starting value outside a non-null bound throws, e.g. value 0x20 with maximum 0x1F.
    if ((minimum != null) && (value < minimum) || (maximum != null) && (value > maximum)) {
      throw new IllegalArgumentException ("(minimum <= value <= maximum) is false");
    }
    
    this.value = value;
    this.minimum = minimum;
    this.maximum = maximum;
    this.stepSize = stepSize;
    this.upper_case = true;
  }

  public void setMinimum (Integer minimum) {
    // Fires only on a real change and compares nulls safely; the current value is not re-clamped
    // to the new bound.
    if (minimum == null ? this.minimum != null : ! minimum.equals (this.minimum)) {
      this.minimum = minimum;
      fireStateChanged ();
    }
  }

  public Integer getMinimum () {
    return minimum;
  }

  public void setMaximum (Integer maximum) {
    if (maximum == null ? this.maximum != null : ! maximum.equals (this.maximum)) {
      this.maximum = maximum;
      fireStateChanged ();
    }
  }

  public Integer getMaximum () {
      return maximum;
  }

  public void setStepSize (int stepSize) {
    if (stepSize != this.stepSize) {
      this.stepSize = stepSize;
      fireStateChanged ();
    }
  }

  public Number getStepSize () {
    return stepSize;
  }

  protected int incrValue (int dir) {
    // Example: value 0xFE, step 4 and maximum 0xFF give 0x102, which is clamped to 0xFF.
    int newValue = value + stepSize * dir;
    if (maximum != null && newValue > maximum) {
      return maximum;
    } else if (minimum != null && newValue < minimum) {
      return minimum;
    } else {
      return newValue;
    }
  }

  public Object getNextValue () {
    String ret = Integer.toString (incrValue (+1), 16);
    return upper_case ? ret.toUpperCase() : ret;
  }

  public Object getPreviousValue () {
    String ret = Integer.toString (incrValue (-1), 16);
    return  upper_case ? ret.toUpperCase() : ret;
  }

  public int getNumber () {
    return value;
  }

  public Object getValue () {
    String ret = Integer.toString (value, 16);
    return "0x" + (upper_case ? ret.toUpperCase() : ret);
  }

  public void setValue (Object value) {
    int newVal;
    if (value == null || ! (value instanceof String)) {
      throw new IllegalArgumentException ("illegal value");
    }
    String newString = (String) value;
    if(newString.startsWith("0x")){
        newString = newString.substring(2);
    }
    // Non-hex text throws NumberFormatException; 0x1FF with maximum 0xFF is clamped to 255.
    newVal = Integer.parseInt (newString, 16);
    if (maximum != null && newVal > maximum) {
      newVal = maximum;
    }
    if (minimum != null && newVal < minimum) {
      newVal = minimum;
    }
    if (newVal != this.value) {
      this.value = newVal;
      // oldString keeps the text without its 0x prefix.
      oldString = newString;
      fireStateChanged ();
    } else if (!newString.equals (oldString)) {
      // same value written differently: remember it and notify listeners
      oldString = newString;
      fireStateChanged ();
    }
  }
}
