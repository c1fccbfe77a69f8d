/*
 * Base for event classes that can carry one requested follow-up action, given as an
 * ePostEventActionRequest with single-bit values. Its constructor and abstract methods are
 * package-private, so only classes in this package can extend it. requestedAction starts as
 * DO_NOTHING.
 */
package com.microchip.mplab.mdbcore.debugger;

import java.util.HashMap;
import java.util.Optional;

// Base for events (e.g. ToolEvent) that can carry a requested post-event action
public abstract class ToolEventActionExtensions {
  public enum ePostEventActionRequest {

    DO_NOTHING(0),
    RESUME_EXECUTION(1 << 0),
    SCRIPT_NOTIFICATION(1 << 1),
    DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS(1 << 2),
    RESERVED_FUTURE_3(1 << 3),
    RESERVED_FUTURE_4(1 << 4),
    RESERVED_FUTURE_5(1 << 5),
    RESERVED_FUTURE_6(1 << 6),
    RESERVED_FUTURE_7(1 << 7);

    private final long value;
    private static final HashMap<Long, ePostEventActionRequest> hashmap = new HashMap<>();

    static {
      for (ePostEventActionRequest evt : ePostEventActionRequest.values()) {
        // The static block fills the map once, when the enum is initialised; each value is
        // distinct, so no entry is overwritten.
        hashmap.put(evt.value, evt);
      }
    }

    ePostEventActionRequest(long value) {
      this.value = value;
    }

    public long value() {
      return this.value;
    }

    // unknown values map to DO_NOTHING
    public static ePostEventActionRequest get(long val) {
      // Only whole values match, so a bit combination such as 3 (RESUME_EXECUTION plus
      // SCRIPT_NOTIFICATION) also yields DO_NOTHING.
      return Optional.ofNullable(hashmap.get(val)).orElse(DO_NOTHING);
    }
  }

  ToolEventActionExtensions() {
    requestedAction = ePostEventActionRequest.DO_NOTHING;
  }

  abstract boolean registerPostEventAction(ePostEventActionRequest action);

  abstract void clearEventAction();

  abstract ePostEventActionRequest getRequestedAction();

  ePostEventActionRequest requestedAction;

}
