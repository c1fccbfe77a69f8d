package com.microchip.mplab.libs.atmelice.implementations.transport;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Holds the result of a call to AVR_RSP.
 */
@ToString
@EqualsAndHashCode
@AllArgsConstructor(staticName = "from")
public class AvrRspResult {

  // Actual size of the payload
  public int size() {
    return data.length;
  }

  /**
   * Index and count both come from the same response nibbles, so fragment 3 of 3 is last; an index
   * of 0 with a nonzero count is never last.
   */
  public boolean isLastFragment() {
    return fragmentIndex == numFragments;
  }

  /**
   * The caller must keep length at most size() and must leave room in buffer from offset on.
   */
  void copyTo(byte[] buffer, int offset, int length) {
    System.arraycopy(this.data, 0, buffer, offset, length);
  }

  private final byte[] data;
  private final int fragmentIndex;
  private final int numFragments;

}
