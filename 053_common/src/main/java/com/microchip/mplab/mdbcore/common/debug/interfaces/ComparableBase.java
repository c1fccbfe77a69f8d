package com.microchip.mplab.mdbcore.common.debug.interfaces;

/**
 * Comparable type that also exposes a numeric value used for comparison.
 * @param <T> the operational type supporting comparison. 
 */
public interface ComparableBase<T> extends Comparable<T> {
  /**
   * Numeric value that implementations use for comparison, alongside compareTo.
   */
  public long getComparableValue();
}
