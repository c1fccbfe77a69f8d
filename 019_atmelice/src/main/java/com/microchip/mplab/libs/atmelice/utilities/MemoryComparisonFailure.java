/*
 * Immutable record of one memory mismatch, holding the address, the expected value and the actual
 * value read.
 */
package com.microchip.mplab.libs.atmelice.utilities;

import com.microchip.mplab.libs.RI4ToolsController.programmer.MemoryComparator;

public class MemoryComparisonFailure {
  private final long address;
  private final int expected;
  private final int actual;

  public MemoryComparisonFailure(final int expected, final int actual, final long address) {
    this.expected = expected;
    this.actual = actual;
    this.address = address;
  }

  /**
   * Copies the three values from a MemoryComparator.Failure. The delegated constructor takes them
   * in the order expected, actual, address.
   */
  public MemoryComparisonFailure(final MemoryComparator.Failure failure) {
    this(failure.getExpected(), failure.getActual(), failure.getAddress());
  }

  public long getAddress() {
    return address;
  }

  public int getExpected() {
    return expected;
  }

  public int getActual() {
    return actual;
  }
}
