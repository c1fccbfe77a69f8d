package com.microchip.mplab.mdb.debugapi.completers;

import java.util.List;
import java.util.function.Supplier;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;
import org.jline.reader.impl.completer.NullCompleter;

/**
 * This is used when it cannot be determined once and for all what completer
 * everything should use because the choice of completer should depend on what
 * it is completing. "When Needed"
 */
public class WhenNeededCompleter implements Completer {

  /**
   * Stays NullCompleter until the first completion, and offers nothing before then.
   */
  private Completer existingCompleter = NullCompleter.INSTANCE;
  private final Supplier<Completer> completerSupplier;
  private final boolean oneTimeOnly;
  private boolean madeBefore = false;

  public WhenNeededCompleter(Supplier<Completer> completerSupplier) {
    this(completerSupplier, false);
  }

  public WhenNeededCompleter(Supplier<Completer> completerSupplier, boolean oneTimeOnly) {
    this.completerSupplier = completerSupplier;
    this.oneTimeOnly = oneTimeOnly;
  }

  @Override
  public void complete(LineReader reader, ParsedLine commandLine, List<Candidate> candidates) {
    // Unless oneTimeOnly is set, the supplier is called on every completion, so the completer
    // always reflects the current state; with oneTimeOnly it is built once and then reused.
    if (!oneTimeOnly || !madeBefore) {
      existingCompleter = completerSupplier.get();
      madeBefore = true;
    }

    existingCompleter.complete(reader, commandLine, candidates);
  }
}
