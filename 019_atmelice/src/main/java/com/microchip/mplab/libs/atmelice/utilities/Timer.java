package com.microchip.mplab.libs.atmelice.utilities;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Deadline timer: elapsed() returns true only once the requested duration has passed since creation.
 */
public class Timer {

  private final Instant start;
  private final Instant end;

  private Timer(final Instant now, final int amount, final ChronoUnit unit) {
    start = now;
    end = now.plus(amount, unit);
  }

  public boolean elapsed() {
    // Strictly after end, so the timer is still running at the exact deadline instant.
    return Instant.now().isAfter(end);
  }

  public static Timer elapsesIn(final int amount, final ChronoUnit units) {
    return new Timer(Instant.now(), amount, units);
  }

  @Override
  public String toString() {
    return "Timer (" + start + ", " + end + ")";
  }
}
