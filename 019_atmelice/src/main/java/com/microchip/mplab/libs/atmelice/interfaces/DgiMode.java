/*
 * Selects whether the tool runs in AUTO, MSD or DGI mode, either for now or persistently. The
 * one-argument set and get default to NOT_PERSISTING.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.Optional;

public interface DgiMode {
  enum Mode {
    /**
     * Each mode carries the numeric code returned by mode(), from 0 to 2.
     */
    AUTO(0), MSD(1), DGI(2);
    private final int mode;

    Mode(int mode) {
      this.mode = mode;
    }

    /**
     * Narrows the code to a byte, so values 0 to 2 come through unchanged.
     */
    public byte mode() {
      return (byte) mode;
    }
  }

  enum Persisting {PERSISTING, NOT_PERSISTING}

  void set(Mode mode, Persisting persisting) throws RI4ControllerException;

  default void set(Mode mode) throws RI4ControllerException {
    set(mode, Persisting.NOT_PERSISTING);
  }

  Optional<Mode> get(Persisting persisting) throws RI4ControllerException;

  default Optional<Mode> get() throws RI4ControllerException {
    return get(Persisting.NOT_PERSISTING);
  }
}
